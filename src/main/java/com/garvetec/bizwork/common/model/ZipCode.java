/*
 * Plain bean for one ZIP_CODE row. Each field has an unchecked getter and setter; unset String
 * fields stay null and rawid stays 0.
 */
package com.garvetec.bizwork.common.model;

/**
 * One ZIP_CODE row: the post code and the parts of its address.
 */
public class ZipCode {
	private int rawid;
	private String code;
	private String siDo;
	private String guGun;
	private String dong;
	private String li;
	private String doSeo;
	private String bunJi;
	private String aptBd;
	/**
	 * Stored separately from the part fields, and nothing here builds it from them or keeps the
	 * two in step.
	 */
	private String address;
	
	public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getSiDo() {
		return siDo;
	}
	public void setSiDo(String siDo) {
		this.siDo = siDo;
	}
	public String getGuGun() {
		return guGun;
	}
	public void setGuGun(String guGun) {
		this.guGun = guGun;
	}
	public String getDong() {
		return dong;
	}
	public void setDong(String dong) {
		this.dong = dong;
	}
	public String getLi() {
		return li;
	}
	public void setLi(String li) {
		this.li = li;
	}
	public String getDoSeo() {
		return doSeo;
	}
	public void setDoSeo(String doSeo) {
		this.doSeo = doSeo;
	}
	public String getBunJi() {
		return bunJi;
	}
	public void setBunJi(String bunJi) {
		this.bunJi = bunJi;
	}
	public String getAptBd() {
		return aptBd;
	}
	public void setAptBd(String aptBd) {
		this.aptBd = aptBd;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
}
