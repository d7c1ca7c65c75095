/*
 * Drives the smcall make-up ajax endpoint by sending a "method" parameter and checking the XML it
 * returns or the rows it changes. A fresh academy login runs before every test. The rawids used
 * here, such as 14212, 14260 and 14274, and the MONDAY date must already exist when each test
 * runs. Most expected dates are offsets from MONDAY, so the tests hold whatever week MONDAY falls
 * in.
 */
package com.garvetec.bizwork.ajax.smcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.bizwork.smcall.SMCallTestBase;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;

public class SMCallMakeUpTest extends SMCallTestBase {

	static final String URL = "/ajax/smcall/SMCallMakeUp.ajax";

	/**
	 * Runs before each test, so every ajax call carries an academy session.
	 */
	@Before
	public void login() throws Exception
	{
		loginAcademy();
	}

	@Test
	public void get_makeup_list() throws Exception
	{
		// Searching with type "C", the given text and week 4 must list pay row 14260 with one
		// supplementary class and must leave out row 14220.
		String xml = ajax(URL, "method", "get_makeup_list", "search_type", "C", "search_text", "초등B", "select_week", "4").getContentAsString();

		// No func_name is sent here, so the FUNCTION element carries the endpoint's own default
		// handler name.
		assertTrue(xml, xml.startsWith("<RESULT>\n\t<FUNCTION name=\"makeup_list_handler()\" />\n"));
		assertTrue(xml, xml.contains("<LIST rawid=\"14260\" supplementry_count=\"1\" user_name=\"(초등B)학생이[stu2_14]\" call_time_list=\"[Ann] 목14:00("));
		assertTrue(xml, !xml.contains("rawid=\"14220\""));
	}

	@Test
	public void get_class_time() throws Exception
	{
		// The func_name "a.b" comes back as "a.b()", so the caller's callback name is echoed with
		// parentheses appended.
		String xml = ajax(URL, "method", "get_class_time", "scall_pay_trx_rawid", "14260", "func_name", "a.b").getContentAsString();

		// MONDAY plus 3 days is the Thursday of that week, and it is expected as the first class
		// time, rawid 14270.
		assertTrue(xml, xml.startsWith("<RESULT>\n\t<FUNCTION name=\"a.b()\" />\n\t<CLASSTIME rawid=\"14270\" time=\"" + MONDAY.plusDays(3) + "\" "));
		assertTrue(xml, xml.contains("<CLASSTIME rawid=\"14276\" time=\"" + MONDAY.plusDays(24) + "\" "));
	}

	@Test
	public void save_makeup_classOnceOnly() throws Exception
	{
		// change_time holds two parts split by '^': 14031, the tutor rawid that get_schedule also
		// reports, and the time id 031420. Its last four digits, 1420, reappear as 14:20 in
		// CALL_DT.
		String xml = ajax(URL, "method", "save_makeup_class", "scall_time_trx_rawid", "14212", "select_date", MONDAY.plusDays(9).toString(),
				"change_time", "14031^031420", "func_name", "done").getContentAsString();

		assertTrue(xml, xml.contains("<FUNCTION name=\"done()\" />\n\t<RESULT_CODE>1</RESULT_CODE>"));
		assertEquals("031420 " + MONDAY.plusDays(9) + " 14:20:00", value("SELECT SCALL_TIME_TIMEID || ' ' || TO_CHAR(CALL_DT, 'YYYY-MM-DD HH24:MI:SS') FROM SCALL_TIME_TRX WHERE RAWID = 14212"));
		// Row 14213 is expected to end with time id 031430 and CHANGE_YN 'Y', so this save also
		// touches that following row.
		assertEquals("031430 Y", value("SELECT SCALL_TIME_TIMEID || ' ' || CHANGE_YN FROM SCALL_TIME_TRX WHERE RAWID = 14213"));
		// A second make-up save for row 14214 with the same change_time must return code -2
		// instead of 1.
		assertTrue(ajax(URL, "method", "save_makeup_class", "scall_time_trx_rawid", "14214", "select_date", MONDAY.plusDays(16).toString(),
				"change_time", "14031^031420").getContentAsString().contains("<RESULT_CODE>-2</RESULT_CODE>"));
	}

