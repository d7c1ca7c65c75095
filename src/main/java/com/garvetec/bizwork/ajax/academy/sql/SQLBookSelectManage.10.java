package com.garvetec.bizwork.ajax.academy.sql;

import com.smeng.util.CouponDateUtil;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLBookSelectManage {
	
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	

	/**
	 * Copies the selected curriculum's books into the temporary class-book link
	 * table (inserts new links, updates existing ones not tagged 'R').
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void addCurri(HttpServletRequest req, HttpServletResponse res) {
		LinkedList<String>  dataList_curri = new LinkedList<String>();
		LinkedList<String>  dataList_temp = new LinkedList<String>();
		LinkedList<Object>  rowset_curri = new LinkedList<Object>();
		LinkedList<Object>  rowset_temp = new LinkedList<Object>();
		LinkedList<LinkedHashMap<String,String>> insertTempList = new LinkedList<LinkedHashMap<String,String>>();
		LinkedList<LinkedHashMap<String,String>> updateTempList = new LinkedList<LinkedHashMap<String,String>>();
		LinkedList<LinkedList<String>> updateTempRawidList = new LinkedList<LinkedList<String>>();
		
		HttpSession session = req.getSession();
		String user_rawid = (String) session.getAttribute("rawid");
	
		String start_dt = CommonUtil.objectNull(req.getParameter("start_dt"));
		SimpleDateFormat format = new SimpleDateFormat("yyyyy-mm-dd");
		ServerTime st = new ServerTime();
		
		if(start_dt.equals("")){
			start_dt = st.getCurrentPatternDate("yyyy-MM-dd");
		}
		
		String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
		String curri_rawid = CommonUtil.objectNull(req.getParameter("curri_rawid"));
		String grade_code = CommonUtil.objectNull(req.getParameter("grade_code"));
		
		String sql = "";
    	Connection conn = null;
    	
    	int returnValue = 0;
    	try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			/* 임시 클래스 테이블 정보를 먼저 가져온다.*/
			if(class_rawid.equals("150055") || class_rawid == "150055"){
				sql = "SELECT RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT, TAG, CLASS_RAWID \n" +
                   "FROM TEMP_CLASS_BOOK_LINK_MST \n" +
                   "WHERE CLASS_RAWID = ? AND ACADEMY_RAWID = ? \n";
				dataList_temp.add(class_rawid);
				dataList_temp.add("99"+user_rawid);
			} else{
				sql = "SELECT RAWID, BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT, TAG, CLASS_RAWID \n" +
                      "FROM TEMP_CLASS_BOOK_LINK_MST \n" +
                      "WHERE CLASS_RAWID = ? \n";
				dataList_temp.add(class_rawid);
			}
			CouponDateUtil cdt = new  CouponDateUtil();
			rowset_temp = das.select(null, sql, dataList_temp);
			/* 수업 정보*/
			String tempSql = null;
            if(class_rawid.equals("150055") || class_rawid == "150055"){
            	tempSql = "TO_CHAR(ADD_MONTHS(?, STUDY_MONTH-2+CURRIMONTH), 'YYYY-MM-DD') END_DT, ";
            }else{
            	tempSql = "TO_CHAR(ADD_MONTHS(?, STUDY_MONTH-1+CURRIMONTH)-1, 'YYYY-MM-DD') END_DT, ";
            }
			sql = "SELECT BOOK_RAWID, RANK, PARTITION_CD, STUDY_MONTH, CURRIMONTH, \n" +
                   "TO_CHAR(ADD_MONTHS(?, STUDY_MONTH-1), 'YYYY-MM-DD') START_DT, \n" +
                   tempSql +
                   "'C' TAG FROM ( \n" +
                   "SELECT BOOK_RAWID, RANK, PARTITION_CD, STUDY_MONTH, COUNT(BOOK_RAWID) OVER (PARTITION BY BOOK_RAWID) CURRIMONTH \n" +
                   "FROM ( \n" +
                   "\tSELECT CURRI_BOOK_LINK_MST.BOOK_RAWID, \n" +
                   "\tRANK() OVER (PARTITION BY CURRI_BOOK_LINK_MST.BOOK_RAWID ORDER BY CURRI_BOOK_LINK_MST.STUDY_MONTH) AS RANK, \n" +
                   "\tCURRI_BOOK_LINK_MST.PARTITION_CD, CURRI_BOOK_LINK_MST.STUDY_MONTH \n" +
                   "\tFROM CURRI_BOOK_LINK_MST \n" +
      			   "\tINNER JOIN BOOK_MST ON BOOK_MST.RAWID = CURRI_BOOK_LINK_MST.BOOK_RAWID AND BOOK_MST.DEL_YN = 'N' AND BOOK_MST.CW_YN = 'Y' \n" +
      			   "\tLEFT OUTER JOIN SERIES_MST ON SERIES_MST.SERIES_CD = BOOK_MST.SERIES_CD AND SERIES_MST.DEL_YN = 'N' AND SERIES_MST.REG_YN = 'Y' \n" +
      			   "\tLEFT JOIN PARTITION_CATEGORY_MST ON PARTITION_CATEGORY_MST.CATEGORY_CD = SERIES_MST.CATEGORY_CD \n" +
      			   "\tLEFT JOIN GROUP_PARTITION_MST ON GROUP_PARTITION_MST.PARTITION_CD = PARTITION_CATEGORY_MST.PARTITION_CD \n" +
      			   "\tLEFT JOIN LEVEL_GROUP_MST ON LEVEL_GROUP_MST.CW_LEVEL_CD = BOOK_MST.CW_LEVEL_CD \n" +
                   "\tWHERE CURRI_BOOK_LINK_MST.CURRI_RAWID = ? \n";
			if(class_rawid.equals("150055") || class_rawid == "150055"){
				dataList_curri.add(cdt.get_month_period(start_dt,"first"));
				dataList_curri.add(cdt.get_month_period(start_dt,"last"));
			}else{
				dataList_curri.add(start_dt);
				dataList_curri.add(start_dt);
			}
          
			dataList_curri.add(curri_rawid);
			if(!grade_code.equals("")){
				sql = sql.concat("   AND CURRI_BOOK_LINK_MST.GLEVEL_CD= ? \n");
				dataList_curri.add(grade_code);
			}
           
           sql = sql.concat("\tORDER BY CURRI_BOOK_LINK_MST.BOOK_RAWID,CURRI_BOOK_LINK_MST.STUDY_MONTH) \n" +
                   ") WHERE RANK = 1 ORDER BY START_DT ASC \n");
          	rowset_curri = das.select(null, sql, dataList_curri);
          	if(rowset_temp.size()>0){
          		LinkedHashMap<String, LinkedHashMap<String,String>> temp_map = new LinkedHashMap<String, LinkedHashMap<String,String>>();
          		for(int i=0;i<rowset_temp.size();i++){
          			LinkedHashMap<String,String> tempMap1 = new LinkedHashMap<String,String>();
          			LinkedHashMap<String,String> tempMap2 = new LinkedHashMap<String,String>();
          			tempMap1 = (LinkedHashMap<String,String>) rowset_temp.get(i);
          			tempMap2.put("rawid",tempMap1.get("rawid"));
          			tempMap2.put("book_rawid",tempMap1.get("book_rawid"));
          			tempMap2.put("start_dt",tempMap1.get("start_dt"));
          			tempMap2.put("end_dt",tempMap1.get("end_dt"));
          			tempMap2.put("tag",tempMap1.get("tag"));
          			tempMap2.put("class_rawid", class_rawid);
          			temp_map.put(tempMap1.get("book_rawid"),tempMap2);
          		}
          		if(rowset_curri.size()>0){
	          		for(int i=0;i<rowset_curri.size();i++){
	          			LinkedHashMap<String,String> tempMap = new LinkedHashMap<String,String>();
	          			LinkedList<Object> rowset = new LinkedList<Object>();	
	          			tempMap = (LinkedHashMap<String,String>) rowset_curri.get(i);
	          			if(temp_map.get(tempMap.get("book_rawid")) == null){
		          			LinkedHashMap<String,String> insertTempMap = new LinkedHashMap<String,String>();
		          			LinkedHashMap<String,String> curriMap = new LinkedHashMap<String,String>();
		          			curriMap = (LinkedHashMap<String,String>) rowset_curri.get(i);
		          			sql = "SELECT SEQ_TEMP_CLASS_BOOK_LINK_MST.NEXTVAL AS RAWID "
		    						+ "FROM DUAL ";
		          			rowset = das.select(null, sql, null);
		          			String rawid= ((LinkedHashMap<String,String>)rowset.get(0)).get("rawid");
		          			
		          			insertTempMap.put("RAWID",rawid);
		          			insertTempMap.put("BOOK_RAWID",curriMap.get("book_rawid"));
		          			insertTempMap.put("START_DT",curriMap.get("start_dt"));
		          			insertTempMap.put("END_DT", curriMap.get("end_dt"));
		          			if(class_rawid.equals("150055")){
		          				insertTempMap.put("ACADEMY_RAWID","99"+user_rawid);
		          			}
		          			insertTempMap.put("TAG", curriMap.get("tag"));
		          			insertTempMap.put("CLASS_RAWID",class_rawid);
		          			insertTempList.add(insertTempMap);
						}else{
							LinkedHashMap<String,String> updateTempMap = new LinkedHashMap<String,String>();
		          			LinkedHashMap<String,String> curriMap = new LinkedHashMap<String,String>();
		          			LinkedList<String> updateDataList = new LinkedList<String>();
		          			curriMap = (LinkedHashMap<String,String>) rowset_curri.get(i);
		          			LinkedHashMap<String,String> resultTempData = temp_map.get(curriMap.get("book_rawid"));
		          			if(!resultTempData.get("tag").equals("R")){
		          				updateTempMap.put("START_DT",curriMap.get("start_dt"));
		        				updateTempMap.put("END_DT", curriMap.get("end_dt"));
		        				if(class_rawid.equals("150055")){
		        					updateTempMap.put("ACADEMY_RAWID","99"+user_rawid);
		        				}
		        				updateTempMap.put("tag", curriMap.get("tag"));
		        				updateTempList.add(updateTempMap);
		        				updateDataList.add(resultTempData.get("rawid"));
		        				updateTempRawidList.add(updateDataList);
		          			}
						}
	          		}
          		}
	          	if(insertTempList.size()>0){
	      			das.batchInsert(conn, "TEMP_CLASS_BOOK_LINK_MST", insertTempList);
	                returnValue = 1;
	      		}
        		if(updateTempList.size()>0){
        			das.batchUpdate(conn, "TEMP_CLASS_BOOK_LINK_MST", updateTempList, "WHERE RAWID = ?", updateTempRawidList);
        			returnValue = 1;
        		}
        	}else{
        		if(rowset_curri.size()>0){
        			for(int i=0;i<rowset_curri.size();i++){
	          			LinkedHashMap<String,String> tempMap = new LinkedHashMap<String,String>();
	          			LinkedList<Object> rowset = new LinkedList<Object>();
	          			tempMap = (LinkedHashMap<String,String>) rowset_curri.get(i);
	          			LinkedHashMap<String,String> insertTempMap = new LinkedHashMap<String,String>();
	          			LinkedHashMap<String,String> curriMap = new LinkedHashMap<String,String>();
	          			curriMap = (LinkedHashMap<String,String>) rowset_curri.get(i);
	          			sql = "SELECT SEQ_TEMP_CLASS_BOOK_LINK_MST.NEXTVAL AS RAWID "
	    						+ "FROM DUAL ";
	          			rowset = das.select(null, sql, null);
	          			String rawid= ((LinkedHashMap<String,String>)rowset.get(0)).get("rawid");
	          			
	          			insertTempMap.put("RAWID",rawid);
	          			insertTempMap.put("BOOK_RAWID",curriMap.get("book_rawid"));
	          			insertTempMap.put("START_DT",curriMap.get("start_dt"));
	          			insertTempMap.put("END_DT", curriMap.get("end_dt"));
	          			if(class_rawid.equals("150055")){
	          				insertTempMap.put("ACADEMY_RAWID","99"+user_rawid);
	          			}
	          			insertTempMap.put("TAG", curriMap.get("tag"));
	          			insertTempMap.put("CLASS_RAWID",class_rawid);
	          			insertTempList.add(insertTempMap);
	          			
	          		}
        			
        			if(insertTempList.size()>0){
	        			das.batchInsert(conn, "TEMP_CLASS_BOOK_LINK_MST", insertTempList);
	                    returnValue = 1;
	        		}
        		}
        	}
        	if (returnValue==1) das.commit(conn);
            else das.rollback(conn);
		} catch (Exception e) {
			returnValue = 0;
    		das.rollback(conn);
    		logger.error(e);
		}
	}
	/**
	 * Rebuilds TEMP_CLASS_BOOK_LINK_MST for the class from its current book
	 * links ('R') and the curriculum books ('C'), keeping the 'R' row when a
	 * book is in both.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void saveCurri(HttpServletRequest req, HttpServletResponse res) {
		LinkedList<String>  dataList = new LinkedList<String>();
		LinkedList<Object>  rowset = new LinkedList<Object>();
		LinkedList<LinkedHashMap<String,String>> insertTempList = new LinkedList<LinkedHashMap<String,String>>();
		String start_dt = CommonUtil.objectNull(req.getParameter("start_dt"));
		String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
		String curri_rawid = CommonUtil.objectNull(req.getParameter("curri_rawid"));
		String sql = "";
		int returnValue = 0;
		Connection conn = null;
		ServerTime st = new ServerTime();
		
		if(start_dt.equals("")){
			start_dt = st.getCurrentPatternDate("yyyy-MM-dd");
		}
    	
    	try{
    		das = new DAS3(AppConfig.getInstance().getDBName());
    		conn = das.beginTrans();
    		sql = "SELECT BOOK_RAWID, START_DT, END_DT, TAG FROM ( \n" +
                   "\tSELECT ROW_NUMBER() OVER (PARTITION BY BOOK_RAWID ORDER BY TAG DESC) AS RN, BOOK_RAWID, START_DT, END_DT, TAG \n" +
                   "\tFROM( \n" +
                   "\t\tSELECT BOOK_RAWID, TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT, 'R' TAG \n" +
                   "\t\tFROM CLASS_BOOK_LINK_MST \n" +
                   "\t\tWHERE CLASS_RAWID = ? \n" +
                   "\t\tAND END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') \n" +
                   "\t\tUNION ALL \n" +
                   "\t\tSELECT BOOK_RAWID, START_DT, END_DT, TAG \n" +
                   "\t\tFROM( \n" +
                   "\t\t\tSELECT BOOK_RAWID, RANK, PARTITION_CD, STUDY_MONTH, CURRIMONTH, \n" +
                   "\t\t\tTO_CHAR(ADD_MONTHS(?, STUDY_MONTH-1), 'YYYY-MM-DD') START_DT, \n" +
                   "\t\t\tTO_CHAR(ADD_MONTHS(?, STUDY_MONTH-1+CURRIMONTH)-1, 'YYYY-MM-DD') END_DT, 'C' TAG FROM ( \n" +
                   "\t\t\tSELECT BOOK_RAWID, RANK, PARTITION_CD, STUDY_MONTH, COUNT(BOOK_RAWID) OVER (PARTITION BY BOOK_RAWID) CURRIMONTH \n" +
                   "\t\t\tFROM ( \n" +
                   "\t\t\t\tSELECT CURRI_BOOK_LINK_MST.BOOK_RAWID, \n" +
                   "\t\t\t\tRANK() OVER (PARTITION BY CURRI_BOOK_LINK_MST.BOOK_RAWID ORDER BY CURRI_BOOK_LINK_MST.STUDY_MONTH) AS RANK, \n" +
                   "\t\t\t\tCURRI_BOOK_LINK_MST.PARTITION_CD, CURRI_BOOK_LINK_MST.STUDY_MONTH \n" +
                   "\t\t\t\tFROM CURRI_BOOK_LINK_MST \n" +
          		   "\t\t\t\tINNER JOIN BOOK_MST ON BOOK_MST.RAWID = CURRI_BOOK_LINK_MST.BOOK_RAWID AND BOOK_MST.DEL_YN = 'N' AND BOOK_MST.CW_YN = 'Y' \n" +
          		   "\t\t\t\tLEFT OUTER JOIN SERIES_MST ON SERIES_MST.SERIES_CD = BOOK_MST.SERIES_CD AND SERIES_MST.DEL_YN = 'N' AND SERIES_MST.REG_YN = 'Y' \n" +
          		   "\t\t\t\tLEFT JOIN PARTITION_CATEGORY_MST ON PARTITION_CATEGORY_MST.CATEGORY_CD = SERIES_MST.CATEGORY_CD \n" +
          		   "\t\t\t\tLEFT JOIN GROUP_PARTITION_MST ON GROUP_PARTITION_MST.PARTITION_CD = PARTITION_CATEGORY_MST.PARTITION_CD \n" +
          		   "\t\t\t\tLEFT JOIN LEVEL_GROUP_MST ON LEVEL_GROUP_MST.CW_LEVEL_CD = BOOK_MST.CW_LEVEL_CD \n" +
                   "\t\t\t\tWHERE CURRI_BOOK_LINK_MST.CURRI_RAWID = ? \n" +
                   "\t\t\t\tORDER BY CURRI_BOOK_LINK_MST.BOOK_RAWID, CURRI_BOOK_LINK_MST.STUDY_MONTH) \n" +
                   "\t\t\t) WHERE RANK = 1 \n" +
                   "\t\t) \n" +
                   "\t) \n" +
                   ") WHERE RN = 1 \n";
    		dataList.add(class_rawid);
    		dataList.add(start_dt);
    		dataList.add(start_dt);
    		dataList.add(curri_rawid);
    		
    		
    		rowset =das.select(null, sql, dataList);

    		if(rowset.size()>0){
    			for(int i=0;i<rowset.size();i++){
	    			sql = "SELECT SEQ_TEMP_CLASS_BOOK_LINK_MST.NEXTVAL AS RAWID "
							+ "FROM DUAL ";
	    			LinkedList<Object> rowset_temp = new LinkedList<Object>();
	    			rowset_temp = das.select(null, sql, null);
	    			String rawid = ((LinkedHashMap<String,String>)rowset_temp.get(0)).get("rawid");
	    			LinkedHashMap<String,String> insertTempMap = new LinkedHashMap<String,String>();
	    			LinkedHashMap<String,String> batchMap = new LinkedHashMap<String,String>();
	    			batchMap = (LinkedHashMap<String,String>) rowset.get(i);
	    			insertTempMap.put("rawid",rawid);
	    			insertTempMap.put("book_rawid", batchMap.get("book_rawid"));
	    			insertTempMap.put("start_dt", batchMap.get("start_dt"));
	    			insertTempMap.put("end_dt", batchMap.get("end_dt"));
	    			insertTempMap.put("tag", batchMap.get("tag"));
	    			insertTempMap.put("class_rawid", class_rawid);
	    			insertTempList.add(insertTempMap);
    			}
    			if(insertTempList.size()>0){
    				LinkedList<String> dataList_temp = new LinkedList<String>();
    				LinkedList<Object> rowset_temp = new LinkedList<Object>();
    				
    				sql = "SELECT * FROM TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? ";
    				dataList_temp.add(class_rawid);
    				rowset_temp = das.select(null, sql, dataList_temp);
    				if(rowset_temp.size()>0){
    					sql = "DELETE TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? \n";
    					das.execute(conn, sql, dataList_temp);
    				}
	    			das.batchInsert(conn, "TEMP_CLASS_BOOK_LINK_MST", insertTempList);
		            returnValue = 1;
	    		}
	    		if(returnValue==1) das.commit(conn);
	            else das.rollback(conn);
    		}
    		
    		
    	}catch (Exception e){
    		returnValue = 0;
    		das.rollback(conn);
    		logger.error(e);
    	}
	}
}
