/*
 * Logs in as a freshly inserted academy and calls the academy-info job twice, once per method
 * name, checking that the JSON lists the academy's classes and grade codes. A second test checks
 * that a request without a method parameter forwards to the common template.
 */
package com.garvetec.bizwork.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.core.control.ControllerTestBase;

import org.junit.Test;

public class GetAcademyInfoTest extends ControllerTestBase {

	@Test
	public void getAcademyInfo() throws Exception
	{
		// The academy points at this server row through SERVER_RAWID, and its user id and password
		// are the ones the login call below uses.
		sql("INSERT INTO SERVER_MST (RAWID, IP) VALUES (16800, '127.0.0.1')");
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED) VALUES (16800, 'g_aca_16', 'apw', 'N', 'AC', 16800, 'Y')");
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD) VALUES (16801, 16800, '나반', 'NC')");
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD) VALUES (16802, 16800, '가반', 'NC')");
		// The class of kind TC is not in the expected classList, and 16802 is listed before 16801,
		// so the list holds only NC classes ordered by name rather than by rawid.
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD) VALUES (16803, 16800, '특강', 'TC')");
		sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, DESCRIPTION, USE_YN) VALUES (16800, 'GRADE_CD', 'G168', '팔백학년', 'Y')");
		login("A", "g_aca_16", "apw");

		// Both method names must produce the same class and grade entries.
		for (String method : new String[] {"getAcademyInfo", "getAcademyInfo2014"}) {
			String json = sme("/common/GetAcademyInfo.sme", "method", method).getContentAsString();
			assertTrue(json, json.contains("\"classList\":[{\"rawid\":\"16802\",\"class_name\":\"가반\"},{\"rawid\":\"16801\",\"class_name\":\"나반\"}]"));
			assertTrue(json, json.contains("{\"code\":\"G168\",\"description\":\"팔백학년\"}"));
		}
	}

	@Test
	public void withoutMethodForwardsToTheTemplate() throws Exception
	{
		assertEquals("/common/template.jsp", sme("/common/GetAcademyInfo.sme").getForwardedUrl());
	}
}
