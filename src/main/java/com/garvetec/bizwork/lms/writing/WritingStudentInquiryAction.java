/*
 * Serves the student-side writing pages: it lists the logged-in student's writings for a month
 * with word and writing counts, saves a student's writing, and answers two dictionary lookups as
 * JSON. Each call checks the session login and sets UTF-8 decoding, then resolves returnURL and
 * branches on the "method" parameter. The list and save branches forward to returnURL with request
 * attributes. The dictionary branches return early with a JSON string in the forward and never use
 * returnURL. On failure a dictionary branch returns empty JSON lists, and the list branch forwards
 * to the error page.
 */
package com.garvetec.bizwork.lms.writing;

import com.garvetec.bizwork.homework2.sql.LmsInquiryHomeworkSql;
import com.garvetec.bizwork.homework2.sql.SQLContentsInfo;
import com.garvetec.bizwork.lms.classManage.LmsClassManageDAO;
import com.garvetec.bizwork.util.FileUtil;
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

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Command for student writing requests; unlike the teacher command it has no user_type menu
 * restriction.
 */
public class WritingStudentInquiryAction implements Command {

    @SuppressWarnings("unused")
    @Override
    public ActionForward execute(HttpServletRequest req,
            HttpServletResponse res) {
        ActionForward forward = new ActionForward();
        AppConfig.getInstance();

        HttpSession session = req.getSession();
        String user_rawid = (String) session.getAttribute("rawid");
        String academy_rawid = (String) session.getAttribute("academy_rawid");
        String user_type = (String) session.getAttribute("user_type");
        String s_user_id = (String) session.getAttribute("user_id");
        
        try {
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

        /* 로그인 여부 체크 */
        if (user_type == null || user_type.equals("")) {
            req.setAttribute("RESULT_MSG",
                    "로그인을 해야 사용할 수 있습니다.");
            req.setAttribute("ACTION", "self.close();");
            forward.setRedirect(false);
            forward.setURL("/common/error.jsp");
            return forward;
        }

        String method = CommonUtil.voidNull(req.getParameter("method"));
        String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
        // The same returnURL rule as the teacher page applies: empty, "..", "%", WEB-INF or
        // META-INF falls back to the template path.
        if (returnURL.equals("") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0
                || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0) {
            returnURL = AppConfig.getInstance().getTemplatePath();
        }

        WritingStudentInquiryDAO wtDao = new WritingStudentInquiryDAO();
        LmsClassManageDAO classDao = new LmsClassManageDAO();
        LmsInquiryHomeworkSql LmsInquiryHwSql = new LmsInquiryHomeworkSql();
        SQLContentsInfo contentInfo = new SQLContentsInfo();

        if (method.equals("writing_student_inquiry")) {
            String base_month = "";
            // base_month is built only when both year and month are present, joined with "-"
            // exactly as sent, without padding; otherwise it defaults to the current yyyy-MM.
            if(req.getParameter("year")!= null && req.getParameter("month")!=null) {
            	base_month = CommonUtil.voidNull(req.getParameter("year"))+"-"+CommonUtil.voidNull(req.getParameter("month"));	
            }
            String result_yn = CommonUtil.voidNull(req.getParameter("result_yn"));
            String order_by = CommonUtil.voidNull(req.getParameter("order_by"));
            String wu_rawid = CommonUtil.voidNull(req.getParameter("wu_rawid"));
            ServerTime st = new ServerTime();
            String to_month = st.getCurrentPatternDate("yyyy-MM");
            String to_date = st.getCurrentPatternDate("yyyy-MM-dd");
            
            if(base_month.equals("")) {
            	base_month = to_month;
            }
            try {
                LinkedList<Object> writingView = new LinkedList<Object>();
                // The list is always for the session user_rawid, never a user passed as a
                // parameter.
                writingView =  wtDao.getUserWritingList(user_rawid, base_month,result_yn,order_by,wu_rawid);
                int words_cnt = 0;
                String writing_check = "";
                String text_en = "";
                // words_cnt, writing_check and text_en are overwritten per row, so they end up
                // describing the last row only.
                for (int i=0;i<writingView.size();i++){
                	@SuppressWarnings("unchecked")
        			LinkedHashMap<Object, Object> tempMap = (LinkedHashMap<Object, Object>) writingView.get(i);
        			for (Object key : tempMap.keySet()) if (tempMap.get(key) == null) tempMap.put(key, "");
                    String writing = "";
                    String contents_rawid = (String) tempMap.get("contents_rawid");
                    writing =  tempMap.get("writing").toString();
                    String tempXml = tempMap.get("writing_check").toString();
                    writing_check =StringUtil.getWriting(tempXml);
                    words_cnt = tempMap.get("writing").toString().trim().isEmpty() ? 0 : tempMap.get("writing").toString().trim().split("\\s+").length;
                    if(!contents_rawid.equals("")) {
	                    text_en = contentInfo.getSelectContents((String)tempMap.get("contents_rawid"));
                    }
                }
        		req.setAttribute("base_month",base_month);
                req.setAttribute("writingView", writingView);
                // writing_cnt comes from a separate DAO count for the month, not from the size of
                // writingView.
                req.setAttribute("writing_cnt",wtDao.getWritingCount(user_rawid,base_month));
                req.setAttribute("words_cnt",words_cnt);
                req.setAttribute("writing_check",writing_check);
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
        }else if (method.equals("save_writing")) {
           
            String wu_rawid = CommonUtil.voidNull(req.getParameter("wu_rawid"));
            String writing = CommonUtil.voidNull(req.getParameter("writing"));
            String edit_save_type = CommonUtil.voidNull(req.getParameter("edit_save_type"));
            String writing_check_yn = CommonUtil.voidNull(req.getParameter("writing_check_yn"));
            String rewriting = CommonUtil.voidNull(req.getParameter("rewriting"));
            int result = 0;
            // The writing is saved under the session user_rawid, and the DAO's result is returned
            // as "{val:'n'}".
            result = wtDao.saveWriting(user_rawid, wu_rawid, writing,edit_save_type,writing_check_yn,rewriting);
			req.setAttribute("retVal", "{val:'"+result+"'}");
        } else if (method.equals("getKEDictionary")) {
        	String search_word = CommonUtil.voidNull(req.getParameter("search_word"));
        	LinkedList<Object> dataList = new LinkedList<Object>();
        	String fileUrl = "";
        	try {
        		dataList = wtDao.getKEDictionary(search_word);
        		JSONObject result = new JSONObject();
	            JSONArray aList = new JSONArray();
	            for (int i=0;i<dataList.size();i++){
    				@SuppressWarnings("unchecked")
        			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) dataList.get(i);
        			JSONObject obj = new JSONObject();
        			
        			// The meaning is cut before its first "(", so "abc (xyz)" becomes "abc"; a
        			// null main_mean throws and yields the empty error result.
        			String main_mean = (String) temp.get("main_mean");
        			int mean_len = main_mean.indexOf("(");
        			if(mean_len>-1) {
        				main_mean = main_mean.substring(0,mean_len).trim();
        			}
        			// vUrl is resolved per row from that row's en_word.
        			fileUrl = FileUtil.existFile(req, (String) temp.get("en_word"));
        			obj.put("mm_rawid",temp.get("mm_rawid"));
    				obj.put("en_word", temp.get("en_word"));
        			obj.put("main_mean", main_mean);
        			obj.put("vUrl", fileUrl);
	            	aList.add(obj);
        		}
	         
	            result.put("data_list",aList);
	          
	            forward.setRedirect(false);
	            // The JSON goes back through setReturnStr and the method returns at once, skipping
	            // the returnURL forward.
	            forward.setReturnStr(result.toString());
	        	return forward;
        	} catch(Exception e) {
        		e.printStackTrace();
        		JSONObject errResult = new JSONObject();
        		// On any failure the caller still gets valid JSON, with an empty data_list.
        		errResult.put("data_list", new JSONArray());
        		forward.setRedirect(false);
        		forward.setReturnStr(errResult.toString());
        		return forward;
        	} 
        }else if (method.equals("getDetailWord")) {
        	String en_word = CommonUtil.voidNull(req.getParameter("en_word")).trim();
        	String mm_rawid = CommonUtil.voidNull(req.getParameter("mm_rawid"));
        	
        	LinkedList<Object> dataList = new LinkedList<Object>();
        	try {
	            dataList = wtDao.getDetailWord(mm_rawid,en_word);
	            String fileUrl = FileUtil.existFile(req, en_word);
	            JSONObject result = new JSONObject();
	            JSONArray aList = new JSONArray();
	            JSONArray bList = new JSONArray();
	            for (int i=0;i<dataList.size();i++){
    				@SuppressWarnings("unchecked")
        			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) dataList.get(i);
        			JSONObject obj = new JSONObject();
        			
        			String main_mean = (String) temp.get("main_mean");
        			// Here the text after the last ")" is kept, so "(n.) abc" becomes "abc", the
        			// opposite cut from getKEDictionary.
        			int mean_len = main_mean.lastIndexOf(")");
        			if(mean_len>-1) {
        				main_mean = main_mean.substring(mean_len+1).trim();
        			}
        			
        			obj.put("mm_rawid",temp.get("mm_rawid"));
    				obj.put("en_word", temp.get("en_word"));
    				obj.put("part_speech_name", temp.get("part_speech_name"));
        			obj.put("main_mean", main_mean);
        			// The row whose mm_rawid equals the requested one goes to bList and all others
        			// to aList; String.equals matches only when the row value is an equal String.
        			if(mm_rawid.equals(temp.get("mm_rawid"))) {
        				bList.add(obj);
        			}else {
        				aList.add(obj);
        			}
        			
        		}
        		result.put("aList",aList);
                result.put("bList",bList);
                // One vUrl is resolved for the requested en_word, not per row.
                result.put("vUrl", fileUrl);

	            forward.setRedirect(false);
	            forward.setReturnStr(result.toString());
        		return forward;
        	}catch(Exception e) {
        		e.printStackTrace();
        		JSONObject errResult = new JSONObject();
        		// The error response keeps the same keys, with empty lists and an empty vUrl.
        		errResult.put("aList", new JSONArray());
        		errResult.put("bList", new JSONArray());
        		errResult.put("vUrl", "");
        		forward.setRedirect(false);
        		forward.setReturnStr(errResult.toString());
        		return forward;
            } 
        	
        }
        // Only writing_student_inquiry, save_writing and unmatched methods reach this forward to
        // returnURL.
        forward.setRedirect(false);
        forward.setURL(returnURL);
        return forward;
    }
}
