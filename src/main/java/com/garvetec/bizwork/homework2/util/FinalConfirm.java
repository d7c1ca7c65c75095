package com.garvetec.bizwork.homework2.util;

import com.garvetec.core.util.CommonUtil;

import java.util.LinkedHashMap;

/**
 * 과제 출제 5단계 최종 확인 XML. 세션의 homeworkMap 에 모인 클래스, 학생, 과목(4단계 XML), 영역별 교재 목록을 보여준다
 */
public class FinalConfirm {

	private StringBuilder xml = new StringBuilder();//반환 XML
	private LinkedHashMap<String, Object> homeworkMap = new LinkedHashMap<String, Object>();

	public FinalConfirm(LinkedHashMap<String, Object> homeworkMap) {
		this.homeworkMap = homeworkMap;
	}

	public StringBuilder getXML() {
		xml.append("<RESULT>\n");
		xml.append("\t<CLASS_NAME>" + escapeXml(homeworkMap.get("class_name")) + "</CLASS_NAME>\n");
		xml.append("\t<GRADE_NAME>" + escapeXml(homeworkMap.get("grade_name")) + "</GRADE_NAME>\n");
		xml.append("\t<USER_NAME>" + escapeXml(homeworkMap.get("user_name")) + "</USER_NAME>\n");
		xml.append("\t<USER_CNT>" + escapeXml(homeworkMap.get("user_cnt")) + "</USER_CNT>\n");
		xml.append("\t<CLASS_HOMEWORK_YN>" + escapeXml(homeworkMap.get("class_homework_yn")) + "</CLASS_HOMEWORK_YN>\n");
		// 4단계 과목 XML 과 5단계 영역별 교재 목록(<영역_BOOK-LIST>)은 만든 그대로 넣는다
		xml.append(CommonUtil.objectNull(homeworkMap.get("homework_subject")).replaceAll("&", "&amp;"));
		xml.append("\t<BOOK_LIST>\n");
		xml.append(CommonUtil.objectNull(homeworkMap.get("step5_book_list")).replaceAll("&", "&amp;"));
		xml.append("\t</BOOK_LIST>\n");
		xml.append("</RESULT>\n");

		return xml;
	}

	private String escapeXml(Object value) {
		return CommonUtil.objectNull(value).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
	}
}
