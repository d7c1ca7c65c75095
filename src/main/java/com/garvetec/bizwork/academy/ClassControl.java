package com.garvetec.bizwork.academy;

/**
 * SQL text for the series and student pickers of AcademyClassAction, run through DAS2 with an empty
 * bind map. Ids are spliced only after they are read as numbers (a non-numeric id throws
 * NumberFormatException), and text values have their quotes doubled.
 *
 * The series chosen for a class are the given series list; when that list is empty, the series
 * already saved for the class (CLASS_SERIES_MST). Only publishers with PARTNER_MST.SELECT_YN = 'Y'
 * are counted as companies.
 */
public class ClassControl {

	/**
	 * The academy's series of one publisher (all publishers when companyCd is empty):
	 * RAWID, STUDY_NAME, COMPANY_NAME, SERIES_NAME, CHK ('CHECKED' for a chosen series), SELECT_YN.
	 */
	public static String getSeriesList(String classRawid, String seriesList, String companyCd, String academyRawid) {
		String sql = "SELECT DISTINCT SM.RAWID, CM2.NAME STUDY_NAME, CM.NAME COMPANY_NAME, SM.SERIES_NAME, "
				+ "CASE WHEN SM.RAWID IN (" + chosenSeries(seriesList, classRawid) + ") THEN 'CHECKED' ELSE '' END CHK, "
				+ "PM.SELECT_YN "
				+ "FROM ACADEMY_MST AM "
				+ "INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "
				+ "INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID "
				+ "INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = 'N' "
				+ "LEFT JOIN CODE_MST CM ON CM.CATEGORY = 'COMPANY_CD' AND CM.CODE = SM.COMPANY_CD "
				+ "LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'STUDY_CD' AND CM2.CODE = SM.STUDY_CD "
				+ "LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = SM.COMPANY_CD AND PM.DEL_YN = 'N' "
				+ "WHERE AM.RAWID = " + numericId(academyRawid) + " ";
		if (!isEmpty(companyCd)) {
			sql = sql.concat("AND SM.COMPANY_CD = '" + text(companyCd) + "' ");
		}
		sql = sql.concat("ORDER BY STUDY_NAME, SERIES_NAME");
		return sql;
	}

	/** CNT: the number of companies of the chosen series. */
	public static String countByClass(String seriesList, String classRawid) {
		return "SELECT COUNT(DISTINCT PM.COMPANY_CD) CNT FROM SERIES_MST SM "
				+ "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = SM.COMPANY_CD AND PM.SELECT_YN = 'Y' "
				+ "WHERE SM.RAWID IN (" + chosenSeries(seriesList, classRawid) + ")";
	}

	/**
	 * For each student of userList: RAWID, NAME, COMPANYNAME (",name,name", empty for none) and
	 * COMPANYCNT, the companies the student has with the chosen series of the class.
	 */
	public static String userSeriesCompany(String seriesList, String classRawid, String userList, String multiClass) {
		String users = numericIdList(userList);
		return "SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' NAME, UC.COMPANYNAME, NVL(UC.COMPANYCNT, 0) COMPANYCNT "
				+ "FROM USER_MST UM "
				+ "LEFT JOIN ( "
				+ "SELECT RAWID, ','||LISTAGG(NAME, ',') WITHIN GROUP (ORDER BY NAME) COMPANYNAME, COUNT(COMPANY_CD) COMPANYCNT "
				+ "FROM (" + userCompanies(seriesList, classRawid, users, multiClass) + ") "
				+ "GROUP BY RAWID "
				+ ") UC ON UC.RAWID = UM.RAWID "
				+ "WHERE UM.RAWID IN (" + users + ") "
				+ "ORDER BY NAME";
	}

	/**
	 * For each student of userList: RAWID, NAME, CLASS_CNT (the classes the student will be in) and
	 * COMPANY_CNT, the companies the student has with the chosen series of the class.
	 */
	public static String user_seriesCompany(String seriesList, String classRawid, String userList, String multiClass) {
		String users = numericIdList(userList);
		String sql = "SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' NAME, ";
		if ("Y".equals(multiClass)) {
			sql = sql.concat("NVL(CC.CLASS_CNT, 0) + 1 CLASS_CNT, ");
		} else {
			sql = sql.concat("1 CLASS_CNT, ");
		}
		sql = sql.concat("NVL(UC.COMPANY_CNT, 0) COMPANY_CNT "
				+ "FROM USER_MST UM "
				+ "LEFT JOIN ( "
				+ "SELECT CU.USER_RAWID, COUNT(CU.CLASS_RAWID) CLASS_CNT FROM CLASS_USER_LINK_MST CU "
				+ "INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' "
				+ "WHERE CU.USER_RAWID IN (" + users + ") ");
		if (!isEmpty(classRawid)) {
			sql = sql.concat("AND CU.CLASS_RAWID <> " + numericId(classRawid) + " ");
		}
		sql = sql.concat("GROUP BY CU.USER_RAWID "
				+ ") CC ON CC.USER_RAWID = UM.RAWID "
				+ "LEFT JOIN ( "
				+ "SELECT RAWID, COUNT(COMPANY_CD) COMPANY_CNT "
				+ "FROM (" + userCompanies(seriesList, classRawid, users, multiClass) + ") "
				+ "GROUP BY RAWID "
				+ ") UC ON UC.RAWID = UM.RAWID "
				+ "WHERE UM.RAWID IN (" + users + ") "
				+ "ORDER BY NAME");
		return sql;
	}

