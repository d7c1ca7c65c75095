/*
 * Tests the consent action through the front controller. is_consent reads WS_MEMBER_CONSENT_MST
 * and answers XML. consent_complete answers "true", sets the consent to Y and creates a MEMBER_MST
 * row named by join_id, linked to the USER_MST student through MEMBER_SMLINK_TRX. The student's
 * name, phones and email are copied over, and a birth date is taken from JUMIN_NUMBER.
 */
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

		// Student 16601 has CONSENT_YN 'Y', so the answer is true and echoes the rawid and user
		// type. Student 16602 has 'N', so the answer below holds only false.
		assertEquals("<RESULT>\n\t<value>true</value>\n\t<rawid>16601</rawid>\n\t<user_type>S</user_type>\n</RESULT>\n",
				sme("/smstore/ConsentAction.sme", "method", "is_consent", "user_type", "S", "user_rawid", "16601", "academy_rawid", "16600").getContentAsString());
		assertEquals("<RESULT>\n\t<value>false</value>\n</RESULT>\n",
				sme("/smstore/ConsentAction.sme", "method", "is_consent", "user_type", "S", "user_rawid", "16602", "academy_rawid", "16600").getContentAsString());
	}

	@Test
	public void consentComplete() throws Exception
	{
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, NAME, TELNUM, SHELNUM, EMAIL, JUMIN_NUMBER, DEL_YN) "
				+ "VALUES (16611, 16610, 'c_stu1_16', '동의학생', '0311112222', '01033334444', 's@example.com', '0003154234567', 'N')");
		// The second student has no phones, email or JUMIN_NUMBER, so the check below expects
		// BIRTH_DT to stay null. In Oracle mode, concatenating a null leaves "둘째학생|".
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, NAME, DEL_YN) VALUES (16612, 16610, 'c_stu2_16', '둘째학생', 'N')");

		for (String rawid : new String[] {"16611", "16612"}) {
			assertEquals("true", sme("/smstore/ConsentAction.sme", "method", "consent_complete", "user_type", "S", "user_rawid", rawid,
					"academy_rawid", "16610", "join_id", "sm" + rawid, "passwd", "pw" + rawid).getContentAsString());
			// No consent row for academy 16610 is inserted beforehand, so this Y has to come from
			// consent_complete itself.
			assertEquals("Y", value("SELECT CONSENT_YN FROM WS_MEMBER_CONSENT_MST WHERE USER_TYPE_CD = 'S' AND ACADEMY_RAWID = 16610 AND MEMBER_RAWID = " + rawid));
			// Exactly one link row must join the new member, found by its join_id, to the student
			// rawid, with member type S.
			assertEquals("1", value("SELECT COUNT(*) FROM MEMBER_SMLINK_TRX L JOIN MEMBER_MST M ON M.RAWID = L.MEMBER_RAWID "
					+ "WHERE M.MEMBER_ID = 'sm" + rawid + "' AND L.ACADEMY_RAWID = 16610 AND L.MEMBER_TYPE_CD = 'S' AND L.SM_MEMBER_RAWID = " + rawid));
		}
		// The password is stored as given. NAME, TELNUM, SHELNUM and EMAIL land in MEMBER_NAME,
		// PHONE_NUM, CELLPHONE_NUMBER and EMAIL. The first six digits 000315 come out as
		// 2000-03-15.
		assertEquals("pw16611|동의학생|0311112222|01033334444|s@example.com|2000-03-15",
				value("SELECT MEMBER_PW || '|' || MEMBER_NAME || '|' || PHONE_NUM || '|' || CELLPHONE_NUMBER || '|' || EMAIL || '|' || TO_CHAR(BIRTH_DT, 'YYYY-MM-DD') FROM MEMBER_MST WHERE MEMBER_ID = 'sm16611'"));
		assertEquals("둘째학생|", value("SELECT MEMBER_NAME || '|' || BIRTH_DT FROM MEMBER_MST WHERE MEMBER_ID = 'sm16612'"));
	}

	@Test
	public void consentCompleteKeepsABirthYearAfter2000() throws Exception
	{
		// Here the first six digits are 100515, and the expected birth date is 2010-05-15, not
		// 1910-05-15.
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, NAME, JUMIN_NUMBER, DEL_YN) VALUES (16613, 16610, 'c_stu3_16', '셋째학생', '1005154234567', 'N')");
		assertEquals("true", sme("/smstore/ConsentAction.sme", "method", "consent_complete", "user_type", "S", "user_rawid", "16613",
				"academy_rawid", "16610", "join_id", "sm16613", "passwd", "pw16613").getContentAsString());
		assertEquals("2010-05-15", value("SELECT TO_CHAR(BIRTH_DT, 'YYYY-MM-DD') FROM MEMBER_MST WHERE MEMBER_ID = 'sm16613'"));
	}
}
