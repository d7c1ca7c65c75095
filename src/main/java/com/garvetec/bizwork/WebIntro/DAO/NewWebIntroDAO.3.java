package com.garvetec.bizwork.WebIntro.DAO;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.CommonUtil;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class NewWebIntroDAO extends ObjectDAO{
	private Logger logger = Logger.getLogger(getClass());

	public String makeStudyLearningParameter(LinkedHashMap<Object, Object> temp, AppConfig appconfig, HttpSession session, HttpServletRequest req, String academy_rawid, String user_type, String user_id, String passwd, String nr_study_type, String level_cd){
		String NewTool = "";
		String MIDNewTool = "";
		String new_learningTool_condition = appconfig.getKeyValue("nr_study_type");
		String studyType = appconfig.getKeyValue("nr_category_cd");
		String temp_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nr_study_type"));
		String nr_use = CommonUtil.objectNull(session.getAttribute("nr_use"));
		String nl_use = CommonUtil.objectNull(session.getAttribute("nl_use"));
		String mid_nr_use = CommonUtil.objectNull(session.getAttribute("mid_nr_use"));
		String mid_nl_use = CommonUtil.objectNull(session.getAttribute("mid_nl_use"));
		String nr_cw_level_cd = appconfig.getKeyValue("nr_cw_level_cd");
		String mid_cw_level_cd = appconfig.getKeyValue("mid_cw_level_cd");
		String flexPort = req.getParameter("flexToolPort");
		int levelCd = 0;
		if(CommonUtil.voidNull(req.getParameter("levelCd")).equals("")){
			levelCd = Integer.parseInt(level_cd);
		}else{
			levelCd = Integer.parseInt(CommonUtil.voidNull(req.getParameter("levelCd")));
		}
		String categoryCD = CommonUtil.voidNull(req.getParameter("categoryCD"));
		String subFileName = req.getParameter("subFileName");
		String subFileVer = req.getParameter("subFileVer");
		String debug_nr = CommonUtil.objectNull(session.getAttribute("debug_session"));
		String serverIp = req.getParameter("serverIp");
		String activexPort = req.getParameter("activexPort");
		String remoteIp = req.getRemoteAddr();
		String executeParam = "";

		if(temp_study_type.indexOf(temp.get("study_type").toString()) != -1){
			NewTool = getUseNewTool(academy_rawid, nr_use);
			MIDNewTool = getUseNewTool(academy_rawid, mid_nr_use);
			new_learningTool_condition = temp_study_type;
			studyType = appconfig.getKeyValue("nr_category_cd");
		}

		temp_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nl_study_type"));
		if(temp_study_type.indexOf(temp.get("study_type").toString()) != -1){
			NewTool = getUseNewTool(academy_rawid, nl_use);
			MIDNewTool = getUseNewTool(academy_rawid, mid_nl_use);
			new_learningTool_condition = temp_study_type;
			studyType = appconfig.getKeyValue("nl_category_cd");
		}

		// debug session forces the new learning tool for every category
		if(debug_nr.equals("Y")){
			NewTool = "Y";
			MIDNewTool = "Y";
			new_learningTool_condition = nr_study_type;
			studyType = studyType + "," + appconfig.getKeyValue("nl_category_cd");
		}

		String sub_code = temp.get("sub_code").toString();
		String mobileParam = "";
		if(nr_cw_level_cd.indexOf(sub_code) != -1 && NewTool.equals("Y") && studyType.indexOf(categoryCD) != -1 && new_learningTool_condition.indexOf(temp.get("study_type").toString()) != -1){
			executeParam = serverIp + " " + flexPort + " " + user_type + " " + user_id + " " + passwd + " N " + remoteIp + " " + temp.get("rawid") + " -1 -1 " + temp.get("level_group_cd").toString() + " " + subFileName + ":" + subFileVer;
			temp.put("new_tool", "Y");
			temp.put("typeValue", "레벨 :" + levelCd + ", 학습분류 :" + categoryCD + ", 학습타입 :" + temp.get("study_type"));
			mobileParam = "SMLearningServerIP=" + serverIp + "&Port=" + flexPort + "&UserType=" + user_type + "&UserID=" + user_id + "&Passwd=" + passwd + "&ServiceType=N&LocalIP=" + remoteIp + "&ContentsRawid=" + temp.get("rawid") + "&HomeworkRawid=-1&WritingRawid=-1&LevelCode=" + temp.get("level_group_cd").toString();
			temp.put("mobileParam", mobileParam);
			logger.debug(executeParam.replace(" " + passwd + " N ", " **** N "));
		}else if(mid_cw_level_cd.indexOf(sub_code) != -1 && MIDNewTool.equals("Y") && studyType.indexOf(categoryCD) != -1 && new_learningTool_condition.indexOf(temp.get("study_type").toString()) != -1){
			executeParam = serverIp + " " + flexPort + " " + user_type + " " + user_id + " " + passwd + " N " + remoteIp + " " + temp.get("rawid") + " -1 -1 " + temp.get("level_group_cd").toString() + " " + subFileName + ":" + subFileVer;
			temp.put("new_tool", "Y");
			temp.put("typeValue", "레벨 :" + levelCd + ", 학습분류 :" + categoryCD + ", 학습타입 :" + temp.get("study_type"));
			mobileParam = "SMLearningServerIP=" + serverIp + "&Port=" + flexPort + "&UserType=" + user_type + "&UserID=" + user_id + "&Passwd=" + passwd + "&ServiceType=N&LocalIP=" + remoteIp + "&ContentsRawid=" + temp.get("rawid") + "&HomeworkRawid=-1&WritingRawid=-1&LevelCode=" + temp.get("level_group_cd").toString();
			temp.put("mobileParam", mobileParam);
			logger.debug(executeParam.replace(" " + passwd + " N ", " **** N "));
		}else{
			executeParam = serverIp + " " + activexPort + " " + user_type + " " + user_id + " " + passwd + " N " + remoteIp + " " + temp.get("rawid") + " -1 -1";
			temp.put("new_tool", "N");
			temp.put("typeValue", "레벨 :" + levelCd + ", 학습분류 :" + categoryCD + ", 학습타입 :" + temp.get("study_type"));
			logger.debug(executeParam.replace(" " + passwd + " N ", " **** N "));
		}
		return executeParam;
	}
	
	public LinkedList<Object> getLevelName(){
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query =  new StringBuffer(32);		
		try {
			
			query.append("\n select code,name from code_mst where category = 'LEVEL_CD' ");
			rowset = select(query.toString(),dataList);
				
		} catch(Exception e){			
			logger.error(e);
		}
		return rowset;
	}
	
	public LinkedList<Object> getCompayList(String academy_rawid, HttpServletRequest req, String categoryCD, String user_rawid, String userType, String selectCompanyCd){
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		CommonUtil.voidNull(req.getParameter("getCourseName"));
		HttpSession session = req.getSession();
		String debug_nr = CommonUtil.objectNull(session.getAttribute("debug_session"));
		CommonUtil.objectNull(session.getAttribute("product_group_cd"));
		AppConfig appconfig = AppConfig.getInstance();
		
		try {		
				
			query.append("\n SELECT PM.RAWID,PM.COMPANY_CD, PM.NAME "); 
			
 			query.append("\n  ,CM.NAME COURSE_NAME,get_code_name('CATEGORY_CD',BD.CATEGORY_CD,'N') CATEGORY_NM ");	
 			
			query.append("\n  FROM ( ");
			query.append("\n  \t\tSELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD, GPM.GROUP_CD, SM.CATEGORY_CD");
			query.append("\n  \t\tFROM ACADEMY_MST AM");
			query.append("\n  \t\tINNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD");
			query.append("\n  \t\tINNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID");
			query.append("\n  \t\tINNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? ");
			query.append("\n  \t\tLEFT JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD");
			query.append("\n  \t\tLEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD");
			query.append("\n  \t\tWHERE AM.RAWID = ?");
			query.append("\n  \t\t) BD ");
			
			
			query.append("\n  INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD");
			
	    	if(debug_nr.equals("Y")){
				String nr_cw_level_cd = appconfig.getKeyValue("nr_cw_level_cd");
				String mid_cw_level_cd = appconfig.getKeyValue("mid_cw_level_cd");
		    	query.append("\n  INNER JOIN BOOK_MST BTBM ON BTBM.SERIES_CD = BD.SERIES_CD AND BTBM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN (" + CommonUtil.getCommaList(nr_cw_level_cd.split(",")) + ","+ CommonUtil.getCommaList(mid_cw_level_cd.split(",")) +")) AND BTBM.CW_YN = ?");		
	    	}else{
	    		query.append("\n  INNER JOIN BOOK_MST BTBM ON BTBM.SERIES_CD = BD.SERIES_CD AND BTBM.CW_LEVEL_CD IS NOT NULL AND BTBM.CW_YN = ?");
	    	}  		
			
			
			query.append("\n  INNER JOIN CODE_MST CM ON BD.GROUP_CD = CM.CODE AND CM.CATEGORY = 'GROUP_CD' AND CM.CODE NOT IN ('SUT')  ");
			
	
			if(academy_rawid.equals("1887")){
				query.append("\n  WHERE  PM.COMPANY_CD IN ('YD','EU','DD')");
			}else{
				query.append("\n  WHERE  PM.COMPANY_CD NOT IN ('MT','IV')");
			}
			
	 		// students only see companies of books linked to their own current classes
    		if(userType.equals("S")){
    			query.append("\n AND PM.COMPANY_CD IN(");
    			query.append("\n \tSELECT DISTINCT BM.COMPANY_CD FROM CLASS_BOOK_LINK_MST CBLM ");
	        	query.append("\n\tINNER JOIN  ( ");
	            query.append("\n\t\t\t\tSELECT RAWID FROM CLASS_MST WHERE RAWID IN( ");					
				query.append("\n\t\t\t\t\t\t\t\t\t\t\t\t\t\tSELECT CLASS_RAWID FROM CLASS_USER_LINK_MST WHERE user_rawid = ? AND CLASS_KIND_CD = 'NC'	");					
				query.append("\n\t\t\t\t\t\t\t\t\t\t\t\t\t\t ) ");
				query.append("\n\t\t\t\t)CLASS_RAWID ON CLASS_RAWID.RAWID = CBLM.CLASS_RAWID ");
				query.append("\n\tINNER JOIN BOOK_MST BM ON BM.RAWID = CBLM.BOOK_RAWID ");
				query.append("\n    INNER JOIN SERIES_MST SM on sm.SERIES_CD = bm.SERIES_CD and sm.category_cd = ? ");
				query.append("\n\tWHERE ACADEMY_RAWID = ? AND END_DT > SYSDATE ");
				query.append("\n\t) ");
			}
			
	        if(!categoryCD.equals("")){
	        	query.append("\n  AND BD.CATEGORY_CD = ?");
	        }	

			query.append("\n  GROUP BY PM.RAWID,PM.COMPANY_CD, PM.NAME ");
			query.append("\n  ,CM.NAME,BD.CATEGORY_CD ");
			
			if(categoryCD.equals("ELS")){
				query.append("\n  ORDER BY PM.RAWID");
			}else{
				query.append("\n  ORDER BY PM.NAME");
			}
			
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			if(userType.equals("S")){
				dataList.add(user_rawid);
				dataList.add(categoryCD);
				dataList.add(academy_rawid);
			}
			if(!categoryCD.equals("")){
				dataList.add(categoryCD);
			}

				rowset = select(query.toString(),dataList);
			

			logger.debug(CommonUtil.mappingKey(query.toString(), dataList));												
		} catch(Exception e){			
			logger.error(e);
		}
		return rowset;
	}
	
	public LinkedList<Object> getSeriesTitleList(String user_id, String academy_rawid, String company_cd, HttpServletRequest req){
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> dataList = new LinkedList<Object>();
		StringBuffer query = new StringBuffer(64);
		String order = CommonUtil.voidNull(req.getParameter("order"));
		String categoryCD = CommonUtil.voidNull(req.getParameter("categoryCD"));
		try {

			query.append("\n SELECT  ");
			
			if(!order.equals("root") && !order.equals(""))
				query.append("\n    DISTINCT COM.CODE,	SM.UPDATE_DT, ");
			query.append("\n 	SM.STUDY_CD, ");
			query.append("\n 	SM.DIVISION_CD, ");
			query.append("\n 	SM.CATEGORY_CD, ");
			query.append("\n 	CD.NAME STUDY_NAME, ");
			query.append("\n 	SM.SERIES_CD, ");
			query.append("\n 	SM.SERIES_NAME, ");
			query.append("\n 	SM.COMPANY_CD, ");
			query.append("\n 	SM.LEVEL_CD1, ");
			query.append("\n 	SM.LEVEL_CD2, ");
			query.append("\n 	SM.SKIN_TYPE_CD, ");
			query.append("\n 	DECODE (DV.USE_YN, NULL, 'Y', DV.USE_YN) DVD_USE_YN, ");
			query.append("\n 	SM.SMART_CLASS_YN, ");
			query.append("\n 	GPM.GROUP_CD ,PTM.NAME ,CASE WHEN TRUNC(SYSDATE - SM.UPDATE_DT) <= 30 THEN 'Y' ELSE 'N' END IS_NEW  ,  MBR.IMG_MAIN_COVER IMG_COVER ");
			query.append("\n 	FROM USER_MST UM ");
			query.append("\n 	INNER JOIN ACADEMY_MST AM ");
			query.append("\n 		ON AM.RAWID = UM.ACADEMY_RAWID ");
			query.append("\n 	INNER JOIN PRODUCT_GROUP_MST PG ");
			query.append("\n 		ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD ");
			query.append("\n 	INNER JOIN PRODUCT_MST PM ");
			query.append("\n 		ON PM.RAWID = PG.PRODUCT_RAWID ");
			query.append("\n 	INNER JOIN PRODUCT_LINK_MST PL ");
			query.append("\n 		ON PL.PRODUCT_RAWID = PM.RAWID ");
			query.append("\n 	INNER JOIN CLASS_USER_LINK_MST CULM ");
			query.append("\n 		ON CULM.USER_RAWID = UM.RAWID ");
			query.append("\n 	INNER JOIN CLASS_MST CM ");
			query.append("\n 		ON CM.RAWID = CULM.CLASS_RAWID ");
			query.append("\n 	INNER JOIN CLASS_BOOK_LINK_MST CBLM ");
			query.append("\n 		ON CBLM.CLASS_RAWID = CM.RAWID ");
			query.append("\n 		AND CBLM.START_DT <= SYSDATE");
			query.append("\n 		AND CBLM.END_DT >= TRUNC (SYSDATE) ");
			query.append("\n 	INNER JOIN BOOK_MST BM ");
			query.append("\n 		ON BM.RAWID = CBLM.BOOK_RAWID AND BM.DEL_YN = 'N' ");
			query.append("\n 	INNER JOIN SERIES_MST SM ");
			query.append("\n 		ON SM.RAWID = PL.SERIES_RAWID ");
			query.append("\n 		 AND SM.DEL_YN = 'N' ");
			query.append("\n 		AND SM.STUDY_CD <> 'SH' ");
			query.append("\n 		AND SM.SERIES_CD = BM.SERIES_CD ");
			query.append("\n        INNER JOIN MAIN_BOOK_REVIEW MBR ON MBR.SERIES_CD = BM.SERIES_CD ");
			query.append("\n    INNER JOIN PARTNER_MST PTM ON PTM.COMPANY_CD = SM.COMPANY_CD ");
			query.append("\n 	INNER JOIN PARTITION_CATEGORY_MST PCM ");
			query.append("\n 		ON PCM.CATEGORY_CD = SM.CATEGORY_CD ");
			query.append("\n 	INNER JOIN GROUP_PARTITION_MST GPM ");
			query.append("\n 		ON GPM.PARTITION_CD = PCM.PARTITION_CD  ");
			query.append("\n 	INNER JOIN CODE_MST COM");
			query.append("\n 	 ON COM.CATEGORY = 'CW_LEVEL_CD' AND COM.USE_YN = 'Y' AND COM.CODE = BM.CW_LEVEL_CD");
			
			query.append("\n 	INNER JOIN CODE_MST CD ");
			query.append("\n 		ON     CD.CATEGORY = 'STUDY_CD'");
			query.append("\n 		AND CD.CODE = SM.STUDY_CD ");
			query.append("\n 		AND CD.USE_YN = 'Y' ");
			query.append("\n 	INNER JOIN CODE_MST CO ");
			query.append("\n 		ON     CO.CATEGORY = 'COMPANY_CD' ");
			query.append("\n 		AND CO.CODE = SM.COMPANY_CD ");
			query.append("\n 		AND CO.USE_YN = 'Y' ");
			query.append("\n 	LEFT OUTER JOIN CODE_MST L1 ");
			query.append("\n 		ON     L1.CATEGORY = 'LEVEL_CD' ");
			query.append("\n 		AND CD.CODE = SM.LEVEL_CD1 ");
			query.append("\n 		AND L1.USE_YN = 'Y' ");
			query.append("\n 	LEFT OUTER JOIN CODE_MST L2 ");
			query.append("\n 		ON     L2.CATEGORY = 'LEVEL_CD' ");
			query.append("\n 		AND CD.CODE = SM.LEVEL_CD2 ");
			query.append("\n 		AND L2.USE_YN = 'Y' ");
			query.append("\n 	LEFT OUTER JOIN (SELECT 'BE' COMPANY_CD, ");
			query.append("\n 		SUM (BUY_NUM) BUY_COUNT, ");
			query.append("\n 		CASE  WHEN SUM (BUY_NUM) >= 3 THEN 'Y' ELSE 'N' END  AS USE_YN ");
			query.append("\n 		FROM BE_DVD_TRX BD ");
			query.append("\n 		WHERE     ACADEMY_RAWID = ?  AND APPLY_MONTH = TO_CHAR (SYSDATE, 'yyyymm')  AND PAY_YN = 'Y' ");
			query.append("\n 	) DV  ON DV.COMPANY_CD = SM.COMPANY_CD ");
			query.append("\n 	WHERE UM.USER_ID = ?  ");
			dataList.add(academy_rawid);
			dataList.add(user_id);
			
			if(!company_cd.equals("notSelect")){
				String[] companyCds = company_cd.split(",");
				StringBuffer companyMarks = new StringBuffer();
				for(int i = 0; i < companyCds.length; i++){
					if(i > 0) companyMarks.append(",");
					companyMarks.append("?");
					dataList.add(companyCds[i]);
				}
				query.append("\n 	AND SM.COMPANY_CD IN(" + companyMarks.toString() + ") ");
			}
			
			query.append("\n 	AND SM.CATEGORY_CD = ? ");
			dataList.add(categoryCD);
			
			if(order.equals("isNew")){
				query.append("\n 		ORDER BY SM.UPDATE_DT DESC ");
			}else if(order.equals("isName")){
				query.append("\n 		ORDER BY SM.SERIES_NAME ASC   ");
			}else if(order.equals("isLevel")){
				query.append("\n        ORDER BY COM.CODE ASC          ");
			}else if(order.equals("root") || order.equals("")){
				query.append("\n 	GROUP BY CD.CODE_ORDER, SM.DISP_ORDER,  L1.CODE_ORDER, L2.CODE_ORDER,  CO.CODE_ORDER, SM.STUDY_CD, ");
				query.append("\n 	SM.DIVISION_CD, SM.CATEGORY_CD, CD.NAME, SM.SERIES_CD, SM.SERIES_NAME, SM.COMPANY_CD,");
				query.append("\n 	SM.LEVEL_CD1,SM.LEVEL_CD2,SM.SKIN_TYPE_CD, DV.USE_YN, SM.SMART_CLASS_YN,GPM.GROUP_CD ,PTM.NAME ,SM.UPDATE_DT,MBR.IMG_MAIN_COVER  ");
				query.append("\n 	ORDER BY SM.DISP_ORDER, L1.CODE_ORDER, L2.CODE_ORDER NULLS FIRST, CO.CODE_ORDER ");
			}
			
			rowset = select(query.toString(),dataList);
		
		} catch(Exception e){			
			logger.error(e);
		}
		return rowset;
	}
}
