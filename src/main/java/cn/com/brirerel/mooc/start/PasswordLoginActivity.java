/*
 * Shows a phone-and-password login screen that reads the platform id from the launching intent,
 * pre-fills the last cached account, and sends credentials through UserApi.loginInUser. Taps
 * arrive in onClick, which validates input and starts either the password login or a pattern-login
 * request. Text, focus and layout listeners set up in onCreate keep the clear icons, login button
 * and bottom help area in step with the input and keyboard. UI updates for progress, password
 * visibility and button state are posted as messages 101, 102 and 103 to LoginHandler, which runs
 * them on the main thread only while the activity is still reachable. A successful login caches
 * the account, then either opens the main screen directly or, for the fallback platform id, first
 * logs in again on the first stored cloud platform; openMainScreen only proceeds when a user token
 * exists.
 */
package cn.com.brirerel.mooc.start;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.audio.util.AudioLifecycle;
import cn.com.brirerel.mooc.main_update.CategoryFragment;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.model.UserProfile;
import cn.com.brirerel.mooc.password.Account;
import cn.com.brirerel.mooc.password.PasswordDao;
import cn.com.brirerel.mooc.pattern.store.PatternHelper;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.text.TextTemplate;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

/**
 * 密码登录。
 * <p/>
 */
public class PasswordLoginActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * 如果有配置基础地址会有多个对应的SYS_ID的值，该值标识一个。
     */
    private final static String SYS_ID = "SYS_ID";

    private static final String TAG = PasswordLoginActivity.class.getSimpleName();

    // 标识密码是否隐藏。
    private boolean passwordHidden = true;

    // 密码忘记控件。
    private TextView forgetView;
    // 注册控件。
    private TextView registerView;
    // 短信验证登录控件。
    private TextView smsLoginView;
    //手势登录
    private TextView patternLoginView;
    // 登录按钮。
    private Button loginButton;
    // 输入框。
    private EditText phoneInput, passwordInput;
    // 密码隐藏、显示和清除按钮。
    private ImageView hidePasswordIcon, showPasswordIcon, clearPhoneIcon, clearPasswordIcon;
    // 底部最小帮助区域。
    private RelativeLayout logoTextLayout;
    // 底部最大帮助区域。
    private RelativeLayout logoMixLayout;
    // 最外层布局
    private LinearLayout rootLayout;
    // 输入的登录名。
    private String phone;
    // 输入的密码。
    private String password;
    // 上下文。
    private Context context;
    // 与集团相关的ID号。
    private String sysId;
    /**
     * Both title views receive the same welcome text built in onCreate.
     */
    private TextView titleView;
    private TextView titleSecondView;

    // 进度提示
    private ProgressDialog progressDialog = null;

    /**
     * Created during activity construction, so it is bound to the main thread's looper and the
     * messages posted from login callbacks and text watchers run there.
     */
    private LoginHandler handler = new LoginHandler(this);

    /**
     * Maps message 101 to dismissProgress, 102 to updatePasswordVisibility and 103 to
     * updateLoginButton; the activity is held through a WeakReference so a queued message does not
     * keep a destroyed activity reachable.
     */
    private static class LoginHandler extends Handler {

        private final WeakReference<PasswordLoginActivity> activityRef;

        private LoginHandler(PasswordLoginActivity activity) {
            this.activityRef = new WeakReference<PasswordLoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Null once the activity has been garbage-collected; the message is then dropped
            // without any UI work.
            final PasswordLoginActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 101: {
                        activity.dismissProgress();
                        break;
                    }
                    case 102: {
                        activity.updatePasswordVisibility();
                        break;
                    }
                    case 103: {
                        activity.updateLoginButton();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * 启动Activity。
     * <p/>
     *
     * @param context 上下文
     * @param sysId   平台标识
     * @return 返回一个Intent
     */
    public static Intent createIntent(Context context, String sysId) {
        // When sysId is empty no extra is added, so onCreate falls back to its fixed platform id.
        Intent intent = new Intent(context, PasswordLoginActivity.class);
        if (!TextUtils.isEmpty(sysId)) {
            intent.putExtra(SYS_ID, sysId);
        }
        return intent;
    }

    // 更新按钮状态
    private void updateLoginButton() {
        // isInputFilled also refreshes the phone and password fields, so after each call those
        // fields hold the current text.
        if (isInputFilled()) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    // 更新密码的显示和隐藏。
    private void updatePasswordVisibility() {
        // The caret position is saved before the transformation method changes and put back after
        // it, so toggling visibility does not move the caret.
        int index = passwordInput.getSelectionStart();
        // passwordHidden is set by onClick or onResume before message 102 is posted; hidden shows
        // the show icon and masks the text, visible does the opposite.
        if (passwordHidden) {
            hidePasswordIcon.setVisibility(View.GONE);
            showPasswordIcon.setVisibility(View.VISIBLE);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());

            // 缓存设置密码隐藏
            CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
            // The chosen state is written under the HIDE cache key on each switch.
            cacheManager.put("HIDE", "true");
        } else {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            hidePasswordIcon.setVisibility(View.VISIBLE);
            showPasswordIcon.setVisibility(View.GONE);
            // 缓存设置密码不隐藏
            CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
            cacheManager.put("HIDE", "false");
        }
        passwordInput.setSelection(index);

        // The register link is hidden for any non-empty platform id other than the fixed fallback
        // id, and visible for that id or an empty one.
        if (!TextUtils.isEmpty(sysId) && !sysId.equalsIgnoreCase("aee236bd-a50e-4aed-bca2-31f81cd0ee79")) {
            registerView.setVisibility(View.INVISIBLE);
        } else {
            registerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the typed phone number, then calls UserApi.loginInUser and reacts to the returned
     * status; only status 5 leads to the pattern confirmation screen, whose outcome comes back
     * through onActivityResult.
     */
    private void requestPatternLogin() {
        final String telephone = "" + phoneInput.getText().toString().trim();
        // Accepts eleven-digit numbers starting with 1 and a second digit from 3 to 8: 13812345678
        // passes, while 12812345678 and the ten-digit 1381234567 fail.
        if (!telephone.matches("^((1[3-8][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$")) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_phone_input_error));
            return;
        }

        ResultCallback resultCallback = new ResultCallback() {

            @Override
            public void onStart() {
                try {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int status) {
                // Status 5 starts PatternHelper.startConfirm for this phone and platform, status 4
                // shows str_phone_not_exist_reg, and 7 or any other status shows str_no_pattern.
                if (status == 5) {
                    if (!TextUtils.isEmpty(telephone)) {
                        PatternHelper.startConfirm(PasswordLoginActivity.this, telephone, sysId);
                    }
                } else if (status == 7) {
                    try {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_no_pattern));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                } else if (status == 4) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_phone_not_exist_reg));
                } else {
                    try {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_no_pattern));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                try {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onSuccess(Object response) {

            }
        };

        // The typed password is not sent here; the second argument is the fixed string "0", and
        // the sixth argument is "0" where the password login passes changeFlag.
        UserApi.loginInUser(context, telephone, "0", "2", sysId, "0", "1", resultCallback);
    }

    // 登录Task
    private void loginWithPassword() {
        // changeFlag becomes "1" when the stored platform id differs from sysId (compared ignoring
        // case); for example stored id A and sysId B gives "1", equal ids keep "0".
        String changeFlag = "0";
        String modeId = AppUtils.getPlatformId(context);
        if (!modeId.equalsIgnoreCase(sysId)) {
            changeFlag = "1";
        }

        ResultCallback resultCallback = new ResultCallback() {

            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int status) {
                // Every progress status first posts 101 so the progress dialog is dismissed on the
                // main thread; statuses 2 to 5 each show their own message and any other value
                // shows none.
                handler.obtainMessage(101).sendToTarget();
                if (2 == status) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_loginuser_error_2));
                }

                if (3 == status) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_loginuser_error_3));
                }

                if (4 == status) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_loginuser_error_4));
                }

                if (5 == status) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_loginuser_error_5));
                }
            }

            @Override
            public void onError(Exception error) {
                // Any error also dismisses the progress and shows str_account_error.
                handler.obtainMessage(101).sendToTarget();
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_account_error));
            }

            @Override
            public void onResponse(Object response) {
            }

            @Override
            public void onSuccess(Object response) {
                CategoryFragment.needRefresh = true;
                // The account is saved with an encoded password, and the phone and encoded
                // password are cached; the telephone key is what onCreate and navigateAfterLogin
                // read back later.
                AppUtils.saveAccount(context, phone, AppUtils.encodePassword(password));
                if (!TextUtils.isEmpty(password)) {
                    CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
                    cacheManager.put("passowrd", AppUtils.encodePassword(password));
                }

                if (!TextUtils.isEmpty(phone)) {
                    CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
                    cacheManager.put("telephone", phone);
                }

                handler.obtainMessage(101).sendToTarget();
                String ret = (String) response;
                // "1" in any case opens the main screen directly; any other value, including null
                // or empty, goes through navigateAfterLogin.
                if (!TextUtils.isEmpty(ret) && ret.equalsIgnoreCase("1")) {
                    PasswordLoginActivity.openMainScreen(PasswordLoginActivity.this);
                } else {
                    navigateAfterLogin();
                }
            }
        };

        // phone and password were set by isInputValid just before this call, so the trimmed phone
        // and the untrimmed password are sent.
        UserApi.loginInUser(context, phone, password, "1", sysId, changeFlag, "1", resultCallback);
    }

    // 使用默认账号登录
    private void navigateAfterLogin() {
        // The extra login only runs when sysId is the fixed fallback id and exactly two cloud
        // platforms are stored; in every other branch the main screen opens directly.
        if (!TextUtils.isEmpty(sysId) && sysId.equalsIgnoreCase("aee236bd-a50e-4aed-bca2-31f81cd0ee79")) {
            List<UserProfile> serverUrls = CourseDbUtils.getCloudPlatforms(context);
            if (serverUrls != null && serverUrls.size() == 2) {
                // 取第一个平台
                Iterator<UserProfile> iterator = serverUrls.iterator();
                UserProfile defaultServerUrl;
                // With exactly two entries the iterator has a next element, so the first stored
                // platform is picked.
                if (iterator.hasNext()) {
                    defaultServerUrl = iterator.next();
                } else {
                    defaultServerUrl = null;
                }
                // The picked platform is cached under Course_Choose_Temp and the cached settings
                // are rebuilt before the second login; onCreate also prefers this entry when
                // building the title.
                if (defaultServerUrl != null) {
                    CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
                    cacheManager.put("Course_Choose_Temp", defaultServerUrl);

                    // resetCacheUtils
                    AppUtils.refreshCache();
                    AppUtils.reloadCache(HJApplication.getAppContext());
                }

                //使用默认账号进行登录
                try {
                    // Looks up the stored account for the picked platform name and the telephone
                    // cached by the first login.
                    CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
                    String telphone = cacheManager.getString("telephone");

                    Account account = PasswordDao.findPassword(HJApplication.getAppContext(),
                            defaultServerUrl.name, telphone);
                    // Only an account with both telephone and password triggers the second login;
                    // otherwise the main screen opens at once.
                    if (account != null && !TextUtils.isEmpty(account.telephone) && !TextUtils.isEmpty(account.password)) {
                        ResultCallback resultCallback = new ResultCallback() {

                            @Override
                            public void onStart() {
                                // onStart, onProgress, onError and onSuccess each call
                                // openMainScreen, so navigation follows whichever of them the
                                // second login reports.
                                Logger.error("交通云教育_", "这个异常比较奇葩。");
                                PasswordLoginActivity.openMainScreen(PasswordLoginActivity.this);
                            }

                            @Override
                            public void onProgress(int status) {
                                // 删除使用过的缓存。
                                CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
                                // On a progress status Course_Choose_Temp is removed and the
                                // cached settings rebuilt again before the main screen opens.
                                cacheManager.remove("Course_Choose_Temp");

                                // resetCacheUtils
                                AppUtils.refreshCache();
                                AppUtils.reloadCache(HJApplication.getAppContext());
                                PasswordLoginActivity.openMainScreen(PasswordLoginActivity.this);
                            }

                            @Override
                            public void onError(Exception error) {
                                PasswordLoginActivity.openMainScreen(PasswordLoginActivity.this);
                            }

                            @Override
                            public void onResponse(Object response) {
                            }

                            @Override
                            public void onSuccess(Object response) {
                                PasswordLoginActivity.openMainScreen(PasswordLoginActivity.this);
                            }
                        };

                        // The stored password is decoded before sending, and the platform name
                        // takes the place that sysId had in the first login.
                        UserApi.loginInUser(HJApplication.getAppContext(), account.telephone, AppUtils.decodePassword(account.password), "1",
                                defaultServerUrl.name, "1", "1", resultCallback);
                    } else {
                        PasswordLoginActivity.openMainScreen(PasswordLoginActivity.this);
                    }
                } catch (Exception e) {
                    // Any exception during the lookup or the call still ends in openMainScreen.
                    e.printStackTrace();
                    PasswordLoginActivity.openMainScreen(PasswordLoginActivity.this);
                }
            } else {
                PasswordLoginActivity.openMainScreen(PasswordLoginActivity.this);
            }
        } else {
            PasswordLoginActivity.openMainScreen(PasswordLoginActivity.this);
        }
    }

    // 启动主屏幕。
    public static void openMainScreen(Activity activity) {
        // When AppUtils holds no user token the call does nothing and the caller stays open;
        // otherwise the main activity starts and the caller is finished.
        if (!TextUtils.isEmpty(AppUtils.getUserToken())) {
            Intent intent = HjMainActivity.newIntent(activity);
            // If no activity can handle the intent, a toast is shown and the caller is not
            // finished.
            if (AppUtils.canStartActivity(activity, intent, false)) {
                AppUtils.startActivity(activity, intent);
                activity.finish();
            } else {
                ToastUtil.getInstance().showText(activity, activity.getString(R.string.str_cant_start_activity));
            }
        }
    }

    // 判断输入是否已经填写。
    private boolean isInputFilled() {
        // phone takes the trimmed phone text; password is only read when the phone is non-empty,
        // so with an empty phone it keeps its previous value.
        phone = "" + phoneInput.getText().toString().trim();
        if (!TextUtils.isEmpty(phone)) {
            password = passwordInput.getText().toString();
            if (!TextUtils.isEmpty(password)) {
                return true;
            }
        }

        return false;
    }

    // 判断输入是否有效。
    private boolean isInputValid() {
        phone = "" + phoneInput.getText().toString().trim();
        // Same phone rule as requestPatternLogin; the first failing check shows its toast and
        // returns false.
        if (!phone.matches("^((1[3-8][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$")) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_phone_input_error));
            return false;
        } else {
            password = passwordInput.getText().toString();
            // Passwords must be 6 to 16 ASCII letters or digits: "abc123" passes, "abc12" is too
            // short and "abc 123" fails on the space.
            if (!password.matches("^[a-zA-Z0-9]{6,16}$")) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_set_password_prompt));
                return false;
            } else {
                return true;
            }
        }
    }

    // 关闭进度提示。
    private void dismissProgress() {
        // Does nothing when no dialog exists or it is not showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Any result that PatternHelper does not report as a failed confirmation, including results of
     * other requests, leads to openMainScreen, which still requires a user token.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 手势密码处理。
        if (PatternHelper.didConfirmFail(this, requestCode, resultCode)) {
            Logger.error("交通云教育_", "手势失败。");
        } else {
            PasswordLoginActivity.openMainScreen(this);
        }
    }

    @Override
    public void onBackPressed() {
        // onCreate empties ActivityStack and pushes this activity, so unless something has been
        // pushed since, back ends the process instead of just finishing.
        if (ActivityStack.getInstance().size() == 1) {
            // 用户退出应用
            System.exit(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_pattern_login:
                // The phone rule is checked here and again inside requestPatternLogin; both show
                // the same toast on failure.
                String telephone = "" + phoneInput.getText().toString().trim();
                if (!telephone.matches("^((1[3-8][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$")) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_phone_input_error));
                    return;
                }
                requestPatternLogin();
                break;
            // Registration, forgot-password and SMS login all open RegisterActivity with a
            // different mode string and the current sysId, checking canStartActivity first and
            // showing a toast when it fails.
            case R.id.tv_reg_register:
                // 注册
                Intent intent = RegisterActivity.createIntent(this, "reg", sysId);
                if (AppUtils.canStartActivity(this, intent, false)) {
                    AppUtils.startActivity(context, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                }
                break;
            // Clearing fires the phone text watcher, which hides the clear icon and posts 103 to
            // disable the login button.
            case R.id.iv_reg_phone_clear:
                // 清除登录名
                phoneInput.setText("");
                phoneInput.requestFocus();
                break;
            // The hide and show icons only set passwordHidden; the visible switch happens when
            // message 102 reaches updatePasswordVisibility.
            case R.id.iv_reg_password_hide:
                // 隐藏密码
                passwordHidden = true;
                passwordInput.requestFocus();
                handler.obtainMessage(102).sendToTarget();
                break;
            case R.id.iv_reg_password_show:
                // 展示密码
                passwordHidden = false;
                passwordInput.requestFocus();
                handler.obtainMessage(102).sendToTarget();
                break;
            case R.id.iv_reg_password_clear:
                // 清除密码
                passwordInput.setText("");
                passwordInput.requestFocus();
                break;
            case R.id.btn_login:
                // The button is enabled once both fields are non-empty, but the stricter format
                // check runs here before the network call.
                if (isInputValid()) {
                    loginWithPassword();
                }
                break;
            case R.id.tv_passowrd_forget:
                // 忘记密码
                Intent intentForget = RegisterActivity.createIntent(this, "forget", sysId);
                if (AppUtils.canStartActivity(this, intentForget, false)) {
                    AppUtils.startActivity(context, intentForget);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                }
                break;
            case R.id.tv_sms_login:
                // 短信验证登录
                Intent intentLogin = RegisterActivity.createIntent(this, "login", sysId);
                if (AppUtils.canStartActivity(this, intentLogin, false)) {
                    AppUtils.startActivity(context, intentLogin);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AudioLifecycle.attach(this);
        setContentView(R.layout.activity_reg_login_main);

        // 输入法弹出时调整布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 底部帮助文档区域。
        rootLayout = (LinearLayout) findViewById(R.id.rl_root);
        logoTextLayout = (RelativeLayout) findViewById(R.id.rl_logo_text);
        logoMixLayout = (RelativeLayout) findViewById(R.id.rl_logo_mix);

        // context refers to this activity and must be set before any listener or callback reads
        // it.
        context = this;
        // Finishes every activity already in ActivityStack before registering this one, so this
        // screen starts as the stack's only entry.
        ActivityStack.getInstance().finishAll();
        ActivityStack.getInstance().push(this);

        titleView = (TextView) findViewById(R.id.tv_login_title);
        titleSecondView = (TextView) findViewById(R.id.tv_login_title2);

        // The title uses the temporary platform's email first, then the saved platform's, then the
        // fixed name; a temp profile with an empty email falls through to the saved one.
        UserProfile userProfile = (UserProfile) CacheManager.getInstance(HJApplication.getAppContext()).getAsObject("Course_Choose");
        UserProfile tempUserProfile = (UserProfile) CacheManager.getInstance(HJApplication.getAppContext()).getAsObject("Course_Choose_Temp");
        SpannableStringBuilder textBuilder = new SpannableStringBuilder("欢迎登录{system}");
        CharSequence spanText;
        if (tempUserProfile != null && !TextUtils.isEmpty(tempUserProfile.email)) {
            //当前使用的域的名称：
            spanText = TextTemplate.from(textBuilder).put("system", tempUserProfile.email).format();
        } else if (userProfile != null && !TextUtils.isEmpty(userProfile.email)) {
            spanText = TextTemplate.from(textBuilder).put("system", userProfile.email).format();
        } else {
            spanText = TextTemplate.from(textBuilder).put("system", "交通云教育").format();
        }
        // The title views are only updated when formatting produced non-empty text.
        if (!TextUtils.isEmpty(spanText)) {
            titleView.setText(spanText);
            titleSecondView.setText(spanText);
        }

        // 帐号输入框。
        phoneInput = (EditText) findViewById(R.id.et_phone_input);
        // The phone field only accepts numeric input.
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        // 密码输入框。
        passwordInput = (EditText) findViewById(R.id.et_password_input);
        // On focus the clear icon shows only when the trimmed phone text is non-empty; losing
        // focus hides it.
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                        clearPhoneIcon.setVisibility(View.GONE);
                    } else {
                        clearPhoneIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearPhoneIcon.setVisibility(View.GONE);
                }
            }
        });
        // clearPhoneIcon is looked up further down, which works because the first text change
        // comes from the pre-fill after all views are found.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each change shows or hides the clear icon and posts 103 so the login button
                // follows both fields.
                if (editable.length() > 0) {
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneIcon.setVisibility(View.INVISIBLE);
                }

                handler.obtainMessage(103).sendToTarget();
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (TextUtils.isEmpty(passwordInput.getText().toString().trim())) {
                        clearPasswordIcon.setVisibility(View.GONE);
                    } else {
                        clearPasswordIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearPasswordIcon.setVisibility(View.GONE);
                }
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same scheme as the phone watcher, except an empty password hides its clear icon
                // with GONE rather than INVISIBLE.
                if (editable.length() > 0) {
                    clearPasswordIcon.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIcon.setVisibility(View.GONE);
                }

                handler.obtainMessage(103).sendToTarget();
            }
        });

        // Both password icons start hidden; onResume posts 102, which makes exactly one of them
        // visible.
        hidePasswordIcon = (ImageView) findViewById(R.id.iv_reg_password_hide);
        hidePasswordIcon.setVisibility(View.GONE);
        showPasswordIcon = (ImageView) findViewById(R.id.iv_reg_password_show);
        showPasswordIcon.setVisibility(View.GONE);
        hidePasswordIcon.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        clearPhoneIcon = (ImageView) findViewById(R.id.iv_reg_phone_clear);
        clearPhoneIcon.setVisibility(View.GONE);
        clearPhoneIcon.setOnClickListener(this);
        clearPasswordIcon = (ImageView) findViewById(R.id.iv_reg_password_clear);
        clearPasswordIcon.setVisibility(View.GONE);
        clearPasswordIcon.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        registerView = (TextView) findViewById(R.id.tv_reg_register);
        registerView.setOnClickListener(this);
        smsLoginView = (TextView) findViewById(R.id.tv_sms_login);
        smsLoginView.setOnClickListener(this);
        forgetView = (TextView) findViewById(R.id.tv_passowrd_forget);
        forgetView.setOnClickListener(this);
        patternLoginView = (TextView) findViewById(R.id.tv_pattern_login);
        patternLoginView.setOnClickListener(this);


        // 传入的域名标识
        sysId = getIntent().getStringExtra(SYS_ID);

        // 加载上次登录账号或者是默认账号。
        if (TextUtils.isEmpty(sysId)) {
            // 使用默认转去登录
            sysId = "aee236bd-a50e-4aed-bca2-31f81cd0ee79";

            // 配置基础地址。
            AppUtils.reloadCache(context);
        }

        // 预加载账号与密码到输入框
        try {
            // sysId is now either the SYS_ID extra or the fixed fallback id set just above, which
            // also reloads the base settings; the pre-fill looks up the stored account for that
            // platform and the cached telephone.
            CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
            String telphone = cacheManager.getString("telephone");
            if (!TextUtils.isEmpty(telphone)) {
                Account account = PasswordDao.findPassword(HJApplication.getAppContext(), sysId, telphone);
                phone = telphone;
                phoneInput.setText(telphone);
                // The phone is filled whenever a telephone is cached, the password only when the
                // stored account has one; each setText fires the watchers and posts 103.
                if (account != null && !TextUtils.isEmpty(account.password)) {
                    password = AppUtils.decodePassword(account.password);
                    passwordInput.setText(password);
                }
            }
        } catch (Exception e) {
            // A failure here leaves the fields as far as they were filled, for example the phone
            // set but not the password.
            e.printStackTrace();
        }

        // 输入弹起，隐藏都帮助链接。
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The height is taken once, so each layout pass compares the visible bottom against the
        // height at creation.
        final int screenHeight = metrics.heightPixels;
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(rect);
                // A gap over 150 pixels counts as an open keyboard: 1920 minus a visible bottom of
                // 1100 gives 820, so the small logo area shows and the large one hides; a gap of 0
                // does the reverse.
                int heightDifference = screenHeight - rect.bottom;
                boolean isKeyboardShowing = heightDifference > 150;
                if (isKeyboardShowing) {
                    logoTextLayout.setVisibility(View.VISIBLE);
                    logoMixLayout.setVisibility(View.GONE);
                } else {
                    logoTextLayout.setVisibility(View.GONE);
                    logoMixLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes this activity from ActivityStack and passes it to the leak watcher when one is
        // available.
        super.onDestroy();

        // 退出堆栈
        ActivityStack.getInstance().remove(this);

        // 内存监测
        RefWatcher refWatcher = HJApplication.getRefWatcher(context);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 格式化密码显示。
        String tag = "";
        // tag is the empty string here, so the first branch runs and the password starts hidden on
        // every resume.
        if (TextUtils.isEmpty(tag)) {
            passwordHidden = true;
        } else if ("true".equalsIgnoreCase(tag)) {
            passwordHidden = true;
        } else if ("false".equalsIgnoreCase(tag)) {
            passwordHidden = false;
        } else {
            passwordHidden = true;
        }

        // Posting 102 applies the hidden state, the matching icon and the register link visibility
        // after each resume.
        handler.obtainMessage(102).sendToTarget();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
