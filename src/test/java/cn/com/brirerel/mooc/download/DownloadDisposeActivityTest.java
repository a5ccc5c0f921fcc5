/*
 * Checks that materials chosen from the course screen go through DownloadDisposeActivity and are
 * downloaded one after another, each stored in the form the asserts expect. An Events subscriber
 * on the default EventBus collects event strings in order. It is registered before the course
 * screen starts and unregistered in finally. Materials are read from CourseDbUtils once the course
 * screen has filled the database, and the download service is created before anything starts a
 * download.
 */
package cn.com.brirerel.mooc.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.FileCrypto;
import cn.com.brirerel.mooc.util.FileMd5Checker;

public class DownloadDisposeActivityTest extends SignedInTest {

    @Test
    public void theChosenMaterialsOfACourseAreDownloadedOneByOne() throws Exception {
        // signIn and course come from SignedInTest, and c101 is the course with three materials.
        Course course = course(signIn("13800000001", "abc123"), "c101");
        Robolectric.buildService(DownLoadService.class).create();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            CourseParticularsActivity screen = Robolectric.buildActivity(CourseParticularsActivity.class,
                    CourseParticularsActivity.createIntent(app(), course, null, 99)).setup().get();
            // The database holds c101's three materials only after the course screen has loaded
            // them.
            waitUntil(() -> CourseDbUtils.getMaterialsByCourse(app(), "c101").size() == 3);
            View download = screen.findViewById(R.id.ll_coursedetial_download);
            // A raw down and up are dispatched instead of performClick, so the view's own touch
            // handling starts the panel.
            download.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            download.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            ActivityController<DownloadDisposeActivity> shown = Robolectric.buildActivity(DownloadDisposeActivity.class,
                    shadowOf(screen).getNextStartedActivity()).setup();
            DownloadDisposeActivity panel = shown.get();
            idle();
            // texts(panel) doubles as the failure message, showing the panel's text when the
            // expected rows are missing.
            assertTrue(texts(panel), texts(panel).contains("第一讲 道路交通安全法概述 | 1.9KB | 第二讲 驾驶人的义务 | 16.0KB"));

            RecyclerView list = panel.findViewById(R.id.recVw_download_dispose);
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            idle();
            // After one row is clicked, the estimate shows 1.90KB and the button counts 1. The
            // space before the count is made of two non-breaking spaces.
            assertTrue(texts(panel), texts(panel).contains("预计新添加1.90KB") && texts(panel).contains("下载\u00a0\u00a0(1)"));
            // The choice stays when the panel is paused and shown again.
            shown.pause().resume();
            idle();
            assertTrue(texts(panel), texts(panel).contains("预计新添加1.90KB") && texts(panel).contains("下载\u00a0\u00a0(1)"));
            panel.findViewById(R.id.tv_download_dispose_select).performClick();
            idle();
            // Select all brings the total for the three files to 18.50KB.
            assertTrue(texts(panel), texts(panel).contains("预计新添加18.50KB") && texts(panel).contains("取消全选 | 下载\u00a0\u00a0(3)"));

            panel.findViewById(R.id.tv_download_dispose_download).performClick();
            idleFor(200);
            // The panel has finished within 200 ms of the download click.
            assertTrue(panel.isFinishing());
            // The last material's success ends the wait. Only start and success events are then
            // kept, so the order check shows that each download starts after the previous one
            // succeeded.
            waitUntil(() -> events.seen.contains("onSuccess m1013"));
            List<String> order = new ArrayList<>();
            for (String event : events.seen) {
                if (event.startsWith("onStart") || event.startsWith("onSuccess")) {
                    order.add(event);
                }
            }
            assertEquals(Arrays.asList("onStart m1011", "onSuccess m1011", "onStart m1012", "onSuccess m1012",
                    "onStart m1013", "onSuccess m1013"), order);

            List<Material> materials = CourseDbUtils.getMaterialsByCourse(app(), "c101");
            // Materials are taken by database position as book, video and pdf.
            Material book = materials.get(0);
            Material video = materials.get(1);
            Material pdf = materials.get(2);
            // The book is checked at the file path with a .epub extension and the pdf at the task
            // path, each against its own md5.
            assertTrue(FileMd5Checker.checkMd5(new File(DownloadManager.getFilePath(course.url, book.downloadUrl, ".epub")), book.md5));
            assertTrue(FileMd5Checker.checkMd5(new File(DownloadManager.getTaskFilePath(course.url, pdf.downloadUrl)), pdf.md5));
            // A video is kept with its head encrypted and the marker appended.
            String videoPath = DownloadManager.getTaskFilePath(course.url, video.downloadUrl);
            assertTrue(FileCrypto.hasMarker(videoPath));
            // The stored video's length must equal exactly 16384 plus 36 plus the marker's length.
            assertEquals(16384 + 36 + FileCrypto.marker.length(), new File(videoPath).length());
        } finally {
            // Runs even when an assertion fails, so the subscriber gets no events from later
            // tests.
            EventBus.getDefault().unregister(events);
        }
    }
}
