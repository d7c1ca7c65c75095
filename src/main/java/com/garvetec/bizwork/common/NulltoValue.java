package com.garvetec.bizwork.common;

public class NulltoValue{
	/**
	 * NULL 인경우 replace 값(replace 도 NULL 이면 빈 문자열)으로 치환
	 */
	public static Object NVL(Object val1, String replace) {
        
		Object returnVal = null;

        if (replace == null) {
            replace = "";
        }
        if (val1 == null) {
            returnVal =replace;
        } else {
            returnVal = val1;
        }
        return returnVal;
    }
}
