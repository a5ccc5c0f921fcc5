/*
 * parse builds one PageInfo per openPages entry, in array order, and the parser only holds that
 * list. A missing openPages, idref, spineItemPageIndex or spineItemPageCount, or a non-numeric
 * index or count, makes parse throw JSONException; a missing href becomes "".
 */
package cn.com.brirerel.mooc.storage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the reader page's pagination report: {"openPages": [{"idref", "href",
 * "spineItemPageIndex", "spineItemPageCount"}]}.
 */
public class PaginationParser {

    private final List<PageInfo> pages;

    private PaginationParser(List<PageInfo> pages) {
        this.pages = pages;
    }

    public static PaginationParser parse(String json) throws JSONException {
        JSONArray openPages = new JSONObject(json).getJSONArray("openPages");
        List<PageInfo> pages = new ArrayList<>();
        for (int i = 0; i < openPages.length(); i++) {
            JSONObject page = openPages.getJSONObject(i);
            pages.add(new PageInfo(page.getString("idref"), page.optString("href"),
                    page.getInt("spineItemPageIndex"), page.getInt("spineItemPageCount")));
        }
        return new PaginationParser(pages);
    }

    /** The pages open now, in order. */
    public List<PageInfo> getPages() {
        // The list itself, so a caller's changes show in later calls.
        return pages;
    }
}
