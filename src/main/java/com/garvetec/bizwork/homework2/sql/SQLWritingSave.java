package com.garvetec.bizwork.homework2.sql;

import com.garvetec.core.config.AppConfig;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

/**
 * Builds and saves writing assignments. The user rows, any class rows, the coupon deduction and
 * the coupon log all go through one transaction and are committed together. Any exception rolls
 * all of them back and returns an error message instead of throwing.
 */
public class SQLWritingSave {
	
	private DAS3 	das = null;
	private Logger	logger = Logger.getLogger(this.getClass()); 
	private String sql = "";
	private int be_count = 0;
	private int smcall_count = 0;
	
	public SQLWritingSave()
	{
	}
	
	/**================================================================**
	 * Query문을 실행한다.
	 *================================================================**/
	public String saveWriting(
			ArrayList<String> topic, ArrayList<String> subject, ArrayList<String> proofType, ArrayList<String> minLength, ArrayList<String> maxLength,
			ArrayList<String> user_list, String academy_rawid, String class_rawid, String user_rawid, String class_homework_yn)
	{
		// 공통변수
		int iResult = 0;
		String msg = "";

		// 배열 변수
		LinkedList<LinkedHashMap<String, String>> batchList = new LinkedList<LinkedHashMap<String, String>>();
		LinkedList<LinkedHashMap<String, String>> llClassWritingList = new LinkedList<LinkedHashMap<String, String>>();

		// 파라미터를 저장하기 위한 리스트
		LinkedList<String> dataList = new LinkedList<String>();

		LinkedList<Object> rowset = new LinkedList<Object>();

		// 튜터 데이터를 저장하기 위한 변수 
		String tutor_name = "";
		String tutor_rawid = "";
		String tutor_type = "";
		String limit_type_cd = "";

		// 트랜젝션을 실행하기 위한 Connection
		Connection conn = null;
		// topic, subject, proofType, minLength and maxLength are read at the same index i, so they
		// must have the same length. A shorter one throws, and the save ends in the rollback
		// branch. One user row is built per topic per user, so 2 topics and 3 users give 6 rows.
		try
		{
			// DB Connection
			das = new DAS3(AppConfig.getInstance().getDBName());
			conn = das.beginTrans();

			//*****************************************************
			// 클래스에 표시되는 튜터의 이름을 가져온다. 
			// -> 클래스에 배정된 튜터의 CLASS_MST에서 가져온다.
			//*****************************************************
			sql = "SELECT TM.RAWID, TM.NAME, DECODE(TM.TUTOR_AUTH_CD, '00', 'T', '01', 'AT') TUTOR_TYPE FROM CLASS_MST CM INNER JOIN TUTOR_MST TM ON TM.RAWID = CM.TUTOR_RAWID WHERE CM.RAWID = ? ";
			dataList.add(class_rawid);
			rowset = das.select(null, sql, dataList);
			// An unknown class returns no rows, so get(0) throws and the whole save is rolled
			// back.
			tutor_name = ((LinkedHashMap)rowset.get(0)).get("name").toString();
			tutor_rawid = ((LinkedHashMap)rowset.get(0)).get("rawid").toString();
			tutor_type = ((LinkedHashMap)rowset.get(0)).get("tutor_type").toString();

			// 등록한 첨삭 개수만큼 실행하는 FOR문
			for(int i=0; i<topic.size(); i++)
			{
				// Type "S" is limited by "W"; every other type, including unknown ones, is limited
				// by "C".
				if(proofType.get(i).equals("S"))
				{
					limit_type_cd = "W";
				}
				else
				{
					limit_type_cd = "C";
				}

				String writing_class_trx_rawid = "";

				// 과제제출로 선택한 글쓰기인 경우
				if(class_homework_yn.equals("Y"))
				{
					// With class homework on, each topic gets its own class row. Its sequence id
					// is copied into every user row of that topic so the rows can be joined.
					// Otherwise the link column stays empty.
					writing_class_trx_rawid = ((LinkedHashMap)das.select(null, "SELECT SEQ_WRITING_CLASS_TRX.NEXTVAL RAWID FROM DUAL", null).get(0)).get("rawid").toString();
					LinkedHashMap<String, String> lhMap = new LinkedHashMap<String, String>();
					lhMap.put("RAWID", writing_class_trx_rawid);
					lhMap.put("TUTOR_RAWID", tutor_rawid);
					lhMap.put("TUTOR_TYPE", tutor_type);
					lhMap.put("CLASS_RAWID", class_rawid);
					lhMap.put("CLASS_HOMEWORK_RAWID", "");
					lhMap.put("WRITING_TITLE", topic.get(i));
					lhMap.put("WRITING_TYPE_CD", proofType.get(i));
					lhMap.put("SUBJECT_DT", subject.get(i));
					lhMap.put("CREATE_DT+SYSDATE", "");
					lhMap.put("ESSAY_CD", "TPC");
					lhMap.put("MIN_TEXT_LENGTH", minLength.get(i));
					lhMap.put("MAX_TEXT_LENGTH", maxLength.get(i));
					lhMap.put("SCRIPT_PICTURE_YN", "N");
					lhMap.put("LIMIT_TYPE_CD", limit_type_cd);
					llClassWritingList.add(lhMap);
				}

				// 설정한 첨삭의 제출 인원수만큼 반복
				for(int j=0; j<user_list.size(); j++)
				{
					// insert 쿼리문을 위한 파라미터 리스트
					LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();

					// 첨삭데이터를 저장하기 위한 쿼리문 파라미터
					tempMap.put("RAWID+SEQ_WRITING_USER_TRX.NEXTVAL", "");
					// 일반첨삭인 경우 클래스 담당 튜터의 이름을 넣어준다.
					if(proofType.get(i).equals("A"))
					{
						// Only type "A" carries the class tutor's name.
						tempMap.put("WRITING_TUTOR1_NAME", tutor_name);
					}
					else
					{
						// 첨삭 유형이 전문강사인 경우
						if(proofType.get(i).equals("S"))
						{
							// Counts go up once per user row, not per topic. One "S" topic for 3
							// users adds 3 to smcall_count. Types other than "A", "S" and "B" are
							// neither named nor counted.
							smcall_count = smcall_count + 1;
						}
						else if(proofType.get(i).equals("B"))
						{
							be_count = be_count +1;
						}
						tempMap.put("WRITING_TUTOR1_NAME", "");
					}	
					tempMap.put("WRITING_TUTOR2_NAME", "");
					tempMap.put("TUTOR_RAWID", tutor_rawid);
					tempMap.put("TUTOR_TYPE", tutor_type);
					tempMap.put("USER_RAWID", user_list.get(j));
					tempMap.put("CLASS_RAWID", class_rawid);
					tempMap.put("USER_HOMEWORK_RAWID", "");						// 과제와 같이 제출하나, 이 쿼리문은 튜터가 과제 없이 첨삭을 등록하기 때문에 공백이 입력되어도 괜찮다.
					tempMap.put("WRITING_TITLE", topic.get(i));
					tempMap.put("WRITING_DT", "");
					tempMap.put("WRITING", "");
					tempMap.put("WRITING_CHECK", "");
					tempMap.put("WRITING_CHECK_COMMENT", "");
					tempMap.put("WRITING_CHECK_CD", "N");
					tempMap.put("CHECK1_DT", "");
					tempMap.put("WRITING_TYPE_CD", proofType.get(i));
					tempMap.put("SUBJECT_DT", subject.get(i));
					tempMap.put("REWRITING", "");
					tempMap.put("CREATE_DT+SYSDATE", "");	
					tempMap.put("CHECK2_DT", "");
					tempMap.put("WRITING_YN", "N");
					tempMap.put("REWRITING_YN", "N");
					tempMap.put("DEL_YN", "N");
					tempMap.put("ESSAY_CD", "TPC");
					tempMap.put("MIN_TEXT_LENGTH", minLength.get(i));
					tempMap.put("MAX_TEXT_LENGTH", maxLength.get(i));
					tempMap.put("SCRIPT_PICTURE_YN", "N");
					tempMap.put("WITH_HOMEWORK_YN", "N");
					tempMap.put("WRITING_CLASS_TRX_RAWID", writing_class_trx_rawid);
					tempMap.put("LIMIT_TYPE_CD", limit_type_cd);
					batchList.add(tempMap);
				}
			}
			
			//*****************************************************
            // 첨삭 쿠폰 업데이트
            //*****************************************************
			if(be_count > 0 || smcall_count > 0)
			{
				// 첨삭 쿠폰이 있는지 확인한다.
				// 첨삭쿠폰이 없거나 부족한 경우 첨삭 숙제를 출제할 수 없다.
				LinkedList<String> dataList_sm = new LinkedList<String>();
				LinkedList rowset_sm = null;
				// The remaining balances are compared with the counts about to be used, all in one
				// query. BE is tested before SMCALL, so when both are short the BE message is
				// returned.
				String sql_sm = "SELECT "
							+ "\t CASE WHEN BE_REMAIN_CNT < ? THEN 'N' "
							+ "\t ELSE 'Y' END BE_YN, "
							+ "\t CASE WHEN SMCALL_REMAIN_CNT < ? THEN 'N' "
							+ "\tELSE 'Y'END SMCALL_YN, NVL(SMCALL_REMAIN_CNT,0) SMCALL_REMAIN_CNT "
							+ " FROM WRITING_ACADEMY_MST "
							+ "WHERE ACADEMY_RAWID = ? ";
				dataList_sm.add(Integer.toString(be_count));
				dataList_sm.add(Integer.toString(smcall_count));
				dataList_sm.add(academy_rawid);

				rowset_sm = das.select(null, sql_sm, dataList_sm);
				// 학원 아이디로 첨삭 쿠폰이 있는지 판별한다.
				if(rowset_sm.size() == 0)
				{
					msg = "첨삭권을 구매해야 첨삭 숙제를 출제할 수 있습니다.";
					return msg;
				}
				else
				{
					LinkedHashMap temp = (LinkedHashMap)rowset_sm.get(0);
					// 첨삭 쿠폰이 부족하면 첨삭 숙제를 출제할 수 없다.
					if(temp.get("be_yn").equals("N"))
					{
						msg = "첨삭권을 구매해야 첨삭 숙제를 출제할 수 있습니다.";
						return msg;
					}

					// 전문강사 첨삭 쿠폰이 부족한 경우
					if(temp.get("smcall_yn").equals("N"))
					{
						msg = "SMCall 첨삭권이 부족합니다.";
						return msg;
					}

					// 첨삭 쿠폰이 있으면 첨삭 쿠폰 개수 변경한다.
					LinkedHashMap<String, String> update_coupon = new LinkedHashMap<String, String>();
					LinkedList<String> aca_rawid = new LinkedList<String>();
					// The deduction is computed in SQL from the current column value, e.g. 10
					// remaining and 4 used leaves 6.
					update_coupon.put("BE_REMAIN_CNT+BE_REMAIN_CNT-" + be_count, null);
					update_coupon.put("SMCALL_REMAIN_CNT+SMCALL_REMAIN_CNT-" + smcall_count, null);
					aca_rawid.add(academy_rawid);
					// 쿠폰 테이블에 적용
					das.update(conn, "WRITING_ACADEMY_MST", update_coupon, "WHERE ACADEMY_RAWID = ? ", aca_rawid);
					
					// count_trx 테이블에 쿠폰 차감개수를 저장한다.（전문강사 첨삭만 저장한다.）
					// 새로운 ID 생성
					rowset = das.select(null, "SELECT SEQ_WRITING_COUNT_TRX.NEXTVAL RAWID FROM DUAL", null);
					String count_rawid = (String) ((LinkedHashMap) rowset.get(0)).get("rawid");
					// 첨삭횟수변경 테이블 
					LinkedHashMap<String, String> insertMap = new LinkedHashMap<String, String>();
					insertMap.put("RAWID", count_rawid);
					insertMap.put("ACADEMY_RAWID", academy_rawid);
					// This log row is written whenever either count is positive, but it records
					// only SMCALL usage. A save that uses only BE logs a USE_COUNT of 0.
					insertMap.put("USE_COUNT", Integer.toString(smcall_count));
					insertMap.put("REFUND_COUNT", "0");
					// The stored balance comes from the value read before the update: 10 read and
					// 4 used stores 6. NVL in the query makes a null balance read as 0.
					insertMap.put("SMCALL_REMAIN_CNT", Integer.toString(Integer.parseInt(temp.get("smcall_remain_cnt").toString()) - smcall_count));
					insertMap.put("CREATE_DT+SYSDATE", "");
					
					das.insert(conn, "WRITING_COUNT_TRX", insertMap);
				}
			}


			// 첨삭 insert 쿼리문 실행
			das.batchInsert(conn, "WRITING_USER_TRX", batchList);

			// 과제 + 첨삭 insert 쿼리문 실행
			das.batchInsert(conn, "WRITING_CLASS_TRX", llClassWritingList);
			iResult = 1;

			if(iResult == 1)
			{
				// The count is topics times users, e.g. 2 topics and 3 users give "6건의 첨삭이
				// 출제되었습니다".
				msg = (topic.size() * user_list.size()) + "건의 첨삭이 출제되었습니다";
				das.commit(conn);
			}
		}
		catch (Exception e)
		{
			logger.error(e);
			das.rollback(conn);
			msg = "첨삭 저장 중 오류가 발생하였습니다";
		}

		return msg;
	}
	
