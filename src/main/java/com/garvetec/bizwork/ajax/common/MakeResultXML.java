/*
 * Builds an XML result that the browser side reads to update a page. setValue records a result
 * type, target object name, row data and message, then calls makeXML, which appends one result
 * block of the matching shape to an internal StringBuilder. Table output is shaped by optional
 * per-column settings, a table id and an empty-result message. Each further setValue or makeXML
 * call appends another block to the same builder rather than replacing it.
 */
package com.garvetec.bizwork.ajax.common;

import com.garvetec.bizwork.common.NulltoValue;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class MakeResultXML{
	private StringBuilder xml = new StringBuilder();
	
	/**
	 * The value -1 means no type has been set, and makeXML then emits an alert reporting that.
	 */
	private short resultType = -1;
	private String resultObjName = "";
	/**
	 * Each row is a LinkedHashMap, so its key order decides the element order in select output.
	 */
	private LinkedList data = new LinkedList();
	private String msg = "";
	private String result_script = "";
	private String table_id = "";
	private String empty_msg = "검색 결과가 없습니다.";
	/**
	 * Maps each output column name to its attribute settings, in the shape built by
	 * TableObjectMap.getMap. Its key order decides the column order of every row.
	 */
	private LinkedHashMap<String, LinkedHashMap<String, String>> tableColumnSetting = new LinkedHashMap<String, LinkedHashMap<String, String>>();
	
	/**
	 * Null passes through as null. The ampersand is replaced first so the entities added by later
	 * replacements are not escaped again. For example, a<b & "c" becomes a&lt;b &amp;
	 * &quot;c&quot;.
	 */
	private static String escapeXml(String value) {
		if(value == null) {
			return null;
		}
		return value.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;");
	}
	
	private void makeScript() {
		xml.append("<result>\n");
			xml.append("\t<result-type>" + ResultObjectType.RESULT_RUN_SCRIPT + "</result-type>\n");
			xml.append("\t<script>\n" + result_script.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "</script>\n");
		xml.append("</result>\n");
	}
	
	private void makeDisplayText() {
		xml.append("<result>\n");
			xml.append("\t<result-object>" + resultObjName + "</result-object>\n");
			xml.append("\t<result-type>" + ResultObjectType.RESULT_OBJECT_TEXT + "</result-type>\n");
			xml.append("\t<disp-text>" + msg + "</disp-text>\n");
		xml.append("</result>\n");
	}
	
	@SuppressWarnings("unchecked")
	private void makeSelectResult() {
		xml.append("<result>\n");
			xml.append("\t<result-object>" + resultObjName + "</result-object>\n");
			xml.append("\t<result-type>" + ResultObjectType.RESULT_OBJECT_SELECT + "</result-type>\n");
			// Each row becomes an item whose child elements are named after the row's keys and
			// hold escaped values. A null value in a row throws NullPointerException from
			// toString.
			for(int i = 0 ; i < data.size() ; i++) {
				LinkedHashMap temp = (LinkedHashMap)data.get(i);
				xml.append("\t\t<item>\n");
				
				Iterator it = temp.keySet().iterator();
				while(it.hasNext()) {
					String tempKey = it.next().toString();
					xml.append("\t\t\t<" + tempKey + ">" + temp.get(tempKey).toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "</" + tempKey + ">\n");
				}
				
				xml.append("\t\t</item>\n");
			}
		xml.append("</result>\n");
	}
	
	@SuppressWarnings("unchecked")
	private void makeTableResult() {
		xml.append("<result>\n");
			xml.append("\t<result-object>" + resultObjName + "</result-object>\n");
			xml.append("\t<result-type>" + ResultObjectType.RESULT_OBJECT_TABLE + "</result-type>\n");
			xml.append("\t<table-id>" + table_id + "</table-id>\n");
			
			for(int i = 0 ; i < data.size() ; i++) {
				LinkedHashMap temp = (LinkedHashMap)data.get(i);
				xml.append("\t\t<row>\n");
				
				// Columns come from tableColumnSetting, not from the row, so only configured
				// columns appear and other row keys are dropped. A missing row value prints as
				// empty.
				Iterator it = tableColumnSetting.keySet().iterator();
				while(it.hasNext()) {
					String tempKey = it.next().toString();

					xml.append("\t\t\t<" + tempKey);
					LinkedHashMap<String, String> attrMap = tableColumnSetting.get(tempKey);
					
					// Attributes are written only when the column has a settings map. object_value
					// is read from the row column named by object_value_column. td_id falls back
					// to the row index, so the third row gets td_id 2 when the named column is
					// missing.
					if(tableColumnSetting.size() > 0 && attrMap != null) {
						xml.append(" object=\"" + attrMap.get("object") + "\"");
						xml.append(" object_name=\"" + attrMap.get("object_name") + "\"");
						xml.append(" object_value=\"" + NulltoValue.NVL(temp.get(attrMap.get("object_value_column")), "").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;") + "\"");
						xml.append(" object_script=\"" + attrMap.get("object_script") + "\"");
						// object_event is read from the row's own obj_event column, not from the
						// settings.
						xml.append(" object_event=\"" + NulltoValue.NVL(temp.get("obj_event"),"") + "\"");
						xml.append(" td_id=\"" + ((temp.get(attrMap.get("td_id")) == null) ? i : temp.get(attrMap.get("td_id"))) + "\"");
						xml.append(" td_click=\"" + attrMap.get("td_click_script") + "\"");
						xml.append(" td_over=\"" + attrMap.get("td_over_script") + "\"");
						xml.append(" td_out=\""+attrMap.get("td_out_script") + "\"");
						xml.append(" text_yn=\"" + attrMap.get("text_yn") + "\"");
						xml.append(" row_merge=\"" + attrMap.get("merge_count") + "\"");
					}

					xml.append(">" + NulltoValue.NVL(temp.get(tempKey), "").toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("'", "&apos;").replaceAll("\"", "&quot;"));
					xml.append("</" + tempKey + ">\n");
				}
				
				xml.append("\t\t</row>\n");
			}
			
			// An empty data list yields one placeholder row with a no-result cell carrying
			// empty_msg, so an empty table still gets a row.
			if(data.size() == 0) {
				xml.append("\t\t<row>\n");
				xml.append("\t\t\t<no-result object=\"\" object_name=\"no-result\" object_value=\"\" object_script=\"\" object_event=\"\" bgColor=\"\" td_id=\"no_result\" text_color=\"\" text_effect=\"\" td_click=\"\" td_over=\"\" td_out=\"\" text_yn=\"Y\" row_merge=\"\">" + empty_msg + "</no-result>\n");
				xml.append("\t\t</row>\n");
			}
		xml.append("</result>\n");
	}
	
	private void makeObjectNotDesignation() {
		xml.append("<result>\n");
			xml.append("\t<result-type>" + ResultObjectType.RESULT_OBJECT_ALERT + "</result-type>\n");
			xml.append("\t<alert-msg>" + msg + "</alert-msg>\n");
		xml.append("</result>\n");
	}
	
	private void makeAlertResult() {
		xml.append("<result>\n");
			xml.append("\t<result-type>" + ResultObjectType.RESULT_OBJECT_ALERT + "</result-type>\n");
			xml.append("\t<alert-msg>" + msg + "</alert-msg>\n");
			// If setResultScript was given null, escapeXml returns null and the element holds the
			// text null.
			xml.append("\t<script>" + escapeXml(result_script) + "</script>\n");
		xml.append("</result>\n");
	}
	
	public void makeXML() {
		if(resultType == -1) {
			msg = "출력 타입이 지정되지 않았습니다.";
			makeObjectNotDesignation();
		}
		else {
			// Types 3 to 5 match no case and append nothing.
			switch(resultType) {
				case ResultObjectType.RESULT_OBJECT_ALERT :
					makeAlertResult();
					break;
				case ResultObjectType.RESULT_OBJECT_TABLE :
					makeTableResult();
					break;
				case ResultObjectType.RESULT_OBJECT_SELECT :
					makeSelectResult();
					break;
				case ResultObjectType.RESULT_OBJECT_TEXT :
					makeDisplayText();
					break;
				case ResultObjectType.RESULT_RUN_SCRIPT :
					makeScript();
					break;
			}
		}
	}
	/**
	 * 검색 결과가 없는경우 메시지를 바꿀때 사용
	 * </p>
	 * 예) 선택된 값이 없습니다. 해당 학생의 정보가 없습니다. 등
	 */
	public void setEmptyMsg(String msg) {
		empty_msg = msg;
	}
	/**
	 * 테이블 결과의 table-id 태그에 사용되는 id 값을 변경합니다.
	 */
	public void setTableId(String table_id) {
		this.table_id = table_id;
	}
	/**
	 * HTML Table에 각 row의 컬럼간의 object type, id, name, event script 문자열 등 설정이 요구되는경우
	 * 설정 LinkedHashMap을 넣어줍니다.
	 */
	public void setTableInnerEvent(LinkedHashMap<String, LinkedHashMap<String, String>> tableColumnSetting) {
		this.tableColumnSetting = tableColumnSetting; 
	}
	/**
	 * 결과 값을 가지고 스크립트를 실행시켜주고 싶을때 사용합시다.
	 */
	public void setResultScript(String script) {
		result_script = script;
	}
	/**
	 * 출력할 결과의 값을 지정하고 makeXML 메서드를 실행합니다.
	 * XML 출력 형식은 결과 타입(ResultObjectType)별로 정해집니다.
	 * 
	 * @param resultType				결과 타입
	 * @param resultObjName				결과가 출력되는 객체의 ID
	 * @param data						LinkedList 형식으로 된 결과값
	 * @param msg						result-type이 '0' 또는 '6'인 경우만 사용
	 * 									result-type == 0 : 경고창 메시지
	 *									result-type == 6 : 표시 텍스트
	 */
	@SuppressWarnings("unchecked")
	public void setValue(short resultType, String resultObjName, LinkedList data, String msg) {
		this.resultType = resultType;
		// The object name and message are escaped here so the builders can insert them directly;
		// data values are escaped later, cell by cell.
		this.resultObjName = escapeXml(resultObjName);
		this.data = data;
		this.msg = escapeXml(msg);
		
		// Building happens inside setValue, so the script, table id, column settings and empty
		// message must be set before this call.
		makeXML();
	}
	/**
	 * 결과 값을 반환합니다.
	 * setValue 또는 makeXML 메서드를 먼저 실행하지 않으면 빈 값이 반환됩니다.
	 * @return StringBuilder
	 */
	public StringBuilder getResultXML() {
		// The field itself is returned, so later appends are visible through this reference.
		return xml;
	}
}
