/*
 * Reads and writes tutor accounts in TUTOR_MST, often joined with ACADEMY_MST and SERVER_MST, for
 * login, sign-up checks, ID and password lookup, profile edits and withdrawal. Most methods fill a
 * parameter list whose order must match the ? placeholders, then pass it to the inherited
 * ObjectDAO select or execute. Single-row reads are mapped into MemberMst by DASAssistant, and
 * lists by DASAssistant2. Write methods report success only when exactly one row changed.
 * selectTutorID also calls memberDAO to compare the academy's organization type with AppConfig.
 */
package com.garvetec.bizwork.member.dao;

import com.garvetec.bizwork.member.model.MemberMst;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant;
import com.garvetec.core.util.DASAssistant2;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

public class TutorMstDAO extends ObjectDAO{

	public TutorMstDAO() {
	}
	
	public TutorMstDAO(DAS3 das, Connection conn) {
		super(das, conn);
	}
	
	/**
	 * 튜터 서버정보조회
	 */
	public MemberMst selectTutorServerInfo(String franchiseCd, String orgCd, String userId, String passwd) throws Exception {
		MemberMst bean = null;
		LinkedList dataList = new LinkedList();;
		// LOGIN_TIME is SYSDATE plus 1/(24*60) of a day, which is one minute, formatted as
		// HH24MISS. Called at 14:30:05, it yields "143105". The academy must match both the
		// franchise and the organization type.
		String sql = 
				"SELECT " + 
				"'T' USER_TYPE, SM.IP SERVER_IP, SM.DESCRIPTION SERVER_DOMAIN, AM.IS_USED, TM.DEL_YN, TM.EMAIL, " + 
				"TO_CHAR(SYSDATE + (1 / (24*60)), 'HH24MISS') LOGIN_TIME, TM.TUTOR_STATUS_CD STATUS_CD, " + 
				"AM.FRANCHISE_CD, 'Y' PAY_YN " + 
				"FROM TUTOR_MST TM " + 
				"INNER JOIN ACADEMY_MST AM " + 
				"ON AM.RAWID = TM.ACADEMY_RAWID " + 
				"AND AM.FRANCHISE_CD = ? " + 
				"AND AM.ORGANIZATION_TYPE_CD = ? " +
				"INNER JOIN SERVER_MST SM " + 
				"ON SM.RAWID = AM.SERVER_RAWID " + 
				"WHERE TM.USER_ID = ? AND TM.PASSWD = ? "
		;
		
		// Both join conditions come before the WHERE clause, so the franchise and organization
		// codes are bound ahead of the user ID and password.
		dataList.add(franchiseCd);
		dataList.add(orgCd);
		dataList.add(userId);
		dataList.add(passwd);
		
		LinkedList rowset = this.select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		bean = da.getBean(MemberMst.class);
				
		return bean;
	}
	
