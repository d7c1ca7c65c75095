package com.garvetec.bizwork.lms.learningHistoryS;

import kr.co.garvetec.das.sql.DAS3;

import org.apache.log4j.Logger;

public class LmsLearningHistoryDAO
{
	//log4j 로그 등급 (error > warn > info > debug )
    private Logger logger = Logger.getLogger(getClass());

	private DAS3 das = null;
	
}