		/**
		 * class_rawid is comma separated, e.g. "10,20" processes two classes. Each entry of list
		 * is a map with proof_type, topic and len_text, plus hRawid and img_yn when homework_yn is
		 * "Y". subject is indexed by entry position, so it needs at least as many elements as
		 * list. Returns "1" on success.
		 */
		public String saveLMSWriting(
			LinkedList<Object> user_info, LinkedList<Object> list, 
			String[] subject, String academy_rawid, 
			String user_rawid, String class_homework_yn, String class_rawid, String homework_yn
			)
	{
		// 공통변수
		int iResult = 0;
		String msg = "";

		// 클래스 ID 배열
		String[] classRawid = class_rawid.split(",");

		// 배열 변수
		LinkedList<LinkedHashMap<String, String>> batchList = new LinkedList<LinkedHashMap<String, String>>();
		LinkedList<LinkedHashMap<String, String>> llClassWritingList = new LinkedList<LinkedHashMap<String, String>>();

		// 파라미터를 저장하기 위한 리스트
		LinkedList<String> dataList = new LinkedList<String>();

		LinkedList<Object> rowset = new LinkedList<Object>();

		// 트랜젝션을 실행하기 위한 Connection
		Connection conn = null;
		try
		{
			das = new DAS3(AppConfig.getInstance().getDBName());

			conn = das.beginTrans();

			// 선택한 클래스마다 실행하는 FOR문
			for(int i=0; i<classRawid.length; i++)
			{
				String tutor_name = "";
				String tutor_rawid = "";
				String tutor_type = "";
				String limit_type_cd = "";

				//*****************************************************
				// 클래스에 표시되는 튜터의 이름을 가져온다. 
				// -> 클래스에 배정된 튜터의 CLASS_MST에서 가져온다.
				//*****************************************************
				sql = "SELECT TM.RAWID, TM.NAME, DECODE(TM.TUTOR_AUTH_CD, '00', 'T', '01', 'AT') TUTOR_TYPE FROM CLASS_MST CM INNER JOIN TUTOR_MST TM ON TM.RAWID = CM.TUTOR_RAWID WHERE CM.RAWID = ? ";
				// dataList is shared by every lookup in the loops, so it is cleared before each
				// query to drop earlier parameters.
				dataList.clear();
				dataList.add(classRawid[i]);
				rowset = das.select(null, sql, dataList);
				tutor_name = ((LinkedHashMap)rowset.get(0)).get("name").toString();
				tutor_rawid = ((LinkedHashMap)rowset.get(0)).get("rawid").toString();
				tutor_type = ((LinkedHashMap)rowset.get(0)).get("tutor_type").toString();

				// 등록한 첨삭 개수만큼 반복
				for(int j=0; j<list.size(); j++)
				{
					LinkedHashMap dataMap = new LinkedHashMap();
					dataMap = (LinkedHashMap)list.get(j);
					if(dataMap.get("proof_type").equals("S"))
					{
						limit_type_cd = "W";
					}
					else
					{
						limit_type_cd = "C";
					}

					// 클래스 첨삭 ID와 교재 ID
					String writing_class_trx_rawid = ""; 
					String contents_rawid = ""; 
					
					//과제 첨삭인 경우
					if(homework_yn.equals("Y"))
					{
						LinkedList<String> sql2Params = new LinkedList<String>();
						sql2Params.add(dataMap.get("hRawid").toString());
						// 클래스 과제 첨삭인 경우 교재 ID 값을 가져오기 위해 CLASS_HOMEWORK_TRX 테이블에서 조회
						if(class_homework_yn.equals("Y"))
						{
							String sql2 = "SELECT CONTENTS_RAWID FROM CLASS_HOMEWORK_TRX WHERE RAWID = ?";
							contents_rawid = ((LinkedHashMap)das.select(null, sql2, sql2Params).get(0)).get("contents_rawid").toString();
						}
						// 출석 과제 첨삭인 경우 교재 ID 값을 가져오기 위해 USER_HOMEWORK_TRX 테이블에서 조회
						else
						{
							String sql2 = "SELECT CONTENTS_RAWID FROM USER_HOMEWORK_TRX WHERE RAWID = ?";
							contents_rawid = ((LinkedHashMap)das.select(null, sql2, sql2Params).get(0)).get("contents_rawid").toString();
						}
					}

					// 과제제출로 선택한 글쓰기인 경우
					if(class_homework_yn.equals("Y"))
					{
						// A class row is created for every class and every entry, so 2 classes and
						// 3 entries give 6 class rows.
						writing_class_trx_rawid = ((LinkedHashMap)das.select(null, "SELECT SEQ_WRITING_CLASS_TRX.NEXTVAL RAWID FROM DUAL", null).get(0)).get("rawid").toString();
						LinkedHashMap<String, String> lhMap = new LinkedHashMap<String, String>();
						lhMap.put("RAWID", writing_class_trx_rawid);
						lhMap.put("TUTOR_RAWID", tutor_rawid);
						lhMap.put("TUTOR_TYPE", tutor_type);
						lhMap.put("CLASS_RAWID", classRawid[i]);
						if(homework_yn.equals("Y"))
						{
							lhMap.put("CLASS_HOMEWORK_RAWID",dataMap.get("hRawid").toString());
							lhMap.put("IMG_YN", dataMap.get("img_yn").toString());
						}
						else
						{
							lhMap.put("CLASS_HOMEWORK_RAWID", "");						// 과제 첨삭이 아닌 경우 공백을 넣는다.
						}
						lhMap.put("WRITING_TITLE", dataMap.get("topic").toString());
						lhMap.put("WRITING_TYPE_CD", dataMap.get("proof_type").toString());
						lhMap.put("SUBJECT_DT", subject[j]);
						lhMap.put("CREATE_DT+SYSDATE", "");
						lhMap.put("ESSAY_CD", "TPC");
						// len_text holds "min~max", e.g. "100~300" gives 100 and 300. Text without
						// "~" throws, and the save is rolled back.
						lhMap.put("MIN_TEXT_LENGTH", dataMap.get("len_text").toString().split("~")[0]);
						lhMap.put("MAX_TEXT_LENGTH", dataMap.get("len_text").toString().split("~")[1]);
						lhMap.put("SCRIPT_PICTURE_YN", "N");
						lhMap.put("LIMIT_TYPE_CD", limit_type_cd);
						lhMap.put("CONTENTS_RAWID", contents_rawid);			// 교재ID
						llClassWritingList.add(lhMap);
					}

					for(int k=0; k<user_info.size(); k++)
					{
						LinkedHashMap userMap = new LinkedHashMap();
						userMap = (LinkedHashMap)user_info.get(k);

						// 첨삭제출 대상자의 클래스 ID
						String user_class = userMap.get("class_rawid").toString();
						// 현재 첨삭을 등록 중인 과제제출이 선택된 클래스 ID와 첨삭을 제출하게 될 회원리스트의 클래스 ID가 같은 경우에만 등록하게 된다.
						if(user_class.equals(classRawid[i]))
						{
							// 첨삭을 제출하게 되는 과제가 이미 존재하는지 아닌지 확인한다.
							// 존재 유무를 색인하기 위한 과제 ID
							String user_homework_rawid = "";
							// 첨삭제출을 과제와 같이 선택한 경우에만 해당 첨삭제출을 하는 인원의 과제가 이미 있는 지 없는지 확인해야 한다.
							if(class_homework_yn.equals("Y") && homework_yn.equals("Y"))
							{
								LinkedList<Object> rowset2 = new LinkedList<Object>();
								sql = "SELECT RAWID FROM USER_HOMEWORK_TRX WHERE CLASS_HOMEWORK_TRX_RAWID = ? AND USER_RAWID = ? AND DEL_YN = 'N' ";
								dataList.clear();
								dataList.add(dataMap.get("hRawid").toString());
								dataList.add(userMap.get("user_rawid").toString());
								rowset2 = das.select(null, sql, dataList);

								// When the user has no undeleted homework for this class homework,
								// USER_HOMEWORK_RAWID stays empty and the row is still saved.
								if(rowset2.size() > 0)
								{
									user_homework_rawid = ((LinkedHashMap)rowset2.get(0)).get("rawid").toString();
								}
							}
							
							// insert 쿼리문을 위한 파라미터 리스트
							LinkedHashMap<String, String> tempMap = new LinkedHashMap<String, String>();
							// 첨삭데이터를 저장하기 위한 쿼리문 파라미터
							tempMap.put("RAWID+SEQ_WRITING_USER_TRX.NEXTVAL", "");
							// 일반첨삭인 경우 클래스 담당 튜터의 이름을 넣어준다.
							if(dataMap.get("proof_type").equals("A"))
							{
								tempMap.put("WRITING_TUTOR1_NAME", tutor_name);
							}
							else
							{
								// 첨삭 유형이 전문강사인 경우
								if(dataMap.get("proof_type").equals("S"))
								{
									// As in saveWriting, counts go up once per user row, so
									// classes, entries and matching users all multiply the usage.
									smcall_count = smcall_count + 1;
								}
								else if(dataMap.get("proof_type").equals("B"))
								{
									be_count = be_count +1;
								}
								tempMap.put("WRITING_TUTOR1_NAME", "");
							}
							tempMap.put("WRITING_TUTOR2_NAME", "");
							tempMap.put("TUTOR_RAWID", tutor_rawid);
							tempMap.put("TUTOR_TYPE", tutor_type);
							tempMap.put("USER_RAWID", userMap.get("user_rawid").toString());
							tempMap.put("CLASS_RAWID", userMap.get("class_rawid").toString());
							if(homework_yn.equals("Y"))
							{
								if(class_homework_yn.equals("Y"))
								{
									tempMap.put("USER_HOMEWORK_RAWID", user_homework_rawid);
								}
								else
								{
									// Without class homework, hRawid is used directly as the user
									// homework id.
									tempMap.put("USER_HOMEWORK_RAWID", dataMap.get("hRawid").toString());
								}
								tempMap.put("IMG_YN", dataMap.get("img_yn").toString());
							}
							else
							{
								tempMap.put("USER_HOMEWORK_RAWID", "");						// 과제와 같이 제출하나, 이 쿼리문은 튜터가 과제 없이 첨삭을 등록하기 때문에 공백이 입력되어도 괜찮다.
							}
							
							tempMap.put("WRITING_TITLE", dataMap.get("topic").toString());
							tempMap.put("WRITING_DT", "");
							tempMap.put("WRITING", "");
							tempMap.put("WRITING_CHECK", "");
							tempMap.put("WRITING_CHECK_COMMENT", "");
							tempMap.put("WRITING_CHECK_CD", "N");
							tempMap.put("CHECK1_DT", "");
							tempMap.put("WRITING_TYPE_CD", dataMap.get("proof_type").toString());
							tempMap.put("SUBJECT_DT", subject[j]);
							tempMap.put("REWRITING", "");
							tempMap.put("CREATE_DT+SYSDATE", "");
							tempMap.put("CHECK2_DT", "");
							tempMap.put("WRITING_YN", "N");
							tempMap.put("REWRITING_YN", "N");
							tempMap.put("DEL_YN", "N");
							tempMap.put("ESSAY_CD", "TPC");
							tempMap.put("MIN_TEXT_LENGTH", dataMap.get("len_text").toString().split("~")[0]);
							tempMap.put("MAX_TEXT_LENGTH", dataMap.get("len_text").toString().split("~")[1]);
							tempMap.put("SCRIPT_PICTURE_YN", "N");
							tempMap.put("WITH_HOMEWORK_YN", "N");
							tempMap.put("WRITING_CLASS_TRX_RAWID", writing_class_trx_rawid);
							tempMap.put("LIMIT_TYPE_CD", limit_type_cd);
							tempMap.put("CONTENTS_RAWID", contents_rawid);			// 교재ID
							batchList.add(tempMap);
						}
					}
				}
			}

			//*****************************************************
            // 첨삭 쿠폰 업데이트
            //*****************************************************
			if(be_count > 0 || smcall_count > 0)
			{
				// 첨삭 쿠폰이 있는지 확인한다.
				// 첨삭쿠폰이 없거나 부족한 경우 첨삭 숙제를 출제할 수 없다.
				LinkedList<String> dataList_sm = new LinkedList<String>();
				LinkedList rowset_sm = null;
				String sql_sm = "SELECT "
							+ "\t CASE WHEN BE_REMAIN_CNT < ? THEN 'N' "
							+ "\t ELSE 'Y' END BE_YN, "
							+ "\t CASE WHEN SMCALL_REMAIN_CNT < ? THEN 'N' "
							+ "\tELSE 'Y'END SMCALL_YN, NVL(SMCALL_REMAIN_CNT,0) SMCALL_REMAIN_CNT"
							+ " FROM WRITING_ACADEMY_MST "
							+ "WHERE ACADEMY_RAWID = ? ";
				dataList_sm.add(Integer.toString(be_count));
				dataList_sm.add(Integer.toString(smcall_count));
				dataList_sm.add(academy_rawid);

				rowset_sm = das.select(null, sql_sm, dataList_sm);
				// 학원 아이디로 첨삭 쿠폰이 있는지 판별한다.
				if(rowset_sm.size() == 0)
				{
					msg = "첨삭권을 구매해야 첨삭 숙제를 출제할 수 있습니다.";
					return msg;
				}
				else
				{
					LinkedHashMap temp = (LinkedHashMap)rowset_sm.get(0);
					// 첨삭 쿠폰이 부족하면 첨삭 숙제를 출제할 수 없다.
					if(temp.get("be_yn").equals("N"))
					{
						msg = "첨삭권을 구매해야 첨삭 숙제를 출제할 수 있습니다.";
						return msg;
					}

					// 전문강사 첨삭 쿠폰이 부족한 경우
					if(temp.get("smcall_yn").equals("N"))
					{
						msg = "전문강사 첨삭권이 부족합니다.";
						return msg;
					}

					// 첨삭 쿠폰이 있으면 첨삭 쿠폰 개수 변경한다.
					LinkedHashMap<String, String> update_coupon = new LinkedHashMap<String, String>();
					LinkedList<String> aca_rawid = new LinkedList<String>();
					update_coupon.put("BE_REMAIN_CNT+BE_REMAIN_CNT-" + be_count, null);
					update_coupon.put("SMCALL_REMAIN_CNT+SMCALL_REMAIN_CNT-" + smcall_count, null);
					aca_rawid.add(academy_rawid);
					// 쿠폰 테이블에 적용
					das.update(conn, "WRITING_ACADEMY_MST", update_coupon, "WHERE ACADEMY_RAWID = ? ", aca_rawid);
					
					// count_trx 테이블에 쿠폰 차감개수를 저장한다.（전문강사 첨삭만 저장한다.）
					// 새로운 ID 생성
					rowset = das.select(null, "SELECT SEQ_WRITING_COUNT_TRX.NEXTVAL RAWID FROM DUAL", null);
					String count_rawid = (String) ((LinkedHashMap) rowset.get(0)).get("rawid");
					// 첨삭횟수변경 테이블 
					LinkedHashMap<String, String> insertMap = new LinkedHashMap<String, String>();
					insertMap.put("RAWID", count_rawid);
					insertMap.put("ACADEMY_RAWID", academy_rawid);
					insertMap.put("USE_COUNT", Integer.toString(smcall_count));
					insertMap.put("REFUND_COUNT", "0");
					insertMap.put("SMCALL_REMAIN_CNT", Integer.toString(Integer.parseInt(temp.get("smcall_remain_cnt").toString()) - smcall_count));
					insertMap.put("CREATE_DT+SYSDATE", "");
					
					das.insert(conn, "WRITING_COUNT_TRX", insertMap);
				}
			}

			// 첨삭 insert 쿼리문 실행
			das.batchInsert(conn, "WRITING_USER_TRX", batchList);

			// 과제 + 첨삭 insert 쿼리문 실행
			das.batchInsert(conn, "WRITING_CLASS_TRX", llClassWritingList);
			iResult = 1;

			if(iResult == 1)
			{
				msg = "1";
				das.commit(conn);
			}
		}
		catch (Exception e)
		{
			logger.error(e);
			das.rollback(conn);
			msg = "첨삭 저장 중 오류가 발생하였습니다";

		}

		return msg;
	}
		
		
}
