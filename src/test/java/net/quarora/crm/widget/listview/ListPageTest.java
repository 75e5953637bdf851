package net.quarora.crm.widget.listview;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A full page moves on to the next page; a short page is the last; a refresh starts again at 1.
 */
public class ListPageTest {

    @Test
    public void fullPagesAdvanceAndAShortPageEnds() {
        ListPage page = new ListPage();
        assertEquals(1, page.getPageIndex());
        assertEquals(20, page.getPagePiece());

        assertTrue(page.onPageLoaded(20));
        assertEquals(2, page.getPageIndex());
        assertFalse(page.onPageLoaded(13));
        assertEquals(2, page.getPageIndex());

        page.reset();
        assertEquals(1, page.getPageIndex());
        assertFalse(new ListPage(10).onPageLoaded(9));
    }
}
