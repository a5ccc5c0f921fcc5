/*
 * Drives a phone-and-verification-code screen with three modes chosen by the "action" extra:
 * "reg", "login" and "forget". The user enters a phone number and requests a code through
 * UserApi.sendCode; on success a 120-second countdown starts and registered is set. The user then
 * fills a four-character code and two matching passwords and submits through UserApi.confirmCode,
 * whose success calls openMainIfLoggedIn. Text watchers, focus changes and timer ticks post
 * messages to a weakly referencing RegisterHandler, which runs the countdown, button-enable and
 * password-visibility updates on the main thread. CacheManager carries the pending-code state and
 * both visibility choices across pause and resume.
 */
package cn.com.brirerel.mooc.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.audio.util.AudioLifecycle;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.main_update.WebLocalActivity;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.mooc.util.Validator;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {

	private RelativeLayout rootLayout;
	private ImageView backButton;
	private TextView titleText;
	private ImageView phoneClearButton;
	private EditText phoneInput;
	private ImageView checkClearButton;
	private EditText checkInput;
	private TextView getCheckText;
	private Button nextStepButton;

	/**
	 * Assigned only at the end of onCreate, after every listener that posts to it is registered;
	 * the delayed phone prefill runs later on the main looper, so it finds the handler set.
	 */
	private Handler handler;

	/**
	 * Its background thread posts one tick per second; it is cancelled when the countdown reaches
	 * zero or the activity is destroyed.
	 */
	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Mode taken from the intent extra and compared case-insensitively with "reg", "login" and
	 * "forget"; onNewIntent replaces it. onCreate dereferences it, so it must be present.
	 */
	private String action;

	private Context context;

	private boolean registered = false; // 已经请求服务器发送验证码
	private String phone;
	/**
	 * Set by requestCheckCode from action just before each send, then reused by showError and
	 * submitRegister, so both match the type of the last code request.
	 */
	String sendType = "1";
	private String checkCode;
	private String password1;
	private String password2;

	/**
	 * Seconds left before another code may be requested; 0 means no countdown is running, which
	 * both the get-code click and the phone watcher test.
	 */
	private int countdown = 0;

	/**
	 * When true, togglePassword1 shows the first password as plain text; when false it masks it.
	 * The value is persisted under "HIDE_1", and password2Hidden does the same under "HIDE_2".
	 */
	private boolean password1Hidden = false;
	private boolean password2Hidden = false;

	private ImageView password1ShowIcon;
	private ImageView password1HideIcon;
	private ImageView password1ClearIcon;
	private EditText password1Input;

	private ImageView password2ShowIcon;
	private ImageView password2HideIcon;
	private ImageView password2ClearIcon;
	private EditText password2Input;

	private String sysId;

	private CheckBox protocolCheck;

	private TextView protocolLink;

	private LinearLayout protocolLayout;

	/**
	 * Maps a code from sendCode's onProgress to a toast. Codes 0, 2, 3, 4, 5, 6 and 9 give a
	 * message in every mode, with 4 and 5 sharing one string. Code 8 is shown only in registration
	 * mode, and 7 only in login or forgot-password mode, so code 7 during registration shows
	 * nothing. Unlisted codes are silent.
	 */
	private void showError(int errorCode) {
		if (0 == errorCode) {
			ToastUtil.getInstance().showText(
					HJApplication.getAppContext(),
					getString(R.string.str_user_center_exception));
		} else if (2 == errorCode) {
			ToastUtil.getInstance().showText(
					HJApplication.getAppContext(),
					getString(R.string.str_login_telephone_not_exist));
		} else if (3 == errorCode) {
			ToastUtil.getInstance().showText(
					HJApplication.getAppContext(),
					getString(R.string.str_login_telephone_invalid));
		} else if (4 == errorCode) {
			ToastUtil.getInstance().showText(
					HJApplication.getAppContext(),
					getString(R.string.str_login_max_number_error));
		} else if (5 == errorCode) {
			ToastUtil.getInstance().showText(
					HJApplication.getAppContext(),
					getString(R.string.str_login_max_number_error));
		} else if (6 == errorCode) {
			ToastUtil.getInstance().showText(
					HJApplication.getAppContext(),
					getString(R.string.str_login_repeat_error));
		} else if (9 == errorCode) {
			ToastUtil.getInstance().showText(
					HJApplication.getAppContext(),
					"不支持此业务");
		}
		// type= 1,注册  2,登录  3,忘记密码
		if (sendType.equalsIgnoreCase("1")) {
			if (8 == errorCode) {
				ToastUtil.getInstance().showText(
						HJApplication.getAppContext(),
						getString(R.string.str_verifyphoneno_error_4));
			}
		} else if (sendType.equalsIgnoreCase("3")) {
			if (7 == errorCode) {
				ToastUtil.getInstance().showText(
						HJApplication.getAppContext(),
						getString(R.string.str_phone_not_exist_reg));
			}
		} else if (sendType.equalsIgnoreCase("2")) {
			if (7 == errorCode) {
				ToastUtil.getInstance().showText(
						HJApplication.getAppContext(),
						getString(R.string.str_phone_not_exist_reg));
			}
		}
	}

	/**
	 * Does nothing unless AppUtils reports a non-empty user token. Otherwise it opens the main
	 * activity and finishes the caller, or shows a toast when the intent cannot be started. A
	 * confirmCode success that leaves no token therefore keeps the user on this screen.
	 */
	public static void openMainIfLoggedIn(Activity activity) {
		if (!TextUtils.isEmpty(AppUtils.getUserToken())) {
			// 登录成功
			Intent intent = HjMainActivity.newIntent(activity);
			if (AppUtils.canStartActivity(activity, intent, false)) {
				AppUtils.startActivity(activity, intent);
				activity.finish();
			} else {
				ToastUtil.getInstance().showText(activity, activity.getString(R.string.str_cant_start_activity));
			}
		}
	}

	private void submitRegister(String code) {
		// Re-reads the first password at submit time and sends it with phone, the code, sendType
		// and sysId.
		password1 = password1Input.getText().toString().trim();
		UserApi.confirmCode(context, phone, password1, code, sendType, sysId, "1", new ResultCallback() {
			@Override
			public void onProgress(int errorCode) {
				// This callback hands its work to runOnUiThread before showing toasts. Only
				// LEVEL_FOUR (code mismatch) and LEVEL_THREE (invalid phone) produce a message;
				// LEVEL_TWO and any other code stay silent.
				RegisterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (errorCode == Constants.LEVEL_FOUR) {
							// 手机号与验证码不匹配
							ToastUtil.getInstance()
									.showText(HJApplication.getAppContext(), RegisterActivity.this.getString(R.string.str_checkcode_error));
						} else if (errorCode == Constants.LEVEL_THREE) {
							// 请输入有效的手机号码
							ToastUtil.getInstance()
									.showText(HJApplication.getAppContext(), RegisterActivity.this.getString(R.string.str_phone_input_error));
						} else if (errorCode == Constants.LEVEL_TWO) {
							// 不提示
						}
					}
				});
			}
			@Override
			public void onSuccess(Object o) {
				// Calls straight into openMainIfLoggedIn, which may start an activity and finish
				// this one.
				openMainIfLoggedIn(RegisterActivity.this);
			}

			@Override
			public void onStart() {
				// A missing string resource is caught and printed, so the callback cannot crash on
				// it.
				try {
					ToastUtil.getInstance().showText(
					                                HJApplication.getAppContext(),
					                                context.getResources().getString(
					                                                                R.string.str_net_exception));
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Exception e) {
				RegisterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							ToastUtil.getInstance().showText(
							                                HJApplication.getAppContext(),
							                                context.getResources().getString(
							                                                                R.string.str_net_exception));
						} catch (Resources.NotFoundException ex) {
							ex.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onResponse(Object t) {

			}
		});
	}

	/**
	 * Builds the launch intent. SYS_ID is added only when it is non-empty, so onCreate reads null
	 * for sysId in that case.
	 */
	public static Intent createIntent(Context context, String action, String sysId) {
		Intent intent = new Intent(context, RegisterActivity.class);
		intent.putExtra("action", action);
		if (!TextUtils.isEmpty(sysId)) {
			intent.putExtra("SYS_ID", sysId);
		}
		return intent;
	}

	/** 更新+注册按钮能否点击 */
	private void updateNextButton() {
		// Only emptiness is tested here; the phone pattern, code length and passwords are
		// validated when the button is clicked.
		boolean checkCodeValid = !TextUtils.isEmpty(checkInput.getText().toString().trim());
		boolean phoneValid = !TextUtils.isEmpty(phoneInput.getText().toString().trim());
		// The protocol box matters only in registration mode; in the other modes it counts as
		// accepted.
		boolean protocolChecked = true;
		if (action.equalsIgnoreCase("reg")) {
			protocolChecked = protocolCheck.isChecked();
		}
		boolean enabled = checkCodeValid && phoneValid && protocolChecked;
		if (!enabled) {
			nextStepButton.setEnabled(false);
		} else {
			nextStepButton.setEnabled(true);
		}
	}

	/** 倒计时 */
	private void tickCountdown() {
		// Runs on the main thread through message 1. startCountdown sets 120 and sends one tick at
		// once, so the label shows "119秒" immediately and then drops by one each second.
		countdown--;
		getCheckText.setText(String.valueOf(countdown) + "秒");
		if (countdown == 0) {
			getCheckText.setText(getString(R.string.str_resend_verification_code));
			// Stopping here leaves countdown at 0, which allows the get-code click again.
			timerTask.cancel();
			timer.cancel();
		}
	}

	/** 初始化密码输入框 */
	private void initPasswordViews() {
		// Show and hide icons begin hidden; the toggle messages posted in onResume decide which
		// one becomes visible.
		password1ShowIcon = (ImageView)findViewById(R.id.iv_reg_password_1_show);
		password1ShowIcon.setOnClickListener(this);
		password1ShowIcon.setVisibility(View.GONE);
		
		password1HideIcon = (ImageView)findViewById(R.id.iv_reg_password_1_hide);
		password1HideIcon.setOnClickListener(this);
		password1HideIcon.setVisibility(View.GONE);
		
		password1ClearIcon = (ImageView)findViewById(R.id.iv_reg_password_1_clear);
		password1ClearIcon.setOnClickListener(this);
		password1ClearIcon.setVisibility(View.GONE);

		password1Input = (EditText) findViewById(R.id.et_password_1_input);
		password1Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				// The clear icon appears only while the field is focused and non-empty.
				if (hasFocus) {
					if (TextUtils.isEmpty(password1Input.getText().toString().trim())) {
						password1ClearIcon.setVisibility(View.GONE);
					} else {
						password1ClearIcon.setVisibility(View.VISIBLE);
					}
				} else {
					password1ClearIcon.setVisibility(View.GONE);
				}
			}
		});
		password1Input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon follows the text length on every edit.
				if (s.length() > 0) {
					password1ClearIcon.setVisibility(View.VISIBLE);
				} else {
					password1ClearIcon.setVisibility(View.GONE);
				}
				handler.obtainMessage(103).sendToTarget();
			}
		});
		
		password2ShowIcon = (ImageView)findViewById(R.id.iv_reg_password_2_show);
		password2ShowIcon.setOnClickListener(this);
		password2ShowIcon.setVisibility(View.GONE);
		
		password2HideIcon = (ImageView)findViewById(R.id.iv_reg_password_2_hide);
		password2HideIcon.setOnClickListener(this);
		password2HideIcon.setVisibility(View.GONE);
		
		password2ClearIcon = (ImageView)findViewById(R.id.iv_reg_password_2_clear);
		password2ClearIcon.setOnClickListener(this);
		
		password2Input = (EditText) findViewById(R.id.et_password_2_input);
		password2Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					if (TextUtils.isEmpty(password2Input.getText().toString().trim())) {
						password2ClearIcon.setVisibility(View.GONE);
					} else {
						password2ClearIcon.setVisibility(View.VISIBLE);
					}
				} else {
					password2ClearIcon.setVisibility(View.GONE);
				}
			}
		});
		password2Input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					password2ClearIcon.setVisibility(View.VISIBLE);
				} else {
					password2ClearIcon.setVisibility(View.GONE);
				}
				handler.obtainMessage(103).sendToTarget();
			}
		});
	}

	/** 检查密码合法性 */
	private boolean checkPasswords() {
		// Both trimmed passwords must first pass Validator.isValidPassword; if either fails, the
		// set-password prompt is shown. Only then is equality checked. For example, "abc123" and
		// "abc124", if both are valid, fail with the not-same message.
		password1 = password1Input.getText().toString().trim();
		password2 = password2Input.getText().toString().trim();
		if (Validator.isValidPassword(password1) && Validator.isValidPassword(password2)) {
			if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_password_not_same));
				return false;
			} else if (!password1.equals(password2)) {
				ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_password_not_same));
				return false;
			} else {
				return true;
			}
		}
		ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_set_password_prompt));
		return false;
	}

	/** 开始倒计时 */
	private void startCountdown() {
		// The first tick is sent at once, so the label changes immediately. Later ticks come from
		// the Timer thread after 1000 ms and every 1000 ms after that; they go through the
		// handler, so tickCountdown touches views on the main thread.
		countdown = 120;
		handler.obtainMessage(1).sendToTarget();
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				handler.obtainMessage(1).sendToTarget();
			}
		};
		timer.schedule(timerTask, 1000, 1000);
	}

	private void requestCheckCode() {
		// sendType follows the mode; an action outside these three keeps the previous sendType,
		// which is "1" by default.
		if (action.equalsIgnoreCase("forget")) {
			sendType = "3";
		} else if (action.equalsIgnoreCase("login")) {
			sendType = "2";
		} else if (action.equalsIgnoreCase("reg")) {
			sendType = "1";
		}
		UserApi.sendCode(context, phone, sysId, sendType, "1", new ResultCallback() {
			@Override
			public void onProgress(int errorCode) {
				RegisterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// showError reads sendType, which was set above for this same request.
						showError(errorCode);
					}
				});
			}

			@Override
			public void onSuccess(Object o) {
				Logger.error("交通云教育_新用户系统__", "发送成功");
				// Starts the countdown, then marks a code as sent so the next-step button can
				// submit.
				startCountdown();
				registered = true;
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onError(Exception e) {
				RegisterActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							ToastUtil.getInstance().showText(
							                                HJApplication.getAppContext(),
							                                context.getResources().getString(
							                                                                R.string.str_net_exception));
						} catch (Resources.NotFoundException ex) {
							ex.printStackTrace();
						}
					}
				});
			}

			@Override
			public void onResponse(Object t) {

			}
		});
	}

	private boolean checkPhone() {
		boolean legal = true;
		// Stores the trimmed number in phone, which requestCheckCode and submitRegister later
		// send. The pattern requires 11 digits: a three-digit prefix starting with 1, then eight
		// more. For example, "13812345678" passes, while "12812345678" and any 10-digit number
		// fail.
		phone = "" + phoneInput.getText().toString().trim();
		if (!phone.matches("^((1[3-8][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$")) {
			ToastUtil.getInstance().showResource(HJApplication.getAppContext(), R.string.str_phone_input_error);
			legal = false;
		}
		return legal;
	}

	private void togglePassword1() {
		// Captures the cursor position before the transformation changes and restores it
		// afterwards.
		int position = password1Input.getSelectionStart();
		// A true flag shows plain text, makes the show icon visible and writes "true"; false masks
		// the text, makes the hide icon visible and writes "false".
		if (password1Hidden) {
			password1HideIcon.setVisibility(View.GONE);
			password1ShowIcon.setVisibility(View.VISIBLE);
			password1Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			CacheManager.getInstance(HJApplication.getAppContext()).put("HIDE_1", "true");
		} else {
			password1Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
			password1HideIcon.setVisibility(View.VISIBLE);
			password1ShowIcon.setVisibility(View.GONE);
			CacheManager.getInstance(HJApplication.getAppContext()).put("HIDE_1", "false");
		}
		password1Input.setSelection(position);
	}

	private void togglePassword2() {
		int position = password2Input.getSelectionStart();
		if (password2Hidden) {
			password2HideIcon.setVisibility(View.GONE);
			password2ShowIcon.setVisibility(View.VISIBLE);
			password2Input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			CacheManager.getInstance(context).put("HIDE_2", "true");
		} else {
			password2Input.setTransformationMethod(PasswordTransformationMethod.getInstance());
			password2HideIcon.setVisibility(View.VISIBLE);
			password2ShowIcon.setVisibility(View.GONE);
			CacheManager.getInstance(HJApplication.getAppContext()).put("HIDE_2", "false");
		}
		password2Input.setSelection(position);
	}

	public boolean checkCodeValid() {
		String code = checkInput.getText().toString().trim();
		// The only rule is exactly four characters after trimming.
		if (code.length() != 4) {
			ToastUtil.getInstance().showResource(HJApplication.getAppContext(), R.string.str_checkcode_error);
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_reg_phone_clear:
				phoneInput.setText("");
				phoneInput.requestFocus();
				break;
			case R.id.iv_reg_password_1_show:
				// The icon clicks only set the flag and request focus; the visible change happens
				// when the handler later runs togglePassword1.
				password1Hidden = false;
				password1Input.requestFocus();
				handler.obtainMessage(MSG_TOGGLE_PASSWORD_1_VISIBLE).sendToTarget();
				break;
			case R.id.iv_reg_password_1_hide:
				password1Hidden = true;
				password1Input.requestFocus();
				handler.obtainMessage(MSG_TOGGLE_PASSWORD_1_VISIBLE).sendToTarget();
				break;
			case R.id.iv_reg_password_1_clear:
				password1Input.setText("");
				password1Input.requestFocus();
				break;
			case R.id.iv_reg_password_2_show:
				// Same deferred flow as the first field, handled by togglePassword2.
				password2Hidden = false;
				password2Input.requestFocus();
				handler.obtainMessage(MSG_TOGGLE_PASSWORD_2_VISIBLE).sendToTarget();
				break;
			case R.id.iv_reg_password_2_hide:
				password2Hidden = true;
				password2Input.requestFocus();
				handler.obtainMessage(MSG_TOGGLE_PASSWORD_2_VISIBLE).sendToTarget();
				break;
			case R.id.iv_reg_password_2_clear:
				password2Input.setText("");
				password2Input.requestFocus();
				break;
			case R.id.iv_reg_register_back:
				finish();
				break;
			case R.id.tv_reg_get_check:
				// Ignored while the phone fails the pattern or a countdown is still running, which
				// blocks repeat requests until the countdown reaches 0.
				if (!checkPhone() || countdown != 0) {
					return;
				}
				requestCheckCode();
				break;
			case R.id.iv_reg_check_clear:
				checkInput.setText("");
				checkInput.requestFocus();
				break;
			case R.id.btn_next_step:
				// Checks run in order and stop at the first failure, so at most one validation
				// toast appears. A valid form still needs registered, which a successful sendCode
				// sets or onResume restores.
				if (checkPhone() && checkCodeValid() && checkPasswords()) {
					checkCode = checkInput.getText().toString().trim();
					if (TextUtils.isEmpty(checkCode) && checkCode.length() < 4) {
						ToastUtil.getInstance().showResource(HJApplication.getAppContext(), R.string.str_check_code_error);
					} else {
						Logger.infoWithDefaultTag("isRegisteredPhone--------" + registered);
						if (registered) { // 已经请求过服务器，直接验证输入的验证码是否正确
							Logger.infoWithDefaultTag("sendHttpCode");
							submitRegister(checkCode);
						} else {
							ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_get_check_code));
						}
					}
				}
				break;
			case R.id.tv_protol:
				Intent intent = WebLocalActivity.createIntent(context, "WWW_RIGISTER");
				if (AppUtils.canStartActivity(context, intent, false)) {
					AppUtils.startActivity(context, intent);
				}
				break;
		}
	}

	/**
	 * Message codes handled by RegisterHandler: 1 drives countdown ticks, 2 recomputes the
	 * next-step button, and 101 and 102 apply password visibility.
	 */
	private static final int MSG_REQUEST_CHECKCODE = 1;
	private static final int MSG_UPDATE_BUTTON = 2;
	private static final int MSG_TOGGLE_PASSWORD_1_VISIBLE = 101;
	private static final int MSG_TOGGLE_PASSWORD_2_VISIBLE = 102;

	/**
	 * Holds the activity weakly, so queued messages and posts from the Timer thread do not keep a
	 * finished activity alive. Messages that arrive after the activity is collected are dropped.
	 */
	static class RegisterHandler extends Handler {

		WeakReference<RegisterActivity> activityRef;

		public RegisterHandler(RegisterActivity activity) {
			activityRef = new WeakReference<RegisterActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			RegisterActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case MSG_REQUEST_CHECKCODE:
					activity.tickCountdown();
					break;
				case MSG_UPDATE_BUTTON:
					activity.updateNextButton();
					break;
				case MSG_TOGGLE_PASSWORD_1_VISIBLE:
					activity.togglePassword1();
					break;
				case MSG_TOGGLE_PASSWORD_2_VISIBLE:
					activity.togglePassword2();
					break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AudioLifecycle.attach(this);
		setContentView(R.layout.activity_reg_register);

		context = this;

		sysId = getIntent().getStringExtra("SYS_ID");

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Pushed here and removed in onDestroy.
		ActivityStack.getInstance().push(RegisterActivity.this);

		action = getIntent().getStringExtra("action");

		rootLayout = (RelativeLayout) findViewById(R.id.rl_reg_register);

		backButton = (ImageView) findViewById(R.id.iv_reg_register_back);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.tv_reg_title);

		phoneClearButton = (ImageView) findViewById(R.id.iv_reg_phone_clear);
		phoneClearButton.setOnClickListener(this);
		phoneClearButton.setVisibility(View.GONE);

		phoneInput = (EditText) findViewById(R.id.et_phone_input);
		// Numeric keyboard for the phone number.
		phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
						phoneClearButton.setVisibility(View.GONE);
					} else {
						phoneClearButton.setVisibility(View.VISIBLE);
					}
				} else {
					phoneClearButton.setVisibility(View.GONE);
				}
			}
		});
		phoneInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					phoneClearButton.setVisibility(View.VISIBLE);
				} else {
					phoneClearButton.setVisibility(View.GONE);
				}
				// Any non-empty text enables get-code, but a running countdown forces it off
				// again; the real pattern check happens on click.
				if (!TextUtils.isEmpty(s.toString().trim())) {
					getCheckText.setEnabled(true);
				} else {
					getCheckText.setEnabled(false);
				}
				if (countdown != 0) {
					//按钮处于倒计时，不允许点击
					getCheckText.setEnabled(false);
				} 
				handler.obtainMessage(MSG_UPDATE_BUTTON).sendToTarget();
			}
		});

		checkClearButton = (ImageView) findViewById(R.id.iv_reg_check_clear);
		checkClearButton.setVisibility(View.GONE);
		checkClearButton.setOnClickListener(this);

		checkInput = (EditText) findViewById(R.id.et_check_input);
		checkInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		checkInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					if (TextUtils.isEmpty(checkInput.getText().toString().trim())) {
						checkClearButton.setVisibility(View.GONE);
					} else {
						checkClearButton.setVisibility(View.VISIBLE);
					}
				} else {
					checkClearButton.setVisibility(View.GONE);
				}
			}
		});
		checkInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					checkClearButton.setVisibility(View.VISIBLE);
				} else {
					checkClearButton.setVisibility(View.GONE);
				}
				handler.obtainMessage(MSG_UPDATE_BUTTON).sendToTarget();
			}
		});

		getCheckText = (TextView) findViewById(R.id.tv_reg_get_check);
		getCheckText.setEnabled(false);
		nextStepButton = (Button) findViewById(R.id.btn_next_step);
		getCheckText.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);

		// Prefills the cached telephone only in login and forgot-password modes, 50 ms later.
		// Exceptions raised while setting up the mode are caught and printed.
		try {
			final String telephone = CacheManager.getInstance(HJApplication.getAppContext()).getString("telephone");
			if (action.equalsIgnoreCase("reg")) {
				titleText.setText(getResources().getString(R.string.str_register_new_account));
				nextStepButton.setText("立即注册");
				
			} else if (action.equalsIgnoreCase("login")) {
				titleText.setText(getResources().getString(R.string.str_login_verti));
				nextStepButton.setText(getResources().getString(R.string.str_login));
				phoneInput.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(telephone)) {
							phoneInput.setText(telephone);
							phoneInput.setSelection(telephone.length());
						}
					}
				}, 50);
			} else if (action.equalsIgnoreCase("forget")) {
				titleText.setText(getResources().getString(R.string.str_password_find));
				nextStepButton.setText("修改密码");
				phoneInput.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!TextUtils.isEmpty(telephone)) {
							phoneInput.setText(telephone);
							phoneInput.setSelection(telephone.length());
						}
					}
				}, 50);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		protocolLayout = (LinearLayout)findViewById(R.id.ll_protol);
		// INVISIBLE keeps the protocol row's space in the layout in the other modes.
		if (action.equalsIgnoreCase("reg")) {
			protocolLayout.setVisibility(View.VISIBLE);
		} else {
			protocolLayout.setVisibility(View.INVISIBLE);
		}
		protocolCheck = (CheckBox)findViewById(R.id.cb_protol);
		// Checked by default, so in registration mode the button can be enabled without touching
		// the box.
		protocolCheck.setChecked(true);
		protocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				handler.obtainMessage(MSG_UPDATE_BUTTON).sendToTarget();
			}
		});
		protocolLink = (TextView)findViewById(R.id.tv_protol);
		protocolLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		protocolLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = WebLocalActivity.createIntent(context, "WWW_RIGISTER");
				if (AppUtils.canStartActivity(context, intent, false)) {
					AppUtils.startActivity(context, intent);
				}
			}
		});

		initPasswordViews();

		handler = new RegisterHandler(this);
		// Computes the initial enable state once the handler exists; with empty fields the button
		// stays disabled.
		handler.obtainMessage(MSG_UPDATE_BUTTON).sendToTarget();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so no further ticks are posted; both references are cleared even if a
		// cancel throws. The activity then leaves ActivityStack and, if the application supplies a
		// RefWatcher, is passed to it for watching.
		super.onDestroy();
		try {
			if (timerTask != null) {
				timerTask.cancel();
			}
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		timerTask = null;
		timer = null;
		ActivityStack.getInstance().remove(RegisterActivity.this);

		RefWatcher refWatcher = HJApplication.getRefWatcher(context);
		if (refWatcher != null) {
			refWatcher.watch(this);
		}
	}

	@Override
	protected void onNewIntent(android.content.Intent intent) {
		super.onNewIntent(intent);
		action = intent.getStringExtra("action");
		try {
			if (action.equalsIgnoreCase("reg")) {
				titleText.setText(getResources().getString(R.string.str_register_new_account));
				nextStepButton.setText("立即注册");
			} else if (action.equalsIgnoreCase("login")) {
				titleText.setText(getResources().getString(R.string.str_login_verti));
				nextStepButton.setText(getResources().getString(R.string.str_login));
			} else if (action.equalsIgnoreCase("forget")) {
				titleText.setText(getResources().getString(R.string.str_password_find));
				nextStepButton.setText("修改密码");
			}
			phoneInput.postDelayed(new Runnable() {
				@Override
				public void run() {
					phoneInput.requestFocus();
				}
			}, 200);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While a countdown runs, stores the current action under "action" with the remaining
		// seconds as the third argument; otherwise it deletes the entry.
		if (countdown != 0) {
			CacheManager.getInstance(HJApplication.getAppContext()).put("action", action, countdown);
		} else {
			CacheManager.getInstance(HJApplication.getAppContext()).remove("action");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// registered becomes true only when the stored action matches the current one, for example
		// leaving during a "reg" countdown and returning in "reg". The entry is then removed, so
		// it counts once. If the countdown had already reached 0 at pause, nothing was stored and
		// a new code must be requested.
		String value = CacheManager.getInstance(HJApplication.getAppContext()).getString("action");
		if (!TextUtils.isEmpty(value) && value.equalsIgnoreCase(action)) {
			registered = true;
		} else {
			registered = false;
		}
		CacheManager.getInstance(HJApplication.getAppContext()).remove("action");

		// Reloads both visibility flags and posts both toggles, re-applying the display on every
		// resume; a missing or unknown value means masked.
		String hide1 = CacheManager.getInstance(HJApplication.getAppContext()).getString("HIDE_1");
		if (TextUtils.isEmpty(hide1)) {
			password1Hidden = false;
		} else if ("true".equalsIgnoreCase(hide1)) {
			password1Hidden = true;
		} else if ("false".equalsIgnoreCase(hide1)) {
			password1Hidden = false;
		} else {
			password1Hidden = false;
		}
		handler.obtainMessage(MSG_TOGGLE_PASSWORD_1_VISIBLE).sendToTarget();

		String hide2 = CacheManager.getInstance(HJApplication.getAppContext()).getString("HIDE_2");
		if (TextUtils.isEmpty(hide2)) {
			password2Hidden = false;
		} else if ("true".equalsIgnoreCase(hide2)) {
			password2Hidden = true;
		} else if ("false".equalsIgnoreCase(hide2)) {
			password2Hidden = false;
		} else {
			password2Hidden = false;
		}
		handler.obtainMessage(MSG_TOGGLE_PASSWORD_2_VISIBLE).sendToTarget();
	}
}
