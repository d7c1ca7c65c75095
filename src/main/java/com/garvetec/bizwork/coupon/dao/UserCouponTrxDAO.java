/*
 * Reads, deletes and inserts rows of USER_COUPON_TRX, where each row records one applied day for
 * one user of one academy. Every method filters or stamps rows with the coupon type read from the
 * "coupon.coupontypecd" configuration property. Each method builds a SQL string with positional ?
 * markers and fills a LinkedList with bind values in the same order as the markers. It then runs
 * the statement through the inherited select or execute and maps the row set onto UserCouponTrx or
 * UseCouponCount beans with DASAssistant or DASAssistant2. The last method works differently: it
 * assigns a fresh DAS3 to the das field and runs its own transaction on ACADEMY_MST.
 */
package com.garvetec.bizwork.coupon.dao;

import com.garvetec.bizwork.coupon.model.UseCouponCount;
import com.garvetec.bizwork.coupon.model.UserCouponTrx;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant;
import com.garvetec.core.util.DASAssistant2;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

/**
 * 사용자 쿠폰 변동내역
 */
public class UserCouponTrxDAO extends ObjectDAO {
    /**
     * UserCouponTrxDAO 생성자
     * @param das DAS3
     * @param conn Connection
     */
    public UserCouponTrxDAO(DAS3 das, Connection conn){
        // Hands the DAS3 handle and connection to ObjectDAO, whose select and execute methods
        // every query below calls.
        super(das, conn);
    }

    /**
     * UserCouponTrxDAO 생성자
     */
    public UserCouponTrxDAO(){
    }

