/*
 * Builds JSON answers for a class-roster screen about paid publisher usage. For each coupon user
 * or monthly-cash user it reports the charged publishers that user will start using this month,
 * and how many of them go past three. The public check methods query the database through a DAS3
 * instance and read each user's current-month usage with getUserUsedInfo or getUserUsedInfo2013.
 * They then list the charged publishers the user has not used yet this month and turn the two
 * counts into overCount. Each result also carries a tutor_yn flag per user, a count_type chosen
 * from the academy's billing flags and the day, and a remaining coupon or cash count. Every method
 * opens a fresh DAS3 into the shared das field and writes its query into the shared sql field, so
 * any helper call overwrites the query text its caller held.
 */
package com.garvetec.bizwork.json.coupon.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;

import java.text.ParseException;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;

/**
 * The class holds no state between calls except das and sql, which every method reassigns before
 * use, so public checks can be called in any order on one instance.
 */
public class SQLCouponCheck {
	/**
	 * Replaced with a new DAS3 on the configured database at the start of every method, helpers
	 * included, so after a helper call it refers to the helper's instance.
	 */
	private DAS3 das = null;
	private Logger logger = Logger.getLogger(getClass());
	/**
	 * Query text shared by all methods; a caller must build its own query after any helper call,
	 * because getUserUsedInfo, checkUserTutorYn and the other helpers overwrite it.
	 */
	private String sql = "";

