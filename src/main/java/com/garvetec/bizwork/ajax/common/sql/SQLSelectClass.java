/*
 * Looks up an academy's classes of kind "NC", filtered by a name search and by the user's role.
 * getClassList returns them as a CLASS XML fragment; getAcademyClass returns rows with the
 * selected class marked. Both pass the caller's sort text through orderClause before appending it.
 * Both log failures and rethrow them wrapped in RuntimeException, unlike the other lookups in this
 * package, which return empty results.
 */
package com.garvetec.bizwork.ajax.common.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSelectClass
{	
	private Logger logger = Logger.getLogger(getClass());
	
	private DAS3 das = null;
			
	/**
	 * @함수 클래스 리스트 가져오기
	 */
	
	public StringBuilder getClassList(String academy_rawid, String user_type, String user_rawid, String search_text, String order)
	{
		// XML 결과값
		StringBuilder xml = new StringBuilder();
		String sql ="";
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		if(order==null||order.equals("")){
			order="CLASS_NAME ASC";
		}
		
		// 검색어 "%" 추가
		if(CommonUtil.voidNull(search_text).equals("")) search_text = "%";
		else search_text = "%"+search_text+"%";
				
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT CM.RAWID, CM.CLASS_NAME FROM CLASS_MST CM "
				+ "WHERE CM.CLASS_KIND_CD = 'NC' "
				+ "AND CM.ACADEMY_RAWID = ? AND CM.CLASS_NAME LIKE ? ";
			
			dataList.add(academy_rawid);
			dataList.add(search_text);

			// Only user type "T" is limited to classes whose TUTOR_RAWID is the user; every other
			// type sees all of the academy's matching classes. Here a % typed in the search stays
			// in the pattern and acts as a wildcard.
			if(user_type.equals("T")) {
				sql = sql.concat("AND CM.TUTOR_RAWID = ? ");
				dataList.add(user_rawid);
			}
			
			sql = sql.concat("ORDER BY "+orderClause(order));
			
			rowset = das.select(null, sql, dataList);
			
			xml.append("<RESULT>\n");
			
			for(int i = 0; i < rowset.size(); i++)
			{
				@SuppressWarnings("unchecked")
				LinkedHashMap<Object, Object> temp =(LinkedHashMap<Object, Object>) rowset.get(i);
				
				String class_name = temp.get("class_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
				
				xml.append("\t<CLASS rawid=\""+temp.get("rawid")+"\" class_name=\""+class_name+"\" />\n");
			}
			
			xml.append("</RESULT>\n");
			
		} catch (Exception e) {
			logger.error(e);
			throw new RuntimeException(e);
		}
		
		return xml;
	}
	
	/**
	 * @함수 학원 클래스 가져오기
	 */
	
	public LinkedList getAcademyClass(String academy_rawid, String user_rawid, String user_type, String selected_class, String search_text, String order)
	{
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		String class_kind_cd = "NC";
		// 검색어 루틴
		if(search_text.trim().equals(""))
		{
			search_text = "%";
		}else{
			// Percent signs typed by the user are removed before wrapping, so "a%b" searches for
			// names containing "ab".
			search_text = "%"+search_text.replaceAll("%","")+"%";
		}
		
		try {
		
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// DECODE gives 'CHECKED' for the row whose RAWID equals selected_class and an empty
			// value for the rest, which lets the caller preselect that class.
			sql = "SELECT RAWID, CLASS_NAME, DECODE(RAWID, ?, 'CHECKED', '') OBJ_EVENT FROM CLASS_MST "
				+ "WHERE ACADEMY_RAWID = ? AND CLASS_KIND_CD = ? "
				+ "AND CLASS_NAME LIKE ? ";
			
			dataList.add(selected_class);
			dataList.add(academy_rawid);
			dataList.add(class_kind_cd);
			dataList.add(search_text);
			
			// Types "A" and "AT" repeat the academy condition, which narrows nothing further; any
			// other type sees only the classes it tutors.
			if(user_type.equals("A")||user_type.equals("AT")){
				sql = sql.concat("AND ACADEMY_RAWID = ? ");
				dataList.add(academy_rawid);
			}else{
				sql = sql.concat("AND TUTOR_RAWID= ? ");
				dataList.add(user_rawid);
			}
		
			
			sql = sql.concat("ORDER BY "+orderClause(order));

			rowset = das.select(null, sql,dataList);
			
		} catch (Exception e) {
			logger.error(e);
			throw new RuntimeException(e);
		}
		
		return rowset;
	}
	
	private static String orderClause(String order)
	{
		// ORDER BY takes no bind value, so the text is placed in the statement only if it is a
		// comma-separated list of column names, each optionally followed by ASC or DESC in any
		// case. "cm.class_name desc, rawid" passes; "NAME(1)" or a blank value falls back to
		// CLASS_NAME ASC.
		String column = "[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:ASC|DESC))?";
		if (order != null && order.trim().matches(column + "(\\s*,\\s*" + column + ")*")) {
			return order.trim();
		}
		return "CLASS_NAME ASC";
	}
}
