/*
 * Reads and writes COUPON_HST rows, which hold an academy's applied and remaining coupon counts,
 * through the execute and select helpers inherited from ObjectDAO. Each statement binds its values
 * by position from a LinkedList whose order must match the placeholders. Each statement also
 * limits rows to the coupon type read from the coupon.coupontypecd setting. A new row needs a
 * rawid taken beforehand from selectCouponHstRawid.
 */
package com.garvetec.bizwork.coupon.dao;

import com.garvetec.bizwork.coupon.model.CouponHst;
import com.garvetec.bizwork.coupon.service.CouponService;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

public class CouponHstDAO extends ObjectDAO {
	public CouponHstDAO(DAS3 das, Connection conn) {
		super(das, conn);
	}

	public CouponHstDAO() {
	}
	/**
	 * Stores the academy's current remaining count, or 0 when CouponService returns none, plus
	 * applyCouponCnt when the use type is "I". For example, a balance of 10 with 5 coupons of type
	 * "I" stores 15, while any other type stores 10. Returns true when execute reports a result
	 * above -1.
	 */
	public boolean insertCouponHst(CouponHst bean, int academy_rawid)  throws Exception {
		LinkedList dataList = new LinkedList();

		final String sql = "INSERT INTO COUPON_HST (RAWID, APPLY_DT, ACADEMY_RAWID, " +
				"USE_TYPE_CD, CREATE_TYPE_CD, APPLY_USER_CNT, NON_APPLY_USER_CNT, APPLY_COUPON_CNT,"
				+ "REMAIN_COUPON_CNT, COUPON_TYPE )"
				+ "VALUES(?, TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS'), ?, ?, ?, ?, ?, ?, ?, ? )";

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int iResult = 0;
		
		CouponService service = new CouponService();
		int remainCount = service.getAcademyRemainCoupon(bean.getAcademyRawid()) == null ? 0 : service
				.getAcademyRemainCoupon(bean.getAcademyRawid()).getRemainCouponCount();
		if(bean.getUseTypeCd().trim().equals("I")) remainCount += bean.getApplyCouponCnt();
		
		dataList.add(bean.getRawid());
		dataList.add(format.format(bean.getApplyDt()));
		dataList.add(bean.getAcademyRawid());
		dataList.add(bean.getUseTypeCd());
		dataList.add(bean.getCreateTypeCd());
		dataList.add(bean.getApplyUserCnt());
		dataList.add(bean.getNonApplyUserCnt());
		dataList.add(bean.getApplyCouponCnt());
		dataList.add(remainCount);
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		
		iResult = this.execute(sql, dataList);
		
		return iResult > -1;
	}
	
	/**
	 * Updates the counts of the row with the bean's rawid and copies REMAIN_COUPON_CNT from
	 * ACADEMY_COUPON_MST at update time, not from the bean. If no master row matches, the subquery
	 * yields NULL.
	 */
	public boolean updateCouponHst(CouponHst bean)  throws Exception {
		LinkedList dataList = new LinkedList();
		final String sql = 
				"UPDATE COUPON_HST SET "
				+ "	APPLY_USER_CNT = ?, NON_APPLY_USER_CNT = ?, APPLY_COUPON_CNT = ?, "
				+ "	REMAIN_COUPON_CNT = (SELECT REMAIN_COUPON_COUNT FROM ACADEMY_COUPON_MST WHERE ACADEMY_RAWID = ? AND COUPON_TYPE = ? ) "
				+ "WHERE RAWID = ? ";
		
		dataList.add(bean.getApplyUserCnt());
		dataList.add(bean.getNonApplyUserCnt());
		dataList.add(bean.getApplyCouponCnt());
		dataList.add(bean.getAcademyRawid());
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		dataList.add(bean.getRawid());
		
		int iResult = this.execute(sql, dataList);
		
		return iResult > -1;
	}
	
	public ArrayList<CouponHst> selectCouponHst(int academyRawid, int year, int month) throws Exception {
		LinkedList dataList = new LinkedList();
		final String sql =
				"SELECT * FROM "
				+ " 	(SELECT CH.RAWID, CH.APPLY_DT, CH.ACADEMY_RAWID, CH.USE_TYPE_CD, CH.CREATE_TYPE_CD, CH.APPLY_USER_CNT, CH.NON_APPLY_USER_CNT, "
				+ "	CH.APPLY_COUPON_CNT, CH.REMAIN_COUPON_CNT, TO_DATE(?, 'yyyy-mm-dd') CHECK_DT, CM.NAME USE_TYPE_NAME "
				+ "FROM COUPON_HST CH "
				+ "INNER JOIN CODE_MST CM ON CH.USE_TYPE_CD = CM.CODE AND CM.CATEGORY = 'USE_TYPE_CD' "
				+ "WHERE ACADEMY_RAWID = ? AND COUPON_TYPE = ? ) "
				+ "WHERE APPLY_DT BETWEEN CHECK_DT AND ADD_MONTHS(CHECK_DT, 1) "
				+ "ORDER BY APPLY_DT DESC";

		// Builds the first day of the month without zero padding, so month 3 gives a string ending
		// in "-3-1". The outer query keeps rows from that day through the same day one month
		// later, newest first.
		dataList.add(year+"-"+month+"-1");
		dataList.add(academyRawid);
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		
		LinkedList rowset = this.select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);

		ArrayList<CouponHst> list = da.getList(CouponHst.class);

		return list;
		
	}
	
	/**
	 * insertCouponHst binds the bean's rawid as given, so a value from this sequence must be set
	 * on the bean first.
	 */
	public long selectCouponHstRawid() throws Exception {
		return getDas().getSequence_Nextval(conn, "SEQ_COUPON_HST");
	}
	
	
}
