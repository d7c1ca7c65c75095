package com.garvetec.bizwork.WebIntro.DAO;

import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.CommonUtil;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Every method catches any exception, logs it and returns its empty or partly filled result
 * instead of throwing.
 */
public class NewWebIntroDAO extends ObjectDAO {
	
	// 로그 정의 
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * Lists series whose books are linked to the user's classes for the current date. The series
	 * must be part of the academy's product group.
	 */
	public LinkedList<Object> getSeriesTitleListLms(String user_rawid, String academy_rawid, HttpServletRequest req){
		//시리즈 도서 리스트 조회
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> dataList = new LinkedList<Object>();
		StringBuffer query = new StringBuffer(64);
		
		String category_cd = CommonUtil.voidNull(req.getParameter("category_cd"));
		String sort = CommonUtil.voidNull(req.getParameter("sort"));
		// 정렬 방향(ASC/DESC)만 허용
		if(!sort.equalsIgnoreCase("ASC") && !sort.equalsIgnoreCase("DESC")){
			sort = "";
		}
		
		try{
			query.append("\n     SELECT DISTINCT SM.STUDY_CD, SM.DIVISION_CD, SM.CATEGORY_CD, CD.NAME STUDY_NAME, SM.SERIES_CD, SM.SERIES_NAME, SM.COMPANY_CD, ");
			// Series of every other company find no DV row and get DVD_USE_YN 'Y'. A BE series
			// gets 'Y' only with at least 3 paid purchases this month.
			query.append("\n    \t    SM.LEVEL_CD1, SM.LEVEL_CD2, SM.SKIN_TYPE_CD, DECODE (DV.USE_YN, NULL, 'Y', DV.USE_YN) DVD_USE_YN, SM.SMART_CLASS_YN, "); 
			// IS_NEW is 'Y' when the series was updated within the last 30 whole days. TRUNC drops
			// the fractional day.
			query.append("\n    \t    GPM.GROUP_CD ,PTM.NAME ,CASE WHEN TRUNC(SYSDATE - SM.UPDATE_DT) <= 30 THEN 'Y' ELSE 'N' END IS_NEW  ,  MBR.IMG_MAIN_COVER IMG_COVER ");
			query.append("\n \t   FROM USER_MST UM ");
			query.append("\n INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID "); 
			query.append("\n INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD ");
			query.append("\n INNER JOIN PRODUCT_MST PM ON PM.RAWID = PG.PRODUCT_RAWID "); 
			query.append("\n INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PM.RAWID "); 
			query.append("\n INNER JOIN CLASS_USER_LINK_MST CULM ON CULM.USER_RAWID = UM.RAWID "); 
			query.append("\n INNER JOIN CLASS_MST CM ON CM.RAWID = CULM.CLASS_RAWID "); 
			// The period check compares strings in 'YYYY-MMDD' form. START_DT and END_DT must be
			// stored in that same shape for the comparison to order correctly.
			query.append("\n INNER JOIN CLASS_BOOK_LINK_MST CBLM ON CBLM.CLASS_RAWID = CM.RAWID AND CBLM.START_DT <= TO_CHAR(SYSDATE,'YYYY-MMDD') AND CBLM.END_DT >= TO_CHAR(SYSDATE,'YYYY-MMDD') ");
			query.append("\n INNER JOIN BOOK_MST BM ON BM.RAWID = CBLM.BOOK_RAWID AND BM.DEL_YN = 'N' ");
			query.append("\n INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = 'N' AND SM.STUDY_CD <> 'SH' AND SM.SERIES_CD = BM.SERIES_CD "); 
			query.append("\n INNER JOIN MAIN_BOOK_REVIEW MBR ON MBR.SERIES_CD = BM.SERIES_CD ");
			query.append("\n INNER JOIN PARTNER_MST PTM ON PTM.COMPANY_CD = SM.COMPANY_CD ");
			query.append("\n INNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD "); 
			query.append("\n INNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD  ");
			query.append("\n INNER JOIN CODE_MST COM ON COM.CATEGORY = 'CW_LEVEL_CD' AND COM.USE_YN = 'Y' AND COM.CODE = BM.CW_LEVEL_CD");
			query.append("\n INNER JOIN CODE_MST CD  ON CD.CATEGORY = 'STUDY_CD' AND CD.CODE = SM.STUDY_CD AND CD.USE_YN = 'Y' ");
			query.append("\n INNER JOIN CODE_MST CO ON CO.CATEGORY = 'COMPANY_CD' AND CO.CODE = SM.COMPANY_CD AND CO.USE_YN = 'Y' ");
			query.append("\n LEFT OUTER JOIN CODE_MST L1 ON L1.CATEGORY = 'LEVEL_CD' AND CD.CODE = SM.LEVEL_CD1 AND L1.USE_YN = 'Y' ");
			query.append("\n LEFT OUTER JOIN CODE_MST L2 ON L2.CATEGORY = 'LEVEL_CD' AND CD.CODE = SM.LEVEL_CD2 AND L2.USE_YN = 'Y' ");
			// This subquery always returns exactly one row tagged 'BE', so only series with
			// COMPANY_CD 'BE' match it. With no paid rows this month, SUM is null and the CASE
			// yields 'N', not null. For example, purchases of 1 and 1 sum to 2 and also yield 'N'.
			query.append("\n LEFT OUTER JOIN (SELECT 'BE' COMPANY_CD, SUM (BUY_NUM) BUY_COUNT,CASE  WHEN SUM (BUY_NUM) >= 3 THEN 'Y' ELSE 'N' END  AS USE_YN ");
			query.append("\n \t\t            FROM BE_DVD_TRX BD ");
			query.append("\n \t\t           WHERE ACADEMY_RAWID = ?  AND APPLY_MONTH = TO_CHAR (SYSDATE, 'yyyymm')  AND PAY_YN = 'Y' ");
			query.append("\n \t             ) DV  ON DV.COMPANY_CD = SM.COMPANY_CD ");
			query.append("\n \t  WHERE UM.RAWID = ?  ");
			
			// Bind values must follow placeholder order. The DV subquery's academy placeholder
			// comes before the outer WHERE user placeholder.
			dataList.add(academy_rawid);
			dataList.add(user_rawid);
			
			// An empty category_cd adds no filter, so all categories are listed.
			if(!category_cd.equals("")){	
				query.append("\n \tAND SM.CATEGORY_CD = ? ");
				dataList.add(category_cd);
			}

			// sort is concatenated into the SQL text rather than bound, so it must stay limited to
			// ASC, DESC or empty. Empty leaves the database's default ascending order.
			query.append("\n \tORDER BY SERIES_NAME "+sort);
			
			rowset = select(query.toString(),dataList);
			
		}catch(Exception e){
			logger.error(e);
		}
		
		return rowset;
	}
		
