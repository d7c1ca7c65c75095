/*
 * Keeps an academy's class data in step across several tables: class membership, the books linked
 * to each class, each member's per-book links, unpurchased book-permission rows and soft-deleted
 * homework. All work goes through the shared DAS3 instance and the one connection that the
 * constructor opens as a transaction. Each public method stages its inserts, updates and deletes
 * as lists of column maps and sends them as batches. None of them commits, except
 * manageClassUserLink_aca, so a caller runs one or more of them and then calls commitJOB. Failures
 * are logged and rolled back inside each method and never rethrown.
 */
package com.garvetec.bizwork.academy.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * 클래스 명령어 클래스
 * -  1. 클래스 및 반복제로 관리 쿼리
 * 1-1. 클래스별 교재관리 쿼리
 * 1-2. 클래스별 회원관리 쿼리
 * 1-3. 교재별 회원관리 쿼리
 * 1-4. 필수교재별 회원 관리 쿼리
 */

public class SQLClassManager {

    /**
     * Logger for this class; every caught exception in the methods below is only written here, so
     * a failure shows up in the log and not to the caller.
     */
    private Logger logger = null;
    /**
     * The one connection every method writes through; it is opened by beginTrans and stays in an
     * open transaction until commitJOB or the commit in manageClassUserLink_aca ends it.
     */
    private Connection conn = null;
    /**
     * Data-access helper that every statement goes through; it is built from the configured
     * database name and is replaced again inside manageUserBuyBook.
     */
    private DAS3 das = null;


    /**
     * 생성자
     */
    public SQLClassManager() {
        // The logger is set first so that the catch block below can log a failure to build the
        // helper or to open the transaction.
        this.logger = Logger.getLogger(this.getClass());
        try {
            // Opening the transaction here means every method on a new instance starts out on the
            // same uncommitted connection.
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            this.conn = this.das.beginTrans();
        } catch (Exception ex) {
            logger.error(ex);
            das.rollback(conn);
        }
    }


    /**
     * Starts a fresh transaction on the existing helper and swaps it into conn;
     * manageClassUserLink_aca calls it right after committing so that later calls on the same
     * object still have a connection to write through.
     */
    public void setConnection() {
        try {
            this.conn = this.das.beginTrans();
        } catch (Exception ex) {
            logger.error(ex);
        }
    }


    /**
     * Commits everything done on conn since the last begin and reports the outcome: 1 after a
     * commit, -1 if the connection was already closed or the commit threw, in which case the work
     * is rolled back.
     */
    public int commitJOB() {
        int iResult = 0;
        try {
            // A closed connection is reported as -1 without a commit attempt, so a caller can tell
            // it apart from success without catching anything.
            if (!conn.isClosed()) {
                das.commit(conn);
                iResult = 1;
            } else {
                iResult = -1;
            }
        } catch (Exception e) {
            iResult = -1;
            logger.error(e);
            das.rollback(conn);
        }
        return iResult;
    }


    /**
     * 회원이 이동한 클래스 중에 필수교재가 클래스와 동일한것을 데이터에 남겨둔다.(그외는 삭제)
     *
     * @param class_rawid
     * @param user_type
     */
    public void manageUserBuyBook(String class_rawid, String user_type) {
        // dataList holds the bind values of whichever statement runs next and is cleared before
        // each one is refilled; temp holds the current result row.
        LinkedList<String> dataList = new LinkedList<String>();
        LinkedList<LinkedHashMap<String, Object>> ws_buybook_mstList = new LinkedList<LinkedHashMap<String, Object>>();
        LinkedList<Object> rowset = null;
        LinkedHashMap<Object, Object> temp = new LinkedHashMap<Object, Object>();
        String sql = "";
        //1. user_rawid별로 로그인한 사용자가 매니지먼트한 회원이 기존에속해있는 클래스 목록을 구한다.
        try {
            // Reassigns the shared das field, so this and every later call on the object use the
            // new helper; conn is not reopened here and keeps its earlier transaction.
            das = new DAS3(AppConfig.getInstance().getDBName());
            // Lists each member of the given class with every class they belong to, comma-joined
            // by XMLAGG; SUBSTR from position 2 drops the leading comma, so a member in classes 3
            // and 5 gets ",3,5" reduced to "3,5".
            sql = "SELECT USER_RAWID, \n" +
                    "SUBSTR(XMLAGG(XMLELEMENT(x, ','||CLASS_RAWID) ORDER BY USER_RAWID).EXTRACT('//text()').GetStringVal(), 2) CLASS_LIST FROM CLASS_USER_LINK_MST \n" +
                    "WHERE USER_RAWID IN (SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ?) \n" +
                    "GROUP BY USER_RAWID \n";
            dataList.add(class_rawid);
            rowset = das.select(conn, sql, dataList);
            String now_class_user = "";
            // Step 1 runs only when the class has members; the loop also builds now_class_user as
            // a comma list of the member ids it has handled.
            if (rowset.size() > 0) {
                for (int i = 0; i < rowset.size(); i++) {
                    temp = (LinkedHashMap<Object, Object>) rowset.get(i);
                    dataList.clear();
                    //로그인한 사용자가 이동한 클래스목록에 있는 회원에 대해서 권한이 없는 클래스 교재 삭제(이동한 클래스에 해당 교재를 갖고있다면 삭제 하지 않음.)
                    sql = "DELETE FROM WS_BUYBOOK_MST \n" +
                            "WHERE MEMBER_RAWID = ? AND BUY_YN = ? AND BOOK_RAWID NOT IN ( \n" +
                            "\t SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST \n" +
                            "\t WHERE CLASS_RAWID IN (" + temp.get("class_list") + ") AND END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
                            ") \n";
                    dataList.add(temp.get("user_rawid").toString());
                    dataList.add("N");
                    das.execute(conn, sql, dataList);
                    now_class_user += "," + temp.get("user_rawid");
                }
                // Drops the leading comma that each pass adds, so passes for users 7 and 9 give
                // ",7,9" and then "7,9".
                now_class_user = now_class_user.substring(1);
            } else {
                // With no members, the quoted '0' keeps the NOT IN list in step 2 valid SQL
                // instead of an empty "()".
                now_class_user = "'0'";
            }
            dataList.clear();
            //2. 회원별로 다른 클래스에 있다면 해당 클래스에 대한 교재 권환은 삭제하던 말던 냅두고, 아니면 모두 삭제한다.
            sql = "SELECT USER_RAWID, COUNT(CLASS_RAWID) CLASS_CNT \n" +
                    "FROM CLASS_USER_LINK_MST \n" +
                    "WHERE USER_RAWID IN ( \n" +
                    "    SELECT USER_RAWID FROM CLASS_USER_LINK_MST \n" +
                    "    WHERE CLASS_RAWID = ?  \n" +
                    "    AND USER_RAWID NOT IN (" + now_class_user + ") \n" +
                    ") \n" +
                    "GROUP BY USER_RAWID \n";
            dataList.add(class_rawid);
            // This query and the one at 140 pass null instead of conn, unlike the queries in steps
            // 1 and 3.
            rowset = das.select(null, sql, dataList);
            LinkedList<Object> rowset2 = null;
            for (int i = 0; i < rowset.size(); i++) {
                temp = (LinkedHashMap<Object, Object>) rowset.get(i);
                dataList.clear();
                // A count of 1 means this class is the member's only class, so every unpurchased
                // book row of that member is deleted with no check against books.
                if (Integer.parseInt(temp.get("class_cnt").toString()) == 1) {  //하나밖에 없으므로 해당 교재 구매 권한을 모두 삭제한다.
                    dataList.add(temp.get("user_rawid").toString());
                    dataList.add("N");
                    das.delete(conn, "WS_BUYBOOK_MST", "WHERE MEMBER_RAWID = ? AND BUY_YN = ?", dataList);
                } else {
                    dataList.add(temp.get("user_rawid").toString());
                    dataList.add(class_rawid);
                    rowset2 = das.select(null, "SELECT CLASS_RAWID FROM CLASS_USER_LINK_MST WHERE USER_RAWID = ? AND CLASS_RAWID <> ?", dataList);
                    // Only the first other class returned is used, so for a member of three
                    // classes the books of just one of the others are checked.
                    String another_class = ((LinkedHashMap<Object, Object>) rowset2.get(0)).get("class_rawid").toString();
                    dataList.clear();
                    // Deletes the member's unpurchased rows for books that are current in this
                    // class but not current in the other class; for example, book 40 linked only
                    // to this class goes, while book 41 linked to both stays.
                    sql = "DELETE FROM WS_BUYBOOK_MST WHERE MEMBER_RAWID = ? AND BUY_YN = ? AND " +
                            "(BOOK_RAWID NOT IN (SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? AND END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD')) " +
                            "AND BOOK_RAWID IN (SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? AND END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD')) ) ";
                    dataList.add(temp.get("user_rawid").toString());
                    dataList.add("N");
                    dataList.add(another_class);
                    dataList.add(class_rawid);
                    das.execute(conn, sql, dataList);
                }
            }
            dataList.clear();
            //3. 회원별로 해당 클래스에 필수교재인게 없다면 등록한다.
            sql = "SELECT CM.ACADEMY_RAWID,  CU.USER_RAWID, CB.BOOK_RAWID \n" +
                    "FROM CLASS_MST CM \n" +
                    "INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n" +
                    "INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CM.RAWID \n" +
                    "INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID AND BM.BOOK_BUY_ESSENTIAL_CD IN (?, ?) \n" +
                    "LEFT JOIN WS_BUYBOOK_MST WB ON WB.MEMBER_RAWID = CU.USER_RAWID AND WB.BOOK_RAWID = CB.BOOK_RAWID \n" +
                    "WHERE CM.RAWID = ? AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND WB.RAWID IS NULL \n";
            dataList.add("ES");
            dataList.add("ES2");
            dataList.add(class_rawid);
            rowset = das.select(conn, sql, dataList);
            LinkedHashMap<String, Object> ws_buybook_mstMap = null;
            for (int i = 0; i < rowset.size(); i++) {
                temp = (LinkedHashMap<Object, Object>) rowset.get(i);
                ws_buybook_mstMap = new LinkedHashMap<String, Object>();
                // The key joins the RAWID column to a sequence expression and no value is given
                // for it; CREATE_DT is given the same way with SYSDATE.
                ws_buybook_mstMap.put("RAWID+SEQ_WS_BUYBOOK_MST.NEXTVAL", null);
                ws_buybook_mstMap.put("academy_rawid", temp.get("academy_rawid"));
                ws_buybook_mstMap.put("MEMBER_RAWID", temp.get("user_rawid"));
                ws_buybook_mstMap.put("USER_TYPE_CD", user_type);
                ws_buybook_mstMap.put("BOOK_RAWID", temp.get("book_rawid"));
                ws_buybook_mstMap.put("BUY_YN", "N");
                ws_buybook_mstMap.put("CREATE_DT+SYSDATE", "");
                ws_buybook_mstList.add(ws_buybook_mstMap);
            }
            // The batch insert runs only when step 3 found at least one missing pair.
            if (ws_buybook_mstList.size() > 0) {
                das.batchInsert(conn, "WS_BUYBOOK_MST", ws_buybook_mstList);
            }
        } catch (Exception ex) {
            das.rollback(conn);
            logger.error(ex);
        }
    }


