/*
 * Completes a payment after the gateway reports it. processPayResult reads the order's METHOD_NAME
 * and PAY_YN from COMMON_PAY_TRX, runs the matching fulfillment routine, and on a result of 1
 * stamps the order PAY_YN='Y' with a PAY_DT taken from COMMON_PG_STATUS_TRX. updateCommonPayTrx
 * performs only that stamping step. Both methods work through a DAS3 instance on the configured
 * database, and each binds one single-element list holding LGD_OID for both its lookup and its
 * update's WHERE clause.
 */
package com.garvetec.bizwork.paygate;

import com.garvetec.bizwork.coupon.service.CouponService;
import com.garvetec.bizwork.json.saleBook.sql.SQLSaleBookSelect;
import com.garvetec.bizwork.json.smcall.sql.SQLSMCallPoint;
import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

public class PayGateAfterAction
{
	public PayGateAfterAction()
	{

	}

	public int updateCommonPayTrx(String LGD_OID)
	{
		int iResult = 0;
		String sql = "";

		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<Object, Object> commonPayTrx = new LinkedHashMap<Object, Object>();

		DAS3 das = null;
		Connection conn = null;
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());
			// The transaction covers only the update; the select below runs with a null
			// connection.
			conn = das.beginTrans();

			sql = "SELECT PAY_DATE FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = ?";
			dataList.add(LGD_OID);
			// PAY_DATE comes from the first returned row; with no row, get(0) throws and the
			// method returns -1.
			String payDate = ((LinkedHashMap<Object, Object>) das.select(null, sql, dataList).get(0)).get("pay_date").toString();

			// The Function entry pairs column PAY_DT with a TO_DATE expression and its bind value,
			// so the database parses the stored date from 'YYYY-MM-DD HH24:MI:SS' text.
			Function func = new Function();
			func.columnName = "PAY_DT";
			func.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
			func.funcList = new LinkedList<Object>();
			func.funcList.add(payDate);

			commonPayTrx.put("PAY_YN", "Y");
			commonPayTrx.put(func, null);
			// dataList still holds only LGD_OID at this point, so it serves as the single bind for
			// the WHERE clause; adding anything to it earlier would shift the binds.
			das.update(conn, "COMMON_PAY_TRX", commonPayTrx, "WHERE LGD_OID = ?", dataList);

			das.commit(conn);
			iResult = 1;
		}
		catch (Exception e)
		{
			iResult = -1;
			System.out.println(e);
			das.rollback(conn);
		}

		return iResult;
	}

	public static int processPayResult(LinkedHashMap<String, String> payInfo)
	{
		int iResult = 0;
		int iResult1 = 1;

		DAS3 das = null;
		Connection conn = null;
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = null;

		LinkedHashMap<Object, Object> commonPayTrx;
		String LGD_OID = payInfo.get("LGD_OID");
		String LGD_PAYTYPE = payInfo.get("LGD_PAYTYPE");
		// The amount is parsed before the try block, so a missing or non-numeric amount throws to
		// the caller instead of yielding -2.
		int LGD_AMOUNT = Integer.parseInt(payInfo.get("LGD_AMOUNT"));
		String pay_yn = "";
		String sql = "";

		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT METHOD_NAME,PAY_YN FROM COMMON_PAY_TRX WHERE LGD_OID = ? ";
			dataList.add(LGD_OID);
			rowset = das.select(null, sql, dataList);
			String method_name = ((LinkedHashMap<Object, Object>) rowset.get(0)).get("method_name").toString();
			System.out.print("method_name====>" + method_name);
			pay_yn = ((LinkedHashMap<Object, Object>) rowset.get(0)).get("pay_yn").toString();
			// An order already marked paid returns 1 at once, so a repeated notification does not
			// run fulfillment a second time.
			if (pay_yn.equals("Y"))
				return 1;

			// Return codes: -1 for an empty method name; 0 when no branch sets a result (an
			// unknown name, bgv_event, or a failed coin_buy or writing_buy step); otherwise the
			// fulfillment routine's result.
			if (method_name.equals(""))
			{
				iResult = -1;
			}
			else if (method_name.equals("call_point"))
			{
				SQLSMCallPoint callPoint = new SQLSMCallPoint();
				iResult = callPoint.processCallPoint(LGD_OID);
			}
			else if (method_name.equals("buy_book"))
			{
				SQLSaleBookSelect saleBook = new SQLSaleBookSelect();
				iResult = saleBook.processAcademyBookBuy(LGD_OID);
			}
			else if (method_name.equals("bgv_event"))
			{
				// bgv_event 는 별도 처리 없음
			}
			else if (method_name.equals("cash"))
			{
				SQLSMCallPoint callPoint = new SQLSMCallPoint();
				iResult = callPoint.processCash(LGD_OID, "MI");
			}
			else if (method_name.equals("coin_buy"))
			{
				SQLSMCallPoint callPoint = new SQLSMCallPoint();
				CouponService service = new CouponService();

				// The coupon step runs only after processCash with code CC returns 1, and the
				// result becomes 1 only when payCoupon2013 also returns true.
				if (callPoint.processCash(LGD_OID, "CC") == 1)//DB insert 정상이면
				{
					boolean res = false;
					res = service.payCoupon2013(LGD_OID, "", "", 0, "", 0);
					if (res == true)
					{
						iResult = 1;
					}
				}
			}
			else if (method_name.equals("payPad"))
			{
				SQLSMCallPoint callPoint = new SQLSMCallPoint();
				iResult = callPoint.processPadTrx(LGD_OID);
			}
			else if (method_name.equals("writing_buy"))
			{
				SQLSMCallPoint callPoint = new SQLSMCallPoint();
				CouponService service = new CouponService();

				if (callPoint.processCash(LGD_OID, "WC") == 1)//DB insert 정상이면
				{
					boolean res = false;
					res = service.payWriting(LGD_OID, "", "", 0, "", 0, "", "");
					if (res == true)
					{
						iResult = 1;
					}
				}
			}
			else if (method_name.equals("b2c_cash"))
			{
				SQLSMCallPoint callPoint = new SQLSMCallPoint();
				iResult = callPoint.insertB2cTrx(LGD_OID);
				iResult = 1;
			}

			// Fulfillment has already run outside this transaction, so a rollback here leaves its
			// effects in place while PAY_YN stays unset.
			if (iResult == 1)
			{
				conn = das.beginTrans();
				// MAX picks the latest gateway pay date when several status rows exist for the
				// order.
				sql = "SELECT MAX(LGD_PAYDATE) LGD_PAYDATE FROM COMMON_PG_STATUS_TRX WHERE LGD_OID = ? ";
				rowset = das.select(null, sql, dataList);
				String payDate = ((LinkedHashMap<Object, Object>) rowset.get(0)).get("lgd_paydate").toString();

				Function func = new Function();
				commonPayTrx = new LinkedHashMap<Object, Object>();
				func.columnName = "PAY_DT";
				func.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
				func.funcList = new LinkedList<Object>();
				func.funcList.add(payDate);

				commonPayTrx.put("PAY_YN", "Y");
				commonPayTrx.put(func, null);
				das.update(conn, "COMMON_PAY_TRX", commonPayTrx, "WHERE LGD_OID = ?", dataList);
				das.commit(conn);
				iResult = 1;
			}
		}
		catch (Exception e)
		{
			// Any exception, including one from a missing COMMON_PAY_TRX row, yields -2.
			iResult = -2;
			das.rollback(conn);
		}
		return iResult;
	}
}
