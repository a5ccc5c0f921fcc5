/*
 * Drives the course screen through a logged-in user's actions against the stub server, then checks
 * what the screen shows and what the server (through CourseState) or the course database recorded.
 * Each test logs in, opens a course with open or openScreen from CourseScreens, taps rows, bars
 * and dialog buttons, and polls with waitUntil until the expected toast, text or record appears.
 * CourseScreens restarts the server before each test and destroys every screen it opened
 * afterwards, so purchases, comments and saved positions do not leak between tests. Media tests
 * first install a ShadowMediaPlayer info provider so every stream has a fixed length, and the
 * video tests share playVideo.
 */
package cn.com.brirerel.mooc.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.audio.framework.MusicService;
import cn.com.brirerel.mooc.imagebrowser.ImageBrowserActivity;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.pdfdreader.PDFViewActivity;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.share.BottomCommentActivity;
import cn.com.brirerel.mooc.share.BottomShareActivity;
import cn.com.brirerel.mooc.share.OtherShareActivity;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.sync.MaterialSyncRecord;
import io.vov.vitamio.widget.VideoView;
import server.CourseState;

/** The course screen as a course row opens it (flag 99), against the stub server. */
public class CourseDetailTest extends CourseScreens {

    @Test
    public void theCourseOpensWithItsCatalogueDetailsAndComments() throws Exception {
        login("13800000001", "abc123");
        CourseParticularsActivity screen = open("c101");
        String shown = texts(screen);
        assertTrue(shown, shown.contains("第二讲 驾驶人的义务 | 20:00"));
        assertTrue(shown, shown.contains("法规基础练习"));
        assertTrue(shown, shown.contains("李华 | 讲解清楚，案例实用。"));
        assertTrue(shown, shown.contains("开始学习"));
        // Opening a course is expected to put it first in the user's viewing history on the
        // server.
        assertEquals("c101", CourseState.history(server, "13800000001").get(0));
    }

