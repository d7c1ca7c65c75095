package com.garvetec.bizwork.WebIntro.DAO;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.dao.ObjectDAO;
import java.sql.Connection;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Queries that load partition and category listings for users and academies,
 * using the inherited select method from ObjectDAO.
 */
public class NewWebIntroDAO extends ObjectDAO {

	private Logger logger = Logger.getLogger(this.getClass());

	public NewWebIntroDAO(){}

	public NewWebIntroDAO(DAS3 das, Connection conn) {
		super(das, conn);
	}


	/**
	 * Lists a user's partitions and categories. A category is enabled when one of its series
	 * belongs to a book linked to one of the user's classes today.
	 */
	public LinkedList<Object> getUserPatition_Cd(String user_id, String group_cd){

		LinkedList<Object> rowset = new LinkedList<Object>();

		LinkedList<Object> dataList=new LinkedList<Object>();

		StringBuffer query = new StringBuffer(64);


		try{

			query.append("\n SELECT NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER, MAX(STUDY_CD) STUDY_CD, MAX(ENABLE_YN) ENABLE_YN , MAX(USE_YN) USE_YN  ");

			query.append("\n " + "\t\t" + "FROM ( ");

			// The order columns are converted to text, so the final ORDER BY compares them as
			// strings: '10' sorts before '2'.
			query.append("\n " + "\t\t\t" + "\t" + "SELECT CC.NAME NAME,GPM.GROUP_CD, TO_CHAR(GC.CODE_ORDER) GROUP_ORDER, GPM.PARTITION_CD, TO_CHAR(GPM.DISP_ORDER) PARTITION_ORDER, PCM.CATEGORY_CD,");

			query.append("\n "+"\t\t\t"+"\t\t"+"TO_CHAR(PCM.DISP_ORDER) CATEGORY_ORDER, SM.STUDY_CD, NVL2 (USM.SERIES_RAWID, 'Y', 'N') ENABLE_YN, PCM.USE_YN ");

			query.append("\n "+"\t\t\t" + "\t\t" + "FROM GROUP_PARTITION_MST GPM ");

			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD = GPM.PARTITION_CD ");

			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN CODE_MST GC ON GC.CODE = GPM.GROUP_CD AND GC.CATEGORY = ? AND GC.DEFAULT_VALUE = 'Y' ");

			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN CODE_MST CC ON CC.CODE = PCM.CATEGORY_CD AND CC.CATEGORY = ? ");

			query.append("\n "+"\t\t\t"+"\t\t"+"LEFT OUTER JOIN SERIES_MST SM ON SM.CATEGORY_CD = PCM.CATEGORY_CD ");

			query.append("\n "+"\t\t\t"+"\t\t"+"LEFT OUTER JOIN ( ");

			query.append("\n "+"\t\t\t" + "\t\t\t\t\t\t" + "SELECT DISTINCT SM.RAWID SERIES_RAWID ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "FROM USER_MST UM ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID=UM.RAWID ");

			// END_DT is compared with midnight today, so a book link ending today still counts for
			// the whole day. START_DT is compared with the current time.
			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN CLASS_BOOK_LINK_MST CBM ON CBM.CLASS_RAWID = CU.CLASS_RAWID AND CBM.START_DT <= SYSDATE AND CBM.END_DT >= TRUNC(SYSDATE) ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN BOOK_MST BM ON BM.RAWID=CBM.BOOK_RAWID ");

			query.append("\n "+"\t\t\t"  + "\t\t\t\t\t\t\t\t" + "INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD WHERE UM.USER_ID = ? ");

			query.append("\n "+"\t\t\t"+"\t\t\t"+ "\t\t\t" + ") USM ON USM.SERIES_RAWID = SM.RAWID ");

			query.append("\n "+"\t\t\t"+") ");

			// MAX collapses the one row per series that the SERIES_MST join yields into one row
			// per category. 'Y' sorts after 'N', so ENABLE_YN is Y if any series is enabled. For
			// example, three series giving N, Y, N produce Y.
			query.append("\n GROUP BY NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER ORDER BY GROUP_ORDER, PARTITION_ORDER, CATEGORY_ORDER ");


			// Binds follow the placeholder order: GC.CATEGORY, CC.CATEGORY, then UM.USER_ID.
			dataList.add("GROUP_CD");
			dataList.add("CATEGORY_CD");
			dataList.add(user_id);

			rowset = select(query.toString(), dataList);

			dataList.clear();

		}catch(Exception e){
			// On any exception the error is only logged, and the empty list created above is
			// returned, so callers see no rows.
			logger.error(e);
		}


		return rowset;


	}



	/**
	 * Same as getUserPatition_Cd, except category WB is always reported as enabled and in use,
	 * whatever the user's classes.
	 */
	public LinkedList<Object> getUserPatition_Cd_wb(String user_id, String group_cd){

		LinkedList<Object> rowset = new LinkedList<Object>();

		LinkedList<Object> dataList=new LinkedList<Object>();

		StringBuffer query = new StringBuffer(64);


		try{

			query.append("\n SELECT NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER, MAX(STUDY_CD) STUDY_CD, CASE CATEGORY_CD WHEN 'WB' THEN 'Y' ELSE MAX(ENABLE_YN) END ENABLE_YN, MAX(USE_YN) USE_YN  ");

			query.append("\n " + "\t\t" + "FROM ( ");

			query.append("\n " + "\t\t\t" + "\t" + "SELECT CC.NAME NAME,GPM.GROUP_CD, TO_CHAR(GC.CODE_ORDER) GROUP_ORDER, GPM.PARTITION_CD, TO_CHAR(GPM.DISP_ORDER) PARTITION_ORDER, PCM.CATEGORY_CD,");

			query.append("\n "+"\t\t\t"+"\t\t"+"TO_CHAR(PCM.DISP_ORDER) CATEGORY_ORDER, SM.STUDY_CD, NVL2 (USM.SERIES_RAWID, 'Y', 'N') ENABLE_YN, ");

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
	 * Keyed by the user's RAWID rather than USER_ID. WB's USE_YN is forced to Y only on
	 * development servers or for academy 2103.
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

				query.append("\n "+"\t\t\t"+"\t\t"+"PCM.USE_YN ");

			}else {

				query.append("\n "+"\t\t\t"+"\t\t"+"CASE  PCM.CATEGORY_CD WHEN 'WB' THEN 'Y' ELSE PCM.USE_YN END USE_YN ");

			}



			query.append("\n "+"\t\t\t" + "\t\t" + "FROM GROUP_PARTITION_MST GPM ");

			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD = GPM.PARTITION_CD ");

			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN CODE_MST GC ON GC.CODE = GPM.GROUP_CD AND GC.CATEGORY = ? AND GC.DEFAULT_VALUE = 'Y' ");

			query.append("\n "+"\t\t\t"+"\t\t"+"INNER JOIN CODE_MST CC ON CC.CODE = PCM.CATEGORY_CD AND CC.CATEGORY = ? ");

			query.append("\n "+"\t\t\t"+"\t\t"+"LEFT OUTER JOIN SERIES_MST SM ON SM.CATEGORY_CD = PCM.CATEGORY_CD ");

			// With an INNER JOIN here, only categories with a series from the user's currently
			// linked books are returned, and every returned row has ENABLE_YN = Y.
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
			dataList.add(user_rawid);

			rowset = select(query.toString(), dataList);


		}catch(Exception e){
			logger.error(e);
		}

		return rowset;

	}



