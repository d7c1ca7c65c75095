/*
 * Builds XML lists of call-study books common to a set of classes. getBookListXML takes a
 * comma-separated class list and getBookListXML2 derives one from a pay record, and both pass it
 * to the private getBookList query. getChangeBookList instead resolves the classes from pay rawids
 * inside SQL. Every BOOK element has its book_name XML-escaped, and the das and sql fields are
 * reassigned by each call, so an instance carries them between calls.
 */
package com.garvetec.bizwork.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * <pre>
 * com.garvetec.bizwork.smcall.sql
 *    |_ SQLSMCallBookList.java
 * </pre>
 */
public class SQLSMCallBookList {
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	private String sql = "";
	
		
	//CALL용 그룹 교재목록 조회
	public StringBuilder getBookListXML2(String scall_pay_trx_rawid){		
		StringBuilder xml = new StringBuilder();	
		LinkedList dataList = new LinkedList();
		LinkedList rowset = new LinkedList();
		LinkedHashMap temp;
		String class_list ="";
		
		try{
		  das = new DAS3(AppConfig.getInstance().getDBName());
		  
		  sql="SELECT CLASS_RAWID FROM SCALL_USER_PAY_TRX WHERE SCALL_PAY_TRX_RAWID = ? ";	  
		  dataList.add(scall_pay_trx_rawid);		  
		  rowset=das.select(null,sql,dataList);
		  for(int i=0;i<rowset.size();i++){
			 temp = (LinkedHashMap)rowset.get(i);
			 // The list is kept as ",a,b" and tested with commas on both sides so only whole ids
			 // match; rows 5, 7, 5 give ",5,7", and the substring drops the leading comma to leave
			 // "5,7". With no rows the substring throws, and the catch returns the builder empty.
			 if((class_list+",").indexOf(","+temp.get("class_rawid")+",")==-1)
			 class_list = class_list.concat(","+temp.get("class_rawid"));			 
		  }
		  class_list=class_list.substring(1);
		  rowset=this.getBookList(class_list);
		  
		  for(int i = 0 ; i < rowset.size() ; i++){
			   temp = (LinkedHashMap)rowset.get(i);		
			
				// The ampersand is replaced first so the entities added by later replacements are
				// not escaped again. This builder emits BOOK elements without a RESULT wrapper and
				// with an sm_level_cd attribute.
				xml.append("\t<BOOK rawid=\""+temp.get("rawid")+"\" book_name=\""+temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" sm_level_cd=\""+temp.get("sm_level_cd")+"\" />\n");				
		   }
				  
		}catch (Exception e) {
			logger.error(e);
		}
		
		return xml;
	}
	
	//CALL용 그룹 교재목록 조회
	public StringBuilder getBookListXML(String class_list){		
	
		StringBuilder xml = new StringBuilder();			
		// This builder adds the RESULT wrapper itself and writes level_cd, the GET_CODE_NAME
		// result, instead of the SM level.
		LinkedList rowset=this.getBookList(class_list);
		
		xml.append("<RESULT>\n");
		for(int i = 0 ; i < rowset.size() ; i++){
		     LinkedHashMap temp = (LinkedHashMap)rowset.get(i);		
		
			xml.append("\t<BOOK rawid=\""+temp.get("rawid")+"\" book_name=\""+temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" level_cd=\""+temp.get("level_cd")+"\" />\n");				
	   }
		xml.append("</RESULT>\n");
		
		return xml;
	}
	
