/*
 * Feeds pagination JSON to PaginationParser.parse and checks the PageInfo list it builds. Entries
 * come back in array order with their id, href, page index and page count. A report without
 * openPages throws JSONException.
 */
package cn.com.brirerel.mooc.storage;

import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The reader page's pagination report, which the reader's page turns and reading mark rest on. */
@RunWith(RobolectricTestRunner.class)
public class PaginationParserTest {

    @Test
    public void readsTheOpenPagesInOrder() throws Exception {
        // The second entry has no href, which the last assertion relies on.
        List<PageInfo> pages = PaginationParser.parse("{\"openPages\":["
                + "{\"idref\":\"ch1\",\"href\":\"ch1.xhtml\",\"spineItemPageIndex\":2,\"spineItemPageCount\":5},"
                + "{\"idref\":\"ch2\",\"spineItemPageIndex\":0,\"spineItemPageCount\":3}]}").getPages();
        assertEquals(2, pages.size());
        assertEquals("ch1", pages.get(0).getIdref());
        // The spineItemPageIndex key becomes the page index.
        assertEquals(2, pages.get(0).getPageIndex());
        assertEquals(5, pages.get(0).getPageCount());
        // A missing href reads as an empty string, not null.
        assertEquals("", pages.get(1).getHref());
    }

    @Test(expected = JSONException.class)
    public void aReportWithoutOpenPagesIsRefused() throws Exception {
        // Only the key name differs from a valid report, so the missing openPages alone causes the
        // exception.
        PaginationParser.parse("{\"pages\":[]}");
    }
}
