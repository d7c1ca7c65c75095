/*
 * Calls the booking application endpoint for calls: login handling, time checks, free-time lists,
 * period calculation, the student picker, saving a booking, deleting unpaid drafts, paying from
 * academy cash and refunding paid bookings. @Before logs in as the academy for each test, and the
 * SMCallTestBase fixture supplies academy 14000, class 14021, the students, tutors 14030 and
 * 14031, books and cash row 14090. draft inserts three linked rows per booking at rawid, rawid + 1
 * and rawid + 2, so tests space their drafts four apart.
 */
package com.garvetec.bizwork.ajax.smcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.bizwork.smcall.SMCallTestBase;

import org.junit.Before;
import org.junit.Test;

public class SMCallApplicationTest extends SMCallTestBase {

	static final String URL = "/ajax/smcall/SMCallApplication.ajax";

	@Before
	public void login() throws Exception
	{
		loginAcademy();
	}

	/** An unpaid booking (draft) with one class row that the academy has not paid yet. */
	private void draft(int rawid, String timeid) throws Exception
	{
		// TOT_PRICE 1000 is the total the payment test passes.
		sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, SCALL_PRODUCT_RAWID, DEL_YN, PAY_YN, BOOKING_YN, TOT_PRICE, CALL_CLASS_CD) "
				+ "VALUES (?, 14000, 14040, 'N', 'N', 'Y', 1000, 'AC')", rawid);
		// Puts student 14012 of class 14021 on the draft.
		sql("INSERT INTO SCALL_USER_PAY_TRX (RAWID, SCALL_PAY_TRX_RAWID, CLASS_RAWID, USER_RAWID) VALUES (?, ?, 14021, 14012)", rawid + 1, rawid);
		// A started booking five weeks after MONDAY at 14:00 whatever the timeid.
		sql("INSERT INTO SCALL_BOOKING_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, SCALL_TIME_TIMEID, CALL_DT, START_YN) VALUES (?, ?, ?, ?, 'Y')",
				rawid + 2, rawid, timeid, MONDAY.plusWeeks(5) + " 14:00:00");
	}

	@Test
	public void withoutALoginEachCommandSaysSo() throws Exception
	{
		session = null; // a new session, without the login of login()
		// The three endpoints word the missing login differently: a SCRIPT message here, ERROR
		// elements from the other two.
		assertTrue(ajax(URL, "method", "get_user_list").getContentAsString().contains("<SCRIPT msg=\"로그인이 끊어졌습니다.\""));
		assertTrue(ajax(SMCallAppContinueTest.URL, "method", "get_continuable_list").getContentAsString().contains("<ERROR msg=\"로그인되어 있지 않습니다\""));
		assertTrue(ajax(SMCallMakeUpTest.URL, "method", "get_makeup_list").getContentAsString().contains("<ERROR msg=\"로그인이 끊어졌습니다.\""));
	}

	@Test
	public void verify_time() throws Exception
	{
		// Two type P times both go to tutor 14030, so SAME_TUTOR is Y.
		String xml = ajax(URL, "method", "verify_time", "call_type", "P", "select_time_list", "021400^041400", "period", "").getContentAsString();

		assertTrue(xml, xml.contains("<SAME_TUTOR>Y</SAME_TUTOR>\n\t<CLASS_INFO timeid=\"021400\" tutor_rawid=\"14030\" />\n\t<CLASS_INFO timeid=\"041400\" tutor_rawid=\"14030\" />"));
		// For type C the times go to tutors 14030 and 14031, so SAME_TUTOR is N, and 041400 comes
		// first in the reply.
		xml = ajax(URL, "method", "verify_time", "call_type", "C", "select_time_list", "011420^041400", "period", "").getContentAsString();
		assertTrue(xml, xml.contains("<SAME_TUTOR>N</SAME_TUTOR>\n\t<CLASS_INFO timeid=\"041400\" tutor_rawid=\"14030\" />\n\t<CLASS_INFO timeid=\"011420\" tutor_rawid=\"14031\" />"));
	}

	@Test
	public void refer_list() throws Exception
	{
		// The same off times, asked for call types C and V.
		String c = ajax(URL, "method", "refer_list", "call_type", "C", "am_off_time", "142000", "pm_off_time", "142000").getContentAsString();
		String v = ajax(URL, "method", "refer_list", "call_type", "V", "am_off_time", "142000", "pm_off_time", "142000").getContentAsString();

		// For C, 021420 has a use count of 2.
		assertTrue(c, c.contains("use_cnt=\"1\" timeid=\"011420\" />\n\t<TIME day_cd=\"02\" hour_cd=\"14\" minute_cd=\"20\" use_cnt=\"2\" timeid=\"021420\" />"));
		// For V the list starts at 011420.
		assertTrue(v, v.startsWith("<RESULT>\n\t<TIME day_cd=\"01\" hour_cd=\"14\" minute_cd=\"20\" use_cnt=\"1\" timeid=\"011420\" />"));
	}

	@Test
	public void refer_listOfFortyMinuteVideoClasses() throws Exception
	{
		// A 40-minute video class still lists 021420 with count 2.
		String xml = ajax(URL, "method", "refer_list", "call_type", "V", "class_minute", "40", "am_off_time", "142000", "pm_off_time", "142000")
				.getContentAsString();

		assertTrue(xml, xml.contains("<TIME day_cd=\"02\" hour_cd=\"14\" minute_cd=\"20\" use_cnt=\"2\" timeid=\"021420\" />"));
	}

	@Test
	public void update_period_info() throws Exception
	{
		// One weekly time and no end date give four classes; only the shape of the dates is
		// checked.
		String xml = ajax(URL, "method", "update_period_info", "select_time_list", "021400", "end_dt", "").getContentAsString();

		assertTrue(xml, xml.matches("<RESULT>\n\t<START_DT>[-0-9]{10}</START_DT>\n\t<END_DT>[-0-9]{10}</END_DT>\n\t<CLASS_CNT>4</CLASS_CNT>\n</RESULT>\n"));
	}

	@Test
	public void get_user_listOfStudentsWithAndWithoutClasses() throws Exception
	{
		// A third student in class 14021, with no booking.
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, NAME, DEL_YN) VALUES (14013, 14000, 'stu3_14', '학생삼', 'N')");
		sql("INSERT INTO CLASS_USER_LINK_MST (RAWID, CLASS_RAWID, USER_RAWID) VALUES (14053, 14021, 14013)");

		String xml = ajax(URL, "method", "get_user_list", "class_rawid", "14021").getContentAsString();

		// 14012 comes back DISABLED, and the new 14013 with an empty is_used.
		assertTrue(xml, xml.contains("<USER rawid=\"14012\" name=\"학생이(stu2_14)\" is_used=\"DISABLED\" "));
		assertTrue(xml, xml.contains("<USER rawid=\"14013\" name=\"학생삼(stu3_14)\" is_used=\"\" "));
		assertTrue(xml, xml.endsWith("</RESULT>\n"));
	}

	@Test
	public void save_call_pay() throws Exception
	{
		// class_user pairs class and student, timeids pairs tutor 14031 with timeid 031440 by ^,
		// and book_content lists book:content pairs joined by ^.
		String[] params = { "method", "save_call_pay", "class_user", "14021:14012", "timeids", "14031^031440", "book_content", "14060:14070^14060:14071",
				"period", MONDAY.plusDays(2) + " ~ " + MONDAY.plusDays(9), "call_type", "C", "call_com_cd", "SM", "class_minute", "20" };

		String xml = ajax(URL, params).getContentAsString();

		// The new pay row is found through its first booking, on MONDAY plus 2 days at 14:40.
		String rawid = value("SELECT CAST(SCALL_PAY_TRX_RAWID AS INT) FROM SCALL_BOOKING_TIME_TRX WHERE SCALL_TIME_TIMEID = '031440' AND CALL_DT = ?",
				MONDAY.plusDays(2) + " 14:40:00");
		assertTrue(xml, xml.contains("<SCALL_PAY_TRX_RAWID>" + rawid + "</SCALL_PAY_TRX_RAWID>\n\t<CALL_USER_CNT>1:1</CALL_USER_CNT>"));
		assertTrue(xml, xml.contains("<TOTAL_PRICE>2000</TOTAL_PRICE>\n\t<TOTAL_COUNT>2</TOTAL_COUNT>"));
		// Four weekly bookings under the new pay row.
		assertEquals("4", value("SELECT COUNT(*) FROM SCALL_BOOKING_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = ?", rawid));
		// Sending the same request again hits the duplicate-time check.
		assertTrue(ajax(URL, params).getContentAsString().contains("수업 시간이 중복된 학생이 있습니다."));
	}

	@Test
	public void delete_booking_timeAndDelete_all_bookingOfDrafts() throws Exception
	{
		// Three drafts at the same time, with rawids 14840, 14844 and 14848.
		draft(14840, "051400");
		draft(14844, "051400");
		draft(14848, "051400");

		// A single delete echoes the deleted rawid.
		assertTrue(ajax(URL, "method", "delete_booking_time", "scall_pay_trx_rawid", "14840").getContentAsString()
				.contains("<SCRIPT msg=\"선택한 예약 정보가 삭제되었습니다.\" delete_rawid=\"14840\""));
		assertTrue(ajax(URL, "method", "delete_all_booking", "scall_pay_trx_rawid_list", "14844,14848").getContentAsString()
				.contains("임시 저장된 모든 예약이 취소되었습니다."));
		// All three tables are checked for the rows at n, n + 1 and n + 2 of each draft.
		assertEquals("0", value("SELECT COUNT(*) FROM SCALL_PAY_TRX WHERE RAWID IN (14840, 14844, 14848)"));
		assertEquals("0", value("SELECT COUNT(*) FROM SCALL_BOOKING_TIME_TRX WHERE RAWID IN (14842, 14846, 14850)"));
		assertEquals("0", value("SELECT COUNT(*) FROM SCALL_USER_PAY_TRX WHERE RAWID IN (14841, 14845, 14849)"));
	}

	@Test
	public void application_completeAndTheSampleLimit() throws Exception
	{
		draft(14860, "041440");
		// Cash before the payment, for the comparison after it.
		int cash = Integer.parseInt(value("SELECT CAST(REMAIN_CASH AS INT) FROM ACADEMY_CASH_MST WHERE RAWID = 14090"));

		// check_sample_class answers APP_YN N for these rawids.
		assertTrue(ajax(URL, "method", "check_sample_class", "scall_pay_trx_rawid_list", "14860,14861,14862").getContentAsString()
				.contains("<APP_YN>N</APP_YN>"));
		// total_price equals the draft's TOT_PRICE of 1000.
		assertTrue(ajax(URL, "method", "application_complete", "scall_pay_trx_rawid", "14860", "total_price", "1000", "sample_class", "N")
				.getContentAsString().contains("<RESULT_CODE>1</RESULT_CODE>"));
		// Payment sets both PAY_YN and DISPLAY_YN to Y.
		assertEquals("YY", value("SELECT PAY_YN || DISPLAY_YN FROM SCALL_PAY_TRX WHERE RAWID = 14860"));
		// The cash drops by exactly the 1000 paid.
		assertEquals(Integer.toString(cash - 1000), value("SELECT CAST(REMAIN_CASH AS INT) FROM ACADEMY_CASH_MST WHERE RAWID = 14090"));
		// A use-type history row is linked to the booking.
		assertEquals("U", value("SELECT CASH_USE_TYPE_CD FROM ACADEMY_CASH_HST WHERE SCALL_PAY_TRX_RAWID = 14860"));
	}

	@Test
	public void delete_all_bookingOfClassesPaidTogether() throws Exception
	{
		// Two drafts on different days.
		draft(14870, "041440");
		draft(14874, "051440");
		String cash = value("SELECT CAST(REMAIN_CASH AS INT) FROM ACADEMY_CASH_MST WHERE RAWID = 14090");
		// Both are paid in one call, for 2000.
		ajax(URL, "method", "application_complete", "scall_pay_trx_rawid", "14870,14874", "total_price", "2000", "sample_class", "N");

		ajax(URL, "method", "delete_all_booking", "scall_pay_trx_rawid_list", "14870,14874");

		// Deleting both paid bookings returns the cash to its earlier amount and removes their
		// history rows.
		assertEquals(cash, value("SELECT CAST(REMAIN_CASH AS INT) FROM ACADEMY_CASH_MST WHERE RAWID = 14090"));
		assertEquals("0", value("SELECT COUNT(*) FROM ACADEMY_CASH_HST WHERE SCALL_PAY_TRX_RAWID IN (14870, 14874)"));
	}
}