	/**
	 * Lists partitions and categories for an academy. A category is enabled when one of its series
	 * belongs to a product in the academy's product group. Otherwise it is enabled when its
	 * CODE_MST DEFAULT_VALUE is 'Y'.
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

			query.append("\n " + "\t\t\t" + "\t" + "\t" + "PCM.CATEGORY_CD, TO_CHAR(PCM.DISP_ORDER) CATEGORY_ORDER, SM.STUDY_CD, NVL2 (AM.RAWID, 'Y', CASE CC.DEFAULT_VALUE WHEN 'Y' THEN 'Y' ELSE 'N' END) ENABLE_YN, ");

			query.append("\n " + "\t\t\t" + "\t" + "\t" + " PCM.USE_YN ");

			query.append("\n " + "\t\t\t" + "\t\t" + "FROM GROUP_PARTITION_MST GPM ");

			query.append("\n " + "\t\t\t" + "\t\t" + "INNER JOIN PARTITION_CATEGORY_MST PCM ON PCM.PARTITION_CD = GPM.PARTITION_CD ");

			// Only academies 3857, 1928 and 4606 keep the EH partition
			if(!academy_rawid.equals("3857") && !academy_rawid.equals("1928") && !academy_rawid.equals("4606")) {
				// This condition becomes part of the ON clause of the PCM join, so it must stay
				// directly after that join and before the next JOIN.
				query.append("\n " + "\t\t\t" + "\t" + "\t" + "AND GPM.PARTITION_CD <> 'EH' ");
			}



			query.append("\n " + "\t\t\t" + "\t\t" + "INNER JOIN CODE_MST GC ON GC.CODE = GPM.GROUP_CD AND GC.CATEGORY = ? AND GC.DEFAULT_VALUE = 'Y'");

			query.append("\n " + "\t\t\t" + "\t\t" + "INNER JOIN CODE_MST CC ON CC.CODE = PCM.CATEGORY_CD AND CC.CATEGORY = ? ");

			query.append("\n " + "\t\t\t" + "\t\t" + "LEFT OUTER JOIN SERIES_MST SM ON SM.CATEGORY_CD = PCM.CATEGORY_CD ");

			query.append("\n " + "\t\t\t" + "\t\t" + "LEFT OUTER JOIN PRODUCT_LINK_MST PL ON PL.SERIES_RAWID = SM.RAWID  ");

			query.append("\n " + "\t\t\t" + "\t\t" + "LEFT OUTER JOIN PRODUCT_MST PM ON PM.RAWID = PL.PRODUCT_RAWID  ");

			query.append("\n " + "\t\t\t" + "\t\t" + "LEFT OUTER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_RAWID = PM.RAWID  ");

			// Because AM.RAWID is tested in the ON clause, every category row is kept. AM.RAWID is
			// non-null only where the academy's product group matches.
			query.append("\n " + "\t\t\t" + "\t\t" + "LEFT OUTER JOIN ACADEMY_MST AM ON AM.PRODUCT_GROUP_CD = PG.PRODUCT_GROUP_CD AND AM.RAWID = ? ");

			query.append("\n " + "\t\t\t" + ") ");

			query.append("\n GROUP BY NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER ORDER BY GROUP_ORDER, PARTITION_ORDER, CATEGORY_ORDER ");


			dataList.add("GROUP_CD");
			dataList.add("CATEGORY_CD");
			dataList.add(academy_rawid);

			rowset = select(query.toString(), dataList);

			dataList.clear();

		}catch(Exception e){
			logger.error(e);
		}


		return rowset;


	}


	/**
	 * Lists partitions and categories for an academy. The outer select sets ENABLE_YN from the
	 * product group and price alone, replacing the value the inner query computes.
	 */
	public LinkedList<Object> getElAcademyPatition_Cd(String academy_rawid, String group_cd, String product_group_cd, String price){

		LinkedList<Object> rowset = new LinkedList<Object>();

		LinkedList<Object> dataList=new LinkedList<Object>();

		StringBuffer query = new StringBuffer(64);

		// Some product group / price combinations use another price key in the config
		if((product_group_cd.equals("ES") && price.equals("11000")) || (product_group_cd.equals("EL") && price.equals("12100"))){
			price = "13200";
		}

		if((product_group_cd.equals("EK") && academy_rawid.equals("1887"))) {
			price= "11000_S";
		}

		String price_cd = AppConfig.getInstance().getKeyValue(price);

		try{


			query.append("\n SELECT NAME,GROUP_CD, GROUP_ORDER, PARTITION_CD, PARTITION_ORDER, CATEGORY_CD, CATEGORY_ORDER, STUDY_CD,   ");


			// This check sees price after the rewrites above. ES or EL at 4400 enables only the
			// ELS partition and ignores the config value.
			if((product_group_cd.equals("ES") && price.equals("4400")) ||  (product_group_cd.equals("EL") && price.equals("4400"))) {

				query.append("\n " + "CASE WHEN PARTITION_CD= 'ELS' THEN 'Y' ELSE 'N' END ENABLE_YN, USE_YN  ");

			}else {

				// price_cd is spliced into the SQL as text, so the config value must itself be a
				// valid SQL string expression. INSTR then enables a partition whose code appears
				// anywhere in that value, so 'EL' also matches a value that lists only 'ELS'.
				query.append("\n " + "CASE instr("+ price_cd +",PARTITION_CD,1)  WHEN 0 THEN 'N' ELSE 'Y' END ENABLE_YN, USE_YN   ");

			}



			query.append("\n " + "from ( ");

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




			// Binds follow the placeholder order: GC.CATEGORY, CC.CATEGORY, then AM.RAWID.
			dataList.add("GROUP_CD");
			dataList.add("CATEGORY_CD");
			dataList.add(academy_rawid);

			rowset = select(query.toString(), dataList);

			dataList.clear();

		}catch(Exception e){
			logger.error(e);
		}


		return rowset;


	}

}