    /**
     * 사용자 쿠폰 변동내역 조회
     * @param bean UserCouponTrx
     * @return ArrayList<UserCouponTrx>
     * @throws Exception
     */
    public ArrayList<UserCouponTrx> selectUserCouponTrx(UserCouponTrx bean) throws Exception {
        // Bind values are positional, so the order of the add calls must match the order of the ?
        // markers in sql.
        LinkedList dataList = new LinkedList();
        String sql = "SELECT CT.RAWID, "
                + "CT.ACADEMY_RAWID, "
                + "CT.USER_RAWID, "
                + "CT.APPLY_TYPE_CD, "
                + "CT.APPLY_DAY, "
                + "CT.CREATE_DT, "
                + "CT.HST_DT "
                + "FROM USER_COUPON_TRX CT "
                + "INNER JOIN USER_MST UM ON CT.USER_RAWID = UM.RAWID AND UM.ACADEMY_RAWID = ? "
                + "WHERE CT.ACADEMY_RAWID = ? AND HST_DT = ? AND CT.COUPON_TYPE = ? "
                + "ORDER BY UM.NAME ASC, CT.APPLY_DAY ASC ";

        // The academy id is added twice because it is bound once in the USER_MST join condition
        // and once in the WHERE clause.
        dataList.add(bean.getAcademyRawid());
        dataList.add(bean.getAcademyRawid());
        // HST_DT is compared with the string form of the bean's history date, so both sides must
        // use the same text format.
        dataList.add(bean.getHstDtByString());
        dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));

        LinkedList rowset = select(sql, dataList);

        DASAssistant da = new DASAssistant(rowset);
        // Rows are ordered by user name and then by applied day, so the list comes back grouped
        // per user.
        ArrayList<UserCouponTrx> list = da.getList(UserCouponTrx.class);
        return list;
    }

    /**
     * Returns one user's rows whose APPLY_DAY starts with the given month prefix, sorted by day.
     */
    public ArrayList<UserCouponTrx> selectUserCouponTrxPerUser(int academyRawid, int userRawid
            , String applyMonth) throws Exception {
        LinkedList dataList = new LinkedList();
        String sql = "SELECT CT.RAWID, "
                + "CT.ACADEMY_RAWID, "
                + "CT.USER_RAWID, "
                + "CT.APPLY_TYPE_CD, "
                + "CT.APPLY_DAY, "
                + "CT.CREATE_DT, "
                + "CT.HST_DT "
                + "FROM USER_COUPON_TRX CT "
                + "INNER JOIN USER_MST UM ON CT.USER_RAWID = UM.RAWID AND UM.ACADEMY_RAWID = ? "
                + "WHERE CT.ACADEMY_RAWID = ? AND CT.USER_RAWID = ? AND CT.COUPON_TYPE = ? AND CT.APPLY_DAY LIKE ?  "
                + "ORDER BY UM.NAME ASC, CT.APPLY_DAY ASC ";

        dataList.add(academyRawid);
        dataList.add(academyRawid);
        dataList.add(userRawid);
        dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
        // The % wildcard turns applyMonth into a prefix match; an empty applyMonth becomes "%" and
        // matches every day of that user.
        dataList.add(applyMonth + "%");

        LinkedList rowset = select(sql, dataList);

        DASAssistant da = new DASAssistant(rowset);
        ArrayList<UserCouponTrx> list = da.getList(UserCouponTrx.class);
        return list;
    }

    /**
     * Returns one user's rows applied strictly after startDt; the row on startDt itself is not
     * included.
     */
    public ArrayList<UserCouponTrx> selectUserCouponTrx(int academyRawid, int userRawid
            , String startDt) throws Exception {
        LinkedList dataList = new LinkedList();
        String sql = "SELECT CT.RAWID, "
                + "CT.ACADEMY_RAWID, "
                + "CT.USER_RAWID, "
                + "CT.APPLY_TYPE_CD, "
                + "CT.APPLY_DAY, "
                + "CT.CREATE_DT, "
                + "CT.HST_DT "
                + "FROM USER_COUPON_TRX CT "
                + "INNER JOIN USER_MST UM ON CT.USER_RAWID = UM.RAWID AND UM.ACADEMY_RAWID = ? "
                + "WHERE CT.ACADEMY_RAWID = ? AND CT.USER_RAWID = ? AND CT.COUPON_TYPE = ? AND CT.APPLY_DAY > ?  "
                + "ORDER BY UM.NAME ASC, CT.APPLY_DAY ASC ";

        dataList.add(academyRawid);
        dataList.add(academyRawid);
        dataList.add(userRawid);
        dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
        // APPLY_DAY > ? is a string comparison, so startDt must have the same fixed-width format
        // as APPLY_DAY to order correctly.
        dataList.add(startDt);

        LinkedList rowset = select(sql, dataList);

        DASAssistant da = new DASAssistant(rowset);
        ArrayList<UserCouponTrx> list = da.getList(UserCouponTrx.class);
        return list;
    }

    /**
     * 사용자 쿠폰 변동내역 중 오늘 이후 적용분 삭제
     * @param academyRawid int
     * @param userRawid int
     * @param defalutCnt int 삭제되어야 할 건수
     * @return boolean
     * @throws Exception
     */
    public boolean deleteUserCouponTrx(int academyRawid, int userRawid, int defalutCnt) throws Exception {
        LinkedList dataList = new LinkedList();
        // Only days after today are removed, with today formatted as yyyymmdd; rows for today and
        // earlier stay in the table.
        String sql = "DELETE USER_COUPON_TRX "
                + "WHERE ACADEMY_RAWID = ? AND USER_RAWID = ? AND APPLY_DAY > TO_CHAR(SYSDATE, 'yyyymmdd') AND COUPON_TYPE = ? ";

        dataList.add(academyRawid);
        dataList.add(userRawid);
        dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));

        int cnt = execute(sql, dataList);
        // The delete has already run whatever the result; true is returned only when the deleted
        // row count equals defalutCnt exactly.
        return cnt == defalutCnt;
    }

    /**
     * 사용자 쿠폰 변동내역 입력
     * @param bean UserCouponTrx
     * @param applyDayList ArrayList[String]
     * @return boolean
     * @throws Exception
     */
    public boolean insertUserCouponTrx(UserCouponTrx bean, ArrayList<String> applyDayList) throws Exception {
        LinkedList dataList = new LinkedList();
        // RAWID comes from the sequence, APPLY_TYPE_CD is fixed to 'W', and CREATE_DT is the
        // database time of each insert.
        String sql = "INSERT INTO USER_COUPON_TRX "
                + "(RAWID, ACADEMY_RAWID, USER_RAWID, APPLY_TYPE_CD, CREATE_DT, HST_DT, COUPON_TYPE, APPLY_DAY ) "
                + "VALUES (SEQ_USER_COUPON_TRX.NEXTVAL, ?, ?, 'W', SYSDATE, ?, ?, ? )";

        dataList.add(bean.getAcademyRawid());
        dataList.add(bean.getUserRawid());
        dataList.add(bean.getHstDt());
        dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));

        // The list already holds four fixed values; each pass appends one apply day as the fifth
        // value, executes, then removes it again.
        int cnt = 0;
        // 적용일 파라미터만 바꿔가며 한 건씩 입력
        for (int i = 0; i < applyDayList.size(); i++) {
            dataList.add(applyDayList.get(i));
            cnt += execute(sql, dataList);
            // Index 4 is the day just appended, so removing it restores the four shared values for
            // the next day; without this the list would grow and no longer match the five markers.
            dataList.remove(4);
        }
        // For three days, three inserts of one row each give cnt 3 and true; an empty day list
        // runs no insert and returns true because 0 equals 0.
        return cnt == applyDayList.size();
    }

    /**
     * The int month is concatenated with "%" into a prefix pattern; only user id, apply type and
     * apply day are selected, and there is no USER_MST join, so rows are sorted by day alone.
     */
    public ArrayList<UserCouponTrx> selectUserCouponTrx(int academyRawid, int userRawid, int applyMonth) throws Exception {
        // 개인별 쿠폰 변동 내역 조회
        LinkedList dataList = new LinkedList();
        String sql = "SELECT USER_RAWID, "
                + "APPLY_TYPE_CD, "
                + "APPLY_DAY "
                + "FROM USER_COUPON_TRX "
                + "WHERE ACADEMY_RAWID = ? AND USER_RAWID = ? AND COUPON_TYPE = ? "
                + "AND APPLY_DAY LIKE ? "
                + "ORDER BY APPLY_DAY ASC ";

        dataList.add(academyRawid);
        dataList.add(userRawid);
        dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
        dataList.add(applyMonth + "%");

        LinkedList rowset = select(sql, dataList);

        DASAssistant da = new DASAssistant(rowset);
        return da.getList(UserCouponTrx.class);
    }

    /**
     * Finds every row stamped with the APPLY_DT of the COUPON_HST row whose RAWID is hstRawid; if
     * that row does not exist, the subquery yields no value and no rows match.
     */
    public ArrayList<UserCouponTrx> selectUserCouponTrx(int academyRawid, int hstRawid) throws Exception {
        LinkedList dataList = new LinkedList();

        String sql = "SELECT CT.RAWID, "
                + "CT.ACADEMY_RAWID, "
                + "CT.USER_RAWID, "
                + "CT.APPLY_TYPE_CD, "
                + "CT.APPLY_DAY, "
                + "CT.CREATE_DT, "
                + "UM.NAME USER_NAME, "
                + "UM.USER_ID "
                + "FROM USER_COUPON_TRX CT "
                + "INNER JOIN USER_MST UM ON UM.RAWID = CT.USER_RAWID AND UM.ACADEMY_RAWID = ? "
                + "WHERE CT.HST_DT = (SELECT APPLY_DT FROM COUPON_HST WHERE RAWID = ? ) "
                + "AND CT.ACADEMY_RAWID = ? AND CT.COUPON_TYPE = ? "
                + "ORDER BY UM.NAME ASC, CT.APPLY_DAY ASC ";

        // The binding order is academy for the join, history id for the subquery, academy for the
        // WHERE clause, then coupon type.
        dataList.add(academyRawid);
        dataList.add(hstRawid);
        dataList.add(academyRawid);
        dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));

        LinkedList rowset = select(sql, dataList);

        DASAssistant da = new DASAssistant(rowset);
        return da.getList(UserCouponTrx.class);
    }

    /**
     * Counts rows per applied day for a month, across all academies that match the franchise and
     * organization type.
     */
    public ArrayList<UseCouponCount> selectUserCouponTrxCountCoupon(String franchiseCd, String organizationTypeCd, String month) throws Exception {
        LinkedList dataList = new LinkedList();
        // The coupon type and month filters sit in HAVING, so they are applied to the groups after
        // grouping by type and day.
        String sql = "SELECT COUNT(UCT.RAWID) COUPON_COUNT, "
                + "UCT.COUPON_TYPE, "
                + "UCT.APPLY_DAY "
                + "FROM USER_COUPON_TRX UCT "
                + "INNER JOIN ACADEMY_MST AM ON AM.RAWID = UCT.ACADEMY_RAWID "
                + "     AND AM.FRANCHISE_CD = ? AND AM.ORGANIZATION_TYPE_CD = ? "
                + "GROUP BY UCT.COUPON_TYPE, UCT.APPLY_DAY "
                + "HAVING UCT.COUPON_TYPE = ? AND UCT.APPLY_DAY LIKE ? "
                + "ORDER BY UCT.APPLY_DAY ASC ";

        dataList.add(franchiseCd);
        dataList.add(organizationTypeCd);
        dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
        dataList.add(month + "%");

        LinkedList rowset = select(sql, dataList);
        DASAssistant2<UseCouponCount> da = new DASAssistant2(rowset, UseCouponCount.class);
        return da.getList();
    }

    /**
     * Counts rows per academy for one exact day, joining the academy's area name from CODE_MST.
     */
    public ArrayList<UseCouponCount> selectUserCouponTrxAcademyUseCount(String franchiseCd, String organizationTypeCd, String date) throws Exception {
        LinkedList dataList = new LinkedList();
        // APPLY_DAY is in GROUP BY and fixed by HAVING, so each academy of the coupon type yields
        // at most one row with its count.
        String sql = "SELECT COUNT(UCT.RAWID) COUPON_COUNT, "
                + "UCT.ACADEMY_RAWID, "
                + "UCT.COUPON_TYPE, "
                + "AM.NAME ACADEMY_NAME, "
                + "CM.NAME AREA "
                + "FROM USER_COUPON_TRX UCT "
                + " INNER JOIN ACADEMY_MST AM ON AM.RAWID = UCT.ACADEMY_RAWID "
                + "      AND AM.FRANCHISE_CD = ? AND AM.ORGANIZATION_TYPE_CD = ? "
                + "INNER JOIN CODE_MST CM ON AM.AREA_CD = CM.CODE "
                + "\t AND CM.CATEGORY = 'AREA' "
                + "GROUP BY UCT.COUPON_TYPE, UCT.ACADEMY_RAWID, AM.NAME, UCT.APPLY_DAY, CM.NAME "
                + "HAVING UCT.COUPON_TYPE = ? AND UCT.APPLY_DAY = ? "
                + "ORDER BY UCT.APPLY_DAY ";

        dataList.add(franchiseCd);
        dataList.add(organizationTypeCd);
        dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
        dataList.add(date);

        LinkedList rowset = select(sql, dataList);
        DASAssistant2<UseCouponCount> da = new DASAssistant2(rowset, UseCouponCount.class);
        return da.getList();
    }

    /**
     * Counts rows per academy between fromDt and toDt, both inclusive through BETWEEN, and reports
     * each academy's area and consultant.
     */
    public ArrayList<UseCouponCount> selectUserCouponTrxConsultantUseCount(String franchiseCd,
                                                                           String organizationTypeCd, String fromDt, String toDt, String areaCd) throws Exception {
        LinkedList dataList = new LinkedList();
        // The window count repeats the per-academy total on every joined row, and DISTINCT
        // collapses those repeats into one row per academy.
        String sql = "SELECT DISTINCT COUNT(UCT.RAWID) OVER (PARTITION BY UCT.ACADEMY_RAWID) COUPON_COUNT, "
                + "     CD2.NAME CONSULTANT_AREA, "
                + "CM.NAME CONSULTANT_NAME, "
                + "CD1.NAME AREA, "
                + "AM.NAME ACADEMY_NAME, "
                + "CD1.CODE_ORDER "
                + "FROM USER_COUPON_TRX UCT "
                + "INNER JOIN ACADEMY_MST AM ON UCT.ACADEMY_RAWID = AM.RAWID "
                + "     AND AM.FRANCHISE_CD = ? AND AM.ORGANIZATION_TYPE_CD = ? "
                + "INNER JOIN CODE_MST CD1 ON CD1.CODE = AM.AREA_CD AND CD1.CATEGORY = 'AREA' "
                + "LEFT JOIN CONSULTANT_MST CM ON AM.CONSULTANT_RAWID = CM.RAWID "
                + "    AND CM.FRANCHISE_CD = ? AND CM.ORGANIZATION_TYPE_CD = ? "
                + "LEFT JOIN CODE_MST CD2 ON CD2.CODE = CM.AREA_CD AND CD2.CATEGORY = 'AREA' "
                + "WHERE UCT.COUPON_TYPE = ? AND UCT.APPLY_DAY BETWEEN ? AND ? ";

        dataList.add(franchiseCd);
        dataList.add(organizationTypeCd);
        dataList.add(franchiseCd);
        dataList.add(organizationTypeCd);
        dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
        dataList.add(fromDt);
        dataList.add(toDt);

        // An empty areaCd skips the area filter, while a null areaCd throws NullPointerException
        // here.
        if (!areaCd.isEmpty()) {
            sql = sql + "AND AM.AREA_CD = ? ";
            dataList.add(areaCd);
        }

        // ORDER BY is appended after the optional filter so that it stays the last clause of the
        // statement.
        sql = sql + "ORDER BY CD1.CODE_ORDER, AM.NAME ";

        LinkedList rowset = select(sql, dataList);
        DASAssistant2<UseCouponCount> da = new DASAssistant2(rowset, UseCouponCount.class);
        return da.getList();
    }

    /**
     * Sets ACADEMY_MST.CASH_SMS_YN to sms_yn for the academy whose RAWID is academy_rawid, in its
     * own transaction on the configured database.
     */
    public void cashSmsYnUpdate(String sms_yn, String academy_rawid) {
        String sql = "";
        sql = "";
        LinkedList dataList = new LinkedList();
        Connection conn = null;
        try {

            // Assigning a new DAS3 here replaces the handle passed to the constructor for every
            // later call on this object.
            das = new DAS3(AppConfig.getInstance().getDBName());
            conn = das.beginTrans();

            dataList.add(academy_rawid);
            LinkedHashMap updateColumn = new LinkedHashMap();
            updateColumn.put("CASH_SMS_YN", sms_yn);
            // The update is committed only when it changed at least one row; a missing academy
            // leads to a rollback.
            if (das.update(conn, "ACADEMY_MST", updateColumn, "WHERE  RAWID = ?", dataList) != 0)
                das.commit(conn);
            else
                das.rollback(conn);
        } catch (Exception e) {
            // Exceptions are printed and not rethrown, so the caller cannot tell success from
            // failure.
            e.printStackTrace();
            das.rollback(conn);
        }
    }
}
