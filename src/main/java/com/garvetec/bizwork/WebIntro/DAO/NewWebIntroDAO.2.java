package com.garvetec.bizwork.WebIntro.DAO;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.CommonUtil;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/*
 * Database queries that build the web intro lists (academy partitions, reading tool flags,
 * popup song lists and book unit lists) and attach study launch parameters to each row.
 */
public class NewWebIntroDAO extends ObjectDAO {
	
	private Logger logger = Logger.getLogger(getClass());
		
	
	public LinkedList<Object> getAcademyPatition_Cd_wb(String academy_rawid , String group_cd)
	{
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> dataList  = new LinkedList<Object>();

		StringBuffer query = new StringBuffer(64);

		try
		{
			query.append("\n  SELECT NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER, MAX(STUDY_CD) STUDY_CD,  ");
			query.append("\n  CASE CATEGORY_CD WHEN 'WB' THEN 'Y' ELSE MAX(ENABLE_YN) END ENABLE_YN, MAX(USE_YN) USE_YN  ");
			query.append("\n \t\tFROM ( ");
			query.append("\n \t\t\t\t SELECT CC.NAME NAME,GPM.GROUP_CD, TO_CHAR(GC.CODE_ORDER) GROUP_ORDER, GPM.PARTITION_CD, TO_CHAR(GPM.DISP_ORDER) PARTITION_ORDER, ");
			query.append("\n \t\t\t\t\tPCM.CATEGORY_CD, TO_CHAR(PCM.DISP_ORDER) CATEGORY_ORDER, SM.STUDY_CD, NVL2 (AM.RAWID, 'Y', CASE CC.DEFAULT_VALUE WHEN 'Y' THEN 'Y' ELSE 'N' END) ENABLE_YN, ");
			query.append("\n \t\t\t\t\tCASE  PCM.CATEGORY_CD WHEN 'WB' THEN 'Y' WHEN 'EL' THEN 'N' ELSE PCM.USE_YN END USE_YN ");
			query.append("\n \t\t\t\t\tFROM GROUP_PARTITION_MST GPM ");
			query.append("\n \t\t\t\t\tINNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD = GPM.PARTITION_CD ");
			if (!academy_rawid.equals("3857") && !academy_rawid.equals("1928") && !academy_rawid.equals("4606"))
				query.append("\n \t\t\t\t\tAND GPM.PARTITION_CD <> 'EH' ");
			query.append("\n \t\t\t\t\tINNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD = GPM.PARTITION_CD ");
			query.append("\n \t\t\t\t\tINNER JOIN CODE_MST GC ON GC.CODE = GPM.GROUP_CD AND GC.CATEGORY = ? AND GC.DEFAULT_VALUE = 'Y' ");
			query.append("\n \t\t\t\t\tINNER JOIN CODE_MST CC ON CC.CODE = PCM.CATEGORY_CD AND CC.CATEGORY = ? ");
			query.append("\n \t\t\t\t\tLEFT OUTER JOIN SERIES_MST SM ON SM.CATEGORY_CD = PCM.CATEGORY_CD ");
			query.append("\n \t\t\t\t\tLEFT OUTER JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID  ");
			query.append("\n \t\t\t\t\tLEFT OUTER JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID  ");
			query.append("\n \t\t\t\t\tLEFT OUTER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID  ");
			query.append("\n \t\t\t\t\tLEFT OUTER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD AND AM.RAWID = ? ");	
			query.append("\n \t\t\t) ");
			query.append("\n GROUP BY NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER ORDER BY GROUP_ORDER, PARTITION_ORDER, CATEGORY_ORDER ");
			
			dataList.add("GROUP_CD");
			dataList.add("CATEGORY_CD");
			dataList.add(academy_rawid);
			
			rowset = select(query.toString(), dataList);
			
			dataList.clear();
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		return rowset;
	}
	
	
	
	
	/**
	 * 신독해 지원 여부
	 */
	public String getUseNewReadingTool(String academy_rawid) {
		String isUse = "N";
        String sql = "";
        LinkedList<String> dataList = new LinkedList<String>();
        
        sql = "SELECT \n"
    		+ "\t CASE \n"
    		+ "\t\t WHEN CREATE_DT <= SYSDATE THEN 'Y' \n"
    		+ "\t \t ELSE 'N' \n"
            + "\t END IS_USE FROM ACADEMY_TEST_MST \n"
            + "WHERE ACADEMY_RAWID = ? AND CATEGORY = ? AND USE_YN = 'Y' \n";
            
        
        dataList.add(academy_rawid);
        dataList.add("NEWLEARNING");
        
        try {
			LinkedList<Object> rowset = select(sql, dataList);
			if (rowset.size() > 0) {
				isUse = ((LinkedHashMap)rowset.get(0)).get("is_use").toString();
			}
		} catch (Exception e) {
			logger.error(e);
		}
        
        return isUse;
	}

	
	/**
	 * 카테고리별 신규 도구 지원 여부
	 */
	public String getUseNewTool(String academy_rawid, String index) {
		String isUse = "N";
        String sql = "";
        LinkedList<String> dataList = new LinkedList<String>();
        
        sql = "SELECT \n"
    		+ "\t CASE \n"
    		+ "\t\t WHEN CREATE_DT <= SYSDATE THEN 'Y' \n"
    		+ "\t \t ELSE 'N' \n"
            + "\t END IS_USE FROM ACADEMY_TEST_MST \n"
            + "WHERE ACADEMY_RAWID = ? AND CATEGORY = ? AND USE_YN = 'Y' \n";
            
        
        dataList.add(academy_rawid);
        dataList.add(index);
        
        try {
			LinkedList<Object> rowset = select(sql, dataList);
			if (rowset.size() > 0) {
				isUse = ((LinkedHashMap)rowset.get(0)).get("is_use").toString();
			}
		} catch (Exception e) {
			logger.error(e);
		}
        
        return isUse;
	}

	/**
	 * 팝업용 노래 리스트 
	 */
	public JSONObject getPopupSongList(){
		StringBuffer query = new StringBuffer(32);
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> dataList = new LinkedList<Object>();
		JSONObject tOBJ = new JSONObject();
		JSONObject jobj = new JSONObject();

		String rawid = "";
		String unitTitle = "";
		String title = "";

		try{
			query.append("\n SELECT CM.RAWID RAWID,BM.BOOK_NAME,CM.TITLE ");
			query.append("\n FROM CONTENTS_MST CM ");  
			query.append("\n INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL "); 
			query.append("\n  LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD=BM.CW_LEVEL_CD ");
			query.append("\n  LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'CW_LEVEL_CD' AND CM2.CODE = BM.CW_LEVEL_CD ");
			query.append("\n WHERE CATEGORY_CD = 'SM' AND UNIT_LEVEL like 'SMSP%' AND CM.DEL_YN = 'N' AND BM.DEL_YN ='N' order by title  ");


			rowset = select(query.toString(), dataList);

			for (int i = 0; i < rowset.size(); i++)
			{
				LinkedHashMap<Object, Object> temp = (LinkedHashMap)rowset.get(i);
				rawid += "@^@"+ temp.get("rawid");
				unitTitle += "@^@"+ temp.get("title");
				title += "@^@"+ temp.get("book_name");
			}
			tOBJ.put("rawid",rawid.substring(3));
			tOBJ.put("unitTitle",unitTitle.substring(3));
			tOBJ.put("title",title.substring(3));
			
			jobj.put("jsonPopupSongList", tOBJ);
		}
		catch (Exception e)
		{
			
		}
		
		return jobj;
	}
	
	
	/**
	 * 팝업용 노래 리스트 (검색)
	 */
	public LinkedList<Object> getPopupSongList_2(HttpServletRequest req, String user_type, String user_id, String passwd, String academy_rawid){
		StringBuffer query = new StringBuffer(32);
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> dataList = new LinkedList<Object>();
		
		String categoryCD = CommonUtil.voidNull(req.getParameter("categoryCD"));
		String companyCD = CommonUtil.voidNull(req.getParameter("companyCD"));
		String searchWord = CommonUtil.voidNull(req.getParameter("searchWord"));
		String elsSearch = CommonUtil.voidNull(req.getParameter("elsSearch"));
		String copyCompanyCD = CommonUtil.voidNull(req.getParameter("copyCompanyCD"));
			
		AppConfig appconfig = AppConfig.getInstance();
		String nr_study_type = "";
		HttpSession session = req.getSession();
		
		try{
			if(!(elsSearch.equals("Y")) && elsSearch != "Y"){
				query.append("\n SELECT CM.RAWID RAWID, CM.STUDY_TYPE   "); 
				query.append("\n          , CM.TITLE , CM.KDESC ");
				query.append("\n          , TO_CHAR (  ROW_NUMBER () OVER (PARTITION BY CM.UNIT_LEVEL ORDER BY CM.UNIT_ORDER)) UNIT_INDEX ");
				query.append("\n          , LGM.LEVEL_GROUP_CD,CM2.SUB_CODE, BM.BOOK_NAME, BM.BOOK_CD, BM.SMART_CLASS_YN  ");
				query.append("\n          , CM2.CODE AS LEVEL_CD, SM_LEVEL_CD  ");
				query.append("\n FROM CONTENTS_MST CM ");  
				query.append("\n INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL "); 
				query.append("\n  LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD=BM.CW_LEVEL_CD ");
				query.append("\n  LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'CW_LEVEL_CD' AND CM2.CODE = BM.CW_LEVEL_CD ");
				if(categoryCD.equals("PP")){
					query.append("\n WHERE CATEGORY_CD = 'SM' AND UNIT_LEVEL like 'SMSP%' AND CM.DEL_YN = 'N' AND BM.DEL_YN ='N'");
					query.append("\n AND LOWER(CM.TITLE) LIKE LOWER('%' || ? || '%')");
					dataList.add(searchWord);
				}	
				if(categoryCD.equals("ELS")){
					if(companyCD.equals("")){
						companyCD = copyCompanyCD;
					}
					String[] tempCompanyCD = companyCD.split(",");
					String resultCompanyCd = "";
					// 회사코드마다 바인드 자리 하나씩
					for(int i=0; i<tempCompanyCD.length; i++){
						if(i ==0){
							resultCompanyCd += "?";
						}else{
							resultCompanyCd += ",?";
						}
						dataList.add(tempCompanyCD[i]);
					}
					query.append("\n WHERE CATEGORY_CD IN ("+resultCompanyCd+") AND CM.DEL_YN = 'N' AND BM.DEL_YN ='N'");
					query.append("\n AND STUDY_TYPE = 'VC' AND LOWER(CM.TITLE) LIKE LOWER('%' || ? || '%')");
					dataList.add(searchWord);
				}	
				
				rowset = select(query.toString(), dataList);
			}else{
				req.setAttribute("categoryCD", "ELS");
				query.append("\n SELECT CTM.RAWID RAWID, CTM.STUDY_TYPE   "); 
				query.append("\n          , CTM.TITLE , CTM.KDESC ");
				query.append("\n          , TO_CHAR (  ROW_NUMBER () OVER (PARTITION BY CTM.UNIT_LEVEL ORDER BY CTM.UNIT_ORDER)) UNIT_INDEX ");
				query.append("\n          , LGM.LEVEL_GROUP_CD,COM.SUB_CODE,BM.BOOK_NAME,BM.BOOK_CD,BM.SMART_CLASS_YN  ");
				query.append("\n          , COM.CODE AS LEVEL_CD, SM_LEVEL_CD ");
				query.append("\n  FROM USER_MST UM  ");
				query.append("\n  INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID  ");
				query.append("\n  INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD  ");
				query.append("\n  INNER JOIN PRODUCT_MST PM ON PM.RAWID = PG.PRODUCT_RAWID  ");
				query.append("\n  INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PM.RAWID  ");
				query.append("\n  INNER JOIN CLASS_USER_LINK_MST CULM ON CULM.USER_RAWID = UM.RAWID  ");
				query.append("\n  INNER JOIN CLASS_MST CM ON CM.RAWID = CULM.CLASS_RAWID ");
				query.append("\n  INNER JOIN CLASS_BOOK_LINK_MST CBLM ON CBLM.CLASS_RAWID = CM.RAWID AND CBLM.START_DT <= TO_CHAR(SYSDATE,'YYYY-MMDD') AND CBLM.END_DT >= TO_CHAR(SYSDATE,'YYYY-MMDD')  ");
				query.append("\n  INNER JOIN BOOK_MST BM ON BM.RAWID = CBLM.BOOK_RAWID AND BM.DEL_YN = 'N'  ");
				query.append("\n  INNER JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD=BM.CW_LEVEL_CD ");
				query.append("\n  INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = 'N' AND SM.SERIES_CD = BM.SERIES_CD ");
				query.append("\n  INNER JOIN CONTENTS_MST CTM ON CTM.UNIT_LEVEL = BM.BOOK_CD");
				query.append("\n  INNER JOIN CODE_MST COM ON COM.CATEGORY = 'CW_LEVEL_CD' AND COM.USE_YN = 'Y' AND COM.CODE = BM.CW_LEVEL_CD ");
				query.append("\n  WHERE UM.RAWID = (SELECT RAWID FROM USER_MST WHERE USER_ID = ?) AND SM.CATEGORY_CD = 'ELS'");
				query.append("\n  AND LOWER(CTM.TITLE) LIKE LOWER ('%' || ? || '%')");
				dataList.add(user_id);
				dataList.add(searchWord);
				rowset = select(query.toString(), dataList);
			}
			String serverIp = req.getParameter("serverIp");
			String activexPort = req.getParameter("activexPort");
			
			String remoteIp = req.getRemoteAddr();
			
			for (int i = 0; i < rowset.size(); i++)
			{
				LinkedHashMap<Object, Object> temp = (LinkedHashMap)rowset.get(i);
				
				String sm_level_cd = temp.get("sm_level_cd").toString(); 
				String executeParam = "";
				String executeParamSM = "";
				String executeParam1 = "";
				
				executeParamSM = serverIp + " " + activexPort + " " + user_type + " " + user_id + " " + passwd + " " + "SMARTCLASS" + " " + remoteIp + " "+ temp.get("rawid") + " -1 -1";

				executeParam = makeStudyLearningParameter(temp, appconfig, session, req, academy_rawid, user_type, user_id, passwd, nr_study_type, sm_level_cd);
				executeParam1 = executeParam;
				//  파라메터 인코딩
				temp.put("executeParam1", executeParam1);
				executeParam =  Base64.encode( executeParam.getBytes("UTF-8"));
				executeParamSM = Base64.encode(executeParamSM.getBytes("UTF-8"));

				temp.put("executeParam", executeParam);
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return rowset;
	}
	
	
	
	/**
	 * bookUnit리스트 
	 */
	public LinkedList<Object> getBookUnitList(HttpServletRequest req, String user_type, String user_id, String passwd, String academy_rawid){
	
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		
		AppConfig appconfig = AppConfig.getInstance();
		String nr_study_type = "";
		HttpSession session = req.getSession();
		
		String debug_nr = CommonUtil.objectNull(session.getAttribute("debug_session"));
		
		LinkedList<Object> rowset2 = new LinkedList<Object>();
		LinkedList<String> dataList2 = new LinkedList<String>();
		String sql = "";
		String jh_pay_yn = "N";
		String be_pay_yn = "N";
		
		try
		{
			// 학원-체험학습교재
			String company_cd = CommonUtil.voidNull(req.getParameter("companyCD"));
			
			// 체험학습교재 결제여부 확인
			if(company_cd.equals("JH")){
				sql += "SELECT AB.PAY_YN ";
				sql += "FROM ACADEMY_BOOK_BUY_TRX AB ";
				sql += "INNER JOIN BOOK_MST BM ON BM.RAWID = AB.BOOK_RAWID ";
				sql += "WHERE AB.ACADEMY_RAWID = ? ";
				sql += "AND AB.PAY_YN = ? AND AB.DEL_YN = ? AND AB.PAY_MONTH_YN = ? ";
				sql += "AND TO_CHAR(AB.START_DT, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
				sql += "AND TO_CHAR(AB.END_DT, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
				sql += "AND BM.COMPANY_CD = ? ";
				sql += "GROUP BY BM.COMPANY_CD, AB.PAY_YN ";
				
				dataList2.add(academy_rawid);
				dataList2.add("Y");
				dataList2.add("N");
				dataList2.add("Y");
				dataList2.add("JH");
				
				try {
					rowset2 = select(sql, dataList2);
					if (rowset2.size() > 0) {
						jh_pay_yn = "Y";
					}
				} catch (Exception e) {
					logger.error(e);
				}
			}else if(company_cd.equals("BE")){
				sql = "SELECT RAWID FROM BE_DVD_TRX BD\t\n"
					+ "WHERE ACADEMY_RAWID = ?\t\n"
					+ "AND BD.PAY_YN = ?\t\n"
					+ "AND APPLY_MONTH = TO_CHAR(SYSDATE, 'YYYYMM')\t\n";
				
				dataList2.clear();
				dataList2.add(academy_rawid);
				dataList2.add("Y");
				rowset2.clear();
				
				try {
					rowset2 = select(sql, dataList2);
					if (rowset2.size() > 0) {
						be_pay_yn = "Y";
					}
				} catch (Exception e) {
					logger.error(e);
				}	
			}
			
			query.append("\n SELECT * FROM ( ");
			query.append("\n SELECT TO_CHAR (CM.RAWID) RAWID, CM.STUDY_TYPE, CM.TITLE, CM.KDESC,CM.CATEGORY_CD,");
			query.append("\n TO_CHAR ( ");
			query.append("\n ROW_NUMBER () OVER (PARTITION BY CM.UNIT_LEVEL ORDER BY CM.UNIT_ORDER)");
			query.append("\n  ) UNIT_INDEX, LGM.LEVEL_GROUP_CD,CM2.SUB_CODE, BM.BOOK_NAME, BM.BOOK_CD, BM.SMART_CLASS_YN ");
			query.append("\n FROM CONTENTS_MST CM ");  
			query.append("\n INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL "); 
			query.append("\n  LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD=BM.CW_LEVEL_CD ");
			query.append("\n  LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'CW_LEVEL_CD' AND CM2.CODE = BM.CW_LEVEL_CD ");
			query.append("\n WHERE CATEGORY_CD = ? AND UNIT_LEVEL = ? AND CM.DEL_YN = 'N' AND BM.DEL_YN ='N' ");
			
			
			
			// debug_session에 따라 nr_study_type 변경
			if (debug_nr.equals("Y")) 
			{
				nr_study_type = appconfig.getKeyValue("nr_study_type")+","+appconfig.getKeyValue("nl_study_type");
				query.append("\n AND STUDY_TYPE IN (" + CommonUtil.getCommaList(nr_study_type.split(",")) + ") ");
			}
			
			query.append("\n ORDER BY UNIT_ORDER ");
			query.append("\n ) ");
			// 결제하지 않은 체험학습교재는 첫번째 유닛만
			if((company_cd.equals("JH") && jh_pay_yn.equals("N")) || (company_cd.equals("BE") && be_pay_yn.equals("N"))){
				query.append("\n WHERE UNIT_INDEX = 1 ");
			}
			
			dataList.add(CommonUtil.voidNull(req.getParameter("companyCD")));
			dataList.add(CommonUtil.voidNull(req.getParameter("bookCD")));
			
			rowset = select(query.toString(), dataList);
			
			String serverIp = req.getParameter("serverIp");
			String activexPort = req.getParameter("activexPort");
			
			String remoteIp = req.getRemoteAddr();
			
			for (int i = 0; i < rowset.size(); i++)
			{
				LinkedHashMap<Object, Object> temp = (LinkedHashMap)rowset.get(i);
				
				String executeParam = "";
				String executeParamSM = "";
				String executeParam1 = "";
				
				executeParamSM = serverIp + " " + activexPort + " " + user_type + " " + user_id + " " + passwd + " " + "SMARTCLASS" + " " + remoteIp + " "+ temp.get("rawid") + " -1 -1";

				executeParam = makeStudyLearningParameter(temp, appconfig, session, req, academy_rawid, user_type, user_id, passwd, nr_study_type, "");
				executeParam1 = executeParam;
				
				//  파라메터 인코딩
				temp.put("executeParam1", executeParam1);
				try {
					executeParam =  Base64.encode( executeParam.getBytes("UTF-8"));
					executeParamSM = Base64.encode(executeParamSM.getBytes("UTF-8"));
					temp.put("executeParam", executeParam);
					temp.put("executeParamSM", executeParamSM);
					temp.put("jh_pay_yn", jh_pay_yn);
					temp.put("be_pay_yn", be_pay_yn);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			}
		}
		catch (Exception e) 
		{
			
			logger.error(e);
		}
		return rowset;
	}

}