    /**
     * 클래스별 교재 보유 현황 관리
     *
     * @param academy_rawid
     * @param user_type
     * @param user_rawid
     * @param class_rawid
     * @param book_list
     * @param period_list
     * @param curri_book_rawid
     */
    public void manageClassBookLink(String academy_rawid, String user_type, String user_rawid, String class_rawid, String book_list, String period_list, String curri_book_rawid) {
        // Staged work: cblmList holds new class-book links, cblhList holds every history row (I, U
        // and D), and cblmUpdateList and cblmUpdateDataList are index-aligned pairs of set-values
        // and RAWID binds.
        LinkedList<LinkedHashMap<Object, Object>> cblmList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<LinkedHashMap<Object, Object>> cblhList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<LinkedHashMap<Object, Object>> cblmUpdateList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<LinkedList<String>> cblmUpdateDataList = new LinkedList<LinkedList<String>>();
        LinkedList<LinkedList<Object>> cblmDeleteDataList = new LinkedList<LinkedList<Object>>();
        LinkedList<String> dataList = new LinkedList<String>();
        // saveListMap maps a book rawid to its stored link; entries that are matched by the
        // request are removed, so what remains at the end is what gets deleted.
        LinkedHashMap<String, LinkedHashMap<String, String>> saveListMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
        // book_list and period_list are parallel comma lists: entry i of book_list is a book id or
        // "group_book", and entry i of period_list is "start~end" for that book.
        String[] arrBookList = book_list.split(",");
        String[] arrPeriodList = period_list.split(",");
        String[] arrCurri_book_rawid = null;
        // An empty curri_book_rawid leaves the array null; otherwise it is read at the same index
        // i as book_list, so it needs at least as many entries.
        if (curri_book_rawid.length() > 0)
            arrCurri_book_rawid = curri_book_rawid.split(",");
        String sql = "";
        try {
            // Only links ending today or later are loaded, so expired links are never compared,
            // updated or deleted by this method.
            sql = "SELECT RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT, WEEKDAYS, STUDYTIME_BY_DAYS, MAIN_YN " +
                    "FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? AND END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
            dataList.add(class_rawid);
            LinkedList<Object> rowset = das.select(null, sql, dataList);
            LinkedHashMap<Object, Object> temp = null;
            for (int i = 0; i < rowset.size(); i++) {
                temp = (LinkedHashMap<Object, Object>) rowset.get(i);
                LinkedHashMap<String, String> resultData = new LinkedHashMap<String, String>();
                // WEEKDAYS, STUDYTIME_BY_DAYS and MAIN_YN may be null (the links this class writes store
                // "" for them, which Oracle keeps as NULL), so they are read as "".
                resultData.put("rawid", temp.get("rawid").toString());
                resultData.put("start_dt", temp.get("start_dt").toString());
                resultData.put("end_dt", temp.get("end_dt").toString());
                resultData.put("weekdays", CommonUtil.objectNull(temp.get("weekdays")));
                resultData.put("studytime_by_days", CommonUtil.objectNull(temp.get("studytime_by_days")));
                resultData.put("main_yn", CommonUtil.objectNull(temp.get("main_yn")));
                // Keyed by book rawid, so if two current links exist for one book, the later row
                // in the result replaces the earlier one and only that one is tracked.
                saveListMap.put(temp.get("book_rawid").toString(), resultData);
            }
            // "".split(",") gives one empty element, so an empty book_list skips all inserts and
            // updates, leaves saveListMap full, and every current link of the class is deleted
            // below.
            if (!arrBookList[0].equals("")) {
                LinkedHashMap<Object, Object> cblmMap = null;
                LinkedHashMap<Object, Object> cblhMap = null;
                for (int i = 0; i < arrBookList.length; i++) {
                    // Each period must contain "~"; without it the [1] index throws, and the whole
                    // call is rolled back through the catch block.
                    String start_dt = arrPeriodList[i].split("~")[0];
                    String end_dt = arrPeriodList[i].split("~")[1];
                    String[] temp_book_list = arrBookList[i].split("_");
                    String temp_book_rawid = arrBookList[i];
                    String temp_Curri_book_rawid = "";
                    // "12_40" gives group 12 and book 40; a plain "40" gives book 40 with no
                    // group, and the group is then decided by the lines below.
                    if (temp_book_list.length > 1) {
                        temp_Curri_book_rawid = temp_book_list[0];
                        temp_book_rawid = temp_book_list[1];
                    }
                    if (saveListMap.get(temp_book_rawid) == null) {
                        cblmMap = new LinkedHashMap<Object, Object>();
                        cblhMap = new LinkedHashMap<Object, Object>();
                        // The next RAWID is fetched up front, one query per new book, so the link
                        // row and its history row can carry the same id in RAWID and
                        // CLASS_BOOK_LINK_MST_RAWID.
                        String classBookLinkMstRawid = ((LinkedHashMap<Object, Object>) das.select(null, "SELECT SEQ_CLASS_BOOK_LINK_MST.NEXTVAL RAWID FROM DUAL", null).get(0)).get("rawid").toString();
                        cblmMap.put("RAWID", classBookLinkMstRawid);
                        cblmMap.put("ACADEMY_RAWID", academy_rawid);
                        cblmMap.put("CLASS_RAWID", class_rawid);
                        cblmMap.put("BOOK_RAWID", temp_book_rawid);
                        // Group precedence: a group prefix in the book entry overrides the
                        // parallel curri list, and "0" is stored when neither supplies one.
                        if (arrCurri_book_rawid != null)
                            cblmMap.put("CURRI_BOOK_GROUP_RAWID", arrCurri_book_rawid[i]);
                        if (temp_Curri_book_rawid != null && !temp_Curri_book_rawid.equals(""))
                            cblmMap.put("CURRI_BOOK_GROUP_RAWID", temp_Curri_book_rawid);
                        if (cblmMap.get("CURRI_BOOK_GROUP_RAWID") == null) cblmMap.put("CURRI_BOOK_GROUP_RAWID", "0");
                        cblmMap.put("START_DT", start_dt);
                        cblmMap.put("END_DT", end_dt);
                        cblmMap.put("CREATE_DT+SYSDATE", null);
                        cblmMap.put("CREATE_BY", user_rawid);
                        cblmMap.put("USER_TYPE_CD", user_type);
                        cblmMap.put("WEEKDAYS", "");
                        cblmMap.put("STUDYTIME_BY_DAYS", "");
                        cblmMap.put("MAIN_YN", "");
                        cblmList.add(cblmMap);

                        // History row with ACTION_CD I, recording the new link with the same dates
                        // and empty schedule fields.
                        cblhMap.put("RAWID+SEQ_CLASS_BOOK_LINK_HST.NEXTVAL", null);
                        cblhMap.put("ACADEMY_RAWID", academy_rawid);
                        cblhMap.put("CLASS_RAWID", class_rawid);
                        cblhMap.put("BOOK_RAWID", temp_book_rawid);
                        cblhMap.put("START_DT", start_dt);
                        cblhMap.put("END_DT", end_dt);
                        cblhMap.put("CREATE_DT+SYSDATE", null);
                        cblhMap.put("CREATE_BY", user_rawid);
                        cblhMap.put("USER_TYPE_CD", user_type);
                        cblhMap.put("WEEKDAYS", "");
                        cblhMap.put("STUDYTIME_BY_DAYS", "");
                        cblhMap.put("MAIN_YN", "");
                        cblhMap.put("CLASS_BOOK_LINK_MST_RAWID", classBookLinkMstRawid);
                        cblhMap.put("ACTION_CD", "I");
                        cblhList.add(cblhMap);
                    } else {
                        LinkedHashMap<Object, Object> cblmUpdateMap = new LinkedHashMap<Object, Object>();
                        LinkedList<String> updateDataList = new LinkedList<String>();
                        LinkedHashMap<String, String> resultData = saveListMap.get(temp_book_rawid);
                        LinkedHashMap<Object, Object> cblhMap2 = new LinkedHashMap<Object, Object>();
                        // A link that is already stored is rewritten only when its start or end
                        // date differs by CommonUtil.compareDate; unchanged links produce no
                        // update and no history row.
                        if (CommonUtil.compareDate(start_dt, resultData.get("start_dt")) != 0 || CommonUtil.compareDate(end_dt, resultData.get("end_dt")) != 0) {
                            cblmUpdateMap.put("START_DT", start_dt);
                            cblmUpdateMap.put("END_DT", end_dt);
                            updateDataList.add(resultData.get("rawid"));
                            cblmUpdateList.add(cblmUpdateMap);
                            cblmUpdateDataList.add(updateDataList);

                            // History row with ACTION_CD U, pointing at the existing link's RAWID
                            // and holding the new dates.
                            cblhMap2.put("RAWID+SEQ_CLASS_BOOK_LINK_HST.NEXTVAL", null);
                            cblhMap2.put("ACADEMY_RAWID", academy_rawid);
                            cblhMap2.put("CLASS_RAWID", class_rawid);
                            cblhMap2.put("BOOK_RAWID", temp_book_rawid);
                            cblhMap2.put("START_DT", start_dt);
                            cblhMap2.put("END_DT", end_dt);
                            cblhMap2.put("CREATE_DT+SYSDATE", null);
                            cblhMap2.put("CREATE_BY", user_rawid);
                            cblhMap2.put("USER_TYPE_CD", user_type);
                            cblhMap2.put("WEEKDAYS", "");
                            cblhMap2.put("STUDYTIME_BY_DAYS", "");
                            cblhMap2.put("MAIN_YN", "");
                            cblhMap2.put("CLASS_BOOK_LINK_MST_RAWID", resultData.get("rawid"));
                            cblhMap2.put("ACTION_CD", "U");
                            cblhList.add(cblhMap2);
                        }
                        // Removing the book marks it as requested, whether or not its dates
                        // changed, so it is not deleted later.
                        saveListMap.remove(temp_book_rawid);
                    }
                }
                // New links are inserted and changed dates are applied by RAWID before any delete;
                // both run only when book_list was non-empty.
                das.batchInsert(conn, "CLASS_BOOK_LINK_MST", cblmList);
                das.batchUpdate(conn, "CLASS_BOOK_LINK_MST", cblmUpdateList, "WHERE RAWID = ?", cblmUpdateDataList);
            }
            // Every link left in saveListMap was not requested; each gets a D history row with its
            // stored dates and schedule values and is queued for delete by RAWID.
            if (saveListMap.size() > 0) {
                for (Iterator<String> iterator = saveListMap.keySet().iterator(); iterator.hasNext(); ) {
                    String book_rawid = iterator.next();
                    LinkedList<Object> delList = new LinkedList<Object>();
                    LinkedHashMap<String, String> temp2 = saveListMap.get(book_rawid);
                    LinkedHashMap<Object, Object> cblhMap3 = new LinkedHashMap<Object, Object>();

                    cblhMap3.put("RAWID+SEQ_CLASS_BOOK_LINK_HST.NEXTVAL", null);
                    cblhMap3.put("ACADEMY_RAWID", academy_rawid);
                    cblhMap3.put("CLASS_RAWID", class_rawid);
                    cblhMap3.put("BOOK_RAWID", book_rawid);
                    cblhMap3.put("START_DT", temp2.get("start_dt"));
                    cblhMap3.put("END_DT", temp2.get("end_dt"));
                    cblhMap3.put("CREATE_DT+SYSDATE", null);
                    cblhMap3.put("CREATE_BY", user_rawid);
                    cblhMap3.put("USER_TYPE_CD", user_type);
                    cblhMap3.put("WEEKDAYS", temp2.get("weekdays"));
                    cblhMap3.put("STUDYTIME_BY_DAYS", temp2.get("studytime_by_days"));
                    cblhMap3.put("MAIN_YN", temp2.get("main_yn"));
                    cblhMap3.put("CLASS_BOOK_LINK_MST_RAWID", temp2.get("rawid"));
                    cblhMap3.put("ACTION_CD", "D");
                    cblhList.add(cblhMap3);

                    delList.add(temp2.get("rawid"));
                    cblmDeleteDataList.add(delList);
                }
            }
            // Deletes go last, then all history rows (I, U and D) are inserted in one batch on the
            // same connection.
            das.batchDelete(conn, "CLASS_BOOK_LINK_MST", "WHERE RAWID = ?", cblmDeleteDataList);
            das.batchInsert(conn, "CLASS_BOOK_LINK_HST", cblhList);
        } catch (Exception e) {
            das.rollback(conn);
            logger.error(e);
        }
    }


