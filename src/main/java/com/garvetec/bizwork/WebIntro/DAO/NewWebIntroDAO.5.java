package com.garvetec.bizwork.WebIntro.DAO;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.CommonUtil;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Book-list queries for one company and series or one user. Each method catches and logs its own
 * exceptions and returns whatever it has built so far.
 */
public class NewWebIntroDAO  extends ObjectDAO {

	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Returns the user's currently valid B2C books for the requested company and series as
	 * parallel "@^@" lists under book_list. On any failure the result is an empty object.
	 */
	public JSONObject getSelectUserBookListB2C(String user_rawid,HttpServletRequest req)
	{
		JSONObject tOBJ			= new JSONObject();
		JSONObject jobj			= new JSONObject();

		LinkedList<Object> rowset					= new LinkedList<Object>();
		LinkedList<Object> dataList				= new LinkedList<Object>();
		LinkedHashMap<Object, Object> temp		= new LinkedHashMap<Object, Object>();

		String sql												= "";
		String book_cd 										= "";
		String book_name 									= "";
		String company_cd 									= "";
		String level_name 									= "";
		String level_cd 										= "";
		String book_img 										= "";
		String is_new 											= "";

		try
		{
			// bub.start_dt and end_dt hold epoch milliseconds. SYSDATE minus 1970-01-01 gives
			// elapsed days as a fraction, and *24*60*60*1000 turns that into ms, so 1.5 days after
			// the epoch compares as 129600000. No time-zone shift is applied to SYSDATE. The GROUP
			// BY keeps one row per book when the user is in several classes.
			sql = "SELECT   book_name, bm.book_cd, update_yn, NVL (sm_level_cd, 5) sm_level_cd,          bm.disp_order, bm.smart_class_yn, cma.NAME level_name, bm.company_cd,          bm.series_cd, bm.cw_level_cd,          CASE             WHEN TRUNC (SYSDATE - sm.update_dt) <= 30                THEN 'Y'             ELSE 'N'          END is_new     FROM book_mst bm INNER JOIN series_mst sm ON bm.series_cd = sm.series_cd          INNER JOIN user_mst um ON um.rawid = ?          INNER JOIN class_user_link_mst clm ON clm.user_rawid = um.rawid          INNER JOIN class_mst cm ON cm.rawid = clm.class_rawid          LEFT JOIN code_mst cma          ON cma.CATEGORY = 'CW_LEVEL_CD' AND cma.code = bm.cw_level_cd          INNER JOIN tbl_b2c_user_book bub          ON bub.book_cd = bm.book_cd          AND um.rawid = bub.user_rawid        AND bub.start_dt <=                 (  SYSDATE                  - TO_DATE ('01-01-1970 00:00:00', 'DD-MM-YYYY HH24:MI:SS')                 )               * 24               * 60               * 60               * 1000        AND bub.end_dt >=                 (  SYSDATE                  - TO_DATE ('01-01-1970 00:00:00', 'DD-MM-YYYY HH24:MI:SS')                 )               * 24               * 60               * 60               * 1000        AND bub.user_book_status = '01'        AND bub.del_yn = 'N'    WHERE bm.del_yn = 'N' AND bm.company_cd = ? AND bm.series_cd = ? GROUP BY book_name,          bm.book_cd,          update_yn,          NVL (sm_level_cd, 5),          bm.disp_order,          bm.smart_class_yn,          cma.NAME,          bm.company_cd,          bm.series_cd,          bm.cw_level_cd,          sm.update_dt ORDER BY disp_order ASC, book_cd ASC ";


			// Binds follow the placeholders in text order: the user id in the USER_MST join first,
			// then company, then series.
			dataList.add(user_rawid);
			dataList.add(CommonUtil.voidNull(req.getParameter("companyCD")));
			dataList.add(CommonUtil.voidNull(req.getParameter("seriesCD")));

			rowset = select(sql, dataList);
			// Each field is joined into one "@^@"-separated string; the leading separator is cut off below
	  		for(int i=0; i < rowset.size(); i++ )
			{
				temp	= (LinkedHashMap<Object, Object>) rowset.get(i);

				book_cd			= book_cd + "@^@" + temp.get("book_cd");
				book_name		= book_name + "@^@" + temp.get("book_name");
				level_name		= level_name + "@^@" + temp.get("level_name");
				company_cd		= company_cd + "@^@" + temp.get("company_cd");
				String le			= (String)temp.get("cw_level_cd");
				// Drops the first character of cw_level_cd. A null code throws here, and the catch
				// then discards the whole list.
				level_cd			= level_cd + "@^@" + le.substring(1);
				book_img			= book_img + "@^@http://203.0.113.10/data/img/"+temp.get("company_cd")+"_"+temp.get("series_cd")+"_"+temp.get("book_cd")+".jpg";
				// is_new is TRUNC of the days since the series update, so 30.9 days truncates to
				// 30 and still gives 'Y'.
				is_new				= is_new + "@^@" + temp.get("is_new");

     		}

  			// With no rows the joined strings are empty and substring(3) throws. The catch logs it
  			// and jobj comes back without book_list.
  			tOBJ.put("book_cd", book_cd.substring(3));
  			tOBJ.put("book_name", book_name.substring(3));
  			tOBJ.put("level_name", level_name.substring(3));
  			tOBJ.put("company_cd", company_cd.substring(3));
  			tOBJ.put("level_cd", level_cd.substring(3));
  			tOBJ.put("book_img", book_img.substring(3));
  			tOBJ.put("is_new", is_new.substring(3));

  			jobj.put("book_list",tOBJ);
		} catch(Exception e) {
			logger.error(e);
		}
		return jobj;
	}

