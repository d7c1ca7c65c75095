/*
 * Checks the front and ajax controllers as wired for requests: the not-logged-in answer, the ajax
 * content type, 404 for unmapped paths, a command's returned string written as the body, and a
 * forward that carries the command's request attributes.
 */
package com.garvetec.core.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class ControllerTest extends ControllerTestBase {

	@Test
	public void checkLoginAnswersNoSessionWithoutLogin() throws Exception
	{
		MockHttpServletResponse res = sme("/common/CheckLogin.sme");
		// No login has run, so the answer is "NS".
		assertEquals("NS", res.getContentAsString());
	}

	@Test
	public void commonCurrentDateAnswersToday() throws Exception
	{
		Calendar now = Calendar.getInstance();
		MockHttpServletResponse res = ajax("/ajax/Common.ajax", "method", "current_date");
		assertEquals("text/xml;charset=UTF-8", res.getContentType());
		// The date is expected without zero padding, for example 2026-2-5.
		assertEquals(now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE),
				res.getContentAsString());
	}

	@Test
	public void unknownUrlsAreNotFound() throws Exception
	{
		assertEquals(404, sme("/nothing/Here.sme").getStatus());
		assertEquals(404, ajax("/ajax/Nothing.ajax").getStatus());
	}

	@Test
	public void returnStrIsWrittenAsTheBody() throws Exception
	{
		MockHttpServletResponse res = sme("/common/GetAcademyInfo.sme", "method", "getAcademyInfo");
		assertTrue(res.getContentAsString().contains("\"classList\":[]"));
		// When a command returns a string as the body, no forward happens.
		assertEquals(null, res.getForwardedUrl());
	}

	@Test
	public void forwardGoesToTheTemplateWithTheCommandsAttributes() throws Exception
	{
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, USE_YN, CODE_ORDER) VALUES (801, 'AREA', '02', '서울', 'Y', 1)");
		MockHttpServletResponse res = sme("/contract/ContractCommand.sme", "method", "contractReqInit");
		assertEquals("/common/template.jsp", res.getForwardedUrl());
		// The inserted AREA code shows up in the area attribute as code;name, "[02;서울]".
		assertEquals("[02;서울]", lastRequest.getAttribute("area").toString());
	}
}
