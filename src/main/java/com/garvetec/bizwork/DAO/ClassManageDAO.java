/*
 * Works with class data: it finds students who have not bought a class's required books, lists
 * those students per book, sends each of them a memo, reads grade codes and checks for duplicate
 * class names. Each method builds its SQL and a bind list whose order must match the placeholders,
 * then hands both to das. Most methods overwrite the shared sql field on each call. is_class reads
 * the ClassBean given to the constructor, so that bean must already hold the class name and
 * academy.
 */
package com.garvetec.bizwork.DAO;

import com.garvetec.bizwork.DBManager.DAManager;
import com.garvetec.bizwork.bean.ClassBean;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class ClassManageDAO {
	
	private ClassBean classBean = new ClassBean();
	private DAManager das = null;
	private String sql = "";
	
	public ClassManageDAO(ClassBean classBean, DAManager das){
		this.classBean = classBean;
		this.das = das;
	}
	
	/** 도서 미구매 학생들 에게 메모 발송 */
	public boolean sendinfoMemo(String class_rawid, String user_rawid, String user_type) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedList<LinkedHashMap<Object, Object>> mail_box_trxList = new LinkedList<LinkedHashMap<Object, Object>>();
		boolean result = false;
		// The joins yield one row per student and book where the book is unbought (BUY_YN 'N') and
		// its class link has an END_DT of today or later. GROUP BY collapses these rows to one per
		// student, so a student missing three books gets a single memo.
		sql = ""
				+"SELECT CU.USER_RAWID, CM.CLASS_NAME \n"
				+"FROM CLASS_MST CM \n" 
				+"INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n"
				+"INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CM.RAWID \n"
				+"AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') \n"
				+"INNER JOIN WS_BUYBOOK_MST WB ON WB.MEMBER_RAWID = CU.USER_RAWID \n"
				+"AND WB.BOOK_RAWID = CB.BOOK_RAWID AND WB.BUY_YN = ? \n"
				+"WHERE CM.RAWID = ? \n"
				+"GROUP BY CU.USER_RAWID, CM.CLASS_NAME \n";
		dataList.add("N");
		dataList.add(class_rawid);
		LinkedList<Object> rowset = (LinkedList)das.select(sql, dataList);
		for(int i = 0; i<rowset.size(); i++) {
			LinkedHashMap<Object, Object> temp = (LinkedHashMap<Object,Object>)rowset.get(i);
			LinkedHashMap<Object, Object> mail_box_trxMap = new LinkedHashMap<Object, Object>();
			mail_box_trxMap.put("RAWID+SEQ_MAIL_BOX_TRX.NEXTVAL", null);
			mail_box_trxMap.put("SENDER_RAWID", user_rawid);
			mail_box_trxMap.put("RECEIVER_RAWID", temp.get("user_rawid").toString());
			mail_box_trxMap.put("SENDER_TYPE_CD", user_type);
			mail_box_trxMap.put("RECEIVER_TYPE_CD", "S");
			mail_box_trxMap.put("READ_YN", "N");
			mail_box_trxMap.put("NOTE", temp.get("class_name").toString() + " 학급에서 필수적으로 구매해야하는 도서가 등록되었습니다.<br />아래의 링크로 가서 확인해주세요. <br /><p><a href='javascript:go_buy_book_list()'>자세히 보기</a></p>");
			mail_box_trxMap.put("SEND_DT+SYSDATE", null);
			mail_box_trxMap.put("TITLE", "도서구입 안내");
			mail_box_trxMap.put("REPLY_YN", "N");
			mail_box_trxList.add(mail_box_trxMap);
		}
		// The result is true only when batch_insert returns an array whose length is not zero.
		// When no student qualifies, the list passed to it is empty.
		if(das.batch_insert("MAIL_BOX_TRX", mail_box_trxList).length != 0) {
			result = true;
		}
		return result;
	}

	/** 도서 미구매 학생 리스트 가져오기 */
	public Object getEssentialBuyBookList(int class_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		// The inner query lists each unbought linked book together with the student written as
		// NAME[USER_ID]. The outer XMLAGG joins those strings for each series and book, sorted,
		// with '<br />' after each one, giving one row per book that carries all its students.
		sql = ""
				+"SELECT SERIES_NAME, BOOK_NAME, \n"
				+"XMLAGG(XMLELEMENT(x, USER_INFO||'<br />') ORDER BY USER_INFO).EXTRACT('//text()').GetStringVal() USER_INFO \n"
				+"FROM ( \n" 
				+"    SELECT UM.NAME||'['||UM.USER_ID||']' USER_INFO, SM.SERIES_NAME, BM.BOOK_NAME \n"
				+"    FROM CLASS_MST CM \n"
				+"    INNER JOIN CLASS_USER_LINK_MST CU ON CU.CLASS_RAWID = CM.RAWID \n"
				+"    INNER JOIN USER_MST UM ON UM.RAWID = CU.USER_RAWID  \n"
				+"    INNER JOIN CLASS_BOOK_LINK_MST CB ON CB.CLASS_RAWID = CM.RAWID \n"
				+"    INNER JOIN WS_BUYBOOK_MST WB ON WB.MEMBER_RAWID = CU.USER_RAWID \n"
				+"    INNER JOIN BOOK_MST BM ON BM.RAWID = WB.BOOK_RAWID \n"
				+"    INNER JOIN SERIES_MST SM ON SM.SERIES_CD = BM.SERIES_CD \n"
				+"    AND WB.BOOK_RAWID = CB.BOOK_RAWID \n"
				+"    WHERE CM.RAWID = ? AND CB.END_DT >= TO_CHAR(SYSDATE, 'YYYY-MM-DD') AND WB.BUY_YN = ? \n"
				+") \n"
				+"GROUP BY SERIES_NAME, BOOK_NAME \n";
		dataList.add(Integer.toString(class_rawid));
		dataList.add("N");
		return das.select(sql, dataList);
	}
	/** 급수 가져오기 */
	public Object getGradeList() {
		LinkedList<String> dataList = new LinkedList<String>();
		sql = ""
				+"SELECT CODE, NAME FROM CODE_MST \n"
				+"WHERE CATEGORY = ? \n"
				+"ORDER BY CODE_ORDER \n";
		dataList.add("GRADE_CD");
		return das.select(sql, dataList);
	}

	/** 학급이름 중복 체크 : 중복되는 경우 true */
	public boolean is_class() {
		boolean result = false;
		LinkedList<String> dataList = new LinkedList<String>();
		String sql = "SELECT RAWID FROM CLASS_MST WHERE CLASS_NAME = ? AND CLASS_KIND_CD = ? AND ACADEMY_RAWID = ?";
		dataList.add(classBean.getClass_name());
		dataList.add("NC");
		dataList.add(Integer.toString(classBean.getAcademy_rawid()));
		if(((LinkedList)das.select(sql, dataList)).size() != 0) {
			result = true;
		}
		return result;
	}
	
}
