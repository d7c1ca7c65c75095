package com.garvetec.bizwork.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Builds the available-slot XML for the scheduling grid. The query text and the connection are
 * kept in fields, so one instance should not serve overlapping calls.
 */
public class SQLSMCallSchedule {
	private String sql = "";
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(getClass());
	
	/**
	 * 해당 요일에 시간 기준으로 가능한 칸이 몇칸인지 조회
	 * @param call_type
	 * @param class_minute
	 * @param am_off_time
	 * @param pm_off_time
	 * @return
	 */
	public StringBuilder getReferSchedule(String call_type, String class_minute, String am_off_time, String pm_off_time) {
		StringBuilder xml = new StringBuilder();
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
				
		try {
			// The database name comes from AppConfig. The _TEACH_YN column prefix is also read
			// from config and is joined into the SQL text, not bound, so it must name an existing
			// column.
			this.das = new DAS3(AppConfig.getInstance().getDBName());
			
			// class_minute is read only for type "V". Any value other than "20" takes the
			// 40-minute query. A null call_type throws here, and the exception is logged below.
			if (call_type.equals("V")) {
				// 20분 기준을 가능패턴으로 할 경우
				if (class_minute.equals("20")) { 
					// Busy slots are rounded down to the 20-minute grid. TIMEID is DDHH24MI, and
					// an odd fifth character (minute tens 1, 3 or 5) takes 10 off. For example
					// 011030 becomes the number 11020, and the leading '0' is added back to give
					// 011020. The number of bound values must equal the count of ? marks here: 16.
					this.sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ \n" +
						"SELECT DAY_CD, HOUR_CD, MINUTE_CD, TIMEID, (TUTOR_CNT - TUTOR_COUNT) CLASS_CNT \n" + 
						"FROM ( \n" + 
						"    SELECT A.DAY_CD, A.HOUR_CD, A.MINUTE_CD, A.TIMEID, B.TUTOR_CNT \n" + 
						"    FROM ( \n" + 
						"        SELECT DAY_CD, HOUR_CD, MINUTE_CD, TIMEID FROM SCALL_TIME_MST \n" + 
						"        WHERE TO_DATE(HOUR_CD||MINUTE_CD||'00', 'HH24:MI:SS') >= TO_DATE(?, 'HH24:MI:SS') \n" + 
						"        AND TO_DATE(HOUR_CD||MINUTE_CD||'00', 'HH24:MI:SS') <= TO_DATE(?, 'HH24:MI:SS') \n" + 
						"        AND DAY_CD <> ? \n" + 
						"    ) A \n" + 
						"    NATURAL JOIN ( \n" + 
						"        SELECT COUNT(RAWID) TUTOR_CNT FROM SCALL_TUTOR_MST \n" + 
						"        WHERE DEL_YN = ? AND " + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TEST_YN = ? AND WRITE_YN = ? AND VIDEO_YN = ? \n" +
						"    ) B \n" + 
						") A \n" + 
						"LEFT JOIN ( \n" + 
						"    SELECT SCALL_TIME_TIMEID, COUNT(DISTINCT SCALL_TUTOR_RAWID) TUTOR_COUNT \n" + 
						"    FROM SCALL_TUTOR_MST ST \n" + 
						"    INNER JOIN ( \n" + 
						"        SELECT '0'||DECODE(MOD(SUBSTR(SE.SCALL_TIME_TIMEID, 5, 1), 2), 1, SE.SCALL_TIME_TIMEID - 10, SE.SCALL_TIME_TIMEID) SCALL_TIME_TIMEID, \n" + 
						"        SCALL_TUTOR_RAWID FROM SCALL_EX_TIME_MST SE \n" + 
						"        INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID = SE.SCALL_TUTOR_RAWID \n" + 
						"        AND STM.DEL_YN = 'N' AND STM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n" + 
						"        WHERE TO_CHAR(TO_DATE(SE.SCALL_TIME_TIMEID, 'DDHH24MI'), 'DD') <> '06' \n" + 
						"        UNION ALL \n" + 
						"        SELECT '0'||DECODE(MOD(SUBSTR(SB.SCALL_TIME_TIMEID, 5, 1), 2), 1, SB.SCALL_TIME_TIMEID - 10, SB.SCALL_TIME_TIMEID) SCALL_TIME_TIMEID,  \n" + 
						"        SCALL_TUTOR_RAWID FROM SCALL_BOOKING_TIME_TRX SB \n" + 
						"        INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID = SB.SCALL_TUTOR_RAWID \n" + 
						"        AND STM.DEL_YN = 'N' AND STM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n" + 
						"        WHERE SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
						"        UNION ALL \n" + 
						"        SELECT '0'||DECODE(MOD(SUBSTR(SCALL_TIME_TIMEID, 5, 1), 2), 1, SCALL_TIME_TIMEID - 10, SCALL_TIME_TIMEID) SCALL_TIME_TIMEID,  \n" + 
						"        SCALL_TUTOR_RAWID FROM SCALL_TIME_TRX \n" + 
						"        WHERE CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
						"    ) A ON A.SCALL_TUTOR_RAWID = ST.RAWID \n" + 
						"    WHERE DEL_YN = ? AND " + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TEST_YN = ? AND WRITE_YN = ? AND VIDEO_YN = ? \n" + 
						"    GROUP BY SCALL_TIME_TIMEID \n" + 
						") B ON B.SCALL_TIME_TIMEID = A.TIMEID \n" + 
						"WHERE MINUTE_CD IN (?, ?, ?) \n" + 
						"ORDER BY HOUR_CD, MINUTE_CD, DAY_CD \n";
					
					// The binding order must follow the ? marks. These are the inclusive start and
					// end times as HH24:MI:SS, the excluded DAY_CD, and then the tutor filter
					// (DEL_YN, _TEACH_YN, TEST_YN, WRITE_YN, VIDEO_YN). The same tutor filter
					// comes again for the busy-count subquery, followed by the three allowed
					// MINUTE_CD values.
					dataList.add(am_off_time);
					dataList.add(pm_off_time);
					// The same day code is also written as the literal '06' inside the SQL, so
					// both must change together.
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
				} else { // 40분 기준에 맞게
					// Only the outer tutor total takes bound values (8). The busy subqueries use
					// literal flag values, so editing those conditions changes neither the binding
					// list nor its count. The extra UNION shifts each busy slot back 20 minutes,
					// for example 011040 to 011020, so a slot also counts as busy when a 40-minute
					// class starting there would run into it. The count is clamped at 0. Because B
					// is an INNER JOIN, slots with no busy tutor are left out of the result.
					this.sql = "/* use:WEB; method-name:" +this.getClass().getName() + " */ \n" +
							"SELECT DAY_CD, HOUR_CD, MINUTE_CD, TIMEID, CASE " +
							"\tWHEN (TUTOR_CNT - TUTOR_COUNT) <= 0 THEN 0" + 
							"\tELSE (TUTOR_CNT - TUTOR_COUNT)END CLASS_CNT  \n" +  
							"FROM (  \n" +
							"    SELECT A.DAY_CD, A.HOUR_CD, A.MINUTE_CD, A.TIMEID, B.TUTOR_CNT  \n" +
							"    FROM (  \n" +
							"        SELECT DAY_CD, HOUR_CD, MINUTE_CD, TIMEID FROM SCALL_TIME_MST  \n" +
							"        WHERE TO_DATE(HOUR_CD||MINUTE_CD||'00', 'HH24:MI:SS') >= TO_DATE(?, 'HH24:MI:SS')  \n" +
							"        AND TO_DATE(HOUR_CD||MINUTE_CD||'00', 'HH24:MI:SS') <= TO_DATE(?, 'HH24:MI:SS')  \n" +
							"        AND DAY_CD <> ? \n" +
							"    ) A  \n" +
							"    NATURAL JOIN (  \n" +
							"        SELECT COUNT(RAWID) TUTOR_CNT FROM SCALL_TUTOR_MST  \n" +
							"        WHERE DEL_YN = ? AND " + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TEST_YN = ? AND WRITE_YN = ? AND VIDEO_YN = ?  \n" +
							"    ) B  \n" +
							") A \n" + 
							"INNER JOIN ( \n" + 
							"    SELECT COUNT(DISTINCT SCALL_TUTOR_RAWID) TUTOR_COUNT, SCALL_TIME_TIMEID \n" + 
							"    FROM ( \n" +
							"\t\t SELECT * FROM SCALL_TUTOR_MST STM \n" + 
							"\t\t INNER JOIN ( \n" +
							"\t        SELECT '0'||DECODE(MOD(SUBSTR(SE.SCALL_TIME_TIMEID, 5, 1), 2), 1, SE.SCALL_TIME_TIMEID - 10, SE.SCALL_TIME_TIMEID) SCALL_TIME_TIMEID, \n" + 
							"\t        SCALL_TUTOR_RAWID FROM SCALL_EX_TIME_MST SE \n" + 
							"\t        INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID = SE.SCALL_TUTOR_RAWID \n" + 
							"\t        AND STM.DEL_YN = 'N' AND STM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n" + 
							"\t        WHERE TO_CHAR(TO_DATE(SE.SCALL_TIME_TIMEID, 'DDHH24MI'), 'DD') <> '06' \n" + 
							"\t        UNION ALL \n" + 
							"\t        SELECT '0'||DECODE(MOD(SUBSTR(SB.SCALL_TIME_TIMEID, 5, 1), 2), 1, SB.SCALL_TIME_TIMEID - 10, SB.SCALL_TIME_TIMEID) SCALL_TIME_TIMEID,  \n" + 
							"\t        SCALL_TUTOR_RAWID FROM SCALL_BOOKING_TIME_TRX SB \n" + 
							"\t        INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID = SB.SCALL_TUTOR_RAWID \n" + 
							"\t        AND STM.DEL_YN = 'N' AND STM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n" + 
							"\t        WHERE SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
							"\t        UNION ALL \n" + 
							"\t        SELECT '0'||DECODE(MOD(SUBSTR(SCALL_TIME_TIMEID, 5, 1), 2), 1, SCALL_TIME_TIMEID - 10, SCALL_TIME_TIMEID) SCALL_TIME_TIMEID,  \n" + 
							"\t        SCALL_TUTOR_RAWID FROM SCALL_TIME_TRX \n" + 
							"\t        WHERE CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
							"\t        UNION ALL \n" + 
							"\t        SELECT TO_CHAR(TO_DATE(SCALL_TIME_TIMEID, 'DDHH24MI') - ((1/24/60) * 20), 'DDHH24MI') TIMEID, SCALL_TUTOR_RAWID \n" + 
							"\t        FROM ( \n" +
							"\t\t\t\t SELECT * FROM SCALL_TUTOR_MST STM \n" + 
							"\t\t\t\t INNER JOIN ( \n" +
							"\t\t            SELECT '0'||DECODE(MOD(SUBSTR(SE.SCALL_TIME_TIMEID, 5, 1), 2), 1, SE.SCALL_TIME_TIMEID - 10, SE.SCALL_TIME_TIMEID) SCALL_TIME_TIMEID, \n" + 
							"\t\t            SCALL_TUTOR_RAWID FROM SCALL_EX_TIME_MST SE \n" + 
							"\t\t            INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID = SE.SCALL_TUTOR_RAWID \n" + 
							"\t\t            AND STM.DEL_YN = 'N' AND STM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n" + 
							"\t\t            WHERE TO_CHAR(TO_DATE(SE.SCALL_TIME_TIMEID, 'DDHH24MI'), 'DD') <> '06' \n" + 
							"\t\t            UNION ALL \n" + 
							"\t\t            SELECT '0'||DECODE(MOD(SUBSTR(SB.SCALL_TIME_TIMEID, 5, 1), 2), 1, SB.SCALL_TIME_TIMEID - 10, SB.SCALL_TIME_TIMEID) SCALL_TIME_TIMEID,  \n" + 
							"\t\t            SCALL_TUTOR_RAWID FROM SCALL_BOOKING_TIME_TRX SB \n" + 
							"\t\t            INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID = SB.SCALL_TUTOR_RAWID \n" + 
							"\t\t            AND STM.DEL_YN = 'N' AND STM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n" + 
							"\t\t            WHERE SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
							"\t\t            UNION ALL \n" + 
							"\t\t            SELECT '0'||DECODE(MOD(SUBSTR(SCALL_TIME_TIMEID, 5, 1), 2), 1, SCALL_TIME_TIMEID - 10, SCALL_TIME_TIMEID) SCALL_TIME_TIMEID,  \n" + 
							"\t\t            SCALL_TUTOR_RAWID FROM SCALL_TIME_TRX \n" + 
							"\t\t            WHERE CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
							"\t\t\t\t ) A ON A.SCALL_TUTOR_RAWID = STM.RAWID \n" + 
							"\t\t\t\t WHERE STM.DEL_YN = 'N' AND STM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n" +
							"\t        ) \n" +
							"\t\t ) A ON A.SCALL_TUTOR_RAWID = STM.RAWID \n" +
							"\t\t WHERE STM.DEL_YN = 'N' AND STM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n" +
							"    ) \n" + 
							"    GROUP BY SCALL_TIME_TIMEID \n" + 
							"    ORDER BY SCALL_TIME_TIMEID \n" + 
							") B ON B.SCALL_TIME_TIMEID = A.TIMEID \n" + 
							"ORDER BY HOUR_CD, MINUTE_CD, DAY_CD \n";
					
					// These eight values bind to the time window, the excluded day and the five
					// tutor flags of the outer total, in that order.
					dataList.add(am_off_time);
					dataList.add(pm_off_time);
					dataList.add("06");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
				}
			} else {
				// 예약되지 않은 강사 수를 시간대별로 집계
				this.sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ " +
				"SELECT TB.DAY_CD, TB.HOUR_CD, TB.MINUTE_CD, TB.TIMEID \n" + 
				", COUNT(BT.SCALL_TUTOR_RAWID) CLASS_CNT \n" + 
				"FROM (  \n" +
				"    SELECT DAY_CD, HOUR_CD, MINUTE_CD, TIMEID  \n" +
				"    FROM SCALL_TIME_MST  \n" +
				"    WHERE   \n" +
				"    (  \n" +
				"        TO_DATE(HOUR_CD||MINUTE_CD||'00', 'HH24:MI:SS') >= TO_DATE(?, 'HH24:MI:SS')  \n" +
				"        AND TO_DATE(HOUR_CD||MINUTE_CD||'00', 'HH24:MI:SS') <= TO_DATE(?, 'HH24:MI:SS')  \n" +
				"    )  AND DAY_CD <> ? \n" +
				") TB  \n" +
				"LEFT JOIN ( \n" +
				"    SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, BT.DAY_CD, BT.HOUR_CD, BT.MINUTE_CD \n" +
				"    FROM ( \n" +
				"        SELECT ST2.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n" +
				"        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST ST2 \n" +
				"        WHERE ST2.DEL_YN = ? AND ST2." +  AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND ST2.TEST_YN = ? AND ST2.WRITE_YN = ? \n" +
				"        AND ST2.CALL_YN = ? \n" +
				"    ) BT \n" +
				"    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n" +
				"    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID \n" +
				"        AND SB.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
				"    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID \n" +
				"        AND ST.CALL_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
				"    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n" +
				") BT ON BT.TIMEID = TB.TIMEID \n" +
				"GROUP BY TB.DAY_CD, TB.HOUR_CD, TB.MINUTE_CD, TB.TIMEID \n" +
				"ORDER BY TB.HOUR_CD, TB.MINUTE_CD, TB.DAY_CD \n";
				
				// The fifth tutor flag here binds CALL_YN, not VIDEO_YN.
				dataList.add(am_off_time);
				dataList.add(pm_off_time);
				dataList.add("06");
				dataList.add("N");
				dataList.add("Y");
				dataList.add("N");
				dataList.add("N");
				dataList.add("Y");
			}
			
			rowset = this.das.select(null, this.sql, dataList);
			
			xml.append("<RESULT>\n");
			for (int i = 0 ; i < rowset.size() ; i++) {
				@SuppressWarnings("unchecked")
				LinkedHashMap<Object,Object> temp = (LinkedHashMap<Object,Object>)rowset.get(i);
				// The row keys are the lowercase column aliases. CLASS_CNT is written out as
				// use_cnt.
				xml.append("\t<TIME day_cd=\""+temp.get("day_cd")+"\" hour_cd=\""+temp.get("hour_cd")+"\" minute_cd=\""+temp.get("minute_cd")+"\" use_cnt=\""+temp.get("class_cnt")+"\" timeid=\""+temp.get("timeid")+"\" />\n");
			}
			xml.append("</RESULT>\n");
		} catch (Exception e) {
			// After a failure the builder is returned as it stands. It is empty if the failure
			// came before the select, and it may hold an unclosed <RESULT> if it came while rows
			// were being written.
			this.logger.error(e);
		}
		
		// The result is never null. A query with no rows gives just the <RESULT> wrapper.
		return xml;
	}
	
}
