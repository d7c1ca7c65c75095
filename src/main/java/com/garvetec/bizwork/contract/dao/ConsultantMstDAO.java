/*
 * Reads active consultant records from CONSULTANT_MST for one franchise and organization type,
 * joining CODE_MST three times to get the area ordering, the organization-type name and the
 * franchise name. Every method builds one SQL string and collects its bind values in a LinkedList,
 * in the same order as the ? placeholders. It runs the query through the inherited select and
 * hands the rowset, with ConsultantMst.class, to DASAssistant2 for conversion. The list queries
 * differ only in how they narrow AREA_CD: one exact code, a fixed set of three codes, every code
 * outside that set, or no area filter. The login lookup matches credentials directly on
 * CONSULTANT_MST, without the code joins.
 */
package com.garvetec.bizwork.contract.dao;

import com.garvetec.bizwork.contract.model.ConsultantMst;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant2;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

public class ConsultantMstDAO extends ObjectDAO {
	
	/**
	 * Calls ObjectDAO's no-argument constructor, so no DAS3 handle or connection is passed in
	 * here.
	 */
	public ConsultantMstDAO () {}
	
	/**
	 * Passes the DAS3 handle and connection up to ObjectDAO; the unqualified select calls below
	 * are inherited from it.
	 */
	public ConsultantMstDAO(DAS3 das, Connection conn) {
		super(das, conn);
	}
	
	/**
	 * 조건 : 프렌차이즈별, 조직별, 지역
	 * 정렬 : 지역, 이름
	 * @param franchiseCd 프렌차이즈
	 * @param organizationTypeCd 조직별
	 * @param areaCd 지역
	 * @return 상담사 목록
	 * @throws Exception
	 */
	public ArrayList<ConsultantMst> selectConsultantMst(String franchiseCd, String organizationTypeCd, String areaCd) throws Exception {
		// The three adds below must stay in the order franchise, organization type, area to line
		// up with the placeholders in the WHERE clause.
		LinkedList dataList = new LinkedList();
		
		String sql = "SELECT ";
		sql += "		CM.RAWID, CM.NAME, CM.USER_ID, CM.PASSWD, CM.AREA_CD, ";
		sql += "		CM.TEL_NUMBER, CM.SHELL_NUMBER, ";
		sql += "		CM.DEL_YN, CM.CREATE_DT, CM.AREA_NAME, CM.ID_PCENT, ";
		sql += "		CM.JOIN_PCENT, CM.DETAIL_AREA, CM.FRANCHISE_CD, ";
		sql += "		CM.ORGANIZATION_TYPE_CD, CM.DOMAIN, AREA.CODE AREA_CD_NAME, ";
		sql += "		ORG.NAME ORGANIZATION_TYPE_NAME, FR.NAME FRANCHISE_NAME ";
		sql += "	FROM ";
		sql += "		CONSULTANT_MST CM ";
		// All three joins are INNER, so a consultant is left out if its AREA_CD,
		// ORGANIZATION_TYPE_CD or FRANCHISE_CD has no CODE_MST row in the matching category.
		// Duplicate CODE_MST rows for one code and category would repeat the consultant.
		sql += "	INNER JOIN ";
		sql += "		CODE_MST AREA ";
		sql += "	ON ";
		sql += "		CM.AREA_CD = AREA.CODE ";
		sql += "	AND ";
		// The CATEGORY condition turns the one CODE_MST table into three separate lookups; without
		// it, a code value shared by two categories would match both.
		sql += "		AREA.CATEGORY = 'AREA' ";
		sql += "	INNER JOIN ";
		sql += "		CODE_MST ORG ";
		sql += "	ON ";
		sql += "		ORG.CODE = CM.ORGANIZATION_TYPE_CD ";
		sql += "	AND ";
		sql += "		ORG.CATEGORY = 'ORGANIZATION_TYPE_CD' ";
		sql += "	INNER JOIN ";
		sql += "		CODE_MST FR ";
		sql += "	ON ";
		sql += "		FR.CODE = CM.FRANCHISE_CD ";
		sql += "	AND ";
		sql += "		FR.CATEGORY = 'FRANCHISE_CD' ";
		sql += "	WHERE ";
		// Rows whose DEL_YN is anything other than 'N' count as removed and are never returned.
		sql += "		CM.DEL_YN = 'N' ";
		sql += "	AND ";
		sql += "		CM.FRANCHISE_CD = ? ";
		sql += "	AND ";
		sql += "		CM.ORGANIZATION_TYPE_CD = ? ";
		sql += "	AND ";
		sql += "		CM.AREA_CD = ? ";
		sql += "ORDER BY ";
		// Sorts by the area's CODE_ORDER from CODE_MST rather than by the code text, then by
		// consultant name within each area.
		sql += "		AREA.CODE_ORDER ASC, CM.NAME ASC ";
	    
		dataList.add(franchiseCd);
		dataList.add(organizationTypeCd);
		dataList.add(areaCd);
		
		// select receives the SQL and the ordered bind list; DASAssistant2 then builds the
		// ConsultantMst list that getList returns.
		LinkedList rowset = select(sql, dataList);
	    DASAssistant2<ConsultantMst> da = new DASAssistant2(rowset, ConsultantMst.class);
	    
		return da.getList();
	}

