package com.garvetec.bizwork.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Builds and runs the SQL that checks whether tutors are free at the call times a student
 * selected, and reports the result as an XML fragment.
 */
public class SQLSMCallSchedule {

	private String sql = "";
	private DAS3 das = null;
	
	private Logger logger = Logger.getLogger(this.getClass());

	
	/**
	 * selected_time_list is a '^'-separated list of TIMEIDs. The result is a <RESULT> element with
	 * a SAME_TUTOR flag and CLASS_INFO rows. In the 40-minute branch, no matching rows or any
	 * exception yields an empty builder with no <RESULT> at all. The other branch always emits
	 * <RESULT>.
	 */
	@SuppressWarnings("unchecked")
	public StringBuilder verifySelectedCalltime(
		String call_type, String selected_time_list,
		String period, String class_minute, String class_cnt
	) {
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		String time_list = "", time_list2 = "";
		String time_marks = "", time_marks2 = "";
		LinkedList<String> time_params = new LinkedList<String>();
		LinkedList<String> time_params2 = new LinkedList<String>();
		String[] split_time_list = selected_time_list.split("\\^");
		String[] class_time_info = new String[split_time_list.length];
		
		LinkedHashMap<Object, Object> temp;
		StringBuilder xml = new StringBuilder();
		
		String same_tutor = "N";
		
		int i, j, t, c, m, compare_count;
		
		
		
		// 40분 수업 일때 먼저 교사를 찾고 해당 교사가 다른 수업과 겹치지 않을 경우
		// 10분 이후 수업 가능 교사에 대해서 대조해서 수업 가용여부를 조회한다.
		if (class_minute.equals("40")) {
			
			// Times at even positions go to the first list and times at odd positions to the
			// second. For example, "a^b^c^d" gives a,c and b,d. The quoted list is used only for
			// the XML output. The SQL receives only '?' markers.
			for (i=0; i<split_time_list.length; i++) {
				
				// 선택한 시간은 바인드 변수로 전달한다.
				if (class_minute.equals("40") && i % 2 != 0) {
					time_list2 = time_list2.concat(",'" + split_time_list[i] + "'");
					time_marks2 = time_marks2.concat(",?");
					time_params2.add(split_time_list[i]);
				}
				else {
					time_list = time_list.concat(",'" + split_time_list[i] + "'");
					time_marks = time_marks.concat(",?");
					time_params.add(split_time_list[i]);
				}
			}
			
			// Needs at least two selected times. Otherwise one list stays empty, substring(1)
			// throws, and because this is outside the try, the exception reaches the caller.
			time_list = time_list.substring(1);
			time_marks = time_marks.substring(1);
			if (class_minute.equals("40")) {
				time_list2 = time_list2.substring(1);
				time_marks2 = time_marks2.substring(1);
			}
		
			try {
				
				// Each 10-minute slot is free only if it has no later booking, no exclusion row
				// and no later call row. CALL_DT is compared as a 'YYYY-MM-DD' string, so rows
				// dated today or earlier do not block a slot. Characters 3 to 6 of TIMEID are read
				// as hour and minute. Each "<= MIN(...)" keeps a row only if the same tutor is
				// free on the same day in the slot 10 (or 20) minutes later, because MIN over no
				// rows is NULL. Together, an even-position time survives only if that tutor is
				// also free 10, 20 and 30 minutes after it.
				das = new DAS3(AppConfig.getInstance().getDBName());
				
				// 선택한 시간과 10분, 20분 뒤 시간대에 이어서 수업 가능한 교사를 조회
				sql = 
					
					"SELECT TIMEID, SCALL_TUTOR_RAWID, TEACH_ORDER \n" +
					", COUNT(SCALL_TUTOR_RAWID) OVER (PARTITION BY SCALL_TUTOR_RAWID ORDER BY TEACH_ORDER) TIME_CNT \n" +
					"FROM ( \n" +
					"    SELECT TIMEID, DAY_CD, SCALL_TUTOR_RAWID, TEACH_ORDER, SAMPLE_TIME \n" +
					"    FROM ( \n" +
					"        SELECT BT.TIMEID, BT.DAY_CD, BT.SCALL_TUTOR_RAWID, BT.TEACH_ORDER \n" +
					"        , TO_DATE(SUBSTR(BT.TIMEID, 3, 4)||'00', 'HH24:MI:SS') SAMPLE_TIME \n" +
					"        FROM ( \n" +
					"            SELECT ST.TIMEID, ST.DAY_CD, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n" +
					"            FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n" +
					"            WHERE ST2." + AppConfig.getInstance().getProperty("scall.callclasstype")
					+ "_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n" +
					"            AND ST2.WRITE_YN = ? AND ST2.VIDEO_YN = ? \n" +
					"        ) BT \n" +
					"        LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID  \n" +
					"            AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
					"        LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID " +
					"AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n" +
					"        LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID " +
					"AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n" +
					"            AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
					"        WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n" +
					"    ) A \n" +
					"    WHERE A.TIMEID <= ( \n" +
					"        SELECT MIN(TIMEID) FROM ( \n" +
					"            SELECT BT.TIMEID, BT.DAY_CD, BT.SCALL_TUTOR_RAWID, BT.TEACH_ORDER \n" +
					"            , TO_DATE(SUBSTR(BT.TIMEID, 3, 4)||'00', 'HH24:MI:SS') SAMPLE_TIME \n" +
					"            FROM ( \n" +
					"                SELECT ST.TIMEID, ST.DAY_CD, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n" +
					"                FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n" +
					"                WHERE ST2." + AppConfig.getInstance().getProperty("scall.callclasstype")
					+ "_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n" +
					"                AND ST2.WRITE_YN = ? AND ST2.VIDEO_YN = ? \n" +
					"            ) BT \n" +
					"            LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID  \n" +
					"                AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
					"            LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID " +
					"AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n" +
					"            LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID " +
					"AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n" +
					"                AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
					"            WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n" +
					"        ) B \n" +
					"        WHERE A.DAY_CD = B.DAY_CD AND A.SAMPLE_TIME = (B.SAMPLE_TIME - " +
					"((1/24/60) * 10)) AND A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID \n" +
					"    ) \n" +
					"    AND TIMEID IN (" + time_marks + ") \n" +
					") A \n" +
					"WHERE A.TIMEID <= ( \n" +
					"    SELECT MIN(TIMEID) FROM ( \n" +
					"        SELECT TIMEID, DAY_CD, SCALL_TUTOR_RAWID, TEACH_ORDER, SAMPLE_TIME \n" +
					"        FROM ( \n" +
					"            SELECT BT.TIMEID, BT.DAY_CD, BT.SCALL_TUTOR_RAWID, BT.TEACH_ORDER \n" +
					"            , TO_DATE(SUBSTR(BT.TIMEID, 3, 4)||'00', 'HH24:MI:SS') SAMPLE_TIME \n" +
					"            FROM ( \n" +
					"                SELECT ST.TIMEID, ST.DAY_CD, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n" +
					"                FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n" +
					"                WHERE ST2." + AppConfig.getInstance().getProperty("scall.callclasstype")
					+ "_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n" +
					"                AND ST2.WRITE_YN = ? AND ST2.VIDEO_YN = ? \n" +
					"            ) BT \n" +
					"            LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID  \n" +
					"                AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
					"            LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = " +
					"BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n" +
					"            LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID " +
					"AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n" +
					"                AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
					"            WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n" +
					"        ) A \n" +
					"        WHERE A.TIMEID <= ( \n" +
					"            SELECT MIN(TIMEID) FROM ( \n" +
					"                SELECT BT.TIMEID, BT.DAY_CD, BT.SCALL_TUTOR_RAWID, BT.TEACH_ORDER \n" +
					"                , TO_DATE(SUBSTR(BT.TIMEID, 3, 4)||'00', 'HH24:MI:SS') SAMPLE_TIME \n" +
					"                FROM ( \n" +
					"                    SELECT ST.TIMEID, ST.DAY_CD, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n" +
					"                    FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n" +
					"                    WHERE ST2." + AppConfig.getInstance().getProperty(
					"scall.callclasstype") + "_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n" +
					"                    AND ST2.WRITE_YN = ? AND ST2.VIDEO_YN = ? \n" +
					"                ) BT \n" +
					"                LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = " +
					"BT.SCALL_TUTOR_RAWID  \n" +
					"                    AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > " +
					"TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
					"                LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = " +
					"BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n" +
					"                LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = " +
					"BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n" +
					"                    AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
					"                WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n" +
					"            ) B \n" +
					"            WHERE A.DAY_CD = B.DAY_CD AND A.SAMPLE_TIME = " +
					"(B.SAMPLE_TIME - ((1/24/60) * 10)) AND A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID \n" +
					"        ) \n" +
					"        AND TIMEID IN (" + time_marks2 + ") \n" +
					"    ) B \n" +
					"    WHERE A.DAY_CD = B.DAY_CD AND A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND " +
					"A.SAMPLE_TIME = (B.SAMPLE_TIME - ((1/24/60) * 20)) \n" +
					") \n" +
					"ORDER BY TIME_CNT DESC, TIMEID, TEACH_ORDER, SCALL_TUTOR_RAWID \n";
				
				// Four identical groups of five flags, one for each copy of the tutor filter block
				// in the query. The "_TEACH_YN" column prefix comes from configuration and is
				// concatenated into the text, because a bind variable cannot name a column.
				dataList.add("Y"); // TR 강의여부
				dataList.add("N"); // TR 강사 삭제여부
				dataList.add("N"); // TR 강사 테스트여부
				dataList.add("N"); // TR 강사 글강여부
				dataList.add("Y"); // TR 화상 수업여부
				
				dataList.add("Y"); // TR 강의여부
				dataList.add("N"); // TR 강사 삭제여부
				dataList.add("N"); // TR 강사 테스트여부
				dataList.add("N"); // TR 강사 글강여부
				dataList.add("Y"); // TR 화상 수업여부

				dataList.add("Y"); // TR 강의여부
				dataList.add("N"); // TR 강사 삭제여부
				dataList.add("N"); // TR 강사 테스트여부
				dataList.add("N"); // TR 강사 글강여부
				dataList.add("Y"); // TR 화상 수업여부

				dataList.add("Y"); // TR 강의여부
				dataList.add("N"); // TR 강사 삭제여부
				dataList.add("N"); // TR 강사 테스트여부
				dataList.add("N"); // TR 강사 글강여부
				dataList.add("Y"); // TR 화상 수업여부
				
				// Bind order must follow the placeholder order in the SQL text: 10 flags for the
				// first two filter blocks, then the even-position times, then 10 more flags, then
				// the odd-position times. With four selected times this gives 10 + 2 + 10 + 2 = 24
				// parameters.
				dataList.addAll(10, time_params); // 첫 번째 시간 목록 (앞 두 서브쿼리 조건 뒤)
				dataList.addAll(time_params2); // 두 번째 시간 목록
				
				rowset = das.select(null, sql, dataList);
				
				if ( rowset.size() > 0 ) {
					
					String class_info = "", group_time_list = "";
					
					// The time list is repeated class_cnt times. For example, "'a','c'" with
					// class_cnt 2 becomes "'a','c','a','c'", so compare_count is 4. A non-numeric
					// class_cnt throws here inside the try and ends in an empty result.
					for(i=0; i<Integer.parseInt(class_cnt); i++) {
						group_time_list = group_time_list.concat("," + time_list);
					}
					group_time_list = group_time_list.substring(1);
					
					compare_count = group_time_list.split(",").length;
					
					for (i=0; i<rowset.size(); i++) {
						
						temp = (LinkedHashMap<Object, Object>)rowset.get(i);
						
						// TEACH_ORDER comes from the tutor row, so all of one tutor's rows are
						// peers under the window's ORDER BY. TIME_CNT is therefore that tutor's
						// total matching rows, and the DESC sort puts the tutor covering the most
						// times first.
						if (Integer.parseInt(temp.get("time_cnt").toString()) == compare_count) {
							
							same_tutor = "Y";
							
							for (j=0; j<compare_count; j++) {
								
								class_info = class_info.concat(
									"\t<CLASS_INFO timeid=\"" +
									group_time_list.split(",")[j].replaceAll("'", "") +
									"\" tutor_rawid=\"" +
									temp.get("scall_tutor_rawid") + "\" />\n");
							}
							
							break;
						}
						else {
							
							class_info = class_info.concat(
								"\t<CLASS_INFO timeid=\"" +
								temp.get("timeid") +
								"\" tutor_rawid=\"" +
								temp.get("scall_tutor_rawid") + "\" />\n");
						}
							
						// No more than compare_count rows are emitted when no single tutor
						// matches.
						if (compare_count - 1 == i) {
							break;
						}
					}
					
					xml.append("<RESULT>\n");
					xml.append("\t<SAME_TUTOR>" + same_tutor + "</SAME_TUTOR>\n");
					xml.append(class_info);
					xml.append("</RESULT>\n");
					
					return xml;
				}
			}
			catch (Exception e) {
				logger.error(e);
			}
		}
		else {
			
			xml.append("<RESULT>\n");
			
			for (i=0; i<split_time_list.length; i++) {
				
				time_list = "'" + split_time_list[i] + "'";
				
				try {
					
					das = new DAS3(AppConfig.getInstance().getDBName());
					
					dataList.clear();
					
					if (call_type.equals("P")) {
						
						// Phone calls check only the one selected slot, against tutors with
						// CALL_YN instead of VIDEO_YN.
						sql = 
							
							"SELECT TIMEID, BT.SCALL_TUTOR_RAWID, TEACH_ORDER \n" +
							", COUNT(BT.SCALL_TUTOR_RAWID) OVER (PARTITION BY BT.SCALL_TUTOR_RAWID " +
							"ORDER BY TEACH_ORDER) TIME_CNT \n" +
							"FROM ( \n" +
							"    SELECT ST.TIMEID, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n" +
							"    FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n" +
							"    WHERE ST.TIMEID IN (?) AND ST2." + AppConfig.getInstance()
									.getProperty("scall.callclasstype") + "_TEACH_YN = ? AND ST2.DEL_YN = ? " +
									"AND ST2.TEST_YN = ? \n" +
							"    AND ST2.WRITE_YN = ? AND ST2.CALL_YN = ? \n" +
							") BT \n" +
							"LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID  \n" +
							"    AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
							"LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n" +
							"LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n" +
							"    AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
							"WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n" +
							"ORDER BY TIME_CNT DESC \n";
						
						// Here the time comes first, because its placeholder precedes the flags in
						// the text.
						dataList.add(split_time_list[i]); // 선택 시간
								
						dataList.add("Y"); // TR 강의여부
						dataList.add("N"); // TR 강사 삭제여부
						dataList.add("N"); // TR 강사 테스트여부
						dataList.add("N"); // TR 강사 글강여부
						dataList.add("Y"); // TR 전화 수업여부
					}
					else {
						
						// Video calls of other lengths require the tutor to be free only in the
						// selected slot and the one 10 minutes later. Tutors with a booking or
						// call row at this time after SYSDATE are also excluded.
						sql = 
							
							"SELECT TIMEID, SCALL_TUTOR_RAWID, TEACH_ORDER \n" +
							", COUNT(SCALL_TUTOR_RAWID) OVER (PARTITION BY SCALL_TUTOR_RAWID " +
							"ORDER BY TEACH_ORDER) TIME_CNT \n" +
							"FROM ( \n" +
							"    SELECT BT.TIMEID, BT.DAY_CD, BT.SCALL_TUTOR_RAWID, BT.TEACH_ORDER \n" +
							"    , TO_DATE(SUBSTR(BT.TIMEID, 3, 4)||'00', 'HH24:MI:SS') SAMPLE_TIME \n" +
							"    FROM ( \n" +
							"        SELECT ST.TIMEID, ST.DAY_CD, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n" +
							"        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n" +
							"        WHERE ST2." + AppConfig.getInstance().getProperty("scall.callclasstype") +
							"_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n" +
							"        AND ST2.WRITE_YN = ? AND ST2.VIDEO_YN = ? \n" +
							"    ) BT \n" +
							"    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID  \n" +
							"        AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
							"    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n" +
							"    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n" +
							"        AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
							"    WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n" +
							") A \n" +
							"WHERE A.TIMEID <= ( \n" +
							"    SELECT MIN(TIMEID) FROM ( \n" +
							"        SELECT BT.TIMEID, BT.DAY_CD, BT.SCALL_TUTOR_RAWID, BT.TEACH_ORDER \n" +
							"        , TO_DATE(SUBSTR(BT.TIMEID, 3, 4)||'00', 'HH24:MI:SS') SAMPLE_TIME \n" +
							"        FROM ( \n" +
							"            SELECT ST.TIMEID, ST.DAY_CD, ST2.RAWID SCALL_TUTOR_RAWID, ST2.TEACH_ORDER \n" +
							"            FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n" +
							"            WHERE ST2." + AppConfig.getInstance().getProperty("scall.callclasstype") +
							"_TEACH_YN = ? AND ST2.DEL_YN = ? AND ST2.TEST_YN = ? \n" +
							"            AND ST2.WRITE_YN = ? AND ST2.VIDEO_YN = ? \n" +
							"        ) BT \n" +
							"        LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID  \n" +
							"            AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
							"        LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n" +
							"        LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n" +
							"            AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
							"        WHERE SB.RAWID IS NULL AND SE.RAWID IS NULL AND ST.RAWID IS NULL \n" +
							"    ) B \n" +
							"    WHERE A.DAY_CD = B.DAY_CD AND A.SAMPLE_TIME = (B.SAMPLE_TIME - ((1/24/60) * 10)) AND " +
							"A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID \n" +
							") \n" +
							"AND TIMEID IN (?) \n" +
							"AND SCALL_TUTOR_RAWID NOT IN (SELECT BT.SCALL_TUTOR_RAWID FROM SCALL_BOOKING_TIME_TRX BT " +
							"WHERE SCALL_TIME_TIMEID IN (?) AND  BT.CALL_DT > SYSDATE \n" +
							"UNION SELECT TT.SCALL_TUTOR_RAWID FROM SCALL_TIME_TRX TT WHERE SCALL_TIME_TIMEID IN (" +
							"?)  AND TT.CALL_DT > SYSDATE) \n" +
							"ORDER BY TIME_CNT DESC, SCALL_TUTOR_RAWID, TIMEID , TEACH_ORDER \n";
						
						dataList.add("Y"); // TR 강의여부
						dataList.add("N"); // TR 강사 삭제여부
						dataList.add("N"); // TR 강사 테스트여부
						dataList.add("N"); // TR 강사 글강여부
						dataList.add("Y"); // TR 화상 수업여부
						
						
						dataList.add("Y"); // TR 강의여부
						dataList.add("N"); // TR 강사 삭제여부
						dataList.add("N"); // TR 강사 테스트여부
						dataList.add("N"); // TR 강사 글강여부
						dataList.add("Y"); // TR 화상 수업여부
						
						// Three copies of the same time fill TIMEID IN (?) and the two NOT IN
						// subqueries, in that order.
						dataList.add(split_time_list[i]); // 선택 시간
						dataList.add(split_time_list[i]); // 선택 시간
						dataList.add(split_time_list[i]); // 선택 시간
					}
					
					rowset = das.select(null, sql, dataList);
					
					if (rowset.size() > 0) {
						
						String class_info = "";
						
						String group_time_list = time_list;
						
						compare_count = Integer.parseInt(class_cnt);
						
							for (m=0; m<rowset.size(); m++) {
								
								temp = (LinkedHashMap<Object, Object>)rowset.get(m);
								
								if (Integer.parseInt(temp.get("time_cnt").toString()) == compare_count) {
									
									same_tutor = "Y";
									
									for (j=0; j<compare_count; j++) {
										
										// Each entry is prefixed with a comma so it can be split
										// apart again below. This relies on timeid and tutor
										// values containing no commas.
										class_info = class_info.concat(",");
										
										class_info = class_info.concat(
											"\t<CLASS_INFO timeid=\"" +
											group_time_list.split(",")[j].replaceAll("'", "") +
											"\" tutor_rawid=\"" +
											temp.get("scall_tutor_rawid") + "\" />\n");
									}
									
									break;
								}
								else {
									
									class_info = class_info.concat(",");
									
									class_info = class_info.concat(
										"\t<CLASS_INFO timeid=\"" +
										temp.get("timeid") +
										"\" tutor_rawid=\"" +
										temp.get("scall_tutor_rawid") + "\" />\n");
								}
								
								if (compare_count - 1 == m) {
									break;
								}
							}
							
						// Drops the leading comma. If a time gives no rows or its query fails, its
						// slot stays null.
						class_time_info[i] = class_info.substring(1);
					}
				}
				catch (Exception e) {
					logger.error(e);
				}
			}
			
			// Once any time matched a single tutor, same_tutor stays "Y" for the whole result.
			xml.append("\t<SAME_TUTOR>" + same_tutor + "</SAME_TUTOR>\n");
			
			String[] class_info_list;
			
			// Output is grouped by class number, then by selected time. With two times and
			// class_cnt 2, the order is t0c0, t1c0, t0c1, t1c1. Every slot must be non-null and
			// hold at least class_cnt entries. Otherwise the split or the index throws outside the
			// try.
			for (c=0; c<Integer.parseInt(class_cnt); c++) {
				
				for (t=0; t<class_time_info.length; t++) {
					
					class_info_list = class_time_info[t].split(",");
					xml.append(class_info_list[c]);
				}
			}
			
			xml.append("</RESULT>\n");
		}
		
		return xml;
	}
}
