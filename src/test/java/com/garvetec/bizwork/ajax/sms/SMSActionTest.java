/*
 * Checks the SMS remaining-count endpoint. It creates a server, an academy and an SMS account
 * holding 33 messages, logs in as that academy, and expects the count back as XML. It also expects
 * an empty body for a method name the endpoint does not handle.
 */
package com.garvetec.bizwork.ajax.sms;

import static org.junit.Assert.assertEquals;

import com.garvetec.core.control.ControllerTestBase;

import org.junit.Test;

public class SMSActionTest extends ControllerTestBase {

	@Test
	public void getRemainCount() throws Exception
	{
		sql("INSERT INTO SERVER_MST (RAWID, IP, DESCRIPTION) VALUES (15401, '127.0.0.1', 'localhost')");
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED) "
				+ "VALUES (15401, 'ajx_15', 'pw', '학원15', 'N', 'AC', 15401, 'Y')");
		sql("INSERT INTO SMS_ACADEMY_MST (RAWID, ACADEMY_RAWID, DEL_YN, REMAIN_COUNT) VALUES (15402, 15401, 'N', 33)");
		// The login comes after the inserts, so the session belongs to academy 15401, whose SMS
		// account holds the 33.
		sme("/member/LoginCommand.sme", "method", "login", "user_type", "A", "user_id", "ajx_15", "passwd", "pw");

		assertEquals("<RESULT>	<SMS remain_count=\"33\" /></RESULT>", ajax("/ajax/sms/SMSAction.ajax", "method", "get_remain_count").getContentAsString());
		// "remain" is not a method the endpoint answers, so the body is expected to be empty
		// rather than an error page.
		assertEquals("", ajax("/ajax/sms/SMSAction.ajax", "method", "remain").getContentAsString());
	}
}
