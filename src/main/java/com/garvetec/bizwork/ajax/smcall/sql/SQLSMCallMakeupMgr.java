/*
 * Carries out schedule and enrollment changes for paid call classes, each inside one database
 * transaction: a one-off makeup move for a single lesson day or for several payments, a full
 * rewrite of future lessons onto new weekly slots, a replacement of a class's members with
 * repricing against the academy's cash, and assigning contents to lessons on given dates. Each
 * public method creates its own DAS3 handle and transaction, reads the affected SCALL_TIME_TRX
 * rows, and copies them into SCALL_DEL_TIME_TRX and SCALL_TIME_DEL_TRX before rewriting them. Each
 * method commits once after all its work and rolls back in its catch block. Slot ids are six
 * characters: a two-character day code, then HH and MM. Lessons are stored as consecutive
 * 10-minute rows, so later rows of a lesson get the start moved forward in 10-minute steps through
 * addTimeMinutes. The das and sql fields are reassigned by every method rather than held in
 * locals, so calls on one instance share them.
 */
package com.garvetec.bizwork.ajax.smcall.sql;

import com.garvetec.core.config.AppConfig;
import com.garvetec.core.util.CommonUtil;
import com.garvetec.core.util.ServerTime;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;
import kr.co.garvetec.das.sql.Function;

import org.apache.log4j.Logger;

public class SQLSMCallMakeupMgr 
{
	/**
	 * Set to a new DAS3 at the start of each public method. The catch blocks use it to roll back
	 * the connection that the same method opened.
	 */
	private DAS3  das = null;
	private Logger logger = Logger.getLogger(getClass());
	/**
	 * Holds the SQL text most recently built by whichever method ran last. Each query overwrites
	 * it before use.
	 */
	private String sql = "";

	/**
	 * Keeps the two-character day code and adds add minutes to the HHMM part, carrying whole hours
	 * out of the minutes. Example: ("031250", 10) gives 12*60+50+10 = 780, which becomes "031300".
	 * The hour is not wrapped at 24 and the day code never changes. Input shorter than six
	 * characters or with non-digit time parts throws.
	 */
	private String addTimeMinutes(String timeid, int add)
	{
		int total = Integer.parseInt(timeid.substring(2,4)) * 60 + Integer.parseInt(timeid.substring(4,6)) + add;
		return timeid.substring(0,2) + String.format("%02d%02d", total / 60, total % 60);
	}

