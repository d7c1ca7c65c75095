/*
 * Exercises the class-building jobs of /academy/ClassAction.sme while signed in as academy 10000:
 * creating classes with their students and books, moving students and their books, counting
 * publishers, picking students and saving custom study settings. Most jobs answer with an XML,
 * JSON or plain-text body or a retVal attribute, which the tests read along with the rows written
 * to the tables. classWithBook builds a class of the academy with one current book and chosen
 * students, so tests that change links work on rows they own. PERIOD gives a book period running
 * from today for 30 days, in the start~end form the jobs expect.
 */
package com.garvetec.bizwork.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** The jobs of /academy/ClassAction.sme, logged in as academy 10000. */
public class ClassActionTest extends ClassTestBase {

	/**
	 * Every job here is sent to this path, apart from the academy login in the monthly test.
	 */
	static final String URL = "/academy/ClassAction.sme";
	static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Gives "start~end" from today to 30 days ahead; the L suffix keeps 30 × 86,400,000 =
	 * 2,592,000,000 ms in a long, because that exceeds the largest int.
	 */
	static final String PERIOD = DAY.format(new Date()) + "~" + DAY.format(new Date(System.currentTimeMillis() + 30L * 86400000));

	/** A class of academy 10000 with one current book (책가) and the given students. */
	void classWithBook(int rawid, String name, int... users) throws Exception
	{
		// The placeholders are filled in order: rawid, then name.
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN, TUTOR_RAWID) VALUES (?, 10000, 'NC', ?, 'N', 10001)", rawid, name);
		// The book link's rawid is the class rawid plus 50, for example 10166 + 50 = 10216, the id
		// that the test below links a student book to.
		sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, CLASS_RAWID, START_DT, END_DT) "
				+ "VALUES (?, 10000, 10080, ?, TRUNC(SYSDATE), TRUNC(SYSDATE) + 30)", rawid + 50, rawid);
		for (int user : users) {
			// Each student link gets rawid + user − 9950, for example 10160 + 10023 − 9950 =
			// 10233, so every class and student pair gets its own id.
			sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (?, ?, ?, 'NC')", rawid + user - 9950, rawid, user);
		}
	}

	@Test
	public void saveClassCreatesAClassWithStudentsAndBooks() throws Exception
	{
		// save_class answers with XML; the new class gets students 10020 and 10021 and book 10080
		// for the given period.
		String body = sme(URL, "method", "save_class", "class_name", "하반저장", "tutor_rawid", "10002", "add_rawid", "10020,10021",
				"book_rawid", "10080", "period_list", PERIOD, "multiClass", "Y", "gradeList", "G10A", "description", "d",
				"viewStudy", "7", "lc_study_cd", "L10", "dictation_level", "", "returnURL", "user_manage").getContentAsString();
		String id = rows("SELECT RAWID FROM CLASS_MST WHERE ACADEMY_RAWID = 10000 AND CLASS_NAME = '하반저장'").get(0);
		// The body begins with code 1 and the new class's rawid, looked up by name just above.
		assertTrue(body, body.startsWith("<RESULT>\n\t<CODE>1</CODE>\n\t<CLASS_RAWID>" + id + "</CLASS_RAWID>"));
		assertTrue(body, body.contains("<BOOK_NAME>책가</BOOK_NAME>"));
		// Each student is also given the class's book.
		assertEquals("[10020|10080, 10021|10080]", rows("SELECT USER_RAWID, BOOK_RAWID FROM USER_BOOK_LINK_MST WHERE CLASS_RAWID = " + id + " ORDER BY 1").toString());

		// Saving an existing name goes to the result page and sends the browser to the class list,
		// not to returnURL.
		MockHttpServletResponse res = sme(URL, "method", "save_class", "class_name", "하반저장", "returnURL", "user_manage");
		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		assertEquals("이미 등록된 학급이 있습니다.", attr("RESULT_MSG"));
		assertEquals("/class/ClassAction.sme?returnURL=/class2/class_list.jsp&method=list_2&leftmenu=cn_01_1", attr("LOCATION"));

		// save_class2013 answers through retVal with the new class rawid and links book 10081.
		sme(URL, "method", "save_class2013", "class_name", "하반저장13", "tutor_rawid", "10001", "add_rawid", "10022", "book_rawid", "10081",
				"period_list", PERIOD, "multiClass", "Y", "gradeList", "G10B", "description", "d13", "viewStudy", "7");
		id = rows("SELECT RAWID FROM CLASS_MST WHERE ACADEMY_RAWID = 10000 AND CLASS_NAME = '하반저장13'").get(0);
		assertEquals("{class_rawid:'" + id + "'}", attr("retVal"));
		assertEquals("[10081]", rows("SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = " + id).toString());
	}

	@Test
	public void saveClass2013WhoseLinksFailLeavesNoClass() throws Exception
	{
		// With an empty period_list the links cannot be made; retVal reports class_rawid 0 and the
		// class itself is not kept.
		sme(URL, "method", "save_class2013", "class_name", "하반실패", "tutor_rawid", "10001", "add_rawid", "10022", "book_rawid", "10081",
				"period_list", "", "multiClass", "Y", "gradeList", "G10B", "description", "", "viewStudy", "7");
		assertEquals("{class_rawid:'0'}", attr("retVal"));
		// Without book_rawid and period_list the result is the same, and no row with that name
		// remains.
		sme(URL, "method", "save_class2013", "class_name", "하반실패", "tutor_rawid", "10001", "add_rawid", "10022", "multiClass", "Y", "gradeList", "G10B", "description", "", "viewStudy", "7");
		assertEquals("{class_rawid:'0'}", attr("retVal"));
		assertEquals("[]", rows("SELECT RAWID FROM CLASS_MST WHERE CLASS_NAME = '하반실패'").toString());
	}

	@Test
	public void classUserUpdateMovesTheStudentsAndTheirBooks() throws Exception
	{
		classWithBook(10160, "하반학생", 10023);
		// class_user_update replaces the class's students and gives the new students the class's
		// book.
		String body = sme(URL, "method", "class_user_update", "class_rawid", "10160", "user_rawid", "10024,10025", "multiClass", "Y").getContentAsString();
		assertTrue(body, body.startsWith("<RESULT>\n\t<CODE>1</CODE>\n\t<CLASS_RAWID>10160</CLASS_RAWID>"));
		assertEquals("[10024, 10025]", rows("SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = 10160 ORDER BY 1").toString());
		assertEquals("[10024, 10025]", rows("SELECT USER_RAWID FROM USER_BOOK_LINK_MST WHERE CLASS_RAWID = 10160 ORDER BY 1").toString());

		// class_user_update2 leaves only 10023's book row for the class.
		body = sme(URL, "method", "class_user_update2", "class_rawid", "10160", "user_rawid", "10023", "multiClass", "Y").getContentAsString();
		assertTrue(body, body.contains("<CODE>1</CODE>"));
		assertEquals("[10023]", rows("SELECT USER_RAWID FROM USER_BOOK_LINK_MST WHERE CLASS_RAWID = 10160").toString());

		// The 2014 job reports success through retVal Y.
		sme(URL, "method", "class_user_update2_2014", "class_rawid", "10160", "user_rawid", "10024", "multiClass", "Y", "cmd", "U");
		assertEquals("{val:'Y'}", attr("retVal"));
		assertEquals("[10024]", rows("SELECT USER_RAWID FROM USER_BOOK_LINK_MST WHERE CLASS_RAWID = 10160").toString());
	}

	@Test
	public void classUserUpdateWithoutMultiClassKeepsTheOtherClassesBooks() throws Exception
	{
		// Two classes, each with one student and book 10080; 10028 already holds the book of class
		// 10166.
		classWithBook(10166, "하반다", 10028);
		classWithBook(10167, "하반라", 10029);
		sql("INSERT INTO USER_BOOK_LINK_MST (RAWID, CLASS_BOOK_LINK_MST_RAWID, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, BOOK_RAWID) VALUES (10168, 10216, 10000, 10166, 10028, 10080)");
		// With multiClass N, moving 10029 into class 10167 leaves 10028's book row for 10166 as it
		// was.
		sme(URL, "method", "class_user_update", "class_rawid", "10167", "user_rawid", "10029", "multiClass", "N");
		assertEquals("[10028|10166, 10029|10167]", rows("SELECT USER_RAWID, CLASS_RAWID FROM USER_BOOK_LINK_MST WHERE CLASS_RAWID IN (10166, 10167) ORDER BY 1").toString());
	}

	@Test
	public void classUserUpdate2013CommitsTheStudentsBooks() throws Exception
	{
		classWithBook(10161, "하반학생13", 10026);
		// Student 10026 has homework set today and homework 200 days old.
		sql("INSERT INTO USER_HOMEWORK_TRX (RAWID, CLASS_RAWID, USER_RAWID, SUBJECT_DT, DEL_YN, PROGRESS) VALUES "
				+ "(10266, 10161, 10026, TRUNC(SYSDATE), 'N', 0), (10267, 10161, 10026, TRUNC(SYSDATE) - 200, 'N', 0)");
		sme(URL, "method", "class_user_update2_2013", "class_rawid", "10161", "user_rawid", "10027", "multiClass", "Y");
		assertEquals("[10027]", rows("SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = 10161").toString());
		assertEquals("[10027]", rows("SELECT USER_RAWID FROM USER_BOOK_LINK_MST WHERE CLASS_RAWID = 10161").toString());
		// After 10026 is removed only today's homework is flagged deleted; the old one stays N.
		assertEquals("[Y, N]", rows("SELECT DEL_YN FROM USER_HOMEWORK_TRX WHERE RAWID IN (10266, 10267) ORDER BY RAWID").toString());
	}

	@Test
	public void classUserUpdate2013OfAMonthlyAcademyRecordsTheMonthsPublishers() throws Exception
	{
		// A second academy with PAY_CD M, its own students, a class and a current book; the test
		// then signs in as that academy.
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED, PAY_CD) "
				+ "VALUES (10400, 'acam_10', 'pw', '월정학원10', 'N', 'AC', 10000, 'Y', 'M')");
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, NAME, DEL_YN, USER_STATUS_CD) VALUES "
				+ "(10411, 10400, 'stu411_10', '월정일', 'N', '01'), (10412, 10400, 'stu412_10', '월정이', 'N', '01')");
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN) VALUES (10400, 10400, 'NC', '월정반', 'N')");
		sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, CLASS_RAWID, START_DT, END_DT) "
				+ "VALUES (10401, 10400, 10080, 10400, TRUNC(SYSDATE), TRUNC(SYSDATE) + 30)");
		// Only student 10412 has a monthly application, three days old.
		sql("INSERT INTO USER_MONTH_TRX (RAWID, ACADEMY_RAWID, APPLY_DT, USER_RAWID) VALUES (10410, 10400, SYSDATE - 3, 10412)");
		sql("INSERT INTO USER_MONTH_MST (RAWID, ACADEMY_RAWID, USER_MONTH_TRX_RAWID, USER_RAWID) VALUES (10411, 10400, 10410, 10412)");
		sql("INSERT INTO PARTNER_CHARGE_MST (CHARGE_YN, FRANCHISE_CD, ORGANIZATION_TYPE_CD, PARTNER_RAWID) VALUES ('Y', 'N', 'AC', 10060)");
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "A", "user_id", "acam_10", "passwd", "pw");

		sme(URL, "method", "class_user_update2_2013", "class_rawid", "10400", "user_rawid", "10411,10412", "multiClass", "Y", "addCompany", "");
		assertEquals("[10411, 10412]", rows("SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = 10400 ORDER BY 1").toString());
		// Only 10412 gets a monthly coupon row, for publisher C10A.
		assertEquals("[10412|C10A]", rows("SELECT USER_RAWID, COMPANY_CD FROM COUPON_MONTHLY_TOTAL_TRX WHERE USER_RAWID IN (10411, 10412)").toString());
	}

	@Test
	public void rightListsCountTheStudentsPublishers() throws Exception
	{
		sme(URL, "method", "right_list", "user_list", "10011,10013", "class_rawid", "10100", "select_book_rawid", "", "multi_yn", "N");
		// The count of publishers in use is wrapped in <B> tags and followed by their names.
		assertEquals("<B>2</B>|출판가,출판나", first("right_userlist", "now_use_cnt", "now_use_list"));
		// With no class but a selected book, student 10013 is shown with that book's publisher
		// only.
		sme(URL, "method", "right_list", "user_list", "10013", "class_rawid", "", "select_book_rawid", "10081", "multi_yn", "N");
		assertEquals("10013|출판나", first("right_userlist", "rawid", "now_use_list"));

		sme(URL, "method", "right_list2013", "user_list", "10011", "class_rawid", "10100", "select_book_rawid", "", "multi_yn", "N");
		assertEquals("출판가,출판나", find(attr("right_userlist"), "rawid", "10011").get("now_use_list"));
		// A student with no publishers in use shows <B>0</B>.
		assertEquals("<B>0</B>", find(attr("right_userlist"), "rawid", "10012").get("now_use_cnt"));
	}

	@Test
	public void modifyClassBookReplacesTheClassesBooks() throws Exception
	{
		classWithBook(10162, "하반교재");
		// book_rawid and period_list are matched by position, so two books take two periods joined
		// by a comma.
		MockHttpServletResponse res = sme(URL, "method", "modify_class_book", "class_rawid", "10162", "book_rawid", "10080,10081",
				"period_list", PERIOD + "," + PERIOD, "returnURL", "/b");
		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		assertEquals("사용 도서 수정이 완료되었습니다.", attr("RESULT_MSG"));
		// The result page runs a script that reloads the opener at returnURL and closes the popup.
		assertEquals("opener.location=\"/b\"; self.close();", attr("ACTION"));
		assertEquals("[10080, 10081]", rows("SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 10162 ORDER BY 1").toString());
	}

	@Test
	public void modifyClassBookWithNoBooksRemovesTheClassesBooks() throws Exception
	{
		classWithBook(10169, "하반무교재");
		// Empty book and period lists remove every book of the class.
		sme(URL, "method", "modify_class_book", "class_rawid", "10169", "book_rawid", "", "period_list", "", "returnURL", "/b");
		assertEquals("사용 도서 수정이 완료되었습니다.", attr("RESULT_MSG"));
		assertEquals("[]", rows("SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 10169").toString());
	}

	@Test
	public void studentPickerListsTheAcademysOtherStudents() throws Exception
	{
		// Students in right_user_list are left out, and search_text narrows the rest to 학생일.
		sme(URL, "method", "academy_user_list", "selected_user_list", "", "class_rawid", "10100", "right_user_list", "10012",
				"obj_event", "Y", "search_text", "학생일", "search_grade", "", "search_class", "");
		assertEquals("[10011]", pick(attr("left_userlist"), "rawid").toString());

		sme(URL, "method", "academy_user_list2013", "selected_user_list", "", "class_rawid", "10100", "right_user_list", "10011,10012",
				"obj_event", "Y", "search_text", "", "search_grade", "", "search_class", "", "ord_by", "", "ord_sc", "");
		// init_rightList echoes the right-hand list; user_name carries a bracketed suffix that the
		// regex cuts off before comparing.
		assertEquals("10011,10012", attr("init_rightList"));
		assertEquals("학생삼", find(attr("left_userlist"), "rawid", "10013").get("user_name").toString().replaceAll("\\[.*", ""));
		// Student 10011, already on the right, is missing from the left list.
		assertEquals(null, find(attr("left_userlist"), "rawid", "10011"));
	}

	@Test
	public void customStudySettingsAreSavedAndRead() throws Exception
	{
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN) VALUES (10163, 10000, 'NC', '하반맞춤', 'N')");
		// made_save answers with plain text and stores studytype, viewstudy and the study XML in
		// the class row.
		String body = sme(URL, "method", "made_save", "class_rawid", "10163", "studytype", "L10", "viewstudy", "10",
				"default_study_made", "D", "detail_study_made", "X", "study_made_xml", "<STUDY>1</STUDY>").getContentAsString();
		assertEquals("맞춤학습이 저장되었습니다.", body);
		assertEquals("[L10|10|<STUDY>1</STUDY>]", rows("SELECT LC_STUDY_CD, HOMEWORK_DISPLAY_PERIOD, STUDY_OPTION FROM CLASS_MST WHERE RAWID = 10163").toString());

		// made_init returns the saved XML wrapped in a RESULT element.
		body = sme(URL, "method", "made_init", "class_rawid", "10163").getContentAsString();
		assertEquals("<RESULT>\n\t<STUDY>1</STUDY>\n</RESULT>\n", body);
	}

	@Test
	public void checkClassnameFindsANameUsedOnceOrMore() throws Exception
	{
		// The name check answers Y when the name is used and N when it is not.
		assertEquals("{\"resultValue\":\"Y\"}", sme(URL, "method", "check_classname", "class_name", "가반").getContentAsString());
		assertEquals("{\"resultValue\":\"N\"}", sme(URL, "method", "check_classname", "class_name", "없는반10").getContentAsString());

		// Two classes with one name still give Y, and save_class refuses that name too.
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN) VALUES (10164, 10000, 'NC', '하반둘', 'N'), (10165, 10000, 'NC', '하반둘', 'N')");
		assertEquals("{\"resultValue\":\"Y\"}", sme(URL, "method", "check_classname", "class_name", "하반둘").getContentAsString());
		sme(URL, "method", "save_class", "class_name", "하반둘", "returnURL", "/x");
		assertEquals("이미 등록된 학급이 있습니다.", attr("RESULT_MSG"));
	}

	@Test
	public void userStep1SummarisesTheClass() throws Exception
	{
		sme(URL, "method", "user_step1", "class_rawid", "10100");
		// The summary row gives the class name, tutor, grade and a student count of 2.
		Map<?, ?> info = (Map<?, ?>) ((List<?>) attr("classInfo")).get(0);
		assertEquals("가반|강사가|초1|2", info.get("class_name") + "|" + info.get("tutor_name") + "|" + info.get("grade_name") + "|" + info.get("user_count"));
	}

	@Test
	public void aReturnUrlIntoWebInfForwardsToTheTemplate() throws Exception
	{
		// A returnURL under /WEB-INF is not forwarded to; the template is used, while a /new2014
		// template URL is forwarded as given.
		assertEquals("/common/template.jsp", sme(URL, "method", "user_step1", "class_rawid", "10100", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp",
				sme(URL, "method", "user_step1", "class_rawid", "10100", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void withoutALoginTheLoginHasEnded() throws Exception
	{
		// With no session this command goes to the result page asking for a new login and sends
		// the browser to the given returnURL.
		session = null;
		MockHttpServletResponse res = sme(URL, "method", "check_classname", "class_name", "가반", "returnURL", "/r");
		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		assertEquals("로그인이 끊어졌습니다. 다시 로그인해 주세요.", attr("RESULT_MSG"));
		assertEquals("/r", attr("LOCATION"));
	}
}
