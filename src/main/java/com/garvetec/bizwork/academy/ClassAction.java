/*
 * Handles one class-management request, picking the operation from the "method" parameter:
 * creating classes, linking students and books to a class, listing candidate students, saving
 * study settings and checking class names. Identity comes from the SessionInfo object when
 * present, otherwise from plain session attributes, and a missing user type stops the request
 * early. Update branches charge coupons or cash through SQLSetCoupon first and only change class
 * links when that charge returns a positive result, then commit the staged work through
 * SQLClassManager.commitJOB. Each branch either writes an XML, JSON or plain-text body itself or
 * sets request attributes for a JSP. The method then forwards to returnURL, which several branches
 * rewrite or clear.
 */
package com.garvetec.bizwork.academy;

import com.garvetec.bizwork.DAO.ClassManageDAO;
import com.garvetec.bizwork.DBManager.DAManager;
import com.garvetec.bizwork.academy.sql.SQLClassAction;
import com.garvetec.bizwork.academy.sql.SQLClassManager;
import com.garvetec.bizwork.ajax.academy.sql.SQLClassStudymade;
import com.garvetec.bizwork.ajax.academy.sql.SQLUserManager2;
import com.garvetec.bizwork.bean.ClassBean;
import com.garvetec.bizwork.common.ResponseWriter;
import com.garvetec.bizwork.json.coupon.sql.SQLCouponCheck;
import com.garvetec.bizwork.json.coupon.sql.SQLSetCoupon;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.simple.JSONObject;

/**
 * Holds no fields, so all per-request state lives in locals, the session and helper objects
 * created inside execute.
 */
