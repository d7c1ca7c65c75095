/*
 * Dispatches the teacher-side writing screens on the "method" request parameter: it lists a
 * class's or its students' writings for a month, changes deadlines, deletes entries, builds the
 * correction views and print pages, and saves corrections and comments. Every call first reads the
 * session, sets UTF-8 decoding, and settles returnURL. Users not logged in are refused, and every
 * method except writingPrint is also refused unless user_type is A, AT or T. Listing and view
 * branches put their results in request attributes, and the save branches put a "{val:'n'}" string
 * in retVal. The request is then forwarded to returnURL, or to /common/error.jsp on failure.
 */
package com.garvetec.bizwork.lms.writing;

import com.garvetec.bizwork.homework2.sql.LmsInquiryHomeworkSql;
import com.garvetec.bizwork.homework2.sql.SQLContentsInfo;
import com.garvetec.bizwork.lms.classManage.LmsClassManageDAO;
import com.garvetec.bizwork.util.StringUtil;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Command that handles the writing inquiry, correction and print requests of the teacher pages.
 */
public class WritingInquiryAction implements Command {

    @SuppressWarnings("unused")
    @Override
    public ActionForward execute(HttpServletRequest req,
            HttpServletResponse res) {
        ActionForward forward = new ActionForward();
        AppConfig.getInstance();
        HttpSession session = req.getSession();
        // Session values are read before the login check, so any of them may still be null at this
        // point.
        String user_rawid = (String) session.getAttribute("rawid");
        String academy_rawid = (String) session.getAttribute("academy_rawid");
        String user_type = (String) session.getAttribute("user_type");
        String s_user_id = (String) session.getAttribute("user_id");
        
        try {
            // Encoding must be set before the first getParameter call, otherwise parameters may
            // already be decoded with the container default.
            req.setCharacterEncoding("utf-8");
        } catch (UnsupportedEncodingException e) {
            req.setAttribute("RESULT_MSG",
                    "처리 중 오류가 발생하였습니다.");
            req.setAttribute("ACTION", "self.close();");
            forward.setRedirect(false);
            forward.setURL("/common/error.jsp");
            e.printStackTrace();
            return forward;
        }

        String method = CommonUtil.voidNull(req.getParameter("method"));
        String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
        // An empty returnURL, or one containing "..", "%", WEB-INF or META-INF in any letter case,
        // is replaced by the configured template path, so the final forward only goes to the value
        // given when it has none of these.
        if (returnURL.equals("") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0
                || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0) {
            returnURL = AppConfig.getInstance().getTemplatePath();
        }

        /* 로그인 여부 체크 */
        if (user_type == null || user_type.equals("")) {
            req.setAttribute("RESULT_MSG",
                    "로그인을 해야 사용할 수 있습니다.");
            req.setAttribute("ACTION", "self.close();");
            forward.setRedirect(false);
            forward.setURL("/common/error.jsp");
            return forward;
        }

        /* 허용되지 않은 메뉴 체크 */
        if (!method.equals("writingPrint")) {
            if (!user_type.equals("A") && !user_type.equals("AT") && !user_type.equals("T")) {
                req.setAttribute("ERROR_MSG",
                        "현재 계정으로 사용할 수 없는 메뉴입니다.");
                req.setAttribute("ACTION", "self.close();");
                forward.setRedirect(false);
                forward.setURL("/common/error.jsp");
                return forward;
            }
        }

        WritingInquiryDAO wtDao = new WritingInquiryDAO();
        LmsClassManageDAO classDao = new LmsClassManageDAO();
        LmsInquiryHomeworkSql LmsInquiryHwSql = new LmsInquiryHomeworkSql();
        SQLContentsInfo contentInfo = new SQLContentsInfo();

        if (method.equals("writing_inquiry")) {
            String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
            String base_month = CommonUtil.voidNull(req.getParameter("base_month"));
            String search_type = CommonUtil.voidNull(req.getParameter("search_type"));
            
            ServerTime st = new ServerTime();
            String to_month = st.getCurrentPatternDate("yyyy-MM");
            String to_date = st.getCurrentPatternDate("yyyy-MM-dd");
            
            if(base_month.equals("")) {
            	base_month = to_month;
            }
            req.setAttribute("base_month", base_month);
            req.setAttribute("to_date", to_date);
            
            // With no class_rawid, only base_month and to_date are set and the page gets no class
            // info or writing list.
            if(!class_rawid.equals("")) {
                req.setAttribute("classInfo", classDao.getClassInfo(class_rawid));
	            // search_type "P" lists per-user writings, while any other value, including empty,
	            // lists class-wide writings.
	            if(search_type.equals("P")) {
	            	req.setAttribute("writing_day_list", wtDao.getUserWriting(class_rawid, base_month));
	            }else {
	            	req.setAttribute("writing_day_list", wtDao.getClassWriting(class_rawid, base_month));
	            }
            }
            
        }else if (method.equals("writing_inquiry_list")) {
        	String wu_rawid = CommonUtil.voidNull(req.getParameter("wu_rawid"));
            String save_type = CommonUtil.voidNull(req.getParameter("save_type"));
            String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
            String subject_dt = CommonUtil.voidNull(req.getParameter("subject_dt"));
            // The session user_rawid is passed alongside the request keys, so the DAO can scope
            // the list to the logged-in account.
            req.setAttribute("writing_inquiry_list", wtDao.getWritingInfo(wu_rawid, save_type, user_rawid, class_rawid, subject_dt));
            
        }else if (method.equals("writing_period_modify")) {
        	String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
            String rawid_list	= CommonUtil.voidNull(req.getParameter("rawid_list"));
            String end_dt		= CommonUtil.voidNull(req.getParameter("end_dt"));
            // The writing type is read from the search_type parameter, not save_type.
            String save_type		= CommonUtil.voidNull(req.getParameter("search_type"));
            
            int result = 0;
            // result is the DAO's return value, rendered as "{val:'2'}" when it returns 2.
            result = wtDao.updateWritingSubjectDt(rawid_list, end_dt, save_type, class_rawid);
			req.setAttribute("retVal", "{val:'"+result+"'}");
        }else if (method.equals("writing_delete")) {
        	String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));
        	String rawid_list	= CommonUtil.voidNull(req.getParameter("rawid_list"));
        	String save_type		= CommonUtil.voidNull(req.getParameter("search_type"));
        	
