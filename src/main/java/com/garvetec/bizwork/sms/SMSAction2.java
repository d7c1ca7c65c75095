/*
 * Handles SMS requests as a Command: execute reads the caller's identity from session attributes
 * or from a SessionInfo object, depending on the AppConfig org and franchise codes, then finds the
 * academy rawid and calls one handler chosen by the "method" parameter. Each handler runs its
 * queries on the DAS2 handle that execute opens. It then puts into request attributes either the
 * open handle with a result name, or plain values with RESULT_MSG or ERROR_MSG, for the JSP that
 * the returned forward names. The handlers read the caller fields that execute fills, so they work
 * only after execute's setup. A purchase request adds an unpaid sms_pay_trx row. A send writes
 * sms_academy_trx, SDK_SMS_SEND and EM_TRAN rows and lowers sms_academy_mst.remain_count in one
 * transaction.
 */
package com.garvetec.bizwork.sms;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.ServerTime;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SMSAction2 implements Command {

	// SMS 관리자용
	// 커맨드 패턴 작성 방법 사용
	String sql = "";
	/**
	 * Caller identity fields, rewritten by execute on each call before any handler runs; the
	 * handlers read them instead of taking parameters.
	 */
	String user_id = "";
	String user_rawid = "";
	String academy_rawid = "";
	String user_type = "";
	String user_name = "";
	/**
	 * Printed only when the request encoding cannot be set.
	 */
	String file_name = "/com/garvetec/bizwork/sms/SMSAction2.java";
	
	/**
	 * Set only outside AC/N mode; it falls back to the template path when the parameter is absent,
	 * empty or rejected by the check in execute.
	 */
	String returnURL = "";
	/**
	 * Maps a method name to the JSP used as the forward in AC/N mode; a method name that is not a
	 * key gives a null URL.
	 */
	HashMap<String, String> method2url = new HashMap<String, String>(); 

	/**
	 * Sets up the caller, finds the academy, runs the chosen handler and picks the forward;
	 * handler failures are printed and the forward is still built.
	 */
	public ActionForward execute(HttpServletRequest req,
			HttpServletResponse res) {

		// UTF-8 설정
		try {
			// Must run before any getParameter call, or parameters such as msg would not be
			// decoded as UTF-8.
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {
			System.out.println("utf-8 is not support!!");
			System.out.println("Exception Error File Name --> " + file_name);
		}
		
		ActionForward forward = new ActionForward();

		DAS2 das = null;
		String method = req.getParameter("method");
		IHashMap columnMap = new IHashMap();
		
		// AC with franchise code N reads plain session attributes; every other configuration uses
		// the SessionInfo object and a returnURL.
		if (AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N")) {		
			HttpSession session = req.getSession();
		
			user_rawid = (String) session.getAttribute("rawid");
			user_id = (String) session.getAttribute("user_id");
			user_type = (String) session.getAttribute("user_type");
			
			user_name = (String) session.getAttribute("name");		
			
		} else {
			if (req.getParameter("returnURL") == null || req.getParameter("returnURL").equals(""))
				returnURL = AppConfig.getInstance().getTemplatePath();
			else
				returnURL = req.getParameter("returnURL");
			// Any value containing "..", "%", WEB-INF or META-INF (checked case-insensitively for
			// the last two) is replaced by the template path, so "../x.jsp" forwards to the
			// template.
			if (returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0)
				returnURL = AppConfig.getInstance().getTemplatePath();
			
			SessionInfo session = (SessionInfo) req.getSession().getAttribute("sessionInfo");
			// Without SessionInfo the request ends at end_session.jsp before any database work.
			if (session == null) {
				forward.setRedirect(false);
				forward.setURL("/common/end_session.jsp");
				return forward;
			}
			
			user_rawid = Integer.toString(session.getUserRawid());
			user_id = session.getUserId();				
			user_type = session.getUserType();
			user_name = session.getUserName();
			
		}
		
		// In AC/N mode a session without user_type ends here, since the attribute comes back null.
		if( user_type == null ){
			forward.setRedirect(false);
			forward.setURL("/common/end_session.jsp");
			return forward;
		}
		
		try {
			
			// One handle per request; it is passed to the handler, and several handlers close it
			// themselves.
			das = new DAS2("EN");
			
			if ( AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N")) {

				method2url.put("send",           "/SMS/sms_send.jsp");
				method2url.put("req_student",    "/SMS/sms_send_action.jsp");
				method2url.put("app",            "/SMS/sms_app.jsp");
				method2url.put("req_charge",     "/SMS/sms_app_action.jsp");
				method2url.put("inquiry_app",    "/SMS/sms_charge_inquiry.jsp");
				method2url.put("req_send",       "/SMS/sms_send_action.jsp");
				method2url.put("inquiry_send",   "/SMS/sms_inquiry_send.jsp");
				method2url.put("req_cancel",     "/SMS/sms_charge_inquiry_r.jsp");
			
			}
			
			// T and AT users find their academy through their tutor_mst row; any other type uses
			// its own rawid as the academy rawid, so an "A" user with rawid 15 gets academy_rawid
			// "15".
			if (user_type.equals("T") || user_type.equals("AT")) {
				sql = "SELECT academy_rawid FROM tutor_mst WHERE rawid = :tutor_rawid ";
				columnMap.put("tutor_rawid", user_rawid);
				das.select("select_academyRawid", sql, columnMap);

				// With no tutor_mst row the handle is closed and the request forwards to returnURL
				// with an error, without running a handler.
				if (das.next("select_academyRawid") == false) {
					req.setAttribute("ERROR_MSG", "오류가 발생하였습니다.");
					das.close();

					forward.setRedirect(false);
					forward.setURL(returnURL);
					return forward;
				}
				academy_rawid = Integer.toString(das.getRecord(
						"select_academyRawid").getInt("ACADEMY_RAWID"));
			} else {
				academy_rawid = user_rawid;
			}
			
			// A method value that matches no branch runs nothing but still forwards; a missing
			// method parameter throws here and is handled by the catch below.
			if( method.equals("send") )
				this.send(das, req);
			else if( method.equals("app") )
				this.app(das, req);
			else if( method.equals("req_charge") )
				this.req_charge(das, req);
			else if( method.equals("inquiry_app") )
				this.inquiry_app(das, req);
			else if( method.equals("req_student") ) 
				this.req_student(das, req);
			else if( method.equals("req_send") )
				this.req_send(das, req);
			else if( method.equals("inquiry_send") )
				this.inquiry_send(das, req);
			else if( method.equals("req_cancel") )
				this.req_cancel(das, req);
			
		} catch (Exception e) {

			// 여기에 SQL 오류 / 기타 오류 메시지 출력.
			System.out.println(e);
			// Any failure is printed and the handle closed, but the forward below is still built
			// and returned.
			if (das != null)
				das.close();
		}
		
		forward.setRedirect(false);
		
		// AC/N mode forwards by method name; other modes always use returnURL.
		if ( AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N"))
			forward.setURL(method2url.get(method));
		else
			forward.setURL(returnURL);
		
		return forward;
	} // End of execute

	/**
	 * Fills the send form: the academy cell number, remaining SMS count, today's date and the
	 * classes this user may choose.
	 */
	public void send(DAS2 das, HttpServletRequest req) {
		IHashMap columnMap = new IHashMap();

		// 학원의 담당 사업자 번호를 가져온다.
		columnMap.put("academy_rawid", academy_rawid);

		String cellNum = "";
		sql = "SELECT NVL(CELL_NUMBER, '') CELL_NUMBER FROM ACADEMY_MST WHERE RAWID = :academy_rawid ";

		try {
			das.select("select_telNum", sql, columnMap);

			// Any failure reading this row is only printed and leaves the cellNum attribute unset;
			// the count query below still runs.
			das.next("select_telNum");
			cellNum = das.getRecord("select_telNum").getValue("CELL_NUMBER");
			req.setAttribute("cellNum", cellNum);
		} catch (Exception e) {
			System.out.println(e);
		}

		// 학원의 누적 SMS 발송 가능 건수 / 오늘 날짜를 가져온다.
		sql = "SELECT TO_CHAR(SUM(remain_count), '999,999') remain_count, TO_CHAR(sysdate, 'yyyy-mm-dd') to_day FROM sms_academy_mst WHERE academy_rawid = :academy_rawid AND DEL_YN = 'N' ";

		try {
			das.select("select_remain_count", sql, columnMap);

			if (das.next("select_remain_count")) {
				// An empty REMAIN_COUNT value is shown as "0", as is the case where no row is
				// fetched.
				if(das.getRecord("select_remain_count").getValue("REMAIN_COUNT").equals(""))
					req.setAttribute("remain_count", "0");
				else
					req.setAttribute("remain_count", das.getRecord("select_remain_count").getValue("REMAIN_COUNT"));
				req.setAttribute("to_day", das.getRecord("select_remain_count").getValue("TO_DAY"));
			} else
				req.setAttribute("remain_count", "0");
		} catch (Exception e) {
			System.out.println(e);
		}

		// The class query binds a different name per user type, so the academy binding is cleared
		// first.
		columnMap.clear();

		sql = "SELECT rawid, class_name FROM class_mst ";

		// 강사의 경우나 마찬가지로 본인이 담임으로 되어있는 학급만 표시해야 하므로, user_type 으로 구별해 줘야 한다.
		if (user_type.equals("T")) {
			sql = sql.concat("WHERE tutor_rawid = :user_rawid "
							+ "AND del_yn = 'N' "
							+ "AND CLASS_KIND_CD = 'NC' "); // 일반수업만 표시
			columnMap.put("user_rawid", user_rawid);
		} else if (user_type.equals("AT") || user_type.equals("A")) {
			sql = sql.concat("WHERE academy_rawid = :academy_rawid "
							+ "AND del_yn = 'N' "
							+ "AND CLASS_KIND_CD = 'NC' "); // 일반수업만 표시
			columnMap.put("academy_rawid", academy_rawid);
		} else if (user_type.equals("S")) {
			req.setAttribute("ERROR_MSG", "이용할 수 없는 메뉴입니다.");
			das.close();
			return;
		}

		try {

			das.select("select_class", sql, columnMap);
			// The open DAS2 itself goes to the JSP, which reads the result named by record_name,
			// so the handle is left open on this path.
			req.setAttribute("record", das);
			req.setAttribute("record_name", "select_class");

		} catch (Exception e) {

			// On failure only the SQL text is printed, not the exception.
			System.out.println(sql);
		}

	}// End of send();

	/**
	 * Lists active SMS products for purchase; T and S users get an error and a closed handle.
	 */
	public void app(DAS2 das, HttpServletRequest req) {

		IHashMap columnMap = new IHashMap();
		// 강사 및 학생 이용불가 체크
		if (user_type.equals("T") || user_type.equals("S")) {
			req.setAttribute("ERROR_MSG", "이용할 수 없는 메뉴입니다.");
			das.close();
			return;
		}

		// The inner query orders by rawid; counts and prices are formatted with separators, for
		// example 10000 gives "10,000".
		sql = "SELECT rawid, product_name, description, TO_CHAR(call_count, '9,999,999') call_count, TO_CHAR(price, '9,999,999') price, del_yn FROM (SELECT * FROM sms_product_mst WHERE del_yn = 'N' ORDER BY rawid )";

		try {
			das.select("select_product", sql, columnMap);
			req.setAttribute("record", das);
			req.setAttribute("record_name", "select_product");
		} catch (Exception e) {
			System.out.println(e);
		}

	}// End of app();

	/**
	 * Records a purchase request as an unpaid (pay_yn 'N') sms_pay_trx row, then reads back the
	 * product's count and price for the confirmation page.
	 */
	public void req_charge(DAS2 das, HttpServletRequest req) {

		// 결제 시작 간단하게 DB 에 insert 하면 끝
		ArrayList<String> columnMap = new ArrayList<String>();
		IHashMap tempMap = new IHashMap();
		String product_rawid = req.getParameter("product_rawid");
		DBRecord row = null;

		sql = "INSERT INTO sms_pay_trx (rawid, sms_product_rawid, create_dt, del_dt, del_yn, pay_yn, academy_rawid, req_rawid, user_type, req_name, call_count) "
				+ "VALUES (SEQ_SMS_PAY_TRX.nextval, ?, sysdate, '', 'N', 'N', ?, ?, ?, ?, ?) ";

		// 넘어온 parameter 에서 상품의 rawid 와 SMS 발송 가능 건수만 따로 떼준다.
		columnMap.add(product_rawid.split("\\|")[0]); // product rawid
		// Values are bound by position, so they are added in the order of the placeholders:
		// product rawid, academy, requester rawid, user type, requester name, call count.
		columnMap.add(academy_rawid);
		columnMap.add(user_rawid);
		columnMap.add(user_type);
		columnMap.add(user_name);
		// product_rawid is expected as "rawid|count", for example "3|1,000" gives product rawid
		// "3" and call count "1000". A value without "|" throws before the try, so execute's catch
		// handles it.
		columnMap.add(product_rawid.split("\\|")[1].trim().replace(",", ""));

		try {

			das.execute("insert_sms_charge", sql, columnMap);

			sql = "SELECT TO_CHAR(call_count, '999,999') call_count, TO_CHAR(price, '999,999') price "
					+ "FROM sms_product_mst "
					+ "WHERE rawid = :product_rawid";
			tempMap.put("product_rawid", product_rawid.split("\\|")[0]);

			das.select("select_chargeInfo", sql, tempMap);
			das.next("select_chargeInfo");
			row = das.getRecord("select_chargeInfo");

			req.setAttribute("call_count", row.getValue("CALL_COUNT"));
			req.setAttribute("price", row.getValue("PRICE"));

			// The confirmation page gets plain values, so the handle can be closed here.
			das.close();

			req.setAttribute("RESULT_MSG",
					"정상적으로 처리되었습니다.");

		} catch (Exception e) {

			System.out.println(sql);

			// On failure the SQL and each bound value are printed.
			for(int i = 0; i < columnMap.size(); i++)
				System.out.println(columnMap.get(i));

			req.setAttribute("ERROR_MSG",
					"오류가 발생하였습니다.");
			das.close();
		}

	}// End of req_charge();

	/**
	 * Lists the academy's purchase requests newest first. The state is "cancelled" when del_yn is
	 * Y, "applied" when del_yn is N and pay_yn is Y, and otherwise "awaiting deposit". The
	 * requester label is "director" for user type A and "administrator" for any other type.
	 */
	public void inquiry_app(DAS2 das, HttpServletRequest req) {

		IHashMap columnMap = new IHashMap();

		// 강사 및 학생이용불가 체크
		if (user_type.equals("T") || user_type.equals("S")) {

			req.setAttribute("ERROR_MSG", "이용할 수 없는 메뉴입니다.");
			das.close();
			return;
		}

		// The inline SQL comment puts the class name into the statement text.
		sql = "SELECT * /* use:web; location:" + this.getClass().getName() + " */ FROM (SELECT pt.rawid, pm.product_name, pm.description, pt.create_dt, "
			+ "TO_CHAR(pt.call_count, '9,999,999') call_count, pt.req_name, "
			+ "CASE WHEN pt.del_yn = 'Y' THEN '취소' " 
			+ "WHEN pt.del_yn = 'N' AND pt.pay_yn = 'Y' THEN '적용' " 
			+ "ELSE '입금대기' END state, "
			+ "CASE WHEN pt.user_type = 'A' THEN '원장님' ELSE '관리자' END user_type "
			+ "FROM sms_pay_trx pt "
			+ "LEFT JOIN sms_product_mst pm "
			+ "ON pm.rawid = pt.sms_product_rawid "
			+ "WHERE pt.academy_rawid = :academy_rawid " 
			+ "ORDER BY pt.create_dt DESC) ";

		columnMap.put("academy_rawid", academy_rawid);

		try {

			das.select("sms_charge_inquiry", sql, columnMap);
			req.setAttribute("record", das);
			req.setAttribute("record_name", "sms_charge_inquiry");
		} catch (Exception e) {

			System.out.println(e);
		}

	}// End of inquiry_app();

	/**
	 * Lists students with rawid, name and the chosen phone column for the selected classes,
	 * leaving out students already picked.
	 */
	public void req_student(DAS2 das, HttpServletRequest req) {
		
		if (AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N")) {
			// 여러 학급이 선택될 수 있으므로 IN 조건으로 학생을 조회한다.
			String[] class_rawid_arr = req.getParameterValues("class_list");
			String send_rawid = req.getParameter("send_rawid");
			String select_receiver = "";
			String class_rawid = "";
			IHashMap columnMap = new IHashMap();

			if (req.getParameter("select_receiver") == null)
				 select_receiver = "PARENTNUM";
			else
				 select_receiver = req.getParameter("select_receiver");

			// The column name is joined into the SQL text rather than bound, so it is first
			// limited to the allowed names.
			select_receiver = receiverColumn(select_receiver);

			if (class_rawid_arr != null) {

				for (int i = 0; i < class_rawid_arr.length; i++) {

					class_rawid += ":class_rawid" + i + ",";
					columnMap.put("class_rawid" + i, class_rawid_arr[i].trim());
				}

					class_rawid = class_rawid.substring(0, class_rawid.length() - 1);

					sql = "SELECT * FROM (" + 
						  "  SELECT um.rawid, um.name, " + select_receiver + " FROM class_user_link_mst cu " + 
						  "  inner join user_mst um on um.rawid = cu.user_rawid " + 
						  "  WHERE cu.class_rawid IN (" + class_rawid + ") AND um.del_yn = 'N' " + 
						  "  ORDER BY UM.NAME) ";
			} else {
				// With no class chosen, WHERE 1 = 0 returns no rows but keeps the same columns, so
				// the NOT IN suffix and the JSP still work.
				sql = "SELECT * FROM (SELECT um.rawid, um.name, " + select_receiver + " FROM user_mst um WHERE 1 = 0) ";
			}

			// send_rawid is expected to start with a separator: ",5,8" becomes "5,8", which binds
			// as ":send_rawid0, :send_rawid1". Here it is added as a WHERE on the outer select.
			if (send_rawid.trim().length() > 0) {
				send_rawid = send_rawid.substring(1, send_rawid.length());
				sql += "WHERE rawid NOT IN (" + bindList(columnMap, "send_rawid", send_rawid.split(",")) + ")";
			}
			
			System.out.println(sql);
			try {

				das.select("select_student", sql, columnMap);
				req.setAttribute("record", das);
				req.setAttribute("record_name", "select_student");
				req.setAttribute("select_receiver", select_receiver);

			} catch (Exception e) {

				System.out.println(e);
			}	
		} else {
			// In this mode class_list is a single value bound as :class_rawid, and the exclusion
			// below is added as an AND.
			String class_rawid = req.getParameter("class_list");
			String send_rawid = req.getParameter("send_rawid");
			String select_receiver = "";
			
			IHashMap columnMap = new IHashMap();
	
			if (req.getParameter("select_receiver") == null)
				 select_receiver = "PARENTNUM";
			else
				 select_receiver = req.getParameter("select_receiver");
	
			select_receiver = receiverColumn(select_receiver);
			sql = "SELECT um.rawid, um.name, " + select_receiver + " FROM class_user_link_mst cu "
				  + "inner join user_mst um on um.rawid = cu.user_rawid "
				  + "WHERE cu.class_rawid = :class_rawid AND um.del_yn = 'N' ";
	
			if (send_rawid.trim().length() > 0) {
				send_rawid = send_rawid.substring(1, send_rawid.length());
				sql += "AND um.rawid NOT IN (" + bindList(columnMap, "send_rawid", send_rawid.split(",")) + ")";
			}
	
			columnMap.put("class_rawid", class_rawid);
	
			try {
	
				das.select("select_student", sql, columnMap);
				req.setAttribute("record", das);
				req.setAttribute("record_name", "select_student");
				req.setAttribute("select_receiver", select_receiver);
			} catch (Exception e) {
	
				System.out.println(e);
			}
		}
	}// End of req_student();

	// 발송 및 예약 발송 기능
	public void req_send(DAS2 das, HttpServletRequest req) {
		
		// Sends now or at a reserved time. After checking the remaining count, it writes the
		// academy send record, one SDK_SMS_SEND batch row, one EM_TRAN row per number and the
		// count decrement, all in one transaction that is rolled back on any failure.
		String[] call_list = req.getParameterValues("send_tel_num");
		
		//회신번호
		String receive_number = req.getParameter("receive_number");
		
		//예약발송
		String reservation = req.getParameter("reservation_time");
		
		String msg  = req.getParameter("msg");
	
		String temp1, temp2;
		
		if (req.getParameter("send_rawid") != null && req.getParameter("send_names") != null) {
			temp1 = req.getParameter("send_rawid");
			temp2 = req.getParameter("send_names");
		} else {
			// Without names, each number gets a placeholder name "임의"; three numbers give
			// ",임의,임의,임의", which splits into three names after the leading comma is removed.
			temp1 = "0000";
			temp2 = ",임의".repeat(call_list.length);
		}
	
		temp1.substring(1, temp1.length()).split(",");
		// Names and numbers are paired by index, so send_names[i] must belong to call_list[i].
		String[] send_names = temp2.substring(1, temp2.length()).split(",");
		String send_type="0", send_day="", send_day2="", make_send_num="";
		String send_day_value = null;
		int sms_academy_rawid = 0;
		String select_receiver = "";
	
		if (req.getParameter("select_receiver") == null)
			 select_receiver = "PARENTNUM";
		else
			 select_receiver = req.getParameter("select_receiver");
	
		ArrayList<String> columnMap  = new ArrayList<String>();
		IHashMap          columnMap2 = new IHashMap();
	
		// 이름과 전화번호 묶어주는 과정.
		for (int i = 0; i < send_names.length; i++)
		{
			// Builds "name^number|name^number"; names A and B with numbers n1 and n2 give
			// "A^n1|B^n2" once the trailing "|" is cut.
			make_send_num += send_names[i].trim()+ "^" + call_list[i].trim() + "|";
		}
	
		// 맨 뒤 | 삭제
		make_send_num = make_send_num.substring(0,make_send_num.length() - 1);
		
		
		// 예약발송 세팅 + 해당 값이 없을경우 즉시발송
		if (reservation != null && reservation.equals("") == false) {
			// reservation_time is expected as a date and an hour:minute separated by a space;
			// ":00" is added to fit 'YYYY-MM-DD HH24:MI:SS'. send_day then holds a placeholder, so
			// each insert that uses it binds send_day_value at that position.
			send_type = "1";
			send_day_value = reservation.split(" ")[0] + " " + reservation.split(" ")[1] + ":00";
			send_day  = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			send_day2 = "TO_CHAR(" + send_day + ", 'YYYYMMDDHH24MI')";
		} else {
			send_day = "sysdate";
			send_day2 = "to_char(sysdate, 'yyyymmddhh24mi')";
		}
	
		try
		{
			// Counts the academy's remaining sends across all active rows; zero or fewer than the
			// number of recipients gives an error without writing anything.
			sql = "SELECT SUM(REMAIN_COUNT) cnt "
				+ "FROM SMS_ACADEMY_MST "
				+ "WHERE ACADEMY_RAWID = "+ academy_rawid +" "
				+ "AND DEL_YN = 'N' ";
			
			das.select("select_remain_count", sql, columnMap2);
			das.next("select_remain_count");
			
			if(das.getRecord("select_remain_count").getInt("CNT") == 0 )
			{
				req.setAttribute("record_name", "send");
				req.setAttribute("ERROR_MSG", "SMS 발송 횟수를 모두 소진하였습니다.");
			}
			else if(das.getRecord("select_remain_count").getInt("CNT") < call_list.length)
			{
				req.setAttribute("record_name", "send");
				req.setAttribute("ERROR_MSG", "남은 SMS 횟수가 부족합니다.");
			}
			else
			{
				// The sequence value is read before the transaction starts and becomes the
				// sms_academy_trx rawid.
				sql = "SELECT SEQ_SMS_USER_TRX.nextval FROM DUAL";
				
				das.select("rawid", sql, columnMap2);
				das.next("rawid");
				sms_academy_rawid = das.getRecord("rawid").getInt("NEXTVAL");
		
				// From here every write is in one transaction; any throw leads to the rollback in
				// the catch.
				das.beginTrans();
			
				sql = "INSERT INTO sms_academy_trx (rawid, academy_rawid, call_count, send_dt, send_msg, sender_rawid, user_type, create_dt) "
					+ "VALUES (?, ?, ?, "+ send_day +", ?, ?, ?, sysdate)";
				columnMap.add(Integer.toString(sms_academy_rawid));
				columnMap.add(academy_rawid);
				columnMap.add(Integer.toString(call_list.length));
				if (send_day_value != null)
					columnMap.add(send_day_value);
				columnMap.add(msg);
				columnMap.add(user_rawid);
				columnMap.add(user_type);
				
				// Each checked write must touch exactly one row, otherwise the exception forces a
				// rollback.
				if (das.execute("insert_sms_academy_trx", sql, columnMap) != 1)
					throw new Exception();
				
				columnMap.clear();
				
				// One row for the whole batch, with DEST_COUNT as the recipient count and
				// DEST_INFO as the name^number list.
				sql = "INSERT INTO SDK_SMS_SEND ( USER_ID, SCHEDULE_TYPE, SUBJECT, NOW_DATE, SEND_DATE, CALLBACK, DEST_COUNT, DEST_INFO, SMS_MSG) "
					+ "VALUES("
					+ "?, "
					+ "?, "
					+ "'', "
					+ "TO_CHAR(SYSDATE, 'YYYYMMDDHH24MI'), "
					+ send_day2+ ", "
					+ "?, "
					+ "?, "
					+ "?, "
					+ "?"
					+ ")";
				
				columnMap.add(user_id);
				columnMap.add(send_type);
				if (send_day_value != null)
					columnMap.add(send_day_value);
				columnMap.add(receive_number);
				columnMap.add(Integer.toString(call_list.length));
				columnMap.add(make_send_num);
				columnMap.add(msg);
				
				if (das.execute("insert_sdk_sms_send", sql, columnMap) != 1)
					throw new Exception();
				
				for(int i = 0; i < call_list.length; i++)
				{
					// One row per number, with fixed status '1' and type '4'; the extra columns
					// carry the recipient name, user id and user type.
					sql = "INSERT INTO EM_TRAN "
						+ "(TRAN_PR, "
						+ "TRAN_PHONE, "
						+ "TRAN_CALLBACK, "
						+ "TRAN_STATUS, "
						+ "TRAN_DATE, "
						+ "TRAN_MSG, "
						+ "TRAN_TYPE, "
						+ "TRAN_ETC1, "
						+ "TRAN_ETC2, "
						+ "TRAN_ETC3) "
						+ "VALUES "
						+ "(EM_TRAN_PR.NEXTVAL, "
						+ "?, "
						+ "?, "
						+ "'1', "
						+ send_day +", "
						+ "?, "
						+ "'4', "
						+ "?, "
						+ "?, "
						+ "?"
						+ ")";
					
					columnMap.clear();
					
					columnMap.add(call_list[i].trim());
					columnMap.add(receive_number);
					if (send_day_value != null)
						columnMap.add(send_day_value);
					columnMap.add(msg);
					columnMap.add(send_names[i].trim());
					columnMap.add(user_id);
					columnMap.add(user_type);
					
					// Each insert gets its own statement name by index.
					das.execute("insert_em_tran" + i, sql, columnMap);
				}
				
				columnMap.clear();
				
				// Lowers the remaining count by the number of recipients. The update must touch
				// exactly one row, so an academy with zero or several active rows rolls back the
				// whole send.
				sql = "UPDATE sms_academy_mst SET remain_count = remain_count - " + call_list.length + ",LAST_DT = sysdate WHERE academy_rawid = " + academy_rawid + " AND DEL_YN = 'N'";
				
				if (das.execute("update_sms_academy_mst", sql, columnMap) != 1)
					throw new Exception();
				
				das.commit();
				
				req.setAttribute("record_name", "send");
				req.setAttribute("RESULT_MSG", "성공적으로 발송되었습니다.");
				req.setAttribute("select_receiver", select_receiver);
			}
		} catch (Exception e) {
			// On any failure the writes are rolled back and an error is set; finally closes the
			// handle, so the send page gets messages only.
			try {
				das.rollback();
			} catch (Exception re) {
				System.out.println(re);
				System.out.println("rollback Error");
			}
			req.setAttribute("record_name", "send");
			req.setAttribute("ERROR_MSG", "SMS 발송 도중 문제가 발생하였습니다.");
		} finally {
			das.close();
		}

	}

	// 발송 내역 조회
	public void inquiry_send(DAS2 das, HttpServletRequest req) {
		
		// Lists sends for one month, newest first, with each send's sender and role label and the
		// total call count of the listed rows.
		IHashMap columnMap = new IHashMap();

		String where_date = "";
		String inquiry_date = "";
		
		if ( AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N")) {
			
			// In AC/N mode inquiry_date is compared directly with the YYYYMM text of the send
			// date; without it the current month is used.
			inquiry_date = req.getParameter("inquiry_date");
	
			if (inquiry_date == null)
				where_date = "AND TO_CHAR(SA.SEND_DT, 'YYYYMM') = TO_CHAR(SYSDATE, 'YYYYMM') ";
			else {
				where_date = "AND TO_CHAR(SA.SEND_DT, 'YYYYMM') = :inquiry_date ";
				columnMap.put("inquiry_date", inquiry_date);
			}
			
		} else {
			
			// 년/월 선택 조회
			ServerTime st = new ServerTime();
			// A non-numeric year throws here and is handled by execute's catch.
			int year = req.getParameter("year") == null ? st.getCurrentYear() : Integer.parseInt(req.getParameter("year"));
			String month = req.getParameter("month") == null ? st.getCurrentMonthByString() : req.getParameter("month");
			
			req.setAttribute("year", year);
			req.setAttribute("month", month);
			
			where_date = "AND TO_CHAR(SA.SEND_DT, 'YYYYMM') = :send_ym ";
			// The month is appended as given, so it must already have two digits to match the
			// YYYYMM format.
			columnMap.put("send_ym", year + month);
		}
		
		// SUM over the constant FLAG 0 gives every row the total of all listed call counts. Each
		// send row is joined to the academy's active SMS_ACADEMY_MST rows to show REMAIN_COUNT.
		sql = "SELECT * /* use:web; location:" + this.getClass().getName() + " */ FROM (" +
			  "SELECT CALL_COUNT, SUM(CALL_COUNT) OVER (PARTITION BY FLAG) TOTAL_COUNT, SEND_DT, SEND_MSG, SENDER_NAME, REMAIN_COUNT, USER_TYPE FROM (" +
			  "SELECT SA.CALL_COUNT, SA.SEND_DT, SA.SEND_MSG, " +
			  "CASE " +
			  "	WHEN SA.USER_TYPE = 'A' THEN AM.NAME " +
			  "	WHEN SA.USER_TYPE = 'AT' THEN TM.NAME " +
			  "	WHEN SA.USER_TYPE = 'T' THEN TM.NAME " +
			  "END SENDER_NAME, " +
			  "CASE " +
			  "	WHEN SA.USER_TYPE = 'A' THEN '학원장' " +
			  "	WHEN SA.USER_TYPE = 'AT' THEN '관리자' " +
			  "	WHEN SA.USER_TYPE = 'T' THEN '강사' " +
			  "END USER_TYPE, " +
			  "0 FLAG, " +
			  "SA2.REMAIN_COUNT " +
			  "FROM SMS_ACADEMY_TRX SA " +
			  "LEFT OUTER JOIN ACADEMY_MST AM ON AM.RAWID = SA.SENDER_RAWID " +
			  "LEFT OUTER JOIN TUTOR_MST TM ON TM.RAWID = SA.SENDER_RAWID " +
			  "INNER JOIN SMS_ACADEMY_MST SA2 ON SA2.ACADEMY_RAWID = " + academy_rawid + " AND SA2.DEL_YN = 'N' ";
		
		// 원장과 관리자
		if (user_type.equals("A") || user_type.equals("AT"))
			sql += "WHERE SA.ACADEMY_RAWID = " + academy_rawid + " " + where_date;
		// 그 외 (강사 등): 본인이 발송한 내역만
		else
			sql += "WHERE SA.SENDER_RAWID = "+ user_rawid +" " + "AND SA.USER_TYPE = '"+ user_type +"' " + "AND SA.ACADEMY_RAWID = "+ academy_rawid +" " + where_date;

		// Closes both inner selects before the outer ordering.
		sql += ")ORDER BY SEND_DT DESC) ";

		try {
			das.select("select_send_list", sql, columnMap);
			req.setAttribute("record", das);
			req.setAttribute("record_name", "select_send_list");
			req.setAttribute("inquiry_date", inquiry_date);
		} catch (Exception e) {

			System.out.println(e);
		}
	}// End of inquiry_send();

	// 신청 취소
	public void req_cancel(DAS2 das, HttpServletRequest req) {

		// Marks a purchase request cancelled only when its rawid belongs to the caller's academy;
		// it commits when exactly one row changes and rolls back otherwise.
		String pt_rawid = req.getParameter("rawid");
		
		ArrayList<String> columnMap = new ArrayList<String>();

		if (user_type.equals("T") || user_type.equals("S")) {
			req.setAttribute("ERROR_MSG", "이용할 수 없는 메뉴입니다.");
			das.close();
			return;
		}

		sql = "UPDATE sms_pay_trx SET del_yn = 'Y', del_dt = sysdate WHERE rawid = ? AND academy_rawid = ?";
		columnMap.add(pt_rawid);
		columnMap.add(academy_rawid);
		
		try {
			das.beginTrans();

			if (das.execute("update_sms_pay_trx", sql, columnMap) == 1) {
				das.commit();
				req.setAttribute("RESULT_MSG",
						"SMS 추가 요청이 취소되었습니다.");
			} else {
				das.rollback();
				req.setAttribute("ERROR_MSG",
						"취소 요청 처리 중 오류가 발생하였습니다.");
			}

			das.close();
		} catch (Exception e) {
			try {
				das.rollback();
			} catch (Exception j) {
				System.out.println("Das rollback error !!!");
			}
			System.out.println(sql);
		}finally{
			das.close();
		}

	}// End of req_cancel();

	/**
	 * Builds a named bind list and stores each trimmed value: prefix "send_rawid" with {"5"," 8"}
	 * returns ":send_rawid0, :send_rawid1" and binds "5" and "8".
	 */
	private String bindList(IHashMap columnMap, String prefix, String[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(":").append(prefix).append(i);
			columnMap.put(prefix + i, values[i].trim());
		}
		return sb.toString();
	}

	private String receiverColumn(String value) {
		// Only SHELNUM or PARENTNUM pass, ignoring case, and a passing value is returned as given.
		// For example, "shelnum" stays as it is, while null or any other text becomes "PARENTNUM".
		if (value == null || !value.matches("(?i)SHELNUM|PARENTNUM"))
			return "PARENTNUM";
		return value;
	}
}
