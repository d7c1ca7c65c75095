/*
 * Builds an Apache POI workbook in memory and writes it to the servlet stream in one go.
 * printExcel walks the header map's keys in insertion order for the title row and again for every
 * bean, so titles and data columns stay aligned. toCamel supplies the getter name for each key.
 */
package com.garvetec.core.util;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.servlet.ServletOutputStream;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * header 의 키(academy_name)로 각 빈의 getter(getAcademyName)를 읽어 .xls 로 쓴다.
 * 첫 행은 header 의 제목.
 */
public class PrintToExcel {

	/**
	 * Bean i lands on row i + 1, below the titles, and an empty list yields a sheet holding only
	 * the title row. A key with no matching public getter makes getMethod throw
	 * NoSuchMethodException, which escapes before anything is written.
	 */
	public void printExcel(ServletOutputStream out, LinkedHashMap<String, String> header, ArrayList<?> list) throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		HSSFRow row = sheet.createRow(0);
		int col = 0;
		Iterator<String> it = header.keySet().iterator();
		while (it.hasNext()) {
			row.createCell(col++).setCellValue(header.get(it.next()));
		}

		for (int i = 0; i < list.size(); i++) {
			Object bean = list.get(i);
			row = sheet.createRow(i + 1);
			col = 0;
			it = header.keySet().iterator();
			while (it.hasNext()) {
				Method getter = bean.getClass().getMethod("get" + toCamel(it.next()));
				Object value = getter.invoke(bean);
				// Numbers become numeric cells through doubleValue. Dates become text in the
				// yyyy-MM-dd HH:mm:ss form, and everything else becomes text through objectNull.
				if (value instanceof Number)
					row.createCell(col).setCellValue(((Number) value).doubleValue());
				else if (value instanceof Date)
					row.createCell(col).setCellValue(format.format((Date) value));
				else
					row.createCell(col).setCellValue(CommonUtil.objectNull(value));
				col++;
			}
		}

		// The workbook is closed after writing, but the stream is only flushed and stays open for
		// the caller.
		workbook.write(out);
		out.flush();
		workbook.close();
	}

	/**
	 * academy_name -> AcademyName
	 */
	private String toCamel(String key) {
		StringBuffer sb = new StringBuffer();
		String[] words = CommonUtil.split(key, "_");
		for (int i = 0; i < words.length; i++) {
			// Empty pieces, if split returns any, are skipped so that charAt(0) never runs on an
			// empty string; the rest of each piece keeps its case.
			if (words[i].length() == 0)
				continue;
			sb.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].substring(1));
		}
		return sb.toString();
	}
}
