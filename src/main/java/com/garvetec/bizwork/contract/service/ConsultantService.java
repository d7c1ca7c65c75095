/*
 * Reads consultant records through a new ConsultantMstDAO on every call. Each query is scoped by
 * the franchise code and organization code held in the AppConfig singleton. Exceptions are logged
 * and not rethrown, so on failure the list methods return an empty list and the login lookup
 * returns the criteria bean it built. Callers therefore cannot tell a failed query from an empty
 * result.
 */
package com.garvetec.bizwork.contract.service;

import com.garvetec.bizwork.contract.dao.ConsultantMstDAO;
import com.garvetec.bizwork.contract.model.ConsultantMst;
import com.garvetec.core.config.AppConfig;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ConsultantService {
	private Logger log = Logger.getLogger(this.getClass());

	/* 수도권 여부에 따라 담당자 목록 조회 */
	public ArrayList<ConsultantMst> getContranctInquiryNumber(boolean isCapital){
		ConsultantMstDAO dao = new ConsultantMstDAO();
		ArrayList<ConsultantMst> result = new ArrayList<ConsultantMst>();
		try {
			// The flag only picks which DAO query runs; both branches pass the same franchise and
			// organization codes.
			if (isCapital) {
				result = dao.selectConsultantMstCapital(AppConfig.getInstance().getFranchiseCd(), AppConfig.getInstance().getOrgCd()); 
			} else {
				result = dao.selectConsultantMstNotCapital(AppConfig.getInstance().getFranchiseCd(), AppConfig.getInstance().getOrgCd());
			}
		} catch (Exception e) {
			log.error(e);
		}

		// If the DAO threw, this is still the empty list created above.
		return result;
	}

	public ArrayList<ConsultantMst> getConsultantList() {
		ConsultantMstDAO dao = new ConsultantMstDAO();
		ArrayList<ConsultantMst> result = new ArrayList<ConsultantMst>();
		try {
			// Same scoping as the capital and non-capital queries, but with no area split.
			result = dao.selectConsultantMst(AppConfig.getInstance().getFranchiseCd(), AppConfig.getInstance().getOrgCd());
		} catch (Exception e) {
			log.error(e);
		}
		
		return result;
	}

	public ConsultantMst getConsultantLoginInfo(String userId, String passwd) {
		// Built as the lookup criteria: the caller's userId and passwd plus the configured
		// franchise and organization codes.
		ConsultantMst bean = new ConsultantMst();
		bean.setUserId(userId);
		bean.setPasswd(passwd);
		bean.setFranchiseCd(AppConfig.getInstance().getFranchiseCd());
		bean.setOrganizationTypeCd(AppConfig.getInstance().getOrgCd());

		ConsultantMstDAO dao = new ConsultantMstDAO();
		try {
			// Replaced by whatever the DAO returns; if the DAO throws, the criteria bean is
			// returned unchanged, with rawid 0 and the caller's password still set.
			bean = dao.selectConsultantMstLoginInfo(bean);
		} catch (Exception e) {
			log.error(e);
		}

		return bean;
	}

}