	public MemberMst selectTutorMst(String loginTime, String userId, String passwd) throws Exception {
		MemberMst bean = null;
		LinkedList dataList = new LinkedList();;
		// LOGIN_TIME compares the current HH24MISS value with the stamp passed in. With "143105",
		// at 14:30:50 the result is 143050 - 143105 = -55, giving 'Y'. At 14:31:10 the result is
		// 5, which is greater than 0, giving 'N'. TEXTBOOK_USE_YN is 'Y' only while SYSDATE lies
		// within the academy's textbook membership start and end dates.
		String sql = 
				"SELECT " + 
				"'T' USER_TYPE, AM.RAWID ACADEMY_RAWID, TM.USER_ID,TM.SHELNUM, TM.PASSWD, AM.IS_USED, " +
				"TM.RAWID, TM.NAME, TM.TUTOR_AUTH_CD, " + 
				"CASE WHEN TO_CHAR(SYSDATE, 'HH24MISS') - ? > 0 THEN 'N' ELSE 'Y' END LOGIN_TIME, AM.FRANCHISE_CD" + 
				", TM.GAME_NICKNAME, AM.GAME_YN, " + 
				"CASE"+
				"\tWHEN AM.TEXTBOOK_MEMBER_START IS NOT NULL AND SYSDATE >= AM.TEXTBOOK_MEMBER_START AND " + 
				"\tSYSDATE <= AM.TEXTBOOK_MEMBER_END THEN 'Y'" + 
				"\tELSE 'N' END TEXTBOOK_USE_YN, " + 
				"TM.SHARE_YN, AM.ORGANIZATION_TYPE_CD, AM.CELL_NUMBER, TM.EMAIL, AM.CHARGE_TYPE_CD " +
				" FROM TUTOR_MST TM " + 
				"INNER JOIN ACADEMY_MST AM " + 
				"ON AM.RAWID = TM.ACADEMY_RAWID " + 
				"WHERE TM.USER_ID = ? AND TM.PASSWD = ? "
		;
		
		// loginTime is bound first because its placeholder sits in the SELECT list, ahead of the
		// two WHERE placeholders.
		dataList.add(loginTime);
		dataList.add(userId);
		dataList.add(passwd);
		
		LinkedList rowset = this.select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		bean = da.getBean(MemberMst.class);;
				
		return bean;
	}
	
	/**
	 * tutor insert
	 * Tutor_MstVO 값 TO 테이블
	 */
	public boolean insertTutorMst(MemberMst bean,String tutor_YN) throws Exception {
		boolean result = false;
		String query = "";
		
		LinkedList dataList = new LinkedList();
		
		/* tutor_YN 이 "YES" 가 아니면 아이디 앞에 'ys' 를 붙임 */
		if( tutor_YN.equals("YES")){
			query += " ? ";
		}else{
			// The comparison is case-sensitive, so "yes" also gets the prefix, and a null tutor_YN
			// throws NullPointerException. For example, "kim01" is stored as "yskim01".
			query += "'ys' || ?";
		}
		
		// RAWID comes from TUTOR_MST_SEQ. DEL_YN 'N', TUTOR_AUTH_CD '00', SHARE_YN 'N' and
		// CREATE_DT are fixed. The seven parameters below fill the remaining placeholders, and the
		// cell number goes into SHELNUM.
		String sql = "INSERT INTO TUTOR_MST (RAWID, ACADEMY_RAWID, NAME, USER_ID, PASSWD, DEL_YN, TUTOR_STATUS_CD, TUTOR_AUTH_CD, EMAIL, CREATE_DT, SHARE_YN, SHELNUM ) " +
					 "VALUES (TUTOR_MST_SEQ.NEXTVAL, ?, ?, "+query+" , ?, 'N', ?, '00', ? , SYSDATE, 'N', ? )";
		
		dataList.add(bean.getAcademyRawid());
		dataList.add(bean.getName());
		dataList.add(bean.getUserId());
		dataList.add(bean.getPasswd());
		dataList.add(bean.getTutorStatusCd());
		dataList.add(bean.getEmail());
		dataList.add(bean.getCellNumber());
		
		int cnt = this.execute(sql, dataList);
		result = (cnt==1?true:false);
		
		return result;
	}
	
	/**튜터 아이디중복체크
	 * @param userId 확인할 아이디값
	 */
	public boolean selectTutorMstCheckId(String userId) throws Exception {
		boolean result = true;
		
		LinkedList dataList = new LinkedList();
			String sql = "SELECT RAWID FROM TUTOR_MST WHERE USER_ID = ? ";
			dataList.add(userId);
			
			LinkedList rowset = this.select(sql, dataList);
			
			// True means at least one tutor already has this ID, so the ID is taken; false means
			// it is free.
			result = !rowset.isEmpty();	
		
		
		return result;
	}
	
