/*
 * openBook drives the course screen to download the EPUB material and open it in WebViewActivity,
 * keeping that course screen in the static field screen for the later row taps. Tests read the
 * reader's WebView through page and call its registered script interface through pageScript, fetch
 * from the local book server with get, and press controls with tap and tapPageMiddle, each of
 * which idles afterwards so that posted work runs. Every test begins with openBook, which deletes
 * the book's earlier download, so each test downloads and opens the book anew and overwrites
 * screen.
 */
package cn.com.brirerel.mooc.reader_deserted;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.course.CourseScreens;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadManager;

/**
 * The EPUB reader as the course screen opens it: the book (the server's generated EPUB of the
 * material, two chapters with a table of contents) is downloaded, then read through the app's
 * local book server. The reader page's scripts do not run here, so a test answers for the page
 * through the "LauncherUI" interface, as the page would.
 */
public class EpubReaderTest extends CourseScreens {

    /**
     * The material's row text on the course screen and also the title the reader shows.
     */
    private static final String BOOK = "第一讲 道路交通安全法概述";
    /**
     * A pagination report that puts the reader on page 0 of 2 of chapter2, the second of the
     * book's two chapters, so the next-chapter button has nothing after it.
     */
    private static final String PAGE_OF_CHAPTER_2 = "{\"openPages\":[{\"idref\":\"chapter2\","
            + "\"href\":\"chapter2.xhtml\",\"spineItemPageIndex\":0,\"spineItemPageCount\":2}]}";

    /** The course screen the book was opened from. */
    private static CourseParticularsActivity screen;

    /** Taps the EPUB material on the course screen, lets it download, taps it again: the reader. */
    static WebViewActivity openBook() throws Exception {
        Robolectric.buildService(DownLoadService.class).create();
        login("13800000001", "abc123");
        screen = open("c101");
        // The book is not on this device yet (another test may have left it in the shared folder).
        File[] downloaded = new File(DownloadManager.getOrCreateDir(screen.course.url)).listFiles();
        for (File file : downloaded == null ? new File[0] : downloaded) {
            file.delete();
        }
        // The first tap starts the download and shows the download panel. The wait polls every 100
        // ms until the panel is gone, and only then does the second tap open the reader.
        tapRow(screen, BOOK);
        View panel = screen.findViewById(R.id.rl_course_particular_download);
        assertEquals(View.VISIBLE, panel.getVisibility());
        waitUntil(() -> {
            idleFor(100);
            return panel.getVisibility() == View.GONE;
        });
        tapRow(screen, BOOK);
        Intent reader = shadowOf(screen).getNextStartedActivity();
        return closedAfter(Robolectric.buildActivity(WebViewActivity.class, reader)).setup().get();
    }

    static ShadowWebView page(WebViewActivity reader) {
        return shadowOf((WebView) reader.findViewById(R.id.wv_read));
    }

    /** The page's interface, answering for the page's scripts. */
    static WebViewActivity.EpubInterface pageScript(WebViewActivity reader) {
        // Returns whatever object the reader registered under "LauncherUI"; the cast fails if it
        // is of another type.
        return (WebViewActivity.EpubInterface) page(reader).getJavascriptInterface("LauncherUI");
    }

    /**
     * Fails unless the server answers 200, then reads the whole body and decodes it as UTF-8.
     */
    static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    /** A tap in the middle of the page: the reader's menus come up. */
    static void tapPageMiddle(WebViewActivity reader) {
        View page = reader.findViewById(R.id.wv_read);
        float x = reader.getResources().getDisplayMetrics().widthPixels / 2f;
        float y = reader.getResources().getDisplayMetrics().heightPixels / 2f;
        long now = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void theBookOpensAtItsFirstChapterAndIsReadWithItsControls() throws Exception {
        WebViewActivity reader = openBook();
        assertEquals(BOOK, ((TextView) reader.findViewById(R.id.tv_title)).getText().toString());
        // The WebView loads the bundled reader page, not the chapter itself.
        assertEquals("file:///android_asset/readium-shared-js/reader.html", page(reader).getLastLoadedUrl());
        // The book's server gives the reader page the book's documents, with the reading system's script.
        String chapter = get("http://127.0.0.1:8080/OEBPS/chapter1.xhtml");
        assertTrue(chapter, chapter.contains("<h1>第1节</h1>") && chapter.contains("readium_epubReadingSystem_inject1"));

        // Answering for the page's start-up script is what makes the reader load the first
        // chapter.
        pageScript(reader).onReaderInitialized();
        idle();
        assertTrue(page(reader).getLastLoadedUrl(), page(reader).getLastLoadedUrl().contains("chapter1.xhtml"));
        // The page reports where it stands: the chapter buttons go on from there.
        pageScript(reader).onPaginationChanged(PAGE_OF_CHAPTER_2);
        idle();
        tapPageMiddle(reader);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.ll_setting).getVisibility());
        tap(reader, R.id.tv_next);
        assertEquals(reader.getString(R.string.str_chapter_last), ShadowToast.getTextOfLatestToast());
        tap(reader, R.id.tv_pre);
        assertTrue(page(reader).getLastLoadedUrl(), page(reader).getLastLoadedUrl().contains("chapter1.xhtml"));

