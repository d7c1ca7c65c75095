/*
 * Drives the SMCall application controller through sme as a logged-in academy. The tests check XML
 * or text bodies, forwarded URLs, the request's "list" attribute and database rows. One group
 * seeds a group owned by academy 14401 and checks that delete, save, content, reset and continue
 * actions leave its rows as they were. The rest follow the booking flow: create a group with
 * saveGroupBooking, then save_call_pay, updateContent and delete it. They also check time lookups,
 * complete an application against the academy's cash, list groups and classes, and continue paid
 * groups through the autoContinue steps. Rows seeded here use rawids in the 14xxx range, and each
 * test picks its own block.
 */
package com.garvetec.bizwork.smcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class SMCallApplicationTest extends SMCallTestBase {

	static final String URL = "/smcall/SMCallApplication.sme";

	/**
	 * Every test runs as the logged-in academy, so the rows it creates carry ACADEMY_RAWID 14000,
	 * as the saveGroupBooking assertions check.
	 */
	@Before
	public void login() throws Exception
	{
		loginAcademy();
	}

	/** A group of one student at the given tutor^timeid, saved through saveGroupBooking; its rawid. */
	private String group(String save, String tutorTimeids, String timeids) throws Exception
	{
		// Books a 20-minute 'C' call for the given students, who are encoded as class_user/label
		// in step3_save. The response body is either the new group's rawid or a negative code, as
		// the saveGroupBooking test shows with "-2".
		return sme(URL, "method", "saveGroupBooking", "step3_timeids", tutorTimeids, "call_type", "C", "call_com_cd", "SM",
				"class_minute", "20", "step3_save", save, "step3_timeid", "text;" + timeids, "menu", "C").getContentAsString();
	}

	/** A group not yet paid of another academy (14401): SCALL_GROUP_MST group, its pay group+1 with a student and a booked first class. */
	private void otherAcademysGroup(int group) throws Exception
	{
		// Uses the four rawids group to group+3 for the group, pay, user-pay and booking rows.
		// With 14400, for example, the pay row is 14401, the user pay row is 14402 and the booking
		// row is 14403.
		sql("INSERT INTO SCALL_GROUP_MST (RAWID, ACADEMY_RAWID, DEL_YN, CALL_CNT, CALL_TIME, SCALL_TUTOR_RAWID, CALL_TYPE_CD, PRODUCT_TIME, SCALL_TIME_TIMEID) "
				+ "VALUES (?, 14401, 'N', 4, 'x;051400', '14031', 'C', '20', '051400')", group);
		sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, SCALL_PRODUCT_RAWID, SCALL_GROUP_RAWID, DEL_YN, PAY_YN, CALL_CLASS_CD, AC_PRICE, CALL_COUNT, TOT_PRICE, "
				+ "CLASS_TUTOR_RAWID) VALUES (?, 14401, 14040, ?, 'N', 'N', 'AC', 1000, 4, 4000, '14031')", group + 1, group);
		sql("INSERT INTO SCALL_USER_PAY_TRX (RAWID, SCALL_PAY_TRX_RAWID, CLASS_RAWID, USER_RAWID, DEL_YN) VALUES (?, ?, 14020, 14011, 'N')", group + 2, group + 1);
		sql("INSERT INTO SCALL_BOOKING_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, DEL_YN, START_YN, CONTENTS_RAWID) VALUES (?, ?, 'N', 'Y', 14070)", group + 3, group + 1);
	}

	/** The group's DEL_YN and CALL_CNT, its pay rows' CALL_COUNT and their bookings' CONTENTS_RAWID and DEL_YN. */
	private String otherAcademysRows(int group) throws Exception
	{
		// The inner joins yield null if the pay or booking row is gone. An unchanged seed reads "N
		// 4 4 14070N", where the booking's DEL_YN follows the content id with no space.
		return value("SELECT G.DEL_YN || ' ' || CAST(G.CALL_CNT AS INT) || ' ' || CAST(P.CALL_COUNT AS INT) || ' ' || CAST(B.CONTENTS_RAWID AS INT) || B.DEL_YN "
				+ "FROM SCALL_GROUP_MST G JOIN SCALL_PAY_TRX P ON P.SCALL_GROUP_RAWID = G.RAWID JOIN SCALL_BOOKING_TIME_TRX B ON B.SCALL_PAY_TRX_RAWID = P.RAWID "
				+ "WHERE G.RAWID = ?", group);
	}

	@Test
	public void delete_groupLeavesAGroupOfAnotherAcademy() throws Exception
	{
		otherAcademysGroup(14400);

		sme(URL, "method", "delete_group", "del_group_rawid", "14400", "menu", "S3", "step3_group_rawid", "");

		assertEquals("N 4 4 14070N", otherAcademysRows(14400));
		// 14401 is group 14400's pay row, so its single user-pay row must survive.
		assertEquals("1", value("SELECT COUNT(*) FROM SCALL_USER_PAY_TRX WHERE SCALL_PAY_TRX_RAWID = 14401"));
	}

	@Test
	public void delete_all_bookingLeavesTheGroupsOfAnotherAcademy() throws Exception
	{
		otherAcademysGroup(14410);

		sme(URL, "method", "delete_all_booking", "menu", "C", "step", "3", "delete_group_rawids", "14410");

		assertEquals("N 4 4 14070N", otherAcademysRows(14410));
	}

	@Test
	public void save_call_payLeavesTheBookingsOfAnotherAcademysGroup() throws Exception
	{
		otherAcademysGroup(14420);

		// The period lies 20 to 21 weeks after MONDAY. The call answers -4 for a group of another
		// academy.
		assertEquals("-4", sme(URL, "method", "save_call_pay", "period", MONDAY.plusWeeks(20) + " ~ " + MONDAY.plusWeeks(21), "step3_group_rawid", "14420",
				"class_minute", "20").getContentAsString());
		assertEquals("N 4 4 14070N", otherAcademysRows(14420));
	}

	@Test
	public void updateContentLeavesAnotherAcademysGroup() throws Exception
	{
		otherAcademysGroup(14430);

		assertEquals("-1", sme(URL, "method", "updateContent", "group_rawid", "14430", "group_content", "14071^14072").getContentAsString());
		assertEquals("N 4 4 14070N", otherAcademysRows(14430));
	}

	@Test
	public void reset_call_payLeavesAnotherAcademysGroup() throws Exception
	{
		otherAcademysGroup(14450);

		// CALL_CNT stays 4 and SCALL_PAY_TRX_RAWID stays unset. NVL turns that null into the text
		// 'null', so the whole row reads "4 null".
		sme(URL, "method", "reset_call_pay", "timeids", "051400", "step3_save", "14020_14011", "period", MONDAY.plusWeeks(20) + " ~ " + MONDAY.plusWeeks(20),
				"call_type_cd", "C", "scall_tutor_rawid", "14031", "step3_group_rawid", "14450", "group_pay_rawid", "14451", "class_minute", "20");

		assertEquals("4 null", value("SELECT CAST(CALL_CNT AS INT) || ' ' || NVL(CAST(SCALL_PAY_TRX_RAWID AS VARCHAR), 'null') FROM SCALL_GROUP_MST WHERE RAWID = 14450"));
	}

	@Test
	public void aReturnURLIntoWebInfGoesToTheTemplate() throws Exception
	{
		// A returnURL inside WEB-INF is swapped for the common template. A template URL outside it
		// is forwarded as given, query string included.
		assertEquals("/common/template.jsp", sme(URL, "method", "groupClassList", "group_rawid", "0", "returnURL", "/WEB-INF/web.xml").getForwardedUrl());
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/x.jsp", sme(URL, "method", "groupClassList", "group_rawid", "0",
				"returnURL", "/new2014/common/template.jsp?viewURL=/new2014/x.jsp").getForwardedUrl());
	}

	@Test
	public void verify_time() throws Exception
	{
		String xml = sme(URL, "method", "verify_time", "call_type", "P", "select_time_list", "011400^031400", "period", "", "class_cnt", "1").getContentAsString();

		assertTrue(xml, xml.contains("<SAME_TUTOR>Y</SAME_TUTOR>"));
		// Only the prefix "1403" of the tutor rawid is checked, so either tutor 14030 or 14031
		// passes.
		assertTrue(xml, xml.contains("<CLASS_INFO timeid=\"031400\" tutor_rawid=\"1403"));
		xml = sme(URL, "method", "verify_time", "call_type", "V", "select_time_list", "011420^041400", "period", "", "class_cnt", "1").getContentAsString();
		// Each requested time gets its own CLASS_INFO in request order, with 011420 on tutor 14031
		// and 041400 on tutor 14030.
		assertTrue(xml, xml.contains("<CLASS_INFO timeid=\"011420\" tutor_rawid=\"14031\" />\n\t<CLASS_INFO timeid=\"041400\" tutor_rawid=\"14030\" />"));
	}

	@Test
	public void verify_timeWithATimeNoTutorIsFreeAt() throws Exception
	{
		// Both tutors are excluded at 051520, so the response must end right after the 011420
		// entry with no CLASS_INFO for 051520.
		sql("INSERT INTO SCALL_EX_TIME_MST (RAWID, SCALL_TIME_TIMEID, SCALL_TUTOR_RAWID) VALUES (14740, '051520', 14030), (14741, '051520', 14031)");
		try {
			String xml = sme(URL, "method", "verify_time", "call_type", "V", "select_time_list", "011420^051520", "period", "", "class_cnt", "1").getContentAsString();

			assertTrue(xml, xml.endsWith("</SAME_TUTOR>\n\t<CLASS_INFO timeid=\"011420\" tutor_rawid=\"14031\" />\n</RESULT>\n"));
		} finally {
			// The exclusions are removed even if an assertion fails, because the rows would
			// persist into other tests.
			sql("DELETE FROM SCALL_EX_TIME_MST WHERE RAWID IN (14740, 14741)");
		}
	}

	@Test
	public void refer_list() throws Exception
	{
		String c = sme(URL, "method", "refer_list", "call_type", "C", "am_off_time", "142000", "pm_off_time", "142000").getContentAsString();
		String v = sme(URL, "method", "refer_list", "call_type", "V", "am_off_time", "142000", "pm_off_time", "142000").getContentAsString();

		// The TIME elements show a timeid as day_cd, hour_cd and minute_cd joined, for example 02,
		// 14 and 20 giving 021420.
		assertTrue(c, c.contains("use_cnt=\"1\" timeid=\"011420\" />\n\t<TIME day_cd=\"02\" hour_cd=\"14\" minute_cd=\"20\" use_cnt=\"2\" timeid=\"021420\" />"));
		assertTrue(v, v.startsWith("<RESULT>\n\t<TIME day_cd=\"01\" hour_cd=\"14\" minute_cd=\"20\" use_cnt=\"1\" timeid=\"011420\" />"));
	}

	@Test
	public void update_period_info() throws Exception
	{
		// The span runs from the day before MONDAY to MONDAY plus 9. The two time slots are
		// expected to give START_DT MONDAY, the requested END_DT, and 4 classes in total.
		String xml = sme(URL, "method", "update_period_info", "select_time_list", "011400^031400", "end_dt", MONDAY.plusDays(9).toString(),
				"menu", "C", "req_date", MONDAY.minusDays(1).toString()).getContentAsString();

		assertTrue(xml, xml.contains("<START_DT>" + MONDAY + "</START_DT>"));
		assertTrue(xml, xml.contains("<END_DT>" + MONDAY.plusDays(9) + "</END_DT>"));
		assertTrue(xml, xml.contains("<CLASS_CNT>4</CLASS_CNT>"));
	}

	@Test
	public void class_list() throws Exception
	{
		String xml = sme(URL, "method", "class_list", "search_text", "초등").getContentAsString();

		// Classes 14020 and 14021 both match the search text and come back in that order.
		assertTrue(xml, xml.contains("<CLASS rawid=\"14020\" class_name=\"초등A\" />\n\t<CLASS rawid=\"14021\" class_name=\"초등B\" />"));
	}

	@Test
	public void saveGroupBooking() throws Exception
	{
		String rawid = group("14020_14011/a", "14030^051520", "051520");

		assertEquals("14020_14011/a", value("SELECT GROUP_INFO FROM SCALL_GROUP_MST WHERE RAWID = ? AND ACADEMY_RAWID = 14000", rawid));
		assertEquals("1", value("SELECT COUNT(*) FROM SCALL_PAY_TRX WHERE SCALL_GROUP_RAWID = ? AND PAY_YN = 'N'", rawid));
		// The same students saved again at another tutor and time are refused with "-2".
		assertEquals("-2", group("14020_14011/a", "14031^011420", "011420"));
	}

	@Test
	public void save_call_pay() throws Exception
	{
		String rawid = group("14021_14012/b", "14030^051500", "051500");
		String period = MONDAY.plusDays(4) + " ~ " + MONDAY.plusDays(18);

		// The 15-day period from MONDAY plus 4 to MONDAY plus 18 should give three started
		// bookings. The group's START_DT should be set to the period's first day.
		assertEquals("1", sme(URL, "method", "save_call_pay", "period", period, "step3_group_rawid", rawid, "class_minute", "20").getContentAsString());
		assertEquals("3", value("SELECT COUNT(*) FROM SCALL_BOOKING_TIME_TRX BT JOIN SCALL_PAY_TRX SP ON SP.RAWID = BT.SCALL_PAY_TRX_RAWID "
				+ "WHERE SP.SCALL_GROUP_RAWID = ? AND BT.START_YN = 'Y'", rawid));
		assertEquals(MONDAY.plusDays(4).toString(), value("SELECT TO_CHAR(START_DT, 'YYYY-MM-DD') FROM SCALL_GROUP_MST WHERE RAWID = ?", rawid));
	}

	@Test
	public void updateContent() throws Exception
	{
		String rawid = group("14020_14011/a", "14031^021440", "021440");
		sme(URL, "method", "save_call_pay", "period", MONDAY.plusDays(1) + " ~ " + MONDAY.plusDays(8), "step3_group_rawid", rawid, "class_minute", "20");

		// Two contents are given. The body is the content name "Book One", and the booking on
		// MONDAY plus 8 at 14:50 gets the second content, 14072.
		assertEquals("Book One", sme(URL, "method", "updateContent", "group_rawid", rawid, "group_content", "14071^14072").getContentAsString());
		assertEquals("14072", value("SELECT CAST(CONTENTS_RAWID AS INT) FROM SCALL_BOOKING_TIME_TRX BT JOIN SCALL_PAY_TRX SP "
				+ "ON SP.RAWID = BT.SCALL_PAY_TRX_RAWID WHERE SP.SCALL_GROUP_RAWID = ? AND BT.CALL_DT = ?", rawid, MONDAY.plusDays(8) + " 14:50:00"));
	}

	@Test
	public void delete_all_booking_afterTheLastGroupIsDeleted() throws Exception
	{
		String first = group("14021_14012/b", "14030^031400", "031400");
		String second = group("14021_14012/b", "14030^031420", "031420");
		assertEquals("선택한 예약 정보가 삭제되었습니다.",
				sme(URL, "method", "delete_group", "del_group_rawid", second, "menu", "C", "step3_group_rawid", "").getContentAsString());

		// After the second group is deleted, deleting all bookings of the first returns "1". It
		// marks the group DEL_YN 'Y' and leaves no pay rows for either group.
		assertEquals("1", sme(URL, "method", "delete_all_booking", "menu", "C", "step", "3", "delete_group_rawids", first).getContentAsString());
		assertEquals("Y", value("SELECT DEL_YN FROM SCALL_GROUP_MST WHERE RAWID = ?", first));
		assertEquals("0", value("SELECT COUNT(*) FROM SCALL_PAY_TRX WHERE SCALL_GROUP_RAWID IN (?, ?)", first, second));
	}

	@Test
	public void application_complete() throws Exception
	{
		sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, SCALL_PRODUCT_RAWID, CALL_TYPE_CD, DEL_YN, PAY_YN, BOOKING_YN, TOT_PRICE, CALL_CLASS_CD) "
				+ "VALUES (14600, 14000, 14040, 'C', 'N', 'N', 'Y', 2000, 'AC')");
		// Loop i = 0 and 1 gives bookings 14601 and 14602 at 15:40 on MONDAY plus 2 and MONDAY
		// plus 9.
		for (int i = 0; i < 2; i++) {
			sql("INSERT INTO SCALL_BOOKING_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, SCALL_TIME_TIMEID, CALL_DT, SCALL_TUTOR_RAWID, CALL_CLASS_CD, "
					+ "CALL_YN, DEL_YN, START_YN, CONTENTS_RAWID) VALUES (?, 14600, '031540', ?, 14031, 'AC', 'N', 'N', 'Y', 14070)",
					14601 + i, MONDAY.plusDays(2 + 7 * i) + " 15:40:00");
		}
		// CAST AS INT makes the text parseable by Integer.parseInt. The balance is read before the
		// call so the test can expect exactly 2000 less afterwards.
		int cash = Integer.parseInt(value("SELECT CAST(REMAIN_CASH AS INT) FROM ACADEMY_CASH_MST WHERE RAWID = 14090"));

		String xml = sme(URL, "method", "application_complete", "scall_pay_trx_rawid", "14600", "total_price", "2000", "sample_class", "N").getContentAsString();

		assertTrue(xml, xml.contains("<RESULT_CODE>1</RESULT_CODE>"));
		// Completion leaves two rows in SCALL_TIME_TRX and none in the booking table for pay
		// 14600, and marks it paid and no longer booking.
		assertEquals("2", value("SELECT COUNT(*) FROM SCALL_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = 14600"));
		assertEquals("0", value("SELECT COUNT(*) FROM SCALL_BOOKING_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = 14600"));
		assertEquals("YN", value("SELECT PAY_YN || BOOKING_YN FROM SCALL_PAY_TRX WHERE RAWID = 14600"));
		assertEquals(Integer.toString(cash - 2000), value("SELECT CAST(REMAIN_CASH AS INT) FROM ACADEMY_CASH_MST WHERE RAWID = 14090"));
	}

	@Test
	public void groupClassList() throws Exception
	{
		sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, SCALL_PRODUCT_RAWID, SCALL_GROUP_RAWID, AC_PRICE, CALL_COUNT, TOT_PRICE) "
				+ "VALUES (14620, 14000, 14041, 14621, 2000, 4, 8000)");
		// Two students in two classes share pay row 14620, so each listed row reports user_cnt=2.
		sql("INSERT INTO SCALL_USER_PAY_TRX (RAWID, SCALL_PAY_TRX_RAWID, CLASS_RAWID, USER_RAWID) VALUES (14622, 14620, 14020, 14011), (14623, 14620, 14021, 14012)");

		MockHttpServletResponse res = sme(URL, "method", "groupClassList", "group_rawid", "14621");

		assertEquals("/common/template.jsp", res.getForwardedUrl());
		List<?> list = (List<?>) lastRequest.getAttribute("list");
		assertEquals(2, list.size());
		assertTrue(list.toString(), list.toString().contains("user_name=[초등B]학생이(stu2_14), user_cnt=2"));
	}

	@Test
	public void continue_verify_timeStartsAfterTheLastClass() throws Exception
	{
		sql("INSERT INTO SCALL_GROUP_MST (RAWID, ACADEMY_RAWID, SCALL_TUTOR_RAWID) VALUES (14641, 14000, '14030')");
		sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, SCALL_PRODUCT_RAWID, CALL_TYPE_CD, CALL_COUNT, SCALL_GROUP_RAWID, DEL_YN, PAY_YN) "
				+ "VALUES (14640, 14000, 14042, 'P', 2, 14641, 'N', 'Y')");
		// Week 0 and 1 give classes 14642 and 14643 on MONDAY plus 3 and plus 10. The continuation
		// must then start one week after the last class, at MONDAY plus 17.
		for (int week = 0; week < 2; week++) {
			sql("INSERT INTO SCALL_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, SCALL_TIME_TIMEID, CALL_DT, SCALL_TUTOR_RAWID, START_YN, CHANGE_YN) "
					+ "VALUES (?, 14640, '041530', ?, 14030, 'Y', 'N')", 14642 + week, MONDAY.plusDays(3 + 7 * week) + " 15:30:00");
		}

		String xml = sme(URL, "method", "continue_verify_time", "menu", "UA", "select_class", "14640", "select_time_list", "041530",
				"class_cnt", "1").getContentAsString();

		assertTrue(xml, xml.contains("<CONTINUE_START_DT>" + MONDAY.plusDays(17) + "</CONTINUE_START_DT>"));
	}

	@Test
	public void continueGroupList() throws Exception
	{
		// The pay row comes back as 14501, one above the group rawid passed to paidGroup.
		paidGroup(14500, "011540");

		sme(URL, "method", "continueGroupList", "menu", "C", "group_list", "14500");

		String list = lastRequest.getAttribute("list").toString();
		assertTrue(list, list.startsWith("[{rawid=14500, "));
		assertTrue(list, list.contains("scall_time_timeid=011540, group_price=1000, pay_rawid=14501, book_name=Book One, total_count=1, group_mod=Y, "
				+ "p_call_time=20, class_list=[{pay_rawid=14501, product_name=C 1:1, user_list=초등A^학생일^stu1_14, user_rawid_list=14020_14011, "));
	}

	@Test
	public void continueClassList() throws Exception
	{
		paidGroup(14510, "021500");

		// The user filter 14012 matches no class of this group, while the class filter 14020 finds
		// pay row 14511.
		sme(URL, "method", "continueClassList", "menu", "UB", "group_list", "14510", "search_user", "14012");
		assertTrue(lastRequest.getAttribute("list").toString().contains("class_list=[]"));
		sme(URL, "method", "continueClassList", "menu", "UB", "group_list", "14510", "search_class", "14020");
		assertTrue(lastRequest.getAttribute("list").toString().contains("class_list=[{pay_rawid=14511, "));
	}

	@Test
	public void selectGroupList() throws Exception
	{
		paidGroup(14520, "031520");
		paidGroup(14530, "041500");

		sme(URL, "method", "selectGroupList", "group_list", "14530,14520", "menu", "CB", "step", "S2");

		List<?> list = (List<?>) lastRequest.getAttribute("list");
		assertEquals(2, list.size());
		// The first element is group 14530, the one listed first in group_list.
		assertTrue(list.toString(), list.get(0).toString().startsWith("{rawid=14530, "));
		assertTrue(list.toString(), list.get(1).toString().contains("pay_list=[{rn=1, rawid=14521, user_name=[초등A]학생일(stu1_14), user_cnt=1, "));
	}

	@Test
	public void groupList() throws Exception
	{
		String rawid = group("14020_14011/a", "14030^011440", "011440");

		sme(URL, "method", "groupList", "menu", "C", "step", "S7");

		String list = lastRequest.getAttribute("list").toString();
		// The group just saved is expected first in the list, with its GROUP_INFO and call company
		// code.
		assertTrue(list, list.startsWith("[{rawid=" + rawid + ", "));
		assertTrue(list, list.contains("group_info=14020_14011/a, class_cnt=1, call_com_cd=SM, class_list=[{pay_rawid="));
	}

	@Test
	public void continue_verify_time() throws Exception
	{
		LocalDate last = paidGroup(14540, "041540");

		String xml = sme(URL, "method", "continue_verify_time", "menu", "CB", "search_group_rawid", "14540", "select_time_list", "041540",
				"class_cnt", "1").getContentAsString();

		// The expected continue start is one week after the date paidGroup returns, reported with
		// SAME_TUTOR N.
		assertTrue(xml, xml.contains("<CONTINUE_START_DT>" + last.plusWeeks(1) + "</CONTINUE_START_DT>\n\t<SAME_TUTOR>N</SAME_TUTOR>\n"
				+ "\t<CLASS_INFO timeid=\"041540\" tutor_rawid=\"14030\" />"));
	}

	@Test
	public void autoContinueS3() throws Exception
	{
		paidGroup(14550, "051540");

		// substring(1) drops the body's leading character and keeps only the new group's rawid.
		String rawid = sme(URL, "method", "autoContinueS3", "menu", "CB", "step", "S3", "search_group_rawid", "14550", "step3_group_info", "14020_14011/a")
				.getContentAsString().substring(1);

		// The continued group points back to 14550 as its parent and keeps the parent's time and
		// tutor. Its pay row's parent is the original pay row 14551.
		assertEquals("14550 051540 14030", value("SELECT CAST(PARENT_RAWID AS INT) || ' ' || SCALL_TIME_TIMEID || ' ' || SCALL_TUTOR_RAWID FROM SCALL_GROUP_MST WHERE RAWID = ?", rawid));
		assertEquals("14551 14030", value("SELECT CAST(PARENT_RAWID AS INT) || ' ' || CLASS_TUTOR_RAWID FROM SCALL_PAY_TRX WHERE SCALL_GROUP_RAWID = ?", rawid));
		assertEquals("Y", value("SELECT CONTINUE_YN FROM SCALL_PAY_TRX WHERE RAWID = 14551"));
	}

	@Test
	public void saveGroupContinue() throws Exception
	{
		LocalDate last = paidGroup(14560, "021540");
		// params[length - 3] is the step3_timeid value, so the retry below changes only the
		// requested time.
		String[] params = { "method", "saveGroupContinue", "menu", "CB", "step", "S3", "step3_group_rawid", "14560", "step3_save", "14020_14011/a",
				"step3_timeids", "14030^021540", "step3_timeid", "x;021540", "continue_start_dt", last.plusWeeks(1).toString() };

		String rawid = sme(URL, params).getContentAsString();

		assertEquals("021540 14030", value("SELECT BT.SCALL_TIME_TIMEID || ' ' || CAST(BT.SCALL_TUTOR_RAWID AS INT) FROM SCALL_BOOKING_TIME_TRX BT "
				+ "JOIN SCALL_PAY_TRX SP ON SP.RAWID = BT.SCALL_PAY_TRX_RAWID WHERE SP.SCALL_GROUP_RAWID = ? AND SP.PARENT_RAWID = 14561", rawid));
		params[params.length - 3] = "x;011420";
		// Resending with time 011420 is refused with "-2".
		assertEquals("-2", sme(URL, params).getContentAsString());
	}

	@Test
	public void saveGroupContinueLeavesTheFlagsOfAnotherAcademysGroup() throws Exception
	{
		LocalDate last = paidGroup(14440, "031440");
		// Both the group and its pay row are moved to academy 14401, so the continue request
		// targets rows this login does not own.
		sql("UPDATE SCALL_GROUP_MST SET ACADEMY_RAWID = 14401 WHERE RAWID = 14440");
		sql("UPDATE SCALL_PAY_TRX SET ACADEMY_RAWID = 14401 WHERE RAWID = 14441");

		sme(URL, "method", "saveGroupContinue", "menu", "CB", "step", "S3", "step3_group_rawid", "14440", "step3_save", "14020_14011/a",
				"step3_timeids", "14030^031440", "step3_timeid", "x;031440", "continue_start_dt", last.plusWeeks(1).toString());

		// CONTINUE_YN must stay unset on both rows, so NVL reports "null null".
		assertEquals("null null", value("SELECT NVL(G.CONTINUE_YN, 'null') || ' ' || NVL(P.CONTINUE_YN, 'null') FROM SCALL_GROUP_MST G, SCALL_PAY_TRX P "
				+ "WHERE G.RAWID = 14440 AND P.RAWID = 14441"));
	}

	@Test
	public void autoContinueS4() throws Exception
	{
		// The expected first class is one week after the date paidGroup returns.
		LocalDate next = paidGroup(14570, "011520").plusWeeks(1);
		String rawid = sme(URL, "method", "autoContinueS3", "menu", "CB", "step", "S3", "search_group_rawid", "14570", "step3_group_info", "14020_14011/a")
				.getContentAsString().substring(1);

		// S4 needs the group created by S3 and answers ",1". The started booking then falls on
		// next at 15:20 with tutor 14030, and the group's START_DT moves to next.
		assertEquals(",1", sme(URL, "method", "autoContinueS4", "menu", "CB", "step", "S4", "search_group_rawid", rawid).getContentAsString());
		assertEquals(next + " 15:20:00 14030", value("SELECT TO_CHAR(BT.CALL_DT, 'YYYY-MM-DD HH24:MI:SS') || ' ' || CAST(BT.SCALL_TUTOR_RAWID AS INT) "
				+ "FROM SCALL_BOOKING_TIME_TRX BT JOIN SCALL_PAY_TRX SP ON SP.RAWID = BT.SCALL_PAY_TRX_RAWID WHERE SP.SCALL_GROUP_RAWID = ? "
				+ "AND BT.START_YN = 'Y' AND BT.DEL_YN = 'N'", rawid));
		assertEquals(next.toString(), value("SELECT TO_CHAR(START_DT, 'YYYY-MM-DD') FROM SCALL_GROUP_MST WHERE RAWID = ?", rawid));
	}

	@Test
	public void autoContinueS5() throws Exception
	{
		sql("INSERT INTO SCALL_GROUP_MST (RAWID, ACADEMY_RAWID, DEL_YN) VALUES (14580, 14000, 'N')");
		sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, SCALL_PRODUCT_RAWID, SCALL_GROUP_RAWID, DEL_YN, AC_PRICE) VALUES (14581, 14000, 14040, 14580, 'N', 1000)");
		for (int i = 0; i < 4; i++) {
			// For i = 0 to 3 the loop gives weeks 8, 8, 9 and 9 after MONDAY, at 15:40 for even i
			// and 15:50 for odd i. Contents are 14072, 14072, 14073 and 14073, and START_YN is 'Y'
			// only for even i.
			sql("INSERT INTO SCALL_BOOKING_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, CALL_DT, CONTENTS_RAWID, DEL_YN, START_YN) VALUES (?, 14581, ?, ?, 'N', ?)",
					14582 + i, MONDAY.plusWeeks(8 + i / 2) + (i % 2 == 0 ? " 15:40:00" : " 15:50:00"), 14072 + i / 2, i % 2 == 0 ? "Y" : "N");
		}

		assertEquals("Book One", sme(URL, "method", "autoContinueS5", "menu", "CB", "step", "S5", "search_group_rawid", "14580").getContentAsString());
		// Only the two started bookings are counted, so CALL_COUNT is 2 and TOT_PRICE is 2 ×
		// AC_PRICE 1000 = 2000.
		assertEquals("2 2000", value("SELECT CAST(CALL_COUNT AS INT) || ' ' || CAST(TOT_PRICE AS INT) FROM SCALL_PAY_TRX WHERE RAWID = 14581"));
	}
}
