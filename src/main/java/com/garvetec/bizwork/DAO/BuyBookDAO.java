/*
 * Reads and updates textbook purchase records for a learning-management back end through a shared
 * DAManager: counts of unbought books, monthly purchase summaries, per-class and per-student
 * checklists, and the confirm and cancel actions. Confirm and cancel run inside one transaction
 * each. They first read per-book counts from WS_BUYBOOK_MST, then flip BUY_YN on the chosen rows,
 * then adjust APPLY_CNT in WS_BOOKCNT_MST. Any failed step rolls the whole transaction back. Every
 * method writes its query into the one sql field before calling das, so the text left there
 * belongs to the most recent call.
 */
package com.garvetec.bizwork.DAO;

import com.garvetec.bizwork.DBManager.DAManager;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import kr.co.garvetec.das.sql.Function;

/**
 * Each public method builds one query (or a fixed series of them), binds its parameters as strings
 * in placeholder order, and hands them to das; the caller gets back the raw rowset or a numeric
 * status code.
 */
public class BuyBookDAO {
    // DB
	private DAManager das = null;
	// Query
	private String sql = "";
	
	/*
	 * Class Constructor, das를 받아오는 생성자 
	 */
	public BuyBookDAO(DAManager das) {
		// The DAManager is shared and not opened or closed here; transactions begun in
		// purchaseConfirm and purchaseCancel are ended on that same object.
		this.das = das;
	}
	
	/*
	 * 구매해야하는 교재의 개수를 반환한다
	 * 개수는 아직 구매하지 않은 것을 기준으로 읽어온다
	 */
	public int buybookCount(String user_rawid){
		// Stays 0 when the count query returns no row, so callers see 0 both for "no unbought
		// books" and for an empty result.
		int iResult = 0;
		LinkedList<String> dataList = new LinkedList<>();
		
		sql = "SELECT COUNT(RAWID) BUYBOOK_CNT FROM WS_BUYBOOK_MST \n"
				+ "WHERE MEMBER_RAWID = ? AND BUY_YN = ?";
		
		dataList.add(user_rawid);
		dataList.add("N");

		// The two entries in dataList fill the two placeholders in order: MEMBER_RAWID first, then
		// BUY_YN fixed to "N" so only unbought rows count.
		LinkedList<Object> rowset = (LinkedList<Object>) das.select(sql, dataList);
		
		if(rowset.size() > 0){
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(0);
			// The column alias BUYBOOK_CNT is read back with a lowercase key, the same lowercase
			// lookup this class uses for every rowset column.
			iResult = Integer.parseInt(temp.get("buybook_cnt").toString());
		}
	
		return iResult;
	}
	
	/*
	 * 교재 구매요청 > 구매내역 확인 > 구매내역
	 * 조회월에 구매된 교재별 구매 현황(AA/DB/EA 구분별 개수)을 조회한다
	 */
	public Object purchaseHistory(int academy_rawid, String search_date) {
		Object rowset = null;
		LinkedList<String> dataList = new LinkedList<>();
		
		// The inner query turns each bought row into three 0/1 flags by BUY_CD (AA, DB, EA), and
		// the outer query sums them per book. RATING is the truncated DB share of that book's
		// rows, for example 3 DB rows out of 8 gives TRUNC(3/8*100) = 37. TOTAL_COUNT uses an
		// empty partition, so every row carries the number of grouped books.
		sql = "SELECT BOOK_NAME, COMPANY_NAME, ESSENTIAL_NAME \n"
				+ ", NVL(SUM(AA_BUY), 0) AA_BUY_COUNT \n"
				+ ", NVL(SUM(USER_BUY), 0) USER_BUY_COUNT \n"
				+ ", NVL(SUM(EA_BUY), 0) EA_BUY_COUNT \n"
				+ ", COUNT(BOOK_NAME) OVER (PARTITION BY '') TOTAL_COUNT \n"
				+ ", TRUNC(SUM(USER_BUY) / COUNT(*) * 100) RATING \n"
				+ "FROM ( \n"
				+ "    SELECT BM.BOOK_NAME, PM.NAME COMPANY_NAME, CM.NAME ESSENTIAL_NAME \n"
				+ "    , DECODE(WS.BUY_CD, 'AA', 1, 0) AA_BUY \n"
				+ "    , DECODE(WS.BUY_CD, 'DB', 1, 0) USER_BUY \n"
				+ "    , DECODE(WS.BUY_CD, 'EA', 1, 0) EA_BUY \n"
				+ "    FROM WS_BUYBOOK_MST WS \n"
				+ "    INNER JOIN BOOK_MST BM ON BM.RAWID = WS.BOOK_RAWID \n"
				+ "    INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n"
				+ "    INNER JOIN CODE_MST CM ON CM.CATEGORY = ? AND CODE = BM.BOOK_BUY_ESSENTIAL_CD \n"
				+ "    WHERE WS.ACADEMY_RAWID = ? AND WS.BUY_YN = ? \n"
				+ "    AND WS.BUY_DT BETWEEN ? AND ADD_MONTHS(TO_DATE(?, 'YYYY-MM-DD'), 1) \n"
				+ ") \n"
				+ "GROUP BY BOOK_NAME, COMPANY_NAME, ESSENTIAL_NAME \n"
				+ "ORDER BY COMPANY_NAME, BOOK_NAME \n";
		
		// Bind order matches the placeholders: CODE_MST category, academy, BUY_YN, then the two
		// date bounds.
		dataList.add("BOOK_BUY_ESSENTIAL_CD");      // CODE_MST 카테고리
		dataList.add(Integer.toString(academy_rawid));       // 학원 RAWID
		dataList.add("Y");           // 구매여부
		// search_date is expected as YYYY-MM; appending "-01" gives the first of that month for
		// both the lower bound and the TO_DATE input to ADD_MONTHS, so the BETWEEN window runs to
		// the first of the following month.
		dataList.add(search_date + "-01");
		dataList.add(search_date + "-01");
		
		rowset = das.select(sql, dataList);
		
		return rowset;
	}
	