    /**
     * 클래스별 교재 보유 현황 관리
     * 조건없이 신, 구 서비스중인 교재를 관리 할 수 있음.
     *
     * @param academy_rawid
     * @param user_type
     * @param user_rawid
     * @param class_rawid
     * @param book_list
     * @param period_list
     * @param curri_book_rawid
     */
    public void manageClassBookLink2013(String academy_rawid, String user_type, String user_rawid, String class_rawid, String book_list, String period_list, String curri_book_rawid) {

        // Works like manageClassBookLink; the one difference is the load query below, which does
        // not filter on END_DT.
        LinkedList<LinkedHashMap<Object, Object>> cblmList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<LinkedHashMap<Object, Object>> cblhList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<LinkedHashMap<Object, Object>> cblmUpdateList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<LinkedList<String>> cblmUpdateDataList = new LinkedList<LinkedList<String>>();
        LinkedList<LinkedList<Object>> cblmDeleteDataList = new LinkedList<LinkedList<Object>>();
        LinkedList<String> dataList = new LinkedList<String>();

        LinkedHashMap<String, LinkedHashMap<String, String>> saveListMap = new LinkedHashMap<String, LinkedHashMap<String, String>>();
        String[] arrBookList = book_list.split(",");
        String[] arrPeriodList = period_list.split(",");
        String[] arrCurri_book_rawid = null;
        if (curri_book_rawid.length() > 0)
            arrCurri_book_rawid = curri_book_rawid.split(",");
        String sql = "";

        try {
            // With the end-date filter commented out, expired links are also loaded, so they can
            // be re-dated by a request for the same book or deleted when that book is not
            // requested.
            sql = "SELECT RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT, WEEKDAYS, STUDYTIME_BY_DAYS, MAIN_YN "
                    + "FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? /* AND END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') */ ";
            dataList.add(class_rawid);
            LinkedList<Object> rowset = das.select(null, sql, dataList);
            LinkedHashMap<Object, Object> temp = null;
            for (int i = 0; i < rowset.size(); i++) {
                temp = (LinkedHashMap<Object, Object>) rowset.get(i);
                LinkedHashMap<String, String> resultData = new LinkedHashMap<String, String>();
                resultData.put("rawid", temp.get("rawid").toString());
                resultData.put("start_dt", temp.get("start_dt").toString());
                resultData.put("end_dt", temp.get("end_dt").toString());
                resultData.put("weekdays", CommonUtil.objectNull(temp.get("weekdays")));
                resultData.put("studytime_by_days", CommonUtil.objectNull(temp.get("studytime_by_days")));
                resultData.put("main_yn", CommonUtil.objectNull(temp.get("main_yn")));

                // Expired and current links of the same book share one key here, so only the later
                // row returned is tracked and acted on.
                saveListMap.put(temp.get("book_rawid").toString(), resultData);
            }

            // As in manageClassBookLink, an empty book_list means no books are requested, so every
            // loaded link, expired ones included, ends up deleted.
            if (!arrBookList[0].equals("")) {
                LinkedHashMap<Object, Object> cblmMap = null;
                LinkedHashMap<Object, Object> cblhMap = null;
                for (int i = 0; i < arrBookList.length; i++) {
                    String start_dt = arrPeriodList[i].split("~")[0];
                    String end_dt = arrPeriodList[i].split("~")[1];
                    String[] temp_book_list = arrBookList[i].split("_");
                    String temp_book_rawid = arrBookList[i];
                    String temp_Curri_book_rawid = "";
                    if (temp_book_list.length > 1) {
                        temp_Curri_book_rawid = temp_book_list[0];
                        temp_book_rawid = temp_book_list[1];
                    }
                    if (saveListMap.get(temp_book_rawid) == null) {
                        cblmMap = new LinkedHashMap<Object, Object>();
                        cblhMap = new LinkedHashMap<Object, Object>();

                        String classBookLinkMstRawid = ((LinkedHashMap<Object, Object>) das.select(null, "SELECT SEQ_CLASS_BOOK_LINK_MST.NEXTVAL RAWID FROM DUAL", null).get(0)).get("rawid").toString();
                        cblmMap.put("RAWID", classBookLinkMstRawid);
                        cblmMap.put("ACADEMY_RAWID", academy_rawid);
                        cblmMap.put("CLASS_RAWID", class_rawid);
                        cblmMap.put("BOOK_RAWID", temp_book_rawid);
                        if (arrCurri_book_rawid != null) {
                            cblmMap.put("CURRI_BOOK_GROUP_RAWID", arrCurri_book_rawid[i]);
                        }
                        if (temp_Curri_book_rawid != null && !temp_Curri_book_rawid.equals("")) {
                            cblmMap.put("CURRI_BOOK_GROUP_RAWID", temp_Curri_book_rawid);
                        }
                        if (cblmMap.get("CURRI_BOOK_GROUP_RAWID") == null) {
                            cblmMap.put("CURRI_BOOK_GROUP_RAWID", "0");
                        }
                        cblmMap.put("START_DT", start_dt);
                        cblmMap.put("END_DT", end_dt);
                        cblmMap.put("CREATE_DT+SYSDATE", null);
                        cblmMap.put("CREATE_BY", user_rawid);
                        cblmMap.put("USER_TYPE_CD", user_type);
                        cblmMap.put("WEEKDAYS", "");
                        cblmMap.put("STUDYTIME_BY_DAYS", "");
                        cblmMap.put("MAIN_YN", "");
                        cblmList.add(cblmMap);

                        cblhMap.put("RAWID+SEQ_CLASS_BOOK_LINK_HST.NEXTVAL", null);
                        cblhMap.put("ACADEMY_RAWID", academy_rawid);
                        cblhMap.put("CLASS_RAWID", class_rawid);
                        cblhMap.put("BOOK_RAWID", temp_book_rawid);
                        cblhMap.put("START_DT", start_dt);
                        cblhMap.put("END_DT", end_dt);
                        cblhMap.put("CREATE_DT+SYSDATE", null);
                        cblhMap.put("CREATE_BY", user_rawid);
                        cblhMap.put("USER_TYPE_CD", user_type);
                        cblhMap.put("WEEKDAYS", "");
                        cblhMap.put("STUDYTIME_BY_DAYS", "");
                        cblhMap.put("MAIN_YN", "");
                        cblhMap.put("CLASS_BOOK_LINK_MST_RAWID", classBookLinkMstRawid);
                        cblhMap.put("ACTION_CD", "I");
                        cblhList.add(cblhMap);
                    } else {
                        LinkedHashMap<Object, Object> cblmUpdateMap = new LinkedHashMap<Object, Object>();
                        LinkedList<String> updateDataList = new LinkedList<String>();
                        LinkedHashMap<String, String> resultData = saveListMap.get(temp_book_rawid);
                        LinkedHashMap<Object, Object> cblhMap2 = new LinkedHashMap<Object, Object>();

                        // Only a date change causes an update and a U history row; matched books
                        // leave the map either way.
                        if (CommonUtil.compareDate(start_dt, resultData.get("start_dt")) != 0 || CommonUtil.compareDate(end_dt, resultData.get("end_dt")) != 0) {
                            cblmUpdateMap.put("START_DT", start_dt);
                            cblmUpdateMap.put("END_DT", end_dt);
                            updateDataList.add(resultData.get("rawid"));
                            cblmUpdateList.add(cblmUpdateMap);
                            cblmUpdateDataList.add(updateDataList);

                            cblhMap2.put("RAWID+SEQ_CLASS_BOOK_LINK_HST.NEXTVAL", null);
                            cblhMap2.put("ACADEMY_RAWID", academy_rawid);
                            cblhMap2.put("CLASS_RAWID", class_rawid);
                            cblhMap2.put("BOOK_RAWID", temp_book_rawid);
                            cblhMap2.put("START_DT", start_dt);
                            cblhMap2.put("END_DT", end_dt);
                            cblhMap2.put("CREATE_DT+SYSDATE", null);
                            cblhMap2.put("CREATE_BY", user_rawid);
                            cblhMap2.put("USER_TYPE_CD", user_type);
                            cblhMap2.put("WEEKDAYS", "");
                            cblhMap2.put("STUDYTIME_BY_DAYS", "");
                            cblhMap2.put("MAIN_YN", "");
                            cblhMap2.put("CLASS_BOOK_LINK_MST_RAWID", resultData.get("rawid"));
                            cblhMap2.put("ACTION_CD", "U");
                            cblhList.add(cblhMap2);
                        }
                        saveListMap.remove(temp_book_rawid);
                    }
                }
                das.batchInsert(conn, "CLASS_BOOK_LINK_MST", cblmList);
                das.batchUpdate(conn, "CLASS_BOOK_LINK_MST", cblmUpdateList, "WHERE RAWID = ?", cblmUpdateDataList);
            }

            // Leftover links become D history rows carrying their stored values and are queued for
            // delete by RAWID.
            if (saveListMap.size() > 0) {
                for (Iterator<String> iterator = saveListMap.keySet().iterator(); iterator.hasNext(); ) {
                    String book_rawid = iterator.next();
                    LinkedList<Object> delList = new LinkedList<Object>();
                    LinkedHashMap<String, String> temp2 = saveListMap.get(book_rawid);
                    LinkedHashMap<Object, Object> cblhMap3 = new LinkedHashMap<Object, Object>();

                    cblhMap3.put("RAWID+SEQ_CLASS_BOOK_LINK_HST.NEXTVAL", null);
                    cblhMap3.put("ACADEMY_RAWID", academy_rawid);
                    cblhMap3.put("CLASS_RAWID", class_rawid);
                    cblhMap3.put("BOOK_RAWID", book_rawid);
                    cblhMap3.put("START_DT", temp2.get("start_dt"));
                    cblhMap3.put("END_DT", temp2.get("end_dt"));
                    cblhMap3.put("CREATE_DT+SYSDATE", null);
                    cblhMap3.put("CREATE_BY", user_rawid);
                    cblhMap3.put("USER_TYPE_CD", user_type);
                    cblhMap3.put("WEEKDAYS", temp2.get("weekdays"));
                    cblhMap3.put("STUDYTIME_BY_DAYS", temp2.get("studytime_by_days"));
                    cblhMap3.put("MAIN_YN", temp2.get("main_yn"));
                    cblhMap3.put("CLASS_BOOK_LINK_MST_RAWID", temp2.get("rawid"));
                    cblhMap3.put("ACTION_CD", "D");
                    cblhList.add(cblhMap3);

                    delList.add(temp2.get("rawid"));
                    cblmDeleteDataList.add(delList);
                }
            }

            // The delete batch runs whether or not anything was queued, followed by the one
            // history batch.
            das.batchDelete(conn, "CLASS_BOOK_LINK_MST", "WHERE RAWID = ?", cblmDeleteDataList);
            das.batchInsert(conn, "CLASS_BOOK_LINK_HST", cblhList);
        } catch (Exception e) {
            das.rollback(conn);
            logger.error(e);
        }

    }


