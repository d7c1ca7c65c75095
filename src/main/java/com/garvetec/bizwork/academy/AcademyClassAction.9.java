package com.garvetec.bizwork.academy;

import GarveTec.Base.DBAPI.DBHandler.DAS2;
import GarveTec.Base.DBAPI.DBHandler.DBRecord;
import GarveTec.Base.DBAPI.Util.IHashMap;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.control.Command;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.Exception_Error_Print;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

public class AcademyClassAction extends ObjectDAO implements Command {

    String  err_file = "com.mit.smeng.academy.AcademyClassAction.java";
    protected DAS3 das3 = null;
    protected Connection conn = null;

    /**
        @sql ====================================================
        [sql 정보] 학습 단계 정보가져오기
        @query
            select	sm.study_type, sm.study_step_cd, default_yn, cm.description name,
                    SUM (DECODE (cm2.study_step_cd, NULL, 0, 1)) over (PARTITION BY sm.study_type) rs, 
                    decode(cm2.study_step_cd, null, 'N', 'Y') studystep
            from	study_made_mst sm
                    inner join code_mst cm on cm.category = 'STUDY_STEP_CD' and code = sm.study_step_cd
                    left outer join class_made_mst cm2 on cm2.class_rawid = :class_rawid and cm2.study_type = sm.study_type
                                                        and cm2.study_step_cd = sm.study_step_cd
            where	sm.study_type = :study_cd
            order 	by sm.study_order
        =========================================================
    */
    public void getStudyStep(DAS2 das, HttpServletRequest req, HashMap<String, ArrayList<String>> studyMadeLog) {
    	String	sql = "";
    	IHashMap columnMap = new IHashMap();
    	String studyCD = req.getParameter("studyList");
    	String prevStudyCD = req.getParameter("prevStudyCD");
    	String class_rawid = (req.getParameter("class_rawid") == null ? "0" : req.getParameter("class_rawid"));
        
    	String[] studyStepVal = req.getParameterValues("chk_stusyStep");
    	ArrayList<String> tmp = new ArrayList<String>();
    	if (studyStepVal != null) {
    		for (int i=0; i<studyStepVal.length; i++) {
    			if (!studyStepVal[i].equals(""))
    				tmp.add(studyStepVal[i]);
    		}
    	}
    	if (studyStepVal != null)
    		studyMadeLog.put(prevStudyCD, tmp);
    	
sql = "select * /* use:web; location:" + getClass().getName() + " */ from ( " +
"select sm.study_type, sm.study_step_cd, default_yn, cm.description name, " +
"SUM (DECODE (cm2.study_step_cd, NULL, 0, 1)) OVER (PARTITION BY sm.study_type) rs, " +
"decode(cm2.study_step_cd, null, 'N', 'Y') studystep  " +
"from study_made_mst sm " +
"inner join code_mst cm on cm.category = 'STUDY_STEP_CD' and code = sm.study_step_cd " +
"left outer join class_made_mst cm2 on cm2.class_rawid = :class_rawid and cm2.study_type = sm.study_type " +
"and cm2.study_step_cd = sm.study_step_cd " +
"where sm.study_type = :study_cd " +
"order by sm.study_order ) ";
        columnMap.put("class_rawid", class_rawid);
        columnMap.put("studyCD", studyCD);
        try {
        	das.select("getStudyStep",sql,columnMap);
        } catch (Exception e) {
        	System.out.println(sql);
            Exception_Error_Print.error_print(e, err_file, "getStudyStep");
        }
    }
    
