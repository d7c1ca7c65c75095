/*
 * Builds and runs Oracle SQL for the class homework screens: class and member lists, a monthly day
 * grid flagged with homework days, homework and writing-topic lists, book and option details,
 * option templates, code lookups and a list of scheduled days. Each public method replaces the
 * shared das field with a new DAS3 for the configured database name. It then assembles SQL text
 * with "?" markers and fills a dataList whose order must match those markers, and runs das.select.
 * On any exception it logs and returns what it has built so far, usually an empty list. The
 * placeholders, isSortKey and isSortOrder helpers turn request values into bind lists and checked
 * ORDER BY text.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.bizwork.WebIntro.DAO.NewWebIntroDAO;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class LmsSetHomeworkSql {
	/**
	 * Receives every exception caught by the query methods, and debug output from selectTemplete
	 * and selectOptLastTrx.
	 */
	private Logger logger = Logger.getLogger(this.getClass());
    /**
     * Used only by getOptionInfoAN, which assigns it fresh on each call before adding to it.
     */
    private String sql = "";
    
    /**
     * Reassigned at the start of every query method, so it always holds the handle made by the
     * most recent call.
     */
    private DAS3 das = null;
    
    /**
     * Returns the active "S"-type classes of kind NC, one row per class, ordered by name. Admin
     * types see the whole academy and other users see only classes whose tutor is user_rawid. A
     * null user_type or class_rawid throws inside the try, so the method logs it and returns the
     * empty list.
     */
    public LinkedList getAcademyClass(String academy_rawid,String user_rawid, String user_type,String class_rawid)
    {
		
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		// Bound to the first "?" (CLASS_KIND_CD) and added to dataList before either branch's
		// filter value, which keeps the bind order right.
		String class_kind_cd = "NC";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"학급목록*/");
			// The joins repeat each class once per member and writing row. COUNT(DISTINCT
			// CU.RAWID) per class gives the real member count, and SELECT DISTINCT folds the
			// repeated rows back to one.
			query.append("\n    SELECT DISTINCT CM.RAWID,CM.CLASS_NAME,COUNT(DISTINCT CU.RAWID)OVER(PARTITION BY CM.RAWID) USER_CNT , GET_CODE_NAME('GRADE_CD',CM.GRADE_CD,'') GRADE_NAME, TM.NAME TUTOR_NAME, ");
			// Ordered descending, the first row of each class partition already carries the
			// largest date, so every row of the class gets its latest writing date. WC keeps
			// writings with no homework link and WC2 those with one.
			query.append("\n           TO_CHAR(MAX(WC.SUBJECT_DT) over (partition by cm.rawid order by WC.subject_dt desc),'YYYY-MM-DD') SUBJECT_DT, ");
			query.append("\n           TO_CHAR(MAX(WC2.SUBJECT_DT) over (partition by cm.rawid order by WC2.subject_dt desc),'YYYY-MM-DD') HW_SUBJECT_DT ");
			query.append("\n      FROM CLASS_MST CM");
			query.append("\n LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID=CM.RAWID ");
			query.append("\n LEFT JOIN TUTOR_MST TM ON TM.RAWID = CM.TUTOR_RAWID ");
			query.append("\n LEFT JOIN WRITING_CLASS_TRX WC ON WC.CLASS_RAWID =  CM.RAWID AND CLASS_HOMEWORK_RAWID IS NULL ");
			query.append("\n LEFT JOIN WRITING_CLASS_TRX WC2 ON WC2.CLASS_RAWID =  CM.RAWID AND WC2.CLASS_HOMEWORK_RAWID IS NOT NULL ");
			query.append("\n  WHERE CM.CLASS_KIND_CD = ? AND CM.DEL_YN = 'N' AND CM.CLASS_TYPE_CD = 'S' ");
			dataList.add(class_kind_cd);
			// "A" and "AT" are handled as admins, per the existing note; any other value,
			// including empty, falls to the tutor filter.
			if(user_type.equals("A") || user_type.equals("AT")) {
				//admin
				query.append("\n  AND CM.ACADEMY_RAWID = ? ");
				dataList.add(academy_rawid);
			}else {
				//teacher
				query.append("\n  AND CM.TUTOR_RAWID = ? ");
				dataList.add(user_rawid);
			}
			// A non-empty class_rawid is pasted into the IN list as text rather than bound, so it
			// must already be a comma-separated list of ids.
			if(!class_rawid.equals("")) {
				query.append("\n  AND CM.RAWID IN ("+class_rawid+") ");
			}
			query.append("\n  ORDER BY CM.CLASS_NAME");
			rowset = das.select(null, query.toString(), dataList);
		   
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	} 
    

	/**
	 * Returns every NC-kind member link row for the classes in class_rawid, which goes into the IN
	 * list as text. dataList stays empty because the query has no "?" markers.
	 */
	public LinkedList getClassUser(String class_rawid)
    {
		
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
				query.append("/* use:WEB; method-name:"+this.getClass().getName()+"학급목록*/");
				query.append("\n  SELECT * FROM CLASS_USER_LINK_MST WHERE CLASS_KIND_CD = 'NC' AND CLASS_RAWID IN ("+class_rawid+") ");
				rowset = das.select(null, query.toString(), dataList);
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	} 
    
   
    
	/**
	 * Builds one row per calendar day of the requested month and flags whether homework falls on
	 * that day. The class or user filter decides which homework table is checked. academy_rawid is
	 * not used in the query.
	 */
	public LinkedList<Object> homeworkDate(String academy_rawid, HttpServletRequest req){
    	LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		String year = CommonUtil.voidNull(req.getParameter("year"));
		String month = CommonUtil.voidNull(req.getParameter("month"));
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String search_user_rawid = CommonUtil.voidNull(req.getParameter("search_user_rawid"));
		String class_homework_yn = CommonUtil.voidNull(req.getParameter("class_homework_yn"));
		// When only class homework is wanted and no single user is chosen, the class is dropped.
		// SUBJECT_YN then becomes the empty literal and no homework table is joined, so every day
		// comes back unflagged.
		if(class_homework_yn.equals("N") && search_user_rawid.equals("")){
			class_rawid = "";
		}
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			query.append("  SELECT * FROM ( ");
			// Each day can join to several homework rows. Sorting SUBJECT_YN ascending puts a '1'
			// (match) ahead of '2', so the outer RN=1 keeps a match whenever the day has one.
			query.append("\n\t\t  SELECT A.*,ROW_NUMBER() OVER (PARTITION BY TMPDT ORDER BY TMPDT,SUBJECT_YN) RN ");
			query.append("\n\t\t    FROM ( ");
			query.append("\n\t\t          SELECT TO_CHAR (TMPDAY, 'YYYY-MM-DD') TMPDT, TO_CHAR (TMPDAY, 'DY') TMPDAY, ");
			query.append("\n\t\t                 TMPDATE, TO_CHAR (TMPDAY, 'YYYY-MM') TMPDAY2, TO_CHAR (TMPDAY, 'MM') MONTH, ");
			query.append("\n\t\t                 TO_CHAR (TMPDAY, 'DD') DAY, ");
			query.append("\n                       DECODE ( TO_CHAR (TMPDAY, 'YYYY-MM-DD'), TO_CHAR (SYSDATE, 'YYYY-MM-DD'),'Y','N') TODAY_YN, ");
			if(class_rawid.equals("")) {
				// In Oracle '' is NULL, so this branch returns a null SUBJECT_YN for every day.
				query.append("\n\t\t\t             '' SUBJECT_YN ");
			}else {
				// The join matches homework only by month, so each day meets every homework row of
				// that month. This DECODE marks the row '1' only when the dates agree, otherwise
				// '2'; days with no homework at all get a null SUBJECT_DT and so '2'.
				query.append("\n                       DECODE ( TO_CHAR (B.SUBJECT_DT, 'YYYY-MM-DD'), TO_CHAR (TMPDAY, 'YYYY-MM-DD'),'1','2') SUBJECT_YN ");
			}
			// CONNECT BY LEVEL counts from 1 to the month's last day number, so a 30-day month
			// yields offsets 0 to 29 added to the first day. TO_DATE gets no format mask here, so
			// the "year-month-01" text depends on the session date format.
			query.append("\n\t\t            FROM (SELECT TO_DATE (?) + LEVEL - 1 TMPDAY, ");
			// The same first-of-month string is bound three times, once for each "?" in the day
			// generator, in the order they appear.
			dataList.add(year+"-"+month+"-01");
			query.append("\n                               TO_CHAR (TO_DATE (?) + LEVEL - 1, 'd') TMPDATE ");
			dataList.add(year+"-"+month+"-01");
			query.append("\n\t\t                    FROM DUAL ");
			query.append("\n                    CONNECT BY LEVEL <= TO_CHAR (LAST_DAY (TO_DATE (?)), 'dd')) A ");
			dataList.add(year+"-"+month+"-01");
			// With a class and no user, class homework is joined; with a user, that user's
			// homework is joined, even if class_rawid is empty. With neither, no join is added.
			if(!class_rawid.equals("") && search_user_rawid.equals("")) {
				query.append("\n\t\t       LEFT JOIN CLASS_HOMEWORK_TRX B ON B.CLASS_RAWID = ? and B.del_yn ='N' and to_char(B.subject_dt,'yyyy-mm') = ? ");
				dataList.add(class_rawid);
				dataList.add(year+"-"+month);
			}else if(!search_user_rawid.equals("")) {
				query.append("\n             LEFT JOIN USER_HOMEWORK_TRX B ON B.CLASS_RAWID = ? AND B.USER_RAWID = ? and B.del_yn ='N' and to_char(B.subject_dt,'yyyy-mm') = ? ");
				dataList.add(class_rawid);
				dataList.add(search_user_rawid);
				dataList.add(year+"-"+month);
			}
			query.append("\n\t\t   ORDER BY TMPDT,SUBJECT_YN ");
    		query.append("\n        ) A ");
    		query.append("\n ) WHERE RN=1");
    		
    		rowset = das.select(null, query.toString(), dataList);
		 
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
		
	}
	
	
	/**
	 * Lists homework rows for either the selected dates or, when cmd is "M", a given set of
	 * homework ids. The rows are joined with content, book, series, level group and class data and
	 * limited to books linked to the class today. academy_rawid is not used in the query.
	 */
	public LinkedList<Object> homeworkList(String academy_rawid, HttpServletRequest req){
		
    	LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		String cmd = CommonUtil.voidNull(req.getParameter("cmd"));
		String year = CommonUtil.voidNull(req.getParameter("year"));
		String month = CommonUtil.voidNull(req.getParameter("month"));
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));		
		String search_user_rawid = CommonUtil.voidNull(req.getParameter("search_user_rawid"));
		String class_homework_yn = CommonUtil.voidNull(req.getParameter("class_homework_yn"));
		// A request without any searchDt values returns the empty list at once, even for cmd "M",
		// which does not filter by date.
		String[] searchDt = req.getParameterValues("searchDt");
		if(searchDt == null) {
			return rowset;
		}
		String sort_key = CommonUtil.voidNull(req.getParameter("sort_key"));
		String sort = CommonUtil.voidNull(req.getParameter("sort"));
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			if(cmd.equals("M")) {
				// For cmd "M" the main query is wrapped so each book's rows get RN numbered by
				// unit order.
				query.append("\n SELECT A.*, TO_CHAR(A.SUBJECT_DT,'YYYY-MM-DD') SUBJECT_DT2, ROW_NUMBER() OVER(PARTITION BY A.BOOK_CD ORDER BY A.UNIT_ORDER) RN ");
				query.append("\n   FROM ( ");
			}
			
			query.append("\n     SELECT DISTINCT UH.*, BM.BOOK_NAME, BM.BOOK_CD,CM.UNIT_ORDER, CM.STUDY_TYPE, SM.CATEGORY_CD AS SERIES_CAEGROY_CD,LG.LEVEL_GROUP_CD,CL.HOMEWORK_DISPLAY_PERIOD, ");
			query.append("\n            DECODE(INSTR(UH.OPT_HOMEWORK,'TEMPLETE'),0,'OLD','NEW') OPT_VERSION ");
			if(class_homework_yn.equals("Y")) {
				// For class homework, PROGRESS sums the user homework rows that point at this
				// class homework on the same subject date.
				query.append("\n\t, (SELECT SUM(PROGRESS) FROM USER_HOMEWORK_TRX WHERE SUBJECT_DT = UH.SUBJECT_DT AND CLASS_HOMEWORK_TRX_RAWID = UH.RAWID) PROGRESS ");
				query.append("\n       FROM CLASS_HOMEWORK_TRX UH ");		
			}else {
				// year and month are joined into the partition name after "P". Any non-digit in
				// either, or both being empty, makes the method return the empty list before a
				// query runs.
				if(!(year+month).matches("\\d+")) {
					return rowset;
				}
				query.append("\n       FROM USER_HOMEWORK_TRX PARTITION(P"+year+month+") UH ");
			}
			query.append("\n INNER JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID ");
			query.append("\n INNER JOIN BOOK_MST BM ON BM.BOOK_CD=CM.UNIT_LEVEL ");
			query.append("\n INNER JOIN SERIES_MST SM ON BM.SERIES_CD = SM.SERIES_CD ");
			query.append("\n  LEFT JOIN LEVEL_GROUP_MST LG ON LG.CW_LEVEL_CD=BM.CW_LEVEL_CD ");
			query.append("\n INNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.CLASS_RAWID = UH.CLASS_RAWID ");
			// Comparing YYYY-MM-DD strings limits the join to class-book links whose start and end
			// days include today.
			query.append("\n            AND TO_CHAR(SYSDATE,'YYYY-MM-DD') BETWEEN TO_CHAR(CBM.START_DT,'YYYY-MM-DD') AND TO_CHAR(CBM.END_DT,'YYYY-MM-DD')  ");	
			query.append("\n INNER JOIN CLASS_MST CL ON CL.RAWID=UH.CLASS_RAWID  ");	
			query.append("\n      WHERE UH.DEL_YN = 'N' ");	
			
			//homework_rawids
			if(cmd.equals("M")) {
				String[] searchHomework = req.getParameterValues("homework_rawids");
				// cmd "M" with no homework_rawids values returns the empty list without querying.
				if(searchHomework == null) {
					return rowset;
				}
				query.append("\n      AND UH.RAWID IN ("+placeholders(searchHomework, dataList)+")");
				query.append("\n   ORDER BY BM.BOOK_NAME,UH.SUBJECT_DT ");
				query.append("\n   ) A ");
			}else {
				// Each searchDt value becomes its own bound "?", compared with the subject date in
				// YYYY-MM-DD text form.
				query.append("\n      AND TO_CHAR(UH.SUBJECT_DT,'YYYY-MM-DD') IN ("+ placeholders(searchDt, dataList) +")");
				query.append("\n      AND UH.CLASS_RAWID = ?");
				dataList.add(class_rawid);
				if(!search_user_rawid.equals("")) {
					query.append("\n        AND UH.USER_RAWID = ? ");
					dataList.add(search_user_rawid);
				}
				// The sort values are pasted into ORDER BY, so they must pass both checks. An
				// empty or invalid sort_key, or an invalid sort, makes the list come back empty
				// rather than unsorted.
				if(!isSortKey(sort_key) || !isSortOrder(sort)) {
					return rowset;
				}
				query.append("\n   ORDER BY "+ sort_key + " " + sort);
				// CONTENTS_RAWID breaks ties in the same direction as the main key. An empty sort
				// leaves both keys in the database's default ascending order.
				query.append(", UH.CONTENTS_RAWID "+ sort);
			}
    		rowset = das.select(null, query.toString(), dataList);
		 
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
		
	}
	
	/**
	 * Returns writing topics for the given classes over the requested month and the six months
	 * before it, one row per subject date and title. Class homework "Y" reads class-level writings
	 * with no homework link; otherwise it reads user writings for the ids in user_list.
	 */
	public LinkedList<Object> viewTopic(String academy_rawid, HttpServletRequest req,String user_list){
    	LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		String year = CommonUtil.voidNull(req.getParameter("year"));
		String month = CommonUtil.voidNull(req.getParameter("month"));
		String searchDt = year+"-"+month;
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String class_homework_yn = CommonUtil.voidNull(req.getParameter("class_homework_yn"));
		String sort_key = CommonUtil.voidNull(req.getParameter("sort_key"));
		String sort = CommonUtil.voidNull(req.getParameter("sort"));
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			query.append("\n SELECT * FROM ( ");
			
			if(class_homework_yn.equals("Y")) {
			query.append("\n SELECT DISTINCT RAWID,TO_CHAR(SUBJECT_DT,'YYYY-MM-DD') SUBJECT_DT, WRITING_TITLE, WRITING_TYPE_CD,MIN_TEXT_LENGTH,MAX_TEXT_LENGTH, ");
			query.append("\n ROW_NUMBER() OVER(PARTITION BY SUBJECT_DT,WRITING_TITLE ORDER BY WRITING_TITLE) RN FROM WRITING_CLASS_TRX  ");
			// class_rawid is split on commas with optional spaces around them, and each part is
			// bound. An empty value still yields one "?" bound to an empty string, because
			// splitting "" gives a one-element array.
			query.append("\n WHERE CLASS_RAWID IN ("+placeholders(class_rawid.trim().split("\\s*,\\s*"), dataList)+") AND CLASS_HOMEWORK_RAWID IS NULL ");
			}else {
			query.append("\n SELECT DISTINCT RAWID,TO_CHAR(SUBJECT_DT,'YYYY-MM-DD') SUBJECT_DT, WRITING_TITLE,WRITING_CLASS_TRX_RAWID, WRITING_TYPE_CD,MIN_TEXT_LENGTH,MAX_TEXT_LENGTH, ");
			query.append("\n ROW_NUMBER() OVER(PARTITION BY SUBJECT_DT,WRITING_TITLE ORDER BY WRITING_TITLE) RN FROM WRITING_USER_TRX  ");
			query.append("\n WHERE CLASS_RAWID IN ("+placeholders(class_rawid.trim().split("\\s*,\\s*"), dataList)+") AND USER_RAWID IN ("+user_list+") ");
			}
			// The YYYY-MM strings compare in calendar order, so the range runs from six months
			// before searchDt through searchDt itself.
			query.append("\n AND TO_CHAR(SUBJECT_DT,'YYYY-MM') BETWEEN TO_CHAR(ADD_MONTHS(TO_DATE(?,'YYYY-MM'),-6),'YYYY-MM') AND ? ");
			// An invalid sort_key or sort falls back to newest date first instead of returning
			// nothing, unlike homeworkList.
			if(!isSortKey(sort_key) || !isSortOrder(sort)) {
				query.append("\n  ORDER BY SUBJECT_DT desc,WRITING_TITLE ");
			}else {
				query.append("\n  ORDER BY " + sort_key + " "+ sort + ",WRITING_TITLE ");
			}
			query.append("\n )WHERE RN = 1 ");
			
			// These two date values go in last because both date markers come after the IN list,
			// whose values placeholders has already added.
			dataList.add(searchDt);
			dataList.add(searchDt);
    		rowset = das.select(null, query.toString(), dataList);
		 
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
		
	}
	
	/**
	 * Returns homework topics for one class in the requested month, limited to TR and ER study
	 * types and to books that belong to the academy's product group and are linked to the class
	 * today. Class homework "Y" reads class homework with its class writing; otherwise it reads
	 * the homework of the users in user_list with their writing.
	 */
	public LinkedList<Object> viewHomeworkTopic(String academy_rawid, HttpServletRequest req, String user_list){
    	LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		String year = CommonUtil.voidNull(req.getParameter("year"));
		String month = CommonUtil.voidNull(req.getParameter("month"));
		String searchDt = year+"-"+month;
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String class_homework_yn = CommonUtil.voidNull(req.getParameter("class_homework_yn"));
		String sort_key = CommonUtil.voidNull(req.getParameter("sort_key"));
		String sort = CommonUtil.voidNull(req.getParameter("sort"));
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			if(class_homework_yn.equals("Y")) {

			query.append("\n SELECT * FROM ( ");
			query.append("\n SELECT CH.RAWID , BM.RAWID AS BOOK_RAWID , BM.BOOK_NAME, CH.TITLE , DECODE(WC.RAWID, NULL, 'X', 'O') CLASS_WRITING_YN,    ");
			query.append("\n        TO_CHAR(CH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, WC.CLASS_HOMEWORK_RAWID, WC.WRITING_TITLE,WC.MIN_TEXT_LENGTH,WC.MAX_TEXT_LENGTH,   ");
			query.append("\n        WC.WRITING_TYPE_CD, WC.LIMIT_TYPE_CD, WAM.SMCALL_REMAIN_CNT, 'Y' AS HOMEWORK_YN, CM.RAWID CONTENTS_RAWID,CM.TEXT_EN, CM.TEXT_KR, CM.STUDY_TYPE,        ");
			query.append("\n        CM.CATEGORY_CD||'/'||CM.CATEGORY_CD||'_'||CM.SUB_CATEGORY_CD||'_'||CM.UNIT_LEVEL||'_'||CM.UNIT_ORDER||'.jpg' PICTURE, ");
			// One row is kept per subject date and class homework, the first by writing title, so
			// a homework with several writings appears once.
			query.append("\n        ROW_NUMBER() OVER(PARTITION BY CH.SUBJECT_DT,CH.RAWID ORDER BY WRITING_TITLE) RN  ");
			query.append("\n FROM CLASS_HOMEWORK_TRX CH     ");
			query.append("\n INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID      ");
			query.append("\n INNER JOIN (        ");
			// This subquery lists every active book in the academy's product group; the academy id
			// binds to its AM.RAWID marker.
			query.append("\n \t\t\tSELECT BM.RAWID, BM.BOOK_NAME, BM.BOOK_CD, AM.RAWID ACADEMY_RAWID FROM ACADEMY_MST AM         ");
			query.append("\n \t\t\tINNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD           ");
			query.append("\n \t\t\tINNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID           ");
			query.append("\n \t\t\tINNER JOIN SERIES_MST SM ON SM.SERIES_CD = PL.SERIES_CD AND SM.DEL_YN='N' AND SM.RAWID=PL.SERIES_RAWID  ");
			query.append("\n \t\t\tINNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N'  ");
			query.append("\n            WHERE AM.RAWID = ? ");
			query.append("\n ) BM ON BM.BOOK_CD = CM.UNIT_LEVEL ");
			query.append("\n INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = ? AND CB.START_DT <= SYSDATE AND CB.END_DT >= SYSDATE AND BM.RAWID = CB.BOOK_RAWID AND CB.ACADEMY_RAWID=BM.ACADEMY_RAWID     ");
			query.append("\n LEFT JOIN WRITING_CLASS_TRX WC ON WC.CLASS_RAWID = CH.CLASS_RAWID AND WC.CLASS_HOMEWORK_RAWID = CH.RAWID   ");
			query.append("\n LEFT JOIN WRITING_ACADEMY_MST WAM ON WAM.ACADEMY_RAWID = CH.ACADEMY_RAWID    ");
			query.append("\n WHERE  TO_CHAR(CH.SUBJECT_DT,'YYYY-MM') = ? ");
			query.append("\n AND CH.DEL_YN = 'N' AND CH.CLASS_RAWID = ?  AND STUDY_TYPE IN ('TR','ER')    ");
			if(!isSortKey(sort_key) || !isSortOrder(sort)) {
				query.append("\n  ORDER BY SUBJECT_DT DESC  ");
			}else {
				query.append("\n  ORDER BY " + sort_key + " "+ sort);
			}
			query.append("\n ) WHERE RN = 1 ");
			
			}else {
			query.append("\n SELECT * FROM (                                                                                                                                                                          ");
			query.append("\n SELECT UH.RAWID , UH.USER_RAWID, UH.CLASS_HOMEWORK_TRX_RAWID,BM.RAWID AS BOOK_RAWID , BM.BOOK_NAME, UH.TITLE , DECODE(WC.RAWID, NULL, 'X', 'O') CLASS_WRITING_YN,                        ");
			query.append("\n         TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, WC.WRITING_TITLE,WC.MIN_TEXT_LENGTH,WC.MAX_TEXT_LENGTH,                                                ");
			query.append("\n         WC.WRITING_TYPE_CD, WC.LIMIT_TYPE_CD,  'Y' AS HOMEWORK_YN, CM.RAWID CONTENTS_RAWID, CM.TEXT_EN, CM.TEXT_KR, CM.STUDY_TYPE,                                                                                ");
			query.append("\n         CM.CATEGORY_CD||'/'||CM.CATEGORY_CD||'_'||CM.SUB_CATEGORY_CD||'_'||CM.UNIT_LEVEL||'_'||CM.UNIT_ORDER||'.jpg' PICTURE, ");
			// In the user branch rows are numbered per subject date and book, so the outer filter
			// leaves one row per book and day, not one per user.
			query.append("\n         ROW_NUMBER() OVER(PARTITION BY UH.SUBJECT_DT,BM.RAWID ORDER BY WRITING_TITLE) RN                                                                                                 ");
			query.append("\n  FROM USER_HOMEWORK_TRX UH                                                                                                                                                               ");
			query.append("\n  INNER JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID                                                                                                                              ");
			query.append("\n  INNER JOIN (                                                                                                                                                                            ");
			query.append("\n              SELECT BM.RAWID, BM.BOOK_NAME, BM.BOOK_CD, AM.RAWID ACADEMY_RAWID FROM ACADEMY_MST AM                                                                                       ");
			query.append("\n              INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD                                                                                                ");
			query.append("\n              INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID                                                                                                       ");
			query.append("\n              INNER JOIN SERIES_MST SM ON SM.SERIES_CD = PL.SERIES_CD AND SM.DEL_YN='N' AND SM.RAWID=PL.SERIES_RAWID                                                                      ");
			query.append("\n              INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N'                                                                                                   ");
			query.append("\n             WHERE AM.RAWID = ?                                                                                                                                                    ");
			query.append("\n  ) BM ON BM.BOOK_CD = CM.UNIT_LEVEL                                                                                                                                                      ");
			query.append("\n  INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = ? AND CB.START_DT <= SYSDATE AND CB.END_DT >= SYSDATE AND BM.RAWID = CB.BOOK_RAWID AND CB.ACADEMY_RAWID=BM.ACADEMY_RAWID   ");
			query.append("\n  LEFT JOIN WRITING_USER_TRX WC ON WC.CLASS_RAWID = UH.CLASS_RAWID AND WC.USER_HOMEWORK_RAWID = UH.RAWID                                                                                ");
			query.append("\n  WHERE  TO_CHAR(UH.SUBJECT_DT,'YYYY-MM') =  ?                                                           ");
			query.append("\n  AND UH.DEL_YN = 'N' AND UH.CLASS_RAWID = ? AND UH.USER_RAWID IN ("+user_list+")   AND STUDY_TYPE IN ('TR','ER')                                                               ");
			if(!isSortKey(sort_key) || !isSortOrder(sort)) {
				query.append("\n  ORDER BY SUBJECT_DT DESC  ");
			}else {
				query.append("\n  ORDER BY " + sort_key + " "+ sort);
			}
			query.append("\n ) WHERE RN = 1 ");
			}
			// Both branches place their four markers in the same order (academy, class for the
			// book link, month, class for the homework filter), so one shared bind list serves
			// either query.
			dataList.add(academy_rawid);
			dataList.add(class_rawid);
			dataList.add(searchDt);
			dataList.add(class_rawid);
				
			rowset = das.select(null, query.toString(), dataList);
		 
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
		
	
	}
	
	@SuppressWarnings("rawtypes")
	public LinkedList getOptionInfo(String contents_list, String class_rawid,String nrOpen, String academy_rawid, HttpServletRequest req){
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		StringBuffer query = new StringBuffer(32);
		try{
			AppConfig appconfig = AppConfig.getInstance();
			das = new DAS3(appconfig.getDBName());
			
			String n_cw_level_cd = "";
			String n_category_cd = "";
			String n_study_type = "";
			String nl_cw_level_cd = "";
			String nl_category_cd = "";
			String nl_study_type = "";
			
			HttpSession session = req.getSession();
			
			// These session flags are each checked by NewWebIntroDAO.getUseNewTool for this
			// academy; only a "Y" result switches the matching code lists on.
			String nr_use = CommonUtil.objectNull(session.getAttribute("nr_use"));				
			String nl_use = CommonUtil.objectNull(session.getAttribute("nl_use"));
			String mid_nr_use = CommonUtil.objectNull(session.getAttribute("mid_nr_use"));
			String mid_nl_use = CommonUtil.objectNull(session.getAttribute("mid_nl_use"));
			
			NewWebIntroDAO newTool = new NewWebIntroDAO();
			
			//중1,2도 뉴알씨 뉴엘씨 붙이기
			if(newTool.getUseNewTool(academy_rawid,nr_use).equals("Y") || newTool.getUseNewTool(academy_rawid,mid_nr_use).equals("Y")) {
				n_cw_level_cd = appconfig.getKeyValue("nr_cw_level_cd");
				n_category_cd = appconfig.getKeyValue("nr_category_cd");
				n_study_type = appconfig.getKeyValue("nr_study_type"); 	    					
			}
			if(newTool.getUseNewTool(academy_rawid,nl_use).equals("Y") || newTool.getUseNewTool(academy_rawid,mid_nl_use).equals("Y")) {
				nl_cw_level_cd = appconfig.getKeyValue("nr_cw_level_cd");
				nl_category_cd = appconfig.getKeyValue("nl_category_cd");
				nl_study_type = appconfig.getKeyValue("nl_study_type"); 					
			}	     		
			//nr, nl에 중1,2 cw_level_cd 합쳐주기
			if(newTool.getUseNewTool(academy_rawid,mid_nr_use).equals("Y")) {
				// The middle-school level codes are appended after a comma. If the base list were
				// empty the result would start with a comma and split into an empty first item.
				n_cw_level_cd += ","+appconfig.getKeyValue("mid_cw_level_cd");
			}
			if(newTool.getUseNewTool(academy_rawid,mid_nl_use).equals("Y")) {
				nl_cw_level_cd += ","+appconfig.getKeyValue("mid_cw_level_cd");
			}
			
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"도서선택*/");
			// LISTAGG joins the book names of each (study type, NEWLEARNING, level group) group,
			// and DISTINCT then keeps a single copy of each group row.
			query.append("\n SELECT DISTINCT LISTAGG(BOOK_NAME,', ') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY STUDY_TYPE, NEWLEARNING, LEVEL_GROUP_CD) BOOK_NAME, ");
			query.append("\n        STUDY_TYPE, GRADE_CD,  LC_STUDY_CD,  STUDY_OPTION,  NEWLEARNING, LEVEL_GROUP_CD ");
			query.append("\n   FROM ( ");
			query.append("\n SELECT BOOK_NAME, ");
			// Level group is blanked when NEWLEARNING is "N", so all ordinary books of a study
			// type fall into one group regardless of level.
			query.append("\n        STUDY_TYPE, GRADE_CD,  LC_STUDY_CD,  STUDY_OPTION,  NEWLEARNING, DECODE(NEWLEARNING,'N','',LEVEL_GROUP_CD) LEVEL_GROUP_CD ");
			query.append("\n   FROM ( ");
			query.append("\n          SELECT DISTINCT BM.BOOK_NAME, CM.STUDY_TYPE, CM2.GRADE_CD, CM2.LC_STUDY_CD, CM3.STUDY_OPTION, SM.CATEGORY_CD, BM.CW_LEVEL_CD, ");
			// The first "?" compares with nrOpen, so no content is flagged "Y" unless nrOpen is
			// "Y" and the content's study type, series category and level all fall in the loaded
			// lists.
			query.append("\n                 CASE WHEN 'Y' = ? AND CM.STUDY_TYPE IN ("+CommonUtil.getCommaList(n_study_type.split(","))+") AND SM.CATEGORY_CD IN ("+CommonUtil.getCommaList(n_category_cd.split(","))+") ");
			query.append("\n                      AND  BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN ("+CommonUtil.getCommaList(n_cw_level_cd.split(","))+")) THEN 'Y' ");
			query.append("\n                      WHEN 'Y' = ? AND CM.STUDY_TYPE IN ("+CommonUtil.getCommaList(nl_study_type.split(","))+") AND SM.CATEGORY_CD IN ("+CommonUtil.getCommaList(nl_category_cd.split(","))+") ");
			query.append("\n                      AND  BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN ("+CommonUtil.getCommaList(nl_cw_level_cd.split(","))+")) THEN 'Y' ");
			query.append("\n                 ELSE 'N' END NEWLEARNING, LGM.LEVEL_GROUP_CD ");
			query.append("\n            FROM CONTENTS_MST CM ");
			query.append("\n      INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL ");
			query.append("\n    NATURAL JOIN (SELECT GRADE_CD, LC_STUDY_CD ");
			query.append("\n                    FROM CLASS_MST ");
			query.append("\n                   WHERE RAWID = ?) CM2 ");
			query.append("\n       LEFT JOIN CLASS_MADE_MST CM3 ON CM3.CLASS_RAWID = ? ");
			query.append("\n      INNER JOIN SERIES_MST SM ON BM.SERIES_CD = SM.SERIES_CD ");
			query.append("\n       LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD=BM.CW_LEVEL_CD ");
			query.append("\n           WHERE CM.RAWID IN ("+contents_list+") ");
			query.append("\n   ) ) ");
			
		 	// nrOpen fills both CASE markers and class_rawid fills the class subquery and the
		 	// CLASS_MADE_MST join, in that order. contents_list is pasted into the IN list as
		 	// text.
		 	dataList.add(nrOpen);
			dataList.add(nrOpen);
			dataList.add(class_rawid);
			dataList.add(class_rawid);
			
			
			rowset = das.select(null, query.toString(), dataList);
			
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	@SuppressWarnings("rawtypes")
	public LinkedList getOptionInfoAN(String contents_list, String class_rawid){
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */";
			sql +=  "SELECT SUBSTR(XMLAGG(XMLELEMENT (BOOK_NAME, '<BR>'||BOOK_NAME) ORDER BY BOOK_NAME).EXTRACT('//text()').GetStringVal(), 11) BOOK_NAME, STUDY_TYPE, GRADE_CD, STUDY_OPTION FROM ( ";
			// ROW_NUMBER restarts at 1 for each study type, and the numbers follow book name
			// order.
			sql += "    SELECT   ROW_NUMBER () OVER (PARTITION BY CM.STUDY_TYPE ORDER BY BM.BOOK_NAME)||'. '|| ";
			sql += "    BM.BOOK_NAME BOOK_NAME, CM.STUDY_TYPE, CM2.GRADE_CD, CM3.STUDY_OPTION ";
			sql += "    FROM CONTENTS_MST CM ";
			sql += "    INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL ";
			sql += "\t NATURAL JOIN (";
			sql += "\t\t SELECT GRADE_CD FROM CLASS_MST ";
			sql += "\t\t WHERE RAWID = ?";
			sql += "\t ) CM2 ";
			sql += "\t LEFT JOIN CLASS_MADE_MST CM3 ON CM3.CLASS_RAWID = ? ";
			sql += "    WHERE BM.RAWID IN ("+contents_list+") ";
			sql += "    GROUP BY BM.BOOK_NAME, CM.STUDY_TYPE, CM2.GRADE_CD, CM3.STUDY_OPTION ";
			// The outer GROUP BY folds the numbered names into one aggregated BOOK_NAME per study
			// type, grade and option.
			sql += ") GROUP BY STUDY_TYPE, GRADE_CD, STUDY_OPTION ";			
			
			dataList.add(class_rawid);
			dataList.add(class_rawid);
			
			rowset = das.select(null, sql, dataList);
			
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Returns the full HOMEWORK_OPTION_MST rows for the study list and any level list containing
	 * level_list. For each TITLE only one USE_TYPE is kept; the rows are ordered by DISP_ORDER.
	 */
	public LinkedList defaultHomeworkOption(String study_list,String level_list){
		StringBuffer query = new StringBuffer(32);
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			String str_user_type = "'R'";
			// Looked up on every call; a lookup failure lands in the catch and returns the empty
			// list.
			String host_ip = InetAddress.getLocalHost().getHostAddress();
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"맞춤학습설정 기본값*/");
			query.append("\n      SELECT AA.*  ");
			query.append("\n        FROM HOMEWORK_OPTION_MST AA  ");
			query.append("\n  INNER JOIN ( SELECT STUDY_LIST,LEVEL_LIST,TITLE,USE_TYPE ");
			// Rows are numbered per TITLE by USE_TYPE, and ORDERINDEX=1 keeps the lowest USE_TYPE
			// for each title.
			query.append("\n      \t\t\t FROM (SELECT STUDY_LIST,LEVEL_LIST,TITLE,USE_TYPE, TO_CHAR(ROW_NUMBER() OVER (PARTITION BY TITLE ORDER BY USE_TYPE ");
			// On the host with this one address the order is reversed, so that host keeps the
			// highest USE_TYPE per title instead.
			if(host_ip.equals("203.0.113.10")) {
				query.append("  DESC ");
			}
			query.append("                 )) ORDERINDEX ");
			query.append("\n\t\t\t\t\t\t FROM HOMEWORK_OPTION_MST WHERE STUDY_LIST=? AND LEVEL_LIST LIKE '%'||?||'%' ");

			query.append("\n \t\t\t\t\t GROUP BY STUDY_LIST,LEVEL_LIST,TITLE,USE_TYPE ");
			query.append("\n             ) ");
			query.append("\n       WHERE ORDERINDEX=1");
			// Joining back on all four key columns returns every option row of the chosen title
			// and use type, not just one.
			query.append("\n  )BB ON AA.STUDY_LIST=BB.STUDY_LIST AND AA.LEVEL_LIST=BB.LEVEL_LIST AND AA.TITLE=BB.TITLE AND AA.USE_TYPE=BB.USE_TYPE ");
			query.append("\n  ORDER BY DISP_ORDER ");
			
			dataList.add(study_list);
			dataList.add(level_list);
 
			rowset = das.select(null,query.toString(),dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Returns the active templates for a study type and level group, restricted to the version
	 * held in the nr_version config property.
	 */
	public LinkedList selectTemplete(String study_type_cd,String level_group_cd){
		StringBuffer query = new StringBuffer(32);
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		try{	
			AppConfig appconfig = AppConfig.getInstance();
			das = new DAS3(appconfig.getDBName());
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"맞춤학습설정 기본값*/");
			query.append("\n      SELECT * FROM TEMPLETE_MST ");
			query.append("\n       WHERE STUDY_TYPE_CD = ? AND LEVEL_GROUP_CD = ? ");
			query.append("\n         AND VERSION = ? AND DEL_YN = 'N'");
					
			dataList.add(study_type_cd);
			dataList.add(level_group_cd);
			dataList.add(appconfig.getProperty("nr_version"));
			
			rowset = das.select(null,query.toString(),dataList);
			// Logs the query with its bind values mapped in, at debug level, after the select has
			// run.
			logger.debug(CommonUtil.mappingKey(query.toString(),dataList));
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Returns at most one row: the class's saved option with the highest RAWID for the study type,
	 * level group and current nr_version.
	 */
	public LinkedList selectOptLastTrx(String study_type_cd,String level_group_cd,String class_rawid){
		StringBuffer query = new StringBuffer(32);
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		try{	
			AppConfig appconfig = AppConfig.getInstance();
			das = new DAS3(appconfig.getDBName());
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"학급 맞춤학습설정 기본값*/");
			query.append("\n      SELECT * FROM ( ");
			query.append("\n      \t\t\t\tSELECT * FROM CLASS_HOMEWORK_LAST_TRX ");
			query.append("\n       \t\t\t\t WHERE STUDY_TYPE_CD = ? AND LEVEL_GROUP_CD = ? ");
			query.append("\n         \t\t\t   AND VERSION = ? AND CLASS_RAWID = ? ORDER BY RAWID DESC");
			// ROWNUM is applied after the inner ORDER BY, so ROWNUM < 2 keeps the newest row.
			query.append("\n      )WHERE ROWNUM < 2 ");
					
			dataList.add(study_type_cd);
			dataList.add(level_group_cd);
			dataList.add(appconfig.getProperty("nr_version"));
			dataList.add(class_rawid);
			
			rowset = das.select(null,query.toString(),dataList);
			logger.debug(CommonUtil.mappingKey(query.toString(),dataList));
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Matches any NR option whose STUDY_TYPE_CD contains study_type_cd and whose id equals id
	 * exactly.
	 */
	public LinkedList selectNrOption(String study_type_cd,String id){
		StringBuffer query = new StringBuffer(32);
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		try{	
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"맞춤학습설정 option*/");
			query.append("\n      SELECT * FROM NR_OPTION_MST WHERE STUDY_TYPE_CD LIKE '%'||?||'%' and id = ? ");
			
			dataList.add(study_type_cd);
			dataList.add(id);
	
			rowset = das.select(null,query.toString(),dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	//옵션 옵션과제 조회
	public LinkedList<Object> getOptHomework(String homework_type,String homework_rawid){
		StringBuffer query = new StringBuffer(32);
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		try{	
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"맞춤학습설정 option*/");
			query.append("\n      SELECT CH.OPT_HOMEWORK, CM.STUDY_TYPE, CH.LC_STUDY_CD, LGM.LEVEL_GROUP_CD  ");
			if(homework_type.equals("C")) {
				//학급과제
				query.append("\n      FROM CLASS_HOMEWORK_TRX CH  ");
			}else {
				//개별과제
				query.append("\n      FROM USER_HOMEWORK_TRX CH  ");
			}
			query.append("\n      INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID  ");
			query.append("\n      INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL ");
			query.append("\n      LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD=BM.CW_LEVEL_CD ");
			query.append("\n      WHERE CH.RAWID = ?  ");
			
			dataList.add(homework_rawid);
	
			rowset = das.select(null,query.toString(),dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Returns code rows for one category and code, limited to codes in use (USE_YN 'Y').
	 */
	public LinkedList selectCodeMst(String category,String code){
		StringBuffer query = new StringBuffer(32);
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		try{	
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"메뉴명*/");
			query.append("\n      SELECT * FROM CODE_MST WHERE CATEGORY = ? AND CODE = ? AND USE_YN = 'Y' ");
					
			dataList.add(category);
			dataList.add(code);
			
			rowset = das.select(null,query.toString(),dataList);
		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Lists the chosen contents with book, unit title and study name, ordered by book name and
	 * unit order. Each row has a NEWLEARNING flag worked out as in getOptionInfo, and END_DT only
	 * for books linked to the class today.
	 */
	public LinkedList getBookContentInfo(HttpServletRequest req, String contents_list,String nrOpen, String class_rawid){
		StringBuffer query = new StringBuffer(32);
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();

		try{
			AppConfig appconfig =AppConfig.getInstance();
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			HttpSession session = req.getSession();
			
			String n_cw_level_cd = "";
			String n_category_cd = "";
			String n_study_type = "";
			String nl_cw_level_cd = "";
			String nl_category_cd = "";
			String nl_study_type = "";
			
			String nr_use = CommonUtil.objectNull(session.getAttribute("nr_use"));				
			String nl_use = CommonUtil.objectNull(session.getAttribute("nl_use"));
			String mid_nr_use = CommonUtil.objectNull(session.getAttribute("mid_nr_use"));
			String mid_nl_use = CommonUtil.objectNull(session.getAttribute("mid_nl_use"));			
			// Unlike getOptionInfo, the academy id comes from the session, not from a parameter.
			String academy_rawid = CommonUtil.objectNull(session.getAttribute("academy_rawid"));	
			
			NewWebIntroDAO newTool = new NewWebIntroDAO();
			
			//중1,2도 뉴알씨 뉴엘씨 붙이기
			if(newTool.getUseNewTool(academy_rawid,nr_use).equals("Y") || newTool.getUseNewTool(academy_rawid,mid_nr_use).equals("Y")) {
				n_cw_level_cd = appconfig.getKeyValue("nr_cw_level_cd");
				n_category_cd = appconfig.getKeyValue("nr_category_cd");
				n_study_type = appconfig.getKeyValue("nr_study_type"); 	    					
			}
			if(newTool.getUseNewTool(academy_rawid,nl_use).equals("Y") || newTool.getUseNewTool(academy_rawid,mid_nl_use).equals("Y")) {
				nl_cw_level_cd = appconfig.getKeyValue("nr_cw_level_cd");
				nl_category_cd = appconfig.getKeyValue("nl_category_cd");
				nl_study_type = appconfig.getKeyValue("nl_study_type"); 					
			}	     		
			//nr, nl에 중1,2 cw_level_cd 합쳐주기
			if(newTool.getUseNewTool(academy_rawid,mid_nr_use).equals("Y")) {
				n_cw_level_cd += ","+appconfig.getKeyValue("mid_cw_level_cd");
			}
			if(newTool.getUseNewTool(academy_rawid,mid_nl_use).equals("Y")) {
				nl_cw_level_cd += ","+appconfig.getKeyValue("mid_cw_level_cd");
			}					
			
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"단원목록*/");
			query.append("\n SELECT BM.BOOK_CD, BM.BOOK_NAME, CM.RAWID, CM.TITLE, CM2.CODE, CM2.NAME STUDY_NAME, ");
			query.append("\n CASE WHEN 'Y' = ? AND CM.STUDY_TYPE IN ("+CommonUtil.getCommaList(n_study_type.split(","))+") AND SM.CATEGORY_CD IN ("+CommonUtil.getCommaList(n_category_cd.split(","))+") ");
			query.append("\n      AND  BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN ("+CommonUtil.getCommaList(n_cw_level_cd.split(","))+")) THEN 'Y' ");
			query.append("\n     WHEN 'Y' = ? AND CM.STUDY_TYPE IN ("+CommonUtil.getCommaList(nl_study_type.split(","))+") AND SM.CATEGORY_CD IN ("+CommonUtil.getCommaList(nl_category_cd.split(","))+") ");
			query.append("\n      AND  BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN ("+CommonUtil.getCommaList(nl_cw_level_cd.split(","))+")) THEN 'Y' ");
			// RN numbers units within each book by unit order, so RN=1 marks a book's first unit.
			query.append("\n ELSE 'N' END NEWLEARNING, LG.LEVEL_GROUP_CD,TO_CHAR(CB.END_DT,'YYYY-MM-DD') END_DT,ROW_NUMBER() OVER(PARTITION BY BOOK_CD ORDER BY UNIT_ORDER) RN ");
			query.append("\n FROM CONTENTS_MST CM ");
			// The deleted flag is bound rather than written as a literal, so "N" takes the third
			// slot in dataList.
			query.append("\n INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL AND BM.DEL_YN = ? ");
			query.append("\n INNER JOIN SERIES_MST SM ON BM.SERIES_CD = SM.SERIES_CD ");
			query.append("\n INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'STUDY_TYPE' AND CM2.USE_YN = 'Y' AND CM2.CODE = CM.STUDY_TYPE ");
			query.append("\n LEFT JOIN LEVEL_GROUP_MST LG ON LG.CW_LEVEL_CD=BM.CW_LEVEL_CD ");
			// A LEFT JOIN keeps books not linked to the class; their END_DT is null.
			query.append("\n LEFT JOIN CLASS_BOOK_LINK_MST CB ON CB.BOOK_RAWID=BM.RAWID AND CB.CLASS_RAWID = ? AND SYSDATE BETWEEN CB.START_DT AND CB.END_DT ");
			query.append("\n WHERE CM.RAWID IN ("+contents_list+") ");
			query.append("\n ORDER BY BM.BOOK_NAME, CM.UNIT_ORDER ");
			
			// Bind order follows the markers: nrOpen twice for the CASE, "N" for BM.DEL_YN, then
			// class_rawid for the book link.
			dataList.add(nrOpen);
			dataList.add(nrOpen);
			dataList.add("N");
			dataList.add(class_rawid);
			
			rowset = das.select(null, query.toString(), dataList);

		}catch(Exception e){
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Returns a JSON object whose "list" holds the scheduled days from HOLIDAY_MST (KR rows only)
	 * starting at subject_dt. If anything fails, the object stays empty and "{}" is returned.
	 */
	public String selectDay(HttpServletRequest req) {
		StringBuffer query = new StringBuffer(32);
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		
		String period = CommonUtil.voidNull(req.getParameter("period"));
		String holiday_yn = CommonUtil.voidNull(req.getParameter("holiday_yn"));
		String subject_dt = CommonUtil.voidNull(req.getParameter("subject_dt"));
		String save_type = CommonUtil.voidNull(req.getParameter("save_type"));
		String sel_week = CommonUtil.voidNull(req.getParameter("sel_week"));
		String subject_cnt = CommonUtil.voidNull(req.getParameter("subject_cnt"));
		
		JSONArray jArray = new JSONArray();
		JSONObject result = new JSONObject();
		
		try {
			AppConfig.getInstance();
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		
    		// Period mode takes every period-th day. For period 3 the scan starts two days before
    		// subject_dt and numbers rows 1, 2, 3, ...; MOD gives 1, 2, 0, ... so rows 3, 6, 9
    		// survive. Row 3 is subject_dt when no holiday is skipped.
    		if(save_type.equals("P")) { //기간별일 경우
    			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"기간별*/");
    			query.append("\n SELECT * ");
    			// Binds in order: period for MOD, subject_dt and period again for the start day,
    			// then subject_cnt for the outer limit.
    			query.append("\n   FROM ( SELECT TO_CHAR(TO_DATE(DAY),'YYYY-MM-DD') DAY,ISHOLIDAY,WEEKDAY_KR_CD,ROWNUM,MOD(ROWNUM,?) RN ");
    			dataList.add(period);
    			query.append("\n   \t\t    FROM HOLIDAY_MST WHERE COUNTRY_CD = 'KR' AND DAY >= TO_DATE(?)-(?-1) ");
    			dataList.add(subject_dt);dataList.add(period);
    			// Holidays are removed in the inner query before ROWNUM is assigned, so the period
    			// counts only the days that remain.
    			if(holiday_yn.equals("N")) {
    				query.append("\n AND ISHOLIDAY = 'N'  ");
    			}
    			// The outer ROWNUM counts surviving rows, so at most subject_cnt days are
    			// returned.
    			query.append("\n )WHERE RN = 0 AND ROWNUM BETWEEN 1 AND ? ");
    			dataList.add(subject_cnt);
    		}else { //요일별일 경우
    			// Weekday mode keeps days on or after subject_dt whose WEEKDAY_CD is in the
    			// comma-separated sel_week, stopping after subject_cnt rows.
    			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"요일별*/");
    			query.append("\n SELECT TO_CHAR(TO_DATE(DAY),'YYYY-MM-DD') DAY,ISHOLIDAY,WEEKDAY_KR_CD,WEEKDAY_CD,ROWNUM RN");

    				query.append("\n   FROM HOLIDAY_MST ");
    				query.append("\n WHERE COUNTRY_CD = 'KR' AND DAY >= TO_DATE(?) ");
					dataList.add(subject_dt);
    				// subject_dt is already in dataList, so the weekday values follow it, matching
    				// the order of the markers.
    				query.append("AND WEEKDAY_CD IN ("+placeholders(sel_week.trim().split("\\s*,\\s*"), dataList)+") ");
    				if(holiday_yn.equals("N")) {
    					query.append("\n AND ISHOLIDAY = 'N'  ");
    				}
    				query.append("\n AND ROWNUM <= ? ");
    				dataList.add(subject_cnt);
    		}
    		
    		rowset = das.select(null,query.toString(),dataList);
    		
    		for(int i=0; i<rowset.size(); i++) {
    			LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
    			JSONObject resultObject = new JSONObject();
    		}

    		// json-simple writes the row list as a JSON array under the key "list".
    		result.put("list", rowset);
       		
		}catch(Exception e) {
			logger.error(e);
		}
		return result.toString();
	}
	
	/**
	 * Returns one "?" per value, joined by commas, and appends each value to dataList in the same
	 * order. ["a","b","c"] gives "?,?,?" and adds three binds; an empty array gives "" and adds
	 * nothing.
	 */
	private String placeholders(String[] values, LinkedList<String> dataList) {
		StringBuffer marks = new StringBuffer();
		for(String value : values) {
			if(marks.length() > 0) {
				marks.append(",");
			}
			marks.append("?");
			dataList.add(value);
		}
		return marks.toString();
	}
	
	/**
	 * Accepts one or more comma-separated names made of letters, digits, "_" and ".". "SUBJECT_DT,
	 * BOOK_NAME" passes, while an empty string or "SUBJECT_DT DESC" fails because spaces are
	 * allowed only around commas.
	 */
	private boolean isSortKey(String key) {
		return key.matches("[A-Za-z0-9_.]+(\\s*,\\s*[A-Za-z0-9_.]+)*");
	}
	
	/**
	 * Accepts an empty string, which leaves the database default order, or ASC or DESC in any
	 * letter case.
	 */
	private boolean isSortOrder(String order) {
		return order.equals("") || order.equalsIgnoreCase("ASC") || order.equalsIgnoreCase("DESC");
	}
	
}