	/**
	 * Lists every undeleted book in the requested company and series, with its content study type,
	 * in the same parallel-list format.
	 */
	public JSONObject getSelectAcademyBookList(String user_rawid, HttpServletRequest req)
	{


		logger.info("getSelectAcademyBookList");

		JSONObject tOBJ			= new JSONObject();
		JSONObject jobj			= new JSONObject();

		LinkedList<Object> rowset					= new LinkedList<Object>();
		LinkedList<Object> dataList				= new LinkedList<Object>();
		LinkedHashMap<Object, Object> temp			= new LinkedHashMap<Object, Object>();
		StringBuilder query                           = new StringBuilder();

		String book_cd 										= "";
		String book_name 									= "";
		String company_cd 									= "";
		String level_name 									= "";
		String level_cd 										= "";

		String book_img 										= "";
		String is_new 											= "";
		String study_type 									= "";
		String series_cd = CommonUtil.voidNull(req.getParameter("seriesCD"));
		String companyCd = CommonUtil.voidNull(req.getParameter("companyCD"));

		AppConfig appconfig                     = AppConfig.getInstance();
		HttpSession session                     = req.getSession();

		String debug_nr                         = CommonUtil.objectNull(session.getAttribute("debug_session"));


		try
		{

		    // The inner DISTINCT collapses the one-row-per-content fan-out from CONTENTS_MST, and
		    // the outer query sorts the result. A book whose contents have different study types
		    // still appears once per study type.
		    query.append("\n  SELECT * FROM (     ");
		    query.append("\n  SELECT     ");
		    query.append("\n \t\tDISTINCT BOOK_NAME, ");
		    query.append("\n \t\tBOOK_CD, ");
		    query.append("\n \t\tUPDATE_YN,");
		    query.append("\n \t\tNVL (SM_LEVEL_CD, 5) SM_LEVEL_CD,");
		    query.append("\n \t\tBM.SMART_CLASS_YN ");
		    query.append("\n \t\t,CMA.NAME LEVEL_NAME ,BM.COMPANY_CD ,CMA.CODE, ");
		    query.append("\n        CASE WHEN TRUNC(SYSDATE - SM.CREATE_DT) <= 30 THEN 'Y' ELSE 'N' END IS_NEW ");
		    query.append("\n \t\t,BM.DISP_ORDER, COM.STUDY_TYPE ");
		    query.append("\n \t\tFROM BOOK_MST BM ");

		    // In debug sessions only the configured new-tool levels and categories are listed
		    if(debug_nr.equals("Y")){
             // Each config pair is joined with a comma, so one IN list covers both the nr and mid
             // levels, and the other covers both the nr and nl categories.
             String nr_cw_level_cd            = appconfig.getKeyValue("nr_cw_level_cd")+","+appconfig.getKeyValue("mid_cw_level_cd");
             String nr_category_cd            = appconfig.getKeyValue("nr_category_cd")+","+appconfig.getKeyValue("nl_category_cd");
	           query.append("\n \t\tINNER JOIN CODE_MST CMA ON CMA.CATEGORY = 'CW_LEVEL_CD' AND CMA.CODE = BM.CW_LEVEL_CD AND SUB_CODE IN ("+CommonUtil.getCommaList(nr_cw_level_cd.split(","))+") ");
             query.append("\n        INNER JOIN SERIES_MST SM ON BM.SERIES_CD = SM.SERIES_CD AND SM.CATEGORY_CD IN ("+CommonUtil.getCommaList(nr_category_cd.split(","))+") ");
		    }else{
		      query.append("\n \t\tINNER JOIN CODE_MST CMA ON CMA.CATEGORY = 'CW_LEVEL_CD' AND CMA.CODE = BM.CW_LEVEL_CD ");
              query.append("\n        INNER JOIN SERIES_MST SM ON BM.SERIES_CD = SM.SERIES_CD ");

		    }


		    query.append("\n \t\tINNER JOIN CONTENTS_MST COM ON COM.UNIT_LEVEL = BM.BOOK_CD ");
		    query.append("\n \t\tWHERE BM.COMPANY_CD = ? AND BM.SERIES_CD = ? AND BM.DEL_YN = 'N' ");
		    query.append("\n \t\t) ");
		    query.append("\n \t\tORDER BY DISP_ORDER ASC, BOOK_CD ASC ");


		    dataList.add(companyCd);
			  dataList.add(series_cd);

			  rowset = select(query.toString(), dataList);

	  		for(int i=0; i < rowset.size(); i++ )
			{
				temp	= (LinkedHashMap<Object, Object>) rowset.get(i);

				book_cd			= book_cd + "@^@" + temp.get("book_cd");
				book_name		= book_name + "@^@" + temp.get("book_name");
				level_name		= level_name + "@^@" + temp.get("level_name");
				company_cd		= company_cd + "@^@" + temp.get("company_cd");
				// CODE equals BM.CW_LEVEL_CD through the inner join, so it is never null here.
				String le			= (String)temp.get("code");
				level_cd			= level_cd + "@^@" + le.substring(1);
				// The image path uses the request's company and series; the WHERE clause makes
				// them equal to the row's values.
				book_img			= book_img + "@^@http://203.0.113.10/data/img/"+companyCd+"_"+series_cd+"_"+temp.get("book_cd")+".jpg";
				is_new				= is_new + "@^@" + temp.get("is_new");
				study_type			= study_type + "@^@" + temp.get("study_type");
			}
	  		// This guard keeps substring(3) from throwing on an empty result. With no rows, jobj
	  		// has no book_list.
	  		if(rowset.size()>0){
	    			tOBJ.put("book_cd", book_cd.substring(3));
	    			tOBJ.put("book_name", book_name.substring(3));
	    			tOBJ.put("level_name", level_name.substring(3));
	    			tOBJ.put("company_cd", company_cd.substring(3));
	    			tOBJ.put("book_img", book_img.substring(3));
	    			tOBJ.put("level_cd", level_cd.substring(3));
	    			tOBJ.put("is_new", is_new.substring(3));
	    			tOBJ.put("study_type", study_type.substring(3));
	    			jobj.put("book_list",tOBJ);

	  		}

		}catch(Exception e) {
			logger.error(e);
		}
		return jobj;
	}

