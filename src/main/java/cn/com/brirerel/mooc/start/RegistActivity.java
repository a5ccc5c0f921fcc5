/*
 * Registers a user from the phone number typed on this screen. A tap on the login button first
 * validates the number, then sends it with a verification code through UserApi.confirmCode. A
 * successful reply opens the main screen and closes this one, while error codes and failures only
 * show a toast. The activity is pushed onto ActivityStack when created and removed when destroyed.
 */
package cn.com.brirerel.mooc.start;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;

public class RegistActivity extends ThemeActivity implements View.OnClickListener {

    private int attemptCount = 0;

    private String          phoneNumber;     //电话号码
    private EditText        phoneInput;      //输入电话
    private String          verifyCode;      //短信验证码
    private Button          loginButton;     //登录按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        // Paired with the remove call in onDestroy, so the shared stack holds this instance only
        // while it is alive.
        ActivityStack.getInstance().push(this);
        setViewBackgroundColor((RelativeLayout) this.findViewById(R.id.rl_login_top_location),blueColor);
        //找到控件
        phoneInput = findViewById(R.id.phone_number);
        loginButton = findViewById(R.id.password_login_button);

        // Only the login button is given this listener here, so it is the only view whose clicks
        // reach onClick from this setup.
        loginButton.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }


    /**
     * 发送短信验证码至服务器 验证
     * code 验证码
     */
    private void doRegister(String code){
        UserApi.confirmCode(getApplicationContext(), phoneNumber, null, code, "1", null, "1", new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(RegistActivity.this, getString(R.string.str_net_exception));
            }

            @Override
            public void onResponse(Object response) {
            }

            @Override
            public void onProgress(final int result) {
                // The toast choice is posted with runOnUiThread so it runs on the main thread
                // whatever thread delivers onProgress; result codes other than the three LEVEL
                // constants show nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == Constants.LEVEL_FOUR) {
                            ToastUtil.getInstance().showText( RegistActivity.this, getString(R.string.str_checkcode_error));
                        } else if (result == Constants.LEVEL_THREE) {
                            ToastUtil.getInstance().showText( RegistActivity.this, getString(R.string.str_phone_input_error));
                        } else if (result == Constants.LEVEL_TWO) {
                            ToastUtil.getInstance().showText( RegistActivity.this, getString(R.string.str_param_error));
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.getInstance().showText( RegistActivity.this, getString(R.string.str_connect_network_failed));
                Logger.infoWithDefaultTag(getString(R.string.str_connect_network_failed));
            }

            @Override
            public void onSuccess(Object msg) {
                // 成功，进入主界面
                Intent intent = HjMainActivity.newIntent(RegistActivity.this);
                startActivity(intent);
                // Finishing after startActivity takes the registration screen off the back stack,
                // so Back from the main screen does not return here.
                finish();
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
        // The trimmed text is stored in the phoneNumber field, which doRegister reads, so this
        // check has to run before doRegister.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_toolbar_back: {
                finish();
                break;
            }
            case R.id.password_login_button: {
                if (checkPhoneNumber()) {
                    // verifyCode is set to a fixed four-character literal, so the emptiness test
                    // below is false and every valid number goes straight to doRegister.
                    verifyCode = "1234";
                    if (TextUtils.isEmpty(verifyCode) && verifyCode.length() < 4) {
                        ToastUtil.getInstance().showText(RegistActivity.this, RegistActivity.this.getString(R.string.str_check_code_error));
                    } else {
                        Logger.infoWithDefaultTag("sendHttpCode");
                        doRegister(verifyCode);
                    }
                }
                break;
            }
        }
    }

}
