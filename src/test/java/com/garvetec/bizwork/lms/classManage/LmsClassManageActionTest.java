/*
 * Exercises the jobs of the class-manage action through requests and inspects the outcome in three
 * ways. These are request attributes (read with attr, pick, find and first), JSON response bodies,
 * and direct queries with rows, whose rows come back as column values joined by "|". The tests
 * rely on classes 10100 and 10101, tutors 10001 and 10002, books 10080 and 10081 and students from
 * 10011 upward. Rows that a test inserts itself use ids from 10180 up so that tests do not
 * collide. Ownership checks insert classes of academy 10990 and expect every change or delete on
 * them to be refused and leave the rows untouched.
 */
package com.garvetec.bizwork.lms.classManage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.bizwork.academy.ClassTestBase;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

/** The jobs of /lms/classManage/LmsClassManageAction.sme, logged in as academy 10000. */
public class LmsClassManageActionTest extends ClassTestBase {

	static final String URL = "/lms/classManage/LmsClassManageAction.sme";
	/**
	 * Computed once when the class loads, in yyyy-MM-dd form, so queries on today's homework match
	 * rows dated with the database's current day; substring(0, 7) of it gives the yyyy-MM month
	 * the calendar job takes.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Test
	public void init2013SetsTheFormData() throws Exception
	{
		// With cmd U and class 10100 the form data holds both tutors, the grade codes, and the
		// class with its two students.
		sme(URL, "method", "init2013", "class_rawid", "10100", "cmd", "U");
		assertEquals("[강사가, 강사나]", pick(attr("tutor_list"), "name").toString());
		assertTrue(pick(attr("gradeList"), "code").contains("G10A"));
		assertEquals("[가반]", pick(attr("classInfo"), "class_name").toString());
		assertEquals("[2]", pick(attr("classInfo"), "user_count").toString());
	}

	@Test
	public void listClasses() throws Exception
	{
		MockHttpServletResponse res = sme(URL, "method", "classList2013", "class_order", "s_name");
		assertEquals("/common/template.jsp", res.getForwardedUrl());
		// Only the first two names are compared because other tests add more classes;
		// db_class_rawid is expected to be the first class in name order.
		assertEquals("[가반, 나반]", pick(attr("classList"), "class_name").subList(0, 2).toString());
		assertEquals("10100", attr("db_class_rawid"));
		assertEquals("/common/template.jsp", sme(URL, "method", "classList2013", "class_order", "s_name", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp", sme(URL, "method", "classList2013", "class_order", "s_name", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());

		// Filtering by grade G10B keeps class 10101 and drops 10100, and firstYn Y makes the body
		// also carry the grade code list.
		String body = sme(URL, "method", "selectBoxClassList", "search_grade", "G10B", "firstYn", "Y").getContentAsString();
		assertTrue(body, body.contains("{\"rawid\":\"10101\",\"class_name\":\"나반\"}") && !body.contains("\"가반\""));
		assertTrue(body, body.contains("{\"code\":\"G10A\",\"description\":\"초1\"}"));
	}

	@Test
	public void showOneClass() throws Exception
	{
		// Class 10100 is expected to report two students and two current books.
		sme(URL, "method", "classInfo2013", "class_rawid", "10100");
		assertEquals("[2]", pick(attr("classInfo"), "user_count").toString());
		assertEquals("[2]", pick(attr("classBookInfo"), "now_book_cnt").toString());

		// user_step1 lists the students of class 10101, of which there is one.
		sme(URL, "method", "user_step1", "class_rawid", "10101");
		assertEquals("[학생삼]", pick(attr("classInfo"), "user_name").toString());
	}

	@Test
	public void getCalendarMarksTodaysHomework() throws Exception
	{
		sme(URL, "method", "getCalendar", "class_rawid", "10100", "start_dt", TODAY.substring(0, 7));
		// find picks the calendar entry whose to_days equals today; its title is expected to
		// include the homework count.
		assertTrue(find(attr("classCalendarInfo"), "to_days", TODAY).get("title").toString().contains("1"));
	}

	@Test
	public void enquiryListsOneDaysHomework() throws Exception
	{
		// The same class and day are queried twice: enquiryType homework lists homework titles,
		// and enquiryType test yields one row with pass_cnt 1.
		sme(URL, "method", "enquiry", "enquiryType", "homework", "class_rawid", "10100", "subject_dt", TODAY);
		assertEquals("[숙제1, 숙제2]", pick(attr("rowset"), "title").toString());
		sme(URL, "method", "enquiry", "enquiryType", "test", "class_rawid", "10100", "subject_dt", TODAY);
		assertEquals("[1]", pick(attr("rowset"), "pass_cnt").toString());
	}

	@Test
	public void checkClassnameFindsANameUsedOnceOrMore() throws Exception
	{
		assertEquals("{\"resultValue\":\"Y\"}", sme(URL, "method", "check_classname", "class_name", "나반").getContentAsString());
		assertEquals("{\"resultValue\":\"N\"}", sme(URL, "method", "check_classname", "class_name", "없는반10").getContentAsString());
		// Two classes with one name make the check answer Y even when the name matches more than
		// one row.
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN) VALUES (10180, 10000, 'NC', '하반엘둘', 'N'), (10181, 10000, 'NC', '하반엘둘', 'N')");
		assertEquals("{\"resultValue\":\"Y\"}", sme(URL, "method", "check_classname", "class_name", "하반엘둘").getContentAsString());
	}

	@Test
	public void saveClass2013CreatesAClass() throws Exception
	{
		// add_rawid lists students separated by commas, and period_list is a start~end pair; here
		// both ends are today.
		sme(URL, "method", "save_class2013", "class_name", "하반엘", "tutor_rawid", "10002", "add_rawid", "10032,10033", "book_rawid", "10080",
				"period_list", TODAY + "~" + TODAY, "multiClass", "Y", "gradeList", "G10A", "description", "엘메모", "viewStudy", "7");
		// The new class id is assigned by the action, so it is read back by name before being
		// compared with retVal and the student links.
		String id = rows("SELECT RAWID FROM CLASS_MST WHERE ACADEMY_RAWID = 10000 AND CLASS_NAME = '하반엘'").get(0);
		assertEquals("{class_rawid:'" + id + "'}", attr("retVal"));
		assertEquals("[10032, 10033]", rows("SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = " + id + " ORDER BY 1").toString());
	}

	@Test
	public void saveClass2013WhoseLinksFailLeavesNoClass() throws Exception
	{
		// An empty period_list makes the save fail with class_rawid '0'; the second call omits
		// book_rawid and period_list and fails the same way, and the final query shows no class
		// row survives either attempt.
		sme(URL, "method", "save_class2013", "class_name", "하반엘실패", "tutor_rawid", "10002", "add_rawid", "10032", "book_rawid", "10080",
				"period_list", "", "multiClass", "Y", "gradeList", "G10A", "description", "", "viewStudy", "7");
		assertEquals("{class_rawid:'0'}", attr("retVal"));
		sme(URL, "method", "save_class2013", "class_name", "하반엘실패", "tutor_rawid", "10002", "add_rawid", "10032", "multiClass", "Y", "gradeList", "G10A", "description", "", "viewStudy", "7");
		assertEquals("{class_rawid:'0'}", attr("retVal"));
		assertEquals("[]", rows("SELECT RAWID FROM CLASS_MST WHERE CLASS_NAME = '하반엘실패'").toString());
	}

	@Test
	public void classModify2014EditsTheClass() throws Exception
	{
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN) VALUES (10182, 10000, 'NC', '하반엘수정', 'N')");
		// Single quotes in the name and description must be stored literally, as the row read back
		// shows.
		sme(URL, "method", "class_modify2014", "class_rawid", "10182", "class_name", "하반엘's", "tutor_rawid", "10001", "gradeList", "G10B", "description", "m'1");
		assertEquals("{val:'Y'}", attr("retVal"));
		assertEquals("[하반엘's|10001|G10B|m'1]", rows("SELECT CLASS_NAME, TUTOR_RAWID, GRADE_CD, DESCRIPTION FROM CLASS_MST WHERE RAWID = 10182").toString());
		// A non-numeric id and an id with no class row both answer N.
		sme(URL, "method", "class_modify2014", "class_rawid", "abc", "class_name", "x", "tutor_rawid", "10001", "gradeList", "G10B", "description", "m");
		assertEquals("{val:'N'}", attr("retVal"));
		sme(URL, "method", "class_modify2014", "class_rawid", "10999", "class_name", "x", "tutor_rawid", "10001", "gradeList", "G10B", "description", "m");
		assertEquals("{val:'N'}", attr("retVal"));
	}

	@Test
	public void classModify2014LeavesAnotherAcademysClass() throws Exception
	{
		// Class 10186 belongs to academy 10990, so the edit answers N and the stored name and
		// empty tutor stay as inserted.
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN) VALUES (10186, 10990, 'NC', '남의반', 'N')");
		sme(URL, "method", "class_modify2014", "class_rawid", "10186", "class_name", "x", "tutor_rawid", "10001", "gradeList", "G10B", "description", "m");
		assertEquals("{val:'N'}", attr("retVal"));
		assertEquals("[남의반|null]", rows("SELECT CLASS_NAME, TUTOR_RAWID FROM CLASS_MST WHERE RAWID = 10186").toString());
	}

	@Test
	public void rightListsCountTheStudentsPublishers() throws Exception
	{
		// first joins the first row's named fields with "|"; the count comes wrapped in bold tags
		// and the publishers joined by commas.
		sme(URL, "method", "right_list", "user_list", "10013", "class_rawid", "10100", "select_book_rawid", "", "multi_yn", "N");
		assertEquals("stu13_10|<B>2</B>|출판가,출판나", first("right_userlist", "user_id", "now_use_cnt", "now_use_list"));
		// With book 10080 and no class only one publisher is left in the list.
		sme(URL, "method", "right_list", "user_list", "10013", "class_rawid", "", "select_book_rawid", "10080", "multi_yn", "N");
		assertEquals("출판가", first("right_userlist", "now_use_list"));

		// right_list2013 returns a row per student of the class, so find picks them by rawid;
		// student 10012 has a count of zero.
		sme(URL, "method", "right_list2013", "user_list", "10011", "class_rawid", "10100", "select_book_rawid", "", "multi_yn", "N");
		assertEquals("출판가,출판나", find(attr("right_userlist"), "rawid", "10011").get("now_use_list"));
		assertEquals("<B>0</B>", find(attr("right_userlist"), "rawid", "10012").get("now_use_cnt"));
	}

	@Test
	public void studentPickerListsTheAcademysOtherStudents() throws Exception
	{
		// Students already on the right list (10011, 10012) are left out of the picker,
		// search_text narrows it to 10013, and the right list is echoed in init_rightList.
		sme(URL, "method", "academy_user_list2013", "selected_user_list", "", "class_rawid", "10100", "right_user_list", "10011,10012",
				"obj_event", "Y", "search_text", "학생삼", "search_grade", "", "search_class", "", "ord_by", "", "ord_sc", "");
		assertEquals("[10013]", pick(attr("left_userlist"), "rawid").toString());
		assertEquals("10011,10012", attr("init_rightList"));
	}

	@Test
	public void classUserUpdate2014MovesTheStudentsAndTheirBooks() throws Exception
	{
		// The class starts with student 10034 and book 10081; the update replaces the students
		// with 10035 and 10036, and each new student gets a book link row for this class.
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN) VALUES (10183, 10000, 'NC', '하반엘학생', 'N')");
		sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, CLASS_RAWID, START_DT, END_DT) VALUES (10283, 10000, 10081, 10183, SYSDATE, SYSDATE + 9)");
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (10284, 10183, 10034, 'NC')");
		sme(URL, "method", "class_user_update2_2014", "class_rawid", "10183", "user_rawid", "10035,10036", "multiClass", "Y", "cmd", "U");
		assertEquals("{val:'Y'}", attr("retVal"));
		assertEquals("[10035, 10036]", rows("SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = 10183 ORDER BY 1").toString());
		assertEquals("[10035, 10036]", rows("SELECT USER_RAWID FROM USER_BOOK_LINK_MST WHERE CLASS_RAWID = 10183 ORDER BY 1").toString());
	}

	@Test
	public void classUserUpdate2014OfACouponAcademyRecordsTheMonthsPublishersWithTheAcademy() throws Exception
	{
		// The academy has SM_COUPON_YN set from yesterday, its student holds an applied coupon,
		// the class book runs from today, and a PARTNER_CHARGE_MST row matches the academy's
		// franchise and organization codes; the later login makes this academy the acting one.
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED, SM_COUPON_YN, SM_COUPON_START_DT) "
				+ "VALUES (10430, 'acac_10', 'pw', '쿠폰학원10', 'N', 'AC', 10000, 'Y', 'Y', TRUNC(SYSDATE) - 1)");
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, NAME, DEL_YN, USER_STATUS_CD) VALUES (10431, 10430, 'stu431_10', '쿠폰일', 'N', '01')");
		sql("INSERT INTO USER_COUPON_MST (RAWID, ACADEMY_RAWID, USER_RAWID, COUPON_TYPE, CP_APPLY_YN) VALUES (10432, 10430, 10431, 'YC', 'Y')");
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN) VALUES (10430, 10430, 'NC', '쿠폰반', 'N')");
		sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, CLASS_RAWID, START_DT, END_DT) "
				+ "VALUES (10433, 10430, 10080, 10430, TRUNC(SYSDATE), TRUNC(SYSDATE) + 30)");
		sql("INSERT INTO PARTNER_CHARGE_MST (CHARGE_YN, FRANCHISE_CD, ORGANIZATION_TYPE_CD, PARTNER_RAWID) VALUES ('Y', 'N', 'AC', 10060)");
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "A", "user_id", "acac_10", "passwd", "pw");

		sme(URL, "method", "class_user_update2_2014", "class_rawid", "10430", "user_rawid", "10431", "multiClass", "Y", "cmd", "U");
		assertEquals("{val:'Y'}", attr("retVal"));
		// Adding the student records one monthly coupon row carrying the academy, the student and
		// company code C10A.
		assertEquals("[10430|10431|C10A]", rows("SELECT ACADEMY_RAWID, USER_RAWID, COMPANY_CD FROM COUPON_MONTHLY_TOTAL_TRX WHERE USER_RAWID = 10431").toString());
	}

	@Test
	public void delClassRemovesTheClass() throws Exception
	{
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN) VALUES (10184, 10000, 'NC', '하반엘삭제', 'N')");
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (10285, 10184, 10037, 'NC')");
		// A successful delete forwards to the result page, removes the class and its student
		// links, and records the class id in CLASS_DEL_TRX.
		MockHttpServletResponse res = sme(URL, "method", "del_class", "class_rawid", "10184", "returnURL", "/d");
		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		assertEquals("학급이 삭제 되었습니다.", attr("RESULT_MSG"));
		assertEquals("[]", rows("SELECT RAWID FROM CLASS_MST WHERE RAWID = 10184").toString());
		assertEquals("[]", rows("SELECT RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = 10184").toString());
		assertEquals("[10184]", rows("SELECT RAWID FROM CLASS_DEL_TRX WHERE RAWID = 10184").toString());
	}

	@Test
	public void delClassLogsOneDeletionPerStudent() throws Exception
	{
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN) VALUES (10185, 10000, 'NC', '하반엘이력', 'N')");
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (10286, 10185, 10038, 'NC'), (10287, 10185, 10039, 'NC')");
		// Student 10038 already has two history rows, yet the delete must add exactly one D row
		// per linked student, giving 10038 and 10039.
		sql("INSERT INTO CLASS_USER_LINK_TRX (RAWID, CLASS_RAWID, USER_RAWID, WORK_TYPE_CD) VALUES (10288, 10185, 10038, 'I'), (10289, 10185, 10038, 'U')");
		sme(URL, "method", "del_class", "class_rawid", "10185", "returnURL", "/d");
		assertEquals("[10038, 10039]", rows("SELECT USER_RAWID FROM CLASS_USER_LINK_TRX WHERE CLASS_RAWID = 10185 AND WORK_TYPE_CD = 'D' ORDER BY 1").toString());
	}

	@Test
	public void delClassLeavesAnotherAcademysClass() throws Exception
	{
		// A class of academy 10990 is refused with the error message, and both the class and its
		// link stay.
		sql("INSERT INTO CLASS_MST (RAWID, ACADEMY_RAWID, CLASS_KIND_CD, CLASS_NAME, DEL_YN) VALUES (10187, 10990, 'NC', '남의반삭제', 'N')");
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID, CLASS_KIND_CD) VALUES (10290, 10187, 10038, 'NC')");
		sme(URL, "method", "del_class", "class_rawid", "10187", "returnURL", "/d");
		assertEquals("학급 삭제 중 오류가 발생하였습니다.", attr("RESULT_MSG"));
		assertEquals("[10187]", rows("SELECT RAWID FROM CLASS_MST WHERE RAWID = 10187").toString());
		assertEquals("[10290]", rows("SELECT RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = 10187").toString());
	}

	@Test
	public void withoutALoginOrAsAStudentTheMenuIsRefused() throws Exception
	{
		// Clearing session makes the request run with no login; the second part logs in as student
		// stu11_10 (type S), which is refused with ERROR_MSG instead of RESULT_MSG.
		session = null;
		assertEquals("/common/error.jsp", sme(URL, "method", "classList2013").getForwardedUrl());
		assertEquals("로그인을 해야 사용할 수 있습니다.", attr("RESULT_MSG"));

		session = null;
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "S", "user_id", "stu11_10", "passwd", "pw");
		assertEquals("/common/error.jsp", sme(URL, "method", "classList2013").getForwardedUrl());
		assertEquals("현재 계정으로 사용할 수 없는 메뉴입니다.", attr("ERROR_MSG"));
	}
}
