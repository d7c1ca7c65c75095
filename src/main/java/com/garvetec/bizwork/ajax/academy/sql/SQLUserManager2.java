/*
 * Builds and runs Oracle SQL queries that list an academy's users with per-user figures: how many
 * classes they belong to, how many partner companies their current books come from, and how many
 * companies appear in their daily partner reports. The "right" methods report on a caller-supplied
 * list of user ids, while the "left" methods search the academy's users by name, grade or class
 * and mark or drop selected and exempted ids. Every public method follows the same steps. It opens
 * a DAS3 handle, writes the query text into the shared sql field, and collects bind values in
 * dataList in the exact order the ? placeholders appear. It then calls das.select and returns the
 * rows, or logs any exception and returns whatever list it holds. Id lists are pasted straight
 * into IN clauses after checkIdList, and caller sort clauses pass checkOrder first.
 */
package com.garvetec.bizwork.ajax.academy.sql;

import com.garvetec.bizwork.common.NulltoValue;
import com.garvetec.bizwork.json.coupon.sql.SQLCouponCheck;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;

import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Holds no data between calls apart from the das and sql fields, which each public method
 * overwrites before it uses them. The last query text therefore stays in sql until the next call
 * replaces it.
 */
public class SQLUserManager2 {
    /**
     * Database access handle, built anew at the start of each method's try block from the database
     * name in AppConfig. Every query in this class runs through its select(null, sql, dataList)
     * call.
     */
    private DAS3 das = null;
    private Logger logger = Logger.getLogger(getClass());
    /**
     * Query text for the current call. Methods first assign it, often starting with a "use:WEB"
     * comment naming the class, and then append fragments with += according to their branch flags.
     */
    private String sql = "";

    /**
     * Returns one row per id in user_list with RAWID, USER_NAME, CLASS_CNT, NOW_USE_CNT,
     * NOW_USE_LIST and USE_CNT, choosing one of four query shapes. The shape depends on whether
     * the local host address equals a fixed value and whether class_rawid is given. multi_class_yn
     * equal to "Y" adds a union part and extra bind values in each shape. user_list must be a
     * ready-made comma-separated id list, because it is concatenated into several IN clauses
     * unchecked here.
     */
    public LinkedList<Object> getRightUserListOriginal(String academy_rawid, String user_list, String class_rawid,
            String select_book_rawid, String multi_class_yn) {
        LinkedList<String> dataList = new LinkedList<>();
        LinkedList<Object> rowset = new LinkedList<>();
        ServerTime st = new ServerTime();
        // First day of the current server month, built as year, dash, month and "-01". The later
        // branches bind it twice: CHECK_DT must be on or after it and before
        // ADD_MONTHS(TO_DATE(?), 1), so the window runs from day 1 of this month up to, but not
        // including, day 1 of the next.
        String now_dt = st.getCurrentYear() + "-" + st.getCurrentMonth() + "-01";
        // An empty select_book_rawid falls back to "0" so that "BM.RAWID IN (" + book_rawid + ")"
        // still has an operand. select_book_rawid itself must not be null, since equals is called
        // on it.
        String book_rawid = "0";
        if (!select_book_rawid.equals("")) book_rawid = select_book_rawid;

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());

