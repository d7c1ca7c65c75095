/*
 * Runs read-only SELECT lookups for web pages: code lists reachable from a class, publisher, study
 * and level lists for an academy, and pending-item counts for a user. Each public method creates a
 * new DAS3 for the configured database name and builds its SQL text, tagged with a leading SQL
 * comment naming the class. It collects the bind values in a list, added in the same order as the
 * ? placeholders appear, and hands both to das.select. On any exception it logs and returns the
 * list it started with, so callers get an empty list instead of an exception. Three of the academy
 * methods change their SQL when the org code and franchise code, joined by an underscore, equal
 * "SR_N".
 */
package com.garvetec.bizwork.ajax.common.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * SQL명령을 실행하는 가장 작은 규모의 클래스
 */
public class SQLSimpleSelect {

    /**
     * Holds the statement text built by getRowset, get_division, getStudyList, get_division2_all
     * and divisionList; each call overwrites it, so it means nothing between calls. The other
     * methods build into a local StringBuffer instead.
     */
    private String sql = "";

    /**
     * Logger named after the runtime class; every catch block in this class sends its exception
     * here.
     */
    private Logger logger = Logger.getLogger(this.getClass());

    /**
     * Each method assigns a new DAS3 here at the start of its try block, so all calls on one
     * instance write this same field.
     */
    private DAS3 das = null;

    /**
     * Builds the statement by plain concatenation, so tbl_name, column, where and order go into
     * the SQL text as they are; only dataList supplies bound values. For example, column "CODE,
     * NAME", tbl_name "CODE_MST", where "CATEGORY = ?" and order "CODE_ORDER" give "SELECT CODE,
     * NAME FROM CODE_MST WHERE CATEGORY = ? ORDER BY CODE_ORDER". An empty where or order leaves a
     * bare WHERE or ORDER BY keyword, so callers must pass both.
     */
    public LinkedList<Object> getRowset(String tbl_name, String column, String where, String order, LinkedList<String> dataList) {
        
        // Starts empty, so a failure before or inside the select returns an empty list rather than
        // null.
        LinkedList<Object> rowset = new LinkedList<Object>();
        
        try {

            das = new DAS3(AppConfig.getInstance().getDBName());

            // The leading tag sits inside a SQL comment and does not change the query's result.
            sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */" + "SELECT " + column + " FROM " + tbl_name + " WHERE " + where + " ORDER BY " + order;

            // The list returned by das.select replaces the empty default only when the call
            // completes without throwing.
            rowset = das.select(null, sql, dataList);

        } catch(Exception e) {
            
            // Only the exception is logged; the statement text is not, although sql still holds it
            // after the failure.
            logger.error(e);
            
        }
        return rowset;

    }

    /**
     * Returns distinct GROUP_CD entries from CODE_MST that a class reaches through its book links.
     * The path runs from class book links to non-deleted books, then to non-deleted series, to the
     * series' partition category, to the group partition and finally to the group code. A link
     * counts only while END_DT is on or after today's date rendered as YYYY-MM-DD text. Rows come
     * back sorted by CODE_ORDER.
     */
    public LinkedList<Object> get_division(String class_rawid) {
        
        LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<Object> dataList = new LinkedList<Object>();
        
        try {

            das = new DAS3(AppConfig.getInstance().getDBName());

            sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */" 
                + "SELECT DISTINCT CM.CODE, CM.NAME, CM.CODE_ORDER "
                + "FROM CLASS_BOOK_LINK_MST CB "
                + "INNER JOIN BOOK_MST BM ON BM.RAWID=CB.BOOK_RAWID "
                + "AND BM.DEL_YN='N' "
                + "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD AND SM.DEL_YN = 'N' "
                + " INNER JOIN partition_category_mst  pcm ON pcm.category_cd = SM.category_cd "
                + "INNER JOIN group_partition_mst gpm ON GPM.PARTITION_CD=PCM.PARTITION_CD "
                + "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'GROUP_CD' AND CM.CODE = GPM.GROUP_CD "
                + " WHERE CB.CLASS_RAWID = ? "
                + "AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') "
                + "ORDER BY CM.CODE_ORDER ";
            // The only bind value; it fills the single placeholder in CB.CLASS_RAWID = ?.
            dataList.add(class_rawid);

            rowset = das.select(null, sql, dataList);

        } catch(Exception e) {
            
            logger.error(e);
            
        }
        return rowset;

    }

