/*
 * Shows a diagnostic screen for the push SDK: on creation it fills text views with device, app
 * key, package, push registration and version details. Button taps then go through one click
 * handler, which can initialise, stop or resume JPush, fetch the registration ID into the RegId
 * label, or open PushSetActivity. Every SDK call is given the application context from
 * HJApplication rather than the activity.
 */
package cn.com.brirerel.mooc.jpush;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

public class MainActivity extends InstrumentedActivity implements View.OnClickListener {

	private Button initButton;
	private Button settingButton;
	private Button stopPushButton;
	private Button resumePushButton;
	private Button registrationIdButton;

	private EditText msgText;
	private TextView regIdText;

	// All initialization items are in this method.
	private void initViews() {

		// The device IMEI.
		TextView deviceIdText = (TextView) findViewById(R.id.tv_imei);
		// PushHelper supplies the IMEI; when it returns null the label keeps whatever text the
		// layout gives it.
		String deviceId = PushHelper.getDeviceId2(HJApplication.getAppContext(),"");
		if (null != deviceId) {
			deviceIdText.setText("IMEI: " + deviceId);
		}

		// AppKey
		TextView appKeyText = (TextView) findViewById(R.id.tv_appkey);

		String appkey = PushHelper.getAppKey(HJApplication.getAppContext());
		// A null app key is shown as a fixed placeholder text rather than the word null.
		if (appkey == null)
			appkey = "AppKey异常";
		appKeyText.setText("AppKey: " + appkey);

		// RegistrationId
		regIdText = (TextView) findViewById(R.id.tv_regId);
		regIdText.setText("RegId:");

		// PackageName
		TextView packageText = (TextView) findViewById(R.id.tv_package);
		String packageName = getPackageName();
		packageText.setText("PackageName: " + packageName);

		// DeviceId
		TextView deviceText = (TextView) findViewById(R.id.tv_device_id);
		// Under the deviceId label this shows the push registration ID, read once at creation; the
		// registration button does not refresh it, since it writes to regIdText instead.
		String device = PushHelper.getPushRegistrationId(HJApplication.getAppContext());
		deviceText.setText("deviceId:" + device);

		// Version
		TextView versionText = (TextView) findViewById(R.id.tv_version);
		String version = PushHelper.getVersionName(HJApplication.getAppContext());
		versionText.setText("Version: " + version);

		initButton = (Button) findViewById(R.id.init);
		initButton.setOnClickListener(this);

		stopPushButton = (Button) findViewById(R.id.stopPush);
		stopPushButton.setOnClickListener(this);

		resumePushButton = (Button) findViewById(R.id.resumePush);
		resumePushButton.setOnClickListener(this);

		registrationIdButton = (Button) findViewById(R.id.getRegistrationId);
		registrationIdButton.setOnClickListener(this);

		settingButton = (Button) findViewById(R.id.setting);
		settingButton.setOnClickListener(this);
		
		msgText = (EditText) findViewById(R.id.msg_rec);

	}

	// Initialize JPush.
	private void initJPush() {
		JPushInterface.init(HJApplication.getAppContext());
	}
	
	@Override
	public void onClick(View v) {
		// Each case matches a button ID wired in initViews; an unknown ID does nothing.
		switch (v.getId()) {
		case R.id.init:
			initJPush();
			break;
		case R.id.stopPush:
			JPushInterface.stopPush(HJApplication.getAppContext());
			break;
		case R.id.resumePush:
			JPushInterface.resumePush(HJApplication.getAppContext());
			break;
		case R.id.getRegistrationId:
			String rid = JPushInterface.getRegistrationID(HJApplication.getAppContext());
			// An empty registration ID is taken as a sign that init has not succeeded, so the user
			// gets a toast instead of an updated label.
			if (!rid.isEmpty()) {
				regIdText.setText("RegId:" + rid);
			} else {
				Toast.makeText(this, "Get registration fail, JPush init failed!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.setting:
			AppUtils.startActivity(this, new Intent(this, PushSetActivity.class));
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// initViews must follow setContentView, because findViewById only finds views in the
		// layout already set.
		initViews();
		
	}
	

	
}
