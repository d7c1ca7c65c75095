/*
 * Records one USER_COUPON_HST row per call, linking a user to an academy with the bean's
 * PRE_CP_APPLY_YN and PRE_CP_APPLY_DT values and the coupon type from configuration.
 */
package com.garvetec.bizwork.coupon.dao;

import com.garvetec.bizwork.coupon.model.UserCouponHst;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;

import java.sql.Connection;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

public class UserCouponHstDAO extends ObjectDAO {
	public UserCouponHstDAO(DAS3 das, Connection conn) {
		super(das, conn);
	}
	
	public UserCouponHstDAO() {
	}
	
	/**
	 * The database fills RAWID from SEQ_USER_COUPON_HST and CREATE_DT from SYSDATE, so the bean's
	 * own values for those columns are not used. Unlike CouponHstDAO, success here means exactly
	 * one affected row.
	 */
	public boolean insertUserCouponHst(UserCouponHst bean) throws Exception {
		LinkedList dataList = new LinkedList();
		final String sql = "INSERT INTO USER_COUPON_HST "
				+ "(RAWID, ACADEMY_RAWID, USER_RAWID, PRE_CP_APPLY_YN, PRE_CP_APPLY_DT, CREATE_DT, CREATE_BY, CREATE_TYPE_CD, COUPON_TYPE ) "
				+ "VALUES (SEQ_USER_COUPON_HST.NEXTVAL, ?, ?, ?, ?, SYSDATE, ?, ?, ? )";
		
		dataList.add(bean.getAcademyRawid());
		dataList.add(bean.getUserRawid());
		dataList.add(bean.getPreCpApplyYn());
		dataList.add(bean.getPreCpApplyDt());
		dataList.add(bean.getCreateBy());
		dataList.add(bean.getCreateTypeCd());
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		
		int iResult = this.execute(sql, dataList);
		
		return iResult == 1;
	}
}
