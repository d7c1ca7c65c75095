/*
 * Runs the database reads and writes behind the homework monitoring screens: month calendars,
 * per-day homework and study grids, completion rates per class, detailed homework and study lists,
 * and the assignment and soft deletion of member homework. Each query method opens its own DAS3
 * handle and stores it in the shared das field. It builds an SQL string and a positional list of
 * bind values, then hands both to DAS3, so the order in which values are pushed must match the
 * order of the ? marks in the finished text. Reading methods return the rows DAS3 gives back, or
 * an empty list when an exception is caught and logged. The three writing methods run inside a
 * transaction from beginTrans and report the outcome as an int after commit or rollback.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class LmsInquiryHomeworkSql {
	private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Replaced by a fresh DAS3 at the start of every query method, so after a call it holds that
	 * call's handle; the writing methods also use it in their catch blocks to roll back the
	 * connection they began.
	 */
	private DAS3 das = null;

	/**
	 * Lists the regular classes a user may pick from. A user_type of exactly "T" filters by the
	 * tutor id in user_rawid; any other value, null included, filters by academy_rawid instead, so
	 * the unused id argument is ignored. Only rows with CLASS_KIND_CD 'NC' and DEL_YN 'N' are
	 * returned, sorted by class name.
	 */
	public LinkedList<Object> getClassList(String user_type, String academy_rawid, String user_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// The leading SQL comment tags the statement with this class's name; it is part of the
			// text only and takes no bind value.
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
			query.append("SELECT RAWID, CLASS_NAME \n");
			query.append("FROM CLASS_MST  \n");
			if(user_type != null && user_type.equals("T")) {
				query.append("WHERE TUTOR_RAWID = ?  \n");
				dataList.add(user_rawid);
			}else {
				query.append("WHERE ACADEMY_RAWID = ?  \n");
				dataList.add(academy_rawid);
				
			}
			query.append("AND CLASS_KIND_CD = 'NC' AND DEL_YN = 'N' ORDER BY CLASS_NAME  \n");

			// dataList holds exactly one value here, matching the single ? chosen by the branch
			// above.
			rowset = das.select(null, query.toString(), dataList);

		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}
	
	/**
	 * Returns one summary row per requested class: name, tutor name, grade description from
	 * CODE_MST and the number of linked members. class_rawid is a comma-separated id list that is
	 * split and spliced into the IN clause through CommonUtil.getCommaList, while only
	 * academy_rawid travels as a bind value. A null class_rawid throws at split inside the try
	 * block, giving an empty list.
	 */
	public LinkedList<Object> getClassInfo(String academy_rawid, String class_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			query.append("/* use:WEB; method-name:"+this.getClass().getName()+" */");
			query.append("SELECT CM.RAWID, CM.CLASS_NAME, TM.NAME AS TUTOR_NAME,  \n");
			query.append("CD.DESCRIPTION AS GRADE_NAME, COUNT(CU.USER_RAWID) AS USER_COUNT \n");
			query.append("FROM CLASS_MST CM \n");
			// The member join is LEFT and COUNT counts only non-null USER_RAWID values, so a class
			// with no members still appears, with USER_COUNT 0.
			query.append("LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n");
			query.append("LEFT JOIN TUTOR_MST TM ON TM.RAWID = CM.TUTOR_RAWID \n");
			query.append("LEFT JOIN CODE_MST CD ON CD.CATEGORY = 'GRADE_CD' AND CD.CODE = CM.GRADE_CD \n");
			query.append("WHERE CM.ACADEMY_RAWID = ? AND CM.RAWID IN ("+CommonUtil.getCommaList(class_rawid.split(","))+") \n");
			query.append("AND CM.CLASS_KIND_CD = 'NC' AND CM.DEL_YN = 'N' \n");
			query.append("GROUP BY CM.RAWID, CM.CLASS_NAME, TM.NAME, CD.DESCRIPTION \n");
			// The text from getCommaOrderList, built from the same ids, sits between CM.RAWID and
			// the default CM.RAWID inside DECODE, so each row's sort key comes from that list;
			// rows the list does not map fall back to their own RAWID, and the direction is DESC.
			query.append("ORDER BY DECODE(CM.RAWID , "+ CommonUtil.getCommaOrderList(class_rawid.split(",")) +"  ,CM.RAWID) DESC \n");
			
			dataList.add(academy_rawid);
			rowset = das.select(null, query.toString(), dataList);
			
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	//한달 일수 
	public LinkedList<Object> getMonthList(HttpServletRequest req, HttpServletResponse res, String base_month) {
		// Produces one row per day of a month: the date as YYYY-MM-DD and DAY_INT, Oracle's 'D'
		// day-of-week number, whose first day depends on the session territory. An empty
		// base_month means the current month from SYSDATE; otherwise base_month goes through
		// TO_DATE with the session's default format and must match it. req and res are not read,
		// and a null base_month throws at equals inside the try block, giving an empty list.
		String sql = "";
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			if (base_month.equals("")) {
				// CONNECT BY LEVEL against DUAL generates the numbers 1 up to the month's last
				// day, for example 1 to 30 for a 30-day month; each number is appended to the
				// YYYY-MM- prefix and parsed back into a date.
				sql = "SELECT DATES,  TO_CHAR(TO_DATE(DATES), 'D') DAY_INT FROM ( \n"
						+ "SELECT TO_CHAR(TO_DATE(TO_CHAR(SYSDATE, 'YYYY-MM') || '-' || LEVEL), 'YYYY-MM-DD') AS DATES FROM DUAL \n"
						+ "CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(SYSDATE), 'DD')) \n";
				rowset = das.select(null, sql, null);
			} else {
				sql = "SELECT DATES,  TO_CHAR(TO_DATE(DATES), 'D') DAY_INT FROM ( \n"
						+ "SELECT TO_CHAR(TO_DATE(TO_CHAR(TO_DATE(?), 'YYYY-MM') || '-' || LEVEL), 'YYYY-MM-DD') AS DATES FROM DUAL \n"
						+ "CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?)), 'DD')) \n";
				// The same value is bound twice because the statement has two ? marks: one builds
				// the month prefix, the other finds the month's last day.
				dataList.add(base_month);
				dataList.add(base_month);
				rowset = das.select(null, sql, dataList);
			}

		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	// 유저 과제리스트
	public LinkedList<Object> getMonthHomeworkList(String academy_rawid, String class_rawid, String base_month) {
		// Builds a member-by-day grid of homework for the given classes over one month, with
		// counts, average progress, completions and NEAT_YN for days that carry a homework whose
		// content STUDY_TYPE starts with NT. base_month must have at least two dash-separated
		// parts; the first two form enquiry_mm, so YYYY-MM-DD becomes YYYY-MM. This split, and the
		// class_rawid check, run before the try block, so a value without a dash or a null
		// argument throws to the caller.
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		String sql = "";
		String enquiry_mm = base_month.split("-")[0] + "-" + base_month.split("-")[1];
		// An empty class list becomes "0" so every IN clause built from it still holds one id.
		if (class_rawid.equals("")) {
			class_rawid = "0";
		}
		try {

			das = new DAS3(AppConfig.getInstance().getDBName());

			// DAY_FIGURE grades each member-day: with DAY_CNT 3, a COMP_CNT of 3 gives '100', 1
			// gives '50', 0 gives '0', and a day with no homework (DAY_CNT 0) gives '-'.
			// DAY_PROGRESS averages progress and truncates, so progress values 100, 50 and 0 give
			// TRUNC(150 / 3) = 50; on a day without homework the sum is NULL, the division yields
			// NULL and NVL turns it into 0. The CAL subquery supplies one row per day, and the
			// LEFT join to USER_HOMEWORK_TRX keeps days without homework.
			sql = "SELECT USER_RAWID, CLASS_RAWID, CLASS_NAME, NAME, USER_ID, TO_CHAR(DATES, 'YYYY-MM-DD') DATES, \n"
					+ "DAY_CNT, DAY_PROGRESS, COMP_CNT, DAY_INT, \n"
					+ "CASE \n" // 과제내준날(DAY_CNT) 0 초과이고 과제내준날과 완료한 날(COMP_CNT)의 과제수가 같으면 100
					+ "	WHEN DAY_CNT > 0 AND DAY_CNT = COMP_CNT THEN '100' \n"
					+ "	WHEN DAY_CNT > 0 AND COMP_CNT > 0 AND DAY_CNT > COMP_CNT THEN '50' \n"
					+ "	WHEN DAY_CNT > 0 AND COMP_CNT = 0 THEN  '0' \n" + "	WHEN DAY_CNT = 0 THEN '-' \n"
					+ "END DAY_FIGURE, NEAT_YN \n" + "FROM ( \n"
					+ "    SELECT /*+ ORDERED */ UM.RAWID USER_RAWID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME, UM.NAME, \n"
					+ "    UM.USER_ID, CAL.DATES, COUNT(UH.RAWID) DAY_CNT, \n"
					+ "    NVL(TRUNC(SUM(UH.PROGRESS) / COUNT(UH.RAWID)), 0) DAY_PROGRESS, \n"
					+ "    SUM(      \n" + "        CASE      \n" + "            WHEN UH.PROGRESS = '100' THEN 1      \n"
					+ "            ELSE 0      \n" + "        END      \n" + "    ) COMP_CNT, TO_CHAR(CAL.DATES, 'D') DAY_INT, NVL(NEAT_YN, 'N') NEAT_YN \n"
					+ "    FROM CLASS_MST CM  \n"
					+ "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n"
					+ "    INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.DEL_YN = 'N' \n"
					+ "    NATURAL JOIN ( \n" + "        SELECT TO_DATE(?||LEVEL, 'YYYY-MM-DD') DATES FROM DUAL \n"
					+ "        CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?, 'YYYY-MM-DD')), 'DD') \n"
					+ "    ) CAL \n"
					+ "    LEFT JOIN USER_HOMEWORK_TRX UH ON UH.CLASS_RAWID = CM.RAWID \n"
					+ "    AND UH.USER_RAWID = UM.RAWID AND UH.SUBJECT_DT = CAL.DATES AND UH.DEL_YN = 'N' \n"
					+ "	 LEFT JOIN ( \n" // 단어장(NT) 과제가 있는 날은 Y로 표시
					+ "		SELECT UH2.SUBJECT_DT, 'Y' NEAT_YN , UH2.CLASS_RAWID \n" 
					+ "		FROM USER_HOMEWORK_TRX UH2, CONTENTS_MST CT \n"
					+ "		WHERE UH2.SUBJECT_DT >= ? \n"
					+ "		AND ADD_MONTHS(?, 1) - UH2.SUBJECT_DT >= 1 \n"
					+ "		AND UH2.CLASS_RAWID IN("+CommonUtil.getCommaList(class_rawid.split(","))+") \n"
					+ "		AND UH2.DEL_YN = 'N' \n"
					+ "		AND CT.STUDY_TYPE LIKE 'NT%' \n"
					+ "		AND UH2.CONTENTS_RAWID = CT.RAWID \n"
					+ "		GROUP BY UH2.SUBJECT_DT , UH2.CLASS_RAWID  \n"
					+ "	 ) NT ON NT.SUBJECT_DT = CAL.DATES AND NT.CLASS_RAWID = CM.RAWID \n"
					+ "    WHERE CM.ACADEMY_RAWID = ? AND CM.RAWID IN ("+ CommonUtil.getCommaList(class_rawid.split(",")) +") \n"
					+ "    GROUP BY UM.RAWID, CM.RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID, CAL.DATES,NEAT_YN  \n"
					+ ") \n" + " ORDER BY DECODE(CLASS_RAWID , "+ CommonUtil.getCommaOrderList(class_rawid.split(",")) +"  ,CLASS_RAWID) DESC  ,  NAME, USER_ID, DATES \n";

			// Binds follow the ? marks top to bottom: the YYYY-MM- prefix that LEVEL is appended
			// to, the first of the month for LAST_DAY, the lower bound of the NT subquery, the
			// first of the month for ADD_MONTHS, which keeps subject dates at least one day before
			// the next month's first day, and finally academy_rawid for the outer WHERE.
			dataList.add(enquiry_mm + "-");
			dataList.add(enquiry_mm + "-01");
			dataList.add(enquiry_mm + "-01");
			dataList.add(enquiry_mm + "-01");
			dataList.add(academy_rawid);
		
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}
	
	/**
	 * Returns one completion rate per requested class for a month, summed over all members. The
	 * inner query groups by member and class; the outer query sums DAY_CNT, COMP_CNT and the
	 * progress total per class. base_month and class_rawid are handled as in getMonthHomeworkList,
	 * including the exceptions thrown before the try block.
	 */
	public LinkedList<Object> getMonthTotHomeworkList(String academy_rawid, String class_rawid, String base_month) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		String sql = "";
		String enquiry_mm = base_month.split("-")[0] + "-" + base_month.split("-")[1];
		if (class_rawid.equals("")) {
			class_rawid = "0";
		}
		try {

			das = new DAS3(AppConfig.getInstance().getDBName());

			// TOTAL_PROGRESS equals SUM(COMP_PROG) / SUM(DAY_CNT), written as 100 /
			// SUM(DAY_CNT*100) times the progress sum: 4 homework items whose progress adds up to
			// 250 give 100 / 400 * 250 = 62.5, which the 'FM990' format rounds to '63'. When a
			// class has no homework in the range, the ELSE branch formats the zero sum as '0'
			// instead of dividing by zero.
			sql = "SELECT SUM(DAY_CNT) AS TO_DAY_CNT, SUM(COMP_CNT) AS TO_COMP_CNT, CLASS_RAWID , \n"
					+ "CASE WHEN  SUM(DAY_CNT) <> 0 THEN TO_CHAR(((100/SUM(DAY_CNT*100))*SUM(COMP_PROG)),'FM990') \n"
					+ "ELSE TO_CHAR(SUM(DAY_CNT),'FM990') \n"
					+ "END AS TOTAL_PROGRESS \n" 
					+ "FROM ( \n"
					+ "    SELECT /*+ ORDERED */ COUNT(UH.RAWID) DAY_CNT, \n"
					+ "    SUM(PROGRESS) AS COMP_PROG, \n"
					+ "    SUM( \n" 
					+ "    	CASE \n" 
					+ "    		WHEN PROGRESS = 100 THEN 1 \n" 
					+ "    		ELSE 0 \n" 
					+ "    	END \n"
					+ "    ) AS COMP_CNT, \n"
					+ "    CM.RAWID AS CLASS_RAWID \n"
					+ "    FROM CLASS_MST CM  \n"
					+ "    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n"
					+ "    LEFT JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.DEL_YN = 'N' \n"
					+ "    LEFT JOIN USER_HOMEWORK_TRX UH ON UH.CLASS_RAWID = CM.RAWID \n"
					+ "    AND SUBJECT_DT BETWEEN ? AND ( \n" 
					+ "    	CASE WHEN ? = TO_CHAR(SYSDATE,'YYYY-MM') THEN TO_CHAR(SYSDATE-1,'YYYY-MM-DD') \n"
					+ "    		ELSE TO_CHAR(LAST_DAY(TO_DATE(?)),'YYYY-MM-DD') \n" 
					+ "    	END \n" 
					+ "    	) \n"
					+ "    AND UH.USER_RAWID = UM.RAWID AND UH.DEL_YN = 'N' \n"
					+ "    WHERE CM.ACADEMY_RAWID = ? AND CM.RAWID IN (" + CommonUtil.getCommaList(class_rawid.split(","))+") \n"					
					+ "    GROUP BY UM.RAWID, CM.RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID  \n"
					+ ") GROUP BY CLASS_RAWID \n" 			
					+ "ORDER BY DECODE(CLASS_RAWID , "+ CommonUtil.getCommaOrderList(class_rawid.split(",")) +"  ,CLASS_RAWID) DESC";
		
			// The second bind is compared with the current month: for the current month the range
			// ends yesterday (SYSDATE-1), so homework dated today is left out; for any other month
			// it ends on that month's last day, found from the third bind.
			dataList.add(enquiry_mm + "-01");
			dataList.add(enquiry_mm );
			dataList.add(enquiry_mm + "-01");
			dataList.add(academy_rawid);

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}
	
	/**
	 * Computes the same month completion rate as getMonthTotHomeworkList, but for every regular
	 * (CLASS_KIND_CD 'NC'), undeleted class of the academy, returning class id, name and
	 * TOTAL_PROGRESS sorted by name. Classes with no homework in the range still appear with rate
	 * '0', because every join below CLASS_MST is LEFT. base_month is split before the try block
	 * and must contain a dash.
	 */
	public LinkedList<Object> getClassTotRate(String academy_rawid, String base_month) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		String sql = "";
		String enquiry_mm = base_month.split("-")[0] + "-" + base_month.split("-")[1];
		
		try {

			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT CLASS_RAWID, CLASS_NAME, \n"
					+ "CASE WHEN  SUM(DAY_CNT) <> 0 THEN TO_CHAR(((100/SUM(DAY_CNT*100))*SUM(COMP_PROG)),'FM990') \n"
					+ "ELSE TO_CHAR(SUM(DAY_CNT),'FM990') \n"
					+ "END AS TOTAL_PROGRESS \n" 
					+ "FROM ( \n"
					+ "    SELECT /*+ ORDERED */ CM.RAWID AS CLASS_RAWID, CM.CLASS_NAME AS CLASS_NAME, COUNT(UH.RAWID) DAY_CNT, \n"
					+ "    SUM(PROGRESS) AS COMP_PROG \n"
					+ "    FROM CLASS_MST CM  \n"
					+ "    LEFT OUTER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n"
					+ "    LEFT OUTER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.DEL_YN = 'N' \n"
					+ "    LEFT JOIN USER_HOMEWORK_TRX UH ON UH.CLASS_RAWID = CM.RAWID \n"
					+ "    AND SUBJECT_DT BETWEEN ? AND ( \n" 
					+ "    	CASE WHEN ? = TO_CHAR(SYSDATE,'YYYY-MM') THEN TO_CHAR(SYSDATE-1,'YYYY-MM-DD') \n"
					+ "    		ELSE TO_CHAR(LAST_DAY(TO_DATE(?)),'YYYY-MM-DD') \n" 
					+ "    	END \n" 
					+ "    	) \n"
					+ "    AND UH.USER_RAWID = UM.RAWID AND UH.DEL_YN = 'N' \n"
					+ "    WHERE CM.ACADEMY_RAWID = ? AND CM.CLASS_KIND_CD = 'NC' AND CM.DEL_YN = 'N' \n"
					+ "    GROUP BY CM.RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID  \n"
					+ ") GROUP BY CLASS_RAWID, CLASS_NAME \n" 			
					+ "ORDER BY CLASS_NAME \n";
		
			// Four values for four ? marks: range start, the month compared with today's, the date
			// whose LAST_DAY ends a past month's range, and the academy.
			dataList.add(enquiry_mm + "-01");
			dataList.add(enquiry_mm );
			dataList.add(enquiry_mm + "-01");
			dataList.add(academy_rawid);

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}


	// 유저 학습리스트
	public LinkedList<Object> getMonthStudyList(String academy_rawid, String class_rawid, String base_month) {
		// Builds a member-by-day grid of self-directed study for a month: DAY_CNT adds records
		// from USER_STUDY_TRX that are not tied to homework (USER_HOMEWORK_RAWID IS NULL) to
		// records from USER_STUDY_MST. Counts and sums are window functions partitioned by member
		// and day, so every joined row of a member-day carries the same totals and SELECT DISTINCT
		// folds them into one row. Input handling matches getMonthHomeworkList.
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		String sql = "";
		String enquiry_mm = base_month.split("-")[0] + "-" + base_month.split("-")[1];
		if (class_rawid.equals("")) {
			class_rawid = "0";
		}
		try {

			das = new DAS3(AppConfig.getInstance().getDBName());

			// DECODE swaps a zero record count for a divisor of 1, so a day without study gives
			// TRUNC(0 / 1) = 0 instead of a division error; progress totals 150 and 50 over 2 + 1
			// records give TRUNC(200 / 3) = 66.
			sql = "SELECT DISTINCT USER_RAWID, CLASS_RAWID, CLASS_NAME, NAME, USER_ID, TO_CHAR (DATES, 'YYYY-MM-DD') DATES, \n"
					+ "       DAY_CNT1 + DAY_CNT2 DAY_CNT, \n"
					+ "       TRUNC((PROGRESS1 + PROGRESS2)/DECODE((DAY_CNT1 + DAY_CNT2), 0, 1, (DAY_CNT1 + DAY_CNT2))) DAY_PROGRESS, \n"
					+ "       COMP_CNT1 + COMP_CNT2 COMP_CNT, TO_CHAR (DATES, 'D') DAY_INT \n"
					+ "  FROM (SELECT CU.USER_RAWID, CU.CLASS_RAWID, UM.NAME, UM.USER_ID, CM.CLASS_NAME, DATES, \n"
					+ "               COUNT (UH.RAWID) OVER (PARTITION BY CU.USER_RAWID, DATES) DAY_CNT1, \n"
					+ "               COUNT (SM.RAWID) OVER (PARTITION BY CU.USER_RAWID, DATES) DAY_CNT2, \n"
					+ "               NVL (SUM(UH.PROGRESS) OVER (PARTITION BY CU.USER_RAWID, DATES),  0) PROGRESS1, \n"
					+ "               NVL (SUM(SM.PROGRESS) OVER (PARTITION BY CU.USER_RAWID, DATES),  0) PROGRESS2, \n"
					+ "               SUM (CASE WHEN UH.PROGRESS = 100 THEN 1 ELSE 0 END) OVER (PARTITION BY CU.USER_RAWID, DATES) COMP_CNT1, \n"
					+ "               SUM (CASE WHEN SM.PROGRESS = 100 THEN 1 ELSE 0 END) OVER (PARTITION BY CU.USER_RAWID, DATES) COMP_CNT2 \n"
					+ "         FROM CLASS_USER_LINK_MST CU \n"
					+ "   INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n"
					+ "   INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n"
					+ " NATURAL JOIN (SELECT TO_DATE (?||LEVEL) DATES \n"
					+ "                 FROM DUAL  CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?)), 'DD')) CAL \n"
					+ "            LEFT JOIN USER_STUDY_TRX UH ON UH.USER_RAWID = CU.USER_RAWID AND UH.START_DT BETWEEN ? AND ADD_MONTHS(TO_DATE(?), 1) \n"
					+ "                  AND TO_CHAR(UH.START_DT, 'YYYY-MM-DD') = TO_CHAR(CAL.DATES, 'YYYY-MM-DD')  \n"
					+ "                  AND UH.USER_HOMEWORK_RAWID IS NULL AND UH.CLASS_RAWID IN (?)  \n"
					+ "            LEFT JOIN USER_STUDY_MST SM ON SM.USER_RAWID = CU.USER_RAWID AND SM.START_DT BETWEEN ? AND ADD_MONTHS(TO_DATE(?), 1)  \n"
					+ "                  AND TO_CHAR(SM.START_DT, 'YYYY-MM-DD') = TO_CHAR(CAL.DATES, 'YYYY-MM-DD')  \n"
					+ "                WHERE CU.CLASS_RAWID IN (?)) ORDER BY USER_RAWID, CLASS_NAME, NAME, DATES ";

			// Eight values in ? order: the month prefix for LEVEL, the first of the month for
			// LAST_DAY, the USER_STUDY_TRX start and ADD_MONTHS dates, class_rawid for
			// UH.CLASS_RAWID, the USER_STUDY_MST start and ADD_MONTHS dates, and class_rawid again
			// for CU.CLASS_RAWID. class_rawid is bound as one value, so each IN (?) compares
			// against the whole string.
			dataList.add(enquiry_mm + "-");
			dataList.add(enquiry_mm + "-01");
			dataList.add(enquiry_mm + "-01");
			dataList.add(enquiry_mm + "-01");
			dataList.add(class_rawid);
			dataList.add(enquiry_mm + "-01");
			dataList.add(enquiry_mm + "-01");
			dataList.add(class_rawid);

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	/**
	 * Returns class name and member name pairs for a class taken from the request. With multi
	 * equal to "Y" it returns every member of the class; otherwise a second condition limits it to
	 * user_rawid, so the statement carries one or two binds. res is not read.
	 */
	public LinkedList<Object> getStep2Info(HttpServletRequest req, HttpServletResponse res) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
		String user_rawid = CommonUtil.objectNull(req.getParameter("user_rawid"));
		String multi = CommonUtil.voidNull(req.getParameter("multi"));
		String sql = "";

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT CM.CLASS_NAME, UM.NAME AS USER_NAME \n" 
					+ "FROM CLASS_USER_LINK_MST CU \n"
					+ "INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n"
					+ "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n" 
					+ "WHERE CU.CLASS_RAWID = ? \n";

			dataList.add(class_rawid);
			if(!multi.equals("Y")) {
				sql += "AND CU.USER_RAWID = ? \n";
				dataList.add(user_rawid);
			}
			
			
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;

	}

	/**
	 * Lists id and name of the class's members other than user_rawid, both read from the request;
	 * an id that is not in the class leaves the list unchanged.
	 */
	public LinkedList<Object> getClassUserList(HttpServletRequest req, HttpServletResponse res) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
		String user_rawid = CommonUtil.objectNull(req.getParameter("user_rawid"));
		String sql = "";

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT UM.RAWID, UM.NAME \n" 
					+ "FROM CLASS_USER_LINK_MST CU \n"
					+ "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n" 
					+ "WHERE CU.CLASS_RAWID = ? \n" 
					+ "AND CU.USER_RAWID <> ? \n";

			dataList.add(class_rawid);
			dataList.add(user_rawid);

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;

	}

	/**
	 * Returns the detailed homework list for one member and month or, when multi is "Y", for a
	 * date range and optionally several members. Each row adds class, member, book and content
	 * type, the linked study record's quiz mark and time, the USER_SM_TRX points, and NEAT_YN,
	 * which is 'Y' when the content STUDY_TYPE starts with NT. The SQL is built in pieces whose ?
	 * marks are filled strictly in push order, so any change to a fragment must move its binds
	 * with it.
	 */
	public LinkedList<Object> getUserHomeworkList(HttpServletRequest req, HttpServletResponse res, String s_user_rawid,
			String user_type) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String user_rawid = CommonUtil.voidNull(req.getParameter("user_rawid"));
		String base_month = CommonUtil.voidNull(req.getParameter("base_month"));
		String multi = CommonUtil.voidNull(req.getParameter("multi"));
		String search_dt = CommonUtil.voidNull(req.getParameter("search_dt"));
		String user_rawid_multi = CommonUtil.voidNull(req.getParameter("user_rawid_multi"));
		CommonUtil.voidNull(req.getParameter("all_select"));
		String startDt = "";
		String endDt = "";
		String userList = "";
		// search_dt is expected as start~end; without a tilde the [1] index throws
		// ArrayIndexOutOfBoundsException outside the try block, reaching the caller.
		// user_rawid_multi is a comma-separated id list turned into IN-clause text; an empty value
		// leaves userList empty and drops those clauses.
		if(multi.equals("Y")) {
			startDt = search_dt.split("~")[0];
			endDt = search_dt.split("~")[1];
			if(!user_rawid_multi.equals("")) {
				userList = CommonUtil.getCommaList(user_rawid_multi.split(","));
			}
		}
		
		ServerTime st = new ServerTime();
		String to_date = st.getCurrentPatternDate("yyyy-MM-dd");
		String chk_class_rawid = CommonUtil.objectNull(req.getParameter("chk_class_rawid"));
		String orderBy = CommonUtil.objectNull(req.getParameter("orderBy"));
		// 정렬 방향은 ASC/DESC만 허용
		if (!"ASC".equalsIgnoreCase(orderBy) && !"DESC".equalsIgnoreCase(orderBy)) {
			// An empty orderBy leaves each ORDER BY term without a direction, so the database
			// default, ascending, applies.
			orderBy = "";
		}
		String orderType = CommonUtil.objectNull(req.getParameter("orderType"));
		String orderBy_sql = "";
		String inquiry_order = "";
		

		// When no member id was requested, a student ("S") sees their own homework through
		// s_user_rawid, and other user types fall back to member_rawid. Only in that fallback can
		// chk_class_rawid, once it passes the digits, commas and spaces check, add a DECODE term
		// in front of every ORDER BY variant below.
		if (user_rawid.equals("")) {
			if (user_type.equals("S")) {
				user_rawid = s_user_rawid;
			} else {
				user_rawid = CommonUtil.objectNull(req.getParameter("member_rawid"));
				if(!chk_class_rawid.equals("") && chk_class_rawid.matches("[0-9,\\s]+")) {
					inquiry_order = "DECODE(UH.CLASS_RAWID ," + chk_class_rawid +" ,UH.CLASS_RAWID),";
				}
				
			}
		}
			
		// An empty month means today's date; it is then cut to the first of its month, so
		// YYYY-MM-DD input becomes YYYY-MM-01.
		if (base_month.equals("")) {
			base_month = to_date;
		}

		// orderType picks the leading sort column; each variant then sorts by title length and
		// title, so "Unit 9" (length 6) precedes "Unit 10" (length 7). Any unknown orderType sorts
		// by subject date descending whatever orderBy holds.
		if (orderType.equals("subjectdt")) {
			orderBy_sql = "ORDER BY " + inquiry_order +" UH.SUBJECT_DT " + orderBy + ", LENGTH(UH.TITLE) " + orderBy + ", UH.TITLE " + orderBy;
		} else if (orderType.equals("bookname")) {
			orderBy_sql = "ORDER BY " + inquiry_order +" BK.BOOK_NAME " + orderBy + ", LENGTH(UH.TITLE) " + orderBy + ", UH.TITLE " + orderBy;
		} else if (orderType.equals("progress")) {
			orderBy_sql = "ORDER BY " + inquiry_order +" UH.PROGRESS " + orderBy + ", LENGTH(UH.TITLE) " + orderBy + ", UH.TITLE "+ orderBy;
		} else if (orderType.equals("username")) {
			orderBy_sql = "ORDER BY " + inquiry_order +" UM.NAME " + orderBy + ", LENGTH(UH.TITLE) " + orderBy + ", UH.TITLE "+ orderBy;
		} else {
			orderBy_sql = "ORDER BY " + inquiry_order +" UH.SUBJECT_DT DESC, LENGTH(UH.TITLE) " + orderBy + ", UH.TITLE " + orderBy;
		}

		if (!base_month.equals("")) {
			base_month = base_month.split("-")[0] + "-" + base_month.split("-")[1] + "-01";
		}

		String sql = "";

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// The NT subquery opened at the end of this text is completed in steps below: its
			// WHERE clause, then its class and NT filter together with the USER_SM_TRX join, then
			// the outer WHERE.
			sql = "\n  SELECT /*+ index (uh IDX_USER_HOMEWORK_TRX_KEY1) */ \n"
		
					+ "  UH.CLASS_RAWID " 
					+ ",CM.CLASS_NAME,UM.NAME AS USER_NAME, UM.USER_ID \n"
					+ "  , UH.RAWID, NVL(UH.PROGRESS , 0) AS PROGRESS, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') AS SUBJECT_DT, \n"
					+ " TO_CHAR(UH.SUBJECT_DT, 'YYYY.MM.DD') AS SUBJECT_DT2, US.QUIZ_MARK, \n"
					+ " UH.TITLE, BK.BOOK_NAME, CT.STUDY_TYPE, \n"
					+ " CASE WHEN UH.PROGRESS BETWEEN 0 AND 99 THEN '미완료' \n"
					+ " WHEN UH.PROGRESS = 100 THEN '완료' \n" 
					+ " WHEN UH.PROGRESS IS NULL THEN '미완료'  \n"
					+ " ELSE '-' END RESULT, NVL2(NT.NEAT_YN, 'Y', 'N')NEAT_YN, UH.QUIZ_YN, US.MAX_SMPOINT, UST.SM_POINT, \n"
					+ " CASE WHEN US.QUIZ_MARK BETWEEN 90 AND 100 THEN '0' \n"
					+ " WHEN US.QUIZ_MARK BETWEEN 80 AND 89 THEN '1' \n"
					+ " WHEN US.QUIZ_MARK BETWEEN 1 AND 79 THEN '2' \n" 
					+ " ELSE '-' END QUIZ_EVAL, \n"
					+ " CASE WHEN (UST.SM_POINT / US.MAX_SMPOINT) * 100 BETWEEN 90 AND 100 THEN 'Great' \n"
					+ " WHEN (UST.SM_POINT / US.MAX_SMPOINT) * 100 BETWEEN 80 AND 89 THEN 'Very Good' \n"
					+ " WHEN (UST.SM_POINT / US.MAX_SMPOINT) * 100 BETWEEN 1 AND 79 THEN 'Good' \n"
					+ " ELSE '-' END SM_POINT_EVAL \n"		
					+ " , UH.CONTENTS_RAWID, DECODE(INSTR(UH.OPT_HOMEWORK,'TEMPLETE'),0,'OLD','NEW') OPT_VERSION,US.TOTAL_TIME,TO_CHAR(US.END_DT,'YYYY-MM-DD HH24:MI') END_DT \n"
					+ " FROM USER_HOMEWORK_TRX UH \n" 
					+ " INNER JOIN USER_MST UM ON UM.RAWID =  UH.USER_RAWID \n"
					+ " INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID AND CM.DEL_YN='N' \n"
					+ " INNER JOIN CONTENTS_MST CT ON CT.RAWID = UH.CONTENTS_RAWID \n"
					+ " INNER JOIN BOOK_MST BK ON BK.BOOK_CD = CT.UNIT_LEVEL AND BK.DEL_YN='N'  \n"
					+ " LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n"
					+ " LEFT JOIN ( \n" 
					+ " SELECT \n"
					+ " UH.RAWID, UH.SUBJECT_DT, 'Y' NEAT_YN FROM USER_HOMEWORK_TRX UH \n"
					+ " INNER JOIN CONTENTS_MST CT ON CT.RAWID = UH.CONTENTS_RAWID ";
					
					
			// Inside the NT subquery, multi mode binds the start and end of search_dt; single mode
			// binds the month start twice, because ADD_MONTHS(?, 1) - 1 turns a first-of-month
			// into that month's last day, and then the member id.
			if(multi.equals("Y")) {
				sql += "\n WHERE UH.SUBJECT_DT BETWEEN ? AND ? ";
				if(!userList.equals("")) {
					sql += "\n AND UH.USER_RAWID IN ("+ userList +") ";
				}
				dataList.add(startDt);
				dataList.add(endDt);
			}else {
				sql += "\n WHERE UH.SUBJECT_DT BETWEEN ? AND ADD_MONTHS(?, 1) -1 AND UH.USER_RAWID = ? ";
				dataList.add(base_month);
				dataList.add(base_month);
				dataList.add(user_rawid);
			}
						
			
					// Closes the NT subquery with its class filter and adds the USER_SM_TRX join;
					// class_rawid is pushed right after, because its ? comes before those of the
					// outer query.
					sql += "\n AND UH.CLASS_RAWID = ? AND UH.DEL_YN = 'N' \n"
					+ " AND CT.STUDY_TYPE LIKE 'NT%' \n" 
					+ " ) NT ON NT.RAWID = UH.RAWID \n" 
					+ " LEFT JOIN USER_SM_TRX UST ON UST.USER_STUDY_RAWID = US.RAWID \n"
					+ " AND UST.USER_RAWID = UH.USER_RAWID ";
			
			dataList.add(class_rawid);
			
			// The first pair bounds USER_SM_TRX.CREATE_DT inside the join condition, so points
			// outside the range leave SM_POINT NULL instead of removing the row; the second pair
			// and the member id form the outer WHERE. Single mode pushes the month start four
			// times and then the member: five values for five ? marks.
			if(multi.equals("Y")) {
				sql += "\n AND UST.CREATE_DT BETWEEN ? AND ?  \n" 
						+ " WHERE UH.SUBJECT_DT BETWEEN ? AND ? ";
				if(!userList.equals("")) {
					sql += "\n AND UH.USER_RAWID IN ("+ userList +") ";
				}
				dataList.add(startDt);
				dataList.add(endDt);
				dataList.add(startDt);
				dataList.add(endDt);
			}else {
				sql += "\n AND UST.CREATE_DT BETWEEN ? AND ADD_MONTHS(?, 1) -1\n" 
						+ " WHERE UH.SUBJECT_DT BETWEEN ? AND ADD_MONTHS(?, 1) -1 AND UH.USER_RAWID = ? ";
				dataList.add(base_month);
				dataList.add(base_month);
				dataList.add(base_month);
				dataList.add(base_month);
				dataList.add(user_rawid);
			}
			

			
			// An outer class filter is added only for non-student users who passed a class; for
			// students the outer query is not limited by class_rawid.
			if (!class_rawid.equals("") && !user_type.equals("S")) {
				sql = sql.concat("\n\tAND UH.CLASS_RAWID = ? ");
				dataList.add(class_rawid);
			}
			// The DEL_YN check and ORDER BY go last, so orderBy_sql always follows every WHERE
			// condition.
			sql = sql.concat("\n AND UH.DEL_YN = 'N'  " + orderBy_sql);
			
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	
	
	
	/* LMS 과제목록  */
	/* all_select N : class_rawid 포함, 그 외 : 제외   */
	public LinkedList<Object> getUserHomeworkListLms(HttpServletRequest req, HttpServletResponse res, String s_user_rawid,
			String user_type, String all_select) {
		// Same list as getUserHomeworkList, with all_select choosing the class scope: "N" keeps
		// only homework of class_rawid, any other value keeps homework of every other class
		// through <>. The class id is bound in the NT subquery in both cases and again on the
		// outer query for non-student users who passed a class. Only the "N" branch filters
		// deleted rows inside the NT subquery, and a null all_select throws at equals inside the
		// try block, giving an empty list.
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String user_rawid = CommonUtil.voidNull(req.getParameter("user_rawid"));
		String base_month = CommonUtil.voidNull(req.getParameter("base_month"));
		String multi = CommonUtil.voidNull(req.getParameter("multi"));
		String search_dt = CommonUtil.voidNull(req.getParameter("search_dt"));
		String user_rawid_multi = CommonUtil.voidNull(req.getParameter("user_rawid_multi"));
	
		String startDt = "";
		String endDt = "";
		String userList = "";
		if(multi.equals("Y")) {
			startDt = search_dt.split("~")[0];
			endDt = search_dt.split("~")[1];
			if(!user_rawid_multi.equals("")) {
				userList = CommonUtil.getCommaList(user_rawid_multi.split(","));
			}
		}
		
		ServerTime st = new ServerTime();
		String to_date = st.getCurrentPatternDate("yyyy-MM-dd");
		String chk_class_rawid = CommonUtil.objectNull(req.getParameter("chk_class_rawid"));
		String orderBy = CommonUtil.objectNull(req.getParameter("orderBy"));
		// 정렬 방향은 ASC/DESC만 허용
		if (!"ASC".equalsIgnoreCase(orderBy) && !"DESC".equalsIgnoreCase(orderBy)) {
			orderBy = "";
		}
		String orderType = CommonUtil.objectNull(req.getParameter("orderType"));
		String orderBy_sql = "";
		String inquiry_order = "";
		

		if (user_rawid.equals("")) {
			if (user_type.equals("S")) {
				user_rawid = s_user_rawid;
			} else {
				user_rawid = CommonUtil.objectNull(req.getParameter("member_rawid"));
				if(!chk_class_rawid.equals("") && chk_class_rawid.matches("[0-9,\\s]+")) {
					inquiry_order = "DECODE(UH.CLASS_RAWID ," + chk_class_rawid +" ,UH.CLASS_RAWID),";
				}
				
			}
		}
			
		if (base_month.equals("")) {
			base_month = to_date;
		}

		if (orderType.equals("subjectdt")) {
			orderBy_sql = "ORDER BY " + inquiry_order +" UH.SUBJECT_DT " + orderBy + ", LENGTH(UH.TITLE) " + orderBy + ", UH.TITLE " + orderBy;
		} else if (orderType.equals("bookname")) {
			// Sorting by book name also sorts by subject date before title length and title.
			orderBy_sql = "ORDER BY " + inquiry_order +" BK.BOOK_NAME " + orderBy + " ,UH.SUBJECT_DT " + orderBy +  ", LENGTH(UH.TITLE) " + orderBy + ", UH.TITLE " + orderBy;
		} else if (orderType.equals("progress")) {
			orderBy_sql = "ORDER BY " + inquiry_order +" UH.PROGRESS " + orderBy + ", LENGTH(UH.TITLE) " + orderBy + ", UH.TITLE "+ orderBy;
		} else if (orderType.equals("username")) {
			orderBy_sql = "ORDER BY " + inquiry_order +" UM.NAME " + orderBy + ", LENGTH(UH.TITLE) " + orderBy + ", UH.TITLE "+ orderBy;
		} else if(multi.equals("Y")) {
			// Multi mode without a known orderType sorts by date, newest first, and then by member
			// name, so rows of one date are grouped per member.
			orderBy_sql = "ORDER BY " + inquiry_order +" UH.SUBJECT_DT DESC, USER_NAME " + orderBy;
		}else {
			orderBy_sql = "ORDER BY " + inquiry_order +" UH.SUBJECT_DT DESC, LENGTH(UH.TITLE) " + orderBy + ", UH.TITLE " + orderBy;
		}

		if (!base_month.equals("")) {
			base_month = base_month.split("-")[0] + "-" + base_month.split("-")[1] + "-01";
		}

		String sql = "";

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "\n  SELECT /*+ index (uh IDX_USER_HOMEWORK_TRX_KEY1) */ \n"		
					+ "  UH.CLASS_RAWID " 
					+ ",CM.CLASS_NAME,UM.NAME AS USER_NAME, UM.USER_ID \n"
					+ "  , UH.RAWID, NVL(UH.PROGRESS , 0) AS PROGRESS, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') AS SUBJECT_DT, \n"
					+ " TO_CHAR(UH.SUBJECT_DT, 'YYYY.MM.DD') AS SUBJECT_DT2, US.QUIZ_MARK, \n"
					+ " UH.TITLE, BK.BOOK_NAME, CT.STUDY_TYPE, \n"
					+ " CASE WHEN UH.PROGRESS BETWEEN 0 AND 99 THEN '미완료' \n"
					+ " WHEN UH.PROGRESS = 100 THEN '완료' \n" 
					+ " WHEN UH.PROGRESS IS NULL THEN '미완료'  \n"
					+ " ELSE '-' END RESULT, NVL2(NT.NEAT_YN, 'Y', 'N')NEAT_YN, UH.QUIZ_YN, US.MAX_SMPOINT, UST.SM_POINT, \n"
					+ " CASE WHEN US.QUIZ_MARK BETWEEN 90 AND 100 THEN '0' \n"
					+ " WHEN US.QUIZ_MARK BETWEEN 80 AND 89 THEN '1' \n"
					+ " WHEN US.QUIZ_MARK BETWEEN 1 AND 79 THEN '2' \n" 
					+ " ELSE '-' END QUIZ_EVAL, \n"
					+ " CASE WHEN (UST.SM_POINT / US.MAX_SMPOINT) * 100 BETWEEN 90 AND 100 THEN 'Great' \n"
					+ " WHEN (UST.SM_POINT / US.MAX_SMPOINT) * 100 BETWEEN 80 AND 89 THEN 'Very Good' \n"
					+ " WHEN (UST.SM_POINT / US.MAX_SMPOINT) * 100 BETWEEN 1 AND 79 THEN 'Good' \n"
					+ " ELSE '-' END SM_POINT_EVAL \n"		
					+ " , UH.CONTENTS_RAWID, DECODE(INSTR(UH.OPT_HOMEWORK,'TEMPLETE'),0,'OLD','NEW') OPT_VERSION,US.TOTAL_TIME,TO_CHAR(US.END_DT,'YYYY-MM-DD HH24:MI') END_DT \n"
					+ " FROM USER_HOMEWORK_TRX UH \n" 
					+ " INNER JOIN USER_MST UM ON UM.RAWID =  UH.USER_RAWID \n"
					+ " INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID AND CM.DEL_YN='N' \n"
					+ " INNER JOIN CONTENTS_MST CT ON CT.RAWID = UH.CONTENTS_RAWID \n"
					+ " INNER JOIN BOOK_MST BK ON BK.BOOK_CD = CT.UNIT_LEVEL AND BK.DEL_YN='N'  \n"
					+ " LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID \n"
					+ " LEFT JOIN ( \n" 
					+ " SELECT \n"
					+ " UH.RAWID, UH.SUBJECT_DT, 'Y' NEAT_YN FROM USER_HOMEWORK_TRX UH \n"
					+ " INNER JOIN CONTENTS_MST CT ON CT.RAWID = UH.CONTENTS_RAWID ";
					
					
			if(multi.equals("Y")) {
				sql += "\n WHERE UH.SUBJECT_DT BETWEEN ? AND ? ";
				if(!userList.equals("")) {
					sql += "\n AND UH.USER_RAWID IN ("+ userList +") ";
				}
				dataList.add(startDt);
				dataList.add(endDt);
			}else {
				sql += "\n WHERE UH.SUBJECT_DT BETWEEN ? AND ADD_MONTHS(?, 1) -1 AND UH.USER_RAWID = ? ";
				dataList.add(base_month);
				dataList.add(base_month);
				dataList.add(user_rawid);
			}
						
			if(all_select.equals("N")) {
				sql += "\n AND UH.CLASS_RAWID = ? AND UH.DEL_YN = 'N' ";
			}else {
				sql += "\n AND UH.CLASS_RAWID <> ?  ";
			}
			// class_rawid fills this ? in both branches, so the number of binds does not depend on
			// all_select.
			dataList.add(class_rawid);
					
					
			
					sql = sql + "\n AND CT.STUDY_TYPE LIKE 'NT%' \n" 
					+ " ) NT ON NT.RAWID = UH.RAWID \n" 
					+ " LEFT JOIN USER_SM_TRX UST ON UST.USER_STUDY_RAWID = US.RAWID \n"
					+ " AND UST.USER_RAWID = UH.USER_RAWID ";
			
			if(multi.equals("Y")) {
				sql += "\n AND UST.CREATE_DT BETWEEN ? AND ?  \n" 
						+ " WHERE UH.SUBJECT_DT BETWEEN ? AND ? ";
				if(!userList.equals("")) {
					sql += "\n AND UH.USER_RAWID IN ("+ userList +") ";
				}
				dataList.add(startDt);
				dataList.add(endDt);
				dataList.add(startDt);
				dataList.add(endDt);
			}else {
				sql += "\n AND UST.CREATE_DT BETWEEN ? AND ADD_MONTHS(?, 1) -1  \n" 
						+ " WHERE UH.SUBJECT_DT BETWEEN ? AND ADD_MONTHS(?, 1) -1 AND UH.USER_RAWID = ? ";
				dataList.add(base_month);
				dataList.add(base_month);
				dataList.add(base_month);
				dataList.add(base_month);
				dataList.add(user_rawid);
			}
			
			// The outer class condition mirrors the NT subquery's choice: equality for "N",
			// exclusion otherwise, with one more class_rawid bind.
			if (!class_rawid.equals("") && !user_type.equals("S")) {
				if(all_select.equals("N")) {
					sql = sql.concat("\n\tAND UH.CLASS_RAWID = ? ");
				}else {
					sql = sql.concat("\n\tAND UH.CLASS_RAWID <> ? ");
				}
				dataList.add(class_rawid);
			}
			if(all_select.equals("N")) {
				sql = sql.concat("\n AND UH.DEL_YN = 'N'  " + orderBy_sql);
			}else {
				sql = sql.concat("\n AND UH.DEL_YN = 'N'  " + orderBy_sql);
			}
			
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	
	
	/**
	 * Looks up homework rows by id, with class, member, book and content type. user_homework_rawid
	 * is a comma-separated id list and each trimmed id gets its own ? mark. s_user_rawid,
	 * user_type and res are not read.
	 */
	public LinkedList<Object> getUserHomeworkReset(HttpServletRequest req, HttpServletResponse res, String s_user_rawid,
			String user_type) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		String user_homework_rawid = CommonUtil.voidNull(req.getParameter("user_homework_rawid"));
				
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// 과제 rawid 목록은 바인드 변수로 전달
			String[] arr_homework_rawid = user_homework_rawid.split(",");
			StringBuilder homework_placeholders = new StringBuilder();
			// For "11, 12" the loop writes "?,?" and pushes "11" and "12", keeping marks and
			// values in step.
			for (int i = 0; i < arr_homework_rawid.length; i++) {
				homework_placeholders.append(i == 0 ? "?" : ",?");
				dataList.add(arr_homework_rawid[i].trim());
			}

			String sql = "\n  SELECT /*+ index (uh IDX_USER_HOMEWORK_TRX_KEY1) */ \n"		
					+ "  UH.CLASS_RAWID " 
					+ ",CM.CLASS_NAME,UM.NAME AS USER_NAME, UM.USER_ID \n"
					+ "  , UH.RAWID, NVL(UH.PROGRESS , 0) AS PROGRESS, TO_CHAR(UH.SUBJECT_DT, 'YYYY-MM-DD') AS SUBJECT_DT, \n"
					+ " TO_CHAR(UH.SUBJECT_DT, 'YYYY.MM.DD') AS SUBJECT_DT2, \n"
					+ " UH.TITLE, BK.BOOK_NAME, CT.STUDY_TYPE, \n"					
					+ " UH.CONTENTS_RAWID, DECODE(INSTR(UH.OPT_HOMEWORK,'TEMPLETE'),0,'OLD','NEW') OPT_VERSION  \n"
					+ " FROM USER_HOMEWORK_TRX UH \n" 
					+ " INNER JOIN USER_MST UM ON UM.RAWID =  UH.USER_RAWID \n"
					+ " INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID AND CM.DEL_YN='N' \n"
					+ " INNER JOIN CLASS_BOOK_LINK_MST CB ON CM.RAWID =CB.CLASS_RAWID \n"
					+ " INNER JOIN CONTENTS_MST CT ON CT.RAWID = UH.CONTENTS_RAWID \n"
					+ " INNER JOIN BOOK_MST BK ON BK.BOOK_CD = CT.UNIT_LEVEL AND BK.DEL_YN='N' AND BK.RAWID = CB.BOOK_RAWID  \n"
					+ " WHERE UH.RAWID IN ("+homework_placeholders+")  ";
			
			// Without search_dt the month filter compares YYYYMM text built from the first two
			// parts of base_month, so base_month must contain a dash or the split throws inside
			// the try block and an empty list is returned. With search_dt, its start~end parts
			// become the two bounds.
			if(CommonUtil.voidNull(req.getParameter("search_dt")).equals("")) {
				sql = sql.concat("\n AND TO_CHAR(UH.SUBJECT_DT,'YYYYMM') =  ? ");
				dataList.add(CommonUtil.voidNull(req.getParameter("base_month")).split("-")[0]+CommonUtil.voidNull(req.getParameter("base_month")).split("-")[1]);
			}else {
				sql = sql.concat("\n AND UH.SUBJECT_DT BETWEEN ? AND ? ");
				dataList.add(CommonUtil.voidNull(req.getParameter("search_dt")).split("~")[0]);
				dataList.add(CommonUtil.voidNull(req.getParameter("search_dt")).split("~")[1]);
			}
			// The CLASS_BOOK_LINK_MST join can repeat a homework row once per matching book link;
			// grouping by every selected source column folds those copies into one row.
			sql = sql.concat("\n GROUP BY UH.CLASS_RAWID ,CM.CLASS_NAME,UM.NAME,UM.USER_ID,UH.RAWID,UH.PROGRESS,UH.SUBJECT_DT,UH.TITLE,BK.BOOK_NAME,CT.STUDY_TYPE,UH.CONTENTS_RAWID,UH.OPT_HOMEWORK");
			sql = sql.concat("\n ORDER BY  UH.SUBJECT_DT DESC, LENGTH(UH.TITLE) , UH.TITLE  ");
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	
	/**
	 * Returns one member's study records for a month that were not started from homework
	 * (USER_HOMEWORK_RAWID IS NULL), graded for result, quiz and points like the homework list.
	 * The member fallback and orderBy handling follow getUserHomeworkList, but inquiry_order stays
	 * empty and there is no multi mode.
	 */
	public LinkedList<Object> getUserStudyList(HttpServletRequest req, HttpServletResponse res, String s_user_rawid,
			String user_type) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
		String user_rawid = CommonUtil.objectNull(req.getParameter("user_rawid"));
		String base_month = CommonUtil.objectNull(req.getParameter("base_month"));
		
		ServerTime st = new ServerTime();
		String to_date = st.getCurrentPatternDate("yyyy-MM-dd");
		CommonUtil.objectNull(req.getParameter("chk_class_rawid"));
		String orderBy = CommonUtil.objectNull(req.getParameter("orderBy"));
		// 정렬 방향은 ASC/DESC만 허용
		if (!"ASC".equalsIgnoreCase(orderBy) && !"DESC".equalsIgnoreCase(orderBy)) {
			orderBy = "";
		}
		String orderType = CommonUtil.objectNull(req.getParameter("orderType"));
		String orderBy_sql = "";
		String inquiry_order = "";

		if (user_rawid.equals("")) {
			if (user_type.equals("S")) {
				user_rawid = s_user_rawid;
			} else {
				user_rawid = CommonUtil.objectNull(req.getParameter("member_rawid"));

			}
		}

		if (base_month.equals("")) {
			base_month = to_date;
		}

		if (orderType.equals("subjectdt")) {
			orderBy_sql = "ORDER BY " + inquiry_order +" US.START_DT " + orderBy;
		} else if (orderType.equals("bookname")) {
			orderBy_sql = "ORDER BY " + inquiry_order +" BK.BOOK_NAME " + orderBy;
		} else if (orderType.equals("progress")) {
			orderBy_sql = "ORDER BY " + inquiry_order +" US.PROGRESS " + orderBy;
		} else {
			// Any unknown orderType sorts by start time, newest first.
			orderBy_sql = "ORDER BY " + inquiry_order +" US.START_DT DESC";
		}

		if (!base_month.equals("")) {
			base_month = base_month.split("-")[0] + "-" + base_month.split("-")[1] + "-01";
		}

		String sql = "";

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "\n  SELECT /*+ index (uh IDX_USER_HOMEWORK_TRX_KEY1) */ \n"
									
					+ "  US.CLASS_RAWID " 
					+ ",CM.CLASS_NAME,UM.NAME AS USER_NAME \n"
					+ "  , US.RAWID, NVL(US.PROGRESS , 0) AS PROGRESS, TO_CHAR(US.START_DT, 'YYYY-MM-DD') AS START_DT,  \n"
					+ " TO_CHAR(US.START_DT, 'YYYY.MM.DD HH24:MI') AS SUBJECT_DT2, US.QUIZ_MARK,  \n"
					+ " US.TITLE, BK.BOOK_NAME, CT.STUDY_TYPE,  \n"
					+ " CASE WHEN US.PROGRESS BETWEEN 0 AND 99 THEN '미완료' \n"
					+ " WHEN US.PROGRESS = 100 THEN '완료' \n" 
					+ " WHEN US.PROGRESS IS NULL THEN '미완료'  \n"
					+ " ELSE '-' END RESULT, NVL2(NT.NEAT_YN, 'Y', 'N')NEAT_YN, US.QUIZ_YN, US.MAX_SMPOINT, UST.SM_POINT, \n"
					+ " CASE WHEN US.QUIZ_MARK BETWEEN 90 AND 100 THEN '0' \n"
					+ " WHEN US.QUIZ_MARK BETWEEN 80 AND 89 THEN '1' \n"
					+ " WHEN US.QUIZ_MARK BETWEEN 1 AND 79 THEN '2' \n" 
					+ " ELSE '-' END QUIZ_EVAL, \n"
					+ " CASE WHEN (UST.SM_POINT / US.MAX_SMPOINT) * 100 BETWEEN 90 AND 100 THEN 'Great' \n"
					+ " WHEN (UST.SM_POINT / US.MAX_SMPOINT) * 100 BETWEEN 80 AND 89 THEN 'Very Good' \n"
					+ " WHEN (UST.SM_POINT / US.MAX_SMPOINT) * 100 BETWEEN 1 AND 79 THEN 'Good' \n"
					+ " ELSE '-' END SM_POINT_EVAL \n"		
					+ " , US.CONTENTS_RAWID,US.TOTAL_TIME,TO_CHAR(US.END_DT,'YYYY-MM-DD HH24:MI') END_DT \n"
					+ " FROM USER_STUDY_TRX US \n"
					+ " INNER JOIN USER_MST UM ON UM.RAWID =  US.USER_RAWID \n"
					+ " INNER JOIN CLASS_MST CM ON CM.RAWID = US.CLASS_RAWID AND CM.DEL_YN='N' \n"
					+ " INNER JOIN CONTENTS_MST CT ON CT.RAWID = US.CONTENTS_RAWID \n"
					+ " INNER JOIN BOOK_MST BK ON BK.BOOK_CD = CT.UNIT_LEVEL \n"
					+ " LEFT JOIN ( \n" 
					+ " SELECT \n"
					+ " UH.RAWID, UH.START_DT, 'Y' NEAT_YN FROM USER_STUDY_TRX UH \n"
					+ " INNER JOIN CONTENTS_MST CT ON CT.RAWID = UH.CONTENTS_RAWID ";
					
			// The NT subquery marks study records whose content type starts with NT for this
			// member and class within the month; its four binds are pushed right after, in mark
			// order.
			sql = sql + "\n WHERE UH.START_DT BETWEEN ? AND ADD_MONTHS(?, 1) -1 "
					+ "\n AND UH.USER_RAWID = ? AND UH.CLASS_RAWID = ? \n"
					+ " AND CT.STUDY_TYPE LIKE 'NT%' \n" 
					+ " ) NT ON NT.RAWID = US.RAWID \n" 
					+ " LEFT JOIN USER_SM_TRX UST ON UST.USER_STUDY_RAWID = US.RAWID \n"
					+ " AND UST.USER_RAWID = US.USER_RAWID ";
			
			dataList.add(base_month);
			dataList.add(base_month);
			dataList.add(user_rawid);
			dataList.add(class_rawid);
					
			// These five ? marks bound the point creation time and the study start to the month
			// and select the member; the values below follow the same order.
			sql += "\n AND TO_CHAR(UST.CREATE_DT,'YYYY-MM-DD') BETWEEN ? AND ADD_MONTHS(?, 1) -1  \n" 
					+ " WHERE TO_CHAR(US.START_DT,'YYYY-MM-DD') BETWEEN ? AND ADD_MONTHS(?, 1) -1  AND US.USER_HOMEWORK_RAWID IS NULL \n"
					+ " AND US.USER_RAWID = ? ";

			dataList.add(base_month);
			dataList.add(base_month);
			dataList.add(base_month);
			dataList.add(base_month);
			dataList.add(user_rawid);
			
			// The outer class filter applies only for non-student users who passed a class;
			// students see study from all their classes.
			if (!class_rawid.equals("") && !user_type.equals("S")) {
				sql = sql.concat("\n\tAND US.CLASS_RAWID = ? ");
				dataList.add(class_rawid);
			}
			sql = sql.concat("\n " + orderBy_sql + " ");
			
			
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}	
	
	/* 현재 수업에 연결된 교재의 반 과제 목록을 가져온다. */
	public LinkedList getClassHomeworkList(String academy_rawid, String class_rawid) {
		// Lists class homework dated today or later for one class, limited to books that belong to
		// the academy's product series and are linked to the class for a period covering now.
		// CLASS_WRITING_YN is 'O' when a WRITING_CLASS_TRX row is tied to the homework and 'X'
		// otherwise. The academy id is bound once and the class id twice, in the order the ? marks
		// appear.
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// The BM subquery walks from the academy through its product group, product links and
			// series to undeleted books, so only books the academy's product covers can match
			// CONTENTS_MST.UNIT_LEVEL.
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */\n "

					+ " SELECT CH.RAWID , BM.RAWID AS BOOK_RAWID , BM.BOOK_NAME  \n"
					+ "  , CH.TITLE   \n"
					+ "  , DECODE(WC.RAWID, NULL, 'X', 'O') CLASS_WRITING_YN   \n"
					+ "  , TO_CHAR(CH.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT    \n"
					+ "  , WC.CLASS_HOMEWORK_RAWID   \n"
					+ "  , WC.WRITING_TYPE_CD   \n"
					+ "  , WC.LIMIT_TYPE_CD   \n"
					+ "  , WAM.SMCALL_REMAIN_CNT    \n"
					+ "  , 'Y' AS HOMEWORK_YN    \n"	
					
					+ "  FROM CLASS_HOMEWORK_TRX CH    \n"
					+ "  INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID    \n"
					+ "  INNER JOIN (    \n"
					+ "      SELECT BM.RAWID, BM.BOOK_NAME, BM.BOOK_CD, AM.RAWID ACADEMY_RAWID FROM ACADEMY_MST AM    \n"
					+ "      INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD    \n"
					+ "      INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID    \n"
					+ "      INNER JOIN SERIES_MST SM ON SM.SERIES_CD = PL.SERIES_CD AND SM.DEL_YN='N' AND SM.RAWID=PL.SERIES_RAWID    \n"
					+ "      INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N'    \n"
					+ "      WHERE AM.RAWID = ?    \n"
					+ "  ) BM ON BM.BOOK_CD = CM.UNIT_LEVEL    \n"
					+ "  INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = ?    \n"
					+ "  AND CB.START_DT <= SYSDATE AND CB.END_DT >= SYSDATE AND BM.RAWID = CB.BOOK_RAWID    \n"
					+ "  AND CB.ACADEMY_RAWID=BM.ACADEMY_RAWID    \n"
					+ "  LEFT JOIN WRITING_CLASS_TRX WC ON WC.CLASS_RAWID = CH.CLASS_RAWID AND WC.CLASS_HOMEWORK_RAWID = CH.RAWID    \n"
					+ "  LEFT JOIN WRITING_ACADEMY_MST WAM ON WAM.ACADEMY_RAWID = CH.ACADEMY_RAWID   \n"
					
					+ "  WHERE CH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND CH.DEL_YN = 'N'    \n"
					+ "  AND CH.CLASS_RAWID = ?   \n"
					
					+ "  ORDER BY SUBJECT_DT DESC  ";
			dataList.add(academy_rawid); 
			dataList.add(class_rawid); 
			dataList.add(class_rawid);			

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}	
	
	
	/* 수업의 과제와 수업과제배정 받은 scv리스트 가져오기. */
	public LinkedList getClassHomeworkEassyList(String academy_rawid, String class_rawid) {
		// Combines two lists for one class with UNION: class homework from today on (HOMEWORK_YN
		// 'Y', with fixed placeholder writing columns) and writing tasks from today on
		// (HOMEWORK_YN 'N'). Both branches return the same thirteen columns in the same order,
		// which UNION needs, and UNION drops rows identical in every column. Five binds follow the
		// ? order: academy, class, class, academy, class.
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// In the descending sort 'X' precedes 'O': homework rows are always 'X', and writing
			// rows are 'O' because WC.RAWID comes from the driving table and is never NULL; dates
			// then run newest first. Writing tasks without a book get a fixed label through NVL,
			// and the remaining call count comes from the first undeleted WRITING_ACADEMY_MST row
			// of the academy.
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */\n "
					
					+ " SELECT    \n" 
					+ "           CH.RAWID   \n"
					+ "         , CH.CLASS_RAWID   \n"
					+ "         , TO_CHAR(CH.SUBJECT_DT, 'YYYY-MM-DD') AS SUBJECT_DT    \n"
					+ "         , BM.RAWID AS BOOK_RAWID   \n"
					+ "         , BM.BOOK_NAME   \n"
					+ "         , CH.TITLE   \n"
					+ "         , '' AS WRITING_TITLE   \n"
					+ "         , 'X' AS WRITING_TYPE_CD   \n"
					+ "         , '' AS LIMIT_TYPE_CD    \n" 
					+ "         , 'X' AS CLASS_WRITING_YN   \n"
					+ "         , 0 AS  CLASS_HOMEWORK_RAWID   \n"
					+ "         , NVL(WAM.SMCALL_REMAIN_CNT ,0) AS SMCALL_REMAIN_CNT  \n"
					+ "         , 'Y' AS HOMEWORK_YN    \n"		

					+ "   FROM CLASS_HOMEWORK_TRX CH    \n"
					+ "   INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID   \n"
					+ "   INNER JOIN (   \n"
					+ "                   SELECT BM.RAWID, BM.BOOK_NAME, BM.BOOK_CD, AM.RAWID ACADEMY_RAWID FROM ACADEMY_MST AM    \n"
					+ "                   INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD   \n"
					+ "                   INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID   \n"
					+ "                   INNER JOIN SERIES_MST SM ON SM.SERIES_CD = PL.SERIES_CD AND SM.DEL_YN='N' AND SM.RAWID=PL.SERIES_RAWID   \n"
					+ "                   INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N'    \n"
					+ "                   WHERE AM.RAWID = ?   \n"
					+ "   ) BM ON BM.BOOK_CD = CM.UNIT_LEVEL    \n"
					+ "   INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = ?   \n"
					+ "   AND CB.START_DT <= SYSDATE AND CB.END_DT >= SYSDATE AND BM.RAWID = CB.BOOK_RAWID   \n"
					+ "   AND CB.ACADEMY_RAWID=BM.ACADEMY_RAWID   \n"
					+ "   LEFT JOIN WRITING_ACADEMY_MST WAM ON WAM.ACADEMY_RAWID = CH.ACADEMY_RAWID  AND WAM.DEL_YN = 'N'  \n"

					+ "   WHERE CH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND CH.DEL_YN = 'N'   \n"
					+ "   AND CH.CLASS_RAWID = ?   \n"
					
					+ "   UNION   \n"
					
					+ "   SELECT WC.RAWID AS RAWID   \n"
					+ "              , WC.CLASS_RAWID   \n"
					+ "              , TO_CHAR(WC.SUBJECT_DT , 'YYYY-MM-DD') AS SUBJECT_DT   \n" 
					+ "              , BM.RAWID AS BOOK_RAWID   \n"
					+ "              , NVL(BM.BOOK_NAME, '자유주제') AS BOOK_NAME   \n"
					+ "              , CT.TITLE    \n"
					+ "              , WC.WRITING_TITLE   \n"
					+ "              , WC.WRITING_TYPE_CD  \n"
					+ "              , WC.LIMIT_TYPE_CD   \n"
					+ "              , DECODE(WC.RAWID, NULL, 'X', 'O') AS CLASS_WRITING_YN    \n"
					+ "              , NVL(WC.CLASS_HOMEWORK_RAWID,'') AS CLASS_HOMEWORK_RAWID   \n"
					+ "              , NVL((SELECT SMCALL_REMAIN_CNT FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = ? AND ROWNUM = 1 AND DEL_YN = 'N' ),0) AS SMCALL_REMAIN_CNT   \n"
					+ "              , 'N' AS HOMEWORK_YN   \n"		
					
					+ "    FROM WRITING_CLASS_TRX WC  \n"
					+ "    INNER JOIN CLASS_MST CM ON CM.RAWID = WC.CLASS_RAWID    \n"
					+ "    LEFT JOIN BOOK_MST BM ON BM.RAWID = WC.BOOK_RAWID    \n"
					+ "    LEFT JOIN  CONTENTS_MST CT ON CT.RAWID = WC.CONTENTS_RAWID AND CT.DEL_YN = 'N'    \n"
					+ "    WHERE WC.CLASS_RAWID = ?   \n"
					+ "    AND WC.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD')     \n"
					+ "    ORDER BY CLASS_WRITING_YN DESC, SUBJECT_DT DESC   ";

			dataList.add(academy_rawid); 
			dataList.add(class_rawid); 
			dataList.add(class_rawid);			
			dataList.add(academy_rawid);			
			dataList.add(class_rawid);			

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}	
	 
			
	/* 수업에 배정할 멤버리스트 */
	public LinkedList getNewClassMember(String class_rawid, String user_list) {
		// Returns the users from a comma-separated id list who are not yet members of the class,
		// sorted by name. An empty list becomes "0" so the IN clause keeps one placeholder.
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		String sql = "";
		user_list = (user_list.equals("")) ? "0" : user_list;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// appendBindList runs while this string is built, so the user ids enter dataList
			// before class_rawid is added below, matching the order of the ? marks.
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */  \n "
					+ " SELECT * FROM (  \n "
					+ "   SELECT UM.RAWID, UM.NAME, UM.USER_ID   \n"
					+ "    FROM USER_MST UM  \n"
					+ "    WHERE UM.RAWID IN ("+appendBindList(user_list, dataList)+")  \n"
					+ " )  \n"
					+ " WHERE RAWID NOT IN (  \n"
					+ "    SELECT USER_RAWID FROM CLASS_USER_LINK_MST  \n"
					+ "    WHERE CLASS_RAWID = ?  \n"
					+ ")  \n"
					+ "ORDER BY NAME ";
			
			dataList.add(class_rawid);
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}	 
	
	/* 과제등록 멤버 및 반과제 리스트  */
	
	public int registClassHomework(String academy_rawid, String user_list, String class_homework_list) {
		// Copies each selected class homework to every listed member as a new USER_HOMEWORK_TRX
		// row, all inserted in one batch inside a transaction. Returns 1 after commit, including
		// when class_homework_list is empty and nothing is inserted, and 0 after a rollback caused
		// by any exception. academy_rawid is not read.
		int iResult = 0;
		Connection conn = null;
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<LinkedHashMap<String,String>> liHomeworkBatchList = new LinkedList<LinkedHashMap<String,String>>();
		String sql = "";

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			

			if(!class_homework_list.equals("")) {
				LinkedList<String> homeworkDataList = new LinkedList<String>();
				sql = "/* use:WEB; method-name:"+this.getClass().getName()	+" */  \n"
						+ " SELECT * FROM CLASS_HOMEWORK_TRX  \n"
						+ " WHERE RAWID IN ("+appendBindList(class_homework_list, homeworkDataList)+")";
				rowset = das.select(null, sql, homeworkDataList);
				// Rows are produced homework by homework, member by member: 2 class homework rows
				// and 3 members give 6 maps and 6 sequence fetches. user_list is split anew on
				// each pass, and an empty user_list still splits into one empty id.
				for (int i = 0; i < rowset.size(); i++) {
					LinkedHashMap<String, String> lmRowsetMap = (LinkedHashMap<String, String>) rowset.get(i);
					for(int k = 0; k < user_list.split(",").length; k++) {
						LinkedHashMap<String, String> lmMap = new LinkedHashMap<String, String>();
						
						// Each copy draws its own id from SEQ_USER_HOMEWORK_TRX through
						// select(null, ...), like the other reads, rather than through conn. DAS3
						// rows are read with lower-case column keys, as these get calls show,
						// while the insert maps use upper-case column names.
						LinkedList<Object> llHomeworkRawid = das.select(null,"SELECT SEQ_USER_HOMEWORK_TRX.NEXTVAL RAWID FROM DUAL",null);
						String homeworkRawid =  ((LinkedHashMap<String, String>) llHomeworkRawid.get(0)).get("rawid").toString();						
						lmMap.put("RAWID", homeworkRawid);
						lmMap.put("CATEGORY_CD", lmRowsetMap.get("category_cd"));
						lmMap.put("SUB_CATEGORY_CD", lmRowsetMap.get("sub_category_cd"));
						lmMap.put("TITLE", lmRowsetMap.get("title"));
						lmMap.put("USER_RAWID", user_list.split(",")[k]);
						lmMap.put("CONTENTS_RAWID", lmRowsetMap.get("contents_rawid"));
						lmMap.put("PROGRESS", "0");
						// Keys with a plus sign carry an expression after it, here SYSDATE for
						// CREATE_DT, with an empty map value; the insert and update maps in this
						// file use that form for computed columns.
						lmMap.put("CREATE_DT+SYSDATE", "");
						lmMap.put("START_DT", "");
						lmMap.put("END_DT", "");
						// SUBJECT_DT keeps only the text before the first space, dropping a time
						// part if the row returns one.
						lmMap.put("SUBJECT_DT", lmRowsetMap.get("subject_dt").toString().split(" ")[0]);
						lmMap.put("WORD_YN", "N"); //단어장
						lmMap.put("DICTATION_LEVEL_CD", lmRowsetMap.get("dictation_level_cd"));
						lmMap.put("USER_TYPE", lmRowsetMap.get("creater_type"));
						lmMap.put("TUTOR_RAWID", lmRowsetMap.get("creater_rawid"));
						lmMap.put("DEL_YN", "N");
						lmMap.put("CLASS_RAWID", lmRowsetMap.get("class_rawid"));
						lmMap.put("WORD_RATE_CD", lmRowsetMap.get("word_rate_cd"));
						lmMap.put("STUDY_MADE_ITEM", lmRowsetMap.get("study_made_item"));
						lmMap.put("LC_QUIZVIEW_YN", lmRowsetMap.get("lc_quizview_yn"));
						lmMap.put("LC_STUDY_CD",lmRowsetMap.get("lc_study_cd"));
						lmMap.put("DICTATION_METHOD_CD", lmRowsetMap.get("dictation_method_cd"));
						lmMap.put("DICTATION_RATE", lmRowsetMap.get("dictation_rate" ));
						lmMap.put("DICTATION_HINT_CNT", lmRowsetMap.get("dictation_hint_cnt"));
						lmMap.put("DICTATION_REPEAT_CNT", lmRowsetMap.get("dictation_repeat_cnt"));
						lmMap.put("COMPOSITION_METHOD_CD", lmRowsetMap.get("composition_method_cd"));
						lmMap.put("COMPOSITION_RATE", lmRowsetMap.get("composition_rate"));
						lmMap.put("COMPOSITION_REPEAT_CNT", lmRowsetMap.get("composition_repeat_cnt"));
						lmMap.put("COMPOSITION_HINT_CNT", lmRowsetMap.get("composition_hint_cnt"));
						lmMap.put("TRANSLATION_RATE", lmRowsetMap.get("translation_rate"));
						lmMap.put("TRANSLATION_HINT_CNT", lmRowsetMap.get("translation_hint_cnt"));
						lmMap.put("TRANSLATION_REPEAT_CNT", lmRowsetMap.get("translation_repeat_cnt"));
						lmMap.put("TRANSLATION_TEXTLENGTH_RATE", lmRowsetMap.get("translation_textlength_rate"));
						lmMap.put("OPT_HOMEWORK", lmRowsetMap.get("opt_homework"));
						lmMap.put("SPEAKING_METHOD_CD", lmRowsetMap.get("speaking_method_cd"));
						lmMap.put("SPEAKING_RATE", lmRowsetMap.get("speaking_rate"));
						lmMap.put("SPEAKING_REPEAT_CNT", lmRowsetMap.get("speaking_repeat_cnt"));
						lmMap.put("SPEAKING_HINT_CNT", lmRowsetMap.get("speaking_hint_cnt"));
						lmMap.put("SPEAKING_DICTATION_YN", lmRowsetMap.get("speaking_dictation_yn"));
						lmMap.put("CLASS_BOOK_LINK_MST_RAWID", lmRowsetMap.get("class_book_link_mst_rawid"));
						// CLASS_HOMEWORK_TRX_RAWID links the copy to its source class homework;
						// updateHomeworkDelete clears this link when it soft-deletes the copy.
						lmMap.put("CLASS_HOMEWORK_TRX_RAWID", lmRowsetMap.get("rawid"));
						lmMap.put("CHECK_COMMENT", "");
						lmMap.put("CHECK_CD", "N");
						lmMap.put("CHECK_USER_TYPE", "");
						lmMap.put("CHECK_USER_RAWID", "");
						lmMap.put("CHECK_DT", "");
						
						liHomeworkBatchList.add(lmMap);															
					}
				}
				
				// A single batch insert through conn, so any failure rolls back every copy
				// together.
				das.batchInsert(conn, "USER_HOMEWORK_TRX", liHomeworkBatchList);
						
						
			}

			iResult = 1;
			das.commit(conn);

		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
		}

		return iResult;
	}
	
	/*신규 수업 과제 등록*/
	public int addClassHomework(String academy_rawid, String user_list, String class_homework_list,String writing_edit_list,String smcall_count_) {
		// Assigns class homework and class writing tasks to a list of members and, when
		// smcall_count is positive, charges that many calls against the academy's remaining count,
		// all in one transaction. Returns 1 after commit, -1 after rollback when the academy has
		// too few calls left, and 0 after rollback on an exception. smcall_count_ is parsed before
		// the try block, so non-numeric or null text throws NumberFormatException to the caller
		// before any transaction starts.
		int iResult = 0;
		Connection conn = null;
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> rowset2 = new LinkedList<Object>();
		LinkedList<Object> rowset3 = new LinkedList<Object>();
		LinkedList<LinkedHashMap<String,String>> liHomeworkBatchList = new LinkedList<LinkedHashMap<String,String>>();
		LinkedList<LinkedHashMap<String,String>> liWritingBatchList2 = new LinkedList<LinkedHashMap<String,String>>();
		String sql = "";
		int smcall_count = Integer.parseInt(smcall_count_);
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			// The homework copy step matches registClassHomework field for field.
			if(!class_homework_list.equals("")) {
				LinkedList<String> homeworkDataList = new LinkedList<String>();
				sql = "/* use:WEB; method-name:"+this.getClass().getName()	+" */  \n"
						+ " SELECT * FROM CLASS_HOMEWORK_TRX  \n"
						+ " WHERE RAWID IN ("+appendBindList(class_homework_list, homeworkDataList)+")";
				rowset = das.select(null, sql, homeworkDataList);
				for (int i = 0; i < rowset.size(); i++) {
					LinkedHashMap<String, String> lmRowsetMap = (LinkedHashMap<String, String>) rowset.get(i);
					for(int k = 0; k < user_list.split(",").length; k++) {
						LinkedHashMap<String, String> lmMap = new LinkedHashMap<String, String>();
						
						LinkedList<Object> llHomeworkRawid = das.select(null,"SELECT SEQ_USER_HOMEWORK_TRX.NEXTVAL RAWID FROM DUAL",null);
						String homeworkRawid =  ((LinkedHashMap<String, String>) llHomeworkRawid.get(0)).get("rawid").toString();						
						lmMap.put("RAWID", homeworkRawid);
						lmMap.put("CATEGORY_CD", lmRowsetMap.get("category_cd"));
						lmMap.put("SUB_CATEGORY_CD", lmRowsetMap.get("sub_category_cd"));
						lmMap.put("TITLE", lmRowsetMap.get("title"));
						lmMap.put("USER_RAWID", user_list.split(",")[k]);
						lmMap.put("CONTENTS_RAWID", lmRowsetMap.get("contents_rawid"));
						lmMap.put("PROGRESS", "0");
						lmMap.put("CREATE_DT+SYSDATE", "");
						lmMap.put("START_DT", "");
						lmMap.put("END_DT", "");
						lmMap.put("SUBJECT_DT", lmRowsetMap.get("subject_dt").toString().split(" ")[0]);
						lmMap.put("WORD_YN", "N"); //단어장
						lmMap.put("DICTATION_LEVEL_CD", lmRowsetMap.get("dictation_level_cd"));
						lmMap.put("USER_TYPE", lmRowsetMap.get("creater_type"));
						lmMap.put("TUTOR_RAWID", lmRowsetMap.get("creater_rawid"));
						lmMap.put("DEL_YN", "N");
						lmMap.put("CLASS_RAWID", lmRowsetMap.get("class_rawid"));
						lmMap.put("WORD_RATE_CD", lmRowsetMap.get("word_rate_cd"));
						lmMap.put("STUDY_MADE_ITEM", lmRowsetMap.get("study_made_item"));
						lmMap.put("LC_QUIZVIEW_YN", lmRowsetMap.get("lc_quizview_yn"));
						lmMap.put("LC_STUDY_CD",lmRowsetMap.get("lc_study_cd"));
						lmMap.put("DICTATION_METHOD_CD", lmRowsetMap.get("dictation_method_cd"));
						lmMap.put("DICTATION_RATE", lmRowsetMap.get("dictation_rate" ));
						lmMap.put("DICTATION_HINT_CNT", lmRowsetMap.get("dictation_hint_cnt"));
						lmMap.put("DICTATION_REPEAT_CNT", lmRowsetMap.get("dictation_repeat_cnt"));
						lmMap.put("COMPOSITION_METHOD_CD", lmRowsetMap.get("composition_method_cd"));
						lmMap.put("COMPOSITION_RATE", lmRowsetMap.get("composition_rate"));
						lmMap.put("COMPOSITION_REPEAT_CNT", lmRowsetMap.get("composition_repeat_cnt"));
						lmMap.put("COMPOSITION_HINT_CNT", lmRowsetMap.get("composition_hint_cnt"));
						lmMap.put("TRANSLATION_RATE", lmRowsetMap.get("translation_rate"));
						lmMap.put("TRANSLATION_HINT_CNT", lmRowsetMap.get("translation_hint_cnt"));
						lmMap.put("TRANSLATION_REPEAT_CNT", lmRowsetMap.get("translation_repeat_cnt"));
						lmMap.put("TRANSLATION_TEXTLENGTH_RATE", lmRowsetMap.get("translation_textlength_rate"));
						lmMap.put("OPT_HOMEWORK", lmRowsetMap.get("opt_homework"));
						lmMap.put("SPEAKING_METHOD_CD", lmRowsetMap.get("speaking_method_cd"));
						lmMap.put("SPEAKING_RATE", lmRowsetMap.get("speaking_rate"));
						lmMap.put("SPEAKING_REPEAT_CNT", lmRowsetMap.get("speaking_repeat_cnt"));
						lmMap.put("SPEAKING_HINT_CNT", lmRowsetMap.get("speaking_hint_cnt"));
						lmMap.put("SPEAKING_DICTATION_YN", lmRowsetMap.get("speaking_dictation_yn"));
						lmMap.put("CLASS_BOOK_LINK_MST_RAWID", lmRowsetMap.get("class_book_link_mst_rawid"));
						lmMap.put("CLASS_HOMEWORK_TRX_RAWID", lmRowsetMap.get("rawid"));
						lmMap.put("CHECK_COMMENT", "");
						lmMap.put("CHECK_CD", "N");
						lmMap.put("CHECK_USER_TYPE", "");
						lmMap.put("CHECK_USER_RAWID", "");
						lmMap.put("CHECK_DT", "");
						
						liHomeworkBatchList.add(lmMap);															
					}
				}				
				das.batchInsert(conn, "USER_HOMEWORK_TRX", liHomeworkBatchList);
			}
			if(!writing_edit_list.equals("")) {
				LinkedList<String> writingDataList = new LinkedList<String>();
				String sql2 = "/* use:WEB; method-name:"+this.getClass().getName()	+" */  \n"
						+ " SELECT * FROM WRITING_CLASS_TRX  \n"
						+ " WHERE RAWID IN ("+appendBindList(writing_edit_list, writingDataList)+")";
				rowset2 = das.select(null, sql2, writingDataList);
				
				// Each selected writing task is read again with its tutor's name through
				// TUTOR_MST; if that join finds no row, the task produces no member rows.
				for (int i = 0; i < rowset2.size(); i++) {
					// 수업에 등록한 scv과제 uscv과제로 변환후 등록시작 
					LinkedHashMap<String, String> lmRowsetMap = (LinkedHashMap<String, String>) rowset2.get(i);
					
					LinkedList llWritingClassRowset = new LinkedList();
					LinkedList<String> dataList = new LinkedList<String>();
					LinkedHashMap lhWritingClassRow =null;
					
					String writing_class_sql2 = "\n   SELECT WC.RAWID, WC.TUTOR_RAWID, WC.TUTOR_TYPE, WC.CLASS_RAWID   \n" 
					+ "            , WC.CLASS_HOMEWORK_RAWID ,WC.WRITING_TITLE, WC.WRITING_TYPE_CD, TO_CHAR(WC.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT  \n"
					+ "            , WC.ESSAY_CD, WC.MIN_TEXT_LENGTH, WC.MAX_TEXT_LENGTH, WC.SCRIPT_PICTURE_YN \n"
					+ "            , BOOK_RAWID , TM.NAME ,LIMIT_TYPE_CD \n"				
					+ "   FROM WRITING_CLASS_TRX WC \n"
					+ "   INNER JOIN TUTOR_MST TM ON TM.RAWID = WC.TUTOR_RAWID \n"			
					+ "   WHERE WC.RAWID = ? ";
					
					dataList.add(lmRowsetMap.get("rawid"));
					
					llWritingClassRowset = das.select(null,writing_class_sql2,dataList);
					
					for(int k = 0; k < user_list.split(",").length; k++) {
						LinkedHashMap<String, String> writingMap = new LinkedHashMap<String, String>();
						if(llWritingClassRowset.size() != 0) {							
							lhWritingClassRow = (LinkedHashMap) llWritingClassRowset.get(0);
							
							// Unlike the homework rows, no id is fetched beforehand; the RAWID key
							// names SEQ_WRITING_USER_TRX.NEXTVAL after the plus sign instead.
							writingMap.put("RAWID+SEQ_WRITING_USER_TRX.NEXTVAL", "");
							
							// Only writing type "A" copies the tutor's name into
							// WRITING_TUTOR1_NAME; every other type leaves it empty.
							if(lhWritingClassRow.get("writing_type_cd").equals("A")) {
								writingMap.put("WRITING_TUTOR1_NAME", lhWritingClassRow.get("name").toString());
							}else {
								writingMap.put("WRITING_TUTOR1_NAME", "");
							}
							writingMap.put("WRITING_TUTOR2_NAME", "");
							writingMap.put("TUTOR_RAWID", (String)lhWritingClassRow.get("tutor_rawid"));
							writingMap.put("TUTOR_TYPE", (String)lhWritingClassRow.get("tutor_type"));
							writingMap.put("USER_RAWID", user_list.split(",")[k]);
							writingMap.put("CLASS_RAWID", (String)lhWritingClassRow.get("class_rawid"));
							writingMap.put("USER_HOMEWORK_RAWID", "");
							writingMap.put("WRITING_TITLE", (String)lhWritingClassRow.get("writing_title"));
							writingMap.put("WRITING_DT", "");
							writingMap.put("WRITING", "");
							writingMap.put("WRITING_CHECK", "");
							writingMap.put("WRITING_CHECK_COMMENT", "");
							writingMap.put("WRITING_CHECK_CD", "N");
							writingMap.put("CHECK1_DT", "");
							writingMap.put("WRITING_TYPE_CD", (String)lhWritingClassRow.get("writing_type_cd"));
							writingMap.put("SUBJECT_DT", (String)lhWritingClassRow.get("subject_dt"));
							writingMap.put("REWRITING", "");
							writingMap.put("CREATE_DT+SYSDATE", "");
							writingMap.put("CHECK2_DT", "");
							writingMap.put("WRITING_YN", "N");
							writingMap.put("REWRITING_YN", "N");
							writingMap.put("DEL_YN", "N");
							writingMap.put("ESSAY_CD", (String)lhWritingClassRow.get("essay_cd"));
							writingMap.put("MIN_TEXT_LENGTH", (String)lhWritingClassRow.get("min_text_length"));
							writingMap.put("MAX_TEXT_LENGTH", (String)lhWritingClassRow.get("max_text_length"));
							writingMap.put("SCRIPT_PICTURE_YN", (String)lhWritingClassRow.get("script_picture_yn"));
							writingMap.put("WITH_HOMEWORK_YN", "N");
							writingMap.put("BOOK_RAWID", (String)lhWritingClassRow.get("book_rawid"));
							writingMap.put("WRITING_CLASS_TRX_RAWID", (String)lhWritingClassRow.get("rawid"));
							writingMap.put("LIMIT_TYPE_CD", (String)lhWritingClassRow.get("limit_type_cd"));
							liWritingBatchList2.add(writingMap);
						}
					}
				}
				// Called once after all tasks, with the rows gathered from every task, even when
				// some tasks added none.
				das.batchInsert(conn, "WRITING_USER_TRX", liWritingBatchList2);						
			}
			
			// With no calls to charge, both batches are committed and 1 is returned here.
			if (smcall_count <= 0) {
				iResult = 1;
				das.commit(conn);				
				return iResult;
			}
			
			LinkedList<String> dataList_sm = new LinkedList<String>();
			LinkedList rowset_sm = null;
			// SMCALL_YN is 'N' when the remaining count is below the requested count: remaining 5
			// with 3 requested gives 'Y', remaining 2 with 3 requested gives 'N'.
			String sql_sm = ""
					+ " /* use:WEB; smcall_count */  \n"				
					+ "  SELECT    \n"
					+ "    CASE WHEN SMCALL_REMAIN_CNT < ? THEN 'N'  \n"
					+ "            ELSE 'Y'    \n"
					+ "    END SMCALL_YN    \n"
					+ "    , NVL(SMCALL_REMAIN_CNT,0) AS SMCALL_REMAIN_CNT    \n"
					+ "    FROM WRITING_ACADEMY_MST   \n"
					+ "    WHERE ACADEMY_RAWID =   ?  AND DEL_YN = 'N' ";							
					
			dataList_sm.add(Integer.toString(smcall_count));
			dataList_sm.add(academy_rawid);
			rowset_sm = das.select(null, sql_sm, dataList_sm);			
						
						
			// An academy without an undeleted WRITING_ACADEMY_MST row is not charged; the
			// assignments still commit.
			if(rowset_sm.size() <= 0) {					
				iResult = 1;
				das.commit(conn);
				return iResult;
			}
			
			
			LinkedHashMap temp = (LinkedHashMap)rowset_sm.get(0);			
			if(!temp.get("smcall_yn").equals("N")) {
				LinkedHashMap<String, String> update_coupon = new LinkedHashMap<String,String>();
				LinkedList<String> aca_rawid = new LinkedList<>();
				// The key holds the expression SMCALL_REMAIN_CNT-n after the plus sign, so the
				// database subtracts n from its current value.
				update_coupon.put("SMCALL_REMAIN_CNT+SMCALL_REMAIN_CNT-"+smcall_count, null);

				aca_rawid.add(academy_rawid);
				das.update(conn, "WRITING_ACADEMY_MST", update_coupon, "WHERE ACADEMY_RAWID = ? ",aca_rawid );					

				rowset3 = das.select(null,"SELECT SEQ_WRITING_COUNT_TRX.NEXTVAL RAWID FROM DUAL",null);
				String count_rawid =  ((LinkedHashMap<String, String>) rowset3.get(0)).get("rawid");
				
				LinkedHashMap<String, String> insertMap = new LinkedHashMap<String, String>();			
				insertMap.put("RAWID", count_rawid);			
				insertMap.put("ACADEMY_RAWID",academy_rawid);
				insertMap.put("USE_COUNT", Integer.toString(smcall_count));
				insertMap.put("REFUND_COUNT", "0");		
				// The log row's remaining count is computed in Java from the value read earlier: 5
				// remaining and 3 used records 2.
				insertMap.put("SMCALL_REMAIN_CNT", Integer.toString(Integer.parseInt(temp.get("smcall_remain_cnt").toString()) - smcall_count));
				insertMap.put("CREATE_DT+SYSDATE", "");
				das.insert(conn, "WRITING_COUNT_TRX", insertMap);
				
				iResult = 1;
				das.commit(conn);
				return iResult;
			}
				
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			das.rollback(conn);
			return iResult;
		}
		// Reached only when SMCALL_YN was 'N': the rollback also undoes the homework and writing
		// rows inserted above, so nothing is assigned and -1 is returned.
		iResult = -1;
		das.rollback(conn);
		return iResult;
		
	}
	/* 과제 삭제 */
	
	public int updateHomeworkDelete(String rawid_list, String user_type, String user_rawid, String academy_rawid) {
		// Soft-deletes member homework by id and marks linked essay rows deleted, in one
		// transaction. Each id is first checked to belong to a class of academy_rawid; the first
		// id that fails rolls back and returns 0 before any update runs, since both updates are
		// batched after the loop. Returns 1 after commit and -1 after rollback on an exception.
		int iResult = 0;
		LinkedList<LinkedHashMap<String,String>> batchMap = new LinkedList<LinkedHashMap<String,String>>();
		LinkedList<LinkedHashMap<String,String>> essaybatchMap = new LinkedList<LinkedHashMap<String,String>>();
		LinkedList<LinkedList<String>> batchList = new LinkedList<LinkedList<String>>();
		LinkedList<LinkedList<String>> essaybatchList = new LinkedList<LinkedList<String>>();
		
		Connection conn = null;
		String[] arr_rawid_list = rawid_list.split(",");
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			for(int i = 0; i < arr_rawid_list.length; i++) {
				// 같은 학원의 과제만 삭제
				LinkedList<String> checkList = new LinkedList<String>();
				checkList.add(arr_rawid_list[i]);
				checkList.add(academy_rawid);
				if(das.select(null, "SELECT RAWID FROM USER_HOMEWORK_TRX WHERE RAWID = ? AND CLASS_RAWID IN (SELECT RAWID FROM CLASS_MST WHERE ACADEMY_RAWID = ?)", checkList).size() == 0) {
					das.rollback(conn);
					return 0;
				}
				LinkedHashMap<String,String> tempMap = new LinkedHashMap<String,String>();
				LinkedList<String> tempList = new LinkedList<String>();
				LinkedHashMap<String,String> essayMap = new LinkedHashMap<String,String>();
				LinkedList<String> essayList = new LinkedList<String>();
				
				// Map i and id list i are added together, so batchMap and batchList keep the same
				// order and length; the empty CLASS_HOMEWORK_TRX_RAWID value clears the link to
				// the source class homework.
				tempMap.put("CLASS_HOMEWORK_TRX_RAWID", "");
				tempMap.put("DEL_YN", "Y");
				tempMap.put("DEL_USER_TYPE", user_type);
				tempMap.put("DEL_USER_RAWID", user_rawid);
				tempMap.put("DEL_DT + SYSDATE", "");
				tempList.add(arr_rawid_list[i]);	
				batchMap.add(tempMap);
				batchList.add(tempList);
				
				essayMap.put("DEL_YN", "Y");
				essayList.add(arr_rawid_list[i]);	
				essaybatchMap.add(essayMap);
				essaybatchList.add(essayList);
			}
			
			das.batchUpdate(conn, "USER_HOMEWORK_TRX", batchMap, "WHERE RAWID = ?", batchList);
			// Essay rows are matched by USER_HOMEWORK_RAWID, so a homework without essays updates
			// no rows there.
			das.batchUpdate(conn, "USER_ESSAY_TRX", essaybatchMap, "WHERE USER_HOMEWORK_RAWID = ?", essaybatchList);
			das.commit(conn);
			iResult = 1;
		} catch(Exception e) {
			e.printStackTrace();
			iResult = -1;
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
	
	/**
	 * Turns a comma-separated list into one ? mark per item and appends the trimmed items to
	 * dataList in the same order; "3, 5,7" returns "?,?,?" and adds "3", "5" and "7". Values are
	 * added at call time, so the call must happen exactly where its marks sit among the other
	 * binds. An empty list yields a single "?" bound to an empty string.
	 */
	private String appendBindList(String list, LinkedList<String> dataList) {
		String[] items = list.split(",");
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			placeholders.append(i == 0 ? "?" : ",?");
			dataList.add(items[i].trim());
		}
		return placeholders.toString();
	}
	

}
