/*
 * Saves and reads a class's study structure, an XML string, across CLASS_MADE_MST, CLASS_MADE_TRX
 * and the STUDY_OPTION column of CLASS_MST. The two save methods open a DAS3 transaction and copy
 * the current CLASS_MADE_MST value into CLASS_MADE_TRX as PREV_STUDY_OPTION. They then delete the
 * class's CLASS_MADE_MST rows, insert the new value and mirror it into CLASS_MST before
 * committing. getClassStudymadeInfo reads that mirrored copy from CLASS_MST. The saveStudyType
 * methods update other CLASS_MST columns in their own transaction, and every write method returns
 * 1 after commit or 0 after a rollback on any exception.
 */
package com.garvetec.bizwork.ajax.academy.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.xml.parsers.DocumentBuilder;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class SQLClassStudymade{
	
	private Logger logger = Logger.getLogger(this.getClass());
	
	/**
	 * Replaced with a new DAS3 at the start of every method, as sql is with each query; no method
	 * reads a value left behind by an earlier call.
	 */
	private DAS3 das = null;
	private String sql = "";
	
	// 수업별 학습방법 DB 과거에 저장되어 있던 구조로 저장
	public int saveStudymadePastType(String academy_rawid, String user_type, String user_rawid, String class_rawid, String study_made_xml){

		int iResult = 0;
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		
		Connection conn = null;
		
		DocumentBuilder docBuilder = null;
		Document doc = null;
		
		try{
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			// Every write below, and the final commit or rollback, goes through this connection so
			// the writes succeed or fail together.
			conn = das.beginTrans();
			
			// 이전 수업별 학습 구조값 가져오기
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */ "
				+ "SELECT CLASS_RAWID, STUDY_TYPE, STUDY_STEP_CD, STUDY_OPTION "
				+ "FROM CLASS_MADE_MST "
				+ "WHERE CLASS_RAWID = ?";

			dataList.add(class_rawid);
			
			// The select is given null rather than conn.
			rowset = das.select(null, sql, dataList);
			
			LinkedHashMap<String, String> lhInsertTrxMap = new LinkedHashMap<String, String>();
			
			// Every row writes the same keys, so with several rows only the last row's values
			// reach the single TRX insert; two rows for the class leave the second row's
			// study_option as PREV_STUDY_OPTION. With no rows the map stays empty and the insert
			// is skipped.
			for(int i = 0; i < rowset.size(); i++){
				
				@SuppressWarnings("unchecked")
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
				
				// 학습관리 trx에 저장
				lhInsertTrxMap.put("RAWID+SEQ_CLASS_MADE_TRX.NEXTVAL", "");
				// If get returns null here, toString throws inside the try, so the whole save
				// rolls back and returns 0.
				lhInsertTrxMap.put("CLASS_RAWID", temp.get("class_rawid").toString());
				lhInsertTrxMap.put("CREATE_DT+SYSDATE", "");
				lhInsertTrxMap.put("CREATED_BY", user_rawid);
				lhInsertTrxMap.put("USER_TYPE", user_type);
				lhInsertTrxMap.put("PREV_STUDY_OPTION", temp.get("study_option").toString());
			}
			
			// 학습관리 trx 테이블에 저장
			if(lhInsertTrxMap.size() != 0) {
				das.insert(conn, "CLASS_MADE_TRX", lhInsertTrxMap);
			}
			
			// mst 기존 데이터 삭제
			das.delete(conn, "CLASS_MADE_MST", "WHERE CLASS_RAWID = ?", dataList);
			
			// 새 학습 구조 저장값 구성
			LinkedHashMap<String, String> lhMap = new LinkedHashMap<String, String>();
			// The key joins a column name and a SQL expression with '+' and the value is left
			// empty, the same form used for CREATE_DT with SYSDATE.
			lhMap.put("RAWID+SEQ_CLASS_MADE_MST.NEXTVAL", "");
			lhMap.put("CLASS_RAWID", class_rawid);
			lhMap.put("CREATE_DT+SYSDATE", "");
			lhMap.put("STUDY_OPTION", study_made_xml);
			
			// DB에 저장
			das.insert(conn, "CLASS_MADE_MST", lhMap);
			
			// CLASS_MST keeps its own copy of the same XML, and getClassStudymadeInfo reads that
			// copy rather than CLASS_MADE_MST.
			LinkedHashMap<Object, Object> classMst = new LinkedHashMap<Object, Object>();
			LinkedList<String> classDataList = new LinkedList<String>();
			// CLASS_MST 의 STUDY_OPTION 갱신
			classMst.put("STUDY_OPTION", study_made_xml);
			
			classDataList.add(class_rawid);
			// 변경 처리
			das.update(conn, "CLASS_MST", classMst, "WHERE RAWID = ?", classDataList);
			
			// The commit comes after all four writes; a failure before it goes to the catch, which
			// rolls back the TRX insert, the delete and the MST insert together.
			das.commit(conn);
			
			iResult = 1;

		} catch(Exception e){
	    	das.rollback(conn);
	    	logger.error(e);
	    }
		
		return iResult;
	}
	
	// 수업별 학습방법 DB 저장
	public int saveStudymade(String academy_rawid, String user_type, String user_rawid, String class_rawid, String study_made_xml){
		
		int iResult = 0;
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		LinkedHashMap<String, String> lhMstMap = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> lhTrxMap = new LinkedHashMap<String, String>();
		
		Connection conn = null;
		
		try{
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			// 현재 DB 에 있는 학습방법 가져오기
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */ "
				+ "SELECT STUDY_OPTION "
				+ "FROM CLASS_MADE_MST "
				+ "WHERE CLASS_RAWID = ?";

			dataList.add(class_rawid);
			rowset = das.select(null, sql, dataList);
			
			// 수업별 학습방법 DB에 저장
			lhMstMap.put("RAWID+SEQ_CLASS_MADE_MST.NEXTVAL", "");
			lhMstMap.put("CLASS_RAWID", class_rawid);
			lhMstMap.put("CREATE_DT+SYSDATE", "");
			lhMstMap.put("STUDY_OPTION", study_made_xml);
			
			// 최근에 저장된 데이터가 있다면
			if(rowset.size() != 0){
				String study_option = ((LinkedHashMap<?, ?>)rowset.get(0)).get("study_option").toString();
				// 현재 구조를 trx 테이블에 저장
				lhTrxMap.put("RAWID+SEQ_CLASS_MADE_TRX.NEXTVAL", "");
				lhTrxMap.put("CLASS_RAWID", class_rawid);
				lhTrxMap.put("CREATE_DT+SYSDATE", "");
				lhTrxMap.put("CREATED_BY", user_rawid);
				lhTrxMap.put("USER_TYPE", user_type);
				lhTrxMap.put("PREV_STUDY_OPTION", study_option);
				
				// trx 테이블에 저장
				das.insert(conn, "CLASS_MADE_TRX", lhTrxMap);
				
				// 기존 데이터 삭제
				das.delete(conn, "CLASS_MADE_MST", "WHERE CLASS_RAWID = ?", dataList);
			}
			
			// 새로 저장한 값 저장
			das.insert(conn, "CLASS_MADE_MST", lhMstMap);
			
			// CLASS_MST 의 STUDY_OPTION 갱신
			LinkedHashMap<Object, Object> classMst = new LinkedHashMap<Object, Object>();
			classMst.put("STUDY_OPTION", study_made_xml);
			LinkedList<String> classDataList = new LinkedList<String>();
			classDataList.add(class_rawid);
			das.update(conn, "CLASS_MST", classMst, "WHERE RAWID = ?", classDataList);

			das.commit(conn);

			iResult = 1;
			
		} catch (Exception e){
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
	
	// 수업별 학습구조 정보 가져오기
	public StringBuilder getClassStudymadeInfo(String class_rawid){
		
		// Stays empty when no CLASS_MST row matches or the query throws, so callers get an empty
		// builder rather than an empty RESULT element.
		StringBuilder xml = new StringBuilder();
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		
		try{
			
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "/* use:WEB; method-name:"+this.getClass().getName()+" */ "
				+ "SELECT STUDY_OPTION FROM CLASS_MST "
				+ "WHERE RAWID = ? ";
			
			dataList.add(class_rawid);
			
			// No transaction is opened here; the select runs with a null connection and nothing is
			// committed.
			rowset = das.select(null, sql, dataList);
		
			if(rowset.size() != 0){
				xml.append("<RESULT>\n");
				
				// The stored XML is appended unescaped so it stays markup: a value "<OPT/>" yields
				// "<RESULT>\n\t<OPT/>\n</RESULT>\n". A null value prints as the text "null".
				xml.append("\t"+ ((LinkedHashMap<?, ?>)rowset.get(0)).get("study_option") +"\n");

				xml.append("</RESULT>\n");
			}
		} catch (Exception e){
			logger.error(e);
		}
		
		return xml;
	}
	
	/**
	 * 수업 Lc 학습 타입 수정
	 * 
	 * @param class_rawid
	 * @param studytype
	 * @return
	 */
	public int saveStudyType(String class_rawid, String studytype, String viewstudy)
	{
		int iResult = 0;
		
		LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		Connection conn = null;
		
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			// Only these two CLASS_MST columns change: studytype goes to LC_STUDY_CD and viewstudy
			// to HOMEWORK_DISPLAY_PERIOD.
			dataMap.put("LC_STUDY_CD", studytype);
			dataMap.put("HOMEWORK_DISPLAY_PERIOD", viewstudy);
			
			dataList.add(class_rawid);
			
			das.update(conn, "CLASS_MST", dataMap, "where rawid = ? ", dataList);
			
			das.commit(conn);
			
			iResult = 1;
		}
		catch (Exception e)
		{
			das.rollback(conn);
			logger.error(e);
		}
		
		return iResult;
	}
    
    /**
     * 수업 Lc 학습 타입 수정
     * 
     * @param class_rawid
     * @param studytype
     * @return
     */
    public int saveStudyType2012(String class_rawid, String studytype, String viewstudy, String default_study_made, String detail_study_made)
    {
        int iResult = 0;
        
        LinkedHashMap<String, String> dataMap = new LinkedHashMap<String, String>();
        LinkedList<String> dataList = new LinkedList<String>();
        
        Connection conn = null;
        
        try
        {
            das = new DAS3(AppConfig.getInstance().getDBName());
            conn = das.beginTrans();
            
            // Same update as saveStudyType plus the two study-made columns, all four written by
            // one update call.
            dataMap.put("LC_STUDY_CD", studytype);
            dataMap.put("HOMEWORK_DISPLAY_PERIOD", viewstudy);
            dataMap.put("DEFAULT_STUDY_MADE", default_study_made);
            dataMap.put("DETAIL_STUDY_MADE", detail_study_made);
            
            dataList.add(class_rawid);
            
            das.update(conn, "CLASS_MST", dataMap, "where rawid = ? ", dataList);
            
            das.commit(conn);
            
            iResult = 1;
        }
        catch (Exception e)
        {
            das.rollback(conn);
            logger.error(e);
        }
        
        return iResult;
    }
    
}
