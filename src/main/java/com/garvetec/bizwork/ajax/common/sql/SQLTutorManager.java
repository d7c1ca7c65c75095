/*
 * Looks up tutors in TUTOR_MST and renders them as an XML fragment of TUTOR elements inside a
 * RESULT element. Users of type "A" or "AT" get every undeleted tutor of their academy whose name
 * matches the search text, while any other type gets only the tutor row whose rawid is their own
 * user rawid.
 */
package com.garvetec.bizwork.ajax.common.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLTutorManager 
{
	/**
	 * Reassigned on every call, so one instance keeps the connection object from its most recent
	 * lookup.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	private String sql = "";
	public StringBuilder getTutorListToXML(String user_type, String academy_rawid, String user_rawid, String search_text)
	{
		StringBuilder xml = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		
		// Turns the search text into a LIKE pattern: "kim" becomes "%kim%", and null or "" becomes
		// "%", which matches every name.
		if(search_text != null && !search_text.equals("")) search_text = "%"+search_text+"%";
		else search_text = "%";
		
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Any type other than "A" or "AT" takes the else branch, which ignores search_text
			// entirely.
			if(user_type.equals("A") || user_type.equals("AT")){ /** 원장, 원장+담임은 해당 학원의 강사 목록 불러옴 */
		        sql = "SELECT RAWID, NAME FROM TUTOR_MST WHERE ACADEMY_RAWID = ? AND DEL_YN = 'N' AND NAME LIKE ?";
		        dataList.add(academy_rawid);
		        dataList.add(search_text);
			}
			else{
		        sql = "SELECT RAWID, NAME FROM TUTOR_MST WHERE RAWID = ? AND DEL_YN = 'N' ";
		        dataList.add(user_rawid);				
			}
	        rowset = das.select(null, sql, dataList);
	        // With no rows, or when any step throws, the builder comes back empty with no RESULT
	        // element.
	        if (rowset.size() > 0) 
	        {
	        	xml.append("<RESULT>\n");
	            for (int i=0; i < rowset.size(); i++)
	            {
	            	LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
		            xml.append("\t<TUTOR rawid=\""+temp.get("rawid")+"\" name=\""+temp.get("name")+"\" />\n");
	            }
	            xml.append("</RESULT>\n");
	        }
		}
		catch(Exception e)	{	logger.error(e);	}
		return xml;
	}
}
