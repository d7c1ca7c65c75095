/*
 * Handles a logged-in user's membership requests, choosing an action from the request parameter
 * method: modify profile data, check a password, load data for the info or delete pages, or check
 * account status. The caller's identity comes from the session attributes rawid, academy_rawid,
 * user_type and user_id, and each branch passes these to a MembershipManageDAO call. Results go
 * back as request attributes, mostly a retVal string. The normal path forwards, without a
 * redirect, to returnURL. When org code is AC and the user is changing their own data, session
 * values are refreshed and an encrypted link to an external member-update page is built.
 */
package com.garvetec.bizwork.member;

import com.garvetec.bizwork.util.StringUtil;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.crypto.JNIAESUtil;

public class MembershipInfoAction implements Command {

  /**
   * Every exit sets redirect to false, so the target page reads the request attributes set here.
   * Failures and missing logins go to /common/error.jsp with RESULT_MSG and an ACTION script that
   * closes the window.
   */
  public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
    ActionForward forward = new ActionForward();
    AppConfig ac  = AppConfig.getInstance();
    HttpSession session = req.getSession();
    // These session values are trusted as the caller's identity; most branches ignore the matching
    // request parameters.
    String user_rawid  = (String)session.getAttribute("rawid");
    String academy_rawid  = (String)session.getAttribute("academy_rawid");
    String user_type   = (String)session.getAttribute("user_type");
    String s_user_id= (String)session.getAttribute("user_id");
    // The encoding must be set before the first getParameter call, or the Korean form values may
    // be decoded with the container default.
    try { req.setCharacterEncoding("utf-8");
    } catch (UnsupportedEncodingException e){
      req.setAttribute("RESULT_MSG",  "처리 중 오류가 발생하였습니다.");
      req.setAttribute("ACTION",      "self.close();");

      forward.setRedirect(false);
      forward.setURL("/common/error.jsp");
      e.printStackTrace();
      return forward;
    }   
    // A session with no user_type counts as not logged in; the request is stopped here before any
    // DAO work.
    if( user_type==null || user_type.equals("")) {
      req.setAttribute("RESULT_MSG",  "로그인을 해야 사용할 수 있습니다.");
      req.setAttribute("ACTION",      "self.close();");
      forward.setRedirect(false);
      forward.setURL("/common/error.jsp");
      return forward;
    }
    String method = req.getParameter("method");

    // voidNull turns a missing returnURL into an empty string, so the checks below need no null
    // test.
    String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
    if(returnURL.equals("") || !returnURL.startsWith("/") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0
        || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0)
      returnURL = AppConfig.getInstance().getTemplatePath();

