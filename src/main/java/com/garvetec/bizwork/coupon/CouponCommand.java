/*
 * Dispatches one servlet request on its "method" parameter to a coupon, point or purchase
 * operation for the academy and user held in the session. Each branch calls CouponService (or a
 * DAO or SQL helper directly) and takes one of three exits. Most branches put results into request
 * attributes for the view at returnURL. The update branches store RESULT_MSG and LOCATION and show
 * the shared result page. The purchase, cancel and Excel branches write the response body
 * themselves and return before the shared tail at the end of execute.
 */
package com.garvetec.bizwork.coupon;

import com.garvetec.bizwork.common.service.CodeService;
import com.garvetec.bizwork.contract.service.ConsultantService;
import com.garvetec.bizwork.coupon.dao.UserCouponTrxDAO;
import com.garvetec.bizwork.coupon.model.AcademyCouponTrx;
import com.garvetec.bizwork.coupon.model.UseCouponCount;
import com.garvetec.bizwork.coupon.service.CouponService;
import com.garvetec.bizwork.json.coupon.sql.SQLCouponCheck;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.PrintToExcel;
import com.garvetec.core.util.RequestAssistant;
import com.garvetec.core.util.ServerTime;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Has no fields; each call builds its own forward, service and helpers, so nothing is shared
 * between requests.
 */
public class CouponCommand implements Command {
    
	/**
	 * Returns a forward that is either built inside a branch that returns early, or built by the
	 * shared tail as a non-redirect forward to returnURL.
	 */
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();	
		try{
			// Set before the first getParameter call so that parameters are decoded as UTF-8; on
			// failure the handler logs, stores an error message and carries on.
			req.setCharacterEncoding("utf-8");
		}catch(UnsupportedEncodingException e){
			System.out.println("Request Encoding Exception Error!!");
			req.setAttribute("ERROR_MSG","내부 처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/");
		}
	    
		// RequestAssistant answers isNull/getValue/getInteger for parameters, and most branches
		// use it to choose between a default and the supplied value.
		RequestAssistant ra = new RequestAssistant(req);
		
        String method = req.getParameter("method");
        // returnURL falls back to the template path from AppConfig when the parameter is absent.
        String returnURL = ra.isNull("returnURL") ? AppConfig.getInstance().getTemplatePath() : ra.getValue("returnURL");
        // Any returnURL containing "..", "%", "WEB-INF" or "META-INF" (checked upper-cased, so any
        // case) is replaced by the template path. For example "/x/../WEB-INF/a.jsp" becomes the
        // template path, and because "%" alone is rejected, percent-encoded forms are refused too.
        if(returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0)
        	returnURL = AppConfig.getInstance().getTemplatePath();
        //세션
        HttpSession session = req.getSession();
        // The session must already hold academy_rawid and rawid as numeric strings; if either is
        // missing, Integer.parseInt(null) throws NumberFormatException before any branch runs.
        int academyRawid = Integer.parseInt( (String)session.getAttribute("academy_rawid") );
        String userType = (String)session.getAttribute("user_type");
        int userRawid = Integer.parseInt( (String)session.getAttribute("rawid") );
        String userName = (String)session.getAttribute("name");
        //서비스
        CouponService service = new CouponService();
        
