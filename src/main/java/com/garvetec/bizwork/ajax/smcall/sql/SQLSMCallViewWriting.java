/*
 * Builds an XML view of one call-writing record. setResult runs a parameterized query for one
 * CALL_TIME_TRX row and stores the rows in the rowset field, and getSMCallWritingViewToXML then
 * reads that field and writes the first row as a WRITE element inside RESULT. The two methods
 * share rowset, which starts null, so setResult must run first. Before text columns are placed in
 * the elements, carriage returns are stripped, newlines are removed or turned into <br>, and the
 * XML special characters are replaced by entities.
 */
package com.garvetec.bizwork.ajax.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSMCallViewWriting {
	
	private Logger logger = Logger.getLogger(this.getClass());

	private DAS3 das = null;
	private String sql = "";
	
	/**
	 * Rows from the last setResult call, each a LinkedHashMap keyed by lower-case column names;
	 * null until setResult runs.
	 */
	private LinkedList rowset = null;
			
	
	/**
	 * Returns just an empty RESULT element when no row was found; if the joins yield more than one
	 * row, only the first is used.
	 */
	public StringBuilder getSMCallWritingViewToXML() {
		StringBuilder xml = new StringBuilder();
		LinkedHashMap temp = null;
		
		
		xml.append("<RESULT>\n");
		
		if(rowset.size() > 0) {
			temp = (LinkedHashMap)rowset.get(0);
			// A NULL column (the DECODEs below give NULL for '') is written as an empty text.
			for (Object key : temp.keySet()) if (temp.get(key) == null) temp.put(key, "");
			
			// The title and tutor comment lose their line breaks entirely, while the longer texts
			// below keep them as <br>.
			String title = temp.get("writing_title").toString().replaceAll("\r", "").replaceAll("\n", "");
			String tutor_comment = temp.get("tutor_comment").toString().replaceAll("\r", "").replaceAll("\n", "");
			String write_check_comment = temp.get("tutor_comment").toString().replaceAll("\r", "").replaceAll("\n", "<br>");
			// The <br> is added before escaping, so it is sent as escaped text. For example,
			// "a\nb" becomes "a<br>b" and then "a&lt;br&gt;b", which the XML parser reads back as
			// "a<br>b".
			String writing = temp.get("writing").toString().replaceAll("\r", "").replaceAll("\n", "<br>");
			String writing_check = temp.get("writing_check").toString().replaceAll("\r", "").replaceAll("\n", "<br>");
			// The CSS text keeps its newlines as they are and is only escaped.
			String writing_check_css = temp.get("writing_check_css").toString();
			String writing_check_comment = temp.get("write_check_comment").toString().replaceAll("\r", "").replaceAll("\n", "<br>");
			String write_finish = temp.get("write_finish").toString().replaceAll("\r", "").replaceAll("\n", "<br>");
			String write_finish_yn = temp.get("write_finish_yn").toString();
			
			
			// & is replaced first; otherwise the &lt; produced by a later step would turn into
			// &amp;lt;.
			title = title.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
			tutor_comment = tutor_comment.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
			write_check_comment = write_check_comment.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
			writing = writing.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
			writing_check = writing_check.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
			writing_check_css = writing_check_css.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
			writing_check_comment = writing_check_comment.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
			write_finish = write_finish.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
			
			xml.append("	<WRITE>\n");
			// The name columns are escaped in the same way as above; the dates go in as they are.
			xml.append("		<ACADEMY_NAME>" + temp.get("academy_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "</ACADEMY_NAME>\n");
			xml.append("		<CLASS_NAME>" + temp.get("class_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "</CLASS_NAME>\n");
			xml.append("		<USER_NAME>" + temp.get("user_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "</USER_NAME>\n");
			xml.append("		<CALL_TUTOR_NAME>" + temp.get("call_tutor_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "</CALL_TUTOR_NAME>\n");
			// The dates are already 'YYYY-MM-DD' text from TO_CHAR, and an empty date is written
			// as an empty element.
			xml.append("		<CALL_DT>" + temp.get("call_dt") + "</CALL_DT>\n");
			xml.append("		<WRITING_DT>" + temp.get("writing_dt") + "</WRITING_DT>\n");
			xml.append("		<WRITING_TITLE>" + title + "</WRITING_TITLE>\n");
			xml.append("		<TUTOR_COMMENT>" + tutor_comment + "</TUTOR_COMMENT>\n");
			xml.append("		<WRITING>" + writing + "</WRITING>\n");
			// The CSS text is sent only when writing_yn and check_yn are both Y and the CSS column
			// is non-empty; otherwise the plain writing_check text goes into the same tag. For
			// example, a row whose WRITE_CHECK_CD is not 2E gets an empty CSS column from the
			// DECODE, so it takes the else branch, and because writing_check is empty too, the tag
			// is empty.
			if(temp.get("writing_yn").equals("Y") && temp.get("check_yn").equals("Y") && !temp.get("writing_check_css").equals("")) {
				xml.append("		<WRITING_CHECK_CSS>" + writing_check_css + "</WRITING_CHECK_CSS>\n");	
			} else {
				xml.append("		<WRITING_CHECK_CSS>" + writing_check + "</WRITING_CHECK_CSS>\n");
			}
			xml.append("		<WRITE_CHECK_COMMENT>" + writing_check_comment + "</WRITE_CHECK_COMMENT>\n");
			xml.append("		<WRITE_FINISH>" + write_finish + "</WRITE_FINISH>\n");
			// The finish flag is written without escaping.
			xml.append("		<WRITE_FINISH_YN>" + write_finish_yn + "</WRITE_FINISH_YN>\n");
			xml.append("	</WRITE>\n");
		}
		
		xml.append("</RESULT>\n");
		
		return xml;
	}
	
	/**
	 * Loads one CALL_TIME_TRX row by RAWID into rowset. On any exception it logs and leaves rowset
	 * empty.
	 */
	public void setResult(String call_time_trx_rawid) {
		// Holds the one bind value for the ? in the WHERE clause.
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			// A new DAS3 is created on each call, using the configured database name.
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql  = "";
			sql += "SELECT AM.NAME ACADEMY_NAME, CM.CLASS_NAME, UM.NAME||'('||UM.USER_ID||')' USER_NAME, CT3.NAME CALL_TUTOR_NAME, TO_CHAR(CT.CALL_DT, 'YYYY-MM-DD') CALL_DT, TO_CHAR(CT.WRITING_SUBMIT_DT, 'YYYY-MM-DD') WRITING_DT, CT.WRITING_TITLE, CT.TUTOR_COMMENT, DECODE(CT.WRITING_YN, 'Y', CT.WRITING, '') WRITING, ";
			sql += "DECODE(CT.WRITE_CHECK_CD, '2E', CT.WRITING_CHECK, '') WRITING_CHECK, DECODE(CT.WRITE_CHECK_CD, '2E', CT.WRITING_CHECK_CSS, '') WRITING_CHECK_CSS, CT.WRITE_CHECK_COMMENT, CT.WRITE_FINISH, CT.WRITING_YN, CT.CHECK_YN, CT.WRITE_FINISH_YN ";
			sql += "FROM CALL_TIME_TRX CT ";
			sql += "INNER JOIN USER_MST UM ON UM.RAWID = CT.USER_RAWID ";
			// The class joins are LEFT, so a user with no class link still gives a row with an
			// empty class name. The user, academy, call time and tutor joins are INNER, so a
			// missing row in any of them gives no result.
			sql += "LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID ";
			sql += "LEFT JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID ";
			sql += "INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID ";
			sql += "INNER JOIN CALL_TIME_MST CT2 ON CT2.RAWID = CT.CALL_TIME_RAWID ";
			sql += "INNER JOIN CALL_TUTOR_MST CT3 ON CT3.RAWID = CT.CALL_TUTOR_RAWID ";
			sql += "WHERE CT.RAWID = ? ";
			
			dataList.add(call_time_trx_rawid);
			
			rowset = das.select(null, sql, dataList);
			
		} catch(Exception e) {
			rowset = new LinkedList();
			logger.error(e);
		}
		
	}
	
}
