/*
 * Settings screen for the unlock pattern with three buttons. One opens SetPatternActivity through
 * PatternHelper. One flips the "pref_key_pattern_visible" preference that ConfirmPatternActivity
 * reads for stealth mode. One asks for confirmation before removing the stored pattern hash. A
 * confirmStarted flag survives recreation through the saved instance state and is cleared when
 * PatternHelper reports a failed confirm request.
 */
package cn.com.brirerel.mooc.pattern.app;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.pattern.store.PatternConfig;
import cn.com.brirerel.mooc.pattern.store.PatternHelper;
import cn.com.brirerel.mooc.pattern.store.PatternPrefs;

public class PatternLockActivity extends ThemeActivity implements View.OnClickListener {

    private RelativeLayout toolbarLayout;
    private Button lockButton, trackwayButton, clearButton;
    private Dialog clearDialog;
    /**
     * Written to and restored from the "confirm_started" key of the saved state; set to false when
     * a confirm request comes back without RESULT_OK.
     */
    private boolean confirmStarted = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // didConfirmFail is true only for RequestCodeKey.CONFIRM with a result other than
        // RESULT_OK; that case is handled here and never reaches ThemeActivity, which gets every
        // other result.
        if (PatternHelper.didConfirmFail(this, requestCode, resultCode)) {
            confirmStarted = false;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_pattern_lock:
                PatternHelper.openSetPattern(this);
                break;
            case R.id.btn_pattern_show_trackway:
                // Reads the stored value with patternVisibleDefault (true) as the fallback, so the
                // first tap on a fresh install stores false.
                boolean visible = PatternPrefs.getBoolean("pref_key_pattern_visible", PatternConfig.patternVisibleDefault, this);
                if (visible) {
                    PatternPrefs.putBoolean("pref_key_pattern_visible", false, this);
                    // The label names what the next tap will do: once the trackway is hidden, the
                    // button offers to show it again.
                    trackwayButton.setText("show trackway");
                } else {
                    PatternPrefs.putBoolean("pref_key_pattern_visible", true, this);
                    trackwayButton.setText("hide trackway");
                }
                break;
            case R.id.btn_pattern_clear:
                // Kept in a field so the cancel listener below can close this same dialog
                // instance.
                clearDialog =  DialogUtils.showAlertText(this, null,  R.drawable.popup_icon_hint, "确定清除手势", "确定", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removes only the stored hash key; the visibility preference is
                                // left as it was.
                                PatternHelper.clearPattern(PatternLockActivity.this);
                                ToastUtil.getInstance().showResource(HJApplication.getAppContext(), R.string.pl_pattern_cleared);
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clearDialog.cancel();
                            }
                        }, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pattern_lock_activity);
        toolbarLayout= (RelativeLayout) findViewById(R.id.layout_settings_toolbar);
        ThemeActivity.setViewBackgroundColor(toolbarLayout, ThemeActivity.blueColor);
        TextView tv = (TextView) toolbarLayout.findViewById(R.id.tv_toolbar_title);
        tv.setText("手势密码设置");
        ImageView iv= (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_back);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv.setImageResource(R.drawable.ic_return);
        // Restores the flag after recreation, for example a rotation, from the key that
        // onSaveInstanceState writes.
        if (savedInstanceState != null) {
            this.confirmStarted = savedInstanceState.getBoolean("confirm_started");
        }
        lockButton = (Button) findViewById(R.id.btn_pattern_lock);
        trackwayButton = (Button) findViewById(R.id.btn_pattern_show_trackway);
        clearButton = (Button) findViewById(R.id.btn_pattern_clear);

        // One listener serves all three buttons, and onClick branches on the view id.
        lockButton.setOnClickListener(this);
        trackwayButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("confirm_started", confirmStarted);
    }

}
