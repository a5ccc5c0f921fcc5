/*
 * Turns JSON text into certificate objects holding an id, a certificate name and a picture value.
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

public class CertificateTitle implements Serializable {
    /**
     * Read from the "id" key; empty string when the key is absent.
     */
    public String id; //编号

    /**
     * Read from the "certificate_name" key.
     */
    public String certificateName; //证书名称

    /**
     * Read from the "certificate_picture" key.
     */
    public String certificatePicture; //证书图片

    /**
     * Not set by parse or by either constructor here; it is only read by toString.
     */
    public String localUrl; //本地地址

    public CertificateTitle() {

    }

    public CertificateTitle(String id, String certificateName, String certificatePicture) {
        this.id = id;
        this.certificateName = certificateName;
        this.certificatePicture = certificatePicture;
    }

    /**
     * Returns null for null or empty data, and also when the text is not a JSON object; in that
     * case the exception is passed to callback if there is one. Each key is read in its own try,
     * so one bad value blanks only that field. For example, {"certificate_name":"A"} gives id "",
     * certificateName "A" and certificatePicture "".
     */
    public static CertificateTitle parse(String data, ResultCallback callback) {
        CertificateTitle title = null;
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
            String certificateName = "";
            try {
                if (json.has("certificate_name")) {
                    certificateName = json.getString("certificate_name");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String certificatePicture = "";
            try {
                if (json.has("certificate_picture")) {
                    certificatePicture = json.getString("certificate_picture");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            title = new CertificateTitle(id, certificateName, certificatePicture);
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
     * array stops the loop and returns what was collected up to that point.
     */
    public static List<CertificateTitle> parseList(JSONArray array, ResultCallback callback) {
        List<CertificateTitle> titles = new ArrayList<CertificateTitle>();
        try {
            for (int i=0; i<array.length();i++)
            {
                CertificateTitle title = parse(((JSONObject) array.get(i)).toString(), callback);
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
        return "CertificateTitle{" +
            "id=\'" + id + "\'" +
            "CFname=\'" + certificateName + '\'' +
            ", certificate_picture=\'" +certificatePicture + '\'' +
            ", mCertificateLocalUrl=\'" + localUrl + '\'' +
            '}';
    }
}
