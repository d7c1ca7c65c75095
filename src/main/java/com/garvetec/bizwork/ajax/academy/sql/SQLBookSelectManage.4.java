package com.garvetec.bizwork.ajax.academy.sql;
import com.garvetec.core.config.AppConfig;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SQLBookSelectManage {

	/**
	 * These fields are overwritten on every call, so one instance must not serve two requests at
	 * once.
	 */
	private String sql = "";
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * 서비스기간이 있는 우측단 책 리스트를 가져온다. 
	 * - 학원별로 구매한 교재명 리스트 뽑기 
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public LinkedList<Object> getRightBookList_aca(HttpServletRequest req, HttpServletResponse res, String academy_rawid, String class_rawid) {
		
		// A missing book_list2 counts as empty and takes the class-link query.
		String book_list2 = req.getParameter("book_list2") == null ? "" : req.getParameter("book_list2");
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// An empty class_rawid writes nothing to the response and returns an empty list. A
			// null one throws inside the try, is only logged, and also returns an empty list.
			if(!class_rawid.equals(""))
			{
				if(book_list2.equals(""))
				{
					sql  = "SELECT \n";
					sql += "RAWID, STUDY_TYPE, COMPANY_CD, \n";
					sql += "COMPANY_NAME, BOOK_NAME, LEVEL_CD, BUY_ESSENTIAL, CATEGORY_CD \n" ;
					sql += "FROM \n( \n";
					sql += "SELECT \n";
					sql += "BM.RAWID, BM.STUDY_TYPE, BM.COMPANY_CD, \n";
					sql += "BM.COMPANY_NAME, BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, BUY_ESSENTIAL, CATEGORY_CD \n";
					sql += "FROM CLASS_BOOK_LINK_MST CB \n";
					sql += "INNER JOIN (  \n";
					sql += "SELECT BM.RAWID, BM.BOOK_NAME, BM.CW_LEVEL_CD, CM.NAME STUDY_TYPE, PM.NAME COMPANY_NAME, \n"; 
					sql += "PM.COMPANY_CD, CM2.NAME BUY_ESSENTIAL, SM.CATEGORY_CD \n";
					sql += "FROM ACADEMY_MST AM \n";
					sql += "INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n";
					sql += "AND GM.DEL_YN = ? \n";
					sql += "INNER JOIN PRODUCT_MST PM2 ON PM2.RAWID = GM.PRODUCT_RAWID \n";
					sql += "AND PM2.DEL_YN = ?  \n";
					sql += "INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = GM.PRODUCT_RAWID \n";
					sql += "INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ?  \n";
					sql += "AND SM.REG_YN = ? \n";
					sql += "INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? \n";
					sql += "AND BM.CW_YN = ? \n";
					sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.CATEGORY_CD \n";
					sql += "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n";
					sql += "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n";
					sql += "WHERE AM.RAWID = ? \n) BM ON BM.RAWID = CB.BOOK_RAWID \n";
					// Keeps links whose END_DT is later than yesterday's 'YYYY-MM-DD' text, so
					// links ending today still appear.
					sql += "WHERE CB.CLASS_RAWID = ? AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') \n";
					sql += "ORDER BY STUDY_TYPE, COMPANY_NAME, BOOK_NAME, LEVEL_CD \n) \n";

					// Bind values must stay in the order of the ? marks: GM.DEL_YN, PM2.DEL_YN,
					// SM.DEL_YN, SM.REG_YN, BM.DEL_YN, BM.CW_YN, the two CODE_MST categories,
					// academy rawid, class rawid.
					dataList.add("N");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("CATEGORY_CD");
					dataList.add("BOOK_BUY_ESSENTIAL_CD");
					dataList.add(academy_rawid);
					dataList.add(class_rawid);
				} else if (!book_list2.equals("")) {
					// book_list2 is a comma separated list of book rawids, bound one placeholder each
					String[] bookRawids = book_list2.split(",");
					StringBuilder placeholders = new StringBuilder();
					for (int j = 0; j < bookRawids.length; j++) {
						placeholders.append(j == 0 ? "?" : ", ?");
					}

					sql  = "SELECT \n";
					sql += "RAWID, STUDY_TYPE, COMPANY_CD, \n";
					sql += "COMPANY_NAME, BOOK_NAME, LEVEL_CD, BUY_ESSENTIAL, CATEGORY_CD \n" ;
					sql += "FROM  \n( \n";
					sql += "SELECT \n";
					sql += "BM.RAWID, BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, \n";
					sql += "CM.NAME STUDY_TYPE, PM.NAME COMPANY_NAME, \n";
					sql += "PM.COMPANY_CD, CM2.NAME BUY_ESSENTIAL, SM.CATEGORY_CD  \n";
					sql += "FROM ACADEMY_MST AM \n";
					sql += "INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n";
					sql += "AND GM.DEL_YN = ? \n";
					sql += "INNER JOIN PRODUCT_MST PM2 ON PM2.RAWID = GM.PRODUCT_RAWID \n";
					sql += "AND PM2.DEL_YN = ? \n";
					sql += "INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = GM.PRODUCT_RAWID \n";
					sql += "INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID \n";
					sql += "AND SM.DEL_YN = ? AND SM.REG_YN = ? \n";
					sql += "INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? \n";
					sql += "AND BM.RAWID IN (" + placeholders + ") \n";
					sql += "AND BM.CW_YN = ? \n";
					sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.CATEGORY_CD \n";
					sql += "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n";
					sql += "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n" ; 
					sql += "WHERE AM.RAWID = ? \n) \n" ;
					// Joining through product links and series can reach the same book more than
					// once, and grouping by every selected column collapses those repeats.
					sql += "GROUP BY RAWID, STUDY_TYPE, COMPANY_CD, COMPANY_NAME, BOOK_NAME, LEVEL_CD, BUY_ESSENTIAL, CATEGORY_CD \n";
					sql += "ORDER BY STUDY_TYPE, COMPANY_NAME, BOOK_NAME, LEVEL_CD \n";
					
					dataList.add("N");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					// The book rawids are bound here, between BM.DEL_YN and BM.CW_YN, because the
					// IN list sits there in the SQL; "12,34" binds N,N,N,Y,N,12,34,Y, then the two
					// category names and academy_rawid.
					for (String bookRawid : bookRawids) {
						dataList.add(bookRawid.trim());
					}
					dataList.add("Y");
					dataList.add("CATEGORY_CD");
					dataList.add("BOOK_BUY_ESSENTIAL_CD");
					dataList.add(academy_rawid);
				}

				rowset = das.select(null, sql, dataList);
				
				res.setContentType("text/text;charset=UTF-8");
				res.setCharacterEncoding("UTF-8");
				res.setHeader("Cache-control", "no-cache");
				
				JSONObject result = new JSONObject();
	    		JSONArray aList = new JSONArray();
	    		PrintWriter out = res.getWriter();

				for (int i = 0; i < rowset.size(); i++) {
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
					JSONObject obj = new JSONObject();
					// Map keys are read in lower case, matching the column aliases in lower case.
					obj.put("rawid", temp.get("rawid") );
					obj.put("study_type", temp.get("study_type") );
					obj.put("company_name", temp.get("company_name") );
					obj.put("company_cd", temp.get("company_cd") );
					obj.put("book_name", temp.get("book_name") );
					obj.put("level_cd", temp.get("level_cd") );
					obj.put("start_dt", temp.get("start_dt") );
					obj.put("end_dt", temp.get("end_dt") );
					obj.put("category_cd", temp.get("category_cd") );
					aList.add(obj);
				}
				
				result.put("right_booklist", aList);
				out.write(result.toString());
				// Closing the writer ends the response, so the caller cannot add output after this
				// call.
				out.close(); 
			}
		}
		catch (Exception e) {
			logger.error(e);
		}
		// Returns the same rows that were just written as JSON, or an empty list when nothing was
		// queried.
		return rowset;
	}
	
	
	/**
	 * 서비스기간이 있는 우측단 책 리스트를 가져온다. (커리큘럼 관련 추가)
	 * - 학원별로 구매한 교재명 리스트 뽑기 
	 */
	@SuppressWarnings({ "unchecked" })
	public LinkedList<Object> getRightBookList2013(HttpServletRequest req, HttpServletResponse res, String academy_rawid, String class_rawid) {
		
		String tempYn = req.getParameter("tempYn") == null ? "" : req.getParameter("tempYn");
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			if(!class_rawid.equals(""))
			{
				// Any tempYn other than "Y", including a missing one, reads the live link table
				// with the END_DT filter and tags rows 'R'. "Y" reads TEMP_CLASS_BOOK_LINK_MST
				// with no date filter and takes TAG from that table.
				if(!tempYn.equals("Y"))
				{
					sql  = "SELECT \n";
					// DISTINCT removes rows still repeated after the level join; IMAGE_NAME is
					// COMPANY_CD_SERIES_CD_BOOK_CD.jpg, so C1, S2, B3 give C1_S2_B3.jpg.
					sql += "DISTINCT A.RAWID, A.STUDY_TYPE, A.COMPANY_CD, A.SERIES_CD, A.BOOK_CD, A.COMPANY_CD || '_' || A.SERIES_CD || '_' || A.BOOK_CD || '.jpg' AS IMAGE_NAME, \n";
					sql += "A.COMPANY_NAME, A.BOOK_NAME, A.LEVEL_CD, A.BUY_ESSENTIAL, A.CATEGORY_CD, \n" ;
					sql += "B.GLEVEL_CD, B.GLEVEL_NAME, TO_CHAR(A.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(A.END_DT, 'YYYY-MM-DD') END_DT, A.TAG \n";
					sql += "FROM \n( \n";
					sql += "SELECT \n";
					sql += "BM.RAWID, BM.STUDY_TYPE, BM.COMPANY_CD, BM.SERIES_CD, BM.BOOK_CD, \n";
					sql += "BM.COMPANY_NAME, BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, BUY_ESSENTIAL, CATEGORY_CD, CB.START_DT, CB.END_DT, 'R' TAG \n";
					sql += "FROM CLASS_BOOK_LINK_MST CB \n";
					sql += "INNER JOIN (  \n";
					sql += "SELECT BM.RAWID, BM.BOOK_NAME, BM.CW_LEVEL_CD, CM.NAME STUDY_TYPE, PM.NAME COMPANY_NAME, \n"; 
					sql += "PM.COMPANY_CD, CM2.NAME BUY_ESSENTIAL, SM.CATEGORY_CD, BM.SERIES_CD, BM.BOOK_CD \n";
					sql += "FROM ACADEMY_MST AM \n";
					sql += "INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n";
					sql += "AND GM.DEL_YN = ? \n";
					sql += "INNER JOIN PRODUCT_MST PM2 ON PM2.RAWID = GM.PRODUCT_RAWID \n";
					sql += "AND PM2.DEL_YN = ?  \n";
					sql += "INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = GM.PRODUCT_RAWID \n";
					sql += "INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ?  \n";
					sql += "AND SM.REG_YN = ? \n";
					sql += "INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? \n";
					sql += "AND BM.CW_YN = ? \n";
					sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.CATEGORY_CD \n";
					sql += "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n";
					sql += "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n";
					sql += "WHERE AM.RAWID = ? \n) BM ON BM.RAWID = CB.BOOK_RAWID \n";
					sql += "WHERE CB.CLASS_RAWID = ? AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') \n";
					sql += "ORDER BY STUDY_TYPE, COMPANY_NAME, BOOK_NAME, LEVEL_CD \n) A " ;
					// B splits each GLEVEL_CD code's SUB_CODE, a comma list of level codes, into
					// one row per code; "L1,L2" gives rows L1 and L2 under that GLEVEL_CD. CONNECT
					// BY without PRIOR repeats rows at each LEVEL, and WHERE LV <> LG keeps only a
					// row whose LEVEL differs from the previous row's LEVEL in the same GLEVEL_CD.
					sql += "INNER JOIN ( \n";
					sql += "SELECT GLEVEL_CD, CW_LEVEL_CD, NAME AS GLEVEL_NAME, CODE_ORDER \n";
					sql += "FROM ( \n";
					sql += "SELECT GLEVEL_CD, LEVEL AS LV, \n";
					sql += "REGEXP_SUBSTR( CW_LEVEL_CD, '[^,]+', 1, LEVEL ) AS CW_LEVEL_CD, \n";
					sql += "LAG( LEVEL, 1, 0 ) OVER( PARTITION BY GLEVEL_CD ORDER BY LEVEL ) AS LG , NAME, CODE_ORDER \n";
					sql += "FROM ( \n";
					sql += "SELECT CM.CODE AS GLEVEL_CD, CM.SUB_CODE AS CW_LEVEL_CD, CM.NAME, CM.CODE_ORDER FROM CODE_MST CM \n";
					sql += "WHERE CM.CATEGORY = 'GLEVEL_CD' ) \n"; 
					sql += "CONNECT BY REGEXP_SUBSTR( CW_LEVEL_CD, '[^,]+', 1, LEVEL ) IS NOT NULL ) \n";
					sql += "WHERE LV <> LG \n";
					// This inner join drops books whose LEVEL_CD is in no GLEVEL_CD list, and
					// gives a book one row per list that contains its level.
					sql += ") B ON B.CW_LEVEL_CD = A.LEVEL_CD \n";
					// This outer ORDER BY sets the output order, because the ORDER BY inside
					// subquery A does not carry through the joins.
					sql += "ORDER BY LEVEL_CD,  BUY_ESSENTIAL, CATEGORY_CD DESC \n";

					dataList.add("N");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("CATEGORY_CD");
					dataList.add("BOOK_BUY_ESSENTIAL_CD");
					dataList.add(academy_rawid);
					dataList.add(class_rawid);
				} else if (tempYn.equals("Y")) {
					sql  = "SELECT \n";
					sql += "DISTINCT A.RAWID, A.STUDY_TYPE, A.COMPANY_CD, A.SERIES_CD, A.BOOK_CD, A.COMPANY_CD || '_' || A.SERIES_CD || '_' || A.BOOK_CD || '.jpg' AS IMAGE_NAME, \n";
					sql += "A.COMPANY_NAME, A.BOOK_NAME, A.LEVEL_CD, A.BUY_ESSENTIAL, A.CATEGORY_CD, \n" ;
					sql += "B.GLEVEL_CD, B.GLEVEL_NAME, TO_CHAR(A.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(A.END_DT, 'YYYY-MM-DD') END_DT, A.TAG \n";
					sql += "FROM \n( \n";
					sql += "SELECT \n";
					sql += "BM.RAWID, BM.STUDY_TYPE, BM.COMPANY_CD, BM.SERIES_CD, BM.BOOK_CD, \n";
					sql += "BM.COMPANY_NAME, BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, BUY_ESSENTIAL, CATEGORY_CD, CB.START_DT, CB.END_DT, CB.TAG \n";
					sql += "FROM TEMP_CLASS_BOOK_LINK_MST CB \n";
					sql += "INNER JOIN (  \n";
					sql += "SELECT BM.RAWID, BM.BOOK_NAME, BM.CW_LEVEL_CD, CM.NAME STUDY_TYPE, PM.NAME COMPANY_NAME, \n"; 
					sql += "PM.COMPANY_CD, CM2.NAME BUY_ESSENTIAL, SM.CATEGORY_CD, BM.SERIES_CD, BM.BOOK_CD \n";
					sql += "FROM ACADEMY_MST AM \n";
					sql += "INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n";
					sql += "AND GM.DEL_YN = ? \n";
					sql += "INNER JOIN PRODUCT_MST PM2 ON PM2.RAWID = GM.PRODUCT_RAWID \n";
					sql += "AND PM2.DEL_YN = ?  \n";
					sql += "INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = GM.PRODUCT_RAWID \n";
					sql += "INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ?  \n";
					sql += "AND SM.REG_YN = ? \n";
					sql += "INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? \n";
					sql += "AND BM.CW_YN = ? \n";
					sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.CATEGORY_CD \n";
					sql += "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n";
					sql += "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n";
					sql += "WHERE AM.RAWID = ? \n) BM ON BM.RAWID = CB.BOOK_RAWID \n";
					sql += "WHERE CB.CLASS_RAWID = ? \n";
					sql += "ORDER BY STUDY_TYPE, COMPANY_NAME, BOOK_NAME, LEVEL_CD \n) A " ;
					sql += "INNER JOIN ( \n";
					sql += "SELECT GLEVEL_CD, CW_LEVEL_CD, NAME AS GLEVEL_NAME, CODE_ORDER \n";
					sql += "FROM ( \n";
					sql += "SELECT GLEVEL_CD, LEVEL AS LV, \n";
					sql += "REGEXP_SUBSTR( CW_LEVEL_CD, '[^,]+', 1, LEVEL ) AS CW_LEVEL_CD, \n";
					sql += "LAG( LEVEL, 1, 0 ) OVER( PARTITION BY GLEVEL_CD ORDER BY LEVEL ) AS LG , NAME, CODE_ORDER \n";
					sql += "FROM ( \n";
					sql += "SELECT CM.CODE AS GLEVEL_CD, CM.SUB_CODE AS CW_LEVEL_CD, CM.NAME, CM.CODE_ORDER FROM CODE_MST CM \n";
					sql += "WHERE CM.CATEGORY = 'GLEVEL_CD' ) \n"; 
					sql += "CONNECT BY REGEXP_SUBSTR( CW_LEVEL_CD, '[^,]+', 1, LEVEL ) IS NOT NULL ) \n";
					sql += "WHERE LV <> LG \n";
					sql += ") B ON B.CW_LEVEL_CD = A.LEVEL_CD \n";
					sql += "ORDER BY LEVEL_CD,  BUY_ESSENTIAL, CATEGORY_CD DESC \n";

					dataList.add("N");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("CATEGORY_CD");
					dataList.add("BOOK_BUY_ESSENTIAL_CD");
					dataList.add(academy_rawid);
					dataList.add(class_rawid);
				}

				rowset = das.select(null, sql, dataList);
				
				res.setContentType("text/text;charset=UTF-8");
				res.setCharacterEncoding("UTF-8");
				res.setHeader("Cache-control", "no-cache");
				
				JSONObject result = new JSONObject();
	    		JSONArray aList = new JSONArray();
	    		PrintWriter out = res.getWriter();

				for (int i = 0; i < rowset.size(); i++) {
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
					JSONObject obj = new JSONObject();
					obj.put("rawid", temp.get("rawid") );
					obj.put("study_type", temp.get("study_type") );
					obj.put("company_name", temp.get("company_name") );
					obj.put("company_cd", temp.get("company_cd") );
					obj.put("book_name", temp.get("book_name") );
					obj.put("level_cd", temp.get("level_cd") );
					obj.put("start_dt", temp.get("start_dt") );
					obj.put("end_dt", temp.get("end_dt") );
					obj.put("category_cd", temp.get("category_cd") );
					obj.put("series_cd", temp.get("series_cd") );
					obj.put("book_cd", temp.get("book_cd") );
					obj.put("image_name", temp.get("image_name") );
					obj.put("glevel_cd", temp.get("glevel_cd") );
					obj.put("glevel_name", temp.get("glevel_name") );
					obj.put("tag", temp.get("tag"));
					aList.add(obj);
				}
				
				result.put("right_booklist", aList);
				out.write(result.toString());
				out.close(); 
			}
		}
		catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	
}
