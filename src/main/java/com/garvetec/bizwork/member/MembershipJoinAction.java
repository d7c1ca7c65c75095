/*
 * Runs the membership sign-up flow as one servlet command, choosing its branch from the "method"
 * request parameter. The branches prepare the registration form, check an ID, look up academies or
 * addresses, register a tutor, academy or other user, send mail, or find a lost account. The
 * searchInfo branch stores the found user's id, password and email in the session, and the
 * sendMail branch reads them back for its "ID" and "PASS" types, so the search has to run before
 * those mails. Branches that answer in JSON or plain text return early through the forward's
 * return string. Every other path ends in a non-redirect forward to returnURL, whose page reads
 * request attributes such as retVal.
 */
package com.garvetec.bizwork.member;

import com.garvetec.bizwork.member.service.JoinService;
import com.garvetec.bizwork.util.StringUtil;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.mail.MailBean;
import com.garvetec.core.util.mail.SendMail;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/* 
 =====================================================================================================================
 ** 기능구분 : Action Controller
 ** 기    능 : 회원가입 통합 컨트롤러
 =====================================================================================================================
 */

@SuppressWarnings({ "rawtypes", "unchecked" })
public class MembershipJoinAction implements Command {
	
	// Each branch leaves its result either in forward's return string or in request attributes,
	// and then returns or falls through to the final forward.
	public ActionForward execute( HttpServletRequest req, HttpServletResponse res ) {
		Logger logger = Logger.getLogger(this.getClass());
		ActionForward forward = new ActionForward();
		
		HttpSession session = req.getSession();
		
		// These session values are compared with "" further down. For example, an empty
		// s_user_rawid marks a visitor who is not logged in and forces status and auth to "00" in
		// register.
		String s_user_rawid = CommonUtil.voidNull((String)session.getAttribute("rawid"));
		String s_academy_rawid = CommonUtil.voidNull((String)session.getAttribute("academy_rawid"));	//소속학원
		String s_user_type = CommonUtil.voidNull((String)session.getAttribute("user_type"));
		String s_user_id = CommonUtil.voidNull((String)session.getAttribute("user_id"));
		
		// The encoding has to be set before any parameter is read, because the servlet container
		// decodes parameters once, on first access. If the charset is rejected, the request goes
		// to the error page with a message and a close-window action instead.
		try {	req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException e) {	
			req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			req.setAttribute("ACTION", "self.close();");
			forward.setRedirect(false);
			forward.setURL("/common/error.jsp");
			e.printStackTrace();
		
			return forward;
		}

		String method = CommonUtil.voidNull(req.getParameter("method"));			//실행할 메서드명
		String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
		
		// An empty returnURL, or one containing "..", "%", "WEB-INF" or "META-INF" (checked
		// case-insensitively through toUpperCase), is replaced by the configured template path.
		// For example, "/x/../WEB-INF/a.jsp" becomes the template path.
		if(returnURL.equals("") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0) { returnURL = AppConfig.getInstance().getTemplatePath(); }
		
		// This single DAO instance serves whichever branch runs for the request.
		MembershipManageDAO memberDao = new MembershipManageDAO();
		
		// Loads the area, grade and year lists for the form and builds the view path from
		// user_type. For example, "T" gives a viewURL ending in "/membership/T_register.jsp"
		// inside the template page.
		if(method.equals("registMembership")){
			String userType = CommonUtil.voidNull(req.getParameter("user_type"));
			req.setAttribute("area", memberDao.policy());
			
			req.setAttribute("grade",memberDao.grade());
			req.setAttribute("year",memberDao.getYear());

			returnURL = "/new2014/common/template.jsp?viewURL=/new2014/membership/" + userType + "_register.jsp";			
			
		} else if(method.equals("checkId")) {	//ID Check
				
			JoinService jService = new JoinService();
			String user_id = req.getParameter("chk_user_id");
			String user_type = req.getParameter("user_type");
			String checkYn = "N";
			
			// The DAO's answer is wrapped as a quoted-value object such as {val:'Y'} and placed in
			// retVal for the returnURL page to print.
			checkYn = memberDao.checkId(user_id);
			System.out.println("@@@@@@@@@@@@@@@@@@@@@@@@ : checkId" + memberDao.checkId(user_id) );
			checkYn = "{val:'" + checkYn + "'}";
			req.setAttribute("retVal", checkYn);
				
		} else if(method.equals("searchAcademyCode")) {
			
			String academy_code = CommonUtil.voidNull(req.getParameter("academy_code"));
			String popup_yn = CommonUtil.voidNull(req.getParameter("popup_yn"));
			
			
			try {				
				// Callers send the code URL-encoded, so it is decoded as UTF-8 before it reaches
				// the DAO query.
				academy_code = URLDecoder.decode(academy_code,"UTF-8");
				
				// With popup_yn "Y", no JSON is built and control falls through to the forward to
				// returnURL.
				if ( !popup_yn.equals("Y") ) {
				
					LinkedList<Object> dataList = new LinkedList<Object>();
					dataList = memberDao.getAcademyCode(academy_code);
					
					JSONObject result  = new JSONObject();					
					JSONArray aList = new JSONArray();

					// Each DAO row is a LinkedHashMap, and five of its keys are copied into a JSON
					// object. An empty result still returns {"data_list":[]}.
					for(int i = 0; i < dataList.size(); i++){
						LinkedHashMap<Object, Object> temp=(LinkedHashMap<Object, Object>)dataList.get(i);
						JSONObject obj=new JSONObject();
						obj.put("code", temp.get("code"));
						obj.put("academy_type_cd", temp.get("academy_type_cd"));
						obj.put("name", temp.get("name"));
						obj.put("academy_rawid", temp.get("academy_rawid"));
						obj.put("address", temp.get("address"));
						aList.add(obj);
					}
					
					result.put("data_list", aList);					
					
					forward.setRedirect(false);
					forward.setReturnStr(result.toString());
					return forward;	
				} 
			
			} catch ( Exception e ) {
				
				e.printStackTrace();
				// On any exception, non-popup callers still get valid JSON with an empty list,
				// while popup callers fall through to returnURL.
				if ( !popup_yn.equals("Y") ) {
					forward.setRedirect(false);
					forward.setReturnStr("{\"data_list\":[]}");
					return forward;
				}
			}
		} else if(method.equals("getSearchAddress")) {

			String dong = CommonUtil.voidNull(req.getParameter("dong"));
			String popup_yn = CommonUtil.voidNull(req.getParameter("popup_yn"));
			
			try {

				// Decoded the same way as the academy code before the address search.
				dong = URLDecoder.decode(dong,"UTF-8");
				
				if ( !popup_yn.equals("Y") ) {
					
					LinkedList<Object> dataList = new LinkedList<Object>();
					dataList = memberDao.search_address(dong);
					
					JSONObject result  = new JSONObject();					
					JSONArray aList = new JSONArray();
					
					// Only the code and address keys are copied from each row into data_list.
					for(int i = 0; i < dataList.size(); i++){
						LinkedHashMap<Object, Object> temp=(LinkedHashMap<Object, Object>) dataList.get(i);
						JSONObject obj=new JSONObject();
						obj.put("code", temp.get("code"));
						obj.put("address", temp.get("address"));
						aList.add(obj);
					}
					
					result.put("data_list", aList);					
					
					forward.setRedirect(false);
					forward.setReturnStr(result.toString());
					
					return forward;	
					
				}
			} catch ( Exception e ) {
				
				e.printStackTrace();
				if ( !popup_yn.equals("Y") ) {
					forward.setRedirect(false);
					forward.setReturnStr("{\"data_list\":[]}");
					return forward;
				}
			}
				
		} else if(method.equals("register")){
									
			String academy_rawid = CommonUtil.voidNull(req.getParameter("academy_rawid"));
										
			// A blank academy_rawid falls back to the academy of the user stored in the session.
			if(academy_rawid.equals("")) academy_rawid = s_academy_rawid;
			
			String name = CommonUtil.voidNull(req.getParameter("name"));
			// The ID and password go through StringUtil.tirm, while the other fields only get
			// voidNull.
			String user_id = StringUtil.tirm(req.getParameter("userId"));
			String passwd = StringUtil.tirm(req.getParameter("passwd"));
			String grade = CommonUtil.voidNull(req.getParameter("grade"));
			String en_name = CommonUtil.voidNull(req.getParameter("en_name"));
			String user_email = CommonUtil.voidNull(req.getParameter("user_email"));
			String user_email_domain = CommonUtil.voidNull(req.getParameter("userDomain"));
			
			String userType = CommonUtil.voidNull(req.getParameter("user_type"));
			
			String s_email = "";
			
			if(!user_email.equals("")){
				s_email = user_email + "@" + user_email_domain;	
			}
			
			String birth_dt = CommonUtil.voidNull(req.getParameter("birth_dt"));
			String userHp_01 = CommonUtil.voidNull(req.getParameter("userHp_01"));
			String userHp_02 = CommonUtil.voidNull(req.getParameter("userHp_02"));
			String userHp_03 = CommonUtil.voidNull(req.getParameter("userHp_03"));
			String userHp = "";
			
			// The three phone parts are joined with no separator. For example, "010", "1234" and
			// "5678" give "01012345678", and the parent, telephone and manager numbers below
			// follow the same rule.
			userHp += userHp_01;
			userHp += userHp_02;
			userHp += userHp_03;
			
			String parentHp_01 = CommonUtil.voidNull(req.getParameter("parentHp_01"));
			String parentHp_02 = CommonUtil.voidNull(req.getParameter("parentHp_02"));
			String parentHp_03 = CommonUtil.voidNull(req.getParameter("parentHp_03"));
			String parentHp = "";
			
			parentHp += parentHp_01;
			parentHp += parentHp_02;
			parentHp += parentHp_03;
			
			String tel_01 = CommonUtil.voidNull(req.getParameter("tel_01"));
			String tel_02 = CommonUtil.voidNull(req.getParameter("tel_02"));
			String tel_03 = CommonUtil.voidNull(req.getParameter("tel_03"));
			String telNum = "";
			
			telNum += tel_01;
			telNum += tel_02;
			telNum += tel_03;
			
			// A visitor who is not logged in always gets status and auth "00". A logged-in user
			// may send them, with "00" passed to getNullFormatter as the fallback.
			String status = s_user_rawid.equals("") ? "00" : StringUtil.getNullFormatter(req.getParameter("status"), "00");
			String auth = s_user_rawid.equals("") ? "00" : StringUtil.getNullFormatter(req.getParameter("auth"), "00");			
			
			s_user_rawid = StringUtil.getNullFormatter(s_user_rawid, "");
			// When no user type is in the session, the type being registered is used instead, and
			// it is passed to registerS as the creating user's type.
			s_user_type = StringUtil.getNullFormatter(s_user_type, userType);

			// 학원원장 & 학원담당자
			String academy_name			= CommonUtil.voidNull(req.getParameter("academy_name"));
			String area 					= CommonUtil.voidNull(req.getParameter("area"));
			String address1 				= CommonUtil.voidNull(req.getParameter("address1"));
			String address2 				= CommonUtil.voidNull(req.getParameter("address2"));
			CommonUtil.voidNull(req.getParameter("juminNumber"));
			String reg_number				= CommonUtil.voidNull(req.getParameter("reg_number"));
			String business_status			= CommonUtil.voidNull(req.getParameter("business_status"));
			String business_event			= CommonUtil.voidNull(req.getParameter("business_event"));
			String brand_name				= CommonUtil.voidNull(req.getParameter("brand_name"));
			String represent_name			= CommonUtil.voidNull(req.getParameter("represent_name"));
			
			String real_address1 			= CommonUtil.voidNull(req.getParameter("real_address1"));
			String real_address2 			= CommonUtil.voidNull(req.getParameter("real_address2"));
			
			String manager_email = CommonUtil.voidNull(req.getParameter("manager_email"));
			String manager_email_domain = CommonUtil.voidNull(req.getParameter("managerDomain")); 			
			
			String s_manager_email = ""; 
			
			// The manager email follows the same rule as the user email, so an empty local part
			// yields "".
			if(!manager_email.equals("")) {
				s_manager_email = manager_email + "@" + manager_email_domain;
 			} else {
 				s_manager_email = "";
 			}
			
			String manager_hp1 = CommonUtil.voidNull(req.getParameter("manager_hp1"));
			String manager_hp2 = CommonUtil.voidNull(req.getParameter("manager_hp2"));
			String manager_hp3 = CommonUtil.voidNull(req.getParameter("manager_hp3"));
			String managerHpNum = "";
			
			managerHpNum += manager_hp1;
			managerHpNum += manager_hp2;
			managerHpNum += manager_hp3;
			
			String set_type = CommonUtil.voidNull(req.getParameter("set_type"));
			String signboard_name = CommonUtil.voidNull(req.getParameter("signboard_name"));
			String sticker_name = CommonUtil.voidNull(req.getParameter("sticker_name"));
			String sticker_phonenumber = CommonUtil.voidNull(req.getParameter("sticker_phonenumber"));
			
			String support_select = "";
			// support_select is read just for academy_rawid "5185". For every other academy it
			// stays empty when passed to registerS.
			if(academy_rawid.equals("5185")) {		// 학원 5185 에서만 support_select 값을 받음
				support_select = CommonUtil.voidNull(req.getParameter("support_select"));
			}
			
			int result = 0;			
			
			// "T" registers a tutor and "A" registers an academy with its business, address and
			// signage fields. Any other value, including an empty one, goes to registerS along
			// with the session user's rawid and type.
			if(userType.equals("T")) {
				result = memberDao.registerTutor(req,academy_rawid,name,user_id,passwd,userHp,s_email,status,auth);
			} else if(userType.equals("A")) {
				result = memberDao.registerAcademy(req, academy_name, name, user_id, passwd, s_email, area, telNum, userHp, address1, address2, 
						reg_number, brand_name, represent_name, real_address1, real_address2, business_status, business_event, s_manager_email, 
						managerHpNum, set_type, signboard_name, sticker_name, sticker_phonenumber);
			} else {
				result = memberDao.registerS(req,academy_rawid,s_user_rawid,s_user_type,name,user_id,passwd,grade,en_name,s_email,birth_dt,userHp,parentHp,telNum, support_select);
			}
			
			// The integer result from the DAO is wrapped in the same {val:'...'} form as checkId
			// and rendered by the returnURL page.
			req.setAttribute("retVal", "{val:'" + result +"'}");			
			
			
		} else if ( method.equals("sendMail") ) {
			SendMail sendMail		= new SendMail();
			MailBean bean 			= new MailBean();
			String name         	= ""; 
			// The "data" parameter chooses both which name goes into the mail and which mail
			// variant sendMail builds.
			String data_type	 	= CommonUtil.voidNull(req.getParameter("data")); 
			
			bean.setFilePath(CommonUtil.voidNull(req.getParameter("htmlPath")));
			bean.setFrom(CommonUtil.voidNull(req.getParameter("from")));
			bean.setTo(CommonUtil.voidNull(req.getParameter("to")));
			
			// A non-empty data type addresses the user by user_name. An empty one uses parent_name
			// for the consent mail.
			if ( !data_type.equals("") ) {
				name = CommonUtil.voidNull(req.getParameter("user_name"));
			} else {
				name = CommonUtil.voidNull(req.getParameter("parent_name"));
			}
			
			
			bean.setName(name);
			bean.setId("MAIL_ACCOUNT_ID");
			bean.setPasswd("MAIL_ACCOUNT_PASSWORD");
			
			
			// "ID" and "PASS" replace the requested recipient with lostEmail from the session and
			// put lostId or lostPasswd in the bean's user id. Those values exist only after
			// searchInfo has found an account in this session.
			if ( data_type.equals("ID") ) {
				bean.setUserId(CommonUtil.voidNull((String)session.getAttribute("lostId")));
				bean.setTo(CommonUtil.voidNull((String)session.getAttribute("lostEmail")));
				bean.setTitle("아이디 & 비밀번호 찾기 메일");
			} else if ( data_type.equals("PASS") ) {
				bean.setUserId(CommonUtil.voidNull((String)session.getAttribute("lostPasswd")));
				bean.setTo(CommonUtil.voidNull((String)session.getAttribute("lostEmail")));
				bean.setTitle("아이디 & 비밀번호 찾기 메일");
			} else {
				bean.setUserId("");
				bean.setTitle("14세 미만 회원가입 부모(법정대리인)동의서입니다.");
			}
			
			String resultMsg = "";

			// The boolean from sendMail chooses one of two plain-text messages, which are returned
			// directly instead of forwarding.
			if ( sendMail.sendMail(bean, data_type) ) {
				resultMsg = "메일이 발송되었습니다.";
			} else {
				resultMsg = "메일 발송 중 오류가 발생하였습니다.";
			}
			
			forward.setRedirect(false);
			forward.setReturnStr(resultMsg);
			
			return forward;
			
		} else if ( method.equals("searchInfo") ) {
			String user_id   	  = ""; 
			String user_phone     = ""; 
			String user_email     = ""; 
			String user_type      = CommonUtil.voidNull(req.getParameter("tmp_user_type"));   	
			String user_name      = CommonUtil.voidNull(req.getParameter("tmp_user_name"));
			String tmp_user_phone_01  = CommonUtil.voidNull(req.getParameter("tmp_user_phone_01"));
			String tmp_user_phone_02  = CommonUtil.voidNull(req.getParameter("tmp_user_phone_02"));
			String tmp_user_phone_03  = CommonUtil.voidNull(req.getParameter("tmp_user_phone_03"));
			
			// Phone parts are joined without separators, as in register, so they match the format
			// that register stored.
			user_phone += tmp_user_phone_01;
			user_phone += tmp_user_phone_02;
			user_phone += tmp_user_phone_03;
			
			String tmp_user_email  = CommonUtil.voidNull(req.getParameter("tmp_user_email"));
			String tmp_user_domain = CommonUtil.voidNull(req.getParameter("tmpUserDomain")); 			
			
			System.out.println("tmp_user_email:"+tmp_user_email);
			System.out.println("tmp_user_domain:"+tmp_user_domain);
			
			// The email is built only when the local part is present, so an empty part sends "" to
			// the search.
			if ( !tmp_user_email.equals("") ) {
				user_email = tmp_user_email + "@" + tmp_user_domain;
 			} else {
 				user_email = "";
 			}
			
			String search_type = CommonUtil.voidNull(req.getParameter("search_type"));   	
 			
 			// A user id is part of the search only when search_type is "pw". Otherwise an empty id
 			// is passed to the DAO.
 			if ( search_type.equals("pw") ) {
 				user_id    = CommonUtil.voidNull(req.getParameter("tmp_user_id"));
 			}
			
 			LinkedList<Object> rowset = new LinkedList<Object>();
			
 			rowset = memberDao.searchInfo(user_type, user_name, user_phone, user_email, user_id, search_type);
			
 			JSONObject userInfo  = new JSONObject();					
 			
 			// Only the first matching row is used, and user_num reports 1 or 0 rather than the
 			// number of rows found.
 			if ( rowset.size() > 0 ) {
	 			LinkedHashMap<String, String> dataMap=(LinkedHashMap<String, String>)rowset.get(0);
	 			String data_user_name = dataMap.get("name");
	 			String data_user_id = dataMap.get("user_id");
	 			String data_user_passwd = dataMap.get("passwd");
	 			String data_user_email = dataMap.get("email");
	 			
	 			userInfo.put("user_num", 1);
	 			userInfo.put("user_name", data_user_name);
	 			userInfo.put("user_id", data_user_id);
	 			// These session attributes are what the later sendMail call reads for the "ID" and
	 			// "PASS" mail types.
	 			session.setAttribute("lostId", data_user_id);
	 			session.setAttribute("lostPasswd", data_user_passwd);
	 			session.setAttribute("lostEmail", data_user_email);
	 			userInfo.put("user_email", data_user_email);
 			} else {
 				userInfo.put("user_num", 0);
 			}
 			System.out.println("22:"+userInfo.toString());
 			forward.setRedirect(false);
 			forward.setReturnStr(userInfo.toString());
 			return forward;

		}
		
		// registMembership, checkId, register, popup lookups and any unrecognised method all end
		// here, forwarding without redirect to the checked returnURL.
		forward.setRedirect(false);
		forward.setURL(returnURL);
		
		return forward;
	}
	
	
}
