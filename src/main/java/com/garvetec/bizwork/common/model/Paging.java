/*
 * Holds one page of results plus the counts needed to draw page and block navigation. A block is a
 * run of page links. Callers set the total row count, the current page and optionally the row and
 * block sizes. Every derived value is then computed on demand from these, so there is no cached
 * state to refresh. When the sizes are left at zero or less, they fall back to BoardConfig
 * defaults. The row default also depends on the board id.
 */
package com.garvetec.bizwork.common.model;

import com.garvetec.core.board.config.BoardConfig;

import java.util.ArrayList;

public class Paging<T> {
    private ArrayList<T> trxList;
    private int currentPage;
    private int totalRow;
    /**
     * A value of 0 or less means use the BoardConfig default. The getters below apply this
     * fallback, so read it through them.
     */
    private int pagePerBlock;
    private int rowPerPage;
    private int boardRawid;
    private ArrayList<CategoryMst> categoryList;
		

    /**
     * @return the categoryList
     */
    public ArrayList<CategoryMst> getCategoryList() {
        return categoryList;
    }

    /**
     * @param categoryList the categoryList to set
     */
    public void setCategoryList(ArrayList<CategoryMst> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * @return the trxList
     */
    public ArrayList<T> getTrxList() {
        return trxList;
    }

    /**
     * @param trxList the trxList to set
     */
    public void setTrxList(ArrayList<T> trxList) {
        this.trxList = trxList;
    }

    /**
     * @return the currentPage
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * @param currentPage the currentPage to set
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * @return the totalRow
     */
    public int getTotalRow() {
        return totalRow;
    }

    /**
     * @param totalRow the totalRow to set
     */
    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }

    /**
     * @return the rowPerPage
     */
    public int getRowPerPage() {
        // These three board ids take their default row count from getPRRowPerPage. All other
        // boards use getRowPerPage. An explicitly set positive value wins in both cases.
        if (this.getBoardRawid() == 3782 || this.getBoardRawid() == 3781 || this.getBoardRawid() == 1205) {
            return rowPerPage > 0 ? rowPerPage : BoardConfig.getInstance().getPRRowPerPage();
        } else {
            return rowPerPage > 0 ? rowPerPage : BoardConfig.getInstance().getRowPerPage();
        }
    }

    /**
     * @return the pagePerBlock
     */
    public int getPagePerBlock() {
        return pagePerBlock > 0 ? pagePerBlock : BoardConfig.getInstance().getPagePerBlock();
    }

    /**
     * Page 0 gives block 0, because 0/10+1 is 1 and the zero remainder then subtracts one.
     */
    public int getCurrentBlock() {
        // This uses getPagePerBlock(), the same divisor as the start and end pages. With 10
        // per block, page 10 is in block 1 and page 11 is in block 2.
        int currentBlock = (this.getCurrentPage() / this.getPagePerBlock()) + 1;
        if ((this.getCurrentPage() % this.getPagePerBlock()) == 0) {
            currentBlock--;
        }
        return currentBlock;
    }

    public int getStartPage() {
        // Block 2 with 10 pages per block starts at page 11.
        return ((this.getCurrentBlock() - 1) * this.getPagePerBlock()) + 1;
    }

    /**
     * This is a ceiling division: 25 rows at 10 per page gives 3 pages, and 0 rows gives 0 pages.
     */
    public int getTotalPage() {
        if (this.getTotalRow() % this.getRowPerPage() > 0) {
            return this.getTotalRow() / this.getRowPerPage() + 1;
        } else {
            return this.getTotalRow() / this.getRowPerPage();
        }
    }

    public int getEndPage() {
        // For page 2 with 10 pages per block and 3 total pages, endPage is 10 and the method
        // returns 3.
        int endPage = this.getCurrentBlock() * this.getPagePerBlock();

        if (this.getTotalPage() < endPage) {
            return this.getTotalPage();
        } else if (this.getTotalRow() < 1) {
            return 1;
        } else {
            return endPage;
        }
    }

    public ArrayList<String> getPageList() {
        ArrayList<String> pageList = new ArrayList<String>();
        for (int i = this.getStartPage(); i <= this.getEndPage(); i++) {
            pageList.add(Integer.toString(i));
        }
        // With no rows the loop runs from 1 to 0 and adds nothing, so this guarantees the list
        // always shows page "1".
        if (pageList.size() == 0) {
            pageList.add("1");
        }
        return pageList;
    }

    public int getTotalBlock() {
        // This also rounds up: 25 pages at 10 per block gives 3 blocks. With no rows it returns 1,
        // not 0.
        int totalBlock = this.getTotalPage() / this.getPagePerBlock();
        if ((this.getTotalPage() % this.getPagePerBlock()) > 0) {
            totalBlock++;
        } else if (this.getTotalRow() < 1) {
            return 1;
        }

        return totalBlock;
    }

    public int getPrePage() {
        // -1 signals that there is no previous page. It is not a page number.
        return (this.getCurrentPage() == 1)? -1 : this.getCurrentPage() - 1;
    }

    public int getNextPage() {
        // With no rows the total page count is 0, so this returns -1.
        return (this.getCurrentPage() >= this.getTotalPage()) ? -1 : this.getCurrentPage() + 1;
    }

    public int getPreBlock() {
        // Jumps to the last page of the previous block: from block 2 of 10, that is page 10.
        return (this.getCurrentBlock() == 1)? -1 :this.getStartPage() - 1;
    }

    public int getNextBlock() {
        // Jumps to the first page after this block's end. It returns -1 only when the current
        // block equals the total block count.
        return (this.getCurrentBlock() == this.getTotalBlock()) ? -1 : this.getEndPage() + 1;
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
