/*
 * Tests the join action: the registration form, id availability, academy and address lookups
 * answered as JSON, registering students, tutors and academies, finding a member by name, mail and
 * phone, and mailing what was found. One academy with a code and contact data, one student and two
 * zip rows are seeded once, and a GreenMail server runs for the whole class. A password mail
 * depends on a searchInfo call made earlier in the same test, because the member that search finds
 * decides where the mail goes.
 */
package com.garvetec.bizwork.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.core.control.ControllerTestBase;
import com.icegreen.greenmail.util.GreenMail;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MembershipJoinActionTest extends ControllerTestBase {

	/**
	 * The action's endpoint; the method parameter selects the operation.
	 */
	static final String J = "/member/MembershipJoinAction.sme";
	static GreenMail mail;

	@BeforeClass
	public static void rows() throws Exception
	{
		MembershipJoinActionTest t = new MembershipJoinActionTest();
		// This academy has no password; it serves as an id already held in ACADEMY_MST, as the
		// target of the code search, and as the academy that members register under.
		t.sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, NAME, CODE, ACADEMY_TYPE_CD, ADDRESS1, ADDRESS2, CELL_NUMBER, EMAIL, ORGANIZATION_TYPE_CD, IS_USED, DEL_YN) "
				+ "VALUES (16200, 'j_aca_16', '가입학원', 'JC16', 'AC', '서울시', '1층', '01020002000', 'jaca@example.com', 'AC', 'A', 'N')");
		t.sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, EMAIL, SHELNUM, DEL_YN) "
				+ "VALUES (16201, 16200, 'j_stu1_16', 'spw1', '김가입', 'jstu1@example.com', '01020011111', 'N')");
		t.sql("INSERT INTO ZIP_CODE (RAWID, CODE, DONG, ADDRESS) VALUES (16200, '162-001', '이백동', '서울 이백동')");
		t.sql("INSERT INTO ZIP_CODE (RAWID, CODE, DONG, ADDRESS) VALUES (16201, '162-002', '이백이동', '서울 이백이동')");
		mail = startMail();
	}

	@AfterClass
	public static void stopMailServer()
	{
		stopMail(mail);
	}

	@Test
	public void registMembership() throws Exception
	{
		// user_type T selects the tutor registration view.
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/membership/T_register.jsp",
				sme(J, "method", "registMembership", "user_type", "T").getForwardedUrl());
		assertEquals(35, ((java.util.List<?>) lastRequest.getAttribute("year")).size());
	}

	@Test
	public void checkIdLooksAtEveryMemberTable() throws Exception
	{
		sme(J, "method", "checkId", "chk_user_id", "j_aca_16");
		// An academy's id is reported as taken, {val:'N'}, even though checkId is not given a
		// member type.
		assertEquals("{val:'N'}", lastRequest.getAttribute("retVal"));
		sme(J, "method", "checkId", "chk_user_id", "j_free_16");
		assertEquals("{val:'Y'}", lastRequest.getAttribute("retVal"));
	}

	@Test
	public void searchAcademyCode() throws Exception
	{
		// The address field is ADDRESS1 and ADDRESS2 joined with a space, and the rawid is written
		// as a string.
		assertEquals("{\"data_list\":[{\"academy_rawid\":\"16200\",\"code\":\"JC16\",\"academy_type_cd\":\"AC\",\"address\":\"서울시 1층\",\"name\":\"가입학원\"}]}",
				sme(J, "method", "searchAcademyCode", "academy_code", "JC16").getContentAsString());
		// With popup_yn Y the same search forwards to the template instead of writing JSON.
		assertEquals("/common/template.jsp", sme(J, "method", "searchAcademyCode", "academy_code", "JC16", "popup_yn", "Y").getForwardedUrl());
	}

	@Test
	public void returnURLInsideWebInfFallsBackToTheTemplate() throws Exception
	{
		// returnURL behaves as it does in the member command: a /WEB-INF target falls back to the
		// template, and a normal URL is forwarded as given.
		assertEquals("/common/template.jsp", sme(J, "method", "checkId", "chk_user_id", "j_free_16", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp",
				sme(J, "method", "checkId", "chk_user_id", "j_free_16", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void getSearchAddress() throws Exception
	{
		// The dong text matches both seeded zip rows, which are expected in the order 162-001 then
		// 162-002, each with only code and address.
		assertEquals("{\"data_list\":[{\"code\":\"162-001\",\"address\":\"서울 이백동\"},{\"code\":\"162-002\",\"address\":\"서울 이백이동\"}]}",
				sme(J, "method", "getSearchAddress", "dong", "이백").getContentAsString());
	}

	@Test
	public void registerStudent() throws Exception
	{
		// The phone parts 010, 2002 and 0002 join into 01020020002, and user_email and userDomain
		// are joined into one address.
		sme(J, "method", "register", "user_type", "S", "academy_rawid", "16200", "name", "등록학생", "userId", "j_reg_16", "passwd", "rpw",
				"grade", "E1", "user_email", "jreg", "userDomain", "example.com", "userHp_01", "010", "userHp_02", "2002", "userHp_03", "0002");

		assertEquals("{val:'1'}", lastRequest.getAttribute("retVal"));
		// A registered student starts at status 01 with USER_TYPE_CD S.
		assertEquals("01|S|jreg@example.com|01020020002", value("SELECT USER_STATUS_CD || '|' || USER_TYPE_CD || '|' || EMAIL || '|' || SHELNUM FROM USER_MST WHERE USER_ID = 'j_reg_16'"));
		// The status change is logged in USER_STATUS_TRX as a move from 00 to 01.
		assertEquals("00>01", value("SELECT FROM_USER_STATUS_CD || '>' || TO_USER_STATUS_CD FROM USER_STATUS_TRX WHERE USER_RAWID = (SELECT RAWID FROM USER_MST WHERE USER_ID = 'j_reg_16')"));
	}

	@Test
	public void registerTutorAndAcademy() throws Exception
	{
		sme(J, "method", "register", "user_type", "T", "academy_rawid", "16200", "name", "등록강사", "userId", "j_regt_16", "passwd", "tpw");
		assertEquals("{val:'1'}", lastRequest.getAttribute("retVal"));
		// A tutor starts at status 00 in TUTOR_MST and also gets a USER_MST row of type T with a
		// creation time.
		assertEquals("00", value("SELECT TUTOR_STATUS_CD FROM TUTOR_MST WHERE USER_ID = 'j_regt_16'"));
		assertEquals("T", value("SELECT USER_TYPE_CD FROM USER_MST WHERE USER_ID = 'j_regt_16' AND CREATE_DT IS NOT NULL"));

		// An academy registration takes the academy name, area and signage fields as well as the
		// login.
		sme(J, "method", "register", "user_type", "A", "academy_name", "등록학원", "name", "원장", "userId", "j_rega_16", "passwd", "apw",
				"area", "02", "set_type", "B", "signboard_name", "간판", "sticker_name", "스티커");
		assertEquals("{val:'1'}", lastRequest.getAttribute("retVal"));
		String academy = "(SELECT RAWID FROM ACADEMY_MST WHERE USER_ID = 'j_rega_16')";
		// A new academy is stored with IS_USED W and LMS_YN Y, and its owner's login goes into
		// USER_MST as type A.
		assertEquals("W|Y", value("SELECT IS_USED || '|' || LMS_YN FROM ACADEMY_MST WHERE USER_ID = 'j_rega_16'"));
		assertEquals("A", value("SELECT USER_TYPE_CD FROM USER_MST WHERE ACADEMY_RAWID = " + academy));
		// Giving a sticker_name sets STICKER_YN to Y in the support row.
		assertEquals("간판|Y|스티커", value("SELECT SIGNBOARD_NAME || '|' || STICKER_YN || '|' || STICKER_NAME FROM ACADEMY_SUPPORT_INFO WHERE ACADEMY_RAWID = " + academy));
		// Registration creates two active ACADEMY_TEST_MST rows for the new academy.
		assertEquals("2", value("SELECT COUNT(*) FROM ACADEMY_TEST_MST WHERE USE_YN = 'Y' AND ACADEMY_RAWID = " + academy));
	}

	@Test
	public void searchInfoFindsTheMemberByNameMailAndPhoneWithoutItsPassword() throws Exception
	{
		// The phone parts 010, 2001 and 1111 match the seeded SHELNUM 01020011111; the JSON has
		// user_num 1 and no password field.
		assertEquals("{\"user_num\":1,\"user_email\":\"jstu1@example.com\",\"user_id\":\"j_stu1_16\",\"user_name\":\"김가입\"}",
				sme(J, "method", "searchInfo", "tmp_user_type", "S", "tmp_user_name", "김가입", "tmp_user_phone_01", "010", "tmp_user_phone_02", "2001",
						"tmp_user_phone_03", "1111", "tmp_user_email", "jstu1", "tmpUserDomain", "example.com", "search_type", "id").getContentAsString());
		// An academy is matched by its name, its CELL_NUMBER and, with search_type pw, its login
		// id.
		assertTrue(sme(J, "method", "searchInfo", "tmp_user_type", "A", "tmp_user_name", "가입학원", "tmp_user_phone_01", "010", "tmp_user_phone_02", "2000",
				"tmp_user_phone_03", "2000", "tmp_user_email", "jaca", "tmpUserDomain", "example.com", "search_type", "pw", "tmp_user_id", "j_aca_16")
				.getContentAsString().contains("\"user_id\":\"j_aca_16\""));
		// When nothing matches, the answer is user_num 0 and nothing else.
		assertEquals("{\"user_num\":0}", sme(J, "method", "searchInfo", "tmp_user_type", "S", "tmp_user_name", "없음", "search_type", "id").getContentAsString());
	}

	@Test
	public void sendMailOfThePasswordGoesToTheFoundMembersOwnAddress() throws Exception
	{
		// An empty to address is answered with the error message.
		assertEquals("메일 발송 중 오류가 발생하였습니다.", sme(J, "method", "sendMail", "from", "noreply@example.com", "to", "", "data", "ID").getContentAsString());
		// This pw search must come first, because the password mail below goes to the address of
		// the member it finds.
		sme(J, "method", "searchInfo", "tmp_user_type", "S", "tmp_user_name", "김가입", "tmp_user_phone_01", "010", "tmp_user_phone_02", "2001",
				"tmp_user_phone_03", "1111", "tmp_user_email", "jstu1", "tmpUserDomain", "example.com", "search_type", "pw", "tmp_user_id", "j_stu1_16");
		// The stored password spw1 is mailed to the found student; neither the to address nor
		// ori_user_passwd is used for it.
		assertEquals("메일이 발송되었습니다.", sme(J, "method", "sendMail", "from", "noreply@example.com", "to", "jother@example.com", "data", "PASS",
				"user_name", "김가입", "ori_user_passwd", "other").getContentAsString());
		// A mail with parent_name and no data is the consent form, sent to the given address.
		assertEquals("메일이 발송되었습니다.", sme(J, "method", "sendMail", "from", "noreply@example.com", "to", "jparent@example.com",
				"parent_name", "김부모").getContentAsString());

		assertEquals("김가입님의 비밀번호는 spw1 입니다.", mail.getReceivedMessagesForDomain("jstu1@example.com")[0].getContent());
		// Nothing is delivered to the to address that was passed with the password mail.
		assertEquals(0, mail.getReceivedMessagesForDomain("jother@example.com").length);
		assertEquals("김부모님, 14세 미만 회원가입 부모(법정대리인)동의서입니다.", mail.getReceivedMessagesForDomain("jparent@example.com")[0].getContent());
	}
}