    /**
     * 조건 : 프렌차이즈별, 조직별, 수도권
     * 정렬 : 지역, 이름
     * @param franchiseCd 프렌차이즈
     * @param organizationTypeCd 조직별
     * @return 상담사 목록
     * @throws Exception
     */    
    public ArrayList<ConsultantMst> selectConsultantMstCapital(String franchiseCd, String organizationTypeCd) throws Exception {
        LinkedList dataList = new LinkedList();
        
        String sql = "SELECT ";
        sql += "        CM.RAWID, CM.NAME, CM.USER_ID, CM.PASSWD, CM.AREA_CD, ";
        sql += "        CM.TEL_NUMBER, CM.SHELL_NUMBER, ";
        sql += "        CM.DEL_YN, CM.CREATE_DT, CM.AREA_NAME, CM.ID_PCENT, ";
        sql += "        CM.JOIN_PCENT, CM.DETAIL_AREA, CM.FRANCHISE_CD, ";
        sql += "        CM.ORGANIZATION_TYPE_CD, CM.DOMAIN, AREA.CODE AREA_CD_NAME, ";
        sql += "        ORG.NAME ORGANIZATION_TYPE_NAME, FR.NAME FRANCHISE_NAME ";
        sql += "    FROM ";
        sql += "        CONSULTANT_MST CM ";
        sql += "    INNER JOIN ";
        sql += "        CODE_MST AREA ";
        sql += "    ON ";
        sql += "        CM.AREA_CD = AREA.CODE ";
        sql += "    AND ";
        sql += "        AREA.CATEGORY = 'AREA' ";
        sql += "    INNER JOIN ";
        sql += "        CODE_MST ORG ";
        sql += "    ON ";
        sql += "        ORG.CODE = CM.ORGANIZATION_TYPE_CD ";
        sql += "    AND ";
        sql += "        ORG.CATEGORY = 'ORGANIZATION_TYPE_CD' ";
        sql += "    INNER JOIN ";
        sql += "        CODE_MST FR ";
        sql += "    ON ";
        sql += "        FR.CODE = CM.FRANCHISE_CD ";
        sql += "    AND ";
        sql += "        FR.CATEGORY = 'FRANCHISE_CD' ";
        sql += "    WHERE ";
        sql += "        CM.DEL_YN = 'N' ";
        sql += "    AND ";
        sql += "        CM.FRANCHISE_CD = ? ";
        sql += "    AND ";
        sql += "        CM.ORGANIZATION_TYPE_CD = ? ";
        sql += "    AND ";
        // The three area codes are written inline rather than bound. Changing the set means
        // editing this literal and also the matching NOT IN list in selectConsultantMstNotCapital.
        sql += "        CM.AREA_CD IN ('02', '032', '031') ";
        sql += "ORDER BY ";
        sql += "        AREA.CODE_ORDER ASC, CM.NAME ASC ";
        
        dataList.add(franchiseCd);
        dataList.add(organizationTypeCd);
        
        LinkedList rowset = select(sql, dataList);
        DASAssistant2<ConsultantMst> da = new DASAssistant2(rowset, ConsultantMst.class);
        
        return da.getList();
    }
    
