package com.garvetec.bizwork.youngsin.news.util;

/**
 * Paging sizes. For example, 20 topics at 6 rows per page make 4 pages, and 10 page links show per
 * block.
 */
public class YoungsinConstant {
	
	/** 오늘의 NEW TOPIC 리스트 한페이지 당 게시글 표현 수 */
	public static final int TOPIC_ROW_PER_PAGE = 6;
	
	/** 오늘의 NEW TOPIC 리스트 페이지네이션 카운트 */
	public static final int TOPIC_PAGE_PER_BLOCK = 10;
	
	/** 토론 리스트 페이지 당 리플 표현 수 */
	public static final int TOPIC_COMMENT_ROW_PER_PAGE = 10;
	
	/** 토론 게시글 댓글(Reply) 리스트 페이지네이션 카운트 */
	public static final int TOPIC_COMMENT_PAGE_PER_BLOCK = 10;
	
	/** 마이페이지 상품화 신청게시판 리스트 페이지 당 게시글 표현 수 */
	public static final int MYPAGE_PRODUCT_ROW_PER_PAGE = 10;
	
	/** 마이페이지 상품화 신청게시판 리스트 페이지네이션 카운트 */
	public static final int MYPAGE_PRODUCT_PAGE_PER_BLOCK = 10;

}
