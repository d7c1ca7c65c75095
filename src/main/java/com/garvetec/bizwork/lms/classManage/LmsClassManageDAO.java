/*
 * Backs the class-management screens of an academy LMS with Oracle queries over CLASS_MST and its
 * links to users, books, homework, tests and writing tasks. Each public method makes a new DAS3
 * handle for the configured database and builds SQL whose ? placeholders match, by position, a
 * LinkedList of bind values. It returns the rows, a count or a Y/N flag. Most failures are caught
 * and logged, so callers get an empty list, 0, "N" or "" instead of an exception. Sort text from
 * callers passes orderByColumns, and comma id lists pass inPlaceholders, before they reach the
 * SQL. createClass, class_modify2014 and deleteClass write inside beginTrans/commit and roll back
 * on failure.
 */
package com.garvetec.bizwork.lms.classManage;

import com.garvetec.bizwork.academy.sql.SQLClassManager;
import com.garvetec.bizwork.json.coupon.sql.SQLCouponCheck;
import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * The public methods never call one another. They share only the logger, the das field and the two
 * private helpers that check sort text and expand id lists.
 */
public class LmsClassManageDAO {
	
    /**
     * Named after the runtime class. The catch blocks pass the exception to logger.error, except
     * deleteClass, which prints the stack trace instead.
     */
    private Logger logger = Logger.getLogger(this.getClass());
    /**
     * Each query method overwrites this with a new DAS3 for AppConfig's database name at its
     * start, so no call relies on the handle an earlier call left here.
     */
    private DAS3 das = null;

	/**
	 * Accepts one or more comma-separated sort keys in any letter case, with spaces around them.
	 * Each key is a run of letters, digits, underscores or dots, optionally followed by ASC or
	 * DESC and then by NULLS FIRST or NULLS LAST. For example "CM.CLASS_NAME desc, CREATE_DT"
	 * matches. "CLASS_NAME;", "(NAME)" and a trailing comma do not, because only these tokens,
	 * whitespace and separating commas are allowed.
	 */
	private static final Pattern ORDER_BY_COLUMNS = Pattern.compile(
		"\\s*[\\w.]+(\\s+(ASC|DESC))?(\\s+NULLS\\s+(FIRST|LAST))?(\\s*,\\s*[\\w.]+(\\s+(ASC|DESC))?(\\s+NULLS\\s+(FIRST|LAST))?)*\\s*",
		Pattern.CASE_INSENSITIVE);

	// ORDER BY 절에 들어갈 컬럼 목록 확인
	private String orderByColumns(String columns) {
		// The value is pasted into an ORDER BY clause, so the whole string must match the pattern;
		// null or any other text throws IllegalArgumentException. Every caller calls this inside
		// its try block, so a rejected sort goes to the catch and the caller returns an empty
		// list.
		if (columns == null || !ORDER_BY_COLUMNS.matcher(columns).matches()) {
			throw new IllegalArgumentException("invalid order by columns: " + columns);
		}
		// Returned unchanged, spaces included, so the SQL gets exactly the text that was checked.
		return columns;
	}

	// 콤마로 이은 값 목록을 바인드 변수 목록으로 바꾸고 값은 values 에 추가
	private String inPlaceholders(String list, LinkedList<String> values) {
		// Builds one ? per element of the comma list and appends the trimmed elements to values in
		// the same order. The caller must therefore add values to its bind list at the position
		// where the returned text sits in the SQL. For "12, 34,56" this returns "?, ?, ?" and
		// appends "12", "34" and "56".
		StringBuilder placeholders = new StringBuilder();
		// String.split drops trailing empty pieces, so "1,2," gives two placeholders. A leading or
		// doubled comma keeps an empty piece and binds "" for it. A null list throws
		// NullPointerException. Callers replace an empty list with "0" first, so the IN list binds
		// one "0".
		for (String value : list.split(",")) {
			if (placeholders.length() > 0) {
				placeholders.append(", ");
			}
			placeholders.append("?");
			values.add(value.trim());
		}
		return placeholders.toString();
	}
	
	/**
     * 학년 가져오기
     */
	public LinkedList<Object> grade() {
		// Returns the grade codes marked USE_YN 'Y', as CODE and DESCRIPTION rows ordered by
		// CODE_ORDER. The query has no placeholders, so dataList stays empty. On any failure the
		// empty rowset is returned.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql ="";
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "/* use:WEB; method-name:" + getClass().getName() + " */ \n "
				+ " SELECT CODE, DESCRIPTION FROM CODE_MST  \n "
				+ " WHERE CATEGORY='GRADE_CD'  \n "
				+ " AND USE_YN='Y' ORDER BY CODE_ORDER";
			// The first argument is null here and in every other das.select call in this class.
			// The write calls pass their transaction connection in that position instead.
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	// selectbox 에 들어가는 class 목록 조회 (grade_code 가 있으면 해당 학년만)
	public LinkedList<Object> selectBoxClassList(String academy_rawid, String grade_code) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.append("/* use:WEB; method-name:" + getClass().getName() + " 학급목록*/");
			query.append("\n       SELECT RAWID, CLASS_NAME    ");
			query.append("\n       FROM CLASS_MST   ");
			query.append("\n       WHERE ACADEMY_RAWID = ? ");
			query.append("\n       AND CLASS_KIND_CD = 'NC' ");
			dataList.add(academy_rawid);
			// An empty grade_code lists every NC class of the academy. Any other value adds a
			// GRADE_CD filter, and its bind value goes after academy_rawid. A null grade_code
			// throws NullPointerException inside the try, so the method returns an empty list.
			if(!(grade_code.equals(""))){
				query.append("\n   AND GRADE_CD = ? ");
				dataList.add(grade_code);
			}
			query.append("\n       ORDER BY CLASS_NAME ");			
			rowset = das.select(null, query.toString(), dataList);
			
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	// 학원의 tutor 목록
	public LinkedList<Object> getTutorList(String academy_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql ="";
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Lists the academy's tutors that are not deleted and have TUTOR_STATUS_CD '01',
			// sorted by name. The one placeholder takes academy_rawid.
			sql = "SELECT RAWID, NAME FROM TUTOR_MST  \n"
				+ " WHERE ACADEMY_RAWID = ? AND DEL_YN = 'N' AND TUTOR_STATUS_CD = '01'  \n"
				+ " ORDER BY NAME ASC ";
			dataList.add(academy_rawid);
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	// 학급 기본 정보
	public LinkedList<Object> getClassInfoInit(String class_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql ="";
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Reads one class by RAWID with no academy filter. An unknown rawid gives an empty
			// list, not an error.
			sql = "       SELECT LC_STUDY_CD, HOMEWORK_DISPLAY_PERIOD  \n"
				+ "         , TUTOR_RAWID, CLASS_NAME,GRADE_CD, DESCRIPTION  \n"
				+ "   FROM CLASS_MST  \n"
				+ "   WHERE RAWID = ? ";
			dataList.add(class_rawid);
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	
	
	
	/**
	 * 2013 학급 관리 class 조회
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<Object> classList2013(HttpServletRequest req, HttpServletResponse res, String academy_rawid, String class_rawid, String class_order_by,  String user_type,  String user_id) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		String db_class_rawid = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Tutor and grade are LEFT JOINs, so a class with no tutor or no matching grade code
			// still appears, with TUTOR_NAME or GRADE_NAME null. The tutor filter added for
			// user_type "T" drops such rows again.
			query.append("  \n SELECT CM.RAWID, CM.CLASS_NAME, CM.DESCRIPTION, CM.GRADE_CD, CM2.DESCRIPTION AS GRADE_NAME, TM.NAME AS TUTOR_NAME  ");
			query.append("  \n         , TO_CHAR(CM.CREATE_DT  ,'YYYY-MM-DD') AS CREATE_DT  ");
			// NEW_GUBUN compares the date seven days ago, as 'YYYY-MM-DD' text, with CREATE_DT and
			// yields 'NEW' when that text is smaller. Otherwise it yields '', which Oracle treats
			// as NULL.
			query.append(" \n         , CASE WHEN TO_CHAR(SYSDATE-7,'YYYY-MM-DD') < CM.CREATE_DT THEN 'NEW'  ELSE '' END NEW_GUBUN  ");
			query.append(" \n FROM CLASS_MST CM ");
			query.append(" \n LEFT JOIN TUTOR_MST TM ON TM.RAWID = CM.TUTOR_RAWID ");
			query.append(" \n LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY='GRADE_CD' ");
			query.append(" \n AND CM2.CODE = CM.GRADE_CD ");
			query.append(" \n WHERE CM.ACADEMY_RAWID = ? ");
			query.append(" \n AND CM.CLASS_KIND_CD = 'NC' ");
			// For user_type "T" the list is narrowed to classes whose tutor's USER_ID equals
			// user_id. This test and the one that adds user_id to dataList must stay paired, or
			// the placeholders and the values fall out of step. A null user_type throws inside the
			// try and gives an empty list.
			if (user_type.equals("T")) {
				query.append(" \n AND TM.USER_ID = ?    ");
			}
			query.append(" \n AND CM.DEL_YN = 'N'  ");
			// class_order_by goes into the SQL as text, so it is checked first. For example
			// "CM.CLASS_NAME ASC" passes, while null or a value with a parenthesis throws and the
			// method returns an empty list.
			query.append(" \n ORDER BY " + orderByColumns(class_order_by) );
			// Values are added after the SQL is built but in placeholder order: academy_rawid for
			// CM.ACADEMY_RAWID, then, for tutors only, user_id for TM.USER_ID.
			dataList.add(academy_rawid);
			if (user_type.equals("T")) {
				dataList.add(user_id);
			}
			rowset = das.select(null, query.toString(), dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;

	}
	
	/**
	 * 클래스이름 중복체크 로직
	 * @param class_name
	 */
	@SuppressWarnings("unchecked")
	public int checkClassNameDuplication(String class_name, String academy_rawid) {
		
		// The result is the number of NC classes in the academy with exactly this name. 0 means
		// the name is free, and 1 or more means it is taken. A failed query also leaves 0.
		int iResult = 0;
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();		
		String sql = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// The name is compared with =, so names that differ only in letter case or spacing
			// count as different.
			sql = "SELECT RAWID FROM CLASS_MST WHERE CLASS_NAME = ? AND ACADEMY_RAWID = ? AND CLASS_KIND_CD = ? ";
			dataList.add(class_name);
			dataList.add(academy_rawid);
			dataList.add("NC");
			
			rowset = das.select(null, sql, dataList);
			iResult = rowset.size();
		} catch(Exception e) {
			logger.error(e);
		}		
		
		return iResult;
	}
	
	/**
     * CLASS_MST INSERT
     *  */
	@SuppressWarnings("unchecked")
	public int createClass(String academy_rawid, String class_name, String tutor_rawid, String description, String lc_study_cd, String dictation_level_cd, String grade_cd, String user_type, String user_rawid, String multiClass, String user_list, String book_list, String period_list,String viewStudy) {
		int iResult = 0; 
		LinkedHashMap<String, String> insertMap = new LinkedHashMap<String, String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String curri_book_rawid = "";
		Connection conn = null;
		String sql = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// conn is used only for the CLASS_MST insert and its commit. The lookups below pass
			// null and so do not use this connection.
			conn = das.beginTrans();
			
			// 학원의 상품 그룹으로 product_rawid 얻기
			
			sql = "/* use:WEB; method-name:" + getClass().getName() + " */"
				+ "SELECT PG.PRODUCT_RAWID FROM ACADEMY_MST AM "
				+ "INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "
				+ "WHERE AM.RAWID = ? ";
				
				
			// Finds the academy's product through its product group. If the academy has no
			// matching group, no row comes back and rowset.get(0) throws. The catch then rolls
			// back and returns 0 before anything is inserted.
			dataList.add(academy_rawid);
			rowset = das.select(null, sql, dataList);
			// Columns are read through lower-case keys such as "product_rawid", and the value is
			// cast to String.
			String product_rawid = (String) ((LinkedHashMap<String, Object>) rowset.get(0)).get("product_rawid");

			//해당 class_rawid 얻기
			rowset = das.select(null, "SELECT CLASS_MST_SEQ.NEXTVAL CLASS_RAWID FROM DUAL", null);
			// The next CLASS_MST_SEQ value becomes the new class's RAWID. Taking it before the
			// insert lets the same id go to CLASS_MST, to each SQLClassManager call and to the
			// return value.
			String class_rawid = (String) ((LinkedHashMap<String, Object>) rowset.get(0)).get("class_rawid");
			// Keys are CLASS_MST column names. CLASS_KIND_CD is fixed to 'NC', the kind that the
			// select-box, list, duplicate-name and member queries of this class filter on. DEL_YN
			// 'N', CLASS_TYPE_CD 'S' and WORD_RATE_CD "100" are also fixed for every new class.
			insertMap.put("RAWID", class_rawid);
			insertMap.put("ACADEMY_RAWID", academy_rawid);
			insertMap.put("TUTOR_RAWID", tutor_rawid);
			insertMap.put("CLASS_NAME", class_name);
			insertMap.put("DESCRIPTION", description);
			insertMap.put("PRODUCT_RAWID", product_rawid);
			insertMap.put("LC_STUDY_CD", lc_study_cd);
			insertMap.put("DICTATION_LEVEL_CD", dictation_level_cd);
			insertMap.put("CREATE_DT+SYSDATE", "");
			insertMap.put("GRADE_CD", grade_cd);
			insertMap.put("UPDATED_BY", user_rawid);
			insertMap.put("USER_TYPE", user_type);
			insertMap.put("UPDATE_DT", "");
			insertMap.put("WORD_RATE_CD", "100");
			insertMap.put("OH_CODE", "");
			insertMap.put("DEL_YN", "N");
			insertMap.put("CLASS_TYPE_CD", "S");
			insertMap.put("CLASS_KIND_CD", "NC");
			insertMap.put("EXPIRE_DT", "");
			insertMap.put("INFO_CURRI_PERIOD", "");
			// HOMEWORK_DISPLAY_PERIOD takes viewStudy as given. getClassInfoInit reads it back
			// with the other basic class fields.
			insertMap.put("HOMEWORK_DISPLAY_PERIOD", viewStudy);
			 
			das.insert(conn, "CLASS_MST", insertMap);
			// CLASS_MST is committed here on its own, as the SQLClassManager calls below run on
			// their own connection and read this row. If one of them fails, the catch deletes it.
			das.commit(conn);
			System.out.println("CLASS_MST INSERT!!");
			// From here iResult holds the new rawid. It tells the catch block that the row is
			// already committed, and it is the value returned on success; for example sequence
			// value "1523" gives 1523.
			iResult = Integer.parseInt(class_rawid);
			
			/**
			 * CLASS_USER_LINK_MST 로직
			 */
			dataList.clear();
			dataList.add(academy_rawid);
			
			// All four link steps go through this one SQLClassManager instance, in this order,
			// each keyed by the new class_rawid. commitJOB then reports how the whole set ended.
			SQLClassManager classMgr = new SQLClassManager();
			// user_list and multiClass go only to the user-link step. book_list, period_list and
			// curri_book_rawid go only to the book-link step.
			classMgr.manageClassUserLink(academy_rawid, user_type, user_rawid, class_rawid, user_list, multiClass);
			
			//	CLASS_BOOK_LINK_MST 로직
			classMgr.manageClassBookLink(academy_rawid, user_type, user_rawid, class_rawid, book_list, period_list, curri_book_rawid);
			// 1) 교재별 강의 자동 반영 --> USER_BOOK_LINK_MST 정리
			classMgr.manageUserBookLink(academy_rawid, user_type, user_rawid, class_rawid);

			// 2) 학습장 구매교재 자동반영 --> WS_BUYBOOK_MST 정리
			classMgr.manageUserBuyBook(class_rawid, user_type);
			
			// commitJOB returns 1 after its commit, and -1 when a failed step above has rolled back
			// and closed its connection, or the commit failed.
			if (classMgr.commitJOB() != 1) {
				// Throwing here sends a link failure through the same catch as any other error, so
				// the committed class row is deleted and 0 is returned.
				throw new Exception("class " + class_rawid + ": links not saved");
			}
			
		} catch (Exception e) {
			// rollback undoes the CLASS_MST insert while it is not yet committed. Once it is
			// (iResult holds its rawid), the row is deleted, so no half-built class stays.
			das.rollback(conn);
			try {
				// iResult is above 0 only after the commit, so the delete runs only for a row the
				// rollback can no longer undo. It passes null rather than conn.
				if (iResult > 0) {
					dataList.clear();
					dataList.add(Integer.toString(iResult));
					das.delete(null, "CLASS_MST", "WHERE RAWID = ?", dataList);
				}
			} catch (Exception e2) {
				logger.error(e2);
			}
			// Callers therefore get 0 for every failure, and get the class rawid only when the
			// class row was saved and commitJOB returned 1.
			iResult = 0;
			logger.error(e);
		}
		
		return iResult;		
	}
	
	
	/**
	 * MODIFY 클래스정보  INITIALIZE
	 * @param class_rawid
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<Object> getClassInfo(String class_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql ="";
		
		try { 
			das = new DAS3(AppConfig.getInstance().getDBName());
			// The inner query yields one row per linked user. COUNT(*) OVER() sets USER_COUNT to
			// the number of those rows, or to 0 where the LEFT JOIN found no user. The outer GROUP
			// BY folds them into one row, and LISTAGG joins the names in order with ' / '. For
			// example, users A, B and C give USER_COUNT 3 and USER_NAME 'A / B / C'. Tutor and
			// grade use INNER JOIN, so a class without a matching tutor or grade code returns no
			// row.
			sql =  " \n SELECT CLASS_NAME, TUTOR_RAWID, TUTOR_NAME,GRADE_CD, GRADE_NAME, DESCRIPTION, USER_COUNT   \n"
					+ " , LISTAGG(USER_NAME, ' / ') WITHIN GROUP (ORDER BY USER_NAME) USER_NAME   \n"
					+ " FROM (  \n"
					+ "          SELECT CM.CLASS_NAME  \n"
					+ "                     , TM.RAWID AS TUTOR_RAWID , TM.NAME TUTOR_NAME  \n"
					+ "                     , CD.CODE GRADE_CD , CD.DESCRIPTION GRADE_NAME  \n"
					+ "                     , CM.DESCRIPTION    \n"
					+ "                     , UM.NAME USER_NAME   \n"
					+ "                     , CASE WHEN UM.NAME IS NULL THEN 0   \n"
					+ "                               ELSE COUNT(*) OVER()   \n"
					+ "                       END USER_COUNT           \n"
					+ "         FROM CLASS_MST CM                   \n"
					+ "         INNER JOIN TUTOR_MST TM ON TM.RAWID = CM.TUTOR_RAWID  \n"
					+ "         INNER JOIN CODE_MST CD ON CD.CATEGORY='GRADE_CD' AND CD.CODE = CM.GRADE_CD  \n"
					+ "         LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID  \n"
					+ "         LEFT JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID  \n"
					+ "         WHERE CM.RAWID = ?  "
					+ ") GROUP BY CLASS_NAME, TUTOR_RAWID, TUTOR_NAME,GRADE_CD, GRADE_NAME, DESCRIPTION, USER_COUNT  "; 

			dataList.add(class_rawid);
			rowset = das.select(null, sql, dataList);

		} catch (Exception e) {
			
			logger.error(e);
		}
		return rowset; 
	}
	
	
	/**
     * MODIFY 클래스정보 SUBMIT
     */
	public int class_modify2014(String academy_rawid, String class_rawid, String class_name, String tutor, String grade, String description) {
		// result takes the value of das.update for a row that must match both RAWID and
		// ACADEMY_RAWID, so a class of another academy is left unchanged. It stays 0 when the
		// update throws.
		int result = 0;
		String where = null;
		Connection conn = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			LinkedList<String> columnMap = new LinkedList<String>();
			LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
			dataMap.put("CLASS_NAME", class_name);
			dataMap.put("TUTOR_RAWID", tutor);
			dataMap.put("GRADE_CD", grade);
			dataMap.put("DESCRIPTION", description);
			where = "WHERE RAWID = ? AND ACADEMY_RAWID = ? ";
			columnMap.add(class_rawid);
			columnMap.add(academy_rawid);

			// columnMap supplies the WHERE values in placeholder order: class_rawid, then
			// academy_rawid.
			result = das.update(conn, "CLASS_MST", dataMap, where, columnMap);
			// Commit follows the single update. On failure the catch logs first and then rolls
			// back.
			das.commit(conn);
		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
		}
		
		return result;
	}
	
	
	
	
	
