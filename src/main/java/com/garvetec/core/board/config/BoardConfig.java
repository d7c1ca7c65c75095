/*
 * Board paging sizes, read from AppConfig once, when the class loads, into a single shared
 * instance. Any size that is missing, not a number or not positive falls back to 10.
 */
package com.garvetec.core.board.config;

import com.garvetec.core.config.AppConfig;

/**
 * 게시판 페이징 설정 (board.rowperpage, board.prrowperpage, board.pageperblock)
 */
public class BoardConfig {

	/**
	 * Built eagerly, so the values are fixed at class load; later changes to the settings are not
	 * seen.
	 */
	private static BoardConfig instance = new BoardConfig();

	private int rowPerPage;
	private int prRowPerPage;
	private int pagePerBlock;

	private BoardConfig() {
		rowPerPage = getInt("board.rowperpage", 10);
		prRowPerPage = getInt("board.prrowperpage", 10);
		pagePerBlock = getInt("board.pageperblock", 10);
	}

	public static BoardConfig getInstance() {
		return instance;
	}

	public int getRowPerPage() {
		return rowPerPage;
	}

	public int getPRRowPerPage() {
		return prRowPerPage;
	}

	public int getPagePerBlock() {
		return pagePerBlock;
	}

	/**
	 * 값이 없거나 0 이하이면 기본값
	 */
	private int getInt(String key, int defaultValue) {
		try {
			// A missing key comes back from AppConfig as "", which parseInt rejects, so it falls
			// to the catch; "abc" also gives 10, "0" and "-3" give 10 through the check below, and
			// " 15 " gives 15.
			int value = Integer.parseInt(AppConfig.getInstance().getProperty(key).trim());
			return value > 0 ? value : defaultValue;
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
