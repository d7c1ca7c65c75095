/*
 * Builds Oracle SQL for the makeup, schedule-move, book-unit-change and student-change listings,
 * runs each query through a DAS3 handle with bound parameters, and returns the rows either as
 * lists of row maps or as XML element fragments. The public XML methods call a private select
 * method and turn each row map into one self-closing element. The list methods run a master query,
 * then run one or two detail queries for every master row and store those rows back into that
 * master map under a new key. Each query method creates a new DAS3 for the configured database and
 * keeps it in the shared das field, and the string-built queries also reuse the shared sql field.
 * Exceptions are caught and logged, so callers get an empty or partly filled list instead of an
 * exception.
 */
package com.garvetec.bizwork.smcall.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * 보강리스트
 */
public class SQLSMCallMakeUpList {
    /**
     * Database handle. Each query method replaces it with a fresh DAS3 for the configured database
     * name before running its statements, so it only holds the handle of the most recent call.
     */
    private DAS3 das = null;
    //로그
    private Logger logger = Logger.getLogger(this.getClass());
    
    /**
     * Shared holder for the SQL text of the methods that assemble queries by string concatenation;
     * each of them overwrites it completely before use.
     */
    private String sql = "";
    
    //조회
    public StringBuilder getMakeupEnquiry(String sel_class_list, String sel_user_list, String search_type, String txt_search_text, String from_dt, String to_dt, String academy_rawid) {
        // Rows become a flat run of ITEM elements, one per line, with no enclosing root element,
        // so the caller has to wrap them in its own document.
        StringBuilder xml = new StringBuilder();
        // If the query fails, selectMakeupEnquiry returns an empty list, so this method returns an
        // empty builder instead of throwing.
        LinkedList<Object> rowset = selectMakeupEnquiry(sel_class_list, sel_user_list, search_type, txt_search_text, from_dt, to_dt, academy_rawid);
        for (int i = 0; i < rowset.size(); i++) {
            // The lookups below use lower-case forms of the SQL column aliases, so each row map is
            // expected to be keyed that way; a key that is absent yields null.
            LinkedHashMap<Object, Object> temp =(LinkedHashMap)rowset.get(i);
            // Every value goes through escapeXml before it is placed between the double quotes,
            // including CALL_TIME, which already carries "<br />" markup built in the SQL.
            xml.append("	<ITEM "+
                    "user_info=\"" + escapeXml(temp.get("user_info")) + "\" "+
                    "ori_call_dt=\"" + escapeXml(temp.get("ori_call_dt")) + "\" "+
                    "change_call_dt=\"" + escapeXml(temp.get("change_call_dt")) + "\" "+
                    "makeup_status=\"" + escapeXml(temp.get("makeup_status")) + "\" "+
                    "call_time=\"" + escapeXml(temp.get("call_time")) + "\" "+
                    "/>\n");
        }

        return xml;
    }
    /**
     * Runs the makeup inquiry. A subquery picks the distinct deletion records of one academy whose
     * DELETED_DT falls in the date range, for started 'AC' calls that match the text filter or the
     * id filter. The outer query joins each record to its rescheduled slot, product, class and
     * student to build the display columns. A non-blank txt_search_text takes priority, and
     * sel_class_list and sel_user_list are then ignored. On an exception the error is logged and
     * the method returns whatever rowset holds, which is the empty list if the select never
     * returned; a null txt_search_text ends the same way.
     */
    private LinkedList<Object> selectMakeupEnquiry(String sel_class_list, String sel_user_list, String search_type, String txt_search_text, String from_dt, String to_dt, String academy_rawid) {
        // Starts empty so that a failure before das.select still returns a usable empty list.
        LinkedList<Object> rowset = new LinkedList<Object>();
        // Bind values, appended in exactly the order the ? marks appear in the final SQL text.
        LinkedList<String> dataList = new LinkedList<String>();
        // Optional WHERE fragment spliced into the subquery just before its GROUP BY. Its ? marks
        // take their values from searchParams.
        String search ="";
        // 검색 조건 바인딩 값
        LinkedList<String> searchParams = new LinkedList<String>();
        try {
            // Opens a new DAS3 for the database named in AppConfig and keeps it in the shared das
            // field.
            das = new DAS3(AppConfig.getInstance().getDBName());
            
            
            // Free-text search wins: once trimmed text is non-empty, the method filters with a
            // LIKE on a name and leaves the id lists unused.
            if(!txt_search_text.trim().equals("")){
                // search_type "C" searches class names; any other value, including an empty one,
                // searches student names.
                if(search_type.equals("C")){
                    search = "	 AND CM.CLASS_NAME LIKE ? "+"\n";
                }else{
                    search = "	 AND UM.NAME LIKE ? "+"\n";
                }
                // The text is wrapped as %text% so the LIKE matches it anywhere, e.g. "kim" binds
                // as "%kim%". The untrimmed text is used, so leading or trailing spaces become
                // part of the pattern.
                searchParams.add("%"+txt_search_text+"%");
            }else{
                // An empty id becomes "%" so its LIKE matches every row. A non-empty value is
                // bound unchanged and, having no wildcard, has to equal the rawid.
                if(sel_class_list.equals("")){
                    sel_class_list ="%";
                }
                if(sel_user_list.equals("")){
                    sel_user_list ="%";
                }
                // This branch always adds both id filters, so searchParams gains exactly two
                // values, class first and then user, matching the order of the ? marks.
                search = "	 AND CM.RAWID LIKE ? AND UM.RAWID LIKE ? "+"\n";
                searchParams.add(sel_class_list);
                searchParams.add(sel_user_list);
            }
            
            // The subquery groups by DT.RAWID so that a deletion record joined to several class or
            // student rows appears once in the IN set. The outer joins can still yield one row per
            // linked student. MAKEUP_STATUS comes from the rescheduled slot TT: CALL_YN 'Y' gives
            // the completed label, and otherwise TT.CALL_DT is compared with SYSDATE. The date
            // filter is DELETED_DT > from_dt and DELETED_DT < to_dt + 1 day, so the whole to_dt
            // day is included and from_dt is a strict lower bound.
            sql=
                    "SELECT '('||CM.CLASS_NAME||')'||UM.NAME||'['||UM.USER_ID||']' USER_INFO, "+"\n"+
                    "DECODE(PM.CALL_TYPE_CD, 'P', '전화', 'V', '화상')||'<br />('||PM.CALL_TIME||'분)' CALL_TIME, "+"\n"+
                    "TO_CHAR(DT.CALL_DT, 'YYYY-MM-DD DAY HH24:MI') ORI_CALL_DT, "+"\n"+
                    "TO_CHAR(TT.CALL_DT, 'YYYY-MM-DD DAY HH24:MI') CHANGE_CALL_DT, "+"\n"+
                    "CASE "+"\n"+
                    "    WHEN TT.CALL_YN = 'Y' THEN '보강완료' "+"\n"+
                    "    WHEN TT.CALL_YN = 'N' AND TT.CALL_DT > SYSDATE THEN '보강예정' "+"\n"+
                    "    WHEN TT.CALL_YN = 'N' AND TT.CALL_DT < SYSDATE THEN '보강미진행' "+"\n"+
                    "END MAKEUP_STATUS "+"\n"+
                    "FROM SCALL_DEL_TIME_TRX DT "+"\n"+
                    "INNER JOIN SCALL_TIME_TRX TT ON TT.RAWID = DT.SCALL_TIME_TRX_RAWID "+"\n"+
                    "INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = TT.SCALL_PAY_TRX_RAWID "+"\n"+
                    "INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID "+"\n"+
                    "INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = TT.SCALL_PAY_TRX_RAWID "+"\n"+
                    "INNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID "+"\n"+
                    "INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID "+"\n"+
                    "WHERE DT.RAWID IN ( "+"\n"+
                    "    SELECT DT.RAWID  "+"\n"+
                    "    FROM SCALL_DEL_TIME_TRX DT  "+"\n"+
                    "    INNER JOIN SCALL_TIME_TRX TT ON TT.RAWID = DT.SCALL_TIME_TRX_RAWID AND TT.CALL_CLASS_CD = ? "+"\n"+
                    "    INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = TT.SCALL_PAY_TRX_RAWID  "+"\n"+
                    "    INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID  "+"\n"+
                    "    INNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID  "+"\n"+
                    "    WHERE UM.ACADEMY_RAWID = ? AND DELETED_DT > ? AND DELETED_DT < TO_DATE(?, 'YYYY-MM-DD') + 1 "+"\n"+
                    "    AND TT.START_YN = ? "+"\n"+
                    search +
                    "    GROUP BY DT.RAWID "+"\n"+
                    ") "+"\n"+
                    "ORDER BY DT.CREATE_DT "+"\n";

            // The first five values fill the fixed placeholders in order: call class 'AC',
            // academy, range start, range end, and START_YN 'Y'.
            dataList.add("AC");
            dataList.add(academy_rawid);
            dataList.add(from_dt);
            dataList.add(to_dt);
            dataList.add("Y");
            // Search values come last because the search fragment sits after all the fixed
            // placeholders in the text.
            dataList.addAll(searchParams);
            
            rowset = das.select(null, sql, dataList);

        } catch (Exception e) {
            // Errors are only logged, so callers cannot tell a failed query from an empty result.
            logger.error(e);
        }
        return rowset;
    }
    
