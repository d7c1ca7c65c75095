/*
 * Routes member sign-up and the checks made before it to one of three DAOs, chosen by a user-type
 * code: "A" goes to the academy DAO, "T" and "AT" go to the tutor DAO, and "S" goes to the user
 * DAO. Each method builds a new DAO per call, so nothing but the logger is shared. Several lookups
 * add the franchise and org codes read from the AppConfig singleton. Almost every method catches
 * any exception, logs it and returns its default value; getAddressList does not.
 */
package com.garvetec.bizwork.member.service;

import com.garvetec.bizwork.common.dao.ZipCodeDAO;
import com.garvetec.bizwork.common.model.ZipCode;
import com.garvetec.bizwork.member.dao.AcademyMstDAO;
import com.garvetec.bizwork.member.dao.TutorMstDAO;
import com.garvetec.bizwork.member.dao.UserMstDAO;
import com.garvetec.bizwork.member.model.MemberMst;
import com.garvetec.core.config.AppConfig;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class JoinService {
	private Logger log = Logger.getLogger(getClass());
	
	/**
	 * "T" and "AT" share the tutor insert, and only that insert receives tutor_YN. With an
	 * unmatched type, or when the DAO throws, result stays false, so false covers both a failed
	 * insert and an insert never attempted.
	 */
	public boolean joinMember(MemberMst bean, String tutor_YN){
		boolean result = false;
		try {
			if(bean.getUserType().equals("A")){
				AcademyMstDAO dao = new AcademyMstDAO();
				result = dao.insertAcademyMst(bean);
			}else if(bean.getUserType().equals("T") || bean.getUserType().equals("AT")){
				TutorMstDAO dao = new TutorMstDAO();
				result = dao.insertTutorMst(bean, tutor_YN);
			}else if(bean.getUserType().equals("S")){
				UserMstDAO dao = new UserMstDAO();
				result = dao.insertUserMst(bean);
			}
		} catch (Exception e) {
			log.error(e);
		}
		
		return result;
	}
	
	/**
	 * If the lookup throws, the caller gets a fresh empty MemberMst rather than null. Otherwise
	 * the DAO's result is returned as is.
	 */
	public MemberMst getAcademyRawidByCode(String code){
		AcademyMstDAO dao = new AcademyMstDAO();
		MemberMst bean = new MemberMst();
		try {
			bean = dao.selectAcademyByCode(code, AppConfig.getInstance().getFranchiseCd(), AppConfig.getInstance().getOrgCd());
		} catch (Exception e) {
			log.error(e);
		}
		return bean;
		
	}
	
	public boolean checkId(String userType, String userId){
		// Starts true, unlike the other checks here, so an unknown type and a failed query both
		// return true.
		boolean result = true;
		try {
			if(userType.equals("A")){
				AcademyMstDAO dao = new AcademyMstDAO();
				result = dao.selectAcademyMstCheckId(userId);
			}else if(userType.equals("T") || userType.equals("AT")){
				TutorMstDAO dao = new TutorMstDAO();
				result = dao.selectTutorMstCheckId(userId);
			}else if(userType.equals("S")){
				UserMstDAO dao = new UserMstDAO();
				result = dao.selectUserMstCheckId(userId);
			}
		} catch (Exception e) {
			log.error(e);
		}
		
		return result;
	}
	
	public boolean checkJuminNumber(String userType, String jumin){
		boolean result = false;
		try {
			if(userType.equals("A")){
				AcademyMstDAO dao = new AcademyMstDAO();
				// The query is scoped by the franchise and org codes from AppConfig, so the same
				// value can pass under one configuration and fail under another.
				result = dao.selectAcademyMstCheckJuminNumber(jumin, AppConfig.getInstance().getFranchiseCd(), AppConfig.getInstance().getOrgCd());
			}else if(userType.equals("T") || userType.equals("AT")){
				TutorMstDAO dao = new TutorMstDAO();
				result = dao.selectTutorMstCheckJuminNumber(jumin, AppConfig.getInstance().getFranchiseCd(), AppConfig.getInstance().getOrgCd());
			}else if(userType.equals("S")){
				UserMstDAO dao = new UserMstDAO();
				result = dao.selectUserMstCheckJuminNumber(jumin, AppConfig.getInstance().getFranchiseCd(), AppConfig.getInstance().getOrgCd());
			}
		} catch (Exception e) {
			log.error(e);
		}
		
		return result;
	}


	/**
	 * Only type "S" is checked; every other type returns false without any query.
	 */
	public boolean checkIpin(String userType, String ipinInfo){
		boolean result = false;
		if(userType.equals("S")){
			UserMstDAO dao = new UserMstDAO();
			try {
				result = dao.selectUserMstCheckIpin(ipinInfo);
			} catch (Exception e) {
				log.error(e);
			}
		}
		return result;
	}


	/**
	 * Unlike checkJuminNumber, the franchise code here comes from the caller rather than
	 * AppConfig, and no org code is passed.
	 */
	public boolean checkPassword(String userType, String password, String rawid, String FranchiseCode){
		boolean result = false;
		try {
			if(userType.equals("S")){
				UserMstDAO dao = new UserMstDAO();
				result = dao.selectUserMstPasswordCheck(password, rawid, FranchiseCode);
			}else if(userType.equals("T") || userType.equals("AT")){
				TutorMstDAO dao = new TutorMstDAO();
				result = dao.selectTutorMstPasswordCheck(password, rawid, FranchiseCode);
			}else if(userType.equals("A")){
				AcademyMstDAO dao = new AcademyMstDAO();
				result = dao.selectAcademyPasswordCheck(password, rawid, FranchiseCode);
			}
		} catch (Exception e) {
			log.error(e);
		}
		
		return result;
	}

	public boolean userCpally_YnCheck(String rawid, String userType){
		System.out.println(userType);
		boolean result = false;
		try{
			if(userType.equals("S")){
				UserMstDAO dao = new UserMstDAO();
				String franChiseCd = AppConfig.getInstance().getFranchiseCd();
				// The configured franchise picks the query: "VT" and "YC" call different DAO
				// methods, and any other code leaves the result false. Type "A" is not handled and
				// also returns false.
				if(franChiseCd.equals("VT")){
					result = dao.userCpallyYnCheckVt(rawid);
				}
				else if(franChiseCd.equals("YC")){
					result = dao.userCpallyYnCheck(rawid);
				}
			}else if(userType.equals("T") || userType.equals("AT")){
				TutorMstDAO dao = new TutorMstDAO();
				result = dao.TutorCpallyYnCheck(rawid);
			}
		}catch(Exception e){
			log.error(e);
		}
		
		return result;
	}
	
	/**
	 * Always queries the user DAO, whatever the member's type.
	 */
	public MemberMst userDeleteYN(String rawid){
		MemberMst bean = new MemberMst();
		try {
			UserMstDAO dao = new UserMstDAO();
			bean = dao.userDeleteCheck(rawid);
		} catch (Exception e) {
			log.error(e);
		}
		return bean;
	}

	/**
	 * Nothing is caught here, so any exception from the zip-code DAO reaches the caller.
	 */
	public ArrayList<ZipCode> getAddressList(String dong){
		ZipCodeDAO dao = new ZipCodeDAO();
		return dao.selectZipCode(dong);
	}
	
	
}
