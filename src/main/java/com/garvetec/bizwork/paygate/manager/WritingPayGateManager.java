/*
 * Builds purchase records for writing products from request and session data and hands them to
 * WritingShopService. getQueryString turns the chosen product and check count, plus the session's
 * attached id, user id and user type, into a query string tagged with product type "WRT". insert
 * assembles a WritingPayTrx through setBean and asks buyWriting to store it under the order id.
 * update passes the order id to payWriting. No state is kept between calls, since each method
 * creates its own services.
 */
package com.garvetec.bizwork.paygate.manager;

import com.garvetec.bizwork.member.model.MemberMst;
import com.garvetec.bizwork.member.service.MemberService;
import com.garvetec.bizwork.shop.model.WritingPayTrx;
import com.garvetec.bizwork.shop.service.WritingShopService;
import com.garvetec.core.paygate.IPayGateManager;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.RequestAssistant;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

public class WritingPayGateManager implements IPayGateManager {

	@Override
	public boolean update(String LGD_OID) {

		WritingShopService writingShopService = new WritingShopService();
		boolean result = writingShopService.payWriting(LGD_OID);

		return result;
	}

	@Override
	public boolean insert(HttpServletRequest req, String LGD_OID) {

		WritingShopService writingShopService = new WritingShopService();
		boolean result = writingShopService.buyWriting(setBean(req, LGD_OID));

		return result;
	}

	/**
	 * Copies the product, academy and requester ids, user type and check_count from the request,
	 * and looks up the requester's name through MemberService by userType and reqRawid; if
	 * getUserInfo returns null, member.getName() throws.
	 */
	private WritingPayTrx setBean(HttpServletRequest req, String LGD_OID) {
		
		RequestAssistant ra = new RequestAssistant(req);
		
		WritingPayTrx bean = new WritingPayTrx();
		MemberService msrv = new MemberService();
		MemberMst member =	msrv.getUserInfo(ra.getValue("userType"), ra.getInteger("reqRawid"));

		bean.setWritingProductRawid(ra.getInteger("writingProductRawid"));
		bean.setAcademyRawid(ra.getInteger("academyRawid"));
		bean.setReqRawid(ra.getInteger("reqRawid"));
		bean.setUserType(ra.getValue("userType"));
		bean.setReqName(member.getName());
		bean.setWritingCheckCount(ra.getInteger("check_count"));
		// The order id is supplied by the caller, not read from the request.
		bean.setLgdOid(LGD_OID);

		return bean;
	}
	
	@Override
	public String getQueryString(HttpServletRequest req) {
		
		RequestAssistant ra = new RequestAssistant(req);
		// The session must hold a SessionInfo under "sessionInfo"; if it does not, session is null
		// and the session calls below throw NullPointerException.
		SessionInfo session = (SessionInfo) req.getSession().getAttribute("sessionInfo");
		
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		
		paramMap.put("writingProductRawid"	, ra.getInteger("product_rawid"));
		paramMap.put("academyRawid"			, session.getAttachedRawid());
		paramMap.put("reqRawid"				, session.getUserRawid());
		paramMap.put("userType"				, session.getUserType());
		paramMap.put("writingCheckCount"	, ra.getInteger("check_count"));
		// The fixed "WRT" matches the code PayGateManagerFactory uses to pick this manager.
		paramMap.put("productType"			, "WRT");
		
		return ra.generateQueryString(paramMap);
	}
}
