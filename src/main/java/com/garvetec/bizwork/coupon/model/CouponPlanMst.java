/*
 * Describes one coupon plan together with a list of CouponTableMst rows, as a mutable bean whose
 * setters store values unchanged. The plan's own price and the prices in its CouponTableMst rows
 * are separate fields, and no method here sums or checks them against each other.
 */
package com.garvetec.bizwork.coupon.model;

import java.util.ArrayList;
import java.util.Date;

public class CouponPlanMst {
  private int rawid;
  private int price;
  private Date createDt;
  private String useYn;
  private Date useEndDt;
  private String franchiseCd;
  /**
   * Stored as given; no code here compares or increments it.
   */
  private int versionNum;
  private String couponPlanCd;
  private String chargeTypeCd;
  private int academyRawid;
  /**
   * Null until setCouponTable runs; the setter keeps the caller's list and the getter returns that
   * same list, so adding or removing rows through either one changes what this plan holds.
   */
  private ArrayList<CouponTableMst> couponTable;
  
  public int getRawid() {
    return rawid;
  }
  public void setRawid(int rawid) {
    this.rawid = rawid;
  }
  public int getPrice() {
    return price;
  }
  public void setPrice(int price) {
    this.price = price;
  }
  public Date getCreateDt() {
    return createDt;
  }
  public void setCreateDt(Date createDt) {
    this.createDt = createDt;
  }
  public String getUseYn() {
    return useYn;
  }
  public void setUseYn(String useYn) {
    this.useYn = useYn;
  }
  public Date getUseEndDt() {
    return useEndDt;
  }
  public void setUseEndDt(Date useEndDt) {
    this.useEndDt = useEndDt;
  }
  public String getFranchiseCd() {
    return franchiseCd;
  }
  public void setFranchiseCd(String franchiseCd) {
    this.franchiseCd = franchiseCd;
  }
  public int getVersionNum() {
    return versionNum;
  }
  public void setVersionNum(int versionNum) {
    this.versionNum = versionNum;
  }
  public String getCouponPlanCd() {
    return couponPlanCd;
  }
  public void setCouponPlanCd(String couponPlanCd) {
    this.couponPlanCd = couponPlanCd;
  }
  public String getChargeTypeCd() {
    return chargeTypeCd;
  }
  public void setChargeTypeCd(String chargeTypeCd) {
    this.chargeTypeCd = chargeTypeCd;
  }
  public int getAcademyRawid() {
    return academyRawid;
  }
  public void setAcademyRawid(int academyRawid) {
    this.academyRawid = academyRawid;
  }
	public ArrayList<CouponTableMst> getCouponTable() {
		return couponTable;
	}
	public void setCouponTable(ArrayList<CouponTableMst> couponTable) {
		this.couponTable = couponTable;
	}
  
}
