/*
 * Builds outgoing SMS rows and writes them to EM_TRAN. initStudent must run first: it stores the
 * message fields, resolves the callback number and, for receivers of type "U", adds one row map
 * per student to em_tranList. sendSMS then batch-inserts that list in one transaction.
 * checkAcademyCoupon separately tests whether an academy's remaining count covers a send. Each
 * query method opens a fresh DAS3 into the shared das field and logs failures instead of throwing
 * them.
 */
package com.garvetec.bizwork.sms.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class SQLSmsSend {
	private Logger logger = Logger.getLogger(getClass());
	
	private DAS3 das = null;
	private String sql = "";
	
	private String call_back = "0000"; //수신자의 모바일에 찍히는 전화번호
	private StringBuilder dest_info = new StringBuilder();
	private String sender = "";
	private String schedule_type = "0"; //예약에 관한 값 현재는 기본값으로 즉시 전송처리 설정
	private String subject = "";
	private String sms_msg = "";
	private String send_date = "";
	private String dest_count = ""; //전송개수
	private String user_type = "";
	
	/**
	 * The list is never cleared in this class, so calling initStudent twice accumulates rows from
	 * both calls.
	 */
	private LinkedList<LinkedHashMap<Object, Object>> em_tranList = new LinkedList<LinkedHashMap<Object, Object>>(); //EM_TRAN에 INSERT할 행 목록
	
	private String cdr_id = "wikimobile";
	
	//보내는 사람(user_id)의 학원 전화번호를 회신번호(call_back)로 설정
	private void setAcademyPhoneNumber(String user_id) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList rowset = new LinkedList();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT TEL_NUMBER FROM ACADEMY_MST WHERE USER_ID = ? ";
			dataList.add(user_id);
			
			rowset = das.select(null, sql,dataList);

			if(rowset.size() > 0) {
				call_back = (String) ((LinkedHashMap) rowset.get(0)).get("tel_number");
			}
		} catch (Exception e) {
			logger.error(e);
		} 			
	}
	
	//학생 rawid 목록과 전화번호 목록(쉼표 구분)으로 EM_TRAN 행을 만들어 em_tranList에 추가
	private void setReceiverByStudent(String list, String number_list) {
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		String[] arr_number_list = number_list.split(",");
		String[] arr_user_list = list.split(",");
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			for(int i=0;i<arr_user_list.length;i++) {
				if(i >= arr_number_list.length) {
					logger.error("no phone number for receiver rawid " + arr_user_list[i]);
					continue;
				}
				// The bind list is reused, so it must be emptied or the previous rawid would
				// remain as an extra parameter.
				dataList.clear();

				LinkedHashMap<Object, Object> em_tranMap = new LinkedHashMap<Object, Object>();
				
				sql = "SELECT NAME FROM USER_MST WHERE RAWID = ?";
				dataList.add(arr_user_list[i]);
				
				rowset = das.select(null, sql, dataList);
								
				em_tranMap.put("TRAN_PR+EM_TRAN_PR.NEXTVAL", null);
				em_tranMap.put("TRAN_PHONE", arr_number_list[i]);
				em_tranMap.put("TRAN_CALLBACK", call_back);
				em_tranMap.put("TRAN_STATUS", "1");
				em_tranMap.put("TRAN_DATE+SYSDATE", null);
				em_tranMap.put("TRAN_MSG", sms_msg);
				em_tranMap.put("TRAN_TYPE", 4);
				// ETC1 holds the student's name, or null when the rawid has no USER_MST row.
				em_tranMap.put("TRAN_ETC1", rowset.size() > 0 ? ((LinkedHashMap<Object, Object>)rowset.get(0)).get("name") : null);
				em_tranMap.put("TRAN_ETC2", sender);
				em_tranMap.put("TRAN_ETC3", user_type);
				
				em_tranList.add(em_tranMap);
			}
		} catch (Exception e) {
			logger.error(e);
		}							
	}
	
	/**
	 * Returns false when the academy has no row or when its remaining count is below
	 * sending_count. With a remaining count of 5, sending 6 gives false and sending 5 gives true.
	 * If the query or the parse throws, the error is logged and true is returned.
	 */
	public boolean checkAcademyCoupon(String academy_rawid, int sending_count) {
		boolean returnVal = true;
		LinkedList<Object> dataList = new LinkedList<Object>();
		LinkedList<Object> rowset = new LinkedList<Object>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			sql = "SELECT REMAIN_COUNT FROM SMS_ACADEMY_MST \n" +
					"WHERE ACADEMY_RAWID = ?";
			dataList.add(academy_rawid);
			
			rowset = das.select(null, sql, dataList);
			
			if(rowset.size() == 0) {
				returnVal = false;
			} else {
				LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(0);
				
				if(Integer.parseInt(temp.get("remain_count").toString()) < sending_count) {
					returnVal = false;
				}
			}
			
		} catch (Exception e) {
			logger.error(e);
		}
		
		return returnVal; 
	}
	
	//🔶 학생이든 선생님이든 학부모이든 LinkedList에 값들이 다 들어왔으므로 실제로 발송처리하는 부분 🔶
	public int sendSMS() {
		int iResult = 0;
		Connection conn = null;
		
		LinkedHashMap<Object, Object> dataMap = new LinkedHashMap<Object, Object>();
		
		try {
			das = new DAS3(AppConfig.getInstance().getDBName());
			
			//0. em_tranList 넘어온 값을 EM_TRAN 테이블에 INSERT함
			conn = das.beginTrans();
			das.batchInsert(conn, "EM_TRAN", em_tranList);
			das.commit(conn);
			
			
			iResult = 1;
		} catch (Exception e) {
			logger.error(e);
			das.rollback(conn);
		}
		
		return iResult; 
	}
	
	//학생과 관련된 sms전송의 경우 선생님, 학생, 학부모 3가지 타입의 대상 중 선택하여 이용
	//학생과 관련된 함수의 경우 receiver_type와 관련하여 [U](User : 학생), [T](Teacher : 선생님), [A](Admin : 관리자) 중 택1해서 이용
	public void initStudent(
		String sender, String user_type, String academy_rawid, 
		String call_back, String schedule_type, String send_date,
		String receiver_type, String receiver_list, String number_list,
		String subject, String sms_msg)
	{
		this.user_type = user_type;
		
		this.sender = sender;
		this.schedule_type = schedule_type;
		this.subject = subject;
		this.sms_msg = sms_msg;
		this.send_date = send_date;
		
		// The callback must be settled before rows are built, because setReceiverByStudent copies
		// call_back and sms_msg into each row at build time.
		if(call_back == null) {
			this.setAcademyPhoneNumber(sender);
		} else {
			this.call_back = call_back;
		}
		
		//U : User, T : Teacher, A : Admin 입니다.
		if(receiver_type.equals("U")) {
			this.setReceiverByStudent(receiver_list, number_list);
		} else if(receiver_type.equals("T")) {
				//classSelectedList 필요
		} else if(receiver_type.equals("A")) {
			
		}
	}	

}
