/*
 * Stores and reads franchise join requests in JOIN_COUNSELLING_TRX. A request is inserted with a
 * sequence key, the database date, TYPE 'A', and the franchise and organization codes from
 * AppConfig. The list and total-row queries page through requests filtered by those same two
 * codes. A single request is read by RAWID, and a reply is recorded with the update. Both writes
 * report success only when exactly one row is affected.
 */
package com.garvetec.bizwork.contract.dao;

import com.garvetec.bizwork.contract.model.JoinCounsellingTrx;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant2;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

/**
 * DAO : JoinCounsellingTrx
 *
 */
public class JoinCounsellingTrxDAO extends ObjectDAO {
    
    public JoinCounsellingTrxDAO () {}
    
    public JoinCounsellingTrxDAO (DAS3 das, Connection conn) {
        super(das, conn);
    }
    
    /**
     * 가맹요청 등록
     * @param bean : (등록값)
     * 		name : 가맹요청자이름, cellNumber : 핸드폰번호, acaPhone : 학원번호, acaName : 학원명
     * 		acaAddr : 주소, note : 가맹요청메세지
     * @return boolean
     */
    public boolean insertJoinCounsellingTrx(JoinCounsellingTrx bean) throws Exception {
        boolean result = false;
        LinkedList dataList = new LinkedList();
        
        String sql = "INSERT INTO ";
        sql += "     JOIN_COUNSELLING_TRX";
        sql += "     (RAWID, NAME, CELL_NUMBER, ACA_PHONE, ACA_NAME, ";
        sql += "     ACA_ADDR, NOTE, CREATE_DT, TYPE, FRANCHISE_CD, ";
        sql += "     ORGANIZATION_TYPE_CD) VALUES ";
        // RAWID comes from SEQ_JOIN_COUNSELLING_TRX.NEXTVAL and CREATE_DT from SYSDATE, so neither
        // is taken from the bean. The nine ? placeholders match the nine adds below, in order.
        sql += "     (SEQ_JOIN_COUNSELLING_TRX.NEXTVAL,?,?,?,?,?,?,SYSDATE,?,?,?) ";
        
        dataList.add(bean.getName());
        dataList.add(bean.getCellNumber());
        dataList.add(bean.getAcaPhone());
        dataList.add(bean.getAcaName());
        dataList.add(bean.getAcaAddr());
        dataList.add(bean.getNote());
        dataList.add("A");
        // The franchise and organization codes come from the AppConfig singleton, not from the
        // bean, so every request is filed under the configured franchise and organization.
        dataList.add(AppConfig.getInstance().getFranchiseCd());
        dataList.add(AppConfig.getInstance().getOrgCd());

        int iResult = execute(sql, dataList);
        // Any affected-row count other than 1 yields false.
        result = ( iResult == 1 ? true : false );

        return result;
    }
    
    /**
     * 가맹요청 리스트 전체조회 
     * @param currentPage : CurrentPage, rowPerPage : 페이지당 행 수, franchiseCd : 프렌차이즈, organizationTypeCd : 조직별
     * @return ArrayList<JoinCounsellingTrx>
     * @throws Exception
     */
    public ArrayList<JoinCounsellingTrx> selectJoinCounsellingTrx(int currentPage, int rowPerPage, String franchiseCd, String organizationTypeCd) throws Exception {
        LinkedList dataList = new LinkedList();
        
        String sql = "SELECT * FROM ";
        sql += "     (SELECT ROW_NUMBER() OVER (ORDER BY CREATE_DT DESC) RN, RAWID, NAME, ";
        sql += "     ACA_NAME, CREATE_DT, REPLY, TYPE FROM JOIN_COUNSELLING_TRX ";
        sql += "     WHERE FRANCHISE_CD = ? ";
        sql += "     AND ORGANIZATION_TYPE_CD = ? ";
        // The inner query numbers the filtered rows newest first, and the outer query keeps the RN
        // window. The outer ORDER BY is needed because the outer SELECT does not otherwise promise
        // to keep the inner ordering.
        sql += "     )WHERE RN BETWEEN ? AND ? ";
        sql += "     ORDER BY CREATE_DT DESC";
        
        dataList.add(franchiseCd);
        dataList.add(organizationTypeCd);
        // Page bounds are inclusive and pages start at 1. For example, currentPage 3 with
        // rowPerPage 10 gives RN 21 to 30, while currentPage 0 gives -9 to 0 and so returns no
        // rows.
        dataList.add(((currentPage - 1) * rowPerPage) + 1);
        dataList.add(currentPage * rowPerPage);
        
        LinkedList rowset = select(sql, dataList);
        
        DASAssistant2<JoinCounsellingTrx> da = new DASAssistant2(rowset, JoinCounsellingTrx.class);
        
        return da.getList();
    }
    