    /**
     * 클래스별 회원 보유 현황 관리 user_list : 'seq'
     *
     * @param academy_rawid
     * @param user_type
     * @param user_rawid
     * @param class_rawid
     * @param user_list
     * @param multiClass
     */
    public void manageClassUserLink(String academy_rawid, String user_type, String user_rawid, String class_rawid, String user_list, String multiClass) {
        // culmList and cultList stage new memberships and their C transaction rows; cultList first
        // holds the D rows for removed memberships and is cleared after use; ublhList stages the D
        // history rows for removed book links.
        LinkedList<LinkedHashMap<Object, Object>> culmList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<LinkedHashMap<Object, Object>> cultList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<LinkedHashMap<Object, Object>> ublhList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<String> dataList = new LinkedList<String>();
        String sql = "";

        try {
            // An empty user_list becomes "'0'" so that the IN lists built from it still have one
            // bound value.
            String tUser_list = user_list.equals("") ? "'0'" : user_list;
            // Homework of users who leave a class is soft-deleted first, through the same
            // connection; that method handles its own failures, so this one carries on either way.
            manageUserHomework(academy_rawid, user_type, user_rawid, class_rawid, tUser_list, multiClass);

            // dataList starts with the class id; bindInList then appends each listed user id, so
            // with multiClass N and users "7,9" the binds are the class id, 7 and 9, matching
            // "CLASS_RAWID = ? OR USER_RAWID IN (?, ?)".
            dataList.add(class_rawid);
            String multiOption = "";
            // With multiClass N, the listed users are also taken out of every other NC class, so
            // each ends up in this class alone.
            if (multiClass.equals("N")) {
                multiOption = "OR USER_RAWID IN (" + bindInList(tUser_list, dataList) + ")";
            }
            // Every NC membership that is about to be removed is read first so that a D
            // transaction row can be written for each one.
            sql = "SELECT CLASS_RAWID, USER_RAWID FROM CLASS_USER_LINK_MST "
                    + "WHERE (CLASS_RAWID = ? " + multiOption + ") AND CLASS_KIND_CD = 'NC' GROUP BY CLASS_RAWID, USER_RAWID";
            LinkedList<Object> rowset = das.select(conn, sql, dataList);
            LinkedHashMap<Object, Object> temp = null;
            LinkedHashMap<Object, Object> cultMap = null;
            for (int i = 0; i < rowset.size(); i++) {
                temp = (LinkedHashMap<Object, Object>) rowset.get(i);
                cultMap = new LinkedHashMap<Object, Object>();
                cultMap.put("RAWID+SEQ_CLASS_USER_LINK_TRX.NEXTVAL", null);
                cultMap.put("CLASS_RAWID", temp.get("class_rawid"));
                cultMap.put("USER_RAWID", temp.get("user_rawid"));
                cultMap.put("CREATE_DT+SYSDATE", null);
                cultMap.put("CREATE_BY", user_rawid);
                cultMap.put("USER_TYPE_CD", user_type);
                cultMap.put("WORK_TYPE_CD", "D");
                cultMap.put("OH_CODE", "");
                cultList.add(cultMap);

            }
            if (cultList.size() > 0) {
                das.batchInsert(conn, "CLASS_USER_LINK_TRX", cultList);
                // The delete uses the same condition and binds as the select, so exactly the rows
                // just logged are removed; cultList is then cleared so it can take the C rows.
                das.delete(conn, "CLASS_USER_LINK_MST", "WHERE (CLASS_RAWID = ? " + multiOption + ") AND CLASS_KIND_CD = 'NC'", dataList);
                cultList.clear();
            }

            // All per-user book links of the class, plus with multiClass N those of the listed
            // users in any class, are copied into history as MODIFY_TYPE D before being deleted.
            sql = "SELECT ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT FROM USER_BOOK_LINK_MST "
                    + "WHERE CLASS_RAWID = ? " + multiOption + "GROUP BY ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, BOOK_RAWID, START_DT, END_DT";
            rowset = das.select(conn, sql, dataList);
            for (int i = 0; i < rowset.size(); i++) {
                temp = (LinkedHashMap<Object, Object>) rowset.get(i);
                LinkedHashMap<Object, Object> ublhMap = new LinkedHashMap<Object, Object>();
                ublhMap.put("RAWID+SEQ_USER_BOOK_LINK_HST.NEXTVAL", "");
                ublhMap.put("ACADEMY_RAWID", temp.get("academy_rawid"));
                ublhMap.put("CLASS_RAWID", temp.get("class_rawid"));
                ublhMap.put("USER_RAWID", temp.get("user_rawid"));
                ublhMap.put("BOOK_RAWID", temp.get("book_rawid"));
                ublhMap.put("START_DT", temp.get("start_dt"));
                ublhMap.put("END_DT", temp.get("end_dt"));
                ublhMap.put("CREATE_DT+SYSDATE", null);
                ublhMap.put("CREATE_BY", user_rawid);
                ublhMap.put("USER_TYPE_CD", user_type);
                ublhMap.put("MODIFY_TYPE", "D");
                ublhList.add(ublhMap);
            }
            if (ublhList.size() > 0) {
                das.batchInsert(conn, "USER_BOOK_LINK_HST", ublhList);
                das.delete(conn, "USER_BOOK_LINK_MST", "WHERE CLASS_RAWID = ? " + multiOption, dataList);
            }

            // Membership is rebuilt only from a non-empty user_list; the "'0'" substitute is used
            // for the binds above and never inserted.
            if (!user_list.equals("")) {
                String[] arrUserList = user_list.split(",");

                for (int i = 0; i < arrUserList.length; i++) {
                    LinkedList<String> tempDataList = new LinkedList<String>();
                    LinkedHashMap<Object, Object> culmMap = new LinkedHashMap<Object, Object>();
                    cultMap = new LinkedHashMap<Object, Object>();
                    tempDataList.add(class_rawid);
                    tempDataList.add(arrUserList[i]);
                    // A user is added only if no row of any class kind links them to this class;
                    // each added user gets an NC membership and a C transaction row.
                    if (das.select(conn, "SELECT RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ? AND USER_RAWID = ?", tempDataList).size() <= 0) {
                        culmMap.put("RAWID+SEQ_CLASS_USER_LINK_MST.NEXTVAL", null);
                        culmMap.put("CLASS_RAWID", class_rawid);
                        culmMap.put("USER_RAWID", arrUserList[i]);
                        culmMap.put("CREATE_DT+SYSDATE", null);
                        culmMap.put("OH_CODE", "");
                        culmMap.put("CLASS_KIND_CD", "NC");
                        culmList.add(culmMap);

                        cultMap.put("RAWID+SEQ_CLASS_USER_LINK_TRX.NEXTVAL", null);
                        cultMap.put("CLASS_RAWID", class_rawid);
                        cultMap.put("USER_RAWID", arrUserList[i]);
                        cultMap.put("CREATE_DT+SYSDATE", null);
                        cultMap.put("CREATE_BY", user_rawid);
                        cultMap.put("USER_TYPE_CD", user_type);
                        cultMap.put("WORK_TYPE_CD", "C");
                        cultMap.put("OH_CODE", "");
                        cultList.add(cultMap);
                    }
                }
                // Both batches run after the loop, so the existence check above sees only rows
                // written before this loop.
                das.batchInsert(conn, "CLASS_USER_LINK_MST", culmList);
                das.batchInsert(conn, "CLASS_USER_LINK_TRX", cultList);
            }

        } catch (Exception e) {
            das.rollback(conn);
            logger.error(e);
        }
    }


