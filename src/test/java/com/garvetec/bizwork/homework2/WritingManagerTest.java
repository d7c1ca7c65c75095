/*
 * Tests the homework2 writing manager against rows that are inserted once for the whole class.
 * Those rows are one academy with a tutor, two students and a class in which each student has a
 * checked writing, plus a second academy whose student also has a writing. Each test logs in as
 * the first academy through login() before calling the action. The tests check that writing_detail
 * echoes its enquiry parameters, that wringAllPrint builds print rows for a class ("C:" prefix) or
 * a single writing ("P:" prefix), and that the second academy's writings never show up. They also
 * check that a returnURL under /WEB-INF is not forwarded to and that a request with no login ends
 * the session.
 */
package com.garvetec.bizwork.homework2;

import static org.junit.Assert.assertEquals;

import com.garvetec.core.control.ControllerTestBase;

import java.util.LinkedList;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class WritingManagerTest extends ControllerTestBase {

	@BeforeClass
	public static void rows() throws Exception
	{
		// @BeforeClass must be static, so a throwaway instance is created only to reach the
		// instance helper sql; the rows it inserts are shared by every test below.
		new WritingManagerTest().insertRows();
	}

	void insertRows() throws Exception
	{
		sql("INSERT INTO SERVER_MST (RAWID, IP) VALUES (13500, '127.0.0.1')");
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED) "
				+ "VALUES (13501, 'wm_aca_13', 'pw', '학원', 'N', 'AC', 13500, 'Y')");
		sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME) VALUES (13502, 13501, '강사')");
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, NAME) VALUES (13511, 13501, 'wm_stu1_13', '학생1')");
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, NAME) VALUES (13512, 13501, 'wm_stu2_13', '학생2')");
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME) VALUES (13520, 13501, '반')");
		// Each writing gets RAWID user + 30, so student 13511 owns writing 13541 and student 13512
		// owns writing 13542, both under WRITING_CLASS_TRX_RAWID 13530; the ? placeholders take
		// the trailing arguments in order.
		for (int user = 13511; user <= 13512; user++) {
			sql("INSERT INTO WRITING_USER_TRX (RAWID, WRITING_CLASS_TRX_RAWID, CLASS_RAWID, USER_RAWID, TUTOR_RAWID, DEL_YN, WRITING_YN, "
					+ "WRITING_TITLE, WRITING, WRITING_CHECK, WRITING_CHECK_COMMENT, REWRITING, WRITING_DT, SUBJECT_DT, CHECK2_DT) "
					+ "VALUES (?, 13530, 13520, ?, 13502, 'N', 'Y', 'My Family', 'It is big.', "
					+ "'<div><font style=\"color:red\">It is big.</font><div><font style=\"color:green\">good</font></div></div>', "
					+ "'Nice', 'It is very big.', DATE '2030-05-08', DATE '2030-05-10', DATE '2030-05-09')", user + 30, user);
		}
		// Only student 2's writing loses its REWRITING, which the print test expects back as an
		// empty string rather than null.
		sql("UPDATE WRITING_USER_TRX SET REWRITING = NULL WHERE RAWID = 13542");
		// another academy's class with one student's writing
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, NAME) VALUES (13503, 'wm_aca2_13', '다른학원')");
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, NAME) VALUES (13513, 13503, 'wm_stu3_13', '학생3')");
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_NAME) VALUES (13521, 13503, '다른반')");
		// Writing 13543 and class trx 13531 are the ids the cross-academy test asks for; they must
		// exist so that an empty result proves filtering, not absence.
		sql("INSERT INTO WRITING_USER_TRX (RAWID, WRITING_CLASS_TRX_RAWID, CLASS_RAWID, USER_RAWID, DEL_YN, WRITING_YN, WRITING_TITLE, WRITING_CHECK) "
				+ "VALUES (13543, 13531, 13521, 13513, 'N', 'Y', 'Other', '')");
	}

	@Test
	public void writingDetail() throws Exception
	{
		login();
		// The action is expected to copy enquiry_dt to select_enquiry_dt and enquiry_period to
		// period_type.
		MockHttpServletResponse res = sme("/homework2/WritingManager.sme", "method", "writing_detail", "enquiry_dt", "2030-05-10",
				"enquiry_period", "x_2");

		assertEquals("/common/template.jsp", res.getForwardedUrl());
		assertEquals("2030-05-10", lastRequest.getAttribute("select_enquiry_dt"));
		assertEquals("x_2", lastRequest.getAttribute("period_type"));
	}

	@Test
	public void wringAllPrint() throws Exception
	{
		login();
		// "C:13530" selects by class trx id, so both students' writings come back.
		sme("/homework2/WritingManager.sme", "method", "wringAllPrint", "select_list", "C:13530");

		LinkedList<?> list = (LinkedList<?>) lastRequest.getAttribute("list");
		assertEquals(2, list.size());
		Map<?, ?> row = (Map<?, ?>) list.get(0);
		assertEquals("My Family", row.get("writing_title"));
		// The nested div markup of WRITING_CHECK is flattened: the outer red font stays, the inner
		// green font is wrapped in parentheses, and a space and two br tags follow; check_dt comes
		// from CHECK2_DT, not WRITING_DT or SUBJECT_DT.
		assertEquals("<font style=\"color:red\">It is big.</font>(<font style=\"color:green\">good</font>) <br><br>",
				row.get("writing_check_print"));
		assertEquals("학원", row.get("academy_name"));
		assertEquals("강사", row.get("tutor_name"));
		assertEquals("2030-05-09", row.get("check_dt"));
		assertEquals("", ((Map<?, ?>) list.get(1)).get("rewriting"));

		// "P:" selects one writing by its RAWID, and user_name is read from USER_MST.
		sme("/homework2/WritingManager.sme", "method", "wringAllPrint", "select_list", "P:13542");
		assertEquals("학생2", ((Map<?, ?>) ((LinkedList<?>) lastRequest.getAttribute("list")).get(0)).get("user_name"));
	}

	@Test
	public void wringAllPrintLeavesOutAnotherAcademysWriting() throws Exception
	{
		login();
		// Both selection forms name rows that do exist but belong to academy 13503, so an empty
		// list shows the academy filter.
		sme("/homework2/WritingManager.sme", "method", "wringAllPrint", "select_list", "P:13543");
		assertEquals(0, ((LinkedList<?>) lastRequest.getAttribute("list")).size());

		sme("/homework2/WritingManager.sme", "method", "wringAllPrint", "select_list", "C:13531");
		assertEquals(0, ((LinkedList<?>) lastRequest.getAttribute("list")).size());
	}

	@Test
	public void returnUrlStaysOutOfWebInf() throws Exception
	{
		login();
		// A returnURL inside /WEB-INF falls back to the template page, while any other path is
		// forwarded to exactly as given.
		assertEquals("/common/template.jsp", sme("/homework2/WritingManager.sme", "method", "writing_detail", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp", sme("/homework2/WritingManager.sme", "method", "writing_detail", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void withoutLoginEndsTheSession() throws Exception
	{
		// No login() precedes this request.
		assertEquals("/common/end_session.jsp", sme("/homework2/WritingManager.sme", "method", "writing_detail").getForwardedUrl());
	}

	void login() throws Exception
	{
		// Logs in as user type A with academy 13501's credentials so the following requests of the
		// test run as that academy.
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "A", "user_id", "wm_aca_13", "passwd", "pw");
	}
}
