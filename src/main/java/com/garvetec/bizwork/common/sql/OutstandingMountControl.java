/*
 * Updates an academy's receivable rows inside transactions. One method marks all of its unpaid,
 * undeleted rows as paid; the other stamps an order id on rows listed by id. Both create a new
 * DAS3 into the shared das field, commit on success and roll back on any exception.
 */
package com.garvetec.bizwork.common.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class OutstandingMountControl {
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * 미수금 컨트롤 결제완료 시 미수금에 컨트롤을 한다
	 */
	public int updateOutstandingMountPayOK(String academy_rawid) {
		int iResult = 0;
		LinkedList<String> dataList = new LinkedList<String>();
		Connection conn = null;
		String sql = "";
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			conn = das.beginTrans();
			sql = "UPDATE ACADEMY_RECEVABLE_MST SET PAY_YN = ?"
					+ ", PAY_DT = to_date(sysdate,'YYYY-MM-DD HH24:MI:SS') "
					+ "WHERE ACADEMY_RAWID = ?  and pay_yn= ? and del_yn = ? ";

			dataList.add("Y");
			dataList.add(academy_rawid);
			// The last two binds limit the update to rows still unpaid and not deleted, so rows
			// already paid keep their earlier PAY_DT.
			dataList.add("N");
			dataList.add("N");
			das.execute(conn, sql, dataList);

			das.commit(conn);

			iResult = 1;
		} catch (Exception e) {
			System.out.println(e);
			das.rollback(conn);
			logger.error(e);
		}

		return iResult;
	}	
	
	/**
	 * 입금을 요청한 미수금의 Rawid로 LGD_OID 생성 후 update하는 함수 
	 */
	public boolean updateOutstandingMountLGD_OID(String keyList, String  lgd_oid )
	{
		boolean result = false;
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		try{
			das  =new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			dataList.add(lgd_oid);

			// 쉼표로 구분된 키마다 바인드 변수를 만든다
			StringBuilder placeholders = new StringBuilder();
			if (keyList != null) {
				for (String key : keyList.split(",")) {
					// Keys "3, 7" become "?,?" with the trimmed binds "3" and "7", added after
					// lgd_oid to match the order of the marks in the SQL.
					placeholders.append(placeholders.length() == 0 ? "?" : ",?");
					dataList.add(key.trim());
				}
			}
		
			String sql = "UPDATE ACADEMY_RECEVABLE_MST SET LGD_OID = ? "
					+ "WHERE RAWID IN ("+(placeholders.length() == 0 ? "NULL" : placeholders.toString())+") ";

			das.execute(conn, sql, dataList);

			das.commit(conn);
			result = true;
		}catch(Exception e){
			das.rollback(conn);
			logger.error(e);
		}
		return result;
	}
}
