package com.garvetec.bizwork.ajax.academy.sql;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Builds book-selection queries for the academy screens. Each method writes the rows as JSON to
 * the response and also returns the raw rows.
 */
public class SQLBookSelectManage {
	private String sql = "";
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * 선택 된 아카데미 소속 학원 교재 리스트 (파트너 소속)
	 * @param req
	 * @param res
	 * @param level_cd 
	 * @return LinkedList
	 */
	@SuppressWarnings({ "unchecked", "rawtypes", "unused" })
	public LinkedList<Object> getaddSmAllBook(HttpServletRequest req, HttpServletResponse res, String academy_rawid, String company_cd, String level_cd, String study_type) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList temp_rowset = new LinkedList();
		String order_type = req.getParameter("order_type");
		String studytype_order = req.getParameter("studytype_order");
		String book_order = req.getParameter("book_order");
		String level_order = req.getParameter("level_order");
		String rightBookList = CommonUtil.voidNull(req.getParameter("rightBookList")); // 과정별 노출되고 있는 교재
		String tmp_level_cd = "";
		String sql_level_cd = "";

		// With an empty list, "0" is used so the NOT IN list gets one non-empty bind value.
		if(rightBookList.equals("")) {
			rightBookList = "0";
		}
		
		// 제외할 교재 목록은 바인드 변수로 전달
		String[] rightBooks = rightBookList.split(",");
		StringBuilder rightBookMarks = new StringBuilder();
		for(int i = 0; i < rightBooks.length; i++) {
			// There is one placeholder per comma-separated id, so "12, 34" gives "?,?". The
			// trimmed values are bound last, in the same order.
			rightBookMarks.append(i == 0 ? "?" : ",?");
		}
		
