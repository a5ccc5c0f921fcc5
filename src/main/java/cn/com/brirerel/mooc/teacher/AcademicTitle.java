/*
 * Turns JSON text into academic-title objects holding an id, a title name and a picture value.
 * parse reads one object and leaves any missing or unreadable key as an empty string. parseList
 * runs parse on each element of a JSON array and keeps the non-null results.
 */
package cn.com.brirerel.mooc.teacher;

import android.text.TextUtils;

import cn.com.brirerel.mooc.ResultCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcademicTitle implements Serializable {
    /**
     * Read from the "id" key; empty string when the key is absent.
     */
    public String id; //编号

    /**
     * Read from the "JTname" key, with that exact capitalisation.
     */
    public String jtName; //职称

    /**
     * Read from the "picture" key; empty string when absent.
     */
    public String picture; //图片

    public AcademicTitle() {

    }

    public AcademicTitle(String id, String jtName, String picture) {
        this.id = id;
        this.jtName = jtName;
        this.picture = picture;
    }

    /**
     * Returns null for null or empty data, and also when the text is not a JSON object; in that
     * case the exception is passed to callback if there is one. Each key is read in its own try,
     * so one bad value blanks only that field. For example, {"id":"7"} gives id "7", jtName "" and
     * picture "".
     */
    public static AcademicTitle parse(String data, ResultCallback callback) {
        AcademicTitle title = null;
        if (TextUtils.isEmpty(data)) {
            return title;
        }
        JSONObject json = null;
        try {
            json = new JSONObject(data);

            String id = "";
            try {
                if (json.has("id")) {
                    id = json.getString("id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String jtName = "";
            try {
                if (json.has("JTname")) {
                    jtName = json.getString("JTname");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String picture = "";
            try {
                if (json.has("picture")) {
                    picture = json.getString("picture");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            title = new AcademicTitle(id, jtName, picture);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
        }
        return title;
    }

    /**
     * Each element is turned back into text and parsed again by parse, so an element that fails is
     * reported to callback and left out while the rest are kept. A JSONException while reading the
     * array ends the loop and returns the titles gathered so far.
     */
    public static List<AcademicTitle> parseList(JSONArray array, ResultCallback callback) {
        List<AcademicTitle> titles = new ArrayList<AcademicTitle>();
        try {
            for (int i=0; i<array.length();i++)
            {
                AcademicTitle title = parse(((JSONObject) array.get(i)).toString(), callback);
                if (title != null) {
                    titles.add(title);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return titles;
    }

    @Override public String toString() {
        return "AcademicTitle{" +
            "id=\'" + id + "\'" +
            "JTname=\'" + jtName + '\'' +
            ", picture=\'" + picture + '\'' +
            '}';
    }
}
