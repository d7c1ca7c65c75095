/*
 * Builds and runs parameterized Oracle SELECTs that list students' homework or study records for
 * chosen users and classes over a date window, returning whatever rows das.select yields. Each
 * public method assembles its SQL text piece by piece while appending bind values to dataList in
 * the same order as the '?' marks they fill; toPlaceholders expands comma-separated id lists into
 * those marks. The plain and _month methods read all homework rows, the _neat variants keep only
 * homework joined to an essay record, and getSelectStudy reads study sessions instead. An
 * exception inside the query step is logged and an empty list is returned.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.util.ServerTime;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Each query method replaces das with a new DAS3 before use, so the field carries nothing between
 * calls.
 */
public class HomeworkSelectUserEnquiry {

	private DAS3 das = null;
	private Logger logger = Logger.getLogger(getClass());
	/**
	 * Prefixed to every statement this class sends, tagging it with the fully qualified class
	 * name.
	 */
	private String query_location = "/* use:WEB;location:" + this.getClass().getName() + "*/";

	/**
	 * Splits ids on commas, returns one "?" per piece joined by ", ", and appends each trimmed
	 * piece to dataList in the same order; "3, 7,9" gives "?, ?, ?" and adds "3", "7", "9". An
	 * empty string still yields one "?" bound to "", and null throws, which the callers' catch
	 * turns into an empty result.
	 */
	private String toPlaceholders(String ids, LinkedList<String> dataList) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append("?");
			dataList.add(id.trim());
		}
		return sb.toString();
	}

	/**
	 * Lists homework assigned within period days starting at subject_dt, for the given users and,
	 * unless chk_another_class is set, the given classes.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedList<Object> getSelectEnquiry(String class_rawids, String user_rawids, String subject_dt, String period, String chk_another_class) {
		LinkedList<String> dataList = new LinkedList();
		LinkedList<Object> rowset = new LinkedList();
		String sql = "";
		ServerTime st = new ServerTime();
		// A null or empty date falls back to the server's current year, month and day joined with
		// dashes.
		if(subject_dt == null || subject_dt.equals("")) {
			subject_dt = st.getCurrentYear() + "-" + st.getCurrentMonth() + "-" + st.getCurrentDate(); //  오늘
		}
		try {
			das 	= new DAS3("EN");
			// Homework without a study row survives the LEFT JOIN with null study columns, NVL
			// defaults the record server and a zero quiz mark, and only classes of kind NC are
			// joined.
			sql 	= "SELECT UH.RAWID UH_RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, \n"
					+ "BM.BOOK_NAME, UH.TITLE, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, US.DETAIL_PROGRESS, \n"
					+ "US.STUDY_TMP, US.STUDY_DATA, UH.PROGRESS, NVL(US.RECORD_SERVER_IP, 'http://203.0.113.10') RECORD_SERVER_IP,  \n"
					+ "NVL(US.QUIZ_MARK, 0) QUIZ_MARK, UH.CHECK_YN, UH.CHECK_CD ,UH.CLASS_HOMEWORK_TRX_RAWID , UH.CLASS_HOMEWORK_TRX_RAWID \n"
					+ "FROM USER_HOMEWORK_TRX UH \n"
					+ "INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n"
					+ "AND CLASS_KIND_CD = 'NC'\t\n"
					+ "INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n"
					+ "INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n"
					+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n"
					+ "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n"
					+ "LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n"
					+ "WHERE UH.USER_RAWID IN (" + toPlaceholders(user_rawids, dataList) + ") AND \n";
			// Any non-null chk_another_class drops the class filter entirely, and class_rawids is
			// then never split, so it may be null.
			if(chk_another_class == null) {
				sql += "UH.CLASS_RAWID IN (" + toPlaceholders(class_rawids, dataList) + ") AND \n"; 
			}
			// The window is half-open: with period "7" it covers seven whole days from subject_dt
			// and stops at the start of the eighth day.
			sql += "UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT < (TO_DATE(?) + ?) AND UH.DEL_YN = ? \n"
				+ "ORDER BY CM.CLASS_NAME, UM.NAME, BM.BOOK_NAME, UH.TITLE, UH.SUBJECT_DT \n";
			
			// Appended after the id values because these four marks come last in the text;
			// subject_dt is bound twice, once per comparison.
			dataList.add(subject_dt);
			dataList.add(subject_dt);
			dataList.add(period);
			dataList.add("N");
			rowset = das.select(null, query_location + sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Same homework listing as getSelectEnquiry, but bounded by two explicit dates, with no
	 * default date and no CLASS_HOMEWORK_TRX_RAWID column.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedList<Object> getSelectEnquiry_month(String class_rawids, String user_rawids, String to_date, String from_date, String chk_another_class) {
		LinkedList<String> dataList = new LinkedList();
		LinkedList<Object> rowset = new LinkedList();
		String sql = "";
		try {
			das 	= new DAS3("EN");
			sql 	= "SELECT UH.RAWID UH_RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, \n"
					+ "BM.BOOK_NAME, UH.TITLE, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, US.DETAIL_PROGRESS, \n"
					+ "US.STUDY_TMP, US.STUDY_DATA, UH.PROGRESS, NVL(US.RECORD_SERVER_IP, 'http://203.0.113.10') RECORD_SERVER_IP,  \n"
					+ "NVL(US.QUIZ_MARK, 0) QUIZ_MARK, UH.CHECK_YN, UH.CHECK_CD \n"
					+ "FROM USER_HOMEWORK_TRX UH \n"
					+ "INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n"
					+ "AND CLASS_KIND_CD = 'NC'\t\n"
					+ "INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n"
					+ "INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n"
					+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n"
					+ "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n"
					+ "LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n"
					+ "WHERE UH.USER_RAWID IN (" + toPlaceholders(user_rawids, dataList) + ") AND \n";
			if(chk_another_class == null) {
				sql += "UH.CLASS_RAWID IN (" + toPlaceholders(class_rawids, dataList) + ") AND \n"; 
			}
			// BETWEEN includes both ends; to_date is bound as the lower bound and from_date as the
			// upper.
			sql += "UH.SUBJECT_DT BETWEEN ? AND  ?  AND UH.DEL_YN = ? \n";
			
			sql += "ORDER BY CM.CLASS_NAME, UM.NAME, BM.BOOK_NAME, UH.TITLE, UH.SUBJECT_DT \n";
			
			dataList.add(to_date);
			dataList.add(from_date);
			dataList.add("N");
			rowset = das.select(null, query_location + sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Lists study sessions for the given users and classes from two sources combined with UNION
	 * ALL, in no set order.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedList<Object> getSelectStudy(String class_rawids, String user_rawids, String subject_dt, String period) {
		LinkedList<String> dataList = new LinkedList();
		LinkedList<Object> rowset = new LinkedList();
		String sql = "";
		ServerTime st = new ServerTime();
		if(subject_dt == null || subject_dt.equals("")) {
			subject_dt = st.getCurrentYear() + "-" + st.getCurrentMonth() + "-" + st.getCurrentDate(); //  오늘
		}
		try {
			das 	= new DAS3("EN");
			// First branch: study sessions not tied to any homework, whose class comes straight
			// from the session row.
			sql 	= "SELECT UH.RAWID UH_RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, BM.BOOK_NAME, UH.TITLE, TO_CHAR(UH.START_DT, 'YYYY-MM-DD') START_DT, UH.DETAIL_PROGRESS "
					+ "FROM USER_STUDY_TRX UH "
					+ "INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID "
					+ "INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID "
					+ "INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID "
					+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL "
					+ "WHERE UH.USER_RAWID IN (" + toPlaceholders(user_rawids, dataList) + ") "
					+ "AND UH.USER_HOMEWORK_RAWID IS NULL "
					+ "AND UH.CLASS_RAWID IN (" + toPlaceholders(class_rawids, dataList) + ") "
					+ "AND UH.START_DT BETWEEN ? AND (TO_DATE(?) + ?) ";
			// Bound here because the second branch's marks follow in the text; user_rawids and
			// class_rawids are split again below, so each id is bound twice overall.
			dataList.add(subject_dt);
			dataList.add(subject_dt);
			dataList.add(period);
			// Second branch: study masters whose class is found through the user's class links, so
			// a user in several listed classes appears once per class. Unlike the homework
			// queries, START_DT is bounded inclusively at both ends.
			sql 	+= "UNION ALL\t"
					+ "SELECT UH.RAWID UH_RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, BM.BOOK_NAME, CM2.TITLE, TO_CHAR (UH.START_DT, 'YYYY-MM-DD') START_DT, UH.DETAIL_PROGRESS "
					+ "FROM USER_STUDY_MST UH "
					+ "INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UH.USER_RAWID "
					+ "INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID "
					+ "INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID "
					+ "INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID "
					+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL "
					+ "WHERE UH.USER_RAWID IN (" + toPlaceholders(user_rawids, dataList) + ") "
					+ "AND CU.CLASS_RAWID IN (" + toPlaceholders(class_rawids, dataList) + ") "
					+ "AND UH.START_DT BETWEEN ? AND (TO_DATE(?) + ?) "
					;
			
			dataList.add(subject_dt);
			dataList.add(subject_dt);
			dataList.add(period);
			rowset = das.select(null, query_location + sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Like getSelectEnquiry but keeps only homework having a USER_ESSAY_TRX row with DEL_YN "N",
	 * giving one row per such essay row.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedList<Object> getSelectEnquiry_neat(String class_rawids, String user_rawids, String subject_dt, String period, String chk_another_class) {
		LinkedList<String> dataList = new LinkedList();
		LinkedList<Object> rowset = new LinkedList();
		String sql = "";
		ServerTime st = new ServerTime();
		if(subject_dt == null || subject_dt.equals("")) {
			subject_dt = st.getCurrentYear() + "-" + st.getCurrentMonth() + "-" + st.getCurrentDate(); //  오늘
		}
		try {
			das 	= new DAS3("EN");
			sql 	= "SELECT UH.RAWID UH_RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, \n"
					+ "BM.BOOK_NAME, UH.TITLE, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, US.DETAIL_PROGRESS, UH.PROGRESS,  \n"
					+ "NVL(US.QUIZ_MARK, 0) QUIZ_MARK, UH.CHECK_YN, UH.CHECK_CD , UH.CLASS_HOMEWORK_TRX_RAWID \n"
					+ "FROM USER_HOMEWORK_TRX UH \n"
					+ "INNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UH.RAWID \n"
					+ "AND UE.DEL_YN = ? \n"
					+ "INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n"
					+ "AND CLASS_KIND_CD = 'NC'\t\n"
					+ "INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n"
					+ "INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n"
					+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n"
					+ "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n"
					+ "LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n";
			// Bound before the id lists because the essay join's DEL_YN mark precedes the WHERE
			// clause in the text.
			dataList.add("N");
			sql 	+= "WHERE UH.USER_RAWID IN (" + toPlaceholders(user_rawids, dataList) + ") AND \n";
			if(chk_another_class == null) {
				sql += "UH.CLASS_RAWID IN (" + toPlaceholders(class_rawids, dataList) + ") AND \n"; 
			}
			sql += "UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT < (TO_DATE(?) + ?) AND UH.DEL_YN = ? \n"
				+ "ORDER BY CM.CLASS_NAME, UM.NAME, BM.BOOK_NAME, UH.TITLE, UH.SUBJECT_DT \n";
			dataList.add(subject_dt);
			dataList.add(subject_dt);
			dataList.add(period);
			dataList.add("N");
			rowset = das.select(null, query_location + sql, dataList);
			
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Essay-only counterpart of getSelectEnquiry_month, with the same inclusive
	 * to_date-to-from_date range.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedList<Object> getSelectEnquiry_month_neat(String class_rawids, String user_rawids, String to_date, String from_date, String chk_another_class) {
		LinkedList<String> dataList = new LinkedList();
		LinkedList<Object> rowset = new LinkedList();
		String sql = "";
		try {
			das 	= new DAS3("EN");
			sql 	= "SELECT UH.RAWID UH_RAWID, CM.CLASS_NAME, UM.NAME USER_NAME, UM.USER_ID, \n"
					+ "BM.BOOK_NAME, UH.TITLE, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT, US.DETAIL_PROGRESS, UH.PROGRESS,  \n"
					+ "NVL(US.QUIZ_MARK, 0) QUIZ_MARK, UH.CHECK_YN, UH.CHECK_CD , UH.CLASS_HOMEWORK_TRX_RAWID \n"
					+ "FROM USER_HOMEWORK_TRX UH \n"
					+ "INNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UH.RAWID\t\n"
					+ "AND UE.DEL_YN = ? \n"
					+ "INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n"
					+ "AND CLASS_KIND_CD = 'NC'\t\n"
					+ "INNER JOIN USER_MST UM ON UM.RAWID = UH.USER_RAWID \n"
					+ "INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n"
					+ "INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM2.UNIT_LEVEL \n"
					+ "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n"
					+ "LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n";
			// Must precede the id values, as the join's DEL_YN mark comes first in the statement.
			dataList.add("N");
			sql 	+= "WHERE UH.USER_RAWID IN (" + toPlaceholders(user_rawids, dataList) + ") AND \n";
			if(chk_another_class == null) {
				sql += "UH.CLASS_RAWID IN (" + toPlaceholders(class_rawids, dataList) + ") AND \n"; 
			}
			sql += "UH.SUBJECT_DT BETWEEN ? AND  ?  AND UH.DEL_YN = ? \n";
			
			sql += "ORDER BY CM.CLASS_NAME, UM.NAME, BM.BOOK_NAME, UH.TITLE, UH.SUBJECT_DT \n";
			
			dataList.add(to_date);
			dataList.add(from_date);
			dataList.add("N");
			rowset = das.select(null, query_location + sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}	
	
}
