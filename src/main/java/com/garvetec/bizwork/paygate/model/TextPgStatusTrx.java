/*
 * Holds one payment gateway status record as a plain bean with no logic beyond getters and
 * setters. It carries the order and gateway transaction ids, response code and message, amount,
 * pay type and date, finance institution details, card installment data, virtual account deposit
 * figures and cash receipt data. It also carries two dates and a pay type name. String fields
 * start as empty strings except lgdTid, int fields start at 0 and the Date fields start at null.
 */
package com.garvetec.bizwork.paygate.model;

import java.util.Date;

public class TextPgStatusTrx {
	/**
	 * Row key, 0 until a caller sets it.
	 */
	private int rawid;
	private String lgdOid       = ""; //상점 거래번호;
	private String lgdRespcode  = ""; //응답코드; O: 성공, 이외: 실패
	private String lgdRespmsg   = ""; //거래결과메시지;
	private String lgdMid       = ""; //LG유플러스에서 부여한 상점아이디;
	/**
	 * The amount is an int, so it cannot hold values above Integer.MAX_VALUE.
	 */
	private int lgdAmount;            //거래금액
	/**
	 * Unlike the other String fields, lgdTid has no default and stays null until set.
	 */
	private String lgdTid;            //LG유플러스 거래번호;
	private String lgdPaytype  = "";  //결제수단
	private String lgdPaydate  = "";  //결제일자;
	private String lgdFinancecode = "";  //결제기관코드           
	private String lgdFinancename = "";  //결제기관명;
	private String lgdFinanceauthnum = ""; //결제기관번호           
	private String lgdCardnum   = "";                //결제번호;
	/**
	 * These two values are stored as ints, so an unset value reads as 0 rather than null.
	 */
	private int lgdCardinstallmonth;                 //할부기간 
	private int lgdCardnointyn;                      //무이자 할부여부;
	private String lgdAccountnum  = "";              //가상계좌번호
	/**
	 * The deposit figures and sequence number are also ints that read 0 until set.
	 */
	private int lgdCastamount;                       //입금총금액
	private int lgdCascamount;                       //입금후 잔액;
	private String lgdCasflag = "";                  //가상계좌 상태(플래그)
	private int lgdCasseqno;                         //입금/환불 순서  ;
	private String lgdCashreceiptnum = ""; //현금영수증 번호          
	private int lgdCashreceiptkind;                 //현금영수증 종류;
	
	/**
	 * createDt and casEndDt get no default and remain null until a setter is called.
	 */
	private Date createDt;
	private Date casEndDt;
	/**
	 * Display name kept beside the lgdPaytype code; empty until set.
	 */
	private String lgdPaytypeName = "";
	
	public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public String getLgdOid() {
		return lgdOid;
	}
	/**
	 * Setters store the value as given with no checks, so a null or empty value can replace the
	 * empty-string defaults.
	 */
	public void setLgdOid(String lgdOid) {
		this.lgdOid = lgdOid;
	}
	public String getLgdRespcode() {
		return lgdRespcode;
	}
	public void setLgdRespcode(String lgdRespcode) {
		this.lgdRespcode = lgdRespcode;
	}
	public String getLgdRespmsg() {
		return lgdRespmsg;
	}
	public void setLgdRespmsg(String lgdRespmsg) {
		this.lgdRespmsg = lgdRespmsg;
	}
	public String getLgdMid() {
		return lgdMid;
	}
	public void setLgdMid(String lgdMid) {
		this.lgdMid = lgdMid;
	}
	public int getLgdAmount() {
		return lgdAmount;
	}
	public void setLgdAmount(int lgdAmount) {
		this.lgdAmount = lgdAmount;
	}
	public String getLgdTid() {
		return lgdTid;
	}
	public void setLgdTid(String lgdTid) {
		this.lgdTid = lgdTid;
	}
	public String getLgdPaytype() {
		return lgdPaytype;
	}
	public void setLgdPaytype(String lgdPaytype) {
		this.lgdPaytype = lgdPaytype;
	}
	public String getLgdPaydate() {
		return lgdPaydate;
	}
	public void setLgdPaydate(String lgdPaydate) {
		this.lgdPaydate = lgdPaydate;
	}
	public String getLgdFinancecode() {
		return lgdFinancecode;
	}
	public void setLgdFinancecode(String lgdFinancecode) {
		this.lgdFinancecode = lgdFinancecode;
	}
	public String getLgdFinancename() {
		return lgdFinancename;
	}
	public void setLgdFinancename(String lgdFinancename) {
		this.lgdFinancename = lgdFinancename;
	}
	public String getLgdFinanceauthnum() {
		return lgdFinanceauthnum;
	}
	public void setLgdFinanceauthnum(String lgdFinanceauthnum) {
		this.lgdFinanceauthnum = lgdFinanceauthnum;
	}
	public String getLgdCardnum() {
		return lgdCardnum;
	}
	public void setLgdCardnum(String lgdCardnum) {
		this.lgdCardnum = lgdCardnum;
	}
	public int getLgdCardinstallmonth() {
		return lgdCardinstallmonth;
	}
	public void setLgdCardinstallmonth(int lgdCardinstallmonth) {
		this.lgdCardinstallmonth = lgdCardinstallmonth;
	}
	public int getLgdCardnointyn() {
		return lgdCardnointyn;
	}
	public void setLgdCardnointyn(int lgdCardnointyn) {
		this.lgdCardnointyn = lgdCardnointyn;
	}
	public String getLgdAccountnum() {
		return lgdAccountnum;
	}
	public void setLgdAccountnum(String lgdAccountnum) {
		this.lgdAccountnum = lgdAccountnum;
	}
	public int getLgdCastamount() {
		return lgdCastamount;
	}
	public void setLgdCastamount(int lgdCastamount) {
		this.lgdCastamount = lgdCastamount;
	}
	public int getLgdCascamount() {
		return lgdCascamount;
	}
	public void setLgdCascamount(int lgdCascamount) {
		this.lgdCascamount = lgdCascamount;
	}
	public String getLgdCasflag() {
		return lgdCasflag;
	}
	public void setLgdCasflag(String lgdCasflag) {
		this.lgdCasflag = lgdCasflag;
	}
	public int getLgdCasseqno() {
		return lgdCasseqno;
	}
	public void setLgdCasseqno(int lgdCasseqno) {
		this.lgdCasseqno = lgdCasseqno;
	}
	public String getLgdCashreceiptnum() {
		return lgdCashreceiptnum;
	}
	public void setLgdCashreceiptnum(String lgdCashreceiptnum) {
		this.lgdCashreceiptnum = lgdCashreceiptnum;
	}
	public int getLgdCashreceiptkind() {
		return lgdCashreceiptkind;
	}
	public void setLgdCashreceiptkind(int lgdCashreceiptkind) {
		this.lgdCashreceiptkind = lgdCashreceiptkind;
	}
	/**
	 * Returns the stored Date reference itself, so a caller that modifies it also changes this
	 * bean.
	 */
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public Date getCasEndDt() {
		return casEndDt;
	}
	/**
	 * The stored Date is the caller's own object, so later changes to it show through this bean.
	 */
	public void setCasEndDt(Date casEndDt) {
		this.casEndDt = casEndDt;
	}
	public String getLgdPaytypeName() {
		return lgdPaytypeName;
	}
	/**
	 * No validation ties this name to lgdPaytype; the two are set independently.
	 */
	public void setLgdPaytypeName(String lgdPaytypeName) {
		this.lgdPaytypeName = lgdPaytypeName;
	}
	
	
}
