package com.garvetec.bizwork.coupon.model;

import java.util.Date;

/**
 * History row of a user's coupon state, written when a coupon change is applied at an academy.
 * RAWID and CREATE_DT are given by the INSERT itself.
 */
public class UserCouponHst {
	private int academyRawid;
	private int userRawid;
	private String preCpApplyYn;
	private Date preCpApplyDt;
	private int createBy;
	private String createTypeCd;
	
	public int getAcademyRawid() {
		return academyRawid;
	}
	public void setAcademyRawid(int academyRawid) {
		this.academyRawid = academyRawid;
	}
	public int getUserRawid() {
		return userRawid;
	}
	public void setUserRawid(int userRawid) {
		this.userRawid = userRawid;
	}
	public String getPreCpApplyYn() {
		return preCpApplyYn;
	}
	public void setPreCpApplyYn(String preCpApplyYn) {
		this.preCpApplyYn = preCpApplyYn;
	}
	public Date getPreCpApplyDt() {
		return preCpApplyDt;
	}
	public void setPreCpApplyDt(Date preCpApplyDt) {
		this.preCpApplyDt = preCpApplyDt;
	}
	public int getCreateBy() {
		return createBy;
	}
	public void setCreateBy(int createBy) {
		this.createBy = createBy;
	}
	public String getCreateTypeCd() {
		return createTypeCd;
	}
	public void setCreateTypeCd(String createTypeCd) {
		this.createTypeCd = createTypeCd;
	}
}
