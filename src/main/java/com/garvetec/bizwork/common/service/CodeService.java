package com.garvetec.bizwork.common.service;

import com.garvetec.bizwork.board.model.CodeMst;
import com.garvetec.bizwork.common.dao.CodeMstDAO;

import java.util.ArrayList;

public class CodeService {

	//학년 Tag생성
	public ArrayList<CodeMst> getGradeCdList()
	{
		CodeMstDAO dao = new CodeMstDAO();
		ArrayList<CodeMst> list = dao.selectCodeMst("GRADE_CD");
		
		return list;
	}
	//지역 Tag생성
	public ArrayList<CodeMst> getAreaCdList()
	{
		CodeMstDAO dao = new CodeMstDAO();
		ArrayList<CodeMst> list = dao.selectCodeMst("AREA");
		
		return list;
	}
	//BE묶음 Tag생성
	public ArrayList<CodeMst> getDvdGroupCdList()
	{
		CodeMstDAO dao = new CodeMstDAO();
		ArrayList<CodeMst> list = dao.selectCodeMst("BE_DVD_GROUP_CD");
		
		return list;
	}
	//강의코드 Tag생성
	public ArrayList<CodeMst> getStudyCdList()
	{
		CodeMstDAO dao = new CodeMstDAO();
		ArrayList<CodeMst> list = dao.selectCodeMst("LC_STUDY_CD");
		
		return list;
	}
	//딕테이션코드 Tag생성
	public ArrayList<CodeMst> getDictationCdList()
	{
		CodeMstDAO dao = new CodeMstDAO();
		ArrayList<CodeMst> list = dao.selectCodeMst("DICTATION_LEVEL_CD");
		
		return list;
	}
	public ArrayList<CodeMst> getCode(String category)
	{
		CodeMstDAO dao = new CodeMstDAO();
		ArrayList<CodeMst> list = dao.selectCodeMst(category);
		
		return list;
	}
	
	
}
