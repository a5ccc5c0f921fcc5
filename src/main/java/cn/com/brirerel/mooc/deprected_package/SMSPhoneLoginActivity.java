/*
 * Lets a user request an SMS verification code for a phone number, submit it, and move on to the
 * set-password screen once the server accepts it. A first press of either button checks the
 * number, starts a 120-second countdown and sends the code request. A successful send stores the
 * returned token and sets phoneRegistered, which a later submission needs before verifyCode runs.
 * A Timer thread posts messages to CountdownHandler, so each tick updates the label on the main
 * thread. counting, countdown, phoneRegistered and verifyToken are shared between the click
 * handler and the network callbacks.
 */
package cn.com.brirerel.mooc.deprected_package;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.start.SetPasswordActivity;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

@Deprecated
public class SMSPhoneLoginActivity extends ThemeActivity implements View.OnClickListener {

    private EditText phoneInput;
    private EditText passwordInput;
    private TextView getCodeView;
    private Button loginButton;
    private RelativeLayout topLayout;
    private Timer timer;
    private TimerTask countdownTask;

    private boolean counting = false;
    private int countdown = 0;
    private String checkCode;
    private String phone;
    private boolean phoneRegistered = false;
    private Handler handler;
    private String action;
    private Context context;
    /**
     * Starts as "1" and is replaced by the String from sendSmsCode's success callback; verifyCode
     * sends whatever value it holds at call time and passes the same value to SetPasswordActivity.
     */
    String verifyToken = "1";
    private static final int MSG_SEND_CHECK_CODE = 1;