	/**
	 * Moves the lesson rows on the original day of one SCALL_TIME_TRX row to select_date, using
	 * the tutor and slot in change_time, formatted "tutor^timeid". Returns 1 on success, -1 when
	 * the row is not found or any exception occurs, and -2 when the payment has no makeup
	 * allowance left.
	 */
	public int saveMakeupClass(String user_type, String user_rawid, String scall_time_trx_rawid, String select_date, String change_time)
	{
		int iResult = 0;
		LinkedList<String>  dataList   = new LinkedList<String>();
		LinkedList rowset   = new LinkedList();
		Connection conn = null;
		
		// These splits and the date parsing run before the try block, so a change_time without '^'
		// or a malformed select_date throws to the caller instead of returning a code.
		String tutor_rawid = change_time.split("\\^")[0]; 
		String timeid = change_time.split("\\^")[1]; 
		
		ServerTime st = new ServerTime();
		// select_date is expected as "YYYY-MM-DD". Each part is parsed as an int.
		st.setCustomDate(Integer.parseInt(select_date.split("-")[0]), Integer.parseInt(select_date.split("-")[1]), Integer.parseInt(select_date.split("-")[2]));
		try
		{
			das  = new DAS3( AppConfig.getInstance().getDBName() );
			// All inserts, updates and the commit go through conn. The select calls are given null
			// instead.
			conn = das.beginTrans();
			
			// 선생님 변경 가능한지 확인
			sql = 
				"SELECT PT.RAWID, PT.SUPPLEMENTRY_COUNT, PM.CALL_TIME, \n" + 
				"TO_CHAR(TT.CALL_DT, 'YYYY-MM-DD') CALL_DT FROM SCALL_TIME_TRX TT \n" + 
				" INNER JOIN SCALL_PAY_TRX PT ON PT.RAWID = TT.SCALL_PAY_TRX_RAWID \n" + 
				"INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = PT.SCALL_PRODUCT_RAWID \n" + 
				"WHERE TT.RAWID = ? \n"; 
			// Resolves the lesson row to its payment, the remaining makeup count and the lesson's
			// date formatted as YYYY-MM-DD.
			dataList.add(scall_time_trx_rawid);

			rowset = das.select(null, sql, dataList);
			// No matching lesson row means there is nothing to move. The transaction is rolled
			// back and -1 is returned.
			if(rowset.size() == 0){
				das.rollback(conn);
				return -1; // 데이터가 없을때
			}
			dataList.clear();

			LinkedList<LinkedHashMap<Object,Object>> insertList  = new LinkedList<LinkedHashMap<Object,Object>>();
			LinkedList<LinkedHashMap<Object,Object>> updateList  = new LinkedList<LinkedHashMap<Object,Object>>();
			LinkedList<LinkedHashMap<Object,Object>> delHstList  = new LinkedList<LinkedHashMap<Object,Object>>();

			LinkedList<LinkedList<String>>  updateDataList  = new LinkedList<LinkedList<String>>();

			LinkedHashMap pay_info = (LinkedHashMap)rowset.get(0);
			// SUPPLEMENTRY_COUNT is the number of makeup changes still allowed on the payment. At
			// zero the change is refused with -2.
			if(Integer.parseInt(pay_info.get("supplementry_count").toString()) == 0){
				das.rollback(conn);
				return -2; // 시간 보강 변경 가능 횟수가 0일때
			}

			String scall_pay_trx_rawid = pay_info.get("rawid").toString();
			String call_dt =pay_info.get("call_dt").toString();
			
			// Selects the payment's rows that fall on the original lesson's day, later than its
			// midnight and before the next midnight, ordered by slot id. Index 0 is therefore the
			// first 10-minute row of the day.
			sql = 
					"SELECT * FROM SCALL_TIME_TRX \n" + 
					"WHERE SCALL_PAY_TRX_RAWID = ? AND CALL_DT > ? AND CALL_DT < TO_DATE(?) + 1 \n" + 
					"ORDER BY SCALL_TIME_TIMEID \n"; 
			dataList.add(scall_pay_trx_rawid);
			dataList.add(call_dt);
			dataList.add(call_dt);
			rowset = das.select(null, sql, dataList);
			dataList.clear();
			// From here dataList holds only the payment rawid, which the final allowance decrement
			// binds.
			dataList.add(scall_pay_trx_rawid);
			
			String t_hourcd = timeid.substring(2,4);
			String t_minutecd = timeid.substring(4,6);
			
			for(int i = 0;i<rowset.size();i++)
			{
				LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
				LinkedHashMap<Object,Object> insertMap = new LinkedHashMap<Object, Object>();
				LinkedHashMap<Object,Object> updateMap = new LinkedHashMap<Object, Object>();
				LinkedHashMap<Object,Object> delHstMap = new LinkedHashMap<Object, Object>();
				LinkedList<String> t_updateDataList   = new LinkedList<String>();
				
				// The Function key pairs a column with a TO_DATE expression and its bind value, so
				// the stored date string is converted in SQL.
				Function f_call_dt = new Function();
				f_call_dt.columnName = "CALL_DT";
				f_call_dt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
				f_call_dt.funcList = new LinkedList();
				f_call_dt.funcList.add(temp.get("call_dt"));
				
				Function f_create_dt = new Function();
				f_create_dt.columnName = "CREATE_DT";
				f_create_dt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
				f_create_dt.funcList = new LinkedList();
				f_create_dt.funcList.add(temp.get("create_dt"));
				
				// Keys written as COLUMN+expression carry an SQL expression, here a sequence or
				// SYSDATE, with a null value instead of a bound one.
				insertMap.put("RAWID+SEQ_SCALL_DEL_TIME_TRX.NEXTVAL", null);
				insertMap.put("SCALL_TIME_TRX_RAWID", temp.get("rawid"));
				insertMap.put(f_call_dt, null);
				insertMap.put(f_create_dt, null);
				insertMap.put("START_YN", temp.get("start_yn"));
				insertMap.put("DESCRIPTION", "학원에서 보강 신청");
				insertMap.put("DELETED_DT+SYSDATE", null);
				
				insertList.add(insertMap);
				
				// Snapshots every column of the row as it is before the update, so the history
				// keeps the old date, tutor and slot.
				delHstMap.put("RAWID+SEQ_SCALL_TIME_DEL_TRX.NEXTVAL", null);
				delHstMap.put("SCALL_TIME_TRX_RAWID", temp.get("rawid"));
				delHstMap.put("SCALL_PAY_TRX_RAWID", temp.get("scall_pay_trx_rawid"));
				delHstMap.put("SCALL_TIME_TIMEID", temp.get("scall_time_timeid"));
				delHstMap.put(f_call_dt, null);
				delHstMap.put("SCALL_TUTOR_RAWID", temp.get("scall_tutor_rawid"));
				delHstMap.put("CALL_CLASS_CD", temp.get("call_class_cd"));
				delHstMap.put("CALL_YN", temp.get("call_yn"));
				delHstMap.put("CHANGE_YN", temp.get("change_yn"));
				delHstMap.put("SCALL_EX_TUTOR_YN", temp.get("scall_ex_tutor_yn"));
				delHstMap.put("START_YN", temp.get("start_yn"));
				delHstMap.put("CONTENTS_RAWID", temp.get("contents_rawid"));
				delHstMap.put(f_create_dt, null);
				delHstMap.put("DEL_DT+SYSDATE", null);
				
				delHstList.add(delHstMap);
				
				Function func= new Function();
				func.columnName = "CALL_DT";
				func.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
				func.funcList = new LinkedList();
				// Only the first two rows get a new time. Row 0 starts at timeid and row 1 at
				// timeid plus 10 minutes. Rows from index 2 on put no columns into updateMap.
				// Example: timeid "021450" gives 14:50:00 for row 0 and 15:00:00 for row 1.
				if(i == 0)
				{
					t_hourcd = timeid.substring(2,4);
					t_minutecd = timeid.substring(4,6);
					String time = t_hourcd+":"+t_minutecd+":"+"00";
					func.funcList.add(select_date+ " " + time);
					updateMap.put(func, null);
					updateMap.put("CREATE_DT+SYSDATE", null);
					updateMap.put("CHANGE_YN", "Y");
					updateMap.put("SCALL_TUTOR_RAWID", tutor_rawid);
					updateMap.put("SCALL_TIME_TIMEID", timeid);
				}
				else if(i == 1)
				{
					// timeid itself is reassigned here, so after the loop it holds the shifted
					// slot.
					timeid = addTimeMinutes(timeid, 10);
					t_hourcd = timeid.substring(2,4);
					t_minutecd = timeid.substring(4,6);
					String time = t_hourcd+":"+t_minutecd+":"+"00";
					func.funcList.add(select_date+ " " + time);
					updateMap.put(func, null);
					updateMap.put("CREATE_DT+SYSDATE", null);
					updateMap.put("CHANGE_YN", "Y");
					updateMap.put("SCALL_TUTOR_RAWID", tutor_rawid);
					updateMap.put("SCALL_TIME_TIMEID", timeid);
				}
				// Each update binds one rawid. updateDataList stays index-aligned with updateList,
				// so entry i updates row i.
				t_updateDataList.add(temp.get("rawid").toString());
				updateList.add(updateMap);
				updateDataList.add(t_updateDataList);
			}
			
			// The history inserts come before the update, but both history maps were built from
			// the values read earlier, so the order affects only the write sequence inside the
			// transaction.
			das.batchInsert(conn, "SCALL_DEL_TIME_TRX", insertList);
			das.batchInsert(conn, "SCALL_TIME_DEL_TRX", delHstList);
			das.batchUpdate(conn, "SCALL_TIME_TRX", updateList, "WHERE RAWID = ?", updateDataList);
			
			LinkedHashMap<String, String> updatePayTrx = new LinkedHashMap<String, String>();
			// The decrement is done in SQL, so it uses the column's current value in the database
			// rather than the value read above.
			updatePayTrx.put("SUPPLEMENTRY_COUNT+SUPPLEMENTRY_COUNT - 1", null);
			das.update(conn, "SCALL_PAY_TRX", updatePayTrx, "WHERE RAWID = ?", dataList);
			das.commit(conn);
			
			iResult = 1;
		}
		catch(Exception e){
			// Any failure, including a parse or cast error inside the try, rolls back and returns
			// -1, the same code as a missing row.
			das.rollback(conn);
			iResult = -1;
			logger.error(e);
		}
		return iResult;
	}
	
