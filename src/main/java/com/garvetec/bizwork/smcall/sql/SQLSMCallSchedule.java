/*
 * Builds XML fragments and row lists that show which weekly call slots tutors can still take,
 * using Oracle queries run through DAS3 against the slot, tutor, exception, booking and call-time
 * tables. Each method creates a DAS3 handle, writes its statement into the shared sql field and
 * fills a bind list whose order must match the ? marks. Most methods then turn each returned row
 * map into SCHEDULE, TIME or CLASS_INFO elements. A tutor is free at a slot when no exception,
 * booking or call-time row matches it in the checked date range. Twenty- and forty-minute lessons
 * are found by chaining that test over the same tutor's consecutive 10-minute slots. Most failures
 * are caught and logged, and whatever was built so far is returned.
 */
package com.garvetec.bizwork.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Every input arrives as a String, including counts, dates and times, and is either parsed with
 * Integer.parseInt, bound as text or pasted into SQL text. Between calls the instance keeps only
 * the last query text and the last DAS3 handle in its fields.
 */
public class SQLSMCallSchedule{

	/**
	 * Query text of the running call. Every method overwrites it before each select, so two calls
	 * running on one instance at the same time would replace each other's statement. Calls on a
	 * shared instance must therefore not overlap.
	 */
	private String sql = ""; // $NON-NLS-1$
	/**
	 * Replaced with a new DAS3 for the configured database at the start of each method, and on
	 * every pass of the per-time loop in the verification method. It is never reused from an
	 * earlier call.
	 */
	private DAS3 das = null;

