package com.garvetec.bizwork.smstore;

import static org.junit.Assert.assertEquals;

import com.garvetec.core.control.ControllerTestBase;

import org.junit.Test;

public class ConsentActionTest extends ControllerTestBase {

	@Test
	public void isConsent() throws Exception
	{
		sql("INSERT INTO WS_MEMBER_CONSENT_MST (RAWID, MEMBER_RAWID, USER_TYPE_CD, CONSENT_YN, ACADEMY_RAWID) VALUES (16600, 16601, 'S', 'Y', 16600)");
		sql("INSERT INTO WS_MEMBER_CONSENT_MST (RAWID, MEMBER_RAWID, USER_TYPE_CD, CONSENT_YN, ACADEMY_RAWID) VALUES (16601, 16602, 'S', 'N', 16600)");

		assertEquals("<RESULT>\n\t<value>true</value>\n\t<rawid>16601</rawid>\n\t<user_type>S</user_type>\n</RESULT>\n",
				sme("/smstore/ConsentAction.sme", "method", "is_consent", "user_type", "S", "user_rawid", "16601", "academy_rawid", "16600").getContentAsString());
		assertEquals("<RESULT>\n\t<value>false</value>\n</RESULT>\n",
				sme("/smstore/ConsentAction.sme", "method", "is_consent", "user_type", "S", "user_rawid", "16602", "academy_rawid", "16600").getContentAsString());
	}
}
