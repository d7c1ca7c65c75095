/*
 * Reads and writes academy book purchases in one database for a book-sales flow: catalog lookups
 * (companies, series, books, basket), purchase recording, payment completion and soft deletion.
 * Each method assigns a fresh DAS3 to the shared das field and uses it only for that call, so the
 * field carries no state between methods. Read methods run without a transaction and return rows
 * or an empty list, while write methods open a transaction with beginTrans, commit on success,
 * roll back on any exception, and return 1 or 0. Purchase rows are first inserted with PAY_YN 'N'
 * under an order id, later marked paid and credited to academy stock by processAcademyBookBuy, and
 * can be hidden by deleteAcademyBookBuyTrx.
 */
package com.garvetec.bizwork.json.saleBook.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class SQLSaleBookSelect {

	/**
	 * Replaced at the start of every method, so it only holds the access object of the most recent
	 * call.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger((this.getClass()));

	/**
	 * 구매 내역 조회
	 * 
	 * @param academy_rawid
	 * @param period
	 *            조회 기간
	 * @return 구매 내역
	 */
	public LinkedList<Object> getBuyHistory(String academy_rawid, String period) {
		// Returned as is if anything fails, so an empty result can mean either no rows or a logged
		// error.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// The innermost query computes TOTAL_PRICE per line, for example PRICE 5000 times
			// BUY_COUNT 3 gives 15000, and ROW_MERGE, the number of distinct books sharing the
			// same LGD_OID. The middle query adds SUM_PRICE, a running total of TOTAL_PRICE within
			// each order ordered by CREATE_DT. Rows with DEL_YN other than 'N' are excluded, which
			// hides soft-deleted orders.
			String sql =
					" SELECT COMPANY_NAME, SERIES_NAME, BOOK_NAME, ACADEMY_NAME,\t" +
			        " BUY_COUNT, LGD_OID, PRICE, TOTAL_PRICE, SUM_PRICE, PAY_TYPE, LGD_FINANCENAME,\t" +
			        " PAY_INFO, CREATE_DT, PAY_DATE, SEND_YN, SEND_DT, ROW_MERGE ,LGD_PAYTYPE , LGD_MID , LGD_TID\t" + 
			        " FROM(\t" +
			        " SELECT COMPANY_NAME, SERIES_NAME, BOOK_NAME, ACADEMY_NAME, BUY_COUNT, RATIO_APPLY_COUNT,\t" +
			        " LGD_OID, PRICE, TOTAL_PRICE, SUM(TOTAL_PRICE) OVER (PARTITION BY LGD_OID ORDER BY CREATE_DT) SUM_PRICE,\t" +
			        " PAY_TYPE, LGD_FINANCENAME, PAY_INFO, CREATE_DT, PAY_DATE, SEND_YN, SEND_DT, ROW_MERGE, LGD_PAYTYPE , LGD_MID, LGD_TID\t" + 
			        " FROM (\t" +
			        " SELECT DISTINCT OS.COMPANY_NAME, OS.SERIES_NAME, OS.BOOK_NAME, AM.NAME ACADEMY_NAME,\t" +
			        " AB.BUY_COUNT, AB.RATIO_APPLY_COUNT, AB.LGD_OID, AB.PRICE,\t" +
			        " AB.PRICE * BUY_COUNT TOTAL_PRICE,\t" +
			        " CM.NAME PAY_TYPE, CP.LGD_FINANCENAME,\t" +
			        " CASE\t" +
			        " WHEN CP.LGD_PAYTYPE = 'SC0010' THEN CP.LGD_CARDNUM\t" +
			        " ELSE CP.LGD_ACCOUNTNUM\t" +
			        " END PAY_INFO,\t" +
			        " TO_CHAR(AB.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT,\t" +
			        " TO_CHAR(AB.PAY_DT, 'YYYY-MM-DD HH24:MI:SS') PAY_DATE,\t" +
			        " DECODE(AB.SEND_YN, 'Y', '발송<br />완료', '미발송') SEND_YN,\t" +
			        " TO_CHAR(AB.SEND_DT, 'YYYY-MM-DD HH24:MI:SS') SEND_DT,\t" +
			        " COUNT(DISTINCT AB.BOOK_RAWID) OVER (PARTITION BY AB.LGD_OID) ROW_MERGE,  CP.LGD_PAYTYPE , CP.LGD_MID , CP.LGD_TID" +
			        " FROM ACADEMY_BOOK_BUY_TRX AB\t" +
			        " INNER JOIN ACADEMY_MST AM ON AM.RAWID = AB.ACADEMY_RAWID\t " +
			        " INNER JOIN ON_SALE_BOOK_MST OS ON OS.BOOK_RAWID = AB.BOOK_RAWID\t" +
			        " INNER JOIN COMMON_PG_STATUS_TRX CP ON CP.LGD_OID = AB.LGD_OID\t" +
			        " LEFT JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = AB.PAY_TYPE\t" +
			        " WHERE AB.ACADEMY_RAWID = ? AND AB.DEL_YN = ? \t" +
			        " AND AB.CREATE_DT >= ? AND AB.CREATE_DT < ADD_MONTHS(? , ?)\t ))\t ORDER BY CREATE_DT, PAY_DATE\t";

			dataList.add("APPROVAL_TYPE_CD");
			dataList.add(academy_rawid);
			dataList.add("N");
			// period is expected as a year-month string such as "YYYY-MM". Appending "-01" gives
			// the first day, and with ADD_MONTHS(?, 1) the range covers exactly that one month,
			// start included and end excluded.
			dataList.add(period + "-01");
			dataList.add(period + "-01");
			dataList.add("1");
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}


	/**
	 * 구매 내역 테이블 구매 처리
	 * 
	 * @param LGD_OID
	 * @return 1 : 성공 / 0 : 실패
	 */
	public int processAcademyBookBuy(String LGD_OID) {
		int iResult = 1;
		Connection conn = null;
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			LinkedList<String> dataList = new LinkedList<String>();
			String sql = "SELECT LGD_PAYTYPE, LGD_CASFLAG, TO_CHAR(TO_DATE(LGD_PAYDATE, 'YYYY-MM-DD HH24:MI:SS'), 'YYYY-MM-DD HH24:MI:SS') PAY_DATE \n"
						 + "FROM COMMON_PG_STATUS_TRX \n" + "WHERE LGD_OID = ? \n" + "ORDER BY LGD_PAYDATE \n";
			dataList.add(LGD_OID);

			// Takes the first PG status row by LGD_PAYDATE. An empty result makes get(0) throw,
			// which leads to rollback and a return of 0. Column values are read back under
			// lowercase keys.
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0);

			LinkedHashMap<Object, Object> academyBookBuyTrx = new LinkedHashMap<Object, Object>();
			// This map is written only inside the paid branch. Otherwise the transaction commits
			// with no changes and the method still returns 1.
			academyBookBuyTrx.put("PAY_TYPE", temp.get("lgd_paytype"));

			// 신용카드이거나, LGD_CASFLAG가 'I'가 아닌 계좌이체일 때 결제 완료 처리
			if (temp.get("lgd_paytype").equals("SC0010")  /* 신용카드 */
					|| (temp.get("lgd_paytype").equals("SC0040")) && !temp.get("lgd_casflag").equals("I")) { /* 계좌이체 */
				
				// A Function carries a column name, an SQL expression and its bind values. It is
				// used as a map key with a null value, so PAY_DT is set from the expression and
				// not from a literal.
				Function func_payDt = new Function();
				func_payDt.columnName = "PAY_DT";
				func_payDt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
				func_payDt.funcList = new LinkedList<Object>();
				func_payDt.funcList.add(temp.get("pay_date"));
				
				academyBookBuyTrx.put("PAY_YN", "Y");
				academyBookBuyTrx.put(func_payDt, null);
				// dataList still holds only LGD_OID here, so every purchase line of this order is
				// marked paid. It must be cleared afterwards, because the next query binds a
				// different set of three values.
				das.update(conn, "ACADEMY_BOOK_BUY_TRX", academyBookBuyTrx, "WHERE LGD_OID = ?", dataList);
				dataList.clear();
				
				// This query runs on the same connection after the update, so it sees PAY_YN 'Y'
				// for this order. ADD_COUNT is purchased plus bonus copies, for example 10 + 2 =
				// 12. IS_REGISTER is 'Y' when the academy already has a stock row for the book.
				sql =
						"SELECT AB.ACADEMY_RAWID, AB.BOOK_RAWID, (AB.BUY_COUNT + AB.RATIO_APPLY_COUNT) ADD_COUNT, AB.LGD_OID, \n" +
						"DECODE(ABM.BOOK_RAWID, NULL, 'N', 'Y') IS_REGISTER \n" +
						"FROM ACADEMY_BOOK_BUY_TRX AB \n" +
						"LEFT JOIN ACADEMY_BOOK_MST ABM ON ABM.ACADEMY_RAWID = AB.ACADEMY_RAWID AND \n" +
						"ABM.BOOK_RAWID = AB.BOOK_RAWID \n" +
						"WHERE AB.PAY_YN = ? AND AB.LGD_OID = ? \n" +
						"AND AB.RATIO_APPLY_COUNT >= ? \n";
				
				dataList.add("Y");
				dataList.add(LGD_OID);
				dataList.add("0");
				
				LinkedList<Object> rowset = das.select(conn, sql, dataList);
				
				// Splits the rows into stock updates and stock inserts. academyBookMstUpdate and
				// academyBookMstUpdateList are parallel: entry i of the second holds the academy
				// and book ids bound to the WHERE clause of entry i of the first.
				LinkedList<LinkedHashMap<Object, Object>> academyBookMstInsert = new LinkedList<LinkedHashMap<Object,Object>>();
				LinkedList<LinkedHashMap<Object, Object>> academyBookMstUpdate = new LinkedList<LinkedHashMap<Object,Object>>();
				LinkedList<LinkedList<String>> academyBookMstUpdateList = new LinkedList<LinkedList<String>>();
						
				for (int i=0; i<rowset.size(); i++) {
					temp = (LinkedHashMap<Object, Object>) rowset.get(i);
					LinkedHashMap<Object, Object> tAcademyBookMst = new LinkedHashMap<Object, Object>();
					if (temp.get("is_register").equals("Y")) {
						LinkedList<String> updateDataList = new LinkedList<String>();
						Function func_remainCount = new Function();
						func_remainCount.columnName = "REMAIN_BOOK_COUNT";
						// The update adds to the existing count rather than overwriting it. A
						// stock of 5 plus ADD_COUNT 12 becomes 17.
						func_remainCount.sentence = "REMAIN_BOOK_COUNT + ?";
						func_remainCount.funcList = new LinkedList<Object>();
						func_remainCount.funcList.add(temp.get("add_count"));
						tAcademyBookMst.put(func_remainCount, null);
						updateDataList.add(temp.get("academy_rawid").toString());
						updateDataList.add(temp.get("book_rawid").toString());
						
						academyBookMstUpdate.add(tAcademyBookMst);
						academyBookMstUpdateList.add(updateDataList);
					} else {
						// New stock rows take a sequence value for RAWID and SYSDATE for CREATE_DT
						// through the same "column+expression" key form with a null value. Their
						// starting count is ADD_COUNT.
						tAcademyBookMst.put("RAWID+SEQ_ACADEMY_BOOK_MST.NEXTVAL", null);
						tAcademyBookMst.put("ACADEMY_RAWID", temp.get("academy_rawid"));
						tAcademyBookMst.put("BOOK_RAWID", temp.get("book_rawid"));
						tAcademyBookMst.put("REMAIN_BOOK_COUNT", temp.get("add_count"));
						tAcademyBookMst.put("CREATE_DT"+"+"+"SYSDATE", null);
						
						academyBookMstInsert.add(tAcademyBookMst);
					}
				}
				// Updates and inserts share the payment transaction, so a failure in either rolls
				// back the PAY_YN change as well.
				das.batchUpdate(conn, "ACADEMY_BOOK_MST", academyBookMstUpdate, "WHERE ACADEMY_RAWID = ? AND BOOK_RAWID = ?", academyBookMstUpdateList);
				das.batchInsert(conn, "ACADEMY_BOOK_MST", academyBookMstInsert);
				
			}
			das.commit(conn);
		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
			iResult = 0;
		}

		return iResult;
	}

	/**
	 * 구매 내역에 대한 삭제 처리(지우지 않고 DEL_YN을 'Y'로 수정)
	 * 
	 * @param LGD_OID
	 * @return 1 : 성공 / 0 : 실패
	 */
	public int deleteAcademyBookBuyTrx(String LGD_OID) {
		Connection conn = null;
		int iResult = 1;
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			
			LinkedHashMap<Object, Object> academyBookBuyTrx = new LinkedHashMap<Object, Object>();
			LinkedList<String> dataList = new LinkedList<String>();
			
			// This is a soft delete. Every line of the order gets DEL_YN 'Y' and a DEL_DT
			// timestamp, and getBuyHistory then filters these rows out.
			academyBookBuyTrx.put("DEL_DT" + "+" +"SYSDATE", null);
			academyBookBuyTrx.put("DEL_YN","Y");
			
			dataList.add(LGD_OID);
			
			das.update(conn, "ACADEMY_BOOK_BUY_TRX", academyBookBuyTrx, "WHERE LGD_OID = ?", dataList);
			das.commit(conn);
		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
			iResult = 0;
		}
		return iResult;
	}

	/**
	 * 학원에서 결제 목록에 추가한 것
	 * 
	 * @param academy_rawid
	 * @param user_rawid
	 * @param user_type
	 * @param lgd_oid
	 *            결제를 위한 고유의 번호
	 * @param jsonReq
	 *            도서 목록 (JSON 요청)
	 * @param req
	 *            도서 목록 (요청 파라미터)
	 * @return 1 : 성공 / 0 : 실패
	 */
	public int insertAcademyBookBuyTrx(String academy_rawid, String user_rawid, String user_type, String lgd_oid, JSONObject jsonReq, HttpServletRequest req) {
		int iResult = 1;
		Connection conn = null;
		
		
		try {
			das = new DAS3( AppConfig.getInstance().getDBName());
			conn = das.beginTrans();
			LinkedList<LinkedHashMap<Object, Object>> academyBookBuyTrx = new LinkedList<LinkedHashMap<Object, Object>>();
			
			// Book ids come as a comma-separated string, from the JSON body when one is given and
			// from the request parameter otherwise. Position i in this array drives every per-book
			// value below.
			String book_list[] = jsonReq!=null ? jsonReq.get("book_list").toString().split(",") :
				req.getParameter("book_list").toString().split(",");
			
			String price[] = req.getParameterValues("price");
			String pay_month_yn[] = req.getParameterValues("pay_month_yn");
			String start_dt[] = req.getParameterValues("start_dt");
			String end_dt[] = req.getParameterValues("end_dt");
			String txt[] = req.getParameterValues("txt");
			
			for (int i=0; i<book_list.length; i++) {
				
				// 요청 파라미터에 가격 정보가 없으면 JSON의 도서 정보를 사용
				JSONObject bookInfo = null;
				// With no price parameters, per-book data is read from the JSON keys book_info_0,
				// book_info_1 and so on, matched to book_list by index.
				if(price==null) bookInfo = (JSONObject)jsonReq.get("book_info_"+i);
				
				LinkedHashMap<Object, Object> tAcademyBookBuyTrx = new LinkedHashMap<Object, Object>();
				
				tAcademyBookBuyTrx.put("RAWID+SEQ_ACADEMY_BOOK_BUY_TRX.NEXTVAL", null);
				tAcademyBookBuyTrx.put("ACADEMY_RAWID", academy_rawid);
				tAcademyBookBuyTrx.put("BOOK_RAWID", book_list[i]);
				
				if(bookInfo!=null){
					tAcademyBookBuyTrx.put("BUY_COUNT", bookInfo.get("buy_count"));
					tAcademyBookBuyTrx.put("RATIO_APPLY_COUNT", bookInfo.get("bonus_count"));
				}else{
					// In the parameter path the purchase count comes from txt[i] and no bonus
					// copies apply. price, pay_month_yn, start_dt, end_dt and txt must each have
					// at least as many entries as book_list.
					tAcademyBookBuyTrx.put("BUY_COUNT", txt[i]);
					tAcademyBookBuyTrx.put("RATIO_APPLY_COUNT", "0");
				}
				
				tAcademyBookBuyTrx.put("CREATE_DT"+"+"+"SYSDATE", null);
				// Lines start unpaid, undeleted and unsent. processAcademyBookBuy later sets
				// PAY_YN to 'Y' for the whole LGD_OID.
				tAcademyBookBuyTrx.put("PAY_YN", "N");
				tAcademyBookBuyTrx.put("LGD_OID", lgd_oid);
				tAcademyBookBuyTrx.put("DEL_YN", "N");
				tAcademyBookBuyTrx.put("SEND_YN", "N");
				tAcademyBookBuyTrx.put("USER_RAWID", user_rawid);
				tAcademyBookBuyTrx.put("USER_TYPE", user_type);
				
				if(bookInfo!=null){
					tAcademyBookBuyTrx.put("PRICE", bookInfo.get("price"));
					tAcademyBookBuyTrx.put("PAY_MONTH_YN", bookInfo.get("pay_month_yn"));
					tAcademyBookBuyTrx.put("START_DT", bookInfo.get("start_dt"));
					tAcademyBookBuyTrx.put("END_DT", bookInfo.get("end_dt"));
				}else{
					tAcademyBookBuyTrx.put("PRICE", price[i]);
					tAcademyBookBuyTrx.put("PAY_MONTH_YN", pay_month_yn[i]);
					tAcademyBookBuyTrx.put("START_DT", start_dt[i]);
					tAcademyBookBuyTrx.put("END_DT", end_dt[i]);
				}
				
				academyBookBuyTrx.add(tAcademyBookBuyTrx);
			}
			// All lines of the order are inserted in one batch and one transaction, so either
			// every book line is stored or none is.
			das.batchInsert(conn, "ACADEMY_BOOK_BUY_TRX", academyBookBuyTrx);
			das.commit(conn);
		} catch (Exception e) {
			das.rollback(conn);
			e.printStackTrace();
			iResult = 0;
			logger.error(e);
		}

		return iResult;
	}

	/**
	 * 장바구니에 담겨진 도서 정보
	 * 
	 * @param book_list
	 *            도서 rawid 목록 (쉼표로 구분)
	 * @return
	 */
	public LinkedList<Object> getBasketBookList(String book_list) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";

		try {
			das = new DAS3( AppConfig.getInstance().getDBName());

			// 도서 rawid마다 바인드 변수를 하나씩 생성
			StringBuffer placeholders = new StringBuffer();
			for (String book_rawid : book_list.split(",")) {
				if (placeholders.length() > 0) placeholders.append(", ");
				placeholders.append("?");
				dataList.add(book_rawid.trim());
			}

			// RN numbers the result in the same company, series and book order as the ORDER BY,
			// formatted with a '000' mask.
			sql = "SELECT BOOK_RAWID, COMPANY_NAME, SERIES_NAME, BOOK_CD, BOOK_NAME, PRICE, BONUS_RATIO, \n"
					+ "PAY_MONTH_YN, PRICE_1MONTH, PRICE_6MONTH, PRICE_12MONTH, \n"
					+ "TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY COMPANY_NAME, SERIES_NAME, BOOK_NAME), '000') RN \n"
					+ "FROM ON_SALE_BOOK_MST \n" + "WHERE BOOK_RAWID IN (" + placeholders.toString() + ") \n"
					+ "ORDER BY COMPANY_NAME, SERIES_NAME, BOOK_NAME \n";

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	/**
	 * 해당 출판사와 시리즈에 속하는 도서 정보
	 * 
	 * @param company_cd
	 *            출판사 코드
	 * @param series_cd
	 *            시리즈 코드
	 * @return
	 */
	public LinkedList<Object> getBookList(String company_cd, String series_cd) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";

		try {
			das = new DAS3( AppConfig.getInstance().getDBName());

			sql = "SELECT SERIES_NAME, BOOK_RAWID, BOOK_NAME, ONLINE_YN, PRICE, BONUS_RATIO, SOLD_OUT_YN, BOOK_CD, COMPANY_CD, SERIES_CD, \n"
					+ "TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY BOOK_NAME), '000') RN \n"
					+ "FROM ON_SALE_BOOK_MST \n"
					+ "WHERE COMPANY_CD = ? AND SERIES_CD LIKE ? AND SALE_YN = ? \n"
					+ "ORDER BY SERIES_NAME, BOOK_NAME \n";
			dataList.add(company_cd);
			// An empty series code becomes the LIKE pattern "%", which matches every series of the
			// company. Only books with SALE_YN 'Y' are returned.
			dataList.add((series_cd.equals("")) ? "%" : series_cd);
			dataList.add("Y");

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * 출판사가 가지고 있는 시리즈 정보
	 * 
	 * @param company_cd
	 *            출판사 코드
	 * @return
	 */
	public LinkedList<Object> getSeriesList(String company_cd) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";

		try {
			das = new DAS3( AppConfig.getInstance().getDBName());

			// GROUP BY collapses the many books of a series into one row per SERIES_CD and
			// SERIES_NAME, and RN numbers those rows by name.
			sql = "SELECT SERIES_CD, SERIES_NAME,  \n"
					+ "TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY SERIES_NAME), '000') RN \n"
					+ "FROM ON_SALE_BOOK_MST \n"
					+ "WHERE COMPANY_CD = ? AND SALE_YN = ? \n"
					+ "GROUP BY SERIES_CD, SERIES_NAME \n"
					+ "ORDER BY SERIES_NAME \n";
			dataList.add(company_cd);
			dataList.add("Y");

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * 해당 조직에서 거래 가능한 출판사 정보
	 * 
	 * @param jObj
	 * @return 출판사 로고 정보
	 */
	@SuppressWarnings("unchecked")
	public JSONObject getCompanyList(JSONObject jObj) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";

		try {
			das = new DAS3( AppConfig.getInstance().getDBName());

			// The configured organization code selects which companies are listed, and imgserver
			// is the base path prepended to each logo URL.
			String org_cd = AppConfig.getInstance().getOrgCd();
			String imgserver = AppConfig.getInstance().getProperty("imgserver");
			
			sql = "SELECT COMPANY_CD FROM ON_SALE_ORG_MST \n"
					+ "WHERE ORGANIZATION_TYPE_CD = ? \n";

			dataList.add(org_cd);
			rowset = das.select(null, sql, dataList);

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				String company_cd = temp.get("company_cd").toString();
				
				// Produces one HTML block per company. The logo is
				// <imgserver>/images/saleBook/company/<company_cd>.gif, and clicking it calls
				// get_series with that code.
				sb.append("<div class='div_company_banner'>\n");
				sb.append("	<img src='" + imgserver + "/images/saleBook/company/" + company_cd + ".gif' onClick='get_series(\"" + company_cd + "\")' />\n");
				sb.append("</div>\n");
			}

			// Writes into the caller's object and returns that same object. On an exception,
			// "result" is not set.
			jObj.put("result", sb.toString());
		} catch (Exception e) {
			logger.error(e);
		}

		return jObj;
	}

	/**
	 * 현재 결제한 학원이 정기탭의 도서를 결제하고 유효한 것이 있는지
	 * 
	 * @param academy_rawid
	 *            학원 고유 번호
	 * @param book_rawid
	 *            결제하려는 도서 고유 번호
	 * @return 결제 내역
	 */
	public LinkedList<Object> checkPayMonthYn(String academy_rawid, String book_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		try {
			das = new DAS3( AppConfig.getInstance().getDBName());
			// Matches paid, undeleted, monthly purchases of one book whose END_DT is today or
			// later. Dates are compared as 'YYYY-MM-DD' strings, which sort in date order, so a
			// period ending today still counts. GROUP BY merges lines that share the same book,
			// period and name.
			sql = "SELECT AB.BOOK_RAWID, TO_CHAR(AB.START_DT, 'YYYY.MM.DD') START_DT, TO_CHAR(AB.END_DT, 'YYYY.MM.DD') END_DT, BM.BOOK_NAME FROM ACADEMY_BOOK_BUY_TRX AB INNER JOIN BOOK_MST BM ON BM.RAWID = AB.BOOK_RAWID WHERE AB.ACADEMY_RAWID = ? AND AB.PAY_YN = ? AND AB.DEL_YN = ? AND AB.PAY_MONTH_YN = ? AND AB.BOOK_RAWID = ? AND TO_CHAR(AB.END_DT, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') GROUP BY AB.BOOK_RAWID, AB.START_DT, AB.END_DT, BM.BOOK_NAME ";

			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add("N");
			dataList.add("Y");
			dataList.add(book_rawid);

			// A non-empty list means the academy already holds an active monthly purchase of this
			// book. An empty list means it holds none, or that an error was logged.
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}
	
}
