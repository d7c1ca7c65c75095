/*
 * Thin static entry points that pass payment-transaction records to the SQL helper classes: one
 * deletes a record by order id, the other checks a PayGate bean's hash and then inserts its
 * product, amount, merchant and order fields.
 */
package com.garvetec.bizwork.paygate;

import com.garvetec.bizwork.paygate.sql.CommonPaygateDelete;
import com.garvetec.bizwork.paygate.sql.CommonPaygateInsert;

public class PayGateAction
{
	public PayGateAction()
	{

	}

	public static int deleteCommonPayTrx(String LGD_OID)
	{
		int iResult = 0;
		CommonPaygateDelete commonPaygateDelete = new CommonPaygateDelete();
		iResult = commonPaygateDelete.deleteCommonPayTrx(LGD_OID);
		return iResult;
	}

	public static int insertCommonPaygate(PayGate pg, String result_method)
	{
		int iResult = 0;

		// An empty hash value stops the insert and yields -2; otherwise the result is whatever the
		// insert helper returns.
		if (pg.getLGD_HASHDATA().equals(""))
		{
			iResult = -2;
		}
		else
		{
			String productInfo = pg.getLGD_PRODUCTINFO();
			String amount = pg.getLGD_AMOUNT();
			String mid = pg.getLGD_MID();
			String oid = pg.getLGD_OID();
			CommonPaygateInsert commonPaygate = new CommonPaygateInsert();
			iResult = commonPaygate.insertCommonPayTrx(productInfo, amount, mid, oid, result_method);
		}
		return iResult;
	}

}
