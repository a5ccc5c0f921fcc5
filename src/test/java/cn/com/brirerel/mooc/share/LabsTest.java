/*
 * Exercises each group of buttons on the labs screen. openLabs() launches LabsCenterActivity.
 * tapLabs() clears the started-activity queue, taps a labelled button and returns the one screen
 * it launched, which opens() compares with an expected class. Tests then open those screens
 * themselves to follow a flow further: sharing, QQ binding, screen recording through a
 * RecordService bound by hand, the dialog pickers, and the search and tag data buttons. openLabs()
 * must run before tapLabs(), because both use the labs field.
 */
package cn.com.brirerel.mooc.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.UserTest;
import cn.com.brirerel.mooc.audio.activity.MusicActivity;
import cn.com.brirerel.mooc.cart.CourseCartActivity;
import cn.com.brirerel.mooc.exam.ExamineDetailActivity;
import cn.com.brirerel.mooc.message.MessageActivity;
import cn.com.brirerel.mooc.message.RatingStarActivity;
import cn.com.brirerel.mooc.pattern.app.PatternLockActivity;
import cn.com.brirerel.mooc.pdfdreader.PDFViewActivity;
import cn.com.brirerel.mooc.record.RecordScreenActivity;
import cn.com.brirerel.mooc.record.RecordService;
import cn.com.brirerel.mooc.search.SearchHistory;
import cn.com.brirerel.mooc.tag.bean.SearchBean;
import cn.com.brirerel.mooc.tag.TagDao;

/** The labs screen of the Me tab: one test per group of its buttons. */
public class LabsTest extends UserTest {

    /**
     * Set by openLabs(); null until then.
     */
    private LabsCenterActivity labs;

    private void openLabs() {
        labs = open(LabsCenterActivity.class, LabsCenterActivity.createIntent(HJApplication.getAppContext()));
    }

    /** Taps the labs button; returns the one screen it started, or null. */
    private Intent tapLabs(String button) {
        // Forgets the screens started before.
        while (shadowOf(labs).getNextStartedActivity() != null) {
        }
        // Because the queue was emptied first, the next read returns this tap's screen; a second
        // non-null read fails the test.
        tap(labs, button);
        Intent started = shadowOf(labs).getNextStartedActivity();
        assertNull(button + " started a second screen", shadowOf(labs).getNextStartedActivity());
        return started;
    }

    private void opens(String button, Class<? extends Activity> screen) {
        // When the button starts nothing, tapLabs() returns null and this line throws a
        // NullPointerException instead of failing the assertion.
        assertEquals(screen.getName(), tapLabs(button).getComponent().getClassName());
    }

    @Test
    public void theFileButtonsEncryptAndDecryptTheTestVideo() throws Exception {
        // 5000 bytes of a varying pattern, byte (i * 31) wrapped to 8 bits, e.g. i = 9 gives 279 −
        // 256 = 23; a non-constant pattern lets the comparison notice any changed byte.
        byte[] video = new byte[5000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        File file = new File(Environment.getExternalStorageDirectory(), "test.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), video);
        openLabs();
        // Encryption rewrites test.mp4 in place, while decryption writes its output to test2.mp4
        // beside it, which is why the two checks read different files.
        tapLabs("加密文件");
        assertFalse(Arrays.equals(video, Files.readAllBytes(file.toPath())));
        tapLabs("解密文件");
        assertArrayEquals(video, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "test2.mp4").toPath()));
    }

    @Test
    public void theScreenButtonsOpenOneScreenEach() {
        openLabs();
        opens("手势密码", PatternLockActivity.class);
        opens("打开PDF", PDFViewActivity.class);
        opens("音乐播放界面", MusicActivity.class);
        opens("消息", MessageActivity.class);
        opens("已购课程", CourseCartActivity.class);
        opens("考试详情", ExamineDetailActivity.class);
        // The QQ support button launches an ACTION_VIEW intent rather than an app screen, so its
        // data URI is checked for the uin parameter.
        Intent qq = tapLabs("QQ客服");
        assertEquals(Intent.ACTION_VIEW, qq.getAction());
        assertTrue(qq.getDataString().contains("uin=12345678"));

        opens("评分", RatingStarActivity.class);
        // The rating screen is built directly, because tapLabs() only records the intent without
        // running the activity.
        RatingStarActivity stars = open(RatingStarActivity.class, RatingStarActivity.createIntent(labs));
        cn.com.brirerel.mooc.view.RatingBar bar = stars.findViewById(R.id.ratingbar);
        // One pixel inside the right edge of child 3, the fourth star, so the touch selects four
        // stars and the toast reports 4.0.
        float x = bar.getChildAt(3).getRight() - 1;
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals("the fill star is4.0", toast());
    }

