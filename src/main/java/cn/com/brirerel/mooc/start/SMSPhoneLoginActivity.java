/*
 * Drives phone login or registration by SMS code in two steps. The first tap on the login button,
 * or a tap on the get-code label, validates the number, starts a 120-second countdown and asks the
 * server to send a code. When that request succeeds, phoneRegistered is set and the returned type
 * is stored in smsType. Later login taps read the typed code and, once phoneRegistered is true,
 * confirm it with the server, then open SetPasswordActivity with the number and smsType. A Timer
 * thread posts a message every second to ActivityHandler, which runs tickCountdown on the main
 * thread to update the label.
 */
package cn.com.brirerel.mooc.start;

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

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 短信验证登录页面类
 */
public class SMSPhoneLoginActivity extends ThemeActivity implements View.OnClickListener {

    private EditText        phoneInput;      //输入电话
    private EditText        codeInput;       //输入验证码
    private TextView        getCodeView;     //获取验证码
    private Button          loginButton;     //登录按钮
    private RelativeLayout  locationLayout;  //位置布局

    private String          phoneNumber;     //电话号码
    private String          code;            //短信验证码
    private Handler         handler;         //倒计时 Handler
    /**
     * Comes from the "action" extra set by createIntent; onCreate compares it case-insensitively
     * with "login" and "reg".
     */
    private String          action;          //标识登录还是注册

    //定时器，控制验证码发送时长
    private Timer             countdownTimer;
    private TimerTask         countdownTask;

    /**
     * Set by startCountdown and never cleared, so once a code has been requested the login button
     * always takes the verification path.
     */
    private boolean           counting = false;
    /**
     * Seconds shown on the label. It is 0 both before the first request and after a countdown
     * ends, and that is the only state in which a tap on tv_get_code starts a new countdown.
     */
    private int               secondsLeft = 0;
    /**
     * Becomes true only when sendCode reports success; until then the login button refuses to
     * verify the code.
     */
    private boolean           phoneRegistered = false;
    /**
     * Starts as "1" and is replaced by the server's reply in checkPhoneRegistered; it is then
     * passed to confirmCode and to SetPasswordActivity.
     */
    String                    smsType = "1";

    /**
     * The action string stored here decides, in onCreate, which input field gets focus.
     */
    public static Intent createIntent(Context context, String action) {
        Intent intent = new Intent(context, SMSPhoneLoginActivity.class);
        intent.putExtra("action", action);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_phone_login);
        ActivityStack.getInstance().push(this);
        action = getIntent().getStringExtra("action");
        //获取登录页 位置信息 布局
        locationLayout = (RelativeLayout) this.findViewById(R.id.rl_login_top_location);
        //设置其背景颜色
        setViewBackgroundColor(locationLayout,blueColor);
        //找到控件
        phoneInput = findViewById(R.id.phone_number);
        codeInput = findViewById(R.id.password);
        getCodeView = findViewById(R.id.tv_get_code);
        // Created on the thread running onCreate, so its messages are handled on the main thread,
        // where tickCountdown may change the label.
        handler = new ActivityHandler(this);