	/**
	 * Handles several payments at once. Payment j in the comma list select_class is paired with
	 * entry j of change_time, each entry formatted "tutor^timeid". That payment's rows on call_dt
	 * are moved to select_date. When loginLink is empty, the makeup allowance is both checked and
	 * decremented; otherwise neither happens. Returns 1, -1 for a missing payment or any
	 * exception, and -2 for a zero allowance.
	 */
	public int saveGroupMakeupClass(String user_type, String user_rawid, String call_dt, String select_date, String change_time, String select_class, String loginLink)
	{
		int iResult = 0;
		LinkedList<String>  dataList   = new LinkedList<String>();
		LinkedList rowset   = new LinkedList();
		Connection conn = null;

		String[] arrPay = select_class.split(",");
		// arrTime is indexed by the same j as arrPay, so change_time needs at least as many
		// entries as select_class.
		String[] arrTime = change_time.split(",");

		ServerTime st = new ServerTime();
		st.setCustomDate(Integer.parseInt(select_date.split("-")[0]), Integer.parseInt(select_date.split("-")[1]), Integer.parseInt(select_date.split("-")[2]));
		try
		{
			das  = new DAS3( AppConfig.getInstance().getDBName() );
			conn = das.beginTrans();
			
			// Every payment's changes go into the same transaction, which is committed only after
			// the loop.
			for(int j = 0;j<arrPay.length;j++)
			{
				sql = 
						"SELECT PT.RAWID, PT.SUPPLEMENTRY_COUNT, PM.CALL_TIME \n" + 
						" FROM SCALL_PAY_TRX PT \n" + 
						" INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = PT.SCALL_PRODUCT_RAWID \n" + 
						"WHERE PT.RAWID = ? \n"; 
				dataList.clear();
				dataList.add(arrPay[j]);
				rowset = das.select(null, sql, dataList);
				if(rowset.size() == 0){
					// Returns -1 immediately, before any remaining payments are processed.
					return -1; // 데이터가 없을때
				}
				dataList.clear();

				LinkedList<LinkedHashMap<Object,Object>> insertList  = new LinkedList<LinkedHashMap<Object,Object>>();
				LinkedList<LinkedHashMap<Object,Object>> updateList  = new LinkedList<LinkedHashMap<Object,Object>>();
				LinkedList<LinkedHashMap<Object,Object>> delHstList  = new LinkedList<LinkedHashMap<Object,Object>>();

				LinkedList<LinkedList<String>>  updateDataList  = new LinkedList<LinkedList<String>>();

				LinkedHashMap pay_info = (LinkedHashMap)rowset.get(0);
				if(loginLink.equals("")){
					if(Integer.parseInt(pay_info.get("supplementry_count").toString()) == 0){
						return -2; // 시간 보강 변경 가능 횟수가 0일때
					}
				}
				

				String scall_pay_trx_rawid = pay_info.get("rawid").toString();
				// Unlike saveMakeupClass, these rows are ordered by CALL_DT, so row i is the i-th
				// 10-minute row of that day.
				sql = 
						"SELECT * FROM SCALL_TIME_TRX \n" + 
						"WHERE SCALL_PAY_TRX_RAWID = ? AND CALL_DT > ? AND CALL_DT < TO_DATE(?) + 1 \n" + 
						"ORDER BY CALL_DT \n"; 
				dataList.add(scall_pay_trx_rawid);
				dataList.add(call_dt);
				dataList.add(call_dt);
				rowset = das.select(null, sql, dataList);
				dataList.clear();
				dataList.add(scall_pay_trx_rawid);

				String tutor_rawid = arrTime[j].split("\\^")[0]; 
				String timeid = arrTime[j].split("\\^")[1]; 
				timeid.substring(2,4);
				timeid.substring(4,6);
				
				// Every row of the day is rewritten here, not just the first two as in
				// saveMakeupClass.
				for(int i = 0;i<rowset.size();i++)
				{
					LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
					LinkedHashMap<Object,Object> insertMap = new LinkedHashMap<Object, Object>();
					LinkedHashMap<Object,Object> updateMap = new LinkedHashMap<Object, Object>();
					LinkedHashMap<Object,Object> delHstMap = new LinkedHashMap<Object, Object>();
					LinkedList<String> t_updateDataList   = new LinkedList<String>();

					Function f_call_dt = new Function();
					f_call_dt.columnName = "CALL_DT";
					f_call_dt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
					f_call_dt.funcList = new LinkedList();
					f_call_dt.funcList.add(temp.get("call_dt"));

					Function f_create_dt = new Function();
					f_create_dt.columnName = "CREATE_DT";
					f_create_dt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
					f_create_dt.funcList = new LinkedList();
					f_create_dt.funcList.add(temp.get("create_dt"));

					insertMap.put("RAWID+SEQ_SCALL_DEL_TIME_TRX.NEXTVAL", null);
					insertMap.put("SCALL_TIME_TRX_RAWID", temp.get("rawid"));
					insertMap.put(f_call_dt, null);
					insertMap.put(f_create_dt, null);
					insertMap.put("START_YN", temp.get("start_yn"));
					insertMap.put("DESCRIPTION", "학원에서 요일시간 1회변경(web)");
					insertMap.put("DELETED_DT+SYSDATE", null);
					insertMap.put("MENU", "U1");
					insertMap.put("SCALL_TUTOR_RAWID", temp.get("scall_tutor_rawid"));

					insertList.add(insertMap);

					delHstMap.put("RAWID+SEQ_SCALL_TIME_DEL_TRX.NEXTVAL", null);
					delHstMap.put("SCALL_TIME_TRX_RAWID", temp.get("rawid"));
					delHstMap.put("SCALL_PAY_TRX_RAWID", temp.get("scall_pay_trx_rawid"));
					delHstMap.put("SCALL_TIME_TIMEID", temp.get("scall_time_timeid"));
					delHstMap.put(f_call_dt, null);
					delHstMap.put("SCALL_TUTOR_RAWID", temp.get("scall_tutor_rawid"));
					delHstMap.put("CALL_CLASS_CD", temp.get("call_class_cd"));
					delHstMap.put("CALL_YN", temp.get("call_yn"));
					delHstMap.put("CHANGE_YN", temp.get("change_yn"));
					delHstMap.put("SCALL_EX_TUTOR_YN", temp.get("scall_ex_tutor_yn"));
					delHstMap.put("START_YN", temp.get("start_yn"));
					delHstMap.put("CONTENTS_RAWID", temp.get("contents_rawid"));
					delHstMap.put(f_create_dt, null);
					delHstMap.put("DEL_DT+SYSDATE", null);
					delHstMap.put("MENU", "U1");

					delHstList.add(delHstMap);
					
					Function func= new Function();
					func.columnName = "CALL_DT";
					func.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
					func.funcList = new LinkedList();
					
					// Works on a copy, so timeid stays the base slot for every row and each offset
					// is measured from it.
					String t_timeid = timeid;
					String t_daycd = t_timeid.substring(0,2);
					String t_hourcd = t_timeid.substring(2,4);
					String t_minutecd = t_timeid.substring(4,6);
					
					// Row i is moved 10*i minutes after the base slot. The three branches compute
					// the same shift, and only i == 0 keeps the base slot. Example: base "041540"
					// with i = 2 gives nMin 20, so 15:40 + 20 becomes "041600", stored as
					// 16:00:00.
					int nMin = (10*i);
					if(Integer.parseInt(t_minutecd) + nMin == 60)
					{
						t_timeid = addTimeMinutes(t_timeid, nMin);
					}
					else if(Integer.parseInt(t_minutecd) + nMin == 70)
					{
						t_timeid = addTimeMinutes(t_timeid, nMin);
					}
					else if(nMin > 0)
					{
						t_timeid = addTimeMinutes(t_timeid, nMin);
					}
					
					String time = t_timeid.substring(2,4)+":"+t_timeid.substring(4,6)+":"+"00";
					func.funcList.add(select_date+ " " + time);
					updateMap.put(func, null);
					updateMap.put("CREATE_DT+SYSDATE", null);
					updateMap.put("CHANGE_YN", "Y");
					updateMap.put("SCALL_TUTOR_RAWID", tutor_rawid);
					updateMap.put("SCALL_TIME_TIMEID", t_timeid);

					t_updateDataList.add(temp.get("rawid").toString());
					updateList.add(updateMap);
					updateDataList.add(t_updateDataList);
				}

				das.batchInsert(conn, "SCALL_DEL_TIME_TRX", insertList);
				das.batchInsert(conn, "SCALL_TIME_DEL_TRX", delHstList);
				das.batchUpdate(conn, "SCALL_TIME_TRX", updateList, "WHERE RAWID = ?", updateDataList);

				// The allowance is decremented once per payment, and only on the same condition
				// under which it was checked.
				if(loginLink.equals("")){
					LinkedHashMap<String, String> updatePayTrx = new LinkedHashMap<String, String>();
					updatePayTrx.put("SUPPLEMENTRY_COUNT+SUPPLEMENTRY_COUNT - 1", null);
					das.update(conn, "SCALL_PAY_TRX", updatePayTrx, "WHERE RAWID = ?", dataList);
				}
			}

			das.commit(conn);
			iResult = 1;
		}
		catch(Exception e){
			das.rollback(conn);
			iResult = -1;
			logger.error(e);
		}
		return iResult;
	}
	
