/*
 * Screen for changing a logged-in user's password. A toggle switches all three fields between
 * plain and masked text, and the change button runs local checks before calling
 * UserApi.changePassword with the stored user token. The checks run in a fixed order and stop at
 * the first failure with a toast, so one tap shows at most one message. On a non-empty server
 * result, the encoded new password is saved with the cached telephone number, the result is stored
 * as the token, and the screen closes. Progress codes 2, 3 and 4 lead to an error toast,
 * session-expiry handling and an old-password toast.
 */
package cn.com.brirerel.mooc.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.mooc.util.Validator;
import cn.com.brirerel.openlibrary.cache.CacheManager;

public class PasswordModiActivity extends Activity implements View.OnClickListener {

    /**
     * Builds the plain launch intent; this screen reads no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, PasswordModiActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Kept for the network callbacks, which read resources through it after this method has
        // returned.
        context = this;
        RelativeLayout reTitle = (RelativeLayout) findViewById(R.id.rl_set_password_top);
        ThemeActivity.setViewBackgroundColor(reTitle, ThemeActivity.blueColor);

        ImageView imgBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        imgBack.setOnClickListener(this);

        initViews();
    }

    private void initViews() {
        oldPassword = (EditText) findViewById(R.id.et_old_password);
        newPassword = (EditText) findViewById(R.id.et_new_password);
        confirmPassword = (EditText) findViewById(R.id.et_confirm_password);

        showToggle = (ToggleButton) findViewById(R.id.tb_tof_show);
        showToggle.setOnClickListener(this);
        // Starting checked means all three fields open in plain text, because
        // updatePasswordVisibility below takes the checked branch.
        showToggle.setChecked(true);
        changeButton = (Button) findViewById(R.id.btn_change_psw);
        changeButton.setOnClickListener(this);

        updatePasswordVisibility();
    }

    @Override
    public void onClick(View view) {
        // Back closes the screen. The toggle reapplies the field transformation from its new
        // checked state. The change button starts validation and the request.
        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tb_tof_show:
                updatePasswordVisibility();
                break;
            case R.id.btn_change_psw:
                changePassword();
            default:
                break;
        }
    }

    /**
     * When checked, every field shows plain text through HideReturnsTransformationMethod; when
     * unchecked, every field is masked with PasswordTransformationMethod. The three fields always
     * get the same method.
     */
    private void updatePasswordVisibility() {
        if (showToggle.isChecked()) {
            oldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            confirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            Log.d("PasswordModiActivity", getString(R.string.str_password_hide));
        } else {
            oldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            confirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            Log.d("PasswordModiActivity", getString(R.string.str_password_show));
        }
    }

    private void changePassword() {
        // Inputs are trimmed, so a field holding only spaces counts as empty, and passwords are
        // compared and sent without edge spaces.
        String oldPass = oldPassword.getText().toString().trim();
        if (TextUtils.isEmpty(oldPass)) {
            ToastUtil.getInstance().showText(
                    HJApplication.getAppContext(),
                    getString(R.string.str_password_orig_error));
            return;
        }
        String newPass = newPassword.getText().toString().trim();
        String confirmPass = confirmPassword.getText().toString().trim();
        // An empty new or confirm field gets the same message as a mismatch.
        if (TextUtils.isEmpty(newPass) || TextUtils.isEmpty(confirmPass)) {
            ToastUtil.getInstance().showText(
                    HJApplication.getAppContext(),
                    getString(R.string.str_password_not_same));
            return;
        }
        if (!newPass.equals(confirmPass)) {
            ToastUtil.getInstance().showText(
                    HJApplication.getAppContext(),
                    getString(R.string.str_password_not_same));
            return;
        }
        // Only the new password goes through Validator; the old one only has to be non-empty.
        if (!Validator.isValidPassword(newPass)) {
            ToastUtil.getInstance().showText(
                    HJApplication.getAppContext(),
                    getString(R.string.str_set_password_prompt));
            return;
        }
        String token = AppUtils.getUserToken();
        // newPass is captured by the callback so the success branch can store its encoded form.
        UserApi.changePassword(context, token, oldPass, newPass, "1", new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                        context.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onError(Exception exception) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                        context.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onSuccess(Object object) {
                String result = (String) object;
                // A non-empty result is stored as the new token. An empty result clears the stored
                // token and leaves the screen open with no message.
                if (!TextUtils.isEmpty(result)){
                    String phoneNumber = CacheManager.getInstance(HJApplication.getAppContext()).getString("telephone");
                    String pwd = AppUtils.encodePassword(newPass);
                    AppUtils.saveAccount(context, phoneNumber, pwd);
                    AppUtils.saveToken(HJApplication.getAppContext(), result);

                    ToastUtil.getInstance().showText(
                            HJApplication.getAppContext(),
                            getString(R.string.str_change_password_success));
                    finish();
                }else{
                    AppUtils.saveToken(HJApplication.getAppContext(),"");
                }
            }


            @Override
            public void onProgress(int progress) {
                // Codes other than 2, 3 and 4 are ignored. For example, code 3 hands this activity
                // to AppUtils.handleSessionExpired instead of showing a toast.
                if (2 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            getString(R.string.str_password_or_orig_token_error));
                } else if (3 == progress) {
                    AppUtils.handleSessionExpired(PasswordModiActivity.this);
                }else if (4 == progress){
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            getString(R.string.str_password_orig_error));
                }
            }
        });
    }

    private Context context;
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private ToggleButton showToggle;
    private Button changeButton;
}
