/*
 * Checks the test-history action's two listings for a member, the monthly online quiz list and the
 * level-test list, through its sme endpoint. A class-level fixture adds three quizzes with one
 * result each and two level tests for member 12002 after HomeworkRows.insert() has run. Each test
 * logs in first, calls the action, then reads the list attributes of the last request with the
 * column and list helpers. The remaining tests cover the returnURL forward rule, another academy's
 * member and a student account.
 */
package com.garvetec.bizwork.lms.testHistory;

import static com.garvetec.bizwork.homework2.HomeworkRows.column;
import static com.garvetec.bizwork.homework2.HomeworkRows.list;
import static org.junit.Assert.assertEquals;

import com.garvetec.bizwork.homework2.HomeworkRows;
import com.garvetec.core.control.ControllerTestBase;

import org.junit.BeforeClass;
import org.junit.Test;

public class LmsTestHistoryActionTest extends ControllerTestBase {

	static final String URL = "/lms/testHistory/LmsTestHistoryAction.sme";

	@BeforeClass
	public static void rows() throws Exception
	{
		// Must run before the inserts below, which refer to academy 12000, member 12002 and class
		// 12100; this method never inserts those itself.
		HomeworkRows.insert();
		// Two quiz dates fall in June 2025 and one in July, so a June base month should list only
		// the first two results.
		String[] days = { "2025-06-10", "2025-06-15", "2025-07-01" };
		for (int i = 0; i < 3; i++) {
			HomeworkRows.exec("INSERT INTO TESTWIZARD_QUIZ_MST (RAWID, ACADEMY_RAWID, TEST_DT, ONLINE_YN, TEXT_BOOK_YN, TEST_SCOPE) VALUES (?, 12000, ?, 'Y', 'N', 'Scope')",
					12700 + i, java.sql.Date.valueOf(days[i]));
			// Result rawids are 12710 to 12712. The middle one (i == 1) is marked not taken yet
			// stores 80, and the monthly list shows it as 0.
			HomeworkRows.exec("INSERT INTO TESTWIZARD_QUIZ_TRX (RAWID, TESTWIZARD_QUIZ_RAWID, USER_RAWID, CLASS_RAWID, TEST_YN, TOTAL_MARK) VALUES (?, ?, 12002, 12100, ?, 80)",
					12710 + i, 12700 + i, i == 1 ? "N" : "Y");
		}
		// Type codes for the two level tests inserted next, looked up by category and code.
		HomeworkRows.exec("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME) VALUES (12730, 'SMLEVEL_TYPE_CD_NEW', 'SLT', '스마트레벨테스트')");
		HomeworkRows.exec("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME) VALUES (12731, 'SMLEVEL_TYPE_CD_NEW', 'GLT', '학년레벨테스트')");
		HomeworkRows.exec("INSERT INTO LT_TEST_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, GRADE_CD, SMLEVEL_TYPE_CD, RESULT_SUB_SMLEVEL_CD, CREATE_DT) "
				+ "VALUES (12720, 12000, 12002, 'E12', 'SLT', '3', DATE '2025-05-02')");
		HomeworkRows.exec("INSERT INTO LT_TEST_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, GRADE_CD, SMLEVEL_TYPE_CD, RESULT_SUB_SMLEVEL_CD, CREATE_DT) "
				+ "VALUES (12721, 12000, 12002, 'E12', 'GLT', '4', DATE '2025-06-05')");
		// Only level test 12720 gets a mark row, so it alone has a total mark of 77.
		HomeworkRows.exec("INSERT INTO LT_TEST_OBJECT_TRX (RAWID, LT_TEST_TRX_RAWID, TOTAL_MARK) VALUES (12725, 12720, 77)");
	}

	/**
	 * Logs in through the login command; every fixture account here uses the password pw.
	 */
	void login(String type, String id) throws Exception
	{
		sme("/member/LoginCommand.sme", "method", "login", "user_type", type, "user_id", id, "passwd", "pw");
	}

	@SuppressWarnings("unchecked")

