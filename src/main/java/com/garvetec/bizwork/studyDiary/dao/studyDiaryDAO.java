/*
 * Builds Oracle SQL over one user's essay, homework, free-study and online-test tables, runs it,
 * and returns the rows as LinkedHashMaps inside LinkedLists. The month methods take a year and a
 * month and turn them into a first-of-month string that bounds each date range. The three-argument
 * ones also join each row's writing_day into a comma string, and their longer overloads narrow the
 * rows to a comma list of days, with placeholders from getBindList. GetHomework, GetOnlyEssay and
 * GetOnlineTest take a date range instead, get their SQL from sqlInfo, and bind a fixed list in
 * placeholder order. Every method logs exceptions and returns whatever it had built so far.
 */
package com.garvetec.bizwork.studyDiary.dao;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.CommonUtil;

import java.sql.Connection;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class studyDiaryDAO extends ObjectDAO {
    /**
     * One logger per instance, named after the runtime class. Every query method's catch block
     * writes the exception here and then returns its partly built result instead of rethrowing.
     */
    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * Leaves the inherited data-access state at ObjectDAO's defaults. Most query methods below
     * open their own DAS3 from the configured database name. The two GetEssayWithHomeworkQuery_FR
     * overloads are the exception: they call the inherited select.
     */
    public studyDiaryDAO(){
    }

    /**
     * Hands the given DAS3 and Connection to ObjectDAO. GetHomework, GetOnlyEssay and
     * GetOnlineTest still overwrite the inherited das field with a fresh DAS3 on every call.
     */
    public studyDiaryDAO(DAS3 dasObject, Connection conDas) {
        super(dasObject, conDas);
    }

    public LinkedHashMap COMMONE(String year, String month){
        LinkedList<String> dataMap = new LinkedList();
        LinkedHashMap rowmap = new LinkedHashMap();
        LinkedList rowset = new LinkedList();
        String writing_day = "";

        try{
            DAS3 das = new DAS3(AppConfig.getInstance().getDBName());

            String sql = "";

            rowset = das.select(null, sql, dataMap);
        } catch (Exception e){
            logger.error(e);
        }

        return rowmap;
    }

    /**
     * Returns one row per calendar week of the given month, in week order. Columns SUN to SAT hold
     * the day number that falls on each weekday, or null for weekdays outside the month. If the
     * query throws, the list comes back empty.
     */
    public LinkedList getCalendar(String year, String month, String user_rawid){
        LinkedList<String> dataMap = new LinkedList();
        LinkedList rowset = new LinkedList();
        // Two placeholders joined by Oracle's || operator, so the bound year and month form one
        // string that TO_DATE reads with the YYYYMM mask. The year must therefore be four digits
        // and the month zero-padded to two.
        String choose_date = "? || ?";
        dataMap.add(year);
        dataMap.add(month);

        //년, 월 캘린더 SELECT
        try{
            DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
            // The inner query expands the month into one row per day with CONNECT BY LEVEL,
            // stopping at LAST_DAY. It tags each day with WEEK_GRP: the number of whole weeks
            // between the week holding the first day of the year and the day's own week, plus one.
            // Grouping by WEEK_GRP gives one row per week, and each MIN(DECODE(TO_CHAR(DAYS,'D'),
            // n, ...)) keeps the FMDD day number only for weekday n. A month whose first day is
            // weekday 4 therefore gives a first row with its first three columns null.
            String sql = 	  "SELECT MIN (DECODE (TO_CHAR (DAYS, 'D'), 1, TO_CHAR (DAYS, 'FMDD'))) AS SUN,"+
                    "          MIN (DECODE (TO_CHAR (DAYS, 'D'), 2, TO_CHAR (DAYS, 'FMDD'))) AS MON,"+
                    "          MIN (DECODE (TO_CHAR (DAYS, 'D'), 3, TO_CHAR (DAYS, 'FMDD'))) AS TUE,"+
                    "          MIN (DECODE (TO_CHAR (DAYS, 'D'), 4, TO_CHAR (DAYS, 'FMDD'))) AS WED,"+
                    "          MIN (DECODE (TO_CHAR (DAYS, 'D'), 5, TO_CHAR (DAYS, 'FMDD'))) AS THU,"+
                    "          MIN (DECODE (TO_CHAR (DAYS, 'D'), 6, TO_CHAR (DAYS, 'FMDD'))) AS FRI,"+
                    "          MIN (DECODE (TO_CHAR (DAYS, 'D'), 7, TO_CHAR (DAYS, 'FMDD'))) AS SAT"+
                    "   FROM"+
                    "   ( SELECT BASE_MON + LEVEL - 1 AS DAYS,"+
                    "                   ( TRUNC(BASE_MON + LEVEL - 1, 'D') - TRUNC(TRUNC(BASE_MON + LEVEL - 1, 'Y'), 'D') ) / 7 + 1 AS WEEK_GRP"+
                    "            FROM   ( SELECT TO_DATE ("+choose_date+" , 'YYYYMM') AS BASE_MON FROM DUAL )"+
                    "            CONNECT BY BASE_MON + LEVEL - 1 <= LAST_DAY (BASE_MON) )"+
                    "   GROUP BY WEEK_GRP"+
                    "   ORDER BY WEEK_GRP ";

            // Binds year, then month, into the two placeholders of choose_date; these are the only
            // placeholders in the text. The SUN to SAT labels treat TO_CHAR 'D' value 1 as Sunday,
            // and Oracle takes that numbering from the session's territory setting.
            rowset = das.select(null, sql, dataMap);
        } catch (Exception e){
            logger.error(e);
        }
        // Returns the rows as DAS3 gave them. After an exception this is still the empty list
        // created at the top.
        return rowset;
    }

    //에세이만 조회
    public LinkedHashMap GetOnlyEssayQuery_FR(String year, String month, String user_rawid){
        // Collects the user's essays that are not tied to homework and whose subject date falls in
        // the given month. Two branches are merged by UNION: unwritten essays, which must also
        // belong to an undeleted class the user is linked to, and written essays, which have no
        // class check. Returns a map whose "rowset" holds the rows and whose "writing_day" holds
        // each row's day followed by a comma.
        LinkedList<String> dataMap = new LinkedList();
        LinkedHashMap rowmap = new LinkedHashMap();
        LinkedList rowset = new LinkedList();
        String writing_day = "";

        try{
            rowmap.clear();
            DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
            // A four-digit year and a two-digit month give an eight-character YYYYMM01 value. The
            // SQL reads it through TO_DATE with a YYYY-MM-DD mask, relying on Oracle's lenient
            // matching of separators. TRUNC to month and LAST_DAY then fix the range, so the day
            // part only has to be valid.
            String startDt = year + month + "01";
            String endDt = year + month + "30";

            // Both branches take the calendar day from CREATE_DT when REWRITING_YN is 'Y' and from
            // SUBJECT_DT otherwise, so a rewritten essay appears on the day it was rewritten.
            // STATUS is 'WRITE' when the essay is not yet written, and 'WAIT' when it is written
            // but WRITING_CHECK_CD is null or not '2E'. It is 'REWRITE' when checked '2E' but not
            // rewritten, and 'END' otherwise. UNION also drops rows repeated across the branches.
            String sql =   "\n    SELECT DT_DAY , CALENDAR_DT , PARENT_RAWID , CAL_CLASS_CD , STUDY_END_YN , START_DT , END_DT , STATUS , PROGRESS , TITLE    "+
                    "\n          , CLASS_RAWID  , CONTENTS_RAWID  , USE_STUDY , CHECK_CD , WRITING_DAY  ,WRITING_YN   "+
                    "\n     FROM (                                              "+
                    "\n     SELECT  TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'yyyy-mm-dd') DT_DAY     "+
                    "\n                ,TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'yyyy-mm-dd') CALENDAR_DT            "+
                    "\n                ,TO_CHAR(WUT.RAWID) PARENT_RAWID, 'WR' CAL_CLASS_CD      "+
                    "\n                ,WUT.REWRITING_YN STUDY_END_YN      "+
                    "\n                , TO_CHAR(WUT.CREATE_DT , 'YYYY-MM-DD') START_DT   "+
                    "\n                , TO_CHAR(WUT.WRITING_DT , 'YYYY-MM-DD') END_DT       "+
                    "\n                ,CASE WHEN WRITING_YN = 'N' THEN 'WRITE'                                                         "+
                    "\n                      WHEN WRITING_YN = 'Y' AND (WRITING_CHECK_CD IS NULL OR WRITING_CHECK_CD != '2E') THEN 'WAIT'                                                        "+
                    "\n                      WHEN WRITING_YN = 'Y' AND WRITING_CHECK_CD = '2E' AND REWRITING_YN = 'N' THEN 'REWRITE'                                                     "+
                    "\n                      ELSE 'END'    "+
                    "\n                 END  STATUS                                                                  "+
                    "\n                , '0' PROGRESS     "+
                    "\n                , WUT.WRITING_TITLE TITLE   "+
                    "\n                , TO_CHAR(WUT.CLASS_RAWID) CLASS_RAWID   "+
                    "\n                , NULL CONTENTS_RAWID,'Y' USE_STUDY, '-' CHECK_CD , WUT.WRITING_DT    "+
                    "\n                , TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'dd') WRITING_DAY     "+
                    "\n                , WUT.WRITING_YN       "+
                    "\n         FROM WRITING_USER_TRX WUT     "+
                    "\n         INNER JOIN CLASS_MST CM    "+
                    "\n             ON CM.RAWID = WUT.CLASS_RAWID AND CM.DEL_YN = 'N'      "+
                    "\n         INNER JOIN (SELECT  CLM.USER_RAWID , CLM.CLASS_RAWID FROM CLASS_USER_LINK_MST CLM WHERE CLM.USER_RAWID = ?) CLM     "+
                    "\n             ON CLM.USER_RAWID = WUT.USER_RAWID AND WUT.CLASS_RAWID = CLM.CLASS_RAWID    "+
                    "\n         WHERE WUT.USER_RAWID = ?      "+
                    "\n         AND WUT.USER_HOMEWORK_RAWID IS NULL     "+
                    "\n         AND WUT.DEL_YN = 'N'     "+
                    "\n         AND WUT.SUBJECT_DT  BETWEEN  TO_DATE(TO_CHAR(TRUNC( TO_DATE( ? , 'YYYY-MM-DD'),'MM'),'YYYYMMDD'), 'yyyy-mm-dd hh24:mi:ss') "+
                    "\n                                          AND LAST_DAY( TO_DATE( ?  , 'YYYY-MM-DD') )    "+
                    "\n         AND WRITING_YN = 'N'    "+
                    "\n    UNION   "+
                    "\n    SELECT DISTINCT TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'yyyy-mm-dd') DT_DAY      "+
                    "\n                ,TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'yyyy-mm-dd') CALENDAR_DT            "+
                    "\n                ,TO_CHAR(WUT.RAWID) PARENT_RAWID, 'WR' CAL_CLASS_CD      "+
                    "\n                ,WUT.REWRITING_YN STUDY_END_YN      "+
                    "\n                , TO_CHAR(WUT.CREATE_DT , 'YYYY-MM-DD') START_DT   "+
                    "\n                ,  TO_CHAR(WUT.WRITING_DT , 'YYYY-MM-DD') END_DT      "+
                    "\n                ,CASE WHEN WRITING_YN = 'N' THEN 'WRITE'                                                          "+
                    "\n                   WHEN WRITING_YN = 'Y' AND (WRITING_CHECK_CD IS NULL OR WRITING_CHECK_CD != '2E') THEN 'WAIT'                                                           "+
                    "\n                   WHEN WRITING_YN = 'Y' AND WRITING_CHECK_CD = '2E' AND REWRITING_YN = 'N' THEN 'REWRITE'                                                        "+
                    "\n                     ELSE 'END' END  STATUS                                                                  "+
                    "\n                ,'0' PROGRESS     "+
                    "\n                ,WUT.WRITING_TITLE TITLE,  TO_CHAR(WUT.CLASS_RAWID) CLASS_RAWID   "+
                    "\n                , NULL CONTENTS_RAWID,'Y' USE_STUDY, '-' CHECK_CD , WUT.WRITING_DT    "+
                    "\n                , TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'dd') WRITING_DAY    "+
                    "\n                , WUT.WRITING_YN    "+
                    "\n            FROM WRITING_USER_TRX WUT      "+
                    "\n           WHERE WUT.USER_RAWID = ?   AND WUT.USER_HOMEWORK_RAWID IS NULL  AND WUT.DEL_YN = 'N'      "+
                    "\n         AND WUT.SUBJECT_DT  BETWEEN  TO_DATE(TO_CHAR(TRUNC( TO_DATE( ? , 'YYYY-MM-DD'),'MM'),'YYYYMMDD'), 'yyyy-mm-dd hh24:mi:ss') "+
                    "\n                                          AND LAST_DAY( TO_DATE( ?  , 'YYYY-MM-DD') )    "+
                    "\n           AND WRITING_YN = 'Y'    "+
                    "\n     )  ";
            // Binds follow placeholder order in the text. The first branch takes the user for the
            // CLM subquery and for its WHERE, then startDt twice for its month range. The second
            // branch takes the user, then startDt twice: seven values in all. A new placeholder
            // anywhere needs its value inserted at the matching position here.
            dataMap.add(user_rawid);
            dataMap.add(user_rawid);
            dataMap.add(startDt);
            dataMap.add(startDt);
            dataMap.add(user_rawid);
            dataMap.add(startDt);
            dataMap.add(startDt);
            rowset = das.select(null, sql, dataMap);

            // Each row must carry a non-null writing_day entry under that lower-case key. A
            // missing one throws inside the loop, and because the puts come after the loop, the
            // returned map is then empty. Rows on days 05 and 12 give "05,12,", keeping the
            // trailing comma.
            for(int i = 0; i < rowset.size(); i++){
                LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
                writing_day+= temp.get("writing_day").toString() +",";
            }

            // Both entries are stored only after the loop finishes, so callers see both keys or
            // neither.
            rowmap.put("rowset", rowset);
            rowmap.put("writing_day", writing_day);
        } catch (Exception e){
            // Callers cannot tell a failed query from a month with no essays, because both return
            // an empty map.
            logger.error(e);
        }

        return rowmap;
    }

    //에세이와 과제를 같이 조회
    public LinkedHashMap GetEssayWithHomeworkQuery_FR(String year, String month, String user_rawid){
        // Collects homework rows linked to the user's essays for the month. Each WRITING_USER_TRX
        // row with a USER_HOMEWORK_RAWID is joined to its USER_HOMEWORK_TRX and to that homework's
        // content, book and class link. A row is kept when both the essay's and the homework's
        // subject dates fall in the month. The returned map has the same two keys as the
        // essay-only overload, with CAL_CLASS_CD 'HE'.
        LinkedList<String> dataMap = new LinkedList();
        LinkedList<String> dataList = new LinkedList();
        LinkedHashMap rowmap = new LinkedHashMap();
        StringBuilder query = new StringBuilder();
        LinkedList rowset = new LinkedList();
        String writing_day = "";

        try {
            rowmap.clear();

            new DAS3(AppConfig.getInstance().getDBName());
            String startDt = year + month + "01";
            String endDt = year + month + "30";

            // STUDY_END_YN is 'Y' once the homework has an END_DT. PROGRESS falls back to -1 when
            // null, so it is never empty text. USE_STUDY is 'Y' only when the outer join finds a
            // CLASS_SERIES_MST row for the class. CHECK_CD is the homework's own code when
            // CHECK_YN is set, and '-' otherwise.
            query.append("\n SELECT DISTINCT TO_CHAR(UHT.SUBJECT_DT, 'yyyy-mm-dd')DT_DAY, TO_CHAR(UHT.SUBJECT_DT, 'yyyy-mm-dd hh24:mi:ss') CALENDAR_DT, TO_CHAR(UHT.RAWID) PARENT_RAWID, 'HE' CAL_CLASS_CD,DECODE (UHT.END_DT, NULL, 'N', 'Y') STUDY_END_YN ");
            query.append("\n        , TO_CHAR(UHT.START_DT, 'yyyy-mm-dd ') START_DT, TO_CHAR(UHT.END_DT, 'yyyy-mm-dd hh24:mi:ss') END_DT");
            query.append("\n \t\t,NULL STATUS, TO_CHAR(nvl(UHT.PROGRESS,-1)) PROGRESS, UHT.TITLE, TO_CHAR(UHT.CLASS_RAWID) CLASS_RAWID, TO_CHAR(UHT.CONTENTS_RAWID) CONTENTS_RAWID, DECODE(CBM.RAWID,NULL,'N','Y')USE_STUDY ");
            query.append("\n \t\t,NVL2(UHT.CHECK_YN, UHT.CHECK_CD, '-') CHECK_CD  ");
            query.append("\n \t   , UHT.SUBJECT_DT ");
            // WRITING_DAY comes from the essay (CREATE_DT when rewritten), while DT_DAY and
            // CALENDAR_DT come from the homework's SUBJECT_DT. A row's day string and its calendar
            // date can therefore differ.
            query.append("\n        , TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'dd') WRITING_DAY ");
            query.append("\n \t\tFROM WRITING_USER_TRX WUT ");
            query.append("\n \t\tINNER JOIN USER_HOMEWORK_TRX UHT ON UHT.RAWID = WUT.USER_HOMEWORK_RAWID ");
            // WT is a second alias of WRITING_USER_TRX. It requires the user to have at least one
            // essay flagged WITH_HOMEWORK_YN = 'Y' in the month. Because WT is not tied to WUT,
            // each such essay repeats the joined rows until DISTINCT folds them, since no WT
            // column is selected.
            query.append("\n \t\tINNER JOIN WRITING_USER_TRX WT ON WT.USER_RAWID = UHT.USER_RAWID AND WT.WITH_HOMEWORK_YN='Y' AND WT.SUBJECT_DT BETWEEN TO_DATE ( ?, 'yyyy-mm-dd') AND LAST_DAY(TO_DATE( ?, 'YYYY-MM-DD'))  ");
            query.append("\n \t\tINNER JOIN CONTENTS_MST CM ON CM.RAWID = UHT.CONTENTS_RAWID AND CM.DEL_YN = 'N' ");
            query.append("\n \t\tINNER JOIN BOOK_MST BM ON BM.COMPANY_CD = CM.CATEGORY_CD AND BM.BOOK_CD = CM.UNIT_LEVEL AND BM.SERIES_CD = CM.SUB_CATEGORY_CD AND BM.DEL_YN = 'N' ");
            query.append("\n \t\tINNER JOIN CLASS_USER_LINK_MST CULM ON CULM.CLASS_RAWID = UHT.CLASS_RAWID AND WUT.USER_RAWID = CULM.USER_RAWID ");
            query.append("\n \t\tLEFT OUTER JOIN CLASS_SERIES_MST CBM ON CBM.CLASS_RAWID=CULM.CLASS_RAWID ");
            query.append("\n \t\tLEFT JOIN SERIES_MST SM ON SM.RAWID=CBM.SERIES_RAWID AND SM.DEL_YN='N' ");
            query.append("\n \t\tWHERE WUT.USER_RAWID = ? ");
            query.append("\n \t\tAND WUT.DEL_YN = 'N' ");
            query.append("\n \t\tAND WUT.SUBJECT_DT BETWEEN TO_DATE (?, 'yyyy-mm-dd') AND LAST_DAY(TO_DATE( ? , 'YYYY-MM-DD'))     ");
            query.append("\n \t\tAND UHT.SUBJECT_DT BETWEEN TO_DATE (?, 'yyyy-mm-dd') AND LAST_DAY(TO_DATE( ? , 'YYYY-MM-DD'))     ");

            // Seven values in placeholder order: startDt twice for the WT range, the user for the
            // WHERE, then startDt twice each for the WUT and UHT ranges.
            dataList.add(startDt);
            dataList.add(startDt);
            dataList.add(user_rawid);
            dataList.add(startDt);
            dataList.add(startDt);
            dataList.add(startDt);
            dataList.add(startDt);
            // Unlike the DAS3 calls elsewhere, this runs through the select method inherited from
            // ObjectDAO, passing the built text and dataList.
            rowset = select(query.toString(), dataList);

            for(int i = 0; i < rowset.size(); i++){
                LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
                writing_day+= temp.get("writing_day").toString() +",";
            }

            rowmap.put("rowset", rowset);
            rowmap.put("writing_day", writing_day);
        } catch (Exception e){
            logger.error(e);
        }

        return rowmap;
    }

    //프리학습 조회
    public LinkedHashMap GetFreeStudyQuery_FR(String year, String month, String user_rawid){
        // Collects the user's free study for the month from two sources merged by UNION, both
        // dated by START_DT. USER_STUDY_MST rows are tagged 'FRHW', and USER_STUDY_TRX rows not
        // tied to homework are tagged 'FR'. Returns the same two-key map as the other month
        // methods, with writing_day taken from each row's START_DT day.
        LinkedList<String> dataMap = new LinkedList();
        LinkedHashMap rowmap = new LinkedHashMap();
        LinkedList rowset = new LinkedList();
        String writing_day = "";
        String startDt = year + month + "01";
        String endDt = year + month + "30";

        try{
            DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
            // In the FRHW branch the user must also appear in CLASS_USER_LINK_MST. A user linked
            // to several classes yields one joined row per class, and DISTINCT folds those only
            // when USE_STUDY agrees; CLASS_RAWID is null there. In the FR branch a missing END_DT
            // is replaced by START_DT plus TOTAL_TIME minutes, because TOTAL_TIME * 1/24/60 turns
            // minutes into days: 90 minutes adds 0.0625 of a day.
            String sql = "SELECT * FROM (           "+
                    "SELECT DISTINCT TO_CHAR(USM.START_DT, 'yyyy-mm-dd') DT_DAY, TO_CHAR(USM.START_DT, 'yyyy-mm-dd') CALENDAR_DT, TO_CHAR(USM.RAWID) PARENT_RAWID, 'FRHW' CAL_CLASS_CD  "+
                    ",DECODE(USM.END_DT,NULL,'N', 'Y') STUDY_END_YN, TO_CHAR(USM.START_DT, 'yyyy-mm-dd') START_DT  "+
                    ",TO_CHAR(USM.END_DT, 'yyyy-mm-dd') END_DT  "+
                    ",NULL STATUS, TO_CHAR(nvl(USM.PROGRESS,-1)) PROGRESS, CM.TITLE, NULL CLASS_RAWID, TO_CHAR(USM.CONTENTS_RAWID) CONTENTS_RAWID "+
                    ", DECODE(CBM.RAWID,NULL,'N','Y')USE_STUDY, '-' CHECK_CD  , TO_CHAR(USM.START_DT, 'DD') WRITING_DAY  "+
                    "FROM USER_STUDY_MST USM   "+
                    "INNER JOIN CONTENTS_MST CM ON CM.RAWID = USM.CONTENTS_RAWID AND CM.DEL_YN = 'N'  "+
                    "INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID=USM.USER_RAWID AND CLM.USER_RAWID = ?   "+
                    "LEFT OUTER JOIN CLASS_SERIES_MST CBM ON CBM.CLASS_RAWID=CLM.CLASS_RAWID    "+
                    "LEFT JOIN SERIES_MST SM ON SM.RAWID=CBM.SERIES_RAWID AND SM.DEL_YN='N'   "+
                    "WHERE USM.USER_RAWID = ?  AND USM.START_DT BETWEEN TO_DATE(TO_CHAR(TRUNC( TO_DATE( ? , 'YYYY-MM-DD'),'MM'),'YYYYMMDD'), 'yyyy-mm-dd hh24:mi:ss') AND  LAST_DAY( TO_DATE( ? , 'YYYY-MM-DD') )  "+
                    ") "+
                    "UNION  "+
                    "SELECT * FROM (  "+
                    "SELECT DISTINCT TO_CHAR(UST.START_DT, 'yyyy-mm-dd') DT_DAY, TO_CHAR(UST.START_DT, 'yyyy-mm-dd hh24:mi:ss') CALENDAR_DT, TO_CHAR(UST.RAWID) PARENT_RAWID, 'FR' CAL_CLASS_CD               "+
                    ",DECODE(UST.END_DT,NULL,'N', 'Y') STUDY_END_YN, TO_CHAR(UST.START_DT, 'yyyy-mm-dd') START_DT               "+
                    ",TO_CHAR(DECODE(UST.END_DT, NULL, (UST.START_DT + (UST.TOTAL_TIME * 1/24/60)),  UST.END_DT), 'yyyy-mm-dd') END_DT               "+
                    ",NULL STATUS,TO_CHAR(nvl(UST.PROGRESS,-1)) PROGRESS, UST.TITLE, TO_CHAR(UST.CLASS_RAWID) CLASS_RAWID, TO_CHAR(UST.CONTENTS_RAWID) CONTENTS_RAWID, DECODE(CBM.RAWID,NULL,'N','Y')USE_STUDY, '-' CHECK_CD "+
                    ", TO_CHAR(UST.START_DT, 'DD')  WRITING_DAY      "+
                    "FROM USER_STUDY_TRX UST       "+
                    "INNER JOIN CONTENTS_MST CM ON CM.RAWID = UST.CONTENTS_RAWID AND CM.DEL_YN = 'N'       "+
                    "LEFT OUTER JOIN CLASS_SERIES_MST CBM ON CBM.CLASS_RAWID = UST.CLASS_RAWID       "+
                    "LEFT JOIN SERIES_MST SM ON SM.RAWID = CBM.SERIES_RAWID AND SM.DEL_YN='N'       "+
                    "WHERE ust.user_rawid = ?         "+
                    "AND ust.user_homework_rawid IS NULL  AND UST.START_DT BETWEEN TO_DATE(TO_CHAR(TRUNC( TO_DATE( ? , 'YYYY-MM-DD'),'MM'),'YYYYMMDD'), 'yyyy-mm-dd hh24:mi:ss') AND LAST_DAY( TO_DATE( ? , 'YYYY-MM-DD') )         "+
                    ") ";
            // Seven binds. The first branch takes the user for the CLM join and for its WHERE,
            // plus startDt twice for its range. The second branch takes the user and startDt
            // twice.
            dataMap.add(user_rawid);
            dataMap.add(user_rawid);
            dataMap.add(startDt);
            dataMap.add(startDt);
            dataMap.add(user_rawid);
            dataMap.add(startDt);
            dataMap.add(startDt);
            rowset = das.select(null, sql, dataMap);

            for(int i = 0; i < rowset.size(); i++){
                LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
                writing_day+= temp.get("writing_day").toString() +",";
            }

            rowmap.put("rowset", rowset);
            rowmap.put("writing_day", writing_day);
        } catch (Exception e){
            logger.error(e);
        }
        return rowmap;
    }

    //온라인테스트 조회
    public LinkedHashMap GetOnlineTestQuery_FR(String year, String month, String user_rawid){
        // Lists the user's online tests for the month. It joins TESTWIZARD_QUIZ_TRX to
        // TESTWIZARD_QUIZ_MST rows that have ONLINE_YN 'Y' and TEXT_BOOK_YN 'N' and whose master
        // CREATE_DT is in the month. A test is dated by its own CREATE_DT once TEST_YN is 'Y', and
        // by the master TEST_DT before that. The usual two-key map is returned.
        LinkedList<String> dataMap = new LinkedList();
        LinkedHashMap rowmap = new LinkedHashMap();
        LinkedList rowset = new LinkedList();
        String writing_day = "";
        String startDt = year + month + "01";
        String endDt = year + month + "30";

        try{
            DAS3 das = new DAS3(AppConfig.getInstance().getDBName());

            // PROGRESS is the quiz's TOTAL_MARK, or -1 when null. TITLE is the test scope and
            // STUDY_END_YN is TEST_YN. DISTINCT collapses attempts that format identically.
            String sql = "SELECT DISTINCT TO_CHAR(CALENDAR_DT, 'yyyy-mm-dd') DT_DAY, TO_CHAR(CALENDAR_DT, 'yyyy-mm-dd ') CALENDAR_DT, TO_CHAR(PARENT_RAWID) PARENT_RAWID, 'OT' CAL_CLASS_CD, TEST_YN STUDY_END_YN, NULL START_DT              "+
                    ",TO_CHAR(CREATE_DT, 'yyyy-mm-dd ') END_DT, NULL STATUS, TO_CHAR(NVL(PROGRESS,-1)) PROGRESS , TEST_SCOPE TITLE, TO_CHAR(CLASS_RAWID) CLASS_RAWID, NULL CONTENTS_RAWID,'Y' USE_STUDY, '-' CHECK_CD , TO_CHAR(CALENDAR_DT, 'dd') WRITING_DAY      "+
                    "FROM (                            "+
                    "SELECT TQT.RAWID PARENT_RAWID                     "+
                    ",DECODE(TQT.TEST_YN, 'Y', TQT.CREATE_DT, TQM.TEST_DT) CALENDAR_DT                     "+
                    ",VOCA_MARK + ORDER_MARK + BLANK_MARK + COMPOSITION_MARK + LISTENING_MARK TOTAL_PROGRESS                      "+
                    ",TOTAL_MARK PROGRESS                     "+
                    ",TQT.TESTWIZARD_QUIZ_RAWID, TQT.CREATE_DT, TQT.TEST_YN                     "+
                    ",TQM.TEST_DT, TQM.TEST_SCOPE, TQT.CLASS_RAWID                                  "+
                    "FROM USER_MST UM              "+
                    "INNER JOIN TESTWIZARD_QUIZ_TRX TQT ON TQT.USER_RAWID=? AND UM.RAWID=TQT.USER_RAWID              "+
                    "INNER JOIN TESTWIZARD_QUIZ_MST TQM ON TQT.TESTWIZARD_QUIZ_RAWID = TQM.RAWID AND TQM.ONLINE_YN = 'Y' AND TQM.TEXT_BOOK_YN = 'N'                     "+
                    "AND TQM.CREATE_DT BETWEEN  TO_DATE(TO_CHAR(TRUNC( TO_DATE( ? , 'YYYY-MM-DD'),'MM'),'YYYYMMDD'), 'yyyy-mm-dd hh24:mi:ss') AND  LAST_DAY( TO_DATE( ? , 'YYYY-MM-DD') )             "+
                    "WHERE UM.RAWID = ?                                "+
                    ")  ";

            // Four binds: the user for the TQT join, startDt twice for the master's CREATE_DT
            // range, and the user for the UM filter.
            dataMap.add(user_rawid);
            dataMap.add(startDt);
            dataMap.add(startDt);
            dataMap.add(user_rawid);

            rowset = das.select(null, sql, dataMap);

            for(int i = 0; i < rowset.size(); i++){
                LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
                writing_day+= temp.get("writing_day").toString() +",";
            }

            rowmap.put("rowset", rowset);
            rowmap.put("writing_day", writing_day);
        } catch (Exception e){
            logger.error(e);
        }

        return rowmap;
    }

    //과제 조회
    public LinkedHashMap GetHomeworkQuery_FR(String year, String month, String user_rawid, String academy_rawid){
        // Lists homework for the month that has no essay attached. The LEFT JOIN looks for a
        // WRITING_USER_TRX row tied to the homework in the same month, and WUT.RAWID IS NULL keeps
        // only homework where none matched. The homework must also be for a book linked to one of
        // the user's 'NC' classes through CLASS_BOOK_LINK_MST for the given academy. Only TITLE,
        // CHECK_CD and WRITING_DAY are selected.
        LinkedList<String> dataMap = new LinkedList();
        LinkedHashMap rowmap = new LinkedHashMap();
        LinkedList rowset = new LinkedList();
        String writing_day = "";
        String startDt = year + month + "01";
        String endDt = year + month + "30";
        System.out.println("aaa:----------------------");
        try {
            DAS3 das = new DAS3(AppConfig.getInstance().getDBName());

            // The link is current while SYSDATE lies between START_DT and END_DT reduced to its
            // day plus one, so a link ending on a given day still counts through that whole day.
            // GROUP BY in the subquery leaves one row per book and user, so several classes
            // sharing a book do not repeat homework rows.
            String sql = " "+
                    "\n SELECT DISTINCT    "+
                    "\n  UHT.TITLE,     "+
                    "\n  NVL2(UHT.CHECK_YN, UHT.CHECK_CD, '-') CHECK_CD , TO_CHAR(UHT.SUBJECT_DT, 'DD') WRITING_DAY  "+
                    "\n  FROM USER_MST UM   "+
                    "\n  INNER JOIN USER_HOMEWORK_TRX UHT ON UHT.USER_RAWID = UM.RAWID   "+
                    "\n  INNER JOIN CONTENTS_MST CM ON CM.RAWID = UHT.CONTENTS_RAWID AND CM.DEL_YN = 'N'   "+
                    "\n  JOIN BOOK_MST BM ON cm.unit_level = bm.book_cd AND BM.DEL_YN = 'N'  "+
                    "\n  JOIN SERIES_MST SM1 ON SM1.SERIES_CD = BM.SERIES_CD AND SM1.DEL_YN = 'N'  "+
                    "\n INNER JOIN (    "+
                    "\n                  SELECT CBM.BOOK_RAWID, CLM.USER_RAWID FROM CLASS_USER_LINK_MST CLM  "+
                    "\n                  INNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.ACADEMY_RAWID =  ?  AND CBM.CLASS_RAWID = CLM.CLASS_RAWID AND CLM.CLASS_KIND_CD = 'NC'  "+
                    "\n                                  AND SYSDATE BETWEEN CBM.START_DT AND TO_DATE ( TO_CHAR ( CBM.END_DT, 'yyyy-mm-dd')) + 1  "+
                    "\n                  WHERE CLM.USER_RAWID = ?   "+
                    "\n                  GROUP BY CBM.BOOK_RAWID, CLM.USER_RAWID   "+
                    "\n  ) CBM  ON CBM.BOOK_RAWID = BM.RAWID AND CBM.USER_RAWID = UM.RAWID  "+
                    "\n  LEFT OUTER JOIN WRITING_USER_TRX WUT ON WUT.USER_HOMEWORK_RAWID = UHT.RAWID  AND WUT.USER_RAWID =? AND WUT.SUBJECT_DT BETWEEN TO_DATE(TO_CHAR(TRUNC( TO_DATE( ? , 'YYYY-MM-DD'),'MM'),'YYYYMMDD'), 'yyyy-mm-dd hh24:mi:ss') AND LAST_DAY( TO_DATE( ? , 'YYYY-MM-DD') )  "+
                    "\n  WHERE UHT.USER_RAWID = ?  "+
                    "\n  AND UHT.SUBJECT_DT BETWEEN TRUNC( TO_DATE( ? , 'YYYY-MM-DD'),'MM') AND  LAST_DAY( TO_DATE( ? , 'YYYY-MM-DD') )  "+
                    "\n  AND UHT.DEL_YN = 'N' AND WUT.RAWID IS NULL  ";

            // Eight binds: academy and user for the book-link subquery, then the user and startDt
            // twice for the essay join, then the user and startDt twice for the WHERE.
            dataMap.add(academy_rawid);
            dataMap.add(user_rawid);
            dataMap.add(user_rawid);
            dataMap.add(startDt);
            dataMap.add(startDt);
            dataMap.add(user_rawid);
            dataMap.add(startDt);
            dataMap.add(startDt);

            rowset = das.select(null, sql, dataMap);

            for(int i = 0; i < rowset.size(); i++){
                LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
                // As in the other month methods, a row without writing_day stops the loop and
                // leaves the returned map empty.
                writing_day+= temp.get("writing_day").toString() +",";
            }

            rowmap.put("rowset", rowset);
            rowmap.put("writing_day", writing_day);
        } catch (Exception e){
            logger.error(e);
        }

        return rowmap;
    }

    //에세이만 상세 조회
    public LinkedList GetOnlyEssayQuery_FR(String year, String month, String user_rawid, String param_writing_day, String nr_study_type, String nl_study_type){
        // Returns the essay rows of the three-argument overload for only the days listed in
        // param_writing_day, with PASS_YN and WRITING_TYPE_CD added. The list is returned bare,
        // without the joined day string.
        LinkedList<String> dataMap = new LinkedList();
        LinkedHashMap rowmap = new LinkedHashMap();
        LinkedList rowset = new LinkedList();
        String writing_day = "";

        // A single-character day is zero-padded to match TO_CHAR(..., 'DD'), so "5" becomes "05".
        // The check applies to the whole string, so no element of a list such as "5,12" is padded;
        // each must already be two digits. A null argument throws here, before the try, so it
        // reaches the caller instead of being logged.
        if(param_writing_day.length() == 1){
            param_writing_day = "0"+param_writing_day;
        }

        try{
            rowmap.clear();
            DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
            String startDt = year + month + "01";
            String endDt = year + month + "30";
            // PASS_YN is 'N' while the subject date is today or later, and 'Y' once it has passed;
            // comparing the two YYYY-MM-DD strings orders them like dates. START_DT and END_DT
            // become '-' instead of null when the dates are missing. The day filter appears in
            // both UNION branches, each with its own placeholders.
            String sql = " "+
                    "\n   SELECT DT_DAY , CALENDAR_DT , PARENT_RAWID , CAL_CLASS_CD , STUDY_END_YN , START_DT , END_DT     "+
                    "\n           , STATUS , PROGRESS     "+
                    "\n           , TITLE , CLASS_RAWID  , CONTENTS_RAWID  , USE_STUDY , CHECK_CD , WRITING_DAY  ,WRITING_YN , PASS_YN     "+
                    "\n           , WRITING_TYPE_CD     "+
                    "\n     FROM(               "+
                    "\n            SELECT DISTINCT TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'yyyy-mm-dd') DT_DAY      "+
                    "\n                      ,TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'yyyy-mm-dd') CALENDAR_DT             "+
                    "\n                      ,TO_CHAR(WUT.RAWID) PARENT_RAWID, 'WR' CAL_CLASS_CD       "+
                    "\n                      ,WUT.REWRITING_YN STUDY_END_YN       "+
                    "\n                      , NVL2(WUT.CREATE_DT,to_char(WUT.CREATE_DT , 'YYYY-MM-DD'),'-') START_DT,  NVL2(WUT.WRITING_DT,TO_CHAR(WUT.WRITING_DT , 'YYYY-MM-DD'),'-') END_DT       "+
                    "\n                      ,CASE WHEN WRITING_YN = 'N' THEN 'WRITE'                                                          "+
                    "\n                            WHEN WRITING_YN = 'Y' AND (WRITING_CHECK_CD IS NULL OR WRITING_CHECK_CD != '2E') THEN 'WAIT'                                                         "+
                    "\n                            WHEN WRITING_YN = 'Y' AND WRITING_CHECK_CD = '2E' AND REWRITING_YN = 'N' THEN 'REWRITE'                                                      "+
                    "\n                            ELSE 'END'     "+
                    "\n                       END  STATUS                                                                   "+
                    "\n                      , '0' PROGRESS      "+
                    "\n                      , WUT.WRITING_TITLE TITLE    "+
                    "\n                      , TO_CHAR(WUT.CLASS_RAWID) CLASS_RAWID    "+
                    "\n                      , NULL CONTENTS_RAWID,'Y' USE_STUDY, '-' CHECK_CD , WUT.WRITING_DT     "+
                    "\n                      , TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'dd') WRITING_DAY      "+
                    "\n                      , WUT.WRITING_YN        "+
                    "\n                      , CASE WHEN TO_CHAR(WUT.SUBJECT_DT , 'YYYY-MM-DD') >=  TO_CHAR(SYSDATE , 'YYYY-MM-DD') THEN 'N'    "+
                    "\n                               ELSE 'Y'        "+
                    "\n                       END  PASS_YN        "+
                    "\n                      , WUT.WRITING_TYPE_CD        "+
                    "\n               FROM WRITING_USER_TRX WUT      "+
                    "\n               INNER JOIN CLASS_MST CM     "+
                    "\n                   ON CM.RAWID = WUT.CLASS_RAWID AND CM.DEL_YN = 'N'       "+
                    "\n               INNER JOIN (SELECT  CLM.USER_RAWID , CLM.CLASS_RAWID FROM CLASS_USER_LINK_MST CLM WHERE CLM.USER_RAWID = ?) CLM      "+
                    "\n                   ON CLM.USER_RAWID = WUT.USER_RAWID AND WUT.CLASS_RAWID = CLM.CLASS_RAWID     "+
                    "\n               WHERE WUT.USER_RAWID = ?       "+
                    "\n               AND WUT.USER_HOMEWORK_RAWID IS NULL      "+
                    "\n               AND WUT.DEL_YN = 'N'    "+
                    "\n                AND WUT.SUBJECT_DT  BETWEEN  TO_DATE(TO_CHAR(TRUNC( TO_DATE( ? , 'YYYY-MM-DD'),'MM'),'YYYYMMDD'), 'yyyy-mm-dd hh24:mi:ss') "+
                    "\n                                          AND LAST_DAY( TO_DATE( ?  , 'YYYY-MM-DD') )     "+
                    "\n              AND TO_CHAR(WUT.SUBJECT_DT,'DD') IN( "+ getBindList(param_writing_day.split(",")) +" )     "+
                    "\n          AND WRITING_YN = 'N'  "+
                    "\n     UNION               "+
                    "\n           SELECT DISTINCT TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'yyyy-mm-dd') DT_DAY      "+
                    "\n                  ,TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'yyyy-mm-dd') CALENDAR_DT             "+
                    "\n                  ,TO_CHAR(WUT.RAWID) PARENT_RAWID, 'WR' CAL_CLASS_CD       "+
                    "\n                  ,WUT.REWRITING_YN STUDY_END_YN       "+
                    "\n                  , NVL2(WUT.CREATE_DT,to_char(WUT.CREATE_DT , 'YYYY-MM-DD'),'-') START_DT,  NVL2(WUT.WRITING_DT,TO_CHAR(WUT.WRITING_DT , 'YYYY-MM-DD'),'-') END_DT       "+
                    "\n                  ,CASE WHEN WRITING_YN = 'N' THEN 'WRITE'                                                          "+
                    "\n                        WHEN WRITING_YN = 'Y' AND (WRITING_CHECK_CD IS NULL OR WRITING_CHECK_CD != '2E') THEN 'WAIT'                                                         "+
                    "\n                        WHEN WRITING_YN = 'Y' AND WRITING_CHECK_CD = '2E' AND REWRITING_YN = 'N' THEN 'REWRITE'                                                      "+
                    "\n                        ELSE 'END'     "+
                    "\n                   END  STATUS                                                                   "+
                    "\n                  , '0' PROGRESS      "+
                    "\n                  , WUT.WRITING_TITLE TITLE    "+
                    "\n                  , TO_CHAR(WUT.CLASS_RAWID) CLASS_RAWID, NULL CONTENTS_RAWID,'Y' USE_STUDY, '-' CHECK_CD , WUT.WRITING_DT     "+
                    "\n                  , TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'dd') WRITING_DAY                "+
                    "\n                  , WUT.WRITING_YN        "+
                    "\n                  , CASE WHEN TO_CHAR(WUT.SUBJECT_DT , 'YYYY-MM-DD') >=  TO_CHAR(SYSDATE , 'YYYY-MM-DD') THEN 'N'        "+
                    "\n                            ELSE 'Y'        "+
                    "\n                    END  PASS_YN        "+
                    "\n                  , WUT.WRITING_TYPE_CD        "+
                    "\n           FROM WRITING_USER_TRX WUT      "+
                    "\n           WHERE WUT.USER_RAWID = ?   AND WUT.USER_HOMEWORK_RAWID IS NULL  AND WUT.DEL_YN = 'N'      "+
                    "\n           AND WUT.SUBJECT_DT  BETWEEN  TO_DATE(TO_CHAR(TRUNC( TO_DATE( ? , 'YYYY-MM-DD'),'MM'),'YYYYMMDD')  "+
                    "\n           , 'yyyy-mm-dd hh24:mi:ss') AND LAST_DAY( TO_DATE( ?  , 'YYYY-MM-DD') )    "+
                    "\n           AND WRITING_YN = 'Y'     "+
                    "\n              AND TO_CHAR(WUT.SUBJECT_DT,'DD') IN( "+ getBindList(param_writing_day.split(",")) +" )     "+
                    "\n   )    ";
            // Binds mirror the two branches: the user twice, startDt twice and the days, then the
            // user, startDt twice and the days again. With "05,12" that is 4 + 2 + 3 + 2 = 11
            // values for the 11 placeholders. getBindList and this list split the same string, so
            // their counts stay equal.
            dataMap.add(user_rawid);
            dataMap.add(user_rawid);
            dataMap.add(startDt);
            dataMap.add(startDt);
            dataMap.addAll(Arrays.asList(param_writing_day.split(",")));
            dataMap.add(user_rawid);
            dataMap.add(startDt);
            dataMap.add(startDt);
            dataMap.addAll(Arrays.asList(param_writing_day.split(",")));
            rowset = das.select(null, sql, dataMap);
        } catch (Exception e){
            logger.error(e);
        }

        return rowset;
    }

    //에세이가 과제와 연계된 것만 조회
    public LinkedList GetEssayWithHomeworkQuery_FR(String year, String month, String user_rawid, String param_writing_day, String nr_study_type, String nl_study_type, String academy_rawid){
        // Returns the homework-linked essay rows of the three-argument overload for the listed
        // days only. It adds WRITE_RAWID, the series category, a level value, STUDY_TYPE and a
        // TOOL flag, and it also runs through the inherited select.
        LinkedList<String> dataMap = new LinkedList();
        LinkedList<String> dataList = new LinkedList();
        LinkedHashMap rowmap = new LinkedHashMap();
        StringBuilder query = new StringBuilder();
        LinkedList rowset = new LinkedList();
        String writing_day = "";

        if(param_writing_day.length() == 1){
            param_writing_day = "0"+param_writing_day;
        }

        try {
            rowmap.clear();
            new DAS3(AppConfig.getInstance().getDBName());
            String startDt = year + month + "01";
            String endDt = year + month + "30";

            query.append("\n SELECT DISTINCT TO_CHAR(UHT.SUBJECT_DT, 'yyyy-mm-dd')DT_DAY, TO_CHAR(UHT.SUBJECT_DT, 'yyyy-mm-dd') CALENDAR_DT, TO_CHAR(UHT.RAWID) PARENT_RAWID, 'HE' CAL_CLASS_CD,DECODE (UHT.END_DT, NULL, 'N', 'Y') STUDY_END_YN ");
            query.append("\n        , NVL2(UHT.START_DT,TO_CHAR(UHT.START_DT, 'yyyy-mm-dd'),'-') START_DT, NVL2(UHT.END_DT,TO_CHAR(UHT.END_DT, 'yyyy-mm-dd'),'-') END_DT");
            query.append("\n \t\t,NULL STATUS, TO_CHAR(nvl(UHT.PROGRESS,-1)) PROGRESS, UHT.TITLE, TO_CHAR(UHT.CLASS_RAWID) CLASS_RAWID, TO_CHAR(UHT.CONTENTS_RAWID) CONTENTS_RAWID, DECODE(CBM.RAWID,NULL,'N','Y')USE_STUDY ");
            query.append("\n \t\t,NVL2(UHT.CHECK_YN, UHT.CHECK_CD, '-') CHECK_CD  ");
            query.append("\n \t   ,UHT.SUBJECT_DT ");
            query.append("\n        , TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'dd') WRITING_DAY ");
            // WRITE_RAWID is the essay's RAWID, or -1 when null. level_Integer_value drops the
            // first character of the book's CW_LEVEL_CD.
            query.append("\n        ,  NVL(WUT.RAWID,-1) WRITE_RAWID, sm.category_cd,substr(bm.cw_level_cd,2) level_Integer_value,CM.STUDY_TYPE ");
            // TOOL is 'OLDTOOL' when the content's STUDY_TYPE is in the NEWLEARNING list and the
            // homework started, or was created, before the CREATE_DT of the academy's NEWLEARNING
            // row. The same test is then made with the NEWLISTENING list and row. Otherwise TOOL
            // is null, including when the academy has no such row and the comparison is made with
            // null.
            query.append("\n \t\t,CASE WHEN CM.STUDY_TYPE IN ("+getBindList(nr_study_type.split(","))+") AND (TO_CHAR(UHT.START_DT,'YYYY-MM-DD')<NR.CREATE_DT OR UHT.CREATE_DT<NR.CREATE_DT) THEN 'OLDTOOL'");
            query.append("\n \t\tWHEN CM.STUDY_TYPE IN ("+getBindList(nl_study_type.split(","))+") AND (TO_CHAR(UHT.START_DT,'YYYY-MM-DD')<NL.CREATE_DT OR UHT.CREATE_DT<NL.CREATE_DT) THEN 'OLDTOOL' ");
            query.append("\n \t\tEND TOOL ");
            query.append("\n \t\tFROM WRITING_USER_TRX WUT ");
            query.append("\n \t\tINNER JOIN USER_HOMEWORK_TRX UHT ON UHT.RAWID = WUT.USER_HOMEWORK_RAWID ");
            query.append("\n \t\tINNER JOIN WRITING_USER_TRX WT ON WT.USER_RAWID = UHT.USER_RAWID AND WT.WITH_HOMEWORK_YN='Y' AND WT.SUBJECT_DT BETWEEN TO_DATE ( ?, 'yyyy-mm-dd') AND LAST_DAY(TO_DATE( ?, 'YYYY-MM-DD'))  ");
            query.append("\n \t\tINNER JOIN CONTENTS_MST CM ON CM.RAWID = UHT.CONTENTS_RAWID AND CM.DEL_YN = 'N' ");
            query.append("\n \t\tINNER JOIN BOOK_MST BM ON BM.COMPANY_CD = CM.CATEGORY_CD AND BM.BOOK_CD = CM.UNIT_LEVEL AND BM.SERIES_CD = CM.SUB_CATEGORY_CD AND BM.DEL_YN = 'N' ");
            query.append("\n \t\tINNER JOIN CLASS_USER_LINK_MST CULM ON CULM.CLASS_RAWID = UHT.CLASS_RAWID AND CULM.USER_RAWID = UHT.USER_RAWID");
            // NR and NL are LEFT JOINs with the academy and category in the ON clause. A missing
            // ACADEMY_TEST_MST row therefore keeps the homework and only leaves TOOL null.
            query.append("\n   \t\tLEFT JOIN ACADEMY_TEST_MST NR ON NR.ACADEMY_RAWID = ? AND NR.CATEGORY='NEWLEARNING' ");
            query.append("\n   \t\tLEFT JOIN ACADEMY_TEST_MST NL ON NL.ACADEMY_RAWID = ? AND NL.CATEGORY='NEWLISTENING' ");
            query.append("\n \t\tLEFT OUTER JOIN CLASS_SERIES_MST CBM ON CBM.CLASS_RAWID=CULM.CLASS_RAWID ");
            query.append("\n \t\tLEFT JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD AND SM.DEL_YN='N' ");
            query.append("\n \t\tWHERE WUT.USER_RAWID = ? ");
            query.append("\n \t\tAND WUT.DEL_YN = 'N' ");
            query.append("\n \t\tAND WUT.SUBJECT_DT BETWEEN TO_DATE (?, 'yyyy-mm-dd') AND LAST_DAY(TO_DATE( ? , 'YYYY-MM-DD'))     ");
            query.append("\n \t\tAND UHT.SUBJECT_DT BETWEEN TO_DATE (?, 'yyyy-mm-dd') AND LAST_DAY(TO_DATE( ? , 'YYYY-MM-DD'))     ");
            // The day filter uses the essay's day (CREATE_DT when rewritten, SUBJECT_DT
            // otherwise), matching WRITING_DAY rather than the homework's date.
            query.append("\n        AND TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'dd') IN("+getBindList(param_writing_day.split(","))+" )");

            // Values follow the text: the NEWLEARNING types, the NEWLISTENING types, startDt twice
            // for WT, academy twice for NR and NL, the user, startDt four times for the WUT and
            // UHT ranges, then the days. For nr "A,B", nl "C" and days "05" that is 2 + 1 + 2 + 2
            // + 1 + 4 + 1 = 13 values.
            dataList.addAll(Arrays.asList(nr_study_type.split(",")));
            dataList.addAll(Arrays.asList(nl_study_type.split(",")));
            dataList.add(startDt);
            dataList.add(startDt);
            dataList.add(academy_rawid);
            dataList.add(academy_rawid);
            dataList.add(user_rawid);
            dataList.add(startDt);
            dataList.add(startDt);
            dataList.add(startDt);
            dataList.add(startDt);
            dataList.addAll(Arrays.asList(param_writing_day.split(",")));
            // Runs through the inherited select, like the month overload.
            rowset = select(query.toString(), dataList);
        } catch (Exception e){
            logger.error(e);
        }

        return rowset;
    }

    //프리학습에 대해 조회
    public LinkedList GetFreeStudyQuery_FR(String year, String month, String user_rawid, String param_writing_day, String nr_study_type, String nl_study_type){
        // Returns the free-study rows of the three-argument overload with STUDY_TYPE, the series
        // category and a level value added. The day list narrows only the USER_STUDY_TRX branch,
        // so every USER_STUDY_MST row of the month is still returned.
        LinkedList<String> dataMap = new LinkedList();
        LinkedHashMap rowmap = new LinkedHashMap();
        LinkedList rowset = new LinkedList();
        String writing_day = "";
        String startDt = year + month + "01";
        String endDt = year + month + "30";

        if(param_writing_day.length() == 1){
            param_writing_day = "0"+param_writing_day;
        }

        try{
            DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
            // Both branches join BOOK_MST on the content's UNIT_LEVEL with an inner join, so
            // content without a matching undeleted book drops out. In the FR branch SERIES_MST is
            // found through the book's SERIES_CD rather than the class series, and START_DT shows
            // '-' when null.
            String sql = "SELECT * FROM (            "+
                    "\n SELECT DISTINCT TO_CHAR(USM.START_DT, 'yyyy-mm-dd') DT_DAY, TO_CHAR(USM.START_DT, 'yyyy-mm-dd ') CALENDAR_DT, TO_CHAR(USM.RAWID) PARENT_RAWID, 'FRHW' CAL_CLASS_CD   "+
                    "\n ,DECODE(USM.END_DT,NULL,'N', 'Y') STUDY_END_YN, TO_CHAR(USM.START_DT, 'yyyy-mm-dd') START_DT   "+
                    "\n ,TO_CHAR(USM.END_DT, 'yyyy-mm-dd') END_DT   "+
                    "\n ,NULL STATUS, TO_CHAR(nvl(USM.PROGRESS,-1)) PROGRESS, CM.TITLE, NULL CLASS_RAWID, TO_CHAR(USM.CONTENTS_RAWID) CONTENTS_RAWID , DECODE(CBM.RAWID,NULL,'N','Y')USE_STUDY, '-' CHECK_CD  , TO_CHAR(USM.START_DT, 'DD') WRITING_DAY  "+
                    "\n \t\t\t  ,CM.STUDY_TYPE,sm.category_cd,substr(bm.cw_level_cd,2) level_Integer_value  "+
                    "\n  FROM USER_STUDY_MST USM   "+
                    "\n  INNER JOIN CONTENTS_MST CM ON CM.RAWID = USM.CONTENTS_RAWID AND CM.DEL_YN = 'N'  "+
                    "\n  INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID=USM.USER_RAWID AND CLM.USER_RAWID = ?   "+
                    "\n  LEFT OUTER JOIN CLASS_SERIES_MST CBM ON CBM.CLASS_RAWID=CLM.CLASS_RAWID    "+
                    "\n  LEFT JOIN SERIES_MST SM ON SM.RAWID=CBM.SERIES_RAWID AND SM.DEL_YN='N'   "+
                    "\n   JOIN BOOK_MST BM ON cm.unit_level = bm.book_cd AND BM.DEL_YN = 'N'  "+
                    "\n  WHERE USM.USER_RAWID = ?  AND USM.START_DT BETWEEN TO_DATE(TO_CHAR(TRUNC( TO_DATE( ? , 'YYYY-MM-DD'),'MM'),'YYYYMMDD'), 'yyyy-mm-dd hh24:mi:ss') AND  LAST_DAY( TO_DATE( ? , 'YYYY-MM-DD')) "+
                    "\n  )UNION   "+
                    "\n SELECT * FROM (  "+
                    "\n  SELECT DISTINCT TO_CHAR(UST.START_DT, 'yyyy-mm-dd') DT_DAY, TO_CHAR(UST.START_DT, 'yyyy-mm-dd ') CALENDAR_DT, TO_CHAR(UST.RAWID) PARENT_RAWID, 'FR' CAL_CLASS_CD   "+
                    "\n             ,DECODE(UST.END_DT,NULL,'N', 'Y') STUDY_END_YN, NVL2(UST.START_DT,TO_CHAR(UST.START_DT, 'yyyy-mm-dd'),'-') START_DT   "+
                    "\n              ,TO_CHAR(DECODE(UST.END_DT, NULL, (UST.START_DT + (UST.TOTAL_TIME * 1/24/60)),  UST.END_DT), 'yyyy-mm-dd') END_DT   "+
                    "\n              ,NULL STATUS,TO_CHAR(nvl(UST.PROGRESS,-1)) PROGRESS, UST.TITLE, TO_CHAR(UST.CLASS_RAWID) CLASS_RAWID, TO_CHAR(UST.CONTENTS_RAWID) CONTENTS_RAWID, DECODE(CBM.RAWID,NULL,'N','Y')USE_STUDY, '-' CHECK_CD , TO_CHAR(UST.START_DT, 'DD')  WRITING_DAY  "+
                    "\n \t\t\t  ,CM.STUDY_TYPE,sm.category_cd,substr(bm.cw_level_cd,2) level_Integer_value  "+
                    "\n      FROM USER_STUDY_TRX UST   "+
                    "\n      INNER JOIN CONTENTS_MST CM ON CM.RAWID = UST.CONTENTS_RAWID AND CM.DEL_YN = 'N'  "+
                    "\n \t  JOIN BOOK_MST BM ON cm.unit_level = bm.book_cd AND BM.DEL_YN = 'N'   "+
                    "\n      LEFT OUTER JOIN CLASS_SERIES_MST CBM ON CBM.CLASS_RAWID = UST.CLASS_RAWID   "+
                    "\n      LEFT JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD AND SM.DEL_YN='N'   "+
                    "\n      WHERE ust.user_rawid = ?   "+
                    "\n        AND ust.user_homework_rawid IS NULL  AND UST.START_DT BETWEEN TO_DATE(TO_CHAR(TRUNC( TO_DATE( ? , 'YYYY-MM-DD'),'MM'),'YYYYMMDD'), 'yyyy-mm-dd hh24:mi:ss') AND LAST_DAY( TO_DATE( ? , 'YYYY-MM-DD') ) AND TO_CHAR(UST.START_DT, 'DD') IN("+ getBindList(param_writing_day.split(",")) +" )    "+
                    "\n  ) ";
            // Seven fixed binds as in the month overload, then the days for the IN list at the
            // very end of the text. With "05,12" there are nine values.
            dataMap.add(user_rawid);
            dataMap.add(user_rawid);
            dataMap.add(startDt);
            dataMap.add(startDt);
            dataMap.add(user_rawid);
            dataMap.add(startDt);
            dataMap.add(startDt);
            dataMap.addAll(Arrays.asList(param_writing_day.split(",")));
            rowset = das.select(null, sql, dataMap);
        } catch (Exception e){
            logger.error(e);
        }
        return rowset;
    }

    //과제 조회
    public LinkedList GetHomeworkQuery_FR(String year, String month, String user_rawid, String param_writing_day, String nr_study_type, String nl_study_type, String academy_rawid){
        // Returns the month's homework that has no attached essay, for the listed days only. It
        // selects fuller columns than the four-argument overload: dates, progress, content and
        // class ids, USE_STUDY, WRITE_RAWID, level data, TOOL, LEVEL_GROUP_CD and KDESC.
        LinkedList<String> dataMap = new LinkedList();
        LinkedHashMap rowmap = new LinkedHashMap();
        LinkedList rowset = new LinkedList();
        String writing_day = "";
        String startDt = year + month + "01";
        String endDt = year + month + "30";

        if(param_writing_day.length() == 1){
            param_writing_day = "0"+param_writing_day;
        }

        try {
            DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
            // TOOL checks four cases in order. The NEWLEARNING and NEWLISTENING lists are tested
            // against the NR and NL rows for level group 'ELE', then against MIDNR and MIDNL for
            // 'MID'. A case gives 'OLDTOOL' when the homework's start or creation date is before
            // that row's CREATE_DT. Any other level group, including null from the LEFT JOIN on
            // LEVEL_GROUP_MST, leaves TOOL null.
            String sql = " "+
                    "\n SELECT DISTINCT TO_CHAR(UHT.SUBJECT_DT, 'yyyy-mm-dd') DT_DAY, TO_CHAR(UHT.SUBJECT_DT, 'yyyy-mm-dd') CALENDAR_DT   "+
                    "\n ,TO_CHAR(UHT.RAWID) PARENT_RAWID, 'HW' CAL_CLASS_CD   "+
                    "\n ,DECODE(UHT.END_DT, NULL, 'N', 'Y') STUDY_END_YN   "+
                    "\n ,  NVL2(UHT.START_DT,TO_CHAR(UHT.START_DT, 'yyyy-mm-dd'),'-')  START_DT, NVL2(UHT.END_DT,TO_CHAR(UHT.END_DT, 'yyyy-mm-dd'),'-') END_DT   "+
                    "\n ,NULL STATUS, TO_CHAR(nvl(UHT.PROGRESS,-1)) PROGRESS, UHT.TITLE, TO_CHAR(UHT.CLASS_RAWID) CLASS_RAWID, TO_CHAR(UHT.CONTENTS_RAWID) CONTENTS_RAWID , DECODE(CBM.RAWID,NULL,'N','Y')USE_STUDY    "+
                    "\n ,NVL2(UHT.CHECK_YN, UHT.CHECK_CD, '-') CHECK_CD , TO_CHAR(UHT.SUBJECT_DT, 'DD') WRITING_DAY  "+
                    "\n ,UHT.rawid hw_rawid , NVL(WUT.RAWID,-1) WRITE_RAWID, sm1.category_cd,substr(bm.cw_level_cd,2) level_Integer_value,CM.STUDY_TYPE "+
                    "\n \t\t,CASE WHEN CM.STUDY_TYPE IN ("+getBindList(nr_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'ELE' AND (TO_CHAR(UHT.START_DT,'YYYY-MM-DD')<NR.CREATE_DT OR UHT.CREATE_DT<NR.CREATE_DT) THEN 'OLDTOOL' "+
                    "\n \t\tWHEN CM.STUDY_TYPE IN ("+getBindList(nl_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'ELE' AND (TO_CHAR(UHT.START_DT,'YYYY-MM-DD')<NL.CREATE_DT OR UHT.CREATE_DT<NL.CREATE_DT) THEN 'OLDTOOL'  "+
                    "\n \t\tWHEN CM.STUDY_TYPE IN ("+getBindList(nr_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'MID' AND (TO_CHAR(UHT.START_DT,'YYYY-MM-DD')<MIDNR.CREATE_DT OR UHT.CREATE_DT<MIDNR.CREATE_DT) THEN 'OLDTOOL'  "+
                    "\n \t\tWHEN CM.STUDY_TYPE IN ("+getBindList(nl_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'MID' AND (TO_CHAR(UHT.START_DT,'YYYY-MM-DD')<MIDNL.CREATE_DT OR UHT.CREATE_DT<MIDNL.CREATE_DT) THEN 'OLDTOOL'  "+
                    "\n \t\tEND TOOL, LGM.LEVEL_GROUP_CD, CM.KDESC  "+
                    "\n  FROM USER_MST UM   "+
                    "\n  INNER JOIN USER_HOMEWORK_TRX UHT ON UHT.USER_RAWID = UM.RAWID   "+
                    "\n  INNER JOIN CONTENTS_MST CM ON CM.RAWID = UHT.CONTENTS_RAWID AND CM.DEL_YN = 'N'   "+
                    "\n  JOIN BOOK_MST BM ON cm.unit_level = bm.book_cd AND BM.DEL_YN = 'N'  "+
                    "\n  LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD=BM.CW_LEVEL_CD  "+
                    "\n  JOIN SERIES_MST SM1 ON SM1.SERIES_CD = BM.SERIES_CD AND SM1.DEL_YN = 'N'  "+
                    "\n  INNER JOIN (   "+
                    "\n                 SELECT CBM.BOOK_RAWID, CLM.USER_RAWID ,CLM.CLASS_RAWID   "+
                    "\n                 FROM  CLASS_USER_LINK_MST CLM   "+
                    "\n                 INNER JOIN CLASS_BOOK_LINK_MST CBM  ON CBM.ACADEMY_RAWID = ?    "+
                    "\n                                  AND CBM.CLASS_RAWID = CLM.CLASS_RAWID AND SYSDATE BETWEEN CBM.START_DT AND TO_DATE ( TO_CHAR ( CBM.END_DT, 'yyyy-mm-dd')) + 1   "+
                    "\n  WHERE CLM.USER_RAWID = ?   "+
                    "\n  GROUP BY CBM.BOOK_RAWID, CLM.USER_RAWID ,CLM.CLASS_RAWID   "+
                    "\n  ) CBM2 ON CBM2.BOOK_RAWID = BM.RAWID AND CBM2.USER_RAWID = UM.RAWID    "+
                    "\n  LEFT JOIN CLASS_SERIES_MST CBM ON CBM.CLASS_RAWID = CBM2.CLASS_RAWID  "+
                    "\n   LEFT JOIN ACADEMY_TEST_MST NR ON NR.ACADEMY_RAWID = ? AND NR.CATEGORY='NEWLEARNING' "+
                    "\n   LEFT JOIN ACADEMY_TEST_MST NL ON NL.ACADEMY_RAWID = ? AND NL.CATEGORY='NEWLISTENING' "+
                    "\n   LEFT JOIN ACADEMY_TEST_MST MIDNR ON MIDNR.ACADEMY_RAWID = ? AND MIDNR.CATEGORY='NEWLEARNINGMID' "+
                    "\n   LEFT JOIN ACADEMY_TEST_MST MIDNL ON MIDNL.ACADEMY_RAWID = ? AND MIDNL.CATEGORY='NEWLISTENINGMID'  "+
                    "\n  LEFT OUTER JOIN WRITING_USER_TRX WUT ON WUT.USER_HOMEWORK_RAWID = UHT.RAWID  AND WUT.USER_RAWID =? AND WUT.SUBJECT_DT BETWEEN TO_DATE(TO_CHAR(TRUNC( TO_DATE( ? , 'YYYY-MM-DD'),'MM'),'YYYYMMDD'), 'yyyy-mm-dd hh24:mi:ss') AND  LAST_DAY( TO_DATE( ? , 'YYYY-MM-DD') )  "+
                    "\n  WHERE UHT.USER_RAWID = ?  "+
                    "\n  AND UHT.SUBJECT_DT BETWEEN TO_DATE(TO_CHAR(TRUNC( TO_DATE( ? , 'YYYY-MM-DD'),'MM'),'YYYYMMDD'), 'yyyy-mm-dd hh24:mi:ss') AND  LAST_DAY( TO_DATE( ? , 'YYYY-MM-DD') )  "+
                    "\n  AND UHT.DEL_YN = 'N' AND WUT.RAWID IS NULL  AND TO_CHAR(UHT.SUBJECT_DT, 'DD') IN("+getBindList(param_writing_day.split(","))+" )";

            // Each CASE branch has its own IN list, so the study-type lists are added four times,
            // in the CASE order nr, nl, nr, nl, before any other value.
            dataMap.addAll(Arrays.asList(nr_study_type.split(",")));
            dataMap.addAll(Arrays.asList(nl_study_type.split(",")));
            dataMap.addAll(Arrays.asList(nr_study_type.split(",")));
            dataMap.addAll(Arrays.asList(nl_study_type.split(",")));
            // After the type lists come: academy and user for the CBM2 subquery; academy four
            // times for NR, NL, MIDNR and MIDNL; the user and startDt twice for the essay join;
            // the user and startDt twice for the WHERE; then the days. With two nr types, one nl
            // type and days "05,12", that is 6 + 12 + 2 = 20 values.
            dataMap.add(academy_rawid);
            dataMap.add(user_rawid);
            dataMap.add(academy_rawid);
            dataMap.add(academy_rawid);
            dataMap.add(academy_rawid);
            dataMap.add(academy_rawid);
            dataMap.add(user_rawid);
            dataMap.add(startDt);
            dataMap.add(startDt);
            dataMap.add(user_rawid);
            dataMap.add(startDt);
            dataMap.add(startDt);
            dataMap.addAll(Arrays.asList(param_writing_day.split(",")));

            rowset = das.select(null, sql, dataMap);
        } catch (Exception e){
            logger.error(e);
        }

        return rowset;
    }

    //온라인테스트 조회
    public LinkedList GetOnlineTestQuery_FR(String year, String month, String user_rawid, String param_writing_day, String nr_study_type, String nl_study_type){
        // Returns the month's online tests whose calendar day is in the list, using the same
        // test-date rule as the three-argument overload. PROGRESS falls back to 0 here rather than
        // -1. START_DT is always '-', and END_DT is '-' when CREATE_DT is null.
        LinkedList<String> dataMap = new LinkedList();
        LinkedList rowset = new LinkedList();
        String writing_day = "";
        String startDt = year + month + "01";
        String endDt = year + month + "30";

        if(param_writing_day.length() == 1){
            param_writing_day = "0"+param_writing_day;
        }

        try{
            DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
            // The day filter sits in the inner WHERE and repeats the DECODE that builds
            // CALENDAR_DT, because a select-list alias cannot be used in the WHERE of the same
            // SELECT.
            String sql = "SELECT DISTINCT TO_CHAR(CALENDAR_DT, 'yyyy-mm-dd') DT_DAY, TO_CHAR(CALENDAR_DT, 'yyyy-mm-dd') CALENDAR_DT, TO_CHAR(PARENT_RAWID) PARENT_RAWID, 'OT' CAL_CLASS_CD, TEST_YN STUDY_END_YN, '-' START_DT              "+
                    ",NVL2(CREATE_DT,TO_CHAR(CREATE_DT, 'yyyy-mm-dd '),'-') END_DT, NULL STATUS, TO_CHAR(NVL(PROGRESS,0)) PROGRESS , TEST_SCOPE TITLE, TO_CHAR(CLASS_RAWID) CLASS_RAWID, NULL CONTENTS_RAWID,'Y' USE_STUDY, '-' CHECK_CD , TO_CHAR(CALENDAR_DT, 'dd') WRITING_DAY      "+
                    "FROM (                            "+
                    "SELECT TQT.RAWID PARENT_RAWID                     "+
                    ",DECODE(TQT.TEST_YN, 'Y', TQT.CREATE_DT, TQM.TEST_DT) CALENDAR_DT                     "+
                    ",VOCA_MARK + ORDER_MARK + BLANK_MARK + COMPOSITION_MARK + LISTENING_MARK TOTAL_PROGRESS                      "+
                    ",TOTAL_MARK PROGRESS                     "+
                    ",TQT.TESTWIZARD_QUIZ_RAWID, TQT.CREATE_DT, TQT.TEST_YN                     "+
                    ",TQM.TEST_DT, TQM.TEST_SCOPE, TQT.CLASS_RAWID                                  "+
                    "FROM USER_MST UM              "+
                    "INNER JOIN TESTWIZARD_QUIZ_TRX TQT ON TQT.USER_RAWID=? AND UM.RAWID=TQT.USER_RAWID              "+
                    "INNER JOIN TESTWIZARD_QUIZ_MST TQM ON TQT.TESTWIZARD_QUIZ_RAWID = TQM.RAWID AND TQM.ONLINE_YN = 'Y' AND TQM.TEXT_BOOK_YN = 'N'                     "+
                    "AND TQM.CREATE_DT BETWEEN  TO_DATE(TO_CHAR(TRUNC( TO_DATE( ? , 'YYYY-MM-DD'),'MM'),'YYYYMMDD'), 'yyyy-mm-dd hh24:mi:ss') AND  LAST_DAY( TO_DATE( ? , 'YYYY-MM-DD') )             "+
                    "WHERE UM.RAWID = ? AND TO_CHAR(DECODE(TQT.TEST_YN, 'Y', TQT.CREATE_DT, TQM.TEST_DT), 'dd')  IN("+ getBindList(param_writing_day.split(",")) +" )          "+
                    ")  ";

            // Four fixed binds (user, startDt twice, user), then the days for the IN list that
            // closes the inner query.
            dataMap.add(user_rawid);
            dataMap.add(startDt);
            dataMap.add(startDt);
            dataMap.add(user_rawid);
            dataMap.addAll(Arrays.asList(param_writing_day.split(",")));

            rowset = das.select(null, sql, dataMap);
        } catch (Exception e){
            logger.error(e);
        }
        return rowset;
    }

    /**
     * Fetches the user's homework between start_dt and end_dt using SQL from sqlInfo. Equal bounds
     * ask for detail rows; different bounds ask for one aggregate row per subject date. The bind
     * list does not depend on that choice, because the aggregate form only wraps the detail query
     * and adds no placeholders.
     */
    public LinkedList<Object> GetHomework(String academy_rawid, String user_rawid, String start_dt, String end_dt) {
        LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList();
        StringBuffer query = new StringBuffer(32);

        try{
            // Assigns the das field inherited from ObjectDAO rather than a local variable, so
            // after this call the instance holds this new DAS3.
            das = new DAS3(AppConfig.getInstance().getDBName());

            // A null start_dt throws here; the exception is logged and the empty list is returned.
            if(start_dt.equals(end_dt)){
                query = sqlInfo("homework", "N");
            }else{
                query = sqlInfo("homework", "Y");
            }

            // Twelve values in the order of the homework SQL: user, start_dt and end_dt for the
            // essay join; academy four times for NR, NL, MIDNR and MIDNL; academy and user for the
            // book-link subquery; then user, start_dt and end_dt for the WHERE.
            dataList.add(user_rawid);
            dataList.add(start_dt);
            dataList.add(end_dt);
            dataList.add(academy_rawid);
            dataList.add(academy_rawid);
            dataList.add(academy_rawid);
            dataList.add(academy_rawid);
            dataList.add(academy_rawid);
            dataList.add(user_rawid);
            dataList.add(user_rawid);
            dataList.add(start_dt);
            dataList.add(end_dt);

            rowset = das.select(null, query.toString(), dataList);
        } catch(Exception e){
            logger.error(e);
        }

        return rowset;
    }

    /**
     * Fetches the user's essays between start_dt and end_dt from sqlInfo's OnlyEssay SQL, either
     * as detail rows or as per-date PO and PX counts. Unlike the month overloads, essays tied to
     * homework are not excluded.
     */
    public LinkedList<Object> GetOnlyEssay(String academy_rawid, String user_rawid, String start_dt, String end_dt) {
        LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList();
        StringBuffer query = new StringBuffer(32);

        try{
            das = new DAS3(AppConfig.getInstance().getDBName());

            // Same choice as in GetHomework: equal bounds select the detail rows, different bounds
            // the per-date counts.
            if(start_dt.equals(end_dt)){
                query = sqlInfo("OnlyEssay", "N");
            }else{
                query = sqlInfo("OnlyEssay", "Y");
            }

            // Seven values: the user for the class-link subquery and for the first branch's WHERE,
            // start_dt and end_dt for its range, then user, start_dt and end_dt for the second
            // branch. The SQL compares TO_CHAR(SUBJECT_DT,'YYYY-MM-DD') with these as text, so
            // both bounds must use that pattern to order correctly.
            dataList.add(user_rawid);
            dataList.add(user_rawid);
            dataList.add(start_dt);
            dataList.add(end_dt);
            dataList.add(user_rawid);
            dataList.add(start_dt);
            dataList.add(end_dt);

            rowset = das.select(null, query.toString(), dataList);
        } catch(Exception e){
            logger.error(e);
        }

        return rowset;
    }

    /**
     * Fetches the user's online tests between start_dt and end_dt from sqlInfo's OnlineTest SQL,
     * returning detail rows for a single day or per-date PO and PX counts for a range.
     */
    public LinkedList<Object> GetOnlineTest(String academy_rawid, String user_rawid, String start_dt, String end_dt) {
        LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList();
        StringBuffer query = new StringBuffer(32);

        try{
            das = new DAS3(AppConfig.getInstance().getDBName());

            if(start_dt.equals(end_dt)){
                query = sqlInfo("OnlineTest", "N");
            }else{
                query = sqlInfo("OnlineTest", "Y");
            }

            // Four values: the user for the TQT join, the user for the UM filter, then start_dt
            // and end_dt for the date filter that closes both forms of the query.
            dataList.add(user_rawid);
            dataList.add(user_rawid);
            dataList.add(start_dt);
            dataList.add(end_dt);

            rowset = das.select(null, query.toString(), dataList);
        } catch(Exception e){
            logger.error(e);
        }

        return rowset;
    }

    //countYn 이 'Y' 이면 일자별 집계 쿼리로 감싼다
    public StringBuffer sqlInfo(String id, String countYn) {
        // Returns SQL text for id 'homework', 'OnlyEssay' or 'OnlineTest'; any other id gives an
        // empty buffer. With countYn 'Y' the detail query is wrapped in an outer SELECT that
        // groups by subject date and counts rows per status; otherwise the detail query is
        // returned alone. Both forms hold the same placeholders, so one bind list fits either. The
        // study-type lists are read from AppConfig on every call.
        LinkedList<String> dataList = new LinkedList();
        LinkedList<String> array = new LinkedList();
        StringBuffer query = new StringBuffer(32);

        AppConfig appconfig = AppConfig.getInstance();
        // Each key holds a comma list, which is split and passed to CommonUtil.getCommaList; the
        // result is pasted into the SQL text. GetHomework therefore binds no study-type values,
        // unlike the _FR methods, which use getBindList.
        String nr_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nr_study_type"));
        String nl_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nl_study_type"));

        if(id.equals("homework")) {
            if (countYn.equals("Y")) {
                // The aggregate wrapper counts, per subject date, the inner rows whose
                // PROGRESS_VIEW is 'O', 'X' and 'ING', plus all hw_rawid values. A day with
                // homework at progress 100, at 0 with a past subject date, and at 50 gives PO 1,
                // PX 1, PING 1 and DAILY_TOTAL 3.
                query.append("\n SELECT DISTINCT TO_CHAR(SUBJECT_DT,'YYYY-MM-DD') SUBJECT_DT, sum(DECODE(PROGRESS_VIEW,'O',1,0)) PO, sum(DECODE(PROGRESS_VIEW,'X',1,0)) PX, sum(DECODE(PROGRESS_VIEW,'ING',1,0)) PING ");
                query.append("\n           , COUNT(HW_RAWID) AS DAILY_TOTAL ");
                query.append("\n     FROM (                         ");
            }

            query.append("\n    SELECT DISTINCT                   ");
            query.append("\n           UHT.rawid hw_rawid,  NVL(WUT.RAWID,-1) WRITE_RAWID, sm1.category_cd,substr(bm.cw_level_cd,2) level_Integer_value,CM.STUDY_TYPE,  TO_CHAR(UHT.CONTENTS_RAWID) CONTENTS_RAWID,  ");
            // The eight TOOL cases split on progress. Above 0, a case gives 'OLDTOOL' when the
            // joined USER_STUDY_TRX row, if any, has no STUDY_METHOD_CD. At 0, it gives 'OLDTOOL'
            // when OPT_HOMEWORK lacks 'TEMPLETE'. Each case also needs the study type in its list,
            // level group 'ELE' (NR, NL) or 'MID' (MIDNR, MIDNL), and today on or after that row's
            // CREATE_DT.
            query.append("\n           CASE WHEN CM.STUDY_TYPE IN ("+ CommonUtil.getCommaList(nr_study_type.split(",")) +") AND LGM.LEVEL_GROUP_CD = 'ELE' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NR.CREATE_DT AND UHT.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' ");
            query.append("\n          WHEN CM.STUDY_TYPE IN ("+CommonUtil.getCommaList(nl_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'ELE' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NL.CREATE_DT AND UHT.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' ");
            query.append("\n          WHEN CM.STUDY_TYPE IN ("+CommonUtil.getCommaList(nr_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'MID' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNR.CREATE_DT AND  UHT.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' ");
            query.append("\n          WHEN CM.STUDY_TYPE IN ("+CommonUtil.getCommaList(nl_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'MID' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNL.CREATE_DT  AND  UHT.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' ");
            query.append("\n          WHEN CM.STUDY_TYPE IN ("+CommonUtil.getCommaList(nr_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'ELE' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NR.CREATE_DT AND UHT.PROGRESS = 0 THEN 'OLDTOOL' ");
            query.append("\n          WHEN CM.STUDY_TYPE IN ("+CommonUtil.getCommaList(nl_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'ELE' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NL.CREATE_DT AND UHT.PROGRESS = 0 THEN 'OLDTOOL' ");
            query.append("\n          WHEN CM.STUDY_TYPE IN ("+CommonUtil.getCommaList(nr_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'MID' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNR.CREATE_DT AND  UHT.PROGRESS = 0 THEN 'OLDTOOL' ");
            query.append("\n         WHEN CM.STUDY_TYPE IN ("+CommonUtil.getCommaList(nl_study_type.split(","))+") AND LGM.LEVEL_GROUP_CD = 'MID' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNL.CREATE_DT  AND  UHT.PROGRESS = 0 THEN 'OLDTOOL' ");
            query.append("\n                 END TOOL, LGM.LEVEL_GROUP_CD,          ");
            // study_name is the CODE_MST name, except for series with study_cd 'NT', where the six
            // listed study types map to a Writing or Speaking label and any other type falls back
            // to the code name.
            query.append("\n           CASE WHEN sm1.study_cd = 'NT' THEN DECODE (ct.study_type, 'NTWT', 'NEAT(Writing)', 'NT2WT', 'NEAT(Writing)', 'NT3WT', 'NEAT(Writing)', 'NTSP', 'NEAT(Speaking)', 'NT2SP', 'NEAT(Speaking)', 'NT3SP', 'NEAT(Speaking)', cd.name) ");
            query.append("\n                ELSE cd.name END study_name, UHT.TITLE, BM.BOOK_NAME,          ");
            query.append("\n           NVL2 (UHT.CHECK_YN, UHT.CHECK_CD, '-') CHECK_CD, TO_CHAR (UHT.SUBJECT_DT, 'DD') WRITING_DAY, UHT.SUBJECT_DT,     ");
            // PROGRESS_VIEW is 'X' for untouched homework whose subject date has passed, 'O' at
            // 100, and 'ING' from 1 to 99. It is null otherwise, for example for untouched
            // homework not yet due, which the wrapper then counts only in DAILY_TOTAL.
            query.append("\n           CASE WHEN UHT.SUBJECT_DT<TO_CHAR(SYSDATE,'YYYY-MM-DD') AND UHT.PROGRESS = 0 THEN 'X'   ");
            query.append("\n                WHEN UHT.PROGRESS = 100 THEN 'O'                                             ");
            query.append("\n                WHEN UHT.PROGRESS  BETWEEN 1 AND 99 THEN 'ING'           ");
            query.append("\n            END PROGRESS_VIEW                  ");
            query.append("\n       FROM USER_MST UM                       ");
            query.append("\n INNER JOIN USER_HOMEWORK_TRX UHT          ON UHT.USER_RAWID = UM.RAWID        ");
            query.append("\n INNER JOIN CLASS_MST CMT ON CMT.RAWID = UHT.CLASS_RAWID ");
            query.append("\n INNER JOIN CONTENTS_MST CM          ON CM.RAWID = UHT.CONTENTS_RAWID AND CM.DEL_YN = 'N'  ");
            query.append("\n       JOIN BOOK_MST BM          ON cm.unit_level = bm.book_cd AND BM.DEL_YN = 'N'             ");
            query.append("\n       JOIN SERIES_MST SM1          ON SM1.SERIES_CD = BM.SERIES_CD AND SM1.DEL_YN = 'N'       ");
            query.append("\n INNER JOIN CLASS_USER_LINK_MST CLM          ON     UHT.USER_RAWID = CLM.USER_RAWID AND CLM.CLASS_RAWID = UHT.CLASS_RAWID AND CLM.CLASS_KIND_CD = 'NC' ");
            query.append("\n  LEFT JOIN CLASS_SERIES_MST CBM          ON CBM.CLASS_RAWID = CLM.CLASS_RAWID         ");
            query.append("\n  LEFT OUTER JOIN WRITING_USER_TRX WUT  ON WUT.USER_HOMEWORK_RAWID = UHT.RAWID AND WUT.USER_RAWID = ? AND WUT.SUBJECT_DT BETWEEN ? AND ?");
            query.append("\n  LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD=BM.CW_LEVEL_CD ");
            query.append("\n  LEFT JOIN ACADEMY_TEST_MST NR ON NR.ACADEMY_RAWID = ? AND NR.CATEGORY='NEWLEARNING' ");
            query.append("\n  LEFT JOIN ACADEMY_TEST_MST NL ON NL.ACADEMY_RAWID = ? AND NL.CATEGORY='NEWLISTENING' ");
            query.append("\n  LEFT JOIN ACADEMY_TEST_MST MIDNR ON MIDNR.ACADEMY_RAWID = ? AND MIDNR.CATEGORY='NEWLEARNINGMID' ");
            query.append("\n  LEFT JOIN ACADEMY_TEST_MST MIDNL ON MIDNL.ACADEMY_RAWID = ? AND MIDNL.CATEGORY='NEWLISTENINGMID'  ");
            // CT admits content with the three listed study types whatever its DEL_YN, and other
            // content only when DEL_YN is 'N'. Its study_type feeds study_name.
            query.append("\n  INNER JOIN ( SELECT rawid, category_cd, sub_category_cd, unit_level, study_type, title, unit_order, del_yn ");
            query.append("\n                 FROM contents_mst ");
            query.append("\n                WHERE study_type IN ('NT2SP', 'NT3SP', 'NTSP') OR (study_type NOT IN ('NT2SP', 'NT3SP', 'NTSP') AND del_yn = 'N') ");
            query.append("\n  ) CT ON UHT.CONTENTS_RAWID = CT.RAWID ");
            query.append("\n  INNER JOIN CODE_MST CD ON CD.CODE = SM1.STUDY_CD AND CD.CATEGORY = 'STUDY_CD' ");
            // ST matches a study record of the same user and homework that started on the same
            // calendar day as the homework, comparing both dates as YYYY-MM-DD strings.
            query.append("\n  LEFT OUTER JOIN USER_STUDY_TRX ST ON UHT.RAWID = ST.USER_HOMEWORK_RAWID AND ST.USER_RAWID = UM.RAWID AND TO_CHAR(ST.START_DT, 'YYYY-MM-DD') = TO_CHAR(UHT.START_DT, 'YYYY-MM-DD') ");
            query.append("\n  INNER JOIN (   ");
            query.append("\n           SELECT CBM.BOOK_RAWID, CLM.USER_RAWID ");
            query.append("\n           FROM    CLASS_USER_LINK_MST CLM  ");
            query.append("\n           INNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.ACADEMY_RAWID = ? AND CBM.CLASS_RAWID = CLM.CLASS_RAWID ");
            query.append("\n               AND SYSDATE BETWEEN CBM.START_DT AND TO_DATE ( TO_CHAR ( CBM.END_DT, 'yyyy-mm-dd')) + 1 ");
            query.append("\n           WHERE CLM.USER_RAWID = ? ");
            query.append("\n           GROUP BY CBM.BOOK_RAWID, CLM.USER_RAWID ");
            query.append("\n       ) CBM ON CBM.BOOK_RAWID = BM.RAWID AND CBM.USER_RAWID = UM.RAWID ");
            query.append("\n   WHERE UHT.USER_RAWID = ? ");
            query.append("\n         AND UHT.SUBJECT_DT BETWEEN ? AND ? ");
            // Homework is shown only up to a number of days ahead set by the class's
            // HOMEWORK_DISPLAY_PERIOD, with null or 0 read as 200. A period of 7 hides homework
            // whose subject date is 7 or more days away.
            query.append("\n     AND UHT.SUBJECT_DT < SYSDATE + DECODE ( NVL ( CMT.HOMEWORK_DISPLAY_PERIOD, 0), 0, 200, CMT.HOMEWORK_DISPLAY_PERIOD) ");
            query.append("\n         AND UHT.DEL_YN = 'N' ");

            // Closes the subquery opened by the aggregate head and groups its rows by SUBJECT_DT.
            if(countYn.equals("Y")){
                query.append("\n  )   group by SUBJECT_DT ");
            }

            query.append("\n  ORDER BY SUBJECT_DT ");
        } else if(id.equals("OnlyEssay")) {
            if(countYn.equals("Y")){
                // The essay aggregate first reduces each row to its SUBJECT_DT and a status: 'X'
                // for unwritten essays whose subject date has passed, 'O' for written ones. It
                // then keeps distinct pairs, so PO and PX are each 0 or 1 per SUBJECT_DT value and
                // show whether such an essay exists, not how many.
                query.append("\n SELECT DISTINCT TO_CHAR(SUBJECT_DT,'YYYY-MM-DD') SUBJECT_DT, sum(DECODE(PROGRESS_VIEW,'O',1,0)) PO, sum(DECODE(PROGRESS_VIEW,'X',1,0)) PX ");
                query.append("\n   FROM ( ");
                query.append("\n        SELECT DISTINCT SUBJECT_DT, CASE WHEN SUBJECT_DT<TO_CHAR(SYSDATE,'YYYY-MM-DD') AND WRITING_YN='N' THEN 'X' ");
                query.append("\n               WHEN WRITING_YN='Y' THEN 'O' END PROGRESS_VIEW ");
                query.append("\n          FROM (                                                                                                                            ");
            }

            // The detail essay query mirrors the month overload's two branches, adding
            // CONTENTS_RAWID, SUBJECT_DT and WRITING. It left-joins the essay's content and book
            // for CON_TITLE and BOOK_NAME, so essays without content are kept.
            query.append("\n                SELECT DT_DAY , CALENDAR_DT , PARENT_RAWID , CAL_CLASS_CD , STUDY_END_YN , START_DT , END_DT , STATUS , PROGRESS , A.TITLE          ");
            query.append("\n                       , CLASS_RAWID  , CONTENTS_RAWID  , USE_STUDY , CHECK_CD , WRITING_DAY  ,WRITING_YN ,SUBJECT_DT,CON.TITLE CON_TITLE, BM.BOOK_NAME, WRITING        ");
            query.append("\n                  FROM (                                                                                                                       ");
            query.append("\n                        SELECT TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'yyyy-mm-dd') DT_DAY                            ");
            query.append("\n                               ,TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'yyyy-mm-dd') CALENDAR_DT                                 ");
            query.append("\n                               ,TO_CHAR(WUT.RAWID) PARENT_RAWID, 'WR' CAL_CLASS_CD                                                                             ");
            query.append("\n                               ,WUT.REWRITING_YN STUDY_END_YN                                                                                                  ");
            query.append("\n                               , TO_CHAR(WUT.CREATE_DT , 'YYYY-MM-DD') START_DT                                                                                ");
            query.append("\n                               , TO_CHAR(WUT.WRITING_DT , 'YYYY-MM-DD') END_DT                                                                                 ");
            query.append("\n                               ,CASE WHEN WRITING_YN = 'N' THEN 'WRITE'                                                                                        ");
            query.append("\n                                     WHEN WRITING_YN = 'Y' AND (WRITING_CHECK_CD IS NULL OR WRITING_CHECK_CD != '2E') THEN 'WAIT'                              ");
            query.append("\n                                     WHEN WRITING_YN = 'Y' AND WRITING_CHECK_CD = '2E' AND REWRITING_YN = 'N' THEN 'REWRITE'                                   ");
            query.append("\n                                     ELSE 'END'                                                                                                                ");
            query.append("\n                                END  STATUS                                                                                                                    ");
            query.append("\n                               , '0' PROGRESS                                                                                                                  ");
            query.append("\n                               , WUT.WRITING_TITLE TITLE                                                                                                       ");
            query.append("\n                               , TO_CHAR(WUT.CLASS_RAWID) CLASS_RAWID                                                                                          ");
            query.append("\n                               , WUT.CONTENTS_RAWID,'Y' USE_STUDY, '-' CHECK_CD , WUT.WRITING_DT                                                              ");
            query.append("\n                               , TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'dd') WRITING_DAY                                        ");
            query.append("\n                               , WUT.WRITING_YN, WUT.SUBJECT_DT, WUT.WRITING                                                                                              ");
            query.append("\n                          FROM WRITING_USER_TRX WUT                                                                                                             ");
            query.append("\n                    INNER JOIN CLASS_MST CM ON CM.RAWID = WUT.CLASS_RAWID AND CM.DEL_YN = 'N'                                                             ");
            query.append("\n                    INNER JOIN (SELECT CLM.USER_RAWID , CLM.CLASS_RAWID FROM CLASS_USER_LINK_MST CLM WHERE CLM.USER_RAWID = ?) CLM                ");
            query.append("\n                                       ON CLM.USER_RAWID = WUT.USER_RAWID AND WUT.CLASS_RAWID = CLM.CLASS_RAWID                                                   ");
            query.append("\n                         WHERE WUT.USER_RAWID = ?                                                                                                ");
            query.append("\n                           AND WUT.DEL_YN = 'N'                                                                       ");
            query.append("\n                           AND TO_CHAR(WUT.SUBJECT_DT,'YYYY-MM-DD')  BETWEEN ? AND ?  ");
            query.append("\n                           AND WRITING_YN = 'N'                                                                                                            ");
            query.append("\n                         UNION                                                                                                                                ");
            query.append("\n                         SELECT DISTINCT TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'yyyy-mm-dd') DT_DAY    ");
            query.append("\n                              ,TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'yyyy-mm-dd') CALENDAR_DT         ");
            query.append("\n                              ,TO_CHAR(WUT.RAWID) PARENT_RAWID, 'WR' CAL_CLASS_CD                                                     ");
            query.append("\n                              ,WUT.REWRITING_YN STUDY_END_YN                                                                          ");
            query.append("\n                              , TO_CHAR(WUT.CREATE_DT , 'YYYY-MM-DD') START_DT                                                        ");
            query.append("\n                              ,  TO_CHAR(WUT.WRITING_DT , 'YYYY-MM-DD') END_DT                                                        ");
            query.append("\n                              ,CASE WHEN WRITING_YN = 'N' THEN 'WRITE'                                                                ");
            query.append("\n                                 WHEN WRITING_YN = 'Y' AND (WRITING_CHECK_CD IS NULL OR WRITING_CHECK_CD != '2E') THEN 'WAIT'         ");
            query.append("\n                                 WHEN WRITING_YN = 'Y' AND WRITING_CHECK_CD = '2E' AND REWRITING_YN = 'N' THEN 'REWRITE'      ");
            query.append("\n                                   ELSE 'END' END  STATUS                                                                     ");
            query.append("\n                              ,'0' PROGRESS                                                                                   ");
            query.append("\n                              ,WUT.WRITING_TITLE TITLE,  TO_CHAR(WUT.CLASS_RAWID) CLASS_RAWID                                 ");
            query.append("\n                              , WUT.CONTENTS_RAWID,'Y' USE_STUDY, '-' CHECK_CD , WUT.WRITING_DT                              ");
            query.append("\n                              , TO_CHAR(DECODE(WUT.REWRITING_YN, 'Y', WUT.CREATE_DT, WUT.SUBJECT_DT),'dd') WRITING_DAY        ");
            query.append("\n                              , WUT.WRITING_YN, WUT.SUBJECT_DT, WUT.WRITING                                                                               ");
            query.append("\n                          FROM WRITING_USER_TRX WUT                                                                           ");
            query.append("\n                         WHERE WUT.USER_RAWID = ? AND WUT.DEL_YN = 'N'          ");
            query.append("\n                           AND TO_CHAR(WUT.SUBJECT_DT,'YYYY-MM-DD')  BETWEEN ? AND ?  ");
            query.append("\n                           AND WRITING_YN = 'Y'         ");
            query.append("\n                       ) A                            ");
            query.append("\n   LEFT JOIN CONTENTS_MST CON          ON CON.RAWID = A.CONTENTS_RAWID AND CON.DEL_YN = 'N' ");
            query.append("\n   LEFT JOIN BOOK_MST BM          ON CON.unit_level = bm.book_cd AND BM.DEL_YN = 'N' ");

            // Two parentheses close the wrapper's two inner levels before grouping.
            if(countYn.equals("Y")){
                query.append("\n            )                             ");
                query.append("\n       )GROUP BY SUBJECT_DT          ");
            }
            query.append("\n ORDER BY SUBJECT_DT           ");
        } else if(id.equals("OnlineTest")) {
            if(countYn.equals("Y")){
                // The test aggregate counts taken tests (TEST_YN 'Y') as PO and untaken ones as
                // PX. The exception is a future date whose PROGRESS values sum to -1, such as one
                // untaken test with no mark, which gets PX 0.
                query.append("\n  SELECT DISTINCT CALENDAR_DT AS SUBJECT_DT, sum(DECODE(STUDY_END_YN,'Y',1,0)) PO, CASE WHEN CALENDAR_DT>SYSDATE AND SUM(PROGRESS) = -1 THEN 0 ");
                query.append("\n         ELSE sum(DECODE(STUDY_END_YN,'N',1,0))  END PX  ");
                query.append("\n    FROM ( ");
            }
            query.append("\n         SELECT DISTINCT  TO_CHAR (CALENDAR_DT, 'yyyy-mm-dd') CALENDAR_DT, TO_CHAR (PARENT_RAWID) PARENT_RAWID, ");
            query.append("\n                'OT' CAL_CLASS_CD, TEST_YN STUDY_END_YN,NULL START_DT,TO_CHAR (CREATE_DT, 'yyyy-mm-dd ') END_DT,NULL STATUS, ");
            query.append("\n                TO_CHAR (NVL (PROGRESS, -1)) PROGRESS, TEST_SCOPE TITLE, TO_CHAR (CLASS_RAWID) CLASS_RAWID, ");
            query.append("\n                NULL CONTENTS_RAWID, 'Y' USE_STUDY, '-' CHECK_CD, TO_CHAR (CALENDAR_DT, 'dd') WRITING_DAY ");
            // Here a test is always dated by TQM.TEST_DT, unlike the _FR overloads, which switch
            // to the attempt's CREATE_DT once it is taken. No month limit is applied inside; the
            // range filter is added after the subquery.
            query.append("\n           FROM (SELECT TQT.RAWID PARENT_RAWID, TO_DATE(TQM.TEST_DT) CALENDAR_DT, ");
            query.append("\n                        VOCA_MARK + ORDER_MARK + BLANK_MARK + COMPOSITION_MARK + LISTENING_MARK TOTAL_PROGRESS, ");
            query.append("\n                        TOTAL_MARK PROGRESS, TQT.TESTWIZARD_QUIZ_RAWID,TQT.CREATE_DT,TQT.TEST_YN,TQM.TEST_DT, ");
            query.append("\n                        TQM.TEST_SCOPE,TQT.CLASS_RAWID,TQT.USER_RAWID ");
            query.append("\n                   FROM USER_MST UM ");
            query.append("\n             INNER JOIN TESTWIZARD_QUIZ_TRX TQT ON UM.RAWID = TQT.USER_RAWID AND TQT.USER_RAWID = ? ");
            query.append("\n             INNER JOIN TESTWIZARD_QUIZ_MST TQM ON TQT.TESTWIZARD_QUIZ_RAWID = TQM.RAWID   AND TQM.ONLINE_YN = 'Y' ");
            query.append("\n                        AND TQM.TEXT_BOOK_YN = 'N' ");
            query.append("\n                  WHERE UM.RAWID = ? ");
            query.append("\n          ) ");

            // The aggregate filters on the formatted CALENDAR_DT from the inner SELECT, while the
            // detail form formats the date itself. Both take the two range placeholders last.
            if(countYn.equals("Y")){
                query.append("\n   ) WHERE CALENDAR_DT BETWEEN ? AND ? GROUP BY CALENDAR_DT ");
            }else{
                query.append("\n WHERE to_char(CALENDAR_DT,'yyyy-mm-dd') BETWEEN ? AND ? ");
            }

            query.append("\n ORDER BY CALENDAR_DT     ");
        }
        return query;
    }

    /**
     * Returns one ? per element, joined by commas, for use inside IN (...): three values give
     * "?,?,?" and an empty array gives an empty string. Callers add the same split values to their
     * bind lists at the matching position, which keeps placeholders and values equal in number.
     */
    private static String getBindList(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // A comma goes before every placeholder except the first, so no trailing comma reaches
            // the SQL.
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }
}
