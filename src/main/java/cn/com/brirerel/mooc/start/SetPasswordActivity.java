/*
 * Lets the user set a password in two fields that must be non-empty, match and pass Validator
 * before UserApi.setPassword is called. Visibility toggles and the sure-button update go through
 * UiHandler messages, so each runs on a later main-loop pass, not inside the click or text-change
 * callback. Each field's visibility flag is written to CacheManager under HIDE_1 or HIDE_2 when
 * toggled and read back in onResume, so the choice survives leaving and reopening the screen.
 * After a successful request, or on returning from another screen, openMainIfLoggedIn moves on
 * only when a user token is stored.
 */
package cn.com.brirerel.mooc.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.audio.util.AudioLifecycle;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.pattern.store.PatternHelper;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.mooc.util.Validator;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;

public class SetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    static final private String TAG = SetPasswordActivity.class.getSimpleName();

    /**
     * Dispatches the three message codes to the activity's toggle and button methods. The activity
     * is held weakly, so a message still queued after the activity is gone is dropped and does not
     * keep it alive.
     */
    private static class UiHandler extends Handler {

        private UiHandler(SetPasswordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgCode = msg.what;
            SetPasswordActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msgCode) {
                case MSG_PASSWORD_1:
                    activity.togglePassword1Visibility();
                    break;
                case MSG_PASSWORD_2:
                    activity.togglePassword2Visibility();
                    break;
                case MSG_ENABLE_SURE_BUTTON:
                    activity.updateSureButton();
                    break;
                default:
                    break;
            }
        }

        final private WeakReference<SetPasswordActivity> activityRef;
    }

    /**
     * regType picks the title in onCreate: "1" or empty gives the set-password title, "3" gives
     * the set-new-password title.
     */
    public static Intent createIntent(Context context, String phoneNumber, String regType) {
        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra("CONST_PHONE_NUMBER", phoneNumber);
        intent.putExtra("CONST_REG_TYPE", regType);
        return intent;
    }

    /**
     * Does nothing when no user token is stored or when AppUtils.canStartActivity rejects the
     * intent. Otherwise it starts HjMainActivity and finishes the given activity. It is static so
     * the success callback and onActivityResult can both use it.
     */
    public static void openMainIfLoggedIn(Activity activity) {
        String rescreenToken = AppUtils.getUserToken();
        if (!TextUtils.isEmpty(rescreenToken)) {
            final Intent intent = HjMainActivity.newIntent(activity);
            if (AppUtils.canStartActivity(activity, intent, false)) {
                AppUtils.startActivity(activity, intent);
                activity.finish();
            }
        }
    }

    /**
     * Runs after every text change in either field through MSG_ENABLE_SURE_BUTTON. The button is
     * therefore enabled exactly while both trimmed fields are non-empty.
     */
    private void updateSureButton() {
        if (isInputFilled()) {
            sureButton.setEnabled(true);
        } else {
            sureButton.setEnabled(false);
        }
    }

    /**
     * 只检测两个密码都非空
     */
    private boolean isInputFilled() {
        // Also refreshes the password1 and password2 fields as a side effect. Whitespace-only
        // input counts as empty.
        password1 = password1Input.getText().toString().trim();
        password2 = password2Input.getText().toString().trim();

        if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
            return false;
        }

        return true;
    }

    /**
     * Shows one toast for the first failing rule and returns false: empty field, then mismatch,
     * then Validator. Empty and mismatched input share the not-same message. Like isInputFilled,
     * it overwrites password1 and password2.
     */
    private boolean validateInputs() {
        password1 = password1Input.getText().toString().trim();
        password2 = password2Input.getText().toString().trim();

        if (TextUtils.isEmpty(password1) || TextUtils.isEmpty(password2)) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                    getString(R.string.str_password_not_same));
            return false;
        }

        if (!password1.equals(password2)) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                    getString(R.string.str_password_not_same));
            return false;
        }

        if (!Validator.isValidPassword(password1)) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                    getString(R.string.str_set_password_prompt));
            return false;
        }

        return true;
    }

    /**
     * When password1Hidden is true, the field switches to plain text, the show icon appears and
     * "true" is saved under HIDE_1. Otherwise the field is masked, the hide icon appears and
     * "false" is saved. The selection start is read first and restored at the end so the cursor
     * stays put across the transformation change.
     */
    private void togglePassword1Visibility() {
        int start = password1Input.getSelectionStart();

        if (password1Hidden) {
            hide1Button.setVisibility(View.GONE);
            show1Button.setVisibility(View.VISIBLE);
            password1Input.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());

            CacheManager.getInstance(HJApplication.getAppContext()).put("HIDE_1", "true");
        } else {
            password1Input.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            hide1Button.setVisibility(View.VISIBLE);
            show1Button.setVisibility(View.GONE);

            CacheManager.getInstance(HJApplication.getAppContext()).put("HIDE_1", "false");
        }

        password1Input.setSelection(start);
    }

    /**
     * Same as togglePassword1Visibility for the second field, using password2Hidden and the HIDE_2
     * key.
     */
    private void togglePassword2Visibility() {
        int start = password2Input.getSelectionStart();

        if (password2Hidden) {
            hide2Button.setVisibility(View.GONE);
            show2Button.setVisibility(View.VISIBLE);
            password2Input.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());

            CacheManager.getInstance(context).put("HIDE_2", "true");
        } else {
            password2Input.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            hide2Button.setVisibility(View.VISIBLE);
            show2Button.setVisibility(View.GONE);

            CacheManager.getInstance(HJApplication.getAppContext()).put("HIDE_2", "false");
        }

        password2Input.setSelection(start);
    }

    /**
     * When validateInputs fails, nothing runs beyond its toast. password1 is read from the field
     * again right before the request, and that same value is encoded and saved on success.
     */
    private void submitPassword() {
        if (validateInputs()) {
            String token = AppUtils.getUserToken();

            password1 = password1Input.getText().toString().trim();

            String deviceID = AppUtils.getDeviceId(HJApplication.getAppContext());
            // The call carries the stored user token and this device's id.
            UserApi.setPassword(context, token, password1,
                    deviceID, "1", "1", new ResultCallback() {
                        @Override
                        public void onStart() {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    context.getResources().getString(R.string.str_net_exception));
                        }

                        @Override
                        public void onResponse(Object response) {

                        }

                        @Override
                        public void onSuccess(Object object) {
                            // The account is saved only when password1 is non-empty, pairing the
                            // cached telephone number with the encoded password. Navigation is
                            // attempted either way.
                            if (!TextUtils.isEmpty(password1)) {
                                String phoneNumber = CacheManager.getInstance(HJApplication.getAppContext()).getString("telephone");
                                String pwd = AppUtils.encodePassword(password1);
                                AppUtils.saveAccount(context, phoneNumber, pwd);
                            }
                            // Moves on only when a user token is stored; without one, the screen
                            // stays open after success.
                            openMainIfLoggedIn(SetPasswordActivity.this);
                        }

                        @Override
                        public void onError(Exception exception) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    getString(R.string.str_net_exception));
                        }

                        @Override
                        public void onProgress(int progress) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    getString(R.string.str_password_set_error));
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When PatternHelper.finishOnResetResult returns true for this result, neither super nor
        // navigation runs. Any other result triggers the logged-in check.
        if(PatternHelper.finishOnResetResult(this, requestCode, resultCode)) {
            Logger.error(TAG, "xxxxxxxxxxxxxxxx");
            return ;
        }

        super.onActivityResult(requestCode, resultCode, data);
        Logger.error(TAG, "yyyyyyyyyyyyyyyyyyyyy");
        openMainIfLoggedIn(this);
    }

    @Override
    public void onClick(View view) {
        // Show and hide icons only set the flag and focus the field; the switch itself happens
        // when UiHandler delivers MSG_PASSWORD_1 or MSG_PASSWORD_2. Clear icons empty the field,
        // which fires the text watcher and so re-evaluates the sure button.
        switch (view.getId()) {
            case R.id.iv_reg_password_set_back:
                finish();
                break;
            case R.id.iv_reg_password_1_show:
                password1Hidden = false;
                password1Input.requestFocus();
                handler.obtainMessage(MSG_PASSWORD_1).sendToTarget();
                break;
            case R.id.iv_reg_password_1_hide:
                password1Hidden = true;
                password1Input.requestFocus();
                handler.obtainMessage(MSG_PASSWORD_1).sendToTarget();
                break;
            case R.id.iv_reg_password_1_clear:
                password1Input.setText("");
                password1Input.requestFocus();
                break;
            case R.id.iv_reg_password_2_show:
                password2Hidden = false;
                password2Input.requestFocus();
                handler.obtainMessage(MSG_PASSWORD_2).sendToTarget();
                break;
            case R.id.iv_reg_password_2_hide:
                password2Hidden = true;
                password2Input.requestFocus();
                handler.obtainMessage(MSG_PASSWORD_2).sendToTarget();
                break;
            case R.id.iv_reg_password_2_clear:
                password2Input.setText("");
                password2Input.requestFocus();
                break;
            case R.id.btn_password_set_sure:
                submitPassword();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioLifecycle.attach(this);
        setContentView(R.layout.activity_reg_password_set);
        // Paired with the remove in onDestroy, so the stack holds this screen only while it
        // exists.
        ActivityStack.getInstance().push(this);

        backButton = (ImageView) findViewById(R.id.iv_reg_password_set_back);
        backButton.setOnClickListener(this);

        context = this;
        // Resize mode shrinks the window above the soft keyboard, keeping the fields and button
        // reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        phoneNumber = getIntent().getStringExtra("CONST_PHONE_NUMBER");
        regType = getIntent().getStringExtra("CONST_REG_TYPE");

        sureButton = (Button) findViewById(R.id.btn_password_set_sure);
        // Starts disabled; updateSureButton enables it once both fields have non-blank text.
        sureButton.setEnabled(false);
        sureButton.setOnClickListener(this);

        show1Button = (ImageView) findViewById(R.id.iv_reg_password_1_show);
        show1Button.setOnClickListener(this);
        // The three first-field icons start hidden. The MSG_PASSWORD_1 posted from onResume
        // reveals show or hide, and the clear icon appears only once there is text.
        show1Button.setVisibility(View.GONE);

        hide1Button = (ImageView) findViewById(R.id.iv_reg_password_1_hide);
        hide1Button.setOnClickListener(this);
        hide1Button.setVisibility(View.GONE);

        clear1Button = (ImageView) findViewById(R.id.iv_reg_password_1_clear);
        clear1Button.setOnClickListener(this);
        clear1Button.setVisibility(View.GONE);

        password1Input = (EditText) findViewById(R.id.et_password_1_input);
        // The clear icon is shown only while the field has focus and non-blank text; losing focus
        // always hides it.
        password1Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (TextUtils.isEmpty(password1Input.getText().toString().trim())) {
                        clear1Button.setVisibility(View.GONE);
                    } else {
                        clear1Button.setVisibility(View.VISIBLE);
                    }
                } else {
                    clear1Button.setVisibility(View.GONE);
                }
            }
        });
        password1Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Uses the raw length, so a field of spaces still shows the clear icon even though
                // the trimmed sure-button check treats it as empty.
                if (editable.length() > 0) {
                    clear1Button.setVisibility(View.VISIBLE);
                } else {
                    clear1Button.setVisibility(View.GONE);
                }

                handler.obtainMessage(MSG_ENABLE_SURE_BUTTON).sendToTarget();
            }
        });

        show2Button = (ImageView) findViewById(R.id.iv_reg_password_2_show);
        show2Button.setOnClickListener(this);
        show2Button.setVisibility(View.GONE);

        hide2Button = (ImageView) findViewById(R.id.iv_reg_password_2_hide);
        hide2Button.setOnClickListener(this);
        hide2Button.setVisibility(View.GONE);

        clear2Button = (ImageView) findViewById(R.id.iv_reg_password_2_clear);
        clear2Button.setOnClickListener(this);
        password2Input = (EditText) findViewById(R.id.et_password_2_input);
        password2Input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (TextUtils.isEmpty(password2Input.getText().toString().trim())) {
                        clear2Button.setVisibility(View.GONE);
                    } else {
                        clear2Button.setVisibility(View.VISIBLE);
                    }
                } else {
                    clear2Button.setVisibility(View.GONE);
                }
            }
        });
        password2Input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence text, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    clear2Button.setVisibility(View.VISIBLE);
                } else {
                    clear2Button.setVisibility(View.GONE);
                }
                handler.obtainMessage(MSG_ENABLE_SURE_BUTTON).sendToTarget();
            }
        });

        titleView = (TextView) findViewById(R.id.iv_reg_password_set_title);
        // A missing or empty type is treated as "1". For example, "3" gives the set-new-password
        // title, while "2" keeps whatever title the layout defines.
        if (TextUtils.isEmpty(regType)) {
            regType = "1";
        }
        if (regType.equalsIgnoreCase("1")) {
            titleView.setText(getResources().getString(R.string.str_set_password));
        } else if (regType.equalsIgnoreCase("3")) {
            titleView.setText(getResources().getString(R.string.str_set_new_password));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
        // The RefWatcher from HJApplication may be null, and then the destroyed activity is not
        // watched.
        RefWatcher watcher = HJApplication.getRefWatcher(context);
        if (watcher != null) {
            watcher.watch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a stored "true", in any case, sets the flag. Empty, "false" or any other value
        // gives false, matching the field default. The posted messages then apply each flag to the
        // icons and the transformation.
        String hide1 = CacheManager
                .getInstance(HJApplication.getAppContext())
                .getString("HIDE_1");
        if (TextUtils.isEmpty(hide1)) {
            password1Hidden = false;
        } else if ("true".equalsIgnoreCase(hide1)) {
            password1Hidden = true;
        } else if ("false".equalsIgnoreCase(hide1)) {
            password1Hidden = false;
        } else {
            password1Hidden = false;
        }
        handler.obtainMessage(MSG_PASSWORD_1).sendToTarget();

        String hide2 = CacheManager
                .getInstance(HJApplication.getAppContext())
                .getString("HIDE_2");
        if (TextUtils.isEmpty(hide2)) {
            password2Hidden = false;
        } else if ("true".equalsIgnoreCase(hide2)) {
            password2Hidden = true;
        } else if ("false".equalsIgnoreCase(hide2)) {
            password2Hidden = false;
        } else {
            password2Hidden = false;
        }
        handler.obtainMessage(MSG_PASSWORD_2).sendToTarget();
    }

    /**
     * Message codes for UiHandler; they must stay distinct.
     */
    final static private int MSG_PASSWORD_1 = 101;
    final static private int MSG_PASSWORD_2 = 102;
    final static private int MSG_ENABLE_SURE_BUTTON = 103;

    /**
     * Created with the instance, so it exists before onCreate registers listeners that post to it.
     */
    private UiHandler handler = new UiHandler(this);

    private Context context;
    private ImageView backButton;
    private TextView titleView;
    private String phoneNumber;
    private String regType;
    private Button sureButton;
    private ImageView show1Button;
    private ImageView hide1Button;
    private ImageView clear1Button;
    private EditText password1Input;
    private ImageView show2Button;
    private ImageView hide2Button;
    private ImageView clear2Button;
    private EditText password2Input;

    /**
     * Hold the last trimmed values read by isInputFilled, validateInputs or submitPassword; the
     * success callback reads password1 from here.
     */
    private String password2;
    private String password1;
    /**
     * True selects plain-text display in the toggle methods. Both stay false until onResume reads
     * the cache.
     */
    private boolean password2Hidden = false;
    private boolean password1Hidden = false;
}