    /**
     * Returns distinct CATEGORY_CD codes for a class's current books. It can be narrowed to one
     * group code through the partition tables, and the query is wrapped in an outer SELECT *.
     */
    public LinkedList getStudyList(String class_rawid, String study_cd){
        
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<String>();
        
        try {

            das = new DAS3(AppConfig.getInstance().getDBName());

            sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */" 
                + "SELECT * FROM (SELECT DISTINCT CM.CODE, CM.NAME, CM.CODE_ORDER " 
                + "FROM CLASS_BOOK_LINK_MST CB "
                + "INNER JOIN BOOK_MST BM ON BM.RAWID=CB.BOOK_RAWID "
                + "AND BM.DEL_YN='N' "
                + "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD AND SM.DEL_YN = 'N' "
                + "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CATEGORY_CD' AND CM.CODE = SM.CATEGORY_CD "
                + "INNER JOIN partition_category_mst  pcm ON pcm.category_cd = SM.category_cd "
                + "INNER JOIN group_partition_mst gpm ON GPM.PARTITION_CD=PCM.PARTITION_CD "
                ;
            // study_cd must not be null, because its length is read first; a null would throw, be
            // caught and logged, and leave an empty list. An empty string skips the group filter.
            if(study_cd.length() > 0){
                // Added before class_rawid because its placeholder appears earlier in the text;
                // reversing the two adds would pair each value with the other's placeholder.
                dataList.add(study_cd);
                // Appended right after the group_partition_mst join and before WHERE, so the
                // condition becomes part of that join's ON clause. For example, study_cd "A"
                // produces "ON GPM.PARTITION_CD=PCM.PARTITION_CD  AND GPM.GROUP_CD = ? WHERE
                // CB.CLASS_RAWID = ? ...".
                sql += " AND GPM.GROUP_CD = ? ";
            }
            // Here END_DT is compared with SYSDATE directly, whereas get_division compares it with
            // today's date formatted as text.
            sql += "WHERE CB.CLASS_RAWID = ? "
                + "AND CB.END_DT >= SYSDATE "
                + "ORDER BY CM.CODE_ORDER)";
            dataList.add(class_rawid);

            rowset = das.select(null, sql, dataList);

        } catch(Exception e) {
            
            logger.error(e);
            
        }
        return rowset;

    }

    /**
     * Returns distinct STUDY_CD codes for a class's current, non-deleted books. It has no
     * partition or group joins, so series without a partition mapping are still listed.
     */
    public LinkedList<Object> get_division2_all(String class_rawid) {

        LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<Object> dataList = new LinkedList<Object>();
        
        try {

            das = new DAS3(AppConfig.getInstance().getDBName());

            sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */" 
                + "SELECT * FROM (SELECT DISTINCT CM.CODE, CM.NAME, CM.CODE_ORDER " 
                + "FROM CLASS_BOOK_LINK_MST CB "
                + "INNER JOIN BOOK_MST BM ON BM.RAWID=CB.BOOK_RAWID "
                + "AND BM.DEL_YN='N' "
                + "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD AND SM.DEL_YN = 'N' "
                + " INNER JOIN CODE_MST CM ON CM.CATEGORY = 'STUDY_CD' AND CM.CODE = SM.STUDY_CD "
                + "WHERE CB.CLASS_RAWID = ? "
                + "AND CB.END_DT >= SYSDATE "
                + "ORDER BY CM.CODE_ORDER)";
            dataList.add(class_rawid);
            
            rowset = das.select(null, sql, dataList);

        } catch(Exception e) {
            
            logger.error(e);
            
        }

        return rowset;

    }

    /**
     * Lists distinct publishers, as PARTNER_MST name and company code, whose non-deleted books
     * belong to non-deleted series. Those series must be linked through the academy's product
     * group and match the chosen study code. The result has no ORDER BY.
     */
    public LinkedList companyList(String academy_rawid, String study_cd, String cw_level_cd){
        
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<String>();
        // 32 is only the starting capacity; the buffer grows as lines are appended.
        StringBuffer query = new StringBuffer(32);

        try{

            das = new DAS3(AppConfig.getInstance().getDBName());

            query.append("/* use:WEB; method-name:" + this.getClass().getName() + "출판사목록*/");

            query.append("\n      SELECT DISTINCT PM.NAME COMPANY_NAME, PM.COMPANY_CD    ");     
            query.append("\n        FROM ACADEMY_MST AM ");    
            query.append("\n  INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "); 
            query.append("\n  INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID "); 
            // The study filter appended next lands inside this join's ON clause; with an inner
            // join it removes the same rows a WHERE condition would.
            query.append("\n  INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = 'N' ");

            // SR_N 지점은 선택한 스터디 코드를 여러 스터디 코드/시리즈로 묶어서 조회
            if((AppConfig.getInstance().getOrgCd() + "_" + AppConfig.getInstance().getFranchiseCd()).equals("SR_N")){

                // study_cd must not be null, since equals is called on it. Each grouped branch
                // writes its codes as literals and binds nothing. For example, "SB" matches series
                // with STUDY_CD SB, LA or WM, and dataList ends up holding only academy_rawid for
                // the single remaining placeholder.
                if(study_cd.equals("SB")) {
                    query.append("\n AND SM.STUDY_CD IN ('SB','LA','WM') ");
                }else if(study_cd.equals("OT")) {
                    query.append("\n AND SM.STUDY_CD IN ('TL','TP', 'TF', 'TI', 'ES', 'EU', 'NT') ");
                }else if(study_cd.equals("DC")) {
                    query.append("\n AND SM.STUDY_CD IN ('DC','AM') ");
                }else if (study_cd.equals("SC")) {
                    // For SC, SP, GR and RC, series under study code LG are also included, but
                    // only those whose SERIES_CD is in the listed set.
                    query.append("\n AND (SM.STUDY_CD IN ('SC') or (SM.STUDY_CD = 'LG' and SM.SERIES_CD IN ('CJLC01','CJLC02','CJLC03','CJLC04','CJLC05','CJLC06'))) ");
                }else if (study_cd.equals("SP")) {
                    query.append("\n AND (SM.STUDY_CD IN ('SP') or (SM.STUDY_CD = 'LG' and SM.SERIES_CD = 'CJLP')) ");
                }else if (study_cd.equals("GR")) {
                    query.append("\n AND (SM.STUDY_CD IN ('GR') or (SM.STUDY_CD = 'LG' and SM.SERIES_CD = 'CJLG'))");
                }else if (study_cd.equals("RC")) {
                    query.append("\n AND (SM.STUDY_CD IN ('RC') or (SM.STUDY_CD = 'LG' and SM.SERIES_CD IN ('CJLR01','CJLR02','CJLR03'))) ");
                }else if (study_cd.equals("SS")) {
                    // SS and LL also take series by SERIES_CD alone, whatever their study code is.
                    query.append("\n AND (SM.STUDY_CD IN ('SS') or (SM.SERIES_CD IN ('BASV','CJUP','SMEX'))) ");
                }else if(study_cd.equals("LL")){
                    query.append("\n AND (SM.STUDY_CD IN ('LL') or (SM.SERIES_CD IN ('SMNG','SMNG2','SMNG3','SMLL10'))) ");
                }else {
                    // Codes with no group of their own fall back to an exact match, and only then
                    // is a value bound, which keeps dataList in step with the placeholders.
                    query.append("\n AND SM.STUDY_CD = ? ");
                    dataList.add(study_cd);
                }
                
            }else{
                query.append("\n AND SM.STUDY_CD = ? ");
                dataList.add(study_cd);
            }

            // These joins follow the study filter so that the filter stays attached to the series
            // join; the bind order is then study_cd, if any, followed by academy_rawid.
            query.append("\n  INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N' ");
            query.append("\n  INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.DEL_YN = 'N' ");
            query.append("\n       WHERE AM.RAWID = ? ");

            // Added last because AM.RAWID = ? is the final placeholder in the text.
            dataList.add(academy_rawid);

            rowset = das.select(null, query.toString(), dataList);

        }catch(Exception e){ 
            logger.error(e); 
        }

        return rowset;
    }

