package cn.com.brirerel.mooc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.brirerel.mooc.scheduler.TaskScheduler;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import okhttp3.Dispatcher;
import com.tencent.bugly.crashreport.CrashReport;
import server.Server;

/**
 * Base of the app's screen tests: the stub server runs on a free port of this machine and the app
 * is pointed at it; helpers let the main looper and the server answer and follow started screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static Server server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Server.start(0);
        Constants.SERVER_URL = server.url();
        Constants.UPDATE_SERVER_URL = server.url();
        // Bugly would report to its own service, which this machine can't reach.
        CrashReport.setServerUrl(server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Each test gets a new app with empty files; these statics hold databases and stores of the
     * app before it, so they are dropped after each test.
     */
    private static final String[] APP_STATICS = {
            "search.SearchHistory#dbManager", "search.SearchDbManager#instance",
            "storage.DatabaseHelper#instance", "storage.CourseDbUtils#dbHelper",
            "storage.BookmarkDao#instance", "sync.SyncManager#instance",
            "tag.repository.TagRepository#databaseManager", "tag.TagDatabase#instance",
            "tag.TagDao#database", "tag.manager.DatabaseManager#instance",
            "password.PasswordDao#manager", "password.PasswordDbManager#instance",
            "download.library.DownLoadService#downloadManager", "util.DialogUtils#currentDialog",
            "util.ToastUtil#instance", "exam.cache.ExamCardDao#instance", "scheduler.TaskScheduler#instance"};

    @After
    public void forgetTheAppBefore() throws Exception {
        // The app's timer would run its jobs on and read this app's token into the next test's
        // app; a last job of its own stops it after the one it may be running.
        Field timerField = TaskScheduler.class.getDeclaredField("timer");
        timerField.setAccessible(true);
        Timer timer = (Timer) timerField.get(TaskScheduler.getInstance());
        CountDownLatch stopped = new CountDownLatch(1);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                stopped.countDown();
            }
        }, 0);
        stopped.await();
        // Requests still open would answer into the next test's app.
        Dispatcher dispatcher = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        dispatcher.cancelAll();
        for (int i = 0; i < 250 && dispatcher.runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        for (String name : APP_STATICS) {
            String[] parts = name.split("#");
            Field field = Class.forName("cn.com.brirerel.mooc." + parts[0]).getDeclaredField(parts[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        AppUtils.refreshCache();
        // FileProvider keeps the roots it read, in the external storage of the test before.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until done holds, while the server answers on its own threads. */
    protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("the app did not get there in 30 s");
    }

    /** The screen that from started last, created and shown as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The texts a user sees on the screen, in layout order. */
    protected static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.length() > 0) {
                out.append(text).append(" | ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Prints a screen the way the start command shows it. */
    protected static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity));
    }
}
