package com.garvetec.bizwork.ajax.academy.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SQLBookSelectManage {
	private Logger logger = Logger.getLogger(this.getClass());
	private String sql = "";
	private DAS3 das = null;
	
	/**
	 * 학원별 WBS 교재 리스트를 조회해 JSON 으로 출력
	 */
	public LinkedList<Object> getLeftBookList_aca(HttpServletRequest req, HttpServletResponse res, String academy_rawid, String company_cd, String level_cd, String div_cd, String study_type,String product_group_cd) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> rowset2 = new LinkedList<Object>();
		// order_type must be sent. A missing value throws inside the try block, which is only
		// logged, and then nothing is written to the response.
		String order_type = req.getParameter("order_type"); 	 // 정렬 (study : 구분, book : 교재명, 그 외 : 레벨)
		String studytype_order = req.getParameter("studytype_order"); // 구분 정렬
		String book_order = req.getParameter("book_order"); 				// 교재명 정렬
		String level_order = req.getParameter("level_order"); // 레벨 정렬 
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT RAWID, STUDY_TYPE, COMPANY_NAME, BOOK_NAME, LEVEL_CD, COMPANY_CD, BUY_ESSENTIAL, STUDY_CD, \n" +
					"CASE WHEN PAY_MONTH_YN = 'Y' AND PAY_YN = 'Y' THEN 'Y' \n" +
					"WHEN PAY_MONTH_YN = 'Y' AND PAY_YN = 'N' THEN 'N' \n" +
					"WHEN PAY_MONTH_YN = 'Y' AND PAY_YN  IS NULL THEN 'N' \n" +
					"WHEN PAY_MONTH_YN IS NULL THEN 'Y' \n" +
					"ELSE 'Y' END VIEW_YN \n" +
					"FROM( \n" +
					"	SELECT BM.RAWID, CM.NAME STUDY_TYPE, PM.NAME COMPANY_NAME, \n" +
					"	BM.BOOK_NAME, CM2.CODE LEVEL_CD, PM.COMPANY_CD, CM3.NAME BUY_ESSENTIAL, SM.STUDY_CD, BM.PAY_MONTH_YN, AB.PAY_YN  \n" +
					"	FROM ( \n" +
			    	"    	SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD,GPM.GROUP_CD,SM.CATEGORY_CD FROM ACADEMY_MST AM \n" +
			    	"    	INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n" +
			   	 	"   \t INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n" +
			   	 	"   \t INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n" +
			   	 	"   \t LEFT JOIN partition_category_mst  pcm ON pcm.category_cd = SM.category_cd \n" +
					"   \t LEFT JOIN group_partition_mst gpm ON GPM.PARTITION_CD=PCM.PARTITION_CD \n" +
			    	"    	WHERE AM.RAWID = ? \n" +
			    "\t) SM \n" + 
				"	INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.CATEGORY_CD \n" +
				"	INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? \n" +
				"	AND BM.SERIES_CD <> ? \n" +
				"	AND BM.SERIES_CD <> ? \n" +
				"	INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = ? AND CM3.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n" +
				"	AND BM.CW_YN = ? AND BM.CW_LEVEL_CD LIKE ? \n" +
				"	INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'CW_LEVEL_CD' AND CM2.CODE = BM.CW_LEVEl_CD \n" +  
				" 	INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = SM.COMPANY_CD \n" +
				"	LEFT JOIN( \n" +
				"	SELECT BM.COMPANY_CD, AB.PAY_YN FROM ACADEMY_BOOK_BUY_TRX AB \n" +
				"	INNER JOIN BOOK_MST BM ON BM.RAWID = AB.BOOK_RAWID \n" +
				"	WHERE AB.ACADEMY_RAWID = ? \n" +
				"	AND AB.PAY_YN = ? \n" +
				"	AND AB.DEL_YN = ? \n" +
				"	AND AB.PAY_MONTH_YN = ? \n" +
				"	AND TO_CHAR(AB.START_DT, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
				"	AND TO_CHAR(AB.END_DT, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" +
				"	GROUP BY BM.COMPANY_CD, AB.PAY_YN \n" + 
				"	)AB ON AB.COMPANY_CD = BM.COMPANY_CD \n" +
				"	WHERE SM.COMPANY_CD LIKE ? AND SM.GROUP_CD LIKE ? AND SM.CATEGORY_CD LIKE ? \n" +
				") \n";
			
			// 구분 정렬 (정렬 방향은 ASC / DESC 만 허용)
			if (order_type.equals("study")) {
				// The direction is concatenated into SQL, so only the literals DESC or ASC can
				// reach it. Any other value means ASC.
				sql += "ORDER BY STUDY_TYPE " + ("DESC".equalsIgnoreCase(studytype_order) ? "DESC" : "ASC");
			}
			// 교재명 정렬
			else if (order_type.equals("book")) {
				sql += "ORDER BY BOOK_NAME " + ("DESC".equalsIgnoreCase(book_order) ? "DESC" : "ASC");
			} else {
				// Drops the first character and sorts the rest numerically, so "A10" follows "A9".
				// The rest of every level code must be numeric, or the query fails.
				sql += "ORDER BY to_number(substr(LEVEL_CD,2)) " + ("DESC".equalsIgnoreCase(level_order) ? "DESC" : "ASC");
			}
			
			// Seventeen values in placeholder order. div_cd fills the GROUP_CD filter and
			// study_type fills CATEGORY_CD. An empty filter becomes "%", which matches any
			// non-null value.
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("CATEGORY_CD");
			dataList.add("N");
			dataList.add("SMLL01");
			dataList.add("IVNS");
			dataList.add("BOOK_BUY_ESSENTIAL_CD");
			dataList.add("Y");
			dataList.add(level_cd.equals("") ? "%" : level_cd);
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add("N");
			dataList.add("Y");
			dataList.add(company_cd.equals("") ? "%" : company_cd);
			dataList.add(div_cd.equals("") ? "%" : div_cd);
			dataList.add(study_type.equals("") ? "%" : study_type);
			
			rowset = das.select(null, sql, dataList);
			
			/**** 입학전학습 DVD 구매여부 체크 ****/
			sql = "SELECT RAWID FROM BE_DVD_TRX BD	\n"+
					"WHERE ACADEMY_RAWID = ?	\n"+
					"AND BD.PAY_YN = ?	\n"+
					"AND APPLY_MONTH = TO_CHAR(SYSDATE, 'YYYYMM')	\n";
			// The same list is reused, so the first query's values must be cleared before the DVD
			// query binds its two.
			dataList.clear();
			dataList.add(academy_rawid);
			dataList.add("Y");
			
			rowset2 = das.select(null, sql, dataList);
			String view_yn = "";
			// "Y" when at least one paid DVD row exists for the current month. This page-level
			// flag is separate from each book's own view_yn.
			if ( rowset2.size() > 0 ) {
				view_yn = "Y";
			} else {
				view_yn = "N";
			}
			
			/**** JSON 형태로 결과값 반환 ****/
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");
			
			JSONObject result = new JSONObject();
		    JSONArray  aList  = new JSONArray();	    
		    PrintWriter out = res.getWriter();
		    
			for(int i=0; i < rowset.size(); i++) {
				// Row maps are read by lowercase column keys, and any key the row lacks is put as
				// null.
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				
				JSONObject obj = new JSONObject();
				obj.put("rawid", temp.get("rawid"));
				obj.put("study_type", temp.get("study_type"));
				obj.put("company_name", temp.get("company_name"));
				obj.put("company_cd", temp.get("company_cd"));
				obj.put("book_name", temp.get("book_name"));
				obj.put("level_cd", temp.get("level_cd"));
				obj.put("study_cd", temp.get("study_cd"));
				obj.put("view_yn", temp.get("view_yn"));
				
				aList.add( obj );				
			}
			
			result.put("left_booklist", aList);
			result.put("view_yn", view_yn);
					
			/* writer에 출력 */			
			out.write(result.toString());
			// Closing the writer ends the response, so the caller must not write to it afterwards.
			out.close();
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		// If the first query throws, this returns the empty list created above, and no JSON is
		// written.
		return rowset;
	}
	
	
	/**
	 * WBS 교재 리스트 페이지 조회 (결과는 request 속성으로 전달)
	 */
	public LinkedList<Object> getLeftBookList2013(HttpServletRequest req, HttpServletResponse res, String academy_rawid, String company_cd, String level_cd, String study_type, int currentPage, int rowCount,String price,String product_group_cd,String school_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> rowset2 = new LinkedList<Object>();
		
		String order_type = req.getParameter("order_type"); 	 // 정렬 (date : 날짜, name : 교재명, 그 외 : 레벨)
		req.getParameter("studytype_order");
		req.getParameter("book_order");
		String date_order = "DESC"; 											// 날짜기 때문에 항상 최신순으로 표시
		String level_order = req.getParameter("level_order"); // 레벨 정렬
		String rightBookList = CommonUtil.voidNull(req.getParameter("rightBookList"));	// 목록에서 제외할 교재 RAWID 목록
		String search_book_name=CommonUtil.objectNull(req.getParameter("search_book_name"));
		String tmp_level_cd = "";
		String sql_level_cd = "";
		LinkedList<String> levelList = new LinkedList<String>();
		
		// An empty list becomes "0" so that NOT IN () still parses. A value that is not a comma
		// list of digits, each optionally in single quotes, is also replaced with "0", because the
		// list is concatenated into the SQL text rather than bound.
		if(rightBookList.equals(""))
			rightBookList = "0";
		
		// 쿼리에 직접 들어가므로 숫자 RAWID 목록만 허용
		if(!rightBookList.matches("\\s*'?\\d+'?\\s*(,\\s*'?\\d+'?\\s*)*"))
			rightBookList = "0";
		
		// ES 11000, EL 12100 가격은 13200 가격의 파티션 구성을 사용
		if(product_group_cd.equals("ES")&& price.equals("11000") || (product_group_cd.equals("EL") && price.equals("12100"))){
			// These two prices reuse the partition list configured for 13200.
			price="13200";
		}
		
		if( !level_cd.equals("") ) {
			if ( level_cd.split(",").length > 0 ) {
				// One placeholder per level code, e.g. "A1,A2" gives "?,?" and two entries in
				// levelList, bound right after CW_YN. A value made only of commas splits to
				// nothing and adds no level filter.
				for ( int i = 0; i < level_cd.split(",").length; i++ ) {
					tmp_level_cd += ",?";
					levelList.add(level_cd.split(",")[i]);
				}
				
				tmp_level_cd = tmp_level_cd.substring(1);
				sql_level_cd = "AND BM.CW_LEVEL_CD IN ("+tmp_level_cd+")";
			}
		}
		
		// 페이지의 시작/끝 행 번호
		int startRecord = (((currentPage - 1) * rowCount) + 1);
		int endRecord = rowCount * currentPage;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT A.*, B.GLEVEL_CD, B.GLEVEL_NAME FROM ( \n" + 
					"SELECT ROWNUM AS RN, COUNT(*) OVER() TOTAL, RAWID, STUDY_TYPE, COMPANY_NAME, \n" + 
					"BOOK_NAME, LEVEL_CD, COMPANY_CD, BUY_ESSENTIAL, STUDY_CD, VIEW_YN, SERIES_CD, BOOK_CD, COMPANY_CD || '_' || SERIES_CD || '_' || BOOK_CD || '.jpg' AS BOOK_IMAGE \n" +
					" , CREATE_DT \n" +
					" , PARTITION_CD \n" +
					"FROM ( \n" +
					"SELECT distinct RAWID, STUDY_TYPE, COMPANY_NAME, BOOK_NAME, LEVEL_CD, COMPANY_CD, BUY_ESSENTIAL, STUDY_CD, SERIES_CD, BOOK_CD, \n" + 
					"CASE WHEN PAY_MONTH_YN = 'Y' AND PAY_YN = 'Y' THEN 'Y' \n" + 
					"WHEN PAY_MONTH_YN = 'Y' AND PAY_YN = 'N' THEN 'N' \n" + 
					"WHEN PAY_MONTH_YN = 'Y' AND PAY_YN  IS NULL THEN 'N' \n" + 
					"WHEN PAY_MONTH_YN IS NULL THEN 'Y' \n" + 
					"ELSE 'Y' END VIEW_YN \n" +
					" , CREATE_DT \n" +
					" , PARTITION_CD \n" +
					"FROM( \n" + 
					"	SELECT BM.RAWID, CM.NAME STUDY_TYPE, PM.NAME COMPANY_NAME, \n" + 
					"	BM.BOOK_NAME, CM2.CODE LEVEL_CD, PM.COMPANY_CD, CM3.NAME BUY_ESSENTIAL, SM.STUDY_CD, BM.PAY_MONTH_YN, AB.PAY_YN, BM.SERIES_CD, BM.BOOK_CD \n" + 
					"	, BM.CREATE_DT , SM.PARTITION_CD  \n"+
					"	FROM ( \n" + 
					"    	SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD,GPM.GROUP_CD,SM.CATEGORY_CD , GPM.PARTITION_CD\n" +
					"    	FROM ACADEMY_MST AM \n" + 
					"    	INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n" + 
			   	 	"   \t INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n" + 
			   	 	"   \t INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? ";
		
				// 설정에 등록된 학원만 TO 상품 포함
				if(AppConfig.getInstance().getKeyValue("to_company_add_academy").matches(".*"+Pattern.quote(academy_rawid)+".*")){
					// The academy is found by substring match anywhere in the configured value.
					// Without a match, TO company series are excluded as well.
					sql = sql +	"AND SM.COMPANY_CD NOT IN ('MT','IV') \n";
				}
				else{
					sql = sql +	"AND SM.COMPANY_CD NOT IN ('MT','IV','TO') \n";
				}
			
			sql = sql +
					"   \t LEFT JOIN partition_category_mst  pcm ON pcm.category_cd = SM.category_cd \n" +
					"   \t LEFT JOIN group_partition_mst gpm ON GPM.PARTITION_CD=PCM.PARTITION_CD \n" + 
					"    \tWHERE AM.RAWID = ? \n";
					
					// YD/ES/EL 상품은 가격별로 설정된 파티션만 조회
					if (product_group_cd.equals("YD")||product_group_cd.equals("ES")||product_group_cd.equals("EL")) {
						// The config value for this price loses its first and last character and
						// is split on commas. Each part is quoted into the SQL text, e.g.
						// "[P1,P2]" becomes "'P1','P2'".
						String partition_cd=AppConfig.getInstance().getKeyValue(price);
						partition_cd=partition_cd.substring(1);
						partition_cd=partition_cd.substring(0,partition_cd.length()-1);
						String[] arr_parttion=partition_cd.split(",");
						
						String make_string="";
						for(int i=0; i<arr_parttion.length; i++){
							make_string += "'"+arr_parttion[i]+"',";
						}
						
						make_string=make_string.substring(0,make_string.length()-1);
						sql+=" and GPM.partition_cd in( "+make_string+")";
						System.out.println(make_string);
					}
					
					// 학원 5185 의 학교 101 은 CCM, JOH 파티션 제외
					if(academy_rawid.equals("5185") && school_rawid!=null && school_rawid.equals("101")) {
						sql +="AND GPM.PARTITION_CD NOT IN ('CCM','JOH')";
					}

					sql = sql +	"\t) SM \n" + 
				"	INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.CATEGORY_CD \n" + 
				"	INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? \n" + 
				"	AND BM.SERIES_CD <> ? \n" + 
				"	AND BM.SERIES_CD <> ? \n"+
				"   INNER JOIN CONTENTS_MST COM ON COM.UNIT_LEVEL = BM.BOOK_CD ";
				// For YD at price 2200, contents with study type GR are excluded.
				if(product_group_cd.equals("YD")&&price.equals("2200")){
					sql+=" and COM.study_type not in('GR') ";
				}
					sql+="\tINNER JOIN CODE_MST CM3 ON CM3.CATEGORY = ? AND CM3.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n" + 
				"	AND BM.CW_YN = ?    "+sql_level_cd+" \n" + 
				"	INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'CW_LEVEL_CD' AND CM2.CODE = BM.CW_LEVEl_CD \n" +  
				" \tINNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = SM.COMPANY_CD \n" + 
				"	LEFT JOIN( \n" + 
				"	SELECT BM.COMPANY_CD, AB.PAY_YN FROM ACADEMY_BOOK_BUY_TRX AB \n" + 
				"	INNER JOIN BOOK_MST BM ON BM.RAWID = AB.BOOK_RAWID \n" + 
				"	WHERE AB.ACADEMY_RAWID = ? \n" + 
				"	AND AB.PAY_YN = ? \n" + 
				"	AND AB.DEL_YN = ? \n" + 
				"	AND AB.PAY_MONTH_YN = ? \n" + 
				"	AND TO_CHAR(AB.START_DT, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
				"	AND TO_CHAR(AB.END_DT, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
				"	GROUP BY BM.COMPANY_CD, AB.PAY_YN \n" + 
				"	)AB ON AB.COMPANY_CD = BM.COMPANY_CD \n" + 
				"	WHERE SM.COMPANY_CD LIKE ? \n" +
				"	AND SM.PARTITION_CD LIKE ?  \n" +
				"	AND LOWER(BM.BOOK_NAME) LIKE ? AND BM.RAWID NOT IN ("+rightBookList+") \n" +
				") \n";
			
			// 정렬 (레벨 정렬 방향은 ASC / DESC 만 허용)
			if (order_type.equals("date")) {
				// Dates always sort newest first, and book names always sort A to Z. The request's
				// own direction is used only for level order.
				sql += " ORDER BY CREATE_DT  "+date_order+" ";
			} else if ( order_type.equals("name") ) {
				sql += "ORDER BY BOOK_NAME  ASC ";
			} else {
				sql += "ORDER BY to_number(substr(LEVEL_CD,2)) " + ("DESC".equalsIgnoreCase(level_order) ? "DESC" : "ASC");
			}
			
			// RN numbers the ordered rows before paging, and TOTAL counts all matches. B splits
			// each GLEVEL_CD SUB_CODE comma list into one row per CW level code. A book is shown
			// once per GLEVEL entry listing its level, and dropped if none does, so a page can
			// hold a different number of rows than rowCount.
			sql += ")) A INNER JOIN ( \n" + 
					"SELECT GLEVEL_CD, CW_LEVEL_CD, NAME AS GLEVEL_NAME, CODE_ORDER \n" + 
					"FROM ( \n" + 
					"SELECT GLEVEL_CD, LEVEL AS LV, \n" + 
					"REGEXP_SUBSTR( CW_LEVEL_CD, '[^,]+', 1, LEVEL ) AS CW_LEVEL_CD, \n" + 
					"LAG( LEVEL, 1, 0 ) OVER( PARTITION BY GLEVEL_CD ORDER BY LEVEL ) AS LG , NAME, CODE_ORDER \n" + 
					"FROM ( \n" + 
					"SELECT CM.CODE AS GLEVEL_CD, CM.SUB_CODE AS CW_LEVEL_CD, CM.NAME, CM.CODE_ORDER FROM CODE_MST CM \n" + 
					"WHERE CM.CATEGORY = 'GLEVEL_CD' ) \n" + 
					"CONNECT BY REGEXP_SUBSTR( CW_LEVEL_CD, '[^,]+', 1, LEVEL ) IS NOT NULL ) \n" + 
					"WHERE LV <> LG \n" + 
					") B ON B.CW_LEVEL_CD = A.LEVEL_CD \n" + 
					"WHERE A.RN BETWEEN "+startRecord+" AND "+endRecord+" \n"+
					"ORDER BY A.RN ASC \n";
					
			// Values are bound strictly in placeholder order: series flags, academy, category,
			// book flags, CW_YN, then the level codes (inside the CM3 join), then the purchase
			// subquery, then the three LIKE filters. study_type is bound to SM.PARTITION_CD, not
			// to a study type column.
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("CATEGORY_CD");
			dataList.add("N");
			dataList.add("SMLL01");
			dataList.add("IVNS");
			dataList.add("BOOK_BUY_ESSENTIAL_CD");
			dataList.add("Y");
			dataList.addAll(levelList);
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add("N");
			dataList.add("Y");
			dataList.add(company_cd.equals("") ? "%" : company_cd);
			dataList.add(study_type.equals("") ? "%" : study_type);		
			// Lowercased and wrapped in % for a contains match against LOWER(BOOK_NAME).
			dataList.add(search_book_name.toLowerCase().equals("") ? "%" :"%"+search_book_name.toLowerCase()+"%");
			
			// NY 회사의 TF 구분은 학원 299 외에는 CW_YN = 'N' 교재로 조회
			if(company_cd.equals("NY")){
				if(study_type.equals("TF")){
					// Index 8 is the ninth bound value, the BM.CW_YN flag added above, so
					// reordering or adding values before it moves this override onto a different
					// placeholder.
					if(!academy_rawid.equals("299"))
						dataList.set(8, "N");
				}
			}
			
			rowset = das.select(null, sql, dataList);
			
			
			/**** 입학전학습 DVD 구매여부 체크 ****/
			sql = "SELECT RAWID FROM BE_DVD_TRX BD	\n"+
					"WHERE ACADEMY_RAWID = ?	\n"+
					"AND BD.PAY_YN = ?	\n"+
					"AND APPLY_MONTH = TO_CHAR(SYSDATE, 'YYYYMM')	\n";
			dataList.clear();
			dataList.add(academy_rawid);
			dataList.add("Y");
			rowset2 = das.select(null, sql, dataList);
			String view_yn = "";
			if ( rowset2.size() > 0 ) {
				view_yn = "Y";
			} else {
				view_yn = "N";
			}
			
			// Results go only into request attributes. Nothing is written to the response here.
			req.setAttribute("left_booklist", rowset);
			req.setAttribute("view_yn", view_yn);
			req.setAttribute("currentPage", currentPage);
			req.setAttribute("rowCount", rowCount);
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * 구분 리스트 XML 출력 (getStudyType_aca 사용)
	 */
	public StringBuilder getStudyTypeToXML_aca(String academy_rawid, String company_cd, String level_cd, String div_cd) {
		StringBuilder xml = new StringBuilder();
		// Returns empty XML unless a company or a level is given. div_cd alone does not trigger
		// the lookup.
		if ( company_cd.equals("") && level_cd.equals("")) { return xml; }
		LinkedList<Object> rowset = getStudyType_aca(academy_rawid, company_cd, level_cd, div_cd, "");
		for(int i=0; i < rowset.size(); i++) {
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			xml.append("\t<STUDY_TYPE code=\""+temp.get("code")+"\" name=\""+temp.get("name")+"\" />\n");
		}
		
		return xml;
	}

	/**
	 * 구분 리스트 XML 출력
	 */
	public StringBuilder getStudyTypeToXML(String academy_rawid, String company_cd, String level_cd, String div_cd) {
		StringBuilder xml = new StringBuilder();
		if ( company_cd.equals("") && level_cd.equals("")) { return xml; }
		//리스트 가지고 오는 부분이다. 
		LinkedList<Object> rowset = getStudyType(academy_rawid, company_cd, level_cd, div_cd);
		for(int i=0; i < rowset.size(); i++) {
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			xml.append("\t<STUDY_TYPE code=\""+temp.get("code")+"\" name=\""+temp.get("name")+"\" />\n");
		}
		
		return xml;
	}
	
}
