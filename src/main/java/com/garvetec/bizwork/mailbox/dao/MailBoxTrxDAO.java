package com.garvetec.bizwork.mailbox.dao;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.DASAssistant;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class MailBoxTrxDAO {
	private Logger log = Logger.getLogger(this.getClass());
	
	public int selectMainBoxTrxCount(int userRawid, String userType){
		int count = 0;
		LinkedList dataList = new LinkedList();
		String sql = "SELECT COUNT(RAWID) TOTAL_CNT FROM MAIL_BOX_TRX WHERE RECEIVER_RAWID = ? " +
				     "AND RECEIVER_TYPE_CD = ? AND CHECK_DT IS NULL ";
		dataList.add(userRawid);
		dataList.add(userType);
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		try {
			LinkedList rowset = das.select(null, sql, dataList);
			DASAssistant da = new DASAssistant((LinkedHashMap)rowset.get(0));
			count = da.getInteger("total_cnt");
		}catch(Exception e) {
			log.error(e);
		}
		return count;
	}
}
