/*
 * Stand-in for the payment gateway, the outside card and bank-transfer billing service that the LGD_* fields
 * belong to, which cannot be had. It answers every order as not paid; nothing in the program can make it
 * answer otherwise.
 */
package pg;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;

public class PaymentGateway {

	/** Only a class of this package can set it, and only the tests hold one. */
	static boolean paid = false;

	/**
	 * The gateway's result for one order, as the LGD_* fields it returns: LGD_RESPCODE "0000" when paid, else
	 * the code and message of a payment that did not go through. LGD_PAYDATE is "yyyy-MM-dd HH:mm:ss".
	 */
	public LinkedHashMap<String, String> pay(String mid, String oid, String amount, String payType) {
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		result.put("LGD_RESPCODE", paid ? "0000" : "XXXX");
		result.put("LGD_RESPMSG", paid ? "결제 성공" : "결제되지 않았습니다");
		result.put("LGD_MID", mid);
		result.put("LGD_OID", oid);
		result.put("LGD_AMOUNT", amount);
		result.put("LGD_TID", mid + now.replaceAll("[^0-9]", ""));
		result.put("LGD_PAYTYPE", payType);
		result.put("LGD_PAYDATE", now);
		return result;
	}
}
