/*
 * Lets the user set a JPush alias or tags, try three notification styles, and open
 * SettingActivity. Submitting an alias or tags does not call the SDK directly: the input is
 * checked, then posted to a PushHandler as message 1001 (alias) or 1002 (tags), which calls
 * setAlias or setTags on the main thread. Each SDK call reports to its TagAliasCallback. On code
 * 6002, which the callbacks log as a timeout, the same value is posted again with a 60-second
 * delay while the network is connected, so retries reuse the handler path.
 */
package cn.com.brirerel.mooc.jpush;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

public class PushSetActivity extends InstrumentedActivity implements View.OnClickListener {

	Button tagButton;// submit tags
	Button aliasButton;// submit alias
	Button style1Button;// Set notification style
	Button style0Button;// Set notification style
	Button style2Button;// Set notification style
    Button setTimeButton;

	/**
	 * Dispatches queued alias and tag requests; it is static and holds the activity only through a
	 * weak reference, so a delayed retry does not keep a closed activity in memory.
	 */
	private static class PushHandler extends Handler {

		private final WeakReference<PushSetActivity> activityRef;

		private PushHandler(PushSetActivity activity) {
			activityRef = new WeakReference<PushSetActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PushSetActivity activity = activityRef.get();

			// If the activity has already been collected, the message is dropped and nothing is
			// sent to JPush.
			if (activity != null) {
				switch (msg.what) {
				case 1001:
					activity.setAlias(msg);
					break;

				case 1002:
					activity.setTags(msg);
					break;

				default:
					Log.i("JPush", "Unhandled msg - " + msg.what);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.push_set_dialog);
		initViews();
	}

	private void initViews() {
		tagButton = (Button) findViewById(R.id.bt_tag);
		aliasButton = (Button) findViewById(R.id.bt_alias);
		
		style0Button = (Button) findViewById(R.id.setStyle0);
		style1Button = (Button) findViewById(R.id.setStyle1);
		style2Button = (Button) findViewById(R.id.setStyle2);

        setTimeButton = (Button) findViewById(R.id.bu_setTime);
		
		tagButton.setOnClickListener(this);
		aliasButton.setOnClickListener(this);
		style0Button.setOnClickListener(this);
		style1Button.setOnClickListener(this);
		style2Button.setOnClickListener(this);
        setTimeButton.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the key event is still passed on to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Toasts and logs the result of an alias request; on 6002 it requeues message 1001 with the
	 * alias it got back, and with no network it gives up after logging.
	 */
	private final TagAliasCallback aliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i("JPush", logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i("JPush", logs);
				if (PushHelper.isNetworkConnected(HJApplication.getAppContext())) {
					handler.sendMessageDelayed(handler.obtainMessage(1001, alias), 1000 * 60);
				} else {
					Log.i("JPush", "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e("JPush", logs);
			}

			PushHelper.showToast(logs, HJApplication.getAppContext());
		}

	};

	/**
	 * Same handling as aliasCallback, but a 6002 retry requeues message 1002 with the tag set from
	 * the result.
	 */
	private final TagAliasCallback tagCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i("JPush", logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i("JPush", logs);
				if (PushHelper.isNetworkConnected(HJApplication.getAppContext())) {
					handler.sendMessageDelayed(handler.obtainMessage(1002, tags), 1000 * 60);
				} else {
					Log.i("JPush", "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.e("JPush", logs);
			}

			PushHelper.showToast(logs, HJApplication.getAppContext());
		}
	};

	/**
	 * The callbacks above read this field only when a result arrives, by which time the activity
	 * has been built and handler is set.
	 */
	private final PushHandler handler = new PushHandler(this);

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (R.id.bt_tag == id) {
			submitTags();
		} else if (R.id.bt_alias == id) {
			submitAlias();
		} else if (R.id.setStyle0 == id) {
			PushHelper.showRichPushNotification(PushSetActivity.this);
		} else if (R.id.setStyle1 == id) {
			PushHelper.showDefaultNotification(PushSetActivity.this);
		} else if (R.id.setStyle2 == id) {
			PushHelper.showCustomNotification(PushSetActivity.this);
		} else if (R.id.bu_setTime == id) {
            startActivity(new Intent(this, SettingActivity.class));
        }
	}

	private void submitTags() {
		String tag = ((EditText) findViewById(R.id.et_tag)).getText().toString().trim();

		if (!TextUtils.isEmpty(tag)) {
			// Tags are split on commas without trimming each item, so "a, b" yields "a" and " b";
			// the LinkedHashSet keeps first-seen order and drops repeats, so "a,b,a" becomes {a,
			// b}.
			String[] sArray = tag.split(",");
			Set<String> tagSet = new LinkedHashSet<String>();
			for (String sTagItme : sArray) {
				// A single item failing PushHelper.isValidText rejects the whole input, and
				// nothing is queued.
				if (!PushHelper.isValidText(sTagItme)) {
					Toast.makeText(this, R.string.push_error_tag_gs_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				tagSet.add(sTagItme);
			}
			handler.sendMessage(handler.obtainMessage(1002, tagSet));
		} else {
			Toast.makeText(this, R.string.push_error_tag_empty, Toast.LENGTH_SHORT).show();
		}
	}

	private void setTags(Message msg) {
		Log.d("JPush", "Set tags in handler.");
		// The alias argument is null here, so this call carries only tags.
		JPushInterface.setAliasAndTags(HJApplication.getAppContext(), null, (Set<String>) msg.obj, tagCallback);
	}

	private void submitAlias() {
		String alias = ((EditText) findViewById(R.id.et_alias)).getText().toString().trim();

		if (TextUtils.isEmpty(alias)) {
			Toast.makeText(this, R.string.push_error_alias_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		if (!PushHelper.isValidText(alias)) {
			Toast.makeText(this, R.string.push_error_tag_gs_empty, Toast.LENGTH_SHORT).show();
			return;
		}

		// The alias is queued rather than sent directly, so the first attempt and any timeout
		// retry both enter through setAlias.
		handler.sendMessage(handler.obtainMessage(1001, alias));
	}

	private void setAlias(Message msg) {
		Log.d("JPush", "Set alias in handler.");
		JPushInterface.setAliasAndTags(HJApplication.getAppContext(), (String) msg.obj, null, aliasCallback);
	}
}
