/*
 * Builds XML fragments for a class-call booking calendar by running Oracle queries through DAS3
 * and appending one element per result row. Most queries expand a day range with CONNECT BY LEVEL.
 * They drop weekend days and dates found in the off-day tables, then number the remaining dates or
 * date-and-slot rows with ROW_NUMBER so a lesson count can mark start, end and status days. Each
 * public method opens its own DAS3 on the configured database name and keeps the statement text
 * and handle in the shared instance fields sql and das. Failures are logged, and the method
 * returns whatever XML was built, an empty builder or an empty string.
 */
package com.garvetec.bizwork.smcall.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.ServerTime;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSMCallCalendar {

	/**
	 * Holds the statement being built, and every method reassigns it; getCalendarInfo calls the
	 * array overload of getPeriodInfo, which overwrites it, only after its own select has run.
	 */
	private String sql = "";
	/**
	 * Replaced with a new DAS3 at the start of each method's try block, so it refers to the handle
	 * of the most recent call.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger( getClass() );

	/**
	 * Splits a comma-separated id list and trims each piece so it can be bound as its own
	 * parameter, e.g. "3, 5" gives "3" and "5".
	 */
	private static String[] splitIds(String list) {
		String[] ids = list.split(",");
		for (int i = 0; i < ids.length; i++) {
			ids[i] = ids[i].trim();
		}
		return ids;
	}

	/**
	 * Returns count question marks joined by commas for an IN list, e.g. 3 gives ?,?,? and 0 gives
	 * an empty string; the count must match the ids bound afterwards.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	/**
	 * Reports the first bookable slot date after the payment's end date and how many slots lie up
	 * to sel_end_dt. The inner query lists the 48 days after END_DT (LEVEL < 49) and joins each to
	 * every SCALL_TIME_MST slot of that weekday. It keeps only the slots in timeid that are in the
	 * future, not on 'D' values 1 or 7, and not excluded or off for the tutor or globally.
	 * ROW_NUMBER counts slots, so a date with two chosen slots takes two numbers, and TOTAL_COUNT
	 * is the highest number on sel_end_dt itself.
	 */
	public StringBuilder getPeriodInfo(String sel_end_dt, String timeid, String tutor_rawid, String scall_pay_trx_rawid) {
		StringBuilder xml = new StringBuilder();
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			dataList.add(scall_pay_trx_rawid);
			// Throws if the payment row is missing or has no END_DT; the catch then returns an
			// empty builder.
			String end_dt = ((LinkedHashMap<?,?>)das.select(null, "SELECT TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT FROM SCALL_PAY_TRX WHERE RAWID = ?", dataList).get(0)).get("end_dt").toString();
			String[] timeid_list = splitIds(timeid);
			dataList.clear();
			// 조회 종료일까지
			sql =   "SELECT MAX(DECODE(RN, 1, TO_CHAR(BASE_DT, 'YYYY-MM-DD'))) START_DT, \n" +
					"MAX(DECODE(BASE_DT, TO_DATE(?, 'YYYY-MM-DD'), RN)) TOTAL_COUNT \n" +
					"FROM ( \n" +
					"    SELECT BD.BASE_DT, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY BD.BASE_DT) RN \n" +
					"    FROM ( \n" +
					"        SELECT TO_DATE(TO_DATE(?) + LEVEL) BASE_DT FROM DUAL \n" +
					"        CONNECT BY LEVEL < ? \n" +
					"    ) BD \n" +
					"    INNER JOIN SCALL_TIME_MST TM ON TO_CHAR(BD.BASE_DT, 'D') - 1 = TM.DAY_CD \n" +
					"    LEFT JOIN SCALL_EX_TIME_MST ET ON ET.SCALL_TUTOR_RAWID = ? AND ET.SCALL_TIME_TIMEID = TM.TIMEID \n" +
					"    LEFT JOIN SCALL_TUTOR_OFF_MST TOM ON TOM.DAY_OFF = BD.BASE_DT \n";
			// Binds follow placeholder order: sel_end_dt, END_DT as the range base, 49 as the
			// exclusive LEVEL limit, and the tutor for the exclusion join. The second tutor bind
			// exists only when the AND clause below is appended, and one bind per time id follows
			// it.
			dataList.add(sel_end_dt); dataList.add(end_dt); dataList.add("49"); dataList.add(tutor_rawid);
			if (tutor_rawid != null) {
				sql += "AND TOM.SCALL_TUTOR_RAWID = ? \n";
				dataList.add(tutor_rawid);
			}
			for (String id : timeid_list) {
				dataList.add(id);
			}
			sql +=  "    LEFT JOIN SCALL_OFF_MST OM ON OM.DAY_OFF = BD.BASE_DT \n" + 
					"    WHERE BD.BASE_DT > SYSDATE AND TO_CHAR(BD.BASE_DT, 'D') NOT IN (1, 7) \n" + 
					"    AND TM.TIMEID IN (" + placeholders(timeid_list.length) + ") AND ET.RAWID IS NULL \n" + 
					"    AND TOM.RAWID IS NULL AND OM.RAWID IS NULL \n" + 
					"    ORDER BY BASE_DT, TIMEID \n" +
					") \n";
			rowset = das.select(null, sql, dataList);
			@SuppressWarnings("unchecked")
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
			// MAX without GROUP BY returns one row even when no slot qualifies, so get(0) succeeds
			// and the missing values print as null.
			xml.append("\t<PERIOD "
					+ "start_dt=\"" + temp.get("start_dt") + "\" "
					+ "end_dt=\"" + sel_end_dt + "\" "
					+ "total_count=\"" + temp.get("total_count") + "\" />\n");
		} catch (Exception e) {
			logger.error(e);
		}
		return xml;
	}

	/**
	 * Builds one CALENDAR element per day of req_month and an END_DT element, using the payment's
	 * tutors and the given time ids. The tutors are read from SCALL_TIME_TRX, so the tutor_rawid
	 * argument is replaced. The slot range starts after the payment's END_DT or today, whichever
	 * is later. Any failure clears the builder, so callers get nothing rather than a partial
	 * calendar.
	 */
	public StringBuilder getCalendarInfo2(String req_month, String timeid, String tutor_rawid, String scall_pay_trx_rawid, String call_time) {
		StringBuilder xml = new StringBuilder();
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		tutor_rawid = "";

		ServerTime st = new ServerTime();
		// req_month is split as year-month and rebuilt from ServerTime's year and month for the
		// first day of that month; it is then used as a date prefix.
		st.setCustomDate(Integer.parseInt(req_month.split("-")[0]), Integer.parseInt(req_month.split("-")[1]), 1);
		req_month = st.getChangeYear()+"-"+st.getChangeMonth();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			dataList.add(scall_pay_trx_rawid);
			sql = "SELECT SCALL_TUTOR_RAWID FROM SCALL_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = ? GROUP BY SCALL_TUTOR_RAWID";
			rowset = das.select(null, sql, dataList);
			for (int i=0; i<rowset.size(); i++) {
				@SuppressWarnings("unchecked")
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				// Each id is added with a leading comma that substring(1) then drops; with no
				// tutor rows the substring throws and the catch clears the result. The list is
				// written into both slot queries' IN clauses.
				tutor_rawid += "," + temp.get("scall_tutor_rawid");
			}
			tutor_rawid = tutor_rawid.substring(1);
			sql = 	"SELECT CASE " +
					"	 WHEN END_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN TO_CHAR(SYSDATE, 'YYYY-MM-DD') " +
					"	 ELSE TO_CHAR(END_DT, 'YYYY-MM-DD') END END_DT FROM SCALL_PAY_TRX WHERE RAWID = ?";
			// Reuses dataList, which still holds only the payment id, so the clear must come after
			// this select.
			String end_dt = ((LinkedHashMap<?,?>)das.select(null, sql, dataList).get(0)).get("end_dt").toString();
			String[] timeid_list = splitIds(timeid);
			dataList.clear();

			// With n time ids, slot numbers classify days: 1 is S, below 2n is R, exactly 4n is E,
			// 2n through 5n is Y, and anything else is N. That includes days with no slot, whose
			// RN is null. For n = 2: slot 1 is S, 2–3 are R, 8 is E, 4–7 and 9–10 are Y, and 11
			// onward are N. A date with several slots repeats in the outer join, one row per slot.
			sql =   "SELECT TO_CHAR(CALENDAR, 'YYYY-MM-DD') CALENDAR, TO_CHAR(CALENDAR, 'D') WEEK_NUM, \n" +
					"CASE \n" +
					"    WHEN RN = 1 THEN 'S' \n" +
					"    WHEN RN < (2 * ?) THEN 'R' \n" +
					"	 WHEN RN = (4 * ?) THEN 'E' \n" +
					"    WHEN RN >= (2 * ?) AND RN <= (5 * ?) THEN 'Y' \n" +
					"    ELSE 'N' \n" +
					"END DAY_STATUS \n" +
					"FROM ( \n" +
					"    SELECT TO_DATE(?||LEVEL) CALENDAR FROM DUAL \n" +
					"    CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(?), 'DD') \n" +
					") BD \n" +
					"LEFT JOIN ( \n" +
					"    SELECT BD.BASE_DT, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY BD.BASE_DT) RN \n" +
					"    FROM ( \n" +
					"        SELECT TO_DATE(TO_DATE(?) + LEVEL) BASE_DT FROM DUAL \n" +
					"        CONNECT BY LEVEL < ? \n" +
					"    ) BD \n" +
					"    INNER JOIN SCALL_TIME_MST TM ON TO_CHAR(BD.BASE_DT, 'D') - 1 = TM.DAY_CD \n" +
					"    LEFT JOIN SCALL_EX_TIME_MST ET ON ET.SCALL_TUTOR_RAWID IN (" + tutor_rawid + ") AND ET.SCALL_TIME_TIMEID = TM.TIMEID \n" +
					"    LEFT JOIN SCALL_TUTOR_OFF_MST TOM ON TOM.SCALL_TUTOR_RAWID IN (" + tutor_rawid + ") AND TOM.DAY_OFF = BD.BASE_DT \n" +
					"    LEFT JOIN SCALL_OFF_MST OM ON OM.DAY_OFF = BD.BASE_DT \n" +
					"    WHERE TO_CHAR(BD.BASE_DT, 'D') NOT IN (1, 7) \n" +
					"    AND TM.TIMEID IN ("+ placeholders(timeid_list.length) +") AND ET.RAWID IS NULL \n" +
					"    AND TOM.RAWID IS NULL AND OM.RAWID IS NULL \n" +
					"    ORDER BY BASE_DT, TIMEID \n" +
					") CD ON CD.BASE_DT = BD.CALENDAR \n" +
					"ORDER BY BD.CALENDAR \n";
			// Bind order: the four count multipliers, the month prefix for day numbers, the first
			// day for LAST_DAY, the range base date, the 49 LEVEL limit, then the time ids.
			dataList.add(timeid.split(",").length); dataList.add(timeid.split(",").length); dataList.add(timeid.split(",").length); dataList.add(timeid.split(",").length);
			dataList.add(req_month+"-"); dataList.add(req_month+"-01"); dataList.add(end_dt); dataList.add(49);
			for (String id : timeid_list) {
				dataList.add(id);
			}

			rowset = das.select(null, sql, dataList);
			for (int i=0; i<rowset.size(); i++) {
				@SuppressWarnings("unchecked")
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				xml.append("	<CALENDAR date=\"" + temp.get("calendar") + "\" week=\"" + temp.get("week_num") + "\" status=\"" + temp.get("day_status") + "\"  />\n");
			}
			dataList.clear();

			// Finds the date of slot number 4n in the same slot range. If fewer than 4n slots fall
			// in the 48-day range there is no row, get(0) throws and the whole result is cleared.
			sql =   "SELECT TO_CHAR(BASE_DT, 'YYYY-MM-DD') END_DT \n" +
					"FROM ( \n" +
					"    SELECT BD.BASE_DT, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY BD.BASE_DT) RN  \n" +
					"    FROM (  \n" +
					"        SELECT TO_DATE(TO_DATE(?) + LEVEL) BASE_DT FROM DUAL  \n" +
					"        CONNECT BY LEVEL < ?  \n" +
					"    ) BD \n" +
					"    INNER JOIN SCALL_TIME_MST TM ON TO_CHAR(BD.BASE_DT, 'D') - 1 = TM.DAY_CD  \n" +
					"    LEFT JOIN SCALL_EX_TIME_MST ET ON ET.SCALL_TUTOR_RAWID IN ("+ tutor_rawid +") AND ET.SCALL_TIME_TIMEID = TM.TIMEID  \n" +
					"    LEFT JOIN SCALL_TUTOR_OFF_MST TOM ON TOM.SCALL_TUTOR_RAWID IN ("+ tutor_rawid +") AND TOM.DAY_OFF = BD.BASE_DT  \n" +
					"    LEFT JOIN SCALL_OFF_MST OM ON OM.DAY_OFF = BD.BASE_DT  \n" +
					"    WHERE TO_CHAR(BD.BASE_DT, 'D') NOT IN (1, 7)  \n" +
					"    AND TM.TIMEID IN ("+ placeholders(timeid_list.length) +") AND ET.RAWID IS NULL  \n" +
					"    AND TOM.RAWID IS NULL AND OM.RAWID IS NULL \n" +
					") \n" +
					"WHERE RN = (4 * ?) \n";
			dataList.add(end_dt); dataList.add(49);
			for (String id : timeid_list) {
				dataList.add(id);
			}
			dataList.add(timeid.split(",").length);
			@SuppressWarnings("unchecked")
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0);
			xml.append("	<END_DT>" + temp.get("end_dt") + "</END_DT>\n");

		} catch (Exception e) {
			logger.error(e);
			// Clearing here also discards the CALENDAR rows already appended when the END_DT step
			// fails.
			xml.setLength(0);
		}

		return xml;
	}

	/**
	 * Lists every day of month req_date, given as year-month, with its global off-day name and
	 * whether a makeup lesson may be placed there. A day gets makeup_yn Y only when it is not a
	 * global off day, not before the payment's start, after today, not on a 'D' value of 1 or 7,
	 * and not after the payment's end.
	 */
	public StringBuilder getMakeupCalendarInfo(String req_date, String scall_pay_trx_rawid) {
		StringBuilder xml = new StringBuilder();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			dataList.add(scall_pay_trx_rawid);
			rowset = das.select(null, 
					"SELECT TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT FROM SCALL_PAY_TRX WHERE RAWID = ? ", dataList);
			String start_dt = ((LinkedHashMap<?,?>)rowset.get(0)).get("start_dt").toString();
			String end_dt = ((LinkedHashMap<?,?>)rowset.get(0)).get("end_dt").toString();
			dataList.clear();
			
			sql = 
					"SELECT TO_CHAR(BD.DAYS, 'YYYY-MM-DD') DAYS, DECODE(OM.RAWID, NULL, 'N' , 'Y') OFF_YN, \n"
					+ "DECODE(OM.RAWID, NULL, '', OM.OFF_NAME) OFF_NAME, \n"
					+ "CASE \n"
					+ "    WHEN OM.RAWID IS NOT NULL THEN 'N' \n"
					+ "    WHEN BD.DAYS < ? OR BD.DAYS <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 'N' \n"
					+ "    WHEN TO_CHAR(BD.DAYS, 'D') IN (1, 7) OR BD.DAYS > ? THEN 'N' \n"
					+ "    ELSE 'Y' \n"
					+ "END MAKEUP_YN, TO_CHAR(BD.DAYS, 'D') WEEK \n"
					+ "FROM ( \n"
					+ "    SELECT TO_DATE(?||'-'||LEVEL) DAYS \n"
					+ "    FROM DUAL \n"
					+ "    CONNECT BY LEVEL <= TO_CHAR(LAST_DAY(TO_DATE(?||'-01', 'YYYY-MM-DD')), 'DD') \n"
					+ ") BD \n"
					+ "LEFT JOIN SCALL_OFF_MST OM ON OM.DAY_OFF = BD.DAYS  \n" ;			
			// Bound as start and end, then the month twice: once as the day-number prefix and once
			// to find the month's length.
			dataList.add(start_dt); dataList.add(end_dt); dataList.add(req_date); dataList.add(req_date);
			
			rowset = das.select(null, sql, dataList);
			for(int i=0; i<rowset.size(); i++){
				@SuppressWarnings("unchecked")
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				xml.append("	<DAY days=\"" + temp.get("days") + "\" off_yn=\"" + temp.get("off_yn") + "\" off_name=\"" + temp.get("off_name") + "\" makeup_yn=\"" + temp.get("makeup_yn") + "\" week=\"" + temp.get("week") + "\" />\n");
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return xml;
	}

	/**
	 * Returns a whole RESULT document: the period summary from the array overload of
	 * getPeriodInfo, the displayed month, and one DAYS element per day of req_date's month. Each
	 * entry of select_time_list, split on ^, contributes its character at index 1 as a weekday
	 * code; with class_minute 40 only entries 0, 2, 4 and so on are used. An entry shorter than
	 * two characters makes substring throw before the try block, so that exception reaches the
	 * caller.
	 */
	public StringBuilder getCalendarInfo(String req_date, String select_time_list,  String end_dt, String class_minute) {
		StringBuilder xml = new StringBuilder();
		ServerTime st = new ServerTime();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		String[] timeids = select_time_list.split("\\^");
		String class_in = "";
		for(int i = 0; i < timeids.length; i++){
			if(class_minute.equals("40")){
				if(i%2 == 0)
					class_in = class_in.concat("," + timeids[i].substring(1, 2));
			}else{
				class_in = class_in.concat("," + timeids[i].substring(1, 2));
			}
		}
		// Drops the leading comma left by the loop.
		class_in = class_in.substring(1);
		
		st.setCustomDate(Integer.parseInt(req_date.split("-")[0]), Integer.parseInt(req_date.split("-")[1]), 1);
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Days up to today, global off days and 'D' values 1 or 7 are N; otherwise the status
			// comes from SD. SD numbers the days in the 35 after now that are not global off days
			// and fall on a chosen weekday code. Number 1 is S, 2 through the first bind is E, the
			// rest up to the second bind are Y, and later days are dropped.
			sql =
					"SELECT TO_CHAR(RD.REQ_DAYS, 'YYYY-MM-DD') REQ_DAYS, TO_CHAR(RD.REQ_DAYS, 'D') WEEK_NUM,  \n" + 
					"TO_CHAR(COM.DAY_OFF, 'YYYY-MM-DD') DAY_OFF, OFF_NAME, \n" + 
					"CASE \n" + 
					"    WHEN TO_CHAR(RD.REQ_DAYS, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') OR \n" + 
					"    COM.DAY_OFF IS NOT NULL OR  \n" + 
					"    TO_CHAR(RD.REQ_DAYS, 'D') IN (1, 7) THEN 'N' \n" +
					"	 WHEN SD.STATUS = 'S' AND TO_CHAR(RD.REQ_DAYS, 'YYYY-MM-DD') > SD.ESSENTIAL_DT THEN 'O' \n" +
					"    WHEN SD.STATUS IS NOT NULL THEN SD.STATUS \n" + 
					"    ELSE 'N' \n" + 
					"END STATUS \n" + 
					"FROM ( \n" + 
					"    SELECT TO_DATE(:req_date) + (LEVEL - 1) REQ_DAYS \n" +
					"    FROM DUAL \n" + 
					"    CONNECT BY LEVEL <= :last_dt \n" +
					") RD \n" + 
					"LEFT JOIN SCALL_OFF_MST COM ON COM.DAY_OFF BETWEEN :req_date AND TO_DATE(:req_date) + :last_dt \n" +
					"AND RD.REQ_DAYS = COM.DAY_OFF \n" +
					"LEFT JOIN ( \n" + 
					"    SELECT TO_CHAR(TEMP_DT, 'YYYY-MM-DD') ESSENTIAL_DT, \n" +
					"    CASE \n" +
					"		 WHEN RN = 1 THEN 'S' \n" +
					"		 WHEN RN BETWEEN 2 AND ? THEN 'E' \n" +
					"		 ELSE 'Y' \n" +
					"	 END STATUS \n" +
					"    FROM ( \n" +
					"        SELECT TD.TEMP_DT, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY TD.TEMP_DT) RN \n" +
					"        FROM ( \n" +
					"            SELECT SYSDATE + LEVEL TEMP_DT  \n" +
					"            FROM DUAL \n"+ 
					"            CONNECT BY LEVEL <= 35 \n" +
					"        ) TD \n" +
					"        LEFT JOIN SCALL_OFF_MST COM ON COM.DAY_OFF = TO_CHAR(TD.TEMP_DT, 'YYYY-MM-DD') \n" +
					"        WHERE COM.RAWID IS NULL AND (TO_CHAR(TD.TEMP_DT, 'D') - 1) IN (" + class_in + ") \n" +
					"    ) \n" +
					"    WHERE RN <= ? \n" +
					") SD ON SD.ESSENTIAL_DT = TO_CHAR(RD.REQ_DAYS, 'YYYY-MM-DD') \n" +
					"ORDER BY RD.REQ_DAYS \n";
			// For 20-minute classes each entry counts once; otherwise entries are paired, and
			// integer halving rounds an odd count down. Example: 4 entries give 7 and 20 at 20
			// minutes, and 3 and 10 otherwise.
			if(class_minute.equals("20")){
				dataList.add(Integer.toString(timeids.length * 2 - 1));
				dataList.add(Integer.toString(timeids.length * 5));
			}else{
				dataList.add(Integer.toString((timeids.length)/2 * 2 - 1));
				dataList.add(Integer.toString((timeids.length)/2 * 5));
			}
			
			// The named markers are replaced with literal text before the query runs, so only the
			// two numeric ? binds remain. :req_date becomes the quoted date set above as
			// yyyy-MM-dd, and :last_dt becomes ServerTime's getChangeLastDate value.
			sql = sql
					.replaceAll(":req_date", "'"+st.getChangePatternDate("yyyy-MM-dd")+"'")
					.replaceAll(":last_dt", Integer.toString(st.getChangeLastDate()));
			rowset = das.select(null, sql, dataList);
			xml.append("<RESULT>\n");
			// Empty menu and req_date make the period count from the day after now.
			xml.append(getPeriodInfo(end_dt, timeids, class_minute, "", ""));
			xml.append("	<DISP_MONTH>" + st.getChangeMonth() + "</DISP_MONTH>\n");
			for (int i=0; i<rowset.size(); i++) {
				@SuppressWarnings("unchecked")
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				xml.append("	<DAYS day=\"" + temp.get("req_days") + "\" week_num=\"" + temp.get("week_num") + "\" status=\"" + temp.get("status") + "\" off_name=\"" + temp.get("off_name") + "\"/>\n");
			}
			xml.append("</RESULT>\n");

		}catch (Exception e) {
			logger.error(e);
		}
		
		return xml;
	}
	
	/**
	 * Returns START_DT, END_DT and CLASS_CNT elements as one string, or an empty string on error.
	 * With no end_dt, the range is the next 42 days and the count is fixed at four per time entry,
	 * so END_DT is the date numbered 4n. Otherwise the days run up to end_dt, and CLASS_CNT is the
	 * number of matching days. class_in is built from timeids as in getCalendarInfo.
	 */
	public String getPeriodInfo(String end_dt, String timeids[], String class_minute, String menu, String req_date) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		String result = "";
		
		String class_in = "";
		for(int i = 0; i < timeids.length; i++){
			if(class_minute.equals("40")){
				if(i%2 == 0)
					class_in = class_in.concat("," + timeids[i].substring(1, 2));
			}else{
				class_in = class_in.concat("," + timeids[i].substring(1, 2));
			}
		}
		class_in = class_in.substring(1);
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			if(end_dt.equals("")){
				sql = 
						"SELECT MAX(DECODE(RN, 1, TO_CHAR(TEMP_DT, 'YYYY-MM-DD'))) START_DT, \n" +
						"MAX(DECODE(RN, ?, TO_CHAR(TEMP_DT, 'YYYY-MM-DD'))) END_DT, ? CLASS_CNT \n" +
						"FROM ( \n" +
						"    SELECT BD.TEMP_DT, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY BD.TEMP_DT) RN \n" +
						"    FROM ( \n" +
						"        SELECT SYSDATE + LEVEL TEMP_DT \n" +
						"        FROM DUAL \n" +
						"        CONNECT BY LEVEL <= 42 \n" +
						"    ) BD \n" +
						"    LEFT JOIN SCALL_OFF_MST COM ON COM.DAY_OFF = TO_CHAR(TEMP_DT, 'YYYY-MM-DD') \n" +
						"    WHERE COM.RAWID IS NULL AND (TO_CHAR(BD.TEMP_DT, 'D') - 1) IN (" + class_in + ") \n" +
						") \n";
				// Both binds carry the same number: the RN picked for END_DT and the literal
				// CLASS_CNT. Example: six entries at 40 minutes give 6 / 2 * 4 = 12, and three
				// entries at 20 minutes give 12 as well.
				if(class_minute.equals("40")){
					dataList.add(Integer.toString(timeids.length / 2 * 4) );
					dataList.add(Integer.toString(timeids.length / 2 * 4) );
				}else{
					dataList.add(Integer.toString(timeids.length * 4) );
					dataList.add(Integer.toString(timeids.length * 4) );
				}
			}else{
				sql =
						"SELECT MAX(DECODE(RN, 1, TO_CHAR(TEMP_DT, 'YYYY-MM-DD'))) START_DT, MAX(TO_CHAR(TEMP_DT, 'YYYY-MM-DD')) END_DT, MAX(RN) CLASS_CNT \n" +
						"FROM ( \n" +
						"    SELECT BD.TEMP_DT, ROW_NUMBER() OVER (PARTITION BY '' ORDER BY BD.TEMP_DT) RN \n" +
						"    FROM ( \n" +
						"";
				// A given req_date, or menu C, starts the range the day after req_date, otherwise
				// the day after now; this bind must precede end_dt to match placeholder order.
				if(menu.equals("C") || !req_date.equals("")){
					sql +=  "        SELECT TO_DATE(?) + LEVEL TEMP_DT \n";
					dataList.add(req_date);
				}else{
					sql += "       SELECT SYSDATE + LEVEL TEMP_DT \n";
				}

				sql +=  "        FROM DUAL \n" +
						"        CONNECT BY LEVEL <= 42 \n" +
						"    ) BD \n" +
						"    LEFT JOIN SCALL_OFF_MST COM ON COM.DAY_OFF = TO_CHAR(TEMP_DT, 'YYYY-MM-DD') \n" +
						"    WHERE COM.RAWID IS NULL AND (TO_CHAR(BD.TEMP_DT, 'D') - 1) IN (" + class_in + ") \n" +
						"    AND TO_CHAR(TEMP_DT, 'YYYY-MM-DD') <= ? \n" +
						") \n";
				dataList.add(end_dt);
			}
			rowset = das.select(null, sql, dataList);
			// The aggregate returns a row even with no matching days, in which case the values
			// print as null.
			if(rowset.size() > 0){
				@SuppressWarnings("unchecked")
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
				result = "	<START_DT>" + temp.get("start_dt") + "</START_DT>\n	<END_DT>" + temp.get("end_dt") + "</END_DT>\n	<CLASS_CNT>" + temp.get("class_cnt") + "</CLASS_CNT>\n";
			}
		} catch (Exception e) {
			logger.error(e);
		}

		return result;
	}

	/**
	 * Lists the days within the 30 after req_date on which a group makeup lesson can be placed,
	 * bounded by the group's START_DT and END_DT. The inner query applies the same makeup rules as
	 * getMakeupCalendarInfo and adds the weekday name. The outer filter keeps only rows whose
	 * MAKEUP_YN is Y, so each emitted element also has off_yn N.
	 */
	public StringBuilder groupMakeupCalendarInfo(String req_date, String group_rawid) {
		StringBuilder xml = new StringBuilder();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			dataList.add(group_rawid);
			rowset = das.select(null, 
					"SELECT START_DT, END_DT FROM SCALL_GROUP_MST WHERE RAWID = ? ", dataList);
			// Throws when the group id matches no row; the catch then returns the empty builder.
			String start_dt = ((LinkedHashMap<?,?>)rowset.get(0)).get("start_dt").toString();
			String end_dt = ((LinkedHashMap<?,?>)rowset.get(0)).get("end_dt").toString();
			dataList.clear();
			
			sql = 
					"SELECT * FROM ( \n" +
					"SELECT TO_CHAR(BD.DAYS, 'YYYY-MM-DD') DAYS, DECODE(OM.RAWID, NULL, 'N' , 'Y') OFF_YN, \n"
					+ "DECODE(OM.RAWID, NULL, '', OM.OFF_NAME) OFF_NAME, TO_CHAR(BD.DAYS, 'DAY') WEEK_NAME,\n"
					+ "CASE \n"
					+ "    WHEN OM.RAWID IS NOT NULL THEN 'N' \n"
					+ "    WHEN BD.DAYS < ? OR BD.DAYS <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 'N' \n"
					+ "    WHEN TO_CHAR(BD.DAYS, 'D') IN (1, 7) OR BD.DAYS > ? THEN 'N' \n"
					+ "    ELSE 'Y' \n"
					+ "END MAKEUP_YN, TO_CHAR(BD.DAYS, 'D') WEEK \n"
					+ "FROM ( \n"
					+ "    SELECT TO_DATE(?) + LEVEL DAYS \n"
					+ "    FROM DUAL \n"
					+ "    CONNECT BY LEVEL <= 30 \n"
					+ ") BD \n"
					+ "LEFT JOIN SCALL_OFF_MST OM ON OM.DAY_OFF = BD.DAYS  \n"
					+ ")WHERE MAKEUP_YN = 'Y'   \n" ;			
			
			// Bound as group start, group end, then req_date as the base date; the first listed
			// day is req_date plus one.
			dataList.add(start_dt); dataList.add(end_dt); dataList.add(req_date);
			rowset = das.select(null, sql, dataList);
			
			for(int i=0; i<rowset.size(); i++){
				@SuppressWarnings("unchecked")
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				xml.append("	<DAY days=\"" + temp.get("days") + "\" off_yn=\"" + temp.get("off_yn") + "\" off_name=\"" + temp.get("off_name") + "\" makeup_yn=\"" + temp.get("makeup_yn") + "\" week=\"" + temp.get("week") + "\" week_name=\"" + temp.get("week_name") + "\"/>\n");
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return xml;
	}
}
