/*
 * Runs one end-to-end flow of the pattern lock. A user logs in by password and draws the same
 * pattern twice on the set screen. With the token then cleared, the user enters the pattern from
 * the password login screen's pattern option. A wrong pattern must leave the user logged out with
 * an account-error toast, and the right one must finish the confirm screen and send the login
 * screen on to the main screen with a token saved. Last, the lock screen clears the pattern after
 * a dialog asks to confirm.
 */
package cn.com.brirerel.mooc.pattern.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.brirerel.mooc.AppTest;
import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.start.PasswordLoginActivity;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.mooc.util.UserApi;
import me.zhanghai.android.patternlock.PatternView;

/** A pattern set from the labs' pattern screen, then used to log in from the login screen, then cleared. */
public class PatternLoginTest extends AppTest {

    /** Draws through the cells (0..8, row by row) with one finger. */
    private static void draw(Activity activity, int... cells) {
        PatternView view = activity.findViewById(me.zhanghai.android.patternlock.R.id.pl_pattern);
        // The view must already be laid out, or every point would land on the padding corner.
        assertTrue(view.getWidth() > 0);
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        long down = SystemClock.uptimeMillis();
        // Sends cells.length + 1 events from one down time, 20 ms apart: DOWN on the first cell,
        // MOVE on each later cell, then UP on the last cell again because the index is clamped.
        // Five cells give DOWN, four MOVEs and UP.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            // Cell n maps to the centre of column n % 3 and row n / 3 inside the padding; cell 5
            // gives x = paddingLeft + 2.5 * width / 3 and y = paddingTop + 1.5 * height / 3.
            float x = view.getPaddingLeft() + (cell % 3 + 0.5f) * width / 3;
            float y = view.getPaddingTop() + (cell / 3 + 0.5f) * height / 3;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20L, action, x, y, 0));
        }
    }

    /**
     * Runs the queued work after the click, so the click's result can be seen.
     */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void aPatternSetOnTheServerLogsInFromTheLoginScreen() throws Exception {
        // The callback ignores every event; the test waits for the saved token instead.
        UserApi.loginInUser(HJApplication.getAppContext(), "13800000002", "test456", "1", null, "0", "1", new ResultCallback() {
            public void onStart() { }
            public void onProgress(int status) { }
            public void onError(Exception e) { }
            public void onResponse(Object response) { }
            public void onSuccess(Object response) { }
        });
        waitUntil(() -> !AppUtils.getUserToken().isEmpty());

        PatternLockActivity lock = Robolectric.buildActivity(PatternLockActivity.class).setup().get();
        tap(lock, R.id.btn_pattern_lock);
        SetPatternActivity set = follow(lock, SetPatternActivity.class);
        // Each drawing is confirmed with the right button once it turns enabled; after the second,
        // the set screen finishes with RESULT_OK and stores the pattern's hash preference.
        draw(set, 0, 1, 2, 5, 8);
        waitUntil(() -> set.findViewById(me.zhanghai.android.patternlock.R.id.pl_right_button).isEnabled());
        tap(set, me.zhanghai.android.patternlock.R.id.pl_right_button);
        draw(set, 0, 1, 2, 5, 8);
        waitUntil(() -> set.findViewById(me.zhanghai.android.patternlock.R.id.pl_right_button).isEnabled());
        tap(set, me.zhanghai.android.patternlock.R.id.pl_right_button);
        assertTrue(set.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(set).contains("pref_key_pattern_sha1"));
        // the pattern reaches the server on its own request
        waitUntil(() -> OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);

        // With the token cleared, only the pattern login can bring one back, and the later checks
        // rely on that.
        AppUtils.saveToken(set, "");
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class,
                PasswordLoginActivity.createIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        ((EditText) login.findViewById(R.id.et_phone_input)).setText("13800000002");
        tap(login, R.id.tv_pattern_login);
        // The pattern option starts the confirm screen for a result; the test builds that screen
        // itself from the captured intent.
        waitUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        Intent confirmIntent = shadowOf(login).getNextStartedActivityForResult().intent;
        ConfirmPatternActivity confirm = Robolectric.buildActivity(ConfirmPatternActivity.class, confirmIntent).setup().get();

        // Four cells of the five-cell pattern that was set: the attempt is rejected, the screen
        // stays open and no token is saved.
        draw(confirm, 0, 1, 2, 5);
        waitUntil(() -> confirm.getString(R.string.str_account_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
        assertTrue(AppUtils.getUserToken().isEmpty());

        draw(confirm, 0, 1, 2, 5, 8);
        waitUntil(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // The confirm screen's result is handed to the login screen by hand, because the two
        // activities were built separately; the login screen then starts the main screen.
        shadowOf(login).receiveResult(confirmIntent, Activity.RESULT_OK, null);
        assertEquals(HjMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppUtils.getUserToken().isEmpty());

        tap(lock, R.id.btn_pattern_clear);
        // Clearing needs a yes in the dialog, and that removes the hash preference.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_yes).performClick();
        idle();
        assertNull(PreferenceManager.getDefaultSharedPreferences(lock).getString("pref_key_pattern_sha1", null));
        assertEquals(lock.getString(R.string.pl_pattern_cleared), ShadowToast.getTextOfLatestToast());
    }
}
