/*
 * Serves one web request for the study intro screen and dispatches on the "method" request
 * parameter. It first loads the user identity: academy id, user id and type, password, product
 * group and price. On the "AC"/"N" configuration these come from loose session attributes;
 * otherwise they come from a SessionInfo object. If that identity is missing, the request is sent
 * to the end-of-session page. Each branch then either stores results as request attributes for the
 * page named by returnURL, or puts a JSON string into the forward's return string. Several board
 * branches query the database directly through DAS3 instead of the DAO. Unless the early session
 * check returns or a branch throws, the result is a non-redirect forward to returnURL.
 */
package com.garvetec.bizwork.WebIntro;

import com.smeng.b2c.sql.B2cProgress;
import com.garvetec.bizwork.WebIntro.DAO.NewWebIntroDAO;
import com.garvetec.bizwork.WebIntro.Service.NewWebIntroService;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class NewWebIntro implements Command{
	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Held on the instance rather than as a local. It is assigned during the session set-up below
	 * and passed to most service and DAO calls.
	 */
	String academy_rawid = "";
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public ActionForward execute(HttpServletRequest req,HttpServletResponse res){
		// Each identity value starts as an empty string. On the SessionInfo path with no
		// SessionInfo (the viewOnly case), the branches below receive "" instead of a session
		// value.
		String user_rawid = "";
		String user_type = "";
		String user_id = "";
		String passwd = "";
		String product_group_cd = "";
		String price ="";
		
		ActionForward forward = new ActionForward();
		
		HttpSession session = req.getSession();
		// Read before the configuration check but used only on the SessionInfo path.
		SessionInfo sessionInfo = (SessionInfo) req.getSession().getAttribute("sessionInfo");
		//-- 스마트 컨버스와 엘리트 컨버스 사용자 정보 설정
		
		//-- 스마트 컨버스(또는 미리보기 함수 아닐 경우)
		if(AppConfig.getInstance().getOrgCd().equals("AC") && AppConfig.getInstance().getFranchiseCd().equals("N")){
			academy_rawid = (String) session.getAttribute("academy_rawid");
			user_type = (String) session.getAttribute("user_type");
			user_rawid = (String) session.getAttribute("rawid");
			user_id = (String) session.getAttribute("user_id");
			product_group_cd = (String)session.getAttribute("product_group_cd");
			price = (String)session.getAttribute("price");
			// A user whose academy_rawid is "5185", or whose type is already "S", is treated as
			// type "S" and takes the password from "passwd". For example, academy "5185" with type
			// "T" becomes type "S". Every other user's password comes from "user_pw".
			if ("5185".equals(academy_rawid) || "S".equals(user_type)) {
				user_type = "S";
				passwd = (String)session.getAttribute("passwd");
			} else {
				passwd = (String)session.getAttribute("user_pw");
			}
			
			// Only a missing user_type ends the request here. Because of the override above, a
			// "5185" academy user gets type "S" and passes this check even with no user_type
			// attribute.
			if(session==null || user_type==null) {
				forward.setRedirect(false);
				forward.setURL("/common/end_session.jsp");  
				return forward;
			}
		}else{
			//-- 엘리트 컨버스 - 미리보기 함수 아닐 경우 
			if(sessionInfo != null){
				// The numeric ids are turned into strings because every downstream call takes
				// string ids.
				academy_rawid = Integer.toString(sessionInfo.getAttachedRawid());
				user_rawid = Integer.toString(sessionInfo.getUserRawid());
				user_type = sessionInfo.getUserType();
				user_id = sessionInfo.getUserId();
				passwd = sessionInfo.getPasswd();
				// Even on this path, product group and price still come from plain session
				// attributes, not from SessionInfo.
				product_group_cd = (String)session.getAttribute("product_group_cd");
				price = (String)session.getAttribute("price");
			}
			
			//-- 엘리트 컨버스인데 (미리보기 기능 아닐 경우) 세션 정보가 없을 경우 종료  
			if(req.getParameter("viewOnly") == null && sessionInfo == null){
				forward.setRedirect(false);
				forward.setURL("/common/end_session.jsp");
				return forward;
			}
		}
		
		
		// Every branch calls method.equals, so the parameter must be present. A value that matches
		// no branch just forwards to returnURL with nothing added.
		String method = req.getParameter("method");
		String returnURL = CommonUtil.voidNull(req.getParameter("returnURL"));
		
		// Any empty returnURL falls back to the configured template path. So does one containing
		// "..", "%", or WEB-INF or META-INF in any letter case. For example, "/web-inf/a.jsp"
		// becomes the template path.
		if (returnURL.equals("") || returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0) returnURL = AppConfig.getInstance().getTemplatePath();
		
		// A new DAO and service are created on every request, so no state is shared between calls.
		NewWebIntroDAO dao = new NewWebIntroDAO();
		NewWebIntroService service = new NewWebIntroService();
		
		//-- 좌우분리형 과목 리스트 가져오기  				
		if(method.equals("getPatitionCd")) {
			req.setAttribute("list", service.getPatition_cd(user_type, user_id, req, academy_rawid));
		//-- 일반분리형, 전체보기형 과목 리스트 가져오기
		} else if(method.equals("getElPatitionCd")) {
			req.setAttribute("list", service.getElPatition_cd(user_type, user_id, req, academy_rawid, product_group_cd, price));
		//-- 일반형(전체보기,좌우분리), 일반분리형(전체보기,좌우분리),기본형 교재 리스트 가져오기
		} else if(method.equals("getSeriesTitle")){
			// This branch fills three attributes: level names, the book list filtered by
			// companyCD, and the company list filtered by both categoryCD and companyCD.
			String categoryCD = CommonUtil.voidNull(req.getParameter("categoryCD"));
			String selectCompanyCd = CommonUtil.voidNull(req.getParameter("companyCD"));
			
			req.setAttribute("levelName", dao.getLevelName());
			req.setAttribute("bookList",service.getSeriesTitleList(user_type, user_id, academy_rawid,selectCompanyCd, req) );
			req.setAttribute("companyList", dao.getCompayList(academy_rawid, req, categoryCD, user_rawid, user_type, selectCompanyCd));
		} else if(method.equals("getSeriesTitleLms")){
			// The LMS variants identify the user by user_rawid instead of user_id.
			req.setAttribute("partitionList", service.getPatition_cdLms(user_type, user_rawid, req, academy_rawid));
			req.setAttribute("SeriesList",service.getSeriesTitleListLms(user_type, user_rawid, academy_rawid, req) );
		} else if(method.equals("getSeriesTitleLmsB2C")){
			// The B2C partition call gets user_rawid in two argument positions and no
			// academy_rawid. The series call also receives the response.
			req.setAttribute("partitionList", service.getPatition_cdLmsB2C(user_type, user_rawid, user_rawid, req));
			req.setAttribute("SeriesList",service.getSeriesTitleListLmsB2C(user_type, user_rawid ,academy_rawid, req, res) );
			
		}
		
		
		//-- 교재 이미지 변경시  
		else if(method.equals("getCompanyList")){
			String categoryCD = CommonUtil.voidNull(req.getParameter("categoryCD"));
			// Same company lookup as getSeriesTitle, but with an empty company code.
			req.setAttribute("companyList", dao.getCompayList(academy_rawid, req, categoryCD, user_rawid, user_type,""));
		}
				
		//-- 교재 선택시 미디어 파일 list 업데이트  				
		else if(method.equals("getSelectBookList")) {
			log.debug("method : " + method);
			log.debug("req : " + req.toString());
			// JSON branches set a return string on the forward, but the forward still targets
			// returnURL. The new JSONObject is replaced at once by the service result.
			JSONObject result = new JSONObject();
			
			result = service.getSelectBookList(user_type, user_rawid, req);
			forward.setReturnStr(result.toString());
			
		} else if(method.equals("getSelectBookListB2C")) {
			log.debug("method : " + method);
			log.debug("req : " + req.toString());
			JSONObject result = new JSONObject();
			
			result = service.getSelectBookListB2C(user_type, user_rawid, req, academy_rawid);
			// Records in the session which B2C list call ran last: "select" here, "total" in the
			// next branch.
			session.setAttribute("divide", "select");
			forward.setReturnStr(result.toString());
			
		} else if(method.equals("getSelectBookListB2C_total")) {
			
			JSONObject result = new JSONObject();
			
			result = service.getSelectBookListB2C_total(user_type, user_rawid, req);
			session.setAttribute("divide", "total");
			forward.setReturnStr(result.toString());		
			
		} else if(method.equals("getBookUnitList")){
			// The unit list and song list lookups are the DAO calls that receive the user's
			// password.
			req.setAttribute("unitList",dao.getBookUnitList(req, user_type, user_id, passwd, academy_rawid));
		
		} else if(method.equals("getBase64ParamString")){
			JSONObject result = new JSONObject();
			result = dao.getBase64ParamString(user_type, user_id, passwd, req);
			forward.setReturnStr(result.toString());
			
		} else if( method.equals("getPopupSongList")){
			JSONObject jsonObject = new JSONObject();
			jsonObject = dao.getPopupSongList();
			forward.setReturnStr(jsonObject.toString());
			
		} else if( method.equals("getPopupSongList_2")){
			req.setAttribute("popSongList", dao.getPopupSongList_2(req, user_type, user_id, passwd, academy_rawid));
		
		} else if( method.equals("getBookList")){
			String company_cd = CommonUtil.voidNull(req.getParameter("company_cd"));
			String grade = CommonUtil.voidNull(req.getParameter("grade"));
			
			req.setAttribute("bookList", dao.getBookList(company_cd, grade));
			req.setAttribute("company_cd", company_cd);
			req.setAttribute("grade", grade);	
		
		} else if( method.equals("action_use_data_check")){
			String contents_rawid = CommonUtil.voidNull(req.getParameter("contents_rawid"));
			
			// A usage row is inserted only when the check returns true. The outcome is printed to
			// standard output only, and nothing is placed on the request.
			if(dao.actionUseDataCheck(user_rawid,contents_rawid )){
				if(dao.insertactionUseData(user_rawid,contents_rawid) ){
					System.out.println("저장");
				}
			}
			
			
		} else if( method.equals("getWisebeeBoard")){
			
			// Lists the boards in academy "-1" and service "WB" whose permission row for this
			// user_type has a right code above "0". The four values are bound in the order of the
			// four placeholders.
			String sql = "";
			LinkedList<String> dataList = new LinkedList<String>();
			LinkedList<Object> rowset = new LinkedList<Object>();
			Logger logger = Logger.getLogger(this.getClass());
			
			DAS3 das3_my = new DAS3("MY");
			
			String board_rawid = req.getParameter("board_rawid");
			String board_select = req.getParameter("board_select");
			
			
			try{
				sql += " select sbm.rawid, sbm.board_name from sns_board_mst sbm ";
				sql += " inner join sns_board_aut_mst sbam on sbam.sns_board_rawid = sbm.rawid ";
				sql += " where sbm.academy_Rawid = ? ";
				sql += " and sbm.sns_service_cd = ? ";
				sql += " and sbam.user_type_cd = ? ";
				sql += " and sbam.user_right_cd > ? ";
				sql += " order by sns_order ";
				
				dataList.add("-1");
				dataList.add("WB");
				dataList.add(user_type);
				dataList.add("0");
				
				rowset = das3_my.select(null, sql, dataList);
				
				
				req.setAttribute("boardList", rowset);
				req.setAttribute("board_rawid", board_rawid);
				req.setAttribute("board_select", board_select);
				
			}catch(Exception e){
				logger.error(e);
				throw new RuntimeException(e);
			}
		} else if( method.equals("getREBoard")){
			
			String sql = "";
			LinkedList<String> dataList = new LinkedList<String>();
			LinkedList<Object> rowset = new LinkedList<Object>();
			Logger logger = Logger.getLogger(this.getClass());
			
			DAS3 das3_my = new DAS3("MY");
			
			String board_rawid = req.getParameter("board_rawid");
			String board_select = req.getParameter("board_select");
			
			
			try{
				sql += " select sbm.rawid, sbm.board_name from sns_board_mst sbm ";
				sql += " inner join sns_board_aut_mst sbam on sbam.sns_board_rawid = sbm.rawid ";
				sql += " where sbm.academy_Rawid = ? ";
				sql += " and sbm.sns_service_cd = ? ";
				// Same query as getWisebeeBoard, but limited to board rawids 1056 and 1057.
				sql += " and sbm.rawid in (1056,1057) ";
				sql += " and sbam.user_type_cd = ? ";
				sql += " and sbam.user_right_cd > ? ";
				sql += " order by sns_order ";
				
				dataList.add("-1");
				dataList.add("WB");
				dataList.add(user_type);
				dataList.add("0");
				
				rowset = das3_my.select(null, sql, dataList);
				
				
				req.setAttribute("boardList", rowset);
				req.setAttribute("board_rawid", board_rawid);
				req.setAttribute("board_select", board_select);
				
			}catch(Exception e){
				logger.error(e);
				throw new RuntimeException(e);
			}		
		} else if( method.equals("getList")){
			
			// Each paging value is taken from the request parameter first, then a String request
			// attribute, then the default. A non-numeric value throws NumberFormatException, which
			// is not caught because the parsing sits outside the try.
			int currentPage = 1;
			int pagingCount = 10;;
			int rowCount = 10;
			int startNum = 0;
			int endNum = 10;
			
			if(req.getParameter("currentPage") == null){
				if(req.getAttribute("currentPage") == null){
					currentPage = 1;
				}else{
					currentPage = Integer.parseInt((String)req.getAttribute("currentPage"));
				}
			}else{
				currentPage = Integer.parseInt(req.getParameter("currentPage"));
			}
			
			if(req.getParameter("pagingCount") == null){
				if(req.getAttribute("pagingCount") == null){
					pagingCount = 10;
				}else{
					pagingCount = Integer.parseInt((String)req.getAttribute("pagingCount"));
				}
			}else{
				pagingCount = Integer.parseInt(req.getParameter("pagingCount"));
			}
			
			if(req.getParameter("rowCount") == null){
				if(req.getAttribute("rowCount") == null){
					rowCount = 10;
				}else{
					rowCount = Integer.parseInt((String)req.getAttribute("rowCount"));
				}
			}else{
				rowCount = Integer.parseInt(req.getParameter("rowCount"));
			}
			
			// startNum is the offset and endNum is the row count for MySQL's "limit offset,
			// count". For example, page 3 with 10 rows gives "limit 20, 10", which is rows 21 to
			// 30. pagingCount is only echoed back to the page.
			startNum = ( currentPage - 1 ) * rowCount;
			endNum = rowCount;
			String sql = "";
			
			LinkedList<String> dataList = new LinkedList<String>();
			LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
			LinkedList<Object> rowset = new LinkedList<Object>();
			
			Logger logger = Logger.getLogger(this.getClass());
			
			DAS3 das3_my = new DAS3("MY");
			
			String board_rawid = req.getParameter("board_rawid");
			String board_select = req.getParameter("board_select");
			
			String totalCount = "";
			
			try{
				
				// The total count is queried first. Its cast relies on DAS3 returning column
				// values as strings in a LinkedHashMap per row.
				sql = " select count(*) as totalcount from sns_board_trx where sns_board_rawid = ? ";
				dataList.add(board_rawid);
				
				
				rowset = das3_my.select(null, sql, dataList);
				totalCount = (String) ((LinkedHashMap) rowset.get(0)).get("totalcount");
				// The bind list is cleared so the second query's placeholders start from an empty
				// list.
				dataList.clear();
				rowset.clear();
				
				// The user variable @rnum is reset to 0 by the joined subquery r. It then numbers
				// the board's posts in rawid order, so cnt is a 1-based position. q adds the
				// board's total as total_cnt, and the outer limit takes one page. board_rawid is
				// bound twice, once for each placeholder.
				sql = " select cnt, rawid, sns_board_rawid, user_id, user_name,  title, content, file_name, file_path, date_format(a.create_dt,'%Y-%m-%d') as create_dt  from (  ";
				sql += " select @rnum := @rnum + 1 as cnt, t.*, q.*  from( ";
				sql += " select * ";
				sql += " from sns_board_trx " ;
				sql += " where sns_board_rawid = ? ";
				sql += " order by rawid ";   
				sql += " )t, ";  
				sql += " (  select count(*) as total_cnt from sns_board_trx where sns_board_rawid = ?  )q, ";  
				sql += " (select @rnum := 0)r  )a  limit " + startNum + ", " + endNum;     
				
				
				dataList.add(board_rawid);
				dataList.add(board_rawid);
			
				rowset = das3_my.select(null, sql, dataList);
				
				
				req.setAttribute("list", rowset);
				req.setAttribute("currentPage", Integer.toString(currentPage));
				req.setAttribute("pagingCount", Integer.toString(pagingCount));
				req.setAttribute("rowCount", Integer.toString(rowCount));
				req.setAttribute("totalCount", totalCount);
				req.setAttribute("board_rawid", board_rawid);
				req.setAttribute("board_select", board_select);
				
			}catch(Exception e){
				logger.error(e);
				throw new RuntimeException(e);
			}
		} else if( method.equals("viewMovie")){
			
			// This branch parses the same paging inputs as getList, but only board_rawid and rawid
			// reach the query.
			int currentPage = 1;
			int pagingCount = 10;;
			int rowCount = 10;
			int startNum = 0;
			int endNum = 0;
			
			if(req.getParameter("currentPage") == null){
				if(req.getAttribute("currentPage") == null){
					currentPage = 1;
				}else{
					currentPage = Integer.parseInt((String)req.getAttribute("currentPage"));
				}
			}else{
				currentPage = Integer.parseInt(req.getParameter("currentPage"));
			}
			
			if(req.getParameter("pagingCount") == null){
				if(req.getAttribute("pagingCount") == null){
					pagingCount = 10;
				}else{
					pagingCount = Integer.parseInt((String)req.getAttribute("pagingCount"));
				}
			}else{
				pagingCount = Integer.parseInt(req.getParameter("pagingCount"));
			}
			
			if(req.getParameter("rowCount") == null){
				if(req.getAttribute("rowCount") == null){
					rowCount = 10;
				}else{
					rowCount = Integer.parseInt((String)req.getAttribute("rowCount"));
				}
			}else{
				rowCount = Integer.parseInt(req.getParameter("rowCount"));
			}
			
			startNum = ( currentPage - 1 ) * rowCount;
			endNum = startNum + rowCount;
			String sql = "";
			
			LinkedList<String> dataList = new LinkedList<String>();
			LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
			LinkedList<Object> rowset = new LinkedList<Object>();
			
			Logger logger = Logger.getLogger(this.getClass());
			
			DAS3 das3_my = new DAS3("MY");
			
			String board_rawid = req.getParameter("board_rawid");
			String rawid = req.getParameter("rawid");
			
			
			try{
				
				// Fetches a single post, matched by both its board and its own rawid.
				sql = " select rawid, sns_board_rawid, user_id, user_name,  title, content, file_name, file_path,  date_format(create_dt,'%Y-%m-%d') as create_dt  from sns_board_trx  where sns_board_rawid = ?  and rawid = ? ";
				dataList.add(board_rawid);
				dataList.add(rawid);
			
				rowset = das3_my.select(null, sql, dataList);
				
				
				req.setAttribute("list", rowset);
				req.setAttribute("board_rawid", board_rawid);
				
			}catch(Exception e){
				logger.error(e);
			}
		}
		
		// 선생님 로드 확인 버튼 처리
		else if( method.equals("userCheckBook")) {
			// Receives the response directly, along with the user_rawid.
			dao.userCheckBook(req, res, user_rawid);
		}
		
		else if( method.equals("b2c_book_status") ){
			// A new B2cProgress is created per call and is given the request, the response and
			// user_rawid.
			B2cProgress b2cProgress = new B2cProgress();
			b2cProgress.getRightBookList_b2c(req, res, user_rawid); 	
		}

		
		// All non-returning branches end here with the same non-redirect forward to the checked
		// returnURL.
		forward.setRedirect(false);
		forward.setURL(returnURL);
		
		return forward;
		
		
	}
	
	
	
}