    //异步请求综合处理
    private void verifyCode(final String checkCode) {
        //异步请求综合处理
        MoocApi.confirmCode(HJApplication.getAppContext(), phone, checkCode, verifyToken, new ResultCallback() {


            @Override
            public void onError(Exception e) {
                ToastUtil.getInstance().showText(SMSPhoneLoginActivity.this, getString(R.string.str_net_error));
                Logger.infoWithDefaultTag(getString(R.string.str_net_error));
            }

            // Builds the set-password intent from the phone and the current verifyToken, and
            // starts it only if AppUtils reports that it can start; otherwise a toast is shown.
            @Override
            public void onSuccess(Object object) {

                Intent intent = SetPasswordActivity.createIntent(SMSPhoneLoginActivity.this, phone, verifyToken);
                if (AppUtils.canStartActivity(SMSPhoneLoginActivity.this, intent, false)) {
                    AppUtils.startActivity(context, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                }

            }

            @Override
            public void onProgress(final int progress) {
                // The toasts go through runOnUiThread, so they run on the main thread whichever
                // thread calls onProgress; codes other than the three checked constants show
                // nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progress == Constants.LEVEL_FOUR) {
                            ToastUtil.getInstance().showText(SMSPhoneLoginActivity.this, getString(R.string.str_checkcode_error));
                        } else if (progress == Constants.LEVEL_THREE) {
                            ToastUtil.getInstance().showText(SMSPhoneLoginActivity.this, getString(R.string.str_phone_input_error));
                        } else if (progress == Constants.LEVEL_TWO) {
                            ToastUtil.getInstance().showText(SMSPhoneLoginActivity.this, getString(R.string.str_param_error));
                        }

                    }
                });

            }

            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));

            }

            @Override
            public void onResponse(Object response) {

            }
        });

    }

    /**
     * Trims the phone field's text into phone, which sendSmsCode, verifyCode and the
     * SetPasswordActivity intent all read, so it has to run before them; on a mismatch it shows a
     * toast and returns false.
     */
    private boolean checkPhoneNumber() {
        phone = phoneInput.getText().toString().trim();
        boolean flag = true;

        // The pattern needs exactly 11 digits, and the first alternative already accepts 1
        // followed by 3 to 8 and any digit; for example 13800000000 and 18512345678 match, while
        // 12800000000 and any 10-digit string do not.
        if (!phone.matches("^((1[3-8][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$")) {
            ToastUtil.getInstance().showResource(HJApplication.getAppContext(), R.string.str_phone_input_error);
            flag = false;
        }
        return flag;
    }

    /**
     * Sends one message at once, so the label shows 119 right away, then a Timer sends another
     * every second after a one-second delay. The SMS request goes out after the timer starts, so
     * the countdown runs whether or not the request succeeds.
     */
    private void startCountdown() {
        counting = true;
        countdown = 120;
        Message msg = handler.obtainMessage();
        msg.what = MSG_SEND_CHECK_CODE;
        handler.sendMessage(msg);
        timer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = MSG_SEND_CHECK_CODE;
                handler.sendMessage(msg);
            }
        };
        timer.schedule(countdownTask, 1000, 1000);//每隔1000ms刷新一次
        try {
            sendSmsCode();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only a successful call sets phoneRegistered and stores the returned object, cast to String,
     * in verifyToken.
     */
    private void sendSmsCode() throws JSONException {
        MoocApi.sendCode(HJApplication.getAppContext(), phone, null, new ResultCallback() {


            @Override
            public void onError(Exception e) {
                Logger.infoWithDefaultTag("-----------Exception--------------" + e.toString());
                ToastUtil.getInstance().showText(SMSPhoneLoginActivity.this, SMSPhoneLoginActivity.this.getResources().getString(R.string.str_net_error));
            }

            @Override
            public void onSuccess(Object object) {
                phoneRegistered = true;
                verifyToken = (String) object;
            }

            @Override
            public void onProgress(final int progress) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Codes 4 and 5 show the same message, code 6 shows nothing, and any other
                        // code is ignored.
                        if (2 == progress) {
                            ToastUtil.getInstance().showText(SMSPhoneLoginActivity.this, getString(R.string.str_login_telephone_not_exist));
                        } else if (3 == progress) {
                            ToastUtil.getInstance().showText(SMSPhoneLoginActivity.this, getString(R.string.str_login_telephone_invalid));
                        } else if (4 == progress) {
                            ToastUtil.getInstance().showText(SMSPhoneLoginActivity.this, getString(R.string.str_login_max_number_error));
                        } else if (5 == progress) {
                            ToastUtil.getInstance().showText(SMSPhoneLoginActivity.this, getString(R.string.str_login_max_number_error));
                        } else if (6 == progress) {
                        }
                    }
                });

            }

            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onResponse(Object response) {

            }
        });
    }

    /**
     * Decrements before displaying, so 120 becomes 119 on the first tick. At 0 it restores the
     * resend text and colour and cancels the task and timer, leaving countdown at 0 so the
     * get-code view accepts a new request.
     */
    private void onCountdownTick() {
        countdown--;
        getCodeView.setText(String.valueOf(countdown) + "秒");
        if (countdown == 0) {
            getCodeView.setText(getString(R.string.str_resend_verification_code));
            getCodeView.setTextColor(getResources().getColor(R.color.colorCodeReGet));
            countdownTask.cancel();
            timer.cancel();
        }
    }

    /**
     * counting is set only in startCountdown, so after the first code request every login press is
     * treated as a code submission; before that, a login press with a valid number requests the
     * code. The get-code view starts a countdown only when countdown is 0, that is before the
     * first request or after a full run.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.password_login_button:
                if (checkPhoneNumber()) {
                    if (counting) {
                        checkCode = passwordInput.getText().toString();
                        // An empty code or one shorter than 4 characters is rejected before any
                        // network call; for example "123" shows str_check_code_error, while "1234"
                        // goes on.
                        boolean otequal4 = !TextUtils.isEmpty(checkCode) && checkCode.length() >= 4;
                        if (otequal4) {
                            Logger.infoWithDefaultTag("isRegisteredPhone--------" + phoneRegistered);
                            if (phoneRegistered) {

                                Logger.infoWithDefaultTag("sendHttpCode");
                                verifyCode(checkCode);
                            } else {
                                ToastUtil.getInstance().showText(this, getString(R.string.str_get_check_code));
                            }
                        } else {
                            ToastUtil.getInstance().showResource(HJApplication.getAppContext(), R.string.str_check_code_error);

                        }
                    } else {
                        startCountdown();
                    }
                }
                break;
            case R.id.tv_get_code:
                if (checkPhoneNumber() && countdown == 0) {
                    startCountdown();
                }
                break;
        }
    }

    /**
     * context is set first because the network callbacks read it, and the handler is created
     * before any click can reach startCountdown. For "login" the cached telephone is filled in and
     * the code field gets focus, or the phone field gets focus if nothing is cached; for "reg" the
     * phone field gets focus. A missing extra makes equalsIgnoreCase throw, and the catch only
     * prints the trace.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = SMSPhoneLoginActivity.this;
        setContentView(R.layout.activity_sms_phone_login);
        ActivityStack.getInstance().push(this);
        action = getIntent().getStringExtra("action");

        topLayout = (RelativeLayout) findViewById(R.id.rl_login_top_location);
        setViewBackgroundColor(topLayout, blueColor);

        phoneInput = (EditText) findViewById(R.id.phone_number);
        passwordInput = (EditText) findViewById(R.id.password);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        handler = new CountdownHandler(this);
        getCodeView.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.password_login_button);
        loginButton.setOnClickListener(this);

        try {
            if (action.equalsIgnoreCase("login")) {
                final String phone = CacheManager.getInstance(HJApplication.getAppContext()).getString("telephone");
                if (!TextUtils.isEmpty(phone)) {
                    phoneInput.setText(phone);
                    passwordInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            passwordInput.requestFocus();
                        }
                    }, 200);
                } else {
                    phoneInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            phoneInput.requestFocus();
                        }
                    }, 200);
                }
            } else if (action.equalsIgnoreCase("reg")) {
                phoneInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phoneInput.requestFocus();
                    }
                }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the task and timer, when they exist, stops the Timer thread from sending messages
     * after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it reachable, and
     * drops messages once it is collected. It is created in onCreate and so is tied to the main
     * thread's Looper, which makes onCountdownTick run there although the Timer sends from its own
     * thread.
     */
    static class CountdownHandler extends Handler {

        WeakReference<SMSPhoneLoginActivity> activityRef;

        public CountdownHandler(SMSPhoneLoginActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final SMSPhoneLoginActivity login = activityRef.get();
            if (login != null) {
                switch (msg.what) {
                    case MSG_SEND_CHECK_CODE:
                        login.onCountdownTick();
                        break;
                }
            }

        }
    }
}