	//교재목록조회
	private LinkedList getBookList(String class_list){
				
		LinkedList rowset=new LinkedList();
		LinkedList dataList = new LinkedList();
		
		try{
		  //빈 목록은 조회하지 않음
		  if(class_list.trim().isEmpty()) return rowset;
		  das = new DAS3(AppConfig.getInstance().getDBName());
		
		  //수업 rawid 목록은 바인드 변수로 전달
		  String[] class_rawids = class_list.split(",");
		  String placeholders = "";
		  // One placeholder is generated per id, so "5,7" gives "?,?" and the ids are bound rather
		  // than concatenated.
		  for(int i = 0 ; i < class_rawids.length ; i++) placeholders += (i == 0 ? "?" : ",?");
		
		  sql ="SELECT RAWID, BOOK_NAME, TO_NUMBER(SM_LEVEL_CD) SM_LEVEL_CD, LEVEL_CD , CW_LEVEL_CD \n";
		  sql +="FROM ( \n";
		  sql +="    SELECT COUNT(CBL.CLASS_RAWID) CLASS_CNT, BM.RAWID, BM.BOOK_NAME, \n";		  
		  sql +="    BM.SM_LEVEL_CD, BM.CW_LEVEL_CD,GET_CODE_NAME('CW_LEVEL_CD',BM.CW_LEVEL_CD,'N') LEVEL_CD \n";
		  sql +="    FROM CLASS_BOOK_LINK_MST CBL \n";
		  sql +="    INNER JOIN BOOK_MST BM ON BM.RAWID = CBL.BOOK_RAWID AND BM.DEL_YN = ? \n";
		  sql +="    AND BM.CALL_STUDY_YN = ? \n";
		  sql +="    WHERE CBL.CLASS_RAWID IN ("+placeholders+") AND  \n";
		  sql +="    CBL.START_DT <= SYSDATE AND CBL.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n";
		  sql +="    GROUP BY BM.RAWID, BM.BOOK_NAME, BM.SM_LEVEL_CD, BM.CW_LEVEL_CD \n";
		  
		  //수업과 상관없이 무조건 추가
		  sql += "    UNION \n";
		  // The union branch sets CLASS_CNT to the same id count the outer filter uses, so SMFT01
		  // call books always survive it.
		  sql += " SELECT "+ Integer.toString(class_list.split(",").length) +" AS CLASS_CNT, BM.RAWID, BM.BOOK_NAME, \n";
		  sql += " BM.SM_LEVEL_CD, BM.CW_LEVEL_CD,GET_CODE_NAME('CW_LEVEL_CD',BM.CW_LEVEL_CD,'N') LEVEL_CD \n";
		  sql += " FROM BOOK_MST BM \n";
		  sql += " WHERE  BM.BOOK_CD = 'SMFT01' \n";
		  sql += " AND BM.CALL_STUDY_YN = 'Y' \n";
		  sql += " GROUP BY BM.RAWID, BM.BOOK_NAME, BM.SM_LEVEL_CD, BM.CW_LEVEL_CD \n";
		  
		  sql +=") \n";
		  // The inner query counts how many listed classes link each book, and keeping only counts
		  // equal to the number of ids leaves books linked to every listed class; for "5,7", a
		  // book linked only to 5 has count 1 and is dropped.
		  sql +="WHERE CLASS_CNT = "+Integer.toString(class_list.split(",").length)+" \n";		  
		  // The row whose RAWID equals this literal sorts first, then rows sort by name and level.
		  sql +="ORDER BY DECODE(RAWID,18041,0,1), BOOK_NAME, SM_LEVEL_CD  \n";
		 		
		  // Binds follow the placeholder order in the SQL: DEL_YN, CALL_STUDY_YN, then each
		  // trimmed id.
		  dataList.add("N");
		  dataList.add("Y");
		  for(String class_rawid : class_rawids) dataList.add(class_rawid.trim());
		    
		  rowset=das.select(null,sql, dataList);
				  
		}catch (Exception e) {
			// The list is only replaced on success, so any failure is logged and an empty list is
			// returned.
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Takes a comma-separated list of scall_pay_trx rawids in class_rawid and always returns a
	 * RESULT wrapper, which is empty when the input is blank or the query fails.
	 */
	public StringBuilder getChangeBookList(String class_rawid){
		
		StringBuilder xml = new StringBuilder();
		LinkedList rowset=new LinkedList();
		LinkedList dataList = new LinkedList();
		
		try{
		  //빈 목록은 조회하지 않음
		  if(!class_rawid.trim().isEmpty()){
		  das = new DAS3(AppConfig.getInstance().getDBName());
		
		  //결제 rawid 목록은 바인드 변수로 전달
		  String[] pay_rawids = class_rawid.split(",");
		  String placeholders = "";
		  for(int i = 0 ; i < pay_rawids.length ; i++) placeholders += (i == 0 ? "?" : ",?");
		
		  sql ="SELECT RAWID, BOOK_NAME, TO_NUMBER(SM_LEVEL_CD) SM_LEVEL_CD, LEVEL_CD , CW_LEVEL_CD \n";
		  sql +="FROM ( \n";
		  sql +="    SELECT COUNT(CBL.CLASS_RAWID) CLASS_CNT, BM.RAWID, BM.BOOK_NAME, \n";		  
		  sql +="    BM.SM_LEVEL_CD, BM.CW_LEVEL_CD,GET_CODE_NAME('CW_LEVEL_CD',BM.CW_LEVEL_CD,'N') LEVEL_CD \n";
		  sql +="    FROM CLASS_BOOK_LINK_MST CBL \n";
		  sql +="    INNER JOIN BOOK_MST BM ON BM.RAWID = CBL.BOOK_RAWID AND BM.DEL_YN = ? \n";
		  sql +="    AND BM.CALL_STUDY_YN = ? \n";
		  // Classes come from non-deleted pay rows inside SQL, and the GROUP BY lists each class
		  // once.
		  sql +="    WHERE CBL.CLASS_RAWID IN (select class_rawid from scall_user_pay_trx where scall_pay_trx_rawid in ("+placeholders+") and del_yn = 'N' group by class_rawid) AND  \n";
		  sql +="    CBL.START_DT <= SYSDATE AND CBL.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n";
		  sql +="    GROUP BY BM.RAWID, BM.BOOK_NAME, BM.SM_LEVEL_CD, BM.CW_LEVEL_CD \n";
		  
		  //교재가 있던 없던 추가함
		  sql += "    UNION \n";
		  sql += " SELECT (select count(distinct class_rawid) from scall_user_pay_trx where scall_pay_trx_rawid in ("+placeholders+") and del_yn = 'N') AS CLASS_CNT, BM.RAWID, BM.BOOK_NAME, \n";
		  sql += " BM.SM_LEVEL_CD, BM.CW_LEVEL_CD,GET_CODE_NAME('CW_LEVEL_CD',BM.CW_LEVEL_CD,'N') LEVEL_CD \n";
		  sql += " FROM BOOK_MST BM \n";
		  sql += " WHERE  BM.BOOK_CD = 'SMFT01' \n";
		  sql += " AND BM.CALL_STUDY_YN = 'Y' \n";
		  sql += " GROUP BY BM.RAWID, BM.BOOK_NAME, BM.SM_LEVEL_CD, BM.CW_LEVEL_CD \n";
	  
		  sql +=") \n";
		  // The required count uses count(distinct) over the same pay rows, matching the union
		  // branch so SMFT01 books always pass.
		  sql +="WHERE CLASS_CNT = (select count(distinct class_rawid) from scall_user_pay_trx where scall_pay_trx_rawid in ("+placeholders+") and del_yn = 'N') \n";		  
		  sql +="ORDER BY DECODE(RAWID,18041,0,1), BOOK_NAME, SM_LEVEL_CD \n";
		 		
		  dataList.add("N");
		  dataList.add("Y");
		  //IN 목록이 세 번 쓰이므로 세 번 바인드
		  for(int n = 0 ; n < 3 ; n++){
			  for(String pay_rawid : pay_rawids) dataList.add(pay_rawid.trim());
		  }
		    
		  rowset=das.select(null,sql, dataList);
		  }
				  
		}catch (Exception e) {
			logger.error(e);
		}
		xml.append("<RESULT>\n");
		for(int i = 0 ; i < rowset.size() ; i++){
		     LinkedHashMap temp = (LinkedHashMap)rowset.get(i);		
		
			xml.append("\t<BOOK rawid=\""+temp.get("rawid")+"\" book_name=\""+temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" level_cd=\""+temp.get("level_cd")+"\" />\n");				
	   }
		xml.append("</RESULT>\n");
		return xml;
	}
}
