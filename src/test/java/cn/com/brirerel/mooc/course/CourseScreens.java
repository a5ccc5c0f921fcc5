package cn.com.brirerel.mooc.course;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.com.brirerel.mooc.AppTest;
import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.UserApi;

/**
 * Base of the tests that start at the course screen: a user logged in through the server, the
 * course opened from a course row, rows, bars and dialogs tapped as a user does. The screen is
 * tall enough to show a course's whole catalogue.
 */
@Config(qualifiers = "w400dp-h1600dp")
public abstract class CourseScreens extends AppTest {

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Each test buys, comments and studies: it gets the server's data afresh. */
    @Before
    public void freshServer() throws Exception {
        server.stop();
        startServer();
    }

    /** The course screens are closed, so their 2 s progress timers and players stop with the test. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        opened.clear();
    }

    /** A screen to close with the test. */
    protected static <T extends Activity> ActivityController<T> closedAfter(ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    protected static void login(String phone, String password) throws InterruptedException {
        UserApi.loginInUser(HJApplication.getAppContext(), phone, password, "1", "", "0", "1", null);
        waitUntil(() -> !AppUtils.getUserToken().isEmpty());
    }

    /** The course as the app's lists hold it: parsed from the server by the app. */
    protected static Course course(String id) throws InterruptedException {
        AtomicReference<Object> got = new AtomicReference<>();
        MoocApi.getCourseById(id, new ResultCallback() {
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

            public void onSuccess(Object course) {
                got.set(course);
            }
        });
        waitUntil(() -> got.get() != null);
        return (Course) got.get();
    }

    /** Opens the course screen from a course row and waits for the course detail. */
    protected static CourseParticularsActivity open(String courseId) throws InterruptedException {
        return openScreen(courseId).get();
    }

    protected static ActivityController<CourseParticularsActivity> openScreen(String courseId) throws InterruptedException {
        Intent intent = CourseParticularsActivity.createIntent(HJApplication.getAppContext(), course(courseId), null, 99);
        ActivityController<CourseParticularsActivity> controller = Robolectric.buildActivity(CourseParticularsActivity.class, intent).setup();
        closedAfter(controller);
        // The loading dialog goes once the course detail is in.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return controller;
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the list row that shows the text. */
    protected static void tapRow(Activity screen, String text) {
        View row = find(screen.getWindow().getDecorView(), text);
        assertNotNull("no row " + text, row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
    }

    /** A finger down and up on the view, for the bars that act on touch. */
    protected static void touch(View view) {
        touch(view, 1);
    }

    protected static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 1, 0));
        idle();
    }

    /** Taps the button of the dialog on top. */
    protected static void answerDialog(String button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View view = find(dialog.getWindow().getDecorView(), button);
        assertNotNull("no button " + button, view);
        view.performClick();
        idle();
    }

    /** The last start of the service among those the app started (the app starts others when it starts). */
    protected static Intent startedService(Activity screen, Class<?> service) {
        Intent found = null;
        for (Intent intent = shadowOf(screen).getNextStartedService(); intent != null;
                intent = shadowOf(screen).getNextStartedService()) {
            found = service.getName().equals(intent.getComponent().getClassName()) ? intent : found;
        }
        assertNotNull(service.getSimpleName() + " not started", found);
        return found;
    }

    protected static String string(int id) {
        return HJApplication.getAppContext().getString(id);
    }
}