    /**
     * Returns the raw rows, one per undeleted book with a level code. If the query fails, the
     * initial empty list is returned.
     */
    public LinkedList<Object> mobileAcademyBookList(String user_rawid, HttpServletRequest req)
    {
        LinkedList<Object> rowset                 = new LinkedList<Object>();
        LinkedList<Object> dataList               = new LinkedList<Object>();
        StringBuilder query						  = new StringBuilder();

        String series_cd = CommonUtil.voidNull(req.getParameter("seriesCD"));
        String companyCd = CommonUtil.voidNull(req.getParameter("companyCD"));

        try
        {

            query.append("\n  SELECT BOOK_NAME, BOOK_CD, UPDATE_YN,NVL (SM_LEVEL_CD, 5) SM_LEVEL_CD,BM.SMART_CLASS_YN ");
            query.append("\n \t\t,CMA.NAME LEVEL_NAME ,BM.COMPANY_CD ,CMA.CODE, ");
            query.append("\n        CASE WHEN TRUNC(SYSDATE - SM.CREATE_DT) <= 30 THEN 'Y' ELSE 'N' END IS_NEW, BM.SERIES_CD ");
            query.append("\n \t\tFROM BOOK_MST BM ");
            query.append("\n \tINNER JOIN CODE_MST CMA ON CMA.CATEGORY = 'CW_LEVEL_CD' AND CMA.CODE = BM.CW_LEVEL_CD ");
            query.append("\n    INNER JOIN SERIES_MST SM ON BM.SERIES_CD = SM.SERIES_CD ");
            query.append("\n \tWHERE BM.COMPANY_CD = ? AND BM.SERIES_CD = ? AND BM.DEL_YN = 'N' ");
            query.append("\n \tORDER BY BM.DISP_ORDER ASC, BOOK_CD ASC ");

            dataList.add(companyCd);
            dataList.add(series_cd);

            rowset = select(query.toString(), dataList);

        }catch(Exception e) {
            logger.error(e);
        }

        return rowset;
    }