		String[] levelCds = new String[0];
		// A level_cd of "," splits to zero parts, so it adds no level filter, the same as an empty
		// value.
		if(!level_cd.equals("") && level_cd.split(",").length > 0) {
			levelCds = level_cd.split(",");
			for(int i = 0; i < levelCds.length; i++) {
				tmp_level_cd += ",?";
			}
			// This drops the leading comma, so two codes give "?,?". The guard above ensures at
			// least one mark exists before the cut.
			tmp_level_cd = tmp_level_cd.substring(1);
			sql_level_cd = "AND BM.CW_LEVEL_CD IN ("+tmp_level_cd+")";
		}
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// SYSDATE + '120' makes END_DT 120 days from today. START_DT and END_DT appear twice
			// in the outer select list.
			sql = "SELECT RAWID,  STUDY_NAME, COMPANY_NAME, COMPANY_CD, BOOK_NAME, LEVEL_CD, \n"
					+ "START_DT, END_DT, BUY_ESSENTIAL, CATEGORY_CD, \n"
					+ "SERIES_CD, BOOK_CD, COMPANY_CD || '_' || SERIES_CD || '_' || BOOK_CD || '.jpg' AS IMAGE_NAME, \n"
					+ "GLEVEL_CD, GLEVEL_NAME, START_DT, END_DT, 'S' AS TAG \n"
					+ "FROM( \n"
					+ "	SELECT BM.RAWID, CM.NAME AS STUDY_NAME, PM.NAME AS COMPANY_NAME, PM.COMPANY_CD, BM.BOOK_NAME \n"
					+ "	, BM.CW_LEVEL_CD AS LEVEL_CD, TO_CHAR(SYSDATE, 'YYYY-MM-DD') AS START_DT, TO_CHAR(SYSDATE + '120', "
					+ "'YYYY-MM-DD') AS END_DT \n"
					+ "	, CM2.NAME BUY_ESSENTIAL, SM.CATEGORY_CD, BM.SERIES_CD, BM.BOOK_CD \n"
					+ "	FROM ( \n"
					+ "    	SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD,GPM.GROUP_CD,SM.CATEGORY_CD , GPM.PARTITION_CD\n"
					+ "    	FROM ACADEMY_MST AM \n"
					+ "    	INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n"
					+ "   	 INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n"
					+ "   	 INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n"
					+ "   	 LEFT JOIN partition_category_mst  pcm ON pcm.category_cd = SM.category_cd \n"
					+ "   	 LEFT JOIN group_partition_mst gpm ON GPM.PARTITION_CD=PCM.PARTITION_CD \n"
					+ "    	WHERE AM.RAWID = ? \n"
					+ "	) SM \n"
					+ "	INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.CATEGORY_CD \n"
					+ "	INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? \n"
					+ "	AND BM.SERIES_CD <> ? \n"
					+ "	AND BM.SERIES_CD <> ? \n"
					+ "	INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = ? AND CM3.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n"
					+ "	AND BM.CW_YN = ?    " + sql_level_cd + " \n"
					+ "	INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'CW_LEVEL_CD' AND CM2.CODE = BM.CW_LEVEl_CD \n "
					+ "	INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = SM.COMPANY_CD \n"
					+ "	LEFT JOIN( \n"
					+ "	SELECT BM.COMPANY_CD, AB.PAY_YN FROM ACADEMY_BOOK_BUY_TRX AB \n"
					+ "	INNER JOIN BOOK_MST BM ON BM.RAWID = AB.BOOK_RAWID \n"
					+ "	WHERE AB.ACADEMY_RAWID = ? \n"
					+ "	AND AB.PAY_YN = ? \n"
					+ "	AND AB.DEL_YN = ? \n"
					+ "	AND AB.PAY_MONTH_YN = ? \n"
					+ "	AND TO_CHAR(AB.START_DT, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
					+ "	AND TO_CHAR(AB.END_DT, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
					+ "	GROUP BY BM.COMPANY_CD, AB.PAY_YN \n"
					+ "	)AB ON AB.COMPANY_CD = BM.COMPANY_CD \n"
					+ "	WHERE SM.COMPANY_CD LIKE ? \n"
					+ "	AND SM.PARTITION_CD LIKE ? \n"
					+ "	AND BM.RAWID NOT IN (" + rightBookMarks + ") \n"
					+ ") \n";
			// Each GLEVEL_CD code row holds a comma list of CW level codes in SUB_CODE. CONNECT BY
			// splits that list into one row per code. Because there is no PRIOR condition, the
			// same level number repeats, and LV <> LG keeps only the first row for each level of a
			// group. For example, SUB_CODE "L1,L2" under group G gives (G,L1) and (G,L2). The
			// inner join drops books whose level is in no group and repeats a book for each group
			// that lists its level.
			sql = sql + "A INNER JOIN ( \n"
					+ "SELECT GLEVEL_CD, CW_LEVEL_CD, NAME AS GLEVEL_NAME, CODE_ORDER \n"
					+ "FROM ( \n"
					+ "SELECT GLEVEL_CD, LEVEL AS LV, \n"
					+ "REGEXP_SUBSTR( CW_LEVEL_CD, '[^,]+', 1, LEVEL ) AS CW_LEVEL_CD, \n"
					+ "LAG( LEVEL, 1, 0 ) OVER( PARTITION BY GLEVEL_CD ORDER BY LEVEL ) AS LG , NAME, CODE_ORDER \n"
					+ "FROM ( \n"
					+ "SELECT CM.CODE AS GLEVEL_CD, CM.SUB_CODE AS CW_LEVEL_CD, CM.NAME, CM.CODE_ORDER FROM CODE_MST CM \n"
					+ "WHERE CM.CATEGORY = 'GLEVEL_CD' ) \n"
					+ "CONNECT BY REGEXP_SUBSTR( CW_LEVEL_CD, '[^,]+', 1, LEVEL ) IS NOT NULL ) \n"
					+ "WHERE LV <> LG \n"
					+ ") B ON B.CW_LEVEL_CD = A.LEVEL_CD \n";
			
			// These binds must follow the order of the ? marks in the SQL: the series, academy,
			// category and book filters first, then one value per level code, then the purchase
			// subquery, the two LIKE filters, and the excluded books last. Adding or moving a ? in
			// the SQL means moving its value here too.
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("CATEGORY_CD");
			dataList.add("N");
			dataList.add("SMLL01");
			dataList.add("IVNS");
			dataList.add("BOOK_BUY_ESSENTIAL_CD");
			dataList.add("Y");
			for(int i = 0; i < levelCds.length; i++) {
				dataList.add(levelCds[i]);
			}
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add("N");
			dataList.add("Y");
			// An empty company code becomes "%" so the LIKE matches every company code.
			dataList.add(company_cd.equals("") ? "%" : company_cd);
			// study_type is bound to SM.PARTITION_CD LIKE ?. "%" lifts the filter, but rows whose
			// PARTITION_CD is NULL from the left joins still fail LIKE and are dropped.
			dataList.add(study_type.equals("") ? "%" : study_type);
			for(int i = 0; i < rightBooks.length; i++) {
				dataList.add(rightBooks[i].trim());
			}
			// The loop below casts each row to LinkedHashMap and reads it by lower-case column
			// names.
			rowset = das.select(null, sql, dataList);
			
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");

