/*
 * Counts the distinct partner companies, limited to PARTNER_MST rows with DEL_YN 'N' and SELECT_YN
 * 'Y', that publish any book in a comma-separated list of BOOK_MST rawids, and returns the count
 * as a string.
 */
package com.garvetec.bizwork.ajax.academy.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLCompanyCount{
	
	private Logger logger = Logger.getLogger(this.getClass());
	private DAS3 das = null;
	
	private String sql = "";
	
	// 전달된 교재 목록에 해당하는 출판사 개수 반환
	public String getBillCompanyCnt(String right_list){
		
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		
		String company_count = "0";
		
		try{
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// 쉼표로 구분된 교재 rawid 목록을 바인드 변수로 변환
			String[] rawids = (right_list == null) ? new String[] { "" } : right_list.split(",");
			StringBuilder placeholders = new StringBuilder();
			for(String rawid : rawids){
				String value = rawid.trim();
				// Each item is trimmed and one pair of surrounding single quotes is removed, then
				// bound as a parameter: "'12', 34" gives "IN (?,?)" bound to "12" and "34".
				if(value.length() >= 2 && value.startsWith("'") && value.endsWith("'")){
					value = value.substring(1, value.length() - 1);
				}
				if(placeholders.length() > 0){
					placeholders.append(",");
				}
				placeholders.append("?");
				dataList.add(value);
			}
			
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */ "
				+ "SELECT COUNT(DISTINCT PM.COMPANY_CD) COMPANY_CNT FROM BOOK_MST BM "
				+ "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.DEL_YN = 'N' AND PM.SELECT_YN = 'Y' "
				+ "WHERE BM.RAWID IN ("+ placeholders +") ";
			
			rowset = das.select(null, sql, dataList);
			
			// company_count stays "0" when no row comes back or the query throws.
			if(rowset.size() > 0){
				company_count = ((LinkedHashMap<?, ?>)rowset.get(0)).get("company_cnt").toString();
			}
			
		} catch(Exception e){
			logger.error(e);
		}
		
		return company_count;
	}
	
}
