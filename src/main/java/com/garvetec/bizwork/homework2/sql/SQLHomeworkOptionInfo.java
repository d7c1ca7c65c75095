/*
 * Builds and runs Oracle queries for homework study options and returns the rows that DAS3.select
 * gives back. Each public method makes a new DAS3 from AppConfig's database name, keeps it in the
 * shared das field, and queries through it. Values go in as ? placeholders, and the order of
 * dataList must match the order of the placeholders in the text. bindList turns a comma-separated
 * id string into one placeholder per id. Any exception is logged and the method returns the empty
 * list it started with, so a failure looks the same as no rows.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.bizwork.WebIntro.DAO.NewWebIntroDAO;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;

import java.net.InetAddress;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLHomeworkOptionInfo {
    
	/**
	 * Receives every exception the query methods catch; none of them rethrow.
	 */
	private Logger logger = Logger.getLogger(this.getClass());
	
	private String sql = "";
	/**
	 * Overwritten with a new DAS3 at the start of every query method, so it only ever holds the
	 * connection wrapper from the latest call.
	 */
	private DAS3 das = null;	
	
	public SQLHomeworkOptionInfo() {
	}
	
	/**
	 * Splits on commas, writes one ? per item and appends each trimmed item to params. For
	 * example, "10, 20,30" returns "?,?,?" and adds 10, 20 and 30. An empty string still yields
	 * one ? bound to "". A null value throws, and the caller's catch turns that into an empty
	 * result.
	 */
	private String bindList(String values, LinkedList<String> params) {
		StringBuffer marks = new StringBuffer();
		String[] items = values.split(",");
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				marks.append(",");
			}
			marks.append("?");
			params.add(items[i].trim());
		}
		return marks.toString();
	}
	
	/**
	 * Lists the selected contents grouped by study type, new-learning flag and level group, with
	 * the book names joined per group. nrOpen feeds both new-learning CASE branches, and
	 * class_rawid supplies the class grade, LC study code and study option.
	 */
	public LinkedList getOptionInfo(String contents_list, String class_rawid, String nrOpen, String academy_rawid, HttpServletRequest req) {
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
				
        StringBuffer query = new StringBuffer(32);			
				
		try {
			
			AppConfig appconfig = AppConfig.getInstance();
			das = new DAS3(appconfig.getDBName());			 
			
			// The n_ values build the first new-learning branch and the nl_ values build the
			// second. They stay empty unless the matching session flags turn them on.
			String n_cw_level_cd = "";
			String n_category_cd = "";
			String n_study_type = "";
			String nl_cw_level_cd = "";
			String nl_category_cd = "";
			String nl_study_type = "";
			
			HttpSession session = req.getSession();
			// The four session flags are passed to getUseNewTool with the academy, and each branch
			// applies only when the answer is "Y".
			String nr_use = CommonUtil.objectNull(session.getAttribute("nr_use"));			
			String nl_use = CommonUtil.objectNull(session.getAttribute("nl_use"));
			String mid_nr_use = CommonUtil.objectNull(session.getAttribute("mid_nr_use"));			
			String mid_nl_use = CommonUtil.objectNull(session.getAttribute("mid_nl_use"));
			
			NewWebIntroDAO newTool = new NewWebIntroDAO();
			
			if(newTool.getUseNewTool(academy_rawid,nr_use).equals("Y") || newTool.getUseNewTool(academy_rawid,mid_nr_use).equals("Y")) {
				n_cw_level_cd = appconfig.getKeyValue("nr_cw_level_cd");
				n_category_cd = appconfig.getKeyValue("nr_category_cd");
				n_study_type = appconfig.getKeyValue("nr_study_type");
			}  
			if(newTool.getUseNewTool(academy_rawid,nl_use).equals("Y") || newTool.getUseNewTool(academy_rawid,mid_nl_use).equals("Y")) {				
				nl_cw_level_cd = appconfig.getKeyValue("nr_cw_level_cd");
				nl_category_cd = appconfig.getKeyValue("nl_category_cd");
				nl_study_type = appconfig.getKeyValue("nl_study_type");
			}
			
			// This block can only run when the first block has already run, because mid_nr_use
			// also satisfies the condition there. The mid level codes therefore extend a list that
			// is already filled.
			if (newTool.getUseNewTool(academy_rawid,mid_nr_use).equals("Y")) {
				n_cw_level_cd += "," + appconfig.getKeyValue("mid_cw_level_cd");
			}
			if (newTool.getUseNewTool(academy_rawid,mid_nl_use).equals("Y")) {
				nl_cw_level_cd += "," + appconfig.getKeyValue("mid_cw_level_cd");
			}
		
            query.append("/* use:WEB; method-name:" + this.getClass().getName() + "도서선택*/");
			// DISTINCT collapses the rows in each partition into one, and that row carries every
			// book name in the partition joined with ", ".
			query.append("\n SELECT DISTINCT LISTAGG(BOOK_NAME, ', ') WITHIN GROUP (ORDER BY ROWNUM) OVER(PARTITION BY STUDY_TYPE, NEWLEARNING, LEVEL_GROUP_CD) BOOK_NAME, ");
			query.append("\n        STUDY_TYPE, GRADE_CD,  LC_STUDY_CD,  STUDY_OPTION,  NEWLEARNING, LEVEL_GROUP_CD, ");
			// When get_code_name gives no name, the raw key is shown instead, for example level
			// group A1 and study type S become "A1_S".
			query.append("\n        NVL(get_code_name('STUDY_NAME',LEVEL_GROUP_CD||'_'||STUDY_TYPE,'N'),LEVEL_GROUP_CD||'_'||STUDY_TYPE) STUDY_NM ");
			query.append("\n   FROM ( ");
			query.append("\n SELECT BOOK_NAME, ");
			// Rows that are not new learning get an empty level group (NULL in Oracle), so they
			// partition by study type alone whatever their level.
			query.append("\n        STUDY_TYPE, GRADE_CD,  LC_STUDY_CD,  STUDY_OPTION,  NEWLEARNING, DECODE(NEWLEARNING,'N','',LEVEL_GROUP_CD) LEVEL_GROUP_CD ");
			query.append("\n   FROM ( ");
			query.append("\n          SELECT DISTINCT BM.BOOK_NAME, CM.STUDY_TYPE, CM2.GRADE_CD, CM2.LC_STUDY_CD, CM3.STUDY_OPTION, SM.CATEGORY_CD, BM.CW_LEVEL_CD, ");
			// Study types, categories and level codes come from config, are split on commas and go
			// straight into the SQL text, not through bind values. Only the two 'Y' = ? checks are
			// bound.
			query.append("\n                 CASE WHEN 'Y' = ? AND CM.STUDY_TYPE IN ("+CommonUtil.getCommaList(n_study_type.split(","))+") AND SM.CATEGORY_CD IN ("+CommonUtil.getCommaList(n_category_cd.split(","))+") ");
			query.append("\n                      AND  BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN ("+CommonUtil.getCommaList(n_cw_level_cd.split(","))+")) THEN 'Y' ");
			query.append("\n                      WHEN 'Y' = ? AND CM.STUDY_TYPE IN ("+CommonUtil.getCommaList(nl_study_type.split(","))+") AND SM.CATEGORY_CD IN ("+CommonUtil.getCommaList(nl_category_cd.split(","))+") ");
			query.append("\n                      AND  BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN ("+CommonUtil.getCommaList(nl_cw_level_cd.split(","))+")) THEN 'Y' ");
			// The first matching branch wins. A row gets NEWLEARNING 'Y' only when its flag is 'Y'
			// and its study type, series category and book level all fall in that branch's lists.
			query.append("\n                 ELSE 'N' END NEWLEARNING, LGM.LEVEL_GROUP_CD ");
			query.append("\n            FROM CONTENTS_MST CM ");
			query.append("\n      INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL ");
			query.append("\n    NATURAL JOIN (SELECT GRADE_CD, LC_STUDY_CD ");
			query.append("\n                    FROM CLASS_MST ");
			query.append("\n                   WHERE RAWID = ?) CM2 ");
			query.append("\n       LEFT JOIN CLASS_MADE_MST CM3 ON CM3.CLASS_RAWID = ? ");
			query.append("\n      INNER JOIN SERIES_MST SM ON BM.SERIES_CD = SM.SERIES_CD ");
			query.append("\n       LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD=BM.CW_LEVEL_CD ");
			// The ids are collected in a separate list because the WHERE clause is written before
			// the four leading values are bound. They are appended after those values so the order
			// matches the placeholders.
			LinkedList<String> contentsParams = new LinkedList<String>();
			query.append("\n           WHERE CM.RAWID IN ("+bindList(contents_list, contentsParams)+") ");
			query.append("\n   ) ) ");
	
			// The binds follow the placeholders in order: nrOpen for each CASE branch, class_rawid
			// for CLASS_MST and CLASS_MADE_MST, then the content ids.
			dataList.add(nrOpen);
			dataList.add(nrOpen);
			dataList.add(class_rawid);
			dataList.add(class_rawid);
			dataList.addAll(contentsParams);
	        
	        rowset = das.select(null, query.toString(), dataList);
		}catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	
	/**
	 * Returns one row per study type, grade and study option, with numbered book names folded into
	 * a single string. It filters on book rawids (BM.RAWID), not content rawids.
	 */
	public LinkedList getOptionInfoAN(String contents_list, String class_rawid) {
		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();		    		
				
		try {
			AppConfig appconfig = AppConfig.getInstance();
			das = new DAS3(appconfig.getDBName());
			
			sql="/* use:WEB; method-name:" + this.getClass().getName() + " */";
			sql += "SELECT SUBSTR(XMLAGG(XMLELEMENT (BOOK_NAME, '<BR>'||BOOK_NAME) ORDER BY BOOK_NAME).EXTRACT('//text()').GetStringVal(), 11) BOOK_NAME, STUDY_TYPE, GRADE_CD, STUDY_OPTION ";
			sql += "FROM ( ";
			// Numbers the books within each study type by name, for example "1. " and "2. ",
			// before the outer XMLAGG joins them with BR markers.
			sql += "    SELECT   ROW_NUMBER () OVER (PARTITION BY CM.STUDY_TYPE ORDER BY BM.BOOK_NAME)||'. '|| ";
			sql += "    BM.BOOK_NAME BOOK_NAME, CM.STUDY_TYPE, CM2.GRADE_CD, CM3.STUDY_OPTION ";
			sql += "    FROM CONTENTS_MST CM ";
			sql += "    INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL " ;
			sql += "\t NATURAL JOIN (";
			sql += "\t\t SELECT GRADE_CD FROM CLASS_MST ";
			sql += "\t\t WHERE RAWID = ?";
			sql += "\t ) CM2 ";
			sql += "\t LEFT JOIN CLASS_MADE_MST CM3 ON CM3.CLASS_RAWID = ?";
			LinkedList<String> contentsParams = new LinkedList<String>();
			sql += "     WHERE BM.RAWID IN (" + bindList(contents_list, contentsParams) + ")";
			sql += "     GROUP BY BM.BOOK_NAME, CM.STUDY_TYPE, CM2.GRADE_CD, CM3.STUDY_OPTION ";
			sql += ") GROUP BY STUDY_TYPE, GRADE_CD, STUDY_OPTION ";
						        
			// The class_rawid is bound twice, once for the grade subquery and once for the
			// CLASS_MADE_MST join, and then the book ids follow.
			dataList.add(class_rawid);
			dataList.add(class_rawid);
			dataList.addAll(contentsParams);
	        
	        rowset = das.select(null, sql, dataList);
		}catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Returns the default homework option rows for a study list whose LEVEL_LIST contains
	 * level_list as a substring. For each TITLE, it keeps only the USE_TYPE ranked first.
	 */
	public LinkedList defaultHomeworkOption(String study_list,String level_list) {		
		
        StringBuffer query = new StringBuffer(32);		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();		    		
		try {
			
			AppConfig appconfig = AppConfig.getInstance();
			das = new DAS3(appconfig.getDBName());
			
			String str_user_type = "'R'";
			
			// Can throw if the local host cannot be resolved, and the catch then returns an empty
			// list.
			String host_ip = InetAddress.getLocalHost().getHostAddress();
			
            query.append("/* use:WEB; method-name:" + this.getClass().getName() + "맞춤학습설정 기본값*/");
            
				query.append("\n      SELECT AA.*  ");
				query.append("\n        FROM HOMEWORK_OPTION_MST AA  ");
				query.append("\n  INNER JOIN ( SELECT STUDY_LIST,LEVEL_LIST,TITLE,USE_TYPE ");
				// Within each TITLE, rows are ranked by USE_TYPE in ascending order unless the
				// branch below adds DESC. Ranking 'A' and 'B' keeps 'A' in ascending order and 'B'
				// in descending order.
				query.append("\n      \t\t\t FROM (SELECT STUDY_LIST,LEVEL_LIST,TITLE,USE_TYPE, TO_CHAR(ROW_NUMBER() OVER (PARTITION BY TITLE ORDER BY USE_TYPE ");
				// on this host the USE_TYPE ordering is reversed
				if(host_ip.equals("203.0.113.10")){
					query.append("  DESC ");
				}
				query.append("                 )) ORDERINDEX ");
				query.append("\n\t\t\t\t\t\t FROM HOMEWORK_OPTION_MST WHERE STUDY_LIST=? AND LEVEL_LIST LIKE '%'||?||'%' ");				
				query.append("\n \t\t\t\t\t GROUP BY STUDY_LIST,LEVEL_LIST,TITLE,USE_TYPE ");
				query.append("\n             ) ");
				query.append("\n       WHERE ORDERINDEX=1");
				// Joins back to HOMEWORK_OPTION_MST on all four keys to fetch the full rows of
				// each winning group.
				query.append("\n  )BB ON AA.STUDY_LIST=BB.STUDY_LIST AND AA.LEVEL_LIST=BB.LEVEL_LIST AND AA.TITLE=BB.TITLE AND AA.USE_TYPE=BB.USE_TYPE ");
				query.append("\n  ORDER BY DISP_ORDER ");
						        
			dataList.add(study_list);
			dataList.add(level_list);
	        
	        rowset = das.select(null, query.toString(), dataList);
		}catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Returns the templates that are not deleted for the study type and level group at the
	 * configured nr_version.
	 */
	public LinkedList selectTemplete(String study_type_cd,String level_group_cd) {		
		
        StringBuffer query = new StringBuffer(32);		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();		    		
		try {
			
			AppConfig appconfig = AppConfig.getInstance();
			das = new DAS3(appconfig.getDBName());
			
			
            query.append("/* use:WEB; method-name:" + this.getClass().getName() + "맞춤학습설정 기본값*/");
						        
				query.append("\n      SELECT * FROM TEMPLETE_MST ");
				query.append("\n       WHERE STUDY_TYPE_CD = ? AND LEVEL_GROUP_CD = ? ");
				query.append("\n         AND VERSION = ? AND DEL_YN = 'N'");
						        
				dataList.add(study_type_cd);
				dataList.add(level_group_cd);
				dataList.add(appconfig.getProperty("nr_version"));
		        
		        rowset = das.select(null, query.toString(), dataList);
		}catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	/**
	 * Returns at most one row, the class's last-saved option for this study type, level group and
	 * nr_version. ROWNUM < 2 is applied after the descending RAWID sort, so the row with the
	 * highest RAWID is kept.
	 */
	public LinkedList selectOptLastTrx(String study_type_cd,String level_group_cd,String class_rawid) {		
		
        StringBuffer query = new StringBuffer(32);		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();		    		
		try {
			
			AppConfig appconfig = AppConfig.getInstance();
			das = new DAS3(appconfig.getDBName());
			
			
            query.append("/* use:WEB; method-name:" + this.getClass().getName() + "학급 맞춤학습설정 기본값*/");
            query.append("\n      SELECT * FROM ( ");
            query.append("\n      \t\t\t\tSELECT * FROM CLASS_HOMEWORK_LAST_TRX ");
	        query.append("\n       \t\t\t\t WHERE STUDY_TYPE_CD = ? AND LEVEL_GROUP_CD = ? ");
	        query.append("\n         \t\t\t   AND VERSION = ? AND CLASS_RAWID = ? ORDER BY RAWID DESC");
	        query.append("\n      )WHERE ROWNUM < 2 ");
			        
			dataList.add(study_type_cd);
			dataList.add(level_group_cd);
			dataList.add(appconfig.getProperty("nr_version"));
			dataList.add(class_rawid);
		        
		        rowset = das.select(null, query.toString(), dataList);
		}catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	/**
	 * Matches any STUDY_TYPE_CD that contains study_type_cd as a substring, limited to the given
	 * id.
	 */
	public LinkedList selectNrOption(String study_type_cd,String id) {		
		
        StringBuffer query = new StringBuffer(32);		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();		    		
		try {
			
			AppConfig appconfig = AppConfig.getInstance();
			das = new DAS3(appconfig.getDBName());
			
			
            query.append("/* use:WEB; method-name:" + this.getClass().getName() + "맞춤학습설정 option*/");
						        
				query.append("\n      SELECT * FROM NR_OPTION_MST WHERE STUDY_TYPE_CD LIKE '%'||?||'%' and id = ? " );
						        
				dataList.add(study_type_cd);
				dataList.add(id);
		        
		        rowset = das.select(null, query.toString(), dataList);
		}catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	/**
	 * Reads one homework's saved option with its study type, LC study code and level group.
	 */
	public LinkedList<Object> getOptHomework(String homework_type,String homework_rawid) {		
		
        StringBuffer query = new StringBuffer(32);		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();		    		
		try {
			
			AppConfig appconfig = AppConfig.getInstance();
			das = new DAS3(appconfig.getDBName());
			
			
            query.append("/* use:WEB; method-name:" + this.getClass().getName() + "맞춤학습설정 option*/");
						        
				query.append("\n      SELECT CH.OPT_HOMEWORK, CM.STUDY_TYPE, CH.LC_STUDY_CD, LGM.LEVEL_GROUP_CD  ");
				
				// "C" reads class homework, and any other value, including "Y", reads user
				// homework.
				if(homework_type.equals("C")) {
					query.append("\n      FROM CLASS_HOMEWORK_TRX CH  ");
				}else {
					query.append("\n      FROM USER_HOMEWORK_TRX CH  ");
				}
				query.append("\n      INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID  ");
				query.append("\n      INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL ");
				query.append("\n      LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD=BM.CW_LEVEL_CD ");
				query.append("\n      WHERE CH.RAWID = ?  ");
						        
				dataList.add(homework_rawid);
		        
		        rowset = das.select(null, query.toString(), dataList);
		}catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	//숙제별 맞춤 학습 설정값 가져오기
	public LinkedList<Object> getOptHomeworkModify(String homework_type,String homework_rawids) {		
		
        // Groups the given homeworks by shared option, study type, LC study code and level group,
        // so each distinct setting comes back as one row.
        StringBuffer query = new StringBuffer(32);		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = new LinkedList<Object>();		    		
		try {
			
			AppConfig appconfig = AppConfig.getInstance();
			das = new DAS3(appconfig.getDBName());
			
			query.append("/* use:WEB; method-name:" + this.getClass().getName() + "맞춤학습설정 option*/");
            // HW_RAWID lists the ids in ascending order, and HW_RAWID2 uses "/^" as the separator.
            // For ids 5 and 3 this gives "3,5" and "3/^5".
            query.append("\n SELECT OPT_HOMEWORK, STUDY_TYPE,LC_STUDY_CD,LEVEL_GROUP_CD, LISTAGG(RAWID, ',') WITHIN GROUP (ORDER BY RAWID ASC) HW_RAWID, replace(LISTAGG(RAWID, ',') WITHIN GROUP (ORDER BY RAWID ASC),',','/^') HW_RAWID2,");
			query.append("\n        LISTAGG(GRADE_CD,',') WITHIN GROUP (ORDER BY ROWNUM) HW_GRADE_CD, ");
			// Wraps each title in an <a> element, removes the open tags, turns the close tags into
			// commas and trims the trailing comma, so "T1" and "T2" become "T1,T2".
			query.append("\n        RTRIM(replace(replace(XmlAgg(XmlElement(\"a\",TITLE) order BY ROWNUM).getClobVal(),'<a>', ''),'</a>',','), ',') HW_TITLE, ");
			query.append("\n        NVL(get_code_name('STUDY_NAME',LEVEL_GROUP_CD||'_'||STUDY_TYPE,'N'),LEVEL_GROUP_CD||'_'||STUDY_TYPE) STUDY_NM ");
			query.append("\n   FROM ( ");
			query.append("\n      SELECT CH.OPT_HOMEWORK, CM.STUDY_TYPE, CH.LC_STUDY_CD, LGM.LEVEL_GROUP_CD, CH.RAWID, CLM.GRADE_CD, CH.TITLE ");
            // Unlike getOptHomework, here "Y" selects class homework and any other value selects
            // user homework.
            if(homework_type.equals("Y")) {
            	query.append("\n      FROM CLASS_HOMEWORK_TRX CH  ");
            }else {
            	query.append("\n      FROM USER_HOMEWORK_TRX CH  ");
            }
            query.append("\n      INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID  ");
            query.append("\n      INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL ");
            query.append("\n      LEFT JOIN  CLASS_MST CLM ON CLM.RAWID=CH.CLASS_RAWID ");
            query.append("\n      LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD=BM.CW_LEVEL_CD ");
            // bindList writes the ids straight into dataList because they are the only bind values
            // in this query.
            query.append("\n      WHERE CH.RAWID IN ("+bindList(homework_rawids, dataList)+")  ");
            query.append("\n  ) GROUP BY OPT_HOMEWORK,STUDY_TYPE,LC_STUDY_CD,LEVEL_GROUP_CD ");
		        
		        rowset = das.select(null, query.toString(), dataList);
		}catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	/**
	 * Returns the CODE_MST entries for the category and code whose USE_YN is 'Y'.
	 */
	public LinkedList selectCodeMst(String category,String code) {		
		
        StringBuffer query = new StringBuffer(32);		
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();		    		
		try {
			
			AppConfig appconfig = AppConfig.getInstance();
			das = new DAS3(appconfig.getDBName());
			
			
            query.append("/* use:WEB; method-name:" + this.getClass().getName() + "메뉴명*/");
						        
				query.append("\n      SELECT * FROM CODE_MST WHERE CATEGORY = ? AND CODE = ? AND USE_YN = 'Y' ");
				dataList.add(category);
				dataList.add(code);
		        
		        rowset = das.select(null, query.toString(), dataList);
		}catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
}
