/*
 * Tests the contract command's public and admin jobs: the request form's area and sido data,
 * returnURL handling, the gugun and dong lookups by zip code, the academy list of an area, writing
 * a counselling request and then listing, viewing and replying to it. The class-level setup
 * inserts one area code, three zip rows and two academies; the teardown deletes only the code row.
 * Counselling rows are written through the contractReqWrite job and found again by name with
 * value, so each test uses its own names.
 */
package com.garvetec.bizwork.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.bizwork.common.model.Paging;
import com.garvetec.bizwork.contract.model.JoinCounsellingTrx;
import com.garvetec.core.control.ControllerTestBase;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ContractCommandTest extends ControllerTestBase {

	static final String K = "/contract/ContractCommand.sme";

	@BeforeClass
	public static void rows() throws Exception
	{
		// A throwaway instance lets the static @BeforeClass call the instance method sql.
		ContractCommandTest t = new ContractCommandTest();
		t.sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES (16400, 'AREA', 'A164', '사백', 1, 'Y')");
		// All three zip rows share one sido; 가구 has two dong and 나구 one, which the lookup test
		// relies on.
		t.sql("INSERT INTO ZIP_CODE (RAWID, SI_DO, GU_GUN, DONG) VALUES (16400, '사백도', '가구', '가동')");
		t.sql("INSERT INTO ZIP_CODE (RAWID, SI_DO, GU_GUN, DONG) VALUES (16401, '사백도', '가구', '나동')");
		t.sql("INSERT INTO ZIP_CODE (RAWID, SI_DO, GU_GUN, DONG) VALUES (16402, '사백도', '나구', '다동')");
		// i runs 1 to 2, giving academies 16401 and 16402 named 사백학원1 and 사백학원2 with addresses 주소1
		// and 주소2, all in area A164.
		for (int i = 1; i <= 2; i++) {
			t.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, ADDRESS1, AREA_CD, DISPLAY_YN, FRANCHISE_CD, ORGANIZATION_TYPE_CD) "
					+ "VALUES (?, ?, ?, 'A164', 'Y', 'N', 'AC')", 16400 + i, "사백학원" + i, "주소" + i);
		}
	}

	/** the areas are read as a whole list by other jobs' tests */
	@AfterClass
	public static void dropAreas() throws Exception
	{
		// Only the area code is deleted; the zip and academy rows remain.
		new ContractCommandTest().sql("DELETE FROM CODE_MST WHERE RAWID BETWEEN 16400 AND 16499");
	}

	@Test
	public void contractReqInit() throws Exception
	{
		assertEquals("/common/template.jsp", sme(K, "method", "contractReqInit").getForwardedUrl());
		// The area attribute renders each code next to its name, as in "A164;사백".
		assertTrue(lastRequest.getAttribute("area").toString().contains("A164;사백"));
		// Checks only that more than two characters come back, not which sido values.
		assertTrue(lastRequest.getAttribute("sido").toString().length() > 2);
	}

	@Test
	public void returnURLInsideWebInfFallsBackToTheTemplate() throws Exception
	{
		assertEquals("/common/template.jsp", sme(K, "method", "contractReqInit", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp",
				sme(K, "method", "contractReqInit", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void getGugunAndGetDong() throws Exception
	{
		// 가구 appears once though two zip rows carry it, so gugun values are distinct and ordered.
		assertEquals("{\"zipcode\":[{\"gugun\":\"가구\"},{\"gugun\":\"나구\"}]}", sme(K, "method", "getGugun", "sido", "사백도").getContentAsString());
		assertEquals("{\"zipcode\":[{\"dong\":\"가동\"},{\"dong\":\"나동\"}]}", sme(K, "method", "getDong", "sido", "사백도", "gugun", "가구").getContentAsString());
	}

	@Test
	public void academyList() throws Exception
	{
		// Both academies of A164, in rawid order, with the area shown by its code name.
		assertEquals("{\"academyList\":[{\"area\":\"사백\",\"address\":\"주소1\",\"name\":\"사백학원1\"},{\"area\":\"사백\",\"address\":\"주소2\",\"name\":\"사백학원2\"}]}",
				sme(K, "method", "academyList", "areaCd", "A164").getContentAsString());
	}

	@Test
	public void contractReqWriteIsListedForTheSite() throws Exception
	{
		// The cell number is sent in three parts, and returnURL comes back as LOCATION.
		sme(K, "method", "contractReqWrite", "name", "사백희망", "cell_number1", "010", "cell_number2", "4000", "cell_number3", "4000",
				"aca_name", "희망학원", "note", "문의", "returnURL", "/contract/done");
		assertEquals("상담 요청이 등록되었습니다.", lastRequest.getAttribute("RESULT_MSG"));
		assertEquals("/contract/done", lastRequest.getAttribute("LOCATION"));
		// A request with only a name and academy name is still written.
		sme(K, "method", "contractReqWrite", "name", "사백둘", "aca_name", "둘학원");

		sme(K, "method", "admin_list");
		String names = "";
		// Names are collected from the page and checked with contains, since other tests write
		// counselling rows too.
		for (JoinCounsellingTrx trx : ((Paging<JoinCounsellingTrx>) lastRequest.getAttribute("counsellingList")).getTrxList()) {
			names += trx.getName() + ",";
		}
		assertTrue(names, names.contains("사백희망,") && names.contains("사백둘,"));
	}

	@Test
	public void contractReqWriteKeepsTheAcademyPhone() throws Exception
	{
		// The three phone parts are joined with no separator: "02" + "400" + "4000" gives
		// "024004000".
		sme(K, "method", "contractReqWrite", "name", "사백전화", "aca_name", "전화학원", "aca_phone1", "02", "aca_phone2", "400", "aca_phone3", "4000");
		sme(K, "method", "counsellingView", "rawid", value("SELECT RAWID FROM JOIN_COUNSELLING_TRX WHERE NAME = '사백전화'"));
		assertEquals("024004000", ((JoinCounsellingTrx) lastRequest.getAttribute("view")).getAcaPhone());
	}

	@Test
	public void counsellingViewAndReply() throws Exception
	{
		sme(K, "method", "contractReqWrite", "name", "사백답변", "aca_name", "답변학원");
		String rawid = value("SELECT RAWID FROM JOIN_COUNSELLING_TRX WHERE NAME = '사백답변'");

		sme(K, "method", "counsellingReply", "rawid", rawid, "reply_name", "상담원", "reply", "연락드립니다");
		assertEquals("처리결과가 입력되었습니다.", lastRequest.getAttribute("RESULT_MSG"));
		sme(K, "method", "counsellingView", "rawid", rawid);
		JoinCounsellingTrx view = (JoinCounsellingTrx) lastRequest.getAttribute("view");
		assertEquals("답변학원|상담원|연락드립니다", view.getAcaName() + "|" + view.getReplyName() + "|" + view.getReply());

		// No counselling row has rawid 16499, so the reply job reports its error message.
		sme(K, "method", "counsellingReply", "rawid", "16499", "reply_name", "상담원", "reply", "없음");
		assertEquals("오류가 발생하였습니다.", lastRequest.getAttribute("RESULT_MSG"));
	}
}
