/*
 * Reads and updates news-article data for the YS service through DAS3 SQL calls, and turns result
 * rows into model beans with DASAssistant or by hand. Each method builds its SQL, puts its bind
 * values into a LinkedList in placeholder order, and opens a new DAS3 on the database name from
 * AppConfig. On any exception a method logs it and returns its starting value: an empty list or
 * bean, zero, or false. Only the logger is held between calls, so the methods can be called in any
 * order. The paged article list and the total count use the same DEL_YN, date and service filters,
 * so a page count worked out from one matches the other.
 */
package com.garvetec.bizwork.youngsin.news.dao;

import com.garvetec.bizwork.youngsin.news.model.ContentsMst;
import com.garvetec.bizwork.youngsin.news.model.KtArticleMst;
import com.garvetec.bizwork.youngsin.news.model.KtArticleQuestionTrx;
import com.garvetec.bizwork.youngsin.news.model.TagKeywordMst;
import com.garvetec.bizwork.youngsin.news.util.YoungsinConstant;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.DASAssistant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class KtArticleDAO{
	
	/**
	 * The logger is named after the runtime class and only records caught exceptions, which never
	 * reach the caller.
	 */
	private Logger log = Logger.getLogger(getClass());
	
	/**
	 * 가장 최근 날짜의 기사들을 가져옴 
	 * @return
	 */
	public ArrayList<KtArticleMst> selectKtArticleMstNew(){
		ArrayList<KtArticleMst> todayArticleList = new ArrayList<KtArticleMst>();
		
		// The inner query finds the latest ARTICLE_DAY among undeleted YS rows dated before now.
		// The outer query repeats the DEL_YN and service filters, so only live rows of that day
		// come back, with the highest ARTICLE_ORDER first. TO_DATE gives midnight of the day, so a
		// row dated today already passes the SYSDATE test, while a row dated tomorrow is held
		// back.
		String sql =  "SELECT "
					+ "RAWID, CONTENTS_RAWID, ARTICLE_DAY, ARTICLE_ORDER, SECTION_CD, "
					+ "VIEW_CNT, COMMENTS_CNT, TUTOR_QUESTION, SUB_TITLE "
					+ "FROM KT_ARTICLE_MST "
					+ " WHERE ARTICLE_DAY = ( "
					+ "	SELECT MAX(ARTICLE_DAY) FROM KT_ARTICLE_MST"
					+ " WHERE DEL_YN = 'N' "
					+ "	AND TO_DATE(ARTICLE_DAY, 'yyyymmdd') < SYSDATE "
					+ " AND SERVICE_TYPE_CD = 'YS' ) "
					+ " AND DEL_YN = 'N' "
					+ " AND SERVICE_TYPE_CD = 'YS' "
					+ "ORDER BY ARTICLE_ORDER DESC ";
		
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		try {
			// The SQL has no placeholders, so null is passed as the bind list.
			LinkedList rowset = das.select(null, sql, null);
			
			DASAssistant da = new DASAssistant(rowset);
			
			todayArticleList = da.getList(KtArticleMst.class);
			
		} catch (Exception e) {
			log.error(e);
		}
		
		return todayArticleList;
	}
	
	
	/**
	 * 기사의 리스트를 가져옴 (페이지당 6개)
	 * @return
	 */
	public ArrayList<KtArticleMst> selectKtArticleMst(int currentPage){
		ArrayList<KtArticleMst> articleList = new ArrayList<KtArticleMst>();
		LinkedList dataList = new LinkedList();
		
		// RN numbers the filtered rows newest first and drives paging. NO numbers the same rows
		// oldest first, which gives each article a running number. With 10 qualifying rows, the
		// newest has RN 1 and NO 10. The outer ORDER BY keeps the page in RN order.
		String sql =  "SELECT * FROM ("+
					 "SELECT "
					+ "RAWID, CONTENTS_RAWID, ARTICLE_DAY, ARTICLE_ORDER, SECTION_CD, "
					+ "VIEW_CNT, COMMENTS_CNT, TUTOR_QUESTION, SUB_TITLE, "
					+ "(SELECT NAME FROM CODE_MST WHERE CODE = SECTION_CD AND CATEGORY = 'SECTION_CD') SECTION_NAME,"
					+ "ROW_NUMBER() OVER (ORDER BY ARTICLE_DAY DESC, ARTICLE_ORDER DESC ) RN, "
					+ "ROW_NUMBER() OVER (ORDER BY ARTICLE_DAY ASC, ARTICLE_ORDER ASC) NO "
					+ "FROM KT_ARTICLE_MST "
					+ " WHERE DEL_YN = 'N' "
					+ " AND TO_DATE(ARTICLE_DAY, 'yyyymmdd') < SYSDATE "
					+ "AND SERVICE_TYPE_CD = 'YS' "
					+ ") "
					+ "WHERE RN BETWEEN ? AND ? "
					+ "ORDER BY RN ASC ";
		
		// The two values bind the first and last RN of the page, in placeholder order. With page
		// size P, page 1 binds 1 and P, and page 3 binds 2P+1 and 3P. A currentPage of 0 or less
		// gives a range below 1 and so no rows.
		dataList.add((currentPage-1)*YoungsinConstant.TOPIC_ROW_PER_PAGE+1);
		dataList.add(currentPage*YoungsinConstant.TOPIC_ROW_PER_PAGE);
		
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		try {
			LinkedList rowset = das.select(null, sql, dataList);
			
			DASAssistant da = new DASAssistant(rowset);
			
			articleList = da.getList(KtArticleMst.class);
			
		} catch (Exception e) {
			log.error(e);
		}
		
		return articleList;
	}
	
	
	/**
	 * 기사의 정보를 가져옴 
	 * @param rawid
	 * @return
	 */
	public KtArticleMst selectOneKtArticleMst(int rawid){
		KtArticleMst article = new KtArticleMst();
		LinkedList dataList = new LinkedList();
		
		// The lookup is by RAWID alone, with no DEL_YN or service filter, so deleted or
		// other-service rows are returned too.
		String sql =  "SELECT "
					+ "RAWID, CONTENTS_RAWID, ARTICLE_DAY, ARTICLE_ORDER, SECTION_CD, "
					+ "VIEW_CNT, COMMENTS_CNT, TUTOR_QUESTION, SUB_TITLE "
					+ "FROM KT_ARTICLE_MST "
					+ " WHERE RAWID = ? ";
		
		dataList.add(rawid);
		
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		try {
			LinkedList rowset = das.select(null, sql, dataList);
			
			DASAssistant da = new DASAssistant(rowset);
			
			// If the select throws, the freshly built empty bean from above is returned instead.
			article = da.getBean(KtArticleMst.class);
			
		} catch (Exception e) {
			log.error(e);
		}
		
		return article;
	}
	
	
	/**
	 * 기사의 게시글 수 
	 * @return
	 */
	public int selectKtArticleMstTotalCount(){
		int total = 0;
		// Counts undeleted YS rows dated before SYSDATE only.
		String sql =  "SELECT COUNT(RAWID) TOTAL_CNT "
					+ "FROM KT_ARTICLE_MST "
					+ " WHERE DEL_YN = 'N' "
					+ " AND TO_DATE(ARTICLE_DAY, 'yyyymmdd') < SYSDATE "
					+ "AND SERVICE_TYPE_CD = 'YS' ";
		
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		try {
			LinkedList rowset = das.select(null, sql, null);
			
			if(!rowset.isEmpty()) {
				// COUNT yields a single row, and the isEmpty check guards the get(0) cast.
				DASAssistant da = new DASAssistant((LinkedHashMap) rowset.get(0));
				total = da.getInteger("total_cnt");
			}
			
		} catch (Exception e) {
			log.error(e);
		}
		
		return total;
	}
		
	
	/**
	 * 기사의 원본데이터 
	 * @return
	 */
	public ContentsMst selectContentsMst(int rawid){
		ContentsMst contents = new ContentsMst();
		LinkedList dataList = new LinkedList();
		
		// Unlike the article lookup, this query filters on DEL_YN = 'N'. A deleted content row
		// therefore yields an empty ContentsMst rather than its data.
		String sql =  "SELECT "
					+ "RAWID, CATEGORY_CD, SUB_CATEGORY_CD, UNIT_LEVEL, UNIT_ORDER, "
					+ "TITLE, EDESC, KDESC, URL, TEXT_TIME, STUDY_TYPE, STUDY_DAY, STREAM_URL, "
					+ "TEXT_EN, TEXT_KR, LINK_RAWID, CREATE_DT, UPDATE_BY, USER_TYPE_CD, UPDATE_DT, DEL_YN, VERSION "
					+ "FROM CONTENTS_MST "
					+ "WHERE DEL_YN = 'N' "
					+ "AND RAWID = ? ";
		
		dataList.add(rawid);
		
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		try {
			LinkedList rowset = das.select(null, sql, dataList);
			
			if(!rowset.isEmpty()) {
				DASAssistant da = new DASAssistant((LinkedHashMap) rowset.get(0));
				
				// Fields are copied one by one instead of through getBean. A column added to the
				// SELECT also needs a setter call here, or its value is dropped.
				contents.setRawid(da.getInteger("rawid"));
				contents.setCategoryCd(da.getString("category_cd"));
				contents.setSubCategoryCd(da.getString("sub_category_cd"));
				contents.setUnitLevel(da.getString("unit_level"));
				contents.setUnitOrder(da.getString("unit_order"));
				contents.setTitle(da.getString("title"));
				contents.setEdesc(da.getString("edesc"));
				contents.setKdesc(da.getString("kdesc"));
				contents.setUrl(da.getString("url"));
				contents.setTextTime(da.getString("text_time"));
				contents.setStudyType(da.getString("study_type"));
				contents.setStudyDay(da.getString("study_day"));
				contents.setStreamUrl(da.getString("stream_url"));
				contents.setTextEn(da.getString("text_en"));
				contents.setTextKr(da.getString("text_kr"));
				contents.setLinkRawid(da.getInteger("link_rawid"));
				contents.setCreateDt(da.getDate("create_dt"));
				contents.setUpdateBy(da.getInteger("update_by"));
				contents.setUserTypeCd(da.getString("user_type_cd"));
				contents.setUpdateDt(da.getDate("update_dt"));
				contents.setDelYn(da.getString("del_yn"));
				contents.setVersion(da.getInteger("version"));
			}
			
		} catch (Exception e) {
			log.error(e);
		}
		
		return contents;
	}
		
	
	/**
	 * 기사의 태그 키워드
	 * @return
	 */
	
	public ArrayList<TagKeywordMst> selectTagKeywordMst(String ktArticleRawid){
		ArrayList<TagKeywordMst> tagList = new ArrayList<TagKeywordMst>();
		LinkedList dataList = new LinkedList();
		
		// The IN subquery returns each keyword at most once, even if the link table links the same
		// tag to one article twice. The article id is bound as the String it arrives as.
		String sql =  "SELECT "
					+ "RAWID, KEYWORD "
					+ "FROM TAG_KEYWORD_MST "
					+ "WHERE RAWID IN ( "
					+ "	SELECT TAG_KEYWORD_RAWID "
					+ "	FROM KT_TAG_ARTICLE_LINK_TRX "
					+ "	WHERE KT_ARTICLE_RAWID = ? "
					+ ")";
		
		dataList.add(ktArticleRawid);
		
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		try {
			LinkedList rowset = das.select(null, sql, dataList);
			
			// One bean is built per row, and it holds only RAWID and KEYWORD.
			for(int i=0; i<rowset.size() ; i++) {
				DASAssistant da = new DASAssistant((LinkedHashMap) rowset.get(i));
				TagKeywordMst bean = new TagKeywordMst();
				
				bean.setRawid(da.getInteger("rawid"));
				bean.setKeyword(da.getString("keyword"));
				
				tagList.add(bean);
			}
			
			
		} catch (Exception e) {
			log.error(e);
		}
		
		return tagList;
	}
	
	/**
	 * 기사의 댓글 수 
	 * @param ktArticleRawid
	 * @return
	 */
	public int selectKtArticleCommentsTrxTotalCount(int ktArticleRawid) {
		int iResult = 0;
		LinkedList dataList = new LinkedList();
		
		// Counts the comment rows for the article directly, with no deletion filter.
		String sql =  "SELECT COUNT(RAWID) TOTAL_CNT "
					+ "FROM KT_ARTICLE_COMMENTS_TRX "
					+ "WHERE KT_ARTICLE_RAWID = ? ";
		
		dataList.add(ktArticleRawid);
		
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		try {
			LinkedList rowset = das.select(null, sql, dataList);
			
			if(!rowset.isEmpty()) {
				DASAssistant da = new DASAssistant((LinkedHashMap) rowset.get(0));
				iResult = da.getInteger("total_cnt");
			}
			
		} catch (Exception e) {
			log.error(e);
		}
		
		return iResult;
	}
	
	
	/**
	 * KtArticle 테이블의 Column의 값 1씩 증가
	 * 테이블명, 칼럼명, rawid 순서로 
	 * @param table, column, rawid
	 * @return
	 */	
	public boolean updateKtArticleTrxColumnAdd1(String table, String column, int rawid) {
		boolean bResult = false;
		LinkedList dataList = new LinkedList();
		
		// 테이블명, 칼럼명은 바인딩할 수 없으므로 식별자 형식만 허용
		if (!table.matches("^[A-Za-z0-9_.]+$") || !column.matches("^[A-Za-z0-9_]+$")) {
			return bResult;
		}
		
		// Only the identifiers are concatenated, after the pattern check above, and rawid stays a
		// bound parameter. The increment runs inside one UPDATE statement rather than as a read
		// then a write. For example, VIEW_CNT 7 becomes 8.
		String sql =  "UPDATE " + table.toUpperCase() + " "
					+ "SET " + column.toUpperCase() + " = " + column.toUpperCase() + " + 1 "
					+ "WHERE RAWID = ? ";
		
		dataList.add(rawid);

		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		try {
			int iResult= das.execute(null, sql, dataList);
			
			// The result is true only when exactly one row changed. A rawid that matches no row
			// gives 0, and so false.
			bResult = (iResult == 1) ? true:false;
			
		} catch (Exception e) {
			log.error(e);
		}
		
		return bResult;
	}
	
	/**
	 * KtArticle 테이블의 Column의 값 1씩 감소
	 * 테이블명, 칼럼명, rawid 순서로 
	 * @param table, column, rawid
	 * @return
	 */	
	public boolean updateKtArticleTrxColumnSub1(String table, String column, int rawid) {
		boolean bResult = false;
		LinkedList dataList = new LinkedList();
		
		// 테이블명, 칼럼명은 바인딩할 수 없으므로 식별자 형식만 허용
		if (!table.matches("^[A-Za-z0-9_.]+$") || !column.matches("^[A-Za-z0-9_]+$")) {
			return bResult;
		}
		
		// Mirrors the increment method with "- 1": COMMENTS_CNT 3 becomes 2. The same identifier
		// check and the same one-row success rule apply.
		String sql =  "UPDATE " + table.toUpperCase() + " "
					+ "SET " + column.toUpperCase() + " = " + column.toUpperCase() + " - 1 "
					+ "WHERE RAWID = ? ";
		
		dataList.add(rawid);

		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		try {
			int iResult= das.execute(null, sql, dataList);
			
			bResult = (iResult == 1) ? true:false;
			
		} catch (Exception e) {
			log.error(e);
		}
		
		return bResult;
	}
	
	/**
	 * QUESTION_TYPE이 'CQ'인 기사 문제 목록
	 * @return
	 */
	public ArrayList<KtArticleQuestionTrx> selectKtArticleQuestionTrxWhereTypeCQ(int ktArticleRawid) {
		ArrayList<KtArticleQuestionTrx> question = new ArrayList<KtArticleQuestionTrx>();
		LinkedList dataList = new LinkedList();
		
		// The query has no ORDER BY, so the order of the questions, including by NO, is left to
		// the database.
		String sql =  "SELECT "
					+ "RAWID, KT_ARTICLE_RAWID, QUESTION_TYPE, NO, QUESTION, CREATE_BY, CREATE_DT "
					+ "FROM KT_ARTICLE_QUESTION_TRX WHERE KT_ARTICLE_RAWID = ? AND QUESTION_TYPE = 'CQ' ";
		
		dataList.add(ktArticleRawid);
		
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		try {
			LinkedList rowset = das.select(null, sql, dataList);
			
			DASAssistant da = new DASAssistant(rowset);
			
			question = da.getList(KtArticleQuestionTrx.class);
			
		} catch (Exception e) {
			log.error(e);
		}
		
		return question;
	}
	
	
	/**
	 * QUESTION_TYPE이 'CT'인 기사 문제 목록
	 * @return
	 */
	public ArrayList<KtArticleQuestionTrx> selectKtArticleQuestionTrxWhereTypeCT(int ktArticleRawid) {
		ArrayList<KtArticleQuestionTrx> question = new ArrayList<KtArticleQuestionTrx>();
		LinkedList dataList = new LinkedList();
		
		// Same shape as the CQ query, differing only in the QUESTION_TYPE literal, so a column
		// change must be made in both.
		String sql =  "SELECT "
					+ "RAWID, KT_ARTICLE_RAWID, QUESTION_TYPE, NO, QUESTION, CREATE_BY, CREATE_DT "
					+ "FROM KT_ARTICLE_QUESTION_TRX WHERE KT_ARTICLE_RAWID = ? AND QUESTION_TYPE = 'CT' ";		
		
		dataList.add(ktArticleRawid);
		
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		
		try {
			LinkedList rowset = das.select(null, sql, dataList);
			
			DASAssistant da = new DASAssistant(rowset);
			
			question = da.getList(KtArticleQuestionTrx.class);
			
		} catch (Exception e) {
			log.error(e);
		}
		
		return question;
	}
}
