/*
 * Builds XML fragments that describe class time slots by running Oracle queries through DAS3
 * against tutor, slot, exception, booking and class-time tables. Each public method opens its own
 * DAS3 handle and composes SQL that keeps a tutor-slot pair only when no exception, booking or
 * scheduled class row matches it. Parameters are bound positionally from a list, and each result
 * row becomes one XML element. Longer classes are found by chaining free slots ten or twenty
 * minutes apart for the same tutor through nested subqueries. The methods share the sql and das
 * fields, which every call overwrites before use, and each method catches exceptions raised inside
 * its try block, logs them and returns the builder as it stands.
 */
package com.garvetec.bizwork.ajax.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Keeps no request data between calls: every public method rebuilds sql and das itself, so callers
 * need no setup call or call order.
 */
public class SQLSMCallSchedule {
	/**
	 * SQL text of the most recent query; each method assigns it right before every select, so text
	 * left over from another call is never run.
	 */
	private String sql = "";
	/**
	 * Database access handle, replaced with a new DAS3 at the start of each method's try block.
	 */
	private DAS3 das = null;
	/**
	 * Log4j logger named after the runtime class; the catch blocks send exceptions here instead of
	 * rethrowing them.
	 */
	private Logger logger = Logger.getLogger(getClass());
	
	/**
	 * 보습수업 스케줄 만들기
	 * @param call_type 
	 * @param scall_pay_trx_rawid
	 * @return XML로 만든 스케줄 리턴
	 */
	public StringBuilder getContinueSchedule(String call_type, String scall_pay_trx_rawid, String am_off_time, String pm_off_time) {
		// Marks each slot between am_off_time and pm_off_time with whether any tutor already
		// attached to the payment is free there, and returns one <SCHEDULE> line per slot with
		// app_yn Y or N and no enclosing element. dataList is reused for both queries and cleared
		// between them, so the second query's two time binds start at the first placeholder.
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		StringBuilder xml = new StringBuilder();
		
		try {
			// Opens the handle for the database named in the application configuration; any
			// failure from here on lands in the catch below and yields an empty or partial
			// builder.
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// 수업 강사와 수업시간을 가져온다.
			sql = "SELECT ST.SCALL_TUTOR_RAWID, PM.CALL_TIME FROM SCALL_TIME_TRX ST \n"
					+ "INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = ST.SCALL_PAY_TRX_RAWID \n"
					+ "INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID \n"
					+ "WHERE ST.SCALL_PAY_TRX_RAWID = ? \n"
					+ "GROUP BY ST.SCALL_TUTOR_RAWID, PM.CALL_TIME \n";
			// The first query's only bind is the payment transaction RAWID; its GROUP BY returns
			// one row per distinct tutor together with the product's CALL_TIME.
			dataList.add(scall_pay_trx_rawid);
			rowset = das.select(null, sql, dataList);
			
			String call_time = "";
			String tutor_list = "";
			
			// Collects every tutor RAWID into a comma-led list (rows 11 and 12 give ",11,12") and
			// keeps CALL_TIME from the last row, which then picks the query branch below.
			for(int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				// A null CALL_TIME column makes toString() throw, which ends the method through
				// the catch with an empty builder.
				call_time = temp.get("call_time").toString();
				tutor_list += ","+ temp.get("scall_tutor_rawid");
			}
			// Drops the leading comma, so ",11,12" becomes "11,12" for the IN lists. When no rows
			// come back the string is empty, substring(1) throws, and the catch returns an empty
			// builder.
			tutor_list = tutor_list.substring(1);
			// Cleared so that the slot query's binds are only the two off-time bounds added after
			// the branch.
			dataList.clear();
			
			//10분수업
			if(call_time.equals("10")) {
				// Ten-minute classes need one free slot. BT lists every slot whose hour and minute
				// fall between the two bounds, skipping DAY_CD '06'. TL keeps each attached
				// tutor's slot that has no exception row and no booking or class row dated today
				// or later, counts those tutors per TIMEID, and keeps one row per TIMEID through
				// RN = 1. The outer LEFT JOIN keeps slots with no free tutor, and DECODE turns a
				// null or zero count into 'N' and anything else into 'Y'.
				sql = "SELECT BT.DAY_CD, BT.HOUR_CD, BT.MINUTE_CD, BT.TIMEID, \n"
						+ "DECODE(TL.CALL_COUNT, NULL, 'N', 0, 'N', 'Y') APP_YN \n"
						+ "FROM ( \n"
						+ "    SELECT DAY_CD, HOUR_CD, MINUTE_CD, TIMEID FROM SCALL_TIME_MST \n"
						+ "    WHERE TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') \n"
						+ "\t AND DAY_CD <> '06' \n"
						+ ") BT \n"
						+ "LEFT JOIN ( \n"
						+ "    SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"
						+ "    , COUNT(BT.SCALL_TUTOR_RAWID) OVER (PARTITION BY TIMEID) CALL_COUNT, ROW_NUMBER() OVER (PARTITION BY TIMEID ORDER BY TIMEID) RN \n"
						+ "    FROM ( \n"
						+ "        SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n"
						+ "        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
						+ "        WHERE TM.RAWID IN ("+ tutor_list +") \n"
						+ "    ) BT \n"
						+ "    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "    AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "    AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "    AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
						+ ") TL ON TL.TIMEID = BT.TIMEID AND RN = 1 \n"
						+ "ORDER BY BT.HOUR_CD, BT.MINUTE_CD, BT.DAY_CD \n";
			} 
			//20분 수업
			else if(call_time.equals("20")) {
				// Twenty-minute classes: BT is limited to minutes 00, 20 and 40. Subquery A holds
				// every free tutor slot. The scalar subquery B finds the same tutor's free slot on
				// the same DAY_CD that starts ten minutes later, (1/24/60) * 10 being ten minutes
				// in Oracle day arithmetic. If no such slot exists, the subquery yields null, the
				// <= test fails and A's row drops out. So a 10:20 slot survives only when 10:30 is
				// also free for that tutor. APP_YN is then derived from the per-slot count as in
				// the ten-minute case.
				sql = "SELECT BT.DAY_CD, BT.HOUR_CD, BT.MINUTE_CD, BT.TIMEID, \n"
						+ "DECODE(TL.CALL_COUNT, NULL, 'N', 0, 'N', 'Y') APP_YN \n"
						+ "FROM ( \n"
						+ "    SELECT * FROM SCALL_TIME_MST \n"
						+ "    WHERE TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') \n"
						+ "    AND MINUTE_CD IN ('00', '20', '40') AND DAY_CD <> '06' \n"
						+ ") BT \n"
						+ "LEFT JOIN ( \n"
						+ "    SELECT DISTINCT TIMEID, COUNT(SCALL_TUTOR_RAWID) OVER (PARTITION BY TIMEID) CALL_COUNT \n"
						+ "    FROM ( \n"
						+ "        SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"
						+ "        , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"
						+ "        FROM ( \n"
						+ "            SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n"
						+ "            FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
						+ "            WHERE TM.RAWID IN ("+ tutor_list +") \n"
						+ "        ) BT \n"
						+ "        LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "        AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "        LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "        AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "        LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "        AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "        WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
						+ "    ) A \n"
						+ "    WHERE A.TIMEID <= ( \n"
						+ "        SELECT TIMEID FROM ( \n"
						+ "            SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"
						+ "            , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"
						+ "            FROM ( \n"
						+ "                SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n"
						+ "                FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
						+ "                WHERE TM.RAWID IN ("+ tutor_list +") \n"
						+ "            ) BT \n"
						+ "            LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "            AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "            LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "            AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "            LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "            AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "            WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
						+ "            ORDER BY DAY_CD, HOUR_CD, MINUTE_CD \n"
						+ "        ) B \n"
						+ "        WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) AND A.DAY_CD = B.DAY_CD \n"
						+ "    ) \n"
						+ ") TL ON TL.TIMEID = BT.TIMEID \n"
						+ "ORDER BY HOUR_CD, MINUTE_CD, DAY_CD \n";
			} 
			//그 외 수업시간
			else {
				// Any other CALL_TIME is treated as two twenty-minute blocks back to back. The
				// inner A applies the twenty-minute test from the branch above and keeps only
				// minutes 00, 20 and 40. The outer subquery keeps a block only when the same tutor
				// has another such block starting twenty minutes later on the same day. For
				// example, a 10:00 start needs the tutor free at 10:00, 10:10, 10:20 and 10:30.
				// Every copy of the nested subquery repeats the same tutor_list IN clause.
				sql = "SELECT BT.DAY_CD, BT.HOUR_CD, BT.MINUTE_CD, BT.TIMEID, \n"
						+ "DECODE(TL.CALL_COUNT, NULL, 'N', 0, 'N', 'Y') APP_YN \n"
						+ "FROM ( \n"
						+ "    SELECT * FROM SCALL_TIME_MST \n"
						+ "    WHERE TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') \n"
						+ "\t AND MINUTE_CD IN ('00', '20', '40') AND DAY_CD <> '06' \n"
						+ ") BT \n"
						+ "LEFT JOIN ( \n"
						+ "    SELECT DISTINCT A.TIMEID, COUNT(SCALL_TUTOR_RAWID) OVER (PARTITION BY A.TIMEID) CALL_COUNT \n"
						+ "    FROM ( \n"
						+ "        SELECT A.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"
						+ "        , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"
						+ "        FROM ( \n"
						+ "            SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"
						+ "            , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"
						+ "            FROM ( \n"
						+ "                SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n"
						+ "                FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
						+ "                WHERE TM.RAWID IN ("+ tutor_list +") \n"
						+ "            ) BT \n"
						+ "            LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "            AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "            LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "            AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "            LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "            AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "            WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
						+ "        ) A \n"
						+ "        WHERE A.TIMEID <= ( \n"
						+ "            SELECT TIMEID FROM ( \n"
						+ "                SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"
						+ "                , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"
						+ "                FROM ( \n"
						+ "                    SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n"
						+ "                    FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
						+ "                    WHERE TM.RAWID IN ("+ tutor_list +") \n"
						+ "                ) BT \n"
						+ "                LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "                AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "                LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "                AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "                LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "                AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "                WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
						+ "            ) B \n"
						+ "            WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) AND A.DAY_CD = B.DAY_CD \n"
						+ "        ) AND A.MINUTE_CD IN ('00', '20', '40') \n"
						+ "        ORDER BY DAY_CD, HOUR_CD, MINUTE_CD \n"
						+ "    ) A \n"
						+ "    WHERE A.TIMEID <= ( \n"
						+ "        SELECT TIMEID FROM ( \n"
						+ "            SELECT A.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"
						+ "            , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"
						+ "            FROM ( \n"
						+ "                SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"
						+ "                , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"
						+ "                FROM ( \n"
						+ "                    SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n"
						+ "                    FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
						+ "                    WHERE TM.RAWID IN ("+ tutor_list +") \n"
						+ "                ) BT \n"
						+ "                LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "                AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "                LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "                AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "                LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "                AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "                WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
						+ "            ) A \n"
						+ "            WHERE A.TIMEID <= ( \n"
						+ "                SELECT TIMEID FROM ( \n"
						+ "                    SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"
						+ "                    , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"
						+ "                    FROM ( \n"
						+ "                        SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n"
						+ "                        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
						+ "                        WHERE TM.RAWID IN ("+ tutor_list +") \n"
						+ "                    ) BT \n"
						+ "                    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "                    AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "                    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "                    AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "                    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"
						+ "                    AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "                    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
						+ "                ) B \n"
						+ "                WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) AND A.DAY_CD = B.DAY_CD \n"
						+ "            ) AND A.MINUTE_CD IN ('00', '20', '40') \n"
						+ "            ORDER BY DAY_CD, HOUR_CD, MINUTE_CD \n"
						+ "        ) B \n"
						+ "        WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 20)) AND A.DAY_CD = B.DAY_CD \n"
						+ "    ) \n"
						+ ") TL ON TL.TIMEID = BT.TIMEID \n"
						+ "ORDER BY HOUR_CD, MINUTE_CD, DAY_CD \n";
			}
			// Whichever query was chosen, its only placeholders are the two BETWEEN bounds, bound
			// here in order: window start, then window end. Both are parsed with 'HH24:MI:SS', so
			// they must be time strings in that shape.
			dataList.add(am_off_time);
			dataList.add(pm_off_time);
			// Runs the slot query; the result order is hour, then minute, then DAY_CD, as set by
			// each branch's ORDER BY.
			rowset = das.select(null, sql, dataList);
			
			// Emits one self-closing <SCHEDULE> element per slot. Rows are read by lower-case
			// column names ("day_cd" for DAY_CD), so any change to a column alias in the SQL has
			// to be matched here.
			for(int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				xml.append("\t<SCHEDULE day_cd=\""+ temp.get("day_cd") +"\" hour_cd=\""+ temp.get("hour_cd") +"\" minute_cd=\""+ temp.get("minute_cd") +"\" timeid=\""+ temp.get("timeid") +"\" app_yn=\""+ temp.get("app_yn") +"\" />\n");
			}
		} catch(Exception e) {
			// Logs the exception and falls through, so the caller gets an empty builder or the
			// lines appended before the failure.
			logger.error(e);
		}
		return xml;
	}
	
