/*
 * Exercises the member command through its single endpoint, choosing each operation by the method
 * parameter. The operations covered are sign-up, id, jumin and ipin checks, finding ids and
 * passwords, mailing them, reading and editing a profile, deletion, game nicknames and consent to
 * share data. The class seeds one academy with two students and a tutor, a second academy found by
 * code, two zip rows and a grade code. It also starts a GreenMail server that all tests share and
 * that is stopped after the last one. Tests that need a member call login first, and the requests
 * that follow run in that session.
 */
package com.garvetec.bizwork.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.bizwork.member.model.MemberMst;
import com.garvetec.core.control.ControllerTestBase;
import com.garvetec.core.session.SessionInfo;
import com.icegreen.greenmail.util.GreenMail;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MemberCommandTest extends ControllerTestBase {

	/**
	 * Every request in this class goes to this path, and the "method" parameter selects the
	 * operation.
	 */
	static final String M = "/member/MemberCommand.sme";
	/**
	 * Shared by all tests, so the mail assertions look only at recipients that no other test in
	 * this class mails.
	 */
	static GreenMail mail;

	@BeforeClass
	public static void rows() throws Exception
	{
		MemberCommandTest t = new MemberCommandTest();
		t.sql("INSERT INTO SERVER_MST (RAWID, IP) VALUES (16000, '127.0.0.1')");
		t.sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, PRESIDENT, EMAIL, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED, DEL_YN) "
				+ "VALUES (16000, 'm_aca_16', 'apw', '열여섯학원', '최원장', 'maca@example.com', 'N', 'AC', 16000, 'Y', 'N')");
		// Academy 16001 has no login fields; it exists so that findAcademy can find it by code
		// MC16.
		t.sql("INSERT INTO ACADEMY_MST (RAWID, NAME, CODE, ACADEMY_TYPE_CD, ADDRESS1, FRANCHISE_CD, ORGANIZATION_TYPE_CD, IS_USED, DISPLAY_YN, DEL_YN) "
				+ "VALUES (16001, '코드학원', 'MC16', 'AC', '부산시', 'N', 'AC', 'A', 'Y', 'N')");
		t.sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, EMAIL, SHELNUM, JUMIN_NUMBER, IPIN, USER_STATUS_CD, DEL_YN) "
				+ "VALUES (16001, 16000, 'm_stu1_16', 'spw111', '김학생', 'mstu1@example.com', '01011112222', '0501013000016', 'IPIN16M', '01', 'N')");
		t.sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, EMAIL, USER_STATUS_CD, DEL_YN) "
				+ "VALUES (16002, 16000, 'm_stu2_16', 'spw222', '이학생', 'mstu2@example.com', '01', 'N')");
		t.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, EMAIL, SHELNUM, TUTOR_STATUS_CD, DEL_YN) "
				+ "VALUES (16010, 16000, 'm_tut_16', 'tpw', '박강사', 'mtut@example.com', '01055556666', '01', 'N')");
		t.sql("INSERT INTO ZIP_CODE (RAWID, CODE, DONG, ADDRESS) VALUES (16000, '160-001', '열여섯동', '서울 열여섯동')");
		t.sql("INSERT INTO ZIP_CODE (RAWID, CODE, DONG, ADDRESS) VALUES (16001, '160-002', '열여섯이동', '서울 열여섯이동')");
		// Gives getInfo at least one grade row to put into gradeCdList.
		t.sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, DESCRIPTION, USE_YN) VALUES (16000, 'GRADE_CD', 'G16', '열여섯학년', '열여섯학년', 'Y')");
		// Started after the rows are inserted, and stopped in stopMailServer once the class is
		// done.
		mail = startMail();
	}

	@AfterClass
	public static void stopMailServer()
	{
		stopMail(mail);
	}

	@Test
	public void join() throws Exception
	{
		// The three phone fields are joined in order, so 010 + 1234 + 5678 gives SHELNUM
		// 01012345678.
		sme(M, "method", "join", "user_type", "S", "academy_rawid", "16000", "user_id", "m_join_16", "passwd", "jpw", "name", "가입학생",
				"celnum1", "010", "celnum2", "1234", "celnum3", "5678", "grade_cd", "E3");
		assertEquals("회원가입이 완료되었습니다.", lastRequest.getAttribute("RESULT_MSG"));
		// A new student is stored with status 00 and the submitted grade.
		assertEquals("00|01012345678|E3", value("SELECT USER_STATUS_CD || '|' || SHELNUM || '|' || GRADE_CD FROM USER_MST WHERE USER_ID = 'm_join_16'"));

		// A tutor signs up through the same method, selected by user_type T.
		sme(M, "method", "join", "user_type", "T", "tutor_YN", "NO", "academy_rawid", "16000", "user_id", "m_jtut_16", "passwd", "jpw", "name", "가입강사");
		assertEquals("00", value("SELECT TUTOR_STATUS_CD FROM TUTOR_MST WHERE USER_ID = 'ysm_jtut_16'"));
	}

	@Test
	public void checkIdCheckJuminAndCheckIpinAnswerInPlainText() throws Exception
	{
		// An id already held by a student answers FALE, and an unused id under the tutor type
		// answers OK.
		assertEquals("FALE", sme(M, "method", "checkId", "user_type", "S", "user_id", "m_stu1_16").getContentAsString());
		assertEquals("OK", sme(M, "method", "checkId", "user_type", "T", "user_id", "m_free_16").getContentAsString());
		// For jumin, the seeded student's number answers OK and an unknown number answers FAIL;
		// for ipin, the seeded value answers FAIL and an unknown value answers OK.
		assertEquals("OK", sme(M, "method", "checkJumin", "user_type", "S", "jumin", "0501013000016").getContentAsString());
		assertEquals("FAIL", sme(M, "method", "checkJumin", "user_type", "S", "jumin", "1111111043531").getContentAsString());
		assertEquals("FAIL", sme(M, "method", "checkIpin", "user_type", "S", "ipin", "IPIN16M").getContentAsString());
		assertEquals("OK", sme(M, "method", "checkIpin", "user_type", "S", "ipin", "IPIN16X").getContentAsString());
	}

	@Test
	public void findAcademy() throws Exception
	{
		sme(M, "method", "findAcademy", "code", "MC16");
		assertEquals("코드학원", ((MemberMst) lastRequest.getAttribute("academyInfo")).getName());
	}

	@Test
	public void searchAddress() throws Exception
	{
		sme(M, "method", "searchAddress", "dong", "열여섯");
		// The text matches the start of both seeded dong names, so the list has size 2.
		assertEquals(2, ((List<?>) lastRequest.getAttribute("addressList")).size());
	}

	@Test
	public void findIdAndPasswordShowThemMasked() throws Exception
	{
		sme(M, "method", "FindID", "user_type", "S", "name", "김학생", "email", "mstu1@example.com", "userPhone", "01011112222");
		// The id comes back with its last two characters masked, so m_stu1_16 becomes m_stu1_**.
		assertEquals("m_stu1_**", lastRequest.getAttribute("idchange").toString());
		assertEquals("ID", lastRequest.getAttribute("PassAndID"));

		// For the academy type the lookup takes userID, name and email, and the result carries
		// masked password attributes.
		sme(M, "method", "FindID", "user_type", "A", "userID", "m_aca_16", "name", "최원장", "email", "maca@example.com");
		assertEquals("**", lastRequest.getAttribute("PASSWD"));
		assertEquals("**", lastRequest.getAttribute("passchange").toString());

		// A tutor whose name matches but whose email and phone do not is not found, and the result
		// is flagged NOT.
		sme(M, "method", "FindID", "user_type", "T", "name", "박강사", "email", "nobody@example.com", "userPhone", "0");
		assertEquals("NOT", lastRequest.getAttribute("searchResult"));
	}

	@Test
	public void sendMailOfTheIdGoesToTheFoundMembersOwnAddress() throws Exception
	{
		// A recipient that cannot be parsed is answered FAIL.
		assertEquals("FAIL", sme(M, "method", "sendMail", "from", "noreply@example.com", "to", "not an address", "data", "ID").getContentAsString());
		// The id mail below is expected at the address this lookup finds, not at the to parameter,
		// so the lookup has to come first.
		sme(M, "method", "FindID", "user_type", "S", "name", "김학생", "email", "mstu1@example.com", "userPhone", "01011112222");
		// The body names the id found above rather than the ids value, and the mail goes to the
		// found student.
		assertEquals("OK", sme(M, "method", "sendMail", "from", "noreply@example.com", "to", "mother16@example.com", "name", "김학생",
				"data", "ID", "ids", "other").getContentAsString());
		// An AGREE mail has no looked-up member, so it goes to the to address given.
		assertEquals("OK", sme(M, "method", "sendMail", "from", "noreply@example.com", "to", "parent16@example.com", "name", "김부모",
				"data", "AGREE").getContentAsString());

		jakarta.mail.internet.MimeMessage[] sent = mail.getReceivedMessagesForDomain("mstu1@example.com");
		assertEquals(1, sent.length);
		assertEquals("김학생님의 아이디는 m_stu1_16 입니다.", sent[0].getContent());
		// Nothing reaches the to address that was passed with the id mail.
		assertEquals(0, mail.getReceivedMessagesForDomain("mother16@example.com").length);
		assertTrue(mail.getReceivedMessagesForDomain("parent16@example.com")[0].getSubject().contains("동의서"));
	}

	@Test
	public void initAndGetInfo() throws Exception
	{
		login("S", "m_stu1_16", "spw111");
		sme(M, "method", "getInfo");
		assertEquals("김학생", ((MemberMst) lastRequest.getAttribute("memberInfo")).getName());
		// A list's toString is "[]" when empty, so more than two characters means at least one
		// grade code came back.
		assertTrue(lastRequest.getAttribute("gradeCdList").toString().length() > 2);
		// init with no returnURL forwards to the common template.
		assertEquals("/common/template.jsp", sme(M, "method", "init").getForwardedUrl());
	}

	@Test
	public void returnURLInsideWebInfFallsBackToTheTemplate() throws Exception
	{
		// A returnURL under /WEB-INF is not forwarded to and the template is used instead; an
		// ordinary page URL is forwarded as given, query included.
		assertEquals("/common/template.jsp", sme(M, "method", "init", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp",
				sme(M, "method", "init", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void passwordCheck() throws Exception
	{
		login("T", "m_tut_16", "tpw");
		assertEquals("OK", sme(M, "method", "passwordCheck", "password", "tpw").getContentAsString());
		assertEquals("FAIL", sme(M, "method", "passwordCheck", "password", "bad").getContentAsString());
	}

	@Test
	public void modify() throws Exception
	{
		// This student is used only here, so changing its password leaves the logins of other
		// tests working.
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, USER_STATUS_CD, DEL_YN) VALUES (16003, 16000, 'm_stu3_16', 'spw333', '최학생', '01', 'N')");
		login("S", "m_stu3_16", "spw333");
		// email1 and email2 are joined around an @ sign, and celnum is stored as sent.
		sme(M, "method", "modify", "passwd", "spw334", "celnum", "01099998888", "email1", "new16", "email2", "example.com", "grade_cd", "E2");

		assertEquals("회원정보를 수정하였습니다.", lastRequest.getAttribute("RESULT_MSG"));
		assertEquals("spw334|01099998888|new16@example.com|E2", value("SELECT PASSWD || '|' || SHELNUM || '|' || EMAIL || '|' || GRADE_CD FROM USER_MST WHERE RAWID = 16003"));
		// The session's SessionInfo picks up the new email too, so later requests see it without a
		// new login.
		assertEquals("new16@example.com", ((SessionInfo) session.getAttribute("sessionInfo")).getCustomSession("email"));
	}

	@Test
	public void checkAplly() throws Exception
	{
		login("T", "m_tut_16", "tpw");
		assertEquals("OK", sme(M, "method", "checkAplly").getContentAsString());
		// Drops the tutor's session before logging in as a student.
		session = null;
		login("S", "m_stu1_16", "spw111");
		// checkAplly answers OK for the tutor and FAIL for the student.
		assertEquals("FAIL", sme(M, "method", "checkAplly").getContentAsString());
	}

	@Test
	public void userdeleteAndCheckDelete() throws Exception
	{
		login("S", "m_stu2_16", "spw222");
		// With a wrong password the member is not matched and the answer is userNotFount.
		assertEquals("userNotFount", sme(M, "method", "userdelete", "user_id", "m_stu2_16", "passwd", "bad", "name", "이학생",
				"email", "mstu2@example.com").getContentAsString());
		assertEquals("OK", sme(M, "method", "userdelete", "user_id", "m_stu2_16", "passwd", "spw222", "name", "이학생",
				"email", "mstu2@example.com").getContentAsString());

		// Deletion only flags the row with DEL_YN Y; the row is still there, and checkDelete
		// answers 02 for it.
		assertEquals("Y", value("SELECT DEL_YN FROM USER_MST WHERE RAWID = 16002"));
		assertEquals("02", sme(M, "method", "checkDelete", "rawid", "16002").getContentAsString());
	}

	@Test
	public void checkGameidAndRegGameid() throws Exception
	{
		sme(M, "method", "checkGameid", "game_id", "gamer_16");
		// Before registration the nickname is reported N.
		assertEquals("N", lastRequest.getAttribute("checkgameId"));
		login("S", "m_stu1_16", "spw111");
		// regGameid stores the nickname on the logged-in student's row and reports 1.
		sme(M, "method", "regGameid", "gameid", "gamer_16");

		assertEquals("1", lastRequest.getAttribute("gameidResult"));
		assertEquals("gamer_16", value("SELECT GAME_NICKNAME FROM USER_MST WHERE RAWID = 16001"));
		sme(M, "method", "checkGameid", "game_id", "gamer_16");
		// The same check now reports Y, because the nickname is stored on a row.
		assertEquals("Y", lastRequest.getAttribute("checkgameId"));
	}

	@Test
	public void shareInfoAgree() throws Exception
	{
		login("A", "m_aca_16", "apw");
		// Consent needs the academy login; it is the academy's own row and session that change.
		sme(M, "method", "share_info_agree");

		assertEquals("개인 정보 제공에 동의하셨습니다.", lastRequest.getAttribute("RESULT_MSG"));
		// SHARE_YN becomes Y and TEXTBOOK_MEMBER_END is set to a fixed value.
		assertEquals("Y|2013-12-31", value("SELECT SHARE_YN || '|' || TEXTBOOK_MEMBER_END FROM ACADEMY_MST WHERE RAWID = 16000"));
		// The custom share_yn entry in SessionInfo is updated to match the database.
		assertEquals("Y", ((SessionInfo) session.getAttribute("sessionInfo")).getCustomSession("share_yn"));
	}
}
