package com.garvetec.bizwork.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Builds the tutor call schedule for one payment as a list of SCHEDULE elements, one per slot of
 * the time table.
 */
public class SQLSMCallSchedule{

	private String sql = ""; // $NON-NLS-1$
	private DAS3 das = null;

	private Logger logger = Logger.getLogger( this.getClass() );

	
	/**
	 * 학습 결제 기준으로 스케줄 조회
	 * @return StringBuilder
	 */
	@SuppressWarnings("unchecked") // $NON-NLS-1$
	public StringBuilder getContinueSchedule(String call_type, String scall_pay_trx_rawid, String am_off_time, String pm_off_time ){		
		// Returns only SCHEDULE lines, with no enclosing root element. On any exception the error
		// is logged and whatever was appended so far is returned, which is usually an empty
		// builder.
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		StringBuilder xml = new StringBuilder();
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// 1. 학습결제ID 기준으로 강사ID 얻고 및 call_time 얻기
			sql = "SELECT ST.SCALL_TUTOR_RAWID, PM.CALL_TIME FROM SCALL_TIME_TRX ST \n"+
				"INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = ST.SCALL_PAY_TRX_RAWID \n"+
				"INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID \n"+
				"WHERE ST.SCALL_PAY_TRX_RAWID = ? \n"+
				"GROUP BY ST.SCALL_TUTOR_RAWID, PM.CALL_TIME \n";

			// The first query's single bind is the payment id.
			dataList.add( scall_pay_trx_rawid );
			rowset = das.select(null, sql, dataList);

			String call_time = "";
			String tutor_list = "";
			// Step 1 groups by tutor and call time, so there is one row per tutor. All rows join
			// to the same payment's product, so every row carries the same call_time and the last
			// one read is kept.
			for(int i = 0; i < rowset.size(); i ++){
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				call_time	= temp.get("call_time").toString();
				// Columns are read back by lower-case name. For tutor ids 11 and 12 this builds
				// ",11,12".
				tutor_list	= tutor_list +","+ temp.get("scall_tutor_rawid");
			}
			// Drops the leading comma, so ",11,12" becomes "11,12". With no rows the string is
			// empty and substring(1) throws. The catch block then logs it and an empty result is
			// returned.
			tutor_list = tutor_list.substring(1);
			// The list is reused for the second query's binds, so the step 1 id must be cleared
			// first.
			dataList.clear();
			
			// 2. 스케줄 조회			
			// 2-1. sql 조건 - 콜타임별
			if( call_time.equals("10") ){
				// A 10-minute call needs only the slot itself. A tutor counts at a slot when there
				// is no SCALL_EX_TIME_MST row for that tutor and slot, and no booking or time
				// transaction on that slot dated today or later. The IN list is inlined because
				// its length varies. Its ids come from step 1.
				sql = "SELECT BT.DAY_CD, BT.HOUR_CD, BT.MINUTE_CD, BT.TIMEID, \n"+
					"DECODE(TL.CALL_COUNT, NULL, 'N', 0, 'N', 'Y') APP_YN \n"+
					"FROM ( \n"+
					"    SELECT DAY_CD, HOUR_CD, MINUTE_CD, TIMEID FROM SCALL_TIME_MST \n"+
					"    WHERE TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') \n"+
					"\t AND DAY_CD <> '06' \n"+
					") BT \n"+
					"LEFT JOIN ( \n"+
					"    SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"+
					"    , COUNT(BT.SCALL_TUTOR_RAWID) OVER (PARTITION BY TIMEID) CALL_COUNT \n"+
					"    FROM ( \n"+
					"        SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n"+
					"        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"+
					"        WHERE TM.RAWID IN ("+tutor_list+") \n"+
					"    ) BT \n"+
					"    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"    AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"+
					"    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"    AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+
					"    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"    AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+
					"    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"+
					") TL ON TL.TIMEID = BT.TIMEID \n"+
					"ORDER BY BT.HOUR_CD, BT.MINUTE_CD, BT.DAY_CD \n";
			}else if( call_time.equals("20") ){
				// A 20-minute call is listed only on minutes 00, 20 and 40. In Oracle date
				// arithmetic (1/24/60)*10 is ten minutes. A free slot is kept only if the same
				// tutor is also free ten minutes later on the same DAY_CD. If no later slot
				// matches, the subquery yields NULL, the comparison fails and the slot drops out.
				// For example, 09:00 counts only when 09:00 and 09:10 are both free.
				sql = "SELECT BT.DAY_CD, BT.HOUR_CD, BT.MINUTE_CD, BT.TIMEID, \n"+
					"DECODE(TL.CALL_COUNT, NULL, 'N', 0, 'N', 'Y') APP_YN \n"+
					"FROM ( \n"+
					"    SELECT * FROM SCALL_TIME_MST \n"+
					"    WHERE TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') \n"+
					"    AND MINUTE_CD IN ('00', '20', '40') AND DAY_CD <> '06' \n"+
					") BT \n"+
					"LEFT JOIN ( \n"+
					"    SELECT DISTINCT TIMEID, COUNT(SCALL_TUTOR_RAWID) OVER (PARTITION BY TIMEID) CALL_COUNT \n"+
					"    FROM ( \n"+
					"        SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"+
					"        , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"+
					"        FROM ( \n"+
					"            SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n"+
					"            FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"+
					"            WHERE TM.RAWID IN ("+tutor_list+") \n"+
					"        ) BT \n"+
					"        LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"        AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"+
					"        LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"        AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+
					"        LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"        AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+
					"        WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"+
					"    ) A \n"+
					"    WHERE A.TIMEID <= ( \n"+
					"        SELECT TIMEID FROM ( \n"+
					"            SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"+
					"            , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"+
					"            FROM ( \n"+
					"                SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n"+
					"                FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"+
					"                WHERE TM.RAWID IN ("+tutor_list+") \n"+
					"            ) BT \n"+
					"            LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"            AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"+
					"            LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"            AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+
					"            LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"            AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+
					"            WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"+
					"            ORDER BY DAY_CD, HOUR_CD, MINUTE_CD \n"+
					"        ) B \n"+
					"        WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) AND A.DAY_CD = B.DAY_CD \n"+
					"    ) \n"+
					") TL ON TL.TIMEID = BT.TIMEID \n"+
					"ORDER BY HOUR_CD, MINUTE_CD, DAY_CD \n";
			}else{
				// Any call_time other than "10" or "20" lands here. This branch reuses the
				// 20-minute chain, then requires a second start 20 minutes later that itself
				// passed the same check. So 09:00 counts only when 09:00, 09:10, 09:20 and 09:30
				// are all free for one tutor on that day.
				sql = "SELECT BT.DAY_CD, BT.HOUR_CD, BT.MINUTE_CD, BT.TIMEID, \n"+
					"DECODE(TL.CALL_COUNT, NULL, 'N', 0, 'N', 'Y') APP_YN \n"+
					"FROM ( \n"+
					"    SELECT * FROM SCALL_TIME_MST \n"+
					"    WHERE TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') \n"+
					"\t AND MINUTE_CD IN ('00', '20', '40') AND DAY_CD <> '06' \n"+
					") BT \n"+
					"LEFT JOIN ( \n"+
					"    SELECT DISTINCT A.TIMEID, COUNT(SCALL_TUTOR_RAWID) OVER (PARTITION BY A.TIMEID) CALL_COUNT \n"+
					"    FROM ( \n"+
					"        SELECT A.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"+
					"        , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"+
					"        FROM ( \n"+
					"            SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"+
					"            , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"+
					"            FROM ( \n"+
					"                SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n"+
					"                FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"+
					"                WHERE TM.RAWID IN ("+tutor_list+") \n"+
					"            ) BT \n"+
					"            LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"            AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"+
					"            LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"            AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+
					"            LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"            AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+
					"            WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"+
					"        ) A \n"+
					"        WHERE A.TIMEID <= ( \n"+
					"            SELECT TIMEID FROM ( \n"+
					"                SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"+
					"                , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"+
					"                FROM ( \n"+
					"                    SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n"+
					"                    FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"+
					"                    WHERE TM.RAWID IN ("+tutor_list+") \n"+
					"                ) BT \n"+
					"                LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"                AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"+
					"                LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"                AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+
					"                LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"                AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+
					"                WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"+
					"            ) B \n"+
					"            WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) AND A.DAY_CD = B.DAY_CD \n"+
					"        ) AND A.MINUTE_CD IN ('00', '20', '40') \n"+
					"        ORDER BY DAY_CD, HOUR_CD, MINUTE_CD \n"+
					"    ) A \n"+
					"    WHERE A.TIMEID <= ( \n"+
					"        SELECT TIMEID FROM ( \n"+
					"            SELECT A.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"+
					"            , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"+
					"            FROM ( \n"+
					"                SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"+
					"                , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"+
					"                FROM ( \n"+
					"                    SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n"+
					"                    FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"+
					"                    WHERE TM.RAWID IN ("+tutor_list+") \n"+
					"                ) BT \n"+
					"                LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"                AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"+
					"                LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"                AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+
					"                LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"                AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+
					"                WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"+
					"            ) A \n"+
					"            WHERE A.TIMEID <= ( \n"+
					"                SELECT TIMEID FROM ( \n"+
					"                    SELECT BT.SCALL_TUTOR_RAWID, TIMEID, DAY_CD, HOUR_CD, MINUTE_CD \n"+
					"                    , TO_DATE(HOUR_CD||':'||MINUTE_CD||':00', 'HH24:MI:SS') SAMPLE_DT \n"+
					"                    FROM ( \n"+
					"                        SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.TIMEID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD \n"+
					"                        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM \n"+
					"                        WHERE TM.RAWID IN ("+tutor_list+") \n"+
					"                    ) BT \n"+
					"                    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"                    AND SE.SCALL_TIME_TIMEID = BT.TIMEID \n"+
					"                    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"                    AND SB.SCALL_TIME_TIMEID = BT.TIMEID AND SB.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+
					"                    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID \n"+
					"                    AND ST.SCALL_TIME_TIMEID = BT.TIMEID AND ST.CALL_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+
					"                    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL \n"+
					"                ) B \n"+
					"                WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) AND A.DAY_CD = B.DAY_CD \n"+
					"            ) AND A.MINUTE_CD IN ('00', '20', '40') \n"+
					"            ORDER BY DAY_CD, HOUR_CD, MINUTE_CD \n"+
					"        ) B \n"+
					"        WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 20)) AND A.DAY_CD = B.DAY_CD \n"+
					"    ) \n"+
					") TL ON TL.TIMEID = BT.TIMEID \n"+
					"ORDER BY HOUR_CD, MINUTE_CD, DAY_CD \n";
			}
			
			// The bind order matches the BETWEEN. am_off_time is the lower bound and pm_off_time
			// the upper, both in HH24:MI:SS form such as "09:00:00". Swapping them makes BETWEEN
			// match nothing.
			dataList.add( am_off_time );
			dataList.add( pm_off_time );
			// APP_YN is 'Y' when at least one of the payment's tutors qualifies for the slot. It
			// is 'N' when the count is zero or the left join found nothing. Every time-table slot
			// in range is returned either way.
			rowset = das.select(null, sql, dataList);
			
			// Rows arrive ordered by hour, then minute, then day, so one time of day is listed
			// across all days before the next begins.
			for(int i = 0; i < rowset.size(); i ++){
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				xml.append("\t<SCHEDULE day_cd=\"" + temp.get("day_cd") + "\" hour_cd=\"" + temp.get("hour_cd")
					+ "\" minute_cd=\"" + temp.get("minute_cd") + "\" timeid=\"" + temp.get("timeid") 
					+ "\" app_yn=\"" + temp.get("app_yn") + "\" />\n");
			}			
		}catch(Exception e){
			logger.error(e);
		}
		
		return xml;
	}
		
}
