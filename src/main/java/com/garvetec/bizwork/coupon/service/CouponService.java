/*
 * Manages an academy's coupon and cash balances: it grants, reclaims, re-dates and stops per-user
 * coupon days, records purchases and payments, and reads lists and history for screens. The
 * per-user write methods each open one DAS3 transaction and build their DAOs on that connection.
 * They loop over user ids, commit after each user that completes every step, and roll back at the
 * first failing step, so one call can leave some users done and others listed as failed. Each
 * grant moves one block of DEFALT_COUPON_COUNT coupons and writes that many consecutive days. One
 * COUPON_HST row per call is inserted for the first successful user and then updated with running
 * totals. Most read methods build their DAOs without a connection and return an empty or default
 * value when the DAO throws.
 */
package com.garvetec.bizwork.coupon.service;

import com.garvetec.bizwork.academy.dao.ClassMstDAO;
import com.garvetec.bizwork.academy.model.ClassMst;
import com.garvetec.bizwork.coupon.dao.AcademyCouponMstDAO;
import com.garvetec.bizwork.coupon.dao.AcademyCouponTrxDAO;
import com.garvetec.bizwork.coupon.dao.CouponHstDAO;
import com.garvetec.bizwork.coupon.dao.CouponPlanMstDAO;
import com.garvetec.bizwork.coupon.dao.CouponTableMstDAO;
import com.garvetec.bizwork.coupon.dao.UserCouponHstDAO;
import com.garvetec.bizwork.coupon.dao.UserCouponTrxDAO;
import com.garvetec.bizwork.coupon.model.AcademyCouponMst;
import com.garvetec.bizwork.coupon.model.AcademyCouponTrx;
import com.garvetec.bizwork.coupon.model.CouponHst;
import com.garvetec.bizwork.coupon.model.CouponPlanMst;
import com.garvetec.bizwork.coupon.model.UseCouponCount;
import com.garvetec.bizwork.coupon.model.UserCouponHst;
import com.garvetec.bizwork.coupon.model.UserCouponTrx;
import com.garvetec.bizwork.json.smcall.sql.SQLSMCallPoint;
import com.garvetec.bizwork.member.dao.UserMstDAO;
import com.garvetec.bizwork.member.model.MemberMst;
import com.garvetec.bizwork.member.model.UserCouponInfo;
import com.garvetec.bizwork.paygate.PayGate;
import com.garvetec.bizwork.paygate.dao.PayGateDAO;
import com.garvetec.bizwork.paygate.model.TextPgStatusTrx;
import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.ServerTime;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
*
* 쿠폰 관련 서비스 Class
*/


@SuppressWarnings("rawtypes")
public class CouponService {
	
	/**
	 * Logger named after the runtime class; every catch block in this service reports through it
	 * and none rethrows.
	 */
	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Number of coupons one grant moves per user. It is also the number of consecutive days
	 * createApplyDayList produces, the amount subtracted from or added to the academy balance per
	 * user, and the value handed to the user-info and delete queries, so changing it changes all
	 * of these together.
	 */
	private int DEFALT_COUPON_COUNT = 5; // 기본 쿠폰 사용 수
	
