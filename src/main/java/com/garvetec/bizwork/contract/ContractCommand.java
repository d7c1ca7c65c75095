/*
 * Dispatches contract and counselling requests by the method parameter. academyList, getGugun and
 * getDong write JSON straight to the response and return early. The other branches put data or a
 * result message on the request and fall through to a forward to returnURL. contractReqInit also
 * uses policy to read area codes as "code;name" strings. The write and reply branches forward to a
 * shared result page that then moves on to the original returnURL.
 */
package com.garvetec.bizwork.contract;

import com.garvetec.bizwork.common.model.ZipCode;
import com.garvetec.bizwork.common.service.CodeService;
import com.garvetec.bizwork.common.service.ZipCodeService;
import com.garvetec.bizwork.contract.model.JoinCounsellingTrx;
import com.garvetec.bizwork.contract.service.ContractService;
import com.garvetec.bizwork.member.model.MemberMst;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.ActionForward;
import com.garvetec.core.control.Command;
import com.garvetec.core.util.Exception_Error_Print;
import com.garvetec.core.util.RequestAssistant;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ContractCommand implements Command {
	
	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public ActionForward execute(HttpServletRequest req, HttpServletResponse res) {
		ActionForward forward = new ActionForward();
		
		// An encoding failure sets a message and "/", but execution continues and a later setURL
		// or early return replaces that outcome.
		try{ req.setCharacterEncoding("UTF-8");} 
		catch (UnsupportedEncodingException e) {
			System.out.println("Request Encoding Exception Error!!");
			req.setAttribute("ERROR_MSG", "내부 처리 중 오류가 발생하였습니다.");
			forward.setRedirect(false);
			forward.setURL("/");
		}

		RequestAssistant ra = new RequestAssistant(req);
		
		String method = ra.getValue("method");
		
		String returnURL = ( ra.isNull("returnURL") ) ? ( AppConfig.getInstance().getTemplatePath() ) : ( ra.getValue("returnURL") );
		// Any returnURL with "..", "%", or WEB-INF or META-INF in any letter case falls back to
		// the template path.
		if(returnURL.indexOf("..") >= 0 || returnURL.indexOf("%") >= 0 || returnURL.toUpperCase().indexOf("WEB-INF") >= 0 || returnURL.toUpperCase().indexOf("META-INF") >= 0)
			returnURL = AppConfig.getInstance().getTemplatePath();

		ContractService service = new ContractService();

		
		if( method.equals("academyList"))
		{
			ArrayList<MemberMst> list = service.getAcademyListByArea(ra.getValue("areaCd"));

			// The body is a JSON object {"academyList": [...]}, with each entry holding area, name
			// and address from one MemberMst.
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");

			try 
			{
				PrintWriter out = res.getWriter();

				JSONArray aList = new JSONArray();
				JSONObject result = new JSONObject();

				for(MemberMst bean : list) 
				{
					JSONObject academy = new JSONObject();

					academy.put("area", bean.getAreaCd());
					academy.put("name", bean.getName());
					academy.put("address", bean.getAddress1());

					aList.add(academy);
				}

				result.put("academyList", aList);
				out.write(result.toString());
				out.close();
			}catch(Exception e){
				log.error(e);
			}		
			// The response is already written, so the returned forward has redirect set and no
			// URL; clearing returnURL only affects the local variable.
			returnURL = "";
			forward.setRedirect(true);
			return forward;
		}
		else if( method.equals("contractReqInit"))
		{
			DAS3 das = null;
			
			try{
				// If DAS3 creation fails, das stays null and is still passed to policy. Its select
				// then throws, the exception is caught there, and the area list comes back empty.
				das = new DAS3(AppConfig.getInstance().getDBName());
			} catch (Exception e) {
				Exception_Error_Print.error_print(e, this.getClass().getName(),"execute");
			}
			req.setAttribute("area", this.policy(das));
			req.setAttribute("area_cd", new CodeService().getAreaCdList());
			
			// Two nulls ask ZipCodeService for the sido list, the first level of the address
			// selectors.
			req.setAttribute("sido", new ZipCodeService().getAreaName(null, null));
			
		}
	
		else if( method.equals("contractReqWrite"))
		{
			JoinCounsellingTrx bean = new JoinCounsellingTrx();
			
			bean.setName(ra.getValue("name"));
			// Phone parts are joined with no separator, so "010", "1234" and "5678" are stored as
			// "01012345678".
			bean.setCellNumber(ra.getValue("cell_number1") + ra.getValue("cell_number2") + ra.getValue("cell_number3"));
			bean.setAcaPhone(ra.getValue("aca_phone1") + ra.getValue("aca_phone2") + ra.getValue("aca_phone3"));
			bean.setAcaName(ra.getValue("aca_name"));
			bean.setAcaAddr(ra.getValue("aca_addr1"));
			bean.setNote(ra.getValue("note"));

			boolean result = service.writeCounselling(bean);
		
			if( result ) req.setAttribute("RESULT_MSG", "상담 요청이 등록되었습니다.");
			else req.setAttribute("RESULT_MSG", "처리 중 오류가 발생하였습니다.");
			
			// The result page gets the original returnURL as LOCATION, while the forward itself
			// goes to /common/resultNaction.jsp.
			req.setAttribute("LOCATION", returnURL);
			returnURL = "/common/resultNaction.jsp";
		}
		
		else if( method.equals("getGugun"))
		{

			// Only sido is passed, so the list holds gugun names, written as {"zipcode":
			// [{"gugun": ...}, ...]}.
			ArrayList<ZipCode> list = new ZipCodeService().getAreaName(ra.getValue("sido"), null);
			
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");

			try 
			{
				PrintWriter out = res.getWriter();

				JSONArray aList = new JSONArray();
				JSONObject result = new JSONObject();

				for(ZipCode bean : list) 
				{
					JSONObject zipcode = new JSONObject();

					zipcode.put("gugun", bean.getGuGun());

					aList.add(zipcode);
				}

				result.put("zipcode", aList);
				out.write(result.toString());
				out.close();
			}catch(Exception e){
				log.error(e);
			}		
			returnURL = "";
			forward.setRedirect(true);
			return forward;
		}
		
		else if( method.equals("getDong"))
		{
			// Both sido and gugun are passed, so the list holds dong names under the same
			// "zipcode" key.
			ArrayList<ZipCode> list = new ZipCodeService().getAreaName(ra.getValue("sido"), ra.getValue("gugun"));
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");

			try 
			{
				PrintWriter out = res.getWriter();

				JSONArray aList = new JSONArray();
				JSONObject result = new JSONObject();

				for(ZipCode bean : list) 
				{
					JSONObject zipcode = new JSONObject();

					zipcode.put("dong", bean.getDong());

					aList.add(zipcode);
				}

				result.put("zipcode", aList);
				out.write(result.toString());
				out.close();
			}catch(Exception e){
				log.error(e);
			}		
			returnURL = "";
			forward.setRedirect(true);
			return forward;
		}
		
		else if( method.equals("admin_list"))
		{
			// A missing currentPage defaults to page 1.
			req.setAttribute("counsellingList", service.getCounsellingList( (ra.isNull("currentPage"))?(1):(ra.getInteger("currentPage")) ));
		}

		else if( method.equals("counsellingView"))
		{
			req.setAttribute("view", service.getCounselling(ra.getInteger("rawid")));
		}

		else if( method.equals("counsellingReply"))
		{
			JoinCounsellingTrx bean = new JoinCounsellingTrx();
			
			// rawid picks the counselling row to answer; only reply_name and reply are set
			// alongside it.
			bean.setRawid(ra.getInteger("rawid"));
			bean.setReplyName(ra.getValue("reply_name"));
			bean.setReply(ra.getValue("reply"));

			boolean result = service.writeReply(bean);
			
			if( result ) req.setAttribute("RESULT_MSG", "처리결과가 입력되었습니다.");
			else req.setAttribute("RESULT_MSG", "오류가 발생하였습니다.");
			
			req.setAttribute("LOCATION", returnURL);		
			returnURL = "/common/resultNaction.jsp";
		}
		
		forward.setRedirect(false);
		forward.setURL(returnURL);
		
		return forward;
	}
	
	/**
	 * Reads active AREA codes ordered by CODE_ORDER and returns each as "code;name", so code A1
	 * with name North gives "A1;North". An exception is logged and leaves the list empty, or
	 * holding only the rows added before the failure.
	 */
	public ArrayList<String> policy(DAS3 das)
	{
		ArrayList<String> area = new ArrayList<String>();
		LinkedList rowset = null;
		// The bind list stays empty because the query has no ? placeholders.
		LinkedList columnMap = new LinkedList();
		LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
		String sql = "";

		try{
			sql = "SELECT * FROM (SELECT CODE, NAME FROM CODE_MST WHERE CATEGORY = 'AREA' AND USE_YN = 'Y' ORDER BY CODE_ORDER) ";
			rowset = das.select(null, sql, columnMap);

			for(int i=0; i<rowset.size(); i++)
			{
				temp =(LinkedHashMap<String, String>)rowset.get(i);

				area.add(temp.get("code")+";"+temp.get("name"));
			}

		}catch(Exception e){
			log.error(e);
		}

		return area;
	}
}