    /**
     * 클래스별 학생 보유 현황 관리
     *
     * @param academy_rawid
     * @param user_type
     * @param user_rawid
     * @param class_rawid
     * @param user_list
     * @param multiClass
     */
    public void manageClassUserLink_aca(String academy_rawid, String user_type, String user_rawid, String class_rawid, String user_list, String multiClass) {
        // Works like manageClassUserLink, but commits on its own and does not rebuild per-user
        // book links.
        LinkedList<LinkedHashMap<Object, Object>> culmList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<LinkedHashMap<Object, Object>> cultList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<LinkedHashMap<Object, Object>> ublhList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<String> dataList = new LinkedList<String>();
        String sql = "";

        String tUser_list = user_list.equals("") ? "'0'" : user_list;
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
        // Homework is soft-deleted before the try block; that method catches its own failures, so
        // nothing from it reaches here.
        manageUserHomework(academy_rawid, user_type, user_rawid, class_rawid, tUser_list, multiClass);

        try {
            dataList.add(class_rawid);
            String multiOption = "";
            // With multiClass N the listed users' NC memberships in other classes are removed too;
            // the bind order is the class id, then each id from bindInList.
            if (multiClass.equals("N")) {
                multiOption = "OR USER_RAWID IN (" + bindInList(tUser_list, dataList) + ")";
            }
            // Existing memberships are read first so that each one removed gets a D transaction
            // row before the delete.
            sql = "SELECT CLASS_RAWID, USER_RAWID FROM CLASS_USER_LINK_MST "
                    + "WHERE (CLASS_RAWID = ? " + multiOption + ") AND CLASS_KIND_CD = 'NC' GROUP BY CLASS_RAWID, USER_RAWID";
            LinkedList<Object> rowset = das.select(conn, sql, dataList);
            LinkedHashMap<Object, Object> temp = null;
            LinkedHashMap<Object, Object> cultMap = null;
            for (int i = 0; i < rowset.size(); i++) {
                temp = (LinkedHashMap<Object, Object>) rowset.get(i);
                cultMap = new LinkedHashMap<Object, Object>();

                cultMap.put("RAWID+SEQ_CLASS_USER_LINK_TRX.NEXTVAL", null);
                cultMap.put("CLASS_RAWID", temp.get("class_rawid"));
                cultMap.put("USER_RAWID", temp.get("user_rawid"));
                cultMap.put("CREATE_DT+SYSDATE", null);
                cultMap.put("CREATE_BY", user_rawid);
                cultMap.put("USER_TYPE_CD", user_type);
                cultMap.put("WORK_TYPE_CD", "D");
                cultMap.put("OH_CODE", "");
                cultList.add(cultMap);

            }
            if (cultList.size() > 0) {
                das.batchInsert(conn, "CLASS_USER_LINK_TRX", cultList);
                das.delete(conn, "CLASS_USER_LINK_MST", "WHERE (CLASS_RAWID = ? " + multiOption + ") AND CLASS_KIND_CD = 'NC'", dataList);
                cultList.clear();
            }

            if (ublhList.size() > 0) {
                das.execute(conn, sql, dataList);
                das.delete(conn, "USER_BOOK_LINK_MST", "WHERE CLASS_RAWID = ? " + multiOption, dataList);
            }

            // Each listed user that has no row in this class gets a new NC membership and a C
            // transaction row; an empty list leaves the class with no NC members.
            if (!user_list.equals("")) {
                String[] arrUserList = user_list.split(",");

                for (int i = 0; i < arrUserList.length; i++) {
                    LinkedList<String> tempDataList = new LinkedList<String>();
                    LinkedHashMap<Object, Object> culmMap = new LinkedHashMap<Object, Object>();
                    cultMap = new LinkedHashMap<Object, Object>();
                    tempDataList.add(class_rawid);
                    tempDataList.add(arrUserList[i]);
                    if (das.select(conn, "SELECT RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ? AND USER_RAWID = ?", tempDataList).size() <= 0) {
                        culmMap.put("RAWID+SEQ_CLASS_USER_LINK_MST.NEXTVAL", null);
                        culmMap.put("CLASS_RAWID", class_rawid);
                        culmMap.put("USER_RAWID", arrUserList[i]);
                        culmMap.put("CREATE_DT+SYSDATE", null);
                        culmMap.put("OH_CODE", "");
                        culmMap.put("CLASS_KIND_CD", "NC");
                        culmList.add(culmMap);

                        cultMap.put("RAWID+SEQ_CLASS_USER_LINK_TRX.NEXTVAL", null);
                        cultMap.put("CLASS_RAWID", class_rawid);
                        cultMap.put("USER_RAWID", arrUserList[i]);
                        cultMap.put("CREATE_DT+SYSDATE", null);
                        cultMap.put("CREATE_BY", user_rawid);
                        cultMap.put("USER_TYPE_CD", user_type);
                        cultMap.put("WORK_TYPE_CD", "C");
                        cultMap.put("OH_CODE", "");
                        cultList.add(cultMap);
                    }
                }
                das.batchInsert(conn, "CLASS_USER_LINK_MST", culmList);
                das.batchInsert(conn, "CLASS_USER_LINK_TRX", cultList);
            }
            // Commits everything done on conn so far, including work from earlier calls on this
            // object, then opens a new transaction so the object stays usable.
            das.commit(conn);
            setConnection();
        } catch (Exception e) {
            // A failure before the commit rolls back all uncommitted work on conn, including
            // earlier calls on this object.
            das.rollback(conn);
            logger.error(e);
        }
    }