	/*
	 * 교재 구매요청 > 구매내역 확인 > 월간 구매 현황을 조회해온다
	 */
	public Object monthlyPurchaseRate(int academy_rawid, String searchDate) {
		Object rowset = null;
		LinkedList<String> dataList = new LinkedList<>();
		
		// Same 0/1 flag technique as purchaseHistory, but over all bought rows of the academy at
		// once. The CASE returns 0 instead of dividing when no row matches, and the aggregate
		// still yields a single row of zeros in that case.
		sql = "SELECT NVL(SUM(BUY_YN), 0) BUY_COUNT, COUNT(*) TOTAL_COUNT, NVL(SUM(AA_YN), 0) AA_COUNT, NVL(SUM(EA_YN), 0) EA_COUNT, \n"
				+"CASE \n"
				+"\t WHEN COUNT(*) = 0 THEN 0 \n"
				+"\t ELSE TRUNC((NVL(SUM(BUY_YN), 0) / COUNT(*)) * 100) \n"
				+"END RATING \n"
				+ "FROM ( \n"
				+ "    SELECT DECODE(BUY_CD, 'DB', 1, 0) BUY_YN, \n"
				+"\t\t\tDECODE(BUY_CD, 'AA', 1, 0) AA_YN, \n"
				+"\t\t\tDECODE(BUY_CD, 'EA', 1, 0)  EA_YN \n"
				+ "    FROM WS_BUYBOOK_MST WS \n"
				+ "    INNER JOIN BOOK_MST BM ON BM.RAWID = WS.BOOK_RAWID  \n"
				+ "    WHERE WS.ACADEMY_RAWID = ? AND WS.BUY_YN = ? \n"
				+ "    AND WS.BUY_DT BETWEEN ? AND ADD_MONTHS(TO_DATE(?, 'YYYY-MM-DD'), 1) \n"
				+ ") \n";
		
		dataList.add(Integer.toString(academy_rawid));       // 학원 RAWID
		dataList.add("Y");           // 구매여부
		// Both date parameters are the same "YYYY-MM-01" string; the upper bound is derived in SQL
		// by adding one month to it.
		dataList.add(searchDate + "-01");
		dataList.add(searchDate + "-01");
		
		rowset = das.select(sql, dataList);
		
		return rowset;
	}
	
