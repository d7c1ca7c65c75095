/*
 * Serves book-selection screens for academies and classes. It runs Oracle queries through DAS3 and
 * turns the rows into one of four outputs: XML fragments, JSON written straight to the servlet
 * response, request attributes, or plain row lists that callers read by lowercase column name.
 * Most lookups pair a formatter with a query method that fills a LinkedList of bind values in the
 * same order as the ? marks it appends to the SQL text. Three helpers turn comma-separated id
 * lists into matching placeholder strings. The later methods keep TEMP_CLASS_BOOK_LINK_MST, a
 * per-class working copy of book links with dates and tags such as 'R' and 'C', using batch
 * inserts, updates and deletes inside DAS3 transactions. Exceptions inside the query blocks are
 * logged and swallowed, so callers get empty or partial results instead.
 */
package com.garvetec.bizwork.ajax.academy.sql;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;
import com.smeng.util.CouponDateUtil;
import java.io.PrintWriter;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

// Builds XML responses for book, study type and division lookups by running SQL queries.
public class SQLBookSelectManage {
	
	private static final int TOTAL_PRICE = 13200;
	private static final int FOURSKILL_PRICE = 11000;
	private static final int EL_GRMAR_PRICE = 6600;
	private static final int EL_WORD_PRICE = 2200;
	
	/**
	 * Holds the text of the most recent query. Every query method reassigns it before calling
	 * das.select, so its content always belongs to whichever call ran last. Methods that declare
	 * their own local sql, such as getCompanyList, getMonthList and the temp-table methods, shadow
	 * this field instead of touching it.
	 */
	private String sql = "";
	/**
	 * Replaced at the start of every query method with a new DAS3 built from AppConfig's database
	 * name. The begin, commit and rollback calls of the transactional methods therefore go through
	 * the instance that the same call created.
	 */
	private DAS3 das = null;
	/**
	 * Obtained with getClass(), so a subclass logs under its own class name; every catch block in
	 * the class reports through this logger.
	 */
	private Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Wraps getBillCompanyCount in one <RESULT><BILL_COUNT> element. When the query failed or
	 * returned no row it writes 0. Otherwise it reads the BILL_CNT alias from the first row under
	 * its lowercase key bill_cnt.
	 */
	public StringBuilder getBillCompanyCountToXML(String company_list){
		StringBuilder xml = new StringBuilder();
		LinkedList<Object> rowset = getBillCompanyCount(company_list);
		
		xml.append("<RESULT>\n");
		if(rowset.size()==0){
			xml.append("\t<BILL_COUNT>"+0+"</BILL_COUNT>\n");
		}else{
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(0);
			xml.append("\t<BILL_COUNT>"+temp.get("bill_cnt")+"</BILL_COUNT>\n");
		}
		xml.append("</RESULT>\n");
		
		return xml;
	}
	
	/**
	 * Turns a comma list into a string of ? marks and appends one bind value per entry to params,
	 * in the same order. Each entry is trimmed first. For example, "'A', 'B''C'" yields "?,?" and
	 * the values A and B'C. An input with no comma still yields one mark, so the IN list built
	 * from it is never empty.
	 */
	private String bindInList(String list, LinkedList<String> params){
		StringBuilder marks = new StringBuilder();
		for(String item : list.split(",")){
			String value = item.trim();
			// Strips one pair of surrounding single quotes and turns doubled quotes back into one,
			// so callers may pass raw ids or SQL-quoted literals alike. The length check needs two
			// characters, so a lone quote is kept as it is.
			if(value.length() >= 2 && value.startsWith("'") && value.endsWith("'")){
				value = value.substring(1, value.length() - 1).replace("''", "'");
			}
			// Commas go only between marks, so n entries give n marks and n-1 commas.
			if(marks.length() > 0) marks.append(",");
			marks.append("?");
			params.add(value);
		}
		return marks.toString();
	}
	
	/**
	 * Counts PARTNER_MST rows whose COMPANY_CD is in company_list and whose SELECT_YN is 'Y'. The
	 * rows come back as a list whose first map carries bill_cnt. On any exception the error is
	 * logged and the empty list created above is returned.
	 */
	private LinkedList<Object> getBillCompanyCount(String company_list){
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset   = new LinkedList<Object>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// An empty list is replaced by '' before binding. bindInList strips those quotes and
			// binds a single empty value, so the SQL still has one placeholder inside IN ( ).
			if(company_list.equals("")) company_list = "''";
			sql  = "SELECT COUNT(COMPANY_CD) BILL_CNT FROM PARTNER_MST WHERE COMPANY_CD IN ("+bindInList(company_list, dataList)+") AND SELECT_YN = ?";
			
			// 'Y' is appended after bindInList has filled the company values, because the
			// SELECT_YN placeholder follows the IN list in the SQL text.
			dataList.add("Y");
			
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * For each user linked to class_rawid it reports several figures. CNT is the number of class
	 * links the user has in total. COMPANY_CNT is the number of distinct companies in the user's
	 * USER_DAILY_PARTNER_REPORT rows since the first day of the current month, or 0 when there are
	 * none. EX_COUNT counts the distinct companies in those report rows together with the selected
	 * companies whose SELECT_YN is 'Y'. With an empty class_rawid only the first query runs and an
	 * empty <RESULT> block is returned.
	 */
	public StringBuilder getUserPartnerCount(String class_rawid, String user_list, String selected_company_list) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuilder xml = new StringBuilder();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			int selected_cnt = 0;
			sql = "SELECT COMPANY_CD  \n";
			sql += "FROM PARTNER_MST \n";
			sql += "WHERE COMPANY_CD IN ("+bindInList(selected_company_list, dataList)+") AND SELECT_YN = ? \n";
			
			dataList.add("Y");
			
			// Runs the partner check on selected_company_list; only its row count is taken from
			// it.
			rowset = das.select(null, sql, dataList);
			selected_cnt = rowset.size();
			
			// Cleared so that the class query's values start at the first placeholder. Without
			// this, the partner values and the 'Y' would shift every later bind.
			dataList.clear();
			
			if(!class_rawid.equals("")) {
				// The selected company values are collected apart from dataList because their IN
				// list sits between the third and the fourth :class_rawid. They can only be added
				// after three class ids have been appended.
				LinkedList<String> companyList = new LinkedList<String>();
				sql = "SELECT UM.NAME||'['||UM.USER_ID||']' USER_NAME, COUNT(CU2.CLASS_RAWID) CNT \n";
				sql += ", NVL(UC.COMPANY_CNT, 0) COMPANY_CNT, EX_COUNT \n";
				sql += "FROM CLASS_USER_LINK_MST CU \n";
				sql += "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n";
				sql += "LEFT JOIN CLASS_USER_LINK_MST CU2 ON CU2.USER_RAWID = CU.USER_RAWID \n";
				sql += "LEFT JOIN ( \n";
				sql += "    SELECT UD.USER_RAWID, COUNT(DISTINCT UD.COMPANY_CD) COMPANY_CNT \n";
				sql += "    FROM USER_DAILY_PARTNER_REPORT UD \n";
				sql += "    WHERE USER_RAWID IN ( \n";
				sql += "        SELECT USER_RAWID \n";
				sql += "        FROM CLASS_USER_LINK_MST \n";
				sql += "        WHERE CLASS_RAWID = :class_rawid \n";
				sql += "    ) \n";
				// Compares CHECK_DT with a 'YYYY-MM-01' string built from SYSDATE, so only report
				// rows dated from the first of the current month count.
				sql += "    AND UD.CHECK_DT >= TO_CHAR(SYSDATE, 'YYYY-MM')||'-01' \n";
				sql += "    GROUP BY UD.USER_RAWID \n";
				sql += ") UC ON UC.USER_RAWID = CU.USER_RAWID \n";
				sql += "LEFT JOIN ( \n";
				sql += "    SELECT USER_RAWID, COUNT(DISTINCT COMPANY_CD) EX_COUNT \n";
				sql += "    FROM ( \n";
				sql += "        SELECT UD.USER_RAWID, UD.COMPANY_CD \n";
				sql += "        FROM USER_DAILY_PARTNER_REPORT UD \n";
				sql += "        WHERE USER_RAWID IN ( \n";
				sql += "            SELECT USER_RAWID \n";
				sql += "            FROM CLASS_USER_LINK_MST \n";
				sql += "            WHERE CLASS_RAWID = :class_rawid \n";
				sql += "        ) \n";
				sql += "        AND UD.CHECK_DT >= TO_CHAR(SYSDATE, 'YYYY-MM')||'-01' \n";
				sql += "        UNION ALL \n";
				sql += "        SELECT CU.USER_RAWID, PM.COMPANY_CD \n";
				sql += "        FROM CLASS_USER_LINK_MST CU, PARTNER_MST PM \n";
				sql += "        WHERE CU.CLASS_RAWID = :class_rawid AND (PM.COMPANY_CD IN ("+bindInList(selected_company_list, companyList)+"\t\t ) AND PM.SELECT_YN = 'Y') \n";
				sql += "    ) \n";
				sql += "    GROUP BY USER_RAWID \n";
				sql += ") EX ON EX.USER_RAWID = CU.USER_RAWID \n";
				sql += "WHERE CU.CLASS_RAWID = :class_rawid \n";
				sql += "GROUP BY UM.NAME, UM.USER_ID, UC.COMPANY_CNT, EX.EX_COUNT  \n";
				
				// bind the class id at each of its four places instead of pasting it into the query
				sql = sql.replaceAll(":class_rawid", "?");
				// Worked order: for class 7 and companies A,B the list becomes 7,7,7,A,B,7. That
				// matches the three subquery placeholders, the IN list that follows the third one,
				// and the outer WHERE.
				for(int n=0;n<3;n++){
					dataList.add(class_rawid);
				}
				dataList.addAll(companyList);
				dataList.add(class_rawid);
			}
			
			// The second query runs only when a class id was given; otherwise an empty list feeds
			// the loop below.
			rowset = class_rawid.equals("") ? new LinkedList() : das.select(null, sql, dataList);
			xml.append("<RESULT>\n");
			
			for(int i=0;i<rowset.size();i++){
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				// Attribute names come from the lowercased aliases USER_NAME, COMPANY_CNT, CNT and
				// EX_COUNT; class_cnt is filled from the CNT alias.
				xml.append("\t<USER user_name=\""+temp.get("user_name")+"\" company_cnt=\""+temp.get("company_cnt")+"\" class_cnt=\""+temp.get("cnt")+"\" ex_count=\""+temp.get("ex_count")+"\" />\n");
			}
			xml.append("</RESULT>\n");

		} catch (Exception e) {
			logger.error(e);
		}
		