    /**
     * 클래스별 회원 보유 교재 현황 관리
     *
     * @param academy_rawid
     * @param user_type
     * @param user_rawid
     * @param class_rawid
     */
    public void manageUserBookLink(String academy_rawid, String user_type, String user_rawid, String class_rawid) {
        // Rebuilds every member's book links for the class from scratch: old rows are logged as D
        // and deleted, then one row is made per member and class book.
        LinkedList<LinkedHashMap<Object, Object>> ublmList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<LinkedHashMap<Object, Object>> ublhList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<String> dataList = new LinkedList<String>();
        String sql = "";
        try {
            // All stored user-book links of the class are read so that each can be copied into
            // history before the delete.
            sql = "SELECT RAWID, CLASS_BOOK_LINK_MST_RAWID, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT FROM USER_BOOK_LINK_MST WHERE CLASS_RAWID = ?";
            dataList.add(class_rawid);
            LinkedList<Object> rowset = das.select(conn, sql, dataList);
            LinkedHashMap<Object, Object> temp = null;
            for (int i = 0; i < rowset.size(); i++) {
                temp = (LinkedHashMap<Object, Object>) rowset.get(i);
                LinkedHashMap<Object, Object> ublhMap = new LinkedHashMap<Object, Object>();
                ublhMap.put("RAWID+SEQ_USER_BOOK_LINK_HST.NEXTVAL", null);
                ublhMap.put("ACADEMY_RAWID", temp.get("academy_rawid"));
                ublhMap.put("CLASS_RAWID", temp.get("class_rawid"));
                ublhMap.put("USER_RAWID", temp.get("user_rawid"));
                ublhMap.put("BOOK_RAWID", temp.get("book_rawid"));
                ublhMap.put("START_DT", temp.get("start_dt"));
                ublhMap.put("END_DT", temp.get("end_dt"));
                ublhMap.put("CREATE_DT+SYSDATE", null);
                ublhMap.put("CREATE_BY", user_rawid);
                ublhMap.put("USER_TYPE_CD", user_type);
                ublhMap.put("MODIFY_TYPE", "D");
                ublhList.add(ublhMap);
            }
            if (ublhList.size() > 0) {
                das.batchInsert(conn, "USER_BOOK_LINK_HST", ublhList);
                // The delete reuses dataList, which holds only the class id, so every user-book
                // link of the class goes.
                das.delete(conn, "USER_BOOK_LINK_MST", "WHERE CLASS_RAWID = ?", dataList);
                ublhList.clear();
            }
            // Members and class books are both read after the delete; no END_DT filter is applied,
            // so expired class-book links are copied too.
            LinkedList<Object> userRowset = das.select(conn, "SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ?", dataList);
            sql = "SELECT RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ?";
            LinkedList<Object> bookRowset = das.select(conn, sql, dataList);
            LinkedHashMap<Object, Object> ublmMap = null;
            // Cross product of members and class books: 3 members and 2 books give 6 link rows and
            // 6 C history rows.
            for (int i = 0; i < userRowset.size(); i++) {
                LinkedHashMap<Object, Object> userTemp = (LinkedHashMap<Object, Object>) userRowset.get(i);
                for (int j = 0; j < bookRowset.size(); j++) {
                    LinkedHashMap<Object, Object> bookTemp = (LinkedHashMap<Object, Object>) bookRowset.get(j);
                    ublmMap = new LinkedHashMap<Object, Object>();
                    LinkedHashMap<Object, Object> ublhMap = new LinkedHashMap<Object, Object>();
                    ublmMap.put("RAWID+SEQ_CLASS_BOOK_LINK_MST.NEXTVAL", null);
                    // Each user link records which class-book link it came from, by that link's
                    // RAWID.
                    ublmMap.put("CLASS_BOOK_LINK_MST_RAWID", bookTemp.get("rawid"));
                    ublmMap.put("ACADEMY_RAWID", academy_rawid);
                    ublmMap.put("CLASS_RAWID", class_rawid);
                    ublmMap.put("USER_RAWID", userTemp.get("user_rawid"));
                    ublmMap.put("BOOK_RAWID", bookTemp.get("book_rawid"));
                    ublmMap.put("START_DT", bookTemp.get("start_dt"));
                    ublmMap.put("END_DT", bookTemp.get("end_dt"));
                    ublmMap.put("CREATE_DT+SYSDATE", null);
                    ublmMap.put("CREATE_BY", user_rawid);
                    ublmMap.put("USER_TYPE_CD", user_type);
                    ublmList.add(ublmMap);

                    ublhMap.put("RAWID+SEQ_USER_BOOK_LINK_HST.NEXTVAL", null);
                    ublhMap.put("ACADEMY_RAWID", academy_rawid);
                    ublhMap.put("CLASS_RAWID", class_rawid);
                    ublhMap.put("USER_RAWID", userTemp.get("user_rawid"));
                    ublhMap.put("BOOK_RAWID", bookTemp.get("book_rawid"));
                    ublhMap.put("START_DT", bookTemp.get("start_dt"));
                    ublhMap.put("END_DT", bookTemp.get("end_dt"));
                    ublhMap.put("CREATE_DT+SYSDATE", null);
                    ublhMap.put("CREATE_BY", user_rawid);
                    ublhMap.put("USER_TYPE_CD", user_type);
                    ublhMap.put("MODIFY_TYPE", "C");
                    ublhList.add(ublhMap);
                }
            }
            // Both batches are sent after the loops, through the same connection as the deletes
            // above.
            das.batchInsert(conn, "USER_BOOK_LINK_MST", ublmList);
            das.batchInsert(conn, "USER_BOOK_LINK_HST", ublhList);
        } catch (Exception e) {
            das.rollback(conn);
            logger.error(e);
        }
    }


