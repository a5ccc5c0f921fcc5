package cn.com.brirerel.mooc.reader_deserted.util;

import android.util.Log;

import cn.com.brirerel.mooc.reader_deserted.ViewerSettings;

import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Package;

/**
 * Commands to the reader page (assets readium-shared-js/reader.html), sent as javascript: URLs.
 * The page answers through the "LauncherUI" interface: onReaderInitialized(),
 * onPaginationChanged(json) and getBookmarkData(json {idref, contentCFI}).
 */
public class ReadiumJSApi {

    private static final String TAG = "ReadiumJSApi";

    public interface JSLoader {
        void loadJS(String js);
    }

    private final JSLoader jsLoader;

    public ReadiumJSApi(JSLoader jsLoader) {
        this.jsLoader = jsLoader;
    }

    /**
     * Opens the book served at http://127.0.0.1:8080/ (its package document lies under
     * bookPackage's base path) at the requested place.
     */
    public void openBook(Package bookPackage, ViewerSettings viewerSettings, OpenPageRequest openPageRequest) {
        try {
            JSONObject data = new JSONObject();
            data.put("rootUrl", "http://127.0.0.1:8080/");
            data.put("basePath", bookPackage.getBasePath());
            data.put("settings", viewerSettings.toJSON());
            if (openPageRequest != null) {
                data.put("openPageRequest", openPageRequest.toJSON());
            }
            loadJSOnReady("ReadiumReader.openBook(" + data.toString() + ");");
        } catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }

    public void openPageLeft() {
        loadJSOnReady("ReadiumReader.openPageLeft();");
    }

    public void openPageRight() {
        loadJSOnReady("ReadiumReader.openPageRight();");
    }

    /** The page answers with getBookmarkData(json). */
    public void bookmarkCurrentPage() {
        loadJSOnReady("ReadiumReader.bookmarkCurrentPage();");
    }

    public void updateSettings(ViewerSettings viewerSettings) {
        try {
            loadJSOnReady("ReadiumReader.updateSettings(" + viewerSettings.toJSON().toString() + ");");
        } catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage(), e);
        }
    }

    private void loadJSOnReady(String js) {
        jsLoader.loadJS("javascript:(function(){ if (window.ReadiumReader) { " + js + " } })()");
    }
}
