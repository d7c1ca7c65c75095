/*
 * Builds XML fragments about class payments and book contents by running parameterized SQL through
 * DAS3. Text columns are escaped before they go into attribute values. resultVerifyContents
 * compares the class sets of two payment records, and getBookContentToXML lists contents by id.
 * getBookContentListToXML delegates to checkClassUseBook, which picks one of two queries depending
 * on whether the classes have a class-book link valid today. Each querying method assigns a new
 * DAS3 to the shared das field before use, and placeholders supplies the '?' list whose length
 * must equal the number of bound values.
 */
package com.garvetec.bizwork.smcall.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSMCallContentManager{	
	/**
	 * Reassigned by each querying method before use; no method relies on the value left by an
	 * earlier call.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Reports SAME_YN Y when every class of the selected payment also appears in the previous
	 * payment, and N otherwise. The MINUS yields selected classes minus previous classes; e.g.
	 * selected {A,B} and previous {A} leave {B}, so one row gives N. An exception is logged and
	 * returns an empty builder with no SAME_YN element.
	 */
	public StringBuilder resultVerifyContents(String prev_scall_pay_rawid, String select_scall_pay_rawid) {
		StringBuilder xml = new StringBuilder();
		if(!prev_scall_pay_rawid.equals("")) {
			LinkedList<Object> prev_rowset = null;
			LinkedList<Object> dataList = null;
			String sql = ""; 
			try{
				das = new DAS3(AppConfig.getInstance().getDBName());
				/*MINUS를 사용한 결과 조회(차집합)
				 * 선택 결제건에만 있는 수업이 있으면 N
				 * */
					sql = 	"SELECT * \n" +
							"FROM ( \n" +
							"    SELECT UP.CLASS_RAWID FROM \n" +
							"    SCALL_PAY_TRX CP \n" +
							"    INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = CP.RAWID \n" +
							"    WHERE CP.RAWID = ? \n" +
							"    GROUP BY UP.CLASS_RAWID \n" +
							"    MINUS \n" +
							"    SELECT UP.CLASS_RAWID FROM \n" +
							"    SCALL_PAY_TRX CP \n" +
							"    INNER JOIN SCALL_USER_PAY_TRX UP ON UP.SCALL_PAY_TRX_RAWID = CP.RAWID \n" +
							"    WHERE CP.RAWID = ? \n" +
							"    GROUP BY UP.CLASS_RAWID \n" +
							") \n" ;
					
					// Bind order matters: the first ? is the selected payment (the set subtracted
					// from) and the second the previous payment; swapping them would test the
					// opposite inclusion.
					dataList = new LinkedList<Object> ();
					dataList.add(select_scall_pay_rawid);
					dataList.add(prev_scall_pay_rawid);

					prev_rowset = das.select( null, sql, dataList);
					
					// Any leftover row is a class the selected payment has that the previous one
					// lacks.
					if(prev_rowset.size() > 0) {
						xml.append("	<SAME_YN>N</SAME_YN>\n");
					}else {
						xml.append("	<SAME_YN>Y</SAME_YN>\n");
					}
			}catch(Exception e){
				logger.error(e);
			}
		}else {
			// With no previous payment to compare against, the answer is always N.
			xml.append("	<SAME_YN>N</SAME_YN>\n");
		}
		return xml;
	}

	/**
	 * Binds each trimmed id of a comma-separated RAWID list to its own placeholder and emits one
	 * CONTENT_INFO element per matched content, ordered by book name then unit order. Ids with no
	 * matching content or book are simply absent from the output.
	 */
	public StringBuilder getBookContentToXML(String select_list) {
		String sql = "";
	    LinkedList<Object> rowset = new LinkedList<Object>();
	    
	    StringBuilder xml = new StringBuilder();
	    
	    try{
	    	das = new DAS3(AppConfig.getInstance().getDBName());

	        // An empty string splits to one empty element, so one placeholder bound to "" is still
	        // produced.
	        String[] select_ids = select_list.split(",");
	        LinkedList<Object> dataList = new LinkedList<Object>();
	        for(int i = 0; i < select_ids.length; i++){
	        	dataList.add(select_ids[i].trim());
	        }

	        sql = "SELECT CM.RAWID, BM.BOOK_NAME, CM.TITLE FROM CONTENTS_MST CM INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL WHERE CM.RAWID IN (" + placeholders(select_ids.length) + ") ORDER BY BM.BOOK_NAME, CM.UNIT_ORDER ";	        
	        rowset = das.select( null, sql, dataList);
	        
	        LinkedHashMap<Object, Object> temp = null;
	        for(int i = 0; i < rowset.size(); i++){
	        	// Columns are read by lowercase keys; a null BOOK_NAME or TITLE makes toString
	        	// throw, which the catch logs, leaving the elements appended so far.
	        	temp = (LinkedHashMap<Object, Object>) rowset.get(i);

	        	//교재명, 컨텐츠명 XML 특수문자 치환
	        	xml.append("	<CONTENT_INFO book_name=\"" + temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")
	        				+ "\" contents_rawid=\"" + temp.get("rawid") + "\" title=\"" + temp.get("title").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\" />\n");
	        }	        
	    }catch(Exception e){
	    	logger.error(e);
	    }
		return xml;
	}
	
	/**
	 * Wraps the rows from checkClassUseBook in RESULT with one CONTENT per book/content pair; if
	 * that lookup failed, the result is an empty RESULT element. This method has no try, so a null
	 * name or title throws to the caller.
	 */
	public StringBuilder getBookContentListToXML(String class_user_list, String book_content_list) {				
		LinkedList<Object> rowset = checkClassUseBook(class_user_list, book_content_list);
		
		StringBuilder xml = new StringBuilder();
		
		xml.append("<RESULT>\n");
		LinkedHashMap<Object, Object> temp = null;
		for(int i = 0; i < rowset.size(); i++) {
			temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			// & is replaced first so the & inside entities added by later replacements is not
			// escaped again; e.g. < becomes &lt;, not &amp;lt;.
			xml.append("	<CONTENT book_rawid=\"" + temp.get("book_rawid") 
											+ "\" book_name=\"" + temp.get("book_name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")
											+ "\" content_rawid=\"" + temp.get("content_rawid")
											+ "\" content_title=\"" + temp.get("title").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+ "\" />\n");
		}
		xml.append("</RESULT>\n");
		
		return xml;
	}
	
	/**
	 * Only the part before ':' is used from class entries, while each book entry must also carry a
	 * content id after ':'; e.g. "B1:C7^B2:C9" gives books [B1,B2] and contents [C7,C9]. The first
	 * query only decides which content query runs, and its rows are discarded.
	 */
	private LinkedList<Object> checkClassUseBook(String class_user_list, String book_content_list){
		String[] class_user_lists, book_content_lists;
		String class_list = "";
		String book_list = "";
		String content_list = "";
		
		//'^'로 구분된 항목, 각 항목은 ':' 앞이 수업/교재 RAWID
		class_user_lists = class_user_list.split("\\^");
		book_content_lists = book_content_list.split("\\^");
		
		String sql = "";
	    
	    LinkedList<String> dataList = new LinkedList<String>();
	    LinkedList<Object> rowset = new LinkedList<Object>();
	    
		LinkedList<String> class_ids = new LinkedList<String>();
		LinkedList<String> book_ids = new LinkedList<String>();
		LinkedList<String> content_ids = new LinkedList<String>();
		
		for(int i = 0; i < class_user_lists.length; i++) {
			class_ids.add(class_user_lists[i].split(":")[0].trim());
		}
		
		class_list = placeholders(class_ids.size());
		
		for(int i = 0; i < book_content_lists.length; i++) {
			book_ids.add(book_content_lists[i].split(":")[0].trim());
			// An entry without ':' throws ArrayIndexOutOfBoundsException here, before the try, so
			// it reaches the caller.
			content_ids.add(book_content_lists[i].split(":")[1].trim());
		}
		
		book_list = placeholders(book_ids.size());
		content_list = placeholders(content_ids.size());
		
		// The probe query binds only the class ids, matching class_list.
		dataList.addAll(class_ids);
		
		try{
	    	das = new DAS3(AppConfig.getInstance().getDBName());
	    	//수업 RAWID로 현재 유효한 수업-교재 연결 검색
	        sql = "SELECT RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID IN ("+ class_list +") "
	        			+ "AND START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
	                          
	        // Dates are compared as YYYY-MM-DD strings, so START_DT and END_DT must be stored in
	        // that text form for the range check to hold.
	        rowset = das.select( null, sql, dataList);
	        
	        if(rowset.size() == 0) {
	        	//수업-교재 연결이 없으면 수업 시리즈 기준
	        	rowset.clear();
	        	// The inner select narrows books to those reachable from the classes, the outer
	        	// WHERE keeps only the requested books and contents, and UNIT_LEVEL = BOOK_CD
	        	// pairs each content with its book; GROUP BY collapses duplicates from several
	        	// classes sharing a series.
	        	sql = "SELECT BM.RAWID BOOK_RAWID, BM.BOOK_NAME, \n"
	        			+ "CM.RAWID CONTENT_RAWID, CM.TITLE \n"
	        			+ "FROM ( \n"
	        			+ "    SELECT BM.RAWID, BM.BOOK_NAME, BM.BOOK_CD \n"
	        			+ "    FROM CLASS_SERIES_MST CS  \n"
	        			+ "    INNER JOIN SERIES_MST SM ON SM.RAWID = CS.SERIES_RAWID \n"
	        			+ "    INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD \n"
	        			+ "    WHERE CS.CLASS_RAWID IN ("+ class_list +") \n"
	        			+ ") BM, CONTENTS_MST CM \n"
	        			+ "WHERE BM.RAWID IN ("+ book_list +") AND CM.RAWID IN (" + content_list + ") \n"
	        			+ "AND CM.UNIT_LEVEL = BM.BOOK_CD \n"
	        			+ "GROUP BY BM.RAWID, BM.BOOK_NAME, CM.RAWID, CM.TITLE, CM.UNIT_ORDER \n"
	        			+ " ORDER BY BM.BOOK_NAME, CM.UNIT_ORDER \n";
	        }else {
	        	//기존 구(올드)버전		
	        	rowset.clear();		        
	        	// Same shape as the series query, but books come from class-book links valid
	        	// today.
	        	sql = "SELECT BM.RAWID BOOK_RAWID, BM.BOOK_NAME, \n"
	        			+ "CM.RAWID CONTENT_RAWID, CM.TITLE \n"
	        			+ "FROM ( \n"
	        			+ "    SELECT BM.RAWID, BM.BOOK_NAME, BM.BOOK_CD \n"
	        			+ "    FROM CLASS_BOOK_LINK_MST CB \n"
	        			+ "    INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n"
	        			+ "    WHERE CB.CLASS_RAWID IN ("+ class_list +") AND CB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
	        			+ "    AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
	        			+ ") BM, CONTENTS_MST CM \n"
	        			+ "WHERE BM.RAWID IN ("+ book_list +") AND CM.RAWID IN (" + content_list + ") \n"
	        			+ "AND CM.UNIT_LEVEL = BM.BOOK_CD \n"
	        			+ "GROUP BY BM.RAWID, BM.BOOK_NAME, CM.RAWID, CM.TITLE, CM.UNIT_ORDER \n"
	        			+ " ORDER BY BM.BOOK_NAME, CM.UNIT_ORDER \n";
	        }
	        
	        // Bind order follows placeholder order in both queries: class ids inside the subquery,
	        // then book ids, then content ids.
	        dataList = new LinkedList<String>();
	        dataList.addAll(class_ids);
	        dataList.addAll(book_ids);
	        dataList.addAll(content_ids);
	        
	        rowset = das.select( null, sql, dataList);
		}catch(Exception e){
			logger.error(e);
		}
		
		// If any query throws, the list returned is empty, since the probe rows were cleared or
		// never assigned.
		return rowset;
	}
	
	/**
	 * Joins count '?' markers with commas; e.g. 3 gives "?,?,?" and 0 gives "".
	 */
	private String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < count; i++) {
			if(i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}
}
