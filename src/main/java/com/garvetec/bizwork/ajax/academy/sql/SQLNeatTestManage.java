/*
 * Builds XML fragments for a student-selection screen from database lookups: an academy record,
 * the academy's classes of kind NC, and two student lists drawn from those classes. Each public
 * method opens a new DAS3 on the configured database, builds parameterised SQL in the shared sql
 * field, binds values in a LinkedList whose order must match the ? marks, and turns each returned
 * row into one self-closing element with escaped attribute text. The left list leaves out the
 * comma-separated student ids passed in, and the right list keeps only them. Failures are logged
 * and whatever XML was built so far is returned.
 */
package com.garvetec.bizwork.ajax.academy.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLNeatTestManage {
	/**
	 * Replaced by a fresh DAS3 at the start of every public method, so calls on one instance share
	 * this field.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Splits a comma-separated id list and trims each entry, so "10, 11" gives ["10","11"]; an
	 * empty string gives one empty entry, and null throws.
	 */
	private LinkedList<String> splitIds(String list) {
		LinkedList<String> ids = new LinkedList<String>();
		for (String id : list.split(",")) {
			ids.add(id.trim());
		}
		return ids;
	}

	/**
	 * Returns count question marks joined by commas, e.g. 3 gives "?,?,?" and 0 gives "", for use
	 * inside an IN list.
	 */
	private String placeholders(int count) {
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				marks.append(",");
			}
			marks.append("?");
		}
		return marks.toString();
	}
    /**
     * Rebuilt by every public method before it queries, so it holds only the most recent
     * statement.
     */
    private String sql = "";

    //소속 Academy 조회
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public StringBuilder getAcademyInfo(String academy_rawid){
    	// Returns one ACADEMY element per matching, non-deleted academy row, or an empty builder
    	// when nothing matches or the query fails.
    	StringBuilder xml = new StringBuilder();
    	LinkedList<String> dataList = new LinkedList<String>();
    	LinkedList rowset = new LinkedList();
    	try{
    		das = new DAS3(AppConfig.getInstance().getDBName());
		    sql = "SELECT AM.RAWID ACADEMY_RAWID, AM.NAME ACADEMY_NAME, AM.USER_ID ACADEMY_ID" +
		    		"	FROM ACADEMY_MST AM" +
		    		"	WHERE RAWID = ?" +
		    		"	AND DEL_YN = ?" +
		    		"	";
    		// Bind order follows the ? marks: the academy rawid for RAWID, then "N" for DEL_YN.
    		dataList.add(academy_rawid);
    		dataList.add("N");
    		
    		rowset = das.select(null,sql,dataList);
    		LinkedHashMap temp = new LinkedHashMap();
			for (int i = 0; i < rowset.size(); i++) {
				temp = (LinkedHashMap) rowset.get(i);
				// Rows are read with lowercase keys matching the column aliases. Ampersand is
				// escaped first so the entities added by the later replacements are not escaped
				// again, e.g. A&B<C becomes A&amp;B&lt;C. A null name makes toString throw, which
				// ends the loop in the catch below with the earlier rows already appended.
				xml.append("\t<ACADEMY academy_rawid=\"" + temp.get("academy_rawid") + "\" academy_name=\"" + temp.get("academy_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" academy_id=\"" + temp.get("academy_id").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\"/>\n");
			}
    	}catch(Exception e){
    		// The exception is only logged, so callers cannot tell a failed query from an empty
    		// result.
    		logger.error(e);
    	}
    	
    	return xml;
    }
    
    // ACADEMY 반 조회(CLASS_KIND_CD = NC)
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public StringBuilder getClassInfo(String academy_rawid){
    	// Returns one CLASS element per class of the academy, sorted by class name by the query.
    	StringBuilder xml = new StringBuilder();
    	LinkedList<String> dataList = new LinkedList<String>();
    	LinkedList rowset = new LinkedList();
    	try{
    		das = new DAS3(AppConfig.getInstance().getDBName());
		    sql = "SELECT RAWID, CLASS_NAME FROM CLASS_MST" +
		    		"	WHERE ACADEMY_RAWID = ?" +
		    		"	AND CLASS_KIND_CD = ?" +
		    		"	AND DEL_YN = ?" +
		    		"	ORDER BY CLASS_NAME" +
		    		"	";
    		
    		// Three values for the three ? marks in order: academy rawid, class kind "NC", DEL_YN
    		// "N".
    		dataList.add(academy_rawid);
    		dataList.add("NC");
    		dataList.add("N");
    		
    		rowset = das.select(null,sql,dataList);
    		LinkedHashMap temp = new LinkedHashMap();
			for (int i = 0; i < rowset.size(); i++) {
				temp = (LinkedHashMap) rowset.get(i);
				xml.append("\t<CLASS rawid=\"" + temp.get("rawid") + "\" class_name=\"" + temp.get("class_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\"/>\n");
			}
    	}catch(Exception e){
    		logger.error(e);
    	}
    	
    	return xml;
    }
    
    // ACADEMY 반에 속한 STUDENT 조회(좌측 목록, 선택된 학생 제외)
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public StringBuilder getLeftStudent(String class_rawid, String sel_student_rawid, String company_cd){
    	// Lists the students of one NC class who have a consent row with member type "S" for the
    	// given company_cd, minus the students already chosen.
    	StringBuilder xml = new StringBuilder();
    	LinkedList<String> dataList = new LinkedList<String>();
    	LinkedList rowset = new LinkedList();
    	try{
    		das = new DAS3(AppConfig.getInstance().getDBName());
		    sql = "SELECT  UM.RAWID USER_RAWID, CM.CLASS_NAME, CM.RAWID CLASS_RAWID, UM.NAME, UM.USER_ID" +
		    		"	FROM CLASS_USER_LINK_MST CU" +
		    		"	INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID" +
		    		"	AND UM.DEL_YN = ?" +
		    		"	INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID" +
		    		"	AND CM.CLASS_KIND_CD = ?" +
		    		"	AND CM.DEL_YN = ?" +
		    		"	INNER JOIN PI_CONSENT_TRX PC ON PC.MEMBER_RAWID = UM.RAWID" +
		    		"	AND PC.MEMBER_TYPE_CD = ?" +
		    		"	AND PC.PROVIDER_DIVISION_CD = ?" +
		    		"	WHERE CU.CLASS_RAWID = ? AND CU.CLASS_KIND_CD = ?" +
		    		"	";
		    LinkedList<String> studentIds = new LinkedList<String>();
		    // Only a non-empty selection adds the NOT IN clause; an empty string would otherwise
		    // bind one empty id.
		    if (!"".equals(sel_student_rawid)) {
		    	studentIds = splitIds(sel_student_rawid);
		    	// For "10,11" this appends NOT IN (?,?), and the two ids are bound last, after the
		    	// seven fixed values.
		    	sql = sql.concat(" AND UM.RAWID NOT IN (" + placeholders(studentIds.size()) + ") ");
		    }
		    sql = sql.concat(
		    		" ORDER BY CM.CLASS_NAME, UM.NAME" +
		    		"	");

		    // These seven values match the ? marks in the join and WHERE clauses in the order they
		    // appear; changing the SQL means reordering this list.
		    dataList.add("N");
		    dataList.add("NC");
		    dataList.add("N");
		    dataList.add("S");
		    dataList.add(company_cd);
		    dataList.add(class_rawid);
		    dataList.add("NC");
		    dataList.addAll(studentIds);
		    
    		rowset = das.select(null,sql,dataList);
    		LinkedHashMap temp = new LinkedHashMap();
			for (int i = 0; i < rowset.size(); i++) {
				temp = (LinkedHashMap) rowset.get(i);
				// class_name goes through toString and throws on null, while name and user_id go
				// through String.valueOf and come out as the text "null".
				xml.append("\t<LEFT_USER rawid=\"" + temp.get("user_rawid") + "\" class_name=\"" + temp.get("class_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")  + "\" class_rawid=\"" + temp.get("class_rawid") + "\" name=\"" + String.valueOf(temp.get("name")).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" user_id=\"" + String.valueOf(temp.get("user_id")).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\"/>\n");
			}
    	}catch(Exception e){
    		logger.error(e);
    	}
    	
    	return xml;
    }
    
    
 // 우측 목록 조회
    @SuppressWarnings({ "rawtypes", "unchecked" })
	public StringBuilder getRightStudent(String sel_class_rawid, String sel_student_rawid, String company_cd){
    	// Lists the students of the given NC classes who have a consent row for company_cd,
    	// limited to the selected students when any are given.
    	StringBuilder xml = new StringBuilder();
    	LinkedList<String> dataList = new LinkedList<String>();
    	LinkedList rowset = new LinkedList();
    	try{
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		// The class list is not checked for empty input, so "" becomes one empty id bound to a
    		// single IN (?).
    		LinkedList<String> classIds = splitIds(sel_class_rawid);
		    sql = "SELECT  UM.RAWID USER_RAWID, CM.CLASS_NAME, CM.RAWID CLASS_RAWID, UM.NAME, UM.USER_ID" +
		    		"	FROM CLASS_USER_LINK_MST CU" +
		    		"	INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID" +
		    		"	AND UM.DEL_YN = ?" +
		    		"	INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID" +
		    		"	AND CM.CLASS_KIND_CD = ?" +
		    		"	AND CM.DEL_YN = ?" +
		    		"	INNER JOIN PI_CONSENT_TRX PC ON PC.MEMBER_RAWID = UM.RAWID" +
		    		"	AND PC.MEMBER_TYPE_CD = ?" +
		    		"	AND PC.PROVIDER_DIVISION_CD = ?" +
		    		"	WHERE CU.CLASS_RAWID IN (" + placeholders(classIds.size()) + ")" +
		    		"	AND CU.CLASS_KIND_CD = ?" +
		    		"	";
		    LinkedList<String> studentIds = new LinkedList<String>();
		    if (!"".equals(sel_student_rawid)) {
		    	studentIds = splitIds(sel_student_rawid);
		    	// Unlike the left list this keeps only the selected students; for "10,11" it
		    	// appends IN (?,?).
		    	sql = sql.concat("AND UM.RAWID IN (" + placeholders(studentIds.size()) + ")");
		    }
		    sql = sql.concat("ORDER BY CM.CLASS_NAME, UM.NAME" +
		    		"	");

		    dataList.add("N");
		    dataList.add("NC");
		    dataList.add("N");
		    dataList.add("S");
		    dataList.add(company_cd);
		    // Class ids fill the IN list between company_cd and the class kind, so they must be
		    // added after the fifth value and before "NC".
		    dataList.addAll(classIds);
		    dataList.add("NC");
		    dataList.addAll(studentIds);
		    
    		rowset = das.select(null,sql,dataList);
    		LinkedHashMap temp = new LinkedHashMap();
			for (int i = 0; i < rowset.size(); i++) {
				temp = (LinkedHashMap) rowset.get(i);
				xml.append("\t<RIGHT_USER rawid=\"" + temp.get("user_rawid") + "\" class_name=\"" + temp.get("class_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" class_rawid=\"" + temp.get("class_rawid") + "\" name=\"" + String.valueOf(temp.get("name")).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" user_id=\"" + String.valueOf(temp.get("user_id")).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\"/>\n");
			}
    	}catch(Exception e){
    		logger.error(e);
    	}
    	
    	return xml;
    }
}
