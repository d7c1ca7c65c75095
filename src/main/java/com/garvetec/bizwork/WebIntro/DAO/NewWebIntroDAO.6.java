package com.garvetec.bizwork.WebIntro.DAO;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.CommonUtil;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

public class NewWebIntroDAO extends ObjectDAO
{
	private Logger logger = Logger.getLogger(this.getClass());
		
	public LinkedList<Object> mobileClassBook(String user_rawid, String academy_rawid, String class_rawid, HttpServletRequest req){
    	LinkedList<Object> rowset = new LinkedList<Object>();
    	LinkedList<Object> dataList = new LinkedList<Object>();
    	HttpSession session = req.getSession();
    	AppConfig appconfig = AppConfig.getInstance(); 
    	
    	StringBuilder query = new StringBuilder();
    	
    	String nr_use =  CommonUtil.objectNull(session.getAttribute("nr_use"));
    	String nl_use =  CommonUtil.objectNull(session.getAttribute("nl_use"));
    	String mid_nr_use =  CommonUtil.objectNull(session.getAttribute("mid_nr_use"));
    	String mid_nl_use =  CommonUtil.objectNull(session.getAttribute("mid_nl_use"));
    	
    	String nrNewTool = getUseNewTool(academy_rawid, nr_use);
		String nlNewTool = getUseNewTool(academy_rawid, nl_use);
		String midNrNewTool = getUseNewTool(academy_rawid, mid_nr_use);
		String midNlNewTool = getUseNewTool(academy_rawid, mid_nl_use);
		
		
		
		String study_type = "", cw_level_cd = "", category_cd = "";
		
		if(nrNewTool.equals("Y") || nlNewTool.equals("Y")) {// 초등 뉴툴
			cw_level_cd = appconfig.getKeyValue("nr_cw_level_cd");
		}
		
		if(midNrNewTool.equals("Y") || midNlNewTool.equals("Y")) {//중등 뉴툴
			if(cw_level_cd.length() > 0) cw_level_cd = cw_level_cd + ",";
			cw_level_cd = cw_level_cd.concat(appconfig.getKeyValue("mid_cw_level_cd"));
		}
		
		
		
		if(nrNewTool.equals("Y") || midNrNewTool.equals("Y")) {//초등, 중등 NR
			study_type = appconfig.getKeyValue("nr_study_type");
			category_cd = appconfig.getKeyValue("nr_category_cd");   			
		}
		
		
		if(nlNewTool.equals("Y") || midNlNewTool.equals("Y")) {//초등, 중등 NL
			if(study_type.length() > 0) study_type = study_type + ",";
			study_type = study_type.concat(appconfig.getKeyValue("nl_study_type"));
			if(category_cd.length() > 0) category_cd = category_cd + ",";
			category_cd = category_cd.concat(appconfig.getKeyValue("nl_category_cd"));
		}
    	
		try{
	    	query.append("\n SELECT DISTINCT CB.CLASS_RAWID, BM.RAWID, COMPANY_CD, SERIES_CD, BOOK_CD, ");
	    	query.append("\n        GET_CODE_NAME ('COMPANY_CD', BM.COMPANY_CD, 'N') PUBLISHER, BOOK_NAME, ");
	    	query.append("\n        GET_CODE_NAME ('CW_LEVEL_CD', BM.CW_LEVEL_CD, 'N') CW_LEVEL_NM, GET_CODE_NAME ('CW_LEVEL_CD', BM.CW_LEVEL_CD, 'N') LEVEL_NM,");
	    	query.append("\n        LEVEL_GROUP_CD ,SM.CATEGORY_CD, NVL (SM_LEVEL_CD, 5) SM_LEVEL_CD ");                                            
	    	query.append("\n FROM BOOK_MST BM ");
	    	query.append("\n INNER JOIN CLASS_BOOK_LINK_MST CB ON BM.RAWID = CB.BOOK_RAWID ");
	    	
	    	query.append("\n INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD  AND SM.DEL_YN = 'N'  AND SM.REG_YN = 'Y' ");
	    	query.append("\n            AND  SM.CATEGORY_CD IN (" + CommonUtil.getCommaList(category_cd.split(",")) + ") ");
	    	query.append("\n INNER JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID  ");              	
	    	query.append("\n INNER JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID ");
	    	query.append("\n INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID ");
	    	query.append("\n INNER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD ");	                   
	    	query.append("\n LEFT JOIN PARTITION_CATEGORY_MST PC ON PC.PARTITION_CD = SM.CATEGORY_CD ");
	    	query.append("\n LEFT JOIN GROUP_PARTITION_MST GP ON GP.PARTITION_CD = PC.PARTITION_CD ");
	    	query.append("\n LEFT JOIN LEVEL_GROUP_MST LG ON LG.CW_LEVEL_CD = BM.CW_LEVEL_CD ");     	
	    	query.append("\n WHERE AM.RAWID = ? AND CB.CLASS_RAWID = ? ");
	    	query.append("\n   AND BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN (" + CommonUtil.getCommaList(cw_level_cd.split(",")) + ")) and BM.COMPANY_CD NOT IN ('MT','IV')");	
	    	query.append("\n   AND TO_CHAR(SYSDATE,'YYYY-MM-DD') BETWEEN CB.START_DT AND CB.END_DT ");
	    	query.append("\n ORDER BY BOOK_NAME  ");
	    	
	    	dataList.add(academy_rawid);
	    	dataList.add(class_rawid);
						
	    	rowset = this.select(query.toString(), dataList);
		}catch(Exception e){logger.error(e);}
		
    	return rowset;
    	
    }
	