	// B2C 용
	public LinkedList<Object> getUserPatitionLmsB2C(String user_rawid, String academy_rawid, HttpServletRequest req){
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> dataList = new LinkedList<Object>();
		
		String sql = "";
		
		try{
			// MAX picks 'Y' over 'N', so a category is enabled when any of its series is owned by
			// the user. Category 'WB' is always enabled.
			sql = "SELECT NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER, MAX(STUDY_CD) STUDY_CD,CASE CATEGORY_CD WHEN 'WB' THEN 'Y' ELSE MAX(ENABLE_YN) END ENABLE_YN, MAX(USE_YN) USE_YN   FROM ( ";
			sql+= "SELECT CC.NAME NAME,GPM.GROUP_CD, TO_CHAR(GC.CODE_ORDER) GROUP_ORDER, GPM.PARTITION_CD, TO_CHAR(GPM.DISP_ORDER) PARTITION_ORDER, PCM.CATEGORY_CD,TO_CHAR(PCM.DISP_ORDER) CATEGORY_ORDER, SM.STUDY_CD, NVL2 (USM.SERIES_RAWID, 'Y', 'N') ENABLE_YN,PCM.USE_YN ";		
			// start_dt and end_dt are compared as epoch milliseconds, computed from the database
			// clock as days since 1970-01-01 times 86,400,000. For example, 1.5 days gives
			// 129,600,000.
			sql+= "FROM GROUP_PARTITION_MST GPM INNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD = GPM.PARTITION_CD INNER JOIN CODE_MST GC ON GC.CODE = GPM.GROUP_CD AND GC.CATEGORY = ? AND GC.DEFAULT_VALUE = 'Y' INNER JOIN CODE_MST CC ON CC.CODE = PCM.CATEGORY_CD AND CC.CATEGORY = ? LEFT OUTER JOIN SERIES_MST SM ON SM.CATEGORY_CD = PCM.CATEGORY_CD INNER JOIN ( SELECT DISTINCT sm.rawid SERIES_RAWID,sm.SERIES_NAME FROM user_mst um INNER JOIN academy_mst am  ON am.rawid = um.academy_rawid INNER JOIN product_group_mst pg  ON pg.product_group_cd = am.product_group_cd  INNER JOIN product_mst pm ON pm.rawid = pg.product_rawid INNER JOIN product_link_mst pl ON pl.product_rawid = pm.rawid INNER JOIN tbl_b2c_user_book bub  ON bub.user_rawid =? AND bub.start_dt <=  (SYSDATE-TO_DATE('01-01-1970 00:00:00','DD-MM-YYYY HH24:MI:SS'))*24*60*60*1000 AND bub.end_dt >= (SYSDATE-TO_DATE('01-01-1970 00:00:00','DD-MM-YYYY HH24:MI:SS'))*24*60*60*1000 AND bub.user_book_status = '01' AND bub.del_yn = 'N' INNER JOIN book_mst bm ON bm.book_cd = bub.book_cd AND bm.del_yn = 'N' INNER JOIN series_mst sm ON sm.rawid = pl.series_rawid AND sm.del_yn = 'N' AND sm.study_cd <> 'SH' AND sm.series_cd = bm.series_cd LEFT OUTER JOIN (SELECT 'BE' company_cd, SUM (buy_num) buy_count,CASE WHEN SUM (buy_num) >= 3 THEN 'Y' ELSE 'N' END AS use_yn FROM be_dvd_trx bd WHERE academy_rawid =? AND apply_month = TO_CHAR (SYSDATE, 'yyyymm')  AND pay_yn = 'Y') dv ON dv.company_cd = sm.company_cd WHERE um.rawid =?  ) USM ON USM.SERIES_RAWID = SM.RAWID ";
			sql +=") GROUP BY NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER ";
			sql +="ORDER BY NAME, PARTITION_ORDER, CATEGORY_ORDER";

			// The two code categories come first, then user, academy and user, in the order the
			// placeholders appear.
			dataList.add("GROUP_CD");
			dataList.add("CATEGORY_CD");
			dataList.add(user_rawid);
			dataList.add(academy_rawid);
			dataList.add(user_rawid);
			
			rowset = select(sql,dataList);
			
		}catch(Exception e){
			logger.error(e);
		}
		
		return rowset;
	}
	
