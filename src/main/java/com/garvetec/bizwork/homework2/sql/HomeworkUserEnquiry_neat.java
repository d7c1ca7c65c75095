/*
 * Loads monthly homework reports for one or more classes from an Oracle database as soon as an
 * object is built. Each constructor runs two queries: a per-student monthly summary and a per-day
 * calendar. The four- and three-argument forms run the NEAT pair, and the five-argument form
 * without that flag runs the plain pair. Each query method builds SQL text, fills a positional
 * parameter list in the same order as its ? markers, runs it through DAS3.select and stores the
 * rows in a field for the getters. A failed query is only logged, so its field keeps the empty
 * list it started with.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class HomeworkUserEnquiry_neat {
	/**
	 * Replaced with a new DAS3 in every query method and used only inside that method, so no
	 * connection state carries between queries.
	 */
	private DAS3 das = null;
	
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Filled only by the four-argument constructor.
	 */
	private LinkedList<String> baseInfo = new LinkedList<String>();
	private LinkedList<String> calendarInfo = new LinkedList<String>();
	/**
	 * Filled only by the NEAT constructors; the other constructor leaves these empty.
	 */
	private LinkedList<String> baseInfo_neat = new LinkedList<String>();
	private LinkedList<String> calendarInfo_neat = new LinkedList<String>();
	
	private String academy_rawid = "";
	/**
	 * May hold several ids separated by commas; classRawids splits it, and every IN clause expands
	 * to one placeholder per id.
	 */
	private String class_rawid = "";
	/**
	 * Expected as a year-month text such as YYYY-MM, because the queries append "-01" to get the
	 * first day of the month and "-" plus a day number to build each date.
	 */
	private String enquiry_mm = "";
	private String name = "";
	
	/**
	 * Prepended only to the two summary queries, giving the executed SQL a leading comment that
	 * names this class.
	 */
	private String query_location = "/* use:WEB;location:"+this.getClass().getName()+"*/";
	
	/**
	 * Runs the summary query before the calendar query; the two are independent, so a failure in
	 * one still lets the other fill its list.
	 */
	public HomeworkUserEnquiry_neat(String academy_rawid, String class_rawid, String enquiry_mm, String name) {
		this.academy_rawid = academy_rawid;
		this.class_rawid = class_rawid;
		this.enquiry_mm = enquiry_mm;
		this.name = name;
		this.setUserEnquiryList();
		this.setCalendarList();
	}
	
	//NEAT
	public HomeworkUserEnquiry_neat(String academy_rawid, String class_rawid, String enquiry_mm, String name, String neat) {
		// The fifth argument selects this overload; it stores the same inputs as the four-argument
		// form and then runs the NEAT queries.
		this.academy_rawid = academy_rawid;
		this.class_rawid = class_rawid;
		this.enquiry_mm = enquiry_mm;
		this.name = name;
		this.setUserEnquiryList_neat();
		this.setCalendarList_neat();
	}

	//리스트로 받는 것
	//NEAT
	public HomeworkUserEnquiry_neat(String class_list, String enquiry_mm, String name) {
		// academy_rawid stays empty here, which works because neither NEAT query binds an academy
		// id.
		this.class_rawid = class_list;
		this.enquiry_mm = enquiry_mm;
		this.name = name;
		this.setUserEnquiryList_neat();
		this.setCalendarList_neat();
	}
	
	/**
	 * Returns the stored list itself, typed raw, holding whatever row objects das.select produced;
	 * it is empty if the query failed or a NEAT constructor was used.
	 */
	public LinkedList getCalendarList() {
		return calendarInfo;
	}
	
	public LinkedList getUserInfo() {
		return baseInfo;
	}
	
	
	public LinkedList getCalendarList_neat() {
		return calendarInfo_neat;
	}
	
	public LinkedList getUserInfo_neat() {
		return baseInfo_neat;
	}
	
	/**
	 * Splits on commas and trims each piece, so "12, 34 ,56" gives 12, 34 and 56; an empty
	 * class_rawid gives one empty id.
	 */
	private String[] classRawids() {
		String[] ids = class_rawid.split(",");
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ids[i].trim();
		}
		return ids;
	}
	
	/**
	 * Builds one ? per id, for example "?, ?, ?" for three ids, so the IN list always matches what
	 * addClassRawids binds.
	 */
	private String classRawidPlaceholders() {
		StringBuilder sb = new StringBuilder();
		int count = classRawids().length;
		for (int i = 0; i < count; i++) {
			if (i > 0) sb.append(", ");
			sb.append("?");
		}
		return sb.toString();
	}
	
	/**
	 * Must be called once for each IN clause, at the point where that clause's placeholders fall
	 * in the SQL, or every later parameter binds to the wrong marker.
	 */
	private void addClassRawids(LinkedList<String> dataList) {
		for (String id : classRawids()) {
			dataList.add(id);
		}
	}
	
	private void setCalendarList() {
		// Produces one row per student, class and day of the month in two kinds: C rows from
		// homework progress and T rows from essays on content whose study type starts with NT. The
		// outer query tags each row with a DAY_FIGURE symbol: 100 gives ○, 1 to 99 gives △, and
		// anything else gives X.
		LinkedList<String> dataList = new LinkedList<String>();
		
		String sql = ""; 
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql  = "SELECT TYPE, USER_RAWID, CLASS_RAWID, CLASS_NAME, NAME, USER_ID, "; 
			sql += "TO_CHAR(DATES, 'YYYY-MM-DD') DATES, \n"; 
			sql += "DAY_CNT, DAY_PROGRESS, CORRECT_YN, COMP_CNT, DAY_INT, \n"; 
			sql += "CASE \n"; 
			sql += "\tWHEN DAY_PROGRESS = 100 THEN '○' \n"; 
			sql += "\tWHEN DAY_PROGRESS BETWEEN 1 AND 99 THEN '△' \n"; 
			sql += "\tELSE 'X' \n"; 
			sql += "END DAY_FIGURE \n"; 
			sql += "FROM ( \n";
			sql += "    SELECT 'C' TYPE, UM.RAWID USER_RAWID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME, UM.NAME, \n"; 
			sql += "    UM.USER_ID, CAL.DATES, COUNT(UH.RAWID) DAY_CNT, \n"; 
			// Averages the day's homework progress with truncation; progress 100, 50 and 0 give
			// 150 / 3 = 50, which is △. A day with no homework rows ends up as 0 through NVL.
			sql += "    NVL(TRUNC(SUM(UH.PROGRESS) / COUNT(UH.RAWID)), 0) DAY_PROGRESS, \n"; 
			sql += "    0 CORRECT_YN, \n"; 
			sql += "    SUM(      \n"; 
			sql += "        CASE      \n"; 
			sql += "            WHEN UH.PROGRESS = '100' THEN 1      \n"; 
			sql += "            ELSE 0      \n"; 
			sql += "        END      \n"; 
			sql += "    ) COMP_CNT, TO_CHAR(CAL.DATES, 'D') DAY_INT \n"; 
			sql += "    FROM CLASS_MST CM  \n"; 
			sql += "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n"; 
			sql += "    INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID AND UM.USER_STATUS_CD = '01'  \n"; 
			sql += "        AND UM.DEL_YN = 'N' \n"; 
			sql += "    NATURAL JOIN ( \n"; 
			// Generates one date per day of the month, with LEVEL running from 1 to the last day
			// number of the month; for a 30-day month that gives "YYYY-MM-1" through "YYYY-MM-30".
			sql += "        SELECT TO_DATE(?||LEVEL, 'YYYY-MM-DD') DATES FROM DUAL \n";
			sql += "        CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?, 'YYYY-MM-DD')), 'DD') \n"; 
			sql += "    ) CAL \n"; 
			sql += "    LEFT JOIN USER_HOMEWORK_TRX UH ON UH.CLASS_RAWID = CM.RAWID \n"; 
			sql += "        AND UH.USER_RAWID = UM.RAWID AND UH.SUBJECT_DT = CAL.DATES AND UH.DEL_YN = 'N' \n"; 
			sql += "    WHERE CM.ACADEMY_RAWID = ? AND CM.RAWID IN ("+classRawidPlaceholders()+") \n";
			sql += "    GROUP BY UM.RAWID, CM.RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID, CAL.DATES \n"; 
			sql += "    UNION ALL \n";
			sql += "    SELECT 'T' TYPE, UM.RAWID USER_RAWID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME, UM.NAME, \n"; 
			sql += "    UM.USER_ID, CAL.DATES, COUNT(UE.RAWID) DAY_CNT, \n";
			sql += "\t TRUNC( \n";
			sql += "\t\t SUM( \n"; 
			sql += "    \t \t CASE \n"; 
			// Counts an essay as 100 when its status is one of the four listed, and DECODE turns a
			// count of 0 into a divisor of 1; two essays with one SUBMIT give 100 / 2 = 50.
			sql += "        \t \t WHEN UE.STATUS IN ('SUBMIT', 'END', 'FINALEDITING', 'CONFIRM') THEN 100 \n";
			sql += "       \t  \t ELSE 0 \n"; 
			sql += "    \t \t END \n"; 
			sql += "\t\t ) / DECODE(COUNT( UE.RAWID ), 0, 1, COUNT( UE.RAWID )) \n"; 
			sql += "\t ) DAY_PROGRESS, \n";
			sql += "    SUM(DECODE(UE.CORRECT_YN, 'N', 1, 0)) CORRECT_YN, \n"; 
			sql += "    SUM(DECODE(UE.STATUS, 'SUBMIT', 1, 0)) COMP_CNT, TO_CHAR(CAL.DATES, 'D') DAY_INT \n"; 
			sql += "    FROM CLASS_MST CM \n"; 
			sql += "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n"; 
			sql += "    INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n"; 
			sql += "    NATURAL JOIN ( \n"; 
			sql += "        SELECT TO_DATE(?||LEVEL, 'YYYY-MM-DD') DATES FROM DUAL \n"; 
			sql += "        CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?, 'YYYY-MM-DD')), 'DD') \n"; 
			sql += "    ) CAL \n"; 
			sql += "    LEFT JOIN USER_HOMEWORK_TRX UH ON UH.CLASS_RAWID = CM.RAWID \n"; 
			sql += "        AND UH.USER_RAWID = UM.RAWID AND UH.DEL_YN = 'N' AND UH.SUBJECT_DT = CAL.DATES \n"; 
			sql += "    LEFT JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n";
			sql += "        /* 학습 타입이 NEAT인 것만 가져오기 위해. NT로 시작하는 것은 NEAT로 간주 */AND CM2.STUDY_TYPE LIKE 'NT%' \n";
			sql += "    LEFT JOIN USER_ESSAY_TRX UE ON UE.USER_RAWID = UM.RAWID AND UE.USER_HOMEWORK_RAWID = UH.RAWID \n"; 
			sql += "        AND CM2.RAWID IS NOT NULL \n"; 
			sql += "        AND UE.DEL_YN = 'N' \n"; 
			sql += "    WHERE CM.ACADEMY_RAWID = ? AND CM.RAWID IN ("+classRawidPlaceholders()+") \n"; 
			sql += "    GROUP BY UM.RAWID, CM.RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID, CAL.DATES \n"; 
			sql += ") \n"; 
			sql += "WHERE NAME LIKE ? \n"; 
			sql += "ORDER BY CLASS_NAME, NAME, USER_ID, TYPE, DATES \n"; 

			// Bind order follows the markers: the day prefix, the first day and the academy, then
			// the class ids for the C branch, the same four groups for the T branch, and last the
			// name pattern.
			dataList.add(enquiry_mm+"-");
			dataList.add(enquiry_mm+"-01");
			dataList.add(academy_rawid);
			addClassRawids(dataList);
			dataList.add(enquiry_mm+"-");
			dataList.add(enquiry_mm+"-01");
			dataList.add(academy_rawid);
			addClassRawids(dataList);
			// The name is always wrapped in % signs, so an empty name becomes '%%' and the filter
			// still applies to the outer rows.
			dataList.add("%"+name+"%");
			
			calendarInfo = das.select(null, sql, dataList);
		}catch(Exception e) {
			// Only logs; calendarInfo keeps its earlier value, which is the initial empty list.
			logger.error(e);
		}
	}
	
	private void setUserEnquiryList() {
		// Builds one row per class member. Homework counts and progress sums are split at today's
		// date: subjects before today count as PASS and the rest as NOT_PASS. The LEFT JOIN keeps
		// members who have no homework in the month and shows zeros for them.
		LinkedList<String> dataList = new LinkedList<String>();
		
		String sql = "";   
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT CU.CLASS_RAWID, CM.CLASS_NAME, CU.USER_RAWID, UM.NAME USER_NAME, UM.USER_ID";
			sql += ", NVL (A.SM_POINT, 0) EARN_POINT\t";
			sql += ", NVL(PASS_CNT, 0) PASS_CNT, NVL(SUM_PASS_PROGRESS, 0) SUM_PASS_PROGRESS";
			sql += ", NVL(NOT_PASS_CNT, 0) NOT_PASS_CNT, NVL(SUM_NOT_PASS_PROGRESS, 0) SUM_NOT_PASS_PROGRESS";
			sql += ", NVL(TOTAL_CNT, 0) TOTAL_CNT ";
			sql += ", CASE ";
			sql += "\t WHEN PASS_CNT = 0 THEN 0 ";
			// Truncated average that guards a zero count; PASS_CNT 4 with a sum of 350 gives 87.
			sql += "\t ELSE TRUNC(SUM_PASS_PROGRESS / PASS_CNT) END PASS_AVG ";
			sql += ", CASE "; 
			sql += "\t WHEN NOT_PASS_CNT = 0 THEN 0 "; 
			sql += "\t ELSE TRUNC(SUM_NOT_PASS_PROGRESS / NOT_PASS_CNT) END NOT_PASS_AVG ";
			sql += "FROM CLASS_USER_LINK_MST CU "; 
			sql += "INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID "; 
			sql += "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID ";
			sql += "LEFT JOIN ( ";
			sql += "    SELECT UH.CLASS_RAWID, UH.USER_RAWID "; 
			sql += "    , SUM( "; 
			sql += "        CASE "; 
			sql += "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 "; 
			sql += "            ELSE 0 "; 
			sql += "        END "; 
			sql += "    ) PASS_CNT "; 
			sql += "    , SUM ( "; 
			sql += "        CASE "; 
			sql += "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS "; 
			sql += "            ELSE 0 "; 
			sql += "        END "; 
			sql += "    ) SUM_PASS_PROGRESS "; 
			sql += "    , SUM ( "; 
			sql += "        CASE "; 
			sql += "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 "; 
			sql += "            ELSE 0 "; 
			sql += "        END "; 
			sql += "    ) NOT_PASS_CNT "; 
			sql += "    , SUM ( "; 
			sql += "        CASE "; 
			sql += "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS "; 
			sql += "            ELSE 0 "; 
			sql += "        END "; 
			sql += "    ) SUM_NOT_PASS_PROGRESS "; 
			sql += "    , COUNT(UH.RAWID) TOTAL_CNT, SUM(US.STUDY_POINT) EARN_POINT ";
			// The outer EARN_POINT column reads this sum, which takes the USER_SM_TRX point when a
			// matching row exists and otherwise the study point.
			sql += "    , SUM(NVL(UT.SM_POINT, US.STUDY_POINT)) SM_POINT ";
			sql += "    FROM CLASS_USER_LINK_MST CU "; 
			// Limits homework to the month: from the first day up to, but not including, the first
			// day of the next month.
			sql += "    INNER JOIN USER_HOMEWORK_TRX UH ON  UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT < ADD_MONTHS(TO_DATE(?), 1) "; 
			sql += "    AND UH.DEL_YN = 'N' AND UH.CLASS_RAWID = CU.CLASS_RAWID AND UH.USER_RAWID = CU.USER_RAWID "; 
			sql += "    LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID AND US.START_DT >= ? ";
			sql += "    LEFT JOIN USER_SM_TRX UT ON UT.USER_RAWID = CU.USER_RAWID ";
			sql += "\t AND UT.USER_STUDY_RAWID = US.RAWID ";
			sql += "    AND UT.CREATE_DT >= ? AND UT.CREATE_DT < ADD_MONTHS(TO_DATE(?),1) ";
			sql += "    AND SM_POINT_CD = ? ";
			sql += "    WHERE CU.CLASS_RAWID IN ("+classRawidPlaceholders()+")  ";  
			sql += "    GROUP BY UH.CLASS_RAWID, UH.USER_RAWID "; 
			sql += ") A ON A.CLASS_RAWID = CU.CLASS_RAWID AND A.USER_RAWID = CU.USER_RAWID ";
			sql += "WHERE CU.CLASS_RAWID IN ("+classRawidPlaceholders()+") ";
			// The five first-day values fill, in order, the two homework bounds, the study start
			// bound and the two point-row bounds; "HW" fills the point code, and then come the
			// class ids for the inner and outer IN lists.
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add("HW");	//SM_POINT_CD
			addClassRawids(dataList);
			addClassRawids(dataList);
			// The name filter is added only for a non-empty name, after the class-id lists,
			// because its ? is the last marker; it starts with AND because the WHERE clause
			// already exists.
			if(!name.equals("")) {
				sql += " AND UM.NAME LIKE ? ";
				dataList.add("%"+name+"%");
			}
			// ORDER BY has to come after the optional name condition so the SQL stays valid either
			// way.
			sql += "ORDER BY CM.CLASS_NAME, UM.NAME, UM.USER_ID ";
			baseInfo = das.select(null, query_location + sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}	
	}
	
	//NEAT
	private void setCalendarList_neat() {
		// Builds NEAT calendar rows for each student and day. C rows average the progress of
		// homework that has a non-deleted essay; a homework with several such essays is counted
		// once per essay. T rows score each essay row with FIRST_RECORD_YN 'Y' as 100, and the
		// outer SELECT * wrapper lets the optional name filter apply to both kinds.
		LinkedList<String> dataList = new LinkedList<String>();
		
		String sql = "";
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = " SELECT * FROM(\t\n";
			sql += " \tSELECT \t\n";
			sql += " \t'C' TYPE, CU.USER_RAWID, CU.CLASS_RAWID CLASS_RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID,\t\n";
			sql += " \tTO_CHAR(CAL.DATES, 'YYYY-MM-DD') DATES,  \t\n";
			sql += " \tCOUNT(UH.RAWID) DAY_CNT,\t\n";
			sql += " \tNVL(TRUNC(SUM(UH.PROGRESS) / COUNT(UH.RAWID)), 0) DAY_PROGRESS, \t\n";
			sql += " \tCASE \t\n";
			// The symbol reuses the truncated average: 0 gives X, 100 gives O and any other value
			// gives △.
			sql += " \t\tWHEN NVL( TRUNC( SUM( UH.PROGRESS ) / COUNT( UH.RAWID ) ), 0 ) = 0 THEN 'X' \t\n";
			sql += " \t\tWHEN NVL( TRUNC( SUM( UH.PROGRESS ) / COUNT( UH.RAWID ) ), 0 ) = 100 THEN 'O' \t\n";
			sql += " \t\tELSE '△' \t\n";
			sql += " \tEND DAY_FIGURE, \t\n";
			sql += " \tSUM( \t\n";
			sql += "    \tCASE \t\n";
			sql += "        \tWHEN UH.PROGRESS = ? THEN 1 \t\n";
			sql += "        \tELSE 0 \t\n";
			sql += "    \tEND \t\n";
			sql += " \t) COMP_CNT, \t\n";
			sql += " \tTO_CHAR(CAL.DATES, 'D') DAY_INT \t\n";
			sql += " \tFROM CLASS_USER_LINK_MST CU \t\n";
			sql += " \tINNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \t\n";
			sql += " \tINNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \t\n";
			sql += " \tNATURAL JOIN ( \t\n";
			sql += "    \tSELECT TO_DATE(? || LEVEL) DATES FROM DUAL \t\n";
			sql += "    \tCONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?)), 'DD') \t\n";
			sql += " \t) CAL \t\n";
			sql += " \tLEFT JOIN ( \t\n";
			sql += " \t\tSELECT UHT.RAWID, UHT.CLASS_RAWID, UHT.USER_RAWID, UHT.SUBJECT_DT, UHT.PROGRESS FROM USER_HOMEWORK_TRX UHT \t\n";
			sql += " \t \tINNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UHT.RAWID AND UE.DEL_YN = ?\t\n";
			sql += "   \tWHERE UHT.SUBJECT_DT >= ? AND UHT.SUBJECT_DT <= ADD_MONTHS(TO_DATE(?), 1) \n";
			sql += "    \tAND UHT.DEL_YN = ? ) UH ON UH.USER_RAWID = CU.USER_RAWID \n";
			sql += "\tAND UH.SUBJECT_DT = CAL.DATES\t\n";
			sql += "\tAND UH.CLASS_RAWID = CU.CLASS_RAWID\t\n";
			sql += " \tWHERE CU.CLASS_RAWID IN ("+ classRawidPlaceholders() +")\t\n";
			sql += " \tGROUP BY CU.USER_RAWID, CU.CLASS_RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID, CAL.DATES\t\n";
			sql += " UNION ALL\t\n";
			sql += " \tSELECT 'T' TYPE, USER_RAWID, CLASS_RAWID, CLASS_NAME, NAME, USER_ID, DATES, DAY_CNT,\t\n";
			sql += "\t \tCASE\t\n";
			// DAY_PROGRESS here is not truncated, and a day with no essays gives 0 progress and
			// the '-' symbol; 4 rows with 1 first record give 100 / 4 = 25, which is △.
			sql += " \t\tWHEN DAY_CNT = 0 THEN 0 \t\n";
			sql += "\t\tELSE PROGRESS / DAY_CNT \t\n";
			sql += " \tEND DAY_PROGRESS,\t\n";
			sql += " \tCASE\t\n";
			sql += " \t\tWHEN DAY_CNT = 0 THEN '-'\t\n";
			sql += "\t\tWHEN PROGRESS / DAY_CNT = '0' THEN 'X'\t\n";
			sql += "\t\tWHEN PROGRESS / DAY_CNT = ? THEN 'O'\t\n";
			sql += "\t\tELSE '△'\t\n";
			sql += " \tEND DAY_FIGURE,\t\n";
			sql += " \tCOMP_CNT, DAY_INT\t\n";
			sql += " \tFROM (  \t\n";
			sql += " \t\tSELECT \t\n";
			sql += " \t\tCU.USER_RAWID, CU.CLASS_RAWID CLASS_RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID,\t\n";
			sql += " \t\tTO_CHAR(CAL.DATES, 'YYYY-MM-DD') DATES, \t\n";
			sql += " \t\tCOUNT(UH2.RAWID) DAY_CNT, \t\n";
			sql += " \t\tSUM ( \t\t\tCASE \t\n";
			sql += "  \t   \t\t\tWHEN UH2.FIRST_RECORD_YN = 'Y' THEN 100\t\n";
			sql += "  \t   \t\t\tELSE 0 \t\n";
			sql += " \t\tEND )PROGRESS,\t\n";
			sql += " \t\tSUM( \t\n";
			sql += "  \t  \t\tCASE \t\n";
			sql += "   \t\t\tWHEN UH2.FIRST_RECORD_YN = 'Y' THEN 1 \t\n";
			sql += "       \t\tELSE 0 \t\n";
			sql += "  \t  \t\tEND) COMP_CNT, \t\n";
			sql += " \t\tTO_CHAR(CAL.DATES, 'D') DAY_INT \t\n";
			sql += " \t\tFROM CLASS_USER_LINK_MST CU \t\n";
			sql += " \t\tINNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \t\n";
			sql += " \t\tINNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \t\n";
			sql += " \t\tNATURAL JOIN ( \t\n";
			sql += "    \t\tSELECT TO_DATE(?||LEVEL) DATES FROM DUAL \t\n";
			sql += "    \t\tCONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?)), 'DD') \t\n";
			sql += " \t\t) CAL \t\n";
			sql += " \t\tLEFT JOIN( \t\n";
			sql += "    \t\tSELECT UH.RAWID, UH.CLASS_RAWID, UH.USER_RAWID, UH.SUBJECT_DT, UH.PROGRESS, UE.FIRST_RECORD_YN  \n";
			sql += "\t\t\tFROM USER_HOMEWORK_TRX UH  \t\n";
			sql += "    \t\tINNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UH.RAWID AND UE.DEL_YN = ?\t\n";
			sql += "    \t\tWHERE UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT <= ADD_MONTHS(TO_DATE(?), 1)\t\n";
			sql += "    \t\tAND UH.DEL_YN = ?\t\n";
			// The essay subquery is also limited to the requested classes because UH2 joins to the
			// members on user and date only, without a class condition.
			sql += "    \t\tAND UH.CLASS_RAWID IN ("+ classRawidPlaceholders() +") \t\n";
			sql += " \t\t)UH2 ON UH2.USER_RAWID = CU.USER_RAWID\t\n";
			sql += " \t\tAND UH2.SUBJECT_DT =  CAL.DATES \t\n";
			sql += " \t\tWHERE CU.CLASS_RAWID IN ("+ classRawidPlaceholders() +") \t\n";
			sql += " \t\tGROUP BY CU.USER_RAWID, CU.CLASS_RAWID, CM.CLASS_NAME, UM.NAME, UM.USER_ID, CAL.DATES\t\n";
			sql += " \t\t)\t\n";
			sql += " )\t\n";
			
			// Bind order for the C branch: "100" for the completion test, the day prefix, the
			// first day, "N" for the essay flag, two first-day bounds, "N" for the homework flag,
			// then the class ids. The T branch repeats that sequence with "100" for the O test and
			// binds the class ids twice, for its inner and outer IN lists.
			dataList.add("100");
			dataList.add(enquiry_mm + "-");
			dataList.add(enquiry_mm + "-01");
			dataList.add("N");
			dataList.add(enquiry_mm + "-01");
			dataList.add(enquiry_mm + "-01");
			dataList.add("N");
			addClassRawids(dataList);
			dataList.add("100");
			dataList.add(enquiry_mm + "-");
			dataList.add(enquiry_mm + "-01");
			dataList.add("N");
			dataList.add(enquiry_mm + "-01");
			dataList.add(enquiry_mm + "-01");
			dataList.add("N");
			addClassRawids(dataList);
			addClassRawids(dataList);
			
			// The condition goes outside the closing parenthesis of the wrapper, so it filters on
			// the NAME column of both row kinds; it is added only for a non-empty name.
			if(!name.equals("")) {
				sql += " WHERE NAME LIKE ? \n";
				dataList.add("%"+name+"%");
			}
			sql += " ORDER BY CLASS_NAME, NAME, USER_ID, TYPE, DATES \n";
			
			calendarInfo_neat = das.select(null, sql, dataList);
		}catch(Exception e){
			logger.error(e);
		}
	}
	
	//neat
	private void setUserEnquiryList_neat() {
		// Same monthly summary as setUserEnquiryList, with the same parameter order, but the INNER
		// JOIN to USER_ESSAY_TRX keeps only homework that has a non-deleted essay. A homework with
		// two such essays therefore adds twice to the counts and progress sums.
		LinkedList<String> dataList = new LinkedList<String>();
		
		String sql = "";   
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT CU.CLASS_RAWID, CM.CLASS_NAME, CU.USER_RAWID, UM.NAME USER_NAME, UM.USER_ID";
			sql += ", NVL (A.SM_POINT, 0) EARN_POINT\t";
			sql += ", NVL(PASS_CNT, 0) PASS_CNT, NVL(SUM_PASS_PROGRESS, 0) SUM_PASS_PROGRESS";
			sql += ", NVL(NOT_PASS_CNT, 0) NOT_PASS_CNT, NVL(SUM_NOT_PASS_PROGRESS, 0) SUM_NOT_PASS_PROGRESS";
			sql += ", NVL(TOTAL_CNT, 0) TOTAL_CNT ";
			sql += ", CASE ";
			sql += "\t WHEN PASS_CNT = 0 THEN 0 ";
			sql += "\t ELSE TRUNC(SUM_PASS_PROGRESS / PASS_CNT) END PASS_AVG ";
			sql += ", CASE "; 
			sql += "\t WHEN NOT_PASS_CNT = 0 THEN 0 "; 
			sql += "\t ELSE TRUNC(SUM_NOT_PASS_PROGRESS / NOT_PASS_CNT) END NOT_PASS_AVG ";
			sql += "FROM CLASS_USER_LINK_MST CU "; 
			sql += "INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID "; 
			sql += "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID ";
			sql += "LEFT JOIN ( ";
			sql += "    SELECT UH.CLASS_RAWID, UH.USER_RAWID "; 
			sql += "    , SUM( "; 
			sql += "        CASE "; 
			sql += "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 "; 
			sql += "            ELSE 0 "; 
			sql += "        END "; 
			sql += "    ) PASS_CNT "; 
			sql += "    , SUM ( "; 
			sql += "        CASE "; 
			sql += "            WHEN UH.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS "; 
			sql += "            ELSE 0 "; 
			sql += "        END "; 
			sql += "    ) SUM_PASS_PROGRESS "; 
			sql += "    , SUM ( "; 
			sql += "        CASE "; 
			sql += "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 "; 
			sql += "            ELSE 0 "; 
			sql += "        END "; 
			sql += "    ) NOT_PASS_CNT "; 
			sql += "    , SUM ( "; 
			sql += "        CASE "; 
			sql += "            WHEN UH.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN UH.PROGRESS "; 
			sql += "            ELSE 0 "; 
			sql += "        END "; 
			sql += "    ) SUM_NOT_PASS_PROGRESS "; 
			sql += "    , COUNT(UH.RAWID) TOTAL_CNT, SUM(US.STUDY_POINT) EARN_POINT ";
			sql += "    , SUM(NVL(UT.SM_POINT, US.STUDY_POINT)) SM_POINT ";
			sql += "    FROM CLASS_USER_LINK_MST CU "; 
			sql += "    INNER JOIN USER_HOMEWORK_TRX UH ON  UH.SUBJECT_DT >= ? AND UH.SUBJECT_DT < ADD_MONTHS(TO_DATE(?), 1) "; 
			sql += "    AND UH.DEL_YN = 'N' AND UH.CLASS_RAWID = CU.CLASS_RAWID AND UH.USER_RAWID = CU.USER_RAWID "; 
			sql += "\t INNER JOIN USER_ESSAY_TRX UE ON UE.USER_HOMEWORK_RAWID = UH.RAWID AND UE.DEL_YN = 'N' ";
			sql += "    LEFT JOIN USER_STUDY_TRX US ON US.USER_HOMEWORK_RAWID = UH.RAWID AND US.START_DT >= ? ";
			sql += "    LEFT JOIN USER_SM_TRX UT ON UT.USER_RAWID = CU.USER_RAWID ";
			sql += "\t AND UT.USER_STUDY_RAWID = US.RAWID ";
			sql += "    AND UT.CREATE_DT >= ? AND UT.CREATE_DT < ADD_MONTHS(TO_DATE(?),1) ";
			sql += "    AND SM_POINT_CD = ? ";
			sql += "    WHERE CU.CLASS_RAWID IN ("+classRawidPlaceholders()+")  "; 
			sql += "    GROUP BY UH.CLASS_RAWID, UH.USER_RAWID "; 
			sql += ") A ON A.CLASS_RAWID = CU.CLASS_RAWID AND A.USER_RAWID = CU.USER_RAWID ";
			sql += "WHERE CU.CLASS_RAWID IN ("+classRawidPlaceholders()+") ";
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add(enquiry_mm+"-01");
			dataList.add("HW");	//SM_POINT_CD
			addClassRawids(dataList);
			addClassRawids(dataList);
			if(!name.equals("")) {
				sql += " AND UM.NAME LIKE ? ";
				dataList.add("%"+name+"%");
			}
			sql += "ORDER BY CM.CLASS_NAME, UM.NAME, UM.USER_ID ";
			// On failure the error is only logged, and baseInfo_neat stays an empty list.
			baseInfo_neat = das.select(null, query_location + sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}	
	}
}
