/*
 * Drives the login command for academy, tutor and student accounts, then asks the check-login
 * endpoint what the resulting session allows. One academy, with a student and a tutor under it, is
 * seeded once for the class, and every account uses password "pw". Each test logs in through the
 * same request path and then reads the session the controller filled. Refusal and logout are
 * checked by what is missing from the session, or whether it is invalidated, afterwards.
 */
package com.garvetec.bizwork.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garvetec.core.control.ControllerTestBase;
import com.garvetec.core.session.SessionInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class LoginCommandTest extends ControllerTestBase {

	@BeforeClass
	public static void rows() throws Exception
	{
		// @BeforeClass must be static, so a throwaway instance is built to reach the inherited
		// instance helper sql.
		new LoginCommandTest().insertRows();
	}

	void insertRows() throws Exception
	{
		sql("INSERT INTO SERVER_MST (RAWID, IP, DESCRIPTION) VALUES (901, '127.0.0.1', 'localhost')");
		// Academy 901 refers to server row 901, which is inserted just above, so the server row
		// has to go in first.
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED, PRODUCT_GROUP_CD, BASE_PRICE, PAY_CD) "
				+ "VALUES (901, 'aca901', 'pw', '학원', 'N', 'AC', 901, 'Y', 'ES', 11000, 'M')");
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (9011, 901, 'stu901', 'pw', '학생', 'N')");
		sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (9012, 901, 'tut901', 'pw', '강사', 'N')");
	}

	@Test
	public void academyLogsInAndCheckLoginAnswersOk() throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "A", "user_id", "aca901", "passwd", "pw");

		assertEquals("A", session.getAttribute("user_type"));
		assertEquals("901", session.getAttribute("academy_rawid"));
		assertEquals("ES", session.getAttribute("product_group_cd"));
		// The session price is the academy's BASE_PRICE of 11000, held as a string.
		assertEquals("11000", session.getAttribute("price"));
		assertEquals("N", session.getAttribute("coupon_yn"));
		assertEquals("Y", session.getAttribute("month_yn"));
		// With use_limit AT the academy login answers OK, while the student test below gets UR for
		// the same limit.
		assertEquals("OK", sme("/common/CheckLogin.sme", "use_limit", "AT").getContentAsString());
	}

	@Test
	public void tutorLogsInAndCheckLoginAnswersOk() throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "T", "user_id", "tut901", "passwd", "pw");

		assertEquals("T", session.getAttribute("user_type"));
		assertEquals("9012", session.getAttribute("rawid"));
		assertEquals("901", session.getAttribute("academy_rawid"));
		assertEquals("OK", sme("/common/CheckLogin.sme").getContentAsString());
	}

	@Test
	public void studentLogsInAndCheckLoginAnswersOk() throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "S", "user_id", "stu901", "passwd", "pw");

		SessionInfo info = (SessionInfo) session.getAttribute("sessionInfo");
		// SessionInfo carries the numeric ids, user 9011 and academy 901, which match the
		// session's string attributes rawid and academy_rawid.
		assertEquals(9011, info.getUserRawid());
		assertEquals(901, info.getAttachedRawid());
		assertEquals("S", session.getAttribute("user_type"));
		assertEquals("901", session.getAttribute("academy_rawid"));
		assertEquals("9011", session.getAttribute("rawid"));
		assertEquals("OK", sme("/common/CheckLogin.sme").getContentAsString());
		assertEquals("UR", sme("/common/CheckLogin.sme", "use_limit", "AT").getContentAsString());
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception
	{
		// Password "no" does not match the seeded "pw".
		MockHttpServletResponse res = sme("/member/LoginCommand.sme", "method", "login", "user_type", "S", "user_id", "stu901", "passwd", "no");

		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		// On refusal nothing is stored in the session, so neither the user type nor a SessionInfo
		// is present.
		assertNull(session.getAttribute("user_type"));
		assertNull(session.getAttribute("sessionInfo"));
	}

	@Test
	public void logoutEndsTheSession() throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "S", "user_id", "stu901", "passwd", "pw");
		sme("/member/LoginCommand.sme", "method", "logout");

		assertEquals(true, session.isInvalid());
		// Dropping the invalidated session lets the next request run without it, and CheckLogin
		// then answers NS.
		session = null;
		assertEquals("NS", sme("/common/CheckLogin.sme").getContentAsString());
	}
}
