/*
 * Records and checks a member's consent, and creates a linked account in a second database. The
 * constructor fixes the member, type and academy that is_consented looks up, while joinSMstore and
 * consentComplete use their own arguments. joinSMstore reads the profile through das and writes
 * through mysqlDAS, so setMysqlDAS must be called first. is_consented returns the member_rawid of
 * a consent row with CONSENT_YN 'Y', or 0 if there is none.
 */
package com.garvetec.bizwork.DAO;

import com.garvetec.bizwork.DBManager.DAManager;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class MemberConsentDAO{
	
	private String member_rawid = "";
	private String user_type = "";
	private String academy_rawid = "";
	private DAManager das = null;
	private DAManager mysqlDAS = null;
	private String sql = "";
	
	/** 동의 여부 확인에 쓰일 회원 정보 설정 */
	public MemberConsentDAO(DAManager das, String member_rawid, String user_type, String academy_rawid){
		this.member_rawid = member_rawid ;
		this.user_type = user_type ;
		this.academy_rawid = academy_rawid ;
		this.das = das ;
	}
	public void setMysqlDAS(DAManager das) {
		mysqlDAS = das;
	}
	/** SM스토어 회원가입 */
	public int joinSMstore(String academy_rawid, String user_rawid, String user_type, String join_id, String join_pw) {
		int iResult = 0 ;
		LinkedHashMap<Object, Object> memberInsertMap = new LinkedHashMap<Object, Object>();
		LinkedHashMap<Object, Object> memberLinkInsertMap = new LinkedHashMap<Object, Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		if(user_type.equals("S")) {
			// The seventh character of JUMIN_NUMBER, with hyphens removed, decides two values. For
			// 3, 4, 7 or 8 the first six digits get "20" prepended, otherwise "19". For 1 or 3 the
			// gender is 'M', otherwise 'F'. For example, digits starting 050312 with seventh digit
			// 3 give BIRTH_DT 2005-03-12 and 'M'. A null JUMIN_NUMBER gives '' for both.
			sql = "SELECT NAME, TELNUM, SHELNUM, EMAIL, \n"
					+"CASE \n"
					+"	 WHEN JUMIN_NUMBER IS NULL THEN '' \n"
					+"	 WHEN SUBSTR(REPLACE(JUMIN_NUMBER, '-', ''), 7, 1) IN (3, 4, 7, 8) THEN TO_CHAR(TO_DATE('20'||SUBSTR(JUMIN_NUMBER, 1, 6), 'YYYY-MM-DD'), 'YYYY-MM-DD') \n"
					+"	 ELSE TO_CHAR(TO_DATE('19'||SUBSTR(JUMIN_NUMBER, 1, 6), 'YYYY-MM-DD'), 'YYYY-MM-DD') \n"
					+"END BIRTH_DT, \n"
					+"CASE \n"
					+"	 WHEN JUMIN_NUMBER IS NULL THEN '' \n"
					+"	 WHEN SUBSTR(REPLACE(JUMIN_NUMBER, '-', ''), 7, 1) IN (1, 3) THEN 'M' \n"
					+"	 ELSE 'F' \n"
					+"END GENDER_CD \n"
					+"FROM USER_MST \n"
					+"WHERE RAWID = ? \n";
		}else if(user_type.equals("A")) {
			// The same columns come from ACADEMY_MST, with TEL_NUMBER and CELL_NUMBER aliased to
			// TELNUM and SHELNUM so the insert below reads one set of keys.
			sql = "SELECT NAME, TEL_NUMBER TELNUM, CELL_NUMBER SHELNUM, EMAIL, \n"
					+"CASE \n"
					+"	 WHEN JUMIN_NUMBER IS NULL THEN '' \n"
					+"	 WHEN SUBSTR(REPLACE(JUMIN_NUMBER, '-', ''), 7, 1) IN (3, 4, 7, 8) THEN TO_CHAR(TO_DATE('20'||SUBSTR(JUMIN_NUMBER, 1, 6), 'YYYY-MM-DD'), 'YYYY-MM-DD') \n"
					+"	 ELSE TO_CHAR(TO_DATE('19'||SUBSTR(JUMIN_NUMBER, 1, 6), 'YYYY-MM-DD'), 'YYYY-MM-DD') \n"
					+"END BIRTH_DT, \n"
					+"CASE \n"
					+"	 WHEN JUMIN_NUMBER IS NULL THEN '' \n"
					+"	 WHEN SUBSTR(REPLACE(JUMIN_NUMBER, '-', ''), 7, 1) IN (1, 3) THEN 'M' \n"
					+"	 ELSE 'F' \n"
					+"END GENDER_CD \n"
					+"FROM ACADEMY_MST \n"
					+"WHERE RAWID = ? \n";
		}else if(user_type.equals("AT") || user_type.equals("T")) {
			// TUTOR_MST rows supply no phone column here, so TELNUM is an empty literal.
			sql =  "SELECT NAME, '' TELNUM, SHELNUM, EMAIL, \n"
					+"CASE \n"
					+"	 WHEN JUMIN_NUMBER IS NULL THEN '' \n"
					+"	 WHEN SUBSTR(REPLACE(JUMIN_NUMBER, '-', ''), 7, 1) IN (3, 4, 7, 8) THEN TO_CHAR(TO_DATE('20'||SUBSTR(JUMIN_NUMBER, 1, 6), 'YYYY-MM-DD'), 'YYYY-MM-DD') \n"
					+"	 ELSE TO_CHAR(TO_DATE('19'||SUBSTR(JUMIN_NUMBER, 1, 6), 'YYYY-MM-DD'), 'YYYY-MM-DD') \n"
					+"END BIRTH_DT, \n"
					+"CASE \n"
					+"	 WHEN JUMIN_NUMBER IS NULL THEN '' \n"
					+"	 WHEN SUBSTR(REPLACE(JUMIN_NUMBER, '-', ''), 7, 1) IN (1, 3) THEN 'M' \n"
					+"	 ELSE 'F' \n"
					+"END GENDER_CD \n"
					+"FROM TUTOR_MST \n"
					+"WHERE RAWID = ? \n";
		}
		dataList.clear();
		dataList.add(user_rawid);
		// Only the first profile row is used. LinkedList.get(0) throws IndexOutOfBoundsException
		// when user_rawid matches no row.
		LinkedHashMap<Object, Object>  tempSMMemberInfo = (LinkedHashMap)((LinkedList)das.select(sql, dataList)).get(0) ;
		mysqlDAS.begin_tran();
		/* SM스토어 member 테이블 인서트 */
		memberInsertMap.put("member_id", join_id);
		memberInsertMap.put("member_pw", join_pw);
		memberInsertMap.put("phone_num", tempSMMemberInfo.get("telnum"));
		memberInsertMap.put("cellphone_number", tempSMMemberInfo.get("shelnum"));
		memberInsertMap.put("email", tempSMMemberInfo.get("email"));
		// birth_dt is left out of the insert when the query produced an empty string for it.
		if(!"".equals(tempSMMemberInfo.get("birth_dt"))) {
			memberInsertMap.put("birth_dt", tempSMMemberInfo.get("birth_dt"));
		}
		memberInsertMap.put("member_name", tempSMMemberInfo.get("name"));
		iResult = mysqlDAS.insert("member_mst", memberInsertMap);
		// If either insert returns zero or less, the open transaction is rolled back and that
		// value is returned, so the member_mst row is never committed without its link row.
		if(iResult <= 0) {
			mysqlDAS.rollback();;
			return iResult;
		}
		
		/* 위에서 추가된 멤버의 rawid 값 가져오기 */
		dataList.clear();
		// The new member's rawid is fetched back by member_id, and the first row returned is used
		// as the link's member_rawid.
		sql = "SELECT rawid FROM member_mst WHERE member_id = ?";
		dataList.add(join_id);
		LinkedList<Object> rowset = (LinkedList)mysqlDAS.select(sql, dataList);
		
		/* member 학원 link 인서트 */
		memberLinkInsertMap.put("member_rawid", ((LinkedHashMap)rowset.get(0)).get("rawid"));
		memberLinkInsertMap.put("academy_rawid", academy_rawid);
		memberLinkInsertMap.put("member_type_cd", user_type);
		memberLinkInsertMap.put("sm_member_rawid", user_rawid);
		iResult = mysqlDAS.insert("member_smlink_trx", memberLinkInsertMap);
		if(iResult <= 0) {
			mysqlDAS.rollback();;
			return iResult;
		}
		
		mysqlDAS.commit();
		return iResult;
	}
	
	/** 동의 완료 처리 */
	public int consentComplete(String user_rawid, String user_type, String academy_rawid) {
		int result = 0 ;
		LinkedHashMap<Object, Object> insertMap = new LinkedHashMap<Object, Object>();
		insertMap.put("RAWID+SEQ_WS_MEMBER_CONSENT_MST.NEXTVAL", null);
		insertMap.put("MEMBER_RAWID", user_rawid);
		insertMap.put("USER_TYPE_CD", user_type);
		insertMap.put("SIGNED_DT+SYSDATE", null);
		insertMap.put("CONSENT_YN", "Y");
		insertMap.put("ACADEMY_RAWID", academy_rawid);
		das.begin_tran();
		// The commit happens only when insert returns something other than -1. The insert's result
		// is returned in either case.
		if((result = das.insert("WS_MEMBER_CONSENT_MST", insertMap)) != -1) {
			das.commit();
		}
		return result;
	}
	
	/** 동의 여부 확인 */
	public int is_consented() {
		int iResult = 0 ; 
		LinkedList<String> dataList = new LinkedList<String>();
		sql = "SELECT MEMBER_RAWID FROM WS_MEMBER_CONSENT_MST \n"
				+"WHERE MEMBER_RAWID = ? AND USER_TYPE_CD = ? AND CONSENT_YN = ? AND ACADEMY_RAWID = ? \n";
		dataList.add(member_rawid);
		dataList.add(user_type);
		dataList.add("Y");
		dataList.add(academy_rawid);
		LinkedList<Object> rowset = (LinkedList) das.select(sql, dataList);
		
		/* 리스트에 값이 존재하면 member_rawid 반환, 없으면 0 */
		if(rowset.size() > 0) {
			iResult = Integer.parseInt(((LinkedHashMap)rowset.get(0)).get("member_rawid").toString()) ;
		}
		
		return iResult;
	}
	
}