    /**
        @sql ====================================================
        [sql 정보] 수강설정 변경사항 저장
        @query
                - 기존 클래스 수강설정 전부 삭제
                - 변경해야할 모든 수강설정 다시 insert
        =========================================================
    */
    public void saveStudyMade(DAS2 das, HttpServletRequest req, int class_rawid, HashMap<String, ArrayList<String>> studyMadeLog, String user_rawid, String user_type) {
    	String 	sql = "";
    	String 	prevStudyCD = req.getParameter("prevStudyCD");
    	String[] studyStepVal = req.getParameterValues("chk_stusyStep");
    	ArrayList<String> tmp = new ArrayList<String>();
    	ArrayList<String> tmpMap = new ArrayList<String>();
    	IHashMap columnMap = new IHashMap();
    	
    	int madeRawid = 0;
    	
    	if (req.getParameter("class_rawid") != null && !req.getParameter("class_rawid").equals("")) {
    		class_rawid = Integer.parseInt(req.getParameter("class_rawid"));
    	}
    	if (studyStepVal != null) {
    		for (int i=0; i<studyStepVal.length; i++) {
    			if (!studyStepVal[i].equals(""))
    				tmp.add(studyStepVal[i]);
    		}
    	}
		
    	studyMadeLog.put(prevStudyCD, tmp);
    	
		try {
			if (class_rawid != 0 && studyMadeLog != null) {

				das.beginTrans();
				
				// 1. 기 존재하던 수강 설정 삭제
				sql = "delete from class_made_mst where class_rawid = " + class_rawid;
				das.execute("deleteStudyMade",sql,tmpMap);
				
				// 2. 변경해야할 수강 설정 insert
				Iterator<String> iterator = studyMadeLog.keySet().iterator();
				//2-1. trx에 insert
				sql = "select seq_class_made_trx.nextval trxRawid from dual ";
				das.select("getRawid",sql,columnMap);
				das.next("getRawid");
				madeRawid = das.getRecord("getRawid").getInt("TRXRAWID"); 
		
				sql = "insert into class_made_trx " +
		                "(RAWID, CLASS_RAWID, CREATE_DT, CREATED_BY, USER_TYPE)" +
				        "values (?, ?, sysdate, ?, ?) ";
				tmpMap.clear();
				tmpMap.add(Integer.toString(madeRawid));
				tmpMap.add(Integer.toString(class_rawid));
				tmpMap.add(user_rawid);
				tmpMap.add(user_type);
				
				das.execute("madeTrx",sql,tmpMap);
				
				while (iterator.hasNext()) {
					String tempStudyCD = iterator.next();
					if (studyMadeLog.get(tempStudyCD) == null)
						continue;
					ArrayList <String> tempStep = studyMadeLog.get(tempStudyCD);
					for (int i=0; i<tempStep.size(); i++) {
						ArrayList<String> stepList = new ArrayList<String>();
						sql = "insert into class_made_mst " +
			                      "(RAWID, CLASS_RAWID, STUDY_TYPE, STUDY_STEP_CD, CREATE_DT)" +
	                              "values (seq_class_made_mst.nextval, ?, ?, ?, sysdate) ";
						stepList.add(Integer.toString(class_rawid));
						stepList.add(tempStudyCD);
						stepList.add(tempStep.get(i));
						
						das.execute("insertStepMst",sql,stepList);
						
						stepList.clear();

						sql = "insert into class_made_item_trx " +
			                      "(RAWID, CLASS_MADE_TRX_RAWID, STUDY_TYPE, STUDY_STEP_CD, CREATE_DT)" +
	                              "values (seq_class_made_item_trx.nextval, ?, ?, ?, sysdate) ";
						stepList.add(Integer.toString(madeRawid));
						stepList.add(tempStudyCD);
						stepList.add(tempStep.get(i));
						
						das.execute("insertItemTrx",sql,stepList);
					}
				}
				
				das.commit();
			}
		} catch (Exception e) {
			try {
                das.rollback();
            } catch (Exception err) {
                System.out.println(err);
                System.out.println("DAS Rollback Error");
            }
            Exception_Error_Print.error_print(e, err_file, "saveStudyMade");
		}
		das.close();
		
    }    
    