	/*
	 * 교재 구매요청 구매확정
	 * 선택한 구매 건을 buy_cd 구매타입코드로 확정하고 WS_BOOKCNT_MST의 적용 개수를 반영한다
	 * 반환값: 1 정상처리, 2 변경된 데이터 없음, 0 DB 처리 오류, -1 구매 가능 수량 부족
	 */
	public int purchaseConfirm(int academy_rawid, String select_data, String buy_cd) {
		// Returns 1 on success, 2 when the WS_BUYBOOK_MST update changes no row, 0 on a DB error
		// from any write, and -1 when some ES2 book would exceed its allowance. Every return path
		// other than 1 rolls back first.
		int result_code = 0;
		LinkedList<String> dataList = new LinkedList<>();
		LinkedList<Object> rowset = null;

		// Normalising the comma list into parsed numbers lets it be spliced straight into the
		// three IN clauses below; a non-numeric id throws before the transaction starts.
		select_data = toIdList(select_data);

		// 트랜잭션 시작
		das.begin_tran();
		
		// ES2 교재 중 구매 가능 수량(BUY_CNT*3/7 - APPLY_CNT)보다 확정 요청 수량이 많은 교재를 조회한다
		{
		    // For ES2 books only, the allowance is TRUNC(BUY_CNT*3/7) - APPLY_CNT, with missing
		    // WS_BOOKCNT_MST values treated as 0. For example, BUY_CNT 10 and APPLY_CNT 2 give 4 -
		    // 2 = 2, so confirming 3 rows of that book returns it here and the method ends with
		    // -1.
		    sql = "SELECT A.BOOK_RAWID, CONFIRM_COUNT \n"
		    		+ "FROM ( \n"
		    		+ "    SELECT WB.BOOK_RAWID, COUNT(WB.BOOK_RAWID) CONFIRM_COUNT \n"
		    		+ "    FROM WS_BUYBOOK_MST WB \n"
		    		+ "    INNER JOIN BOOK_MST BM ON BM.RAWID = WB.BOOK_RAWID AND BM.BOOK_BUY_ESSENTIAL_CD = ? \n"
		    		+ "    WHERE WB.RAWID IN (" + select_data + ") AND WB.BUY_YN = ? \n"
		    		+ "    GROUP BY WB.BOOK_RAWID \n"
		    		+ ") A \n"
		    		+ "LEFT JOIN WS_BOOKCNT_MST WB ON WB.ACADEMY_RAWID = ? AND WB.BOOK_RAWID = A.BOOK_RAWID \n"
		    		+ "WHERE TRUNC((NVL(BUY_CNT, 0) * 3) / 7) - NVL(APPLY_CNT, 0) < CONFIRM_COUNT \n";
		    // Placeholder order is essential code, BUY_YN, then academy for the outer LEFT JOIN.
		    dataList.add("ES2");             // BOOK_BUY_ESSENTIAL_CD
		    dataList.add("N");            // 구매여부
		    dataList.add(Integer.toString(academy_rawid));     // 학원 RAWID
		    
		    rowset = ( LinkedList<Object> )das.select(sql, dataList);
		}
		
		// 수량이 부족한 교재가 없으면 구매확정 처리
		if (rowset.size() == 0)
		{	
			{
		        // 선택한 구매 건의 교재별 확정 개수와 WS_BOOKCNT_MST 존재 여부 조회
	            dataList.clear();
                // This count must be read before the update below: it filters on BUY_YN = 'N', and
                // once the rows are set to 'Y' the same query would return nothing to add to
                // APPLY_CNT. IS_EXIST is -1 when the academy has no WS_BOOKCNT_MST row for the
                // book, and otherwise that row's RAWID.
                sql = "SELECT WB.BOOK_RAWID, COUNT(WB.BOOK_RAWID) CONFIRM_CNT, NVL(WB2.RAWID, -1) IS_EXIST \n"
                        + "FROM WS_BUYBOOK_MST WB \n"
                        + "LEFT JOIN WS_BOOKCNT_MST WB2 ON WB2.ACADEMY_RAWID = ? AND WB2.BOOK_RAWID = WB.BOOK_RAWID \n"
                        + "WHERE WB.RAWID IN (" + select_data + ") AND WB.BUY_YN = ? \n"
                        + "GROUP BY WB.BOOK_RAWID, WB2.RAWID \n";
                dataList.add(Integer.toString(academy_rawid));
                dataList.add("N");
                rowset = (LinkedList<Object>) das.select(sql, dataList);
                
                // buybook_mst에서 확정 처리
                LinkedHashMap<Object, Object> update_WS_BUYBOOK_MST_map = new LinkedHashMap<Object, Object>();
                // BUY_DT is passed as a key combining the column with SYSDATE and a null value,
                // the same form used below for the RAWID sequence and CREATE_DT.
                update_WS_BUYBOOK_MST_map.put("BUY_YN", "Y");
                update_WS_BUYBOOK_MST_map.put("BUY_DT+SYSDATE", null);
                update_WS_BUYBOOK_MST_map.put("BUY_CD", buy_cd);
                // The WHERE clause here selects by RAWID alone, so the returned row count decides
                // the branch: 0 changed rows returns 2, a negative value returns 0, and any
                // positive value goes on to the counter updates.
                result_code = das.update("WS_BUYBOOK_MST", update_WS_BUYBOOK_MST_map, "WHERE RAWID IN (" + select_data + ")", null);
                if (result_code == 0)
                {
                    das.rollback();
                    // 2 : 변경된 데이터 없음
                    return 2;
                }
                else if(result_code < 0)
                {
                    das.rollback();
                    // 0 : db처리 오류
                    return 0;
                }
                else
                {
                    // Rows are split by IS_EXIST: new books are collected for one batch insert,
                    // and existing ones for one batch update whose WHERE values sit at the same
                    // index in a parallel list.
                    LinkedList<LinkedHashMap<Object,Object>> insert_WS_BOOKCNT_MST_List = new LinkedList<LinkedHashMap<Object,Object>>();
                    LinkedList<LinkedHashMap<Object,Object>> update_WS_BOOKCNT_MST_List = new LinkedList<LinkedHashMap<Object,Object>>();
                    LinkedList<LinkedList<Object>> updateWS_BOOKCNT_MST_dataList = new LinkedList<LinkedList<Object>>();
                    for (int i=0; i<rowset.size(); i++)
                    {
                        LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
                        
                        // 만일 id가 없으면 새로 ws_bookcnt_mst insert하고
                        if(Integer.parseInt(temp.get("is_exist").toString()) == -1)
                        {
                            // A new counter row starts with BUY_CNT 0 and APPLY_CNT equal to the
                            // number of rows just confirmed for that book.
                            LinkedHashMap<Object, Object> insertMap = new LinkedHashMap<Object, Object>();
                            insertMap.put("RAWID+SEQ_WS_BOOKCNT_MST.NEXTVAL", null);
                            insertMap.put("ACADEMY_RAWID", Integer.toString(academy_rawid));
                            insertMap.put("BOOK_RAWID", temp.get("book_rawid"));
                            insertMap.put("BUY_CNT", 0);
                            insertMap.put("APPLY_CNT", temp.get("confirm_cnt"));
                            insertMap.put("CREATE_DT+SYSDATE", null);
                            
                            insert_WS_BOOKCNT_MST_List.add(insertMap);
                        } 
                        else 
                        {
                            // 01. 가져온 정보의 APPLY CNT update
                            LinkedHashMap<Object, Object> updateMap = new LinkedHashMap<Object, Object>();
                            LinkedList<Object> updateDataList = new LinkedList<Object>();
                            
                            // The Function sets APPLY_CNT to its current value plus the bound
                            // confirm count, so concurrent increments are applied in SQL rather
                            // than from a value read earlier.
                            Function func = new Function();
                            func.columnName = "APPLY_CNT";
                            func.sentence = "APPLY_CNT + ?";
                            func.funcList = new LinkedList<Object>();
                            func.funcList.add(temp.get("confirm_cnt"));
                            
                            updateMap.put(func, null);
                            // The IS_EXIST value is the WS_BOOKCNT_MST RAWID, and it binds to the
                            // "WHERE RAWID = ?" of the batch update at the same list position.
                            updateDataList.add(temp.get("is_exist"));
                            
                            update_WS_BOOKCNT_MST_List.add(updateMap);
                                updateWS_BOOKCNT_MST_dataList.add(updateDataList);
                        }
                    }
                    
                    // A null result from batch_insert or batch_update is treated as a DB error;
                    // the purchase-flag update made above is rolled back with it.
                    if (insert_WS_BOOKCNT_MST_List.size() > 0) 
                    {
                        // 02. 없는 정보 insert
                        if(das.batch_insert("WS_BOOKCNT_MST", insert_WS_BOOKCNT_MST_List)==null)
						{
							das.rollback();
							// 0 : db처리 오류
							return 0;
						}
                    }
                    if (update_WS_BOOKCNT_MST_List.size() > 0) 
                    {
                        if(das.batch_update("WS_BOOKCNT_MST", update_WS_BOOKCNT_MST_List, "WHERE RAWID = ?", updateWS_BOOKCNT_MST_dataList)==null)
						{
							das.rollback();
							// 0 : db처리 오류
							return 0;
						}
                    }
                    
                    // Commits the flag update, the inserts and the increments together, and only
                    // after every step has succeeded.
                    das.commit();
                        
                    // 정상처리
                    return 1;
                }
		    }
		}
		else
		{
			// Reached when the allowance query returned any row; nothing has been written yet, but
			// the transaction opened above still has to be closed.
			das.rollback();
			
			// -1 : 구매 가능 수량이 부족한 교재가 있음
			return -1;
		}
	}
	