	/**
	 * Receives every exception the methods catch. Only the exception object is logged, so the
	 * failing statement and its bind values do not appear in the log.
	 */
	private Logger logger = Logger.getLogger( this.getClass() );

	
	/**
	 * 학습 결제 기준으로 스케줄 조회
	 * @return StringBuilder
	 */
	@SuppressWarnings("unchecked") // $NON-NLS-1$
	public StringBuilder getContinueSchedule(String call_type, String scall_pay_trx_rawid, String am_off_time, String pm_off_time ){		
		// Lists each weekly slot in the am_off_time to pm_off_time window for the tutors already
		// booked under one payment. Each slot is marked Y or N by whether at least one of those
		// tutors could still take a lesson there, for the lesson length of the payment's product.
		// The first query finds the tutors and that length, and the second picks one of three
		// availability statements by the length.
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		// Returned even when a step fails, so the caller always gets a builder, possibly empty.
		StringBuilder xml = new StringBuilder();
		
		try{
			// The database name comes from AppConfig. The same handle serves both queries of this
			// call.
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// 1. 학습결제ID 기준으로 강사ID 얻고 및 call_time 얻기
			sql = "SELECT ST.SCALL_TUTOR_RAWID, PM.CALL_TIME FROM SCALL_TIME_TRX ST \n"+
				"INNER JOIN SCALL_PAY_TRX SP ON SP.RAWID = ST.SCALL_PAY_TRX_RAWID \n"+
				"INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID \n"+
				"WHERE ST.SCALL_PAY_TRX_RAWID = ? \n"+
				"GROUP BY ST.SCALL_TUTOR_RAWID, PM.CALL_TIME \n";

			// The payment id is the only bind of the first query.
			dataList.add( scall_pay_trx_rawid );
			// Rows come back as LinkedHashMap objects keyed by lower-case column names, which is
			// why the loop reads call_time and scall_tutor_rawid in lower case.
			rowset = das.select(null, sql, dataList);

			// All rows join through the same payment and product, so they share one CALL_TIME. The
			// loop simply keeps the last row's value.
			String call_time = "";
			String tutor_list = "";
			for(int i = 0; i < rowset.size(); i ++){
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				call_time	= temp.get("call_time").toString();
				// Builds text such as ",5,9": each id gets a leading comma and the first comma is
				// cut after the loop. The ids are pasted into the IN lists of the schedule query
				// text, not bound.
				tutor_list	= tutor_list +","+ temp.get("scall_tutor_rawid");
			}
			// Turns ",5,9" into "5,9". When the first query returns no rows the string is still
			// empty, so substring(1) throws StringIndexOutOfBoundsException. The catch below logs
			// it and an empty builder is returned.
			tutor_list = tutor_list.substring(1);
			// Empties the bind list so the schedule query, whose only ? marks are the two window
			// bounds, does not also receive the payment id.
			dataList.clear();
			
			// 2. 스케줄 조회			
			// 2-1. sql 조건 - 콜타임별
			if( call_time.equals("10") ){
				// Ten-minute lessons. BT is every slot whose HH:MI:00 lies inside the inclusive
				// window, with day code 06 left out. TL lists each pair of listed tutor and slot
				// with no exception row and no booking or call-time row dated today or later.
				// APP_YN is Y when TL's tutor count for the slot is above zero; a slot with no TL
				// match has a NULL count and gets N.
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
				// Twenty-minute lessons. Only slots at minute 00, 20 or 40 are offered. A tutor's
				// row A survives only when the correlated subquery finds the same tutor free on
				// the same day exactly 10 minutes later; (1/24/60)*10 is 10 minutes as a fraction
				// of a day. If no such row exists the subquery yields NULL, A.TIMEID <= NULL is
				// not true and the row drops. Example: a tutor free at 10:20 but booked at 10:30
				// adds nothing to 10:20.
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
				// Any other CALL_TIME, including an empty one, takes the 40-minute chain. The
				// middle block keeps 20-minute-capable starts at minute 00, 20 or 40. The outer
				// test keeps a start only when the same tutor has another such start 20 minutes
				// later. The tutor must therefore be free at t, t+10, t+20 and t+30: 10:00 counts
				// only if 10:00, 10:10, 10:20 and 10:30 are all free.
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
			
			// Bound in text order, lower bound of BETWEEN first, then upper. Both are parsed with
			// the HH24:MI:SS mask, so they must be time text in that shape.
			dataList.add( am_off_time );
			dataList.add( pm_off_time );
			// Whichever branch was chosen has exactly two ? marks, both inside BT, so the two
			// values just added are the whole bind list.
			rowset = das.select(null, sql, dataList);
			
			for(int i = 0; i < rowset.size(); i ++){
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				// One self-closing SCHEDULE element per row, in the query's hour, minute, day
				// order. A key with no value is concatenated as the text null.
				xml.append("\t<SCHEDULE day_cd=\"" + temp.get("day_cd") + "\" hour_cd=\"" + temp.get("hour_cd")
					+ "\" minute_cd=\"" + temp.get("minute_cd") + "\" timeid=\"" + temp.get("timeid") 
					+ "\" app_yn=\"" + temp.get("app_yn") + "\" />\n");
			}			
		}catch(Exception e){
			// A failure in either query or in building tutor_list ends here. The builder holds
			// only the elements appended before the failure.
			logger.error(e);
		}
		
		// Returned as bare SCHEDULE lines with no root element, unlike the group variant, which
		// wraps its rows in RESULT.
		return xml;
	}
		



	
	/**
	 * 그룹 > 계속 수업
	 */
	public StringBuilder getGroupContinueSchedule(String scall_group_rawid, String am_off_time, String pm_off_time)
	{
		// Gives the same slot availability as the payment-based schedule, but the tutor and lesson
		// length come from a group record. The output is wrapped in a RESULT element that carries
		// call_time.
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		StringBuilder xml = new StringBuilder();
		
		LinkedHashMap<Object, Object> temp;
		
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			/**
			 * 구독정보 & 계속수업 가능 튜터 목록
			 */
			sql = "SELECT DISTINCT SG.CALL_TYPE_CD,SG.SCALL_TUTOR_RAWID,PM.CALL_TIME \n"
				+ "        FROM SCALL_GROUP_MST SG \n"
				+ "  INNER JOIN SCALL_PAY_TRX SP ON SP.SCALL_GROUP_RAWID = SG.RAWID \n"
				+ "  INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID \n"
				+ "       WHERE SG.RAWID = ? ";
			
			// The group id is the only bind. The list is cleared again before the schedule query.
			dataList.add(scall_group_rawid);
			
			rowset = das.select(null, sql, dataList);
			
			String call_type_cd = "";
			String call_time = "";
			String tutor_list = "";
			
			// Unlike the payment variant, tutor_list is overwritten rather than appended, so it
			// ends as the single tutor id of the last row. DISTINCT over call type, tutor and call
			// time can still give several rows when the group's payments use different products.
			// Only the last row's values then reach the schedule query.
			for(int i=0;i<rowset.size();i++)
			{
				temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				
				// If a map holds null for one of these columns, toString() throws
				// NullPointerException. The catch then leaves the builder empty.
				call_type_cd = temp.get("call_type_cd").toString();
				call_time = temp.get("call_time").toString();
				tutor_list = temp.get("scall_tutor_rawid").toString(); 
			}
			
			// Clears the group id so the schedule query receives only the two window bounds.
			dataList.clear();
			
			// With no group rows, call_time stays empty and falls through to the 40-minute branch,
			// and tutor_list is empty, so each IN list in the text becomes IN ().
			if(call_time.equals("10"))
			{
				// Same 10-minute query as the payment-based method. Because tutor_list is a single
				// id here, APP_YN reflects that one tutor's free slots.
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
				// Same 20-minute query as the payment-based method: a slot counts only when the
				// tutor is also free on the same day 10 minutes later.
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
				// Same 40-minute chain as the payment-based method. The tutor needs four
				// consecutive free 10-minute slots starting at minute 00, 20 or 40.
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
			
			// The two window bounds fill the only two ? marks, both inside BT, lower bound first.
			dataList.add(am_off_time);
			dataList.add(pm_off_time);
			
			rowset = das.select(null, sql, dataList);
			
			// The RESULT root is opened only after the schedule query returns. A failure before
			// this point therefore yields an empty builder rather than an unclosed root.
			xml.append("<RESULT call_time=\""+call_time+"\">\n");
			
			for(int i=0;i<rowset.size();i++)
			{
				temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				
				// Same attribute set and order as the payment-based output, so both results can be
				// read the same way apart from the wrapper.
				xml.append("\t<SCHEDULE day_cd=\""+temp.get("day_cd")+
						"\" hour_cd=\""+temp.get("hour_cd")+
						"\" minute_cd=\""+temp.get("minute_cd")+
						"\" timeid=\""+temp.get("timeid")+
						"\" app_yn=\""+temp.get("app_yn")+"\" />\n");
			}
			
			// Closing the root after the loop keeps every SCHEDULE line inside RESULT.
			xml.append("</RESULT>");
		}
		catch(Exception e)
		{
			// On failure the builder is returned empty or, if the failure came after the select,
			// with RESULT still open.
			logger.error(e);
		}
		
		return xml ;
	}

	
	
	/**
	 * Finds, for one calendar day, one free tutor per start time who could take a make-up lesson
	 * of the payment's call type and length. It returns SCHEDULE elements with that tutor, an
	 * HH:MI time and the slot id. Unlike the weekly queries, busy checks look only at bookings and
	 * call-time rows dated on select_day itself. Tutors qualify by flag columns rather than by an
	 * assigned list.
	 */
	public StringBuilder getMakeupSchedule(String select_day, String scall_pay_trx_rawid, String am_off_time, String pm_off_time) {
		StringBuilder xml = new StringBuilder();
		// Typed as String because every bind here, dates included, is passed as text.
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ SELECT SP.CALL_TYPE_CD, PM.CALL_TIME \n" + "FROM SCALL_PAY_TRX SP \n"
					+ "INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID \n" + "WHERE SP.RAWID = ? \n";
			dataList.add(scall_pay_trx_rawid);

			// get(0) assumes the payment exists. With no row it throws IndexOutOfBoundsException
			// and the method returns an empty builder. Only the first row is read.
			LinkedHashMap<Object, Object> temp1 = (LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0);
			String call_type = temp1.get("call_type_cd").toString();
			String call_time = temp1.get("call_time").toString();
			// Clearing here lets each branch below build its own bind list from position one.
			dataList.clear();

			// Phone lessons ignore call_time. Any call_type other than P goes to the video
			// branches, which are split by call_time.
			if (call_type.equals("P")) { // phone call
				// ST.DAY_CD is compared with the weekday number of select_day minus one.
				// TO_DATE(?) has no mask, so select_day must match the session's default date
				// format, and the 'D' numbering follows the session's territory setting.
				// ROW_NUMBER over TEACH_ORDER with RN = 1 keeps the tutor with the lowest
				// TEACH_ORDER per slot; ties are settled by the database.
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
				// Bind order must follow the ? marks: DEL_YN N, teaching flag Y, TEST_YN N,
				// WRITE_YN N and CALL_YN Y for the tutor filter, then select_day for the weekday.
				dataList.add("N");
				dataList.add("Y");
				dataList.add("N");
				dataList.add("N");
				dataList.add("Y");
				dataList.add(select_day);

				// Start and end of select_day for the booking range, then the same pair for the
				// call-time range. Appending 23:59:59 makes the upper bound cover the whole day.
				dataList.add(select_day);
				dataList.add(select_day + " 23:59:59");
				dataList.add(select_day);
				dataList.add(select_day + " 23:59:59");

				// Window bounds for the SUBSTR(TIMEID, 3, 4) test, which reads the hour and minute
				// digits of the slot id; for 011020 that is 1020.
				dataList.add(am_off_time);
				dataList.add(pm_off_time);
			} else { // video call
				// Video lessons of 20 minutes use one level of chaining; any other call_time uses
				// two.
				if (call_time.equals("20")) {
					// A tutor's row A is kept when MIN(TIMEID) over that tutor's free rows exactly
					// 10 minutes later is not below A's id, which holds whenever such a row
					// exists. All rows belong to select_day's weekday, so no day match is needed.
					// Starts at minute 00, 20 or 40 inside the window then remain, and RN = 1
					// picks the lowest TEACH_ORDER per slot.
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
					// Twenty-five binds in text order. Ten go to block A (five tutor flags,
					// weekday date, two booking bounds, two call-time bounds), then the same ten
					// to block B, then the three minute codes, then the window.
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

					// Second copy of the ten block binds, for the B subquery that looks 10 minutes
					// ahead.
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

					// Minute codes 00, 20 and 40, for MINUTE_CD IN (?, ?, ?).
					dataList.add("00");
					dataList.add("20");
					dataList.add("40");
					dataList.add(am_off_time);
					dataList.add(pm_off_time);
				} else {
					// Forty-minute video lessons. The inner part repeats the 20-minute test and
					// keeps 20-minute-capable starts at minute 00, 20 or 40. The outer test then
					// requires the same tutor to have another such start 20 minutes later.
					// Example: 10:00 survives only if the tutor is free at 10:00, 10:10, 10:20 and
					// 10:30 on select_day.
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
					// Forty-eight binds in text order. The first 23 values feed the outer A part:
					// ten for its A block, ten for its 10-minute B block and three minute codes.
					// The same 23 feed the outer B part, and the two window bounds come last.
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

					// Ten binds for the 10-minute lookahead block inside the outer A part.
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

					// Minute codes that close the outer A part.
					dataList.add("00");
					dataList.add("20");
					dataList.add("40");

					// Start of the second 23-value group, which feeds the outer B subquery that
					// looks 20 minutes ahead.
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

					// Minute codes that close the outer B part.
					dataList.add("00");
					dataList.add("20");
					dataList.add("40");

					// Window bounds, applied last to the surviving start times.
					dataList.add(am_off_time);
					dataList.add(pm_off_time);
				}
			}

			// Runs whichever branch was built. The bind count must equal that branch's ? count:
			// 12, 25 or 48.
			rowset = das.select(null, sql, dataList);

			for (int i = 0; i < rowset.size(); ++i) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);

				// substring(2, 4) and substring(4, 6) take the hour and minute digits, so 011020
				// prints time 10:20. The cast and substrings need a String id of at least six
				// characters; anything else throws and is logged by the catch.
				String timeid = (String) temp.get("timeid");
				xml.append("\t<SCHEDULE tutor_rawid=\"" + temp.get("tutor_rawid") + "\" time=\"" + timeid.substring(2, 4) + ":" + timeid.substring(4, 6) + "\" timeid=\"" + timeid + "\" />\n");
			}
		} catch (Exception e) {
			// The builder is returned with the elements appended before the failure, usually none.
			logger.error(e);
		}

		return xml;
	}


	

	
	/**
	 * Checks a ^-separated list of chosen slot ids against tutor availability. It returns a RESULT
	 * document holding a SAME_TUTOR flag and CLASS_INFO entries that name a tutor per class. For
	 * 40-minute lessons the ids are read as pairs, start then second half, and one combined query
	 * runs. Otherwise each id is queried alone and the per-id results are interleaved by class
	 * number.
	 */
	@SuppressWarnings("unchecked")
	public StringBuilder verifySelectedCalltime(
		String call_type, String selected_time_list,
		String period, String class_minute, String class_cnt
	) {
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		// The quoted lists feed the CLASS_INFO output; the mark strings and param lists carry the
		// same ids into the query as binds.
		String time_list = "", time_list2 = "";
		String time_marks = "", time_marks2 = "";
		LinkedList<String> time_params = new LinkedList<String>();
		LinkedList<String> time_params2 = new LinkedList<String>();
		// split takes a regular expression, so the caret is escaped to match a literal ^. An empty
		// input yields one empty element.
		String[] split_time_list = selected_time_list.split("\\^");
		// One slot per selected id. Only the per-time branch fills it, and a slot stays null when
		// its query returns nothing or fails.
		String[] class_time_info = new String[split_time_list.length];
		
		LinkedHashMap<Object, Object> temp;
		StringBuilder xml = new StringBuilder();
		
		// Becomes Y as soon as a row's TIME_CNT equals the expected count and is never reset. In
		// the per-time branch, one matching time therefore marks the whole result Y.
		String same_tutor = "N";
		
		int i, j, t, c, m, compare_count;
		
		
		
		// 40분 수업 일때 먼저 교사를 찾고 해당 교사가 다른 수업과 겹치지 않을 경우
		// 10분 이후 수업 가능 교사에 대해서 대조해서 수업 가용여부를 조회한다.
		if (class_minute.equals("40")) {
			
			// Even positions go to the first lists and odd positions to the second. For A^B^C^D,
			// time_params is [A, C] and time_params2 is [B, D], and both mark strings end as ?,?.
			for (i=0; i<split_time_list.length; i++) {
				
				// 선택한 시간은 바인드 변수로 전달한다.
				if (class_minute.equals("40") && i % 2 != 0) {
					time_list2 = time_list2.concat(",'" + split_time_list[i] + "'");
					time_marks2 = time_marks2.concat(",?");
					time_params2.add(split_time_list[i]);
				}
				else {
					// time_list keeps the quoted start ids, e.g. 'A','C', which are repeated later
					// to label the same-tutor output.
					time_list = time_list.concat(",'" + split_time_list[i] + "'");
					time_marks = time_marks.concat(",?");
					time_params.add(split_time_list[i]);
				}
			}
			
			// Strips the leading comma from each list. This runs before the try, so a single
			// selected id leaves time_list2 empty and substring(1) throws
			// StringIndexOutOfBoundsException straight to the caller.
			time_list = time_list.substring(1);
			time_marks = time_marks.substring(1);
			if (class_minute.equals("40")) {
				time_list2 = time_list2.substring(1);
				time_marks2 = time_marks2.substring(1);
			}
		
			try {
				
				// The inner A part keeps the even-position starts in time_marks whose same-day
				// slot 10 minutes later is also free for the tutor. The outer test requires the
				// same tutor to have such a free pair starting 20 minutes later at an odd-position
				// id in time_marks2. Busy means an exception row, or a booking or call-time row
				// whose CALL_DT compares greater than today's date text.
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
				
				// TIME_CNT counts a tutor's surviving rows: TEACH_ORDER is one value per tutor, so
				// every row in the window is a peer and the count covers them all. Rows sort by
				// TIME_CNT descending, then TIMEID, TEACH_ORDER and tutor id. The twenty flag
				// binds are four copies of the eligibility filter, one per tutor block in text
				// order.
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
				
				dataList.addAll(10, time_params); // 첫 번째 시간 목록 (앞 두 서브쿼리 조건 뒤)
				dataList.addAll(time_params2); // 두 번째 시간 목록
				
				rowset = das.select(null, sql, dataList);
				
				// With no rows, or after a caught failure, the method skips to the end and returns
				// an empty builder with no RESULT element.
				if ( rowset.size() > 0 ) {
					
					String class_info = "", group_time_list = "";
					
					// group_time_list repeats the quoted start ids once per class. With time_list
					// 'A','C' and class_cnt 2 it becomes 'A','C','A','C', so compare_count is 4. A
					// class_cnt of 0 leaves it empty and substring(1) throws; a non-number throws
					// NumberFormatException. Both are caught below.
					for(i=0; i<Integer.parseInt(class_cnt); i++) {
						group_time_list = group_time_list.concat("," + time_list);
					}
					group_time_list = group_time_list.substring(1);
					
					// compare_count is the number of entries the same-tutor path will emit, starts
					// times classes.
					compare_count = group_time_list.split(",").length;
					
					for (i=0; i<rowset.size(); i++) {
						
						temp = (LinkedHashMap<Object, Object>)rowset.get(i);
						
						// A tutor whose TIME_CNT equals compare_count gets every entry of
						// group_time_list, quotes stripped, and the scan stops. Example: class_cnt
						// 1 with starts A and C gives compare_count 2. A tutor free for both has
						// TIME_CNT 2, so the output names that tutor for A and C and SAME_TUTOR
						// becomes Y.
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
							
							// Otherwise the row is emitted as it is, with its own timeid and
							// tutor, and the scan goes on to the next row.
							class_info = class_info.concat(
								"\t<CLASS_INFO timeid=\"" +
								temp.get("timeid") +
								"\" tutor_rawid=\"" +
								temp.get("scall_tutor_rawid") + "\" />\n");
						}
							
						// Caps the mixed output at compare_count rows. With compare_count 2 the
						// loop stops after rows 0 and 1 even if more rows exist.
						if (compare_count - 1 == i) {
							break;
						}
					}
					
					xml.append("<RESULT>\n");
					// SAME_TUTOR precedes the CLASS_INFO lines, which were gathered before the
					// document was opened.
					xml.append("\t<SAME_TUTOR>" + same_tutor + "</SAME_TUTOR>\n");
					xml.append(class_info);
					xml.append("</RESULT>\n");
					
					// The success path returns here, from inside the try.
					return xml;
				}
			}
			catch (Exception e) {
				// A failure in the 40-minute path is only logged; the method then returns the
				// still empty builder.
				logger.error(e);
			}
		}
		else {
			
			// The per-time branch always opens RESULT, even if every query fails.
			xml.append("<RESULT>\n");
			
			for (i=0; i<split_time_list.length; i++) {
				
				// time_list now holds a single quoted id, so group_time_list below has one
				// element.
				time_list = "'" + split_time_list[i] + "'";
				
				try {
					
					// A new DAS3 and a cleared bind list are set up for every selected id, so each
					// query starts from an empty bind list.
					das = new DAS3(AppConfig.getInstance().getDBName());
					
					dataList.clear();
					
					if (call_type.equals("P")) {
						
						// Phone lessons need only the slot itself: call-enabled tutors with no
						// exception there and no booking or call-time row there dated after today.
						// The selected id is bound first because its ? comes before the flag marks
						// in the text. Rows are ordered only by TIME_CNT.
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
						
						dataList.add(split_time_list[i]); // 선택 시간
								
						dataList.add("Y"); // TR 강의여부
						dataList.add("N"); // TR 강사 삭제여부
						dataList.add("N"); // TR 강사 테스트여부
						dataList.add("N"); // TR 강사 글강여부
						dataList.add("Y"); // TR 전화 수업여부
					}
					else {
						
						// Twenty-minute video check for one id. A tutor's row survives when the
						// same tutor is free on the same day 10 minutes later and the slot is the
						// selected id. Tutors with any booking or call-time row at that id whose
						// CALL_DT is later than SYSDATE are excluded. Rows sort by TIME_CNT, then
						// tutor id.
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
						
						// Bind order: five flags for the A block, five for the 10-minute B block,
						// then the selected id three times, for TIMEID IN (?) and the two NOT IN
						// subqueries.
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
						
						dataList.add(split_time_list[i]); // 선택 시간
						dataList.add(split_time_list[i]); // 선택 시간
						dataList.add(split_time_list[i]); // 선택 시간
					}
					
					// Each query covers one id and returns at most one row per tutor, so TIME_CNT
					// is 1 for every tutor here.
					rowset = das.select(null, sql, dataList);
					
					if (rowset.size() > 0) {
						
						String class_info = "";
						
						String group_time_list = time_list;
						
						// Since TIME_CNT is 1, the same-tutor path applies only when class_cnt is
						// 1. Larger counts collect up to class_cnt different tutor rows for this
						// id instead.
						compare_count = Integer.parseInt(class_cnt);
						
							for (m=0; m<rowset.size(); m++) {
								
								temp = (LinkedHashMap<Object, Object>)rowset.get(m);
								
								if (Integer.parseInt(temp.get("time_cnt").toString()) == compare_count) {
									
									same_tutor = "Y";
									
									for (j=0; j<compare_count; j++) {
										
										// Each entry gets a leading comma so the output loop can
										// split entries apart; substring(1) later removes the
										// first one. With class_cnt 2 and tutors 5 and 9 the slot
										// holds the entry for 5, a comma, then the entry for 9.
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
								
								// Stops after class_cnt rows, so each id contributes at most
								// class_cnt entries.
								if (compare_count - 1 == m) {
									break;
								}
							}
							
						// Stores this id's entries by position. With no rows the slot stays null
						// and the output loop skips it.
						class_time_info[i] = class_info.substring(1);
					}
				}
				catch (Exception e) {
					// A failure for one id is logged and the loop continues with the next id; that
					// id's slot stays null.
					logger.error(e);
				}
			}
			
			// Written once, after all ids, so it reports whether any id matched.
			xml.append("\t<SAME_TUTOR>" + same_tutor + "</SAME_TUTOR>\n");
			
			String[] class_info_list;
			
			// Output is grouped by class number, then by selected time. With two times and
			// class_cnt 2, the order is t0c0, t1c0, t0c1, t1c1. A null slot is skipped. Every
			// other slot must hold at least class_cnt entries. Otherwise the index throws outside
			// the try.
			for (c=0; c<Integer.parseInt(class_cnt); c++) {
				
				for (t=0; t<class_time_info.length; t++) {
					
					if (class_time_info[t] == null) continue;
					class_info_list = class_time_info[t].split(",");
					xml.append(class_info_list[c]);
				}
			}
			
			xml.append("</RESULT>\n");
		}
		
		// Returns the per-time document, or an empty builder for a 40-minute request that found
		// nothing or failed inside the try.
		return xml;
	}





	/**
	 * Resolves comma-separated slot ids to candidate tutors, but returns a list. Phone and
	 * 40-minute requests get the raw query rows. Other requests get one map per id, from the id to
	 * tutor^timeid pairs, when returnGb is list, or a one-element list holding a StringBuilder of
	 * CLASS_INFO lines when returnGb is xml. Ids are pasted into the SQL as quoted literals rather
	 * than bound.
	 */
	public LinkedList<Object> continueSelectedCalltime(String call_type, String selected_time_list,
			String period, String class_minute, String class_cnt, String returnGb) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> tempRowset = new LinkedList<Object>();
		String time_list = "";
		String time_list2 = "";
		// Split on commas here, not on carets as in the verification method.
		String[] split_time_list = selected_time_list.split(","); // 선택된 Call time list
		// One slot per id, filled only in xml mode of the per-id path.
		String[] class_time_info = new String[split_time_list.length];
		String same_tutor = "N";
		StringBuilder xml = new StringBuilder();

		for (int i = 0; i < split_time_list.length; i++) {
			// 40분일 경우에는 짝수 인덱스의 timeid는 time_list에, 그외의 timeid는 time_list2에 저장
			// SQL 문자열 리터럴에 들어가므로 작은따옴표는 이스케이프
			if (class_minute.equals("40")&&i%2!=0) time_list2 = time_list2.concat(",'" + split_time_list[i].replace("'", "''") + "'");
			else time_list = time_list.concat(",'" + split_time_list[i].replace("'", "''") + "'");
		}
		// Strips the leading comma. An empty selected_time_list still yields one empty id, so
		// time_list becomes ''.
		time_list = time_list.substring(1);
		// time_list2 is trimmed only when something was added, so a single 40-minute id leaves it
		// empty without an exception, and the IN list built from it is empty.
		if (class_minute.equals("40")&&time_list2.length()>0) time_list2 = time_list2.substring(1);

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// call_type == P : 선택된 timeid 조회
			if (call_type.equals("P")) {
				// Phone: every call-enabled tutor free at any id in time_list, with TIME_CNT the
				// number of those ids the tutor is free at, sorted by TIME_CNT descending. Only
				// time_list is used, so with class_minute 40 the odd-position ids are left out of
				// the phone query.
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
				// Binds for the five tutor flags in text order: teaching flag, DEL_YN, TEST_YN,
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
					// Forty-minute video uses the same pairing as the verification query.
					// Even-position ids in time_list are starts and odd-position ids in time_list2
					// are the second halves 20 minutes later. The rows are returned raw, sorted by
					// TIME_CNT descending.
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
						// Twenty flag binds, five per tutor block in text order: teaching Y,
						// deleted N, test N, written N, video Y.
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
					// Each id is queried alone. timeMap is made per id and ends with one entry,
					// from that id to its comma-joined tutor^timeid pairs.
					for (int i = 0; i < split_time_list.length; i++) {
						LinkedHashMap<Object, Object> timeMap = new LinkedHashMap<Object, Object>();
						time_list = "'" + split_time_list[i].replace("'", "''") + "'";
						dataList.clear();
						// Twenty-minute test for one id with a wider busy rule. Each side unions
						// rows free against period (no booking or call-time row with CALL_DT after
						// period) with rows free against today's date text, so a slot is free if
						// either cutoff leaves it unbooked. A start survives when the tutor is
						// free, by that rule, 10 minutes later the same day. Tutor flags are
						// literals, so only period is bound.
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
							// period fills the four CALL_DT > ? marks: booking and call-time in
							// the A part, then the same two in the B part.
							dataList.add(period);
							dataList.add(period);
							dataList.add(period);
							dataList.add(period);
						rowset = das.select(null, sql, dataList);

						if (rowset.size()>0) {
							String class_info = "";
							String group_time_list = time_list;
							// Each query covers one id and one row per tutor, so TIME_CNT is 1.
							// The same-tutor path therefore applies only when class_cnt is 1;
							// otherwise up to class_cnt rows are taken as they come, ordered by
							// tutor id.
							int compare_count = Integer.parseInt(class_cnt);

							for (int m = 0; m < rowset.size(); m++) {
								LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(m);

								if (Integer.parseInt(temp.get("time_cnt").toString())==compare_count) {

									for (int j = 0; j < compare_count; j++) {
										class_info = class_info.concat(",");
										// List mode writes tutor^timeid, e.g. 5^011020; xml mode
										// writes a CLASS_INFO line. Both modes prefix a comma, and
										// the first comma is cut when the result is stored.
										if (returnGb.equals("list")) class_info = class_info.concat(temp.get("scall_tutor_rawid")+"^"+group_time_list.split(",")[j].replaceAll("'",""));
										else class_info = class_info.concat("\t<CLASS_INFO timeid=\""+group_time_list.split(",")[j].replaceAll("'","")+"\" tutor_rawid=\""+temp.get("scall_tutor_rawid")+"\" />\n");
									}
									break;
								} else {

									class_info = class_info.concat(",");
									if (returnGb.equals("list")) class_info = class_info.concat(temp.get("scall_tutor_rawid")+"^"+temp.get("timeid"));
									else class_info = class_info.concat("\t<CLASS_INFO timeid=\""+temp.get("timeid")+"\" tutor_rawid=\""+temp.get("scall_tutor_rawid")+"\" />\n");

									// Ends the scan after class_cnt rows. The check sits only in
									// the else because the matching path already breaks.
									if ((compare_count - 1) == m) {
										break;
									}
								}
							}
							if (returnGb.equals("list")) {
								// The map key is the id as given, before quote doubling. The value
								// drops the leading comma, e.g. 5^011020,9^011020.
								timeMap.put(split_time_list[i], class_info.substring(1));
								tempRowset.add(timeMap);
							} else {
								// Xml mode keeps the entries per position for the interleaving
								// below. An id with no rows leaves its slot null.
								class_time_info[i] = class_info.substring(1);
							}
						}
						// Runs on every pass, so after the loop rowset in list mode is tempRowset,
						// with one map per id that returned rows.
						if (returnGb.equals("list")) rowset = tempRowset;
					}
					if (returnGb.equals("xml")) {
						// Xml mode writes SAME_TUTOR and the interleaved CLASS_INFO lines with no
						// RESULT root around them.
						xml.append("\t<SAME_TUTOR>"+same_tutor+"</SAME_TUTOR>\n");
						// The output is grouped by class index, then by time. With two times and
						// class_cnt 2 the order is time0[0], time1[0], time0[1], time1[1]. Each
						// non-null class_time_info entry must hold at least class_cnt comma-separated
						// elements.
						for (int c = 0; c < Integer.parseInt(class_cnt); c++) {
							for (int t = 0; t < class_time_info.length; t++) {
								if (class_time_info[t] == null) continue;
								String[] temp = class_time_info[t].split(",");
								xml.append(temp[c]);
							}
						}
						// The last query's raw rows are discarded and replaced by the builder, so
						// callers receive a one-element list.
						rowset.clear();
						rowset.add(xml);
					}
				}
			}
		} catch (Exception e) {
			// On failure the list returned is whatever rowset referred to at that moment: raw rows
			// of a completed query, the accumulated maps, or the empty initial list.
			logger.error(e);
		}
		return rowset;
	}

	
	/**
	 * 해당 요일에 시간 기준으로 가능한 칸이 몇칸인지 조회
	 * @param call_type
	 * @param class_minute
	 * @param am_off_time
	 * @param pm_off_time
	 * @return
	 */
	public StringBuilder getReferSchedule(String call_type, String class_minute, String am_off_time, String pm_off_time) {
		// Counts, for each weekly slot in the window with day 06 left out, how many tutors could
		// still start a lesson there. It returns TIME elements inside RESULT with that count in
		// use_cnt. Video counts subtract busy tutors from the total of eligible video tutors;
		// phone counts add up free call tutors slot by slot.
		StringBuilder xml = new StringBuilder();
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
				
		try {
			this.das = new DAS3(AppConfig.getInstance().getDBName());
			
			// Any call_type other than V, P included, takes the phone count.
			if (call_type.equals("V")) {
				// 20분 기준을 가능패턴으로 할 경우
				if (class_minute.equals("20")) { 
					// A and the one-row TUTOR_CNT subquery share no column name, so NATURAL JOIN
					// acts as a cross join and puts the same total on every slot. The busy side
					// counts distinct eligible video tutors per slot from exceptions (day 06 left
					// out), bookings and call-time rows dated after today. A busy id whose
					// tens-of-minute digit is odd loses 10, e.g. 011030 becomes 11020, and the '0'
					// prefix restores 011020.
					this.sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ \n" +
						"SELECT DAY_CD, HOUR_CD, MINUTE_CD, TIMEID, (TUTOR_CNT - NVL(TUTOR_COUNT, 0)) CLASS_CNT \n" + 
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
						"        WHERE SUBSTR(SE.SCALL_TIME_TIMEID, 1, 2) <> '06' \n" + 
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
					
					// Sixteen binds in text order: window lower and upper bound, excluded day 06,
					// five flags for the tutor total, five for the busy tutors' outer filter, then
					// the minute codes.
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
					// The minute filter keeps starts at 00, 20 and 40. Busy tutors pass the same
					// flag filter as the total and are counted once each, so TUTOR_CNT minus the
					// NVL'd busy count cannot go below zero.
					dataList.add("00");
					dataList.add("20");
					dataList.add("40");
				} else { // 40분 기준에 맞게
					// Only the outer tutor total takes bound values (8). The busy subqueries use
					// literal flag values, so editing those conditions changes neither the binding
					// list nor its count. The extra UNION shifts each busy slot back 20 minutes,
					// for example 011040 to 011020, so a slot also counts as busy when a 40-minute
					// class starting there would run into it. The count is clamped at 0.
					this.sql = "/* use:WEB; method-name:" +this.getClass().getName() + " */ \n" +
							"SELECT DAY_CD, HOUR_CD, MINUTE_CD, TIMEID, CASE " +
							"\tWHEN (TUTOR_CNT - NVL(TUTOR_COUNT, 0)) <= 0 THEN 0" + 
							"\tELSE (TUTOR_CNT - NVL(TUTOR_COUNT, 0))END CLASS_CNT  \n" +  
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
							"LEFT JOIN ( \n" + 
							"    SELECT COUNT(DISTINCT SCALL_TUTOR_RAWID) TUTOR_COUNT, SCALL_TIME_TIMEID \n" + 
							"    FROM ( \n" +
							"\t\t SELECT * FROM SCALL_TUTOR_MST STM \n" + 
							"\t\t INNER JOIN ( \n" +
							"\t        SELECT '0'||DECODE(MOD(SUBSTR(SE.SCALL_TIME_TIMEID, 5, 1), 2), 1, SE.SCALL_TIME_TIMEID - 10, SE.SCALL_TIME_TIMEID) SCALL_TIME_TIMEID, \n" + 
							"\t        SCALL_TUTOR_RAWID FROM SCALL_EX_TIME_MST SE \n" + 
							"\t        INNER JOIN SCALL_TUTOR_MST STM ON STM.RAWID = SE.SCALL_TUTOR_RAWID \n" + 
							"\t        AND STM.DEL_YN = 'N' AND STM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = 'Y' AND STM.TEST_YN = 'N' AND STM.WRITE_YN = 'N' AND STM.VIDEO_YN = 'Y' \n" + 
							"\t        WHERE SUBSTR(SE.SCALL_TIME_TIMEID, 1, 2) <> '06' \n" + 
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
							"\t\t            WHERE SUBSTR(SE.SCALL_TIME_TIMEID, 1, 2) <> '06' \n" + 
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
					
					// The same first eight binds as the 20-minute branch. This branch has no
					// minute-code filter, so slots at any minute in the window are listed.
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
				
				// Phone count: the LEFT JOIN attaches each eligible call tutor with no exception,
				// booking or call-time row after today, and COUNT of their ids skips the NULL a
				// slot gets when nobody is free, giving 0. Binds: window bounds, day 06, then
				// DEL_YN N, teaching Y, TEST_YN N, WRITE_YN N, CALL_YN Y.
				dataList.add(am_off_time);
				dataList.add(pm_off_time);
				dataList.add("06");
				dataList.add("N");
				dataList.add("Y");
				dataList.add("N");
				dataList.add("N");
				dataList.add("Y");
			}
			
			// Runs whichever statement was built with its bind list. Rows carry day_cd, hour_cd,
			// minute_cd, timeid and class_cnt.
			rowset = this.das.select(null, this.sql, dataList);
			
			// The root is opened only after the select returns, so a failed select leaves the
			// builder empty.
			xml.append("<RESULT>\n");
			for (int i = 0 ; i < rowset.size() ; i++) {
				@SuppressWarnings("unchecked")
				LinkedHashMap<Object,Object> temp = (LinkedHashMap<Object,Object>)rowset.get(i);
				// class_cnt is written under the attribute name use_cnt.
				xml.append("\t<TIME day_cd=\""+temp.get("day_cd")+"\" hour_cd=\""+temp.get("hour_cd")+"\" minute_cd=\""+temp.get("minute_cd")+"\" use_cnt=\""+temp.get("class_cnt")+"\" timeid=\""+temp.get("timeid")+"\" />\n");
			}
			xml.append("</RESULT>\n");
		} catch (Exception e) {
			// On failure the builder is empty or, if the failure came during the loop, holds an
			// unclosed RESULT.
			this.logger.error(e);
		}
		
		return xml;
	}
	

    //변수선언
    

    
    public StringBuilder groupMakeupSchedule(String select_day, String scall_group_rawid, String am_off_time, String pm_off_time, String select_class) {
        // Like the single-payment make-up search, but for several selected payments at once. For
        // each free start time on select_day, one statement returns up to as many tutors as
        // payments were selected, joined into a tutor_list attribute of tutor^timeid pairs.
        StringBuilder    xml       = new StringBuilder() ;
        LinkedList <String>         dataList = new LinkedList <String> () ;
        LinkedList <Object>  rowset   = new LinkedList <Object> () ;
        try {
        	
        	// DB접속에 필요한 정보를 가져올때 직접 Config에서 가져오지 않고 AppConfig을 통해서 가져온다.
			das = new DAS3(AppConfig.getInstance().getDBName()) ;
   
			// classLen is the number of selected payments and later becomes the RN <= ? limit, so
			// three selected payments allow up to three tutors per slot.
			int classLen = select_class.split(",").length; 
			
			// 선택한 수업 RAWID 목록은 바인드 변수로 넘긴다.
			StringBuilder classMarks = new StringBuilder() ;
			// Each payment id gets its own ? and is bound trimmed, so "12, 15" binds 12 and 15
			// into IN (?,?).
			for (String classRawid : select_class.split(",")) {
				if (classMarks.length() > 0) {
					classMarks.append(",") ;
				}
				classMarks.append("?") ;
				dataList.add(classRawid.trim()) ;
			}
			
        	// 1.call_type 가져오기
            sql  = "/* use:WEB; method-name:" + this.getClass().getName() + " */ SELECT SP.CALL_TYPE_CD, PM.CALL_TIME, SG.SCALL_TUTOR_RAWID " 
	   			+ "\nFROM SCALL_PAY_TRX SP " 
	   			+ "\nINNER JOIN SCALL_GROUP_MST SG ON SG.RAWID = SP.SCALL_GROUP_RAWID " 
	   			+ "\nINNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = SP.SCALL_PRODUCT_RAWID " 
	   			+ "\nWHERE SP.RAWID IN (" + classMarks + ") \n" ;
            // Only the first returned payment supplies call type, call time and the group's tutor
            // id. With no matching payment, get(0) throws and an empty builder is returned.
            LinkedHashMap<Object, Object> temp1 = (LinkedHashMap<Object, Object> )(das.select (null, sql, dataList).get(0)) ; 
            String       call_type    = temp1.get("call_type_cd").toString() ;
            String       call_time    = temp1.get("call_time").toString() ;
            // group_tutor_rawid is pasted into the 20-minute query text, not bound.
            String       group_tutor_rawid    = temp1.get("scall_tutor_rawid").toString() ;            
    		dataList.clear() ;
    		
    		// Phone lessons ignore call_time, as in the single-payment method.
    		if(call_type.equals("P")) {	//P 유형인 경우
    	   		// XMLAGG over XMLELEMENT gathers the comma-prefixed tutor^timeid strings of each
    	   		// slot, sorted as text, and SUBSTR(..., 2) drops the first comma. Tutors 12 and 7
    	   		// at 011020 give 12^011020,7^011020. RN <= ? keeps the classLen tutors with the
    	   		// lowest TEACH_ORDER per slot.
    	   		sql  = "/* use:WEB; method-name:" + this.getClass().getName() + " */ SELECT SUBSTR(XMLAGG( XMLELEMENT( x, ','||TUTOR_RAWID ) ORDER BY TUTOR_RAWID).EXTRACT('//text()').GetStringVal(), 2) TUTOR_LIST,TIMEID "
    	   			+ "\nFROM ( "
    	   			+ "\nSELECT SCALL_TUTOR_RAWID||'^'||TIMEID TUTOR_RAWID,TIMEID "
    	   			+ "\nFROM ( "
    	   			+ "\n    SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, BT.TEACH_ORDER "
    	   			+ "\n    , ROW_NUMBER() OVER (PARTITION BY BT.TIMEID ORDER BY BT.TEACH_ORDER) RN  "
    	   			+ "\n    FROM ( "
    	   			+ "\n        SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER "
    	   			+ "\n        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM "
    	   			+ "\n        WHERE TM.DEL_YN = ? AND TM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND CALL_YN = ? "
    	   			+ "\n        AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 "
    	   			+ "\n    ) BT "
    	   			+ "\n    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n        AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') "
    	   			+ "\n    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n        AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') "
    	   			+ "\n    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL "
    	   			+ "\n    AND TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') "
    	   			+ "\n) "
					+ "\nWHERE RN <= ? "
					+ "\nORDER BY TIMEID "
    	   			+ "\n) GROUP BY TIMEID " + "\n" ;
    	        // Thirteen binds: the five tutor flags, weekday date, booking range, call-time
    	        // range, window bounds, then classLen as text for RN <= ?.
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        dataList.add("N") ;
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        dataList.add(select_day);
    	        dataList.add(select_day);
    	        dataList.add(select_day + " 23:59:59");
    	        dataList.add(select_day);
    	        dataList.add(select_day + " 23:59:59");
    	        dataList.add(am_off_time);
    	        dataList.add(pm_off_time);
    	        dataList.add(Integer.toString(classLen));
    		}else if(call_time.equals("20")) {	//call_time이 20인 경우
    	   		// Twenty-minute video uses the single-payment 10-minute lookahead with RN <= ? in
    	   		// place of RN = 1, so up to classLen tutors are listed per start.
    	   		sql  = "/* use:WEB; method-name:" + this.getClass().getName() + " */ SELECT SUBSTR(XMLAGG( XMLELEMENT( x, ','||TUTOR_RAWID ) ORDER BY TUTOR_RAWID).EXTRACT('//text()').GetStringVal(), 2) TUTOR_LIST,TIMEID "
    	   			+ "\nFROM ( "
    	   			+ "\nSELECT SCALL_TUTOR_RAWID||'^'||TIMEID TUTOR_RAWID,TIMEID "
    	   			+ "\nFROM ( "
    	   			+ "\n    SELECT SCALL_TUTOR_RAWID, TIMEID, MINUTE_CD, TEACH_ORDER "
    	   			+ "\n    , ROW_NUMBER() OVER (PARTITION BY TIMEID ORDER BY TEACH_ORDER) RN "
    	   			+ "\n    FROM ( "
    	   			+ "\n        SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER "
    	   			+ "\n        , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT "
    	   			+ "\n        FROM ( "
    	   			+ "\n            SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER "
    	   			+ "\n            FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM "
    	   			+ "\n            WHERE TM.DEL_YN = ? AND TM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? "
    	   			+ "\n            AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 "
    	   			+ "\n        ) BT "
    	   			+ "\n        LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n        LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n            AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') "
    	   			+ "\n        LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n            AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') "
    	   			+ "\n        WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL "
    	   			+ "\n    ) A "
    	   			+ "\n    WHERE A.TIMEID <= ( "
    	   			+ "\n        SELECT MIN(TIMEID) FROM ( "
    	   			+ "\n            SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER "
    	   			+ "\n            , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT "
    	   			+ "\n            FROM ( "
    	   			+ "\n                SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER "
    	   			+ "\n                FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM "
    	   			+ "\n                WHERE TM.DEL_YN = ? AND TM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? "
    	   			+ "\n                AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 "
    	   			+ "\n            ) BT "
    	   			+ "\n            LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n            LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n                AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') "
    	   			+ "\n            LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n                AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') "
    	   			+ "\n            WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL "
    	   			+ "\n        ) B "
    	   			+ "\n        WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) " 
    	   			+ "\n    ) "
    	   			+ "\n    AND MINUTE_CD IN (?, ?, ?) AND TO_DATE(SUBSTR(TIMEID, 3, 4), 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') "
    	   			+ "\n    ORDER BY CASE WHEN SCALL_TUTOR_RAWID IN (" + group_tutor_rawid + ") THEN 1 ELSE 2 END "
    	   			+ "\n) "
					+ "\nWHERE RN <= ? "
					+ "\nORDER BY TIMEID "
    	   			+ "\n) GROUP BY TIMEID " + "\n" ;
    	        // Twenty-six binds: ten for block A, ten for block B, three minute codes, the
    	        // window bounds, then classLen.
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        dataList.add("N") ;
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        dataList.add(select_day);
    	        dataList.add(select_day);
    	        dataList.add(select_day + " 23:59:59");
    	        dataList.add(select_day);
    	        dataList.add(select_day + " 23:59:59");
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        dataList.add("N") ;
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        dataList.add(select_day);
    	        dataList.add(select_day);
    	        dataList.add(select_day + " 23:59:59");
    	        dataList.add(select_day);
    	        dataList.add(select_day + " 23:59:59");
    	        dataList.add("00") ;
    	        dataList.add("20") ;
    	        dataList.add("40") ;
    	        dataList.add(am_off_time);
    	        dataList.add(pm_off_time);
    	        dataList.add(Integer.toString(classLen));
    		}else {	//그 외의 경우
    	   		// Forty-minute video uses the single-payment 40-minute chain, keeping up to
    	   		// classLen tutors per start time.
    	   		sql  = "/* use:WEB; method-name:" + this.getClass().getName() + " */ SELECT SUBSTR(XMLAGG( XMLELEMENT( x, ','||TUTOR_RAWID ) ORDER BY TUTOR_RAWID).EXTRACT('//text()').GetStringVal(), 2) TUTOR_LIST,TIMEID "
    	   			+ "\nFROM ( "
    	   			+ "\nSELECT SCALL_TUTOR_RAWID||'^'||TIMEID TUTOR_RAWID,TIMEID "
    	   			+ "\nFROM ( "
    	   			+ "\n    SELECT SCALL_TUTOR_RAWID, TIMEID "
    	   			+ "\n    , ROW_NUMBER() OVER (PARTITION BY TIMEID ORDER BY TEACH_ORDER) RN "
    	   			+ "\n    FROM ( "
    	   			+ "\n        SELECT SCALL_TUTOR_RAWID, TIMEID, MINUTE_CD, TEACH_ORDER "
    	   			+ "\n        , TO_DATE(SUBSTR(TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT "
    	   			+ "\n        FROM ( "
    	   			+ "\n            SELECT SCALL_TUTOR_RAWID, TIMEID, MINUTE_CD, TEACH_ORDER "
    	   			+ "\n            FROM ( "
    	   			+ "\n                SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER "
    	   			+ "\n                , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT "
    	   			+ "\n                FROM ( "
    	   			+ "\n                    SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER "
    	   			+ "\n                    FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM "
    	   			+ "\n                    WHERE TM.DEL_YN = ? AND TM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? "
    	   			+ "\n                    AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 "
    	   			+ "\n                ) BT "
    	   			+ "\n                LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n                LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n                    AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') "
    	   			+ "\n                LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n                    AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') "
    	   			+ "\n                WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL "
    	   			+ "\n            ) A "
    	   			+ "\n            WHERE A.TIMEID <= ( "
    	   			+ "\n                SELECT MIN(TIMEID) FROM ( "
    	   			+ "\n                    SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER "
    	   			+ "\n                    , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT "
    	   			+ "\n                    FROM ( "
    	   			+ "\n                        SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER "
    	   			+ "\n                        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM "
    	   			+ "\n                        WHERE TM.DEL_YN = ? AND TM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? "
    	   			+ "\n                        AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 "
    	   			+ "\n                    ) BT "
    	   			+ "\n                    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n                    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n                        AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') "
    	   			+ "\n                    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n                        AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') "
    	   			+ "\n                    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL "
    	   			+ "\n                ) B "
    	   			+ "\n                WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) "
    	   			+ "\n            ) "
    	   			+ "\n            AND MINUTE_CD IN (?, ?, ?) "
    	   			+ "\n        ) "
    	   			+ "\n    ) A  "
    	   			+ "\n    WHERE A.TIMEID <= ( "
    	   			+ "\n        SELECT MIN(TIMEID) FROM ( "
    	   			+ "\n            SELECT SCALL_TUTOR_RAWID, TIMEID, MINUTE_CD, TEACH_ORDER "
    	   			+ "\n            , TO_DATE(SUBSTR(TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT "
    	   			+ "\n            FROM ( "
    	   			+ "\n                SELECT SCALL_TUTOR_RAWID, TIMEID, MINUTE_CD, TEACH_ORDER "
    	   			+ "\n                FROM ( "
    	   			+ "\n                    SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER "
    	   			+ "\n                    , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT "
    	   			+ "\n                    FROM ( "
    	   			+ "\n                        SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER "
    	   			+ "\n                        FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM "
    	   			+ "\n                        WHERE TM.DEL_YN = ? AND TM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? "
    	   			+ "\n                        AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 "
    	   			+ "\n                    ) BT "
    	   			+ "\n                    LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n                    LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n                        AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') "
    	   			+ "\n                    LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n                        AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') "
    	   			+ "\n                    WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL "
    	   			+ "\n                ) A "
    	   			+ "\n                WHERE A.TIMEID <= ( "
    	   			+ "\n                    SELECT MIN(TIMEID) FROM ( "
    	   			+ "\n                        SELECT BT.SCALL_TUTOR_RAWID, BT.TIMEID, MINUTE_CD, BT.TEACH_ORDER "
    	   			+ "\n                        , TO_DATE(SUBSTR(BT.TIMEID, 3, 4), 'HH24:MI:SS') SAMPLE_DT "
    	   			+ "\n                        FROM ( "
    	   			+ "\n                            SELECT TM.RAWID SCALL_TUTOR_RAWID, ST.DAY_CD, ST.HOUR_CD, ST.MINUTE_CD, ST.TIMEID, TM.TEACH_ORDER "
    	   			+ "\n                            FROM SCALL_TIME_MST ST, SCALL_TUTOR_MST TM "
    	   			+ "\n                            WHERE TM.DEL_YN = ? AND TM." + AppConfig.getInstance().getProperty("scall.callclasstype") + "_TEACH_YN = ? AND TM.TEST_YN = ? AND TM.WRITE_YN = ? AND VIDEO_YN = ? "
    	   			+ "\n                            AND ST.DAY_CD = TO_CHAR(TO_DATE(?), 'D') - 1 "
    	   			+ "\n                        ) BT "
    	   			+ "\n                        LEFT JOIN SCALL_EX_TIME_MST SE ON SE.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SE.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n                        LEFT JOIN SCALL_BOOKING_TIME_TRX SB ON SB.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND SB.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n                            AND SB.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') "
    	   			+ "\n                        LEFT JOIN SCALL_TIME_TRX ST ON ST.SCALL_TUTOR_RAWID = BT.SCALL_TUTOR_RAWID AND ST.SCALL_TIME_TIMEID = BT.TIMEID "
    	   			+ "\n                            AND ST.CALL_DT BETWEEN TO_DATE(?) AND TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS') "
    	   			+ "\n                        WHERE SE.RAWID IS NULL AND SB.RAWID IS NULL AND ST.RAWID IS NULL "
    	   			+ "\n                    ) B "
    	   			+ "\n                    WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 10)) " 
    	   			+ "\n                ) "
    	   			+ "\n                AND MINUTE_CD IN (?, ?, ?) "
    	   			+ "\n            ) "
    	   			+ "\n        ) B "
    	   			+ "\n        WHERE A.SCALL_TUTOR_RAWID = B.SCALL_TUTOR_RAWID AND A.SAMPLE_DT = (B.SAMPLE_DT - ((1/24/60) * 20)) " 
    	   			+ "\n    ) "
    	   			+ "\n    AND TO_DATE(SUBSTR(TIMEID, 3, 4), 'HH24:MI:SS') BETWEEN TO_DATE(?, 'HH24:MI:SS') AND TO_DATE(?, 'HH24:MI:SS') "
    	   			+ "\n) "
					+ "\nWHERE RN <= ? "
					+ "\nORDER BY TIMEID "
    	   			+ "\n) GROUP BY TIMEID " + "\n" ;
    	        // Forty-nine binds: two 23-value groups (each ten A-block values, ten B-block
    	        // values and three minute codes), the window bounds, then classLen.
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        dataList.add("N") ;
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        dataList.add(select_day);
    	        dataList.add(select_day);
    	        dataList.add(select_day + " 23:59:59");
    	        dataList.add(select_day);
    	        dataList.add(select_day + " 23:59:59");
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        dataList.add("N") ;
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        dataList.add(select_day);
    	        dataList.add(select_day);
    	        dataList.add(select_day + " 23:59:59");
    	        dataList.add(select_day);
    	        dataList.add(select_day + " 23:59:59");
    	        dataList.add("00") ;
    	        dataList.add("20") ;
    	        dataList.add("40") ;
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        dataList.add("N") ;
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        dataList.add(select_day);
    	        dataList.add(select_day);
    	        dataList.add(select_day + " 23:59:59");
    	        dataList.add(select_day);
    	        dataList.add(select_day + " 23:59:59");
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        dataList.add("N") ;
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        dataList.add(select_day);
    	        dataList.add(select_day);
    	        dataList.add(select_day + " 23:59:59");
    	        dataList.add(select_day);
    	        dataList.add(select_day + " 23:59:59");
    	        dataList.add("00") ;
    	        dataList.add("20") ;
    	        dataList.add("40") ;
    	        dataList.add(am_off_time);
    	        dataList.add(pm_off_time);
    	        dataList.add(Integer.toString(classLen));
            }  

    		// Rows carry timeid and the joined tutor_list.
    		rowset   = das.select (null, sql, dataList) ;
    		for (int i = 0 ; i < rowset.size () ; i ++) {
    			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object> )rowset.get (i) ;
    			String timeid = (String) temp.get("timeid");
    			// The time is built from the hour and minute digits of the id, e.g. 011020 gives
    			// 10:20. tutor_list is written exactly as the database joined it.
    			xml.append("\t<SCHEDULE tutor_list=\"" + temp.get("tutor_list") + "\" time=\"" + timeid.substring(2, 4) + ":" +  timeid.substring(4, 6) + "\" timeid=\"" + timeid + "\" />\n");
    		}
        } catch (Exception e) {
            // The builder is returned with whatever SCHEDULE lines were appended before the
            // failure, usually none.
            logger.error (e) ;
        }
		return xml;  
    }
}