	/** CNT: the most classes any student of the class is in. */
	public static String userClassCount(String classRawid) {
		return "SELECT NVL(MAX(CNT), 0) CNT FROM ( "
				+ "SELECT CU.USER_RAWID, COUNT(CU.CLASS_RAWID) CNT FROM CLASS_USER_LINK_MST CU "
				+ "INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' "
				+ "WHERE CU.USER_RAWID IN (SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = " + numericId(classRawid) + ") "
				+ "GROUP BY CU.USER_RAWID "
				+ ")";
	}

	/**
	 * The academy's students: RAWID, NAME, CLASS_CNT and COMPANY_CNT (what the student has now), and
	 * CHECKED ('CHECKED' for a student of userList, or of the class when userList is empty).
	 * searchType "U" searches the student's name, "C" the names of the student's classes.
	 */
	public static String getUserList(String academyRawid, String searchType, String search, String classRawid, String userList) {
		String academy = numericId(academyRawid);
		String checked = "''";
		if (!isEmpty(userList)) {
			checked = numericIdList(userList);
		} else if (!isEmpty(classRawid)) {
			checked = "SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = " + numericId(classRawid);
		}
		String sql = "SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' NAME, NVL(CC.CLASS_CNT, 0) CLASS_CNT, NVL(UC.COMPANY_CNT, 0) COMPANY_CNT, "
				+ "CASE WHEN UM.RAWID IN (" + checked + ") THEN 'CHECKED' ELSE '' END CHECKED "
				+ "FROM USER_MST UM "
				+ "LEFT JOIN ( "
				+ "SELECT CU.USER_RAWID, COUNT(CU.CLASS_RAWID) CLASS_CNT FROM CLASS_USER_LINK_MST CU "
				+ "INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' "
				+ "WHERE CM.ACADEMY_RAWID = " + academy + " "
				+ "GROUP BY CU.USER_RAWID "
				+ ") CC ON CC.USER_RAWID = UM.RAWID "
				+ "LEFT JOIN ( "
				+ "SELECT CU.USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) COMPANY_CNT FROM CLASS_USER_LINK_MST CU "
				+ "INNER JOIN CLASS_SERIES_MST CS ON CS.CLASS_RAWID = CU.CLASS_RAWID "
				+ "INNER JOIN SERIES_MST SM ON SM.RAWID = CS.SERIES_RAWID "
				+ "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = SM.COMPANY_CD AND PM.SELECT_YN = 'Y' "
				+ "WHERE CS.ACADEMY_RAWID = " + academy + " "
				+ "GROUP BY CU.USER_RAWID "
				+ ") UC ON UC.USER_RAWID = UM.RAWID "
				+ "WHERE UM.ACADEMY_RAWID = " + academy + " AND UM.DEL_YN = 'N' AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') ";
		if (!isEmpty(search)) {
			if (searchType.equals("U")) {
				sql = sql.concat("AND UM.NAME LIKE '%" + text(search) + "%' ");
			} else if (searchType.equals("C")) {
				sql = sql.concat("AND UM.RAWID IN (SELECT CU.USER_RAWID FROM CLASS_USER_LINK_MST CU "
						+ "INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' "
						+ "WHERE CM.ACADEMY_RAWID = " + academy + " AND CM.CLASS_NAME LIKE '%" + text(search) + "%') ");
			}
		}
		sql = sql.concat("ORDER BY NAME");
		return sql;
	}

	/**
	 * Rows (RAWID, COMPANY_CD, NAME), one per student and company: the companies of the chosen
	 * series and, when multiClass is "Y", those of the student's other classes.
	 */
	private static String userCompanies(String seriesList, String classRawid, String users, String multiClass) {
		String sql = "SELECT DISTINCT UM.RAWID, PM.COMPANY_CD, CM.NAME FROM USER_MST UM "
				+ "INNER JOIN SERIES_MST SM ON SM.RAWID IN (" + chosenSeries(seriesList, classRawid) + ") "
				+ "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = SM.COMPANY_CD AND PM.SELECT_YN = 'Y' "
				+ "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'COMPANY_CD' AND CM.CODE = PM.COMPANY_CD "
				+ "WHERE UM.RAWID IN (" + users + ") ";
		if ("Y".equals(multiClass)) {
			sql = sql.concat("UNION "
					+ "SELECT CU.USER_RAWID, PM.COMPANY_CD, CM.NAME FROM CLASS_USER_LINK_MST CU "
					+ "INNER JOIN CLASS_SERIES_MST CS ON CS.CLASS_RAWID = CU.CLASS_RAWID "
					+ "INNER JOIN SERIES_MST SM ON SM.RAWID = CS.SERIES_RAWID "
					+ "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = SM.COMPANY_CD AND PM.SELECT_YN = 'Y' "
					+ "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'COMPANY_CD' AND CM.CODE = PM.COMPANY_CD "
					+ "WHERE CU.USER_RAWID IN (" + users + ") ");
			if (!isEmpty(classRawid)) {
				sql = sql.concat("AND CU.CLASS_RAWID <> " + numericId(classRawid) + " ");
			}
		}
		return sql;
	}

	/** The chosen series: the list itself, else the class's saved series, else none. */
	private static String chosenSeries(String seriesList, String classRawid) {
		if (!isEmpty(seriesList)) {
			return numericIdList(seriesList);
		}
		if (!isEmpty(classRawid)) {
			return "SELECT SERIES_RAWID FROM CLASS_SERIES_MST WHERE CLASS_RAWID = " + numericId(classRawid);
		}
		return "''";
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().equals("");
	}

	private static String text(String value) {
		return value.replace("'", "''");
	}

	private static String numericId(String value) {
		return Long.toString(Long.parseLong(value.trim()));
	}

	private static String numericIdList(String value) {
		StringBuilder ids = new StringBuilder();
		for (String part : value.split(",")) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(numericId(part));
		}
		return ids.toString();
	}
}
