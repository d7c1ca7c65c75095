package com.garvetec.bizwork.ajax.academy.sql;

import com.garvetec.core.config.AppConfig;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Builds the SQL queries for academy book selection: level and company
 * lookups and their conversion to XML lists.
 */
public class SQLBookSelectManage {
	private String	sql		= "";
	private DAS3	das		= null;
	private Logger	logger	= Logger.getLogger(this.getClass());

	@SuppressWarnings("unchecked")
	public LinkedList<Object> getSMLevel2013(String academy_rawid, String company_cd, String study_type_cd) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();

		// An empty filter becomes '%' so the LIKE matches every value. A null argument throws
		// here, before the try block.
		if (company_cd.equals("")) {
			company_cd = "%";
		}
		if (study_type_cd.equals("")) {
			study_type_cd = "%";
		}

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// The CASE folds CW levels into G codes, mostly two per code: K1–K3 become G7, L1/L2
			// become G8, and L25–L30 all become G20. The outer GROUP BY then turns several CW
			// levels that share a G code into one CODE_MST row.
			sql = "SELECT CM.SUB_CODE AS CODE, CM.NAME || ' (' || CM.DESCRIPTION || ')' AS NAME, CM.CODE_ORDER \n"
			     + "FROM ( \n"
			     + "	SELECT BM.CW_LEVEL_CD, \n"
			     + "	CASE \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'K1' OR BM.CW_LEVEL_CD = 'K2' OR BM.CW_LEVEL_CD = 'K3' THEN 'G7' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L1' OR BM.CW_LEVEL_CD = 'L2' THEN 'G8' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L3' OR BM.CW_LEVEL_CD = 'L4' THEN 'G9' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L5' OR BM.CW_LEVEL_CD = 'L6' THEN 'G10' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L7' OR BM.CW_LEVEL_CD = 'L8' THEN 'G11' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L9' OR BM.CW_LEVEL_CD = 'L10' THEN 'G12' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L11' OR BM.CW_LEVEL_CD = 'L12' THEN 'G13' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L13' OR BM.CW_LEVEL_CD = 'L14' THEN 'G14' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L15' OR BM.CW_LEVEL_CD = 'L16' THEN 'G15' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L17' OR BM.CW_LEVEL_CD = 'L18' THEN 'G16' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L19' OR BM.CW_LEVEL_CD = 'L20' THEN 'G17' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L21' OR BM.CW_LEVEL_CD = 'L22' THEN 'G18' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L23' OR BM.CW_LEVEL_CD = 'L24' THEN 'G19' \n"
			     + "	WHEN BM.CW_LEVEL_CD = 'L25' OR BM.CW_LEVEL_CD = 'L26' OR BM.CW_LEVEL_CD = 'L27' OR BM.CW_LEVEL_CD = 'L28' OR BM.CW_LEVEL_CD = 'L29' OR BM.CW_LEVEL_CD = 'L30' THEN 'G20'\n"
			     + "	ELSE '' END GLEVEL_CD \n"
			     + "	FROM ( \n"
			     + "    	SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD, GPM.GROUP_CD, SM.CATEGORY_CD  \n"
			     + "    	FROM ACADEMY_MST AM \n"
			     + "    	INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n"
			     + "    	INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n"
			     + "    	INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n"
			     + "\t \tINNER JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD \n"
			     + "\t \tINNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD=PCM.PARTITION_CD \n"
			     + "    	WHERE AM.RAWID = ? \n"
			     + "	) BD \n"
			     + "	INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD \n"
			     + "	INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ? AND BM.DEL_YN = ? \n"
			     + "	WHERE PM.COMPANY_CD LIKE ? AND BD.CATEGORY_CD LIKE ? \n"
			     + "	GROUP BY BM.CW_LEVEL_CD \n"
			     + "	ORDER BY BM.CW_LEVEL_CD \n"
			     + ") CD INNER JOIN CODE_MST CM ON CM.CATEGORY= ?  \n"
			     + "AND CM.CODE = CD.GLEVEL_CD \n"
			     + "GROUP BY CM.CODE, CM.NAME, CM.DESCRIPTION, CM.SUB_CODE, CM.CODE_ORDER \n"
			     + "ORDER BY CM.CODE_ORDER \n";
			// Bind order must follow the placeholders: SM.DEL_YN, SM.REG_YN, AM.RAWID, BM.CW_YN,
			// BM.DEL_YN, company LIKE, category LIKE, CM.CATEGORY.
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add("N");
			dataList.add(company_cd);
			dataList.add(study_type_cd);
			dataList.add("GLEVEL_CD");
			rowset = das.select(null, sql, dataList);

		} catch (Exception e) {
			// Errors are only logged, so callers get an empty list and cannot tell a failure from
			// no rows.
			logger.error(e);
		}
		return rowset;
	}

	@SuppressWarnings("unchecked")
	public StringBuilder getSMLevelListToXML_aca(String academy_rawid, String company_cd, String div_cd, String study_type_cd) {
		StringBuilder xml = new StringBuilder();
		LinkedList<Object> rowset = getSMLevel_aca(academy_rawid, company_cd, div_cd, study_type_cd);
		for (int i = 0; i < rowset.size(); i++) {
			// Rows are maps keyed by lowercase column names, so "code" and "name" must match the
			// query's aliases.
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			xml.append("\t<LEVEL code=\"" + temp.get("code") + "\" name=\"" + temp.get("name") + "\" />\n");
		}
		return xml;
	}

	@SuppressWarnings("unchecked")
	public StringBuilder getSMLevelListToXML(String academy_rawid, String company_cd, String div_cd, String study_type_cd) {
		StringBuilder xml = new StringBuilder();
		LinkedList<Object> rowset = getSMLevel(academy_rawid, company_cd, div_cd, study_type_cd);
		for (int i = 0; i < rowset.size(); i++) {
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			xml.append("\t<LEVEL code=\"" + temp.get("code") + "\" name=\"" + temp.get("name") + "\" />\n");
		}
		return xml;
	}

	@SuppressWarnings("unchecked")
	public StringBuilder getCompanyListToXML(String academy_rawid, String level_cd, String div_cd, String study_type_cd) {
		StringBuilder xml = new StringBuilder();
		LinkedList<Object> rowset = getCompany(academy_rawid, level_cd, div_cd, study_type_cd);
		for (int i = 0; i < rowset.size(); i++) {
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			// The ampersand is replaced first. Otherwise the entities added by the later
			// replacements would be escaped a second time.
			xml.append("\t<COMPANY code=\"" + temp.get("company_cd") + "\" name=\""
			     + temp.get("name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;")
			             .replaceAll("\"", "&quot;") + "\" />\n");
		}
		return xml;
	}

	/**
	 * Lists the companies offering CW-level books for the academy, always leaving out MT and IV.
	 */
	@SuppressWarnings("unchecked")
	private LinkedList<Object> getCompany(String academy_rawid, String level_cd, String div_cd, String study_type_cd) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		if (level_cd.equals("")) {
			level_cd = "%";
		}
		if (div_cd.equals("")) {
			div_cd = "%";
		}
		if (study_type_cd.equals("")) {
			study_type_cd = "%";
		}
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT PM.COMPANY_CD, PM.NAME \n"
			    + "FROM ( \n"
			    + " SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD \n"
			    + " FROM ACADEMY_MST AM \n"
			    + " INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n"
			    + " INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n"
			    + " INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n"
			    + " WHERE AM.RAWID = ? \n"
			    + ") BD \n"
			    + "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD \n"
			    + "INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ? \n"
			    + "WHERE BM.CW_LEVEL_CD LIKE ? AND BD.DIVISION_CD LIKE ? AND BD.STUDY_CD LIKE ? \n"
			    + "AND PM.COMPANY_CD <> ? \n"
			    + "AND PM.COMPANY_CD <> ? \n"
			    + "GROUP BY PM.COMPANY_CD, PM.NAME \n"
			    + "ORDER BY PM.NAME \n";
			// There are nine binds in placeholder order; the last two are the excluded companies
			// MT and IV.
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add(level_cd);
			dataList.add(div_cd);
			dataList.add(study_type_cd);
			dataList.add("MT");
			dataList.add("IV");
			rowset = das.select(null, sql, dataList);

		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	@SuppressWarnings("unchecked")
	public StringBuilder getCompanyListToXML_aca(String academy_rawid, String level_cd, String div_cd, String study_type_cd) {
		StringBuilder xml = new StringBuilder();
		// Empty nr_use, product_group_cd and price take the branch that excludes L1–L10 and keep
		// EA.
		LinkedList<Object> rowset = getCompany_aca(academy_rawid, level_cd, div_cd, study_type_cd, "", "", "");
		for (int i = 0; i < rowset.size(); i++) {
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
			xml.append("\t<COMPANY code=\"" + temp.get("company_cd") + "\" name=\""
			     + temp.get("name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;")
			             .replaceAll("\"", "&quot;") + "\" />\n");
		}
		return xml;
	}

	public LinkedList<Object> getCompany_aca(String academy_rawid, String level_cd, String div_cd, String study_type_cd, String nr_use,
			String product_group_cd, String price) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		if (level_cd.equals("")) {
			level_cd = "%";
		}
		if (div_cd.equals("")) {
			div_cd = "%";
		}
		if (study_type_cd.equals("")) {
			study_type_cd = "%";
		}
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT PM.COMPANY_CD, PM.NAME \n"
			    + "FROM ( \n"
			    + " SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD, GPM.GROUP_CD, SM.CATEGORY_CD \n"
			    + " FROM ACADEMY_MST AM \n"
			    + " INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n"
			    + " INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n"
			    + " INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n"
			    + " INNER JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD \n"
			    + " INNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD \n"
			    + " WHERE AM.RAWID = ? \n"
			    + ") BD \n"
			    + "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD \n"
			    + "INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ? \n"
			    + "WHERE BM.CW_LEVEL_CD LIKE ? AND BD.GROUP_CD LIKE ? AND BD.CATEGORY_CD LIKE ? \n"
			    + "AND PM.COMPANY_CD <> ? \n"
			    + "AND PM.COMPANY_CD <> ? \n";

			// ES, EL 그룹은 가격이 4400인 경우에만 L1~L10 출판사로 제한
			if (product_group_cd.equals("ES") || product_group_cd.equals("EL")) {
				// Price is compared as text, so only the exact string "4400" applies the L1–L10
				// limit. ES or EL at any other price gets no company limit.
				if (price.equals("4400")) {
					sql += "AND PM.COMPANY_CD IN ('L1','L2','L3','L4','L5','L6','L7','L8','L9','L10') \n";
				}
			} else {
				// 그 외 그룹은 L1~L10 출판사 제외
				sql += "AND PM.COMPANY_CD NOT IN ('L1','L2','L3','L4','L5','L6','L7','L8','L9','L10') \n";
			}

			if (nr_use.equals("N")) { // nr_use가 N이면 EA 제외
				sql += "AND PM.COMPANY_CD <> 'EA' \n";
			}

			sql += "GROUP BY PM.COMPANY_CD, PM.NAME \n";
			sql += "ORDER BY PM.NAME \n";

			// The clauses appended above use literals and add no placeholders, so these nine binds
			// fit every branch. By position, div_cd binds to BD.GROUP_CD and study_type_cd binds
			// to BD.CATEGORY_CD.
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add(level_cd);
			dataList.add(div_cd);
			dataList.add(study_type_cd);
			dataList.add("MT");
			dataList.add("IV");
			rowset = das.select(null, sql, dataList);

		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	@SuppressWarnings("unchecked")
	public LinkedList<Object> getCompany2013(String academy_rawid, String level_cd, String study_type_cd, String price,
	        String product_group_cd, String school_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		// level_cd 예: L1,L2
		String tmp_level_cd = "";
		String sql_level_cd = "";
		LinkedList<String> levelList = new LinkedList<String>();
		if (study_type_cd.equals("")) {
			study_type_cd = "%";
		}

		if (!level_cd.equals("")) {
			// For "L1,L2" the loop builds ",?,?" and collects L1 and L2. A value of only commas
			// splits to nothing, so no level filter is added.
			if(level_cd.split(",").length > 0){
				for(int i=0;i<level_cd.split(",").length;i++){
					tmp_level_cd += ",?";
					levelList.add(level_cd.split(",")[i]);
				}
				// This drops the leading comma, turning ",?,?" into "?,?".
				tmp_level_cd = tmp_level_cd.substring(1);
				sql_level_cd ="AND BM.CW_LEVEL_CD IN ("+tmp_level_cd+")";		
			}
		}
		
		String tempsql="";
		// 5185 아카데미는 출판사명 그대로, 그 외에는 BE, SM 출판사명에 (무료제공) 표기
		if(academy_rawid.equals("5185") || academy_rawid == "5185"){
			tempsql = ",PM.NAME AS NAME \n";
		}else{
			
			// Only BE and SM get the label appended; every other company keeps its plain name.
			tempsql = ",DECODE(PM.COMPANY_CD ,'BE',PM.NAME||'(무료제공)','SM',PM.NAME||'(무료제공)',PM.NAME) AS NAME \n";
		}

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// tempsql supplies the NAME column. GROUP BY still uses PM.NAME, which stays valid in
			// both variants.
			sql = "SELECT PM.COMPANY_CD \n"+tempsql;
			sql+= "FROM ( \n"
			    + "          SELECT SM.RAWID, SM.SERIES_CD, SM.COMPANY_CD, SM.STUDY_CD, SM.DIVISION_CD, GPM.GROUP_CD, SM.CATEGORY_CD , GPM.PARTITION_CD \n"
			    + "          FROM ACADEMY_MST AM \n"
			    + "          INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD \n"
			    + "          INNER JOIN PRODUCT_LINK_MST LM ON LM.PRODUCT_RAWID = GM.PRODUCT_RAWID \n"
			    + "          INNER JOIN SERIES_MST SM ON SM.RAWID = LM.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? \n"
			    + "          INNER JOIN PARTITION_CATEGORY_MST  PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD \n"
			    + "          INNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD \n"
			    + "          WHERE AM.RAWID = ? \n"
			    + ") BD \n"
			    + "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BD.COMPANY_CD \n"
			    + "INNER JOIN BOOK_MST BM ON BM.SERIES_CD = BD.SERIES_CD AND BM.CW_LEVEL_CD IS NOT NULL AND BM.CW_YN = ? AND BM.DEL_YN = ? \n"
			    + "WHERE BD.PARTITION_CD LIKE ? "+ sql_level_cd + " \n";
			
			//최신출판사제공 아카데미정보 리스트 값 안의 해당 아카데미는 MT,IV 이외의 제공출판사목록을 제공해준다.
			if(AppConfig.getInstance().getKeyValue("to_company_add_academy").matches(".*"+academy_rawid+".*")) {
				// When this matches, it overrides every product-group and academy rule below.
				sql += "AND PM.COMPANY_CD NOT IN ('MT','IV') \n";
			} else {
				
				if(product_group_cd.equals("YD")){ // YD 그룹은 가격대별로 출판사 구분
					// parseInt runs only for YD and throws on an empty or non-numeric price. The
					// exception is caught below and the call returns an empty list. For example,
					// 11000 ≤ price < 13200 allows YD and EU, 2200 ≤ price < 11000 allows YD only,
					// and any other price adds no company filter.
					if(13200>Integer.parseInt(price) && Integer.parseInt(price)>=11000){
						sql += "AND PM.COMPANY_CD IN ('YD','EU') \n";
					} else if(11000>Integer.parseInt(price) && Integer.parseInt(price)>=2200){
						sql += "AND PM.COMPANY_CD IN ('YD') \n";
					}
				}else if ((product_group_cd.equals("ES") && price.equals("4400")) || (product_group_cd.equals("EL") && price.equals("4400"))) {
					// This list includes L11.
					sql += "AND PM.COMPANY_CD IN ('L1','L2','L3','L4','L5','L6','L7','L8','L9','L10','L11') \n";
				} else if(academy_rawid.equals("1887")){
					// This branch is reached only when the group is not YD and is not ES or EL at
					// price "4400".
					sql += "AND PM.COMPANY_CD IN ('YD','EU','DD') \n";
				} else if(academy_rawid.equals("5185") && school_rawid != null){
					// 5185 아카데미는 school_rawid별로 제외 출판사가 다르다.
					if(school_rawid.equals("101")){
						// School 101 and school 102 each add one exclusion; any other school id
						// adds no company filter. With a null school_rawid, academy 5185 falls to
						// the final else.
						sql += "AND PM.COMPANY_CD NOT IN ('BE','CM1','CM2','YO')  \n";
					}
					if(school_rawid.equals("102")){
						sql += "AND PM.COMPANY_CD NOT IN ('BE') \n";
					}
				}else {
					sql += "AND PM.COMPANY_CD NOT IN ('MT','IV','TO','YD') \n";
				}
			}
			
			sql += "GROUP BY PM.COMPANY_CD, PM.NAME \n";
			sql += "ORDER BY PM.NAME \n";

			// Bind order: SM.DEL_YN, SM.REG_YN, AM.RAWID, BM.CW_YN, BM.DEL_YN, then study_type_cd
			// against BD.PARTITION_CD.
			dataList.add("N");
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add("Y");
			dataList.add("N");
			dataList.add(study_type_cd);
			// The level values go last because their IN placeholders follow the PARTITION_CD LIKE
			// in the SQL.
			dataList.addAll(levelList);
			rowset = das.select(null, sql, dataList);

		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}
}
