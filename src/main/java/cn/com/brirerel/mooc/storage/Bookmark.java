package cn.com.brirerel.mooc.storage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place in an EPUB: the document (idref) and the position in it (contentCfi, as the reader page
 * gives it), with the book's name and the time it was made.
 */
public class Bookmark {

    private final String bookName;
    private final String title;
    private final String idref;
    private final String contentCfi;
    private final String createTime;
    private boolean selected;

    public Bookmark(String bookName, String title, String idref, String contentCfi, String createTime) {
        this.bookName = bookName;
        this.title = title;
        this.idref = idref;
        this.contentCfi = contentCfi;
        this.createTime = createTime;
    }

    /** Throws JSONException for text that is no bookmark (e.g. ""). */
    public static Bookmark fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        return new Bookmark(object.optString("bookName"), object.optString("title"), object.getString("idref"),
                object.getString("contentCfi"), object.optString("createTime"));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("bookName", bookName);
        object.put("title", title);
        object.put("idref", idref);
        object.put("contentCfi", contentCfi);
        object.put("createTime", createTime);
        return object;
    }

    public String getBookName() {
        return bookName;
    }

    public String getTitle() {
        return title;
    }

    public String getIdref() {
        return idref;
    }

    public String getContentCfi() {
        return contentCfi;
    }

    public String getCreateTime() {
        return createTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
