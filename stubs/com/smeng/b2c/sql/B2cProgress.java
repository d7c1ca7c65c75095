/*
 * Stand-in for B2cProgress of the B2C book module, which cannot be had. It does for a B2C student what its
 * academy twin ajax/academy/sql/SQLBookSelectManage does for a class (getRightBookList2013, getBookList2013,
 * companyInfo), reading the student's own book links (USER_BOOK_LINK_MST) from the database.
 */
package com.smeng.b2c.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.session.SessionInfo;
import com.garvetec.core.util.CommonUtil;

import java.io.PrintWriter;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class B2cProgress {

	private String sql = "";
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(getClass());

	/**
	 * 학생이 지금 쓰는 교재 목록을 JSON(right_booklist)으로 쓴다
	 */
	public void getRightBookList_b2c(HttpServletRequest req, HttpServletResponse res, String user_rawid) {
		try {
			LinkedList<Object> rowset = getUserBookList(user_rawid);

			res.setContentType("text/text;charset=UTF-8");
			res.setCharacterEncoding("UTF-8");
			res.setHeader("Cache-control", "no-cache");

			JSONObject result = new JSONObject();
			JSONArray aList = new JSONArray();
			PrintWriter out = res.getWriter();

			for (int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				JSONObject obj = new JSONObject();
				obj.put("rawid", temp.get("rawid"));
				obj.put("study_type", temp.get("study_type"));
				obj.put("company_name", temp.get("company_name"));
				obj.put("company_cd", temp.get("company_cd"));
				obj.put("book_name", temp.get("book_name"));
				obj.put("level_cd", temp.get("level_cd"));
				obj.put("start_dt", temp.get("start_dt"));
				obj.put("end_dt", temp.get("end_dt"));
				obj.put("image_name", temp.get("book_image"));
				aList.add(obj);
			}

			result.put("right_booklist", aList);
			out.write(result.toString());
			out.close();
		} catch (Exception e) {
			logger.error(e);
		}
	}

	/**
	 * 로그인한 학생의 교재 목록(기간별 교재 화면)
	 */
	public LinkedList b2c_getBookList(HttpServletRequest req, HttpServletResponse res) {
		return getUserBookList(getUserRawid(req));
	}

	/**
	 * startMonth 부터 12개월 동안 달마다 로그인한 학생이 쓰는 출판사 수와 목록
	 */
	public LinkedList b2c_companyInfo(HttpServletRequest req, HttpServletResponse res) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		String startMonth = CommonUtil.objectNull(req.getParameter("startMonth"));

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT DISTINCT PM.NAME COMPANY_NAME, TO_CHAR(UB.START_DT, 'YYYY-MM') START_DT, TO_CHAR(UB.END_DT, 'YYYY-MM') END_DT \n" +
					"FROM USER_BOOK_LINK_MST UB \n" +
					"INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID \n" +
					"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = 'Y' \n" +
					"WHERE UB.USER_RAWID = ? \n" +
					"ORDER BY COMPANY_NAME \n";
			dataList.add(getUserRawid(req));
			LinkedList<Object> bookset = das.select(null, sql, dataList);

			Calendar cal = Calendar.getInstance();
			cal.set(Integer.parseInt(startMonth.substring(0, 4)), Integer.parseInt(startMonth.substring(5, 7)) - 1, 1);

			for (int m = 0; m < 12; m++) {
				String months = String.format("%1$tY-%1$tm", cal);
				String company_list = "";
				int company_count = 0;

				for (int i = 0; i < bookset.size(); i++) {
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) bookset.get(i);
					String company_name = temp.get("company_name").toString();
					if (temp.get("start_dt").toString().compareTo(months) <= 0 && temp.get("end_dt").toString().compareTo(months) >= 0
							&& ("," + company_list + ",").indexOf("," + company_name + ",") == -1) {
						company_list += (company_count == 0 ? "" : ",") + company_name;
						company_count++;
					}
				}

				LinkedHashMap<String, String> row = new LinkedHashMap<String, String>();
				row.put("months", months);
				row.put("company_count", Integer.toString(company_count));
				row.put("company_list", company_list);
				row.put("now_month", String.format("%1$tY-%1$tm", Calendar.getInstance()));
				rowset.add(row);

				cal.add(Calendar.MONTH, 1);
			}
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	private LinkedList<Object> getUserBookList(String user_rawid) {
		LinkedList<Object> rowset = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT BM.RAWID, CM.NAME STUDY_TYPE, PM.NAME COMPANY_NAME, PM.COMPANY_CD, BM.BOOK_NAME, BM.CW_LEVEL_CD LEVEL_CD, \n" +
					"TO_CHAR(UB.START_DT, 'YYYY-MM-DD') START_DT, TO_CHAR(UB.END_DT, 'YYYY-MM-DD') END_DT, \n" +
					"PM.COMPANY_CD || '_' || BM.SERIES_CD || '_' || BM.BOOK_CD || '.jpg' BOOK_IMAGE \n" +
					"FROM USER_BOOK_LINK_MST UB \n" +
					"INNER JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID AND BM.DEL_YN = ? \n" +
					"INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n" +
					"INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SM.CATEGORY_CD \n" +
					"INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n" +
					"WHERE UB.USER_RAWID = ? AND UB.END_DT > TO_CHAR(SYSDATE - 1, 'YYYY-MM-DD') \n" +
					"ORDER BY START_DT, BOOK_NAME \n";
			dataList.add("N");
			dataList.add("CATEGORY_CD");
			dataList.add(user_rawid);

			rowset = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}

		return rowset;
	}

	private String getUserRawid(HttpServletRequest req) {
		HttpSession session = req.getSession();
		SessionInfo sessionInfo = (SessionInfo) session.getAttribute("sessionInfo");

		if (sessionInfo != null) {
			return Integer.toString(sessionInfo.getUserRawid());
		}
		return CommonUtil.objectNull(session.getAttribute("rawid"));
	}
}
