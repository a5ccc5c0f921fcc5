/*
 * Confirms a drawn unlock pattern by logging in with it. The cells are hashed with
 * PatternUtils.patternToSha1String and sent as the password, along with the telephone number and
 * device id, through UserApi.loginInUser. A loading dialog appears when the pattern is drawn. The
 * onStart, onProgress, onError and onSuccess callbacks each post message 0 to ConfirmHandler,
 * which closes that dialog. Only onSuccess caches the telephone, sets CategoryFragment.needRefresh
 * and passes the pattern on to the library's onPatternDetected.
 */
package cn.com.brirerel.mooc.pattern.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.main_update.CategoryFragment;
import cn.com.brirerel.mooc.share.LoadingDialog;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.mooc.pattern.store.PatternConfig;
import cn.com.brirerel.mooc.pattern.store.PatternPrefs;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import java.lang.ref.WeakReference;
import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

public class ConfirmPatternActivity extends me.zhanghai.android.patternlock.ConfirmPatternActivity {
    /**
     * Created during field initialisation, before onCreate, so every login callback has a handler
     * to post to; it holds this activity only through a weak reference.
     */
    private ConfirmHandler handler = new ConfirmHandler(this);
    private Activity activity;
    private LoadingDialog progressDialog;
    /**
     * Set from the launching intent's "telephone" extra in onCreate; when that is empty, login
     * falls back to the value cached under "telephone".
     */
    private String telephone;

    // The pattern is checked by the server during login.
    @Override
    protected boolean isPatternCorrect(List<PatternView.Cell> pattern) {
        return true;
    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> patterns) {
        // Replaces the idle dialog made in onCreate with one that is showing; dismissProgress
        // later closes whichever instance this field holds at that moment.
        progressDialog = LoadingDialog.showLoading(this,"正在登录，请稍后…",true,null);
        login(patterns);
    }

    private void login(final List<PatternView.Cell> patternViews) {
        if (TextUtils.isEmpty(telephone))
            telephone = CacheManager.getInstance(HJApplication.getAppContext()).getString("telephone");

        // Hashing the cells exactly as SetPatternActivity does when the pattern is set means the
        // same cell sequence always produces the same password string for the server.
        final String password = PatternUtils.patternToSha1String(patternViews);
        // The activity field is assigned in onCreate, so login depends on onCreate having run; it
        // is reached only after the pattern view reports a drawn pattern.
        String deviceID = AppUtils.getDeviceId((Context) activity);
        int deviceType = 2;
        String operateterminal = "0";
        String areaName = "1";
        // The dialog is closed by posting to handler rather than by calling dismissProgress
        // directly, so the dismiss runs on the handler's thread whichever thread delivers the
        // callback.
        UserApi.loginInUser(HJApplication.getAppContext(), telephone, password, deviceType + "", deviceID, operateterminal, areaName, new ResultCallback() {
            @Override
            public void onStart() {
                handler.sendEmptyMessage(0);
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources()
                        .getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int totalSize) {
                handler.sendEmptyMessage(0);

                // totalSize is used as a result code here: 3, 5 and 7 each select a specific
                // message, and any other value gets only the general account error below.
                if (3 == totalSize) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_account_not_exist));
                } else if (5 == totalSize) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_error_pattern));
                } else if (7 == totalSize) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_no_pattern));
                }
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_account_error));
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_account_error));
            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onSuccess(Object response) {
                handler.sendEmptyMessage(0);
                // Static flag exposed by CategoryFragment; it is set only on this success path.
                CategoryFragment.needRefresh = true;

                // Only a non-empty number is written back, so a blank value never replaces the
                // cached one.
                if (!TextUtils.isEmpty(telephone))
                    CacheManager.getInstance(HJApplication.getAppContext()).put("telephone", telephone);
                CacheManager.getInstance(HJApplication.getAppContext()).setStatus("DEPRECATED");
                // The base class's onPatternDetected is reached only from onSuccess, so it never runs
                // for a failed login.
                ConfirmPatternActivity.super.onPatternDetected(patternViews);
            }
        });
    }

    @Override
    protected boolean isStealthModeEnabled() {
        // Stealth mode is the inverse of the trackway-visible preference that PatternLockActivity
        // toggles; with nothing stored, patternVisibleDefault (true) turns stealth mode off.
        return !PatternPrefs.getBoolean("pref_key_pattern_visible",
                PatternConfig.patternVisibleDefault, this);
    }

    @Override
    protected void onForgotPassword() {
        // The reset screen is opened before the base class handles onForgotPassword.
        final Intent intent = new Intent(this, ResetPatternActivity.class);
        AppUtils.startActivity(this, intent);
        super.onForgotPassword();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        telephone = getIntent().getStringExtra("telephone");
        activity = this;
        // Idle instance so the field is non-null before any pattern is drawn; onPatternDetected
        // swaps in a showing dialog.
        progressDialog = new LoadingDialog(activity);
    }

    private void dismissProgress() {
        // The isShowing check skips the dismiss when the dialog was never shown or is already
        // closed.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    // Dismisses the loading dialog on the main thread.
    private static class ConfirmHandler extends Handler {
        private final WeakReference<ConfirmPatternActivity> activityRef;

        private ConfirmHandler(ConfirmPatternActivity activity) {
            activityRef = new WeakReference<ConfirmPatternActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has been collected by the time the message arrives, get returns null
            // and the message is ignored.
            ConfirmPatternActivity activity = activityRef.get();
            if (activity != null)
                activity.dismissProgress();
        }
    }
}
