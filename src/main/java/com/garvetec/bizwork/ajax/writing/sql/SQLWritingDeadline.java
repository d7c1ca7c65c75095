/*
 * Changes the subject dates of writing assignments and lists selected assignments as XML. Ids
 * arrive comma-separated and tagged: an id containing "C" names a class-wide entry in
 * WRITING_CLASS_TRX, and any other id names an individual entry in WRITING_USER_TRX.
 * getSelectedList returns rows carrying the same "C:"/"E:" tags. Both public methods open a new
 * DAS3 on the configured database and keep it, along with the last SQL text, in instance fields.
 */
package com.garvetec.bizwork.ajax.writing.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLWritingDeadline {
	private Logger logger = Logger.getLogger(this.getClass());
	
	private DAS3 das = null;
	private String sql = "";

	/**
	 * Pairs the i-th id with the i-th date and runs every update in one transaction. Returns 1
	 * after commit, or 0 after logging and rollback when any step throws, including a date list
	 * shorter than the id list. Example: ids "C:4,E:9" set class entry 4, and every user row whose
	 * WRITING_CLASS_TRX_RAWID is 4, to the first date, then set user row 9 to the second date.
	 */
	public int updateSubjectDt(String rawid_list, String subject_dt_list) {
		int iResult = 0;
		Connection conn = null;
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			LinkedList<LinkedHashMap<String, String>> commonUpdateList = new LinkedList<LinkedHashMap<String,String>>();
			LinkedList<LinkedHashMap<String, String>> eachUpdateList = new LinkedList<LinkedHashMap<String,String>>();
			
			LinkedList<LinkedList<String>> commonDataList = new LinkedList<LinkedList<String>>();
			LinkedList<LinkedList<String>> eachDataList = new LinkedList<LinkedList<String>>();
			
			String[] arr_rawid_list = rawid_list.split(",");
			String[] arr_subject_dt_list = subject_dt_list.split(",");
			
			for (int i = 0; i < arr_rawid_list.length; i++) {
				// each entry is updated on its own, so common and individual ids never share a WHERE clause
				commonUpdateList.clear();
				eachUpdateList.clear();
				commonDataList.clear();
				eachDataList.clear();

				LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
				LinkedList<String> tempList = new LinkedList<String>();
				
				// In the class branch one map and one bind list serve both tables, so the class
				// row and its user rows get the same date.
				temp.put("SUBJECT_DT", arr_subject_dt_list[i]);
				// Any "C" anywhere in the id selects the class branch, but only the "C:" prefix is
				// stripped before binding.
				if(arr_rawid_list[i].indexOf("C") != -1) {
					commonUpdateList.add(temp);
					tempList.add(arr_rawid_list[i].replace("C:", ""));
					commonDataList.add(tempList);
					
					eachUpdateList.add(temp);
					eachDataList.add(tempList);
					
					if(commonUpdateList.size() > 0) {
						das.batchUpdate(conn, "WRITING_CLASS_TRX", commonUpdateList, "WHERE RAWID = ?", commonDataList);
					}
					if(eachUpdateList.size() > 0) {
						// Cascades the date to every user row created from this class entry,
						// matched on WRITING_CLASS_TRX_RAWID rather than on RAWID.
						das.batchUpdate(conn, "WRITING_USER_TRX", eachUpdateList, "WHERE WRITING_CLASS_TRX_RAWID = ?", eachDataList);
					}
				}else {
					eachUpdateList.add(temp);
					tempList.add(arr_rawid_list[i].replace("E:", ""));
					eachDataList.add(tempList);
					
					if(eachUpdateList.size() > 0) {
						das.batchUpdate(conn, "WRITING_USER_TRX", eachUpdateList, "WHERE RAWID = ?", eachDataList);
					}
				}	
			}
			iResult = 1;

			// Nothing is visible before this commit, so a failure in a later iteration also undoes
			// the updates of all earlier ones.
			das.commit(conn);
		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
		}
		return iResult;
	}

	/**
	 * Splits the tagged ids into two IN lists and returns a RESULT document with one ROW per
	 * matched entry. Any failure is logged and rethrown as a RuntimeException, so the caller never
	 * receives partial XML.
	 */
	public StringBuilder getSelectedList(String select_rawid) {
		LinkedList rowset = new LinkedList();
		LinkedHashMap temp;
		StringBuilder xml = new StringBuilder();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			String[] rawid_list = select_rawid.split(",");
			LinkedList<String> dataList = new LinkedList<String>();
			LinkedList<String> eachDataList = new LinkedList<String>();
			// Each IN list starts with one placeholder bound to "0", so neither list is empty when
			// all ids are of one kind. Example: "C:10,E:7,C:12" gives common "?,?,?" bound to
			// 0,10,12 and each "?,?" bound to 0,7, so the final binds are 0,10,12,0,7.
			String common_list = "?";
			String each_list = "?";
			dataList.add("0");
			eachDataList.add("0");
			for (int i = 0; i < rawid_list.length; i++) {
				if (rawid_list[i].indexOf("C") != -1) {
					common_list = common_list.concat(",?");
					// Binds the text after the first colon; an id without a colon throws and
					// surfaces as the RuntimeException.
					dataList.add(rawid_list[i].split(":")[1]);
				} else {
					each_list = each_list.concat(",?");
					eachDataList.add(rawid_list[i].split(":")[1]);
				}
			}
			// common ids are bound before individual ids
			dataList.addAll(eachDataList);

			// Each branch prefixes RAWID with "C:" or "E:", matching the id format updateSubjectDt
			// accepts. Rows sort by division label, then class name, then the formatted date
			// string.
			sql = "/* use:WEB; method-name:" + getClass().getName() + " */" +
			"SELECT * FROM ( " +
			"    SELECT 'C:'||WC.RAWID RAWID, CM.CLASS_NAME, BM.BOOK_NAME " +
			"    , CM2.NAME WRITING_TYPE_NAME, WC.WRITING_TITLE, TO_CHAR(WC.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT " +
			"    , '공통' WRITING_DIV " +
			"    FROM WRITING_CLASS_TRX WC " +
			"    INNER JOIN CLASS_MST CM ON CM.RAWID = WC.CLASS_RAWID " +
			"    LEFT JOIN BOOK_MST BM ON BM.RAWID = WC.BOOK_RAWID " +
			"    INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'WRITING_TYPE_CD' AND CM2.CODE = WC.WRITING_TYPE_CD " +
			"    WHERE WC.RAWID IN ("+ common_list +") " +
			"    UNION ALL " +
			"    SELECT 'E:'||WU.RAWID RAWID, CM.CLASS_NAME, BM.BOOK_NAME " +
			"    , CM2.NAME WRITING_TYPE_NAME, WU.WRITING_TITLE, TO_CHAR(WU.SUBJECT_DT, 'YYYY-MM-DD') SUBJECT_DT " +
			"    , '개별' WRITING_DIV " +
			"    FROM WRITING_USER_TRX WU " +
			"    INNER JOIN CLASS_MST CM ON CM.RAWID = WU.CLASS_RAWID " +
			"    LEFT JOIN BOOK_MST BM ON BM.RAWID = WU.BOOK_RAWID " +
			"    INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'WRITING_TYPE_CD' AND CM2.CODE = WU.WRITING_TYPE_CD " +
			"    WHERE WU.RAWID IN ("+ each_list +") " +
			") ORDER BY WRITING_DIV, CLASS_NAME, SUBJECT_DT ";
			rowset = das.select(null, sql, dataList);
			
			
			xml.append("<RESULT>\n");
			for(int i=0; i < rowset.size(); i++) {
				temp = (LinkedHashMap) rowset.get(i);
				
				// The title is handled apart from the other columns: null becomes an empty
				// attribute, and double quotes turn into single quotes before escaping.
				String writing_title=(String)temp.get("writing_title");	//writing_title	글제목

				xml.append("\t<ROW " +
						"rawid=\""+escapeXml(temp.get("rawid"))+"\" " +
						"class_name=\""+escapeXml(temp.get("class_name"))+"\" " +	//class_name	지정클래스
						"book_name=\""+escapeXml(temp.get("book_name"))+"\" " +	//book_name	교재명
						"writing_type_name=\""+escapeXml(temp.get("writing_type_name"))+"\" " +	//writing_type_name	글유형
						"writing_title=\""+escapeXml(writing_title == null ? "" : writing_title.replaceAll("\"", "\'"))+"\" " +	//writing_title 글제목
						"subject_dt=\""+escapeXml(temp.get("subject_dt"))+"\" " +	//subject_dt	주제일
						"writing_div=\""+escapeXml(temp.get("writing_div"))+"\" " +	//writing_div	공통, 개별 구분
						"/>\n");
			}
			xml.append("</RESULT>\n");
		} catch (Exception e) {
			logger.error(e);
			throw new RuntimeException(e);
		}
		return xml;
	}

	/**
	 * String.valueOf turns a null column value, such as a missing book name from the LEFT JOIN,
	 * into the text "null" before CommonUtil's XML escaping runs.
	 */
	private String escapeXml(Object value) {
		return CommonUtil.replaceXMLEscape(String.valueOf(value));
	}
}
