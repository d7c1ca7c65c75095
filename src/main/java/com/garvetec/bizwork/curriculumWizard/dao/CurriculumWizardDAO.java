/*
 * Serves a curriculum wizard by building SQL over the curriculum, code, book, product and class
 * tables, running it through the inherited select/execute or the das field, and returning row
 * lists or JSONObjects whose values are comma- or delimiter-joined strings. Most read methods take
 * their filters straight from the HttpServletRequest, log any exception and return whatever JSON
 * wrapper exists at that point. insertCurriculum takes a sequence value, inserts a CLASS_MST row
 * and then calls curriClassBookLink, which replaces that class's book links from "group_book"
 * tokens. getBookCd and CurriBookGroupRawidToBookRawid produce the pairs and tokens those steps
 * consume. getDisableCd and getStep3DisableCd share the FROM clause from getQuery and flatten
 * their rows with getRowSet.
 */
package com.garvetec.bizwork.curriculumWizard.dao;

import com.garvetec.bizwork.academy.dao.NewClassDAO;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.CommonUtil;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * <pre>
 * com.garvetec.bizwork.curriculumWizard.dao
 * CurriculumWizardDAO.java
 * </pre>
 *
 * @description : ----------------------------------------
 * 1. 패키지 역활 : 커리큘럼마법사
 * ----------------------------------------
 */
public class CurriculumWizardDAO extends ObjectDAO 
{
    /**
     * Named after the runtime class. Most catch blocks below write only the exception object here,
     * so the failing SQL is not recorded on those paths.
     */
    private Logger logger = Logger.getLogger(this.getClass());
	/**
	 * Passes no DAS3 or connection to the parent. Several later methods assign a new DAS3 to the
	 * das field before they query, so they do not depend on what this constructor leaves there.
	 */
	public CurriculumWizardDAO() {

	}

    /**
     * Hands the shared DAS3 and Connection to ObjectDAO so that select, execute and batchInsert
     * run on them. The conn passed to the rollback calls in insertBook and curriClassBookLink is
     * the one given here.
     */
    public CurriculumWizardDAO(DAS3 das, Connection conn) {
        super(das, conn);
    }

	/**
	 * @param academy_rawid
	 * @param req
	 * @return
     * @description : 커리션룸에 추천커리큘럼 조회>>알아보기
	 */
	public JSONObject getRecommendCurriculumBookList(String academy_rawid,HttpServletRequest req, String curri_category_cd, String param_curri_level_cd)
	{
		// query_data collects bind values in the same order the ? marks are appended. Each
		// optional clause below adds its value right after its mark, so adding a clause without
		// its value shifts every later bind.
		LinkedList query_data = new LinkedList();
        LinkedList query_data2 = new LinkedList();
        LinkedList rowset = new LinkedList();
        LinkedList rowset2 = new LinkedList();
		LinkedHashMap temp1=new LinkedHashMap();

		JSONObject tOBJ = new JSONObject();
		JSONObject jOBJ = new JSONObject();

		StringBuffer query  = new StringBuffer();
		StringBuffer query2 = new StringBuffer();

		// inter_section chooses the output block: "step2" or "step3". Any other value leaves tOBJ
		// empty, but it is still stored under curriculum_list. check_line is a level code; the row
		// index where it matches is reported as check_line.
		String interSection     = CommonUtil.voidNull(req.getParameter("inter_section"));
        String check_line       = CommonUtil.voidNull(req.getParameter("check_line"));

        String curri_level_name = "";
        String curri_level_cd = "";
        String study_month = "";
        String grade  = "";
        String book_info = "";
        String curri_book_group_mst_rawid = "";

        String study_zone_code = "";
        String study_zone_name = "";

        String study_zone_cnt = "";
        String study_zone_row_cnt = "";

        // arrSum gathers the per-row strings joined by "@^@". monthSum is a running total of
        // STUDY_MONTH, and length counts the rows processed in step2.
        String arrSum           = "";
        int length              = 0;
        int monthSum            = 0;
		int curri_line           = 0;

		int book_cnt = 0;

		try
		{
		    // The outer query numbers rows within each level name by DISP_ORDER (RN). The inner
		    // analytic LISTAGG packs every book group of a level and display order into one
		    // comma-joined BOOK_INFO string of "^"-separated fields: zone, group name, image,
		    // rawid, recommend flag, partner name and level name. DISTINCT then collapses the
		    // identical rows the window produces.
		    query.append("\n SELECT A.*, ROW_NUMBER() OVER (PARTITION BY LEVEL_NAME ORDER BY DISP_ORDER) RN ");
		    query.append("\n   FROM ( SELECT  DISTINCT CLM.NAME LEVEL_NAME, CLM.DISP_ORDER,CBGM.CURRI_LEVEL_CD, CLM.STUDY_MONTH, CLM.GRADE,");
            query.append("\n\t\t          LISTAGG(STUDY_ZONE_CD||'^'||CBGM.NAME||'^'||CBGM.IMAGE_NAME||'^'||CBGM.RAWID||'^'||CBGM.RECOMMEND_YN||'^'||PM.NAME||'^'||CM2.NAME,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY CURRI_LEVEL_CD,CURRI_LEVEL_CD,CBGM.DISP_ORDER) BOOK_INFO, ");
            query.append("\n\t\t          LISTAGG(CBGM.RAWID,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY CURRI_LEVEL_CD,CURRI_LEVEL_CD,CBGM.DISP_ORDER) CURRI_BOOK_GROUP_MST_RAWID ");
            query.append("\n\t\t    FROM CURRI_BOOK_GROUP_MST CBGM ");
			query.append("\n\t  INNER JOIN CURRI_LEVEL_MST CLM ON CLM.CODE=CBGM.CURRI_LEVEL_CD AND CLM.DEL_YN = 'N' ");
			query.append("\n\t  INNER JOIN CODE_MST CM ON CATEGORY = 'STUDY_ZONE' AND CBGM.STUDY_ZONE_CD=CM.CODE ");
            query.append("\n\t   LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'CW_LEVEL_CD' AND CW_LEVEL_CD=CM2.CODE ");
            query.append("\n       LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = CBGM.COMPANY_CD ");
            
            // With an academy id, two joins are added. The first keeps groups whose
            // ORGAN_FRANCHISE_CD equals the academy's organisation and franchise codes joined by
            // "_". The second (PRO) keeps only groups that have a linked book in the academy's
            // product series. Each join has its own ?, so academy_rawid is bound twice.
            if( !academy_rawid.equals("") ) {
                query.append("\n      INNER JOIN ACADEMY_MST AM ON AM.RAWID = ? AND ORGANIZATION_TYPE_CD||'_'||FRANCHISE_CD = CBGM.ORGAN_FRANCHISE_CD ");
                query_data.add(academy_rawid);

                // 아카데미 상품에 포함된 도서가 있는 추천 커리큘럼만 조회
                query.append("\n  INNER JOIN (SELECT CB.CURRI_BOOK_GROUP_RAWID ");
                query.append("\n                FROM ACADEMY_MST AM ");
                query.append("\n          INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD ");
                query.append("\n          INNER JOIN PRODUCT_MST PM ON PM.RAWID = PG.PRODUCT_RAWID ");
                query.append("\n\t\t  INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PM.RAWID ");
                query.append("\n\t\t  INNER JOIN SERIES_MST SM ON SM.DEL_YN = 'N' AND SM.RAWID = PL.SERIES_RAWID ");
                // The NT series exclusion is considered only when the configured organisation is
                // SR and the franchise is N. In that case the local host address is read, printed
                // to standard output and compared with the fixed address. If it differs, the
                // clause is appended. If getLocalHost throws, the catch at the end logs it and an
                // empty jOBJ is returned.
                if( AppConfig.getInstance().getOrgCd().equals("SR") && AppConfig.getInstance().getFranchiseCd().equals("N") )
                {
                    System.out.println("ip:" + InetAddress.getLocalHost().getHostAddress());
                    // 지정된 서버가 아닌 경우 STUDY_CD 'NT' 시리즈를 제외한다.
                    if( !InetAddress.getLocalHost().getHostAddress().equals("203.0.113.10") )
                    {
                        // This clause is appended directly after the SERIES_MST join, so it
                        // becomes part of that join's ON condition rather than a WHERE filter.
                        query.append("\n\t\t  AND SM.STUDY_CD != 'NT' ");
                    }
                }
                query.append("\n \t\t  INNER JOIN BOOK_MST BM ON SM.SERIES_CD = BM.SERIES_CD ");
                query.append("\n          INNER JOIN CURRI_BOOK_GROUP_LINK_MST CB ON CB.BOOK_CD = BM.BOOK_CD ");
                query.append("\n               WHERE AM.RAWID = ? ");
                query.append("\n            GROUP BY CB.CURRI_BOOK_GROUP_RAWID) PRO ON PRO.CURRI_BOOK_GROUP_RAWID=CBGM.RAWID ");
                query_data.add(academy_rawid);
            }
           
            // The category is always bound here. Study zones AN and AM are never returned by this
            // query.
            query.append("\n\t\t   WHERE CBGM.CURRI_CATEGORY_CD = ?  AND CBGM.DEL_YN = 'N' AND CBGM.STUDY_ZONE_CD NOT IN ('AN','AM')");
            query_data.add(curri_category_cd);

            if (!param_curri_level_cd.equals("")){
            query.append("\n\t\t   AND CBGM.CURRI_LEVEL_CD = ? ");
            query_data.add(param_curri_level_cd);
            }
            
            // Without an academy, groups are scoped to the configured organisation and franchise
            // codes instead. For example, organisation "AC" with franchise "N" binds "AC_N".
            if( academy_rawid.equals("") ) {
	            query.append("\n  AND CBGM.ORGAN_FRANCHISE_CD = ? ");
	            query_data.add(AppConfig.getInstance().getOrgCd()+"_"+AppConfig.getInstance().getFranchiseCd());
           	}
            
            query.append("\n\t\tORDER BY CLM.DISP_ORDER ");
			query.append("\n\t\t) A ");
            query.append("\n  ORDER BY DISP_ORDER ");

			rowset = this.select(query.toString(), query_data);

            if( interSection.equals("step2") )
			{

                // There is one slot per returned row. Slots are filled in row order, so the "@^@"
                // join below keeps the DISP_ORDER ordering of the SQL.
                String [] arr = new String[rowset.size()];

                for (int j = 0; j < rowset.size(); j++){
                    temp1 = (LinkedHashMap)rowset.get(j);
                    curri_level_name                    = (String)temp1.get("level_name");
                    curri_level_cd                      = (String)temp1.get("curri_level_cd");
                    study_month                         = (String)temp1.get("study_month");
                    grade                               = (String)temp1.get("grade");
                    book_info                           = (String)temp1.get("book_info");
                    curri_book_group_mst_rawid          = (String)temp1.get("curri_book_group_mst_rawid");
                    
                    // study_month must parse as an integer. A null or non-numeric value throws,
                    // and the catch returns jOBJ without curriculum_list. Each row's string ends
                    // with the running total; for example, months 3, 3 and 6 give 3, 6 and 12.
                    monthSum = monthSum + Integer.parseInt(study_month);
                    
                    length++;
					
					// curri_line ends as the index of the last row whose level code equals
					// check_line. If none match, it stays 0, which cannot be told apart from a
					// match on the first row.
					if (check_line.equals(curri_level_cd))
					{
						curri_line = j;
					}

                    // 각 월별 영역의 데이터를 표시하기 위하여 length 및 출력데이터 문자열을 만든다.
                    arr[j] = curri_level_name + "*" + curri_level_cd + "*" + study_month + "*" + grade + "*" + book_info + "*" + curri_book_group_mst_rawid + "*" + monthSum;
                }


				// Joins the slots, for example three rows become "r0@^@r1@^@r2". With zero rows
				// arrSum stays "", and length and monthSum are 0.
				for (int j = 0; j < rowset.size(); j++)
                {
                    if(j > 0)
                    {
                        arrSum = arrSum + "@^@" + arr[j];
                    }else{
                        arrSum = arr[j];
                    }
                }

				tOBJ.put("curriList"    , arrSum);
				tOBJ.put("check_line"   , curri_line);
                tOBJ.put("length"       , length);
                tOBJ.put("monthSum"     , monthSum);

                // Lists the study zones used by the category. CNT puts zones AP, AM, SL and SV
                // into bucket 'A' and all others into 'B'. ROW_CNT is the number of zones in the
                // same bucket. Only the category is bound, so academy_rawid and the level filter
                // do not narrow this list.
                query2.append("\n SELECT CODE, NAME, CODE_ORDER,CNT,COUNT(*) OVER (PARTITION BY CNT)  ROW_CNT  FROM ( ");
                query2.append("\n \tSELECT DISTINCT CM.CODE,CM.NAME,CM.CODE_ORDER,CASE WHEN CM.CODE IN ('AP','AM','SL','SV') THEN 'A' ELSE 'B' END CNT ");
                query2.append("\n   \t  FROM CURRI_BOOK_GROUP_MST CBGM ");
                query2.append("\n  \t INNER JOIN CURRI_LEVEL_MST CLM ON CLM.CODE=CBGM.CURRI_LEVEL_CD AND CLM.DEL_YN = 'N' ");
                query2.append("\n     INNER JOIN CODE_MST CM ON CATEGORY = 'STUDY_ZONE' AND CBGM.STUDY_ZONE_CD=CM.CODE ");
                query2.append("\n     WHERE CBGM.CURRI_CATEGORY_CD = ? AND CBGM.DEL_YN = 'N' AND CBGM.STUDY_ZONE_CD NOT IN ('AN','AM') ");
                query2.append("\n ) ");
                query2.append("\n     ORDER BY CODE_ORDER ");

				query_data2.add(curri_category_cd);

                rowset2 = this.select(query2.toString(), query_data2);

				String checkname = "";
				String checkname1 = "";

				// Every zone adds its code and name. CNT and ROW_CNT are added only on the first
				// row and whenever the bucket differs from the previous row's bucket (checkname1).
				// For example, buckets A, A, B with ROW_CNT 2, 2, 1 give study_zone_cnt "A,B" and
				// study_zone_row_cnt "2,1".
				for (int i = 0; i < rowset2.size(); i++)
				{
					temp1 = (LinkedHashMap)rowset2.get(i);

					study_zone_code    +=  ","+temp1.get("code");
                    study_zone_name    +=  ","+temp1.get("name");

                    if ( i == 0 )
                    {
                        checkname          = (String)temp1.get("cnt");
                        study_zone_cnt     +=  ","+temp1.get("cnt");
                        study_zone_row_cnt +=  ","+temp1.get("row_cnt");
                        
                    }else if ( !checkname1.equals(temp1.get("cnt")) )
                    {
                        checkname = (String)temp1.get("cnt");
                        study_zone_cnt     +=  ","+temp1.get("cnt");
                        study_zone_row_cnt +=  ","+temp1.get("row_cnt");
                    }

					checkname1         = (String)temp1.get("cnt");
				}

				// substring(1) drops the leading comma. If the zone query returns no rows, the
				// strings are empty and substring(1) throws. The catch then leaves curriculum_list
				// unset even though step2's other values were already in tOBJ.
				tOBJ.put("study_zone_code"      ,study_zone_code.substring(1));
                tOBJ.put("study_zone_name"      ,study_zone_name.substring(1));
                tOBJ.put("study_zone_cnt"       ,study_zone_cnt.substring(1));
                tOBJ.put("study_zone_row_cnt"   ,study_zone_row_cnt.substring(1));
            }
            else if ( interSection.equals("step3") )
            {
               
                // In step3 each row string is
                // level*book_info*months*grade*runningMonthSum*bookCount. Comma lists of level
                // names, months, book info and level codes are also built for the page.
                String [] arr = new String[rowset.size()];

                String sumMonth         = "";
                String level            = "";
                String info             = "";

                for (int j = 0; j < rowset.size(); j++){
                    temp1 = (LinkedHashMap)rowset.get(j);
                    // The "+=" fields collect comma lists across rows. level, sumMonth and info
                    // hold only the current row's values for that row's "*" string.
                    curri_level_name         += ","+ temp1.get("level_name");
                    study_month              += ","+ temp1.get("study_month");
                    level                    = (String)temp1.get("level_name");
                    sumMonth                 = (String)temp1.get("study_month");
                    grade                    = (String)temp1.get("grade");
                    book_info                += ","+ temp1.get("book_info");
                    info                     = (String)temp1.get("book_info");
                    curri_level_cd           += ","+ temp1.get("curri_level_cd");

                    
                    // This is the same running month total as in step2. A non-numeric study_month
                    // aborts the whole method through the catch.
                    monthSum = monthSum + Integer.parseInt(sumMonth);

                    // book_cnt is the number of entries the split yields from the LISTAGG of group
                    // rawids. For example, "11,12,13" gives 3 for that row.
                    String[] arrBook = CommonUtil.split((String)temp1.get("curri_book_group_mst_rawid"),",");

					// 커리큘럼의 전체 도서개수를 구한다.
					book_cnt = arrBook.length;

                    // 각 월별 영역의 데이터를 표시하기 위하여 length 및 출력데이터 문자열을 만든다.
                    arr[j] = level + "*" + info + "*" + sumMonth + "*" + grade + "*" + monthSum + "*" + book_cnt;
                }


				for (int j = 0; j < rowset.size(); j++)
                {
                    if(j > 0)
                    {
                        arrSum = arrSum + "@^@" + arr[j];
                    }else{
                        arrSum = arr[j];
                    }
                }
                tOBJ.put("curriList", arrSum);
                tOBJ.put("monthSum", monthSum);

				// An empty rowset leaves these lists empty, and substring(1) throws.
				// curriculum_list is then never added.
				tOBJ.put("level_name"           ,curri_level_name.substring(1));
                tOBJ.put("study_month"          ,study_month.substring(1));
                tOBJ.put("book_info"            ,book_info.substring(1));


                tOBJ.put("curri_level_cd"               , curri_level_cd.substring(1)); 
                
				// length here is the row count from the main query, the same value step2 reaches
				// by counting in its loop.
				tOBJ.put("length"               , rowset.size());
            }

			// tOBJ is attached only at the end, so an exception anywhere above returns an empty
			// jOBJ.
			jOBJ.put("curriculum_list", tOBJ);

		}catch (Exception e){
            logger.error( e );
		}

		return jOBJ;
    }
	

