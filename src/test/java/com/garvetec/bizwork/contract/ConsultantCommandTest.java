/*
 * Tests the consultant command: which consultants contractNumber lists for the capital, franchise
 * and organization filters, how returnURL picks the forward target, and how consultantLogin sets
 * or withholds the session. The class-level setup inserts four code rows and three consultants
 * once, and the teardown deletes the code rows. numbers() reads the numberList attribute of the
 * last request, so it must follow an sme call, and keeps only the c_con ids so other consultant
 * rows do not change the result.
 */
package com.garvetec.bizwork.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvetec.bizwork.contract.model.ConsultantMst;
import com.garvetec.core.control.ControllerTestBase;
import com.garvetec.core.session.SessionInfo;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConsultantCommandTest extends ControllerTestBase {

	static final String C = "/contract/ConsultantCommand.sme";

	@BeforeClass
	public static void rows() throws Exception
	{
		// @BeforeClass runs static, so a throwaway instance is needed to call the instance method
		// sql.
		ConsultantCommandTest t = new ConsultantCommandTest();
		t.sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, USE_YN) VALUES (16500, 'ORGANIZATION_TYPE_CD', 'AC', '학원', 'Y')");
		t.sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, USE_YN) VALUES (16501, 'FRANCHISE_CD', 'N', '일반', 'Y')");
		t.sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, USE_YN) VALUES (16502, 'AREA', '032', '인천', 'Y')");
		t.sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, USE_YN) VALUES (16503, 'AREA', 'A165', '오백', 'Y')");
		// Each row holds rawid, user id and area code; the first two consultants are in area 032
		// and the third in A165.
		String[][] rows = {{"16510", "c_con1_16", "032"}, {"16511", "c_con2_16", "032"}, {"16512", "c_con3_16", "A165"}};
		for (String[] r : rows) {
			// The name becomes "상담" plus the user id and the phone "0" plus the rawid, e.g.
			// "016510"; every consultant gets password cpw, which the login test uses.
			t.sql("INSERT INTO CONSULTANT_MST (RAWID, NAME, USER_ID, PASSWD, AREA_CD, TEL_NUMBER, DEL_YN, FRANCHISE_CD, ORGANIZATION_TYPE_CD) "
					+ "VALUES (?, ?, ?, 'cpw', ?, ?, 'N', 'N', 'AC')", Integer.valueOf(r[0]), "상담" + r[1], r[1], r[2], "0" + r[0]);
		}
	}

	/**
	 * Builds a comma-terminated string such as "c_con1_16,c_con2_16," from the ConsultantMst
	 * objects of the last request, in list order.
	 */
	String numbers() throws Exception
	{
		String s = "";
		for (Object o : (List<?>) lastRequest.getAttribute("numberList")) {
			if (((ConsultantMst) o).getUserId().startsWith("c_con")) s += ((ConsultantMst) o).getUserId() + ",";
		}
		return s;
	}

	/** the areas are read as a whole list by other jobs' tests */
	@AfterClass
	public static void dropAreas() throws Exception
	{
		// The range 16500–16599 covers the four code rows inserted above; the consultant rows
		// stay.
		new ConsultantCommandTest().sql("DELETE FROM CODE_MST WHERE RAWID BETWEEN 16500 AND 16599");
	}

	@Test
	public void contractNumber() throws Exception
	{
		// With capital Y only the two area-032 consultants are listed.
		sme(C, "method", "contractNumber", "capital", "Y");
		assertEquals("c_con1_16,c_con2_16,", numbers());
		// franchiseCd was not sent, yet the request carries "N".
		assertEquals("N", lastRequest.getAttribute("franchiseCd"));
		// With capital N and these filters only c_con3_16, the A165 consultant, is listed, and the
		// sent organizationTypeCd is echoed back.
		sme(C, "method", "contractNumber", "capital", "N", "franchiseCd", "F2", "organizationTypeCd", "SR");
		assertEquals("c_con3_16,", numbers());
		assertEquals("SR", lastRequest.getAttribute("organizationTypeCd"));
	}

	@Test
	public void returnURLInsideWebInfFallsBackToTheTemplate() throws Exception
	{
		// A returnURL under /WEB-INF is replaced by the common template, while an ordinary one is
		// forwarded as given, query string included.
		assertEquals("/common/template.jsp", sme(C, "method", "contractNumber", "capital", "Y", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp",
				sme(C, "method", "contractNumber", "capital", "Y", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void consultantLogin() throws Exception
	{
		// A wrong password forwards to the result page with LOCATION "/sct" and stores no
		// sessionInfo.
		assertEquals("/common/resultNaction.jsp", sme(C, "method", "consultantLogin", "user_id", "c_con1_16", "passwd", "bad").getForwardedUrl());
		assertEquals("/sct", lastRequest.getAttribute("LOCATION"));
		assertNull(session.getAttribute("sessionInfo"));

		// The right password forwards to the consultant index and stores a SessionInfo of type C
		// for rawid 16510 with the consultant's name.
		assertEquals("/sct_index.html", sme(C, "method", "consultantLogin", "user_id", "c_con1_16", "passwd", "cpw").getForwardedUrl());
		SessionInfo info = (SessionInfo) session.getAttribute("sessionInfo");
		assertEquals("C|16510|상담c_con1_16", info.getUserType() + "|" + info.getUserRawid() + "|" + info.getUserName());
	}
}