    MembershipManageDAO memberDao = new MembershipManageDAO();
    int result = 0;
    if(method.equals("modify")){

      // 공통부분
      String admin_yn      = CommonUtil.voidNull(req.getParameter("admin_yn"));
      String member_rawid = CommonUtil.voidNull(req.getParameter("member_rawid"));
      String p_name       = CommonUtil.voidNull(req.getParameter("name"));
      // Id and password go through StringUtil.tirm rather than voidNull; an empty passwd later
      // means the password was left unchanged in the session.
      String user_id       =  StringUtil.tirm(req.getParameter("userId"));
      String passwd        =  StringUtil.tirm(req.getParameter("passwd"));
      String grade        = CommonUtil.voidNull(req.getParameter("grade"));
      String en_name      = CommonUtil.voidNull(req.getParameter("en_name"));

      String user_email   = CommonUtil.voidNull(req.getParameter("user_email"));
      String user_email_domain  = CommonUtil.voidNull(req.getParameter("userDomain"));
      String userType   = CommonUtil.voidNull(req.getParameter("user_type"));

      String s_email = "";
      if(!user_email.equals("")){
        s_email = user_email + "@" + user_email_domain;
      }
      String birth_dt      = CommonUtil.voidNull(req.getParameter("birth_dt"));

      //회원 전화번호
      String userHp_01     = CommonUtil.voidNull(req.getParameter("userHp_01"));
      String userHp_02     = CommonUtil.voidNull(req.getParameter("userHp_02"));
      String userHp_03     = CommonUtil.voidNull(req.getParameter("userHp_03"));
      // Phone parts are joined with no separator: "010", "1234", "5678" become "01012345678", and
      // missing parts simply shrink the number.
      String userHp        = "";
      userHp +=  userHp_01+userHp_02+userHp_03;

      //부모 전화번호
      String parentHp_01   = CommonUtil.voidNull(req.getParameter("parentHp_01"));
      String parentHp_02   = CommonUtil.voidNull(req.getParameter("parentHp_02"));
      String parentHp_03   = CommonUtil.voidNull(req.getParameter("parentHp_03"));
      String parentHp      = "";
      parentHp +=  parentHp_01+parentHp_02+parentHp_03;


      //회원 자택번호
      String tel_01        = CommonUtil.voidNull(req.getParameter("tel_01"));
      String tel_02        = CommonUtil.voidNull(req.getParameter("tel_02"));
      String tel_03        = CommonUtil.voidNull(req.getParameter("tel_03"));
      String telNum        = "";
      telNum +=  tel_01+tel_02+tel_03;
     
      // 강사일경우
      String status       = CommonUtil.voidNull(req.getParameter("status"));
      String auth         = CommonUtil.voidNull(req.getParameter("auth"));

      String academy_name = CommonUtil.voidNull(req.getParameter("academy_name"));
      String area           = CommonUtil.voidNull(req.getParameter("area"));
      String address1          = CommonUtil.voidNull(req.getParameter("address1"));
      String address2         = CommonUtil.voidNull(req.getParameter("address2"));
      String juminNumber   = CommonUtil.voidNull(req.getParameter("juminNumber"));
      String reg_number       = CommonUtil.voidNull(req.getParameter("reg_number"));
      String business_status    = CommonUtil.voidNull(req.getParameter("business_status"));
      String business_event    = CommonUtil.voidNull(req.getParameter("business_event"));
      String brand_name    = CommonUtil.voidNull(req.getParameter("brand_name"));
      String represent_name    = CommonUtil.voidNull(req.getParameter("represent_name"));
      String real_address1    = CommonUtil.voidNull(req.getParameter("real_address1"));
      String real_address2    = CommonUtil.voidNull(req.getParameter("real_address2"));

      // 추가정보
      String manager_email = CommonUtil.voidNull(req.getParameter("manager_email"));
      String manager_email_domain  = CommonUtil.voidNull(req.getParameter("managerDomain"));
      String s_manager_email = "";

      if(!manager_email.equals("")){
        s_manager_email = manager_email + "@" + manager_email_domain;
      }else{
        s_manager_email = "";
      }

      String manager_hp1    = CommonUtil.voidNull(req.getParameter("manager_hp1"));
      String manager_hp2    = CommonUtil.voidNull(req.getParameter("manager_hp2"));
      String manager_hp3    = CommonUtil.voidNull(req.getParameter("manager_hp3"));
      String managerHpNum = "";
      managerHpNum += manager_hp1 + manager_hp2 + manager_hp3;
      String set_type    = CommonUtil.voidNull(req.getParameter("set_type"));
      String signboard_name    = CommonUtil.voidNull(req.getParameter("signboard_name"));
      String sticker_name    = CommonUtil.voidNull(req.getParameter("sticker_name"));
      String sticker_phonenumber    = CommonUtil.voidNull(req.getParameter("sticker_phonenumber"));

      // Only an A-type session acting with admin_yn=Y may target another user id from the form;
      // everyone else keeps their own session id.
      if(admin_yn.equals("Y") && user_type.equals("A")) s_user_id = user_id;

      // Tutor and branch updates are chosen by the submitted user_type parameter, while the next
      // two branches test the session user_type and the fallback.
      if(userType.equals("T")){//강사

        result = memberDao.modifyTutor(req, academy_rawid, p_name, passwd, userHp, s_email, status, auth, s_user_id);
        // The stored session password is replaced only on a successful self-edit with a new
        // password, so later reads of user_pw see the new value.
        if(!admin_yn.equals("Y") && result > 0 && !passwd.equals("")) session.setAttribute("user_pw", passwd);
      }else if(userType.equals("A")){//분원
        result = memberDao.modifyAcademy(req, passwd, s_email,area, telNum, userHp, address1, address2, reg_number, brand_name, represent_name, real_address1, real_address2,  business_status, business_event, s_manager_email, managerHpNum, set_type, signboard_name, sticker_name, sticker_phonenumber,s_user_id);         
        if(!admin_yn.equals("Y") && ac.getOrgCd().equals("AC") && result > 0) {
          if(!passwd.equals("")) session.setAttribute("user_pw", passwd);
          session.setAttribute("cell_number", userHp);
        }

      }else if(user_type.equals("P")){
        result = memberDao.modifyPartner(s_user_id, passwd, address1, address2, telNum);
      }else{//학생
        // Unless an A-type session acts as admin, the student update is forced onto the caller's
        // own rawid, whatever member_rawid was posted.
        if(!admin_yn.equals("Y") || !user_type.equals("A")) member_rawid = user_rawid;
        result = memberDao.modifyS(req, member_rawid, p_name, passwd, grade, en_name, s_email, birth_dt, userHp, parentHp, telNum);
        if(!admin_yn.equals("Y") && ac.getOrgCd().equals("AC") && result > 0) {
          if(!passwd.equals("")) session.setAttribute("passwd", passwd);
          session.setAttribute("cell_number", userHp);
        }
      }

      // action stays empty unless the external link is built below; the page receives it in retVal
      // either way.
      String action = "";
      
      //원장이 변경하는 경우 or SMENGLISH인 경우는 제외
      if (!admin_yn.equals("Y") && ac.getOrgCd().equals("AC")) {
    	  
          String link_user_type = "20";
          String user_pw = (String) session.getAttribute("user_pw");
          String name = (String) session.getAttribute("name");
          String academy_id = (String) session.getAttribute("academy_id");
          String cell_number = (String) session.getAttribute("cell_number");
          String homepage_yn = (String) session.getAttribute("homepage_yn");
          String homepage_share_yn = (String) session.getAttribute("homepage_share_yn");
          
          // The query string uses the id from the userId parameter and the refreshed session
          // values. The default group is that id with type "20". T sessions switch to "30" with
          // academy_id as the group, and S or 5185 sessions switch to "50" using the passwd
          // session value.
          String smInfo = "user_id="+user_id+"&passwd="+user_pw+"&user_type="+link_user_type+"&group="+user_id+"&user_name="+name+"&user_hp="+cell_number;       	  
          if (user_type.equals("T")) {
        	  //학원강사일때
        	  link_user_type = "30";
        	  smInfo = "user_id="+user_id+"&passwd="+user_pw+"&user_type="+link_user_type+"&group="+academy_id+"&user_name="+name+"&user_hp="+cell_number;
          } else if (user_type.equals("S") || user_type.equals("5185")) {
        	  // 학생과 부모일때
        	  link_user_type = "50";
        	  user_pw = (String) session.getAttribute("passwd");
        	  smInfo = "user_id="+user_id+"&passwd="+user_pw+"&user_type="+link_user_type+"&group="+academy_id+"&user_name="+name+"&user_hp="+cell_number;
          }
          
          // 홈페이지를 이용하지 않거나 홈페이지 연동을 거부한 학원의 연동거부자의 경우 연동하지 않음
          JNIAESUtil aesUtil = JNIAESUtil.getInstance();
          String encodedText = "";
          
          // Both homepage flags must equal "Y"; a null or any other value leaves action empty.
          if (homepage_yn != null && homepage_yn.equals("Y") && homepage_share_yn != null && homepage_share_yn.equals("Y")) {
	          try {
	        	  encodedText = aesUtil.encrypt(smInfo);
	        	  // The AES output is URL-encoded as euc-kr. An encryption failure is only
	        	  // printed, so action remains empty and the modify result is still returned.
	        	  action = "http://home.partner.example/cp/link/member_update.asp?sminfo=" + URLEncoder.encode(encodedText,"euc-kr");
	          } catch (Exception e) {
	      	      e.printStackTrace();
	          }
          }
      }
      // retVal is a single-quoted object literal such as {val:'1' , ACTION:''}, where val is the
      // DAO row result.
      req.setAttribute("retVal", "{val:'"+result+"' , ACTION:'"+action+"'}");

    }else if(method.equals("check_passwd")){
      String passwd =  StringUtil.tirm(req.getParameter("passwd"));
      // A 5185 session is checked as S, so both share the student password lookup.
      if(user_type.equals("5185") || user_type=="5185") user_type = "S";
      // The DAO's answer is passed through as val for the page to read.
      String checkPw = memberDao.checkPasswd(user_type , s_user_id, passwd);
      req.setAttribute("retVal", "{val:'"+checkPw+"'}");
    }else if(method.equals("modify_init")){
      // The memberInfo source follows the session type. An AT session is normalised to T, so the
      // view chosen below is T_info.jsp.
      if(user_type.equals("A")){
        req.setAttribute("memberInfo", memberDao.academyInfo(s_user_id));
      }else if(user_type.equals("T") || user_type.equals("AT")){
        user_type = "T";
        req.setAttribute("memberInfo", memberDao.tutorInfo(s_user_id));
      }else if(user_type.equals("S") || user_type.equals("5185")){
        req.setAttribute("memberInfo", memberDao.studentInfo(user_rawid));
      }else if(user_type.equals("P")){
        req.setAttribute("memberInfo", memberDao.partnerInfo(s_user_id));               
      }
      // These lists are loaded for every session type, even when no memberInfo branch matched.
      req.setAttribute("area",  memberDao.policy());
      req.setAttribute("grade",  memberDao.grade());
      req.setAttribute("year", memberDao.getYear());
      
    
      // This overrides the validated returnURL. For example, an S session is sent to
      // /new2014/common/template.jsp?viewURL=/new2014/membership/S_info.jsp.
      returnURL = "/new2014/common/template.jsp?viewURL=/new2014/membership/" + user_type + "_info.jsp";
    }else if(method.equals("delete_init")){
      // Only tutor and student types get memberInfo here; the forward still uses returnURL.
      if(user_type.equals("T") || user_type.equals("AT")){
        req.setAttribute("memberInfo", memberDao.tutorInfo(s_user_id));
      }else if(user_type.equals("S") || user_type.equals("5185")){
        req.setAttribute("memberInfo", memberDao.studentInfo(user_rawid));
      }
    }else if(method.equals("check_user_status")){
      String result_msg = "";
      // Tutors are checked by user id and everyone else by rawid.
      if(user_type.equals("T")){ result_msg = memberDao.check_tutor_status(s_user_id); 
      }else { result_msg = memberDao.check_user_status(user_rawid); }
      // A status of "Y" ends the session before the reply is sent, so the page must not rely on
      // session data afterwards.
      if(result_msg.equals("Y")) session.invalidate();
      req.setAttribute("retVal", "{val:'"+result_msg+"'}");
    }

    // Shared exit for every method, including unknown ones, which set no attributes and just
    // forward to returnURL.
    forward.setRedirect(false);
    forward.setURL(returnURL);

    return forward;
  }

}
