package cn.com.brirerel.mooc.reader_deserted;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.media.SystemEventReceiver;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.storage.Bookmark;
import cn.com.brirerel.mooc.storage.BookmarkDao;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.storage.PageInfo;
import cn.com.brirerel.mooc.storage.PaginationParser;
import cn.com.brirerel.mooc.sync.SyncManager;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.BrightnessUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.SpUtils;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.reader_deserted.util.ContainerHolder;
import cn.com.brirerel.mooc.reader_deserted.util.EpubServer;
import cn.com.brirerel.mooc.reader_deserted.util.HTMLUtil;
import cn.com.brirerel.mooc.reader_deserted.util.OpenPageRequest;
import cn.com.brirerel.mooc.reader_deserted.util.ReadiumJSApi;

import com.analytics.agent.AnalyticsAgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.ManifestItem;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;

/**
 * Registers itself as the touch listener of the main WebView and receives changes from the viewer
 * settings dialog; JavaScript callbacks arrive through the inner interface classes, which read and
 * write this activity's fields.
 */
public class WebViewActivity extends Activity implements View.OnTouchListener,ViewerSettingsDialog.OnViewerSettingsChange {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    /**
     * Reader page loaded into both WebViews on start and on a new intent, and loaded again just
     * before they are destroyed.
     */
    private static final String READER_SKELETON = "file:///android_asset/readium-shared-js/reader.html";
    private static final String ASSET_PREFIX = "file:///android_asset/readium-shared-js/";
    private static final String PAYLOAD_MATHJAX_ASSET = "reader-payloads/MathJax.js";
    private static final String PAYLOAD_ANNOTATIONS_CSS_ASSET = "reader-payloads/annotations.css";
    /**
     * Action strings given to the status receiver's IntentFilter in onResume.
     */
    private static final String INTENT_ACTION_BATTERY_CHANGED = "android.intent.action.BATTERY_CHANGED";
    private static final String INTENT_ACTION_TIME_TICK = "android.intent.action.TIME_TICK";

    /**
     * Placed in the head of every HTML or XHTML document by dataPreProcessor. Defines a one-shot
     * setter that installs navigator.epubReadingSystem, clears itself and removes both injected
     * script elements, so a document carries neither script once the value arrives.
     */
    private static final String INJECT_HEAD_EPUB_RSO_1 = "<script id=\"readium_epubReadingSystem_inject1\" type=\"text/javascript\">\n" +
            "//<![CDATA[\n" +
            "window.readium_set_epubReadingSystem = function (obj) {\n" +
            "window.navigator.epubReadingSystem = obj;\n" +
            "window.readium_set_epubReadingSystem = undefined;\n" +
            "var el1 = document.getElementById(\"readium_epubReadingSystem_inject1\");\n" +
            "if (el1 && el1.parentNode) { el1.parentNode.removeChild(el1); }\n" +
            "var el2 = document.getElementById(\"readium_epubReadingSystem_inject2\");\n" +
            "if (el2 && el2.parentNode) { el2.parentNode.removeChild(el2); }\n" +
            "};\n" +
            "//]]>\n" +
            "</script>";

    /**
     * Added only to documents that contain MathML; the request for /readium_MathJax.js is answered
     * from the app assets in shouldInterceptRequest.
     */
    private static final String INJECT_HEAD_MATHJAX = "<script type=\"text/javascript\" src=\"/readium_MathJax.js\"> </script>";

    /**
     * The %d is filled with the document counter, giving each document its own script URL such as
     * /3/readium_epubReadingSystem_inject.js; shouldInterceptRequest recognises it by pattern and
     * answers with an empty function.
     */
    private static final String INJECT_HEAD_EPUB_RSO_2 = "<script id=\"readium_epubReadingSystem_inject2\" type=\"text/javascript\" src=\"/%d/readium_epubReadingSystem_inject.js\"> </script>";

    /**
     * Same setter as in INJECT_HEAD_EPUB_RSO_1, without the surrounding script element and CDATA
     * markers.
     */
    private static final String INJECT_EPUB_RSO_SCRIPT_1 = "window.readium_set_epubReadingSystem = function (obj) {\n" +
            "window.navigator.epubReadingSystem = obj;\n" +
            "window.readium_set_epubReadingSystem = undefined;\n" +
            "var el1 = document.getElementById(\"readium_epubReadingSystem_inject1\");\n" +
            "if (el1 && el1.parentNode) { el1.parentNode.removeChild(el1); }\n" +
            "var el2 = document.getElementById(\"readium_epubReadingSystem_inject2\");\n" +
            "if (el2 && el2.parentNode) { el2.parentNode.removeChild(el2); }\n" +
            "};";
    /**
     * Evaluated in both WebViews whenever an inject.js URL is requested. It walks window.frames
     * recursively, and each frame that still has readium_set_epubReadingSystem receives the top
     * window's navigator.epubReadingSystem; the returned string only traces the visited hrefs with
     * IFRAME and EPBRS markers.
     */
    private static final String INJECT_EPUB_RSO_SCRIPT_2 =
            "var epubRSInject =\n" +
                    "function(win) {\n" +
                    "var ret = '';\n" +
                    "ret += win.location.href;\n" +
                    "ret += ' ---- ';\n" +
                    "if (win.frames)\n" +
                    "{\n" +
                    "for (var i = 0; i < win.frames.length; i++)\n" +
                    "{\n" +
                    "var iframe = win.frames[i];\n" +
                    "ret += ' IFRAME ';\n" +
                    "if (iframe.readium_set_epubReadingSystem)\n" +
                    "{\n" +
                    "ret += ' EPBRS ';\n" +
                    "iframe.readium_set_epubReadingSystem(window.navigator.epubReadingSystem);\n" +
                    "}\n" +
                    "ret += epubRSInject(iframe);\n" +
                    "}\n" +
                    "}\n" +
                    "return ret;\n" +
                    "};\n" +
                    "epubRSInject(window);";

