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
		int cash = Integer.parseInt(value("SELECT CAST(REMAIN_CASH AS INT) FROM ACADEMY_CASH_MST WHERE RAWID = 14090"));

		sme(URL, "method", "deleteCall", "delete_rawid", "14280");

		assertEquals("YA", value("SELECT DEL_YN || DEL_USER_TYPE FROM SCALL_PAY_TRX WHERE RAWID = 14280"));
		assertEquals("0", value("SELECT COUNT(*) FROM SCALL_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = 14280"));
		assertEquals("8", value("SELECT COUNT(*) FROM SCALL_TIME_DEL_TRX WHERE SCALL_PAY_TRX_RAWID = 14280"));
		assertEquals(Integer.toString(cash + 4000), value("SELECT CAST(REMAIN_CASH AS INT) FROM ACADEMY_CASH_MST WHERE RAWID = 14090"));
		assertEquals("CR", value("SELECT CASH_USE_TYPE_CD FROM ACADEMY_CASH_HST WHERE SCALL_PAY_TRX_RAWID = 14280"));
	}

	@Test
	public void get_remain_point() throws Exception
	{
		loginAcademy();

		String points = sme(URL, "method", "get_remain_point").getContentAsString();

		assertEquals(value("SELECT CAST(REMAIN_CASH AS INT) FROM ACADEMY_CASH_MST WHERE RAWID = 14090"), points);
	}

	@Test
	public void academyCallList() throws Exception
	{
		loginAcademy();

		MockHttpServletResponse res = sme(URL, "method", "academyCallList", "search_dt", MONDAY.plusDays(1).toString(), "search_user", "14012");

		assertEquals("/common/template.jsp", res.getForwardedUrl());
		String list = lastRequest.getAttribute("list").toString();
		assertTrue(list, list.contains("call_dt=" + MONDAY.plusDays(1) + ", call_day=TUE, call_time=15:20, product_name=C 1:1, tutor_name=Ann"));
	}

	@Test
	public void userResultListsTheStudentsPastClasses() throws Exception
	{
		loginStudent();
		String month = MONDAY.minusWeeks(3).plusDays(2).toString().substring(0, 7);

		sme(URL, "method", "userResult", "year", month.substring(0, 4), "month", month.substring(5));

		List<?> list = (List<?>) lastRequest.getAttribute("list");
		assertTrue(list.toString(), list.toString().contains("call_txt=" + MONDAY.minusWeeks(3).plusDays(2) + ", call_day=WED, call_time=15:00"));
		assertTrue(list.toString(), list.toString().contains("presence_txt=결석"));
	}

	@Test
	public void aLoginIsNeeded() throws Exception
	{
		assertEquals("/common/end_session.jsp", sme(URL, "method", "get_remain_point").getForwardedUrl());
	}
}
