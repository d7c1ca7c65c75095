/*
 * Lists a single student's or a whole class's writing assignments from the last seven days, newest
 * first, as rows formatted for display in a web page. Each method opens a new DAS3 on the
 * configured database and builds Oracle SQL into the shared sql field. It binds its parameters by
 * position from a list and returns what DAS3.select yields. Any exception is logged and an empty
 * list is returned in its place. The das and sql fields are overwritten on every call.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLWritingInfo
{
	private Logger logger = Logger.getLogger(getClass());
	private DAS3	das	= null;
	private String	sql		= "";
	
	/**
	 * Wraps a SQL expression in nested REPLACE calls so that the database turns &, <, >, double
	 * quote and single quote into HTML entities. The & is replaced first so that the entities
	 * added later are not escaped again. For example, Tom & "Jerry" becomes Tom &amp;
	 * &quot;Jerry&quot;.
	 */
	private static String htmlAttr(String expr)
	{
		return "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(" + expr + ",'&','&amp;'),'<','&lt;'),'>','&gt;'),'\"','&quot;'),'''','&#39;')";
	}
	
	/**
	 * Returns one user's rows, and only if that user belongs to the given academy. A null book or
	 * unit name yields an empty column with no label.
	 */
	public LinkedList getUserWritingHistory(String academy_rawid, String user_rawid, String limit)
	{
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// The leading SQL comment tags the statement with this class's name.
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */";
			sql += "SELECT WRITING_TITLE||' '||WITH_HOMEWORK ||'<input type=\"hidden\" name=\"user_write\" value=\"도서명 : '||" + htmlAttr("BOOK_NAME") + "||'|단원명 : '||" + htmlAttr("TITLE") + "||'\">' WRITING_TITLE, ";
			sql += "\t\tDECODE(BOOK_NAME,NULL,'', '도서명 : ' || BOOK_NAME) AS BOOK_NAME,DECODE(TITLE,NULL,'', '단원명 : ' || TITLE) AS TITLE,WRITING_YN, WRITING_CHECK_YN ";
			sql += "FROM ( ";
			sql += "    SELECT WUT.RAWID, WUT.WRITING_TITLE, ";
			sql += "     DECODE(UHT.TITLE, NULL,'' ,TITLE) TITLE, ";
			sql += "    DECODE(BM.BOOK_NAME, NULL,'',BOOK_NAME) BOOK_NAME, ";
			// The icon is appended only when the writing is linked to a homework record.
			sql += "    DECODE(WUT.USER_HOMEWORK_RAWID, NULL, '', '<img src=''/images/homework2/set_homework/icon_chumsack.png'' align=''absmiddle''>') WITH_HOMEWORK, ";
			sql += "     DECODE(WUT.WRITING_YN, 'Y', 'O', 'X') WRITING_YN, ";
			sql += "     DECODE(WUT.WRITING_CHECK_CD, '2E', 'O', 'X') WRITING_CHECK_YN, ";
			// Rows are numbered by newest SUBJECT_DT, so a limit of 5 gives RN <= 5, which keeps
			// the five most recent rows.
			sql += "     ROW_NUMBER() OVER (ORDER BY WUT.SUBJECT_DT DESC) RN ";
			sql += "     FROM WRITING_USER_TRX WUT ";
			sql += "     LEFT JOIN USER_HOMEWORK_TRX UHT ON UHT.RAWID = WUT.USER_HOMEWORK_RAWID ";
			sql += "     LEFT JOIN BOOK_MST BM ON BM.RAWID = WUT.BOOK_RAWID ";
			sql += "     WHERE WUT.USER_RAWID = ? AND WUT.USER_RAWID IN (SELECT RAWID FROM USER_MST WHERE ACADEMY_RAWID = ?)";
			sql += " AND WUT.DEL_YN = 'N' AND WUT.SUBJECT_DT >= SYSDATE -7 ) ";
			sql += "WHERE ";
			
			// limit "0" selects every row, otherwise only the first rows up to limit
			if(limit.equals("0"))
				sql += "RN > ?";
			else
				sql += "RN <= ?";
			
			// The bind order must match the placeholders: the user id first, then the academy, then the limit.
			dataList.add(user_rawid);
			dataList.add(academy_rawid);
			dataList.add(limit);

			rowset = das.select(null, sql, dataList);
		}
		catch(Exception e)
		{
			// If select fails, rowset still holds the empty list created at the start.
			logger.error(e);
		}
		return rowset;
	}
	/**
	 * Class variant of the user query. Here a null book or unit becomes a single space and the
	 * label is always added, so a missing book still shows as "도서명 : " followed by the space.
	 */
	public LinkedList getClassWritingHistory(String class_rawid, String limit)
	{
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "/* use:WEB; method-name:" + this.getClass().getName() + " */";
			sql += "SELECT WRITING_TITLE||' '||WITH_HOMEWORK ||'<input type=\"hidden\" name=\"class_write\" value=\"도서명 : '||" + htmlAttr("BOOK_NAME") + "||'|단원명 : '||" + htmlAttr("TITLE") + "||'\">' WRITING_TITLE, ";
			sql += "       '도서명 : '||BOOK_NAME AS BOOK_NAME,'단원명 : '||TITLE AS TITLE,WRITING_YN, WRITING_CHECK_YN ";
			sql += "FROM ( ";
			sql += "    SELECT WUT.RAWID, WUT.WRITING_TITLE, ";
			sql += "     DECODE(UHT.TITLE, NULL,' ' ,TITLE) TITLE, ";
			sql += "    DECODE(BM.BOOK_NAME, NULL,' ',BOOK_NAME) BOOK_NAME, ";
			sql += "    DECODE(WUT.USER_HOMEWORK_RAWID, NULL, '', '<img src=''/images/homework2/set_homework/icon_chumsack.png'' align=''absmiddle''>') WITH_HOMEWORK, ";
			sql += "     DECODE(WUT.WRITING_YN, 'Y', 'O', 'X') WRITING_YN, ";
			sql += "     DECODE(WUT.WRITING_CHECK_CD, '2E', 'O', 'X') WRITING_CHECK_YN, ";
			sql += "     ROW_NUMBER() OVER (ORDER BY WUT.SUBJECT_DT DESC) RN ";
			sql += "     FROM WRITING_USER_TRX WUT ";
			sql += "     LEFT JOIN USER_HOMEWORK_TRX UHT ON UHT.RAWID = WUT.USER_HOMEWORK_RAWID ";
			sql += "     LEFT JOIN BOOK_MST BM ON BM.RAWID = WUT.BOOK_RAWID ";
			sql += "     WHERE WUT.CLASS_RAWID = ? AND WUT.DEL_YN = 'N' AND WUT.SUBJECT_DT >= SYSDATE -7 ) ";
			sql += "WHERE ";
			
			// limit "0" selects every row, otherwise only the first rows up to limit
			if(limit.equals("0"))
				sql += "RN > ?";
			else
				sql += "RN <= ?";
			
			// The class id fills the first placeholder and the limit fills the RN placeholder.
			dataList.add(class_rawid);
			dataList.add(limit);

			rowset = das.select(null, sql, dataList);
		}
		catch(Exception e)
		{
			logger.error(e);
		}
		return rowset;
	}
}