	/**
	 * 수정권한이 여부 쿠폰으로 체크
	 * @param academy_rawid
	 * @return
	 */
	public JSONObject checkModifyBookCoupon(String academy_rawid, String class_rawid, String book_list, String period_list) {
		// Result keys: remain_count always; when book_list is non-empty, also one entry per coupon
		// user of the class keyed by user rawid, plus count_type. Any exception is logged and
		// whatever has been put so far is returned.
		JSONObject jOBJ = new JSONObject();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			LinkedHashMap<String, LinkedHashMap<String, String>> book_period = new LinkedHashMap<String, LinkedHashMap<String, String>>();
			String[] arrBookList = null;
			String[] arrPeriodList = null;
			ServerTime st = new ServerTime();
			
			// Read before the book_list check so remain_count is present even when no books are
			// passed.
			int remain_count = getRemainCouponCount(academy_rawid);
			
			String now_dt = st.getCurrentPatternDate("yyyy-MM-dd");
			
			jOBJ.put("remain_count", remain_count);
			
			if(!book_list.equals("")) {
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedList<Object> rowset = null;
				
				// book_list and period_list are parallel comma lists: entry i of period_list is
				// "start~end" for book i, so period_list needs at least as many entries as
				// book_list or the index throws.
				arrBookList = book_list.split(",");
				arrPeriodList = period_list.split(",");
				
				String tempBookList = "";
				
				// 시작일, 끝일 저장
				for(int i = 0; i < arrBookList.length; i++) {
					// 해당 책의 사용시작일이 된 교재들만 검색 조건으로 사용한다.
					if(CommonUtil.compareDate(now_dt, arrPeriodList[i].split("~")[0]) == 0) {
						// Only books for which compareDate returns 0 for today against the period
						// start are kept; books "11,12,13" with only 12 and 13 kept give
						// tempBookList ",12,13", which is trimmed to "12,13" below.
						LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
						
						tempBookList = tempBookList + "," + arrBookList[i];
						
						temp.put("start_dt", arrPeriodList[i].split("~")[0]);
						temp.put("end_dt", arrPeriodList[i].split("~")[1]);
						book_period.put(arrBookList[i], temp);
					}
				}
				
				if(!tempBookList.equals("")) {
					// Drops the leading comma left by the prepend-style join.
					tempBookList = tempBookList.substring(1);
				}
				
				// Selects the class's users whose coupon is applied; binds go CP_APPLY_YN first,
				// then CLASS_RAWID, matching the two values added next.
				sql = "SELECT USER_RAWID FROM USER_COUPON_MST WHERE CP_APPLY_YN = ? AND USER_RAWID IN ( " + 
						"\t SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ? " + 
						") ";
			
				dataList.add("Y");
				dataList.add(class_rawid);
				
				rowset = das.select(null, sql, dataList);
				
				for(int i = 0; i < rowset.size(); i++) {
					LinkedList<Object> rowset2 = null;
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
					JSONObject tOBJ = new JSONObject();
					int usedCount = 0; 
					int overCount = 0; 
					
					// dataList is reused per user and must be emptied before this user's two
					// binds, since it still holds the roster values or the previous user's.
					dataList.clear();
					
					// Assumes getUserUsedInfo returns a row for the user; an empty list throws
					// here, and the method returns what it has built so far.
					LinkedHashMap<Object, Object> temp2 = (LinkedHashMap<Object, Object>) getUserUsedInfo(temp.get("user_rawid").toString()).get(0);
					
					tOBJ.put("user_info", temp2.get("user_name"));
					tOBJ.put("used_company_list", temp2.get("company_name_list"));
					usedCount = Integer.parseInt(temp2.get("used_count").toString());

					// 이번 달에 아직 사용하지 않은 과금 출판사 목록을 구한다.
					sql = "SELECT PM.COMPANY_CD, PM.NAME \n" + 
							" FROM BOOK_MST BM \n" + 
							" INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n" + 
							" INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' \n" + 
							" INNER JOIN ACADEMY_MST AM ON AM.RAWID = ? AND PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD \n" + 
							" WHERE BM.RAWID IN (" + CommonUtil.getCommaList(tempBookList.split(",")) + ") \n" + 
							" AND BM.COMPANY_CD NOT IN ( \n" +
							" \t SELECT COMPANY_CD FROM COUPON_MONTHLY_TOTAL_TRX \n" + 
							" \t WHERE USER_RAWID = ? AND CHECK_MONTH = TO_CHAR(SYSDATE, 'YYYYMM') \n" + 
							" ) \n" + 
							" GROUP BY PM.COMPANY_CD, PM.NAME ";

					// Binds AM.RAWID, then the user rawid for the NOT IN subquery; the query
					// returns one row per charged publisher (for the academy's organization type
					// and franchise) of the kept books that has no COUPON_MONTHLY_TOTAL_TRX row
					// for this user this month.
					dataList.add(academy_rawid);
					dataList.add(temp.get("user_rawid").toString());
					rowset2 = das.select(null, sql, dataList);
					
					String start_company_list = "";
					// Each row is a distinct publisher thanks to the GROUP BY, so the row count is
					// the number of publishers this user starts now.
					int startCount = 0;
					for(int j = 0; j < rowset2.size(); j++) {
						temp2 = (LinkedHashMap<Object, Object>) rowset2.get(j);
						start_company_list = start_company_list + "," + temp2.get("name");
						
						startCount++;
					}
					
					if(!start_company_list.equals("")) {
						start_company_list = start_company_list.substring(1);
					}
					
					// 출판사 3개를 넘는 개수를 초과 개수로 본다.
					if(usedCount > 3) {
						// Three publishers a month are free of extra count. With 2 used and 3 new,
						// 5 > 3 gives overCount 2. With 4 already used, every new one is over, so
						// 2 new gives 2. With 1 used and 2 new, it stays 0.
						overCount = startCount;
					} else if(usedCount + startCount > 3) {
						overCount = (usedCount + startCount) - 3;
					}
					
					tOBJ.put("start_company_list", start_company_list);
					tOBJ.put("overCount", overCount);
					
					// 튜터 유무 체크 
					tOBJ.put("tutor_yn", (checkUserTutorYn(temp.get("user_rawid").toString()) ? "Y" : "N"));
					
					// User entries sit at the top level beside remain_count and count_type, keyed
					// by the rawid object taken from the roster row.
					jOBJ.put(temp.get("user_rawid"), tOBJ);
				}
				
				// 카드 사용개수 월 초 체크
				if(!checkAcademyBillYn(academy_rawid)) {
					// count_type is NC when checkAcademyBillYn is false; otherwise it is BC while
					// getCurrentDate() returns 4 or less, and FC after that.
					jOBJ.put("count_type", "NC");	// 일반 카운트(사용자수)
				} else {
					if(st.getCurrentDate() <= 4) {
						jOBJ.put("count_type", "BC");	// 기사용 카운트
					} else {
						jOBJ.put("count_type", "FC");	// 전체 카운트
					}
						
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/**
	 * Same flow as checkModifyBookCoupon, with three differences. A book is kept when compareDate
	 * for today against its start is 0 or more and against its end is below 0. User details come
	 * from getUserUsedInfo2013 for this class and add user_name, user_id and class_name.
	 * start_company_list is joined with "  /  ".
	 */
	public JSONObject checkModifyBookCoupon2013(String academy_rawid, String class_rawid, String book_list, String period_list) {
		JSONObject jOBJ = new JSONObject();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			LinkedHashMap<String, LinkedHashMap<String, String>> book_period = new LinkedHashMap<String, LinkedHashMap<String, String>>();
			String[] arrBookList = null;
			String[] arrPeriodList = null;
			ServerTime st = new ServerTime();
			
			int remain_count = getRemainCouponCount(academy_rawid);
			
			String now_dt = st.getCurrentPatternDate("yyyy-MM-dd");
			
			jOBJ.put("remain_count", remain_count);
			
			if(!book_list.equals("")) {
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedList<Object> rowset = null;
				
				arrBookList = book_list.split(",");
				arrPeriodList = period_list.split(",");
				
				String tempBookList = "";
				
				// 시작일, 끝일 저장
				for(int i = 0; i < arrBookList.length; i++) {
					// 사용기간 안에 있는 교재들만 검색 조건으로 사용한다.
					String start_dt = arrPeriodList[i].split("~")[0];
					// Both halves are read for every book before the test, so an entry without "~"
					// throws even when that book would not be kept.
					String end_dt = arrPeriodList[i].split("~")[1];
					
					if(CommonUtil.compareDate(now_dt, start_dt) >=0 && CommonUtil.compareDate(now_dt, end_dt) < 0) {
						LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
						
						tempBookList = tempBookList + "," + arrBookList[i];
						
						temp.put("start_dt", arrPeriodList[i].split("~")[0]);
						temp.put("end_dt", arrPeriodList[i].split("~")[1]);
						book_period.put(arrBookList[i], temp);
					}
				}
				
				if(!tempBookList.equals("")) {
					tempBookList = tempBookList.substring(1);
				}
				
				sql = "SELECT USER_RAWID FROM USER_COUPON_MST WHERE CP_APPLY_YN = ? AND USER_RAWID IN ( " + 
						"\t SELECT USER_RAWID FROM CLASS_USER_LINK_MST WHERE CLASS_RAWID = ? " + 
						") ";
			
				dataList.add("Y");
				dataList.add(class_rawid);
				
				rowset = das.select(null, sql, dataList);
				
				for(int i = 0; i < rowset.size(); i++) {
					LinkedList<Object> rowset2 = null;
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
					JSONObject tOBJ = new JSONObject();
					int usedCount = 0; 
					int overCount = 0; 
					
					dataList.clear();
					
					// Passes class_rawid so the row also carries the class name; as in the base
					// version, the first row is read without a size check.
					LinkedHashMap<Object, Object> temp2 = (LinkedHashMap<Object, Object>) getUserUsedInfo2013(temp.get("user_rawid").toString(), class_rawid).get(0);
					
					tOBJ.put("user_info", temp2.get("user_name"));
					tOBJ.put("user_name", temp2.get("name"));
					tOBJ.put("user_id", temp2.get("user_id"));
					tOBJ.put("class_name", temp2.get("class_name"));
					tOBJ.put("used_company_list", temp2.get("company_name_list"));
					usedCount = Integer.parseInt(temp2.get("used_count").toString());

					// 이번 달에 아직 사용하지 않은 과금 출판사 목록을 구한다.
					sql = "SELECT PM.COMPANY_CD, PM.NAME \n" + 
							" FROM BOOK_MST BM \n" + 
							" INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n" + 
							" INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' \n" + 
							" INNER JOIN ACADEMY_MST AM ON AM.RAWID = ? AND PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD \n" + 
							" WHERE BM.RAWID IN (" + CommonUtil.getCommaList(tempBookList.split(",")) + ") \n" + 
							" AND BM.COMPANY_CD NOT IN ( \n" +
							" \t SELECT COMPANY_CD FROM COUPON_MONTHLY_TOTAL_TRX \n" + 
							" \t WHERE USER_RAWID = ? AND CHECK_MONTH = TO_CHAR(SYSDATE, 'YYYYMM') \n" + 
							" ) \n" + 
							" GROUP BY PM.COMPANY_CD, PM.NAME ";

					dataList.add(academy_rawid);
					dataList.add(temp.get("user_rawid").toString());
					rowset2 = das.select(null, sql, dataList);
					
					String start_company_list = "";
					int startCount = 0;
					for(int j = 0; j < rowset2.size(); j++) {
						temp2 = (LinkedHashMap<Object, Object>) rowset2.get(j);
						// Separator differs from the base method so the list matches the "  /  "
						// style of used_company_list from getUserUsedInfo2013.
						start_company_list = start_company_list + "  /  " + temp2.get("name");
						
						startCount++;
					}
					
					if(!start_company_list.equals("")) {
						start_company_list = start_company_list.substring(3);
					}
					
					// 출판사 3개를 넘는 개수를 초과 개수로 본다.
					if(usedCount > 3) {
						overCount = startCount;
					} else if(usedCount + startCount > 3) {
						overCount = (usedCount + startCount) - 3;
					}
					
					tOBJ.put("start_company_list", start_company_list);
					tOBJ.put("overCount", overCount);
					
					// 튜터 유무 체크 
					tOBJ.put("tutor_yn", (checkUserTutorYn(temp.get("user_rawid").toString()) ? "Y" : "N"));
					
					jOBJ.put(temp.get("user_rawid"), tOBJ);
				}
				
				// 카드 사용개수 월 초 체크
				if(!checkAcademyBillYn(academy_rawid)) {
					jOBJ.put("count_type", "NC");	// 일반 카운트(사용자수)
				} else {
					if(st.getCurrentDate() <= 4) {
						jOBJ.put("count_type", "BC");	// 기사용 카운트
					} else {
						jOBJ.put("count_type", "FC");	// 전체 카운트
					}	
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/**
	 * 수정권한 여부 캐시로 체크
	 * @param academy_rawid
	 * @return
	 */
	public JSONObject checkModifyBookCash(String academy_rawid, String class_rawid, String book_list, String period_list) {
		// Cash counterpart of checkModifyBookCoupon: when book_list is empty the result is an
		// empty object, because remain_count is only filled inside the book branch. Users come
		// from getCashUseUser, and each user's counts are built by companyUseInfo.
		JSONObject jOBJ = new JSONObject();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			LinkedHashMap<String, LinkedHashMap<String, String>> book_period = new LinkedHashMap<String, LinkedHashMap<String, String>>();
			String[] arrBookList = null;
			String[] arrPeriodList = null;
			ServerTime st = new ServerTime();
			
			// A separate instance answers the free-cash lookup, so its das and sql writes stay off
			// this object.
			SQLCouponCheck couponChk = new SQLCouponCheck();
			String now_dt = st.getCurrentPatternDate("yyyy-MM-dd");
			
			if(!book_list.equals("")) {
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedList<Object> rowset = null;

				// A null result from a failed lookup makes the size() call below throw, which
				// lands in the catch.
				rowset = getRemainCashCountAndTopprice(academy_rawid);
				
				int remainCash = 0;
				int top_price = 0;
				
				if(rowset.size() != 0){
					// remain_count is the row's remain_cash plus free cash from
					// getRemainCashCount, which filters by a different business-type property than
					// this row.
					remainCash=Integer.parseInt(((LinkedHashMap)rowset.get(0)).get("remain_cash").toString())+couponChk.getRemainCashCount(academy_rawid, "freecash");
					// Integer division by 10: a tot_price of 25000 gives 2500, and 25 gives 2.
					top_price = Integer.parseInt(((LinkedHashMap) rowset.get(0)).get("tot_price").toString())/10;
				}
				
				jOBJ.put("remain_count", remainCash);
				
				arrBookList = book_list.split(",");
				arrPeriodList = period_list.split(",");
				
				String tempBookList = "";
				
				// 시작일, 끝일 저장
				for(int i = 0; i < arrBookList.length; i++) {
					// 해당 책의 사용시작일이 된 교재들만 검색 조건으로 사용한다.
					if(CommonUtil.compareDate(now_dt, arrPeriodList[i].split("~")[0]) == 0) {
						LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
						
						tempBookList = tempBookList + "," + arrBookList[i];
						
						temp.put("start_dt", arrPeriodList[i].split("~")[0]);
						temp.put("end_dt", arrPeriodList[i].split("~")[1]);
						book_period.put(arrBookList[i], temp);
					}
				}
				
				if(!tempBookList.equals("")) {
					tempBookList = tempBookList.substring(1);
				}
				
				//List에 사용할 키와 값 저장.
				dataList.add(academy_rawid);
				// Four binds in the order getCashUseUser's placeholders expect: the user's
				// academy, the monthly transaction's academy, status "01", then the class.
				dataList.add(academy_rawid);
				dataList.add("01");
				dataList.add(class_rawid);
				rowset = das.select(null, getCashUseUser(), dataList);
				
				for(int i = 0; i < rowset.size(); i++) {
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
					JSONObject tOBJ = new JSONObject();
					LinkedList<Object> row = new LinkedList<Object>();

					dataList.clear();
					// Unlike the coupon versions, the size check below skips a user without a
					// usage row instead of failing the whole call.
					row = getUserUsedInfo(temp.get("user_rawid").toString());
					
					if(row.size() > 0){
						LinkedHashMap<Object, Object> temp2 = (LinkedHashMap<Object, Object>) row.get(0);
						
						tOBJ.put("user_info", temp2.get("user_name"));
						tOBJ.put("used_company_list", temp2.get("company_name_list"));
						tOBJ.put("top_price", top_price);
						tOBJ.put("user_rawid", temp.get("user_rawid").toString());
						
						// These two binds feed getCompanyInfo's AM.RAWID and the user in its NOT
						// IN subquery; dataList was cleared above, so no roster values remain.
						dataList.add(academy_rawid);
						dataList.add(temp.get("user_rawid").toString());
						
						tOBJ.put("tutor_yn", (checkUserTutorYn(temp.get("user_rawid").toString()) ? "Y" : "N"));
						
						// getCompanyInfo splices tempBookList into its IN list, and companyUseInfo
						// writes start_company_list and overCount onto tOBJ before it is stored.
						jOBJ.put(temp.get("user_rawid"), companyUseInfo(tOBJ, temp2, das.select(null, getCompanyInfo(tempBookList), dataList),top_price));
					}
				}
				
				// NC only when checkAcademyCashBillYn is false and the configured organization
				// type is "SR"; every other case goes through the day-of-month check.
				if(!checkAcademyCashBillYn(academy_rawid) && AppConfig.getInstance().getProperty("custom.organizationtypecd").equals("SR")){
					jOBJ.put("count_type", "NC");	// 일반 카운트(사용자수)
				}else{
					if(st.getCurrentDate() <= 4) {
						jOBJ.put("count_type", "BC");	// 기사용 카운트
					} else {
						jOBJ.put("count_type", "FC");	// 전체 카운트
					}	
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/**
	 * Like checkModifyBookCash, but users come from getCashUseUser2013 (statuses 01, 02 and 09),
	 * details from getUserUsedInfo2013 for this class, and counts from companyUseInfo2013.
	 */
	public JSONObject checkModifyBookCash2013(String academy_rawid, String class_rawid, String book_list, String period_list) {
		JSONObject jOBJ = new JSONObject();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			LinkedHashMap<String, LinkedHashMap<String, String>> book_period = new LinkedHashMap<String, LinkedHashMap<String, String>>();
			String[] arrBookList = null;
			String[] arrPeriodList = null;
			ServerTime st = new ServerTime();
			
			SQLCouponCheck couponChk = new SQLCouponCheck();
			String now_dt = st.getCurrentPatternDate("yyyy-MM-dd");
			
			if(!book_list.equals("")) {
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedList<Object> rowset = null;

				rowset = getRemainCashCountAndTopprice(academy_rawid);
				
				int remainCash = 0;
				int top_price = 0;
				
				if(rowset.size() != 0){
					remainCash=Integer.parseInt(((LinkedHashMap)rowset.get(0)).get("remain_cash").toString())+couponChk.getRemainCashCount(academy_rawid, "freecash");
					top_price = Integer.parseInt(((LinkedHashMap) rowset.get(0)).get("tot_price").toString())/10;
				}
				
				jOBJ.put("remain_count", remainCash);
				
				arrBookList = book_list.split(",");
				arrPeriodList = period_list.split(",");
				
				String tempBookList = "";
				
				// 시작일, 끝일 저장
				for(int i = 0; i < arrBookList.length; i++) {
					String start_dt = arrPeriodList[i].split("~")[0];
					String end_dt = arrPeriodList[i].split("~")[1];
					
					if(CommonUtil.compareDate(now_dt, start_dt) <= 0 && CommonUtil.compareDate(now_dt, end_dt) < 0) {
						LinkedHashMap<String, String> temp = new LinkedHashMap<String, String>();
						
						tempBookList = tempBookList + "," + arrBookList[i];
						
						temp.put("start_dt", arrPeriodList[i].split("~")[0]);
						temp.put("end_dt", arrPeriodList[i].split("~")[1]);
						book_period.put(arrBookList[i], temp);
					}
				}
				
				if(!tempBookList.equals("")) {
					tempBookList = tempBookList.substring(1);
				}
				
				//List에 사용할 키와 값 저장.
				dataList.add(academy_rawid);
				// Five binds for getCashUseUser2013: four academy placeholders (user academy, the
				// two stop subqueries, the transaction academy), then the class.
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(academy_rawid);
				dataList.add(class_rawid);
				rowset = das.select(null, getCashUseUser2013(), dataList);
				
				for(int i = 0; i < rowset.size(); i++) {
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
					JSONObject tOBJ = new JSONObject();
					LinkedList<Object> row = new LinkedList<Object>();

					dataList.clear();
					row = getUserUsedInfo2013(temp.get("user_rawid").toString(),class_rawid);
					
					if(row.size() > 0){
						LinkedHashMap<Object, Object> temp2 = (LinkedHashMap<Object, Object>) row.get(0);
						
						tOBJ.put("user_info", temp2.get("user_name"));
						tOBJ.put("user_name", temp2.get("name"));
						tOBJ.put("user_id", temp2.get("user_id"));
						tOBJ.put("class_name", temp2.get("class_name"));
						tOBJ.put("used_company_list", temp2.get("company_name_list"));
						tOBJ.put("top_price", top_price);
						tOBJ.put("user_rawid", temp.get("user_rawid").toString());
						
						dataList.add(academy_rawid);
						dataList.add(temp.get("user_rawid").toString());
						
						tOBJ.put("tutor_yn", (checkUserTutorYn(temp.get("user_rawid").toString()) ? "Y" : "N"));
						
						jOBJ.put(temp.get("user_rawid"), companyUseInfo2013(tOBJ, temp2, das.select(null, getCompanyInfo(tempBookList), dataList),top_price));
					}
				}
				
				if(!checkAcademyCashBillYn(academy_rawid) && AppConfig.getInstance().getProperty("custom.organizationtypecd").equals("SR")){
					jOBJ.put("count_type", "NC");	// 일반 카운트(사용자수)
				}else{
					if(st.getCurrentDate() <= 4) {
						jOBJ.put("count_type", "BC");	// 기사용 카운트
					} else {
						jOBJ.put("count_type", "FC");	// 전체 카운트
					}	
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/**
	 * Shared tail of checkModifyBookCash: it joins the publisher names in rowset2 with commas,
	 * counts them, applies the over-three rule against temp2's used_count, and writes both onto
	 * tOBJ, which is also returned. used_count must be read before the loop, because temp2 is
	 * reassigned to each publisher row inside it.
	 */
	protected JSONObject companyUseInfo(JSONObject tOBJ,LinkedHashMap<Object, Object> temp2, LinkedList<Object> rowset2, int top_price){
		String start_company_list = "";
		int startCount = 0;
		int usedCount = Integer.parseInt(temp2.get("used_count").toString());
		int overCount = 0; 
		
		for(int j = 0; j < rowset2.size(); j++) {
			temp2 = (LinkedHashMap<Object, Object>) rowset2.get(j);
			start_company_list = start_company_list + "," + temp2.get("name");
			
			startCount++;
		}
		
		if(!start_company_list.equals("")) {
			start_company_list = start_company_list.substring(1);
		}
		
		if(usedCount > 3){
			overCount = startCount;
		}else if(usedCount + startCount > 3){
			overCount = (usedCount + startCount) - 3;
		} 
		
		tOBJ.put("start_company_list", start_company_list);
		tOBJ.put("overCount", overCount);
		
		return tOBJ;
	}
	
	/**
	 * Same as companyUseInfo, except the names are joined with "  /  ".
	 */
	protected JSONObject companyUseInfo2013(JSONObject tOBJ,LinkedHashMap<Object, Object> temp2, LinkedList<Object> rowset2, int top_price){
		String start_company_list = "";
		int startCount = 0;
		int usedCount = Integer.parseInt(temp2.get("used_count").toString());
		int overCount = 0; 
		
		for(int j = 0; j < rowset2.size(); j++) {
			temp2 = (LinkedHashMap<Object, Object>) rowset2.get(j);
			start_company_list = start_company_list + "  /  " + temp2.get("name");
			
			startCount++;
		}
		
		if(!start_company_list.equals("")) {
			start_company_list = start_company_list.substring(3);
		}
		
		if(usedCount > 3){
			overCount = startCount;
		}else if(usedCount + startCount > 3){
			overCount = (usedCount + startCount) - 3;
		} 
		
		tOBJ.put("start_company_list", start_company_list);
		tOBJ.put("overCount", overCount);
		
		return tOBJ;
	}

	/**
	 * 사용자별 이번 달 출판사 사용 개수와 초과 개수를 구한다.
	 * @param academy_rawid
	 * @param class_rawid
	 * @param user_list
	 * @return
	 */
	public JSONObject checkModifyUserUseCoupon(String academy_rawid, String class_rawid, String user_list) {
		// Takes explicit user rawids instead of a whole class and keeps those with an applied
		// coupon. It counts charged publishers among the class's books whose link period covers
		// today. Result: one entry per user, then count_type and remain_count.
		JSONObject jOBJ = new JSONObject();
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// bindInList runs while the string is built, so the user values enter dataList before
			// "Y", matching IN (...) before CP_APPLY_YN; "5,7" becomes "?,?" with binds 5, 7, Y.
			sql = "SELECT USER_RAWID FROM USER_COUPON_MST \n" + 
					"WHERE USER_RAWID IN ("+bindInList(user_list, dataList)+") AND CP_APPLY_YN = ?\n";
			
			dataList.add("Y");
			rowset = das.select(null, sql, dataList);
			
			for(int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				JSONObject tOBJ = new JSONObject();
				// Starts as "0" so the NOT IN list has an entry even for a user with no publisher
				// used this month; it is replaced by the user's code list when that list is
				// non-empty.
				String except_list = "0";
				int usedCount = 0;
				
				LinkedList<Object> rowset2 = getUserUsedInfo(temp.get("user_rawid").toString());
				LinkedHashMap<Object, Object> temp1 = (LinkedHashMap<Object, Object>) rowset2.get(0);
				
				tOBJ.put("user_info", temp1.get("user_name"));
				tOBJ.put("used_company_list", temp1.get("company_name_list"));
				
				// company_cd_list holds this month's used publisher codes, sorted and comma-joined
				// by getUserUsedInfo, and is spliced into NOT IN through getCommaList.
				if(!temp1.get("company_cd_list").equals("")) {
					except_list = temp1.get("company_cd_list").toString();
				}
				usedCount = Integer.parseInt(temp1.get("used_count").toString());
				
				sql = "SELECT PM.COMPANY_CD, PM.NAME FROM CLASS_BOOK_LINK_MST CB \n" + 
				    "INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n" + 
				    "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n" +
				    "INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' \n" +
				    "INNER JOIN ACADEMY_MST AM ON AM.RAWID = ? AND PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD \n" + 
				    "WHERE CB.CLASS_RAWID = ? " +
				    "AND to_char(CB.START_DT, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND \n" + 
				    "to_char(CB.END_DT, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND PM.COMPANY_CD NOT IN (" + CommonUtil.getCommaList(except_list.split(",")) + ") \n" + 
				    "GROUP BY PM.COMPANY_CD, PM.NAME \n";

				// Cleared so that only this user's academy and class binds remain for the
				// publisher query.
				dataList.clear();
				dataList.add(academy_rawid);
				dataList.add(class_rawid);
				rowset2 = das.select(null, sql, dataList);
				
				String start_company_list = "";
				int startCount = 0; 
				int overCount = 0; 
				
				for(int j = 0; j < rowset2.size(); j++) {
					temp1 = (LinkedHashMap<Object, Object>) rowset2.get(j);
					start_company_list = start_company_list + "," + temp1.get("name");
					
					except_list = except_list + "," + temp1.get("company_cd");
					
					startCount++;
				}
				
				if(!start_company_list.equals("")) {
					start_company_list = start_company_list.substring(1);
				}
				
				if(usedCount > 3){
					overCount = startCount;
				}else if(usedCount + startCount > 3){
					overCount = (usedCount + startCount) - 3;
				}
				
				tOBJ.put("start_company_list", start_company_list);
				tOBJ.put("overCount", overCount);
				
				// 튜터 유무 체크 
				tOBJ.put("tutor_yn", (checkUserTutorYn(temp.get("user_rawid").toString()) ? "Y" : "N"));
				
				jOBJ.put(temp.get("user_rawid"), tOBJ);
			}
			
			ServerTime st = new ServerTime();
			
			// 카드 사용개수 월 초 체크
			if(!checkAcademyBillYn(academy_rawid)) {
				jOBJ.put("count_type", "NC");	// 일반 카운트(사용자수)
			} else {
				if(st.getCurrentDate() <= 4) {
					jOBJ.put("count_type", "BC");	// 기사용 카운트
				} else {
					jOBJ.put("count_type", "FC");	// 전체 카운트
				}
			}
			
			// remain_count is added last, after the user entries and count_type.
			jOBJ.put("remain_count", getRemainCouponCount(academy_rawid));
		} catch (Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/**
	 * Same as checkModifyUserUseCoupon, but usage rows come from getUserUsedInfo2013 with this
	 * class, which adds user_name, user_id and class_name to each entry.
	 */
	public JSONObject checkModifyUserUseCoupon2013(String academy_rawid, String class_rawid, String user_list) {
		JSONObject jOBJ = new JSONObject();
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			sql = "SELECT USER_RAWID FROM USER_COUPON_MST \n" + 
					"WHERE USER_RAWID IN ("+bindInList(user_list, dataList)+") AND CP_APPLY_YN = ?\n";
			
			dataList.add("Y");
			rowset = das.select(null, sql, dataList);
			
			for(int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				JSONObject tOBJ = new JSONObject();
				String except_list = "0";
				int usedCount = 0;
				
				LinkedList<Object> rowset2 = getUserUsedInfo2013(temp.get("user_rawid").toString(),class_rawid);
				LinkedHashMap<Object, Object> temp1 = (LinkedHashMap<Object, Object>) rowset2.get(0);
				
				tOBJ.put("user_info", temp1.get("user_name"));
				tOBJ.put("user_name", temp1.get("name"));
				tOBJ.put("user_id", temp1.get("user_id"));
				tOBJ.put("class_name", temp1.get("class_name"));
				tOBJ.put("used_company_list", temp1.get("company_name_list"));
				
				if(!temp1.get("company_cd_list").equals("")) {
					except_list = temp1.get("company_cd_list").toString();
				}
				usedCount = Integer.parseInt(temp1.get("used_count").toString());
				
				sql = "SELECT PM.COMPANY_CD, PM.NAME FROM CLASS_BOOK_LINK_MST CB \n" + 
				    "INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n" + 
				    "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n" +
				    "INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' \n" +
				    "INNER JOIN ACADEMY_MST AM ON AM.RAWID = ? AND PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD \n" + 
				    "WHERE CB.CLASS_RAWID = ? " +
				    "AND to_char(CB.START_DT, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND \n" + 
				    "to_char(CB.END_DT, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND PM.COMPANY_CD NOT IN (" + CommonUtil.getCommaList(except_list.split(",")) + ") \n" + 
				    "GROUP BY PM.COMPANY_CD, PM.NAME \n";

				dataList.clear();
				dataList.add(academy_rawid);
				dataList.add(class_rawid);
				rowset2 = das.select(null, sql, dataList);
				
				String start_company_list = "";
				int startCount = 0; 
				int overCount = 0; 
				
				for(int j = 0; j < rowset2.size(); j++) {
					temp1 = (LinkedHashMap<Object, Object>) rowset2.get(j);
					start_company_list = start_company_list + "," + temp1.get("name");
					
					except_list = except_list + "," + temp1.get("company_cd");
					
					startCount++;
				}
				
				if(!start_company_list.equals("")) {
					start_company_list = start_company_list.substring(1);
				}
				
				if(usedCount > 3){
					overCount = startCount;
				}else if(usedCount + startCount > 3){
					overCount = (usedCount + startCount) - 3;
				}
				
				tOBJ.put("start_company_list", start_company_list);
				tOBJ.put("overCount", overCount);
				
				// 튜터 유무 체크 
				tOBJ.put("tutor_yn", (checkUserTutorYn(temp.get("user_rawid").toString()) ? "Y" : "N"));
				
				jOBJ.put(temp.get("user_rawid"), tOBJ);
			}
			
			ServerTime st = new ServerTime();
			
			// 카드 사용개수 월 초 체크
			if(!checkAcademyBillYn(academy_rawid)) {
				jOBJ.put("count_type", "NC");	// 일반 카운트(사용자수)
			} else {
				if(st.getCurrentDate() <= 4) {
					jOBJ.put("count_type", "BC");	// 기사용 카운트
				} else {
					jOBJ.put("count_type", "FC");	// 전체 카운트
				}
			}
			
			jOBJ.put("remain_count", getRemainCouponCount(academy_rawid));
		} catch (Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
	}

	/**
	 * Cash version of the per-user check: it keeps users from user_list whose monthly plan status
	 * is 01, then counts publishers as the coupon version does. After the loop it adds
	 * remain_count as remaining plus free cash, top_price, and a cash-based count_type.
	 */
	public JSONObject checkModifyUserUseCash(String academy_rawid, String class_rawid, String user_list) {
		JSONObject jOBJ = new JSONObject();
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = null;

		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			// CASE order decides the status: '03' with no apply date, '06' when the stop date is
			// on or before today, '02' when the apply date is ahead, and '01' once applied; only
			// '01' rows survive the outer filter.
			sql = "SELECT USER_RAWID FROM (SELECT CASE WHEN UT.APPLY_DT IS NULL THEN '03' WHEN UT.STOP_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD')  THEN '06' WHEN UT.APPLY_DT > SYSDATE  THEN '02'  WHEN UT.APPLY_DT <= SYSDATE   THEN '01' END AS USE_STATUS, UM.USER_RAWID FROM USER_MONTH_MST UM INNER JOIN USER_MONTH_TRX UT ON UT.RAWID = UM.USER_MONTH_TRX_RAWID WHERE UM.USER_RAWID IN ("+bindInList(user_list, dataList)+") ) WHERE USE_STATUS = 01 \n";

			rowset = das.select(null, sql, dataList);
			
			for(int i = 0; i < rowset.size(); i++) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(i);
				JSONObject tOBJ = new JSONObject();
				String except_list = "0";
				int usedCount = 0;
				
				LinkedList<Object> rowset2 = getUserUsedInfo2013(temp.get("user_rawid").toString(),class_rawid);
				LinkedHashMap<Object, Object> temp1 = (LinkedHashMap<Object, Object>) rowset2.get(0);
				
				tOBJ.put("user_info", temp1.get("user_name"));
				tOBJ.put("user_name", temp1.get("name"));
				tOBJ.put("user_id", temp1.get("user_id"));
				tOBJ.put("class_name", temp1.get("class_name"));
				tOBJ.put("used_company_list", temp1.get("company_name_list"));
				
				if(!temp1.get("company_cd_list").equals("")) {
					except_list = temp1.get("company_cd_list").toString();
				}
				usedCount = Integer.parseInt(temp1.get("used_count").toString());
				
				sql = "SELECT PM.COMPANY_CD, PM.NAME FROM CLASS_BOOK_LINK_MST CB \n" + 
				    "INNER JOIN BOOK_MST BM ON BM.RAWID = CB.BOOK_RAWID \n" + 
				    "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n" +
				    "INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' \n" +
				    "INNER JOIN ACADEMY_MST AM ON AM.RAWID = ? AND PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD \n" + 
				    "WHERE CB.CLASS_RAWID = ? " +
				    "AND to_char(CB.START_DT, 'YYYY-MM-DD') <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND \n" + 
				    "to_char(CB.END_DT, 'YYYY-MM-DD') >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND PM.COMPANY_CD NOT IN (" + CommonUtil.getCommaList(except_list.split(",")) + ") \n" + 
				    "GROUP BY PM.COMPANY_CD, PM.NAME \n";

				dataList.clear();
				dataList.add(academy_rawid);
				dataList.add(class_rawid);
				rowset2 = das.select(null, sql, dataList);
				
				String start_company_list = "";
				int startCount = 0; 
				int overCount = 0; 
				
				for(int j = 0; j < rowset2.size(); j++) {
					temp1 = (LinkedHashMap<Object, Object>) rowset2.get(j);
					start_company_list = start_company_list + "," + temp1.get("name");
					
					except_list = except_list + "," + temp1.get("company_cd");
					
					startCount++;
				}
				
				if(!start_company_list.equals("")) {
					start_company_list = start_company_list.substring(1);
				}
				
				if(usedCount > 3){
					overCount = startCount;
				}else if(usedCount + startCount > 3){
					overCount = (usedCount + startCount) - 3;
				}
				
				tOBJ.put("start_company_list", start_company_list);
				tOBJ.put("overCount", overCount);
				
				// 튜터 유무 체크 
				tOBJ.put("tutor_yn", (checkUserTutorYn(temp.get("user_rawid").toString()) ? "Y" : "N"));
				
				jOBJ.put(temp.get("user_rawid"), tOBJ);
			}
			
			int remainCash = 0;
			int totalCash = 0;
			int top_price = 0;
			int free_cash = 0;
			
			// Unlike the book checks, free cash is taken from the same row as remain_cash, so both
			// use the cash.business_type property.
			LinkedList<Object> rowset_remain = getRemainCashCountAndTopprice(academy_rawid);
			if(rowset_remain.size() != 0){
				LinkedHashMap<Object, Object> dataMap = new LinkedHashMap<Object, Object>();
				
				dataMap=(LinkedHashMap<Object, Object>)rowset_remain.get(0);
				remainCash=Integer.parseInt(dataMap.get("remain_cash").toString());
				free_cash=Integer.parseInt(dataMap.get("free_cash").toString());
				totalCash=remainCash+free_cash;
				top_price = Integer.parseInt(dataMap.get("tot_price").toString())/10;
			}
			
			jOBJ.put("remain_count", totalCash);
			jOBJ.put("top_price", top_price);
			
			ServerTime st = new ServerTime();
			
			// 카드 사용개수 월 초 체크
			if(!checkAcademyCashBillYn(academy_rawid) && AppConfig.getInstance().getProperty("custom.organizationtypecd").equals("SR")){
				jOBJ.put("count_type", "NC");	// 일반 카운트(사용자수)
			}else{
				if(st.getCurrentDate() <= 4) {
					jOBJ.put("count_type", "BC");	// 기사용 카운트
				} else {
					jOBJ.put("count_type", "FC");	// 전체 카운트
				}	
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
		return jOBJ;
	}

	/**
	 * 선택된 쿠폰 사용자 관련 교재들의 쿠폰 사용여부 체크
	 * @param user_list
	 * @param book_list
	 * @return
	 */
	public JSONObject checkUseCoupon(String user_list, String book_list, String period_list, String academy_rawid) {
		// Returns RESULT_CODE 2 when no user in user_list has an applied coupon of the configured
		// type at this academy. Otherwise, for each user, it walks every selectable publisher of
		// book_list not used this month and takes those whose book starts today.
		JSONObject jOBJ = new JSONObject();
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			// The three fixed binds go in before bindInList appends the users, matching
			// CP_APPLY_YN, ACADEMY_RAWID, COUPON_TYPE and then the IN list.
			dataList.add("Y");
			dataList.add(academy_rawid);
			dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
			
			sql = "SELECT USER_RAWID FROM USER_COUPON_MST WHERE CP_APPLY_YN = ? AND ACADEMY_RAWID = ? AND COUPON_TYPE = ? AND USER_RAWID IN (" + bindInList(user_list, dataList) + ") ";
			
			rowset = das.select(null, sql, dataList);
			
			if(rowset.size() == 0) {
				jOBJ.put("RESULT_CODE", "2");
			} else {
				jOBJ.put("RESULT_CODE", "1");
				
				String[] bookList = book_list.split(",");
				String[] periodList = period_list.split(",");
				ServerTime st = new ServerTime();
				String nowDate = st.getCurrentPatternDate("yyyy-MM-dd");

				LinkedHashMap<String, String> book_period = new LinkedHashMap<String, String>();
				
				// Maps each book rawid to its "start~end" period so publisher rows can be looked
				// up by BM.RAWID; a repeated book id keeps the last period given.
				for(int i = 0; i < bookList.length; i++) {
					book_period.put(bookList[i], periodList[i]);
				}
				
				for(int i = 0; i < rowset.size(); i++) {
					String userRawid = ((LinkedHashMap<Object, Object>) rowset.get(i)).get("user_rawid").toString();
					LinkedList<Object> rowset2 = getUserUsedInfo(userRawid);
					LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset2.get(0);
					JSONObject tOBJ = new JSONObject();
					int usedCount = 0;

					tOBJ.put("user_info", temp.get("user_name"));
					tOBJ.put("used_company_list", temp.get("company_name_list"));
					usedCount = Integer.parseInt(temp.get("used_count").toString());
					
					String exceptStr = temp.get("company_cd_list").toString();
					String exceptList = CommonUtil.getCommaList(temp.get("company_cd_list").toString().split(","));
					String startList = "";
					
					if(exceptList.equals("''")) {
						// Oracle treats an empty quoted literal as NULL, and NOT IN against NULL
						// matches no row, so a quoted space keeps the filter from dropping every
						// publisher for a user with nothing used.
						exceptList = "' '";
					}
					
					dataList.clear();
					// "Y" binds PM.SELECT_YN; bindInList then appends the book ids for the IN list
					// in the order they appear.
					dataList.add("Y");
					
					sql = "SELECT BM.RAWID, PM.COMPANY_CD, PM.NAME " + 
						  "FROM BOOK_MST BM " + 
						  "INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = ? " +
						  "WHERE BM.RAWID IN (" + bindInList(book_list, dataList) + ") AND PM.COMPANY_CD NOT IN (" + exceptList + ") ORDER BY PM.COMPANY_CD ";
					
					rowset2 = das.select(null, sql, dataList);
					
					// Rows are ordered by company code, and exceptStr grows with each taken code,
					// so a publisher reached through several books starting today is counted once.
					for(int j = 0; j < rowset2.size(); j++) {
						LinkedHashMap<Object, Object> temp2 = (LinkedHashMap<Object, Object>) rowset2.get(j);
						
						if(exceptStr.indexOf(temp2.get("company_cd").toString()) == -1
								&& CommonUtil.compareDate(nowDate, book_period.get(temp2.get("rawid").toString()).split("~")[0]) == 0) {
							exceptStr += "," + temp2.get("company_cd");
							startList += "," + temp2.get("name");
						}
					}

					if(!startList.equals("")) {
						startList = startList.substring(1);
						
						tOBJ.put("start_company_list", startList);
						// The count comes from the joined names: "A,B" gives 2.
						int startCount = startList.split(",").length;
						
						if(usedCount > 3) {
							tOBJ.put("overCount", startCount);
						} else {
							if(usedCount + startCount > 3) {
								tOBJ.put("overCount", (usedCount + startCount - 3));
							} else {
								tOBJ.put("overCount", 0);
							}
						}
					} else {
						tOBJ.put("start_company_list", startList);
						tOBJ.put("overCount", "0");
					}
					
					// 튜터 유무 체크 
					tOBJ.put("tutor_yn", (checkUserTutorYn(userRawid) ? "Y" : "N"));
					
					jOBJ.put(userRawid, tOBJ);
				}
				
				if(!checkAcademyBillYn(academy_rawid)) {
					jOBJ.put("count_type", "NC");	// 일반 카운트(사용자수)
				} else {
					if(st.getCurrentDate() <= 4) {
						jOBJ.put("count_type", "BC");	// 기사용 카운트
					} else {
						jOBJ.put("count_type", "FC");	// 전체 카운트
					}
						
				}
				
				jOBJ.put("count_type", AppConfig.getInstance().getProperty("coupon.coupontypecd"));
				jOBJ.put("remain_count", getRemainCouponCount(academy_rawid));
			}
		} catch (Exception e) {
			// jOBJ is not cleared here, so a failure after the loop has started leaves user
			// entries beside RESULT_CODE -1.
			jOBJ.put("RESULT_CODE", "-1");	//-1: fail, 1: success, 2: not-exist
			logger.error(e);
		}
		
		return jOBJ;
	}

	/**
	 * 
	 * @param user_rawids 	쉼표로 된 사용자아이디
	 * @param academy_rawid 아카데미 아이디
	 * @param start_dt		교재 시작일
	 * @return
	 */
	public JSONObject checkUserUseCouponByStart(String user_rawids, String academy_rawid, String start_dt) {
		// Works on raw user rawids with one start date. Publishers are counted only when
		// compareDate returns 0 for that date against today; otherwise each user gets an empty
		// start list and overCount "0". RESULT_CODE is set to 1 first, and on any failure the
		// whole object is replaced by RESULT_CODE -1.
		JSONObject jOBJ = new JSONObject();
		ServerTime st = new ServerTime();
		String now_dt = st.getCurrentPatternDate("yyyy-MM-dd");
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			String[] user_list = user_rawids.split(",");
			jOBJ.put("RESULT_CODE", "1");
			
			for(int i = 0; i < user_list.length; i++) {
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedList<Object> rowset = new LinkedList<Object>();
				JSONObject tOBJ = new JSONObject();
				// Checked with indexOf rather than spliced into SQL, so it can start empty; it
				// gains each publisher code taken in the loop below.
				String except_list = "";
				int used_count = 0;

				rowset = getUserUsedInfo(user_list[i]);
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
				
				tOBJ.put("user_info", temp.get("user_name"));
				tOBJ.put("used_company_list", temp.get("company_name_list"));
				
				if(!temp.get("company_cd_list").equals("")) {
					except_list = temp.get("company_cd_list").toString();
				}
				
				used_count = Integer.parseInt(temp.get("used_count").toString());
				
				if(CommonUtil.compareDate(now_dt, start_dt) == 0) {
					// Lists distinct charged, selectable publishers of books the user holds
					// through a class membership today, limited to series in the academy's product
					// group; binds go academy (inner query) first, then user.
					sql = "SELECT DISTINCT BM.COMPANY_CD, BM.NAME  \n" + 
						  " FROM USER_BOOK_LINK_MST UB \n" + 
						  " INNER JOIN (  \n" + 
						  "\t\t SELECT BM.RAWID, BM.BOOK_NAME, BM.CW_LEVEL_CD, CM.NAME STUDY_TYPE, PM.NAME, \n" + 
						  "\t\t PM.COMPANY_CD, CM2.NAME BUY_ESSENTIAL, SM.CATEGORY_CD \n" + 
						  "\t\t FROM ACADEMY_MST AM  \n" + 
						  "\t\t INNER JOIN PRODUCT_GROUP_MST GM ON GM.PRODUCT_GROUP_CD = AM.PRODUCT_GROUP_CD AND GM.DEL_YN = 'N' \n" + 
						  "\t\t INNER JOIN PRODUCT_MST PM2 ON PM2.RAWID = GM.PRODUCT_RAWID AND PM2.DEL_YN = 'N'  \n" + 
						  "\t\t INNER JOIN PRODUCT_LINK_MST PL ON PL.PRODUCT_RAWID = GM.PRODUCT_RAWID \n" + 
						  "\t\t INNER JOIN SERIES_MST SM ON SM.RAWID = PL.SERIES_RAWID AND SM.DEL_YN = 'N' AND SM.REG_YN = 'Y' \n" + 
						  "\t\t INNER JOIN BOOK_MST BM ON BM.SERIES_CD = SM.SERIES_CD AND BM.DEL_YN = 'N' AND BM.CW_YN = 'Y' \n" + 
						  "\t\t INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CATEGORY_CD' AND CM.CODE = SM.CATEGORY_CD \n" + 
						  "\t\t INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'BOOK_BUY_ESSENTIAL_CD' AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n" + 
						  "\t\t INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD AND PM.SELECT_YN = 'Y' \n" + 
						  "\t\t INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' AND PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD  \n" + 
						  "\t\t WHERE AM.RAWID = ? \n" + 
						  "\t\t ) BM ON BM.RAWID = UB.BOOK_RAWID \n" + 
						  " inner join CLASS_USER_LINK_MST cu on cu.class_rawid=ub.class_rawid and cu.user_rawid=ub.user_rawid   \n" + 
						  " WHERE UB.USER_RAWID = ? \n" + 
						  " AND UB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
						  " AND UB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";

					dataList.clear();
					dataList.add(academy_rawid);
					dataList.add(user_list[i]);

					rowset = das.select(null, sql, dataList);
					
					String start_company_list = "";
					int startCount = 0; 
					int overCount = 0; 
					
					for(int j = 0; j < rowset.size(); j++) {
						LinkedHashMap<Object, Object> temp1 = (LinkedHashMap<Object, Object>) rowset.get(j);
						
						// 해당 출판사가 한달에 카드를 사용한적 없다면 성공으로 가져온다.
						if(except_list.indexOf(temp1.get("company_cd").toString()) == -1) {
							// A publisher already in except_list (used this month, or taken
							// earlier in this loop) is skipped, so repeated rows for one publisher
							// count once.
							except_list += "," + temp1.get("company_cd");
							start_company_list += "," + temp1.get("name");
							
							startCount++;
						}
					}
					
					if(!start_company_list.equals("")) {
						start_company_list = start_company_list.substring(1);
					}
					
					// Same over-three rule as the other checks: 2 used plus 2 new gives 1, and 5
					// used plus 1 new gives 1.
					if(used_count > 3) {
						overCount = startCount;
					} else if(used_count + startCount > 3) {
						if(used_count + startCount > 3) {
							overCount = (used_count + startCount - 3);
						}
					}
					
					tOBJ.put("start_company_list", start_company_list);
					tOBJ.put("overCount", overCount);
				} else {
					tOBJ.put("start_company_list", "");
					tOBJ.put("overCount", "0");
				}

				// 튜터 유무 체크 
				tOBJ.put("tutor_yn", (checkUserTutorYn(user_list[i]) ? "Y" : "N"));
				
				jOBJ.put(user_list[i], tOBJ);
			}
			
			if(!checkAcademyBillYn(academy_rawid)) {
				jOBJ.put("count_type", "NC");	// 일반 카운트(사용자수)
			} else {
				if(st.getCurrentDate() <= 4) {
					jOBJ.put("count_type", "BC");	// 기사용 카운트
				} else {
					jOBJ.put("count_type", "FC");	// 전체 카운트
				}	
			}
			
			jOBJ.put("remain_count", getRemainCouponCount(academy_rawid));
		} catch (Exception e) {
			// Cleared so the caller sees only RESULT_CODE -1, with no partial user entries.
			jOBJ.clear();
			jOBJ.put("RESULT_CODE", "-1");
			logger.error(e);
		}
		
		return jOBJ;
	}

	/**
	 * 월정액  쿠폰사용여부
	 * 
	 * @param user_rawids
	 * @param academy_rawid
	 * @param start_dt
	 * @return
	 * @throws ParseException 
	 */
	public JSONObject checkUserUseCashByStart(String user_rawids, String academy_rawid, String start_dt) throws ParseException {
		// Cash version of checkUserUseCouponByStart. Each user entry also carries stop_yn,
		// user_rawid, cash_use_day and total_day, and the result reports remain_count and
		// free_cash separately.
		JSONObject jOBJ = new JSONObject();
		ServerTime st = new ServerTime();
		String now_dt = st.getCurrentPatternDate("yyyy-MM-dd");
		
		
		// start_dt must be "yyyy-MM-dd"; it is parsed before the try, so a malformed value throws
		// to the caller instead of yielding RESULT_CODE -1.
		String[] s = start_dt.split("-");
		Calendar calendar = Calendar.getInstance();
		// Calendar months count from 0, hence the minus 1 on the month part.
		calendar.set(Integer.parseInt(s[0]), Integer.parseInt(s[1])-1, Integer.parseInt(s[2]));
		
		calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		int selectMonthLastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		// Days left in the start month, counting the start day itself: in a 30-day month, starting
		// on day 11 gives 30 - 11 + 1 = 20, with total_day 30.
		int cash_use_day=selectMonthLastDay - Integer.parseInt(s[2])+1;
		int total_day = selectMonthLastDay;
		
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			String[] user_list = user_rawids.split(",");
			jOBJ.put("RESULT_CODE", "1");
			
			for(int i = 0; i < user_list.length; i++) {
				LinkedList<String> dataList = new LinkedList<String>();
				LinkedList<Object> rowset = new LinkedList<Object>();
				JSONObject tOBJ = new JSONObject();
				String except_list = "";
				int used_count = 0;

				rowset = getUserUsedInfo(user_list[i]);
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
				
				tOBJ.put("user_info", temp.get("user_name"));
				// stop_yn is Y for one stop by 'W' this month, M for two, and N otherwise, as
				// computed in getUserUsedInfo.
				tOBJ.put("stop_yn", temp.get("stop_yn"));
				tOBJ.put("user_rawid", user_list[i]);
				tOBJ.put("used_company_list", temp.get("company_name_list"));
				
				if(!temp.get("company_cd_list").equals("")) {
					except_list = temp.get("company_cd_list").toString();
				}
				
				used_count = Integer.parseInt(temp.get("used_count").toString());
				if(CommonUtil.compareDate(now_dt, start_dt) == 0) {
					// The inner joins on PARTNER_CHARGE_MST and ACADEMY_MST keep only charged
					// publishers for the academy's organization type and franchise; unlike the
					// coupon version, books are not limited to the academy's product group.
					sql = "SELECT DISTINCT PM.COMPANY_CD, PM.NAME \n" + 
						  " FROM USER_BOOK_LINK_MST UB \n" + 
						  " LEFT JOIN BOOK_MST BM ON BM.RAWID = UB.BOOK_RAWID \n" + 
						  " LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n" + 
						  " INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' \n" +
				          " INNER JOIN ACADEMY_MST AM ON AM.RAWID = ? AND PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD \n" +
						  " WHERE UB.USER_RAWID = ? \n" + 
						  " AND UB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" + 
						  " AND UB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";

					dataList.clear();
					dataList.add(academy_rawid);
					dataList.add(user_list[i]);

					rowset = das.select(null, sql, dataList);
					
					String start_company_list = "";
					int startCount = 0; 
					int overCount = 0; 
					
					for(int j = 0; j < rowset.size(); j++) {
						LinkedHashMap<Object, Object> temp1 = (LinkedHashMap<Object, Object>) rowset.get(j);
						
						// 해당 출판사가 한달에 카드를 사용한적 없다면 성공으로 가져온다.
						if(except_list.indexOf(temp1.get("company_cd").toString()) == -1) {
							except_list += "," + temp1.get("company_cd");
							start_company_list += "," + temp1.get("name");
							
							startCount++;
						}
					}
					
					if(!start_company_list.equals("")) {
						start_company_list = start_company_list.substring(1);
					}
					
					if(used_count > 3) {
						overCount = startCount;
					} else if(used_count + startCount > 3) {
						if(used_count + startCount > 3) {
							overCount = (used_count + startCount - 3);
						}
					}
					
					tOBJ.put("start_company_list", start_company_list);
					tOBJ.put("overCount", overCount);
					tOBJ.put("cash_use_day",cash_use_day);
					tOBJ.put("total_day",total_day);
					
				} else {
					tOBJ.put("start_company_list", "");
					tOBJ.put("overCount", "0");
					tOBJ.put("cash_use_day",cash_use_day);
					tOBJ.put("total_day",total_day);
				}

				tOBJ.put("tutor_yn", (checkUserTutorYn(user_list[i]) ? "Y" : "N"));
				
				jOBJ.put(user_list[i], tOBJ);
			}
			

			if(!checkAcademyCashBillYn(academy_rawid) && AppConfig.getInstance().getProperty("custom.organizationtypecd").equals("SR")){
				jOBJ.put("count_type", "NC");	// 일반 카운트(사용자수)
			}else{
				if(st.getCurrentDate() <= 4) {
					jOBJ.put("count_type", "BC");	// 기사용 카운트
				} else {
					jOBJ.put("count_type", "FC");	// 전체 카운트
				}	
			}
			// Both values come from getRemainCashCount, which filters by the scall.callclasstype
			// property; a missing row gives 0 for each.
			jOBJ.put("remain_count", getRemainCashCount(academy_rawid, "remain"));
			jOBJ.put("free_cash", getRemainCashCount(academy_rawid, "freecash"));
		
		} catch (Exception e) {
			jOBJ.clear();
			jOBJ.put("RESULT_CODE", "-1");
			logger.error(e);
		}
		
		return jOBJ;
	}
	
	/**
	 * 쿠폰이 적용된 사용자 수를 구한다.
	 * @param academy_rawid
	 * @return
	 */
	public int getUseCouponCount(String academy_rawid) {
		// Counts applied coupon users of the academy who are active (DEL_YN 'N', status '01') and
		// whose apply date has passed. Gives 1 when the select returns no row and 0 when it
		// throws.
		int returnVal = 0;
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT COUNT(UC.USER_RAWID) USE_CNT FROM USER_COUPON_MST UC " + 
				  "INNER JOIN USER_MST UM ON UM.RAWID = UC.USER_RAWID AND UM.DEL_YN = 'N' AND UM.USER_STATUS_CD = '01' " +
				  "WHERE UC.ACADEMY_RAWID = ? AND UC.CP_APPLY_YN = ? AND UC.CP_APPLY_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') ";
			dataList.add(academy_rawid);
			dataList.add("Y");
			LinkedList<Object> rowset = das.select(null, sql, dataList);
			
			if(rowset.size() > 0) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
				returnVal = Integer.parseInt(temp.get("use_cnt").toString());
			} else {
				returnVal = 1;
			}
		}
		catch (Exception e) {
			logger.error(e);
		}
		
		return returnVal;
	}	
	
	/**
	 * 월정액이 적용 중인 사용자 수를 구한다.
	 * @return
	 */
	public int getUseCashCount(String academy_rawid) {
		
		// Counts monthly plan rows applied by now whose stop date is empty or not before today; it
		// has the same 1 and 0 fallbacks as getUseCouponCount.
		int returnVal = 0;
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = " SELECT COUNT(UMM.RAWID) USE_CNT from USER_MONTH_MST UMM " +
					"  JOIN USER_MONTH_TRX UMT ON UMT.RAWID = UMM.USER_MONTH_TRX_RAWID " +
					" where UMM.ACADEMY_RAWID = ? AND UMT.APPLY_DT <= SYSDATE AND (UMT.STOP_DT IS NULL OR UMT.STOP_DT >= to_char(SYSDATE,'yyyy-mm-dd')) ";
			
			dataList.add(academy_rawid);
			LinkedList<Object> rowset = das.select(null, sql, dataList);
			
			if(rowset.size() > 0) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
				
				returnVal = Integer.parseInt(temp.get("use_cnt").toString());
			} else {
				returnVal = 1;
			}
		}catch (Exception e) {
			logger.error(e);
		}
		
		return returnVal;
	}	
	
	/**
	 * 아카데미에 쿠폰 사용 여부를 구한다.
	 * @param academy_rawid
	 * @return
	 */
	public String getCouponUseYn(String academy_rawid){
		// Returns SM_COUPON_YN for the academy, or "" when no row exists or the query fails, since
		// get(0) on an empty list throws into the catch.
		String returnVal = "";
		
		try{
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			LinkedList<String> dataList = new LinkedList<String>();
			
			sql = "SELECT SM_COUPON_YN FROM ACADEMY_MST WHERE RAWID = ?";
			dataList.add(academy_rawid);
			
			LinkedList<Object> rowset = das.select(null, sql, dataList);
			
			returnVal = ((LinkedHashMap<Object, Object>) rowset.get(0)).get("sm_coupon_yn").toString();
		}
		catch(Exception e){
			logger.error(e);
		}
		
		return returnVal;
	}
	
	/**
	 * 아카데미의 남은 쿠폰 개수
	 * @return
	 */
	public int getRemainCouponCount(String academy_rawid) {
		// Reads the academy's remaining count for the coupon type set in coupon.coupontypecd;
		// returns 0 when no row exists or the query fails.
		LinkedList<String> dataList = new LinkedList<String>();
		int returnVal = 0;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			LinkedList<Object> rowset = null;
			
			sql = "SELECT REMAIN_COUPON_COUNT FROM ACADEMY_COUPON_MST " + 
					"WHERE ACADEMY_RAWID = ? AND COUPON_TYPE = ? ";
			dataList.add(academy_rawid);
			dataList.add(AppConfig.getInstance().getProperty("coupon.coupontypecd"));
			rowset = das.select(null, sql, dataList);
			
			if(rowset.size() != 0) {
				returnVal = Integer.parseInt(((LinkedHashMap<Object, Object>) rowset.get(0)).get("remain_coupon_count").toString());
			}
		}
		catch (Exception e) {
			logger.error(e);
		}
		
		return returnVal;
	}
	
	/**
	 * Returns the raw rows with remain_cash, tot_price and free_cash for the business type in
	 * cash.business_type; free_cash counts only while FREE_DT plus three months is later than now.
	 * Returns null when the query throws, so callers' size() calls fail into their own catch.
	 */
	public LinkedList<Object> getRemainCashCountAndTopprice(String academy_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = null;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			//남은콜 + 프리콜포함 
			sql = " SELECT ACM.REMAIN_CASH, ACPM.TOT_PRICE, " +
					"CASE WHEN ADD_MONTHS(ACM.FREE_DT,3) > SYSDATE THEN ACM.FREE_CASH " + 
					"ELSE 0 " +
					"END FREE_CASH " +
				  "FROM ACADEMY_CASH_MST ACM " +
				  "JOIN ACADEMY_CASH_PRODUCT_MST ACPM ON ACM.ACADEMY_RAWID = ACPM.ACADEMY_RAWID " +
				  "WHERE ACM.ACADEMY_RAWID = ? AND ACM.BUSINESS_TYPE = ? ";
			
			dataList.add(academy_rawid);
			dataList.add(AppConfig.getInstance().getProperty("cash.business_type"));
			
			rowset=das.select(null, sql, dataList);
			
		}catch (Exception e) {
			logger.error(e);
		}
		
		return rowset;
	}
	
	// 항상 1을 반환한다.
	public int getRemainCashCount(String academy_rawid) {
		
		return 1;
	}
	
	/**
	 * 아카데미의 남은 캐시 또는 무료 캐시를 구한다.
	 * @param academy_rawid 아카데미 아이디
	 * @param reqDataType remain: 남은 캐시, freecash: 무료 캐시
	 * @return
	 */
	public int getRemainCashCount(String academy_rawid, String reqDataType) {
		// Runs the same select as getRemainCashCountAndTopprice but filters by the
		// scall.callclasstype property. Returns remain_cash for "remain" and free_cash for
		// "freecash"; any other type, a missing row or a failure gives 0.
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<Object> rowset = null;
		int returnVal = 0;
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = " SELECT ACM.REMAIN_CASH, ACPM.TOT_PRICE, \n" +
					" \tCASE WHEN ADD_MONTHS(ACM.FREE_DT,3) > SYSDATE THEN ACM.FREE_CASH  \n" +
					" \t\t ELSE 0 \n" +
					" \t\t END FREE_CASH \n" +
				  " FROM ACADEMY_CASH_MST ACM \n" +
				  " JOIN ACADEMY_CASH_PRODUCT_MST ACPM ON ACM.ACADEMY_RAWID = ACPM.ACADEMY_RAWID WHERE ACM.ACADEMY_RAWID = ? AND ACM.BUSINESS_TYPE = ? ";
			dataList.add(academy_rawid);
			dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
			
			rowset = das.select(null, sql, dataList);
			
			if(rowset.size() != 0) {
				if(reqDataType.equals("remain"))
					returnVal=Integer.parseInt(((LinkedHashMap<Object, Object>) rowset.get(0)).get("remain_cash").toString());
				else if(reqDataType.equals("freecash"))
					returnVal=Integer.parseInt(((LinkedHashMap<Object, Object>) rowset.get(0)).get("free_cash").toString());
			}
		}
		catch (Exception e) {
			logger.error(e);
		}
		
		return returnVal;
	}
	
	/**
	 * 해당 아카데미가 빌링을 받는 여부
	 * @param academy_rawid
	 * @return
	 */
	public boolean checkAcademyBillYn(String academy_rawid) {
		// True only when the academy row exists, BILL_YN is 'Y' and SM_COUPON_START_DT has been
		// reached; a null start date fails the comparison and falls to 'N'.
		boolean returnVal = false;
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT \n" + 
					"CASE \n" + 
					"\t WHEN (SM_COUPON_START_DT <= SYSDATE) AND BILL_YN = 'Y' THEN 'Y' \n" + 
					"\t ELSE 'N' \n" + 
					"END BILL_YN \n" + 
					"FROM ACADEMY_MST \n" + 
					"WHERE RAWID = ? \n";
			dataList.add(academy_rawid);
			
			LinkedList<Object> rowset = das.select(null, sql, dataList);
			
			if(rowset.size() > 0) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
				
				if(temp.get("bill_yn").equals("Y")) {
					returnVal = true;
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
		return returnVal;
	}
	
	/**
	 * 해당 아카데미가 빌링을 받는 여부
	 * @param academy_rawid
	 * @return
	 */
	public boolean checkAcademyCashBillYn(String academy_rawid) {
		// Returns false when BILL_YN is 'Y' and SM_CASH_START_DT falls in the current month, or
		// when no row exists or the query fails; any other existing row gives true. Callers pair
		// false with the SR organization type to pick count_type NC.
		boolean returnVal = false;
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT \n" + 
					"CASE \n" + 
					"\t WHEN TO_CHAR(SM_CASH_START_DT,'YYYY-MM') = TO_CHAR(SYSDATE,'YYYY-MM') AND BILL_YN = 'Y' THEN 'N' \n" + 
					"\t ELSE 'Y' \n" + 
					"END BILL_YN \n" + 
					"FROM ACADEMY_MST \n" + 
					"WHERE RAWID = ? \n";
			dataList.add(academy_rawid);
			
			LinkedList<Object> rowset = das.select(null, sql, dataList);
			
			if(rowset.size() > 0) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
				
				if(temp.get("bill_yn").equals("Y")) {
					returnVal = true;
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
		return returnVal;
	}
	
	/**
	 * 해당 사용자가 튜터의 유무
	 * @param user_rawid
	 * @return
	 */
	public boolean checkUserTutorYn(String user_rawid) {
		// True when the user's TUTOR_YN is 'Y'; any other value, a missing user or a failure gives
		// false. Each check calls it once per user, so it also replaces the shared sql and das
		// each time.
		boolean returnVal = false;
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());

			sql = "SELECT TUTOR_YN FROM USER_MST WHERE RAWID = ?";
			dataList.add(user_rawid);
			
			LinkedList<Object> rowset = das.select(null, sql, dataList);
			
			if(rowset.size() > 0) {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
				
				if(temp.get("tutor_yn").equals("Y")) {
					returnVal = true;
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
		return returnVal;
	}	
	
	/**
	 * 스마트쿠폰 사용 여부
	 * @param academy_rawid
	 * @return
	 */
	public boolean checkCouponAcademy(String academy_rawid) {
		// No row comes back when the academy is missing or its coupon start date is after today,
		// and that maps to false; otherwise SM_COUPON_YN decides.
		boolean returnVal = false;
		LinkedList<Object> rowset = null;
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT SM_COUPON_YN FROM ACADEMY_MST WHERE SM_COUPON_START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND RAWID = ?";
			dataList.add(academy_rawid);
			
			rowset = das.select(null, sql, dataList);
			
			if(rowset.size() == 0) {
				returnVal = false;
			} else {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
				
				if(temp.get("sm_coupon_yn").equals("Y")) {
					returnVal = true;
				}
			}
		} catch (Exception e) {
			logger.error(e);
		}
		
		return returnVal;
	}	
	
	/**
	 * 스마트 캐쉬 사용 여부
	 * @param academy_rawid
	 * @return
	 */
	public boolean checkCashAcademy(String academy_rawid) {
		// True only when the academy's PAY_CD is "M"; a missing row or a failure gives false.
		boolean returnVal = false;
		LinkedList<Object> rowset = null;
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT PAY_CD FROM ACADEMY_MST WHERE RAWID = ? ";
			dataList.add(academy_rawid);
			
			rowset = das.select(null, sql, dataList);
			if(rowset.size()>0){
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>) rowset.get(0);
				
				if(temp.get("pay_cd").equals("M")) {
					returnVal = true;
				}
			}
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return returnVal;
	}	
	

	/**
	 * 사용자의 사용정보를 가져온다.
	 */
	public LinkedList<Object> getUserUsedInfo(String user_rawid) {
		// Returns one grouped row per existing user, or an empty list if the user is not found.
		// The row holds USER_NAME as name[user id], this month's publisher codes and names as
		// sorted comma lists, USED_COUNT as their number, and STOP_YN.
		LinkedList<Object> returnVal = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			// XMLAGG builds ",A,B" and SUBSTR from position 2 drops the leading comma to give
			// "A,B". STOP_YN counts this month's status-06 USER_MONTH_TRX rows by 'W': one gives
			// Y, two give M, and none or three or more end as N through NVL.
			sql = "SELECT UM.NAME||'['||UM.USER_ID||']' USER_NAME, \n" + 
			      "SUBSTR(XMLAGG( XMLELEMENT(  x, ','||PM.COMPANY_CD ) ORDER BY PM.COMPANY_CD).EXTRACT('//text()').GetStringVal(), 2) COMPANY_CD_LIST, \n" + 
			      "SUBSTR(XMLAGG( XMLELEMENT(  x, ','||PM.NAME ) ORDER BY PM.NAME).EXTRACT('//text()').GetStringVal(), 2) COMPANY_NAME_LIST, \n" + 
			      "COUNT(PM.COMPANY_CD) USED_COUNT ,NVL(sk.STOP_YN,'N')STOP_YN \n" +
			      "FROM USER_MST UM \n" + 
			      "LEFT JOIN COUPON_MONTHLY_TOTAL_TRX CM ON CM.USER_RAWID = UM.RAWID \n" + 
			      "AND CM.CHECK_MONTH = TO_CHAR(SYSDATE, 'YYYYMM') \n" + 
			      "LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = CM.COMPANY_CD \n" +
			      " LEFT JOIN (  \n" +
			      " \t\t\tSELECT CASE WHEN CT = 1 THEN 'Y' \n" + 
			      " \t\t\t\t\tWHEN CT = 2 THEN 'M' \n" + 
			      " \t\t\t\t\tEND STOP_YN,USER_RAWID FROM(  \n" + 
			      " \t\t\t\t\t\tSELECT distinct user_rawid, count(to_use_status_cd) over (partition by user_rawid)ct \n" + 
			      " \t\t\t\t\t\t\tFROM USER_MONTH_TRX WHERE to_use_status_cd = '06' AND CREATE_DT >= TO_CHAR(SYSDATE,'YYYY-MM-')||'01' AND USER_RAWID = ? AND WORKED_BY = ? \n" + 
			      " \t\t\t\t\t) \n" + 
			      " \t\t\t)SK ON SK.USER_RAWID = UM.RAWID \n" + 
			      "WHERE UM.RAWID = ? \n" + 
			      "GROUP BY UM.NAME, UM.USER_ID ,STOP_YN \n";
			
			// Bind order: the user for the stop subquery, "W" for WORKED_BY, then the user for the
			// outer WHERE.
			dataList.add(user_rawid);
			dataList.add("W");
			dataList.add(user_rawid);
			returnVal = das.select(null, sql, dataList);
		} catch (Exception e) {
			logger.error(e);
		}
		
		return returnVal;
	}	
	
	/**
	 * Same row as getUserUsedInfo, plus NAME, USER_ID and the class name through a left join on
	 * membership in class_rawid, so a user outside that class still gets a row with a null class
	 * name. The query and its binds are also logged at debug level.
	 */
	public LinkedList<Object> getUserUsedInfo2013(String user_rawid, String class_rawid) {
		LinkedList<Object> returnVal = new LinkedList<Object>();
		LinkedList<String> dataList = new LinkedList<String>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT UM.NAME||'['||UM.USER_ID||']' USER_NAME, UM.NAME, UM.USER_ID, CM2.CLASS_NAME, \n" + 
			      "SUBSTR(XMLAGG( XMLELEMENT(  x, ','||PM.COMPANY_CD ) ORDER BY PM.COMPANY_CD).EXTRACT('//text()').GetStringVal(), 2) COMPANY_CD_LIST, \n" + 
			      "SUBSTR(XMLAGG( XMLELEMENT(  x, '  /  '||PM.NAME ) ORDER BY PM.NAME).EXTRACT('//text()').GetStringVal(), 4) COMPANY_NAME_LIST, \n" + 
			      "COUNT(PM.COMPANY_CD) USED_COUNT ,NVL(sk.STOP_YN,'N')STOP_YN \n" +
			      "FROM USER_MST UM \n" + 
			      "LEFT JOIN CLASS_USER_LINK_MST CU ON CU.USER_RAWID = UM.RAWID AND CU.CLASS_RAWID = ? \n" + 
			      "LEFT JOIN CLASS_MST CM2 ON CM2.RAWID = CU.CLASS_RAWID \n" + 
			      "LEFT JOIN COUPON_MONTHLY_TOTAL_TRX CM ON CM.USER_RAWID = UM.RAWID \n" + 
			      "AND CM.CHECK_MONTH = TO_CHAR(SYSDATE, 'YYYYMM') \n" + 
			      "LEFT JOIN PARTNER_MST PM ON PM.COMPANY_CD = CM.COMPANY_CD \n" +
			      " LEFT JOIN (  \n" +
			      " \t\t\tSELECT CASE WHEN CT = 1 THEN 'Y' \n" + 
			      " \t\t\t\t\tWHEN CT = 2 THEN 'M' \n" + 
			      " \t\t\t\t\tEND STOP_YN,USER_RAWID FROM(  \n" + 
			      " \t\t\t\t\t\tSELECT distinct user_rawid, count(to_use_status_cd) over (partition by user_rawid)ct \n" + 
			      " \t\t\t\t\t\t\tFROM USER_MONTH_TRX WHERE to_use_status_cd = '06' AND CREATE_DT >= TO_CHAR(SYSDATE,'YYYY-MM-')||'01' AND USER_RAWID = ? AND WORKED_BY = ? \n" + 
			      " \t\t\t\t\t) \n" + 
			      " \t\t\t)SK ON SK.USER_RAWID = UM.RAWID \n" + 
			      "WHERE UM.RAWID = ? \n" + 
			      "GROUP BY UM.NAME, UM.USER_ID ,STOP_YN, CM2.CLASS_NAME \n";
			
			// Bind order follows the placeholders: class for the membership join, user and "W" for
			// the stop subquery, then user for the outer WHERE.
			dataList.add(class_rawid);
			dataList.add(user_rawid);
			dataList.add("W");
			dataList.add(user_rawid);
			returnVal = das.select(null, sql, dataList);
			
			logger.debug("sql >>"+CommonUtil.mappingKey(sql, dataList));
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return returnVal;
	}
	
	
	/**
	 * Returns a query with four placeholders: the user's academy, the monthly transaction's
	 * academy, a status code, and the class. The CASE gives '03' with no apply date, '06' when
	 * stopped before today, '02' when the apply date is ahead and '01' once applied; callers pass
	 * '01'.
	 */
	public String getCashUseUser(){
		
		String sql = " SELECT clm.user_rawid FROM class_user_link_mst clm "+ 
				 " join user_mst um on um.rawid = clm.user_rawid and um.academy_rawid = ? \n" + 
				 " \t join (\t \n"+
		         "      SELECT USER_rawid FROM ( \n" +
		         " \t \tSELECT CASE WHEN UT.APPLY_DT is null then '03' \n" +
		         " \t \t\tWHEN UT.STOP_DT < to_char(SYSDATE,'yyyy-mm-dd')  then '06' \n" +
		         " \t \t\tWHEN UT.APPLY_DT > SYSDATE  then '02'  \n" +
		         " \t \t\tWHEN UT.APPLY_DT <= SYSDATE   then '01' \n" +
		         " \t \t\tEND AS USE_STATUS, UM.USER_RAWID \n" +
		         " \t \tFROM USER_MONTH_MST UM \n"+
				 "LEFT JOIN USER_MONTH_TRX UT ON UT.RAWID = UM.USER_MONTH_TRX_RAWID \n" +
				 "WHERE UT.ACADEMY_RAWID = ? \n" +
		         " \t \t\tORDER BY UT.CREATE_DT DESC \n" +
		         " \t \t\t) WHERE USE_STATUS = ? \n" +
		         " \t\t) UMC ON UMC.USER_RAWID = clm.user_RAWID  \n" +
		         " \tWHERE clm.CLASS_RAWID = ? \n" ;
		return sql;
	}
	
	/**
	 * Five placeholders: user academy, academy for the SK stop count, academy for STOP_END,
	 * transaction academy, then class. It keeps statuses 01, 02 and 09; 09 is chosen for an
	 * applied plan when SK gives STOP_YN 'Y' (exactly one stop this month) and STOP_END has no
	 * stop dated from the first of the month to today.
	 */
	public String getCashUseUser2013() {
		String sql="     SELECT CLM.USER_RAWID     \n" +
				  			"       FROM CLASS_USER_LINK_MST CLM     \n" +
				  			"       JOIN USER_MST UM ON UM.RAWID = CLM.USER_RAWID AND UM.ACADEMY_RAWID = ?     \n" +
				  			"       JOIN (         \n" +
				  			"             SELECT USER_RAWID FROM (     \n" +
				  			"                 SELECT     \n" +
				  			"                      CASE     \n" +
				  			"                           WHEN UT.APPLY_DT IS NULL THEN '03'     \n" +
				  			"                           WHEN UT.STOP_DT < TO_CHAR(SYSDATE,'YYYY-MM-DD')  THEN '06'     \n" +
				  			"                           WHEN UT.APPLY_DT > SYSDATE THEN '02'     \n" +
				  			"                           WHEN UT.APPLY_DT <= SYSDATE AND NVL(STOP_YN,'N') = 'Y' AND NVL(STOP_CNT,'N') = 'N' THEN '09'    \n" +
				  			"                           WHEN UT.APPLY_DT <= SYSDATE THEN '01'    \n" +
				  			"                           WHEN UT.WORKED_BY = 'S' THEN UT.TO_USE_STATUS_CD    \n" +
				  			"                      END AS USE_STATUS, UM.USER_RAWID     \n" +
				  			"                 FROM USER_MONTH_MST UM     \n" +
				  			"                 LEFT JOIN USER_MONTH_TRX UT ON UT.RAWID = UM.USER_MONTH_TRX_RAWID    \n" +
				  			"                 LEFT JOIN (      \n" +
				  			"                     SELECT CASE WHEN CT = 1 THEN 'Y'      \n" +
				  			"                                        WHEN CT = 2 THEN 'M'       \n" +
				  			"                                ELSE 'N' END STOP_YN,USER_RAWID       \n" +
				  			"                     FROM(        \n" +
				  			"                               SELECT DISTINCT UMT.USER_RAWID, COUNT(UMT.STOP_DT) OVER (PARTITION BY UMT.USER_RAWID) CT        \n" +
				  			"                               FROM  USER_MONTH_TRX UMT        \n" +
				  			"                               WHERE UMT.STOP_DT IS NOT NULL AND TO_CHAR(UMT.CREATE_DT,'YYYY-MM') >= TO_CHAR(SYSDATE,'YYYY-MM') AND UMT.WORKED_BY = 'W' AND UMT.ACADEMY_RAWID = ?      \n" +
				  			"                     )       \n" +
				  			"                 )SK ON SK.USER_RAWID = UM.RAWID        \n" +
				  			"                 LEFT JOIN (        \n" +
				  			"                     SELECT CASE WHEN NVL(CT,0) != 0 THEN 'Y'       \n" +
				  			"                                        ELSE 'N' END STOP_CNT,USER_RAWID       \n" +
				  			"                     FROM(        \n" +
				  			"                             SELECT DISTINCT UMT.USER_RAWID, COUNT(UMT.STOP_DT) OVER (PARTITION BY UMT.USER_RAWID) CT       \n" +
				  			"                             FROM  USER_MONTH_TRX UMT        \n" +
				  			"                             WHERE UMT.STOP_DT IS NOT NULL      \n" +
				  			"                             AND UMT.STOP_DT BETWEEN TO_CHAR(SYSDATE,'YYYY-MM-')||'01'         \n" +
				  			"                             AND TO_CHAR(SYSDATE,'YYYY-MM-DD')      \n" +
				  			"                             AND UMT.WORKED_BY = 'W' AND UMT.ACADEMY_RAWID = ?     \n" +
				  			"                     )       \n" +
				  			"                 )STOP_END ON STOP_END.USER_RAWID = UM.RAWID     \n" +
				  			"                     \n" +
				  			"                 WHERE UT.ACADEMY_RAWID = ?     \n" +
				  			"                 ORDER BY UT.CREATE_DT DESC     \n" +
				  			"            ) WHERE USE_STATUS in( '01' ,'02','09')     \n" +
				  			"       ) UMC ON UMC.USER_RAWID = CLM.USER_RAWID      \n" +
				  			"       WHERE CLM.CLASS_RAWID = ? ";
		return sql;
		
	}
	
	/**
	 * Splits list on commas, trims each value, appends it to dataList and returns one ? per value:
	 * "3, 4,5" yields "?,?,?" with binds 3, 4, 5. Values go after whatever dataList already holds,
	 * so call it exactly where its placeholders fall in the SQL.
	 */
	private String bindInList(String list, LinkedList<? super String> dataList) {
		String[] values = list.split(",");
		StringBuilder placeholders = new StringBuilder();
		
		for(int i = 0; i < values.length; i++) {
			if(i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
			dataList.add(values[i].trim());
		}
		
		return placeholders.toString();
	}
	
	/**
	 * Builds the same publisher query the coupon book checks write inline: charged publishers of
	 * the books in tempBookList for the academy, minus those in the user's current-month
	 * COUPON_MONTHLY_TOTAL_TRX, one row each. Its two placeholders take the academy rawid, then
	 * the user rawid; the book ids are spliced in through getCommaList.
	 */
	public String getCompanyInfo(String tempBookList) {

		String sql = "SELECT PM.COMPANY_CD, PM.NAME \n" + 
				" FROM BOOK_MST BM \n" + 
				" INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n" + 
				" INNER JOIN PARTNER_CHARGE_MST PC ON PC.PARTNER_RAWID = PM.RAWID AND PC.CHARGE_YN = 'Y' \n" + 
				" INNER JOIN ACADEMY_MST AM ON AM.RAWID = ? AND PC.ORGANIZATION_TYPE_CD = AM.ORGANIZATION_TYPE_CD AND PC.FRANCHISE_CD = AM.FRANCHISE_CD \n" + 
				" WHERE BM.RAWID IN (" + CommonUtil.getCommaList(tempBookList.split(",")) + ") \n" + 
				" AND BM.COMPANY_CD NOT IN ( \n" +
				" \t SELECT COMPANY_CD FROM COUPON_MONTHLY_TOTAL_TRX \n" + 
				" \t WHERE USER_RAWID = ? AND CHECK_MONTH = TO_CHAR(SYSDATE, 'YYYYMM') \n" + 
				" ) \n" + 
				" GROUP BY PM.COMPANY_CD, PM.NAME ";
	
	
	return sql;
	}

}
