package com.garvetec.bizwork.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSMCallSchedule {
    //변수선언
    private String     sql       = "" ;
    /**
     * A new DAS3 is assigned on every call, from the DB name that AppConfig gives.
     */
    private DAS3      das       = null ;
    
    private Logger logger = Logger.getLogger(this.getClass()) ;

    
    /**
     * Builds one <SCHEDULE> line per free TIMEID for select_day. tutor_list is comma-joined
     * "tutorRawid^timeid" pairs in ascending order, for example "11^X,12^X". select_class is a
     * comma-separated list of SCALL_PAY_TRX RAWIDs. Any failure is logged and ends the build, so
     * the caller gets an empty or partly filled builder, never null.
     */
    public StringBuilder groupMakeupSchedule(String select_day, String scall_group_rawid, String am_off_time, String pm_off_time, String select_class) {
        StringBuilder    xml       = new StringBuilder() ;
        LinkedList <String>         dataList = new LinkedList <String> () ;
        LinkedList <Object>  rowset   = new LinkedList <Object> () ;
        try {
        	
        	// DB접속에 필요한 정보를 가져올때 직접 Config에서 가져오지 않고 AppConfig을 통해서 가져온다.
			das = new DAS3(AppConfig.getInstance().getDBName()) ;
   
			// Sets how many tutors each TIMEID may list, through RN <= classLen, so three classes
			// allow up to three tutors per slot. split drops trailing empty pieces, so "101,102,"
			// counts 2. An empty string counts 1.
			int classLen = select_class.split(",").length; 
			
			// 선택한 수업 RAWID 목록은 바인드 변수로 넘긴다.
			StringBuilder classMarks = new StringBuilder() ;
			// One "?" per class RAWID keeps the IN list bound rather than spliced into the text.
			// "101, 102" gives "?,?" with values "101" and "102" after trim.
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
            // Only the first row is read, and this query has no ORDER BY, so with several classes
            // whichever row comes back first decides the branch. No row makes get(0) throw, and
            // the method returns an empty builder.
            LinkedHashMap<Object, Object> temp1 = (LinkedHashMap<Object, Object> )(das.select (null, sql, dataList).get(0)) ; 
            // A null column makes toString throw, and the caught exception leaves the result
            // empty. Keys are read in lower case, as at the TIMEID read below.
            String       call_type    = temp1.get("call_type_cd").toString() ;
            String       call_time    = temp1.get("call_time").toString() ;
            String       group_tutor_rawid    = temp1.get("scall_tutor_rawid").toString() ;            
    		// The list is reused for the slot query. Left uncleared, the class RAWIDs would sit in
    		// front and shift every later bind by their count.
    		dataList.clear() ;
    		
    		// The branch is chosen by the first class's values. "P" takes any free slot and
    		// filters on CALL_YN. Call time "20" filters on VIDEO_YN and needs the next 10-minute
    		// slot free as well. Every other case needs the slot and the next three 10-minute
    		// slots free.
    		if(call_type.equals("P")) {	//P 유형인 경우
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
    	        // Thirteen binds, in placeholder order: DEL_YN, TEACH_YN, TEST_YN, WRITE_YN,
    	        // CALL_YN, the day for DAY_CD, then booking and time ranges. Adding or moving a
    	        // "?" in the SQL above means shifting this list the same way.
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        dataList.add("N") ;
    	        dataList.add("N") ;
    	        dataList.add("Y") ;
    	        // TO_DATE(?) with no format parses select_day under the session's default date
    	        // format. The 'D' weekday number depends on the session territory, so DAY_CD
    	        // matching follows those settings.
    	        dataList.add(select_day);
    	        dataList.add(select_day);
    	        // Booking and time records are matched from the start of select_day up to 23:59:59
    	        // of that day, so a slot taken at any time that day is excluded.
    	        dataList.add(select_day + " 23:59:59");
    	        dataList.add(select_day);
    	        dataList.add(select_day + " 23:59:59");
    	        // BETWEEN is inclusive, so a slot starting exactly at either bound is kept. Both
    	        // values must be in HH24:MI:SS form.
    	        dataList.add(am_off_time);
    	        dataList.add(pm_off_time);
    	        // ROW_NUMBER orders by TEACH_ORDER within each TIMEID, so the lowest TEACH_ORDER
    	        // tutors fill the classLen places.
    	        dataList.add(Integer.toString(classLen));
    		}else if(call_time.equals("20")) {	//call_time이 20인 경우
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
    	        // Twenty-six binds, matched to the placeholders purely by position. The first ten
    	        // serve the outer candidate set A and the second ten the MIN(TIMEID) subquery B,
    	        // in the same order. Then come the three minute codes, the time window and the row
    	        // limit.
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
    	        // This second block repeats the first ten values, because the adjacent-slot
    	        // subquery rebuilds the free-slot set with its own placeholders.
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
    	        // Start minutes allowed by MINUTE_CD IN (?, ?, ?). In the "20" case the next slot
    	        // is found at SAMPLE_DT plus 10 minutes, with (1/24/60) * 10 as 10 minutes in day
    	        // units.
    	        dataList.add("00") ;
    	        dataList.add("20") ;
    	        dataList.add("40") ;
    	        dataList.add(am_off_time);
    	        dataList.add(pm_off_time);
    	        dataList.add(Integer.toString(classLen));
    		}else {	//그 외의 경우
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
    	        // Forty-nine binds, bound in text order. The four blocks of ten feed the outer A,
    	        // its inner B, the outer B and that B's inner B. Each "00, 20, 40" triple follows
    	        // the two blocks it filters.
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
    	        // Second block, for the 10-minute neighbour check on the outer candidates.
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
    	        // Minute codes for the inner candidate set. They filter a slot only after its
    	        // 10-minute neighbour is found.
    	        dataList.add("00") ;
    	        dataList.add("20") ;
    	        dataList.add("40") ;
    	        // Third block, for the set searched 20 minutes ahead, which itself needs a free
    	        // slot 10 minutes after that.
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
    	        // Minute codes for the 20-minutes-ahead set. A start at :00 or :40 lands on :20 or
    	        // :00 there.
    	        dataList.add("00") ;
    	        dataList.add("20") ;
    	        dataList.add("40") ;
    	        dataList.add(am_off_time);
    	        dataList.add(pm_off_time);
    	        dataList.add(Integer.toString(classLen));
            }  

    		// The query is run with the bind list of whichever branch built it. An empty result
    		// leaves the builder empty.
    		rowset   = das.select (null, sql, dataList) ;
    		for (int i = 0 ; i < rowset.size () ; i ++) {
    			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object> )rowset.get (i) ;
    			String timeid = (String) temp.get("timeid");
    			// A TIMEID shorter than six characters throws here, and rows already appended stay
    			// in the result. Characters 3 to 6 are the same four SUBSTR(TIMEID, 3, 4) compares
    			// in SQL, so "0920" there gives time="09:20".
    			xml.append("\t<SCHEDULE tutor_list=\"" + temp.get("tutor_list") + "\" time=\"" + timeid.substring(2, 4) + ":" +  timeid.substring(4, 6) + "\" timeid=\"" + timeid + "\" />\n");
    		}
        } catch (Exception e) {
            // The exception is logged and not rethrown, so the caller cannot tell a failure from a
            // day with no free slots.
            logger.error (e) ;
        }
		return xml;  
    }
}
