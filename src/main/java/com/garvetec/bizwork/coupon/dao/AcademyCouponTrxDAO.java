/*
 * Records and reads academy coupon transactions keyed by a payment order number (LGD_OID), and
 * adjusts an academy's call-point cash balance. Each method builds a SQL string and a positional
 * parameter list whose order must match the placeholders, then runs it through the inherited
 * execute, select or insert helpers. Result rows are mapped onto AcademyCouponTrx beans by
 * DASAssistant or DASAssistant2. Every query on ACADEMY_COUPON_TRX binds the configured
 * coupon.coupontypecd property, so changing that value changes which rows all of them see.
 * processCallPoint alone opens its own transaction and writes the cash transaction, master and
 * history rows in order, committing at the end or rolling back on any exception.
 */
package com.garvetec.bizwork.coupon.dao;

import com.garvetec.bizwork.coupon.model.AcademyCouponTrx;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.DASAssistant;
import com.garvetec.core.util.DASAssistant2;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

public class AcademyCouponTrxDAO extends ObjectDAO {

	// 생성자
	public AcademyCouponTrxDAO(DAS3 das, Connection conn) {
		// Hands the DAS3 instance and connection to ObjectDAO, whose execute and select helpers
		// the methods below use.
		super(das, conn);
	}

	/**
	 * Leaves the inherited das and connection unset; processCallPoint assigns its own DAS3 to das
	 * before using it.
	 */
	public AcademyCouponTrxDAO() {
	}
	