    /**
	 * @param academy_rawid
	 * @param req
	 * @return
     * @description : 커리션룸에 추천커리큘럼 조회>>카테고리
	 */
	public JSONObject getRecommendCurriculumIntroList(String academy_rawid,HttpServletRequest req)
	{
		LinkedList rowset = new LinkedList();
		LinkedList rowset1 = new LinkedList();
		LinkedList rowset2 = new LinkedList();
		LinkedList query_data = new LinkedList();
		LinkedList query_data1 = new LinkedList();
		LinkedList query_data2 = new LinkedList();
		LinkedHashMap temp1=new LinkedHashMap();

		JSONObject tOBJ = new JSONObject();
		JSONObject jOBJ = new JSONObject();

		StringBuffer query         = new StringBuffer();
		StringBuffer query1         = new StringBuffer();
		StringBuffer query2         = new StringBuffer();

		// These accumulators start empty and gain a leading comma per value. Each is trimmed with
		// substring(1) before output, which throws if no value was added.
		String curri_group_code = "";
		String curri_group_name = "";
		String curri_group_code_temp = "";
		int length = 0;

		String academy_curri_category_cd = "";
		String academy_curri_category_name = "";
		String publisher_curri_category_cd = "";
		String publisher_curri_category_name = "";
		
		String level_code = "";
		String level_name = "";

		int academy_curri_category_name_length = 0;
		int publisher_curri_category_name_length = 0;

		try
		{
			// There is no ORDER BY. The first code returned becomes the "academy" group and the
			// second the "publisher" group below, so that split follows the database's row order.
			query.append("\n SELECT * FROM CODE_MST WHERE CATEGORY = 'CURRI_GROUP' ");

			rowset = this.select(query.toString(), query_data);

			for ( int j = 0; j < rowset.size() ; j++ )
			{
				temp1 = (LinkedHashMap)rowset.get(j);
				curri_group_code                    += ","+temp1.get("code");
				curri_group_name                    += ","+temp1.get("name");
				length++;
			}
			tOBJ.put("curri_group_code",curri_group_code.substring(1));
			tOBJ.put("curri_group_name",curri_group_name.substring(1));
			tOBJ.put("curri_group_name_length",length);

			// The codes are re-quoted for the IN list; for example, codes A and P become
			// "'A','P'". They come from CODE_MST rows, not from the request.
			curri_group_code = curri_group_code.substring(1);
			String[] curri_group_code_Split = curri_group_code.split(",");

			int curri_group_code_length = curri_group_code_Split.length;

			for ( int i = 0; i < curri_group_code_length ; i++ )
			{
				curri_group_code_temp += ",'"+curri_group_code_Split[i]+"'";
			}
			query1.append("\n SELECT GET_CODE_NAME('CURRI_CATEGORY',CURRI_CATEGORY_cd,'N') CATEGORY ,CURRI_CATEGORY_CD ,CURRI_GROUP ");
			query1.append("\n from CURRI_LEVEL_MST where curri_group IN("+curri_group_code_temp.substring(1)+") ");
			// Organisation AC limits levels to AC_N, and SR limits them to SR_N. Any other
			// organisation adds no franchise filter.
			if( AppConfig.getInstance().getOrgCd().equals("AC") )
			{

			query1.append("\n  AND ORGAN_FRANCHISE_CD = 'AC_N' ");
			}else if(AppConfig.getInstance().getOrgCd().equals("SR") )
			{

			query1.append("\n  AND ORGAN_FRANCHISE_CD = 'SR_N' ");
			}


			// Grouping by category and group gives one row per category per curriculum group, so
			// each category name appears once per side.
			query1.append("\n group by CURRI_CATEGORY_cd ,curri_group");

			rowset1 = this.select(query1.toString(), query_data1);

			for ( int j = 0; j < rowset1.size() ; j++ )
			{

				temp1 = (LinkedHashMap)rowset1.get(j);

				// Rows of the first group code fill the academy lists, and rows of the second fill
				// the publisher lists. Rows of any further group are ignored. With a single group
				// code, a row that does not match it reads index 1 and throws.
				if ( curri_group_code_Split[0].equals(temp1.get("curri_group")) )
				{
					academy_curri_category_name                         += ","+temp1.get("category");
					academy_curri_category_cd                           += ","+temp1.get("curri_category_cd");
					academy_curri_category_name_length++;
				}
				else if ( curri_group_code_Split[1].equals(temp1.get("curri_group")) )
				{
					publisher_curri_category_name                       += ","+temp1.get("category");
					publisher_curri_category_cd                         += ","+temp1.get("curri_category_cd");
					publisher_curri_category_name_length++;
				}

				
			}

			// If either side has no categories, its substring(1) throws and category_intro is not
			// added to jOBJ.
			tOBJ.put("academy_curri_category_name",academy_curri_category_name.substring(1));
			tOBJ.put("academy_curri_category_cd",academy_curri_category_cd.substring(1));
			tOBJ.put("academy_curri_category_name_length",academy_curri_category_name_length);

			tOBJ.put("publisher_curri_category_name",publisher_curri_category_name.substring(1));
			tOBJ.put("publisher_curri_category_cd",publisher_curri_category_cd.substring(1));
			tOBJ.put("publisher_curri_category_name_length",publisher_curri_category_name_length);

			////////////////////////// 관련 커리큘럼의 레벨를 code_mst에서 가져온다 시작 ////////////////
			query2.append("\n SELECT * FROM CODE_MST WHERE CATEGORY = 'LEVEL_CD' ");

			// Fetches every LEVEL_CD code. The codes and names are joined in the order the rows
			// come back.
			rowset2 = this.select(query2.toString(), query_data2);

			for ( int j = 0; j < rowset2.size(); j++ )
			{

				temp1 = (LinkedHashMap)rowset2.get(j);

				level_code                         += ","+temp1.get("code");
				level_name                         += ","+temp1.get("name");
			}

			////////////////////////// 관련 커리큘럼의 레벨를 code_mst에서 가져온다 끝 ////////////////


			tOBJ.put("level_code",  level_code.substring(1));
			tOBJ.put("level_name", level_name.substring(1));

			// Everything above is returned under the single key category_intro.
			jOBJ.put("category_intro", tOBJ);

		}catch (Exception e){
            logger.error( e );
		}
		return jOBJ;
	}


	/**
	 * @param academy_rawid
	 * @param req
	 * @return
     * @description : 커리션룸에 추천커리큘럼에서 선택기준>>학원 수업 커리큘럼 카테고리코드를 알아오기
	 */
	public JSONObject getCategoryCd(String academy_rawid,HttpServletRequest req)
	{
		LinkedList rowset = new LinkedList();
		LinkedList query_data = new LinkedList();
		LinkedHashMap temp1=new LinkedHashMap();

		JSONObject tOBJ = new JSONObject();
		JSONObject jOBJ = new JSONObject();

		StringBuffer query         = new StringBuffer();

		String category_cd = "";
		
		try
		{
			// Maps each partition to its categories through GROUP_PARTITION_MST and
			// PARTITION_CATEGORY_MST. Group SUT and partition SE are excluded inside BD.
			query.append("\n SELECT CC.CODE CATEGORY_CD,CC.NAME CATEGORY_NAME");
			query.append("\n \tFROM ( ");
			query.append("\n \t\t\tSELECT CM.RAWID , CM.NAME,CM.CODE ,GPM.PARTITION_CD FROM GROUP_PARTITION_MST GPM ");
			query.append("\n \t\t\tINNER JOIN CODE_MST CM ON GPM.GROUP_CD = CM.CODE AND CM.CATEGORY = 'GROUP_CD' AND CM.CODE NOT IN ('SUT') AND GPM.PARTITION_CD NOT IN ('SE') ");
			query.append("\n \t\t)BD ");
			query.append("\n \tLEFT JOIN CODE_MST CM2 ON BD.PARTITION_CD = CM2.CODE AND CM2.CATEGORY='PARTITION_CD'");
			query.append("\n    INNER JOIN PARTITION_CATEGORY_MST PCM ON CM2.CODE = pcm.partition_cd ");
			query.append("\n    INNER JOIN CODE_MST CC ON CC.CODE = PCM.CATEGORY_CD AND CC.CATEGORY = 'CATEGORY_CD' ");
			// The patitionCd parameter is split on commas and passed through
			// CommonUtil.getCommaList into the IN list. No bind values are used, so query_data
			// stays empty.
			query.append("\n    WHERE CM2.CODE IN("+CommonUtil.getCommaList(CommonUtil.voidNull(req.getParameter("patitionCd")).split(","))+")");
			query.append("\n ORDER BY BD.RAWID , CM2.CODE_ORDER ");
			
			rowset = this.select(query.toString(), query_data);

			/* category_cd 값 만들기 시작 */
			for ( int j = 0; j < rowset.size() ; j++ )
			{

				temp1 = (LinkedHashMap)rowset.get(j);

				category_cd                         += ","+temp1.get("category_cd");

			}
			/* category_cd 값 만들기 끝 */

			tOBJ.put("category_cd",category_cd.substring(1));

		    // The result is stored under "user_rawid", the same wrapper key that several other
		    // JSON methods in this class use.
		    jOBJ.put("user_rawid", tOBJ);
		}catch (Exception e){
            logger.error( e);
		}
		return jOBJ;
	}

	/**
	 * @param academy_rawid
	 * @param req
	 * @return
     * @description : 커리션룸에 추천커리큘럼에서 선택기준>>과정/영역 리스트 가져오기
     */
    public JSONObject getStudyAreaList(String academy_rawid,HttpServletRequest req)
    {
  		LinkedList rowset = new LinkedList();
		LinkedList query_data = new LinkedList();
        LinkedHashMap temp1=new LinkedHashMap();

        JSONObject tOBJ = new JSONObject();
		JSONObject jOBJ = new JSONObject();

		StringBuffer query = new StringBuffer();

		String course_name  = "";
        String course_code  = "";
        String study_name   = "";
        String study_code   = "";
        String name_check   = "";
        String study_check  = "";
        String name_check1  = "";
        String length       = "";
        String check_study_name   = "";
        int count = 0;

		try
		{

			// Ordering by group rawid and then partition order keeps all rows of one group
			// (STUDY_NAME) together. The run counting below depends on that.
			query.append("\n SELECT BD.RAWID , CM2.NAME COURSE_NAME,CM2.CODE COURSE_CODE,BD.NAME STUDY_NAME ,BD.CODE STUDY_CODE");
			query.append("\n \tFROM ( ");
			query.append("\n \t\t\tSELECT CM.RAWID , CM.NAME,CM.CODE ,GPM.PARTITION_CD FROM GROUP_PARTITION_MST GPM ");
			query.append("\n \t\t\tINNER JOIN CODE_MST CM ON GPM.GROUP_CD = CM.CODE AND CM.CATEGORY = 'GROUP_CD' AND CM.CODE NOT IN ('SUT') AND GPM.PARTITION_CD NOT IN ('SE') ");
			query.append("\n \t\t)BD ");
			query.append("\n \tLEFT JOIN CODE_MST CM2 ON BD.PARTITION_CD = CM2.CODE AND CM2.CATEGORY='PARTITION_CD'");
			query.append("\n ORDER BY BD.RAWID , CM2.CODE_ORDER ");
			
			rowset = this.select(query.toString(), query_data);

			for ( int j = 0; j < rowset.size() ; j++ )
			{
				temp1 = (LinkedHashMap)rowset.get(j);

                // course_name, course_code and study_name get one entry per row. study_code and
                // check_study_name get one entry per run of identical study names.
                course_name                         += ","+temp1.get("course_name");
                course_code                         += ","+temp1.get("course_code");
                study_name                          += ","+temp1.get("study_name");

				name_check1                         = (String)temp1.get("study_name");

                // 같은 영역명이 연속되는 동안 개수를 세고, 영역명이 바뀌면 이전 영역의 개수와 코드를 기록한다.
                if ( j > 0 && name_check.equals(name_check1) )
                {
					count++;
                }else if ( j > 0) {
					// When the name changes, the count for the finished run is completed and
					// written, and then reset. For names X, X, Y: row 1 raises count to 1, row 2
					// raises it to 2 and writes "^2" with X, and the flush after the loop writes
					// "^1" with Y. length becomes "2^1".
					count++;
                    length			         += "^"+Integer.toString(count);
                    check_study_name         += ","+name_check;
                    study_code               += ","+study_check;
					count=0;
                }

				// name_check and study_check always hold the previous row's values when the next
				// row is compared.
				name_check   =  (String)temp1.get("study_name");
                study_check  =  (String)temp1.get("study_code");
			}

			// Flushes the last run, which the loop never writes. With zero rows this writes a
			// count of 1 with empty names, but course_name.substring(1) then throws and user_rawid
			// is not set.
			count++;
            length			         += "^"+Integer.toString(count);
            check_study_name         += ","+name_check;
            study_code               += ","+study_check;

			tOBJ.put("course_name",course_name.substring(1));
            tOBJ.put("course_code",course_code.substring(1));
            tOBJ.put("study_name",study_name.substring(1));
            tOBJ.put("study_code",study_code.substring(1));
            tOBJ.put("check_study_name",check_study_name.substring(1));
            // length separates its counts with "^" while the other keys use commas. The page must
            // split each with the matching separator.
            tOBJ.put("length",length.substring(1));

		    jOBJ.put("user_rawid", tOBJ);

		}catch (Exception e){
            logger.error( e);
        }

		return jOBJ;
    }

    /**
	 * @param academy_rawid
	 * @param req
	 * @return
     * @description : 커리션룸에 추천커리큘럼에서 선택기준>>레벨/제목 리스트 가져오기
     */
    public JSONObject getBookLevelList(String academy_rawid,HttpServletRequest req)
    {
		LinkedList dataList     = new LinkedList();
		LinkedList rowset       = new LinkedList();
        LinkedHashMap temp1     = new LinkedHashMap();

        JSONObject tOBJ = new JSONObject();
		JSONObject jOBJ = new JSONObject();

		StringBuffer query = new StringBuffer();

        String level_name       = "";
        String cw_level_cd      = "";
        String company_cd       = "";
        String company_name     = "";
        String course_name      = "";

        // Each of the three blocks runs only when its parameter is non-empty. Each adds its own
        // keys to the same tOBJ, so one call can return levels, publishers and courses together.
        String level        = CommonUtil.voidNull(req.getParameter("levelCd"));
        String companycd    = CommonUtil.voidNull(req.getParameter("companyCd"));
        String studyArea    = CommonUtil.voidNull(req.getParameter("studyArea"));

		// 레벨 리스트 확인하기
		try
		{
            if(!level.equals(""))
            {
                    // Lists the CW levels of the academy's non-deleted books that have an active
                    // CW_LEVEL_CD code, limited to the requested codes. The rows are grouped so
                    // that each level appears once, in CODE_ORDER.
                    query.append("\n SELECT CM.NAME LEVEL_NAME, BM.CW_LEVEL_CD, CM.CODE_ORDER");
                    query.append("\n \tFROM ACADEMY_MST AM");
                    query.append("\n \tINNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD");
                    query.append("\n \tINNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID");
                    query.append("\n \tINNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = 'N'");
                    query.append("\n \tINNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N'");
                    query.append("\n \tINNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD");
                    query.append("\n \tINNER JOIN CODE_MST CM ON CM.CATEGORY = 'CW_LEVEL_CD' AND CM.USE_YN = 'Y' AND CM.CODE = BM.CW_LEVEL_CD ");
                    query.append("\n \tWHERE AM.RAWID = ? ");
                    if( !level.equals("") )
                    {
                        query.append("\n AND BM.CW_LEVEL_CD IN ("+CommonUtil.getCommaList(level.split(","))+") ");
                    }
                    query.append("\n GROUP BY CM.NAME, BM.CW_LEVEL_CD, CM. CODE_ORDER");
                    query.append("\n ORDER BY CM.CODE_ORDER");

                    // academy_rawid is the only bind; the requested level codes are written into
                    // the SQL through getCommaList.
                    dataList.add(academy_rawid);

                    rowset = this.select(query.toString(), dataList);
                    for(int j = 0; j < rowset.size(); j++){

                            temp1 = (LinkedHashMap)rowset.get(j);

                        // Values are joined with ", ", so after substring(1) the result keeps a
                        // leading space. For example, A and B give " A, B". With no matching rows,
                        // substring(1) on "" throws and nothing is returned under user_rawid.
                        level_name += ", "+temp1.get("level_name");
                        cw_level_cd += ", "+temp1.get("cw_level_cd");
                    }


                        // 첫값을 )(쉼표)를 제거한다.
                        level_name = level_name.substring(1);
                        cw_level_cd = cw_level_cd.substring(1);

                        tOBJ.put("level_name"   , level_name);
                        tOBJ.put("cw_level_cd"  , cw_level_cd);
                        tOBJ.put("length"       , rowset.size());
            }
            
            if(!companycd.equals(""))
            {
                // The same StringBuffer and bind list are reused. Clearing both prevents the level
                // query's SQL or its academy bind from leaking into this statement.
                query.setLength(0);
				query.append("\n SELECT PM.COMPANY_CD, PM.NAME");
				query.append("\n \tFROM (");
				query.append("\n \t\tSELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD, GPM.GROUP_CD, SM.CATEGORY_CD");
				query.append("\n \t\t\tFROM ACADEMY_MST AM");
				query.append("\n \t\t\tINNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD");
				query.append("\n \t\t\tINNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID");
				// The bind values follow this order: DEL_YN 'N', REG_YN 'Y', the academy, CW_YN
				// 'Y', and then the two excluded company codes MT and IV for the two <>
				// conditions. This matches the add order below.
				query.append("\n \t\t\tINNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ?");
				query.append("\n \t\t\tLEFT JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD");
				query.append("\n \t\t\tLEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD");
				query.append("\n \t\t\tWHERE AM.RAWID = ?");
				query.append("\n \t\t) BD");
				query.append("\n INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD");
				query.append("\n INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ? ");
				if(  !companycd.equals("") )
				{
					// Requested company codes are written into the SQL and not bound, so they add
					// nothing to dataList.
					query.append("\n AND PM.COMPANY_CD  IN ("+CommonUtil.getCommaList(companycd.split(","))+") ");
				}

				query.append("\n WHERE  PM.COMPANY_CD <> ?");
				query.append("\n AND PM.COMPANY_CD <> ?");
				query.append("\n GROUP BY PM.COMPANY_CD, PM.NAME");
				query.append("\n ORDER BY PM.NAME");
                dataList.clear();
				dataList.add("N");
				dataList.add("Y");
				dataList.add(academy_rawid);
				dataList.add("Y");
				
				dataList.add("MT");
				dataList.add("IV");
            
				rowset = this.select(query.toString(), dataList);

            for(int j = 0; j < rowset.size(); j++){
                temp1 = (LinkedHashMap)rowset.get(j);

              	// Publishers are joined with ", " just like levels, so company_cd and company_name
              	// also keep a leading space after trimming.
              	company_cd += ", "+temp1.get("company_cd");
              	company_name += ", "+temp1.get("name");
            }

           	//첫값을 )(쉼표)를 제거한다.
              company_cd = company_cd.substring(1);
              company_name = company_name.substring(1);

            tOBJ.put("company_cd" ,company_cd);
            tOBJ.put("company_name",company_name);

            }

            if(!studyArea.equals(""))
            {

                // This query has no ? marks, so it runs with the cleared, empty bind list.
                query.setLength(0);
                dataList.clear();

                query.append("\n SELECT DISTINCT CM2.NAME COURSE_NAME");
			query.append("\n \tFROM ( ");
			query.append("\n \t\t\tSELECT CM.NAME,CM.CODE ,GPM.PARTITION_CD FROM GROUP_PARTITION_MST GPM ");
			query.append("\n \t\t\tINNER JOIN CODE_MST CM ON GPM.GROUP_CD = CM.CODE AND CM.CATEGORY = 'GROUP_CD' AND CM.CODE NOT IN ('SUT') ");
			query.append("\n \t\t)BD ");
			query.append("\n \tLEFT JOIN CODE_MST CM2 ON BD.PARTITION_CD = CM2.CODE AND CM2.CATEGORY='PARTITION_CD'");
			query.append("\n   INNER JOIN PARTITION_CATEGORY_MST PCM ON CM2.CODE = pcm.partition_cd ");
			query.append("\n   INNER JOIN CODE_MST CC ON CC.CODE = PCM.CATEGORY_CD AND CC.CATEGORY = 'CATEGORY_CD' ");
			// Keeps courses whose partition maps to one of the requested categories. Grouping by
			// code and names lets DISTINCT return each course name once.
			query.append("\n \t WHERE PCM.CATEGORY_CD IN ("+CommonUtil.getCommaList(studyArea.split(","))+") ");
			query.append("\n \tGROUP BY CM2.CODE,CM2.NAME,BD.NAME,BD.CODE");
             
                rowset = this.select(query.toString(), dataList);
                for ( int j = 0; j < rowset.size(); j++ )
                {
                    temp1 = (LinkedHashMap)rowset.get(j);

                    course_name += ", "+temp1.get("course_name");
                }

                // 첫값을 )(쉼표)를 제거한다.
                course_name = course_name.substring(1);

                tOBJ.put("course_name"    , course_name);

            }


            /* json ojb에 값을 넣는다. */
            jOBJ.put("user_rawid", tOBJ);
          

		}catch (Exception e){
            // Any failure in any block, including an empty result's substring, skips the final
            // put, so jOBJ comes back empty.
            logger.error( e );
		}
		
		return jOBJ;
	}
	
