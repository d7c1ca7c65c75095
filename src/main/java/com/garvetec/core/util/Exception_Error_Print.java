package com.garvetec.core.util;

import org.apache.log4j.Logger;

public class Exception_Error_Print {

	private static Logger logger = Logger.getLogger(Exception_Error_Print.class);

	/**
	 * 오류 위치(클래스, 메소드)와 함께 예외를 로그로 남긴다.
	 */
	public static void error_print(Exception e, String className, String methodName) {
		logger.error("[" + className + "] " + methodName + " : " + e, e);
	}
}