    /**
     * Lists the study areas available to an academy as STUDY_NAME, STUDY_CD and CODE_ORDER,
     * grouped to one row per area and sorted by CODE_ORDER. For SR_N the name, code and order come
     * from fixed CASE mappings instead of CODE_MST.
     */
    public LinkedList studyList(String academy_rawid){
        
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<String>();
        StringBuffer query = new StringBuffer(32);

        try{

            das = new DAS3(AppConfig.getInstance().getDBName());

            query.append("/* use:WEB; method-name:" + this.getClass().getName() + "영역목록*/");

            // The inner select is wrapped so the outer level can filter and group on the aliases
            // STUDY_NAME, STUDY_CD and CODE_ORDER. Oracle does not accept column aliases in the
            // WHERE or GROUP BY of the level that defines them.
            query.append("\n SELECT * FROM ( ");

            // SR_N 지점은 스터디 코드를 묶어서 영역명/코드/순서를 직접 지정
            if((AppConfig.getInstance().getOrgCd() + "_" + AppConfig.getInstance().getFranchiseCd()).equals("SR_N")){

                // Study codes not listed in this CASE get a NULL STUDY_NAME; the SR_N filter after
                // the subquery drops them.
                query.append("\n   SELECT CASE WHEN SM.STUDY_CD = 'SP' THEN '파닉스' ");
                query.append("\n               WHEN SM.STUDY_CD = 'SB' OR SM.STUDY_CD = 'LA' OR SM.STUDY_CD = 'WM' THEN 'STORY' ");
                query.append("\n               WHEN SM.STUDY_CD = 'RC' THEN 'READING' ");
                query.append("\n               WHEN SM.STUDY_CD = 'LC' THEN 'LISTENING(Book)' ");
                query.append("\n               WHEN SM.STUDY_CD = 'LL' THEN 'LISTENING(Level)' ");
                query.append("\n               WHEN SM.STUDY_CD = 'CB' THEN '코스북' ");
                query.append("\n               WHEN SM.STUDY_CD = 'WC' THEN 'WRITING' ");
                query.append("\n               WHEN SM.STUDY_CD = 'VC' THEN 'VOCABULARY' ");
                query.append("\n               WHEN SM.STUDY_CD = 'SC' THEN 'SPEAKING' ");
                query.append("\n               WHEN SM.STUDY_CD = 'GR' THEN 'GRAMMAR' ");
                query.append("\n               WHEN SM.STUDY_CD = 'TP' OR SM.STUDY_CD = 'TL' OR SM.STUDY_CD = 'TI' OR SM.STUDY_CD = 'TF' OR SM.STUDY_CD = 'ES' OR SM.STUDY_CD = 'EU' OR SM.STUDY_CD = 'NT' THEN '공인시험' ");
                query.append("\n               WHEN SM.STUDY_CD = 'SS' THEN '내신'  ");
                query.append("\n               WHEN SM.STUDY_CD = 'AE' THEN 'APPLE NEWS' ");
                query.append("\n               WHEN SM.STUDY_CD = 'DC' OR SM.STUDY_CD = 'AM' THEN 'MULTIMEDIA' ");
                query.append("\n   \t       END STUDY_NAME, ");

                query.append("\n          CASE WHEN SM.STUDY_CD = 'SP' THEN SM.STUDY_CD ");
                // Collapses codes to the group keys that companyList and levelList expand again:
                // SB, LA and WM become 'SB', the test codes become 'OT', and DC and AM become
                // 'DC'.
                query.append("\n               WHEN SM.STUDY_CD = 'SB' OR SM.STUDY_CD = 'LA' OR SM.STUDY_CD = 'WM' THEN 'SB'  ");
                query.append("\n               WHEN SM.STUDY_CD = 'RC'  THEN SM.STUDY_CD ");
                query.append("\n               WHEN SM.STUDY_CD = 'LC' THEN SM.STUDY_CD ");
                query.append("\n               WHEN SM.STUDY_CD = 'LL' THEN SM.STUDY_CD ");
                query.append("\n               WHEN SM.STUDY_CD = 'CB' THEN SM.STUDY_CD ");
                query.append("\n               WHEN SM.STUDY_CD = 'WC' THEN SM.STUDY_CD ");
                query.append("\n               WHEN SM.STUDY_CD = 'VC' THEN SM.STUDY_CD ");
                query.append("\n               WHEN SM.STUDY_CD = 'SC'  THEN SM.STUDY_CD ");
                query.append("\n               WHEN SM.STUDY_CD = 'GR'  THEN SM.STUDY_CD ");
                query.append("\n               WHEN SM.STUDY_CD = 'TP' OR SM.STUDY_CD = 'TL' OR SM.STUDY_CD = 'TI' OR SM.STUDY_CD = 'TF' OR SM.STUDY_CD = 'ES' OR SM.STUDY_CD = 'EU' OR SM.STUDY_CD = 'NT' THEN 'OT' ");
                query.append("\n               WHEN SM.STUDY_CD = 'SS' THEN SM.STUDY_CD      ");
                query.append("\n               WHEN SM.STUDY_CD = 'AE'  THEN SM.STUDY_CD   ");
                query.append("\n               WHEN SM.STUDY_CD = 'DC' OR SM.STUDY_CD = 'AM' THEN 'DC'  ");
                query.append("\n           END STUDY_CD,  ");

                // Fixed display order. For example, a row with STUDY_CD 'LA' gets name STORY, code
                // SB and order 2, and after grouping it merges with the SB and WM rows into one
                // entry.
                query.append("\n          CASE WHEN SM.STUDY_CD = 'SP' THEN 1 ");
                query.append("\n               WHEN SM.STUDY_CD = 'SB' OR SM.STUDY_CD = 'LA' OR SM.STUDY_CD = 'WM' THEN 2 ");
                query.append("\n               WHEN SM.STUDY_CD = 'RC'  THEN 3 ");
                query.append("\n               WHEN SM.STUDY_CD = 'LC' THEN 4 ");
                query.append("\n               WHEN SM.STUDY_CD = 'LL' THEN 5 ");
                query.append("\n               WHEN SM.STUDY_CD = 'CB' THEN 6     ");
                query.append("\n               WHEN SM.STUDY_CD = 'WC' THEN 7 ");
                query.append("\n               WHEN SM.STUDY_CD = 'VC' THEN 8 ");
                query.append("\n               WHEN SM.STUDY_CD = 'SC'  THEN 9 ");
                query.append("\n               WHEN SM.STUDY_CD = 'GR'  THEN 10 ");
                query.append("\n               WHEN SM.STUDY_CD = 'TP' OR SM.STUDY_CD = 'TL' OR SM.STUDY_CD = 'TI' OR SM.STUDY_CD = 'TF' OR SM.STUDY_CD = 'ES' OR SM.STUDY_CD = 'EU' OR SM.STUDY_CD = 'NT' THEN 11 ");
                query.append("\n               WHEN SM.STUDY_CD = 'SS' THEN 12     ");
                query.append("\n               WHEN SM.STUDY_CD = 'AE'  THEN 13 ");
                query.append("\n               WHEN SM.STUDY_CD = 'DC' OR SM.STUDY_CD = 'AM' THEN  14 ");
                query.append("\n           END CODE_ORDER ");

            }else{

                // Outside SR_N, the name and order come from the CODE_MST row of category
                // STUDY_CD.
                query.append("\n     SELECT CM.NAME STUDY_NAME, SM.STUDY_CD, CM. CODE_ORDER ");

            }

            query.append("\n       FROM ACADEMY_MST AM ");    
            query.append("\n INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "); 
            query.append("\n INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID "); 
            query.append("\n INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = 'N' ");
            query.append("\n INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N' ");
            query.append("\n INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD ");
            // This join applies in both branches, so even under SR_N a series appears only if its
            // study code has a STUDY_CD entry in CODE_MST with USE_YN 'Y'.
            query.append("\n INNER JOIN CODE_MST CM ON CM.CATEGORY = 'STUDY_CD' AND CM.USE_YN = 'Y' AND CM.CODE = SM.STUDY_CD ");
            query.append("\n      WHERE AM.RAWID = ? ");
            query.append("\n ) ");

            // SR_N 지점은 위 CASE에 해당하지 않는 영역 제외
            if((AppConfig.getInstance().getOrgCd() + "_" + AppConfig.getInstance().getFranchiseCd()).equals("SR_N")){
                query.append("\n where STUDY_NAME is not null ");
            }

            // Grouping on all three columns removes the duplicates produced by the many books in
            // each series.
            query.append("\n GROUP BY STUDY_NAME,STUDY_CD,CODE_ORDER ");
            query.append("\n ORDER BY CODE_ORDER ");
            // The only placeholder is AM.RAWID = ?.
            dataList.add(academy_rawid);
            
            rowset = das.select(null, query.toString(), dataList);
            
        }catch(Exception e){ 
            logger.error(e); 
        }

        return rowset;
    }

