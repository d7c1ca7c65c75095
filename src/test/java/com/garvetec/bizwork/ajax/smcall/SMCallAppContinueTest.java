/*
 * Calls the continuation endpoint for call bookings, which creates a child booking under an
 * existing one, and checks its XML and the rows it writes. Every test logs in as the academy first
 * through @Before, uses the pay, tutor and book rows of the SMCallTestBase fixture, and dates
 * bookings from its MONDAY. A func_name parameter is echoed back as a FUNCTION element with ()
 * appended.
 */
package com.garvetec.bizwork.ajax.smcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.bizwork.smcall.SMCallTestBase;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;

public class SMCallAppContinueTest extends SMCallTestBase {

	/**
	 * Also used by SMCallApplicationTest for its no-login check.
	 */
	static final String URL = "/ajax/smcall/SMCallAppContinue.ajax";

	@Before
	public void login() throws Exception
	{
		// Runs before each test, so every request carries an academy session.
		loginAcademy();
	}

	@Test
	public void get_continuable_list() throws Exception
	{
		// Two pay rows in one comma-separated value give one LIST element each.
		String xml = ajax(URL, "method", "get_continuable_list", "selected_scall_pay_trx_rawid", "14200,14260", "func_name", "show_list").getContentAsString();

		assertTrue(xml, xml.startsWith("<RESULT>\n\t<FUNCTION func_name=\"show_list()\" />\n"));
		assertTrue(xml, xml.contains("<LIST rawid=\"14200\" class_cnt=\"1\" user_info=\"[초등A]학생일(stu1_14)\" call_time=\"20\" />"));
		assertTrue(xml, xml.contains("<LIST rawid=\"14260\" class_cnt=\"1\" user_info=\"[초등B]학생이(stu2_14)\" call_time=\"20\" />"));
	}

	@Test
	public void get_app_time_info() throws Exception
	{
		// Passing the same rawid as the previous booking gives SAME_YN Y; timeid 031500 is day_cd
		// 03 followed by 15:00 without the colon.
		String xml = ajax(URL, "method", "get_app_time_info", "selected_scall_pay_trx_rawid", "14240", "prev_scall_pay_rawid", "14240",
				"func_name", "f").getContentAsString();

		assertTrue(xml, xml.contains("<CALL_TIME minute=\"20\" />\n\t<TUTOR rawid=\"14030\" />\n\t<TOTAL_COUNT>4</TOTAL_COUNT>\n"
				+ "\t<INFO day_cd=\"03\" time_info=\"15:00\" timeid=\"031500\" />\n\t<SAME_YN>Y</SAME_YN>"));
	}

	@Test
	public void get_contents_listOfABookWithoutContents() throws Exception
	{
		// Book 14061 lists its units; book 14999 has none, so only the FUNCTION element remains.
		assertTrue(ajax(URL, "method", "get_contents_list", "book_rawid", "14061", "func_name", "f").getContentAsString()
				.contains("<FUNCTION func_name=\"f()\" />\n\t<CONTENTS rawid=\"14074\" title=\"Unit 4\" />\n\t<CONTENTS rawid=\"14075\" title=\"Unit 5\" />\n</RESULT>"));
		assertEquals("<RESULT>\n\t<FUNCTION func_name=\"f()\" />\n</RESULT>\n",
				ajax(URL, "method", "get_contents_list", "book_rawid", "14999", "func_name", "f").getContentAsString());
	}

	@Test
	public void temp_save() throws Exception
	{
		// The period text is start ~ end, here MONDAY plus 2 to MONDAY plus 9 days.
		String period = MONDAY.plusDays(2) + " ~ " + MONDAY.plusDays(9);

		String xml = ajax(URL, "method", "temp_save", "scall_pay_trx_rawid", "14240", "period", period, "select_content_rawid", "14072,14073",
				"timeid", "031500", "call_type", "C", "func_name", "f").getContentAsString();

		// The new booking is the row whose PARENT_RAWID is 14240; the cast makes value return
		// plain integer text.
		String rawid = value("SELECT CAST(RAWID AS INT) FROM SCALL_PAY_TRX WHERE PARENT_RAWID = 14240");
		assertTrue(xml, xml.contains("<SCALL_PAY_TRX_RAWID>" + rawid + "</SCALL_PAY_TRX_RAWID>"));
		assertTrue(xml, xml.contains("<TIME_INFO>수15:00</TIME_INFO>"));
		// The parent is flagged as continued.
		assertEquals("Y", value("SELECT CONTINUE_YN FROM SCALL_PAY_TRX WHERE RAWID = 14240"));
		// Four bookings for tutor 14030 under the new row.
		assertEquals("4", value("SELECT COUNT(*) FROM SCALL_BOOKING_TIME_TRX WHERE SCALL_PAY_TRX_RAWID = ? AND SCALL_TUTOR_RAWID = 14030", rawid));
	}