    /**
     * 가맹요청 리스트 조회시 TOTAL_ROW를 계산하기 위한 조회 
     * @param franchiseCd : 프렌차이즈, organizationTypeCd : 조직별
     * @return int
     * @throws Exception
     */
    public int selectJoinCounsellingTrxTotalRow(String franchiseCd, String organizationTypeCd) throws Exception {
        LinkedList dataList = new LinkedList();
        
        String sql = "SELECT COUNT(RAWID) TOTAL_ROW ";
        sql += "     FROM JOIN_COUNSELLING_TRX ";
        sql += "     WHERE FRANCHISE_CD = ? ";
        sql += "     AND ORGANIZATION_TYPE_CD = ? ";
        
        dataList.add(franchiseCd);
        dataList.add(organizationTypeCd);
        
        LinkedList rowset = select(sql, dataList);
        
        // COUNT always returns one row, so get(0) is present. The value is read under the
        // lower-case key "total_row" and cast to String, which relies on select returning each row
        // as a LinkedHashMap with such keys and String values.
        return Integer.parseInt((String)((LinkedHashMap)rowset.get(0)).get("total_row"));
    }
    
    /**
     * 가맹요청 상세페이지
     * @param rawid : 테이블 키값
     * @return JoinCounsellingTrx
     * @throws Exception
     */
    public JoinCounsellingTrx selectJoinCounsellingTrx(int rawid) throws Exception {
        LinkedList dataList = new LinkedList();
        
        String sql = "SELECT RAWID, NAME, PHONE_NUMBER, CELL_NUMBER, EMAIL, ACA_NAME, ACA_ADDR, ACA_PHONE, ";
        sql += "      ACA_FAX, ACA_TYPE, FRANCHISE, COUNSEL_DT, OPEN_AREA1, OPEN_AREA2, ";
        sql += "      OPEN_DT, NOTE, COUNSEL_REQ_PATH, REPLY, REPLY_NAME, CREATE_DT, ";
        sql += "      TYPE, USE_LAB, USE_CAR, FRANCHISE_CD, ORGANIZATION_TYPE_CD ";
        sql += "      FROM JOIN_COUNSELLING_TRX ";
        // Looks up by RAWID alone, without the franchise and organization filter that the list
        // query applies.
        sql += "      WHERE RAWID = ? ";
        
        dataList.add(rawid);

        LinkedList rowset = select(sql, dataList);
        
        DASAssistant2<JoinCounsellingTrx> da = new DASAssistant2(rowset, JoinCounsellingTrx.class);
        
        return da.getBean();
    }
    
    /**
     * 가맹요청 답변 업데이트시 
     * @param bean : VO/Bean
     * @return boolean
     * @throws Exception
     */
    public boolean updateJoinCounsellingTrx(JoinCounsellingTrx bean) throws Exception {
        LinkedList dataList = new LinkedList();
        
        String sql = "UPDATE JOIN_COUNSELLING_TRX ";
        sql += "      SET ";
        sql += "      REPLY_NAME = ?, ";
        sql += "      REPLY = ? ";
        // Only REPLY_NAME and REPLY change. A RAWID with no matching row updates nothing, and the
        // method then returns false.
        sql += "      WHERE RAWID = ? ";
        
        dataList.add(bean.getReplyName());
        dataList.add(bean.getReply());
        dataList.add(bean.getRawid());
        
        int iResult = execute(sql, dataList);
        return (iResult == 1 ? true : false);
    }
}
