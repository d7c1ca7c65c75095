/*
 * Returns, for each user, a display name with three counts: classes, distinct partner companies
 * from books, and distinct companies accrued in the current month. With no class_rawid it works on
 * an explicit user list, and a multi_class value of "Y" adds counts from the users' linked
 * classes. With a class_rawid it works on that class's members, and a multi_class value of "Y"
 * adds rows from their other classes. The SQL text and its bind list are built in parallel, and
 * the order of added values must match the ? marks. The raw row list is returned, and failures are
 * logged and rethrown.
 */
package com.garvetec.bizwork.ajax.academy.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Per-user class, company and accrued usage counts
 */
public class SQLUseList {
	/**
	 * Overwritten at the start of each getUseList call and by the class branch, so the instance's
	 * calls share it.
	 */
	private String sql = "";
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Splits a comma-separated id list and trims each entry; "" yields one empty id and null
	 * throws.
	 */
	private LinkedList<String> splitIds(String list) {
		LinkedList<String> ids = new LinkedList<String>();
		for (String id : list.split(",")) {
			ids.add(id.trim());
		}
		return ids;
	}

	/**
	 * Joins count question marks with commas, e.g. 2 gives "?,?".
	 */
	private String placeholders(int count) {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				marks.append(",");
			}
			marks.append("?");
		}
		return marks.toString();
	}
	
	@SuppressWarnings({ "rawtypes" })
	public LinkedList getUseList(String user_list, String class_rawid, String multi_class, String book_list, String academy_rawid){
		// The bind values, appended in the same order as the ? marks in the SQL text being built.
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "/* use:WEB; method-name:" + getClass().getName() + " */ ";
			// user_list
			if (class_rawid.equals("")) {
				LinkedList<String> userIds = splitIds(user_list);
				LinkedList<String> bookIds = splitIds(book_list);
				// The two parameters are reused to hold placeholder text, e.g. "5,6,7" becomes
				// "?,?,?", so the raw ids live only in userIds and bookIds from here on.
				user_list = placeholders(userIds.size());
				book_list = placeholders(bookIds.size());
				if (multi_class.equals("Y")){
					// CLASS_CNT counts the user's linked classes plus one. COMPANY_CNT counts
					// distinct partner companies from books linked to those classes in the
					// academy's product series, plus those from book_list. ACCRUED_CNT counts
					// distinct companies from report rows dated from the first day of this month
					// up to the first day of next month, plus those from book_list.
					sql = sql.concat("SELECT NAME||'['||USER_ID||']' USER_NAME,  CLASS_CNT, COMPANY_CNT, ACCRUED_CNT "+ 
					" FROM ( "+
					"     SELECT UM.RAWID, UM.NAME, UM.USER_ID, "+
					"     COUNT(CU.CLASS_RAWID) + 1 CLASS_CNT "+
					"     FROM USER_MST UM "+
					"     LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID "+ 
					"     WHERE UM.RAWID IN (" + user_list + ") "+
					"     GROUP BY UM.RAWID, UM.NAME, UM.USER_ID "+
					" ) CC "+
					" LEFT JOIN ( "+
					"     SELECT RAWID, COUNT(DISTINCT COMPANY_CD) COMPANY_CNT "+
					"     FROM ( "+
					"         SELECT UM.RAWID, BL.COMPANY_CD "+
					"         FROM USER_MST UM "+
					"         INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID "+
					"         INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID "+
					"         INNER JOIN ( "+
					"             SELECT BM.RAWID, BM.COMPANY_CD "+
					"             FROM ACADEMY_MST AM "+
					"             INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "+
					"             INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID "+
					"             INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ? "+
					"             INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? "+
					"             WHERE AM.RAWID = ? "+
					"         ) BL ON BL.RAWID = CB.BOOK_RAWID "+
					"         INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BL.COMPANY_CD "+
					"         AND PM.SELECT_YN = ? "+
					"         WHERE UM.RAWID IN (" + user_list + ") "+ 
					"         UNION ALL "+
					"         SELECT UM.RAWID, CC.COMPANY_CD "+
					"         FROM USER_MST UM "+
					"         NATURAL JOIN ( "+
					"             SELECT PM.COMPANY_CD  "+
					"             FROM BOOK_MST BM "+
					"             INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "+
					"             WHERE BM.RAWID IN (" + book_list + ") "+
					"         ) CC "+
					"         WHERE RAWID IN (" + user_list + ") "+
					"     ) "+
					"     GROUP BY RAWID "+
					" ) CC2 ON CC2.RAWID = CC.RAWID "+
					" LEFT JOIN ( "+
					"     SELECT RAWID, COUNT(DISTINCT COMPANY_CD) ACCRUED_CNT  "+
					"     FROM ( "+
					"         SELECT UM.RAWID, UD.COMPANY_CD "+ 
					"         FROM USER_MST UM "+
					"         INNER JOIN USER_DAILY_PARTNER_REPORT UD ON UD.USER_RAWID = UM.RAWID "+
					"         AND UD.CHECK_DT >= TO_CHAR(SYSDATE, 'YYYY-MM')||'-01' AND UD.CHECK_DT < ADD_MONTHS(TO_DATE(TO_CHAR(SYSDATE, 'YYYY-MM')||'-01', 'YYYY-MM-DD'), 1) "+
					"         WHERE UM.RAWID IN (" + user_list + ") "+
					"         UNION ALL "+
					"         SELECT UM.RAWID, SB.COMPANY_CD "+ 
					"         FROM USER_MST UM "+
					"         NATURAL JOIN ( "+
					"             SELECT COMPANY_CD "+
					"             FROM BOOK_MST "+
					"             WHERE RAWID IN (" + book_list + ") "+
					"         ) SB "+
					"         WHERE UM.RAWID IN (" + user_list + ") "+
					"     ) "+
					"     GROUP BY RAWID "+
					" ) AC ON AC.RAWID = CC.RAWID "+
					" ORDER BY NAME ");
					// Matches the ? order: users, "N" for SERIES DEL_YN, "N" for BOOK DEL_YN,
					// academy rawid, "Y" for SELECT_YN, then users, books, users for the company
					// union and users, books, users for the accrued union.
					dataList.addAll(userIds);
					dataList.add("N");
					dataList.add("N");
					dataList.add(academy_rawid);
					dataList.add("Y");
					dataList.addAll(userIds);
					dataList.addAll(bookIds);
					dataList.addAll(userIds);
					dataList.addAll(userIds);
					dataList.addAll(bookIds);
					dataList.addAll(userIds);
				} else {
					// Single-class variant: CLASS_CNT is fixed at 1, and COMPANY_CNT counts only
					// distinct partner companies of the given books, the same count for every
					// user.
					sql = sql.concat("SELECT C_CNT.NAME||'['||C_CNT.USER_ID||']' USER_NAME, C_CNT.RAWID, C_CNT.CLASS_CNT , CO_CNT.COMPANY_CNT, USE_CNT.ACCRUED_CNT " +
							" FROM ( " +
							"     SELECT RAWID, NAME, USER_ID, 1 CLASS_CNT " +
							"     FROM USER_MST " +
							"     WHERE RAWID IN (" + user_list + ") " + 
							" ) C_CNT " + 
							" LEFT JOIN ( " +
							"     SELECT UM.RAWID, CC.COMPANY_CNT " +
							"     FROM USER_MST UM " +
							"     NATURAL JOIN ( " +
							"         SELECT COUNT(DISTINCT PM.COMPANY_CD) COMPANY_CNT  " +
							"         FROM BOOK_MST BM " +
							"         INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD " +
							"         WHERE BM.RAWID IN (" + book_list + ") "+ 
							"     ) CC " + 
							"     WHERE RAWID IN (" + user_list + ") "+ 
							" ) CO_CNT ON CO_CNT.RAWID = C_CNT.RAWID " +
							" LEFT JOIN ( " +
							"     SELECT RAWID, COUNT(DISTINCT COMPANY_CD) ACCRUED_CNT  " +
							"     FROM ( " +
							"         SELECT UM.RAWID, UD.COMPANY_CD  " +
							"         FROM USER_MST UM " +
							"         INNER JOIN USER_DAILY_PARTNER_REPORT UD ON UD.USER_RAWID = UM.RAWID " +
							"         AND UD.CHECK_DT >= TO_CHAR(SYSDATE, 'YYYY-MM')||'-01'  " +
							"		 AND UD.CHECK_DT < ADD_MONTHS(TO_DATE(TO_CHAR(SYSDATE, 'YYYY-MM')||'-01', 'YYYY-MM-DD'), 1) " +
							"         WHERE UM.RAWID IN (" + user_list + ") " +
							"         UNION ALL " +
							"         SELECT UM.RAWID, SB.COMPANY_CD  " +
							"         FROM USER_MST UM " +
							"         NATURAL JOIN ( " +
							"             SELECT COMPANY_CD " +
							"             FROM BOOK_MST " +
							"             WHERE RAWID IN (" + book_list + ") "+
							"         ) SB " +
							"         WHERE UM.RAWID IN (" + user_list + ") "+ 
							"     ) " +
							"     GROUP BY RAWID " +
							" ) USE_CNT ON USE_CNT.RAWID = C_CNT.RAWID " +
							" ORDER BY C_CNT.NAME ");
					// Six groups for the six IN lists in the order they appear: users, books,
					// users, users, books, users.
					dataList.addAll(userIds);
					dataList.addAll(bookIds);
					dataList.addAll(userIds);
					dataList.addAll(userIds);
					dataList.addAll(bookIds);
					dataList.addAll(userIds);
				}
				
			}
			// class_rawid
			else {
				// Class mode uses only book_list and class_rawid here; user_list is not read.
				LinkedList<String> bookIds = splitIds(book_list);
				// Restarts sql from the same marker prefix. Each class member is paired with every
				// given book whose company is a selected partner, giving one row per member, book
				// and company.
				sql = "/* use:WEB; method-name:" + getClass().getName() + " */" +
						"SELECT DISTINCT UM.NAME||'['||UM.USER_ID||']' USER_NAME " +
						", COUNT(DISTINCT R_A.CLASS_RAWID) OVER (PARTITION BY R_A.USER_RAWID) CLASS_CNT " +
						", COUNT(DISTINCT R_A.COMPANY_CD) OVER (PARTITION BY R_A.USER_RAWID) COMPANY_CNT " +
						", COUNT(DISTINCT UD.COMPANY_CD) OVER (PARTITION BY UD.USER_RAWID) ACCRUED_CNT " +
						"FROM ( " +
						"	SELECT CU.USER_RAWID, CU.CLASS_RAWID, BM.COMPANY_CD " + 
						"	FROM CLASS_USER_LINK_MST CU " +
						"	INNER JOIN BOOK_MST BM ON BM.RAWID IN (" + placeholders(bookIds.size()) + ") "+
						"	INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND " +
						"	PM.SELECT_YN = ? "+
						"	WHERE CU.CLASS_RAWID = ? ";
						// Book ids first for the IN list, then "Y" for SELECT_YN, then the class
						// rawid for the WHERE clause.
						dataList.addAll(bookIds);
						dataList.add("Y");
						dataList.add(class_rawid);
				if (multi_class.equals("Y")) {
					// Adds rows from the other classes of this class's members, through books that
					// are linked until at least now, belong to the academy's registered series and
					// have a selected partner company.
					sql = sql.concat(
						"	UNION ALL " +
						"	SELECT CU.USER_RAWID, CU.CLASS_RAWID, BM.COMPANY_CD " +
						"	FROM CLASS_USER_LINK_MST CU " +
						"	INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID " +
						"	AND CB.END_DT >= SYSDATE " +
						"	INNER JOIN ( " +
						"	    SELECT BM.RAWID, BM.COMPANY_CD " +
						"	    FROM ACADEMY_MST AM " +
						"	    INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD " +
						"	    INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID " +
						"	    INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.REG_YN = ? " +
						"	    INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? " +
						"	    AND BM.CW_YN = ? " +
						"	    INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? " +
						"	    WHERE AM.RAWID = ? " +
						"	) BM ON BM.RAWID = CB.BOOK_RAWID " +
						"	WHERE USER_RAWID IN ( " +
						"	    SELECT USER_RAWID " +
						"	    FROM CLASS_USER_LINK_MST " +
						"	    WHERE CLASS_RAWID = ? " +
						"	) AND CU.CLASS_RAWID <> ? ");
					// Bind order for this block: REG_YN "Y", DEL_YN "N", CW_YN "Y", SELECT_YN "Y",
					// academy rawid, then the class rawid for the member subquery and again for
					// the <> test.
					dataList.add("Y");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("Y");
					dataList.add(academy_rawid);
					dataList.add(class_rawid);
					dataList.add(class_rawid);
				}
				// Closes the R_A subquery opened in both class-mode paths, so it must come after
				// the optional union. The left join to this month's report rows feeds ACCRUED_CNT,
				// and users without such rows count 0 because COUNT DISTINCT skips nulls. SELECT
				// DISTINCT collapses the window results to one row per name and counts.
				sql = sql.concat(	
						") R_A " +
						"INNER JOIN USER_MST UM ON UM.RAWID = R_A.USER_RAWID " +
						"LEFT JOIN USER_DAILY_PARTNER_REPORT UD ON UD.USER_RAWID = R_A.USER_RAWID " +
						"AND UD.CHECK_DT >= TO_CHAR(SYSDATE, 'YYYY-MM')||'-01' AND UD.CHECK_DT < ADD_MONTHS(TO_DATE(TO_CHAR(SYSDATE, 'YYYY-MM')||'-01', 'YYYY-MM-DD'), 1) ");
			}

			// The statement and dataList must both be complete here; a ? without a bound value or
			// an extra value makes the select fail.
			rowset = das.select(null,sql,dataList);
		}catch(Exception e){
			logger.error(e);
			// Unlike the XML builders in the same package, the failure reaches the caller instead
			// of returning an empty list.
			throw new RuntimeException(e);
		}
		return rowset;
	}

}