    /**
     * Visible reader; its touches feed onTouch and its JavaScript reports to EpubInterface.
     */
    private WebView mWebview;
    /**
     * Second reader (wv_cal_page_count) reporting to Web2EpubInterface; it opens table-of-contents
     * entries one after another and adds up their page counts in pageCount.
     */
    private WebView mWebview2;
    private Container mContainer;
    /**
     * Default package of mContainer with its root URL pointed at the local server;
     * cleanResourceUrl, the request interceptor and every openBook call read it.
     */
    private org.readium.sdk.android.Package mPackage;
    /**
     * JavaScript command builders for the two WebViews; each loader passes the generated script to
     * its own WebView's loadUrl.
     */
    private ReadiumJSApi mReadiumJSApi;
    private ReadiumJSApi mReadiumJSApi2;
    private EpubServer mServer;
    private final boolean quiet = true;
    private ViewerSettings mViewerSettings;
    private String mName;
    private SystemEventReceiver mReceiver;
    private ImageView iv_search;
    private TextView tv_bottom_readerinfo_texttime;
    private TextView tv_bottom_readerinfo_pageindex;
    private ImageView iv_bottom_readerinfo_battery;
    private TextView tv_bottom_readerinfo_battery_precent;
    private RelativeLayout bottom_readerinfo;
    private LinearLayout mLlSetting;
    private LinearLayout mLlProgressBar;
    private LinearLayout mLlMore;
    private SeekBar mSkSetting;
    private RelativeLayout mRlTop;
    private LinearLayout mLlFontSetting;
    /**
     * Reader font size, persisted under "fontSize" with 100 as default; the font buttons move it
     * in steps of 10, and a decrease is skipped at 10 or less, so from the default it bottoms out
     * at 10.
     */
    private int defaultFontSize;
    /**
     * Raw X positions at ACTION_DOWN and ACTION_UP; their difference decides between a swipe and a
     * tap in onTouch.
     */
    private int beginX;
    private int afterX;
    private TextView mTvTitle;
    /**
     * Table of contents flattened depth-first, parents before children; currentPage, pageIndex and
     * openBook all index into this list.
     */
    private List<NavigationElement> navigationElements;
    /**
     * Screen brightness on the 0 to 255 scale of the brightness SeekBar, persisted under
     * "screen_brightness".
     */
    private int defaultScreenBrightness;
    private NavigationTable navigationTable;
    /**
     * Where onReaderInitialized opens the book, parsed from the "openPageRequestData" extra; it
     * keeps its earlier value, null on first start, when that extra is not valid JSON.
     */
    private OpenPageRequest mOpenPageRequestData;
    /**
     * Media overlay flags written from JavaScript callbacks; each callback also invalidates the
     * options menu on the UI thread.
     */
    private boolean mIsMoAvailable;
    private boolean mIsMoPlaying;
    /**
     * Rewrites HTML and XHTML documents: the bytes are decoded as UTF-8, the epubReadingSystem
     * scripts, plus MathJax when MathML appears, are inserted into the head, and the result is
     * re-encoded with the platform default charset. Any other or null media type gets null back.
     * Each rewritten document increments mEpubRsoInjectCounter, so the first gets script URL
     * /1/..., the second /2/..., and so on.
     */
    private final EpubServer.DataPreProcessor dataPreProcessor = new EpubServer.DataPreProcessor() {
        @Override
        public byte[] handle(byte[] data, String mime, String encoding, ManifestItem item) {
            byte[] bytes = null;
            if (mime != null && (mime.equals("text/html") || mime.equals("application/xhtml+xml"))) {
                String str = new String(data, Charset.forName("UTF-8"));
                String payload = INJECT_HEAD_EPUB_RSO_1 +
                                String.format(Locale.getDefault(), INJECT_HEAD_EPUB_RSO_2, (++mEpubRsoInjectCounter));
                // A plain substring test: unprefixed <math and the m: prefixed form both count,
                // any other prefix does not.
                if (str.contains("<math") || str.contains("<m:math")) {
                    payload += INJECT_HEAD_MATHJAX;
                }
                String output = HTMLUtil.htmlByInjectingIntoHead(str, payload);
                bytes = output.getBytes();
            }
            return bytes;
        }
    };
    private int mEpubRsoInjectCounter = 0; // incremented for every injected HTML document
    /**
     * First-read guide overlay, shown two seconds after the reader first initializes and hidden by
     * a tap.
     */
    private FrameLayout fl_guide;
    /**
     * Visibility flags of the four bottom panels; the setters below keep each flag equal to its
     * view's state, and setAllGone, showSetting and onTouch read them to decide which panel to
     * close or toggle.
     */
    private boolean isSettingVisible = false;
    private boolean isSkVisible = false;
    private boolean isMoreVisible = false;
    private boolean isFontSettingVisible = false;
    private SeekBar sb_slide;
    /**
     * Next table-of-contents index the counting WebView will open; it starts at 1 because the
     * counting reader's onReaderInitialized opens index 0 itself.
     */
    private int pageIndex = 1;
    /**
     * Running sum of the page counts reported by the counting WebView.
     */
    private int pageCount = 0;
    /**
     * Table-of-contents index of the page shown in the main WebView, set by onPaginationChanged
     * through tocIndexOf; the previous and next chapter buttons step from it.
     */
    private int currentPage = 0;
    /**
     * Tap regions in display pixels filled by initTouchAreas: two for the previous page, two for
     * the next, and a central one that toggles the toolbar.
     */
    private Rect[] mNextPageArea= new Rect[]{new Rect(),new Rect()};
    private Rect[] mPreviousPageArea = new Rect[]{new Rect(),new Rect()};
    private Rect mCallToolbarArea = new Rect();
    private boolean isTopVisible = false;
    private Material materialBean;

    /**
     * Converts an absolute URL to the publication resource into a relative path
     */
    private String cleanResourceUrl(String sourceHref, boolean keepFragmentID) {
        String absHref = null;
        if (sourceHref.startsWith("http://127.0.0.1:8080")) {
            absHref = sourceHref.replaceFirst("http://127.0.0.1:8080", "");
        }
        else if (sourceHref.startsWith("file:///android_asset/readium-shared-js/")) {
            absHref = sourceHref.replaceFirst("file:///android_asset/readium-shared-js/", "");
        }
        else {
            absHref = sourceHref.replaceFirst("file://", "");
        }
        String bPath = mPackage.getBasePath();
        // Both strings get a leading slash so the prefix test compares like with like; charAt(0)
        // requires the base path and the remaining href to be non-empty.
        if (bPath.charAt(0) != '/') {
            bPath = "/" + bPath;
        }
        if (absHref.charAt(0) != '/') {
            absHref = "/" + absHref;
        }
        if (absHref.startsWith(bPath)) {
            absHref = absHref.replaceFirst(bPath, "");
        }
        // The result has no leading slash, the form shouldInterceptRequest passes to
        // getManifestItem.
        if (absHref.charAt(0) == '/') {
            absHref = absHref.substring(1);
        }
        // The query is cut before the fragment; with keepFragmentID true both stay, as the
        // file-to-HTTP redirect needs.
        if (!keepFragmentID) {
            int i = absHref.indexOf('?');
            if (i >= 0){
                absHref = absHref.substring(0, i);
            }
            i = absHref.indexOf('#');
            if (i >= 0) {
                absHref = absHref.substring(0, i);
            }
        }
        return absHref;
    }

    /**
     * The index in navigationElements of the first entry pointing into the document href
     * (relative to the package document); the current index when none does.
     */
    private int tocIndexOf(String href) {
        // Navigation targets are relative to the TOC document, so each is prefixed with the TOC
        // directory before comparing. Example: TOC "nav/toc.xhtml" gives "nav/", and target
        // "../Text/ch2.xhtml#s1" becomes "nav/../Text/ch2.xhtml", which normalizes to
        // "Text/ch2.xhtml". A TOC path without a slash gives an empty directory.
        String tocDir = navigationTable.getSourceHref();
        tocDir = tocDir.substring(0, tocDir.lastIndexOf('/') + 1);
        // The first match wins, so a parent entry and children pointing into the same file all map
        // to the parent's index.
        for (int i = 0; i < navigationElements.size(); i++) {
            NavigationElement element = navigationElements.get(i);
            if (element instanceof NavigationPoint) {
                String target = ((NavigationPoint) element).getContent();
                int fragment = target.indexOf('#');
                if (fragment >= 0) {
                    target = target.substring(0, fragment);
                }
                if (normalizePath(tocDir + target).equals(normalizePath(href))) {
                    return i;
                }
            }
        }
        // No match leaves currentPage unchanged.
        return currentPage;
    }

