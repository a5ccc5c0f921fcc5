package cn.com.brirerel.mooc.reader_deserted.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where the reader page opens the book: a document (idref) at a position (the contentCFI the
 * reader page gave for a bookmark), or the target of a table-of-contents entry (contentRefUrl,
 * relative to the table's own file sourceFileHref).
 */
public class OpenPageRequest {

    private final String idref;
    private final String contentCfi;
    private final String contentRefUrl;
    private final String sourceFileHref;

    private OpenPageRequest(String idref, String contentCfi, String contentRefUrl, String sourceFileHref) {
        this.idref = idref;
        this.contentCfi = contentCfi;
        this.contentRefUrl = contentRefUrl;
        this.sourceFileHref = sourceFileHref;
    }

    public static OpenPageRequest fromIdrefAndCfi(String idref, String contentCfi) {
        return new OpenPageRequest(idref, contentCfi, null, null);
    }

    public static OpenPageRequest fromContentUrl(String contentRefUrl, String sourceFileHref) {
        return new OpenPageRequest(null, null, contentRefUrl, sourceFileHref);
    }

    public static OpenPageRequest fromJSON(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new OpenPageRequest(object.optString("idref", null), object.optString("contentCFI", null),
                object.optString("contentRefUrl", null), object.optString("sourceFileHref", null));
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("idref", idref);
        object.put("contentCFI", contentCfi);
        object.put("contentRefUrl", contentRefUrl);
        object.put("sourceFileHref", sourceFileHref);
        return object;
    }
}