    /**
        @sql ====================================================
        [sql 정보] 수강설정 정보 가져오기
        =========================================================
    */
    public HashMap<String, ArrayList<String>> getStudyLog(DAS2 das, HttpServletRequest req) {
    	String class_rawid = req.getParameter("class_rawid");
    	HashMap<String, ArrayList<String>> studyMadeLog = new HashMap<String, ArrayList<String>>();
    	IHashMap columnMap = new IHashMap();
    	DBRecord row = null;
    	String sql = "";
    	sql = "select * /* use:web; location:" + getClass().getName() + " */ from ( " +
"select cm.class_rawid, cm.study_type, cm.study_step_cd, sm.study_order " +
"from class_made_mst cm " +
"inner join study_made_mst sm on sm.study_type = cm.study_type and sm.study_step_cd = cm.study_step_cd " +
"where class_rawid = :class_rawid order by cm.study_type, sm.study_order ) ";
		
		try {
			columnMap.put("class_rawid", class_rawid);
			das.select("getStudyLog",sql,columnMap);
			String tempStudyCD = "";
			ArrayList<String> tempStep1 = new ArrayList<String>();
	    	while (das.next("getStudyLog")) {
	    		row = das.getRecord("getStudyLog");
	    		if (tempStudyCD.equals(""))
	    			tempStudyCD = row.getValue("STUDY_TYPE");
	    		if (!tempStudyCD.equals(row.getValue("STUDY_TYPE"))) {
	    			ArrayList<String> tempStep2 = new ArrayList<String>();
	    			for (int i=0; i<tempStep1.size(); i++) {
	    				tempStep2.add(tempStep1.get(i));
	    			}
	    			studyMadeLog.put(tempStudyCD, tempStep2);
	    			tempStudyCD = row.getValue("STUDY_TYPE");
	    			tempStep1.clear();
	    		}
	    		tempStep1.add(row.getValue("STUDY_STEP_CD"));
	    	}
	    	studyMadeLog.put(tempStudyCD, tempStep1);
		} catch (Exception e) {
			Exception_Error_Print.error_print(e, err_file, "getStudyLog");
		}

    	return studyMadeLog;
    }
    
