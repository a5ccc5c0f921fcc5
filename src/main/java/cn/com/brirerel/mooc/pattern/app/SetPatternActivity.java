/*
 * Records a new unlock pattern by registering it with the server before the library continues.
 * When the library reports a drawn pattern, submitPattern hashes it and calls UserApi.setPassword
 * with the user token and device id. Only on success does the base onPatternDetected run.
 * onSetPattern stores the same hash locally through PatternHelper. The context field, set in
 * onCreate, is read by the onStart callback to load a string resource.
 */
package cn.com.brirerel.mooc.pattern.app;

import android.content.Context;
import android.os.Bundle;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.mooc.pattern.store.PatternHelper;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

public class SetPatternActivity extends me.zhanghai.android.patternlock.SetPatternActivity {
    /**
     * Assigned in onCreate and read in the onStart callback, so a submission depends on onCreate
     * having run first.
     */
    private Context context;

    private void submitPattern(final List<PatternView.Cell> patterns) {
        // The user token is passed as the user id argument of the server call.
        String userID = AppUtils.getUserToken();
        // Same PatternUtils.patternToSha1String conversion that the login screen sends as its
        // password, so both sides produce matching strings.
        String pwd = PatternUtils.patternToSha1String(patterns);
        String deviceID = AppUtils.getDeviceId(HJApplication.getAppContext());
        int deviceType = 2;
        String change_type = "1";
        // Arguments go in the order userID, pwd, deviceID, deviceType, change_type. In the login
        // call, by contrast, the device type comes before the device id.
        UserApi.setPassword(HJApplication.getAppContext(), userID, pwd, deviceID, deviceType + "", change_type, new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources()
                        .getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int totalSize) {
                // Posts the set-error toast to the UI thread, whichever thread delivers
                // onProgress.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_password_set_error));
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_net_exception));
            }

            @Override
            public void onResponse(Object response) {
            }

            @Override
            public void onSuccess(Object response) {
                // The base class's onPatternDetected runs only after the server accepts the
                // pattern. A failure leaves the screen as it is.
                SetPatternActivity.super.onPatternDetected(patterns);
            }
        });

    }

    @Override
    public void onPatternDetected(List<PatternView.Cell> patterns) {
        // Hands the pattern to the server first. The local save happens separately in
        // onSetPattern.
        submitPattern(patterns);
    }

    @Override
    protected void onSetPattern(List<PatternView.Cell> patterns) {
        // Saves the hash under "pref_key_pattern_sha1", the key that ResetPatternActivity and
        // PatternLockActivity remove.
        PatternHelper.savePattern(patterns, this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }
}
