/*
 * Exercises the class book command at /academy/NewClassAction.sme: picking publisher and
 * curriculum books, saving and removing a class's book links and periods, and setting homework and
 * writing tasks. Several methods carry state between requests in the session's homeworkMap, so
 * call order matters. bookList fills in the class and its students, classHomework adds the book,
 * and the go_step calls add contents, weekdays and settings that homework_save finally writes.
 * Results are checked through request attributes, response bodies, forwards and the tables, and
 * tests that write use their own class from newClass.
 */
package com.garvetec.bizwork.academy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.bizwork.academy.model.NewClassMst;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class NewClassActionTest extends ClassBookTestBase {

	static final String URL = "/academy/NewClassAction.sme";
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	/**
	 * Five days ahead: 5 × 86,400,000 ms = 432,000,000 ms; it serves as a subject date later than
	 * TODAY.
	 */
	static final String IN5DAYS = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 5 * 86400000L));

	/**
	 * Runs the command and returns one request attribute it set, for methods that answer through
	 * attributes.
	 */
	Object attr(String name, String... params) throws Exception
	{
		sme(URL, params);
		return lastRequest.getAttribute(name);
	}

	/**
	 * The wizard's state lives in the session, so this reads what earlier calls in the same test
	 * left there.
	 */
	Map<?, ?> homeworkMap()
	{
		return (Map<?, ?>) session.getAttribute("homeworkMap");
	}

	@Test
	public void bookList() throws Exception
	{
		// insert_book_rawid 11031 marks that book as newly added. It comes first in the list with
		// NewYn Y, ahead of the class's existing books.
		List<?> books = (List<?>) attr("bookList", "method", "bookList", "class_rawid", "11100", "bookListView", "All", "insert_book_rawid", "11031");
		assertEquals(3, books.size());
		NewClassMst added = (NewClassMst) books.get(0);
		assertEquals("Y", added.getNewYn());
		assertEquals("BK112", added.getBookCd());
		assertEquals("grp11.jpg", ((NewClassMst) books.get(1)).getImageName());
		assertEquals("2", ((Map<?, ?>) ((List<?>) lastRequest.getAttribute("userCnt")).get(0)).get("cnt"));
		assertEquals("반11", homeworkMap().get("class_name"));
		// bookList also seeds homeworkMap with the class name and its two students, 11002 and
		// 11003, which the later homework steps read.
		assertEquals("11002,11003", homeworkMap().get("user_list"));
	}

	@Test
	public void aReturnUrlIntoWebInfForwardsToTheTemplate() throws Exception
	{
		assertEquals("/common/template.jsp", sme(URL, "method", "bookList", "class_rawid", "11100", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp",
				sme(URL, "method", "bookList", "class_rawid", "11100", "returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void pickPublisherBooks() throws Exception
	{
		MockHttpServletResponse res = sme(URL, "method", "newBookList", "class_rawid", "11100");
		// The forward target ends in a bare ?, and three publisher books are offered for the
		// class.
		assertEquals("/class2/new_book/newCompanyInsertList.jsp?", res.getForwardedUrl());
		assertEquals(3, ((List<?>) lastRequest.getAttribute("companyBookList")).size());

		assertEquals("/class2/new_book/newCompanySearch.jsp", sme(URL, "method", "companyList", "class_rawid", "11100").getForwardedUrl());
		assertEquals("ST11", ((Map<?, ?>) ((List<?>) lastRequest.getAttribute("getStudyList")).get(0)).get("study_cd"));
		assertEquals(2, ((List<?>) lastRequest.getAttribute("levelList")).size());
		assertEquals(2, ((List<?>) lastRequest.getAttribute("companyList")).size());

		// paramSelectCurriBookRawid holds the book picked from the curriculum and classBookRawid
		// the book the class already has. Both are left out, so of the three books only 11032
		// remains.
		res = sme(URL, "method", "companyInsertList", "class_rawid", "11100", "paramSelectCurriBookRawid", "11031", "classBookRawid", "11030");
		assertEquals("/class2/new_book/newCompanyInsertList.jsp", res.getForwardedUrl());
		List<?> rest = (List<?>) lastRequest.getAttribute("companyBookList");
		assertEquals(1, rest.size());
		assertEquals("11032", ((Map<?, ?>) rest.get(0)).get("rawid"));

		List<?> chosen = (List<?>) attr("companyInsertBookList", "method", "companyInsertList2", "class_rawid", "11100", "paramSelectCurriBookRawid", "11031", "classBookRawid", "11030");
		assertEquals(2, chosen.size());
		assertEquals("1", ((Map<?, ?>) ((List<?>) lastRequest.getAttribute("companyInsertCnt")).get(0)).get("book_cnt"));
	}

	@Test
	public void curriList() throws Exception
	{
		List<?> levels = (List<?>) attr("curriList", "method", "curriList", "curri_category_cd", "CC11");
		assertEquals(2, levels.size());
		// book_info joins seven fields with ^ into one string, and the asserted value fixes their
		// order.
		assertEquals("SZ11^그룹B^grp12.jpg^11211^Y^출판사B^레벨B", ((Map<?, ?>) levels.get(1)).get("book_info"));
		assertEquals("11211", ((Map<?, ?>) levels.get(1)).get("curri_book_group_mst_rawid"));
		assertEquals("SZ11", ((Map<?, ?>) ((List<?>) lastRequest.getAttribute("studyZone")).get(0)).get("code"));
	}

	@Test
	public void pickCurriculumBooks() throws Exception
	{
		// curriDeleteList passes the selected curriculum book back as paramSelectCurriBookRawid
		// for the next request.
		List<?> list = (List<?>) attr("curriInsertList", "method", "curriDeleteList", "class_rawid", "11100", "classBookRawid", "11030", "SelectCurriRawid", "11031");
		assertEquals(2, list.size());
		assertEquals("11031", lastRequest.getAttribute("paramSelectCurriBookRawid"));

		// With loadInsertBookList set to first, the class's current books 11030 and 11032 are
		// passed on as insertClassBookRawid.
		MockHttpServletResponse res = sme(URL, "method", "curriInsertList", "class_rawid", "11100", "loadInsertBookList", "first");
		assertEquals("/class2/new_book/newCurriInsertList.jsp", res.getForwardedUrl());
		assertEquals("11030,11032", lastRequest.getAttribute("insertClassBookRawid"));

		// Picking group 11211 while the class has 11030 selects 11032 from that group.
		sme(URL, "method", "curriInsertList", "class_rawid", "11100", "curri_book_group_mst_rawid", "11211", "classBookRawid", "11030");
		assertEquals("11032", lastRequest.getAttribute("paramSelectCurriBookRawid"));
		assertEquals(2, ((List<?>) lastRequest.getAttribute("curriInsertList")).size());
	}

	@Test
	public void curriSaveAddsGroupAndSingleBooksThenDeletesSingleOnes() throws Exception
	{
		newClass(11106);
		String saved = "{\"mgs\":\"사용도서 수정이 완료되었습니다.\"}";
		// The first save adds single book 11031 with group 0 and the book of group 11211, here
		// 11032, with that group's rawid.
		assertEquals(saved, sme(URL, "method", "curriSave", "CurriBook", "Curribook", "class_rawid", "11106", "book_list", "", "period_list", "",
				"curriBookGroupRawid", "11211", "insertBookRawid", "11031").getContentAsString());
		assertEquals("11031:0,11032:11211", column("SELECT TO_CHAR(BOOK_RAWID) || ':' || TO_CHAR(CURRI_BOOK_GROUP_RAWID) FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 11106 ORDER BY 1"));
		// Four student-book links are written along with the two class links.
		assertEquals("4", column("SELECT COUNT(*) FROM USER_BOOK_LINK_MST WHERE CLASS_RAWID = 11106"));

		// a book added on its own has no curriculum group (no study zone)
		assertEquals(saved, sme(URL, "method", "curriSave", "CurriBook", "Curribook", "class_rawid", "11106", "book_list", "11032",
				"period_list", TODAY + "~2099-06-30", "delete_book_list", "11031").getContentAsString());
		assertEquals("11032:2099-06-30", column("SELECT TO_CHAR(BOOK_RAWID) || ':' || TO_CHAR(END_DT, 'YYYY-MM-DD') FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 11106"));
	}

	@Test
	public void removeClassBooks() throws Exception
	{
		newClass(11107);
		for (int i = 0; i < 3; i++) {
			// Links 11123, 11124 and 11125 point at books 11030, 11031 and 11032, one for each
			// delete method below.
			sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, CLASS_RAWID, START_DT, END_DT) VALUES (?, 11000, ?, 11107, TRUNC(SYSDATE), TRUNC(SYSDATE) + 30)",
					11123 + i, 11030 + i);
		}
		// sub and leftmenu are copied into the LOCATION that leads back to the book list of class
		// 11107.
		MockHttpServletResponse res = sme(URL, "method", "deleteCurriClassBook", "del_rawid", "11123", "class_rawid", "11107", "sub", "1", "leftmenu", "2");
		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		assertEquals("/academy/NewClassAction.sme?method=bookList&viewURL=/academy/class/new_book/newBookList.jsp&class_rawid=11107&sub=1&leftmenu=2",
				lastRequest.getAttribute("LOCATION"));
		// chk_rawid joins the class-book link rawid and a second rawid with an underscore. Each of
		// these two methods removes its one link, and all three removals leave D rows in the
		// history.
		sme(URL, "method", "deleteChkCurriClassBook", "class_rawid", "11107", "chk_rawid", "11124_11020");
		sme(URL, "method", "deleteChkCurriClassBook1", "class_rawid", "11107", "chk_rawid", "11125_11021");
		assertEquals("", column("SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = 11107"));
		assertEquals("11030,11031,11032", column("SELECT BOOK_RAWID FROM CLASS_BOOK_LINK_HST WHERE CLASS_RAWID = 11107 AND ACTION_CD = 'D' ORDER BY 1"));
	}

	@Test
	public void deleteCurriClassBookRemovesAndRecordsItsStudentsLinks() throws Exception
	{
		newClass(11160);
		sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, CLASS_RAWID, START_DT, END_DT) VALUES (11161, 11000, 11030, 11160, TRUNC(SYSDATE), TRUNC(SYSDATE) + 30)");
		// Deleting class link 11161 removes the student link that refers to it (book 11030). It
		// keeps the one whose CLASS_BOOK_LINK_MST_RAWID is 0, even though that row's own RAWID is
		// also 11161, and writes D history rows for both users.
		sql("INSERT INTO USER_BOOK_LINK_MST (RAWID, CLASS_BOOK_LINK_MST_RAWID, ACADEMY_RAWID, CLASS_RAWID, USER_RAWID, BOOK_RAWID) VALUES "
				+ "(11162, 11161, 11000, 11160, 11002, 11030), (11161, 0, 11000, 11160, 11003, 11031)");
		sme(URL, "method", "deleteCurriClassBook", "del_rawid", "11161", "class_rawid", "11160");
		assertEquals("11031", column("SELECT BOOK_RAWID FROM USER_BOOK_LINK_MST WHERE CLASS_RAWID = 11160"));
		assertEquals("11002,11003", column("SELECT USER_RAWID FROM USER_BOOK_LINK_HST WHERE CLASS_RAWID = 11160 AND MODIFY_TYPE = 'D' ORDER BY 1"));
	}

	@Test
	public void periodSave() throws Exception
	{
		newClass(11108);
		sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, CLASS_RAWID, START_DT, END_DT) VALUES (11126, 11000, 11030, 11108, TRUNC(SYSDATE), TRUNC(SYSDATE) + 30)");
		sql("INSERT INTO CLASS_SERIES_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, SERIES_RAWID, START_DT, END_DT) VALUES (11141, 11000, 11108, 11021, TRUNC(SYSDATE), TRUNC(SYSDATE) + 30)");
		// chk_rawid carries the class-book link 11126, the series 11021 and the code AN joined by
		// underscores. The new period goes onto both the link and the class's row for that series.
		MockHttpServletResponse res = sme(URL, "method", "periodSave", "class_rawid", "11108", "chk_rawid", "11126_11021_AN",
				"txt_start_dt", "2099-01-01", "txt_end_dt", "2099-06-30", "sub", "1", "leftmenu", "2");
		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		assertEquals("저장되었습니다.", lastRequest.getAttribute("RESULT_MSG"));
		assertEquals("2099-06-30", column("SELECT TO_CHAR(END_DT, 'YYYY-MM-DD') FROM CLASS_BOOK_LINK_MST WHERE RAWID = 11126"));
		assertEquals("2099-06-30", column("SELECT TO_CHAR(END_DT, 'YYYY-MM-DD') FROM CLASS_SERIES_MST WHERE RAWID = 11141"));
	}

	@Test
	public void getPeriodBooklist() throws Exception
	{
		List<?> books = (List<?>) attr("select_booklist", "method", "get_period_booklist", "book_rawid", "11030,11031", "class_rawid", "11100");
		assertEquals(2, books.size());
		// Periods for newly picked books start today.
		assertEquals(TODAY, ((Map<?, ?>) books.get(0)).get("start_dt"));
	}

	@Test
	public void classHomeworkUnits() throws Exception
	{
		// bookList has to run first: it puts the class into homeworkMap, and classHomework then
		// adds book 11030 to it.
		sme(URL, "method", "bookList", "class_rawid", "11100");
		List<?> units = (List<?>) attr("unitAll", "method", "classHomework", "book_rawid", "11030");
		assertEquals(2, units.size());
		assertEquals("11030", homeworkMap().get("book_rawid"));
		assertEquals("Unit 2", ((Map<?, ?>) ((List<?>) lastRequest.getAttribute("initUnit")).get(0)).get("end_title"));

		// insert_book_rawid names the unit to add, 11063, which shows up as selectUnit next to the
		// book's first unit, 11060.
		MockHttpServletResponse res = sme(URL, "method", "classHomework1", "book_rawid", "11030", "insert_book_rawid", "11063");
		assertEquals("/academy/class/new_book/newClassHomework1.jsp", res.getForwardedUrl());
		assertEquals(11060, ((NewClassMst) ((List<?>) lastRequest.getAttribute("classHomework")).get(0)).getRawid());
		assertEquals(11063, ((NewClassMst) ((List<?>) lastRequest.getAttribute("selectUnit")).get(0)).getRawid());
	}

	@Test
	public void periodicalHomework() throws Exception
	{
		sql("INSERT INTO CLASS_SERIES_MST (RAWID, ACADEMY_RAWID, CLASS_RAWID, SERIES_RAWID, START_DT, END_DT) VALUES (11140, 11000, 11100, 11020, TRUNC(SYSDATE), TRUNC(SYSDATE) + 90)");
		// A periodical plan with HW_WEEKDAYS '135' for series 11020, which class 11100 is linked
		// to just above.
		sql("INSERT INTO HW_PERIODICAL_TRX (RAWID, CLASS_RAWID, DEL_YN, START_DT, END_DT, HW_PERIOD, HW_WEEKDAYS, SERIES_RAWID) VALUES (11150, 11100, 'N', TRUNC(SYSDATE), TRUNC(SYSDATE) + 30, '1', '135', 11020)");
		List<?> list = (List<?>) attr("classHomeworkAN", "method", "classHomeworkAN", "book_rawid", "11030", "class_rawid", "11100");
		assertEquals("135", ((Map<?, ?>) list.get(0)).get("hw_weekdays"));

		sme(URL, "method", "bookList", "class_rawid", "11100");
		sme(URL, "method", "classHomework", "book_rawid", "11030");
		// SimpleDateFormat "u" numbers the days Monday 1 to Sunday 7; % 7 + 1 shifts that to
		// Sunday 1 through Saturday 7, so Wednesday's 3 becomes 4 and Sunday's 7 becomes 1.
		String day = new SimpleDateFormat("u").format(new Date());
		assertEquals("11060,11063_2", sme(URL, "method", "contentsAN", "week", Integer.toString(Integer.parseInt(day) % 7 + 1)).getContentAsString());

		// classHomeworkAN_1 for the same series marks periodical row 11150 with DEL_YN Y rather
		// than removing it.
		attr("classHomeworkAN", "method", "classHomeworkAN_1", "class_rawid", "11100", "study_zone_cd", "AN", "series_rawid", "11020", "book_rawid", "11030");
		assertEquals("Y", column("SELECT DEL_YN FROM HW_PERIODICAL_TRX WHERE RAWID = 11150"));
	}

	@Test
	public void appleMovieListAndPreview() throws Exception
	{
		// No movies are set up, so the list is empty; preview of group 11211 answers with the
		// plain text S11B.
		assertEquals(0, ((List<?>) attr("AppleMovieList", "method", "AppleMovieList")).size());
		assertEquals("S11B", sme(URL, "method", "preview", "curri_book_group_rawid", "11211").getContentAsString());
	}

	@Test
	public void homeworkWizardSavesClassHomeworkTheBookListShows() throws Exception
	{
		newClass(11109);
		sql("INSERT INTO CLASS_BOOK_LINK_MST (RAWID, ACADEMY_RAWID, BOOK_RAWID, CLASS_RAWID, START_DT, END_DT, CURRI_BOOK_GROUP_RAWID) VALUES (11127, 11000, 11030, 11109, TRUNC(SYSDATE), TRUNC(SYSDATE) + 30, 0)");
		// go_step2 takes the students as repeated user_rawid values, and user_name shows the first
		// student plus a count of the rest.
		sme(URL, "method", "go_step2", "class_rawid", "11109", "user_rawid", "11002", "user_rawid", "11003", "set_class_homework", "Y");
		assertEquals("학생1[stu1_11]외 1명", lastRequest.getAttribute("user_name"));
		assertEquals("Y", lastRequest.getAttribute("class_homework_yn"));
		// Repeated values are joined without separators for weekdays (1 and 3 give 13) but with
		// commas for the contents.
		sme(URL, "method", "go_step3", "del_book_rawid", "11060", "del_book_rawid", "11063", "set_hw_weekdays", "1", "set_hw_weekdays", "3");
		assertEquals("11060,11063", homeworkMap().get("contents_list"));
		assertEquals("13", homeworkMap().get("set_hw_weekdays"));
		sme(URL, "method", "go_step4", "user_setting", "OPT");
		sme(URL, "method", "getStudyList", "div_list", "G11");
		assertEquals("G11", homeworkMap().get("division_cd"));
		sme(URL, "method", "classHomework", "book_rawid", "11030");
		// result_xml gives each content its subject date: 11060 in five days, 11063 today.
		sme(URL, "method", "go_step5", "result_xml", "<SUBJECT><CONTENTS><RAWID>11060</RAWID><SUBJECT_DT>" + IN5DAYS + "</SUBJECT_DT></CONTENTS>"
				+ "<CONTENTS><RAWID>11063</RAWID><SUBJECT_DT>" + TODAY + "</SUBJECT_DT></CONTENTS></SUBJECT>");

		// Two contents for each of two students give the four user homework rows the message
		// counts. There are also two class homework rows carrying the OPT setting from go_step4.
		assertEquals("4건의 과제가 출제되었습니다.", sme(URL, "method", "homework_save").getContentAsString());
		assertEquals("11060:OPT,11063:OPT", column("SELECT TO_CHAR(CONTENTS_RAWID) || ':' || OPT_HOMEWORK FROM CLASS_HOMEWORK_TRX WHERE CLASS_RAWID = 11109 ORDER BY 1"));
		assertEquals("4", column("SELECT COUNT(*) FROM USER_HOMEWORK_TRX WHERE CLASS_RAWID = 11109"));

		NewClassMst book = (NewClassMst) ((List<?>) attr("bookList", "method", "bookList", "class_rawid", "11109")).get(0);
		assertEquals(2, book.getUnitCnt());
		// The book list then shows two units and the later of the two subject dates.
		assertEquals(IN5DAYS, book.getMaxSubjectDt());

		// Deleting by class-book link 11127 marks both class homework rows deleted instead of
		// removing them.
		sme(URL, "method", "deleteHomeWork", "del_rawid", "11127", "class_rawid", "11109");
		assertEquals("Y,Y", column("SELECT DEL_YN FROM CLASS_HOMEWORK_TRX WHERE CLASS_RAWID = 11109"));
	}

	@Test
	public void writingSaveNeedsWritingCoupons() throws Exception
	{
		newClass(11110);
		sme(URL, "method", "go_step2", "class_rawid", "11110", "user_rawid", "11002", "user_rawid", "11003");
		// obj_cnt 2 sets how many indexed groups are read: topic0 and topic1, each with its date,
		// proof type and length limits.
		String[] params = {"method", "writing_save", "obj_cnt", "2", "topic0", "My day", "subject_dt0", "2099-01-05 00:00", "proof_type0", "S",
				"min_text0", "10", "max_text0", "100", "topic1", "School", "subject_dt1", "2099-01-06 00:00", "proof_type1", "A",
				"min_text1", "5", "max_text1", "50", "common_homework_yn", "Y"};

		// Without a WRITING_ACADEMY_MST row the save is refused, with a message saying correction
		// vouchers must be bought and a LOCATION back to step 1.
		MockHttpServletResponse res = sme(URL, params);
		assertEquals("/common/resultNaction.jsp", res.getForwardedUrl());
		assertEquals("첨삭권을 구매해야 첨삭 숙제를 출제할 수 있습니다.", lastRequest.getAttribute("RESULT_MSG"));
		assertEquals("/homework2/set_homework/step1.jsp", lastRequest.getAttribute("LOCATION"));

		sql("INSERT INTO WRITING_ACADEMY_MST (ACADEMY_RAWID, BE_REMAIN_CNT, SMCALL_REMAIN_CNT) VALUES (11000, 5, 5)");
		// With counts of 5, the same request writes four writings, one for each of two topics for
		// each of two students. SMCALL_REMAIN_CNT drops from 5 to 3.
		sme(URL, params);
		assertEquals("4건의 첨삭이 출제되었습니다", lastRequest.getAttribute("RESULT_MSG"));
		assertEquals("A,A,S,S", column("SELECT WRITING_TYPE_CD FROM WRITING_USER_TRX WHERE CLASS_RAWID = 11110 ORDER BY 1"));
		assertEquals("3", column("SELECT SMCALL_REMAIN_CNT FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = 11000"));
	}

	@Test
	public void withoutALoginTheSessionHasEnded() throws Exception
	{
		session = null;
		// Without a login this command forwards to the session-end page, not to the result page
		// that ClassBookManage.sme uses.
		assertEquals("/common/end_session.jsp", sme(URL, "method", "bookList", "class_rawid", "11100").getForwardedUrl());
	}
}
