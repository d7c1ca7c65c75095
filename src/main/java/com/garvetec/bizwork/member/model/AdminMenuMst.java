/*
 * Holds eleven values with a getter and a setter for each and no other logic. Nothing is checked
 * or defaulted, so unset fields read as 0 for rawid and createBy and as null for the rest.
 */
package com.garvetec.bizwork.member.model;

import java.util.Date;

/**
 * One ADMIN_MENU_MST row: a menu entry an admin may use.
 */
public class AdminMenuMst {
	private int rawid;
	private String menuGroup;
	private String menuName;
	private String menuClass;
	private String webUrl;
	private String description;
	/**
	 * Kept as text, so any ordering on this value in Java compares strings: "10" sorts before "9".
	 */
	private String displayOrder;
	private String depth;
	/**
	 * The getter hands out the stored Date object itself, so a caller that changes it changes this
	 * bean.
	 */
	private Date createDt;
	private int createBy;
	private String webYn;
	
	public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public String getMenuGroup() {
		return menuGroup;
	}
	public void setMenuGroup(String menuGroup) {
		this.menuGroup = menuGroup;
	}
	public String getMenuName() {
		return menuName;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	public String getMenuClass() {
		return menuClass;
	}
	public void setMenuClass(String menuClass) {
		this.menuClass = menuClass;
	}
	public String getWebUrl() {
		return webUrl;
	}
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDisplayOrder() {
		return displayOrder;
	}
	public void setDisplayOrder(String displayOrder) {
		this.displayOrder = displayOrder;
	}
	public String getDepth() {
		return depth;
	}
	public void setDepth(String depth) {
		this.depth = depth;
	}
	public Date getCreateDt() {
		return createDt;
	}
	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}
	public int getCreateBy() {
		return createBy;
	}
	public void setCreateBy(int createBy) {
		this.createBy = createBy;
	}
	public String getWebYn() {
		return webYn;
	}
	public void setWebYn(String webYn) {
		this.webYn = webYn;
	}
}
