/*
 * Asks the user to confirm a pattern reset. OK removes the locally stored pattern hash through
 * PatternHelper.clearPattern, shows a toast and closes the screen. Cancel closes it with nothing
 * changed.
 */
package cn.com.brirerel.mooc.pattern.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.pattern.store.PatternHelper;

public class ResetPatternActivity extends ThemeActivity {
    private Button okButton, cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_pattern_activity);

        okButton = (Button) findViewById(R.id.ok_button);
        cancelButton = (Button) findViewById(R.id.cancel_button);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the same "pref_key_pattern_sha1" entry that SetPatternActivity saves; no
                // server call is made here.
                PatternHelper.clearPattern(ResetPatternActivity.this);
                ToastUtil.getInstance().showResource(HJApplication.getAppContext(), R.string.pl_pattern_reset);
                finish();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
