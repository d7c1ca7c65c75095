/*
 * Plain bean for one CODE_MST row. Each column has a getter and setter with no checks or
 * conversions, so unset String fields stay null and rawid stays 0.
 */
package com.garvetec.bizwork.board.model;

import java.util.Date;

/**
 * One CODE_MST row: a code and its name within a category.
 */
public class CodeMst {
	private int rawid;
	private String category;
	private String code;
	private String name;
	/**
	 * Kept as a String, so any order value stays in its text form.
	 */
	private String codeOrder;
	private String description;
	private String useYn;
	private String defaultValue;
	/**
	 * The getter and setter hand over the same Date object, so changing that object later changes
	 * this row's value.
	 */
	private Date createDt;
	
	public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCodeOrder() {
		return codeOrder;
	}
	public void setCodeOrder(String codeOrder) {
		this.codeOrder = codeOrder;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getUseYn() {
		return useYn;
	}
	public void setUseYn(String useYn) {
		this.useYn = useYn;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
}
