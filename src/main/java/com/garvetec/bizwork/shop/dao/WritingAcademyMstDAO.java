/*
 * Keeps one row per academy in WRITING_ACADEMY_MST holding two remaining counts, BE_REMAIN_CNT and
 * SMCALL_REMAIN_CNT. The methods check that a live row exists, add a purchased product's
 * WRITING_CHECK_COUNT to one of the two counts, or create the row from that product.
 * WRITING_TYPE_CD 'B' or 'S' on the product picks which count receives it. Each method builds a
 * positional parameter list whose order must match the ? placeholders, runs it through the
 * inherited select or execute, and returns a boolean.
 */
package com.garvetec.bizwork.shop.dao;

import com.garvetec.bizwork.shop.model.WritingPayTrx;
import com.garvetec.core.dao.ObjectDAO;

import java.sql.Connection;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

/**
 * WritingAcademyMst 객체에 대한 디비 작업을 처리한다.
 */
public class WritingAcademyMstDAO extends ObjectDAO {

    /**
     * 기본 생성자
     */
    public WritingAcademyMstDAO() {
            super();
    }

    /**
     * 트렌젝션 서비스에서 사용하기 위한 생성자
     * @param das
     * @param conn
     */
    public WritingAcademyMstDAO(DAS3 das, Connection conn) {
            // Passes the caller's DAS3 and Connection to ObjectDAO, so these statements run on the
            // connection the caller opened and commit or roll back with the other work on it.
            super(das, conn);
    }

    /**
     * 학원 정보가 있는지 확인한다.
     * @param academyRawid
     * @return
     * @throws Exception
     */
    public boolean selectWritingAcademyMst(int academyRawid) throws Exception {
        LinkedList dataList = new LinkedList();
        // Rows whose DEL_YN is not 'N' are ignored, so a soft-deleted academy row counts as
        // absent.
        String sql = "SELECT RAWID FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = ? AND DEL_YN = 'N' ";
        dataList.add(academyRawid);
        LinkedList rowset = select(sql, dataList);
        // Only whether a row came back matters; its columns are never read.
        return !rowset.isEmpty();
    }

    /**
     * 보유 횟수를 업데이트한다.
     * @param academyRawid
     * @param writingProductRawid
     * @return
     * @throws Exception
     */
    public boolean updateWritingAcademyMst(int academyRawid, int writingProductRawid) throws Exception {
        LinkedList dataList = new LinkedList();
        // DECODE sends the product's count to one column and adds 0 to the other. For example, a
        // product with WRITING_TYPE_CD 'S' and WRITING_CHECK_COUNT 10 leaves BE_REMAIN_CNT
        // unchanged and raises SMCALL_REMAIN_CNT by 10. Unlike the select, this WHERE clause has
        // no DEL_YN filter.
        String sql = "UPDATE WRITING_ACADEMY_MST " +
                     "SET BE_REMAIN_CNT = BE_REMAIN_CNT + (SELECT DECODE(WRITING_TYPE_CD, 'B', WRITING_CHECK_COUNT, 0) FROM WRITING_PRODUCT_MST WHERE RAWID = ? ), " +
                     "SMCALL_REMAIN_CNT = SMCALL_REMAIN_CNT + (SELECT DECODE(WRITING_TYPE_CD, 'S', WRITING_CHECK_COUNT, 0) FROM WRITING_PRODUCT_MST WHERE RAWID = ? ) " +
                     "WHERE ACADEMY_RAWID = ? ";
        // Placeholder order is product id twice, one for each subquery, then academy id.
        dataList.add(writingProductRawid);
        dataList.add(writingProductRawid);
        dataList.add(academyRawid);
        int iResult = execute(sql, dataList);
        // Success means exactly one row changed; zero rows or several rows both return false.
        return iResult == 1;
    }

    /**
     * 학원 정보를 생성한다.
     * @param bean
     * @return
     * @throws Exception
     */
    public boolean insertWritingAcademyMst(WritingPayTrx bean) throws Exception {
        LinkedList dataList = new LinkedList();
        // The new row starts with the product's count in the matching column and 0 in the other.
        // RAWID comes from the sequence and DEL_YN is 'N'.
        String sql = "INSERT INTO WRITING_ACADEMY_MST (RAWID, ACADEMY_RAWID, BE_REMAIN_CNT, SMCALL_REMAIN_CNT, "+
                     "CREATE_DT, DEL_YN) VALUES (SEQ_WRITING_ACADEMY_MST.NEXTVAL, ?, "+
                     "(SELECT DECODE(WRITING_TYPE_CD, 'B', WRITING_CHECK_COUNT, 0) FROM WRITING_PRODUCT_MST WHERE RAWID = ? ), "+
                     "(SELECT DECODE(WRITING_TYPE_CD, 'S', WRITING_CHECK_COUNT, 0) FROM WRITING_PRODUCT_MST WHERE RAWID = ? ), "+
                     "SYSDATE, 'N' )";
        // Placeholder order is academy id, then product id for each of the two subqueries.
        dataList.add(bean.getAcademyRawid());
        dataList.add(bean.getWritingProductRawid());
        dataList.add(bean.getWritingProductRawid());
        int iResult = execute(sql, dataList);
        return iResult == 1;
    }
}
