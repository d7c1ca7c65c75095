/*
 * Holds one news article row together with its section, view and comment counts, delete flag,
 * attached content record, tag list, paged comments and keyed question lists, and derives display
 * values from them. The article day is kept as a yyyyMMdd string and reformatted on request. The
 * image path is built from the attached content record, so contents must be set before the image
 * path is read. The question map starts null and is created lazily by the keyed setter.
 */
package com.garvetec.bizwork.youngsin.news.model;

import com.garvetec.bizwork.board.model.BoardCommentsTrx;
import com.garvetec.bizwork.board.model.Paging;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class KtArticleMst {
	private int rawid;
	private int no;
	private String subTitle;
	private int contentsRawid;
	private String articleDay;
	private int articleOrder;

	private String sectionCd;	
	private String sectionName;	
	private int viewCnt;

	private int commentsCnt;
	private String tutorQuestion;
	private String serviceTypeCd;
	private String delYn;

	private Date createDt;

	private Paging<BoardCommentsTrx> ktArticleCommentsList;
	private ContentsMst contents;
	private ArrayList<TagKeywordMst> tagList;
	private HashMap<String, ArrayList<KtArticleQuestionTrx>> ktArticleQuestion;


	public int getRawid() {
		return rawid;
	}

	public void setRawid(int rawid) {
		this.rawid = rawid;
	}

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public int getContentsRawid() {
		return contentsRawid;
	}

	public void setContentsRawid(int contentsRawid) {
		this.contentsRawid = contentsRawid;
	}

	public String getArticleDay() {
		return articleDay;
	}

	public void setArticleDay(String articleDay) {
		this.articleDay = articleDay;
	}

	public int getArticleOrder() {
		return articleOrder;
	}

	public void setArticleOrder(int articleOrder) {
		this.articleOrder = articleOrder;
	}

	public String getSectionCd() {
		return sectionCd;
	}

	public void setSectionCd(String sectionCd) {
		this.sectionCd = sectionCd;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	
	public int getViewCnt() {
		return viewCnt;
	}

	public void setViewCnt(int viewCnt) {
		this.viewCnt = viewCnt;
	}

	public int getCommentsCnt() {
		return commentsCnt;
	}

	public void setCommentsCnt(int commentsCnt) {
		this.commentsCnt = commentsCnt;
	}

	public String getTutorQuestion() {
		return tutorQuestion;
	}

	public void setTutorQuestion(String tutorQuestion) {
		this.tutorQuestion = tutorQuestion;
	}

	public String getServiceTypeCd() {
		return serviceTypeCd;
	}

	public void setServiceTypeCd(String serviceTypeCd) {
		this.serviceTypeCd = serviceTypeCd;
	}

	public String getDelYn() {
		return delYn;
	}

	public void setDelYn(String delYn) {
		this.delYn = delYn;
	}

	public Date getCreateDt() {
		return createDt;
	}

	public void setCreateDt(Date createDt) {
		this.createDt = createDt;
	}

	public Paging<BoardCommentsTrx> getKtArticleCommentsList() {
		return ktArticleCommentsList;
	}

	public void setKtArticleCommentsList(Paging<BoardCommentsTrx> ktArticleCommentsList) {
		this.ktArticleCommentsList = ktArticleCommentsList;
	}

	public ContentsMst getContents() {
		return contents;
	}

	public void setContents(ContentsMst contents) {
		this.contents = contents;
	}

	public ArrayList<TagKeywordMst> getTagList() {
		return tagList;
	}

	public void setTagList(ArrayList<TagKeywordMst> tagList) {
		this.tagList = tagList;
	}

	/**
	 * Parses articleDay with the fixed yyyyMMdd pattern, then reuses the same formatter with the
	 * caller's pattern to print it; a null or unparsable day or an invalid pattern returns an
	 * empty string instead of throwing.
	 */
	public String getArticleDayByPatten(String patten) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

		try {
			Date date = format.parse(articleDay);
			format.applyPattern(patten);
			return format.format(date);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Same as the one-argument form, but parsing and output use the given locale, which decides
	 * the language of month and weekday names in the result.
	 */
	public String getArticleDayByPatten(String patten, Locale locale) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", locale);

		try {
			Date date = format.parse(articleDay);
			format.applyPattern(patten);
			return format.format(date);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Fills the template with the category code as folder, then a file name of category,
	 * subcategory, unit level and unit order joined by underscores, so codes A, B, 3, 2 give
	 * /A/A_B_3_2.jpg; fails with a NullPointerException when contents is null.
	 */
	public String getArticleImg() {
		String imgPath = "/%s/%s_%s_%s_%s.jpg";
		return String.format(
				imgPath,
				contents.getCategoryCd(),
				contents.getCategoryCd(),
				contents.getSubCategoryCd(),
				contents.getUnitLevel(),
				contents.getUnitOrder()
				);
	}

	/**
	 * Never returns null; when no map is stored, the new empty map is not kept, so callers that
	 * only put into the result lose their entries unless they pass the map back.
	 */
	public HashMap<String, ArrayList<KtArticleQuestionTrx>> getKtArticleQuestion() {
		if ( ktArticleQuestion == null ) {
			return new HashMap<String, ArrayList<KtArticleQuestionTrx>>();
		}
		return ktArticleQuestion;
	}

	public void setKtArticleQuestion(HashMap<String, ArrayList<KtArticleQuestionTrx>> ktArticleQuestion) {
		this.ktArticleQuestion = ktArticleQuestion;
	}
	
	/**
	 * Adds or replaces the list for one key; storing the map back keeps the lazily created one, so
	 * repeated calls accumulate into a single map.
	 */
	public void setKtArticleQuestion(String key, ArrayList<KtArticleQuestionTrx> list) {
		
		HashMap<String, ArrayList<KtArticleQuestionTrx>> tmp = this.getKtArticleQuestion();
		tmp.put(key, list);
		
		this.ktArticleQuestion = tmp;
	}

}