    /**
     * 클래스별 학생 보유 교재 현황 관리
     *
     * @param academy_rawid
     * @param user_type
     * @param user_rawid
     * @param class_rawid
     * @param multiClass
     */
    public void manageUserBookLink_aca(String academy_rawid, String user_type, String user_rawid, String class_rawid, String multiClass) {
        // Does the same rebuild as manageUserBookLink with INSERT ... SELECT statements, so rows
        // are copied inside the database instead of through Java lists; ublmList, ublhList, cal
        // and sdf are not read.
        LinkedList<LinkedHashMap<Object, Object>> ublmList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<LinkedHashMap<Object, Object>> ublhList = new LinkedList<LinkedHashMap<Object, Object>>();
        LinkedList<String> dataList = new LinkedList<String>();
        String sql = "";
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:S");

        try {

            // Copies every current link of this class in this academy into history with type D;
            // the SELECT list is positional, so its eleven values must match the column order of
            // USER_BOOK_LINK_HST.
            sql = "INSERT INTO USER_BOOK_LINK_HST \n"
                    + "SELECT SEQ_USER_BOOK_LINK_HST.NEXTVAL, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, BOOK_RAWID, START_DT, END_DT, \n"
                    + "SYSDATE, CREATE_BY, USER_TYPE_CD, 'D' FROM USER_BOOK_LINK_MST \n"
                    + "WHERE ACADEMY_RAWID = ? AND CLASS_RAWID = ?\n";
            dataList.add(academy_rawid);
            dataList.add(class_rawid);

            das.execute(conn, sql, dataList);

            // With multiClass N, the links this class's members hold in other classes of the
            // academy are also recorded in history and deleted. Otherwise only this class's rows go.
            if (multiClass.equals("N")) {
                // The binds are academy, class and class again, for the three placeholders in
                // otherClassWhere.
                LinkedList<String> academyDataList = new LinkedList<String>();
                academyDataList.add(academy_rawid);
                academyDataList.add(class_rawid);
                academyDataList.add(class_rawid);
                // Members are taken from this class's current CLASS_USER_LINK_MST rows, so only
                // links of people who are now in the class are removed from the other classes.
                String otherClassWhere = "WHERE ACADEMY_RAWID = ? AND CLASS_RAWID <> ? AND USER_RAWID IN (SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ?)";
                das.execute(conn, "INSERT INTO USER_BOOK_LINK_HST \n"
                        + "SELECT SEQ_USER_BOOK_LINK_HST.NEXTVAL, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, BOOK_RAWID, START_DT, END_DT, \n"
                        + "SYSDATE, CREATE_BY, USER_TYPE_CD, 'D' FROM USER_BOOK_LINK_MST \n"
                        + otherClassWhere, academyDataList);
                // Other-class rows are deleted after they are copied to history; the second delete
                // removes this class's rows, which were copied at the first INSERT.
                das.delete(conn, "USER_BOOK_LINK_MST", otherClassWhere, academyDataList);
                das.delete(conn, "USER_BOOK_LINK_MST", "WHERE ACADEMY_RAWID = ? AND CLASS_RAWID = ?", dataList);
            } else {
                das.delete(conn, "USER_BOOK_LINK_MST", "WHERE ACADEMY_RAWID = ? AND CLASS_RAWID = ?", dataList);
            }

            LinkedList<String> dataList2 = new LinkedList<String>();
            dataList2.add(class_rawid);
            // A separate bind list is used because this query filters on the class id alone.
            LinkedList<Object> userRowset = das.select(conn, "SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ?", dataList2);

            for (int i = 0; i < userRowset.size(); i++) {
                LinkedHashMap<Object, Object> userTemp = (LinkedHashMap<Object, Object>) userRowset.get(i);
                String sql1 = "";
                String sql2 = "";
                LinkedList<String> insertDataList = new LinkedList<String>();
                insertDataList.add(academy_rawid);
                insertDataList.add(class_rawid);
                // The seven binds are used in the same order by both statements: academy, class,
                // member, creator, user type, then academy and class for the WHERE clause.
                insertDataList.add(userTemp.get("user_rawid").toString());
                insertDataList.add(user_rawid);
                insertDataList.add(user_type);
                insertDataList.add(academy_rawid);
                insertDataList.add(class_rawid);
                // Inserts one user link per book linked to the class, taking the class link's
                // RAWID as the second column; the values are positional and must follow
                // USER_BOOK_LINK_MST's column order.
                sql1 = "INSERT INTO USER_BOOK_LINK_MST SELECT SEQ_CLASS_BOOK_LINK_MST.NEXTVAL, RAWID, ?, ?, "
                        + "?, BOOK_RAWID, START_DT, END_DT, SYSDATE, ?, ?"
                        + " FROM CLASS_BOOK_LINK_MST WHERE ACADEMY_RAWID = ? AND CLASS_RAWID = ? ";
                das.execute(conn, sql1, insertDataList);

                // Writes the matching C history rows from the same class links, so each member
                // gets one history row for each link row.
                sql2 = "INSERT INTO USER_BOOK_LINK_HST SELECT SEQ_USER_BOOK_LINK_HST.NEXTVAL, ?, ?, "
                        + "?, BOOK_RAWID, START_DT, END_DT, SYSDATE, ?, ?"
                        + ", 'C' FROM CLASS_BOOK_LINK_MST WHERE ACADEMY_RAWID = ? AND CLASS_RAWID = ?";
                das.execute(conn, sql2, insertDataList);
            }

        } catch (Exception e) {
            das.rollback(conn);
            logger.error(e);
        }
    }


