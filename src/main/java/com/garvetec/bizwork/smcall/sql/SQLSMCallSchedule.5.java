package com.garvetec.bizwork.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSMCallSchedule {

	/**
	 * Overwritten on every call, so it holds the most recent query text.
	 */
	private String sql = ""; // 실행할 SQL

	/**
	 * A new DAS3 is created on every call, against the configured database name.
	 */
	private DAS3 das = null; // DAO 객체

	private Logger logger = Logger.getLogger(getClass()); // Logger 클래스

	/**
	 * Finds free tutor and time pairs for the comma-separated selected timeids. call_type P checks
	 * only the selected times. Other call types look for consecutive free slots. period and
	 * class_cnt are used only in the non-40-minute, non-P path. returnGb "list" yields maps keyed
	 * by timeid, and "xml" yields one StringBuilder. Any other returnGb value builds XML fragments
	 * but returns the last query's rows.
	 */
	public LinkedList<Object> continueSelectedCalltime(String call_type, String selected_time_list,
			String period, String class_minute, String class_cnt, String returnGb) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> tempRowset = new LinkedList<Object>();
		String time_list = "";
		String time_list2 = "";
		// selected_time_list must not be null, because this split runs before the try block. An
		// empty string still yields one empty entry.
		String[] split_time_list = selected_time_list.split(","); // 선택된 Call time list
		String[] class_time_info = new String[split_time_list.length];
		String same_tutor = "N";
		StringBuilder xml = new StringBuilder();

		// With class_minute 40 and "A,B,C", time_list becomes 'A','C' and time_list2 becomes 'B'.
		// Any other minute puts every entry in time_list.
		for (int i = 0; i < split_time_list.length; i++) {
			// 40분일 경우에는 짝수 인덱스의 timeid는 time_list에, 그외의 timeid는 time_list2에 저장
			// SQL 문자열 리터럴에 들어가므로 작은따옴표는 이스케이프
			if (class_minute.equals("40")&&i%2!=0) time_list2 = time_list2.concat(",'" + split_time_list[i].replace("'", "''") + "'");
			else time_list = time_list.concat(",'" + split_time_list[i].replace("'", "''") + "'");
		}
		// This drops the leading comma left by the concat loop. time_list always has at least one
		// entry, so the substring cannot fail.
		time_list = time_list.substring(1);
		// time_list2 stays empty when only one time is selected, so it is trimmed only when
		// something was added.
		if (class_minute.equals("40")&&time_list2.length()>0) time_list2 = time_list2.substring(1);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// call_type == P : 선택된 timeid 조회
			if (call_type.equals("P")) {
				// TEACH_ORDER comes from the tutor row, so all rows of one tutor share it. The
				// default window frame then counts every peer, and TIME_CNT equals the number of
				// selected times that tutor has free. Sorting by it descending puts tutors who
				// cover the most selected times first.
				sql = "SELECT TIMEID, BT.SCALL_TUTOR_RAWID, TEACH_ORDER \n"
					+ ", COUNT(BT.SCALL_TUTOR_RAWID) OVER (PARTITION BY BT.SCALL_TUTOR_RAWID ORDER BY TEACH_ORDER) TIME_CNT \n"
					+ "FROM ( \n"
					+ "    SELECT ST.TIMEID, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n"
					+ "    FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n"
					+ "    WHERE ST.TIMEID IN (" + time_list + ") AND ST2." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n"
					+ "    AND ST2.WRITE_YN = ? AND ST2.CALL_YN = ? \n"
					+ ") BT \n"
					+ "LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID  \n"
					+ "    AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
					+ "LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
					+ "LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
					+ "    AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
					+ "WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n"
					+ "ORDER BY TIME_CNT DESC \n";
				// The bind order must match the placeholders: _TEACH_YN, DEL_YN, TEST_YN,
				// WRITE_YN, CALL_YN.
				dataList.add("Y");
				dataList.add("N");
				dataList.add("N");
				dataList.add("N");
				dataList.add("Y");
				rowset = das.select(null, sql, dataList);
			}

			// call_type != P : 연속된 timeid 조회
			else {

				// 40분일 경우
				if (class_minute.equals("40")) {
					// SUBSTR(TIMEID, 3, 4) is read as hour and minute, and (1/24/60) * 10 is ten
					// minutes in Oracle day units. A row from time_list needs the same tutor free
					// ten minutes later on the same day. It also needs a time_list2 slot twenty
					// minutes later that has its own free follow-on slot. For example, 09:00 and
					// 09:20 selected means the tutor must be free at 09:00, 09:10, 09:20 and
					// 09:30.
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
						+ "            WHERE ST2." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n"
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
						+ "                WHERE ST2." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n"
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
						+ "    AND TIMEID IN (" + time_list + ") \n"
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
						+ "                WHERE ST2." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n"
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
						+ "                    WHERE ST2." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n"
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
						+ "        AND TIMEID IN (" + time_list2 + ") \n"
						+ "    ) B \n"
						+ "    WHERE A.DAY_CD = B.DAY_CD AND A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_TIME = (B.SAMPLE_TIME - ((1/24/60) * 20)) \n"
						+ ") \n"
						+ "ORDER BY TIME_CNT DESC, TIMEID, TEACH_ORDER, SCALL_TUTOR_RAWID \n";
						// The twenty binds are Y,N,N,N,Y repeated once for each of the four tutor
						// subqueries, in the order they appear in the text. Adding or removing a
						// subquery means changing this list to match.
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
						rowset = das.select(null, sql, dataList);
				}

				// 40분이 아닐 경우 : 선택된 timeid별로 조회
				else {
					for (int i = 0; i < split_time_list.length; i++) {
						LinkedHashMap<Object, Object> timeMap = new LinkedHashMap<Object, Object>();
						// The loop reuses time_list for the single escaped current timeid. The
						// shared dataList is cleared so binds from the previous pass are not
						// carried over.
						time_list = "'" + split_time_list[i].replace("'", "''") + "'";
						dataList.clear();
						// The UNION keeps a tutor slot if it is free after the period date or free
						// after today. The outer filter also requires the same tutor to be free
						// ten minutes later on the same day. Only one selected time is queried per
						// pass.
						sql = "SELECT TIMEID, SCALL_TUTOR_RAWID, TEACH_ORDER \n"
							+ ", COUNT(SCALL_TUTOR_RAWID) OVER (PARTITION BY SCALL_TUTOR_RAWID ORDER BY TEACH_ORDER) TIME_CNT \n"
							+ "FROM ( \n"
							+ "    SELECT BT.TIMEID, BT.DAY_CD, BT.SCALL_TUTOR_RAWID, BT.TEACH_ORDER \n"
							+ "    , TO_DATE(SUBSTR(BT.TIMEID, 3, 4)||'00', 'HH24:MI:SS') SAMPLE_TIME \n"
							+ "    FROM ( \n"
							+ "        SELECT ST.TIMEID, ST.DAY_CD, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n"
							+ "        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n"
							+ "        WHERE ST2." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = 'Y' AND ST2.DEL_YN = 'N' AND ST2.TEST_YN = 'N' \n"
							+ "        AND ST2.WRITE_YN = 'N' AND ST2.VIDEO_YN = 'Y' \n"
							+ "    ) BT \n"
							+ "    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > ? \n"
							+ "    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "        AND ST.CALL_DT > ? \n"
							+ "    WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n"
							+ "    UNION \n"
							+ "    SELECT BT.TIMEID, BT.DAY_CD, BT.SCALL_TUTOR_RAWID, BT.TEACH_ORDER \n"
							+ "    , TO_DATE(SUBSTR(BT.TIMEID, 3, 4)||'00', 'HH24:MI:SS') SAMPLE_TIME \n"
							+ "    FROM ( \n"
							+ "        SELECT ST.TIMEID, ST.DAY_CD, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n"
							+ "        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n"
							+ "        WHERE ST2." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = 'Y' AND ST2.DEL_YN = 'N' AND ST2.TEST_YN = 'N' \n"
							+ "        AND ST2.WRITE_YN = 'N' AND ST2.VIDEO_YN = 'Y' \n"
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
						+ "        WHERE ST2." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = 'Y' AND ST2.DEL_YN = 'N' AND ST2.TEST_YN = 'N' \n"
							+ "        AND ST2.WRITE_YN = 'N' AND ST2.VIDEO_YN = 'Y' \n"
							+ "        ) BT \n"
							+ "        LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > ? \n"
							+ "        LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "        LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n"
							+ "            AND ST.CALL_DT > ? \n"
							+ "        WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n"
							+ "        UNION \n"
							+ "        SELECT BT.TIMEID, BT.DAY_CD, BT.SCALL_TUTOR_RAWID, BT.TEACH_ORDER \n"
							+ "        , TO_DATE(SUBSTR(BT.TIMEID, 3, 4)||'00', 'HH24:MI:SS') SAMPLE_TIME \n"
							+ "        FROM ( \n"
							+ "            SELECT ST.TIMEID, ST.DAY_CD, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n"
							+ "            FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n"
						+ "        WHERE ST2." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = 'Y' AND ST2.DEL_YN = 'N' AND ST2.TEST_YN = 'N' \n"
							+ "        AND ST2.WRITE_YN = 'N' AND ST2.VIDEO_YN = 'Y' \n"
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
							+ "AND TIMEID IN (" + time_list + ") \n"
							+ "ORDER BY TIME_CNT DESC, SCALL_TUTOR_RAWID, TEACH_ORDER, TIMEID \n";
							// The four period binds go to the four CALL_DT > ? placeholders, which
							// appear only in the period halves of the two UNIONs.
							dataList.add(period);
							dataList.add(period);
							dataList.add(period);
							dataList.add(period);
						rowset = das.select(null, sql, dataList);

						if (rowset.size()>0) {
							String class_info = "";
							String group_time_list = time_list;
							// A non-numeric class_cnt throws here, and the catch below returns
							// whatever rowset holds.
							int compare_count = Integer.parseInt(class_cnt);

							for (int m = 0; m < rowset.size(); m++) {
								LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(m);

								// A tutor whose free count equals class_cnt takes the whole group
								// at once, reading the j-th entry of group_time_list. Otherwise
								// rows are collected one by one until class_cnt rows have been
								// used.
								if (Integer.parseInt(temp.get("time_cnt").toString())==compare_count) {

									for (int j = 0; j < compare_count; j++) {
										class_info = class_info.concat(",");
										// List entries have the form tutor_rawid^timeid. XML
										// entries are one CLASS_INFO line each. Both are joined by
										// commas and split apart again when the XML is assembled.
										if (returnGb.equals("list")) class_info = class_info.concat(temp.get("scall_tutor_rawid")+"^"+group_time_list.split(",")[j].replaceAll("'",""));
										else class_info = class_info.concat("\t<CLASS_INFO timeid=\""+group_time_list.split(",")[j].replaceAll("'","")+"\" tutor_rawid=\""+temp.get("scall_tutor_rawid")+"\" />\n");
									}
									break;
								} else {

									class_info = class_info.concat(",");
									if (returnGb.equals("list")) class_info = class_info.concat(temp.get("scall_tutor_rawid")+"^"+temp.get("timeid"));
									else class_info = class_info.concat("\t<CLASS_INFO timeid=\""+temp.get("timeid")+"\" tutor_rawid=\""+temp.get("scall_tutor_rawid")+"\" />\n");

									if ((compare_count - 1) == m) {
										break;
									}
								}
							}
							if (returnGb.equals("list")) {
								// The key is the unescaped selected timeid. substring(1) removes
								// the leading comma added before the first entry.
								timeMap.put(split_time_list[i], class_info.substring(1));
								tempRowset.add(timeMap);
							} else {
								// When a time returns no rows, its slot here stays null.
								class_time_info[i] = class_info.substring(1);
							}
						}
						// In list mode rowset is replaced on every pass, so the result holds one
						// map per selected time that had rows, not the raw query rows.
						if (returnGb.equals("list")) rowset = tempRowset;
					}
					if (returnGb.equals("xml")) {
						// same_tutor is never changed here, so SAME_TUTOR is always N.
						xml.append("\t<SAME_TUTOR>"+same_tutor+"</SAME_TUTOR>\n");
						// The output is grouped by class index, then by time. With two times and
						// class_cnt 2 the order is time0[0], time1[0], time0[1], time1[1]. Each
						// class_time_info entry must hold at least class_cnt comma-separated
						// elements.
						for (int c = 0; c < Integer.parseInt(class_cnt); c++) {
							for (int t = 0; t < class_time_info.length; t++) {
								String[] temp = class_time_info[t].split(",");
								xml.append(temp[c]);
							}
						}
						// The result is a single StringBuilder of CLASS_INFO lines with no
						// enclosing root element, not a list of row maps.
						rowset.clear();
						rowset.add(xml);
					}
				}
			}
		} catch (Exception e) {
			// The exception is only logged and never rethrown. The caller receives rowset as it
			// stood at the failure, which is often an empty list.
			logger.error(e);
		}
		return rowset;
	}
}
