/*
 * Tests the membership info action: opening the edit form, checking the password, saving changes
 * for students, tutors and partners, preparing withdrawal, and settling a withdrawn student's
 * status. One academy with three students in different states, a tutor and a partner are seeded
 * once. Each test logs in first and reads the results from request attributes, mostly retVal
 * strings of the form {val:'…'}. The student whose password changes and the student who gets
 * deleted are not logged into by other tests.
 */
package com.garvetec.bizwork.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garvetec.core.control.ControllerTestBase;

import java.net.URLDecoder;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;

public class MembershipInfoActionTest extends ControllerTestBase {

	/**
	 * The single endpoint; the "method" parameter picks the operation.
	 */
	static final String I = "/member/MembershipInfoAction.sme";

	@BeforeClass
	public static void rows() throws Exception
	{
		MembershipInfoActionTest t = new MembershipInfoActionTest();
		t.sql("INSERT INTO SERVER_MST (RAWID, IP) VALUES (16100, '127.0.0.1')");
		t.sql("INSERT INTO ACADEMY_MST (RAWID, USER_ID, PASSWD, NAME, FRANCHISE_CD, ORGANIZATION_TYPE_CD, SERVER_RAWID, IS_USED, DEL_YN) "
				+ "VALUES (16100, 'i_aca_16', 'apw', '정보학원', 'N', 'AC', 16100, 'Y', 'N')");
		t.sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, USER_STATUS_CD, DEL_YN) VALUES (16101, 16100, 'i_stu1_16', 'spw1', '김정보', '01', 'N')");
		t.sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, USER_STATUS_CD, DEL_YN) VALUES (16102, 16100, 'i_stu2_16', 'spw2', '이정보', '05', 'N')");
		t.sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, USER_STATUS_CD, DEL_YN) VALUES (16103, 16100, 'i_stu3_16', 'spw3', '최정보', '01', 'N')");
		t.sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, EMAIL, TUTOR_STATUS_CD, DEL_YN) VALUES (16110, 16100, 'i_tut_16', 'tpw', '박정보', 'itut@example.com', '01', 'N')");
		t.sql("INSERT INTO PARTNER_MST (RAWID, USER_ID, PASSWD, NAME, DEL_YN) VALUES (16120, 'i_par_16', 'ppw', '정보파트너', 'N')");
	}

	@Test
	public void modifyInitWithoutLoginGoesToTheErrorPage() throws Exception
	{
		// Without a login the request ends on the error page with the login message.
		assertEquals("/common/error.jsp", sme(I, "method", "modify_init").getForwardedUrl());
		assertEquals("로그인을 해야 사용할 수 있습니다.", lastRequest.getAttribute("RESULT_MSG"));
	}

	@Test
	public void modifyInit() throws Exception
	{
		login("S", "i_stu1_16", "spw1");

		// The student form is picked by user type S.
		assertEquals("/new2014/common/template.jsp?viewURL=/new2014/membership/S_info.jsp", sme(I, "method", "modify_init").getForwardedUrl());
		List<?> info = (List<?>) lastRequest.getAttribute("memberInfo");
		assertEquals("i_stu1_16", ((LinkedHashMap<?, ?>) info.get(0)).get("user_id"));
		// The year list has 35 entries, the same count the join action's form gets.
		assertEquals(35, ((List<?>) lastRequest.getAttribute("year")).size());
	}

	@Test
	public void checkPasswd() throws Exception
	{
		login("T", "i_tut_16", "tpw");
		sme(I, "method", "check_passwd", "passwd", "tpw");
		// The answer is Y for the stored password tpw and N for anything else.
		assertEquals("{val:'Y'}", lastRequest.getAttribute("retVal"));
		sme(I, "method", "check_passwd", "passwd", "bad");
		assertEquals("{val:'N'}", lastRequest.getAttribute("retVal"));
	}

	@Test
	public void modify() throws Exception
	{
		login("S", "i_stu3_16", "spw3");
		// The email is built as user_email + "@" + userDomain, and the phone as userHp_01 +
		// userHp_02 + userHp_03, so 010, 1616 and 0001 give 01016160001.
		sme(I, "method", "modify", "user_type", "S", "member_rawid", "16103", "userId", "i_stu3_16", "passwd", "spw9", "grade", "E2",
				"user_email", "istu", "userDomain", "example.com", "userHp_01", "010", "userHp_02", "1616", "userHp_03", "0001");

		// val 1 means the change was saved; ACTION stays empty here, while the homepage test below
		// gets a link after it sets the session flags.
		assertEquals("{val:'1' , ACTION:''}", lastRequest.getAttribute("retVal"));
		assertEquals("spw9|E2|istu@example.com|01016160001", value("SELECT PASSWD || '|' || GRADE_CD || '|' || EMAIL || '|' || SHELNUM FROM USER_MST WHERE RAWID = 16103"));
		// The session's cell_number is refreshed with the new phone.
		assertEquals("01016160001", session.getAttribute("cell_number"));
	}

	@Test
	public void modifyOfATutorWithoutANewPasswordKeepsIt() throws Exception
	{
		sql("INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, TUTOR_STATUS_CD, DEL_YN) VALUES (16111, 16100, 'i_tut2_16', 'tpw2', '정강사', '01', 'N')");
		// The assertion reads USER_MST, so the tutor also needs a USER_MST row with the same rawid
		// and USER_TYPE_CD T.
		sql("INSERT INTO USER_MST (RAWID, ACADEMY_RAWID, USER_ID, PASSWD, NAME, USER_TYPE_CD, DEL_YN) VALUES (16111, 16100, 'i_tut2_16', 'tpw2', '정강사', 'T', 'N')");
		login("T", "i_tut2_16", "tpw2");
		// An empty passwd keeps the stored password: the row keeps tpw2 and only the phone
		// changes.
		sme(I, "method", "modify", "user_type", "T", "userId", "i_tut2_16", "name", "정강사", "passwd", "", "userHp_01", "010", "userHp_02", "1616", "userHp_03", "0003");

		assertEquals("{val:'1' , ACTION:''}", lastRequest.getAttribute("retVal"));
		assertEquals("tpw2|01016160003", value("SELECT PASSWD || '|' || SHELNUM FROM USER_MST WHERE RAWID = 16111"));
	}

	@Test
	public void modifyOfAPartnerAnswersOneWhenSaved() throws Exception
	{
		login("P", "i_par_16", "ppw");
		// The partner phone is built from tel_01 to tel_03, so 02 + 123 + 4567 gives 021234567 in
		// PARTNER_MST.
		sme(I, "method", "modify", "user_type", "P", "userId", "i_par_16", "passwd", "ppw2", "address1", "주소1", "tel_01", "02", "tel_02", "123", "tel_03", "4567");

		assertEquals("{val:'1' , ACTION:''}", lastRequest.getAttribute("retVal"));
		assertEquals("ppw2|주소1|021234567", value("SELECT PASSWD || '|' || ADDRESS1 || '|' || TEL_NUMBER FROM PARTNER_MST WHERE RAWID = 16120"));
	}

	@Test
	public void modifyBuildsThePartnerHomepageLinkWhenTheAcademySharesIt() throws Exception
	{
		login("S", "i_stu1_16", "spw1");
		// With these three attributes set, ACTION carries a partner homepage link, and academy_id
		// fills the group field of that link.
		session.setAttribute("academy_id", "i_aca_16");
		session.setAttribute("homepage_yn", "Y");
		session.setAttribute("homepage_share_yn", "Y");
		sme(I, "method", "modify", "user_type", "S", "member_rawid", "16101", "userId", "i_stu1_16", "passwd", "spw1",
				"userHp_01", "010", "userHp_02", "1616", "userHp_03", "0002");

		String retVal = (String) lastRequest.getAttribute("retVal");
		// ACTION begins with the link up to sminfo=, and retVal ends with "'}", which is why two
		// characters are cut from the end.
		String prefix = "{val:'1' , ACTION:'http://home.partner.example/cp/link/member_update.asp?sminfo=";
		assertTrue(retVal, retVal.startsWith(prefix));
		// The parameter is URL-encoded in EUC-KR and holds Base64 text.
		String sminfo = URLDecoder.decode(retVal.substring(prefix.length(), retVal.length() - 2), "euc-kr");
		// The decoded bytes are AES in ECB mode with PKCS5 padding. Decrypting them gives the
		// member's fields as an EUC-KR query string, with user_type 50 for a student and the phone
		// as saved.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("bizwork-aes-key1".getBytes("UTF-8"), "AES"));
		assertEquals("user_id=i_stu1_16&passwd=spw1&user_type=50&group=i_aca_16&user_name=김정보&user_hp=01016160002",
				new String(cipher.doFinal(Base64.getDecoder().decode(sminfo)), "EUC-KR"));
	}

	@Test
	public void deleteInit() throws Exception
	{
		login("T", "i_tut_16", "tpw");
		sme(I, "method", "delete_init");
		// For the tutor, the first memberInfo row carries the tutor's email.
		assertEquals("itut@example.com", ((LinkedHashMap<?, ?>) ((List<?>) lastRequest.getAttribute("memberInfo")).get(0)).get("email"));
	}

	@Test
	public void checkUserStatusDeletesOnlyAWithdrawnStudent() throws Exception
	{
		login("S", "i_stu1_16", "spw1");
		sme(I, "method", "check_user_status");
		// A student with status 01 is reported N, and nothing is deleted.
		assertEquals("{val:'N'}", lastRequest.getAttribute("retVal"));

		// Drops the first student's session before the second login.
		session = null;
		login("S", "i_stu2_16", "spw2");
		sme(I, "method", "check_user_status");
		// A student with status 05 is reported Y: the row moves to status 06 with DEL_YN Y, and
		// the session is invalidated.
		assertEquals("{val:'Y'}", lastRequest.getAttribute("retVal"));
		assertEquals("06|Y", value("SELECT USER_STATUS_CD || '|' || DEL_YN FROM USER_MST WHERE RAWID = 16102"));
		assertTrue(session.isInvalid());
	}
}
