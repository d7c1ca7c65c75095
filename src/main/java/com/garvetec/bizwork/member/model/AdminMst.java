/*
 * Holds one admin account's data as private fields behind getters and setters that only return or
 * assign, plus an optional list of AdminMenuMst entries. Unset ints read 0 and everything else
 * null, and no setter validates its input.
 */
package com.garvetec.bizwork.member.model;

import java.util.ArrayList;
import java.util.Date;

public class  AdminMst {
    private int rawid;
    private String name;
    private String userId;
    /**
     * Its accessors are getPaasswd and setPaasswd, so under JavaBeans naming the property is
     * exposed as paasswd.
     */
    private String paasswd;
    private String description;
    private Date createDt;
    private String franchiseCd;
    private String isUsed;
    private String delYn;
    private String userLevelCd;

    /**
     * Null until setAdminMenuList is called; the getter returns the same ArrayList the setter
     * received, so edits to that list show on this object.
     */
    private ArrayList<AdminMenuMst> adminMenuList;

    public AdminMst() {
    }

    public int getRawid() {
        return rawid;
    }

    public void setRawid(int rawid) {
        this.rawid = rawid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPaasswd() {
        return paasswd;
    }

    public void setPaasswd(String paasswd) {
        this.paasswd = paasswd;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreateDt() {
        return createDt;
    }

    public void setCreateDt(Date createDt) {
        this.createDt = createDt;
    }

    public String getFranchiseCd() {
        return franchiseCd;
    }

    public void setFranchiseCd(String franchiseCd) {
        this.franchiseCd = franchiseCd;
    }

    public String getIsUsed() {
        return isUsed;
    }

    public void setIsUsed(String isUsed) {
        this.isUsed = isUsed;
    }

    public String getDelYn() {
        return delYn;
    }

    public void setDelYn(String delYn) {
        this.delYn = delYn;
    }

    public String getUserLevelCd() {
        return userLevelCd;
    }

    public void setUserLevelCd(String userLevelCd) {
        this.userLevelCd = userLevelCd;
    }

    public ArrayList<AdminMenuMst> getAdminMenuList() {
        return adminMenuList;
    }

    public void setAdminMenuList(ArrayList<AdminMenuMst> adminMenuList) {
        this.adminMenuList = adminMenuList;
    }
}
