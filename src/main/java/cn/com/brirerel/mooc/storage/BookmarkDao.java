package cn.com.brirerel.mooc.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.com.brirerel.mooc.util.SpUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmarks of each book (keyed by its container name), and the reading mark: the place
 * last read, kept as "read_mark_json" for the reader to reopen.
 */
public class BookmarkDao {

    private static final String TAG = "BookmarkDao";
    private static BookmarkDao instance;

    private final SharedPreferences preferences;

    private BookmarkDao(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
    }

    public static synchronized BookmarkDao getInstance(Context context) {
        if (instance == null) {
            instance = new BookmarkDao(context);
        }
        return instance;
    }

    /**
     * Adds a bookmark to the book container, or with readMark "true" keeps it as the reading mark
     * instead.
     */
    public synchronized void insert(String container, String bookName, String idref, String contentCfi,
                                    String createTime, String readMark) {
        Bookmark bookmark = new Bookmark(bookName, bookName, idref, contentCfi, createTime);
        try {
            if ("true".equalsIgnoreCase(readMark)) {
                SpUtils.putString("read_mark_json", bookmark.toJson().toString());
            } else {
                List<Bookmark> bookmarks = getBookmarks(container);
                bookmarks.add(bookmark);
                saveBookmarks(container, bookmarks);
            }
        } catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }

    /** The book's bookmarks, oldest first. */
    public synchronized List<Bookmark> getBookmarks(String container) {
        List<Bookmark> bookmarks = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(preferences.getString(container, "[]"));
            for (int i = 0; i < array.length(); i++) {
                bookmarks.add(Bookmark.fromJson(array.getString(i)));
            }
        } catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
        return bookmarks;
    }

    /** Replaces the book's bookmarks with these. */
    public synchronized void saveBookmarks(String container, List<Bookmark> bookmarks) {
        JSONArray array = new JSONArray();
        try {
            for (Bookmark bookmark : bookmarks) {
                array.put(bookmark.toJson().toString());
            }
        } catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage(), e);
            return;
        }
        preferences.edit().putString(container, array.toString()).apply();
    }
}
