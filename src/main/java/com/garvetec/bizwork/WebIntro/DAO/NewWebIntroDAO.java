/*
 * Builds Oracle SQL text, binds values through a list kept in the same order as the ? marks, and
 * runs it through the inherited select or execute methods. Result rows are read as LinkedHashMap
 * entries keyed by lower-case column name. Listing methods cover category menus for users,
 * academies and B2C users, series and book lists, unit lists and homework, and several fold rows
 * into JSON objects of "@^@"-joined strings. The unit-list methods call makeStudyLearningParameter
 * for each row, which calls getUseNewTool, so the session attributes nr_use, nl_use, mid_nr_use
 * and mid_nl_use and the AppConfig keys decide which launch string a row gets. Query exceptions
 * are caught and logged or printed, and the method returns what it has built so far.
 */
package com.garvetec.bizwork.WebIntro.DAO;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import com.garvetec.core.util.CommonUtil;
import com.sun.org.apache.xerces.internal.impl.dv.util.Base64;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * Queries that load partition and category listings for users and academies,
 * using the inherited select method from ObjectDAO.
 */
public class NewWebIntroDAO extends ObjectDAO {

	/**
	 * Named after the runtime class, so a subclass logs under its own name.
	 */
	private Logger logger = Logger.getLogger(this.getClass());

	public NewWebIntroDAO(){}

	/**
	 * Hands the DAS3 handle and the JDBC connection to ObjectDAO, whose select and execute run
	 * every query in this class.
	 */
	public NewWebIntroDAO(DAS3 das, Connection conn) {
		super(das, conn);
	}


