/*
 * Builds XML fragments that describe class calendars and study periods, mostly by generating date
 * ranges in Oracle SQL with CONNECT BY LEVEL. Those ranges drop weekends, general days off, tutor
 * days off and tutor time exceptions, and ROW_NUMBER ranks the class slots that remain. Each
 * public method opens a new DAS3 on the configured database and runs one or more selects, adding ?
 * values to a list in the same order as the placeholders appear in the text. Each returned row map
 * becomes one XML element. getCalendarInfo and groupCalendarInfo call the period lookups, which
 * also store the computed start and end dates in two instance fields that groupCalendarInfo then
 * reads. Errors inside the try blocks are logged rather than thrown.
 */
package com.garvetec.bizwork.ajax.smcall.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.ServerTime;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSMCallCalendar {
	/**
	 * Holds the query text of the current call; every method overwrites it, so its value means
	 * nothing between calls.
	 */
	private String sql = "";
	/**
	 * Replaced by a new DAS3 for the configured database at the start of each query method.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(getClass());
	/**
	 * Start and end dates of the last computed period, written by getPeriodInfo(String, String[],
	 * ...) and groupCalendarInfo and read by groupCalendarInfo for its date range; they keep
	 * earlier values when a later lookup returns no row.
	 */
	private String private_start_dt = "";
	private String private_end_dt = "";

	/**
	 * Emits one ? per comma-separated item, e.g. "3,5,7" gives "?,?,?"; pair it with addInValues
	 * on the same string so the placeholder and value counts match. An empty string still yields
	 * one "?".
	 */
	private String inMarks(String csv) {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < csv.split(",").length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		return marks.toString();
	}

	/**
	 * Appends each comma-separated item, trimmed and in order; call it exactly where the matching
	 * IN (...) marks sit among the other placeholders.
	 */
	private void addInValues(LinkedList<Object> dataList, String csv) {
		for (String value : csv.split(",")) {
			dataList.add(value.trim());
		}
	}

	/**
	 * 프로젝트 기간 정보를 구함 (eContents). 수강기간 Time ID, 수강기간의 다음날 (종료일 월~금중 가장 가까운 평일)
	 * 
	 * @param sel_end_dt
	 *            Optional : 수강기간
	 * @param timeid
	 *            해당 금요일 시간권 (미니스토리일때 필요)
	 * @param tutor_rawid
	 *            Optional 튜터 (지정튜터를 신청하고자할때만 필요)
	 * @param scall_pay_trx_rawid
	 *            수강생의 결제정보를 참조하기 위해 필요
	 * @return XML StringBuilder 객체
	 */
	public StringBuilder getPeriodInfo(String sel_end_dt, String timeid, String tutor_rawid, String scall_pay_trx_rawid) {
		StringBuilder xml = new StringBuilder();
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// 1. 수강회원의 학습 종료일을 조회
			dataList.add(scall_pay_trx_rawid);
			// Takes the later of today and the payment's END_DT as a YYYY-MM-DD string, and
			// candidate slots start the day after it. get(0) throws when no payment row exists,
			// which ends in the catch.
			String end_dt = ((LinkedHashMap) das
					.select(
							null,
							"SELECT CASE WHEN TO_CHAR(SYSDATE,'YYYY-MM-DD') > TO_CHAR(END_DT, 'YYYY-MM-DD') THEN TO_CHAR(SYSDATE,'YYYY-MM-DD') ELSE TO_CHAR(END_DT, 'YYYY-MM-DD') END END_DT FROM SCALL_PAY_TRX WHERE RAWID = ?",
							dataList).get(0)).get("end_dt").toString();

			// 2. 프로젝트 기간 구하기
			dataList.clear();
			// START_DT is the date of slot rank 1; TOTAL_COUNT is the highest rank falling on
			// sel_end_dt, i.e. how many slots lie from the start up to that date. Ranks count
			// date/time-slot pairs, so a day matching two time IDs uses two ranks.
			sql = "SELECT MAX(DECODE(RN, 1, TO_CHAR(BASE_DT, 'YYYY-MM-DD'))) START_DT, \n";
			sql += "MAX(DECODE(BASE_DT, TO_DATE(?, 'YYYY-MM-DD'), RN)) TOTAL_COUNT \n";
			sql += "FROM ( \n";
			sql += "    SELECT BD.BASE_DT, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY BD.BASE_DT) RN \n";
			sql += "    FROM ( \n";
			// Generates end_dt+1 through end_dt+48, since LEVEL < 49 stops at 48.
			sql += "        SELECT TO_DATE(TO_DATE(?) + LEVEL) BASE_DT FROM DUAL \n";
			sql += "        CONNECT BY LEVEL < ? \n";
			sql += "    ) BD \n";
			// Pairs each date with the time-master rows whose DAY_CD equals the 'D' day number
			// minus one.
			sql += "    INNER JOIN SCALL_TIME_MST TM ON TO_CHAR(BD.BASE_DT, 'D') - 1 = TM.DAY_CD \n";
			sql += "    LEFT JOIN SCALL_EX_TIME_MST ET ON ET.SCALL_TUTOR_RAWID = ? AND ET.SCALL_TIME_TIMEID = TM.TIMEID \n";
			sql += "    LEFT JOIN SCALL_TUTOR_OFF_MST TOM ON TOM.DAY_OFF = BD.BASE_DT \n";
			// Bind order follows the placeholders above: sel_end_dt for TOTAL_COUNT, end_dt as the
			// base date, the 49 bound, then the tutor for the exception join.
			dataList.add(sel_end_dt);
			dataList.add(end_dt);
			dataList.add("49");
			dataList.add(tutor_rawid);

			// With a tutor, this extends the TOM join condition so only that tutor's days off
			// count; without one, any tutor's day-off row for the date excludes that date.
			if (tutor_rawid != null) {
				sql += "AND TOM.SCALL_TUTOR_RAWID = ? \n";
				dataList.add(tutor_rawid);
			}

			sql += "    LEFT JOIN SCALL_OFF_MST OM ON OM.DAY_OFF = BD.BASE_DT \n";
			// Keeps future dates whose 'D' value is not 1 or 7, and drops dates that have a tutor
			// exception, a tutor day off or a general day off (the LEFT JOIN rows that are not
			// null).
			sql += "    WHERE BD.BASE_DT > SYSDATE AND TO_CHAR(BD.BASE_DT, 'D') NOT IN (1, 7) \n";
			sql += "    AND TM.TIMEID IN (" + inMarks(timeid) + ") AND ET.RAWID IS NULL \n";
			// Added at this point because the IN marks are the last placeholders in the text.
			addInValues(dataList, timeid);
			sql += "    AND TOM.RAWID IS NULL AND OM.RAWID IS NULL \n";
			sql += "    ORDER BY BASE_DT, TIMEID \n";
			sql += ") \n";

			rowset = das.select(null, sql, dataList);
			LinkedHashMap temp = (LinkedHashMap) rowset.get(0);

			// sel_end_dt is echoed as given, while start_dt and total_count come from the
			// aggregate row; the builder is only written here, so any earlier failure returns it
			// empty.
			xml.append("	<PERIOD start_dt=\"" + temp.get("start_dt") + "\" end_dt=\"" + sel_end_dt
					+ "\" total_count=\"" + temp.get("total_count") + "\" />\n");

		} catch (Exception e) {
			logger.error(e);
		}
		return xml;
	}

	/**
	 * 달력 정보를 구한다. (eContents)
	 * 
	 * @param req_month
	 *            클라이언트에서 선택된 정보
	 * @param timeid
	 *            신청하고자 하는 시간권 정보 ,의 구분자로 INPUT으로 가정한다.
	 * @param tutor_rawid
	 *            사용하지 않음. 결제정보에 연결된 튜터들로 대체된다.
	 * @param scall_pay_trx_rawid
	 *            결제정보를 확인하기 위해 필요함
	 * @return XML StringBuilder객체
	 */
	public StringBuilder getCalendarInfo2(String req_month, String timeid, String tutor_rawid,
			String scall_pay_trx_rawid, String call_time) {

		StringBuilder xml = new StringBuilder();
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		// The parameter value is discarded and rebuilt below as a comma list of the tutor RAWIDs
		// linked to the payment.
		tutor_rawid = "";

		ServerTime st = new ServerTime();
		// Moves req_month to the first day of that month via ServerTime, then rebuilds the
		// year-month text used as a date prefix below; req_month must hold a "-" between numeric
		// parts, or parsing fails here, before the try.
		st.setCustomDate(Integer.parseInt(req_month.split("-")[0]), Integer.parseInt(req_month.split("-")[1]), 1);
		req_month = st.getChangeYear() + "-" + st.getChangeMonth();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// 1. 결제정보에 연결된 튜터들의 RAWID와 종료일을 가져온다.
			dataList.add(scall_pay_trx_rawid);
			sql = "SELECT SCALL_TUTOR_RAWID FROM SCALL_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = ? GROUP BY SCALL_TUTOR_RAWID";
			rowset = das.select(null, sql, dataList);

			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
				tutor_rawid += "," + temp.get("scall_tutor_rawid");
			}

			// Strips the leading comma. With no tutors the literal NULL is inlined instead, and IN
			// (NULL) never matches, so the exception and tutor day-off joins find nothing.
			tutor_rawid = rowset.isEmpty() ? "NULL" : tutor_rawid.substring(1);

			sql = "SELECT CASE ";
			sql += "	 WHEN END_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
			sql += "	 ELSE TO_CHAR(END_DT, 'YYYY-MM-DD') END END_DT FROM SCALL_PAY_TRX WHERE RAWID = ?";
			// Reuses the payment RAWID still held in dataList; yields today when END_DT is not
			// after today.
			String end_dt = ((LinkedHashMap) das.select(null, sql, dataList).get(0)).get("end_dt").toString();

			// 2. 달력정보를 날짜 오름차순으로 가져옴
			dataList.clear();
			// Status per slot rank RN with n time IDs: rank 1 is 'S', ranks below 2n are 'R',
			// exactly 4n is 'E', 2n to 5n is 'Y', and anything else or a day with no slot is 'N'.
			// For n = 2: 1 S, 2–3 R, 4–7 Y, 8 E, 9–10 Y. The 'E' test comes before the range test,
			// so rank 4n is never 'Y'.
			sql = "SELECT TO_CHAR(CALENDAR, 'YYYY-MM-DD') CALENDAR, TO_CHAR(CALENDAR, 'D') WEEK_NUM, \n";
			sql += "CASE \n";
			sql += "    WHEN RN = 1 THEN 'S' \n";
			sql += "    WHEN RN < (2 * ?) THEN 'R' \n";
			sql += "	 WHEN RN = (4 * ?) THEN 'E' \n";
			sql += "    WHEN RN >= (2 * ?) AND RN <= (5 * ?) THEN 'Y' \n";
			sql += "    ELSE 'N' \n";
			sql += "END DAY_STATUS \n";
			sql += "FROM ( \n";
			// Builds each day of the requested month by appending LEVEL to the "YYYY-MM-" prefix,
			// up to the month's last day number.
			sql += "    SELECT TO_DATE(?||LEVEL) CALENDAR FROM DUAL \n";
			sql += "    CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(?), 'DD') \n";
			sql += ") BD \n";
			sql += "LEFT JOIN ( \n";
			sql += "    SELECT BD.BASE_DT, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY BD.BASE_DT) RN \n";
			sql += "    FROM ( \n";
			sql += "        SELECT TO_DATE(TO_DATE(?) + LEVEL) BASE_DT FROM DUAL \n";
			sql += "        CONNECT BY LEVEL < ? \n";
			sql += "    ) BD \n";
			sql += "    INNER JOIN SCALL_TIME_MST TM ON TO_CHAR(BD.BASE_DT, 'D') - 1 = TM.DAY_CD \n";
			sql += "    LEFT JOIN SCALL_EX_TIME_MST ET ON ET.SCALL_TUTOR_RAWID IN (" + tutor_rawid
					+ ") AND ET.SCALL_TIME_TIMEID = TM.TIMEID \n";
			sql += "    LEFT JOIN SCALL_TUTOR_OFF_MST TOM ON TOM.SCALL_TUTOR_RAWID IN (" + tutor_rawid
					+ ") AND TOM.DAY_OFF = BD.BASE_DT \n";
			sql += "    LEFT JOIN SCALL_OFF_MST OM ON OM.DAY_OFF = BD.BASE_DT \n";
			sql += "    WHERE TO_CHAR(BD.BASE_DT, 'D') NOT IN (1, 7) \n";
			sql += "    AND TM.TIMEID IN (" + inMarks(timeid) + ") AND ET.RAWID IS NULL \n";
			sql += "    AND TOM.RAWID IS NULL AND OM.RAWID IS NULL \n";
			sql += "    ORDER BY BASE_DT, TIMEID \n";
			// A month date with several matching slots joins to several CD rows and so appears
			// once per slot; a date with no slot appears once with a null RN.
			sql += ") CD ON CD.BASE_DT = BD.CALENDAR \n";
			sql += "ORDER BY BD.CALENDAR \n";
			// Binds n four times for the four CASE thresholds, then the month prefix, the
			// first-of-month date, end_dt, the 49 bound and the time IDs, matching placeholder
			// order.
			dataList.add(timeid.split(",").length);
			dataList.add(timeid.split(",").length);
			dataList.add(timeid.split(",").length);
			dataList.add(timeid.split(",").length);
			dataList.add(req_month + "-");
			dataList.add(req_month + "-01");
			dataList.add(end_dt);
			dataList.add(49);
			addInValues(dataList, timeid);

			rowset = das.select(null, sql, dataList);

			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
				xml.append("	<CALENDAR date=\"" + temp.get("calendar") + "\" week=\"" + temp.get("week_num")
						+ "\" status=\"" + temp.get("day_status") + "\" " + " />\n");
			}
			
			dataList.clear();
			// Finds the date of slot rank 4n, the same rank marked 'E' above, from an identical
			// slot ranking; here the IN marks come before the rank placeholder, so the time IDs
			// are bound before n.
			sql = "SELECT TO_CHAR(BASE_DT, 'YYYY-MM-DD') END_DT \n";
			sql += "FROM ( \n";
			sql += "    SELECT BD.BASE_DT, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY BD.BASE_DT) RN  \n";
			sql += "    FROM (  \n";
			sql += "        SELECT TO_DATE(TO_DATE(?) + LEVEL) BASE_DT FROM DUAL  \n";
			sql += "        CONNECT BY LEVEL < ?  \n";
			sql += "    ) BD \n";
			sql += "    INNER JOIN SCALL_TIME_MST TM ON TO_CHAR(BD.BASE_DT, 'D') - 1 = TM.DAY_CD  \n";
			sql += "    LEFT JOIN SCALL_EX_TIME_MST ET ON ET.SCALL_TUTOR_RAWID IN (" + tutor_rawid
					+ ") AND ET.SCALL_TIME_TIMEID = TM.TIMEID  \n";
			sql += "    LEFT JOIN SCALL_TUTOR_OFF_MST TOM ON TOM.SCALL_TUTOR_RAWID IN (" + tutor_rawid
					+ ") AND TOM.DAY_OFF = BD.BASE_DT  \n";
			sql += "    LEFT JOIN SCALL_OFF_MST OM ON OM.DAY_OFF = BD.BASE_DT  \n";
			sql += "    WHERE TO_CHAR(BD.BASE_DT, 'D') NOT IN (1, 7)  \n";
			sql += "    AND TM.TIMEID IN (" + inMarks(timeid) + ") AND ET.RAWID IS NULL  \n";
			sql += "    AND TOM.RAWID IS NULL AND OM.RAWID IS NULL \n";
			sql += ") \n";
			sql += "WHERE RN = (4 * ?) \n";
			
			dataList.add(end_dt);
			dataList.add(49);
			addInValues(dataList, timeid);
			dataList.add(timeid.split(",").length);

			rowset = das.select(null, sql, dataList);
			
			// When no slot reaches rank 4n, rowset is empty, get(0) throws, and the catch clears
			// all output.
			LinkedHashMap temp = (LinkedHashMap) rowset.get(0);
			xml.append("	<END_DT>" + temp.get("end_dt") + "</END_DT>\n");
		} catch (Exception e) {
			logger.error(e);
			// Discards any CALENDAR elements already appended, so the caller gets either the full
			// output or an empty builder.
			xml.setLength(0);
		}
		return xml;
	}

	/**
	 * 교체 가능한 날을 구한다.(단 수강이 가능한 것은 코드 레벨에서 가져온다)
	 * 
	 * @param req_date
	 *            요청 년월 (YYYY-MM)
	 * @param scall_pay_trx_rawid
	 *            결제정보와 이미 교체한 수강과 그기간을 알기 위헤서
	 * @return 교체가능 Date중에 요일정보를 가져옴
	 */
	public StringBuilder getMakeupCalendarInfo(String req_date, String scall_pay_trx_rawid) {
		StringBuilder xml = new StringBuilder();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// 1. 프로젝트 시작/종료일을 구한다.
			dataList.add(scall_pay_trx_rawid);
			rowset = das.select(null,
					"SELECT TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT FROM SCALL_PAY_TRX WHERE RAWID = ? ",
					dataList);
			// Both dates come from the payment row; get(0) throws when that row is missing,
			// leaving the result empty.
			String start_dt = ((LinkedHashMap) rowset.get(0)).get("start_dt").toString();
			String end_dt = ((LinkedHashMap) rowset.get(0)).get("end_dt").toString();

			// 2. 달력정보를 생산한다.
			dataList.clear();
			// MAKEUP_YN is 'N' for general days off, days before the period start, today or
			// earlier, 'D' values 1 or 7, and days after the period end; every other day of the
			// month is 'Y'.
			sql = "SELECT TO_CHAR(BD.DAYS, 'YYYY-MM-DD') DAYS, DECODE(OM.RAWID, NULL, 'N' , 'Y') OFF_YN, \n";
			sql += "DECODE(OM.RAWID, NULL, '', OM.OFF_NAME) OFF_NAME, \n";
			sql += "CASE \n";
			sql += "    WHEN OM.RAWID IS NOT NULL THEN 'N' \n";
			sql += "    WHEN BD.DAYS < ? OR BD.DAYS <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 'N' \n";
			sql += "    WHEN TO_CHAR(BD.DAYS, 'D') IN (1, 7) OR BD.DAYS > ? THEN 'N' \n";
			sql += "    ELSE 'Y' \n";
			sql += "END MAKEUP_YN, TO_CHAR(BD.DAYS, 'D') WEEK \n";
			sql += "FROM ( \n";
			// Days are built as req_date-LEVEL for LEVEL 1 up to the last day number of req_date's
			// month, so req_date is expected as YYYY-MM.
			sql += "    SELECT TO_DATE(?||'-'||LEVEL) DAYS \n";
			sql += "    FROM DUAL \n";
			sql += "    CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?||'-01', 'YYYY-MM-DD')), 'DD') \n";
			sql += ") BD \n";
			sql += "LEFT JOIN SCALL_OFF_MST OM ON OM.DAY_OFF = BD.DAYS  \n";

			// Bind order: start_dt and end_dt for the CASE, then req_date twice, for day
			// generation and for month length.
			dataList.add(start_dt);
			dataList.add(end_dt);
			dataList.add(req_date);
			dataList.add(req_date);

			rowset = das.select(null, sql, dataList);

			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
				xml.append("	<DAY days=\"" + temp.get("days") + "\" off_yn=\"" + temp.get("off_yn") + "\" off_name=\""
						+ temp.get("off_name") + "\" makeup_yn=\"" + temp.get("makeup_yn") + "\" week=\""
						+ temp.get("week") + "\" />\n");
			}

		} catch (Exception e) {
			logger.error(e);
		}
		return xml;
	}

	/**
	 * 나만의 생각지기의 달력정보를 가져오며 수강 시작일과 첫 신청시 사용할 수 있는 수강기간을 가져오는 메소드 (eContents)
	 * 
	 * @param req_date
	 *            클라이언트에서 선택된 요청날짜 정보
	 * @param select_time_list
	 *            신청하고자 하는 시간권정보 ^가 구분자로 들어옴
	 * @param class_minute
	 *            20 또는 40의 수업시간 정보
	 * @return XML StringBuilder 객체
	 */
	public StringBuilder getCalendarInfo(String req_date, String select_time_list, String end_dt, String class_minute) {
		StringBuilder xml = new StringBuilder();
		ServerTime st = new ServerTime();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		// Time IDs arrive separated by ^; the second character of each is used as a day code and
		// compared with 'D' minus one.
		String[] timeids = select_time_list.split("\\^");
		String class_in = "";
		
		// For 40-minute classes only even-index entries count, so each pair of IDs contributes one
		// day code; e.g. four IDs at 40 minutes use the codes of entries 0 and 2.
		for(int i = 0; i < timeids.length; i++){
			if(!class_minute.equals("40") || i%2 == 0)
				class_in = class_in.concat("," + timeids[i].substring(1,2));
		}
		
		// Drops the leading comma. An empty list or a one-character ID makes substring throw
		// above, outside the try, so that exception reaches the caller.
		class_in = class_in.substring(1);

		// Points ServerTime at the first day of the requested month; its date text and last-day
		// number are inlined below.
		st.setCustomDate(Integer.parseInt(req_date.split("-")[0]), Integer.parseInt(req_date.split("-")[1]), 1);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// 1. 선택된 달의 정보들과 수업의 정보를 가져옴
			sql = "SELECT TO_CHAR(RD.REQ_DAYS, 'YYYY-MM-DD') REQ_DAYS, TO_CHAR(RD.REQ_DAYS, 'D') WEEK_NUM,  \n";
			sql += "TO_CHAR(COM.DAY_OFF, 'YYYY-MM-DD') DAY_OFF, OFF_NAME, \n";
			sql += "CASE \n";
			sql += "    WHEN TO_CHAR(RD.REQ_DAYS, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') OR \n";
			sql += "    COM.DAY_OFF IS NOT NULL OR  \n";
			sql += "    TO_CHAR(RD.REQ_DAYS, 'D') IN (1, 7) THEN 'N' \n";
			sql += "	 WHEN SD.STATUS = 'S' AND TO_CHAR(RD.REQ_DAYS, 'YYYY-MM-DD') > SD.ESSENTIAL_DT THEN 'O' \n";
			sql += "    WHEN SD.STATUS IS NOT NULL THEN SD.STATUS \n";
			sql += "    ELSE 'N' \n";
			sql += "END STATUS \n";
			sql += "FROM ( \n";
			// :req_date and :last_dt are not bound parameters; they are replaced in the text
			// before the select runs, giving one row per day of the month.
			sql += "    SELECT TO_DATE(:req_date) + (LEVEL - 1) REQ_DAYS \n";
			sql += "    FROM DUAL \n";
			sql += "    CONNECT BY LEVEL <= :last_dt \n";
			sql += ") RD \n";
			sql += "LEFT JOIN SCALL_OFF_MST COM ON COM.DAY_OFF BETWEEN :req_date AND TO_DATE(:req_date) + :last_dt \n";
			sql += "AND RD.REQ_DAYS = COM.DAY_OFF \n";
			sql += "LEFT JOIN ( \n";
			// Ranks class days over the 35 days from tomorrow, skipping general days off and days
			// whose code is not in class_in. Rank 1 is 'S', 2 through the first bound is 'E',
			// later ranks are 'Y', and rows are kept up to the second bound.
			sql += "    SELECT TO_CHAR(TEMP_DT, 'YYYY-MM-DD') ESSENTIAL_DT, \n";
			sql += "    CASE \n";
			sql += "		 WHEN RN = 1 THEN 'S' \n";
			sql += "		 WHEN RN BETWEEN 2 AND ? THEN 'E' \n";
			sql += "		 ELSE 'Y' \n";
			sql += "	 END STATUS \n";
			sql += "    FROM ( \n";
			sql += "        SELECT TD.TEMP_DT, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY TD.TEMP_DT) RN \n";
			sql += "        FROM ( \n";
			sql += "            SELECT SYSDATE + LEVEL TEMP_DT  \n";
			sql += "            FROM DUAL \n";
			sql += "            CONNECT BY LEVEL <= 35 \n";
			sql += "        ) TD \n";
			sql += "        LEFT JOIN SCALL_OFF_MST COM ON COM.DAY_OFF = TO_CHAR(TD.TEMP_DT, 'YYYY-MM-DD') \n";
			sql += "        WHERE COM.RAWID IS NULL AND (TO_CHAR(TD.TEMP_DT, 'D') - 1) IN ("+class_in+") \n";
			sql += "    ) \n";
			sql += "    WHERE RN <= ? \n";
			sql += ") SD ON SD.ESSENTIAL_DT = TO_CHAR(RD.REQ_DAYS, 'YYYY-MM-DD') \n";
			sql += "ORDER BY RD.REQ_DAYS \n";

			// With n time IDs, 20-minute classes bind 2n-1 and 5n; other values halve n with
			// integer division first. Three 20-minute IDs give 5 and 15; four 40-minute IDs give 3
			// and 10.
			if(class_minute.equals("20")) {
				dataList.add(Integer.toString((timeids.length * 2) - 1));
				dataList.add(Integer.toString(timeids.length * 5));
			} else {
				dataList.add(Integer.toString((timeids.length/2 * 2) - 1));
				dataList.add(Integer.toString((timeids.length/2 * 5)));
			}
			
			// Inlines the month start as a quoted yyyy-MM-dd literal and the month's last day
			// number wherever the named markers appear.
			sql = sql.replaceAll(":req_date", "'" + st.getChangePatternDate("yyyy-MM-dd") + "'").replaceAll(":last_dt",
					Integer.toString(st.getChangeLastDate()));

			rowset = das.select(null, sql, dataList);
			xml.append("<RESULT>\n");
			// Adds START_DT, END_DT and CLASS_CNT from the period lookup, called with no menu or
			// request date; this call also overwrites the two period fields.
			xml.append(getPeriodInfo(end_dt, timeids, class_minute, "", ""));
			xml.append("	<DISP_MONTH>" + st.getChangeMonth() + "</DISP_MONTH>\n");
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
				xml.append("	<DAYS day=\"" + temp.get("req_days") + "\" week_num=\"" + temp.get("week_num")
						+ "\" status=\"" + temp.get("status") + "\" off_name=\"" + temp.get("off_name") + "\"/>\n");
			}
			xml.append("</RESULT>\n");

		} catch (Exception e) {
			logger.error(e);
		}

		return xml;
	}
	
	/**
	 * 그룹지기 요청시 달력정보를 가져와서 만드는(eContents)
	 */
	public StringBuilder groupCalendarInfo(String req_date, String select_time_list, String end_dt, String class_minute, String menu, String call_cnt) {
		StringBuilder xml = new StringBuilder();
		ServerTime st = new ServerTime();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> periodRowset = new LinkedList<Object>();
		String[] timeids = select_time_list.split("\\^");
		String class_in = "";
		
		// Same day-code extraction as in getCalendarInfo.
		for(int i = 0; i < timeids.length; i++){
			if(!class_minute.equals("40") || i%2 == 0)
				class_in = class_in.concat("," + timeids[i].substring(1,2));
		}
		
		class_in = class_in.substring(1);
		st.setCustomDate(Integer.parseInt(req_date.split("-")[0]), Integer.parseInt(req_date.split("-")[1]), 1);
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// 수강 시작일, 종료일, 수업 횟수를 구한다.
			String periodXml = "";
			
			// The period is computed first because its start date becomes the base of the 93-day
			// range, and with menu "S" its start and end also bound the listed days.
			periodRowset = getPeriodInfo2013(end_dt, timeids, class_minute, menu, call_cnt);
			if(periodRowset.size() > 0){
				LinkedHashMap temp = (LinkedHashMap) periodRowset.get(0);
				// Stored in the instance fields; if no row comes back, values from an earlier call
				// on this instance remain and are used below.
				private_start_dt = temp.get("start_dt").toString();
				private_end_dt = temp .get("end_dt").toString();
				periodXml = "	<START_DT>"+temp.get("start_dt") + "</START_DT>\n	<END_DT>"+temp.get("end_dt") + "</END_DT>\n	<CLASS_CNT>"+temp.get("class_cnt") + "</CLASS_CNT>\n";
			}
			
			// The outer query numbers days within each calendar month (RN) and takes REQ_MONTH
			// from characters 6–7 of the YYYY-MM-DD text.
			sql = "SELECT SUBSTR(REQ_DAYS,6,2) REQ_MONTH,REQ_DAYS,REQ_DAYS_TEXT,WEEK_NUM,DAY_OFF,OFF_NAME,STATUS,ROW_NUMBER() OVER (PARTITION BY TO_CHAR(TO_DATE(REQ_DAYS),'YYYY-MM') ORDER BY REQ_DAYS) RN  \n";
			sql += " FROM ( \n";
			sql += "SELECT TO_CHAR(RD.REQ_DAYS, 'YYYY-MM-DD') REQ_DAYS, TO_CHAR(RD.REQ_DAYS, 'MM/DD') REQ_DAYS_TEXT, TO_CHAR(RD.REQ_DAYS, 'D') WEEK_NUM,  \n";
			sql += "TO_CHAR(COM.DAY_OFF, 'YYYY-MM-DD') DAY_OFF, OFF_NAME, \n";
			sql += "CASE \n";
			sql += "    WHEN TO_CHAR(RD.REQ_DAYS, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') OR \n";
			sql += "    COM.DAY_OFF IS NOT NULL OR  \n";
			sql += "    TO_CHAR(RD.REQ_DAYS, 'D') IN (1, 7) THEN 'N' \n";
			sql += "	 WHEN SD.STATUS = 'S' AND TO_CHAR(RD.REQ_DAYS, 'YYYY-MM-DD') > SD.ESSENTIAL_DT THEN 'O' \n";
			sql += "    WHEN SD.STATUS IS NOT NULL THEN SD.STATUS \n";
			sql += "    ELSE 'N' \n";
			sql += "END STATUS \n";
			sql += "FROM ( \n";
			sql += "    SELECT TO_DATE(:req_date) + (LEVEL - 1) REQ_DAYS \n";
			sql += "    FROM DUAL \n";
			// Lists 93 consecutive days from the base date.
			sql += "    CONNECT BY LEVEL <= 93 \n";
			sql += ") RD \n";
			sql += "LEFT JOIN SCALL_OFF_MST COM ON COM.DAY_OFF BETWEEN :req_date AND TO_DATE(:req_date) + 93 \n";
			sql += "AND RD.REQ_DAYS = COM.DAY_OFF \n";
			sql += "LEFT JOIN ( \n";
			sql += "    SELECT TO_CHAR(TEMP_DT, 'YYYY-MM-DD') ESSENTIAL_DT, \n";
			sql += "    CASE \n";
			sql += "		 WHEN RN = 1 THEN 'S' \n";
			sql += "		 WHEN RN BETWEEN 2 AND ? THEN 'E' \n";
			sql += "		 ELSE 'Y' \n";
			sql += "	 END STATUS \n";
			sql += "    FROM ( \n";
			sql += "        SELECT TD.TEMP_DT, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY TD.TEMP_DT) RN \n";
			sql += "        FROM ( \n";
			// With an end date, candidate class days start the day after it, otherwise tomorrow.
			// 63 days are ranked with no upper cut, so every rank past the 'E' range is 'Y'.
			if(!end_dt.equals("")){
				sql += "            SELECT TO_DATE(?) + LEVEL TEMP_DT  \n";
			} else {
				sql += "            SELECT SYSDATE + LEVEL TEMP_DT  \n";
			}
			sql += "            FROM DUAL \n";
			sql += "            CONNECT BY LEVEL <= 63 \n";
			sql += "        ) TD \n";
			sql += "        LEFT JOIN SCALL_OFF_MST COM ON COM.DAY_OFF = TO_CHAR(TD.TEMP_DT, 'YYYY-MM-DD') \n";
			sql += "        WHERE COM.RAWID IS NULL AND (TO_CHAR(TD.TEMP_DT, 'D') - 1) IN ("+class_in+") \n";
			sql += "    ) \n";
			sql += ") SD ON SD.ESSENTIAL_DT = TO_CHAR(RD.REQ_DAYS, 'YYYY-MM-DD') \n";
			sql += "ORDER BY RD.REQ_DAYS \n";
			// Days with 'D' 1 or 7 are removed after the per-month numbering, so RN can skip
			// values.
			sql += ") WHERE WEEK_NUM NOT IN (1,7)\n";
			if(menu.equals("S"))
				sql += "AND REQ_DAYS BETWEEN ? AND ? \n";

			// Bind order mirrors the text: first the 'E' upper bound (2n-1, or 2*(n/2)-1 for other
			// class lengths), then end_dt when present, then the period start and end for menu
			// "S".
			if(class_minute.equals("20")) {
				dataList.add(Integer.toString((timeids.length * 2) - 1));
			} else {
				dataList.add(Integer.toString((timeids.length/2 * 2) - 1));
			}
			if(!end_dt.equals(""))
				dataList.add(end_dt);
			if(menu.equals("S")){
				dataList.add(private_start_dt);
				dataList.add(private_end_dt);
			}
			
			
			// The base date is the stored period start when there is one, else the first day of
			// the requested month.
			if(!private_start_dt.equals(""))
				sql = sql.replaceAll(":req_date", "'"+private_start_dt+"'");
			else
				sql = sql.replaceAll(":req_date", "'" + st.getChangePatternDate("yyyy-MM-dd") + "'");
			
			rowset = das.select(null, sql, dataList);
			xml.append("<RESULT>\n");
			xml.append(periodXml);
			xml.append("	<DISP_MONTH>" + st.getChangeMonth() + "</DISP_MONTH>\n");
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap) rowset.get(i);
				xml.append("	<DAYS req_month=\"" + temp.get("req_month") + "\" day=\"" + temp.get("req_days") + "\" day_text=\"" + temp.get("req_days_text") + "\" week_num=\"" + temp.get("week_num")
						+ "\" status=\"" + temp.get("status") + "\" off_name=\"" + temp.get("off_name") + "\" rn=\"" + temp.get("rn") + "\"/>\n");
			}
			xml.append("</RESULT>\n");

		} catch (Exception e) {
			logger.error(e);
		}

		return xml;
	}
	
	/**
	 * Returns START_DT, END_DT and CLASS_CNT as XML elements, or "" when the query fails or
	 * returns no row; as a side effect it stores the dates in the period fields.
	 */
	public String getPeriodInfo(String end_dt, String[] timeids, String class_minute, String menu, String req_date){
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String result = "";
		String class_in = "";
		
		for(int i = 0; i < timeids.length; i++){
			if(!class_minute.equals("40") || i%2 == 0)
				class_in = class_in.concat("," + timeids[i].substring(1,2));
		}
		
		class_in = class_in.substring(1);
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Without an end date, it ranks class days in the 42 days from tomorrow, excluding
			// general days off. END_DT is the date at rank k and CLASS_CNT is k, where k is
			// 4*(n/2) for 40-minute classes and 4n otherwise; two 20-minute IDs give k = 8. If
			// there are fewer than k candidates, END_DT is null.
			if(end_dt.equals("")){
				sql = "SELECT MAX(DECODE(RN, 1, TO_CHAR(TEMP_DT, 'YYYY-MM-DD'))) START_DT, \n";
				sql += "MAX(DECODE(RN, ?, TO_CHAR(TEMP_DT, 'YYYY-MM-DD'))) END_DT, ? CLASS_CNT \n";
				sql += "FROM ( \n";
				sql += "    SELECT BD.TEMP_DT, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY BD.TEMP_DT) RN \n";
				sql += "    FROM ( \n";
				sql += "        SELECT SYSDATE + LEVEL TEMP_DT \n";
				sql += "        FROM DUAL \n";
				sql += "        CONNECT BY LEVEL <= 42 \n";
				sql += "    ) BD \n";
				sql += "    LEFT JOIN SCALL_OFF_MST COM ON COM.DAY_OFF = TO_CHAR(TEMP_DT, 'YYYY-MM-DD') \n";
				sql += "    WHERE COM.RAWID IS NULL AND (TO_CHAR(BD.TEMP_DT, 'D') - 1) IN ("+class_in+") \n";
				sql += ") \n";
				if(class_minute.equals("40")){
					dataList.add(Integer.toString((timeids.length/2 * 4)));
					dataList.add(Integer.toString((timeids.length/2 * 4)));
				} else {
					dataList.add(Integer.toString((timeids.length * 4)));
					dataList.add(Integer.toString((timeids.length * 4)));
				}
			} else {
				// With an end date, it counts class days up to and including end_dt; END_DT is the
				// last such day and CLASS_CNT its rank.
				sql = "SELECT MAX(DECODE(RN, 1, TO_CHAR(TEMP_DT, 'YYYY-MM-DD'))) START_DT, MAX(TO_CHAR(TEMP_DT, 'YYYY-MM-DD')) END_DT, MAX(RN) CLASS_CNT \n";
				sql += "FROM ( \n";
				sql += "    SELECT BD.TEMP_DT, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY BD.TEMP_DT) RN \n";
				sql += "    FROM ( \n";
				// Counting starts after req_date when menu is "C" or req_date is set, otherwise
				// after today, and 64 days are scanned.
				if(menu.equals("C") || !req_date.equals("")) {
					sql += "        SELECT TO_DATE(?) + LEVEL TEMP_DT \n";
					dataList.add(req_date);
				} else
					sql += "       SELECT SYSDATE + LEVEL TEMP_DT \n";

				sql += "        FROM DUAL \n";
				sql += "        CONNECT BY LEVEL <= 64 \n";
				sql += "    ) BD \n";
				sql += "    LEFT JOIN SCALL_OFF_MST COM ON COM.DAY_OFF = TO_CHAR(TEMP_DT, 'YYYY-MM-DD') \n";
				sql += "    WHERE COM.RAWID IS NULL AND (TO_CHAR(BD.TEMP_DT, 'D') - 1) IN ("+class_in+") \n";
				sql += "    AND TO_CHAR(TEMP_DT, 'YYYY-MM-DD') <= ? \n";
				sql += ") \n";
				// end_dt is bound last, matching the <= placeholder that follows the optional
				// start date.
				dataList.add(end_dt);
			}
			
			rowset = das.select(null, sql, dataList);
			
			if(rowset.size() > 0){
				LinkedHashMap temp = (LinkedHashMap) rowset.get(0);
				private_start_dt = temp.get("start_dt").toString();
				private_end_dt = temp .get("end_dt").toString();
				result = "	<START_DT>"+temp.get("start_dt") + "</START_DT>\n	<END_DT>"+temp.get("end_dt") + "</END_DT>\n	<CLASS_CNT>"+temp.get("class_cnt") + "</CLASS_CNT>\n";
			}
				
		}catch(Exception e){
			logger.error(e);
		}
		
		return result;
	}
	/**
	 * Performs the same period lookup as getPeriodInfo but returns the raw row list and allows a
	 * configurable class count; callers read start_dt, end_dt and class_cnt from its first row.
	 */
	public LinkedList<Object> getPeriodInfo2013(String end_dt, String[] timeids, String class_minute, String menu, String total_count){
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String result = "";
		String class_in = "";
		
		for(int i = 0; i < timeids.length; i++){
			if(!class_minute.equals("40") || i%2 == 0)
				class_in = class_in.concat("," + timeids[i].substring(1,2));
		}
		
		class_in = class_in.substring(1);
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			if(end_dt.equals("")){
				sql = "SELECT MAX(DECODE(RN, 1, TO_CHAR(TEMP_DT, 'YYYY-MM-DD'))) START_DT, \n";
				sql += "MAX(DECODE(RN, ?, TO_CHAR(TEMP_DT, 'YYYY-MM-DD'))) END_DT, ? CLASS_CNT \n";
				sql += "FROM ( \n";
				sql += "    SELECT BD.TEMP_DT, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY BD.TEMP_DT) RN \n";
				sql += "    FROM ( \n";
				sql += "        SELECT SYSDATE + LEVEL TEMP_DT \n";
				sql += "        FROM DUAL \n";
				sql += "        CONNECT BY LEVEL <= 42 \n";
				sql += "    ) BD \n";
				sql += "    LEFT JOIN SCALL_OFF_MST COM ON COM.DAY_OFF = TO_CHAR(TEMP_DT, 'YYYY-MM-DD') \n";
				sql += "    WHERE COM.RAWID IS NULL AND (TO_CHAR(BD.TEMP_DT, 'D') - 1) IN ("+class_in+") \n";
				sql += ") \n";
				
				// Sets the classes per time ID: 4 by default, 2 for menu "S", or total_count when
				// given. Menu "S" with three 20-minute IDs gives rank 6; total_count "5" with four
				// 40-minute IDs gives (4/2)*5 = 10.
				int week_num = 4;
				if(menu.equals("S"))
					week_num = 2;
				if(!total_count.equals(""))
					week_num = Integer.parseInt(total_count);
				
				if(class_minute.equals("40")){
					dataList.add(Integer.toString((timeids.length/2 * week_num)));
					dataList.add(Integer.toString((timeids.length/2 * week_num)));
				} else {
					dataList.add(Integer.toString((timeids.length * week_num)));
					dataList.add(Integer.toString((timeids.length * week_num)));
				}
			} else {
				// With an end date, it ranks class days in the 42 days after end_dt; END_DT is the
				// last ranked day and CLASS_CNT the highest rank.
				sql = "SELECT MAX(DECODE(RN, 1, TO_CHAR(TEMP_DT, 'YYYY-MM-DD'))) START_DT, MAX(TO_CHAR(TEMP_DT, 'YYYY-MM-DD')) END_DT, MAX(RN) CLASS_CNT \n";
				sql += "FROM ( \n";
				sql += "    SELECT BD.TEMP_DT, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY BD.TEMP_DT) RN \n";
				sql += "    FROM ( \n";
				sql += "        SELECT to_date(TRIM(?)) + LEVEL TEMP_DT \n";
				sql += "        FROM DUAL \n";
				sql += "        CONNECT BY LEVEL <= 42 \n";
				sql += "    ) BD \n";
				sql += "    LEFT JOIN SCALL_OFF_MST COM ON COM.DAY_OFF = TO_CHAR(TEMP_DT, 'YYYY-MM-DD') \n";
				sql += "    WHERE COM.RAWID IS NULL AND (TO_CHAR(BD.TEMP_DT, 'D') - 1) IN ("+class_in+") \n";
				sql += "    AND TO_CHAR(TEMP_DT, 'YYYY-MM-DD') > TRIM(?) \n";
				sql += ") \n";
				dataList.add(end_dt);
				dataList.add(end_dt);
				// total_count caps the ranks directly, with no multiplier, so END_DT becomes the
				// total_count-th class day after end_dt; without it, every class day in the 42-day
				// window counts.
				if(!total_count.equals("")) {
					sql += "WHERE RN <= ?";
					dataList.add(total_count);
				}
			}
			
			// On failure rowset stays the empty list created above, which groupCalendarInfo treats
			// as having no period.
			rowset = das.select(null, sql, dataList);
				
		}catch(Exception e){
			logger.error(e);
		}
		
		return rowset;
	}
}
