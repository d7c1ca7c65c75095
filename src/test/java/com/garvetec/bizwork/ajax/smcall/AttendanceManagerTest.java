/*
 * Checks the view_writing reply for a call whose writing has no tutor corrections, relying on
 * student 14011 from the shared fixture.
 */
package com.garvetec.bizwork.ajax.smcall;

import static org.junit.Assert.assertTrue;

import com.garvetec.bizwork.smcall.SMCallTestBase;

import org.junit.Test;

public class AttendanceManagerTest extends SMCallTestBase {

	@Test
	public void view_writingOfACallWithoutCorrections() throws Exception
	{
		sql("INSERT INTO CALL_TIME_MST (RAWID) VALUES (14800)");
		sql("INSERT INTO CALL_TUTOR_MST (RAWID, NAME) VALUES (14801, 'Jane')");
		// WRITING_YN N and no comment rows, so the comment and finish fields come back empty.
		sql("INSERT INTO CALL_TIME_TRX (RAWID, CALL_DT, CALL_TIME_RAWID, CALL_TUTOR_RAWID, USER_RAWID, WRITING_TITLE, WRITING_YN) "
				+ "VALUES (14802, DATE '2026-12-03', 14800, 14801, 14011, 'My <day>', 'N')");

		String xml = ajax("/ajax/smcall/AttendanceManager.ajax", "method", "view_writing", "enquiry_rawid", "14802").getContentAsString();

		assertTrue(xml, xml.contains("<USER_NAME>학생일(stu1_14)</USER_NAME>\n\t\t<CALL_TUTOR_NAME>Jane</CALL_TUTOR_NAME>\n\t\t<CALL_DT>2026-12-03</CALL_DT>"));
		// The < and > of the title are escaped in the XML.
		assertTrue(xml, xml.contains("<WRITING_TITLE>My &lt;day&gt;</WRITING_TITLE>\n\t\t<TUTOR_COMMENT></TUTOR_COMMENT>"));
		assertTrue(xml, xml.endsWith("<WRITE_FINISH_YN></WRITE_FINISH_YN>\n\t</WRITE>\n</RESULT>\n"));
	}
}
