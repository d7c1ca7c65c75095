package com.garvetec.bizwork.ajax.academy.sql;

import com.garvetec.core.config.AppConfig;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLBookSelectManage {
    
    // SQL 문
    private String sql = "";
    
    // DB 연동
    private DAS3 das = null;
    /**
     * Logger log4j용
     */
    private Logger logger = Logger.getLogger(getClass());
    
    /***
     * 학습원 레벨 리스트
     * @return
     */
    public StringBuilder getSMLevelListToXML() {
        LinkedList rowset = getSMLevel();
        StringBuilder xml = new StringBuilder();
        LinkedHashMap temp;
        
        xml.append("<RESULT>\n");
        
        for(int i=0; i<rowset.size(); i++) {
            temp = (LinkedHashMap) rowset.get(i);
            
            xml.append("\t<LEVEL code=\"").append(temp.get("code")) .append("\" ")
                .append("name=\"").append(temp.get("name")) .append("\" ")
                .append("description=\"").append(temp.get("description")).append("\" />\n");
        }
        
        xml.append("</RESULT>\n");
        
        return xml;
    }
    
    /***
     * 학습원 레벨 쿼리
     * @return
     */
    private LinkedList getSMLevel() {
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<>();

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());

            sql =  "SELECT CODE, NAME, DESCRIPTION \n" +
                    "FROM CODE_MST \n" +
                    "WHERE CATEGORY = 'CW_LEVEL_CD' AND USE_YN = ? \n" +
                    "ORDER BY CODE_ORDER \n";
            
            dataList.add("Y");
            rowset = das.select(null, sql, dataList);
        } catch (Exception e) {
            logger.error(e);
        }
        return rowset;
    }
    
    /**
     * 해당 수업에 속한 USER들의 총 사용 출판사 및 수업 수 쿼리
     * @param class_rawid
     * @param user_list
     * @param company_list
     * @param academy_rawid
     * @return
     */
    public StringBuilder getUserUsePartnerCount(String class_rawid, String user_list, String company_list, String academy_rawid) {
        StringBuilder xml = new StringBuilder();
        LinkedList<Object> rowset = new LinkedList<>();
        LinkedList<String> dataList = new LinkedList<>();
        LinkedHashMap temp;


        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            if(!class_rawid.equals("")) {
                sql = "SELECT \n" +
                        "USER_INFO, CLASS_COUNT, \n" +
                        "SUBSTR(XMLAGG( XMLELEMENT(  x, ','||NAME ) ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_LIST \n" +
                        "FROM ( \n" +
                        "    SELECT UM.NAME||'['||UM.USER_ID||']' USER_INFO, PM.NAME , CC.CLASS_COUNT \n" +
                        "    FROM CLASS_USER_LINK_MST CU \n" +
                        "    LEFT JOIN COUPON_MONTHLY_TOTAL_TRX CM ON CM.CHECK_MONTH = TO_CHAR(SYSDATE, 'YYYYMM') \n" +
                        "        AND CM.ACADEMY_RAWID = ? AND CM.USER_RAWID = CU.USER_RAWID \n" +
                        "    INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n" +
                        "    INNER JOIN ( \n" +
                        "        SELECT CU2.USER_RAWID, NVL(COUNT(CU2.CLASS_RAWID), 0) CLASS_COUNT \n" +
                        "        FROM CLASS_USER_LINK_MST CU \n" +
                        "        INNER JOIN CLASS_USER_LINK_MST CU2 ON CU2.USER_RAWID = CU.USER_RAWID \n" +
                        "        WHERE CU.CLASS_RAWID = ? \n" +
                        "        GROUP BY CU2.USER_RAWID \n" +
                        "    ) CC ON CC.USER_RAWID = CU.USER_RAWID \n" +
                        "    LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = CM.COMPANY_CD \n" +
                        "    WHERE CU.CLASS_RAWID = ? \n" +
                        "    ORDER BY UM.NAME \n" +
                        ") \n" +
                        "GROUP BY USER_INFO, CLASS_COUNT \n";

                dataList.add(academy_rawid);
                dataList.add(class_rawid);
                dataList.add(class_rawid);
                rowset = das.select(null, sql, dataList);


                xml.append("<RESULT>\n");
                for(int i=0; i<rowset.size(); i++) {
                    temp = (LinkedHashMap) rowset.get(i);

                    xml.append("\t<USER user_info=\"").append(temp.get("user_info").toString()
                            .replaceAll("&","&amp;")
                            .replaceAll("<","&lt;")
                            .replaceAll(">","&gt;")
                            .replaceAll("'", "&apos;")
                            .replaceAll("\"","&quot;"))
                            .append("\" company_list=\"").append(temp.get("company_list").toString()
                                    .replaceAll("&","&amp;")
                                    .replaceAll("<","&lt;")
                                    .replaceAll(">","&gt;")
                                    .replaceAll("'", "&apos;")
                                    .replaceAll("\"","&quot;")) .append("\"")
                            .append(" class_count=\"").append(temp.get("class_count")).append("\" />\n");
                }
                xml.append("</RESULT>\n");

            }
        } catch (Exception e) {
            logger.error(e);
        }
        return xml;
    }


    /**
     * 교관장 해당 수업에 속한 User (들)의 총 사용 출판사 수 및 총 사용 수업 수, 배정가능하지만 배정되지 않은 출판사 수 쿼리
     * @param class_rawid
     * @param user_list
     * @param selected_company_list
     * @return
     */
    public StringBuilder getUserPartnerCount_aca(String class_rawid, String user_list, String selected_company_list) {
        
        LinkedList<Object> rowset = new LinkedList<>();
        LinkedList<String> dataList = new LinkedList<>();
        LinkedHashMap temp;
        StringBuilder xml = new StringBuilder();
        
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            String selectedCompanyMarks = toPlaceholders(selected_company_list, dataList);
            sql = "SELECT COMPANY_CD  \n" +
                    "FROM PARTNER_MST \n" +
                    "WHERE COMPANY_CD IN ("+selectedCompanyMarks+") AND SELECT_YN = ? \n";
            dataList.add("Y");
            rowset = das.select(null, sql, dataList);

            dataList.clear();

            String tUserList = user_list.equals("") ? "''" : user_list;
            String tClassRawid = class_rawid.equals("") ? "0" : class_rawid;
            String tCompanyList = selected_company_list.equals("") ? "''" : selected_company_list;

            LinkedList<String> userValues = new LinkedList<>();
            LinkedList<String> companyValues = new LinkedList<>();
            String userMarks = toPlaceholders(tUserList, userValues);
            String companyMarks = toPlaceholders(tCompanyList, companyValues);

            sql = "SELECT UM.NAME||'['||UM.USER_ID||']' USER_NAME, COUNT(DISTINCT C.CLASS_RAWID) CNT, COUNT(DISTINCT A.COMPANY_CD) COMPANY_CNT, " +
                    "COUNT(DISTINCT B.COMPANY_CD) EX_COUNT " +
                    "FROM USER_MST UM " +
                    "LEFT JOIN ( " +
                    "    SELECT USER_RAWID, COMPANY_CD " +
                    "    FROM ( " +
                    "        SELECT UM.RAWID USER_RAWID, PM.COMPANY_CD " +
                    "        FROM USER_MST UM, PARTNER_MST PM " +
                    "        WHERE UM.RAWID IN ("+userMarks+") AND PM.COMPANY_CD IN ("+companyMarks+") " +
                    "AND PM.SELECT_YN = ? " +
                    "        UNION ALL " +
                    "        SELECT UB.USER_RAWID, PM.COMPANY_CD " +
                    "        FROM USER_BOOK_LINK_MST UB " +
                    "        INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID " +
                    "        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? " +
                    "        WHERE UB.USER_RAWID IN (SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ?) " +
                    "    ) " +
                    "    GROUP BY USER_RAWID, COMPANY_CD " +
                    ") A ON A.USER_RAWID = UM.RAWID " +
                    "LEFT JOIN ( " +
                    "    SELECT USER_RAWID, COMPANY_CD " +
                    "    FROM ( " +
                    "        SELECT UM.RAWID USER_RAWID, PM.COMPANY_CD " +
                    "        FROM USER_MST UM, PARTNER_MST PM " +
                    "        WHERE UM.RAWID IN ("+userMarks+") AND PM.COMPANY_CD IN ("+companyMarks+") " +
                    "AND PM.SELECT_YN = ? " +
                    "        UNION ALL " +
                    "        SELECT UB.USER_RAWID, PM.COMPANY_CD " +
                    "        FROM USER_BOOK_LINK_MST UB " +
                    "        INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID " +
                    "        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? " +
                    "        WHERE UB.USER_RAWID IN (SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ?) " +
                    "        UNION ALL " +
                    "        SELECT UD.USER_RAWID, UD.COMPANY_CD " +
                    "        FROM USER_DAILY_PARTNER_REPORT UD " +
                    "        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = UD.COMPANY_CD " +
                    "        AND PM.SELECT_YN = ? " +
                    "         WHERE UD.USER_RAWID IN ("+userMarks+") OR UD.USER_RAWID IN ( " +
                    "            SELECT USER_RAWID FROM CLASS_USER_LINK_MST " +
                    "            WHERE CLASS_RAWID = ? " +
                    "        ) AND UD.CHECK_DT = TO_CHAR(SYSDATE, 'YYYY-MM')||'-01' " +
                    "    ) " +
                    "    GROUP BY USER_RAWID, COMPANY_CD " +
                    ") B ON B.USER_RAWID = UM.RAWID " +
                    "LEFT JOIN ( " +
                    "    SELECT USER_RAWID, CLASS_RAWID " +
                    "    FROM ( " +
                    "        SELECT USER_RAWID, CLASS_RAWID " +
                    "        FROM CLASS_USER_LINK_MST " +
                    "        WHERE USER_RAWID IN ("+userMarks+") OR USER_RAWID IN (" +
                    " \t\t SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ? ) " +
                    "    ) " +
                    "    GROUP BY USER_RAWID, CLASS_RAWID " +
                    ") C ON C.USER_RAWID = UM.RAWID " +
                    "WHERE UM.RAWID IN ("+userMarks+") OR UM.RAWID IN ( " +
                    "    SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ? " +
                    ") GROUP BY UM.NAME, UM.USER_ID ";

            dataList.addAll(userValues);
            dataList.addAll(companyValues);
            dataList.add("Y");
            dataList.add("Y");
            dataList.add(tClassRawid);
            dataList.addAll(userValues);
            dataList.addAll(companyValues);
            dataList.add("Y");
            dataList.add("Y");
            dataList.add(tClassRawid);
            dataList.add("Y");
            dataList.addAll(userValues);
            dataList.add(tClassRawid);
            dataList.addAll(userValues);
            dataList.add(tClassRawid);
            dataList.addAll(userValues);
            dataList.add(tClassRawid);
            rowset = das.select(null, sql, dataList);
            rowset = das.select(null, sql, dataList);


            xml.append("<RESULT>\n");
            for(int i=0; i<rowset.size(); i++) {
                temp = (LinkedHashMap) rowset.get(i);
                
                xml.append("\t<USER user_name=\"").append(temp.get("user_name"))
                    .append("\" company_cnt=\"").append(temp.get("company_cnt"))
                    .append("\" class_cnt=\"").append(temp.get("cnt"))
                    .append("\" ex_count=\"").append(temp.get("ex_count")).append("\" />\n");
            }
            xml.append("</RESULT>\n");
                
        } catch (Exception e) {
            logger.error(e);
        }
            
        return xml;
    }

    /***
     * 추가할 도서 목록 XML
     * @param book_rawid
     * @param class_rawid
     * @return
     */
    public StringBuilder getAddBookListToXML(String book_rawid, String class_rawid)
    {
        StringBuilder xml = new StringBuilder();
        LinkedList<Object> rowset = getAddBookList(book_rawid, class_rawid);
        LinkedHashMap<Object, Object> temp;
        
        xml.append("<RESULT>\n");
        
        for(int i=0; i<rowset.size(); i++) {
            temp = (LinkedHashMap) rowset.get(i);
            
            xml.append("\t<BOOK rawid=\"").append(temp.get("rawid"))
                .append("\" study_name=\"").append(temp.get("study_name"))
                .append("\" company_name=\"").append(temp.get("company_name").toString()
                        .replaceAll("&","&amp;")
                        .replaceAll("<","&lt;")
                        .replaceAll(">","&gt;")
                        .replaceAll("'", "&apos;")
                        .replaceAll("\"","&quot;")) .append("\"")
                .append(" book_name=\"").append(temp.get("book_name").toString()
                        .replaceAll("&","&amp;")
                        .replaceAll("<","&lt;")
                        .replaceAll(">","&gt;")
                        .replaceAll("'", "&apos;")
                        .replaceAll("\"","&quot;")).append("\"")
                .append(" level_cd=\"").append(temp.get("level_cd"))
                .append("\" start_dt=\"").append(temp.get("start_dt"))
                .append("\" end_dt=\"").append(temp.get("end_dt"))
                .append("\" company_cd=\"").append(temp.get("company_cd"))
                .append("\" buy_essential=\"").append(temp.get("buy_essential")).append("\" />\n");
        }
        
        xml.append("</RESULT>\n");
        
        return xml;
    }
    
    /***
     * 추가할 도서 목록 쿼리 (시작일은 오늘, 종료일은 120일 후)
     * @param book_rawid
     * @param class_rawid
     * @return
     */
    private LinkedList<Object> getAddBookList(String book_rawid, String class_rawid)
    {

        LinkedList<String> dataList = new LinkedList<>();

        LinkedList<Object> rowset = new LinkedList<>();
        
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());

            dataList.add("120");
            dataList.add("STUDY_CD");
            dataList.add("BOOK_BUY_ESSENTIAL_CD");
            String bookMarks = toPlaceholders(book_rawid, dataList);

            sql = "SELECT BM.RAWID, CM.NAME STUDY_NAME, PM.NAME COMPANY_NAME, PM.COMPANY_CD \n" +
                    ", BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, TO_CHAR(SYSDATE, 'YYYY-MM-DD') START_DT,  \n" +
                    "TO_CHAR(SYSDATE + ?, 'YYYY-MM-DD') END_DT, CM2.NAME BUY_ESSENTIAL \n" +
                    "FROM BOOK_MST BM INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n" +
                    "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.STUDY_CD \n" +
                    "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n" +
                    "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n" +
                    "WHERE BM.RAWID IN ("+bookMarks+") \n";
            
            rowset = das.select(null, sql, dataList);

        } catch (Exception e) {
            logger.error(e);
        }
        
        return rowset;
    }

    private String toPlaceholders(String list, LinkedList<String> values) {
        StringBuilder marks = new StringBuilder();
        for (String item : list.split(",")) {
            String value = item.trim();
            if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1).replace("''", "'");
            }
            if (marks.length() > 0) {
                marks.append(", ");
            }
            marks.append("?");
            values.add(value);
        }
        return marks.toString();
    }

}
