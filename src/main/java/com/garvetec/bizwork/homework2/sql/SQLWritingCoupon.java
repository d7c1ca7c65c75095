/*
 * Reads an academy's remaining writing coupon counts through a new DAS3 built from AppConfig's
 * database name. Errors are logged and an empty list is returned.
 */
package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLWritingCoupon {

    Logger logger = Logger.getLogger(this.getClass());
    String sql = "";
    DAS3 das = null;
    
    public LinkedList<Object> getWritingCoupon(String academy_rawid) {
        LinkedList<Object> rowset = new LinkedList<>();
        LinkedList<String> dataList = new LinkedList<>();
        try {
			das = new DAS3(AppConfig.getInstance().getDBName());
            // NVL turns missing counts into 0. An academy with no row at all still gives an empty
            // list.
            sql = "SELECT NVL(BE_REMAIN_CNT, 0) BE_REMAIN_CNT, NVL(SMCALL_REMAIN_CNT, 0) SMCALL_REMAIN_CNT FROM WRITING_ACADEMY_MST WHERE ACADEMY_RAWID = ? ";
            dataList.add(academy_rawid);
            rowset = das.select(null, sql, dataList);

        } catch (Exception e) {
            logger.error(e);
        }
        return rowset;
    }

}