    /** The decoded path with its "." and ".." segments resolved. */
    private static String normalizePath(String path) {
        // Percent escapes are decoded first; empty and "." segments are dropped, and ".." removes
        // the previous segment or is ignored at the root. Example: "a/./b/../c%20d" gives "a/c d",
        // and "/x//y/" gives "x/y".
        List<String> segments = new ArrayList<String>();
        for (String segment : Uri.decode(path).split("/")) {
            if (segment.equals("..")) {
                if (!segments.isEmpty()) {
                    segments.remove(segments.size() - 1);
                }
            } else if (!segment.isEmpty() && !segment.equals(".")) {
                segments.add(segment);
            }
        }
        return TextUtils.join("/", segments);
    }

    /**
     * Pre-order walk: each child is added before its own descendants, the root passed in is not
     * added, and the same list is filled and returned.
     */
    private static List<NavigationElement> flatNavigationTable(NavigationElement parent, List<NavigationElement> nav) {
        List<NavigationElement> els = parent.getChildren();
        for (NavigationElement el: els) {
            nav.add(el);
            flatNavigationTable(el, nav);
        }
        return nav;
    }

    /**
     * Same walk collecting titles, each level indented two spaces more than its parent: with
     * prefix "" a chapter and its section give "Chapter" and "  Section".
     */
    private static List<String> flatNavigationTable(NavigationElement parent, List<String> nav, String prefix) {
        List<NavigationElement> els = parent.getChildren();
        String childPrefix = prefix + "  ";
        for (NavigationElement el: els) {
            nav.add(prefix + el.getTitle());
            flatNavigationTable(el, nav,  childPrefix);
        }
        return nav;
    }


    /**
     * Switches the system to manual brightness, takes the current system brightness as the default
     * and lets a value saved under "screen_brightness" override it; onCreate applies the result.
     */
    private void getDefaultFontSize() {
        if (BrightnessUtils.isAutoBrightness(this)){
            BrightnessUtils.disableAutoBrightness(this);
        }
        defaultScreenBrightness = BrightnessUtils.getBrightness(this);
        defaultScreenBrightness = SpUtils.getInt("screen_brightness",defaultScreenBrightness );
    }

    /**
     * Binds the bottom status bar to a SystemEventReceiver that receives the battery and time
     * views; the receiver is registered only in onResume, so this must run in onCreate before the
     * first resume. The page index and search views are hidden.
     */
    private void initBattery() {
        bottom_readerinfo = (RelativeLayout) findViewById(R.id.bottom_readerinfo);
        iv_bottom_readerinfo_battery = (ImageView) findViewById(R.id.iv_bottom_readerinfo_battery);
        tv_bottom_readerinfo_texttime = (TextView) findViewById(R.id.tv_bottom_readerinfo_texttime);
        tv_bottom_readerinfo_pageindex = (TextView) findViewById(R.id.tv_bottom_readerinfo_pageindex);
        tv_bottom_readerinfo_pageindex.setVisibility(View.GONE);
        iv_bottom_readerinfo_battery = (ImageView) findViewById(R.id.iv_bottom_readerinfo_battery);
        tv_bottom_readerinfo_battery_precent = (TextView) findViewById(R.id.tv_bottom_readerinfo_battery_precent);
        mReceiver = new SystemEventReceiver(tv_bottom_readerinfo_battery_precent, iv_bottom_readerinfo_battery, tv_bottom_readerinfo_texttime,null);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setVisibility(View.GONE);

    }