    /**
        @sql ====================================================
        [sql 정보] 학급편성 학급목록
        [sql 정보] 학급편성 학급정보
        @query
            SELECT * FROM ( 
			    SELECT DISTINCT CM.RAWID, TM.NAME, CM.CLASS_NAME, CM3.CODE GRADE_CD, CM3.DESCRIPTION GRADE_NAME  
			        FROM CLASS_MST CM  
				        LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID      
				        LEFT JOIN CODE_MST CM3 ON CM3.CATEGORY = 'GRADE_CD' AND CM3.CODE = CM.GRADE_CD 
				        LEFT JOIN TUTOR_MST TM ON TM.ACADEMY_RAWID = " + academy_rawid + " AND TM.RAWID = CM.TUTOR_RAWID AND TM.TUTOR_STATUS_CD = '01'  
				    WHERE CM.ACADEMY_RAWID = " + academy_rawid + " AND CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = 'NC'      

                ===============================학급명순 정렬===============================
					ORDER BY CM.CLASS_NAME, CM3.CODE )
			    ===================================================================


                ===============================강사명순 정렬===============================
                	ORDER BY TM.NAME )
                ===================================================================


                ===============================학년별 정렬===============================
                	ORDER BY CM3.CODE )
                ===================================================================


    	        AND TM.RAWID = "+ rawid +"
        =========================================================
    */
    public void classList_2(DAS2 das, HttpServletRequest req, String user_type, String rawid, String academy_rawid, String class_rawid,String query_id){
    	String tab_cmd = CommonUtil.voidNull(req.getParameter("tab_cmd"));
    	String view_cmd = CommonUtil.voidNull(req.getParameter("view_cmd"));
    	
    	// 여러 특정 학급번호가 넘어온 경우 따로 처리
    	String check_class_rawid = "";
    	if (req.getParameterValues("check_class_rawid") != null) {
    		check_class_rawid = CommonUtil.getCommaListInt(req.getParameterValues("check_class_rawid"));
    	}
    	
		Calendar now = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		try{
			das3 = new DAS3(AppConfig.getInstance().getDBName());
			
			String db_class_rawid = "";
			
			StringBuffer query = new StringBuffer(32);
			if(query_id.equals("list")){
				
				query.append("/* use:WEB; method-name:"+ this.getClass().getName() +"학급편성 > 학급목록*/");
			   	query.append("\n SELECT * FROM ( ");
			   	query.append("\n        SELECT DISTINCT CM.RAWID, TM.NAME, CM.CLASS_NAME, CM3.CODE GRADE_CD, CM3.DESCRIPTION GRADE_NAME ");
			   	query.append("\n \t      FROM CLASS_MST CM ");
			   	query.append("\n\t LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID  ");
			   	query.append("\n\t LEFT JOIN CODE_MST CM3 ON CM3.CATEGORY = 'GRADE_CD' AND CM3.CODE = CM.GRADE_CD ");
			   	query.append("\n\t LEFT JOIN TUTOR_MST TM ON TM.ACADEMY_RAWID = " + academy_rawid + " AND TM.RAWID = CM.TUTOR_RAWID AND TM.TUTOR_STATUS_CD = '01' ");
			   	query.append("\n\t     WHERE CM.ACADEMY_RAWID = " + academy_rawid + " AND CM.DEL_YN = 'N' AND CM.CLASS_KIND_CD = 'NC' ");
			   	
			   	if(user_type.equals("T") && (tab_cmd.equals("") || tab_cmd.equals("t1") )){
			   		query.append("\n\tAND TM.RAWID = "+ rawid );
			   	}
			   	
			   	if(tab_cmd.equals("a1")){
			   		query.append("\n ORDER BY CM3.CODE )"); // 학년순
			   	}else if(tab_cmd.equals("a2")){
	    	        query.append("\n ORDER BY TM.NAME )"); // 강사순
			   	}else{
	    	        query.append("\n ORDER BY CM.CLASS_NAME, CM3.CODE )"); // 학급명순
			   	}
				
				LinkedList classList = das3.select(conn, query.toString(), null);
	        	if(classList.size() > 0){

					LinkedHashMap temp = new LinkedHashMap();
	        		temp = (LinkedHashMap)classList.get(0);
	        		db_class_rawid = temp.get("rawid").toString();
	        	}
	        	
	        	if(class_rawid == null || class_rawid.equals("")){
					class_rawid = db_class_rawid;
	        	}
	        	
	        	req.setAttribute("classList", classList);
			}
			
			if(query_id.equals("info")){
				
				query.setLength(0);

				query.append("/* use:WEB; method-name:"+ this.getClass().getName() +"학급편성 > 학급정보*/");
				query.append("\n    select distinct cm.rawid, cm.class_name, replace(LISTAGG(um.name,',') WITHIN GROUP (ORDER BY ROWNUM) over(partition by cm.rawid),',','<br>') name, cm1.code study_cd, cm1.name study_name, ");
				query.append("\n    cm2.code dic_cd, cm2.name dic_name, cm3.code grade_cd, cm3.description grade_name, ");
				query.append("\n    tm.rawid tutor_rawid, nvl(tm.name, '') tutor_name, cm.description, CM.HOMEWORK_DISPLAY_PERIOD, cm.default_study_made, cm.detail_study_made, cnt1.company_cnt,cnt2.book_cnt, ");
				query.append("\n\t COUNT(um.name) OVER (PARTITION BY CM.RAWID) USER_COUNT, CNT1.COMPANY_NAME, CNT3.BOOK_NAME  ");
				query.append("\n    from class_mst cm ");
				query.append("\n    left join class_user_link_mst cu on cu.class_rawid = cm.rawid ");
				query.append("\n    left join user_mst um on um.rawid = cu.user_rawid and um.academy_rawid = cm.academy_rawid ");
				query.append("\n    left join code_mst cm1 on cm1.category = 'LC_STUDY_CD' and cm1.code = cm.lc_study_cd ");
				query.append("\n    left join code_mst cm2 on cm2.category = 'DICTATION_LEVEL_CD' and cm2.code = cm.dictation_level_cd ");
				query.append("\n    left join code_mst cm3 on cm3.category = 'GRADE_CD' and cm3.code = cm.grade_cd ");
				query.append("\n    left join tutor_mst tm on tm.academy_rawid = "+ academy_rawid +" and tm.rawid = cm.tutor_rawid and tm.tutor_status_cd = '01' ");
				query.append("\n    left join (select count(company_cd) company_cnt ,class_rawid ");
				query.append("\n    , LISTAGG(NAME, ',') WITHIN GROUP (ORDER BY NAME) COMPANY_NAME ");
				query.append("\n    from ( ");
				query.append("\n\t\t  select B.company_cd, a.class_rawid, C.NAME from CLASS_BOOK_LINK_MST a, BOOK_MST b, PARTNER_MST C, ");
				query.append("\n\t\t\t( ");
				query.append("\n\t\t  \tSELECT BM.RAWID ");
				query.append("\n \t\t\tFROM ACADEMY_MST AM ");
				query.append("\n \t\t\tINNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD ");
				query.append("\n \t\t\tAND GM.DEL_YN = 'N' ");
				query.append("\n \t\t\tINNER JOIN PRODUCT_MST PM2 ON PM2.RAWID = GM.PRODUCT_RAWID ");
				query.append("\n \t\t\tAND PM2.DEL_YN = 'N' ");
				query.append("\n \t\t\tINNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = GM.PRODUCT_RAWID ");
				query.append("\n \t\t\tINNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = 'N' ");
				query.append("\n \t\t\tAND SM.REG_YN = 'Y' ");
				query.append("\n \t\t\tINNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N' ");
				query.append("\n \t\t\tAND BM.CW_YN = 'Y' ");
				query.append("\n \t\t\tWHERE AM.RAWID = " + academy_rawid + " ");
				query.append("\n \t\t\t) D ");
				query.append("\n\t\t  where  END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
				query.append("\n\t\t  and  A.BOOK_RAWID=b.rawid ");
				query.append("\n \t\t  AND A.BOOK_RAWID = D.RAWID ");
				query.append("\n\t\t  AND C.COMPANY_CD = B.COMPANY_CD ");
				query.append("\n\t\t  and a.academy_rawid = " + academy_rawid);
				query.append("\n\t\t  AND C.SELECT_YN = 'Y' ");
				query.append("\n\t\t  group by B.company_cd, A.class_rawid, C.NAME ");
				query.append("\n\t\t  ) group by class_rawid) cnt1 on cnt1.class_rawid=cm.rawid ");
				query.append("\n\tleft join (select count(book_name) book_cnt ,class_rawid from ( ");
				query.append("\n\t\t  select book_name, a.class_rawid from CLASS_BOOK_LINK_MST a, BOOK_MST b ");
				query.append("\n\t\t   where  END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
				query.append("\n\t\t  and  A.BOOK_RAWID=b.rawid ");
				query.append("\n\t\t  and a.academy_rawid = " + academy_rawid);
				query.append("\n\t\t  group by book_name, class_rawid ");
				query.append("\n\t\t  ) group by class_rawid) cnt2 on cnt2.class_rawid = cm.rawid ");
				query.append("\n \tLEFT JOIN ( ");
				query.append("\n \tSELECT CLASS_RAWID, ");
				query.append("\n \tLISTAGG(BOOK_NAME, ', ') WITHIN GROUP (ORDER BY BOOK_NAME) BOOK_NAME ");
				query.append("\n \tFROM ( ");
				query.append("\n \tselect * from ( ");
				query.append("\n \tSELECT row_number() over(partition by class_rawid order by book_name) as rn, BOOK_NAME, A.CLASS_RAWID  ");
				query.append("\n \tFROM CLASS_BOOK_LINK_MST A, BOOK_MST B ");
				query.append("\n \tWHERE  END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') ");
				query.append("\n \tAND  A.BOOK_RAWID=B.RAWID ");
				query.append("\n \tAND A.ACADEMY_RAWID = " + academy_rawid);
				query.append("\n \tGROUP BY BOOK_NAME, CLASS_RAWID ");
				query.append("\n \t) where rn <= 5 ");
				query.append("\n \t) GROUP BY CLASS_RAWID   ");
				query.append("\n \t) CNT3 ON CNT3.CLASS_RAWID = CM.RAWID ");
				query.append("\n    where cm.academy_rawid = "+ academy_rawid +" and cm.del_yn = 'N' and cm.class_kind_cd = 'NC' ");
			   	if(user_type.equals("T") && (tab_cmd.equals("") || tab_cmd.equals("t1") )){
			   		query.append("\n and tm.rawid = "+ rawid );
			   	}
			   	
			   	if(!check_class_rawid.equals("")){
			   		class_rawid = check_class_rawid;
			   	}
			   	
			   	if(class_rawid != null && !class_rawid.equals("all")){
			   		query.append("\n and cm.rawid in ("+ CommonUtil.getCommaListInt(class_rawid.trim().split("\\s*,\\s*")) +")");
			   	}
			   	
			   	if(tab_cmd.equals("a1")){
			   		query.append("\n ORDER BY CM3.CODE "); // 학년순
			   	}else if(tab_cmd.equals("a2")){
	    	        query.append("\n ORDER BY tutor_name "); // 강사순
			   	}else{
	    	        query.append("\n ORDER BY CM.CLASS_NAME, CM3.CODE "); // 학급명순
			   	}
			   	
		        LinkedList classInfo = das3.select(conn, query.toString(), null);
		        req.setAttribute("classInfo", classInfo);
		        req.setAttribute("homework_chk", req.getParameter("homework_chk"));
			}
			req.setAttribute("db_class_rawid", class_rawid);
		}catch(Exception e){
    		Exception_Error_Print.error_print(e,this.getClass().getName(), "classList");
		}
	}
}
