/*
 * Reads an academy's remaining counts for two writing services once, at construction, and exposes
 * them as strings or as a small XML fragment. Both counts default to "0". They keep that value
 * when no WRITING_ACADEMY_MST row matches or when the query fails, since errors are only logged.
 */
package com.garvetec.bizwork.ajax.writing.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLRemainCount {

	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	private String sql = "";
	private String academy_rawid = "";
	private String beyond_count = "0";
	private String smcall_count = "0";
	
	/**
	 * Builds the XML from values the constructor already loaded; it runs no query of its own.
	 */
	public StringBuilder getRemainCount(){
		
		StringBuilder xml =  new StringBuilder();
		
		xml.append("<WRITING_REMAIN_COUNT>\n");
		xml.append("\t<BEYOND>" + beyond_count + "</BEYOND>\n");
		xml.append("\t<SMCALL>" + smcall_count + "</SMCALL>\n");
		xml.append("</WRITING_REMAIN_COUNT>\n");
		
		return xml;
	}
	
	public String getSmcallCount(){
		return smcall_count;
	}
	
	public String getBeyondCount(){
		return beyond_count;
	}
	
	private void setRemainCount(){
				
       	LinkedList<String> dataList = new LinkedList<String>();
       	LinkedList	rowset		= null;
       	
    	try{  
    		das = new DAS3( AppConfig.getInstance().getDBName() );
	    	
    		// NVL makes null counts come back as 0, so toString below has a value; only the first
    		// row is read, using lower-case keys.
    		sql = "SELECT NVL(BE_REMAIN_CNT, 0) BE_REMAIN_CNT, NVL(SMCALL_REMAIN_CNT, 0) SMCALL_REMAIN_CNT FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = ?";
    		dataList.add(academy_rawid);
	    	rowset = das.select(null, sql, dataList);
	    	
	    	if(rowset.size()>0){
	    		LinkedHashMap temp = (LinkedHashMap)rowset.get(0);
	    		beyond_count = temp.get("be_remain_cnt").toString();
	    		smcall_count = temp.get("smcall_remain_cnt").toString();
	    	}
	    	
	    	
	    	
    	}catch(Exception e){
    		logger.error(e);
    	}
    	
	}
	
	public SQLRemainCount(String academy_rawid){
		this.academy_rawid = academy_rawid;
		
		setRemainCount();
	}
	
}
