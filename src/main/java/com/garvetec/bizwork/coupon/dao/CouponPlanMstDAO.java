/*
 * Looks up one active coupon plan for a franchise, charge type, coupon type and academy. The SQL
 * text and its positional bind list are built together so that each added placeholder gets its
 * value in order.
 */
package com.garvetec.bizwork.coupon.dao;

import com.garvetec.bizwork.coupon.model.CouponPlanMst;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant;

import java.util.LinkedList;

public class CouponPlanMstDAO extends ObjectDAO {
	/**
	 * chargeTypeCd must not be null because it is compared with "SM". With "SM", four values are
	 * bound; otherwise seven are bound. The result is the single bean that DASAssistant.getBean
	 * maps from the combined rows.
	 */
	public CouponPlanMst selectCouponPlanMst(String franchiseCd, String chargeTypeCd, String couponTypeCd, String academyRawid ) throws Exception {

		LinkedList dataList = new LinkedList();
		String sql = " SELECT RAWID, PRICE, CREATE_DT, FRANCHISE_CD, VERSION_NUM, COUPON_PLAN_CD, CHARGE_TYPE_CD, ACADEMY_RAWID "
				+ " FROM COUPON_PLAN_MST "
				+ " WHERE USE_YN = 'Y' AND FRANCHISE_CD = ? AND CHARGE_TYPE_CD = ?  AND COUPON_TYPE = ? AND ACADEMY_RAWID = ? ";

		dataList.add(franchiseCd);
		dataList.add(chargeTypeCd);
		dataList.add(couponTypeCd);
		dataList.add(academyRawid);
		
		// Non-"SM" charge types also fall back to the plans shared by all academies
		if(!chargeTypeCd.equals("SM")) {
			sql += " UNION ALL "
				+ " SELECT RAWID, PRICE, CREATE_DT, FRANCHISE_CD, VERSION_NUM, COUPON_PLAN_CD, CHARGE_TYPE_CD, ACADEMY_RAWID "
				+ " FROM COUPON_PLAN_MST "
				+ " WHERE USE_YN = 'Y' AND FRANCHISE_CD = ? AND CHARGE_TYPE_CD = ?  AND COUPON_TYPE = ? AND ACADEMY_RAWID IS NULL ";
			
				dataList.add(franchiseCd);
				dataList.add(chargeTypeCd);
				dataList.add(couponTypeCd);
		}

		LinkedList rowset = this.select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		CouponPlanMst bean = (CouponPlanMst) da.getBean(CouponPlanMst.class);

		return bean;
	}
}
