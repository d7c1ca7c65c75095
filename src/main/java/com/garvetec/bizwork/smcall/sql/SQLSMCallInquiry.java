/*
 * Runs Oracle queries over call-lesson payment rows (SCALL_PAY_TRX) for one academy and returns
 * the result rows as LinkedLists. The rows include distinct class names, distinct student names,
 * enrollment listings with a status label derived from the delete, pay and date columns,
 * per-lesson attendance listings, and a grouped listing with nested user and schedule rows.
 * classList, userList and appInquiryList bind their values through '?' placeholders.
 * new_app_inquiry instead gets SQL text from new_query, which writes quote-escaped request values
 * straight into the text and calls itself once for the daily-average subquery. Each public query
 * method replaces the shared das field with a new DAS3 before querying, and only logs exceptions.
 */
package com.garvetec.bizwork.smcall.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Holds no per-request data except the das handle, which every query method overwrites, so results
 * depend only on the arguments and the request passed in.
 */
public class SQLSMCallInquiry  {
	private String sql = "";
	/**
	 * Every query method catches Exception and only logs it here, so callers never see the failure
	 * itself.
	 */
	private Logger logger=Logger.getLogger(this.getClass());
	/**
	 * Stays null until a query method runs. classList, userList, new_app_inquiry and
	 * appInquiryList each assign a fresh DAS3 built from the configured database name. new_query
	 * never uses it.
	 */
	private DAS3 das = null;
	/**
	 * Accepts a comma-separated list of names made of letters, digits, '_', '.', '$' and '#'. Each
	 * name may be followed by ASC/DESC and then NULLS FIRST/LAST, in any letter case, with spaces
	 * around commas and at both ends. "CREATE_DT DESC, RAWID" matches. "CREATE_DT DESC; X" and
	 * "NVL(A,B)" do not, because ';' and parentheses are outside the allowed characters. An empty
	 * string fails because at least one name character is required.
	 */
	private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
			"^\\s*[A-Za-z0-9_.$#]+(\\s+(ASC|DESC))?(\\s+NULLS\\s+(FIRST|LAST))?(\\s*,\\s*[A-Za-z0-9_.$#]+(\\s+(ASC|DESC))?(\\s+NULLS\\s+(FIRST|LAST))?)*\\s*$",
			Pattern.CASE_INSENSITIVE);
	/**
	 * SMCALL 내 수강목록 학급조회
	 * @param  academy_rawid, user_rawid, user_type
	 * @return list
	 */
	public LinkedList classList(String academy_rawid, String user_rawid, String user_type)
	{
		// Starts as an empty list so that a failed connection or query still returns an empty list
		// rather than null.
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		// The initial capacity of 32 is only a hint. The buffer grows as each fragment is
		// appended.
		StringBuffer query = new StringBuffer(32);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// The leading block comment carrying the class name is part of the SQL text sent to
			// the database.
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
			query.append("        SELECT DISTINCT CM.CLASS_NAME    ");
			query.append("\n        FROM SCALL_PAY_TRX SP   ");
			query.append("\n  INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
			// Only users whose USER_STATUS_CD is '01' or '03' pass this join.
			query.append("\n  INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03')     ");
			query.append("\n  INNER JOIN CLASS_USER_LINK_MST CU1 ON CU1.USER_RAWID = UM.RAWID    ");
			// Inner joins mean a class name appears only when a paid-call row links through a
			// listed user to a class whose CLASS_KIND_CD is 'NC'.
			query.append("\n  INNER JOIN CLASS_MST CM ON CM.RAWID = CU1.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ");
			// The two placeholders are filled in list order: first the call class code read from
			// configuration, then the academy id. The adds below must keep that order.
			query.append("\n       WHERE SP.CALL_CLASS_CD = ? AND SP.ACADEMY_RAWID = ? ");
			// DISTINCT plus this ordering yields each class name once, in ascending order.
			query.append("\n    ORDER BY CLASS_NAME ");

			// The property is read from AppConfig on every call, so a changed setting takes effect
			// on the next query.
			dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
			dataList.add(academy_rawid);

			// das.select returns the rows. Elsewhere in this class each row is read as a
			// LinkedHashMap keyed by lower-case column name.
			rowset = das.select(null, query.toString(), dataList);
		} catch (Exception e) {			
			// Connection and SQL errors end up here. The empty rowset is then returned, so "no
			// classes" and "query failed" look the same to the caller.
			logger.error(e);
		}

		return rowset;
	}
	
	/**
	 * SMCALL 내 수강목록 학생조회
	 * @param  academy_rawid, user_rawid, user_type
	 * @return list
	 */
	public LinkedList userList(String academy_rawid, String user_rawid, String user_type)
	{
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
			// Same joins as classList minus the class tables, so students with no class link are
			// still listed by name.
			query.append("        SELECT DISTINCT UM.NAME    ");
			query.append("\n        FROM SCALL_PAY_TRX SP   ");
			query.append("\n  INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
			query.append("\n  INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03')    ");
			// Placeholders are bound in the same order as in classList: config call class code,
			// then academy id.
			query.append("\n       WHERE SP.CALL_CLASS_CD = ? AND SP.ACADEMY_RAWID = ? ");
			// DISTINCT on the name alone means two students who share a name appear as one row.
			query.append("\n    ORDER BY NAME ");

			dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
			dataList.add(academy_rawid);

			rowset = das.select(null, query.toString(), dataList);
		} catch (Exception e) {			
			// Errors are only logged, and the empty list is returned as in classList.
			logger.error(e);
		}

		return rowset;
	}

	/**
	 * SMCALL 수강현황 조회
	 * @param  req, academy_rawid, user_rawid, user_type
	 * @return list
	 */
	public LinkedList new_app_inquiry(HttpServletRequest req, String academy_rawid, String user_rawid, String user_type)
	{
		// Returned empty when the query fails. Otherwise it holds whatever rows the chosen tab's
		// query produced.
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		// A missing "tab" parameter becomes "", which matches none of the branches below.
		String tab = req.getParameter("tab")==null?"":req.getParameter("tab");
		// The request's sort is kept only if it matches ORDER_BY_PATTERN as a whole. Otherwise the
		// empty string is used, and that value is appended after ORDER BY in the tab "4" query.
		String sort =  orderByOrDefault(req.getParameter("sort")==null?"":req.getParameter("sort"), "");

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");			
			// Tab "1" lists enrollments using the app_list_n text, which includes booking rows.
			// Tab "3" lists past attended or absent lessons with daily averages. Tab "4" wraps the
			// app_list_y text with monthly scores. For any other tab the text holds only the
			// leading comment.
			if(tab.equals("1")){
				query.append(new_query(req,academy_rawid,user_rawid,user_type,"app_list_n"));
			}else if(tab.equals("3")){
				query.append(new_query(req,academy_rawid,user_rawid,user_type,"day_inquiry"));
		    }else if(tab.equals("4")){
		    	// ROW_CNT2 counts the joined rows per enrollment RAWID. An enrollment matched to
		    	// three evaluation rows in B shows 3 on each of its rows. TRUNC(MONTH_AVG,1) cuts
		    	// to one decimal, so 7.46 becomes 7.4.
		    	query.append("\n SELECT A.RAWID, A.CALLTIME, CALL_TYPE_CD,CREATE_DT,START_DT, END_DT, CALL_TIME,TUTOR_NAME,CLASS_NAME,USER_NAME,A.USER_RAWID,TRUNC(MONTH_AVG,1) MONTH_AVG,COUNT(A.RAWID) OVER (PARTITION BY A.RAWID) ROW_CNT2 FROM (");
		    	// The inner app_list_y text ends with its own ORDER BY, which is allowed inside
		    	// this inline view.
		    	query.append(new_query(req,academy_rawid,user_rawid,user_type,"app_list_y"));
		    	query.append("\n          ) A, /*신청내역*/");
		    	query.append("\n          (");
				// Each of the seven scores is doubled, with a missing score counted as 0, and the
				// results are summed. Seven scores of 5 give 7 × 10 = 70, which becomes MONTH_AVG
				// for that evaluation month.
				query.append("\n\t\t  SELECT USER_RAWID, SCALL_PAY_TRX_RAWID RAWID,TO_CHAR(EVALUATION_DT,'YYYY-MM') MONTH ,(nvl(SCORE_PRON,0)*2 +nvl(SCORE_INTON,0)*2 +nvl(SCORE_GRAMMAR,0)*2 + nvl(SCORE_VOCA,0)*2 +nvl(SCORE_COHESION,0)*2 +nvl(SCORE_RELEVANCE,0)*2 +nvl(SCORE_COMPLETE,0)*2) month_avg ");
				query.append("\n\t\t   FROM SCALL_EVALUATION_TRX SE ");
				query.append("\n\t\t   LEFT JOIN ( ");
				query.append("\n\t\t                SELECT TO_CHAR(ST.CALL_DT,'YYYY-MM') MONTH, AVG(STS.SCORE_PREPARE) SCORE_PREPARE, AVG(STS.SCORE_PART) SCORE_PART, (AVG(STS.SCORE_PREPARE)+AVG(STS.SCORE_PART))/2 MONTH_AVG ");
				query.append("\n\t\t                 FROM SCALL_PAY_TRX SP ");
				query.append("\n\t\t            INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID ");
				query.append("\n\t\t            LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID=ST.RAWID ");
				query.append("\n\t\t             GROUP BY TO_CHAR(ST.CALL_DT,'YYYY-MM') ");
				query.append("\n\t\t              ) ST ON TO_CHAR(EVALUATION_DT,'YYYY-MM') = ST.MONTH ");
				query.append("\n\t\t       ORDER BY TO_CHAR(EVALUATION_DT,'YYYY-MM') DESC ");
		    	query.append("\n          ) B /*월평균*/");
		    	// The Oracle (+) markers make B optional, so enrollments with no evaluation rows
		    	// still appear with a null MONTH_AVG.
		    	query.append("\n           WHERE A.RAWID=B.RAWID(+) AND A.USER_RAWID=B.USER_RAWID(+) ");
		    	// Drops the two labels that new_query's status CASE gives to deleted rows (DEL_YN
		    	// 'Y') and to unpaid rows older than three hours.
		    	query.append("\n\t\t\t AND A.STATUS NOT IN ('취소','입금만료') ");
				// sort here is the pattern-checked value from the top of the method.
				query.append("\n\tORDER BY "+sort);
			}

			// dataList stays empty because new_query writes every value into the SQL text instead
			// of using placeholders.
			rowset = das.select(null, query.toString(), dataList);
		} catch (Exception e) {			
			logger.error(e);
		}

		return rowset;
	}

	/**
	 * SQL 문자열 리터럴에 넣을 값의 작은따옴표를 이스케이프
	 * @param  value
	 * @return escaped value
	 */
	private String escapeQuote(String value)
	{
		// Doubling each single quote keeps a value inside the '...' literal it is placed in. For
		// example, O'Neil becomes O''Neil. A null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * ORDER BY 절에 넣을 정렬 컬럼 목록을 확인하고, 형식이 맞지 않으면 기본값을 반환
	 * @param  sort, defaultSort
	 * @return order by columns
	 */
	private String orderByOrDefault(String sort, String defaultSort)
	{
		// A null sort, or any string that ORDER_BY_PATTERN does not match in full, yields
		// defaultSort unchanged.
		return (sort != null && ORDER_BY_PATTERN.matcher(sort).matches()) ? sort : defaultSort;
	}

	/**
	 * SMCALL 수강현황 query
	 * @param  req, academy_rawid, user_rawid, user_type, query_gb
	 * @return query
	 */
	public StringBuffer new_query(HttpServletRequest req, String academy_rawid,String user_rawid, String user_type, String query_gb)
	{
		StringBuffer query = new StringBuffer(32);
		
		// search_key is only compared with "user_nm" and "class_nm" and never appended to the SQL,
		// so it is left unescaped.
		String search_key = req.getParameter("search_key")!=null?req.getParameter("search_key"):"";
		// Escaped because it is placed inside a LIKE '...%' literal.
		String search_value = escapeQuote(req.getParameter("search_value")!=null?req.getParameter("search_value"):"");
		// The first character of call_type becomes the lesson-type filter. The next line takes
		// characters 1–2 as the time filter, so "A30" gives "A" and "30". A non-empty value
		// shorter than three characters makes substring(1,3) throw
		// StringIndexOutOfBoundsException, which the caller's catch logs.
		String call_type = escapeQuote((req.getParameter("call_type")!=null && !req.getParameter("call_type").equals(""))?req.getParameter("call_type").substring(0,1):"");
		String call_time = escapeQuote((req.getParameter("call_type")!=null && !req.getParameter("call_type").equals(""))?req.getParameter("call_type").substring(1,3):"");
		// toDay and fromDay are read only by the study_list branch, where toDay ends the 29-day
		// calendar.
		String toDay = escapeQuote(req.getParameter("toDay")==null?"":req.getParameter("toDay"));
		String fromDay = escapeQuote(req.getParameter("fromDay")==null?"":req.getParameter("fromDay"));
		// The period filter applies only when both searchFromDay and searchToDay are non-empty.
		String searchToDay = escapeQuote(req.getParameter("searchToDay")!=null?req.getParameter("searchToDay"):"");
		String searchFromDay = escapeQuote(req.getParameter("searchFromDay")!=null?req.getParameter("searchFromDay"):"");
		// status is escaped here, and the app_list branch later either wraps it in quotes or
		// replaces it with a two-label list.
		String status = escapeQuote(req.getParameter("status")==null?"":req.getParameter("status"));
		String search_class = escapeQuote(req.getParameter("search_class")==null?"":req.getParameter("search_class"));
		String search_user = escapeQuote(req.getParameter("search_user")==null?"":req.getParameter("search_user"));
		// With no "sort" parameter, or one the pattern rejects, the order is creation date
		// descending, then RAWID, class name and user name.
		String sort =  orderByOrDefault(req.getParameter("sort")==null?"CREATE_DT DESC,RAWID,CLASS_NAME,USER_NAME":req.getParameter("sort"), "CREATE_DT DESC,RAWID,CLASS_NAME,USER_NAME");
		// Used only by the day_inquiry branch, as an exact match on WRITING_STATUS.
		String search_writing_status =  escapeQuote(req.getParameter("search_writing_status")==null?"":req.getParameter("search_writing_status"));

		

		// Both "app_list_n" and "app_list_y" take this branch. Each equals("app_list_n") check
		// below adds booking-table rows, joined with UNION ALL, to a subquery.
		if(query_gb.startsWith("app_list")){
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+" >> 신청내용 */");
			// Two SELECT * wrappers surround the main select so that the STATUS alias computed
			// inside can be filtered by the outer WHERE appended later.
			query.append("\n SELECT * FROM (");
			query.append("\n\t    SELECT * FROM ( ");
			query.append("\n\t\t\t   SELECT SP.RAWID, SP.CALL_TYPE_CD,TO_CHAR(SP.CREATE_DT,'YYYY-MM-DD') CREATE_DT,TO_CHAR(SP.START_DT,'YYYY-MM-DD') START_DT,TO_CHAR(SP.END_DT,'YYYY-MM-DD') END_DT, ");
			// For paid, undeleted enrollments whose END_DT is before today's 'YYYY-MM-DD' text,
			// the schedule comes from END_TIME, which has no future-date filter. All other rows
			// use CT2, which holds only future slots.
			query.append("\n                      CASE WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN END_TIME.CALLTIME ELSE  CT2.CALLTIME END CALL_TIME, ");
			// USER_NAME carries an HTML <BR> tag and the user id in parentheses, for example
			// Kim<BR>(kim01). Name searches in other queries still match by prefix because the
			// name comes first.
			query.append("\n                      TU.TUTOR_NAME, SU.USER_RAWID, UM.NAME||'<BR>('||UM.USER_ID||')' USER_NAME,SP.SCALL_PRODUCT_RAWID, PM.CALL_TIME CALLTIME, SP.DEL_YN,  ");
			// A missing class row yields a fixed label. A class name with a suffix is produced
			// when the link row has no user, and otherwise the plain class name is used.
			query.append("\n                      CASE ");
			query.append("\n                      \t WHEN CM.RAWID IS NULL THEN '학급삭제' ");
			query.append("\n                      \t WHEN CU.USER_RAWID IS NULL THEN CM.CLASS_NAME||'(학급미편성)' ");
			query.append("\n                      \t --WHEN CU.CLASS_RAWID <> SU.CLASS_RAWID THEN CM.CLASS_NAME||'(학급변경)' ");
			query.append("\n                      \t ELSE CM.CLASS_NAME ");
			query.append("\n                      END CLASS_NAME, ");
			// Branches are tried top to bottom. 3/24 of a day is three hours in Oracle date
			// arithmetic. An unpaid, undeleted row created two hours ago passes CREATE_DT + 3/24 >
			// SYSDATE and gets the waiting label, while one created four hours ago hits the
			// earlier expiry branch.
			query.append("\n        \t\t\t  CASE WHEN SP.DEL_YN = 'Y' THEN '취소'     ");
			query.append("\n        \t\t\t\t   WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) < SYSDATE THEN '입금만료'     ");
			query.append("\n        \t\t\t\t   WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강종료' ");
			query.append("\n        \t\t\t\t   WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.START_DT < SYSDATE AND SP.END_DT >= TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강중'    ");
			query.append("\n\t\t\t\t\t       WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) > SYSDATE THEN '입금대기'    ");
			query.append("\n        \t\t\t\t   WHEN SP.PAY_YN = 'Y' AND SP.START_DT > SYSDATE THEN '입금완료' END STATUS, ");
			// Sample enrollments (SAMPLE_YN 'Y') show a fixed label. Others show TOT_PRICE
			// formatted with the '999,999' mask, so 45000 becomes " 45,000" with a leading sign
			// space.
			query.append("\n        \t\t\t  CNT.RE_CALL, CNT.CALL_CNT, DECODE(SP.SAMPLE_YN, 'Y', '샘플수업', TO_CHAR(SP.TOT_PRICE, '999,999')) PRICE, SP.BOOKING_YN, ");
			// SUM_PRICE is TOT_PRICE only for rows in the unpaid, not-yet-expired state and 0
			// otherwise, so a sum over it totals pending payments.
			query.append("\n   \t\t\t\t\t  CASE WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) > SYSDATE THEN SP.TOT_PRICE ELSE 0 END SUM_PRICE, ");
			// Counts the rows sharing one enrollment RAWID after all joins. An enrollment linked
			// to two users yields ROW_CNT 2 on both rows.
			query.append("\n\t\t\t\t\t  COUNT(SP.RAWID) OVER (PARTITION BY SP.RAWID) ROW_CNT ");
			query.append("\n    \t\t\t FROM SCALL_PAY_TRX SP ");
			query.append("\n\t\t   INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
			query.append("\n           INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03')    ");
			// call_time sits between two '%' wildcards. An empty call_time gives '%%', which
			// matches any non-null product CALL_TIME.
			query.append("\n\t\t   INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID AND PM.CALL_TIME LIKE '%"+call_time+"%' ");
			query.append("\n           LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SU.USER_RAWID AND CU.CLASS_KIND_CD = 'NC' /*AND CU.CLASS_RAWID = SU.CLASS_RAWID*/ ");
			query.append("\n           LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC'  ");
			// CT2 turns up to five schedule slots per enrollment into one string. Slots are
			// ordered by SCALL_TIME_TIMEID, each written as day description, hour, ':', minute,
			// and joined with <BR>. Slots numbered 6 and beyond are dropped by the five DECODE
			// terms.
			query.append("\n\t  LEFT OUTER JOIN ( ");
			query.append("\n\t\t\t\t\t\tSELECT RAWID,  MAX(DECODE(RN, 1, DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 2, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 3, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || " ); 
			query.append("    MAX(DECODE(RN, 4, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) ||MAX(DECODE(RN, 5, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) CALLTIME ");
			query.append("\n\t\t\t\t\t\t  FROM ( ");
			query.append("\n\t\t\t\t\t\t\t\tSELECT SP.RAWID, CM.DESCRIPTION, STM.HOUR_CD, STM.MINUTE_CD, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TIME_TIMEID) RN ");
			query.append("\n\t\t\t  \t\t\t\t\t  FROM ( ");
			// Future, unchanged slots are gathered from both the active time table and
			// SCALL_TIME_DEL_TRX. UNION removes repeated (RAWID, TIMEID) pairs.
			query.append("\n\t\t\t\t\t\t\t\t\t\tSELECT * FROM ( ");
			query.append("\n        \t\t\t\t\t\t\t\t\t   SELECT DISTINCT SP.RAWID,ST.SCALL_TIME_TIMEID ");
			query.append("\n          \t\t\t\t\t\t\t\t\t\t FROM SCALL_PAY_TRX SP ");
			query.append("\n     \t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
			// academy_rawid is written into the text as a literal. Only slots with CALL_DT >=
			// SYSDATE are kept, so past calls never reach CT2.
			query.append("\n          \t\t\t\t\t\t\t\t\t\tWHERE BOOKING_YN = 'N' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"+academy_rawid+"' and st.change_yn = 'N' AND ST.CALL_DT >= SYSDATE" );
			query.append("\n      \t\t\t\t\t\t\t\t\t\t\tUNION ");
			query.append("\n     \t\t\t\t\t\t\t\t\t\t   SELECT DISTINCT SP.RAWID,ST.SCALL_TIME_TIMEID ");
			query.append("\n          \t\t\t\t\t\t\t\t\t\t FROM SCALL_PAY_TRX SP  ");
			query.append("\n   \t\t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID ");
			query.append("\n    \t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_DEL_TRX STD ON STD.SCALL_TIME_TRX_RAWID=ST.RAWID AND STD.SCALL_PAY_TRX_RAWID = SP.RAWID ");
			query.append("\n       \t\t\t\t\t\t\t\t\t\t    WHERE BOOKING_YN = 'N' AND SP.DISPLAY_YN = 'Y' AND ST.START_YN = 'Y' AND SP.ACADEMY_RAWID = '"+academy_rawid+"' and st.change_yn = 'N' AND ST.CALL_DT >= SYSDATE ");
			query.append("\n      \t\t\t\t\t\t\t\t\t) ");
			// app_list_n also adds booking-time slots (BOOKING_YN 'Y'). UNION ALL keeps them even
			// when they repeat a pair from the first part.
			if(query_gb.equals("app_list_n")) {
			query.append("\n\t\t\t\t\t\t\t \t\t UNION ALL           ");
			query.append("\n\t\t\t  \t\t\t\t    \t\tSELECT DISTINCT SP.RAWID,SBT.SCALL_TIME_TIMEID ");
			query.append("\n\t\t\t  \t\t\t\t\t  \t\t  FROM SCALL_PAY_TRX SP     ");
			query.append("\n\t\t\t\t\t\t\t\t\tINNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SP.RAWID     ");
			query.append("\n\t\t\t\t   \t\t\t             WHERE BOOKING_YN = 'Y' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"+academy_rawid+"' AND SBT.CALL_DT >= SYSDATE");
			};
			query.append("\n\t\t\t\t\t\t\t\t\t    ) SP ");
			// Each collected TIMEID is resolved to its day code, hour and minute. The day code's
			// description comes from CODE_MST category 'DAY_CD'.
			query.append("\n\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =SP.SCALL_TIME_TIMEID ");
			query.append("\n\t\t\t\t\t\t\t   INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD   ");
			query.append("\n\t\t\t \t\t\t\t) GROUP BY RAWID  )     CT2 ON CT2.RAWID = SP.RAWID /* 신청 시간 */\t");
			query.append("\n\t  LEFT OUTER JOIN ( ");
			query.append("\n\t\t\t\t\t\tSELECT RAWID,  MAX(DECODE(RN, 1, DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 2, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || MAX(DECODE(RN, 3, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) || " ); 
			query.append("    MAX(DECODE(RN, 4, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) ||MAX(DECODE(RN, 5, '<BR>'||DESCRIPTION || HOUR_CD ||':'|| MINUTE_CD)) CALLTIME ");
			query.append("\n\t\t\t\t\t\t  FROM ( ");
			query.append("\n\t\t\t\t\t\t\t\tSELECT SP.RAWID, CM.DESCRIPTION, STM.HOUR_CD, STM.MINUTE_CD, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TIME_TIMEID) RN ");
			query.append("\n\t\t\t  \t\t\t\t\t  FROM ( ");
			query.append("\n\t\t\t\t\t\t\t\t\t\tSELECT * FROM ( ");
			query.append("\n        \t\t\t\t\t\t\t\t\t   SELECT DISTINCT SP.RAWID,ST.SCALL_TIME_TIMEID ");
			query.append("\n          \t\t\t\t\t\t\t\t\t\t FROM SCALL_PAY_TRX SP ");
			query.append("\n     \t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID    ");
			query.append("\n          \t\t\t\t\t\t\t\t\t\tWHERE BOOKING_YN = 'N' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"+academy_rawid+"' and st.change_yn = 'N' ");
			query.append("\n\t\t\t\t\t\t\t\t\t\t\t\t  AND SP.DEL_YN = 'N' AND SP.DISPLAY_YN = 'Y' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
			query.append("\n      \t\t\t\t\t\t\t\t\t\t\tUNION ");
			query.append("\n     \t\t\t\t\t\t\t\t\t\t   SELECT DISTINCT SP.RAWID,ST.SCALL_TIME_TIMEID ");
			query.append("\n          \t\t\t\t\t\t\t\t\t\t FROM SCALL_PAY_TRX SP  ");
			query.append("\n   \t\t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID ");
			query.append("\n    \t\t\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_DEL_TRX STD ON STD.SCALL_TIME_TRX_RAWID=ST.RAWID AND STD.SCALL_PAY_TRX_RAWID = SP.RAWID ");
			query.append("\n       \t\t\t\t\t\t\t\t\t\t    WHERE BOOKING_YN = 'N' AND SP.DISPLAY_YN = 'Y' AND ST.START_YN = 'Y' AND SP.ACADEMY_RAWID = '"+academy_rawid+"' and st.change_yn = 'N' ");
			query.append("\n\t\t\t\t\t\t\t\t\t\t\t\t  AND SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
			query.append("\n      \t\t\t\t\t\t\t\t\t) ");
			// As in CT2, the booking-table slots are added only for app_list_n.
			if(query_gb.equals("app_list_n")) {
			query.append("\n\t\t\t\t\t\t\t \t\t UNION ALL           ");
			query.append("\n\t\t\t  \t\t\t\t    \t\tSELECT DISTINCT SP.RAWID,SBT.SCALL_TIME_TIMEID ");
			query.append("\n\t\t\t  \t\t\t\t\t  \t\t  FROM SCALL_PAY_TRX SP     ");
			query.append("\n\t\t\t\t\t\t\t\t\tINNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SP.RAWID     ");
			query.append("\n\t\t\t\t   \t\t\t             WHERE BOOKING_YN = 'Y' AND SP.DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"+academy_rawid+"' ");
			query.append("\n                                           AND  SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') ");
			};			
			query.append("\n\t\t\t\t\t\t\t\t\t    ) SP ");
			query.append("\n\t\t\t\t\t\t\t   INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =SP.SCALL_TIME_TIMEID ");
			query.append("\n\t\t\t\t\t\t\t   INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD   ");
			query.append("\n\t\t\t \t\t\t\t) GROUP BY RAWID  ) END_TIME ON END_TIME.RAWID = SP.RAWID /*수강종료 신청시간*/\t");
			
			// TU joins up to five distinct tutor names per enrollment with <BR>, in tutor RAWID
			// order. Names past the fifth are dropped.
			query.append("\n\t  LEFT OUTER JOIN ( ");
			query.append("\n\t\t\t\t\t\tSELECT RAWID, MAX(DECODE(RN, 1, TUTOR_NAME)) || MAX(DECODE(RN, 2, '<BR>'||TUTOR_NAME)) || MAX(DECODE(RN, 3, '<BR>'||TUTOR_NAME)) || " ); 
			query.append("    MAX(DECODE(RN, 4, '<BR>'||TUTOR_NAME)) ||MAX(DECODE(RN, 5, '<BR>'||TUTOR_NAME)) TUTOR_NAME ");
			query.append("\n\t\t\t\t\t\t  FROM ( ");
			query.append("\n\t\t\t\t\t\t\t\tSELECT SP.RAWID, SP.TUTOR_NAME, ROW_NUMBER() OVER (PARTITION BY SP.RAWID ORDER BY SP.SCALL_TUTOR_RAWID) RN  ");
			query.append("\n\t\t\t  \t\t\t\t\t  FROM ( ");
			query.append("\n\t\t\t\t\t\t\t\t\t\tSELECT DISTINCT SP.RAWID,ST.SCALL_TUTOR_RAWID,STU.NAME TUTOR_NAME ");
			query.append("\n\t\t\t\t\t\t\t\t\t\t  FROM SCALL_PAY_TRX SP    ");
			query.append("\n\t\t\t\t\t\t    \t\tINNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID     ");
			query.append("\n\t\t\t\t\t\t\t\t\tINNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=ST.SCALL_TUTOR_RAWID ");
			query.append("\n\t\t\t \t\t\t\t\t \t\t WHERE BOOKING_YN = 'N' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"+academy_rawid+"' ");
			// Booking-table tutors are merged in only for app_list_n.
			if(query_gb.equals("app_list_n")) {
			query.append("\n\t\t\t\t\t\t\t \t\t UNION ALL           ");
			query.append("\n\t\t\t  \t\t\t\t    \t\tSELECT DISTINCT SP.RAWID,SBT.SCALL_TUTOR_RAWID,STU.NAME TUTOR_NAME ");
			query.append("\n\t\t\t  \t\t\t\t\t  \t\t  FROM SCALL_PAY_TRX SP     ");
			query.append("\n\t\t\t\t\t\t\t\t\tINNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SP.RAWID     ");
			query.append("\n\t\t\t\t\t\t\t\t\tINNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=SBT.SCALL_TUTOR_RAWID ");
			query.append("\n\t\t\t\t   \t\t\t     \t\t WHERE BOOKING_YN = 'Y' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"+academy_rawid+"' ");
			};			
			query.append("\n\t\t\t\t\t\t\t\t   \t\t) SP ");			
			query.append("\n\t\t\t \t\t\t\t) GROUP BY RAWID  ) TU ON TU.RAWID = SP.RAWID /* 강사 */\t");
			
			// RE_CALL counts slots with CALL_YN 'N' and CALL_CNT counts all slots. An enrollment
			// with 8 slots, 3 of them not yet called, gives RE_CALL 3 and CALL_CNT 8.
			query.append("\n\t\t    LEFT OUTER JOIN ( ");
			query.append("\n\t\t\t\t\t\tSELECT RAWID, SUM(DECODE(CALL_YN,'N',1,0)) RE_CALL,COUNT(*) CALL_CNT ");
			query.append("\n\t\t\t\t\t\t  FROM ( SELECT SP.RAWID, CALL_DT,CALL_YN   ");
			query.append("\n                  \t\t\t\t   FROM SCALL_PAY_TRX SP  ");
			query.append("\n                \t\t\t INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID      ");
			query.append("\n               \t\t\t\t\t  WHERE BOOKING_YN = 'N' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"+academy_rawid+"' ");
			// Booking-table slots enter the counts only for app_list_n.
			if(query_gb.equals("app_list_n")) {
			query.append("\n\t\t\t\t\t\t\t  UNION ALL           ");
			query.append("\n                  \t\t\t\t SELECT SP.RAWID, CALL_DT,CALL_YN     ");
			query.append("\n                  \t\t\t\t   FROM SCALL_PAY_TRX SP  ");
			query.append("\n\t\t\t                 INNER JOIN SCALL_BOOKING_TIME_TRX SBT ON SBT.SCALL_PAY_TRX_RAWID = SP.RAWID         ");
			query.append("\n                 \t\t\t\t  WHERE BOOKING_YN = 'Y' AND DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = '"+academy_rawid+"' ");
			};			
			query.append("\n                \t\t\t\t) GROUP BY RAWID ) CNT ON CNT.RAWID= SP.RAWID /* 잔여강의*/  ");
			//=================================== 조건
			if(!search_class.equals(""))
			{
				// A class search replaces the free search. The user check comes after it, so when
				// both class and user are given, the user name search wins.
				search_value = search_class;
				search_key = "class_nm";
			}
			if(!search_user.equals(""))
			{
				search_value = search_user;
				search_key = "user_nm";
			}

			// The SEARCH join runs only when a search value remains. It is an inner join, so
			// enrollments without a matching user or class drop out.
			if(!search_value.equals("")){				
				query.append("\n\t\t\tINNER JOIN ( ");
				query.append("\n\t\t\t\t\t     SELECT DISTINCT SP.RAWID ");
				query.append("\n                \t\t   FROM SCALL_PAY_TRX SP  ");
				query.append("\n                \t INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID   ");
				// Both searches are prefix matches. A search_key other than "user_nm" or
				// "class_nm" adds no name condition, and the join then only requires a linked user
				// row.
				if(search_key.equals("user_nm")){
					query.append("\n                \t INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') /*학생명검색*/    AND UM.NAME LIKE '"+search_value+"%' ");
				} else if(search_key.equals("class_nm")){
					query.append("\n \t\t\t\t\t INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SU.USER_RAWID ");
					// The class name is trimmed before matching, so leading spaces stored in
					// CLASS_NAME do not block a prefix match.
					query.append("\n \t\t\t\t\t INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' /*학급명검색*/  AND TRIM(CM.CLASS_NAME) LIKE '"+search_value+"%' ");
				}
				query.append("\n                \t   ) SEARCH ON SEARCH.RAWID = SP.RAWID  /*학급,학생 검색조건*/  ");
			}
			// Rows are limited to the configured call class code, DISPLAY_YN 'Y' and the given
			// academy, all written in as literals.
			query.append("\n                WHERE SP.CALL_CLASS_CD = '"+AppConfig.getInstance().getProperty("scall.callclasstype")+"' AND SP.DISPLAY_YN = 'Y' AND SP.ACADEMY_RAWID = '"+academy_rawid+"' ");

			// Both bounds are compared as 'YYYY-MM-DD' text with BETWEEN, so both ends are
			// inclusive.
			if(!searchToDay.equals("") && !searchFromDay.equals(""))
			{
				// app_list_n filters the period by creation date and app_list_y filters it by
				// start date.
				if(query_gb.equals("app_list_n")){
					query.append("\n\t\t          AND TO_CHAR(SP.CREATE_DT,'YYYY-MM-DD') BETWEEN '"+searchFromDay+"' AND '"+searchToDay+"' /*신청일 검색조건*/ ");
				}else{
					query.append("\n\t\t          AND TO_CHAR(SP.START_DT,'YYYY-MM-DD') BETWEEN '"+searchFromDay+"' AND '"+searchToDay+"' /*수강기간 검색조건*/ ");
				}
			}
			if(!call_type.equals("")){
				// Matches the single lesson-type character taken from the call_type parameter.
				query.append("\n\t\t\t\t  AND SP.CALL_TYPE_CD = '"+call_type+"' /* 수강유형 검색조건*/ ");
			}
			// Closes the inner and middle wrappers. The WHERE that follows belongs to the
			// outermost SELECT and can use the STATUS alias.
			query.append("\n\t\t\t\t\t) ) ");
			if(!status.equals(""))
			{
				// This combined value is expanded into two quoted labels for the IN list. Any
				// other value becomes one quoted literal, already quote-escaped.
				if(status.equals("입금완료+수강중"))
				{
					status = "'입금완료','수강중'";
				}else{
					status = "'"+status+"'";
				}
				query.append("\n\t\t WHERE STATUS IN ("+status+") /*수강상태 검색조건*/ ");
			}
			// sort is the pattern-checked value or the default set above.
			query.append("\n      ORDER BY "+sort);

		}else if(query_gb.equals("study_list")){			
			// Builds a per-day calendar for each enrollment and user, then overlays lesson
			// results. This branch reads toDay and fromDay from the request.
			query.append("\n SELECT RAWID, SCALL_TIME_TRX_RAWID, USER_RAWID, TO_CHAR(TMPDAY, 'YYYY-MM-DD') TMPDAY, TMPDATE, CALL_DAY, ");
			// Tried in order: holiday, absent, attended, changed (make-up), then a future lesson.
			// Days without a lesson (CALL_DAY 'N') get null.
			query.append("\n\t    CASE WHEN CALL_DAY = 'Y' AND OFF_DAY = 'Y'  THEN '휴강' ");
			query.append("\n\t\t\t WHEN CALL_DAY = 'Y' AND CALL_DT < SYSDATE AND ABSENT_YN = 'Y' THEN '결석' ");
			query.append("\n\t\t\t WHEN CALL_DAY = 'Y' AND CALL_DT < SYSDATE AND CALL_YN = 'Y' THEN '출석' ");
			query.append("\n\t\t\t WHEN CHANGE_YN = 'Y' AND CALL_DAY = 'Y' THEN '보강' ");
			query.append("\n\t         WHEN CALL_DAY = 'Y' AND CALL_DT >= SYSDATE  THEN '수업'  ");
			query.append("\n              END PRESENCE_TXT,  ");
			query.append("\n \t\tWRITING_YN, STREAM_URL ,CALL_DT, CHANGE_YN, OFF_DAY, CHANGE_DT_YN, CALL_TIME_B,   ");
			// WRITING_YN 'N' gives WRITE. With 'Y', a null check code or one other than '2E' gives
			// WAIT. '2E' gives REWRITE or END depending on WRITE_FINISH_YN.
			query.append("\n\t\tCASE WHEN WRITING_YN='N' THEN 'WRITE' ");
			query.append("\n\t\t     WHEN WRITING_YN='Y' AND (WRITE_CHECK_CD IS NULL OR WRITE_CHECK_CD != '2E') THEN 'WAIT' ");
			query.append("\n\t\t     WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'N' THEN 'REWRITE' ");
			query.append("\n\t\t\t WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'Y' THEN 'END' ");
			query.append("\n\t\t     ELSE '' END WRITING_STATUS,   ");
			// Rows with a stream get one label while SYSDATE is within two months of the lesson
			// day and the other label after that. Rows without a stream get an empty string.
			query.append("\n\t\tCASE WHEN (STREAM_URL) IS NOT NULL AND  SYSDATE <  ADD_MONTHS(TO_DATE(TMPDAY),2) THEN '재생'  ");
			query.append("\n\t\t\t WHEN (STREAM_URL) IS NOT NULL AND  SYSDATE >  ADD_MONTHS(TO_DATE(TMPDAY),2)  THEN '만료' ELSE '' END VOD_TXT, ");
			query.append("\n        CALL_TYPE_CD, PHONE, DAY_TUTOR_NAME ");
			query.append("\n   FROM ( ");
			query.append("\n\t\tSELECT DISTINCT A.*,    ");
			// CALL_DAY is 'Y' when the calendar day equals the matched lesson date. OFF_DAY is 'Y'
			// when that lesson date is in SCALL_OFF_MST.
			query.append("\n               CASE WHEN A.TMPDAY = B.CALL_DT THEN 'Y' ELSE 'N' END CALL_DAY, DECODE(B.CALL_YN, NULL, 'N' , B.CALL_YN) CALL_YN,    ");
			query.append("\n\t\t\t   CASE WHEN SO.DAY_OFF = B.CALL_DT THEN 'Y' ELSE 'N' END OFF_DAY,CASE WHEN A.TMPDAY = b.CHANG_CALL_DT THEN 'Y' ELSE 'N' END CHANGE_DT_YN, ");
			query.append("\n               B.WRITING_YN, B.WRITING,B.CALL_DESC, B.WRITING_TITLE, DECODE(B.STREAM_URL, NULL, '', B.STREAM_URL) STREAM_URL, ");
			query.append("\n \t\t\t   B.CALL_DT, DECODE(CHANGE_YN, NULL, 'N' , CHANGE_YN)  CHANGE_YN, B. CALL_TIME_B, B.SCALL_TIME_TRX_RAWID, B.WRITE_FINISH_YN ,B.WRITE_CHECK_CD, ");
			query.append("\n               B.CALL_TYPE_CD, B.PHONE, B.DAY_TUTOR_NAME,B.ABSENT_YN  ");
			query.append("\n   \t\t  FROM (  SELECT UM.RAWID, UM.USER_RAWID, TD.TMPDAY, TD.TMPDATE ");
			// LEVEL runs 1 to 29, so TMPDAY goes from toDay minus 28 up to toDay. TMPDATE is '0'
			// followed by the day-of-week 'D' number minus 1. TO_DATE with one argument relies on
			// the session's default date format.
			query.append("\n                    FROM ( SELECT (TO_DATE('"+toDay+"') - 29) + LEVEL TMPDAY, '0'||(TO_CHAR((TO_DATE('"+toDay+"') - 29) + LEVEL, 'D') - 1) TMPDATE  FROM DUAL CONNECT BY LEVEL <= 29 ) TD ");
			// TD and UM share no column names, so this NATURAL JOIN pairs every enrollment-user
			// row with each of the 29 days.
			query.append("\n            NATURAL JOIN (  SELECT A.RAWID,B.CLASS_RAWID,B.USER_RAWID ");
			query.append("\n\t\t\t\t\t\t\t  FROM SCALL_PAY_TRX A ");
			query.append("\n\t\t\t\t\t\tINNER JOIN SCALL_USER_PAY_TRX B ON A.RAWID = B.SCALL_PAY_TRX_RAWID     ");
			query.append("\n\t\t\t\t\t\t\t WHERE A.CALL_CLASS_CD = '"+AppConfig.getInstance().getProperty("scall.callclasstype")+"' AND A.ACADEMY_RAWID = '"+academy_rawid+"'  ");
			query.append("\n\t\t\t\t\t\t\t   AND A.START_DT BETWEEN '"+fromDay+"' AND '"+toDay+"' ) UM  ");
			// Days whose TMPDATE is '00', meaning a 'D' value of 1, are removed from the calendar.
			query.append("\n                   WHERE TD.TMPDATE <> '00' ORDER BY UM.RAWID, TMPDAY     ) A /* 전체 날짜 */");
			query.append("\n LEFT OUTER JOIN ( ");
			// B gives one row per started lesson slot and user, with study results, a phone
			// choice, the day and time text, and the tutor name.
			query.append("\n                  SELECT ST.SCALL_PAY_TRX_RAWID,ST.RAWID SCALL_TIME_TRX_RAWID,ST.SCALL_TIME_TIMEID,TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, ST.CALL_YN, ST.CHANGE_YN, SU.USER_RAWID, STS.CALL_DESC, STS.WRITING_YN,  ");
			query.append("\n\t\t\t\t\t\t STS.STREAM_URL,SD.CALL_DT CHANG_CALL_DT,STS.WRITING_TITLE,STS.WRITING, CM.DESCRIPTION||STM.HOUR_CD||':'||STM.MINUTE_CD CALL_TIME_B,   ");
			query.append("\n\t\t\t\t\t\t STS.WRITE_FINISH_YN ,STS.WRITE_CHECK_CD, ");
			query.append("\n\t\t\t\t\t\t SP.CALL_TYPE_CD, ");
			// The contact number follows CALL_COM_CD: 'TP' uses TEL_NUMBER and 'CP' uses
			// CP_NUMBER, each only if non-null. Every other case falls back to EMERGENCY_NUMBER.
			query.append("\n                         CASE WHEN CALL_COM_CD ='TP' AND SP.TEL_NUMBER IS NOT NULL THEN SP.TEL_NUMBER ");
			query.append("\n                              WHEN CALL_COM_CD ='CP' AND SP.CP_NUMBER IS NOT NULL THEN SP.CP_NUMBER ");
			query.append("\n                              ELSE SP.EMERGENCY_NUMBER END PHONE, STU.NAME DAY_TUTOR_NAME, STS.ABSENT_YN ");
			query.append("\n\t\t\t\t    FROM SCALL_TIME_TRX ST ");
			query.append("\n              INNER JOIN SCALL_TUTOR_MST STU ON ST.SCALL_TUTOR_RAWID = STU.RAWID ");
			// Only non-booking rows of the configured call class take part.
			query.append("\n              INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID=ST.SCALL_PAY_TRX_RAWID AND BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '"+AppConfig.getInstance().getProperty("scall.callclasstype")+"'  ");
			query.append("\n              INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =ST.SCALL_TIME_TIMEID ");
			query.append("\n              INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD  ");
			query.append("\n\t\t\t  INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID= SP.RAWID ");
			query.append("\n               LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID = ST.RAWID AND STS.USER_RAWID = SU.USER_RAWID ");
			// A matching rescheduled row (START_YN 'Y') supplies CHANG_CALL_DT, which sets
			// CHANGE_DT_YN when it equals the calendar day.
			query.append("\n               LEFT JOIN SCALL_DEL_TIME_TRX SD ON SD.SCALL_TIME_TRX_RAWID=ST.RAWID  AND SD.START_YN = 'Y'  ");
			query.append("\n                   WHERE ST.START_YN = 'Y' ");
			// Calendar days are matched to lessons by date, user and enrollment. Days with no
			// lesson keep null lesson columns.
			query.append("\n   \t\t\t\t  ) B ON A.TMPDAY= B.CALL_DT AND A.USER_RAWID = B.USER_RAWID AND A.RAWID=B.SCALL_PAY_TRX_RAWID /*학습현황*/ ");
			query.append("\n \t    LEFT JOIN SCALL_OFF_MST SO ON SO.DAY_OFF = B.CALL_DT /*콜휴일*/ ");
			query.append("\n        ) ");
			// Orders by enrollment, then user, then day, so each user's days come out together.
			query.append("\n ORDER BY RAWID,USER_RAWID,TMPDAY ");
			
		}else if(query_gb.equals("month_avg")){
			// AVG over (RAWID, USER_RAWID, MONTH) puts the month's mean FINISH_GRADE on every row,
			// and DISTINCT then collapses the repeats.
			query.append("\n  SELECT DISTINCT RAWID, USER_RAWID,MONTH,AVG(FINISH_GRADE) OVER(PARTITION BY RAWID,USER_RAWID,MONTH) MONTH_AVG,EVALUATION_DT ");
	        query.append("\n    FROM ( ");
	        query.append("\n          SELECT SP.RAWID, SE.USER_RAWID, ST.RAWID SCALL_TIME_TRX_RAWID, TO_CHAR(ST.CALL_DT,'YYYY-MM') MONTH,SE.FINISH_GRADE, SE.EVALUATION_DT  ");
	        query.append("\n            FROM SCALL_PAY_TRX SP ");
	        query.append("\n      INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID ");
	        query.append("\n       LEFT JOIN SCALL_EVALUATION_TRX SE ON SE.SCALL_PAY_TRX_RAWID = SP.RAWID ");
	        query.append("\n           WHERE BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '"+AppConfig.getInstance().getProperty("scall.callclasstype")+"' AND SP.ACADEMY_RAWID = '"+academy_rawid+"' ");
	        query.append("\n         ) ");
	        query.append("\n ORDER BY RAWID, USER_RAWID, MONTH " );
		}else if(query_gb.equals("day_avg")){
			// Averages SCORE_PREPARE + SCORE_PART per enrollment, user and day, then halves it.
			// Prepare 8 and part 6 give 14, halved to 7. If either score is null the sum is null,
			// and AVG skips that row.
			query.append("\n  SELECT DISTINCT RAWID, USER_RAWID,SCALL_TIME_TRX_RAWID,DAY,AVG(SCORE_PREPARE+SCORE_PART) OVER(PARTITION BY RAWID,USER_RAWID,DAY)/2 DAY_AVG, SM_POINT_CONTENTS, SM_POINT_LENGTH, SM_POINT_ERROR, SM_POINT_TOTAL ");
	        query.append("\n    FROM ( ");
	        query.append("\n          SELECT SP.RAWID, STS.USER_RAWID, ST.RAWID SCALL_TIME_TRX_RAWID, TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') DAY,SCORE_PREPARE,SCORE_PART, STS.SM_POINT_CONTENTS, STS.SM_POINT_LENGTH, STS.SM_POINT_ERROR, STS.SM_POINT_TOTAL\t ");
	        query.append("\n            FROM SCALL_PAY_TRX SP ");
	        query.append("\n      INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID ");
	        query.append("\n       LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID = ST.RAWID ");
	        query.append("\n           WHERE BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '"+AppConfig.getInstance().getProperty("scall.callclasstype")+"' AND SP.ACADEMY_RAWID = '"+academy_rawid+"' ");
	        query.append("\n         ) ");
	        query.append("\n ORDER BY RAWID, USER_RAWID, DAY " );
		}else if(query_gb.equals("day_inquiry")){	//day_avg			
			// Reached from new_app_inquiry for tab "3". It joins enrollment rows (A), lesson rows
			// (B) and the day_avg text (C), and wraps everything in SELECT DISTINCT.
			query.append("\n SELECT DISTINCT A.* FROM ( ");
			query.append("\n\t    SELECT A.CREATE_DT,A.RAWID,A.CALL_TYPE_CD,A.CALLTIME,CLASS_NAME,USER_NAME,CALL_DT,CALL_TIME_B,PRESENCE_TXT,B.SCALL_TIME_TRX_RAWID ,B.WRITING_STATUS,B.STREAM_URL,B.VOD_TXT,C.DAY_AVG,A.USER_RAWID, B.PHONE, B.DAY_TUTOR_NAME, NVL(C.SM_POINT_CONTENTS, 0) SM_POINT_CONTENTS, NVL(C.SM_POINT_LENGTH, 0) SM_POINT_LENGTH, NVL(C.SM_POINT_ERROR, 0) SM_POINT_ERROR, NVL(C.SM_POINT_TOTAL, 0) SM_POINT_TOTAL  ");
			query.append("\n\t      FROM ( ");
			query.append("\n\t               SELECT SP.RAWID, SP.CALL_TYPE_CD,TO_CHAR(SP.CREATE_DT,'YYYY-MM-DD') CREATE_DT,TO_CHAR(SP.START_DT,'YYYY-MM-DD') START_DT,TO_CHAR(SP.END_DT,'YYYY-MM-DD') END_DT, ");
			query.append("\n\t                      SU.USER_RAWID, UM.NAME||'<BR>('||UM.USER_ID||')' USER_NAME,CM.CLASS_NAME, PM.CALL_TIME CALLTIME, ");
			query.append("\n CASE WHEN SP.DEL_YN = 'Y' THEN '취소'     ");
			query.append("\n      WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) < SYSDATE THEN '입금만료' ");
			query.append("\n WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강종료' ");
			query.append("\n WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.START_DT < SYSDATE AND SP.END_DT >= TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강중' ");
			query.append("\n  WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) > SYSDATE THEN '입금대기' ");
			// This status CASE repeats the app_list one branch for branch, so the labels filtered
			// later are the same strings.
			query.append("\n  WHEN SP.PAY_YN = 'Y' AND SP.START_DT > SYSDATE THEN '입금완료' END STATUS ");
			query.append("\n\t                 FROM SCALL_PAY_TRX SP ");
			query.append("\n\t           INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID ");
			query.append("\n\t           INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') ");
			// Same product time filter as in the app_list branch. An empty call_time matches every
			// non-null CALL_TIME.
			query.append("\n\t           INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID AND PM.CALL_TIME LIKE '%"+call_time+"%' ");
			// Unlike the app_list branch, the class link must also match SU.CLASS_RAWID, so only
			// the class recorded on the payment row is shown.
			query.append("\n\t           LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SU.USER_RAWID AND CU.CLASS_RAWID = SU.CLASS_RAWID AND CU.CLASS_KIND_CD = 'NC' ");
			query.append("\n\t           LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ");
			query.append("\n\t                WHERE SP.CALL_CLASS_CD = '"+AppConfig.getInstance().getProperty("scall.callclasstype")+"' AND SP.ACADEMY_RAWID = '"+academy_rawid+"' ");
			
			// Here the period filter always uses START_DT, whichever search is active.
			if(!searchToDay.equals("") && !searchFromDay.equals(""))
			{
				query.append("\n\t\t          AND TO_CHAR(SP.START_DT,'YYYY-MM-DD') BETWEEN '"+searchFromDay+"' AND '"+searchToDay+"' /*수강기간 검색조건*/ ");
			}
			if(!call_type.equals("")){
				query.append("\n\t\t\t\t  AND SP.CALL_TYPE_CD = '"+call_type+"' /* 수강유형 검색조건*/ ");
			}
			query.append("\n\t             ) A, ");
			query.append("\n\t    ( ");
			query.append("\n\t   SELECT RAWID, SCALL_TIME_TRX_RAWID, USER_RAWID, ");
			// Lessons on or before now are labelled absent or attended from ABSENT_YN and CALL_YN,
			// and all others get an empty string.
			query.append("\n\t        CASE WHEN  CALL_DT <= SYSDATE AND ABSENT_YN = 'Y' THEN '결석' ");
			query.append("\n\t             WHEN  CALL_DT <= SYSDATE AND CALL_YN = 'Y' THEN '출석' ");
			query.append("\n\t             ELSE '' ");
			query.append("\n\t              END PRESENCE_TXT, ");
			query.append("\n\t         WRITING_YN,  ");
			query.append("\n\t\t\tREPLACE(STREAM_URL, 'mms://vod.example/Video/', 'http://vod.example:8050/') ");
			query.append("\n \t\t\tSTREAM_URL ,CALL_DT, CHANGE_YN,CALL_TIME_B, ");
			query.append("\n\t        CASE WHEN WRITING_YN='N' THEN 'WRITE' ");
			query.append("\n\t             WHEN WRITING_YN='Y' AND (WRITE_CHECK_CD IS NULL OR WRITE_CHECK_CD != '2E') THEN 'WAIT' ");
			query.append("\n\t             WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'N' THEN 'REWRITE' ");
			query.append("\n\t             WHEN WRITING_YN='Y' AND WRITE_CHECK_CD= '2E' AND WRITE_FINISH_YN = 'Y' THEN 'END' ");
			query.append("\n\t             ELSE '' END WRITING_STATUS, ");
			// The VOD label uses the same two-month rule as study_list, measured from CALL_DT.
			query.append("\n\t        CASE WHEN (STREAM_URL) IS NOT NULL AND  SYSDATE <  ADD_MONTHS(TO_DATE(CALL_DT),2) THEN '재생' ");
			query.append("\n\t             WHEN (STREAM_URL) IS NOT NULL AND  SYSDATE >  ADD_MONTHS(TO_DATE(CALL_DT),2)  THEN '만료' ELSE '' END VOD_TXT, ");
			query.append("\n\t        CALL_TYPE_CD, PHONE, DAY_TUTOR_NAME ");
			query.append("\n\t   FROM ( ");
			// This inner select repeats the lesson query from study_list, with SP.RAWID added so
			// that B can be joined on enrollment.
			query.append("\n\t       SELECT SP.RAWID, ST.SCALL_PAY_TRX_RAWID,ST.RAWID SCALL_TIME_TRX_RAWID,ST.SCALL_TIME_TIMEID,TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, ST.CALL_YN, ST.CHANGE_YN, SU.USER_RAWID, STS.CALL_DESC, STS.WRITING_YN, ");
			query.append("\n \t                         STS.STREAM_URL,SD.CALL_DT CHANG_CALL_DT,STS.WRITING_TITLE,STS.WRITING, CM.DESCRIPTION||STM.HOUR_CD||':'||STM.MINUTE_CD CALL_TIME_B, ");
			query.append("\n\t                         STS.WRITE_FINISH_YN ,STS.WRITE_CHECK_CD, ");
			query.append("\n\t                         SP.CALL_TYPE_CD, ");
			query.append("\n\t                         CASE WHEN CALL_COM_CD ='TP' AND SP.TEL_NUMBER IS NOT NULL THEN SP.TEL_NUMBER ");
			query.append("\n\t                              WHEN CALL_COM_CD ='CP' AND SP.CP_NUMBER IS NOT NULL THEN SP.CP_NUMBER ");
			query.append("\n\t                              ELSE SP.EMERGENCY_NUMBER END PHONE, STU.NAME DAY_TUTOR_NAME, STS.ABSENT_YN ");
			query.append("\n\t                    FROM SCALL_TIME_TRX ST ");
			query.append("\n\t              INNER JOIN SCALL_TUTOR_MST STU ON ST.SCALL_TUTOR_RAWID = STU.RAWID ");
			query.append("\n\t              INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID=ST.SCALL_PAY_TRX_RAWID AND BOOKING_YN = 'N' AND SP.CALL_CLASS_CD = '"+AppConfig.getInstance().getProperty("scall.callclasstype")+"' ");
			query.append("\n\t              INNER JOIN SCALL_TIME_MST STM ON STM.TIMEID =ST.SCALL_TIME_TIMEID ");
			query.append("\n\t              INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DAY_CD' AND CM.CODE = STM.DAY_CD ");
			query.append("\n\t              INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID= SP.RAWID ");
			query.append("\n\t               LEFT JOIN SCALL_TIME_STUDY_TRX STS ON STS.SCALL_TIME_TRX_RAWID = ST.RAWID AND STS.USER_RAWID = SU.USER_RAWID ");
			query.append("\n\t               LEFT JOIN SCALL_DEL_TIME_TRX SD ON SD.SCALL_TIME_TRX_RAWID=ST.RAWID  AND SD.START_YN = 'Y' ");
			query.append("\n\t                  WHERE ST.START_YN = 'Y' ");
			query.append("\n\t        ) ");
			query.append("\n\t )B, ");
			query.append("\n          (");
			// The recursive call only returns the day_avg text. That branch reads academy_rawid
			// and configuration but no request values, so filters in the request do not change C.
			query.append(new_query(req,academy_rawid,user_rawid,user_type,"day_avg"));
			query.append("\n          ) C /*일평균*/");
			// Comma joins with WHERE conditions act as inner joins between A and B, keyed on
			// enrollment and user.
			query.append("\n           WHERE A.RAWID=B.RAWID AND A.USER_RAWID=B.USER_RAWID ");
			// Only past lessons whose label is one of the two produced at the presence CASE above
			// (absent or attended) survive.
			query.append("\n             AND B.CALL_DT < SYSDATE AND B.PRESENCE_TXT IN ('출석','결석') ");
			// The (+) markers keep rows with no daily-average row in C. Those rows get 0 for the
			// SM_POINT columns through NVL.
			query.append("\n\t\t\t AND A.RAWID=C.RAWID(+) AND A.USER_RAWID=C.USER_RAWID(+) AND B.SCALL_TIME_TRX_RAWID=C.SCALL_TIME_TRX_RAWID");
			
			// WRITING_STATUS must equal the request value exactly, such as WRITE or END.
			if(!search_writing_status.equals("")){
				query.append("\n\tAND WRITING_STATUS = '"+search_writing_status+"' ");
			}
			
			//=================================== 조건
			if(!search_class.equals(""))
			{
				// Same override order as in the app_list branch: a user search replaces a class
				// search.
				search_value = search_class;
				search_key = "class_nm";
			}
			if(!search_user.equals(""))
			{
				search_value = search_user;
				search_key = "user_nm";
			}
			
			if(!search_value.equals("")){
				
				if(search_key.equals("user_nm")){
					// USER_NAME here includes the <BR> and id suffix, so a prefix match on the
					// name still works while a match on the id does not.
					query.append("\n\t\t\tAND TRIM(A.USER_NAME) LIKE '"+search_value+"%' ");
				}else if(search_key.equals("class_nm")){
					query.append("\n\t\t\tAND TRIM(A.CLASS_NAME) LIKE '"+search_value+"%' ");
				}
			}
			// Compared as one literal. Unlike the app_list branch, no value is expanded into a
			// list here.
			if(!status.equals(""))
			{
				query.append("\n\t\t AND STATUS = '"+status+"' /*수강상태 검색조건*/ ");
			}			
			// Closes the DISTINCT wrapper. Reusing the alias A is allowed because the inner A
			// belongs to a nested scope.
			query.append("\n  ) A ");
			query.append("\n\tORDER BY "+sort);
		}
		
		// Returns the bare buffer. An unknown query_gb yields an empty buffer.
		return query;
	}
	
	
	/**
	 * SMCALL 수강현황 다중조회
	 * @param  req, academy_rawid, user_rawid, user_type
	 * @return list
	 */
	public LinkedList appInquiryList(HttpServletRequest req, String academy_rawid, String user_rawid, String user_type)
	{
		// Keeps the raw main-query rows. The enriched rows are gathered in list, which is what the
		// method returns.
		LinkedList rowset = new LinkedList();
		LinkedList list = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		// year must be present. When month is empty the filter compares only the year, as the else
		// branch below shows.
		String year = CommonUtil.voidNull(req.getParameter("year"));
		String month = CommonUtil.voidNull(req.getParameter("month"));
		String status = CommonUtil.voidNull(req.getParameter("status"));
		String search_class = CommonUtil.voidNull(req.getParameter("search_class"));
		String search_user = CommonUtil.voidNull(req.getParameter("search_user"));
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
			// Because of the ORDER BY, the COUNT is a running count. Every row of one RAWID has
			// the same CREATE_DT, though, so peers are counted together and each row shows the
			// total for its RAWID.
			query.append("\n SELECT COUNT(RAWID) OVER(PARTITION BY RAWID ORDER BY CREATE_DT) ROW_CNT,RAWID,TO_CHAR(CREATE_DT,'YYYY-MM-DD') CREATE_DT,TO_CHAR(START_DT,'YYYY-MM-DD') START_DT,TO_CHAR(START_DT,'DY') START_DY,TO_CHAR(END_DT,'YYYY-MM-DD') END_DT,TO_CHAR(END_DT,'DY') END_DY,CALL_TIME,CALL_COUNT,TUTOR_NAME,");
			query.append("\n STATUS, RE_CALL, CALL_CNT,PRODUCT_NAME,CALL_TYPE_CD,DEL_YN ");
			query.append("\n FROM ( ");
			// Deleted enrollments (DEL_YN 'Y') take their schedule and tutor strings from the
			// cancelled-time tables, and all others take them from the active tables.
			query.append("\n     SELECT DISTINCT SP.RAWID,SP.CREATE_DT,SP.START_DT,SP.END_DT, DECODE(SP.DEL_YN,'Y',STD.CALL_TIME,ST2.CALL_TIME)  CALL_TIME, SP.CALL_COUNT,DECODE(SP.DEL_YN,'Y',STUD.TUTOR_NAME,STU.TUTOR_NAME) TUTOR_NAME, ");
			query.append("\n     \t    CASE WHEN SP.DEL_YN = 'Y' THEN '취소' ");
			query.append("\n            WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) < SYSDATE THEN '입금만료' ");
			query.append("\n            WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.END_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강종료' ");
			query.append("\n            WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'Y' AND SP.START_DT < SYSDATE AND SP.END_DT >= TO_CHAR(SYSDATE,'YYYY-MM-DD') THEN '수강중' ");
			query.append("\n            WHEN SP.DEL_YN = 'N' AND SP.PAY_YN = 'N' AND SP.CREATE_DT + (3/24) > SYSDATE THEN '입금대기' ");
			query.append("\n            WHEN SP.PAY_YN = 'Y' AND SP.START_DT > SYSDATE THEN '입금완료' END STATUS,");
			query.append("\n            CNT.RE_CALL, CNT.CALL_CNT,PM.PRODUCT_NAME,SP.CALL_TYPE_CD,SP.DEL_YN ");
			query.append("\n       FROM SCALL_PAY_TRX SP");
			query.append("\n INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID ");
			query.append("\n INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID ");
			
			// XMLAGG joins '/'-prefixed "DAY HH24:MI" items in day-number and then time order, and
			// SUBSTR(…, 2) drops the first '/'. Two slots turn "/D1 10:00/D2 19:30" into "D1
			// 10:00/D2 19:30", with day abbreviations following the session language.
			query.append("\n  left JOIN ( SELECT RAWID, SUBSTR(XMLAGG( XMLELEMENT( x,  '/'||CALL_DAY||' '||CALL_TIME) ORDER BY CALL_D,CALL_TIME).EXTRACT('//text()').GetStringVal(), 2) CALL_TIME ");
			query.append("\n               FROM (");
			query.append("\n\t\t          SELECT DISTINCT SP.RAWID,TO_CHAR(ST.CALL_DT,'HH24:MI') CALL_TIME, TO_CHAR(ST.CALL_DT,'DY') CALL_DAY, TO_CHAR(ST.CALL_DT,'D') CALL_D ");
			query.append("\n\t\t          FROM SCALL_PAY_TRX SP ");
			query.append("\n             INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y' ");
			query.append("\n             WHERE  SP.DEL_YN = 'N' ");
			query.append("\n             ORDER BY RAWID ");
			query.append("\n             ) GROUP BY RAWID) ST2 ON ST2.RAWID=SP.RAWID /*요일시간*/ ");
			// Same aggregation over SCALL_TIME_DEL_TRX, restricted to deleted enrollments.
			query.append("\n  LEFT JOIN ( SELECT RAWID, SUBSTR(XMLAGG( XMLELEMENT( x,  '/'||CALL_DAY||' '||CALL_TIME) ORDER BY CALL_D,CALL_TIME).EXTRACT('//text()').GetStringVal(), 2) CALL_TIME ");
			query.append("\n               FROM (");
			query.append("\n\t\t          SELECT DISTINCT SP.RAWID,TO_CHAR(ST.CALL_DT,'HH24:MI') CALL_TIME, TO_CHAR(ST.CALL_DT,'DY') CALL_DAY, TO_CHAR(ST.CALL_DT,'D') CALL_D ");
			query.append("\n\t\t          FROM SCALL_PAY_TRX SP ");
			query.append("\n             INNER JOIN SCALL_TIME_DEL_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y' ");
			query.append("\n             WHERE  SP.DEL_YN = 'Y' ");
			query.append("\n             ORDER BY RAWID ");
			query.append("\n             ) GROUP BY RAWID) STD ON STD.RAWID=SP.RAWID /*취소건 요일시간*/ ");
			
			// Distinct tutor names are sorted and joined with ',', and the leading comma is
			// removed.
			query.append("\n  LEFT JOIN ( SELECT RAWID, SUBSTR(XMLAGG( XMLELEMENT( x, ','||NAME ) ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) TUTOR_NAME ");
			query.append("\n               FROM ( ");
			query.append("\n                     SELECT DISTINCT SP.RAWID,STU.NAME ");
			query.append("\n                     FROM SCALL_PAY_TRX SP ");
			query.append("\n                     INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y' ");
			query.append("\n                     INNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=ST.SCALL_TUTOR_RAWID ");
			query.append("\n                     INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID AND SU.DEL_YN = 'N' ");			
			query.append("\n                     WHERE SP.DEL_YN = 'N' ");
			query.append("\n               )GROUP BY RAWID) STU ON STU.RAWID = SP.RAWID /*강사*/ ");
			
			// Tutor names for deleted enrollments come from the cancelled-time table and only
			// include user links with DEL_YN 'Y'.
			query.append("\n  LEFT JOIN ( SELECT RAWID, SUBSTR(XMLAGG( XMLELEMENT( x, ','||NAME ) ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) TUTOR_NAME ");
			query.append("\n               FROM ( ");
			query.append("\n                     SELECT DISTINCT SP.RAWID,STU.NAME ");
			query.append("\n                     FROM SCALL_PAY_TRX SP ");
			query.append("\n                     INNER JOIN SCALL_TIME_DEL_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y' ");
			query.append("\n                     INNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=ST.SCALL_TUTOR_RAWID ");
			query.append("\n                     INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID AND SU.DEL_YN = 'Y' ");			
			query.append("\n                     WHERE SP.DEL_YN = 'Y' ");
			query.append("\n               )GROUP BY RAWID) STUD ON STUD.RAWID = SP.RAWID /*취소건 강사*/ ");
			
			// Per-enrollment slot totals: RE_CALL counts CALL_YN 'N' and CALL_CNT counts every
			// slot.
			query.append("\n LEFT OUTER JOIN ( SELECT RAWID, SUM(DECODE(CALL_YN,'N',1,0)) RE_CALL,COUNT(*) CALL_CNT ");
			query.append("\n                     FROM ( SELECT SP.RAWID, CALL_DT,CALL_YN ");
			query.append("\n                              FROM SCALL_PAY_TRX SP ");
			query.append("\n                        INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID = SP.RAWID ");
			// This placeholder comes first in the text, so the first academy_rawid added below
			// binds here.
			query.append("\n                             WHERE DISPLAY_YN = 'Y' AND START_YN = 'Y' AND SP.ACADEMY_RAWID = ? ");
			query.append("\n                     ) GROUP BY RAWID ) CNT ON CNT.RAWID= SP.RAWID /* 잔여강의*/ ");			
			// Only paid enrollments are listed. This second placeholder takes the second
			// academy_rawid.
			query.append("\n WHERE SP.ACADEMY_RAWID = ? AND SP.PAY_YN = 'Y'  ");
			dataList.add(academy_rawid);
			dataList.add(academy_rawid);
			
			// The bound value is year + "-" + month and must equal the 'YYYY-MM' text, so month
			// needs two digits: "7" would produce "YYYY-7", which never matches.
			if(!month.equals("")){
				query.append("\n AND TO_CHAR(SP.CREATE_DT,'YYYY-MM') = ? ");
				dataList.add(year+"-"+month);
			}else{
				query.append("\n AND TO_CHAR(SP.CREATE_DT,'YYYY') = ? ");
				dataList.add(year);
			}			
			
			// Class and user filters compare raw ids and are bound as parameters in the order they
			// are added.
			if(!search_class.equals("")){
				query.append("\n AND SU.CLASS_RAWID = ? ");
				dataList.add(search_class);
			}
			if(!search_user.equals("")){
				query.append("\n AND SU.USER_RAWID = ? ");
				dataList.add(search_user);
			}
			// The inner ORDER BY is followed by the close of the wrapper. STATUS can then be
			// filtered in the outer WHERE.
			query.append("\n ORDER BY RAWID ");			
			query.append("\n ) ");

			if(!status.equals(""))
			{
			    if(status.equals("입금완료+수강중"))
			    {
				status = "'입금완료','수강중'";
			   }else{
				// A single status value is quote-escaped and wrapped in quotes to form a one-item
				// IN list.
				status = "'"+escapeQuote(status)+"'";
			  }
			 query.append("\n WHERE STATUS IN ("+status+") /*수강상태 검색조건*/ ");
			}
			// Final order is newest enrollment id first.
			query.append("\n ORDER BY RAWID DESC ");

			
			// The main query must run before the loop, because the loop reuses query and dataList
			// for its own statements.
			rowset = das.select(null, query.toString(), dataList);
				
			// Each main row triggers two more queries, user_info and detail_list. The results are
			// stored in the row's map, and then the row is added to list.
			for(int i=0;i<rowset.size();i++){
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				
				//user
				query.setLength(0);
				// One row per user. USER_NAME is already name^id, so each item reads
				// class^name^id, and the items are joined with ',' in user-id order.
				query.append("\n SELECT USER_RAWID,SUBSTR(XMLAGG( XMLELEMENT( x, ','||CLASS_NAME||'^'||USER_NAME ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2) USER_LIST ");
				query.append("\n FROM (  ");
				query.append("\n SELECT DISTINCT SP.RAWID,SP.CREATE_DT,SU.USER_RAWID, UM.NAME||'^'||UM.USER_ID AS USER_NAME,UM.USER_ID,");
				query.append("\n CASE WHEN CM.RAWID IS NULL THEN '학급삭제'  ");
				query.append("\n  WHEN CU.USER_RAWID IS NULL THEN CM.CLASS_NAME||'(학급미편성)'  ");
				query.append("\n  ELSE CM.CLASS_NAME END CLASS_NAME , CU.CLASS_RAWID ");
				query.append("\n  FROM SCALL_PAY_TRX SP ");
				query.append("\n INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID ");
				query.append("\n INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03')  ");
				query.append("\n LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SU.USER_RAWID AND CU.CLASS_KIND_CD = 'NC'  ");
				query.append("\n LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ");
				query.append("\n WHERE SP.ACADEMY_RAWID = ? AND SP.RAWID = ? ");
				query.append("\n ORDER BY RAWID  ");				
				query.append("\n ) GROUP BY USER_RAWID   ");
				
				// Clearing is needed because dataList still holds the main query's bindings.
				dataList.clear();
				dataList.add(academy_rawid);
				// Row maps are keyed by lower-case column name, so "rawid" reads the RAWID column.
				dataList.add(temp.get("rawid").toString());
				temp.put("user_info", das.select(null, query.toString(), dataList));
				
				//detail
				query.setLength(0);
				query.append("\n SELECT CALL_DT,CALL_DAY,CALL_TIME,PRODUCT_NAME,TUTOR_NAME,BOOK_NAME,TITLE,SUBSTR(XMLAGG( XMLELEMENT( x, ','||USER_LIST ) ORDER BY USER_RAWID).EXTRACT('//text()').GetStringVal(), 2) USER_LIST,PHONE ");
				query.append("\n FROM ( ");
				query.append("\n SELECT TO_CHAR(ST.CALL_DT,'YYYY-MM-DD') CALL_DT, TO_CHAR(ST.CALL_DT,'DY') CALL_DAY, TO_CHAR(ST.CALL_DT,'HH24:MI') CALL_TIME, SPR.PRODUCT_NAME, STU.NAME TUTOR_NAME, SU.USER_RAWID,BM.BOOK_NAME, CM.TITLE, ");
				query.append("\n CASE WHEN CALL_COM_CD ='TP' AND SP.TEL_NUMBER IS NOT NULL THEN SP.TEL_NUMBER ");
				query.append("\n WHEN CALL_COM_CD ='CP' AND SP.CP_NUMBER IS NOT NULL THEN SP.CP_NUMBER ");
				query.append("\n ELSE SP.EMERGENCY_NUMBER END PHONE, USER_LIST ");
				query.append("\n FROM SCALL_PAY_TRX SP ");
				query.append("\n INNER JOIN SCALL_PRODUCT_MST SPR ON SP.SCALL_PRODUCT_RAWID=SPR.RAWID ");
				// Picks the cancelled or active time table to match the DEL_YN-based DECODE in the
				// main query.
				if(temp.get("del_yn").toString().equals("Y"))
				    query.append("\n INNER JOIN SCALL_TIME_DEL_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y'");
				else
				    query.append("\n INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=SP.RAWID AND ST.START_YN = 'Y'");
				query.append("\n INNER JOIN SCALL_TUTOR_MST STU ON STU.RAWID=ST.SCALL_TUTOR_RAWID ");
				query.append("\n LEFT JOIN CONTENTS_MST CM ON CM.RAWID=ST.CONTENTS_RAWID ");
				query.append("\n LEFT JOIN BOOK_MST BM ON CM.UNIT_LEVEL= BM.BOOK_CD ");
				query.append("\n INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID ");
				// TT rebuilds the same per-user list as user_info so it can be joined onto each
				// lesson row.
				query.append("\n LEFT JOIN  (SELECT USER_RAWID,SUBSTR(XMLAGG( XMLELEMENT( x, ','||CLASS_NAME||'^'||USER_NAME ) ORDER BY USER_ID).EXTRACT('//text()').GetStringVal(), 2) USER_LIST ");
				query.append("\n\t\t FROM (  ");
				query.append("\n\t\t SELECT DISTINCT SP.RAWID,SP.CREATE_DT,SU.USER_RAWID, UM.NAME||'^'||UM.USER_ID AS USER_NAME,UM.USER_ID, ");
				query.append("\n\t\t CASE WHEN CM.RAWID IS NULL THEN '학급삭제'  ");
				query.append("\n\t\t  WHEN CU.USER_RAWID IS NULL THEN CM.CLASS_NAME||'(학급미편성)'  ");
				query.append("\n\t\t  ELSE CM.CLASS_NAME END CLASS_NAME , CU.CLASS_RAWID ");
				query.append("\n\t\t  FROM SCALL_PAY_TRX SP ");
				query.append("\n\t\t INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = SP.RAWID ");
				query.append("\n\t\t INNER JOIN USER_MST UM ON UM.RAWID = SU.USER_RAWID AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03')  ");
				query.append("\n\t\t LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = SU.USER_RAWID AND CU.CLASS_KIND_CD = 'NC'  ");
				query.append("\n\t\t LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ");
				query.append("\n\t\t WHERE SP.ACADEMY_RAWID = ? AND SP.RAWID = ? ");
				query.append("\n ORDER BY RAWID  ");				
				query.append("\n\t\t ) GROUP BY USER_RAWID   ) TT ON TT.USER_RAWID =SU.USER_RAWID");
				query.append("\n WHERE SP.ACADEMY_RAWID = ? AND SP.RAWID = ? ");
				query.append("\n ORDER BY ST.CALL_DT ");
				// Groups to one row per lesson slot and aggregates the users' lists in user-rawid
				// order.
				query.append("\n ) GROUP BY CALL_DT,CALL_DAY,CALL_TIME,PRODUCT_NAME,TUTOR_NAME,BOOK_NAME,TITLE,PHONE ");
				
				// Four bindings in text order: academy and RAWID for the TT subquery first, then
				// the same pair for the outer WHERE.
				dataList.clear();
				dataList.add(academy_rawid);
				dataList.add(temp.get("rawid").toString());
				dataList.add(academy_rawid);
				dataList.add(temp.get("rawid").toString());
				temp.put("detail_list", das.select(null, query.toString(), dataList));
				
				// Only rows whose two follow-up queries succeed are added. If one throws, the loop
				// stops and the rows added so far are returned.
				list.add(temp);
			}
		} catch (Exception e) {			
			logger.error(e);
		}

		// Returns the enriched list, not rowset. It is empty when the main query fails.
		return list;
	}
}
