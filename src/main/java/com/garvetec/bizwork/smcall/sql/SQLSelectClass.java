/*
 * Lists an academy's classes, as XML in getClassList or as raw rows in getAcademyClass. Both build
 * a LIKE pattern from the search text, add a tutor filter depending on user type, and append an
 * ORDER BY that orderClause has checked against a column-list pattern, since that part cannot be
 * bound as a parameter. Each call assigns a new DAS3 to the shared das field, and database errors
 * are logged and rethrown as RuntimeException.
 */
package com.garvetec.bizwork.smcall.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSelectClass{
	
	private Logger logger = Logger.getLogger(this.getClass());
	private DAS3 das = null;
	
	/**
	 * One sort item: a name of letters, digits, underscores or dots, optionally followed by
	 * ASC/DESC and NULLS FIRST/LAST, keywords case-insensitive.
	 */
	private static final String ORDER_ITEM = "[A-Za-z0-9_.]+(\\s+(?i:ASC|DESC))?(\\s+(?i:NULLS)\\s+(?i:FIRST|LAST))?";
	
	/**
	 * Returns the trimmed text only if it is a comma-separated list of ORDER_ITEMs, e.g.
	 * "CLASS_NAME DESC, RAWID"; anything else, such as text with parentheses or quotes, falls back
	 * to CLASS_NAME ASC. A null order throws on trim.
	 */
	private String orderClause(String order) {
		String value = order.trim();
		if(value.matches(ORDER_ITEM + "(\\s*,\\s*" + ORDER_ITEM + ")*")) {
			return value;
		}
		return "CLASS_NAME ASC";
	}
	
	/**
	 * 학원의 수업리스트 (교사는 본인 수업만)
	 * @param academy_rawid
	 * @param user_type
	 * @param user_rawid
	 * @param search_text
	 * @param order
	 * @return 수업 목록 XML
	 */
	public StringBuilder getClassList(String academy_rawid, String user_type, String user_rawid, String search_text, String order){
		
		StringBuilder xml = new StringBuilder();
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String> ();
	    LinkedList<Object> rowset = new LinkedList<Object>();	    
	    
	    // Defaulting here keeps a null order away from orderClause, which would throw on it.
	    if (order == null || order.equals("")){
	    	order = "CLASS_NAME ASC";
	    }
	    
	    // A lone % matches every class name; otherwise the text is matched as a substring, and any
	    // % or _ in it still acts as a wildcard.
	    if(CommonUtil.voidNull(search_text).equals("")){
	    	search_text = "%";
	    }else{
	    	search_text = "%" + search_text + "%";
	    }
	      
	    try{
	    	das = new DAS3(AppConfig.getInstance().getDBName());
	    	
	    	sql = "SELECT CM.RAWID, CM.CLASS_NAME FROM CLASS_MST CM WHERE CM.CLASS_KIND_CD = 'NC' AND CM.ACADEMY_RAWID = ? AND CM.CLASS_NAME LIKE ? ";

	    	dataList.add(academy_rawid);
	    	dataList.add(search_text);
	    	
	    	// Only type T is limited to its own classes; every other type sees all NC classes of
	    	// the academy.
	    	if(user_type.equals("T")){
				sql = sql.concat("AND CM.TUTOR_RAWID = ? ");
				dataList.add(user_rawid);
			}
	    				
	    	sql = sql.concat("ORDER BY " + orderClause(order));
	    				
	    	rowset = das.select( null, sql, dataList);
		    
		    xml.append("<RESULT>\n");
		    
		    LinkedHashMap<Object, Object> temp = null;
		    for(int i = 0; i < rowset.size(); i++){
		    	temp = (LinkedHashMap<Object, Object>) rowset.get(i);
		    	String class_name = temp.get("class_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
		    	xml.append("	<CLASS rawid=\"" + temp.get("rawid") + "\" class_name=\"" + class_name + "\" />\n");
		    }
		    
		    xml.append("</RESULT>\n");
		    
	    }catch(Exception e){
	    	logger.error(e);
	    	// Rethrowing means callers never receive a partial XML.
	    	throw new RuntimeException(e);
	    }
	    
	    return xml;
	}
	
	/**
	 * Returns row maps with RAWID, CLASS_NAME and OBJ_EVENT, where DECODE sets OBJ_EVENT to
	 * CHECKED for the row whose RAWID equals selected_class and to '' otherwise.
	 */
	public LinkedList<Object> getAcademyClass(String academy_rawid, String user_rawid, String user_type, String selected_class, String search_text, String order){
		LinkedList<Object> rowset = new LinkedList<Object> ();
		LinkedList<String> dataList = new LinkedList<String> ();

		String sql = "";
		String class_kind_cd = "NC";
		
		if(search_text.trim().equals("")){
			search_text = "%";
		}else{
			// Percent signs are stripped from the search text, so % typed in never acts as a
			// wildcard; underscores still match any single character.
			search_text = "%" + search_text.replaceAll("%", "") + "%";
		}
			
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// Binds follow placeholder order: selected class for DECODE, then academy, kind and
			// pattern.
			sql =  "SELECT RAWID, CLASS_NAME, DECODE(RAWID, ?, 'CHECKED', '') OBJ_EVENT FROM CLASS_MST WHERE ACADEMY_RAWID = ? AND CLASS_KIND_CD = ? AND CLASS_NAME LIKE ? ";
			dataList.add(selected_class);
			dataList.add(academy_rawid);
			dataList.add(class_kind_cd);
			dataList.add(search_text);
			
			//A, AT 유형은 학원 전체 수업 조회
			if(user_type.equals("A") || user_type.equals("AT")) {
				sql = sql.concat("AND ACADEMY_RAWID = ? ");
				dataList.add(academy_rawid);
			}
			//그 외는 본인 수업만 노출
			else {
				sql = sql.concat("AND TUTOR_RAWID= ? ");
				dataList.add(user_rawid);
			}

		  	// The sort text passes through orderClause because it is concatenated into the SQL
		  	// rather than bound.
		  	sql = sql.concat("ORDER BY " + orderClause(order));
		  	
		  	rowset = das.select( null, sql, dataList);
		    
		}catch(Exception e){
	    	logger.error(e);
	    	throw new RuntimeException(e);
	    }
		
		return rowset;
	}
}