        tap(reader, R.id.btn_font);
        tap(reader, R.id.tv_set_font_big);
        // One "bigger" tap gives 110, and two "smaller" taps after it give 90, so each step
        // changes the font size by 10.
        assertTrue(page(reader).getLastLoadedUrl().contains("\"fontSize\":110"));
        tap(reader, R.id.tv_set_font_small);
        tap(reader, R.id.tv_set_font_small);
        assertTrue(page(reader).getLastLoadedUrl().contains("\"fontSize\":90"));
        tap(reader, R.id.iv_background_yellow);
        assertEquals(reader.getResources().getColor(R.color.colorReaderYello), page(reader).getBackgroundColor());

        tapPageMiddle(reader);
        tapPageMiddle(reader);
        tap(reader, R.id.btn_screen_luminance);
        ((SeekBar) reader.findViewById(R.id.sk_setting)).setProgress(51);
        assertEquals(0.2f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void bookmarksAreAddedListedOpenedAndDeletedAndTheContentsOpenAChapter() throws Exception {
        WebViewActivity reader = openBook();
        pageScript(reader).onReaderInitialized();
        tapPageMiddle(reader);
        tap(reader, R.id.btn_more);
        tap(reader, R.id.btn_add_bookmark);
        // Adding a bookmark asks the page for its place; the page's answer is supplied by hand
        // through getBookmarkData.
        assertTrue(page(reader).getLastLoadedUrl().contains("ReadiumReader.bookmarkCurrentPage()"));
        pageScript(reader).getBookmarkData("{\"idref\":\"chapter2\",\"contentCFI\":\"/4/2/1:0\"}");
        idle();

        tap(reader, R.id.btn_table_of_content);
        ReadSettingActivity settings = follow(reader, ReadSettingActivity.class);
        ListView toc = (ListView) settings.findViewById(R.id.lv_toc);
        assertEquals(2, toc.getAdapter().getCount());
        assertTrue(texts(settings), texts(settings).matches(".*第1节.*第2节.*"));
        // Picking the second table-of-contents entry must start an intent whose
        // openPageRequestData names chapter2.
        toc.performItemClick(toc.getChildAt(1), 1, 1);
        assertTrue(shadowOf(settings).getNextStartedActivity().getStringExtra("openPageRequestData").contains("chapter2.xhtml"));

        tap(settings, R.id.iv_bookmark);
        ListView marks = (ListView) settings.findViewById(R.id.bookmarks);
        assertEquals(1, marks.getAdapter().getCount());
        marks.performItemClick(marks.getChildAt(0), 0, 0);
        // Opening the saved bookmark must send back the same idref and CFI that getBookmarkData
        // gave.
        JSONObject place = new JSONObject(shadowOf(settings).getNextStartedActivity().getStringExtra("openPageRequestData"));
        assertEquals("chapter2", place.getString("idref"));
        assertEquals("/4/2/1:0", place.getString("contentCFI"));
        // A long press selects the bookmark, and the delete button then empties the list.
        marks.getOnItemLongClickListener().onItemLongClick(marks, marks.getChildAt(0), 0, 0);
        idle();
        tap(settings, R.id.btn_bookmark_delete);
        assertEquals(0, marks.getAdapter().getCount());

        tap(settings, R.id.iv_booknote);
        assertTrue(texts(settings).length() > 0);
    }

    @Test
    public void theBookReopensWhereItWasLastRead() throws Exception {
        WebViewActivity reader = openBook();
        pageScript(reader).onReaderInitialized();
        pageScript(reader).onPaginationChanged(PAGE_OF_CHAPTER_2);
        idle();
        // On each page turn the app asks the page where it stands and keeps that as the reading mark.
        assertTrue(page(reader).getLastLoadedUrl().contains("ReadiumReader.bookmarkCurrentPage()"));
        pageScript(reader).getBookmarkData("{\"idref\":\"chapter2\",\"contentCFI\":\"/4/2/3:10\"}");
        idle();

        // Tapping the book again on the course screen must open it at the stored reading mark,
        // idref chapter2 and CFI /4/2/3:10.
        tapRow(screen, BOOK);
        JSONObject place = new JSONObject(shadowOf(screen).getNextStartedActivity().getStringExtra("openPageRequestData"));
        assertEquals("chapter2", place.getString("idref"));
        assertEquals("/4/2/3:10", place.getString("contentCFI"));
        // The reading mark is kept apart from bookmarks, so the bookmark list stays empty.
        tap(reader, R.id.btn_show_bookmark);
        ListView marks = (ListView) follow(reader, ReadSettingActivity.class).findViewById(R.id.bookmarks);
        assertEquals(0, marks.getAdapter().getCount());
    }
}
