/*
 * Answers AJAX calls for class management by branching on the "method" request parameter and
 * writing a short text or XML body straight to the response. Each call opens one DAManager and one
 * ClassBean that the ClassManageDAO shares, so a branch fills the bean before it asks the DAO. The
 * session must already hold user_type, rawid and academy_rawid, which scope the lookups. The
 * returned ActionForward carries no URL because the body has already been written.
 */
package com.garvetec.bizwork.classManager;

import com.garvetec.bizwork.DAO.AcademyDAO;
import com.garvetec.bizwork.DAO.ClassManageDAO;
import com.garvetec.bizwork.DAO.TutorDAO;
import com.garvetec.bizwork.DBManager.DAManager;
import com.garvetec.bizwork.bean.AcademyBean;
import com.garvetec.bizwork.bean.ClassBean;
import com.garvetec.bizwork.common.ResponseWriter;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ClassAction implements Command{
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res){
		ActionForward forward = new ActionForward();
		HttpSession session = req.getSession(); 
		// Each toString call throws NullPointerException when its attribute is absent, so this
		// command needs a session set up at login.
		String user_type = session.getAttribute("user_type").toString(); //Constant
		String user_rawid = session.getAttribute("rawid").toString();
		String academy_rawid = session.getAttribute("academy_rawid").toString();
		// An absent method throws at the first equals call, and an unknown value matches no
		// branch, which leaves the response body empty.
		String method = req.getParameter("method");
		
		DAManager das = new DAManager(AppConfig.getInstance().getDBName()); 
		
		ClassBean classBean = new ClassBean();
		ClassManageDAO classDAO = new ClassManageDAO(classBean,das);
		
		ResponseWriter resWriter = new ResponseWriter();
		StringBuilder sb = new StringBuilder();
		// 학급명 중복 검색
		if(method.equals("class_name_exist")){
			String class_name = req.getParameter("class_name");
			// is_class reads the name and academy from the shared classBean, so both must be set
			// before it runs; the body is the literal "true" or "false".
			classBean.setClass_name(class_name);
			classBean.setAcademy_rawid(Integer.parseInt(academy_rawid));
			//학급명 중복 검색 할 때 사용
			if(classDAO.is_class()){
				sb.append("true");
			}else{
				sb.append("false");
			}
			resWriter.writeResponse(res, sb);
		// 강사 정보 목록 가져오기
		}else if(method.equals("get_tutor_list")){
			TutorDAO tutor = new TutorDAO(das,null);
			// Tutors are selected by the caller's own rawid and user type, and each row map
			// supplies "rawid" and "name".
			LinkedList tutorSet = (LinkedList)tutor.getTutorListBySelect(Integer.parseInt(user_rawid), user_type);	
			sb.append("<RESULT>\n"); 
			for(int i=0;i<tutorSet.size();i++){
				LinkedHashMap<Object,Object> temp = (LinkedHashMap<Object, Object>)tutorSet.get(i);
				sb.append("\t<TUTOR>\n");
				sb.append("\t\t<RAWID>"+temp.get("rawid")+"</RAWID>\n");
				// The name goes through replaceXMLEscape so characters such as & or < keep the XML
				// well formed.
				sb.append("\t\t<NAME>"+CommonUtil.replaceXMLEscape(String.valueOf(temp.get("name")))+"</NAME>\n");
				sb.append("\t</TUTOR>\n");
			}
			sb.append("</RESULT>\n");
			resWriter.writeResponse(res, sb);
		// 수강 학년 목록 가져오기
		}else if(method.equals("get_grade_list")){
			// Each grade row map supplies "code" and "name", which are emitted as GRADE elements
			// inside RESULT.
			LinkedList gradeSet = (LinkedList)classDAO.getGradeList();	
			sb.append("<RESULT>\n"); 
			for(int i=0;i<gradeSet.size();i++){
				LinkedHashMap<Object,Object> temp = (LinkedHashMap<Object, Object>)gradeSet.get(i);
				sb.append("\t<GRADE>\n");
				sb.append("\t\t<CODE>"+temp.get("code")+"</CODE>\n");
				sb.append("\t\t<NAME>"+temp.get("name")+"</NAME>\n");
				sb.append("\t</GRADE>\n");
			}
			sb.append("</RESULT>\n");
			resWriter.writeResponse(res, sb);
		
		// 쿠폰 사용 여부에 따른 접속 막기
		}else if(method.equals("check_coupon_use")){
			AcademyDAO academyDAO = new AcademyDAO(das,new AcademyBean());
			// 쿠폰 사용해서 막혀있으면 true
			if(academyDAO.checkUseCoupon(academy_rawid)){
				sb.append("true");
			}else{
				sb.append("false");
			}
			resWriter.writeResponse(res, sb);
		// 학급 메모 보내기
		}else if(method.equals("send_memo")){
			String class_rawid = req.getParameter("class_rawid");
			// class_rawid comes from the request, while the sender id and type come from the
			// session.
			if(classDAO.sendinfoMemo(class_rawid,user_rawid,user_type)){
				sb.append("true");
			}else{
				sb.append("false");
			}
			resWriter.writeResponse(res, sb);
		}
		return forward;
	}
	
}