    /**
     * Lists book level codes, with their CW_LEVEL_CD names and orders from CODE_MST, for the
     * academy's series in the chosen study. Results are grouped to one row per level and sorted by
     * CODE_ORDER.
     */
    public LinkedList levelList(String academy_rawid, String study_cd){
        
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<String>();
        StringBuffer query = new StringBuffer(32);

        try{

            das = new DAS3(AppConfig.getInstance().getDBName());

            query.append("/* use:WEB; method-name:" + this.getClass().getName() + "레벨목록*/");
            query.append("\n     SELECT CM.NAME LEVEL_NAME, BM.CW_LEVEL_CD, CM. CODE_ORDER ");
            query.append("\n       FROM ACADEMY_MST AM ");    
            query.append("\n INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "); 
            query.append("\n INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID "); 
            query.append("\n INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = 'N' ");

            // SR_N 지점은 선택한 스터디 코드를 여러 스터디 코드/시리즈로 묶어서 조회
            if((AppConfig.getInstance().getOrgCd() + "_" + AppConfig.getInstance().getFranchiseCd()).equals("SR_N")){
                // Uses the same grouping as companyList, except that there is no LL branch here,
                // so "LL" falls to the exact match. study_cd must not be null.
                if(study_cd.equals("SB")) {
                    query.append("\n AND SM.STUDY_CD IN ('SB','LA','WM') ");
                }else if(study_cd.equals("OT")) {
                    query.append("\n AND SM.STUDY_CD IN ('TL','TP', 'TF', 'TI', 'ES', 'EU', 'NT') ");
                }else if(study_cd.equals("DC")) {
                    query.append("\n AND SM.STUDY_CD IN ('DC','AM') ");
                }else if (study_cd.equals("SC")) {
                    query.append("\n AND (SM.STUDY_CD IN ('SC') or (SM.STUDY_CD = 'LG' and SM.SERIES_CD IN ('CJLC01','CJLC02','CJLC03','CJLC04','CJLC05','CJLC06'))) ");
                }else if (study_cd.equals("SP")) {
                    query.append("\n AND (SM.STUDY_CD IN ('SP') or (SM.STUDY_CD = 'LG' and SM.SERIES_CD = 'CJLP')) ");
                }else if (study_cd.equals("GR")) {
                    query.append("\n AND (SM.STUDY_CD IN ('GR') or (SM.STUDY_CD = 'LG' and SM.SERIES_CD = 'CJLG'))");
                }else if (study_cd.equals("RC")) {
                    query.append("\n AND (SM.STUDY_CD IN ('RC') or (SM.STUDY_CD = 'LG' and SM.SERIES_CD IN ('CJLR01','CJLR02','CJLR03'))) ");
                }else if (study_cd.equals("SS")) {
                    query.append("\n AND (SM.STUDY_CD IN ('SS') or (SM.SERIES_CD IN ('BASV','CJUP','SMEX'))) ");
                }else {
                        // Binds study_cd only in this fallback, so its value comes before
                        // academy_rawid in dataList.
                        query.append("\n AND SM.STUDY_CD = ? ");
                        dataList.add(study_cd);
                }

            }else{

                query.append("\n AND SM.STUDY_CD = ? ");
                dataList.add(study_cd);

            }

            query.append("\n INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N' ");
            query.append("\n INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD ");
            // The level name and order come from CODE_MST entries of category CW_LEVEL_CD with
            // USE_YN 'Y', matched on the book's level code, so books without such an entry are
            // left out.
            query.append("\n INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CW_LEVEL_CD' AND CM.USE_YN = 'Y' AND CM.CODE = BM.CW_LEVEL_CD ");
            query.append("\n      WHERE AM.RAWID = ? ");
            query.append("\n GROUP BY CM.NAME, BM.CW_LEVEL_CD, CM. CODE_ORDER ");
            query.append("\n ORDER BY CM.CODE_ORDER ");
            dataList.add(academy_rawid);
            
            rowset = das.select(null, query.toString(), dataList);
            
        }catch(Exception e){ 
            logger.error(e); 
        }

        return rowset;
    }