    /**
     * 조건 : 프렌차이즈별, 조직별, 지방
     * 정렬 : 지역, 이름
     * @param franchiseCd 프렌차이즈
     * @param organizationTypeCd 조직별
     * @return 상담사 목록
     * @throws Exception
     */    
    public ArrayList<ConsultantMst> selectConsultantMstNotCapital(String franchiseCd, String organizationTypeCd) throws Exception {
        LinkedList dataList = new LinkedList();
        
        String sql = "SELECT ";
        sql += "        CM.RAWID, CM.NAME, CM.USER_ID, CM.PASSWD, CM.AREA_CD, ";
        sql += "        CM.TEL_NUMBER, CM.SHELL_NUMBER, ";
        sql += "        CM.DEL_YN, CM.CREATE_DT, CM.AREA_NAME, CM.ID_PCENT, ";
        sql += "        CM.JOIN_PCENT, CM.DETAIL_AREA, CM.FRANCHISE_CD, ";
        sql += "        CM.ORGANIZATION_TYPE_CD, CM.DOMAIN, AREA.CODE AREA_CD_NAME, ";
        sql += "        ORG.NAME ORGANIZATION_TYPE_NAME, FR.NAME FRANCHISE_NAME ";
        sql += "    FROM ";
        sql += "        CONSULTANT_MST CM ";
        sql += "    INNER JOIN ";
        sql += "        CODE_MST AREA ";
        sql += "    ON ";
        sql += "        CM.AREA_CD = AREA.CODE ";
        sql += "    AND ";
        sql += "        AREA.CATEGORY = 'AREA' ";
        sql += "    INNER JOIN ";
        sql += "        CODE_MST ORG ";
        sql += "    ON ";
        sql += "        ORG.CODE = CM.ORGANIZATION_TYPE_CD ";
        sql += "    AND ";
        sql += "        ORG.CATEGORY = 'ORGANIZATION_TYPE_CD' ";
        sql += "    INNER JOIN ";
        sql += "        CODE_MST FR ";
        sql += "    ON ";
        sql += "        FR.CODE = CM.FRANCHISE_CD ";
        sql += "    AND ";
        sql += "        FR.CATEGORY = 'FRANCHISE_CD' ";
        sql += "    WHERE ";
        sql += "        CM.DEL_YN = 'N' ";
        sql += "    AND ";
        sql += "        CM.FRANCHISE_CD = ? ";
        sql += "    AND ";
        sql += "        CM.ORGANIZATION_TYPE_CD = ? ";
        sql += "    AND ";
        // Complements the IN list of selectConsultantMstCapital. The inner join on AREA.CODE
        // already drops rows with a null AREA_CD, so NOT IN never meets a null here. Together the
        // two methods return exactly the rows of the two-argument selectConsultantMst for the same
        // franchise and organization type.
        sql += "        CM.AREA_CD NOT IN ('02', '032', '031') ";
        sql += "ORDER BY ";
        sql += "        AREA.CODE_ORDER ASC, CM.NAME ASC ";
        
        dataList.add(franchiseCd);
        dataList.add(organizationTypeCd);
        
        LinkedList rowset = select(sql, dataList);
        DASAssistant2<ConsultantMst> da = new DASAssistant2(rowset, ConsultantMst.class);
        
        return da.getList();
    }
	
	
	/**
	 * 조건 : 프렌차이즈별, 조직별
	 * 정렬 : 지역, 이름
	 * @param franchiseCd 프렌차이즈
	 * @param organizationTypeCd 조직별
	 * @return 상담사 목록
	 * @throws Exception
	 */
	public ArrayList<ConsultantMst> selectConsultantMst(String franchiseCd, String organizationTypeCd) throws Exception {
		// Same query as the three-argument version minus the AREA_CD condition, so it lists every
		// area for the franchise and organization type.
		LinkedList dataList = new LinkedList();
		
		String sql = "SELECT ";
		sql += "		CM.RAWID, CM.NAME, CM.USER_ID, CM.PASSWD, CM.AREA_CD, ";
		sql += "		CM.TEL_NUMBER, CM.SHELL_NUMBER, ";
		sql += "		CM.DEL_YN, CM.CREATE_DT, CM.AREA_NAME, CM.ID_PCENT, ";
		sql += "		CM.JOIN_PCENT, CM.DETAIL_AREA, CM.FRANCHISE_CD, ";
		sql += "		CM.ORGANIZATION_TYPE_CD, CM.DOMAIN, AREA.CODE AREA_CD_NAME, ";
		sql += "		ORG.NAME ORGANIZATION_TYPE_NAME, FR.NAME FRANCHISE_NAME ";
		sql += "	FROM ";
		sql += "		CONSULTANT_MST CM ";
		sql += "	INNER JOIN ";
		sql += "		CODE_MST AREA ";
		sql += "	ON ";
		sql += "		CM.AREA_CD = AREA.CODE ";
		sql += "	AND ";
		sql += "		AREA.CATEGORY = 'AREA' ";
		sql += "	INNER JOIN ";
		sql += "		CODE_MST ORG ";
		sql += "	ON ";
		sql += "		ORG.CODE = CM.ORGANIZATION_TYPE_CD ";
		sql += "	AND ";
		sql += "		ORG.CATEGORY = 'ORGANIZATION_TYPE_CD' ";
		sql += "	INNER JOIN ";
		sql += "		CODE_MST FR ";
		sql += "	ON ";
		sql += "		FR.CODE = CM.FRANCHISE_CD ";
		sql += "	AND ";
		sql += "		FR.CATEGORY = 'FRANCHISE_CD' ";
		sql += "	WHERE ";
		sql += "		CM.DEL_YN = 'N' ";
		sql += "	AND ";
		sql += "		CM.FRANCHISE_CD = ? ";
		sql += "	AND ";
		sql += "		CM.ORGANIZATION_TYPE_CD = ? ";
		sql += "ORDER BY ";
		sql += "		AREA.CODE_ORDER ASC, CM.NAME ASC ";
	    
		dataList.add(franchiseCd);
		dataList.add(organizationTypeCd);
		
		LinkedList rowset = select(sql, dataList);
	    DASAssistant2<ConsultantMst> da = new DASAssistant2(rowset, ConsultantMst.class);
	    
		return da.getList();
	}
	