	/**
	 * 보충 수업 스케줄 만들기
	 * @param select_day
	 * @param scall_pay_trx_rawid
	 * @return XML로 만든 스케줄 리턴
	 */
	public StringBuilder getMakeupSchedule(String select_day, String scall_pay_trx_rawid, String am_off_time, String pm_off_time) {
		// Lists, for the date select_day, each slot between the two off-time bounds where a
		// qualifying tutor can take a makeup class, one tutor per slot. The payment's call type
		// and class length choose one of three queries, each bound positionally through dataList.
		// Every result row becomes a <SCHEDULE> line carrying the tutor, an HH:MM time cut from
		// TIMEID, and the TIMEID itself.
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// The first query reads the payment's CALL_TYPE_CD and its product's CALL_TIME; the
			// leading SQL comment only labels the statement with the class name.
			sql = "/* use:WEB; method-name:"+ this.getClass().getName() +" */ SELECT SP.CALL_TYPE_CD, PM.CALL_TIME \n"
					+ "FROM SCALL_PAY_TRX SP \n"
					+ "INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID \n"
					+ "WHERE SP.RAWID = ? \n"; 
				
			dataList.add(scall_pay_trx_rawid);
			// Takes the first row. If the RAWID matches nothing, get(0) throws, the catch logs it
			// and an empty builder comes back. A null call_type_cd or call_time column fails the
			// same way on toString().
			LinkedHashMap<Object, Object> temp1 = (LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0);
			String call_type = temp1.get("call_type_cd").toString();
			String call_time = temp1.get("call_time").toString();
			// Cleared so that the slot query's parameters start at the first placeholder.
			dataList.clear();
			
			//일반수업
			if(call_type.equals("P")) {
				// Call type "P" crosses the slots of the selected weekday with every tutor whose
				// DEL_YN, configured _TEACH_YN column (its prefix comes from scall.callclasstype),
				// TEST_YN, WRITE_YN and CALL_YN match the binds. A pair is dropped when the tutor
				// has an exception row for the slot, or a booking or class row dated within
				// select_day. ROW_NUMBER by TEACH_ORDER then keeps the lowest-ordered tutor per
				// slot: tutors with orders 3 and 1 free at one slot yield the one with order 1.
				sql = "/* use:WEB; method-name:"+ this.getClass().getName() +" */ SELECT SCALL_TUTOR_RAWID TUTOR_RAWID, TIMEID \n"
						+ "FROM ( \n"
						+ "    SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, BT.TEACH_ORDER \n"
						+ "    , ROW_NUMBER() OVER (PARTITION BY BT.TIMEID ORDER BY BT.TEACH_ORDER) RN  \n"
						+ "    FROM ( \n"
						+ "        SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER \n"
						+ "        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
						+ "        WHERE TM.DEL_YN = ? AND TM."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND CALL_YN = ? \n"
						+ "        AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 \n"
						+ "    ) BT \n"
						+ "    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "        AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
						+ "    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "        AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
						+ "    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
						+ "    AND TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') \n"
						+ ") \n"
						+ "WHERE RN = 1 \n"
						+ "ORDER BY TIMEID \n";
				
				
				// Twelve binds in placeholder order. First come the five tutor flags N, Y, N, N, Y
				// for DEL_YN, _TEACH_YN, TEST_YN, WRITE_YN and CALL_YN. Then comes select_day for
				// the weekday test, TO_CHAR(TO_DATE(?), 'D') - 1; 'D' numbering follows the
				// session territory, and TO_DATE with no mask uses the session date format.
				dataList.add("N");
				dataList.add("Y");
				dataList.add("N");
				dataList.add("N");
				dataList.add("Y");
				dataList.add(select_day);
				// The booking window runs from select_day to the same day at 23:59:59. The end
				// value is parsed with 'YYYY-MM-DD HH24:MI:SS', so select_day must be in
				// YYYY-MM-DD form. The same pair is repeated for the class-row window.
				dataList.add(select_day);
				dataList.add(select_day + " 23:59:59");
				dataList.add(select_day);
				dataList.add(select_day + " 23:59:59");
				// The last two binds bound the slot time, which SUBSTR(TIMEID, 3, 4) supplies as
				// the hour and minute digits.
				dataList.add(am_off_time);
				dataList.add(pm_off_time);
			}
			//보습수업
			else {
				//20분수업
				if(call_time.equals("20")) {
					// Twenty-minute makeup uses the same filters with VIDEO_YN in place of
					// CALL_YN. A row survives only when the same tutor is also free at the slot
					// ten minutes later; the MIN(TIMEID) subquery finds it and is null when none
					// exists. Only starts at minutes 00, 20 and 40 inside the off-time window
					// remain, and ROW_NUMBER keeps the lowest TEACH_ORDER tutor per slot. A and B
					// are not matched on DAY_CD here, but both are restricted to the selected
					// weekday.
					sql = "/* use:WEB; method-name:"+ this.getClass().getName() +" */ SELECT SCALL_TUTOR_RAWID TUTOR_RAWID, TIMEID \n"
							+ "FROM ( \n"
							+ "    SELECT SCALL_TUTOR_RAWID, TIMEID, MINUTE_CD, TEACH_ORDER \n"
							+ "    , ROW_NUMBER() OVER (PARTITION BY TIMEID ORDER BY TEACH_ORDER) RN \n"
							+ "    FROM ( \n"
							+ "        SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER \n"
							+ "        , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n"
							+ "        FROM ( \n"
							+ "            SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER \n"
							+ "            FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
							+ "            WHERE TM.DEL_YN = ? AND TM."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? \n"
							+ "            AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 \n"
							+ "        ) BT \n"
							+ "        LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "        LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "            AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "        LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "            AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "        WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
							+ "    ) A \n"
							+ "    WHERE A.TIMEID <= ( \n"
							+ "        SELECT MIN(TIMEID) FROM ( \n"
							+ "            SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER \n"
							+ "            , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n"
							+ "            FROM ( \n"
							+ "                SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER \n"
							+ "                FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
							+ "                WHERE TM.DEL_YN = ? AND TM."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? \n"
							+ "                AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 \n"
							+ "            ) BT \n"
							+ "            LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "            LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "            LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "            WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
							+ "        ) B \n"
							+ "        WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) \n"
							+ "    ) \n"
							+ "    AND MINUTE_CD IN (?, ?, ?) AND TO_DATE(SUBSTR(TIMEID, 3, 4), 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') \n"
							+ ") \n"
							+ "WHERE RN = 1 \n"
							+ "ORDER BY TIMEID \n";
					
					
					// Twenty-five binds. Ten go to subquery A: five flags, the weekday date, and
					// the two window pairs. The same ten go again to subquery B. Then come the
					// three minute codes and the two off-time bounds. Adding or moving a
					// placeholder in the SQL means moving the matching add here.
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add(select_day);
					dataList.add(select_day);
					dataList.add(select_day + " 23:59:59");
					dataList.add(select_day);
					dataList.add(select_day + " 23:59:59");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add(select_day);
					dataList.add(select_day);
					dataList.add(select_day + " 23:59:59");
					dataList.add(select_day);
					dataList.add(select_day + " 23:59:59");
					dataList.add("00");
					dataList.add("20");
					dataList.add("40");
					dataList.add(am_off_time);
					dataList.add(pm_off_time);
				}
				// 그 외 수업시간
				else {
					// Other class lengths need two back-to-back twenty-minute blocks. The inner
					// block applies the twenty-minute test from the branch above and is restricted
					// to minutes 00, 20 and 40. The outer MIN(TIMEID) subquery keeps a block only
					// when the same tutor has another such block twenty minutes later. For
					// example, a 10:00 start needs the tutor free at 10:00, 10:10, 10:20 and 10:30
					// on select_day. This query has no ORDER BY, so output order is whatever the
					// database returns.
					sql = "/* use:WEB; method-name:"+ this.getClass().getName() +" */ SELECT SCALL_TUTOR_RAWID TUTOR_RAWID, TIMEID \n"
							+ "FROM ( \n"
							+ "    SELECT SCALL_TUTOR_RAWID, TIMEID \n"
							+ "    , ROW_NUMBER() OVER (PARTITION BY TIMEID ORDER BY TEACH_ORDER) RN \n"
							+ "    FROM ( \n"
							+ "        SELECT SCALL_TUTOR_RAWID, TIMEID, MINUTE_CD, TEACH_ORDER \n"
							+ "        , TO_DATE(SUBSTR(TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n"
							+ "        FROM ( \n"
							+ "            SELECT SCALL_TUTOR_RAWID, TIMEID, MINUTE_CD, TEACH_ORDER \n"
							+ "            FROM ( \n"
							+ "                SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER \n"
							+ "                , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n"
							+ "                FROM ( \n"
							+ "                    SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER \n"
							+ "                    FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
							+ "                    WHERE TM.DEL_YN = ? AND TM."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? \n"
							+ "                    AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 \n"
							+ "                ) BT \n"
							+ "                LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                    AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                    AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
							+ "            ) A \n"
							+ "            WHERE A.TIMEID <= ( \n"
							+ "                SELECT MIN(TIMEID) FROM ( \n"
							+ "                    SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER \n"
							+ "                    , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n"
							+ "                    FROM ( \n"
							+ "                        SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER \n"
							+ "                        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
							+ "                        WHERE TM.DEL_YN = ? AND TM."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? \n"
							+ "                        AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 \n"
							+ "                    ) BT \n"
							+ "                    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                        AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                        AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
							+ "                ) B \n"
							+ "                WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) \n"
							+ "            ) \n"
							+ "            AND MINUTE_CD IN (?, ?, ?) \n"
							+ "        ) \n"
							+ "    ) A  \n"
							+ "    WHERE A.TIMEID <= ( \n"
							+ "        SELECT MIN(TIMEID) FROM ( \n"
							+ "            SELECT SCALL_TUTOR_RAWID, TIMEID, MINUTE_CD, TEACH_ORDER \n"
							+ "            , TO_DATE(SUBSTR(TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n"
							+ "            FROM ( \n"
							+ "                SELECT SCALL_TUTOR_RAWID, TIMEID, MINUTE_CD, TEACH_ORDER \n"
							+ "                FROM ( \n"
							+ "                    SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER \n"
							+ "                    , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n"
							+ "                    FROM ( \n"
							+ "                        SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER \n"
							+ "                        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
							+ "                        WHERE TM.DEL_YN = ? AND TM."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? \n"
							+ "                        AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 \n"
							+ "                    ) BT \n"
							+ "                    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                        AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                        AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
							+ "                ) A \n"
							+ "                WHERE A.TIMEID <= ( \n"
							+ "                    SELECT MIN(TIMEID) FROM ( \n"
							+ "                        SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER \n"
							+ "                        , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n"
							+ "                        FROM ( \n"
							+ "                            SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER \n"
							+ "                            FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
							+ "                            WHERE TM.DEL_YN = ? AND TM."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? \n"
							+ "                            AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 \n"
							+ "                        ) BT \n"
							+ "                        LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                        LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                            AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                        LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                            AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                        WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
							+ "                    ) B \n"
							+ "                    WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) \n"
							+ "                ) \n"
							+ "                AND MINUTE_CD IN (?, ?, ?) \n"
							+ "            ) \n"
							+ "        ) B \n"
							+ "        WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 20)) \n"
							+ "    ) \n"
							+ "    AND TO_DATE(SUBSTR(TIMEID, 3, 4), 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') \n"
							+ ") \n"
							+ "WHERE RN = 1 \n";
					
					
					// Forty-eight binds in placeholder order. The first twenty-three belong to the
					// inner block: ten for A, ten for its ten-minute partner, and the three minute
					// codes. The same twenty-three follow for the partner block twenty minutes
					// later, then the two off-time bounds.
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add(select_day);
					dataList.add(select_day);
					dataList.add(select_day + " 23:59:59");
					dataList.add(select_day);
					dataList.add(select_day + " 23:59:59");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add(select_day);
					dataList.add(select_day);
					dataList.add(select_day + " 23:59:59");
					dataList.add(select_day);
					dataList.add(select_day + " 23:59:59");
					dataList.add("00");
					dataList.add("20");
					dataList.add("40");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add(select_day);
					dataList.add(select_day);
					dataList.add(select_day + " 23:59:59");
					dataList.add(select_day);
					dataList.add(select_day + " 23:59:59");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add(select_day);
					dataList.add(select_day);
					dataList.add(select_day + " 23:59:59");
					dataList.add(select_day);
					dataList.add(select_day + " 23:59:59");
					dataList.add("00");
					dataList.add("20");
					dataList.add("40");
					dataList.add(am_off_time);
					dataList.add(pm_off_time);
				}
			}
			// Runs whichever query was built; each branch stays valid only while its number of
			// adds equals the number of ? marks in its SQL.
			rowset = das.select(null, sql, dataList);
			// TIMEID is read as a String and sliced: characters 2-3 give the hour and 4-5 the
			// minute, so "011020" yields time "10:20". A TIMEID shorter than six characters throws
			// here, leaving the lines appended so far in the returned builder.
			for(int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				String timeid = (String) temp.get("timeid");
				xml.append("\t<SCHEDULE tutor_rawid=\""+ temp.get("tutor_rawid") +"\" time=\""+ timeid.substring(2, 4) +":"+ timeid.substring(4, 6) +"\" timeid=\""+ timeid +"\" />\n");
			}
		} catch(Exception e) {
			// Exceptions are logged and swallowed, so an unknown payment, a failed query and a
			// short TIMEID all end in the builder returned below.
			logger.error(e);
		}
		
