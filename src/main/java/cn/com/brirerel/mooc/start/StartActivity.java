/*
 * Entry screen that decides where the user goes at launch. If a user token is stored, it opens the
 * main screen; otherwise it opens the password login screen. It finishes itself once the next
 * screen has been started. onCreate binds the views, closes any main-screen instance that is still
 * alive, registers with the activity stack and then calls autoEnter, which needs context and
 * registerView to be set already.
 */
package cn.com.brirerel.mooc.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ToastUtil;

import com.analytics.agent.AnalyticsAgent;
import com.squareup.leakcanary.RefWatcher;

public class StartActivity extends Activity {
    private Context context;
    private static final String TAG = StartActivity.class.getSimpleName();

    private ImageView logoView;
    private TextView registerView;

    public static Intent createIntent(Context context) {
        return new Intent(context, StartActivity.class);
    }

    /**
     * Reads the token on every call. With a token, it starts the main screen and finishes this
     * one; if that intent cannot be started, it shows a toast and this screen stays open. With no
     * token, it taps the register view in code, so the same path as a user tap runs.
     */
    public void autoEnter() {

        String code = AppUtils.getUserToken();

        if (!TextUtils.isEmpty(code)) {

            Intent intent = HjMainActivity.newIntent(context);

            if (AppUtils.canStartActivity(context, intent, false)) {

                AppUtils.startActivity(this, intent);
                finish();

            } else {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
            }

        } else {

            registerView.performClick();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        context = this;

        logoView = (ImageView) findViewById(R.id.iv_logo);
        registerView = (TextView) findViewById(R.id.tv_start_register);

        // A main-screen instance still alive is released and finished before this screen registers
        // itself and routes the user.
        if (HjMainActivity.instance != null) {
            HjMainActivity.getInstance().releaseAndFinish();
        }

        ActivityStack.getInstance().push(this);

        autoEnter();
    }

    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.tv_start_register:

                Intent intent = PasswordLoginActivity.createIntent(this, null);

                if (AppUtils.canStartActivity(this, intent, false)) {

                    AppUtils.startActivity(this, intent);

                }

                // finish runs even when the login intent cannot be started, so this screen closes
                // either way.
                finish();

                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityStack.getInstance().remove(this);

        // The LeakCanary watcher, when one exists, checks that this destroyed activity is garbage
        // collected.
        RefWatcher refWatcher = HJApplication.getRefWatcher(context);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }

    }

    @Override
    protected void onPause() {
        AnalyticsAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
    }
}