	/**
	 * @param academy_rawid
	 * @param LinkedObj
	 * @return
     * @description : 커리션룸에 추천커리큘럼>>알아보기
	 */
	public JSONObject getBookListJsonType(String academy_rawid,LinkedList<LinkedHashMap<Object,Object>> LinkedObj) throws Exception
	{
		LinkedList dataList         = new LinkedList();
		LinkedList rowset           = new LinkedList();
		LinkedHashMap temp1         = new LinkedHashMap();
		LinkedHashMap temp2         = new LinkedHashMap();

		JSONObject tOBJ = new JSONObject();
		JSONObject jOBJ = new JSONObject();
		StringBuffer query = new StringBuffer();

		String series_cd                    = "";
        String company_nm                   = "";
        String book_name                    = "";
        String study_type                   = "";
        String cw_level_cd                  = "";
        String book_rawid                   = "";
        String curri_book_group_rawid       = "";
        String bookCd                       = "";
        String checkBookCd                  = "";
        String curri_rawid                  = "";

        // LinkedObj rows carry book_cd and curri_book_group_rawid, the shape getBookCd returns.
        // They are joined into two parallel lists, so index i of bookCdArr pairs with index i of
        // curri_book_arr. An empty LinkedObj makes substring(1) throw before the try, and the
        // exception reaches the caller.
        for ( int j = 0; j < LinkedObj.size(); j++ )
        {
            temp2                       = (LinkedHashMap)LinkedObj.get(j);
            bookCd                      += ","+temp2.get("book_cd");
            curri_book_group_rawid      += ","+temp2.get("curri_book_group_rawid");
        }
		bookCd = bookCd.substring(1);
        curri_book_group_rawid = curri_book_group_rawid.substring(1);

		String[] bookCdArr = bookCd.split(",");
		String[] curri_book_arr = curri_book_group_rawid.split(",");
        
		try
		{
			// The leading SQL comment tags the statement with the class name and screen, so it can
			// be found in database statement logs.
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"도서선택*/");
            query.append( "\n SELECT * ");
            query.append( "\n   FROM( " );
			query.append( "\n \t  	SELECT BM.RAWID BOOK_RAWID, BM.SERIES_CD, BM.BOOK_CD,  (BM.COMPANY_CD||'_'||BM.SERIES_CD||'_'||BM.BOOK_CD||'.jpg')  IMAGE_NAME, GET_CODE_NAME('COMPANY_CD',BM.COMPANY_CD,'N') COMPANY_NM, " );
			query.append( "\n   	           GET_CODE_NAME('CW_LEVEL_CD',BM.CW_LEVEL_CD,'N') CW_LEVEL_NM,GET_CODE_NAME('GROUP_CD',GPM.GROUP_CD,'N') GROUP_NM, BM.BOOK_NAME, " );
			// COMPANY_CNT is 1 on the first row of each company and 0 on the rest, so the page can
			// sum it to get the number of distinct publishers.
			query.append( "\n               DECODE(row_number() over (partition by BM.COMPANY_CD order by BM.COMPANY_CD),1,1,0) COMPANY_CNT,CM.NAME STUDY_TYPE ,BM.CW_LEVEL_CD  " );
			query.append( "\n  	      FROM SERIES_MST SM " );
			query.append( "\n  	INNER JOIN BOOK_MST BM  ON  SM.SERIES_CD = BM.SERIES_CD AND BM.CW_YN = 'Y' " );
			query.append( "\n    INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CATEGORY_CD' AND CM.CODE = SM.CATEGORY_CD  " );
			query.append( "\n  	INNER JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID " );
			query.append( "\n  	INNER JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID " );
			query.append( "\n  	INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID " );
			query.append( "\n  	INNER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD " );
			query.append( "\n  	LEFT JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD=SM.CATEGORY_CD " );
			query.append( "\n  	LEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD " );
			query.append( "\n      	 WHERE AM.RAWID = ? " );
			query.append( "\n           AND SM.DEL_YN = 'N' " );
			query.append( "\n           AND BM.DEL_YN = 'N' " );
            // Book codes from LinkedObj are written into the IN list through getCommaList. Only
            // the academy id is bound.
            query.append("\n           AND BM.BOOK_CD IN ("+CommonUtil.getCommaList(bookCd.split(","))+") ");
			query.append( "\n        ) " );
			query.append( "\n ORDER BY GROUP_NM, COMPANY_NM, BOOK_NAME, CW_LEVEL_NM " );
			dataList.add(academy_rawid);
			
            rowset = this.select(query.toString(), dataList);
            
			for(int i = 0 ; i < rowset.size() ; i++)
			{
				temp1   = (LinkedHashMap) rowset.get(i);

                // checkBookCd is this row's book code. It is used to look up which curriculum
                // groups in LinkedObj named this book.
                checkBookCd = (String)temp1.get("book_cd");

				book_rawid      += "," + temp1.get("book_rawid");
                series_cd       += "," + temp1.get("series_cd");
                company_nm      += "," + temp1.get("company_nm");
                book_name       += "," + temp1.get("book_name");
                study_type      += "," + temp1.get("study_type");
                cw_level_cd     += "," + temp1.get("cw_level_cd");
                
                // Every input pair with this book code adds its group rawid. A book listed under
                // groups 5 and 7 adds ",5,7" for its one result row, so curri_rawid can hold more
                // entries than book_rawid.
                for(int j = 0;j < bookCdArr.length;j++)
				{
					if ( bookCdArr[j].equals(checkBookCd) )
					{
						curri_rawid                   += ","+curri_book_arr[j];
					}

				}
			}
			// A result with no rows makes the first substring(1) throw, and curriCulumList is not
			// added.
			tOBJ.put("curri_rawid",curri_rawid.substring(1));
			tOBJ.put("book_rawid",book_rawid.substring(1));
            tOBJ.put("series_cd",series_cd.substring(1));
            tOBJ.put("company_nm",company_nm.substring(1));
            tOBJ.put("book_name",book_name.substring(1));
            tOBJ.put("study_type",study_type.substring(1));
            tOBJ.put("cw_level_cd",cw_level_cd.substring(1));
            tOBJ.put("length",rowset.size());
			jOBJ.put("curriCulumList", tOBJ);
        }catch( Exception e){
            logger.error( e );
        }
        return jOBJ;
	}
    
    /**
	 * @param academy_rawid
	 * @param bookRawid
	 * @return
     * @description : 커리큘럼 도서 검색 리스트를 가져온다.
	 */
	public LinkedList searchSelectBookList(String academy_rawid,String bookRawid) throws Exception
	{
		LinkedList dataList     = new LinkedList();

		StringBuffer query      = new StringBuffer();
		
		// Unlike the request-driven overload below, this version takes a fixed set of book rawids
		// and lets exceptions reach the caller.
		query.append("/* use:WEB; method-name:"+this.getClass().getName()+"도서선택*/");
        query.append( "\n SELECT * ");
        query.append( "\n   FROM( " );
		query.append( "\n \t  	SELECT BM.RAWID BOOK_RAWID, BM.SERIES_CD,  (BM.COMPANY_CD||'_'||BM.SERIES_CD||'_'||BM.BOOK_CD||'.jpg') IMAGE_NAME, GET_CODE_NAME('COMPANY_CD',BM.COMPANY_CD,'N') COMPANY_NM, " );
		query.append( "\n   	           GET_CODE_NAME('CW_LEVEL_CD',BM.CW_LEVEL_CD,'N') CW_LEVEL_NM,GET_CODE_NAME('GROUP_CD',GPM.GROUP_CD,'N') GROUP_NM, BM.BOOK_NAME,  CMD.NAME STUDY_TYPE, " );
		query.append( "\n               DECODE(row_number() over (partition by BM.COMPANY_CD order by BM.COMPANY_CD),1,1,0) COMPANY_CNT " );
		query.append( "\n  	      FROM SERIES_MST SM " );
		query.append( "\n  	INNER JOIN BOOK_MST BM  ON  SM.SERIES_CD = BM.SERIES_CD AND BM.CW_YN = 'Y' " );
		query.append( "\n  	INNER JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID " );
		query.append( "\n  	INNER JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID " );
		query.append( "\n  	INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID " );
		query.append( "\n  	INNER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD " );
		// The inner join on STUDY_CD drops series without a STUDY_CD code and supplies STUDY_TYPE.
		query.append( "\n  	INNER JOIN CODE_MST CMD ON CMD.CODE = SM.STUDY_CD AND CMD.CATEGORY = 'STUDY_CD' " );
		query.append( "\n  	LEFT JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD=SM.CATEGORY_CD " );
		query.append( "\n  	LEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD " );
		query.append( "\n      	 WHERE AM.RAWID = ? " );
        query.append("\n           AND SM.DEL_YN = 'N' ");
        query.append("\n           AND BM.DEL_YN = 'N' ");
        // bookRawid is placed into the IN list as given, so the caller must pass a comma-separated
        // list of numeric rawids.
        query.append("\n           AND BM.RAWID IN ("+bookRawid+") ");
        query.append("\n        ) ");
        query.append("\n ORDER BY GROUP_NM, COMPANY_NM, BOOK_NAME, CW_LEVEL_NM ");
        
		dataList.add(academy_rawid);

		return this.select(query.toString(), dataList);
	}


    /**
     * @description : 선택한 레벨/출판사에 해당하는 과정영역 코드를 가져온다.
     */
    public JSONObject getDisabledStudyArea(String academy_rawid,HttpServletRequest req){

  		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();

        JSONObject tOBJ = new JSONObject();
		JSONObject jOBJ = new JSONObject();
		
		LinkedHashMap temp1=new LinkedHashMap();

		StringBuilder query = new StringBuilder();

        String partition_cd = "";

        // Here null parameters become "" inline instead of through CommonUtil.voidNull.
        String level            = (req.getParameter("levelCd") == null) ? "":req.getParameter("levelCd");
		String companyCd        = (req.getParameter("companyCd") == null) ? "":req.getParameter("companyCd");

		// Builds one ? per comma-separated level. For example, "L1,L2" gives ",?,?" and then
		// "?,?". The marks are appended and the values bound under the same non-empty test, so
		// marks and values stay in step.
		String[] levelSplit = level.split(",");
		String levelTemp = "";

		for ( int i = 0 ; i < levelSplit.length ; i++ )
		{
			levelTemp += ",?";
		}

		String[] companycdSplit = companyCd.split(",");
		String companycdTemp = "";

		for ( int i = 0 ; i < companycdSplit.length ; i++ )
		{
			companycdTemp += ",?";
		}


		try
		{
				// Returns the distinct partitions of the academy's registered series whose books
				// carry a CW level. These can be narrowed by level and by publisher, and companies
				// MT and IV are excluded.
				query.append("\n SELECT DISTINCT BD.PARTITION_CD");
				query.append("\n\tFROM (");
				query.append("\n\t\tSELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD, GPM.GROUP_CD, SM.CATEGORY_CD ,GPM.PARTITION_CD");
				query.append("\n\t\t\tFROM ACADEMY_MST AM");
				query.append("\n\t\t\tINNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD");
				query.append("\n\t\t\tINNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID");
				query.append("\n\t\t\tINNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? ");
				query.append("\n\t\t\tLEFT JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD ");
				query.append("\n\t\t\tLEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD ");
				query.append("\n\t\t\tWHERE AM.RAWID = ? ");
				query.append("\n\t\t) BD ");
				query.append("\n\tINNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD ");
				query.append("\n\tINNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ? ");

				if( !level.equals("") )
				{
					query.append("\n AND BM.CW_LEVEL_CD  IN ("+levelTemp.substring(1)+")\t ");
				}
				if(!companyCd.equals(""))
				{
					query.append("\n AND PM.COMPANY_CD  IN ("+companycdTemp.substring(1)+")\t ");
				}

				query.append("\n WHERE  PM.COMPANY_CD <> ?\t ");
				query.append("\n AND PM.COMPANY_CD <> ?\t ");


            // The bind order mirrors the SQL: DEL_YN, REG_YN, the academy, CW_YN, each level, each
            // company, then the two excluded codes. Moving either optional block would misalign
            // every later value.
            dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			if( !level.equals("") )
			{
				for ( int i = 0 ; i < levelSplit.length ; i++ )
				{
					dataList.add(levelSplit[i]);
				}
			}
			if(!companyCd.equals(""))
			{
				for ( int i = 0 ; i < companycdSplit.length ; i++ )
				{
					dataList.add(companycdSplit[i]);
				}
			}
			dataList.add("MT");
			dataList.add("IV");

			rowset = this.select(query.toString(), dataList);

			for ( int j = 0; j < rowset.size(); j++ )
			{
				temp1 = (LinkedHashMap)rowset.get(j);

                partition_cd += ","+temp1.get("partition_cd");
			}
			// This method guards the trim, so zero rows return partition_cd "" and length 0
			// instead of throwing.
			if (partition_cd.length() > 0) partition_cd = partition_cd.substring(1);

			tOBJ.put("partition_cd" , partition_cd);
			tOBJ.put("length"       , rowset.size());

			jOBJ.put("user_rawid", tOBJ);

		}catch (Exception e){
            logger.error( e );
		}
		return jOBJ;
    }


    /**
     * @description : 커리큘럼 이름 중복 체크을 한다. 같은 이름이 있으면 true를 반환한다.
     */
    public boolean duplicationCheckCurriculumName(String academy_rawid,String curriCulumName) throws Exception{

    	// The initial true is always replaced by the query result before returning; an exception
    	// from select propagates instead.
    	boolean result = true;

		LinkedList dataList     = new LinkedList();
		StringBuilder query = new StringBuilder();

    	// 같은 이름의 커리큘럼 학급을 확인하기 위한 SQL
		
		query.append("\n SELECT TO_CHAR (cm.rawid) class_rawid, TO_CHAR (cm.academy_rawid) academy_rawid, ");
		query.append("\n cm.class_name,cm.info_curri_period,cm.dictation_level_cd,cm.grade_cd,cm.class_type_cd, ");
		query.append("\n cm.class_kind_cd,cm.lc_study_cd, cm.info_curri_period,");
		query.append("\n (SELECT name FROM code_mst  WHERE category = ? AND code = cm.dictation_level_cd)");
		query.append("\n dictation_level, (SELECT description FROM code_mst WHERE category = ? AND code = cm.grade_cd)");
		query.append("\n grade,(SELECT name FROM code_mst WHERE category = ? AND code = cm.lc_study_cd) ");

		query.append("\n lc_study, TO_CHAR (cm.tutor_rawid) tutor_rawid, cm.class_name || '(' || tm.name || ')' class_full_name, tm.name tutor_name");
    	query.append( "\n FROM class_mst cm ");
		query.append("\n LEFT OUTER JOIN tutor_mst tm");
		query.append("\n ON cm.tutor_rawid = tm.rawid AND tm.academy_rawid = cm.academy_rawid");
		
		query.append("\n WHERE cm.del_yn = ?");
		query.append("\n AND cm.academy_rawid = ?");
		query.append("\n AND cm.class_type_cd = ?");
		query.append("\n AND cm.class_kind_cd = ?");
		query.append("\n AND CM.CLASS_NAME = ?");
		query.append("\n ORDER BY cm.CLASS_NAME");
		
		// The three code categories are bound first because the scalar subqueries in the SELECT
		// list come before the WHERE marks.
		dataList.add("DICTATION_LEVEL_CD");
		dataList.add( "GRADE_CD" );
		dataList.add("LC_STUDY_CD");
		dataList.add("N");
		dataList.add( academy_rawid );
		dataList.add( "V");
		dataList.add( "VC");
		dataList.add(curriCulumName);

		LinkedList rowset = this.select( query.toString(), dataList );

		// Any matching row means the name is taken; the matched rows themselves are discarded.
		result = !rowset.isEmpty();

    	return  result;

    }


	/**
	 * @param req
	 * @param academy_rawid
	 * @param user_rawid
	 * @return
     * @description : 커리큘럼 전체 도서 검색 리스트를 가져온다.
	 */
	public LinkedList searchSelectBookList(HttpServletRequest req,String academy_rawid, String user_rawid) throws Exception
	{
		LinkedList dataList     = new LinkedList();

		StringBuffer query      = new StringBuffer();

        // All filters are optional. An empty parameter leaves its clause out, so an empty request
        // returns every book of the academy's products.
        String sortKey  	= CommonUtil.voidNull(req.getParameter("sortKey"));
		String month_yn 	 = CommonUtil.voidNull(req.getParameter("month_yn"));
        String bookName 	 = CommonUtil.voidNull(req.getParameter("searchword"));
		String studyArea_list_check 	 = CommonUtil.voidNull(req.getParameter("studyArea_list_check"));
		String level_list_check 	 = CommonUtil.voidNull(req.getParameter("level_list_check"));
		String company_list_check 	 = CommonUtil.voidNull(req.getParameter("company_list_check"));

		query.append("/* use:WEB; method-name:"+this.getClass().getName()+"전체도서검색*/");
        query.append( "\n SELECT * ");
        query.append( "\n   FROM( " );
		query.append( "\n \t  	SELECT BM.RAWID BOOK_RAWID, BM.SERIES_CD,  (BM.COMPANY_CD||'_'||BM.SERIES_CD||'_'||BM.BOOK_CD||'.jpg')  IMAGE_NAME, GET_CODE_NAME('COMPANY_CD',BM.COMPANY_CD,'N') COMPANY_NM, " );
		query.append( "\n   	           GET_CODE_NAME('CW_LEVEL_CD',BM.CW_LEVEL_CD,'N') CW_LEVEL_NM,GET_CODE_NAME('GROUP_CD',GPM.GROUP_CD,'N') GROUP_NM, BM.BOOK_NAME, " );
		query.append( "\n               DECODE(row_number() over (partition by BM.COMPANY_CD order by BM.COMPANY_CD),1,1,0) COMPANY_CNT, " );
		query.append( "\n               GET_CODE_NAME('CATEGORY_CD',SM.CATEGORY_CD,'N') CATEGORY_NM " );
		query.append( "\n  	      FROM SERIES_MST SM " );
		// BOOK_MST is outer-joined, but the later BM.DEL_YN = 'N' condition in WHERE drops series
		// rows that have no book.
		query.append( "\n  		LEFT OUTER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD");
		query.append( "\n  		INNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD");
		query.append( "\n  		INNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD ");
		query.append( "\n  		INNER JOIN CODE_MST CM ON GPM.GROUP_CD = CM.CODE AND CM.CATEGORY = 'GROUP_CD' AND CM.CODE NOT IN ('SUT')");
		query.append( "\n  		JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID " );
		query.append( "\n  		JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID " );
		query.append( "\n  		JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID " );
		query.append( "\n  		LEFT OUTER JOIN PARTNER_MST PTM ON PTM.COMPANY_CD = SM.COMPANY_CD " );
		query.append( "\n  		JOIN ACADEMY_MST AM  ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD " );
		query.append( "\n      	 WHERE AM.RAWID = ? " );
        query.append("\n           AND SM.DEL_YN = 'N' ");
        query.append("\n           AND BM.DEL_YN = 'N' ");
        // The academy is the first bind. The only other bind is the book-name pattern added at the
        // end, which keeps the marks in order.
        dataList.add(academy_rawid);

		
		// 최근 3개월 등록 도서 처리 시작
		if ( month_yn.equals("Y") )
		{
		// Compares months as YYYYMM strings, from the calendar month three months back through the
		// current month. Whole months are included regardless of the day.
		query.append("\n           AND TO_CHAR(BM.CREATE_DT,'YYYYMM') BETWEEN TO_CHAR(ADD_MONTHS(SYSDATE,-3),'YYYYMM') AND TO_CHAR(SYSDATE,'YYYYMM') ");
		}
        // 최근 3개월 등록 도서 처리 끝
		
		// 과정영역 처리 시작
		if( !studyArea_list_check.equals("") )
		{
		// The study-area, level and publisher lists are written into the SQL through getCommaList.
		// None of them adds a bind value.
		query.append("\n AND GPM.partition_cd in ("+CommonUtil.getCommaList(studyArea_list_check.split(","))+") ");
		}

		// 과정영역 처리 끝
		
		// 레벨 처리 시작
		if( !level_list_check.equals("") )
		{
			query.append("\n AND BM.CW_LEVEL_CD IN ("+CommonUtil.getCommaList(level_list_check.split(","))+") ");
		}
		// 레벨 처리 끝
		
		// 출판사 처리 시작
		if( !company_list_check.equals("") )
		{
		query.append("\n AND SM.COMPANY_CD IN ("+CommonUtil.getCommaList(company_list_check.split(","))+") ");
		}
		// 출판사 처리 끝

		// 도서명 처리 시작
		if( !bookName.equals("") )
		{
        // The search word is lowercased and wrapped in %, and compared with the lowercased book
        // name. A request for "abc" therefore matches "xABCy".
        query.append("\n           AND lower(BM.BOOK_NAME) LIKE ? ");
		dataList.add("%"+bookName.toLowerCase()+"%");
		}
		// 도서명 처리 끝
		
        query.append("\n        ) ");
        // A custom sort is used only when it is made of word characters, dots, commas and
        // whitespace. For example, "BOOK_NAME DESC" is used, while "BOOK_NAME;" falls back to the
        // default order.
        if(!sortKey.equals("") && sortKey.matches("[\\w.,\\s]+")){
            query.append("\n ORDER BY "+sortKey );
        }else{
        query.append("\n ORDER BY GROUP_NM, COMPANY_NM, BOOK_NAME, CW_LEVEL_NM ");
        }
		LinkedList rowset = this.select(query.toString(), dataList);
		
	
		// Logs the statement with its binds filled in, at debug level, after the query has run.
		logger.debug(CommonUtil.mappingKey(query.toString(),dataList));
		return rowset;
    }


	/**
	 * @param req
	 * @param academy_rawid
	 * @param user_rawid
	 * @return
     * @description : 선택기준(레벨, 출판사, 과정영역)에 맞는 도서 리스트를 가져온다.
	 */
	public LinkedList searchBookRawid(HttpServletRequest req,String academy_rawid, String user_rawid) throws Exception
	{
		LinkedList dataList     = new LinkedList();

		StringBuffer query      = new StringBuffer();

		// user_rawid does not reach the SQL. Only the academy and the three optional filters shape
		// the result.
		String levelCd 	 = CommonUtil.voidNull(req.getParameter("levelCd"));
        String companyCd 	 = CommonUtil.voidNull(req.getParameter("companyCd"));
		String studyArea 	 = CommonUtil.voidNull(req.getParameter("studyArea"));

		query.append("/* use:WEB; method-name:"+this.getClass().getName()+"선택기준확인 >> 도서선택*/");
        // DISTINCT is needed because the CLASS_MST and CLASS_BOOK_LINK_MST left joins can repeat a
        // book once per class row, and none of their columns are selected.
        query.append( "\n \t  	SELECT DISTINCT BM.RAWID BOOK_RAWID, BM.SERIES_CD,  (BM.COMPANY_CD||'_'||BM.SERIES_CD||'_'||BM.BOOK_CD||'.jpg') IMAGE_NAME, GET_CODE_NAME('COMPANY_CD',BM.COMPANY_CD,'N') COMPANY_NM,  CMD.NAME STUDY_TYPE, " );
		query.append( "\n   	           GET_CODE_NAME('CW_LEVEL_CD',BM.CW_LEVEL_CD,'N') CW_LEVEL_NM,GET_CODE_NAME('GROUP_CD',GPM.GROUP_CD,'N') GROUP_NM, BM.BOOK_NAME " );
		query.append( "\n  	      FROM SERIES_MST SM " );
		query.append( "\n  	INNER JOIN BOOK_MST BM  ON  SM.SERIES_CD = BM.SERIES_CD AND BM.CW_YN = 'Y' " );
		query.append( "\n  	INNER JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID " );
		query.append( "\n  	INNER JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID " );
		query.append( "\n  	INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID " );
		query.append( "\n  	INNER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD " );
		query.append( "\n  	INNER JOIN CODE_MST CMD ON CMD.CODE = SM.STUDY_CD AND CMD.CATEGORY = 'STUDY_CD' " );
		query.append( "\n  	 LEFT JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD=SM.CATEGORY_CD " );
		query.append( "\n  	 LEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD " );
		query.append("\n     LEFT JOIN CLASS_MST CM ON CM.ACADEMY_RAWID=AM.RAWID ");
		query.append("\n     LEFT JOIN CLASS_BOOK_LINK_MST CB ON CM.RAWID = CB.CLASS_RAWID AND CB.BOOK_RAWID=BM.RAWID  ");
		query.append( "\n      	 WHERE AM.RAWID = ? " );
        
		query.append("\n           AND SM.DEL_YN = 'N' ");
        query.append("\n           AND BM.DEL_YN = 'N' ");
    
		dataList.add(academy_rawid);
		
		// 레벨 처리 시작
		if( !levelCd.equals("") )
		{
		query.append("\n  AND BM.CW_LEVEL_CD IN ("+CommonUtil.getCommaList(levelCd.split(","))+")");
		
		}
		// 레벨 처리 끝
		// 출판사처리 시작
		if( !companyCd.equals("") )
		{
		// The publisher filter tests BM.COMPANY_CD, the book's company, while the other search
		// methods test the series or partner company.
		query.append("\n AND BM.COMPANY_CD IN ("+CommonUtil.getCommaList(companyCd.split(","))+")");
		}
		// 출판사처리 끝
		
		// 과정영역처리 시작
		if( !studyArea.equals("") )
		{
			query.append("\n AND SM.CATEGORY_CD IN ("+CommonUtil.getCommaList(studyArea.split(","))+")");
		}

        // 과정영역처리 끝


		return this.select(query.toString(), dataList);
    }


    /**
	 * @param academy_rawid
	 * @param curriCulumName
	 * @param user_type
	 * @param user_rawid
	 * @param set_book_rawid
	 * @return
     * @description : 커리큘럼을 등록하고 도서를 연결한다.
	 */
	public int insertCurriculum(String academy_rawid,String curriCulumName, String user_type, String user_rawid, String set_book_rawid) throws Exception
	{

		StringBuilder query = new StringBuilder();
		LinkedList dataList = new LinkedList();
		String class_rawid = "";

		// 학급 rawid를 가져온다.
		String sql = "SELECT CLASS_MST_SEQ.NEXTVAL RAWID FROM DUAL";

		// Sequence values are taken before the try, so a failure here reaches the caller rather
		// than being caught below.
		LinkedList rowset = this.select(sql, null);

		// DUAL returns one row, so class_rawid holds the single sequence value. It is used for
		// both the CLASS_MST row and its book links.
		for(int j = 0; j < rowset.size(); j++){

			LinkedHashMap temp = (LinkedHashMap)rowset.get(j);
			class_rawid  = temp.get("rawid").toString();
		}

        int result = 0;
		try
		{

			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"커리큘럼등록*/");

            // The new class gets GRADE_CD NG, DEL_YN N, CLASS_TYPE_CD V and CLASS_KIND_CD VC.
            // duplicationCheckCurriculumName searches for this same type and kind.
            query.append("\n INSERT INTO CLASS_MST (RAWID,ACADEMY_RAWID,TUTOR_RAWID,CLASS_NAME,CREATE_DT,GRADE_CD, ");
			query.append("\n USER_TYPE,DEL_YN,CLASS_TYPE_CD,CLASS_KIND_CD)");
			query.append("\n VALUES (?,?,?,?,SYSDATE,?,?,?,?,? )");
			dataList.add(class_rawid);
			dataList.add(academy_rawid);
			dataList.add(user_rawid);
			dataList.add(curriCulumName);
            dataList.add("NG");
			dataList.add(user_type);
			dataList.add("N");
			dataList.add("V");
			dataList.add("VC");

			// The insert runs before the book links. If curriClassBookLink throws, the catch
			// prints the trace and the insert's count is still returned, so callers cannot tell
			// from the result that the links failed.
			result = this.execute(query.toString(),dataList);
			/* 수업 bookrawid를 class_book_link_mst에 입력처리한다   */
			curriClassBookLink( academy_rawid, user_type , user_rawid , class_rawid, set_book_rawid);
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
    }


	/**
	 * 커리큘렉 명을 변경 처리한다
	 */
	public int updateCurriculum(String academy_rawid,String curriCulumName , String class_rawid)
	{

		StringBuilder query = new StringBuilder();
		LinkedList dataList = new LinkedList();

        int result = 0;
		try
		{
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"커리큘럼명 변경*/");
            query.append("\n UPDATE CLASS_MST SET CLASS_NAME = ? ");
            query.append("\n  WHERE RAWID = ? ");
			dataList.add(curriCulumName);
			dataList.add(class_rawid);
			// Renames by class rawid alone. It returns the execute result, or 0 after printing an
			// exception.
			result = execute(query.toString() , dataList);
			
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 커리큘렉 명을 삭제처리 한다
	 */
	public int deleteCurriculum(String class_rawid)
	{

		StringBuilder query = new StringBuilder();
		LinkedList dataList = new LinkedList();

        int result = 0;
		try
		{
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"커리큘럼 삭제*/");
            // This is a soft delete. selectClassList and duplicationCheckCurriculumName read only
            // DEL_YN = 'N', so the class disappears from both, but its book links are left in
            // place.
            query.append("\n UPDATE CLASS_MST SET DEL_YN = 'Y' ");
            query.append("\n  WHERE RAWID = ? ");
			dataList.add(class_rawid);
			result = execute(query.toString(), dataList);

		}catch (Exception e){
			e.printStackTrace();
		}

		return result;
	}
	/**
	 * Lists the book links of one class with book, publisher, level and study-type names. It runs
	 * through das directly and logs and returns an empty list on failure.
	 */
	public LinkedList<Object> getClassBookList(String ClassRawid){
		LinkedList<Object> rowset = new LinkedList<Object>(); 
		LinkedList<String>	dataList = new LinkedList<String>(); 
		String sql = "";
		try {
			sql  = "SELECT ";
			sql += "CBLM.RAWID , CBLM.ACADEMY_RAWID , CBLM.CLASS_RAWID ";
			sql += ", CBLM.START_DT , CBLM.END_DT , CBLM.CREATE_DT , CBLM.WEEKDAYS , CBLM.STUDYTIME_BY_DAYS , CBLM.CURRI_BOOK_GROUP_RAWID ";
			sql += " , BM.BOOK_NAME , CM1.NAME , BM.CW_LEVEL_CD ";
			sql += " , SM.STUDY_CD , CM2.NAME ";
			sql += "FROM ";
			sql += "CLASS_BOOK_LINK_MST CBLM ";
			sql += "INNER JOIN BOOK_MST BM ON BM.RAWID = CBLM.BOOK_RAWID ";
			sql += "INNER JOIN CODE_MST CM1 ON CM1.CODE = BM.COMPANY_CD AND CM1.CATEGORY = 'COMPANY_CD' ";
			sql += "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD ";
			sql += "INNER JOIN CODE_MST CM2 ON CM2.CODE = SM.STUDY_CD AND CM2.CATEGORY = 'STUDY_CD' ";
			sql += "WHERE ";
			sql += "CBLM.CLASS_RAWID = ? ";
			dataList.add(ClassRawid);
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
            logger.error( e );
		}
		return rowset;
	}
	/**
	 * @param academy_rawid
	 * @param bookRawid
	 * @param sortKey
	 * @return
     * @description : 커리큘럼 도서 선택 리스트를 가져온다.
	 */
	public LinkedList selectBookList(String academy_rawid,String bookRawid,String sortKey) throws Exception
	{
		LinkedList dataList     = new LinkedList();
		StringBuffer query      = new StringBuffer();

        // Tokens are either a bare book rawid or "group_book". Each is reduced to its book part.
        // For example, "12,5_34" becomes "12,34".
        String[] ArrStr = CommonUtil.split(bookRawid,",");

        StringBuffer str = new StringBuffer();
        for(int i=0; i<ArrStr.length; i++) {

            String[] ArrVal = CommonUtil.split(ArrStr[i],"_");

            if(ArrVal.length == 1) { //BOOK_RAWID
                if(i>0) str.append(",");
                str.append(ArrVal[0]);
            } else if(ArrVal.length == 2) {
                if(i>0) str.append(",");
                str.append(ArrVal[1]);
            }
        }
        // If nothing was extracted, bookRawid keeps the value it was given.
        if(str.length() > 0) bookRawid = str.toString();

        String[] ArrBook = CommonUtil.split(bookRawid,",");

        StringBuffer inBookRawid = new StringBuffer();
        // Each book rawid becomes a (0, rawid) pair. For example, "12,34" gives "(0,12),(0,34)",
        // which the WHERE compares against (0, BM.RAWID).
        for(int i=0; i<ArrBook.length; i++) {
            if(i>0) inBookRawid.append(",");
            inBookRawid.append("(0,"+ArrBook[i]+")");
        }

		query.append("/* use:WEB; method-name:"+this.getClass().getName()+"도서선택*/");
        query.append( "\n SELECT * ");
        query.append( "\n   FROM( " );
		query.append( "\n \t  	SELECT BM.RAWID BOOK_RAWID, BM.SERIES_CD, (BM.COMPANY_CD||'_'||BM.SERIES_CD||'_'||BM.BOOK_CD||'.jpg') IMAGE_NAME, GET_CODE_NAME('COMPANY_CD',BM.COMPANY_CD,'N') PUBLISHER, " );
		query.append( "\n   	           GET_CODE_NAME('CW_LEVEL_CD',BM.CW_LEVEL_CD,'N') CW_LEVEL_NM,GET_CODE_NAME('GROUP_CD',GPM.GROUP_CD,'N') GROUP_NM, BM.BOOK_NAME,  CMD.NAME STUDY_TYPE, " );
		query.append( "\n               GET_CODE_NAME('CATEGORY_CD',SM.CATEGORY_CD,'N') CATEGORY_NM, " );
		// COMPANY_CNT is 0 for books without a company and otherwise 1 on the first row of each
		// company.
		query.append( "\n                DECODE(BM.COMPANY_CD,NULL,0,DECODE(row_number() over (partition by BM.COMPANY_CD order by BM.COMPANY_CD),1,1,0)) COMPANY_CNT ");
		query.append( "\n  	      FROM SERIES_MST SM " );
		query.append( "\n  	INNER JOIN BOOK_MST BM  ON  SM.SERIES_CD = BM.SERIES_CD AND BM.CW_YN = 'Y' " );
		query.append( "\n  	INNER JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID " );
		query.append( "\n  	INNER JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID " );
		query.append( "\n  	INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID " );
		query.append( "\n  	INNER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD " );
		query.append( "\n  	INNER JOIN CODE_MST CMD ON CMD.CODE = SM.STUDY_CD AND CMD.CATEGORY = 'STUDY_CD' " );
		query.append( "\n  	 LEFT JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD=SM.CATEGORY_CD " );
		query.append( "\n  	 LEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD " );
        // 도서 rawid 목록을 (0, rawid) 쌍으로 비교한다.
        query.append("\n        WHERE (0,BM.RAWID) IN ("+inBookRawid+") ");
		query.append("\n      	   AND AM.RAWID = ? " );
        query.append("\n           AND SM.DEL_YN = 'N' ");
        query.append("\n           AND BM.DEL_YN = 'N' ");
        query.append("\n        ) ");

        if(!sortKey.equals("") && sortKey.matches("[\\w.,\\s]+")){
            query.append("\n   ORDER BY "+sortKey );
        }else{
		    query.append("\n ORDER BY GROUP_NM, PUBLISHER, BOOK_NAME, CW_LEVEL_NM ");
        }
        
		// Only the academy is bound; the book list and the sort key are written into the SQL text.
		dataList.add(academy_rawid);
		return this.select(query.toString(), dataList);
	}


	/**
	 * @param user_rawid
	 * @param user_type
	 * @param book_rawid_list
	 * @return
     * @description : 관심교재 등록을 한다.
	 */
	public int insertBook(String user_rawid,String user_type , String book_rawid_list)
	{
		int iResult = 0;
		StringBuffer query = new StringBuffer(64);
		LinkedList dataList = new LinkedList();
        // One INSERT runs per comma-separated rawid. iResult keeps only the last statement's
        // count, so a result of 1 for three ids reports the last insert alone.
        String[] arrValue = book_rawid_list.split(",");

        try
		{
            for(int i=0; i<arrValue.length; i++)
			{

                query.setLength(0);

				query.append("/* use:WEB; method-name:"+this.getClass().getName()+"관심교재등록*/");
                query.append("\n INSERT INTO CW_INTEREST_BOOK_MST (RAWID,USER_RAWID,BOOK_RAWID,CREATE_DT,DEL_YN,USER_TYPE_CD) ");
                query.append("\n (SELECT SEQ_CW_INTEREST_BOOK_MST.NEXTVAL, ?, ?, SYSDATE, 'N', ? FROM DUAL) ");

                // A fresh bind list is made for each statement. Reusing one would hand the second
                // INSERT six values for its three marks.
                dataList = new LinkedList();

                dataList.add(user_rawid);
                dataList.add(arrValue[i]);
				dataList.add(user_type);

                iResult = this.execute(query.toString() , dataList);
            }
		}catch(Exception e){
            // On failure das.rollback is called on conn and 0 is returned. Earlier inserts in the
            // loop are not counted in the result either way.
            das.rollback(conn);
            logger.error( e );
            iResult = 0;
		}
		return iResult;
	}
    
    /**
	 * @param ClassRawid
	 * @param SortingValue
	 * @param SortingCode
	 * @return
     * @description : 학급 도서 리스트를 정렬 조건에 맞춰 가져온다.
	 */
	public LinkedList<Object> getClassBookList(String ClassRawid, String SortingValue, String SortingCode)
	{
        LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
        String order_by = "";
        // An empty SortingValue always sorts by RAWID DESC and ignores SortingCode. Otherwise the
        // code picks the column, and UP adds DESC while DN adds ASC; for example, "BN" with "UP"
        // gives "BOOK_NAME DESC". Any other SortingValue adds no direction.
        if("".equals(SortingValue))
        {
            order_by = "RAWID DESC";
        }
        else if (SortingCode.equals("ST")) {
            order_by = "STUDY_TYPE";
        }
        else if (SortingCode.equals("BC")) {
            order_by = "BOOK_COMPANY_NAME";
        }
        else if (SortingCode.equals("BN")) {
            order_by = "BOOK_NAME";
        }
        else if (SortingCode.equals("LV")) {
            order_by = "CW_LEVEL_CD";
        }
        else if (SortingCode.equals("SD")) {
            order_by = "START_DT";
        }
        else if (SortingCode.equals("ED")) {
            order_by = "END_DT";
        }
        else if (SortingCode.equals("SS")) {
            order_by = "RAWID";
        }

        if (SortingValue.equals("UP"))
        {
            order_by += " DESC";
        } else if (SortingValue.equals("DN")){
            order_by += " ASC";

        }

		try {
            // Replaces the inherited das with a new DAS3 for the configured database. Later calls
            // on this instance that use das, including rollback, go through this new object.
            das = new DAS3(AppConfig.getInstance().getDBName());
			// RN numbers the class's links in the chosen order. The SELECT itself has no ORDER BY,
			// so rows are not guaranteed to come back sorted by RN.
			sql  = "SELECT ROW_NUMBER()OVER(PARTITION BY ACADEMY_RAWID ORDER BY " +order_by+" )  RN , RAWID ";
            sql += ",ACADEMY_RAWID , CLASS_RAWID , START_DT , END_DT , CREATE_DT , WEEKDAYS , STUDYTIME_BY_DAYS , CURRI_BOOK_GROUP_RAWID ";
            sql += "  , BOOK_NAME , BOOK_COMPANY_NAME , CW_LEVEL_CD  , STUDY_CD , STUDY_TYPE , UNIT_PER_MIN , TOTAL_UNIT , START_NUM , END_NUM ";
			sql += " , CLASS_NAME , START_MONTH_NUM , END_MONTH_NUM , GAP_DAY,CATEGORY_NM FROM (  ";
			sql += " SELECT CBLM.RAWID , CBLM.ACADEMY_RAWID , CBLM.CLASS_RAWID , TO_CHAR(CBLM.START_DT , 'YYYY-MM-DD') START_DT ";
            sql += ", TO_CHAR(CBLM.END_DT ,'YYYY-MM-DD') END_DT , CBLM.CREATE_DT , CBLM.WEEKDAYS , CBLM.STUDYTIME_BY_DAYS , CBLM.CURRI_BOOK_GROUP_RAWID   ";
            sql += ", BM.BOOK_NAME , CM1.NAME BOOK_COMPANY_NAME, BM.CW_LEVEL_CD  , SM.STUDY_CD , CM2.NAME STUDY_TYPE , BM.TOTAL_UNIT , BM.UNIT_PER_MIN  ";
			sql += ", TO_CHAR(CBLM.START_DT , 'YYYYMMDD')START_NUM , TO_CHAR(CBLM.END_DT , 'YYYYMMDD')END_NUM, TO_CHAR(CBLM.START_DT , 'YYYYMM')START_MONTH_NUM , TO_CHAR(CBLM.END_DT , 'YYYYMM')END_MONTH_NUM  ";
			// GAP_DAY is END_DT minus START_DT as a date difference in days. START_NUM and END_NUM
			// give the same dates as YYYYMMDD strings for numeric comparison on the page.
			sql += ", CM.CLASS_NAME , (CBLM.END_DT - CBLM.START_DT) GAP_DAY,GET_CODE_NAME('CATEGORY_CD',SM.CATEGORY_CD,'N') CATEGORY_NM FROM CLASS_BOOK_LINK_MST CBLM  ";
			sql += " INNER JOIN BOOK_MST BM ON BM.RAWID = CBLM.BOOK_RAWID ";
			sql += " INNER JOIN CODE_MST CM1 ON CM1.CODE = BM.COMPANY_CD AND CM1.CATEGORY = 'COMPANY_CD' ";
            sql += " INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD ";
			sql += " INNER JOIN CODE_MST CM2 ON CM2.CODE = SM.STUDY_CD AND CM2.CATEGORY = 'STUDY_CD' ";
			sql += " INNER JOIN CLASS_MST CM ON CM.RAWID = CBLM.CLASS_RAWID ";
			sql += " WHERE CBLM.CLASS_RAWID = ? ";
            sql += "  ) ";
			dataList.add(ClassRawid);
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
            logger.error( e );
		}
		return rowset;
	}

	/**
	 * Returns one row describing a month: FIRST_DAY is the weekday number of its first day from
	 * Oracle's 'd' format, which depends on the session's territory setting, and LAST_DAY is its
	 * final day of the month as "DD".
	 */
	public LinkedList<Object> getCalendarInfo(String checkYear, String checkMonth)
	{
		String sql = "";
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		String l_checkDate = "";
		// The date string is built as year-month-01 and parsed with 'YYYY-MM-DD'. A month outside
		// 1 to 12 makes TO_DATE fail, and an empty list is returned.
		l_checkDate = checkYear+"-"+checkMonth+"-01";
		try {
            das = new DAS3(AppConfig.getInstance().getDBName());
			sql =  "SELECT to_char(AA , 'd')FIRST_DAY , TO_CHAR(LAST_DAY(AA) ,'DD') LAST_DAY ";
			sql += "FROM( ";
			sql += "select TO_DATE(? , 'YYYY-MM-DD')AA ";
			sql += "from dual ";
			sql += ") ";
			dataList.add(l_checkDate);

			rowset = das.select(null, sql, dataList);

		} catch (Exception e) {
            logger.error( e );
		}
		return rowset;
	}

	public int updateSisuInfo(String Set_checkTime, String Start_dt, String End_dt,String SetDaysNum,String rawid)
	{
		String sql = "";
		int result = 0;
		LinkedList<String> dataList = new LinkedList<String>();
		try {
            das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "update CLASS_BOOK_LINK_MST ";
			sql += "set ";
			sql += "start_dt = ? , end_dt = ? , weekdays = ? , studytime_by_days = ? where rawid  = ? ";

			// The bind order is start, end, weekdays, study time and rawid, which differs from the
			// method's parameter order. Set_checkTime goes to STUDYTIME_BY_DAYS.
			dataList.add(Start_dt);
			dataList.add(End_dt);
			dataList.add(SetDaysNum);
			dataList.add(Set_checkTime);
            dataList.add(rawid);

			result = das.execute(null, sql, dataList);

		} catch (Exception e) {

            logger.error( e );
		}

		return result;
	}



	public LinkedList<Object> getBookInfo(String ClassRawid , String BookLinkRawid)
	{
        LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		try {
            das = new DAS3(AppConfig.getInstance().getDBName());
			// The same columns as the sorted class book list, but narrowed to one link rawid, so
			// RN is 1 for the returned row.
			sql  = "SELECT ROW_NUMBER()OVER(PARTITION BY ACADEMY_RAWID ORDER BY RAWID DESC )  RN , RAWID ";
			sql += ",ACADEMY_RAWID , CLASS_RAWID , START_DT , END_DT , CREATE_DT , WEEKDAYS , STUDYTIME_BY_DAYS , CURRI_BOOK_GROUP_RAWID ";
			sql += "  , BOOK_NAME , BOOK_COMPANY_NAME , CW_LEVEL_CD  , STUDY_CD , STUDY_TYPE , UNIT_PER_MIN , TOTAL_UNIT , START_NUM , END_NUM ";
			sql += " , CLASS_NAME , START_MONTH_NUM , END_MONTH_NUM , GAP_DAY FROM (  ";
			sql += " SELECT CBLM.RAWID , CBLM.ACADEMY_RAWID , CBLM.CLASS_RAWID , TO_CHAR(CBLM.START_DT , 'YYYY-MM-DD') START_DT ";
			sql += ", TO_CHAR(CBLM.END_DT ,'YYYY-MM-DD') END_DT ,CBLM.CREATE_DT , CBLM.WEEKDAYS , CBLM.STUDYTIME_BY_DAYS , CBLM.CURRI_BOOK_GROUP_RAWID   ";
			sql += ", BM.BOOK_NAME , CM1.NAME BOOK_COMPANY_NAME, BM.CW_LEVEL_CD  , SM.STUDY_CD , CM2.NAME STUDY_TYPE , BM.TOTAL_UNIT , BM.UNIT_PER_MIN  ";
			sql += ", TO_CHAR(CBLM.START_DT , 'YYYYMMDD')START_NUM , TO_CHAR(CBLM.END_DT , 'YYYYMMDD')END_NUM, TO_CHAR(CBLM.START_DT , 'YYYYMM')START_MONTH_NUM , TO_CHAR(CBLM.END_DT , 'YYYYMM')END_MONTH_NUM  ";
			sql += ", CM.CLASS_NAME , (CBLM.END_DT - CBLM.START_DT) GAP_DAY FROM CLASS_BOOK_LINK_MST CBLM  ";
			sql += " INNER JOIN BOOK_MST BM ON BM.RAWID = CBLM.BOOK_RAWID ";
			sql += " INNER JOIN CODE_MST CM1 ON CM1.CODE = BM.COMPANY_CD AND CM1.CATEGORY = 'COMPANY_CD' ";
			sql += " INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD ";
			sql += " INNER JOIN CODE_MST CM2 ON CM2.CODE = SM.STUDY_CD AND CM2.CATEGORY = 'STUDY_CD' ";
			sql += " INNER JOIN CLASS_MST CM ON CM.RAWID = CBLM.CLASS_RAWID ";
			sql += " WHERE CBLM.CLASS_RAWID = ? ";
			// Both the class and the link rawid must match, so a link belonging to another class
			// returns no row.
			sql += " and CBLM.RAWID = ? ";
			sql += "  ) ";
			dataList.add(ClassRawid);
			dataList.add(BookLinkRawid);
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
            logger.error( e );
		}
		return rowset;
	}
	
	/**
	 * @param academy_rawid
	 * @param levelCd
	 * @param companyCd
	 * @param studyArea
	 * @return
     * @description : 커리큘럼 마법사 도서선택부분 레벨,출판사,과정영역 쿼리문
	 */
	public LinkedList<Object> getLevelBookSelete(String academy_rawid, String levelCd, String companyCd, String studyArea)
	{
        LinkedList<Object> rowset = new LinkedList<Object>();
        LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// The outer query numbers levels within each SUB_CODE by name. GRADE_CODE is the first
			// character of SUB_CODE and GRADE_NAME the first two characters of the grade code
			// name.
			sql =  "SELECT ROW_NUMBER()OVER(PARTITION BY SUB_CODE ORDER BY LEVEL_NAME ASC) RN , CW_LEVEL_CD , LEVEL_NAME ";
			sql += ", DEFAULT_VALUE , SUB_CODE , GRADE_CODE , GRADE_NAME  ";
			sql += "FROM ( ";
			// DISTINCT collapses the per-book rows of the innermost query to one row per level,
			// its default value and its grade.
			sql += "SELECT DISTINCT CW_LEVEL_CD , LEVEL_NAME , DEFAULT_VALUE , SUB_CODE , SUBSTR(SUB_CODE, 1, 1) GRADE_CODE  ";
			sql += ", SUBSTR(GRADE_NAME, 1, 2) GRADE_NAME  ";
			sql += "FROM ( ";
			sql += "  SELECT TO_CHAR (ROWNUM) XROWNUM, ";
			sql += "         PCP.NAME PUBLISHER, ";
			sql += "         PCP.CODE PUBLISHER_CD, ";
			sql += "         TO_CHAR (SM.RAWID) SERIES_RAWID, ";
			sql += "         SM.SERIES_NAME, ";
			sql += "         SM.SERIES_CD, ";
			sql += "         SM.CATEGORY_CD STUDY_CD, ";
			sql += "         (SELECT NAME ";
			sql += "            FROM CODE_MST ";
			sql += "           WHERE CATEGORY = 'CATEGORY_CD' AND CODE = SM.CATEGORY_CD) ";
			sql += "            STUDY_AREA, ";
			sql += "         TO_CHAR (BM.RAWID) BOOK_RAWID, ";
			sql += "         BM.BOOK_NAME, ";
			sql += "         BM.BOOK_CD, ";
			sql += "         TO_CHAR (BM.TOTAL_UNIT) TOTAL_UNIT, ";
			sql += "         TO_CHAR (BM.UNIT_PER_MIN) UNIT_PER_MIN, ";
			sql += "         TO_CHAR ( (TOTAL_UNIT * UNIT_PER_MIN)) TOTAL_MIN, ";
			sql += "         BM.CW_LEVEL_CD, ";
			sql += "         (SELECT NAME ";
			sql += "            FROM CODE_MST ";
			sql += "           WHERE CATEGORY = 'CW_LEVEL_CD' AND CODE = BM.CW_LEVEL_CD) ";
			sql += "            cw_level, ";
			sql += "         TO_CHAR (NVL (CML.CODE_ORDER, 999), '000') LEVEL_ORDER, ";
			sql += "         TO_CHAR (BM.DISP_ORDER) DISP_ORDER, ";
			sql += "         BM.BOOK_NO , CML.NAME LEVEL_NAME ,CML.DEFAULT_VALUE  , CML.SUB_CODE , CM1.NAME GRADE_NAME  ";
			sql += "    FROM series_mst sm ";
			sql += "         INNER JOIN book_mst bm ";
			sql += "            ON     sm.series_cd = bm.series_cd ";
			sql += "               AND bm.cw_yn = 'Y' ";
			sql += "               AND bm.company_cd NOT IN ('MT', 'IV') ";
			sql += "         INNER JOIN code_mst pcp ";
			sql += "            ON pcp.code = bm.company_cd AND pcp.category = 'COMPANY_CD' ";
			sql += "         LEFT OUTER JOIN code_mst cml ";
			sql += "            ON cml.code = bm.cw_level_cd AND cml.category = 'CW_LEVEL_CD' ";
			sql += "         INNER JOIN product_link_mst pl ";
			sql += "            ON pl.series_rawid = sm.rawid ";
			sql += "         INNER JOIN product_mst pm ";
			sql += "            ON pm.rawid = pl.product_rawid ";
			sql += "         INNER JOIN product_group_mst pg ";
			sql += "            ON pg.product_rawid = pm.rawid ";
			sql += "         INNER JOIN academy_mst am ";
			sql += "            ON am.product_group_cd = pg.product_group_cd ";
			// The CM1 join requires cml.SUB_CODE to match a LEVEL_CD code, so books whose level
			// has no SUB_CODE grade drop out even though cml is outer-joined.
			sql += "INNER JOIN CODE_MST CM1 ON CM1.CODE   = cml.SUB_CODE AND cml.category = 'CW_LEVEL_CD' AND  CM1.CATEGORY = 'LEVEL_CD' ";
			sql += "   WHERE     am.rawid = ? ";
			sql += "         AND sm.del_yn = 'N' ";
			sql += "         AND bm.del_yn = 'N' ";
			sql += "         AND BM.CW_LEVEL_CD IS NOT NULL ";
			
			// Only the academy is bound. levelCd, companyCd and studyArea do not reach the SQL.
			dataList.add(academy_rawid);

			sql += "ORDER BY cml.code_order, ";
			sql += "         sm.series_name, ";
			sql += "         sm.rawid, ";
			sql += "         bm.cw_level_cd, ";
			sql += "         bm.disp_order ";
			sql += ") ORDER BY LEVEL_NAME ";
			sql += ") ORDER BY LEVEL_NAME ";
			sql += "      ";

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
            logger.error( e );
		}
		return rowset;
	}

	
	/**
	 * @param academy_rawid
	 * @param user_rawid
	 * @param class_type_cd
	 * @param sortKey
	 * @return
     * @description : 학급 리스트를 가져온다.
	 */
	public LinkedList selectClassList(String academy_rawid,String user_rawid,String class_type_cd,String sortKey) throws Exception
	{
		LinkedList dataList     = new LinkedList();
		StringBuffer query      = new StringBuffer();

		query.append("/* use:WEB; method-name:"+this.getClass().getName()+"학급선택*/");
        
		query.append( "\n SELECT TO_CHAR(CREATE_DT,'YYYY.MM.DD') CREATE_DT,CLASS_RAWID,CLASS_NAME,INFO_CURRI_PERIOD,TUTOR_RAWID,TUTOR_NAME, " );
		query.append( "\n \t    SUM(COMPANY_CNT) COMPANY_CNT, SUM(BOOK_CNT) BOOK_CNT " );
		query.append( "\n   FROM ( " );
		query.append( "\n  		 SELECT CM.CREATE_DT,CM.RAWID CLASS_RAWID, CM.CLASS_NAME, CM.INFO_CURRI_PERIOD, CM.TUTOR_RAWID, TM.NAME TUTOR_NAME, " );
		// Each row flags the first occurrence of a publisher or book within a class. The outer SUM
		// then gives distinct counts; for example, books B1 and B2 from publisher P give BOOK_CNT
		// 2 and COMPANY_CNT 1. Null books count 0.
		query.append( "\n				DECODE(BM.COMPANY_CD,NULL,0,DECODE(row_number() over (partition by cm.rawid,BM.COMPANY_CD order by BM.COMPANY_CD),1,1,0)) COMPANY_CNT, " );
		query.append( "\n				DECODE(BM.rawid,NULL,0,DECODE(row_number() over (partition by cm.rawid,BM.rawid order by BM.rawid),1,1,0)) BOOK_CNT " );
		query.append( "\n           FROM CLASS_MST CM " );
		query.append( "\n      LEFT JOIN TUTOR_MST TM ON CM.TUTOR_RAWID = TM.RAWID AND TM.ACADEMY_RAWID = CM.ACADEMY_RAWID " );
		query.append( "\n      LEFT JOIN CLASS_BOOK_LINK_MST CBLM ON CBLM.CLASS_RAWID=CM.RAWID ");
		// For classes other than V, only links whose END_DT is today or later are joined. V
		// classes count every link.
		if( !class_type_cd.equals("V") )
		{
		query.append( "\n	AND CBLM.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ");
		}

		query.append( "\n      LEFT JOIN BOOK_MST BM ON BM.RAWID = CBLM.BOOK_RAWID " );


		query.append("\n      LEFT JOIN PARTNER_MST C ON BM.COMPANY_CD= C.COMPANY_CD AND C.SELECT_YN = 'Y' ");

		query.append( "\n          WHERE CM.DEL_YN = 'N' " );
		query.append( "\n            AND CM.ACADEMY_RAWID = ? " );
		
		// V returns V classes. Any other value returns non-V classes of kind NC.
		if( class_type_cd.equals("V") )
		{
			query.append( "\n            AND CM.CLASS_TYPE_CD = 'V' " );
		}
		else
		{
			query.append( "\n            AND CM.CLASS_TYPE_CD != 'V' " );
            query.append( "\n            AND CM.CLASS_KIND_CD = 'NC' " );
		}

		dataList.add(academy_rawid);
        
		// The tutor filter is appended after the academy bind, so its value is added second to
		// match the ? order.
		if(!user_rawid.equals(""))
		{
			query.append( "\n            AND  CM.TUTOR_RAWID = ? " );
			dataList.add(user_rawid);
		}

		query.append( "\n   ) " );

		// Grouping on the class columns turns the flagged rows into one row per class with summed
		// counts.
		query.append("\n   GROUP BY CREATE_DT,CLASS_RAWID,CLASS_NAME,INFO_CURRI_PERIOD,TUTOR_RAWID,TUTOR_NAME ");

        if(!sortKey.equals("") && sortKey.matches("[\\w.,\\s]+")){
            query.append("\n   ORDER BY "+sortKey );
        }else{
            query.append("\n   ORDER BY CREATE_DT DESC,CLASS_NAME DESC");
        }

        LinkedList rowset = this.select( query.toString(), dataList );

		logger.debug(CommonUtil.mappingKey(query.toString(),dataList));
		return rowset;
	}
	
	/**
	 * @param academy_rawid
	 * @param class_rawid
     * @param state
	 * @return
     * @description : 선택 학급 도서 리스트 가져온다.
	 */
	public LinkedList selectClassBookList(String academy_rawid,String class_rawid, String state, String set_book_rawid, String add_book_rawid, String del_rawid_list,String cmd,String sortKey) throws Exception
	{
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer();

        // Both the selected set and the added set are reduced from "group_book" tokens to bare
        // book rawids, the same way selectBookList does.
        String[] ArrStr = CommonUtil.split(set_book_rawid,",");

        StringBuffer str = new StringBuffer();
        for(int i=0; i<ArrStr.length; i++) {

            String[] ArrVal = CommonUtil.split(ArrStr[i],"_");

            if(ArrVal.length == 1) { //BOOK_RAWID
                if(i>0) str.append(",");
                str.append(ArrVal[0]);
            } else if(ArrVal.length == 2) {
                if(i>0) str.append(",");
                str.append(ArrVal[1]);
            }
        }
        if(str.length() > 0)set_book_rawid = str.toString();


        String[] addArrStr = CommonUtil.split(add_book_rawid,",");

        StringBuffer addStr = new StringBuffer();
        for(int i=0; i<addArrStr.length; i++) {

            String[] addArrVal = CommonUtil.split(addArrStr[i],"_");

            if(addArrVal.length == 1) { //BOOK_RAWID
                if(i>0) addStr.append(",");
                addStr.append(addArrVal[0]);
            } else if(addArrVal.length == 2) {
                if(i>0) addStr.append(",");
                addStr.append(addArrVal[1]);
            }
        }
        if(addStr.length() > 0)add_book_rawid = addStr.toString();


		query.append("/* use:WEB; method-name:"+this.getClass().getName()+"학급선택 > 도서확인 */");
		
		// Two result sets are unioned. The first holds the class's existing links, marked O when
		// the book is in the add list and U otherwise. The second holds set-list books that the
		// class does not yet have as an unexpired link, marked N.
		query.append("\n SELECT * FROM ( ");
		query.append("\n\t    SELECT CBLM.RAWID, TO_CHAR(CBLM.CREATE_DT, 'YYYY-MM-DD') CREATE_DT,GET_CODE_NAME('COMPANY_CD',BM.COMPANY_CD,'N') PUBLISHER, BM.SERIES_CD,  (BM.COMPANY_CD||'_'||BM.SERIES_CD||'_'||BM.BOOK_CD||'.jpg')  IMAGE_NAME," );
		query.append( "\n               SM.RAWID SERIES_RAWID, SM.SERIES_NAME, GET_CODE_NAME('CATEGORY_CD',SM.CATEGORY_CD,'N') CATEGORY_NM, " );
		query.append( "\n               BM.RAWID BOOK_RAWID, BM.BOOK_NAME, BM.CW_LEVEL_CD, GET_CODE_NAME('CW_LEVEL_CD', BM.CW_LEVEL_CD,'N') CW_LEVEL_NM, " );
		query.append( "\n               CBLM.CLASS_RAWID, TO_CHAR(CBLM.START_DT,'YYYY-MM-DD') START_DT, TO_CHAR(CBLM.END_DT,'YYYY-MM-DD') END_DT, ");
		if( !add_book_rawid.equals("") )
		{
		query.append( "\n               CASE WHEN CBLM.BOOK_RAWID IN ("+add_book_rawid+") THEN 'O' ");
		}else{
		// With no add list the test is against '', which Oracle treats as NULL, so it never
		// matches and every existing link gets U.
		query.append( "\n               CASE WHEN CBLM.BOOK_RAWID IN ('') THEN 'U' ");
		}
		query.append( "\n           \t   ELSE 'U' END STATE,CBLM.WEEKDAYS ,CBLM.CURRI_BOOK_GROUP_RAWID,  " );
		query.append( "\n               DECODE(BM.COMPANY_CD,NULL,0,DECODE(row_number() over (partition by BM.COMPANY_CD order by BM.COMPANY_CD),1,1,0)) COMPANY_CNT " );
		query.append( "\n          FROM BOOK_MST BM ");
		query.append( "\n	INNER JOIN CLASS_BOOK_LINK_MST CBLM ON BM.RAWID = CBLM.BOOK_RAWID " );
		query.append( "\n	INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD " );
		query.append( "\n 	INNER JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID " );
		query.append( "\n	INNER JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID " );
		query.append( "\n	INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID " );
		query.append( "\n	INNER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD " );
		query.append( "\n         WHERE AM.RAWID = ? ");
		
		// Command C5 includes links that have already ended. Other commands show only links ending
		// today or later.
		if( !cmd.equals("C5") )
		{
		query.append( "\n           AND CBLM.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') " );	
		}
		
		query.append( "\n		   AND CBLM.CLASS_RAWID = ? ");
		query.append( "\n         UNION ");
		// The candidate rows build IMAGE_NAME from company and series only, without the book code
		// used in the first part.
		query.append( "\n  		SELECT CBLM.RAWID, TO_CHAR(CBLM.CREATE_DT, 'YYYY-MM-DD') CREATE_DT,GET_CODE_NAME('COMPANY_CD',BM.COMPANY_CD,'N') PUBLISHER, BM.SERIES_CD, (BM.COMPANY_CD||'_'||BM.SERIES_CD||'.jpg') IMAGE_NAME, " );
		query.append( "\n       		   SM.RAWID SERIES_RAWID, SM.SERIES_NAME, GET_CODE_NAME('CATEGORY_CD',SM.CATEGORY_CD,'N') CATEGORY_NM, " );
		query.append( "\n       		   BM.RAWID BOOK_RAWID, BM.BOOK_NAME, BM.CW_LEVEL_CD, GET_CODE_NAME('CW_LEVEL_CD', BM.CW_LEVEL_CD,'N') CW_LEVEL_NM, " );
		query.append( "\n               CBLM.CLASS_RAWID, TO_CHAR(CBLM.START_DT,'YYYY-MM-DD') START_DT, TO_CHAR(CBLM.END_DT,'YYYY-MM-DD') END_DT, " );
		query.append( "\n               'N' STATE,CBLM.WEEKDAYS ,CBLM.CURRI_BOOK_GROUP_RAWID, " );
		query.append( "\n               DECODE(BM.COMPANY_CD,NULL,0,DECODE(row_number() over (partition by BM.COMPANY_CD order by BM.COMPANY_CD),1,1,0)) COMPANY_CNT " );
		query.append( "\n          FROM BOOK_MST BM " );
		// A book counts as already linked only when its link belongs to this class and ends after
		// the current moment. Otherwise the IS NULL test keeps it as a new N row.
		query.append( "\n     LEFT JOIN CLASS_BOOK_LINK_MST CBLM ON BM.RAWID = CBLM.BOOK_RAWID AND CBLM.CLASS_RAWID = ? and cblm.end_dt> sysdate " );
		query.append( "\n     INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD " );
		query.append( "\n     INNER JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID " );
		query.append( "\n     INNER JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID " );
		query.append( "\n     INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID " );
		query.append( "\n     INNER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD " );
		query.append( "\n          WHERE AM.RAWID = ? " );

		// An empty set list becomes IN (''), which matches no book, so only existing links are
		// returned.
		if(set_book_rawid.equals(""))
		{
			query.append( "\n            AND BM.RAWID IN ('') AND CBLM.BOOK_RAWID IS NULL ");
			
		}else{
			query.append( "\n            AND BM.RAWID IN ("+set_book_rawid+") AND CBLM.BOOK_RAWID IS NULL ");
		}

		query.append( "\n       ORDER BY STATE ");
		
		query.append( "\n ) ");

		// state is written as given, so callers pass a quoted list such as "'O','N'". The
		// deleted-rawid list then joins with WHERE or AND depending on whether a state filter came
		// first.
		if( !state.equals("") )
		{
		query.append( "\n WHERE STATE IN ("+state+") ");
		}

		if( !del_rawid_list.equals("") )
		{
			query.append( "\n   "+(state.equals("") ? "WHERE" : "AND")+" BOOK_RAWID NOT IN ("+del_rawid_list+") ");
		}

		if(!sortKey.equals("") && sortKey.matches("[\\w.,\\s]+")){
            query.append("\n   ORDER BY "+sortKey );
        }

        // The bind order follows the four marks: academy and class for the first part, then class
        // in the LEFT JOIN, then academy for the second part.
        dataList.add(academy_rawid);
		dataList.add(class_rawid);
		dataList.add(class_rawid);
		dataList.add(academy_rawid);

		
		LinkedList rowset = this.select(query.toString(), dataList);
		
		logger.debug(CommonUtil.mappingKey(query.toString(),dataList));

		return rowset;
	}
	
	/**
	 * @param class_rawid
	 * @return
     * @description : 선택 학급의 상세 정보(출판사/도서/학생 수)를 가져온다.
	 */
	public LinkedList viewClass(String class_rawid) throws Exception
	{
		LinkedList dataList = new LinkedList();
		StringBuffer query = new StringBuffer();

		query.append("/* use:WEB; method-name:"+this.getClass().getName()+"학급상세보기*/");
		
		// Gives one row for the class with publisher, current book and student counts. COMPANY_NM
		// is the comma list of partner names, one per publisher group in the inner query.
		query.append("\n\tSELECT  CLASS_RAWID,CLASS_NAME,TUTOR_NAME,SUM(COMPANY_CNT) COMPANY_CNT, SUM(BOOK_CNT) BOOK_CNT, SUM(USER_CNT) USER_CNT, ");
		query.append("\n\t\t\tLISTAGG (NAME, ',') WITHIN GROUP (ORDER BY NAME) COMPANY_NM ");
		query.append("\n \t  FROM ( ");
		query.append("\n\t\t\tSELECT CLASS_RAWID,CLASS_NAME,TUTOR_NAME, SUM(COMPANY_CNT) COMPANY_CNT, SUM(BOOK_CNT) BOOK_CNT, SUM(USER_CNT) USER_CNT,NAME ");
		query.append("\n   \t\t\t  FROM ( ");
        query.append( "\n           \t\t\tSELECT CM.RAWID CLASS_RAWID, CM.CLASS_NAME,  TM.NAME TUTOR_NAME, " );
        // The row-number flags count each publisher, book and student once. The inner GROUP BY
        // yields one row per partner name, and the outer GROUP BY sums those rows and joins the
        // names.
        query.append( "\n                \t\t   DECODE(BM.COMPANY_CD,NULL,0,DECODE(ROW_NUMBER() OVER (PARTITION BY BM.COMPANY_CD ORDER BY BM.COMPANY_CD),1,1,0)) COMPANY_CNT, " );
		query.append( "\n                           DECODE(BM.RAWID,NULL,0,DECODE(ROW_NUMBER() OVER (PARTITION BY BM.RAWID ORDER BY BM.RAWID),1,1,0)) BOOK_CNT, " );
        query.append( "\n                \t\t   DECODE(CU.RAWID,NULL,0,DECODE(ROW_NUMBER() OVER (PARTITION BY CU.RAWID ORDER BY CU.RAWID),1,1,0)) USER_CNT, PM.NAME " );
        query.append( "\n           \t\t\t  FROM CLASS_MST CM " );
        query.append("\n                 LEFT JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID ");
        query.append( "\n      			 LEFT JOIN TUTOR_MST TM ON CM.TUTOR_RAWID = TM.RAWID AND TM.ACADEMY_RAWID = CM.ACADEMY_RAWID " );
        // Only links ending today or later are counted, because the date test is in the join
        // condition rather than in WHERE.
        query.append( "\n			     LEFT JOIN CLASS_BOOK_LINK_MST CBLM ON CBLM.CLASS_RAWID=CM.RAWID AND CBLM.END_DT >= TRUNC(SYSDATE) ");
        query.append( "\n                 LEFT JOIN BOOK_MST BM ON BM.RAWID = CBLM.BOOK_RAWID " );
        query.append( "\n                 LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD " );
        query.append( "\n                     WHERE CM.RAWID = ? ");
		query.append( "\n  			   ) ");
		query.append( "\n         GROUP BY CLASS_RAWID,CLASS_NAME,TUTOR_NAME,NAME ");
		query.append( "\n\t) ");
		query.append( "\n    GROUP BY CLASS_RAWID,CLASS_NAME,TUTOR_NAME ");
		dataList.add(class_rawid);

		LinkedList rowset = this.select(query.toString(), dataList);

		logger.debug(CommonUtil.mappingKey(query.toString(),dataList));

		return rowset;
	}

	 /**
	  * Replaces all book links of a class with those named in book_list. Tokens are a bare book
	  * rawid or "group_book". On failure it rolls back and throws a RuntimeException.
	  */
	 public void curriClassBookLink(String academy_rawid,String user_type , String user_rawid , String class_rawid, String book_list)
	    {
		 	LinkedList<LinkedHashMap<Object,Object>> cblmList     = new LinkedList<LinkedHashMap<Object,Object>>();
		 	LinkedList dataList        = new LinkedList();
	        String[] arrBookList = book_list.split(",");
	        String sql                      = "";
	        try
	        {
	            // The same single-value bind list serves both the existence check and the DELETE
	            // below.
	            sql = "SELECT RAWID FROM CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? ";
	            dataList.add(class_rawid);
	            LinkedList<Object> rowset = this.select(sql, dataList);
	            if(rowset.size() > 0)
	            {
	                // Every existing link of the class is removed first, so the final links are
	                // exactly the tokens given, not a merge with what was there.
	                sql = "DELETE CLASS_BOOK_LINK_MST WHERE CLASS_RAWID = ? ";
	                this.execute(sql, dataList);
	            }

				// book_list를 다시 체크한다
	            if(!arrBookList[0].equals("")){
	                for(int i=0; i<arrBookList.length; i++) {

	                	// "커리큘럼그룹rawid_도서rawid" 형식이면 둘로 나눈다.
	                	String[] temp_book_list = arrBookList[i].split("_");
	                	String temp_book_rawid = arrBookList[i];
	                	String temp_Curri_book_rawid = "";
	                	
	                	// A token "5_101" sets group 5 and book 101. A bare "101" keeps book 101
	                	// and leaves the group empty, so CURRI_BOOK_GROUP_RAWID is then left out
	                	// of the map.
	                	if (temp_book_list.length > 1)
	                	{
	                	temp_Curri_book_rawid=temp_book_list[0];
	                	temp_book_rawid=temp_book_list[1];
	                	}

						LinkedHashMap<Object,Object> cblmMap = new LinkedHashMap<Object,Object>();
	                    LinkedHashMap<Object,Object> cblmkMap;
						String classBookLinkMstRawid    = "";
						// A separate sequence value is fetched for each book, and it becomes that
						// link's RAWID.
						sql = "SELECT SEQ_CLASS_BOOK_LINK_MST.NEXTVAL RAWID FROM DUAL";
	                    cblmkMap = (LinkedHashMap<Object, Object>) this.select(sql, null).get(0);
	                    classBookLinkMstRawid = cblmkMap.get("rawid").toString();
	                    cblmMap.put("RAWID"                         ,classBookLinkMstRawid);
	                    cblmMap.put("ACADEMY_RAWID"                 ,academy_rawid);
	                    cblmMap.put("CLASS_RAWID"                   ,class_rawid);
	                    cblmMap.put("BOOK_RAWID"              		, temp_book_rawid);
						
						
	                    if(!temp_Curri_book_rawid.equals("")){
							cblmMap.put("CURRI_BOOK_GROUP_RAWID"  		,temp_Curri_book_rawid);
	                    }
	                    
	                    // The dates, weekdays, study time and main flag start as empty strings.
	                    // updateSisuInfo sets the dates, weekdays and study time on a link later
	                    // by its rawid.
	                    cblmMap.put("START_DT"                      ,"");
	                    cblmMap.put("END_DT"                        ,"");
	                    cblmMap.put("CREATE_DT+SYSDATE"             ,null);
	                    cblmMap.put("CREATE_BY"                     ,user_rawid);
	                    cblmMap.put("USER_TYPE_CD"                  ,user_type);
	                    cblmMap.put("WEEKDAYS"                      ,"");
	                    cblmMap.put("STUDYTIME_BY_DAYS"             ,"");
	                    cblmMap.put("MAIN_YN"                       ,"");
	                    cblmList.add(cblmMap);
	                }
	                // All maps are written in one batchInsert after the loop, so a bad token found
	                // while building them aborts before any link is inserted, but after the delete
	                // above.
	                batchInsert("CLASS_BOOK_LINK_MST", cblmList);
	            }
	        } catch( Exception e){
	            // Rolls back on the parent's connection and rethrows. insertCurriculum catches
	            // this, so the class row it inserted is still reported by its return value.
	            getDas().rollback(conn);
	            logger.error( e );
	            throw new RuntimeException(e);
	        }
	    }
	

	 
	 /*
	  * method : getBookCd
	  * parm :  curri_book_group_mst_rawid, NewClassDAO dao1
	  * 커리큘럼 rawid로 bookCd 값을 가져와서 temp2 LinkedList에 넣고 반환하여 준다.
	  * 반환된 temp2에는 book_cd값과 curri_book_group_rawid가 들어간 LinkedList이다.
	  */
	 public LinkedList<LinkedHashMap<Object, Object>> getBookCd(String curri_book_group_mst_rawid,NewClassDAO dao1) {

		 LinkedList<Object> bookCd;
		 
		 LinkedHashMap<Object, Object> temp;
		 LinkedHashMap<Object, Object> temp1;
		 LinkedList<LinkedHashMap<Object, Object>> temp2 = new LinkedList<LinkedHashMap<Object, Object>>();
		 
		 	try 
			{
				 // Reads the book codes of the given curriculum group through the caller's
				 // NewClassDAO. The selection itself happens there.
				 bookCd = dao1.selectCurriBookCd(curri_book_group_mst_rawid);

				 for(int i  = 0; i < bookCd.size() ; i++ )
				 {
					 temp1 = new LinkedHashMap<Object, Object>();
					 temp = (LinkedHashMap<Object, Object>)bookCd.get(i);
					 // Each row is copied into a new map holding just book_cd and
					 // curri_book_group_rawid as strings. A null value throws, and the catch
					 // returns the rows copied so far.
					 temp1.put("book_cd", temp.get("book_cd").toString());
					 temp1.put("curri_book_group_rawid", temp.get("curri_book_group_rawid").toString());
					 temp2.add(temp1);
				 }
			 } catch (Exception e) {
				 e.printStackTrace();
			 }
		return temp2;
	 }

	 public String CurriBookGroupRawidToBookRawid( LinkedList<LinkedHashMap<Object, Object>> temp,String academy_rawid) {
		 
		 LinkedHashMap<Object, Object> temp1       = new LinkedHashMap<Object, Object>();

		 LinkedList rowset              = new LinkedList();
		 LinkedList dataList            = new LinkedList();

		 StringBuffer query         = new StringBuffer();
		 
		 String curri_book_group_rawid  = "";
		 String bookRawid = "";
		 String curriRawid = "";
		 String sumRawid = "";
		 
		 // Joins the group rawids of every entry, duplicates included. These values are written
		 // into the IN list below as they are.
		 for(int i = 0; i < temp.size(); i++)
		 {
			 temp1 = (LinkedHashMap)temp.get(i);
			 
			 curri_book_group_rawid                      += ","+temp1.get("curri_book_group_rawid");
		 }
		 
		 // An empty input list makes this substring(1) throw before the try, so the exception
		 // reaches the caller.
		 curri_book_group_rawid = curri_book_group_rawid.substring(1);
		 
		 try
		 {
			 query.append("/* use:WEB; method-name:"+this.getClass().getName()+"도서선택*/");
	         query.append( "\n SELECT * ");
	         query.append( "\n   FROM( " );
	 		 query.append( "\n \t  	SELECT BM.RAWID BOOK_RAWID,CBGRLM.curri_book_group_rawid  " );
	 		 query.append( "\n  	      FROM SERIES_MST SM " );
	 		 query.append( "\n  	INNER JOIN BOOK_MST BM  ON  SM.SERIES_CD = BM.SERIES_CD AND BM.CW_YN = 'Y' " );
			 query.append( "\n    INNER JOIN CURRI_BOOK_GROUP_LINK_MST CBGRLM ON CBGRLM.BOOK_CD = BM.BOOK_CD  " );
	 		 query.append( "\n    INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CATEGORY_CD' AND CM.CODE = SM.CATEGORY_CD  " );
	 		 query.append( "\n  	INNER JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID " );
	 		 query.append( "\n  	INNER JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID " );
	 		 query.append( "\n  	INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID " );
	 		 query.append( "\n  	INNER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD " );
	 		 query.append( "\n  	LEFT JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD=SM.CATEGORY_CD " );
	 		 query.append( "\n  	LEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD " );
	 		 query.append( "\n      	 WHERE AM.RAWID = ? " );


			query.append("\n           AND SM.DEL_YN = 'N' ");
			query.append("\n           AND BM.DEL_YN = 'N' ");
			// Only groups linked to books the academy's products contain are matched, so groups
			// with no such books produce no pairs.
			query.append("\n           AND cbgrlm.curri_book_group_rawid IN ("+curri_book_group_rawid+") ");
	        query.append( "\n        ) " );

			dataList.add(academy_rawid);
	        rowset = this.select(query.toString(), dataList);

	        // Two parallel lists are built from the same rows, so position j of each describes the
	        // same book and group.
	        for(int i = 0 ; i < rowset.size() ; i++)
			{
				temp1  = (LinkedHashMap)rowset.get(i);
				
				curriRawid = curriRawid + "," + temp1.get("curri_book_group_rawid");
				bookRawid = bookRawid + "," + temp1.get("book_rawid");
			} 
			
			String[] curriRawidSplit = curriRawid.substring(1).split(",");
			String[] bookRawidSplit = bookRawid.substring(1).split(",");
			
			// "커리큘럼그룹rawid_도서rawid" 형식으로 묶는다.
			for(int j = 0 ; j < curriRawidSplit.length ; j++)
			{
				// Produces "group_book" tokens; for example, rows (5,101) and (5,102) give
				// "5_101,5_102", the format curriClassBookLink and the book list methods split.
				// Zero rows make substring throw, and the catch returns "".
				sumRawid = sumRawid + "," + curriRawidSplit[j] + "_" + bookRawidSplit[j];
			}
			
			sumRawid = sumRawid.substring(1);
	        
		 }catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 
		 return sumRawid;
	 }
	 
	 /*
	  * 기간 종료된 교재 클래스 불러오기
	  * 기간 종료되지 않은 북 제거 
	  */
	 public LinkedList<Object> bookHstList(String academy_rawid, String class_rawid, String sortKey) 
	 {
		 LinkedList<Object> rowset = new LinkedList<Object>();
		 LinkedList<String>	dataList = new LinkedList<String>(); 
		 StringBuffer query = new StringBuffer();
		try {
			
			query.append("\n     SELECT CBLM.RAWID, TO_CHAR(CBLM.CREATE_DT, 'YYYY-MM-DD') CREATE_DT,GET_CODE_NAME('COMPANY_CD',BM.COMPANY_CD,'N') PUBLISHER, ");
			query.append("\n            SM.RAWID SERIES_RAWID, SM.SERIES_NAME, GET_CODE_NAME('CATEGORY_CD',SM.CATEGORY_CD,'N') CATEGORY_NM, ");
			query.append("\n            BM.RAWID BOOK_RAWID, BM.BOOK_NAME, BM.CW_LEVEL_CD, GET_CODE_NAME('CW_LEVEL_CD', BM.CW_LEVEL_CD,'N') CW_LEVEL_NM, ");
			query.append("\n            CBLM.CLASS_RAWID, TO_CHAR(CBLM.START_DT,'YYYY-MM-DD') START_DT, TO_CHAR(CBLM.END_DT,'YYYY-MM-DD') END_DT, BM.SERIES_CD, ");
		
			query.append("\n            CASE WHEN  CBLM.ACTION_CD='I' THEN '기간종료' ");
			query.append("\n                 WHEN  CBLM.ACTION_CD='D' THEN '삭제' END  STATE ");
			query.append("\n\t   FROM BOOK_MST BM ");
			query.append("\n INNER JOIN class_book_link_hst CBLM ON BM.RAWID = CBLM.BOOK_RAWID ");
			query.append("\n INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD ");
			query.append("\n INNER JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID ");
			query.append("\n INNER JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID ");
			query.append("\n INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID ");
			query.append("\n INNER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD ");
			query.append("\n      WHERE AM.RAWID = ? AND CBLM.ACTION_CD IN ('I' , 'D')  ");
			// Only history rows whose end date is before today are kept. Dates are compared as
			// 'YYYY-MM-DD' strings, which order the same way as the dates.
			query.append("\n        AND TO_CHAR(CBLM.END_DT,'YYYY-MM-DD')<TO_CHAR(SYSDATE, 'YYYY-MM-DD') ");
			query.append("\n        AND CBLM.CLASS_RAWID = ? ");
			// This uses the same sort-key pattern as the other methods. Without a valid key, the
			// rows come back in no stated order.
			if(!sortKey.equals("") && sortKey.matches("[\\w.,\\s]+"))
				{
		           query.append("\n   ORDER BY " + sortKey );
		        }
			dataList.add(academy_rawid);
			dataList.add(class_rawid);
			rowset = this.select(query.toString(), dataList);
		} catch (Exception e) {
            logger.error(e);
		}
		return rowset;
	 }
	 
	 /*
	  *  타학급 커리큘럼 도서 불러오기
	  * 
	  */
	 public LinkedList addClassBookList(String academy_rawid,String class_rawid,String cmd_pop,String sortKey) throws Exception
	 {
		 LinkedList dataList     = new LinkedList();

			StringBuffer query      = new StringBuffer();
			
			query.append("/* use:WEB; method-name:"+this.getClass().getName()+"도서검색 >> 타학급 커리큘럼*/");
			query.append( "\n	    SELECT DISTINCT GET_CODE_NAME('COMPANY_CD',BM.COMPANY_CD,'N') PUBLISHER, BM.SERIES_CD,  (BM.COMPANY_CD||'_'||BM.SERIES_CD||'_'||BM.BOOK_CD||'.jpg')  IMAGE_NAME, " );
			query.append( "\n                GET_CODE_NAME('CATEGORY_CD',SM.CATEGORY_CD,'N') CATEGORY_NM, GET_CODE_NAME('GROUP_CD',GPM.GROUP_CD,'N') GROUP_NM, " );
			query.append( "\n                BM.RAWID BOOK_RAWID, BM.BOOK_NAME, BM.CW_LEVEL_CD, GET_CODE_NAME('CW_LEVEL_CD', BM.CW_LEVEL_CD,'N') CW_LEVEL_NM,   " );
			query.append( "\n                DECODE(BM.COMPANY_CD,NULL,0,DECODE(row_number() over (partition by BM.COMPANY_CD order by BM.COMPANY_CD),1,1,0)) COMPANY_CNT " );

			query.append( "\n          FROM BOOK_MST BM ");
			query.append( "\n	INNER JOIN CLASS_BOOK_LINK_MST CBLM ON BM.RAWID = CBLM.BOOK_RAWID " );
			query.append( "\n	INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD " );
			
			query.append( "\n 	INNER JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID " );
			query.append( "\n	INNER JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID " );
			query.append( "\n	INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID " );
			query.append( "\n	INNER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD " );
			query.append( "\n     LEFT JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD=SM.CATEGORY_CD " );
			query.append( "\n     LEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD " );
			query.append( "\n         WHERE AM.RAWID = ? ");
			// Command CK includes links that have already ended. Otherwise only links ending today
			// or later are listed.
			if(!cmd_pop.equals("CK") )
			{
			query.append( "\n           AND CBLM.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') " );	
			}
			// class_rawid is written into the IN list as given, so a comma-separated list returns
			// the distinct books of several classes at once.
			query.append( "\n		   AND CBLM.CLASS_RAWID IN ("+class_rawid+") ");

			if(!sortKey.equals("") && sortKey.matches("[\\w.,\\s]+")){
	            query.append("\n   ORDER BY "+sortKey );
	        }

	        dataList.add(academy_rawid);
			LinkedList rowset = this.select(query.toString(), dataList);
			logger.debug(CommonUtil.mappingKey(query.toString(),dataList));
			return rowset;
	 }
	 
	 /*
	  *  커리큘럼 선택과정/영역, 레벨
	  * 
	  */
	 public JSONObject getClassBookLinkMstCurriGroupRawidToCurriLevelCdA(String book_rawid,String academy_rawid,String  class_rawid)
	 {
	 
		 LinkedList rowset = new LinkedList();
		 LinkedList dataList = new LinkedList();
		
		    JSONObject tOBJ = new JSONObject();
			JSONObject jOBJ = new JSONObject();
			
			LinkedHashMap temp1=new LinkedHashMap();
			
			StringBuffer query  = new StringBuffer();
			String curri_level_cd      = "";
			String curri_category_cd = "";
			
		 try 
		 {
			// Finds the level and category of one curriculum group: the one on the class's most
			// recently created, still-current link that has a group.
			query.append("\n    SELECT CBGM.CURRI_LEVEL_CD,CLM.CURRI_CATEGORY_CD  FROM CURRI_BOOK_GROUP_MST CBGM     " );
			query.append("\n \t\t\tINNER JOIN CURRI_LEVEL_MST CLM ON CLM.CODE=CBGM.CURRI_LEVEL_CD AND CLM.DEL_YN = 'N'    ");
			query.append("\n \t\t\t WHERE CBGM.RAWID IN ( ");
			query.append("\n \t\t\t \t\t\t\t\tSELECT CURRI_BOOK_GROUP_RAWID FROM ( ");
			// ROW_NUMBER picks a single newest link. If several share the newest create_dt, one of
			// them is chosen, not all.
			query.append("\n \t\t\t\t\t\t\t\t\t  SELECT ROW_NUMBER() OVER (ORDER BY create_dt DESC) RN ,create_dt,curri_book_group_rawid  " );
			query.append("\n \t\t\t\t\t\t\t\t\t\t\tFROM CLASS_BOOK_LINK_MST WHERE ACADEMY_RAWID = ?  ");
			query.append("\n \t\t\t\t\tAND CLASS_RAWID = ? AND CURRI_BOOK_GROUP_RAWID IS NOT NULL AND END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ");
			query.append("\n \t\t) WHERE RN = 1 " );
			query.append("\n    ) " );
			
			dataList.add(academy_rawid);
			dataList.add(class_rawid);
			
            rowset   = this.select(query.toString(), dataList);
			
			for(int i = 0 ; i < rowset.size() ; i++)
			{
				temp1        = (LinkedHashMap)rowset.get(i);
				
				curri_level_cd                             += ","+temp1.get("curri_level_cd");
				curri_category_cd                          += ","+temp1.get("curri_category_cd");
			}
			
			// If the class has no such link, both strings are empty, substring(1) throws, and jOBJ
			// comes back without curriculum.
			tOBJ.put("curri_level_cd",curri_level_cd.substring(1));
			tOBJ.put("curri_category_cd",curri_category_cd.substring(1));
			
			jOBJ.put("curriculum", tOBJ);
			
			
		 }catch(Exception e)
		 {
			 logger.error( e );
		 }
		 
		 return jOBJ;
	 }
	 
	 /*
	  * 다음스텝 curri_level_code
	  * 
	  */
	 public LinkedList curriGroupList(HttpServletRequest req,String academy_rawid) throws Exception
	    {
	       LinkedList dataList     = new LinkedList();

	        StringBuffer query      = new StringBuffer();
	        
	        LinkedList list  = new LinkedList();
	        
	        // set_book_rawid carries "group_book" tokens. Only the group parts are bound, and bare
	        // book tokens are skipped.
	        String set_book_rawid  	= CommonUtil.voidNull(req.getParameter("set_book_rawid"));
	        
	        String[] ArrStr = CommonUtil.split(set_book_rawid,",");
	        
	        String tempStr = "";
	        
	        for (int i=0; i<ArrStr.length; i++)
	        {
	        	String[] ArrVal = CommonUtil.split(ArrStr[i],"_");
	        	
	        	if ( ArrVal.length == 2 )
	        	{
	        		 // Each group id is bound once, checked against the comma-wrapped list built
	        		 // so far. For example, "5_1,5_2,7_3" binds 5 and 7.
	        		 if ( (","+tempStr+",").indexOf(","+ArrVal[0]+",") == -1 ) {
	        			 dataList.add(ArrVal[0]);
	        			 
	        			 if(tempStr.length() > 0) tempStr += ",";
	        			 tempStr += ArrVal[0];
	        		 }
	        	}
	        }
	        
	 		query.append("/* use:WEB; method-name:"+this.getClass().getName()+"추천커리큘럼>>다음스텝보기*/");
	 		query.append( "\n    SELECT CLM.NAME LEVEL_NAME,CLM.STUDY_MONTH,CLM.GRADE,CLM.CODE CURRI_LEVEL_CD, CLM2.CURRI_CATEGORY_CD, " );
	 		query.append( "\n           DECODE(CLM.CODE,CLM2.CURRI_LEVEL_CD,'Y','N') USE_YN,CLM2.COMPANY_NM,CLM.DISP_ORDER, CLM2.CURRI_LEVEL_CD ORDER_CURRI_LEVEL_CD,CLM2.CURRI_BOOK_GROUP_MST_RAWID " );
	 		query.append( "\n      FROM CURRI_LEVEL_MST CLM, " );
	 		query.append( "\n           (SELECT DISTINCT CLM.CURRI_CATEGORY_CD, CLM.DISP_ORDER,CBGM.CURRI_LEVEL_CD, " );
	 		query.append( "\n                   LISTAGG(PM.NAME,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY CURRI_LEVEL_CD,CURRI_LEVEL_CD)  COMPANY_NM, " );
	 		query.append( "\n                   LISTAGG(CBGM.RAWID,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY CURRI_LEVEL_CD,CURRI_LEVEL_CD)  CURRI_BOOK_GROUP_MST_RAWID " );
	 		query.append( "\n              FROM CURRI_BOOK_GROUP_MST CBGM " );
	 		query.append( "\n        INNER JOIN CURRI_LEVEL_MST CLM ON CLM.CODE=CBGM.CURRI_LEVEL_CD  AND CLM.DEL_YN = 'N' " );
	 		query.append( "\n        INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = CBGM.COMPANY_CD " );
	 		// bindMarks writes one ? per collected group id. If no tokens held a group, the list
	 		// is IN (), and the select's exception reaches the caller because nothing here catches
	 		// it.
	 		query.append( "\n             WHERE CBGM.RAWID IN ("+bindMarks(dataList.size())+") AND CBGM.DEL_YN = 'N' AND CLM.ORGAN_FRANCHISE_CD = ? ) CLM2 " );

	 		// 선택된 레벨의 앞뒤 한 단계 레벨까지 조회한다.
	 		query.append( "\n     WHERE CLM.CURRI_CATEGORY_CD = CLM2.CURRI_CATEGORY_CD AND CLM.DEL_YN = 'N' ");
	 		// Returns each selected level together with the levels one DISP_ORDER above and below
	 		// it in the same category. For example, order 4 gives 3, 4 and 5, and USE_YN is Y on
	 		// the selected level itself.
	 		query.append( "\n       AND CLM.DISP_ORDER BETWEEN CLM2.DISP_ORDER-1 AND CLM2.DISP_ORDER+1 AND ORGAN_FRANCHISE_CD = ? " );
	 		query.append( "\n  ORDER BY CLM.CURRI_CATEGORY_CD,ORDER_CURRI_LEVEL_CD,CLM.DISP_ORDER ");

	        // The two AC_N values follow the group ids, matching the inner ORGAN_FRANCHISE_CD mark
	        // and then the outer one.
	        dataList.add("AC_N");
	        dataList.add("AC_N");

	        list = this.select(query.toString(), dataList);

	        return list;
	    }

	 /*
	  * 다음스텝 curri_level_code
	  * 
	  */
	 public LinkedList curriGroupInfo(HttpServletRequest req,String academy_rawid) throws Exception
	    {
	       LinkedList dataList     = new LinkedList();

	        StringBuffer query      = new StringBuffer();
	        
	        LinkedList list  = new LinkedList();
	        
	        String set_book_rawid  	= CommonUtil.voidNull(req.getParameter("set_book_rawid"));
	        
	        String[] ArrStr = CommonUtil.split(set_book_rawid,",");
	        
	        String tempStr = "";
	        
	        for (int i=0; i<ArrStr.length; i++)
	        {
	        	String[] ArrVal = CommonUtil.split(ArrStr[i],"_");
	        	
	        	if ( ArrVal.length == 2 )
	        	{
	        		 // This check compares against the whole collected string, so a repeat is
	        		 // skipped only while one id has been collected. "5_1,5_2,7_3,7_4" binds 5, 7
	        		 // and 7; IN treats the repeated 7 as one value.
	        		 if ( !tempStr.equals(ArrVal[0]) ) {
	        			 dataList.add(ArrVal[0]);
	        			 
	        			 if(tempStr.length() > 0) tempStr += ",";
	        			 tempStr += ArrVal[0];
	        		 }
	        	}
	        }
	        
	        query.append("/* use:WEB; method-name:"+this.getClass().getName()+"추천커리큘럼>>전체 그룹정보*/");
            // Lists every level of the categories the selected groups belong to, in display order
            // with their study months. The selected groups only choose the categories.
            query.append( "\n     SELECT DISTINCT CLM.CURRI_CATEGORY_CD, CLM.DISP_ORDER,CLM.CODE CURRI_LEVEL_CD,CLM.STUDY_MONTH " );
            query.append( "\n       FROM CURRI_LEVEL_MST CLM  " );
            query.append( "\n INNER JOIN CURRI_BOOK_GROUP_MST CBGM ON CBGM.RAWID IN ("+bindMarks(dataList.size())+") AND CBGM.DEL_YN = 'N' " );
            query.append( "\n            AND CBGM.ORGAN_FRANCHISE_CD = ? AND CLM.CURRI_CATEGORY_CD=CBGM.CURRI_CATEGORY_CD " );
            query.append( "\n      WHERE CLM.DEL_YN = 'N' AND CLM.ORGAN_FRANCHISE_CD = ? " );
            query.append( "\n   ORDER BY CLM.CURRI_CATEGORY_CD, CLM.DISP_ORDER " );

            // The AC_N binds come after the group ids, for the CBGM mark in the join and then the
            // CLM mark in WHERE.
            dataList.add("AC_N");
	        dataList.add("AC_N");
            
	        list = this.select(query.toString(), dataList);

	        return list;
	    }
	 
	 /*
	  * 추천커리큘럼 레벨별 도서 수와 출판사 조회
	  * 
	  */
	 public LinkedList curriCompanyInfo(String academy_rawid,String curri_category_cd, String curri_level_cd) throws Exception
	    {
	       LinkedList dataList     = new LinkedList();

	        StringBuffer query      = new StringBuffer();
	        
	        LinkedList list  = new LinkedList();
	        
	 		query.append("/* use:WEB; method-name:"+this.getClass().getName()+"추천커리큘럼 알아보기*/");
	 		query.append("\n     SELECT CURRI_LEVEL_CD,SUM(BOOK_CNT) BOOK_CNT,COMPANY_NM ");
            // The inner query counts books per level and partner, and LISTAGG lists the partner
            // names of each level. The outer query sums the counts per level, giving a level's
            // book total and its publisher list.
            query.append("\n       FROM (SELECT CURRI_LEVEL_CD, COUNT(BOOK_NAME) BOOK_CNT, LISTAGG(PM2.NAME,',') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY CURRI_LEVEL_CD) COMPANY_NM  ");
	 		query.append("\n               FROM ACADEMY_MST AM  ");
	 		query.append("\n \t\t INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD ");
	 		query.append("\n         INNER JOIN PRODUCT_MST PM ON PM.RAWID = PG.PRODUCT_RAWID ");
	 		query.append("\n         INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PM.RAWID ");
	 		query.append("\n         INNER JOIN SERIES_MST SM ON SM.DEL_YN = 'N' AND SM.RAWID = PL.SERIES_RAWID ");
	 		query.append("\n\t\t INNER JOIN BOOK_MST BM ON SM.SERIES_CD = BM.SERIES_CD ");
	 		query.append("\n\t\t INNER JOIN CURRI_BOOK_GROUP_LINK_MST CB ON CB.BOOK_CD = BM.BOOK_CD ");
	 		query.append("\n\t\t INNER JOIN CURRI_BOOK_GROUP_MST CBGM ON  CBGM.RAWID = CB.CURRI_BOOK_GROUP_RAWID ");
	 		query.append("\n\t\t INNER JOIN PARTNER_MST PM2 ON PM2.COMPANY_CD=BM.COMPANY_CD ");
	 		query.append("\n\t\t      WHERE AM.RAWID = ? ");
            // The academy is bound first. The optional level follows, and the category is added
            // last because its mark is appended after the optional clause.
            dataList.add(academy_rawid);
            if (!curri_level_cd.equals(""))
            {
            	query.append("\n\t\t        AND CBGM.CURRI_LEVEL_CD = ? ");
            	dataList.add(curri_level_cd);
            }
            query.append("\n                AND CBGM.CURRI_CATEGORY_CD = ? ");

	 		query.append("\n\t\t   GROUP BY CURRI_LEVEL_CD,PM2.NAME ");
	 		query.append("\n\t) GROUP BY CURRI_LEVEL_CD,COMPANY_NM ");

			dataList.add(curri_category_cd);

	        list = this.select(query.toString(), dataList);

	        return list;
	    }
	 
	 public LinkedList detailSearch(String academy_rawid ,String sql_index ) {
		 LinkedList rowset = new LinkedList();
		 LinkedList dataList = new LinkedList();
		 StringBuffer query      = new StringBuffer();
		 try {
			 
			 // sql_index selects one of three queries. Any other value leaves the query empty, and
			 // it runs with no bind values.
			 if(sql_index.equals("CW_LEVEL_CD"))
			 {
				    query.append("\n SELECT CM.NAME LEVEL_NAME, BM.CW_LEVEL_CD, CM.CODE_ORDER, GET_CODE_NAME('LEVEL_CD',CM.SUB_CODE,'N') LEVEL_NM , CM.SUB_CODE, ");
					// ROW_CNT numbers the academy's levels within each SUB_CODE by code order. The
					// page can use a value of 1 to start a new grade group.
					query.append("\n        ROW_NUMBER() OVER (PARTITION BY CM.SUB_CODE ORDER BY CM.CODE_ORDER) ROW_CNT ");
					query.append("\n \tFROM ACADEMY_MST AM");
					query.append("\n \tINNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD");
					query.append("\n \tINNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID");
					query.append("\n \tINNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = 'N'");
					query.append("\n \tINNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N'");
					query.append("\n \tINNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD");
					query.append("\n \tINNER JOIN CODE_MST CM ON CM.CATEGORY = 'CW_LEVEL_CD' AND CM.USE_YN = 'Y' AND CM.CODE = BM.CW_LEVEL_CD ");
					query.append("\n \tWHERE AM.RAWID = ? ");
					query.append("\n GROUP BY CM.NAME, BM.CW_LEVEL_CD, CM. CODE_ORDER, CM.SUB_CODE");
					query.append("\n ORDER BY CM.CODE_ORDER");
					
					dataList.add(academy_rawid);
			 }
			 else if (sql_index.equals("COMPANY_CD")) {
					// Lists the academy's publishers that have CW books in registered series,
					// except MT and IV. The select flag is included so the page can mark which are
					// selectable.
					query.append("\n SELECT PM.COMPANY_CD, PM.NAME, PM.SELECT_YN");
					query.append("\n \tFROM ( ");
					query.append("\n \t\tSELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD, GPM.GROUP_CD, SM.CATEGORY_CD");
					query.append("\n \t\t\tFROM ACADEMY_MST AM");
					query.append("\n \t\t\tINNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD");
					query.append("\n \t\t\tINNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID");
					query.append("\n \t\t\tINNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = 'N' AND SM.REG_YN = 'Y' ");
					query.append("\n \t\t\tLEFT JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD");
					query.append("\n \t\t\tLEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD");
					query.append("\n \t\t\tWHERE AM.RAWID = ?");
					query.append("\n \t\t) BD");
					query.append("\n INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD");
					query.append("\n INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = 'Y' ");
					query.append("\n WHERE  PM.COMPANY_CD <> ?");
				
					query.append("\n AND PM.COMPANY_CD <> ?");
					query.append("\n GROUP BY PM.COMPANY_CD, PM.NAME, PM.SELECT_YN");
					query.append("\n ORDER BY PM.NAME");
					dataList.add(academy_rawid);
					dataList.add("MT");
					dataList.add("IV");
			}
			else if (sql_index.equals("COURSE_CODE")) {
				// This query has no ? marks and does not depend on the academy. ROW_CNT numbers
				// the courses under each study group name.
				query.append("\n SELECT CM2.NAME COURSE_NAME,CM2.CODE COURSE_CODE,BD.NAME STUDY_NAME ,BD.CODE STUDY_CODE, ");
				query.append("\n        ROW_NUMBER() OVER (PARTITION BY BD.NAME ORDER BY BD.NAME) ROW_CNT ");
				query.append("\n \tFROM ( ");
				query.append("\n \t\t\tSELECT CM.NAME,CM.CODE ,GPM.PARTITION_CD FROM GROUP_PARTITION_MST GPM ");
				query.append("\n \t\t\tINNER JOIN CODE_MST CM ON GPM.GROUP_CD = CM.CODE AND CM.CATEGORY = 'GROUP_CD' AND CM.CODE NOT IN ('SUT') ");
				query.append("\n \t\t)BD ");
				query.append("\n \tLEFT JOIN CODE_MST CM2 ON BD.PARTITION_CD = CM2.CODE AND CM2.CATEGORY='PARTITION_CD'");
				query.append("\n \tGROUP BY CM2.CODE,CM2.NAME,BD.NAME,BD.CODE");
				query.append("\n \tORDER BY BD.NAME");
			}

			rowset = this.select(query.toString(), dataList);
		 } catch(Exception e)
		 {
            logger.error( e );
		 }

		 return rowset;
	}
	 public JSONObject getDisableCd(HttpServletRequest req,String academy_rawid)
	 {
		System.out.println(CommonUtil.voidNull(req.getParameter("select")));
		
		String select = CommonUtil.voidNull(req.getParameter("select"));
		
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();
		
		 JSONObject tOBJ = new JSONObject();
		 JSONObject jOBJ = new JSONObject();
		 
		 StringBuilder query = new StringBuilder();
		 
		 String studyAre = CommonUtil.voidNull(req.getParameter("studyArea"));
		 String companyCd = CommonUtil.voidNull(req.getParameter("companyCd"));
		 String levelCd = CommonUtil.voidNull(req.getParameter("levelCd"));

		try {
			
			// select names the column to return: publishers, partitions with groups, levels or
			// book names. Each optional filter then narrows the same joined rows.
			if (select.equals("companyCd"))
			{	
				query.append("\n SELECT  PTM.COMPANY_CD , PTM.NAME ");
			}
			else if (select.equals("studyArea"))
			{
				query.append("\n SELECT DISTINCT GPM.PARTITION_CD ,GPM.GROUP_CD ");
			}
			else if (select.equals("levelCd"))
			{
				query.append("\n SELECT DISTINCT BM.CW_LEVEL_CD  ");
			}
			else if (select.equals("book_name"))
			{
				query.append("\n SELECT BM.BOOK_NAME  ");
			}
			
			// getQuery ends with WHERE. Each filter below appends its condition followed by AND,
			// and the fixed conditions close the chain, so the WHERE is valid with any mix of
			// filters.
			query.append(getQuery());
			
			// For example, companyCd "P1" with select "levelCd" gives "SELECT DISTINCT
			// BM.CW_LEVEL_CD … WHERE PTM.COMPANY_CD IN (…) AND SM.DEL_YN = 'N' …".
			if (!studyAre.equals("")) query.append( "\n  SM.CATEGORY_CD IN ("+CommonUtil.getCommaList(studyAre.split(","))+") AND");
			if (!companyCd.equals("")) query.append( "\n  PTM.COMPANY_CD IN ("+CommonUtil.getCommaList(companyCd.split(","))+") AND");
			if (!levelCd.equals("")) query.append( "\n  BM.CW_LEVEL_CD IN ("+CommonUtil.getCommaList(levelCd.split(","))+") AND");
			
			// 기본 조건
			query.append( "\n  SM.DEL_YN = 'N' AND BM.DEL_YN = 'N' AND bm.cw_yn = 'Y' AND bm.company_cd NOT IN ('MT', 'IV') ");
			
			// The academy mark is the only ?, so exactly one value is bound whatever filters are
			// used.
			query.append("\n AND BM.CW_LEVEL_CD IS NOT NULL AND AM.RAWID = ? ");
			
			// Publishers are grouped to remove duplicates. Partitions and levels already use
			// DISTINCT, while book names are neither grouped nor distinct.
			if (select.equals("companyCd")) {
				
				query.append( "\n GROUP BY PTM.COMPANY_CD ,PTM.NAME ");
				query.append( "\n  ORDER BY PTM.NAME ");
				
			}
			else if (select.equals("studyArea"))
			{
				query.append( "\n ORDER BY GPM.GROUP_CD ");
			}
			
			
			dataList.add(academy_rawid);
			rowset = this.select(query.toString(), dataList);
			
			// Each branch passes getRowSet the column keys it selected, so tOBJ holds one comma
			// list per key plus the row count.
			if (select.equals("companyCd"))
			{
				String[] CdArr = {"company_cd"};
				tOBJ = getRowSet(rowset,CdArr);
			}
			else if (select.equals("studyArea"))
			{	
				String[] CdArr = {"partition_cd","group_cd"};
				tOBJ = getRowSet(rowset,CdArr);
				
			}
			else if (select.equals("levelCd"))
			{
				String[] CdArr = {"cw_level_cd"};
				tOBJ = getRowSet(rowset, CdArr);
			}
			else if (select.equals("book_name"))
			{
				String[] CdArr = {"book_name"};
				tOBJ = getRowSet(rowset, CdArr);
			}
			
			tOBJ.put("length", rowset.size());
			jOBJ.put("user_rawid", tOBJ);
	
		} catch(Exception e)
		{
            logger.error( e );
		}

		return jOBJ;

	}

	 /**
	  * Returns count marks separated by commas; for example, 3 gives "?,?,?" and 0 gives "".
	  */
	 private String bindMarks(int count) {
		 StringBuilder marks = new StringBuilder();
		 for (int i = 0; i < count; i++) {
			 if (i > 0) marks.append(",");
			 marks.append("?");
		 }
		 return marks.toString();
	 }

	 /**
	  * For each named key, joins that column's values over all rows with commas. For example, rows
	  * (P1,G1) and (P2,G1) with keys partition_cd and group_cd give "P1,P2" and "G1,G1".
	  */
	 public JSONObject getRowSet(LinkedList<Object> rowset, String[] cdType) {
		 
		 JSONObject tOBJ = new JSONObject();
		 
		 String cdArr[] = new String[cdType.length];

		 LinkedHashMap temp=new LinkedHashMap();
		
		 // 컬럼별로 모든 행의 값을 쉼표로 이어 붙인다.
		 for (int j = 0; j < rowset.size(); j++){
		
			 temp= (LinkedHashMap)rowset.get(j);

			 for (int i = 0; i < cdArr.length; i++)
			 {	 
				 // The first row sets the value and later rows append to it. With zero rows every
				 // entry stays null, and null is what gets stored for each key.
				 if ( j == 0) cdArr[i] = (String)temp.get(cdType[i]);
				 else cdArr[i] = cdArr[i]+","+temp.get(cdType[i]);	
			 }
		 }
		 
		 for ( int i = 0 ; i < cdArr.length; i++ )
		 {
			 tOBJ.put(cdType[i], cdArr[i]);
		 }
		 
		 return tOBJ;
		 
	}
	 
	 
	 /**
	  * Returns a new builder holding the shared joins from series through books, categories,
	  * groups, products, partners and academy. It ends with a bare WHERE that callers must follow
	  * with a condition.
	  */
	 public StringBuilder getQuery() 
		{
			
			StringBuilder query = new StringBuilder();
			
	 		query.append("\n FROM SERIES_MST SM ");
	 		// USING(SERIES_CD) joins books by series code. Although it is an outer join, the BM
	 		// conditions the callers add in WHERE drop series that have no book.
	 		query.append("\n LEFT OUTER JOIN BOOK_MST BM USING(SERIES_CD) ");
	 		query.append("\n INNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD");
	 		query.append("\n INNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD ");
	 		query.append("\n INNER JOIN CODE_MST CM ON GPM.GROUP_CD = CM.CODE AND CM.CATEGORY = 'GROUP_CD' AND CM.CODE NOT IN ('SUT')");
	 		query.append("\n JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID ");
	 		
	 		query.append("\n JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID ");
	 		query.append("\n JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID ");
	 		query.append("\n LEFT OUTER JOIN PARTNER_MST PTM ON PTM.COMPANY_CD = SM.COMPANY_CD ");
	 		query.append("\n JOIN ACADEMY_MST AM  ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD ");
	 		query.append("\n WHERE");
	 		
	 		return query;
	 		
		}
	 
	 public JSONObject getStep3DisableCd(HttpServletRequest req,String academy_rawid)
	 {
		String select = CommonUtil.voidNull(req.getParameter("select"));
		
		LinkedList rowset = new LinkedList();
		LinkedList dataList = new LinkedList();
		
		 JSONObject tOBJ = new JSONObject();
		 JSONObject jOBJ = new JSONObject();
		 
		 StringBuilder query = new StringBuilder();
		 
		 String studyAre = CommonUtil.voidNull(req.getParameter("studyArea"));
		 String companyCd = CommonUtil.voidNull(req.getParameter("companyCd"));
		 String levelCd = CommonUtil.voidNull(req.getParameter("levelCd"));

		try {
			
			// Each branch intersects two queries that each carry one academy ?. The result keeps
			// only values that fit both filter combinations, and the academy is bound twice.
			if (select.equals("companyCd"))
			{	
				query.append("\n SELECT  CC.COMPANY_CD , CC.NAME FROM(");
				query.append("\n SELECT  PTM.COMPANY_CD , PTM.NAME ");
				query.append(getQuery());
				query.append("\n  SM.CATEGORY_CD IN ("+CommonUtil.getCommaList(studyAre.split(","))+")");
				
				query.append("\n AND SM.DEL_YN = 'N' AND BM.DEL_YN = 'N' AND bm.cw_yn = 'Y' AND bm.company_cd NOT IN ('MT', 'IV') ");
	
				query.append("\n AND BM.CW_LEVEL_CD IS NOT NULL AND AM.RAWID = ?");
				
				// Keeps publishers that have books both in the requested study areas and at the
				// requested levels, each side checked on its own.
				query.append("\n  INTERSECT ");
				query.append("\n SELECT  PTM.COMPANY_CD , PTM.NAME ");
				query.append(getQuery());
				query.append("\n  BM.CW_LEVEL_CD IN ("+CommonUtil.getCommaList(levelCd.split(","))+")");
				query.append("\n AND SM.DEL_YN = 'N' AND BM.DEL_YN = 'N' AND bm.cw_yn = 'Y' AND bm.company_cd NOT IN ('MT', 'IV') ");
				query.append("\n AND BM.CW_LEVEL_CD IS NOT NULL AND AM.RAWID = ? )CC");
				query.append("\n GROUP BY CC.COMPANY_CD ,CC.NAME ");
				query.append("\n  ORDER BY CC.NAME ");
			}
			else if (select.equals("studyArea"))
			{
				// Keeps partitions that have books from the requested publishers and, separately,
				// books at the requested levels.
				query.append("\n SELECT DISTINCT GPM.PARTITION_CD ,GPM.GROUP_CD ");
				query.append(getQuery());
				query.append("\n  PTM.COMPANY_CD IN ("+CommonUtil.getCommaList(companyCd.split(","))+")");
				query.append("\n AND SM.DEL_YN = 'N' AND BM.DEL_YN = 'N' AND bm.cw_yn = 'Y' AND bm.company_cd NOT IN ('MT', 'IV') ");
				query.append("\n AND BM.CW_LEVEL_CD IS NOT NULL AND AM.RAWID = ?");
				
				query.append("\n  INTERSECT ");
				
				query.append("\n SELECT DISTINCT GPM.PARTITION_CD ,GPM.GROUP_CD");
				query.append(getQuery());
				query.append("\n  BM.CW_LEVEL_CD IN ("+CommonUtil.getCommaList(levelCd.split(","))+")");
				query.append("\n AND SM.DEL_YN = 'N' AND BM.DEL_YN = 'N' AND bm.cw_yn = 'Y' AND bm.company_cd NOT IN ('MT', 'IV') ");
				query.append("\n AND BM.CW_LEVEL_CD IS NOT NULL AND AM.RAWID = ?");
				
			}
			else if (select.equals("levelCd"))
			{
				// Keeps levels found in the requested areas for the requested publishers,
				// intersected with the levels of those publishers alone.
				query.append("\n SELECT DISTINCT BM.CW_LEVEL_CD  ");
				query.append(getQuery());
				query.append("\n  SM.CATEGORY_CD IN ("+CommonUtil.getCommaList(studyAre.split(","))+")");
				query.append("\n  AND SM.COMPANY_CD IN ("+CommonUtil.getCommaList(companyCd.split(","))+")");
				query.append("\n AND SM.DEL_YN = 'N' AND BM.DEL_YN = 'N' AND bm.cw_yn = 'Y' AND bm.company_cd NOT IN ('MT', 'IV') ");
				query.append("\n AND BM.CW_LEVEL_CD IS NOT NULL AND AM.RAWID = ?");
				
				query.append("\n  INTERSECT ");
				
				query.append("\n SELECT DISTINCT BM.CW_LEVEL_CD  ");
				query.append(getQuery());
				query.append("\n  SM.COMPANY_CD IN ("+CommonUtil.getCommaList(companyCd.split(","))+")");
				query.append("\n AND SM.DEL_YN = 'N' AND BM.DEL_YN = 'N' AND bm.cw_yn = 'Y' AND bm.company_cd NOT IN ('MT', 'IV') ");
				query.append("\n AND BM.CW_LEVEL_CD IS NOT NULL AND AM.RAWID = ?");
				
			}
			
			// One academy value is bound for each half of the INTERSECT, in the same order as the
			// two marks.
			dataList.add(academy_rawid);
			dataList.add(academy_rawid);
			
			rowset = this.select(query.toString(), dataList);
			
			// Unlike getDisableCd, there is no book-name branch, so any other select value leaves
			// tOBJ with only its length.
			if (select.equals("companyCd"))
			{
				
				String[] CdArr = {"company_cd"};
				tOBJ = getRowSet(rowset,CdArr);
				
			}
			else if (select.equals("studyArea"))
			{
				
				String[] CdArr = {"partition_cd","group_cd"};
				tOBJ = getRowSet(rowset,CdArr);
				
			}
			else if (select.equals("levelCd"))
			{
				
				String[] CdArr = {"cw_level_cd"};
				tOBJ = getRowSet(rowset, CdArr);
				
			}
			
			tOBJ.put("length", rowset.size());
			jOBJ.put("user_rawid", tOBJ);
	
		} catch(Exception e)
		{	
			e.printStackTrace();
            logger.error( e );
		}

		return jOBJ;

	}
}