	/**
	 * 학생 원장 쿠폰 지급
	 */	
	public ArrayList<Integer> setUserCoupon(int academyRawid, String userType, int createBy, String[] userRawids, String startDt) {
		// Returns the ids of users that were skipped or failed, an empty list when every user
		// succeeded, and null when the up-front balance check fails or an exception escapes. Each
		// user who passes the status, registration and duplicate checks goes through trx insert,
		// user update, user history insert, academy balance deduction and COUPON_HST write. The
		// first step returning false rolls back and records the id; finishing every step commits
		// that user alone.
		ArrayList<Integer> resultList = new ArrayList<Integer>();
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		Connection conn = null;
		
		try {
			// All five DAOs below share this connection, so a commit or rollback on conn covers
			// whatever each of them wrote since the last commit.
			conn = das.beginTrans();
			UserCouponTrxDAO userCouponTrxDAO = new UserCouponTrxDAO(das, conn);
			CouponHstDAO couponHstDAO = new CouponHstDAO(das, conn);
			UserCouponHstDAO userCouponHstDAO = new UserCouponHstDAO(das, conn);
			AcademyCouponMstDAO academyCouponMstDAO = new AcademyCouponMstDAO(das, conn);
			UserMstDAO userMstDAO = new UserMstDAO(das, conn);

			// 원장의 사용가능 쿠폰 체크(총 사용 가능 쿠폰 < 선택 유저 * 쿠폰디폴트 수)
			int remainCouponCount = academyCouponMstDAO.selectAcademyCouponMst(academyRawid).getRemainCouponCount();
			// The whole batch is priced up front. For example, 3 users need 3 * 5 = 15 coupons, so
			// a remaining count of 14 rejects the call before anything is written, while 15 lets
			// it proceed. Users skipped later in the loop still count toward this total.
			if(remainCouponCount < userRawids.length * DEFALT_COUPON_COUNT){
				log.error("===== REMAIN_COUPON_COUNT is not enough !!! ");
				das.rollback(conn);
				return null;
			}
			
			boolean bResult = false;
			boolean hstFlag = false;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			 
			// startDt must be in yyyy-MM-dd form; a parse failure throws ParseException into the
			// catch, which rolls back and returns null.
			Date startDate = format.parse(startDt);
			// The same day list is reused for every user in the batch, so all granted users get
			// identical dates starting at startDt.
			ArrayList<String> dateList = createApplyDayList(startDate);
			// hstDt is taken once, so every trx row and the COUPON_HST row from this call carry
			// the same timestamp.
			Date hstDt = new ServerTime().getCurrentDateByDate();

			// One COUPON_HST key is fetched for the whole call; the first successful user inserts
			// the row under it and later users update that same row.
			int hstRawid = (int) couponHstDAO.selectCouponHstRawid();
			// couponHst is shared across iterations and holds running totals. Its counters stay in
			// step with the stored row only because every failed write below undoes its own
			// increment.
			CouponHst couponHst = new CouponHst();
			
			for(String tmp : userRawids){
				int userRawid = Integer.parseInt(tmp);
				
				// 유저 상태 체크			
				MemberMst userInfo = userMstDAO.selectUserMst(userRawid);
				// Users whose status code is "00" or "02" are listed as failed without touching
				// the database; these checks run before any write, so these paths need no
				// rollback.
				if(userInfo.getUserStatusCd().equals("00") || userInfo.getUserStatusCd().equals("02")){
					resultList.add(userRawid);
					log.error("==== user ( "  + tmp  + " ) is not available !!! ");
					continue;
				}
				
				// 유저 등록정보 체크
				UserCouponInfo coupontInfo = userMstDAO.selectUserMstCouponInfo(userRawid, DEFALT_COUPON_COUNT);
				// Only a registration use status of "04" or "05" lets the user through; any other
				// value is listed and skipped.
				if(!(coupontInfo.getUseStatus().equals("04") || coupontInfo.getUseStatus().equals("05"))){
					resultList.add(userRawid);
					log.error("==== user ( "  + tmp  + " ) is not available !!! ");
					continue;
				}
				
				// 2. 사용자의 중복 사용 여부 확인
				bResult = !userCouponTrxDAO.selectUserCouponTrx(academyRawid, userRawid, startDt.replaceAll("-", "")).isEmpty();
				
				if(bResult){
					resultList.add(userRawid);
					log.error("===== user ( "  + tmp  + " ) already exist in USER_COUPON_TRX !!!");
					continue;
				}
				
				// 3. USER_COUPON_TRX insert
				UserCouponTrx userCouponTrx = new UserCouponTrx();
				userCouponTrx.setAcademyRawid(academyRawid);
				userCouponTrx.setUserRawid(userRawid);
				userCouponTrx.setHstDt(hstDt);
				
				// All DEFALT_COUPON_COUNT dates go to one DAO call on conn, so a false result is
				// followed by a rollback that covers whatever that call wrote for this user.
				bResult = userCouponTrxDAO.insertUserCouponTrx(userCouponTrx, dateList);
	
				if(!bResult){
					resultList.add(userRawid);
					// conn.rollback reaches back only to the previous user's conn.commit, so users
					// already committed in this call stay granted.
					conn.rollback();
					log.error("===== USER_COUPON_TRX insert error !!!");
					continue;
				}
				
				// 4. USER_MST Status update
				MemberMst memberMst = new MemberMst();
				memberMst.setRawid(userRawid);
				memberMst.setCpApplyYn("Y");
				// The apply flag is set to Y along with the parsed start date; cancelUserCoupon
				// and stopUseCoupon later write N through the same updateUserMstCpApply call.
				memberMst.setCpApplyDt(startDate);
				
				bResult = userMstDAO.updateUserMstCpApply(memberMst);
				
				if(!bResult){
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== user status update error in USER_MST !!!");
					continue;
				}
				
				// 5. USER_COUPON_HST insert
				UserCouponHst userCouponHst = new UserCouponHst();
				userCouponHst.setAcademyRawid(academyRawid);
				userCouponHst.setUserRawid(userRawid);
				userCouponHst.setCreateBy(createBy);
				// "W" is the create type written on every user history and COUPON_HST row in this
				// class.
				userCouponHst.setCreateTypeCd("W");				
				userCouponHst.setPreCpApplyDt(startDate);
				userCouponHst.setPreCpApplyYn("Y");
				
				bResult = userCouponHstDAO.insertUserCouponHst(userCouponHst);
				
				if(!bResult){
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== USER_COUPON_HST insert error !!!");
					continue;
				}
				
				// 6. ACADEMY_COUPON_MST update
				AcademyCouponMst mstBean = new AcademyCouponMst();
				mstBean.setAcademyRawid(academyRawid);
				// 남은 쿠폰에서 차감
				mstBean.setRemainCouponCount(-DEFALT_COUPON_COUNT);

				bResult = academyCouponMstDAO.updateAcademyCouponMst(mstBean);

				if(!bResult){
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== academy coupon count update error in ACADEMY_COUPON_MST !!!");
					continue;
				}
				
				// 7. COUPON_HST insert or update
				if(hstFlag){
					// Totals grow by one block per user. After three committed users the row holds
					// 15 coupons and 3 users, and the fourth update sends 20 and 4.
					couponHst.setApplyCouponCnt(couponHst.getApplyCouponCnt() + DEFALT_COUPON_COUNT);
					couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() + 1);
					
					bResult = couponHstDAO.updateCouponHst(couponHst);
					
					if(!bResult){
						// The increments were applied before the write, so they are undone here to
						// match the stored row, which the rollback leaves at its last committed
						// totals.
						couponHst.setApplyCouponCnt(couponHst.getApplyCouponCnt() - DEFALT_COUPON_COUNT);
						couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() - 1);
						resultList.add(userRawid);
						conn.rollback();
						log.error("===== COUPON_HST update error !!!");
						continue;
					}
				}else{
					// The first successful user fixes the row's academy, "W" create type, "D" use
					// type, key and apply date. Later updates resend the same object, so these
					// fields stay as set here.
					couponHst.setAcademyRawid(academyRawid);
					couponHst.setCreateTypeCd("W");
					couponHst.setUseTypeCd("D");
					couponHst.setRawid(hstRawid);
					couponHst.setApplyDt(hstDt);
					couponHst.setApplyCouponCnt(couponHst.getApplyCouponCnt() + DEFALT_COUPON_COUNT);
					couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() + 1);
					
					bResult = couponHstDAO.insertCouponHst(couponHst, academyRawid);
					
					if(!bResult){
						couponHst.setApplyCouponCnt(couponHst.getApplyCouponCnt() - DEFALT_COUPON_COUNT);
						couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() - 1);
						resultList.add(userRawid);
						conn.rollback();
						log.error("===== COUPON_HST insert error !!!");
						continue;
					}
				}
				
				// Committing per user makes this user's trx rows, flag, history and balance
				// deduction permanent before the next user starts.
				conn.commit();
				hstFlag = true;
			}
			
			// Ends the transaction opened by beginTrans; each user's work has already been
			// committed or rolled back inside the loop.
			das.commit(conn);
			
			return resultList;
		} catch (Exception e) {
			// The rollback here can reach only work done after the last per-user commit. Users
			// processed before the failure keep their grants, while the caller receives null and
			// no list of them.
			log.error(e);
			das.rollback(conn);
			return null;
		}
	}
	
	
	/**
	 * 학생 원장 현금 지급
	 */	
	public ArrayList<Integer> setUserCash(int academyRawid, String userType, int createBy, String[] userRawids, String startDt) {
		// Runs the same per-user steps as setUserCoupon, with the same DEFALT_COUPON_COUNT blocks,
		// trx dates, history rows and "D" COUPON_HST row, but without the up-front check of the
		// academy's remaining count. Return values follow the same rules: listed ids for skipped
		// or failed users, an empty list when all succeed, and null on exception.
		ArrayList<Integer> resultList = new ArrayList<Integer>();
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		Connection conn = null;
		
		try {
			conn = das.beginTrans();
			UserCouponTrxDAO userCouponTrxDAO = new UserCouponTrxDAO(das, conn);
			CouponHstDAO couponHstDAO = new CouponHstDAO(das, conn);
			UserCouponHstDAO userCouponHstDAO = new UserCouponHstDAO(das, conn);
			AcademyCouponMstDAO academyCouponMstDAO = new AcademyCouponMstDAO(das, conn);
			UserMstDAO userMstDAO = new UserMstDAO(das, conn);

			boolean bResult = false;
			boolean hstFlag = false;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			 
			// A startDt not in yyyy-MM-dd form throws into the catch, which rolls back and returns
			// null.
			Date startDate = format.parse(startDt);
			ArrayList<String> dateList = createApplyDayList(startDate);
			Date hstDt = new ServerTime().getCurrentDateByDate();

			int hstRawid = (int) couponHstDAO.selectCouponHstRawid();
			CouponHst couponHst = new CouponHst();
			
			for(String tmp : userRawids){
				int userRawid = Integer.parseInt(tmp);
				
				// 유저 상태 체크			
				MemberMst userInfo = userMstDAO.selectUserMst(userRawid);
				if(userInfo.getUserStatusCd().equals("00") || userInfo.getUserStatusCd().equals("02")){
					resultList.add(userRawid);
					log.error("==== user ( "  + tmp  + " ) is not available !!! ");
					continue;
				}
				
				// 유저 등록정보 체크
				UserCouponInfo coupontInfo = userMstDAO.selectUserMstCouponInfo(userRawid, DEFALT_COUPON_COUNT);
				if(!(coupontInfo.getUseStatus().equals("04") || coupontInfo.getUseStatus().equals("05"))){
					resultList.add(userRawid);
					log.error("==== user ( "  + tmp  + " ) is not available !!! ");
					continue;
				}
				
				// 2. 사용자의 중복 사용 여부 확인
				bResult = !userCouponTrxDAO.selectUserCouponTrx(academyRawid, userRawid, startDt.replaceAll("-", "")).isEmpty();
				
				if(bResult){
					resultList.add(userRawid);
					log.error("===== user ( "  + tmp  + " ) already exist in USER_COUPON_TRX !!!");
					continue;
				}
				
				// 3. USER_COUPON_TRX insert
				UserCouponTrx userCouponTrx = new UserCouponTrx();
				userCouponTrx.setAcademyRawid(academyRawid);
				userCouponTrx.setUserRawid(userRawid);
				userCouponTrx.setHstDt(hstDt);
				
				bResult = userCouponTrxDAO.insertUserCouponTrx(userCouponTrx, dateList);
	
				if(!bResult){
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== USER_COUPON_TRX insert error !!!");
					continue;
				}
				
				// 4. USER_MST Status update
				MemberMst memberMst = new MemberMst();
				memberMst.setRawid(userRawid);
				memberMst.setCpApplyYn("Y");
				memberMst.setCpApplyDt(startDate);
				
				bResult = userMstDAO.updateUserMstCpApply(memberMst);
				
				if(!bResult){
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== user status update error in USER_MST !!!");
					continue;
				}
				
				// 5. USER_COUPON_HST insert
				UserCouponHst userCouponHst = new UserCouponHst();
				userCouponHst.setAcademyRawid(academyRawid);
				userCouponHst.setUserRawid(userRawid);
				userCouponHst.setCreateBy(createBy);
				userCouponHst.setCreateTypeCd("W");				
				userCouponHst.setPreCpApplyDt(startDate);
				userCouponHst.setPreCpApplyYn("Y");
				
				bResult = userCouponHstDAO.insertUserCouponHst(userCouponHst);
				
				if(!bResult){
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== USER_COUPON_HST insert error !!!");
					continue;
				}
				
				// 6. ACADEMY_COUPON_MST update
				AcademyCouponMst mstBean = new AcademyCouponMst();
				mstBean.setAcademyRawid(academyRawid);
				// 남은 쿠폰에서 차감
				mstBean.setRemainCouponCount(-DEFALT_COUPON_COUNT);

				bResult = academyCouponMstDAO.updateAcademyCouponMst(mstBean);

				if(!bResult){
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== academy coupon count update error in ACADEMY_COUPON_MST !!!");
					continue;
				}
				
				// 7. COUPON_HST insert or update
				if(hstFlag){
					couponHst.setApplyCouponCnt(couponHst.getApplyCouponCnt() + DEFALT_COUPON_COUNT);
					couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() + 1);
					
					bResult = couponHstDAO.updateCouponHst(couponHst);
					
					if(!bResult){
						couponHst.setApplyCouponCnt(couponHst.getApplyCouponCnt() - DEFALT_COUPON_COUNT);
						couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() - 1);
						resultList.add(userRawid);
						conn.rollback();
						log.error("===== COUPON_HST update error !!!");
						continue;
					}
				}else{
					couponHst.setAcademyRawid(academyRawid);
					couponHst.setCreateTypeCd("W");
					couponHst.setUseTypeCd("D");
					couponHst.setRawid(hstRawid);
					couponHst.setApplyDt(hstDt);
					couponHst.setApplyCouponCnt(couponHst.getApplyCouponCnt() + DEFALT_COUPON_COUNT);
					couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() + 1);
					
					bResult = couponHstDAO.insertCouponHst(couponHst, academyRawid);
					
					if(!bResult){
						couponHst.setApplyCouponCnt(couponHst.getApplyCouponCnt() - DEFALT_COUPON_COUNT);
						couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() - 1);
						resultList.add(userRawid);
						conn.rollback();
						log.error("===== COUPON_HST insert error !!!");
						continue;
					}
				}
				
				// Per-user commit, so a later user's rollback cannot undo this one.
				conn.commit();
				hstFlag = true;
			}
			
			das.commit(conn);
			
			return resultList;
		} catch (Exception e) {
			log.error(e);
			das.rollback(conn);
			return null;
		}
	}
		

	/**
	 * 학생 원장 쿠폰 회수
	 */	
	public ArrayList<Integer> cancelUserCoupon(int academyRawid, String userType, int createBy, String[] userRawids) {
		// Reverses a grant per user: it deletes the trx rows, sets the apply flag to N, logs a
		// user history row, returns DEFALT_COUPON_COUNT coupons to the academy balance and adds to
		// a COUPON_HST row with use type "R". The only gate is selectUserMstCpApplyDt; no balance
		// or duplicate check is made. Return values follow setUserCoupon: failed ids, an empty
		// list on full success, and null on exception.
		ArrayList<Integer> resultList = new ArrayList<Integer>();
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		Connection conn = null;
		
		try {
			conn = das.beginTrans();
			UserCouponTrxDAO userCouponTrxDAO = new UserCouponTrxDAO(das, conn);
			CouponHstDAO couponHstDAO = new CouponHstDAO(das, conn);
			UserCouponHstDAO userCouponHstDAO = new UserCouponHstDAO(das, conn);
			AcademyCouponMstDAO academyCouponMstDAO = new AcademyCouponMstDAO(das, conn);
			UserMstDAO userMstDAO = new UserMstDAO(das, conn);

			boolean bResult = false;
			boolean hstFlag = false;
			Date hstDt = new ServerTime().getCurrentDateByDate();
			
			int hstRawid = (int) couponHstDAO.selectCouponHstRawid();
			CouponHst couponHst = new CouponHst();
			
			for(String tmp : userRawids){
				int userRawid = Integer.parseInt(tmp);
				
				// 1. user_mst에서 cp_apply_dt null check, 데이터가 없으면 회수 못함
				bResult = userMstDAO.selectUserMstCpApplyDt(userRawid);
				// A false result lists the user without logging or rolling back, because nothing
				// has been written for them yet.
				if(!bResult){
					resultList.add(userRawid);
					continue;
				}
				
				// 2. USER_COUPON_TRX delete
				bResult = userCouponTrxDAO.deleteUserCouponTrx(academyRawid, userRawid, DEFALT_COUPON_COUNT);
				
				if(!bResult){
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== USER_COUPON_TRX delete error !!!");
					continue;
				}
				
				// 3. USER_MST Status update
				MemberMst memberMst = new MemberMst();
				memberMst.setRawid(userRawid);
				memberMst.setCpApplyYn("N");
				
				bResult = userMstDAO.updateUserMstCpApply(memberMst);
				
				if(!bResult){
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== user status update error in USER_MST !!!");
					continue;
				}
				
				// 4. USER_COUPON_HST insert
				UserCouponHst userCouponHst = new UserCouponHst();
				userCouponHst.setAcademyRawid(academyRawid);
				userCouponHst.setUserRawid(userRawid);
				userCouponHst.setCreateBy(createBy);
				userCouponHst.setCreateTypeCd("W");				
				// Unlike the grant paths, only the N flag is recorded; no pre-apply date is set.
				userCouponHst.setPreCpApplyYn("N");
				
				bResult = userCouponHstDAO.insertUserCouponHst(userCouponHst);
				
				if(!bResult){
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== USER_COUPON_HST insert error !!!");
					continue;
				}
				
				// 5. ACADEMY_COUPON_MST update
				AcademyCouponMst mstBean = new AcademyCouponMst();
				mstBean.setAcademyRawid(academyRawid);
				// 다시 남은 쿠폰에 추가
				mstBean.setRemainCouponCount(DEFALT_COUPON_COUNT);

				bResult = academyCouponMstDAO.updateAcademyCouponMst(mstBean);

				if(!bResult){
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== academy coupon count update error in ACADEMY_COUPON_MST !!!");
					continue;
				}
				
				// 6. COUPON_HST insert or update
				if(hstFlag){
					// COUPON_HST totals count returned coupons upward as well: reclaiming from two
					// users stores 10 coupons and 2 users under use type "R".
					couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() + 1);
					couponHst.setApplyCouponCnt(couponHst.getApplyCouponCnt() + DEFALT_COUPON_COUNT);
					
					bResult = couponHstDAO.updateCouponHst(couponHst);
					
					if(!bResult){
						couponHst.setApplyCouponCnt(couponHst.getApplyCouponCnt() - DEFALT_COUPON_COUNT);
						couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() - 1);
						resultList.add(userRawid);
						conn.rollback();
						log.error("===== COUPON_HST update error !!!");
						continue;
					}
				}else{
					couponHst.setAcademyRawid(academyRawid);
					couponHst.setCreateTypeCd("W");
					// Use type "R" marks this call's COUPON_HST row as a return, against "D" for
					// grants.
					couponHst.setUseTypeCd("R");
					couponHst.setRawid(hstRawid);
					couponHst.setApplyDt(hstDt);
					couponHst.setApplyCouponCnt(couponHst.getApplyCouponCnt() + DEFALT_COUPON_COUNT);
					couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() + 1);
					
					bResult = couponHstDAO.insertCouponHst(couponHst, academyRawid);
					
					if(!bResult){
						couponHst.setApplyCouponCnt(couponHst.getApplyCouponCnt() - DEFALT_COUPON_COUNT);
						couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() - 1);
						resultList.add(userRawid);
						conn.rollback();
						log.error("===== COUPON_HST insert error !!!");
						continue;
					}
				}
				
				// hstFlag is set before the commit here, the reverse of the grant paths; if commit
				// throws, the catch ends the whole call anyway, so the order does not change the
				// outcome.
				hstFlag = true;
				
				conn.commit();
			}
			
			das.commit(conn);
			
			return resultList;
		} catch (Exception e) {
			log.error(e);
			das.rollback(conn);
			return null;
		}
	}
	
	/**
	 * 사용기간 변경 (쿠폰 새로 주기)
	 */	
	public ArrayList<Integer> changeUserCoupon(int academyRawid, String userType, int createBy, String[] userRawids, String startDt) {
		// Re-dates users who already hold a grant. Their trx rows are deleted and a fresh set of
		// DEFALT_COUPON_COUNT days starting at startDt is inserted, the user's apply date is
		// moved, and a user history row is written. No ACADEMY_COUPON_MST update is made, since
		// the delete and the insert each cover one block of DEFALT_COUPON_COUNT. Return values
		// follow setUserCoupon.
		ArrayList<Integer> resultList = new ArrayList<Integer>();
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		Connection conn = null;
		
		try {
			conn = das.beginTrans();
			UserCouponTrxDAO userCouponTrxDAO = new UserCouponTrxDAO(das, conn);
			CouponHstDAO couponHstDAO = new CouponHstDAO(das, conn);
			UserCouponHstDAO userCouponHstDAO = new UserCouponHstDAO(das, conn);
			UserMstDAO userMstDAO = new UserMstDAO(das, conn);
			
			boolean bResult = false;
			boolean hstFlag = false;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			 
			Date startDate = format.parse(startDt);
			ArrayList<String> dateList = createApplyDayList(startDate);
			Date hstDt = new ServerTime().getCurrentDateByDate();

			int hstRawid = (int) couponHstDAO.selectCouponHstRawid();
			CouponHst couponHst = new CouponHst();
			
			for(String tmp : userRawids){
				int userRawid = Integer.parseInt(tmp);
				
				// 1. user_mst에서 cp_apply_dt null check, 데이터가 없으면 변경 못함
				bResult = userMstDAO.selectUserMstCpApplyDt(userRawid);
				if(!bResult){
					resultList.add(userRawid);
					continue;
				}
				
				// 2. USER_COUPON_TRX delete
				bResult = userCouponTrxDAO.deleteUserCouponTrx(academyRawid, userRawid, DEFALT_COUPON_COUNT);
				
				if(!bResult){
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== USER_COUPON_TRX delete error !!!");
					continue;
				}
				
				// 3. USER_COUPON_TRX insert
				UserCouponTrx userCouponTrx = new UserCouponTrx();
				userCouponTrx.setAcademyRawid(academyRawid);
				userCouponTrx.setUserRawid(userRawid);
				userCouponTrx.setHstDt(hstDt);
				
				bResult = userCouponTrxDAO.insertUserCouponTrx(userCouponTrx, dateList);
	
				if(!bResult){
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== USER_COUPON_TRX insert error !!!");
					continue;
				}
				
				// 4. USER_MST Status update
				MemberMst memberMst = new MemberMst();
				memberMst.setRawid(userRawid);
				memberMst.setCpApplyYn("Y");
				memberMst.setCpApplyDt(startDate);
				
				bResult = userMstDAO.updateUserMstCpApply(memberMst);
				
				if(!bResult){
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== user status update error in USER_MST !!!");
					continue;
				}
				
				// 5. USER_COUPON_HST insert
				UserCouponHst userCouponHst = new UserCouponHst();
				userCouponHst.setAcademyRawid(academyRawid);
				userCouponHst.setUserRawid(userRawid);
				userCouponHst.setCreateBy(createBy);
				userCouponHst.setCreateTypeCd("W");				
				userCouponHst.setPreCpApplyDt(startDate);
				userCouponHst.setPreCpApplyYn("Y");
				
				bResult = userCouponHstDAO.insertUserCouponHst(userCouponHst);
				
				if(!bResult){
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== USER_COUPON_HST insert error !!!");
					continue;
				}
				
				// 6. COUPON_HST insert or update
				if(hstFlag){
					// Only applyUserCnt moves in this method; applyCouponCnt is never changed, and
					// the row's use type is "C".
					couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() + 1);
					
					bResult = couponHstDAO.updateCouponHst(couponHst);
					
					if(!bResult){
						couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() - 1);
						resultList.add(userRawid);
						conn.rollback();
						log.error("===== COUPON_HST update error !!!");
						continue;
					}
				}else{
					couponHst.setAcademyRawid(academyRawid);
					couponHst.setCreateTypeCd("W");
					couponHst.setUseTypeCd("C");
					couponHst.setRawid(hstRawid);
					couponHst.setApplyDt(hstDt);
					couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() + 1);
					
					bResult = couponHstDAO.insertCouponHst(couponHst, academyRawid);
					
					if(!bResult){
						couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() - 1);
						resultList.add(userRawid);
						conn.rollback();
						log.error("===== COUPON_HST insert error !!!");
						continue;
					}
				}
				
				conn.commit();
				hstFlag = true;
			}
			
			das.commit(conn);
			
			return resultList;
		} catch (Exception e) {
			log.error(e);
			das.rollback(conn);
			return null;
		}
	}
	
	/**
	 * 사용 종료
	 */	
	public ArrayList<Integer> stopUseCoupon(int academyRawid, String userType, int createBy, String[] userRawids){
		// Ends coupon use for users whose registration use status is "02" or "03". If
		// selectUserCouponTrx returns rows for this academy, user and today's yyyyMMdd, those rows
		// are deleted and DEFALT_COUPON_COUNT coupons go back to the academy under use type "R";
		// otherwise nothing is returned and the type is "S". In both cases the apply flag is set
		// to N, a user history row is written and the shared COUPON_HST row is inserted or
		// updated. Return values follow setUserCoupon.
		ArrayList<Integer> resultList = new ArrayList<Integer>();
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		Connection conn = null;
		
		try {
			conn = das.beginTrans();
			UserCouponHstDAO userCouponHstDAO = new UserCouponHstDAO(das, conn);
			UserMstDAO userMstDAO = new UserMstDAO(das, conn);
			CouponHstDAO couponHstDAO = new CouponHstDAO(das, conn);
			UserCouponTrxDAO userCouponTrxDAO = new UserCouponTrxDAO(das, conn);
			AcademyCouponMstDAO academyCouponMstDAO = new AcademyCouponMstDAO(das, conn);

			boolean bResult = false;
			boolean hstFlag = false;
			
			Date hstDt = new ServerTime().getCurrentDateByDate();

			int hstRawid = (int) couponHstDAO.selectCouponHstRawid();
			// Today's date in yyyyMMdd, the same form the grant paths pass after stripping dashes,
			// becomes the date argument of the trx lookup.
			String startDt = new ServerTime().getCurrentPatternDate("yyyyMMdd");
			CouponHst couponHst = new CouponHst();
			
			for(String tmp : userRawids){
				int userRawid = Integer.parseInt(tmp);
				// Snapshot of the running coupon total before this user. Every failure after the
				// total may have grown restores it from here, which also works for "S" users whose
				// total was never raised.
				int applyCouponCnt = couponHst.getApplyCouponCnt();
				
				// 유저 상태 체크			
				UserCouponInfo userInfo = userMstDAO.selectUserMstCouponInfo(userRawid, DEFALT_COUPON_COUNT);
				// The gate here is the registration use status from selectUserMstCouponInfo, and
				// it requires "02" or "03", whereas the grant paths require "04" or "05" from the
				// same call.
				if(!(userInfo.getUseStatus().equals("02") || userInfo.getUseStatus().equals("03"))){
					resultList.add(userRawid);
					log.error("==== user ( "  + tmp  + " ) is not available !!! ");
					continue;
				}				
				
				// 로우 생성은 있어도 아직 사용 시작을 하지않아 유저트랜잭션에 데이터가 없는 경우.
				bResult = !userCouponTrxDAO.selectUserCouponTrx(academyRawid, userRawid, startDt).isEmpty();

				// 사용시작이 되었으면 쿠폰 복구후 사용종료
				if(bResult)
				{
					// 2. USER_COUPON_TRX delete
					bResult = userCouponTrxDAO.deleteUserCouponTrx(academyRawid, userRawid, DEFALT_COUPON_COUNT);
					
					if(!bResult){
						resultList.add(userRawid);
						conn.rollback();
						log.error("===== USER_COUPON_TRX delete error !!!");
						continue;
					}
					
					// 3. ACADEMY_COUPON_MST update
					AcademyCouponMst mstBean = new AcademyCouponMst();
					mstBean.setAcademyRawid(academyRawid);
					// 다시 남은 쿠폰에 추가
					mstBean.setRemainCouponCount(DEFALT_COUPON_COUNT);

					bResult = academyCouponMstDAO.updateAcademyCouponMst(mstBean);

					if(!bResult){
						resultList.add(userRawid);
						conn.rollback();
						log.error("===== academy coupon count update error in ACADEMY_COUPON_MST !!!");
						continue;
					}
					
					// couponHst is shared across the loop, so the use type written with this
					// user's insert or update is the one set for the current user: "R" here or "S"
					// below.
					couponHst.setUseTypeCd("R");
					// Only returned coupons raise the total: two "R" users and one "S" user give
					// 10 coupons and 3 users.
					couponHst.setApplyCouponCnt(couponHst.getApplyCouponCnt() + DEFALT_COUPON_COUNT);
				}
				// 사용시작이 되지않았으면 쿠폰은 회수하지않고 그대로 둔다.
				else
				{
					couponHst.setUseTypeCd("S");					
				}
				
				
				// 5. USER_MST Status update
				MemberMst memberMst = new MemberMst();
				memberMst.setRawid(userRawid);
				memberMst.setCpApplyYn("N");
				
				bResult = userMstDAO.updateUserMstCpApply(memberMst);
				
				if(!bResult){
					// Restoring from the snapshot covers both branches, since an "S" user left the
					// total unchanged.
					couponHst.setApplyCouponCnt(applyCouponCnt);
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== user status update error in USER_MST !!!");
					continue;
				}
				
				// 6. USER_COUPON_HST insert
				UserCouponHst userCouponHst = new UserCouponHst();
				userCouponHst.setAcademyRawid(academyRawid);
				userCouponHst.setUserRawid(userRawid);
				userCouponHst.setCreateBy(createBy);
				userCouponHst.setCreateTypeCd("W");				
				userCouponHst.setPreCpApplyYn("N");
				
				bResult = userCouponHstDAO.insertUserCouponHst(userCouponHst);
				
				if(!bResult){
					couponHst.setApplyCouponCnt(applyCouponCnt);
					resultList.add(userRawid);
					conn.rollback();
					log.error("===== USER_COUPON_HST insert error !!!");
					continue;
				}
				
				// 7. COUPON_HST insert or update
				if(hstFlag){
					couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() + 1);
					
					bResult = couponHstDAO.updateCouponHst(couponHst);
					
					if(!bResult){
						couponHst.setApplyCouponCnt(applyCouponCnt);
						couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() - 1);
						resultList.add(userRawid);
						conn.rollback();
						log.error("===== COUPON_HST update error !!!");
						continue;
					}
				}else{
					// The insert branch sets no use type of its own; the value set above for this
					// user is what gets stored.
					couponHst.setAcademyRawid(academyRawid);
					couponHst.setCreateTypeCd("W");					
					couponHst.setRawid(hstRawid);
					couponHst.setApplyDt(hstDt);
					couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() + 1);
					
					bResult = couponHstDAO.insertCouponHst(couponHst, academyRawid);
					
					if(!bResult){
						couponHst.setApplyCouponCnt(applyCouponCnt);
						couponHst.setApplyUserCnt(couponHst.getApplyUserCnt() - 1);
						resultList.add(userRawid);
						conn.rollback();
						log.error("===== COUPON_HST insert error !!!");
						continue;
					}
				}
				
				hstFlag = true;
				conn.commit();
			}
			
			das.commit(conn);
			
			return resultList;
		} catch (Exception e) {
			log.error(e);
			das.rollback(conn);
			return null;
		}		
	}
	
	/**
	 * Builds DEFALT_COUPON_COUNT strings in yyyyMMdd form, the first being startDt. The ServerTime
	 * is advanced with addDate(1) after each entry, so each following entry is formatted from the
	 * moved value; with a count of 5 the list has 5 entries.
	 */
	private ArrayList<String> createApplyDayList(Date startDt){
		ArrayList<String> applyDayList = new ArrayList<String>();
		
		ServerTime st = new ServerTime();
		st.setCustomDate(startDt);
		
		for(int i=0; i<DEFALT_COUPON_COUNT; i++){
			applyDayList.add(st.getChangePatternDate("yyyyMMdd"));
			
			st.addDate(1);
		}
		
		return applyDayList;
	}
	
	/**
	 * 쿠폰 유저 리스트 가져오기
	 */	
	public ArrayList<UserCouponInfo> getUserList(int academyRawid, int classRawid, String useStatusCd){
		// Passes DEFALT_COUPON_COUNT to the DAO along with the academy, class and status filters;
		// on an exception the empty list created here is returned, so an error and no matches both
		// give an empty list.
		UserMstDAO dao = new UserMstDAO();
		ArrayList<UserCouponInfo> userList = new ArrayList<UserCouponInfo>();
		
		try{
			userList = dao.selectUserMstCouponInfo(DEFALT_COUPON_COUNT, academyRawid, classRawid, useStatusCd);			
		}catch(Exception e){
			log.error(e);
		}				
		
		return userList;
	}

    /**
     * LMS 쿠폰 유저 리스트 가져오기
     */
    public LinkedList getLmsUserList(int academyRawid, int classRawid, String cmd, String sortKey, String sortOrder, String search_user_name, String sel_user_status, String use_status_sch){
        // The sort key, sort order and search filters go to the DAO unchanged together with
        // DEFALT_COUPON_COUNT; an exception yields the empty LinkedList.
        UserMstDAO dao = new UserMstDAO();
        LinkedList userList = new LinkedList();

        try{
            userList = dao.selectLmsUserMstCouponInfo(DEFALT_COUPON_COUNT, academyRawid, classRawid, cmd, sortKey, sortOrder, search_user_name, sel_user_status, use_status_sch);
        }catch(Exception e){
            log.error(e);
        }

        return userList;
    }

    /**
     * LMS 유저 상태 리스트 가져오기
     */
    public LinkedList getLmsUserStatusList(int academyRawid, int classRawid, String search_user_name, String sel_year, String cmd, String sel_user_status, String sortKey, String sortOrder){
        // Forwards DEFALT_COUPON_COUNT and the year, name, status and sort options to the DAO; a
        // failure returns an empty LinkedList.
        UserMstDAO dao = new UserMstDAO();
        LinkedList userList = new LinkedList();
        try {
            userList = dao.getLmsUserStatusList(DEFALT_COUPON_COUNT, academyRawid, classRawid, search_user_name, sel_year, cmd, sel_user_status, sortKey, sortOrder);
        } catch (Exception e) {
            log.error(e);
        }
        return userList;
    }

	/**
	 * 캐쉬 유저 리스트 가져오기
	 */	
	public ArrayList<UserCouponInfo> getCashUserList(int academyRawid, int classRawid, String useStatusCd){
		// Unlike getUserList, no coupon count is passed; the cash query takes only academy, class
		// and status. Exceptions yield the empty list.
		UserMstDAO dao = new UserMstDAO();
		ArrayList<UserCouponInfo> userList = new ArrayList<UserCouponInfo>();
		
		try{
			userList = dao.selectUserMstCashInfo(academyRawid, classRawid, useStatusCd);			
		}catch(Exception e){
			log.error(e);
		}				
		
		return userList;
	}

    /**
     * LMS 캐쉬 지급 유저 리스트 가져오기
     */
    public LinkedList lmsCashUserList(int academyRawid, int classRawid, String useStatusCd, String cmd, String search_user_name, String sortKey, String sortOrder, String sel_year, String use_status_sch){
        // Forwards the filters and sort options to lmsUserCashInfo unchanged; an empty LinkedList
        // is returned if the DAO throws.
        UserMstDAO dao = new UserMstDAO();
        LinkedList userList = new LinkedList();

        try{
            userList = dao.lmsUserCashInfo(academyRawid, classRawid, useStatusCd, cmd, search_user_name, sortKey, sortOrder, sel_year, use_status_sch);
        }catch(Exception e){
            log.error(e);
        }

        return userList;
    }

	/**
	 * 가맹점+조직코드별 쿠폰 정책 가져오기
	 */	
	public CouponPlanMst getAcademyCouponPlan(String franchiseCd, String chargeTypeCd, String couponTypeCd, String academy_rawid) {
		// Looks up the plan for the franchise, charge type, coupon type and academy. When its plan
		// code equals the "coupon.couponplan" configuration property, the coupon table rows for
		// the plan's rawid are loaded and attached. If the lookup throws, a blank CouponPlanMst is
		// returned; if only the table load throws, the plan comes back without its table.
		CouponPlanMstDAO planDao = new CouponPlanMstDAO();
		CouponPlanMst mst = new CouponPlanMst();
		
		try{
			mst = planDao.selectCouponPlanMst(franchiseCd, chargeTypeCd, couponTypeCd, academy_rawid);
			
			if(mst.getCouponPlanCd().equals(AppConfig.getInstance().getProperty("coupon.couponplan"))){
				CouponTableMstDAO tableDao = new CouponTableMstDAO();
				
				mst.setCouponTable(tableDao.selectCouponTableMst(mst.getRawid()));
			}
		}catch(Exception e){
			log.error(e);
		}
		
		return mst;
	}
	
	/**
	 * 현재 남은 쿠폰 가져오기 
	 */	
	public AcademyCouponMst getAcademyRemainCoupon(int academyRawid) {
		// Reads the academy's coupon master row through the same selectAcademyCouponMst call that
		// setUserCoupon and payCoupon use. On an exception the blank AcademyCouponMst created here
		// is returned.
		AcademyCouponMstDAO dao = new AcademyCouponMstDAO();
		AcademyCouponMst bean = new AcademyCouponMst();
		
		try{
			bean = dao.selectAcademyCouponMst(academyRawid);
		}catch(Exception e){
			log.error(e);
		}
		
		return bean;
	}

	/**
	 * 현재 남은 현금 가져오기 
	 */	
	public AcademyCouponMst getAcademyRemainCash(int academyRawid) {
		// Same as getAcademyRemainCoupon, but through selectAcademyCashMst.
		AcademyCouponMstDAO dao = new AcademyCouponMstDAO();
		AcademyCouponMst bean = new AcademyCouponMst();
		
		try{
			bean = dao.selectAcademyCashMst(academyRawid);
		}catch(Exception e){
			log.error(e);
		}
		
		return bean;
	}

    /**
     * 예상 현금 가져오기
     */
    public LinkedList getAcademyForecastCash(int academyRawid) {
        // Returns the DAO's rows unchanged, or an empty LinkedList on failure.
        AcademyCouponMstDAO dao = new AcademyCouponMstDAO();
        LinkedList rowset = new LinkedList();

        try{
            rowset = dao.getAcademyForecastCash(academyRawid);
        }catch(Exception e){
            log.error(e);
        }

        return rowset;
    }

	/**
	 * 기간에 사용한 쿠폰, 구매한 쿠폰 내역 가져오기
	 */	
	public ArrayList<AcademyCouponTrx> getAcademyBuyCouponList(int academyRawid, int year, int month, int period) {
		// Year, month and period are forwarded as given, and the DAO decides the window; an
		// exception returns the empty list.
		AcademyCouponTrxDAO dao = new AcademyCouponTrxDAO();
		ArrayList<AcademyCouponTrx> list = new ArrayList<AcademyCouponTrx>();
		
		try{
			list = dao.selectAcademyCouponTrx(academyRawid, year, month, period);
		}catch(Exception e){
			log.error(e);
		}
		
		return list;
	}		
	
	/**
	 * 기간에 사용한 쿠폰, 구매한 쿠폰 내역 가져오기
	 */	
	public ArrayList<CouponHst> getCouponHistory(int academyRawid, int year, int month) {
		// Reads the COUPON_HST rows for one academy and month: the rows that the grant, return,
		// re-date, stop and payment paths insert or update.
		CouponHstDAO dao = new CouponHstDAO();
		ArrayList<CouponHst> list = new ArrayList<CouponHst>();
		
		try{
			list = dao.selectCouponHst(academyRawid, year, month);
		}catch(Exception e){
			log.error(e);
		}
		
		return list;
	}			
	
	/**
	 * 쿠폰 구매
	 */	
	public boolean buyCoupon(AcademyCouponTrx bean) {
		// Inserts one purchase row without an explicit transaction; false comes back when the DAO
		// reports false or throws. payCoupon and delCoupon later find a purchase by its lgdOid.
		boolean result = false;
		AcademyCouponTrxDAO dao = new AcademyCouponTrxDAO();
		
		try{
			result = dao.insertAcademyCouponTrx(bean);
		}catch(Exception e){
			log.error(e);
		}
		
		return result;
	}		

    public boolean buyCoupon2014(AcademyCouponTrx bean){
        // Same as buyCoupon, but through insertAcademyCouponTrx2013.
        boolean result = false;
        AcademyCouponTrxDAO dao = new AcademyCouponTrxDAO();

        try{
            result = dao.insertAcademyCouponTrx2013(bean);
        }catch(Exception e){
            log.error(e);
        }

        return result;
    }  		
	
	/**
	 * 쿠폰 구매 취소
	 */	
	public boolean delCoupon(String lgdOid) {
		boolean result = false;
		// Deletes the purchase for lgdOid in its own transaction. It commits only when the DAO
		// returns true, rolls back otherwise, and on an exception rolls back and returns result as
		// it stood.
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		Connection conn = null;
		
		try {
			conn = das.beginTrans();
			AcademyCouponTrxDAO couponTrxDao = new AcademyCouponTrxDAO(das, conn);
			
			result = couponTrxDao.deleteAcademyCouponTrx(lgdOid);
			
			if(result){
				das.commit(conn);
			}else{
				das.rollback(conn);
			}
			
		} catch (Exception e) {
			das.rollback(conn);
			log.error(e);
		}
		return result;      
	}
	
	public boolean delCash(String lgdOid) {
		boolean result = false;
		// Cash counterpart of delCoupon, using deleteAcademyCashTrx with the same commit-on-true
		// rule.
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		Connection conn = null;
		
		try {
			conn = das.beginTrans();
			AcademyCouponTrxDAO couponTrxDao = new AcademyCouponTrxDAO(das, conn);
			
			result = couponTrxDao.deleteAcademyCashTrx(lgdOid);
			
			if(result){
				das.commit(conn);
			}else{
				das.rollback(conn);
			}
			
		} catch (Exception e) {
			das.rollback(conn);
			log.error(e);
		}
		
		return result;      
	}
	
	/**
	 * 쿠폰 결제
	 */	
	public boolean payCoupon(String lgdOid) {
		// Completes a coupon purchase in one transaction. It marks the purchase paid, reads it
		// back by lgdOid, applies its paid coupon count to the academy master row, and records a
		// COUPON_HST row with use type "I". Any step returning false or throwing rolls back all of
		// these and returns false, so the paid mark is committed only together with the balance
		// change and history row.
		DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
		Connection conn = null;
		
		try{
			conn = das.beginTrans();
			AcademyCouponMstDAO couponMstDao = new AcademyCouponMstDAO(das, conn);
			AcademyCouponTrxDAO couponTrxDao = new AcademyCouponTrxDAO(das, conn);
			CouponHstDAO hstDao = new CouponHstDAO(das, conn);
			
			boolean result = couponTrxDao.updateAcademyCouponTrx(lgdOid);
			// 1. 결제 정보 변경
			if(!result){
				das.rollback(conn);
				return false;
			}
			
			// The read follows the update, so the academy, paid count and pay date come from the
			// row stored under this lgdOid.
			AcademyCouponTrx couponTrx = couponTrxDao.selectAcademyCouponTrx(lgdOid);
			// 2. ACADEMY_COUPON_MST 작업
			AcademyCouponMst mstBean = new AcademyCouponMst();
			mstBean.setAcademyRawid(couponTrx.getAcademyRawid());
			// 구매 쿠폰 만큼 남은 쿠폰에 추가
			mstBean.setRemainCouponCount(couponTrx.getPayCouponCount());

			AcademyCouponMst tmp = couponMstDao.selectAcademyCouponMst(couponTrx.getAcademyRawid());
			// With no existing master row, one is inserted carrying the bought count; otherwise
			// the update receives +N for a purchase of N, against -5 per user in setUserCoupon.
			if(tmp == null){
				result = couponMstDao.insertAcademyCouponMst(mstBean);
			}else{
				result = couponMstDao.updateAcademyCouponMst(mstBean);
			}
			
			if(!result){
				das.rollback(conn);
				return false;
			}
			
			CouponHst bean = new CouponHst();
			bean.setAcademyRawid(couponTrx.getAcademyRawid());
			bean.setApplyCouponCnt(couponTrx.getPayCouponCount());
			// A fresh COUPON_HST key per payment, so each purchase gets its own history row rather
			// than joining a grant row.
			bean.setRawid((int)hstDao.selectCouponHstRawid());
			// The history date is the purchase's pay date, not the server time the per-user paths
			// use.
			bean.setApplyDt(couponTrx.getPayDt());
			bean.setUseTypeCd("I");
			bean.setCreateTypeCd("W");
			
			result = hstDao.insertCouponHst(bean, couponTrx.getAcademyRawid());
			
			if(!result){
				das.rollback(conn);
				return false;
			}
			
			das.commit(conn);
			return true;
			
		} catch (Exception e) {
			log.error(e);
			das.rollback(conn);
			return false;
		}
	}
		
	/**
	 * 해당 원에있는 반 정보를 가져옴
	 */	
	public ArrayList<ClassMst> getClassList(int academyRawid) {

		// "NC" is passed as a fixed code to the class query; failures return the empty list.
		ClassMstDAO dao = new ClassMstDAO();
		ArrayList<ClassMst> list = new ArrayList<ClassMst>();
		
		try{
			list = dao.selectClassMst(academyRawid, "NC");
		}catch(Exception e){
			log.error(e);
		}
		
		return list;
		
	}
	
	/**
	 * PG사 결제 정보 가져오기
	 */	
	public TextPgStatusTrx getPayInfo(String lgdOid) {
		PayGateDAO dao = new PayGateDAO();
		// No catch here, unlike the other readers, so anything thrown by selectTextPgStatusTrx
		// reaches the caller.
		TextPgStatusTrx bean = dao.selectTextPgStatusTrx(lgdOid);
		
		return bean;
	}
	
	/**
	 * 해당 원장의 그 달 사용 쿠폰 가져오기
	 */	
	public ArrayList<UserCouponTrx> getUserCouponDetail(int academyRawid, int userRawid, String applyMonth) {
		UserCouponTrxDAO dao = new UserCouponTrxDAO();
		ArrayList<UserCouponTrx> couponDetail = new ArrayList<UserCouponTrx>();
		
		try{
			// applyMonth is passed through as given to the per-user trx query; failures return the
			// empty list.
			couponDetail = dao.selectUserCouponTrxPerUser(academyRawid, userRawid, applyMonth);
		}catch(Exception e){
			log.error(e);
		}
		
		return couponDetail;
	}	
	
	/**
	 * 해당 일련번호의 유저 리스트 가져오기
	 */	
	public ArrayList<UserCouponTrx> getUseCouponHstDetail(int academyRawid, int hstRawid) {
		UserCouponTrxDAO dao = new UserCouponTrxDAO();
		ArrayList<UserCouponTrx> hstDetail = new ArrayList<UserCouponTrx>();
		
		try{
			// This two-int selectUserCouponTrx overload takes hstRawid in place of the date that
			// the three-argument form in the write paths uses.
			hstDetail = dao.selectUserCouponTrx(academyRawid, hstRawid);
		}catch(Exception e){
			log.error(e);
		}
		
		return hstDetail;
	}
	
	/**
	 * 컨설턴트리스트 해당 월별 쿠폰 구매 내역
	 */	
	public ArrayList<AcademyCouponTrx> getAcademyBuyCouponListAdmin(int year, int month, int consultantRawid, String payYn){
		ArrayList<AcademyCouponTrx> buyList = new ArrayList<AcademyCouponTrx>();
		
		try{
			 AcademyCouponTrxDAO dao = new AcademyCouponTrxDAO();
			 // Franchise and organisation codes come from AppConfig, so only year, month,
			 // consultant and pay flag come from the caller.
			 buyList = dao.selectAcademyCouponTrx(year, month,
			 										AppConfig.getInstance().getFranchiseCd(), 
			 										AppConfig.getInstance().getOrgCd(),
			 										consultantRawid, payYn);
			 
		}catch(Exception e){
			log.error(e);
		}
		
		return buyList;
	}
	
	/**
	 * 학생 수강쿠폰 사용날짜별 쿠폰수
	 */	
	public ArrayList<UseCouponCount> getUseCouponByDate(int year, int month){
		// Builds the yyyyMM key: month 3 becomes "03" and month 11 stays "11", appended after the
		// year digits.
		String date = year + "" + (month < 10 ? "0" + month : month);
		ArrayList<UseCouponCount> useCountList = new ArrayList<UseCouponCount>();
		
		try{
			UserCouponTrxDAO dao = new UserCouponTrxDAO();
			useCountList = dao.selectUserCouponTrxCountCoupon(
					AppConfig.getInstance().getFranchiseCd(), 
					AppConfig.getInstance().getOrgCd(), date);
		}catch(Exception e){
			log.error(e);
		}
		
		return useCountList; 
	}
	
	/**
	 * 학생 수강쿠폰 날짜별 쿠폰 사용한 학원
	 */	
	public ArrayList<UseCouponCount> getUseCouponByDateDetail(String date){
		ArrayList<UseCouponCount> useCountList = new ArrayList<UseCouponCount>();
		
		try{
			UserCouponTrxDAO dao = new UserCouponTrxDAO();
			// Franchise and organisation codes come from AppConfig; date is passed unchanged.
			useCountList = dao.selectUserCouponTrxAcademyUseCount(
					AppConfig.getInstance().getFranchiseCd(), 
					AppConfig.getInstance().getOrgCd(), date);
		} catch(Exception e){
			log.error(e);
		}
		
		return useCountList;
	}
	
	/**
	 * 특정 컨설턴트에게 배정받은 학원의 사용한 쿠폰수
	 */	
	public ArrayList<UseCouponCount> getUseCouponByConsultantAcademy(String fromDt, String toDt, String areaCd){
		ArrayList<UseCouponCount> useCountList = new ArrayList<UseCouponCount>();
		
		try{
			UserCouponTrxDAO dao = new UserCouponTrxDAO();
			// Same pattern, with a from/to range and an area code added after the configured
			// codes.
			useCountList = dao.selectUserCouponTrxConsultantUseCount(
					AppConfig.getInstance().getFranchiseCd(), 
					AppConfig.getInstance().getOrgCd(),
					fromDt, toDt, areaCd);
		} catch(Exception e){
			log.error(e);
		}
		
		return useCountList;
	}

    /**
     * 캐쉬 사용 이력
     */
    public LinkedList<Object> getUseHistory2013(String academy_rawid, String business_type, String year, String month, String period, String view_option, String to_dt, String from_dt, String callpoint_use_type_cd, String currentValue, String use_type){
        // Builds one of two Oracle queries from view_option and runs it with positional values
        // held in dataList, whose order must follow the ? marks in the text. "all" and "excel"
        // read ACADEMY_CASH_HST joined to payment and code tables, and "buy" reads payment
        // records. Non-empty results pass through makeReceipt. Any exception is logged, and the
        // list as it stood is returned, empty if the select never completed.
        LinkedList<Object> rowset = new LinkedList();
        String sql = "";
        LinkedList<String> dataList = new LinkedList<String>();
        // Called before the try, so a non-numeric currentValue throws NumberFormatException to the
        // caller.
        String [] pagingValue = getPageValueIndex(currentValue);
        String whereOp = "";
        String whereOp1 = "";

        // use_type adds one extra filter and one extra bound value; "MI" widens the filter to also
        // match rows whose cash use type is 'MCI', still with a single ? for use_type.
        if(!use_type.equals("")){
            whereOp = "AND ACH.cash_type_cd = ?";
            if(use_type.equals("MI")){
                whereOp = "AND (ACH.cash_type_cd = ? OR ACH.CASH_USE_TYPE_CD = 'MCI')";
            }
        }

        try {
            DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
            // The inner SELECT splits amounts into USE_CASH (use plus free cash) and SAVED_POINT
            // by cash use type, printing '-' in the other column; the outer query numbers rows
            // newest first as RN and adds the total count used for paging.
            if(view_option.equals("all") || view_option.equals("excel")){
                sql = "/* call point 사용내역 전체 조회 | "+this.getClass().getName()+" */ \n"+
                    "SELECT * FROM ( \n \t"+
                    "SELECT ACH_RAWID,A.CREATE_DT,\t\t"+
                    "CASE WHEN USE_CASH = '-' THEN USE_CASH \n\t\t\t"+
                    "ELSE TO_CHAR(USE_CASH,'999,999,999,999') \n\t\t\t"+
                    "END  USE_CASH \n\t\t"+
                    ", CASE WHEN SAVED_POINT = '-' THEN SAVED_POINT \n\t\t\t"+
                    "ELSE TO_CHAR(SAVED_POINT,'999,999,999,999') \n\t\t\t"+
                    "END  SAVED_POINT \n\t\t"+
                    ", CASE WHEN REMAIN_CASH is null THEN REMAIN_CASH \n\t\t\t"+
                    "ELSE to_char(REMAIN_CASH,'999,999,999,999') \n\t\t\t"+
                    "END  REMAIN_CASH  ,\n  \t\t"+
                    "PAY_TYPE, A.CASH_USE_TYPE_CD, BUYER,  \n \t\t"+
                    "TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY A.ACH_RAWID DESC), '000') RN ,COUNT(*) over() total_count  ,CM.name use_type ,LGD_MID, LGD_TID, LGD_OID, LGD_PAYTYPE ,PAY_INFO \n \t\t"+
                    "FROM (  \n \t\t\t"+
                    "SELECT ACH.RAWID ACH_RAWID, TO_CHAR(ACH.CREATE_DT, 'YYYY-MM-DD HH24:MI:SS') CREATE_DT, \n \t\t\t\t"+
                    "CASE WHEN ACH.CASH_USE_TYPE_CD IN ('MCU','U','UU','P2C','CC','PP','CI','MFR','MMR','MOC','MOR','PC','MC','WI') THEN TO_CHAR(ACH.USE_CASH+nvl(ach.free_cash,0)) ELSE '-' END USE_CASH,   \n \t\t\t\t"+
                    "CASE WHEN ACH.CASH_USE_TYPE_CD IN ('MCI','I','CR','UR','MCR','SM','MCC','CP','EC','FC','RC','BR','RR','C2C','MUR') THEN TO_CHAR(ACH.USE_CASH) ELSE '-' END SAVED_POINT,  \n \t\t\t\t"+
                    "ACH.CASH_USE_TYPE_CD, to_char(ACH.REMAIN_CASH) REMAIN_CASH, \n \t\t\t"+
                    "CASE \n \t\t\t\t"+
                    "WHEN CM2.NAME IS NULL THEN '-' \n \t\t\t\t"+
                    "WHEN CM2.CODE = 'SC0040' OR CM2.CODE = 'SC0041' THEN '가상계좌<BR />(무통장)' \n \t\t\t\t"+
                    "ELSE CM2.NAME \n \t\t\tEND PAY_TYPE, \n \t\t\t\t"+
                    "COUNT(ACH.CREATE_DT) APP_COUNT,  ACH.SCALL_PAY_TRX_RAWID, DECODE(ACH.CREATE_BY, 'A', '원장님', '관리자') BUYER ,1 num ,ACH.cash_type_cd  ,SPH.LGD_MID, SPH.LGD_TID, SPH.LGD_OID,SPH.LGD_PAYTYPE , \n \t\t\t"+
                    "CASE \n \t\t\tWHEN ACT.PAY_TYPE = 'SC0010' THEN SPH.LGD_FINANCENAME || ',' || SPH.LGD_CARDNUM \n \t\t\tWHEN ACT.PAY_TYPE = 'SC0040' THEN SPH.LGD_FINANCENAME || ',' || SPH.LGD_ACCOUNTNUM \n \t\t\tEND PAY_INFO \n \t\t\t\t"+
                    "FROM ACADEMY_CASH_HST ACH \n               "+
                    "LEFT JOIN SCALL_PAY_TRX SPT ON SPT.ACADEMY_RAWID = ACH.ACADEMY_RAWID \n\t\t\t\t"+
                    "AND SPT.CALL_CLASS_CD = ACH.BUSINESS_TYPE AND SPT.RAWID = ACH.SCALL_PAY_TRX_RAWID \n \t\t\t\t"+
                    "LEFT JOIN ACADEMY_CASH_TRX ACT ON ACT.ACADEMY_RAWID = ACH.ACADEMY_RAWID  \n \t\t\t\t\t"+
                    "AND ACT.BUSINESS_TYPE = ACH.BUSINESS_TYPE AND ACT.PAY_DT = ACH.CREATE_DT AND ACT.DEL_YN = ? \n \t\t\t\t"+
                    "LEFT JOIN COMMON_PG_STATUS_TRX SPH ON SPH.LGD_OID = ACT.LGD_OID  \n \t\t\t\t"+
                    "LEFT JOIN CODE_MST CM2 ON CM2.CATEGORY = ? \n \t\t\t\t\t"+
                    "AND CM2.CODE = ACT.PAY_TYPE \n \t\t\t\t"+
                    "WHERE ACH.ACADEMY_RAWID = ? AND ACH.BUSINESS_TYPE = ? \n \t\t\t\t\t"+
                    "AND ACH.CREATE_DT BETWEEN ? AND TO_DATE(?) + 1 \n"+whereOp+" \t\t\t\t"+
                    "GROUP BY ACH.RAWID,ACH.CREATE_DT, ACH.CASH_USE_TYPE_CD, ACH.USE_CASH, \n \t\t\t\t"+
                    "ACH.CASH_USE_TYPE_CD,   CM2.CODE, CM2.NAME, ACH.REMAIN_CASH,   ACH.SCALL_PAY_TRX_RAWID,ACH.CREATE_BY,ACH.cash_type_cd ,SPH.LGD_MID, SPH.LGD_TID, SPH.LGD_OID,SPH.LGD_PAYTYPE ,ACT.PAY_TYPE ,SPH.LGD_FINANCENAME ,SPH.LGD_CARDNUM ,SPH.LGD_ACCOUNTNUM,ach.free_cash \n \t\t\t"+
                    ") A  \n \t\t\t"+
                    "INNER JOIN CODE_MST CM ON CM.CATEGORY = 'CASH_USE_TYPE_CD' AND CM.CODE = A.CASH_USE_TYPE_CD \n \t\t\t"+
                    "GROUP BY ACH_RAWID,A.CREATE_DT, USE_CASH, SAVED_POINT, REMAIN_CASH, PAY_TYPE, A.CASH_USE_TYPE_CD, BUYER ,CM.name ,cash_type_cd ,A.LGD_MID, A.LGD_TID, A.LGD_OID, A.LGD_PAYTYPE ,PAY_INFO\n";
                // Excel output closes the outer query without a row window; screen output keeps
                // only rows with RN in the range from getPageValueIndex, so page 3 gives 21 to 30.
                if(view_option.equals("excel")){
                    sql+=") \n";
                }else{
                    sql+=" ) WHERE RN >= "+pagingValue[0] + " AND RN <= " + pagingValue[1] + " \n";
                }
                // Values are bound in text order: "N" for ACT.DEL_YN, the code category for CM2,
                // academy, business type, then to_dt for the lower BETWEEN bound and from_dt for
                // the upper one. TO_DATE(?) + 1 extends the upper bound by one day so that the
                // whole day is covered.
                dataList.add("N");
                dataList.add("APPROVAL_TYPE_CD");
                dataList.add(academy_rawid);
                dataList.add(business_type);
                dataList.add(to_dt);
                dataList.add(from_dt);
                if(!use_type.equals("")){
                    dataList.add(use_type);
                }
                // The cash use type filter is appended after the window. Excel text ends at ")"
                // and needs WHERE, while screen text already has WHERE RN and needs AND; the value
                // is bound last to match.
                if(!callpoint_use_type_cd.equals("")){
                    sql+=(view_option.equals("excel") ? " WHERE" : " AND") + " CASH_USE_TYPE_CD = ? ";
                    dataList.add(callpoint_use_type_cd);
                }
            }else if(view_option.equals("buy")){ // 결제내역 보기
                // The "buy" query has no RN window, so every payment row for the academy comes
                // back. Status text comes from the pay and delete flags and, for pay type SC0040,
                // from whether seven days have passed since the pay date.
                sql =   "/* 결제내역 조회 "+this.getClass().getName()+" */ \n"+
                    "SELECT * FROM ( \n"+
                    "\t SELECT TO_CHAR(PAY_DATE, 'YYYY-MM-DD HH24:MI:SS') PAY_DATE,  \n"+
                    "\t BUYER, PAY, PAY_TYPE, PAY_STATUS, PAY_INFO, \n"+
                    "\t LGD_MID, LGD_TID, LGD_OID, LGD_PAYTYPE, PAY_YN, \n"+
                    "\t TO_CHAR(ROW_NUMBER() OVER (PARTITION BY '' ORDER BY PAY_DATE DESC), '000') RN ,COUNT(*) over() total_count \n"+
                    "\t FROM ( \n"+
                    "\t     SELECT  \n"+
                    "\t     TO_DATE(MAX(NVL(SPH.LGD_PAYDATE, '')), 'YYYY-MM-DD HH24:MI:SS') PAY_DATE, \n"+
                    "\t     DECODE(SPT.CREATE_BY, 'A', '원장님', '관리자') BUYER, \n"+
                    "\t     SPT.PAY, CM.NAME PAY_TYPE, \n"+
                    "\t     CASE \n"+
                    "\t\t\t WHEN SPT.PAY_YN = 'Y' AND SPT.DEL_YN = 'Y' THEN '취소(결제취소)' \n"+
                    "\t         WHEN SPT.PAY_YN = 'Y' THEN '결제완료' \n"+
                    "\t\t\t WHEN SPT.PAY_YN = 'N' AND SPT.PAY_TYPE = 'SC0040' AND TO_DATE(MAX(NVL(SPH.LGD_PAYDATE, '')), 'YYYY-MM-DD HH24:MI:SS')+7 <= SYSDATE THEN '취소(기한만료)' \n"+
                    "\t         WHEN SPT.PAY_YN = 'N' AND SPT.PAY_TYPE = 'SC0040' THEN '입금대기' \n"+
                    "\t     END PAY_STATUS, PAY_YN, \n"+
                    "\t     CASE \n"+
                    "\t         WHEN SPT.PAY_TYPE = 'SC0010' THEN SPH.LGD_FINANCENAME || ',' || SPH.LGD_CARDNUM \n"+
                    "\t         WHEN SPT.PAY_TYPE = 'SC0040' THEN SPH.LGD_FINANCENAME || ',' || SPH.LGD_ACCOUNTNUM \n"+
                    "\t     END PAY_INFO, SPH.LGD_MID, SPH.LGD_TID, SPH.LGD_OID, SPH.LGD_PAYTYPE \n"+
                    "\t     FROM ACADEMY_CASH_TRX SPT \n"+
                    "\t     INNER JOIN COMMON_PG_STATUS_TRX SPH ON SPH.LGD_OID = SPT.LGD_OID \n"+
                    "\t     LEFT JOIN CODE_MST CM ON CM.CATEGORY = ? AND CM.CODE = SPT.PAY_TYPE \n"+
                    "\t     LEFT JOIN TUTOR_MST TM ON TM.RAWID = SPT.USER_RAWID \n"+
                    "\t     WHERE SPT.ACADEMY_RAWID = ? AND SPT.BUSINESS_TYPE = ? AND SPT.DEL_YN = ? \n"+
                    "\t     GROUP BY SPT.CREATE_BY, SPT.PAY, CM.NAME, SPT.LGD_OID, SPT.PAY_YN, SPT.PAY_TYPE, \n"+
                    "\t     SPH.LGD_FINANCENAME, SPH.LGD_CARDNUM, SPH.LGD_ACCOUNTNUM, SPH.LGD_MID, SPH.LGD_TID, SPH.LGD_OID, \n"+
                    "\t\t SPH.LGD_PAYTYPE,SPT.DEL_YN \n"+
                    "\t     ORDER BY PAY_DATE DESC \n"+
                    "\t ) \n"+
                    ") \n";
                // Four values in the order of the ? marks: code category, academy, business type
                // and delete flag "N".
                dataList.add("APPROVAL_TYPE_CD");
                dataList.add(academy_rawid);
                dataList.add(business_type);
                dataList.add("N");
            }
            rowset = das.select(null, sql, dataList);
            if(rowset.size() > 0) rowset = makeReceipt(rowset);
        }catch(Exception e){
            log.error(e);
        }
        return rowset;
    }

    /**
     * call point 이용시 영수증을 보여줌
     */
    public LinkedList<Object> makeReceipt(LinkedList<Object> rowset) throws NoSuchAlgorithmException{
        // Rewrites pay_info on matching rows with an HTML link that opens a receipt; rows are
        // changed in place and the same list is returned. The hash is the MD5 of mid, tid and the
        // merchant key from PayGate("cash"), hex-encoded.
        PayGate pg = new PayGate("cash"); // PG사 정보 생성
        LinkedHashMap<Object, Object> temp;
        for(int i=0; i<rowset.size(); i++){
            temp = (LinkedHashMap<Object, Object>)rowset.get(i);
            // Only these two cash use types, both in the query's SAVED_POINT set, get receipt
            // links; column values are read by lower-case keys.
            if(temp.get("cash_use_type_cd").equals("MCI") || temp.get("cash_use_type_cd").equals("I")){ // 영수증 조회가 가능한경우
                StringBuffer sb = new StringBuffer();
                sb.append(temp.get("lgd_mid"));
                sb.append(temp.get("lgd_tid"));
                sb.append(pg.getLGD_MERTKEY());
                byte [] bNoti = sb.toString().getBytes();
                MessageDigest md = MessageDigest.getInstance("MD5");
                byte [] digest = md.digest(bNoti);
                StringBuffer strBuf = new StringBuffer();
                for(int j=0; j<digest.length; j++) {
                    // Masking with 0xff turns Java's signed byte into 0..255, and values up to 15
                    // get a leading zero, so every byte yields two digits: byte 10 becomes "0a"
                    // and byte -1 becomes "ff".
                    int c = digest[j] & 0xff;
                    if(c <= 15) {
                        strBuf.append("0");
                    }
                    strBuf.append(Integer.toHexString(c));
                }
                // SC0040 links to the cash receipt script with mid, oid and the PayGate platform;
                // the hash is placed only in the SC0010 link. Other pay types keep their pay_info.
                if(temp.get("lgd_paytype").equals("SC0040")){
                    temp.put("pay_info", "<a href=\"javascript:showCashReceipts('"+temp.get("lgd_mid")+"', '"+temp.get("lgd_oid")+"', '', 'CAS', '"+pg.getPlatform()+"')\"><img src=\"/images/btn/btn_payment_info.gif\" /></a>");
                    rowset.set(i, temp);
                }else if(temp.get("lgd_paytype").equals("SC0010")){
                    temp.put("pay_info", "<a href=\"javascript:showReceiptByTID('"+temp.get("lgd_mid")+"', '"+temp.get("lgd_tid")+"', '"+strBuf.toString()+"')\"><img src=\"/images/btn/btn_payment_info.gif\" /></a>");
                    rowset.set(i, temp);
                }
            }
        }
        return rowset;
    }

    /**
     * callpoint 이용내역 페이지넘버 보여줌
     */
    public int getPageListIndex(LinkedList<Object>rowset){
        // Page count from the total_count column of the first row, at ten rows per page: 23 gives
        // 3, 20 gives 2, anything up to 10 gives 1, and an empty rowset also gives 1.
        int count = 1;
        if(rowset.size() > 0){
            LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object> )rowset.get(0);
            count = Integer.parseInt((String)temp.get("total_count"));

            if(count > 10 && count%10 != 0){
                count = count / 10 + 1;
            }else if(count>10){
                count = count/10;
            }else{
                count = 1;
            }
        }
        return count;
    }

    /**
     * callpoint 이용내역 페이징처리 계산값
     */
    public String[] getPageValueIndex(String currentValue){
        // Returns the inclusive RN bounds for a page of ten as strings: page 1 gives "01" and
        // "10", page 3 gives "21" and "30". A non-numeric currentValue throws
        // NumberFormatException.
        int cur = Integer.parseInt(currentValue); 
        String [] returnValue = new String[2];

        if(cur == 1){
            returnValue[0] = "01";
            returnValue[1] = "10";
        }else{
            returnValue[0] = Integer.toString((cur * 10) - 9);
            returnValue[1] = Integer.toString(cur * 10);
        }

        return returnValue;
    }

    /**
     * 현재 call point 금액 가져오기
     */
    public String getAcademyRemainCash2013(int academyRawid) {
        // Returns the remain_cash value of the first row as text, "0" when there are no rows, and
        // "" when the DAO throws.
        AcademyCouponMstDAO dao = new AcademyCouponMstDAO();
        LinkedList<Object> result = new LinkedList();
        LinkedHashMap<Object, Object> dataMap = new LinkedHashMap<Object, Object>();
        String resultValue = "";

        try{
            result = dao.selectAcademyCashMst2013(academyRawid);
            if(result.size() > 0){
                dataMap = (LinkedHashMap<Object, Object>)result.get(0);
                resultValue = (String)dataMap.get("remain_cash");
            }else{
                resultValue = "0";
            }
        }catch(Exception e){
            log.error(e);
        }

        return resultValue;
    }

    /**
     * 쿠폰 결제
     */
    public boolean payCoupon_b2c(String lgdOid) {
        // Performs the same steps as payCoupon in one transaction: mark paid, read back, apply the
        // paid count to the academy master and write a "I" COUPON_HST row. Any false result or
        // exception rolls back and returns false.
        DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
        Connection conn = null;

        try{
            conn = das.beginTrans();
            AcademyCouponMstDAO couponMstDao = new AcademyCouponMstDAO(das, conn);
            AcademyCouponTrxDAO couponTrxDao = new AcademyCouponTrxDAO(das, conn);
            CouponHstDAO hstDao = new CouponHstDAO(das, conn);

            boolean result = couponTrxDao.updateAcademyCouponTrx(lgdOid);
            // 1. 결제 정보 변경
            if(!result){
                das.rollback(conn);
                return false;
            }

            AcademyCouponTrx couponTrx = couponTrxDao.selectAcademyCouponTrx(lgdOid);
            // 2. ACADEMY_COUPON_MST 작업
            AcademyCouponMst mstBean = new AcademyCouponMst();
            mstBean.setAcademyRawid(couponTrx.getAcademyRawid());
            // 구매 쿠폰 만큼 남은 쿠폰에 추가
            mstBean.setRemainCouponCount(couponTrx.getPayCouponCount());

            AcademyCouponMst tmp = couponMstDao.selectAcademyCouponMst(couponTrx.getAcademyRawid());
            if(tmp == null){
                result = couponMstDao.insertAcademyCouponMst(mstBean);
            }else{
                result = couponMstDao.updateAcademyCouponMst(mstBean);
            }

            if(!result){
                das.rollback(conn);
                return false;
            }

            CouponHst bean = new CouponHst();
            bean.setAcademyRawid(couponTrx.getAcademyRawid());
            bean.setApplyCouponCnt(couponTrx.getPayCouponCount());
            bean.setRawid((int)hstDao.selectCouponHstRawid());
            bean.setApplyDt(couponTrx.getPayDt());
            bean.setUseTypeCd("I");
            bean.setCreateTypeCd("W");

            result = hstDao.insertCouponHst(bean, couponTrx.getAcademyRawid());

            if(!result){
                das.rollback(conn);
                return false;
            }

            das.commit(conn);
            return true;

        }catch(Exception e){
            log.error(e);
            das.rollback(conn);
            return false;
        }
    }

    /**
     * 쿠폰결제
     */
    public boolean payCoupon2013(String lgdOid, String total_pay_coin, String pay, int academyRawid, String userType, int userRawid) {
        // The payment is first handled by processCashCoin, which receives the order id, coin
        // total, pay amount and buyer but not das or conn. Its returned cash history key, with 0
        // meaning failure, is then used to read the purchase through selectAcademyCouponTrx2014
        // instead of by lgdOid. The remaining steps match payCoupon, and a false result or
        // exception rolls back the work done on conn.
        DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
        Connection conn = null;

        try{
            conn = das.beginTrans();
            AcademyCouponMstDAO couponMstDao = new AcademyCouponMstDAO(das, conn);
            AcademyCouponTrxDAO couponTrxDao = new AcademyCouponTrxDAO(das, conn);
            CouponHstDAO hstDao = new CouponHstDAO(das, conn);
            SQLSMCallPoint callPoint = new SQLSMCallPoint();
            int academy_cash_hst_rawid = callPoint.processCashCoin(lgdOid, total_pay_coin, pay, academyRawid, userType, userRawid);

            if(academy_cash_hst_rawid == 0){
                das.rollback(conn);
                return false;
            }

            // The key is converted to text for the lookup; the academy, coupon count and pay date
            // below all come from this row.
            AcademyCouponTrx couponTrx = couponTrxDao.selectAcademyCouponTrx2014(Integer.toString(academy_cash_hst_rawid));
            // 2. ACADEMY_COUPON_MST 작업
            AcademyCouponMst mstBean = new AcademyCouponMst();
            mstBean.setAcademyRawid(couponTrx.getAcademyRawid());
            // 구매 쿠폰 만큼 남은 쿠폰에 추가
            mstBean.setRemainCouponCount(couponTrx.getPayCouponCount());

            AcademyCouponMst tmp = couponMstDao.selectAcademyCouponMst(couponTrx.getAcademyRawid());
            boolean result;
            if(tmp == null){
                result = couponMstDao.insertAcademyCouponMst(mstBean);
            }else{
                result = couponMstDao.updateAcademyCouponMst(mstBean);
            }

            if(!result){
                das.rollback(conn);
                return false;
            }

            CouponHst bean = new CouponHst();
            bean.setAcademyRawid(couponTrx.getAcademyRawid());
            bean.setApplyCouponCnt(couponTrx.getPayCouponCount());
            bean.setRawid((int)hstDao.selectCouponHstRawid());
            bean.setApplyDt(couponTrx.getPayDt());
            bean.setUseTypeCd("I");
            bean.setCreateTypeCd("W");

            result = hstDao.insertCouponHst(bean, couponTrx.getAcademyRawid());

            if(!result){
                das.rollback(conn);
                return false;
            }

            das.commit(conn);
            return true;

        }catch(Exception e){
            log.error(e);
            das.rollback(conn);
            return false;
        }
    }

    /**
     * CallPoint 필기테스트 사용로직
     */
    public boolean payWriting(String lgdOid, String writing_check_count, String writing_pay, int academyRawid, String userType, int userRawid, String userName, String product_rawid){
        // Hands the whole charge to processCashWriting and reports true for any result other than
        // -1; an exception is logged and yields false.
        DAS3 das = new DAS3(AppConfig.getInstance().getDBName());
        Connection conn = null;

        try{
            AcademyCouponMstDAO couponMstDao = new AcademyCouponMstDAO(das, conn);
            AcademyCouponTrxDAO couponTrxDao = new AcademyCouponTrxDAO(das, conn);
            CouponHstDAO hstDao = new CouponHstDAO(das, conn);
            SQLSMCallPoint callPoint = new SQLSMCallPoint();
            // processCashWriting answers -1 after its rollback. No transaction is begun on conn in
            // this method.
            return callPoint.processCashWriting(lgdOid, writing_check_count, writing_pay, academyRawid, userType, userRawid, userName, product_rawid) != -1;
        }catch(Exception e){
            log.error(e);
            return false;
        }
    }

}