            if (InetAddress.getLocalHost().getHostAddress().equals("192.168.0.211")) {
                SQLCouponCheck couponChk = new SQLCouponCheck();
                // Asks SQLCouponCheck whether the academy has a coupon and turns the answer into
                // "Y" or "N". The value is bound as the USE_COUPON column, which the NOW_USE_CNT
                // CASE reads.
                String coupon_yn = couponChk.checkCouponAcademy(academy_rawid) ? "Y" : "N";

                // Class mode: the partner companies come from the books linked to class_rawid
                // whose START_DT/END_DT window contains today, compared as YYYY-MM-DD strings.
                if (class_rawid != null && !class_rawid.equals("")) {
                    sql = "/* use:WEB; method-name:" + getClass().getName() + " */";
                    // CLASS_CNT is the user's count of other classes plus one when the bound
                    // MULTICLASS value is 'Y', otherwise 1. NOW_USE_CNT is rendered as HTML: bold,
                    // and also red when USE_COUPON is 'N' and the count is above 5. For example, 6
                    // companies without a coupon give red bold 6, while 6 with a coupon give plain
                    // bold 6. In A, the names are concatenated with XMLAGG, each prefixed by a
                    // comma, and SUBSTR(..., 2) drops the first comma: names B and A become ",A,B"
                    // and then "A,B".
                    sql += "SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, "
                            + "CASE "
                            + "    WHEN A.MULTICLASS = 'Y' THEN C.CLASS_CNT + 1 "
                            + "    ELSE 1 "
                            + "END CLASS_CNT, "
                            + "CASE "
                            + "    WHEN USE_COUPON = 'N' AND NVL(A.NOW_USE_CNT, 0) > 5 THEN '<FONT COLOR=''#FF0000''><B>'||NVL(A.NOW_USE_CNT, 0)||'</B></FONT>' "
                            + "    ELSE '<B>'||NVL(A.NOW_USE_CNT, 0)||'</B>' "
                            + "END NOW_USE_CNT, "
                            + "A.COMPANY_NAME NOW_USE_LIST, NVL(B.USE_CNT, 0) USE_CNT "
                            + "FROM USER_MST UM  "
                            + "LEFT JOIN ( "
                            + "    SELECT ? MULTICLASS, RAWID, ? USE_COUPON, COUNT(COMPANY_CD) NOW_USE_CNT, "
                            + "    SUBSTR(XMLAGG(XMLELEMENT(x, ','||NAME)ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_NAME "
                            + "    FROM ( "
                            + "        SELECT RAWID, COMPANY_CD, NAME "
                            + "        FROM ( "
                            + "            SELECT UM.RAWID, PM.COMPANY_CD, PM.NAME "
                            + "            FROM USER_MST UM " +
                            "\t\t\t LEFT JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = ? AND " +
                            "\t\t\t CB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND" +
                            "\t\t\t CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') " +
                            "\t\t\t LEFT JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID " +
                            "            LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? "
                            + "            WHERE UM.RAWID IN (" + user_list + ") ";
                    // With multi_class_yn "Y", companies from the user's own book links
                    // (USER_BOOK_LINK_MST rows current today) are added with UNION ALL. The inner
                    // GROUP BY RAWID, COMPANY_CD, NAME then removes duplicates, so
                    // COUNT(COMPANY_CD) in the outer GROUP BY RAWID counts each company once per
                    // user. A company reached through both the class and a user book still counts
                    // as 1.
                    if (multi_class_yn.equals("Y")) {
                        sql += "            UNION ALL "
                                + " "
                                + "            SELECT UM.RAWID, PM.COMPANY_CD, PM.NAME "
                                + "            FROM USER_BOOK_LINK_MST UB "
                                + "            INNER JOIN USER_MST UM ON UM.RAWID = UB.USER_RAWID "
                                + "            INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID "
                                + "            INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? "
                                + "            WHERE UB.USER_RAWID IN ("
                                + user_list + ") AND "
                                + "            UB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND "
                                + "            UB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
                    }
                    // B counts distinct companies in the user's daily partner reports since the
                    // first of the current month (CHECK_DT compared as text against
                    // TO_CHAR(SYSDATE, 'YYYY-MM')||'-01'). C counts the user's class links other
                    // than class_rawid; it feeds CLASS_CNT.
                    sql += "        ) "
                            + "        GROUP BY RAWID, COMPANY_CD, NAME "
                            + "    ) "
                            + "    GROUP BY RAWID "
                            + ") A ON A.RAWID = UM.RAWID "
                            + "LEFT JOIN ( "
                            + "    SELECT USER_RAWID, COUNT(DISTINCT COMPANY_CD) USE_CNT "
                            + "    FROM USER_DAILY_PARTNER_REPORT "
                            + "    WHERE USER_RAWID IN ("
                            + user_list
                            + ") "
                            + "    AND CHECK_DT >= TO_CHAR(SYSDATE, 'YYYY-MM')||'-01' "
                            + "    GROUP BY USER_RAWID "
                            + ") B ON B.USER_RAWID = UM.RAWID " +
                            "LEFT JOIN ( "
                            + "    SELECT USER_RAWID, COUNT(CLASS_RAWID) CLASS_CNT "
                            + "    FROM CLASS_USER_LINK_MST "
                            + "    WHERE CLASS_RAWID <> ? AND USER_RAWID IN ("
                            + user_list
                            + ") "
                            + "    GROUP BY USER_RAWID "
                            + ") C ON C.USER_RAWID = UM.RAWID "
                            + "WHERE UM.RAWID IN (" + user_list + ") ";
                    // Bind values in placeholder order: MULTICLASS, USE_COUPON, CB.CLASS_RAWID,
                    // PM.SELECT_YN for the class part, the union's PM.SELECT_YN only when
                    // multi_class_yn is "Y", and finally class_rawid for C's "CLASS_RAWID <> ?".
                    // Adding or moving a placeholder in the SQL above means moving the matching
                    // add here.
                    dataList.add(multi_class_yn);
                    dataList.add(coupon_yn);
                    dataList.add(class_rawid);
                    dataList.add("Y");
                    if (multi_class_yn.equals("Y")) {
                        dataList.add("Y");
                    }
                    dataList.add(class_rawid);
                }
                else {
                    // Book mode: with no class, the companies come from the books listed in
                    // book_rawid instead of a class's book links.
                    sql = "/* use:WEB; method-name:" + getClass().getName() + " */";
                    // "FROM USER_MST UM, BOOK_MST BM" pairs every listed user with every listed
                    // book, so each user gets the partner companies of all selected books whose
                    // PM.SELECT_YN matches. With book_rawid "0", only a book whose RAWID is 0 can
                    // match.
                    sql += "SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, "
                            + "CASE "
                            + "    WHEN A.MULTICLASS = 'Y' THEN C.CLASS_CNT + 1 "
                            + "    ELSE 1 "
                            + "END CLASS_CNT, "
                            + "CASE "
                            + "    WHEN USE_COUPON = 'N' AND NVL(A.NOW_USE_CNT, 0) > 5 THEN '<FONT COLOR=''#FF0000''><B>'||NVL(A.NOW_USE_CNT, 0)||'</B></FONT>' "
                            + "    ELSE '<B>'||NVL(A.NOW_USE_CNT, 0)||'</B>' "
                            + "END NOW_USE_CNT, "
                            + "A.COMPANY_NAME NOW_USE_LIST, NVL(B.USE_CNT, 0) USE_CNT "
                            + "FROM USER_MST UM  "
                            + "LEFT JOIN ( "
                            + "    SELECT ? MULTICLASS, RAWID, ? USE_COUPON, COUNT(COMPANY_CD) NOW_USE_CNT, "
                            + "    SUBSTR(XMLAGG(XMLELEMENT(x, ','||NAME)ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_NAME "
                            + "    FROM ( "
                            + "        SELECT RAWID, COMPANY_CD, NAME "
                            + "        FROM ( "
                            + "            SELECT UM.RAWID, PM.COMPANY_CD, PM.NAME "
                            + "            FROM USER_MST UM, BOOK_MST BM "
                            + "            INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? "
                            + "            WHERE UM.RAWID IN ("
                            + user_list + ") "
                            + "            AND BM.RAWID IN (" + book_rawid + ") ";
                    if (multi_class_yn.equals("Y")) {
                        sql += "            UNION ALL "
                                + " "
                                + "            SELECT UM.RAWID, PM.COMPANY_CD, PM.NAME "
                                + "            FROM USER_BOOK_LINK_MST UB "
                                + "            INNER JOIN USER_MST UM ON UM.RAWID = UB.USER_RAWID "
                                + "            INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID "
                                + "            INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? "
                                + "            WHERE UB.USER_RAWID IN ("
                                + user_list + ") AND "
                                + "            UB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND "
                                + "            UB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
                    }
                    // Unlike the class branch, C here counts all of the user's class links,
                    // because there is no class to exclude. So there is no "<> ?" placeholder and
                    // no trailing class_rawid bind.
                    sql += "        ) "
                            + "        GROUP BY RAWID, COMPANY_CD, NAME "
                            + "    ) "
                            + "    GROUP BY RAWID "
                            + ") A ON A.RAWID = UM.RAWID "
                            + "LEFT JOIN ( "
                            + "    SELECT USER_RAWID, COUNT(DISTINCT COMPANY_CD) USE_CNT "
                            + "    FROM USER_DAILY_PARTNER_REPORT "
                            + "    WHERE USER_RAWID IN ("
                            + user_list
                            + ") "
                            + "    AND CHECK_DT >= TO_CHAR(SYSDATE, 'YYYY-MM')||'-01' "
                            + "    GROUP BY USER_RAWID "
                            + ") B ON B.USER_RAWID = UM.RAWID "
                            + "LEFT JOIN ( "
                            + "    SELECT USER_RAWID, COUNT(CLASS_RAWID) CLASS_CNT "
                            + "    FROM CLASS_USER_LINK_MST "
                            + "    WHERE USER_RAWID IN ("
                            + user_list
                            + ") "
                            + "    GROUP BY USER_RAWID "
                            + ") C ON C.USER_RAWID = UM.RAWID "
                            + "WHERE UM.RAWID IN (" + user_list + ") ";
                    // Bind order: MULTICLASS, USE_COUPON, PM.SELECT_YN for the book part, plus a
                    // second "Y" only for the multi-class union.
                    dataList.add(multi_class_yn);
                    dataList.add(coupon_yn);
                    dataList.add("Y");
                    if (multi_class_yn.equals("Y")) {
                        dataList.add("Y");
                    }
                }
            }
            else {
                // Shapes used on every other host. These compute the counts from the academy's
                // product setup (ACADEMY_MST, PRODUCT_GROUP_MST, PRODUCT_LINK_MST, BOOK_MST) and
                // order the rows by UM.NAME.
                if (class_rawid != null && !class_rawid.equals("")) {
                    // A.USE_CNT merges, with UNION ALL, the companies in the user's reports for
                    // this month and the partner companies of the class's books that are current
                    // today and belong to the academy's product series. COUNT(DISTINCT) then
                    // counts each once. For example, reports naming X and Y plus class books from
                    // X and Z give 3. The LEFT JOIN to reports keeps users with no reports, and
                    // their null COMPANY_CD is not counted.
                    sql = "SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, NVL(B.CLASS_CNT, 1) CLASS_CNT, NVL(C.USE_CNT, 0) NOW_USE_CNT, C.NOW_USE_LIST, A.USE_CNT "
                            + "FROM USER_MST UM "
                            + "LEFT JOIN ( "
                            + "    SELECT RAWID, COUNT(DISTINCT COMPANY_CD) USE_CNT "
                            + "    FROM ( "
                            + "        SELECT UM.RAWID, UD.COMPANY_CD "
                            + "        FROM USER_MST UM "
                            + "        LEFT JOIN USER_DAILY_PARTNER_REPORT UD ON UD.USER_RAWID = UM.RAWID AND "
                            + "        UD.CHECK_DT >= ? AND UD.CHECK_DT < ADD_MONTHS(TO_DATE(?), 1) "
                            + "        WHERE UM.RAWID IN ("
                            + user_list
                            + ") "
                            + "        UNION ALL "
                            + "        SELECT UM.RAWID, A.COMPANY_CD  "
                            + "        FROM USER_MST UM "
                            + "        NATURAL JOIN ( "
                            + "            SELECT PM.COMPANY_CD FROM CLASS_BOOK_LINK_MST CB "
                            + "            INNER JOIN ( "
                            + "                SELECT BM.RAWID, BM.COMPANY_CD "
                            + "                FROM ACADEMY_MST AM "
                            + "                INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "
                            + "                INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID AND PL.DEL_YN = ? "
                            + "                INNER JOIN BOOK_MST BM ON BM.SERIES_CD = PL.SERIES_CD AND BM.DEL_YN = ? "
                            + "                WHERE AM.RAWID = ? "
                            + "            ) BM ON BM.RAWID = CB.BOOK_RAWID "
                            + "            INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
                            + "            AND PM.DEL_YN = ? AND PM.SELECT_YN = ? "
                            + "            WHERE CLASS_RAWID = ? AND CB.START_DT <= SYSDATE AND CB.END_DT >= SYSDATE "
                            + "        ) A "
                            + "        WHERE UM.RAWID IN ("
                            + user_list
                            + ") "
                            + "    ) "
                            + "    GROUP BY RAWID "
                            + ") A ON A.RAWID = UM.RAWID ";
                    // Bind order for A: now_dt twice for the month window, then PL.DEL_YN,
                    // BM.DEL_YN, AM.RAWID, PM.DEL_YN, PM.SELECT_YN, and the class rawid for the
                    // class book links.
                    dataList.add(now_dt);
                    dataList.add(now_dt);
                    dataList.add("N");
                    dataList.add("N");
                    dataList.add(academy_rawid);
                    dataList.add("N");
                    dataList.add("Y");
                    dataList.add(class_rawid);
                    // Multi-class mode. B counts the user's other links whose CLASS_KIND_CD
                    // matches the bound kind and adds 1 for the current class, so a user with two
                    // other classes gets 3. C gathers companies both from every class the user
                    // belongs to and from class_rawid's own books, then counts and lists them once
                    // each.
                    if (multi_class_yn.equals("Y")) {
                        sql += ""
                                + "LEFT JOIN ( "
                                + "    SELECT USER_RAWID, COUNT(CU.CLASS_RAWID) + 1 CLASS_CNT "
                                + "    FROM CLASS_USER_LINK_MST CU "
                                + "    WHERE CU.CLASS_KIND_CD = ? AND CU.USER_RAWID IN ("
                                + user_list + ") AND CU.CLASS_RAWID <> ? "
                                + "    GROUP BY USER_RAWID "
                                + ") B ON B.USER_RAWID = UM.RAWID "
                                + "LEFT JOIN ( "
                                + "	SELECT USER_RAWID, COUNT(DISTINCT COMPANY_CD) USE_CNT, "
                                + "	SUBSTR(XMLAGG(XMLELEMENT(x, ','||COMPANY_NAME) ORDER BY COMPANY_NAME).EXTRACT('//text()').getStringVal(), 2) NOW_USE_LIST "
                                + "	FROM ( "
                                + "		SELECT USER_RAWID, COMPANY_CD, COMPANY_NAME "
                                + "		FROM ( "
                                + "		    SELECT CU.USER_RAWID, BM.COMPANY_CD, BM.COMPANY_NAME "
                                + "		    FROM CLASS_USER_LINK_MST CU "
                                + "		    INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID "
                                + "		    AND CB.START_DT <= SYSDATE AND CB.END_DT >= SYSDATE "
                                + "		    INNER JOIN ( "
                                + "		        SELECT BM.RAWID, BM.COMPANY_CD, PM.NAME COMPANY_NAME "
                                + "		        FROM ACADEMY_MST AM "
                                + "		        INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "
                                + "		        INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID "
                                + "		        INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID "
                                + "		        AND SM.DEL_YN = ? AND SM.REG_YN = ? "
                                + "		        INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD "
                                + "		        AND BM.DEL_YN = ? "
                                + "		        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.DEL_YN = ? "
                                + "		        AND PM.SELECT_YN = ? "
                                + "		        WHERE AM.RAWID = ? "
                                + "		    ) BM ON BM.RAWID = CB.BOOK_RAWID "
                                + "		    WHERE CU.CLASS_KIND_CD = ? AND USER_RAWID IN ("
                                + user_list
                                + ") "
                                + "		    UNION ALL "
                                + "		    SELECT UM.RAWID, BM.COMPANY_CD, BM.COMPANY_NAME "
                                + "		    FROM USER_MST UM "
                                + "		    NATURAL JOIN ( "
                                + "		        SELECT PM.COMPANY_CD, PM.NAME COMPANY_NAME "
                                + "		        FROM CLASS_BOOK_LINK_MST CB "
                                + "		        INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID AND BM.DEL_YN = ? "
                                + "		        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.DEL_YN = ? "
                                + "		        AND PM.SELECT_YN = ? "
                                + "		        WHERE CB.CLASS_RAWID = ? "
                                + "		    ) BM "
                                + "		    WHERE UM.RAWID IN ("
                                + user_list
                                + ") "
                                + "		) "
                                + "		GROUP BY USER_RAWID, COMPANY_CD, COMPANY_NAME "
                                + "	) "
                                + "	GROUP BY USER_RAWID "
                                + ") C ON C.USER_RAWID = UM.RAWID ";
                        // Binds for B and C in order: the "NC" kind and class_rawid for B, then
                        // SM.DEL_YN, SM.REG_YN, BM.DEL_YN, PM.DEL_YN, PM.SELECT_YN and AM.RAWID
                        // for the academy's book set. Next come the "NC" kind for CU, then
                        // BM.DEL_YN, PM.DEL_YN, PM.SELECT_YN and class_rawid for the class's own
                        // books.
                        dataList.add("NC");
                        dataList.add(class_rawid);
                        dataList.add("N");
                        dataList.add("Y");
                        dataList.add("N");
                        dataList.add("N");
                        dataList.add("Y");
                        dataList.add(academy_rawid);
                        dataList.add("NC");
                        dataList.add("N");
                        dataList.add("N");
                        dataList.add("Y");
                        dataList.add(class_rawid);
                    }
                    else {
                        // Single-class mode: B gives every listed user the constant CLASS_CNT 1. C
                        // takes the companies of class_rawid's book links, grouped to one row per
                        // company before the join, and counts them distinctly per user.
                        sql += "LEFT JOIN ( "
                                + "    SELECT UM.RAWID USER_RAWID, 1 CLASS_CNT "
                                + "    FROM USER_MST UM "
                                + "    WHERE UM.RAWID IN ("
                                + user_list +") "
                                + ") B ON B.USER_RAWID = UM.RAWID "
                                + "LEFT JOIN ( "
                                + "    SELECT UM.RAWID USER_RAWID, COUNT(DISTINCT BM.COMPANY_CD) USE_CNT, "
                                + " SUBSTR(XMLAGG(XMLELEMENT(x, ','||BM.COMPANY_NAME) ORDER BY BM.COMPANY_NAME).EXTRACT('//text()').GetStringVal(), 2) NOW_USE_LIST "
                                + "    FROM USER_MST UM "
                                + "    NATURAL JOIN ( "
                                + "        SELECT PM.COMPANY_CD, PM.NAME COMPANY_NAME "
                                + "        FROM CLASS_BOOK_LINK_MST CB "
                                + "        INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID AND BM.DEL_YN = ? "
                                + "        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.DEL_YN = ? "
                                + "        AND PM.SELECT_YN = ? "
                                + "        WHERE CB.CLASS_RAWID = ? "
                                + "		GROUP BY PM.COMPANY_CD, PM.NAME "
                                + "    ) BM "
                                + "    WHERE UM.RAWID IN ("
                                + user_list +") "
                                + "	GROUP BY UM.RAWID "
                                + ") C ON C.USER_RAWID = UM.RAWID ";
                        // Binds for C only, in order: BM.DEL_YN, PM.DEL_YN, PM.SELECT_YN and the
                        // class rawid.
                        dataList.add("N");
                        dataList.add("N");
                        dataList.add("Y");
                        dataList.add(class_rawid);
                    }
                    // The final filter and the name ordering are appended after B and C in both
                    // sub-branches, so they add no bind values.
                    sql += "WHERE UM.RAWID IN (" + user_list + ") ORDER BY UM.NAME ";
                }
                else {
                    sql = "/* use:WEB; method-name:" + getClass().getName() + " */";
                    // In book mode NOW_USE_CNT turns red whenever it exceeds 5, with no coupon
                    // check. A.USE_CNT merges this month's report companies with the partner
                    // companies of the selected books, and NVL turns a missing A row into 0.
                    sql += "SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, B.CLASS_CNT, CASE "
                            + " WHEN NVL(C.NOW_USE_CNT, 0) > 5 THEN '<FONT COLOR=''#FF0000''><B>'||NVL(C.NOW_USE_CNT, 0)||'</B></FONT>' "
                            + " ELSE '<B>'||NVL(C.NOW_USE_CNT, 0)||'</B>' END NOW_USE_CNT, C.COMPANY_NAME NOW_USE_LIST, NVL(A.USE_CNT, 0) USE_CNT "
                            + " FROM USER_MST UM "
                            + "LEFT JOIN ( "
                            + " SELECT USER_RAWID, NVL(COUNT(DISTINCT COMPANY_CD), 0) USE_CNT "
                            + " FROM ( "
                            + "     SELECT USER_RAWID, COMPANY_CD FROM USER_DAILY_PARTNER_REPORT "
                            + "     WHERE CHECK_DT >= ? AND CHECK_DT < ADD_MONTHS(TO_DATE(?), 1) AND "
                            + "     USER_RAWID IN ("
                            + user_list +") "
                            + "     UNION ALL "
                            + "     SELECT UM.RAWID, BM.COMPANY_CD FROM USER_MST UM "
                            + "     NATURAL JOIN ( "
                            + "         SELECT BM.COMPANY_CD FROM BOOK_MST BM "
                            + "         INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
                            + "         AND PM.SELECT_YN = ? "
                            + "         WHERE BM.RAWID IN ("
                            + book_rawid +") "
                            + "     ) BM "
                            + "     WHERE UM.RAWID IN (" + user_list +") "
                            + " ) "
                            + " GROUP BY USER_RAWID ) A ON A.USER_RAWID = UM.RAWID ";
                    // Binds for A in order: now_dt twice for the report window, then PM.SELECT_YN
                    // for the selected books.
                    dataList.add(now_dt);
                    dataList.add(now_dt);
                    dataList.add("Y");
                    if (multi_class_yn.equals("Y")) {
                        // B counts the user's class links of the bound kind plus one. C merges the
                        // partner companies of every class the user is in (books current today
                        // within the academy's series) with those of the selected books, and
                        // counts each company once per user.
                        sql += "LEFT JOIN ( "
                                + " SELECT USER_RAWID, COUNT(CLASS_RAWID) + 1 CLASS_CNT FROM CLASS_USER_LINK_MST "
                                + " WHERE CLASS_KIND_CD = ? AND USER_RAWID IN ("
                                + user_list
                                + ") "
                                + " GROUP BY USER_RAWID ) B ON B.USER_RAWID = UM.RAWID "
                                + "LEFT JOIN (     "
                                + "    SELECT RAWID, COUNT(DISTINCT COMPANY_CD) NOW_USE_CNT, "
                                + " SUBSTR(XMLAGG(XMLELEMENT(x, ','||COMPANY_NAME)"
                                + "ORDER BY COMPANY_NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_NAME     "
                                + "    FROM ( "
                                + "		 SELECT RAWID, COMPANY_CD, COMPANY_NAME FROM ( "
                                + "        SELECT UM.RAWID, PM.COMPANY_CD, PM.NAME COMPANY_NAME "
                                + "        FROM USER_MST UM "
                                + "        INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_KIND_CD = ? AND CU.USER_RAWID = UM.RAWID "
                                + "        INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID "
                                + "			 AND CB.START_DT <= SYSDATE AND CB.END_DT >= SYSDATE "
                                + "        INNER JOIN ( "
                                + "                SELECT BM.RAWID, BM.COMPANY_CD "
                                + "                FROM ACADEMY_MST AM "
                                + "                INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "
                                + "                INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID "
                                + "                INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ? "
                                + "                INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? "
                                + "                WHERE AM.RAWID = ? "
                                + "        ) BM ON BM.RAWID = CB.BOOK_RAWID "
                                + "        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
                                + "        AND PM.DEL_YN = ? AND PM.SELECT_YN = ? "
                                + "        WHERE UM.RAWID IN ("
                                + user_list
                                + ") "
                                + "        UNION ALL "
                                + "        SELECT UM.RAWID, BM.COMPANY_CD, BM.COMPANY_NAME  "
                                + "        FROM USER_MST UM "
                                + "        NATURAL JOIN ( "
                                + "            SELECT PM.COMPANY_CD, PM.NAME COMPANY_NAME "
                                + "            FROM BOOK_MST BM "
                                + "            INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
                                + "            AND PM.SELECT_YN = ? "
                                + "            WHERE BM.RAWID IN ("
                                + book_rawid
                                + ") "
                                + "        ) BM "
                                + "        WHERE RAWID IN (" + user_list +") "
                                + "		 ) "
                                + "		 GROUP BY RAWID, COMPANY_CD, COMPANY_NAME     ) "
                                + "    GROUP BY RAWID "
                                + ") C ON C."
                                + "RAWID = UM.RAWID ";
                        // Binds in placeholder order: the kind for B, the kind for CU, SM.DEL_YN,
                        // BM.DEL_YN, AM.RAWID, PM.DEL_YN, PM.SELECT_YN for the class part, and
                        // PM.SELECT_YN for the selected-book part.
                        dataList.add("NC");
                        dataList.add("NC");
                        dataList.add("N");
                        dataList.add("N");
                        dataList.add(academy_rawid);
                        dataList.add("N");
                        dataList.add("Y");
                        dataList.add("Y");
                    }
                    else {
                        // Single-class book mode: B gives CLASS_CNT 1 to each listed user. C
                        // counts and lists, per user, the distinct partner companies of the
                        // selected books.
                        sql += "LEFT JOIN ( "
                                + " SELECT RAWID, 1 CLASS_CNT FROM USER_MST "
                                + " WHERE RAWID IN ("
                                + user_list +") "
                                + " ) B ON B.RAWID = UM.RAWID "
                                    + "LEFT JOIN (     "
                                    + "    SELECT UM.RAWID, COUNT(DISTINCT BM.COMPANY_CD) NOW_USE_CNT, "
                                    + " SUBSTR(XMLAGG(XMLELEMENT(x, ','||BM.COMPANY_NAME)"
                                    + "ORDER BY BM.COMPANY_NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_NAME     "
                                    + "    FROM USER_MST UM "
                                    + "    NATURAL JOIN (         "
                                    + "        SELECT PM.COMPANY_CD, PM.NAME COMPANY_NAME  "
                                    + "        FROM BOOK_MST BM "
                                    + "        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
                                    + "        AND PM.SELECT_YN = ? AND PM.DEL_YN = ? "
                                    + "        WHERE BM.RAWID IN ("
                                + book_rawid +") "
                                + "		 GROUP BY PM.COMPANY_CD, PM.NAME     ) BM     "
                                + "    WHERE UM.RAWID IN ("
                                + user_list + ")     GROUP BY UM.RAWID ) C ON C.RAWID = UM.RAWID ";
                        // Binds for C: PM.SELECT_YN then PM.DEL_YN, matching their order in the
                        // join condition.
                        dataList.add("Y");
                        dataList.add("N");
                    }
                    sql += "WHERE UM.RAWID IN (" + user_list + ") ORDER BY UM.NAME ";
                    rowset = das.select(null, sql, dataList);
                }
            }
            // Runs whichever query was assembled, with its bind list; each element of the result
            // is read elsewhere in this class as a LinkedHashMap keyed by lower-case column names.
            rowset = das.select(null, sql, dataList);
        } catch (Exception e) {
            // Any failure, from the host lookup to the query, is only logged, and the caller
            // receives the rows collected so far, which is the initial empty list if select never
            // returned.
            logger.error(e);
        }

        return rowset;
    }

    /**
     * Same report as the non-host shapes of getRightUserListOriginal: USE_CNT from this month's
     * reports plus class or selected-book companies, CLASS_CNT from class links, NOW_USE_CNT and
     * NOW_USE_LIST from current partner companies. Here, however, the id lists are checked first
     * and the queries carry no CLASS_KIND_CD filter. Rows are ordered by user name.
     */
    public LinkedList getRightUserList(String academy_rawid, String user_list, String class_rawid,
            String select_book_rawid, String multi_class_yn) {
        LinkedList<String> dataList = new LinkedList<>();
        LinkedList rowset = new LinkedList<>();
        ServerTime st = new ServerTime();
        // An empty user_list becomes the quoted empty literal, so each "IN (" + user_list + ")"
        // keeps an operand; checkIdList accepts that form.
        user_list = user_list.isEmpty() ? "''" : user_list;
        String now_dt = st.getCurrentYear() + "-" + st.getCurrentMonth() + "-01";
        String book_rawid = "0";
        if (!select_book_rawid.equals("")) book_rawid = select_book_rawid;

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            // Both lists are checked against the digit-and-comma pattern before being concatenated
            // into the SQL; a mismatch throws IllegalArgumentException, which the catch below
            // logs, leaving the result empty.
            checkIdList(user_list);
            checkIdList(book_rawid);
            SQLCouponCheck couponChk = new SQLCouponCheck();
            String coupon_yn = couponChk.checkCouponAcademy(academy_rawid) ? "Y" : "N";

            if (class_rawid != null && !class_rawid.equals("")) {
                // A.USE_CNT per user: companies from this month's daily reports, merged by UNION
                // ALL with partner companies of class_rawid's books that are current today and
                // within the academy's product series, then counted distinctly. The text is
                // concatenated without newlines, so each fragment keeps its own leading or
                // trailing spaces.
                sql = "SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, NVL(B.CLASS_CNT, 1) CLASS_CNT, NVL(C.USE_CNT, 0) NOW_USE_CNT, C.NOW_USE_LIST, A.USE_CNT "
                        + "FROM USER_MST UM "
                        + "LEFT JOIN ( "
                        + "    SELECT RAWID, COUNT(DISTINCT COMPANY_CD) USE_CNT "
                        + "    FROM ( "
                        + "        SELECT UM.RAWID, UD.COMPANY_CD "
                        + "        FROM USER_MST UM "
                        + "        LEFT JOIN USER_DAILY_PARTNER_REPORT UD ON UD.USER_RAWID = UM.RAWID AND "
                        + "        UD.CHECK_DT >= ? AND UD.CHECK_DT < ADD_MONTHS(TO_DATE(?), 1) "
                        + "        WHERE UM.RAWID IN ("
                        + user_list
                        + ") "
                        + "        UNION ALL "
                        + "        SELECT UM.RAWID, A.COMPANY_CD  "
                        + "        FROM USER_MST UM "
                        + "        NATURAL JOIN ( "
                        + "            SELECT PM.COMPANY_CD FROM CLASS_BOOK_LINK_MST CB "
                        + "            INNER JOIN ( "
                        + "                SELECT BM.RAWID, BM.COMPANY_CD "
                        + "                FROM ACADEMY_MST AM "
                        + "                INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "
                        + "                INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID AND PL.DEL_YN = ? "
                        + "                INNER JOIN BOOK_MST BM ON BM.SERIES_CD = PL.SERIES_CD AND BM.DEL_YN = ? "
                        + "                WHERE AM.RAWID = ? "
                        + "            ) BM ON BM.RAWID = CB.BOOK_RAWID "
                        + "            INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
                        + "            AND PM.DEL_YN = ? AND PM.SELECT_YN = ? "
                        + "            WHERE CLASS_RAWID = ? AND CB.START_DT <= SYSDATE AND CB.END_DT >= SYSDATE "
                        + "        ) A "
                        + "        WHERE UM.RAWID IN ("
                        + user_list
                        + ") "
                        + "    ) "
                        + "    GROUP BY RAWID "
                        + ") A ON A.RAWID = UM.RAWID ";
                // Binds for A: now_dt twice, PL.DEL_YN, BM.DEL_YN, AM.RAWID, PM.DEL_YN,
                // PM.SELECT_YN, class_rawid.
                dataList.add(now_dt);
                dataList.add(now_dt);
                dataList.add("N");
                dataList.add("N");
                dataList.add(academy_rawid);
                dataList.add("N");
                dataList.add("Y");
                dataList.add(class_rawid);
                if (multi_class_yn.equals("Y")) {
                    // Multi-class B counts every other class link of the user, regardless of kind,
                    // plus 1; for instance, membership in three other classes gives CLASS_CNT 4. C
                    // combines companies from all the user's classes' current books in the
                    // academy's series with those of class_rawid's books.
                    sql += ""
                            + "LEFT JOIN ( "
                            + "    SELECT USER_RAWID, COUNT(CU.CLASS_RAWID) + 1 CLASS_CNT "
                            + "    FROM CLASS_USER_LINK_MST CU "
                            + "    WHERE CU.USER_RAWID IN ("
                            + user_list + ") AND CU.CLASS_RAWID <> ? "
                            + "    GROUP BY USER_RAWID "
                            + ") B ON B.USER_RAWID = UM.RAWID "
                            + "LEFT JOIN ( "
                            + "	SELECT USER_RAWID, COUNT(DISTINCT COMPANY_CD) USE_CNT, "
                            + "	SUBSTR(XMLAGG(XMLELEMENT(x, ','||COMPANY_NAME) ORDER BY COMPANY_NAME).EXTRACT('//text()').getStringVal(), 2) NOW_USE_LIST "
                            + "	FROM ( "
                            + "		SELECT USER_RAWID, COMPANY_CD, COMPANY_NAME "
                            + "		FROM ( "
                            + "		    SELECT CU.USER_RAWID, BM.COMPANY_CD, BM.COMPANY_NAME "
                            + "		    FROM CLASS_USER_LINK_MST CU "
                            + "		    INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID "
                            + "		    AND CB.START_DT <= SYSDATE AND CB.END_DT >= SYSDATE "
                            + "		    INNER JOIN ( "
                            + "		        SELECT BM.RAWID, BM.COMPANY_CD, PM.NAME COMPANY_NAME "
                            + "		        FROM ACADEMY_MST AM "
                            + "		        INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "
                            + "		        INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID "
                            + "		        INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID "
                            + "		        AND SM.DEL_YN = ? AND SM.REG_YN = ? "
                            + "		        INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD "
                            + "		        AND BM.DEL_YN = ? "
                            + "		        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.DEL_YN = ? "
                            + "		        AND PM.SELECT_YN = ? "
                            + "		        WHERE AM.RAWID = ? "
                            + "		    ) BM ON BM.RAWID = CB.BOOK_RAWID "
                            + "		    WHERE USER_RAWID IN ("
                            + user_list
                            + ") "
                            + "		    UNION ALL "
                            + "		    SELECT UM.RAWID, BM.COMPANY_CD, BM.COMPANY_NAME "
                            + "		    FROM USER_MST UM "
                            + "		    NATURAL JOIN ( "
                            + "		        SELECT PM.COMPANY_CD, PM.NAME COMPANY_NAME "
                            + "		        FROM CLASS_BOOK_LINK_MST CB "
                            + "		        INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID AND BM.DEL_YN = ? "
                            + "		        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.DEL_YN = ? "
                            + "		        AND PM.SELECT_YN = ? "
                            + "		        WHERE CB.CLASS_RAWID = ? "
                            + "		    ) BM "
                            + "		    WHERE UM.RAWID IN ("
                            + user_list
                            + ") "
                            + "		)"
                            + "		GROUP BY USER_RAWID, COMPANY_CD, COMPANY_NAME "
                            + "	) "
                            + "	GROUP BY USER_RAWID "
                            + ") C ON C.USER_RAWID = UM.RAWID ";
                    // Binds for B and C: class_rawid for "<> ?", then SM.DEL_YN, SM.REG_YN,
                    // BM.DEL_YN, PM.DEL_YN, PM.SELECT_YN, AM.RAWID, and BM.DEL_YN, PM.DEL_YN,
                    // PM.SELECT_YN, class_rawid for the class's own books.
                    dataList.add(class_rawid);
                    dataList.add("N");
                    dataList.add("Y");
                    dataList.add("N");
                    dataList.add("N");
                    dataList.add("Y");
                    dataList.add(academy_rawid);
                    dataList.add("N");
                    dataList.add("N");
                    dataList.add("Y");
                    dataList.add(class_rawid);
                }
                else {
                    // Single-class mode: CLASS_CNT is the constant 1 and C counts the distinct
                    // partner companies of class_rawid's books.
                    sql += "LEFT JOIN ( "
                            + "    SELECT UM.RAWID USER_RAWID, 1 CLASS_CNT "
                            + "    FROM USER_MST UM "
                            + "    WHERE UM.RAWID IN ("
                            + user_list +") "
                            + ") B ON B.USER_RAWID = UM.RAWID "
                            + "LEFT JOIN ( "
                            + "    SELECT UM.RAWID USER_RAWID, COUNT(DISTINCT BM.COMPANY_CD) USE_CNT, "
                            + " SUBSTR(XMLAGG(XMLELEMENT(x, ','||BM.COMPANY_NAME) ORDER BY BM.COMPANY_NAME).EXTRACT('//text()').GetStringVal(), 2) NOW_USE_LIST "
                            + "    FROM USER_MST UM "
                            + "    NATURAL JOIN ( "
                            + "        SELECT PM.COMPANY_CD, PM.NAME COMPANY_NAME "
                            + "        FROM CLASS_BOOK_LINK_MST CB "
                            + "        INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID AND BM.DEL_YN = ? "
                            + "        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.DEL_YN = ? "
                            + "        AND PM.SELECT_YN = ? "
                            + "        WHERE CB.CLASS_RAWID = ? "
                            + "		GROUP BY PM.COMPANY_CD, PM.NAME "
                            + "    ) BM "
                            + "    WHERE UM.RAWID IN ("
                            + user_list +") "
                            + "	GROUP BY UM.RAWID "
                            + ") C ON C.USER_RAWID = UM.RAWID ";
                    // Binds in order: BM.DEL_YN, PM.DEL_YN, PM.SELECT_YN, class_rawid.
                    dataList.add("N");
                    dataList.add("N");
                    dataList.add("Y");
                    dataList.add(class_rawid);
                }
                sql += "WHERE UM.RAWID IN (" + user_list + ") ORDER BY UM.NAME ";
            }
            else {
                sql = "/* use:WEB; method-name:" + getClass().getName() + " */";
                // Book mode: A merges this month's report companies with the partner companies of
                // the selected books, and NOW_USE_CNT turns red when above 5. CLASS_CNT comes
                // straight from B without NVL, so its value depends entirely on the B shape
                // appended below.
                sql += "SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, B.CLASS_CNT, CASE "
                        + " WHEN NVL(C.NOW_USE_CNT, 0) > 5 THEN '<FONT COLOR=''#FF0000''><B>'||NVL(C.NOW_USE_CNT, 0)||'</B></FONT>' "
                        + " ELSE '<B>'||NVL(C.NOW_USE_CNT, 0)||'</B>' END NOW_USE_CNT, C.COMPANY_NAME NOW_USE_LIST, NVL(A.USE_CNT, 0) USE_CNT "
                        + " FROM USER_MST UM "
                        + "LEFT JOIN ( "
                        + " SELECT USER_RAWID, NVL(COUNT(DISTINCT COMPANY_CD), 0) USE_CNT "
                        + " FROM ( "
                        + "     SELECT USER_RAWID, COMPANY_CD FROM USER_DAILY_PARTNER_REPORT "
                        + "     WHERE CHECK_DT >= ? AND CHECK_DT < ADD_MONTHS(TO_DATE(?), 1) AND "
                        + "     USER_RAWID IN ("
                        + user_list +") "
                        + "     UNION ALL "
                        + "     SELECT UM.RAWID, BM.COMPANY_CD FROM USER_MST UM "
                        + "     NATURAL JOIN ( "
                        + "         SELECT BM.COMPANY_CD FROM BOOK_MST BM "
                        + "         INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
                        + "         AND PM.SELECT_YN = ? "
                        + "         WHERE BM.RAWID IN ("
                        + book_rawid +") "
                        + "     ) BM "
                        + "     WHERE UM.RAWID IN (" + user_list +") "
                        + " ) "
                        + " GROUP BY USER_RAWID ) A ON A.USER_RAWID = UM.RAWID ";
                // Binds for A: now_dt twice, then PM.SELECT_YN for the selected books.
                dataList.add(now_dt);
                dataList.add(now_dt);
                dataList.add("Y");
                if (multi_class_yn.equals("Y")) {
                    // B counts all the user's class links plus one. C merges companies of every
                    // class the user belongs to (books current today in the academy's series) with
                    // those of the selected books, once each per user.
                    sql += "LEFT JOIN ( "
                            + " SELECT USER_RAWID, COUNT(CLASS_RAWID) + 1 CLASS_CNT FROM CLASS_USER_LINK_MST "
                            + " WHERE USER_RAWID IN ("
                            + user_list
                            + ") "
                            + " GROUP BY USER_RAWID ) B ON B.USER_RAWID = UM.RAWID "
                            + "LEFT JOIN (     "
                            + "    SELECT RAWID, COUNT(DISTINCT COMPANY_CD) NOW_USE_CNT, "
                            + " SUBSTR(XMLAGG(XMLELEMENT(x, ','||COMPANY_NAME)"
                            + "ORDER BY COMPANY_NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_NAME     "
                            + "    FROM ( "
                            + "		 SELECT RAWID, COMPANY_CD, COMPANY_NAME FROM ( "
                            + "        SELECT UM.RAWID, PM.COMPANY_CD, PM.NAME COMPANY_NAME "
                            + "        FROM USER_MST UM "
                            + "        INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID "
                            + "        INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID "
                            + "			 AND CB.START_DT <= SYSDATE AND CB.END_DT >= SYSDATE "
                            + "        INNER JOIN ( "
                            + "                SELECT BM.RAWID, BM.COMPANY_CD "
                            + "                FROM ACADEMY_MST AM "
                            + "                INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "
                            + "                INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID "
                            + "                INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ? "
                            + "                INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? "
                            + "                WHERE AM.RAWID = ? "
                            + "        ) BM ON BM.RAWID = CB.BOOK_RAWID "
                            + "        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
                            + "        AND PM.DEL_YN = ? AND PM.SELECT_YN = ? "
                            + "        WHERE UM.RAWID IN ("
                            + user_list
                            + ") "
                            + "        UNION ALL "
                            + "        SELECT UM.RAWID, BM.COMPANY_CD, BM.COMPANY_NAME  "
                            + "        FROM USER_MST UM "
                            + "        NATURAL JOIN ( "
                            + "            SELECT PM.COMPANY_CD, PM.NAME COMPANY_NAME "
                            + "            FROM BOOK_MST BM "
                            + "            INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
                            + "            AND PM.SELECT_YN = ? "
                            + "            WHERE BM.RAWID IN ("
                            + book_rawid
                            + ") "
                            + "        ) BM "
                            + "        WHERE RAWID IN (" + user_list +") "
                            + "		 ) "
                            + "		 GROUP BY RAWID, COMPANY_CD, COMPANY_NAME     ) "
                            + "    GROUP BY RAWID "
                            + ") C ON C."
                            + "RAWID = UM.RAWID ";
                    // Binds in order: SM.DEL_YN, BM.DEL_YN, AM.RAWID, PM.DEL_YN, PM.SELECT_YN for
                    // the class part, then PM.SELECT_YN for the selected books.
                    dataList.add("N");
                    dataList.add("N");
                    dataList.add(academy_rawid);
                    dataList.add("N");
                    dataList.add("Y");
                    dataList.add("Y");
                }
                else {
                    // Single-class book mode: CLASS_CNT is 1 for each listed user and C lists the
                    // distinct partner companies of the selected books.
                    sql += "LEFT JOIN ( "
                            + " SELECT RAWID, 1 CLASS_CNT FROM USER_MST "
                            + " WHERE RAWID IN ("
                            + user_list +") "
                            + " ) B ON B.RAWID = UM.RAWID "
                            + "LEFT JOIN (     "
                            + "    SELECT UM.RAWID, COUNT(DISTINCT BM.COMPANY_CD) NOW_USE_CNT, "
                            + " SUBSTR(XMLAGG(XMLELEMENT(x, ','||BM.COMPANY_NAME)"
                            + "ORDER BY BM.COMPANY_NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_NAME     "
                            + "    FROM USER_MST UM "
                            + "    NATURAL JOIN (         "
                            + "        SELECT PM.COMPANY_CD, PM.NAME COMPANY_NAME  "
                            + "        FROM BOOK_MST BM "
                            + "        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
                            + "        AND PM.SELECT_YN = ? AND PM.DEL_YN = ? "
                            + "        WHERE BM.RAWID IN ("
                            + book_rawid +") "
                            + "		 GROUP BY PM.COMPANY_CD, PM.NAME     ) BM     "
                            + "    WHERE UM.RAWID IN ("
                            + user_list + ")     GROUP BY UM.RAWID ) C ON C.RAWID = UM.RAWID ";
                    // Binds PM.SELECT_YN then PM.DEL_YN in their order in the join condition.
                    dataList.add("Y");
                    dataList.add("N");
                }
                sql += "WHERE UM.RAWID IN (" + user_list + ") ORDER BY UM.NAME ";
                rowset = das.select(null, sql, dataList);
            }
            // Runs the assembled query; any exception from checkIdList, SQLCouponCheck or the
            // database is logged and the list is returned as it stands.
            rowset = das.select(null, sql, dataList);
        } catch (Exception e) {
            logger.error(e);
        }

        return rowset;
    }

    /**
     * Variant of the right-list report limited to users whose USER_STATUS_CD is '01' or '03' and
     * whose DEL_YN is 'N'. In class mode the class books must belong to academy_rawid, which is
     * pasted into the SQL as text. It keeps the coupon-aware HTML for NOW_USE_CNT and builds the
     * SQL line by line with newline separators.
     */
    public LinkedList<Object> getRightUserList_aca(String academy_rawid, String user_list, String class_rawid,
                                                   String select_book_rawid, String multi_class_yn) {
        LinkedList<String> dataList = new LinkedList<>();
        LinkedList<Object> rowset = new LinkedList<>();
        String book_rawid = "0";
        // An empty user_list becomes "0", so the IN clauses stay valid and only a user with RAWID
        // 0 could match.
        if (user_list.equals("")) user_list = "0";
        if (!select_book_rawid.equals("")) book_rawid = select_book_rawid;

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            checkIdList(user_list);
            checkIdList(book_rawid);
            SQLCouponCheck couponChk = new SQLCouponCheck();
            String coupon_yn = couponChk.checkCouponAcademy(academy_rawid) ? "Y" : "N";

            if (class_rawid != null && !class_rawid.equals("")) {
                sql = "/* use:WEB; method-name:" + getClass().getName() + " */\n";
                // The outer query wraps the report so that NVL(CLASS_CNT, 1) can turn the null
                // produced by C.CLASS_CNT + 1, when C has no row for the user, into 1. For
                // example, a user in no other class gets 1 rather than null.
                sql = sql + "SELECT RAWID, USER_NAME, NVL(CLASS_CNT, 1) CLASS_CNT, NOW_USE_CNT, NOW_USE_LIST, USE_CNT \n";
                sql = sql + "FROM( \n";
                sql = sql + "SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, \n";
                sql = sql + "CASE \n";
                sql = sql + "    WHEN A.MULTICLASS = 'Y' THEN C.CLASS_CNT + 1 \n";
                sql = sql + "    ELSE 1 \n";
                sql = sql + "END CLASS_CNT, \n";
                sql = sql + "CASE \n";
                sql = sql	+ "    WHEN USE_COUPON = 'N' AND NVL(A.NOW_USE_CNT, 0) > 5 THEN '<FONT COLOR=''#FF0000''><B>'||NVL(A.NOW_USE_CNT, 0)||'</B></FONT>' \n";
                sql = sql	+ "    ELSE '<B>'||NVL(A.NOW_USE_CNT, 0)||'</B>' \n";
                sql = sql + "END NOW_USE_CNT, \n";
                sql = sql + "A.COMPANY_NAME NOW_USE_LIST, NVL(B.USE_CNT, 0) USE_CNT \n";
                sql = sql + "FROM USER_MST UM  \n";
                sql = sql + "LEFT JOIN ( \n";
                sql = sql	+ "    SELECT ? MULTICLASS, RAWID, ? USE_COUPON, COUNT(COMPANY_CD) NOW_USE_CNT, \n";
                sql = sql	+ "    SUBSTR(XMLAGG(XMLELEMENT(x, ','||NAME)ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_NAME \n";
                sql = sql	+ "    FROM ( \n";
                sql = sql + "        SELECT RAWID, COMPANY_CD, NAME \n";
                sql = sql + "        FROM ( \n";
                sql = sql + "            SELECT UM.RAWID, PM.COMPANY_CD, PM.NAME \n";
                sql = sql + "            FROM USER_MST UM \n";
                sql = sql + "			 LEFT JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = ? AND \n";
                sql = sql +	"			 CB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND \n";
                // academy_rawid is concatenated into the join, not bound, so it must be a plain
                // number string; unlike user_list it does not go through checkIdList.
                sql = sql +	"			 CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND CB.ACADEMY_RAWID = "+academy_rawid+" \n";
                sql = sql + "			 LEFT JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n";
                sql = sql + "            LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? \n";
                // The LEFT JOINs from USER_MST keep every listed, not-deleted user in A even with
                // no current class books; COUNT(COMPANY_CD) then gives 0 for them.
                sql = sql + "            WHERE UM.RAWID IN ("+user_list+") AND UM.DEL_YN = ? \n";
                if (multi_class_yn.equals("Y")) {
                    // The multi-class union takes the current book links of all the academy's
                    // active users, not only those in user_list. Those extra rows are harmless
                    // because A is joined only to users kept by the outer WHERE.
                    sql = sql + "            UNION ALL \n"
                            + "            SELECT UB.USER_RAWID, PM.COMPANY_CD, PM.NAME \n"
                            + "            FROM USER_MST UM \n"
                            + "            INNER JOIN USER_BOOK_LINK_MST UB ON UB.USER_RAWID=UM.RAWID AND UM.ACADEMY_RAWID=UB.ACADEMY_RAWID \n"
                            + "			 				 AND UB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
                            + "			 				 AND UB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
                            + "            INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID AND BM.DEL_YN = 'N' \n"
                            + "            INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? \n"
                            + "            WHERE UM.ACADEMY_RAWID="+academy_rawid+" AND UM.DEL_YN = 'N' AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n";
                }
                sql = sql + "        ) \n";
                sql = sql + "        GROUP BY RAWID, COMPANY_CD, NAME \n";
                sql = sql + "    ) \n";
                sql = sql + "    GROUP BY RAWID \n";
                sql = sql + ") A ON A.RAWID = UM.RAWID \n";
                // B counts distinct report companies since the first of this month, only for
                // listed users whose status is '01' or '03' and whose DEL_YN matches the bound
                // value.
                sql = sql + "LEFT JOIN ( \n";
                sql = sql + "    SELECT USER_RAWID, COUNT(DISTINCT COMPANY_CD) USE_CNT \n";
                sql = sql + "    FROM USER_MST UM \n";
                sql = sql + "	 INNER JOIN USER_DAILY_PARTNER_REPORT PR ON PR.USER_RAWID=UM.RAWID \n";
                sql = sql + "	 	AND PR.CHECK_DT >= TO_CHAR(SYSDATE, 'YYYY-MM')||'-01'";
                sql = sql + "    WHERE USER_RAWID IN ("+user_list+") \n";
                sql = sql + "	 AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) ";
                sql = sql + "    AND UM.DEL_YN = ? \n";
                sql = sql + "    GROUP BY USER_RAWID \n";
                sql = sql + ") B ON B.USER_RAWID = UM.RAWID \n";
                // C counts the user's links of the bound class kind other than class_rawid;
                // CLASS_CNT adds 1 to it when MULTICLASS is 'Y'.
                sql = sql + "LEFT JOIN ( \n";
                sql = sql + "    SELECT USER_RAWID, COUNT(CLASS_RAWID) CLASS_CNT \n";
                sql = sql + "    FROM CLASS_USER_LINK_MST \n";
                sql = sql + "    WHERE CLASS_RAWID <> ? AND USER_RAWID IN ("+user_list+") AND CLASS_KIND_CD = ? \n";
                sql = sql + "    GROUP BY USER_RAWID \n";
                sql = sql + ") C ON C.USER_RAWID = UM.RAWID \n";
                sql = sql + "WHERE UM.RAWID IN (" + user_list + ") \n";
                sql = sql + "AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) AND UM.DEL_YN = ? ) \n";

                // Binds for A: MULTICLASS, USE_COUPON, CB.CLASS_RAWID, PM.SELECT_YN, UM.DEL_YN,
                // then the union's PM.SELECT_YN and two status codes only in multi-class mode.
                dataList.add(multi_class_yn);
                dataList.add(coupon_yn);
                dataList.add(class_rawid);
                dataList.add("Y");
                dataList.add("N");
                if (multi_class_yn.equals("Y")) {
                    dataList.add("Y");
                    dataList.add("01");
                    dataList.add("03");
                }
                // Binds for B (two status codes and DEL_YN), then C (class_rawid for "<> ?" and
                // the "NC" kind), then the outer filter's two status codes and DEL_YN.
                dataList.add("01");
                dataList.add("03");
                dataList.add("N");
                dataList.add(class_rawid);
                dataList.add("NC");
                dataList.add("01");
                dataList.add("03");
                dataList.add("N");
            }
            else {
                // Book mode without status or deletion filters: same shape as the host branch of
                // getRightUserListOriginal, with companies taken from the books in book_rawid
                // crossed with every listed user.
                sql = "/* use:WEB; method-name:" + getClass().getName() + " */\n";
                sql = sql + "SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, \n";
                sql = sql + "CASE \n";
                sql = sql + "    WHEN A.MULTICLASS = 'Y' THEN C.CLASS_CNT + 1 \n";
                sql = sql + "    ELSE 1 \n";
                sql = sql + "END CLASS_CNT, \n";
                sql = sql + "CASE \n";
                sql = sql	+ "    WHEN USE_COUPON = 'N' AND NVL(A.NOW_USE_CNT, 0) > 5 THEN '<FONT COLOR=''#FF0000''><B>'||NVL(A.NOW_USE_CNT, 0)||'</B></FONT>' \n";
                sql = sql	+ "    ELSE '<B>'||NVL(A.NOW_USE_CNT, 0)||'</B>' \n";
                sql = sql + "END NOW_USE_CNT, \n";
                sql = sql + "A.COMPANY_NAME NOW_USE_LIST, NVL(B.USE_CNT, 0) USE_CNT \n";
                sql = sql + "FROM USER_MST UM  \n";
                sql = sql + "LEFT JOIN ( \n";
                sql = sql	+ "    SELECT ? MULTICLASS, RAWID, ? USE_COUPON, COUNT(COMPANY_CD) NOW_USE_CNT, \n";
                sql = sql	+ "    SUBSTR(XMLAGG(XMLELEMENT(x, ','||NAME)ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_NAME \n";
                sql = sql	+ "    FROM ( \n";
                sql = sql + "        SELECT RAWID, COMPANY_CD, NAME \n";
                sql = sql + "        FROM ( \n";
                sql = sql + "            SELECT UM.RAWID, PM.COMPANY_CD, PM.NAME \n";
                sql = sql + "            FROM USER_MST UM, BOOK_MST BM \n";
                sql = sql + "            INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? \n";
                sql = sql + "            WHERE UM.RAWID IN ("+user_list+") \n";
                sql = sql + "            AND BM.RAWID IN ("+book_rawid+") \n";
                if (multi_class_yn.equals("Y")) {
                    sql = sql + "            UNION ALL \n"
                            + "            SELECT UM.RAWID, PM.COMPANY_CD, PM.NAME \n"
                            + "            FROM USER_BOOK_LINK_MST UB \n"
                            + "            INNER JOIN USER_MST UM ON UM.RAWID = UB.USER_RAWID \n"
                            + "            INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID \n"
                            + "            INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? \n"
                            + "            WHERE UB.USER_RAWID IN ("+user_list+") AND \n"
                            + "            UB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND \n"
                            + "            UB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n";
                }
                sql = sql + "        ) \n";
                sql = sql + "        GROUP BY RAWID, COMPANY_CD, NAME \n";
                sql = sql + "    ) \n";
                sql = sql + "    GROUP BY RAWID \n";
                sql = sql + ") A ON A.RAWID = UM.RAWID \n";
                sql = sql + "LEFT JOIN ( \n";
                sql = sql + "    SELECT USER_RAWID, COUNT(DISTINCT COMPANY_CD) USE_CNT \n";
                sql = sql + "    FROM USER_DAILY_PARTNER_REPORT \n";
                sql = sql + "    WHERE USER_RAWID IN ("+user_list+") \n";
                sql = sql + "    AND CHECK_DT >= TO_CHAR(SYSDATE, 'YYYY-MM')||'-01' \n";
                sql = sql + "    GROUP BY USER_RAWID \n";
                sql = sql + ") B ON B.USER_RAWID = UM.RAWID \n";
                sql = sql + "LEFT JOIN ( \n";
                sql = sql + "    SELECT USER_RAWID, COUNT(CLASS_RAWID) CLASS_CNT \n";
                sql = sql + "    FROM CLASS_USER_LINK_MST \n";
                sql = sql + "    WHERE USER_RAWID IN ("+user_list+") \n";
                sql = sql + "    GROUP BY USER_RAWID \n";
                sql = sql + ") C ON C.USER_RAWID = UM.RAWID \n";
                sql = sql + "WHERE UM.RAWID IN ("+user_list+") \n";

                // Binds MULTICLASS, USE_COUPON and the book part's PM.SELECT_YN, adding the
                // union's PM.SELECT_YN only in multi-class mode.
                dataList.add(multi_class_yn);
                dataList.add(coupon_yn);
                dataList.add("Y");
                if (multi_class_yn.equals("Y")) dataList.add("Y");
            }
            // Runs whichever branch's query was built; a check or database failure is logged and
            // the empty or partial list is returned.
            rowset = das.select(null, sql, dataList);
        } catch (Exception e) {
            logger.error(e);
        }

        return rowset;
    }

    /**
     * Class-only form of getRightUserList_aca. The result rows are the current members of
     * class_rawid whose status is '01' or '03' and whose DEL_YN is 'N', chosen by the outer
     * subquery. user_list still limits the A, B and C subqueries, so a member outside user_list
     * gets NOW_USE_CNT 0 and a USE_CNT of 0.
     */
    public LinkedList<Object> getRightUserList_aca2013(String academy_rawid, String user_list, String class_rawid,
                                                   String select_book_rawid, String multi_class_yn) {
        LinkedList<String> dataList = new LinkedList<>();
        LinkedList<Object> rowset = new LinkedList<>();
        if (user_list.equals("")) user_list = "0";

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            checkIdList(user_list);
            SQLCouponCheck couponChk = new SQLCouponCheck();
            String coupon_yn = couponChk.checkCouponAcademy(academy_rawid) ? "Y" : "N";

                // Always assembles the class-mode query; with an empty class_rawid the outer
                // filter matches no class members.
                sql = "/* use:WEB; method-name:" + getClass().getName() + " */\n";
                sql = sql + "SELECT RAWID, USER_NAME, NVL(CLASS_CNT, 1) CLASS_CNT, NOW_USE_CNT, NOW_USE_LIST, USE_CNT \n";
                sql = sql + "FROM( \n";
                sql = sql + "SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, \n";
                sql = sql + "CASE \n";
                sql = sql + "    WHEN A.MULTICLASS = 'Y' THEN C.CLASS_CNT + 1 \n";
                sql = sql + "    ELSE 1 \n";
                sql = sql + "END CLASS_CNT, \n";
                sql = sql + "CASE \n";
                sql = sql	+ "    WHEN USE_COUPON = 'N' AND NVL(A.NOW_USE_CNT, 0) > 5 THEN '<FONT COLOR=''#FF0000''><B>'||NVL(A.NOW_USE_CNT, 0)||'</B></FONT>' \n";
                sql = sql	+ "    ELSE '<B>'||NVL(A.NOW_USE_CNT, 0)||'</B>' \n";
                sql = sql + "END NOW_USE_CNT, \n";
                sql = sql + "A.COMPANY_NAME NOW_USE_LIST, NVL(B.USE_CNT, 0) USE_CNT \n";
                sql = sql + "FROM USER_MST UM  \n";
                sql = sql + "LEFT JOIN ( \n";
                sql = sql	+ "    SELECT ? MULTICLASS, RAWID, ? USE_COUPON, COUNT(COMPANY_CD) NOW_USE_CNT, \n";
                sql = sql	+ "    SUBSTR(XMLAGG(XMLELEMENT(x, ','||NAME)ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_NAME \n";
                sql = sql	+ "    FROM ( \n";
                sql = sql + "        SELECT RAWID, COMPANY_CD, NAME \n";
                sql = sql + "        FROM ( \n";
                sql = sql + "            SELECT UM.RAWID, PM.COMPANY_CD, PM.NAME \n";
                sql = sql + "            FROM USER_MST UM \n";
                sql = sql + "			 LEFT JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = ? AND \n";
                sql = sql +	"			 CB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND \n";
                sql = sql +	"			 CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND CB.ACADEMY_RAWID = "+academy_rawid+" \n";
                sql = sql + "			 LEFT JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n";
                sql = sql + "            LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? \n";
                sql = sql + "            WHERE UM.RAWID IN ("+user_list+") AND UM.DEL_YN = ? \n";
                if (multi_class_yn.equals("Y")) {
                    sql = sql + "            UNION ALL \n"
                            + "            SELECT UB.USER_RAWID, PM.COMPANY_CD, PM.NAME \n"
                            + "            FROM USER_MST UM \n"
                            + "            INNER JOIN USER_BOOK_LINK_MST UB ON UB.USER_RAWID=UM.RAWID AND UM.ACADEMY_RAWID=UB.ACADEMY_RAWID \n"
                            + "			 				 AND UB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
                            + "			 				 AND UB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
                            + "            INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID AND BM.DEL_YN = 'N' \n"
                            + "            INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? \n"
                            + "            WHERE UM.ACADEMY_RAWID="+academy_rawid+" AND UM.DEL_YN = 'N' AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n";
                }
                sql = sql + "        ) \n";
                sql = sql + "        GROUP BY RAWID, COMPANY_CD, NAME \n";
                sql = sql + "    ) \n";
                sql = sql + "    GROUP BY RAWID \n";
                sql = sql + ") A ON A.RAWID = UM.RAWID \n";
                sql = sql + "LEFT JOIN ( \n";
                sql = sql + "    SELECT USER_RAWID, COUNT(DISTINCT COMPANY_CD) USE_CNT \n";
                sql = sql + "    FROM USER_MST UM \n";
                sql = sql + "	 INNER JOIN USER_DAILY_PARTNER_REPORT PR ON PR.USER_RAWID=UM.RAWID \n";
                sql = sql + "	 	AND PR.CHECK_DT >= TO_CHAR(SYSDATE, 'YYYY-MM')||'-01'";
                sql = sql + "    WHERE USER_RAWID IN ("+user_list+") \n";
                sql = sql + "	 AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) ";
                sql = sql + "    AND UM.DEL_YN = ? \n";
                sql = sql + "    GROUP BY USER_RAWID \n";
                sql = sql + ") B ON B.USER_RAWID = UM.RAWID \n";
                sql = sql + "LEFT JOIN ( \n";
                sql = sql + "    SELECT USER_RAWID, COUNT(CLASS_RAWID) CLASS_CNT \n";
                sql = sql + "    FROM CLASS_USER_LINK_MST \n";
                sql = sql + "    WHERE CLASS_RAWID <> ? AND USER_RAWID IN ("+user_list+") \n";
                sql = sql + "    GROUP BY USER_RAWID \n";
                sql = sql + ") C ON C.USER_RAWID = UM.RAWID \n";
                sql = sql + "WHERE UM.RAWID IN ( \n";
                // The closing "))" ends both the membership subquery and the wrapping "FROM("
                // opened at the start, so the outer NVL(CLASS_CNT, 1) applies to these rows.
                sql += "	SELECT UM.RAWID FROM CLASS_USER_LINK_MST CU \n "
                		+ "	INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n"
                		+ "	WHERE CU.CLASS_RAWID = ? \n"
                		+ "	AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) AND UM.DEL_YN = ? )) \n";

                // Binds up to B match getRightUserList_aca: MULTICLASS, USE_COUPON, class_rawid,
                // PM.SELECT_YN, UM.DEL_YN, the optional multi-class trio, then B's two status
                // codes and DEL_YN.
                dataList.add(multi_class_yn);
                dataList.add(coupon_yn);
                dataList.add(class_rawid);
                dataList.add("Y");
                dataList.add("N");
                if (multi_class_yn.equals("Y")) {
                    dataList.add("Y");
                    dataList.add("01");
                    dataList.add("03");
                }
                dataList.add("01");
                dataList.add("03");
                dataList.add("N");
                // C's "CLASS_RAWID <> ?" takes the first class_rawid and the membership subquery
                // the second; C has no kind filter here. The status codes and DEL_YN that follow
                // are the subquery's filters.
                dataList.add(class_rawid);
                dataList.add(class_rawid);
                dataList.add("01");
                dataList.add("03");
                dataList.add("N");

            rowset = das.select(null, sql, dataList);
        } catch (Exception e) {
            logger.error(e);
        }

        return rowset;
    }

    /**
     * Lists an academy's users whose USER_STATUS_CD is '01' and whose name matches user_name with
     * LIKE. Users in exemption_list are left out. Each row carries CLASS_CNT, NOW_USE_CNT, USE_CNT
     * and OBJ_EVENT, which is 'CHECKED' for members of class_rawid or users in selected_user_list.
     * Rows are ordered by name.
     */
    public LinkedList getLeftUserList(String academy_rawid, String selected_user_list, String class_rawid, String exemption_list, String class_name, String user_name, String user_grade) {
        LinkedList<String> dataList = new LinkedList<>();
        LinkedList rowset = new LinkedList<>();
        ServerTime st = new ServerTime();
        String now_dt = st.getCurrentYear() + "-" + st.getCurrentMonth() + "-01";
        // Empty lists become "0", so NOT IN (0) and IN (0) stay valid SQL; both lists are then
        // checked before being concatenated.
        exemption_list = exemption_list.equals("") ? "0" : exemption_list;
        selected_user_list = selected_user_list.equals("") ? "0" : selected_user_list;

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());

            checkIdList(exemption_list);
            checkIdList(selected_user_list);
            sql = "/* use:WEB; method-name:" + getClass().getName() + " */";
            // A counts the user's distinct class links. D counts distinct partner companies of the
            // user's classes' books that are current today and belong to the academy's series. B
            // counts distinct companies reported this month. C takes MAX over the user's class
            // links of a CASE giving 'CHECKED' or '', so a single matching link marks the user.
            // Each subquery is restricted to the academy and status '01'.
            sql += "SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME,  NVL(A.CLASS_CNT, 0) CLASS_CNT, NVL(D.NOW_USE_CNT, 0) NOW_USE_CNT, NVL(B.USE_CNT, 0) USE_CNT, C.OBJ_EVENT "
                    + "FROM USER_MST UM " +
                    "LEFT JOIN ( " +
                    "    SELECT UM.RAWID, COUNT(DISTINCT CU.CLASS_RAWID) CLASS_CNT " +
                    "    FROM USER_MST UM " +
                    "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID " +
                    "    WHERE UM.ACADEMY_RAWID = ? AND UM.USER_STATUS_CD = ? " +
                    "    GROUP BY UM.RAWID " +
                    ") A ON A.RAWID = UM.RAWID " +
                    "LEFT JOIN ( " +
                    "    SELECT UM.RAWID, COUNT(DISTINCT PM.COMPANY_CD) NOW_USE_CNT " +
                    "    FROM USER_MST UM " +
                    "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID " +
                    "    INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID " +
                    "	 AND CB.START_DT <= SYSDATE AND CB.END_DT >= SYSDATE " +
                    "    INNER JOIN ( " +
                    "        SELECT BM.RAWID, BM.COMPANY_CD " +
                    "        FROM ACADEMY_MST AM " +
                    "        INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD " +
                    "        INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID " +
                    "        INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ? " +
                    "        INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? " +
                    "        WHERE AM.RAWID = ? " +
                    "    ) BM ON BM.RAWID = CB.BOOK_RAWID " +
                    "    INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD " +
                    "    AND PM.DEL_YN = ? AND PM.SELECT_YN = ? " +
                    "    WHERE UM.ACADEMY_RAWID = ? AND UM.USER_STATUS_CD = ? " +
                    "    GROUP BY UM.RAWID, UM.NAME " +
                    ") D ON D.RAWID = UM.RAWID " +
                    "LEFT JOIN ( " +
                    "    SELECT UM.RAWID, COUNT(DISTINCT UD.COMPANY_CD) USE_CNT " +
                    "    FROM USER_MST UM " +
                    "    INNER JOIN USER_DAILY_PARTNER_REPORT UD ON UD.CHECK_DT >= ? AND UD.CHECK_DT < ADD_MONTHS(TO_DATE(?), 1) " +
                    "    AND UD.USER_RAWID = UM.RAWID " +
                    "    WHERE UM.ACADEMY_RAWID = ? AND UM.USER_STATUS_CD = ? " +
                    "   GROUP BY UM.RAWID " +
                    ") B ON B.RAWID = UM.RAWID " +
                    "LEFT JOIN ( " +
                    "    SELECT UM.RAWID, " +
                    "    MAX(CASE " +
                    "        WHEN CU.CLASS_RAWID = ? OR UM.RAWID IN ("+selected_user_list+") THEN 'CHECKED' " +
                    "        ELSE '' " +
                    "    END) OBJ_EVENT " +
                    "    FROM USER_MST UM " +
                    "    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID " +
                    "    AND CU.CLASS_KIND_CD = ? " +
                    "    WHERE UM.ACADEMY_RAWID = ? AND UM.USER_STATUS_CD = ? " +
                    "    GROUP BY UM.RAWID " +
                    ") C ON C.RAWID = UM.RAWID " +
                    "WHERE UM.ACADEMY_RAWID = ? AND UM.USER_STATUS_CD = ? AND UM.NAME LIKE ? AND UM.RAWID NOT IN ("+exemption_list+") " +
                    "ORDER BY UM.NAME ";
            // Binds for A (academy, '01') and D (SM.DEL_YN, BM.DEL_YN, AM.RAWID, PM.DEL_YN,
            // PM.SELECT_YN, academy, '01').
            dataList.add(academy_rawid);
            dataList.add("01");
            dataList.add("N");
            dataList.add("N");
            dataList.add(academy_rawid);
            dataList.add("N");
            dataList.add("Y");
            dataList.add(academy_rawid);
            dataList.add("01");
            // Binds for B: now_dt twice for the month window, then academy and '01'.
            dataList.add(now_dt);
            dataList.add(now_dt);
            dataList.add(academy_rawid);
            dataList.add("01");
            // Binds for C: the class rawid, with null replaced through NulltoValue.NVL and an
            // empty default, compared in the CASE; then the "NC" kind, academy and '01'.
            dataList.add(NulltoValue.NVL(class_rawid, "").toString());
            dataList.add("NC");
            dataList.add(academy_rawid);
            dataList.add("01");
            dataList.add(academy_rawid);
            dataList.add("01");
            // The outer filter binds academy, '01' and user_name unchanged, so any LIKE wildcards
            // must already be in user_name: "ab%" matches names starting with ab, while "ab" needs
            // an exact name.
            dataList.add(user_name);
            rowset = das.select(null, sql, dataList);
        } catch (Exception e) {
            logger.error(e);
        }

        return rowset;
    }

    /**
     * Left-list search over the academy's users whose status is '01' or '03', with two query
     * shapes chosen by comparing the local host address with a fixed literal. After the query,
     * rows in exemption_list are removed and rows in selected_user_list get obj_event "CHECKED",
     * matching on whole ids.
     */
    public LinkedList<Object> getLeftUserListOriginal(String academy_rawid, String selected_user_list, String class_rawid, String exemption_list, String search_type, String search_text, String user_grade) {
        LinkedList<String> dataList = new LinkedList<>();
        LinkedList<Object> rowset = new LinkedList<>();
        String where_condition = "";
        exemption_list = exemption_list.equals("") ? "0" : exemption_list;
        selected_user_list = selected_user_list.equals("") ? "0" : selected_user_list;

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());

            // On the matching host, the search terms become "AND ..." fragments inside the inner
            // user query, and their values are added to whereList in the same order.
            if (InetAddress.getLocalHost().getHostAddress().equals("192.168.0.212")) {
                // bind values for the search conditions, in the order they appear in where_condition
                LinkedList<String> whereList = new LinkedList<>();
                // search_type "U" filters on the user's name and "C" on a class name. Any other
                // type ignores search_text.
                if (!search_text.equals("")) {
                    if (search_type.equals("U")){
                        where_condition = "AND UM.NAME LIKE ? ";
                        whereList.add(search_text);
                    }
                    else if(search_type.equals("C")){
                        where_condition = "AND CM.CLASS_NAME LIKE ? ";
                        whereList.add(search_text);
                    }
                }
                // The grade filter compares against CM2, the CODE_MST row of category GRADE_CD
                // that matches the user's GRADE_CD.
                if (!user_grade.equals("")) {
                    where_condition = where_condition.concat("AND CM2.CODE = ? ");
                    whereList.add(user_grade);
                }
                // The inner UM groups by user and class link, so a user in several classes yields
                // several rows. OBJ_EVENT is 'CHECKED' only on the row for class_rawid, and
                // DISTINCT merges only identical rows. UC counts distinct report companies from
                // the first day of the current week to the last day of the month: with
                // TO_CHAR(SYSDATE, 'D') equal to 4, the start is three days back. NC counts
                // companies from the user's own current book links.
                sql = "SELECT DISTINCT UM.RAWID, UM.USER_NAME, NVL(CC.CLASS_CNT, 0) CLASS_CNT, NVL(NC.NOW_USE_CNT, 0) NOW_USE_CNT, NVL(UC.USE_CNT, 0) USE_CNT, UM.OBJ_EVENT "
                        + "FROM ( "
                        + "    SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, "
                        + "    CASE "
                        + "        WHEN CU.CLASS_RAWID = ? THEN 'CHECKED' "
                        + "        ELSE '' "
                        + "    END OBJ_EVENT "
                        + "    FROM USER_MST UM "
                        + "    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID "
                        + "    LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID "
                        + "	 LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = UM.GRADE_CD "
                        + "    WHERE UM.ACADEMY_RAWID = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) "
                        + where_condition
                        + "    GROUP BY UM.RAWID, UM.NAME, UM.USER_ID, CU.CLASS_RAWID "
                        + ") UM "
                        + "LEFT JOIN ( "
                        + "    SELECT UM.RAWID, COUNT(CU.CLASS_RAWID) CLASS_CNT "
                        + "    FROM CLASS_MST CM "
                        + "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID "
                        + "    INNER JOIN USER_MST UM ON UM.ACADEMY_RAWID = ? "
                        + "    AND UM.RAWID = CU.USER_RAWID "
                        + "    WHERE CM.ACADEMY_RAWID = ? "
                        + "    AND CM.CLASS_KIND_CD = ? "
                        + "    GROUP BY UM.RAWID "
                        + ") CC ON CC.RAWID = UM.RAWID "
                        + "LEFT JOIN ( "
                        + "    SELECT UB.USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) NOW_USE_CNT "
                        + "    FROM USER_BOOK_LINK_MST UB "
                        + "    INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID "
                        + "    AND BM.DEL_YN = ? "
                        + "    INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
                        + "    AND PM.SELECT_YN = ? "
                        + "    WHERE UB.ACADEMY_RAWID = ? "
                        + "    AND UB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') "
                        + "    AND UB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') "
                        + "    GROUP BY UB.USER_RAWID "
                        + ") NC ON NC.USER_RAWID = UM.RAWID "
                        + "LEFT JOIN ( "
                        + "    SELECT USER_RAWID, COUNT(COMPANY_CD) USE_CNT "
                        + "    FROM ( "
                        + "        SELECT USER_RAWID, COMPANY_CD "
                        + "        FROM USER_DAILY_PARTNER_REPORT UD "
                        + "        WHERE USER_RAWID IN ( "
                        + "            SELECT RAWID FROM USER_MST "
                        + "            WHERE ACADEMY_RAWID = ? AND "
                        + "            (USER_STATUS_CD = ? OR USER_STATUS_CD = ?) "
                        + "        ) "
                        + "        AND CHECK_DT >= TO_CHAR(SYSDATE - (TO_CHAR(SYSDATE, 'D') - 1), 'YYYY-MM-DD') "
                        + "        AND CHECK_DT <= TO_CHAR(LAST_DAY(SYSDATE), 'YYYY-MM-DD') "
                        + "        GROUP BY USER_RAWID, COMPANY_CD "
                        + "    ) "
                        + "    GROUP BY USER_RAWID "
                        + ") UC ON UC.USER_RAWID = UM.RAWID "
                        + "ORDER BY CLASS_CNT, USER_NAME ";
                // Bind order: class_rawid for the CASE, the GRADE_CD category, academy, two status
                // codes, then the search values. These are followed by academy twice and the kind
                // for CC, BM.DEL_YN, PM.SELECT_YN and academy for NC, and academy plus two status
                // codes for UC.
                dataList.add(class_rawid);
                dataList.add("GRADE_CD");
                dataList.add(academy_rawid);
                dataList.add("01");
                dataList.add("03");
                // The search values go here because where_condition sits inside the inner UM
                // query, after its status placeholders and before the CC join.
                dataList.addAll(whereList);
                dataList.add(academy_rawid);
                dataList.add(academy_rawid);
                dataList.add("NC");
                dataList.add("N");
                dataList.add("Y");
                dataList.add(academy_rawid);
                dataList.add(academy_rawid);
                dataList.add("01");
                dataList.add("03");
            }
            else {
                // Other-host shape: every subquery is limited to the academy's users whose DEL_YN
                // is 'N' and whose status is '01' or '03'. The optional filters replace the
                // literal token ":where_condition", which sits after all subqueries, so their bind
                // values are appended last.
                sql = "/* use:WEB; method-name:" + getClass().getName() + "*/";
                sql = sql + " SELECT DISTINCT UM.RAWID, UM.USER_NAME,  \n";
                sql = sql + "NVL(A.CLASS_CNT, 0) CLASS_CNT, NVL(B.NOW_USE_CNT, 0) NOW_USE_CNT, \n";
                sql = sql + "NVL(C.USE_CNT, 0) USE_CNT, D.OBJ_EVENT \n";
                sql = sql + "FROM ( \n";
                sql = sql + "    SELECT RAWID, NAME||'['||USER_ID||']' USER_NAME, GRADE_CD \n";
                sql = sql + "    FROM USER_MST \n";
                sql = sql + "    WHERE DEL_YN = 'N' AND (USER_STATUS_CD = ? OR USER_STATUS_CD = ?) AND ACADEMY_RAWID = ? \n";
                sql = sql + ") UM \n";
                sql = sql + "LEFT JOIN ( \n";
                sql = sql + "    SELECT USER_RAWID, COUNT(CLASS_RAWID) CLASS_CNT \n";
                sql = sql + "    FROM CLASS_USER_LINK_MST  \n";
                sql = sql + "    WHERE USER_RAWID IN ( \n";
                sql = sql + "        SELECT RAWID \n";
                sql = sql + "        FROM USER_MST \n";
                sql = sql + "        WHERE DEL_YN = 'N' AND (USER_STATUS_CD = ? OR USER_STATUS_CD = ?) AND ACADEMY_RAWID = ? \n";
                sql = sql + "    ) AND CLASS_KIND_CD = 'NC' \n";
                sql = sql + "    GROUP BY USER_RAWID \n";
                sql = sql + ") A ON A.USER_RAWID = UM.RAWID \n";
                sql = sql + "LEFT JOIN ( \n";
                sql = sql + "    SELECT USER_RAWID, COUNT(COMPANY_CD) NOW_USE_CNT \n";
                sql = sql + "    FROM ( \n";
                sql = sql + "        SELECT DISTINCT CU.USER_RAWID, PM.COMPANY_CD \n";
                sql = sql + "        FROM CLASS_USER_LINK_MST CU \n";
                sql = sql + "        INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID \n";
                sql = sql + "        INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n";
                sql = sql + "        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n";
                sql = sql + "        WHERE CU.USER_RAWID IN ( \n";
                sql = sql + "            SELECT RAWID \n";
                sql = sql + "            FROM USER_MST \n";
                sql = sql + "            WHERE DEL_YN = ? AND (USER_STATUS_CD = ? OR USER_STATUS_CD = ?) AND ACADEMY_RAWID = ? \n";
                sql = sql + "        ) AND CB.START_DT < SYSDATE AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n";
                sql = sql + "        AND CU.CLASS_KIND_CD = ? AND PM.SELECT_YN = ? \n";
                sql = sql + "    ) \n";
                sql = sql + "    GROUP BY USER_RAWID \n";
                sql = sql + ") B ON B.USER_RAWID = UM.RAWID \n";
                sql = sql + "LEFT JOIN ( \n";
                sql = sql + "    SELECT USER_RAWID, COUNT(COMPANY_CD) USE_CNT \n";
                sql = sql + "    FROM ( \n";
                sql = sql + "        SELECT DISTINCT USER_RAWID, COMPANY_CD \n";
                sql = sql + "        FROM USER_DAILY_PARTNER_REPORT  \n";
                sql = sql + "        WHERE USER_RAWID IN ( \n";
                sql = sql + "            SELECT RAWID \n";
                sql = sql + "            FROM USER_MST \n";
                sql = sql + "            WHERE DEL_YN = ? AND (USER_STATUS_CD = ? OR USER_STATUS_CD = ?) AND ACADEMY_RAWID = ? \n";
                sql = sql + "        ) AND CHECK_DT BETWEEN TO_CHAR(SYSDATE, 'YYYY-MM')||'-01' AND TO_CHAR(LAST_DAY(SYSDATE), 'YYYY-MM-DD') \n";
                sql = sql + "    ) \n";
                sql = sql + "    GROUP BY USER_RAWID \n";
                sql = sql + ") C ON C.USER_RAWID = UM.RAWID \n";
                sql = sql + "LEFT JOIN ( \n";
                sql = sql + "    SELECT USER_RAWID, \n";
                sql = sql + "    CASE \n";
                // D marks a class link 'CHECKED' when it is to class_rawid or the user is in
                // exemption_list; exemption_list is also pasted into NOT IN just below, so it must
                // be a plain id list.
                sql = sql + "        WHEN CLASS_RAWID = ? OR USER_RAWID IN ("+exemption_list+") THEN 'CHECKED' \n";
                sql = sql + "    END OBJ_EVENT \n";
                sql = sql + "    FROM CLASS_USER_LINK_MST \n";
                sql = sql + "    WHERE USER_RAWID IN ( \n";
                sql = sql + "        SELECT RAWID \n";
                sql = sql + "        FROM USER_MST \n";
                sql = sql + "        WHERE DEL_YN = ? AND (USER_STATUS_CD = ? OR USER_STATUS_CD = ?) AND ACADEMY_RAWID = ? \n";
                sql = sql + "		 AND "
                        + "RAWID NOT IN ("+exemption_list+") \n ";
				sql += "    ) AND CLASS_KIND_CD = 'NC' \n) D ON D.USER_RAWID = UM.RAWID \n";
                sql = sql + ":where_condition";
                // DECODE maps a CLASS_CNT of 0 to 1 and anything else to 2, so users with no
                // classes sort first, then by name; for example, CLASS_CNT 0 sorts before
                // CLASS_CNT 3.
                sql = sql + "ORDER BY DECODE(CLASS_CNT, 0, 1, 2), USER_NAME \n";

                // Bind order: UM (two status codes, academy), A (two status codes, academy), B
                // (DEL_YN, two status codes, academy, "NC", PM.SELECT_YN), C (DEL_YN, two status
                // codes, academy), D (class_rawid, DEL_YN, two status codes, academy).
                dataList.add("01");
                dataList.add("03");
                dataList.add(academy_rawid);
                dataList.add("01");
                dataList.add("03");
                dataList.add(academy_rawid);
                dataList.add("N");
                dataList.add("01");
                dataList.add("03");
                dataList.add(academy_rawid);
                dataList.add("NC");
                dataList.add("Y");
                dataList.add("N");
                dataList.add("01");
                dataList.add("03");
                dataList.add(academy_rawid);
                dataList.add(class_rawid);
                dataList.add("N");
                dataList.add("01");
                dataList.add("03");
                dataList.add(academy_rawid);
                // With no search text and no grade, the token is removed and nothing more is
                // bound.
                if (search_text.equals("") && user_grade.equals("")) {
                    sql = sql.replace(":where_condition", "");
                }
                else {
                    // Otherwise the WHERE always excludes current members of class_rawid and the
                    // exempted ids, and its class_rawid bind goes first among the condition
                    // values.
                    where_condition = "WHERE UM.RAWID NOT IN ( \n ";
                    where_condition += "    SELECT USER_RAWID \n";
                    where_condition += "    FROM CLASS_USER_LINK_MST \n";
                    where_condition += "    WHERE CLASS_RAWID = ? AND CLASS_KIND_CD = 'NC' \n";
                    where_condition += "    UNION \n";
                    where_condition += "    SELECT RAWID  \n";
                    where_condition += "    FROM USER_MST \n";
                    where_condition += "    WHERE RAWID IN ("+exemption_list+") \n ";
                    where_condition += ") \n";
                    dataList.add(class_rawid);

                    if (!user_grade.equals("")) {
                        where_condition = where_condition.concat("AND UM.GRADE_CD = ? \n");
                        dataList.add(user_grade);
                    }
                    if (!search_text.equals("")) {
                        // Name search restricts to users whose DEL_YN, status and academy match
                        // and whose NAME is LIKE search_text. Any other search_type searches class
                        // names within the academy for the "NC" kind.
                        if (search_type.equals("U")){
                            where_condition = where_condition.concat(" ");
                            where_condition += "AND UM.RAWID IN ( \n";
                            where_condition += "    SELECT RAWID  \n";
                            where_condition += "    FROM USER_MST  \n";
                            where_condition += "    WHERE DEL_YN = ? AND USER_STATUS_CD = ? AND ACADEMY_RAWID = ? AND NAME LIKE ? \n";
                            where_condition += ") \n";
                            dataList.add("N");
                            dataList.add("01");
                            dataList.add(academy_rawid);
                        }
                        else{
                            where_condition = where_condition.concat(" ");
                            where_condition += "AND UM.RAWID IN ( \n";
                            where_condition += "    SELECT CU.USER_RAWID \n";
                            where_condition += "    FROM CLASS_MST CM \n";
                            where_condition += "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n";
                            where_condition += "    WHERE CM.ACADEMY_RAWID = ? AND CM.CLASS_KIND_CD = ? AND CM.CLASS_NAME LIKE ? \n";
                            where_condition += ") \n";
                            dataList.add(academy_rawid);
                            dataList.add("NC");
                        }
                        // search_text is bound last for both search types because its LIKE
                        // placeholder ends either subquery.
                        dataList.add(search_text);
                    }
                    // Only the first placeholder-free token is replaced; the bind list built above
                    // already matches the placeholders inside where_condition.
                    sql = sql.replace(":where_condition", where_condition);
                }
            }
            rowset = das.select(null, sql, dataList);
            // Post-filter over the returned maps, read by lower-case keys. Wrapping both the list
            // and the id in commas makes the match whole-id only: with exemption_list "12,5", id 2
            // is looked up as ",2," in ",12,5," and is not found, so a substring does not count.
            // Ids must be separated by bare commas; "12, 5" would not match id 5.
            for(int i = 0; i < rowset.size(); i++){
                LinkedHashMap<Object, Object> temp = (LinkedHashMap)rowset.get(i);
                if((","+exemption_list+",").indexOf(","+temp.get("rawid")+",") != -1){
                    // Removing shifts the next row into index i, so i-- makes the loop read that
                    // row next instead of skipping it.
                    rowset.remove(i);
                    i--;
                }
                else if((","+selected_user_list+",").indexOf(","+temp.get("rawid")+",") != -1){
                    // Mutates the row map in place so the caller sees the selected users marked
                    // even when the query did not mark them.
                    temp.put("obj_event", "CHECKED");
                }
            }
        } catch (Exception e) {
            logger.error(e);
        }

        return rowset;
    }

    /**
     * Left-list search for an academy's users with DEL_YN 'N' and status '01' or '03', filtered
     * optionally by name LIKE, grade code and class rawid. Exempted ids are then removed and
     * selected ids marked "CHECKED" in the returned maps.
     */
    public LinkedList<Object> getLeftUserList_aca(String academy_rawid, String selected_user_list, String class_rawid,
                                                  String exemption_list, String search_class, String search_text, String search_grade) {
        LinkedList<String> dataList = new LinkedList<>();
        LinkedList<Object> rowset = new LinkedList<>();
        String where_condition = "";
        // bind values for the search conditions, in the order they appear in where_condition
        LinkedList<String> whereList = new LinkedList<>();
        exemption_list = exemption_list.equals("") ? "0" : exemption_list;
        selected_user_list = selected_user_list.equals("") ? "0" : selected_user_list;

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            checkIdList(exemption_list);

                // Each non-empty search term appends one "AND" fragment and one bind value, in the
                // order name, grade, class; whereList keeps that order for later insertion.
                if (!search_text.equals("")) {
                        where_condition = "AND UM.NAME LIKE ? ";
                        whereList.add(search_text);
                }
                if (!search_grade.equals("")) {
                    where_condition = where_condition.concat("AND CM2.CODE = ? ");
                    whereList.add(search_grade);
                }
                if (!search_class.equals("")) {
                    where_condition = where_condition.concat("AND CM.RAWID = ? ");
                    whereList.add(search_class);
                }
                // The inner UM groups by user and class link, so with several classes a user
                // yields several rows until DISTINCT merges identical ones. CC counts the user's
                // class links of the bound kind in the academy. NC counts distinct partner
                // companies of the books linked to the user's classes whose END_DT is today or
                // later. UC counts distinct companies reported from the start of the current week
                // to the month's last day.
                sql = "SELECT DISTINCT UM.RAWID, UM.USER_NAME, NVL(CC.CLASS_CNT, 0) CLASS_CNT, \n"
                        + "NVL(NC.NOW_USE_CNT, 0) NOW_USE_CNT, NVL(UC.USE_CNT, 0) USE_CNT, \n"
                        + "UM.OBJ_EVENT \n"
                        + "FROM ( \n"
                        + "    SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, \n"
                        + "    CASE \n";
                if (exemption_list.equals("0")) {
                    sql    += "        WHEN CU.CLASS_RAWID = ? THEN 'CHECKED' \n";
                } else {
                    sql    += "        WHEN UM.RAWID IN ("+exemption_list+") THEN 'CHECKED' \n";
                }
                sql    += "        ELSE '' \n"
                        + "    END OBJ_EVENT \n"
                        + "    FROM USER_MST UM \n"
                        + "    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID \n"
                        + "    LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n"
                        + "	 LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = UM.GRADE_CD \n"
                        + "    WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n"
                        + where_condition
                        + "    GROUP BY UM.RAWID, UM.NAME, UM.USER_ID, CU.CLASS_RAWID \n"
                        + ") UM \n"
                        + "LEFT JOIN ( \n"
                        + "    SELECT UM.RAWID, COUNT(CU.CLASS_RAWID) CLASS_CNT \n"
                        + "    FROM CLASS_MST CM \n"
                        + "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n"
                        + "    INNER JOIN USER_MST UM ON UM.ACADEMY_RAWID = ? \n"
                        + "    AND UM.RAWID = CU.USER_RAWID \n"
                        + "    WHERE CM.ACADEMY_RAWID = ? \n"
                        + "    AND CM.CLASS_KIND_CD = ? \n"
                        + "    GROUP BY UM.RAWID \n"
                        + ") CC ON CC.RAWID = UM.RAWID \n"
                        + "LEFT JOIN ( \n"
                        + "    SELECT UM.RAWID USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) NOW_USE_CNT \n"
                        + "    FROM USER_MST UM \n"
                        + "    INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID=UM.RAWID \n"
                        + "	 INNER JOIN CLASS_MST CM ON CM.RAWID=CLM.CLASS_RAWID AND CM.ACADEMY_RAWID=UM.ACADEMY_RAWID \n"
                        + "	 INNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.CLASS_RAWID=CM.RAWID AND CBM.ACADEMY_RAWID=UM.ACADEMY_RAWID \n"
                        + "	 AND CBM.END_DT >= TO_CHAR(SYSDATE, 'yyyy-mm-dd') \n"
                        + "    INNER JOIN BOOK_MST BM ON BM.RAWID = CBM.BOOK_RAWID AND BM.DEL_YN = ? \n"
                        + "	 INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD =BM.COMPANY_CD AND PM.SELECT_YN = ? \n"
            			+ "    WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n"
                        + "    GROUP BY UM.RAWID \n"
                        + ") NC ON NC.USER_RAWID = UM.RAWID \n"
                        + "LEFT JOIN ( \n"
                        + "    SELECT USER_RAWID, COUNT(COMPANY_CD) USE_CNT \n"
                        + "    FROM ( \n"
                        + "        SELECT USER_RAWID, COMPANY_CD \n"
                        + "        FROM USER_DAILY_PARTNER_REPORT UD \n"
                        + "        WHERE USER_RAWID IN ( \n"
                        + "            SELECT RAWID FROM USER_MST \n"
                        + "            WHERE ACADEMY_RAWID = ? AND \n"
                        + "            (USER_STATUS_CD = ? OR USER_STATUS_CD = ?) AND DEL_YN = ? \n"
                        + "        ) \n"
                        + "        AND CHECK_DT >= TO_CHAR(SYSDATE - (TO_CHAR(SYSDATE, 'D') - 1), 'YYYY-MM-DD') \n"
                        + "        AND CHECK_DT <= TO_CHAR(LAST_DAY(SYSDATE), 'YYYY-MM-DD') \n"
                        + "        GROUP BY USER_RAWID, COMPANY_CD \n"
                        + "    ) \n"
                        + "    GROUP BY USER_RAWID \n"
                        + ") UC ON UC.USER_RAWID = UM.RAWID \n"
                        + "ORDER BY CLASS_CNT, USER_NAME \n";
				// Binds class_rawid only when the CASE above uses the placeholder form; this keeps
				// the bind list aligned in both cases.
				if (exemption_list.equals("0")) {
					dataList.add(class_rawid);
				}
                dataList.add("GRADE_CD");
                dataList.add(academy_rawid);
                dataList.add("N");
                dataList.add("01");
                dataList.add("03");
                // After the inner query's GRADE_CD category, academy, DEL_YN and two status codes
                // come the search values. Then follow CC (academy twice, "NC"), NC (BM.DEL_YN,
                // PM.SELECT_YN, academy, DEL_YN, two status codes) and UC (academy, two status
                // codes, DEL_YN).
                dataList.addAll(whereList);
                dataList.add(academy_rawid);
                dataList.add(academy_rawid);
                dataList.add("NC");
                dataList.add("N");
                dataList.add("Y");
                dataList.add(academy_rawid);
				dataList.add("N");
				dataList.add("01");
				dataList.add("03");
                dataList.add(academy_rawid);
                dataList.add("01");
                dataList.add("03");
				dataList.add("N");
                rowset = das.select(null, sql, dataList);
                // Same whole-id post-filter as in getLeftUserListOriginal: exempted rows are
                // removed with i-- to avoid skipping, and selected rows get obj_event "CHECKED".
                for(int i = 0; i < rowset.size(); i++){
                    LinkedHashMap<Object, Object> temp = (LinkedHashMap)rowset.get(i);
                    if((","+exemption_list+",").indexOf(","+temp.get("rawid")+",") != -1){
                        rowset.remove(i);
                        i--;
                    }
                    else if((","+selected_user_list+",").indexOf(","+temp.get("rawid")+",") != -1){
                        temp.put("obj_event", "CHECKED");
                    }
                }
        } catch (Exception e) {
            logger.error(e);
        }

        return rowset;
    }

    /**
     * Left-list search like getLeftUserList_aca, without OBJ_EVENT. It always excludes current
     * members of class_rawid inside the query. The caller may choose the sort through ord_by and
     * ord_sc.
     */
    public LinkedList<Object> getLeftUserList_aca2013(String academy_rawid, String selected_user_list, String class_rawid,
            String exemption_list, String search_class, String search_text, String search_grade, String ord_by, String ord_sc) {
        LinkedList<String> dataList = new LinkedList<>();
        LinkedList<Object> rowset = new LinkedList<>();
        String where_condition = "";
        // bind values for the search conditions, in the order they appear in where_condition
        LinkedList<String> whereList = new LinkedList<>();
        exemption_list = exemption_list.equals("") ? "0" : exemption_list;
        selected_user_list = selected_user_list.equals("") ? "0" : selected_user_list;

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());

            if (!search_text.equals("")) {
                where_condition = "AND UM.NAME LIKE ? ";
                whereList.add(search_text);
            }
            if (!search_grade.equals("")) {
                where_condition = where_condition.concat("AND CM2.CODE = ? ");
                whereList.add(search_grade);
            }
            if (!search_class.equals("")) {
                where_condition = where_condition.concat("AND CM.RAWID = ? ");
                whereList.add(search_class);
            }
            // An empty ord_by keeps the default sort by class count, then name. Otherwise both
            // parts must pass checkOrder before being concatenated: for example, "USE_CNT" and
            // "DESC" give " ORDER BY USE_CNT DESC".
            if (ord_by.equals("")) {
                ord_by = "ORDER BY CLASS_CNT ,USER_NAME ";
            } else {
                checkOrder(ord_by, ord_sc);
                ord_by = " ORDER BY " + ord_by + " " + ord_sc;
            }
            // The NOT IN subquery after the search fragment removes every user linked to
            // class_rawid, so its bind follows the search values. CC here counts only links of
            // users whose DEL_YN and status match.
            sql = "SELECT DISTINCT UM.RAWID, UM.USER_NAME, NVL(CC.CLASS_CNT, 0) CLASS_CNT, \n"
                    + "NVL(NC.NOW_USE_CNT, 0) NOW_USE_CNT, NVL(UC.USE_CNT, 0) USE_CNT \n"
                    + "FROM ( \n"
                    + "    SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, UM.USER_ID \n"
                    + "    FROM USER_MST UM \n"
                    + "    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID \n"
                    + "    LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n"
                    + "	 LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = UM.GRADE_CD \n"
                    + "    WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n"
                    + where_condition
                    + "\t AND UM.RAWID NOT IN ( \n"
                    + "\t \tSELECT UM.RAWID FROM CLASS_USER_LINK_MST CU \n"
                    + "\t \tINNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \t \tWHERE CU.CLASS_RAWID = ? \n"
                    + "\t ) \n"
                    + "    GROUP BY UM.RAWID, UM.NAME, UM.USER_ID, CU.CLASS_RAWID \n"
                    + ") UM \n"
                    + "LEFT JOIN ( \n"
                    + "    SELECT UM.RAWID, COUNT(CU.CLASS_RAWID) CLASS_CNT \n"
                    + "    FROM CLASS_MST CM \n"
                    + "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n"
                    + "    INNER JOIN USER_MST UM ON UM.ACADEMY_RAWID = ? \n"
                    + "    AND UM.RAWID = CU.USER_RAWID AND UM.DEL_YN = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n"
                    + "    WHERE CM.ACADEMY_RAWID = ? \n"
                    + "    AND CM.CLASS_KIND_CD = ? \n"
                    + "    GROUP BY UM.RAWID \n"
                    + ") CC ON CC.RAWID = UM.RAWID \n"
                    + "LEFT JOIN ( \n"
                    + "    SELECT UM.RAWID USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) NOW_USE_CNT \n"
                    + "    FROM USER_MST UM \n"
                    + "    INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID=UM.RAWID \n"
                    + "	 INNER JOIN CLASS_MST CM ON CM.RAWID=CLM.CLASS_RAWID AND CM.ACADEMY_RAWID=UM.ACADEMY_RAWID \n"
                    + "	 INNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.CLASS_RAWID=CM.RAWID AND CBM.ACADEMY_RAWID=UM.ACADEMY_RAWID \n"
                    + "	 AND CBM.END_DT >= TO_CHAR(SYSDATE, 'yyyy-mm-dd') \n"
                    + "    INNER JOIN BOOK_MST BM ON BM.RAWID = CBM.BOOK_RAWID AND BM.DEL_YN = ? \n"
                    + "	 INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD =BM.COMPANY_CD AND PM.SELECT_YN = ? \n"
                    + "    WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n"
                    + "    GROUP BY UM.RAWID \n"
                    + ") NC ON NC.USER_RAWID = UM.RAWID \n"
                    + "LEFT JOIN ( \n"
                    + "    SELECT USER_RAWID, COUNT(COMPANY_CD) USE_CNT \n"
                    + "    FROM ( \n"
                    + "        SELECT USER_RAWID, COMPANY_CD \n"
                    + "        FROM USER_DAILY_PARTNER_REPORT UD \n"
                    + "        WHERE USER_RAWID IN ( \n"
                    + "            SELECT RAWID FROM USER_MST \n"
                    + "            WHERE ACADEMY_RAWID = ? AND \n"
                    + "            (USER_STATUS_CD = ? OR USER_STATUS_CD = ?) AND DEL_YN = ? \n"
                    + "        ) \n"
                    + "        AND CHECK_DT >= TO_CHAR(SYSDATE - (TO_CHAR(SYSDATE, 'D') - 1), 'YYYY-MM-DD') \n"
                    + "        AND CHECK_DT <= TO_CHAR(LAST_DAY(SYSDATE), 'YYYY-MM-DD') \n"
                    + "        GROUP BY USER_RAWID, COMPANY_CD \n"
                    + "    ) \n"
                    + "    GROUP BY USER_RAWID \n"
                    + ") UC ON UC.USER_RAWID = UM.RAWID \n"
                    + ord_by;
            dataList.add("GRADE_CD");
            dataList.add(academy_rawid);
            dataList.add("N");
            dataList.add("01");
            dataList.add("03");
            dataList.addAll(whereList);
            // class_rawid for the member exclusion, then CC (academy, DEL_YN, two status codes,
            // academy, "NC"), NC (BM.DEL_YN, PM.SELECT_YN, academy, DEL_YN, two status codes) and
            // UC (academy, two status codes, DEL_YN).
            dataList.add(class_rawid);
            dataList.add(academy_rawid);
            dataList.add("N");
            dataList.add("01");
            dataList.add("03");
            dataList.add(academy_rawid);
            dataList.add("NC");
            dataList.add("N");
            dataList.add("Y");
            dataList.add(academy_rawid);
            dataList.add("N");
            dataList.add("01");
            dataList.add("03");
            dataList.add(academy_rawid);
            dataList.add("01");
            dataList.add("03");
            dataList.add("N");
            // Runs the query; failures from checkOrder or the database are logged, and the list
            // returned is empty.
            rowset = das.select(null, sql, dataList);
        } catch (Exception e) {
            logger.error(e);
        }

        return rowset;
    }

    /**
     * Same search as getLeftUserList_aca, except that OBJ_EVENT is always '' in the SQL. Selection
     * and exemption are applied only in the loop after the query, so exemption_list is never
     * pasted into SQL here.
     */
    public LinkedList<Object> getLeftUserList_aca_1(String academy_rawid, String selected_user_list, String class_rawid,
											  String exemption_list, String search_class, String search_text, String search_grade) {
		LinkedList<String> dataList = new LinkedList<>();
		LinkedList<Object> rowset = new LinkedList<>();
		String where_condition = "";
		// bind values for the search conditions, in the order they appear in where_condition
		LinkedList<String> whereList = new LinkedList<>();
		exemption_list = exemption_list.equals("") ? "0" : exemption_list;
		selected_user_list = selected_user_list.equals("") ? "0" : selected_user_list;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			if (!search_text.equals("")) {
				where_condition = "AND UM.NAME LIKE ? ";
				whereList.add(search_text);
			}
			if (!search_grade.equals("")) {
				where_condition = where_condition.concat("AND CM2.CODE = ? ");
				whereList.add(search_grade);
			}
			if (!search_class.equals("")) {
				where_condition = where_condition.concat("AND CM.RAWID = ? ");
				whereList.add(search_class);
			}
			// With OBJ_EVENT constant, the rows a user gets per class link are identical and
			// DISTINCT merges them into one row per user.
			sql = "SELECT DISTINCT UM.RAWID, UM.USER_NAME, NVL(CC.CLASS_CNT, 0) CLASS_CNT, \n"
					+ "NVL(NC.NOW_USE_CNT, 0) NOW_USE_CNT, NVL(UC.USE_CNT, 0) USE_CNT, \n"
					+ "UM.OBJ_EVENT \n"
					+ "FROM ( \n"
					+ "    SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, \n"
					+ "    '' OBJ_EVENT \n"
					+ "    FROM USER_MST UM \n"
					+ "    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID \n"
					+ "    LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n"
					+ "	 LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = UM.GRADE_CD \n"
					+ "    WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n"
					+ where_condition
					+ "    GROUP BY UM.RAWID, UM.NAME, UM.USER_ID, CU.CLASS_RAWID \n"
					+ ") UM \n"
					+ "LEFT JOIN ( \n"
					+ "    SELECT UM.RAWID, COUNT(CU.CLASS_RAWID) CLASS_CNT \n"
					+ "    FROM CLASS_MST CM \n"
					+ "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n"
					+ "    INNER JOIN USER_MST UM ON UM.ACADEMY_RAWID = ? \n"
					+ "    AND UM.RAWID = CU.USER_RAWID \n"
					+ "    WHERE CM.ACADEMY_RAWID = ? \n"
					+ "    AND CM.CLASS_KIND_CD = ? \n"
					+ "    GROUP BY UM.RAWID \n"
					+ ") CC ON CC.RAWID = UM.RAWID \n"
					+ "LEFT JOIN ( \n"
					+ "    SELECT UM.RAWID USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) NOW_USE_CNT \n"
					+ "    FROM USER_MST UM \n"
					+ "    INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID=UM.RAWID \n"
					+ "	 INNER JOIN CLASS_MST CM ON CM.RAWID=CLM.CLASS_RAWID AND CM.ACADEMY_RAWID=UM.ACADEMY_RAWID \n"
					+ "	 INNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.CLASS_RAWID=CM.RAWID AND CBM.ACADEMY_RAWID=UM.ACADEMY_RAWID \n"
					+ "	 AND CBM.END_DT >= TO_CHAR(SYSDATE, 'yyyy-mm-dd') \n"
					+ "    INNER JOIN BOOK_MST BM ON BM.RAWID = CBM.BOOK_RAWID AND BM.DEL_YN = ? \n"
					+ "	 INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD =BM.COMPANY_CD AND PM.SELECT_YN = ? \n"
					+ "    WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n"
					+ "    GROUP BY UM.RAWID \n"
					+ ") NC ON NC.USER_RAWID = UM.RAWID \n"
					+ "LEFT JOIN ( \n"
					+ "    SELECT USER_RAWID, COUNT(COMPANY_CD) USE_CNT \n"
					+ "    FROM ( \n"
					+ "        SELECT USER_RAWID, COMPANY_CD \n"
					+ "        FROM USER_DAILY_PARTNER_REPORT UD \n"
					+ "        WHERE USER_RAWID IN ( \n"
					+ "            SELECT RAWID FROM USER_MST \n"
					+ "            WHERE ACADEMY_RAWID = ? AND \n"
					+ "            (USER_STATUS_CD = ? OR USER_STATUS_CD = ?) AND DEL_YN = ? \n"
					+ "        ) \n"
					+ "        AND CHECK_DT >= TO_CHAR(SYSDATE - (TO_CHAR(SYSDATE, 'D') - 1), 'YYYY-MM-DD') \n"
					+ "        AND CHECK_DT <= TO_CHAR(LAST_DAY(SYSDATE), 'YYYY-MM-DD') \n"
					+ "        GROUP BY USER_RAWID, COMPANY_CD \n"
					+ "    ) \n"
					+ "    GROUP BY USER_RAWID \n"
					+ ") UC ON UC.USER_RAWID = UM.RAWID \n"
					+ "ORDER BY CLASS_CNT, USER_NAME \n";
			// Same bind sequence as getLeftUserList_aca without the leading class_rawid, since
			// this query's OBJ_EVENT has no placeholder.
			dataList.add("GRADE_CD");
			dataList.add(academy_rawid);
			dataList.add("N");
			dataList.add("01");
			dataList.add("03");
			dataList.addAll(whereList);
			dataList.add(academy_rawid);
			dataList.add(academy_rawid);
			dataList.add("NC");
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("N");
			dataList.add("01");
			dataList.add("03");
			dataList.add(academy_rawid);
			dataList.add("01");
			dataList.add("03");
			dataList.add("N");
			rowset = das.select(null, sql, dataList);

			// Removes rows whose id appears as a whole entry in exemption_list, stepping i back
			// after each removal. Rows in selected_user_list get obj_event "CHECKED".
			for(int i = 0; i < rowset.size(); i++){
				LinkedHashMap<Object, Object> temp = (LinkedHashMap)rowset.get(i);
				if((","+exemption_list+",").indexOf(","+temp.get("rawid")+",") != -1){
					rowset.remove(i);
					i--;
				}
				else if((","+selected_user_list+",").indexOf(","+temp.get("rawid")+",") != -1){
					temp.put("obj_event", "CHECKED");
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

    /**
     * Sortable search like getLeftUserList_aca2013, but the query excludes the ids in
     * exemption_list rather than the members of class_rawid, and no row carries OBJ_EVENT.
     */
    public LinkedList<Object> getLeftUserList_aca2013_1(String academy_rawid, String selected_user_list, String class_rawid,
												  String exemption_list, String search_class, String search_text, String search_grade, String ord_by, String ord_sc) {
		LinkedList<String> dataList = new LinkedList<>();
		LinkedList<Object> rowset = new LinkedList<>();
		String where_condition = "";
		// bind values for the search conditions, in the order they appear in where_condition
		LinkedList<String> whereList = new LinkedList<>();
		exemption_list = exemption_list.equals("") ? "0" : exemption_list;
		selected_user_list = selected_user_list.equals("") ? "0" : selected_user_list;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			checkIdList(exemption_list);

			if (!search_text.equals("")) {
				where_condition = "AND UM.NAME LIKE ? ";
				whereList.add(search_text);
			}
			if (!search_grade.equals("")) {
				where_condition = where_condition.concat("AND CM2.CODE = ? ");
				whereList.add(search_grade);
			}
			if (!search_class.equals("")) {
				where_condition = where_condition.concat("AND CM.RAWID = ? ");
				whereList.add(search_class);
			}
			if (ord_by.equals("")) {
				ord_by = "ORDER BY CLASS_CNT ,USER_NAME ";
			} else {
				checkOrder(ord_by, ord_sc);
				ord_by = " ORDER BY " + ord_by + " " + ord_sc;
			}
			// The exemption filter sits inside the inner UM query after the search fragment, so it
			// adds no bind and the values match the getLeftUserList_aca_1 sequence.
			sql = "SELECT DISTINCT UM.RAWID, UM.USER_NAME, NVL(CC.CLASS_CNT, 0) CLASS_CNT, \n"
					+ "NVL(NC.NOW_USE_CNT, 0) NOW_USE_CNT, NVL(UC.USE_CNT, 0) USE_CNT \n"
					+ "FROM ( \n"
					+ "    SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME \n"
					+ "    FROM USER_MST UM \n"
					+ "    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID \n"
					+ "    LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n"
					+ "	 LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = UM.GRADE_CD \n"
					+ "    WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n"
					+ where_condition
					+ "    AND UM.RAWID NOT IN ("+exemption_list+") \n"
					+ "    GROUP BY UM.RAWID, UM.NAME, UM.USER_ID, CU.CLASS_RAWID \n"
					+ ") UM \n"
					+ "LEFT JOIN ( \n"
					+ "    SELECT UM.RAWID, COUNT(CU.CLASS_RAWID) CLASS_CNT \n"
					+ "    FROM CLASS_MST CM \n"
					+ "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n"
					+ "    INNER JOIN USER_MST UM ON UM.ACADEMY_RAWID = ? \n"
					+ "    AND UM.RAWID = CU.USER_RAWID \n"
					+ "    WHERE CM.ACADEMY_RAWID = ? \n"
					+ "    AND CM.CLASS_KIND_CD = ? \n"
					+ "    GROUP BY UM.RAWID \n"
					+ ") CC ON CC.RAWID = UM.RAWID \n"
					+ "LEFT JOIN ( \n"
					+ "    SELECT UM.RAWID USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) NOW_USE_CNT \n"
					+ "    FROM USER_MST UM \n"
					+ "    INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID=UM.RAWID \n"
					+ "	 INNER JOIN CLASS_MST CM ON CM.RAWID=CLM.CLASS_RAWID AND CM.ACADEMY_RAWID=UM.ACADEMY_RAWID \n"
					+ "	 INNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.CLASS_RAWID=CM.RAWID AND CBM.ACADEMY_RAWID=UM.ACADEMY_RAWID \n"
					+ "	 AND CBM.END_DT >= TO_CHAR(SYSDATE, 'yyyy-mm-dd') \n"
					+ "    INNER JOIN BOOK_MST BM ON BM.RAWID = CBM.BOOK_RAWID AND BM.DEL_YN = ? \n"
					+ "	 INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD =BM.COMPANY_CD AND PM.SELECT_YN = ? \n"
					+ "    WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n"
					+ "    GROUP BY UM.RAWID \n"
					+ ") NC ON NC.USER_RAWID = UM.RAWID \n"
					+ "LEFT JOIN ( \n"
					+ "    SELECT USER_RAWID, COUNT(COMPANY_CD) USE_CNT \n"
					+ "    FROM ( \n"
					+ "        SELECT USER_RAWID, COMPANY_CD \n"
					+ "        FROM USER_DAILY_PARTNER_REPORT UD \n"
					+ "        WHERE USER_RAWID IN ( \n"
					+ "            SELECT RAWID FROM USER_MST \n"
					+ "            WHERE ACADEMY_RAWID = ? AND \n"
					+ "            (USER_STATUS_CD = ? OR USER_STATUS_CD = ?) AND DEL_YN = ? \n"
					+ "        ) \n"
					+ "        AND CHECK_DT >= TO_CHAR(SYSDATE - (TO_CHAR(SYSDATE, 'D') - 1), 'YYYY-MM-DD') \n"
					+ "        AND CHECK_DT <= TO_CHAR(LAST_DAY(SYSDATE), 'YYYY-MM-DD') \n"
					+ "        GROUP BY USER_RAWID, COMPANY_CD \n"
					+ "    ) \n"
					+ "    GROUP BY USER_RAWID \n"
					+ ") UC ON UC.USER_RAWID = UM.RAWID \n"
					+ ord_by;
			// Bind order: GRADE_CD category, academy, DEL_YN, two status codes, the search values,
			// then CC (academy twice, "NC"), NC (BM.DEL_YN, PM.SELECT_YN, academy, DEL_YN, two
			// status codes) and UC (academy, two status codes, DEL_YN).
			dataList.add("GRADE_CD");
			dataList.add(academy_rawid);
			dataList.add("N");
			dataList.add("01");
			dataList.add("03");
			dataList.addAll(whereList);
			dataList.add(academy_rawid);
			dataList.add(academy_rawid);
			dataList.add("NC");
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("N");
			dataList.add("01");
			dataList.add("03");
			dataList.add(academy_rawid);
			dataList.add("01");
			dataList.add("03");
			dataList.add("N");
			rowset = das.select(null, sql, dataList);

		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

    /**
     * Returns USER_RAWID, NAME and USER_ID of every user linked to class_rawid, sorted by name.
     */
    public LinkedList getClassUserList(String class_rawid, String orderBy, String user_name) {
        LinkedList<String> dataList = new LinkedList<>();
        LinkedList rowset = new LinkedList<>();
        String order = "ORDER BY UM.NAME ";

        // Any non-empty orderBy, whatever its text, selects descending order; null or empty
        // selects ascending. For example, "x" gives DESC.
        if (orderBy != null && !orderBy.equals("")) {
            order = order.concat("DESC");
        }
        else {
            order = order.concat("ASC");
        }

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());

            sql = "/* use:WEB; method-name:" + getClass().getName() + " */";
            // The ORDER BY fragment is appended directly after the class placeholder, so
            // class_rawid is the only bind value.
            sql += "SELECT CU.USER_RAWID, UM.NAME, UM.USER_ID FROM CLASS_USER_LINK_MST CU INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID WHERE CU.CLASS_RAWID = ?" + order;
            dataList.add(class_rawid);
            rowset = das.select(null, sql, dataList);
        } catch (Exception e) {
            logger.error(e);
        }

        return rowset;
    }

    /**
     * Returns the academy's active users as one list in which SITE tells the two halves apart. 'L'
     * rows are users not in selected_user_list. 'R' rows are users linked to class_rawid or in
     * selected_user_list. Both halves apply the same optional name, grade and class filters.
     */
    public LinkedList<Object> getUserList(String academy_rawid, String selected_user_list, String class_rawid, String search_class, String search_text, String search_grade) {
        LinkedList<String> dataList = new LinkedList<>();
        LinkedList<Object> rowset = new LinkedList<>();
        String where_condition = "";
        // bind values for the search conditions, in the order they appear in where_condition
        LinkedList<String> whereList = new LinkedList<>();
        selected_user_list = selected_user_list.equals("") ? "0" : selected_user_list;

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            // selected_user_list is pasted into both halves' IN and NOT IN clauses, so it is
            // checked after empty becomes "0".
            checkIdList(selected_user_list);

            if (!search_text.equals("")) {
                where_condition = "AND UM.NAME LIKE ? ";
                whereList.add(search_text);
            }
            if (!search_grade.equals("")) {
                where_condition = where_condition.concat("AND CM2.CODE = ? ");
                whereList.add(search_grade);
            }
            if (!search_class.equals("")) {
                where_condition = where_condition.concat("AND CM.RAWID = ? ");
                whereList.add(search_class);
            }
            // UNION, not UNION ALL, drops duplicate (RAWID, USER_NAME, SITE) rows; one row per
            // class link survives only when those three values differ. The NC subquery here has no
            // END_DT bound, so it counts companies from all of the user's class-book links in the
            // academy.
            sql = "SELECT DISTINCT UM.RAWID, UM.USER_NAME, NVL(CC.CLASS_CNT, 0) CLASS_CNT, \n"
                    + "NVL(NC.NOW_USE_CNT, 0) NOW_USE_CNT, NVL(UC.USE_CNT, 0) USE_CNT, SITE \n"
                    + "FROM ( \n"
                    + "    SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, 'L' SITE  \n"
                    + "    FROM USER_MST UM \n"
                    + "    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID \n"
                    + "    LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n"
                    + "	 LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'GRADE_CD' AND CM2.CODE = UM.GRADE_CD \n"
                    + "    WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = 'N' AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') \n"
                    + where_condition
                    + "      and um.rawid not in ("+selected_user_list+") \n"
                    + "    GROUP BY UM.RAWID, UM.NAME, UM.USER_ID, CU.CLASS_RAWID \n"
                    + "    UNION \n"
                    + "    SELECT UM.RAWID, UM.NAME||'['||UM.USER_ID||']' USER_NAME, 'R' SITE\n"
                    + "    FROM USER_MST UM \n"
                    + "    LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID \n"
                    + "    LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n"
                    + "	 LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'GRADE_CD' AND CM2.CODE = UM.GRADE_CD \n"
                    + "    WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = 'N' AND (UM.USER_STATUS_CD = '01' OR UM.USER_STATUS_CD = '03') \n"
                    + where_condition
                    + "      and (CU.CLASS_RAWID = ? or um.rawid in ("+selected_user_list+")) \n"
                    + "    GROUP BY UM.RAWID, UM.NAME, UM.USER_ID, CU.CLASS_RAWID \n"
                    + ") UM \n"
                    + "LEFT JOIN ( \n"
                    + "    SELECT UM.RAWID, COUNT(CU.CLASS_RAWID) CLASS_CNT \n"
                    + "    FROM CLASS_MST CM \n"
                    + "    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n"
                    + "    INNER JOIN USER_MST UM ON UM.ACADEMY_RAWID = ? \n"
                    + "    AND UM.RAWID = CU.USER_RAWID \n"
                    + "    WHERE CM.ACADEMY_RAWID = ? \n"
                    + "    AND CM.CLASS_KIND_CD = ? \n"
                    + "    GROUP BY UM.RAWID \n"
                    + ") CC ON CC.RAWID = UM.RAWID \n"
                    + "LEFT JOIN ( \n"
                    + "    SELECT UM.RAWID USER_RAWID, COUNT(DISTINCT PM.COMPANY_CD) NOW_USE_CNT \n"
                    + "    FROM USER_MST UM \n"
                    + "    INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID=UM.RAWID \n"
                    + "	 INNER JOIN CLASS_MST CM ON CM.RAWID=CLM.CLASS_RAWID AND CM.ACADEMY_RAWID=UM.ACADEMY_RAWID \n"
                    + "	 INNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.CLASS_RAWID=CM.RAWID AND CBM.ACADEMY_RAWID=UM.ACADEMY_RAWID \n"
                    + "    INNER JOIN BOOK_MST BM ON BM.RAWID = CBM.BOOK_RAWID AND BM.DEL_YN = ? \n"
                    + "	 INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD =BM.COMPANY_CD AND PM.SELECT_YN = ? \n"
                    + "    WHERE UM.ACADEMY_RAWID = ? AND UM.DEL_YN = ? AND (UM.USER_STATUS_CD = ? OR UM.USER_STATUS_CD = ?) \n"
                    + "    GROUP BY UM.RAWID \n"
                    + ") NC ON NC.USER_RAWID = UM.RAWID \n"
                    + "LEFT JOIN ( \n"
                    + "    SELECT USER_RAWID, COUNT(COMPANY_CD) USE_CNT \n"
                    + "    FROM ( \n"
                    + "        SELECT USER_RAWID, COMPANY_CD \n"
                    + "        FROM USER_DAILY_PARTNER_REPORT UD \n"
                    + "        WHERE USER_RAWID IN ( \n"
                    + "            SELECT RAWID FROM USER_MST \n"
                    + "            WHERE ACADEMY_RAWID = ? AND \n"
                    + "            (USER_STATUS_CD = ? OR USER_STATUS_CD = ?) AND DEL_YN = ? \n"
                    + "        ) \n"
                    + "        AND CHECK_DT >= TO_CHAR(SYSDATE - (TO_CHAR(SYSDATE, 'D') - 1), 'YYYY-MM-DD') \n"
                    + "        AND CHECK_DT <= TO_CHAR(LAST_DAY(SYSDATE), 'YYYY-MM-DD') \n"
                    + "        GROUP BY USER_RAWID, COMPANY_CD \n"
                    + "    ) \n"
                    + "    GROUP BY USER_RAWID \n"
                    + ") UC ON UC.USER_RAWID = UM.RAWID \n"
                    + "ORDER BY CLASS_CNT, USER_NAME \n";
            // where_condition appears in both halves of the union, so whereList is added twice,
            // each time after its half's academy bind. The 'R' half then binds class_rawid,
            // followed by CC (academy twice, "NC"), NC (BM.DEL_YN, PM.SELECT_YN, academy, DEL_YN,
            // two status codes) and UC (academy, two status codes, DEL_YN).
            dataList.add(academy_rawid);
            dataList.addAll(whereList);
            dataList.add(academy_rawid);
            dataList.addAll(whereList);
            dataList.add(class_rawid);
            dataList.add(academy_rawid);
            dataList.add(academy_rawid);
            dataList.add("NC");
            dataList.add("N");
            dataList.add("Y");
            dataList.add(academy_rawid);
            dataList.add("N");
            dataList.add("01");
            dataList.add("03");
            dataList.add(academy_rawid);
            dataList.add("01");
            dataList.add("03");
            dataList.add("N");
            rowset = das.select(null, sql, dataList);
            // Logs at debug level the text CommonUtil.mappingKey produces from the query and its
            // bind list.
            logger.debug(CommonUtil.mappingKey(sql,dataList));
        } catch (Exception e) {
            logger.error(e);
        }

        return rowset;
    }

    /**
     * Returns "Y" when at least one user has a link of the "NC" kind to a class other than
     * class_rawid, otherwise "N". The users checked are those in right_user_list, or the current
     * members of class_rawid when that list is empty. For example, if user 7 is in classes 3 and 4
     * and class_rawid is 3, the row (4, 7) makes the answer "Y".
     */
    public String getMultiClass(String class_rawid, String right_user_list) {
        LinkedList<String> dataList = new LinkedList<>();
        LinkedList<Object> rowset = new LinkedList<>();
        String multiYn = "N";

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            sql = "SELECT CLASS_RAWID, USER_RAWID FROM \n";
            sql += "CLASS_USER_LINK_MST CU \n";
            sql += "WHERE CU.USER_RAWID IN ( \n";
            // In the empty-list case the subquery's class_rawid placeholder comes first, so it is
            // bound before the kind and the "<> ?" value.
            if (right_user_list.equals("")) {
                sql += "	SELECT USER_RAWID FROM CLASS_USER_LINK_MST \n";
                sql += "	WHERE CLASS_RAWID = ? \n";
                dataList.add(class_rawid);
            } else {
                // A non-empty list is checked and pasted inside IN (...), adding no bind.
                checkIdList(right_user_list);
                sql += right_user_list;
            }
            sql += ") \n";
            sql += "AND CU.CLASS_KIND_CD = ? \n";
            sql += "AND CU.CLASS_RAWID <> ? \n";
            dataList.add("NC");
            dataList.add(class_rawid);
            rowset = das.select(null, sql, dataList);

            // Only whether rows exist matters; a failure is logged and leaves the default "N".
            if (rowset.size() > 0) {
                multiYn = "Y";
            }
        } catch (Exception e) {
            logger.error(e);
        }

        return multiYn;
    }

    /**
     * Returns the ids of users linked to class_rawid with kind "NC" as one comma-separated string,
     * or "" when there are none or the query fails.
     */
    public String getInit_rigntList(String class_rawid) {
        LinkedList<String> dataList = new LinkedList<>();
        LinkedList<Object> rowset = new LinkedList<>();

        String init_rightList = "";

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            sql = "SELECT CU.USER_RAWID \n";
            sql += "FROM CLASS_USER_LINK_MST CU \n";
            sql += "WHERE CU.CLASS_RAWID = ? \n";
            sql += "AND CLASS_KIND_CD = ? \n";
            dataList.add(class_rawid);
            dataList.add("NC");
            rowset = das.select(null, sql, dataList);

            if (rowset.size() > 0) {
                LinkedHashMap<String, String> temp = new LinkedHashMap<>();

                // Each id is appended with a leading comma and the first character is cut
                // afterwards: rows 5 and 9 give ",5,9", then "5,9".
                for (int i = 0; i < rowset.size(); i++) {
                    temp = (LinkedHashMap<String, String>) rowset.get(i);

                    String user_rawid = temp.get("user_rawid");
                    init_rightList  = init_rightList+","+ user_rawid;
                }
                init_rightList = init_rightList.substring(1);
            }
        } catch (Exception e) {
            logger.error(e);
        }

        return init_rightList;
    }

    /**
     * Accepts only lists of comma-separated tokens, each made of optional whitespace, an optional
     * single quote, zero or more digits and an optional closing quote. For example, "12, 34",
     * "'7'" and "''" pass, while "1;2" or "1 OR 1" throw IllegalArgumentException. A token may be
     * empty, so ",," also passes.
     */
    private void checkIdList(String list) {
        if (!list.matches("\\s*'?\\d*'?\\s*(,\\s*'?\\d*'?\\s*)*")) {
            throw new IllegalArgumentException("unexpected id list");
        }
    }

    /**
     * ord_by must be one or more comma-separated identifiers, each of word characters with at most
     * one dot, such as "UM.NAME, CLASS_CNT". ord_sc must be empty, ASC or DESC in any case, with
     * optional spaces. Anything else throws IllegalArgumentException before the text reaches the
     * ORDER BY clause.
     */
    private void checkOrder(String ord_by, String ord_sc) {
        if (!ord_by.matches("\\s*\\w+(\\.\\w+)?(\\s*,\\s*\\w+(\\.\\w+)?)*\\s*")
                || !ord_sc.matches("(?i)\\s*(ASC|DESC)?\\s*")) {
            throw new IllegalArgumentException("unexpected sort order");
        }
    }
}
