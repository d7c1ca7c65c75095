/*
 * Tests the call inquiry controller by posting requests through sme and checking forwarded views,
 * request attributes, or rows read back with value. The tests run against the shared rows from
 * SMCallTestBase. Each test except the login check first logs in as the academy or a student.
 * Tests that write touch only booking 14280 or the cash rows 14950-14953 they insert.
 */
package com.garvetec.bizwork.smcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class SMCallInquiryTest extends SMCallTestBase {

	static final String URL = "/smcall/SMCallInquiry.sme";

	@Test
	public void deleteCallRefundsTheBooking() throws Exception
	{
		loginAcademy();
		// The balance is read before the delete, so the refund is checked as a difference and not
		// against a fixed balance.
		int cash = Integer.parseInt(value("SELECT CAST(REMAIN_CASH AS INT) FROM ACADEMY_CASH_MST WHERE RAWID = 14090"));

		sme(URL, "method", "deleteCall", "delete_rawid", "14280");

		// "YA" is DEL_YN 'Y' joined to DEL_USER_TYPE 'A', the user type of the academy login.
		assertEquals("YA", value("SELECT DEL_YN || DEL_USER_TYPE FROM SCALL_PAY_TRX WHERE RAWID = 14280"));
		assertEquals("0", value("SELECT COUNT(*) FROM SCALL_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = 14280"));
		// paid() wrote eight time rows for 14280 (four weeks × two ten-minute parts), and all
		// eight must move to the delete table.
		assertEquals("8", value("SELECT COUNT(*) FROM SCALL_TIME_DEL_TRX WHERE SCALL_PAY_TRX_RAWID = 14280"));
		// Booking 14280 was inserted with TOT_PRICE 4000, so the delete must add exactly that
		// back.
		assertEquals(Integer.toString(cash + 4000), value("SELECT CAST(REMAIN_CASH AS INT) FROM ACADEMY_CASH_MST WHERE RAWID = 14090"));
		assertEquals("CR", value("SELECT CASH_USE_TYPE_CD FROM ACADEMY_CASH_HST WHERE SCALL_PAY_TRX_RAWID = 14280"));
	}

	@Test
	public void get_remain_point() throws Exception
	{
		loginAcademy();

		String points = sme(URL, "method", "get_remain_point").getContentAsString();

		// The expected value comes from the table, because deleteCall may have raised the starting
		// 100000 earlier in the run.
		assertEquals(value("SELECT CAST(REMAIN_CASH AS INT) FROM ACADEMY_CASH_MST WHERE RAWID = 14090"), points);
	}

	@Test
	public void academyCallList() throws Exception
	{
		loginAcademy();

		// MONDAY+1 is the first Tuesday class of booking 14220 (student 14012, tutor Ann, timeid
		// 021520, so 15:20).
		MockHttpServletResponse res = sme(URL, "method", "academyCallList", "search_dt", MONDAY.plusDays(1).toString(), "search_user", "14012");

		assertEquals("/common/template.jsp", res.getForwardedUrl());
		String list = lastRequest.getAttribute("list").toString();
		assertTrue(list, list.contains("call_dt=" + MONDAY.plusDays(1) + ", call_day=TUE, call_time=15:20, product_name=C 1:1, tutor_name=Ann"));
	}

	@Test
	public void aReturnURLIntoWebInfGoesToTheTemplate() throws Exception
	{
		loginAcademy();

		// A returnURL inside /WEB-INF is replaced by the template, while one under /new2014 is
		// forwarded as given.
		assertEquals("/common/template.jsp", sme(URL, "method", "academyCallList", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp", sme(URL, "method", "academyCallList",
				"returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void userResultListsTheStudentsPastClasses() throws Exception
	{
		loginStudent();
		// Booking 14240 of student 14011 starts MONDAY-6 weeks+2, a Wednesday, so this is its
		// fourth, past class. The first seven characters give "yyyy-MM", split into year and
		// month.
		String month = MONDAY.minusWeeks(3).plusDays(2).toString().substring(0, 7);

		sme(URL, "method", "userResult", "year", month.substring(0, 4), "month", month.substring(5));

		List<?> list = (List<?>) lastRequest.getAttribute("list");
		assertTrue(list.toString(), list.toString().contains("call_txt=" + MONDAY.minusWeeks(3).plusDays(2) + ", call_day=WED, call_time=15:00"));
		// Past classes were written with CALL_YN 'N', and the list carries this presence text for
		// them.
		assertTrue(list.toString(), list.toString().contains("presence_txt=결석"));
	}

	@Test
	public void aLoginIsNeeded() throws Exception
	{
		// Without a login, the request is forwarded to the session-end page.
		assertEquals("/common/end_session.jsp", sme(URL, "method", "get_remain_point").getForwardedUrl());
	}

	@Test
	public void get_use_history() throws Exception
	{
		loginAcademy();
		// There are two charge rows: 14950 is paid and made by 'A', and 14951 is unpaid and made
		// by 'M'. Each is joined to its PG status row through LGD_OID.
		sql("INSERT INTO ACADEMY_CASH_TRX (RAWID, ACADEMY_RAWID, BUSINESS_TYPE, CREATE_BY, DEL_YN, LGD_OID, PAY, PAY_TYPE, PAY_YN) VALUES "
				+ "(14950, 14000, 'AC', 'A', 'N', 'P14_A', '50000', 'SC0010', 'Y'), (14951, 14000, 'AC', 'M', 'N', 'P14_B', '30000', 'SC0040', 'N')");
		sql("INSERT INTO COMMON_PG_STATUS_TRX (RAWID, LGD_OID, LGD_MID, LGD_TID, LGD_PAYDATE, LGD_PAYTYPE, LGD_FINANCENAME, LGD_CARDNUM, LGD_ACCOUNTNUM) VALUES "
				+ "(14952, 'P14_A', 'mid14', 'tid14a', '20200201103000', 'SC0010', 'Card14', '1234', NULL), "
				+ "(14953, 'P14_B', 'mid14', 'tid14b', '20200101110000', 'SC0040', 'Bank14', NULL, '555-1')");

		// The request asks for January 2020, yet both rows come back, with the February one listed
		// first.
		sme(URL, "method", "get_use_history", "view_option", "buy", "year", "2020", "month", "01");

		List<?> list = (List<?>) lastRequest.getAttribute("list");
		assertEquals(2, list.size());
		assertTrue(list.toString(), list.get(0).toString().startsWith("{pay_date=2020-02-01 10:30:00, buyer=원장님, pay=50000, "));
		// pay_info joins the finance name with the card number, or with the account number for the
		// bank row, as checked below.
		assertTrue(list.toString(), list.get(0).toString().contains("pay_status=결제완료, pay_info=Card14,1234, "));
		assertTrue(list.toString(), list.get(0).toString().endsWith(", paystr=5426c5c2f53b6046072f2210e38a202d}"));
		assertTrue(list.toString(), list.get(1).toString().contains("pay_status=취소(기한만료), pay_info=Bank14,555-1, "));
		assertTrue(list.toString(), list.get(1).toString().endsWith(", platform=test}"));
	}
}
