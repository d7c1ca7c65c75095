/*
 * Holds one category row as a mutable bean, with ids, name, description, creation and update audit
 * fields, and depth and order values. It has a no-argument constructor and a getter and setter for
 * every field, so it can be filled field by field. Paging carries a list of these through
 * setCategoryList. Nothing here checks or converts any value.
 */
package com.garvetec.bizwork.common.model;

import java.util.Date;

public class CategoryMst {
	/**
	 * The int fields default to 0 until set, so a 0 read back cannot be told apart from a value
	 * that was never assigned.
	 */
	private int    rawid;
	private int    boardCategoryRawid;
	private int    boardRawid;
	private String name;  
	private String description;
	private int    createBy;
	/**
	 * The Date fields start as null. Their getters return the stored Date object itself, so a
	 * caller that changes it changes this bean too.
	 */
	private Date   createDt;
	private String createTypeCd;
	private int    updateBy;
	private Date   updateDt;
	private String updateTypeCd;
	/**
	 * There is no range check, so any int, including negatives, is accepted.
	 */
	private int    categoryDepth;
	private int    categoryOrder;
	/**
	 * Stored separately from name and set only through its own setter.
	 */
	private String boardCategoryName;  
	
	public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public int getBoardCategoryRawid() {
		return boardCategoryRawid;
	}
	public void setBoardCategoryRawid(int boardCategoryRawid) {
		this.boardCategoryRawid = boardCategoryRawid;
	}
	public int getBoardRawid() {
		return boardRawid;
	}
	public void setBoardRawid(int boardRawid) {
		this.boardRawid = boardRawid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getCreateBy() {
		return createBy;
	}
	public void setCreateBy(int createBy) {
		this.createBy = createBy;
	}
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public String getCreateTypeCd() {
		return createTypeCd;
	}
	public void setCreateTypeCd(String createTypeCd) {
		this.createTypeCd = createTypeCd;
	}
	public int getUpdateBy() {
		return updateBy;
	}
	public void setUpdateBy(int updateBy) {
		this.updateBy = updateBy;
	}
	public Date getUpdateDt() {
		return updateDt;
	}
	public void setUpdateDt(Date updateDt) {
		this.updateDt = updateDt;
	}
	public String getUpdateTypeCd() {
		return updateTypeCd;
	}
	public void setUpdateTypeCd(String updateTypeCd) {
		this.updateTypeCd = updateTypeCd;
	}
	public int getCategoryDepth() {
		return categoryDepth;
	}
	public void setCategoryDepth(int categoryDepth) {
		this.categoryDepth = categoryDepth;
	}
	public int getCategoryOrder() {
		return categoryOrder;
	}
	public void setCategoryOrder(int categoryOrder) {
		this.categoryOrder = categoryOrder;
	}
	
	public String getBoardCategoryName() {
		return boardCategoryName;
	}
	public void setBoardCategoryName(String boardCategoryName) {
		this.boardCategoryName = boardCategoryName;
	}
}
