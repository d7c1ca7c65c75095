/*
 * Handles mobile web-intro requests by reading the user's academy, type, id and rawid from the
 * session and then choosing a branch from the "method" request parameter. Most branches call the
 * service, the DAO or another SQL helper and store the result as request attributes. The request
 * is then forwarded to the returnURL parameter, after that URL is checked. A few branches instead
 * put a JSON string on the forward, and mobile_getMonth may return early with JSON. A request
 * whose session has no user_type goes to the end-session page.
 */
package com.garvetec.bizwork.WebIntro;

import com.smeng.b2c.sql.B2cProgress;
import com.garvetec.bizwork.WebIntro.DAO.NewWebIntroDAO;
import com.garvetec.bizwork.WebIntro.Service.NewWebIntroService;
import com.garvetec.bizwork.academy.AcademyClassAction;
import com.garvetec.bizwork.ajax.academy.sql.SQLBookSelectManage;
import com.garvetec.bizwork.homework2.sql.LmsSetHomeworkSql;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * 처리되는 요청 (일부)
 * 
 * 1. getPatitionCd : 과정 그룹핑 
 * 2. getSeriesTitle : 시리즈별 교재 그룹핑 
 * 3. mobileSeriesTitle : 시리즈별 교재 그룹핑 (모바일) 
 * 4. getCompanyList : 교재 회사 그룹핑 
 * 5. getStudentUseBookCount : 학생이용교재 개수 반환 
 * 6. homework : 숙제 리스트 개수 반환
 * 
 */
public class MobileNewWebIntro implements Command {
    private Logger log = Logger.getLogger(this.getClass());
    /**
     * Instance field that each execute call overwrites from the session. The branches below read
     * it.
     */
    String academy_rawid = "";

    public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
        String user_rawid = "";
        String user_type = "";
        String user_id = "";
        String passwd = "";
        ActionForward forward = new ActionForward();

        HttpSession session = req.getSession();
        SessionInfo sessionInfo = (SessionInfo) req.getSession().getAttribute("sessionInfo");
        this.academy_rawid = (String) session.getAttribute("academy_rawid");
        user_type = (String) session.getAttribute("user_type");
        user_rawid = (String) session.getAttribute("rawid");
        user_id = (String) session.getAttribute("user_id");

