/*
 * Loads an academy's remaining SMS count once, in the constructor, and exposes it either as a
 * string or as a small XML fragment. The value stays fixed for the object's lifetime and stays "0"
 * when no row matches or the query fails.
 */
package com.garvetec.bizwork.sms.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSmsInfo {
	private Logger logger = Logger.getLogger(getClass());
	
	private DAS3 das = null;
	private String sql = "";

	private String remain_count = "0";
	private String academy_rawid = "";

	public SQLSmsInfo(String academy_rawid) {
		this.academy_rawid = academy_rawid;
		setRemainCount();
	}
	
	private void setRemainCount() {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT REMAIN_COUNT FROM SMS_ACADEMY_MST WHERE ACADEMY_RAWID = ?";
			dataList.add(academy_rawid);

			rowset = das.select(null, sql, dataList);
			
			if(rowset.size() != 0) {				
				// Only the first row is read, and the column is looked up by its lower-case key.
				remain_count = (String) ((LinkedHashMap) rowset.get(0)).get("remain_count");
			}
		} catch (Exception e) {
			logger.error(e);
		}
	}
	
	public String getRemainCount() {
		return remain_count;
	}
	
	//-- XML Type Return --//
	public StringBuilder getRemainCountXML() {
		StringBuilder xml = new StringBuilder();
		
		xml.append("<RESULT>");
		
		xml.append("	<SMS remain_count=\"" + this.remain_count + "\" />");
		
		xml.append("</RESULT>");
		
		return xml; 
	}
	
}
