/*
 * Reads and writes member records for three kinds of account: academies in ACADEMY_MST, tutors in
 * TUTOR_MST and students in USER_MST, plus partner rows, code lists and zip-code lookups. Every
 * method first builds a new DAS3 on the configured database name and stores it in the das field,
 * then runs a select or a set of inserts and updates through it. Writes that touch more than one
 * table share one Connection from beginTrans and end in commit, or in rollback when anything
 * throws. Failures are logged and swallowed, so callers only see an empty list, a 0, or an empty
 * string instead of "Y"/"N".
 */
package com.garvetec.bizwork.member;

import com.garvetec.bizwork.ajax.common.sql.SQLCommonList;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.Exception_Error_Print;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class MembershipManageDAO {
    /**
     * Logger for this class; most catch blocks send the exception here, some also print the stack
     * trace.
     */
    private Logger logger = Logger.getLogger(this.getClass());
    /**
     * Replaced at the start of every method, so it only ever holds the accessor built by the
     * latest call; nothing else is carried between calls.
     */
    private DAS3 das = null;

    /**
     * Returns the grade code list as CODE/DESCRIPTION rows, or an empty list if the select throws.
     */
    public LinkedList<Object> grade() {
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<>();
        String sql = "";

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            // Restricts CODE_MST to category GRADE_CD rows in use, drops two DESCRIPTION values by
            // exact text match, and orders by RAWID. The leading SQL comment carries the class
            // name so the statement can be told apart in database logs; it binds nothing.
            sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ \n" + "  SELECT CODE, DESCRIPTION FROM CODE_MST  \n" + "  WHERE CATEGORY='GRADE_CD'  \n" + "  AND DESCRIPTION <> '미설정'  \n" + "  AND DESCRIPTION <> '특목반'  \n" + "  AND USE_YN='Y' ORDER BY RAWID";
            rowset = this.das.select(null, sql, dataList);
        } catch (Exception e) {
            this.logger.error(e);
        }

        return rowset;
    }

    /**
     * Returns the area code list (CODE, NAME) in CODE_ORDER; an empty list means either no rows or
     * a failed select.
     */
    public LinkedList<Object> policy() {
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<>();
        String sql = "";

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            // The outer SELECT * only wraps the ordered inner query and adds no filter.
            sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */  \n" + "  SELECT * FROM (  \n" + "            SELECT CODE, NAME FROM CODE_MST   \n" + "            WHERE CATEGORY = 'AREA' AND USE_YN = 'Y'   \n" + "            ORDER BY CODE_ORDER        ) ";
            rowset = this.das.select(null, sql, dataList);
        } catch (Exception e) {
            this.logger.error(e);
        }

        return rowset;
    }

    /**
     * Builds a year list without any table: CONNECT BY LEVEL <= 35 on DUAL yields NO = 0..34, and
     * each row reports the current year minus NO as both CODE and NAME. If the current year is Y,
     * the rows hold Y, Y-1, ... down to Y-34, 35 values in all.
     */
    public LinkedList<Object> getYear() {
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<>();
        String sql = "";

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */  \n" + "  SELECT (TO_NUMBER(TO_CHAR(SYSDATE,'YYYY')) - NO) AS CODE   \n" + "           , (TO_NUMBER(TO_CHAR(SYSDATE,'YYYY')) - NO) AS NAME    \n" + "           FROM  ( SELECT LEVEL-1 AS NO FROM DUAL CONNECT BY LEVEL <= 35 ) ";
            rowset = this.das.select(null, sql, dataList);
        } catch (Exception e) {
            this.logger.error(e);
        }

        return rowset;
    }

    /**
     * Tells whether a login id is still free across all three account tables: "Y" when no table
     * holds it, "N" when any does, and "" when the query throws.
     */
    public String checkId(String user_id) {
        LinkedList<String> rowset = null;
        LinkedList<String> dataList = new LinkedList<>();
        StringBuilder sb = new StringBuilder();
        String returnValue = "";
        String sql = "";

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            // Each branch of the UNION tags its row with the table it came from ('U', 'T', 'A');
            // only the total row count is used below, so the tag does not change the result.
            sb.append(" SELECT USER_ID,PASSWD ,'U' FROM USER_MST UM ");
            sb.append(" WHERE UM.USER_ID = ? ");
            sb.append(" UNION ");
            sb.append(" SELECT USER_ID,PASSWD ,'T' FROM TUTOR_MST TM ");
            sb.append(" WHERE TM.USER_ID = ? ");
            sb.append(" UNION ");
            sb.append(" SELECT USER_ID,PASSWD, 'A' FROM ACADEMY_MST AM ");
            sb.append(" WHERE AM.USER_ID = ? ");
            // The same id is added three times because the statement has three placeholders, one
            // per UNION branch, bound in order.
            dataList.add(user_id);
            dataList.add(user_id);
            dataList.add(user_id);
            rowset = this.das.select(null, sb.toString(), dataList);
            // Example: an id present only in TUTOR_MST yields one row, so the result is "N".
            returnValue = rowset.size() == 0 ? "Y" : "N";
        } catch (Exception e) {
            // This method reports errors through Exception_Error_Print with the class and method
            // name rather than through the logger.
            Exception_Error_Print.error_print(e, this.getClass().getName(), "checkId");
        }

        return returnValue;
    }

    /**
     * Finds zip-code rows whose DONG contains the given text anywhere, returning CODE and ADDRESS
     * ordered by RAWID, or an empty list on failure.
     */
    public LinkedList<Object> search_address(String dong) {
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<>();
        // 32 is only the starting capacity; the buffer grows as the query is appended.
        StringBuffer query = new StringBuffer(32);

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            query.append("\n   SELECT * FROM (SELECT CODE, ADDRESS FROM ZIP_CODE  ");
            // The wildcards are concatenated in SQL around the bound value, so the user text is
            // passed as a parameter and not spliced into the statement.
            query.append("\n   WHERE DONG LIKE '%' || ? || '%' ");
            query.append("\n   ORDER BY RAWID)  ");
            dataList.add(dong);
            rowset = this.das.select(null, query.toString(), dataList);
        } catch (Exception e) {
            this.logger.error(e);
        }

        return rowset;
    }

    /**
     * Registers a student in one transaction: allocates a USER_MST rawid, inserts the user row,
     * records a status-history row, and for academy "5185" also links the user to a fixed class.
     * Returns 1 after commit, or 0 after rollback when any step throws.
     */
    public int registerS(HttpServletRequest req, String academy_rawid, String s_user_rawid, String s_user_type, String name, String user_id, String passwd, String grade, String en_name, String s_email, String birth_dt, String userHp, String parentHp, String telNum, String support_select) {
        LinkedList<String> columnMap = new LinkedList();
        LinkedHashMap<String, String> dataMap = new LinkedHashMap();
        LinkedHashMap<String, String> temp = new LinkedHashMap();
        LinkedList<Object> rowset = new LinkedList();
        // Default taken from the request, but it is overwritten inside the try by the server
        // host's own address before it is stored.
        String localAddres = req.getLocalAddr() == null ? "" : req.getLocalAddr();
        String sql = "";
        int result = 0;
        Connection conn = null;

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            // All later writes pass conn so they commit or roll back together.
            conn = this.das.beginTrans();
            localAddres = InetAddress.getLocalHost().getHostAddress();
            // The next USER_MST_SEQ value is drawn only through a row of ACADEMY_MST with this
            // rawid and the configured organization type, so the sequence advances once per
            // matching academy row.
            sql = "SELECT USER_MST_SEQ.nextval USER_RAWID FROM ACADEMY_MST WHERE RAWID = ? AND ORGANIZATION_TYPE_CD = ? ";
            columnMap.add(academy_rawid);
            columnMap.add(AppConfig.getInstance().getOrgCd());
            rowset = this.das.select(conn, sql, columnMap);

            // the last returned row carries the new user's rawid
            int i;
            // Keeps the last row of the result. With no matching academy the loop never runs, temp
            // stays the empty map created above, and rawid below is null.
            for(i = 0; i < rowset.size(); ++i) {
                temp = (LinkedHashMap)rowset.get(i);
            }

            // Row maps are read with lower-case keys, so the alias USER_RAWID is looked up as
            // "user_rawid".
            String rawid = temp.get("user_rawid");
            dataMap.put("RAWID", rawid);
            dataMap.put("ACADEMY_RAWID", academy_rawid);
            dataMap.put("NAME", name);
            dataMap.put("USER_ID", user_id);
            dataMap.put("PASSWD", passwd);
            dataMap.put("GRADE_CD", grade);
            dataMap.put("ENNAME", en_name);
            dataMap.put("EMAIL", s_email);
            dataMap.put("BIRTH_DT", birth_dt);
            dataMap.put("SHELNUM", userHp);
            dataMap.put("PARENTNUM", parentHp);
            dataMap.put("TELNUM", telNum);
            // New students start at status "01"; the history row written below records the same
            // move from "00" to "01".
            dataMap.put("USER_STATUS_CD", "01");
            dataMap.put("DEL_YN", "N");
            // Keys that join a column with a database expression use an empty value; the same form
            // is used for the sequence keys in the other inserts.
            dataMap.put("CREATE_DT+SYSDATE", "");
            dataMap.put("USER_IP", localAddres);
            dataMap.put("USER_TYPE_CD", "S");
            // Only for this one academy rawid is SCHOOL_RAWID set, from support_select; every
            // other academy leaves the column out of the insert.
            if (academy_rawid.equals("5185")) {
                dataMap.put("SCHOOL_RAWID", support_select);
            }

            this.das.insert(conn, "USER_MST", dataMap);
            // The maps are reused for the second insert, so they are cleared first; without that,
            // USER_MST columns would be sent to USER_STATUS_TRX.
            dataMap.clear();
            rowset.clear();
            columnMap.clear();
            dataMap.put("RAWID+SEQ_USER_STATUS_TRX.NEXTVAL", "");
            dataMap.put("USER_RAWID", rawid);
            dataMap.put("FROM_USER_STATUS_CD", "00");
            dataMap.put("TO_USER_STATUS_CD", "01");
            dataMap.put("CREATE_DT+SYSDATE", "");
            // The modifier is the session user passed in (s_user_type, s_user_rawid), not the
            // student being created.
            dataMap.put("MODIFY_USER_TYPE", s_user_type);
            dataMap.put("MODIFY_USER_RAWID", s_user_rawid);
            this.das.insert(conn, "USER_STATUS_TRX", dataMap);
            if (academy_rawid.equals("5185")) {
                // Links the new user to class rawid 150055 with kind 'NC'; only the user rawid is
                // bound, the other values are literals in the statement.
                String sql2 = "INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CREATE_DT, OH_CODE,CLASS_KIND_CD)VALUES (SEQ_CLASS_USER_LINK_MST.NEXTVAL,'150055',?,SYSDATE,'','NC')";
                LinkedList<String> dataList2 = new LinkedList();
                dataList2.add(rawid);

                this.das.execute(conn, sql2, dataList2);
            }

            // result becomes 1 only when every insert above has run and the commit has returned.
            this.das.commit(conn);
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.error(e);
            // Undoes the user, history and class-link inserts together, so a failure never leaves
            // a user without its history row.
            this.das.rollback(conn);
        }

        return result;
    }

    /**
     * Updates a student's USER_MST row by RAWID in one transaction and returns 1 after commit, 0
     * after rollback.
     */
    public int modifyS(HttpServletRequest req, String std_rawid, String name, String passwd, String grade, String en_name, String s_email, String birth_dt, String userHp, String parentHp, String telNum) {
        int result = 0;
        String where = null;
        Connection conn = null;

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            conn = this.das.beginTrans();
            LinkedList<String> columnMap = new LinkedList();
            LinkedHashMap<String, String> dataMap = new LinkedHashMap();
            // Name and password are only written when non-empty, so a blank form field keeps the
            // stored value; the fields after them are always written, even when empty.
            if (!name.equals("")) {
                dataMap.put("NAME", name);
            }

            if (!passwd.equals("")) {
                dataMap.put("PASSWD", passwd);
            }

            dataMap.put("GRADE_CD", grade);
            dataMap.put("ENNAME", en_name);
            dataMap.put("EMAIL", s_email);
            dataMap.put("BIRTH_DT", birth_dt);
            dataMap.put("SHELNUM", userHp);
            dataMap.put("PARENTNUM", parentHp);
            dataMap.put("TELNUM", telNum);
            where = "WHERE RAWID = ? ";
            columnMap.add(std_rawid);
            result = this.das.update(conn, "USER_MST", dataMap, where, columnMap);
            this.das.commit(conn);
            // The row count returned by update is replaced by 1, so the caller gets 1 whether or
            // not any row matched std_rawid.
            result = 1;
        } catch (Exception e) {
            this.logger.error(e);
            this.das.rollback(conn);
        }

        return result;
    }

    /**
     * Creates a tutor as two rows in one transaction: a TUTOR_MST row and a USER_MST row with type
     * 'T'. Each takes its own sequence value, so the two rows share USER_ID but not rawid;
     * modifyTutor and check_tutor_status find both by USER_ID. Returns 1 after commit, 0 after
     * rollback.
     */
    public int registerTutor(HttpServletRequest req, String academy_rawid, String name, String user_id, String passwd, String userHp, String s_email, String status, String auth) {
        LinkedHashMap<String, String> dataMap = new LinkedHashMap();
        LinkedHashMap<String, String> userDataMap = new LinkedHashMap();
        LinkedHashMap<String, String> columnMap = new LinkedHashMap();
        int result = 0;
        Connection conn = null;

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            conn = this.das.beginTrans();
            dataMap.put("RAWID+TUTOR_MST_SEQ.nextval", "");
            dataMap.put("ACADEMY_RAWID", academy_rawid);
            dataMap.put("NAME", name);
            dataMap.put("USER_ID", user_id);
            dataMap.put("PASSWD", passwd);
            dataMap.put("TUTOR_STATUS_CD", status);
            dataMap.put("TUTOR_AUTH_CD", auth);
            dataMap.put("SHELNUM", userHp);
            dataMap.put("EMAIL", s_email);
            dataMap.put("DEL_YN", "N");
            dataMap.put("CREATE_DT+SYSDATE", "");
            // The USER_MST copy holds login and contact fields only; status and auth codes go to
            // TUTOR_MST alone.
            userDataMap.put("RAWID + USER_MST_SEQ.NEXTVAL", "");
            userDataMap.put("ACADEMY_RAWID", academy_rawid);
            userDataMap.put("NAME", name);
            userDataMap.put("USER_ID", user_id);
            userDataMap.put("PASSWD", passwd);
            userDataMap.put("SHELNUM", userHp);
            userDataMap.put("EMAIL", s_email);
            userDataMap.put("USER_TYPE_CD", "T");
            userDataMap.put("CREATE_DT+SYSDATE", "");
            userDataMap.put("DEL_YN", "N");
            // TUTOR_MST is inserted before USER_MST; if the second insert throws, the rollback
            // removes the first as well.
            this.das.insert(conn, "TUTOR_MST", dataMap);
            this.das.insert(conn, "USER_MST", userDataMap);
            this.das.commit(conn);
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.error(e);
            this.das.rollback(conn);
        }

        return result;
    }

    /**
     * Updates a tutor by USER_ID in both TUTOR_MST (dataMap) and its type-'T' USER_MST row
     * (dataMap2) within one transaction. Empty name, password, status or auth leave those columns
     * unchanged; email and phone are always written. Returns 1 after commit, 0 after rollback.
     */
    public int modifyTutor(HttpServletRequest req, String academy_rawid, String name, String passwd, String userHp, String s_email, String status, String auth, String user_id) {
        int result = 0;
        String where = null;
        String where2 = null;
        Connection conn = null;

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            conn = this.das.beginTrans();
            LinkedList<String> columnMap = new LinkedList();
            LinkedHashMap<String, String> dataMap = new LinkedHashMap();
            LinkedHashMap<String, String> dataMap2 = new LinkedHashMap();
            if (!name.equals("")) {
                dataMap.put("NAME", name);
            }

            if (!passwd.equals("")) {
                dataMap.put("PASSWD", passwd);
            }

            dataMap.put("EMAIL", s_email);
            dataMap.put("SHELNUM", userHp);
            if (!status.equals("")) {
                dataMap.put("TUTOR_STATUS_CD", status);
            }

            if (!auth.equals("")) {
                dataMap.put("TUTOR_AUTH_CD", auth);
            }

            // Status "03" does two extra things: it sets the user row's status to "06" and clears
            // SHARE_YN on the tutor row. Example: status "03" yields TUTOR_STATUS_CD=03 and
            // SHARE_YN=N on TUTOR_MST and USER_STATUS_CD=06 on USER_MST. An empty status matches
            // neither this test nor the one above.
            if (status.equals("03")) {
                dataMap2.put("USER_STATUS_CD", "06");
                dataMap.put("SHARE_YN", "N");
            }

            where = "WHERE USER_ID = ? ";
            columnMap.add(user_id);
            // TUTOR_MST is updated by USER_ID alone, while the USER_MST update below adds
            // USER_TYPE_CD = 'T', so a student or academy row with the same id is left untouched.
            this.das.update(conn, "TUTOR_MST", dataMap, where, columnMap);
            if (!name.equals("")) {
                dataMap2.put("NAME", name);
            }

            if (!passwd.equals("")) {
                dataMap2.put("PASSWD", passwd);
            }
            dataMap2.put("EMAIL", s_email);
            dataMap2.put("SHELNUM", userHp);
            where2 = "WHERE USER_ID = ? AND USER_TYPE_CD = 'T' ";
            // Reuses columnMap, whose single value binds the one placeholder in where2.
            this.das.update(conn, "USER_MST", dataMap2, where2, columnMap);
            this.das.commit(conn);
            result = 1;
        } catch (Exception e) {
            this.logger.error(e);
            this.das.rollback(conn);
        }

        return result;
    }

    /**
     * Registers an academy: inserts ACADEMY_MST, an academy-type USER_MST row and, for
     * organization codes AC, SR and EB, an ACADEMY_SUPPORT_INFO row, then calls setLearning_YS.
     * The transaction commits only when that call returns a positive value; otherwise it rolls
     * back and returns 0.
     */
    public int registerAcademy(HttpServletRequest req, String academy_name, String name, String user_id, String passwd, String s_email, String area, String telNum, String userHp, String address1, String address2, String reg_number, String brand_name, String represent_name, String real_address1, String real_address2, String business_status, String business_event, String s_manager_email, String managerHpNum, String set_type, String signboard_name, String sticker_name, String sticker_phonenumber) {
        LinkedList rowset = new LinkedList();
        LinkedHashMap<String, String> dataMap = new LinkedHashMap();
        LinkedHashMap<String, String> userDataMap = new LinkedHashMap();
        LinkedHashMap<String, String> dataMap_support = new LinkedHashMap();
        String academy_rawid = "";
        String sql = "";
        String f_cd = AppConfig.getInstance().getFranchiseCd();
        String server_rawid = "";
        // For organization "AC" the server rawid comes from the request parameter, with "" when
        // absent; every other organization uses the configured value.
        if (AppConfig.getInstance().getOrgCd().equals("AC")) {
            server_rawid = req.getParameter("server_rawid") == null ? "" : req.getParameter("server_rawid");
        } else {
            server_rawid = AppConfig.getInstance().getServerRawid();
        }

        String product_cd = AppConfig.getInstance().getProductCd();
        String org_cd = AppConfig.getInstance().getOrgCd();
        String charge_type_cd = AppConfig.getInstance().getProperty("coupon.chargetypecd");
        int result = 0;
        int iResult = 0;
        Connection conn = null;

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            conn = this.das.beginTrans();
            sql = "SELECT ACADEMY_MST_SEQ.NEXTVAL RAWID FROM DUAL";
            // The rawid is drawn with a null connection, outside conn; the ACADEMY_MST and
            // USER_MST rows below both use this value.
            rowset = this.das.select(null, sql, null);
            // Takes the first row's "rawid" key; a missing row makes get(0) throw and the outer
            // catch rolls back with result 0.
            academy_rawid = ((LinkedHashMap)rowset.get(0)).get("rawid").toString();
            dataMap.put("RAWID", academy_rawid);
            dataMap.put("ORGANIZATION_TYPE_CD", AppConfig.getInstance().getOrgCd());
            dataMap.put("NAME", academy_name);
            dataMap.put("CODE", "");
            dataMap.put("PRESIDENT", name);
            dataMap.put("USER_ID", user_id);
            dataMap.put("PASSWD", passwd);
            dataMap.put("AREA_CD", area);
            dataMap.put("TEL_NUMBER", telNum);
            dataMap.put("CELL_NUMBER", userHp);
            dataMap.put("ADDRESS1", address1);
            dataMap.put("ADDRESS2", address2);
            // New academies start with IS_USED "W" and DISPLAY_YN "N"; getAcademyCode only returns
            // IS_USED 'A' rows, so the new academy is not found by code while IS_USED stays "W".
            dataMap.put("IS_USED", "W");
            dataMap.put("DEL_YN", "N");
            dataMap.put("SERVER_RAWID", server_rawid);
            dataMap.put("DISPLAY_YN", "N");
            dataMap.put("USE_ACAMAN_YN", "Y");
            dataMap.put("EMAIL", s_email);
            dataMap.put("JUMIN_NUMBER", "");
            dataMap.put("ACADEMY_TYPE_CD", "N");
            dataMap.put("CREATE_DT+SYSDATE", "");
            dataMap.put("ACADEMY_CALL_CD", "N");
            dataMap.put("BILL_TYPE_CD", "N");
            dataMap.put("PRODUCT_GROUP_CD", product_cd);
            dataMap.put("FRANCHISE_CD", f_cd);
            dataMap.put("TEXTBOOK_MEMBER_START+SYSDATE", "");
            dataMap.put("TEXTBOOK_MEMBER_END", "3000-01-01");
            // Only franchise code "VT" gets a BASE_PRICE of 9900; every other franchise stores an
            // empty value.
            if (f_cd.equals("VT")) {
                dataMap.put("BASE_PRICE", "9900");
            } else {
                dataMap.put("BASE_PRICE", "");
            }

            dataMap.put("REG_NUMBER", reg_number);
            dataMap.put("BUSINESS_STATUS", business_status);
            dataMap.put("BUSINESS_EVENT", business_event);
            dataMap.put("BRAND_NAME", brand_name);
            dataMap.put("REPRESENT_NAME", represent_name);
            dataMap.put("REAL_ADDRESS1", real_address1);
            dataMap.put("REAL_ADDRESS2", real_address2);
            // Manager email and phone are stored only for organization "AC", the same rule
            // modifyAcademy applies.
            if (AppConfig.getInstance().getOrgCd().equals("AC")) {
                dataMap.put("MANAGER_EMAIL", s_manager_email);
                dataMap.put("MANAGER_HP", managerHpNum);
            }

            dataMap.put("CHARGE_TYPE_CD", charge_type_cd);
            dataMap.put("BILL_YN", "N");
            dataMap.put("MOBILE_YN", "Y");
            // LMS_YN is set only when the organization is "AC" and the franchise code is "N";
            // PAY_CD below is set only for "SR" on one particular server host name.
            if (AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N")) {
                dataMap.put("LMS_YN", "Y");
            }

            if (AppConfig.getInstance().getOrgCd().equals("SR") && req.getServerName().equals("s.portal.example")) {
                dataMap.put("PAY_CD", "M");
            }
            
            dataMap.put("BUSINESS_CD", AppConfig.getInstance().getKeyValue("custom.businesscd"));

            // The academy's login row in USER_MST takes the academy name as NAME and type 'A',
            // which modifyAcademy's password update relies on.
            userDataMap.put("RAWID + USER_MST_SEQ.NEXTVAL", "");
            userDataMap.put("ACADEMY_RAWID", academy_rawid);
            userDataMap.put("NAME", academy_name);
            userDataMap.put("ADDRESS1", address1);
            userDataMap.put("ADDRESS2", address2);
            userDataMap.put("USER_ID", user_id);
            userDataMap.put("PASSWD", passwd);
            userDataMap.put("USER_TYPE_CD", "A");
            userDataMap.put("DEL_YN", "N");
            
            this.das.insert(conn, "ACADEMY_MST", dataMap);
            
            this.das.insert(conn, "USER_MST", userDataMap);

            // Signboard and sticker rules differ by organization. AC always asks for a signboard
            // and adds a sticker with phone number only for set_type "B". SR and EB add a
            // signboard for "A" and a sticker without phone for "B". Example: SR with set_type "B"
            // stores STICKER_YN=Y, STICKER_NAME and SET_TYPE=B with no signboard columns. Other
            // organizations write no support row.
            if (org_cd.equals("AC") || org_cd.equals("SR") || org_cd.equals("EB")) {
                if (org_cd.equals("AC")) {
                    dataMap_support.put("RAWID + SEQ_ACADEMY_SUPPORT_INFO.NEXTVAL", "");
                    dataMap_support.put("ACADEMY_RAWID", academy_rawid);
                    dataMap_support.put("SIGNBOARD_YN", "Y");
                    dataMap_support.put("SIGNBOARD_NAME", signboard_name);
                    if (set_type.equals("B")) {
                        dataMap_support.put("STICKER_YN", "Y");
                        dataMap_support.put("STICKER_NAME", sticker_name);
                        dataMap_support.put("STICKER_PHONENUMBER", sticker_phonenumber);
                    }
                } else if (org_cd.equals("SR") || org_cd.equals("EB")) {
                    dataMap_support.put("RAWID + SEQ_ACADEMY_SUPPORT_INFO.NEXTVAL", "");
                    dataMap_support.put("ACADEMY_RAWID", academy_rawid);
                    if (set_type.equals("A")) {
                        dataMap_support.put("SIGNBOARD_YN", "Y");
                        dataMap_support.put("SIGNBOARD_NAME", signboard_name);
                    }

                    if (set_type.equals("B")) {
                        dataMap_support.put("STICKER_YN", "Y");
                        dataMap_support.put("STICKER_NAME", sticker_name);
                    }
                }

                dataMap_support.put("CREATE_DT + SYSDATE", "");
                dataMap_support.put("DEL_YN", "N");
                dataMap_support.put("SET_TYPE", set_type);
                this.das.insert(conn, "ACADEMY_SUPPORT_INFO", dataMap_support);
            }
           
            SQLCommonList sqlcommonlist =new SQLCommonList();
            String insert_dt = "";
            rowset.clear();
            // Fetches the database's current date as yyyy-mm-dd so setLearning_YS gets the
            // database date, not the application server's.
            rowset = das.select(null, "select to_char(sysdate,'yyyy-mm-dd') as insert_dt from dual", null);	
            insert_dt = ((LinkedHashMap)rowset.get(0)).get("insert_dt").toString();	
            try {
            	// The rows above are committed only if this call reports a positive count; zero or
            	// less rolls everything back and keeps result 0.
            	iResult = sqlcommonlist.setLearning_YS(academy_rawid, insert_dt, "start","");
    			if(iResult>0) {
    				das.commit(conn);
    				result = 1;
    			}else {
    				das.rollback(conn);
    				result = 0;
    			}       
    		}catch(Exception e) {
    			// A failure here is logged and rolled back without reaching the outer catch;
    			// result stays 0.
    			logger.error(e);
    			das.rollback(conn);
    		}
          
        } catch (Exception e) {
            // The outer catch prints the stack trace and rolls back but does not log.
            e.printStackTrace();
            this.das.rollback(conn);
        }

        return result;
    }

    /**
     * Looks up an active academy (DEL_YN 'N', IS_USED 'A') by its CODE within the configured
     * organization type. ADDRESS joins ADDRESS1 and ADDRESS2 with a single space. Returns an empty
     * list when nothing matches or the select throws.
     */
    public LinkedList<Object> getAcademyCode(String academy_code) {
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<>();
        StringBuffer query = new StringBuffer(32);

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            query.append("\n   SELECT CODE, ACADEMY_TYPE_CD, NAME , RAWID AS ACADEMY_RAWID  ");
            query.append("\n            , ADDRESS1 || ' ' || ADDRESS2 AS ADDRESS   ");
            query.append("\n   FROM ACADEMY_MST  ");
            query.append("\n   WHERE DEL_YN = 'N'  ");
            query.append("\n   AND IS_USED = 'A'  ");
            query.append("\n   AND CODE = ?   ");
            query.append("\n   AND ORGANIZATION_TYPE_CD = ? ");
            dataList.add(academy_code);
            dataList.add(AppConfig.getInstance().getOrgCd());
            rowset = this.das.select(null, query.toString(), dataList);
        } catch (Exception e) {
            this.logger.error(e);
        }

        return rowset;
    }

    /**
     * Checks a password against the table chosen by user type: "A" uses ACADEMY_MST, "T" or "AT"
     * uses TUTOR_MST, "S" uses USER_MST. Returns "Y" on a match, "N" when there is none, "" if the
     * select throws.
     */
    public String checkPasswd(String usertype, String userId, String passwd) {
        LinkedList<String> rowset = null;
        LinkedList<String> dataList = new LinkedList<>();
        String returnValue = "";
        String sql = "";
        String tableName = "";
        if (usertype.equals("A")) {
            tableName = "ACADEMY_MST";
        } else if (!usertype.equals("T") && !usertype.equals("AT")) {
            if (usertype.equals("S")) {
                tableName = "USER_MST";
            }
        } else {
            tableName = "TUTOR_MST";
        }

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            // The table name is joined into the statement text; the id and password are bound
            // parameters.
            sql = "SELECT USER_ID FROM " + tableName + " WHERE USER_ID = ? AND PASSWD = ? ";
            dataList.add(userId);
            dataList.add(passwd);
            rowset = this.das.select(null, sql, dataList);
            returnValue = rowset.size() == 0 ? "N" : "Y";
        } catch (Exception e) {
            this.logger.error(e);
        }

        return returnValue;
    }

    /**
     * Returns the academy profile for a login id, with phone columns formatted for display in SQL.
     */
    public LinkedList<Object> academyInfo(String user_id) {
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<>();
        StringBuffer query = new StringBuffer(32);

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            query.append("/* use:WEB; method-name:" + this.getClass().getName() + " */ ");
            query.append(" \n SELECT CODE AS ACADEMY_CODE  ");
            query.append(" \n          , NAME AS USER_NAME  ");
            query.append(" \n          , AREA_CD  ");
            query.append(" \n          , PRESIDENT  ");
            query.append(" \n          , USER_ID  ");
            query.append(" \n          , PASSWD  ");
            query.append(" \n          , EMAIL  ");
            query.append(" \n          , ADDRESS1  ");
            query.append(" \n          , ADDRESS2  ");
            query.append(" \n          , CASE   ");
            // TEL_NUMBER is split by length and prefix, testing 02 numbers first. Examples:
            // 9-digit 021234567 becomes 02-123-4567, 10-digit 0212345678 becomes 02-1234-5678,
            // 10-digit 0311234567 becomes 031-123-4567, and 11-digit numbers split 3-4-4. Any
            // other length gives ''.
            query.append(" \n                 WHEN LENGTH(TEL_NUMBER) = 9 AND SUBSTR(TEL_NUMBER, 1,2) = '02'   ");
            query.append(" \n                        THEN SUBSTR(TEL_NUMBER, 1,2) || '-' || SUBSTR(TEL_NUMBER, 3,3) || '-' || SUBSTR(TEL_NUMBER, 6,4)   ");
            query.append(" \n                 WHEN LENGTH(TEL_NUMBER) = 10 AND SUBSTR(TEL_NUMBER, 1,2) = '02'  ");
            query.append(" \n                        THEN SUBSTR(TEL_NUMBER, 1,2) || '-' || SUBSTR(TEL_NUMBER, 3,4) || '-' || SUBSTR(TEL_NUMBER, 7,4)  ");
            query.append(" \n                 WHEN LENGTH(TEL_NUMBER) = 10   ");
            query.append(" \n                        THEN SUBSTR(TEL_NUMBER, 1,3) || '-' || SUBSTR(TEL_NUMBER, 4,3) || '-' || SUBSTR(TEL_NUMBER, 7,4)  ");
            query.append(" \n                 WHEN LENGTH(TEL_NUMBER) = 11   ");
            query.append(" \n                        THEN SUBSTR(TEL_NUMBER, 1,3) || '-' || SUBSTR(TEL_NUMBER, 4,4) || '-' || SUBSTR(TEL_NUMBER, 8,4)   ");
            query.append(" \n                  ELSE ''  ");
            query.append(" \n           END TELNUM  ");
            query.append(" \n          , CASE     ");
            // Cell and manager numbers have only the 10-digit (3-3-4) and 11-digit (3-4-4) forms;
            // example: 01012345678 becomes 010-1234-5678.
            query.append(" \n                 WHEN LENGTH(CELL_NUMBER) = 10  ");
            query.append(" \n                         THEN SUBSTR(CELL_NUMBER, 1,3) || '-' || SUBSTR(CELL_NUMBER, 4,3) || '-' || SUBSTR(CELL_NUMBER, 7,4)   ");
            query.append(" \n                 WHEN LENGTH(CELL_NUMBER) = 11 ");
            query.append(" \n                         THEN SUBSTR(CELL_NUMBER, 1,3) || '-' || SUBSTR(CELL_NUMBER, 4,4) || '-' || SUBSTR(CELL_NUMBER, 8,4)  ");
            query.append(" \n                  ELSE ''  ");
            query.append(" \n            END SHELNUM  ");
            query.append(" \n          , REG_NUMBER  ");
            query.append(" \n          , BUSINESS_STATUS  ");
            query.append(" \n          , BUSINESS_EVENT  ");
            query.append(" \n          , BRAND_NAME   ");
            query.append(" \n          , REPRESENT_NAME  ");
            query.append(" \n          , REAL_ADDRESS1  ");
            query.append(" \n          , REAL_ADDRESS2 ");
            query.append(" \n          , MANAGER_EMAIL ");
            query.append(" \n          , CASE    ");
            query.append(" \n                  WHEN LENGTH(MANAGER_HP) = 10  ");
            query.append(" \n                           THEN SUBSTR(MANAGER_HP, 1,3) || '-' || SUBSTR(MANAGER_HP, 4,3) || '-' || SUBSTR(MANAGER_HP, 7,4) ");
            query.append(" \n                  WHEN LENGTH(MANAGER_HP) = 11  ");
            query.append(" \n                           THEN SUBSTR(MANAGER_HP, 1,3) || '-' || SUBSTR(MANAGER_HP, 4,4) || '-' || SUBSTR(MANAGER_HP, 8,4)  ");
            query.append(" \n                   ELSE ''  ");
            query.append(" \n            END MANAGER_HP   ");
            query.append(" \n   FROM ACADEMY_MST   ");
            query.append(" \n   WHERE USER_ID = ? ");
            dataList.add(user_id);
            rowset = this.das.select(null, query.toString(), dataList);
        } catch (Exception e) {
            this.logger.error(e);
        }

        return rowset;
    }

    /**
     * Returns the partner's name, id, password, phone and addresses for a login id from
     * PARTNER_MST.
     */
    public LinkedList<Object> partnerInfo(String user_id) {
        LinkedList<Object> rowset = new LinkedList<>();
        LinkedList<String> dataList = new LinkedList<>();
        String sql = "";

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ \n" + " SELECT NAME AS USER_NAME, USER_ID, PASSWD, TEL_NUMBER, ADDRESS1, ADDRESS2 FROM PARTNER_MST  \n" + " WHERE USER_ID = ? ";
            dataList.add(user_id);
            rowset = this.das.select(null, sql, dataList);
        } catch (Exception e) {
            this.logger.error(e);
        }

        return rowset;
    }

    /**
     * Returns one student's USER_MST row by RAWID, with mobile, parent and home numbers formatted
     * by the same length rules as academyInfo. BIRTH_DT is returned as YYYY-MM-DD text.
     */
    public LinkedList<Object> studentInfo(String userRawid) {
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<>();
        StringBuffer query = new StringBuffer(32);

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            query.append("/* use:WEB; method-name:" + this.getClass().getName() + " */ ");
            query.append("\n SELECT UM.RAWID AS USER_RAWID ");
            query.append("\n            , UM.NAME AS USER_NAME ");
            query.append("\n            , UM.USER_ID ");
            query.append("\n            , UM.PASSWD ");
            query.append("\n            , UM.GRADE_CD ");
            query.append("\n            , UM.ENNAME ");
            query.append("\n            , UM.EMAIL ");
            query.append("\n            , CASE  ");
            query.append("\n                    WHEN LENGTH(UM.SHELNUM) = 10   ");
            query.append("\n                              THEN SUBSTR(UM.SHELNUM, 1,3) || '-' || SUBSTR(UM.SHELNUM, 4,3) || '-' || SUBSTR(UM.SHELNUM, 7,4) ");
            query.append("\n                     WHEN LENGTH(UM.SHELNUM) = 11 ");
            query.append("\n                              THEN SUBSTR(UM.SHELNUM, 1,3) || '-' || SUBSTR(UM.SHELNUM, 4,4) || '-' || SUBSTR(UM.SHELNUM, 8,4) ");
            query.append("\n                     ELSE '' ");
            query.append("\n               END SHELNUM ");
            query.append("\n             , TO_CHAR(UM.BIRTH_DT , 'YYYY-MM-DD') AS BIRTH_DT   ");
            query.append("\n             , CASE  ");
            query.append("\n                     WHEN LENGTH(UM.PARENTNUM) = 10   ");
            query.append("\n                              THEN SUBSTR(UM.PARENTNUM, 1,3) || '-' || SUBSTR(UM.PARENTNUM, 4,3) || '-' || SUBSTR(UM.PARENTNUM, 7,4) ");
            query.append("\n                    WHEN LENGTH(UM.PARENTNUM) = 11  ");
            query.append("\n                              THEN SUBSTR(UM.PARENTNUM, 1,3) || '-' || SUBSTR(UM.PARENTNUM, 4,4) || '-' || SUBSTR(UM.PARENTNUM, 8,4) ");
            query.append("\n                     ELSE '' ");
            query.append("\n               END PARENTNUM ");
            query.append("\n             , CASE  ");
            query.append("\n                     WHEN LENGTH(UM.TELNUM) = 9 AND SUBSTR(UM.TELNUM, 1,2) = '02'   ");
            query.append("\n                              THEN SUBSTR(UM.TELNUM, 1,2) || '-' || SUBSTR(UM.TELNUM, 3,3) || '-' || SUBSTR(UM.TELNUM, 6,4)  ");
            query.append("\n                     WHEN LENGTH(UM.TELNUM) = 10 AND SUBSTR(UM.TELNUM, 1,2) = '02'  ");
            query.append("\n                              THEN SUBSTR(UM.TELNUM, 1,2) || '-' || SUBSTR(UM.TELNUM, 3,4) || '-' || SUBSTR(UM.TELNUM, 7,4) ");
            query.append("\n                     WHEN LENGTH(UM.TELNUM) = 10  ");
            query.append("\n                              THEN SUBSTR(UM.TELNUM, 1,3) || '-' || SUBSTR(UM.TELNUM, 4,3) || '-' || SUBSTR(UM.TELNUM, 7,4) ");
            query.append("\n                     WHEN LENGTH(UM.TELNUM) = 11  ");
            query.append("\n                              THEN SUBSTR(UM.TELNUM, 1,3) || '-' || SUBSTR(UM.TELNUM, 4,4) || '-' || SUBSTR(UM.TELNUM, 8,4) ");
            query.append("\n                     ELSE '' ");
            query.append("\n               END TELNUM ");
            query.append("\n     FROM USER_MST UM  ");
            query.append("\n     WHERE UM.RAWID = ?  ");
            dataList.add(userRawid);
            rowset = this.das.select(null, query.toString(), dataList);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.error(e);
        }

        return rowset;
    }

    /**
     * Returns a tutor's rawid, name, id, password, formatted mobile number and email by login id;
     * TM.RAWID is aliased USER_RAWID, so callers read it under the same key as a student's rawid.
     */
    public LinkedList<Object> tutorInfo(String user_id) {
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<>();
        StringBuffer query = new StringBuffer(32);

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            query.append("/* use:WEB; method-name:" + this.getClass().getName() + " */ ");
            query.append("\n   SELECT TM.RAWID AS USER_RAWID ");
            query.append("\n          , TM.NAME AS USER_NAME  ");
            query.append("\n          , TM.USER_ID ");
            query.append("\n          , TM.PASSWD ");
            query.append("\n          , CASE  ");
            query.append("\n                    WHEN LENGTH(TM.SHELNUM) = 10   ");
            query.append("\n                              THEN SUBSTR(TM.SHELNUM, 1,3) || '-' || SUBSTR(TM.SHELNUM, 4,3) || '-' || SUBSTR(TM.SHELNUM, 7,4) ");
            query.append("\n                     WHEN LENGTH(TM.SHELNUM) = 11 ");
            query.append("\n                              THEN SUBSTR(TM.SHELNUM, 1,3) || '-' || SUBSTR(TM.SHELNUM, 4,4) || '-' || SUBSTR(TM.SHELNUM, 8,4) ");
            query.append("\n                     ELSE '' ");
            query.append("\n               END SHELNUM ");
            query.append("\n         , TM.EMAIL ");
            query.append("\n    FROM TUTOR_MST TM   ");
            query.append("\n    WHERE TM.USER_ID = ?  ");
            dataList.add(user_id);
            rowset = this.das.select(null, query.toString(), dataList);
        } catch (Exception e) {
            this.logger.error(e);
        }

        return rowset;
    }

    /**
     * Updates a partner's password (only when non-empty), addresses and phone by USER_ID,
     * returning 1 after commit or 0 after rollback.
     */
    public int modifyPartner(String user_id, String passwd, String addr1, String address2, String telNum) {
        int result = 0;
        String where = null;
        Connection conn = null;
        LinkedList<String> columnMap = new LinkedList();
        LinkedHashMap<String, String> dataMap = new LinkedHashMap();

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            conn = this.das.beginTrans();
            if (!passwd.equals("")) {
                dataMap.put("PASSWD", passwd);
            }

            dataMap.put("ADDRESS1", addr1);
            dataMap.put("ADDRESS2", address2);
            dataMap.put("TEL_NUMBER", telNum);
            where = "WHERE USER_id = ? ";
            columnMap.add(user_id);
            this.das.update(conn, "PARTNER_MST", dataMap, where, columnMap);
            this.das.commit(conn);
            result = 1;
        } catch (Exception e) {
            this.logger.error(e);
            this.das.rollback(conn);
        }

        return result;
    }

    /**
     * Updates an academy's ACADEMY_MST row by USER_ID and, when a new password is given, the
     * password of its type-'A' USER_MST row, both in one transaction. Returns 1 after commit, 0
     * after rollback.
     */
    public int modifyAcademy(HttpServletRequest req, String passwd, String s_email, String area, String telNum, String userHp, String address1, String address2, String reg_number, String brand_name, String represent_name, String real_address1, String real_address2, String business_status, String business_event, String s_manager_email, String managerHpNum, String set_type, String signboard_name, String sticker_name, String sticker_phonenumber, String user_id) {
        int result = 0;
        String where = null;
        Connection conn = null;
        LinkedHashMap<String, String> dataMap = new LinkedHashMap();
        LinkedHashMap<String, String> dataMap2 = new LinkedHashMap();
        LinkedList<String> columnMap = new LinkedList();

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            conn = this.das.beginTrans();
            if (!passwd.equals("")) {
                dataMap.put("PASSWD", passwd);
            }

            if (!s_email.equals("")) {
                dataMap.put("EMAIL", s_email);
            }

            // AREA_CD is read from the request parameter "area", not from the area argument.
            dataMap.put("AREA_CD", req.getParameter("area"));
            dataMap.put("TEL_NUMBER", telNum);
            dataMap.put("CELL_NUMBER", userHp);
            dataMap.put("ADDRESS1", address1);
            dataMap.put("ADDRESS2", address2);
            dataMap.put("REG_NUMBER", reg_number);
            dataMap.put("BRAND_NAME", brand_name);
            dataMap.put("REPRESENT_NAME", represent_name);
            dataMap.put("REAL_ADDRESS1", real_address1);
            dataMap.put("REAL_ADDRESS2", real_address2);
            dataMap.put("BUSINESS_STATUS", business_status);
            dataMap.put("BUSINESS_EVENT", business_event);
            if (AppConfig.getInstance().getOrgCd().equals("AC")) {
                dataMap.put("MANAGER_EMAIL", s_manager_email);
                dataMap.put("MANAGER_HP", managerHpNum);
            }

            where = "WHERE USER_ID = ? ";
            columnMap.add(user_id);
            this.das.update(conn, "ACADEMY_MST", dataMap, where, columnMap);
            // Only the password is copied to USER_MST; with an empty passwd, dataMap2 has no
            // columns when the update below runs.
            if (!passwd.equals("")) {
                dataMap2.put("PASSWD", passwd);
            }

            where = "WHERE USER_ID = ? AND USER_TYPE_CD = 'A' ";
            // Reuses columnMap, so the same user_id binds this statement, restricted to
            // academy-type user rows.
            this.das.update(conn, "USER_MST", dataMap2, where, columnMap);
            this.das.commit(conn);
            result = 1;
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.error(e);
            this.das.rollback(conn);
        }

        return result;
    }

    /**
     * Withdraws a student if allowed: status "02" or "05" soft-deletes the row (DEL_YN 'Y', status
     * "06", DEL_DT) and returns "Y"; any other status returns "N" and writes nothing. Returns ""
     * if no row exists or the status is null, since get(0) or equals then throws.
     */
    public String check_user_status(String user_rawid) {
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<>();
        LinkedHashMap<String, String> dataMap = new LinkedHashMap();
        String sql = "";
        String user_status_cd = "";
        String cp_apply_yn = "";
        String result_msg = "";
        Connection conn = null;

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            sql = sql + "SELECT UM.RAWID, UM.USER_STATUS_CD, UM.CP_APPLY_YN ";
            sql = sql + "FROM USER_MST UM ";
            sql = sql + "WHERE UM.RAWID = ? ";
            dataList.add(user_rawid);
            rowset = this.das.select(null, sql, dataList);
            dataMap = (LinkedHashMap)rowset.get(0);
            user_status_cd = dataMap.get("user_status_cd");
            if (!user_status_cd.equals("02") && !user_status_cd.equals("05")) {
                result_msg = "N";
            } else {
                LinkedHashMap<String, String> dataMap2 = new LinkedHashMap();
                LinkedList<String> dataList2 = new LinkedList();
                dataMap2.put("DEL_YN", "Y");
                dataMap2.put("USER_STATUS_CD", "06");
                dataMap2.put("DEL_DT + SYSDATE", "");
                dataList2.add(user_rawid);
                // The transaction starts only in this branch; the status read above runs without
                // one.
                conn = this.das.beginTrans();
                this.das.update(conn, "USER_MST", dataMap2, "WHERE RAWID = ? ", dataList2);
                this.das.commit(conn);
                result_msg = "Y";
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.error(e);
            this.das.rollback(conn);
        }

        return result_msg;
    }

    /**
     * Withdraws a tutor if allowed: status "02" or "03" soft-deletes both the TUTOR_MST row and
     * the tutor's type-'T' USER_MST row (also set to status "06") and returns "Y"; other statuses
     * return "N". A tutor saved with status "03" by modifyTutor therefore qualifies. Returns ""
     * when no row exists or an update throws.
     */
    public String check_tutor_status(String s_user_id) {
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<>();
        LinkedHashMap<String, String> dataMap = new LinkedHashMap();
        String sql = "";
        String tutor_status_cd = "";
        String result_msg = "";
        Connection conn = null;

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            sql = sql + "SELECT TM.RAWID, TM.TUTOR_STATUS_CD ";
            sql = sql + "FROM TUTOR_MST TM ";
            sql = sql + "WHERE TM.USER_ID = ? ";
            dataList.add(s_user_id);
            rowset = this.das.select(null, sql, dataList);
            dataMap = (LinkedHashMap)rowset.get(0);
            tutor_status_cd = dataMap.get("tutor_status_cd");
            if (!tutor_status_cd.equals("02") && !tutor_status_cd.equals("03")) {
                result_msg = "N";
            } else {
                LinkedHashMap<String, String> dataMap2 = new LinkedHashMap();
                LinkedHashMap<String, String> dataMap3 = new LinkedHashMap();
                LinkedList<String> dataList2 = new LinkedList();
                conn = this.das.beginTrans();
                dataMap2.put("DEL_YN", "Y");
                dataMap2.put("DEL_DT + SYSDATE", "");
                dataList2.add(s_user_id);
                // Both updates bind the same one-element dataList2 and share conn, so the two soft
                // deletes commit or roll back together.
                this.das.update(conn, "TUTOR_MST", dataMap2, "WHERE USER_ID = ? ", dataList2);
                dataMap3.put("DEL_YN", "Y");
                dataMap3.put("USER_STATUS_CD", "06");
                dataMap3.put("DEL_DT + SYSDATE", "");
                this.das.update(conn, "USER_MST", dataMap3, " WHERE USER_ID = ? AND USER_TYPE_CD = 'T'  ", dataList2);
                this.das.commit(conn);
                result_msg = "Y";
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.error(e);
            this.das.rollback(conn);
        }

        return result_msg;
    }

    /**
     * Finds accounts for id or password recovery by name, email and phone in the table chosen by
     * user type. Academies match the phone against CELL_NUMBER, tutors and students against
     * SHELNUM.
     */
    public LinkedList<Object> searchInfo(String user_type, String user_name, String user_phone, String user_email, String user_id, String search_type) {
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<>();
        String sql = "";
        String table_name = "";
        if (user_type.equals("A")) {
            table_name = "ACADEMY_MST";
        } else if (user_type.equals("T")) {
            table_name = "TUTOR_MST";
        } else if (user_type.equals("S")) {
            table_name = "USER_MST";
        }

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            sql = sql + "SELECT RAWID, NAME, USER_ID, PASSWD, EMAIL ";
            sql = sql + "FROM " + table_name + " ";
            // Binding order must follow placeholder order: name, email, phone, then user_id.
            // Example: search_type "id" binds three values; "pw" adds the USER_ID condition and a
            // fourth value.
            sql = sql + "WHERE NAME = ? AND EMAIL = ? ";
            if (user_type.equals("A")) {
                sql = sql + "AND CELL_NUMBER = ? ";
            } else {
                sql = sql + "AND SHELNUM = ? ";
            }

            dataList.add(user_name);
            dataList.add(user_email);
            dataList.add(user_phone);
            if (search_type.equals("pw")) {
                sql = sql + "AND USER_ID = ? ";
                dataList.add(user_id);
            }

            rowset = this.das.select(null, sql, dataList);
        } catch (Exception e) {
            e.printStackTrace();
            this.logger.error(e);
        }

        return rowset;
    }

    /**
     * Confirms an account before deletion by matching id, password, name and email all at once.
     * "T" or "AT" uses TUTOR_MST and "S" uses USER_MST; "A" and any other type leave tableName
     * empty. Returns "Y" on a match, "N" otherwise, "" if the select throws.
     */
    public String checkDelvalue(String del_user_id, String del_user_passwd, String del_user_name, String s_manager_email, String usertype) {
        LinkedList<String> rowset = null;
        LinkedList<String> dataList = new LinkedList<>();
        String returnValue = "";
        String sql = "";
        String tableName = "";
        if (!usertype.equals("T") && !usertype.equals("AT")) {
            if (usertype.equals("S")) {
                tableName = "USER_MST";
            }
        } else {
            tableName = "TUTOR_MST";
        }

        try {
            this.das = new DAS3(AppConfig.getInstance().getDBName());
            sql = "SELECT USER_ID FROM " + tableName + " WHERE USER_ID = ? AND PASSWD = ?  AND NAME = ?  AND EMAIL = ? ";
            dataList.add(del_user_id);
            dataList.add(del_user_passwd);
            dataList.add(del_user_name);
            // The manager-email argument is bound to the EMAIL column of the chosen table.
            dataList.add(s_manager_email);
            rowset = this.das.select(null, sql, dataList);
            returnValue = rowset.size() == 0 ? "N" : "Y";
        } catch (Exception e) {
            this.logger.error(e);
        }

        return returnValue;
    }
}