	/* 업체별 시리즈 타이틀 리스트 (모바일) */
    public LinkedList<Object> getAcademySeriesTitleList(String user_id, String academy_rawid, String company_cd, HttpServletRequest req){
    	LinkedList<Object> rowset = new LinkedList<Object>();
    	LinkedList<Object> dataList = new LinkedList<Object>();
    	StringBuffer query = new StringBuffer(64);
    	String order = CommonUtil.voidNull(req.getParameter("order"));
    	AppConfig appconfig = AppConfig.getInstance(); 
    	HttpSession session = req.getSession();
    	
    	String debug_nr =  CommonUtil.objectNull(session.getAttribute("debug_session"));
    	
    	String categoryCD = CommonUtil.voidNull(req.getParameter("categoryCD"));
		try{
			query.append("\n SELECT  DISTINCT ");
			if(!order.equals("root") && !order.equals(""))
				query.append("\n         SM.UPDATE_DT ,  ");
			query.append("\n        SM.STUDY_CD, SM.DIVISION_CD, SM.CATEGORY_CD, CD.NAME STUDY_NAME, SM.SERIES_CD, SM.SERIES_NAME,  SM.COMPANY_CD, ");
			query.append("\n \t\tSM.LEVEL_CD1, GET_CODE_NAME('LEVEL_CD',SM.LEVEL_CD1,'N') LEVEL_NAME1, SM.LEVEL_CD2, GET_CODE_NAME('LEVEL_CD',SM.LEVEL_CD2,'N') LEVEL_NAME2,SM.SKIN_TYPE_CD, DECODE (DV.USE_YN, NULL, 'Y', DV.USE_YN) DVD_USE_YN,  SM.SMART_CLASS_YN, GPM.GROUP_CD ");
			query.append("\n         ,CASE WHEN TRUNC(SYSDATE - SM.CREATE_DT) <= 30 THEN 'Y' ELSE 'N' END IS_NEW ,  MBR.IMG_MAIN_COVER IMG_COVER,GET_CODE_NAME('COMPANY_CD',SM.COMPANY_CD,'N') COMPANY_NM, "); 
			query.append("\n        COUNT(BM.RAWID) OVER (PARTITION BY SM.SERIES_CD ORDER BY SM.SERIES_CD) BOOK_CNT ");
			query.append("\n \t\tFROM ACADEMY_MST AM ");
			query.append("\n \t\tINNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD ");
			query.append("\n \t\tINNER JOIN PRODUCT_MST PM ON PM.RAWID = PG.PRODUCT_RAWID ");
			query.append("\n \t\tINNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PM.RAWID ");
			
			query.append("\n\t\tINNER JOIN SERIES_MST SM ON     SM.RAWID = PL.SERIES_RAWID ");
			query.append("\n \t\t\tAND SM.DEL_YN = 'N' AND SM.STUDY_CD <> 'SH' ");
			
			//책 등록안한 시리즈 제외
			query.append("\n        INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N' ");
			
			//메인북리뷰에 등록된 이미지만 조회
			query.append("\n        INNER JOIN MAIN_BOOK_REVIEW MBR ON MBR.SERIES_CD = BM.SERIES_CD ");
			
			query.append("\n \t\tINNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD ");
			query.append("\n \t\tINNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD  ");
			query.append("\n \t\t\tAND GPM.GROUP_CD = ?\t  ");
			query.append("\n        INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CW_LEVEL_CD' AND CM.USE_YN = 'Y' AND CM.CODE = BM.CW_LEVEL_CD ");
			query.append("\n \t\tINNER JOIN CODE_MST CD ON     CD.CATEGORY = 'STUDY_CD' ");
			query.append("\n \t\t \tAND CD.CODE = SM.STUDY_CD AND CD.USE_YN = 'Y' ");
			query.append("\n \t\tINNER JOIN CODE_MST CO ON     CO.CATEGORY = 'COMPANY_CD' ");
			query.append("\n \t\t \tAND CO.CODE = SM.COMPANY_CD AND CO.USE_YN = 'Y' ");			
			query.append("\n \t\tLEFT OUTER JOIN CODE_MST L1 ON     L1.CATEGORY = 'LEVEL_CD' ");
			query.append("\n \t\t \tAND CD.CODE = SM.LEVEL_CD1 AND L1.USE_YN = 'Y' ");
			query.append("\n \t\tLEFT OUTER JOIN CODE_MST L2 ON     L2.CATEGORY = 'LEVEL_CD' ");
			query.append("\n \t\t \tAND CD.CODE = SM.LEVEL_CD2 AND L2.USE_YN = 'Y' ");
			query.append("\n \t\tLEFT OUTER JOIN (SELECT 'BE' COMPANY_CD, SUM (BUY_NUM) BUY_COUNT, ");
			query.append("\n \t\t \tCASE  WHEN SUM (BUY_NUM) >= 3 THEN 'Y' ");
			query.append("\n \t\t \t\tELSE 'N' END  AS USE_YN ");
			query.append("\n \t\tFROM BE_DVD_TRX BD WHERE     ACADEMY_RAWID = ? ");
			query.append("\n \t\t \tAND APPLY_MONTH = TO_CHAR (SYSDATE, 'yyyymm') AND PAY_YN = 'Y') DV ");
			query.append("\n \t\t \tON DV.COMPANY_CD = SM.COMPANY_CD ");
			query.append("\n \t\tWHERE AM.RAWID = ?  ");
			
			if(debug_nr.equals("Y"))
			{
				String nr_cw_level_cd = appconfig.getKeyValue("nr_cw_level_cd") + "," + appconfig.getKeyValue("mid_cw_level_cd");
				query.append("\n          AND BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN (" + CommonUtil.getCommaList(nr_cw_level_cd.split(",")) + ")) ");	
			}
			
			//permission 처리
			dataList.add(CommonUtil.voidNull(req.getParameter("groupCD")));
			
			dataList.add(academy_rawid);			
			dataList.add(academy_rawid);
			
			if(!company_cd.equals("")) {
				String[] companyCds = company_cd.split(",");
				StringBuilder placeholders = new StringBuilder();
				for(int i = 0; i < companyCds.length; i++) {
					if(i > 0) placeholders.append(",");
					placeholders.append("?");
					dataList.add(companyCds[i]);
				}
				query.append("\n \tAND SM.COMPANY_CD IN(" + placeholders.toString() + ") ");
			}
			
			if(!categoryCD.equals("")) {
				query.append("\n \tAND SM.CATEGORY_CD = ? ");
				dataList.add(categoryCD);
			}
			
			if(order.equals("isNew")) {
				query.append("\n \t\tORDER BY SM.UPDATE_DT DESC ");
			}
			else if(order.equals("isName")) {
				query.append("\n \t\tORDER BY SM.SERIES_NAME ASC   ");
			}
			else if(order.equals("isLevel")) {
				query.append("\n        ORDER BY SM.LEVEL_CD1 ASC          ");	
			}
			else {
				query.append("\n        ORDER BY SM.SERIES_NAME          ");
			}
										
			rowset = this.select(query.toString(), dataList);
			
			logger.debug(CommonUtil.mappingKey(query.toString(), dataList));
			
		}catch(Exception e){logger.error(e);}
		return rowset;
    }
    public JSONObject getBase64ParamString(String userType, String userId, String passwd, HttpServletRequest req) {
		String _runParam="";
		String _runParamA="";
		JSONObject tOBJ = new JSONObject();
		try {
			String local_host = InetAddress.getLocalHost().getHostAddress();			
			
			String host = local_host.equals("203.0.113.5") ? "203.0.113.8" : local_host;
			
			String remoteIp = req.getRemoteAddr();
			req.getServerPort();
			
			_runParamA = host + " 9090 "+ userType+userId+ passwd +" N "+remoteIp+CommonUtil.voidNull(req.getParameter("contentsRawid"))+"-1-1";			
			_runParam = "203.0.113.20" + "52001" + "TsampletutorPASSWORDN" + "192.168.0.206" + "143" +"73" +"2-1-1";
			
			_runParamA = Base64.encode(_runParamA.getBytes("UTF-8"));
			_runParam = Base64.encode(_runParam.getBytes("UTF-8"));
			
			System.out.println(_runParam);
			
			tOBJ.put("_runParam", _runParamA);
			
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		} catch (UnknownHostException e) {			
			e.printStackTrace();
		}
		return tOBJ;
	}
    