        getCodeView.setOnClickListener(this);
        loginButton = findViewById(R.id.password_login_button);
        loginButton.setOnClickListener(this);
        // If the action extra is missing, equalsIgnoreCase throws a NullPointerException; this
        // catch absorbs it and no field is given focus.
        try {
            if (action.equalsIgnoreCase("login")) {
                // For login, a cached number is prefilled and focus moves to the code field
                // instead; each focus request is posted to run 200 ms later.
                String telLast = CacheManager.getInstance(this).getString("telephone");
                if (!TextUtils.isEmpty(telLast)) {
                    this.phoneInput.setText(telLast);
                    codeInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            codeInput.requestFocus();
                        }
                    }, 200);
                } else {
                    this.phoneInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            phoneInput.requestFocus();
                        }
                    }, 200);
                }
            } else if (action.equalsIgnoreCase("reg")) {
                this.phoneInput.postDelayed(new Runnable() {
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

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();

        // Cancelling both stops further ticks being posted to the handler after the screen is
        // gone; both stay null if no code was ever requested.
        if (countdownTask != null) {
            countdownTask.cancel();
        }

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * 发送短信验证码至服务器 验证
     * code 验证码
     */
    private void verifyCode(String code){
        // phoneNumber comes from the latest checkPhoneNumber call and smsType from the sendCode
        // reply.
        UserApi.confirmCode(getApplicationContext(), phoneNumber, null, code, smsType, null, "1", new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(SMSPhoneLoginActivity.this, getString(R.string.str_net_exception));
            }

            @Override
            public void onResponse(Object response) {
            }

            @Override
            public void onProgress(final int result) {
                // Shows the matching toast on the main thread; result codes other than the three
                // LEVEL constants show nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == Constants.LEVEL_FOUR) {
                            ToastUtil.getInstance().showText( SMSPhoneLoginActivity.this, getString(R.string.str_checkcode_error));
                        } else if (result == Constants.LEVEL_THREE) {
                            ToastUtil.getInstance().showText( SMSPhoneLoginActivity.this, getString(R.string.str_phone_input_error));
                        } else if (result == Constants.LEVEL_TWO) {
                            ToastUtil.getInstance().showText( SMSPhoneLoginActivity.this, getString(R.string.str_param_error));
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.getInstance().showText( SMSPhoneLoginActivity.this, getString(R.string.str_connect_network_failed));
                Logger.infoWithDefaultTag(getString(R.string.str_connect_network_failed));
            }

            @Override
            public void onSuccess(Object msg) {
                //验证成功后，进入设置密码的界面
                Intent intent = SetPasswordActivity.createIntent(SMSPhoneLoginActivity.this, phoneNumber,smsType);

                // The password screen starts only if AppUtils.canStartActivity accepts the intent;
                // this activity is not finished, so Back returns to it.
                if(AppUtils.canStartActivity(SMSPhoneLoginActivity.this, intent, false)){
                    startActivity(intent);
                }

            }
        });
    }


    /**
     * 电话号码判断
     *
     * @return 号码格式是否正确
     */
    private boolean checkPhoneNumber() {
        boolean result = false;
        phoneNumber = "" + phoneInput.getText().toString().trim();
        //正则表达式
        String regex = "^((1[3-8][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
        if (!phoneNumber.matches(regex)) {
            ToastUtil.getInstance().showResource(this, R.string.str_phone_input_error);
        } else {
            result = true;
        }
        return result;
    }

    private void startCountdown() {

        counting = true;
        // Worked example: the message sent at once below makes tickCountdown show "119秒"
        // immediately. The timer then adds one tick per second after a 1 s delay, so the label
        // reaches 0 about 119 s later.
        secondsLeft = 120;

        Message msg = handler.obtainMessage();
        msg.what = 1;

        handler.sendMessage(msg);

        // A fresh Timer and task are built for each countdown, because a cancelled Timer cannot be
        // scheduled again.
        countdownTimer = new Timer();
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
            }
        };
        countdownTimer.schedule(countdownTask, 1000, 1000);// 1秒后启动，1秒刷新一次

        try {
          // The code request is sent after the countdown has started, so the countdown keeps
          // running even if sendCode fails.
          checkPhoneRegistered();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 请求短信验证码，成功后记录服务器返回的验证类型
     */
    private void checkPhoneRegistered() throws JSONException {
        UserApi.sendCode(getApplicationContext(), phoneNumber, null, null, "1", new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(SMSPhoneLoginActivity.this, getString(R.string.str_net_exception));
            }

            @Override
            public void onResponse(Object response) {
            }

            @Override
            public void onProgress(final int result) {
                // Result codes 2 to 6 each map to their own toast on the main thread; any other
                // code shows nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(2 == result){
                            ToastUtil.getInstance().showText( SMSPhoneLoginActivity.this, getString(R.string.str_login_telephone_not_exist));
                        }else if(3 == result){
                            ToastUtil.getInstance().showText( SMSPhoneLoginActivity.this, getString(R.string.str_login_telephone_invalid));
                        }else if(4 ==  result){
                            ToastUtil.getInstance().showText( SMSPhoneLoginActivity.this, getString(R.string.str_login_ip_max_number_error));
                        }else if(5 == result){
                            ToastUtil.getInstance().showText(SMSPhoneLoginActivity.this, getString(R.string.str_login_tel_max_number_error));
                        }else if(6 == result){
                            ToastUtil.getInstance().showText(SMSPhoneLoginActivity.this, getString(R.string.str_login_duration_error));
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                Logger.infoWithDefaultTag("-----------Exception--------------" + e.toString());
                ToastUtil.getInstance().showText(SMSPhoneLoginActivity.this, "网络不给力，请检查您的网络。");
            }

            @Override
            public void onSuccess(Object msg) {
                phoneRegistered = true;

                //服务器返回的验证类型
                smsType = (String) msg;

            }
        });
    }

    private void tickCountdown() {

        // The value is decremented before it is written, so the label shows the new count. At 0
        // the label switches to the resend text and both timer objects are cancelled, leaving
        // secondsLeft at 0 for the next request.
        secondsLeft--;

        getCodeView.setText(String.valueOf(secondsLeft) + "秒");
        if (secondsLeft == 0) {
            getCodeView.setText(getString(R.string.str_resend_verification_code));
            getCodeView.setTextColor(getResources().getColor(R.color.colorCodeReGet));
            countdownTask.cancel();
            countdownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_toolbar_back: {
                finish();
                break;
            }

            case R.id.password_login_button: {

                if (checkPhoneNumber()) {
                    if (counting) {
                        code = codeInput.getText().toString();
                        // At least four characters are required; the text is not trimmed, so
                        // spaces count toward the length.
                        if (TextUtils.isEmpty(code) || code.length() < 4) {
                            ToastUtil.getInstance().showResource(SMSPhoneLoginActivity.this, R.string.str_check_code_error);
                        } else {
                            //第二步: 校验验证码
                            Logger.infoWithDefaultTag("isRegisteredPhone--------" + phoneRegistered);
                            if (phoneRegistered){
                                Logger.infoWithDefaultTag("sendHttpCode");
                                //发送短信验证码至服务器
                                verifyCode(code);
                            }else {
                                //尚未成功获取验证码
                                ToastUtil.getInstance().showText(SMSPhoneLoginActivity.this, getString(R.string.str_get_check_code));
                            }
                        }
                    } else {
                        //第一步:获取验证码
                        startCountdown();
                    }
                }
                break;
            }

            case R.id.tv_get_code: {
                // Taps while a countdown is running, when secondsLeft is above 0, are ignored.
                if (checkPhoneNumber()) {
                    if (secondsLeft == 0) {
                        startCountdown();
                    }
                }
            }
        }
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep a destroyed
     * activity in memory; once it has been collected, messages are dropped.
     */
    static class ActivityHandler extends Handler {

        WeakReference<SMSPhoneLoginActivity>    activityRef;

        public ActivityHandler(SMSPhoneLoginActivity activity) {
            activityRef = new WeakReference<SMSPhoneLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SMSPhoneLoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {

                // 1 is the only message code handled, and it is the one sent both by
                // startCountdown and by its TimerTask.
                case 1: {
                    activity.tickCountdown();
                    break;
                }
            }
        }
    }
}