    @Test
    public void aPaidCourseIsBoughtWithEnoughPointsAndRefusedWithTooFew() throws Exception {
        // This user is expected to hold 40 points against the course's 60, so the purchase is
        // refused and neither the score nor the bought flag changes.
        login("13800000002", "test456");
        CourseParticularsActivity screen = open("c103");
        assertTrue(texts(screen).contains("60积分"));
        // The action bar reacts to touch events, so touch is used rather than performClick; the
        // confirm dialog must be showing before answerDialog looks up its button.
        touch(screen.findViewById(R.id.ll_coursedetaill_action));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        answerDialog(string(R.string.str_buy));
        waitUntil(() -> string(R.string.str_score_unenough).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("40", CourseState.score(server, "13800000002"));
        assertFalse(CourseState.bought(server, "13800000002", "c103"));
    }

    @Test
    public void aPaidCourseIsBoughtWithThePointsItCosts() throws Exception {
        login("13800000001", "abc123");
        CourseParticularsActivity screen = open("c103");
        touch(screen.findViewById(R.id.ll_coursedetaill_action));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        answerDialog(string(R.string.str_buy));
        waitUntil(() -> string(R.string.str_buy_success).equals(ShadowToast.getTextOfLatestToast()));
        // A remaining balance of 60 after paying 60 means this user started with 120 points.
        assertEquals("60", CourseState.score(server, "13800000001"));
        assertTrue(CourseState.bought(server, "13800000001", "c103"));
        waitUntil(() -> texts(screen).contains("开始学习"));
    }

    @Test
    public void aFreeCourseIsJoined() throws Exception {
        login("13900000003", "pass789");
        CourseParticularsActivity screen = open("c101");
        touch(screen.findViewById(R.id.ll_coursedetaill_action));
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        answerDialog(string(R.string.str_sure));
        waitUntil(() -> string(R.string.str_join_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(CourseState.bought(server, "13900000003", "c101"));
        // Joining a free course leaves this user's score at "0".
        assertEquals("0", CourseState.score(server, "13900000003"));
        waitUntil(() -> texts(screen).contains("开始学习"));
    }

    @Test
    public void theCourseIsCollectedAndUncollected() throws Exception {
        login("13800000001", "abc123");
        CourseParticularsActivity screen = open("c101");
        screen.findViewById(R.id.ll_coursedetial_collection).performClick();
        waitUntil(() -> string(R.string.str_collect_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("c101", CourseState.collections(server, "13800000001").get(0));
        // A second click on the same bar undoes the collection, so the bar toggles between the two
        // server calls.
        screen.findViewById(R.id.ll_coursedetial_collection).performClick();
        waitUntil(() -> string(R.string.str_collect_cancel_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CourseState.collections(server, "13800000001").contains("c101"));
    }

    @Test
    public void aCommentIsWrittenWithStarsAndTextAndDeletedByItsAuthor() throws Exception {
        login("13800000001", "abc123");
        CourseParticularsActivity screen = open("c101");
        screen.findViewById(R.id.tv_courseparticular_bottom_comment).performClick();
        // The intent is only peeked, not taken, so it can be handed back later together with the
        // comment screen's result.
        Intent started = shadowOf(screen).peekNextStartedActivityForResult().intent;
        BottomCommentActivity comment = follow(screen, BottomCommentActivity.class);
        comment.findViewById(R.id.tv_comment_submit).performClick();
        idle();
        // Submitting with no text is expected to give the empty-content toast and leave the
        // comment screen open.
        assertEquals(string(R.string.str_empty_content), ShadowToast.getTextOfLatestToast());
        ViewGroup stars = (ViewGroup) comment.findViewById(R.id.rb_comment);
        // The touch lands 1 px inside the right edge of child 3, the fourth star, giving a rating
        // of 4, which the server then stores as "案例很实用 4".
        touch(stars, stars.getChildAt(3).getRight() - 1);
        ((TextView) comment.findViewById(R.id.et_comment)).setText("案例很实用");
        comment.findViewById(R.id.tv_comment_submit).performClick();
        waitUntil(comment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        // The server lists a course's comments newest first, each as its text followed by its star
        // count.
        assertEquals("案例很实用 4", CourseState.comments(server, "c101").get(0));

        // Robolectric does not return the finished activity's result on its own, so it is
        // delivered here; the screen then reloads its comments.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
        waitUntil(() -> texts(screen).contains("张明 | 案例很实用"));
        // The other user's comment is expected to have its delete icon invisible, while the row
        // written by this user (shown as 张明) keeps a clickable one.
        View others = (View) find(screen.getWindow().getDecorView(), "讲解清楚，案例实用。").getParent();
        assertEquals(View.INVISIBLE, others.findViewById(R.id.iv_comment_delete).getVisibility());
        View row = find(screen.getWindow().getDecorView(), "案例很实用");
        ((View) row.getParent()).findViewById(R.id.iv_comment_delete).performClick();
        waitUntil(() -> !texts(screen).contains("案例很实用"));
        // With the new comment deleted, the older 5-star comment is first again.
        assertEquals("讲解清楚，案例实用。 5", CourseState.comments(server, "c101").get(0));
    }

    @Test
    public void theCourseIsSharedThroughTheShareSheet() throws Exception {
        login("13800000001", "abc123");
        CourseParticularsActivity screen = open("c101");
        touch(screen.findViewById(R.id.ll_coursedetial_share));
        BottomShareActivity sheet = follow(screen, BottomShareActivity.class);
        GridView grid = (GridView) sheet.findViewById(R.id.gv_share);
        // The first grid item is expected to start a share of type "sina" carrying the course
        // title.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent share = shadowOf(sheet).getNextStartedActivity();
        assertEquals("sina", share.getStringExtra("sharetype"));
        assertEquals("道路交通安全法规", share.getStringExtra("sharetitle"));
        // Robolectric records the started activity without launching it, so the share screen is
        // built from that intent by hand.
        OtherShareActivity sharing = Robolectric.buildActivity(OtherShareActivity.class, share).setup().get();
        idle();
        // No sharing service is reachable here: the app says the share failed and closes.
        assertEquals(string(R.string.str_share_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(sharing.isFinishing());
    }

    /** Plays the course's video material "第二讲 驾驶人的义务" on mobile data, as the user confirms. */
    static VideoView playVideo(CourseParticularsActivity screen) throws InterruptedException {
        // Tapping a video row asks for confirmation before playing on mobile data; confirming
        // starts playback, and the wait ends once the VideoView reports playing.
        tapRow(screen, "第二讲 驾驶人的义务");
        answerDialog(string(R.string.str_confirm));
        VideoView video = (VideoView) screen.findViewById(R.id.vv_video);
        waitUntil(video::isPlaying);
        return video;
    }

    @Test
    public void aVideoPlaysWithItsControlsSavesItsPositionAndResumesThere() throws Exception {
        // Every stream is 20 minutes long; the player stalls to buffer right after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // 1,200,000 ms is the 20-minute length; the underrun starts 100 ms in and lasts 200
            // ms.
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1200000, 0);
            info.scheduleBufferUnderrunAtOffset(100, 200);
            return info;
        });
        login("13800000001", "abc123");
        ActivityController<CourseParticularsActivity> controller = openScreen("c101");
        CourseParticularsActivity screen = controller.get();
        VideoView video = playVideo(screen);
        TextView speed = (TextView) screen.findViewById(R.id.tv_speed);
        speed.performClick();
        // A single click on the speed control is expected to show 1.5X.
        assertEquals("1.5X", speed.getText().toString());
        screen.findViewById(R.id.iv_controller_fullscreen).performClick();
        // The fullscreen button requests landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // The position is saved to the course database every 2 s while the video plays.
        long saved = 0;
        // Each round advances the looper 500 ms and waits 200 ms of real time before reading the
        // record; it stops after 50 rounds or once at least 3000 ms are saved.
        for (int i = 0; i < 50 && saved < 3000; i++) {
            idleFor(500);
            Thread.sleep(200);
            MaterialSyncRecord record = CourseDbUtils.getSynchronizeRecord(screen, "m1012");
            // A missing record or position counts as 0, so the loop keeps polling.
            saved = record == null || record.watchedTime == null ? 0 : Long.parseLong(record.watchedTime);
        }
        assertTrue(saved >= 3000);
        // The position is read only after the screen is torn down, so it is the last value written
        // for material m1012.
        controller.pause().stop().destroy();
        long left = Long.parseLong(CourseDbUtils.getSynchronizeRecord(screen, "m1012").watchedTime);

        // The second screen is also registered with CourseScreens and is closed when the test
        // ends.
        CourseParticularsActivity again = open("c101");
        VideoView resumed = playVideo(again);
        // The buffering ends 300 ms in; the player is then sent to where the user left (3 s or more
        // in, where 1 s of playing from the start would not reach).
        for (int i = 0; i < 10; i++) {
            // 10 rounds of 100 ms advance the looper 1 s in all.
            idleFor(100);
        }
        // On failure the message shows both the current and the saved position.
        assertTrue(resumed.getCurrentPosition() + " " + left, resumed.getCurrentPosition() >= left);
    }

    @Test
    public void aPdfMaterialIsFetchedAndOpenedInTheViewer() throws Exception {
        login("13800000001", "abc123");
        CourseParticularsActivity screen = open("c101");
        tapRow(screen, "第三讲 事故处理");
        // The viewer is started only after the material has been fetched, so the test polls until
        // a started activity appears.
        waitUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(PDFViewActivity.class.getName(), viewer.getComponent().getClassName());
        // Robolectric has no PDF renderer, so the viewer is not created: the file it is given is checked.
        File file = new File(viewer.getStringExtra("pdf_path"));
        assertTrue(file.getPath().startsWith(Constants.DOCUMENT_CACHE_DIR));
        // The first bytes read as ASCII must be the PDF header, which shows real file content was
        // written.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII).startsWith("%PDF"));
        // The viewer also receives the Material itself, identified here by its id m1013.
        assertEquals("m1013", ((Material) viewer.getSerializableExtra("pdf_material")).materialId);
    }

    @Test
    public void aPptMaterialShowsItsPagePictures() throws Exception {
        // The material is added on the server before login, and two one-byte page files are placed
        // in the app's download folder under external storage.
        CourseState.addMaterial(server, "c101", "m1014", "第四讲 事故图解", "4");
        File pictures = new File(Environment.getExternalStorageDirectory(), "cn.com.brirerel.mooc/download");
        pictures.mkdirs();
        Files.write(new File(pictures, "page1.jpg").toPath(), new byte[] {1});
        Files.write(new File(pictures, "page2.jpg").toPath(), new byte[] {2});
        login("13800000001", "abc123");
        CourseParticularsActivity screen = open("c101");
        tapRow(screen, "第四讲 事故图解");
        ImageBrowserActivity browser = follow(screen, ImageBrowserActivity.class);
        // The browser's text is expected to start with the title, two spaces, then page 1 of 2.
        assertTrue(texts(browser), texts(browser).startsWith("第四讲 事故图解  1/2"));
    }

    @Test
    public void anAudioMaterialPlaysThroughTheMusicService() throws Exception {
        // 600,000 ms makes each stream 10:00 long, the total the screen is expected to show.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        login("13800000002", "test456");
        CourseParticularsActivity screen = open("c102");
        tapRow(screen, "第一讲 车辆构造");
        Intent start = startedService(screen, MusicService.class);
        // Robolectric records the service start without running it, so the service is built from
        // that intent, created and sent one start command.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class, start).create().startCommand(0, 1);
        idleFor(2500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_audio_content).getVisibility());
        waitUntil(() -> "10:00".equals(((TextView) screen.findViewById(R.id.tv_time_all)).getText().toString()));
        // The time left counts down while the service plays.
        idleFor(3000);
        // 10:00 minus 09:57 to 09:55 allows 3 to 5 s of playing to have counted down.
        assertTrue(((TextView) screen.findViewById(R.id.tv_time_sheng)).getText().toString().matches("09:5[5-7]"));
        // The service is destroyed here because the teardown in CourseScreens closes only
        // activities.
        service.destroy();
    }

    @Test
    public void aMaterialOfACourseNotBoughtOffersTheCourseInstead() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        login("13800000002", "test456");
        CourseParticularsActivity screen = open("c103");
        tapRow(screen, "第一讲 防御性驾驶");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The prompt is formatted with 40 and 60, the buying user's points and the course's price
        // from the earlier buying tests.
        String prompt = HJApplication.getAppContext().getString(R.string.str_buy_prompt, "40", "60");
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), prompt));
        // The tapped material must not start playing while the course is unpaid.
        assertFalse(((VideoView) screen.findViewById(R.id.vv_video)).isPlaying());
    }

    @Test
    public void aFinishedVideoSavesItsEndAndTheNextVideoOfTheCoursePlays() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // A second video material is added to c101 so there is a next one to play.
        CourseState.addMaterial(server, "c101", "m1015", "第五讲 案例视频", "2");
        login("13800000001", "abc123");
        CourseParticularsActivity screen = open("c101");
        VideoView video = playVideo(screen);
        // 60 rounds of 100 ms advance the looper 6 s, past the end of the 5 s stream.
        for (int i = 0; i < 60; i++) {
            idleFor(100);
        }
        // A finished video saves its full length, 5000 ms, as the watched time.
        assertEquals("5000", CourseDbUtils.getSynchronizeRecord(screen, "m1012").watchedTime);
        // The player is still playing because it has moved on to the next material.
        assertTrue(video.isPlaying());
        // The catalogue marks the material now playing.
        TextView next = (TextView) find(screen.getWindow().getDecorView(), "第五讲 案例视频");
        // The next material's row is drawn in the colorTextIndi color.
        assertEquals(screen.getResources().getColor(R.color.colorTextIndi), next.getCurrentTextColor());
    }
}
