/*
 * Tests the SMS controller. It covers the send form, choosing receivers, immediate and scheduled
 * sends with their remaining-count checks, the send history, and requesting or cancelling more
 * message credit. Rows go in once per class through @BeforeClass. Tests check request attributes,
 * the cursor the controller leaves under "record" (read with record), and table rows read with
 * rows. Tests that set franchise.cd clear it in finally, so later tests run on the academy site
 * again.
 */
package com.garvetec.bizwork.sms;

import static org.junit.Assert.assertEquals;

import GarveTec.Base.DBAPI.DBHandler.DAS2;

import com.garvetec.core.control.ControllerTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import kr.co.garvetec.das.sql.DAS3;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class SMSAction2Test extends ControllerTestBase {

	static final String URL = "/sms/SMSAction2.sme";

	@BeforeClass
	public static void rows() throws Exception
	{
		// The insert runs through a throwaway instance, because sql and academy are instance
		// methods and @BeforeClass must be static.
		new SMSAction2Test().insertRows();
	}

	void insertRows() throws Exception
	{
		sql("INSERT INTO SERVER_MST (RAWID, IP, DESCRIPTION) VALUES (15201, '127.0.0.1', 'localhost')");
		// Academy 15201 keeps its balance of 50 for send(), while the sending tests spend from
		// 15202's balance of 10.
		academy(15201, "sms_15", 50);
		academy(15202, "smssend_15", 10);
		sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (15203, 15201, 'smstut_15', 'pw', '강사15', 'N')");
		// Each student gets the phone 010-rawid and the parent number 011-rawid, which the
		// receiver tests compare.
		String[][] users = { { "15211", "가학생" }, { "15212", "나학생" }, { "15213", "다학생" } };
		for (String[] u : users) {
			sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN, SHELNUM, PARENTNUM) VALUES (?, 15201, ?, 'pw', ?, 'N', ?, ?)",
					u[0], "sms" + u[0] + "_15", u[1], "010-" + u[0], "011-" + u[0]);
		}
		// Only class 15221 has tutor 15203, so the tutor's form lists that class alone.
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, TUTOR_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN) VALUES (15221, 15201, 15203, 'A반', 'NC', 'N')");
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN) VALUES (15222, 15201, 'B반', 'NC', 'N')");
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID) VALUES (15231, 15221, 15211)");
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID) VALUES (15232, 15221, 15212)");
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID) VALUES (15233, 15222, 15213)");
		sql("INSERT INTO SMS_PRODUCT_MST (RAWID, CALL_COUNT, DEL_YN, DESCRIPTION, PRICE, PRODUCT_NAME) VALUES (15241, 1000, 'N', '1천건', 20000, 'SMS15 1000')");
		sql("INSERT INTO SMS_PRODUCT_MST (RAWID, CALL_COUNT, DEL_YN, DESCRIPTION, PRICE, PRODUCT_NAME) VALUES (15242, 5000, 'N', '5천건', 90000, 'SMS15 5000')");
		// There are two credit requests: 15251 is unpaid in May 2024, and 15252 is paid in April.
		sql("INSERT INTO SMS_PAY_TRX (RAWID, SMS_PRODUCT_RAWID, CREATE_DT, DEL_YN, PAY_YN, ACADEMY_RAWID, USER_TYPE, CALL_COUNT) "
				+ "VALUES (15251, 15241, DATE '2024-05-01', 'N', 'N', 15201, 'A', 1000)");
		sql("INSERT INTO SMS_PAY_TRX (RAWID, SMS_PRODUCT_RAWID, CREATE_DT, DEL_YN, PAY_YN, ACADEMY_RAWID, USER_TYPE, CALL_COUNT) "
				+ "VALUES (15252, 15242, DATE '2024-04-01', 'N', 'Y', 15201, 'A', 5000)");
		// There are two May 2024 sends, 3 by the academy and 2 by the tutor, so the academy's
		// total is 5.
		sql("INSERT INTO SMS_ACADEMY_TRX (RAWID, ACADEMY_RAWID, CALL_COUNT, SEND_DT, SEND_MSG, SENDER_RAWID, USER_TYPE) "
				+ "VALUES (15261, 15201, 3, DATE '2024-05-02', 'by academy', 15201, 'A')");
		sql("INSERT INTO SMS_ACADEMY_TRX (RAWID, ACADEMY_RAWID, CALL_COUNT, SEND_DT, SEND_MSG, SENDER_RAWID, USER_TYPE) "
				+ "VALUES (15262, 15201, 2, DATE '2024-05-03', 'by tutor', 15203, 'T')");
	}

	void academy(int rawid, String id, int remain) throws Exception
	{
		// The cell number 010-rawid is what the send form shows as cellNum. The balance row gets
		// rawid+50.
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED, CELL_NUMBER) "
				+ "VALUES (?, ?, 'pw', ?, 'N', 'AC', 15201, 'Y', ?)", rawid, id, "학원" + rawid, "010-" + rawid);
		sql("INSERT INTO SMS_ACADEMY_MST (RAWID, ACADEMY_RAWID, DEL_YN, REMAIN_COUNT) VALUES (?, ?, 'N', ?)", rawid + 50, rawid, remain);
	}

	void login(String type, String id) throws Exception
	{
		// The password 'pw' is the one every login row here was inserted with.
		sme("/member/LoginCommand.sme", "method", "login", "user_type", type, "user_id", id, "passwd", "pw");
	}

	/** the rows of the cursor the job handed on as "record", one "a|b|.." text per row */
	List<String> record(String... cols) throws Exception
	{
		// The controller names the cursor in record_name, and the same name is needed for next and
		// getRecord.
		DAS2 das = (DAS2) lastRequest.getAttribute("record");
		String name = (String) lastRequest.getAttribute("record_name");
		List<String> rows = new ArrayList<String>();
		while (das.next(name)) {
			List<String> row = new ArrayList<String>();
			for (String col : cols) {
				// Values are trimmed because the cursor can pad them.
				row.add(das.getRecord(name).getValue(col).trim());
			}
			rows.add(String.join("|", row));
		}
		return rows;
	}

	static String rows(String sql, Object... binds) throws Exception
	{
		// The result's text form is a list of maps with lower-case column keys, which is the form
		// the assertions use.
		return new DAS3("SME01").select(null, sql, new LinkedList(Arrays.asList(binds))).toString();
	}

	@Test
	public void send() throws Exception
	{
		login("A", "sms_15");
		MockHttpServletResponse res = sme(URL, "method", "send");

		assertEquals("/SMS/sms_send.jsp", res.getForwardedUrl());
		assertEquals("010-15201", lastRequest.getAttribute("cellNum"));
		assertEquals("50", lastRequest.getAttribute("remain_count").toString().trim());
		assertEquals("[15221|A반, 15222|B반]", record("RAWID", "CLASS_NAME").toString());
	}

	@Test
	public void sendFormOfATutorListsTheTutorsClassesAndStudentsMayNotSend() throws Exception
	{
		login("T", "smstut_15");
		sme(URL, "method", "send");
		assertEquals("[15221|A반]", record("RAWID", "CLASS_NAME").toString());

		// Dropping the session lets the student log in fresh.
		session = null;
		login("S", "sms15211_15");
		sme(URL, "method", "send");
		assertEquals("이용할 수 없는 메뉴입니다.", lastRequest.getAttribute("ERROR_MSG"));
		sme(URL, "method", "app");
		assertEquals("이용할 수 없는 메뉴입니다.", lastRequest.getAttribute("ERROR_MSG"));
	}

	@Test
	public void reqStudent() throws Exception
	{
		login("A", "sms_15");
		// The send_rawid list starts with a comma and names student 15211 as already chosen, so
		// only the other students of both classes are listed.
		MockHttpServletResponse res = sme(URL, "method", "req_student", "class_list", "15221", "class_list", "15222", "send_rawid", ",15211",
				"select_receiver", "SHELNUM");

		assertEquals("/SMS/sms_send_action.jsp", res.getForwardedUrl());
		assertEquals("[15212|나학생|010-15212, 15213|다학생|010-15213]", record("RAWID", "NAME", "SHELNUM").toString());
	}

	@Test
	public void reqStudentOfAReceiverThatIsNoPhoneNumberListsTheParentNumber() throws Exception
	{
		login("A", "sms_15");
		// USER_ID is not a phone column, so the receiver falls back to PARENTNUM, which is also
		// written back to the attribute.
		sme(URL, "method", "req_student", "class_list", "15221", "send_rawid", ",15211", "select_receiver", "USER_ID");
		assertEquals("PARENTNUM", lastRequest.getAttribute("select_receiver"));
		assertEquals("[15212|011-15212]", record("RAWID", "PARENTNUM").toString());
	}

	@Test
	public void reqStudentOutsideTheAcademySiteLeavesOutTheChosenStudents() throws Exception
	{
		login("A", "sms_15");
		System.setProperty("franchise.cd", "Y");
		try {
			// On the franchise site the view is the template, and without select_receiver the
			// parent numbers are used.
			MockHttpServletResponse res = sme(URL, "method", "req_student", "class_list", "15221", "send_rawid", ",15211");
			assertEquals("/common/template.jsp", res.getForwardedUrl());
			assertEquals("[15212|나학생|011-15212]", record("RAWID", "NAME", "PARENTNUM").toString());
		} finally {
			System.clearProperty("franchise.cd");
		}
	}

	@Test
	public void returnURLOutsideTheAcademySiteStaysOutOfWebInf() throws Exception
	{
		login("A", "sms_15");
		System.setProperty("franchise.cd", "Y");
		try {
			assertEquals("/common/template.jsp", sme(URL, "method", "app", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
			assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp",
					sme(URL, "method", "app", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
		} finally {
			System.clearProperty("franchise.cd");
		}
	}

	@Test
	public void reqSend() throws Exception
	{
		login("A", "smssend_15");
		// Numbers and names pair up by position, and receive_number becomes the callback. The
		// apostrophe checks that the message is stored as typed.
		MockHttpServletResponse res = sme(URL, "method", "req_send", "send_tel_num", "010-15211", "send_tel_num", "010-15212",
				"receive_number", "02-1520", "msg", "it's today", "send_rawid", ",15211,15212", "send_names", ",가학생,나학생");

		assertEquals("/SMS/sms_send_action.jsp", res.getForwardedUrl());
		assertEquals("성공적으로 발송되었습니다.", lastRequest.getAttribute("RESULT_MSG"));
		assertEquals("[{call_count=2, send_msg=it's today, sender_rawid=15202, user_type=A}]",
				rows("SELECT CALL_COUNT, SEND_MSG, SENDER_RAWID, USER_TYPE FROM SMS_ACADEMY_TRX WHERE ACADEMY_RAWID = 15202 AND SEND_MSG LIKE 'it%'"));
		// The SDK row holds all receivers as name^number joined by '|'. EM_TRAN gets one row per
		// number.
		assertEquals("[{schedule_type=0, callback=02-1520, dest_count=2, dest_info=가학생^010-15211|나학생^010-15212, sms_msg=it's today}]",
				rows("SELECT SCHEDULE_TYPE, CALLBACK, DEST_COUNT, DEST_INFO, SMS_MSG FROM SDK_SMS_SEND WHERE USER_ID = 'smssend_15' AND SMS_MSG LIKE 'it%'"));
		assertEquals("[{tran_phone=010-15211, tran_callback=02-1520, tran_status=1, tran_msg=it's today, tran_type=4, tran_etc1=가학생, tran_etc3=A}, "
				+ "{tran_phone=010-15212, tran_callback=02-1520, tran_status=1, tran_msg=it's today, tran_type=4, tran_etc1=나학생, tran_etc3=A}]",
				rows("SELECT TRAN_PHONE, TRAN_CALLBACK, TRAN_STATUS, TRAN_MSG, TRAN_TYPE, TRAN_ETC1, TRAN_ETC3 FROM EM_TRAN "
						+ "WHERE TRAN_ETC2 = 'smssend_15' AND TRAN_MSG LIKE 'it%' ORDER BY TRAN_PHONE"));
	}

	@Test
	public void reqSendOfTypedNumbersAtASetTimeNamesEachNumber() throws Exception
	{
		login("A", "smssend_15");
		// Typed numbers without names all get the same fixed name. The reservation time makes
		// schedule_type 1, with send_date as its digits only.
		sme(URL, "method", "req_send", "send_tel_num", "010-1", "send_tel_num", "010-2", "receive_number", "02-1520", "msg", "later",
				"reservation_time", "2030-01-02 09:30");

		assertEquals("성공적으로 발송되었습니다.", lastRequest.getAttribute("RESULT_MSG"));
		assertEquals("[{schedule_type=1, send_date=203001020930, dest_info=임의^010-1|임의^010-2}]",
				rows("SELECT SCHEDULE_TYPE, SEND_DATE, DEST_INFO FROM SDK_SMS_SEND WHERE USER_ID = 'smssend_15' AND SMS_MSG = 'later'"));
		assertEquals("[{tran_phone=010-1, tran_date=2030-01-02 09:30:00, tran_etc1=임의}, {tran_phone=010-2, tran_date=2030-01-02 09:30:00, tran_etc1=임의}]",
				rows("SELECT TRAN_PHONE, TRAN_DATE, TRAN_ETC1 FROM EM_TRAN WHERE TRAN_ETC2 = 'smssend_15' AND TRAN_MSG = 'later' ORDER BY TRAN_PHONE"));
	}

	@Test
	public void reqSendBeyondTheRemainingCountSendsNothing() throws Exception
	{
		academy(15204, "smsnone_15", 1);
		login("A", "smsnone_15");
		// Two numbers against a balance of 1 give one error, and a balance of 0 gives another.
		// Neither send leaves a history or EM_TRAN row.
		sme(URL, "method", "req_send", "send_tel_num", "010-1", "send_tel_num", "010-2", "receive_number", "02", "msg", "x");
		assertEquals("남은 SMS 횟수가 부족합니다.", lastRequest.getAttribute("ERROR_MSG"));

		sql("UPDATE SMS_ACADEMY_MST SET REMAIN_COUNT = 0 WHERE ACADEMY_RAWID = 15204");
		sme(URL, "method", "req_send", "send_tel_num", "010-1", "receive_number", "02", "msg", "x");
		assertEquals("SMS 발송 횟수를 모두 소진하였습니다.", lastRequest.getAttribute("ERROR_MSG"));
		assertEquals("[]", rows("SELECT SEND_MSG FROM SMS_ACADEMY_TRX WHERE ACADEMY_RAWID = 15204"));
		assertEquals("[]", rows("SELECT TRAN_PHONE FROM EM_TRAN WHERE TRAN_ETC2 = 'smsnone_15'"));
	}

	@Test
	public void reqSendBesideADeletedBalanceRowTakesFromTheLiveOne() throws Exception
	{
		academy(15205, "smsdel_15", 10);
		// A deleted balance row of 0 sits beside the live row 15255. One number lowers only the
		// live row, from 10 to 9.
		sql("INSERT INTO SMS_ACADEMY_MST (RAWID, ACADEMY_RAWID, DEL_YN, REMAIN_COUNT) VALUES (15256, 15205, 'Y', 0)");
		login("A", "smsdel_15");
		sme(URL, "method", "req_send", "send_tel_num", "010-1", "receive_number", "02", "msg", "x");
		assertEquals("성공적으로 발송되었습니다.", lastRequest.getAttribute("RESULT_MSG"));
		assertEquals("[{del_yn=N, remain_count=9}, {del_yn=Y, remain_count=0}]",
				rows("SELECT DEL_YN, REMAIN_COUNT FROM SMS_ACADEMY_MST WHERE ACADEMY_RAWID = 15205 ORDER BY DEL_YN"));
	}

	@Test
	public void inquirySend() throws Exception
	{
		login("A", "sms_15");
		// inquiry_date is yyyyMM. Both May sends are listed, the later tutor send first, each with
		// TOTAL_COUNT 5 = 3+2.
		MockHttpServletResponse res = sme(URL, "method", "inquiry_send", "inquiry_date", "202405");

		assertEquals("/SMS/sms_inquiry_send.jsp", res.getForwardedUrl());
		assertEquals("[2|5|by tutor|강사15|강사, 3|5|by academy|학원15201|학원장]",
				record("CALL_COUNT", "TOTAL_COUNT", "SEND_MSG", "SENDER_NAME", "USER_TYPE").toString());
	}

	@Test
	public void inquirySendOfATutorListsOnlyTheTutorsOwn() throws Exception
	{
		login("T", "smstut_15");
		sme(URL, "method", "inquiry_send", "inquiry_date", "202405");
		// The tutor sees only its own send, so the total is 2.
		assertEquals("[2|2|by tutor]", record("CALL_COUNT", "TOTAL_COUNT", "SEND_MSG").toString());
	}

	@Test
	public void appAndReqCharge() throws Exception
	{
		login("A", "sms_15");
		assertEquals("/SMS/sms_app.jsp", sme(URL, "method", "app").getForwardedUrl());
		List<String> products = record("RAWID", "PRODUCT_NAME", "CALL_COUNT", "PRICE");
		assertEquals(true, products.containsAll(Arrays.asList("15241|SMS15 1000|1,000|20,000", "15242|SMS15 5000|5,000|90,000")));

		// The product value joins the rawid and the count with '|'.
		MockHttpServletResponse res = sme(URL, "method", "req_charge", "product_rawid", "15242|5,000");
		assertEquals("/SMS/sms_app_action.jsp", res.getForwardedUrl());
		assertEquals("정상적으로 처리되었습니다.", lastRequest.getAttribute("RESULT_MSG"));
		assertEquals("90,000", lastRequest.getAttribute("price").toString().trim());
		// The new request is unpaid, carries the academy as requester, and holds 5000 calls.
		assertEquals("[{sms_product_rawid=15242, pay_yn=N, del_yn=N, req_rawid=15201, req_name=학원15201, call_count=5000}]",
				rows("SELECT SMS_PRODUCT_RAWID, PAY_YN, DEL_YN, REQ_RAWID, REQ_NAME, CALL_COUNT FROM SMS_PAY_TRX WHERE SMS_PRODUCT_RAWID = 15242 AND RAWID <> 15252"));
	}

	@Test
	public void inquiryAppAndReqCancel() throws Exception
	{
		login("A", "sms_15");
		MockHttpServletResponse res = sme(URL, "method", "req_cancel", "rawid", "15251");
		assertEquals("/SMS/sms_charge_inquiry_r.jsp", res.getForwardedUrl());
		assertEquals("SMS 추가 요청이 취소되었습니다.", lastRequest.getAttribute("RESULT_MSG"));
		// A request rawid with no row answers with the error message.
		sme(URL, "method", "req_cancel", "rawid", "15999");
		assertEquals("취소 요청 처리 중 오류가 발생하였습니다.", lastRequest.getAttribute("ERROR_MSG"));

		assertEquals("/SMS/sms_charge_inquiry.jsp", sme(URL, "method", "inquiry_app").getForwardedUrl());
		List<String> requests = record("RAWID", "PRODUCT_NAME", "STATE", "USER_TYPE");
		// The cancelled request 15251 and the paid 15252 are each listed with their own state
		// text.
		assertEquals(true, requests.containsAll(Arrays.asList("15251|SMS15 1000|취소|원장님", "15252|SMS15 5000|적용|원장님")));
	}

	@Test
	public void reqCancelOfAnotherAcademysRequestLeavesIt() throws Exception
	{
		// Request 15253 belongs to academy 15201, so academy 15202 cannot cancel it and DEL_YN
		// stays 'N'.
		sql("INSERT INTO SMS_PAY_TRX (RAWID, SMS_PRODUCT_RAWID, CREATE_DT, DEL_YN, PAY_YN, ACADEMY_RAWID, USER_TYPE, CALL_COUNT) "
				+ "VALUES (15253, 15241, DATE '2024-05-04', 'N', 'N', 15201, 'A', 1000)");
		login("A", "smssend_15");
		sme(URL, "method", "req_cancel", "rawid", "15253");
		assertEquals("취소 요청 처리 중 오류가 발생하였습니다.", lastRequest.getAttribute("ERROR_MSG"));
		assertEquals("[{del_yn=N}]", rows("SELECT DEL_YN FROM SMS_PAY_TRX WHERE RAWID = 15253"));
	}
}