	public boolean selectTutorMstPasswordCheck(String password,String rawid,String FranchiseCode) throws Exception {
		boolean result = true;
		LinkedList dataList = new LinkedList();;
		String sql = "SELECT PASSWD FROM TUTOR_MST WHERE RAWID = ? ";
		dataList.add(rawid);
		
		LinkedList rowset = this.select(sql, dataList);
		// An unknown RAWID counts as a password mismatch.
		if( rowset.isEmpty()){
			return false;
		}
		String str = rowset.toString();
		int strCount  = str.length();
		
		// rowset 문자열에서 PASSWD 값만 잘라냄
		String strPass = str.substring(9,strCount-2);
		if( strPass.equals(password)){
			result = true;
		}else{
			result = false;
		}
		
		
		return result;
	}

	public boolean tutormakeYN(int rawid) throws Exception {
		boolean result = true;
		
		LinkedList dataList = new LinkedList();
			String sql = "SELECT * FROM TUTOR_MST WHERE ACADEMY_RAWID = ? ";
			dataList.add(rawid);
			
			LinkedList rowset = this.select(sql, dataList);
			
			// True when the academy has at least one tutor row, whatever its DEL_YN or status.
			result = !rowset.isEmpty();	
		
		return result;
	}

	public boolean selectTutorMstCheckJuminNumber(String jumin,String franchiseCd,String organizationTypeCd) throws Exception {
		boolean result = true;
		LinkedList dataList = new LinkedList();
			String sql = "SELECT RAWID FROM TUTOR_MST WHERE JUMIN_NUMBER = ? AND ACADEMY_RAWID IN " + 
					"(SELECT RAWID FROM ACADEMY_MST WHERE FRANCHISE_CD = ? AND ORGANIZATION_TYPE_CD = ? )";
			dataList.add(jumin);
			dataList.add(franchiseCd);
			dataList.add(organizationTypeCd);
			LinkedList rowset = this.select(sql, dataList);
			
			// True when this resident number already belongs to a tutor in any academy with the
			// given franchise and organization type.
			result = !rowset.isEmpty();	
		
		return result;
	}

	public MemberMst selectTutorMst(int rawid) throws Exception {
		MemberMst bean = new MemberMst();
		LinkedList dataList = new LinkedList();

		String sql = "SELECT TM.RAWID, TM.NAME, TM.ACADEMY_RAWID, TM.SEX_CD, TM.ADDRESS1, TM.ADDRESS2, TM.USER_ID, TM.PASSWD, TM.DEL_YN, "
				+ "TM.TUTOR_STATUS_CD, TM.TUTOR_AUTH_CD, TM.EMAIL, TM.JUMIN_NUMBER, TM.ACADEMY_TYPE_CD, TM.CREATE_DT, TM.GAME_NICKNAME, TM.OH_CODE, TM.SHARE_YN, "
				+ "AM.NAME ACADEMY_NAME ,TM.SHELNUM " 
				+ "FROM TUTOR_MST TM " 
				+ "INNER JOIN ACADEMY_MST AM ON AM.RAWID = TM.ACADEMY_RAWID "
				+ "WHERE TM.RAWID = ? ";
		dataList.add(rawid);

		LinkedList rowset = this.select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		// Replaces the empty bean created above with the mapped row, which also carries the
		// academy's NAME as ACADEMY_NAME.
		bean = da.getBean(MemberMst.class);
		
		return bean;
	}
	
	/*
	 * 튜터 정보 업데이트 - 회원 정보 수정
	*/
	public boolean updateTutorMst(MemberMst bean) throws Exception{
		
		LinkedList dataList = new LinkedList();
		
		// Only the password, email and SHELNUM change, and the bean's cell number supplies
		// SHELNUM.
		String sql = "UPDATE TUTOR_MST SET PASSWD = ?, " 
				+ "EMAIL = ? ,SHELNUM = ?"
				+ "WHERE RAWID = ? ";
		
		dataList.add(bean.getPasswd());
		dataList.add(bean.getEmail());
		dataList.add(bean.getCellNumber());
		dataList.add(bean.getRawid());
		
		int iResult = this.execute(sql, dataList);
		
		return iResult == 1;
	}
	
