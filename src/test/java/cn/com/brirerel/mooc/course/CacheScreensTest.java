/*
 * Signs in against the stub server and downloads a course material with the app's own download
 * engine. The tests then drive 我的下载 (CacheManagerActivity) and the finished and running lists it
 * opens, CachedManagerActivity and CachingManagerActivity. Downloads and deletes run off the main
 * thread, so the tests wait with waitUntil or advance the main looper's clock before reading the
 * screens.
 */
package cn.com.brirerel.mooc.course;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.download.SignedInTest;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.download.library.HeldFileServer;
import cn.com.brirerel.mooc.event.TaskEvent;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.pdfdreader.PDFViewActivity;
import cn.com.brirerel.mooc.storage.CourseDbUtils;

/** 我的下载 (CacheManagerActivity, from the Me tab) and the two lists it opens. */
public class CacheScreensTest extends SignedInTest {

    /**
     * The row must already be bound: findViewHolderForAdapterPosition returns null for a row the
     * RecyclerView has not laid out.
     */
    private static void tap(Activity screen, int listId, int position) {
        ((RecyclerView) screen.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Bytes 4 to 8 of a file: "ftyp" in a plain MP4. */
    private static String boxType(String path) throws IOException {
        byte[] head = new byte[8];
        try (FileInputStream in = new FileInputStream(path)) {
            // A single read may return fewer than 8 bytes; any bytes not read stay zero.
            in.read(head);
        }
        // ISO-8859-1 maps each byte to one char, so the four bytes become exactly four characters.
        return new String(head, 4, 4, StandardCharsets.ISO_8859_1);
    }

    /** Downloads the material with the app's download engine, as the download screen does; answers its file. */
    private static String download(Course course, Material material, int type) throws InterruptedException {
        // The service is created as the system would create it, before its download manager is
        // asked for.
        Robolectric.buildService(DownLoadService.class).create();
        DownloadManager manager = DownLoadService.getDownloadManager(app());
        String path = DownloadManager.getTaskFilePath(course.url, material.downloadUrl);
        manager.addTask(material.downloadUrl, path, material.materialId, course.courseId, type);
        manager.startFirstTask();
        // Returns only once the engine reports status 4 for this material, so the screens opened
        // afterwards list it.
        waitUntil(() -> manager.getStatusByResource(app(), material) == 4);
        return path;
    }

    @Test
    public void aDownloadedVideoIsListedPlayedOfflineAndDeleted() throws Exception {
        Course course = course(signIn("13800000001", "abc123"), "c101");
        Material video = material(materials(course), "m1012");
        String path = download(course, video, 2);
        DownloadManager manager = DownLoadService.getDownloadManager(app());
        // A quarter of the video watched, as a sync from the server records it.
        CourseDbUtils.updateSynchronizeBean("m1012", "300", "0.25", String.valueOf(System.currentTimeMillis()));
        CourseDbUtils.updateMaterialStatus("m1012", "0");

        CacheManagerActivity cache = Robolectric.buildActivity(CacheManagerActivity.class,
                CacheManagerActivity.createIntent(app())).setup().get();
        idle();
        assertTrue(texts(cache), texts(cache).contains("道路交通安全法规") && texts(cache).contains("已下载 16.0"));
        tap(cache, R.id.recWv_cache_manager, 0);
        CachedManagerActivity cached = follow(cache, CachedManagerActivity.class);
        // Advances the main looper's clock by 100 ms, so that posts delayed up to that long run
        // before the texts are read.
        idleFor(100);
        assertTrue(texts(cached), texts(cached).contains("第二讲 驾驶人的义务 | 学习进度：25.0% | 16.0KB"));

        // Before the player opens it, the stored file's head does not read ftyp.
        assertEquals("guzq", boxType(path));
        tap(cached, R.id.recWv_cached_manager, 0);
        CourseParticularsActivity player = follow(cached, CourseParticularsActivity.class);
        // The extra is read with a default of 0, so this also fails when the cached list starts
        // the player without it.
        assertEquals(100, player.getIntent().getIntExtra("MOOC_BUNDLE_START_FLAG", 0));
        // The player opens the local copy, whose head it decrypts first.
        waitUntil(() -> {
            try {
                return boxType(path).equals("ftyp");
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });

        // After tv_confirm, the row tap is expected to mark the row rather than open the player:
        // the delete label then counts 1. The label is written with two no-break spaces, just as
        // the screen writes it.
        cached.findViewById(R.id.tv_confirm).performClick();
        idle();
        tap(cached, R.id.recWv_cached_manager, 0);
        assertTrue(texts(cached), texts(cached).contains("删除\u00a0\u00a0(1)"));
        cached.findViewById(R.id.tv_cached_manager_delete).performClick();
        // The file is removed off the main thread, so the test waits for it to disappear before
        // advancing the clock 3.1 s for delayed updates to run.
        waitUntil(() -> !new File(path).exists());
        idleFor(3100);
        // After the delete, the engine's status for the material reads 0 again, and the lecture
        // leaves the list.
        assertEquals(0, manager.getStatusByResource(app(), video));
        assertFalse(texts(cached), texts(cached).contains("第二讲"));
    }

    @Test
    public void aDownloadedPdfOpensItsDownloadedFile() throws Exception {
        Course course = course(signIn("13800000001", "abc123"), "c101");
        String path = download(course, material(materials(course), "m1013"), 3);

        CacheManagerActivity cache = Robolectric.buildActivity(CacheManagerActivity.class,
                CacheManagerActivity.createIntent(app())).setup().get();
        idle();
        tap(cache, R.id.recWv_cache_manager, 0);
        CachedManagerActivity cached = follow(cache, CachedManagerActivity.class);
        idleFor(100);
        tap(cached, R.id.recWv_cached_manager, 0);
        CourseParticularsActivity player = follow(cached, CourseParticularsActivity.class);
        // The player starts the PDF viewer only after some work of its own, so the test waits
        // until a started screen is there. peek leaves it in place for the get on the next line.
        waitUntil(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(player).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer must get the downloaded file's absolute path, not a remote address.
        assertEquals(new File(path).getAbsolutePath(), viewer.getStringExtra("pdf_path"));
    }

    @Test
    public void aRunningDownloadShowsItsProgressAndIsPausedAndResumed() throws Exception {
        Course course = course(signIn("13800000001", "abc123"), "c101");
        Robolectric.buildService(DownLoadService.class).create();
        DownloadManager manager = DownLoadService.getDownloadManager(app());
        // The held server serves m1011.epub and records each request's Range header. Its transfer
        // is expected to stay unfinished until release(), so the test can catch the download while
        // it runs.
        HeldFileServer slow = new HeldFileServer(true);
        try {
            Material book = material(materials(course), "m1011");
            book.downloadUrl = slow.url("m1011.epub");
            // The material is saved with the new address, so the app's own records point at the
            // held server.
            CourseDbUtils.saveMaterial(app(), book);
            String path = DownloadManager.getFilePath(course.url, book.downloadUrl, ".epub");
            manager.addTask(book.downloadUrl, path, book.materialId, course.courseId, 1);
            CacheManagerActivity cache = Robolectric.buildActivity(CacheManagerActivity.class,
                    CacheManagerActivity.createIntent(app())).setup().get();
            // Not started yet, the running downloads' row is greyed as paused; started, the row
            // bound again (a download that ends reloads the list) is not.
            waitUntil(() -> texts(cache).contains("已暂停"));
            manager.startFirstTask();
            waitUntil(() -> manager.getStatusByResource(app(), book) == 3);
            // A TaskEvent named onError with no task is posted. The assertions after it expect the
            // speed text in colorBlue, and the row no longer shows 已暂停.
            EventBus.getDefault().post(new TaskEvent(null, false, "onError"));
            idleFor(100);
            assertEquals(cache.getResources().getColor(R.color.colorBlue),
                    ((TextView) cache.findViewById(R.id.tv_caching_speed)).getCurrentTextColor());
            assertTrue(texts(cache), texts(cache).contains("第一讲 道路交通安全法概述") && !texts(cache).contains("已暂停"));
            waitUntil(() -> texts(cache).contains("正在缓存（1） | ") && texts(cache).contains("B/S"));
            // With no finished course, select-all takes the running downloads' row.
            cache.findViewById(R.id.tv_confirm).performClick();
            idle();
            // Select-all must mark one item, the running downloads' row. The second tv_confirm
            // leaves that mode, so the next row tap opens the running list.
            cache.findViewById(R.id.tv_cache_manager_select).performClick();
            idle();
            assertTrue(texts(cache), texts(cache).contains("删除\u00a0\u00a0(1)"));
            cache.findViewById(R.id.tv_confirm).performClick();
            idle();

            tap(cache, R.id.recWv_cache_manager, 0);
            CachingManagerActivity caching = follow(cache, CachingManagerActivity.class);
            // The size text reads downloaded KB out of 1.00MB total, and the speed is shown in B/S
            // while bytes arrive.
            waitUntil(() -> texts(caching).contains("KB/1.00MB") && texts(caching).contains("B/S"));
            // Tapping the running row is expected to pause it: the engine's status turns to 5, and
            // the row shows 暂停.
            tap(caching, R.id.recWv_caching_manager, 0);
            waitUntil(() -> manager.getStatusByResource(app(), book) == 5);
            idleFor(100);
            assertTrue(texts(caching), texts(caching).contains("暂停"));

            // Released, the held server can finish the transfer that the next tap resumes.
            slow.release();
            tap(caching, R.id.recWv_caching_manager, 0);
            waitUntil(() -> manager.getStatusByResource(app(), book) == 4);
            idleFor(100);
            // A finished download leaves the running list.
            assertFalse(texts(caching), texts(caching).contains("第一讲"));
            // The second request must resume from a non-zero offset: the pattern takes
            // bytes=65536- but rejects bytes=0- and bytes=065536-. The whole file must still match
            // what was served byte for byte.
            assertTrue(slow.ranges.toString(), slow.ranges.get(1).matches("bytes=[1-9][0-9]*-"));
            assertArrayEquals(slow.bytes, Files.readAllBytes(new File(path).toPath()));
        } finally {
            // Stops the held server even when an assertion fails, so no server is left running
            // into the next test.
            slow.stop();
        }
    }
}