    /**
     * Build the touch area rects to substain navigation
     */
    private void initTouchAreas() {
        // Example on a 1080x1920 display, where the quarters are 270 and 480: toolbar area
        // 270..810 by 480..1440; previous areas are the left strip 0..270 at full height and the
        // top band 0..810 by 0..480; next areas are the right strip 810..1080 at full height and
        // the bottom band 270..1080 by 1440..1920. Rect.contains excludes the right and bottom
        // edges, so here no previous area shares a point with a next area, and the toolbar area
        // overlaps none of them.
        try {
            if (mCallToolbarArea == null) {
                mCallToolbarArea = new Rect();
            }
            mCallToolbarArea.setEmpty();

            if (mPreviousPageArea == null){
                mPreviousPageArea = new Rect[2];
            }
            mPreviousPageArea[0].setEmpty();
            mPreviousPageArea[1].setEmpty();

            if (mNextPageArea == null){
                mNextPageArea = new Rect[2];
            }
            mNextPageArea[0].setEmpty();
            mNextPageArea[1].setEmpty();

            //屏幕的宽度和高度
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            // halfWidth and halfHeight hold a quarter of the display's width and height. The rects
            // match touches only when mWebview's origin is the display's top-left corner, since
            // onTouch tests view-relative coordinates.
            int halfWidth = screenWidth / 4;
            int halfHeight = screenHeight / 4;
            //mid rect
            mCallToolbarArea.left = screenWidth/2-screenWidth / 4;
            mCallToolbarArea.right =screenWidth/2+screenWidth / 4;

            mCallToolbarArea.top =screenHeight/2-screenHeight / 4;
            mCallToolbarArea.bottom =screenHeight/2+screenHeight / 4;
            // top/left + bottom/left vertical rect
            mPreviousPageArea[0].left = 0;
            mPreviousPageArea[0].top = 0;
            mPreviousPageArea[0].right = mPreviousPageArea[0].left + halfWidth;
            mPreviousPageArea[0].bottom = screenHeight;

            // top horizontal rect
            mPreviousPageArea[1].left = 0;
            mPreviousPageArea[1].top = 0;
            mPreviousPageArea[1].right = screenWidth - halfWidth;
            mPreviousPageArea[1].bottom = halfHeight;

            // top/right + bottom/right vertical rect
            mNextPageArea[0].left = screenWidth - halfWidth;
            mNextPageArea[0].right = screenWidth;
            mNextPageArea[0].top = 0;
            mNextPageArea[0].bottom = screenHeight;

            // bottom horizontal rect
            mNextPageArea[1].left = halfWidth;
            mNextPageArea[1].top = screenHeight - halfHeight;
            mNextPageArea[1].right = screenWidth;
            mNextPageArea[1].bottom = screenHeight;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initWebView() {
        mWebview.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebview.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        // Both WebViews use the same client classes, but each gets its own "LauncherUI" object:
        // EpubInterface drives reading and Web2EpubInterface drives page counting. The interfaces
        // are added only from API 17, so on older versions no callback, onReaderInitialized
        // included, reaches this activity.
        mWebview.setWebViewClient(new EpubWebViewClient());
        mWebview.setWebChromeClient(new EpubWebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebview.addJavascriptInterface(new EpubInterface(), "LauncherUI");
        }
        mWebview2.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebview2.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        mWebview2.setWebViewClient(new EpubWebViewClient());
        mWebview2.setWebChromeClient(new EpubWebChromeClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mWebview2.addJavascriptInterface(new Web2EpubInterface(), "LauncherUI");
        }
    }

    /**
     * Opens the book at a saved bookmark. FLAG_ACTIVITY_NEW_TASK matters beyond task placement:
     * onCreate reads the extras only when it is set. Returns null when the request cannot be
     * turned into JSON, so callers must check.
     */
    public static Intent newInstance(Context context, Bookmark bookmark, long container, Material material) {
        Intent intent = null;
        intent = new Intent(context, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("container_id", container);
        intent.putExtra("material", material);
        intent.putExtra("bookname", bookmark.getBookName());
        final OpenPageRequest openPageRequestData = OpenPageRequest.fromIdrefAndCfi(bookmark.getIdref(), bookmark.getContentCfi());

        try {
            intent.putExtra("openPageRequestData", openPageRequestData.toJSON().toString());
        }
        catch (JSONException e) {
            Log.e(TAG, "" + e.getMessage(), e);
            intent = null;
        }
        return intent;
    }

    /**
     * Opens the book at the saved reading mark when that mark belongs to this container, otherwise
     * at the first table-of-contents entry. The container travels as its native pointer and
     * onCreate resolves it through ContainerHolder, so it must be held there under that value. The
     * table of contents needs at least one entry, and the fallback needs the first flattened entry
     * to be a NavigationPoint.
     */
    public static Intent newInstance(Context context,
                                     String bookName,
                                     Container container, Material material) {
        NavigationTable table = container.getDefaultPackage().getTableOfContents();
        List<NavigationElement> elements = flatNavigationTable(table, new ArrayList<NavigationElement>());
        NavigationPoint toc = null;
        long containerId = container.getNativePtr();

        NavigationElement navigationElement = elements.get(0);
        if (navigationElement instanceof NavigationPoint) {
            toc = (NavigationPoint) navigationElement;
        }

        Intent intent=new Intent(context,WebViewActivity.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("container_id", containerId);
        intent.putExtra("bookname",bookName);
        intent.putExtra("material", material);
        // Any JSONException, including the one thrown below for another book's mark, leads to the
        // table-of-contents start.
        final String readMarkJson = SpUtils.getString("read_mark_json", "");
        Logger.error(TAG, "readMarkJson ::"+readMarkJson);
        OpenPageRequest openPageRequestData = null;
        try{
            Bookmark bookmark = Bookmark.fromJson(readMarkJson);
            // The reading mark is kept for the book read last; another book starts at its table of contents.
            if (container.getDefaultPackage().getSpineItem(bookmark.getIdref()) == null) {
                throw new JSONException("reading mark of another book");
            }
            openPageRequestData = OpenPageRequest.fromIdrefAndCfi(bookmark.getIdref(), bookmark.getContentCfi());
        } catch (JSONException e) {
            // No saved reading mark: start at the first entry of the table of contents
            OpenPageRequest tocRequest = OpenPageRequest.fromContentUrl(toc.getContent(), table.getSourceHref());
            try {
                intent.putExtra("openPageRequestData", tocRequest.toJSON().toString());
                return intent;
            } catch (Exception exc) {
                Log.e("grr", "" + e.getMessage(), exc);
                return intent;
            }
        }
        try {
            intent.putExtra("openPageRequestData", openPageRequestData.toJSON().toString());
        } catch (JSONException e) {
            // ignored
        }
        return intent;
    }

    /**
     * Opens the book at one table-of-contents entry, whose content path is resolved against the
     * TOC document's href. No "bookname" extra is added, and null is returned when the request
     * cannot be serialized.
     */
    public static Intent newInstance(Context context, NavigationPoint navPoint,
                                     Long currentContainer,
                                     NavigationTable navigationTable, Material material) {
        Intent intent = null;
        intent = new Intent(context, WebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("container_id", currentContainer);
        intent.putExtra("material", material);
        final OpenPageRequest openPageRequestData = OpenPageRequest.fromContentUrl(navPoint.getContent(), navigationTable.getSourceHref());
        try {
            intent.putExtra("openPageRequestData", openPageRequestData.toJSON().toString());
        } catch (Exception e) {
            Log.e("grr", "" + e.getMessage(), e);
            intent = null;
        }
        return intent;
    }

    /**
     * Opens the TOC entry at index in the given reader with the current package and viewer
     * settings, so later calls pick up changed settings. Indices outside the list and entries that
     * are not NavigationPoints are ignored.
     */
    private void openBook(final int index, final ReadiumJSApi jsApi) {
        if(index < navigationElements.size() && index >= 0) {
            NavigationElement navigationElement = navigationElements.get(index);
            if (navigationElement instanceof NavigationPoint) {
                final OpenPageRequest openPageRequest = OpenPageRequest.fromContentUrl(((NavigationPoint) navigationElement).getContent(), navigationTable.getSourceHref());
                // Both branches make the same call; runOnUiThread runs it at once when already on
                // the UI thread.
                if(Thread.currentThread().getName().equals("main")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            jsApi.openBook(WebViewActivity.this.mPackage,
                                            WebViewActivity.this.mViewerSettings,
                                            openPageRequest);
                        }
                    });
                } else {
                    jsApi.openBook(WebViewActivity.this.mPackage,
                            WebViewActivity.this.mViewerSettings,
                            openPageRequest);
                }

            }
        }
    }

    /**
     * Opens ReadSettingActivity with 1 as the fourth argument where openToc passes 0, and slides
     * it in with the account_in animation.
     */
    private void openBookmarks() {
        Intent intent = ReadSettingActivity.newInstance(this,
                mName,
                mContainer,1,materialBean);
        AppUtils.startActivity(WebViewActivity.this, intent);
        WebViewActivity.this.overridePendingTransition(R.anim.account_in, 0);
    }

    private void openToc() {
        Intent intent = ReadSettingActivity.newInstance(this,
                mName,
                mContainer,0, materialBean);
        AppUtils.startActivity(WebViewActivity.this, intent);
        WebViewActivity.this.overridePendingTransition(R.anim.account_in, 0);
    }
    /**
     * Closes at most one bottom panel, checked in the order setting, brightness, more, font, and
     * then hides the top bar.
     */
    private void setAllGone(){
        if(isSettingVisible){
            setSetingState(false);
        }else if(isSkVisible){
            setSkState(false);
        }else if(isMoreVisible){
            setMoreState(false);
        }else if(isFontSettingVisible){
            setFontSettingState(false);
        }
        if(isTopVisible){
            setTopState(false);
        }
    }

    private void setFontSettingState(boolean isFontSettingVisible) {
        if(isFontSettingVisible){
            mLlFontSetting.setVisibility(View.VISIBLE);
        }else{
            mLlFontSetting.setVisibility(View.GONE);
        }
        this.isFontSettingVisible = isFontSettingVisible;
    }

    private void setMoreState(boolean isMoreVisible) {
        if(isMoreVisible){
            mLlMore.setVisibility(View.VISIBLE);
        }else{
            mLlMore.setVisibility(View.GONE);
        }
        this.isMoreVisible = isMoreVisible;
    }

    private void setSetingState(boolean isSettingVisible) {
        if(isSettingVisible){
            mLlSetting.setVisibility(View.VISIBLE);
        }else{
            mLlSetting.setVisibility(View.GONE);
        }
        this.isSettingVisible = isSettingVisible;
    }

    private void setSkState(boolean isSkVisible) {
        if(isSkVisible){
            mLlProgressBar.setVisibility(View.VISIBLE);
        }else{
            mLlProgressBar.setVisibility(View.GONE);
        }
        this.isSkVisible = isSkVisible;
    }

    private void setTopState(boolean flag) {
        if(flag){
            mRlTop.setVisibility(View.VISIBLE);
            isTopVisible = true;
        }else {
            mRlTop.setVisibility(View.GONE);
            isTopVisible = false;
        }
    }

    /**
     * Each sub-panel replaces the setting panel instead of stacking on it.
     */
    private void showFontSetting() {
        setSetingState(false);
        setFontSettingState(true);
    }

    private void showMore() {
        setSetingState(false);
        setMoreState(true);
    }

    /**
     * Max 255 matches the brightness scale. Every move applies the brightness, updates
     * defaultScreenBrightness and saves it under "screen_brightness"; each opening of the panel
     * replaces the previous listener.
     */
    private void showProgressBar() {
        mSkSetting.setMax(255);

        if (BrightnessUtils.isAutoBrightness(this)){
            BrightnessUtils.disableAutoBrightness(this);
        }
        mSkSetting.setProgress(defaultScreenBrightness);
        setSetingState(false);
        setSkState(true);
        mSkSetting.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                BrightnessUtils.setBrightness(WebViewActivity.this, progress);
                defaultScreenBrightness = progress;
                SpUtils.putInt("screen_brightness", defaultScreenBrightness);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Toggles the setting panel only while no sub-panel is open; in that case onTouch closes the
     * open sub-panel instead.
     */
    private void showSetting() {
        if(!isMoreVisible&&!isSkVisible&&!isFontSettingVisible){
            if(isSettingVisible){
                setSetingState(false);
            }else{
                setSetingState(true);
            }
        }
    }

    /**
     * The chapter buttons step through navigationElements from currentPage; turning pages inside a
     * chapter is left to onTouch.
     */
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_pre:

                // currentPage reflects the last pagination callback, so 0 means the first TOC
                // entry is open.
                if (currentPage == 0){
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_chapter_first));
                    return;
                }
                Logger.infoWithDefaultTag("click----------"+currentPage);
                openBook(currentPage-1,mReadiumJSApi);
                break;
            case R.id.tv_next:
                if (currentPage == navigationElements.size()-1){
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_chapter_last));
                    return;
                }
                try{
                    openBook(currentPage+1,mReadiumJSApi);
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
            case R.id.btn_table_of_content:
                openToc();
                break;
            case R.id.btn_font:
                showFontSetting();
                break;
            case R.id.btn_screen_luminance:
                showProgressBar();
                break;
            case R.id.btn_more:
                showMore();
                break;
            case R.id.btn_add_bookmark:
                // The flag marks the coming getBookmarkData result as a user bookmark ("false");
                // the automatic reading mark sets it to "true" in onPaginationChanged. It is read
                // when the JavaScript answer arrives, so both requests share it through
                // preferences.
                SpUtils.putString("read_mark_flag", "false");
                mReadiumJSApi.bookmarkCurrentPage();
                break;
            case R.id.btn_show_bookmark:
                openBookmarks();
                break;
            case R.id.tv_set_font_small:
                // Example: 100 becomes 90, is saved and pushed to the reader; increases have no
                // upper bound.
                if (defaultFontSize <= 10) {
                    break;
                }
                defaultFontSize -= 10;
                SpUtils.putInt("fontSize", defaultFontSize);
                mViewerSettings.setmFontSize(defaultFontSize);
                updateSettings(mViewerSettings);
                break;
            case R.id.tv_set_font_big:
                defaultFontSize += 10;
                SpUtils.putInt("fontSize", defaultFontSize);
                mViewerSettings.setmFontSize(defaultFontSize);
                updateSettings(mViewerSettings);
                break;
            // Background colours change only the main WebView and are not saved.
            case R.id.iv_background_white:
                mWebview.setBackgroundColor(Color.WHITE);
                break;
            case R.id.iv_background_yellow:
                mWebview.setBackgroundColor(getResources().getColor(R.color.colorReaderYello));
                break;
            case R.id.iv_background_cyan:
                mWebview.setBackgroundColor(getResources().getColor(R.color.colorReaderCyan));
                break;
                default:break;
        }
    }


    /**
     * Order matters: the WebViews are configured before any page loads, the package is resolved
     * before the server starts, and the server runs before reader.html loads so the reader's
     * requests can be served. The ReadiumJSApi objects are first needed when the JavaScript
     * callbacks arrive after loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setFullScreen(this);
        setContentView(R.layout.activity_web);
        fl_guide = (FrameLayout) findViewById(R.id.fl_guide);
        fl_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fl_guide.setVisibility(View.GONE);
            }
        });
        mWebview = (WebView) findViewById(R.id.wv_read);
        mWebview2 = (WebView) findViewById(R.id.wv_cal_page_count);
        mLlSetting = (LinearLayout) findViewById(R.id.ll_setting);
        mSkSetting = (SeekBar) findViewById(R.id.sk_setting);
        mLlProgressBar = (LinearLayout) findViewById(R.id.ll_progress_bar);
        mLlMore = (LinearLayout) findViewById(R.id.ll_more);
        mRlTop = (RelativeLayout) findViewById(R.id.rl_webview_top);
        ThemeActivity.setViewBackgroundColor(mRlTop,ThemeActivity.blueColor);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mLlFontSetting = (LinearLayout) findViewById(R.id.ll_font_setting);
        // Saved font size, 100 when none is stored.
        defaultFontSize = SpUtils.getInt("fontSize",100);
        sb_slide = (SeekBar) findViewById(R.id.sb_slide);
        sb_slide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Loads defaultScreenBrightness, which is applied further down.
        getDefaultFontSize();
        // Remote debugging of WebView content is turned on only for debuggable builds on API 19
        // and later.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) && ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        initWebView();

        Intent startingIntent = getIntent();
        materialBean = (Material) startingIntent.getSerializableExtra("material");
        // Extras are read only when FLAG_ACTIVITY_NEW_TASK is set, as all three newInstance
        // factories do; a container id unknown to ContainerHolder ends the activity.
        if ((startingIntent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
            Bundle extras = startingIntent.getExtras();
            if (extras != null) {
                mContainer = ContainerHolder.getInstance().get(extras.getLong("container_id"));
                if(mContainer == null){
                    finish();
                    return;
                }
                mName = extras.getString("bookname");
                mPackage = mContainer.getDefaultPackage();
                mTvTitle.setText(mName);
                // Root URL of the local EpubServer started below.
                mPackage.setRootUrls("http://127.0.0.1:8080/", null);

                try {
                    mOpenPageRequestData = OpenPageRequest.fromJSON(extras.getString("openPageRequestData"));
                }
                catch (JSONException exc) {
                    Log.e(TAG, "Constants.OPEN_PAGE_REQUEST_DATA must be a valid JSON object: " + exc.getMessage(), exc);
                }
            }

            mWebview.setOnTouchListener(this);
            // Build a list of nav points
            navigationTable = mPackage.getTableOfContents();
            navigationElements = flatNavigationTable(navigationTable, new ArrayList<NavigationElement>());
        }
        mServer = new EpubServer("127.0.0.1", 8080, mPackage, quiet, dataPreProcessor);
        mServer.startServer();
        mWebview.loadUrl(READER_SKELETON);
        mWebview2.loadUrl(READER_SKELETON);

        // Spread and scroll modes are automatic, and the font size comes from preferences.
        mViewerSettings = new ViewerSettings(ViewerSettings.SyntheticSpreadMode.AUTO, ViewerSettings.ScrollMode.AUTO, defaultFontSize, 25);
        BrightnessUtils.setBrightness(this, defaultScreenBrightness);

        // Each API sends its commands to one WebView through loadUrl.
        mReadiumJSApi = new ReadiumJSApi(new ReadiumJSApi.JSLoader() {
            @Override
            public void loadJS(String js) {
                WebViewActivity.this.mWebview.loadUrl(js);
            }
        });
        mReadiumJSApi2 = new ReadiumJSApi(new ReadiumJSApi.JSLoader() {
            @Override
            public void loadJS(String js) {
                WebViewActivity.this.mWebview2.loadUrl(js);
            }
        });
        initTouchAreas();
        initBattery();
    }

    /**
     * The server is stopped in its own try block so the WebView teardown still runs if stopping
     * fails. Each WebView is returned to the blank reader, detached from its parent, cleared and
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            mServer.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            mWebview.loadUrl(READER_SKELETON);
            ((ViewGroup)mWebview.getParent()).removeView(mWebview);
            mWebview.removeAllViews();
            mWebview.clearCache(true);
            mWebview.clearHistory();
            mWebview.destroy();

            mWebview2.loadUrl(READER_SKELETON);
            ((ViewGroup)mWebview2.getParent()).removeView(mWebview2);
            mWebview2.removeAllViews();
            mWebview2.clearCache(true);
            mWebview2.clearHistory();
            mWebview2.destroy();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Re-reads the intent for a reused activity without checking FLAG_ACTIVITY_NEW_TASK. The old
     * server is stopped before a new one binds port 8080 for the new package, and both WebViews
     * reload reader.html with new ReadiumJSApi objects, so the book opens again through
     * onReaderInitialized.
     */
    @Override
    protected void onNewIntent(Intent startingIntent) {

        materialBean = (Material) startingIntent.getSerializableExtra("material");
        Bundle extras = startingIntent.getExtras();
        if (extras != null) {
            mContainer = ContainerHolder.getInstance().get(extras.getLong("container_id"));
            if (mContainer == null) {
                finish();
                return;
            }
            mName = extras.getString("bookname");
            mPackage = mContainer.getDefaultPackage();
            mTvTitle.setText(mName);
            mPackage.setRootUrls("http://127.0.0.1:8080/", null);

            try {
                mOpenPageRequestData = OpenPageRequest.fromJSON(extras.getString("openPageRequestData"));
            } catch (JSONException exc) {
                Log.e(TAG, "Constants.OPEN_PAGE_REQUEST_DATA must be a valid JSON object: " + exc.getMessage(), exc);
            }
            navigationTable = mPackage.getTableOfContents();
            navigationElements = flatNavigationTable(navigationTable, new ArrayList<NavigationElement>());
            try {
                mServer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mServer = new EpubServer("127.0.0.1", 8080, mPackage, quiet, dataPreProcessor);
            mServer.startServer();
        }

        mWebview.loadUrl(READER_SKELETON);
        mWebview2.loadUrl(READER_SKELETON);

        mViewerSettings = new ViewerSettings(ViewerSettings.SyntheticSpreadMode.AUTO, ViewerSettings.ScrollMode.AUTO, defaultFontSize, 25);
        BrightnessUtils.setBrightness(this, defaultScreenBrightness);

        mReadiumJSApi = new ReadiumJSApi(new ReadiumJSApi.JSLoader() {
            @Override
            public void loadJS(String js) {
                WebViewActivity.this.mWebview.loadUrl(js);
            }
        });
        mReadiumJSApi2 = new ReadiumJSApi(new ReadiumJSApi.JSLoader() {
            @Override
            public void loadJS(String js) {
                WebViewActivity.this.mWebview2.loadUrl(js);
            }
        });

    }

    /**
     * Saves a study record for the material with the current time and pauses learning sync;
     * materialBean must be non-null, so the "material" extra is required. Unregistering is wrapped
     * because unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    @Override
    protected void onPause(){
        AnalyticsAgent.onPause(this);
        super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.mWebview.onPause();
            this.mWebview2.onPause();
        }
        CourseDbUtils.saveStudyRecord(HJApplication.getAppContext(), materialBean.courseId, materialBean.materialId, System.currentTimeMillis());
        SyncManager.getInstance();
        SyncManager.pauseLearning();
        try {
            if (mReceiver != null){
                unregisterReceiver(mReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Mirrors onPause: the WebViews resume, learning sync is configured for the material and
     * started, and the status receiver is registered for minute ticks and battery changes.
     * TIME_TICK is delivered only to receivers registered in code.
     */
    @Override
    protected void onResume(){
        super.onResume();
        AnalyticsAgent.onResume(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.mWebview.onResume();
            this.mWebview2.onResume();
        }
        SyncManager.getInstanceWithConfig(materialBean);
        SyncManager.startLearning();
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(INTENT_ACTION_TIME_TICK);
            filter.addAction(INTENT_ACTION_BATTERY_CHANGED);
            registerReceiver(mReceiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /** JavaScript to Java interface */
    public class EpubInterface {
        /**
         * Callbacks from the main WebView's JavaScript run on a WebView background thread, so view
         * changes and calls back into JavaScript are posted to the UI thread.
         */
        @JavascriptInterface
        public void onContentLoaded() {
        }

        /**
         * Only the exact string "true" turns the flag on.
         */
        @JavascriptInterface
        public void onIsMediaOverlayAvailable(String doesIndeed) {
            WebViewActivity.this.mIsMoAvailable = doesIndeed.equals("true");
            WebViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    WebViewActivity.this.invalidateOptionsMenu();
                }
            });
        }

        @JavascriptInterface
        public void onMediaOverlayStatusChanged(String status) {
            // A status without "isPlaying" leaves the flag unchanged, and only the compact form
            // "isPlaying":true, with no space, counts as playing.
            if (status.indexOf("isPlaying") > -1)
                WebViewActivity.this.mIsMoPlaying = (status.indexOf("\"isPlaying\":true") > -1);

            WebViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    WebViewActivity.this.invalidateOptionsMenu();
                }
            });

        }

        @JavascriptInterface
        public void onPageLoaded() {
        }

        /**
         * Maps the first open page to its table-of-contents index and turns on built-in zoom only
         * for fixed-layout spine items. It then asks the reader for a bookmark of the current page
         * with the flag "true", so getBookmarkData saves each page change as the automatic reading
         * mark. A malformed status is logged and nothing else changes.
         */
        @JavascriptInterface
        public void onPaginationChanged(String currentPagesInfo) {
            Logger.error(TAG, "onPaginationChanged_YYYYYYYYYYYYYYYYYY: "+currentPagesInfo);

            try {
                final List<PageInfo> openPages = PaginationParser.parse(currentPagesInfo).getPages();
                Logger.infoWithDefaultTag(currentPagesInfo);
                if (!openPages.isEmpty()) {
                    final PageInfo page = openPages.get(0);
                    currentPage = tocIndexOf(page.getHref());
                    Logger.infoWithDefaultTag(""+ page.getPageIndex());
                    WebViewActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            boolean fxl = WebViewActivity.this.mPackage.getSpineItem(page.getIdref())
                                    .isFixedLayout(WebViewActivity.this.mPackage);
                            WebViewActivity.this.mWebview.getSettings().setBuiltInZoomControls(fxl);
                            WebViewActivity.this.mWebview.getSettings().setDisplayZoomControls(false);
                        }
                    });
                }

                WebViewActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        SpUtils.putString("read_mark_flag", "true");
                        mReadiumJSApi.bookmarkCurrentPage();
                    }
                });
            } catch (JSONException e) {
                Log.e(TAG, "" + e.getMessage(), e);
            }
        }

        /**
         * Shows the guide two seconds later while the "first_read" preference is unset, then opens
         * the book at mOpenPageRequestData with the current settings.
         */
        @JavascriptInterface
        public void onReaderInitialized() {
            boolean begin = SpUtils.getBoolean("first_read", true);
            if(begin){

                SpUtils.putBoolean("first_read",false);
                mWebview.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fl_guide.setVisibility(View.VISIBLE);
                    }
                },2000);
            }
            WebViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    WebViewActivity.this.mReadiumJSApi.openBook(WebViewActivity.this.mPackage,
                            WebViewActivity.this.mViewerSettings,
                            WebViewActivity.this.mOpenPageRequestData);
                }
            });

        }

        @JavascriptInterface
        public void onSettingsApplied() {
        }

        /**
         * Stores the reader's answer to bookmarkCurrentPage under the container name and book
         * name. The JSON must hold "idref" and "contentCFI", or the exception is printed and
         * nothing is stored. The preference flag decides between reading mark and user bookmark.
         */
        @JavascriptInterface
        public void getBookmarkData(String bookmarkData) {
            try {
                JSONObject obj = new JSONObject(bookmarkData);
                String strDate = DateUtil.formatDay(System.currentTimeMillis());
                String bookmarkFlag = SpUtils.getString("read_mark_flag", "false");
                BookmarkDao.getInstance(HJApplication.getAppContext()).insert(
                        mContainer.getName(), mName,
                        obj.getString("idref"),
                        obj.getString("contentCFI"),
                        strDate,
                        bookmarkFlag);
                WebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMoreState(false);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used by both WebViews: it leaves navigation to the WebView and serves reader payloads and
     * package resources from shouldInterceptRequest.
     */
    public final class EpubWebViewClient extends WebViewClient {
        private static final String HTTP = "http";
        private static final String UTF_8 = "utf-8";

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // false lets the WebView load every URL itself.
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        /**
         * Runs js in both WebViews on the UI thread, whichever WebView made the request; below API
         * 19 it is wrapped in a function and loaded as a javascript: URL.
         */
        private void evaluateJavascript(final String js) {

            WebViewActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        WebViewActivity.this.mWebview.evaluateJavascript(js, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String ret) {
                            }
                        });
                        WebViewActivity.this.mWebview2.evaluateJavascript(js, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String ret) {
                            }
                        });
                    } else {
                        WebViewActivity.this.mWebview.loadUrl("javascript:var exec = function(){\n" + js + "\n}; exec();");
                        WebViewActivity.this.mWebview2.loadUrl("javascript:var exec = function(){\n" + js + "\n}; exec();");
                    }
                }
            });
        }

        /**
         * Runs on a WebView background thread. Returning null, as super does, lets the WebView
         * load the URL itself.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String sourceHref) {
            WebResourceResponse response = null;
            // A missing or "undefined" URL gets an empty body with no MIME type instead of a load.
            if (sourceHref == null || sourceHref.equals("undefined")) {
                String data = "";
                response = new WebResourceResponse(null, UTF_8, new ByteArrayInputStream(data.getBytes()));
                Log.e(TAG, "NULL URL RESPONSE: " + sourceHref);
                return response;
            }
            boolean isHttpd = sourceHref.startsWith("http://127.0.0.1:8080");
            // Remote URLs go to the WebView unchanged; only the local server and file URLs are
            // handled below.
            if (sourceHref.startsWith(HTTP) && !isHttpd) {
        /*
         * Let the WebView retrieve the resource from the Internet.
         */
                response = super.shouldInterceptRequest(view, sourceHref);
                return response;
            }

            // Path of the requested resource relative to the package
            String path = cleanResourceUrl(sourceHref, false);

            // Matches the per-document script URL: after cleaning,
            // "/3/readium_epubReadingSystem_inject.js" arrives as
            // "3/readium_epubReadingSystem_inject.js". The request itself triggers
            // INJECT_EPUB_RSO_SCRIPT_2, and the returned script does nothing.
            if (path.matches("\\/?\\d*\\/readium_epubReadingSystem_inject.js")) {
                evaluateJavascript(INJECT_EPUB_RSO_SCRIPT_2);
                InputStream inputStream = new ByteArrayInputStream("(function(){})()".getBytes());
                response = new WebResourceResponse("text/javascript", UTF_8, inputStream);
            } else if (path.matches("\\/?readium_MathJax.js")) {
                InputStream inputStream = null;
                try {
                    inputStream = getAssets().open(PAYLOAD_MATHJAX_ASSET);
                } catch (IOException exc) {
                    String data = "";
                    Log.e(TAG, "MathJax.js asset fail!");
                    response = new WebResourceResponse(null, UTF_8, new ByteArrayInputStream(data.getBytes()));
                    return response;
                }
                response = new WebResourceResponse("text/javascript", UTF_8, inputStream);
            } else if (path.matches("\\/?readium_Annotations.css")) {
                InputStream inputStream = null;
                try {
                    inputStream = getAssets().open(PAYLOAD_ANNOTATIONS_CSS_ASSET);
                } catch (IOException exc) {
                    String data = "";
                    Log.e(TAG, "annotations.css asset fail!");
                    response = new WebResourceResponse(null, UTF_8, new ByteArrayInputStream(data.getBytes()));
                    return response;
                }
                response = new WebResourceResponse("text/css", UTF_8, inputStream);
            }
            else {
                // MIME type from the lower-cased extension, so "Images/cover.JPG" is looked up as
                // "jpg"; no extension or an unknown one gives application/octet-stream.
                int index = path.lastIndexOf('.');
                String mimeType = null;
                if (index >= 0) {
                    mimeType = EpubServer.MIME_TYPES.get(path.substring(index + 1).toLowerCase());
                }
                if (mimeType == null) {
                    mimeType = "application/octet-stream";
                }

                String mt = null;
                // Manifest lookup by the relative path; its media type is kept unless the rule
                // below replaces it.
                ManifestItem r = mPackage.getManifestItem(path);
                if (r != null) {
                    mt = r.getMediaType();
                }
                // The extension's type wins for (X)HTML/XML or when the manifest gives no media type
                if (mimeType.equals("application/xhtml+xml") || mimeType.equals("application/xml") || mt == null || mt.length() <= 0) {
                    mt = mimeType;
                }
                // File URLs for manifest resources are fetched from the local server with query
                // and fragment kept and caching off, and HTML or XHTML requests send
                // Accept-Ranges: none. The response uses the chosen media type with no encoding,
                // and a failed fetch falls through to the WebView.
                if (sourceHref.startsWith("file:")) {
                    if (r == null) {
                        Log.e(TAG, "NO MANIFEST ITEM ... " + sourceHref);
                        response = super.shouldInterceptRequest(view, sourceHref);
                        return response;
                    }
                    String httpHref = "http://127.0.0.1:8080/" + cleanResourceUrl(sourceHref, true);
                    Log.e(TAG, "FILE to HTTP REDIRECT: " + httpHref);
                    try {
                        URL url = new URL(httpHref);
                        URLConnection conn = url.openConnection();
                        HttpURLConnection httpConn = (HttpURLConnection) conn;
                        httpConn.setUseCaches(false);
                        if (mt.equals("application/xhtml+xml") || mt.equals("text/html")) {
                            httpConn.setRequestProperty("Accept-Ranges", "none");
                        }
                        InputStream data = conn.getInputStream();
                        response = new WebResourceResponse(mt, null, data);
                        return response;
                    } catch (Exception e) {
                        Log.e(TAG, "FAIL: " + httpHref + " -- " + e.getMessage(), e);
                    }
                }

        /*
         * The WebView will load the resource from the content server.
         */
                response = super.shouldInterceptRequest(view, sourceHref);
            }
            return response;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    /**
     * Starts inline video when the WebView shows it as a custom view; returning false from onError
     * makes the MediaPlayer call onCompletion afterward.
     */
    public class EpubWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener {

        @Override
        public void onCompletion(MediaPlayer player) {
        }

        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {
            Log.e(TAG, "MediaPlayer onError: " + what + ", " + extra);
            return false;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // Only a FrameLayout whose focused child is a VideoView gets the listeners and starts
            // playback; other custom views are left as super shows them.
            if (view instanceof FrameLayout) {
                FrameLayout frame = (FrameLayout) view;
                if (frame.getFocusedChild() instanceof VideoView) {
                    VideoView videoPlayer = (VideoView) frame.getFocusedChild();
                    videoPlayer.setOnCompletionListener(this);
                    videoPlayer.setOnErrorListener(this);
                    videoPlayer.start();
                }
            }
        }
    }
    /**
     * A move of more than 100 raw pixels is a swipe: leftward, such as down at 800 and up at 650
     * for a difference of -150, opens the right page, and rightward opens the left page. Shorter
     * moves are taps tested in view coordinates: first the central area, which toggles the top bar
     * and setting panel, then the previous areas, then the next areas. Returning false leaves the
     * event to the WebView as well.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                beginX = (int) event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                afterX = (int) event.getRawX();
                if(afterX - beginX < -100){
                    mReadiumJSApi.openPageRight();
                    setAllGone();
                } else if(afterX - beginX > 100) {
                    mReadiumJSApi.openPageLeft();
                    setAllGone();
                } else {
                    int X = (int)event.getX();
                    int Y = (int)event.getY();
                    if(mCallToolbarArea.contains(X,Y)){
                        setTopState(!isTopVisible);
                        showSetting();
                        // Closes at most one open sub-panel, checked in the order brightness,
                        // more, font.
                        if(isSkVisible){
                            setSkState(false);
                        }else if(isMoreVisible){
                            setMoreState(false);
                        }else if(isFontSettingVisible){
                            setFontSettingState(false);
                        }
                    } else {
                        for (int i = 0; i < mPreviousPageArea.length; i++) {
                            if (mPreviousPageArea[i].contains(X, Y)) {
                                mReadiumJSApi.openPageLeft();
                                setAllGone();
                                return false;
                            }
                        }
                        for (int i = 0; i < mNextPageArea.length; i++) {
                            if (mNextPageArea[i].contains(X, Y)) {
                                mReadiumJSApi.openPageRight();
                                setAllGone();
                                break;
                            }
                        }
                    }
                }
                break;
        }
        return false;
    }
    @Override
    public void onViewerSettingsChange(ViewerSettings settings) {
        updateSettings(settings);
    }

    /**
     * Only the main reader gets the new settings at once; the counting WebView picks them up from
     * mViewerSettings at its next openBook.
     */
    private void updateSettings(ViewerSettings settings) {
        mViewerSettings = settings;
        mReadiumJSApi.updateSettings(settings);
    }

    /**
     * Callbacks from the counting WebView; its media overlay callbacks write the same fields as
     * EpubInterface.
     */
    public class Web2EpubInterface {
        @JavascriptInterface
        public void onContentLoaded() {
        }

        @JavascriptInterface
        public void onIsMediaOverlayAvailable(String doesIndeed) {
            WebViewActivity.this.mIsMoAvailable = doesIndeed.equals("true");
            WebViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    WebViewActivity.this.invalidateOptionsMenu();
                }
            });
        }

        @JavascriptInterface
        public void onMediaOverlayStatusChanged(String status) {
            if (status.indexOf("isPlaying") > -1)
                WebViewActivity.this.mIsMoPlaying = (status.indexOf("\"isPlaying\":true") > -1);

            WebViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    WebViewActivity.this.invalidateOptionsMenu();
                }
            });

        }

        @JavascriptInterface
        public void onPageLoaded() {
        }

        /**
         * Each report adds the reported page count to pageCount and opens the next entry, so
         * entries are paged one at a time. Trace with three entries: initialization opens 0; its
         * report adds a count and opens 1 with pageIndex becoming 2; the next report adds a count
         * and opens 2 with pageIndex becoming 3, which equals the list size, so later reports
         * change nothing.
         */
        @JavascriptInterface
        public void onPaginationChanged(String currentPagesInfo) {
            try {
                final List<PageInfo> openPages = PaginationParser.parse(currentPagesInfo).getPages();
                if (!openPages.isEmpty()) {
                    final PageInfo page = openPages.get(0);
                    WebViewActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            boolean fxl = WebViewActivity.this.mPackage.getSpineItem(page.getIdref())
                                    .isFixedLayout(WebViewActivity.this.mPackage);
                            WebViewActivity.this.mWebview2.getSettings().setBuiltInZoomControls(fxl);
                            WebViewActivity.this.mWebview2.getSettings().setDisplayZoomControls(false);
                            if (pageIndex < navigationElements.size()){
                                pageCount += page.getPageCount();
                                openBook(pageIndex,mReadiumJSApi2);
                                pageIndex++;
                            }
                        }
                    });
                }

            } catch (JSONException e) {
                Log.e(TAG, "" + e.getMessage(), e);
            }
        }

        /**
         * Starts the count at entry 0; each onPaginationChanged then opens the next entry.
         */
        @JavascriptInterface
        public void onReaderInitialized() {
            WebViewActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    openBook(0,mReadiumJSApi2);
                }
            });

        }

        @JavascriptInterface
        public void onSettingsApplied() {
        }

        /**
         * Stores the entry with flag "false" and shows a success toast; the main reader's version
         * reads the flag from preferences instead.
         */
        @JavascriptInterface
        public void getBookmarkData(String bookmarkData) {
            try {
                JSONObject obj = new JSONObject(bookmarkData);
                String strDate = DateUtil.formatDay(System.currentTimeMillis());
                BookmarkDao.getInstance(HJApplication.getAppContext()).insert(
                        mContainer.getName(), mName,
                        obj.getString("idref"),
                        obj.getString("contentCFI"),
                        strDate,
                        "false");
                WebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMoreState(false);
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_bookmark_add_success));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
