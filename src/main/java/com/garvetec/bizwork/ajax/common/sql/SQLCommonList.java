/*
 * Reads the partners that are not marked deleted for a combo box, and switches an academy's
 * study-tool rows in ACADEMY_TEST_MST on or off. Each method builds a fresh DAS3 for the
 * configured database and stores it in the das field. Values are bound positionally through one
 * list that is cleared before every statement. setLearning handles a fixed pair of categories: the
 * given index, then the same index with "MID" appended. setLearning_YS handles the categories
 * listed in the "set_tool" configuration value, and can reactivate an existing row instead of only
 * inserting.
 */
package com.garvetec.bizwork.ajax.common.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLCommonList
{
	private DAS3 das = null;//DAS 객체
	private Logger logger = Logger.getLogger(getClass());
	
	/**
	 * @함수 파트너사 구분 조회(콤보박스)
	 */
	public LinkedList<Object> getPartnerList()
	{
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		String sql = "";

		LinkedList<String> dataList = new LinkedList<String>();
		
		try {

			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT COMPANY_CD, NAME "
				+ "FROM PARTNER_MST \n"
				+ "WHERE DEL_YN = ? \n"
				+ "ORDER BY NAME \n";  
			
			dataList.add("N");
			
			// If connecting or querying throws, the error is only logged and the empty list
			// created above is returned, so callers can't tell a failure from having no partners.
			rowset = das.select(null, sql, dataList);
			
		} catch (Exception e) {
			logger.error(e);
		}

        return rowset;
	}
	
	
	
	/**
	 * @함수 Study Mode 설정하기
	 */
	public int setLearning(String academy_rawid, String start_dt, String cmd, String index)
			throws Exception {

		int result = 0;

		StringBuilder query = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		
		das = new DAS3(AppConfig.getInstance().getDBName());
		
		// For index "A" the loop handles category "A" and then "AMID".
		String[] indexArr = new String[]{index,index+"MID"};
		

		for(int i=0; i<indexArr.length; i++){
			String rawid = "";
			
			String sql = "SELECT RAWID FROM ACADEMY_TEST_MST WHERE ACADEMY_RAWID = ? AND CATEGORY = ? AND USE_YN = 'Y' ";		
			
			// One list serves every statement in the loop, so it is cleared before each use;
			// leftover values would shift the positional bindings.
			dataList.clear();
			dataList.add(academy_rawid);
			dataList.add(indexArr[i]);
			
			LinkedList rowset = das.select(null, sql, dataList);
			for (int j = 0; j < rowset.size(); j++) {
				LinkedHashMap temp = (LinkedHashMap) rowset.get(j);
				// When several rows with USE_YN 'Y' match, each overwrites rawid, so the last row
				// returned is the one acted on; with no match rawid stays empty, which is what
				// lets start insert.
				rawid = temp.get("rawid").toString();
			}

			try {
				
				
				// A start only inserts when the category has no row with USE_YN 'Y'; an existing
				// row is left as is. result is assigned rather than added, so after a start it
				// holds the count of the latest insert the loop ran.
				if(cmd.equals("start") && rawid.equals("")){//신규학습툴 시작
					
						query.setLength(0);
						query.append("/* use:WEB; method-name:" + this.getClass().getName() + "신규학습툴 시작*/");
						query.append("\n INSERT INTO ACADEMY_TEST_MST (RAWID,ACADEMY_RAWID,CATEGORY,USE_YN,CREATE_DT) ");
						query.append("\n SELECT SEQ_ACADEMY_TEST_MST.NEXTVAL RAWID,?,?,'Y',? FROM DUAL");
	
						dataList.clear();
						dataList.add(academy_rawid);
						dataList.add(indexArr[i]);
						dataList.add(start_dt);
	
						result = das.execute(null, query.toString(),dataList);
					
				}else if(cmd.equals("cancel")){//신규학습툴 취소
					
					query.setLength(0);
					query.append("/* use:WEB; method-name:" + this.getClass().getName()+ "신규학습툴 취소*/");
					query.append("\n DELETE ACADEMY_TEST_MST WHERE RAWID = ? ");

					dataList.clear();
					dataList.add(rawid);

					result += das.execute(null, query.toString(), dataList);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The lookup select above sits outside this try, so its errors skip the printing
				// and reach the caller directly through the method's throws clause.
				throw e;
			}
		}

		// A cancel adds up the rows deleted for both categories, so a category whose MID row is
		// missing still counts as cancelled.
		return result;
	}
	
	/**
	 * @함수 Study Mode 설정하기_YS
	 */
	public int setLearning_YS(String academy_rawid, String start_dt, String cmd, String index)
			throws Exception {

		int result = 0;

		StringBuilder query = new StringBuilder();
		LinkedList<String> dataList = new LinkedList<String>();
		
		AppConfig appconfig = AppConfig.getInstance();
		das = new DAS3(appconfig.getDBName());

		String set_tool = appconfig.getKeyValue("set_tool");
		// Categories are used exactly as split, without trimming: "A,B" gives "A" and "B", while
		// "A, B" gives "A" and " B".
		String[] indexArr = set_tool.split(",");

		for(int i=0; i<indexArr.length; i++){
			String rawid = "";
			
			// Unlike setLearning, this lookup has no USE_YN condition, so start also finds and
			// reuses a row whose USE_YN is not 'Y'.
			String sql = "SELECT RAWID FROM ACADEMY_TEST_MST WHERE ACADEMY_RAWID = ? AND CATEGORY = '"+indexArr[i]+"'";		
			
			dataList.clear();
			dataList.add(academy_rawid);
			
			LinkedList<Object> rowset = das.select(null, sql, dataList);
			if(rowset.size()>0){
				for (int j = 0; j < rowset.size(); j++) {
					@SuppressWarnings("unchecked")
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(j);
					rawid = temp.get("rawid").toString();
				}
			}
			
			try {
				
				
				if(cmd.equals("start")){//해당 유형의 신규학습툴 시작
					
					// For an existing row, start sets USE_YN back to 'Y' and replaces CREATE_DT
					// with start_dt instead of inserting a second row.
					if(!rawid.equals("")){
						
						query.setLength(0);
						query.append("/* use:WEB; method-name:" + this.getClass().getName() + "신규학습툴 시작*/");
						query.append("\n UPDATE ACADEMY_TEST_MST SET USE_YN = 'Y',CREATE_DT = ? WHERE RAWID = ? ");
	
						dataList.clear();
						dataList.add(start_dt);
						dataList.add(rawid);
	
						result = das.execute(null, query.toString(), dataList);
						
					}else{
					
						query.setLength(0);
						query.append("/* use:WEB; method-name:" + this.getClass().getName() + "신규학습툴 시작*/");
						query.append("\n INSERT INTO ACADEMY_TEST_MST (RAWID,ACADEMY_RAWID,CATEGORY,USE_YN,CREATE_DT) ");
						query.append("\n SELECT SEQ_ACADEMY_TEST_MST.NEXTVAL RAWID,?,?,'Y',? FROM DUAL");
	
						dataList.clear();
						dataList.add(academy_rawid);
						dataList.add(indexArr[i]);
						dataList.add(start_dt);
	
						result = das.execute(null, query.toString(),dataList);
						
						// Only a newly inserted row also sets the academy's MOBILE_YN to 'Y'. The
						// count from this update is not added to result.
						query.setLength(0);
						query.append("/* use:WEB; method-name:" + this.getClass().getName() + "모바일사용*/");
						query.append("\n UPDATE ACADEMY_MST SET MOBILE_YN='Y' WHERE RAWID = ? ");
						dataList.clear();
						dataList.add(academy_rawid);

						
						das.execute(null, query.toString(), dataList);
					
					}
					
					
				}else if(cmd.equals("cancel")){//해당 유형의 신규 학습 취소
					
					query.setLength(0);
					query.append("/* use:WEB; method-name:" + this.getClass().getName()+ "신규학습툴 취소*/");
					query.append("\n DELETE ACADEMY_TEST_MST WHERE RAWID = ? ");

					dataList.clear();
					dataList.add(rawid);

					result += das.execute(null, query.toString(), dataList);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}

		
		
		
		return result;
	}

	
	

}
