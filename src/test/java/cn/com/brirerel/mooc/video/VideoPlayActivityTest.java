/*
 * Drives the video play-list screen end to end through the inherited CourseScreens helpers. It
 * logs in, fetches course c101's detail through MoocApi, and turns the MEDIA materials into
 * PlayItems. It then starts the screen on the first one and waits for playback. Next it downloads
 * that video through VideoDownloadService, checks the stored file, reopens the screen, and deletes
 * the file through the list's delete button.
 */
package cn.com.brirerel.mooc.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.course.CourseScreens;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseBundle;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.service.VideoDownloadService;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.FileCrypto;
import cn.com.brirerel.mooc.util.FileMd5Checker;
import cn.com.brirerel.mooc.util.MoocApi;
import io.vov.vitamio.widget.VideoView;

/**
 * The play-list video screen, as the other-version course screens start it (none of this version
 * does): the course's videos as PlayItems, the one to start with.
 */
public class VideoPlayActivityTest extends CourseScreens {

    /**
     * Turns the callback call into a blocking one. It waits until onProgress, onError or onSuccess
     * stores a value, then casts that value. A progress code or an error also ends the wait, and
     * the cast then throws ClassCastException.
     */
    static CourseBundle detail(Course course) throws InterruptedException {
        AtomicReference<Object> got = new AtomicReference<>();
        MoocApi.getCourseDetail(HJApplication.getAppContext(), course, new ResultCallback() {
            public void onStart() {
            }

            public void onProgress(int code) {
                got.set(code);
            }

            public void onError(Exception e) {
                got.set(e);
            }

            public void onResponse(Object response) {
            }

            public void onSuccess(Object detail) {
                got.set(detail);
            }
        });
        waitUntil(() -> got.get() != null);
        return (CourseBundle) got.get();
    }

    @Test
    public void theVideoListPlaysAndAVideoIsDownloadedAndDeleted() throws Exception {
        // Each media source reports a duration of 1,200,000 ms and no prepare delay, so the
        // VideoView can reach the playing state without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1200000, 0));
        login("13800000001", "abc123");
        Course course = course("c101");
        ArrayList<PlayItem> videos = new ArrayList<>();
        Material first = null;
        for (Material material : detail(course).materials) {
            if (material.materialType == MaterialTypes.MaterialType.MEDIA) {
                PlayItem item = new PlayItem(material.url, material.downloadUrl, course.courseName, material.name, course.url);
                item.type = 2;
                item.setMaterialId(material.materialId);
                videos.add(item);
                // The first MEDIA material is kept, matching videos.get(0), and is passed as the
                // material to start with.
                first = first == null ? material : first;
            }
        }
        Intent intent = VideoPlayActivity.newIntent(HJApplication.getAppContext(), videos, videos.get(0).url, first);
        VideoPlayActivity screen = closedAfter(Robolectric.buildActivity(VideoPlayActivity.class, intent)).setup().get();
        // The screen opens a dialog on start, and playback begins only after it is confirmed.
        answerDialog(string(R.string.str_confirm));
        VideoView video = (VideoView) screen.findViewById(R.id.vv_video);
        waitUntil(video::isPlaying);
        // A material title from the course data shows up in the screen's list.
        assertTrue(texts(screen).contains("第二讲 驾驶人的义务"));

        // Download on mobile data, as the user confirms: the service fetches the video into the
        // screen's video folder, its head encrypted.
        screen.findViewById(R.id.iv_video_item_download).performClick();
        idle();
        answerDialog(string(R.string.str_confirm));
        // Robolectric does not run a started service by itself, so the test takes the screen's
        // Intent and creates and starts the service with start id 1.
        Intent download = startedService(screen, VideoDownloadService.class);
        Robolectric.buildService(VideoDownloadService.class, download).create().startCommand(0, 1);
        // The file name is the MD5 of the video URL plus ".mp4", so the reopened screen finds the
        // same file.
        File file = new File(Constants.VIDEO_DIR + FileMd5Checker.computeMd5(videos.get(0).videoUrl) + ".mp4");
        // The file exists before its head is encrypted, so the wait also requires the marker.
        waitUntil(() -> file.exists() && FileCrypto.hasMarker(file.getPath()));
        // Only the head is changed, as the screen decrypts only the head to play it.
        assertEquals(0, Files.readAllBytes(file.toPath())[4096]);
        // Opened again, the screen plays the downloaded file without asking about mobile data.
        VideoPlayActivity again = closedAfter(Robolectric.buildActivity(VideoPlayActivity.class, intent)).setup().get();
        waitUntil(((VideoView) again.findViewById(R.id.vv_video))::isPlaying);
        // The delete button is looked up on the first screen, where it is visible now that the
        // file exists.
        View delete = screen.findViewById(R.id.iv_video_item_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        idle();
        answerDialog(string(R.string.str_confirm));
        // After the confirm, the file is gone and the success text is shown.
        assertFalse(file.exists());
        assertTrue(texts(screen).contains(string(R.string.str_delete_success)));
    }
}