public class ClassAction
    implements Command
{
    public ClassAction()
    {
    }

    /**
     * Runs the single branch whose literal matches "method"; a value that matches no branch only
     * reaches the shared leftmenu and forward steps at the end.
     */
    public ActionForward execute(HttpServletRequest request, HttpServletResponse response)
    {
        ActionForward forward = new ActionForward();
        // May be null; when it is, the raw session attributes read below are the only source of
        // academy, user and user type.
        SessionInfo sessionInfo = (SessionInfo)request.getSession().getAttribute("sessionInfo");
        HttpSession session = request.getSession();
        try
        {
            // Must run before any getParameter call, because the servlet container decodes
            // parameters only once, on first read.
            request.setCharacterEncoding("utf-8");
        }
        catch(UnsupportedEncodingException e)
        {
            // Fixed error message for the error page; no branch runs when the encoding cannot be
            // set.
            request.setAttribute("ERROR_MSG", "\uCC98\uB9AC\uC911 \uC624\uB958\uAC00 \uBC1C\uC0DD\uD558\uC600\uC2B5\uB2C8\uB2E4.");
            forward.setRedirect(false);
            forward.setURL("/common/error.jsp");
            return forward;
        }
        String returnURL = CommonUtil.voidNull(request.getParameter("returnURL"));
        // In sitemap mode an empty returnURL falls back to the template path, so the final forward
        // has a target.
        if(AppConfig.getInstance().getSitemapYN().equals("Y") && returnURL.equals(""))
            returnURL = AppConfig.getInstance().getTemplatePath();
        // Rejects values containing "..", "%" or the container folders WEB-INF and META-INF
        // (case-insensitive) by replacing them with the template path. For example
        // "/class/../WEB-INF/a.jsp" becomes the template path. The tokens "user_manage" and
        // "user_manage_ys" pass this check and are mapped to real URLs later.
        if(returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0)
            returnURL = AppConfig.getInstance().getTemplatePath();
        // Compared only with equals against fixed literals below, so the branches are mutually
        // exclusive.
        String method = request.getParameter("method");
        // Fallback identity values, used as they are when no SessionInfo exists.
        String academy_rawid = (String)session.getAttribute("academy_rawid");
        String user_type = (String)session.getAttribute("user_type");
        String user_rawid = (String)session.getAttribute("rawid");
        if(sessionInfo != null)
        {
            // SessionInfo overrides the session attributes; its numeric ids become strings because
            // the SQL helpers take string ids.
            academy_rawid = Integer.toString(sessionInfo.getAttachedRawid());
            user_rawid = Integer.toString(sessionInfo.getUserRawid());
            user_type = sessionInfo.getUserType();
        }
        // Only the user type is checked. Without it the user gets a fixed message and is sent to
        // the result page, with returnURL as LOCATION.
        if(user_type == null)
        {
            request.setAttribute("RESULT_MSG", "\uB85C\uADF8\uC778\uC774 \uB04A\uC5B4\uC84C\uC2B5\uB2C8\uB2E4. \uB2E4\uC2DC \uB85C\uADF8\uC778\uD574 \uC8FC\uC138\uC694.");
            request.setAttribute("LOCATION", returnURL);
            forward.setRedirect(false);
            forward.setURL("/common/resultNaction.jsp");
            return forward;
        }
        // Shared by save_class, save_class2013, modify_class_book and check_classname.
        SQLClassAction classAction = new SQLClassAction();
        if(method.equals("save_class"))
        {
            String class_name = request.getParameter("class_name");
            String tutor_rawid = request.getParameter("tutor_rawid");
            String user_list = request.getParameter("add_rawid");
            String book_rawid = request.getParameter("book_rawid");
            String period_list = request.getParameter("period_list");
            String multiClass = request.getParameter("multiClass");
            String gradeList = request.getParameter("gradeList");
            String dictation_level = request.getParameter("dictation_level");
            String lc_study_cd = request.getParameter("lc_study_cd");
            String description = request.getParameter("description");
            String grade_name = request.getParameter("grade_name");
            String viewStudy = request.getParameter("viewStudy");
            // A count above zero means the academy already has a class with this name, so nothing
            // is created.
            if(classAction.checkClassNameDuplication(class_name, academy_rawid) > 0)
            {
                // These tokens are keys, not paths: each maps to the class list URL of its own
                // controller before the result page uses it as LOCATION.
                if(returnURL.equals("user_manage"))
                    returnURL = "/class/ClassAction.sme?returnURL=/class2/class_list.jsp&method=list_2&leftmenu=cn_01_1";
                else
                if(returnURL.equals("user_manage_ys"))
                    returnURL = "/class/ClassAction3.sme?viewURL=/class2/class_list.jsp&method=list_2";
                request.setAttribute("RESULT_MSG", "\uC774\uBBF8 \uB4F1\uB85D\uB41C \uD559\uAE09\uC774 \uC788\uC2B5\uB2C8\uB2E4.");
                request.setAttribute("LOCATION", returnURL);
                // The result page becomes the forward target, and the original target travels in
                // LOCATION.
                returnURL = "/common/resultNaction.jsp";
            } else
            {
                ResponseWriter resWriter = new ResponseWriter();
                StringBuilder sb = new StringBuilder();
                SQLCouponCheck couponChk = new SQLCouponCheck();
                int iResult = 0;
                // Coupon academies must charge coupons for the listed users and books first. Other
                // academies get iResult 1, which lets createClass run.
                if(couponChk.checkCouponAcademy(academy_rawid))
                {
                    SQLSetCoupon setCoupon = new SQLSetCoupon();
                    iResult = setCoupon.setUsersCoupon(academy_rawid, user_rawid, user_type, "", user_list, book_rawid, period_list);
                } else
                {
                    iResult = 1;
                }
                // createClass runs only after a positive charge result. Its return value is reused
                // as the new class rawid, and 0 means failure. Example: setUsersCoupon returns 0,
                // so createClass is skipped and the XML carries CODE 0.
                if(iResult > 0)
                    iResult = classAction.createClass(academy_rawid, class_name, tutor_rawid, description, lc_study_cd, dictation_level, gradeList, user_type, user_rawid, multiClass, user_list, book_rawid, period_list, viewStudy);
                // The XML reply: CODE 0 or 1, then on success the new class rawid and one BUY_INFO
                // element per required book.
                sb.append("<RESULT>\n");
                if(iResult == 0)
                {
                    sb.append("\t<CODE>0</CODE>\n");
                } else
                {
                    ClassManageDAO createClass = new ClassManageDAO(new ClassBean(), new DAManager(AppConfig.getInstance().getDBName()));
                    sb.append("\t<CODE>1</CODE>\n");
                    sb.append("\t<CLASS_RAWID>" + iResult + "</CLASS_RAWID>\n");
                    // Each row is a map read by the keys series_name, book_name and user_info, in
                    // list order.
                    LinkedList rowset = (LinkedList)createClass.getEssentialBuyBookList(iResult);
                    if(rowset.size() > 0)
                    {
                        for(int i = 0; i < rowset.size(); i++)
                        {
                            LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
                            sb.append("\t<BUY_INFO>\n");
                            sb.append("\t\t<SERIES_NAME>" + temp.get("series_name") + "</SERIES_NAME>\n");
                            sb.append("\t\t<BOOK_NAME>" + temp.get("book_name") + "</BOOK_NAME>\n");
                            sb.append("\t\t<USER_INFO>" + temp.get("user_info") + "</USER_INFO>\n");
                            sb.append("\t</BUY_INFO>\n");
                        }

                    }
                    // Links users to the new class's books and commits that job after the
                    // required-book list has been read.
                    SQLClassManager classManager = new SQLClassManager();
                    classManager.manageUserBookLink_aca(academy_rawid, user_type, user_rawid, Integer.toString(iResult), multiClass);
                    classManager.commitJOB();
                }
                sb.append("</RESULT>\n");
                // The XML body is written here, yet execution continues and the request is still
                // forwarded to returnURL below.
                resWriter.writeResponse(response, sb);
                if(returnURL.equals("user_manage"))
                {
                    if(AppConfig.getInstance().getSitemapYN().equals("Y"))
                        returnURL = "/class/ClassAction.sme?returnURL=&viewURL=/class2/user_manage/user_manage.jsp?cmd=I&method=&class_rawid=" + iResult;
                    else
                        returnURL = "/class/ClassAction.sme?returnURL=/class2/user_manage/user_manage.jsp?cmd=I&method=&class_rawid=" + iResult;
                } else
                if(returnURL.equals("user_manage_ys"))
                    if(AppConfig.getInstance().getSitemapYN().equals("Y"))
                        returnURL = "/class/ClassAction.sme?returnURL=&viewURL=/class2/user_manage/user_manage.jsp?cmd=I&method=&class_rawid=" + iResult;
                    else
                        returnURL = "/class/ClassAction.sme?returnURL=/class2/user_manage/user_manage.jsp?cmd=I&method=&class_rawid=" + iResult;
                // Hands the submitted grade list to the forwarded view.
                request.setAttribute("gradeList", gradeList);
            }
        } else
        if(method.equals("save_class2013"))
        {
            // Same charge-then-create flow as save_class, but with no duplicate-name check and no
            // XML body; optional values pass through CommonUtil.objectNull.
            String class_name = request.getParameter("class_name");
            String tutor_rawid = request.getParameter("tutor_rawid");
            String user_list = request.getParameter("add_rawid");
            String book_rawid = request.getParameter("book_rawid");
            String period_list = request.getParameter("period_list");
            String multiClass = request.getParameter("multiClass");
            String gradeList = request.getParameter("gradeList");
            String description = request.getParameter("description");
            String cmd = request.getParameter("cmd");
            String dictation_level = CommonUtil.objectNull(request.getParameter("dictation_level"));
            String lc_study_cd = CommonUtil.objectNull(request.getParameter("lc_study_cd"));
            String viewStudy = CommonUtil.objectNull(request.getParameter("viewStudy"));
            SQLCouponCheck couponChk = new SQLCouponCheck();
            int iResult = 0;
            if(couponChk.checkCouponAcademy(academy_rawid))
            {
                SQLSetCoupon setCoupon = new SQLSetCoupon();
                iResult = setCoupon.setUsersCoupon(academy_rawid, user_rawid, user_type, "", user_list, book_rawid, period_list);
            } else
            {
                iResult = 1;
            }
            if(iResult > 0)
                iResult = classAction.createClass(academy_rawid, class_name, tutor_rawid, description, lc_study_cd, dictation_level, gradeList, user_type, user_rawid, multiClass, user_list, book_rawid, period_list, viewStudy);
            // Reply as a JavaScript object literal in retVal. Example: class 57 gives
            // "{class_rawid:'57'}", and a failed charge or create gives "{class_rawid:'0'}".
            String class_rawid = "{class_rawid:'" + iResult + "'}";
            request.setAttribute("retVal", class_rawid);
        } else
        if(method.equals("class_user_update"))
        {
            // Relinks users to an existing class with no coupon or cash charge at all.
            String multiClass = request.getParameter("multiClass");
            String user_list = request.getParameter("user_rawid");
            String class_rawid = request.getParameter("class_rawid");
            SQLClassManager classManager = new SQLClassManager();
            ResponseWriter resWriter = new ResponseWriter();
            StringBuilder sb = new StringBuilder();
            int iResult = 0;
            // Stages class-user links, then user-book links, then purchased-book records, all
            // within one job that commitJOB finishes; a commitJOB result of exactly 1 counts as
            // success.
            classManager.manageClassUserLink_aca(academy_rawid, user_type, user_rawid, class_rawid, user_list, multiClass);
            classManager.manageUserBookLink_aca(academy_rawid, user_type, user_rawid, class_rawid, multiClass);
            classManager.manageUserBuyBook(class_rawid, user_type);
            sb.append("<RESULT>\n");
            if(classManager.commitJOB() == 1)
            {
                ClassManageDAO createClass = new ClassManageDAO(new ClassBean(), new DAManager(AppConfig.getInstance().getDBName()));
                sb.append("\t<CODE>1</CODE>\n");
                sb.append("\t<CLASS_RAWID>" + class_rawid + "</CLASS_RAWID>\n");
                // class_rawid must be a decimal integer here, because Integer.parseInt throws
                // NumberFormatException on anything else.
                LinkedList rowset = (LinkedList)createClass.getEssentialBuyBookList(Integer.parseInt(class_rawid));
                if(rowset.size() > 0)
                {
                    for(int i = 0; i < rowset.size(); i++)
                    {
                        LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
                        sb.append("\t<BUY_INFO>\n");
                        sb.append("\t\t<SERIES_NAME>" + temp.get("series_name") + "</SERIES_NAME>\n");
                        sb.append("\t\t<BOOK_NAME>" + temp.get("book_name") + "</BOOK_NAME>\n");
                        sb.append("\t\t<USER_INFO>" + temp.get("user_info") + "</USER_INFO>\n");
                        sb.append("\t</BUY_INFO>\n");
                    }

                }
            } else
            {
                sb.append("\t<CODE>0</CODE>\n");
            }
            sb.append("</RESULT>\n");
            resWriter.writeResponse(response, sb);
        } else
        if(method.equals("class_user_update2"))
        {
            // Like class_user_update, but coupon academies are charged first, with this class id
            // and empty book and period lists.
            String multiClass = request.getParameter("multiClass");
            String user_list = request.getParameter("user_rawid");
            String class_rawid = request.getParameter("class_rawid");
            SQLCouponCheck couponChk = new SQLCouponCheck();
            SQLClassManager classManager = new SQLClassManager();
            ResponseWriter resWriter = new ResponseWriter();
            StringBuilder sb = new StringBuilder();
            // Starts at 1 so that academies without coupons go straight to linking.
            int iResult = 1;
            if(couponChk.checkCouponAcademy(academy_rawid))
            {
                SQLSetCoupon setCoupon = new SQLSetCoupon();
                iResult = setCoupon.setUsersCoupon(academy_rawid, user_rawid, user_type, class_rawid, user_list, "", "");
            }
            // When the charge returns 0 or less, nothing is linked and no body is written.
            if(iResult > 0)
            {
                classManager.manageClassUserLink_aca(academy_rawid, user_type, user_rawid, class_rawid, user_list, multiClass);
                classManager.manageUserBookLink_aca(academy_rawid, user_type, user_rawid, class_rawid, multiClass);
                classManager.manageUserBuyBook(class_rawid, user_type);
                sb.append("<RESULT>\n");
                if(classManager.commitJOB() == 1)
                {
                    ClassManageDAO createClass = new ClassManageDAO(new ClassBean(), new DAManager(AppConfig.getInstance().getDBName()));
                    sb.append("\t<CODE>1</CODE>\n");
                    sb.append("\t<CLASS_RAWID>" + class_rawid + "</CLASS_RAWID>\n");
                    LinkedList rowset = (LinkedList)createClass.getEssentialBuyBookList(Integer.parseInt(class_rawid));
                    if(rowset.size() > 0)
                    {
                        for(int i = 0; i < rowset.size(); i++)
                        {
                            LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
                            sb.append("\t<BUY_INFO>\n");
                            sb.append("\t\t<SERIES_NAME>" + temp.get("series_name") + "</SERIES_NAME>\n");
                            sb.append("\t\t<BOOK_NAME>" + temp.get("book_name") + "</BOOK_NAME>\n");
                            sb.append("\t\t<USER_INFO>" + temp.get("user_info") + "</USER_INFO>\n");
                            sb.append("\t</BUY_INFO>\n");
                        }

                    }
                } else
                {
                    sb.append("\t<CODE>0</CODE>\n");
                }
                sb.append("</RESULT>\n");
                resWriter.writeResponse(response, sb);
            }
        } else
        if(method.equals("class_user_update2_2012"))
        {
            // Performs the same charge, link and commit sequence as class_user_update2, driven by
            // the same parameters.
            String multiClass = request.getParameter("multiClass");
            String user_list = request.getParameter("user_rawid");
            String class_rawid = request.getParameter("class_rawid");
            SQLCouponCheck couponChk = new SQLCouponCheck();
            SQLClassManager classManager = new SQLClassManager();
            ResponseWriter resWriter = new ResponseWriter();
            StringBuilder sb = new StringBuilder();
            int iResult = 1;
            if(couponChk.checkCouponAcademy(academy_rawid))
            {
                SQLSetCoupon setCoupon = new SQLSetCoupon();
                iResult = setCoupon.setUsersCoupon(academy_rawid, user_rawid, user_type, class_rawid, user_list, "", "");
            }
            if(iResult > 0)
            {
                classManager.manageClassUserLink_aca(academy_rawid, user_type, user_rawid, class_rawid, user_list, multiClass);
                classManager.manageUserBookLink_aca(academy_rawid, user_type, user_rawid, class_rawid, multiClass);
                classManager.manageUserBuyBook(class_rawid, user_type);
                sb.append("<RESULT>\n");
                if(classManager.commitJOB() == 1)
                {
                    ClassManageDAO createClass = new ClassManageDAO(new ClassBean(), new DAManager(AppConfig.getInstance().getDBName()));
                    sb.append("\t<CODE>1</CODE>\n");
                    sb.append("\t<CLASS_RAWID>" + class_rawid + "</CLASS_RAWID>\n");
                    LinkedList rowset = (LinkedList)createClass.getEssentialBuyBookList(Integer.parseInt(class_rawid));
                    if(rowset.size() > 0)
                    {
                        for(int i = 0; i < rowset.size(); i++)
                        {
                            LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
                            sb.append("\t<BUY_INFO>\n");
                            sb.append("\t\t<SERIES_NAME>" + temp.get("series_name") + "</SERIES_NAME>\n");
                            sb.append("\t\t<BOOK_NAME>" + temp.get("book_name") + "</BOOK_NAME>\n");
                            sb.append("\t\t<USER_INFO>" + temp.get("user_info") + "</USER_INFO>\n");
                            sb.append("\t</BUY_INFO>\n");
                        }

                    }
                } else
                {
                    sb.append("\t<CODE>0</CODE>\n");
                }
                sb.append("</RESULT>\n");
            }
        } else
        if(method.equals("class_user_update2_2013"))
        {
            // Picks the charging mode from the session flags coupon_yn and month_yn, with an
            // optional addCompany value for the cash path.
            String multiClass = request.getParameter("multiClass");
            String user_list = request.getParameter("user_rawid");
            String class_rawid = request.getParameter("class_rawid");
            String userAddCompany = request.getParameter("addCompany") != null ? request.getParameter("addCompany") : "";
            String couponYn = (String)session.getAttribute("coupon_yn");
            String monthYn = (String)session.getAttribute("month_yn");
            SQLCouponCheck couponChk = new SQLCouponCheck();
            SQLClassManager classManager = new SQLClassManager();
            StringBuilder sb = new StringBuilder();
            int iResult = 0;
            // Tried in order: coupon charge, then monthly cash charge, then a free pass only when
            // both flags are "N". Example: coupon_yn "Y" at a non-coupon academy with month_yn "N"
            // fails all three, so iResult stays 0 and no links change.
            if(couponYn.equals("Y") && couponChk.checkCouponAcademy(academy_rawid))
            {
                SQLSetCoupon setCoupon = new SQLSetCoupon();
                iResult = setCoupon.setUsersCoupon(academy_rawid, user_rawid, user_type, class_rawid, user_list, "", "");
            } else
            if(monthYn.equals("Y") && couponChk.checkCashAcademy(academy_rawid))
            {
                SQLSetCoupon setCoupon = new SQLSetCoupon();
                iResult = setCoupon.setUsersCash2013(academy_rawid, user_rawid, user_type, class_rawid, user_list, "", "", userAddCompany);
            } else
            if(couponYn.equals("N") && monthYn.equals("N"))
                iResult = 1;
            if(iResult > 0)
            {
                // Only class-user and user-book links are staged here; there is no purchased-book
                // step, and the commit result is not checked.
                classManager.manageClassUserLink_aca(academy_rawid, user_type, user_rawid, class_rawid, user_list, multiClass);
                classManager.manageUserBookLink_aca(academy_rawid, user_type, user_rawid, class_rawid, multiClass);
                classManager.commitJOB();
            }
            // Logs a completion timestamp with millisecond precision to standard output.
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
            System.out.println("\uD559\uC0DD\uC800\uC7A5\uCC98\uB9AC \uC644\uB8CC:" + sdf.format(cal.getTime()));
        } else
        if(method.equals("class_user_update2_2014"))
        {
            // Same charge, link and commit sequence as class_user_update2, plus the "cmd"
            // parameter, which decides how the caller is answered.
            String multiClass = request.getParameter("multiClass");
            String user_list = request.getParameter("user_rawid");
            String cmd = request.getParameter("cmd");
            String class_rawid = request.getParameter("class_rawid");
            SQLCouponCheck couponChk = new SQLCouponCheck();
            SQLClassManager classManager = new SQLClassManager();
            StringBuilder sb = new StringBuilder();
            int iResult = 1;
            if(couponChk.checkCouponAcademy(academy_rawid))
            {
                SQLSetCoupon setCoupon = new SQLSetCoupon();
                iResult = setCoupon.setUsersCoupon(academy_rawid, user_rawid, user_type, class_rawid, user_list, "", "");
            }
            if(iResult > 0)
            {
                classManager.manageClassUserLink_aca(academy_rawid, user_type, user_rawid, class_rawid, user_list, multiClass);
                classManager.manageUserBookLink_aca(academy_rawid, user_type, user_rawid, class_rawid, multiClass);
                classManager.manageUserBuyBook(class_rawid, user_type);
                sb.append("<RESULT>\n");
                if(classManager.commitJOB() == 1)
                {
                    ClassManageDAO createClass = new ClassManageDAO(new ClassBean(), new DAManager(AppConfig.getInstance().getDBName()));
                    sb.append("\t<CODE>1</CODE>\n");
                    sb.append("\t<CLASS_RAWID>" + class_rawid + "</CLASS_RAWID>\n");
                    LinkedList rowset = (LinkedList)createClass.getEssentialBuyBookList(Integer.parseInt(class_rawid));
                    if(rowset.size() > 0)
                    {
                        for(int i = 0; i < rowset.size(); i++)
                        {
                            LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
                            sb.append("\t<BUY_INFO>\n");
                            sb.append("\t\t<SERIES_NAME>" + temp.get("series_name") + "</SERIES_NAME>\n");
                            sb.append("\t\t<BOOK_NAME>" + temp.get("book_name") + "</BOOK_NAME>\n");
                            sb.append("\t\t<USER_INFO>" + temp.get("user_info") + "</USER_INFO>\n");
                            sb.append("\t</BUY_INFO>\n");
                        }

                    }
                } else
                {
                    sb.append("\t<CODE>0</CODE>\n");
                }
                sb.append("</RESULT>\n");
            }
            // Requires exactly 1, while linking ran for any positive value, so a charge result of
            // 2 links users but sets neither answer. With "U" the view gets retVal "{val:'Y'}";
            // otherwise it is sent to the result page with returnURL as LOCATION.
            if(iResult == 1)
                if(cmd.equals("U"))
                {
                    request.setAttribute("retVal", "{val:'Y'}");
                } else
                {
                    request.setAttribute("LOCATION", returnURL);
                    returnURL = "/common/resultNaction.jsp";
                }
        } else
        if(method.equals("modify_class_book"))
        {
            String class_rawid = request.getParameter("class_rawid");
            String book_list = request.getParameter("book_rawid");
            String period_list = request.getParameter("period_list");
            // A result of 0 reports an error message; any other value reports success.
            int iResult = classAction.manageClassBookLink(academy_rawid, user_rawid, user_type, class_rawid, book_list, period_list);
            if(iResult == 0)
                request.setAttribute("RESULT_MSG", "\uB3C4\uC11C \uC218\uC815 \uC911 \uC624\uB958\uAC00 \uBC1C\uC0DD\uD558\uC600\uC2B5\uB2C8\uB2E4.");
            else
                request.setAttribute("RESULT_MSG", "\uC0AC\uC6A9 \uB3C4\uC11C \uC218\uC815\uC774 \uC644\uB8CC\uB418\uC5C8\uC2B5\uB2C8\uB2E4.");
            // Builds a popup script that sends the opening window to returnURL and closes itself.
            // The URL is kept only if isSafeLocation accepts it and is then escaped for a
            // double-quoted string. Example: "javascript:x()" has the scheme "javascript", so the
            // opener is sent to "".
            request.setAttribute("ACTION", "opener.location=\"" + escapeScriptString(isSafeLocation(returnURL) ? returnURL : "") + "\"; self.close();");
            // Sends the request to the result page, which receives the message and the script.
            returnURL = "/common/resultNaction.jsp";
        } else
        if(method.equals("academy_user_list"))
        {
            // Empty filters stay "" and the search text is wrapped in "%", giving a contains-style
            // LIKE pattern. Example: "kim" becomes "%kim%".
            String search_text = "";
            String search_grade = "";
            String search_class = "";
            String selected_user_list = request.getParameter("selected_user_list");
            String class_rawid = request.getParameter("class_rawid");
            String right_user_list = request.getParameter("right_user_list");
            String obj_event = request.getParameter("obj_event");
            LinkedList rowset = new LinkedList();
            if(!request.getParameter("search_text").equals(""))
                search_text = (new StringBuilder()).append("%").append(request.getParameter("search_text")).append("%").toString();
            if(!request.getParameter("search_grade").equals(""))
                search_grade = request.getParameter("search_grade");
            if(!request.getParameter("search_class").equals(""))
                search_class = request.getParameter("search_class");
            SQLUserManager2 userMgr = new SQLUserManager2();
            // "Y" selects the getLeftUserList_aca query; any other value selects the _aca_1
            // variant with the same arguments.
            if(obj_event.equals("Y"))
                rowset = userMgr.getLeftUserList_aca(academy_rawid, selected_user_list, class_rawid, right_user_list, search_class, search_text, search_grade);
            else
                rowset = userMgr.getLeftUserList_aca_1(academy_rawid, selected_user_list, class_rawid, right_user_list, search_class, search_text, search_grade);
            request.setAttribute("left_userlist", rowset);
        } else
        if(method.equals("academy_user_list2013"))
        {
            // The newer list adds ord_by and ord_sc ordering, which are passed through as given.
            String search_text = "";
            String search_grade = "";
            String search_class = "";
            String selected_user_list = request.getParameter("selected_user_list");
            String class_rawid = request.getParameter("class_rawid");
            String right_user_list = request.getParameter("right_user_list");
            String obj_event = request.getParameter("obj_event");
            String currentPage_s = "";
            String multiYn = "";
            String init_rightList = "";
            String ord_by = CommonUtil.voidNull(request.getParameter("ord_by"));
            String ord_sc = CommonUtil.voidNull(request.getParameter("ord_sc"));
            LinkedList rowset = new LinkedList();
            if(!request.getParameter("search_text").equals(""))
                search_text = (new StringBuilder()).append("%").append(request.getParameter("search_text")).append("%").toString();
            if(!request.getParameter("search_grade").equals(""))
                search_grade = request.getParameter("search_grade");
            if(!request.getParameter("search_class").equals(""))
                search_class = request.getParameter("search_class");
            SQLUserManager2 userMgr = new SQLUserManager2();
            if(obj_event.equals("Y"))
            {
                rowset = userMgr.getLeftUserList_aca2013(academy_rawid, selected_user_list, class_rawid, right_user_list, search_class, search_text, search_grade, ord_by, ord_sc);
                // Loaded only in the "Y" case; otherwise the view gets an empty init_rightList.
                init_rightList = userMgr.getInit_rigntList(class_rawid);
            } else
            {
                rowset = userMgr.getLeftUserList_aca2013_1(academy_rawid, selected_user_list, class_rawid, right_user_list, search_class, search_text, search_grade, ord_by, ord_sc);
            }
            // Computed for every call, whichever list query ran.
            multiYn = userMgr.getMultiClass(class_rawid, right_user_list);
            request.setAttribute("left_userlist", rowset);
            request.setAttribute("multiYn", multiYn);
            request.setAttribute("init_rightList", init_rightList);
        } else
        if(method.equals("right_list"))
        {
            // Loads the selected-user (right-hand) list for the class, filtered by the chosen book
            // and the multi-class flag.
            String user_list = request.getParameter("user_list");
            String class_rawid = request.getParameter("class_rawid");
            String select_book_rawid = request.getParameter("select_book_rawid");
            String multi_yn = request.getParameter("multi_yn");
            LinkedList rowset = new LinkedList();
            SQLUserManager2 userMgr = new SQLUserManager2();
            rowset = userMgr.getRightUserList_aca(academy_rawid, user_list, class_rawid, select_book_rawid, multi_yn);
            request.setAttribute("right_userlist", rowset);
        } else
        if(method.equals("right_list2013"))
        {
            // Newer variant of right_list, with the same parameters passed to the 2013 query.
            String user_list = request.getParameter("user_list");
            String class_rawid = request.getParameter("class_rawid");
            String select_book_rawid = request.getParameter("select_book_rawid");
            String multi_yn = request.getParameter("multi_yn");
            LinkedList rowset = new LinkedList();
            SQLUserManager2 userMgr = new SQLUserManager2();
            rowset = userMgr.getRightUserList_aca2013(academy_rawid, user_list, class_rawid, select_book_rawid, multi_yn);
            request.setAttribute("right_userlist", rowset);
        } else
        if(method.equals("made_init"))
        {
            SQLClassStudymade classStudymade = new SQLClassStudymade();
            try
            {
                // Writes the class's study settings straight into the response body. Clearing
                // returnURL keeps the later forward from choosing a page; after an IOException,
                // returnURL is left as it was.
                PrintWriter out = response.getWriter();
                out.print(classStudymade.getClassStudymadeInfo(request.getParameter("class_rawid")));
                out.close();
                returnURL = "";
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        } else
        if(method.equals("made_save"))
        {
            SQLClassStudymade classStudymade = new SQLClassStudymade();
            // Missing parameters default to empty strings, so the save calls never receive null
            // for these four.
            String studytype = request.getParameter("studytype") != null ? request.getParameter("studytype") : "";
            String viewstudy = request.getParameter("viewstudy") != null ? request.getParameter("viewstudy") : "";
            String default_study_made = request.getParameter("default_study_made") != null ? request.getParameter("default_study_made") : "";
            String detail_study_made = request.getParameter("detail_study_made") != null ? request.getParameter("detail_study_made") : "";
            int result = 0;
            try
            {
                PrintWriter out = response.getWriter();
                result = classStudymade.saveStudyType2012(request.getParameter("class_rawid"), studytype, viewstudy, default_study_made, detail_study_made);
                String script = "";
                // saveStudymadePastType is the left operand, so it runs every time, after
                // saveStudyType2012. The success message is chosen only when both return 1.
                if(classStudymade.saveStudymadePastType(academy_rawid, user_type, user_rawid, request.getParameter("class_rawid"), request.getParameter("study_made_xml")) == 1 && result == 1)
                {
                    script = "\uB9DE\uCDA4\uD559\uC2B5\uC774 \uC800\uC7A5\uB418\uC5C8\uC2B5\uB2C8\uB2E4.";
                } else
                {
                    script = "\uB9DE\uCDA4\uD559\uC2B5 \uC800\uC7A5 \uC911 \uC624\uB958\uAC00 \uBC1C\uC0DD\uD558\uC600\uC2B5\uB2C8\uB2E4.";
                }
                out.print(script);
                out.close();
                returnURL = "";
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        } else
        if(method.equals("check_classname"))
        {
            String class_name = request.getParameter("class_name");
            String same_yn = "";
            // Any count above zero means the name is already used in this academy.
            int resultValue = classAction.checkClassNameDuplication(class_name, academy_rawid);
            if(resultValue > 0)
                same_yn = "Y";
            else
                same_yn = "N";
            // Headers are set before getWriter, so the UTF-8 encoding applies to the JSON text
            // written below.
            response.setContentType("text/text;charset=UTF-8");
            response.setCharacterEncoding("UTF-8");
            response.setHeader("Cache-control", "no-cache");
            JSONObject result = new JSONObject();
            try
            {
                PrintWriter out = response.getWriter();
                // Example reply: {"resultValue":"Y"} when the name exists, otherwise "N".
                result.put("resultValue", same_yn);
                out.write(result.toString());
                out.close();
                returnURL = "";
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        } else
        if(method.equals("user_step1"))
        {
            String class_rawid = request.getParameter("class_rawid");
            // Loads one class's details for the first user step page.
            AcademyClassAction academyclassAction = new AcademyClassAction();
            request.setAttribute("classInfo", academyclassAction.getClassInfo(class_rawid));
        }
        // Runs for every branch that reaches here, passing the menu key through to the view.
        request.setAttribute("leftmenu", request.getParameter("leftmenu"));
        // A forward, not a redirect, so all request attributes set above reach the target page.
        forward.setRedirect(false);
        forward.setURL(returnURL);
        return forward;
    }

    private static boolean isSafeLocation(String value)
    {
        if(value == null)
            return true;
        int colon = value.indexOf(':');
        if(colon < 0)
            return true;
        for(int i = 0; i < colon; i++)
        {
            char c = value.charAt(i);
            if(c == '/' || c == '?' || c == '#')
                return true;
        }
        String scheme = value.substring(0, colon);
        return scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https");
    }

    private static String escapeScriptString(String value)
    {
        if(value == null)
            return "";
        StringBuilder sb = new StringBuilder(value.length());
        for(int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch(c)
            {
            case '\\': sb.append("\\\\"); break;
            case '"': sb.append("\\\""); break;
            case '\'': sb.append("\\'"); break;
            case '<': sb.append("\\x3C"); break;
            case '>': sb.append("\\x3E"); break;
            case '&': sb.append("\\x26"); break;
            case '\n': sb.append("\\n"); break;
            case '\r': sb.append("\\r"); break;
            default:
                if(c < 0x20)
                    sb.append(String.format("\\x%02X", (int)c));
                else
                if(c == 0x2028 || c == 0x2029)
                    sb.append(String.format("\\u%04X", (int)c));
                else
                    sb.append(c);
                break;
            }
        }
        return sb.toString();
    }
}