    //복강완료
    public LinkedList completeList(String group_list,String academy_rawid,String menu) {
        // Builds the group list for a menu code in two steps. The master query aggregates each
        // SCALL_GROUP_MST row of the academy that appears in group_list and has paid calls of the
        // configured call class. Then, for every group, a second query collects its pay
        // transactions with student lists and book counts. Each master row map receives that
        // detail rowset under "class_list" and is added to the returned list. On any exception the
        // list is cleared, so callers get either every group or none.
        LinkedList rowset = new LinkedList();
        LinkedList rowset2 = new LinkedList();
        // Result list. A row is added only after its detail query has been attached.
        LinkedList list = new LinkedList();
        LinkedList<String> dataList = new LinkedList<String>();
        LinkedList<String> groupParams = new LinkedList<String>();
        StringBuffer temp1 = new StringBuffer(32);
        StringBuffer query = new StringBuffer(32);
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            // A plain SQL comment naming the class and a label; it does not change the result.
            query.append("/* use:WEB; method-name:"+this.getClass().getName()+"변경목록*/");
            // The outer query regroups the inner rows, which repeat once per call time, so that
            // each group returns one row with its CHANGE_TIME values joined into one list ordered
            // by DAY_NUM.
            query.append("\n SELECT RAWID,START_DT,END_DT,CALL_CNT,CALL_TIME,CALL_TYPE_CD,SCALL_TIME_TIMEID, GROUP_PRICE, PAY_RAWID, BOOK_NAME,TOTAL_COUNT,ORI_CALL_DT,CHANGE_CALL_DT, ");
            // The XMLAGG/XMLELEMENT pattern prefixes every value with a comma, and SUBSTR(...,2)
            // drops the first character. For values "A" and "B" the aggregate is ",A,B" and the
            // column becomes "A,B".
            query.append("\n SUBSTR(XMLAGG( XMLELEMENT( x, ','||CHANGE_TIME ) ORDER BY DAY_NUM).EXTRACT('//text()').GetStringVal(), 2) CHANGE_TIME ");
            query.append("\n FROM ( ");
            query.append("\n  SELECT DISTINCT SG.RAWID,SG.START_DT, SG.END_DT,SG.CALL_CNT,SG.CALL_TIME,SG.CALL_TYPE_CD, SG.SCALL_TIME_TIMEID, ");
            // GROUP_PRICE and PAY_RAWID are window aggregates over every joined row of the group.
            // They are computed before DISTINCT collapses the repeated rows.
            query.append("\n  SUM(SP.TOT_PRICE) OVER(PARTITION BY SG.RAWID) GROUP_PRICE,LISTAGG(SP.RAWID,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY SG.RAWID) PAY_RAWID,BOOK_NAME, TOTAL_COUNT, ");
            // Only menu "U1" returns the original deleted call time and the changed date. Any
            // other menu fills both columns with empty strings so the column set stays the same.
            if(menu.equals("U1")){
            	query.append("\n  TO_CHAR(DT.CALL_DT, 'YYYY-MM-DD DAY HH24:MI') ORI_CALL_DT,  TO_CHAR(TT.CALL_DT, 'YYYY-MM-DD') CHANGE_CALL_DT, ");
            }else{
            	query.append("\n '' ORI_CALL_DT,  '' CHANGE_CALL_DT, ");
            }
            // CHANGE_TIME joins the abbreviated weekday of TT.CALL_DT with the text from position
            // 15 onward of the full 'YYYY-MM-DD DAY HH24:MI' form. DAY_NUM gives the weekday
            // number that orders the aggregated list.
            query.append("\n TO_CHAR(TT.CALL_DT, 'dy')||substr(TO_CHAR(TT.CALL_DT, 'YYYY-MM-DD DAY HH24:MI'),15) CHANGE_TIME,TO_CHAR(TT.CALL_DT, 'd') DAY_NUM ");
            query.append("\n  FROM SCALL_GROUP_MST SG ");
            query.append("\n  INNER JOIN SCALL_PAY_TRX SP ON SP.SCALL_GROUP_RAWID = SG.RAWID ");
            // BM2 counts started slots per pay transaction and book, then rolls those counts up
            // per pay transaction into a comma list of book names and a summed TOTAL_COUNT. The
            // LEFT JOIN keeps pay transactions that have no such slots, with null book columns.
            query.append("\n   left JOIN ( SELECT SUBSTR(XMLAGG( XMLELEMENT( x, ','||BOOK_NAME ) ORDER BY BOOK_NAME).EXTRACT('//text()').GetStringVal(), 2) BOOK_NAME ,SCALL_PAY_TRX_RAWID,SUM(TOTAL_COUNT) TOTAL_COUNT  ");
            query.append("\n                                 FROM ( ");
            query.append("\n                                           SELECT BOOK_NAME,BT.SCALL_PAY_TRX_RAWID,COUNT(BT.RAWID) TOTAL_COUNT ");
            query.append("\n                                            FROM SCALL_TIME_TRX BT ");
            query.append("\n                                    INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = BT.CONTENTS_RAWID ");
            query.append("\n                                    INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL ");
            query.append("\n                                          WHERE BT.START_YN = 'Y' ");
            query.append("\n                                        GROUP BY SCALL_PAY_TRX_RAWID,BOOK_NAME ");
            query.append("\n                                 ) GROUP BY SCALL_PAY_TRX_RAWID) BM2 ON BM2.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            // Only started time slots (START_YN 'Y') take part.
            query.append("\n INNER JOIN SCALL_TIME_TRX TT ON TT.SCALL_PAY_TRX_RAWID = SP.RAWID   AND TT.START_YN ='Y' ");
            
            // The menu decides how deletion records are joined. "UC" uses a LEFT JOIN, so groups
            // with no deletion record still appear. "U1" requires a record in SCALL_DEL_TIME_TRX,
            // and every other value requires one in SCALL_TIME_DEL_TRX. Each variant carries one ?
            // for DT.MENU, which is why menu is the first bind value.
            if(menu.equals("UC")){
            	query.append("\n  LEFT JOIN SCALL_DEL_TIME_TRX DT ON DT.SCALL_TIME_TRX_RAWID  = TT.RAWID AND DT.MENU = ? ");	
            }else if(menu.equals("U1")) {
            	query.append("\n  INNER JOIN SCALL_DEL_TIME_TRX DT ON DT.SCALL_TIME_TRX_RAWID  = TT.RAWID AND DT.MENU = ? ");
            } else {
            	query.append("\n  INNER JOIN SCALL_TIME_DEL_TRX DT ON DT.SCALL_TIME_TRX_RAWID  = TT.RAWID AND DT.MENU = ? ");
            }
            // PAY_YN 'Y' limits the listing to paid transactions.
            query.append("\n  WHERE SG.ACADEMY_RAWID = ? AND SP.CALL_CLASS_CD = ? AND SP.PAY_YN = 'Y' ");
            // buildInPlaceholders splits group_list into one ? per comma-separated id and queues
            // the stripped ids into groupParams. For example, "'12','15'" produces "?,?" and the
            // values 12 and 15.
            query.append("\n  AND SG.RAWID IN ("+buildInPlaceholders(group_list, groupParams)+") ");
            query.append("\n ) GROUP BY RAWID,START_DT,END_DT,CALL_CNT,CALL_TIME,CALL_TYPE_CD,SCALL_TIME_TIMEID, GROUP_PRICE, PAY_RAWID, BOOK_NAME,TOTAL_COUNT,ORI_CALL_DT,CHANGE_CALL_DT ");
            // Bind order: menu for the DT join, academy, the call class read from the
            // scall.callclasstype property, then the group ids.
            dataList.add(menu);
            dataList.add(academy_rawid);
            dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
            dataList.addAll(groupParams);
            
            rowset = das.select(null,query.toString(),dataList);
            
            // One detail query runs per group row, so a list of n groups costs n+1 queries.
            for (int i = 0; i < rowset.size(); i++) {
            	LinkedHashMap<Object, Object> temp =(LinkedHashMap)rowset.get(i);
            	
                // The same buffer is emptied and refilled with the detail SQL; the master text is
                // not needed after the first select.
                query.setLength(0);
            	query.append("/* use:WEB; method-name:"+this.getClass().getName()+"클래스정보*/");
                
            	// Detail rows: one per pay transaction of the group. Each carries comma lists,
            	// ordered by user id, of "class^name^id" labels, "classRawid_userRawid" pairs and
            	// per-user MULTI_YN flags.
            	query.append("\n  SELECT PAY_RAWID,PRODUCT_NAME,SUBSTR(XMLAGG( XMLELEMENT( x, ','||USER_NAME ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2) USER_LIST, ");
            	query.append("\n  SUBSTR(XMLAGG( XMLELEMENT( x, ','||USER_RAWID_LIST ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2) USER_RAWID_LIST, ");
            	query.append("\n  SUBSTR(XMLAGG( XMLELEMENT( x, ','||MULTI_YN ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2) MULTI_YN_LIST,SUPPLEMENTRY_COUNT, ");
            	query.append("\n   B.BOOK_NAME,B.TOTAL_COUNT,B.CHANGE_CNT ");
            	query.append("\n  FROM ( ");
            	// MULTI_YN is 'N' when the user has exactly one 'NC' class link within that pay
            	// transaction, and 'Y' for any other count. That includes zero, because COUNT
            	// skips null class links.
            	query.append("\n  SELECT PAY_RAWID,CLASS_NAME||'^'||NAME||'^'||USER_ID as USER_NAME,USER_ID, CLASS_RAWID||'_'||USER_RAWID USER_RAWID_LIST, DECODE(CLASS_CNT,1,'N','Y') MULTI_YN,PRODUCT_NAME,SUPPLEMENTRY_COUNT ");
            	query.append("\n                            FROM ( ");
            	query.append("\n SELECT SP.RAWID PAY_RAWID, ");
                // When the class or link row is missing, CLASS_NAME falls back to the fixed labels
                // in this CASE.
                query.append("\n                               CASE WHEN CM.RAWID IS NULL THEN '학급삭제' ");
            	query.append("\n                                    WHEN CU.USER_RAWID IS NULL THEN CM.CLASS_NAME||'(학급미편성)' ");
            	query.append("\n                                 -- WHEN CU.CLASS_RAWID <> SU.CLASS_RAWID THEN CM.CLASS_NAME||'(학급변경)' ");
            	query.append("\n                                    ELSE CM.CLASS_NAME END CLASS_NAME, ");
            	query.append("\n                               UM.NAME,UM.USER_ID,CU.USER_RAWID,CU.CLASS_RAWID,COUNT(CU.CLASS_RAWID) OVER (PARTITION BY USER_ID,SU.SCALL_PAY_TRX_RAWID) CLASS_CNT,SP2.PRODUCT_NAME,SP.SUPPLEMENTRY_COUNT ");
            	query.append("\n                         FROM SCALL_USER_PAY_TRX SU ");
            	// Only users whose status code is '01' or '03' are listed.
            	query.append("\n                   INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') ");
            	query.append("\n                    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SU.USER_RAWID AND CU.CLASS_KIND_CD = 'NC' ");
            	query.append("\n                    LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ");
            	query.append("\n                   INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = SU.SCALL_PAY_TRX_RAWID ");
            	query.append("\n                    LEFT JOIN SCALL_PRODUCT_MST SP2 ON SP2.RAWID = SP.SCALL_PRODUCT_RAWID ");
            	query.append("\n                    WHERE SP.SCALL_GROUP_RAWID = ? ");
            	query.append("\n   ) ");
            	query.append("\n   )A ");
            	// B repeats the book roll-up for the group's pay transactions. It also sums
            	// CHANGE_CNT, the number of started slots with CONTENT_YN 'Y'.
            	query.append("\n LEFT JOIN ( SELECT SCALL_PAY_TRX_RAWID,SUBSTR(XMLAGG( XMLELEMENT( x, ','||BOOK_NAME ) ORDER BY BOOK_NAME).EXTRACT('//text()').GetStringVal(), 2) BOOK_NAME,SUM(TOTAL_COUNT) TOTAL_COUNT,SUM(CHANGE_CNT) CHANGE_CNT ");
            	query.append("\n  FROM ( ");
            	query.append("\n SELECT BOOK_NAME,ST.SCALL_PAY_TRX_RAWID,COUNT(ST.RAWID) TOTAL_COUNT, SUM(DECODE(ST.CONTENT_YN,'Y',1,0)) CHANGE_CNT ");
            	query.append("\n FROM SCALL_TIME_TRX ST ");
            	query.append("\n INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = ST.CONTENTS_RAWID ");
            	query.append("\n INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL ");
            	query.append("\n INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = ST.SCALL_PAY_TRX_RAWID AND SP.SCALL_GROUP_RAWID = ? ");
            	query.append("\n WHERE ST.START_YN = 'Y' ");
            	query.append("\n GROUP BY SCALL_PAY_TRX_RAWID,BOOK_NAME ");
            	query.append("\n ) GROUP BY SCALL_PAY_TRX_RAWID ");
            	query.append("\n )  B ON B.SCALL_PAY_TRX_RAWID=A.PAY_RAWID ");
            	query.append("\n   GROUP BY PAY_RAWID,PRODUCT_NAME,SUPPLEMENTRY_COUNT,B.BOOK_NAME,B.TOTAL_COUNT,B.CHANGE_CNT ");
            	
                // The same group rawid fills both ? marks, one in subquery A and one in B.
                // Clearing first drops the master bind values.
                dataList.clear();
                // temp.get("rawid") must be non-null here. A null throws, and the catch then
                // empties the whole result.
                dataList.add(temp.get("rawid").toString());
                dataList.add(temp.get("rawid").toString());

            	rowset2 = das.select(null,query.toString(),dataList);
            	
            	// The detail rowset is stored in the master row map itself, so the returned list
            	// holds the maps that das.select returned, now with a "class_list" entry.
            	temp.put("class_list",rowset2);
            	
            	list.add(temp);
            }
            
        } catch (Exception e) {
        	logger.error(e);
        	// Clearing discards the groups already completed, so a failure in any detail query
        	// returns an empty list rather than a partial one.
        	list.clear();
        }
        return list;
    }
    
    
    //보강신청일 조회
    public LinkedList<Object> selectMakeupU1Enquiry(String search_class, String search_user, String year, String month, String academy_rawid, String menu) {
    	// Lists deletion records of one academy whose DELETED_DT falls in the given year and month
    	// and whose SCALL_TIME_DEL_TRX menu equals menu. Rows are grouped by deletion day, call,
    	// original and changed time, status, slot and tutors, and the affected students are joined
    	// into USER_LIST. Original times and tutor come from the deletion records; changed ones
    	// come from the live time slot.
    	LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList<String>();
        String search = "";
        String search_rawid = null;
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            
            // Only one id filter is applied. If both search_class and search_user are non-empty,
            // the user filter, assigned second, replaces the class filter.
            if(!search_class.equals("")){
                search = "	 AND UP.CLASS_RAWID = ? "+"\n";
                search_rawid = search_class;
            }
            if(!search_user.equals("")){
                search = "	 AND UP.USER_RAWID = ? "+"\n";
                search_rawid = search_user;
            }
            // MAKEUP_STATUS checks for cancellation before the time checks. A slot not yet called
            // whose deletion record has CANCEL_YN 'Y' gets the cancel label even when its time is
            // in the future. Dates are formatted as 'YYYY.MM.DD', then "<br/>", then weekday and
            // time, so these values already carry display markup.
            sql =
                    "SELECT DELETED_DT,SUBSTR(XMLAGG( XMLELEMENT( x, ','||USER_NAME ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2) USER_LIST,CALL_TIME, "+"\n"+
                    "ORI_CALL_DT,CHANGE_CALL_DT,MAKEUP_STATUS,SCALL_TIME_TRX_RAWID ,ORI_CALL_TUTOR,CHANGE_CALL_TUTOR "+"\n"+
                    "FROM ( "+"\n"+
                    "		SELECT DELETED_DT,CLASS_NAME||'^'||NAME||'^'||USER_ID as USER_NAME,CALL_TIME,ORI_CALL_DT,CHANGE_CALL_DT,MAKEUP_STATUS,USER_ID,SCALL_TIME_TRX_RAWID,ORI_CALL_TUTOR,CHANGE_CALL_TUTOR "+"\n"+
                    "		FROM ( "+"\n"+
                    "SELECT TO_CHAR(DT.DELETED_DT,'YYYY.MM.DD') DELETED_DT ,UM.NAME,UM.USER_ID, "+"\n"+
                    "DECODE(PM.CALL_TYPE_CD, 'P', '전화', 'V', '화상')||'<br />('||PM.CALL_TIME||'분)' CALL_TIME, "+"\n"+
                    "TO_CHAR(DT.CALL_DT, 'YYYY.MM.DD') ||'<br/>'|| TO_CHAR(DT.CALL_DT, 'DY HH24:MI')ORI_CALL_DT, "+"\n"+
                    "TO_CHAR(TT.CALL_DT, 'YYYY.MM.DD')||'<br/>'||TO_CHAR(TT.CALL_DT, 'DY HH24:MI') CHANGE_CALL_DT, "+"\n"+
                    "ST_DT.NAME ORI_CALL_TUTOR, ST_TT.NAME CHANGE_CALL_TUTOR, "+"\n"+
                    "CASE "+"\n"+
                    "    WHEN TT.CALL_YN = 'Y' THEN '보강완료' "+"\n"+
                    "    WHEN TT.CALL_YN = 'N' AND DT.CANCEL_YN = 'Y' THEN '변경취소' "+"\n"+
                    "    WHEN TT.CALL_YN = 'N' AND TT.CALL_DT > SYSDATE THEN '보강예정' "+"\n"+
                    "    WHEN TT.CALL_YN = 'N' AND TT.CALL_DT < SYSDATE THEN '보강미진행' "+"\n"+
                    "END MAKEUP_STATUS, "+"\n"+
                    "CASE WHEN CM.RAWID IS NULL THEN '학급삭제' "+"\n"+
                    "WHEN CU.USER_RAWID IS NULL THEN CM.CLASS_NAME||'(학급미편성)' "+"\n"+
                    "ELSE CM.CLASS_NAME END CLASS_NAME,DT.SCALL_TIME_TRX_RAWID "+"\n"+
                    "FROM SCALL_DEL_TIME_TRX DT "+"\n"+
                    "INNER JOIN SCALL_TIME_DEL_TRX STD ON DT.SCALL_TIME_TRX_RAWID=STD.SCALL_TIME_TRX_RAWID "+"\n"+
                    "INNER JOIN SCALL_TIME_TRX TT ON TT.RAWID = DT.SCALL_TIME_TRX_RAWID "+"\n"+
                    "INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = TT.SCALL_PAY_TRX_RAWID "+"\n"+
                    "INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID "+"\n"+
                    "INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = TT.SCALL_PAY_TRX_RAWID "+"\n"+
                    "INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') "+"\n"+
                    "LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UP.USER_RAWID AND CU.CLASS_KIND_CD = 'NC' "+"\n"+
                    "LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID "+"\n"+
                    "LEFT JOIN SCALL_TUTOR_MST ST_DT ON ST_DT.RAWID=STD.SCALL_TUTOR_RAWID  "+"\n"+
                    "LEFT JOIN SCALL_TUTOR_MST ST_TT ON ST_TT.RAWID=TT.SCALL_TUTOR_RAWID "+"\n"+
                    "WHERE DT.RAWID IN ( "+"\n"+
                    "    SELECT DT.RAWID  "+"\n"+
                    "    FROM SCALL_DEL_TIME_TRX DT  "+"\n"+
                    "    INNER JOIN SCALL_TIME_TRX TT ON TT.RAWID = DT.SCALL_TIME_TRX_RAWID AND TT.CALL_CLASS_CD = ? "+"\n"+
                    "    INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = TT.SCALL_PAY_TRX_RAWID  "+"\n"+
                    "    INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID  "+"\n"+
                    "    INNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID  "+"\n"+
                    "    WHERE UM.ACADEMY_RAWID = ? AND TO_CHAR(DELETED_DT,'YYYY-MM') = ? "+"\n"+
                    "    AND TT.START_YN = 'Y' "+"\n"+
                    search+
                    "    GROUP BY DT.RAWID "+"\n"+
                    ") AND STD.MENU = ? "+"\n"+
                    "ORDER BY DT.CREATE_DT "+"\n"+
                    ") "+"\n"+
                    ")GROUP BY DELETED_DT,CALL_TIME,ORI_CALL_DT,CHANGE_CALL_DT,MAKEUP_STATUS,SCALL_TIME_TRX_RAWID,ORI_CALL_TUTOR,CHANGE_CALL_TUTOR "+"\n"+
                    "ORDER BY DELETED_DT,USER_LIST,CHANGE_CALL_DT "+"\n";

            dataList.add("AC");
            dataList.add(academy_rawid);
            // The month is compared with TO_CHAR(DELETED_DT,'YYYY-MM'), so month has to be
            // zero-padded: "03" matches March, while "3" matches nothing.
            dataList.add(year+"-"+month);
            // The optional id is bound between the month and the menu because the search fragment
            // sits before the closing "AND STD.MENU = ?".
            if(search_rawid != null){
                dataList.add(search_rawid);
            }
            dataList.add(menu);
            
            rowset = das.select(null, sql, dataList);
            
        } catch (Exception e) {
            logger.error(e);
        }
        return rowset;
    }
    //보강수업설정일 조회
    public LinkedList<Object> selectMakeupUAEnquiry(String search_class, String search_user, String year, String month, String academy_rawid) {
    	// Lists schedule moves recorded with menu 'UA' for one academy and month. The master query
    	// gives one row per deletion day and pay transaction, with a "$"-separated class, name and
    	// id label per student. Two detail queries per row then add the times and tutors before
    	// the move ("oriList") and after it ("changeList").
    	StringBuffer query = new StringBuffer(32);
    	
        LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<Object> list = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList<String>();
        String search = "";
        String search_rawid = null;
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            
            // As in selectMakeupU1Enquiry, a non-empty search_user replaces the class filter.
            if(!search_class.equals("")){
                search = "	 AND UP.CLASS_RAWID = ? "+"\n";
                search_rawid = search_class;
            }
            if(!search_user.equals("")){
                search = "	 AND UP.USER_RAWID = ? "+"\n";
                search_rawid = search_user;
            }
            query.append("/* use:WEB; method-name:"+this.getClass().getName()+" >> 변경신청일,학생정보 */");
            query.append("\n SELECT DELETED_DT,SCALL_PAY_TRX_RAWID,SUBSTR(XMLAGG( XMLELEMENT( x, ','||CLASS_NAME||'$'||NAME||'$'||USER_ID ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2) USER_LIST ");
            query.append("\n   FROM ( ");
            query.append("\n        SELECT DISTINCT TO_CHAR(DT.DELETED_DT,'YYYY.MM.DD') DELETED_DT, SP.RAWID SCALL_PAY_TRX_RAWID, ");
            query.append("\n               CASE WHEN CM.RAWID IS NULL THEN '학급삭제' ");
            query.append("\n                    WHEN CU.USER_RAWID IS NULL THEN CM.CLASS_NAME||'(학급미편성)' ");
            query.append("\n               ELSE CM.CLASS_NAME END CLASS_NAME,UM.NAME,UM.USER_ID ");
            query.append("\n          FROM SCALL_DEL_TIME_TRX DT ");
            // Menu 'UA' and call class 'AC' are written into this text as literals, whereas
            // selectMakeupU1Enquiry binds them.
            query.append("\n    INNER JOIN SCALL_TIME_DEL_TRX STD ON DT.SCALL_TIME_TRX_RAWID=STD.SCALL_TIME_TRX_RAWID  AND STD.MENU = 'UA' ");
            query.append("\n    INNER JOIN SCALL_TIME_TRX TT ON TT.RAWID = DT.SCALL_TIME_TRX_RAWID AND TT.CALL_CLASS_CD = 'AC' ");
            query.append("\n    INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = TT.SCALL_PAY_TRX_RAWID ");
            query.append("\n    INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n    INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') ");
            query.append("\n     LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UP.USER_RAWID AND CU.CLASS_KIND_CD = 'NC' ");
            query.append("\n     LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID ");
            // Here the search fragment follows the academy and month placeholders, so search_rawid
            // is bound after them.
            query.append("\n         WHERE SP.ACADEMY_RAWID = ? AND TO_CHAR(DELETED_DT,'YYYY-MM') = ?  AND TT.START_YN = 'Y'"+search);
            query.append("\n  )GROUP BY DELETED_DT,SCALL_PAY_TRX_RAWID ");
            
            dataList.add(academy_rawid);
            dataList.add(year+"-"+month);
            if(search_rawid != null){
                dataList.add(search_rawid);
            }
            rowset = das.select(null, query.toString(), dataList);
            
            for (int i = 0; i < rowset.size(); i++) {
            	LinkedList<Object> rowset2 = new LinkedList<Object>();
            	LinkedHashMap<Object, Object> temp =(LinkedHashMap)rowset.get(i);
            	
                query.setLength(0);
            	query.append("/* use:WEB; method-name:"+this.getClass().getName()+" >> 이동전 수업정보  */");
            	query.append("\n SELECT ORI_CALL_DT,SUBSTR(XMLAGG( XMLELEMENT( x, ','||ORI_CALL_TUTOR ) ORDER BY ORI_CALL_TUTOR).EXTRACT('//text()').GetStringVal(), 2) ORI_CALL_TUTOR ");
            	query.append("\n   FROM ( ");
            	// The inner level joins each tutor's distinct weekday-and-time values into one
            	// list. The outer level merges tutors whose lists are identical. For example,
            	// tutors P and Q both at "MON 10:00" give a single row "MON 10:00" with tutors
            	// "P,Q".
            	query.append("\n        SELECT SUBSTR(XMLAGG( XMLELEMENT( x, ','||ORI_CALL_DT ) ORDER BY ORI_CALL_DT).EXTRACT('//text()').GetStringVal(), 2) ORI_CALL_DT,ORI_CALL_TUTOR ");
            	query.append("\n          FROM( ");
            	// Original times come from DT.CALL_DT, and the tutor comes from the deletion
            	// record STD.
            	query.append("\n              SELECT DISTINCT  TO_CHAR(DT.CALL_DT, 'DY HH24:MI') ORI_CALL_DT, ST_DT.NAME ORI_CALL_TUTOR ");
            	query.append("\n                FROM SCALL_DEL_TIME_TRX DT ");
            	query.append("\n          INNER JOIN SCALL_TIME_DEL_TRX STD ON DT.SCALL_TIME_TRX_RAWID=STD.SCALL_TIME_TRX_RAWID ");
            	query.append("\n          INNER JOIN SCALL_TIME_TRX TT ON TT.RAWID = DT.SCALL_TIME_TRX_RAWID ");
            	query.append("\n          INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = TT.SCALL_PAY_TRX_RAWID ");
            	query.append("\n           LEFT JOIN SCALL_TUTOR_MST ST_DT ON ST_DT.RAWID=STD.SCALL_TUTOR_RAWID ");
            	// DELETED_DT is compared in 'YYYY.MM.DD' form, the same format the master query
            	// returns, so the master value can be bound unchanged. Changing either format
            	// breaks the match.
            	query.append("\n                WHERE SP.RAWID = ?  AND TO_CHAR(DELETED_DT,'YYYY.MM.DD') = ?  AND TT.START_YN = 'Y' AND STD.MENU = 'UA' ");
            	query.append("\n          )GROUP BY ORI_CALL_TUTOR ");
            	query.append("\n )GROUP BY  ORI_CALL_DT ");
            	
                dataList.clear();
                // The master row keys are the lower-case forms of SCALL_PAY_TRX_RAWID and
                // DELETED_DT.
                dataList.add(temp.get("scall_pay_trx_rawid").toString());
                dataList.add(temp.get("deleted_dt").toString());
            	rowset2 = das.select(null, query.toString(), dataList);
            	
            	temp.put("oriList", rowset2);
            	
                query.setLength(0);
            	query.append("/* use:WEB; method-name:"+this.getClass().getName()+" >> 이동후 수업정보  */");
            	query.append("\n SELECT CHANGE_CALL_DT,SUBSTR(XMLAGG( XMLELEMENT( x, ','||CHANGE_CALL_TUTOR ) ORDER BY CHANGE_CALL_TUTOR).EXTRACT('//text()').GetStringVal(), 2) CHANGE_CALL_TUTOR ");
            	query.append("\n   FROM ( ");
            	query.append("\n        SELECT SUBSTR(XMLAGG( XMLELEMENT( x, ','||CHANGE_CALL_DT ) ORDER BY CHANGE_CALL_DT).EXTRACT('//text()').GetStringVal(), 2) CHANGE_CALL_DT,CHANGE_CALL_TUTOR ");
            	query.append("\n          FROM( ");
            	// Changed times come from the live slot TT.CALL_DT and its current tutor.
            	query.append("\n              SELECT DISTINCT TO_CHAR(TT.CALL_DT, 'DY HH24:MI') CHANGE_CALL_DT, ST_TT.NAME CHANGE_CALL_TUTOR ");
            	query.append("\n                FROM SCALL_DEL_TIME_TRX DT ");
            	query.append("\n          INNER JOIN SCALL_TIME_DEL_TRX STD ON DT.SCALL_TIME_TRX_RAWID=STD.SCALL_TIME_TRX_RAWID ");
            	query.append("\n          INNER JOIN SCALL_TIME_TRX TT ON TT.RAWID = DT.SCALL_TIME_TRX_RAWID ");
            	query.append("\n          INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = TT.SCALL_PAY_TRX_RAWID ");
            	query.append("\n           LEFT JOIN SCALL_TUTOR_MST ST_TT ON ST_TT.RAWID=TT.SCALL_TUTOR_RAWID ");
            	query.append("\n                WHERE SP.RAWID = ?  AND TO_CHAR(DELETED_DT,'YYYY.MM.DD') = ?  AND TT.START_YN = 'Y' AND STD.MENU = 'UA' ");
            	query.append("\n          )GROUP BY CHANGE_CALL_TUTOR ");
            	query.append("\n )GROUP BY CHANGE_CALL_DT ");
            	
                dataList.clear();
                dataList.add(temp.get("scall_pay_trx_rawid").toString());
                dataList.add(temp.get("deleted_dt").toString());
            	rowset2 = das.select(null, query.toString(), dataList);
            	
            	temp.put("changeList", rowset2);
            	
            	// Unlike completeList, the catch below does not clear list, so rows finished
            	// before a failure are still returned.
            	list.add(temp);
            }
            
        } catch (Exception e) {
            logger.error(e);
        }
        return list;
    }
    //도서단원 변경목록 조회
    public LinkedList<Object> selectMakeupUBEnquiry(String search_class, String search_user, String year, String month, String academy_rawid) {
    	// Lists book-unit changes for one academy and month. The master query takes started slots
    	// with CONTENT_YN 'Y' whose UPDATE_DT falls in the month and groups them by pay
    	// transaction and update, with the period, the weekday times and the student list. Each
    	// row then gets "detailList": for each slot, the latest SCALL_TIME_DEL_TRX record with
    	// menu 'UB' on that day.
    	StringBuffer query = new StringBuffer(32);
    	
        LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<Object> list = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList<String>();
        String search = "";
        String search_rawid = null;
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            
            if(!search_class.equals("")){
                search = "	 AND UP.CLASS_RAWID = ? "+"\n";
                search_rawid = search_class;
            }
            if(!search_user.equals("")){
                search = "	 AND UP.USER_RAWID = ? "+"\n";
                search_rawid = search_user;
            }
            query.append("/* use:WEB; method-name:"+this.getClass().getName()+" >> 도서단원변경목록 */");
            // SEARCH_DT repeats UPDATE_DT in 'YYYYMMDD' form because the detail query compares
            // TO_CHAR(SD.DEL_DT,'YYYYMMDD') with it. UPDATE_DT itself is 'YYYY.MM.DD' for display.
            // CALL_TIME joins weekday-and-time values with "/", ordered by weekday number.
            query.append("\n SELECT DISTINCT SCALL_PAY_TRX_RAWID,TO_CHAR(UPDATE_DT,'YYYY.MM.DD') UPDATE_DT,TO_CHAR(UPDATE_DT,'YYYYMMDD') SEARCH_DT, TO_CHAR(START_DT,'YYYY.MM.DD') START_DT,TO_CHAR(END_DT,'YYYY.MM.DD') END_DT,SUBSTR(XMLAGG( XMLELEMENT( x, '/'||CALL_TIME ) ORDER BY CALL_DAY).EXTRACT('//text()').GetStringVal(), 2) CALL_TIME,USER_LIST "); 
            query.append("\n FROM ( ");
            query.append("\n    SELECT SCALL_PAY_TRX_RAWID,UPDATE_DT,START_DT,END_DT,SUBSTR(XMLAGG( XMLELEMENT( x, ','||USER_NAME ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2) USER_LIST,CALL_TIME,CALL_DAY ");
            query.append("\n    FROM ( ");
            query.append("\n        SELECT SCALL_PAY_TRX_RAWID, CLASS_NAME||'^'||NAME||'^'||USER_ID as USER_NAME,USER_ID,UPDATE_DT,START_DT,END_DT,CALL_TIME,CALL_DAY ");
            query.append("\n FROM ( ");
            query.append("\n   SELECT ST.SCALL_PAY_TRX_RAWID,ST.UPDATE_DT, SP.START_DT,SP.END_DT,TO_CHAR(ST.CALL_DT,'DY')||TO_CHAR(ST.CALL_DT,'hh24:mi') CALL_TIME,TO_CHAR(ST.CALL_DT,'D') CALL_DAY, ");
            query.append("\n CASE WHEN CM.RAWID IS NULL THEN '학급삭제' ");
            query.append("\n            WHEN CU.USER_RAWID IS NULL THEN CM.CLASS_NAME||'(학급미편성)' ");
            query.append("\n ELSE CM.CLASS_NAME END CLASS_NAME,UM.NAME, UM.USER_ID ");
            query.append("\n FROM SCALL_TIME_TRX ST ");
            query.append("\n INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = ST.SCALL_PAY_TRX_RAWID ");
            query.append("\n INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') ");
            query.append("\n LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UP.USER_RAWID AND CU.CLASS_KIND_CD = 'NC' ");
            query.append("\n LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID ");
            // The search fragment comes before the academy and month marks, which fixes the bind
            // order used below.
            query.append("\n WHERE ST.CONTENT_YN = 'Y' AND ST.START_YN = 'Y' "+search);
            query.append("\n AND UM.ACADEMY_RAWID = ? AND TO_CHAR(ST.UPDATE_DT,'YYYY-MM') = ? ");
            query.append("\n ) ");
            query.append("\n ) GROUP  BY SCALL_PAY_TRX_RAWID,UPDATE_DT,START_DT,END_DT,CALL_TIME,CALL_DAY ");
            query.append("\n )GROUP BY SCALL_PAY_TRX_RAWID,UPDATE_DT,START_DT,END_DT,USER_LIST ");
            query.append("\n ORDER BY UPDATE_DT DESC ");
            
            // Bind order follows the text: the optional id first, then academy and month.
            if(search_rawid != null){
                dataList.add(search_rawid);
            }
            dataList.add(academy_rawid);
            dataList.add(year+"-"+month);
            
            rowset = das.select(null, query.toString(), dataList);
            
            for (int i = 0; i < rowset.size(); i++) {
            	LinkedList<Object> rowset2 = new LinkedList<Object>();
            	LinkedHashMap<Object, Object> temp =(LinkedHashMap)rowset.get(i);
            	
                query.setLength(0);
            	query.append("/* use:WEB; method-name:"+this.getClass().getName()+" >> 도서단원 상세목록 */");
            	query.append("\n SELECT * FROM ( ");
            	// ROW_NUMBER per slot, ordered by SD.RAWID descending, together with RN = 1 below,
            	// keeps only the highest-rawid change record per slot on that day. The ORI_
            	// columns show the book and title from that record, and the other two show the
            	// slot's current content.
            	query.append("\n SELECT SD.RAWID,ROW_NUMBER() OVER (PARTITION BY SD.SCALL_TIME_TRX_RAWID ORDER BY SD.RAWID DESC) RN, ");
            	query.append("\n TO_CHAR(ST.CALL_DT,'YYYY.MM.DD') CALL_DT,TO_CHAR(ST.CALL_DT,'DY') CALL_DAY,TO_CHAR(ST.CALL_DT,'HH24:MI') CALL_TIME,BM.BOOK_NAME ORI_BOOK_NAME,CM.TITLE ORI_TITLE,BM2.BOOK_NAME,CM2.TITLE ");
            	query.append("\n FROM SCALL_TIME_DEL_TRX SD ");
            	query.append("\n INNER JOIN SCALL_TIME_TRX ST ON ST.RAWID=SD.SCALL_TIME_TRX_RAWID AND ST.START_YN = 'Y' ");
            	query.append("\n INNER JOIN CONTENTS_MST CM ON CM.RAWID = SD.CONTENTS_RAWID ");
            	query.append("\n INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL ");
            	query.append("\n INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = ST.CONTENTS_RAWID ");
            	query.append("\n INNER JOIN BOOK_MST BM2 ON BM2.BOOK_CD = CM2.UNIT_LEVEL ");
            	query.append("\n WHERE SD.SCALL_PAY_TRX_RAWID = ? AND SD.MENU = 'UB' AND TO_CHAR(SD.DEL_DT,'YYYYMMDD')= ? ");
            	query.append("\n ) WHERE RN = 1 ");
            	
                dataList.clear();
                dataList.add(temp.get("scall_pay_trx_rawid").toString());
                // search_dt is the 'YYYYMMDD' value taken from the master row.
                dataList.add(temp.get("search_dt").toString());
            	rowset2 = das.select(null, query.toString(), dataList);
            	
            	temp.put("detailList", rowset2);
            	
            	list.add(temp);
            }
            
        } catch (Exception e) {
            logger.error(e);
        }
        return list;
    }
    //학생 변경내역 조회
    public LinkedList<Object> selectMakeupUCEnquiry(String search_class, String search_user, String year, String month, String academy_rawid) {
    	// Lists pay transactions with CHANGE_YN 'Y' whose PAY_DT falls in the given month, with
    	// period, "/"-joined call times and current students. For each row a detail query builds
    	// the earlier student list from the newest entry in SCALL_USER_BACKUP_TRX and stores it
    	// under "ori_user".
    	StringBuffer query = new StringBuffer(32);
    	
        LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<Object> list = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList<String>();
        String search = "";
        String search_rawid = null;
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            
            if(!search_class.equals("")){
                search = "	 AND UP.CLASS_RAWID = ? "+"\n";
                search_rawid = search_class;
            }
            if(!search_user.equals("")){
                search = "	 AND UP.USER_RAWID = ? "+"\n";
                search_rawid = search_user;
            }
            query.append("/* use:WEB; method-name:"+this.getClass().getName()+" >> 학생변경내역 */");
            query.append("\n SELECT SCALL_PAY_TRX_RAWID,TO_CHAR(PAY_DT,'YYYY.MM.DD') PAY_DT,TO_CHAR(START_DT,'YYYY.MM.DD') START_DT,TO_CHAR(END_DT,'YYYY.MM.DD') END_DT,CALL_TIME,SUBSTR(XMLAGG( XMLELEMENT( x, ','||USER_NAME ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2) USER_NAME ");
            query.append("\n FROM ( ");
            // The middle level joins each student's weekday-and-time values into CALL_TIME,
            // ordered by weekday number. The outer level groups by that list, so students whose
            // time lists differ end up on separate rows of the same transaction.
            query.append("\n SELECT DISTINCT SCALL_PAY_TRX_RAWID,USER_NAME,USER_ID,PAY_DT,START_DT,END_DT,SUBSTR(XMLAGG( XMLELEMENT( x, '/'||CALL_TIME ) ORDER BY CALL_DAY).EXTRACT('//text()').GetStringVal(), 2) CALL_TIME ");
            query.append("\n FROM( ");
            query.append("\n    SELECT DISTINCT SCALL_PAY_TRX_RAWID, CLASS_NAME||'^'||NAME||'^'||USER_ID as USER_NAME,USER_ID,PAY_DT,START_DT,END_DT,CALL_TIME,CALL_DAY ");
            query.append("\n    FROM ( ");
            query.append("\n SELECT ST.SCALL_PAY_TRX_RAWID,SP.PAY_DT, SP.START_DT,SP.END_DT,TO_CHAR(ST.CALL_DT,'DY')||TO_CHAR(ST.CALL_DT,'hh24:mi') CALL_TIME,TO_CHAR(ST.CALL_DT,'D') CALL_DAY, ");
            query.append("\n CASE WHEN CM.RAWID IS NULL THEN '학급삭제' ");
            query.append("\n WHEN CU.USER_RAWID IS NULL THEN CM.CLASS_NAME||'(학급미편성)' ");
            query.append("\n ELSE CM.CLASS_NAME END CLASS_NAME,UM.NAME, UM.USER_ID ");
            query.append("\n FROM SCALL_PAY_TRX SP ");
            query.append("\n INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y' ");
            query.append("\n INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = SP.RAWID ");
            query.append("\n INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') ");
            query.append("\n LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UP.USER_RAWID AND CU.CLASS_KIND_CD = 'NC' ");
            query.append("\n LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID ");
            // CHANGE_YN 'Y' selects only changed transactions. The search fragment follows it,
            // ahead of the academy and month marks.
            query.append("\n WHERE SP.CHANGE_YN = 'Y' "+search);
            query.append("\n AND UM.ACADEMY_RAWID = ? AND TO_CHAR(PAY_DT,'YYYY-MM') = ? ");
            query.append("\n ) ");
            query.append("\n )GROUP BY SCALL_PAY_TRX_RAWID,USER_NAME,USER_ID,PAY_DT,START_DT,END_DT ");
            query.append("\n )GROUP BY SCALL_PAY_TRX_RAWID,PAY_DT,START_DT,END_DT,CALL_TIME ");
            
            if(search_rawid != null){
                dataList.add(search_rawid);
            }
            dataList.add(academy_rawid);
            dataList.add(year+"-"+month);
            
            rowset = das.select(null, query.toString(), dataList);
            
            for (int i = 0; i < rowset.size(); i++) {
            	LinkedList<Object> rowset2 = new LinkedList<Object>();
            	LinkedHashMap<Object, Object> temp =(LinkedHashMap)rowset.get(i);
            	
            	query.setLength(0);
            	query.append("/* use:WEB; method-name:"+this.getClass().getName()+" >> 변경전학생정보 */");
            	query.append("\n SELECT SUBSTR(XMLAGG( XMLELEMENT( x, ','||USER_NAME ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2) USER_NAME ");
            	query.append("\n FROM ( ");
            	query.append("\n SELECT  DISTINCT CLASS_NAME||'^'||NAME||'^'||USER_ID as USER_NAME,USER_ID ");
            	query.append("\n FROM ( ");
            	query.append("\n SELECT CASE WHEN CM.RAWID IS NULL THEN '학급삭제' ");
            	query.append("\n WHEN CU.USER_RAWID IS NULL THEN CM.CLASS_NAME||'(학급미편성)' ");
            	query.append("\n ELSE CM.CLASS_NAME END CLASS_NAME,UM.NAME, UM.USER_ID, ");
            	// DENSE_RANK by UB.RAWID descending, with RN = 1, keeps only rows holding the
            	// highest backup rawid of the transaction; rows that share that rawid all stay.
            	query.append("\n UB.RAWID,DENSE_RANK() OVER (PARTITION BY SCALL_PAY_TRX_RAWID ORDER BY UB.RAWID DESC) RN ");
            	query.append("\n FROM SCALL_USER_BACKUP_TRX UB ");
                query.append("\n INNER JOIN USER_MST UM ON UM.RAWID = UB.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') ");
            	query.append("\n LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UB.USER_RAWID AND CU.CLASS_KIND_CD = 'NC' ");
            	query.append("\n LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID ");
            	query.append("\n WHERE UB.SCALL_PAY_TRX_RAWID = ? ");
            	query.append("\n ORDER BY UM.RAWID ");
            	query.append("\n ) WHERE RN = 1");
            	query.append("\n )");
            	
                dataList.clear();
                dataList.add(temp.get("scall_pay_trx_rawid").toString());
            	rowset2 = das.select(null, query.toString(), dataList);
            	
            	// The aggregate has no GROUP BY, so it returns one row even when there are no
            	// backup rows, and that row has a null USER_NAME.
            	temp.put("ori_user", rowset2);
            	
            	list.add(temp);
            }
            
        } catch (Exception e) {
            logger.error(e);
        }
        return list;
    }
    
    //대상자 이름 조회
    public StringBuilder getMakeupUserListToXML(String academy_rawid, String from_dt, String to_dt, String class_rawid) {
        // Turns the students found by selectMakeupUserList into USER elements carrying the user
        // rawid and a "name[id]" label.
        StringBuilder xml = new StringBuilder();
        LinkedList<Object> rowset = selectMakeupUserList(academy_rawid, from_dt, to_dt, class_rawid);
        for (int i = 0; i < rowset.size(); i++) {
            LinkedHashMap<Object, Object> temp =(LinkedHashMap)rowset.get(i);
            xml.append("	<USER "+
                    "rawid=\"" + escapeXml(temp.get("rawid")) + "\" "+
                    "name=\"" + escapeXml(temp.get("user_name")) + "\" "+
                    "/>\n");
        }

        return xml;
    }

    /**
     * Finds the distinct students with deletion records for 'AC' calls whose DELETED_DT lies after
     * from_dt and before the day following to_dt, and whose class rawid equals class_rawid.
     * Results are ordered by name, and from_dt, to_dt and class_rawid are bound in that order.
     */
    private LinkedList<Object> selectMakeupUserList(String academy_rawid, String from_dt, String to_dt, String class_rawid) {
        LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList<String>();
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            
            sql=
                    "SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME "+"\n"+
                    "FROM SCALL_DEL_TIME_TRX DT "+"\n"+
                    "INNER JOIN SCALL_TIME_TRX TT ON TT.RAWID = DT.SCALL_TIME_TRX_RAWID AND TT.CALL_CLASS_CD = 'AC' "+"\n"+
                    "INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = TT.SCALL_PAY_TRX_RAWID "+"\n"+
                    "INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID "+"\n"+
                    "INNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID "+"\n"+
                    "WHERE DELETED_DT > ? AND DELETED_DT < TO_DATE(?, 'YYYY-MM-DD') + 1 "+"\n"+
                    "AND CM.RAWID = ? "+"\n"+
                    "GROUP BY UM.RAWID, UM.NAME, UM.USER_ID "+"\n"+
                    "ORDER BY UM.NAME "+"\n";

            dataList.add(from_dt);
            dataList.add(to_dt);
            dataList.add(class_rawid);
            
            rowset = das.select(null, sql, dataList);

        } catch (Exception e) {
            logger.error(e);
        }
        return rowset;
    }
    
    //학급 이름 조회
    public StringBuilder getMakeupClassListToXML(String academy_rawid, String from_dt, String to_dt) {
        // Turns selectMakeupClassList rows into CLASS elements, one per class.
        StringBuilder xml = new StringBuilder();
        LinkedList<Object> rowset = selectMakeupClassList(academy_rawid, from_dt, to_dt);
        for (int i = 0; i < rowset.size(); i++) {
            LinkedHashMap<Object, Object> temp =(LinkedHashMap)rowset.get(i);
            xml.append("	<CLASS "+
                    "rawid=\"" + temp.get("class_rawid") + "\" "+
                    "class_name=\"" + escapeXml(temp.get("class_name")) + "\" "+
                    "/>\n");
        }

        return xml;
    }

    /**
     * Finds the distinct classes of one academy that have deletion records for 'AC' calls within
     * the date range, ordered by class name. The date bounds work as in selectMakeupEnquiry, and
     * the bind order is from_dt, to_dt, academy.
     */
    private LinkedList<Object> selectMakeupClassList(String academy_rawid, String from_dt, String to_dt) {
        LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList<String>();
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            
            sql=
                    "SELECT UP.CLASS_RAWID, CM.CLASS_NAME "+"\n"+
                    "FROM SCALL_DEL_TIME_TRX DT "+"\n"+
                    "INNER JOIN SCALL_TIME_TRX TT ON TT.RAWID = DT.SCALL_TIME_TRX_RAWID AND TT.CALL_CLASS_CD = 'AC' "+"\n"+
                    "INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = TT.SCALL_PAY_TRX_RAWID "+"\n"+
                    "INNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID "+"\n"+
                    "WHERE DELETED_DT > ? AND DELETED_DT < TO_DATE(?, 'YYYY-MM-DD') + 1 AND CM.ACADEMY_RAWID = ? "+"\n"+
                    "GROUP BY UP.CLASS_RAWID, CM.CLASS_NAME "+"\n"+
                    "ORDER BY CM.CLASS_NAME "+"\n";

            dataList.add(from_dt);
            dataList.add(to_dt);
            dataList.add(academy_rawid);
            
            rowset = das.select(null, sql, dataList);

        } catch (Exception e) {
            logger.error(e);
        }
        return rowset;
    }
    
    // 부족한 보강수업 조회
    private LinkedList<Object> selectMakeUpList(String academy_rawid, String search_type, String search_text, String selected_week) {
        // Finds the academy's paid pay transactions that are not booked or deleted and have not
        // ended, whose class or student name matches search_text, optionally limited to slots on
        // the selected weekdays. Each is listed with its started, unchanged slots held by tutors
        // whose TEST_YN is 'N'. Results are ordered by PT.RAWID, which getMakeUpList relies on to
        // merge rows of the same transaction.
        LinkedList<String> dataList = new LinkedList<String>();
        LinkedList<String> weekParams = new LinkedList<String>();
        LinkedList<Object> rowset = new LinkedList<Object>();

        // An empty search_text becomes "%" so the LIKE matches every name; otherwise it is wrapped
        // as "%text%". A null search_text throws here, before the try, and the exception reaches
        // the caller.
        if(search_text.equals("")){
            search_text = "%";
        }else{
            search_text = "%" + search_text + "%";
        }
        
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            
            // TIMEID is built from SCALL_TIME_TIMEID, prefixed with the tutor name in brackets.
            // Its leading characters are compared with 1 to 5 to pick a weekday label, characters
            // 3–4 and 5–6 form the HH:MM part, and the product's call length is appended in
            // parentheses. END_DT is compared with today's date as 'YYYY-MM-DD' text.
            sql = 
                    "SELECT PT.RAWID, PT.SUPPLEMENTRY_COUNT,  "+"\n"+
                    "'('||CM.CLASS_NAME||')'||UM.NAME||'['||UM.USER_ID||']' USER_INFO, "+"\n"+
                    "'['||TM.NAME||'] ' ||  "+"\n"+
                    "CASE "+"\n"+
                    "    WHEN SUBSTR(TT.SCALL_TIME_TIMEID, 0, 2) = 1 THEN '월' "+"\n"+
                    "    WHEN SUBSTR(TT.SCALL_TIME_TIMEID, 0, 2) = 2 THEN '화' "+"\n"+
                    "    WHEN SUBSTR(TT.SCALL_TIME_TIMEID, 0, 2) = 3 THEN '수' "+"\n"+
                    "    WHEN SUBSTR(TT.SCALL_TIME_TIMEID, 0, 2) = 4 THEN '목' "+"\n"+
                    "    WHEN SUBSTR(TT.SCALL_TIME_TIMEID, 0, 2) = 5 THEN '금' "+"\n"+
                    "END || SUBSTR( TT.SCALL_TIME_TIMEID, 3, 2 ) || ':' || SUBSTR( TT.SCALL_TIME_TIMEID, 5, 2 )||'('||PM.CALL_TIME||'분)' TIMEID "+"\n"+
                    "FROM SCALL_PAY_TRX PT "+"\n"+
                    "INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = PT.SCALL_PRODUCT_RAWID "+"\n"+
                    "INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = PT.RAWID "+"\n"+
                    "INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID "+"\n"+
                    "INNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID "+"\n"+
                    "INNER JOIN SCALL_TIME_TRX TT ON TT.SCALL_PAY_TRX_RAWID = PT.RAWID AND TT.START_YN = ? AND TT.CHANGE_YN = ? "+"\n"+
                    "INNER JOIN SCALL_TUTOR_MST TM ON TM.TEST_YN = ? AND TM.RAWID = TT.SCALL_TUTOR_RAWID "+"\n"+
                    "WHERE PT.RAWID IN ( "+"\n"+
                    "    SELECT PT.RAWID "+"\n"+
                    "    FROM SCALL_PAY_TRX PT  "+"\n"+
                    "    INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = PT.RAWID "+"\n"+
                    "    INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID "+"\n"+
                    "    INNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID "+"\n"+
                    "    INNER JOIN SCALL_TIME_TRX TT ON TT.SCALL_PAY_TRX_RAWID = PT.RAWID "+"\n"+
                    "    WHERE PT.ACADEMY_RAWID = ? AND PT.DEL_YN = ? "+"\n"+
                    "    AND PT.PAY_YN = ? AND PT.BOOKING_YN = ?  "+"\n"+
                    "    AND PT.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') "+"\n";

                    // As in selectMakeupEnquiry, "C" searches class names and any other type
                    // searches student names. Here a LIKE is always added, even for an empty
                    // search.
                    if(search_type.equals("C")){
                        sql = sql.concat("	 AND CM.CLASS_NAME LIKE ? "+"\n");
                    }else{
                        sql = sql.concat("	 AND UM.NAME LIKE ? "+"\n");
                    }

                    // selected_week is a comma list of weekday digits matched against the second
                    // character of SCALL_TIME_TIMEID. For example, "1,3" adds "IN (?,?)" and
                    // queues "1" and "3". An empty value adds no weekday filter.
                    if(!selected_week.equals("")){
                        sql = sql.concat("	AND SUBSTR(TT.SCALL_TIME_TIMEID, 2, 1) IN ("+buildInPlaceholders(selected_week, weekParams)+") "+"\n");
                    }
            
                    // The outer GROUP BY removes duplicates produced by the joins, leaving one row
                    // per transaction, student, tutor and slot.
                    sql = sql.concat("    GROUP BY PT.RAWID "+"\n"+
                            ") "+"\n"+
                            "GROUP BY PT.RAWID, PT.SUPPLEMENTRY_COUNT, CM.CLASS_NAME, UM.NAME, UM.USER_ID, "+"\n"+
                            "TM.NAME, TT.SCALL_TIME_TIMEID, PM.CALL_TIME "+"\n"+
                            "ORDER BY PT.RAWID "+"\n");
            
            // Bind order mirrors the text: START_YN 'Y', CHANGE_YN 'N' and TEST_YN 'N' in the
            // joins, then academy, DEL_YN 'N', PAY_YN 'Y', BOOKING_YN 'N', the name pattern, and
            // finally any weekday digits.
            dataList.add("Y");
            dataList.add("N");
            dataList.add("N");
            dataList.add(academy_rawid);
            dataList.add("N");
            dataList.add("Y");
            dataList.add("N");
            dataList.add(search_text);
            dataList.addAll(weekParams);
            
            rowset = das.select(null, sql, dataList);
        } catch (Exception e) {
            logger.error(e);
        }
        return rowset;
    }

    /**
     * Converts any value with String.valueOf, so a null becomes the text "null", then passes it to
     * CommonUtil.replaceXMLEscape for use as attribute text.
     */
    private String escapeXml(Object value) {
        return CommonUtil.replaceXMLEscape(String.valueOf(value));
    }

    /**
     * Turns a comma-separated list into one "?" per item and appends each item to params in the
     * same order, which keeps the marks and bind values aligned. Items are trimmed and lose one
     * pair of surrounding single quotes. For "'7', 9" the result is "?,?" with params 7 and 9. An
     * empty string still yields one "?" bound to an empty value, because split returns a single
     * empty item.
     */
    private String buildInPlaceholders(String values, LinkedList<String> params) {
        StringBuilder marks = new StringBuilder();
        for (String value : values.split(",")) {
            String item = value.trim();
            if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
                item = item.substring(1, item.length() - 1);
            }
            if (marks.length() > 0) {
                marks.append(",");
            }
            marks.append("?");
            params.add(item);
        }
        return marks.toString();
    }
    // 부족한 보강수업 조회
    public StringBuilder getMakeUpList(String academy_rawid, String search_type, String search_text, String selected_week) {
        // Merges the rows of selectMakeUpList, which repeat a transaction once per student and
        // slot, into one LIST element per transaction. Rows arrive ordered by PT.RAWID, so a
        // change of rawid ends the previous group. Student labels and slot labels within a group
        // are joined with "<br />". For rows with rawid 10, 10, 11, the element for 10 is written
        // on reaching the third row, and the element for 11 after the loop.
        StringBuilder xml = new StringBuilder();
        LinkedList<Object> rowset = selectMakeUpList(academy_rawid, search_type, search_text, selected_week);
        // call_pay_rawid starts empty, so the first row always starts a new group.
        String call_pay_rawid = "";
        String timeid = "";
        String user_name = "";
        String supplementry_count = "";
        int rowCnt = 0;
        if(rowset.size() > 0){
            for (int i = 0; i < rowset.size(); i++) {
                LinkedHashMap<Object, Object> temp =(LinkedHashMap)rowset.get(i);
                // equals compares the stored String with the row value as an object, so the rawid
                // has to be a String for rows of one transaction to group. The cast in the next
                // assignment relies on the same.
                if(!call_pay_rawid.equals(temp.get("rawid"))){
                    // At i = 0 there is no finished group yet, so nothing is written.
                    if(i != 0){
                        // Values are escaped by chained replaceAll calls. "&" is replaced first,
                        // so the entities produced by the later replacements are not escaped a
                        // second time.
                        xml.append("	<LIST rawid=\"" +
                                call_pay_rawid + "\" "+
                                "supplementry_count=\"" +
                                supplementry_count + "\" "+
                                "user_name=\"" +
                                user_name.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;") + "\" "+
                                "call_time_list=\"" +
                                timeid.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;") + "\" "+
                                "/>\n");
                    }
                    call_pay_rawid = (String)temp.get("rawid");
                    timeid = (String)temp.get("timeid");
                    user_name = (String)temp.get("user_info");
                    supplementry_count = (String)temp.get("supplementry_count");
                    rowCnt = 1;
                }else{
                    // A label already contained anywhere in the accumulated text, even as part of
                    // a longer label, is not appended again. This drops the repeats caused by
                    // joining slots with several students.
                    if(timeid.indexOf(temp.get("timeid").toString()) == -1) timeid = timeid + "<br />" + temp.get("timeid");
                    if(user_name.indexOf(temp.get("user_info").toString()) == -1) user_name = user_name + "<br />" + temp.get("user_info");
                	rowCnt++;
                }
            }
            // The last group is written after the loop because no later row triggers it. The size
            // check above keeps an empty result from producing an element with empty attributes.
            xml.append("	<LIST rawid=\"" +
                    call_pay_rawid + "\" "+
                    "supplementry_count=\"" +
                    supplementry_count + "\" "+
                    "user_name=\"" +
                    user_name.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;") + "\" "+
                    "call_time_list=\"" +
                    timeid.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\'", "&apos;").replaceAll("\"", "&quot;") + "\" "+
                    "/>\n");
        }
        return xml;
    }
}
