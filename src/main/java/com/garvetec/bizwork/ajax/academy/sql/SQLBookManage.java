/*
 * Keeps the set of books linked to a class and checks how many partner companies students' books
 * span (the warning text calls them publishers). It works on CLASS_BOOK_LINK_MST, its history
 * table CLASS_BOOK_LINK_HST, BOOK_MST and PARTNER_MST through a DAS3 handle. Comma-separated lists
 * arrive as strings, and bindList turns them into '?' placeholders while appending their values to
 * the same bind list, so each query must add binds in the order its placeholders appear.
 * checkCompanyCount returns an XML warning when a student would exceed five companies.
 * insertClassBook replaces a class's whole book set in one transaction, and insertClassBook_aca
 * applies only the differences, recording each change in history.
 */
package com.garvetec.bizwork.ajax.academy.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Objects;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLBookManage {
    /**
     * Each method overwrites this before use, so between calls it holds only the last query built.
     */
    private String sql = "";
    /**
     * Each method that reaches the database replaces this with a new DAS3, so it never carries
     * state from one call into the next.
     */
    private DAS3 das = null;
    private Logger logger = Logger.getLogger(getClass());

    /**
     * Turns a comma-separated list into a "?, ?, ..." fragment for an IN clause and appends each
     * value to dataList in the same order. For example, "'A', B,,'C'" gives "?, ?, ?" and adds A,
     * B and C. A null list, or one whose items are all empty, returns "" and adds nothing.
     */
    private String bindList(String list, LinkedList<String> dataList) {
        StringBuilder marks = new StringBuilder();
        if (list == null) {
            return "";
        }
        for (String item : list.split(",")) {
            String value = item.trim();
            // Strips one pair of enclosing single quotes, so values may arrive quoted or bare. A
            // lone "'" is shorter than two characters, so it is kept as it is.
            if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1);
            }
            // Empty items, such as those from ",," or from "''" after its quotes are stripped, add
            // neither a placeholder nor a bind value.
            if (value.isEmpty()) {
                continue;
            }
            if (marks.length() > 0) {
                marks.append(", ");
            }
            marks.append("?");
            dataList.add(value);
        }
        return marks.toString();
    }

    /**
     * Builds one of three MAX_CNT queries and returns a RESULT/SCRIPT warning when the count
     * exceeds 5. Otherwise it returns an empty builder, which is also what a caller gets when the
     * query fails, because the catch only logs.
     */
    public StringBuilder checkCompanyCount(String class_rawid, String user_list, String multi_class, String company_list) {
        StringBuilder xml = new StringBuilder();

        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<String>();

        // An empty class_rawid means the students come from user_list or only company_list
        // matters, chosen by multi_class. Otherwise the students are those of the given class.
        if (class_rawid.equals("")) {
            if (multi_class.equals("Y")) {
                sql  = "SELECT MAX(CNT) MAX_CNT \n";
                sql += "FROM ( \n";
                sql += "    SELECT USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) CNT \n";
                sql += "    FROM ( \n";
                sql += "        SELECT CLASS_RAWID, USER_RAWID \n";
                sql += "        FROM CLASS_USER_LINK_MST \n";
                // user_list values are bound first because this IN list is the first placeholder
                // in the text. The company_list values follow, then "Y".
                sql += "        WHERE USER_RAWID IN (" + bindList(user_list, dataList) + ") \n";
                sql += "    ) CU  \n";
                // For each student, counts the distinct selected partner companies over the books
                // linked to their classes that are in period today, plus every book whose company
                // is in company_list. The OR condition makes the requested companies count for
                // every student, even one with no current book link.
                sql += "    LEFT JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID \n";
                sql += "    AND CB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n";
                sql += "    INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID OR (BM.COMPANY_CD IN (" + bindList(company_list, dataList) + ")) \n";
                sql += "    INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n";
                sql += "    AND PM.SELECT_YN = ? \n";
                sql += "    GROUP BY USER_RAWID \n";
                sql += ") \n";

                // Added last because PM.SELECT_YN = ? is the final placeholder.
                dataList.add("Y");
            }
            else {
                // Counts the selected partner rows among the listed company codes. The subquery
                // yields a single row, so MAX just returns that count.
                sql  = "SELECT MAX(CNT) MAX_CNT \n";
                sql += "FROM ( \n";
                sql += "    SELECT COUNT(COMPANY_CD) CNT FROM PARTNER_MST \n";
                sql += "    WHERE COMPANY_CD IN (" + bindList(company_list, dataList) + ") AND SELECT_YN = ? \n";
                sql += ") \n";

                dataList.add("Y");
            }
        }
        else {
            // Bound before the company list because CLASS_RAWID = ? comes earlier in the query
            // text.
            dataList.add(class_rawid);

            sql  = "SELECT MAX(CNT) MAX_CNT \n";
            sql += "FROM ( \n";
            sql += "    SELECT USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) CNT \n";
            sql += "    FROM ( \n";
            sql += "        SELECT CLASS_RAWID, USER_RAWID \n";
            sql += "        FROM CLASS_USER_LINK_MST \n";
            // Takes every student of the given class, then all classes those students belong to,
            // so books from their other classes count too.
            sql += "        WHERE USER_RAWID IN ( \n";
            sql += "            SELECT USER_RAWID FROM CLASS_USER_LINK_MST \n";
            sql += "            WHERE CLASS_RAWID = ? \n";
            sql += "        ) \n";
            sql += "    ) CU  \n";
            sql += "    LEFT JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID \n";
            sql += "    AND CB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n";
            sql += "    INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID OR (BM.COMPANY_CD IN (" + bindList(company_list, dataList) + ")) \n";
            sql += "    INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n";
            sql += "    AND PM.SELECT_YN = ? \n";
            sql += "    GROUP BY USER_RAWID \n";
            sql += ") \n";

            dataList.add("Y");
        }

        try {
            das = new DAS3 (AppConfig.getInstance().getDBName());
            rowset = das.select(null, sql, dataList);

            if (rowset.size() != 0) {
                LinkedHashMap temp = (LinkedHashMap) rowset.get(0);

                // The keys of the returned map are lowercase. If MAX yields null because no
                // student matched, toString throws, the catch logs the error and the builder stays
                // empty.
                if (Integer.parseInt(temp.get("max_cnt").toString()) > 5) {
                    xml.append("<RESULT>\n");
                    xml.append("	<SCRIPT msg=\"학생 중 사용 출판사수가 5개를 넘는 학생이 있습니다.\" />\n");
                    xml.append("</RESULT>\n");
                }
            }
        }
        catch (Exception e) {
            logger.error(e);
        }

        return xml;
    }

    /**
     * Replaces all book links of a class in one transaction. It copies every current link into
     * history, deletes them all, then inserts one row per entry of book_list. It returns 1 after
     * the commit, or 0 after a rollback.
     */
    public int insertClassBook(String academy_rawid, String user_type, String user_rawid, String class_rawid, String book_list, String period_list) {
        int iResult = 0;

        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<String>();
        LinkedList<String> books = new LinkedList<String>();
        LinkedList<String> periods = new LinkedList<String>();

        Connection conn = null;

        try {
            das = new DAS3 (AppConfig.getInstance().getDBName());
            conn = das.beginTrans();

            // Dates are read back as 'YYYY-MM-DD' text so they can be copied into the history row
            // as they are.
            sql = "SELECT RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? ";

            dataList.add(class_rawid);

            rowset = das.select(null, sql, dataList);

            //기존 선정되어 있는 교재마다
            for (int j = 0; j < rowset.size(); j++) {
                LinkedHashMap row = (LinkedHashMap) rowset.get(j);
                //클래스교재 히스토리에 넣기위해
                LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();

                // RAWID and CREATE_DT are passed as keys joined to a sequence nextVal and to
                // SYSDATE, with null values, rather than as literal column values.
                temp.put("RAWID+SEQ_CLASS_BOOK_LINK_HST.nextVal", null);
                temp.put("ACADEMY_RAWID", academy_rawid);
                temp.put("CLASS_RAWID", class_rawid);
                temp.put("BOOK_RAWID", Objects.toString(row.get("book_rawid"), null));
                temp.put("START_DT", Objects.toString(row.get("start_dt"), null));
                temp.put("END_DT", Objects.toString(row.get("end_dt"), null));
                temp.put("CREATE_DT+SYSDATE", null);
                temp.put("CREATE_BY", user_rawid);
                temp.put("USER_TYPE_CD", user_type);
                temp.put("CLASS_BOOK_LINK_MST_RAWID", Objects.toString(row.get("rawid"), null));

                das.insert(conn, "CLASS_BOOK_LINK_HST", temp);
            }

            // Reuses dataList, which holds only class_rawid at this point, as the bind for the
            // delete condition.
            das.delete (conn, "CLASS_BOOK_LINK_MST", "WHERE CLASS_RAWID = ?", dataList);

            // The two lists are paired by position. For book_list "10,20" and period_list
            // "a~b,c~d", book 10 gets a..b and book 20 gets c..d. A shorter period_list, or an
            // entry without "~", throws and rolls back everything, including the deletes. An empty
            // book_list still splits into one "" element, so it fails in the same way.
            String[] book_lists = book_list.split(",");
            String[] period_lists = period_list.split(",");

            for (int i=0; i < book_lists.length; i++) {
                LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();

                temp.put("RAWID+SEQ_CLASS_BOOK_LINK_MST.nextVal", null);
                temp.put("ACADEMY_RAWID", academy_rawid);
                temp.put("CLASS_RAWID", class_rawid);
                // book_rawid
                temp.put("BOOK_RAWID", book_lists[i]);
                //start_dt
                temp.put("START_DT", period_lists[i].split("~")[0]);
                // end_dt
                temp.put("END_DT", period_lists[i].split("~")[1]);
                temp.put("CREATE_DT+SYSDATE", null);
                temp.put("CREATE_BY", user_rawid);
                temp.put("USER_TYPE_CD", user_type);

                das.insert(conn, "CLASS_BOOK_LINK_MST", temp);
            }

            // The history copies, the deletes and the inserts become visible together, or not at
            // all.
            das.commit(conn);
            iResult = 1;
        }
        catch (Exception e) {
            // Undoes every insert and delete made on conn in this call. iResult stays 0 to signal
            // the failure.
            das.rollback(conn);
            logger.error(e);
        }

        return iResult;
    }

    // 쿼리만 구성하고 빈 결과를 반환
    public StringBuilder checkCompanyCount_aca(String class_rawid, String user_list, String multi_class, String company_list) {
        // Builds the same MAX_CNT queries as checkCompanyCount, but returns this builder without
        // running them.
        StringBuilder xml = new StringBuilder();

        LinkedList<String> dataList = new LinkedList<String>();

        if (class_rawid.equals("")) {
            if (multi_class.equals("Y")) {
                // NVL reports 0 instead of null when no student matches. The in-period date test
                // sits in the INNER JOIN conditions, so only links that are current today take
                // part.
                sql  = "SELECT NVL(MAX(CNT), 0) MAX_CNT \n";
                sql += "FROM ( \n";
                sql += "    SELECT USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) CNT \n";
                sql += "    FROM ( \n";
                sql += "        SELECT CLASS_RAWID, USER_RAWID \n";
                sql += "        FROM CLASS_USER_LINK_MST \n";
                sql += "        WHERE USER_RAWID IN (" + bindList(user_list, dataList) + ") \n";
                sql += "    ) CU  \n";
                sql += "    INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID \n";
                sql += "    INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID OR (BM.COMPANY_CD IN (" + bindList(company_list, dataList) + ")) \n";
                sql += "    INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n";
                sql += "    AND PM.SELECT_YN = ? \n";
                sql += "    AND CB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n";
                sql += "    GROUP BY USER_RAWID \n";
                sql += ") \n";

                dataList.add("Y");
            }
            else {
                sql  = "SELECT MAX(CNT) MAX_CNT \n";
                sql += "FROM ( \n";
                sql += "    SELECT COUNT(COMPANY_CD) CNT FROM PARTNER_MST \n";
                sql += "    WHERE COMPANY_CD IN (" + bindList(company_list, dataList) + ") AND SELECT_YN = ? \n";
                sql += ") \n";

                dataList.add("Y");
            }
        }
        else {
            dataList.add(class_rawid);

            sql  = "SELECT NVL(MAX(CNT), 0) MAX_CNT \n";
            sql += "FROM ( \n";
            sql += "    SELECT USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) CNT \n";
            sql += "    FROM ( \n";
            sql += "        SELECT CLASS_RAWID, USER_RAWID \n";
            sql += "        FROM CLASS_USER_LINK_MST \n";
            sql += "        WHERE USER_RAWID IN ( \n";
            sql += "            SELECT USER_RAWID FROM CLASS_USER_LINK_MST \n";
            sql += "            WHERE CLASS_RAWID = ? \n";
            sql += "        ) \n";
            sql += "    ) CU  \n";
            sql += "    INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID \n";
            sql += "    INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID OR (BM.COMPANY_CD IN (" + bindList(company_list, dataList) + ")) \n";
            sql += "    INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n";
            sql += "    AND PM.SELECT_YN = ? \n";
            sql += "    AND CB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n";
            sql += "    GROUP BY USER_RAWID \n";
            sql += ") \n";

            dataList.add("Y");
        }

        return xml;
    }

    /**
     * Brings the class's book links in line with book_list, changing only what differs. A link
     * whose book is absent is written to history as "D" and deleted. A link whose dates changed is
     * written to history as "U" and updated. Books with no link yet are inserted, each with an "I"
     * history row. It returns 1 after the commit, or 0 after a rollback.
     */
    public int insertClassBook_aca(String academy_rawid, String user_type, String user_rawid, String class_rawid, String book_list, String period_list) {
        int iResult = 0;

        LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList<String>();

        Connection conn = null;

        try {
            das = new DAS3 (AppConfig.getInstance().getDBName());
            conn = das.beginTrans();

            LinkedHashMap<String, String> tPeriodList = new LinkedHashMap<String, String>();
            // Works as a set of books still waiting to be handled. Membership is tested by looking
            // for ",id," inside tBookList + ",", so for ",10,30" a test for 1 finds nothing while
            // a test for 10 matches.
            String tBookList = "," + book_list;

            // Maps each book to its "start~end" period by position in the two lists. A duplicate
            // book keeps the last period given, and a shorter period_list throws and rolls back.
            for (int i = 0 ; i < book_list.split(",").length ; i++) {
                // 교재, 기간 map 변경: 교재 별 기간 set
                tPeriodList.put(book_list.split(",")[i], period_list.split(",")[i]);
            }

            // Sorting by BOOK_RAWID fixes the order in which links are archived, updated and
            // removed from tBookList.
            sql = "SELECT CB.RAWID, CB.BOOK_RAWID, CB.ACADEMY_RAWID, CB.CLASS_RAWID, TO_CHAR(CB.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(CB.END_DT, 'YYYY-MM-DD') END_DT FROM CLASS_BOOK_LINK_MST CB WHERE CB.ACADEMY_RAWID = ? AND CB.CLASS_RAWID = ? /*AND CB.END_DT > TO_CHAR(SYSDATE, 'YYYY-MM-DD')*/ ORDER BY CB.BOOK_RAWID";

            dataList.add(academy_rawid);
            dataList.add(class_rawid);

            rowset = das.select(null, sql, dataList);

            for (int i=0; i < rowset.size(); i++) {
                LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
                // 전송된 출판사 리스트에 교재 미포함 여부 체크
                if (!((tBookList + ",").indexOf("," + temp.get("book_rawid") + ",") != -1)) {
                    //기존 선정되어 있는 교재교재 히스토리에 넣기위해
                    LinkedList<String> delList = new LinkedList<String>();
                    // The history row is copied from the master row itself, so the link's
                    // WEEKDAYS, STUDYTIME_BY_DAYS and MAIN_YN are kept. The binds follow the '?'
                    // order: creator, user type, action "D", then the RAWID in WHERE.
                    LinkedList<String> tList = new LinkedList<String>();
                    delList.add(user_rawid);
                    delList.add(user_type);
                    delList.add("D");
                    delList.add(temp.get("rawid").toString());
                    sql = "INSERT INTO CLASS_BOOK_LINK_HST SELECT SEQ_CLASS_BOOK_LINK_HST.NEXTVAL, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID ,START_DT, END_DT, SYSDATE, ?, ?, WEEKDAYS, STUDYTIME_BY_DAYS, MAIN_YN, RAWID, ? FROM CLASS_BOOK_LINK_MST WHERE RAWID = ? ";
                    das.execute(conn, sql, delList);

                    tList.add(temp.get("rawid").toString());
                    das.delete (conn, "CLASS_BOOK_LINK_MST", "WHERE RAWID = ?", tList);
                    // 제외된 출판사 데이터 존재시 교재리스트에서 해당 교재 제거
                    tBookList = (tBookList + ",").replace("," + temp.get("book_rawid") + ",", ",");
                } else {
                    // The stored dates are 'YYYY-MM-DD' text from the query, compared with the
                    // requested period split at "~".
                    String dbStartDt = temp.get("start_dt").toString();
                    String dbEndDt = temp.get("end_dt").toString();
                    String tStartDt = tPeriodList.get(temp.get("book_rawid")).split("~")[0];
                    String tEndDt = tPeriodList.get(temp.get("book_rawid")).split("~")[1];

                    // 기간 변경 여부 체크 후 교재 기간 업데이트 설정
                    if (!(CommonUtil.compareDate(dbStartDt, tStartDt) == 0
                            && CommonUtil.compareDate(dbEndDt, tEndDt) == 0)) {
                        // Reached only when compareDate returns something other than 0 for the
                        // start or the end date. The history row records the old values before the
                        // update overwrites them.
                        LinkedList<String> updateList = new LinkedList<String>();
                        LinkedList<String> tList = new LinkedList<String>();
                        updateList.add(user_rawid);
                        updateList.add(user_type);
                        updateList.add("U");
                        updateList.add(temp.get("rawid").toString());
                        // Runs before the update so the copied START_DT and END_DT are the
                        // previous ones.
                        sql = "INSERT INTO CLASS_BOOK_LINK_HST SELECT SEQ_CLASS_BOOK_LINK_HST.NEXTVAL, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID ,START_DT, END_DT, SYSDATE, ?, ?, WEEKDAYS, STUDYTIME_BY_DAYS, MAIN_YN, RAWID, ? FROM CLASS_BOOK_LINK_MST WHERE RAWID = ? ";
                        das.execute(conn, sql, updateList);

                        LinkedHashMap<String, String> updateMap = new LinkedHashMap<String, String>();
                        updateMap.put("START_DT", tStartDt);
                        updateMap.put("END_DT", tEndDt);
                        tList.add(temp.get("rawid").toString());

                        das.update(conn, "CLASS_BOOK_LINK_MST", updateMap, "WHERE RAWID = ?", tList);
                    }
                    // 존재하는 교재 데이터 연산후 교재리스트에서 해당 교재 제거
                    tBookList = (tBookList + ",").replace("," + temp.get("book_rawid") + ",", ",");
                }
            }
            // 전송된 출판사 리스트에 남아있는 출판사는 신규 등록이므로 추가
            if (!tBookList.equals("") && !tBookList.substring(1).equals("")) {
                // Whatever remains in tBookList has no link yet. For book_list "10,30" with stored
                // links 10 and 20, handling 10 leaves ",30,", and handling 20 (not requested)
                // leaves ",30,,". substring(1) then gives "30,,", which splits into ["30"] because
                // trailing empty strings are dropped.
                String[] insertBookList = tBookList.substring(1).split(",");
                for (int i = 0; i < insertBookList.length; i++) {
                    LinkedHashMap<String, String> tCBLMstMap = new LinkedHashMap<String, String>();
                    LinkedHashMap<String, String> tCBLHstMap = new LinkedHashMap<String, String>();

                    // The sequence value is read first so the master row and its history row can
                    // both carry the same RAWID, as RAWID and as CLASS_BOOK_LINK_MST_RAWID.
                    String cbRawid = ((LinkedHashMap) das.select(null, "SELECT SEQ_CLASS_BOOK_LINK_MST.NEXTVAL RAWID FROM DUAL", null).get(0)).get("rawid").toString();

                    // 실데이터 삽입(마스터)
                    tCBLMstMap.put("RAWID", cbRawid);
                    // New links start with empty WEEKDAYS, STUDYTIME_BY_DAYS and MAIN_YN, and the
                    // history row repeats these values.
                    tCBLMstMap.put("ACADEMY_RAWID", academy_rawid);
                    tCBLMstMap.put("CLASS_RAWID", class_rawid);
                    // book_rawid
                    tCBLMstMap.put("BOOK_RAWID", insertBookList[i]);
                    //start_dt
                    tCBLMstMap.put("START_DT", tPeriodList.get(insertBookList[i]).split("~")[0]);
                    // end_dt
                    tCBLMstMap.put("END_DT", tPeriodList.get(insertBookList[i]).split("~")[1]);
                    tCBLMstMap.put("CREATE_DT+SYSDATE", null);
                    tCBLMstMap.put("CREATE_BY", user_rawid);
                    tCBLMstMap.put("USER_TYPE_CD", user_type);
                    tCBLMstMap.put("WEEKDAYS", "");
                    tCBLMstMap.put("STUDYTIME_BY_DAYS", "");
                    tCBLMstMap.put("MAIN_YN", "");
                    das.insert(conn, "CLASS_BOOK_LINK_MST", tCBLMstMap);

                    // 히스토리 삽입(히스토리)
                    tCBLHstMap.put("RAWID+SEQ_CLASS_BOOK_LINK_HST.NEXTVAL", null);
                    tCBLHstMap.put("ACADEMY_RAWID", academy_rawid);
                    tCBLHstMap.put("CLASS_RAWID", class_rawid);
                    // book_rawid
                    tCBLHstMap.put("BOOK_RAWID", insertBookList[i]);
                    //start_dt
                    tCBLHstMap.put("START_DT", tPeriodList.get(insertBookList[i]).split("~")[0]);
                    // end_dt
                    tCBLHstMap.put("END_DT", tPeriodList.get(insertBookList[i]).split("~")[1]);
                    tCBLHstMap.put("CREATE_DT+SYSDATE", null);
                    tCBLHstMap.put("CREATE_BY", user_rawid);
                    tCBLHstMap.put("USER_TYPE_CD", user_type);
                    tCBLHstMap.put("WEEKDAYS", "");
                    tCBLHstMap.put("STUDYTIME_BY_DAYS", "");
                    tCBLHstMap.put("MAIN_YN", "");
                    tCBLHstMap.put("CLASS_BOOK_LINK_MST_RAWID", cbRawid);
                    // "I" marks an insert, alongside the "D" and "U" used above for deletes and
                    // date changes.
                    tCBLHstMap.put("ACTION_CD", "I");
                    das.insert(conn, "CLASS_BOOK_LINK_HST", tCBLHstMap);
                }
            }
            // Commits the deletes, updates, inserts and history rows together.
            das.commit(conn);
            iResult = 1;
        }
        catch (Exception e) {
            // Undoes every change made on conn in this call, and iResult stays 0.
            das.rollback(conn);
            logger.error(e);
        }

        return iResult;
    }

}