	/**
	 * Lists every category of every partition whose group code entry has DEFAULT_VALUE 'Y', one
	 * row per category. ENABLE_YN tells whether the user, found by USER_ID, currently holds a
	 * series in that category. The inner query yields one row per joined series, and the outer
	 * GROUP BY folds those rows. MAX prefers 'Y' over 'N'. For example, a category joined to three
	 * series where only one is in the user's current books gives N, N, Y, and MAX returns Y.
	 */
	public LinkedList<Object> getUserPatition_Cd(String user_id, String group_cd){

		LinkedList<Object> rowset = new LinkedList<Object>();

		LinkedList<Object> dataList=new LinkedList<Object>();

		StringBuffer query = new StringBuffer(64);


		try{

			// STUDY_CD, ENABLE_YN and USE_YN go through MAX because the GROUP BY below lists only
			// the name and ordering columns, and the series join can produce several rows per
			// category.
			query.append("\n SELECT NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER, MAX(STUDY_CD) STUDY_CD, MAX(ENABLE_YN) ENABLE_YN , MAX(USE_YN) USE_YN  ");

			query.append("\n " + "\t\t" + "FROM ( ");

			query.append("\n " + "\t\t\t" + "\t" + "SELECT CC.NAME NAME,GPM.GROUP_CD, TO_CHAR(GC.CODE_ORDER) GROUP_ORDER, GPM.PARTITION_CD, TO_CHAR(GPM.DISP_ORDER) PARTITION_ORDER, PCM.CATEGORY_CD,");

			// NVL2 turns the outer-joined user series into a flag. It is 'Y' when USM matched this
			// series, and 'N' when USM did not match or when the category has no series at all.
			query.append("\n "+"\t\t\t"+"\t\t"+"TO_CHAR(PCM.DISP_ORDER) CATEGORY_ORDER, SM.STUDY_CD, NVL2 (USM.SERIES_RAWID, 'Y', 'N') ENABLE_YN, PCM.USE_YN ");

			query.append("\n "+"\t\t\t" + "\t\t" + "FROM GROUP_PARTITION_MST GPM ");

			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD = GPM.PARTITION_CD ");

			// This ? and the one on the next line are code-category names, bound below as
			// "GROUP_CD" and "CATEGORY_CD". GC therefore resolves group codes, and CC resolves
			// category codes and supplies the display NAME.
			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN CODE_MST GC ON GC.CODE = GPM.GROUP_CD AND GC.CATEGORY = ? AND GC.DEFAULT_VALUE = 'Y' ");

			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN CODE_MST CC ON CC.CODE = PCM.CATEGORY_CD AND CC.CATEGORY = ? ");

			// Left joins keep categories that have no series, or no series the user holds. Those
			// rows still appear with STUDY_CD null and ENABLE_YN 'N'.
			query.append("\n "+"\t\t\t"+"\t\t"+"LEFT OUTER JOIN SERIES_MST SM ON SM.CATEGORY_CD = PCM.CATEGORY_CD ");

			query.append("\n "+"\t\t\t"+"\t\t"+"LEFT OUTER JOIN ( ");

			// USM is the set of series the user holds today: series of books linked to any of the
			// user's classes through a link that starts on or before now and ends today or later.
			// DISTINCT gives one row per series, so a series reached through two classes does not
			// double the category rows before grouping.
			query.append("\n "+"\t\t\t" + "\t\t\t\t\t\t" + "SELECT DISTINCT SM.RAWID SERIES_RAWID ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "FROM USER_MST UM ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID=UM.RAWID ");

			// END_DT is compared with TRUNC(SYSDATE), the start of today, so a link whose END_DT
			// falls anywhere in today still counts for the rest of the day.
			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.CLASS_RAWID = CU.CLASS_RAWID AND CBM.START_DT <= SYSDATE AND CBM.END_DT >= TRUNC(SYSDATE) ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN BOOK_MST BM ON BM.RAWID=CBM.BOOK_RAWID ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD WHERE UM.USER_ID = ? ");

			query.append("\n "+"\t\t\t"+"\t\t\t"+ "\t\t\t" + ") USM ON USM.SERIES_RAWID = SM.RAWID ");

			query.append("\n "+"\t\t\t"+") ");

			// The order columns are TO_CHAR strings, so the sort is textual. For example, a
			// display order of 10 sorts before 9 because '1' is less than '9'.
			query.append("\n GROUP BY NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER ORDER BY GROUP_ORDER, PARTITION_ORDER, CATEGORY_ORDER ");


			// Bind order must follow the ? marks in the text: GC.CATEGORY, then CC.CATEGORY, then
			// UM.USER_ID inside USM.
			dataList.add("GROUP_CD");
			dataList.add("CATEGORY_CD");
			dataList.add(user_id);

			rowset = select(query.toString(), dataList);

			dataList.clear();

		}catch(Exception e){
			// A failure is only logged. The caller gets the empty list created above, which looks
			// the same as a query that found no rows.
			logger.error(e);
		}


		return rowset;


	}



	/**
	 * Same result shape as getUserPatition_Cd, except that category WB gets ENABLE_YN 'Y' in the
	 * outer query and USE_YN 'Y' in the inner one. WB is therefore shown as enabled and usable
	 * whether or not the user holds a WB series.
	 */
	public LinkedList<Object> getUserPatition_Cd_wb(String user_id, String group_cd){

		LinkedList<Object> rowset = new LinkedList<Object>();

		LinkedList<Object> dataList=new LinkedList<Object>();

		StringBuffer query = new StringBuffer(64);


		try{

			// The CASE runs after grouping. CATEGORY_CD is a GROUP BY column, so it may be tested
			// outside an aggregate, and every category other than WB still takes MAX(ENABLE_YN).
			query.append("\n SELECT NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER, MAX(STUDY_CD) STUDY_CD, CASE CATEGORY_CD WHEN 'WB' THEN 'Y' ELSE MAX(ENABLE_YN) END ENABLE_YN, MAX(USE_YN) USE_YN  ");

			query.append("\n " + "\t\t" + "FROM ( ");

			query.append("\n " + "\t\t\t" + "\t" + "SELECT CC.NAME NAME,GPM.GROUP_CD, TO_CHAR(GC.CODE_ORDER) GROUP_ORDER, GPM.PARTITION_CD, TO_CHAR(GPM.DISP_ORDER) PARTITION_ORDER, PCM.CATEGORY_CD,");

			query.append("\n "+"\t\t\t"+"\t\t"+"TO_CHAR(PCM.DISP_ORDER) CATEGORY_ORDER, SM.STUDY_CD, NVL2 (USM.SERIES_RAWID, 'Y', 'N') ENABLE_YN, ");

			// Overriding USE_YN per inner row means every WB row carries 'Y' before MAX, so the
			// stored PCM.USE_YN of WB has no effect here.
			query.append("\n "+"\t\t\t"+"\t\t"+"CASE  PCM.CATEGORY_CD WHEN 'WB' THEN 'Y' ELSE PCM.USE_YN END USE_YN ");

			query.append("\n "+"\t\t\t" + "\t\t" + "FROM GROUP_PARTITION_MST GPM ");

			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD = GPM.PARTITION_CD ");

			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN CODE_MST GC ON GC.CODE = GPM.GROUP_CD AND GC.CATEGORY = ? AND GC.DEFAULT_VALUE = 'Y' ");

			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN CODE_MST CC ON CC.CODE = PCM.CATEGORY_CD AND CC.CATEGORY = ? ");

			query.append("\n "+"\t\t\t"+"\t\t"+"LEFT OUTER JOIN SERIES_MST SM ON SM.CATEGORY_CD = PCM.CATEGORY_CD ");

			query.append("\n "+"\t\t\t"+"\t\t"+"LEFT OUTER JOIN ( ");

			query.append("\n "+"\t\t\t" + "\t\t\t\t\t\t" + "SELECT DISTINCT SM.RAWID SERIES_RAWID ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "FROM USER_MST UM ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID=UM.RAWID ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.CLASS_RAWID = CU.CLASS_RAWID AND CBM.START_DT <= SYSDATE AND CBM.END_DT >= TRUNC(SYSDATE) ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN BOOK_MST BM ON BM.RAWID=CBM.BOOK_RAWID ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD WHERE UM.USER_ID = ? ");

			query.append("\n "+"\t\t\t"+"\t\t\t"+ "\t\t\t" + ") USM ON USM.SERIES_RAWID = SM.RAWID ");

			query.append("\n "+"\t\t\t"+") ");

			query.append("\n GROUP BY NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER ORDER BY GROUP_ORDER, PARTITION_ORDER, CATEGORY_ORDER ");


			dataList.add("GROUP_CD");
			dataList.add("CATEGORY_CD");
			dataList.add(user_id);

			rowset = select(query.toString(), dataList);

			dataList.clear();

		}catch(Exception e){
			logger.error(e);
		}

		return rowset;

	}

	/**
	 * Variant keyed by the user's RAWID (UM.rawid) rather than USER_ID. WB is pinned to 'Y' in the
	 * outer CASE, and the form of the USE_YN column depends on configuration and the academy.
	 */
	public LinkedList<Object> getUserPatitionLms(String user_rawid, String academy_rawid){

		LinkedList<Object> rowset = new LinkedList<Object>();

		LinkedList<Object> dataList=new LinkedList<Object>();

		StringBuffer query = new StringBuffer(64);

		try{


			query.append("\n SELECT NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER, MAX(STUDY_CD) STUDY_CD, CASE CATEGORY_CD WHEN 'WB' THEN 'Y' ELSE MAX(ENABLE_YN) END ENABLE_YN, MAX(USE_YN) USE_YN  ");

			query.append("\n " + "\t\t" + "FROM ( ");

			query.append("\n " + "\t\t\t" + "\t" + "SELECT CC.NAME NAME,GPM.GROUP_CD, TO_CHAR(GC.CODE_ORDER) GROUP_ORDER, GPM.PARTITION_CD, TO_CHAR(GPM.DISP_ORDER) PARTITION_ORDER, PCM.CATEGORY_CD,");

			query.append("\n "+"\t\t\t"+"\t\t"+"TO_CHAR(PCM.DISP_ORDER) CATEGORY_ORDER, SM.STUDY_CD, NVL2 (USM.SERIES_RAWID, 'Y', 'N') ENABLE_YN, ");

			// WB is always usable on development servers and for academy 2103
			if(!AppConfig.getInstance().getKeyValue("develop.yn").equals("Y")  && !academy_rawid.equals("2103") ) {

				// Outside the exceptions named above, USE_YN comes straight from
				// PARTITION_CATEGORY_MST, so WB follows its stored flag like every other category.
				query.append("\n "+"\t\t\t"+"\t\t"+"PCM.USE_YN ");

			}else {

				query.append("\n "+"\t\t\t"+"\t\t"+"CASE  PCM.CATEGORY_CD WHEN 'WB' THEN 'Y' ELSE PCM.USE_YN END USE_YN ");

			}



			query.append("\n "+"\t\t\t" + "\t\t" + "FROM GROUP_PARTITION_MST GPM ");

			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD = GPM.PARTITION_CD ");

			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN CODE_MST GC ON GC.CODE = GPM.GROUP_CD AND GC.CATEGORY = ? AND GC.DEFAULT_VALUE = 'Y' ");

			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN CODE_MST CC ON CC.CODE = PCM.CATEGORY_CD AND CC.CATEGORY = ? ");

			query.append("\n "+"\t\t\t"+"\t\t"+"LEFT OUTER JOIN SERIES_MST SM ON SM.CATEGORY_CD = PCM.CATEGORY_CD ");

			// This is an INNER join, unlike the user variants above. Categories without a series
			// the user currently holds are dropped entirely, so every row that remains got 'Y'
			// from NVL2.
			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN ( ");

			query.append("\n "+"\t\t\t" + "\t\t\t\t\t\t" + "SELECT DISTINCT SM.RAWID SERIES_RAWID ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "FROM USER_MST UM ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID=UM.RAWID ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.CLASS_RAWID = CU.CLASS_RAWID AND CBM.START_DT <= SYSDATE AND CBM.END_DT >= TRUNC(SYSDATE) ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN BOOK_MST BM ON BM.RAWID=CBM.BOOK_RAWID ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD WHERE UM.rawid = ? ");

			query.append("\n "+"\t\t\t"+"\t\t\t"+ "\t\t\t" + ") USM ON USM.SERIES_RAWID = SM.RAWID ");

			query.append("\n "+"\t\t\t"+") ");

			query.append("\n GROUP BY NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER ORDER BY GROUP_ORDER, PARTITION_ORDER, CATEGORY_ORDER ");


			dataList.add("GROUP_CD");
			dataList.add("CATEGORY_CD");
			// The third bind matches UM.rawid, so user_rawid must be the user's RAWID, not the
			// login id.
			dataList.add(user_rawid);

			rowset = select(query.toString(), dataList);


		}catch(Exception e){
			logger.error(e);
		}

		return rowset;

	}



	/**
	 * Academy-side category list. ENABLE_YN is 'Y' when the academy's product group links, through
	 * the product tables, to a series of that category, or when the category's own CODE_MST
	 * DEFAULT_VALUE is 'Y'; otherwise it is 'N'. MAX and grouping fold the per-series rows, as in
	 * the user variants.
	 */
	public LinkedList<Object> getAcademyPatition_Cd(String academy_rawid, String group_cd){

		LinkedList<Object> rowset = new LinkedList<Object>();

		LinkedList<Object> dataList=new LinkedList<Object>();

		StringBuffer query = new StringBuffer(64);

		try{

			query.append("\n  SELECT NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER, MAX(STUDY_CD) STUDY_CD,  ");

			query.append("\n " + "    MAX(ENABLE_YN) ENABLE_YN , MAX(USE_YN) USE_YN  ");

			query.append("\n " + "\t\t" + "FROM ( ");

			query.append("\n " + "\t\t\t" + "\t" + " SELECT CC.NAME NAME,GPM.GROUP_CD, TO_CHAR(GC.CODE_ORDER) GROUP_ORDER, GPM.PARTITION_CD, TO_CHAR(GPM.DISP_ORDER) PARTITION_ORDER, ");

			// The ACADEMY_MST join can only match the bound academy, so a non-null AM.RAWID means
			// this academy's product group includes the series. Otherwise the category default
			// decides.
			query.append("\n " + "\t\t\t" + "\t" + "\t" + "PCM.CATEGORY_CD, TO_CHAR(PCM.DISP_ORDER) CATEGORY_ORDER, SM.STUDY_CD, NVL2 (AM.RAWID, 'Y', CASE CC.DEFAULT_VALUE WHEN 'Y' THEN 'Y' ELSE 'N' END) ENABLE_YN, ");

			query.append("\n " + "\t\t\t" + "\t" + "\t" + " PCM.USE_YN ");

			query.append("\n " + "\t\t\t" + "\t\t" + "FROM GROUP_PARTITION_MST GPM ");

			query.append("\n " + "\t\t\t" + "\t\t" + "INNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD = GPM.PARTITION_CD ");

			// Only academies 3857, 1928 and 4606 keep the EH partition
			if(!academy_rawid.equals("3857") && !academy_rawid.equals("1928") && !academy_rawid.equals("4606")) {
				// The exclusion is appended to the ON clause of the PARTITION_CATEGORY_MST join,
				// before the next INNER JOIN. It is a join condition rather than a WHERE filter,
				// and for an inner join the effect is the same.
				query.append("\n " + "\t\t\t" + "\t" + "\t" + "AND GPM.PARTITION_CD <> 'EH' ");
			}



			query.append("\n " + "\t\t\t" + "\t\t" + "INNER JOIN CODE_MST GC ON GC.CODE = GPM.GROUP_CD AND GC.CATEGORY = ? AND GC.DEFAULT_VALUE = 'Y'");

			query.append("\n " + "\t\t\t" + "\t\t" + "INNER JOIN CODE_MST CC ON CC.CODE = PCM.CATEGORY_CD AND CC.CATEGORY = ? ");

			query.append("\n " + "\t\t\t" + "\t\t" + "LEFT OUTER JOIN SERIES_MST SM ON SM.CATEGORY_CD = PCM.CATEGORY_CD ");

			query.append("\n " + "\t\t\t" + "\t\t" + "LEFT OUTER JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID  ");

			query.append("\n " + "\t\t\t" + "\t\t" + "LEFT OUTER JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID  ");

			query.append("\n " + "\t\t\t" + "\t\t" + "LEFT OUTER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID  ");

			// AM.RAWID = ? sits inside the outer-join condition, so series linked only to other
			// academies' product groups are not removed. They leave AM null and fall back to the
			// category default.
			query.append("\n " + "\t\t\t" + "\t\t" + "LEFT OUTER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD AND AM.RAWID = ? ");

			query.append("\n " + "\t\t\t" + ") ");

			query.append("\n GROUP BY NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER ORDER BY GROUP_ORDER, PARTITION_ORDER, CATEGORY_ORDER ");


			dataList.add("GROUP_CD");
			dataList.add("CATEGORY_CD");
			// The third bind is the academy RAWID used by the ACADEMY_MST outer join.
			dataList.add(academy_rawid);

			rowset = select(query.toString(), dataList);

			dataList.clear();

		}catch(Exception e){
			logger.error(e);
		}


		return rowset;


	}


	/**
	 * Wraps the academy category query in an outer SELECT that recomputes ENABLE_YN from product
	 * group and price. The inner ENABLE_YN is computed but replaced. The outer SELECT either
	 * enables only partition ELS, or enables the partitions whose code occurs in the configured
	 * string for the price. product_group_cd also picks which categories are excluded inside.
	 */
	public LinkedList<Object> getElAcademyPatition_Cd(String academy_rawid, String group_cd, String product_group_cd, String price){

		LinkedList<Object> rowset = new LinkedList<Object>();

		LinkedList<Object> dataList=new LinkedList<Object>();

		StringBuffer query = new StringBuffer(64);

		// Some product group / price combinations use another price key in the config
		if((product_group_cd.equals("ES") && price.equals("11000")) || (product_group_cd.equals("EL") && price.equals("12100"))){
			// The remap happens before the config lookup and before the 4400 test below. Example:
			// product group ES with price "11000" becomes "13200", so price_cd is read from the
			// "13200" key. ES with "4400" is left alone and takes the ELS-only branch.
			price = "13200";
		}

		// This runs after the remap, so for product group EK at this academy the config key
		// becomes "11000_S" whatever price was passed.
		if((product_group_cd.equals("EK") && academy_rawid.equals("1887"))) {
			price= "11000_S";
		}

		// price_cd is looked up even when the 4400 branch does not use it. Its value is placed
		// into the SQL text as the first argument of instr, so the configured value must form
		// valid SQL there, such as a quoted literal.
		String price_cd = AppConfig.getInstance().getKeyValue(price);

		try{


			query.append("\n SELECT NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER, STUDY_CD,   ");


			if((product_group_cd.equals("ES") && price.equals("4400")) ||  (product_group_cd.equals("EL") && price.equals("4400"))) {

				query.append("\n " + "CASE WHEN PARTITION_CD= 'ELS' THEN 'Y' ELSE 'N' END ENABLE_YN, USE_YN  ");

			}else {

				// instr returns the 1-based position of PARTITION_CD inside price_cd, or 0 when it
				// is absent. Example: if price_cd yields 'AA,BB' and PARTITION_CD is BB, instr
				// gives 4 and ENABLE_YN is 'Y'; a partition CC gives 0 and 'N'. The match is by
				// substring, so a short code also matches inside a longer one.
				query.append("\n " + "CASE instr("+ price_cd +",PARTITION_CD,1)  WHEN 0 THEN 'N' ELSE 'Y' END ENABLE_YN, USE_YN   ");

			}



			query.append("\n " + "from ( ");

			// The inner part repeats the academy category query without the EH partition
			// exclusion. Its own GROUP BY and ORDER BY sit inside the parentheses.
			query.append("\n  SELECT NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER, MAX(STUDY_CD) STUDY_CD,  ");

			query.append("\n " + "    MAX(ENABLE_YN) ENABLE_YN , MAX(USE_YN) USE_YN  ");

			query.append("\n " + "\t\t" + "FROM ( ");

			query.append("\n " + "\t\t\t" + "\t" + " SELECT CC.NAME NAME,GPM.GROUP_CD, TO_CHAR(GC.CODE_ORDER) GROUP_ORDER, GPM.PARTITION_CD, TO_CHAR(GPM.DISP_ORDER) PARTITION_ORDER, ");

			query.append("\n " + "\t\t\t" + "\t" + "\t" + "PCM.CATEGORY_CD, TO_CHAR(PCM.DISP_ORDER) CATEGORY_ORDER, SM.STUDY_CD, NVL2 (AM.RAWID, 'Y', CASE CC.DEFAULT_VALUE WHEN 'Y' THEN 'Y' ELSE 'N' END) ENABLE_YN, ");

			query.append("\n " + "\t\t\t" + "\t" + "\t" + " PCM.USE_YN ");

			query.append("\n " + "\t\t\t" + "\t\t" + "FROM GROUP_PARTITION_MST GPM ");

			query.append("\n " + "\t\t\t" + "\t\t" + "INNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD = GPM.PARTITION_CD ");

			query.append("\n " + "\t\t\t" + "\t\t" + "INNER JOIN CODE_MST GC ON GC.CODE = GPM.GROUP_CD AND GC.CATEGORY = ? AND GC.DEFAULT_VALUE = 'Y' ");

			query.append("\n " + "\t\t\t" + "\t\t" + "INNER JOIN CODE_MST CC ON CC.CODE = PCM.CATEGORY_CD AND CC.CATEGORY = ? ");

			query.append("\n " + "\t\t\t" + "\t\t" + "LEFT OUTER JOIN SERIES_MST SM ON SM.CATEGORY_CD = PCM.CATEGORY_CD ");

			query.append("\n " + "\t\t\t" + "\t\t" + "LEFT OUTER JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID  ");

			query.append("\n " + "\t\t\t" + "\t\t" + "LEFT OUTER JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID  ");

			query.append("\n " + "\t\t\t" + "\t\t" + "LEFT OUTER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID  ");

			query.append("\n " + "\t\t\t" + "\t\t" + "LEFT OUTER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD AND AM.RAWID = ? ");

			// Exclude categories per product group
			if(product_group_cd.equals("ES")){
				// At most one of these three WHERE clauses is added, since product_group_cd holds
				// a single value; other product groups get no category exclusion. The clause
				// follows the last join inside the grouped subquery, so excluded categories never
				// reach the grouping.
				query.append("\n " + "\t\t\t" + "\t" + "WHERE PCM.CATEGORY_CD NOT in('EL','EH','WB') ");
			}
			if(product_group_cd.equals("YD")){
				query.append("\n " + "\t\t\t" + "\t" + "WHERE PCM.CATEGORY_CD NOT in('ELS','SE','EH','WB')");
			}


			if(product_group_cd.equals("EK")){
				query.append("\n " + "\t\t\t" + "\t" + "WHERE PCM.CATEGORY_CD NOT in('SE','EH','WB')");
			}

			query.append("\n " + "\t\t\t" + ") ");

			query.append("\n GROUP BY NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER ORDER BY GROUP_ORDER, PARTITION_ORDER, CATEGORY_ORDER ");
			query.append("\n  ) ");




			dataList.add("GROUP_CD");
			dataList.add("CATEGORY_CD");
			// Binds follow the ? order: GC.CATEGORY, CC.CATEGORY, then the academy RAWID for the
			// ACADEMY_MST outer join.
			dataList.add(academy_rawid);

			rowset = select(query.toString(), dataList);

			dataList.clear();

		}catch(Exception e){
			logger.error(e);
		}


		return rowset;


	}


/*
 * Database queries that build the web intro lists (academy partitions, reading tool flags,
 * popup song lists and book unit lists) and attach study launch parameters to each row.
 */
	
		
	
	public LinkedList<Object> getAcademyPatition_Cd_wb(String academy_rawid , String group_cd)
	{
		// Academy variant with fixed overrides. WB is always enabled and usable, EL is always
		// unusable (USE_YN 'N'), and the EH partition is excluded except for the three listed
		// academies. Everything else works as in getAcademyPatition_Cd.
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
			// The CASE runs on each inner row, before MAX. Every EL row therefore carries 'N', and
			// MAX(USE_YN) for EL is 'N' whatever flags are stored.
			query.append("\n \t\t\t\t\tCASE  PCM.CATEGORY_CD WHEN 'WB' THEN 'Y' WHEN 'EL' THEN 'N' ELSE PCM.USE_YN END USE_YN ");
			query.append("\n \t\t\t\t\tFROM GROUP_PARTITION_MST GPM ");
			query.append("\n \t\t\t\t\tINNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD = GPM.PARTITION_CD ");
			// Same academy exception list as getAcademyPatition_Cd. With no braces, only the next
			// append is conditional.
			if (!academy_rawid.equals("3857") && !academy_rawid.equals("1928") && !academy_rawid.equals("4606"))
				query.append("\n \t\t\t\t\tAND GPM.PARTITION_CD <> 'EH' ");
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
		// Starts at 'N' and changes only when a row exists. It then takes the IS_USE of the first
		// matching ACADEMY_TEST_MST row, which is 'Y' once that row's CREATE_DT has passed and 'N'
		// while it is in the future. No row, or a failed query, leaves 'N'.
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
				// When several rows match, only the first is read, under the lower-case key
				// is_use.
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
		// Same date check as getUseNewReadingTool, but the CATEGORY is passed in. Callers pass
		// session attributes such as nr_use, so the session value is used as the ACADEMY_TEST_MST
		// category.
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
		// Builds one JSON object whose three values are parallel "@^@"-joined lists. The n-th
		// entries of rawid, unitTitle and title come from the same content row, in title order.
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


			// The filter is fixed in the text, so the empty dataList carries no binds.
			rowset = select(query.toString(), dataList);

			for (int i = 0; i < rowset.size(); i++)
			{
				LinkedHashMap<Object, Object> temp = (LinkedHashMap)rowset.get(i);
				// Each value is added with a leading separator, and substring(3) below removes the
				// first one because "@^@" is three characters long. Example: rows with rawid 7 and
				// 9 give "@^@7@^@9", which is stored as "7@^@9". With no rows the strings stay
				// empty, substring(3) throws, the catch logs it, and jobj comes back without the
				// jsonPopupSongList key.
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
			logger.error(e);
			
		}
		
		return jobj;
	}
	
	
	/**
	 * 팝업용 노래 리스트 (검색)
	 */
	public LinkedList<Object> getPopupSongList_2(HttpServletRequest req, String user_type, String user_id, String passwd, String academy_rawid){
		// Search version that returns the row list. There are two query shapes. One searches by
		// category: PP for the SM song content, ELS for the chosen companies. The other, used when
		// elsSearch is 'Y', searches the ELS books on the user's current classes. Afterwards each
		// row gets executeParam1, the plain launch string from makeStudyLearningParameter, and
		// executeParam, its Base64 form.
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
					// PP uses the same SM/SMSP filter as getPopupSongList and adds a
					// case-insensitive title search. The word is bound, and the % signs are added
					// by SQL concatenation.
					query.append("\n WHERE CATEGORY_CD = 'SM' AND UNIT_LEVEL like 'SMSP%' AND CM.DEL_YN = 'N' AND BM.DEL_YN ='N'");
					query.append("\n AND LOWER(CM.TITLE) LIKE LOWER('%' || ? || '%')");
					dataList.add(searchWord);
				}	
				if(categoryCD.equals("ELS")){
					if(companyCD.equals("")){
						// A blank companyCD falls back to the copyCompanyCD request parameter
						// before being split.
						companyCD = copyCompanyCD;
					}
					// Example: "A,B,C" yields the marker text "?,?,?" and binds A, B and C in that
					// order. The search word is bound after them, matching its position in the
					// WHERE clause.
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
				// The user is found from USER_ID by a scalar subquery, so user_id must be the
				// login id. The binds are user_id, then searchWord.
				dataList.add(user_id);
				dataList.add(searchWord);
				rowset = select(query.toString(), dataList);
			}
			// serverIp and activexPort are used as given. A missing parameter becomes the text
			// "null" inside the launch strings.
			String serverIp = req.getParameter("serverIp");
			String activexPort = req.getParameter("activexPort");
			
			String remoteIp = req.getRemoteAddr();
			
			for (int i = 0; i < rowset.size(); i++)
			{
				LinkedHashMap<Object, Object> temp = (LinkedHashMap)rowset.get(i);
				
				// Each row must carry a non-null sm_level_cd. toString on null throws, and the
				// outer catch then ends the loop and returns the rows handled so far.
				String sm_level_cd = temp.get("sm_level_cd").toString(); 
				String executeParam = "";
				String executeParamSM = "";
				String executeParam1 = "";
				
				executeParamSM = serverIp + " " + activexPort + " " + user_type + " " + user_id + " " + passwd + " " + "SMARTCLASS" + " " + remoteIp + " "+ temp.get("rawid") + " -1 -1";

				// sm_level_cd is passed as the level fallback, which makeStudyLearningParameter
				// parses only when the levelCd request parameter is blank. An empty nr_study_type
				// is passed, so a debug session gives no study-type condition.
				executeParam = makeStudyLearningParameter(temp, appconfig, session, req, academy_rawid, user_type, user_id, passwd, nr_study_type, sm_level_cd);
				executeParam1 = executeParam;
				//  파라메터 인코딩
				temp.put("executeParam1", executeParam1);
				// executeParam1 keeps the readable string, and executeParam is replaced by the
				// Base64 encoding of its UTF-8 bytes.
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
	
		// Lists the units of one book, chosen by the companyCD and bookCD request parameters, and
		// attaches launch parameters to each row. For companies JH and BE it first checks for a
		// payment record of the academy. Without one, only the book's first unit is returned.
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
				// A payment counts only when a purchase row is paid, not deleted, has PAY_MONTH_YN
				// 'Y' and has a period covering today. Dates are compared as YYYY-MM-DD strings,
				// which sort like dates. The binds are academy, "Y", "N", "Y", "JH".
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
					// A failed payment query is caught here, so the unit list is still built. The
					// flag then stays 'N' and only the first unit is shown.
					rowset2 = select(sql, dataList2);
					if (rowset2.size() > 0) {
						jh_pay_yn = "Y";
					}
				} catch (Exception e) {
					logger.error(e);
				}
			}else if(company_cd.equals("BE")){
				// BE payment is monthly: it needs a paid BE_DVD_TRX row whose APPLY_MONTH equals
				// the current YYYYMM. A row for last month does not count today.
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
			
			// The inner query numbers units per book by UNIT_ORDER. The wrapping SELECT * is
			// needed because the ROW_NUMBER alias cannot be filtered in the WHERE of its own query
			// level, so the UNIT_INDEX = 1 filter below is applied outside.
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
				// In a debug session only units whose study type is in either configured new-tool
				// list are returned. The same joined list is later handed to
				// makeStudyLearningParameter as its study-type condition.
				query.append("\n AND STUDY_TYPE IN (" + CommonUtil.getCommaList(nr_study_type.split(",")) + ") ");
			}
			
			query.append("\n ORDER BY UNIT_ORDER ");
			query.append("\n ) ");
			// 결제하지 않은 체험학습교재는 첫번째 유닛만
			if((company_cd.equals("JH") && jh_pay_yn.equals("N")) || (company_cd.equals("BE") && be_pay_yn.equals("N"))){
				// UNIT_INDEX is a TO_CHAR string compared with the number 1. The row kept is the
				// one with the lowest UNIT_ORDER in the book.
				query.append("\n WHERE UNIT_INDEX = 1 ");
			}
			
			// Binds in ? order: companyCD for CATEGORY_CD, then bookCD for UNIT_LEVEL. Both are
			// read again from the request and hold the same value as company_cd.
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

				// An empty level fallback means the levelCd request parameter must hold an
				// integer. Otherwise parseInt fails, and the outer catch returns the rows handled
				// so far.
				executeParam = makeStudyLearningParameter(temp, appconfig, session, req, academy_rawid, user_type, user_id, passwd, nr_study_type, "");
				executeParam1 = executeParam;
				
				//  파라메터 인코딩
				temp.put("executeParam1", executeParam1);
				// Encoding errors are caught per row, so the loop continues. Both payment flags
				// are copied onto every row.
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



	/**
	 * Chooses between the new learning tool and the old launcher for one unit row and returns the
	 * plain launch string. It also writes new_tool and typeValue into the row, plus mobileParam
	 * when the new tool is chosen. Which configured list contains the study type decides the
	 * academy tool flags and category list that apply, and a debug session overrides them.
	 */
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
		// levelCd is used only in the typeValue text. When the request has no levelCd, it is
		// parsed from level_cd, so that argument must then be an integer string.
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

		// Membership is a substring test on the comma list. Example: with nr_study_type "AA,BB"
		// and row study type "BB", indexOf returns 3, so the academy's nr flags are looked up. The
		// nl test below runs afterwards, so a type found in both lists ends with the nl settings.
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
			// new_learningTool_condition becomes the nr_study_type argument. getBookUnitList
			// passes the joined nr and nl lists in debug sessions, and studyType is widened to
			// both category lists.
			NewTool = "Y";
			MIDNewTool = "Y";
			new_learningTool_condition = nr_study_type;
			studyType = studyType + "," + appconfig.getKeyValue("nl_category_cd");
		}

		// sub_code must be non-null. The elementary branch is tried first and needs all four of
		// these: sub_code inside nr_cw_level_cd, NewTool 'Y', categoryCD inside studyType, and the
		// study type inside the condition. The middle branch repeats the tests with
		// mid_cw_level_cd and MIDNewTool, and every test is a substring match.
		String sub_code = temp.get("sub_code").toString();
		String mobileParam = "";
		if(nr_cw_level_cd.indexOf(sub_code) != -1 && NewTool.equals("Y") && studyType.indexOf(categoryCD) != -1 && new_learningTool_condition.indexOf(temp.get("study_type").toString()) != -1){
			// The new-tool string uses flexToolPort instead of activexPort and adds the level
			// group and subFileName:subFileVer. mobileParam carries the same values as URL-style
			// pairs.
			executeParam = serverIp + " " + flexPort + " " + user_type + " " + user_id + " " + passwd + " N " + remoteIp + " " + temp.get("rawid") + " -1 -1 " + temp.get("level_group_cd").toString() + " " + subFileName + ":" + subFileVer;
			temp.put("new_tool", "Y");
			temp.put("typeValue", "레벨 :" + levelCd + ", 학습분류 :" + categoryCD + ", 학습타입 :" + temp.get("study_type"));
			mobileParam = "SMLearningServerIP=" + serverIp + "&Port=" + flexPort + "&UserType=" + user_type + "&UserID=" + user_id + "&Passwd=" + passwd + "&ServiceType=N&LocalIP=" + remoteIp + "&ContentsRawid=" + temp.get("rawid") + "&HomeworkRawid=-1&WritingRawid=-1&LevelCode=" + temp.get("level_group_cd").toString();
			temp.put("mobileParam", mobileParam);
			// Only the exact sequence of password, space and N between spaces is masked in the
			// debug line.
			logger.debug(executeParam.replace(" " + passwd + " N ", " **** N "));
		}else if(mid_cw_level_cd.indexOf(sub_code) != -1 && MIDNewTool.equals("Y") && studyType.indexOf(categoryCD) != -1 && new_learningTool_condition.indexOf(temp.get("study_type").toString()) != -1){
			executeParam = serverIp + " " + flexPort + " " + user_type + " " + user_id + " " + passwd + " N " + remoteIp + " " + temp.get("rawid") + " -1 -1 " + temp.get("level_group_cd").toString() + " " + subFileName + ":" + subFileVer;
			temp.put("new_tool", "Y");
			temp.put("typeValue", "레벨 :" + levelCd + ", 학습분류 :" + categoryCD + ", 학습타입 :" + temp.get("study_type"));
			mobileParam = "SMLearningServerIP=" + serverIp + "&Port=" + flexPort + "&UserType=" + user_type + "&UserID=" + user_id + "&Passwd=" + passwd + "&ServiceType=N&LocalIP=" + remoteIp + "&ContentsRawid=" + temp.get("rawid") + "&HomeworkRawid=-1&WritingRawid=-1&LevelCode=" + temp.get("level_group_cd").toString();
			temp.put("mobileParam", mobileParam);
			logger.debug(executeParam.replace(" " + passwd + " N ", " **** N "));
		}else{
			// The old launcher string uses activexPort and has no level or sub-file parts. No
			// mobileParam is set.
			executeParam = serverIp + " " + activexPort + " " + user_type + " " + user_id + " " + passwd + " N " + remoteIp + " " + temp.get("rawid") + " -1 -1";
			temp.put("new_tool", "N");
			temp.put("typeValue", "레벨 :" + levelCd + ", 학습분류 :" + categoryCD + ", 학습타입 :" + temp.get("study_type"));
			logger.debug(executeParam.replace(" " + passwd + " N ", " **** N "));
		}
		return executeParam;
	}
	
	/**
	 * Returns code and name of every LEVEL_CD entry, with no binds and no ORDER BY.
	 */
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
	
	/**
	 * Lists the partner companies that offer series to the academy through its product group, one
	 * row per company, course group name and category. Values must be added in the order their ?
	 * marks appear in the assembled text: DEL_YN, REG_YN, academy, CW_YN, the student subquery's
	 * three binds, then the category filter.
	 */
	public LinkedList<Object> getCompayList(String academy_rawid, HttpServletRequest req, String categoryCD, String user_rawid, String userType, String selectCompanyCd){
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		StringBuffer query = new StringBuffer(32);
		HttpSession session = req.getSession();
		String debug_nr = CommonUtil.objectNull(session.getAttribute("debug_session"));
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
		    	// Debug sessions limit books to CW levels whose SUB_CODE is in either configured
		    	// new-tool level list. Otherwise any book with a CW level counts. Both forms end
		    	// with the CW_YN ?, bound as 'Y'.
		    	query.append("\n  INNER JOIN BOOK_MST BTBM ON BTBM.SERIES_CD = BD.SERIES_CD AND BTBM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN (" + CommonUtil.getCommaList(nr_cw_level_cd.split(",")) + ","+ CommonUtil.getCommaList(mid_cw_level_cd.split(",")) +")) AND BTBM.CW_YN = ?");		
	    	}else{
	    		query.append("\n  INNER JOIN BOOK_MST BTBM ON BTBM.SERIES_CD = BD.SERIES_CD AND BTBM.CW_LEVEL_CD IS NOT NULL AND BTBM.CW_YN = ?");
	    	}  		
			
			
			query.append("\n  INNER JOIN CODE_MST CM ON BD.GROUP_CD = CM.CODE AND CM.CATEGORY = 'GROUP_CD' AND CM.CODE NOT IN ('SUT')  ");
			
	
			// This academy sees only the three listed companies. Every other academy sees all
			// companies except MT and IV.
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
				// This ? binds categoryCD, so for students the companies are also limited to
				// series in the requested category. The subquery's binds are user_rawid,
				// categoryCD, academy_rawid.
				query.append("\n    INNER JOIN SERIES_MST SM on sm.SERIES_CD = bm.SERIES_CD and sm.category_cd = ? ");
				query.append("\n\tWHERE ACADEMY_RAWID = ? AND END_DT > SYSDATE ");
				query.append("\n\t) ");
			}
			