        	int result = 0;
        	// Deletion is scoped by the session academy_rawid as well as the class.
        	result = wtDao.deleteWriting(rawid_list, class_rawid, academy_rawid);
        	req.setAttribute("retVal", "{val:'"+result+"'}");
        }else if (method.equals("main_view_correct")) {
        	
            String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
            String user_rawid_list = CommonUtil.objectNull(req.getParameter("user_rawid"));
            // Only userInfo is loaded here; the correction text itself is fetched by the
            // view_correct branch.
            req.setAttribute("userInfo",LmsInquiryHwSql.getStep2Info(req, res));
        }else if (method.equals("view_correct")) {
        	
            String class_rawid = CommonUtil.objectNull(req.getParameter("class_rawid"));
            String user_rawid_list = CommonUtil.objectNull(req.getParameter("user_rawid"));
            String select_rawid = CommonUtil.objectNull(req.getParameter("select_rawid"));
            try {
                LinkedList<Object> writingView = new LinkedList<Object>();
                writingView =  wtDao.getCorrectViewList(select_rawid);
                String writing_check = "";
                String writing_print = "";
                String tempXml = "";
                String writing_check_comment = "";
                String xml = "";
                String text_en = "";
                // Each row overwrites the scalar values, so after the loop they hold the last
                // row's data, or stay empty when the list is empty.
                for (int i=0;i<writingView.size();i++){
                	@SuppressWarnings("unchecked")
        			LinkedHashMap<Object, Object> tempMap = (LinkedHashMap<Object, Object>) writingView.get(i);
        			// Nulls become "" so the toString calls below cannot throw on missing column
        			// values.
        			for (Object key : tempMap.keySet()) if (tempMap.get(key) == null) tempMap.put(key, "");
                    tempXml = tempMap.get("writing_check").toString();
                    String contents_rawid = (String) tempMap.get("contents_rawid");
                    writing_print =StringUtil.getWriting(tempXml);
                    // Ampersands are escaped first so the entities added afterwards are not
                    // escaped again; "a<b" becomes "a&lt;b", and newlines turn into <br> only
                    // after escaping, so that tag survives.
                    writing_check_comment =  tempMap.get("writing_check_comment").toString().replaceAll("&", "&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;").replaceAll("\n","<br>");
                    writing_check =  tempMap.get("writing_check").toString().replaceAll("&", "&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;").replaceAll("\n","<br>");
	                String rewriting = tempMap.get("rewriting").toString().replaceAll("&", "&amp;").replaceAll("<","&lt;").replaceAll(">","&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;").replaceAll("\n","<br>");
	                String writing_score = tempMap.get("writing_score").toString();
                    // Only quotes are escaped here, leaving the markup of writing_check_xml
                    // intact.
                    xml = tempMap.get("writing_check_xml").toString().replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
                    // text_en is looked up only when the row names a contents_rawid.
                    if(!contents_rawid.equals("")) {
	                    text_en = contentInfo.getSelectContents((String)tempMap.get("contents_rawid"));
                    }
                }
                // When no correction text can be extracted, the raw writing_check value of the
                // last row is shown instead.
                if(writing_print.equals("")){
                	writing_print = tempXml;
                }
        		req.setAttribute("writing_print",writing_print);
        		req.setAttribute("writing_check",writing_check);
        		req.setAttribute("writing_check_comment",writing_check_comment);
        		req.setAttribute("xml",xml);
        		req.setAttribute("userInfo",LmsInquiryHwSql.getStep2Info(req, res));
        		req.setAttribute("writingView",writingView);
                req.setAttribute("text_en", text_en);
                
            } catch(Exception e) {
                e.printStackTrace();
                req.setAttribute("RESULT_MSG",
                        "처리 중 오류가 발생하였습니다.");
                req.setAttribute("ACTION", "self.close();");
                forward.setRedirect(false);
                forward.setURL("/common/error.jsp");
                return forward;
            } 
        }else if (method.equals("writingPrint")) {
        	
            String select_rawid = CommonUtil.objectNull(req.getParameter("select_rawid"));
            String save_type = CommonUtil.objectNull(req.getParameter("save_type"));
            String wu_rawid = CommonUtil.objectNull(req.getParameter("wu_rawid"));
            String print_type = CommonUtil.objectNull(req.getParameter("print_type"));
            // Any print_type other than "ALL" prints just the selected writing, by using
            // select_rawid as the key with save_type forced to "P".
            if(!print_type.equals("ALL")) {
            	wu_rawid = select_rawid;
            	save_type = "P";
            }
            try {
                LinkedList<Object> printView = new LinkedList<Object>();
                LinkedList<Object> printReturn = new LinkedList<Object>();
                printView =  wtDao.allWritingPrint(wu_rawid, save_type, user_type, user_rawid);
                String writing_print = "";
                for (int i=0;i<printView.size();i++){
                	@SuppressWarnings("unchecked")
        			LinkedHashMap<Object, Object> tempMap = (LinkedHashMap<Object, Object>) printView.get(i);
                    String tempXml = CommonUtil.objectNull(tempMap.get("writing_check"));
                    writing_print =CommonUtil.objectNull(StringUtil.getWriting(tempXml));
                    
                    // 교정 내용이 없을 경우 그대로 반환
                    if(writing_print.equals("")){
                    	// Fallback order: extracted correction, then the raw writing_check, then
                    	// the student's original writing when writing_check is empty too.
                    	writing_print = tempXml.equals("") ? CommonUtil.objectNull(tempMap.get("writing")) : tempXml;
                    }
                    // The value is stored on the row map itself, so printView carries a
                    // writing_print per row; the separate writing_print attribute holds only the
                    // last row's value, or "" when there are no rows.
                    tempMap.put("writing_print", writing_print);
                    printReturn.add(tempMap);
                }
                req.setAttribute("printView",printReturn);
        		req.setAttribute("writing_print",writing_print);
                
            } catch(Exception e) {
                e.printStackTrace();
                req.setAttribute("RESULT_MSG",
                        "처리 중 오류가 발생하였습니다.");
                req.setAttribute("ACTION", "self.close();");
                forward.setRedirect(false);
                forward.setURL("/common/error.jsp");
                return forward;
            } 
        }else if (method.equals("save_writing_check")) {
            // Unlike the other branches these parameters skip voidNull, so absent ones reach
            // saveTeaching as null.
            String select_rawid = req.getParameter("select_rawid");
            String writing_check = req.getParameter("writing_check");
            String writing_check_xml = req.getParameter("writing_check_xml");
            String edit_save_type = req.getParameter("edit_save_type");
            int result = 0;
            result = wtDao.saveTeaching(select_rawid, writing_check, writing_check_xml, edit_save_type);
			req.setAttribute("retVal", "{val:'"+result+"'}");
        } else if (method.equals("save_comment")) {
            String select_rawid = req.getParameter("select_rawid");
            // The comment text arrives in the "comment" parameter.
            String writing_check_comment = req.getParameter("comment");
            int result = 0;
            result = wtDao.saveTeachingComment(select_rawid, writing_check_comment);
			req.setAttribute("retVal", "{val:'"+result+"'}");
        }
        // Unmatched or missing methods also end here, forwarding to returnURL with no result
        // attributes set.
        forward.setRedirect(false);
        forward.setURL(returnURL);
        return forward;
    }
}