	@Test
	public void get_makeup_enquiry() throws Exception
	{
		// The deleted-time row records an original call on MONDAY plus 17 days, a Thursday two
		// weeks on, at 14:00.
		sql("INSERT INTO SCALL_DEL_TIME_TRX (RAWID, SCALL_TIME_TRX_RAWID, CALL_DT, DELETED_DT, CREATE_DT) VALUES (14900, 14274, ?, SYSDATE, SYSDATE)",
				MONDAY.plusDays(17) + " 14:00:00");
		// Today's date matches the SYSDATE written to DELETED_DT and CREATE_DT just above, so the
		// from/to range of today covers the new row.
		String today = LocalDate.now().toString();

		String xml = ajax(URL, "method", "get_makeup_enquiry", "from_dt", today, "to_dt", today, "sel_class_list", "14021", "sel_user_list", "14012",
				"search_type", "C", "txt_search_text", "", "func_name", "f").getContentAsString();

		// The date is followed by the weekday name and two spaces before the time, for example
		// "<date> THURSDAY  14:00".
		assertTrue(xml, xml.contains("<ITEM user_info=\"(초등B)학생이[stu2_14]\" ori_call_dt=\"" + MONDAY.plusDays(17) + " THURSDAY  14:00\" "));
	}

	@Test
	public void get_schedule() throws Exception
	{
		// The requested day is two weeks after MONDAY; tutors 14030 and 14031 are expected in time
		// order, from 14:00.
		String xml = ajax(URL, "method", "get_schedule", "func_name", "f", "scall_pay_trx_rawid", "14260", "select_day", MONDAY.plusWeeks(2).toString())
				.getContentAsString();

		assertTrue(xml, xml.startsWith("<RESULT>\n\t<FUNCTION name=\"f()\" />\n\t<SCHEDULE tutor_rawid=\"14030\" time=\"14:00\" timeid=\"011400\" />\n"
				+ "\t<SCHEDULE tutor_rawid=\"14031\" time=\"14:20\" timeid=\"011420\" />\n"));
		assertTrue(xml, xml.contains("<SCHEDULE tutor_rawid=\"14031\" time=\"15:00\" timeid=\"011500\" />"));
	}

	@Test
	public void get_makeup_calendar() throws Exception
	{
		LocalDate day = MONDAY.plusDays(10);

		// substring(0, 7) of an ISO date gives "yyyy-MM", so the calendar is requested for a whole
		// month.
		String xml = ajax(URL, "method", "get_makeup_calendar", "func_name", "f", "scall_pay_trx_rawid", "14260", "req_date", day.toString().substring(0, 7))
				.getContentAsString();

		// Splitting on "<DAY " yields one more piece than there are DAY elements, so a 31-day
		// month needs 32 pieces, which is 31 after subtracting one.
		assertEquals(day.lengthOfMonth(), xml.split("<DAY ").length - 1);
		// MONDAY plus 10 is a Thursday, reported as week 5. This fits numbering that starts with
		// Sunday as 1, as Saturday below is 7.
		assertTrue(xml, xml.contains("<DAY days=\"" + day + "\" off_yn=\"N\" off_name=\"null\" makeup_yn=\"Y\" week=\"5\" />"));
		// The Saturday check is skipped when day plus 2 falls in the next month, since the
		// calendar lists only the requested month.
		assertTrue(xml, xml.contains("<DAY days=\"" + day.plusDays(2) + "\" off_yn=\"N\" off_name=\"null\" makeup_yn=\"N\" week=\"7\" />")
				|| day.plusDays(2).getMonthValue() != day.getMonthValue());
	}
}
