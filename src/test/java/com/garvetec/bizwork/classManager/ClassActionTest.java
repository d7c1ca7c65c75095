/*
 * Drives the class-manager action at URL, sending a method parameter through the request helper
 * and checking the body it writes back. The jobs covered are a name-exists check limited to the
 * logged-in academy, the tutor and grade dropdown XML, the coupon-use flag and the memo sent to
 * students. Each test inserts only the rows it needs with sql, and relies on tutors 10001 and
 * 10002, students 10030 and 10031, book 10080 and grade G10A already existing.
 */
package com.garvetec.bizwork.classManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.bizwork.academy.ClassTestBase;

import org.junit.Test;

/** The jobs of /classManager/ClassAction.sme, logged in as academy 10000. */
public class ClassActionTest extends ClassTestBase {

	/**
	 * Shared by all four tests; the job is chosen by the method parameter.
	 */
	static final String URL = "/classManager/ClassAction.sme";

	@Test
	public void classNameExistLooksOnlyInTheOwnAcademy() throws Exception
	{
		// The class belongs to academy 10900, not to the logged-in academy 10000, so its name must
		// not count as taken.
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN) VALUES (10170, 10900, 'NC', '하반남의', 'N')");
		assertEquals("true", sme(URL, "method", "class_name_exist", "class_name", "가반").getContentAsString());
		// The name exists only in academy 10900, so the check answers false, while the name of a
		// class in the own academy answers true.
		assertEquals("false", sme(URL, "method", "class_name_exist", "class_name", "하반남의").getContentAsString());
	}

	@Test
	public void tutorAndGradeDropdowns() throws Exception
	{
		String body = sme(URL, "method", "get_tutor_list").getContentAsString();
		// Compared exactly, tabs and newlines included, so the tutors must come back ordered 10001
		// then 10002, and any further tutor of academy 10000 breaks the test.
		assertEquals("<RESULT>\n\t<TUTOR>\n\t\t<RAWID>10001</RAWID>\n\t\t<NAME>강사가</NAME>\n\t</TUTOR>\n\t<TUTOR>\n\t\t<RAWID>10002</RAWID>\n\t\t<NAME>강사나</NAME>\n\t</TUTOR>\n</RESULT>\n", body);

		body = sme(URL, "method", "get_grade_list").getContentAsString();
		// Matched with contains because the grade list holds more codes than this one entry.
		assertTrue(body, body.contains("\t<GRADE>\n\t\t<CODE>G10A</CODE>\n\t\t<NAME>초1</NAME>\n\t</GRADE>\n"));
	}

	@Test
	public void checkCouponUseAnswersFalseWithoutCoupons() throws Exception
	{
		assertEquals("false", sme(URL, "method", "check_coupon_use").getContentAsString());
	}

	@Test
	public void sendMemoWritesToTheStudentsWithoutTheirBooks() throws Exception
	{
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN) VALUES (10171, 10000, 'NC', '하반메모', 'N')");
		// Two students of the new class; both share book 10080 through the class link below, which
		// runs from today to nine days on.
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (10271, 10171, 10030, 'NC'), (10272, 10171, 10031, 'NC')");
		sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, CLASS_RAWID, START_DT, END_DT) VALUES (10273, 10000, 10080, 10171, SYSDATE, SYSDATE + 9)");
		// Student 10030 has not bought the book (BUY_YN 'N') and 10031 has, so only 10030 should
		// get the memo.
		sql("INSERT INTO WS_BUYBOOK_MST (RAWID, ACADEMY_RAWID, MEMBER_RAWID, BOOK_RAWID, BUY_YN) VALUES (10274, 10000, 10030, 10080, 'N'), (10275, 10000, 10031, 10080, 'Y')");
		assertEquals("true", sme(URL, "method", "send_memo", "class_rawid", "10171").getContentAsString());
		// Exactly one mail row, to 10030, shows the job skips students who already own the book.
		assertEquals("[10030|도서구입 안내]", rows("SELECT RECEIVER_RAWID, TITLE FROM MAIL_BOX_TRX WHERE RECEIVER_RAWID IN (10030, 10031)").toString());
	}
}
