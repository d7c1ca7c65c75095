package com.garvetec.bizwork.ajax.common;

/**
 * 브라우저 출력 결과 타입입니다.<br>
 * 원하는 결과 사용시 결과 타입 상수를 MakeResultXML 클래스에 넘기세요.
 *
 */
public class ResultObjectType {
	/**
	 * alert 출력시 필요한 결과 obj 타입
	 */
	public static final short RESULT_OBJECT_ALERT = 0;
	/**
	 * HTML Table 출력시 필요한 결과 obj 타입
	 */
	public static final short RESULT_OBJECT_TABLE = 1;
	/**
	 * HTML Select 출력시 필요한 결과 obj 타입
	 */
	public static final short RESULT_OBJECT_SELECT = 2;
	/**
	 * HTML Checkbox 출력시 필요한 결과 obj 타입
	 */
	public static final short RESULT_OBJECT_CHECKBOX = 3;
	/**
	 * HTML Radio Button 출력시 필요한 결과 obj 타입
	 */
	public static final short RESULT_OBJECT_RADIO = 4;
	/**
	 * HTML Input Text 출력시 필요한 결과 obj 타입
	 */
	public static final short RESULT_OBJECT_TEXTBOX = 5;
	/**
	 * 특정 태그에 direct로 쓰기 필요한 결과 obj 타입
	 */
	public static final short RESULT_OBJECT_TEXT = 6;
	/**
	 * 스크립트로 처리시 필요한 결과 obj 타입
	 */
	public static final short RESULT_RUN_SCRIPT = 7;
}
