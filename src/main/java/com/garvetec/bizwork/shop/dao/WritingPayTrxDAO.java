/*
 * Records purchases in WRITING_PAY_TRX and tracks whether each one has been paid, using the order
 * number LGD_OID as the lookup key. A purchase is inserted unpaid with PAY_YN 'N'. Later the same
 * order number loads it back as a WritingPayTrx and marks it paid with PAY_DT. Each method fills a
 * positional parameter list matching the ? placeholders and runs it through the inherited select
 * or execute.
 */
package com.garvetec.bizwork.shop.dao;

import com.garvetec.bizwork.shop.model.WritingPayTrx;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant2;

import java.sql.Connection;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

/**
 * WritingPayTrx 객체에 대한 디비 작업을 처리한다.
 */
public class WritingPayTrxDAO extends ObjectDAO {

    /**
     * 기본 생성자
     */
    public WritingPayTrxDAO() {
            super();
    }

    /**
     * 트렌젝션 서비스에서 사용하기 위한 생성자
     * @param das
     * @param conn
     */
    public WritingPayTrxDAO(DAS3 das, Connection conn) {
            super(das, conn);
    }

    /**
     * 구매정보를 저장한다.
     * @param bean
     * @return
     * @throws Exception
     */
    public boolean insertWritingPayTrx(WritingPayTrx bean) throws Exception {
        LinkedList dataList = new LinkedList();
        // WRITING_CHECK_COUNT is copied from the product row at insert time, not taken from the
        // bean. The stored purchase therefore keeps the count the product had when it was bought.
        String sql = "INSERT INTO WRITING_PAY_TRX (RAWID, WRITING_PRODUCT_RAWID, CREATE_DT, DEL_YN, PAY_YN, ACADEMY_RAWID, " +
                     "REQ_RAWID, USER_TYPE, REQ_NAME, WRITING_CHECK_COUNT, LGD_OID) VALUES (SEQ_WRITING_PAY_TRX.NEXTVAL, ?, SYSDATE, 'N', 'N', ?, ?, ?, ?, " +
                     "(SELECT WRITING_CHECK_COUNT FROM WRITING_PRODUCT_MST WHERE RAWID = ? ), ?)";
        // There are seven values in placeholder order; the product id appears first and again
        // sixth, for the count subquery.
        dataList.add(bean.getWritingProductRawid());
        dataList.add(bean.getAcademyRawid());
        dataList.add(bean.getReqRawid());
        dataList.add(bean.getUserType());
        dataList.add(bean.getReqName());
        dataList.add(bean.getWritingProductRawid());
        dataList.add(bean.getLgdOid());
        int iResult = execute(sql, dataList);
        // True only when exactly one row was inserted.
        return iResult == 1;
    }

    /**
     * 결제완료 후 정보를 업데이트한다.
     * @param lgdOid
     * @return
     * @throws Exception
     */
    public boolean updateWritingPayTrx(String lgdOid) throws Exception {
        LinkedList dataList = new LinkedList();
        // Every row with this LGD_OID is set to paid. The method returns true only when exactly
        // one row matched, so the caller decides whether to roll back otherwise.
        String sql = "UPDATE WRITING_PAY_TRX SET PAY_YN = 'Y', PAY_DT = SYSDATE "+
                     "WHERE LGD_OID = ? ";
        dataList.add(lgdOid);
        int iResult = execute(sql, dataList);
        return iResult == 1;
    }

    /**
     * 구매정보를 가져온다.
     * @param lgdOid
     * @return
     * @throws Exception
     */
    public WritingPayTrx selectWritingPayTrx(String lgdOid) throws Exception {
        LinkedList dataList = new LinkedList();
        String sql = "SELECT RAWID, WRITING_PRODUCT_RAWID, CREATE_DT, DEL_DT, ACADEMY_RAWID, REQ_RAWID, USER_TYPE, REQ_NAME, WRITING_CHECK_COUNT, "+
                     "DEL_YN, PAY_YN, PAY_DT, LGD_OID FROM WRITING_PAY_TRX WHERE LGD_OID = ? ";
        dataList.add(lgdOid);
        LinkedList rowset = select(sql, dataList);
        // The selected row set and the WritingPayTrx class are handed to DASAssistant2, and
        // getBean supplies the returned object.
        DASAssistant2<WritingPayTrx> da = new DASAssistant2<WritingPayTrx>(rowset, WritingPayTrx.class);
        return da.getBean();
    }
}
