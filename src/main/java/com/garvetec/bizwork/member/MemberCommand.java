package com.garvetec.bizwork.member;

import com.garvetec.bizwork.common.service.CodeService;
import com.garvetec.bizwork.member.dao.AcademyMstDAO;
import com.garvetec.bizwork.member.model.MemberMst;
import com.garvetec.bizwork.member.service.JoinService;
import com.garvetec.bizwork.member.service.MemberService;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.RequestAssistant;
import com.garvetec.core.util.mail.MailBean;
import com.garvetec.core.util.mail.SendMail;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MemberCommand implements Command{
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res){
		ActionForward forward = new ActionForward();
		// Set Request Default Encoding
		try {
			req.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException ue) {
			System.out.println("Request Encoding Exception Error!!");
			req.setAttribute("ERROR_MSG", "내부 처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/");
		}
				
		// Request객체 감싸기
		RequestAssistant ra = new RequestAssistant(req);
		// Command처리에 필요한 method, 결과를 보여줄 때 필요한 returnURL 데이터 꺼내판다.
		String method = ra.getValue("method");
		String returnURL = (ra.isNull("returnURL")) ? AppConfig.getInstance().getTemplatePath() : ra.getValue("returnURL");
		if(returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0)
			returnURL = AppConfig.getInstance().getTemplatePath();
		SessionInfo session = (SessionInfo)req.getSession().getAttribute("sessionInfo");
		JoinService	service = new JoinService();
		
		
		if(method.equals("join")){		
			MemberMst bean = new MemberMst();
			String tutor_YN = "";
			bean.setUserType(ra.getValue("user_type"));
			if(ra.getValue("user_type").equals("S") || ra.getValue("user_type").equals("T")){					
				bean.setAcademyRawid(ra.getInteger("academy_rawid"));
				bean.setEmail(ra.isNull("email1") && ra.isNull("email") ? "" : ra.getValue("email1") + "@" + ra.getValue("email2"));
				bean.setCellNumber(ra.getValue("celnum1") + ra.getValue("celnum2") + ra.getValue("celnum3"));
				bean.setFranchiseCd(AppConfig.getInstance().getFranchiseCd());
				bean.setName(ra.getValue("name"));
				bean.setEnname(ra.getValue("enname"));
				bean.setOrganizationTypeCd(AppConfig.getInstance().getOrgCd());
				bean.setPasswd(ra.getValue("passwd"));
				bean.setTelNumber(ra.getValue("telnum1")+ra.getValue("telnum2")+ra.getValue("telnum3"));								
				bean.setUserId(ra.getValue("user_id"));
				bean.setSexCd(ra.isNull("sex_cd") ? "" : ra.getValue("sex_cd"));
				if(ra.getValue("user_type").equals("T")){
					tutor_YN = req.getParameter("tutor_YN");
					bean.setTutorStatusCd("00");
				}else{
					bean.setGradeCd(ra.getValue("grade_cd"));
					bean.setParentnum(ra.getValue("parentnum1")+ra.getValue("parentnum2")+ra.getValue("parentnum3"));
				}
				bean.setUserStatusCd("01");			
			}else if(ra.getValue("user_type").equals("A")){
				bean.setUserType(ra.getValue("user_type"));
				bean.setAcademyRawid(ra.getInteger("academy_rawid"));				
				bean.setAddress1(ra.getValue("address1"));
				bean.setAddress2(ra.getValue("address2"));
				bean.setAreaCd(ra.getValue("area_cd"));
				bean.setBrandName(ra.getValue("brand_name"));
				bean.setBusinessEvent(ra.getValue("business_event"));
				bean.setBusinessStatus(ra.getValue("business_status"));
				bean.setCellNumber(ra.getValue("celnum1") + ra.getValue("celnum2") + ra.getValue("celnum3"));
				bean.setEmail(ra.isNull("email1") && ra.isNull("email") ? "" : ra.getValue("email1") + "@" + ra.getValue("email2"));
				bean.setFranchiseCd(AppConfig.getInstance().getFranchiseCd());
				bean.setName(ra.getValue("name"));
				bean.setOrganizationTypeCd(AppConfig.getInstance().getOrgCd());
				bean.setParentnum(ra.getValue("parentnum1")+ra.getValue("parentnum2")+ra.getValue("parentnum3"));
				bean.setPasswd(ra.getValue("passwd"));
				bean.setPresident(ra.getValue("president"));
				bean.setProductGroupCd(AppConfig.getInstance().getProductCd());
				bean.setRealAddress1(ra.getValue("real_address1"));
				bean.setRealAddress2(ra.getValue("real_address2"));				
				bean.setRegNumber(ra.getValue("reg_number"));
				bean.setRepresentName(ra.getValue("represent_name"));
				bean.setServerRawid(Integer.parseInt(AppConfig.getInstance().getServerRawid()));
				bean.setTelNumber(ra.getValue("telnum1") + ra.getValue("telnum2") + ra.getValue("telnum3"));
				bean.setUserId(ra.getValue("user_id"));
				bean.setUserStatusCd("01");	
				bean.setTutorStatusCd("00");
				bean.setChargeTypeCd(AppConfig.getInstance().getProperty("coupon.chargetypecd"));
				
				bean.setSignboardName(ra.getValue("signboard_name"));
				bean.setSignboardYn(ra.getValue("signboard_yn"));
				bean.setStickerName(ra.getValue("sticker_name"));
				bean.setStickerYn(ra.getValue("sticker_yn"));	
				
				System.out.println(bean.getStickerYn());
			}
			
			if(AppConfig.getInstance().getPayType()) {
				bean.setSmCouponYn("Y");
			}
			
			boolean result = service.joinMember(bean, tutor_YN);
			
			if(result){
				req.setAttribute("RESULT_MSG", "회원가입이 완료되었습니다.");
				req.setAttribute("ACTION", "top.location.href='/'");
			}else{
				req.setAttribute("RESULT_MSG", "처리중 오류가 발생하였습니다.");
			}			
			returnURL = "/common/resultNaction.jsp";
		
		// 학원정보찾기
		}else if(method.equals("findAcademy")){
			MemberMst bean = service.getAcademyRawidByCode(ra.getValue("code"));
			req.setAttribute("academyInfo", bean);			
		}																											 
		//회원 ID/PASSWD 찾기 프로세스!                                       
		 else if(method.equals("FindID")){
			String str = new String("*");                                                   
			String notFound = new String("NOT");                       
			MemberService memberService = new MemberService() ;           
			MemberMst bean = new MemberMst() ;         
			LinkedList dataList = new LinkedList();    
			if(!"".equals(ra.getValue("userID"))){    //아이디가 있을때!!!!!!!!!!                            
				bean.setUserId(ra.getValue("userID"));                                    
				bean.setName(ra.getValue("name"));                                        
				bean.setEmail(ra.getValue("email"));                                        
				bean.setShelnum(ra.getValue("userPhone"));		                                
											                                                
				MemberMst be_an = memberService.LostPASSWDfind (bean,ra.getValue("user_type") )  ; 
				StringBuffer pass = new StringBuffer();                                     
				String idPasswd = "" ;                                                      
				String Passwd = be_an.getPasswd();                                        
				String eMail = be_an.getEmail();                                          
				int passLength = Passwd.length();                                           
				if(passLength != 0){                                                        
					idPasswd  = "";
					pass.append(idPasswd);                                                  
                                                                                                 
					for(int k=0;k<2;k++){                                                   
						pass.append(str);                                                   
					}                                                                       
				
				                                                                            
				req.setAttribute("passchange", pass);                                     		
                req.setAttribute("emailchange",eMail);										
				req.getSession().setAttribute("lostPasswd", Passwd);
				req.getSession().setAttribute("lostEmail", eMail);
				req.setAttribute("PASSWD", pass.toString());
				req.setAttribute("EMAIL",eMail);	                                    	
				req.setAttribute("PassAndID","PASS");										
				}else{		                                                                    
			       req.setAttribute("searchResult",notFound);		                            
				}                                                                          
			}else{                                                                         
				bean.setName(ra.getValue("name"));                                        
				bean.setEmail(ra.getValue("email"));                                        
				bean.setShelnum(ra.getValue("userPhone"));     
				
				MemberMst be_an = memberService.LostIDfind (bean,ra.getValue("user_type") )  ; 
				StringBuffer id = new StringBuffer();                                     
				String idchange = "" ;                                                      
				String eid = be_an.getUserId();                                        
				String eMail = be_an.getEmail();                                          
				int idLength = eid.length();                                           
				
				if(idLength != 0){                                                        
					idchange  = eid.substring(0,(idLength-2));                           
					id.append(idchange);                                                  
					for(int k=0;k<2;k++){                                                   
						id.append(str);                                                   
					}                                                                                                                      
					
					req.setAttribute("idchange", id);                                     		
	                req.setAttribute("emailchange",eMail);										
					req.getSession().setAttribute("lostId", eid);
					req.getSession().setAttribute("lostEmail", eMail);
					req.setAttribute("IDS",eid);	                                    	
					req.setAttribute("EMAIL",eMail);	                                    	
					req.setAttribute("PassAndID","ID");										
				}else{		                                                                    
				       req.setAttribute("searchResult",notFound);		                           
				}   
			}																			
		}																				
		// 아이디 중복 체크 						                                   
		else if(method.equals("checkId")){
			PrintWriter out = null;
			try{
				out = res.getWriter();
			}catch(IOException ie){
				System.out.println("Request Encoding Exception Error!!");
				req.setAttribute("ERROR_MSG", "내부 처리 중 오류가 발생하였습니다.");
				req.setAttribute("LOCATION", "/");
				returnURL = "/common/resultNaction.jsp";
			}

			if(service.checkId(ra.getValue("user_type"), ra.getValue("user_id"))){
				out.print("FALE");
			}else{
				out.print("OK");
			}
			out.close();
			
			// Redirect
			forward.setRedirect(true);
			return forward;
		
		// 전산망 기등록 검사
		}else if(method.equals("checkJumin")){
			PrintWriter out = null;
			try{
				out = res.getWriter();
			}catch(IOException ie){
				System.out.println("Request Encoding Exception Error!!");
				req.setAttribute("ERROR_MSG", "내부 처리 중 오류가 발생하였습니다.");
				req.setAttribute("LOCATION", "/");
				returnURL = "/common/resultNaction.jsp";
			}

			// 주민번호 '1111111043531'은 항상 FAIL 처리
			if(service.checkJuminNumber(ra.getValue("user_type"), ra.getValue("jumin")) && !ra.getValue("jumin").equals("1111111043531")){
				out.print("OK");
			}else{
				out.print("FAIL");
			}
			out.close();
			
			// Redirect
			forward.setRedirect(true);
			return forward;
			
		//아이핀 체크	 						                                   
		}else if(method.equals("checkIpin")){
			PrintWriter out = null;
			try{
				out = res.getWriter();
			}catch(IOException ie){
				System.out.println("Request Encoding Exception Error!!");
				req.setAttribute("ERROR_MSG", "내부 처리 중 오류가 발생하였습니다.");
				req.setAttribute("LOCATION", "/");
				returnURL = "/common/resultNaction.jsp";
			}

			if(service.checkIpin(ra.getValue("user_type"), ra.getValue("ipin"))){
				out.print("FAIL");
			}else{
				out.print("OK");
			}
			out.close();
			
			// Redirect
			forward.setRedirect(true);
			return forward;
			
		//우편번호 조회		                                                       
		}else if(method.equals("searchAddress")){
			req.setAttribute("addressList", service.getAddressList(ra.getValue("dong")));
			
		// 회원정보 수정 폼 페이지를 위한 초기페이지				                   
		}else if(method.equals("init")){
			CodeService cdService = new CodeService();
			req.setAttribute("gradeCdList", cdService.getGradeCdList());
			req.setAttribute("areaCdList", cdService.getAreaCdList());
			
		// 회원정보 수정을 위한 사용자 정보 조회
		}else if(method.equals("getInfo")){
			CodeService cdService = new CodeService();
			req.setAttribute("gradeCdList", cdService.getGradeCdList());
			req.setAttribute("areaCdList", cdService.getAreaCdList());
			
			req.setAttribute("memberInfo", new MemberService().getUserInfo(session.getUserType(), session.getUserRawid()));
			
		// 학원 K+ 체험권 신청 여부
		}else if(method.equals("checkAplly")){
			PrintWriter out = null;
			try{
				out = res.getWriter();
				if(service.userCpally_YnCheck(Integer.toString(session.getUserRawid()), session.getUserType())){
					out.print("OK");
				}else{
					out.print("FAIL");
				}
				out.close();
			}catch(IOException ie){
				System.out.println("Request Encoding Exception Error!!");
				req.setAttribute("ERROR_MSG", "내부 처리 중 오류가 발생하였습니다.");
				req.setAttribute("LOCATION", "/");
				returnURL = "/common/resultNaction.jsp";
			}
			// Redirect
			forward.setRedirect(true);
			return forward;	
			
			
		//회원탈퇴 검사 						                                   
		}else if(method.equals("checkDelete")){
			PrintWriter out = null;
			MemberMst bean = new MemberMst();
			try{
				out = res.getWriter();
			}catch(IOException ie){
				ie.printStackTrace();
			}
			bean = service.userDeleteYN(ra.getValue("rawid"));
			String status = bean.getUserStatusCd();
			
			out.print(status);
			out.close();
			
			// Redirect
			forward.setRedirect(true);
			return forward;	
			
		}else if(method.equals("userdelete")){
			MemberService memberService = new MemberService();
			AcademyMstDAO dao = new AcademyMstDAO();
			PrintWriter out = null;
			try{
				out = res.getWriter();
				if(dao.userInputDataCheck	(session.getUserType(), ra.getValue("user_id") , 
						 ra.getValue("passwd") , URLDecoder.decode(ra.getValue("name"), "UTF-8") , ra.getValue("email"))){					
					if(memberService.DeleteMember(Integer.toString(session.getUserRawid()), session.getUserType())){
						out.print("OK");
					}else{
						out.print("FAIL");
					}	
				}else{
					out.print("userNotFount");
				}
			}catch(IOException ie){
				System.out.println("Request Encoding Exception Error!!");
				req.setAttribute("ERROR_MSG", "내부 처리 중 오류가 발생하였습니다.");
				req.setAttribute("LOCATION", "/");
				returnURL = "/common/resultNaction.jsp";
			}
			out.close();
			// Redirect
			forward.setRedirect(true);
			return forward;						
			// 비밀번호 일치 확인                            				                		
		}else if(method.equals("passwordCheck")){		
			String str = "PASS";
			PrintWriter out = null;
			JoinService service1 = new JoinService();  
			try{                                         	
				out = res.getWriter();                   	
				if(!"".equals(ra.getValue("password"))){
					if(service1.checkPassword(session.getUserType(),ra.getValue("password"), 
							Integer.toString(session.getUserRawid()),AppConfig.getInstance().getFranchiseCd())){			
						out.print("OK");
						req.setAttribute("RESULT",str);
					}else{
						out.print("FAIL");        	     	
					}
				}              	   
				                   
			}catch(IOException ie){                        
				System.out.println("Request Encoding Exception Error!!");
				req.setAttribute("ERROR_MSG", "내부 처리 중 오류가 발생하였습니다.");
				req.setAttribute("LOCATION", "/");     	
				returnURL = "/common/resultNaction.jsp";
			}
			out.close(); 
			// Redirect
			forward.setRedirect(true);
			return forward;			                            	
		
		// 회원정보 수정								                               
		}else if(method.equals("modify")){
			
			MemberMst bean = new MemberMst();
			bean.setRawid(session.getUserRawid());
			bean.setPasswd(ra.getValue("passwd"));
			bean.setTelNumber(ra.getValue("telnum"));
			bean.setCellNumber(ra.getValue("celnum"));
			bean.setAddress1(ra.getValue("address1"));
			bean.setAddress2(ra.getValue("address2"));
			bean.setEmail(ra.isNull("email1") ? "" : ra.getValue("email1")+"@"+ra.getValue("email2"));
			
			bean.setRegNumber(ra.getValue("reg_number"));
			bean.setBusinessEvent(ra.getValue("business_event"));
			bean.setBusinessStatus(ra.getValue("business_status"));
			bean.setBrandName(ra.getValue("brand_name"));
			bean.setRepresentName(ra.getValue("represent_name"));
			bean.setRealAddress1(ra.getValue("real_address1"));
			bean.setRealAddress2(ra.getValue("real_address2"));
			bean.setEnname(ra.getValue("enname"));
			bean.setEmailParent(ra.isNull("email_parent1") ? "" : ra.getValue("email_parent1")+"@"+ra.getValue("email_parent2"));
			bean.setParentnum(ra.getValue("parentnum"));
			bean.setGradeCd(ra.getValue("grade_cd"));

			bean.setSignboardName(ra.getValue("signboard_name"));
			bean.setSignboardYn(ra.getValue("signboard_yn"));
			
			
			boolean result = new MemberService().modifyUserInfo(session.getUserType(), bean);
			
			SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
			
			if(result){
				req.setAttribute("RESULT_MSG", "회원정보를 수정하였습니다.");
				req.setAttribute("ACTION", "parent.top.location.href='/';");
				sessionInfo.setCustomSession("email", ra.isNull("email1") ? "" : ra.getValue("email1")+"@"+ra.getValue("email2"));
			}else{
				req.setAttribute("RESULT_MSG", "회원정보를 수정하는 중 오류가 발생하였습니다.");
			}			
			returnURL = "/common/resultNaction.jsp";
			
		}else if(method.equals("sendMail")){
			SendMail  sendMail = new SendMail();
			MailBean bean = new MailBean();						
			
			bean.setFilePath(ra.getValue("htmlPath"));
			bean.setFrom(ra.getValue("from"));
			bean.setTo(ra.getValue("to"));
			bean.setName(ra.getValue("name"));
			bean.setId("MAIL_ACCOUNT_PLACEHOLDER");      //메일 계정
			bean.setPasswd("MAIL_PASSWORD_PLACEHOLDER");  //메일 비밀번호
			
			
			
			
			if(ra.getValue("data").equals("ID")){
				bean.setUserId((String) req.getSession().getAttribute("lostId"));
				bean.setTo((String) req.getSession().getAttribute("lostEmail"));
				bean.setTitle(AppConfig.getInstance().getTitle()+ " 아이디 & 비밀번호 찾기 메일");		
				}else if(ra.getValue("data").equals("PASS")){
					bean.setUserId((String) req.getSession().getAttribute("lostPasswd"));
					bean.setTo((String) req.getSession().getAttribute("lostEmail"));
					bean.setTitle(AppConfig.getInstance().getTitle() + " 아이디 & 비밀번호 찾기 메일");
				}else{
					bean.setUserId(ra.getValue(""));						
					bean.setTitle(AppConfig.getInstance().getTitle() + " 14세 미만 회원가입 부모(법정대리인)동의서입니다.");	
				}
			PrintWriter out = null;
			try{
				out = res.getWriter();
			}catch(IOException ie){
				System.out.println("Request Encoding Exception Error!!");
				req.setAttribute("ERROR_MSG", "내부 처리 중 오류가 발생하였습니다.");
				req.setAttribute("LOCATION", "/");
				returnURL = "/common/resultNaction.jsp";
			}
				
			if(sendMail.sendMail(bean , ra.getValue("data"))){
				out.print("OK");
				req.setAttribute("che", "N");
			}else{
				out.print("FAIL");
			}
			out.close();
			
			// Redirect
			forward.setRedirect(true);
			return forward;		
		} else if (method.equals("checkGameid")) {
			MemberService mService = new MemberService();
			boolean result = mService.checkGameNickname(ra.getValue("game_id"));
			
			req.setAttribute("checkgameId", result ? "Y" : "N");
			returnURL = "/member/check_gameid.jsp";
		} else if (method.equals("regGameid")) {
			SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
			MemberService mService = new MemberService();
			
			boolean result = mService.registerGameNickname(sessionInfo.getUserType(), sessionInfo.getUserRawid(), ra.getValue("gameid"));
			if (result) {
				sessionInfo.setCustomSession("game_nickname", ra.getValue("gameid"));
			}
			req.setAttribute("gameidResult", result ? "1" : "0");
			returnURL = "/member/gameid_register.jsp";
		} else if ("share_info_agree".equals(method)) {
			SessionInfo sessionInfo = (SessionInfo)req.getSession().getAttribute("sessionInfo");
			MemberService memberSevice = new MemberService();
			
			boolean result = memberSevice.updateShareYn(sessionInfo.getUserType(), sessionInfo.getUserRawid());
			String share_Yn = sessionInfo.getCustomSession("textbook_use_yn").toString();
			
			if(result){
				req.setAttribute("RESULT_MSG", "개인 정보 제공에 동의하셨습니다.");
				req.setAttribute("ACTION", "parent.opener.location.reload(); parent.self.close();");
				sessionInfo.setCustomSession("share_yn", "Y");
			}else{
				req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			}			
			returnURL = "/common/resultNaction.jsp";
		}
 
		forward.setRedirect(false);
		forward.setURL(returnURL);
		
		return forward;
	}
}