	// B2C 용
	public LinkedList<Object> getSeriesTitleListLmsB2C(String user_rawid, String academy_rawid, HttpServletRequest req){
		// 시리즈 도서 리스트 조회
		logger.info("getSeriesTitleListLmsB2C");
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> dataList = new LinkedList<Object>();
		
		String sql = "";
		String category_cd = CommonUtil.voidNull(req.getParameter("category_cd"));
		String sort = CommonUtil.voidNull(req.getParameter("sort"));
		// 정렬 방향(ASC/DESC)만 허용
		if(!sort.equalsIgnoreCase("ASC") && !sort.equalsIgnoreCase("DESC")){
			sort = "";
		}
		
		try{
			sql = "SELECT DISTINCT sm.study_cd, sm.division_cd, sm.category_cd, "
					+ "                cd.NAME study_name, sm.series_cd, sm.series_name, "
					+ "                sm.company_cd, sm.level_cd1, sm.level_cd2, sm.skin_type_cd, "
					+ "                DECODE (dv.use_yn, NULL, 'Y', dv.use_yn) dvd_use_yn, "
					+ "                sm.smart_class_yn, gpm.group_cd, ptm.NAME, "
					+ "                CASE "
					+ "                   WHEN TRUNC (SYSDATE - sm.update_dt) <= 30 "
					+ "                      THEN 'Y' "
					+ "                   ELSE 'N' "
					+ "                END is_new, "
					+ "                mbr.img_main_cover img_cover "
					+ "           FROM user_mst um INNER JOIN academy_mst am "
					+ "                ON am.rawid = um.academy_rawid "
					+ "                INNER JOIN product_group_mst pg "
					+ "                ON pg.product_group_cd = am.product_group_cd "
					+ "                INNER JOIN product_mst pm ON pm.rawid = pg.product_rawid "
					+ "                INNER JOIN product_link_mst pl ON pl.product_rawid = pm.rawid "
					+ "                INNER JOIN class_user_link_mst culm ON culm.user_rawid = "
					+ "                                                                      um.rawid "
					+ "                INNER JOIN class_mst cm ON cm.rawid = culm.class_rawid "
					+ "                INNER JOIN tbl_b2c_user_book bub "
					+ "                ON bub.user_rawid = ? "
					+ "              AND bub.start_dt <= "
					+ "                       (  SYSDATE "
					+ "                        - TO_DATE ('01-01-1970 00:00:00', "
					+ "                                   'DD-MM-YYYY HH24:MI:SS' "
					+ "                                  ) "
					+ "                       ) "
					+ "                     * 24 "
					+ "                     * 60 "
					+ "                     * 60 "
					+ "                     * 1000 "
					+ "              AND bub.end_dt >= "
					+ "                       (  SYSDATE "
					+ "                        - TO_DATE ('01-01-1970 00:00:00', "
					+ "                                   'DD-MM-YYYY HH24:MI:SS' "
					+ "                                  ) "
					+ "                       ) "
					+ "                     * 24 "
					+ "                     * 60 "
					+ "                     * 60 "
					+ "                     * 1000 "
					+ "              AND bub.user_book_status = '01' "
					+ "              AND bub.del_yn = 'N' "
					+ "                INNER JOIN book_mst bm "
					+ "                ON bm.book_cd = bub.book_cd AND bm.del_yn = 'N' "
					+ "                INNER JOIN series_mst sm "
					+ "                ON sm.rawid = pl.series_rawid "
					+ "              AND sm.del_yn = 'N' "
					+ "              AND sm.study_cd <> 'SH' "
					+ "              AND sm.series_cd = bm.series_cd "
					+ "                INNER JOIN main_book_review mbr ON mbr.series_cd = "
					+ "                                                                   bm.series_cd "
					+ "                INNER JOIN partner_mst ptm ON ptm.company_cd = sm.company_cd "
					+ "                INNER JOIN partition_category_mst pcm "
					+ "                ON pcm.category_cd = sm.category_cd "
					+ "                INNER JOIN group_partition_mst gpm "
					+ "                ON gpm.partition_cd = pcm.partition_cd "
					+ "                INNER JOIN code_mst com "
					+ "                ON com.CATEGORY = 'CW_LEVEL_CD' "
					+ "              AND com.use_yn = 'Y' "
					+ "              AND com.code = bm.cw_level_cd "
					+ "                INNER JOIN code_mst cd "
					+ "                ON cd.CATEGORY = 'STUDY_CD' "
					+ "              AND cd.code = sm.study_cd "
					+ "              AND cd.use_yn = 'Y' "
					+ "                INNER JOIN code_mst co "
					+ "                ON co.CATEGORY = 'COMPANY_CD' "
					+ "              AND co.code = sm.company_cd "
					+ "              AND co.use_yn = 'Y' "
					+ "                LEFT OUTER JOIN code_mst l1 "
					+ "                ON l1.CATEGORY = 'LEVEL_CD' "
					+ "              AND cd.code = sm.level_cd1 "
					+ "              AND l1.use_yn = 'Y' "
					+ "                LEFT OUTER JOIN code_mst l2 "
					+ "                ON l2.CATEGORY = 'LEVEL_CD' "
					+ "              AND cd.code = sm.level_cd2 "
					+ "              AND l2.use_yn = 'Y' "
					+ "                LEFT OUTER JOIN "
					+ "                (SELECT 'BE' company_cd, SUM (buy_num) buy_count, "
					+ "                        CASE "
					+ "                           WHEN SUM (buy_num) >= 3 "
					+ "                              THEN 'Y' "
					+ "                           ELSE 'N' "
					+ "                        END AS use_yn "
					+ "                   FROM be_dvd_trx bd "
					+ "                  WHERE academy_rawid = ? "
					+ "                    AND apply_month = TO_CHAR (SYSDATE, 'yyyymm') "
					+ "                    AND pay_yn = 'Y') dv ON dv.company_cd = sm.company_cd "
					+ "          WHERE um.rawid = ? ";


			// The order is user, academy, user, matching the book join, the DV subquery and the
			// outer WHERE.
			dataList.add(user_rawid);
			dataList.add(academy_rawid);
			dataList.add(user_rawid);
			
			if(!category_cd.equals("")){
				sql+=" AND sm.category_cd = ? ";
				dataList.add(category_cd);
			}
			sql+=" ORDER BY SERIES_NAME "+sort;
			
			rowset = select(sql, dataList);
			
		}catch(Exception e){
			logger.error(e);
		}
		
		return rowset;	
	}

