/*
 * Serves academy lookups by area and the join counselling posts: writing a post, paged listing,
 * reading a single post, and saving a reply. Each method creates its own DAO and scopes queries
 * with the franchise and organization codes from AppConfig. Exceptions are logged and not
 * rethrown, so a failure yields a default value: an empty list, false, a partly filled Paging, or
 * a new empty bean.
 */
package com.garvetec.bizwork.contract.service;

import com.garvetec.bizwork.common.model.Paging;
import com.garvetec.bizwork.contract.dao.JoinCounsellingTrxDAO;
import com.garvetec.bizwork.contract.model.JoinCounsellingTrx;
import com.garvetec.bizwork.member.dao.AcademyMstDAO;
import com.garvetec.bizwork.member.model.MemberMst;
import com.garvetec.core.board.config.BoardConfig;
import com.garvetec.core.config.AppConfig;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ContractService {
	private Logger log = Logger.getLogger(this.getClass());

	// 지역에 따른 학원 목록 받아오기
	public ArrayList<MemberMst> getAcademyListByArea(String areaCd) {
		AcademyMstDAO dao = new AcademyMstDAO();

		// Returned as is when the DAO throws, so callers see an empty list.
		ArrayList<MemberMst> list = new ArrayList<MemberMst>();
		try {
			list = dao.selectAcademyMstByArea(areaCd, 
			AppConfig.getInstance().getFranchiseCd(), AppConfig.getInstance().getOrgCd());
		} catch(Exception e) {
			log.error(e);
		}
		
		return list;
	}
	
	// 가맹 문의 글 내용 입력
	public boolean writeCounselling(JoinCounsellingTrx bean) {
		// Stays false when the insert throws, which callers cannot tell apart from a false result
		// returned by the DAO.
		boolean result = false;
		JoinCounsellingTrxDAO dao = new JoinCounsellingTrxDAO();

		try {
			result = dao.insertJoinCounsellingTrx(bean);
		} catch (Exception e) {
			log.error(e);
		}
		return result;
	}

	// 가맹문의 글 리스트를 페이지 단위로 받아오기
	public Paging<JoinCounsellingTrx> getCounsellingList(int currentPage) {
		JoinCounsellingTrxDAO dao = new JoinCounsellingTrxDAO();

		Paging<JoinCounsellingTrx> paging = new Paging<JoinCounsellingTrx>();
		try {
			// The page settings are set before the count query, so they are kept in the Paging
			// even if a later query throws.
			paging.setCurrentPage(currentPage);
			// Fixed at 10 here, while the rows per page come from BoardConfig.
			paging.setPagePerBlock(10);
			paging.setRowPerPage(BoardConfig.getInstance().getRowPerPage());
			// The count uses the same franchise and organization scope as the row query below, so
			// the total matches the rows being paged.
			paging.setTotalRow(
					dao.selectJoinCounsellingTrxTotalRow(
					AppConfig.getInstance().getFranchiseCd(), 
					AppConfig.getInstance().getOrgCd()));
			// Runs only if the count succeeded; it reads rowPerPage from BoardConfig again, so
			// both values must match the setting stored above.
			paging.setTrxList(
					dao.selectJoinCounsellingTrx(currentPage, 
					BoardConfig.getInstance().getRowPerPage(), 
					AppConfig.getInstance().getFranchiseCd(), 
					AppConfig.getInstance().getOrgCd()));
		} catch(Exception e) {
			log.error(e);
		}
		
		return paging;
	}
	
	// 문의 한개 글 받아오기
	public JoinCounsellingTrx getCounselling(int rawid) {
		JoinCounsellingTrxDAO dao = new JoinCounsellingTrxDAO();

		// Returned on failure; its String fields are "" and rawid is 0.
		JoinCounsellingTrx bean = new JoinCounsellingTrx();
		try {
			bean = dao.selectJoinCounsellingTrx(rawid);
		} catch(Exception e) {
			log.error(e);
		}
		
		return bean;
	}
	
	// 문의 답변 처리
	public boolean writeReply(JoinCounsellingTrx bean) {
		JoinCounsellingTrxDAO dao = new JoinCounsellingTrxDAO();
		boolean result = false; 

		try {
			// The whole bean is passed to the update, so it must carry the rawid of the post being
			// answered along with the reply fields.
			result = dao.updateJoinCounsellingTrx(bean);
		} catch (Exception e) {
			log.error(e);
		}

		return result;
	}
}
