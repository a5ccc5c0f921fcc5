package cn.com.brirerel.mooc.storage;

/**
 * A page the reader shows: its document (idref, and href relative to the package document), the
 * page's index in the document from 0, and the document's page count.
 */
public class PageInfo {

    private final String idref;
    private final String href;
    private final int pageIndex;
    private final int pageCount;

    public PageInfo(String idref, String href, int pageIndex, int pageCount) {
        this.idref = idref;
        this.href = href;
        this.pageIndex = pageIndex;
        this.pageCount = pageCount;
    }

    public String getIdref() {
        return idref;
    }

    public String getHref() {
        return href;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }
}
