/*
 * Serves login, profile, account-recovery, withdrawal and profile-update requests for members,
 * admins and partners. Each method picks a DAO by user-type code, forwards the arguments and often
 * adds the franchise and org codes from the AppConfig singleton. The encoded-login methods
 * Base64-decode a string, split it on spaces and pass the tokens to the DAO in a fixed order. Most
 * methods catch any exception, log it and return a default (an empty bean, an empty list, false or
 * null). getUserReceiveMailbox, getAdminLoginInfo and isUseSmCall let exceptions propagate. Every
 * call builds its own DAO, so no state is kept between calls.
 */
package com.garvetec.bizwork.member.service;

import com.garvetec.bizwork.admin.dao.AdminMenuDAO;
import com.garvetec.bizwork.mailbox.dao.MailBoxTrxDAO;
import com.garvetec.bizwork.member.dao.AcademyMstDAO;
import com.garvetec.bizwork.member.dao.AdminMstDAO;
import com.garvetec.bizwork.member.dao.PartnerMstDAO;
import com.garvetec.bizwork.member.dao.TutorMstDAO;
import com.garvetec.bizwork.member.dao.UserMstDAO;
import com.garvetec.bizwork.member.model.AdminMst;
import com.garvetec.bizwork.member.model.MemberMst;
import com.garvetec.bizwork.member.model.PartnerMst;
import com.garvetec.bizwork.smcall.dao.CallUserPayTrxDAO;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.ServerTime;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class MemberService {
	private Logger log = Logger.getLogger(getClass());
	
	/**
	 * Runs the same lookup as JoinService.getAcademyRawidByCode, scoped by the configured
	 * franchise and org codes.
	 */
	public MemberMst getAcademyInfoByCode(String academyCode){
		AcademyMstDAO dao = new AcademyMstDAO();
		MemberMst bean = new MemberMst();
		try {
			bean = dao.selectAcademyByCode(academyCode, AppConfig.getInstance().getFranchiseCd(), AppConfig.getInstance().getOrgCd());
		} catch (Exception e) {
			log.error(e);
		}
		return bean;
	}

	
	/**
	 * The caller supplies only the id and password; the franchise and org codes come from
	 * AppConfig. The tutor variant below works the same way.
	 */
	public MemberMst getAcademyServerInfo(String userId, String passwd){
		AcademyMstDAO dao = new AcademyMstDAO();
		MemberMst bean = new MemberMst();
		
		try {
			bean = dao.selectAcademyServerInfo(AppConfig.getInstance().getFranchiseCd(), AppConfig.getInstance().getOrgCd(), userId, passwd);
		} catch (Exception e) {
			log.error(e);
		}
		
		return bean;
		
	}
	
	public MemberMst getTutorServerInfo(String userId, String passwd){
		TutorMstDAO dao = new TutorMstDAO();
		MemberMst bean = new MemberMst();
		
		try {
			bean = dao.selectTutorServerInfo(AppConfig.getInstance().getFranchiseCd(), AppConfig.getInstance().getOrgCd(), userId, passwd);
		} catch (Exception e) {
			log.error(e);
		}
		
		return bean;
		
	}
	
	public MemberMst getStudentServerInfo(boolean useCoupon, String userId, String passwd){
		UserMstDAO dao = new UserMstDAO();
		// Starts as null rather than an empty bean, so a failure returns null from this method
		// only.
		MemberMst bean = null;
		
		try {
			// The coupon query takes today's server date as an eight-digit yyyyMMdd string instead
			// of the org code.
			if(useCoupon){
				ServerTime cal = new ServerTime(); 
				String today = cal.getCurrentPatternDate("yyyyMMdd");
				bean = dao.selectUserServerInfoUseCoupon(
						AppConfig.getInstance().getFranchiseCd(), today, userId, passwd);
			}else{
				bean = dao.selectUserServerInfo(
						AppConfig.getInstance().getFranchiseCd(), AppConfig.getInstance().getOrgCd(), userId, passwd);
			}
		} catch (Exception e) {
			log.error(e);
		}
		
		return bean;
		
	}
	
	public MemberMst getTutorLoginInfo(String loginInfo){
		TutorMstDAO dao = new TutorMstDAO();
		
		// The decoded text needs at least three space-separated tokens. For example, "a b 7" gives
		// tmp {"a","b","7"}, and the DAO receives ("7","a","b"), third token first. An exception
		// while decoding or splitting is not caught because it happens before the try. A short
		// token array fails inside the try and yields an empty bean.
		String[] tmp = new String(Base64.decode(loginInfo)).split(" ");
		
		MemberMst bean = new MemberMst();
		
		try {
			bean = dao.selectTutorMst(tmp[2], tmp[0], tmp[1]);
		} catch (Exception e) {
			log.error(e);
		}
		
		return bean;
		
	}
	
	public ArrayList<MemberMst> getUserNoClass(int academyRawid){
		UserMstDAO dao = new UserMstDAO();
		ArrayList<MemberMst> noClass = new ArrayList<MemberMst>();
		
		try {
			noClass = dao.selectUserMstNoClass(academyRawid);
		} catch (Exception e) {
			log.error(e);
		}
		
		return noClass;
	}
	
	public int getUserReceiveMailbox(int userRawid, String userType){
		MailBoxTrxDAO dao = new MailBoxTrxDAO();
		
		return dao.selectMainBoxTrxCount(userRawid, userType);
	}
	
	public AdminMst getAdminLoginInfo(String userId, String passwd){
		AdminMstDAO dao = new AdminMstDAO();
		
		AdminMst bean = dao.selectAdminMstInfo(userId, passwd);
		
		// The menu list is loaded with the rawid of the admin just read, so the two DAO calls must
		// run in this order. Failures from either call reach the caller.
		bean.setAdminMenuList(new AdminMenuDAO().selectAdminMenuList(bean.getRawid()));
		
		return bean;
		
	}
	
	public PartnerMst getPartnerLoginInfo(String userId, String passwd){
		PartnerMstDAO dao = new PartnerMstDAO();
		
		PartnerMst bean = new PartnerMst();
		
		try {
			bean = dao.selectPartnerMst(userId, passwd);
		} catch (Exception e) {
			log.error(e);
		}
		
		return bean;
		
	}
	
	public MemberMst getAcademyLoginInfo(String loginInfo){
		AcademyMstDAO dao = new AcademyMstDAO();
		
		// Uses the same decoding and token order as getTutorLoginInfo, but queries the academy
		// DAO.
		String[] tmp = new String(Base64.decode(loginInfo)).split(" ");
		
		MemberMst bean = new MemberMst();
		
		try {
			bean = dao.selectAcademyMst(tmp[2], tmp[0], tmp[1]);
		} catch (Exception e) {
			log.error(e);
		}
		
		return bean;
		
	}
	
	/**
	 * Any type other than "A" or "S", unknown codes included, falls through to the tutor DAO.
	 * LostIDfind, modifyUserInfo, registerGameNickname and updateShareYn do the same.
	 */
	public MemberMst LostPASSWDfind(MemberMst bean,String userType)
	{
		MemberMst be_an = new MemberMst();
		try {
			if(userType.equals("A")){
				AcademyMstDAO dao = new AcademyMstDAO();
				be_an = dao.findAcademyPASS(bean);
			}else if(userType.equals("S")){
				UserMstDAO dao = new UserMstDAO();
				be_an = dao.selectUserPASSWD(bean);
			}else{
				TutorMstDAO dao = new TutorMstDAO();
				be_an = dao.findTutorPASSWD(bean);
			}
		}catch(Exception e){
			log.error(e);
		}
		return be_an;
	}
	
	public MemberMst LostIDfind(MemberMst bean, String userType)
	{
		MemberMst be_an = new MemberMst();
		try {
			if(userType.equals("A")){
				AcademyMstDAO dao = new AcademyMstDAO();
				be_an = dao.selectAcademyID(bean);
			}else if(userType.equals("S")){
				UserMstDAO dao = new UserMstDAO();
				be_an = dao.selectUserID(bean);
			}else{
				TutorMstDAO dao = new TutorMstDAO();
				be_an = dao.selectTutorID(bean);
			}	
		}catch(Exception e)
		{
			log.error(e);
		}
		return be_an;
	}

	public MemberMst getUserLoginInfo(String loginInfo){
		UserMstDAO dao = new UserMstDAO();
		
		String[] tmp = new String(Base64.decode(loginInfo)).split(" ");
		
		MemberMst bean = new MemberMst();
		
		try {
			System.out.println(AppConfig.getInstance().getProperty("custom.pay"));
			// The "custom.pay" setting picks the query. "C" uses the coupon query with today's
			// yyyyMMdd date and only the first two tokens. Any other value also passes tmp[2],
			// ahead of the other two tokens.
			if(AppConfig.getInstance().getProperty("custom.pay").equals("C")){
				bean = dao.selectUserServerInfoUseCoupon(AppConfig.getInstance().getFranchiseCd(), new ServerTime().getCurrentPatternDate("yyyyMMdd"), tmp[0], tmp[1]);
			}else{ 
				bean = dao.selectUserMst(AppConfig.getInstance().getFranchiseCd(), tmp[2], tmp[0], tmp[1]);
			}
		} catch (Exception e) {
			log.error(e);
		}
		
		return bean;
		
	}
	
	public boolean isUseSmCall(int userRawid){
		CallUserPayTrxDAO dao =  new CallUserPayTrxDAO();
		return dao.selectCallUserPayTrxUseYn(userRawid);
	}
	
	/**
	 * Only "A", "S", "T" and "AT" reach a DAO; any other type returns the empty bean without a
	 * query.
	 */
	public MemberMst getUserInfo(String userType, int userRawid){
		MemberMst bean = new MemberMst();
		
		try {
			if(userType.equals("A")){
				AcademyMstDAO dao = new AcademyMstDAO();
				bean = dao.selectAcademyMst(userRawid);
			}else if(userType.equals("S")){
				UserMstDAO dao = new UserMstDAO();
				bean = dao.selectUserMst(userRawid);
			}else if(userType.equals("T") || userType.equals("AT")){
				TutorMstDAO dao = new TutorMstDAO();
				bean = dao.selectTutorMst(userRawid);
			}
		} catch (Exception e) {
			log.error(e);
		}
		
		return bean;
	}
	
	
	/**
	 * "S" needs a single withdraw call. For "T" the history call runs only if the withdraw
	 * returned true, and the history result becomes the return value, so true means both
	 * succeeded. Every other type, "A" and "AT" included, returns false and changes nothing.
	 */
	public boolean DeleteMember(String rawid, String usertype)

	{
		boolean result = false;
		boolean resultHistory = false;
		try{
		if(usertype.equals("S"))
		{
			UserMstDAO dao = new UserMstDAO();
			result = dao.Usermemberwithdraw(rawid);
		}
		else if(usertype.equals("T"))
		{
			TutorMstDAO dao = new TutorMstDAO();
			result = dao.Tutormemberwithdraw(rawid);
			if(result == true)
			{
			result = dao.TutormemberwithdrawHistory(rawid);
			}
		}
		}catch(Exception e)
		{
			log.error(e);
		}
		return result;
	}
	
	public boolean modifyUserInfo(String userType, MemberMst bean){
		boolean result = false;
		try {
			if(userType.equals("A")){
				AcademyMstDAO dao = new AcademyMstDAO();
				result = dao.updateAcademyMst(bean);
			}else if(userType.equals("S")){
				UserMstDAO dao = new UserMstDAO();
				result = dao.updateUserMst(bean);
			}else{
				TutorMstDAO dao = new TutorMstDAO();
				result = dao.updateTutorMst(bean);
			}
		} catch (Exception e) {
			log.error(e);
		}
		return result;
	}
	
	/**
	 * The nickname check always goes through the academy DAO, whatever the member's type.
	 */
	public boolean checkGameNickname(String gameId){
		AcademyMstDAO dao = new AcademyMstDAO();
		boolean result = false;
		try {
			result = dao.selectMemberMstGameNickname(gameId);
		} catch (Exception e) {
			log.error(e);
		}
		return result;
	}
	
	public boolean registerGameNickname(String userType, int userRawid, String gameId){
		boolean result = false;
		try {
			if(userType.equals("A")){
				AcademyMstDAO dao = new AcademyMstDAO();
				result = dao.updateAcademyMstGameNickname(userRawid, gameId);
			}else if(userType.equals("S")){
				UserMstDAO dao = new UserMstDAO();
				result = dao.updateUserMstGameNickname(userRawid, gameId);
			}else{
				TutorMstDAO dao = new TutorMstDAO();
				result = dao.updateTutorMstGameNickname(userRawid, gameId);
			}
		} catch (Exception e) {
			log.error(e);
		}
		return result;
	}
	
	public ArrayList<MemberMst> getTutorNameList(int academyRawid){
		TutorMstDAO dao = new TutorMstDAO();
		ArrayList<MemberMst> list = new ArrayList<MemberMst>();
		try {
			list = dao.selectTutorMstName(academyRawid);
		} catch (Exception e) {
			log.error(e);
		}
		return list;
	}
	
	public boolean updateShareYn(String userType, int userRawid){
		boolean result = false;
		try {
			if(userType.equals("A")){
				AcademyMstDAO dao = new AcademyMstDAO();
				result = dao.updateAcademyMstShareYn(userRawid);
			}else if(userType.equals("S")){
				UserMstDAO dao = new UserMstDAO();
				result = dao.updateUserMstShareYn(userRawid);
			}else{
				TutorMstDAO dao = new TutorMstDAO();
				result = dao.updateTutorMstShareYn(userRawid);
			}
		} catch (Exception e) {
			log.error(e);
		}
		return result;
	}
}
