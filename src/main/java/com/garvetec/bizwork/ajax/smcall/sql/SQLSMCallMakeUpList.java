/*
 * Reads makeup-call records for one academy from the database and renders them as XML element
 * lines. Each public method calls a private query method, then walks the returned rows, which are
 * maps read with lowercase column keys. It appends one tab-indented element per row, or one per
 * group of rows for the pass list. Every query method opens its own DAS3 on the configured
 * database, stores its statement in the shared sql field and binds values positionally in
 * placeholder order. On any exception a query method logs it and returns an empty list, so the
 * caller then produces an empty fragment.
 */
package com.garvetec.bizwork.ajax.smcall.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSMCallMakeUpList  {
    /**
     * Replaced by a new DAS3 at the start of every query method, so no connection state carries
     * over between calls.
     */
    private DAS3 das=null;
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Overwritten by each query method before it runs, so it only holds the statement of the most
	 * recent query on this instance.
	 */
	private String sql = "";

    /**
     * Sends any cell value through CommonUtil's XML escaping; String.valueOf turns a null cell
     * into the text null rather than failing.
     */
    private String escapeXml(Object value){
    	return CommonUtil.replaceXMLEscape(String.valueOf(value));
    }
    
    /**
	 * 보강 등록한 내용 조회하기
	 * @param sel_class_list
     * @param sel_user_list
     * @param search_type
     * @param txt_search_text
     * @param from_dt
     * @param to_dt
     * @param academy_rawid
	 * @return StringBuilder
	 */    
    public StringBuilder getMakeupEnquiry(String sel_class_list,String sel_user_list,String search_type,String txt_search_text,String from_dt,String to_dt,String academy_rawid){
        StringBuilder xml = new StringBuilder();
    	// Each row pairs one deleted call slot with its replacement slot, and rows arrive ordered
    	// by the deleted slot's creation time.
    	LinkedList rowset = selectMakeupEnquiry(sel_class_list, sel_user_list, search_type, txt_search_text, from_dt, to_dt, academy_rawid);
    	for(int i=0;i<rowset.size();i++){
    		LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
    		// Only user_info goes through escapeXml. The query builds call_time with an embedded
    		// <br /> tag, so its angle brackets are replaced to keep the attribute well-formed;
    		// call_time must be non-null because toString is called on it.
    		xml.append("	<ITEM user_info=\""+escapeXml(temp.get("user_info"))+"\" ori_call_dt=\""+temp.get("ori_call_dt")+"\" change_call_dt=\""+temp.get("change_call_dt")+"\" makeup_status=\""+temp.get("makeup_status")+"\" call_time=\""+temp.get("call_time").toString().replace("<", "&lt;").replace(">", "&gt;")+"\" />\n");    		
    	}
    	return xml;    	
    }
    
    /**
	 * 보강 등록 내용 조회하기
	 * @param sel_class_list
     * @param sel_user_list
     * @param search_type
     * @param txt_search_text
     * @param from_dt
     * @param to_dt
     * @param academy_rawid
	 * @return LinkedList
	 */    
    private LinkedList selectMakeupEnquiry(String sel_class_list,String sel_user_list,String search_type,String txt_search_text,String from_dt,String to_dt,String academy_rawid){
    	
    	LinkedList rowset = new LinkedList();
    	LinkedList<String> dataList = new LinkedList<String>();
    	LinkedList<String> searchList = new LinkedList<String>();
    	String search = "";
    	
    	try{
    		das=new DAS3(AppConfig.getInstance().getDBName());
    		
    		// A non-blank search text takes priority over the class and user selections. Type C
    		// searches class names and any other type searches user names, both as a contains
    		// match, e.g. kim binds %kim%. A null text fails at trim and ends in the catch below
    		// with an empty list.
    		if(!txt_search_text.trim().equals("")){    			
    			if(search_type.equals("C")){
    				search = "	 AND CM.CLASS_NAME LIKE ? \n";
    			}else{
    				search = "	 AND UM.NAME LIKE ? \n";
    			}
    			searchList.add("%"+txt_search_text+"%");
    		}else{
    			// Without search text, class and user rawids are matched with LIKE, and an empty
    			// selection becomes %, which matches every rawid; e.g. an empty class and user 15
    			// bind % and 15, listing that user in every class.
    			if(sel_class_list.equals("")){
    				sel_class_list = "%";
    			}
    			if(sel_user_list.equals("")){
    				sel_user_list = "%";
    			}
    			search = "	 AND CM.RAWID LIKE ? AND UM.RAWID LIKE ? \n";
    			searchList.add(sel_class_list);
    			searchList.add(sel_user_list);
    		}
    		
    		// The subquery picks deleted-slot rawids that pass all filters, grouped so each
    		// appears once, and the outer query re-joins the full detail for them. MAKEUP_STATUS
    		// has no branch for a call time exactly equal to SYSDATE or a CALL_YN other than Y or
    		// N, so those rows get a null status.
    		sql = ""
				+ "SELECT '('||CM.CLASS_NAME||')'||UM.NAME||'['||UM.USER_ID||']' USER_INFO, \n"
				+ "DECODE(PM.CALL_TYPE_CD, 'P', '전화', 'V', '화상')||'<br />('||PM.CALL_TIME||'분)' CALL_TIME, \n"
				+ "TO_CHAR(DT.CALL_DT, 'YYYY-MM-DD DAY HH24:MI') ORI_CALL_DT, \n"
				+ "TO_CHAR(TT.CALL_DT, 'YYYY-MM-DD DAY HH24:MI') CHANGE_CALL_DT, \n"
				+ "CASE \n"
	    		+ "    WHEN TT.CALL_YN = 'Y' THEN '보강완료' \n"
	    		+ "    WHEN TT.CALL_YN = 'N' AND TT.CALL_DT > SYSDATE THEN '보강예정' \n"
	    		+ "    WHEN TT.CALL_YN = 'N' AND TT.CALL_DT < SYSDATE THEN '보강미진행' \n"
	    		+ "END MAKEUP_STATUS \n"
	    		+ "FROM SCALL_DEL_TIME_TRX DT \n"
	    		+ "INNER JOIN SCALL_TIME_TRX TT ON TT.RAWID = DT.SCALL_TIME_TRX_RAWID \n"
	    		+ "INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = TT.SCALL_PAY_TRX_RAWID \n"
	    		+ "INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID \n"
				+ "INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = TT.SCALL_PAY_TRX_RAWID \n"
	    		+ "INNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID \n"
	    		+ "INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID \n"
				+ "WHERE DT.RAWID IN ( \n"
				+ "    SELECT DT.RAWID  \n"
				+ "    FROM SCALL_DEL_TIME_TRX DT  \n"
				+ "    INNER JOIN SCALL_TIME_TRX TT ON TT.RAWID = DT.SCALL_TIME_TRX_RAWID AND TT.CALL_CLASS_CD = ? \n"
				+ "    INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = TT.SCALL_PAY_TRX_RAWID  \n"
				+ "    INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID  \n"
				+ "    INNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID  \n"
				+ "    WHERE UM.ACADEMY_RAWID = ? AND DELETED_DT > ? AND DELETED_DT < TO_DATE(?, 'YYYY-MM-DD') + 1 \n"
				+ "    AND TT.START_YN = ? \n"
				+ search
				+ "    GROUP BY DT.RAWID \n"
				+ ") \n"
				+ "ORDER BY DT.CREATE_DT \n"
			;		
    		
    		// Bind order must follow the placeholders: configured call class code, academy,
    		// from_dt, to_dt, the start flag Y, then the one or two search values. DELETED_DT must
    		// fall after from_dt and before the day after to_dt, so deletions at any time on the
    		// to_dt day are included.
    		dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
    		dataList.add(academy_rawid);
    		dataList.add(from_dt);
    		dataList.add(to_dt);
    		dataList.add("Y");
    		// 검색 조건 값
    		dataList.addAll(searchList);

    		rowset=das.select(null,sql,dataList);
    		
    	}catch(Exception e){
    		// Errors are only logged; rowset keeps its empty initial list because the assignment
    		// from select never completed.
    		logger.error(e);
    	}
    	return rowset;
    }
    
    /**
	 * 보강 등록한 회원 조회하기
	 * @param academy_rawid
	 * @param from_dt
	 * @param to_dt
	 * @param class_rawid    	
	 * @return StringBuilder
	 */    
    public StringBuilder getMakeupUserListToXML(String academy_rawid,String from_dt,String to_dt,String class_rawid){
        StringBuilder xml = new StringBuilder();
    	LinkedList rowset = selectMakeupUserList(academy_rawid,from_dt,to_dt,class_rawid);
    	for(int i=0;i<rowset.size();i++){
    		LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
    		// Only the name passes through escapeXml; rawid is written exactly as returned.
    		xml.append("	<USER rawid=\""+temp.get("rawid")+"\" name=\""+escapeXml(temp.get("user_name"))+"\" />\n");
    	}
    	return xml;    	
    }
    
    /**
	 * 보강 등록한 회원 조회하기
	 * @param academy_rawid
	 * @param from_dt
	 * @param to_dt
	 * @param class_rawid
	 * @return LinkedList
	 */    
    private LinkedList selectMakeupUserList(String academy_rawid,String from_dt,String to_dt,String class_rawid){
    	LinkedList rowset = new LinkedList();
    	LinkedList<String> dataList = new LinkedList<String>();
    	try{
    		das=new DAS3(AppConfig.getInstance().getDBName());
    		
    		// The call class code is concatenated into the statement rather than bound, leaving
    		// three placeholders. Grouping by user collapses several deleted slots of one user
    		// into a single row, sorted by name.
    		sql = ""
    				+ "SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME \n"
    				+ "FROM SCALL_DEL_TIME_TRX DT \n"
    				+ "INNER JOIN SCALL_TIME_TRX TT ON TT.RAWID = DT.SCALL_TIME_TRX_RAWID AND TT.CALL_CLASS_CD = '"+AppConfig.getInstance().getProperty("scall.callclasstype")+"' \n"
    				+ "INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = TT.SCALL_PAY_TRX_RAWID \n"
    				+ "INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID \n"
    				+ "INNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID \n"
    				+ "WHERE DELETED_DT > ? AND DELETED_DT < TO_DATE(?, 'YYYY-MM-DD') + 1 \n"
    				+ "AND CM.RAWID = ? \n"
    				+ "GROUP BY UM.RAWID, UM.NAME, UM.USER_ID \n"
    				+ "ORDER BY UM.NAME \n"
    			;			
    		// Bound in placeholder order: the two date bounds, then the class rawid.
    		dataList.add(from_dt);
    		dataList.add(to_dt);
    		dataList.add(class_rawid);
    		
    		rowset=das.select(null,sql,dataList);
    	}catch(Exception e){
    		logger.error(e);
    	}
    	return rowset;
    }
    
    /**
	 * 보강 등록한 반 조회하기
	 * @param academy_rawid
	 * @param from_dt
	 * @param to_dt    	
	 * @return StringBuilder
	 */    
    public StringBuilder getMakeupClassListToXML(String academy_rawid,String from_dt,String to_dt){
        StringBuilder xml = new StringBuilder();
    	LinkedList rowset = selectMakeupClassList(academy_rawid,from_dt,to_dt);
    	for(int i=0;i<rowset.size();i++){
    		LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
    		xml.append("	<CLASS rawid=\""+temp.get("class_rawid")+"\" class_name=\""+escapeXml(temp.get("class_name"))+"\" />\n");
    	}
    	return xml;    	
    }
    
    /**
	 * 보강 등록한 반 조회하기
	 * @param academy_rawid
	 * @param from_dt
	 * @param to_dt
	 * @return LinkedList
	 */    
    private LinkedList selectMakeupClassList(String academy_rawid,String from_dt,String to_dt){
    	LinkedList rowset = new LinkedList();
    	LinkedList<String> dataList = new LinkedList<String>();
    	try{
    		das=new DAS3(AppConfig.getInstance().getDBName());
    		
			// Grouping by class returns each class that has at least one deleted slot in the date
			// range once, sorted by class name.
			sql = ""
					+ "SELECT UP.CLASS_RAWID, CM.CLASS_NAME \n"
					+ "FROM SCALL_DEL_TIME_TRX DT \n"
					+ "INNER JOIN SCALL_TIME_TRX TT ON TT.RAWID = DT.SCALL_TIME_TRX_RAWID AND TT.CALL_CLASS_CD = '"+AppConfig.getInstance().getProperty("scall.callclasstype")+"' \n"
					+ "INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = TT.SCALL_PAY_TRX_RAWID \n"
					+ "INNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID AND CM.ACADEMY_RAWID = ? \n"
					+ "WHERE DELETED_DT > ? AND DELETED_DT < TO_DATE(?, 'YYYY-MM-DD') + 1 \n"
					+ "GROUP BY UP.CLASS_RAWID, CM.CLASS_NAME \n"
					+ "ORDER BY CM.CLASS_NAME \n"
    		;
			// The academy placeholder sits in the CLASS_MST join, which comes before the WHERE
			// clause, so it must be bound before the two dates.
			dataList.add(academy_rawid);
    		dataList.add(from_dt);
    		dataList.add(to_dt);
    		
    		rowset=das.select(null,sql,dataList);
    	}catch(Exception e){
    		logger.error(e);
    	}
    	return rowset;
    }
    
    /**
	 * 보강 리스트 조회하기
	 * @param academy_rawid : 학원코드
     * @param search_type : 검색 타입 - 반또는 이름
     * @param search_text : 검색어
     * @param selected_week : 요일 선택
	 * @return LinkedList
	 */    
    private LinkedList selectMakeUpList(String academy_rawid, String search_type, String search_text, String selected_week){
    	LinkedList<String> dataList = new LinkedList<String>();
    	LinkedList<String> weekList = new LinkedList<String>();
    	LinkedList rowset = new LinkedList();
    	
    	// Unlike the enquiry query, the class or name filter is always applied; an empty text
    	// becomes %, which matches any non-null value.
    	if(search_text.equals("")){
    		search_text = "%";
    	}else{
    		search_text = "%"+search_text+"%";
    	}
    	
    	try{
    		das=new DAS3(AppConfig.getInstance().getDBName());
    		
    		// Oracle treats a SUBSTR start of 0 as 1, so the first two TIMEID characters give the
    		// weekday number 1 to 5, characters 3-4 the hour and 5-6 the minute. For example,
    		// TIMEID 031430 yields the day label for 3, then 14:30, then the call length in
    		// minutes.
    		sql = ""
    			+ "SELECT PT.RAWID, PT.SUPPLEMENTRY_COUNT,  \n"
    			+ "'('||CM.CLASS_NAME||')'||UM.NAME||'['||UM.USER_ID||']' USER_INFO, \n"
    			+ "'['||TM.NAME||'] ' ||  \n"
    			+ "CASE \n"
    			+ "    WHEN SUBSTR(TT.SCALL_TIME_TIMEID, 0, 2) = 1 THEN '월' \n"
    			+ "    WHEN SUBSTR(TT.SCALL_TIME_TIMEID, 0, 2) = 2 THEN '화' \n"
    			+ "    WHEN SUBSTR(TT.SCALL_TIME_TIMEID, 0, 2) = 3 THEN '수' \n"
    			+ "    WHEN SUBSTR(TT.SCALL_TIME_TIMEID, 0, 2) = 4 THEN '목' \n"
    			+ "    WHEN SUBSTR(TT.SCALL_TIME_TIMEID, 0, 2) = 5 THEN '금' \n"
    			+ "END || SUBSTR( TT.SCALL_TIME_TIMEID, 3, 2 ) || ':' || SUBSTR( TT.SCALL_TIME_TIMEID, 5, 2 )||'('||PM.CALL_TIME||'분)' TIMEID \n"
    			+ "FROM SCALL_PAY_TRX PT \n"
    			+ "INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = PT.SCALL_PRODUCT_RAWID \n"
    			+ "INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = PT.RAWID \n"
    			+ "INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID \n"
    			+ "INNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID \n"
    			+ "INNER JOIN SCALL_TIME_TRX TT ON TT.SCALL_PAY_TRX_RAWID = PT.RAWID AND TT.START_YN = ? AND TT.CHANGE_YN = ? \n"
    			+ "INNER JOIN SCALL_TUTOR_MST TM ON TM.TEST_YN = ? AND TM.RAWID = TT.SCALL_TUTOR_RAWID \n";
    		// The extra tutor condition is a literal, not a placeholder, so bind order stays the
    		// same for every organisation code.
    		if(AppConfig.getInstance().getOrgCd().equals("SR")){
    			sql += "AND TM.YS_TEACH_YN = 'Y' \n";
    		}    			
    		// The subquery keeps the academy's passes with DEL_YN N, PAY_YN Y and BOOKING_YN N
    		// whose END_DT, compared as YYYY-MM-DD text, is today or later.
    		sql += ""
    			+ "WHERE PT.RAWID IN ( \n"
    			+ "    SELECT PT.RAWID \n"
    			+ "    FROM SCALL_PAY_TRX PT  \n"
    			+ "    INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = PT.RAWID \n"
    			+ "    INNER JOIN USER_MST UM ON UM.RAWID = UP.USER_RAWID \n"
    			+ "    INNER JOIN CLASS_MST CM ON CM.RAWID = UP.CLASS_RAWID \n"
    			+ "    INNER JOIN SCALL_TIME_TRX TT ON TT.SCALL_PAY_TRX_RAWID = PT.RAWID \n"
    			+ "    WHERE PT.ACADEMY_RAWID = ? AND PT.DEL_YN = ? \n"
    			+ "    AND PT.PAY_YN = ? AND PT.BOOKING_YN = ?  \n"
    			+ "    AND PT.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n";
    		if(search_type.equals("C")){
    			sql = sql.concat("	 AND CM.CLASS_NAME LIKE ? \n");
    		}else{
    			sql = sql.concat("	 AND UM.NAME LIKE ? \n");    			
    		}
    		// Builds one placeholder per comma-separated weekday so the values are bound, not
    		// concatenated; e.g. '1', '3' becomes IN (?, ?) binding 1 and 3. The filter reads the
    		// second TIMEID character, which is the weekday digit for numbers 1 to 5.
    		if(!selected_week.equals("")){
    			StringBuilder marks = new StringBuilder();
    			for(String week : selected_week.split(",")){
    				week = week.trim();
    				// Surrounding single quotes are stripped so quoted and bare lists bind the
    				// same values; a lone ' has length 1 and is kept unchanged.
    				if(week.length() >= 2 && week.startsWith("'") && week.endsWith("'")){
    					week = week.substring(1, week.length() - 1);
    				}
    				if(marks.length() > 0){
    					marks.append(", ");
    				}
    				marks.append("?");
    				weekList.add(week);
    			}
    			sql = sql.concat("	AND SUBSTR(TT.SCALL_TIME_TIMEID, 2, 1) IN ("+marks+") \n");
    		}
    		// Ordering by PT.RAWID keeps all rows of one pass adjacent, which the grouping in
    		// getMakeUpList depends on. The outer GROUP BY removes duplicate rows produced by the
    		// joins.
    		sql = sql.concat(""
    				+ "    GROUP BY PT.RAWID \n"
    				+ ") \n"
    				+ "GROUP BY PT.RAWID, PT.SUPPLEMENTRY_COUNT, CM.CLASS_NAME, UM.NAME, UM.USER_ID, \n"
    				+ "TM.NAME, TT.SCALL_TIME_TIMEID, PM.CALL_TIME \n"
    				+ "ORDER BY PT.RAWID \n"
    		);    		
    		
	    	// 기본적으로 추가되는 SQL VALUE
	    	dataList.add("Y"); // 시작여부
	    	dataList.add("N"); // 변경여부
	    	dataList.add("N"); // 테스트계정여부
	    	
	    	// Values follow placeholder order: the three join flags, then the subquery's academy,
	    	// delete, pay and booking values, the search text, and finally one value per selected
	    	// weekday.
	    	dataList.add(academy_rawid); // 학원코드
			dataList.add("N"); // 삭제여부
			dataList.add("Y"); // 결제여부
			dataList.add("N"); // 예약여부
			dataList.add(search_text); // 검색어
			dataList.addAll(weekList); // 요일 선택
    		
    		rowset=das.select(null,sql,dataList);
    	}catch(Exception e){
    		logger.error(e);
    	}
    	return rowset;
    	
    }
    
    /**
	 * 보강 리스트 조회하기
	 * @param academy_rawid : 학원코드
     * @param search_type : 검색 타입 - 반또는 이름
     * @param search_text : 검색어
     * @param selected_week : 요일 선택    	
	 * @return StringBuilder
	 */    
    public StringBuilder getMakeUpList(String academy_rawid, String search_type, String search_text, String selected_week){
        StringBuilder xml = new StringBuilder();
    	LinkedList rowset = selectMakeUpList(academy_rawid, search_type, search_text, selected_week);
    	
    	/**
    	 * 수강권 rawid가 같으면 담아두기
    	 */
    	String call_pay_rawid = "";
    	// Accumulators for the pass being merged; they are flushed as one LIST element when the
    	// rawid changes and once more after the loop.
    	String timeid = "";
    	String user_name = "";
    	String supplementry_count = "";
    	int rowCnt = 0;
    	
    	// An empty result returns an empty builder instead of a LIST built from the blank
    	// accumulators.
    	if(rowset.size()>0){
	    	
	    	/**
	    	 * 출력하기
	    	 */
    		for(int i=0;i<rowset.size();i++){
	    		LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
	    		// Rows are grouped by consecutive rawid. For example, rows for pass 7 with times A
	    		// and B, followed by pass 8, emit one LIST for 7 with A<br />B when pass 8 is
	    		// reached.
	    		if(!call_pay_rawid.equals(temp.get("rawid"))){
	
	    			// On the first row the accumulators are still empty, so nothing is emitted
	    			// yet. & is replaced first so the entities added afterwards are not escaped a
	    			// second time, and the <br /> separators end up as escaped text inside the
	    			// attribute.
	    			if(i != 0){
	        			xml.append("	<LIST rawid=\""+call_pay_rawid+"\" supplementry_count=\""+supplementry_count+"\" user_name=\""+user_name.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" call_time_list=\""+timeid.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" />\n");
	    			}
	    			// 값 초기화
	    			call_pay_rawid = (String)temp.get("rawid");
	    			timeid = (String)temp.get("timeid");
	    			user_name = (String)temp.get("user_info");
	    			supplementry_count = (String)temp.get("supplementry_count");
	    			rowCnt = 1;
	    			
	    		}else{
	    			// 수업 시간 정보 수정하기
	    			if(timeid.indexOf(temp.get("timeid").toString())==-1){
	    				// A time already present as a substring of the collected text is skipped,
	    				// so rows repeated for other users of the same pass do not duplicate it.
	    				timeid = timeid + "<br />" + temp.get("timeid");
	    			}

	    			// 회원 정보 수정하기    			
	    			if(user_name.indexOf(temp.get("user_info").toString())==-1){
	    				// The same substring check keeps each user label once, joined with <br />
	    				// in arrival order.
	    				user_name = user_name + "<br />" + temp.get("user_info");
	    			}
	    			rowCnt++;
	    			
	    		}
    		}
    		
	    	// 마지막 xml 추가하기
			xml.append("	<LIST rawid=\""+call_pay_rawid+"\" supplementry_count=\""+supplementry_count+"\" user_name=\""+user_name.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" call_time_list=\""+timeid.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" />\n");

    	}
    	
   		// The returned fragment has no root element, and each LIST line ends with a newline.
   		return xml;    	
    	
    }

}
