/*
 * Sums one academy's unpaid, undeleted receivable rows in a single query. It returns their ids
 * joined by commas together with the bill total. On no rows, or on any failure (which is only
 * logged), the map comes back empty.
 */
package com.garvetec.bizwork.common.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class AcademyOutstandingMount {

	/**
	 * 학원 미납금 조회
	 */
	public static LinkedHashMap<String, Object> getOutstandingMount(String academy_rawid) 
	{
		LinkedHashMap<String , Object> outstandingMount = new LinkedHashMap<String, Object>();
		DAS3 das = null;
		Logger logger = Logger.getLogger("com.smeng.common.sql.AcaddemyOutstandingMount.getOutstandingMount");
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<Object, Object> temp;
		try {
			das = new DAS3(AppConfig.getInstance ().getDBName());

			sql =  "SELECT RAWID, BILL " +
					"FROM ACADEMY_RECEVABLE_MST " +
					"WHERE ACADEMY_RAWID = ? AND PAY_YN = ? AND DEL_YN = ?";
			
			dataList.add(academy_rawid);
			dataList.add("N");
			dataList.add("N");
			
			LinkedList<Object> rowset = das.select(null, sql, dataList);

			String temp_rawid = "";
			int total_bill = 0; 
			for (int i = 0; i < rowset.size(); i++) {
				temp = (LinkedHashMap<Object, Object> ) rowset.get(i);
				
				// Each id gets a leading comma. Ids 5 and 9 give ",5,9", which substring(1) later
				// turns into "5,9"; bills 1000 and 2500 give total_bill 3500.
				temp_rawid += "," + temp.get("rawid");
				total_bill += Integer.parseInt( temp.get("bill").toString() );
			}
			
			// An empty id string means no rows were read, so neither key is put and the caller
			// gets an empty map.
			if( !temp_rawid.equals("") )
			{
				outstandingMount.put("rawid", temp_rawid.substring(1));
				outstandingMount.put("total_bill", total_bill);
			}
		
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return outstandingMount;
	}
	
	
}