        // req.getSession() creates a session if none exists, so in practice the check depends on
        // user_type alone.
        if (session != null && user_type != null) {

            // This academy id forces student handling, which also decides which session attribute
            // supplies the password below.
            if (academy_rawid.equals("5185") || academy_rawid == "5185") {
                user_type = "S";
            }
            // Student ("S") users take the "passwd" attribute, everyone else "user_pw". Only the
            // getBookUnitList and getPopupSongList_2 branches use it.
            passwd = user_type.equals("S") ? (String) session.getAttribute("passwd") :
                    (String) session.getAttribute("user_pw");

            ServerTime st = new ServerTime();
            String method = CommonUtil.voidNull(req.getParameter("method"));
            String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
            // Any returnURL containing "..", "%", "WEB-INF" or "META-INF" (the last two checked
            // case-insensitively) is replaced with the template path. For example, "../x.jsp" or
            // "%2e%2e/x.jsp" both fall back. Rejecting "%" also blocks any percent-encoded form of
            // these sequences.
            if (returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0)
                returnURL = AppConfig.getInstance().getTemplatePath();
            // A new DAO and service are made for each request, so no state carries over between
            // requests.
            NewWebIntroDAO dao = new NewWebIntroDAO();
            NewWebIntroService service = new NewWebIntroService();

            // An unrecognised method matches no branch and just forwards to returnURL with no new
            // attributes.
            if (method.equals("getPatitionCd")) {
                req.setAttribute("list", service.getPatition_cd(user_type, user_id, req, academy_rawid));
            } else if (method.equals("getSeriesTitle")) {
                // The same companyCD value filters the series list and the company list below.
                String selectCompanyCd = CommonUtil.voidNull(req.getParameter("companyCD"));
                req.setAttribute("levelName", dao.getLevelName());
                req.setAttribute("bookList",
                        service.getSeriesTitleList(user_type, user_id, academy_rawid, selectCompanyCd, req));

                req.setAttribute("companyList", dao.getCompayList(academy_rawid, req,
                        CommonUtil.voidNull(req.getParameter("categoryCD")), user_rawid, user_type, selectCompanyCd));

            } else if (method.equals("mobileSeriesTitle")) {
                String selectCompanyCd = CommonUtil.voidNull(req.getParameter("companyCD"));
                req.setAttribute("seriesList",
                        service.getSeriesTitleList(user_type, user_id, academy_rawid, selectCompanyCd, req));
                req.setAttribute("loginLink", "MB");
            } else if (method.equals("getStudentUseBookCount")) {
                // 학생이용교재수 반환
                req.setAttribute("countVal", service.getStudentUseBookCount(user_rawid, academy_rawid, req));
            }

            /*
             * 숙제 리스트 개수 반환
             */
            else if (method.equals("homework")) {
                LinkedList<Object> result = service.getUserHomeworkList(academy_rawid, user_rawid, req, "all");
                // Only the size of the "all" homework list is exposed. homeworkList below uses an
                // empty filter and passes the whole list.
                req.setAttribute("count", result.size());
            }

            /*
             * 숙제 리스트 반환
             */

            else if (method.equals("homeworkList")) {
                LinkedList<Object> resultList;
                resultList = service.getUserHomeworkList(academy_rawid, user_rawid, req, "");
                req.setAttribute("result", resultList);
            } else if (method.equals("getCompanyList")) {
                // 회원사 구분용 데이터 추출
                req.setAttribute("companyList", dao.getCompayList(academy_rawid, req,
                        CommonUtil.voidNull(req.getParameter("categoryCD")), user_rawid, user_type, ""));
                req.setAttribute("loginLink", "MB");
            } else if (method.equals("getSelectBookList")) {
                JSONObject result = new JSONObject();
                result = service.getSelectBookList(user_type, user_rawid, req);
                // The forward carries this JSON string as well as the returnURL set at the common
                // exit below.
                forward.setReturnStr(result.toString());

            } else if (method.equals("mobileBookList")) {
                req.setAttribute("bookList", service.mobileBookList(user_type, user_rawid, user_id, academy_rawid, req));
                req.setAttribute("loginLink", "MB");
            }

            else if (method.equals("mobileBookListPreview")) {
                req.setAttribute("bookList",
                        service.mobileBookListPreview(user_type, user_rawid, user_id, academy_rawid, req));
                req.setAttribute("loginLink", "MB");
            } else if (method.equals("getBookUnitList")) {
                req.setAttribute("unitList", dao.getBookUnitList(req, user_type, user_id, passwd, academy_rawid));
                req.setAttribute("loginLink", "MB");
            } else if (method.equals("getPopupSongList_2")) {
                req.setAttribute("unitList", dao.getPopupSongList_2(req, user_type, user_id, passwd, academy_rawid));
            }

            // getBookList 요청 처리
            else if (method.equals("getBookList")) {
                String company_cd = CommonUtil.voidNull(req.getParameter("company_cd"));
                String grade = CommonUtil.voidNull(req.getParameter("grade"));

                req.setAttribute("bookList", dao.getBookList(company_cd, grade));
                req.setAttribute("company_cd", company_cd);
                req.setAttribute("grade", grade);

            } else if (method.equals("userCheckBook")) {
                // The DAO receives the response object itself, and no attributes are set here.
                dao.userCheckBook(req, res, user_rawid);
            } else if (method.equals("mobileClass")) {
                LinkedList rowset = new LinkedList();
                LmsSetHomeworkSql homeworkSql = new LmsSetHomeworkSql();

                // Classes are looked up from the academy, user and user type; the result list goes
                // to the page as class_list.
                rowset = homeworkSql.getAcademyClass(academy_rawid, user_rawid, user_type, "");
                req.setAttribute("class_list", rowset);
            }

            else if (method.equals("mobileClassBook")) {
                LinkedList rowset = new LinkedList();
                String class_rawid = CommonUtil.voidNull(req.getParameter("class_rawid"));

                // class_rawid comes from the request and selects which class's books are listed.
                rowset = service.mobileClassBook(user_type, user_id, academy_rawid, class_rawid, req);
                req.setAttribute("bookList", rowset);
            }

            // 모바일 학교교재 리스트 출력 페이지
            else if (method.equals("mobile_book_step2_2014")) {
                // Same service call as mobileBookList, but without the loginLink attribute.
                req.setAttribute("bookList", service.mobileBookList(user_type, user_rawid, user_id, academy_rawid, req));
            }

            // b2cManager와 연동 학교교재 상세페이지 접근
            else if (method.equals("mobile_get_b2c_getBookList")) {
                B2cProgress b2cProgress = new B2cProgress();
                LinkedList<Object> rowset = new LinkedList<Object>();
                // The B2C helper gets the raw request and response and builds the book list from
                // them.
                rowset = b2cProgress.b2c_getBookList(req, res);
                req.setAttribute("select_booklist", rowset);
            }

            // 달력 - 월/일 목록 조회
            else if (method.equals("mobile_getMonth")) {
                SQLBookSelectManage bookSearch = new SQLBookSelectManage();
                String base_month = CommonUtil.objectNull(req.getParameter("base_month"));

                LinkedList<Object> monthList = new LinkedList<Object>();
                LinkedList<Object> dateList = new LinkedList<Object>();

                // Both lists are fetched outside the try below, so the catch only covers building
                // the JSON.
                monthList = bookSearch.getMonthList(req, res, base_month);
                dateList = bookSearch.getDateList(req, res, base_month);
                req.setAttribute("base_month", base_month);

                try {
                    // JSON is returned only when both lists are non-empty. If either is empty,
                    // control falls through to the normal forward to returnURL, with base_month
                    // set.
                    if (monthList.size() > 0 && dateList.size() > 0) {
                        JSONObject result = new JSONObject();
                        JSONArray month_list = new JSONArray();
                        JSONArray date_list = new JSONArray();

                        // Each row is cast to a map and only its "months" value is copied. For
                        // example, two rows give month_list [{"months":a},{"months":b}].
                        for (int i = 0; i < monthList.size(); i++) {
                            LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) monthList.get(i);
                            JSONObject obj = new JSONObject();
                            obj.put("months", temp.get("months"));
                            month_list.add(obj);
                        }

                        // Same copy for days, keeping only each row's "dates" value.
                        for (int i = 0; i < dateList.size(); i++) {
                            LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) dateList.get(i);
                            JSONObject obj = new JSONObject();
                            obj.put("dates", temp.get("dates"));
                            date_list.add(obj);
                        }
                        result.put("month_list", month_list);
                        result.put("date_list", date_list);
                        forward.setRedirect(false);
                        forward.setReturnStr(result.toString());
                        // Returning here skips the common forward to returnURL.
                        return forward;

                    }
                } catch (Exception e) {
                    log.error("mobile_getMonth", e);
                    JSONObject error = new JSONObject();
                    error.put("error", "mobile_getMonth");
                    // A failure while building the JSON answers with status 500 and
                    // {"error":"mobile_getMonth"} instead of the page.
                    res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    forward.setRedirect(false);
                    forward.setReturnStr(error.toString());
                    return forward;
                }
            }

            // 달력 - 과정추가 부분
            else if (method.equals("mobile_addCurri")) {
                SQLBookSelectManage bookSearch = new SQLBookSelectManage();
                // The helper works from the request and response directly; afterwards the request
                // forwards to returnURL like the other branches.
                bookSearch.addCurri(req, res);
            }

            // 모바일 학교교재 step1 수업 정보 조회
            else if (method.equals("mobile_book_step1")) {
                // Read raw, without the null handling used for the other parameters.
                String class_rawid = req.getParameter("class_rawid");
                AcademyClassAction classAction = new AcademyClassAction();
                req.setAttribute("classInfo", classAction.getClassInfo(class_rawid));
            } else if (method.equals("mobile_insertTemp_2014")) {
                SQLBookSelectManage bookSearch = new SQLBookSelectManage();
                // The delete-all call runs before the insert-all call, and only the insert
                // receives the academy id.
                bookSearch.deleteTempDataAll(req, res);
                bookSearch.insertTempDataAll(req, res, academy_rawid);
                // The checked returnURL is passed on as LOCATION, and the page shown becomes the
                // common result page.
                req.setAttribute("LOCATION", returnURL);
                returnURL = "/common/resultNaction.jsp";

            }

            // Every branch that does not return early ends here and forwards to returnURL.
            forward.setRedirect(false);
            forward.setURL(returnURL);
            return forward;

        }
        forward.setRedirect(false);
        // Reached when the session has no user_type.
        forward.setURL("/common/mobile_end_session.jsp");
        return forward;
    }
}
