package com.garvetec.bizwork.ajax.academy.sql;
import com.garvetec.core.config.AppConfig;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

// Builds XML responses for book, study type and division lookups by running SQL queries.
public class SQLBookSelectManage {
	
	private static final int TOTAL_PRICE = 13200;
	private static final int FOURSKILL_PRICE = 11000;
	private static final int EL_GRMAR_PRICE = 6600;
	private static final int EL_WORD_PRICE = 2200;
	
	/**
	 * Every query method reassigns sql and das, so one instance handles one call at a time.
	 */
	private String sql = "";
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Wraps the number of selectable partners from the list in a single BILL_COUNT element.
	 */
	public StringBuilder getBillCompanyCountToXML(String company_list){
		StringBuilder xml = new StringBuilder();
		LinkedList<Object> rowset = getBillCompanyCount(company_list);
		
		xml.append("<RESULT>\n");
		// Because a failed query also leaves the list empty, an error shows up here as a count of
		// 0.
		if(rowset.size()==0){
			xml.append("\t<BILL_COUNT>"+0+"</BILL_COUNT>\n");
		}else{
			// Row maps are read with lowercase column labels, such as bill_cnt for BILL_CNT.
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(0);
			xml.append("\t<BILL_COUNT>"+temp.get("bill_cnt")+"</BILL_COUNT>\n");
		}
		xml.append("</RESULT>\n");
		
		return xml;
	}
	
	/**
	 * Turns a comma-separated list into "?,?,..." and appends each value to params in the same
	 * order. It trims each item, strips one pair of surrounding single quotes and turns doubled
	 * quotes into one. For example, "'A1', 'B''C'" gives "?,?" and appends A1 and B'C. Commas
	 * inside quotes still split, and the caller must call this exactly where the IN list falls
	 * among the other placeholders.
	 */
	private String bindInList(String list, LinkedList<String> params){
		StringBuilder marks = new StringBuilder();
		for(String item : list.split(",")){
			String value = item.trim();
			if(value.length() >= 2 && value.startsWith("'") && value.endsWith("'")){
				value = value.substring(1, value.length() - 1).replace("''", "'");
			}
			if(marks.length() > 0) marks.append(",");
			marks.append("?");
			params.add(value);
		}
		return marks.toString();
	}
	
