package com.garvetec.bizwork.ajax.common;

import java.util.LinkedHashMap;

public class TableObjectMap {
	/**
	 * HTML Table에 각 row의 컬럼간의 object type, id, name, event script 문자열 등 설정이 요구되는경우
	 * @param object					object tag type
	 * @param object_name				object name value
	 * @param object_value_column		row 데이터 중 object의 값으로 출력할 컬럼명, 사용하지 않는경우는 ""를 입력하세요.
	 * @param object_script				object에 사용되는 스크립트 문자열
	 * @param td_id						td id 값으로 사용할 row 데이터의 컬럼명, 값이 없으면 row 순번이 사용됩니다.
	 * @param td_click_script			객체가 마우스 클릭 이벤트를 가질때 사용됩니다.
	 * @param td_over_script			객체가 마우스 오버 이벤트를 가질때 사용됩니다.
	 * @param td_out_script				객체가 마우스 아웃 이벤트를 가질때 사용됩니다.
	 * @param text_yn					텍스트 출력 여부 (Y 또는 N)
	 * @param merge_count				열병합할 개수
	 * @return LinkedHashMap&lt;String, String&gt; 맵 리턴
	 */
	@SuppressWarnings("unchecked")
	public LinkedHashMap<String, String> getMap(String object,
												String object_name,
												String object_value_column,
												String object_script,
												String td_id,
												String td_click_script,
												String td_over_script,
												String td_out_script,
												String text_yn,
												String merge_count) {
		LinkedHashMap<String, String> objMap = new LinkedHashMap<String, String>();
		objMap.put("object", object);
		objMap.put("object_name", object_name);
		objMap.put("object_value_column", object_value_column);
		objMap.put("object_script", object_script);
		objMap.put("td_id", td_id);
		objMap.put("td_click_script", td_click_script);
		objMap.put("td_over_script", td_over_script);
		objMap.put("td_out_script", td_out_script);
		objMap.put("text_yn", text_yn);
		objMap.put("merge_count", merge_count);
		
		return objMap;
	}
}