	public boolean Tutormemberwithdraw( String  userRawid ) throws Exception {
		LinkedList dataList = new LinkedList();
		
		String sql = "UPDATE TUTOR_MST SET DEL_YN = 'Y' ,TUTOR_STATUS_CD = '02' WHERE RAWID = ? ";

		dataList.add(userRawid);
		
		// This method does not use the inherited execute. It opens a new DAS3, so any DAS3 and
		// Connection given to the two-argument constructor are not used here. DEL_YN becomes 'Y'
		// and the status becomes '02'.
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		int iResult = das.execute(null, sql, dataList);
		
		return iResult == 1;
	}
	
	public boolean TutormemberwithdrawHistory(String userRawid) throws Exception {
		LinkedList dataList = new LinkedList();;
		
		// Copies the tutor's current row into WITHDRAW_MEMBER_TRX with type 'T' and the current
		// date. If it runs after Tutormemberwithdraw, the recorded status is '02'. An unknown
		// RAWID copies nothing, so the method returns false.
		String sql = 
			  "INSERT INTO WITHDRAW_MEMBER_TRX (RAWID,WITHDRAW_DT,USER_TYPE_CD,ACADEMY_RAWID,NAME,USER_ID,PASSWD,USER_STATUS_CD,EMAIL,CREATE_DT,GAME_NICKNAME,OH_CODE) " + 
			  "(SELECT SEQ_WITHDRAW_MEMBER_TRX.NEXTVAL,SYSDATE,'T',TM.ACADEMY_RAWID,TM.NAME,TM.USER_ID,TM.PASSWD,TM.TUTOR_STATUS_CD,TM.EMAIL,TM.CREATE_DT,TM.GAME_NICKNAME,TM.OH_CODE  " +
			  "FROM TUTOR_MST TM WHERE RAWID = ?)";
			  

		dataList.add(userRawid);
		
		int cnt = this.execute(sql, dataList);
		
		return cnt == 1;
	}
	
	/**
	 * 튜터 게임아이디 추가
	 */
	public boolean updateTutorMstGameNickname(int userRawid, String gameId) throws Exception {
		int iResult = 0;
		
		LinkedList dataList = new LinkedList();
		
		String sql = "UPDATE TUTOR_MST SET GAME_NICKNAME = ? "
				+ "WHERE RAWID = ? ";
		
		dataList.add(gameId);
		dataList.add(userRawid);
		
		iResult = this.execute(sql, dataList);
		
		return iResult == 1;
	}
	