		return xml;
	}
	
	/**
	 * Formats getAddBookList rows as <BOOK> elements inside <RESULT>, one per row, in query order.
	 */
	public StringBuilder getAddBookListToXML(String book_rawid){
		StringBuilder xml = new StringBuilder();
		
		LinkedList rowset = getAddBookList(book_rawid);
		xml.append("<RESULT>\n");
		for(int i=0;i<rowset.size();i++){
			LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
			// Escaping replaces & first, so the ampersands introduced by the later &lt;, &gt;,
			// &apos; and &quot; replacements are not escaped a second time. Only company_name and
			// book_name are escaped; the other attributes are written as returned.
			xml.append("\t<BOOK rawid=\""+temp.get("rawid")+"\" study_name=\""+temp.get("study_name")+"\" company_name=\""+temp.get("company_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" book_name=\""+temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" level_cd=\""+temp.get("level_cd")+"\" start_dt=\""+temp.get("start_dt")+"\" end_dt=\""+temp.get("end_dt")+"\" company_cd=\""+temp.get("company_cd")+"\" />\n");
		}
		xml.append("</RESULT>\n");
		
		return xml;
	}
	
	/**
	 * Looks up the given book rawids with their study name, partner name, level and company code.
	 * It proposes a period that starts today and ends 120 days later, both formatted as
	 * YYYY-MM-DD.
	 */
	@SuppressWarnings("unchecked")
	private LinkedList getAddBookList(String book_rawid){
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT BM.RAWID, CM.NAME STUDY_NAME, PM.NAME COMPANY_NAME, PM.COMPANY_CD \n";
			sql += ", BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, TO_CHAR(SYSDATE, 'YYYY-MM-DD') START_DT,  \n";
			sql += "TO_CHAR(SYSDATE + ?, 'YYYY-MM-DD') END_DT \n";
			sql += "FROM BOOK_MST BM \n";
			sql += "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n";
			sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.STUDY_CD \n";
			sql += "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n";
			
			// '120' fills the SYSDATE + ? day offset in the SELECT list, and 'STUDY_CD' fills the
			// code category of the CODE_MST join. Both marks come before the IN list, so both
			// values must be added first.
			dataList.add("120");
			dataList.add("STUDY_CD");
			
			// bindInList runs only after the first two values are in dataList. It appends the
			// rawids behind them, matching the order of the marks in the text.
			sql += "WHERE BM.RAWID IN ("+bindInList(book_rawid, dataList)+") \n";
			
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	
	/**
	 * Same element layout as getAddBookListToXML. Here study_name is filled from the STUDY_TYPE
	 * alias and the dates come from the class link rather than from today.
	 */
	public StringBuilder getRightBookListToXML(String academy_rawid, String class_rawid){
		StringBuilder xml = new StringBuilder();
		
		LinkedList rowset = getRightBookList(academy_rawid, class_rawid);
		xml.append("<RESULT>\n");
		for(int i=0;i<rowset.size();i++){
			LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
			xml.append("\t<BOOK rawid=\""+temp.get("rawid")+"\" study_name=\""+temp.get("study_type")+"\" company_name=\""+temp.get("company_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" book_name=\""+temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" level_cd=\""+temp.get("level_cd")+"\" start_dt=\""+temp.get("start_dt")+"\" end_dt=\""+temp.get("end_dt")+"\" company_cd=\""+temp.get("company_cd")+"\" />\n");
		}
		xml.append("</RESULT>\n");
		
		return xml;
	}
	
	/**
	 * Returns the books linked to class_rawid whose CB.END_DT is later than yesterday's date
	 * string. Only books reachable from the academy's product group through undeleted, registered
	 * series and undeleted CW books are kept, sorted by study type, company, book and level. With
	 * an empty class_rawid no query runs and an empty list is returned.
	 */
	@SuppressWarnings("unchecked")
	private LinkedList getRightBookList(String academy_rawid, String class_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			if(!class_rawid.equals("")){
				sql = "SELECT BM.RAWID, BM.STUDY_TYPE, BM.COMPANY_NAME, BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD,  \n";
				sql += "TO_CHAR(CB.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(CB.END_DT, 'YYYY-MM-DD') END_DT, BM.COMPANY_CD \n";
				sql += "FROM CLASS_BOOK_LINK_MST CB \n";
				sql += "INNER JOIN ( \n";
				sql += "    SELECT BM.RAWID, BM.BOOK_NAME, BM.CW_LEVEL_CD, CM.NAME STUDY_TYPE, PM.NAME COMPANY_NAME, \n";
				sql += "\t PM.COMPANY_CD \n";
				sql += "    FROM ACADEMY_MST AM \n";
				sql += "    INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n";
				sql += "    INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = GM.PRODUCT_RAWID \n";
				sql += "    INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ? \n";
				sql += "    AND SM.REG_YN = ? \n";
				sql += "    INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? \n";
				sql += "    AND BM.CW_YN = ? \n";
				sql += "    INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.STUDY_CD \n";
				sql += "    AND CM.USE_YN = ? \n";
				sql += "    INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n";
				sql += "    WHERE AM.RAWID = ? \n";
				sql += ") BM ON BM.RAWID = CB.BOOK_RAWID \n";
				sql += "WHERE CB.CLASS_RAWID = ? AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') \n";
				sql += "ORDER BY STUDY_TYPE, COMPANY_NAME, BOOK_NAME, LEVEL_CD \n";
				
				// Eight values in text order: series DEL_YN 'N' and REG_YN 'Y', book DEL_YN 'N'
				// and CW_YN 'Y', the STUDY_CD category and USE_YN 'Y' for CODE_MST, then the
				// academy id and the class id.
				dataList.add("N");
				dataList.add("Y");
				dataList.add("N");
				dataList.add("Y");
				dataList.add("STUDY_CD");
				dataList.add("Y");
				dataList.add(academy_rawid);
				dataList.add(class_rawid);
		
				rowset = das.select(null, sql, dataList);
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
		
	}
	
	/**
	 * Formats getLeftBookList rows as <BOOK> elements without dates, escaping company_name and
	 * book_name as the other book lists do.
	 */
	public StringBuilder getLeftBookListToXML(String academy_rawid, String company_cd, String level_cd, String div_cd, String study_type, String level_order){
		StringBuilder xml = new StringBuilder();
		
		LinkedList rowset = getLeftBookList(academy_rawid, company_cd, level_cd, div_cd, study_type, level_order);
		xml.append("<RESULT>\n");
		for(int i=0;i<rowset.size();i++){
			LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
			xml.append("\t<BOOK rawid=\""+temp.get("rawid")+"\" study_name=\""+temp.get("study_name")+"\" company_name=\""+temp.get("company_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" book_name=\""+temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" level_cd=\""+temp.get("level_cd")+"\" company_cd=\""+temp.get("company_cd")+"\" />\n");
		}
		xml.append("</RESULT>\n");

		return xml;
	}
	
	/**
	 * Lists the CW books an academy can use through its product group. They are filtered by level,
	 * company, division and study type, and each filter is matched with LIKE.
	 */
	@SuppressWarnings("unchecked")
	private LinkedList getLeftBookList(String academy_rawid, String company_cd, String level_cd, String div_cd, String study_type, String level_order){
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT BM.RAWID, CM.NAME STUDY_NAME, PM.NAME COMPANY_NAME, \n";
			sql += "BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, PM.COMPANY_CD  \n";
			sql += "FROM ( \n";
			sql += "    SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD FROM ACADEMY_MST AM \n";
			sql += "    INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n";
			sql += "    INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n";
			sql += "    INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n";
			sql += "    WHERE AM.RAWID = ? \n";
			sql += ") SM \n";
			sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.STUDY_CD \n";
			sql += "INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? \n";
			sql += "AND BM.CW_YN = ? AND BM.CW_LEVEL_CD LIKE ? \n";
			sql += "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = SM.COMPANY_CD \n";
			sql += "WHERE SM.COMPANY_CD LIKE ? AND SM.DIVISION_CD LIKE ? AND SM.STUDY_CD LIKE ? \n";
			// Only the literal DESC or ASC ever enters the SQL text. level_order is compared,
			// never concatenated, so null or any other value sorts ascending. The direction
			// applies to CW_LEVEL_CD alone; the study, company and book keys stay ascending.
			sql += "ORDER BY CM.NAME, PM.NAME, BM.BOOK_NAME, BM.CW_LEVEL_CD "+(level_order != null && "DESC".equalsIgnoreCase(level_order.trim()) ? "DESC" : "ASC")+" \n";
			
			// Ten values in text order. The level pattern is bound before company, division and
			// study type because its LIKE sits in the BOOK_MST join condition, which comes before
			// the WHERE clause.
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("STUDY_CD");
			dataList.add("N");
			dataList.add("Y");
			// An empty filter becomes '%', which lets LIKE accept every non-null value, so one SQL
			// text serves both the filtered and the unfiltered case.
			dataList.add(level_cd.equals("")?"%":level_cd);
			dataList.add(company_cd.equals("")?"%":company_cd);
			dataList.add(div_cd.equals("")?"%":div_cd);
			dataList.add(study_type.equals("")?"%":study_type);

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * Emits one <STUDY_TYPE code name> element per row of getStudyType, inside <RESULT>.
	 */
	public StringBuilder getStudyTypeToXML(String academy_rawid,String div_cd){
		StringBuilder xml = new StringBuilder();
		
		LinkedList rowset = getStudyType(academy_rawid,div_cd);
		xml.append("<RESULT>\n");
		for(int i=0;i<rowset.size();i++){
			LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
			xml.append("\t<STUDY_TYPE code=\""+temp.get("code")+"\" name=\""+temp.get("name")+"\" />\n");
		}
		xml.append("</RESULT>\n");
		
		return xml;
	}
	/**
	 * Returns the distinct study-type codes (CODE_MST category STUDY_CD, in use) of the series in
	 * the academy's product group that belong to division div_cd. Grouping includes CODE_ORDER so
	 * that the ORDER BY column is still available after grouping.
	 */
	@SuppressWarnings("unchecked")
	private LinkedList getStudyType(String academy_rawid, String div_cd) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT CM.CODE, CM.NAME \n";
			sql += "FROM ( \n";
			sql += "    SELECT SM.DIVISION_CD, SM.STUDY_CD \n";
			sql += "    FROM ACADEMY_MST AM \n";
			sql += "    INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n";
			sql += "    INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = GM.PRODUCT_RAWID \n";
			sql += "    INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID \n";
			sql += "    WHERE AM.RAWID = ? \n";
			sql += ") SM \n";
			sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.USE_YN = ? \n";
			sql += "AND CM.CODE = SM.STUDY_CD \n";
			sql += "WHERE SM.DIVISION_CD = ? \n";
			sql += "GROUP BY CM.CODE, CM.NAME, CM.CODE_ORDER \n";
			sql += "ORDER BY CM.CODE_ORDER \n";
			
			// Bind order follows the text: the academy id in the inner subquery, then the category
			// and USE_YN of the join, then the division in the WHERE.
			dataList.add(academy_rawid);
			dataList.add("STUDY_CD");
			dataList.add("Y");
			dataList.add(div_cd);

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * Emits <DIV code name> elements for getDivisionList inside <RESULT>.
	 */
	public StringBuilder getDivisionListToXML(String academy_rawid, String company_cd, String book_level){
		StringBuilder xml = new StringBuilder();
		
		LinkedList rowset = getDivisionList(academy_rawid, company_cd, book_level);
		xml.append("<RESULT>\n");
		for(int i=0;i<rowset.size();i++){
			LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
			xml.append("\t<DIV code=\""+temp.get("code")+"\" name=\""+temp.get("name")+"\" />\n");
		}
		xml.append("</RESULT>\n");
		
		return xml;
	}
	/**
	 * Returns the division codes of the academy's series that have undeleted CW books from
	 * company_cd. It can also be limited to books of one exact level.
	 */
	@SuppressWarnings("unchecked")
	public LinkedList getDivisionList(String academy_rawid, String company_cd, String book_level) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT CM.CODE, CM.NAME \n";
			sql += "FROM ( \n";
			sql += "    SELECT SM.SERIES_CD, SM.DIVISION_CD, SM.COMPANY_CD \n";
			sql += "    FROM ACADEMY_MST AM \n";
			sql += "    INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n";
			sql += "    INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = GM.PRODUCT_RAWID \n";
			sql += "    INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID \n";
			sql += "    WHERE AM.RAWID = ? \n";
			sql += ") SM \n";
			sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.USE_YN = ? \n";
			sql += "AND CM.CODE = SM.DIVISION_CD \n";
			sql += "INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? \n";
			sql += "AND BM.CW_YN = ?  \n";
			// The level condition and its bind are added under the same test. This keeps
			// book_level between the CW_YN 'Y' value and company_cd, exactly where its ? falls in
			// the SQL.
			if(!book_level.equals("")){
				sql += "AND BM.CW_LEVEL_CD = ?";
			}
			sql += "WHERE SM.COMPANY_CD = ? \n";
			sql += "GROUP BY CM.CODE, CM.NAME, CM.CODE_ORDER \n";
			sql += "ORDER BY CM.CODE_ORDER \n";
			
			dataList.add(academy_rawid);
			dataList.add("DIVISION_CD");
			dataList.add("Y");
			dataList.add("N");
			dataList.add("Y");
			if(!book_level.equals("")){
				dataList.add(book_level);
			}
			dataList.add(company_cd);

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}

    
    // SQL 문
    
    // DB 연동
    /**
     * Logger log4j용
     */
    
    /***
     * 학습원 레벨 리스트
     * @return
     */
    public StringBuilder getSMLevelListToXML() {
        // Lists every in-use CW_LEVEL_CD code with its name and description inside <RESULT>, using
        // chained appends on the builder.
        LinkedList rowset = getSMLevel();
        StringBuilder xml = new StringBuilder();
        LinkedHashMap temp;
        
        xml.append("<RESULT>\n");
        
        for(int i=0; i<rowset.size(); i++) {
            temp = (LinkedHashMap) rowset.get(i);
            
            xml.append("\t<LEVEL code=\"").append(temp.get("code")) .append("\" ")
                .append("name=\"").append(temp.get("name")) .append("\" ")
                .append("description=\"").append(temp.get("description")).append("\" />\n");
        }
        
        xml.append("</RESULT>\n");
        
        return xml;
    }
    
    /***
     * 학습원 레벨 쿼리
     * @return
     */
    private LinkedList getSMLevel() {
        // The category CW_LEVEL_CD is a fixed literal in this SQL, so only USE_YN 'Y' is bound.
        LinkedList rowset = new LinkedList();
        LinkedList<String> dataList = new LinkedList<>();

        try {
            das = new DAS3(AppConfig.getInstance().getDBName());

            sql =  "SELECT CODE, NAME, DESCRIPTION \n" +
                    "FROM CODE_MST \n" +
                    "WHERE CATEGORY = 'CW_LEVEL_CD' AND USE_YN = ? \n" +
                    "ORDER BY CODE_ORDER \n";
            
            dataList.add("Y");
            rowset = das.select(null, sql, dataList);
        } catch (Exception e) {
            logger.error(e);
        }
        return rowset;
    }
    
    /**
     * 해당 수업에 속한 USER들의 총 사용 출판사 및 수업 수 쿼리
     * @param class_rawid
     * @param user_list
     * @param company_list
     * @param academy_rawid
     * @return
     */
    public StringBuilder getUserUsePartnerCount(String class_rawid, String user_list, String company_list, String academy_rawid) {
        // For each member of class_rawid it returns several values. USER_INFO is the label
        // NAME[USER_ID]. CLASS_COUNT is how many class links that user has in total. COMPANY_LIST
        // lists the partner names from the user's COUPON_MONTHLY_TOTAL_TRX rows for the current
        // YYYYMM at academy_rawid. With an empty class id nothing is queried, and the builder
        // comes back with no <RESULT> wrapper at all.
        StringBuilder xml = new StringBuilder();
        LinkedList<Object> rowset = new LinkedList<>();
        LinkedList<String> dataList = new LinkedList<>();
        LinkedHashMap temp;


        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            if(!class_rawid.equals("")) {
                // XMLAGG over XMLELEMENT joins ','||NAME for every partner row in name order, and
                // SUBSTR(..., 2) drops the leading comma. For example, names A and B give ',A,B'
                // and then 'A,B'. The LEFT JOINs keep class members who have no coupon row for the
                // month.
                sql = "SELECT \n" +
                        "USER_INFO, CLASS_COUNT, \n" +
                        "SUBSTR(XMLAGG( XMLELEMENT(  x, ','||NAME ) ORDER BY NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_LIST \n" +
                        "FROM ( \n" +
                        "    SELECT UM.NAME||'['||UM.USER_ID||']' USER_INFO, PM.NAME , CC.CLASS_COUNT \n" +
                        "    FROM CLASS_USER_LINK_MST CU \n" +
                        "    LEFT JOIN COUPON_MONTHLY_TOTAL_TRX CM ON CM.CHECK_MONTH = TO_CHAR(SYSDATE, 'YYYYMM') \n" +
                        "        AND CM.ACADEMY_RAWID = ? AND CM.USER_RAWID = CU.USER_RAWID \n" +
                        "    INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n" +
                        "    INNER JOIN ( \n" +
                        "        SELECT CU2.USER_RAWID, NVL(COUNT(CU2.CLASS_RAWID), 0) CLASS_COUNT \n" +
                        "        FROM CLASS_USER_LINK_MST CU \n" +
                        "        INNER JOIN CLASS_USER_LINK_MST CU2 ON CU2.USER_RAWID = CU.USER_RAWID \n" +
                        "        WHERE CU.CLASS_RAWID = ? \n" +
                        "        GROUP BY CU2.USER_RAWID \n" +
                        "    ) CC ON CC.USER_RAWID = CU.USER_RAWID \n" +
                        "    LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = CM.COMPANY_CD \n" +
                        "    WHERE CU.CLASS_RAWID = ? \n" +
                        "    ORDER BY UM.NAME \n" +
                        ") \n" +
                        "GROUP BY USER_INFO, CLASS_COUNT \n";

                // The academy id fills the coupon join, and the class id is bound twice: once in
                // the CC subquery that counts classes and once in the outer WHERE.
                dataList.add(academy_rawid);
                dataList.add(class_rawid);
                dataList.add(class_rawid);
                rowset = das.select(null, sql, dataList);


                xml.append("<RESULT>\n");
                for(int i=0; i<rowset.size(); i++) {
                    temp = (LinkedHashMap) rowset.get(i);

                    // Both text attributes escape & first so the entities added afterwards stay
                    // intact; company_list goes through CommonUtil.objectNull before escaping.
                    xml.append("\t<USER user_info=\"").append(temp.get("user_info").toString()
                            .replaceAll("&","&amp;")
                            .replaceAll("<","&lt;")
                            .replaceAll(">","&gt;")
                            .replaceAll("'", "&apos;")
                            .replaceAll("\"","&quot;"))
                            .append("\" company_list=\"").append(CommonUtil.objectNull(temp.get("company_list"))
                                    .replaceAll("&","&amp;")
                                    .replaceAll("<","&lt;")
                                    .replaceAll(">","&gt;")
                                    .replaceAll("'", "&apos;")
                                    .replaceAll("\"","&quot;")) .append("\"")
                            .append(" class_count=\"").append(temp.get("class_count")).append("\" />\n");
                }
                xml.append("</RESULT>\n");

            }
        } catch (Exception e) {
            logger.error(e);
        }
        return xml;
    }


    /**
     * 교관장 해당 수업에 속한 User (들)의 총 사용 출판사 수 및 총 사용 수업 수, 배정가능하지만 배정되지 않은 출판사 수 쿼리
     * @param class_rawid
     * @param user_list
     * @param selected_company_list
     * @return
     */
    public StringBuilder getUserPartnerCount_aca(String class_rawid, String user_list, String selected_company_list) {
        
        // Reports three distinct counts per user. CNT counts classes. COMPANY_CNT counts companies
        // from subquery A: the selected companies paired with every user in user_list, plus the
        // companies of books linked to class members. EX_COUNT counts companies from subquery B,
        // which is A's set plus companies from USER_DAILY_PARTNER_REPORT. Users are those in
        // user_list or the members of class_rawid, and only companies with SELECT_YN 'Y' count.
        LinkedList<Object> rowset = new LinkedList<>();
        LinkedList<String> dataList = new LinkedList<>();
        LinkedHashMap temp;
        StringBuilder xml = new StringBuilder();
        
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());
            String selectedCompanyMarks = toPlaceholders(selected_company_list, dataList);
            sql = "SELECT COMPANY_CD  \n" +
                    "FROM PARTNER_MST \n" +
                    "WHERE COMPANY_CD IN ("+selectedCompanyMarks+") AND SELECT_YN = ? \n";
            dataList.add("Y");
            rowset = das.select(null, sql, dataList);

            // Cleared so the large query below binds from its first placeholder; the partner check
            // above used the same list.
            dataList.clear();

            // Empty inputs are replaced so every IN list keeps at least one placeholder. Users and
            // companies fall back to '', which toPlaceholders turns into one empty value once the
            // quotes are stripped. The class id falls back to 0.
            String tUserList = user_list.equals("") ? "''" : user_list;
            String tClassRawid = class_rawid.equals("") ? "0" : class_rawid;
            String tCompanyList = selected_company_list.equals("") ? "''" : selected_company_list;

            // Each list is converted once and reused. userMarks appears five times and
            // companyMarks twice in the SQL, so the same value lists are appended again at each of
            // those positions below.
            LinkedList<String> userValues = new LinkedList<>();
            LinkedList<String> companyValues = new LinkedList<>();
            String userMarks = toPlaceholders(tUserList, userValues);
            String companyMarks = toPlaceholders(tCompanyList, companyValues);

            sql = "SELECT UM.NAME||'['||UM.USER_ID||']' USER_NAME, COUNT(DISTINCT C.CLASS_RAWID) CNT, COUNT(DISTINCT A.COMPANY_CD) COMPANY_CNT, " +
                    "COUNT(DISTINCT B.COMPANY_CD) EX_COUNT " +
                    "FROM USER_MST UM " +
                    "LEFT JOIN ( " +
                    "    SELECT USER_RAWID, COMPANY_CD " +
                    "    FROM ( " +
                    "        SELECT UM.RAWID USER_RAWID, PM.COMPANY_CD " +
                    "        FROM USER_MST UM, PARTNER_MST PM " +
                    "        WHERE UM.RAWID IN ("+userMarks+") AND PM.COMPANY_CD IN ("+companyMarks+") " +
                    "AND PM.SELECT_YN = ? " +
                    "        UNION ALL " +
                    "        SELECT UB.USER_RAWID, PM.COMPANY_CD " +
                    "        FROM USER_BOOK_LINK_MST UB " +
                    "        INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID " +
                    "        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? " +
                    "        WHERE UB.USER_RAWID IN (SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ?) " +
                    "    ) " +
                    "    GROUP BY USER_RAWID, COMPANY_CD " +
                    ") A ON A.USER_RAWID = UM.RAWID " +
                    "LEFT JOIN ( " +
                    "    SELECT USER_RAWID, COMPANY_CD " +
                    "    FROM ( " +
                    "        SELECT UM.RAWID USER_RAWID, PM.COMPANY_CD " +
                    "        FROM USER_MST UM, PARTNER_MST PM " +
                    "        WHERE UM.RAWID IN ("+userMarks+") AND PM.COMPANY_CD IN ("+companyMarks+") " +
                    "AND PM.SELECT_YN = ? " +
                    "        UNION ALL " +
                    "        SELECT UB.USER_RAWID, PM.COMPANY_CD " +
                    "        FROM USER_BOOK_LINK_MST UB " +
                    "        INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID " +
                    "        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? " +
                    "        WHERE UB.USER_RAWID IN (SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ?) " +
                    "        UNION ALL " +
                    "        SELECT UD.USER_RAWID, UD.COMPANY_CD " +
                    "        FROM USER_DAILY_PARTNER_REPORT UD " +
                    "        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = UD.COMPANY_CD " +
                    "        AND PM.SELECT_YN = ? " +
                    "         WHERE UD.USER_RAWID IN ("+userMarks+") OR UD.USER_RAWID IN ( " +
                    "            SELECT USER_RAWID FROM CLASS_USER_LINK_MST " +
                    "            WHERE CLASS_RAWID = ? " +
                    "        ) AND UD.CHECK_DT = TO_CHAR(SYSDATE, 'YYYY-MM')||'-01' " +
                    "    ) " +
                    "    GROUP BY USER_RAWID, COMPANY_CD " +
                    ") B ON B.USER_RAWID = UM.RAWID " +
                    "LEFT JOIN ( " +
                    "    SELECT USER_RAWID, CLASS_RAWID " +
                    "    FROM ( " +
                    "        SELECT USER_RAWID, CLASS_RAWID " +
                    "        FROM CLASS_USER_LINK_MST " +
                    "        WHERE USER_RAWID IN ("+userMarks+") OR USER_RAWID IN (" +
                    " \t\t SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ? ) " +
                    "    ) " +
                    "    GROUP BY USER_RAWID, CLASS_RAWID " +
                    ") C ON C.USER_RAWID = UM.RAWID " +
                    "WHERE UM.RAWID IN ("+userMarks+") OR UM.RAWID IN ( " +
                    "    SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ? " +
                    ") GROUP BY UM.NAME, UM.USER_ID ";

            // Worked order for users 1,2, company X and class 9. Subquery A takes 1,2,X,Y,Y,9. B
            // takes 1,2,X,Y,Y,9,Y,1,2,9. C takes 1,2,9, and the outer WHERE takes 1,2,9. That is
            // 23 values in all.
            dataList.addAll(userValues);
            dataList.addAll(companyValues);
            dataList.add("Y");
            dataList.add("Y");
            dataList.add(tClassRawid);
            dataList.addAll(userValues);
            dataList.addAll(companyValues);
            dataList.add("Y");
            dataList.add("Y");
            dataList.add(tClassRawid);
            dataList.add("Y");
            dataList.addAll(userValues);
            dataList.add(tClassRawid);
            dataList.addAll(userValues);
            dataList.add(tClassRawid);
            dataList.addAll(userValues);
            dataList.add(tClassRawid);
            rowset = das.select(null, sql, dataList);
            rowset = das.select(null, sql, dataList);


            xml.append("<RESULT>\n");
            for(int i=0; i<rowset.size(); i++) {
                temp = (LinkedHashMap) rowset.get(i);
                
                // Writes the USER_NAME, COMPANY_CNT, CNT and EX_COUNT aliases as attributes;
                // values are appended as returned, without escaping.
                xml.append("\t<USER user_name=\"").append(temp.get("user_name"))
                    .append("\" company_cnt=\"").append(temp.get("company_cnt"))
                    .append("\" class_cnt=\"").append(temp.get("cnt"))
                    .append("\" ex_count=\"").append(temp.get("ex_count")).append("\" />\n");
            }
            xml.append("</RESULT>\n");
                
        } catch (Exception e) {
            logger.error(e);
        }
            
        return xml;
    }

    /***
     * 추가할 도서 목록 XML
     * @param book_rawid
     * @param class_rawid
     * @return
     */
    public StringBuilder getAddBookListToXML(String book_rawid, String class_rawid)
    {
        // Like the one-argument formatter, but each <BOOK> also carries buy_essential, the code
        // name of the book's BOOK_BUY_ESSENTIAL_CD.
        StringBuilder xml = new StringBuilder();
        LinkedList<Object> rowset = getAddBookList(book_rawid, class_rawid);
        LinkedHashMap<Object, Object> temp;
        
        xml.append("<RESULT>\n");
        
        for(int i=0; i<rowset.size(); i++) {
            temp = (LinkedHashMap) rowset.get(i);
            
            xml.append("\t<BOOK rawid=\"").append(temp.get("rawid"))
                .append("\" study_name=\"").append(temp.get("study_name"))
                .append("\" company_name=\"").append(temp.get("company_name").toString()
                        .replaceAll("&","&amp;")
                        .replaceAll("<","&lt;")
                        .replaceAll(">","&gt;")
                        .replaceAll("'", "&apos;")
                        .replaceAll("\"","&quot;")) .append("\"")
                .append(" book_name=\"").append(temp.get("book_name").toString()
                        .replaceAll("&","&amp;")
                        .replaceAll("<","&lt;")
                        .replaceAll(">","&gt;")
                        .replaceAll("'", "&apos;")
                        .replaceAll("\"","&quot;")).append("\"")
                .append(" level_cd=\"").append(temp.get("level_cd"))
                .append("\" start_dt=\"").append(temp.get("start_dt"))
                .append("\" end_dt=\"").append(temp.get("end_dt"))
                .append("\" company_cd=\"").append(temp.get("company_cd"))
                .append("\" buy_essential=\"").append(temp.get("buy_essential")).append("\" />\n");
        }
        
        xml.append("</RESULT>\n");
        
        return xml;
    }
    
    /***
     * 추가할 도서 목록 쿼리 (시작일은 오늘, 종료일은 120일 후)
     * @param book_rawid
     * @param class_rawid
     * @return
     */
    private LinkedList<Object> getAddBookList(String book_rawid, String class_rawid)
    {

        // Same lookup as the one-argument getAddBookList, with an extra CODE_MST join that turns
        // BOOK_BUY_ESSENTIAL_CD into a display name. A book whose code has no row in that category
        // drops out of the result.
        LinkedList<String> dataList = new LinkedList<>();

        LinkedList<Object> rowset = new LinkedList<>();
        
        try {
            das = new DAS3(AppConfig.getInstance().getDBName());

            // The three fixed values go in before toPlaceholders appends the rawids. Their marks
            // (day offset, study category, buy-essential category) all come before the IN list in
            // the SQL.
            dataList.add("120");
            dataList.add("STUDY_CD");
            dataList.add("BOOK_BUY_ESSENTIAL_CD");
            String bookMarks = toPlaceholders(book_rawid, dataList);

            sql = "SELECT BM.RAWID, CM.NAME STUDY_NAME, PM.NAME COMPANY_NAME, PM.COMPANY_CD \n" +
                    ", BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, TO_CHAR(SYSDATE, 'YYYY-MM-DD') START_DT,  \n" +
                    "TO_CHAR(SYSDATE + ?, 'YYYY-MM-DD') END_DT, CM2.NAME BUY_ESSENTIAL \n" +
                    "FROM BOOK_MST BM INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n" +
                    "INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.STUDY_CD \n" +
                    "INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n" +
                    "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n" +
                    "WHERE BM.RAWID IN ("+bookMarks+") \n";
            
            rowset = das.select(null, sql, dataList);

        } catch (Exception e) {
            logger.error(e);
        }
        
        return rowset;
    }

    /**
     * Same conversion as bindInList, but with ", " between marks. For example, "3, '4', 'O''K'"
     * yields "?, ?, ?" and appends 3, 4 and O'K to values. An input without commas still gives
     * exactly one mark.
     */
    private String toPlaceholders(String list, LinkedList<String> values) {
        StringBuilder marks = new StringBuilder();
        for (String item : list.split(",")) {
            String value = item.trim();
            if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1).replace("''", "'");
            }
            if (marks.length() > 0) {
                marks.append(", ");
            }
            marks.append("?");
            values.add(value);
        }
        return marks.toString();
    }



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
		// Reads several request parameters. rightBookList holds the books already shown on the
		// right side and becomes a NOT IN filter.
		String order_type = req.getParameter("order_type");
		String studytype_order = req.getParameter("studytype_order");
		String book_order = req.getParameter("book_order");
		String level_order = req.getParameter("level_order");
		String rightBookList = CommonUtil.voidNull(req.getParameter("rightBookList")); // 과정별 노출되고 있는 교재
		String tmp_level_cd = "";
		String sql_level_cd = "";

		// An empty exclusion list becomes 0, so NOT IN always has one bound value.
		if(rightBookList.equals("")) {
			rightBookList = "0";
		}
		
		// 제외할 교재 목록은 바인드 변수로 전달
		String[] rightBooks = rightBookList.split(",");
		StringBuilder rightBookMarks = new StringBuilder();
		// One ? per comma entry. The entries themselves are trimmed and bound at the very end of
		// dataList, since the NOT IN clause is the last placeholder group in the text.
		for(int i = 0; i < rightBooks.length; i++) {
			rightBookMarks.append(i == 0 ? "?" : ",?");
		}
		
		// For level_cd like "L1,L2" this yields "?,?" and an IN filter spliced into the CW_YN
		// join. When level_cd is empty, levelCds stays zero-length, the filter text is empty and
		// no level values are bound, which keeps marks and values aligned.
		String[] levelCds = new String[0];
		if(!level_cd.equals("") && level_cd.split(",").length > 0) {
			levelCds = level_cd.split(",");
			for(int i = 0; i < levelCds.length; i++) {
				tmp_level_cd += ",?";
			}
			tmp_level_cd = tmp_level_cd.substring(1);
			sql_level_cd = "AND BM.CW_LEVEL_CD IN ("+tmp_level_cd+")";
		}
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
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
			// Joins each book to its grade group. CODE_MST rows of category GLEVEL_CD store comma
			// lists of CW levels in SUB_CODE. REGEXP_SUBSTR with CONNECT BY LEVEL splits them into
			// one row per level. CONNECT BY without PRIOR repeats those rows, so LAG(LEVEL) OVER
			// each group keeps only the first row of every LEVEL (LV <> LG). A SUB_CODE of 'L1,L2'
			// thus gives two rows. Books whose level is in no group are dropped by the inner join.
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
			
			// Values in text order: series N/Y, academy, CATEGORY_CD, book DEL_YN N, the two
			// excluded series codes, the buy-essential category, CW_YN Y, then the level values.
			// After those come academy, PAY_YN Y, DEL_YN N and PAY_MONTH_YN Y for the purchase
			// subquery, then the company pattern, the partition pattern and finally the excluded
			// rawids.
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
			dataList.add(company_cd.equals("") ? "%" : company_cd);
			// study_type is bound to the SM.PARTITION_CD LIKE filter; an empty value becomes '%'.
			dataList.add(study_type.equals("") ? "%" : study_type);
			for(int i = 0; i < rightBooks.length; i++) {
				dataList.add(rightBooks[i].trim());
			}
			rowset = das.select(null, sql, dataList);
			
			// The JSON is written to the response and the writer is closed, so the caller must not
			// write to this response afterwards; the rows are also returned.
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
		// Builds one ? per comma entry of book_rawid. It returns each book with its category name,
		// buy-essential name and a period from today to 120 days ahead, and writes the rows as
		// JSON under select_booklist before returning them.
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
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

			// The fixed values precede the trimmed rawids because their marks (day offset,
			// CATEGORY_CD, BOOK_BUY_ESSENTIAL_CD) come before the IN list.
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
		// Extends getAddBookList_aca with SERIES_CD, BOOK_CD, an image name of the form
		// COMPANY_CD_SERIES_CD_BOOK_CD.jpg, the grade group of each level (same GLEVEL split as
		// getaddSmAllBook) and the tag 'S'. The rows are written as JSON and returned.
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

			// For class rawid 150055 the value bound to SYSDATE + ? is 91 rather than 120, so
			// END_DT falls 91 days after today instead of 120.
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


	
	/**
	 * 서비스기간이 있는 우측단 책 리스트를 가져온다. 
	 * - 학원별로 구매한 교재명 리스트 뽑기 
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public LinkedList<Object> getRightBookList_aca(HttpServletRequest req, HttpServletResponse res, String academy_rawid, String class_rawid) {
		
		// With no book_list2, it returns the books still linked to the class whose product group
		// and product are undeleted. With book_list2, it returns the listed rawids that the
		// academy's products include, grouped so that a book reached through several product links
		// appears once. An empty class_rawid skips both the query and the response and returns an
		// empty list.
		String book_list2 = req.getParameter("book_list2") == null ? "" : req.getParameter("book_list2");
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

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
					sql += "WHERE CB.CLASS_RAWID = ? AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') \n";
					sql += "ORDER BY STUDY_TYPE, COMPANY_NAME, BOOK_NAME, LEVEL_CD \n) \n";

					// Ten values in text order: group, product and series DEL_YN 'N', series
					// REG_YN 'Y', book DEL_YN 'N', CW_YN 'Y', the two CODE_MST categories, then
					// the academy and the class.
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
					sql += "GROUP BY RAWID, STUDY_TYPE, COMPANY_CD, COMPANY_NAME, BOOK_NAME, LEVEL_CD, BUY_ESSENTIAL, CATEGORY_CD \n";
					sql += "ORDER BY STUDY_TYPE, COMPANY_NAME, BOOK_NAME, LEVEL_CD \n";
					
					// Here the rawid IN list sits between BM.DEL_YN and BM.CW_YN, so the trimmed
					// rawids are appended after the five leading flags and before the 'Y' for
					// CW_YN.
					dataList.add("N");
					dataList.add("N");
					dataList.add("N");
					dataList.add("Y");
					dataList.add("N");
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
				
				// The rows are written under right_booklist and the writer is closed; the same
				// rows are returned.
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
	
	
	/**
	 * 서비스기간이 있는 우측단 책 리스트를 가져온다. (커리큘럼 관련 추가)
	 * - 학원별로 구매한 교재명 리스트 뽑기 
	 */
	@SuppressWarnings({ "unchecked" })
	public LinkedList<Object> getRightBookList2013(HttpServletRequest req, HttpServletResponse res, String academy_rawid, String class_rawid) {
		
		// tempYn 'Y' switches the source from CLASS_BOOK_LINK_MST to TEMP_CLASS_BOOK_LINK_MST, the
		// per-class working copy.
		String tempYn = req.getParameter("tempYn") == null ? "" : req.getParameter("tempYn");
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			if(!class_rawid.equals(""))
			{
				if(!tempYn.equals("Y"))
				{
					sql  = "SELECT \n";
					// DISTINCT removes identical rows, such as a book reached through more than
					// one product link. The outer join adds the grade group and the image name.
					sql += "DISTINCT A.RAWID, A.STUDY_TYPE, A.COMPANY_CD, A.SERIES_CD, A.BOOK_CD, A.COMPANY_CD || '_' || A.SERIES_CD || '_' || A.BOOK_CD || '.jpg' AS IMAGE_NAME, \n";
					sql += "A.COMPANY_NAME, A.BOOK_NAME, A.LEVEL_CD, A.BUY_ESSENTIAL, A.CATEGORY_CD, \n" ;
					sql += "B.GLEVEL_CD, B.GLEVEL_NAME, TO_CHAR(A.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(A.END_DT, 'YYYY-MM-DD') END_DT, A.TAG \n";
					sql += "FROM \n( \n";
					sql += "SELECT \n";
					sql += "BM.RAWID, BM.STUDY_TYPE, BM.COMPANY_CD, BM.SERIES_CD, BM.BOOK_CD, \n";
					// Rows from the saved link table are tagged with the literal 'R', which the
					// temp-table code later uses to tell them apart from curriculum rows.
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
					// The final sort is by level, then buy-essential name, then category
					// descending; the inner ORDER BY only shapes the subquery.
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
					// The temp branch takes TAG from the working rows themselves and applies no
					// end-date filter, so every working row of the class is listed.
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

					// Same ten values as the other branch, since both SQL texts carry the same
					// placeholders in the same order.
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
	
	

	
	/**
	 * 학원별 WBS 교재 리스트를 조회해 JSON 으로 출력
	 */
	public LinkedList<Object> getLeftBookList_aca(HttpServletRequest req, HttpServletResponse res, String academy_rawid, String company_cd, String level_cd, String div_cd, String study_type,String product_group_cd) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> rowset2 = new LinkedList<Object>();
		String order_type = req.getParameter("order_type"); 	 // 정렬 (study : 구분, book : 교재명, 그 외 : 레벨)
		String studytype_order = req.getParameter("studytype_order"); // 구분 정렬
		String book_order = req.getParameter("book_order"); 				// 교재명 정렬
		String level_order = req.getParameter("level_order"); // 레벨 정렬 
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// VIEW_YN decides whether a book can be shown. A book with PAY_MONTH_YN 'Y' gets 'Y'
			// only when the academy has an undeleted, paid monthly purchase, current today, of a
			// book from the same company. Without one, AB.PAY_YN is null and it gets 'N'. Books
			// with PAY_MONTH_YN null or any other value get 'Y'.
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
				// Only ASC or DESC reaches the SQL text, so the three request-supplied directions
				// cannot inject anything.
				sql += "ORDER BY STUDY_TYPE " + ("DESC".equalsIgnoreCase(studytype_order) ? "DESC" : "ASC");
			}
			// 교재명 정렬
			else if (order_type.equals("book")) {
				sql += "ORDER BY BOOK_NAME " + ("DESC".equalsIgnoreCase(book_order) ? "DESC" : "ASC");
			} else {
				// Level codes are sorted by the number after their first character, so L10 follows
				// L9 rather than L1.
				sql += "ORDER BY to_number(substr(LEVEL_CD,2)) " + ("DESC".equalsIgnoreCase(level_order) ? "DESC" : "ASC");
			}
			
			// Seventeen values in text order. The level pattern follows the CW_YN 'Y' because its
			// LIKE sits in that join. Then come academy, Y, N and Y for the purchase subquery,
			// then the company, group and category patterns. div_cd is bound to SM.GROUP_CD and
			// study_type to SM.CATEGORY_CD.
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
			// Cleared before reuse because the purchase query has only two placeholders.
			dataList.clear();
			dataList.add(academy_rawid);
			dataList.add("Y");
			
			rowset2 = das.select(null, sql, dataList);
			// view_yn becomes 'Y' when any paid BE_DVD_TRX row exists for the academy in the
			// current YYYYMM, and 'N' otherwise. It is sent once at the top level of the JSON,
			// apart from each book's own view_yn.
			String view_yn = "";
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
			out.close();
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	
	/**
	 * WBS 교재 리스트 페이지 조회 (결과는 request 속성으로 전달)
	 */
	public LinkedList<Object> getLeftBookList2013(HttpServletRequest req, HttpServletResponse res, String academy_rawid, String company_cd, String level_cd, String study_type, int currentPage, int rowCount,String price,String product_group_cd,String school_rawid) {
		// Returns one page of the academy's CW book list, filtered by company, partition, optional
		// levels and a book-name search. Books already on the right side are excluded, and each
		// book carries its grade group. The results are handed to the view through request
		// attributes rather than written to the response.
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> rowset2 = new LinkedList<Object>();
		
		String order_type = req.getParameter("order_type"); 	 // 정렬 (date : 날짜, name : 교재명, 그 외 : 레벨)
		req.getParameter("studytype_order");
		req.getParameter("book_order");
		String date_order = "DESC"; 											// 날짜기 때문에 항상 최신순으로 표시
		String level_order = req.getParameter("level_order"); // 레벨 정렬
		String rightBookList = CommonUtil.voidNull(req.getParameter("rightBookList"));	// 목록에서 제외할 교재 RAWID 목록
		// The search text is lowercased and wrapped in % below, and compared against
		// LOWER(BOOK_NAME), so matching ignores case and finds the text anywhere in the name.
		String search_book_name=CommonUtil.objectNull(req.getParameter("search_book_name"));
		String tmp_level_cd = "";
		String sql_level_cd = "";
		LinkedList<String> levelList = new LinkedList<String>();
		
		if(rightBookList.equals(""))
			rightBookList = "0";
		
		// 쿼리에 직접 들어가므로 숫자 RAWID 목록만 허용
		if(!rightBookList.matches("\\s*'?\\d+'?\\s*(,\\s*'?\\d+'?\\s*)*"))
			rightBookList = "0";
		
		// ES 11000, EL 12100 가격은 13200 가격의 파티션 구성을 사용
		if(product_group_cd.equals("ES")&& price.equals("11000") || (product_group_cd.equals("EL") && price.equals("12100"))){
			price="13200";
		}
		
		// Each comma entry of level_cd adds one ? and one levelList value. levelList is bound
		// right after the CW_YN 'Y', where sql_level_cd is spliced into the join.
		if( !level_cd.equals("") ) {
			if ( level_cd.split(",").length > 0 ) {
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
		// Page 3 with 10 rows per page gives startRecord 21 and endRecord 30. Both are ints
		// computed here, so they are concatenated into the BETWEEN rather than bound.
		int endRecord = rowCount * currentPage;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// ROWNUM is read from a subquery that already carries the ORDER BY chosen below, so RN
			// follows display order. COUNT(*) OVER() gives TOTAL, the number of matching books
			// before paging.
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
						// The setting named by the price string has its first and last character
						// removed and is split on commas. Each piece is wrapped in quotes, so a
						// value such as [A,B] becomes 'A','B' inside the IN list. These codes come
						// from configuration and are concatenated, not bound.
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

					// The CONTENTS_MST join keeps only books that have a contents row whose
					// UNIT_LEVEL equals their BOOK_CD. A book with several such rows repeats,
					// which the distinct in the outer select removes.
					sql = sql +	"\t) SM \n" + 
				"	INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.CATEGORY_CD \n" + 
				"	INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? \n" + 
				"	AND BM.SERIES_CD <> ? \n" + 
				"	AND BM.SERIES_CD <> ? \n"+
				"   INNER JOIN CONTENTS_MST COM ON COM.UNIT_LEVEL = BM.BOOK_CD ";
				// For YD at price 2200 the contents join also skips rows whose study_type is GR.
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
				// date_order is fixed to DESC above, so date sorting always shows the newest
				// CREATE_DT first.
				sql += " ORDER BY CREATE_DT  "+date_order+" ";
			} else if ( order_type.equals("name") ) {
				sql += "ORDER BY BOOK_NAME  ASC ";
			} else {
				sql += "ORDER BY to_number(substr(LEVEL_CD,2)) " + ("DESC".equalsIgnoreCase(level_order) ? "DESC" : "ASC");
			}
			
			// The grade join runs after RN is assigned. A book whose level belongs to no grade
			// group keeps its row number but is dropped here, so a page may hold fewer rows than
			// rowCount.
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
					
			// Values in text order: series N/Y, academy, CATEGORY_CD, book N, the two excluded
			// series, the buy-essential category, CW_YN Y, the levels, then academy, Y, N and Y
			// for purchases. After those come the company pattern, study_type for the PARTITION_CD
			// filter and the name pattern.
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
			dataList.add(search_book_name.toLowerCase().equals("") ? "%" :"%"+search_book_name.toLowerCase()+"%");
			
			// NY 회사의 TF 구분은 학원 299 외에는 CW_YN = 'N' 교재로 조회
			if(company_cd.equals("NY")){
				// Index 8 is the ninth value, the 'Y' added for BM.CW_YN (after N, Y, academy,
				// CATEGORY_CD, N, SMLL01, IVNS and BOOK_BUY_ESSENTIAL_CD). Overwriting it with 'N'
				// switches the query to non-CW books without changing the SQL text.
				if(study_type.equals("TF")){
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
			
			// The page rows, the DVD flag and the paging inputs go to request attributes; nothing
			// is written to the response.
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
		// Returns an empty builder, without running a query, when both company_cd and level_cd are
		// empty. Otherwise it emits bare <STUDY_TYPE> elements with no <RESULT> wrapper. Passing
		// "" as nr_use keeps the EH code in the list.
		StringBuilder xml = new StringBuilder();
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
		// Same output as getStudyTypeToXML_aca, but it uses the private four-argument
		// getStudyType, which has no nr_use filter.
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
	




	/**
	 * 학원 교재의 스터디 유형(CATEGORY_CD) 목록
	 * nr_use가 "N"이면 EH 코드는 제외됨
	 * @param academy_rawid
	 * @param company_cd
	 * @param level_cd
	 * @param div_cd
	 * @param nr_use
	 * @return
	 */
	public LinkedList<Object> getStudyType_aca(String academy_rawid, String company_cd, String level_cd, String div_cd, String nr_use) {
		// Returns the distinct CATEGORY_CD codes and names of the academy's registered series that
		// have CW books with a level. These are filtered by company, group and level, and the
		// empty filters become '%'.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		if (company_cd.equals("")) company_cd = "%";
		if (level_cd.equals("")) level_cd = "%";
		if (div_cd.equals("")) div_cd = "%";
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT CM.CODE, CM.NAME  \n" +
					"FROM (  \n" +
					"    SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD,GPM.GROUP_CD,sm.category_cd   \n" +
					"    FROM ACADEMY_MST AM  \n" +
					"    INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD  \n" +
					"    INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID  \n" +
					"    INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ?  \n" +
					"    INNER JOIN partition_category_mst  pcm ON pcm.category_cd = SM.category_cd \n" +
					"    INNER JOIN group_partition_mst gpm ON GPM.PARTITION_CD=PCM.PARTITION_CD \n" +
					"    WHERE AM.RAWID = ?  \n" +
					") BD  \n" +
					"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD  \n" +
					"INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ?  \n" +
					"INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CATEGORY_CD' AND CM.CODE = BD.CATEGORY_CD  \n"+
					"WHERE PM.COMPANY_CD LIKE ? AND BD.GROUP_CD LIKE ? AND BM.CW_LEVEL_CD LIKE ?  \n" ;
					
					if(nr_use.equals("N")){
					sql += " AND CM.CODE <> 'EH' \n"; }
					
					sql +="GROUP BY CM.CODE, CM.NAME  \n" +
					"ORDER BY CM.NAME \n" ;
			// div_cd is bound to BD.GROUP_CD and level_cd to BM.CW_LEVEL_CD, the order in which
			// their LIKEs appear.
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add(company_cd);
			dataList.add(div_cd);
			dataList.add(level_cd);
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}


	public LinkedList<Object> getStudyType2013(String academy_rawid, String company_cd, String level_cd, String firstLevel, String price, String product_group_cd, String school_rawid) {
		// Returns PARTITION_CD codes and names. With firstLevel 'Y' it reads the partition codes
		// straight from CODE_MST, limited for YD, ES and EL by the configured list for the price.
		// Otherwise it collects the distinct partitions of the academy's undeleted CW books for
		// the company and optional levels.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		// 레벨 코드 값은 바인드 변수로 전달
		LinkedList<String> levelList = new LinkedList<String>();
		String tmp_level_cd = "";
		String sql_level_cd = "";
		if (company_cd.equals("")) company_cd = "%";

		// The level marks and levelList are built up front but used only by the two book queries;
		// the firstLevel query has no placeholders.
		if(!level_cd.equals("") && level_cd.split(",").length>0){
			for(int i =0; i<level_cd.split(",").length; i++){
				tmp_level_cd += ",?";
				levelList.add(level_cd.split(",")[i]);
			}
			tmp_level_cd = tmp_level_cd.substring(1);
			sql_level_cd = "AND BM.CW_LEVEL_CD IN (" + tmp_level_cd + ")" ;
		}

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			if(firstLevel.equals("Y")){
				// ES at 11000 and EL at 12100 are switched to the 13200 price before the
				// configuration lookup, so they share that price's partition list.
				if((product_group_cd.equals("ES") && price.equals("11000"))||(product_group_cd.equals("EL") && price.equals("12100"))){
					price = "13200";
				}
				// The leading SQL comment names this class, which is how the query can be
				// identified in database monitoring.
				sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ \n " +
						" SELECT  CODE, NAME  \n " +
						" FROM CODE_MST  \n " +
						" WHERE CATEGORY = 'PARTITION_CD' ";
				if(product_group_cd.equals("YD") || product_group_cd.equals("ES") || product_group_cd.equals("EL")){

					// 설정값에서 앞뒤 한 글자를 떼어낸 뒤 쉼표로 나눈 파티션 코드 목록
					String partition_cd = AppConfig.getInstance().getKeyValue(price);
					// Removes the first and last character of the setting and then splits on
					// commas. Each code is quoted and concatenated into the IN list, for example
					// [A,B] to 'A','B'.
					partition_cd = partition_cd.substring(1);
					partition_cd = partition_cd.substring(0,partition_cd.length()-1);

					String[] arr_parttion = partition_cd.split(",");

					String make_string ="";
					for(int i=0; i < arr_parttion.length; i++){
						make_string += "'"+arr_parttion[i]+"',";
					}
					make_string = make_string.substring(0,(make_string.length()-1));
					sql += " \n and code in( "+make_string+")";

					System.out.println(make_string);

				}else{
					// Other product groups list the partitions that have a SUB_CODE, leaving out
					// the seven listed codes.
					sql += "\n AND SUB_CODE IS NOT NULL  " +
							 "\n AND CODE NOT IN('EL','GN','AN','WB','DC','MV','EH') ";
				}

				// SUB_CODE is converted to a number for sorting, so the order is numeric rather
				// than by text.
				sql += " \n  ORDER BY TO_NUMBER (SUB_CODE) ";
			}else{
					if(academy_rawid.equals("5185") && school_rawid != null && school_rawid.equals("101")){
						if(school_rawid.equals("101")){
							// CCM, JOH 파티션 제외
							sql = "  \n  " +
									"  SELECT CM.CODE , CM.NAME     \n" +
									"   FROM (       \n" +
									"	       SELECT DISTINCT GPM.PARTITION_CD AS PARTITION_CD  \n" +
									"	       FROM BOOK_MST BM     \n" +
									"	       LEFT OUTER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD        \n" +
									"	       INNER JOIN PRODUCT_LINK_MST PLM  ON PLM.SERIES_RAWID = SM.RAWID         \n" +
									"	       INNER JOIN PRODUCT_MST PM ON PM.RAWID = PLM.PRODUCT_RAWID              \n" +
									"	       INNER JOIN PRODUCT_GROUP_MST PGM ON PGM.PRODUCT_RAWID = PM.RAWID          \n" +
								    "          INNER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PGM.PRODUCT_GROUP_CD            \n" +
									"	       LEFT JOIN PARTITION_CATEGORY_MST PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD     \n" +
									"	       LEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD         \n" +
									"	       LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD = BM.CW_LEVEL_CD      \n" +
									"	       WHERE AM.RAWID = ?     \n" +
									"	       AND BM.COMPANY_CD  LIKE ? "+ sql_level_cd + " \n" +
									"	       AND GPM.PARTITION_CD NOT IN ('CCM','JOH')  \n" +
									"	       AND SM.DEL_YN = 'N'             \n" +
									"	       AND SM.REG_YN = 'Y'             \n" +
									"	       AND BM.DEL_YN = 'N'             \n" +
									"	       AND CW_YN = 'Y'                \n" +
									"	       ) BD     \n" +
									"	INNER JOIN CODE_MST CM ON CM.CATEGORY = 'PARTITION_CD' AND CM.CODE = BD.PARTITION_CD      \n" +
									"	ORDER BY TO_NUMBER (CM.SUB_CODE) ";

							// Binds follow the text: the academy id, the company pattern, then the
							// level values of sql_level_cd.
							dataList.add(academy_rawid);
							dataList.add(company_cd);
							dataList.addAll(levelList);
						}

					}else{
						sql = "  \n    " +
								"SELECT CM.CODE , CM.NAME    \n" +
								"   FROM (       \n" +
								"	       SELECT DISTINCT GPM.PARTITION_CD AS PARTITION_CD  \n" +
								"	       FROM BOOK_MST BM     \n" +
								"	       LEFT OUTER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD        \n" +
								"	       INNER JOIN PRODUCT_LINK_MST PLM  ON PLM.SERIES_RAWID = SM.RAWID         \n" +
								"	       INNER JOIN PRODUCT_MST PM ON PM.RAWID = PLM.PRODUCT_RAWID              \n" +
								"	       INNER JOIN PRODUCT_GROUP_MST PGM ON PGM.PRODUCT_RAWID = PM.RAWID          \n" +
								"          INNER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PGM.PRODUCT_GROUP_CD            \n" +
								"	       LEFT JOIN PARTITION_CATEGORY_MST PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD     \n" +
								"	       LEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD         \n" +
								"	       LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD = BM.CW_LEVEL_CD      \n" +
								"	       WHERE AM.RAWID = ?     \n" +
								"	       AND BM.COMPANY_CD  LIKE ? "+ sql_level_cd + " \n" +
								"	       AND SM.DEL_YN = 'N'             \n" +
								"	       AND SM.REG_YN = 'Y'             \n" +
								"	       AND BM.DEL_YN = 'N'             \n" +
								"	       AND CW_YN = 'Y'                \n" +
								"	       ) BD     \n" +
								"	INNER JOIN CODE_MST CM ON CM.CATEGORY = 'PARTITION_CD' AND CM.CODE = BD.PARTITION_CD      \n" +
								"	ORDER BY TO_NUMBER (CM.SUB_CODE) ";
						// Same three-part bind order as the 5185 branch, whose SQL differs only by
						// the excluded partitions.
						dataList.add(academy_rawid);
						dataList.add(company_cd);
						dataList.addAll(levelList);
					}
			}

			// In the firstLevel branch dataList stays empty, matching SQL that has no
			// placeholders.
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}


	private LinkedList<Object> getStudyType(String academy_rawid, String company_cd, String level_cd, String div_cd) {
		// Same query as getStudyType_aca, without the EH exclusion. It backs the four-argument
		// getStudyTypeToXML.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		if (company_cd.equals("")) company_cd = "%";
		if (level_cd.equals("")) level_cd = "%";
		if (div_cd.equals("")) div_cd = "%";
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT CM.CODE, CM.NAME  \n" +
					"FROM (  \n" +
					"    SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD,GPM.GROUP_CD,sm.category_cd   \n" +
					"    FROM ACADEMY_MST AM  \n" +
					"    INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD  \n" +
					"    INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID  \n" +
					"    INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ?  \n" +
					"    INNER JOIN partition_category_mst  pcm ON pcm.category_cd = SM.category_cd \n" +
					"    INNER JOIN group_partition_mst gpm ON GPM.PARTITION_CD=PCM.PARTITION_CD \n" +
					"    WHERE AM.RAWID = ?  \n" +
					") BD  \n" +
					"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD  \n" +
					"INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ?  \n" +
					"INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CATEGORY_CD' AND CM.CODE = BD.CATEGORY_CD  \n"+
					"WHERE PM.COMPANY_CD LIKE ? AND BD.GROUP_CD LIKE ? AND BM.CW_LEVEL_CD LIKE ?  \n" +
					"GROUP BY CM.CODE, CM.NAME  \n" +
					"ORDER BY CM.NAME \n" ;

			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add(company_cd);
			dataList.add(div_cd);
			dataList.add(level_cd);
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * Returns the distinct GROUP_CD codes and names of the academy's series that have CW books
	 * with a level, filtered by company and level with '%' standing in for empty values.
	 */
	public LinkedList<Object> getDivisionList_aca(String academy_rawid, String company_cd, String level_cd) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		if (company_cd.equals("")) company_cd = "%";
		if (level_cd.equals("")) level_cd = "%";
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT CM.CODE, CM.NAME  \n" +
					"FROM (  \n" +
					"    SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD,gpm.group_cd     \n" +
					"    FROM ACADEMY_MST AM  \n" +
					"    INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD  \n" +
					"    INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID  \n" +
					"    INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ?  \n" +
					"    INNER JOIN partition_category_mst  pcm ON pcm.category_cd = SM.category_cd \n" +
					"    INNER JOIN group_partition_mst gpm ON GPM.PARTITION_CD=PCM.PARTITION_CD \n" +
					"    WHERE AM.RAWID = ?  \n" +
					") BD  \n" +
					"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD  \n" +
					"INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ?  \n" +
					"INNER JOIN CODE_MST CM ON CM.CATEGORY = 'GROUP_CD' AND CM.CODE = BD.GROUP_CD  \n" +
					"WHERE PM.COMPANY_CD LIKE ? AND BM.CW_LEVEL_CD LIKE ?  \n" +
					"GROUP BY CM.CODE, CM.NAME  \n" +
					"ORDER BY CM.NAME \n" ;

			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add(company_cd);
			dataList.add(level_cd);
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}



	  /**
	   * Returns nothing when both company_cd and level_cd are empty. Otherwise it emits bare <DIV>
	   * elements from getDivisionList_aca with no wrapper.
	   */
	  public StringBuilder getDivisionListToXML_aca(String academy_rawid, String company_cd, String level_cd) {
			StringBuilder xml = new StringBuilder();
			if(company_cd.equals("") && level_cd.equals("")) return xml;
			LinkedList<Object> rowset = getDivisionList_aca(academy_rawid, company_cd, level_cd);
			for(int i=0; i<rowset.size(); i++) {
				@SuppressWarnings("unchecked")
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				xml.append("\t<DIV code=\""+temp.get("code")+"\" name=\""+temp.get("name")+"\" />\n");
			}
			return xml;
		}
		  
		  
	  /**
	   * Returns the CW_LEVEL_CD codes of the academy's books, filtered by company, division and
	   * level pattern. The fourth argument is bound to BM.CW_LEVEL_CD LIKE, the last ? in the
	   * text.
	   */
	  private LinkedList<Object> getSMLevel(String academy_rawid, String company_cd, String div_cd, String study_type_cd) {
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<String> dataList = new LinkedList<String>();
			if (company_cd.equals("")) company_cd = "%";
			if (div_cd.equals("")) div_cd = "%";
			if (study_type_cd.equals("")) study_type_cd = "%";
			try {
				das = new DAS3(AppConfig.getInstance().getDBName());
				sql = "SELECT CM.CODE, CM.NAME, CM.CODE_ORDER \n" +
						"FROM ( \n" +
						"    SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD  \n" +
						"    FROM ACADEMY_MST AM \n" +
						"    INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n" +
						"    INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n" +
						"    INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n" +
						"    WHERE AM.RAWID = ? \n" +
						") BD \n" +
						"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD \n" +
						"INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ? \n" +
						"INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = BM.CW_LEVEL_CD \n" +
						"WHERE PM.COMPANY_CD LIKE ? AND BD.DIVISION_CD LIKE ? AND BM.CW_LEVEL_CD LIKE ? \n" +
						"GROUP BY CM.CODE, CM.NAME, CM.CODE_ORDER \n" +
						"ORDER BY CM.CODE_ORDER \n" ;

				// The category 'CW_LEVEL_CD' is bound between the CW_YN 'Y' and the company
				// pattern because the CODE_MST join comes before the WHERE.
				dataList.add("N");
				dataList.add("Y");
				dataList.add(academy_rawid);
				dataList.add("Y");
				dataList.add("CW_LEVEL_CD");
				dataList.add(company_cd);
				dataList.add(div_cd);
				dataList.add(study_type_cd);
				rowset = das.select(null, sql, dataList);
			} catch (Exception e) {
				logger.error(e);
			}
			return rowset;
		}
		/**
		 * Like the private getSMLevel, but it reaches groups through partition tables. Here div_cd
		 * is matched against GROUP_CD and study_type_cd against CATEGORY_CD, each with '%'
		 * standing in for empty.
		 */
		public LinkedList<Object> getSMLevel_aca(String academy_rawid, String company_cd, String div_cd, String study_type_cd) {
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<String> dataList = new LinkedList<String>();
			if (company_cd.equals("")) company_cd = "%";
			if (div_cd.equals("")) div_cd = "%";
			if (study_type_cd.equals("")) study_type_cd = "%";
			try {
				das = new DAS3(AppConfig.getInstance().getDBName());
				sql = "SELECT CM.CODE, CM.NAME, CM.CODE_ORDER \n" +
						"FROM ( \n" +
						"    SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD, GPM.GROUP_CD, SM.CATEGORY_CD  \n" +
						"    FROM ACADEMY_MST AM \n" +
						"    INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n" +
						"    INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n" +
						"    INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n" +
						"	 INNER JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD \n" +
						"	 INNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD \n" +
						"    WHERE AM.RAWID = ? \n" +
						") BD \n" +
						"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD \n" +
						"INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ? \n" +
						"INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = BM.CW_LEVEL_CD \n" +
						"WHERE PM.COMPANY_CD LIKE ? AND BD.GROUP_CD LIKE ? AND BD.CATEGORY_CD LIKE ? \n" +
						"GROUP BY CM.CODE, CM.NAME, CM.CODE_ORDER \n" +
						"ORDER BY CM.CODE_ORDER \n" ;

				dataList.add("N");
				dataList.add("Y");
				dataList.add(academy_rawid);
				dataList.add("Y");
				dataList.add("CW_LEVEL_CD");
				dataList.add(company_cd);
				dataList.add(div_cd);
				dataList.add(study_type_cd);
				rowset = das.select(null, sql, dataList);
			} catch (Exception e) {
				logger.error(e);
			}
			return rowset;
		}

/**
 * Builds the SQL queries for academy book selection: level and company
 * lookups and their conversion to XML lists.
 */

	@SuppressWarnings("unchecked")
	public LinkedList<Object> getSMLevel2013(String academy_rawid, String company_cd, String study_type_cd) {
		// Returns grade groups instead of raw levels. Each distinct CW level of the academy's
		// matching books is mapped to a G code, and the G code is joined to its GLEVEL_CD row. The
		// result is SUB_CODE as CODE and 'NAME (DESCRIPTION)' as NAME, ordered by CODE_ORDER.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();

		if (company_cd.equals("")) {
			company_cd = "%";
		}
		if (study_type_cd.equals("")) {
			study_type_cd = "%";
		}

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// The CASE maps pairs of levels to one group. K1 to K3 go to G7, L1 and L2 to G8, and
			// every further pair of L levels to the next G code, up to L23 and L24 in G19. L25
			// through L30 all go to G20, and other levels get no group code.
			sql = "SELECT CM.SUB_CODE AS CODE, CM.NAME || ' (' || CM.DESCRIPTION || ')' AS NAME, CM.CODE_ORDER \n"
			     + "FROM ( \n"
			     + "	SELECT BM.CW_LEVEL_CD, \n"
			     + "	CASE \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'K1' OR BM.CW_LEVEL_CD = 'K2' OR BM.CW_LEVEL_CD = 'K3' THEN 'G7' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L1' OR BM.CW_LEVEL_CD = 'L2' THEN 'G8' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L3' OR BM.CW_LEVEL_CD = 'L4' THEN 'G9' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L5' OR BM.CW_LEVEL_CD = 'L6' THEN 'G10' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L7' OR BM.CW_LEVEL_CD = 'L8' THEN 'G11' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L9' OR BM.CW_LEVEL_CD = 'L10' THEN 'G12' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L11' OR BM.CW_LEVEL_CD = 'L12' THEN 'G13' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L13' OR BM.CW_LEVEL_CD = 'L14' THEN 'G14' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L15' OR BM.CW_LEVEL_CD = 'L16' THEN 'G15' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L17' OR BM.CW_LEVEL_CD = 'L18' THEN 'G16' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L19' OR BM.CW_LEVEL_CD = 'L20' THEN 'G17' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L21' OR BM.CW_LEVEL_CD = 'L22' THEN 'G18' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L23' OR BM.CW_LEVEL_CD = 'L24' THEN 'G19' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L25' OR BM.CW_LEVEL_CD = 'L26' OR BM.CW_LEVEL_CD = 'L27' OR BM.CW_LEVEL_CD = 'L28' OR BM.CW_LEVEL_CD = 'L29' OR BM.CW_LEVEL_CD = 'L30' THEN 'G20'\n"
			     + "	ELSE '' END GLEVEL_CD \n"
			     + "	FROM ( \n"
			     + "    	SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD, GPM.GROUP_CD, SM.CATEGORY_CD  \n"
			     + "    	FROM ACADEMY_MST AM \n"
			     + "    	INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n"
			     + "    	INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n"
			     + "    	INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n"
			     + "\t \tINNER JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD \n"
			     + "\t \tINNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD \n"
			     + "    	WHERE AM.RAWID = ? \n"
			     + "	) BD \n"
			     + "	INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD \n"
			     + "	INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ? AND BM.DEL_YN = ? \n"
			     + "	WHERE PM.COMPANY_CD LIKE ? AND BD.CATEGORY_CD LIKE ? \n"
			     + "	GROUP BY BM.CW_LEVEL_CD \n"
			     + "	ORDER BY BM.CW_LEVEL_CD \n"
			     + ") CD INNER JOIN CODE_MST CM ON CM.CATEGORY= ?  \n"
			     + "AND CM.CODE = CD.GLEVEL_CD \n"
			     + "GROUP BY CM.CODE, CM.NAME, CM.DESCRIPTION, CM.SUB_CODE, CM.CODE_ORDER \n"
			     + "ORDER BY CM.CODE_ORDER \n";
			// Eight values in text order; the last one, 'GLEVEL_CD', fills the category of the
			// outer CODE_MST join after the inner query's company and category patterns.
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add("N");
			dataList.add(company_cd);
			dataList.add(study_type_cd);
			dataList.add("GLEVEL_CD");
			rowset = das.select(null, sql, dataList);

		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * Emits bare <LEVEL code name> elements from getSMLevel_aca with no <RESULT> wrapper.
	 */
	@SuppressWarnings("unchecked")
	public StringBuilder getSMLevelListToXML_aca(String academy_rawid, String company_cd, String div_cd, String study_type_cd) {
		StringBuilder xml = new StringBuilder();
		LinkedList<Object> rowset = getSMLevel_aca(academy_rawid, company_cd, div_cd, study_type_cd);
		for (int i = 0; i < rowset.size(); i++) {
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			xml.append("\t<LEVEL code=\"" + temp.get("code") + "\" name=\"" + temp.get("name") + "\" />\n");
		}
		return xml;
	}

	/**
	 * Same output as getSMLevelListToXML_aca, but fed by the private getSMLevel.
	 */
	@SuppressWarnings("unchecked")
	public StringBuilder getSMLevelListToXML(String academy_rawid, String company_cd, String div_cd, String study_type_cd) {
		StringBuilder xml = new StringBuilder();
		LinkedList<Object> rowset = getSMLevel(academy_rawid, company_cd, div_cd, study_type_cd);
		for (int i = 0; i < rowset.size(); i++) {
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			xml.append("\t<LEVEL code=\"" + temp.get("code") + "\" name=\"" + temp.get("name") + "\" />\n");
		}
		return xml;
	}

	/**
	 * Emits bare <COMPANY> elements, escaping only the partner name, with & replaced first.
	 */
	@SuppressWarnings("unchecked")
	public StringBuilder getCompanyListToXML(String academy_rawid, String level_cd, String div_cd, String study_type_cd) {
		StringBuilder xml = new StringBuilder();
		LinkedList<Object> rowset = getCompany(academy_rawid, level_cd, div_cd, study_type_cd);
		for (int i = 0; i < rowset.size(); i++) {
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			xml.append("\t<COMPANY code=\"" + temp.get("company_cd") + "\" name=\""
			     + temp.get("name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;")
			             .replaceAll("\"", "&quot;") + "\" />\n");
		}
		return xml;
	}

	/**
	 * Returns the partners of the academy's registered series that have CW books with a level,
	 * filtered by level, division and study patterns, with MT and IV excluded, ordered by name.
	 */
	@SuppressWarnings("unchecked")
	private LinkedList<Object> getCompany(String academy_rawid, String level_cd, String div_cd, String study_type_cd) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		if (level_cd.equals("")) {
			level_cd = "%";
		}
		if (div_cd.equals("")) {
			div_cd = "%";
		}
		if (study_type_cd.equals("")) {
			study_type_cd = "%";
		}
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT PM.COMPANY_CD, PM.NAME \n"
			    + "FROM ( \n"
			    + " SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD \n"
			    + " FROM ACADEMY_MST AM \n"
			    + " INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n"
			    + " INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n"
			    + " INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n"
			    + " WHERE AM.RAWID = ? \n"
			    + ") BD \n"
			    + "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD \n"
			    + "INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ? \n"
			    + "WHERE BM.CW_LEVEL_CD LIKE ? AND BD.DIVISION_CD LIKE ? AND BD.STUDY_CD LIKE ? \n"
			    + "AND PM.COMPANY_CD <> ? \n"
			    + "AND PM.COMPANY_CD <> ? \n"
			    + "GROUP BY PM.COMPANY_CD, PM.NAME \n"
			    + "ORDER BY PM.NAME \n";
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add(level_cd);
			dataList.add(div_cd);
			dataList.add(study_type_cd);
			// MT and IV are bound to two separate <> conditions rather than written into the text.
			dataList.add("MT");
			dataList.add("IV");
			rowset = das.select(null, sql, dataList);

		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * Calls getCompany_aca with empty nr_use, product group and price. An empty group is neither
	 * ES nor EL, so the L1 to L10 partners are excluded and EA stays.
	 */
	@SuppressWarnings("unchecked")
	public StringBuilder getCompanyListToXML_aca(String academy_rawid, String level_cd, String div_cd, String study_type_cd) {
		StringBuilder xml = new StringBuilder();
		LinkedList<Object> rowset = getCompany_aca(academy_rawid, level_cd, div_cd, study_type_cd, "", "", "");
		for (int i = 0; i < rowset.size(); i++) {
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			xml.append("\t<COMPANY code=\"" + temp.get("company_cd") + "\" name=\""
			     + temp.get("name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;")
			             .replaceAll("\"", "&quot;") + "\" />\n");
		}
		return xml;
	}

	/**
	 * Returns partners like getCompany, but the series must belong to a partition and group, and
	 * div_cd matches GROUP_CD while study_type_cd matches CATEGORY_CD. For ES and EL at price 4400
	 * only the L1 to L10 partners remain. Other ES and EL prices get no extra company filter, and
	 * every other group excludes L1 to L10. An nr_use of 'N' also drops EA.
	 */
	public LinkedList<Object> getCompany_aca(String academy_rawid, String level_cd, String div_cd, String study_type_cd, String nr_use,
			String product_group_cd, String price) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		if (level_cd.equals("")) {
			level_cd = "%";
		}
		if (div_cd.equals("")) {
			div_cd = "%";
		}
		if (study_type_cd.equals("")) {
			study_type_cd = "%";
		}
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT PM.COMPANY_CD, PM.NAME \n"
			    + "FROM ( \n"
			    + " SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD, GPM.GROUP_CD, SM.CATEGORY_CD \n"
			    + " FROM ACADEMY_MST AM \n"
			    + " INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n"
			    + " INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n"
			    + " INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n"
			    + " INNER JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD \n"
			    + " INNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD \n"
			    + " WHERE AM.RAWID = ? \n"
			    + ") BD \n"
			    + "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD \n"
			    + "INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ? \n"
			    + "WHERE BM.CW_LEVEL_CD LIKE ? AND BD.GROUP_CD LIKE ? AND BD.CATEGORY_CD LIKE ? \n"
			    + "AND PM.COMPANY_CD <> ? \n"
			    + "AND PM.COMPANY_CD <> ? \n";

			// ES, EL 그룹은 가격이 4400인 경우에만 L1~L10 출판사로 제한
			if (product_group_cd.equals("ES") || product_group_cd.equals("EL")) {
				if (price.equals("4400")) {
					sql += "AND PM.COMPANY_CD IN ('L1','L2','L3','L4','L5','L6','L7','L8','L9','L10') \n";
				}
			} else {
				// 그 외 그룹은 L1~L10 출판사 제외
				sql += "AND PM.COMPANY_CD NOT IN ('L1','L2','L3','L4','L5','L6','L7','L8','L9','L10') \n";
			}

			if (nr_use.equals("N")) { // nr_use가 N이면 EA 제외
				sql += "AND PM.COMPANY_CD <> 'EA' \n";
			}

			sql += "GROUP BY PM.COMPANY_CD, PM.NAME \n";
			sql += "ORDER BY PM.NAME \n";

			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add(level_cd);
			dataList.add(div_cd);
			dataList.add(study_type_cd);
			dataList.add("MT");
			dataList.add("IV");
			rowset = das.select(null, sql, dataList);

		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	/**
	 * Returns the partners of the academy's undeleted CW books within a partition pattern and
	 * optional level set. The allowed companies depend on configuration, product group, price,
	 * academy and school, in that order of precedence.
	 */
	@SuppressWarnings("unchecked")
	public LinkedList<Object> getCompany2013(String academy_rawid, String level_cd, String study_type_cd, String price,
	        String product_group_cd, String school_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		// level_cd 예: L1,L2
		String tmp_level_cd = "";
		String sql_level_cd = "";
		LinkedList<String> levelList = new LinkedList<String>();
		if (study_type_cd.equals("")) {
			study_type_cd = "%";
		}

		// Each comma entry of level_cd adds one ? and one value. The values are bound last,
		// matching sql_level_cd at the end of the WHERE.
		if (!level_cd.equals("")) {
			if(level_cd.split(",").length > 0){
				for(int i=0;i<level_cd.split(",").length;i++){
					tmp_level_cd += ",?";
					levelList.add(level_cd.split(",")[i]);
				}
				tmp_level_cd = tmp_level_cd.substring(1);
				sql_level_cd ="AND BM.CW_LEVEL_CD IN ("+tmp_level_cd+")";		
			}
		}
		
		String tempsql="";
		// 5185 아카데미는 출판사명 그대로, 그 외에는 BE, SM 출판사명에 (무료제공) 표기
		if(academy_rawid.equals("5185") || academy_rawid == "5185"){
			tempsql = ",PM.NAME AS NAME \n";
		}else{
			
			tempsql = ",DECODE(PM.COMPANY_CD ,'BE',PM.NAME||'(무료제공)','SM',PM.NAME||'(무료제공)',PM.NAME) AS NAME \n";
		}

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT PM.COMPANY_CD \n"+tempsql;
			sql+= "FROM ( \n"
			    + "          SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD, GPM.GROUP_CD, SM.CATEGORY_CD , GPM.PARTITION_CD \n"
			    + "          FROM ACADEMY_MST AM \n"
			    + "          INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n"
			    + "          INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n"
			    + "          INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n"
			    + "          INNER JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD \n"
			    + "          INNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD \n"
			    + "          WHERE AM.RAWID = ? \n"
			    + ") BD \n"
			    + "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD \n"
			    + "INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ? AND BM.DEL_YN = ? \n"
			    + "WHERE BD.PARTITION_CD LIKE ? "+ sql_level_cd + " \n";
			
			//최신출판사제공 아카데미정보 리스트 값 안의 해당 아카데미는 MT,IV 이외의 제공출판사목록을 제공해준다.
			if(AppConfig.getInstance().getKeyValue("to_company_add_academy").matches(".*\\b"+Pattern.quote(academy_rawid)+"\\b.*")) {
				sql += "AND PM.COMPANY_CD NOT IN ('MT','IV') \n";
			} else {
				
				if(product_group_cd.equals("YD")){ // YD 그룹은 가격대별로 출판사 구분
					// YD prices from 11000 up to, but not including, 13200 allow YD and EU. Prices
					// from 2200 below 11000 allow YD alone, and other YD prices get no company
					// filter. A non-numeric price makes parseInt throw inside the try, so the call
					// returns an empty list.
					if(13200>Integer.parseInt(price) && Integer.parseInt(price)>=11000){
						sql += "AND PM.COMPANY_CD IN ('YD','EU') \n";
					} else if(11000>Integer.parseInt(price) && Integer.parseInt(price)>=2200){
						sql += "AND PM.COMPANY_CD IN ('YD') \n";
					}
				}else if ((product_group_cd.equals("ES") && price.equals("4400")) || (product_group_cd.equals("EL") && price.equals("4400"))) {
					sql += "AND PM.COMPANY_CD IN ('L1','L2','L3','L4','L5','L6','L7','L8','L9','L10','L11') \n";
				} else if(academy_rawid.equals("1887")){
					sql += "AND PM.COMPANY_CD IN ('YD','EU','DD') \n";
				} else if(academy_rawid.equals("5185") && school_rawid != null){
					// 5185 아카데미는 school_rawid별로 제외 출판사가 다르다.
					if(school_rawid.equals("101")){
						sql += "AND PM.COMPANY_CD NOT IN ('BE','CM1','CM2','YO')  \n";
					}
					if(school_rawid.equals("102")){
						sql += "AND PM.COMPANY_CD NOT IN ('BE') \n";
					}
				}else {
					sql += "AND PM.COMPANY_CD NOT IN ('MT','IV','TO','YD') \n";
				}
			}
			
			sql += "GROUP BY PM.COMPANY_CD, PM.NAME \n";
			sql += "ORDER BY PM.NAME \n";

			// Six fixed and pattern values in text order; study_type_cd is bound to
			// BD.PARTITION_CD, followed by the level values of sql_level_cd.
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add("N");
			dataList.add(study_type_cd);
			dataList.addAll(levelList);
			rowset = das.select(null, sql, dataList);

		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}



	/**
	 * Same conversion as toPlaceholders, except that doubled quotes inside a quoted entry are kept
	 * as they are.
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
	
	/**
	 * Counts the selected partners with SELECT_YN 'Y' and returns their names. The result is
	 * written to the response as JSON shaped {companyInfo:[{bill_count, company_info}]}.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedList<Object> getBillCompanyCount_aca(HttpServletRequest req, HttpServletResponse res, String company_list) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
       	try {
			das = new DAS3(AppConfig.getInstance().getDBName());
       		
       		// An empty list becomes '' so that the IN list keeps one placeholder, bound to an
       		// empty value after bindList strips the quotes.
       		if(company_list.equals(""))
       			company_list = "''";
			
			String companyMarks = bindList(company_list, dataList);
			// The inner query gives each partner its row count. SUM OVER (PARTITION BY BILL_COUNT)
			// adds the counts of rows sharing the same count value. When every partner yields 1,
			// each row carries the number of partners; three partners give 3.
			sql = "SELECT SUM(BILL_COUNT) OVER (PARTITION BY BILL_COUNT) BILL_COUNT, COMPANY_INFO "
      			+ "FROM("
      			+ " SELECT COUNT (COMPANY_CD) BILL_COUNT, NAME COMPANY_INFO"
      			+ " FROM PARTNER_MST"
      			+ " WHERE COMPANY_CD IN ("+companyMarks+") AND SELECT_YN = ?"
      			+ " GROUP BY COMPANY_CD, NAME ) ";
			
      		dataList.add("Y");
       		rowset = das.select(null, sql, dataList);

			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache"); 

			JSONObject result = new JSONObject();
			JSONArray aList = new JSONArray();
			JSONArray bList = new JSONArray();
			JSONObject obj = new JSONObject();

			PrintWriter out = res.getWriter();
			
			// bill_count is taken from the first row, and company_info collects every partner name
			// in row order. With no rows the JSON carries 0 and an empty string instead.
			if(rowset.size() > 0){
				
 				obj.put("bill_count", ((LinkedHashMap) rowset.get(0)).get("bill_count"));
	
				for (int i = 0; i < rowset.size(); i++) {
					LinkedHashMap<Object, Object> temp = (LinkedHashMap) rowset.get(i);
					bList.add(temp.get("company_info"));
				}
				obj.put("company_info", bList);
			} else {
				obj.put("bill_count", 0);
				obj.put("company_info", "");
			}
			aList.add(obj);

			result.put("companyInfo", aList);
			out.write(result.toString());
			out.close();
       		
		} catch (Exception e) {
			 logger.error(e);
		}                                                                                                                  
		return rowset;
	}
	
	/**
	 * Returns the selected books with their category, buy-essential name, level order, and start
	 * and end dates. The dates come from the class link when one exists, and otherwise run from
	 * today to 120 days ahead. Books with PAY_MONTH_YN 'Y' take their dates from the academy's
	 * current paid purchase of that company instead.
	 */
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
       		
			// The CASE expressions pick purchase dates for monthly-paid books and link dates for
			// the rest. Since AB is a LEFT JOIN, a monthly-paid book without a current purchase
			// gets null dates.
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
            // Level sorting uses CODE_ORDER from CODE_MST rather than the level code text. When
            // order_type is none of the four names, no ORDER BY is added.
            sql= sql.concat("ORDER BY CODE_ORDER "+("DESC".equalsIgnoreCase(level_order) ? "DESC" : "ASC"));
		}
		
      	// Values in text order: day offset 120, the three CODE_MST categories, the class id, the
      	// rawids, then academy, DEL_YN N, PAY_YN Y and PAY_MONTH_YN Y for the purchase subquery.
      	dataList.add("120");
      	dataList.add("CATEGORY_CD");
      	dataList.add("BOOK_BUY_ESSENTIAL_CD");
      	dataList.add("CW_LEVEL_CD");
      	dataList.add(class_rawid);
      	dataList.addAll(bookRawids);
		
		HttpSession session = req.getSession();
		// The academy id comes from the session attribute academy_rawid, not from the request.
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

	/**
	 * Lists a class's books with their dates, tags and image names, sorted by start date and then
	 * by book name. With tempYn other than 'Y' it reads the saved links, or the selected rawids
	 * when select_book_list is given. With tempYn 'Y' it reads the working rows in
	 * TEMP_CLASS_BOOK_LINK_MST.
	 */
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
			
			if(!tempYn.equals("Y")) {
				// DRAW_START_DT and DRAW_END_DT append TRUNC(day / 7) to YYYYMM. Days 1 to 6 add
				// 0, days 7 to 13 add 1, and day 15 adds 2, giving a week-sized column key for the
				// same month.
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
				
				// Without a selection, the book list comes from the class's links that are still
				// running. This adds a second class placeholder, bound right after the first one.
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
				    
				// Rows of deleted books are filtered out only here, after the date logic, through
				// BM.DEL_YN carried up from the inner select.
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
				dataList.add(academy_rawid);
				dataList.add("N");
				dataList.add("Y");
				dataList.add("Y");
			}	
			else if(tempYn.equals("Y"))	
			{
				// The temp branch reads its dates and tag from TEMP_CLASS_BOOK_LINK_MST and has no
				// SYSDATE + ? offset, so its bind list starts with the categories.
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
	      	// Eight values: three categories, the class id, then academy, N, Y and Y for the
	      	// purchase subquery.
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
	
	/**
	 * Returns one row with three values: BOOK_COUNT, the number of books considered;
	 * COMPANY_COUNT, the number of distinct partners among them; and COMPANY_NAME, the partner
	 * names joined by commas in name order. The books are the class's linked books, or the rawids
	 * in select_book_list when it is given.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedList<Object> getCompanyList(HttpServletRequest req, HttpServletResponse res) {
		String class_rawid = req.getParameter("class_rawid");
		String select_book_list = CommonUtil.voidNull(req.getParameter("select_book_list"));
		String sql = "";
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
       	try {
       		
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// COUNT(*) OVER() in the innermost query stamps every book row with the total book
			// count. Grouping by name then leaves one row per partner, and COUNT(*) OVER() there
			// counts the partners. For example, 5 books from partners A and B give 5, 'A,B', 2.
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
				// bindList writes the rawids straight into dataList, since the IN list holds the
				// only placeholders of this branch.
				sql += "\t\tWHERE BM.RAWID IN (" +bindList(select_book_list, dataList)+ ") \n";
			}
			
			sql +=	 "\t) GROUP BY BOOK_COUNT, COMPANY_NAME \n"
					+") \n"
					+"GROUP BY BOOK_COUNT, COMPANY_COUNT \n"
			;

       		rowset = das.select(null, sql, dataList.isEmpty() ? null : dataList);
			
		} catch (Exception e) {
			 logger.error(e);
		}                                                                                                                  
		return rowset;
	}	

	/**
	 * Returns 12 consecutive YYYY-MM values, starting with the current month or with base_month
	 * when one is given. CONNECT BY LEVEL <= 12 on DUAL generates the 12 rows.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public LinkedList<Object> getMonthList(HttpServletRequest req, HttpServletResponse res, String base_month) {
		String sql ="";
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
       	try {
       		
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			if(base_month.equals("")) {
			
				sql="SELECT TO_CHAR(ADD_MONTHS(SYSDATE, (LEVEL-1)), 'YYYY-MM') AS MONTHS \n"
				   +"FROM DUAL \n"
				   +"CONNECT BY LEVEL <= 12 \n";
				
	      		rowset = das.select(null, sql, null);
			}	
			else {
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




	//DATE SELECT SQL
	public LinkedList<Object> getDateList(HttpServletRequest req, HttpServletResponse res, String base_month) {
		String sql = "";
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			if(base_month.equals("")) {
				sql = "SELECT DATES FROM ( "
						+ "\tSELECT \n"+
						"\tTO_CHAR(TO_DATE(START_DATE), 'YYYYMM') || TRUNC(TO_CHAR(TO_DATE(START_DATE), 'DD') / 8) AS DATES \n"+
						"\tFROM ( \n"+
						"\t\tSELECT TO_CHAR(TO_DATE(TO_CHAR(SYSDATE, 'YYYY-MM') || '-01', 'YYYY-MM-DD') + (LEVEL -1 ) , 'YYYY-MM-DD') AS START_DATE \n"+
						"\t\tFROM DUAL \n"+
						"\t\tCONNECT BY LEVEL <= 365 \n"+
						"\t) \n"+
						") \n"+
						"GROUP BY DATES \n"+
						"ORDER BY DATES \n"+
				"";
			}else {
				sql = "SELECT DATES FROM ( "+
						"\tSELECT \n"+
						"\tTO_CHAR(TO_DATE(START_DATE), 'YYYYMM') || TRUNC(TO_CHAR(TO_DATE(START_DATE), 'DD') / 8) AS DATES \n"+
						"\tFROM ( \n"+
						"\t\tSELECT TO_CHAR(TO_DATE(? || '-01', 'YYYY-MM-DD') + (LEVEL -1 ) , 'YYYY-MM-DD') AS START_DATE \n"+
						"\t\tFROM DUAL \n"+
						"\t\tCONNECT BY LEVEL <= 365 \n"+
						"\t) \n"+
						") \n"+
						"GROUP BY DATES \n"+
						"ORDER BY DATES \n"+
				"";
				// The bind list exists only in this branch; the other SQL has no placeholder and
				// is run with a null list.
				dataList = new LinkedList<String>();
				dataList.add(base_month);
			}

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	//Periods in which three or more books of the class overlap
	public LinkedList<Object> getPeriodList(HttpServletRequest req, HttpServletResponse res) {
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String sql = "";

		LinkedList<Object> rowset = new LinkedList<Object>();		
		LinkedList<Object> rowset2= new LinkedList<Object>();
		LinkedList<String> dataList= new LinkedList<String>();
		LinkedList<String> dataList_startDt = new LinkedList<String>();
		LinkedList<String> dataList_endDt = new LinkedList<String>();
		LinkedHashMap<Object,Object> rowsetMap = new LinkedHashMap<Object,Object>();
		String check_dt = "";
		String overYn = "N";
		String putYn= "N";
		int count = 0;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// Each link contributes its start bucket tagged _S and its end bucket tagged _E.
			// Sorting the strings orders the buckets in time, and within one bucket _E sorts
			// before _S, so ends are counted before starts.
			sql = "SELECT * FROM ( \n"+ 
					"\tSELECT TO_CHAR(START_DT, 'YYYYMM') || TRUNC(TO_CHAR(START_DT , 'DD') / 8) || '_S' AS DATES \n"+ 
					"\tFROM CLASS_BOOK_LINK_MST \n"+ 
					"\tWHERE CLASS_RAWID = ? \n"+ 
					"\tUNION ALL \n"+ 
					"\tSELECT TO_CHAR(END_DT, 'YYYYMM') || TRUNC(TO_CHAR(END_DT , 'DD') / 8) || '_E' AS DATES \n"+ 
					"\tFROM CLASS_BOOK_LINK_MST \n"+ 
					"\tWHERE CLASS_RAWID = ? \n"+ 
					") ORDER BY DATES \n"+ 
					"";
			dataList.add(class_rawid);
			dataList.add(class_rawid);
			rowset = das.select(null, sql, dataList);

			if (rowset.size() > 0) {
				for (int i = 0; i < rowset.size(); i++) {
					rowsetMap = (LinkedHashMap) rowset.get(i);						
					check_dt = (String) rowsetMap.get("dates");

					// A sweep over the sorted events: each _S adds one and each _E removes one.
					// For example, starts in buckets p, q and r raise the count to 3 at r, which
					// opens a span. A later end at s lowers it to 2 and closes the span at s.
					if (check_dt.split("_")[1].equals("S")) {
						count++;
					} else {
						count--;
					}

					// putYn keeps one span from being opened twice while the count stays at 3 or
					// above.
					if (count >= 3 && putYn.equals("N")) {
						dataList_startDt.add(check_dt.split("_")[0]);
						overYn = "Y";
						putYn = "Y";
					} 

					if (count < 3 && overYn.equals("Y")) {
						dataList_endDt.add(check_dt.split("_")[0]);
						overYn = "N";
						putYn = "N";
					}
				}
			}

			// Start and end lists are paired by index, the first start with the first end.
			if (dataList_startDt.size() > 0) {
				for (int i = 0; i < dataList_startDt.size(); i++) {
					LinkedHashMap<Object, Object> dataMap = new LinkedHashMap<Object, Object>();

					dataMap.put("start_dt", dataList_startDt.get(i));
					dataMap.put("end_dt", dataList_endDt.get(i));
					rowset2.add(dataMap);
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset2;
	}

	//강좌 등록/수정 페이지 - [교재] 선택
	public void insertTempDataAll(HttpServletRequest req, HttpServletResponse res, String academy_rawid) {
		HttpSession session = req.getSession();

		String[] startDt = req.getParameterValues("startDt");
		String[] endDt = req.getParameterValues("endDt"); 

		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String[] tag = req.getParameterValues("tag");
		CommonUtil.voidNull(req.getParameter("tempYn"));
		String[] chk_right_rawid = req.getParameterValues("chk_right_rawid");
		String bookCheck = CommonUtil.voidNull(req.getParameter("bookCheck"));
		String[] select_book_list = req.getParameter("select_book_list").split(",");

		if(bookCheck.equals("Y")){			
			chk_right_rawid = select_book_list;
		}

		String sql = "";
		LinkedList<LinkedHashMap<String, String>> batchList = new LinkedList<LinkedHashMap<String, String>>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		Connection conn = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			if (chk_right_rawid != null) {						
				for (int i = 0; i < chk_right_rawid.length; i++) {
					// Each row fetches its own sequence value before the batch is built, so the
					// rawids are known before the insert.
					sql = "SELECT SEQ_TEMP_CLASS_BOOK_LINK_MST.NEXTVAL AS RAWID FROM DUAL "; 
					rowset = das.select(null, sql, null);
					String rawid = (String) ((LinkedHashMap) rowset.get(0)).get("rawid");							

					LinkedHashMap<String, String> batchMap = new LinkedHashMap<String, String>();
					batchMap.put("rawid", rawid);
					batchMap.put("book_rawid", chk_right_rawid[i]);
					batchMap.put("start_dt", startDt[i] );
					batchMap.put("end_dt", endDt[i]);


					// For class 150055 the row's academy_rawid is '99' followed by the session
					// user's rawid, which lets several users keep separate working rows under that
					// one class.
					if(class_rawid.equals("150055") || class_rawid == "150055") {
						String user_rawid = (String) session.getAttribute("rawid");	
						batchMap.put("academy_rawid", "99"+user_rawid);
					}else {
						batchMap.put("academy_rawid", academy_rawid);
					}
					batchMap.put("tag", tag[i] );
					batchMap.put("class_rawid",class_rawid);
					batchList.add(batchMap);
				}
			}

			// All rows are inserted in one transaction and committed together; an exception rolls
			// the whole batch back.
			if (batchList.size() > 0) {
				conn = das.beginTrans();
				das.batchInsert(conn, "TEMP_CLASS_BOOK_LINK_MST", batchList);
				das.commit(conn);
			}
		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
		} 
	}

	//강좌 등록/수정 페이지 - TEMP [교재] 테이블 SELECT
	public LinkedList<Object> selectTempData(HttpServletRequest req, String class_rawid, String academy_rawid) {
		String sql = "";
		String tempSql = "";
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();	
		
		HttpSession session = req.getSession();
		String user_rawid = (String) session.getAttribute("rawid");
		
		// For class 150055 the extra ACADEMY_RAWID condition sits in the BOOK_MST join. That join
		// comes before the purchase subquery in the text, so its '99'+user value is added first.
		if(class_rawid.equals("150055") || class_rawid == "150055") {
			tempSql = "INNER JOIN BOOK_MST BM ON BM.RAWID = TCB.BOOK_RAWID AND TCB.ACADEMY_RAWID = ? \n";
			dataList.add("99"+user_rawid);
		}else {
			tempSql = "INNER JOIN BOOK_MST BM ON BM.RAWID = TCB.BOOK_RAWID \n";
		}
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// DECODE picks PAY_START_DT and PAY_END_DT when PAY_MONTH_YN is 'Y', and the working
			// row's own dates otherwise.
			sql = "SELECT RAWID, BOOK_NAME, COMPANY_CD, PAY_MONTH_YN, \n"+
			"DECODE(PAY_MONTH_YN, 'Y', PAY_START_DT, START_DT) START_DT, \n"+ 
			"DECODE(PAY_MONTH_YN, 'Y', PAY_END_DT, END_DT) END_DT, \n"+ 
			"TAG, COMPANY_CD || '_' || SERIES_CD || '_' || BOOK_CD || '.jpg' BOOK_IMAGE \n"+
			"FROM ( \n"+
			"SELECT TCB.BOOK_RAWID RAWID, BM.BOOK_NAME, BM.PAY_MONTH_YN, BM.COMPANY_CD, \n"+ 
			"TO_CHAR(TCB.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(TCB.END_DT, 'YYYY-MM-DD') END_DT, \n"+ 
			"AB.PAY_START_DT, AB.PAY_END_DT, TCB.TAG, BM.SERIES_CD, BM.BOOK_CD \n"+ 
			"FROM TEMP_CLASS_BOOK_LINK_MST TCB \n"+ 
			 tempSql +
			"LEFT JOIN( \n"+
			"SELECT BM.COMPANY_CD, TO_CHAR(AB.START_DT, 'YYYY-MM-DD') PAY_START_DT, TO_CHAR(AB.END_DT, 'YYYY-MM-DD') PAY_END_DT \n"+
			"FROM ACADEMY_BOOK_BUY_TRX AB \n"+ 
			"INNER JOIN BOOK_MST BM ON BM.RAWID = AB.BOOK_RAWID \n"+ 
			"WHERE AB.ACADEMY_RAWID = ? \n"+ 
			"AND AB.DEL_YN = ? \n"+ 
			"AND AB.PAY_YN = ? \n"+ 
			"AND AB.PAY_MONTH_YN = ? \n"+ 
			"AND TO_CHAR(AB.START_DT, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+ 
			"AND TO_CHAR(AB.END_DT, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+ 
			")AB ON AB.COMPANY_CD = BM.COMPANY_CD \n"+ 
			"WHERE TCB.CLASS_RAWID = ? \n"+ 
			") ORDER BY START_DT , BOOK_NAME \n"+
			"";
			dataList.add(academy_rawid);
			dataList.add("N");
			dataList.add("Y");
			dataList.add("Y");
			dataList.add(class_rawid);
			rowset = das.select(null, sql, dataList);			
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	//TEMP [교재] 테이블 DELETE
	public void deleteTempDataAll(HttpServletRequest req, HttpServletResponse res) {
		HttpSession session = req.getSession();
		String user_rawid = (String) session.getAttribute("rawid");
		
		String class_rawid = req.getParameter("class_rawid");
		String sql = "";
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		Connection conn = null;		
		try {
			int returnValue = 0;
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			if(class_rawid.equals("150055") || class_rawid == "150055") {
				sql = "SELECT * FROM TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? AND ACADEMY_RAWID = ?";
				dataList.add("150055");	
				dataList.add("99"+user_rawid);
			}else {
				sql = "SELECT * FROM TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? ";
				dataList.add(class_rawid);	
			}
								
			rowset = das.select(null, sql, dataList);

			// The transaction is opened only when the select found rows. The commit happens only
			// when the delete reports more than zero rows removed.
			if (rowset.size() > 0) {
				dataList.clear();
				conn = das.beginTrans();
				
				if(class_rawid.equals("150055") || class_rawid == "150055") {
					sql = "DELETE TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? AND ACADEMY_RAWID = ? \n";
					dataList.add("150055");
					dataList.add("99"+user_rawid);
				}else {
					sql = "DELETE TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? \n";
					dataList.add(class_rawid);
				}
				returnValue = das.execute(conn, sql, dataList);

				if (returnValue > 0) {
					das.commit(conn);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			das.rollback(conn);
		} 
	}

	//TEMP_CLASS_BOOK_LINK_MST row delete
	public int deleteTempBookData(HttpServletRequest req, HttpServletResponse res, String academy_rawid) {
		String class_rawid = req.getParameter("class_rawid");
		String[] checkbox_rawid = req.getParameterValues("checkbox_rawid");
		int iResult = 0;
		LinkedList<LinkedList<Object>> batchList = new LinkedList<LinkedList<Object>>();
		Connection conn = null;
		try {			
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			for (int i = 0; i < checkbox_rawid.length; i++) {
				LinkedList<Object> batchMap = new LinkedList<Object>();
				batchMap.add(class_rawid);
				batchMap.add(checkbox_rawid[i]);				
				batchList.add(batchMap);
			}

			if (batchList.size() > 0) {					
				das.batchDelete(conn, "TEMP_CLASS_BOOK_LINK_MST", " WHERE CLASS_RAWID =  ? AND BOOK_RAWID =  ?  ", batchList);
				das.commit(conn);			
				iResult = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			das.rollback(conn);
		} 
		return iResult;
	}

	//BOOK COUNT SELECT
	public String getBookCount(HttpServletRequest req, HttpServletResponse res) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();

		String class_rawid = req.getParameter("class_rawid");
		String bookCount = "";
		String sql = "";

		try {
			sql = "SELECT COUNT(BOOK_RAWID) BOOK_COUNT FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? ";
			dataList.add(class_rawid);

			das = new DAS3(AppConfig.getInstance().getDBName());
			rowset = das.select(null, sql, dataList);
			bookCount = ((LinkedHashMap) rowset.get(0)).get("book_count").toString();
		} catch (Exception e) {
			logger.error(e);
		}
		return bookCount;
	}

	//교재 HEADER 코드
	public LinkedList<Object> companyInfo(HttpServletRequest req, HttpServletResponse res) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();

		String tempYn = CommonUtil.objectNull(req.getParameter("tempYn"));
		String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
		String startMonth = CommonUtil.objectNull(req.getParameter("startMonth"));
		String sql = "";
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			if (!tempYn.equals("Y")) {
				// Months and link dates are both YYYY-MM strings, which compare in time order. A
				// link from month 3 to month 5 of one year counts in months 3, 4 and 5. Months
				// with no books keep a single null row through the LEFT JOIN, so COUNT(COMPANY_CD)
				// gives 0.
				sql = "SELECT MONTHS, COMPANY_COUNT, LISTAGG(COMPANY_NAME, ',') WITHIN GROUP(ORDER BY COMPANY_NAME) AS COMPANY_LIST \n " + 
						", TO_CHAR(SYSDATE, 'YYYY-MM') AS NOW_MONTH \n" +
						"FROM ( \n" + 
						"\tSELECT MONTHS, COUNT(COMPANY_CD) OVER(PARTITION BY MONTHS) AS COMPANY_COUNT, COMPANY_NAME \n" + 
						"\tFROM ( \n" + 
						"\t\tSELECT MONTHS, B.COMPANY_CD, B.COMPANY_NAME \n" + 
						"\t\tFROM ( \n" + 
						"\t\t\tSELECT TO_CHAR(ADD_MONTHS(TO_DATE(?, 'YYYY-MM'), (LEVEL-1)), 'YYYY-MM') AS MONTHS \n" + 
						"\t\t\tFROM DUAL \n" + 
						"\t\t\tCONNECT BY LEVEL <= 12 \n" + 
						"\t\t) A LEFT JOIN ( \n" + 
						"\t\t\tSELECT CB.RAWID, CB.BOOK_RAWID, TO_CHAR(CB.START_DT, 'YYYY-MM') START_DT, \n" + 
						"\t\t\tTO_CHAR(CB.END_DT, 'YYYY-MM') END_DT, BM.COMPANY_CD, PM.NAME AS COMPANY_NAME \n" + 
						"\t\t\tFROM CLASS_BOOK_LINK_MST CB \n" + 
						"\t\t\tINNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n" + 
						"\t\t\tINNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n" + 
						"\t\t\tAND PM.SELECT_YN = 'Y' \n" + 
						"\t\t\tWHERE CB.CLASS_RAWID = ? \n" + 
						"\t\t) B ON B.END_DT >=  A.MONTHS AND B.START_DT <= A.MONTHS \n" + 
						"\t\tGROUP BY MONTHS, B.COMPANY_CD, B.COMPANY_NAME, B.COMPANY_NAME \n" + 
						"\t\tORDER BY MONTHS \n" + 
						"\t) \n" + 
						") GROUP BY MONTHS, COMPANY_COUNT \n" + 
						"ORDER BY MONTHS \n" + 
						"";
				dataList.add(startMonth);
				dataList.add(class_rawid);
			} else {
				sql = " SELECT MONTHS, COMPANY_COUNT, LISTAGG(COMPANY_NAME, ',') WITHIN GROUP(ORDER BY COMPANY_NAME) AS COMPANY_LIST \n " + 
						", TO_CHAR(SYSDATE, 'YYYY-MM') AS NOW_MONTH \n" +
						" FROM ( \n" + 
						"\tSELECT MONTHS, COUNT(COMPANY_CD) OVER(PARTITION BY MONTHS) AS COMPANY_COUNT, COMPANY_NAME \n" + 
						"\tFROM ( \n" + 
						"\t\tSELECT MONTHS, B.COMPANY_CD, B.COMPANY_NAME \n" + 
						"\t\tFROM ( \n" + 
						"\t\t\tSELECT TO_CHAR(ADD_MONTHS(TO_DATE(?, 'YYYY-MM'), (LEVEL-1)), 'YYYY-MM') AS MONTHS \n" + 
						"\t\t\tFROM DUAL \n" + 
						"\t\t\tCONNECT BY LEVEL <= 12 \n" + 
						"\t\t) A LEFT JOIN ( \n" + 
						"\t\t\tSELECT CB.RAWID, CB.BOOK_RAWID, TO_CHAR(CB.START_DT, 'YYYY-MM') START_DT, \n" + 
						"\t\t\tTO_CHAR(CB.END_DT, 'YYYY-MM') END_DT, BM.COMPANY_CD, PM.NAME AS COMPANY_NAME \n" + 
						"\t\t\tFROM TEMP_CLASS_BOOK_LINK_MST CB \n" + 
						"\t\t\tINNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n" + 
						"\t\t\tINNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n" + 
						"\t\t\tAND PM.SELECT_YN = 'Y' \n" + 
						"\t\t\tWHERE CB.CLASS_RAWID = ? \n" + 
						"\t\t) B ON B.END_DT >=  A.MONTHS AND B.START_DT <= A.MONTHS \n" + 
						"\t\tGROUP BY MONTHS, B.COMPANY_CD, B.COMPANY_NAME, B.COMPANY_NAME \n" + 
						"\t\tORDER BY MONTHS \n" + 
						"\t) \n" + 
						") GROUP BY MONTHS, COMPANY_COUNT \n" + 
						"ORDER BY MONTHS \n" + 
						"";
				dataList.add(startMonth);
				dataList.add(class_rawid);
			}
			rowset = das.select(null, sql, dataList);			
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}


	
	

	/**
	 * Copies the selected curriculum's books into the temporary class-book link
	 * table (inserts new links, updates existing ones not tagged 'R').
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void addCurri(HttpServletRequest req, HttpServletResponse res) {
		// Merges a curriculum into the class's working rows. Curriculum books without a working
		// row are inserted with tag 'C'. Books that already have a row get the curriculum dates
		// and tag, unless that row is tagged 'R'. Everything runs in one transaction, committed
		// only when something was written.
		LinkedList<String>  dataList_curri = new LinkedList<String>();
		LinkedList<String>  dataList_temp = new LinkedList<String>();
		LinkedList<Object>  rowset_curri = new LinkedList<Object>();
		LinkedList<Object>  rowset_temp = new LinkedList<Object>();
		LinkedList<LinkedHashMap<String,String>> insertTempList = new LinkedList<LinkedHashMap<String,String>>();
		LinkedList<LinkedHashMap<String,String>> updateTempList = new LinkedList<LinkedHashMap<String,String>>();
		LinkedList<LinkedList<String>> updateTempRawidList = new LinkedList<LinkedList<String>>();
		
		HttpSession session = req.getSession();
		String user_rawid = (String) session.getAttribute("rawid");
	
		String start_dt = CommonUtil.objectNull(req.getParameter("start_dt"));
		SimpleDateFormat format = new SimpleDateFormat("yyyyy-mm-dd");
		ServerTime st = new ServerTime();
		
		// An empty start_dt defaults to today as yyyy-MM-dd from ServerTime.
		if(start_dt.equals("")){
			start_dt = st.getCurrentPatternDate("yyyy-MM-dd");
		}
		
		String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
		String curri_rawid = CommonUtil.objectNull(req.getParameter("curri_rawid"));
		String grade_code = CommonUtil.objectNull(req.getParameter("grade_code"));
		
		String sql = "";
    	Connection conn = null;
    	
    	int returnValue = 0;
    	try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			/* 임시 클래스 테이블 정보를 먼저 가져온다.*/
			if(class_rawid.equals("150055") || class_rawid == "150055"){
				sql = "SELECT RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT, TAG, CLASS_RAWID \n" +
                   "FROM TEMP_CLASS_BOOK_LINK_MST \n" +
                   "WHERE CLASS_RAWID = ? AND ACADEMY_RAWID = ? \n";
				dataList_temp.add(class_rawid);
				dataList_temp.add("99"+user_rawid);
			} else{
				sql = "SELECT RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT, TAG, CLASS_RAWID \n" +
                      "FROM TEMP_CLASS_BOOK_LINK_MST \n" +
                      "WHERE CLASS_RAWID = ? \n";
				dataList_temp.add(class_rawid);
			}
			CouponDateUtil cdt = new  CouponDateUtil();
			rowset_temp = das.select(null, sql, dataList_temp);
			/* 수업 정보*/
			String tempSql = null;
            // The normal END_DT is start plus STUDY_MONTH-1+CURRIMONTH months minus one day. For
            // class 150055 the second value from get_month_period is used without the
            // minus-one-day and with one month fewer.
            if(class_rawid.equals("150055") || class_rawid == "150055"){
            	tempSql = "TO_CHAR(ADD_MONTHS(?, STUDY_MONTH-2+CURRIMONTH), 'YYYY-MM-DD') END_DT, ";
            }else{
            	tempSql = "TO_CHAR(ADD_MONTHS(?, STUDY_MONTH-1+CURRIMONTH)-1, 'YYYY-MM-DD') END_DT, ";
            }
			// RANK = 1 keeps each book's earliest STUDY_MONTH, and CURRIMONTH counts its
			// curriculum rows. For example, a book listed in months 2 and 3 gets STUDY_MONTH 2 and
			// CURRIMONTH 2, so it starts one month after start_dt and ends the day before start
			// plus three months.
			sql = "SELECT BOOK_RAWID, RANK, PARTITION_CD, STUDY_MONTH, CURRIMONTH, \n" +
                   "TO_CHAR(ADD_MONTHS(?, STUDY_MONTH-1), 'YYYY-MM-DD') START_DT, \n" +
                   tempSql +
                   "'C' TAG FROM ( \n" +
                   "SELECT BOOK_RAWID, RANK, PARTITION_CD, STUDY_MONTH, COUNT(BOOK_RAWID) OVER (PARTITION BY BOOK_RAWID) CURRIMONTH \n" +
                   "FROM ( \n" +
                   "\tSELECT CURRI_BOOK_LINK_MST.BOOK_RAWID, \n" +
                   "\tRANK() OVER (PARTITION BY CURRI_BOOK_LINK_MST.BOOK_RAWID ORDER BY CURRI_BOOK_LINK_MST.STUDY_MONTH) AS RANK, \n" +
                   "\tCURRI_BOOK_LINK_MST.PARTITION_CD, CURRI_BOOK_LINK_MST.STUDY_MONTH \n" +
                   "\tFROM CURRI_BOOK_LINK_MST \n" +
      			   "\tINNER JOIN BOOK_MST ON BOOK_MST.RAWID = CURRI_BOOK_LINK_MST.BOOK_RAWID AND BOOK_MST.DEL_YN = 'N' AND BOOK_MST.CW_YN = 'Y' \n" +
      			   "\tLEFT OUTER JOIN SERIES_MST ON SERIES_MST.SERIES_CD = BOOK_MST.SERIES_CD AND SERIES_MST.DEL_YN = 'N' AND SERIES_MST.REG_YN = 'Y' \n" +
      			   "\tLEFT JOIN PARTITION_CATEGORY_MST ON PARTITION_CATEGORY_MST.CATEGORY_CD = SERIES_MST.CATEGORY_CD \n" +
      			   "\tLEFT JOIN GROUP_PARTITION_MST ON GROUP_PARTITION_MST.PARTITION_CD = PARTITION_CATEGORY_MST.PARTITION_CD \n" +
      			   "\tLEFT JOIN LEVEL_GROUP_MST ON LEVEL_GROUP_MST.CW_LEVEL_CD = BOOK_MST.CW_LEVEL_CD \n" +
                   "\tWHERE CURRI_BOOK_LINK_MST.CURRI_RAWID = ? \n";
			// The first value fills START_DT's ADD_MONTHS and the second fills END_DT's. For class
			// 150055 they are get_month_period(start_dt, "first") and (start_dt, "last");
			// otherwise both are start_dt.
			if(class_rawid.equals("150055") || class_rawid == "150055"){
				dataList_curri.add(cdt.get_month_period(start_dt,"first"));
				dataList_curri.add(cdt.get_month_period(start_dt,"last"));
			}else{
				dataList_curri.add(start_dt);
				dataList_curri.add(start_dt);
			}
          
			dataList_curri.add(curri_rawid);
			// The optional grade filter is appended before the closing ORDER BY, so its value
			// follows curri_rawid in the list.
			if(!grade_code.equals("")){
				sql = sql.concat("   AND CURRI_BOOK_LINK_MST.GLEVEL_CD= ? \n");
				dataList_curri.add(grade_code);
			}
           
           sql = sql.concat("\tORDER BY CURRI_BOOK_LINK_MST.BOOK_RAWID,CURRI_BOOK_LINK_MST.STUDY_MONTH) \n" +
                   ") WHERE RANK = 1 ORDER BY START_DT ASC \n");
          	rowset_curri = das.select(null, sql, dataList_curri);
          	if(rowset_temp.size()>0){
          		// The working rows are indexed by book_rawid, so each curriculum row can be
          		// matched with a single map lookup; a later row for the same book replaces an
          		// earlier one.
          		LinkedHashMap<String, LinkedHashMap<String,String>> temp_map = new LinkedHashMap<String, LinkedHashMap<String,String>>();
          		for(int i=0;i<rowset_temp.size();i++){
          			LinkedHashMap<String,String> tempMap1 = new LinkedHashMap<String,String>();
          			LinkedHashMap<String,String> tempMap2 = new LinkedHashMap<String,String>();
          			tempMap1 = (LinkedHashMap<String,String>) rowset_temp.get(i);
          			tempMap2.put("rawid",tempMap1.get("rawid"));
          			tempMap2.put("book_rawid",tempMap1.get("book_rawid"));
          			tempMap2.put("start_dt",tempMap1.get("start_dt"));
          			tempMap2.put("end_dt",tempMap1.get("end_dt"));
          			tempMap2.put("tag",tempMap1.get("tag"));
          			tempMap2.put("class_rawid", class_rawid);
          			temp_map.put(tempMap1.get("book_rawid"),tempMap2);
          		}
          		if(rowset_curri.size()>0){
	          		for(int i=0;i<rowset_curri.size();i++){
	          			LinkedHashMap<String,String> tempMap = new LinkedHashMap<String,String>();
	          			LinkedList<Object> rowset = new LinkedList<Object>();	
	          			tempMap = (LinkedHashMap<String,String>) rowset_curri.get(i);
	          			if(temp_map.get(tempMap.get("book_rawid")) == null){
		          			LinkedHashMap<String,String> insertTempMap = new LinkedHashMap<String,String>();
		          			LinkedHashMap<String,String> curriMap = new LinkedHashMap<String,String>();
		          			curriMap = (LinkedHashMap<String,String>) rowset_curri.get(i);
		          			sql = "SELECT SEQ_TEMP_CLASS_BOOK_LINK_MST.NEXTVAL AS RAWID "
		    						+ "FROM DUAL ";
		          			rowset = das.select(null, sql, null);
		          			String rawid= ((LinkedHashMap<String,String>)rowset.get(0)).get("rawid");
		          			
		          			insertTempMap.put("RAWID",rawid);
		          			insertTempMap.put("BOOK_RAWID",curriMap.get("book_rawid"));
		          			insertTempMap.put("START_DT",curriMap.get("start_dt"));
		          			insertTempMap.put("END_DT", curriMap.get("end_dt"));
		          			if(class_rawid.equals("150055")){
		          				insertTempMap.put("ACADEMY_RAWID","99"+user_rawid);
		          			}
		          			insertTempMap.put("TAG", curriMap.get("tag"));
		          			insertTempMap.put("CLASS_RAWID",class_rawid);
		          			insertTempList.add(insertTempMap);
						}else{
							LinkedHashMap<String,String> updateTempMap = new LinkedHashMap<String,String>();
		          			LinkedHashMap<String,String> curriMap = new LinkedHashMap<String,String>();
		          			LinkedList<String> updateDataList = new LinkedList<String>();
		          			curriMap = (LinkedHashMap<String,String>) rowset_curri.get(i);
		          			LinkedHashMap<String,String> resultTempData = temp_map.get(curriMap.get("book_rawid"));
		          			// Rows tagged 'R' are left untouched, so books already saved on the
		          			// class keep their dates. Every other matched row is queued for an
		          			// update keyed by its rawid.
		          			if(!resultTempData.get("tag").equals("R")){
		          				updateTempMap.put("START_DT",curriMap.get("start_dt"));
		        				updateTempMap.put("END_DT", curriMap.get("end_dt"));
		        				if(class_rawid.equals("150055")){
		        					updateTempMap.put("ACADEMY_RAWID","99"+user_rawid);
		        				}
		        				updateTempMap.put("tag", curriMap.get("tag"));
		        				updateTempList.add(updateTempMap);
		        				updateDataList.add(resultTempData.get("rawid"));
		        				updateTempRawidList.add(updateDataList);
		          			}
						}
	          		}
          		}
	          	if(insertTempList.size()>0){
	      			das.batchInsert(conn, "TEMP_CLASS_BOOK_LINK_MST", insertTempList);
	                returnValue = 1;
	      		}
        		if(updateTempList.size()>0){
        			// updateTempRawidList holds one single-value list per updated map, matching
        			// the WHERE RAWID = ? of each batch row.
        			das.batchUpdate(conn, "TEMP_CLASS_BOOK_LINK_MST", updateTempList, "WHERE RAWID = ?", updateTempRawidList);
        			returnValue = 1;
        		}
        	}else{
        		// With no working rows at all, every curriculum book is inserted.
        		if(rowset_curri.size()>0){
        			for(int i=0;i<rowset_curri.size();i++){
	          			LinkedHashMap<String,String> tempMap = new LinkedHashMap<String,String>();
	          			LinkedList<Object> rowset = new LinkedList<Object>();
	          			tempMap = (LinkedHashMap<String,String>) rowset_curri.get(i);
	          			LinkedHashMap<String,String> insertTempMap = new LinkedHashMap<String,String>();
	          			LinkedHashMap<String,String> curriMap = new LinkedHashMap<String,String>();
	          			curriMap = (LinkedHashMap<String,String>) rowset_curri.get(i);
	          			sql = "SELECT SEQ_TEMP_CLASS_BOOK_LINK_MST.NEXTVAL AS RAWID "
	    						+ "FROM DUAL ";
	          			rowset = das.select(null, sql, null);
	          			String rawid= ((LinkedHashMap<String,String>)rowset.get(0)).get("rawid");
	          			
	          			insertTempMap.put("RAWID",rawid);
	          			insertTempMap.put("BOOK_RAWID",curriMap.get("book_rawid"));
	          			insertTempMap.put("START_DT",curriMap.get("start_dt"));
	          			insertTempMap.put("END_DT", curriMap.get("end_dt"));
	          			if(class_rawid.equals("150055")){
	          				insertTempMap.put("ACADEMY_RAWID","99"+user_rawid);
	          			}
	          			insertTempMap.put("TAG", curriMap.get("tag"));
	          			insertTempMap.put("CLASS_RAWID",class_rawid);
	          			insertTempList.add(insertTempMap);
	          			
	          		}
        			
        			if(insertTempList.size()>0){
	        			das.batchInsert(conn, "TEMP_CLASS_BOOK_LINK_MST", insertTempList);
	                    returnValue = 1;
	        		}
        		}
        	}
        	// Without any insert or update returnValue stays 0 and the transaction is rolled back,
        	// so an empty merge writes nothing.
        	if (returnValue==1) das.commit(conn);
            else das.rollback(conn);
		} catch (Exception e) {
			returnValue = 0;
    		das.rollback(conn);
    		logger.error(e);
		}
	}
	/**
	 * Rebuilds TEMP_CLASS_BOOK_LINK_MST for the class from its current book
	 * links ('R') and the curriculum books ('C'), keeping the 'R' row when a
	 * book is in both.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void saveCurri(HttpServletRequest req, HttpServletResponse res) {
		// Rebuilds the class's working rows from two sources: its still-running saved links tagged
		// 'R' and the curriculum books tagged 'C', dated as in addCurri. The old working rows are
		// deleted and the new set is inserted in one transaction.
		LinkedList<String>  dataList = new LinkedList<String>();
		LinkedList<Object>  rowset = new LinkedList<Object>();
		LinkedList<LinkedHashMap<String,String>> insertTempList = new LinkedList<LinkedHashMap<String,String>>();
		String start_dt = CommonUtil.objectNull(req.getParameter("start_dt"));
		String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
		String curri_rawid = CommonUtil.objectNull(req.getParameter("curri_rawid"));
		String sql = "";
		int returnValue = 0;
		Connection conn = null;
		ServerTime st = new ServerTime();
		
		if(start_dt.equals("")){
			start_dt = st.getCurrentPatternDate("yyyy-MM-dd");
		}
    	
    	try{
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		conn = das.beginTrans();
    		// ROW_NUMBER over each book ordered by TAG DESC puts 'R' before 'C'. RN = 1 therefore
    		// keeps the saved link when a book is in both sources, and keeps the curriculum row
    		// otherwise.
    		sql = "SELECT BOOK_RAWID, START_DT, END_DT, TAG FROM ( \n" +
                   "\tSELECT ROW_NUMBER() OVER (PARTITION BY BOOK_RAWID ORDER BY TAG DESC) AS RN, BOOK_RAWID, START_DT, END_DT, TAG \n" +
                   "\tFROM( \n" +
                   "\t\tSELECT BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT, 'R' TAG \n" +
                   "\t\tFROM CLASS_BOOK_LINK_MST \n" +
                   "\t\tWHERE CLASS_RAWID = ? \n" +
                   "\t\tAND END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') \n" +
                   "\t\tUNION ALL \n" +
                   "\t\tSELECT BOOK_RAWID, START_DT, END_DT, TAG \n" +
                   "\t\tFROM( \n" +
                   "\t\t\tSELECT BOOK_RAWID, RANK, PARTITION_CD, STUDY_MONTH, CURRIMONTH, \n" +
                   "\t\t\tTO_CHAR(ADD_MONTHS(?, STUDY_MONTH-1), 'YYYY-MM-DD') START_DT, \n" +
                   "\t\t\tTO_CHAR(ADD_MONTHS(?, STUDY_MONTH-1+CURRIMONTH)-1, 'YYYY-MM-DD') END_DT, 'C' TAG FROM ( \n" +
                   "\t\t\tSELECT BOOK_RAWID, RANK, PARTITION_CD, STUDY_MONTH, COUNT(BOOK_RAWID) OVER (PARTITION BY BOOK_RAWID) CURRIMONTH \n" +
                   "\t\t\tFROM ( \n" +
                   "\t\t\t\tSELECT CURRI_BOOK_LINK_MST.BOOK_RAWID, \n" +
                   "\t\t\t\tRANK() OVER (PARTITION BY CURRI_BOOK_LINK_MST.BOOK_RAWID ORDER BY CURRI_BOOK_LINK_MST.STUDY_MONTH) AS RANK, \n" +
                   "\t\t\t\tCURRI_BOOK_LINK_MST.PARTITION_CD, CURRI_BOOK_LINK_MST.STUDY_MONTH \n" +
                   "\t\t\t\tFROM CURRI_BOOK_LINK_MST \n" +
          		   "\t\t\t\tINNER JOIN BOOK_MST ON BOOK_MST.RAWID = CURRI_BOOK_LINK_MST.BOOK_RAWID AND BOOK_MST.DEL_YN = 'N' AND BOOK_MST.CW_YN = 'Y' \n" +
          		   "\t\t\t\tLEFT OUTER JOIN SERIES_MST ON SERIES_MST.SERIES_CD = BOOK_MST.SERIES_CD AND SERIES_MST.DEL_YN = 'N' AND SERIES_MST.REG_YN = 'Y' \n" +
          		   "\t\t\t\tLEFT JOIN PARTITION_CATEGORY_MST ON PARTITION_CATEGORY_MST.CATEGORY_CD = SERIES_MST.CATEGORY_CD \n" +
          		   "\t\t\t\tLEFT JOIN GROUP_PARTITION_MST ON GROUP_PARTITION_MST.PARTITION_CD = PARTITION_CATEGORY_MST.PARTITION_CD \n" +
          		   "\t\t\t\tLEFT JOIN LEVEL_GROUP_MST ON LEVEL_GROUP_MST.CW_LEVEL_CD = BOOK_MST.CW_LEVEL_CD \n" +
                   "\t\t\t\tWHERE CURRI_BOOK_LINK_MST.CURRI_RAWID = ? \n" +
                   "\t\t\t\tORDER BY CURRI_BOOK_LINK_MST.BOOK_RAWID, CURRI_BOOK_LINK_MST.STUDY_MONTH) \n" +
                   "\t\t\t) WHERE RANK = 1 \n" +
                   "\t\t) \n" +
                   "\t) \n" +
                   ") WHERE RN = 1 \n";
    		// Values in text order: the class id for the saved links, start_dt for START_DT and
    		// END_DT, then the curriculum id.
    		dataList.add(class_rawid);
    		dataList.add(start_dt);
    		dataList.add(start_dt);
    		dataList.add(curri_rawid);
    		
    		
    		rowset =das.select(null, sql, dataList);

    		if(rowset.size()>0){
    			for(int i=0;i<rowset.size();i++){
	    			// Each inserted row takes a fresh sequence rawid, fetched one per row before
	    			// the batch is built.
	    			sql = "SELECT SEQ_TEMP_CLASS_BOOK_LINK_MST.NEXTVAL AS RAWID "
							+ "FROM DUAL ";
	    			LinkedList<Object> rowset_temp = new LinkedList<Object>();
	    			rowset_temp = das.select(null, sql, null);
	    			String rawid = ((LinkedHashMap<String,String>)rowset_temp.get(0)).get("rawid");
	    			LinkedHashMap<String,String> insertTempMap = new LinkedHashMap<String,String>();
	    			LinkedHashMap<String,String> batchMap = new LinkedHashMap<String,String>();
	    			batchMap = (LinkedHashMap<String,String>) rowset.get(i);
	    			insertTempMap.put("rawid",rawid);
	    			insertTempMap.put("book_rawid", batchMap.get("book_rawid"));
	    			insertTempMap.put("start_dt", batchMap.get("start_dt"));
	    			insertTempMap.put("end_dt", batchMap.get("end_dt"));
	    			insertTempMap.put("tag", batchMap.get("tag"));
	    			insertTempMap.put("class_rawid", class_rawid);
	    			insertTempList.add(insertTempMap);
    			}
    			if(insertTempList.size()>0){
    				LinkedList<String> dataList_temp = new LinkedList<String>();
    				LinkedList<Object> rowset_temp = new LinkedList<Object>();
    				
    				sql = "SELECT * FROM TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? ";
    				dataList_temp.add(class_rawid);
    				rowset_temp = das.select(null, sql, dataList_temp);
    				// The delete and the insert share one connection, so the old working rows
    				// disappear only if the new ones are committed with them.
    				if(rowset_temp.size()>0){
    					sql = "DELETE TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? \n";
    					das.execute(conn, sql, dataList_temp);
    				}
	    			das.batchInsert(conn, "TEMP_CLASS_BOOK_LINK_MST", insertTempList);
		            returnValue = 1;
	    		}
	    		if(returnValue==1) das.commit(conn);
	            else das.rollback(conn);
    		} else {
    			das.rollback(conn);
    		}
    		
    		
    	}catch (Exception e){
    		returnValue = 0;
    		das.rollback(conn);
    		logger.error(e);
    	}
	}
}