	        if(!categoryCD.equals("")){
	        	query.append("\n  AND BD.CATEGORY_CD = ?");
	        }	

			query.append("\n  GROUP BY PM.RAWID,PM.COMPANY_CD, PM.NAME ");
			query.append("\n  ,CM.NAME,BD.CATEGORY_CD ");
			
			// ELS companies are ordered by partner RAWID, all others by partner name.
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
			

			// The query is logged after it runs, so a failing select is not followed by this debug
			// line.
			logger.debug(CommonUtil.mappingKey(query.toString(), dataList));												
		} catch(Exception e){			
			logger.error(e);
		}
		return rowset;
	}
	
	/**
	 * Lists the series the user, found by USER_ID, currently studies. These are series in the
	 * academy's product links that match books on the user's current class links and have an MBR
	 * cover, a partner, a CW level and study and company codes in use. DVD_USE_YN is 'Y' for
	 * non-BE companies. For BE it is 'Y' only when paid purchases this month sum to 3 or more.
	 */
	public LinkedList<Object> getSeriesTitleList(String user_id, String academy_rawid, String company_cd, HttpServletRequest req){
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> dataList = new LinkedList<Object>();
		StringBuffer query = new StringBuffer(64);
		String order = CommonUtil.voidNull(req.getParameter("order"));
		String categoryCD = CommonUtil.voidNull(req.getParameter("categoryCD"));
		try {

			query.append("\n SELECT  ");
			
			// For isNew, isName and isLevel the select uses DISTINCT and adds COM.CODE and
			// SM.UPDATE_DT, since Oracle needs ORDER BY columns in the select list of a DISTINCT
			// query. For root or empty, the GROUP BY below removes duplicates instead and can
			// order by code-order columns that are not selected.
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
			// IS_NEW is 'Y' when the series was updated within the last 30 whole days, because
			// TRUNC drops the part-day.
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
			query.append("\n 		AND L1.CODE = SM.LEVEL_CD1 ");
			query.append("\n 		AND L1.USE_YN = 'Y' ");
			query.append("\n 	LEFT OUTER JOIN CODE_MST L2 ");
			query.append("\n 		ON     L2.CATEGORY = 'LEVEL_CD' ");
			query.append("\n 		AND L2.CODE = SM.LEVEL_CD2 ");
			query.append("\n 		AND L2.USE_YN = 'Y' ");
			query.append("\n 	LEFT OUTER JOIN (SELECT 'BE' COMPANY_CD, ");
			query.append("\n 		SUM (BUY_NUM) BUY_COUNT, ");
			// Example: this month's paid rows with BUY_NUM 1 and 2 sum to 3, so USE_YN is 'Y'. The
			// derived row carries the literal company 'BE', so it can only join BE series.
			query.append("\n 		CASE  WHEN SUM (BUY_NUM) >= 3 THEN 'Y' ELSE 'N' END  AS USE_YN ");
			query.append("\n 		FROM BE_DVD_TRX BD ");
			query.append("\n 		WHERE     ACADEMY_RAWID = ?  AND APPLY_MONTH = TO_CHAR (SYSDATE, 'yyyymm')  AND PAY_YN = 'Y' ");
			query.append("\n 	) DV  ON DV.COMPANY_CD = SM.COMPANY_CD ");
			query.append("\n 	WHERE UM.USER_ID = ?  ");
			// The first binds are the academy for the DV subquery and USER_ID, which are the two ?
			// marks already in the text. Company and category marks follow.
			dataList.add(academy_rawid);
			dataList.add(user_id);
			
			// "notSelect" skips the company filter. Any other value is split on commas with one ?
			// per code. Example: "A,B" adds IN(?,?) and binds A, then B.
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
				// The default order groups by every selected column plus the code-order columns it
				// sorts on. NULLS FIRST on L2 places series whose second level has no active code
				// entry ahead of the others.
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

	
	// 로그 정의 

	public LinkedList<Object> getSeriesTitleListLms(String user_rawid, String academy_rawid, HttpServletRequest req){
		//시리즈 도서 리스트 조회
		LinkedList<Object> rowset = new LinkedList<Object>();
		// LMS variant keyed by user RAWID. It has no company filter, an optional category_cd
		// filter and ordering by series name only. Its class-link date test compares with TO_CHAR
		// text instead of SYSDATE, and the same DVD rule applies.
		LinkedList<Object> dataList = new LinkedList<Object>();
		StringBuffer query = new StringBuffer(64);
		
		String category_cd = CommonUtil.voidNull(req.getParameter("category_cd"));
		String sort = CommonUtil.voidNull(req.getParameter("sort"));
		// 정렬 방향(ASC/DESC)만 허용
		if(!sort.equalsIgnoreCase("ASC") && !sort.equalsIgnoreCase("DESC")){
			// A blank sort leaves plain ORDER BY SERIES_NAME, which is ascending.
			sort = "";
		}
		
		try{
			query.append("\n     SELECT DISTINCT SM.STUDY_CD, SM.DIVISION_CD, SM.CATEGORY_CD, CD.NAME STUDY_NAME, SM.SERIES_CD, SM.SERIES_NAME, SM.COMPANY_CD, ");
			query.append("\n    \t    SM.LEVEL_CD1, SM.LEVEL_CD2, SM.SKIN_TYPE_CD, DECODE (DV.USE_YN, NULL, 'Y', DV.USE_YN) DVD_USE_YN, SM.SMART_CLASS_YN, "); 
			query.append("\n    \t    GPM.GROUP_CD ,PTM.NAME ,CASE WHEN TRUNC(SYSDATE - SM.UPDATE_DT) <= 30 THEN 'Y' ELSE 'N' END IS_NEW  ,  MBR.IMG_MAIN_COVER IMG_COVER ");
			query.append("\n \t   FROM USER_MST UM ");
			query.append("\n INNER JOIN ACADEMY_MST AM ON AM.RAWID = UM.ACADEMY_RAWID "); 
			query.append("\n INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD ");
			query.append("\n INNER JOIN PRODUCT_MST PM ON PM.RAWID = PG.PRODUCT_RAWID "); 
			query.append("\n INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PM.RAWID "); 
			query.append("\n INNER JOIN CLASS_USER_LINK_MST CULM ON CULM.USER_RAWID = UM.RAWID "); 
			query.append("\n INNER JOIN CLASS_MST CM ON CM.RAWID = CULM.CLASS_RAWID "); 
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
			query.append("\n LEFT OUTER JOIN CODE_MST L1 ON L1.CATEGORY = 'LEVEL_CD' AND L1.CODE = SM.LEVEL_CD1 AND L1.USE_YN = 'Y' ");
			query.append("\n LEFT OUTER JOIN CODE_MST L2 ON L2.CATEGORY = 'LEVEL_CD' AND L2.CODE = SM.LEVEL_CD2 AND L2.USE_YN = 'Y' ");
			query.append("\n LEFT OUTER JOIN (SELECT 'BE' COMPANY_CD, SUM (BUY_NUM) BUY_COUNT,CASE  WHEN SUM (BUY_NUM) >= 3 THEN 'Y' ELSE 'N' END  AS USE_YN ");
			query.append("\n \t\t            FROM BE_DVD_TRX BD ");
			query.append("\n \t\t           WHERE ACADEMY_RAWID = ?  AND APPLY_MONTH = TO_CHAR (SYSDATE, 'yyyymm')  AND PAY_YN = 'Y' ");
			query.append("\n \t             ) DV  ON DV.COMPANY_CD = SM.COMPANY_CD ");
			query.append("\n \t  WHERE UM.RAWID = ?  ");
			
			dataList.add(academy_rawid);
			dataList.add(user_rawid);
			
			if(!category_cd.equals("")){	
				query.append("\n \tAND SM.CATEGORY_CD = ? ");
				dataList.add(category_cd);
			}

			// sort is appended to the SQL text rather than bound, which is why it is reduced to
			// ASC, DESC or blank above.
			query.append("\n \tORDER BY SERIES_NAME "+sort);
			
			rowset = select(query.toString(),dataList);
			
		}catch(Exception e){
			logger.error(e);
		}
		
		return rowset;
	}
		
	// B2C 용
	public LinkedList<Object> getUserPatitionLmsB2C(String user_rawid, String academy_rawid, HttpServletRequest req){
		// Category menu for a B2C user, with the outer shape of getUserPatitionLms. The held
		// series come from tbl_b2c_user_book rows that have status '01', are not deleted, have a
		// period covering now, and belong to series in the academy's product links. The result is
		// ordered by NAME first rather than by group order.
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<Object> dataList = new LinkedList<Object>();
		
		String sql = "";
		
		try{
			sql = "SELECT NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER, MAX(STUDY_CD) STUDY_CD,CASE CATEGORY_CD WHEN 'WB' THEN 'Y' ELSE MAX(ENABLE_YN) END ENABLE_YN, MAX(USE_YN) USE_YN   FROM ( ";
			sql+= "SELECT CC.NAME NAME,GPM.GROUP_CD, TO_CHAR(GC.CODE_ORDER) GROUP_ORDER, GPM.PARTITION_CD, TO_CHAR(GPM.DISP_ORDER) PARTITION_ORDER, PCM.CATEGORY_CD,TO_CHAR(PCM.DISP_ORDER) CATEGORY_ORDER, SM.STUDY_CD, NVL2 (USM.SERIES_RAWID, 'Y', 'N') ENABLE_YN,PCM.USE_YN ";		
			// start_dt and end_dt are compared with the current time as epoch milliseconds: days
			// since 1970-01-01 times 24*60*60*1000. Example: exactly 2 days after that date gives
			// 2 * 86,400,000 = 172,800,000.
			sql+= "FROM GROUP_PARTITION_MST GPM INNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD = GPM.PARTITION_CD INNER JOIN CODE_MST GC ON GC.CODE = GPM.GROUP_CD AND GC.CATEGORY = ? AND GC.DEFAULT_VALUE = 'Y' INNER JOIN CODE_MST CC ON CC.CODE = PCM.CATEGORY_CD AND CC.CATEGORY = ? LEFT OUTER JOIN SERIES_MST SM ON SM.CATEGORY_CD = PCM.CATEGORY_CD INNER JOIN ( SELECT DISTINCT sm.rawid SERIES_RAWID,sm.SERIES_NAME FROM user_mst um INNER JOIN academy_mst am  ON am.rawid = um.academy_rawid INNER JOIN product_group_mst pg  ON pg.product_group_cd = am.product_group_cd  INNER JOIN product_mst pm ON pm.rawid = pg.product_rawid INNER JOIN product_link_mst pl ON pl.product_rawid = pm.rawid INNER JOIN tbl_b2c_user_book bub  ON bub.user_rawid =? AND bub.start_dt <=  (SYSDATE-TO_DATE('01-01-1970 00:00:00','DD-MM-YYYY HH24:MI:SS'))*24*60*60*1000 AND bub.end_dt >= (SYSDATE-TO_DATE('01-01-1970 00:00:00','DD-MM-YYYY HH24:MI:SS'))*24*60*60*1000 AND bub.user_book_status = '01' AND bub.del_yn = 'N' INNER JOIN book_mst bm ON bm.book_cd = bub.book_cd AND bm.del_yn = 'N' INNER JOIN series_mst sm ON sm.rawid = pl.series_rawid AND sm.del_yn = 'N' AND sm.study_cd <> 'SH' AND sm.series_cd = bm.series_cd LEFT OUTER JOIN (SELECT 'BE' company_cd, SUM (buy_num) buy_count,CASE WHEN SUM (buy_num) >= 3 THEN 'Y' ELSE 'N' END AS use_yn FROM be_dvd_trx bd WHERE academy_rawid =? AND apply_month = TO_CHAR (SYSDATE, 'yyyymm')  AND pay_yn = 'Y') dv ON dv.company_cd = sm.company_cd WHERE um.rawid =?  ) USM ON USM.SERIES_RAWID = SM.RAWID ";
			sql +=") GROUP BY NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER ";
			sql +="ORDER BY NAME, PARTITION_ORDER, CATEGORY_ORDER";

			// Five binds in ? order: GROUP_CD, CATEGORY_CD, the user as book owner, the academy
			// for DV, and the user for um.rawid.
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
		// Series list for a B2C user, with the same columns as getSeriesTitleListLms. Books come
		// from the user's active B2C book rows instead of class book links. The class joins are
		// kept, so the user must still belong to at least one class.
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


			// Binds: the user for the B2C book join, the academy for DV, the user for um.rawid,
			// and optionally the category.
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
		// Lists books of one company and series (companyCD and seriesCD request parameters) that
		// are linked to the user's classes by links current today. The result is a JSON object
		// under book_list holding parallel "@^@"-joined fields. GROUP BY keeps a book once when
		// several classes link it.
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
				// The first character of cw_level_cd is dropped; for example "X12" gives "12". A
				// null value passes the cast, but substring then throws and the catch returns jobj
				// without book_list.
				String le = (String)temp.get("cw_level_cd");
				level_cd += "@^@"+le.substring(1);
				// The image URL is the book.img.url property followed by company_series_book.jpg,
				// for example the configured base then "A_S1_B1.jpg".
				book_img += "@^@" + AppConfig.getInstance().getProperty("book.img.url") + temp.get("company_cd") + "_" + temp.get("series_cd") + "_" + temp.get("book_cd") + ".jpg";
				is_new += "@^@"+temp.get("is_new");
			}

			// With no rows every string is empty and substring(3) throws, so the exception is
			// logged and jobj stays empty. getSelectAcademyBookList avoids this with a size check.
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




	public JSONObject getSelectUserBookListB2C(String user_rawid,HttpServletRequest req)
	{
		// B2C variant of getSelectUserBookList with the same columns and output fields. Books are
		// filtered by the user's active tbl_b2c_user_book rows, with the period test in epoch
		// milliseconds, instead of class link dates.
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
			// The single user bind also ties the book rows, through um.rawid = bub.user_rawid. The
			// other two binds are companyCD and seriesCD.
			sql = "SELECT   book_name, bm.book_cd, update_yn, NVL (sm_level_cd, 5) sm_level_cd,          bm.disp_order, bm.smart_class_yn, cma.NAME level_name, bm.company_cd,          bm.series_cd, bm.cw_level_cd,          CASE             WHEN TRUNC (SYSDATE - sm.update_dt) <= 30                THEN 'Y'             ELSE 'N'          END is_new     FROM book_mst bm INNER JOIN series_mst sm ON bm.series_cd = sm.series_cd          INNER JOIN user_mst um ON um.rawid = ?          INNER JOIN class_user_link_mst clm ON clm.user_rawid = um.rawid          INNER JOIN class_mst cm ON cm.rawid = clm.class_rawid          LEFT JOIN code_mst cma          ON cma.CATEGORY = 'CW_LEVEL_CD' AND cma.code = bm.cw_level_cd          INNER JOIN tbl_b2c_user_book bub          ON bub.book_cd = bm.book_cd          AND um.rawid = bub.user_rawid        AND bub.start_dt <=                 (  SYSDATE                  - TO_DATE ('01-01-1970 00:00:00', 'DD-MM-YYYY HH24:MI:SS')                 )               * 24               * 60               * 60               * 1000        AND bub.end_dt >=                 (  SYSDATE                  - TO_DATE ('01-01-1970 00:00:00', 'DD-MM-YYYY HH24:MI:SS')                 )               * 24               * 60               * 60               * 1000        AND bub.user_book_status = '01'        AND bub.del_yn = 'N'    WHERE bm.del_yn = 'N' AND bm.company_cd = ? AND bm.series_cd = ? GROUP BY book_name,          bm.book_cd,          update_yn,          NVL (sm_level_cd, 5),          bm.disp_order,          bm.smart_class_yn,          cma.NAME,          bm.company_cd,          bm.series_cd,          bm.cw_level_cd,          sm.update_dt ORDER BY disp_order ASC, book_cd ASC ";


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
				level_cd			= level_cd + "@^@" + le.substring(1);
				book_img			= book_img + "@^@" + AppConfig.getInstance().getProperty("book.img.url")+temp.get("company_cd")+"_"+temp.get("series_cd")+"_"+temp.get("book_cd")+".jpg";
				is_new				= is_new + "@^@" + temp.get("is_new");

     		}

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

	public JSONObject getSelectAcademyBookList(String user_rawid, HttpServletRequest req)
	{


		logger.info("getSelectAcademyBookList");

		// Lists books of one company and series that have at least one CONTENTS_MST row, with no
		// user link. DISTINCT runs over columns that include the content study type, so a book
		// appears once per study type of its contents. A parallel study_type field is added, and
		// book_list is only put when rows exist.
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
             // The two level lists and the two category lists are each joined with a comma, then
             // turned into IN lists by getCommaList.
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
				// The level code comes from CMA.CODE, which equals BM.CW_LEVEL_CD through the
				// join. Its first character is dropped.
				String le			= (String)temp.get("code");
				level_cd			= level_cd + "@^@" + le.substring(1);
				// Image names use the request's companyCD and seriesCD, which match every row
				// because of the WHERE filter.
				book_img			= book_img + "@^@" + AppConfig.getInstance().getProperty("book.img.url")+companyCd+"_"+series_cd+"_"+temp.get("book_cd")+".jpg";
				is_new				= is_new + "@^@" + temp.get("is_new");
				study_type			= study_type + "@^@" + temp.get("study_type");
			}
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

    public LinkedList<Object> mobileAcademyBookList(String user_rawid, HttpServletRequest req)
    {
        // Plain book list for one company and series, with no contents or user filter. Rows are
        // returned as selected, ordered by book display order and code.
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

	public LinkedList<Object> mobileGetSelectUserBookList(String academy_rawid,String user_rawid, HttpServletRequest req)
	{
		// Lists books on the user's current class links whose series category and CW level belong
		// to the new tools the academy has enabled. The four session flags are checked through
		// getUseNewTool, and the comma lists below are built from the answers.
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
	    // Example: if only the elementary reading flag is 'Y', cw_level_cd is nr_cw_level_cd,
	    // study_type is nr_study_type and category_cd is nr_category_cd. If the middle listening
	    // flag is also 'Y', the mid levels and the nl lists are appended after commas.
	    if(midNrNewTool.equals("Y")||midNlNewTool.equals("Y")){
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
			// Every other academy lists its class-linked books filtered by the enabled category
			// and level lists. This academy uses the branch below.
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
				query.append("\n \t\t\tAND CBM.START_DT <= SYSDATE AND CBM.END_DT >= SYSDATE AND CBM.CLASS_RAWID = CM.RAWID ");
				query.append("\n \t\t WHERE BM.DEL_YN = 'N' ");
				query.append("\n   AND BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN ("+CommonUtil.getCommaList(cw_level_cd.split(","))+")) and BM.COMPANY_CD NOT IN ('MT','IV')");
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
                // IS_NEW_TOOL flags each book whose series category is in the enabled list,
                // instead of filtering on it as the first branch does. Levels are limited to a
                // fixed SUB_CODE list rather than the configured one.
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
				query.append("\n \t\tAND BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN ('K1','E1','E2','M1','H1','U1')) and BM.COMPANY_CD NOT IN ('MT','IV')");
				query.append("\n \t\tGROUP BY BOOK_NAME, BOOK_CD,UPDATE_YN,NVL (SM_LEVEL_CD, 5),BM.DISP_ORDER, BM.SMART_CLASS_YN ,CMA.NAME ,BM.COMPANY_CD ,BM.SERIES_CD,BM.CW_LEVEL_CD,SM.UPDATE_DT,CATEGORY_CD ORDER BY BOOK_NAME  ");

				// Three binds, each the user RAWID: the book owner, um.rawid inside USM, and the
				// outer USER_MST join. The DV subquery in this branch has no academy condition and
				// takes no bind.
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

		
	public LinkedList<Object> mobileClassBook(String user_rawid, String academy_rawid, String class_rawid, HttpServletRequest req){
    	// Lists books linked to one class of the academy by a link covering today. Like
    	// mobileGetSelectUserBookList, results are limited to the categories and CW levels of the
    	// new tools the academy has enabled.
    	LinkedList<Object> rowset = new LinkedList<Object>();
    	LinkedList<Object> dataList = new LinkedList<Object>();
    	HttpSession session = req.getSession();
    	AppConfig appconfig = AppConfig.getInstance(); 
    	
    	StringBuilder query = new StringBuilder();
    	
    	String nr_use =  CommonUtil.objectNull(session.getAttribute("nr_use"));
    	String nl_use =  CommonUtil.objectNull(session.getAttribute("nl_use"));
    	String mid_nr_use =  CommonUtil.objectNull(session.getAttribute("mid_nr_use"));
    	String mid_nl_use =  CommonUtil.objectNull(session.getAttribute("mid_nl_use"));
    	
    	String nrNewTool = getUseNewTool(academy_rawid, nr_use);
		String nlNewTool = getUseNewTool(academy_rawid, nl_use);
		String midNrNewTool = getUseNewTool(academy_rawid, mid_nr_use);
		String midNlNewTool = getUseNewTool(academy_rawid, mid_nl_use);
		
		
		
		String study_type = "", cw_level_cd = "", category_cd = "";
		
		if(nrNewTool.equals("Y") || nlNewTool.equals("Y")) {// 초등 뉴툴
			cw_level_cd = appconfig.getKeyValue("nr_cw_level_cd");
		}
		
		if(midNrNewTool.equals("Y") || midNlNewTool.equals("Y")) {//중등 뉴툴
			if(cw_level_cd.length() > 0) cw_level_cd = cw_level_cd + ",";
			cw_level_cd = cw_level_cd.concat(appconfig.getKeyValue("mid_cw_level_cd"));
		}
		
		
		
		if(nrNewTool.equals("Y") || midNrNewTool.equals("Y")) {//초등, 중등 NR
			study_type = appconfig.getKeyValue("nr_study_type");
			category_cd = appconfig.getKeyValue("nr_category_cd");   			
		}
		
		
		if(nlNewTool.equals("Y") || midNlNewTool.equals("Y")) {//초등, 중등 NL
			if(study_type.length() > 0) study_type = study_type + ",";
			study_type = study_type.concat(appconfig.getKeyValue("nl_study_type"));
			if(category_cd.length() > 0) category_cd = category_cd + ",";
			category_cd = category_cd.concat(appconfig.getKeyValue("nl_category_cd"));
		}
    	
		try{
	    	query.append("\n SELECT DISTINCT CB.CLASS_RAWID, BM.RAWID, BM.COMPANY_CD, BM.SERIES_CD, BOOK_CD, ");
	    	query.append("\n        GET_CODE_NAME ('COMPANY_CD', BM.COMPANY_CD, 'N') PUBLISHER, BOOK_NAME, ");
	    	query.append("\n        GET_CODE_NAME ('CW_LEVEL_CD', BM.CW_LEVEL_CD, 'N') CW_LEVEL_NM, GET_CODE_NAME ('CW_LEVEL_CD', BM.CW_LEVEL_CD, 'N') LEVEL_NM,");
	    	query.append("\n        LEVEL_GROUP_CD ,SM.CATEGORY_CD, NVL (SM_LEVEL_CD, 5) SM_LEVEL_CD ");                                            
	    	query.append("\n FROM BOOK_MST BM ");
	    	query.append("\n INNER JOIN CLASS_BOOK_LINK_MST CB ON BM.RAWID = CB.BOOK_RAWID ");
	    	
	    	query.append("\n INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD  AND SM.DEL_YN = 'N'  AND SM.REG_YN = 'Y' ");
	    	query.append("\n            AND  SM.CATEGORY_CD IN (" + CommonUtil.getCommaList(category_cd.split(",")) + ") ");
	    	query.append("\n INNER JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID  ");              	
	    	query.append("\n INNER JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID ");
	    	query.append("\n INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID ");
	    	query.append("\n INNER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD ");	                   
	    	query.append("\n LEFT JOIN PARTITION_CATEGORY_MST PC ON PC.PARTITION_CD = SM.CATEGORY_CD ");
	    	query.append("\n LEFT JOIN GROUP_PARTITION_MST GP ON GP.PARTITION_CD = PC.PARTITION_CD ");
	    	query.append("\n LEFT JOIN LEVEL_GROUP_MST LG ON LG.CW_LEVEL_CD = BM.CW_LEVEL_CD ");     	
	    	query.append("\n WHERE AM.RAWID = ? AND CB.CLASS_RAWID = ? ");
	    	query.append("\n   AND BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN (" + CommonUtil.getCommaList(cw_level_cd.split(",")) + ")) and BM.COMPANY_CD NOT IN ('MT','IV')");	
	    	// Today's date as YYYY-MM-DD text is checked with BETWEEN, which includes both
	    	// START_DT and END_DT.
	    	query.append("\n   AND TO_CHAR(SYSDATE,'YYYY-MM-DD') BETWEEN CB.START_DT AND CB.END_DT ");
	    	query.append("\n ORDER BY BOOK_NAME  ");
	    	
	    	// Binds in ? order: the academy RAWID for AM.RAWID, then the class RAWID for
	    	// CB.CLASS_RAWID.
	    	dataList.add(academy_rawid);
	    	dataList.add(class_rawid);
						
	    	rowset = this.select(query.toString(), dataList);
		}catch(Exception e){logger.error(e);}
		
    	return rowset;
    	
    }
	
	/* 업체별 시리즈 타이틀 리스트 (모바일) */
    public LinkedList<Object> getAcademySeriesTitleList(String user_id, String academy_rawid, String company_cd, HttpServletRequest req){
    	// Lists series available to the academy through its product group within one group code
    	// (groupCD request parameter), together with a per-series book count; no user is involved.
    	// A series is listed only if it has undeleted books and an MBR cover row.
    	LinkedList<Object> rowset = new LinkedList<Object>();
    	LinkedList<Object> dataList = new LinkedList<Object>();
    	StringBuffer query = new StringBuffer(64);
    	String order = CommonUtil.voidNull(req.getParameter("order"));
    	AppConfig appconfig = AppConfig.getInstance(); 
    	HttpSession session = req.getSession();
    	
    	String debug_nr =  CommonUtil.objectNull(session.getAttribute("debug_session"));
    	
    	String categoryCD = CommonUtil.voidNull(req.getParameter("categoryCD"));
		try{
			query.append("\n SELECT  DISTINCT ");
			// For orders other than root or empty, SM.UPDATE_DT is selected so that the DISTINCT
			// query may order by it.
			if(!order.equals("root") && !order.equals(""))
				query.append("\n         SM.UPDATE_DT ,  ");
			query.append("\n        SM.STUDY_CD, SM.DIVISION_CD, SM.CATEGORY_CD, CD.NAME STUDY_NAME, SM.SERIES_CD, SM.SERIES_NAME,  SM.COMPANY_CD, ");
			query.append("\n \t\tSM.LEVEL_CD1, GET_CODE_NAME('LEVEL_CD',SM.LEVEL_CD1,'N') LEVEL_NAME1, SM.LEVEL_CD2, GET_CODE_NAME('LEVEL_CD',SM.LEVEL_CD2,'N') LEVEL_NAME2,SM.SKIN_TYPE_CD, DECODE (DV.USE_YN, NULL, 'Y', DV.USE_YN) DVD_USE_YN,  SM.SMART_CLASS_YN, GPM.GROUP_CD ");
			query.append("\n         ,CASE WHEN TRUNC(SYSDATE - SM.CREATE_DT) <= 30 THEN 'Y' ELSE 'N' END IS_NEW ,  MBR.IMG_MAIN_COVER IMG_COVER,GET_CODE_NAME('COMPANY_CD',SM.COMPANY_CD,'N') COMPANY_NM, "); 
			// The window COUNT gives every joined row of a series the series' row count. Since
			// that value and the other selected columns repeat across a series' rows, DISTINCT
			// keeps one of them.
			query.append("\n        COUNT(BM.RAWID) OVER (PARTITION BY SM.SERIES_CD ORDER BY SM.SERIES_CD) BOOK_CNT ");
			query.append("\n \t\tFROM ACADEMY_MST AM ");
			query.append("\n \t\tINNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD ");
			query.append("\n \t\tINNER JOIN PRODUCT_MST PM ON PM.RAWID = PG.PRODUCT_RAWID ");
			query.append("\n \t\tINNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PM.RAWID ");
			
			query.append("\n\t\tINNER JOIN SERIES_MST SM ON     SM.RAWID = PL.SERIES_RAWID ");
			query.append("\n \t\t\tAND SM.DEL_YN = 'N' AND SM.STUDY_CD <> 'SH' ");
			
			//책 등록안한 시리즈 제외
			query.append("\n        INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N' ");
			
			//메인북리뷰에 등록된 이미지만 조회
			query.append("\n        INNER JOIN MAIN_BOOK_REVIEW MBR ON MBR.SERIES_CD = BM.SERIES_CD ");
			
			query.append("\n \t\tINNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.CATEGORY_CD = SM.CATEGORY_CD ");
			query.append("\n \t\tINNER JOIN GROUP_PARTITION_MST GPM ON GPM.PARTITION_CD = PCM.PARTITION_CD  ");
			query.append("\n \t\t\tAND GPM.GROUP_CD = ?\t  ");
			query.append("\n        INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CW_LEVEL_CD' AND CM.USE_YN = 'Y' AND CM.CODE = BM.CW_LEVEL_CD ");
			query.append("\n \t\tINNER JOIN CODE_MST CD ON     CD.CATEGORY = 'STUDY_CD' ");
			query.append("\n \t\t \tAND CD.CODE = SM.STUDY_CD AND CD.USE_YN = 'Y' ");
			query.append("\n \t\tINNER JOIN CODE_MST CO ON     CO.CATEGORY = 'COMPANY_CD' ");
			query.append("\n \t\t \tAND CO.CODE = SM.COMPANY_CD AND CO.USE_YN = 'Y' ");			
			query.append("\n \t\tLEFT OUTER JOIN CODE_MST L1 ON     L1.CATEGORY = 'LEVEL_CD' ");
			query.append("\n \t\t \tAND L1.CODE = SM.LEVEL_CD1 AND L1.USE_YN = 'Y' ");
			query.append("\n \t\tLEFT OUTER JOIN CODE_MST L2 ON     L2.CATEGORY = 'LEVEL_CD' ");
			query.append("\n \t\t \tAND L2.CODE = SM.LEVEL_CD2 AND L2.USE_YN = 'Y' ");
			query.append("\n \t\tLEFT OUTER JOIN (SELECT 'BE' COMPANY_CD, SUM (BUY_NUM) BUY_COUNT, ");
			query.append("\n \t\t \tCASE  WHEN SUM (BUY_NUM) >= 3 THEN 'Y' ");
			query.append("\n \t\t \t\tELSE 'N' END  AS USE_YN ");
			query.append("\n \t\tFROM BE_DVD_TRX BD WHERE     ACADEMY_RAWID = ? ");
			query.append("\n \t\t \tAND APPLY_MONTH = TO_CHAR (SYSDATE, 'yyyymm') AND PAY_YN = 'Y') DV ");
			query.append("\n \t\t \tON DV.COMPANY_CD = SM.COMPANY_CD ");
			query.append("\n \t\tWHERE AM.RAWID = ?  ");
			
			if(debug_nr.equals("Y"))
			{
				String nr_cw_level_cd = appconfig.getKeyValue("nr_cw_level_cd") + "," + appconfig.getKeyValue("mid_cw_level_cd");
				query.append("\n          AND BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN (" + CommonUtil.getCommaList(nr_cw_level_cd.split(",")) + ")) ");	
			}
			
			//permission 처리
			dataList.add(CommonUtil.voidNull(req.getParameter("groupCD")));
			
			// Binds follow the ? order: groupCD for GPM.GROUP_CD, the academy for the DV subquery,
			// the academy for AM.RAWID, then companies and category.
			dataList.add(academy_rawid);			
			dataList.add(academy_rawid);
			
			// Here an empty company_cd disables the company filter, not "notSelect" as in
			// getSeriesTitleList.
			if(!company_cd.equals("")) {
				String[] companyCds = company_cd.split(",");
				StringBuilder placeholders = new StringBuilder();
				for(int i = 0; i < companyCds.length; i++) {
					if(i > 0) placeholders.append(",");
					placeholders.append("?");
					dataList.add(companyCds[i]);
				}
				query.append("\n \tAND SM.COMPANY_CD IN(" + placeholders.toString() + ") ");
			}
			
			if(!categoryCD.equals("")) {
				query.append("\n \tAND SM.CATEGORY_CD = ? ");
				dataList.add(categoryCD);
			}
			
			if(order.equals("isNew")) {
				query.append("\n \t\tORDER BY SM.UPDATE_DT DESC ");
			}
			else if(order.equals("isName")) {
				query.append("\n \t\tORDER BY SM.SERIES_NAME ASC   ");
			}
			else if(order.equals("isLevel")) {
				query.append("\n        ORDER BY SM.LEVEL_CD1 ASC          ");	
			}
			else {
				// Any order value other than the three named falls back to series name.
				query.append("\n        ORDER BY SM.SERIES_NAME          ");
			}
										
			rowset = this.select(query.toString(), dataList);
			
			logger.debug(CommonUtil.mappingKey(query.toString(), dataList));
			
		}catch(Exception e){logger.error(e);}
		return rowset;
    }
    /**
     * Builds the old-launcher parameter string for one content (contentsRawid request parameter)
     * with port 9090 and returns it Base64-encoded under _runParam. The server's own address is
     * used as host, except that one specific local address is swapped for another.
     */
    public JSONObject getBase64ParamString(String userType, String userId, String passwd, HttpServletRequest req) {
		String _runParamA="";
		JSONObject tOBJ = new JSONObject();
		try {
			String local_host = InetAddress.getLocalHost().getHostAddress();			
			
			String host = local_host.equals("203.0.113.5") ? "203.0.113.8" : local_host;
			
			String remoteIp = req.getRemoteAddr();
			req.getServerPort();
			
			_runParamA = host + " 9090 "+ userType + " " + userId + " " + passwd +" N "+remoteIp + " " + CommonUtil.voidNull(req.getParameter("contentsRawid"))+" -1 -1";			
			
			// If either caught exception occurs, tOBJ is returned without _runParam.
			_runParamA = Base64.encode(_runParamA.getBytes("UTF-8"));
			
			tOBJ.put("_runParam", _runParamA);
			
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		} catch (UnknownHostException e) {			
			e.printStackTrace();
		}
		return tOBJ;
	}
    
    /**
     * 초등/중등 콘텐츠 공통 booklist 가져오는 부분
     * @Method getBookList
     * @return LinkedList<Object>
     */
	public LinkedList<Object> getBookList(String company_cd, String grade) {        	
		// Returns one row per CW level code whose SUB_CODE starts with grade, for one company.
		// LISTAGG joins the level's book RAWIDs and book codes into comma lists in semester code
		// order, and GRADE is the level code's DEFAULT_VALUE.
		LinkedList<Object> rowset	= new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "";
		
		try {	
			sql += "SELECT CW_LEVEL_CD, BOOK_RAWIDS, BOOK_CODE, CM.DEFAULT_VALUE GRADE FROM ( ";
			sql += "SELECT CW_LEVEL_CD, LISTAGG(BOOK_RAWID, ',') WITHIN GROUP (ORDER BY CODE_ORDER) BOOK_RAWIDS, ";
			sql += "LISTAGG(CODE, ',') WITHIN GROUP (ORDER BY CODE_ORDER) BOOK_CODE ";
			sql += "FROM ( ";
			sql += "SELECT BM.CW_LEVEL_CD, SM.CATEGORY_CD, ";
			// Each CODE entry is BOOK_CD, category and DEL_YN joined by underscores, so deleted
			// books stay in the list but carry their flag. Example: book B1 in category C, not
			// deleted, gives "B1_C_N".
			sql += "BM.BOOK_CD || '_' || SM.CATEGORY_CD || '_' || BM.DEL_YN CODE, ";
			sql += "BM.RAWID BOOK_RAWID, BM.BOOK_CD, CM2.CODE_ORDER ";
			sql += "FROM SERIES_MST SM ";
			sql += "INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD ";                
			sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CW_LEVEL_CD' ";
			sql += "AND CM.CODE = BM.CW_LEVEL_CD ";
			sql += "LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = 'SEMESTER' ";
			sql += "AND CM2.CODE = BM.DESCRIPTION ";
			sql += "WHERE SM.COMPANY_CD = ? ";
			sql += "AND CM.SUB_CODE LIKE ? ";
			sql += "AND SM.SERIES_CD NOT IN ('2SA2') ";
			sql += ") GROUP BY CW_LEVEL_CD ";
			sql += ")A ";
			sql += "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CW_LEVEL_CD' ";
			sql += "AND CM.CODE = A.CW_LEVEL_CD ";
			sql += "ORDER BY CM.CODE_ORDER ";
		
			dataList.add(company_cd);
			// Example: grade "G" binds "G%", which matches any SUB_CODE beginning with G.
			dataList.add(grade + "%");
						
			rowset = this.select(sql,dataList);	
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return rowset;
    }
	
	/**
	 * Writes its answer straight to the response instead of returning it. The answer is a JSON
	 * object with three Y/N flags: whether the user's class books of the given company, with an
	 * end date not yet past, include WB, 3D or VD series categories.
	 */
	public void userCheckBook(HttpServletRequest req, HttpServletResponse res, String user_rawid) {
		LinkedList<Object> rowset	= new LinkedList<Object>();	
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<String,String> dataMap = new LinkedHashMap<String,String>();
		String sql = "";
		String company_cd = CommonUtil.voidNull(req.getParameter("company_cd"));
		String onlineYn = "N";
		String trainingYn ="N";
		String movieYn = "N";
		
		try {
			sql += "SELECT SM.CATEGORY_CD ";
			sql += "FROM CLASS_USER_LINK_MST CU ";
			sql += "INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID ";
			sql += "AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
			sql += "INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID ";
			sql += "AND BM.DEL_YN = ? ";
			sql += "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD ";	
			sql += "AND SM.DEL_YN = ? ";
			sql += "WHERE CU.USER_RAWID = ? ";			
			sql += "AND BM.COMPANY_CD = ? ";			
			sql += "GROUP BY SM.CATEGORY_CD ";
			
			dataList.add("N");
			dataList.add("N");
			dataList.add(user_rawid);
			dataList.add(company_cd);
			rowset = this.select(sql,dataList);
			
			String category_cd = "";
			if(rowset.size() > 0)
			{
				for(int i=0; i< rowset.size(); i++)
				{
					dataMap = (LinkedHashMap<String,String>) rowset.get(i);
					category_cd = dataMap.get("category_cd");
					// Only these three categories set a flag. Several rows may set several flags,
					// and other categories are ignored.
					if(category_cd.equals("WB"))
					{
						onlineYn = "Y";
					}
					else if(category_cd.equals("3D"))
					{
						trainingYn = "Y";
					}
					else if(category_cd.equals("VD"))
					{
						movieYn = "Y";
					}
				}				
			}
			
			// The response is only written after the query succeeds. A failure goes to the catch
			// and nothing is written.
			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");
		    JSONObject result = new JSONObject();
		    PrintWriter out = res.getWriter();
		    result.put("onlineYn", onlineYn);
		    result.put("trainingYn",trainingYn);
		    result.put("movieYn", movieYn);
		    out.write(result.toString());
		    out.close();
			
		}catch(Exception e) {
			logger.error(e);			
		}		
	}

	

	/**
	 * Returns the user's unfinished homework on new-tool content. Homework rows are joined with
	 * study, writing, contents, book, series and the user's current class books, and each is
	 * tagged TOOL 'OLDTOOL' when it belongs to the old tool. The outer query keeps rows whose TOOL
	 * is null and whose derived status equals isEnd.
	 */
	public LinkedList<Object> getUserHomeworkList(String academy_rawid, String user_rawid, HttpServletRequest req, String mod) {
		LinkedList<Object> rowset = new LinkedList<>();
		LinkedList<Object> dataList = new LinkedList<>();
		String start_dt = CommonUtil.voidNull(req.getParameter("start_dt"));
		String end_dt = CommonUtil.voidNull(req.getParameter("end_dt"));
		
		// mod "all" ignores any request dates and uses a window of 14 days either side of today,
		// on SUBJECT_DT and on the study start.
		if(mod.equals("all")) {
			start_dt = "";
			end_dt = "";
		}
		
		String isEnd = "D"; // 학습중 공부만 리스팅 함
		AppConfig appconfig = AppConfig.getInstance();
		String nr_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nr_study_type"));
		String nl_study_type = CommonUtil.voidNull(appconfig.getKeyValue("nl_study_type"));
		
		HttpSession session = req.getSession();
		String nr_use = CommonUtil.objectNull(session.getAttribute("nr_use"));
		String nl_use = CommonUtil.objectNull(session.getAttribute("nl_use"));
		String mid_nr_use = CommonUtil.objectNull(session.getAttribute("mid_nr_use"));
		String mid_nl_use = CommonUtil.objectNull(session.getAttribute("mid_nl_use"));
		
		String nrNewTool = this.getUseNewTool(academy_rawid, nr_use);
		String nlNewTool = this.getUseNewTool(academy_rawid, nl_use);
		String midNrNewTool = this.getUseNewTool(academy_rawid, mid_nr_use); // 중학교
		String midNlNewTool = this.getUseNewTool(academy_rawid, mid_nl_use); // 중학교
		
		// 새 도구를 사용하는 학습 유형/카테고리 목록 (쉼표 구분)
		String study_type = "";
		String category_cd = "";
		
		if(nrNewTool.equals("Y") || midNrNewTool.equals("Y")) {
			study_type = appconfig.getKeyValue("nr_study_type");
			category_cd = appconfig.getKeyValue("nr_category_cd");
		}
		
		if(nlNewTool.equals("Y") || midNlNewTool.equals("Y")) {
			if(study_type.length() > 0) {
				study_type += ",";
			}
			study_type = study_type.concat(appconfig.getKeyValue("nl_study_type"));
			
			if(category_cd.length() > 0) {
				category_cd += ",";
			}
			category_cd = category_cd.concat(appconfig.getKeyValue("nl_category_cd"));
		}

		String sql = "";
		sql += "SELECT * \n";
		sql += "FROM ( \n";
		sql += "    SELECT  /* GarveTec.Data.Query.Homework.GetHomeworkListQuery_Aca */ \n";
		// PARTITION BY '' is a constant, so RN numbers all rows in the same order as the final
		// ORDER BY.
		sql += "	 ROW_NUMBER() OVER (PARTITION BY '' ORDER BY UH.SUBJECT_DT, UH.PROGRESS DESC, BOOK_NAME, UNIT_ORDER, CT.TITLE) RN, "
				+ "    TO_CHAR (uh.rawid) rawid, TO_CHAR (wt.rawid) write_rawid, TO_CHAR (uh.contents_rawid) contents_rawid, \n";
		sql += "    TO_CHAR (st.rawid) user_study_rawid, TO_CHAR (uh.create_dt, 'YYYY-MM-DD') create_dt, TO_CHAR (uh.subject_dt, 'YYYY-MM-DD') subject_dt, \n";
		sql += "    CASE \n";
		sql += "        WHEN sm.study_cd = 'NT' \n";
		sql += "        THEN DECODE (ct.study_type, 'NTWT', 'NEAT(Writing)', 'NT2WT', 'NEAT(Writing)', 'NT3WT', 'NEAT(Writing)',  \n";
		sql += "                                'NTSP', 'NEAT(Speaking)', 'NT2SP', 'NEAT(Speaking)', 'NT3SP', 'NEAT(Speaking)', cd.name) \n";
		sql += "        ELSE cd.name \n";
		sql += "    END study_name, sm.series_name, bm.book_name, ct.title, \n";
		// QUIZ_MARK prefers the homework mark, then the study mark, then 0.
		sql += "    NVL(UH.QUIZ_MARK, NVL(ST.QUIZ_MARK,0)) QUIZ_MARK, \n";
		// With no writing row, wt_status is the homework status or '-'. Otherwise it comes from
		// the writing flags: not submitted is EDITING, submitted without check code 2E is
		// SUBMITTED, checked 2E but not rewritten is FINALEDITING, and anything else is COMPLETE.
		sql += "    DECODE (wt.rawid, NULL, DECODE (uh.status, NULL, '-', uh.status), \n";
		sql += "        CASE \n";
		sql += "            WHEN wt.writing_yn = 'N' \n";
		sql += "            THEN 'EDITING' \n";
		sql += "            WHEN wt.writing_yn = 'Y' AND (wt.writing_check_cd IS NULL OR wt.writing_check_cd != '2E') \n";
		sql += "            THEN 'SUBMITTED' \n";
		sql += "            WHEN wt.writing_yn = 'Y' AND wt.writing_check_cd = '2E' AND wt.rewriting_yn = 'N' \n";
		sql += "            THEN 'FINALEDITING' \n";
		sql += "            ELSE 'COMPLETE' \n";
		sql += "        END) wt_status, \n";
		sql += "    DECODE (wt.rawid, NULL, DECODE ( uh.status, NULL, '-', \n";
		sql += "        CASE \n";
		sql += "            WHEN    uh.status = 'SUBMITTED' \n";
		sql += "                OR uh.status = 'SUBMIT' \n";
		sql += "                OR uh.status = 'FINALEDITING' \n";
		sql += "                OR uh.status = 'CONFIRM' \n";
		sql += "                OR uh.status = 'END' \n";
		sql += "            THEN '제출완료' \n";
		sql += "            WHEN uh.status = 'EDITING' \n";
		sql += "            THEN '작성중' \n";
		sql += "            ELSE '-' \n";
		sql += "        END), \n";
		sql += "        CASE \n";
		sql += "            WHEN wt.writing IS NOT NULL AND wt.writing_yn = 'N' \n";
		sql += "            THEN'작성중' \n";
		sql += "            WHEN wt.writing_yn = 'Y' \n";
		sql += "            THEN '제출완료' \n";
		sql += "            ELSE'-' \n";
		sql += "        END) wt_status_str, \n";
		// Progress is rendered as text with a space and percent sign, which is why the outer
		// filter compares with '100 %'.
		sql += "    TO_CHAR (NVL (uh.progress, 0)) || ' %' progress, \n";
		sql += "    NVL (uh.check_yn, 'X') check_yn, \n";
		sql += "    DECODE (uh.check_cd,  'P', 'Pass',  'F', 'Fail',  '-') \n";
		sql += "    check_cd, \n";
		// Angle brackets and ampersands in class names are replaced with ##lt;##-style tokens
		// inside the query.
		sql += "    REPLACE ( REPLACE (REPLACE (cm.class_name, '<', '##lt;##'),'>','##gt;##'),'&', '##amp;##') class_name, \n";
		sql += "    TO_CHAR (cm.rawid) class_rawid, sm.company_cd, sm.series_cd, sm.study_cd, sm.level_cd1, sm.level_cd2, \n";
		sql += "    sm.skin_type_cd, NVL (uh.word_yn, 'N') word_yn, uh.dictation_level_cd, TO_CHAR (TRUNC (SYSDATE - uh.subject_dt)) today, \n";
		sql += "    NVL (bm.sm_level_cd, 5) sm_level_cd, DECODE (dv.use_yn, NULL, 'Y', dv.use_yn) dvd_use_yn, uh.word_rate_cd, \n";
		sql += "    DECODE (wt.rawid, NULL, 'H', 'B') homework_flag, sm.division_cd, uh.lc_study_cd, uh.dictation_method_cd, \n";
		sql += "    TO_CHAR (uh.dictation_rate) dictation_rate, TO_CHAR (uh.dictation_repeat_cnt) dictation_repeat_cnt, TO_CHAR (uh.dictation_hint_cnt) dictation_hint_cnt, \n";
		sql += "    uh.composition_method_cd, TO_CHAR (uh.composition_rate) composition_rate, TO_CHAR (uh.composition_repeat_cnt) composition_repeat_cnt, \n";
		sql += "    TO_CHAR (uh.composition_hint_cnt) composition_hint_cnt, TO_CHAR (uh.translation_rate) translation_rate,  \n";
		sql += "    TO_CHAR (uh.translation_repeat_cnt) translation_repeat_cnt, TO_CHAR (uh.translation_hint_cnt) translation_hint_cnt, \n";
		sql += "    TO_CHAR (uh.translation_textlength_rate) translation_textlength_rate, uh.speaking_method_cd, \n";
		sql += "    TO_CHAR (uh.speaking_rate) speaking_rate, TO_CHAR (uh.speaking_repeat_cnt) speaking_repeat_cnt, \n";
		sql += "    TO_CHAR (uh.speaking_hint_cnt) speaking_hint_cnt, uh.speaking_dictation_yn, \n";
		sql += "    DECODE (ct.study_type, 'EV', '본문동영상', 'SV', '기출동영상', NULL) status, \n";
		sql += "    DECODE (wt.rawid, NULL, DECODE (uh.status, NULL, '-', uh.essay_type_cd), 'ESSAY') essay_type_cd, \n";
		sql += "    ct.unit_order, UH.LC_QUIZVIEW_YN, NVL (UH.LISTENING_SPECIFIC_BLANK_YN, 'N') LISTENING_SPECIFIC_BLANK_YN, \n";
		sql += "    DECODE (WT.RAWID, NULL, DECODE (UH.STATUS, NULL, '', 'TP'), 'GL') ESSAY_CATEGORY, \n";
		sql += "    wt.writing_type_cd, ST.RECORD_SERVER_IP  \n";
		sql += "    ,REPLACE ( REPLACE (REPLACE (UH.OPT_HOMEWORK, '<', '##lt;##'), '>', '##gt;##'), '&', '##amp;##') OPT_HOMEWORK, \n";
		sql += "	 UH.STUDY_TYPE ,SM.CATEGORY_CD, substr(bm.cw_level_cd,2) level_Integer_value \n";
		// 기존 도구 대상이면 'OLDTOOL', 아래 WHERE 에서 TOOL IS NULL 인 것만 조회
		sql += "    ,CASE WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nr_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'ELE' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NR.CREATE_DT AND UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n";
		sql += "          WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nl_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'ELE' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NL.CREATE_DT AND UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n";
		sql += "          WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nr_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'MID' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNR.CREATE_DT AND  UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n";
		sql += "          WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nl_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'MID' AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNL.CREATE_DT  AND  UH.PROGRESS > 0 AND ST.STUDY_METHOD_CD IS NULL THEN 'OLDTOOL' \n";
		// Rows not yet started (progress 0) count as old-tool when OPT_HOMEWORK lacks TEMPLETE.
		// Started rows count as old-tool when the study has no STUDY_METHOD_CD. Both cases apply
		// only once the academy's matching ACADEMY_TEST_MST date has been reached.
		sql += "          WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nr_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'ELE' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NR.CREATE_DT AND UH.PROGRESS = 0 THEN 'OLDTOOL' \n";
		sql += "          WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nl_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'ELE' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=NL.CREATE_DT AND UH.PROGRESS = 0 THEN 'OLDTOOL' \n";
		sql += "          WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nr_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'MID' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNR.CREATE_DT AND UH.PROGRESS = 0 THEN 'OLDTOOL' \n";
		sql += "          WHEN CT.STUDY_TYPE IN (" + CommonUtil.getCommaList(nl_study_type.split(",")) + ") AND LGM.LEVEL_GROUP_CD = 'MID' AND INSTR(OPT_HOMEWORK,'TEMPLETE') = 0 AND TO_CHAR(SYSDATE,'YYYY-MM-DD')>=MIDNL.CREATE_DT AND UH.PROGRESS = 0 THEN 'OLDTOOL' \n";
		// The last branch marks content whose study type is outside the enabled study-type list
		// and whose category is outside the enabled category list. After this branch only content
		// matching an enabled list can keep TOOL null.
		sql += "          WHEN CT.STUDY_TYPE NOT IN (" + CommonUtil.getCommaList(study_type.split(",")) + ") AND CT.CATEGORY_CD NOT IN (" + CommonUtil.getCommaList(category_cd.split(",")) + ") THEN 'OLDTOOL' \n";
		sql += "    END TOOL, LGM.LEVEL_GROUP_CD, kdesc \n";
		sql += "    FROM USER_MST UM \n";
		sql += "    INNER JOIN ( \n";
		sql += "        SELECT ET.STATUS, ET.ESSAY_TYPE_CD, CM2.STUDY_TYPE, UH.* ,uh.quiz_mark uh_quiz_mark, cm2.kdesc \n";
		sql += "        FROM USER_HOMEWORK_TRX UH \n";
		sql += "        INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID \n";
		sql += "		 INNER JOIN CONTENTS_MST CM2 ON CM2.RAWID = UH.CONTENTS_RAWID \n";
		sql += "        LEFT OUTER JOIN USER_ESSAY_TRX ET ON ET.USER_HOMEWORK_RAWID = UH.RAWID \n";
		sql += "        WHERE UH.USER_RAWID = ? AND UH.DEL_YN = 'N' \n";
		// Dates are bound only when both are present; a single date is ignored.
		if(!start_dt.equals("") && !end_dt.equals("")) {
			sql += "        AND UH.SUBJECT_DT BETWEEN ? AND ?  \n";
		}
		if(mod.equals("all")) {
			sql += "        AND UH.SUBJECT_DT BETWEEN TO_CHAR(SYSDATE-14,'YYYY-MM-DD') AND TO_CHAR(SYSDATE+14,'YYYY-MM-DD')  \n";
		}
		sql += "    ) UH ON UH.USER_RAWID = UM.RAWID \n";
		sql += "    LEFT OUTER JOIN USER_STUDY_TRX ST  \n";
		sql += "        ON UH.RAWID = ST.USER_HOMEWORK_RAWID AND ST.USER_RAWID = UM.RAWID \n";
		if(!start_dt.equals("") && !end_dt.equals("")) {
			// With an explicit range, a study row joins only when it started on the same calendar
			// day as the homework.
			sql += "        AND TO_CHAR(ST.START_DT, 'YYYY-MM-DD') = TO_CHAR(UH.START_DT, 'YYYY-MM-DD')  \n";
		}
		if(mod.equals("all")) {
			sql += "        AND ST.START_DT BETWEEN TO_CHAR(SYSDATE-14,'YYYY-MM-DD') AND TO_CHAR(SYSDATE+14,'YYYY-MM-DD') \n";
		}
		sql += "    LEFT OUTER JOIN WRITING_USER_TRX WT  \n";
		sql += "        ON UM.RAWID = WT.USER_RAWID \n";
		sql += "        AND WT.USER_HOMEWORK_RAWID = UH.RAWID \n";
		sql += "        AND WT.DEL_YN = 'N' \n";
		sql += "    INNER JOIN ( \n";
		sql += "        SELECT rawid, category_cd, sub_category_cd, unit_level, study_type, title, unit_order, del_yn \n";
		sql += "        FROM contents_mst \n";
		// NT speaking contents are kept even when deleted. All other contents must be undeleted.
		sql += "        WHERE study_type IN ('NT2SP', 'NT3SP', 'NTSP') OR (study_type NOT IN ('NT2SP', 'NT3SP', 'NTSP') AND del_yn = 'N') \n";
		sql += "    ) CT ON UH.CONTENTS_RAWID = CT.RAWID \n";
		sql += "    INNER JOIN BOOK_MST BM ON CT.CATEGORY_CD = BM.COMPANY_CD \n";
		sql += "        AND CT.SUB_CATEGORY_CD = BM.SERIES_CD AND CT.UNIT_LEVEL = BM.BOOK_CD \n";
		sql += " LEFT JOIN LEVEL_GROUP_MST LGM ON LGM.CW_LEVEL_CD=BM.CW_LEVEL_CD \n";
		sql += "    INNER JOIN SERIES_MST SM ON CT.CATEGORY_CD = SM.COMPANY_CD \n";
		sql += "        AND SM.DEL_YN = 'N' AND CT.SUB_CATEGORY_CD = SM.SERIES_CD \n";
		sql += "        AND SM.STUDY_CD <> 'SH' \n";
		sql += "    INNER JOIN CODE_MST CD ON CD.CODE = SM.STUDY_CD AND CD.CATEGORY = 'STUDY_CD' \n";
		sql += "    INNER JOIN CLASS_MST CM ON CM.RAWID = UH.CLASS_RAWID AND CM.DEL_YN = 'N' \n";
		sql += "    INNER JOIN (   \n";
		sql += "        SELECT CBM.BOOK_RAWID, CLM.USER_RAWID \n";
		sql += "        FROM    CLASS_USER_LINK_MST CLM \n";
		sql += "        INNER JOIN CLASS_BOOK_LINK_MST CBM \n";
		sql += "            ON CBM.ACADEMY_RAWID = ? \n";
		sql += "            AND CBM.CLASS_RAWID = CLM.CLASS_RAWID \n";
		sql += "            AND SYSDATE BETWEEN CBM.START_DT \n";
		// A class book link counts until the end of its END_DT day: the date is cut to the day
		// through TO_CHAR and TO_DATE, then one day is added.
		sql += "            AND TO_DATE ( TO_CHAR ( CBM.END_DT, 'yyyy-mm-dd')) + 1 \n";
		sql += "        WHERE CLM.USER_RAWID = ? \n";
		sql += "        GROUP BY CBM.BOOK_RAWID, CLM.USER_RAWID \n";
		sql += "    ) CBM \n";
		sql += "        ON CBM.BOOK_RAWID = BM.RAWID AND CBM.USER_RAWID = UM.RAWID \n";
		sql += "    LEFT OUTER JOIN ( \n";
		sql += "        SELECT 'BE' COMPANY_CD, SUM (BUY_NUM) BUY_COUNT, \n";
		sql += "        CASE \n";
		sql += "            WHEN SUM (BUY_NUM) >= 3 THEN 'Y' \n";
		sql += "            ELSE 'N' \n";
		sql += "        END AS USE_YN \n";
		sql += "        FROM BE_DVD_TRX BD \n";
		sql += "        WHERE ACADEMY_RAWID = ? AND APPLY_MONTH = TO_CHAR (SYSDATE, 'yyyymm') \n";
		sql += "        AND PAY_YN = 'Y' \n";
		sql += "    ) DV \n";
		sql += "        ON DV.COMPANY_CD = SM.COMPANY_CD \n";
		// Each of these four joins picks the academy's test row for one category, and its
		// CREATE_DT feeds the TOOL CASE above. A missing row leaves the date null, so that branch
		// cannot match.
		sql += "   LEFT JOIN ACADEMY_TEST_MST NR ON NR.ACADEMY_RAWID = ? AND NR.CATEGORY='NEWLEARNING' \n";
		sql += "   LEFT JOIN ACADEMY_TEST_MST NL ON NL.ACADEMY_RAWID = ? AND NL.CATEGORY='NEWLISTENING' \n";
		sql += "   LEFT JOIN ACADEMY_TEST_MST MIDNR ON MIDNR.ACADEMY_RAWID = ? AND MIDNR.CATEGORY='NEWLEARNINGMID' \n";
		sql += "   LEFT JOIN ACADEMY_TEST_MST MIDNL ON MIDNL.ACADEMY_RAWID = ? AND MIDNL.CATEGORY='NEWLISTENINGMID' \n";
		sql += "    WHERE UM.RAWID = ? \n";
		sql += ") \n";
		sql += "WHERE ( \n";
		sql += "    CASE \n";
		sql += "        WHEN  \n";
		sql += "            ((ESSAY_CATEGORY = 'GL' AND WT_STATUS IN ('SUBMITTED', 'FINALEDITING', 'COMPLETE')) \n";
		// Example: homework without writing (wt_status '-') at '100 %' is F and is dropped; the
		// same homework at '60 %' is D and is kept.
		sql += "            OR (ESSAY_CATEGORY = 'TP') OR wt_status = '-') AND PROGRESS = '100 %' \n";
		sql += "        THEN 'F' \n";
		sql += "        ELSE 'D' \n";
		sql += "    END \n";
		sql += ") = ? AND TOOL IS NULL \n";
		sql += "ORDER BY SUBJECT_DT, PROGRESS DESC, BOOK_NAME, UNIT_ORDER, TITLE \n";		

		// Bind order: the user for UH, the optional start and end dates, the academy and user for
		// the class-book subquery, the academy for DV, the academy four times for NR, NL, MIDNR
		// and MIDNL, the user for UM, then isEnd. That is 10 values, or 12 with dates.
		dataList.add(user_rawid);
		if(!start_dt.equals("") && !end_dt.equals("")) {
			dataList.add(start_dt);
			dataList.add(end_dt);
		}
		dataList.add(academy_rawid);
		dataList.add(user_rawid);
		dataList.add(academy_rawid);
		dataList.add(academy_rawid);
		dataList.add(academy_rawid);
		dataList.add(academy_rawid);
		dataList.add(academy_rawid);
		dataList.add(user_rawid);
		dataList.add(isEnd);
		
		try {
			rowset = select(sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	


	/**
	 * 사용자 숙제 진행 카운트 조회
	 * @param user_rawid
	 * @param academy_rawid
	 * @param req
	 * @return
	 */
	public String getStudentHomeworkCount(String user_rawid, String academy_rawid, HttpServletRequest req) {
		// Counts the user's undeleted homework on new-tool content. The content study type, the
		// book CW level and the series category must be in the lists built from the academy's
		// enabled tools. The book must also be linked to one of the user's classes whose end date
		// is after today.
		String sql = "";
		String returnValue = "0";
		LinkedList<String> dataList = new LinkedList<String>();

        HttpSession session =  req.getSession();
        AppConfig appconfig = AppConfig.getInstance();

        String nr_use = CommonUtil.objectNull(session.getAttribute("nr_use"));      // N/R 사용 여부
        String nl_use = CommonUtil.objectNull(session.getAttribute("nl_use"));      // N/L 사용 여부
        String mid_nr_use = CommonUtil.objectNull(session.getAttribute("mid_nr_use"));      // middle N/R 사용 여부
        String mid_nl_use = CommonUtil.objectNull(session.getAttribute("mid_nl_use"));      // middle N/L 사용 여부
        
        // 모든 툴 사용 여부 조회
        String nrNewTool = getUseNewTool(academy_rawid, nr_use);
        String nlNewTool = getUseNewTool(academy_rawid, nl_use);
        String midNrNewTool = getUseNewTool(academy_rawid, mid_nr_use);
        String midNlNewTool = getUseNewTool(academy_rawid, mid_nl_use);
        
		String study_type = "";							// 컨텐츠 스터디 타입
		String cw_level_cd = "";						// 컨텐츠 등급코드
		String category_cd = "";						// 컨텐츠 카테고리 ( 브랜드 )

		// 브랜드 N/R 또는 N/L, middle Brand N/R 또는 N/L 일 때 등급코드 설정
        if(nrNewTool.equals("Y") || nlNewTool.equals("Y")) cw_level_cd = appconfig.getKeyValue("nr_cw_level_cd");
        if(midNrNewTool.equals("Y") || midNlNewTool.equals("Y")) {
        	if(cw_level_cd.length() > 0) cw_level_cd += ",";
    		cw_level_cd = cw_level_cd.concat(appconfig.getKeyValue("mid_cw_level_cd"));
    	}

        // 브랜드 N/R 또는 middle Brand N/R 유무
        if(nrNewTool.equals("Y") || midNrNewTool.equals("Y")) {
	        study_type = appconfig.getKeyValue("nr_study_type");
			category_cd = appconfig.getKeyValue("nr_category_cd");
        }
        
        // 브랜드 N/L 또는 middle Brand N/L 유무
    	if(nlNewTool.equals("Y") || midNlNewTool.equals("Y")) {
    		if(study_type.length() > 0) study_type += ",";
    		study_type = study_type.concat(appconfig.getKeyValue("nl_study_type"));
    		
    		if(category_cd.length() > 0) category_cd += ",";
    		category_cd = category_cd.concat(appconfig.getKeyValue("nl_category_cd"));
    	} 
        
		sql += " \n SELECT count(uh.rawid) homework_count \n";
		sql += " 	FROM user_homework_trx uh  \n";
		sql += " 	INNER JOIN class_mst cm ON cm.rawid = uh.class_rawid  \n";
		sql += " 	INNER JOIN contents_mst cm2 ON cm2.rawid = uh.contents_rawid and cm2.del_yn = 'N'  \n";
        sql += " 		and cm2.study_type in("+CommonUtil.getCommaList(study_type.split(","))+")      \n";
		sql += " 	INNER JOIN book_mst bm ON cm2.category_cd = bm.company_cd  \n";
		sql += " 		AND cm2.sub_category_cd = bm.series_cd AND cm2.unit_level = bm.book_cd AND BM.DEL_YN = 'N' AND bm.cw_yn = 'Y' \n";
        sql += "       AND BM.CW_LEVEL_CD IN (SELECT CODE FROM CODE_MST WHERE CATEGORY = 'CW_LEVEL_CD' AND SUB_CODE IN ("+ CommonUtil.getCommaList(cw_level_cd.split(",")) +")) \n";
		sql += " 	INNER JOIN level_group_mst lgm ON lgm.cw_level_cd = bm.cw_level_cd \n";
		sql += " 	INNER JOIN series_mst sm ON cm2.category_cd = sm.company_cd  \n";
        sql += " 		AND sm.del_yn = 'N' AND cm2.sub_category_cd = sm.series_cd AND sm.study_cd <> 'SH'  \n";
		sql += " 		and sm.category_cd in("+CommonUtil.getCommaList(category_cd.split(","))+") \n";
        sql += " 	INNER JOIN ( \n";
        sql += " 				SELECT   cbm.book_rawid, clm.user_rawid  \n";
        sql += " 					FROM class_user_link_mst clm  \n";
        sql += " 					INNER JOIN class_book_link_mst cbm  \n";
        sql += " 						ON cbm.academy_rawid = ?  AND cbm.class_rawid = clm.class_rawid  \n";
        sql += " 						AND cbm.END_DT > TO_CHAR(SYSDATE,'yyyy-MM-dd') \n";
        sql += " 					WHERE clm.user_rawid = ?  \n";
        sql += " 					GROUP BY cbm.book_rawid, clm.user_rawid  \n";
        sql += " 				) cbm ON cbm.book_rawid = BM.RAWID    \n";

		sql += " 	WHERE uh.user_rawid = ? AND uh.del_yn = 'N'  \n";
		// Homework is counted when its subject date is before now plus the class display period in
		// days; a null or zero period means 200 days. Example: a period of 7 counts past homework
		// plus homework due within the next 7 days.
		sql += " 	AND uh.subject_dt < SYSDATE + DECODE (NVL (cm.homework_display_period, 0), 0, 200, cm.homework_display_period ) \n";
		
		dataList.add(academy_rawid);
		dataList.add(user_rawid);
		dataList.add(user_rawid);
		
		try {
			LinkedList<Object> rowset = select(sql, dataList);

			if (rowset.size() > 0) {
				// The count query returns one row, so only its first row is read. A failure leaves
				// "0".
				returnValue = ((LinkedHashMap) rowset.get(0)).get("homework_count").toString();
			}
		} catch (Exception e) {
			logger.error(e);
		}

		return returnValue;
	}
	
	/**
	 * 사용자 진행교재 숫자 조회
	 * @param user_rawid
	 * @param academy_rawid
	 * @return
	 */
	public String getStudentUseBookCount(String user_rawid, String academy_rawid){
		// Counts the distinct books in the user's book links whose END_DT is later than today's
		// yyyy-MM-dd text. It returns "0" when no row comes back or on error.
		String sql = "";
		String returnValue = "0";
		LinkedList<String> dataList = new LinkedList<String>();
			 
		sql = " select COUNT(distinct book_rawid)BOOK_COUNT from user_book_link_mst where user_rawid = ? and end_dt > TO_CHAR(SYSDATE,'yyyy-MM-dd') ";
		
		dataList.add(user_rawid);
		
		try {
			LinkedList<Object> rowset = select(sql, dataList);

			if (rowset.size() > 0) {
				returnValue = ((LinkedHashMap) rowset.get(0)).get("book_count").toString();
			}
		} catch (Exception e) {
			logger.error(e);
		}

		return returnValue;
	}
	
	/**
	 * 학습툴사용코드 대상자 여부 확인
	 * @param user_rawid
	 * @param contents_rawid
	 * @return
	 */
	public Boolean actionUseDataCheck(String user_rawid, String contents_rawid) {
		// Returns true when the user has no use_action_trx row for the content under any
		// learning-tool action code: the USE_ACTION_CD codes with that description, except TS. A
		// query failure leaves false.
		String sql = "";
		Boolean isReturn = false;

		LinkedList<String> dataList = new LinkedList<String>();

		sql = " select rawid from use_action_trx ";
		
		sql += " WHERE USE_ACTION_CD IN(select CODE from code_mst where CATEGORY = 'USE_ACTION_CD' AND DESCRIPTION = '학습툴사용코드' and code not in('TS') ) ";
		
		sql += " and use_rawid = ? and CONTENTS_RAWID  = ? ";
		
		dataList.add(user_rawid);
		dataList.add(contents_rawid);

		try {
			LinkedList<Object> rowset = select(sql, dataList);
			if (rowset.size() <= 0)
				isReturn = true;
		} catch (Exception e) {
			logger.error(e);
		}

		return isReturn;
	}
	
	/**
	 * 학습툴 사용코드 INSERT
	 * @param user_rawid
	 * @param contents_rawid
	 * @return
	 */
	public Boolean insertactionUseData(String user_rawid, String contents_rawid) {
		// Adds one use_action_trx row per matching action code in a single INSERT ... SELECT. Each
		// row gets a new sequence RAWID, the user and content binds, zeroed action fields and the
		// current time.
		String sql = "";
		Boolean isReturn = false;

		LinkedList<String> dataList = new LinkedList<String>();

		sql = " insert into use_action_trx ( RAWID, USE_RAWID, CONTENTS_RAWID, USE_ACTION_CD, ACTION_DATA, QUIZ_NUM, QUIZ_ANSWER, USER_ANSWER, CREATE_DT ) ";
		
		sql += " select SEQ_USE_ACTION_TRX.nextval,?,?,code,0,0,'','',sysdate from code_mst where CATEGORY = 'USE_ACTION_CD' AND DESCRIPTION = '학습툴사용코드' and code not in('TS') ";
		
		dataList.add(user_rawid);
		dataList.add(contents_rawid);

		try {
			int result = execute(sql, dataList);
			if ( result != 1 )
				isReturn = true;
		} catch (Exception e) {
			logger.error(e);
		}

		return isReturn;
	}
}
