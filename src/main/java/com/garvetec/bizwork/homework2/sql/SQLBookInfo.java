/*
 * Lists the books linked to a class for today, limited to books the academy's product group
 * reaches. It can optionally narrow the list by study category and by group partition. Each row
 * flags whether the book belongs to the given class homework, user homework or selected book. Each
 * row also carries the latest subject date of that class's homework on the book within the last 30
 * days. Bind values are added to dataList in the same order their placeholders appear in the
 * assembled SQL.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLBookInfo {
	
	private Logger logger = Logger.getLogger( getClass() );

	private DAS3 das = null;
	private String sql = "";
	
/**
 * study_cd and division_cd must not be null; an empty string skips that filter. Returns the
 * selected rows, or the initial empty list if anything throws before the select completes.
 */
public LinkedList getBookList(String academy_rawid,
							  String class_rawid,
							  String class_homework_rawid,
							  String user_homework_rawid,
							  String select_book,
							  String division_cd,
							  String study_cd){
	
	LinkedList<String> dataList	= new LinkedList<String>();
	LinkedList rowset = new LinkedList();

	try {
		das = new DAS3(AppConfig.getInstance().getDBName());
	
	sql = "/* use:WEB; method-name:" + getClass().getName() + " */";

	// Single quotes in the book name are replaced by an HTML character reference, so the value
	// carries no single quote. OBJ_EVENT is "CHECKED" when the book appears in the BM2 union
	// below.
	sql += 	" SELECT 							"+
			" 	BM.RAWID,						"+
			" 	REPLACE(BM.BOOK_NAME,'''','&#96;') STEP2_BOOK_NAME,				"+
			" 	BM.CW_LEVEL_CD,					"+
			" 	DECODE(BM2.RAWID, NULL, '', 'CHECKED') OBJ_EVENT,		"+
			" 	BM.PAY_MONTH_YN,				"+
			" 	BM.NAME PARTNER_NAME,			"+
			" TO_CHAR(DT.SUBJECT_DT,'YYYY-MM-DD') SUBJECT_DT                				"+
			" FROM CLASS_BOOK_LINK_MST CB  		"+
			" INNER JOIN                                    "+
			" (                                 "+
			" SELECT DISTINCT                                    "+
			" 	BM.RAWID,                       "+
			" 	BM.BOOK_NAME,                   "+
			" 	BM.CW_LEVEL_CD,                 "+
			" 	BM.PAY_MONTH_YN,                "+
			" 	PM.NAME                         "+
			" FROM ACADEMY_MST AM               "+
			" INNER JOIN PRODUCT_GROUP_MST PG ON PG.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD  "+
			" INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = PG.PRODUCT_RAWID         "+
			" INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID                        "+
			" AND SM.DEL_YN = 'N'                           ";
	
	// This is the first placeholder in the SQL, so study_cd must be bound before every other
	// value.
	if(study_cd.length() > 0){
		dataList.add(study_cd);
		sql += " AND SM.CATEGORY_CD=? ";
	}
			
	sql +=	" INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD                         "+
			" AND BM.DEL_YN = 'N'                           ";
			
	sql +=	" INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD                    ";

	// The group code binds to the GPM.GROUP_CD placeholder, and the CODE_MST join keeps only
	// groups that have an entry in category GROUP_CD.
	if(division_cd.length() > 0){
		dataList.add(division_cd);
		sql += 	" INNER JOIN partition_category_mst  pcm ON pcm.category_cd = SM.category_cd  "+
				" INNER JOIN group_partition_mst gpm ON GPM.PARTITION_CD=PCM.PARTITION_CD and GPM.GROUP_CD = ? "+
				" INNER JOIN CODE_MST CM ON CM.CATEGORY = 'GROUP_CD' AND CM.CODE = GPM.GROUP_CD ";
	}
	
	// The closing WHERE of the inner subquery binds the academy. BM2 collects the book of the
	// class homework, the book of the user homework and the selected book, so a match sets
	// OBJ_EVENT. DT takes, for each book, the latest subject date among this class's homework from
	// the last 30 days.
	sql +=	"    WHERE AM.RAWID = ? "+
			" ) BM ON BM.RAWID = CB.BOOK_RAWID                          "+
			" LEFT JOIN (                                       "+
			" 	SELECT BM.RAWID                                 "+
			" 	FROM CLASS_HOMEWORK_TRX CH                  	"+
			" 	INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID      "+
			" 	INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL            "+
			" 	WHERE CH.RAWID = ?                                              "+
			" 	UNION ALL                                       "+
			" 	SELECT BM.RAWID                                 "+
			" 	FROM USER_HOMEWORK_TRX UH                  		"+
			" 	INNER JOIN CONTENTS_MST CM ON CM.RAWID = UH.CONTENTS_RAWID      "+
			" 	INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL            "+
			" 	WHERE UH.RAWID = ?                                              "+
			" 	UNION ALL                                       "+
			" 	SELECT RAWID					                "+
			" 	FROM BOOK_MST					                "+
			" 	WHERE RAWID = ?                                                 "+
			" ) BM2 ON BM2.RAWID = CB.BOOK_RAWID   		    "+
			
			
			" left join (SELECT max(subject_dt) subject_dt, bm.rawid                			"+
			" 			FROM USER_HOMEWORK_TRX CH                  				"+
			" 			INNER JOIN CONTENTS_MST CM ON CM.RAWID = CH.CONTENTS_RAWID 		"+
			" 			INNER JOIN BOOK_MST BM ON BM.BOOK_CD = CM.UNIT_LEVEL      		"+
                                        " where ch.CLASS_RAWID = "+
                                        " ? " +
                                        " AND CH.SUBJECT_DT >= (SYSDATE - 30) " +
                                        " group by bm.rawid) DT"+
			" ON DT.RAWID = CB.BOOK_RAWID                                               "+
			
			" WHERE CB.CLASS_RAWID = ? 	                            "+
			" AND TO_CHAR (SYSDATE, 'YYYY-MM-DD') BETWEEN CB.START_DT AND CB.END_DT     ";

	// With a study category, rows sort by name only. Without one, recently used books come first,
	// undated books use a fixed fallback value, and ties sort by name.
	if(study_cd.length() > 0){
		sql += 	"ORDER BY BM.BOOK_NAME "	;
	}else{
		sql += "ORDER BY NVL(DT.SUBJECT_DT,'2014-01-01') DESC, BM.BOOK_NAME ";		
	}
		
		// Example with both filters set: the binds are study_cd, division_cd, academy_rawid,
		// class_homework_rawid, user_homework_rawid, select_book, class_rawid and class_rawid, one
		// for each of the eight placeholders. Without either filter, only the last six are bound.
		// class_rawid is added twice, once for DT and once for CB.
		dataList.add(academy_rawid);
		dataList.add(class_homework_rawid);
		dataList.add(user_homework_rawid);
		dataList.add(select_book);
		dataList.add(class_rawid);
		dataList.add(class_rawid);

		rowset = das.select(null, sql, dataList);
		
	} catch (Exception e) {
		// The exception is only logged, and the caller receives whatever rowset holds at that
		// point.
		logger.error(e);
	}
	
	return rowset;
  }
}
