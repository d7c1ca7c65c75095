/*
 * Read-only user lookups that share the sql and das fields. One turns comma-separated user ids
 * into names shaped NAME[USER_ID]. The other lists a class's users, coloured by recent call
 * payments. Failures are logged and an empty list is returned.
 */
package com.garvetec.bizwork.common.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class UserManager {

	private String sql = "";
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(this.getClass());
	
	
	/**
	 * 넘어온 RAWID를 받아서 이름과 ID로 치환할 함수 
	 */
	public LinkedList getUsernameID(String user_rawid) {
		LinkedList rowset = new LinkedList();
		LinkedList<String> dataList = new LinkedList<String>();
		try {
			das  =new DAS3(AppConfig.getInstance().getDBName());

			// 쉼표로 구분된 RAWID마다 바인드 변수를 만든다
			StringBuilder placeholders = new StringBuilder();
			// A null argument leaves no placeholders, so the query becomes IN (NULL) and returns
			// no rows.
			if (user_rawid != null) {
				for (String key : user_rawid.split(",")) {
					placeholders.append(placeholders.length() == 0 ? "?" : ",?");
					dataList.add(key.trim());
				}
			}

			sql = "SELECT NAME||'['||USER_ID||']' NAME FROM USER_MST WHERE RAWID IN ("+(placeholders.length() == 0 ? "NULL" : placeholders.toString())+")";
			rowset = das.select(null,sql,dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}

	/**
	 * 수신가능한 USER List < 현재 Call, New App 모두 해당>
	 */
	public LinkedList getCallNewAppUserList( String class_rawid ) {
		LinkedList rowset = new LinkedList();
		LinkedList<String>  dataMap = new LinkedList<String>();
		try {
			das  =new DAS3(AppConfig.getInstance().getDBName());
			
			// The first branch gives IS_APP '#FFC341' to users with a paid, undeleted payment in
			// the last two months. The second does the same for unpaid payments in the last three
			// hours (1/8 of a day); all others get '#000000'. DISTINCT merges identical rows, so a
			// user coloured differently in the two branches still appears twice.
			sql =  "SELECT DISTINCT * "+
					"FROM ( "+
					"    SELECT RAWID, NAME, USER_ID, DECODE(UP_RAWID, NULL, '#000000', '#FFC341') IS_APP "+
					"    FROM ( "+
					"        SELECT UM.RAWID, UM.NAME, UM.USER_ID "+
					"        , MAX(UP.RAWID) OVER (PARTITION BY UP.USER_RAWID) UP_RAWID "+
					" "+
					"        FROM CLASS_USER_LINK_MST CU "+
					"        INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID "+
					"        LEFT JOIN CALL_USER_PAY_TRX UP ON UP.USER_RAWID = UM.RAWID "+
					"        AND UP.CREATE_DT > ADD_MONTHS(SYSDATE, -2) "+
					"        AND UP.DEL_YN = 'N' AND UP.PAY_YN = 'Y' "+
					"        WHERE CU.CLASS_RAWID = ? "+
					"    ) "+
					"    UNION ALL "+
					"    SELECT RAWID, NAME, USER_ID, DECODE(UP_RAWID, NULL, '#000000', '#FFC341') IS_APP "+
					"    FROM ( "+
					"        SELECT UM.RAWID, UM.NAME, UM.USER_ID "+
					"        , MAX(UP.RAWID) OVER (PARTITION BY UP.USER_RAWID) UP_RAWID "+
					" "+
					"        FROM CLASS_USER_LINK_MST CU "+
					"        INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID "+
					"        LEFT JOIN CALL_USER_PAY_TRX UP ON UP.USER_RAWID = UM.RAWID "+
					"        AND UP.CREATE_DT >= SYSDATE - (1/8) "+
					"        AND UP.DEL_YN = 'N' AND UP.PAY_YN = 'N' "+
					"        WHERE CU.CLASS_RAWID = ? "+
					"    ) "+	
					") "+
					"ORDER BY NAME ";
			
			// The same class id is bound twice, once for the CU.CLASS_RAWID placeholder in each
			// branch.
			dataMap.add(class_rawid);
			dataMap.add(class_rawid);
			
			rowset = das.select(null,sql,dataMap);
		} catch (Exception e) {
			logger.error(e);
		}
		return rowset;
	}
	
	
}