	// ===============================================================================
	// 쿠폰 삭제
	// ===============================================================================
	public boolean deleteAcademyCouponTrx(String lgdOid) throws Exception
	{
		LinkedList dataList = new LinkedList();
		
		// SQL 설정
		String sql = "DELETE FROM ACADEMY_COUPON_TRX WHERE LGD_OID = ? AND COUPON_TYPE = ? ";
		
		// 데이터 설정
		dataList.add(lgdOid);
		// The type code comes from configuration, so only coupon rows of the configured type are
		// deleted for this order number.
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));

		int iResult = this.execute(sql, dataList);

		return iResult > -1 ? true : false; 
	}
	
	public boolean deleteAcademyCashTrx(String lgdOid) throws Exception
	{
		LinkedList dataList = new LinkedList();
		
		// SQL 설정
		String sql = "DELETE FROM ACADEMY_CASH_TRX WHERE LGD_OID = ? AND COUPON_TYPE = ? ";
		
		// 데이터 설정
		dataList.add(lgdOid);
		// Cash rows are matched on the cash.productcd property bound to the COUPON_TYPE column,
		// not on the coupon type used elsewhere.
		dataList.add(AppConfig.getInstance().getProperty("cash.productcd"));

		int iResult = this.execute(sql, dataList);

		return iResult > -1 ? true : false; 
	}
	
	// ===============================================================================
	// 쿠폰 등록
	// ===============================================================================
	public boolean insertAcademyCouponTrx(AcademyCouponTrx bean) throws Exception 
	{
		LinkedList dataList = new LinkedList();
		
		int iResult = -1; 
		
		String sql = "";
		
		// SQL 설정
		sql = "INSERT INTO ACADEMY_COUPON_TRX "+
			  "( RAWID, ACADEMY_RAWID, CREATE_TYPE_CD, CREATE_BY, PAY_COUPON_COUNT, PAY, "+
			  "LGD_OID, PAY_YN, CREATE_DT, COUPON_TYPE, PAY_TYPE) "+
			  "VALUES "+
			  "(SEQ_ACADEMY_COUPON_TRX.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, SYSDATE, ?, ?)";
			
		// ===============================================================================
		// 데이터 설정
		// ===============================================================================
		dataList.add(bean.getAcademyRawid() );
		dataList.add(bean.getCreateTypeCd());
		dataList.add(bean.getCreateBy());
		dataList.add(bean.getPayCouponCount());
		dataList.add(bean.getPay());
		dataList.add(bean.getLgdOid());
		dataList.add(bean.getPayYn());		
		dataList.add( AppConfig.getInstance().getProperty("coupon.coupontypecd"));  //쿠폰 타입
		// PAY_TYPE is fixed to "N" here, one of the two values ('N', 'BC') that the academy list
		// query accepts.
		dataList.add("N");
		
        System.out.println( bean.getAcademyRawid() + "--"+bean.getCreateTypeCd() + "--" + bean.getCreateBy() + "--" +bean.getPayCouponCount() + "--" +
        					bean.getPay() + "--" +bean.getLgdOid() + "---" +bean.getPayYn() );

		iResult = this.execute(sql, dataList);		

		// ============================================================
		// 아카데미 지급주문번호 MASTER 테이블에 업데이트
		// ============================================================
		dataList.clear();		

		// SQL 설정
		sql = "UPDATE ACADEMY_RECEVABLE_MST SET LGD_OID = ? WHERE ACADEMY_RAWID = ? AND PAY_YN = ? AND DEL_YN = ?";
		
		// Only receivable rows that are still unpaid and not deleted (both flags "N") take the new
		// order number.
		dataList.add(bean.getLgdOid());
		dataList.add(bean.getAcademyRawid());		
		dataList.add("N");
		dataList.add("N");
		
		System.out.println("ACADEMY_RECEVABLE_MST");
		iResult = this.execute(sql, dataList);
		
		// iResult was overwritten by the update, so the return value reflects the update statement
		// only, not the insert.
		return iResult > -1 ? true : false;
	}

	// ===============================================================================
	// 쿠폰 목록 조회
	// ===============================================================================
	public ArrayList<AcademyCouponTrx> selectAcademyCouponTrx(int academyRawid, int year, int month, int period) throws Exception 
	{
		LinkedList dataList = new LinkedList();

		// SQL 설정
		String sql = 	"SELECT AC.RAWID, "+
						"AC.ACADEMY_RAWID, "+
						"AC.CREATE_TYPE_CD, "+
						"AC.CREATE_BY, "+
						"AC.PAY_COUPON_COUNT, "+
						"AC.PAY, "+
						"AC.CREATE_DT, "+
						"AC.LGD_OID, "+
						"AC.PAY_YN, "+
						"MAX(TP.LGD_PAYDATE) PAY_DT, "+
						"AC.COUPON_TYPE, "+
						"AC.PAY_TYPE, "+
						"nvl(CM.NAME,'캐쉬결제') PAYTYPE_NAME, "+
						"CASE "+
						"    WHEN AC.CREATE_TYPE_CD = 'A' THEN AM.NAME "+
						"    ELSE TM.NAME "+
						"END CREATE_NAME "+
						"FROM ACADEMY_COUPON_TRX AC "+
						"LEFT JOIN TEXT_PG_STATUS_TRX TP ON TP.LGD_OID = AC.LGD_OID "+
						"LEFT JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = TRIM(TP.LGD_PAYTYPE) "+
						"LEFT JOIN ACADEMY_MST AM ON AM.RAWID = AC.CREATE_BY "+
						"LEFT JOIN TUTOR_MST TM ON TM.RAWID = AC.CREATE_BY "+
						"WHERE AC.ACADEMY_RAWID = ? AND AC.COUPON_TYPE = ? AND (AC.PAY_TYPE IN ('N','BC')) "+
						"AND TO_CHAR(AC.CREATE_DT,'YYYY-MM-DD') BETWEEN ADD_MONTHS(TO_DATE(?, 'YYYY-MM-DD'), ?) AND LAST_DAY(?) "+
						"GROUP BY AC.RAWID, AC.ACADEMY_RAWID, AC.CREATE_TYPE_CD, AC.CREATE_BY,  "+
						"AC.PAY_COUPON_COUNT, AC.PAY, AC.CREATE_DT, AC.LGD_OID, AC.PAY_YN, "+
						"AC.COUPON_TYPE, AC.PAY_TYPE, CM.NAME , AC.CREATE_TYPE_CD, TM.NAME, AM.NAME "+
						"ORDER BY AC.CREATE_DT ";

		
		// 데이터 설정
		dataList.add("APPROVAL_TYPE_CD");
		dataList.add(academyRawid);
		dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		// The query starts this many months back, counting the given month as one of them; for
		// example, month 5 with period 3 binds offset -2, so rows run from the first day of month
		// 3 through LAST_DAY of month 5.
		dataList.add(year+"-"+month+"-01");
		dataList.add(-period+1);
		dataList.add(year+"-"+month+"-01");
		
		// Because TEXT_PG_STATUS_TRX can join several rows to one order number, the GROUP BY keeps
		// one row per coupon with the latest LGD_PAYDATE as PAY_DT. A missing payment-type code
		// falls back to the fixed label, and CREATE_NAME comes from ACADEMY_MST when
		// CREATE_TYPE_CD is 'A' and from TUTOR_MST otherwise.
		LinkedList rowset = this.select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		ArrayList<AcademyCouponTrx> list = da.getList(AcademyCouponTrx.class);

		return list;
	}
	
	// ===============================================================================
	// 쿠폰 수정
	// ===============================================================================
	public boolean updateAcademyCouponTrx(String lgdOid) throws Exception 
	{
		LinkedList dataList = new LinkedList();

		// SQL 설정
		String sql = "UPDATE ACADEMY_COUPON_TRX SET PAY_YN = 'Y', PAY_DT = SYSDATE WHERE LGD_OID = ? AND COUPON_TYPE = ? ";
		
		// 데이터 설정
		dataList.add(lgdOid);
		dataList.add( AppConfig.getInstance().getProperty("coupon.coupontypecd"));

		int iResult = this.execute(sql, dataList);
		
		return iResult > -1 ? true : false;
	}

	// ===============================================================================
	// 쿠폰 조회
	// ===============================================================================
	public AcademyCouponTrx selectAcademyCouponTrx2014(String academy_cash_hst_rawid) throws Exception {
		LinkedList dataList = new LinkedList();

		// SQL 설정
		String sql = "SELECT ACADEMY_RAWID, PAY_COUPON_COUNT, CREATE_TYPE_CD, CREATE_BY, PAY_DT FROM ACADEMY_COUPON_TRX WHERE ACADEMY_CASH_HST_RAWID = ? AND COUPON_TYPE = ? ";
		
		// 데이터 설정
		dataList.add(academy_cash_hst_rawid);
		dataList.add( AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		
		LinkedList rowset = this.select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		AcademyCouponTrx bean = (AcademyCouponTrx)da.getBean(AcademyCouponTrx.class);
		
		return bean;
	}

	// ===============================================================================
	// 쿠폰 조회
	// ===============================================================================
	public AcademyCouponTrx selectAcademyCouponTrx(String lgdOid) throws Exception {
		LinkedList dataList = new LinkedList();

		// SQL 설정
		String sql = "SELECT ACADEMY_RAWID, PAY_COUPON_COUNT, CREATE_TYPE_CD, CREATE_BY, PAY_DT FROM ACADEMY_COUPON_TRX WHERE LGD_OID = ? AND COUPON_TYPE = ? ";
		
		// 데이터 설정
		dataList.add(lgdOid);
		dataList.add( AppConfig.getInstance().getProperty("coupon.coupontypecd"));
		
		LinkedList rowset = this.select(sql, dataList);
		DASAssistant da = new DASAssistant(rowset);
		AcademyCouponTrx bean = (AcademyCouponTrx)da.getBean(AcademyCouponTrx.class);
		
		return bean;
	}
	
	// ===============================================================================
	// 쿠폰 조회
	// ===============================================================================
	public ArrayList<AcademyCouponTrx> selectAcademyCouponTrx(int year, int month, String franchiseCd, String orgCd, int consultantRawid, String payYn) throws Exception 
	{
		LinkedList dataList = new LinkedList();
		
		// SQL 설정
		String sql = 	"SELECT ACT.RAWID, ACT.ACADEMY_RAWID, ACT.CREATE_TYPE_CD, ACT.CREATE_BY, ACT.PAY_COUPON_COUNT, "+
						" ACT.PAY, ACT.CREATE_DT, ACT.LGD_OID, ACT.PAY_YN, ACT.PAY_DT, AM.NAME ACADEMY_NAME, AM.TEL_NUMBER ACADEMY_TEL_NUMBER, "+
						"AM.CELL_NUMBER ACADEMY_CELL_NUMBER, CM.NAME CONSULTANT_NAME, CM.DETAIL_AREA CONSULTANT_DETAIL_AREA, "+
						"CD.NAME CONSULTANT_AREA "+
						"FROM ACADEMY_MST AM "+ 
						" INNER JOIN ACADEMY_COUPON_TRX ACT ON AM.RAWID = ACT.ACADEMY_RAWID AND ACT.COUPON_TYPE = ? "+
						" and ACT.CREATE_DT BETWEEN TO_DATE(?, 'YYYY-MM-DD') AND ADD_MONTHS(TO_DATE(?, 'YYYY-MM-DD'), 1) "+
						" LEFT JOIN CONSULTANT_MST CM ON AM.CONSULTANT_RAWID = CM.RAWID AND CM.FRANCHISE_CD = ? AND AM.ORGANIZATION_TYPE_CD = ? "+
						" LEFT JOIN CODE_MST CD ON CD.CODE = CM.AREA_CD AND CD.CATEGORY = 'AREA' "+
						" WHERE AM.FRANCHISE_CD = ? AND AM.ORGANIZATION_TYPE_CD = ? ";
		
		// 데이터 설정
		dataList.add( AppConfig.getInstance().getProperty("coupon.coupontypecd") );
		// The same first-of-month string is bound twice: BETWEEN runs from that day to the first
		// of the following month, both ends inclusive.
		dataList.add( year+"-"+month+"-1" );
		dataList.add( year+"-"+month+"-1" );
		// Franchise and organisation codes are bound twice, first to filter the consultant join
		// and then to filter the academies in WHERE.
		dataList.add( franchiseCd );
		dataList.add( orgCd );
		dataList.add( franchiseCd );
		dataList.add( orgCd );
		
		// 조건 설정
		if(consultantRawid == -1) sql += "AND AM.CONSULTANT_RAWID IS NULL ";
		else if(consultantRawid > 0){
			sql += "AND AM.CONSULTANT_RAWID = ? ";
			dataList.add( consultantRawid );
		}
		
		// 조건 설정
		if(!payYn.isEmpty()) {
			sql += "AND ACT.PAY_YN = ? ";
			dataList.add( payYn );
		}
		
		// Order By 설정
		sql += "ORDER BY ACT.CREATE_DT ASC ";		
			
		LinkedList rowset = this.select(sql, dataList);
		DASAssistant2<AcademyCouponTrx> da = new DASAssistant2<AcademyCouponTrx>(rowset, AcademyCouponTrx.class);
		
		return da.getList();
	}
		
	// ===============================================================================
	// 보유포인트 갱신
	// ===============================================================================
	public int processCallPoint(int academyRawid, String userType, int userRawid, String total_coin, String total_price,
								String cash_use_type_cd) {
		
		int iResult = 0;
		String sql = "";
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList();
		 LinkedList<Object> rowset = null;
		try {
			String  academy_rawid = Integer.toString(academyRawid);
			String  business_type = AppConfig.getInstance().getProperty("cash.business_type"); //콜포인트 사업코드 정의 
			String call_point = total_price;
			String create_by = userType;
			String user_rawid = Integer.toString(userRawid);
			
			// DAS 설정
			das = new DAS3(AppConfig.getInstance().getDBName());		
			conn = das.beginTrans();			
			
			// 현재 DB 시각을 생성일로 사용
			String create_dt = ((LinkedHashMap) this.select("SELECT TO_CHAR(SYSDATE, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT FROM DUAL", null).get(0)).get("create_dt").toString();

			// 캐시 거래 내역 생성
			Function funcCreateDt = new Function();
			funcCreateDt.columnName = "CREATE_DT";
			funcCreateDt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			funcCreateDt.funcList = new LinkedList();
			funcCreateDt.funcList.add(create_dt);

			LinkedHashMap academycashTrx = new LinkedHashMap();
			// The sequence expression is carried in the map key with a null value, the same shape
			// used later for CREATE_DT+SYSDATE.
			academycashTrx.put("RAWID+SEQ_ACADEMY_CASH_TRX.NEXTVAL", null);
			academycashTrx.put("BUSINESS_TYPE", business_type);
			academycashTrx.put("ACADEMY_RAWID", academy_rawid);
			academycashTrx.put("USER_RAWID", user_rawid);
			academycashTrx.put("CREATE_BY", create_by);
			academycashTrx.put("PAY_YN", "Y");
			academycashTrx.put("PAY", total_price);
			academycashTrx.put("DEL_YN", "N");			
			// A Function entry writes CREATE_DT through TO_DATE with the captured timestamp bound
			// as its parameter.
			academycashTrx.put(funcCreateDt, null);
			this.insert("ACADEMY_CASH_TRX", academycashTrx);

			// 보유포인트 갱신 (CI 이면 차감, 그 외에는 충전)
			dataList.clear();
			sql = "SELECT RAWID FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
			dataList.add(academy_rawid);
			dataList.add(business_type);
			rowset = das.select(null, sql, dataList);
			
			LinkedHashMap scallPointMst = new LinkedHashMap();
			dataList.clear();
			
			Function func = new Function();
			func.columnName = "REMAIN_CASH";
			// Cash use type "CI" subtracts total_price from REMAIN_CASH and any other code adds
			// it, so the master is changed in SQL rather than by a value read first.
			if(cash_use_type_cd.equals("CI"))	{
				func.sentence = "REMAIN_CASH - ?";
			}else {
				func.sentence = "REMAIN_CASH + ?";
			}
            func.funcList = new LinkedList();	 
            func.funcList.add(total_price);
			scallPointMst.put(func, null);
			scallPointMst.put("CREATE_DT+SYSDATE", null);
			dataList.add(academy_rawid);
			dataList.add(business_type);
			// The update's WHERE clause takes its two values from dataList, which was cleared and
			// refilled with the academy and business type.
			das.update(conn, "ACADEMY_CASH_MST", scallPointMst, "WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?", dataList);
			
			// 갱신 후 잔여 캐시 조회
			dataList.clear();
			// FREE_CASH only counts while FREE_DT is less than three months in the past; for
			// example, REMAIN_CASH 500 with FREE_CASH 200 gives 700 if the free cash is still
			// within that window, otherwise 500.
			sql = "SELECT NVL(REMAIN_CASH, 0) REMAIN_CASH, CASE WHEN ADD_MONTHS(FREE_DT,3) > SYSDATE THEN NVL(FREE_CASH, 0) ELSE 0 END FREE_CASH FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?";
			dataList.add(academy_rawid);
			dataList.add(business_type);
			rowset = das.select(conn, sql, dataList);
			int remain_cash = 0;
			String remain_point = "0";
			String free_cash = "0";
			// With no master row, the history row records a remaining cash of 0.
			if(rowset.size() != 0)	{
				remain_point = ((LinkedHashMap) rowset.get(0)).get("remain_cash").toString();
				free_cash = ((LinkedHashMap) rowset.get(0)).get("free_cash").toString();
				// Both values pass through Integer.parseInt, so a non-integer text throws, which
				// sends control to the rollback in the catch block.
				remain_cash = Integer.parseInt(remain_point) + Integer.parseInt(free_cash);
			}			
			
			LinkedHashMap scallPointHst = new LinkedHashMap();  
			Function func2 = new Function();
			func2.columnName = "CREATE_DT";
			func2.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			func2.funcList = new LinkedList();
			func2.funcList.add(create_dt);

			sql = "SELECT SEQ_ACADEMY_CASH_HST.NEXTVAL RAWID FROM DUAL";
			// The history rawid is drawn from its sequence in a separate query, so the exact key
			// is known before the insert; an empty result leaves it as an empty string.
			rowset = das.select(conn, sql, null);
			
			String academy_cash_hst_rawid = "";
			if(rowset.size() != 0) {
				academy_cash_hst_rawid = ((LinkedHashMap) rowset.get(0)).get("rawid").toString();
			}
			scallPointHst.put("RAWID", academy_cash_hst_rawid);
			scallPointHst.put("BUSINESS_TYPE", business_type);
			scallPointHst.put("ACADEMY_RAWID", academy_rawid);
			scallPointHst.put("CREATE_BY", create_by);
			scallPointHst.put("USER_RAWID", user_rawid);
			scallPointHst.put("CASH_USE_TYPE_CD", cash_use_type_cd);
			scallPointHst.put("USE_CASH", total_price);
			scallPointHst.put(func2, null);
			scallPointHst.put("REMAIN_CASH", remain_cash);
			// Every history row written here carries cash type "MI" and USE_CASH equal to
			// total_price, whichever direction the balance moved.
			scallPointHst.put("CASH_TYPE_CD", "MI");
			das.insert(conn, "ACADEMY_CASH_HST", scallPointHst);
			
			das.commit(conn);
			// The method returns 1 only after commit succeeds; any exception prints it, rolls back
			// the connection and returns 0.
			iResult = 1;
		} catch (Exception e) { 
			System.out.println(e);
			das.rollback(conn);
		}
		return iResult; 
	}	
	

	public boolean insertAcademyCouponTrx2013(AcademyCouponTrx bean) throws Exception 
	{
		LinkedList dataList = new LinkedList();
		
		int iResult = -1; 
		
		String sql = "";
		
		// SQL 설정
		sql = "INSERT INTO ACADEMY_COUPON_TRX "+
			  "( RAWID, ACADEMY_RAWID, CREATE_TYPE_CD, CREATE_BY, PAY_COUPON_COUNT, PAY, "+
			  "LGD_OID, PAY_YN, PAY_DT, CREATE_DT, COUPON_TYPE, PAY_TYPE, ACADEMY_CASH_HST_RAWID ) "+
			  "VALUES "+
			  "(SEQ_ACADEMY_COUPON_TRX.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?, SYSDATE, ?, ?, ?)";
			
		// ===============================================================================
		// 데이터 설정
		// ===============================================================================
		dataList.add(bean.getAcademyRawid() );
		dataList.add(bean.getCreateTypeCd());
		dataList.add(bean.getCreateBy());
		dataList.add(bean.getPayCouponCount());
		dataList.add(bean.getPay());
		dataList.add(bean.getLgdOid());
		dataList.add(bean.getPayYn());
		// Unlike insertAcademyCouponTrx, this variant stores the caller's PAY_DT and the linking
		// cash history rawid that selectAcademyCouponTrx2014 searches on.
		dataList.add(bean.getPayDt());
		dataList.add( AppConfig.getInstance().getProperty("coupon.coupontypecd"));  //쿠폰 타입
		dataList.add("N");
		dataList.add(bean.getAcademy_cash_hst_rawid());

		iResult = this.execute(sql, dataList);		

		// ============================================================
		// 아카데미 지급주문번호 MASTER 테이블에 업데이트
		// ============================================================
		dataList.clear();		

		// SQL 설정
		sql = "UPDATE ACADEMY_RECEVABLE_MST SET PAY_YN = ? , LGD_OID = ? WHERE ACADEMY_RAWID = ? AND PAY_YN = 'N' AND DEL_YN = 'N' ";
		
		// Sets the receivable rows' paid flag to the bean's PAY_YN together with the order number,
		// again touching only rows still unpaid and not deleted.
		dataList.add(bean.getPayYn());
		dataList.add(bean.getLgdOid());
		dataList.add(bean.getAcademyRawid());		

		iResult = this.execute(sql, dataList);
		
		return iResult > -1 ? true : false;
	}

	/**
	 * 글쓰기 결제 저장
	 */
	public boolean insertWritingPayTrx(LinkedList dataList) throws Exception 
	{
		// The caller's list must hold nine values in placeholder order: product rawid, academy
		// rawid, requester rawid, user type, requester name, check count, order number, paid flag
		// and amount.
		int iResult = -1; 
		
		String sql = "";
		
		// SQL 설정
		sql = "INSERT INTO WRITING_PAY_TRX "+
			  "(RAWID, WRITING_PRODUCT_RAWID, CREATE_DT, DEL_YN, PAY_DT,"	  +
			  "ACADEMY_RAWID,REQ_RAWID, USER_TYPE, REQ_NAME, WRITING_CHECK_COUNT, LGD_OID, PAY_YN, PAY) "+
			  "(SELECT SEQ_WRITING_PAY_TRX.NEXTVAL, ?, SYSDATE, 'N', SYSDATE, ?,?, ?, ?, ?, ?, ?, ? FROM DUAL)";			  

		// RAWID, both dates and DEL_YN are filled by the SELECT FROM DUAL itself, so no values are
		// bound for them.
		iResult = this.execute(sql, dataList);		

		return iResult > -1 ? true : false;
	}	
	
	
}