			JSONObject result = new JSONObject();
			JSONArray aList = new JSONArray();
			PrintWriter out = res.getWriter();
			for(int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				JSONObject obj = new JSONObject();
				obj.put("rawid", temp.get("rawid"));
				// The JSON key study_type carries STUDY_NAME, the category code name.
				obj.put("study_type", temp.get("study_name"));
				obj.put("company_name", temp.get("company_name"));
				obj.put("company_cd", temp.get("company_cd"));
				obj.put("book_name", temp.get("book_name"));
				obj.put("level_cd", temp.get("level_cd"));
				obj.put("start_dt", temp.get("start_dt"));
				obj.put("end_dt", temp.get("end_dt"));
				obj.put("category_cd", temp.get("category_cd"));
				obj.put("series_cd", temp.get("series_cd"));
				obj.put("book_cd", temp.get("book_cd"));
				obj.put("image_name", temp.get("image_name"));
				obj.put("glevel_cd", temp.get("glevel_cd"));
				obj.put("glevel_name", temp.get("glevel_name"));
				obj.put("tag", temp.get("tag"));
				aList.add(obj);
			}
			
			result.put("select_booklist", aList);
			// The reply is one object, {"select_booklist":[...]}, written as the whole response
			// body.
			out.write(result.toString());
			out.close();
		} catch (Exception e) {
			// On any failure the error is only logged. The method returns the rows already
			// fetched, or an empty list, and may have written no response.
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * 선택 된 책 리스트
	 * @param req
	 * @param res
	 * @param book_rawid
	 * @param class_rawid
	 * @return LinkedList
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedList<Object> getAddBookList_aca(HttpServletRequest req, HttpServletResponse res, String book_rawid, String class_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		// A null or empty id list still splits into one empty entry, so the IN list never ends up
		// with zero placeholders.
		String[] bookRawids = CommonUtil.voidNull(book_rawid).split(",");
		StringBuilder bookRawidMarks = new StringBuilder();
		for(int i = 0; i < bookRawids.length; i++) {
			bookRawidMarks.append(i == 0 ? "?" : ",?");
		}
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT BM.RAWID, CM.NAME STUDY_NAME, PM.NAME COMPANY_NAME, PM.COMPANY_CD \n"
					+ ", BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, TO_CHAR(SYSDATE, 'YYYY-MM-DD') START_DT,  \n"
					+ "TO_CHAR(SYSDATE + ?, 'YYYY-MM-DD') END_DT, CM2.NAME BUY_ESSENTIAL, SM.CATEGORY_CD \n"
					+ "FROM BOOK_MST BM INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n"
					+ "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.CATEGORY_CD \n"
					+ "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n"
					+ "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n"
					+ "WHERE BM.RAWID IN (" + bookRawidMarks + ") \n";

			// This value is added to SYSDATE to give END_DT, 120 days from today.
			dataList.add("120");
			dataList.add("CATEGORY_CD");
			dataList.add("BOOK_BUY_ESSENTIAL_CD");
			for(int i = 0; i < bookRawids.length; i++) {
				dataList.add(bookRawids[i].trim());
			}
			
			rowset = das.select(null, sql, dataList);
			
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");

			JSONObject result = new JSONObject();
			JSONArray aList = new JSONArray();
			PrintWriter out = res.getWriter();
			for(int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				JSONObject obj = new JSONObject();
				obj.put("rawid", temp.get("rawid"));
				obj.put("study_type", temp.get("study_name"));
				obj.put("company_name", temp.get("company_name"));
				obj.put("company_cd", temp.get("company_cd"));
				obj.put("book_name", temp.get("book_name"));
				obj.put("level_cd", temp.get("level_cd"));
				obj.put("start_dt", temp.get("start_dt"));
				obj.put("end_dt", temp.get("end_dt"));
				obj.put("category_cd", temp.get("category_cd"));
				aList.add(obj);
			}
			
			result.put("select_booklist", aList);
			out.write(result.toString());
			out.close();
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * 선택 된 책 리스트(2013년도용)
	 * @param req
	 * @param res
	 * @param book_rawid
	 * @param class_rawid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<Object> getAddBookList2013(HttpServletRequest req,
			HttpServletResponse res, String book_rawid, String class_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		String[] bookRawids = CommonUtil.voidNull(book_rawid).split(",");
		StringBuilder bookRawidMarks = new StringBuilder();
		for(int i = 0; i < bookRawids.length; i++) {
			bookRawidMarks.append(i == 0 ? "?" : ",?");
		}
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT RAWID,  STUDY_NAME, COMPANY_NAME, COMPANY_CD, BOOK_NAME, LEVEL_CD, \n"
					+ "START_DT, END_DT, BUY_ESSENTIAL, CATEGORY_CD, \n"
					+ "SERIES_CD, BOOK_CD, COMPANY_CD || '_' || SERIES_CD || '_' || BOOK_CD || '.jpg' AS IMAGE_NAME, GLEVEL_CD, GLEVEL_NAME, START_DT, END_DT, 'S' TAG \n"
					+ "FROM ( \n"
					+ "SELECT BM.RAWID, CM.NAME STUDY_NAME, PM.NAME COMPANY_NAME, PM.COMPANY_CD, \n"
					+ "BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, TO_CHAR(SYSDATE, 'YYYY-MM-DD') START_DT,  \n"
					+ "TO_CHAR(SYSDATE + ?, 'YYYY-MM-DD') END_DT, CM2.NAME BUY_ESSENTIAL, SM.CATEGORY_CD, BM.SERIES_CD, BM.BOOK_CD \n"
					+ "FROM BOOK_MST BM INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n"
					+ "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.CATEGORY_CD \n"
					+ "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n"
					+ "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n"
					+ "WHERE BM.RAWID IN (" + bookRawidMarks + ") \n"
					+ ")A INNER JOIN ( SELECT GLEVEL_CD, CW_LEVEL_CD, NAME AS GLEVEL_NAME, CODE_ORDER FROM ( SELECT GLEVEL_CD, LEVEL AS LV, REGEXP_SUBSTR( CW_LEVEL_CD, '[^,]+', 1, LEVEL ) AS CW_LEVEL_CD, LAG( LEVEL, 1, 0 ) OVER( PARTITION BY GLEVEL_CD ORDER BY LEVEL ) AS LG , NAME, CODE_ORDER FROM ( SELECT CM.CODE AS GLEVEL_CD, CM.SUB_CODE AS CW_LEVEL_CD, CM.NAME, CM.CODE_ORDER FROM CODE_MST CM WHERE CM.CATEGORY = 'GLEVEL_CD' ) CONNECT BY REGEXP_SUBSTR( CW_LEVEL_CD, '[^,]+', 1, LEVEL ) IS NOT NULL ) WHERE LV <> LG ) B ON B.CW_LEVEL_CD = A.LEVEL_CD  \n";

			// Class 150055 gets a 91-day END_DT, and every other class gets 120 days. This must
			// stay the first bind value.
			if(class_rawid.equals("150055")   || class_rawid == "150055") {
				dataList.add("91");
			}else{
				dataList.add("120");
			}
			
			dataList.add("CATEGORY_CD");
			dataList.add("BOOK_BUY_ESSENTIAL_CD");
			for(int i = 0; i < bookRawids.length; i++) {
				dataList.add(bookRawids[i].trim());
			}
			
			rowset = das.select(null, sql, dataList);
			
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");

			JSONObject result = new JSONObject();
			JSONArray aList = new JSONArray();
			PrintWriter out = res.getWriter();
			for(int i = 0; i < rowset.size(); i++) {
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				JSONObject obj = new JSONObject();
				obj.put("rawid", temp.get("rawid"));
				obj.put("study_type", temp.get("study_name"));
				obj.put("company_name", temp.get("company_name"));
				obj.put("company_cd", temp.get("company_cd"));
				obj.put("book_name", temp.get("book_name"));
				obj.put("level_cd", temp.get("level_cd"));
				obj.put("start_dt", temp.get("start_dt"));
				obj.put("end_dt", temp.get("end_dt"));
				obj.put("category_cd", temp.get("category_cd"));
				obj.put("series_cd", temp.get("series_cd"));
				obj.put("book_cd", temp.get("book_cd"));
				obj.put("image_name", temp.get("image_name"));
				obj.put("glevel_cd", temp.get("glevel_cd"));
				obj.put("glevel_name", temp.get("glevel_name"));
				obj.put("tag", temp.get("tag"));
				aList.add(obj);
			}
			
			result.put("select_booklist", aList);
			out.write(result.toString());
			out.close();
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
}
