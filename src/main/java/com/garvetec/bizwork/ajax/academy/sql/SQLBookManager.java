/*
 * Builds XML lists of books for a class and counts the partner companies a set of books would use.
 * getRightBookList and getLeftBookList each run a private query method first. That method stores
 * its rows in rightListSet or leftListSet, and the public method then turns those rows into
 * RESULT/ROWS XML. checkPartnerCount runs its own query and returns a single count. Every query
 * goes through a new DAS3 with positional bind values, and rows come back as maps keyed by
 * lower-case column names. The sql and das fields, and both row-list fields, are overwritten on
 * each call, so results are only valid for the call that just filled them.
 */
package com.garvetec.bizwork.ajax.academy.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.ServerTime;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLBookManager {

	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Replaced with a new DAS3 on every query, using the database name from AppConfig.
	 */
	private DAS3 das = null;
	/**
	 * Holds the SQL text being assembled by whichever method ran last; each method starts it again
	 * from scratch.
	 */
	private String sql = "";

	/**
	 * Filled by setLeftBookList and read by getLeftBookList; if the query throws, it keeps
	 * whatever rows it held before.
	 */
	private LinkedList leftListSet = new LinkedList();
	private LinkedList rightListSet = new LinkedList();

	public SQLBookManager() {
	}

	/**
	 * Returns the right-hand book list for a class. selected_book_list and selected_book_period
	 * are parallel comma lists, and each period is written as "start~end". For editable rows, the
	 * dates come from the period sent for that book if there is one, then from the stored dates,
	 * then from a default one-year span.
	 */
	public StringBuilder getRightBookList(String academy_rawid, String class_rawid, String selected_book_list, String selected_book_period, String end_from_dt, String end_to_dt) {
		StringBuilder xml = new StringBuilder();

		setRightBookList(academy_rawid, class_rawid, selected_book_list, end_from_dt, end_to_dt);

		String[] arr_select_book_list = null;
		String[] arr_book_period = null;
		LinkedHashMap<String, String> lh_book_period = new LinkedHashMap<String, String>();

		ServerTime st = new ServerTime();
		String start_dt = "";
		String end_dt = "";

		// 선택한 교재 리스트
		if(selected_book_period != null && !selected_book_period.equals("")) {
			// The i-th period belongs to the i-th book id: books "12,15" with periods "a~b,c~d"
			// map 12 to "a~b" and 15 to "c~d".
			arr_select_book_list = selected_book_list.split(",");
			arr_book_period = selected_book_period.split(",");

			for(int i=0; i<arr_select_book_list.length; i++) {
				lh_book_period.put(arr_select_book_list[i], arr_book_period[i]);
			}
		}

		// start_dt comes from the current-date getters and end_dt from the changed-date getters
		// after addDate(365). Together they are the default period for an editable row whose
		// stored start is empty.
		st.addDate(365);
		start_dt = st.getCurrentYear() + "-" + st.getCurrentMonth() + "-" + st.getCurrentDate();
		end_dt = st.getChangeYear() + "-" + st.getChangeMonth() + "-" + st.getChangeDate();
		
		xml.append("<RESULT>\n");
		// Rows arrive in UNION ALL order: first the past links with EDITING_YN 'N', then the
		// editable rows from the second query block.
		for (int i = 0; i < rightListSet.size(); i++) {
			LinkedHashMap temp = (LinkedHashMap) rightListSet.get(i);

			xml.append("\t<ROWS>\n");
			// EDITING_YN travels as an attribute so the receiver can tell fixed past rows from
			// rows whose period may still change.
			xml.append("\t\t<RAWID EDITING_YN=\"" + temp.get("editing_yn") + "\">" + temp.get("rawid") + "</RAWID>\n");
			xml.append("\t\t<STUDY_NAME>" + temp.get("study_name") + "</STUDY_NAME>\n");
			// The & replacement runs first so that the entities added by the later replacements
			// are not escaped again. For example, "A&B<C" becomes "A&amp;B&lt;C".
			xml.append("\t\t<COMPANY_NAME>" + temp.get("company_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "</COMPANY_NAME>\n");
			// STUDY_NAME above is written unescaped, while company and book names go through the
			// same five-step entity replacement.
			xml.append("\t\t<BOOK_NAME>" + temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "</BOOK_NAME>\n");
			xml.append("\t\t<CW_LEVEL_CD>" + temp.get("cw_level_cd") + "</CW_LEVEL_CD>\n");
			xml.append("\t\t<BUY_ESSENTIAL>" + temp.get("buy_essential") + "</BUY_ESSENTIAL>\n");

			// For an editable row, a period sent by the client takes priority. For example, rawid
			// 15 with "c~d" yields START_DT c and END_DT d, whatever dates are stored.
			if(temp.get("editing_yn").equals("Y")) {
				if(lh_book_period == null || lh_book_period.size() == 0 || lh_book_period.get(temp.get("rawid")) == null) {
					// The selected-books query block yields '' for START_DT, so newly chosen books
					// get the default one-year span here.
					if(temp.get("start_dt").equals("")) {
						xml.append("\t\t<START_DT>" + start_dt + "</START_DT>\n");
						xml.append("\t\t<END_DT>" + end_dt + "</END_DT>\n");
					} else {
						xml.append("\t\t<START_DT>" + temp.get("start_dt") + "</START_DT>\n");
						xml.append("\t\t<END_DT>" + temp.get("end_dt") + "</END_DT>\n");
					}
				} else {
					xml.append("\t\t<START_DT>" + lh_book_period.get(temp.get("rawid")).split("~")[0] + "</START_DT>\n");
					xml.append("\t\t<END_DT>" + lh_book_period.get(temp.get("rawid")).split("~")[1] + "</END_DT>\n");
				}
			} else {
				// Rows marked 'N' are links that have already ended, so their stored dates are
				// always shown as they are.
				xml.append("\t\t<START_DT>" + temp.get("start_dt") + "</START_DT>\n");
				xml.append("\t\t<END_DT>" + temp.get("end_dt") + "</END_DT>\n");
			}
			xml.append("\t\t<USE_COUNT>" + temp.get("use_count") + "</USE_COUNT>\n");

			xml.append("\t</ROWS>\n");
		}
		xml.append("</RESULT>\n");

		return xml;
	}

	/**
	 * Builds one statement from two blocks joined by UNION ALL inside an outer SELECT. USE_COUNT
	 * is TOTAL_UNIT * UNIT_PER_MIN divided by 40 for K levels, by 45 for L levels up to 12, and by
	 * 50 otherwise, truncated. With 20 units of 30 minutes (600), K gives 15, L05 gives 13 and M
	 * gives 12.
	 */
	private void setRightBookList(String academy_rawid, String class_rawid, String selected_book_list, String end_search_from_dt, String end_search_to_dt) {
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// The outer "SELECT * FROM (" and the first block's parentheses are only balanced by
			// the ") ) " that ends whichever second block is concatenated below, so the first part
			// is never run on its own.
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ SELECT * FROM ( "
				+" \t SELECT RAWID, STUDY_NAME, COMPANY_NAME, BOOK_NAME "
				+" \t , CW_LEVEL_CD, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, " 
				+" \t TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT, EDITING_YN, USE_COUNT, BUY_ESSENTIAL FROM ( " 
				+" \t \t SELECT BM.RAWID, CM.NAME STUDY_NAME, PM.NAME COMPANY_NAME " 
				+" \t \t , BM.BOOK_NAME, BM.CW_LEVEL_CD, CB.START_DT, CB.END_DT, 'N' EDITING_YN, CM2.NAME BUY_ESSENTIAL " 
				+" \t \t , CASE " 
				+" \t \t     WHEN BM.CW_LEVEL_CD LIKE 'K%' THEN TRUNC((BM.TOTAL_UNIT * BM.UNIT_PER_MIN) / 40) " 
				+" \t     \t WHEN BM.CW_LEVEL_CD LIKE 'L%' AND SUBSTR(BM.CW_LEVEL_CD, 2) <= 12 THEN TRUNC((BM.TOTAL_UNIT * BM.UNIT_PER_MIN) / 45) " 
				+" \t     \t ELSE TRUNC((BM.TOTAL_UNIT * BM.UNIT_PER_MIN) / 50) " 
				+" \t \t \t END USE_COUNT " 
				+" \t \t FROM ACADEMY_MST AM " 
				+" \t \t INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD " 
				+" \t \t INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID " 
				+" \t \t INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? " 
				+" \t \t INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.STUDY_CD " 
				+" \t \t INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? AND BM.CW_YN = ? " 
				+" \t \t INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD " 
				+" \t \t INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD " 
				+" \t \t INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = ? AND CB.END_DT < SYSDATE AND " 
				+" \t \t CB.END_DT > ? AND CB.END_DT < ? " 
				+" \t \t WHERE AM.RAWID = ? AND BM.RAWID = CB.BOOK_RAWID " 
				+" \t \t GROUP BY BM.RAWID, CM.NAME, PM.NAME, BM.BOOK_NAME, BM.CW_LEVEL_CD, CB.START_DT, CB.END_DT, BM.TOTAL_UNIT, BM.UNIT_PER_MIN, CM2.NAME " 
				+" \t \t ORDER BY CB.START_DT, CM.NAME, PM.NAME, BM.BOOK_NAME " 
				+" \t ) ";
			// Bind values must follow the order of the ? marks in the SQL text: series flags, the
			// study category, book flags, the buy-essential category, class, the end date window, then academy.
			dataList.add("N");
			dataList.add("Y");
			dataList.add("STUDY_CD");
			dataList.add("N");
			dataList.add("Y");
			dataList.add("BOOK_BUY_ESSENTIAL_CD");
			dataList.add(class_rawid);
			dataList.add(end_search_from_dt);
			dataList.add(end_search_to_dt);
			dataList.add(academy_rawid);

			// An existing class (id neither empty nor "0") with no books chosen ("0" or empty)
			// shows its current links as editable rows. Any other input, including a new class,
			// shows the chosen books instead.
			if(!class_rawid.equals("") && !class_rawid.equals("0") && (selected_book_list.equals("0") || selected_book_list.equals(""))) {
				// The second block uses a LEFT JOIN for the buy-essential code, so books without
				// that code still appear, which the first block's INNER JOIN would drop. It keeps
				// links whose END_DT is on or after today as 'YYYY-MM-DD' text.
				sql = sql.concat(" UNION ALL "
						+" \t SELECT RAWID, STUDY_NAME, COMPANY_NAME, BOOK_NAME "
						+" \t , CW_LEVEL_CD, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, " 
						+" \t TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT, EDITING_YN, USE_COUNT, BUY_ESSENTIAL FROM ( " 
						+" \t \t SELECT BM.RAWID, CM.NAME STUDY_NAME, PM.NAME COMPANY_NAME " 
						+" \t \t , BM.BOOK_NAME, BM.CW_LEVEL_CD, CB.START_DT, CB.END_DT, 'Y' EDITING_YN, CM2.NAME BUY_ESSENTIAL " 
						+" \t \t , CASE " 
						+" \t \t     WHEN BM.CW_LEVEL_CD LIKE 'K%' THEN TRUNC((BM.TOTAL_UNIT * BM.UNIT_PER_MIN) / 40) " 
						+" \t     \t WHEN BM.CW_LEVEL_CD LIKE 'L%' AND SUBSTR(BM.CW_LEVEL_CD, 2) <= 12 THEN TRUNC((BM.TOTAL_UNIT * BM.UNIT_PER_MIN) / 45) " 
						+" \t     \t ELSE TRUNC((BM.TOTAL_UNIT * BM.UNIT_PER_MIN) / 50) " 
						+" \t \t \t END USE_COUNT " 
						+" \t \t FROM ACADEMY_MST AM " 
						+" \t \t INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD " 
						+" \t \t INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID " 
						+" \t \t INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? " 
						+" \t \t INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.STUDY_CD " 
						+" \t \t INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? AND BM.CW_YN = ? " 
						+" \t \t INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD " 
						+" \t \t LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD " 
						+" \t \t INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = ? AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') " 
						+" \t \t WHERE AM.RAWID = ? AND BM.RAWID = CB.BOOK_RAWID " 
						+" \t \t GROUP BY BM.RAWID, CM.NAME, PM.NAME, BM.BOOK_NAME, BM.CW_LEVEL_CD, CB.START_DT, CB.END_DT, BM.TOTAL_UNIT, BM.UNIT_PER_MIN, CM2.NAME " 
						+" \t \t ORDER BY CB.START_DT, CM.NAME, PM.NAME, BM.BOOK_NAME " 
						+" \t ) ) ");
				// These values match the second block's ? marks in order: series flags, category,
				// book flags, the buy-essential category, class, academy.
				dataList.add("N");
				dataList.add("Y");
				dataList.add("STUDY_CD");
				dataList.add("N");
				dataList.add("Y");
				dataList.add("BOOK_BUY_ESSENTIAL_CD");
				dataList.add(class_rawid);
				dataList.add(academy_rawid);
			} else {
				// This block returns '' dates and reads books straight from BOOK_MST by id, with
				// no academy or flag filters. The IN list gets one ? per comma-separated id in
				// selected_book_list.
				sql = sql.concat(" UNION ALL "
						+" \t SELECT RAWID, STUDY_NAME, COMPANY_NAME, BOOK_NAME "
						+" \t , CW_LEVEL_CD, START_DT, END_DT, EDITING_YN, USE_COUNT, BUY_ESSENTIAL FROM ( " 
						+" \t \t SELECT BM.RAWID, CM.NAME STUDY_NAME, PM.NAME COMPANY_NAME " 
						+" \t \t , BM.BOOK_NAME, BM.CW_LEVEL_CD, '' START_DT, '' END_DT, 'Y' EDITING_YN, CM2.NAME BUY_ESSENTIAL " 
						+" \t \t , CASE " 
						+" \t \t     WHEN BM.CW_LEVEL_CD LIKE 'K%' THEN TRUNC((BM.TOTAL_UNIT * BM.UNIT_PER_MIN) / 40) " 
						+" \t     \t WHEN BM.CW_LEVEL_CD LIKE 'L%' AND SUBSTR(BM.CW_LEVEL_CD, 2) <= 12 THEN TRUNC((BM.TOTAL_UNIT * BM.UNIT_PER_MIN) / 45) " 
						+" \t     \t ELSE TRUNC((BM.TOTAL_UNIT * BM.UNIT_PER_MIN) / 50) " 
						+" \t \t \t END USE_COUNT " 
						+" \t \t FROM BOOK_MST BM " 
						+" \t \t INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD " 
						+" \t \t INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD " 
						+" \t \t INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.STUDY_CD " 
						+" \t \t LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = ? AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD " 
						+" \t \t WHERE BM.RAWID IN (" + bindMarks(selected_book_list) + ") " 
						+" \t \t GROUP BY BM.RAWID, CM.NAME, PM.NAME, BM.BOOK_NAME, BM.CW_LEVEL_CD, BM.TOTAL_UNIT, BM.UNIT_PER_MIN, CM2.NAME " 
						+" \t \t ORDER BY CM.NAME, PM.NAME, BM.BOOK_NAME " 
						+" \t ) ) ");
				// The two category values come before the book ids because their ? marks appear
				// earlier in this block's text.
				dataList.add("STUDY_CD");
				dataList.add("BOOK_BUY_ESSENTIAL_CD");
				addBindValues(dataList, selected_book_list);
			}

			// Replaces rightListSet with the new rows; on any exception the error is only logged
			// and the previous rows stay in place.
			rightListSet = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Returns the academy's books that can still be added to the class, with every text field
	 * entity-escaped before it goes into the XML.
	 */
	public StringBuilder getLeftBookList(String academy_rawid, String class_rawid, String exemption_list, String company_cd, String search_book_name) {
		StringBuilder xml = new StringBuilder();

		setLeftBookList(academy_rawid, class_rawid, exemption_list, company_cd, search_book_name);

		xml.append("<RESULT>\n");
		for (int i = 0; i < leftListSet.size(); i++) {
			LinkedHashMap temp = (LinkedHashMap) leftListSet.get(i);

			xml.append("\t<ROWS>\n");
			xml.append("\t\t<RAWID>" + temp.get("rawid") + "</RAWID>\n");
			xml.append("\t\t<PARTNER_NAME>" + temp.get("partner_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "</PARTNER_NAME>\n");
			xml.append("\t\t<STUDY_NAME>" + temp.get("study_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "</STUDY_NAME>\n");
			xml.append("\t\t<BOOK_NAME>" + temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "</BOOK_NAME>\n");
			xml.append("\t\t<CW_LEVEL_CD>" + temp.get("cw_level_cd").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "</CW_LEVEL_CD>\n");
			xml.append("\t\t<USE_COUNT>" + temp.get("use_count").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "</USE_COUNT>\n");

			xml.append("\t</ROWS>\n");
		}
		xml.append("</RESULT>\n");

		return xml;
	}

	/**
	 * Selects the academy's books with a non-null CW_LEVEL_CD, excluding exempted books and books
	 * the class still links to. company_cd and search_book_name are bound to LIKE unchanged, so
	 * any wildcard must already be in them.
	 */
	private void setLeftBookList(String academy_rawid, String class_rawid, String exemption_list, String company_cd, String search_book_name) {
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// Exemption entries look like "id;rest"; only the id is kept, so "12;x,15;y" becomes
			// "12,15". The value "0" is left alone and becomes a single bound "0".
			if(!exemption_list.equals("0")) {
				String[] temp_list = exemption_list.split(",");
				String temp_exemption = "";

				for(int i=0; i<temp_list.length; i++) {
					temp_exemption = temp_exemption + "," + temp_list[i].split(";")[0];
				}
				exemption_list = temp_exemption.substring(1);
			}

			// The NOT IN subquery joins the exempted ids with every book linked to class_rawid
			// whose END_DT is on or after SYSDATE.
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ SELECT BM.RAWID, CM.NAME STUDY_NAME, PM.NAME PARTNER_NAME " 
				+" , BM.BOOK_NAME, BM.CW_LEVEL_CD " 
				+" , CASE " 
				+" 	WHEN BM.CW_LEVEL_CD LIKE 'K%' THEN TRUNC((BM.TOTAL_UNIT * BM.UNIT_PER_MIN) / 40) " 
				+" 	WHEN BM.CW_LEVEL_CD LIKE 'L%' AND SUBSTR(BM.CW_LEVEL_CD, 2) <= 12 THEN TRUNC((BM.TOTAL_UNIT * BM.UNIT_PER_MIN) / 45) " 
				+" 	ELSE TRUNC((BM.TOTAL_UNIT * BM.UNIT_PER_MIN) / 50) " 
				+" END USE_COUNT " 
				+" FROM ACADEMY_MST AM " 
				+" INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD " 
				+" INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID " 
				+" INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? " 
				+" INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.STUDY_CD " 
				+" INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? AND BM.CW_YN = ? AND BM.CW_LEVEL_CD IS NOT NULL " 
				+" INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD " 
				+" WHERE AM.RAWID = ? AND BM.RAWID NOT IN ( " 
				+" \t SELECT RAWID FROM ( " 
				+" \t \t SELECT RAWID FROM BOOK_MST " 
				+" \t \t WHERE RAWID IN (" + bindMarks(exemption_list) + ") " 
				+" \t \t UNION ALL " 
				+" \t \t SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST " 
				+" \t \t WHERE CLASS_RAWID = ? AND END_DT >= SYSDATE " 
				+" \t ) " 
				+" ) AND PM.COMPANY_CD LIKE ? AND BM.BOOK_NAME LIKE ?" 
				+"ORDER BY CM.NAME, PM.NAME, BM.BOOK_NAME, BM.CW_LEVEL_CD ";
			
			// The order follows the ? marks: series flags, study category, book flags, academy,
			// one value per exempted id, class, company pattern, book-name pattern.
			dataList.add("N");
			dataList.add("Y");
			dataList.add("STUDY_CD");
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			addBindValues(dataList, exemption_list);
			dataList.add(class_rawid);
			dataList.add(company_cd);
			dataList.add(search_book_name);

			leftListSet = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * Returns, as a string, how many selectable partner companies the chosen books would bring,
	 * measured per user where users are involved. It returns "0" when the query fails. book_list
	 * entries look like "id;rest".
	 */
	public String checkPartnerCount(String academy_rawid, String class_rawid, String book_list, String user_list, String multiClass) {
		String save_yn = "0";
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		// Starting the id list with "0" keeps the IN list non-empty. "12;a,15;b" becomes
		// "0,12,15", which gives three marks and three values.
		String book_rawid_list = "0";

		for(int i=0; i< (book_list.split(",")).length; i++) {
			book_rawid_list = book_rawid_list + "," + book_list.split(",")[i].split(";")[0];
		}

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// 업데이트 일때
			if(!class_rawid.equals("")) {
				// 멀티수업 기능이 선택된 경우
				if(multiClass.equals("Y")) {
					// For each user in the class, this collects (company, selectable flag) pairs
					// from current links in the user's other classes within the academy, plus the
					// chosen books. It sums the flags per user and returns the largest sum.
					sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ SELECT MAX(USE_COUNT) MAX_COMPANY_CNT FROM ( " 
						+" 	SELECT USER_RAWID, SUM(IS_USED) USE_COUNT " 
						+" 	FROM ( " 
						+"     	SELECT DISTINCT USER_RAWID, COMPANY_CD, IS_USED " 
						+"     	FROM ( " 
						+"         	SELECT DISTINCT CU.USER_RAWID, BM.COMPANY_CD, DECODE(PM.SELECT_YN, 'Y', 1, 0) IS_USED " 
						+"         	FROM CLASS_USER_LINK_MST CU " 
						+"         	INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID " 
						+"         	AND CB.START_DT <= SYSDATE AND CB.END_DT >= SYSDATE " 
						+"         	INNER JOIN ( " 
						+"             	SELECT BM.RAWID, BM.COMPANY_CD " 
						+"             	FROM ACADEMY_MST AM " 
						+"             	INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD " 
						+"             	INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID " 
						+"             	INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID " 
						+"             	INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD " 
						+"             	WHERE AM.RAWID = ? " 
						+"         	) BM ON BM.RAWID = CB.BOOK_RAWID  " 
						+"	     	INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD " 
						+"         	WHERE USER_RAWID IN ( " 
						+"             	SELECT USER_RAWID " 
						+"             	FROM CLASS_USER_LINK_MST " 
						+"             	WHERE CLASS_RAWID = ? " 
						+"         	) AND CU.CLASS_RAWID <> ? " 
						+"         	UNION ALL " 
						+"         	SELECT DISTINCT CU.USER_RAWID, BM.COMPANY_CD, DECODE(PM.SELECT_YN, 'Y', 1, 0) IS_USED " 
						+"         	FROM CLASS_USER_LINK_MST CU  " 
						+"	     	LEFT JOIN BOOK_MST BM ON BM.RAWID IN (" + bindMarks(book_rawid_list) + ") " 
						+"	     	LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD " 
						+"         	WHERE CU.CLASS_RAWID = ? " 
						+"     	) " 
						+" 	) " 
						+" 	GROUP BY USER_RAWID " 
						+") ";
					// Bind order: academy, class for the user subquery, class for the exclusion
					// "<> ?", the book ids, then class for the chosen-books branch.
					dataList.add(academy_rawid);
					dataList.add(class_rawid);
					dataList.add(class_rawid);
					addBindValues(dataList, book_rawid_list);
					dataList.add(class_rawid);

					rowset = das.select(null, sql, dataList);
					if(rowset.size() > 0) {
						// Returns directly from the multi-class query's MAX_COMPANY_CNT column, so
						// the select_cnt read at the end is skipped on this path.
						return (String)((LinkedHashMap)rowset.get(0)).get("max_company_cnt");
					}
				} else {
					// Without multi-class, only the selectable partner companies among the chosen
					// books count.
					sql = "SELECT COUNT(DISTINCT PM.COMPANY_CD) SELECT_CNT FROM BOOK_MST BM "
						+ "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.DEL_YN = ? AND PM.SELECT_YN = ? "
						+ "WHERE BM.RAWID IN (" + bindMarks(book_rawid_list) + ") ";
					// The first two values fill PM.DEL_YN and PM.SELECT_YN; the book ids follow in
					// list order.
					dataList.add("N");
					dataList.add("Y");
					addBindValues(dataList, book_rawid_list);
				}
			// 신규 수업일때
			} else {
				// 사용자 목록이 없는 경우
				if(user_list.equals("0")) {
					sql = "SELECT COUNT(DISTINCT PM.COMPANY_CD) SELECT_CNT FROM BOOK_MST BM "
						+ "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.DEL_YN = ? AND PM.SELECT_YN = ? "
						+ "WHERE BM.RAWID IN (" + bindMarks(book_rawid_list) + ") ";
					dataList.add("N");
					dataList.add("Y");
					addBindValues(dataList, book_rawid_list);
				// 사용자 목록이 있는 경우
				} else {
					// Counts distinct selectable companies among the chosen books for each listed
					// user, then takes the maximum. The text is left open here, and the closing
					// GROUP BY is added after the optional UNION below.
					sql = "SELECT MAX(COMPANY_CNT) SELECT_CNT FROM ( "
						+" \t SELECT RAWID, COUNT(DISTINCT COMPANY_CD) COMPANY_CNT "
						+" \t FROM ( "
						+" \t \t SELECT UM.RAWID, BM.COMPANY_CD "
						+" \t \t FROM USER_MST UM "
						+" \t \t NATURAL JOIN ( "
						+" \t \t \t SELECT PM.COMPANY_CD "
						+" \t \t \t FROM BOOK_MST BM"
						+" \t \t \t INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
						+" \t \t \t AND PM.DEL_YN = ? AND PM.SELECT_YN = ? "
						+" \t \t \t WHERE BM.RAWID IN (" + bindMarks(book_rawid_list) + ") "
						+" \t \t ) BM "
						+" \t \t WHERE UM.RAWID IN (" + bindMarks(user_list) + ") ";
					dataList.add("N");
					dataList.add("Y");
					addBindValues(dataList, book_rawid_list);
					addBindValues(dataList, user_list);

					// In multi-class mode, each listed user's current links to the academy's books
					// also count toward that user's company set.
					if(multiClass.equals("Y")) {
						sql = sql.concat(" \t \t UNION ALL "
								+" \t \t SELECT UM.RAWID, PM.COMPANY_CD "
								+" \t \t FROM USER_MST UM "
								+" \t \t INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID "
								+" \t \t INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID "
								+" \t \t AND CB.START_DT <= SYSDATE AND CB.END_DT >= SYSDATE "
								+" \t \t INNER JOIN ( "
								+" \t \t \t \t SELECT BM.RAWID, BM.COMPANY_CD "
								+" \t \t \t \t FROM ACADEMY_MST AM "
								+" \t \t \t \t INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "
								+" \t \t \t \t INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID "
								+" \t \t \t \t INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ? "
								+" \t \t \t \t INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = ? "
								+" \t \t \t \t WHERE AM.RAWID = ? "
								+" \t \t \t ) BM ON BM.RAWID = CB.BOOK_RAWID "
								+" \t \t \t INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
								+" \t \t \t AND PM.DEL_YN = ? AND PM.SELECT_YN = ? "
								+" \t \t \t WHERE UM.RAWID IN (" + bindMarks(user_list) + ") ");
						// These values match the UNION block's marks in order: series DEL_YN, book
						// DEL_YN, academy, partner DEL_YN, partner SELECT_YN, then the user ids
						// again.
						dataList.add("N");
						dataList.add("N");
						dataList.add(academy_rawid);
						dataList.add("N");
						dataList.add("Y");
						addBindValues(dataList, user_list);
					}

					// Closes the per-user subquery and groups by user id, so the outer MAX sees
					// one company count per user.
					sql = sql.concat(" \t ) "
									+" \t GROUP BY RAWID "
									+") ");
				}
			}
			
			rowset = das.select(null, sql, dataList);

			// Any failure here, including a missing select_cnt value, is caught and logged, and
			// save_yn stays "0".
			save_yn = ((LinkedHashMap)rowset.get(0)).get("select_cnt").toString();
		} catch (Exception e) {
			logger.error(e);
		}

		return save_yn;
	}

	// 쉼표로 구분된 목록의 값 개수만큼 IN 절 바인드 변수 표시를 만든다
	private String bindMarks(String list) {
		// Returns one ? for each comma-separated value, so "0,12,15" gives "?,?,?". A null list
		// gives the literal null, which pairs with addBindValues adding nothing.
		if (list == null) {
			return "null";
		}
		String[] values = list.split(",");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		return marks.toString();
	}

	// 쉼표로 구분된 목록의 값을 순서대로 바인드 값에 추가한다
	private void addBindValues(LinkedList<String> params, String list) {
		if (list == null) {
			return;
		}
		// Splits exactly as bindMarks does, so the number of values added always equals the number
		// of marks made for the same list.
		String[] values = list.split(",");
		for (int i = 0; i < values.length; i++) {
			// Trimming changes only the values, not their count, so it never puts marks and values
			// out of step.
			params.add(values[i].trim());
		}
	}
}