	/**
	 * Rewrites every future, not yet individually changed lesson row of each payment onto new
	 * weekly slots, starting from the next matching day. Returns 1 on success, -2 when an active
	 * booking already uses one of the new slots, and 0 on any exception.
	 */
	public int saveCallDtChange(String change_time, String select_class, String step3_timeid, String continue_start_dt, String academy_rawid, String user_rawid, String user_type, String group_change_yn, String step3_group_rawid) 
	{
		LinkedList<String>  dataList   = new LinkedList<String>();
		LinkedList rowset   = new LinkedList();
		LinkedList callRowset   = new LinkedList();
		Connection conn = null;

		int iResult = 0;
		
		String[] arrPay = select_class.split(",");
		String[] arrTime = change_time.split(",");
		
		try
		{
			das  = new DAS3( AppConfig.getInstance().getDBName() );
			conn = das.beginTrans();

			int cnt = 0;
			String group_timeid = "";
			String group_tutor = "";
			

			// change_time is split evenly across payments, roof entries each, and read in order
			// through cnt. Example: 2 payments and 4 entries give roof 2. Payment 0 reads entries
			// 0 and 1, payment 1 reads entries 2 and 3.
			int roof = arrTime.length / arrPay.length;
			
			for(int j = 0;j<arrPay.length; j++)
			{
				// Besides the payment and product data, XMLAGG joins the rawids of the payment's
				// users into one comma-separated USER_LIST.
				sql = 
						"SELECT PT.RAWID, PT.SUPPLEMENTRY_COUNT, PM.CALL_TIME," +
						"SUBSTR(XMLAGG( XMLELEMENT( x, ','||SU.USER_RAWID ) " +
						"ORDER BY '').EXTRACT('//text()').GetStringVal(), 2) USER_LIST \n" + 
						" FROM SCALL_PAY_TRX PT \n" + 
						" INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = PT.SCALL_PRODUCT_RAWID \n" +
						"INNER JOIN SCALL_USER_PAY_TRX SU ON SU.SCALL_PAY_TRX_RAWID = PT.RAWID \n" +
						"WHERE PT.RAWID = ? \n"+
						"GROUP BY PT.RAWID, PT.SUPPLEMENTRY_COUNT, PM.CALL_TIME \n"; 
				dataList.clear();
				dataList.add(arrPay[j]);
				rowset = das.select(null, sql, dataList);
	
				LinkedList<LinkedHashMap<Object,Object>> insertList  = new LinkedList<LinkedHashMap<Object,Object>>();
				LinkedList<LinkedHashMap<Object,Object>> updateList  = new LinkedList<LinkedHashMap<Object,Object>>();
				LinkedList<LinkedHashMap<Object,Object>> delHstList  = new LinkedList<LinkedHashMap<Object,Object>>();
	
				LinkedList<LinkedList<String>>  updateDataList  = new LinkedList<LinkedList<String>>();
				LinkedList<LinkedList<String>>  deleteDataList  = new LinkedList<LinkedList<String>>();
	
				// A payment with no users or no row makes get(0) throw, which ends in the catch
				// block with 0.
				LinkedHashMap pay_info = (LinkedHashMap)rowset.get(0);
				String scall_pay_trx_rawid = pay_info.get("rawid").toString();
				String user_list = pay_info.get("user_list").toString();
				String class_minute = pay_info.get("call_time").toString();
				
				// The tutor comes from the first entry of each payment's block. group_timeid is
				// filled only while j == 0, so every payment is scheduled on the slot ids of the
				// first block.
				for(int t = 0;t<roof; t++)
				{
					if(t == 0)
					{
						group_tutor = arrTime[cnt].split("\\^")[0];
					}
					if(j == 0)
					{
						if(group_timeid.length() == 0)
						{ 
							group_timeid = arrTime[cnt].split("\\^")[1];
						}
						else
						{
							group_timeid = group_timeid.concat("," + arrTime[cnt].split("\\^")[1]);
						}
					}
					cnt++;
				}
				
				// 시간 목록은 바인드 변수로 전달
				LinkedList<String> timeidList = new LinkedList<String>();
				// Builds one placeholder per slot id and keeps the trimmed ids in the same order.
				// Example: "011400,031400" gives "?,?" and two bind values.
				String timeidParams = "";
				for(String group_time : group_timeid.split(","))
				{
					timeidParams += (timeidParams.length() == 0) ? "?" : ",?";
					timeidList.add(group_time.trim());
				}
				
				// 사용자 목록도 바인드 변수로 전달
				LinkedList<String> bookingList = new LinkedList<String>(timeidList);
				// bookingList begins with the slot ids and then adds the users, matching the order
				// of the placeholders in the query below: the slot IN list in the join comes
				// first, then the user IN list in WHERE.
				String userParams = "";
				for(String user_item : user_list.split(","))
				{
					userParams += (userParams.length() == 0) ? "?" : ",?";
					bookingList.add(user_item.trim());
				}
				
				// 예약 시간인지 확인
				sql = 
						"SELECT BT.RAWID \n" +
						"FROM SCALL_USER_PAY_TRX UP \n" +
						"LEFT JOIN SCALL_BOOKING_TIME_TRX BT ON BT.SCALL_PAY_TRX_RAWID = UP.SCALL_PAY_TRX_RAWID \n" +
						"AND BT.DEL_YN = 'N' AND TO_CHAR(BT.CALL_DT,'YYYY-MM-DD') > TO_CHAR(SYSDATE,'YYYY-MM-DD') \n" +
						"AND BT.SCALL_TIME_TIMEID IN ("+timeidParams+") \n" +
						"WHERE UP.USER_RAWID IN ("+userParams+") \n" +
						"AND BT.RAWID IS NOT NULL \n";
				// Finds undeleted bookings dated after today on any payment of these users in any
				// of the new slots. One such row cancels the whole change with -2.
				rowset = das.select(null, sql, bookingList);
				if(rowset.size() > 0)
				{
					das.rollback(conn);
					return -2;
				}
				
				// 수업일자가 있으면 불러오기
				sql = 
						"SELECT TO_CHAR(BD.BASE_DT, 'YYYY-MM-DD') CALL_DT  \n" +
						", TM.TIMEID, 'Y' START_YN  \n" +
						"FROM (  \n" +
						"    SELECT TO_DATE(SYSDATE)+LEVEL BASE_DT FROM DUAL  \n" +
						"    CONNECT BY LEVEL <= 46  \n" +
						") BD  \n" +
						"LEFT JOIN SCALL_TIME_MST TM ON TM.TIMEID IN ("+timeidParams+")  \n" +
						"LEFT JOIN SCALL_OFF_MST OM ON OM.DAY_OFF = BD.BASE_DT  \n" +
						"WHERE OM.RAWID IS NULL AND TO_CHAR(BD.BASE_DT, 'D') - 1 = SUBSTR(TM.TIMEID, 1, 2)  \n" +
						"ORDER BY CALL_DT \n";
				
				// Lists the next 46 days starting tomorrow, skips days in SCALL_OFF_MST, and pairs
				// each day with the slot ids whose first two characters equal TO_CHAR(day,'D') -
				// 1. The result is a date-ordered list of candidate lesson starts, each with
				// START_YN 'Y'.
				callRowset = das.select(null, sql, timeidList);
				
				// These are the rows to be replaced: future rows of this payment whose CHANGE_YN
				// is still 'N'.
				sql = 
						"SELECT * FROM SCALL_TIME_TRX \n" +
						"WHERE SCALL_PAY_TRX_RAWID = ? AND TO_CHAR(CALL_DT,'YYYY-MM-DD') > TO_CHAR(SYSDATE,'YYYY-MM-DD') AND CHANGE_YN = 'N' \n" +
						"ORDER BY CALL_DT \n";
				dataList.clear();
				dataList.add(scall_pay_trx_rawid);
				rowset = das.select(null, sql, dataList);

				int callNum = 0;
				String[] changeCallDt = new String[rowset.size()];
				String[] changeTimeId = new String[rowset.size()];
				String[] changeStartYn = new String[rowset.size()];
				// nTime is the number of 10-minute rows per lesson: 2 by default and 4 when the
				// product's call time is "40".
				int nTime = 2;
				
				if(class_minute.equals("40"))
				{
					nTime = 4;
				}
				
				// Takes one candidate start per lesson and expands it into class_minute/10
				// entries. The first entry starts at the slot with the candidate's START_YN. Each
				// later entry is 10 minutes further on with START_YN 'N'. Example: 8 rows with
				// call time 20 give 4 lessons. Slot "011400" yields 14:00 'Y', then 14:10 'N'.
				for(int i = 0;i<rowset.size()/nTime; i++)
				{
					LinkedHashMap callTemp = (LinkedHashMap)callRowset.get(i);
					String timeid = callTemp.get("timeid").toString();
					String select_date = callTemp.get("call_dt").toString();
					
					for(int c=0;c<Integer.parseInt(class_minute); c+=10)
					{
						String t_timeid = timeid;
						String t_daycd = t_timeid.substring(0,2);
						String t_hourcd = t_timeid.substring(2,4);
						String t_minutecd = t_timeid.substring(4,6);
						
						String start_yn = callTemp.get("start_yn").toString();
						// For c == 0 the time comes straight from the slot id without any shift.
						String time = timeid.substring(2,4)+":"+timeid.substring(4,6)+":"+"00";
						
						if(c == 0)
						{
							changeCallDt[callNum] = select_date+ " " + time;
							changeTimeId[callNum] = timeid;
							changeStartYn[callNum] = start_yn;
						}
						else 
						{
							// All three branches shift by c minutes, so the result does not depend
							// on which one matches.
							if(Integer.parseInt(t_minutecd) + c == 60)
							{
								t_timeid = addTimeMinutes(t_timeid, c);
							}
							else if(Integer.parseInt(t_minutecd) + c == 70)
							{
								t_timeid = addTimeMinutes(t_timeid, c);
							}
							else 
							{
								t_timeid = addTimeMinutes(t_timeid, c);
							}
							start_yn = "N";
							time = t_timeid.substring(2,4)+":"+t_timeid.substring(4,6)+":"+"00";

							changeCallDt[callNum] = select_date + " " + time;
							changeTimeId[callNum] = t_timeid;
							changeStartYn[callNum] = start_yn;
						}
						callNum++;
					}
				}

				// Existing row i receives the i-th generated entry, pairing rows and new times by
				// their CALL_DT order.
				for(int i = 0;i<rowset.size();i++)
				{
					LinkedHashMap temp = (LinkedHashMap)rowset.get(i);
					LinkedHashMap<Object,Object> insertMap = new LinkedHashMap<Object, Object>();
					LinkedHashMap<Object,Object> updateMap = new LinkedHashMap<Object, Object>();
					LinkedHashMap<Object,Object> delHstMap = new LinkedHashMap<Object, Object>();
					LinkedList<String> t_updateDataList   = new LinkedList<String>();
					LinkedList<String> t_deleteDataList   = new LinkedList<String>();
	
					Function f_call_dt = new Function();
					f_call_dt.columnName = "CALL_DT";
					f_call_dt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
					f_call_dt.funcList = new LinkedList();
					f_call_dt.funcList.add(temp.get("call_dt"));
	
					Function f_create_dt = new Function();
					f_create_dt.columnName = "CREATE_DT";
					f_create_dt.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
					f_create_dt.funcList = new LinkedList();
					f_create_dt.funcList.add(temp.get("create_dt"));
	
					insertMap.put("RAWID+SEQ_SCALL_DEL_TIME_TRX.NEXTVAL", null);
					insertMap.put("SCALL_TIME_TRX_RAWID", temp.get("rawid"));
					insertMap.put(f_call_dt, null);
					insertMap.put(f_create_dt, null);
					insertMap.put("START_YN", temp.get("start_yn"));
					insertMap.put("DESCRIPTION", "학원에서 요일시간 전체변경(web)");
					insertMap.put("DELETED_DT+SYSDATE", null);
					insertMap.put("MENU", "UA");
	
					insertList.add(insertMap);
	
					// The rawids collected here drive the deletes of earlier history rows for the
					// same lessons, run before the new history is inserted.
					t_deleteDataList.add(temp.get("rawid").toString());
	
					delHstMap.put("RAWID+SEQ_SCALL_TIME_DEL_TRX.NEXTVAL", null);
					delHstMap.put("SCALL_TIME_TRX_RAWID", temp.get("rawid"));
					delHstMap.put("SCALL_PAY_TRX_RAWID", temp.get("scall_pay_trx_rawid"));
					delHstMap.put("SCALL_TIME_TIMEID", temp.get("scall_time_timeid"));
					delHstMap.put(f_call_dt, null);
					delHstMap.put("SCALL_TUTOR_RAWID", temp.get("scall_tutor_rawid"));
					delHstMap.put("CALL_CLASS_CD", temp.get("call_class_cd"));
					delHstMap.put("CALL_YN", temp.get("call_yn"));
					delHstMap.put("CHANGE_YN", temp.get("change_yn"));
					delHstMap.put("SCALL_EX_TUTOR_YN", temp.get("scall_ex_tutor_yn"));
					delHstMap.put("START_YN", temp.get("start_yn"));
					delHstMap.put("CONTENTS_RAWID", temp.get("contents_rawid"));
					delHstMap.put(f_create_dt, null);
					delHstMap.put("DEL_DT+SYSDATE", null);
					delHstMap.put("MENU", "UA");
	
					delHstList.add(delHstMap);
	
					// The update also rewrites START_YN, because the generated entries mark which
					// 10-minute row begins a lesson.
					Function func= new Function();
					func.columnName = "CALL_DT";
					func.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
					func.funcList = new LinkedList();

					func.funcList.add(changeCallDt[i]);
					updateMap.put(func, null);
					updateMap.put("CREATE_DT+SYSDATE", null);
					updateMap.put("CHANGE_YN", "Y");
					updateMap.put("SCALL_TUTOR_RAWID", group_tutor);
					updateMap.put("SCALL_TIME_TIMEID", changeTimeId[i]);
					updateMap.put("START_YN", changeStartYn[i]);
	
					t_updateDataList.add(temp.get("rawid").toString());
					updateList.add(updateMap);
					updateDataList.add(t_updateDataList);
					deleteDataList.add(t_deleteDataList);
				}
				
				// The payment's START_DT is set to the first candidate date, the earliest matching
				// non-off day after today.
				LinkedHashMap callTemp = (LinkedHashMap)callRowset.get(0);
				String select_date = callTemp.get("call_dt").toString();
				
				LinkedHashMap<Object,Object> update_Map_V1 = new LinkedHashMap<Object, Object>();
				LinkedList<LinkedHashMap<Object, Object>> update_List_V1 = new LinkedList<LinkedHashMap<Object,Object>>();
				LinkedList<LinkedList<String>>  updateDataList_V1	 = new LinkedList<LinkedList<String>>();
				LinkedList<String> t_updateDataList_v1   = new LinkedList<String>();
				
				Function func= new Function();
				func.columnName = "START_DT";
				func.sentence = "TO_DATE(?, 'YYYY-MM-DD HH24:MI:SS')";
				func.funcList = new LinkedList();
				func.funcList.add(select_date);            
				update_Map_V1.put(func, null);

				update_List_V1.add(update_Map_V1);
	
				t_updateDataList_v1.add(arrPay[j]);
				updateDataList_V1.add(t_updateDataList_v1);

				// Order inside the transaction: update START_DT, delete old history for these
				// rows, insert the fresh snapshots, then rewrite the rows.
				das.batchUpdate(conn, "SCALL_PAY_TRX", update_List_V1, "WHERE RAWID = ?", updateDataList_V1);
				das.batchDelete(conn, "SCALL_DEL_TIME_TRX", "WHERE SCALL_TIME_TRX_RAWID = ?", deleteDataList);
				das.batchDelete(conn, "SCALL_TIME_DEL_TRX", "WHERE SCALL_TIME_TRX_RAWID = ?", deleteDataList);
				das.batchInsert(conn, "SCALL_DEL_TIME_TRX", insertList);
				das.batchInsert(conn, "SCALL_TIME_DEL_TRX", delHstList);
				das.batchUpdate(conn, "SCALL_TIME_TRX", updateList, "WHERE RAWID = ?", updateDataList);
				
				// 그룹에서 전체 변경을 변경 했을경우에만
				if(group_change_yn.equals("Y"))
				{
					// Runs only when group_change_yn is "Y". Both SCALL_TIME_TIMEID and CALL_TIME
					// on the group row receive the comma-separated slot list from the first block.
					// The update's result is overwritten with 1 just after.
					LinkedHashMap<String, String> updatePayTrx = new LinkedHashMap<String, String>();
					updatePayTrx.put("SCALL_TIME_TIMEID", group_timeid);
					updatePayTrx.put("CALL_TIME", group_timeid);
					dataList.clear();
					dataList.add(step3_group_rawid);
					iResult = das.update( conn, "SCALL_GROUP_MST", updatePayTrx, "WHERE RAWID = ?", dataList);
				}
	
				// 성공
				iResult = 1;
			}
			// One commit covers all payments. An exception in any payment rolls back every earlier
			// one too.
			das.commit(conn);
		}
		catch(Exception e){
			iResult = 0;
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}
	
	/**
	 * For each payment, replaces its members with those listed in step3_save and reprices the
	 * remaining lessons for the new member count. The academy's cash is then charged or refunded
	 * by the difference. Returns 1, -3 when there are no upcoming lessons, -6 when a lesson is in
	 * progress, -2 on the cash condition below, and 0 on any exception.
	 */
	public int saveUserChange(String step3_save, String select_class, String academy_rawid, String user_rawid, String user_type) 
	{
		LinkedList<String>  dataList   = new LinkedList<String>();
		LinkedList rowset   = new LinkedList();
		LinkedList rowset3   = new LinkedList();
		Connection conn = null;

		int iResult = 0;
		
		String[] arrPay = select_class.split(",");
		// Entry i of step3_save, split on ':', belongs to payment i of select_class. Its members
		// are separated by '^'.
		String[] arrClass = step3_save.split(":");
		
		try
		{
			das  = new DAS3( AppConfig.getInstance().getDBName() );
			conn = das.beginTrans();

			
			for(int i = 0;i<arrPay.length;i++)
			{
				// Counts the started, not yet called lessons at least one hour ahead
				// (SYSDATE+1/24) and derives TOT_PRICE as AC_PRICE times that count. No such
				// lesson means no row, and -3.
				sql = 
						"SELECT PT.RAWID, PT.CALL_TYPE_CD, PT.CALL_COM_CD,PM.CALL_TIME,COUNT(ST.RAWID) CALL_CNT, PT.AC_PRICE, PT.AC_PRICE*COUNT(ST.RAWID) TOT_PRICE, PT.SAMPLE_YN \n" + 
						"FROM SCALL_PAY_TRX PT \n" + 
						" INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = PT.SCALL_PRODUCT_RAWID \n" + 
						"INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=PT.RAWID AND ST.START_YN = 'Y' AND ST.CALL_YN = 'N' AND CALL_DT >= SYSDATE+1/24 \n" + 
						"WHERE PT.RAWID = ? \n" + 
						"GROUP BY PT.RAWID,PT.CALL_TYPE_CD, PT.CALL_COM_CD,PM.CALL_TIME,PT.AC_PRICE,PT.SAMPLE_YN \n"; 
				
				dataList.clear();
				dataList.add(arrPay[i]);
				rowset = das.select(null, sql, dataList);
				if(rowset.size() == 0){
					das.rollback(conn);
					return -3; // 데이터가 없을때
				}
				
				// Matches when now lies between one hour before a lesson's start and its end,
				// CALL_DT plus CALL_TIME minutes. Any match refuses the change with -6.
				sql = 
						"SELECT PT.RAWID, PT.CALL_TYPE_CD, PT.CALL_COM_CD,PM.CALL_TIME,COUNT(ST.RAWID) CALL_CNT, PT.AC_PRICE, PT.AC_PRICE*COUNT(ST.RAWID) TOT_PRICE \n" + 
						"FROM SCALL_PAY_TRX PT \n" + 
						" INNER JOIN SCALL_PRODUCT_MST PM ON PM.RAWID = PT.SCALL_PRODUCT_RAWID \n" + 
						"INNER JOIN SCALL_TIME_TRX ST ON ST.SCALL_PAY_TRX_RAWID=PT.RAWID AND ST.START_YN = 'Y' AND ST.CALL_YN = 'N' AND SYSDATE BETWEEN ST.CALL_DT-1/24 AND ST.CALL_DT+PM.CALL_TIME/24/60 \n" + 
						"WHERE PT.RAWID = ? \n" + 
						"GROUP BY PT.RAWID,PT.CALL_TYPE_CD, PT.CALL_COM_CD,PM.CALL_TIME,PT.AC_PRICE \n"; 
				
				dataList.clear();
				dataList.add(arrPay[i]);
				rowset3 = das.select(null, sql, dataList);
				if(rowset3.size() > 0){
					das.rollback(conn);
					return -6; // 수업 진행중
				}

				LinkedHashMap pay_info = (LinkedHashMap)rowset.get(0);
				String change_rawid = pay_info.get("rawid").toString();
				String call_type_cd = pay_info.get("call_type_cd").toString();
				String call_com_cd = pay_info.get("call_com_cd").toString();
				String call_time = pay_info.get("call_time").toString();
				String tot_price = pay_info.get("tot_price").toString();
				String call_cnt = pay_info.get("call_cnt").toString();
				String sample_yn = CommonUtil.objectNull(pay_info.get("sample_yn"));
								
				// Copies the payment row into SCALL_PAY_BACKUP_TRX with CHANGE_DT set to now,
				// before its product and prices are overwritten.
				sql = 
						"INSERT INTO SCALL_PAY_BACKUP_TRX (RAWID,SCALL_PAY_TRX_RAWID,SCALL_TUTOR_RAWID,SCALL_PRODUCT_RAWID,CALL_TYPE_CD,CREATE_DT,START_DT,END_DT,PAY_YN,ACADEMY_RAWID,REQ_USER_RAWID,USER_TYPE_CD,CALL_COM_CD,CALL_CLASS_CD, \n" + 
						"CHANGE_DT,AC_PRICE,TOT_PRICE,CALL_COUNT,PAY_DT,TEL_NUMBER,CP_NUMBER,EMERGENCY_NUMBER,SUPPLEMENTRY_COUNT,CONTINUE_YN,PARENT_RAWID,CALL_STUDY_CD,SAMPLE_YN,CLASS_MEMO,SCALL_GROUP_RAWID) \n" + 
						"(SELECT SEQ_SCALL_PAY_BACKUP_TRX.NEXTVAL,RAWID,SCALL_TUTOR_RAWID,SCALL_PRODUCT_RAWID,CALL_TYPE_CD,CREATE_DT,START_DT,END_DT,PAY_YN,ACADEMY_RAWID,REQ_USER_RAWID,USER_TYPE_CD,CALL_COM_CD,CALL_CLASS_CD, \n" + 
						"SYSDATE,AC_PRICE,TOT_PRICE,CALL_COUNT,PAY_DT,TEL_NUMBER,CP_NUMBER,EMERGENCY_NUMBER,SUPPLEMENTRY_COUNT,CONTINUE_YN,PARENT_RAWID,CALL_STUDY_CD,SAMPLE_YN,CLASS_MEMO,SCALL_GROUP_RAWID \n" +
						"FROM SCALL_PAY_TRX WHERE RAWID = ?) \n";
				dataList.clear();
				dataList.add(change_rawid);
				das.execute(conn, sql, dataList);
				
				String[] arr_user = arrClass[i].split("\\^");
				
				// Looks up the product with the same type and call time for the new member count.
				// The same row also takes the next member-backup sequence value. No product row
				// makes get(0) throw, which gives 0.
				sql = 
						"SELECT SEQ_SCALL_USER_BACKUP_TRX.NEXTVAL SCALL_USER_BACKUP_RAWID,RAWID, PRICE, CP_PRICE \n" + 
						"FROM SCALL_PRODUCT_MST \n" + 
						"WHERE CALL_PROD_TYPE_CD = ? AND CALL_TYPE_CD = ? AND USER_COUNT = ? AND CALL_TIME = ? \n"; 
				
				dataList.clear();
				dataList.add(AppConfig.getInstance().getProperty("scall.callprodtypecd"));
				dataList.add(call_type_cd);
				dataList.add(Integer.toString(arr_user.length));
				dataList.add(call_time);
				LinkedList<Object> rowset2 = das.select(null, sql, dataList);
				
				LinkedHashMap<Object, Object> infoMap = (LinkedHashMap<Object,Object>)rowset2.get(0);
				int price = 0;
				int total_price = 0;
				
				// Type "P" with com code "CP" uses CP_PRICE, otherwise PRICE. The new total is
				// price times the remaining lesson count. Example: 5000 * 8 = 40000. A sample
				// payment is set to 0.
				if(call_type_cd.equals("P")&& call_com_cd.equals("CP"))
				{
					price = Integer.parseInt(infoMap.get("cp_price").toString());
				}
				else
				{
					price = Integer.parseInt(infoMap.get("price").toString());
				}
				
				total_price = price * Integer.parseInt(call_cnt);
				
				if(sample_yn.equals("Y"))
				{
					price = 0;
					total_price = 0;
				}
				
				String scall_user_backup_rawid = infoMap.get("scall_user_backup_rawid").toString();
				
				LinkedHashMap<String, String> scall_pay_trx_map = new LinkedHashMap<String, String>();			
				scall_pay_trx_map.put("SCALL_PRODUCT_RAWID", infoMap.get("rawid").toString());
				scall_pay_trx_map.put("UPDATE_DT+SYSDATE", null);
				scall_pay_trx_map.put("AC_PRICE", Integer.toString(price));
				scall_pay_trx_map.put("TOT_PRICE", Integer.toString(total_price));
				scall_pay_trx_map.put("PAY_DT+SYSDATE", null);
				scall_pay_trx_map.put("CHANGE_YN", "Y");
				dataList.clear();
				dataList.add(change_rawid);
				das.update(conn, "SCALL_PAY_TRX", scall_pay_trx_map, "WHERE RAWID = ?", dataList);
				
				// Copies the current members into SCALL_USER_BACKUP_TRX under the backup rawid
				// fetched above. The change rows refer to it as BACKUP_RAWID.
				sql = 
						"INSERT INTO SCALL_USER_BACKUP_TRX(RAWID,SCALL_PAY_TRX_RAWID,SCALL_USER_PAY_TRX_RAWID,CLASS_RAWID,USER_RAWID,CREATE_DT,CHANGE_DT) \n" +
						"SELECT ?,SCALL_PAY_TRX_RAWID,RAWID,CLASS_RAWID,USER_RAWID,CREATE_DT,SYSDATE FROM SCALL_USER_PAY_TRX WHERE SCALL_PAY_TRX_RAWID = ? \n";
				dataList.clear();
				dataList.add(scall_user_backup_rawid);
				dataList.add(change_rawid);
				das.execute(conn, sql, dataList);

				if(arr_user.length > 0)
				{
					// Existing member rows are removed only after they were backed up, and before
					// the new members are inserted.
					sql = 
							"DELETE SCALL_USER_PAY_TRX WHERE SCALL_PAY_TRX_RAWID = ? ";
					dataList.clear();
					dataList.add(change_rawid);
					das.execute(conn, sql, dataList);
				}
				String[] userTemp;
				
				// The difference between the new and old totals. Example: 40000 - 30000 gives
				// "10000", a charge, while 25000 - 30000 gives "-5000", a refund.
				String cal_price = Integer.toString(total_price - (Integer.parseInt(tot_price)));
				
				for(int j = 0;j<arr_user.length;j++)
				{
					// Each member token is read as "class_user/..." and only the part before '/'
					// is used. Example: "12_345/x" gives CLASS_RAWID 12 and USER_RAWID 345.
					userTemp = arr_user[j].split("/");
					
					LinkedHashMap<String, String> scall_user_pay_map = new LinkedHashMap<String, String>();
					LinkedHashMap<String, String> scall_user_change_map = new LinkedHashMap<String, String>();

					// The id is fetched first so the same value goes into the member row and into
					// the change row that refers to it.
					sql = "SELECT SEQ_SCALL_USER_PAY_TRX.NEXTVAL RAWID FROM DUAL \n";
					rowset = das.select(null, sql, null);
					LinkedHashMap map = (LinkedHashMap)rowset.get(0);
					
					String user_pay_trx = map.get("rawid").toString();
					
					scall_user_pay_map.put("RAWID", user_pay_trx);
					scall_user_pay_map.put("SCALL_PAY_TRX_RAWID", change_rawid);
					scall_user_pay_map.put("CLASS_RAWID", userTemp[0].split("_")[0]);
					scall_user_pay_map.put("USER_RAWID", userTemp[0].split("_")[1]);
					scall_user_pay_map.put("DEL_YN", "N");
					scall_user_pay_map.put("CREATE_DT+SYSDATE", null);
					das.insert(conn, "SCALL_USER_PAY_TRX", scall_user_pay_map);

					scall_user_change_map.put("RAWID+SEQ_SCALL_USER_CHANGE_TRX.NEXTVAL", "");
					scall_user_change_map.put("BACKUP_RAWID", scall_user_backup_rawid);
					scall_user_change_map.put("SCALL_USER_PAY_TRX_RAWID", user_pay_trx);
					scall_user_change_map.put("CLASS_RAWID", userTemp[0].split("_")[0]);
					scall_user_change_map.put("USER_RAWID", userTemp[0].split("_")[1]);
					scall_user_change_map.put("CALL_COUNT", call_cnt);
					scall_user_change_map.put("ORG_TOT_PRICE", tot_price);
					scall_user_change_map.put("CHANGE_TOT_PRICE", Integer.toString(total_price));
					scall_user_change_map.put("CAL_TOT_PRICE", cal_price);
					scall_user_change_map.put("CREATE_DT+SYSDATE", null);
					// A '-' in the difference marks a refund "UR", otherwise a charge "UU".
					if(cal_price.indexOf('-')>-1)
					{
						scall_user_change_map.put("CASH_USE_TYPE_CD", "UR");
					}
					else
					{
						scall_user_change_map.put("CASH_USE_TYPE_CD", "UU");
					}
					das.insert(conn, "SCALL_USER_CHANGE_TRX", scall_user_change_map);
				}
				// Reads the academy's cash and sample-class balance for the configured business
				// type. A missing row makes get(0) throw, which gives 0.
				sql = "SELECT NVL(REMAIN_CASH, 0) REMAIN_CASH,REMAIN_SAMPLE_CLASS_COUNT \n" +
						" FROM ACADEMY_CASH_MST WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?  \n";
				dataList.clear();
				dataList.add(academy_rawid);
				dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
				
				rowset = das.select(null, sql, dataList);
				LinkedHashMap map = (LinkedHashMap)rowset.get(0);

				String remain_call_point = map.get("remain_cash").toString();
				String remain_sample_class_count = map.get("remain_sample_class_count").toString();
				
				int cal_remain_call_point = 0;
				
				if(remain_call_point.equals("0") && cal_price.indexOf('0') == -1) 
				{
					return -2;
				}
				else
				{
					// A refund raises the balance. Example: 100000 - (-5000) = 105000, while a
					// 10000 charge leaves 90000.
					cal_remain_call_point = Integer.parseInt(remain_call_point) - Integer.parseInt(cal_price);					
				}
				
				LinkedHashMap<Object,Object> scallPointMst = new LinkedHashMap<Object,Object>();
				scallPointMst.put("REMAIN_CASH", cal_remain_call_point);
				scallPointMst.put("CREATE_DT+SYSDATE", null);
				dataList.clear();
				dataList.add(academy_rawid);
				dataList.add(AppConfig.getInstance().getProperty("scall.callclasstype"));
				das.update(conn, "ACADEMY_CASH_MST", scallPointMst, "WHERE ACADEMY_RAWID = ? AND BUSINESS_TYPE = ?", dataList);
				
				dataList.clear();

				// Logs the change in ACADEMY_CASH_HST with the new balance and the sample count
				// read above.
				LinkedHashMap<Object,Object> scallPointHst = new LinkedHashMap<Object,Object>();
				scallPointHst.put("RAWID+SEQ_ACADEMY_CASH_HST.NEXTVAL", null);
				scallPointHst.put("BUSINESS_TYPE", AppConfig.getInstance().getProperty("scall.callclasstype"));
				scallPointHst.put("ACADEMY_RAWID", academy_rawid);
				scallPointHst.put("CREATE_BY", user_type);
				scallPointHst.put("USER_RAWID", user_rawid);
				scallPointHst.put("CREATE_DT+SYSDATE", null);
				scallPointHst.put("REMAIN_CASH", cal_remain_call_point);
				scallPointHst.put("SCALL_PAY_TRX_RAWID", change_rawid);
				scallPointHst.put("REMAIN_SAMPLE_CLASS_COUNT", remain_sample_class_count);
				scallPointHst.put("CASH_TYPE_CD", "SC");
				
				if(cal_price.indexOf('-')>-1)
				{
					// USE_CASH stores the amount without its sign, so "-5000" is written as "5000"
					// with type "UR".
					scallPointHst.put("USE_CASH", cal_price.substring(1));
					scallPointHst.put("CASH_USE_TYPE_CD", "UR");
				}
				else
				{
					scallPointHst.put("USE_CASH", cal_price);
					scallPointHst.put("CASH_USE_TYPE_CD", "UU");
				}
				das.insert(conn, "ACADEMY_CASH_HST", scallPointHst);
			}
			
			//성공
			iResult = 1;
			// Committed only after every payment was processed. An exception in any of them rolls
			// all back.
			das.commit(conn);
		}
		catch(Exception e){
			iResult = 0;
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}
	
	/**
	 * Assigns contents to the lessons of the listed payments on given dates. content_list holds
	 * '^'-separated entries, each split on '_' with the contents rawid at index 1 and the
	 * YYYY-MM-DD date at index 2. Returns 1 on success or 0 on any exception, including an entry
	 * with fewer than three parts.
	 */
	public int saveContentChange(String content_list, String scall_pay_trx_rawids, String academy_rawid, String user_rawid, String user_type) 
	{
		LinkedList<String>  dataList   = new LinkedList<String>();
		Connection conn = null;

		int iResult = 0;
		
		String[] arrContents = content_list.split("\\^");

		try {
			das  = new DAS3( AppConfig.getInstance().getDBName() );
			conn = das.beginTrans();

			// 결제 목록은 바인드 변수로 전달
			String[] arrPayRawid = scall_pay_trx_rawids.split(",");
			// One placeholder per payment id. Example: "7, 8, 9" gives "?,?,?", and the trimmed
			// ids are bound in the same order, followed by the date.
			String payParams = "";
			for(int k = 0;k<arrPayRawid.length;k++)
			{
				payParams += (k == 0) ? "?" : ",?";
			}
			
			for(int i = 0;i<arrContents.length;i++)
			{
				String[] arrValues = arrContents[i].split("_");
				String call_dt = arrValues[2];
				
				// Snapshots each matching row into SCALL_TIME_DEL_TRX with MENU 'UB' and DEL_DT
				// now, before its contents are overwritten.
				sql = 
						"INSERT INTO SCALL_TIME_DEL_TRX (RAWID,SCALL_TIME_TRX_RAWID,SCALL_PAY_TRX_RAWID,SCALL_TIME_TIMEID,CALL_DT,SCALL_TUTOR_RAWID,CALL_CLASS_CD,CALL_YN,CHANGE_YN,SCALL_EX_TUTOR_YN,START_YN,CONTENTS_RAWID,CREATE_DT,DEL_DT,MENU) \n" + 
						"(SELECT SEQ_SCALL_TIME_DEL_TRX.NEXTVAL, RAWID,SCALL_PAY_TRX_RAWID,SCALL_TIME_TIMEID,CALL_DT,SCALL_TUTOR_RAWID,CALL_CLASS_CD,CALL_YN,CHANGE_YN,SCALL_EX_TUTOR_YN,START_YN,CONTENTS_RAWID,CREATE_DT,SYSDATE,'UB' \n" +
						"FROM SCALL_TIME_TRX WHERE SCALL_PAY_TRX_RAWID IN ("+payParams+") AND TO_CHAR(CALL_DT,'YYYY-MM-DD') = ? )\n";
				dataList.clear();
				for(int k = 0;k<arrPayRawid.length;k++)
				{
					dataList.add(arrPayRawid[k].trim());
				}
				dataList.add(call_dt);
				das.execute(conn, sql, dataList);

				String contents_rawid = arrValues[1];
				
				LinkedHashMap<String,String> scall_time_trx_map = new LinkedHashMap<String, String>();
				scall_time_trx_map.put("CONTENTS_RAWID", contents_rawid);
				scall_time_trx_map.put("UPDATE_DT+SYSDATE", "");
				scall_time_trx_map.put("CONTENT_YN", "Y");
				dataList.clear();
				for(int k = 0;k<arrPayRawid.length;k++)
				{
					dataList.add(arrPayRawid[k].trim());
				}
				dataList.add(call_dt);
				// Uses the same WHERE and binds as the snapshot, so exactly the copied rows get
				// the new CONTENTS_RAWID and CONTENT_YN 'Y'.
				das.update(conn, "SCALL_TIME_TRX", scall_time_trx_map, "WHERE SCALL_PAY_TRX_RAWID IN ("+payParams+") AND TO_CHAR(CALL_DT,'YYYY-MM-DD') = ?", dataList);
			}
			iResult = 1;
			// All dates share one transaction, committed after the last entry.
			das.commit(conn);
		}catch(Exception e){
			iResult = 0;
			das.rollback(conn);
			logger.error(e);
		}
		return iResult;
	}
}
