package com.garvetec.bizwork.shop.service;

import com.garvetec.bizwork.shop.dao.WritingAcademyMstDAO;
import com.garvetec.bizwork.shop.dao.WritingPayTrxDAO;
import com.garvetec.bizwork.shop.model.WritingPayTrx;
import com.garvetec.core.config.AppConfig;

import java.sql.Connection;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class WritingShopService {
	private Logger log = Logger.getLogger(getClass());

	/**
	 * 구매정보를 저장한다.
	 * @param bean WritingPayTrx
	 * @return
	 */
	public boolean buyWriting(WritingPayTrx bean) {
		boolean result = false;
		WritingPayTrxDAO dao = new WritingPayTrxDAO();
		try {
			result = dao.insertWritingPayTrx(bean);
		} catch (Exception e) {
			log.error(e);
		}

		return result;
	}

	/**
	 * 결제가 완료되었을 시 최종적으로 처리한다.
	 * @param lgdOid 주문번호
	 * @return
	 */
	public boolean payWriting(String lgdOid) {
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		Connection conn = null;
		boolean result = false;
		try {
			conn = das.beginTrans();
			WritingPayTrxDAO dao = new WritingPayTrxDAO(das, conn);
			WritingAcademyMstDAO mstDao = new WritingAcademyMstDAO(das, conn);
			WritingPayTrx bean = dao.selectWritingPayTrx(lgdOid);
			// 학원 정보 확인
			result = mstDao.selectWritingAcademyMst(bean.getAcademyRawid());
			if(result) {
				// 학원이 존재할 시 보유 횟수 업데이트
				result = mstDao.updateWritingAcademyMst(bean.getAcademyRawid(), bean.getWritingProductRawid());
			} else {
				// 학원이 없을 시 학원 정보 생성
				result = mstDao.insertWritingAcademyMst(bean);
			}
			if(result) {
				// 학원 정보가 처리되었을 시 결제 내역 업데이트
				result = dao.updateWritingPayTrx(lgdOid);
			}

			if(result) {
				das.commit(conn);
			} else {
				das.rollback(conn);
			}
		} catch (Exception e) {
			log.error(e);
			result = false;
			das.rollback(conn);
		}

		return result;
	}
}
