/*
 * Backs cascading address selectors, choosing the level by which arguments are null. No sido lists
 * sidos, a sido alone lists its guguns, and sido plus gugun lists dongs, each through a new
 * ZipCodeDAO.
 */
package com.garvetec.bizwork.common.service;

import com.garvetec.bizwork.common.dao.ZipCodeDAO;
import com.garvetec.bizwork.common.model.ZipCode;

import java.util.ArrayList;

public class ZipCodeService {

	public ArrayList<ZipCode> getAreaName(String siDo, String guGun)
	{
		ZipCodeDAO dao = new ZipCodeDAO();
		ArrayList<ZipCode> zipcodeList = new ArrayList<ZipCode>();
		
		//시도
		if(siDo == null )
		{
			zipcodeList = dao.selectZipCodeSido();
		}
		//구군
		else if(siDo != null && guGun == null)
		{
			zipcodeList = dao.selectZipCodeGugun(siDo);
		}
		//동
		else if(siDo != null && guGun != null)
		{
			zipcodeList = dao.selectZipCodeDong(siDo, guGun);
		}
		
		// The three branches cover every null combination, so the empty starting list is always
		// replaced by a DAO result.
		return zipcodeList;
	}
	
	

}
