/*
 * Reads rows from the CODE_MST table and builds month calendar rows from a date-generating query.
 * Both run through DAS3 against the database named by AppConfig. selectCodeMst binds its category
 * as a parameter and maps the rows to CodeMst objects. selectCalendar builds its SQL from year and
 * month request parameters and writes the first and last grid dates back onto the request. The das
 * field is replaced at the start of each query. Any exception is logged, not thrown, so callers
 * get an empty list or whatever rows were already fetched.
 */
package com.garvetec.bizwork.common.dao;

import com.garvetec.bizwork.board.model.CodeMst;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.DASAssistant;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class CodeMstDAO {
	
	private Logger log = Logger.getLogger(this.getClass());	
	/**
	 * Holds no state between calls. Each method assigns a fresh DAS3 before querying.
	 */
	private DAS3 das = null;
	
	/**
	 * Returns only rows with USE_YN = 'Y' for the given category, sorted by CODE_ORDER. If the
	 * query or the mapping fails, it returns an empty list.
	 */
	public ArrayList<CodeMst> selectCodeMst(String category) {
		ArrayList<CodeMst> areaList = new ArrayList<>();
		LinkedList dataList = new LinkedList();
		das = new DAS3(AppConfig.getInstance().getDBName());
		String sql = "SELECT RAWID, CATEGORY, CODE, NAME, CODE_ORDER, DESCRIPTION, USE_YN, DEFAULT_VALUE, CREATE_DT FROM CODE_MST WHERE USE_YN = 'Y' AND CATEGORY = ? ORDER BY CODE_ORDER ASC ";
		dataList.add(category);
		try {
			LinkedList rowset = das.select(null, sql, dataList);
			DASAssistant da = new DASAssistant(rowset);
			// DASAssistant turns the raw rowset into typed CodeMst objects.
			areaList = da.getList(CodeMst.class);
		} catch (Exception e) {
			log.error(e);
		}
		return areaList;
	}
	
	
	 /**
     * 일정 > 캘린더 
     */
    public LinkedList<Object> selectCalendar(String academy_rawid, HttpServletRequest req)
    {
        // Stays empty, and is returned as-is, when validation fails.
        LinkedList<Object> rowset = new LinkedList();
        LinkedList dataList = new LinkedList();

        StringBuffer query = new StringBuffer(32);
        

        // The year and month are concatenated into the SQL text, not bound as parameters, so the
        // digit check below must run before they are used.
        String year = CommonUtil.voidNull(req.getParameter("year"));
        String month = CommonUtil.voidNull(req.getParameter("month"));

        // 연도와 월은 숫자만 허용 (쿼리에 직접 들어감)
        if (!year.matches("\\d+") || !month.matches("\\d+")) {
            return rowset;
        }

        // For year 2024 and month 3 this gives "2024-3-01", the first day of the month.
        String setDt = year + "-" + month + "-01";

        try
        {
            das = new DAS3(AppConfig.getInstance().getDBName());

            query.append("\n\t\t          SELECT TO_CHAR (TMPDAY, 'YYYY-MM-DD') TMPDT, TO_CHAR (TMPDAY, 'DY') TMPDAY, ");
            query.append("\n\t\t                 TMPDATE, TO_CHAR (TMPDAY, 'YYYY-MM') TMPDAY2, TO_CHAR (TMPDAY, 'MM') MONTH, ");
            query.append("\n\t\t                 TO_CHAR (TMPDAY, 'DD') DAY, ");
            query.append("\n                       DECODE ( TO_CHAR (TMPDAY, 'YYYY-MM-DD'), TO_CHAR (SYSDATE, 'YYYY-MM-DD'),'Y','N') TODAY_YN, SETCSS ");
            query.append("\n\t\t            FROM ( ");
            // Fills the days before the 1st in the same week. If the 1st has day-of-week number 4,
            // LEVEL runs 1..3 and yields 1st-3, 1st-2 and 1st-1. The WHERE clause below skips this
            // part when the number is 1. These padding rows get the 'bmd_color' SETCSS.
            query.append("\n      SELECT TO_DATE ('" + setDt +"')-TO_CHAR (TO_DATE ('" + setDt + "'), 'd') + LEVEL TMPDAY, TO_CHAR(TO_DATE ('" + setDt +"')-TO_CHAR (TO_DATE ('" + setDt +"'), 'd') + LEVEL,'d') TMPDATE, 'bmd_color' SETCSS ");
            query.append("\n        FROM DUAL                     ");
            query.append("\n        WHERE TO_CHAR (TO_DATE ('" + setDt +"'), 'd') != 1        ");
            query.append("\n        CONNECT BY LEVEL < TO_CHAR (TO_DATE ('" + setDt +"'), 'd')        ");
			query.append("\n        UNION                                             ");
			// Generates every day of the month: LEVEL runs from 1 to the day number of LAST_DAY,
			// which is 31 for March.
			query.append("\n        SELECT TO_DATE ('" + setDt +"') + LEVEL - 1 TMPDAY,    TO_CHAR (TO_DATE ('" + setDt +"') + LEVEL - 1, 'd') TMPDATE, '' SETCSS   FROM DUAL  CONNECT BY LEVEL <= TO_CHAR (LAST_DAY (TO_DATE ('" + setDt +"')), 'dd')");
			query.append("\n        UNION                             ");
			// Pads after the last day up to day number 7. A last day numbered 5 adds two rows. The
			// WHERE clause drops this part when the last day is already 7.
			query.append("\n        SELECT  LAST_DAY('" + setDt +"') +LEVEL TMPDAY, TO_CHAR(LAST_DAY('" + setDt +"') +LEVEL,'D') TMPDATE, 'bmd_color' SETCSS FROM DUAL  ");
			query.append("\n        WHERE TO_CHAR(LAST_DAY('" + setDt +"'),'D') != 7                 ");
			query.append("\n        CONNECT BY LEVEL <= (7-TO_CHAR(LAST_DAY('" + setDt +"'),'D'))    ");
			query.append("\n                    ) A ");
			query.append("\n\t\t   ORDER BY TMPDT ");

            // Passes null parameters because all values are already inlined in the SQL.
            rowset = das.select(null, query.toString(), null);
            
            // The row keys are read in lowercase ("tmpdt"). If no rows come back, get(0) throws;
            // the exception is caught below and an empty list is returned without setting the
            // attributes.
            LinkedHashMap tempMap = (LinkedHashMap)rowset.get(0);
            req.setAttribute("SET_START", tempMap.get("tmpdt"));
            
            // SET_END is the last padded date, which is taken from the final row after ORDER BY
            // TMPDT.
            tempMap = (LinkedHashMap)rowset.get(rowset.size()-1);
            req.setAttribute("SET_END",tempMap.get("tmpdt"));
            

        }
        catch (java.lang.Exception e)
        {
            log.error(e);
        }

        // If the query succeeded but reading a row failed, the fetched rows are still returned.
        return rowset;
    }

}
