/*
 * Carries book, series, unit and scheduling values as a mutable bean whose private fields are each
 * reached through a public getter and setter that pass values through unchanged. Dates are held as
 * Strings rather than date types. Unit counts and orders sit beside one another with no rule tying
 * them together, so any consistency between fields depends on the code that fills the object.
 */
package com.garvetec.bizwork.academy.model;

public class NewClassMst {


    /**
     * Like the other int ids here, it reads 0 until its setter runs, so 0 also stands for never
     * set.
     */
    private int curriBookGroupRawid;
    public int getCurriBookGroupRawid() {
		return curriBookGroupRawid;
	}
	public void setCurriBookGroupRawid(int curriBookGroupRawid) {
		this.curriBookGroupRawid = curriBookGroupRawid;
	}

	private int seriesRawid;
    
    public int getSeriesRawid() {
		return seriesRawid;
	}
	public void setSeriesRawid(int seriesRawid) {
		this.seriesRawid = seriesRawid;
	}

	private int rawid;
    private String studyType;
    private String companyName;
    private String bookName;
    private String levelCd;
    /**
     * startDt, endDt, createDt and maxSubjectDt are plain Strings with no parsing or format check.
     * Ordering them compares characters, which only matches date order when every value uses the
     * same zero-padded layout.
     */
    private String startDt;
    private String endDt;
    private String companyCd;
    /**
     * The field name book_Cd differs from its accessors getBookCd and setBookCd. JavaBeans-based
     * tools that go through the accessors see the property as bookCd, while anything reading the
     * field itself sees book_Cd.
     */
    private String book_Cd;
    private String name;
    private String step2Title;
    private String pastSetYn;
    /**
     * Stored as text, so String comparison puts "10" before "9"; numeric order requires converting
     * the value first.
     */
    private String unitOrder;
    private String subjectDay;
    private String title;
	private String createDt;
    private String maxSubjectDt;
    /**
     * unitCnt and totalUnit are separate ints; the class never checks that one is at most the
     * other, nor computes either from unit data.
     */
    private int unitCnt;
    private int classBookLinkMstRawid;
    private int totalUnit;
    private String shortNote;
    /**
     * newYn, pastSetYn and useDefaultImageYn are free Strings whose setters accept any text or
     * null.
     */
    private String newYn;
    private String studyZoneCd;
    private String imageName;
    private String useDefaultImageYn;
   
	
	public String getStudyZoneCd() {
		return studyZoneCd;
	}
	public void setStudyZoneCd(String studyZoneCd) {
		this.studyZoneCd = studyZoneCd;
	}
	public String getNewYn() {
		return newYn;
	}
	public void setNewYn(String newYn) {
		this.newYn = newYn;
	}
	public int getTotalUnit() {
		return totalUnit;
	}
	public void setTotalUnit(int totalUnit) {
		this.totalUnit = totalUnit;
	}

	public String getImageName() {
		return imageName;
	}
	public void setImageName(String imageName) {
		this.imageName = imageName;
	}
	public String getUseDefaultImageYn() {
		return useDefaultImageYn;
	}
	public void setUseDefaultImageYn(String useDefaultImageYn) {
		this.useDefaultImageYn = useDefaultImageYn;
	}
	public String getShortNote() {
		return shortNote;
	}
	public void setShortNote(String shortNote) {
		this.shortNote = shortNote;
	}
	public int getClassBookLinkMstRawid() {
		return classBookLinkMstRawid;
	}
	public void setClassBookLinkMstRawid(int classBookLinkMstRawid) {
		this.classBookLinkMstRawid = classBookLinkMstRawid;
	}
	public String getSubjectDay() {
		return subjectDay;
	}
	public void setSubjectDay(String subjectDay) {
		this.subjectDay = subjectDay;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
    
	public String getCreateDt() {
		return createDt;
	}
	public void setCreateDt(String createDt) {
		this.createDt = createDt;
	}
	

	public String getMaxSubjectDt() {
		return maxSubjectDt;
	}
	public void setMaxSubjectDt(String maxSubjectDt) {
		this.maxSubjectDt = maxSubjectDt;
	}
	public int getUnitCnt() {
		return unitCnt;
	}
	public void setUnitCnt(int unitCnt) {
		this.unitCnt = unitCnt;
	}
	public String getStep2Title() {
		return step2Title;
	}

	public void setStep2Title(String step2Title) {
		this.step2Title = step2Title;
	}

	public String getPastSetYn() {
		return pastSetYn;
	}

	public void setPastSetYn(String pastSetYn) {
		this.pastSetYn = pastSetYn;
	}

	public String getUnitOrder() {
		return unitOrder;
	}

	public void setUnitOrder(String unitOrder) {
		this.unitOrder = unitOrder;
	}

    public int getRawid() {
		return rawid;
	}
	public void setRawid(int rawid) {
		this.rawid = rawid;
	}
	public String getStudyType() {
		return studyType;
	}
	public void setStudyType(String studyType) {
		this.studyType = studyType;
	}
	public String getCompanyName() {
		return companyName;
	}
	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public String getLevelCd() {
		return levelCd;
	}
	public void setLevelCd(String levelCd) {
		this.levelCd = levelCd;
	}
	public String getStartDt() {
		return startDt;
	}
	public void setStartDt(String startDt) {
		this.startDt = startDt;
	}
	public String getEndDt() {
		return endDt;
	}
	public void setEndDt(String endDt) {
		this.endDt = endDt;
	}
	
	public String getCompanyCd() {
		return companyCd;
	}
	public void setCompanyCd(String companyCd) {
		this.companyCd = companyCd;
	}
	public String getBookCd() {
		return book_Cd;
	}
	public void setBookCd(String book_Cd) {
		this.book_Cd = book_Cd;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
		
}