	// B2C
	public JSONObject getSelectUserBookList(String user_rawid, HttpServletRequest req) {
		logger.info("getSelectUserBookList");
		JSONObject tOBJ = new JSONObject();
		JSONObject jobj = new JSONObject();
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedHashMap<Object, Object> temp = new LinkedHashMap<Object, Object>();
		
		StringBuilder query = new StringBuilder();
		String book_cd = "";
		String book_name = "";
		String company_cd = "";
		String level_name = "";
		String level_cd = "";
		String book_img = "";
		String is_new = "";
		
		try{
			// Rows with a null SM_LEVEL_CD report 5.
			query.append("\n SELECT BOOK_NAME, BOOK_CD, UPDATE_YN, NVL (SM_LEVEL_CD, 5) SM_LEVEL_CD, ");
			query.append("\n \t\tBM.DISP_ORDER, BM.SMART_CLASS_YN ,CMA.NAME LEVEL_NAME ,BM.COMPANY_CD ,BM.SERIES_CD, BM.CW_LEVEL_CD,");
			query.append("\n        CASE WHEN TRUNC(SYSDATE - SM.UPDATE_DT) <= 30 THEN 'Y' ELSE 'N' END IS_NEW ");
			query.append("\n \t\tFROM BOOK_MST BM ");
			query.append("\n        INNER JOIN SERIES_MST SM ON BM.SERIES_CD = SM.SERIES_CD ");	
			query.append("\n \t\tINNER JOIN USER_MST UM ON UM.RAWID = ? ");
			query.append("\n \t\tINNER JOIN CLASS_USER_LINK_MST CLM ON CLM.USER_RAWID = UM.RAWID ");
			query.append("\n \t\tINNER JOIN CLASS_MST CM ON CM.RAWID = CLM.CLASS_RAWID ");
			query.append("\n\t\tLEFT JOIN CODE_MST CMA ON CMA.CATEGORY = 'CW_LEVEL_CD' AND CMA.CODE = BM.CW_LEVEL_CD ");
			query.append("\n \t\tINNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.BOOK_RAWID = BM.RAWID ");
			query.append("\n \t\t\tAND CBM.START_DT <= TO_CHAR(SYSDATE,'YYYY-MMDD') AND CBM.END_DT >= TO_CHAR(SYSDATE,'YYYY-MMDD') AND CBM.CLASS_RAWID = CM.RAWID ");
			query.append("\n \t\t WHERE BM.DEL_YN = 'N' AND BM.COMPANY_CD = ? AND BM.SERIES_CD = ? ");
			// GROUP BY collapses rows repeated when the user's several classes link the same book.
			// SM.UPDATE_DT is listed so IS_NEW can be computed per group.
			query.append("\n \t\tGROUP BY BOOK_NAME, BOOK_CD,UPDATE_YN,NVL (SM_LEVEL_CD, 5),BM.DISP_ORDER, BM.SMART_CLASS_YN ,CMA.NAME ,BM.COMPANY_CD ,BM.SERIES_CD,BM.CW_LEVEL_CD,SM.UPDATE_DT");
			query.append("\n \t\tORDER BY DISP_ORDER ASC, BOOK_CD ASC ");
			
			dataList.add(user_rawid);
			dataList.add(CommonUtil.voidNull(req.getParameter("companyCD")));
			dataList.add(CommonUtil.voidNull(req.getParameter("seriesCD")));
			
			rowset = select(query.toString(), dataList);
			
			for (int i = 0; i < rowset.size(); i++) {
				temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				book_cd += "@^@" + temp.get("book_cd");
				book_name += "@^@" + temp.get("book_name");
				level_name += "@^@" + temp.get("level_name");
				company_cd += "@^@" + temp.get("company_cd");
				String le = (String)temp.get("cw_level_cd");
				// Only the part of cw_level_cd after its first character is sent. A null code
				// throws here, and the whole result is left without book_list.
				level_cd += "@^@"+le.substring(1);
				book_img += "@^@http://203.0.113.10/data/img/" + temp.get("company_cd") + "_" + temp.get("series_cd") + "_" + temp.get("book_cd") + ".jpg";
				is_new += "@^@"+temp.get("is_new");
			}

			// substring(3) drops the leading three-character "@^@". For example, "@^@A1@^@A2"
			// becomes "A1@^@A2". With no rows the string is empty, so this throws, and the result
			// has no book_list.
			tOBJ.put("book_cd", book_cd.substring(3));
			tOBJ.put("book_name", book_name.substring(3));
			tOBJ.put("level_name", level_name.substring(3));
			tOBJ.put("company_cd", company_cd.substring(3));
			tOBJ.put("level_cd", level_cd.substring(3));
			tOBJ.put("book_img", book_img.substring(3));
			tOBJ.put("is_new", is_new.substring(3));
			
			jobj.put("book_list", tOBJ);
			
		}catch(Exception e){
			logger.error(e);
		}
		return jobj;
	}

}