	/*
	 * 교재 구매요청 구매 취소
	 */
	public int purchaseCancel(int academy_rawid, String select_data){
		// Mirror of purchaseConfirm without the allowance check: returns 2 if no row changed, 0 on
		// a DB error, and 1 after commit.
		int result_code = 0;
		LinkedList<String> dataList = new LinkedList<>();
		LinkedList<Object> rowset = null;
			
	    LinkedHashMap<Object, Object> update_WS_BUYBOOK_MST_map = new LinkedHashMap<Object, Object>();
	    
	    // Same numeric normalisation as in purchaseConfirm; a bad id throws before begin_tran.
	    select_data = toIdList(select_data);
	    
	    das.begin_tran();
	    
	    // 교재별 취소 개수와 WS_BOOKCNT_MST 정보 조회
	    sql = "SELECT WB.BOOK_RAWID, COUNT(WB.BOOK_RAWID) CONFIRM_CNT, NVL(WB2.RAWID, -1) IS_EXIST \n"
	            + "FROM WS_BUYBOOK_MST WB \n"
	            + "LEFT JOIN WS_BOOKCNT_MST WB2 ON WB2.ACADEMY_RAWID = ? AND WB2.BOOK_RAWID = WB.BOOK_RAWID \n"
	            + "WHERE WB.RAWID IN (" + select_data + ") AND WB.BUY_YN = ? \n"
	            + "GROUP BY WB.BOOK_RAWID, WB2.RAWID \n";
	    // BUY_YN is bound to "Y" so the per-book counts cover only rows currently bought. This
	    // read has to come before the update resets those rows to "N".
	    dataList.add(Integer.toString(academy_rawid));
	    dataList.add("Y");
	    rowset = (LinkedList<Object>) das.select(sql, dataList);
	    
		// buybook_mst에서 해제 처리
	    update_WS_BUYBOOK_MST_map.put("BUY_YN", "N");
	    // BUY_DT and BUY_CD are both cleared by passing empty strings.
	    update_WS_BUYBOOK_MST_map.put("BUY_DT", "");
	    update_WS_BUYBOOK_MST_map.put("BUY_CD", "");
	    // As in purchaseConfirm, the update matches by RAWID only, and its row count chooses
	    // between returning 2, returning 0, or going on.
	    result_code = das.update("WS_BUYBOOK_MST", update_WS_BUYBOOK_MST_map, "WHERE RAWID IN (" + select_data + ")", null);
	    if (result_code == 0)
	    {
	        das.rollback();
	        // 2 : 변경된 데이터 없음
	        return 2;
	    }
	    else if(result_code < 0)
	    {
	        das.rollback();
	        // 0 : db처리 오류
	        return 0;
	    }
	    
	    LinkedList<LinkedHashMap<Object,Object>> update_list = new LinkedList<LinkedHashMap<Object,Object>>();
	    LinkedList<LinkedList<Object>> update_dataList = new LinkedList<LinkedList<Object>>();
	    // With an empty rowset no counter changes are made, but the flag update is still
	    // committed.
	    if (rowset.size() > 0)
	    {
	        for (int i=0; i<rowset.size(); i++)
	        {
	            LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object, Object>)rowset.get(i);
	            
	            // 01. 가져온 정보의 APPLY CNT update
	            LinkedHashMap<Object, Object> updateMap = new LinkedHashMap<Object, Object>();
	            LinkedList<Object> updateDataList = new LinkedList<Object>();
	            
	            // Subtracts each book's cancelled count from APPLY_CNT in SQL, targeting the
	            // WS_BOOKCNT_MST row whose RAWID came back as IS_EXIST.
	            Function func = new Function();
	            func.columnName = "APPLY_CNT";
	            func.sentence = "APPLY_CNT - ?";
	            func.funcList = new LinkedList<Object>();
	            func.funcList.add(temp.get("confirm_cnt"));
	            
	            updateMap.put(func, null);
	            updateDataList.add(temp.get("is_exist"));
	            
	            update_list.add(updateMap);
	            update_dataList.add(updateDataList);
	        }
	        
	        if(das.batch_update("WS_BOOKCNT_MST", update_list, "WHERE RAWID = ?", update_dataList)==null)
			{
				das.rollback();
				// 0 : db처리 오류
				return 0;
			}
	    } 
	    