	private LinkedList<Object> getBillCompanyCount(String company_list){
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset   = new LinkedList<Object>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// An empty list is turned into one quoted empty item, so the IN clause still gets
			// exactly one placeholder.
			if(company_list.equals("")) company_list = "''";
			// The company values are added to dataList before "Y" because the IN list comes before
			// SELECT_YN in the query.
			sql  = "SELECT COUNT(COMPANY_CD) BILL_CNT FROM PARTNER_MST WHERE COMPANY_CD IN ("+bindInList(company_list, dataList)+") AND SELECT_YN = ?";
			
			dataList.add("Y");
			
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	/**
	 * Lists each user of the class with class count, partner count for this month, and the count
	 * that would result with the selected partners added.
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
			
			rowset = das.select(null, sql, dataList);
			selected_cnt = rowset.size();
			
			dataList.clear();
			
			if(!class_rawid.equals("")) {
				LinkedList<String> companyList = new LinkedList<String>();
				sql = "SELECT UM.NAME||'['||UM.USER_ID||']' USER_NAME, COUNT(CU2.CLASS_RAWID) CNT \n";
				sql += ", NVL(UC.COMPANY_CNT, 0) COMPANY_CNT, EX_COUNT \n";
				sql += "FROM CLASS_USER_LINK_MST CU \n";
				sql += "INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n";
				// CU2 matches every class link of the same user, so CNT is the number of classes
				// that user belongs to.
				sql += "LEFT JOIN CLASS_USER_LINK_MST CU2 ON CU2.USER_RAWID = CU.USER_RAWID \n";
				sql += "LEFT JOIN ( \n";
				sql += "    SELECT UD.USER_RAWID, COUNT(DISTINCT UD.COMPANY_CD) COMPANY_CNT \n";
				sql += "    FROM USER_DAILY_PARTNER_REPORT UD \n";
				sql += "    WHERE USER_RAWID IN ( \n";
				sql += "        SELECT USER_RAWID \n";
				sql += "        FROM CLASS_USER_LINK_MST \n";
				sql += "        WHERE CLASS_RAWID = :class_rawid \n";
				sql += "    ) \n";
				// The current month's first day is built as 'YYYY-MM-01', so only reports from the
				// start of this month onward are counted.
				sql += "    AND UD.CHECK_DT >= TO_CHAR(SYSDATE, 'YYYY-MM')||'-01' \n";
				sql += "    GROUP BY UD.USER_RAWID \n";
				sql += ") UC ON UC.USER_RAWID = CU.USER_RAWID \n";
				// EX_COUNT counts distinct partners across this month's reports plus the selected
				// partners marked Y. COUNT DISTINCT removes the overlap that UNION ALL keeps.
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
				// These company values go into their own list because the class id placeholders
				// before this point have to be bound ahead of them.
				sql += "        WHERE CU.CLASS_RAWID = :class_rawid AND (PM.COMPANY_CD IN ("+bindInList(selected_company_list, companyList)+"\t\t ) AND PM.SELECT_YN = 'Y') \n";
				sql += "    ) \n";
				sql += "    GROUP BY USER_RAWID \n";
				sql += ") EX ON EX.USER_RAWID = CU.USER_RAWID \n";
				sql += "WHERE CU.CLASS_RAWID = :class_rawid \n";
				sql += "GROUP BY UM.NAME, UM.USER_ID, UC.COMPANY_CNT, EX.EX_COUNT  \n";
				
				// bind the class id at each of its four places instead of pasting it into the query
				sql = sql.replaceAll(":class_rawid", "?");
				// Placeholders are bound strictly left to right, so the class id goes in three
				// times before the company values and once after them. The company values must
				// stay between the third and fourth class id, matching where the IN list sits in
				// the EX subquery.
				for(int n=0;n<3;n++){
					dataList.add(class_rawid);
				}
				dataList.addAll(companyList);
				dataList.add(class_rawid);
			}
			
			rowset = das.select(null, sql, dataList);
			xml.append("<RESULT>\n");
			
			for(int i=0;i<rowset.size();i++){
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				xml.append("\t<USER user_name=\""+temp.get("user_name")+"\" company_cnt=\""+temp.get("company_cnt")+"\" class_cnt=\""+temp.get("cnt")+"\" ex_count=\""+temp.get("ex_count")+"\" />\n");
			}
			xml.append("</RESULT>\n");

		} catch (Exception e) {
			logger.error(e);
		}
		
		return xml;
	}
	
	/**
	 * Escapes company and book names; the other attributes are written as read.
	 */
	public StringBuilder getAddBookListToXML(String book_rawid){
		StringBuilder xml = new StringBuilder();
		
		LinkedList rowset = getAddBookList(book_rawid);
		xml.append("<RESULT>\n");
		for(int i=0;i<rowset.size();i++){
			LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
			// The ampersand is replaced first so that the entities added afterwards are not
			// escaped a second time.
			xml.append("\t<BOOK rawid=\""+temp.get("rawid")+"\" study_name=\""+temp.get("study_name")+"\" company_name=\""+temp.get("company_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" book_name=\""+temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" level_cd=\""+temp.get("level_cd")+"\" start_dt=\""+temp.get("start_dt")+"\" end_dt=\""+temp.get("end_dt")+"\" company_cd=\""+temp.get("company_cd")+"\" />\n");
		}
		xml.append("</RESULT>\n");
		
		return xml;
	}
	
	/**
	 * Looks up the given books with a start date of today and an end date 120 days later.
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
			
			// Binds the day count added to SYSDATE, so END_DT comes out 120 days after START_DT.
			dataList.add("120");
			dataList.add("STUDY_CD");
			
			// The book ids are bound after the day offset and category, because the IN list is the
			// last placeholder in the query.
			sql += "WHERE BM.RAWID IN ("+bindInList(book_rawid, dataList)+") \n";
			
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	
	/**
	 * The study_name attribute is filled from the STUDY_TYPE column.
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
	 * Returns current book links for a class, limited to books the academy's product group offers.
	 */
	@SuppressWarnings("unchecked")
	private LinkedList getRightBookList(String academy_rawid, String class_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// With no class id, no query runs and the empty list is returned.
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
				// Only links whose END_DT is later than yesterday's date are kept.
				sql += "WHERE CB.CLASS_RAWID = ? AND CB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') \n";
				sql += "ORDER BY STUDY_TYPE, COMPANY_NAME, BOOK_NAME, LEVEL_CD \n";
				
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
	 * Lists the academy's books, with each empty filter argument matching everything.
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
			// Only "DESC" (any case, after trimming) gives a descending sort. Null or any other
			// text sorts ascending, and the direction applies only to the level code.
			sql += "ORDER BY CM.NAME, PM.NAME, BM.BOOK_NAME, BM.CW_LEVEL_CD "+(level_order != null && "DESC".equalsIgnoreCase(level_order.trim()) ? "DESC" : "ASC")+" \n";
			
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("STUDY_CD");
			dataList.add("N");
			dataList.add("Y");
			// An empty filter becomes "%" so that its LIKE matches any non-null value. Each value
			// here lines up with one of the four LIKE placeholders, in order.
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
	 * Returns active study codes for one division of the academy's series, ordered by code order.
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
			// CODE_ORDER is grouped so that ORDER BY can use it. The grouping also folds together
			// a study code reached through several series.
			sql += "GROUP BY CM.CODE, CM.NAME, CM.CODE_ORDER \n";
			sql += "ORDER BY CM.CODE_ORDER \n";
			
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
	 * Returns the active divisions that have books for the academy and company, optionally limited
	 * to one level.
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
			// The level is only bound when the level condition was appended, which keeps the
			// parameter count equal to the placeholder count.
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
}