	@Test
	public void del_app() throws Exception
	{
		// Builds a continued parent 14300 with an unpaid child 14820 holding one booking four
		// weeks ahead.
		sql("UPDATE SCALL_PAY_TRX SET CONTINUE_YN = 'Y' WHERE RAWID = 14300");
		sql("INSERT INTO SCALL_PAY_TRX (RAWID, ACADEMY_RAWID, PARENT_RAWID, DEL_YN, PAY_YN, CALL_CLASS_CD) VALUES (14820, 14000, 14300, 'N', 'N', 'AC')");
		sql("INSERT INTO SCALL_BOOKING_TIME_TRX (RAWID, SCALL_PAY_TRX_RAWID, SCALL_TIME_TIMEID, CALL_DT) VALUES (14821, 14820, '011500', ?)",
				MONDAY.plusWeeks(4) + " 15:00:00");

		String xml = ajax(URL, "method", "del_app", "scall_pay_trx_rawid", "14820", "func_name", "f").getContentAsString();

		assertTrue(xml, xml.contains("<RESULT_CODE>1</RESULT_CODE>\n\t<SCALL_PAY_RAWID>14820</SCALL_PAY_RAWID>"));
		assertEquals("0", value("SELECT COUNT(*) FROM SCALL_PAY_TRX WHERE RAWID = 14820"));
		assertEquals("0", value("SELECT COUNT(*) FROM SCALL_BOOKING_TIME_TRX WHERE RAWID = 14821"));
		// Deleting the child resets the parent's CONTINUE_YN to N.
		assertEquals("N", value("SELECT CONTINUE_YN FROM SCALL_PAY_TRX WHERE RAWID = 14300"));
	}

	@Test
	public void remain_point_check() throws Exception
	{
		// A price of 1 point; only pay_yn and app_point are checked, not the shortfall.
		String xml = ajax(URL, "method", "remain_point_check", "total_price", "1").getContentAsString();

		assertTrue(xml, xml.contains("<INFO pay_yn=\"Y\" lack_point=\""));
		assertTrue(xml, xml.contains("app_point=\"1\" />"));
	}

	@Test
	public void get_calendar() throws Exception
	{
		LocalDate start = MONDAY.plusWeeks(4);

		// req_month is the yyyy-MM prefix of the start date.
		String xml = ajax(URL, "method", "get_calendar", "func_name", "f", "scall_pay_trx_rawid", "14200", "timeid", "011420",
				"req_month", start.toString().substring(0, 7), "call_time", "20").getContentAsString();

		// One CALENDAR element per day: for a 30-day month the split gives 31 pieces, minus 1 is
		// 30.
		assertEquals(start.lengthOfMonth(), xml.split("<CALENDAR ").length - 1);
		// The first class day has status S; the blank attribute leaves two spaces before />.
		assertTrue(xml, xml.contains("<CALENDAR date=\"" + start + "\" week=\"2\" status=\"S\"  />"));
		// END_DT is three weeks after the start, the fourth weekly class.
		assertTrue(xml, xml.endsWith("<END_DT>" + start.plusWeeks(3) + "</END_DT>\n</RESULT>\n"));
	}

	@Test
	public void get_continue_schedule() throws Exception
	{
		String xml = ajax(URL, "method", "get_continue_schedule", "func_name", "f", "call_type", "C", "scall_pay_trx_rawid", "14260",
				"am_off_time", "140000", "pm_off_time", "140000").getContentAsString();

		// With both off times at 14:00, day 04 at 14:00 comes back with app_yn N and day 05 at
		// 14:00 with Y.
		assertTrue(xml, xml.contains("timeid=\"041400\" app_yn=\"N\" />\n\t<SCHEDULE day_cd=\"05\" hour_cd=\"14\" minute_cd=\"00\" timeid=\"051400\" app_yn=\"Y\" />"));
	}

	@Test
	public void temp_saveOfABookingWithClassesAhead() throws Exception
	{
		paidGroup(14650, "031540");
		// A period a month out, MONDAY plus 31 to 38 days.
		String period = MONDAY.plusDays(31) + " ~ " + MONDAY.plusDays(38);
		String[] params = { "method", "temp_save", "scall_pay_trx_rawid", "14651", "period", period, "select_content_rawid", "14072,14073",
				"timeid", "031540", "call_type", "C", "func_name", "f" };

		// Asking for timeid 031540, the same one used above, returns only the FUNCTION element.
		assertEquals("<RESULT>\n\t<FUNCTION func_name=\"f()\" />\n</RESULT>\n", ajax(URL, params).getContentAsString());
		// Index 9 holds the timeid value; 041440 asks for day 04 at 14:40 instead.
		params[9] = "041440";
		assertTrue(ajax(URL, params).getContentAsString().contains("<TIME_INFO>목14:40</TIME_INFO>"));
		// Two started bookings for tutor 14030 under children of 14651.
		assertEquals("2", value("SELECT COUNT(*) FROM SCALL_BOOKING_TIME_TRX BT JOIN SCALL_PAY_TRX SP ON SP.RAWID = BT.SCALL_PAY_TRX_RAWID "
				+ "WHERE SP.PARENT_RAWID = 14651 AND BT.SCALL_TUTOR_RAWID = 14030 AND BT.START_YN = 'Y'"));
	}
}
