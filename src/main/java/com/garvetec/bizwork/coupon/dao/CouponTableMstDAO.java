/*
 * Lists the price table entries of one coupon plan, ordered by PACKAGE_COUNT from smallest up, and
 * maps each row to a CouponTableMst bean through DASAssistant. The only filter is
 * COUPON_PLAN_RAWID, so the list is not limited by franchise, academy or configured coupon type.
 */
package com.garvetec.bizwork.coupon.dao;

import com.garvetec.bizwork.coupon.model.CouponTableMst;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant;

import java.util.ArrayList;
import java.util.LinkedList;

public class CouponTableMstDAO extends ObjectDAO {
	public ArrayList<CouponTableMst> selectCouponTableMst(int couponPlanRawid) throws Exception {

		LinkedList dataList = new LinkedList();
		String sql = "SELECT RAWID, COUPON_PLAN_RAWID, PRICE, COUPON_COUNT, BONUS_COUNT, CREATE_DT, PACKAGE_COUNT FROM COUPON_TABLE_MST "
				+ "WHERE COUPON_PLAN_RAWID = ? ORDER BY PACKAGE_COUNT ASC ";

		dataList.add(couponPlanRawid);

		LinkedList rowset = this.select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		ArrayList<CouponTableMst> result = da.getList(CouponTableMst.class);

		return result;
	}
	
	
}