	/**
	 * Lists the user's books, limited to the levels and categories of the new tools the academy
	 * has enabled.
	 */
	public LinkedList<Object> mobileGetSelectUserBookList(String academy_rawid,String user_rawid, HttpServletRequest req)
	{
		LinkedList<Object> rowset					= new LinkedList<Object>();
		LinkedList<Object> dataList				= new LinkedList<Object>();
		StringBuilder query						= new StringBuilder();
		HttpSession session			     		= req.getSession();

		AppConfig appconfig           		  	= AppConfig.getInstance();

		String nr_use                 		  	= CommonUtil.objectNull(session.getAttribute("nr_use"));
		String nl_use                 		  	= CommonUtil.objectNull(session.getAttribute("nl_use"));
		String mid_nr_use                 	  	= CommonUtil.objectNull(session.getAttribute("mid_nr_use"));
		String mid_nl_use                 	  	= CommonUtil.objectNull(session.getAttribute("mid_nl_use"));

	    String nrNewTool						= getUseNewTool(academy_rawid, nr_use);
	    String nlNewTool						= getUseNewTool(academy_rawid, nl_use);
	    String midNrNewTool						= getUseNewTool(academy_rawid, mid_nr_use);
	    String midNlNewTool						= getUseNewTool(academy_rawid, mid_nl_use);

	    String study_type						= "";
	    String cw_level_cd						= "";
	    String category_cd						= "";

	    // Collect the level, study type and category codes of every new tool the academy uses
	    if(nrNewTool.equals("Y")||nlNewTool.equals("Y")){

	        cw_level_cd= appconfig.getKeyValue("nr_cw_level_cd");

	    }
	    if(midNrNewTool.equals("Y")||midNlNewTool.equals("Y")){
	        // The comma is added only after an existing value, so the list never starts with one.
	        // When no tool is enabled the strings stay empty, and split(",") yields one empty
	        // element.
	        if(cw_level_cd.length()>0){
	            cw_level_cd += ",";
	        }
	        cw_level_cd = cw_level_cd.concat(appconfig.getKeyValue("mid_cw_level_cd"));
	    }

	    if(nrNewTool.equals("Y")||midNrNewTool.equals("Y")){

	        study_type= appconfig.getKeyValue("nr_study_type");
	        category_cd  = appconfig.getKeyValue("nr_category_cd");

	    }
	    if(nlNewTool.equals("Y")||midNlNewTool.equals("Y")){
            if(study_type.length()>0){
                study_type += ",";
            }
            study_type = study_type.concat(appconfig.getKeyValue("nl_study_type"));
            if(category_cd.length()>0){
                category_cd += ",";
            }
            category_cd = category_cd.concat(appconfig.getKeyValue("nl_category_cd"));
        }



		try
		{
			// Every academy id but this one lists the books assigned to the user's classes.
			if(!academy_rawid.equals("5185"))
			{
				query.append("\n SELECT BOOK_NAME, BOOK_CD, UPDATE_YN, NVL (SM_LEVEL_CD, 5) SM_LEVEL_CD, ");
				query.append("\n \t\tBM.DISP_ORDER, BM.SMART_CLASS_YN ,CMA.NAME LEVEL_NAME ,BM.COMPANY_CD ,BM.SERIES_CD, BM.CW_LEVEL_CD,");
                query.append("\n        CASE WHEN TRUNC(SYSDATE - SM.UPDATE_DT) <= 30 THEN 'Y' ELSE 'N' END IS_NEW ");
				query.append("\n \t\tFROM BOOK_MST BM ");
				query.append("\n        INNER JOIN SERIES_MST SM ON BM.SERIES_CD = SM.SERIES_CD AND SM.DEL_YN = 'N' ");
				query.append("\n            AND  SM.CATEGORY_CD IN ("+CommonUtil.getCommaList(category_cd.split(","))+") ");
				query.append("\n \t\tINNER JOIN USER_MST UM ON UM.RAWID = ? ");
				query.append("\n \t\tINNER JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID = UM.RAWID ");
				query.append("\n \t\tINNER JOIN CLASS_MST CM ON CM.RAWID = CLM.CLASS_RAWID ");
				query.append("\n\t\tLEFT JOIN CODE_MST CMA ON CMA.CATEGORY = 'CW_LEVEL_CD' AND CMA.CODE = BM.CW_LEVEL_CD ");
				query.append("\n \t\tINNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.BOOK_RAWID = BM.RAWID ");
				// Class link dates are compared with SYSDATE directly, unlike the
				// epoch-millisecond dates in tbl_b2c_user_book.
				query.append("\n \t\t\tAND CBM.START_DT <= SYSDATE AND CBM.END_DT >= SYSDATE AND CBM.CLASS_RAWID = CM.RAWID ");
				query.append("\n \t\t WHERE BM.DEL_YN = 'N' ");
				query.append("\n   AND BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN ("+CommonUtil.getCommaList(cw_level_cd.split(","))+")) and BM.COMPANY_CD NOT IN ('MT','IV')");
				// Grouping keeps one row per book when the user reaches it through several
				// classes.
				query.append("\n \t\tGROUP BY BOOK_NAME, BOOK_CD,UPDATE_YN,NVL (SM_LEVEL_CD, 5),BM.DISP_ORDER, BM.SMART_CLASS_YN ,CMA.NAME ,BM.COMPANY_CD ,BM.SERIES_CD,BM.CW_LEVEL_CD,SM.UPDATE_DT");
				query.append("\n \t\tORDER BY BOOK_NAME ");

        dataList.add(user_rawid);

        rowset = select(query.toString(), dataList);

			}else{

			    // This academy lists the books the user holds as B2C purchases
			    query.append("\n SELECT BOOK_NAME, BOOK_CD, UPDATE_YN, NVL (SM_LEVEL_CD, 5) SM_LEVEL_CD, ");
                query.append("\n \t\tBM.DISP_ORDER, BM.SMART_CLASS_YN ,CMA.NAME LEVEL_NAME ,BM.COMPANY_CD ,BM.SERIES_CD, BM.CW_LEVEL_CD,");
                query.append("\n        CASE WHEN TRUNC(SYSDATE - SM.UPDATE_DT) <= 30 THEN 'Y' ELSE 'N' END IS_NEW, ");
                query.append("\n        CASE");
                // IS_NEW_TOOL marks rows whose series category belongs to an enabled new tool.
                // CATEGORY_CD is in the GROUP BY so the flag is kept per row.
                query.append("\n        WHEN CATEGORY_CD IN ("+CommonUtil.getCommaList(category_cd.split(","))+") THEN 'Y'");
                query.append("\n        ELSE 'N'");
                query.append("\n        END IS_NEW_TOOL ");
                query.append("\n \t\tFROM BOOK_MST BM ");
                query.append("\n        INNER JOIN SERIES_MST SM ON BM.SERIES_CD = SM.SERIES_CD ");
                query.append("\n \t\tINNER JOIN");
                query.append("\n \t\t(SELECT DISTINCT sm.rawid SERIES_RAWID,sm.SERIES_NAME,BM.RAWID FROM ");
                query.append("\n \t\tuser_mst um INNER JOIN academy_mst am  ON am.rawid = um.academy_rawid INNER JOIN  ");
                query.append("\n \t\tproduct_group_mst pg  ON pg.product_group_cd = am.product_group_cd  INNER JOIN product_mst pm ON pm.rawid = pg.product_rawid INNER JOIN  ");
                query.append("\n\t\tproduct_link_mst pl ON pl.product_rawid = pm.rawid INNER JOIN  ");
                // This uses the same epoch-millisecond validity window as the B2C list.
                query.append("\n \t    tbl_b2c_user_book bub  ON bub.user_rawid = ? AND bub.start_dt <=  (SYSDATE-TO_DATE('01-01-1970 00:00:00','DD-MM-YYYY HH24:MI:SS'))*24*60*60*1000 AND  ");
                query.append("\n \t\tbub.end_dt >= (SYSDATE-TO_DATE('01-01-1970 00:00:00','DD-MM-YYYY HH24:MI:SS'))*24*60*60*1000 AND bub.user_book_status = '01' AND bub.del_yn = 'N'  ");
                query.append("\n \t\tINNER JOIN book_mst bm ON bm.book_cd = bub.book_cd AND bm.del_yn = 'N'  ");
                query.append("\n \t\tINNER JOIN series_mst sm ON sm.rawid = pl.series_rawid AND sm.del_yn = 'N' AND sm.study_cd <> 'SH'");
                query.append("\n \t\tAND sm.series_cd = bm.series_cd LEFT OUTER JOIN (SELECT 'BE' company_cd, SUM (buy_num) buy_count,CASE WHEN SUM (buy_num) >= 3 THEN 'Y' ELSE 'N' END AS use_yn FROM  ");
                query.append("\n        be_dvd_trx bd WHERE apply_month = TO_CHAR (SYSDATE, 'yyyymm')  AND pay_yn = 'Y') dv ON dv.company_cd = sm.company_cd WHERE um.rawid =? )");
				query.append("\n \t\tUSM ON USM.RAWID = BM.RAWID INNER JOIN USER_MST UM ON UM.RAWID = ?");
				query.append("\n \t\tLEFT JOIN CODE_MST CMA ON CMA.CATEGORY = 'CW_LEVEL_CD' AND CMA.CODE = BM.CW_LEVEL_CD  ");
				query.append("\n \t\tINNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.BOOK_RAWID = BM.RAWID   ");
				query.append("\n        AND CBM.START_DT <= SYSDATE AND CBM.END_DT >= SYSDATE WHERE BM.DEL_YN = 'N'");
				// This path filters on a fixed set of level sub-codes rather than the configured
				// ones.
				query.append("\n \t\tAND BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN ('K1','E1','E2','M1','H1','U1')) and BM.COMPANY_CD NOT IN ('MT','IV')");
				query.append("\n \t\tGROUP BY BOOK_NAME, BOOK_CD,UPDATE_YN,NVL (SM_LEVEL_CD, 5),BM.DISP_ORDER, BM.SMART_CLASS_YN ,CMA.NAME ,BM.COMPANY_CD ,BM.SERIES_CD,BM.CW_LEVEL_CD,SM.UPDATE_DT,CATEGORY_CD ORDER BY BOOK_NAME  ");

				// There are three binds in text order: bub.user_rawid and um.rawid inside the
				// subquery, then the outer USER_MST join. All take the same user id.
				dataList.add(user_rawid);
				dataList.add(user_rawid);
				dataList.add(user_rawid);

				rowset = select(query.toString(), dataList);

			}

		} catch(Exception e) {
			logger.error(e);
		}

		return rowset;
	}
}
