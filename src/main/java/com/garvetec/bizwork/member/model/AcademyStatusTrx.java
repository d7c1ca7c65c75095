/*
 * Holds one recorded status change of an academy: paired from/to values for isUsed and delYn, a
 * description, a creation date, and who made the change as an id, a type code and a name. Every
 * accessor only returns or assigns its field, so int fields read 0 and the rest null until set.
 */
package com.garvetec.bizwork.member.model;

import java.util.Date;

public class  AcademyStatusTrx {
    /**
     * no is a separate int from rawid; nothing here derives one from the other or keeps either
     * unique.
     */
    private int no;
    private int rawid;
    /**
     * Links to an academy only by value; nothing in this class checks it against any AcademyMst
     * rawid.
     */
    private int academyRawid;
    /**
     * The from and to Strings for isUsed and delYn are set independently, so an entry can carry a
     * to value with a null from value.
     */
    private String fromAcademyIsUsed;
    private String toAcademyIsUsed;
    private String fromAcademyDelYn;
    private String toAcademyDelYn;
    private String description;
    /**
     * The getter hands back the held mutable Date instance itself, not a copy.
     */
    private Date createDt;
    /**
     * The three updateBy fields are not tied together; setting the user id does not fill the type
     * code or the name.
     */
    private int updateByUserRawid;
    private String updateByUserTypeCd;
    private String updateByUserName;

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public int getRawid() {
        return rawid;
    }

    public void setRawid(int rawid) {
        this.rawid = rawid;
    }

    public int getAcademyRawid() {
        return academyRawid;
    }

    public void setAcademyRawid(int academyRawid) {
        this.academyRawid = academyRawid;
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

    public String getFromAcademyIsUsed() {
        return fromAcademyIsUsed;
    }

    public void setFromAcademyIsUsed(String fromAcademyIsUsed) {
        this.fromAcademyIsUsed = fromAcademyIsUsed;
    }

    public String getToAcademyIsUsed() {
        return toAcademyIsUsed;
    }

    public void setToAcademyIsUsed(String toAcademyIsUsed) {
        this.toAcademyIsUsed = toAcademyIsUsed;
    }

    public String getFromAcademyDelYn() {
        return fromAcademyDelYn;
    }

    public void setFromAcademyDelYn(String fromAcademyDelYn) {
        this.fromAcademyDelYn = fromAcademyDelYn;
    }

    public String getToAcademyDelYn() {
        return toAcademyDelYn;
    }

    public void setToAcademyDelYn(String toAcademyDelYn) {
        this.toAcademyDelYn = toAcademyDelYn;
    }

    public int getUpdateByUserRawid() {
        return updateByUserRawid;
    }

    public void setUpdateByUserRawid(int updateByUserRawid) {
        this.updateByUserRawid = updateByUserRawid;
    }

    public String getUpdateByUserTypeCd() {
        return updateByUserTypeCd;
    }

    public void setUpdateByUserTypeCd(String updateByUserTypeCd) {
        this.updateByUserTypeCd = updateByUserTypeCd;
    }

    public String getUpdateByUserName() {
        return updateByUserName;
    }

    public void setUpdateByUserName(String updateByUserName) {
        this.updateByUserName = updateByUserName;
    }
}