	/**
	 * 로그인 정보확인(조회)
	 * @param bean : (조건)
	 * 		  userId : 아이디, passwd : 비밀번호, franchiseCd : 프렌차이즈, organizationTypeCd : 조직구조
	 * @return ConsultantMst
	 * @throws Exception
	 */
    public ConsultantMst selectConsultantMstLoginInfo(ConsultantMst bean) throws Exception {
        // Four values are bound in the order user id, password, franchise, organization type,
        // matching the WHERE clause.
        LinkedList dataList = new LinkedList();
        
        String sql = "  SELECT ";
        // Only these five columns are selected, so the returned ConsultantMst carries just the
        // key, name, user id and the two codes. Fields such as area or phone get no value from
        // this query.
        sql += "            RAWID, NAME, USER_ID, ORGANIZATION_TYPE_CD, FRANCHISE_CD ";
        sql += "        FROM ";
        sql += "            CONSULTANT_MST ";
        sql += "        WHERE ";
        sql += "            USER_ID = ? ";
        sql += "        AND ";
        sql += "            PASSWD = ? ";
        sql += "        AND ";
        sql += "            FRANCHISE_CD = ? ";
        sql += "        AND ";
        sql += "            ORGANIZATION_TYPE_CD = ? ";
        sql += "        AND ";
        // A consultant with DEL_YN other than 'N' cannot match, even when the other four values
        // are right.
        sql += "            DEL_YN = 'N' ";

        dataList.add(bean.getUserId());
        dataList.add(bean.getPasswd());
        dataList.add(bean.getFranchiseCd());
        dataList.add(bean.getOrganizationTypeCd());
        
        LinkedList rowset = select(sql, dataList);
        DASAssistant2<ConsultantMst> da = new DASAssistant2(rowset, ConsultantMst.class);
        
        // getBean turns the rowset into a single ConsultantMst; the query itself enforces no
        // uniqueness beyond the four matched columns.
        return da.getBean();
    }
}
