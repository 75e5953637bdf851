package net.quarora.crm.widget.listview;

/**
 * Paging state of a list request: the 1-based page to ask for and the rows per page. A full page
 * means more may follow, so the index moves on; a short page is the last one.
 */
public class ListPage {

    private int pageIndex = 1;
    private int pagePiece = 20;

    public ListPage() {
    }

    public ListPage(int pagePiece) {
        this.pagePiece = pagePiece;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPagePiece() {
        return pagePiece;
    }

    /**
     * Called with the row count of the page just loaded. Returns whether another page may follow.
     */
    public boolean onPageLoaded(int count) {
        if (count < pagePiece) return false;
        pageIndex++;
        return true;
    }

    /** Back to the first page, for a refresh. */
    public void reset() {
        pageIndex = 1;
    }
}
