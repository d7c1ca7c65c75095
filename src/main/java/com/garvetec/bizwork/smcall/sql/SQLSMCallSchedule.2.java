package com.garvetec.bizwork.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * sql and das are instance fields overwritten on every call, so one instance carries the state of
 * its latest call.
 */
public class SQLSMCallSchedule 
{
	private String	sql = "";

	private DAS3	das = null;

	private Logger 	logger = Logger.getLogger(this.getClass());
	
	/**
	 * 그룹 > 계속 수업
	 */
	public StringBuilder getGroupContinueSchedule(String scall_group_rawid, String am_off_time, String pm_off_time)
	{
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		StringBuilder xml = new StringBuilder();
		
		LinkedHashMap<Object, Object> temp;
		
		try
		{
			// A new DAS3 is created on every call, using the database name from AppConfig.
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			/**
			 * 구독정보 & 계속수업 가능 튜터 목록
			 */
			sql = "SELECT DISTINCT SG.CALL_TYPE_CD,SG.SCALL_TUTOR_RAWID,PM.CALL_TIME \n"
				+ "        FROM SCALL_GROUP_MST SG \n"
				+ "  INNER JOIN SCALL_PAY_TRX SP ON SP.SCALL_GROUP_RAWID = SG.RAWID \n"
				+ "  INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID \n"
				+ "       WHERE SG.RAWID = ? ";
			
			dataList.add(scall_group_rawid);
			
			// Rows come back as maps read with lower-case column names. The group id is the only
			// bind value.
			rowset = das.select(null, sql, dataList);
			
			String call_type_cd = "";
			String call_time = "";
			String tutor_list = "";
			
			// Only the last row's values survive this loop. With no rows all three stay empty, so
			// call_time matches neither "10" nor "20" and the final branch is used.
			for(int i=0;i<rowset.size();i++)
			{
				temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				
				// A null column makes toString throw here. The catch below then logs it and the
				// method returns the still empty builder.
				call_type_cd = temp.get("call_type_cd").toString();
				call_time = temp.get("call_time").toString();
				tutor_list = temp.get("scall_tutor_rawid").toString(); 
			}
			
			// The schedule queries bind only the two off-times, so the group id must not stay in
			// front of them.
			dataList.clear();
			
			// Every slot inside the window is listed. APP_YN is 'Y' when at least one listed tutor
			// has no exception, no booking and no time record for that slot from today on. CALL_DT
			// is compared as a 'YYYY-MM-DD' string, which orders the same way as the date. Day
			// code '06' is never offered.
			if(call_time.equals("10"))
			{
				sql = "SELECT BT.DAY_CD, BT.HOUR_CD, BT.MINUTE_CD, BT.TIMEID, \n" +
					"DECODE(TL.CALL_COUNT, NULL, 'N', 0, 'N', 'Y') APP_YN \n" +
					"FROM ( \n" +
					"    SELECT DAY_CD, HOUR_CD, MINUTE_CD, TIMEID FROM SCALL_TIME_MST \n" +
					"    WHERE TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') \n" + 
					"\t AND DAY_CD <> '06' \n"+
					") BT \n" + 
					"LEFT JOIN ( \n" + 
					"    SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n" + 
					"    , COUNT(BT.SCALL_TUTOR_RAWID) OVER (PARTITION BY TIMEID) CALL_COUNT \n" + 
					"    FROM ( \n" + 
					"        SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n" + 
					"        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n" + 
					"        WHERE TM.RAWID IN ("+tutor_list+") \n" + 
					"    ) BT \n" + 
					"    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"    AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n" + 
					"    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"    AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
					"    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"    AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
					"    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n" + 
					") TL ON TL.TIMEID = BT.TIMEID \n" +
					"ORDER BY BT.HOUR_CD, BT.MINUTE_CD, BT.DAY_CD \n";
			}
			else if(call_time.equals("20"))
			{
				// Offers only starts at minutes 00, 20 and 40. A start counts only when the same
				// tutor on the same day also has the next 10-minute slot free: (1/24/60) * 10 is
				// ten minutes in Oracle date arithmetic, so 09:20 counts only if 09:30 is also
				// free. When no such follow-on slot matches, the scalar subquery yields NULL, the
				// comparison fails and the slot drops out.
				sql = "SELECT BT.DAY_CD, BT.HOUR_CD, BT.MINUTE_CD, BT.TIMEID, \n" + 
					"DECODE(TL.CALL_COUNT, NULL, 'N', 0, 'N', 'Y') APP_YN \n" + 
					"FROM ( \n" + 
					"    SELECT * FROM SCALL_TIME_MST \n" + 
					"    WHERE TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') \n" + 
					"    AND MINUTE_CD IN ('00', '20', '40') AND DAY_CD <> '06' \n" + 
					") BT \n" + 
					"LEFT JOIN ( \n" + 
					"    SELECT DISTINCT TIMEID, COUNT(SCALL_TUTOR_RAWID) OVER (PARTITION BY TIMEID) CALL_COUNT \n" + 
					"    FROM ( \n" + 
					"        SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n" + 
					"        , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n" + 
					"        FROM ( \n" + 
					"            SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n" + 
					"            FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n" + 
					"            WHERE TM.RAWID IN ("+tutor_list+") \n" + 
					"        ) BT \n" + 
					"        LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"        AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n" + 
					"        LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"        AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
					"        LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"        AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
					"        WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n" + 
					"    ) A \n" + 
					"    WHERE A.TIMEID <= ( \n" + 
					"        SELECT TIMEID FROM ( \n" + 
					"            SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n" + 
					"            , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n" + 
					"            FROM ( \n" + 
					"                SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n" + 
					"                FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n" + 
					"                WHERE TM.RAWID IN ("+tutor_list+") \n" + 
					"            ) BT \n" + 
					"            LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"            AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n" + 
					"            LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"            AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
					"            LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"            AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
					"            WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n" + 
					"            ORDER BY DAY_CD, HOUR_CD, MINUTE_CD \n" + 
					"        ) B \n" + 
					"        WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) AND A.DAY_CD = B.DAY_CD \n" + 
					"    ) \n" + 
					") TL ON TL.TIMEID = BT.TIMEID \n" + 
					"ORDER BY HOUR_CD, MINUTE_CD, DAY_CD \n";
			}
			else
			{
				// Reached for any call_time other than "10" or "20", including the empty value
				// left when the group query returns no rows. A start slot qualifies only when the
				// same tutor on the same day has it and the next three 10-minute slots free. For
				// example, 09:00 needs 09:10 free and needs 09:20 to qualify itself, which means
				// 09:30 free too. Only starts at minutes 00, 20 and 40 are offered.
				sql = "SELECT BT.DAY_CD, BT.HOUR_CD, BT.MINUTE_CD, BT.TIMEID, \n" +
					"DECODE(TL.CALL_COUNT, NULL, 'N', 0, 'N', 'Y') APP_YN \n" +
					"FROM ( \n" +
					"    SELECT * FROM SCALL_TIME_MST \n" +
					"    WHERE TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') \n" + 
					"\t AND MINUTE_CD IN ('00', '20', '40') AND DAY_CD <> '06' \n"+
					") BT \n" + 
					"LEFT JOIN ( \n" + 
					"    SELECT DISTINCT A.TIMEID, COUNT(SCALL_TUTOR_RAWID) OVER (PARTITION BY A.TIMEID) CALL_COUNT \n" + 
					"    FROM ( \n" + 
					"        SELECT A.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n" + 
					"        , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n" + 
					"        FROM ( \n" + 
					"            SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n" + 
					"            , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n" + 
					"            FROM ( \n" + 
					"                SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n" + 
					"                FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n" + 
					"                WHERE TM.RAWID IN ("+tutor_list+") \n" + 
					"            ) BT \n" + 
					"            LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"            AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n" + 
					"            LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"            AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
					"            LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"            AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
					"            WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n" + 
					"        ) A \n" + 
					"        WHERE A.TIMEID <= ( \n" + 
					"            SELECT TIMEID FROM ( \n" + 
					"                SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n" + 
					"                , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n" + 
					"                FROM ( \n" + 
					"                    SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n" + 
					"                    FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n" + 
					"                    WHERE TM.RAWID IN ("+tutor_list+") \n" + 
					"                ) BT \n" + 
					"                LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"                AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n" + 
					"                LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"                AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
					"                LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"                AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
					"                WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n" + 
					"            ) B \n" + 
					"            WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) AND A.DAY_CD = B.DAY_CD \n" + 
					"        ) AND A.MINUTE_CD IN ('00', '20', '40') \n" + 
					"        ORDER BY DAY_CD, HOUR_CD, MINUTE_CD \n" + 
					"    ) A \n" + 
					"    WHERE A.TIMEID <= ( \n" + 
					"        SELECT TIMEID FROM ( \n" + 
					"            SELECT A.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n" + 
					"            , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n" + 
					"            FROM ( \n" + 
					"                SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n" + 
					"                , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n" + 
					"                FROM ( \n" + 
					"                    SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n" + 
					"                    FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n" + 
					"                    WHERE TM.RAWID IN ("+tutor_list+") \n" + 
					"                ) BT \n" + 
					"                LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"                AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n" + 
					"                LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"                AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
					"                LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"                AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
					"                WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n" + 
					"            ) A \n" + 
					"            WHERE A.TIMEID <= ( \n" + 
					"                SELECT TIMEID FROM ( \n" + 
					"                    SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n" + 
					"                    , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n" + 
					"                    FROM ( \n" + 
					"                        SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n" + 
					"                        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n" + 
					"                        WHERE TM.RAWID IN ("+tutor_list+") \n" + 
					"                    ) BT \n" + 
					"                    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"                    AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n" + 
					"                    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"                    AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
					"                    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n" + 
					"                    AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
					"                    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n" + 
					"                ) B \n" + 
					"                WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) AND A.DAY_CD = B.DAY_CD \n" + 
					"            ) AND A.MINUTE_CD IN ('00', '20', '40') \n" + 
					"            ORDER BY DAY_CD, HOUR_CD, MINUTE_CD \n" + 
					"        ) B \n" + 
					"        WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 20)) AND A.DAY_CD = B.DAY_CD \n" + 
					"    ) \n" + 
					") TL ON TL.TIMEID = BT.TIMEID \n" + 
					"ORDER BY HOUR_CD, MINUTE_CD, DAY_CD \n";
			}
			
			// These two values fill the inclusive BETWEEN bounds in order and must be "HH24:MI:SS"
			// text, for example "09:00:00". Slot times are built as hour:minute:00, so a bound of
			// "12:00:00" still includes the 12:00 slot.
			dataList.add(am_off_time);
			dataList.add(pm_off_time);
			
			rowset = das.select(null, sql, dataList);
			
			// call_time is echoed so the caller knows which slot-length rule produced the grid.
			xml.append("<RESULT call_time=\""+call_time+"\">\n");
			
			for(int i=0;i<rowset.size();i++)
			{
				temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				
				xml.append("\t<SCHEDULE day_cd=\""+temp.get("day_cd")+
						"\" hour_cd=\""+temp.get("hour_cd")+
						"\" minute_cd=\""+temp.get("minute_cd")+
						"\" timeid=\""+temp.get("timeid")+
						"\" app_yn=\""+temp.get("app_yn")+"\" />\n");
			}
			
			xml.append("</RESULT>");
		}
		catch(Exception e)
		{
			// Failures are only logged. The XML built so far is returned, which may lack the
			// closing RESULT tag.
			logger.error(e);
		}
		
		return xml ;
	}
}