    @Test
    public void shareBindAndThirdPartyLoginReportTheUnavailableService() throws Exception {
        openLabs();
        Intent share = tapLabs("分享");
        BottomShareActivity sheet = open(BottomShareActivity.class, share);
        // The sheet starts OtherShareActivity, which toasts the share-failed string and finishes
        // itself.
        tap(sheet, "新浪微博");
        Intent sending = shadowOf(sheet).getNextStartedActivity();
        OtherShareActivity sender = open(OtherShareActivity.class, sending);
        idle();
        assertEquals(sender.getString(R.string.str_share_failed), toast());
        assertTrue(sender.isFinishing());

        Intent bind = tapLabs("绑定QQ");
        OtherBindActivity binding = open(OtherBindActivity.class, bind);
        // Non-breaking spaces in the screen's text become plain spaces before the prefix check;
        // the first argument prints the actual text if the check fails.
        assertTrue(texts(binding), texts(binding).replace('\u00a0', ' ').startsWith("绑定QQ | 帮你快速添加QQ好友 | 已有  10  人绑定QQ | 立即绑定"));
        tap(binding, "立即绑定");
        // The bind button starts the login screen for a result, passing logintype qq; that login
        // then toasts the authorise-failed string and finishes.
        Intent login = shadowOf(binding).getNextStartedActivityForResult().intent;
        assertEquals("qq", login.getStringExtra("logintype"));
        OtherLoginActivity loggingIn = open(OtherLoginActivity.class, login);
        idle();
        assertEquals(loggingIn.getString(R.string.str_authorize_failed), toast());
        assertTrue(loggingIn.isFinishing());
        binding.findViewById(R.id.iv_toolbar_back).performClick();
        assertTrue(binding.isFinishing());

        assertEquals("weixin", tapLabs("微信登录").getStringExtra("logintype"));
        assertEquals("sina", tapLabs("新浪微博登录").getStringExtra("logintype"));
    }

    @Test
    public void screenRecordingStartsAndStopsThroughTheRecordService() {
        Application app = (Application) HJApplication.getAppContext();
        RecordService service = Robolectric.buildService(RecordService.class).create().get();
        // bindService from the recording screen is answered with this very service's binder, so
        // isRecording() below reflects what the screen's buttons do.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecordService.class),
                service.onBind(new Intent(app, RecordService.class)));
        // Audio permission and mounted external storage are both set up before the screen opens;
        // the record directory checked below lives on that storage.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openLabs();
        Intent started = tapLabs("录屏");
        RecordScreenActivity record = open(RecordScreenActivity.class, started);
        idle();
        tap(record, "开始录屏");
        Intent capture = shadowOf(record).getNextStartedActivityForResult().intent;
        // Answers the screen-capture request as if the user allowed it, handing back the
        // projection built by grantedProjection().
        shadowOf(record).receiveResult(capture, Activity.RESULT_OK, grantedProjection());
        idle();
        assertTrue(service.isRecording());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "cn.com.brirerel.mooc/record").isDirectory());
        tap(record, "停止录屏");
        assertFalse(service.isRecording());
        assertTrue(texts(record).contains("开始录屏"));
    }

    /** What the system's capture dialog hands back when the user allows it: a projection token. */
    private static Intent grantedProjection() {
        // The Binder carries a dynamic proxy as its local IMediaProjection, so an in-process
        // lookup under the Stub descriptor finds it. asBinder returns the token, boolean methods
        // return true, int methods return 0 and all other methods return null.
        Binder token = new Binder();
        token.attachInterface((IMediaProjection) Proxy.newProxyInstance(LabsTest.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> method.getName().equals("asBinder") ? token
                        : method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 0 : null),
                IMediaProjection.Stub.DESCRIPTOR);
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    @Test
    public void thePickerButtonsShowOnePickerEach() {
        openLabs();
        tapLabs("日期选择");
        // ShadowDialog keeps every dialog shown during the test, so the count is cumulative: 1
        // here, 2 after the second picker.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ListView years = first(dialog(), ListView.class);
        assertEquals("1920年", years.getAdapter().getItem(0));
        pick("2000年", "05月");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        tapLabs("工作年限选择");
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        ListView options = first(dialog(), ListView.class);
        // The work-years picker lists 10 options and starts with position 6 checked.
        assertEquals(10, options.getCount());
        assertEquals(6, options.getCheckedItemPosition());
        pick("10+");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theDataButtonsKeepSearchesAndLoadTags() throws Exception {
        logIn("13800000001", "abc123");
        openLabs();
        tapLabs("添加搜索记录");
        List<SearchBean> searches = SearchHistory.getCourseSearches(labs);
        assertEquals(1, searches.size());
        assertTrue(searches.get(0).keyword.startsWith("关键字"));
        tapLabs("加载课程标签");
        // Tag loading finishes asynchronously, so the test waits for a log line under the screen's
        // class tag containing the given text, then checks that the named tag is absent from the
        // local child tags.
        waitUntil(() -> ShadowLog.getLogsForTag("LabsCenterActivity").stream().anyMatch(log -> log.msg.contains("法律法规")));
        assertTrue(TagDao.getLocalChildTags().stream().noneMatch(tag -> tag.tagName.equals("道路交通法")));
    }
}
