/*
 * Lists the partner companies whose books an academy can use, either as rows or as an XML fragment
 * for an AJAX response. getCompanyListToXML calls getCompanyList and turns each row into a COMPANY
 * element inside a RESULT root. When the query fails, the list is empty and the fragment is just
 * the bare RESULT element.
 */
package com.garvetec.bizwork.ajax.common.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * 회사목록 출력
 */

public class SQLCompanyManager 
{	
	// String
	private String sql = "";
	
	// Logger
	private Logger logger = Logger.getLogger(getClass());
	
	// DAS Object
	private DAS3 das = null;
			
	/** 
	 * @getCompanyListToXML (AJAX XML 생성)
	 */
	
	public StringBuilder getCompanyListToXML(String academy_rawid)
	{
		LinkedList rowset = this.getCompanyList(academy_rawid);
		StringBuilder xml = new StringBuilder();
		xml.append("<RESULT>\n");
		
		for(int i = 0; i < rowset.size(); i++)
		{
			LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
			// & is replaced first so the ampersands of the entities added afterward aren't escaped
			// again; a name "A&B <x>" becomes "A&amp;B &lt;x&gt;".
			xml.append("\t<COMPANY company_cd=\""+temp.get("company_cd")+"\" company_name=\""+temp.get("name").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;")+"\" />\n");
		}
		
		xml.append("</RESULT>\n");
		return xml;
	}

	/** 
	 * @getCompanyList (학원에서 사용 가능한 회사 목록)
	 */
	
	public LinkedList getCompanyList(String academy_rawid)
	{
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
		
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// The joins walk from the academy through its product group, undeleted product links,
			// undeleted registered series and undeleted books with CW_YN 'Y' to each book's
			// partner. DISTINCT collapses a partner reached through several books.
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */" 
				+ "SELECT DISTINCT PM.COMPANY_CD, PM.NAME  "
				+ "FROM ACADEMY_MST AM "
				+ "INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD "
				+ "INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID AND PL.DEL_YN = ? "
				+ "INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = ? AND SM.REG_YN = ? "
				+ "INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.CW_YN = ? AND BM.DEL_YN = ? "
				+ "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD "
				+ "WHERE AM.RAWID = ? "
				+ "ORDER BY PM.NAME ";
			
			// The six values bind to the placeholders in the order they appear in the statement,
			// so adding or moving a condition means changing this order too.
			dataList.add("N");//product link del
			dataList.add("N");//series del
			dataList.add("Y");//series reg
			dataList.add("Y");//book cw
			dataList.add("N");//book del
			dataList.add(academy_rawid);
			
			rowset = das.select(null, sql, dataList);
			
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
}
