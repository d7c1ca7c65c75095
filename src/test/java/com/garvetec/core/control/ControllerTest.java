package com.garvetec.core.control;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class ControllerTest extends ControllerTestBase {

	@Test
	public void checkLoginAnswersNoSessionWithoutLogin() throws Exception
	{
		MockHttpServletResponse res = sme("/common/CheckLogin.sme");
		assertEquals("NS", res.getContentAsString());
	}

	@Test
	public void commonCurrentDateAnswersToday() throws Exception
	{
		Calendar now = Calendar.getInstance();
		MockHttpServletResponse res = ajax("/ajax/Common.ajax", "method", "current_date");
		assertEquals("text/xml;charset=UTF-8", res.getContentType());
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE),
				res.getContentAsString());
	}

	@Test
	public void unknownUrlsAreNotFound() throws Exception
	{
		assertEquals(404, sme("/nothing/Here.sme").getStatus());
		assertEquals(404, ajax("/ajax/Nothing.ajax").getStatus());
	}
}
