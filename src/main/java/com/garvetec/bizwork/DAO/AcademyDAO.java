/*
 * Reports whether an academy has coupons enabled by looking up its row by rawid as the one bound
 * SQL parameter and reading the flag from the first returned row.
 */
package com.garvetec.bizwork.DAO;

import com.garvetec.bizwork.DBManager.DAManager;
import com.garvetec.bizwork.bean.AcademyBean;

import java.util.LinkedHashMap;
import java.util.LinkedList;

public class AcademyDAO {
	private DAManager das = null;
	private AcademyBean academyBean = new AcademyBean();
	private String sql = "";
	
	public AcademyDAO(DAManager das, AcademyBean academyBean) {
		this.das = das;
		this.academyBean = academyBean;
	}
	
	public boolean checkUseCoupon(String academy_rawid) {
		LinkedList<String> dataList = new LinkedList<String>();
		LinkedHashMap<Object, Object> temp = null;
		boolean result = false;
		
		// NVL maps a null SM_COUPON_YN to 'N'; the value comes back under the alias read below as
		// "cp_apply_yn".
		sql =	"SELECT NVL(SM_COUPON_YN, 'N') CP_APPLY_YN FROM ACADEMY_MST \n" +
				"WHERE RAWID = ?";
		dataList.add(academy_rawid);
		// If no academy has this rawid, coupons are not enabled.
		LinkedList<LinkedHashMap<Object, Object>> rows = (LinkedList<LinkedHashMap<Object, Object>>) das.select(sql, dataList);
		if( rows.isEmpty() ) return result;
		temp = (LinkedHashMap<Object, Object>) rows.get(0);
		// The match is case-sensitive, so only exactly "Y" gives true; "y" or any other value
		// stays false.
		if( temp.get("cp_apply_yn").equals("Y") ) result = true;
		
		return result;
	}
}
