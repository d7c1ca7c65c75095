/*
 * Fetches lists of CodeMst rows by category through CodeMstDAO. Each fixed getter passes its own
 * category string, and getCode passes whatever category the caller gives. Every call creates a new
 * DAO, so calls share no state.
 */
package com.garvetec.bizwork.common.service;

import com.garvetec.bizwork.board.model.CodeMst;
import com.garvetec.bizwork.common.dao.CodeMstDAO;

import java.util.ArrayList;

public class CodeService {

	//학년 Tag생성
	public ArrayList<CodeMst> getGradeCdList()
	{
		CodeMstDAO dao = new CodeMstDAO();
		return dao.selectCodeMst("GRADE_CD");
	}
	//지역 Tag생성
	public ArrayList<CodeMst> getAreaCdList()
	{
		CodeMstDAO dao = new CodeMstDAO();
		return dao.selectCodeMst("AREA");
	}
	//BE묶음 Tag생성
	public ArrayList<CodeMst> getDvdGroupCdList()
	{
		CodeMstDAO dao = new CodeMstDAO();
		return dao.selectCodeMst("BE_DVD_GROUP_CD");
	}
	//강의코드 Tag생성
	public ArrayList<CodeMst> getStudyCdList()
	{
		CodeMstDAO dao = new CodeMstDAO();
		return dao.selectCodeMst("LC_STUDY_CD");
	}
	//딕테이션코드 Tag생성
	public ArrayList<CodeMst> getDictationCdList()
	{
		CodeMstDAO dao = new CodeMstDAO();
		return dao.selectCodeMst("DICTATION_LEVEL_CD");
	}
	/**
	 * General form of the fixed getters above. The caller chooses the category, and the list is
	 * whatever selectCodeMst returns for it.
	 */
	public ArrayList<CodeMst> getCode(String category)
	{
		CodeMstDAO dao = new CodeMstDAO();
		return dao.selectCodeMst(category);
	}
	
	
}