    /**
     * Lists distinct DIVISION_CD codes across all non-deleted books in non-deleted series, sorted
     * by CODE_ORDER.
     */
    public LinkedList divisionList(String class_rawid) {
        
        LinkedList rowset = new LinkedList();
        // Stays empty because the statement has no placeholders.
        LinkedList dataList = new LinkedList();

        try {

            das = new DAS3(AppConfig.getInstance().getDBName());

            sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */" 
                    + "SELECT DISTINCT CM.CODE, CM.NAME, CM.CODE_ORDER "
                + "FROM BOOK_MST BM "
                + "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD AND SM.DEL_YN = 'N' "
                + " INNER JOIN CODE_MST CM ON CM.CATEGORY = 'DIVISION_CD' AND CM.CODE = SM.DIVISION_CD "
                + " WHERE BM.DEL_YN='N' " 
                + " ORDER BY CM.CODE_ORDER ";

            rowset = das.select(null, sql, dataList);
            

        } catch(Exception e) {
            
            logger.error(e);
            
        }

        return rowset;

    }
    /**
     * Picks one of three counting queries by index: "1" counts pending homework, "2" counts unread
     * feedback and "3" counts online tests not yet taken. Only these three values build a query;
     * any other leaves the query text empty. A null index throws, is caught and logged, and an
     * empty list is returned.
     */
    public LinkedList introMain(String index, String user_rawid){
        
        LinkedList rowset = new LinkedList();
        LinkedList dataList = new LinkedList();
        StringBuffer query = new StringBuffer(32);

        try{

            das = new DAS3(AppConfig.getInstance().getDBName());

            if(index.equals("1")){

                query.append("/* use:WEB; method-name:" + this.getClass().getName() + "숙제검사*/");

                // Returns one row whose CNT is the text "total^overdue^upcoming". For example, 5
                // pending items with 2 dated before today give "5^2^3". With no rows the SUMs are
                // NULL, which Oracle concatenates as empty text, so the result is "0^^".
                query.append("\n SELECT COUNT(*) ||'^'|| SUM(DELAY_COUNT) ||'^'|| SUM(NOT_DELAY_COUNT) CNT ");
                query.append("\n   FROM ( ");
                query.append("\n \t\tSELECT SUBJECT_DT, ");
                // An item is overdue when its subject date sorts before today's date as YYYY-MM-DD
                // text.
                query.append("\n               CASE WHEN SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 ELSE 0 END DELAY_COUNT, ");
                query.append("\n               CASE WHEN SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 ELSE 0 END NOT_DELAY_COUNT ");
                query.append("\n          FROM ( ");
                query.append("\n                SELECT UH.SUBJECT_DT, ");
                // When there is no writing row, the status comes from the essay: the
                // submitted-type statuses map to '제출완료' and everything else maps to '-'. When a
                // writing row exists, its flags give EDITING, SUBMITTED, FINALEDITING or COMPLETE.
                // ESSAY_CATEGORY is GL for writing, TP for essays and '' otherwise, which Oracle
                // treats as NULL.
                query.append("\n                       DECODE(WT.RAWID, NULL, DECODE(ET.STATUS, NULL, '-', CASE WHEN ET.STATUS = 'SUBMITTED' OR ET.STATUS = 'SUBMIT' OR ET.STATUS = 'FINALEDITING' OR ET.STATUS = 'CONFIRM' OR ET.STATUS = 'END' THEN '제출완료' ELSE '-' END), ");
                query.append("\n                       CASE WHEN WT.WRITING_YN = 'N' THEN 'EDITING' ");
                query.append("\n                            WHEN WT.WRITING_YN = 'Y' AND (WT.WRITING_CHECK_CD IS NULL OR WT.WRITING_CHECK_CD != '2E') THEN 'SUBMITTED' ");
                query.append("\n                            WHEN WT.WRITING_YN = 'Y' AND WT.WRITING_CHECK_CD = '2E' AND WT.REWRITING_YN = 'N' THEN 'FINALEDITING' ");
                query.append("\n                       ELSE 'COMPLETE' END) WT_STATUS, UH.PROGRESS,DECODE(WT.RAWID, NULL, DECODE(ET.STATUS, NULL, '', 'TP'), 'GL') ESSAY_CATEGORY ");
                query.append("\n                  FROM USER_HOMEWORK_TRX UH ");
                query.append("\n            INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC' ");
                query.append("\n            LEFT OUTER JOIN USER_ESSAY_TRX ET ON ET.USER_HOMEWORK_RAWID = UH.RAWID ");
                query.append("\n            LEFT OUTER JOIN WRITING_USER_TRX WT ON UH.USER_RAWID = WT.USER_RAWID AND WT.USER_HOMEWORK_RAWID = UH.RAWID AND WT.DEL_YN = 'N' ");
                query.append("\n                 WHERE UH.USER_RAWID = ? ");
                // Only items whose subject date falls between 14 days before and 15 days after
                // today are considered.
                query.append("\n                   AND UH.SUBJECT_DT BETWEEN to_char(sysdate-14,'yyyy-mm-dd') AND to_char(sysdate+15,'yyyy-mm-dd') ");
                query.append("\n                   AND UH.DEL_YN = 'N' ");
                // A class display period that is null or 0 is treated as 200 days; otherwise it is
                // the class's own period. For example, with a period of 7, only homework whose
                // subject date falls before now plus 7 days is kept.
                query.append("\n                   AND UH.SUBJECT_DT < SYSDATE + DECODE(NVL(CM.HOMEWORK_DISPLAY_PERIOD, 0), 0, 200, CM.HOMEWORK_DISPLAY_PERIOD) ");
                query.append("\n          ) ");
                // An item counts as finished ('F') when its writing is at least submitted, it is
                // an essay, or its status is '-', and its progress is also 100. Only the remaining
                // 'D' items are counted.
                query.append("\n          WHERE (CASE WHEN ((ESSAY_CATEGORY = 'GL' AND WT_STATUS  IN ('SUBMITTED', 'FINALEDITING', 'COMPLETE')) OR (ESSAY_CATEGORY = 'TP') OR WT_STATUS = '-') AND PROGRESS = 100 THEN 'F' ELSE 'D' END) = 'D' ");
                // The second branch adds standalone writing tasks, those with no homework link and
                // not rewrites, from the same date window. Its outer filter keeps only those still
                // at EDITING.
                query.append("\n      UNION ALL ");

                query.append("\n      -- 숙제 리스트 (첨삭) ");
                query.append("\n         SELECT SUBJECT_DT, DELAY_COUNT,NOT_DELAY_COUNT FROM (  ");
                query.append("\n\t            SELECT * FROM ( ");
                query.append("\n         SELECT WT.SUBJECT_DT, ");
                query.append("\n                CASE WHEN WT.SUBJECT_DT < TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 ELSE 0 END DELAY_COUNT, ");
                query.append("\n                CASE WHEN WT.SUBJECT_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 1 ELSE 0 END NOT_DELAY_COUNT, ");
                query.append("\n\t\t\t\tCASE WHEN writing_yn = 'N' THEN 'EDITING' ");
                query.append("\n\t\t\t\t\t WHEN writing_yn = 'Y' AND (writing_check_cd IS NULL OR writing_check_cd != '2E') THEN 'SUBMITTED' ");
                query.append("\n\t\t\t\t\t WHEN writing_yn = 'Y' AND writing_check_cd = '2E' AND rewriting_yn = 'N' THEN 'FINALEDITING' ");
                query.append("\n\t\t\t\tELSE 'COMPLETE' END WT_STATUS ");
                query.append("\n           FROM USER_MST UM ");
                query.append("\n     INNER JOIN WRITING_USER_TRX WT ON UM.RAWID = WT.USER_RAWID AND WT.SUBJECT_DT BETWEEN to_char(sysdate-14,'yyyy-mm-dd') AND to_char(sysdate+15,'yyyy-mm-dd') AND WT.DEL_YN = 'N' AND WT.REWRITING_YN = 'N' AND WT.USER_HOMEWORK_RAWID IS NULL ");
                query.append("\n     LEFT JOIN USER_HOMEWORK_TRX UH ON UH.RAWID = WT.USER_HOMEWORK_RAWID AND UH.PROGRESS < 100 ");
                query.append("\n     LEFT OUTER JOIN CLASS_MST CM ON CM.RAWID = WT.CLASS_RAWID AND CM.CLASS_KIND_CD = 'NC'  ");
                query.append("\n          WHERE UM.RAWID = ? ");
                query.append("\n\t\t)  ");
                query.append("\n\t WHERE  WT_STATUS NOT IN ('SUBMITTED', 'COMPLETE', 'FINALEDITING') ");
                query.append("\n\t\t) ");
                query.append("\n    ) ");
                // Two placeholders, UH.USER_RAWID and UM.RAWID, both take the same user.
                dataList.add(user_rawid);
                dataList.add(user_rawid);

            } else if(index.equals("2")){

                query.append("/* use:WEB; method-name:" + this.getClass().getName() + "선생님 피드백(한달기준)*/");
                query.append("\n SELECT SUM(TOTAL_CNT) CNT ");
                // The writing and essay counts are summed and turned into text here. The outer SUM
                // then adds them to the NEAT count, relying on Oracle converting the digit strings
                // back to numbers. For example, 2 writing tasks, 1 essay and 3 NEAT comments give
                // '3' and '3', for a total of 6.
                query.append("\n   FROM (  SELECT TO_CHAR(SUM(CNT)) TOTAL_CNT ");
                query.append("\n\t\t     FROM (SELECT COUNT(*) CNT ");
                query.append("\n\t\t             FROM (SELECT TO_CHAR(WT.RAWID) RAWID, ");
                query.append("\n\t\t                          CASE WHEN WRITING_YN = 'N' THEN 'EDITING' ");
                query.append("\n                            \t\t   WHEN WRITING_YN = 'Y' AND (WRITING_CHECK_CD IS NULL OR WRITING_CHECK_CD != '2E') THEN 'SUBMIT' ");
                query.append("\n\t\t                               WHEN WRITING_YN = 'Y' AND WRITING_CHECK_CD = '2E' AND REWRITING_YN = 'N' THEN 'FINALEDITING' ");
                query.append("\n \t\t                               ELSE 'END' END STATUS ");
                query.append("\n\t\t                     FROM WRITING_USER_TRX WT ");
                query.append("\n\t\t                    WHERE WT.DEL_YN = 'N' ");
                query.append("\n\t\t                      AND WT.USER_RAWID = ? ");
                query.append("\n\t\t                      AND WT.CREATE_DT >= TO_CHAR(sysdate-14,'YYYY-MM-DD') ");
                query.append("\n\t\t                      AND WT.CREATE_DT < TO_CHAR(sysdate+15,'YYYY-MM-DD')) ");
                // A writing task counts as feedback when its flags map to FINALEDITING, that is
                // writing done, check code '2E' and no rewrite.
                query.append("\n\t\t             WHERE STATUS = 'FINALEDITING' ");
                query.append("\n         UNION ALL ");
                query.append("\n         SELECT COUNT(*) CNT ");
                query.append("\n\t\t   FROM USER_ESSAY_TRX ET ");
                query.append("\n\t\t  WHERE ET.DEL_YN = 'N' ");
                query.append("\n\t\t    AND ET.STATUS IN ('FINALEDITING','CONFIRM') ");
                query.append("\n\t\t    AND ET.USER_RAWID = ? ");
                query.append("\n\t\t    AND ET.CREATE_DT >= TO_CHAR(sysdate-14,'YYYY-MM-DD') ");
                query.append("\n\t\t    AND ET.CREATE_DT < TO_CHAR(sysdate+15,'YYYY-MM-DD')) ");
                query.append("\n\t\tUNION ALL ");
                /* NEAT */
                query.append("\n\t\tSELECT TO_CHAR(COUNT(*)) CNT ");
                query.append("\n\t\t  FROM USER_HOMEWORK_TRX UH ");
                // For the NEAT count, the study must have started between 180 days before and 30
                // days after now, and the comment must be of type PT and still unviewed.
                query.append("\n\tINNER JOIN USER_STUDY_TRX ST ON (UH.RAWID = ST.USER_HOMEWORK_RAWID AND ST.START_DT BETWEEN SYSDATE-180 AND SYSDATE+30) ");
                query.append("\n\tINNER JOIN CONTENTS_MST CT ON (UH.CONTENTS_RAWID = CT.RAWID) ");
                // A series is matched to the content through both the company code, held in
                // CT.CATEGORY_CD, and the series code, held in CT.SUB_CATEGORY_CD.
                query.append("\n\tINNER JOIN SERIES_MST SM ON (CT.CATEGORY_CD = SM.COMPANY_CD AND SM.DEL_YN = 'N' AND CT.SUB_CATEGORY_CD = SM.SERIES_CD) ");
                query.append("\n\tINNER JOIN NEAT_TUTOR_COMMENT NTC ON (UH.RAWID = NTC.USER_HOMEWORK_RAWID AND NTC.EVALUATION_TYPE_CD = 'PT') ");
                query.append("\n\t\t WHERE UH.DEL_YN = 'N' ");
                query.append("\n\t\t   AND UH.USER_RAWID = ? ");
                query.append("\n\t\t   AND NTC.SUBJECT_DT >= TO_CHAR(sysdate-14,'YYYY-MM-DD') ");
                // The NEAT window runs to 16 days ahead, while the other two branches stop at 15.
                query.append("\n\t\t   AND NTC.SUBJECT_DT < TO_CHAR(sysdate+16,'YYYY-MM-DD') ");
                query.append("\n\t\t   AND SM.STUDY_CD = 'NT' -- NEAT 만 가져오기 ");
                query.append("\n\t\t   AND NTC.VIEW_YN ='N' ");
                query.append("\n\t\t) ");
                // Three identical values fill the placeholders of the writing, essay and NEAT
                // branches, in that order.
                dataList.add(user_rawid);
                dataList.add(user_rawid);
                dataList.add(user_rawid);
				
            } else if(index.equals("3")){

                query.append("/* use:WEB; method-name:" + this.getClass().getName() + "온라인테스트*/");

                query.append("\n SELECT count(*) cnt ");
                query.append("\n FROM testwizard_quiz_trx tr ");
                query.append("\n INNER JOIN testwizard_quiz_mst tm ON tr.testwizard_quiz_rawid = tm.rawid ");
                query.append("\n\t\tAND online_yn = 'Y' ");
                // A null end date is treated as one month after today's midnight, so quizzes with
                // no end date still count; otherwise the quiz must end after now.
                query.append("\n\t\tAND NVL(end_dt, ADD_MONTHS(TO_DATE(TO_CHAR(SYSDATE, 'yyyyMMdd'), 'yyyyMMdd'), +1)) > SYSDATE ");
                query.append("\n\t\tAND tm.text_book_yn = 'N' ");
                query.append("\n INNER JOIN class_user_link_mst clm ON clm.user_rawid = tr.user_rawid ");
                query.append("\n INNER JOIN class_mst cm ON cm.rawid = clm.class_rawid ");
                // tr.class_rawid = cm.rawid keeps only results whose class is one the user is
                // linked to through class_user_link_mst.
                query.append("\n WHERE tr.user_rawid = ? AND tr.test_yn = 'N' AND tr.class_rawid = cm.rawid ");
                dataList.add(user_rawid);

            }
            
            // One select call runs whichever query the index branch built.
            rowset = das.select(null, query.toString(), dataList);

        }catch(Exception e){ 
            logger.error(e); 
        }

        return rowset;

    }

}
