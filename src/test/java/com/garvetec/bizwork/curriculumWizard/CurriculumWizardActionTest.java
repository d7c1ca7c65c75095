/*
 * Drives the curriculum wizard command end to end. Each test sends request parameters to one URL
 * through the inherited sme call, then checks the forward, the response body or the attributes
 * left on the last request. Curriculum codes and one level are added once before the class runs.
 * The assertions also expect academy 11000, class 11100, books 11030-11032 and book groups
 * 11210/11211 to exist already. Several tests chain calls that share the session or rows written
 * by an earlier call, so the order of steps inside a test matters.
 */
package com.garvetec.bizwork.curriculumWizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.bizwork.academy.ClassBookTestBase;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class CurriculumWizardActionTest extends ClassBookTestBase {

	/**
	 * Every request in this class goes to this command path; the method parameter picks the
	 * action.
	 */
	static final String URL = "/curriculumWizard/CurriculumWizardAction.sme";

	@BeforeClass
	public static void curriculumRows() throws Exception
	{
		// The method is static, so it builds a throwaway instance only to reach the inherited sql
		// helper; it runs once before any test of the class.
		CurriculumWizardActionTest rows = new CurriculumWizardActionTest();
		// Curriculum group codes: one academy group and one publisher group, each with its own
		// display order.
		rows.sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES (11070, 'CURRI_GROUP', 'AG11', '학원커리11', 1, 'Y')");
		rows.sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES (11071, 'CURRI_GROUP', 'PG11', '출판사커리11', 2, 'Y')");
		// Category CC11 and CC12 are the two categories that the recommended-curriculum intro list
		// is expected to report, one per group.
		rows.sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES (11072, 'CURRI_CATEGORY', 'CC11', '초등11', 1, 'Y')");
		rows.sql("INSERT INTO CODE_MST (RAWID, CATEGORY, CODE, NAME, CODE_ORDER, USE_YN) VALUES (11073, 'CURRI_CATEGORY', 'CC12', '출판11', 2, 'Y')");
		// Level CL12 sits under publisher group PG11 and category CC12, and it is not marked
		// deleted.
		rows.sql("INSERT INTO CURRI_LEVEL_MST (CODE, NAME, DEL_YN, DISP_ORDER, STUDY_MONTH, GRADE, LEVEL_CD, CURRI_GROUP, CURRI_CATEGORY_CD, ORGAN_FRANCHISE_CD) "
				+ "VALUES ('CL12', '출판과정11', 'N', 2, 3, 'GR11', 'LV11', 'PG11', 'CC12', 'AC_N')");
	}

	/**
	 * Returns the body text for actions that answer with JSON or a short word instead of
	 * forwarding to a page.
	 */
	String body(String... params) throws Exception
	{
		return sme(URL, params).getContentAsString();
	}

	/**
	 * Sends the request, then reads the named attribute from lastRequest, the request that sme has
	 * just run. An attribute the action did not set comes back as null.
	 */
	Object attr(String name, String... params) throws Exception
	{
		sme(URL, params);
		return lastRequest.getAttribute(name);
	}

	@Test
	public void withoutLoginTheWizardEndsTheSession() throws Exception
	{
		// Clearing the session makes the call arrive with no login, and the command forwards to
		// the end-session page instead of running the method.
		session = null;
		assertEquals("/common/end_session.jsp", sme(URL, "method", "getCompanyList").getForwardedUrl());
	}

	@Test
	public void returnUrlStaysOutOfWebInf() throws Exception
	{
		// A returnURL under /WEB-INF is not followed and the default template is used. A path
		// outside it, such as the second one, is forwarded to exactly as given, query string
		// included.
		assertEquals("/common/template.jsp", sme(URL, "method", "getCompanyList", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp", sme(URL, "method", "getCompanyList", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void searchOptions() throws Exception
	{
		assertEquals(2, ((List<?>) attr("companyList", "method", "getCompanyList")).size());
		// getDisAbleCd answers JSON keyed by user_rawid that holds a length and the code found for
		// the selected field. Here selecting companyCd for level L30 gives company C11B.
		assertEquals("{\"user_rawid\":{\"length\":1,\"company_cd\":\"C11B\"}}", body("method", "getDisAbleCd", "select", "companyCd", "levelCd", "L30"));
		assertEquals("{\"user_rawid\":{\"length\":1,\"cw_level_cd\":\"L29\"}}", body("method", "getDisAbleCd", "select", "levelCd",
				"step_txt1", "1", "step_txt2", "2", "step_txt3", "3", "studyArea", "CT11", "companyCd", "C11A", "levelCd", "L29"));
		assertEquals("{\"user_rawid\":{\"partition_cd\":\"PT11\",\"length\":1}}", body("method", "getDisableStudyArea"));
		// The expected text keeps a leading space before L30, exactly as the body carries it.
		assertTrue(body("method", "getBookLevel", "levelCd", "L30").contains("\"cw_level_cd\":\" L30\""));
		assertTrue(body("method", "getStudyArea").contains("\"course_code\":\"PT11"));
		assertEquals("{\"user_rawid\":{\"category_cd\":\"CT11\"}}", body("method", "getCategoryCd", "patitionCd", "PT11"));
		// getDetailSearchList answers with request attributes rather than a body: a list of two
		// levels and the course codes.
		sme(URL, "method", "getDetailSearchList");
		assertEquals(2, ((List<?>) lastRequest.getAttribute("cw_level_cd")).size());
		assertTrue(lastRequest.getAttribute("course_code").toString().contains("PT11"));
	}

	@Test
	public void recommendedCurricula() throws Exception
	{
		String intro = body("method", "getRecommendCurriculumIntroList");
		assertTrue(intro, intro.contains("\"academy_curri_category_cd\":\"CC11\"") && intro.contains("\"publisher_curri_category_cd\":\"CC12\""));
		// The method name and the parameter name are the same text here. Group 11210 yields its
		// two books joined by a comma, with length 2.
		String group = body("method", "curri_book_group_rawid", "curri_book_group_rawid", "11210");
		assertTrue(group, group.contains("\"book_rawid\":\"11030,11031\"") && group.contains("\"length\":2"));
	}

	@Test
	public void getRecommendCurriculumBookList() throws Exception
	{
		String json = body("method", "getRecommendCurriculumBookList", "curri_category_cd", "CC11", "curri_level_cd", "CL11", "inter_section", "step2");
		// Checks the packed group string exactly as the action builds it, with its separators,
		// plus the study zone code as its own JSON field.
		assertTrue(json, json.contains("SZ11^그룹A^grp11.jpg^11210^Y^출판사A^레벨A*11210*6@^@") && json.contains("\"study_zone_code\":\"SZ11\""));
	}

	@Test
	public void checkSaveAndDeleteACurriculum() throws Exception
	{
		// The class name is sent percent-encoded; the CLASS_MST lookups below search for the
		// stored text.
		String name = "%EC%BB%A4%EB%A6%AC11";
		// The duplicate check answers OK while no class of academy 11000 has the name, and FAIL
		// once the insert has stored it.
		assertEquals("OK", body("method", "duplicationCheckCurriName", "curriCulumName", name));
		// set_book_rawid pairs a group with a book as group_book. Here 11030 is tied to group
		// 11210 and 11032 stands alone, so the expected link text below is 11030:11210 and 11032:
		// with an empty group.
		assertEquals("success", body("method", "insertCurriCulum", "curriCulumName", name, "set_book_rawid", "11210_11030,11032"));
		assertEquals("FAIL", body("method", "duplicationCheckCurriName", "curriCulumName", name));
		String rawid = column("SELECT RAWID FROM CLASS_MST WHERE ACADEMY_RAWID = 11000 AND CLASS_NAME = '커리11'");
		// The two link rows come back comma-joined in ORDER BY order.
		assertEquals("11030:11210,11032:", column("SELECT TO_CHAR(BOOK_RAWID) || ':' || TO_CHAR(CURRI_BOOK_GROUP_RAWID) FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? ORDER BY 1", rawid));

		// selectKeepList lists the academy's saved classes, and the class just created is expected
		// last.
		List<?> kept = (List<?>) attr("selectClassList", "method", "selectKeepList");
		assertEquals("커리11", ((Map<?, ?>) kept.get(kept.size() - 1)).get("class_name"));

		// Passing class_rawid makes insertCurriCulum rename that class rather than create a new
		// one.
		assertEquals("success", body("method", "insertCurriCulum", "curriCulumName", "%EC%83%88%EC%BB%A4%EB%A6%AC", "class_rawid", rawid));
		assertEquals("새커리", column("SELECT CLASS_NAME FROM CLASS_MST WHERE RAWID = ?", rawid));
		// Deleting only sets DEL_YN to Y; the row stays, which the final query checks. An empty
		// class_rawid answers fail.
		assertEquals("success", body("method", "deleteCurriCulum", "class_rawid", rawid));
		assertEquals("fail", body("method", "deleteCurriCulum", "class_rawid", ""));
		assertEquals("Y", column("SELECT DEL_YN FROM CLASS_MST WHERE RAWID = ?", rawid));
	}

	@Test
	public void buildTheBookSelection() throws Exception
	{
		assertEquals(3, ((List<?>) attr("selectBookList", "method", "searchBookList", "searchword", "교재")).size());

		// searchBookRawid keeps the books found for level L29 in the session map curriculum. The
		// later insertBook and selectBookList calls read that session state, so these steps must
		// run in this order.
		MockHttpServletResponse res = sme(URL, "method", "searchBookRawid", "levelCd", "L29");
		assertEquals("/common/template.jsp?add_book_rawid=", res.getForwardedUrl());
		assertEquals(2, lastRequest.getAttribute("bookCnt"));
		assertEquals("11030,11031", ((Map<?, ?>) session.getAttribute("curriculum")).get("book_rawid_list"));
		// insertBook writes the session's book list into CW_INTEREST_BOOK_MST for user 11000,
		// giving the two rows 11030 and 11031.
		assertEquals("Y", body("method", "insertBook"));
		assertEquals("11030,11031", column("SELECT BOOK_RAWID FROM CW_INTEREST_BOOK_MST WHERE USER_RAWID = 11000 ORDER BY 1"));

		// With book_add Y the action adds to the list already held in the session; the forward URL
		// carries the group-prefixed books.
		res = sme(URL, "method", "selectBookList", "set_book_rawid", "11031,11032", "curri_book_group_rawid", "11210", "book_add", "Y");
		assertEquals("/common/template.jsp?add_book_rawid=11210_11030,11210_11031", res.getForwardedUrl());
		assertEquals(3, lastRequest.getAttribute("bookCnt"));
		assertEquals(1, attr("bookCnt", "method", "deleteBookList", "set_book_rawid", "11032"));

		// getLevelBookSelete lists levels, and L29 is expected first.
		List<?> levels = (List<?>) attr("LevelBookSelete", "method", "getLevelBookSelete");
		assertEquals("L29", ((Map<?, ?>) levels.get(0)).get("cw_level_cd"));
	}

	@Test
	public void searchBookListFindsAWordInCapitals() throws Exception
	{
		assertEquals(1, ((List<?>) attr("selectBookList", "method", "searchBookList", "searchword", "A1")).size());
	}

	@Test
	public void classBookComposition() throws Exception
	{
		// A history row for class 11100 whose END_DT was yesterday, which bookHstList is expected
		// to label with the period-ended state.
		sql("INSERT INTO CLASS_BOOK_LINK_HST (RAWID, ACADEMY_RAWID, CLASS_RAWID, BOOK_RAWID, START_DT, END_DT, ACTION_CD) "
				+ "VALUES (11180, 11000, 11100, 11031, TRUNC(SYSDATE) - 60, TRUNC(SYSDATE) - 1, 'I')");
		List<?> hst = (List<?>) attr("bookHstList", "method", "bookHstList", "class_rawid", "11100");
		assertEquals("기간종료", ((Map<?, ?>) hst.get(0)).get("state"));

		// cmd_pop C1 makes addClassBookList count the books linked to class 11100, which is 2.
		assertEquals(2, attr("bookCnt", "method", "addClassBookList", "class_rawid_pop", "11100", "cmd_pop", "C1"));
		// Book 11030 in class 11100 maps back to curriculum level CL11 and category CC11.
		assertEquals("{\"curriculum\":{\"curri_level_cd\":\"CL11\",\"curri_category_cd\":\"CC11\"}}",
				body("method", "checkClassBookLinkMstCurriBookRawid", "class_book_rawid", "11030", "class_rawid", "11100"));
	}

	@Test
	public void classBookSchedule() throws Exception
	{
		// newClass is an inherited helper; class 11111 is used only here, so its links start
		// empty.
		newClass(11111);
		assertEquals("success", body("method", "curriClassBookLink", "class_rawid", "11111", "set_book_rawid", "11210_11031,11032"));
		// The year and month are echoed back, and check_Year is read below.
		List<?> books = (List<?>) attr("ClassBookList", "method", "getClassBookList", "class_rawid", "11111", "checkYear", "2099", "checkMonth", "02");
		assertEquals(2, books.size());
		assertEquals("2099", lastRequest.getAttribute("check_Year"));
		String rawid = column("SELECT RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 11111 AND BOOK_RAWID = 11031");

		// The period runs from 2099-01-01 to 2099-03-31. 2099 is not a leap year, so that is 31 +
		// 28 + 31 = 90 calendar days, and gap_day is the difference of 89. weekdays echoes the 135
		// that was sent.
		assertEquals("ok", body("method", "updateSisuInfo", "rawid", rawid, "fStart_dt", "2099-01-01", "fEnd_dt", "2099-03-31", "fSetDaysNum", "135", "fSet_checkTime", "40"));
		Map<?, ?> info = (Map<?, ?>) ((List<?>) attr("getBookInfo", "method", "getBookinfo", "classRawid", "11111", "BookLinkRawid", rawid)).get(0);
		assertEquals("2099-03-31", info.get("end_dt"));
		assertEquals("135", info.get("weekdays"));
		assertEquals("89", info.get("gap_day"));
	}

	@Test
	public void classListsAndComposition() throws Exception
	{
		// Each row call picks one row out of the listed attribute. Class 11100 has two books.
		assertEquals("2", row("selectClassList", "class_rawid", "11100", "method", "selectClassList").get("book_cnt"));
		// Rows for books 11032, 11030 and 11031 carry states U, O and N, depending on the method
		// and on add_book_rawid and keyValue.
		assertEquals("U", row("classBookList", "book_rawid", "11032", "method", "selectClassBookList", "class_rawid", "11100").get("state"));
		assertEquals("O", row("classBookList", "book_rawid", "11030", "method", "selectClassBookList", "class_rawid", "11100", "add_book_rawid", "11030", "cmd", "sisu").get("state"));
		assertEquals("N", row("selectClassBookList", "book_rawid", "11031", "method", "bookAddClassList", "class_rawid", "11100", "keyValue", "11031").get("state"));
		// viewClass and insertBookClass both list class 11100 with its name.
		assertEquals("반11", row("viewClass", "class_rawid", "11100", "method", "viewClass", "class_rawid", "11100").get("class_name"));
		assertEquals("반11", row("viewClass", "class_rawid", "11100", "method", "insertBookClass", "class_rawid", "11100").get("class_name"));
	}

	/** The row of a listed attribute whose key has the value. */
	Map<?, ?> row(String name, String key, String value, String... params) throws Exception
	{
		// The params go straight to attr; the key and value only select the row, and the first
		// match wins.
		for (Object row : (List<?>) attr(name, params)) {
			if (value.equals(((Map<?, ?>) row).get(key))) return (Map<?, ?>) row;
		}
		// The error message prints the whole attribute so a failing test shows what was listed.
		throw new AssertionError(name + " has no " + key + " " + value + ": " + lastRequest.getAttribute(name));
	}

	@Test
	public void insertClassRefusesANameInUse() throws Exception
	{
		// The same parameters are sent twice: the first call creates the class and the second must
		// be refused.
		String[] params = {"method", "insertClass", "class_name", "마법사반11", "tutor_rawid", "11001", "gradeList", "GR11", "description", "설명"};
		sme(URL, params);
		// insert_rawid holds the RAWID of the new CLASS_MST row for academy 11000.
		assertEquals(column("SELECT RAWID FROM CLASS_MST WHERE ACADEMY_RAWID = 11000 AND CLASS_NAME = '마법사반11'"), lastRequest.getAttribute("insert_rawid").toString());

		MockHttpServletResponse res = sme(URL, params);
		// The refusal forwards to the result page with a message instead of inserting a second
		// class.
		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		assertEquals("이미 등록된 학급이 있습니다.", lastRequest.getAttribute("RESULT_MSG"));
	}

	@Test
	public void curriculumGroups() throws Exception
	{
		// Two groups, 11210 and 11211, come back as one row whose publisher names and group rawids
		// are each comma-joined.
		sme(URL, "method", "curriGroupList", "set_book_rawid", "11210_11030,11211_11032");
		Map<?, ?> group = (Map<?, ?>) ((List<?>) lastRequest.getAttribute("list")).get(0);
		assertEquals("출판사A,출판사B:11210,11211", group.get("company_nm") + ":" + group.get("curri_book_group_mst_rawid"));
		assertEquals("CL11", ((Map<?, ?>) ((List<?>) lastRequest.getAttribute("info")).get(0)).get("curri_level_cd"));
		assertEquals("3", ((Map<?, ?>) ((List<?>) lastRequest.getAttribute("companyInfo")).get(0)).get("book_cnt"));

		// curriInsertList for group 11210 in class 11100 lists two rows.
		assertEquals(2, ((List<?>) attr("list", "method", "curriInsertList", "class_rawid", "11100", "curri_book_group_mst_rawid", "11210")).size());
		List<?> books = (List<?>) attr("curriBookLIst", "method", "getSelectCurriBook", "curriMstRawid", "11200");
		assertEquals("11031", ((Map<?, ?>) books.get(0)).get("rawid"));
		// With no parameters the action sets the attribute to an empty string rather than a list.
		assertEquals("", attr("curriBookLIst", "method", "serachAcademyMakeCurri"));

		// curriGroupStep uses the category and level to find group 11210 and the two entries of
		// curriInfo.
		sme(URL, "method", "curriGroupStep", "curri_category_cd", "CC11", "curri_level_cd", "CL11");
		assertEquals("11210", ((Map<?, ?>) ((List<?>) lastRequest.getAttribute("curriList")).get(0)).get("curri_book_group_mst_rawid"));
		assertEquals(2, ((List<?>) lastRequest.getAttribute("curriInfo")).size());
		assertEquals("3", ((Map<?, ?>) ((List<?>) lastRequest.getAttribute("companyInfo")).get(0)).get("book_cnt"));
	}

	@Test
	public void gradeAndClassBookCount() throws Exception
	{
		// calendarInfo has one row per day of February 2099, which has 28 days.
		sme(URL, "method", "getClassUseBook", "curri_mst_rawids", "11200", "year", "2099", "month", "02");
		assertEquals("커리11", ((Map<?, ?>) ((List<?>) lastRequest.getAttribute("gradeInfo")).get(0)).get("curri_name"));
		assertEquals(28, ((List<?>) lastRequest.getAttribute("calendarInfo")).size());

		// now_day fixes the date the grade level is taken on, and p_grade_code is echoed back.
		sme(URL, "method", "getCurriGrade", "curri_mst_rawids", "11200", "p_grade_code", "GR11", "now_day", "2099-02-01");
		assertEquals("G20", ((Map<?, ?>) ((List<?>) lastRequest.getAttribute("gradeInfo")).get(0)).get("glevel_cd"));
		assertEquals("GR11", lastRequest.getAttribute("p_grade_code"));
	}
}