        // method must be present, since method.equals is called on it directly; when no branch
        // matches, only the shared tail runs.
        if( method.equals("setCoupon") ){//강제수강신청
        	//신청 결과
        	ArrayList<Integer> result = service.setUserCoupon(academyRawid, userType, userRawid, req.getParameterValues("user_rawid"), req.getParameter("start_dt"));
        	
        	// Success means a non-null, empty list; null or a list with any element is reported as
        	// an error.
        	if(result != null && result.isEmpty()){
        		req.setAttribute("RESULT_MSG","수강신청이 정상적으로 처리되었습니다.");
        	}else{
        		req.setAttribute("RESULT_MSG","수강신청 중 오류가 발생하였습니다.");
        	}
        	// The original target is kept in LOCATION and the view switches to the shared result
        	// page, so the tail forwards there.
        	req.setAttribute("LOCATION",returnURL);
		    returnURL = "/common/resultNaction.jsp";
        }else if( method.equals("userList") ){//유저별 수강증 내역
        	// A missing or empty class_rawid becomes 0 before it goes to the service; "12" becomes
        	// 12, and a non-numeric value throws NumberFormatException.
        	int classRawid=( req.getParameter("class_rawid") == null || req.getParameter("class_rawid").isEmpty() )?0:Integer.parseInt( req.getParameter("class_rawid") );
        	// The class list and remaining coupon count are set next to the user list so the view
        	// can fill its class filter and show the balance.
        	req.setAttribute("userList", service.getUserList(academyRawid, classRawid, ra.getValue("use_status_cd")));
        	req.setAttribute("classList", service.getClassList(academyRawid));
        	req.setAttribute("remainCouponCount", service.getAcademyRemainCoupon(academyRawid));
        }else if( method.equals("lmsUserList") ){//유저별 수강증 내역 LMS 버전
        	// All filter and sort parameters pass through CommonUtil.voidNull before they reach
        	// getLmsUserList.
        	String cmd=CommonUtil.voidNull(req.getParameter("cmd"));
        	String sortKey=CommonUtil.voidNull(req.getParameter("sortKey"));
        	String sortOrder=CommonUtil.voidNull(req.getParameter("sortOrder"));
        	String search_user_name=CommonUtil.voidNull(req.getParameter("search_user_name"));
        	
        	String sel_user_status=CommonUtil.voidNull(req.getParameter("sel_user_status"));
        	String use_status_sch=CommonUtil.voidNull(req.getParameter("use_status_sch"));
        	
        	int classRawid=( req.getParameter("class_rawid") == null || req.getParameter("class_rawid").isEmpty() )?0:Integer.parseInt( req.getParameter("class_rawid") );
        	req.setAttribute("userList", service.getLmsUserList(academyRawid, classRawid, cmd, sortKey, sortOrder, 
        										search_user_name, sel_user_status , use_status_sch));
        	req.setAttribute("classList", service.getClassList(academyRawid));
        	req.setAttribute("remainCouponCount", service.getAcademyRemainCoupon(academyRawid));
        }else if( method.equals("lmsUserStatusList") ){//유저별 수강증 내역(학원 관점)
        	String cmd=CommonUtil.voidNull(req.getParameter("cmd"));
        	String search_user_name=CommonUtil.voidNull(req.getParameter("search_user_name"));
        	String sel_year=CommonUtil.voidNull(req.getParameter("sel_year"));
        	// A year of "0" is turned into an empty string before it is passed to
        	// getLmsUserStatusList.
        	if(sel_year.equals("0")) sel_year="";
        	String sel_user_status=CommonUtil.voidNull(req.getParameter("sel_user_status"));
        	String sortKey=CommonUtil.voidNull(req.getParameter("sortKey"));
        	String sortOrder=CommonUtil.voidNull(req.getParameter("sortOrder"));
        	sortKey = (sortKey=="" ? "USE_STATUS":sortKey);
    		sortOrder = ( (sortKey!="" & sortOrder=="") ? "desc" : sortKey=="" ? "" : sortOrder);
        	int classRawid=( req.getParameter("class_rawid") == null || req.getParameter("class_rawid").isEmpty() )?0:Integer.parseInt( req.getParameter("class_rawid") );
        	req.setAttribute("userList", service.getLmsUserStatusList(academyRawid, classRawid, search_user_name, sel_year, cmd, sel_user_status, sortKey, sortOrder));
        	req.setAttribute("classList", service.getClassList(academyRawid));
        	req.setAttribute("remainCouponCount", service.getAcademyRemainCoupon(academyRawid));
        }else if( method.equals("couponShop") ){//LMS 수강권 상점
        	AppConfig appconfig = AppConfig.getInstance();
        	// Plan lookup takes the franchise code, the coupon.chargetypecd property, the coupon
        	// type from AppConfig, and the academy id as the raw session string rather than the
        	// parsed int.
        	req.setAttribute("couponProduct", service.getAcademyCouponPlan(appconfig.getFranchiseCd(),
        									appconfig.getProperty("coupon.chargetypecd"),
        									appconfig.getCouponType(), (String)session.getAttribute("academy_rawid")));
        	req.setAttribute("remainCouponCount", service.getAcademyRemainCoupon(academyRawid));
            //잔여 포인트
        	req.setAttribute("remainCash", service.getAcademyRemainCash2013(academyRawid));
        }else if( method.equals("cashShop") ){//LMS 포인트 상점
        	//포인트 정보
    		SQLCouponCheck cashChk = new SQLCouponCheck();
    		// Reads the balance through SQLCouponCheck instead of CouponService, passing the
    		// academy id as a string and the "remain" selector.
    		req.setAttribute("remainCash", cashChk.getRemainCashCount(Integer.toString(academyRawid), "remain"));
            
        }else if( method.equals("buyList") ){//LMS 수강증 구매내역
        	ServerTime st=new ServerTime();
        	// Year and month default to the current server time and period defaults to 1; all
        	// three are echoed back as attributes so the view can show the selection it was given.
        	int year = ra.isNull("year") ? st.getCurrentYear() : ra.getInteger("year");
        	int month = ra.isNull("month") ? st.getCurrentMonth() : ra.getInteger("month");
        	int period = ra.isNull("period") ? 1 : ra.getInteger("period");
        	req.setAttribute("remainCouponCount", service.getAcademyRemainCoupon(academyRawid));
            req.setAttribute("buyList", service.getAcademyBuyCouponList(academyRawid, year, month, period));
            req.setAttribute("year", year);
            req.setAttribute("month", month);
            req.setAttribute("period", period);
        }else if( method.equals("couponHst") ){//수강증 사용 내역
        	ServerTime st=new ServerTime();
        	int year = ra.isNull("year") ? st.getCurrentYear() : ra.getInteger("year");
        	int month = ra.isNull("month") ? st.getCurrentMonth() : ra.getInteger("month");
        	req.setAttribute("remainCouponCount", service.getAcademyRemainCoupon(academyRawid));
            req.setAttribute("couponHst", service.getCouponHistory(academyRawid, year, month));
            req.setAttribute("year", year);
            req.setAttribute("month", month);
        }else if( method.equals("buyCoupon") ){//수강권 구매
        	// The purchase record is built from session identity plus the client-supplied count,
        	// price and lgd_oid, and is always created with payYn "N".
        	AcademyCouponTrx bean = new AcademyCouponTrx();
            bean.setCreateBy(userRawid);
            bean.setCreateTypeCd(userType);
            bean.setPayCouponCount(ra.getInteger("couponCount"));
            bean.setPay(ra.getInteger("pay"));
            bean.setAcademyRawid(academyRawid);
            bean.setLgdOid(ra.getValue("lgd_oid"));
            bean.setPayYn("N");
        	boolean result = service.buyCoupon(bean);
			req.getParameter("outstandingKey");

			// The body is just the buyCoupon boolean as text ("true" or "false"), written directly
			// so the caller can read it.
			PrintWriter out = null;
		    try{
		        out = res.getWriter();
		        out.print(result);
	    	}catch(IOException e){
	    		e.printStackTrace();
	    	}finally{
	    		out.close();
	    	}
		    // Returns here, so the shared tail never runs for this method.
		    forward.setRedirect(true);
		    return forward;
        }else if( method.equals("payInfo") ){//결제 결과
        	// Payment details are looked up only by the lgd_oid parameter.
        	req.setAttribute("payInfo", service.getPayInfo(ra.getValue("lgd_oid")));
        }else if( method.equals("userDetail") ){//유저별 수강증 내역 (단건)
        	int selectUserRawid = ra.getInteger("select_user_rawid");
        	// With no applyMonth, the current month is used in yyyyMM form: year and month digits
        	// with no separator.
        	String applyMonth = ra.isNull("applyMonth") ? new ServerTime().getCurrentPatternDate("yyyyMM"):ra.getValue("applyMonth");
        	req.setAttribute("userDetail", service.getUserCouponDetail(academyRawid, selectUserRawid, applyMonth));
        	req.setAttribute("applyMonth", applyMonth);
            
        }else if( method.equals("stopCoupon") ){//사용중지 요청
        	// Follows the same list convention as setCoupon: an empty, non-null result means every
        	// requested user was handled.
        	ArrayList<Integer> result = service.stopUseCoupon(academyRawid, userType, userRawid, req.getParameterValues("user_rawid"));
        	
        	if(result != null && result.isEmpty()){
        		req.setAttribute("RESULT_MSG","사용중지가 정상적으로 처리되었습니다.");
        	}else{
        		req.setAttribute("RESULT_MSG","사용중지 중 오류가 발생하였습니다.");
        	}
        	req.setAttribute("LOCATION",returnURL);
		    returnURL = "/common/resultNaction.jsp";
        }else if( method.equals("changeCoupon") ){//시작일자 변경
        	// Changes the start date of the selected users to start_dt, with the same success
        	// convention and result-page exit as setCoupon.
        	ArrayList<Integer> result = service.changeUserCoupon(academyRawid, userType, userRawid, req.getParameterValues("user_rawid"), req.getParameter("start_dt"));
        	
        	if(result != null && result.isEmpty()){
        		req.setAttribute("RESULT_MSG","날짜변경이 정상적으로 처리되었습니다.");
        	}else{
        		req.setAttribute("RESULT_MSG","날짜변경 중 오류가 발생하였습니다.");
        	}
        	req.setAttribute("LOCATION",returnURL);
		    returnURL = "/common/resultNaction.jsp";
        }else if( method.equals("hstDetail") ){//수강증 사용내역 상세
        	// hstRawid is read with getInteger and has no default.
        	req.setAttribute("hstDetail", service.getUseCouponHstDetail(academyRawid, ra.getInteger("hstRawid")));
        }else if( method.equals("coupon_app") ){//본부장 수강권현황
        	ServerTime st=new ServerTime();
        	int year = ra.isNull("year") ? st.getCurrentYear() : ra.getInteger("year");
        	int month = ra.isNull("month") ? st.getCurrentMonth() : ra.getInteger("month");
        	// A missing consultantRawid becomes 0 before it reaches getAcademyBuyCouponListAdmin;
        	// the consultant list is added for the view's filter.
        	int consultantRawid = ra.isNull("consultantRawid") ? 0 : ra.getInteger("consultantRawid");
        	req.setAttribute("buyList", service.getAcademyBuyCouponListAdmin(year, month, consultantRawid, ra.getValue("payYn")));
        	req.setAttribute("consultantList", new ConsultantService().getConsultantList());
            req.setAttribute("year", year);
            req.setAttribute("month", month);
            req.setAttribute("consultantRawid", consultantRawid);
        }else if( method.equals("coupon_app_excel") ){//수강권 접수내역 excel export
			// LinkedHashMap keeps insertion order, so the put order here is the column order given
			// to PrintToExcel; each key is paired with its header label.
			LinkedHashMap<String, String> columnHaader = new LinkedHashMap<String, String>();
			columnHaader.put("consultant_area", "본부장 지역");
			columnHaader.put("consultant_name", "본부장 이름");
			columnHaader.put("academy_name", "학원명");
			columnHaader.put("academy_tel_number", "Tel.");
			columnHaader.put("academy_cell_number", "H.P");
			columnHaader.put("create_dt", "신청일");
			columnHaader.put("pay_coupon_count", "수강권 수");
        	columnHaader.put("pay", "금액");
        	columnHaader.put("pay_dt", "결제일");
        	columnHaader.put("pay_yn", "결제여부");
        	
        	// Unlike coupon_app, year, month and consultantRawid are read here without defaults.
        	ArrayList<AcademyCouponTrx> buyList = service.getAcademyBuyCouponListAdmin(ra.getInteger("year"), ra.getInteger("month"), 
        																				ra.getInteger("consultantRawid"), ra.getValue("payYn"));
        	
        	try {
				// reset() clears anything already buffered, so the download headers and the sheet
				// are the only content of the response.
				res.reset();
				res.setContentType("text/html; charset=euc-kr");
				res.setHeader("Content-Transfer-Encoding", "7bit");
				// The filename is encoded to EUC-KR bytes and those bytes are rebuilt as an
				// ISO-8859-1 string, so each byte travels in the header unchanged.
				res.setHeader("Content-Disposition", "attachment; filename="
						+ new String("수강권 구매 내역.xls".getBytes("EUC-KR"),
								"8859_1") + ";");
				
				PrintToExcel pte = new PrintToExcel();
				pte.printExcel(res.getOutputStream(), columnHaader, buyList);
				// Success returns directly; any exception during writing sends the user to the
				// result page with an error message and the original returnURL in LOCATION.
				forward.setRedirect(true);
				return forward;
			} catch (Exception e) {
				req.setAttribute("RESULT_MSG","처리중 오류가 발생하였습니다.");
				req.setAttribute("LOCATION",returnURL);		    
			    forward.setRedirect(false);
			    forward.setURL("/common/resultNaction.jsp");
			    return forward;
			}
        }else if( method.equals("academy_use_coupon") ){//지역/학원 수강권 사용 통계
        	ServerTime st=new ServerTime();
        	String today = st.getCurrentPatternDate("yyyyMMdd");
        	// Dates default to today as yyyyMMdd, and dashes are stripped, so "yyyy-MM-dd" input
        	// becomes the same eight-digit form.
        	String fromDt = ra.isNull("from_dt") ? today : ra.getValue("from_dt").replaceAll("-", "") ;
        	String toDt = ra.isNull("to_dt") ? today : ra.getValue("to_dt").replaceAll("-", "");
        	req.setAttribute("countList", service.getUseCouponByConsultantAcademy(fromDt, toDt, ra.getValue("area_cd")));
        	req.setAttribute("areaList", new CodeService().getAreaCdList());
        	req.setAttribute("fromDt", fromDt);
        	req.setAttribute("toDt", toDt);
        }else if( method.equals("coupon_day") ){//날짜별 수강권 사용 통계
        	ServerTime st=new ServerTime();
        	int year = ra.isNull("year") ? st.getCurrentYear() : ra.getInteger("year");
        	int month = ra.isNull("month") ? st.getCurrentMonth() : ra.getInteger("month");
        	// Year and month default to the current server time, as in the other monthly views.
        	req.setAttribute("useList", service.getUseCouponByDate(year, month));
        	req.setAttribute("year", year);
            req.setAttribute("month", month);
        }else if( method.equals("use_detail") ){//수강권 사용 상세 통계
        	req.setAttribute("countList", service.getUseCouponByDateDetail(ra.getValue("date")));
        }else if( method.equals("academy_use_excel") ){//지역/학원 수강권 사용 통계 excel export
			// Same export path as coupon_app_excel, with five columns in put order.
			LinkedHashMap<String, String> columnHaader = new LinkedHashMap<String, String>();
			columnHaader.put("consultant_area", "본부장 지역");
			columnHaader.put("consultant_name", "본부장 이름");
			columnHaader.put("area", "지역");
			columnHaader.put("academy_name", "학원명");
			columnHaader.put("coupon_count", "사용 수강권 수");

			// The from_dt and to_dt values are used here without the today default that
			// academy_use_coupon applies.
			ArrayList<UseCouponCount> useList = service.getUseCouponByConsultantAcademy(
					ra.getValue("from_dt").replaceAll("-", ""), ra.getValue("to_dt").replaceAll("-", ""), ra.getValue("area_cd"));
        	
        	try {
				res.reset();
				res.setContentType("text/html; charset=euc-kr");
				res.setHeader("Content-Transfer-Encoding", "7bit");
				res.setHeader("Content-Disposition", "attachment; filename="
						+ new String("수강권 사용 내역.xls".getBytes("EUC-KR"),
								"8859_1") + ";");
				
				PrintToExcel pte = new PrintToExcel();
				pte.printExcel(res.getOutputStream(), columnHaader, useList);
				forward.setRedirect(true);
				return forward;
			} catch (Exception e) {
				req.setAttribute("RESULT_MSG","처리중 오류가 발생하였습니다.");
				req.setAttribute("LOCATION",returnURL);		    
			    forward.setRedirect(false);
			    forward.setURL("/common/resultNaction.jsp");
			    return forward;
			}
        }else if( method.equals("buy_cancel") ){//회원사 구매 결제 취소 수강 수강 취소
        	String lgd_oid = req.getParameter("lgd_oid");
        	// The purchase is cancelled by lgd_oid alone, and the boolean result becomes the
        	// plain-text body.
        	boolean result = service.delCoupon(lgd_oid);
        	
        	// Plain UTF-8 text with no-cache, so the caller gets a fresh "true" or "false" on
        	// every call.
        	res.setContentType("text/text;charset=UTF-8");
    		res.setCharacterEncoding("UTF-8");
    		res.setHeader("Cache-control", "no-cache");
        	
			PrintWriter out = null;
		    try{
		        out = res.getWriter();
		        out.print(result);
	    	}catch(IOException e){
	    		e.printStackTrace();
	    	}finally{
	    		out.close();
	    	}
		    forward.setRedirect(true);
		    return forward;
        }else if( method.equals("cash_cancel") ){//포인트 결제 취소
        	String lgd_oid = req.getParameter("lgd_oid");
        	// Mirrors buy_cancel but cancels a point payment through delCash.
        	boolean result = service.delCash(lgd_oid);
        	
        	res.setContentType("text/text;charset=UTF-8");
    		res.setCharacterEncoding("UTF-8");
    		res.setHeader("Cache-control", "no-cache");
        	
			PrintWriter out = null;
		    try{
		        out = res.getWriter();
		        out.print(result);
	    	}catch(IOException e){
	    		e.printStackTrace();
	    	}finally{
	    		out.close();
	    	}
		    forward.setRedirect(true);
		    return forward;
        }else if( method.equals("getCashUserList") ){//유저별 포인트 현황 내역
        	int classRawid=( req.getParameter("class_rawid") == null || req.getParameter("class_rawid").isEmpty() )?0:Integer.parseInt( req.getParameter("class_rawid") );
        	// This branch uses getAcademyRemainCash, while couponShop uses
        	// getAcademyRemainCash2013.
        	req.setAttribute("userList", service.getCashUserList(academyRawid, classRawid, ra.getValue("use_status_cd")));
        	req.setAttribute("classList", service.getClassList(academyRawid));
        	req.setAttribute("remainCashCount", service.getAcademyRemainCash(academyRawid));
        	
        }else if( method.equals("lmsCashUserList") ){//유저별 포인트 현황 내역 LMS 버전
        	String cmd=CommonUtil.voidNull(req.getParameter("cmd"));
        	String sel_year=CommonUtil.voidNull(req.getParameter("sel_year"));
        	String search_user_name=CommonUtil.voidNull(req.getParameter("search_user_name"));
        	String sortKey=CommonUtil.voidNull(req.getParameter("sortKey"));
        	String sortOrder=CommonUtil.voidNull(req.getParameter("sortOrder"));
        	//현재 상태 필터
        	String use_status_cd=CommonUtil.voidNull(req.getParameter("sel_user_status")); 
        	//처리 여부에 따른 리스트
        	String use_status_sch=CommonUtil.voidNull(req.getParameter("use_status_sch")); 
        	sortKey = (sortKey=="" ? "USE_STATUS":sortKey);
    		sortOrder = ( (sortKey!="" & sortOrder=="") ? "desc" : sortKey=="" ? "" : sortOrder);
    		
        	// class_rawid gets the same 0 default as the other user-list branches.
        	int classRawid=( req.getParameter("class_rawid") == null || req.getParameter("class_rawid").isEmpty() )?0:Integer.parseInt( req.getParameter("class_rawid") );
        	//포인트 유저 status 리스트
        	req.setAttribute("userList", service.lmsCashUserList(academyRawid, classRawid, use_status_cd, cmd, search_user_name, sortKey, sortOrder, sel_year, use_status_sch));
        	// Alongside the list, the view gets the class list, the remaining points and the
        	// forecast use for the current month.
        	req.setAttribute("classList", service.getClassList(academyRawid));
        	//잔여 포인트
        	req.setAttribute("remainCashCount", service.getAcademyRemainCash(academyRawid));
        	//이번달 사용예상 포인트
        	req.setAttribute("forecastCash", service.getAcademyForecastCash(academyRawid));

        }else if(method.equals("getCashUseHistory")){   //사용내역 리스트
    	
	    	// year, month, period and callpoint_use_type_cd are always passed as empty strings, so
	    	// the history is filtered only by the date range, view_option, use_type and the page
	    	// index.
	    	String to_dt                    = req.getParameter("txt_to_dt");
	        String from_dt                  = req.getParameter("txt_from_dt");
	        String year						="";
	        String month					="";
	        String period					="";
	        
	        /** 콜포인트 사용처구분코드 */
	        String callpoint_use_type_cd    ="";
	        //현재 리스트 구분(기본값 all)
			String view_option              = CommonUtil.voidNull(req.getParameter("view_option")) == "" ? "all" : CommonUtil.voidNull(req.getParameter("view_option"));
			String currentPage				= req.getParameter("listIndex");
			String callClassType = AppConfig.getInstance().getCallClassType();
			String use_type 				= req.getParameter("use_type");

			// The service returns one page of history rows as a LinkedList, and getPageListIndex
			// derives the page count from that same rowset.
			LinkedList<Object> rowset = service.getUseHistory2013(Integer.toString(academyRawid),callClassType, year, month, period, view_option, to_dt, from_dt, callpoint_use_type_cd, currentPage, use_type);
			String backBlockIndex = req.getParameter("backBlockIndex");
			int middleIncrease = 1;
			// backBlockIndex must be present; "1" gives a middleIncrease of 0, and any other value
			// is parsed, so "3" gives 3 and a non-numeric value throws.
			if(!backBlockIndex.equals("1")){
				middleIncrease = Integer.parseInt(backBlockIndex);
			}else{
				middleIncrease = 0;
			}
			// The pager values are echoed back unchanged, except middleIncrease, so the view can
			// redraw the paging block.
			req.setAttribute("pageLength", service.getPageListIndex(rowset));
			req.setAttribute("backBlockIndex", backBlockIndex);
			req.setAttribute("fowardBlockIndex", req.getParameter("fowardBlockIndex"));
			req.setAttribute("middleIncrease", middleIncrease);
			req.setAttribute("listIndex", currentPage);
        	req.setAttribute("list", rowset);
        	
        	
        }else if(method.equals("cash_smsyn_update")){   //문자 수신여부 수정
        	// Updates the SMS flag through UserCouponTrxDAO directly, keyed by the academy id as a
        	// string, and then falls through to the shared tail.
        	String smsYn = req.getParameter("smsYn");
        	UserCouponTrxDAO uctDao = new UserCouponTrxDAO();
        	uctDao.cashSmsYnUpdate(smsYn, Integer.toString(academyRawid));
        }else if(method.equals("pay_cash")){
        	String total_coin    = req.getParameter("total_pay_coin");
        	String total_price   = req.getParameter("total_pay_price");
        	req.getParameter("cash_use_type_cd");
        	String LGD_OID		 = CommonUtil.voidNull(req.getParameter("LGD_OID")); 
        	// Coin and price go to payCoupon2013 as raw strings, along with the payment id and the
        	// session identity.
        	service.payCoupon2013(LGD_OID, total_coin, total_price, academyRawid, userType, userRawid);
        }else if(method.equals("writing_cash")){   //책쓰기 결제
        	
        	String writing_check_count    = req.getParameter("writing_check_count");
        	String product_rawid          = req.getParameter("product_rawid");
        	String writing_pay   		  = req.getParameter("writing_pay");
        	req.getParameter("cash_use_type_cd");
        	String LGD_OID		 		  = CommonUtil.voidNull(req.getParameter("LGD_OID")); 

        	// The payWriting outcome is reported through the forward's return string, "1" or "0",
        	// while the view is still returnURL.
        	if(service.payWriting(LGD_OID, writing_check_count, writing_pay, academyRawid, userType, userRawid, userName, product_rawid)){
        		forward.setReturnStr("1");
        	}else{
        		forward.setReturnStr("0");
        	}
        }
        

		
        // Shared exit for every branch that did not return early: a non-redirect forward to
        // returnURL, which by now is the checked caller URL, the template path, or the result
        // page.
        forward.setRedirect(false);		
	    forward.setURL(returnURL);
	    
	    return forward;
	}
}
