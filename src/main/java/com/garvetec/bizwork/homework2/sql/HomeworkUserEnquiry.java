/*
 * Loads one month of homework and self-study figures for the students of one or more classes. Each
 * query runs once, from a constructor, and its rows are kept in a list field that the getters
 * return. The three-argument constructor fills the per-student homework summary and the homework
 * calendar. The two-argument constructor fills the study-point summary and the study calendar, and
 * the lists of the path not taken stay empty. Every query passes its values through a dataList
 * whose order must match the '?' marks as they appear in the SQL text, and bindClassRawids appends
 * the class ids at the point of each IN list.
 */
package com.garvetec.bizwork.homework2.sql;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkUserEnquiry {
	/**
	 * Reassigned with a new DAS3 at the start of each query method.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Result rows of each query; they start empty and keep that value when their query is not run
	 * or fails.
	 */
	private LinkedList baseInfo = new LinkedList();
	private LinkedList studyInfo = new LinkedList();
	private LinkedList calendarInfo = new LinkedList();
	private LinkedList calendarInfo_study = new LinkedList();

	/**
	 * Comma-separated class ids, split by bindClassRawids.
	 */
	private String class_rawid = "";
	/**
	 * Month prefix; it must form a date once "-01" is appended, and the calendar queries also
	 * append "-" and a day number to it.
	 */
	private String enquiry_mm = "";
	private String name = "";

	/**
	 * SQL comment put in front of the two summary queries; the calendar queries are sent without
	 * it.
	 */
	private String query_location = "/* use:WEB;location:" + this.getClass().getName() + "*/";

	/**
	 * An empty name skips the name filter. A null name makes the equals call throw inside each
	 * query's try, so both lists stay empty.
	 */
	public HomeworkUserEnquiry(String class_rawid, String enquiry_mm, String name) {
		this.class_rawid = class_rawid;
		this.enquiry_mm = enquiry_mm;
		this.name = name;
		this.setUserEnquiryList();
		this.setCalendarList();
	}

	/**
	 * Study path: name stays empty and the two study queries do not read it.
	 */
	public HomeworkUserEnquiry(String class_rawid, String enquiry_mm) {
		this.class_rawid = class_rawid;
		this.enquiry_mm = enquiry_mm;
		setStudyEnquiryList();
		setCalendarList_study();
	}

	/**
	 * Per student in the classes, EARN_POINT adds the month's points from two sources:
	 * USER_STUDY_TRX rows not tied to a homework (A), and USER_STUDY_MST rows for classes whose
	 * CLASS_KIND_CD is "NC" (B). NVL turns a missing side into 0.
	 */
	private void setStudyEnquiryList() {
		LinkedList<String> dataList = new LinkedList<String>();

		String sql = "";
		try {
			das = new DAS3("EN");

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT CU.CLASS_RAWID, CM.CLASS_NAME, CU.USER_RAWID, UM.NAME USER_NAME, UM.USER_ID ") ;
			sb.append(",  NVL(EARN_POINT,0) + NVL(STUDY_POINT,0) EARN_POINT") ;
			sb.append(" FROM CLASS_USER_LINK_MST CU ") ;
			sb.append(" INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID ") ;
			sb.append(" INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID ") ;
			sb.append(" LEFT JOIN (") ;
			sb.append(" SELECT SUM(US.STUDY_POINT) EARN_POINT, US.CLASS_RAWID, US.USER_RAWID ") ;
			sb.append(" FROM CLASS_USER_LINK_MST CU ") ;
			sb.append(" INNER JOIN USER_STUDY_TRX US ON US.START_DT BETWEEN ? ") ;
			sb.append(" AND ADD_MONTHS(TO_DATE(?), 1) ") ;
			// Both bounds come from the same first-of-month string, so START_DT runs from that day
			// to the same day one month later through ADD_MONTHS.
			dataList.add(this.enquiry_mm + "-01");
			dataList.add(this.enquiry_mm + "-01");
			// The class ids are bound after the two dates because this IN list follows those marks
			// in the text. The ids are bound three times in all, once per IN list.
			sb.append(" WHERE CU.CLASS_RAWID IN (" + bindClassRawids(dataList) + ") ") ;
			sb.append(" AND US.USER_RAWID = CU.USER_RAWID ") ;
			sb.append(" AND US.USER_HOMEWORK_RAWID IS NULL ") ;
			sb.append(" GROUP BY US.CLASS_RAWID, US.USER_RAWID ") ;
			sb.append(" )A ON A.CLASS_RAWID = CU.CLASS_RAWID ") ;
			sb.append(" AND A.USER_RAWID = CU.USER_RAWID ") ;
			sb.append(" LEFT JOIN (") ;
			sb.append(" SELECT CU.CLASS_RAWID, SM.USER_RAWID, SUM(SM.STUDY_POINT) STUDY_POINT ") ;
			sb.append(" FROM CLASS_USER_LINK_MST CU") ;
			sb.append("\t INNER JOIN USER_STUDY_MST SM ON SM.USER_RAWID = CU.USER_RAWID") ;
			sb.append("\t AND SM.START_DT BETWEEN ? ") ;
			sb.append(" AND ADD_MONTHS(TO_DATE(?),1)") ;
			dataList.add(this.enquiry_mm + "-01");
			dataList.add(this.enquiry_mm + "-01");
			sb.append("\t WHERE CU.CLASS_RAWID IN (" + bindClassRawids(dataList) + ") ") ;
			sb.append(" AND CU.CLASS_KIND_CD = ?") ;
			// Added after the second IN list's ids, which matches this mark's place in the text.
			dataList.add("NC");
			sb.append("\t GROUP BY CU.CLASS_RAWID, SM.USER_RAWID") ;
			sb.append("\t )B ON B.CLASS_RAWID = CU.CLASS_RAWID") ;
			sb.append("\t AND B.USER_RAWID = CU.USER_RAWID") ;
			// The outer filter keeps every student linked to the requested classes, whether or not
			// A or B found points.
			sb.append("\t WHERE CU.CLASS_RAWID IN (" + bindClassRawids(dataList) + ") ") ;
			sb.append(" ORDER BY CU.USER_RAWID, CM.CLASS_NAME, UM.NAME") ;
			sql = sb.toString();

			studyInfo = das.select(null, query_location + sql, dataList);

		}
		catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Builds one row per student, class and calendar day of the month. Each row holds the count,
	 * average progress and completed count of that day's study activity, taken from USER_STUDY_TRX
	 * rows without a homework together with USER_STUDY_MST rows.
	 */
	private void setCalendarList_study() {
		LinkedList<String> dataList = new LinkedList<String>();

		String sql = "";
		try {
			das = new DAS3("EN");
			StringBuilder sb = new StringBuilder();
			sb.append(" SELECT DISTINCT USER_RAWID, CLASS_RAWID, CLASS_NAME, NAME, ") ;
			sb.append(" TO_CHAR(DATES, 'YYYY-MM-DD') DATES, ") ;
			sb.append("  DAY_CNT1 + DAY_CNT2 DAY_CNT,") ;
			// DECODE swaps a zero divisor for 1, so empty days give 0. For example, two TRX rows
			// with progress 100 and 50 and no MST row give DAY_CNT 2, DAY_PROGRESS trunc(150/2)=75
			// and COMP_CNT 1.
			sb.append("\t TRUNC((PROGRESS1 + PROGRESS2) / DECODE ( (DAY_CNT1 + DAY_CNT2), 0, 1, (DAY_CNT1 + DAY_CNT2))) DAY_PROGRESS,") ;
			sb.append("\t COMP_CNT1 + COMP_CNT2 COMP_CNT,") ;
			sb.append("\t TO_CHAR(DATES, 'D') DAY_INT") ;
			sb.append("\t FROM (") ;
			// The window functions keep every joined row, and the outer DISTINCT folds them to one
			// row per day. Partitions are by user and day, not by class.
			sb.append("\t SELECT CU.USER_RAWID, CU.CLASS_RAWID, UM.NAME, CM.CLASS_NAME, DATES, COUNT (UH.RAWID) OVER (PARTITION BY CU.USER_RAWID, DATES) DAY_CNT1,") ;
			sb.append("\t COUNT (SM.RAWID) OVER (PARTITION BY CU.USER_RAWID, DATES) DAY_CNT2,") ;
			sb.append("\t NVL ( SUM (UH.PROGRESS) OVER (PARTITION BY CU.USER_RAWID, DATES),0) PROGRESS1,")  ;
			sb.append("\t NVL ( SUM (SM.PROGRESS) OVER (PARTITION BY CU.USER_RAWID, DATES),0) PROGRESS2,") ;
			sb.append("\t SUM(CASE WHEN UH.PROGRESS = ? THEN 1 ELSE 0 END) OVER (PARTITION BY CU.USER_RAWID, DATES) COMP_CNT1,") ;
			sb.append("\t SUM(CASE WHEN SM.PROGRESS = ? THEN 1 ELSE 0 END) OVER (PARTITION BY CU.USER_RAWID, DATES) COMP_CNT2") ;
			sb.append("\t FROM CLASS_USER_LINK_MST CU ") ;
			sb.append(" INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID ") ;
			sb.append(" INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID ") ;
			sb.append(" NATURAL JOIN ( ") ;
			// LEVEL runs from 1 to the month's day count taken from LAST_DAY, and each value is
			// appended to the month prefix ending in "-" to form that day's date.
			sb.append(" SELECT TO_DATE(?||LEVEL) DATES FROM DUAL ") ;
			sb.append(" CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?)), 'DD') ") ;
			sb.append(" ) CAL ") ;
			sb.append(" LEFT JOIN USER_STUDY_TRX UH ON UH.USER_RAWID = CU.USER_RAWID ") ;
			sb.append(" AND UH.START_DT BETWEEN ? AND ADD_MONTHS(TO_DATE(?), 1) ") ;
			sb.append(" AND TO_CHAR(UH.START_DT, 'YYYY-MM-DD') = TO_CHAR(CAL.DATES, 'YYYY-MM-DD') ") ;
			sb.append(" AND UH.USER_HOMEWORK_RAWID IS NULL ") ;
			sb.append(" LEFT JOIN USER_STUDY_MST SM ON SM.USER_RAWID = CU.USER_RAWID") ;
			sb.append("\t AND SM.START_DT BETWEEN ? AND ADD_MONTHS(TO_DATE(?), 1) ") ;
			sb.append(" AND TO_CHAR(SM.START_DT, 'YYYY-MM-DD') = TO_CHAR(CAL.DATES, 'YYYY-MM-DD') ") ;

			// Bind order follows the marks: the two "100" completion values, the prefix ending in
			// "-", the first-of-month for LAST_DAY, then two range bounds each for TRX and MST.
			// The class ids come last.
			dataList.add("100");
			dataList.add("100");
			dataList.add(this.enquiry_mm + "-");
			dataList.add(this.enquiry_mm + "-01");
			dataList.add(this.enquiry_mm + "-01");
			dataList.add(this.enquiry_mm + "-01");
			dataList.add(this.enquiry_mm + "-01");
			dataList.add(this.enquiry_mm + "-01");

			sb.append(" WHERE CU.CLASS_RAWID IN (" + bindClassRawids(dataList) + ") ") ;
			sb.append(" ) ORDER BY USER_RAWID, CLASS_NAME, NAME, DATES ") ;
			sql = sb.toString();

			calendarInfo_study = das.select(null, sql, dataList);
		}
		catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Homework calendar rows, filled only by the three-argument constructor.
	 */
	public LinkedList getCalendarList() {
		return calendarInfo;
	}

	/**
	 * @목적			학습달력
	 **/
	public LinkedList getCalendarList_study() {
		return calendarInfo_study;
	}

	/**
	 * @목적			숙제달력
	 **/
	private void setCalendarList() {
		// GROUP BY gives one row per student, class and day. Each row counts that class's
		// USER_HOMEWORK_TRX rows whose SUBJECT_DT is the day and whose DEL_YN is "N".
		LinkedList<String> dataList = new LinkedList<String>();

		String sql = "";
		try {
			das = new DAS3("EN");
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT DISTINCT CU.USER_RAWID, CU.CLASS_RAWID CLASS_RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID, \n") ;
			sb.append("TO_CHAR(CAL.DATES, 'YYYY-MM-DD') DATES,  \n") ;
			sb.append("COUNT(UH.RAWID) DAY_CNT, \n") ;
			sb.append("NVL(TRUNC(SUM(UH.PROGRESS) / COUNT(UH.RAWID)), 0) DAY_PROGRESS, \n") ;
			sb.append("CASE \n") ;
			// A day with no homework gives a null average, which NVL turns into 0, so the day
			// shows 'X'. For example, progress 100 and 40 average trunc(140/2)=70 and show '△',
			// while only fully finished work averages 100 and shows 'O'.
			sb.append("\t WHEN NVL( TRUNC( SUM( UH.PROGRESS ) / COUNT( UH.RAWID ) ), 0 ) = 0 THEN 'X' \n") ;
			sb.append("\t WHEN NVL( TRUNC( SUM( UH.PROGRESS ) / COUNT( UH.RAWID ) ), 0 ) = 100 THEN 'O' \n") ;
			sb.append("\t ELSE '△' \n") ;
			sb.append("END DAY_FIGURE, \n") ;

			sb.append("SUM( \n");
			sb.append("    CASE \n") ;
			sb.append("        WHEN UH.PROGRESS = ? THEN 1 \n") ;
			sb.append("        ELSE 0 \n") ;
			sb.append("    END \n");
			sb.append(") COMP_CNT, \n");
			sb.append("TO_CHAR(CAL.DATES, 'D') DAY_INT \n") ;
			sb.append("FROM CLASS_USER_LINK_MST CU \n") ;
			sb.append("INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n") ;
			sb.append("INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n") ;
			sb.append("NATURAL JOIN ( \n") ;
			sb.append("    SELECT TO_DATE(?||LEVEL) DATES FROM DUAL \n") ;
			sb.append("    CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?)), 'DD') \n") ;
			sb.append(") CAL \n") ;
			sb.append("LEFT JOIN USER_HOMEWORK_TRX UH ON UH.USER_RAWID = CU.USER_RAWID \n") ;
			sb.append("AND UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT <= ADD_MONTHS(TO_DATE(?), 1) \n") ;
			sb.append("AND UH.DEL_YN = ? AND UH.SUBJECT_DT =  CAL.DATES AND UH.CLASS_RAWID = CU.CLASS_RAWID \n") ;
			// Bind order: "100" for COMP_CNT, the prefix with "-", the first-of-month for
			// LAST_DAY, the two SUBJECT_DT bounds, then "N" for DEL_YN. The class ids and the
			// optional name pattern follow in text order.
			dataList.add("100");
			dataList.add(this.enquiry_mm + "-");
			dataList.add(this.enquiry_mm + "-01");
			dataList.add(this.enquiry_mm + "-01");
			dataList.add(this.enquiry_mm + "-01");
			dataList.add("N");

			sb.append("WHERE CU.CLASS_RAWID IN (" + bindClassRawids(dataList) +") ");
			sb.append("\n");

			sql = sb.toString();

			// Added after the class ids and before GROUP BY, so its pattern is the last bind. It
			// matches any name that contains the text.
			if (!this.name.equals("")) {
				sql = sql.concat("AND UM.NAME LIKE ? ");
				dataList.add("%" + this.name + "%");
			}
			sql = sql.concat("GROUP BY CU.USER_RAWID, CU.CLASS_RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID, CAL.DATES ");
			sql = sql.concat("\n" + "ORDER BY CM.CLASS_NAME, UM.NAME, UM.USER_ID, DATES ");
			sql = sql.concat("\n");

			calendarInfo = das.select(null, sql, dataList);
		}
		catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Per-student homework summary, filled only by the three-argument constructor.
	 */
	public LinkedList getUserInfo() {
		return baseInfo;
	}

	/**
	 * Study-point summary, filled only by the two-argument constructor.
	 */
	public LinkedList getStudyInfo() {
		return studyInfo;
	}

	/**
	 * Per student in the classes, splits the month's undeleted homework into past work (SUBJECT_DT
	 * before today) and current or future work, with a count, a progress sum and a truncated
	 * average for each.
	 */
	private void setUserEnquiryList() {
		LinkedList<String> dataList = new LinkedList<String>();

		String sql = "";
		try {
			das = new DAS3("EN");

			sql = "SELECT CU.CLASS_RAWID, CM.CLASS_NAME, CU.USER_RAWID, UM.NAME USER_NAME, UM.USER_ID, ";
			sql = sql.concat("NVL (A.SM_POINT, 0) EARN_POINT");
			sql = sql.concat("\t, NVL(PASS_CNT, 0) PASS_CNT, NVL(SUM_PASS_PROGRESS, 0) SUM_PASS_PROGRESS, ");
			sql = sql.concat("NVL(NOT_PASS_CNT, 0) NOT_PASS_CNT, NVL(SUM_NOT_PASS_PROGRESS, 0) SUM_NOT_PASS_PROGRESS, ");
			sql = sql.concat("NVL(TOTAL_CNT, 0) TOTAL_CNT ");
			sql = sql.concat(", CASE ");
			// The CASE tests the raw counts, so a student with no row in A shows 0 counts through
			// NVL but a null PASS_AVG and NOT_PASS_AVG. For example, past progress of 100, 50 and
			// 0 gives PASS_CNT 3, SUM_PASS_PROGRESS 150 and PASS_AVG 50.
			sql = sql.concat("\t WHEN PASS_CNT = 0 THEN 0 ");
			sql = sql.concat("\t ELSE TRUNC(SUM_PASS_PROGRESS / PASS_CNT) END PASS_AVG ");
			sql = sql.concat(", CASE ");
			sql = sql.concat("\t WHEN NOT_PASS_CNT = 0 THEN 0 ");
			sql = sql.concat("\t ELSE TRUNC(SUM_NOT_PASS_PROGRESS / NOT_PASS_CNT) END NOT_PASS_AVG ");
			sql = sql.concat("FROM CLASS_USER_LINK_MST CU ");
			sql = sql.concat("INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID ");
			sql = sql.concat("INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID ");
			sql = sql.concat("LEFT JOIN ( ");
			sql = sql.concat("    SELECT UH.CLASS_RAWID, UH.USER_RAWID ");
			sql = sql.concat("    , SUM( ");
			sql = sql.concat("        CASE ");
			sql = sql.concat("            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 ");
			sql = sql.concat("            ELSE 0 ");
			sql = sql.concat("        END ");
			sql = sql.concat("    ) PASS_CNT ");
			sql = sql.concat("    , SUM ( ");
			sql = sql.concat("        CASE ");
			sql = sql.concat("            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS ");
			sql = sql.concat("            ELSE 0 ");
			sql = sql.concat("        END ");
			sql = sql.concat("    ) SUM_PASS_PROGRESS ");
			sql = sql.concat("    , SUM ( ");
			sql = sql.concat("        CASE ");
			sql = sql.concat("            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 ");
			sql = sql.concat("            ELSE 0 ");
			sql = sql.concat("        END ");
			sql = sql.concat("    ) NOT_PASS_CNT ");
			sql = sql.concat("    , SUM ( ");
			sql = sql.concat("        CASE ");
			sql = sql.concat("            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS ");
			sql = sql.concat("            ELSE 0 ");
			sql = sql.concat("        END ");
			sql = sql.concat("    ) SUM_NOT_PASS_PROGRESS ");
			sql = sql.concat("    , COUNT(UH.RAWID) TOTAL_CNT, SUM(US.STUDY_POINT) EARN_POINT ");
			// Takes the USER_SM_TRX point for a study row when a row with code "HW" in the month
			// matches, and otherwise that study row's STUDY_POINT. This sum becomes the outer
			// EARN_POINT.
			sql = sql.concat("    , SUM(NVL(UT.SM_POINT, US.STUDY_POINT)) SM_POINT ");
			sql = sql.concat("    FROM CLASS_USER_LINK_MST CU ");
			sql = sql.concat("    INNER JOIN USER_HOMEWORK_TRX UH ON  UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT < ADD_MONTHS(TO_DATE(?), 1) ");
			sql = sql.concat("    AND UH.DEL_YN = 'N' AND UH.CLASS_RAWID = CU.CLASS_RAWID AND UH.USER_RAWID = CU.USER_RAWID ");
			sql = sql.concat("    LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID AND US.START_DT >= ? ");
			sql = sql.concat("    LEFT JOIN USER_SM_TRX UT ON UT.USER_RAWID = CU.USER_RAWID ");
			sql = sql.concat("\t AND UT.USER_STUDY_RAWID = US.RAWID ");
			sql = sql.concat("    AND UT.CREATE_DT >= ? AND UT.CREATE_DT < ADD_MONTHS(TO_DATE(?),1) ");
			sql = sql.concat("    AND SM_POINT_CD = ? ");
			// Five first-of-month values cover the UH range, the US start bound and the UT range,
			// followed by "HW" for SM_POINT_CD. The class ids are then bound twice, once for the
			// inner and once for the outer IN list.
			dataList.add(this.enquiry_mm + "-01");
			dataList.add(this.enquiry_mm + "-01");
			dataList.add(this.enquiry_mm + "-01");
			dataList.add(this.enquiry_mm + "-01");
			dataList.add(this.enquiry_mm + "-01");
			dataList.add("HW");

			sql = sql.concat("    WHERE CU.CLASS_RAWID IN (" + bindClassRawids(dataList) + ") ");
			sql = sql.concat("     GROUP BY UH.CLASS_RAWID, UH.USER_RAWID ");
			sql = sql.concat(") A ON A.CLASS_RAWID = CU.CLASS_RAWID AND A.USER_RAWID = CU.USER_RAWID ");
			sql = sql.concat("WHERE CU.CLASS_RAWID IN (" + bindClassRawids(dataList) + ") ");

			// Appended last, so its pattern is the final bind.
			if (!this.name.equals("")) {
				sql = sql.concat(" AND UM.NAME LIKE ? ");
				dataList.add("%" + this.name + "%");
			}
			sql = sql.concat("ORDER BY CM.CLASS_NAME, UM.NAME, UM.USER_ID ");

			baseInfo = das.select(null, query_location + sql, dataList);
		}
		catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Returns one "?" per comma-separated class id and appends the trimmed ids to dataList, so
	 * each call must come exactly where its IN list sits in the SQL. For example, "12, 15" gives
	 * "?,?" and adds "12" and "15". A trailing comma adds no mark, because split drops trailing
	 * empty pieces.
	 */
	private String bindClassRawids(LinkedList<String> dataList) {
		StringBuilder marks = new StringBuilder();
		for (String rawid : this.class_rawid.split(",")) {
			if (marks.length() > 0) {
				marks.append(",");
			}
			marks.append("?");
			dataList.add(rawid.trim());
		}
		return marks.toString();
	}

}
