package com.garvetec.bizwork.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Builds and runs the SM call schedule query through DAS3 on the configured database. The last SQL
 * text and DAS3 instance are held in fields, so each call overwrites them.
 */
public class SQLSMCallSchedule {
	private String sql = "";
	private DAS3 das = null;
	
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Returns one SCHEDULE line per free start time on select_day for the product of the given pay
	 * transaction, with one tutor per TIMEID. The fragment has no enclosing element. am_off_time
	 * and pm_off_time bound the start time of day.
	 */
	public StringBuilder getMakeupSchedule(String select_day, String scall_pay_trx_rawid, String am_off_time, String pm_off_time) {
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ SELECT SP.CALL_TYPE_CD, PM.CALL_TIME \n" + "FROM SCALL_PAY_TRX SP \n"
					+ "INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID \n" + "WHERE SP.RAWID = ? \n";
			dataList.add(scall_pay_trx_rawid);

			// get(0) throws when no pay transaction matches this rawid, which ends in an empty
			// result via the catch below.
			LinkedHashMap<Object, Object> temp1 = (LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0);
			// A NULL CALL_TYPE_CD or CALL_TIME makes toString throw, with the same empty result.
			String call_type = temp1.get("call_type_cd").toString();
			String call_time = temp1.get("call_time").toString();
			// Cleared so the schedule query's values start at its first placeholder.
			dataList.clear();

			// Only an exact "P" selects the phone query; every other call type is treated as
			// video.
			if (call_type.equals("P")) { // phone call
				// Lists free phone slots for the selected weekday. Each LEFT JOIN with IS NULL
				// drops a tutor-slot that has an exception, a booking or a time transaction that
				// day. ROW_NUMBER keeps, per TIMEID, only the tutor with the lowest TEACH_ORDER.
				// The scall.callclasstype property is concatenated into the column name rather
				// than bound, so its value must form an existing <value>_TEACH_YN column.
				sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ SELECT SCALL_TUTOR_RAWID TUTOR_RAWID, TIMEID \n" + "FROM ( \n"
						+ "    SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, BT.TEACH_ORDER \n"
						+ "    , ROW_NUMBER() OVER (PARTITION BY BT.TIMEID ORDER BY BT.TEACH_ORDER) RN  \n" + "    FROM ( \n"
						+ "        SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER \n" + "        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
						+ "        WHERE TM.DEL_YN = ? AND TM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND CALL_YN = ? \n"
						+ "        AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 \n" + "    ) BT \n"
						+ "    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "        AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
						+ "    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
						+ "        AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
						+ "    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"
						+ "    AND TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') \n" + ") \n" + "WHERE RN = 1 \n"
						+ "ORDER BY TIMEID \n";
				// These bind to DEL_YN, the configured _TEACH_YN column, TEST_YN, WRITE_YN and
				// CALL_YN in that order. Reordering the adds without the placeholders changes
				// which tutors match.
				dataList.add("N");
				dataList.add("Y");
				dataList.add("N");
				dataList.add("N");
				dataList.add("Y");
				// TO_DATE(?) has no format mask, so select_day must parse in the session's default
				// date format. It must also be YYYY-MM-DD, because the end bound below appends a
				// time and parses with 'YYYY-MM-DD HH24:MI:SS'.
				dataList.add(select_day);

				// The day and day + " 23:59:59" bound the booking and time-transaction joins to
				// the whole selected day, including its last second.
				dataList.add(select_day);
				dataList.add(select_day + " 23:59:59");
				dataList.add(select_day);
				dataList.add(select_day + " 23:59:59");

				// Slots are kept only when their time lies between these two HH24:MI:SS values
				// inclusive. Both sides use the same time-only mask, so only the time of day is
				// compared.
				dataList.add(am_off_time);
				dataList.add(pm_off_time);
			} else { // video call
				// Exact string match; any other call_time falls through to the four-slot query.
				if (call_time.equals("20")) {
					// A start slot qualifies only when the same tutor is also free exactly 10
					// minutes later and the start minute is 00, 20 or 40. (1/24/60) * 10 is ten
					// minutes as a fraction of a day, so 14:20 needs 14:30. With no such slot,
					// MIN(TIMEID) is NULL, the comparison is not true, and the row is dropped.
					sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ SELECT SCALL_TUTOR_RAWID TUTOR_RAWID, TIMEID \n" + "FROM ( \n"
							+ "    SELECT SCALL_TUTOR_RAWID, TIMEID, MINUTE_CD, TEACH_ORDER \n"
							+ "    , ROW_NUMBER() OVER (PARTITION BY TIMEID ORDER BY TEACH_ORDER) RN \n" + "    FROM ( \n"
							+ "        SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER \n"
							+ "        , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n" + "        FROM ( \n"
							+ "            SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER \n" + "            FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"
							+ "            WHERE TM.DEL_YN = ? AND TM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? \n"
							+ "            AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 \n" + "        ) BT \n"
							+ "        LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "        LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "            AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "        LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "            AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "        WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n" + "    ) A \n"
							+ "    WHERE A.TIMEID <= ( \n" + "        SELECT MIN(TIMEID) FROM ( \n"
							+ "            SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER \n"
							+ "            , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n" + "            FROM ( \n"
							+ "                SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER \n"
							+ "                FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n" + "                WHERE TM.DEL_YN = ? AND TM."
							+ AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? \n"
							+ "                AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 \n" + "            ) BT \n"
							+ "            LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "            LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "            LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "            WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n" + "        ) B \n"
							+ "        WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) \n" + "    ) \n"
							+ "    AND MINUTE_CD IN (?, ?, ?) AND TO_DATE(SUBSTR(TIMEID, 3, 4), 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') \n" + ") \n"
							+ "WHERE RN = 1 \n" + "ORDER BY TIMEID \n";
					// The first 10 values feed the candidate set A and the next 10 the follow-on
					// set B. Then come the three allowed minutes and the time window, 25 values in
					// all.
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
				} else {
					// Used for every video call_time other than "20". A start slot qualifies only
					// when the same tutor is also free 10, 20 and 30 minutes later, and both the
					// start and the +20 slot fall on minute 00, 20 or 40. For example, 14:00 needs
					// 14:10, 14:20 and 14:30 free.
					sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ SELECT SCALL_TUTOR_RAWID TUTOR_RAWID, TIMEID \n" + "FROM ( \n"
							+ "    SELECT SCALL_TUTOR_RAWID, TIMEID \n" + "    , ROW_NUMBER() OVER (PARTITION BY TIMEID ORDER BY TEACH_ORDER) RN \n" + "    FROM ( \n"
							+ "        SELECT SCALL_TUTOR_RAWID, TIMEID, MINUTE_CD, TEACH_ORDER \n" + "        , TO_DATE(SUBSTR(TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n"
							+ "        FROM ( \n" + "            SELECT SCALL_TUTOR_RAWID, TIMEID, MINUTE_CD, TEACH_ORDER \n" + "            FROM ( \n"
							+ "                SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER \n" + "                , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n"
							+ "                FROM ( \n" + "                    SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER \n"
							+ "                    FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n" + "                    WHERE TM.DEL_YN = ? AND TM."
							+ AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? \n"
							+ "                    AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 \n" + "                ) BT \n"
							+ "                LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                    AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                    AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n" + "            ) A \n"
							+ "            WHERE A.TIMEID <= ( \n" + "                SELECT MIN(TIMEID) FROM ( \n"
							+ "                    SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER \n"
							+ "                    , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n" + "                    FROM ( \n"
							+ "                        SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER \n"
							+ "                        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n" + "                        WHERE TM.DEL_YN = ? AND TM."
							+ AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? \n"
							+ "                        AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 \n" + "                    ) BT \n"
							+ "                    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                        AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                        AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n" + "                ) B \n"
							+ "                WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) \n" + "            ) \n"
							+ "            AND MINUTE_CD IN (?, ?, ?) \n" + "        ) \n" + "    ) A " + " \n" + "    WHERE A.TIMEID <= ( \n"
							+ "        SELECT MIN(TIMEID) FROM ( \n" + "            SELECT SCALL_TUTOR_RAWID, TIMEID, MINUTE_CD, TEACH_ORDER \n"
							+ "            , TO_DATE(SUBSTR(TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n" + "            FROM ( \n"
							+ "                SELECT SCALL_TUTOR_RAWID, TIMEID, MINUTE_CD, TEACH_ORDER \n" + "                FROM ( \n"
							+ "                    SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER \n"
							+ "                    , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n" + "                    FROM ( \n"
							+ "                        SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER \n"
							+ "                        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n" + "                        WHERE TM.DEL_YN = ? AND TM."
							+ AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? \n"
							+ "                        AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 \n" + "                    ) BT \n"
							+ "                    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                        AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                        AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n" + "                ) A \n"
							+ "                WHERE A.TIMEID <= ( \n" + "                    SELECT MIN(TIMEID) FROM ( \n"
							+ "                        SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER \n"
							+ "                        , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT \n" + "                        FROM ( \n"
							+ "                            SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER \n"
							+ "                            FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n" + "                            WHERE TM.DEL_YN = ? AND TM."
							+ AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? \n"
							+ "                            AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 \n" + "                        ) BT \n"
							+ "                        LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                        LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                            AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                        LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "                            AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') \n"
							+ "                        WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n" + "                    ) B \n"
							+ "                    WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) \n"
							+ "                ) \n" + "                AND MINUTE_CD IN (?, ?, ?) \n" + "            ) \n"
							+ "        ) B \n" + "        WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 20)) \n" + "    ) \n"
							+ "    AND TO_DATE(SUBSTR(TIMEID, 3, 4), 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') \n" + ") \n" + "WHERE RN = 1 \n";
					// Values bind in placeholder text order: the outer A set (two availability
					// blocks plus minute codes), then the B set built the same way, then the time
					// window. That is 48 values in all, and the repeated blocks must stay
					// identical to the SQL they feed.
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

			rowset = das.select(null, sql, dataList);

			for (int i = 0; i < rowset.size(); ++i) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);

				// timeid needs at least 6 characters, and characters 3 to 6 hold hour and minute,
				// matching SUBSTR(TIMEID, 3, 4) in the SQL. A TIMEID whose characters 3 to 6 are
				// "1420" gives time="14:20". A shorter or null value throws, and the rows appended
				// so far are still returned.
				String timeid = (String) temp.get("timeid");
				xml.append("\t<SCHEDULE tutor_rawid=\"" + temp.get("tutor_rawid") + "\" time=\"" + timeid.substring(2, 4) + ":" + timeid.substring(4, 6) + "\" timeid=\"" + timeid + "\" />\n");
			}
		} catch (Exception e) {
			// Every failure, from the lookup through the loop, is only logged. The caller gets an
			// empty or partial fragment and cannot tell it from a day with no free slots.
			logger.error(e);
		}

		return xml;
	}
}
