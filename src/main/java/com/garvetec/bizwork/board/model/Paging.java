/*
 * Holds one page of rows of any type together with the paging inputs, and derives the
 * page-navigation numbers a list view needs. Pages are grouped into blocks of pagePerBlock pages.
 * Current block, start and end page, total pages and total blocks are recomputed on each getter
 * call from currentPage, totalRow and the two size settings, with BoardConfig defaults filling in
 * any size left at zero or below. The previous and next getters return -1 when there is nowhere to
 * move.
 */
package com.garvetec.bizwork.board.model;

import com.garvetec.core.board.config.BoardConfig;

import java.util.ArrayList;

public class Paging<T> {
	private ArrayList<T> trxList;
	private int currentPage;
	private int totalRow;
	private int pagePerBlock;
	private int rowPerPage;
	
	
	private int boardRawid;
	
	//카테고리
	private ArrayList<CategoryMst> categoryList;
	
	public ArrayList<CategoryMst> getCategoryList() {
		return categoryList;
	}
	public void setCategoryList(ArrayList<CategoryMst> categoryList) {
		this.categoryList = categoryList;
	}
	public ArrayList<T> getTrxList() {
		return trxList;
	}
	public void setTrxList(ArrayList<T> trxList) {
		this.trxList = trxList;
	}
	public int getCurrentPage() {
		return currentPage;
	}
	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}
	public int getTotalRow() {
		return totalRow;
	}
	public void setTotalRow(int totalRow) {
		this.totalRow = totalRow;
	}
	public int getRowPerPage() {
		// Three specific board ids fall back to the getPRRowPerPage default instead of
		// getRowPerPage; an explicit positive rowPerPage wins for every board.
		if(getBoardRawid() == 3782 || getBoardRawid() == 3781 || getBoardRawid() == 1205) {
			return rowPerPage > 0 ? rowPerPage : BoardConfig.getInstance().getPRRowPerPage();
		}
		return rowPerPage > 0 ? rowPerPage : BoardConfig.getInstance().getRowPerPage();
	}
	public int getPagePerBlock() {
		return pagePerBlock > 0 ? pagePerBlock : BoardConfig.getInstance().getPagePerBlock();
	}
	public int getCurrentBlock() {
		// Page 10 with 10 pages per block gives 10/10+1 = 2, but the zero remainder steps it back
		// to block 1; page 11 gives block 2.
		int currentBlock = (this.getCurrentPage() / this.getPagePerBlock() ) + 1;
		if ( (this.getCurrentPage() % this.getPagePerBlock()) == 0)
			currentBlock = currentBlock - 1;
		return currentBlock;
	}
	public int getStartPage() {
		return (this.getCurrentBlock() - 1) * this.getPagePerBlock() + 1;
	}
	public int getTotalPage() {
		// Rounds up: 25 rows at 10 per page give 3 pages, and 0 rows give 0.
		if( (this.getTotalRow() % this.getRowPerPage()) > 0) {
			return (this.getTotalRow() / this.getRowPerPage()) + 1;
		}else {
			return (this.getTotalRow() / this.getRowPerPage());
		}
	}
	public int getEndPage() {
		int endPage = this.getCurrentBlock() * this.getPagePerBlock();
		
		if( this.getTotalPage() < endPage ) {
			return this.getTotalPage();
		} else {
			if(this.getTotalRow() < 1) return 1;
			else return endPage;
		}
	}
	public ArrayList<String> getPageList() {
		ArrayList<String> pageList = new ArrayList();
		for(int i = this.getStartPage(); i <= this.getEndPage(); i++) {
			pageList.add( Integer.toString(i) ); 
		}
		
		// With no rows and currentPage 1 the start page is 1 and the end page is 0, so the loop
		// adds nothing and "1" is put in to keep a single page link.
		if(pageList.size() == 0) {
			pageList.add("1");
		}
		return pageList;
	}
	public int getTotalBlock() {
		int totalBlock = this.getTotalPage() / this.getPagePerBlock();
		if( (this.getTotalPage() % this.getPagePerBlock()) > 0 ) {
			totalBlock = totalBlock + 1; 
		}else {
			if(this.getTotalRow() < 1) return 1; 
		}
		
		return totalBlock; 
		
	}
	public int getPrePage() {
		if(this.getCurrentPage() == 1) {
			return -1;
		}else {
			return (this.getCurrentPage() - 1 );
		}
	}
	public int getNextPage() {
		if(this.getCurrentPage() >= this.getTotalPage()) {
			return -1 ;
		}else {
			return this.getCurrentPage() + 1;
		}
	}
	public int getPreBlock() {
		if(this.getCurrentBlock() == 1) {
			return -1;
		}else {
			return this.getStartPage() - 1;
		}
	}
	public int getNextBlock() {
		if(this.getCurrentBlock() == this.getTotalBlock()) {
			return -1;
		}else {
			return this.getEndPage() + 1 ;
		}
	}
	public void setPagePerBlock(int pagePerBlock) {
		this.pagePerBlock = pagePerBlock;
	}
	public void setRowPerPage(int rowPerPage) {
		this.rowPerPage = rowPerPage;
	}
	public int getBoardRawid() {
		return boardRawid;
	}
	public void setBoardRawid(int boardRawid) {
		this.boardRawid = boardRawid;
	}
	
	
}