	    // Commits the flag reset and all decrements as one unit.
	    das.commit();
	    
	    // 1 : 정상처리 완료
	    return 1;
	}
	
	/*
	 * 교재 구매요청 > 반/학생별 
	 * 교재 구매 체크리스트 조회
	 */
	public Object getData(String select_class_list, String member_search_option, String member_search_word, 
			String book_search_word, String view_type, String buy_yn) {
		Object result = null;
		LinkedList<String> dataList = new LinkedList<>();
		
		// An empty search word becomes "%" and any other word is wrapped as "%word%", so LIKE does
		// a substring match; "%" still excludes NULL names.
		member_search_word = member_search_word.equals("") ? "%" : "%" + member_search_word + "%";
		book_search_word = book_search_word.equals("") ? "%" : "%" + book_search_word + "%";
		
		// member_search_option "M" filters the member name; any other value filters the class
		// name. Both cases also filter the book name.
		String where = "";
		if(member_search_option.equals("M")) {
			where = "MEMBER_NAME ";
		} else {
			where = "CLASS_NAME ";
		}
		where = where.concat(" LIKE ? AND BOOK_NAME LIKE ? \n");
		
		
		// Both branches share the same joins and keep only class-book links whose END_DT is today
		// or later. They differ in the window counts they produce: this one counts rows per class
		// and per class-and-book, while the other counts rows per class and per class-and-member.
		if(view_type.equals("view_by_book")) {
			sql = "SELECT RAWID, CLASS_RAWID, CLASS_NAME, BOOK_RAWID, BOOK_NAME, SERIES_NAME, NAME,  \n"
					+ "TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, \n"
					+ "TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT, MEMBER_RAWID, MEMBER_NAME, USER_ID, BUY_YN \n"
					+ ", COUNT(USER_ID) OVER (PARTITION BY CLASS_NAME ORDER BY CLASS_NAME) CLASS_MERGE_COUNT \n"
				    + ", COUNT(USER_ID) OVER (PARTITION BY CLASS_NAME, BOOK_NAME ORDER BY CLASS_NAME) BOOK_MERGE_COUNT, \n"
				    + "    CASE \n"
				    + "        WHEN START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '[사용중]' \n"
				    + "        ELSE '[사용예정]' \n"
				    + "    END RUNNING_STATE, BUY_CD \n"
				    + "FROM ( \n"
				    + "    SELECT WB.RAWID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME, BM.RAWID BOOK_RAWID, BM.BOOK_NAME, "
				    		+ "SM.SERIES_NAME, CM2.NAME, \n"
				    + "    CBL.START_DT, CBL.END_DT, UM.RAWID MEMBER_RAWID, UM.NAME MEMBER_NAME, UM.USER_ID, WB.BUY_YN,WB.BUY_CD \n"
			        + "    FROM CLASS_USER_LINK_MST CU \n"
			        + "    INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n"
			        + "    INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n"
			        + "    INNER JOIN WS_BUYBOOK_MST WB ON WB.MEMBER_RAWID = CU.USER_RAWID \n"
			        + "    INNER JOIN CLASS_BOOK_LINK_MST CBL ON CBL.CLASS_RAWID = CM.RAWID AND CBL.BOOK_RAWID = WB.BOOK_RAWID \n"
			        + "\t AND CBL.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n" 
			        + "    INNER JOIN BOOK_MST BM ON BM.RAWID = WB.BOOK_RAWID \n"
			        + "    INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n"
			        + "    INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'BOOK_BUY_ESSENTIAL_CD' AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n"
			        + "    WHERE CU.CLASS_RAWID = ? \n";
			// select_class_list binds to a single "=" placeholder, so it must hold exactly one
			// class RAWID.
			dataList.add(select_class_list);
			if(!buy_yn.equals("")) {
				sql += "AND BUY_YN = ? \n";
				dataList.add(buy_yn);
			}
			// When buy_yn is "Y", rows are further limited to BUY_CD AA or EA, on top of the
			// BUY_YN filter just added.
			if(buy_yn.equals("Y")) {
				sql += "AND BUY_CD IN ('AA','EA') \n";
			}
			sql += ") \nWHERE " + where + "ORDER BY CLASS_NAME, BOOK_NAME, MEMBER_NAME \n";
		} else {
			// This branch groups the inner rows and takes MAX(CBL.END_DT), so several matching
			// link rows for the same purchase collapse into one row.
			sql = "SELECT RAWID, CLASS_RAWID, CLASS_NAME, BOOK_RAWID, BOOK_NAME, SERIES_NAME, NAME,  \n"
					+ "TO_CHAR(START_DT, 'YYYY-MM-DD') START_DT, \n"
					+ "TO_CHAR(END_DT, 'YYYY-MM-DD') END_DT, MEMBER_RAWID, MEMBER_NAME, USER_ID, BUY_YN \n"
					+ ", COUNT(USER_ID) OVER (PARTITION BY CLASS_RAWID ORDER BY CLASS_NAME) CLASS_MERGE_COUNT \n"
					+ ", COUNT(BOOK_RAWID) OVER (PARTITION BY CLASS_RAWID, MEMBER_RAWID) USER_MERGE_COUNT, \n"
					+ "    CASE \n"
					+ "        WHEN START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN '[사용중]' \n"
					+ "        ELSE '[사용예정]' \n"
					+ "    END RUNNING_STATE, BUY_CD \n"
					+ "FROM ( \n"
					+ "    SELECT WB.RAWID, CM.RAWID CLASS_RAWID, CM.CLASS_NAME, BM.RAWID BOOK_RAWID, BM.BOOK_NAME, SM.SERIES_NAME, CM2.NAME, \n"
					+ "    CBL.START_DT, MAX(CBL.END_DT) END_DT, UM.RAWID MEMBER_RAWID, UM.NAME MEMBER_NAME, UM.USER_ID, WB.BUY_YN, WB.BUY_CD \n"
					+ "    FROM CLASS_USER_LINK_MST CU \n"
					+ "    INNER JOIN CLASS_MST CM ON CM.RAWID = CU.CLASS_RAWID \n"
					+ "    INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID \n"
					+ "    INNER JOIN WS_BUYBOOK_MST WB ON WB.MEMBER_RAWID = CU.USER_RAWID \n"
					+ "    INNER JOIN CLASS_BOOK_LINK_MST CBL ON CBL.CLASS_RAWID = CM.RAWID AND CBL.BOOK_RAWID = WB.BOOK_RAWID \n"
					+ "\t AND CBL.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
					+ "    INNER JOIN BOOK_MST BM ON BM.RAWID = WB.BOOK_RAWID \n"
					+ "    INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n"
					+ "    INNER JOIN CODE_MST CM2 ON CM2.CATEGORY = 'BOOK_BUY_ESSENTIAL_CD' AND CM2.CODE = BM.BOOK_BUY_ESSENTIAL_CD \n"
					+ "    WHERE CU.CLASS_RAWID = ? \n";
			dataList.add(select_class_list);
			if(!buy_yn.equals("")) {
				sql += "AND BUY_YN = ? \n";
				dataList.add(buy_yn);
			}
			if(buy_yn.equals("Y")) {
				sql += "AND BUY_CD IN ('AA','EA') \n";
			}
			// The GROUP BY goes after the optional filters so that they stay in the inner WHERE
			// clause.
			sql += "\t GROUP BY WB.RAWID, CM.RAWID, CM.CLASS_NAME, BM.RAWID, BM.BOOK_NAME, SM.SERIES_NAME, CM2.NAME, CBL.START_DT, \n"
					+ "\t UM.RAWID, UM.NAME, UM.USER_ID, WB.BUY_YN, WB.BUY_CD  \n"
					+ ") \nWHERE " + where + "ORDER BY CLASS_NAME, MEMBER_NAME, MEMBER_NAME \n";
		}
		
		// The two search words are bound last because the outer WHERE built from where comes after
		// every inner placeholder.
		dataList.add(member_search_word);
		dataList.add(book_search_word);
		result = das.select(sql, dataList);
		
		return result;
	}

	// -----------------------------유저 별 도서 구매 리스트-------------------------------------------------------------- //
	public Object getUserPurchaseList(int user_rawid, String purchase_type, String class_running_type, String search_book_name) {
		Object result = new Object();
		LinkedList<String> dataList = new LinkedList<String>();
		
		// The same "%" or "%word%" wrapping as getData, applied to the book name join condition.
		if(search_book_name.equals("")) {
			search_book_name = "%";
		} else {
			search_book_name = "%" + search_book_name + "%";
		}
		
		// The inner query labels each row 'R' when the class-book start date has already arrived
		// and 'W' otherwise. The outer WHERE filters on that code, and DECODE then maps it to a
		// display label. Grouping with MAX(START_DT) merges rows that differ only in join
		// duplicates.
		sql = "SELECT CLASS_NAME, BOOK_NAME, SERIES_NAME, COMPANY_NAME, MAX(START_DT) START_DT, BUY_DT, \n"
				+ "DECODE(RUNNING_STATE, 'W', '대기중', 'R', '진행중') RUNNING_STATE FROM ( \n"
				+ "    SELECT CM.CLASS_NAME, BM.BOOK_NAME, SM.SERIES_NAME, \n"
				+ "    PM.NAME COMPANY_NAME, TO_CHAR(CB.START_DT, 'YYYY-MM-DD') START_DT, \n"
				+ "\t TO_CHAR(WB.BUY_DT, 'YYYY-MM-DD') BUY_DT, \n"
				+ "    CASE \n"
				+ "        WHEN CB.START_DT <= TO_CHAR(SYSDATE, 'YYYY-MM-DD') THEN 'R' \n"
				+ "        ELSE 'W' \n"
				+ "    END RUNNING_STATE \n"
				+ "    FROM CLASS_USER_LINK_MST CU \n"
				+ "    INNER JOIN WS_BUYBOOK_MST WB ON WB.MEMBER_RAWID = CU.USER_RAWID AND WB.BUY_YN = ? \n"
				+ "    INNER JOIN BOOK_MST BM ON BM.RAWID = WB.BOOK_RAWID AND BM.BOOK_NAME LIKE ? \n"
				+ "    INNER JOIN PARTNER_MST PM ON PM.COMPANY_CD = BM.COMPANY_CD \n"
				+ "    INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n"
				+ "    LEFT JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CU.CLASS_RAWID \n"
				+ "    AND CB.BOOK_RAWID = WB.BOOK_RAWID \n"
				+ "    INNER JOIN CLASS_MST CM ON CM.RAWID = CB.CLASS_RAWID \n"
				+ "    WHERE CU.USER_RAWID = ? \n"
				+ ") \n"
				+ "WHERE RUNNING_STATE LIKE ? \n"
				+ "GROUP BY CLASS_NAME, BOOK_NAME, SERIES_NAME, COMPANY_NAME, START_DT, BUY_DT, RUNNING_STATE \n";
		
		// purchase_type is bound to WB.BUY_YN, so it selects bought or unbought rows.
		dataList.add(purchase_type);
		dataList.add(search_book_name);
		dataList.add(Integer.toString(user_rawid));
		// An empty class_running_type matches both states; otherwise it should be the 'R' or 'W'
		// code, not the display label.
		dataList.add(class_running_type.equals("") ? "%" : class_running_type);
		
		result = das.select(sql, dataList);
		
		return result;
	}
	
	/**
	 * Counts an academy's WS_BUYBOOK_MST rows per BUY_CD for one month, using SUM(1) as a row
	 * count. A row is included if either its BUY_DT or its CREATE_DT falls in that month.
	 */
	public Object approveMain(int academy_rawid, String searchDate) {
        Object result = new Object();
        LinkedList<String> dataList = new LinkedList<String>();

        StringBuffer query = new StringBuffer(64);
        
        // The leading SQL comment only tags the statement with the class name and has no effect on
        // the result.
        query.append("/* use:WEB; method-name:"+this.getClass().getName()+"승인관리 메인*/");
        // The second column has no alias, so it is keyed by whatever name das derives from the
        // get_code_name expression.
        query.append("\n    SELECT BUY_CD, get_code_name('BUY_CD',BUY_CD,'N') , SUM(1) CNT ");
        query.append("\n      FROM WS_BUYBOOK_MST ");
		query.append("\n     WHERE ACADEMY_RAWID = ? ");
		query.append("\n       AND (TO_CHAR(BUY_DT,'YYYYMM') = "+ "?" +" ");
		query.append(" OR  TO_CHAR(CREATE_DT,'YYYYMM') = "+ "?" +" ) ");
		query.append("\n  GROUP BY BUY_CD ");
        
        // searchDate is compared to TO_CHAR(..., 'YYYYMM') and must be given in that form; the
        // same value fills both month placeholders.
        dataList.add(Integer.toString(academy_rawid));
        dataList.add(searchDate);
        dataList.add(searchDate);
        
        result = das.select(query.toString(), dataList);
        
        return result;
    }

	/*
	 * 콤마로 구분된 RAWID 목록을 숫자 목록으로 변환한다
	 */
	private static String toIdList(String ids) {
		// Returns a list joined with ", ", for example " 12, ,7" becomes "12, 7". Input with no
		// usable ids gives an empty string.
		StringBuilder sb = new StringBuilder();
		// Splitting on commas and trimming each piece lets callers pass lists with spaces or
		// trailing commas.
		for (String id : ids.split(",")) {
			String value = id.trim();
			// Empty pieces from doubled or trailing commas are skipped rather than parsed, which
			// would throw.
			if (value.isEmpty()) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(", ");
			}
			// Each id is appended as a parsed long, so only digits (and a leading minus) reach the
			// SQL text; anything else throws NumberFormatException.
			sb.append(Long.parseLong(value));
		}
		return sb.toString();
	}
	//--------------------------------------------------------------------------------------------------------------- //
}
