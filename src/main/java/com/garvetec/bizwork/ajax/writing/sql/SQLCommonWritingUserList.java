/*
 * Builds an XML list of user names for one writing record, each shown as "name[user id]". The
 * writing type "C" matches WRITING_CLASS_TRX_RAWID, and any other type matches the
 * WRITING_USER_TRX rawid. Each query unions users linked through class membership with users
 * marked WRITING_YN 'Y', both limited to undeleted rows. Each name becomes a LIST element under
 * RESULT, or a single NOLIST element is written when none is found.
 */
package com.garvetec.bizwork.ajax.writing.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * return xml 생성
 */
public class SQLCommonWritingUserList {

	private String sql = "";
	private Logger logger = Logger.getLogger(getClass());
	private DAS3 das = null;
	
	public StringBuilder getCommonUserList(String writing_type, String common_writing_rawid){
		StringBuilder xml =  new StringBuilder();
		LinkedList rowset = new LinkedList();
		LinkedList<String> llDataList = new LinkedList<String>();
		
		// Any failure inside, including a null writing_type, is logged and rethrown as a
		// RuntimeException, so the caller gets either the full XML or an exception.
		try{
			das = new DAS3( AppConfig.getInstance().getDBName() );	 
			
			if(writing_type.equals("C")){	    			
				
				sql = "/* use:WEB; method-name:" +this.getClass().getName() +" */ \n " 
					+ "SELECT UM.NAME||'['||UM.USER_ID||']' USER_NAME FROM WRITING_USER_TRX WU  \n "
					+ "INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID  \n " 
					+ "INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID = UM.RAWID AND WU.CLASS_RAWID = CLM.CLASS_RAWID  \n "
					+ "WHERE WU.WRITING_CLASS_TRX_RAWID = ? AND WU.DEL_YN = ?  \n " 
					+ "UNION  \n "
					+ "SELECT UM.NAME||'['||UM.USER_ID||']' USER_NAME  \n "
					+ "FROM WRITING_USER_TRX WU    \n "
					+ "INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID   \n "
					+ "WHERE WRITING_YN = 'Y'  \n "  
						+ "AND WRITING_CLASS_TRX_RAWID = ?  AND WU.DEL_YN = ? ";
										    				
    			// Binding order follows the placeholders: the id and "N" for the first SELECT,
    			// then the same pair for the second.
    			llDataList.add( common_writing_rawid );
    			llDataList.add("N");
    			llDataList.add( common_writing_rawid );
    			llDataList.add("N");
    			
			}else{	
				
				sql = "/* use:WEB; method-name:" +this.getClass().getName() +" */ \n "
					+ "SELECT UM.NAME||'['||UM.USER_ID||']' USER_NAME   \n "
					+ "FROM WRITING_USER_TRX WU   \n "
					+ "INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID  \n "
					+ "INNER JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID = UM.RAWID AND WU.CLASS_RAWID = CLM.CLASS_RAWID   \n "
					+ "WHERE WU.RAWID = ? AND WU.DEL_YN = ?  \n "
					+ "UNION  \n "
					+ "SELECT UM.NAME||'['||UM.USER_ID||']' USER_NAME   \n "
					+ "FROM WRITING_USER_TRX WU   \n "
					+ "INNER JOIN USER_MST UM ON UM.RAWID = WU.USER_RAWID  \n "
					+ "WHERE WRITING_YN = 'Y'  \n "
					+ "AND WU.RAWID = ? AND WU.DEL_YN = ?";
				
    			llDataList.add(common_writing_rawid);
    			llDataList.add("N");
    			llDataList.add(common_writing_rawid);
    			llDataList.add("N");
			}
       		
       		// UNION drops duplicates, so a user matched by both SELECTs appears once.
       		rowset = das.select(null, sql, llDataList );
       		
			xml.append("<RESULT>\n");
			
			for(int i = 0; i<rowset.size(); i++){
				LinkedHashMap lhTemp = (LinkedHashMap)rowset.get(i);
				// Names are escaped because they sit inside a double-quoted attribute;
				// String.valueOf writes a null value as "null".
				xml.append("\t<LIST user_name=\"" + escapeXml(lhTemp.get("user_name")) + "\" />\n");
			}
			
			if(rowset.size() == 0){
				xml.append("\t<NOLIST user_name=\"검색 결과가 없습니다.\"/>\n");
			}
			
			xml.append("</RESULT>\n");
			
		}catch(Exception e){ logger.error(e); throw new RuntimeException(e); }

		return xml;
		
	}
	
	// 속성값에 넣을 문자열의 XML 특수문자 처리
	private String escapeXml(Object value){
		String text = String.valueOf(value);
		// "&" is replaced first so the entities added afterwards are not escaped twice; e.g. a<"b"
		// becomes a&lt;&quot;b&quot;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
}