		return xml;
	}
	
	
	/**************
	 * 스케줄 재검증 
	 **************/
	public StringBuilder verifySelectedCalltime(String call_type, String selected_time_list, String period, String class_minute) {
		// Rechecks a set of selected slots and reports whether one tutor can take them all.
		// selected_time_list is a '^'-separated TIMEID list; for forty-minute classes its entries
		// alternate between the first and second twenty-minute block. The result is a <RESULT>
		// with SAME_TUTOR Y or N and one CLASS_INFO per slot, or an empty builder when no row
		// qualifies.
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		String time_list = "";
		String time_list2 = "";
		String time_params = "";
		String time_params2 = "";
		LinkedList<String> time_values = new LinkedList<String>();
		LinkedList<String> time_values2 = new LinkedList<String>();
		// '^' is a regex metacharacter, hence the escape. An empty input still splits into one
		// empty entry, so the first list always gets at least one item.
		String[] split_time_list = selected_time_list.split("\\^");
		StringBuilder xml = new StringBuilder();
		
		// 선택된 시간은 바인드 변수로 SQL에 전달한다.
		for(int i = 0; i < split_time_list.length; i++) {
			// With class_minute "40", odd indexes go to the second lists and even indexes to the
			// first: "A^B^C^D" gives first A, C and second B, D. Otherwise every entry goes to the
			// first list. time_list keeps quoted values for the output below, while time_params
			// and time_values feed the bound IN clauses.
			if(class_minute.equals("40") && i % 2 != 0) {
				time_list2 = time_list2.concat(",'" + split_time_list[i] + "'");
				time_params2 = time_params2.concat(",?");
				time_values2.add(split_time_list[i]);
			} else {
				time_list = time_list.concat(",'" + split_time_list[i] + "'");
				time_params = time_params.concat(",?");
				time_values.add(split_time_list[i]);
			}
		}
		// Strips the leading comma, turning ",?,?" into "?,?". This runs before the try, so with
		// class_minute "40" and a single selected time, time_list2 is still empty, substring(1)
		// throws, and the exception reaches the caller.
		time_list = time_list.substring(1);
		time_params = time_params.substring(1);
		if(class_minute.equals("40")) {
			time_list2 = time_list2.substring(1);
			time_params2 = time_params2.substring(1);
		}
			
		try {
			// Opens the handle for the configured database; from here on, failures are caught and
			// logged.
			das = new DAS3(AppConfig.getInstance().getDBName());
			if(call_type.equals("P")) {
				// Call type "P" returns every free tutor-slot pair among the selected TIMEIDs,
				// using CALL_YN tutors and counting only bookings and class rows whose CALL_DT is
				// later than today's 'YYYY-MM-DD'. TIME_CNT counts a tutor's rows. Every row in a
				// tutor's partition carries that tutor's TEACH_ORDER, so the ordered window treats
				// them as ties and yields the full count. Sorting by TIME_CNT DESC puts the tutor
				// free for the most selected slots first.
				sql = "SELECT TIMEID, BT.SCALL_TUTOR_RAWID, TEACH_ORDER \n"
						+ ", COUNT(BT.SCALL_TUTOR_RAWID) OVER (PARTITION BY BT.SCALL_TUTOR_RAWID ORDER BY TEACH_ORDER) TIME_CNT \n"
						+ "FROM ( \n"
						+ "    SELECT ST.TIMEID, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n"
						+ "    FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n"
						+ "    WHERE ST.TIMEID IN ("+ time_params + ") AND ST2."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n"
						+ "    AND ST2.WRITE_YN = ? AND ST2.CALL_YN = ? \n"
						+ ") BT \n"
						+ "LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID  \n"
						+ "    AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "    AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n"
						+ "ORDER BY TIME_CNT DESC \n";
				
				// The IN-list values come first because they precede the flag placeholders in the
				// SQL. The flags are then Y, N, N, N, Y for _TEACH_YN, DEL_YN, TEST_YN, WRITE_YN
				// and CALL_YN, an order that differs from the other methods.
				dataList.addAll(time_values);
				dataList.add("Y");
				dataList.add("N");
				dataList.add("N");
				dataList.add("N");
				dataList.add("Y");
			} else {
				//40분일 경우
				if(class_minute.equals("40")) {
					// For forty minutes, the innermost A/B pair keeps VIDEO_YN tutors' free slots
					// where the same tutor is also free ten minutes later on the same DAY_CD. The
					// first half is limited to the even-index TIMEIDs. The outer subquery then
					// requires that tutor to have such a block among the odd-index TIMEIDs
					// starting twenty minutes later, for example a start at 10:00 paired with
					// 10:20. Rows are sorted by TIME_CNT descending, then by TIMEID, TEACH_ORDER
					// and RAWID.
					sql = "SELECT TIMEID, SCALL_TUTOR_RAWID, TEACH_ORDER \n"
							+ ", COUNT(SCALL_TUTOR_RAWID) OVER (PARTITION BY SCALL_TUTOR_RAWID ORDER BY TEACH_ORDER) TIME_CNT \n"
							+ "FROM ( \n"
							+ "    SELECT TIMEID, DAY_CD, SCALL_TUTOR_RAWID, TEACH_ORDER, SAMPLE_TIME \n"
							+ "    FROM ( \n"
							+ "        SELECT BT.TIMEID, BT.DAY_CD, BT.SCALL_TUTOR_RAWID, BT.TEACH_ORDER \n"
							+ "        , TO_DATE(SUBSTR(BT.TIMEID, 3, 4)||'00', 'HH24:MI:SS') SAMPLE_TIME \n"
							+ "        FROM ( \n"
							+ "            SELECT ST.TIMEID, ST.DAY_CD, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n"
							+ "            FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n"
							+ "            WHERE ST2."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n"
							+ "            AND ST2.WRITE_YN = ? AND ST2.VIDEO_YN = ? \n"
							+ "        ) BT \n"
							+ "        LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID  \n"
							+ "            AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "        LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "        LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "            AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "        WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n"
							+ "    ) A \n"
							+ "    WHERE A.TIMEID <= ( \n"
							+ "        SELECT MIN(TIMEID) FROM ( \n"
							+ "            SELECT BT.TIMEID, BT.DAY_CD, BT.SCALL_TUTOR_RAWID, BT.TEACH_ORDER \n"
							+ "            , TO_DATE(SUBSTR(BT.TIMEID, 3, 4)||'00', 'HH24:MI:SS') SAMPLE_TIME \n"
							+ "            FROM ( \n"
							+ "                SELECT ST.TIMEID, ST.DAY_CD, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n"
							+ "                FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n"
							+ "                WHERE ST2."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n"
							+ "                AND ST2.WRITE_YN = ? AND ST2.VIDEO_YN = ? \n"
							+ "            ) BT \n"
							+ "            LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID  \n"
							+ "                AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "            LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "            LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "            WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n"
							+ "        ) B \n"
							+ "        WHERE A.DAY_CD = B.DAY_CD AND A.SAMPLE_TIME = (B.SAMPLE_TIME - ((1/24/60) * 10)) AND A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID \n"
							+ "    ) \n"
							+ "    AND TIMEID IN ("+ time_params +") \n"
							+ ") A \n"
							+ "WHERE A.TIMEID <= ( \n"
							+ "    SELECT MIN(TIMEID) FROM ( \n"
							+ "        SELECT TIMEID, DAY_CD, SCALL_TUTOR_RAWID, TEACH_ORDER, SAMPLE_TIME \n"
							+ "        FROM ( \n"
							+ "            SELECT BT.TIMEID, BT.DAY_CD, BT.SCALL_TUTOR_RAWID, BT.TEACH_ORDER \n"
							+ "            , TO_DATE(SUBSTR(BT.TIMEID, 3, 4)||'00', 'HH24:MI:SS') SAMPLE_TIME \n"
							+ "            FROM ( \n"
							+ "                SELECT ST.TIMEID, ST.DAY_CD, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n"
							+ "                FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n"
							+ "                WHERE ST2."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n"
							+ "                AND ST2.WRITE_YN = ? AND ST2.VIDEO_YN = ? \n"
							+ "            ) BT \n"
							+ "            LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID  \n"
							+ "                AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "            LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "            LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "            WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n"
							+ "        ) A \n"
							+ "        WHERE A.TIMEID <= ( \n"
							+ "            SELECT MIN(TIMEID) FROM ( \n"
							+ "                SELECT BT.TIMEID, BT.DAY_CD, BT.SCALL_TUTOR_RAWID, BT.TEACH_ORDER \n"
							+ "                , TO_DATE(SUBSTR(BT.TIMEID, 3, 4)||'00', 'HH24:MI:SS') SAMPLE_TIME \n"
							+ "                FROM ( \n"
							+ "                    SELECT ST.TIMEID, ST.DAY_CD, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n"
							+ "                    FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n"
							+ "                    WHERE ST2."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n"
							+ "                    AND ST2.WRITE_YN = ? AND ST2.VIDEO_YN = ? \n"
							+ "                ) BT \n"
							+ "                LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID  \n"
							+ "                    AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "                LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                    AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "                WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n"
							+ "            ) B \n"
							+ "            WHERE A.DAY_CD = B.DAY_CD AND A.SAMPLE_TIME = (B.SAMPLE_TIME - ((1/24/60) * 10)) AND A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID \n"
							+ "        ) \n"
							+ "        AND TIMEID IN ("+ time_params2 +") \n"
							+ "    ) B \n"
							+ "    WHERE A.DAY_CD = B.DAY_CD AND A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_TIME = (B.SAMPLE_TIME - ((1/24/60) * 20)) \n"
							+ ") \n"
							+ "ORDER BY TIME_CNT DESC, TIMEID, TEACH_ORDER, SCALL_TUTOR_RAWID \n";
					
					// Binds in placeholder order: ten flags for the first half's two subqueries,
					// the first-half TIMEIDs, ten more flags for the second half's subqueries,
					// then the second-half TIMEIDs.
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.addAll(time_values);
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.addAll(time_values2);
				}
				//40분 외 수업
				else {
					// For other lengths, each selected TIMEID is kept for a tutor only when that
					// tutor is also free ten minutes later on the same day. The sort puts the
					// tutor with the most surviving slots first, then orders by TEACH_ORDER, RAWID
					// and TIMEID.
					sql = "SELECT TIMEID, SCALL_TUTOR_RAWID, TEACH_ORDER \n"
							+ ", COUNT(SCALL_TUTOR_RAWID) OVER (PARTITION BY SCALL_TUTOR_RAWID ORDER BY TEACH_ORDER) TIME_CNT \n"
							+ "FROM ( \n"
							+ "    SELECT BT.TIMEID, BT.DAY_CD, BT.SCALL_TUTOR_RAWID, BT.TEACH_ORDER \n"
							+ "    , TO_DATE(SUBSTR(BT.TIMEID, 3, 4)||'00', 'HH24:MI:SS') SAMPLE_TIME \n"
							+ "    FROM ( \n"
							+ "        SELECT ST.TIMEID, ST.DAY_CD, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n"
							+ "        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n"
							+ "        WHERE ST2."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n"
							+ "        AND ST2.WRITE_YN = ? AND ST2.VIDEO_YN = ? \n"
							+ "    ) BT \n"
							+ "    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID  \n"
							+ "        AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "        AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "    WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n"
							+ ") A \n"
							+ "WHERE A.TIMEID <= ( \n"
							+ "    SELECT MIN(TIMEID) FROM ( \n"
							+ "        SELECT BT.TIMEID, BT.DAY_CD, BT.SCALL_TUTOR_RAWID, BT.TEACH_ORDER \n"
							+ "        , TO_DATE(SUBSTR(BT.TIMEID, 3, 4)||'00', 'HH24:MI:SS') SAMPLE_TIME \n"
							+ "        FROM ( \n"
							+ "            SELECT ST.TIMEID, ST.DAY_CD, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n"
							+ "            FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n"
							+ "            WHERE ST2."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n"
							+ "            AND ST2.WRITE_YN = ? AND ST2.VIDEO_YN = ? \n"
							+ "        ) BT \n"
							+ "        LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID  \n"
							+ "            AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "        LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "        LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "            AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "        WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n"
							+ "    ) B \n"
							+ "    WHERE A.DAY_CD = B.DAY_CD AND A.SAMPLE_TIME = (B.SAMPLE_TIME - ((1/24/60) * 10)) AND A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID \n"
							+ ") \n"
							+ "AND TIMEID IN ("+ time_params +") \n"
							+ "ORDER BY TIME_CNT DESC, TEACH_ORDER, SCALL_TUTOR_RAWID, TIMEID \n";
					
					// Five flags for A's tutors, five for B's, then the selected TIMEIDs for the
					// final IN clause.
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.addAll(time_values);
				}
			}
			
			// With no rows the block below is skipped, and the empty builder is returned without a
			// <RESULT> wrapper.
			rowset = das.select(null, sql, dataList);
			if(rowset.size() > 0) {
				String same_tutor = "N";
				String class_info = "";
				// compare_count is the number of first-list times: "A^B^C^D" gives 2 when
				// class_minute is "40" and 4 otherwise.
				int compare_count = time_list.split(",").length; 
				for(int i = 0; i < rowset.size(); i++) {
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
					// A row whose TIME_CNT equals compare_count means its tutor is free for every
					// first-list time. That tutor is written for each of those times, replacing
					// nothing already collected, and the loop stops.
					if(Integer.parseInt(temp.get("time_cnt").toString()) == compare_count) {
						same_tutor = "Y";
						for(int j = 0; j < compare_count; j++) {
							// Strips the single quotes added when time_list was built, so 'A' is
							// written as A.
							class_info = class_info.concat("\t<CLASS_INFO timeid=\""+ time_list.split(",")[j].replaceAll("'", "") +"\" tutor_rawid=\""+ temp.get("scall_tutor_rawid") +"\" />\n");
						}
						break;
					} else {
						//중복된 timeid제거하기
						if(class_info.indexOf(temp.get("timeid").toString()) == -1) {
							class_info = class_info.concat("\t<CLASS_INFO timeid=\""+ temp.get("timeid") +"\" tutor_rawid=\""+ temp.get("scall_tutor_rawid") +"\" />\n");
						}
							
						if(temp.get("timeid").equals(time_list.split(",")[compare_count - 1])) {
							break;
						}
					}
				}
				// Wraps the assignments; SAME_TUTOR is Y only when the full-match branch ran.
				xml.append("<RESULT>\n");
				xml.append("\t<SAME_TUTOR>"+ same_tutor +"</SAME_TUTOR>\n");
				xml.append(class_info);
				xml.append("</RESULT>\n");
				return xml;
			}
		} catch(Exception e) {
			// Logged and swallowed. The builder comes back empty, because the <RESULT> block is
			// appended only after the loop finishes.
			logger.error(e);
		}
		
		return xml;
	}
	
	/*
	 * 참조용 전화수업 
	 */
	public StringBuilder getReferSchedule(String call_type, String class_minute, String am_off_time, String pm_off_time) {
		// Counts, for each slot between the off-time bounds except DAY_CD '06', how many tutors
		// are still available. Video classes ("V") subtract busy tutors from the total number of
		// qualifying video tutors, while other call types count free CALL_YN tutors directly. Each
		// slot becomes a <TIME> element with use_cnt inside one <RESULT>.
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		try {
			// Uses the fixed database name "EN" rather than the configured name the other methods
			// read.
			das = new DAS3("EN");
			//화상수업일 경우
			if(call_type.equals("V")) {
				//20분 수업일 경우
				if(class_minute.equals("20")) {
					// For twenty-minute video classes, the NATURAL JOIN shares no column with the
					// one-row count, so it acts as a cross join that attaches TUTOR_CNT to every
					// slot. B counts distinct qualifying tutors made busy by an exception, a
					// booking after today, or a class row after today. Before counting, a TIMEID
					// whose minute tens digit is odd is moved back ten minutes: a tutor booked at
					// 10:30 reduces the count at 10:20. CLASS_CNT is TUTOR_CNT minus that count,
					// with NVL treating no busy tutors as zero.
					sql = "/* use:WEB; method-name:"+ this.getClass().getName() +" */ \n"
							+ "SELECT DAY_CD, HOUR_CD, MINUTE_CD, TIMEID, (TUTOR_CNT - NVL(TUTOR_COUNT, 0)) CLASS_CNT \n"
							+ "FROM ( \n"
							+ "    SELECT A.DAY_CD, A.HOUR_CD, A.MINUTE_CD, A.TIMEID, B.TUTOR_CNT \n"
							+ "    FROM ( \n"
							+ "        SELECT DAY_CD, HOUR_CD, MINUTE_CD, TIMEID FROM SCALL_TIME_MST \n"
							+ "        WHERE TO_DATE(HOUR_CD||MINUTE_CD||'00', 'HH24:MI:SS') >= TO_DATE(?, 'HH24:MI:SS') \n"
							+ "        AND TO_DATE(HOUR_CD||MINUTE_CD||'00', 'HH24:MI:SS') <= TO_DATE(?, 'HH24:MI:SS') \n"
							+ "        AND DAY_CD <> ? \n"
							+ "    ) A \n"
							+ "    NATURAL JOIN ( \n"
							+ "        SELECT COUNT(RAWID) TUTOR_CNT FROM SCALL_TUTOR_MST \n"
							+ "        WHERE DEL_YN = ? AND "+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND TEST_YN = ? AND WRITE_YN = ? AND VIDEO_YN = ? \n"
							+ "    ) B \n"
							+ ") A \n"
							+ "LEFT JOIN ( \n"
							+ "    SELECT SCALL_TIME_TIMEID, COUNT(DISTINCT SCALL_TUTOR_RAWID) TUTOR_COUNT \n"
							+ "    FROM SCALL_TUTOR_MST ST \n"
							+ "    INNER JOIN ( \n"
							+ "        SELECT '0'||DECODE(MOD(SUBSTR(SE.SCALL_TIME_TIMEID, 5, 1), 2), 1, SE.SCALL_TIME_TIMEID - 10, SE.SCALL_TIME_TIMEID) SCALL_TIME_TIMEID, \n"
							+ "        SCALL_TUTOR_RAWID FROM SCALL_EX_TIME_MST SE \n"
							+ "        INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID = SE.SCALL_TUTOR_RAWID \n"
							+ "        AND STM.DEL_YN = 'N' AND STM."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n"
							+ "        WHERE SUBSTR(SE.SCALL_TIME_TIMEID, 1, 2) <> '06' \n"
							+ "        UNION ALL \n"
							+ "        SELECT '0'||DECODE(MOD(SUBSTR(SB.SCALL_TIME_TIMEID, 5, 1), 2), 1, SB.SCALL_TIME_TIMEID - 10, SB.SCALL_TIME_TIMEID) SCALL_TIME_TIMEID,  \n"
							+ "        SCALL_TUTOR_RAWID FROM SCALL_BOOKING_TIME_TRX SB \n"
							+ "        INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID = SB.SCALL_TUTOR_RAWID \n"
							+ "        AND STM.DEL_YN = 'N' AND STM."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n"
							+ "        WHERE SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "        UNION ALL \n"
							+ "        SELECT '0'||DECODE(MOD(SUBSTR(SCALL_TIME_TIMEID, 5, 1), 2), 1, SCALL_TIME_TIMEID - 10, SCALL_TIME_TIMEID) SCALL_TIME_TIMEID,  \n"
							+ "        SCALL_TUTOR_RAWID FROM SCALL_TIME_TRX \n"
							+ "        WHERE CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "    ) A ON A.SCALL_TUTOR_RAWID = ST.RAWID \n"
							+ "    WHERE DEL_YN = ? AND "+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND TEST_YN = ? AND WRITE_YN = ? AND VIDEO_YN = ? \n"
							+ "    GROUP BY SCALL_TIME_TIMEID \n"
							+ ") B ON B.SCALL_TIME_TIMEID = A.TIMEID \n"
							+ "WHERE MINUTE_CD IN (?, ?, ?) \n"
							+ "ORDER BY HOUR_CD, MINUTE_CD, DAY_CD \n";
					
					// Sixteen binds: window start and end, then the excluded DAY_CD. Next come
					// five flags for the total count and five for the busy count, each N, Y, N, N,
					// Y for DEL_YN, _TEACH_YN, TEST_YN, WRITE_YN and VIDEO_YN. Last are minutes
					// 00, 20 and 40 for the final filter.
					dataList.add(am_off_time);
					dataList.add(pm_off_time);
					dataList.add("06");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("00");
					dataList.add("20");
					dataList.add("40");
				}
				//20분 외 수업일 경우
				else {
					// For other video lengths, the busy set holds every folded busy TIMEID plus,
					// for each one, the TIMEID twenty minutes earlier. That earlier value is
					// computed through TO_DATE with mask 'DDHH24MI' and reformatted, so a tutor
					// busy at 10:20 also counts as busy at 10:00. The CASE clamps CLASS_CNT at
					// zero, and no minute filter is applied, so every slot in the window is
					// returned.
					sql = "/* use:WEB; method-name:"+ this.getClass().getName() +" */ \n"
							+ "SELECT DAY_CD, HOUR_CD, MINUTE_CD, TIMEID, CASE \tWHEN (TUTOR_CNT - NVL(TUTOR_COUNT, 0)) <= 0 THEN 0\tELSE (TUTOR_CNT - NVL(TUTOR_COUNT, 0))END CLASS_CNT  \n"
							+ "FROM (  \n"
							+ "    SELECT A.DAY_CD, A.HOUR_CD, A.MINUTE_CD, A.TIMEID, B.TUTOR_CNT  \n"
							+ "    FROM (  \n"
							+ "        SELECT DAY_CD, HOUR_CD, MINUTE_CD, TIMEID FROM SCALL_TIME_MST  \n"
							+ "        WHERE TO_DATE(HOUR_CD||MINUTE_CD||'00', 'HH24:MI:SS') >= TO_DATE(?, 'HH24:MI:SS')  \n"
							+ "        AND TO_DATE(HOUR_CD||MINUTE_CD||'00', 'HH24:MI:SS') <= TO_DATE(?, 'HH24:MI:SS')  \n"
							+ "        AND DAY_CD <> ? \n"
							+ "    ) A  \n"
							+ "    NATURAL JOIN (  \n"
							+ "        SELECT COUNT(RAWID) TUTOR_CNT FROM SCALL_TUTOR_MST  \n"
							+ "        WHERE DEL_YN = ? AND "+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND TEST_YN = ? AND WRITE_YN = ? AND VIDEO_YN = ?  \n"
							+ "    ) B  \n"
							+ ") A \n"
							+ "LEFT JOIN ( \n"
							+ "    SELECT COUNT(DISTINCT SCALL_TUTOR_RAWID) TUTOR_COUNT, SCALL_TIME_TIMEID \n"
							+ "    FROM ( \n"
							+ "\t\t SELECT * FROM SCALL_TUTOR_MST STM \n"
							+ "\t\t INNER JOIN ( \n"
							+ "\t        SELECT '0'||DECODE(MOD(SUBSTR(SE.SCALL_TIME_TIMEID, 5, 1), 2), 1, SE.SCALL_TIME_TIMEID - 10, SE.SCALL_TIME_TIMEID) SCALL_TIME_TIMEID, \n"
							+ "\t        SCALL_TUTOR_RAWID FROM SCALL_EX_TIME_MST SE \n"
							+ "\t        INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID = SE.SCALL_TUTOR_RAWID \n"
							+ "\t        AND STM.DEL_YN = 'N' AND STM."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n"
							+ "\t        WHERE SUBSTR(SE.SCALL_TIME_TIMEID, 1, 2) <> '06' \n"
							+ "\t        UNION ALL \n"
							+ "\t        SELECT '0'||DECODE(MOD(SUBSTR(SB.SCALL_TIME_TIMEID, 5, 1), 2), 1, SB.SCALL_TIME_TIMEID - 10, SB.SCALL_TIME_TIMEID) SCALL_TIME_TIMEID,  \n"
							+ "\t        SCALL_TUTOR_RAWID FROM SCALL_BOOKING_TIME_TRX SB \n"
							+ "\t        INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID = SB.SCALL_TUTOR_RAWID \n"
							+ "\t        AND STM.DEL_YN = 'N' AND STM."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n"
							+ "\t        WHERE SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "\t        UNION ALL \n"
							+ "\t        SELECT '0'||DECODE(MOD(SUBSTR(SCALL_TIME_TIMEID, 5, 1), 2), 1, SCALL_TIME_TIMEID - 10, SCALL_TIME_TIMEID) SCALL_TIME_TIMEID,  \n"
							+ "\t        SCALL_TUTOR_RAWID FROM SCALL_TIME_TRX \n"
							+ "\t        WHERE CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "\t        UNION ALL \n"
							+ "\t        SELECT TO_CHAR(TO_DATE(SCALL_TIME_TIMEID, 'DDHH24MI') - ((1/24/60) * 20), 'DDHH24MI') TIMEID, SCALL_TUTOR_RAWID \n"
							+ "\t        FROM ( \n"
							+ "\t\t\t\t SELECT * FROM SCALL_TUTOR_MST STM \n"
							+ "\t\t\t\t INNER JOIN ( \n"
							+ "\t\t            SELECT '0'||DECODE(MOD(SUBSTR(SE.SCALL_TIME_TIMEID, 5, 1), 2), 1, SE.SCALL_TIME_TIMEID - 10, SE.SCALL_TIME_TIMEID) SCALL_TIME_TIMEID, \n"
							+ "\t\t            SCALL_TUTOR_RAWID FROM SCALL_EX_TIME_MST SE \n"
							+ "\t\t            INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID = SE.SCALL_TUTOR_RAWID \n"
							+ "\t\t            AND STM.DEL_YN = 'N' AND STM."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n"
							+ "\t\t            WHERE SUBSTR(SE.SCALL_TIME_TIMEID, 1, 2) <> '06' \n"
							+ "\t\t            UNION ALL \n"
							+ "\t\t            SELECT '0'||DECODE(MOD(SUBSTR(SB.SCALL_TIME_TIMEID, 5, 1), 2), 1, SB.SCALL_TIME_TIMEID - 10, SB.SCALL_TIME_TIMEID) SCALL_TIME_TIMEID,  \n"
							+ "\t\t            SCALL_TUTOR_RAWID FROM SCALL_BOOKING_TIME_TRX SB \n"
							+ "\t\t            INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID = SB.SCALL_TUTOR_RAWID \n"
							+ "\t\t            AND STM.DEL_YN = 'N' AND STM."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n"
							+ "\t\t            WHERE SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "\t\t            UNION ALL \n"
							+ "\t\t            SELECT '0'||DECODE(MOD(SUBSTR(SCALL_TIME_TIMEID, 5, 1), 2), 1, SCALL_TIME_TIMEID - 10, SCALL_TIME_TIMEID) SCALL_TIME_TIMEID,  \n"
							+ "\t\t            SCALL_TUTOR_RAWID FROM SCALL_TIME_TRX \n"
							+ "\t\t            WHERE CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
							+ "\t\t\t\t ) A ON A.SCALL_TUTOR_RAWID = STM.RAWID \n"
							+ "\t\t\t\t WHERE STM.DEL_YN = 'N' AND STM."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n"
							+ "\t        ) \n"
							+ "\t\t ) A ON A.SCALL_TUTOR_RAWID = STM.RAWID \n"
							+ "\t\t WHERE STM.DEL_YN = 'N' AND STM."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n"
							+ "    ) \n"
							+ "    GROUP BY SCALL_TIME_TIMEID \n"
							+ "    ORDER BY SCALL_TIME_TIMEID \n"
							+ ") B ON B.SCALL_TIME_TIMEID = A.TIMEID \n"
							+ "ORDER BY HOUR_CD, MINUTE_CD, DAY_CD \n";
					
					// Eight binds: window bounds, the excluded DAY_CD, and five flags for the
					// total count; the busy-set filters in this query are written as literals and
					// take no binds.
					dataList.add(am_off_time);
					dataList.add(pm_off_time);
					dataList.add("06");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
				}
			} 
			//일반수업일 경우
			else {
				// For other call types, CLASS_CNT is the number of CALL_YN tutors with no
				// exception row and no booking or class row dated after today at that slot. The
				// LEFT JOIN keeps slots with no free tutor, where COUNT over the null RAWID gives
				// 0.
				sql = "/* use:WEB; method-name:"+ this.getClass().getName() +" */ SELECT TB.DAY_CD, TB.HOUR_CD, TB.MINUTE_CD, TB.TIMEID \n"
						+ ", COUNT(BT.SCALL_TUTOR_RAWID) CLASS_CNT \n"
						+ "FROM (  \n"
						+ "    SELECT DAY_CD, HOUR_CD, MINUTE_CD, TIMEID  \n"
						+ "    FROM SCALL_TIME_MST  \n"
						+ "    WHERE   \n"
						+ "    (  \n"
						+ "        TO_DATE(HOUR_CD||MINUTE_CD||'00', 'HH24:MI:SS') >= TO_DATE(?, 'HH24:MI:SS')  \n"
						+ "        AND TO_DATE(HOUR_CD||MINUTE_CD||'00', 'HH24:MI:SS') <= TO_DATE(?, 'HH24:MI:SS')  \n"
						+ "    )  AND DAY_CD <> ? \n"
						+ ") TB  \n"
						+ "LEFT JOIN ( \n"
						+ "    SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, BT.DAY_CD, BT.HOUR_CD, BT.MINUTE_CD \n"
						+ "    FROM ( \n"
						+ "        SELECT ST2.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n"
						+ "        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n"
						+ "        WHERE ST2.DEL_YN = ? AND ST2."+ AppConfig.getInstance().getProperty("scall.callclasstype") +"_TEACH_YN = ? AND ST2.TEST_YN = ? AND ST2.WRITE_YN = ? \n"
						+ "        AND ST2.CALL_YN = ? \n"
						+ "    ) BT \n"
						+ "    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "        AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "        AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+ "    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
						+ ") BT ON BT.TIMEID = TB.TIMEID \n"
						+ "GROUP BY TB.DAY_CD, TB.HOUR_CD, TB.MINUTE_CD, TB.TIMEID \n"
						+ "ORDER BY TB.HOUR_CD, TB.MINUTE_CD, TB.DAY_CD \n";
				
				// Eight binds: window start and end, the excluded DAY_CD, then the flags N, Y, N,
				// N, Y for DEL_YN, _TEACH_YN, TEST_YN, WRITE_YN and CALL_YN.
				dataList.add(am_off_time);
				dataList.add(pm_off_time);
				dataList.add("06");
				dataList.add("N");
				dataList.add("Y");
				dataList.add("N");
				dataList.add("N");
				dataList.add("Y");
			}
					
			// The <RESULT> opening tag is appended before the loop, so a failure while reading
			// rows leaves it unclosed in the returned builder; on success it is closed after the
			// loop.
			rowset = das.select(null, sql, dataList);
			xml.append("<RESULT>\n");
			for(int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				// class_cnt is written out as use_cnt, and values are concatenated as they come
				// from the row, so a null column prints as "null".
				xml.append("\t<TIME day_cd=\""+ temp.get("day_cd") +"\" hour_cd=\""+ temp.get("hour_cd") +"\" minute_cd=\""+ temp.get("minute_cd") +"\" use_cnt=\""+ temp.get("class_cnt") +"\" timeid=\""+ temp.get("timeid") +"\" />\n");
			}
			xml.append("</RESULT>\n");
		} catch(Exception e) {
			// Logged and swallowed; the caller receives whatever was appended before the failure.
			logger.error(e);
		}
		return xml;
	}
}
