package cn.com.brirerel.mooc.jpush;

import android.os.Bundle;

import cn.com.brirerel.mooc.R;
import cn.jpush.android.api.InstrumentedActivity;

/**
 * Push time settings of the push demo (PushSetActivity's time button). No push service runs
 * here to take a push time, so the screen only shows its title.
 */
public class SettingActivity extends InstrumentedActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_setting);
	}
}
