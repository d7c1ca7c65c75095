package com.garvetec.bizwork.ajax.academy.sql;
import com.garvetec.core.config.AppConfig;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Every query method opens a new DAS3 and rewrites the shared sql and das fields. The methods
 * never return null: any failure is logged and an empty or partial rowset is returned.
 */
public class SQLBookSelectManage {

	private String sql = "";
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());


	/**
	 * 학원 교재의 스터디 유형(CATEGORY_CD) 목록
	 * nr_use가 "N"이면 EH 코드는 제외됨
	 * @param academy_rawid
	 * @param company_cd
	 * @param level_cd
	 * @param div_cd
	 * @param nr_use
	 * @return
	 */
	public LinkedList<Object> getStudyType_aca(String academy_rawid, String company_cd, String level_cd, String div_cd, String nr_use) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		// An empty filter becomes "%" so its LIKE matches every row. A null argument throws before
		// the try and is not caught.
		if (company_cd.equals("")) company_cd = "%";
		if (level_cd.equals("")) level_cd = "%";
		if (div_cd.equals("")) div_cd = "%";
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT CM.CODE, CM.NAME  \n" +
					"FROM (  \n" +
					"    SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD,GPM.GROUP_CD,sm.category_cd   \n" +
					"    FROM ACADEMY_MST AM  \n" +
					"    INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD  \n" +
					"    INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID  \n" +
					"    INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ?  \n" +
					"    INNER JOIN partition_category_mst  pcm ON pcm.category_cd = SM.category_cd \n" +
					"    INNER JOIN group_partition_mst gpm ON GPM.PARTITION_CD=PCM.PARTITION_CD \n" +
					"    WHERE AM.RAWID = ?  \n" +
					") BD  \n" +
					"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD  \n" +
					"INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ?  \n" +
					"INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CATEGORY_CD' AND CM.CODE = BD.CATEGORY_CD  \n"+
					"WHERE PM.COMPANY_CD LIKE ? AND BD.GROUP_CD LIKE ? AND BM.CW_LEVEL_CD LIKE ?  \n" ;
					
					// The EH exclusion must be appended before GROUP BY. It adds no placeholder,
					// so the bind list stays the same.
					if(nr_use.equals("N")){
					sql += " AND CM.CODE <> 'EH' \n"; }
					
					sql +="GROUP BY CM.CODE, CM.NAME  \n" +
					"ORDER BY CM.NAME \n" ;
			// Bind values must follow the placeholder order: SM.DEL_YN, SM.REG_YN, AM.RAWID,
			// BM.CW_YN, company, group, then level. div_cd is matched against BD.GROUP_CD, not
			// DIVISION_CD.
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add(company_cd);
			dataList.add(div_cd);
			dataList.add(level_cd);
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}


	public LinkedList<Object> getStudyType2013(String academy_rawid, String company_cd, String level_cd, String firstLevel, String price, String product_group_cd, String school_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		// 레벨 코드 값은 바인드 변수로 전달
		LinkedList<String> levelList = new LinkedList<String>();
		String tmp_level_cd = "";
		String sql_level_cd = "";
		if (company_cd.equals("")) company_cd = "%";

		// Each comma-separated code gets its own placeholder. For example, "A1,A2" builds "AND
		// BM.CW_LEVEL_CD IN (?,?)" and levelList [A1, A2]. An empty level_cd, or one of only
		// commas, adds no level filter.
		if(!level_cd.equals("") && level_cd.split(",").length>0){
			for(int i =0; i<level_cd.split(",").length; i++){
				tmp_level_cd += ",?";
				levelList.add(level_cd.split(",")[i]);
			}
			tmp_level_cd = tmp_level_cd.substring(1);
			sql_level_cd = "AND BM.CW_LEVEL_CD IN (" + tmp_level_cd + ")" ;
		}

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			if(firstLevel.equals("Y")){
				// For first-level lookups, ES with price 11000 and EL with price 12100 use the
				// partition list configured for 13200.
				if((product_group_cd.equals("ES") && price.equals("11000"))||(product_group_cd.equals("EL") && price.equals("12100"))){
					price = "13200";
				}
				// The first-level queries have no placeholders, so dataList stays empty for them.
				sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */ \n " +
						" SELECT  CODE, NAME  \n " +
						" FROM CODE_MST  \n " +
						" WHERE CATEGORY = 'PARTITION_CD' ";
				if(product_group_cd.equals("YD") || product_group_cd.equals("ES") || product_group_cd.equals("EL")){

					// 설정값에서 앞뒤 한 글자를 떼어낸 뒤 쉼표로 나눈 파티션 코드 목록
					String partition_cd = AppConfig.getInstance().getKeyValue(price);
					partition_cd = partition_cd.substring(1);
					partition_cd = partition_cd.substring(0,partition_cd.length()-1);

					String[] arr_parttion = partition_cd.split(",");

					String make_string ="";
					for(int i=0; i < arr_parttion.length; i++){
						make_string += "'"+arr_parttion[i]+"',";
					}
					make_string = make_string.substring(0,(make_string.length()-1));
					sql += " \n and code in( "+make_string+")";

					System.out.println(make_string);

				}else{
					sql += "\n AND SUB_CODE IS NOT NULL  " +
							 "\n AND CODE NOT IN('EL','GN','AN','WB','DC','MV','EH') ";
				}

				// TO_NUMBER sorts SUB_CODE numerically, so "10" comes after "9".
				sql += " \n  ORDER BY TO_NUMBER (SUB_CODE) ";
			}else{
					// Only academy 5185 with school 101 gets the query that leaves out the CCM and
					// JOH partitions. With a null school_rawid, academy 5185 takes the general
					// query.
					if(academy_rawid.equals("5185") && school_rawid != null){
						if(school_rawid.equals("101")){
							// CCM, JOH 파티션 제외
							sql = "  \n  " +
									"  SELECT CM.CODE , CM.NAME     \n" +
									"   FROM (       \n" +
									"	       SELECT DISTINCT GPM.PARTITION_CD AS PARTITION_CD  \n" +
									"	       FROM BOOK_MST BM     \n" +
									"	       LEFT OUTER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD        \n" +
									"	       INNER JOIN PRODUCT_LINK_MST PLM  ON PLM.SERIES_RAWID = SM.RAWID         \n" +
									"	       INNER JOIN PRODUCT_MST PM ON PM.RAWID = PLM.PRODUCT_RAWID              \n" +
									"	       INNER JOIN PRODUCT_GROUP_MST PGM ON PGM.PRODUCT_RAWID = PM.RAWID          \n" +
								    "          INNER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PGM.PRODUCT_GROUP_CD            \n" +
									"	       LEFT JOIN PARTITION_CATEGORY_MST PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD     \n" +
									"	       LEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD         \n" +
									"	       LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD = BM.CW_LEVEL_CD      \n" +
									"	       WHERE AM.RAWID = ?     \n" +
									"	       AND BM.COMPANY_CD  LIKE ? "+ sql_level_cd + " \n" +
									"	       AND GPM.PARTITION_CD NOT IN ('CCM','JOH')  \n" +
									"	       AND SM.DEL_YN = 'N'             \n" +
									"	       AND SM.REG_YN = 'Y'             \n" +
									"	       AND BM.DEL_YN = 'N'             \n" +
									"	       AND CW_YN = 'Y'                \n" +
									"	       ) BD     \n" +
									"	INNER JOIN CODE_MST CM ON CM.CATEGORY = 'PARTITION_CD' AND CM.CODE = BD.PARTITION_CD      \n" +
									"	ORDER BY TO_NUMBER (CM.SUB_CODE) ";

							// The level codes go after company_cd because their IN placeholders
							// come after "COMPANY_CD LIKE ?" in the query.
							dataList.add(academy_rawid);
							dataList.add(company_cd);
							dataList.addAll(levelList);
						}

					}else{
						sql = "  \n    " +
								"SELECT CM.CODE , CM.NAME    \n" +
								"   FROM (       \n" +
								"	       SELECT DISTINCT GPM.PARTITION_CD AS PARTITION_CD  \n" +
								"	       FROM BOOK_MST BM     \n" +
								"	       LEFT OUTER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD        \n" +
								"	       INNER JOIN PRODUCT_LINK_MST PLM  ON PLM.SERIES_RAWID = SM.RAWID         \n" +
								"	       INNER JOIN PRODUCT_MST PM ON PM.RAWID = PLM.PRODUCT_RAWID              \n" +
								"	       INNER JOIN PRODUCT_GROUP_MST PGM ON PGM.PRODUCT_RAWID = PM.RAWID          \n" +
								"          INNER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PGM.PRODUCT_GROUP_CD            \n" +
								"	       LEFT JOIN PARTITION_CATEGORY_MST PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD     \n" +
								"	       LEFT JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD         \n" +
								"	       LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD = BM.CW_LEVEL_CD      \n" +
								"	       WHERE AM.RAWID = ?     \n" +
								"	       AND BM.COMPANY_CD  LIKE ? "+ sql_level_cd + " \n" +
								"	       AND SM.DEL_YN = 'N'             \n" +
								"	       AND SM.REG_YN = 'Y'             \n" +
								"	       AND BM.DEL_YN = 'N'             \n" +
								"	       AND CW_YN = 'Y'                \n" +
								"	       ) BD     \n" +
								"	INNER JOIN CODE_MST CM ON CM.CATEGORY = 'PARTITION_CD' AND CM.CODE = BD.PARTITION_CD      \n" +
								"	ORDER BY TO_NUMBER (CM.SUB_CODE) ";
						dataList.add(academy_rawid);
						dataList.add(company_cd);
						dataList.addAll(levelList);
					}
			}

			// All branches run through this one select with the sql and dataList built above.
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}


	/**
	 * Same query as getStudyType_aca, without the nr_use exclusion of EH.
	 */
	private LinkedList<Object> getStudyType(String academy_rawid, String company_cd, String level_cd, String div_cd) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		if (company_cd.equals("")) company_cd = "%";
		if (level_cd.equals("")) level_cd = "%";
		if (div_cd.equals("")) div_cd = "%";
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT CM.CODE, CM.NAME  \n" +
					"FROM (  \n" +
					"    SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD,GPM.GROUP_CD,sm.category_cd   \n" +
					"    FROM ACADEMY_MST AM  \n" +
					"    INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD  \n" +
					"    INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID  \n" +
					"    INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ?  \n" +
					"    INNER JOIN partition_category_mst  pcm ON pcm.category_cd = SM.category_cd \n" +
					"    INNER JOIN group_partition_mst gpm ON GPM.PARTITION_CD=PCM.PARTITION_CD \n" +
					"    WHERE AM.RAWID = ?  \n" +
					") BD  \n" +
					"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD  \n" +
					"INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ?  \n" +
					"INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CATEGORY_CD' AND CM.CODE = BD.CATEGORY_CD  \n"+
					"WHERE PM.COMPANY_CD LIKE ? AND BD.GROUP_CD LIKE ? AND BM.CW_LEVEL_CD LIKE ?  \n" +
					"GROUP BY CM.CODE, CM.NAME  \n" +
					"ORDER BY CM.NAME \n" ;

			// Bind order: DEL_YN "N", REG_YN "Y", academy, CW_YN "Y", company, group (div_cd),
			// level.
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add(company_cd);
			dataList.add(div_cd);
			dataList.add(level_cd);
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * Lists the GROUP_CD codes of the academy's registered, undeleted series that have books with
	 * a CW level.
	 */
	public LinkedList<Object> getDivisionList_aca(String academy_rawid, String company_cd, String level_cd) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		if (company_cd.equals("")) company_cd = "%";
		if (level_cd.equals("")) level_cd = "%";
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT CM.CODE, CM.NAME  \n" +
					"FROM (  \n" +
					"    SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD,gpm.group_cd     \n" +
					"    FROM ACADEMY_MST AM  \n" +
					"    INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD  \n" +
					"    INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID  \n" +
					"    INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ?  \n" +
					"    INNER JOIN partition_category_mst  pcm ON pcm.category_cd = SM.category_cd \n" +
					"    INNER JOIN group_partition_mst gpm ON GPM.PARTITION_CD=PCM.PARTITION_CD \n" +
					"    WHERE AM.RAWID = ?  \n" +
					") BD  \n" +
					"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD  \n" +
					"INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ?  \n" +
					"INNER JOIN CODE_MST CM ON CM.CATEGORY = 'GROUP_CD' AND CM.CODE = BD.GROUP_CD  \n" +
					"WHERE PM.COMPANY_CD LIKE ? AND BM.CW_LEVEL_CD LIKE ?  \n" +
					"GROUP BY CM.CODE, CM.NAME  \n" +
					"ORDER BY CM.NAME \n" ;

			// There is no group placeholder here, so level_cd directly follows company_cd.
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add(company_cd);
			dataList.add(level_cd);
			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}



	  /**
	   * Builds one tab-indented DIV line per row from the "code" and "name" map entries.
	   */
	  public StringBuilder getDivisionListToXML_aca(String academy_rawid, String company_cd, String level_cd) {
			StringBuilder xml = new StringBuilder();
			// With both filters empty, no query is run and an empty builder is returned.
			if(company_cd.equals("") && level_cd.equals("")) return xml;
			LinkedList<Object> rowset = getDivisionList(academy_rawid, company_cd, level_cd);
			for(int i=0; i<rowset.size(); i++) {
				@SuppressWarnings("unchecked")
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				xml.append("\t<DIV code=\""+temp.get("code")+"\" name=\""+temp.get("name")+"\" />\n");
			}
			return xml;
		}
		  
		  
	  /**
	   * study_type_cd is matched against BM.CW_LEVEL_CD, and div_cd against SM.DIVISION_CD.
	   */
	  private LinkedList<Object> getSMLevel(String academy_rawid, String company_cd, String div_cd, String study_type_cd) {
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<String> dataList = new LinkedList<String>();
			if (company_cd.equals("")) company_cd = "%";
			if (div_cd.equals("")) div_cd = "%";
			if (study_type_cd.equals("")) study_type_cd = "%";
			try {
				das = new DAS3(AppConfig.getInstance().getDBName());
				sql = "SELECT CM.CODE, CM.NAME, CM.CODE_ORDER \n" +
						"FROM ( \n" +
						"    SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD  \n" +
						"    FROM ACADEMY_MST AM \n" +
						"    INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n" +
						"    INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n" +
						"    INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n" +
						"    WHERE AM.RAWID = ? \n" +
						") BD \n" +
						"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD \n" +
						"INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ? \n" +
						"INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = BM.CW_LEVEL_CD \n" +
						"WHERE PM.COMPANY_CD LIKE ? AND BD.DIVISION_CD LIKE ? AND BM.CW_LEVEL_CD LIKE ? \n" +
						"GROUP BY CM.CODE, CM.NAME, CM.CODE_ORDER \n" +
						"ORDER BY CM.CODE_ORDER \n" ;

				dataList.add("N");
				dataList.add("Y");
				dataList.add(academy_rawid);
				dataList.add("Y");
				// The CODE_MST category is bound as the value "CW_LEVEL_CD", so the level names
				// come from that code category.
				dataList.add("CW_LEVEL_CD");
				dataList.add(company_cd);
				dataList.add(div_cd);
				dataList.add(study_type_cd);
				rowset = das.select(null, sql, dataList);
			} catch (Exception e) {
				logger.error(e);
			}
			return rowset;
		}
		/**
		 * Unlike getSMLevel, div_cd filters BD.GROUP_CD and study_type_cd filters BD.CATEGORY_CD.
		 * Levels are ordered by CODE_ORDER.
		 */
		public LinkedList<Object> getSMLevel_aca(String academy_rawid, String company_cd, String div_cd, String study_type_cd) {
			LinkedList<Object> rowset = new LinkedList<Object>();
			LinkedList<String> dataList = new LinkedList<String>();
			if (company_cd.equals("")) company_cd = "%";
			if (div_cd.equals("")) div_cd = "%";
			if (study_type_cd.equals("")) study_type_cd = "%";
			try {
				das = new DAS3(AppConfig.getInstance().getDBName());
				sql = "SELECT CM.CODE, CM.NAME, CM.CODE_ORDER \n" +
						"FROM ( \n" +
						"    SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD, GPM.GROUP_CD, SM.CATEGORY_CD  \n" +
						"    FROM ACADEMY_MST AM \n" +
						"    INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n" +
						"    INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n" +
						"    INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n" +
						"	 INNER JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD \n" +
						"	 INNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD \n" +
						"    WHERE AM.RAWID = ? \n" +
						") BD \n" +
						"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD \n" +
						"INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ? \n" +
						"INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = BM.CW_LEVEL_CD \n" +
						"WHERE PM.COMPANY_CD LIKE ? AND BD.GROUP_CD LIKE ? AND BD.CATEGORY_CD LIKE ? \n" +
						"GROUP BY CM.CODE, CM.NAME, CM.CODE_ORDER \n" +
						"ORDER BY CM.CODE_ORDER \n" ;

				dataList.add("N");
				dataList.add("Y");
				dataList.add(academy_rawid);
				dataList.add("Y");
				dataList.add("CW_LEVEL_CD");
				dataList.add(company_cd);
				dataList.add(div_cd);
				dataList.add(study_type_cd);
				rowset = das.select(null, sql, dataList);
			} catch (Exception e) {
				logger.error(e);
			}
			return rowset;
		}
}