	public ArrayList<MemberMst> selectTutorMstName(int academyRawid) throws Exception{
		ArrayList<MemberMst> tutorList = new ArrayList();
		LinkedList dataList = new LinkedList();
		
		// Returns only active tutors (status '01') in name order, and each MemberMst has just
		// RAWID, USER_ID and NAME filled.
		String sql = "SELECT RAWID, USER_ID, NAME FROM TUTOR_MST "
				+ "WHERE ACADEMY_RAWID = ? AND TUTOR_STATUS_CD = '01' ORDER BY NAME "; 
		
		dataList.add(academyRawid);
		
		LinkedList rowset = this.select(sql, dataList);
		DASAssistant2 da = new DASAssistant2(rowset, MemberMst.class);
		tutorList = da.getList();
		
		return tutorList;
	}
	
	
	public MemberMst findTutorPASSWD(MemberMst bean) throws Exception {
		MemberMst be_an = new MemberMst();
		LinkedList dataList = new LinkedList();
		
		String sql = "SELECT TM.ACADEMY_RAWID,TM.USER_ID,TM.EMAIL,TM.PASSWD " + 
			         "FROM TUTOR_MST TM "+
					 " JOIN ACADEMY_MST AM ON AM.RAWID = TM.ACADEMY_RAWID "+						
					 " WHERE TM.NAME = ? AND TM.EMAIL = ? AND  TM.USER_ID = ?  AND TM.SHELNUM = ?" +
					 "  and am.franchise_cd = ?  AND am.organization_type_cd = ? ";
		dataList.add(bean.getName());
		dataList.add(bean.getEmail());
		dataList.add(bean.getUserId());
		dataList.add(bean.getShelnum());
		// The franchise and organization codes come from AppConfig, not from the bean. The name,
		// email, user ID and SHELNUM must all match exactly.
		dataList.add( AppConfig.getInstance().getFranchiseCd());
		dataList.add( AppConfig.getInstance().getOrgCd());

		LinkedList rowset = this.select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		be_an = da.getBean(MemberMst.class);
				
		return be_an;
	}
	
	
	public MemberMst selectTutorID(MemberMst bean) throws Exception {
		MemberMst be_an = new MemberMst();
		LinkedList dataList = new LinkedList();;
		
		String sql =   "SELECT TM.ACADEMY_RAWID,TM.USER_ID,TM.EMAIL " +
			           "FROM TUTOR_MST TM "+
					   " JOIN ACADEMY_MST AM ON AM.RAWID = TM.ACADEMY_RAWID "+
					   " WHERE TM.NAME = ? AND TM.EMAIL = ? AND TM.SHELNUM = ?" +
					   "  and am.franchise_cd = ?  AND am.organization_type_cd = ? ";
			  
		dataList.add(bean.getName());
		dataList.add(bean.getEmail());
		dataList.add(bean.getShelnum());
		dataList.add( AppConfig.getInstance().getFranchiseCd());
		dataList.add( AppConfig.getInstance().getOrgCd());

		LinkedList rowset = this.select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		be_an = da.getBean(MemberMst.class);
			
		int rawid = be_an.getAcademyRawid();
		memberDAO dao = new memberDAO();
		
		boolean YN = dao.check_franchiseCd(rawid);		
		// When the academy's organization type differs from AppConfig's, USER_ID is blanked.
		// PASSWD is blanked as well, though this query never selects it.
		if( YN == false){
			be_an.setPasswd("");
			be_an.setUserId("");
		}
				
		return be_an;
	}
	
	/**	
	 * 튜터 상태코드(TUTOR_STATUS_CD)가 '01'이면 true
	 * @param userRawid 튜터 RAWID
	 */
	public boolean TutorCpallyYnCheck(String userRawid) throws Exception {
		 LinkedList dataList = new LinkedList();
		 boolean result = false;
			String sql =  "SELECT TUTOR_STATUS_CD FROM TUTOR_MST WHERE RAWID = ?  ";
			dataList.add(userRawid);
			
			LinkedList rowset = this.select(sql, dataList);
			String str = rowset.toString();
			int strCount  = str.length();
			
			// rowset 문자열에서 TUTOR_STATUS_CD 값만 잘라냄
			if( strCount > 18 ){
				// Skips the first 18 characters of the list's string form and the last 2. If the
				// row prints as [{TUTOR_STATUS_CD=01}], this yields "01". An empty rowset prints
				// as "[]", so the result stays false.
				String strPass = str.substring(18,strCount-2);
				if( strPass.equals("01")){
					result = true;
				}else{
					result = false;
				}
			}
			
			
		return result;
	}
	
	/**
	 * 튜터 SHARE_YN 'Y' 설정
	 */
	public boolean updateTutorMstShareYn(int userRawid) throws Exception {
		int iResult = 0;
		
		LinkedList dataList = new LinkedList();
		
		// New tutors get SHARE_YN 'N' from insertTutorMst. This sets it to 'Y' and returns true
		// only when exactly one row matched.
		String sql = "UPDATE TUTOR_MST SET SHARE_YN = 'Y' "
				+ "WHERE RAWID = ? ";
		
		dataList.add(userRawid);
		
		iResult = this.execute(sql, dataList);
		
		return iResult == 1;
	}

}
