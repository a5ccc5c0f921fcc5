package cn.com.brirerel.mooc.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.brirerel.mooc.AppTest;
import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.exam.model.ExamState;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.UserApi;

/**
 * Base of the exam and practice screen tests: a new server for each test, a user logged in through
 * the app's own call, and the ways a user answers a question page and a dialog.
 */
public abstract class ExamScreenTest extends AppTest {

    @Before
    public void newServer() throws Exception {
        stopServer();
        startServer();
    }

    /** The question database and the shown dialog are statics of the app before this one. */
    @After
    public void forgetTheQuestionDatabase() throws Exception {
        Field instance = ExamCardDao.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DialogUtils.dismissAlert();
    }

    protected static void logIn(String phone, String password) throws InterruptedException {
        AppUtils.saveToken(HJApplication.getAppContext(), "");
        UserApi.loginInUser(HJApplication.getAppContext(), phone, password, "1", "", "0", "1", new ResultCallback() {
            @Override public void onStart() {}
            @Override public void onProgress(int progress) {}
            @Override public void onError(Exception e) {}
            @Override public void onResponse(Object response) {}
            @Override public void onSuccess(Object response) {}
        });
        waitUntil(() -> !TextUtils.isEmpty(AppUtils.getUserToken()));
    }

    /** Asks the server directly, as another device of the logged-in user would. */
    protected static JSONObject call(String name, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "servlet/app/" + name).openConnection();
        connection.setDoOutput(true);
        JSONObject request = new JSONObject(body).put("token", AppUtils.getUserToken());
        connection.getOutputStream().write(request.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The screen started last from this one, with its controller, created and shown. */
    protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** The texts a user sees in this view, in layout order. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The page of the exam screen showing the question at this index. */
    protected static ListView page(ExamActivity exam, int index) {
        exam.viewPager.setCurrentItem(index);
        idleFor(300);
        String stem = ExamState.questionList.get(index).content.split("\n")[0].trim();
        for (int i = 0; i < exam.viewPager.getChildCount(); i++) {
            ListView options = exam.viewPager.getChildAt(i).findViewById(R.id.lv_options);
            if (texts(options.getChildAt(0)).contains(stem)) {
                return options;
            }
        }
        return null;
    }

    /** Taps these option rows (1 is A, or 正确) of the question at this index. */
    protected static ListView choose(ExamActivity exam, int index, int... rows) {
        ListView options = page(exam, index);
        for (int row : rows) {
            options.performItemClick(options.getChildAt(row), row, row);
        }
        idle();
        return options;
    }

    /** Taps the Submit or Next button of a question page. */
    protected static void tapButton(ListView options, int id) {
        for (int i = 0; i < options.getChildCount(); i++) {
            if (options.getChildAt(i).findViewById(id) != null) {
                options.getChildAt(i).findViewById(id).performClick();
            }
        }
        idle();
    }

    protected static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)).getText().toString();
    }

    /** Taps the yes or the no button of the dialog shown last. */
    protected static void answerDialog(boolean yes) {
        ShadowDialog.getLatestDialog().findViewById(yes ? R.id.alert_yes : R.id.alert_no).performClick();
        idle();
    }

    protected static String lastToast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