	@Test
	public void getUserOnlineTestHistoryListsTheMembersTestsOfTheMonth() throws Exception
	{
		login("A", "aca_12");
		// A mid-month date, 2025-06-20, stands for the whole month. The list holds the two June
		// results, and the request's base_month comes back as 2025-06-01.
		assertEquals("/common/template.jsp", sme(URL, "method", "getUserOnlineTestHistory", "member_rawid", "12002", "base_month", "2025-06-20",
				"class_rawid", "12100").getForwardedUrl());
		assertEquals("12710 12711 ", column(lastRequest, "userOnlineTestList", "testwizard_quiz_trx_rawid"));
		assertEquals("80 0 ", column(lastRequest, "userOnlineTestList", "total_mark"));
		assertEquals("A반 ", column(lastRequest, "userClassList", "class_name"));
		assertEquals("2025-06-01", lastRequest.getAttribute("base_month"));
	}

	@Test
	public void getUserOnlineTestHistoryForwardsToAReturnUrlOutsideWebInfOnly() throws Exception
	{
		login("A", "aca_12");
		// A returnURL under /WEB-INF/ is ignored and the default template is used, while one
		// outside it is forwarded to as given.
		assertEquals("/common/template.jsp", sme(URL, "method", "getUserOnlineTestHistory", "member_rawid", "12002", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp", sme(URL, "method", "getUserOnlineTestHistory", "member_rawid", "12002", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void getUserLevelTestHistoryListsTheLevelTestsInTheAskedOrder() throws Exception
	{
		login("T", "tut_12");
		// DESC puts the June test 12721 before the May test 12720. ASC reverses this, so the first
		// row is then 12720, whose stored sub-level 3 is shown as L3 next to its mark 77.
		sme(URL, "method", "getUserLevelTestHistory", "member_rawid", "12002", "orderBy", "DESC");
		assertEquals("12721 12720 ", column(lastRequest, "userLevelTestList", "lt_test_trx_rawid"));
		sme(URL, "method", "getUserLevelTestHistory", "member_rawid", "12002", "orderBy", "ASC");
		assertEquals("77 L3", list(lastRequest, "userLevelTestList").get(0).get("total_mark") + " " + list(lastRequest, "userLevelTestList").get(0).get("result_sub_smlevel_cd"));
	}

	@Test
	public void theTestsOfAnotherAcademysMemberAreNotListed() throws Exception
	{
		// Member 12740 and its class, quiz and level test belong to academy 12980, so the academy
		// login below must get empty lists for that member.
		HomeworkRows.exec("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, DEL_YN, USER_STATUS_CD) VALUES (12740, 12980, 'stu_1298', 'pw', '남의학생', 'N', '01')");
		HomeworkRows.exec("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME, CLASS_KIND_CD, DEL_YN) VALUES (12741, 12980, '남의반', 'NC', 'N')");
		HomeworkRows.exec("INSERT INTO TESTWIZARD_QUIZ_MST (RAWID, ACADEMY_RAWID, TEST_DT, ONLINE_YN, TEXT_BOOK_YN, TEST_SCOPE) VALUES (12742, 12980, DATE '2025-06-10', 'Y', 'N', 'Scope')");
		HomeworkRows.exec("INSERT INTO TESTWIZARD_QUIZ_TRX (RAWID, TESTWIZARD_QUIZ_RAWID, USER_RAWID, CLASS_RAWID, TEST_YN, TOTAL_MARK) VALUES (12743, 12742, 12740, 12741, 'Y', 60)");
		HomeworkRows.exec("INSERT INTO LT_TEST_TRX (RAWID, ACADEMY_RAWID, USER_RAWID, GRADE_CD, SMLEVEL_TYPE_CD, RESULT_SUB_SMLEVEL_CD, CREATE_DT) "
				+ "VALUES (12744, 12980, 12740, 'E12', 'SLT', '2', DATE '2025-05-02')");
		login("A", "aca_12");
		sme(URL, "method", "getUserOnlineTestHistory", "member_rawid", "12740", "base_month", "2025-06-20");
		assertEquals("", column(lastRequest, "userOnlineTestList", "testwizard_quiz_trx_rawid"));
		sme(URL, "method", "getUserLevelTestHistory", "member_rawid", "12740");
		assertEquals("", column(lastRequest, "userLevelTestList", "lt_test_trx_rawid"));
	}

	@Test
	public void studentsMayNotUseIt() throws Exception
	{
		// A student account is refused, with the account-type error message in ERROR_MSG.
		login("S", "stu2_12");
		assertEquals("/common/error.jsp", sme(URL, "method", "getUserLevelTestHistory", "member_rawid", "12002").getForwardedUrl());
		assertEquals("현재 계정으로 사용할 수 없는 메뉴입니다.", lastRequest.getAttribute("ERROR_MSG"));
	}
}
