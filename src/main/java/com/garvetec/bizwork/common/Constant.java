package com.garvetec.bizwork.common;

import java.util.HashMap;

/** 상수관리 클래스
 * 
 */
public final class Constant {
	
	
    /** 프로젝트 코드 **/
    public static final String PRJ_CODE = "C004";

    /** 사용 DB 명 **/
    public static final String PRJ_DB = "SME01";

    /** 학원 사용자 타입 **/
    public static final String ACADEMY = "A";
    /** 강사 사용자 타입 **/
    public static final String TUTOR = "T";
    /** 학원[강사] 사용자 타입**/
    public static final String ACADEMY_TUTOR = "AT";
    /** 학생 사용자 타입 **/
    public static final String STUDENT = "S";
    /** 관리자 사용자 타입 **/
    public static final String ADMIN = "M";
    /** 파트너사 사용자 타입 **/
    public static final String PARTNER = "P";
    
    /**
     * This map is filled only by the constructor. It stays empty until a Constant is created, and
     * each new instance puts the same five entries again. ADMIN has no entry.
     */
    public static final HashMap<String,String> USER_TYPE_VALUE = new HashMap<String, String>(); 
    
    /** 사용자 상태코드 - 승인대기 **/
    public static final char WAIT  = 'W';
    /** 사용자 상태코드 - 사용 **/
    public static final char ACTIVE  = 'A';
    /** 사용자 상태코드 - 탈퇴 **/
    public static final char CLOSED = 'C';

    /**
     * These two-digit string status codes are separate from the single-char user status codes
     * above.
     */
    public static final String STAT_WAIT = "00"; //대기
    public static final String STAT_ACTIVE = "01"; // 사용
    public static final String STAT_CLOSED = "02"; // 종료

 
    // 사용자 구분
    public static final String AUTH_USER = "00"; // 일반 사용자
    public static final String AUTH_ADMIN = "01"; // 관리자

    public static final String CATEGORY_AREA = "AREA";  // 수업지역
 
	// 로그아웃 버튼 클릭
	public static final String IS_LOG_OUT = "S001";
	
	// 인스턴스 생성 시 사용자 타입별 값을 채움
	public Constant(){
		// Codes used: A→1, AT→2, T→3, S→4, P→5.
		USER_TYPE_VALUE.put(Constant.ACADEMY, "1");
		USER_TYPE_VALUE.put(Constant.ACADEMY_TUTOR, "2");
		USER_TYPE_VALUE.put(Constant.TUTOR, "3");
		USER_TYPE_VALUE.put(Constant.STUDENT, "4");
		USER_TYPE_VALUE.put(Constant.PARTNER, "5");
	}


}
