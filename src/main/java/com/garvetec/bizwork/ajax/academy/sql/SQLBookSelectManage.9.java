package com.garvetec.bizwork.ajax.academy.sql;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLBookSelectManage {

	private String sql = "";
	private DAS3 das = null;

	private Logger logger = Logger.getLogger(this.getClass());

	//DATE SELECT SQL
	public LinkedList<Object> getDateList(HttpServletRequest req, HttpServletResponse res, String base_month) {
		String sql = "";
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			if(base_month.equals("")) {
				sql = "SELECT DATES FROM ( "
						+ "\tSELECT \n"+
						"\tTO_CHAR(TO_DATE(START_DATE), 'YYYYMM') || TRUNC(TO_CHAR(TO_DATE(START_DATE), 'DD') / 8) AS DATES \n"+
						"\tFROM ( \n"+
						"\t\tSELECT TO_CHAR(TO_DATE(TO_CHAR(SYSDATE, 'YYYY-MM') || '-01', 'YYYY-MM-DD') + (LEVEL -1 ) , 'YYYY-MM-DD') AS START_DATE \n"+
						"\t\tFROM DUAL \n"+
						"\t\tCONNECT BY LEVEL <= 365 \n"+
						"\t) \n"+
						") \n"+
						"GROUP BY DATES \n"+
						"ORDER BY DATES \n"+
				"";
			}else {
				sql = "SELECT DATES FROM ( "+
						"\tSELECT \n"+
						"\tTO_CHAR(TO_DATE(START_DATE), 'YYYYMM') || TRUNC(TO_CHAR(TO_DATE(START_DATE), 'DD') / 8) AS DATES \n"+
						"\tFROM ( \n"+
						"\t\tSELECT TO_CHAR(TO_DATE(? || '-01', 'YYYY-MM-DD') + (LEVEL -1 ) , 'YYYY-MM-DD') AS START_DATE \n"+
						"\t\tFROM DUAL \n"+
						"\t\tCONNECT BY LEVEL <= 365 \n"+
						"\t) \n"+
						") \n"+
						"GROUP BY DATES \n"+
						"ORDER BY DATES \n"+
				"";
				dataList = new LinkedList<String>();
				dataList.add(base_month);
			}

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	//Periods in which three or more books of the class overlap
	public LinkedList<Object> getPeriodList(HttpServletRequest req, HttpServletResponse res) {
		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String sql = "";

		LinkedList<Object> rowset = new LinkedList<Object>();		
		LinkedList<Object> rowset2= new LinkedList<Object>();
		LinkedList<String> dataList= new LinkedList<String>();
		LinkedList<String> dataList_startDt = new LinkedList<String>();
		LinkedList<String> dataList_endDt = new LinkedList<String>();
		LinkedHashMap<Object,Object> rowsetMap = new LinkedHashMap<Object,Object>();
		String check_dt = "";
		String overYn = "N";
		String putYn= "N";
		int count = 0;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT * FROM ( \n"+ 
					"\tSELECT TO_CHAR(START_DT, 'YYYYMM') || TRUNC(TO_CHAR(START_DT , 'DD') / 8) || '_S' AS DATES \n"+ 
					"\tFROM CLASS_BOOK_LINK_MST \n"+ 
					"\tWHERE CLASS_RAWID = ? \n"+ 
					"\tUNION ALL \n"+ 
					"\tSELECT TO_CHAR(END_DT, 'YYYYMM') || TRUNC(TO_CHAR(END_DT , 'DD') / 8) || '_E' AS DATES \n"+ 
					"\tFROM CLASS_BOOK_LINK_MST \n"+ 
					"\tWHERE CLASS_RAWID = ? \n"+ 
					") ORDER BY DATES \n"+ 
					"";
			dataList.add(class_rawid);
			dataList.add(class_rawid);
			rowset = das.select(null, sql, dataList);

			if (rowset.size() > 0) {
				for (int i = 0; i < rowset.size(); i++) {
					rowsetMap = (LinkedHashMap) rowset.get(i);						
					check_dt = (String) rowsetMap.get("dates");

					if (check_dt.split("_")[1].equals("S")) {
						count++;
					} else {
						count--;
					}

					if (count >= 3 && putYn.equals("N")) {
						dataList_startDt.add(check_dt.split("_")[0]);
						overYn = "Y";
						putYn = "Y";
					} 

					if (count < 3 && overYn.equals("Y")) {
						dataList_endDt.add(check_dt.split("_")[0]);
						overYn = "N";
						putYn = "N";
					}
				}
			}

			if (dataList_startDt.size() > 0) {
				for (int i = 0; i < dataList_startDt.size(); i++) {
					LinkedHashMap<Object, Object> dataMap = new LinkedHashMap<Object, Object>();

					dataMap.put("start_dt", dataList_startDt.get(i));
					dataMap.put("end_dt", dataList_endDt.get(i));
					rowset2.add(dataMap);
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset2;
	}

	//강좌 등록/수정 페이지 - [교재] 선택
	public void insertTempDataAll(HttpServletRequest req, HttpServletResponse res, String academy_rawid) {
		HttpSession session = req.getSession();

		String[] startDt = req.getParameterValues("startDt");
		String[] endDt = req.getParameterValues("endDt"); 

		String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
		String[] tag = req.getParameterValues("tag");
		CommonUtil.voidNull(req.getParameter("tempYn"));
		String[] chk_right_rawid = req.getParameterValues("chk_right_rawid");
		String bookCheck = CommonUtil.voidNull(req.getParameter("bookCheck"));
		String[] select_book_list = req.getParameter("select_book_list").split(",");

		if(bookCheck.equals("Y")){			
			chk_right_rawid = select_book_list;
		}

		String sql = "";
		LinkedList<LinkedHashMap<String, String>> batchList = new LinkedList<LinkedHashMap<String, String>>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		Connection conn = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			if (chk_right_rawid != null) {						
				for (int i = 0; i < chk_right_rawid.length; i++) {
					sql = "SELECT SEQ_TEMP_CLASS_BOOK_LINK_MST.NEXTVAL AS RAWID FROM DUAL "; 
					rowset = das.select(null, sql, null);
					String rawid = (String) ((LinkedHashMap) rowset.get(0)).get("rawid");							

					LinkedHashMap<String, String> batchMap = new LinkedHashMap<String, String>();
					batchMap.put("rawid", rawid);
					batchMap.put("book_rawid", chk_right_rawid[i]);
					batchMap.put("start_dt", (String) startDt[i] );
					batchMap.put("end_dt", (String) endDt[i]);


					if(class_rawid.equals("150055") || class_rawid == "150055") {
						String user_rawid = (String) session.getAttribute("rawid");	
						batchMap.put("academy_rawid", "99"+user_rawid);
					}else {
						batchMap.put("academy_rawid", academy_rawid);
					}
					batchMap.put("tag", tag[i] );
					batchMap.put("class_rawid",class_rawid);
					batchList.add(batchMap);
				}
			}

			if (batchList.size() > 0) {
				conn = das.beginTrans();
				das.batchInsert(conn, "TEMP_CLASS_BOOK_LINK_MST", batchList);
				das.commit(conn);
			}
		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
		} 
	}

	//강좌 등록/수정 페이지 - TEMP [교재] 테이블 SELECT
	public LinkedList<Object> selectTempData(HttpServletRequest req, String class_rawid, String academy_rawid) {
		String sql = "";
		String tempSql = "";
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();	
		
		HttpSession session = req.getSession();
		String user_rawid = (String) session.getAttribute("rawid");
		
		if(class_rawid.equals("150055") || class_rawid == "150055") {
			tempSql = "INNER JOIN BOOK_MST BM ON BM.RAWID = TCB.BOOK_RAWID AND TCB.ACADEMY_RAWID = ? \n";
			dataList.add("99"+user_rawid);
		}else {
			tempSql = "INNER JOIN BOOK_MST BM ON BM.RAWID = TCB.BOOK_RAWID \n";
		}
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT RAWID, BOOK_NAME, COMPANY_CD, PAY_MONTH_YN, \n"+
			"DECODE(PAY_MONTH_YN, 'Y', PAY_START_DT, START_DT) START_DT, \n"+ 
			"DECODE(PAY_MONTH_YN, 'Y', PAY_END_DT, END_DT) END_DT, \n"+ 
			"TAG, COMPANY_CD || '_' || SERIES_CD || '_' || BOOK_CD || '.jpg' BOOK_IMAGE \n"+
			"FROM ( \n"+
			"SELECT TCB.BOOK_RAWID RAWID, BM.BOOK_NAME, BM.PAY_MONTH_YN, BM.COMPANY_CD, \n"+ 
			"TO_CHAR(TCB.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(TCB.END_DT, 'YYYY-MM-DD') END_DT, \n"+ 
			"AB.PAY_START_DT, AB.PAY_END_DT, TCB.TAG, BM.SERIES_CD, BM.BOOK_CD \n"+ 
			"FROM TEMP_CLASS_BOOK_LINK_MST TCB \n"+ 
			 tempSql +
			"LEFT JOIN( \n"+
			"SELECT BM.COMPANY_CD, TO_CHAR(AB.START_DT, 'YYYY-MM-DD') PAY_START_DT, TO_CHAR(AB.END_DT, 'YYYY-MM-DD') PAY_END_DT \n"+
			"FROM ACADEMY_BOOK_BUY_TRX AB \n"+ 
			"INNER JOIN BOOK_MST BM ON BM.RAWID = AB.BOOK_RAWID \n"+ 
			"WHERE AB.ACADEMY_RAWID = ? \n"+ 
			"AND AB.DEL_YN = ? \n"+ 
			"AND AB.PAY_YN = ? \n"+ 
			"AND AB.PAY_MONTH_YN = ? \n"+ 
			"AND TO_CHAR(AB.START_DT, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+ 
			"AND TO_CHAR(AB.END_DT, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"+ 
			")AB ON AB.COMPANY_CD = BM.COMPANY_CD \n"+ 
			"WHERE TCB.CLASS_RAWID = ? \n"+ 
			") ORDER BY START_DT , BOOK_NAME \n"+
			"";
			if(class_rawid.equals("150055") || class_rawid == "150055") {
				dataList.add(academy_rawid);
			}
			dataList.add("N");
			dataList.add("Y");
			dataList.add("Y");
			dataList.add(class_rawid);
			rowset = das.select(null, sql, dataList);			
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	//TEMP [교재] 테이블 DELETE
	public void deleteTempDataAll(HttpServletRequest req, HttpServletResponse res) {
		HttpSession session = req.getSession();
		String user_rawid = (String) session.getAttribute("rawid");
		
		String class_rawid = req.getParameter("class_rawid");
		String sql = "";
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		Connection conn = null;		
		try {
			int returnValue = 0;
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			if(class_rawid.equals("150055") || class_rawid == "150055") {
				sql = "SELECT * FROM TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? AND ACADEMY_RAWID = ?";
				dataList.add("150055");	
				dataList.add("99"+user_rawid);
			}else {
				sql = "SELECT * FROM TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? ";
				dataList.add(class_rawid);	
			}
								
			rowset = das.select(null, sql, dataList);

			if (rowset.size() > 0) {
				dataList.clear();
				conn = das.beginTrans();
				
				if(class_rawid.equals("150055") || class_rawid == "150055") {
					sql = "DELETE TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? AND ACADEMY_RAWID = ? \n";
					dataList.add("150055");
					dataList.add("99"+user_rawid);
				}else {
					sql = "DELETE TEMP_CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? \n";
					dataList.add(class_rawid);
				}
				returnValue = das.execute(conn, sql, dataList);

				if (returnValue > 0) {
					das.commit(conn);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			das.rollback(conn);
		} 
	}

	//TEMP_CLASS_BOOK_LINK_MST row delete
	public int deleteTempBookData(HttpServletRequest req, HttpServletResponse res, String academy_rawid) {
		String class_rawid = req.getParameter("class_rawid");
		String[] checkbox_rawid = req.getParameterValues("checkbox_rawid");
		int iResult = 0;
		LinkedList<LinkedList<Object>> batchList = new LinkedList<LinkedList<Object>>();
		Connection conn = null;
		try {			
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			for (int i = 0; i < checkbox_rawid.length; i++) {
				LinkedList<Object> batchMap = new LinkedList<Object>();
				batchMap.add(class_rawid);
				batchMap.add(checkbox_rawid[i]);				
				batchList.add(batchMap);
			}

			if (batchList.size() > 0) {					
				das.batchDelete(conn, "TEMP_CLASS_BOOK_LINK_MST", " WHERE CLASS_RAWID =  ? AND BOOK_RAWID =  ?  ", batchList);
				das.commit(conn);			
				iResult = 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e);
			das.rollback(conn);
		} 
		return iResult;
	}

	//BOOK COUNT SELECT
	public String getBookCount(HttpServletRequest req, HttpServletResponse res) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();

		String class_rawid = req.getParameter("class_rawid");
		String bookCount = "";
		String sql = "";

		try {
			sql = "SELECT COUNT(BOOK_RAWID) BOOK_COUNT FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? ";
			dataList.add(class_rawid);

			das = new DAS3(AppConfig.getInstance().getDBName());
			rowset = das.select(null, sql, dataList);
			bookCount = ((LinkedHashMap) rowset.get(0)).get("book_count").toString();
		} catch (Exception e) {
			logger.error(e);
		}
		return bookCount;
	}

	//교재 HEADER 코드
	public LinkedList<Object> companyInfo(HttpServletRequest req, HttpServletResponse res) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();

		String tempYn = CommonUtil.objectNull(req.getParameter("tempYn"));
		String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
		String startMonth = CommonUtil.objectNull(req.getParameter("startMonth"));
		String sql = "";
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			if (!tempYn.equals("Y")) {
				sql = "SELECT MONTHS, COMPANY_COUNT, LISTAGG(COMPANY_NAME, ',') WITHIN GROUP(ORDER BY COMPANY_NAME) AS COMPANY_LIST \n " + 
						", TO_CHAR(SYSDATE, 'YYYY-MM') AS NOW_MONTH \n" +
						"FROM ( \n" + 
						"\tSELECT MONTHS, COUNT(COMPANY_CD) OVER(PARTITION BY MONTHS) AS COMPANY_COUNT, COMPANY_NAME \n" + 
						"\tFROM ( \n" + 
						"\t\tSELECT MONTHS, B.COMPANY_CD, B.COMPANY_NAME \n" + 
						"\t\tFROM ( \n" + 
						"\t\t\tSELECT TO_CHAR(ADD_MONTHS(TO_DATE(?, 'YYYY-MM'), (LEVEL-1)), 'YYYY-MM') AS MONTHS \n" + 
						"\t\t\tFROM DUAL \n" + 
						"\t\t\tCONNECT BY LEVEL <= 12 \n" + 
						"\t\t) A LEFT JOIN ( \n" + 
						"\t\t\tSELECT CB.RAWID, CB.BOOK_RAWID, TO_CHAR(CB.START_DT, 'YYYY-MM') START_DT, \n" + 
						"\t\t\tTO_CHAR(CB.END_DT, 'YYYY-MM') END_DT, BM.COMPANY_CD, PM.NAME AS COMPANY_NAME \n" + 
						"\t\t\tFROM CLASS_BOOK_LINK_MST CB \n" + 
						"\t\t\tINNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n" + 
						"\t\t\tINNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n" + 
						"\t\t\tAND PM.SELECT_YN = 'Y' \n" + 
						"\t\t\tWHERE CB.CLASS_RAWID = ? \n" + 
						"\t\t) B ON B.END_DT >=  A.MONTHS AND B.START_DT <= A.MONTHS \n" + 
						"\t\tGROUP BY MONTHS, B.COMPANY_CD, B.COMPANY_NAME, B.COMPANY_NAME \n" + 
						"\t\tORDER BY MONTHS \n" + 
						"\t) \n" + 
						") GROUP BY MONTHS, COMPANY_COUNT \n" + 
						"ORDER BY MONTHS \n" + 
						"";
				dataList.add(startMonth);
				dataList.add(class_rawid);
			} else {
				sql = " SELECT MONTHS, COMPANY_COUNT, LISTAGG(COMPANY_NAME, ',') WITHIN GROUP(ORDER BY COMPANY_NAME) AS COMPANY_LIST \n " + 
						", TO_CHAR(SYSDATE, 'YYYY-MM') AS NOW_MONTH \n" +
						" FROM ( \n" + 
						"\tSELECT MONTHS, COUNT(COMPANY_CD) OVER(PARTITION BY MONTHS) AS COMPANY_COUNT, COMPANY_NAME \n" + 
						"\tFROM ( \n" + 
						"\t\tSELECT MONTHS, B.COMPANY_CD, B.COMPANY_NAME \n" + 
						"\t\tFROM ( \n" + 
						"\t\t\tSELECT TO_CHAR(ADD_MONTHS(TO_DATE(?, 'YYYY-MM'), (LEVEL-1)), 'YYYY-MM') AS MONTHS \n" + 
						"\t\t\tFROM DUAL \n" + 
						"\t\t\tCONNECT BY LEVEL <= 12 \n" + 
						"\t\t) A LEFT JOIN ( \n" + 
						"\t\t\tSELECT CB.RAWID, CB.BOOK_RAWID, TO_CHAR(CB.START_DT, 'YYYY-MM') START_DT, \n" + 
						"\t\t\tTO_CHAR(CB.END_DT, 'YYYY-MM') END_DT, BM.COMPANY_CD, PM.NAME AS COMPANY_NAME \n" + 
						"\t\t\tFROM TEMP_CLASS_BOOK_LINK_MST CB \n" + 
						"\t\t\tINNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n" + 
						"\t\t\tINNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n" + 
						"\t\t\tAND PM.SELECT_YN = 'Y' \n" + 
						"\t\t\tWHERE CB.CLASS_RAWID = ? \n" + 
						"\t\t) B ON B.END_DT >=  A.MONTHS AND B.START_DT <= A.MONTHS \n" + 
						"\t\tGROUP BY MONTHS, B.COMPANY_CD, B.COMPANY_NAME, B.COMPANY_NAME \n" + 
						"\t\tORDER BY MONTHS \n" + 
						"\t) \n" + 
						") GROUP BY MONTHS, COMPANY_COUNT \n" + 
						"ORDER BY MONTHS \n" + 
						"";
				dataList.add(startMonth);
				dataList.add(class_rawid);
			}
			rowset = das.select(null, sql, dataList);			
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

}
