package com.garvetec.bizwork.ajax.academy.sql;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Builds and runs the book and company selection queries for the academy screens. Every method
 * catches its own exceptions and returns whatever rowset it had, which is empty on failure.
 */
public class SQLBookSelectManage {

	private String sql = "";
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Turns a comma-separated list into one "?" per item and appends the items to values in the
	 * same order. Items are trimmed, and one pair of enclosing single quotes is removed, so "'A',
	 * B" binds A and B. An empty list still gives one placeholder and one value, so the IN clause
	 * is never empty.
	 */
	private String bindList(String list, LinkedList<String> values) {
		StringBuilder marks = new StringBuilder();
		for (String item : list.split(",")) {
			String value = item.trim();
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1);
			}
			if (marks.length() > 0) {
				marks.append(", ");
			}
			marks.append("?");
			values.add(value);
		}
		return marks.toString();
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedList<Object> getBillCompanyCount_aca(HttpServletRequest req, HttpServletResponse res, String company_list) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
       	try {
			das = new DAS3(AppConfig.getInstance().getDBName());
       		
       		// An empty list is replaced with a quoted empty item, so the IN clause still has one
       		// placeholder.
       		if(company_list.equals(""))
       			company_list = "''";
			
			String companyMarks = bindList(company_list, dataList);
			// The window sum gives each row the total of all rows that share its BILL_COUNT. For
			// example, three companies each counted once all show 3. Only the first row's value is
			// written out below.
			sql = "SELECT SUM(BILL_COUNT) OVER (PARTITION BY BILL_COUNT) BILL_COUNT, COMPANY_INFO "
      			+ "FROM("
      			+ " SELECT COUNT (COMPANY_CD) BILL_COUNT, NAME COMPANY_INFO"
      			+ " FROM PARTNER_MST"
      			+ " WHERE COMPANY_CD IN ("+companyMarks+") AND SELECT_YN = ?"
      			+ " GROUP BY COMPANY_CD, NAME ) ";
			
      		// Binds SELECT_YN, which comes after the company values in the SQL text.
      		dataList.add("Y");
       		rowset = das.select(null, sql, dataList);

			// The encoding must be set before getWriter() is called, or the writer keeps the
			// container's default charset.
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache"); 

			JSONObject result = new JSONObject();
			JSONArray aList = new JSONArray();
			JSONArray bList = new JSONArray();
			JSONObject obj = new JSONObject();

			PrintWriter out = res.getWriter();
			
			if(rowset.size() > 0){
				
 				obj.put("bill_count", ((LinkedHashMap) rowset.get(0)).get("bill_count"));
	
				for (int i = 0; i < rowset.size(); i++) {
					LinkedHashMap<Object, Object> temp = (LinkedHashMap) rowset.get(i);
					bList.add(temp.get("company_info"));
				}
				obj.put("company_info", bList);
			} else {
				// With no rows, company_info is an empty string rather than an array, so callers
				// see a different JSON type.
				obj.put("bill_count", 0);
				obj.put("company_info", "");
			}
			aList.add(obj);

			result.put("companyInfo", aList);
			// The JSON goes straight to the response and the writer is closed. The rowset is still
			// returned, so callers must not write to the response again.
			out.write(result.toString());
			out.close();
       		
		} catch (Exception e) {
			 logger.error(e);
		}                                                                                                                  
		return rowset;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedList<Object> getBookList_aca(HttpServletRequest req, HttpServletResponse res, String select_book_rawid, String class_rawid) {
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<String> bookRawids = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();


		String order_type = req.getParameter("order_type");
		String company_order = req.getParameter("company_order");
		String study_order = req.getParameter("study_order");
		String book_order = req.getParameter("book_order");
		String level_order = req.getParameter("level_order");
		
		
       	try {
			das = new DAS3(AppConfig.getInstance().getDBName());
       		
			// PAY_MONTH_YN 'Y' books take their dates from the academy's purchase that is current
			// today, joined by company. Other books use the class link dates or the defaults.
			sql="SELECT RAWID, STUDY_TYPE, COMPANY_NAME, BM.COMPANY_CD, BOOK_NAME, LEVEL_CD, BUY_ESSENTIAL, PAY_MONTH_YN, CODE_ORDER, CASE WHEN PAY_MONTH_YN = 'Y' THEN AB.START_DT ELSE BM.START_DT END START_DT, CASE WHEN PAY_MONTH_YN = 'Y' THEN AB.END_DT ELSE BM.END_DT END END_DT "
				 +"FROM("
				 	 +"SELECT BM.RAWID, CM.NAME STUDY_TYPE, PM.NAME COMPANY_NAME, PM.COMPANY_CD, \n"
					 +"BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, CM2.NAME BUY_ESSENTIAL, BM.PAY_MONTH_YN, CM3.CODE_ORDER, \n"
					 +"NVL(TO_CHAR(CB.START_DT, 'YYYY-MM-DD'),  TO_CHAR(SYSDATE, 'YYYY-MM-DD')) START_DT,  \n"
					 +"NVL(TO_CHAR(CB.END_DT, 'YYYY-MM-DD'),  TO_CHAR(SYSDATE + ? , 'YYYY-MM-DD')) END_DT \n"
					 +"FROM BOOK_MST BM \n"
					 +"INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n"
					 +"INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.CATEGORY_CD \n"
					 +"INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n"
					 +"INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = ? AND CM3.CODE = BM.CW_LEVEl_CD \n"
					 +"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n"
					 +"LEFT JOIN CLASS_BOOK_LINK_MST CB ON CB.BOOK_RAWID = BM.RAWID \n"
					 +"AND CB.CLASS_RAWID = ?  \n"
					 +"AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') \n"
					 +"WHERE BM.RAWID IN ("+bindList(select_book_rawid, bookRawids)+") \n"
				+")BM "
				 +"LEFT JOIN("
				 +" SELECT BM.COMPANY_CD, TO_CHAR(AB.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(AB.END_DT, 'YYYY-MM-DD') END_DT" 
				 +" FROM ACADEMY_BOOK_BUY_TRX AB"
				 +" INNER JOIN BOOK_MST BM ON BM.RAWID = AB.BOOK_RAWID"
				 +" WHERE AB.ACADEMY_RAWID = ? AND AB.DEL_YN = ? AND AB.PAY_YN = ? AND AB.PAY_MONTH_YN = ?"
				 +" AND TO_CHAR(AB.START_DT, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD')"
				 +" AND TO_CHAR(AB.END_DT, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD')"
				 +" )AB ON AB.COMPANY_CD = BM.COMPANY_CD ";
		// sort directions come from the request, so only ASC or DESC goes into the SQL
		if(order_type.equals("study")){
			sql= sql.concat("ORDER BY STUDY_TYPE "+("DESC".equalsIgnoreCase(study_order) ? "DESC" : "ASC"));
		}else if(order_type.equals("company")){
            sql= sql.concat("ORDER BY COMPANY_NAME "+("DESC".equalsIgnoreCase(company_order) ? "DESC" : "ASC"));
		}else if(order_type.equals("book")){
            sql= sql.concat("ORDER BY BOOK_NAME "+("DESC".equalsIgnoreCase(book_order) ? "DESC" : "ASC"));
		}else if(order_type.equals("level")){
            sql= sql.concat("ORDER BY CODE_ORDER "+("DESC".equalsIgnoreCase(level_order) ? "DESC" : "ASC"));
		}
		
      	// Binds to SYSDATE + ?, so a book with no current class link defaults to an end date 120
      	// days after today. Its start date defaults to today.
      	dataList.add("120");
      	dataList.add("CATEGORY_CD");
      	dataList.add("BOOK_BUY_ESSENTIAL_CD");
      	dataList.add("CW_LEVEL_CD");
      	dataList.add(class_rawid);
      	// The IN-list values go after CLASS_RAWID because that is where their placeholders sit in
      	// the SQL text. bindList filled bookRawids while the SQL was being built, before the
      	// earlier parameters were added.
      	dataList.addAll(bookRawids);
		
		HttpSession session = req.getSession();
		String academy_rawid = (String)session.getAttribute("academy_rawid");
      	dataList.add(academy_rawid);
      	dataList.add("N");
      	dataList.add("Y");
      	dataList.add("Y");
      	
      	rowset = das.select(null, sql, dataList);
	
		} catch (Exception e) {
			 logger.error(e);
		}                                                                                                                  
		return rowset;
	}	

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedList<Object> getBookList2013(HttpServletRequest req, HttpServletResponse res) {
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<String> bookRawids = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		String class_rawid = req.getParameter("class_rawid");
		String select_book_list = CommonUtil.voidNull(req.getParameter("select_book_list"));
		String tempYn = req.getParameter("tempYn");
		String order_by = CommonUtil.voidNull(req.getParameter("order_by"));

       	try {
       		
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// A missing tempYn throws here, and the method returns an empty list after logging.
			if(!tempYn.equals("Y")) {
				// DRAW_*_DT is YYYYMM followed by the day divided by 7 and truncated. For example,
				// day 15 gives 2, and days 1 to 6 give 0. The value is one digit from 0 to 4.
				sql="SELECT RAWID, STUDY_TYPE, COMPANY_NAME, COMPANY_CD, BOOK_NAME, LEVEL_CD, BUY_ESSENTIAL, PAY_MONTH_YN, CODE_ORDER, START_DT, END_DT, \n"
						+ "TO_CHAR(TO_DATE(START_DT), 'YYYYMM') || TRUNC(TO_CHAR(TO_DATE(START_DT), 'DD') / 7) AS DRAW_START_DT, \n"
						+ "TO_CHAR(TO_DATE(END_DT), 'YYYYMM') || TRUNC(TO_CHAR(TO_DATE(END_DT), 'DD') / 7) AS DRAW_END_DT, TAG, \n"
						+ "COMPANY_CD || '_' || SERIES_CD || '_' || BOOK_CD || '.jpg' BOOK_IMAGE \n"
						+ "FROM ( \n"
						+ "SELECT RAWID, STUDY_TYPE, COMPANY_NAME, BM.COMPANY_CD, BOOK_NAME, LEVEL_CD, BUY_ESSENTIAL, PAY_MONTH_YN, CODE_ORDER, \n"
						+ "CASE WHEN PAY_MONTH_YN = 'Y' THEN AB.START_DT \n"
						+ "ELSE BM.START_DT \n"
						+ "END START_DT, \n"
						+ "CASE WHEN PAY_MONTH_YN = 'Y' THEN AB.END_DT \n"
						+ "ELSE BM.END_DT \n"
						+ "END END_DT, TAG, BM.SERIES_CD, BM.BOOK_CD \n"
						+ "FROM( \n"
						+ "SELECT BM.RAWID, CM.NAME STUDY_TYPE, PM.NAME COMPANY_NAME, PM.COMPANY_CD, BM.SERIES_CD, BM.BOOK_CD, \n"
						+ "BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, CM2.NAME BUY_ESSENTIAL, BM.PAY_MONTH_YN, CM3.CODE_ORDER, \n"
						+ "NVL(TO_CHAR(CB.START_DT, 'YYYY-MM-DD'),  TO_CHAR(SYSDATE, 'YYYY-MM-DD')) START_DT,  \n"
						+ "NVL(TO_CHAR(CB.END_DT, 'YYYY-MM-DD'),  TO_CHAR(SYSDATE + ? , 'YYYY-MM-DD')) END_DT, 'R' TAG, BM.DEL_YN \n"
						+ "FROM BOOK_MST BM \n"
						+ "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n"
						+ "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.CATEGORY_CD \n"
						+ "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n"
						+ "INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = ? AND CM3.CODE = BM.CW_LEVEl_CD \n"
						+ "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n"
						+ "LEFT JOIN CLASS_BOOK_LINK_MST CB ON CB.BOOK_RAWID = BM.RAWID \n"
						+ "AND CB.CLASS_RAWID = ?  \n"
						+ "AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') \n";
				
				// With no explicit list, the books come from the class's links that have not yet
				// ended.
				if(select_book_list.equals("")) {
					sql +=	"WHERE BM.RAWID IN ( \n"
						+	"SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST \n"
						+	"WHERE CLASS_RAWID = ? AND END_DT > TO_CHAR (SYSDATE - 1, 'YYYY-MM-DD') \n"
						+	") \n";
				}
				else
				{
					sql += "WHERE BM.RAWID IN (" +bindList(select_book_list, bookRawids)+ ") \n";
				}
				    
				sql +=   	")BM \n"
						+   "LEFT JOIN( \n"
						+   "SELECT BM.COMPANY_CD, TO_CHAR(AB.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(AB.END_DT, 'YYYY-MM-DD') END_DT \n"
						+   "FROM ACADEMY_BOOK_BUY_TRX AB \n"
						+   "INNER JOIN BOOK_MST BM ON BM.RAWID = AB.BOOK_RAWID \n"
						+   "WHERE AB.ACADEMY_RAWID = ? \n"
						+   "AND AB.DEL_YN = ? \n"
						+   "AND AB.PAY_YN = ? \n"
						+   "AND AB.PAY_MONTH_YN = ? \n"
						+   "AND TO_CHAR(AB.START_DT, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+   "AND TO_CHAR(AB.END_DT, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
						+   ")AB ON AB.COMPANY_CD = BM.COMPANY_CD \n"
						+   "WHERE BM.DEL_YN = 'N' \n"
						+   ") ORDER BY START_DT  "
						+ ("DESC".equalsIgnoreCase(order_by) ? "DESC" : "ASC")
						+ " , BOOK_NAME ASC\n"
					;
			
				dataList.add("120");
				dataList.add("CATEGORY_CD");
				dataList.add("BOOK_BUY_ESSENTIAL_CD");
				dataList.add("CW_LEVEL_CD");
				dataList.add(class_rawid);
				// bound to the CLASS_RAWID of the sub-select above
				if(select_book_list.equals("")) {
					dataList.add(class_rawid);
				} else {
					dataList.addAll(bookRawids);
				}
				
				HttpSession session = req.getSession();
				String academy_rawid = (String)session.getAttribute("academy_rawid");
				// The academy comes from the session, not the request. If the attribute is absent,
				// a null is bound and the purchase join matches nothing.
				dataList.add(academy_rawid);
				dataList.add("N");
				dataList.add("Y");
				dataList.add("Y");
			}	
			else if(tempYn.equals("Y"))	
			{
				sql="SELECT RAWID, STUDY_TYPE, COMPANY_NAME, COMPANY_CD, BOOK_NAME, LEVEL_CD, BUY_ESSENTIAL, PAY_MONTH_YN, CODE_ORDER, START_DT, END_DT, \n"
					+ "TO_CHAR(TO_DATE(START_DT), 'YYYYMM') || TRUNC(TO_CHAR(TO_DATE(START_DT), 'DD') / 7) AS DRAW_START_DT, \n"
					+ "TO_CHAR(TO_DATE(END_DT), 'YYYYMM') || TRUNC(TO_CHAR(TO_DATE(END_DT), 'DD') / 7) AS DRAW_END_DT, TAG, \n"
					+ "COMPANY_CD || '_' || SERIES_CD || '_' || BOOK_CD || '.jpg' BOOK_IMAGE \n"
					+ "FROM ( \n"
					+ "SELECT RAWID, STUDY_TYPE, COMPANY_NAME, BM.COMPANY_CD, BOOK_NAME, LEVEL_CD, BUY_ESSENTIAL, PAY_MONTH_YN, CODE_ORDER, \n"
					+ "CASE WHEN PAY_MONTH_YN = 'Y' THEN AB.START_DT \n"
					+ "ELSE BM.START_DT \n"
					+ "END START_DT, \n"
					+ "CASE WHEN PAY_MONTH_YN = 'Y' THEN AB.END_DT \n"
					+ "ELSE BM.END_DT \n"
					+ "END END_DT, TAG, BM.SERIES_CD, BM.BOOK_CD \n"
					+ "FROM( \n"
					+ "SELECT BM.RAWID, CM.NAME STUDY_TYPE, PM.NAME COMPANY_NAME, PM.COMPANY_CD, BM.SERIES_CD, BM.BOOK_CD, \n"
					+ "BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, CM2.NAME BUY_ESSENTIAL, BM.PAY_MONTH_YN, CM3.CODE_ORDER, \n"
					+ "TO_CHAR(TC.START_DT, 'YYYY-MM-DD') START_DT, \n"
					+ "TO_CHAR(TC.END_DT, 'YYYY-MM-DD') END_DT, TC.TAG, BM.DEL_YN \n"
					+ "FROM TEMP_CLASS_BOOK_LINK_MST TC \n"
					+ "INNER JOIN BOOK_MST BM ON BM.RAWID = TC.BOOK_RAWID \n"
					+ "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n"
					+ "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.CATEGORY_CD \n"
					+ "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n"
					+ "INNER JOIN CODE_MST CM3 ON CM3.CATEGORY = ? AND CM3.CODE = BM.CW_LEVEl_CD \n"
					+ "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n"
					+ "WHERE TC.CLASS_RAWID = ? \n"
					+ ")BM \n"
					+ "LEFT JOIN( \n"
					+ "SELECT BM.COMPANY_CD, TO_CHAR(AB.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(AB.END_DT, 'YYYY-MM-DD') END_DT \n"
					+ "FROM ACADEMY_BOOK_BUY_TRX AB \n"
					+ "INNER JOIN BOOK_MST BM ON BM.RAWID = AB.BOOK_RAWID \n"
					+ "WHERE AB.ACADEMY_RAWID = ?\n"
					+ "AND AB.DEL_YN = ? \n"
					+ "AND AB.PAY_YN = ? \n"
					+ "AND AB.PAY_MONTH_YN = ? \n"
					+ "AND TO_CHAR(AB.START_DT, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
					+ "AND TO_CHAR(AB.END_DT, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
					+ ")AB ON AB.COMPANY_CD = BM.COMPANY_CD \n"
					+ "WHERE BM.DEL_YN = 'N' \n"
					+ ") ORDER BY START_DT "
					+ ("DESC".equalsIgnoreCase(order_by) ? "DESC" : "ASC")
					+ ", BOOK_NAME \n" ;
	      	// The temporary-link query has no SYSDATE + ? placeholder, so binding starts with the
	      	// three CODE_MST categories. Binding "120" here would shift every later value by one.
	      	dataList.add("CATEGORY_CD");
	      	dataList.add("BOOK_BUY_ESSENTIAL_CD");
	      	dataList.add("CW_LEVEL_CD");
	      	dataList.add(class_rawid);
			
			HttpSession session = req.getSession();
			String academy_rawid = (String)session.getAttribute("academy_rawid");
	      	dataList.add(academy_rawid);
	      	dataList.add("N");
	      	dataList.add("Y");
	      	dataList.add("Y");				
			}

      	rowset = das.select(null, sql, dataList);
			
		} catch (Exception e) {
			logger.error(e);
		}                                                                                                                  
		return rowset;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedList<Object> getCompanyList(HttpServletRequest req, HttpServletResponse res) {
		String class_rawid = req.getParameter("class_rawid");
		String select_book_list = CommonUtil.voidNull(req.getParameter("select_book_list"));
		String sql = "";
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
       	try {
       		
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// Returns one row: BOOK_COUNT is the number of books, COMPANY_COUNT the number of
			// distinct company names, and COMPANY_NAME those names joined by commas in name order.
			// For example, three books from two companies gives 3, 2, "A,B".
			sql = "SELECT BOOK_COUNT, LISTAGG(COMPANY_NAME, ',') WITHIN GROUP (ORDER BY COMPANY_NAME) AS COMPANY_NAME, COMPANY_COUNT \n"
				+ "FROM ( \n"
					+ "\tSELECT BOOK_COUNT, COMPANY_NAME, COUNT(*) OVER() AS COMPANY_COUNT \n"
					+ "\tFROM( \n"
					+ "\t\tSELECT COUNT(*)OVER() AS BOOK_COUNT, PM.NAME AS COMPANY_NAME \n"
					+ "\t\tFROM BOOK_MST BM \n"
					+ "\t\tINNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n"
			;
			
			if(select_book_list.equals(""))
			{
				sql += "\t\tWHERE BM.RAWID IN( \n"
					+  "\t\tSELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST \n"
					+  "\t\tWHERE CLASS_RAWID = ? ) \n"
				;
				dataList.add(class_rawid);
			}			
			else
			{
				sql += "\t\tWHERE BM.RAWID IN (" +bindList(select_book_list, dataList)+ ") \n";
			}
			
			// Grouping by BOOK_COUNT and COMPANY_NAME collapses the books to one row per company.
			// COUNT(*) OVER() then counts those rows.
			sql +=	 "\t) GROUP BY BOOK_COUNT, COMPANY_NAME \n"
					+") \n"
					+"GROUP BY BOOK_COUNT, COMPANY_COUNT \n"
			;

       		// The placeholders are bound from dataList in the order they appear in the SQL text.
       		rowset = das.select(null, sql, dataList.isEmpty() ? null : dataList);
			
		} catch (Exception e) {
			 logger.error(e);
		}                                                                                                                  
		return rowset;
	}	

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedList<Object> getMonthList(HttpServletRequest req, HttpServletResponse res, String base_month) {
		String sql ="";
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
       	try {
       		
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			if(base_month.equals("")) {
			
				// Yields 12 consecutive months as YYYY-MM, starting at the current month. Month 11
				// as the start runs through month 10 of the next year.
				sql="SELECT TO_CHAR(ADD_MONTHS(SYSDATE, (LEVEL-1)), 'YYYY-MM') AS MONTHS \n"
				   +"FROM DUAL \n"
				   +"CONNECT BY LEVEL <= 12 \n";
				
	      		rowset = das.select(null, sql, null);
			}	
			else {
				// base_month must be in yyyy-mm form, or TO_DATE fails and an empty list is
				// returned after logging.
				sql="SELECT TO_CHAR(ADD_MONTHS(TO_DATE(?, 'yyyy-mm'), (LEVEL-1)), 'YYYY-MM') AS MONTHS \n"
				   +"FROM DUAL \n"
				   +"CONNECT BY LEVEL <= 12 \n";

				dataList.add(base_month);
				rowset = das.select(null, sql, dataList);			
			}
      	
		} catch (Exception e) {
			 logger.error(e);
		}                                                                                                                  
		return rowset;
	}		
}
