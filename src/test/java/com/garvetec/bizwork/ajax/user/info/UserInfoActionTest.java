/*
 * Checks that release_mobile clears a student's registered device. With no session it answers with
 * a script sending the browser to '/'. After a student logs in, it returns an alert and sets
 * MOBILE_IDS to null.
 */
package com.garvetec.bizwork.ajax.user.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garvetec.core.control.ControllerTestBase;

import org.junit.Test;

public class UserInfoActionTest extends ControllerTestBase {

	static final String U = "/ajax/user/info/UserInfoAction.ajax";

	@Test
	public void releaseMobile() throws Exception
	{
		// This first call runs before any login, so it exercises the no-session branch.
		assertTrue(ajax(U, "method", "release_mobile").getContentAsString().contains("location.href='/'"));

		sql("INSERT INTO SERVER_MST (RAWID, IP) VALUES (16700, '127.0.0.1')");
		sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED) VALUES (16700, 'u_aca_16', 'N', 'AC', 16700, 'Y')");
		// MOBILE_IDS starts with a device value, so the later null check shows that the call
		// removed it.
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, MOBILE_IDS, DEL_YN) VALUES (16701, 16700, 'u_stu_16', 'spw', '모바일', 'device-16', 'N')");
		// User type "S" logs in as the student row just inserted, with its own password.
		login("S", "u_stu_16", "spw");

		assertEquals("<RESULT>\n\t<ACTION>alert('등록된 모바일 기기가 삭제되었습니다.');</ACTION>\n</RESULT>\n", ajax(U, "method", "release_mobile").getContentAsString());
		assertNull(value("SELECT MOBILE_IDS FROM USER_MST WHERE RAWID = 16701"));
	}
}