    /**
     * 초등/중등 콘텐츠 공통 booklist 가져오는 부분
     * @Method getBookList
     * @return LinkedList<Object>
     */
	public LinkedList<Object> getBookList(String company_cd, String grade) {        	
		LinkedList<Object> rowset	= new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		
		try {	
			sql += "SELECT CW_LEVEL_CD, BOOK_RAWIDS, BOOK_CODE, CM.DEFAULT_VALUE GRADE FROM ( ";
			sql += "SELECT CW_LEVEL_CD, LISTAGG(BOOK_RAWID, ',') WITHIN GROUP (ORDER BY CODE_ORDER) BOOK_RAWIDS, ";
			sql += "LISTAGG(CODE, ',') WITHIN GROUP (ORDER BY CODE_ORDER) BOOK_CODE ";
			sql += "FROM ( ";
			sql += "SELECT BM.CW_LEVEL_CD, SM.CATEGORY_CD, ";
			sql += "BM.BOOK_CD || '_' || SM.CATEGORY_CD || '_' || BM.DEL_YN CODE, ";
			sql += "BM.RAWID BOOK_RAWID, BM.BOOK_CD, CM2.CODE_ORDER ";
			sql += "FROM SERIES_MST SM ";
			sql += "INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD ";                
			sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CW_LEVEL_CD' ";
			sql += "AND CM.CODE = BM.CW_LEVEL_CD ";
			sql += "LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'SEMESTER' ";
			sql += "AND CM2.CODE = BM.DESCRIPTION ";
			sql += "WHERE SM.COMPANY_CD = ? ";
			sql += "AND CM.SUB_CODE LIKE ? ";
			sql += "AND SM.SERIES_CD NOT IN ('2SA2') ";
			sql += ") GROUP BY CW_LEVEL_CD ";
			sql += ")A ";
			sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CW_LEVEL_CD' ";
			sql += "AND CM.CODE = A.CW_LEVEL_CD ";
			sql += "ORDER BY CM.CODE_ORDER ";
		
			dataList.add(company_cd);
			dataList.add(grade + "%");
						
			rowset = this.select(sql,dataList);	
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return rowset;
    }
	
	public void userCheckBook(HttpServletRequest req, HttpServletResponse res, String user_rawid) {
		LinkedList<Object> rowset	= new LinkedList<Object>();	
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<String,String> dataMap = new LinkedHashMap<String,String>();
		String sql = "";
		String company_cd = CommonUtil.voidNull(req.getParameter("company_cd"));
		String onlineYn = "N";
		String trainingYn ="N";
		String movieYn = "N";
		
		try {
			sql += "SELECT SM.CATEGORY_CD ";
			sql += "FROM CLASS_USER_LINK_MST CU ";
			sql += "INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID ";
			sql += "AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
			sql += "INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID ";
			sql += "AND BM.DEL_YN = ? ";
			sql += "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD ";	
			sql += "AND SM.DEL_YN = ? ";
			sql += "WHERE CU.USER_RAWID = ? ";			
			sql += "AND BM.COMPANY_CD = ? ";			
			sql += "GROUP BY SM.CATEGORY_CD ";
			
			dataList.add("N");
			dataList.add("N");
			dataList.add(user_rawid);
			dataList.add(company_cd);
			rowset = this.select(sql,dataList);
			
			String category_cd = "";
			if(rowset.size() > 0)
			{
				for(int i=0; i< rowset.size(); i++)
				{
					dataMap = (LinkedHashMap<String,String>) rowset.get(i);
					category_cd = dataMap.get("category_cd");
					if(category_cd.equals("WB"))
					{
						onlineYn = "Y";
					}
					else if(category_cd.equals("3D"))
					{
						trainingYn = "Y";
					}
					else if(category_cd.equals("VD"))
					{
						movieYn = "Y";
					}
				}				
			}
			
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");
		    JSONObject result = new JSONObject();
		    PrintWriter out = res.getWriter();
		    result.put("onlineYn", onlineYn);
		    result.put("trainingYn",trainingYn);
		    result.put("movieYn", movieYn);
		    out.write(result.toString());
		    out.close();
			
		}catch(Exception e) {
			logger.error(e);			
		}		
	}
}
