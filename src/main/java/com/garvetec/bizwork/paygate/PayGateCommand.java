package com.garvetec.bizwork.paygate;

import com.garvetec.bizwork.json.smcall.sql.SQLSMCallPoint;
import com.garvetec.bizwork.paygate.dao.PayGateDAO;
import com.garvetec.bizwork.paygate.factory.PayGateManagerFactory;
import com.garvetec.bizwork.paygate.sql.CommonPaygateInsert;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.paygate.IPayGateManager;
import com.garvetec.core.util.RequestAssistant;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

import pg.PaymentGateway;

/**
 * The payment pages. method=order records an order before it goes to the gateway; method=pay asks the gateway
 * for its result and, when paid, stores it and settles the order. An order names either the result_method that
 * PayGateAfterAction runs once it is paid (coin_buy, cash, writing_buy, call_point, buy_book, ...), or a
 * productType that PayGateManagerFactory serves with its own manager (WRT: writing).
 */
public class PayGateCommand implements Command
{
	private Logger logger = Logger.getLogger(this.getClass());

	public ActionForward execute(HttpServletRequest req, HttpServletResponse res)
	{
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession();
		forward.setRedirect(false);
		if (session.getAttribute("sessionInfo") == null)
		{
			forward.setURL("/common/end_session.jsp");
			return forward;
		}

		RequestAssistant ra = new RequestAssistant(req);
		String method = ra.getValue("method");
		String resultMethod = ra.getValue("result_method");
		String oid = ra.getValue("LGD_OID");
		String amount = ra.getValue("LGD_AMOUNT");
		IPayGateManager manager = ra.isNull("productType") ? null : new PayGateManagerFactory().getPayGateManager(ra.getValue("productType"));
		PayGate pg = new PayGate(resultMethod.equals("call_point") ? "smcall" : "cash");

		if (method.equals("order") && manager != null)
		{
			// The product's own parameters, which the gateway hands back to pay with the order.
			req.setAttribute("queryString", manager.getQueryString(req));
		}
		else if (method.equals("order"))
		{
			int result = -2;
			try
			{
				pg.setOrder(oid, amount, ra.getValue("LGD_PRODUCTINFO"));
				result = PayGateAction.insertCommonPaygate(pg, resultMethod);
			}
			catch (NoSuchAlgorithmException e)
			{
				logger.error(e);
			}
			// PayGateAfterAction settles these from the order's ACADEMY_CASH_TRX row.
			if (result == 1 && Arrays.asList("call_point", "cash", "coin_buy", "writing_buy").contains(resultMethod))
			{
				result = new SQLSMCallPoint().insertSCallPointTrx((String) session.getAttribute("academy_rawid"),
						(String) session.getAttribute("user_type"), (String) session.getAttribute("rawid"),
						AppConfig.getInstance().getProperty("cash.business_type"), amount, oid, ra.getValue("LGD_PAYTYPE"));
			}
			// What the page posts to the gateway.
			LinkedHashMap<String, String> order = new LinkedHashMap<String, String>();
			order.put("LGD_MID", pg.getLGD_MID());
			order.put("LGD_OID", pg.getLGD_OID());
			order.put("LGD_AMOUNT", pg.getLGD_AMOUNT());
			order.put("LGD_PRODUCTINFO", pg.getLGD_PRODUCTINFO());
			order.put("LGD_HASHDATA", pg.getLGD_HASHDATA());
			req.setAttribute("order", order);
			req.setAttribute("orderResult", result);
		}
		else if (method.equals("pay"))
		{
			if (manager != null)
			{
				manager.insert(req, oid);
			}
			LinkedHashMap<String, String> payInfo = new PaymentGateway().pay(pg.getLGD_MID(), oid, amount, ra.getValue("LGD_PAYTYPE"));
			int result = 0;
			if (payInfo.get("LGD_RESPCODE").equals("0000"))
			{
				// The result of a paid order is stored, then the order is settled.
				new CommonPaygateInsert().insertCommonPayTrx(new LinkedHashMap<String, String>(payInfo));
				new PayGateDAO().insertTextPGStatusTrx(payInfo);
				result = manager != null ? (manager.update(oid) ? 1 : 0) : PayGateAfterAction.processPayResult(payInfo);
			}
			req.setAttribute("payInfo", payInfo);
			req.setAttribute("payResult", result);
		}

		forward.setURL(AppConfig.getInstance().getTemplatePath());
		return forward;
	}
}