	/**
	 * 2014 학급정보 - 원생목록
	 * @param academy_rawid
	 * @param class_rawid
	 * @param month_yn :: 월정액 구매 YN 값
	 * @return 학원 원생목록
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<Object> sqlClassInfo2014(HttpServletRequest req, HttpServletResponse res, String academy_rawid, String class_rawid, String month_yn) {
		// The raw LinkedList takes the bind values of either branch: five values for monthly
		// billing, four for the coupon branch.
		LinkedList dataList = new LinkedList();
		LinkedList<Object> rowset = new LinkedList<Object>();
		StringBuffer query = new StringBuffer(32);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.setLength(0);
			// month_yn "Y" picks the monthly-billing query; any other value picks the coupon
			// query. Both split the class's users into status groups with a count and a name list
			// for each group. A null month_yn throws inside the try and gives an empty list.
			if (month_yn.equals("Y")) {
				query.append("/* use:WEB; method-name:"+this.getClass().getName()+"AcademyClassAction.java || sqlClassInfo2014 학급편성 > 학급목록 */");
				query.append("/* 월과금일경우(월결제 사용 미사용) */");
				// REPLACE turns commas in the class name into <br /> tags.
				query.append("\n    SELECT DISTINCT CLASS_RAWID,  REPLACE(CLASS_NAME, ',', '<br />') AS CLASS_NAME  ");
				query.append("\n         , DESCRIPTION AS CLASS_MENO, TUTOR_NAME, GRADE_NAME  ");
				// Oracle treats '' as NULL, and DECODE matches NULL to NULL. Rows without a linked
				// user therefore get an empty USE_STATUS instead of their folded status.
				query.append("\n         , DECODE(USER_NAME , '' , '', USE_STATUS) AS USE_STATUS ");
				// COUNT over the USE_STATUS partition gives each row the number of users with its
				// status. LISTAGG over the same partition joins their names with ',', and REPLACE
				// turns those commas into ' / '. DISTINCT then keeps one row per status. For
				// example, three 'Y' users and one 'N' user give a 'Y' row with USER_COUNT 3 and
				// an 'N' row with USER_COUNT 1; ORDER BY USE_STATUS DESC puts 'Y' first.
				query.append("\n         , COUNT(USE_STATUS) OVER (PARTITION BY USE_STATUS) AS USER_COUNT ");
				query.append("\n         , REPLACE(LISTAGG( USER_NAME,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY USE_STATUS),',',' / ') AS USER_NAME ");
				query.append("\n    FROM (  ");
				query.append("\n         SELECT CLASS_RAWID,RAWID, USER_NAME, USER_ID ");
				query.append("\n               , CLASS_NAME ,APPLY_DT,STOP_DT,STOP_YN,STOP_CNT  ");
				query.append("\n               , DESCRIPTION, TUTOR_NAME, GRADE_NAME ");
				// The inner status codes fold to 'Y' for '01', '02' and '09' and to 'N' for
				// everything else, including '03' and '06'. The outer partitions therefore split
				// users into these two groups only.
				query.append("\n               , DECODE(USE_STATUS, '01','Y','02' ,'Y','09','Y','N') AS USE_STATUS ");
				query.append("\n         FROM (  ");
				query.append("\n               SELECT UM.RAWID, UM.NAME AS USER_NAME, UM.USER_ID, CM.RAWID AS CLASS_RAWID, CM.CLASS_NAME ");
				query.append("\n                         , UMT.APPLY_DT,UMT.STOP_DT, CM.DESCRIPTION, NVL(TM.NAME, '')AS TUTOR_NAME, CM3.DESCRIPTION AS  GRADE_NAME ");
				query.append("\n                         , CASE WHEN UMT.APPLY_DT IS NULL THEN '03'  "); // 비지정
				query.append("\n                                   WHEN UMT.STOP_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN '06' "); //지정 & 학급 기간종류 
				query.append("\n                                   WHEN UMT.APPLY_DT > SYSDATE  THEN '02'  "); //지정 & 학급 등록연기 
				query.append("\n                                   WHEN UMT.APPLY_DT <= SYSDATE   AND NVL(STOP_YN,'N') = 'Y' AND NVL(STOP_CNT,'N') = 'N' THEN '09' "); //지정 및 학습중지 이미학급종류 
				query.append("\n                                   WHEN UMT.APPLY_DT <= SYSDATE   THEN '01' "); //지정 & 수강중 
				query.append("\n                                   WHEN UMT.WORKED_BY = 'S' THEN UMT.TO_USE_STATUS_CD ");//학습중지 또는 복습(이미 학급종류된 경우는 처리되었지만 아직 반영되지 않았으므로)
				query.append("\n                           END USE_STATUS  ");
				query.append("\n                         , SK.STOP_YN,STOP_END.STOP_CNT ");
				query.append("\n                 FROM CLASS_MST CM  ");
				query.append("\n                 LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID ");
				// USER_MST joins only users of the same academy with USER_STATUS_CD '01'. Any
				// other linked user yields a row with a null name.
				query.append("\n                 LEFT JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.ACADEMY_RAWID = CM.ACADEMY_RAWID AND UM.USER_STATUS_CD = '01'  ");
				query.append("\n                 LEFT JOIN TUTOR_MST TM ON TM.ACADEMY_RAWID = ? AND TM.RAWID = CM.TUTOR_RAWID AND TM.TUTOR_STATUS_CD = '01' ");
				query.append("\n                 LEFT JOIN CODE_MST CM3 ON CM3.CATEGORY = 'GRADE_CD' AND CM3.CODE = CM.GRADE_CD ");
				// Only the monthly record created in the current calendar month is joined, and
				// through it the USER_MONTH_TRX row that drives the status CASE. A user without
				// such a record has a null APPLY_DT and gets '03'.
				query.append("\n                 LEFT JOIN USER_MONTH_MST UMM ON UMM.USER_RAWID = UM.RAWID AND TO_CHAR(UMM.CREATE_DT,'YYYY-MM') = TO_CHAR(SYSDATE,'YYYY-MM') ");
				query.append("\n                 LEFT JOIN USER_MONTH_TRX UMT ON UMT.RAWID = UMM.USER_MONTH_TRX_RAWID ");
				query.append("\n                 LEFT JOIN ( ");
				query.append("\n                          SELECT CASE WHEN CT = 1 THEN 'Y'  "); //정지(당월 등록한 원생도 정지 가능목록 처리)
				query.append("\n                                             WHEN CT = 2 THEN 'M' "); //m이 왔을경우 이력정보이므로 무시
				query.append("\n                                     ELSE 'N' END STOP_YN,USER_RAWID ");
				query.append("\n                          FROM( ");
				// SK derives STOP_YN from how many non-null STOP_DT values a user has on 'W'
				// transactions of this academy created this month or later. A user with none has
				// no SK row and a null STOP_YN, so the NVL in the '09' test sees 'N'.
				query.append("\n                                  SELECT DISTINCT UMT.USER_RAWID, COUNT(UMT.STOP_DT) OVER (PARTITION BY UMT.USER_RAWID) CT   ");
				query.append("\n                                  FROM  USER_MONTH_TRX UMT ");
				query.append("\n                                  WHERE UMT.STOP_DT IS NOT NULL AND TO_CHAR(UMT.CREATE_DT,'YYYY-MM') >= TO_CHAR(SYSDATE,'YYYY-MM') AND UMT.WORKED_BY = 'W' AND UMT.ACADEMY_RAWID = ? ");
				query.append("\n                          )  ");
				query.append("\n                 )SK ON SK.USER_RAWID = UM.RAWID  ");
				query.append("\n                 LEFT JOIN (  ");
				// STOP_END gives 'Y' to each user with a 'W' stop dated from the first of the
				// current month up to today. The '09' status requires this to be absent (NVL gives
				// 'N'), so a user with a stop already dated this month does not get '09'.
				query.append("\n                                SELECT CASE WHEN NVL(CT,0) != 0 THEN 'Y' ");
				query.append("\n                                           ELSE 'N' END STOP_CNT,USER_RAWID  ");
				query.append("\n                                FROM(  ");
				query.append("\n                                       SELECT DISTINCT UMT.USER_RAWID, COUNT(UMT.STOP_DT) OVER (PARTITION BY UMT.USER_RAWID) CT ");
				query.append("\n                                       FROM  USER_MONTH_TRX UMT ");
				query.append("\n                                       WHERE UMT.STOP_DT IS NOT NULL  ");
				query.append("\n                                       AND UMT.STOP_DT BETWEEN TO_CHAR(SYSDATE,'YYYY-MM-')||'01'  ");
				query.append("\n                                       AND TO_CHAR(SYSDATE,'YYYY-MM-DD')   ");
				query.append("\n                                       AND UMT.WORKED_BY = 'W' AND UMT.ACADEMY_RAWID = ?  ");
				query.append("\n                                 )    ");
				query.append("\n                   )STOP_END ON STOP_END.USER_RAWID = UM.RAWID   ");
				query.append("\n                   LEFT JOIN BOOKING_APPLY_TRX BAT ON BAT.USER_RAWID=UM.RAWID AND PAY_CD = 'M'   ");
				query.append("\n                   WHERE CM.ACADEMY_RAWID = ? AND CM.DEL_YN = 'N' ");
				query.append("\n                   AND CM.RAWID = ?  ");
				query.append("\n           ) ");
				query.append("\n      ) ORDER BY USE_STATUS DESC ");
				// Five values fill the placeholders in text order: academy_rawid for the tutor
				// join, the SK subquery, the STOP_END subquery and CM.ACADEMY_RAWID, then
				// class_rawid for CM.RAWID.
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(class_rawid);
			} else {
				query.append("/* use:WEB; method-name:" + this.getClass().getName() + "AcademyClassAction.java || sqlClassInfo2014 학급편성 > 학급목록 */");
				query.append("/* 코인(쿠폰 사용 미사용) */");
				query.append("\n   SELECT DISTINCT  CLASS_RAWID, REPLACE(CLASS_NAME, ',', '<BR />') CLASS_NAME  ");
				query.append("\n         , DESCRIPTION AS CLASS_MENO , TUTOR_NAME, GRADE_NAME ");
				query.append("\n         , DECODE(USER_NAME , '' , '', USE_STATUS) AS USE_STATUS ");
				// In the coupon branch USER_COUNT is computed one level down, per USE_STATUS
				// partition. This DECODE sets it to 0 on rows without a user, so a class with no
				// members reports 0.
				query.append("\n         , DECODE(USER_NAME , '' , 0 , USER_COUNT) AS USER_COUNT ");
				query.append("\n         , REPLACE(LISTAGG( USER_NAME,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY USE_STATUS),',',' / ') AS USER_NAME ");
				query.append("\n    FROM ( ");
				query.append("\n         SELECT CLASS_RAWID ,CLASS_NAME ,DESCRIPTION, USER_NAME, TUTOR_NAME, GRADE_NAME, USE_STATUS ");
				query.append("\n            , COUNT(USE_STATUS) OVER (PARTITION BY USE_STATUS) AS USER_COUNT  ");
				query.append("\n         FROM ( ");
				query.append("\n             SELECT UM.RAWID, UM.NAME AS USER_NAME, UM.USER_ID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME ");
				query.append("\n                      , CM.DESCRIPTION , UC.CP_APPLY_YN , UC.CP_APPLY_DT ");
				query.append("\n                      , UC.RAWID UC_RAWID, UC.CREATE_DT "); //정지시 필요 RAWID
				query.append("\n                      , NVL(TM.NAME, '')AS  TUTOR_NAME ");
				query.append("\n                      , CM3.DESCRIPTION AS  GRADE_NAME ");
				query.append("\n                      , CASE  ");
				// Each of the three WHENs requires CP_APPLY_YN = 'Y' and yields 'Y'. A user whose
				// coupon row fails all three date tests, or who has no coupon row of the
				// configured type, gets 'N'.
				query.append("\n                             WHEN UC.CP_APPLY_YN = 'Y' AND TO_CHAR(SYSDATE, 'YYYY-MM-DD') BETWEEN UC.CP_APPLY_DT AND UC.CP_APPLY_DT + 5 THEN 'Y' "); //코인 사용중 
				query.append("\n                             WHEN UC.CP_APPLY_YN = 'Y' AND UC.CP_APPLY_DT + 6 <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 'Y'  "); //일시정지의 경우가 남아있을수 있으므로
				query.append("\n                             WHEN UC.CP_APPLY_YN = 'Y' AND UC.CP_APPLY_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 'Y'  "); //코인사용 연기
				query.append("\n                             ELSE 'N' ");
				query.append("\n                        END USE_STATUS ");
				query.append("\n              FROM CLASS_MST CM  ");
				query.append("\n              LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID  ");
				query.append("\n              LEFT JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.ACADEMY_RAWID = CM.ACADEMY_RAWID AND UM.DEL_YN ='N' AND UM.USER_STATUS_CD = '01'   ");
				// Only coupons of the type named by the coupon.coupontypecd setting are joined,
				// and that value is the first bind value.
				query.append("\n              LEFT JOIN USER_COUPON_MST UC ON UC.ACADEMY_RAWID = UM.ACADEMY_RAWID AND UC.USER_RAWID = UM.RAWID AND UC.COUPON_TYPE = ? ");
				query.append("\n              LEFT JOIN TUTOR_MST TM ON TM.ACADEMY_RAWID = ? AND TM.RAWID = CM.TUTOR_RAWID AND TM.TUTOR_STATUS_CD = '01' ");
				query.append("\n              LEFT JOIN CODE_MST CM3 ON CM3.CATEGORY = 'GRADE_CD' AND CM3.CODE = CM.GRADE_CD ");
				query.append("\n              WHERE CM.ACADEMY_RAWID = ? AND CM.DEL_YN = 'N'");
				query.append("\n              AND CM.RAWID = ? ");
				query.append("\n         )  ");
				query.append("\n   ) ORDER BY USE_STATUS DESC ");
				// Bind order: the coupon type for UC.COUPON_TYPE, academy_rawid for the tutor
				// join, academy_rawid for CM.ACADEMY_RAWID, then class_rawid.
				dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(class_rawid);
			}
			rowset = das.select(null, query.toString(), dataList);
		}catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * 2014 학급정보 - 출판사 교재 정보
	 * @param academy_rawid
	 * @param class_rawid
	 * @return 학급 출판사및 교재 정보
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<Object> sqlClassBookInfo2014(HttpServletRequest req, HttpServletResponse res, String academy_rawid, String class_rawid) {
		LinkedList dataList = new LinkedList();
		LinkedList<Object> rowset = new LinkedList<Object>();
		StringBuffer query = new StringBuffer(32);
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			query.setLength(0);
			// Returns one summary row for the class. TOT_BOOK_CNT and TOTAL_COMPANY_COUNT cover
			// links whose END_DT has not passed. The NOW_ columns cover links running today, with
			// START_DT on or before today. NOW_COMPANY_NAME and NOW_BOOK_NAME list today's
			// publishers and titles.
			query.append("/* use:WEB; method-name:" + this.getClass().getName() + "AcademyClassAction.java || sqlClassBookInfo2014  출판사 및 교재  */");
			query.append("\n    SELECT DISTINCT CB.CLASS_RAWID  ");
			query.append("\n              , NVL(CNT1.TOT_BOOK_CNT ,0) AS TOT_BOOK_CNT  ");
			query.append("\n              , NVL(PM.TOTAL_COMPANY_COUNT,0) AS TOTAL_COMPANY_COUNT  ");
			query.append("\n              , NVL(CNT2.NOW_BOOK_CNT,0) AS NOW_BOOK_CNT  ");
			query.append("\n              , NVL(PMA.NOW_COMPANY_COUNT,0) AS NOW_COMPANY_COUNT  ");
			query.append("\n              , PMA.NOW_COMPANY_NAME   ");
			query.append("\n              , CNT3.NOW_BOOK_NAME ");
			query.append("\n     FROM CLASS_BOOK_LINK_MST CB  ");
			query.append("\n     INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID ");
			// PM is an INNER JOIN, so a class whose book links have all ended returns no row at
			// all.
			query.append("\n     INNER JOIN (  ");
			query.append("\n         SELECT CLASS_RAWID, COMPANY_COUNT AS TOTAL_COMPANY_COUNT ");
			query.append("\n         FROM(  ");
			// After grouping by company, COUNT(*) OVER() counts the grouped rows, which is the
			// number of distinct publishers. The outer GROUP BY collapses them to one row per
			// class. For example, books from publishers P1, P1 and P2 give 2.
			query.append("\n                 SELECT CB.CLASS_RAWID, BM.COMPANY_CD, PM.NAME, COUNT(*) OVER() COMPANY_COUNT ");
			query.append("\n                 FROM CLASS_BOOK_LINK_MST CB ");
			query.append("\n                 INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID ");
			query.append("\n                 INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD ");
			query.append("\n                 WHERE  CB.CLASS_RAWID = ? ");
			query.append("\n                 AND CB.END_DT >= TO_CHAR(SYSDATE ,'YYYY-MM-DD')  ");
			query.append("\n                 GROUP BY CB.CLASS_RAWID, BM.COMPANY_CD, PM.NAME ");
			query.append("\n         ) GROUP BY CLASS_RAWID, COMPANY_COUNT ");
			query.append("\n      ) PM ON PM.CLASS_RAWID = CB.CLASS_RAWID ");
			query.append("\n      LEFT JOIN (  ");
			// Book names are grouped before counting, so only distinct names among undeleted books
			// are counted and two links to the same title count once.
			query.append("\n                     SELECT COUNT(BOOK_NAME) AS TOT_BOOK_CNT ,CLASS_RAWID FROM (  ");
			query.append("\n                             SELECT BOOK_NAME, A.CLASS_RAWID FROM CLASS_BOOK_LINK_MST A, BOOK_MST B ");
			query.append("\n                             WHERE A.BOOK_RAWID=B.RAWID ");
			query.append("\n                             AND\tB.DEL_YN = 'N' ");
			query.append("\n                             AND    A.ACADEMY_RAWID = ? ");
			query.append("\n                             AND    A.CLASS_RAWID =  ? ");
			query.append("\n                             AND    A.END_DT >= TO_CHAR(SYSDATE ,'YYYY-MM-DD')   ");
			query.append("\n                             GROUP BY BOOK_NAME, CLASS_RAWID ");
			query.append("\n                     ) GROUP BY CLASS_RAWID ");
			query.append("\n      ) CNT1 ON CNT1.CLASS_RAWID = CB.CLASS_RAWID ");
			query.append("\n      LEFT JOIN (  ");
			query.append("\n                     SELECT CLASS_RAWID, COMPANY_COUNT AS NOW_COMPANY_COUNT ");
			query.append("\n                               , LISTAGG(NAME, '  /   ') WITHIN GROUP (ORDER BY NAME) NOW_COMPANY_NAME ");
			query.append("\n                     FROM(  ");
			query.append("\n                             SELECT CB.CLASS_RAWID, BM.COMPANY_CD, PMA.NAME, COUNT(*) OVER() COMPANY_COUNT ");
			query.append("\n                             FROM CLASS_BOOK_LINK_MST CB ");
			query.append("\n                             INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID ");
			query.append("\n                             INNER JOIN PARTNER_MST PMA ON PMA.COMPANY_CD = BM.COMPANY_CD ");
			query.append("\n                             WHERE  CB.CLASS_RAWID = ? ");
			query.append("\n                             AND CB.START_DT <= TO_CHAR(SYSDATE ,'YYYY-MM-DD') ");
			query.append("\n                             AND CB.END_DT >= TO_CHAR(SYSDATE ,'YYYY-MM-DD')   ");
			query.append("\n                             GROUP BY CB.CLASS_RAWID, BM.COMPANY_CD, PMA.NAME ");
			query.append("\n                        ) GROUP BY CLASS_RAWID, COMPANY_COUNT ");
			query.append("\n       ) PMA ON PMA.CLASS_RAWID = CB.CLASS_RAWID  ");
			query.append("\n       LEFT JOIN ( ");
			query.append("\n                       SELECT COUNT(BOOK_NAME) AS NOW_BOOK_CNT ,CLASS_RAWID FROM ( ");
			query.append("\n                                    SELECT BOOK_NAME, A.CLASS_RAWID FROM CLASS_BOOK_LINK_MST A, BOOK_MST B ");
			query.append("\n                                    WHERE  A.BOOK_RAWID=B.RAWID ");
			query.append("\n                                    AND\tB.DEL_YN = 'N' ");
			query.append("\n                                    AND A.ACADEMY_RAWID = ? ");
			query.append("\n                                    AND A.CLASS_RAWID = ? ");
			query.append("\n                                    AND A.START_DT <= TO_CHAR(SYSDATE ,'YYYY-MM-DD') ");
			query.append("\n                                    AND A.END_DT >= TO_CHAR(SYSDATE ,'YYYY-MM-DD')   ");
			query.append("\n                                    GROUP BY BOOK_NAME, CLASS_RAWID ");
			query.append("\n                        ) GROUP BY CLASS_RAWID ");
			query.append("\n        ) CNT2 ON CNT2.CLASS_RAWID = CB.CLASS_RAWID ");
			query.append("\n        LEFT JOIN ( ");
			query.append("\n                        SELECT CLASS_RAWID  ");
			query.append("\n                                   , LISTAGG(BOOK_NAME, '  /   ') WITHIN GROUP (ORDER BY BOOK_NAME) NOW_BOOK_NAME ");
			query.append("\n                        FROM (  ");
			query.append("\n                                 SELECT * FROM (  ");
			// ROW_NUMBER by book name keeps the first five names in alphabetical order.
			// NOW_BOOK_NAME therefore lists at most five titles, while NOW_BOOK_CNT can be larger.
			query.append("\n                                               SELECT ROW_NUMBER() OVER(PARTITION BY CLASS_RAWID ORDER BY BOOK_NAME) AS RN, BOOK_NAME, A.CLASS_RAWID ");
			query.append("\n                                               FROM CLASS_BOOK_LINK_MST A, BOOK_MST B  ");
			query.append("\n                                               WHERE A.BOOK_RAWID=B.RAWID  ");
			query.append("\n                                    \t\t   AND B.DEL_YN = 'N' ");
			query.append("\n                                               AND A.ACADEMY_RAWID = ? ");
			query.append("\n                                               AND A.CLASS_RAWID = ? ");
			query.append("\n                                               AND A.START_DT <= TO_CHAR(SYSDATE ,'YYYY-MM-DD') ");
			query.append("\n                                               AND A.END_DT >= TO_CHAR(SYSDATE ,'YYYY-MM-DD')   ");
			query.append("\n                                               GROUP BY BOOK_NAME, CLASS_RAWID ");
			query.append("\n                                      ) WHERE RN <= 5 ");
			query.append("\n                        ) GROUP BY CLASS_RAWID ");
			query.append("\n            ) CNT3 ON CNT3.CLASS_RAWID = CB.CLASS_RAWID ");
			query.append("\n         WHERE  CB.CLASS_RAWID = ? ");
			// Nine values in placeholder order: class for PM, academy and class for CNT1, class
			// for PMA, academy and class for CNT2, academy and class for CNT3, and class for the
			// final WHERE.
			dataList.add(class_rawid);
			dataList.add(academy_rawid);
			dataList.add(class_rawid);
			dataList.add(class_rawid);
			dataList.add(academy_rawid);
			dataList.add(class_rawid);
			dataList.add(academy_rawid);
			dataList.add(class_rawid);
			dataList.add(class_rawid);
			rowset = das.select(null, query.toString(), dataList);

		}catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	
	//Calendar 정보 2014
		@SuppressWarnings("unchecked")
		public LinkedList<Object> getCalendar(HttpServletRequest req, HttpServletResponse res, String class_rawid,String academy_rawid, String start_dt) {
			// WEEK_OF_MONTH_BY_ROW is CEIL((day + weekday number of the 1st - 1) / 7), using
			// weekday numbers from TO_CHAR(..., 'D'). It gives the row of a week-per-row grid that
			// the day falls in. If the 1st has number 4, day 1 gives CEIL(4/7) = 1, day 5 gives
			// CEIL(8/7) = 2, and day 31 gives CEIL(34/7) = 5. MAX_WEEK_OF_MONTH_BY_ROW repeats the
			// largest value on every row.
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<String> dataList = new LinkedList<String>();
			String sql = "";
			
			try {
				das = new DAS3(AppConfig.getInstance().getDBName());
				// Builds one row per day of the month named by start_dt, with a comma list of
				// activity codes for that day. '1' is class homework of the class's users, '2' is
				// an online test taken by its users, '3' is a book link ending that day and '4' is
				// a class writing task. CONNECT BY LEVEL up to the last day's number generates
				// every date. The (+) outer join on TO_DAYS keeps days without activity, whose
				// TITLE is null.
				sql = " \n"
					+ " SELECT YYYY, MM, DD, DAY_OF_WEEK_NUM, WEEK_OF_MONTH_BY_ROW, TO_DAYS,  \n"
					+ " LISTAGG(TITLE, ',') WITHIN GROUP(ORDER BY TITLE) AS TITLE,  \n"
					+ " MAX(WEEK_OF_MONTH_BY_ROW) OVER () AS MAX_WEEK_OF_MONTH_BY_ROW  \n"
					+ " , TO_CHAR(SYSDATE , 'YYYY-MM-DD') AS NOW_DAY   \n"
					+ " FROM (  \n"
					+ " \tSELECT *  \n"
					+ "\tFROM (  \n"
					+ "\t\tSELECT TO_CHAR (DAYS, 'YYYY') YYYY,  \n"
		       		+ "\t\tTO_CHAR (DAYS, 'MM') MM,  \n"
				    + "\t\tTO_CHAR (DAYS, 'DD') DD,  \n"
				    + "\t\tTO_CHAR (DAYS, 'D') DAY_OF_WEEK_NUM,  \n"
				    + "\t\tCEIL ((TO_NUMBER (TO_CHAR (DAYS, 'DD')) + TO_NUMBER (TO_CHAR (TRUNC (DAYS, 'MM'), 'D')) - 1) / 7) AS WEEK_OF_MONTH_BY_ROW,  \n"
				    + "\t\tTO_CHAR (DAYS, 'YYYY-MM-DD') TO_DAYS  \n"
				    + "\t\tFROM (  \n"
				    + "\t\t\tSELECT TRUNC (TO_DATE (?, 'YYYY-MM')) + LEVEL - 1 DAYS  \n"
				    + "\t\t\tFROM DUAL  \n"
				    + "\t\t\tCONNECT BY  LEVEL <= TO_CHAR(LAST_DAY (TO_DATE (?, 'YYYY-MM')), 'DD')  \n"
			        + "\t\t)  \n"
			        + "\t) A,  \n"
			        + "\t(  \n"
			        + "\t\tSELECT TO_CHAR(DATES, 'YYYY-MM-DD') DATES, TITLE FROM (  \n"
			        + "\t\tSELECT * FROM (  \n"
			        + "\t\t\tSELECT SUBJECT_DT AS DATES, COUNT(RAWID)OVER(PARTITION BY SUBJECT_DT) AS CNT, '1' AS TITLE  \n"
			        + "\t\t\tFROM USER_HOMEWORK_TRX  \n"
			        + "\t\t\tWHERE CLASS_RAWID = ?  \n"
			        + "\t\t\tAND TO_CHAR(SUBJECT_DT, 'YYYY-MM') = ?  \n"
			        + "\t\t\tAND USER_RAWID IN (  \n"
			        + "\t\t\t\tSELECT USER_RAWID  \n"
			        + "\t\t\t\tFROM CLASS_USER_LINK_MST  \n"
			        + "\t\t\t\tWHERE CLASS_RAWID = ?  \n"
			        + "\t\t\t)  \n"
			        + "\t\t\tAND DEL_YN = 'N'  \n"
			        + "\t\t\tAND CLASS_HOMEWORK_TRX_RAWID IS NOT NULL  \n"
			        + "\t\t\tGROUP BY SUBJECT_DT, RAWID  \n"
			        + "\t\t) GROUP BY DATES, CNT, TITLE  \n"
			        + "\t\tUNION  \n"
			        + "\t\tSELECT END_DT AS DATES, COUNT(RAWID)OVER(PARTITION BY END_DT) AS CNT, '3' AS TITLE  \n"
			        + "\t\tFROM CLASS_BOOK_LINK_MST  \n"
			        + "\t\tWHERE CLASS_RAWID =  ?  \n"
			        + "\t\tAND TO_CHAR(END_DT, 'YYYY-MM') = ?  \n"
			        + "\t\tUNION  \n"
			        + "\t\tSELECT TO_DATE(TM.TEST_DT) AS DATES, COUNT (*) OVER () AS CNT, '2' AS TITLE  \n"
			        + "\t\tFROM TESTWIZARD_QUIZ_TRX TR  \n"
			        + "\t\t\tINNER JOIN TESTWIZARD_QUIZ_MST TM ON TM.RAWID = TR.TESTWIZARD_QUIZ_RAWID  \n"
			        + "\t\t\tAND TM.ACADEMY_RAWID = ?  \n"
			        + "\t\t\tAND TO_CHAR(TO_DATE(TM.TEST_DT), 'YYYY-MM') = ?  \n"
			        + "\t\t\tAND TM.ONLINE_YN = 'Y'  \n"
			        + "\t\t\tAND TM.TEXT_BOOK_YN = 'N'  \n"
			        + "\t\t\tINNER JOIN CLASS_MST CM ON CM.RAWID = TR.CLASS_RAWID  \n"
			        + "\t\t\tAND CM.RAWID = ?  \n"
			        + "\t\t\tINNER JOIN CLASS_USER_LINK_MST CLM ON CLM.CLASS_RAWID = CM.RAWID  \n"
			        + "\t\t\tINNER JOIN USER_MST UM ON UM.RAWID = CLM.USER_RAWID AND UM.RAWID = TR.USER_RAWID  \n"
			        + "\t\t\tWHERE TR.CLASS_RAWID = ?  \n"
			        + "\t\tGROUP BY TM.TEST_DT,TM.RAWID  \n"
			        + "\t\tUNION  \n"
			        + "\t\tSELECT SUBJECT_DT AS DATES , COUNT(*) OVER() AS CNT , '4' AS TITLE  \n"
			        + "\t\tFROM WRITING_CLASS_TRX  \n"
			        + "\t\tWHERE CLASS_RAWID = ?  \n"
			        + "\t\tAND TO_CHAR(SUBJECT_DT, 'YYYY-MM') = ?  \n"
			        + "\t\tGROUP BY SUBJECT_DT  \n"
			        + "\t\t) ORDER BY DATES  \n"
			        + "\t)B  \n"
			        + "\tWHERE A.TO_DAYS = B.DATES(+)  \n"
			        + "\tORDER BY TO_DAYS  \n"
			        + " ) GROUP BY YYYY,MM,DD,DAY_OF_WEEK_NUM, WEEK_OF_MONTH_BY_ROW, TO_DAYS ";
					
				// Thirteen values in placeholder order: start_dt twice for the day generator, then
				// class, start_dt and class for homework. Then class and start_dt for book end
				// dates, academy, start_dt, class and class for tests, and class and start_dt for
				// writing. start_dt must be 'YYYY-MM', because the same value feeds TO_DATE(?,
				// 'YYYY-MM') and is compared with TO_CHAR(..., 'YYYY-MM').
				dataList.add(start_dt);
				dataList.add(start_dt);
				dataList.add(class_rawid);
				dataList.add(start_dt);
				dataList.add(class_rawid);
				dataList.add(class_rawid);
				dataList.add(start_dt);
				dataList.add(academy_rawid);
				dataList.add(start_dt);
				dataList.add(class_rawid);
				dataList.add(class_rawid);
				dataList.add(class_rawid);
				dataList.add(start_dt);
				rowset = das.select(null, sql, dataList);
			} catch (Exception e) {
				logger.error(e);
			}
			return rowset;
		}
	
	
	//수강생 추가 - 해당 학급에 속하지 않은 회원 목록
		@SuppressWarnings("unchecked")
		public LinkedList<Object> getLeftUserList_aca2013(String academy_rawid, String selected_user_list, String class_rawid, String exemption_list, String search_class, String search_text, String search_grade, String ord_by, String ord_sc) {
			// Lists the academy's undeleted users with USER_STATUS_CD '01' or '03' who are not
			// linked to class_rawid. CLASS_CNT is each user's number of NC class links.
			// NOW_USE_CNT is the number of distinct publishers of class books running today, and
			// USE_CNT the number of publishers in the partner report for the current period.
			LinkedList<String> dataList = new LinkedList<String>();
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<String> conditionList = new LinkedList<String>();
			String where_condition = "";
			String sql = "";
			// These two lines run before the try, so a null exemption_list or selected_user_list
			// throws to the caller instead of giving an empty list.
			exemption_list = exemption_list.equals("") ? "0" : exemption_list;
			selected_user_list = selected_user_list.equals("") ? "0" : selected_user_list;
			
			try {
				das = new DAS3(AppConfig.getInstance().getDBName());
				
				//검색어
				if( ! search_text.equals("") ){
					// search_text is bound to LIKE as given. It matches as a pattern only if the
					// caller includes wildcards such as "%ab%"; without them it is an exact name
					// match.
					where_condition = "AND UM.NAME LIKE ? ";
					conditionList.add(search_text);
				}
				
				//학년선택
				if( ! search_grade.equals("") ){
					// CM2 is joined on UM.GRADE_CD, so this filter is on the user's own grade.
					where_condition = where_condition.concat("AND CM2.CODE = ? ");
					conditionList.add(search_grade);
				}

				//학급선택
				if( ! search_class.equals("") ){
					// CM comes from the user's class links, so this keeps users linked to
					// search_class. The three filters are appended and bound in the same order:
					// text, grade, class.
					where_condition = where_condition.concat("AND CM.RAWID = ? ");
					conditionList.add(search_class);
				}

				//소팅 조건
				if(ord_by.equals("")){
					// Without a sort the list is ordered by CLASS_CNT, then USER_NAME. Otherwise
					// ord_by and ord_sc are joined with a space and checked; for example
					// "USER_NAME" and "DESC" give " ORDER BY USER_NAME DESC". An empty ord_sc
					// leaves a trailing space, which the pattern allows.
					ord_by = "ORDER BY CLASS_CNT ,USER_NAME ";
				}else{
					ord_by = " ORDER BY " + orderByColumns(ord_by + " " + ord_sc);
				}
		
				// The UM subquery groups by class link, so a user linked to several classes gives
				// several rows. DISTINCT outside collapses them once CU.CLASS_RAWID is no longer
				// selected, so each user appears once.
				sql = "SELECT DISTINCT UM.RAWID, UM.USER_ID, UM.USER_NAME, NVL(CC.CLASS_CNT, 0) CLASS_CNT, \n" 
					+ "NVL(NC.NOW_USE_CNT, 0) NOW_USE_CNT, NVL(UC.USE_CNT, 0) USE_CNT \n" 
					+ "FROM ( \n" 
					+ "    SELECT UM.RAWID, UM.NAME AS USER_NAME, UM.USER_ID \n" 
					+ "    FROM USER_MST UM \n" 
					+ "    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID \n"
					+ "    LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n" 
					+ "\t LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = UM.GRADE_CD \n" 
					+ "    WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n"
					+ where_condition + "\t AND UM.RAWID NOT IN ( \n"
					+ "\t \tSELECT UM.RAWID FROM CLASS_USER_LINK_MST CU \n" 
					+ "\t \tINNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID " 
					+ "\t \tWHERE CU.CLASS_RAWID = ? \n" 
					+ "\t ) \n" 
					+ "    GROUP BY UM.RAWID, UM.NAME, UM.USER_ID, CU.CLASS_RAWID \n" 
					+ ") UM \n" 
					+ "LEFT JOIN ( \n" 
					+ "    SELECT UM.RAWID, COUNT(CU.CLASS_RAWID) CLASS_CNT \n" 
					+ "    FROM CLASS_MST CM \n" 
					+ "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n" 
					+ "    INNER JOIN USER_MST UM ON UM.ACADEMY_RAWID = ? \n" 
					+ "    AND UM.RAWID = CU.USER_RAWID AND UM.DEL_YN = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n" 
					+ "    WHERE CM.ACADEMY_RAWID = ? \n" 
					+ "    AND CM.CLASS_KIND_CD = ? \n" 
					+ "    GROUP BY UM.RAWID \n" 
					+ ") CC ON CC.RAWID = UM.RAWID \n" 
					+ "LEFT JOIN ( \n" 
					+ "    SELECT UM.RAWID USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) NOW_USE_CNT \n" 
					+ "    FROM USER_MST UM \n" 
					+ "    INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID=UM.RAWID \n" 
					+ "\t INNER JOIN CLASS_MST CM ON CM.RAWID=CLM.CLASS_RAWID AND CM.ACADEMY_RAWID=UM.ACADEMY_RAWID \n" 
					+ "\t INNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.CLASS_RAWID=CM.RAWID AND CBM.ACADEMY_RAWID=UM.ACADEMY_RAWID \n" 
					+ "\t AND TO_CHAR(SYSDATE, 'yyyy-mm-dd')  BETWEEN CBM.START_DT AND CBM.END_DT \n" 
					+ "    INNER JOIN BOOK_MST BM ON BM.RAWID = CBM.BOOK_RAWID AND BM.DEL_YN = ? \n" 
					+ "\t INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD =BM.COMPANY_CD AND PM.SELECT_YN = ? \n" 
					+ "    WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n" 
					+ "    GROUP BY UM.RAWID \n" 
					+ ") NC ON NC.USER_RAWID = UM.RAWID \n" 
					+ "LEFT JOIN ( \n" 
					+ "    SELECT USER_RAWID, COUNT(COMPANY_CD) USE_CNT \n" 
					+ "    FROM ( \n" 
					+ "        SELECT USER_RAWID, COMPANY_CD \n" 
					+ "        FROM USER_DAILY_PARTNER_REPORT UD \n" 
					+ "        WHERE USER_RAWID IN ( \n" 
					+ "            SELECT RAWID FROM USER_MST \n" 
					+ "            WHERE ACADEMY_RAWID = ? AND \n" 
					+ "            (USER_STATUS_CD = ? OR USER_STATUS_CD = ?) AND DEL_YN = ? \n" 
					+ "        ) \n" 
					+ "        AND CHECK_DT >= TO_CHAR(SYSDATE - (TO_CHAR(SYSDATE, 'D') - 1), 'YYYY-MM-DD') \n" 
					+ "        AND CHECK_DT <= TO_CHAR(LAST_DAY(SYSDATE), 'YYYY-MM-DD') \n" 
					+ "        GROUP BY USER_RAWID, COMPANY_CD \n" 
					+ "    ) \n" 
					+ "    GROUP BY USER_RAWID \n" 
					+ ") UC ON UC.USER_RAWID = UM.RAWID \n" + ord_by; 

				// Bind values follow the placeholders from top to bottom. First come the grade
				// category, academy, 'N', '01' and '03' for the UM subquery. Then the search
				// values, class_rawid for NOT IN, and the fixed values of CC, NC and UC. With two
				// search filters that is 24 values; a new placeholder needs its value at the same
				// position here.
				dataList.add("GRADE_CD");
				dataList.add(academy_rawid);
				dataList.add("N");
				dataList.add("01");
				dataList.add("03");
				dataList.addAll(conditionList);
				dataList.add(class_rawid);
				dataList.add(academy_rawid);
				dataList.add("N");
				dataList.add("01");
				dataList.add("03");
				dataList.add(academy_rawid);
				dataList.add("NC");
				dataList.add("N");
				dataList.add("Y");
				dataList.add(academy_rawid);
				dataList.add("N");
				dataList.add("01");
				dataList.add("03");
				dataList.add(academy_rawid);
				dataList.add("01");
				dataList.add("03");
				dataList.add("N");
				
				// USE_CNT counts report rows from SYSDATE minus (weekday number - 1) days up to
				// the month's last day. With weekday number 4 the lower bound is SYSDATE - 3.
				// GROUP BY USER_RAWID, COMPANY_CD makes each publisher count once.
				rowset = das.select(null, sql, dataList);
				
			} catch (Exception e) {
				logger.error(e);
			}
			
			return  rowset;
		}
		
		
		//수강생 추가 - exemption_list 에 있는 회원을 제외한 회원 목록
				@SuppressWarnings("unchecked")
				public LinkedList<Object> getLeftUserList_aca2013_1(String academy_rawid, String selected_user_list, String class_rawid, String exemption_list, String search_class, String search_text, String search_grade, String ord_by, String ord_sc) {
					// Returns the same columns as getLeftUserList_aca2013, but excludes the users
					// whose ids are in exemption_list rather than the members of class_rawid. Its
					// CLASS_CNT subquery counts links of any academy user, without the delete and
					// status checks.
					LinkedList<String> dataList = new LinkedList<String>();
					LinkedList<Object> rowset = new LinkedList<Object>();
					LinkedList<String> conditionList = new LinkedList<String>();
					String where_condition = "";
					String sql = "";
					// An empty exemption_list becomes "0" and is then expanded into placeholders.
					// "" therefore binds a single "0", and "5,7" gives "?, ?" with "5" and "7"
					// added to exemptionIds. This runs before the try, so a null list throws to
					// the caller.
					exemption_list = exemption_list.equals("") ? "0" : exemption_list;
					LinkedList<String> exemptionIds = new LinkedList<String>();
					exemption_list = inPlaceholders(exemption_list, exemptionIds);
					selected_user_list = selected_user_list.equals("") ? "0" : selected_user_list;
					
					try {
						das = new DAS3(AppConfig.getInstance().getDBName());
						
						//검색어
						if( ! search_text.equals("") ){
							where_condition = "AND UM.NAME LIKE ? ";
							conditionList.add(search_text);
						}
						
						//학년선택
						if( ! search_grade.equals("") ){
							where_condition = where_condition.concat("AND CM2.CODE = ? ");
							conditionList.add(search_grade);
						}

						//학급선택
						if( ! search_class.equals("") ){
							where_condition = where_condition.concat("AND CM.RAWID = ? ");
							conditionList.add(search_class);
						}

						//소팅 조건
						if(ord_by.equals("")){
							ord_by = "ORDER BY CLASS_CNT ,USER_NAME ";
						}else{
							ord_by = " ORDER BY " + orderByColumns(ord_by + " " + ord_sc);
						}
				
						sql = "SELECT DISTINCT UM.RAWID , UM.USER_ID,  UM.USER_NAME, NVL(CC.CLASS_CNT, 0) CLASS_CNT, \n" 
							+ "NVL(NC.NOW_USE_CNT, 0) NOW_USE_CNT, NVL(UC.USE_CNT, 0) USE_CNT \n" 
							+ "FROM ( \n" 
							+ "    SELECT UM.RAWID, UM.NAME AS USER_NAME , UM.USER_ID \n" 
							+ "    FROM USER_MST UM \n" 
							+ "    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID \n"
							+ "    LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n" 
							+ "\t LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = UM.GRADE_CD \n" 
							+ "    WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n"
							+ where_condition + "    AND UM.RAWID NOT IN (" + exemption_list + ") \n"
							+ "    GROUP BY UM.RAWID, UM.NAME, UM.USER_ID, CU.CLASS_RAWID \n" 
							+ ") UM \n" 
							+ "LEFT JOIN ( \n" 
							+ "    SELECT UM.RAWID, COUNT(CU.CLASS_RAWID) CLASS_CNT \n" 
							+ "    FROM CLASS_MST CM \n" 
							+ "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n" 
							+ "    INNER JOIN USER_MST UM ON UM.ACADEMY_RAWID = ? \n" 
							+ "    AND UM.RAWID = CU.USER_RAWID \n" 
							+ "    WHERE CM.ACADEMY_RAWID = ? \n" 
							+ "    AND CM.CLASS_KIND_CD = ? \n" 
							+ "    GROUP BY UM.RAWID \n" 
							+ ") CC ON CC.RAWID = UM.RAWID \n" 
							+ "LEFT JOIN ( \n" 
							+ "    SELECT UM.RAWID USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) NOW_USE_CNT \n" 
							+ "    FROM USER_MST UM \n" 
							+ "    INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID=UM.RAWID \n" 
							+ "\t INNER JOIN CLASS_MST CM ON CM.RAWID=CLM.CLASS_RAWID AND CM.ACADEMY_RAWID=UM.ACADEMY_RAWID \n" 
							+ "\t INNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.CLASS_RAWID=CM.RAWID AND CBM.ACADEMY_RAWID=UM.ACADEMY_RAWID \n" 
							+ "\t AND TO_CHAR(SYSDATE, 'yyyy-mm-dd')  BETWEEN CBM.START_DT AND CBM.END_DT \n" 
							+ "    INNER JOIN BOOK_MST BM ON BM.RAWID = CBM.BOOK_RAWID AND BM.DEL_YN = ? \n" 
							+ "\t INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD =BM.COMPANY_CD AND PM.SELECT_YN = ? \n" 
							+ "    WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n" 
							+ "    GROUP BY UM.RAWID \n" 
							+ ") NC ON NC.USER_RAWID = UM.RAWID \n" 
							+ "LEFT JOIN ( \n" 
							+ "    SELECT USER_RAWID, COUNT(COMPANY_CD) USE_CNT \n" 
							+ "    FROM ( \n" 
							+ "        SELECT USER_RAWID, COMPANY_CD \n" 
							+ "        FROM USER_DAILY_PARTNER_REPORT UD \n" 
							+ "        WHERE USER_RAWID IN ( \n" 
							+ "            SELECT RAWID FROM USER_MST \n" 
							+ "            WHERE ACADEMY_RAWID = ? AND \n" 
							+ "            (USER_STATUS_CD = ? OR USER_STATUS_CD = ?) AND DEL_YN = ? \n" 
							+ "        ) \n" 
							+ "        AND CHECK_DT >= TO_CHAR(SYSDATE - (TO_CHAR(SYSDATE, 'D') - 1), 'YYYY-MM-DD') \n" 
							+ "        AND CHECK_DT <= TO_CHAR(LAST_DAY(SYSDATE), 'YYYY-MM-DD') \n" 
							+ "        GROUP BY USER_RAWID, COMPANY_CD \n" 
							+ "    ) \n" 
							+ "    GROUP BY USER_RAWID \n" 
							+ ") UC ON UC.USER_RAWID = UM.RAWID \n" + ord_by; 

						// Bind order: the five UM subquery values, the search values and the
						// exemption ids. Then academy, academy and 'NC' for CC, 'N', 'Y', academy,
						// 'N', '01' and '03' for NC, and academy, '01', '03' and 'N' for UC.
						dataList.add("GRADE_CD");
						dataList.add(academy_rawid);
						dataList.add("N");
						dataList.add("01");
						dataList.add("03");
						dataList.addAll(conditionList);
						dataList.addAll(exemptionIds);
						dataList.add(academy_rawid);
						dataList.add(academy_rawid);
						dataList.add("NC");
						dataList.add("N");
						dataList.add("Y");
						dataList.add(academy_rawid);
						dataList.add("N");
						dataList.add("01");
						dataList.add("03");
						dataList.add(academy_rawid);
						dataList.add("01");
						dataList.add("03");
						dataList.add("N");
						
						rowset = das.select(null, sql, dataList);
						
					} catch (Exception e) {
						logger.error(e);
					}
					
					return  rowset;
				}
		
		
		//수강생 추가 - 다른 학급에도 소속된 회원이 있는지(멀티클래스) 여부
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public String getMultiClass(String class_rawid, String right_user_list) {
			// Returns "Y" when at least one of the given users also has an NC link to a class
			// other than class_rawid. Otherwise it returns "N", including when the query fails.
			LinkedList<String> dataList = new LinkedList<String>();
			LinkedList<Object> rowset = new LinkedList<Object>();
			String multiYn = "N";
			String sql = "";

			try {
				das = new DAS3(AppConfig.getInstance().getDBName());
				sql = "SELECT CLASS_RAWID, USER_RAWID FROM \n";
				sql = sql + "CLASS_USER_LINK_MST CU \n";
				sql = sql + "WHERE CU.USER_RAWID IN ( \n";
				// With no right_user_list, the users are the current members of class_rawid, read
				// by a subquery. Otherwise the comma list becomes placeholders; for example "3,8"
				// gives IN (?, ?) with "3" and "8" bound.
				if( right_user_list.equals("") ){
					sql = sql + "\tSELECT USER_RAWID FROM CLASS_USER_LINK_MST \n";
					sql = sql + "\tWHERE CLASS_RAWID = ? \n";
					dataList.add(class_rawid);
				}else{
					sql = sql + inPlaceholders(right_user_list, dataList);
				}
				sql = sql + ") \n";
				sql = sql + "AND CU.CLASS_KIND_CD = ? \n";
				sql = sql + "AND CU.CLASS_RAWID <> ? \n";
				// 'NC' and class_rawid are added last because their placeholders follow the IN
				// list.
				dataList.add("NC");
				dataList.add(class_rawid);
				
				rowset = das.select(null, sql, dataList);
				
				if( rowset.size() > 0 ) multiYn = "Y"; 
				
			} catch (Exception e) {
				logger.error(e);
			}

			return multiYn;
		}
		
		
		//수강생 추가 - 학급 소속 회원 rawid 를 콤마로 이은 목록
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public String getInit_rigntList(String class_rawid) {
			// Joins the USER_RAWID values of the class's NC links with commas, in the order the
			// rows come back. No members gives "", and so does a failure.
			LinkedList<String> dataList = new LinkedList<String>();
			LinkedList<Object> rowset = new LinkedList<Object>();
			String init_rightList = "";
			String sql = "";

			try {
				das = new DAS3(AppConfig.getInstance().getDBName());
				sql = "SELECT CU.USER_RAWID \n";
				sql = sql + "FROM CLASS_USER_LINK_MST CU \n";
				sql = sql + "WHERE CU.CLASS_RAWID = ? \n";
				sql = sql + "AND CLASS_KIND_CD = ? \n";
				dataList.add(class_rawid);
				dataList.add("NC");
				
				rowset = das.select(null, sql, dataList);
				
				if( rowset.size() > 0 ){
					LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
					String user_rawid = "";
					
					for( int i=0; i < rowset.size(); i++ ){
						temp = (LinkedHashMap) rowset.get(i);
						user_rawid = temp.get("user_rawid");
						// Each id is prefixed with a comma, and substring(1) later drops the first
						// one. Rows 12 and 34 give ",12,34" and then "12,34", the form
						// inPlaceholders splits.
						init_rightList = init_rightList + "," + user_rawid;
					}
					
					init_rightList = init_rightList.substring(1); //첫번째 글자( , ) "comma"제외시킨다.
				}
				
			} catch (Exception e) {
				logger.error(e);
			}
		
			return init_rightList;
		}
		
		
		//원생목록 (2013 원생편성 탭) 가져오기 :: 학원 코드 클래스에 대한 원생들의 목록
		@SuppressWarnings("unchecked")
		public LinkedList<Object> getRightUserList_aca2013(String academy_rawid, String user_list, String class_rawid, String select_book_rawid, String multi_class_yn) {
			LinkedList<String> dataList = new LinkedList<String>();
			LinkedList<Object> rowset = new LinkedList<Object>();
			String sql = "";
			// This default and the expansion below run before the try. "" becomes "0", so each IN
			// list binds one "0", and a null user_list throws to the caller.
			if(user_list.equals("")){
				user_list = "0";
			}
			LinkedList<String> userIds = new LinkedList<String>();
			// The expanded list appears in three IN lists, so userIds is added to dataList three
			// times, once at each of those positions.
			user_list = inPlaceholders(user_list, userIds);
			
			try {
				das = new DAS3(AppConfig.getInstance().getDBName());
				
				SQLCouponCheck couponChk = new SQLCouponCheck();
				// coupon_yn is "Y" when SQLCouponCheck.checkCouponAcademy returns true, and it is
				// bound into subquery A as USE_COUPON. When it is "N", a current publisher count
				// above 5 is wrapped in the FONT COLOR tag; 6 becomes <FONT
				// COLOR='#FF0000'><B>6</B></FONT>, otherwise just <B>6</B>.
				String coupon_yn = couponChk.checkCouponAcademy(academy_rawid) ? "Y" : "N";
	
				// The final WHERE keeps the current members of class_rawid, while subqueries A, B
				// and C are computed for the ids in user_list. A member not in user_list has no A
				// row, so it gets CLASS_CNT 1 and NOW_USE_CNT <B>0</B>.
				sql = "/* use:WEB; method-name:" + getClass().getName() + " */\n"
					+ "SELECT RAWID , USER_ID, USER_NAME, NVL(CLASS_CNT, 1) CLASS_CNT, NOW_USE_CNT, NOW_USE_LIST, USE_CNT \n" 
					+ "FROM( \n" 
					+ "SELECT UM.RAWID, UM.USER_ID,  UM.NAME AS USER_NAME, \n" 
					+ "CASE \n" 
					+ "    WHEN A.MULTICLASS = 'Y' THEN C.CLASS_CNT + 1 \n" 
					+ "    ELSE 1 \n" 
					+ "END CLASS_CNT, \n" 
					+ "CASE \n" 
					+ "    WHEN USE_COUPON = 'N' AND NVL(A.NOW_USE_CNT, 0) > 5 THEN '<FONT COLOR=''#FF0000''><B>'||NVL(A.NOW_USE_CNT, 0)||'</B></FONT>' \n" 
					+ "    ELSE '<B>'||NVL(A.NOW_USE_CNT, 0)||'</B>' \n" 
					+ "END NOW_USE_CNT, \n" 
					+ "A.COMPANY_NAME NOW_USE_LIST, NVL(B.USE_CNT, 0) USE_CNT \n" 
					+ "FROM USER_MST UM  \n"
					+ "LEFT JOIN ( \n" 
					+ "    SELECT ? MULTICLASS, RAWID, ? USE_COUPON, COUNT(COMPANY_CD) NOW_USE_CNT, \n" 
					+ "    SUBSTR(XMLAGG(XMLELEMENT(x, ','||NAME)ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_NAME \n" 
					+ "    FROM ( \n" 
					+ "        SELECT RAWID, COMPANY_CD, NAME \n" 
					+ "        FROM ( \n" 
					+ "            SELECT UM.RAWID, PM.COMPANY_CD, PM.NAME \n" 
					+ "            FROM USER_MST UM \n" 
					+ "\t\t\t LEFT JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = ? AND \n"
					+ "\t\t\t CB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND \n"
					+ "\t\t\t CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND CB.ACADEMY_RAWID = ? \n"
					+ "\t\t\t LEFT JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n"
					+ "            LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? \n" 
					+ "            WHERE UM.RAWID IN ("+user_list+") AND UM.DEL_YN = ? \n";
				// With multi_class_yn "Y", UNION ALL adds the publishers of the user's own current
				// USER_BOOK_LINK_MST books to those of the class's current books. The GROUP BY
				// RAWID, COMPANY_CD, NAME that follows removes repeats, so a publisher found both
				// ways counts once.
				if(multi_class_yn.equals("Y")){
					sql = sql.concat("            UNION ALL \n"
					+ "            SELECT UB.USER_RAWID, PM.COMPANY_CD, PM.NAME \n"
					+ "            FROM USER_MST UM \n"
					+ "            INNER JOIN USER_BOOK_LINK_MST UB ON UB.USER_RAWID=UM.RAWID AND UM.ACADEMY_RAWID=UB.ACADEMY_RAWID \n"
					+ "\t\t\t\t AND UB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
					+ "\t\t\t\t AND UB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
					+ "            INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID AND BM.DEL_YN = 'N' \n"
					+ "            INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? \n"
					+ "            WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = 'N' AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n");
				}
				// COMPANY_NAME joins ','||NAME with XMLAGG in name order, and SUBSTR(..., 2) drops
				// the leading comma, so publishers B and A give 'A,B'.
				sql = sql.concat("        ) \n" 
					+ "        GROUP BY RAWID, COMPANY_CD, NAME \n" 
					+ "    ) \n" 
					+ "    GROUP BY RAWID \n" 
					+ ") A ON A.RAWID = UM.RAWID \n" 
					+ "LEFT JOIN ( \n" 
					+ "    SELECT USER_RAWID, COUNT(DISTINCT COMPANY_CD) USE_CNT \n" 
					+ "    FROM USER_MST UM \n" 
					+ "\t INNER JOIN USER_DAILY_PARTNER_REPORT PR ON PR.USER_RAWID=UM.RAWID \n"
					+ "\t \tAND PR.CHECK_DT >= TO_CHAR(SYSDATE, 'YYYY-MM')||'-01' "
					+ "   WHERE USER_RAWID IN ("+user_list+") \n"
					+ "\t AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) " 
					+ "   AND UM.DEL_YN = ? \n" 
					+ "    GROUP BY USER_RAWID \n" 
					+ ") B ON B.USER_RAWID = UM.RAWID \n"
					+ "LEFT JOIN ( \n" 
					+ "    SELECT USER_RAWID, COUNT(CLASS_RAWID) CLASS_CNT \n" 
					+ "    FROM CLASS_USER_LINK_MST \n" 
					+ "    WHERE CLASS_RAWID <> ? AND USER_RAWID IN ("+user_list+") \n" 
					+ "    GROUP BY USER_RAWID \n" 
					+ ") C ON C.USER_RAWID = UM.RAWID \n" 
					+ "WHERE UM.RAWID IN ( \n"
					+ "\tSELECT UM.RAWID FROM CLASS_USER_LINK_MST CU "
					+ "\tINNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID "
					+ "\tWHERE CU.CLASS_RAWID = ? "
					+ "\tAND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) AND UM.DEL_YN = ? )) \n");
				// Bind values follow the text order, with the four multi-class values only when
				// that part is present. With 2 users that is 20 values, or 24 with multi_class_yn
				// "Y". For CLASS_CNT, a user in 2 other classes gives C.CLASS_CNT + 1 = 3. A user
				// in none has no C row, the sum is null, and the outer NVL makes it 1.
				dataList.add(multi_class_yn);
				dataList.add(coupon_yn);
				dataList.add(class_rawid);
				dataList.add(academy_rawid); //CB.ACADEMY_RAWID
				dataList.add("Y"); //PM.SELECT_YN
				dataList.addAll(userIds);
				dataList.add("N"); //UM.DEL_YN
				if(multi_class_yn.equals("Y")){
					dataList.add("Y");
					dataList.add(academy_rawid); //UM.ACADEMY_RAWID
					dataList.add("01");
					dataList.add("03");
				}
				dataList.addAll(userIds);
				dataList.add("01");
				dataList.add("03");
				dataList.add("N"); //UM.DEL_YN
				dataList.add(class_rawid); //C.CLASS_RAWID
				dataList.addAll(userIds);
				dataList.add(class_rawid); //CU.CLASS_RAWID
				dataList.add("01"); //UM.USER_STATUS_CD
				dataList.add("03");
				dataList.add("N"); //UM.DEL_YN
				
				rowset = das.select(null, sql, dataList);
			
			} catch (Exception e) {
				logger.error(e);
			}
			
			return rowset;
		}
		
		
		//수강생 추가 - 필수 구매 교재 리스트
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public LinkedList<Object> getEssentialBuyBookList(String class_rawid) {
			// For each series and book linked to the class with an END_DT not yet passed, collects
			// the class members who have a WS_BUYBOOK_MST row for that book with BUY_YN 'N'.
			// USER_INFO joins each such user's name and bracketed user id, followed by '<br />',
			// in sorted order.
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<String> dataList = new LinkedList<String>();
			String sql = "";
			
			try {
				das = new DAS3(AppConfig.getInstance().getDBName());
				sql = "SELECT SERIES_NAME, BOOK_NAME, \n"
					+ "XMLAGG(XMLELEMENT(x, USER_INFO||'<br />') ORDER BY USER_INFO).EXTRACT('//text()').GetStringVal() USER_INFO \n"
					+ "FROM ( \n"
					+ "    SELECT UM.NAME||'['||UM.USER_ID||']' USER_INFO, SM.SERIES_NAME, BM.BOOK_NAME \n"
					+ "    FROM CLASS_MST CM \n"
					+ "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n" 
					+ "    INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID  \n" 
					+ "    INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CM.RAWID \n"
					+ "    INNER JOIN WS_BUYBOOK_MST WB ON WB.MEMBER_RAWID = CU.USER_RAWID \n"
					+ "    INNER JOIN BOOK_MST BM ON BM.RAWID = WB.BOOK_RAWID \n"
					+ "    INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n"
					+ "    AND WB.BOOK_RAWID = CB.BOOK_RAWID \n"
					+ "    WHERE CM.RAWID = ? AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND WB.BUY_YN = ? \n"
					+ ") \n"
					+ "GROUP BY SERIES_NAME, BOOK_NAME \n";
				
				// Two values: class_rawid for CM.RAWID and 'N' for BUY_YN.
				dataList.add(class_rawid);
				dataList.add("N");
				rowset = das.select(null, sql, dataList);
				
			} catch (Exception e) {
				logger.error(e);
			}
			
			return rowset; 
			
		}
		
		

		
		
		
		//원생목록 (구버전 원생편성 탭) 가져오기 :: 학원 코드 클래스에 대한 원생들의 목록
		@SuppressWarnings("unchecked")
		public LinkedList<Object> getRightUserList_aca(String academy_rawid, String user_list, String class_rawid, String select_book_rawid, String multi_class_yn) {
			LinkedList<String> dataList = new LinkedList<String>();
			LinkedList<Object> rowset = new LinkedList<Object>();
			String sql = "";
			// book_rawid defaults to "0" and takes select_book_rawid when that is set. Like
			// user_list, it is expanded into placeholders before the try, so a null
			// select_book_rawid or user_list throws to the caller.
			String book_rawid = "0";
			if(user_list.equals("")){
				user_list = "0";
			}
			if(!select_book_rawid.equals("")){
				book_rawid = select_book_rawid;
			}
			LinkedList<String> userIds = new LinkedList<String>();
			user_list = inPlaceholders(user_list, userIds);
			LinkedList<String> bookIds = new LinkedList<String>();
			book_rawid = inPlaceholders(book_rawid, bookIds);
			
			try {
				das = new DAS3(AppConfig.getInstance().getDBName());
				
				SQLCouponCheck couponChk = new SQLCouponCheck();
				String coupon_yn = couponChk.checkCouponAcademy(academy_rawid) ? "Y" : "N";
				
				// A non-null, non-empty class_rawid picks the query that takes publishers from
				// that class's current book links and counts other NC classes. Otherwise
				// publishers come from the books in select_book_rawid.
				if( class_rawid != null && ! class_rawid.equals("") ){
					sql = "/* use:WEB; method-name:" + getClass().getName() + " */\n"
						+ "SELECT RAWID, USER_ID, USER_NAME, NVL(CLASS_CNT, 1) CLASS_CNT, NOW_USE_CNT, NOW_USE_LIST, USE_CNT \n" 
						+ "FROM( \n" 
						+ "SELECT UM.RAWID, UM.USER_ID, UM.NAME AS USER_NAME, \n" 
						+ "CASE \n" 
						+ "    WHEN A.MULTICLASS = 'Y' THEN C.CLASS_CNT + 1 \n" 
						+ "    ELSE 1 \n" 
						+ "END CLASS_CNT, \n" 
						+ "CASE \n" 
						+ "    WHEN USE_COUPON = 'N' AND NVL(A.NOW_USE_CNT, 0) > 5 THEN '<FONT COLOR=''#FF0000''><B>'||NVL(A.NOW_USE_CNT, 0)||'</B></FONT>' \n" 
						+ "    ELSE '<B>'||NVL(A.NOW_USE_CNT, 0)||'</B>' \n" 
						+ "END NOW_USE_CNT, \n" 
						+ "A.COMPANY_NAME NOW_USE_LIST, NVL(B.USE_CNT, 0) USE_CNT \n" 
						+ "FROM USER_MST UM  \n"
						+ "LEFT JOIN ( \n" 
						+ "    SELECT ? MULTICLASS, RAWID, ? USE_COUPON, COUNT(COMPANY_CD) NOW_USE_CNT, \n" 
						+ "    SUBSTR(XMLAGG(XMLELEMENT(x, ','||NAME)ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_NAME \n" 
						+ "    FROM ( \n" 
						+ "        SELECT RAWID, COMPANY_CD, NAME \n" 
						+ "        FROM ( \n" 
						+ "            SELECT UM.RAWID, PM.COMPANY_CD, PM.NAME \n" 
						+ "            FROM USER_MST UM \n" 
						+ "\t\t\t LEFT JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = ? AND \n"
						+ "\t\t\t CB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND \n"
						+ "\t\t\t CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND CB.ACADEMY_RAWID = ? \n"
						+ "\t\t\t LEFT JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n"
						+ "            LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? \n"
						+ "            WHERE UM.RAWID IN ("+user_list+") AND UM.DEL_YN = ? \n";
					if(multi_class_yn.equals("Y")){
						sql = sql.concat("            UNION ALL \n"
						+ "            SELECT UB.USER_RAWID, PM.COMPANY_CD, PM.NAME \n"
						+ "            FROM USER_MST UM \n"
						+ "            INNER JOIN USER_BOOK_LINK_MST UB ON UB.USER_RAWID=UM.RAWID AND UM.ACADEMY_RAWID=UB.ACADEMY_RAWID \n"
						+ "\t\t\t\t AND UB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "\t\t\t\t AND UB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "            INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID AND BM.DEL_YN = 'N' \n"
						+ "            INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? \n"
						+ "            WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = 'N' AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n");
					}
					// Unlike getRightUserList_aca2013, the final WHERE keeps the ids in user_list
					// that have status '01' or '03' and are not deleted, rather than the class's
					// members. C counts only NC links.
					sql = sql.concat("        ) \n" 
						+ "        GROUP BY RAWID, COMPANY_CD, NAME \n" 
						+ "    ) \n" 
						+ "    GROUP BY RAWID \n" 
						+ ") A ON A.RAWID = UM.RAWID \n" 
						+ "LEFT JOIN ( \n" 
						+ "    SELECT USER_RAWID, COUNT(DISTINCT COMPANY_CD) USE_CNT \n" 
						+ "    FROM USER_MST UM \n" 
						+ "\t INNER JOIN USER_DAILY_PARTNER_REPORT PR ON PR.USER_RAWID=UM.RAWID \n"
						+ "\t \tAND PR.CHECK_DT >= TO_CHAR(SYSDATE, 'YYYY-MM')||'-01' "
						+ "   WHERE USER_RAWID IN ("+user_list+") \n"
						+ "\t AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) " 
						+ "   AND UM.DEL_YN = ? \n" 
						+ "    GROUP BY USER_RAWID \n" 
						+ ") B ON B.USER_RAWID = UM.RAWID \n" 
						+ "LEFT JOIN ( \n" 
						+ "    SELECT USER_RAWID, COUNT(CLASS_RAWID) CLASS_CNT \n" 
						+ "    FROM CLASS_USER_LINK_MST \n" 
						+ "    WHERE CLASS_RAWID <> ? AND USER_RAWID IN ("+user_list+") AND CLASS_KIND_CD = ? \n" 
						+ "    GROUP BY USER_RAWID \n" 
						+ ") C ON C.USER_RAWID = UM.RAWID \n"
						+ "WHERE UM.RAWID IN ("+user_list+") \n"
						+ "AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) AND UM.DEL_YN = ? ) \n");
					// Bind order for this branch: MULTICLASS, USE_COUPON, class, academy, 'Y', the
					// ids and 'N', then the four multi-class values when used. Next come the ids
					// with '01', '03' and 'N' for B, then class, the ids and 'NC' for C. Last are
					// the ids with '01', '03' and 'N' for the final WHERE, so userIds appears four
					// times.
					dataList.add(multi_class_yn);
					dataList.add(coupon_yn);
					dataList.add(class_rawid);
					dataList.add(academy_rawid); //CB.ACADEMY_RAWID
					dataList.add("Y"); //PM.SELECT_YN
					dataList.addAll(userIds);
					dataList.add("N"); //UM.DEL_YN
					if(multi_class_yn.equals("Y")){
						dataList.add("Y"); //PM.SELECT_YN
						dataList.add(academy_rawid); //UM.ACADEMY_RAWID
						dataList.add("01");
						dataList.add("03");
					}
					dataList.addAll(userIds);
					dataList.add("01");
					dataList.add("03");
					dataList.add("N"); //UM.DEL_YN
					dataList.add(class_rawid); //C.CLASS_RAWID
					dataList.addAll(userIds);
					dataList.add("NC"); //C.CLASS_KIND_CD
					dataList.addAll(userIds);
					dataList.add("01");
					dataList.add("03");
					dataList.add("N"); //UM.DEL_YN
				}else{
					// Without a class, FROM USER_MST UM, BOOK_MST BM pairs every listed user with
					// every selected book, so each user gets the publishers of all selected books.
					sql = "/* use:WEB; method-name:" + getClass().getName() + " */\n"
						+ "SELECT UM.RAWID, UM.USER_ID, UM.NAME AS USER_NAME, \n" 
						+ "CASE \n" 
						+ "    WHEN A.MULTICLASS = 'Y' THEN C.CLASS_CNT + 1 \n" 
						+ "    ELSE 1 \n" 
						+ "END CLASS_CNT, \n" 
						+ "CASE \n" 
						+ "    WHEN USE_COUPON = 'N' AND NVL(A.NOW_USE_CNT, 0) > 5 THEN '<FONT COLOR=''#FF0000''><B>'||NVL(A.NOW_USE_CNT, 0)||'</B></FONT>' \n" 
						+ "    ELSE '<B>'||NVL(A.NOW_USE_CNT, 0)||'</B>' \n" 
						+ "END NOW_USE_CNT, \n" 
						+ "A.COMPANY_NAME NOW_USE_LIST, NVL(B.USE_CNT, 0) USE_CNT \n" 
						+ "FROM USER_MST UM  \n"
						+ "LEFT JOIN ( \n" 
						+ "    SELECT ? MULTICLASS, RAWID, ? USE_COUPON, COUNT(COMPANY_CD) NOW_USE_CNT, \n" 
						+ "    SUBSTR(XMLAGG(XMLELEMENT(x, ','||NAME)ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_NAME \n" 
						+ "    FROM ( \n" 
						+ "        SELECT RAWID, COMPANY_CD, NAME \n" 
						+ "        FROM ( \n" 
						+ "            SELECT UM.RAWID, PM.COMPANY_CD, PM.NAME \n" 
						+ "            FROM USER_MST UM, BOOK_MST BM \n" 
						+ "            INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? \n" 
						+ "            WHERE UM.RAWID IN ("+user_list+") \n"
						+ "            AND BM.RAWID IN ("+book_rawid+") \n";
					// The multi-class part adds the publishers of each listed user's current
					// USER_BOOK_LINK_MST rows. Unlike the class branch, it has no academy or
					// status filter.
					if(multi_class_yn.equals("Y")){
						sql = sql.concat("            UNION ALL \n"
						+ "            SELECT UM.RAWID, PM.COMPANY_CD, PM.NAME \n"
						+ "            FROM USER_BOOK_LINK_MST UB \n"
						+ "            INNER JOIN USER_MST UM ON UM.RAWID = UB.USER_RAWID \n"
						+ "            INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID \n"
						+ "            INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? \n"
						+ "            WHERE UB.USER_RAWID IN ("+user_list+") AND \n"
						+ "            UB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND \n"
						+ "            UB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n");
					}
					// Here C counts every class link of the user, whatever its kind, and the final
					// WHERE keeps the listed ids without status checks.
					sql = sql.concat("        ) \n" 
						+ "        GROUP BY RAWID, COMPANY_CD, NAME \n" 
						+ "    ) \n" 
						+ "    GROUP BY RAWID \n" 
						+ ") A ON A.RAWID = UM.RAWID \n" 
						+ "LEFT JOIN ( \n" 
						+ "    SELECT USER_RAWID, COUNT(DISTINCT COMPANY_CD) USE_CNT \n" 
						+ "    FROM USER_DAILY_PARTNER_REPORT \n" 
						+ "    WHERE USER_RAWID IN ("+user_list+") \n" 
						+ "    AND CHECK_DT >= TO_CHAR(SYSDATE, 'YYYY-MM')||'-01' \n" 
						+ "    GROUP BY USER_RAWID \n" 
						+ ") B ON B.USER_RAWID = UM.RAWID \n" 
						+ "LEFT JOIN ( \n" 
						+ "    SELECT USER_RAWID, COUNT(CLASS_RAWID) CLASS_CNT \n" 
						+ "    FROM CLASS_USER_LINK_MST \n" 
						+ "    WHERE USER_RAWID IN ("+user_list+") \n" 
						+ "    GROUP BY USER_RAWID \n" 
						+ ") C ON C.USER_RAWID = UM.RAWID \n" 
						+ "WHERE UM.RAWID IN ("+user_list+") \n");
					// Bind order: MULTICLASS, USE_COUPON, 'Y', user ids and book ids. Then 'Y' and
					// user ids for the multi-class part when used, and user ids for B, C and the
					// final WHERE. With 2 users, 1 book and multi_class_yn 'N' that is 3 + 2 + 1 +
					// 6 = 12 values.
					dataList.add(multi_class_yn);
					dataList.add(coupon_yn);
					dataList.add("Y");
					dataList.addAll(userIds);
					dataList.addAll(bookIds);
					if(multi_class_yn.equals("Y")){
						dataList.add("Y");
						dataList.addAll(userIds);
					}
					dataList.addAll(userIds);
					dataList.addAll(userIds);
					dataList.addAll(userIds);
				}
				
				rowset = das.select(null, sql, dataList);
			
			} catch (Exception e) {
				logger.error(e);
			}
			
			return rowset;
		}
		
		
		
		// 선택한 날짜의 숙제/시험/교재/라이팅 내역 조회 (enquiryType 별)
		public LinkedList<Object> enquiry(String academy_rawid, String enquiryType, String class_rawid, String subject_dt) {
			// Runs one of four queries for a class and a 'YYYY-MM-DD' day, chosen by enquiryType.
			// "homework", "test", "book" and "writing" match the calendar codes '1', '2', '3' and
			// '4'.
			LinkedList<String> dataList = new LinkedList<String>();
			LinkedList<Object> rowset = new LinkedList<Object>();
			
			String sql = "";
			
			try {
				das = new DAS3(AppConfig.getInstance().getDBName());
				if (enquiryType.equals("homework")) {
					// Grouping by title, date, book and CLASS_HOMEWORK_TRX_RAWID turns the
					// per-user homework rows into one row per class assignment. TOTAL counts those
					// rows; for example, one assignment given to 20 members is one row with TOTAL
					// 1.
					sql = "\n"
						+ "  SELECT TITLE ,SUBJECT_DT ,BOOK_NAME , COUNT(*) OVER() AS TOTAL  \n"
						+ "  FROM( \n"
						+ "          SELECT UH.TITLE \n" 
						+ "                   , TO_CHAR(UH.SUBJECT_DT,'YYYY-MM-DD') AS SUBJECT_DT \n"
						+ "                   , BM.BOOK_NAME\n"
						+ "                   , UH.CLASS_HOMEWORK_TRX_RAWID  \n"
						+ "          FROM USER_HOMEWORK_TRX UH \n"
						+ "          INNER JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID \n"
						+ "  \t      INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL  \n" 
						+ "  \t      WHERE UH.CLASS_RAWID = ?  \n"
						+ "  \t      AND TO_CHAR (UH.SUBJECT_DT, 'YYYY-MM-DD') = ?  \n"
						+ "          AND UH.USER_RAWID IN  \n"
						+ "                                          ( SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ? )  \n"
						+ "          AND UH.DEL_YN = 'N'   \n"
						+ "          AND UH.CLASS_HOMEWORK_TRX_RAWID IS NOT NULL  \n"
						+ "          GROUP BY UH.TITLE , UH.SUBJECT_DT, BM.BOOK_NAME, UH.CLASS_HOMEWORK_TRX_RAWID  \n"
						+ "   )ORDER BY BOOK_NAME, TITLE  ";
					dataList.add(class_rawid);
					dataList.add(subject_dt);
					dataList.add(class_rawid);
				} else if (enquiryType.equals("test")) {
					sql = "\n"
						+ " SELECT RAWID, CLASS_RAWID, TEST_DT, TEST_SCOPE, PASS_CNT, TOTAL_CNT FROM \n"
						+ " ( \n"
						+ " SELECT /*+ index(tr IDX_TESTWIZARD_QUIZ_TRX_UK1) */  TM.RAWID, TR.USER_RAWID, TR.CREATE_DT, TR.CLASS_RAWID, TM.TEST_DT, TM.TEST_SCOPE, \n"
						+ " SUM(NVL2(TR.CREATE_DT, 1,0)) OVER(PARTITION BY TM.RAWID) AS PASS_CNT, \n"
						+ " COUNT(TM.RAWID) OVER(PARTITION BY TM.RAWID) AS TOTAL_CNT \n" 
						+ " FROM TESTWIZARD_QUIZ_TRX TR \n"
						+ " INNER JOIN TESTWIZARD_QUIZ_MST TM ON TM.RAWID = TR.TESTWIZARD_QUIZ_RAWID \n"
						+ " AND TM.ACADEMY_RAWID = ? \n"
						+ " AND TO_CHAR(TO_DATE(TM.TEST_DT), 'YYYY-MM-DD') = ? \n"
						+ " AND TM.ONLINE_YN = 'Y' \n"
						+ " AND TM.TEXT_BOOK_YN = 'N' \n"
						+ " INNER JOIN CLASS_MST CM ON CM.RAWID = TR.CLASS_RAWID \n"
						+ " AND CM.RAWID = ? \n"
						+ " INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.CLASS_RAWID = CM.RAWID \n"
						+ " INNER JOIN USER_MST UM ON UM.RAWID = CLM.USER_RAWID AND UM.RAWID = TR.USER_RAWID \n"
						+ " WHERE TR.CLASS_RAWID = ? \n"
						+ " ) GROUP BY RAWID, CLASS_RAWID, TEST_DT, TEST_SCOPE, PASS_CNT, TOTAL_CNT ";
					dataList.add(academy_rawid);
					dataList.add(subject_dt);
					dataList.add(class_rawid);
					dataList.add(class_rawid);
				} else if (enquiryType.equals("book")) {
					// Lists the books whose class link ends on the chosen day, with their
					// publisher. TOTAL_CNT is the number of such books per end date.
					sql = "\n" 
						+ " SELECT PM.NAME AS COMPANY_NAME, BM.BOOK_NAME , TO_CHAR(CB.END_DT, 'YYYY-MM-DD') AS END_DT, \n"
						+ " COUNT(BM.RAWID) OVER(PARTITION BY CB.END_DT) AS TOTAL_CNT \n"
						+ " FROM CLASS_BOOK_LINK_MST CB \n"
						+ " INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n"
						+ " INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n"
						+ " WHERE CB.CLASS_RAWID = ? \n"
						+ " AND TO_CHAR(CB.END_DT, 'YYYY-MM-DD') = ? ";
					dataList.add(class_rawid);
					dataList.add(subject_dt);					
				} else if (enquiryType.equals("writing")) {
					// TITLE2 joins the book name and the content title with ' / '. Oracle's '' is
					// NULL, so the DECODE adds no separator when BOOK_NAME is null, giving 'B /
					// U1' or just 'U1'.
					sql = "\n"
						+ "  SELECT  COUNT(*) OVER() AS TOTAL   \n"
					    + "           , WC.RAWID AS RAWID  \n"
					    + "           , WC.CLASS_RAWID  \n"
					    + "           , TO_CHAR(WC.SUBJECT_DT , 'YYYY-MM-DD') AS SUBJECT_DT  \n"
					    + "           , BM.RAWID AS BOOK_RAWID  \n"
					    + "           , BM.BOOK_NAME  \n"
					    + "           , BM.BOOK_NAME || DECODE(BM.BOOK_NAME , '','',' / ')|| CT.TITLE AS TITLE2   \n"
					    + "           , WC.CONTENTS_RAWID    \n"
					    + "           , CT.TITLE    \n"
					    + "           , WC.WRITING_TITLE   \n"
					    + "           , WC.WRITING_TYPE_CD   \n"
					    + "           , WC.LIMIT_TYPE_CD  \n"
					    + "           , DECODE(WC.RAWID, NULL, 'X', 'O') AS CLASS_WRITING_YN   \n"
					    + "           , NVL(WC.CLASS_HOMEWORK_RAWID,'') AS CLASS_HOMEWORK_RAWID  \n"
					    + " FROM WRITING_CLASS_TRX WC \n"
					    + " INNER JOIN CLASS_MST CM ON CM.RAWID = WC.CLASS_RAWID \n"
					    +" LEFT JOIN BOOK_MST BM ON BM.RAWID = WC.BOOK_RAWID \n"
					    +" LEFT JOIN  CONTENTS_MST CT ON CT.RAWID = WC.CONTENTS_RAWID AND CT.DEL_YN = 'N'  \n"
					    +" WHERE WC.CLASS_RAWID = ?  \n"
					    +" AND TO_CHAR(WC.SUBJECT_DT, 'YYYY-MM-DD') = ?  \n"
					    + " ORDER BY CLASS_WRITING_YN DESC, SUBJECT_DT DESC ";
					dataList.add(class_rawid);
					dataList.add(subject_dt);					
				}
				// Each branch adds its own values right after setting its SQL, so the bind list
				// matches whichever query runs.
				rowset = das.select(null, sql, dataList);
						
			} catch (Exception e) {
				logger.error(e);
			}

			return rowset;
		}
		
		
		/**
		 * 학급 삭제 (2013) - 학급 정보는 CLASS_DEL_TRX 테이블로 옮긴 뒤 삭제
		 *  
		 * @param academy_rawid
		 * @param class_rawid
		 */ 
		@SuppressWarnings({"unchecked", "rawtypes"})
		public int deleteClass(String academy_rawid, String class_rawid, String user_rawid, String user_type) {
			// Returns 1 after all steps commit together, and 0 on any failure after the whole
			// transaction is rolled back.
			int returnValue = 0;
			LinkedList<String> dataList = new LinkedList<String>();
			LinkedList<String> userLinkList = new LinkedList<String>();
			LinkedList<String> ownerList = new LinkedList<String>();

			LinkedList<Object> rowset = new LinkedList<Object>();
			Connection conn = null;
			String sql = "";
			try {
				das = new DAS3(AppConfig.getInstance().getDBName());
				// Every statement below except the homework lookup runs on conn, so the commit at
				// the end applies them all at once.
				conn = das.beginTrans();
				// dataList holds class_rawid alone and is reused by every later statement. Those
				// statements filter by class, not by academy.
				dataList.add(class_rawid);

				/** copy class_mst into class_del_trx */
				sql = "INSERT INTO CLASS_DEL_TRX (RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, DESCRIPTION, PRODUCT_RAWID, LC_STUDY_CD, DICTATION_LEVEL_CD, "
						+ "         CREATE_DT, GRADE_CD, UPDATED_BY, USER_TYPE, UPDATE_DT, WORD_RATE_CD, OH_CODE, DEL_YN, CLASS_TYPE_CD, DEL_DT, "
						+ "\t\t  EXPIRE_DT, CLASS_KIND_CD, INFO_CURRI_PERIOD, HOMEWORK_DISPLAY_PERIOD, STUDY_OPTION ) "
						+ "SELECT   RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, DESCRIPTION, PRODUCT_RAWID, LC_STUDY_CD, DICTATION_LEVEL_CD, "
						+ "         CREATE_DT, GRADE_CD, UPDATED_BY, USER_TYPE, UPDATE_DT, WORD_RATE_CD, OH_CODE, DEL_YN, CLASS_TYPE_CD, SYSDATE, "
						+ "\t\t  EXPIRE_DT, CLASS_KIND_CD, INFO_CURRI_PERIOD, HOMEWORK_DISPLAY_PERIOD, STUDY_OPTION  "
						+ "  FROM   CLASS_MST WHERE   RAWID = ? AND ACADEMY_RAWID = ? ";
				ownerList.add(class_rawid);
				ownerList.add(academy_rawid);

				// The copy into CLASS_DEL_TRX reads the CLASS_MST row, so it must run before that
				// row is deleted. DEL_DT is set to SYSDATE. It copies only a class of the caller's
				// academy; when it copies none, nothing is deleted and the method returns 0.
				if (das.execute(conn, sql, ownerList) == 0) {
					throw new Exception("no class " + class_rawid + " in academy " + academy_rawid);
				}

				/** class_user_link_trx 에 작업자 이력(삭제) 추가 */
				sql = "INSERT INTO CLASS_USER_LINK_TRX (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, CREATE_BY, USER_TYPE_CD, WORK_TYPE_CD, OH_CODE)"
					+ "SELECT SEQ_CLASS_USER_LINK_TRX.NEXTVAL, CLASS_RAWID, USER_RAWID, SYSDATE, ?, ?, 'D', '' FROM CLASS_USER_LINK_MST "
					+ "WHERE USER_RAWID IN (SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ?) AND CLASS_RAWID = ?";
				// The history insert reads CLASS_USER_LINK_MST, so it runs before those links are
				// deleted. Each link gets a SEQ_CLASS_USER_LINK_TRX id, the acting user_rawid and
				// user_type, and WORK_TYPE_CD 'D'.
				userLinkList.add(user_rawid);
				userLinkList.add(user_type);
				userLinkList.add(class_rawid);
				userLinkList.add(class_rawid);
				das.execute(conn, sql, userLinkList);

				/** delete from class_user_link_mst */
				sql = "DELETE FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ?";
				das.execute(conn, sql, dataList);

				/** delete from class_mst */
				sql = "DELETE FROM CLASS_MST WHERE RAWID = ?";
				das.execute(conn, sql, dataList);

				/** delete from class_series_mst - 학급 시리즈 */
				sql = "DELETE FROM CLASS_SERIES_MST WHERE CLASS_RAWID = ?";
				das.execute(conn, sql, dataList);

				/** 최근 32일 이내의 미완료 숙제는 삭제 처리 */
				sql = "select rawid from user_homework_trx where class_rawid = ?"
					+ " and del_yn = 'N' and progress != 100 and subject_dt > sysdate-32";
				// The lookup only decides whether the update runs, and both use the same filter.
				// It matches undeleted homework of the class with progress other than 100 and
				// SUBJECT_DT within the last 32 days. The lookup passes null instead of conn.
				rowset = das.select(null, sql, dataList);
				
				if(rowset.size() > 0) {
					sql = "update user_homework_trx set del_yn = 'Y' where class_rawid = ?" 
						+ " and del_yn = 'N' and progress != 100 and subject_dt > sysdate-32";
					das.execute(conn, sql, dataList);
				}

				/** initializes class book link mst */
				sql = "DELETE FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ?";
				das.execute(conn, sql, dataList);

				/* MOVE USER - BOOK - LINK HST~*/
				sql = "INSERT INTO USER_BOOK_LINK_HST \n"
					+ "SELECT SEQ_USER_BOOK_LINK_HST.NEXTVAL, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, BOOK_RAWID, START_DT, END_DT, \n"
					+ "SYSDATE, CREATE_BY, USER_TYPE_CD, 'D' FROM USER_BOOK_LINK_MST \n"
					+ "WHERE CLASS_RAWID = ?";
				// The insert has no column list, so the selected values fill USER_BOOK_LINK_HST by
				// column position, and the table's columns must stay in this order. It runs before
				// the delete below, so the links are copied first, with SYSDATE and 'D' added.
				das.execute(conn, sql, dataList);
				/* ~END MOVE USER - BOOK - LINK HST*/

				/** initializes user_book_link_mst */
				sql = "DELETE FROM USER_BOOK_LINK_MST WHERE CLASS_RAWID = ?";
				das.execute(conn, sql, dataList);

				das.commit(conn);

				returnValue = 1;

			} catch (Exception e) {
				// Any failure, including the missing-class exception, rolls back every statement
				// on conn and returns 0.
				returnValue = 0;
				das.rollback(conn);
				e.printStackTrace();
			}
			return returnValue;
		}
	}