    /**
     * Soft-deletes unfinished homework for users leaving a class by setting DEL_YN to Y: with
     * multi_class N, rows of the listed users in every other NC class, and in every case rows of
     * this class's NC members who are not in user_list. Only homework with SUBJECT_DT in the last
     * 180 days or later and PROGRESS below 100 is touched. A failure here rolls back the shared
     * transaction and returns normally, so the caller carries on.
     */
    public void manageUserHomework(String academy_rawid, String user_type, String user_rawid, String class_rawid, String user_list, String multi_class) {
        try {
            String sql = "";
            LinkedList<String> dataList = new LinkedList<String>();
            LinkedList<LinkedHashMap<Object, Object>> homeworkDelMapList = new LinkedList<LinkedHashMap<Object, Object>>();
            LinkedList<LinkedList<String>> delDataListList = new LinkedList<LinkedList<String>>();
            LinkedList<Object> rowset = new LinkedList<Object>();

            // The first branch of the UNION ALL is added only for multi_class N, and its binds are
            // added first so that they come before those of the second branch.
            if (multi_class.equals("N")) {
                dataList.add(class_rawid);
                sql = "SELECT CLASS_RAWID, USER_RAWID FROM CLASS_USER_LINK_MST \n"
                        + "WHERE CLASS_RAWID <> ? AND USER_RAWID IN (" + bindInList(user_list, dataList) + ") AND CLASS_KIND_CD = 'NC' \n"
                        + "UNION ALL \n";
            }
            // Bind order when both branches run: class id, listed ids, class id, listed ids, so
            // class 5 with list "7,9" binds 5, 7, 9, 5, 7, 9.
            dataList.add(class_rawid);
            sql += "SELECT CLASS_RAWID, USER_RAWID FROM CLASS_USER_LINK_MST \n"
                    + "WHERE CLASS_RAWID = ? AND USER_RAWID NOT IN (" + bindInList(user_list, dataList) + ") AND CLASS_KIND_CD = 'NC' \n";
            // The read passes null instead of conn, unlike the update below.
            rowset = das.select(null, sql, dataList);
            LinkedHashMap<Object, Object> temp = null;
            LinkedHashMap<Object, Object> homeworkDelMap = null;
            LinkedList<String> delDataList = null;
            for (int i = 0; i < rowset.size(); i++) {
                temp = (LinkedHashMap<Object, Object>) rowset.get(i);
                homeworkDelMap = new LinkedHashMap<Object, Object>();
                delDataList = new LinkedList<String>();
                // Every update map holds the same soft-delete values; only the WHERE binds in the
                // parallel delDataListList change per row.
                homeworkDelMap.put("DEL_YN", "Y");
                homeworkDelMap.put("DEL_USER_TYPE", user_type);
                homeworkDelMap.put("DEL_USER_RAWID", user_rawid);
                homeworkDelMap.put("DEL_DT+SYSDATE", null);
                homeworkDelMapList.add(homeworkDelMap);
                delDataList.add(temp.get("class_rawid").toString());
                delDataList.add(temp.get("user_rawid").toString());
                // Bound as text and subtracted as days from SYSDATE, so homework dated within the
                // last 180 days or later is included.
                delDataList.add("180");

                delDataListList.add(delDataList);
            }

            // The two lists are index-aligned: update i uses map i and bind list i.
            das.batchUpdate(conn, "USER_HOMEWORK_TRX", homeworkDelMapList,
                    "WHERE CLASS_RAWID = ? AND USER_RAWID = ? AND SUBJECT_DT >= TO_CHAR(SYSDATE - ?, 'YYYY-MM-DD') AND PROGRESS < 100 ", delDataListList);

        } catch (Exception e) {
            das.rollback(conn);
            logger.error(e);
        }
    }


    /**
     * Turns a comma list of ids into a placeholder string and adds each id to dataList, in order,
     * as its bind value; the caller must put the returned text where those binds fall in the
     * statement.
     */
    private String bindInList(String list, LinkedList<String> dataList) {
        // Splitting "" yields one empty item, so an empty list still gives one "?" bound to "",
        // and "'0'" gives one "?" bound to 0.
        String[] items = list.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            // One pair of surrounding single quotes is removed, so "'7', 9" binds 7 and 9; a lone
            // "'" is shorter than 2 and is kept as it is.
            if (item.length() >= 2 && item.startsWith("'") && item.endsWith("'")) {
                item = item.substring(1, item.length() - 1);
            }
            // A separator goes before every placeholder but the first, so two items give "?, ?".
            if (i > 0) {
                placeholders.append(", ");
            }
            placeholders.append("?");
            dataList.add(item);
        }
        return placeholders.toString();
    }

}
