/*
 * Drives the account screens as a user would: password login, refused logins, SMS registration,
 * password reset, SMS login, switching between two platforms, password change, logout and the
 * 2.2.4 account migration. Helpers build each screen, type into its fields and click. waitUntil()
 * then polls for the asynchronous answers, usually the latest toast, the screen finishing or the
 * next started activity. SMS flows read the issued code through server.lastCode(phone).
 * loginCode() checks stored credentials by calling the app's login API directly, outside any
 * screen.
 */
package cn.com.brirerel.mooc.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.brirerel.mooc.AppTest;
import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.main.ChooseCourseActivity;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.main_update.SettingsActivity;
import cn.com.brirerel.mooc.password.Account;
import cn.com.brirerel.mooc.password.PasswordDao;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import okhttp3.Dispatcher;

/** The account jobs through their screens against the stub server. */
public class AccountFlowTest extends AppTest {

    /**
     * Platform ids the app reports through AppUtils.getPlatformId(); logins from a login screen
     * built with a null sysId end on the first one.
     */
    private static final String MAIN_PLATFORM = "aee236bd-a50e-4aed-bca2-31f81cd0ee79";
    private static final String ROAD_PLATFORM = "5b5e399b-33a4-4e26-9363-73f814fe418e";

    /**
     * sysId goes into PasswordLoginActivity.createIntent as given; the tests pass null for the
     * default login and take a chooser's intent for another platform.
     */
    private static PasswordLoginActivity loginScreen(String sysId) {
        Intent intent = PasswordLoginActivity.createIntent(RuntimeEnvironment.getApplication(), sysId);
        return Robolectric.buildActivity(PasswordLoginActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Types phone and password, taps login and waits for the main screen. */
    private static void signIn(PasswordLoginActivity login, String phone, String password) throws InterruptedException {
        type(login, R.id.et_phone_input, phone);
        type(login, R.id.et_password_input, password);
        login.findViewById(R.id.btn_login).performClick();
        // A successful login starts the main screen and finishes itself, so finishing is the
        // signal to wait for, and the started activity is read only afterwards.
        waitUntil(login::isFinishing);
        assertEquals(HjMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** The code the server answers to the password given, through the app's own login call. */
    private static int loginCode(String phone, String password) throws InterruptedException {
        // -1 marks that no callback has arrived yet. onStart and onError set 0, onSuccess sets 1,
        // and onProgress stores the status the server answered, such as 5 for a wrong password as
        // the tests below expect.
        AtomicInteger code = new AtomicInteger(-1);
        UserApi.loginInUser(HJApplication.getAppContext(), phone, password, "1", null, "0", "1", new ResultCallback() {
            public void onStart() { code.set(0); }
            public void onProgress(int status) { code.set(status); }
            public void onError(Exception e) { code.set(0); }
            public void onResponse(Object response) { }
            public void onSuccess(Object response) { code.set(1); }
        });
        waitUntil(() -> code.get() != -1);
        return code.get();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passwordLoginOpensTheMainScreenAndPrefillsTheAccountNextTime() throws Exception {
        signIn(loginScreen(null), "13800000001", "abc123");
        assertFalse(AppUtils.getUserToken().isEmpty());
        assertEquals(MAIN_PLATFORM, AppUtils.getPlatformId(HJApplication.getAppContext()));

        PasswordLoginActivity again = loginScreen(null);
        assertEquals("13800000001", ((EditText) again.findViewById(R.id.et_phone_input)).getText().toString());
        assertEquals("abc123", ((EditText) again.findViewById(R.id.et_password_input)).getText().toString());
    }

    @Test
    public void loginIsRefusedForAWrongPasswordAndAMalformedPhone() throws Exception {
        PasswordLoginActivity login = loginScreen(null);
        // The login button starts disabled while both fields are empty.
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());

        type(login, R.id.et_phone_input, "13800000001");
        type(login, R.id.et_password_input, "wrong99");
        login.findViewById(R.id.btn_login).performClick();
        // The wrong password goes to the server and the refusal arrives asynchronously as a toast,
        // so the test polls for it.
        waitUntil(() -> login.getString(R.string.str_loginuser_error_5).equals(toast()));

        // A five-digit phone is refused on the device. idle() alone is enough for the phone-format
        // toast, no screen opens and no token is stored.
        type(login, R.id.et_phone_input, "12345");
        type(login, R.id.et_password_input, "abc123");
        login.findViewById(R.id.btn_login).performClick();
        idle();
        assertEquals(login.getString(R.string.str_phone_input_error), toast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(AppUtils.getUserToken().isEmpty());
    }

    /** Opens RegisterActivity from the login screen's link, asks for a code and enters it. */
    private RegisterActivity codeScreen(int link, String phone) throws InterruptedException {
        PasswordLoginActivity login = loginScreen(null);
        // link is the id of one of the login screen's links; each opens RegisterActivity in a
        // different mode: register, forgotten password or SMS login.
        login.findViewById(link).performClick();
        RegisterActivity register = follow(login, RegisterActivity.class);
        idleFor(100);
        type(register, R.id.et_phone_input, phone);
        register.findViewById(R.id.tv_reg_get_check).performClick();
        // Waits for two things: the server must have issued a code for this phone, and the code
        // button must show its countdown, whose text ends in 秒.
        waitUntil(() -> server.lastCode(phone) != null
                && ((android.widget.TextView) register.findViewById(R.id.tv_reg_get_check)).getText().toString().endsWith("秒"));
        return register;
    }

    /**
     * Fills the code field and puts the same password in both password fields, then presses next.
     */
    private static void submit(RegisterActivity register, String code, String password) {
        type(register, R.id.et_check_input, code);
        type(register, R.id.et_password_1_input, password);
        type(register, R.id.et_password_2_input, password);
        register.findViewById(R.id.btn_next_step).performClick();
    }

    @Test
    public void registeringWithTheSmsCodeCreatesTheUserAndSignsIn() throws Exception {
        RegisterActivity register = codeScreen(R.id.tv_reg_register, "13700000009");
        String code = server.lastCode("13700000009");
        // A code that cannot be right: one more than the real code, kept to four digits, e.g. 4821
        // gives 4822 and 9999 gives 0000. The screen must then show the code error and stay open.
        submit(register, String.format("%04d", (Integer.parseInt(code) + 1) % 10000), "newuser1");
        waitUntil(() -> register.getString(R.string.str_checkcode_error).equals(toast()));
        assertFalse(register.isFinishing());

        submit(register, code, "newuser1");
        waitUntil(register::isFinishing);
        assertEquals(HjMainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppUtils.getUserToken().isEmpty());
        // The new account's password is checked through the login API, where 1 means success.
        assertEquals(1, loginCode("13700000009", "newuser1"));
    }

    @Test
    public void aForgottenPasswordIsReplacedWithTheSmsCode() throws Exception {
        RegisterActivity register = codeScreen(R.id.tv_passowrd_forget, "13800000002");
        submit(register, server.lastCode("13800000002"), "fresh789");
        waitUntil(register::isFinishing);
        assertFalse(AppUtils.getUserToken().isEmpty());
        // After the reset the old password gets status 5, while the new one logs in.
        assertEquals(5, loginCode("13800000002", "test456"));
        assertEquals(1, loginCode("13800000002", "fresh789"));
    }

    @Test
    public void smsLoginSignsInWithTheCode() throws Exception {
        RegisterActivity register = codeScreen(R.id.tv_sms_login, "13900000003");
        submit(register, server.lastCode("13900000003"), "pass789");
        waitUntil(register::isFinishing);
        assertEquals(HjMainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertFalse(AppUtils.getUserToken().isEmpty());
    }

    @Test
    public void theSmsScreenGoesOnWithTheCodeTypeTheServerAnswers() throws Exception {
        // a registered phone gets an SMS login code, a new phone a register code
        for (String[] phoneAndType : new String[][] {{"13900000003", "2"}, {"13700000007", "1"}}) {
            String phone = phoneAndType[0];
            SMSPhoneLoginActivity sms = Robolectric.buildActivity(SMSPhoneLoginActivity.class,
                    SMSPhoneLoginActivity.createIntent(RuntimeEnvironment.getApplication(), "login")).setup().get();
            type(sms, R.id.phone_number, phone);
            sms.findViewById(R.id.tv_get_code).performClick();
            // Waiting until OkHttp has no running calls means the reply to the code request, which
            // decides the code type, has been handled before the code is entered.
            Dispatcher requests = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
            waitUntil(() -> server.lastCode(phone) != null && requests.runningCallsCount() == 0);
            type(sms, R.id.password, server.lastCode(phone));
            sms.findViewById(R.id.password_login_button).performClick();
            // The set-password screen starts asynchronously after the code is checked, so the test
            // peeks without consuming first, then takes the intent.
            waitUntil(() -> shadowOf(sms).peekNextStartedActivity() != null);
            Intent setPassword = shadowOf(sms).getNextStartedActivity();
            assertEquals(SetPasswordActivity.class.getName(), setPassword.getComponent().getClassName());
            assertEquals(phoneAndType[1], setPassword.getStringExtra("CONST_REG_TYPE"));
            assertFalse(AppUtils.getUserToken().isEmpty());
        }
    }

    private static ChooseCourseActivity choosePlatform(String name) {
        ChooseCourseActivity choose = Robolectric.buildActivity(ChooseCourseActivity.class,
                ChooseCourseActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        idle();
        RecyclerView list = choose.findViewById(R.id.rv_course_list);
        // Exactly two platforms are listed. Only rows laid out as children are searched, and a
        // name with no matching row fails the test with an AssertionError.
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            android.view.View row = list.getChildAt(i);
            if (name.equals(((android.widget.TextView) row.findViewById(R.id.tv_course_name)).getText().toString())) {
                row.findViewById(R.id.rl_content).performClick();
                return choose;
            }
        }
        throw new AssertionError("no platform " + name);
    }

    @Test
    public void switchingPlatformsLogsInThereAndBackWithTheSavedPassword() throws Exception {
        signIn(loginScreen(null), "13800000001", "abc123");
        String firstToken = AppUtils.getUserToken();
        // The download service's onCreate runs before its manager is fetched; the one task queued
        // here on the first platform is what getCacheStats counts at the end.
        Robolectric.buildService(DownLoadService.class).create();
        DownloadManager downloads = DownLoadService.getDownloadManager(HJApplication.getAppContext());
        downloads.addTask(server.url() + "files/m1012.mp4", null, "m1012", "c101", 2);

        // No password is saved for the other platform yet: its login screen opens.
        ChooseCourseActivity choose = choosePlatform("道路运输学院");
        idle();
        Intent started = shadowOf(choose).getNextStartedActivity();
        assertEquals(PasswordLoginActivity.class.getName(), started.getComponent().getClassName());
        // The platform to log in to travels as the SYS_ID extra of the started login screen.
        assertEquals(ROAD_PLATFORM, started.getStringExtra("SYS_ID"));
        signIn(Robolectric.buildActivity(PasswordLoginActivity.class, started).setup().get(), "13800000001", "abc123");
        assertEquals(ROAD_PLATFORM, AppUtils.getPlatformId(HJApplication.getAppContext()));
        // The road platform's server URL ends in /road/, while the first platform uses the
        // server's base URL unchanged.
        assertTrue(AppUtils.getServerUrl(HJApplication.getAppContext()).endsWith("/road/"));

        // Back to the first platform: the saved password signs in again without a screen.
        ChooseCourseActivity back = choosePlatform("交通云教育");
        // Finishing the chooser is the signal that the background login is done.
        waitUntil(back::isFinishing);
        assertEquals(MAIN_PLATFORM, AppUtils.getPlatformId(HJApplication.getAppContext()));
        // the first platform's session goes on, so what the app saved under its token stays
        assertEquals(firstToken, AppUtils.getUserToken());
        assertEquals(server.url(), AppUtils.getServerUrl(HJApplication.getAppContext()));
        // and the download manager holds this platform's downloads again
        assertEquals(1, downloads.getCacheStats(HJApplication.getAppContext())[0]);
    }

    @Test
    public void changingThePasswordNeedsTheOldOneAndSavesTheNewOne() throws Exception {
        signIn(loginScreen(null), "13800000002", "test456");
        String oldToken = AppUtils.getUserToken();
        PasswordModiActivity modi = Robolectric.buildActivity(PasswordModiActivity.class,
                PasswordModiActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();

        // The server refuses the wrong old password with a toast, and the screen stays open. The
        // new and confirm fields keep their text for the second try, where only the old password
        // is retyped.
        type(modi, R.id.et_old_password, "nottheold1");
        type(modi, R.id.et_new_password, "better22");
        type(modi, R.id.et_confirm_password, "better22");
        modi.findViewById(R.id.btn_change_psw).performClick();
        waitUntil(() -> modi.getString(R.string.str_password_orig_error).equals(toast()));
        assertFalse(modi.isFinishing());

        type(modi, R.id.et_old_password, "test456");
        modi.findViewById(R.id.btn_change_psw).performClick();
        waitUntil(modi::isFinishing);
        assertEquals(modi.getString(R.string.str_change_password_success), toast());
        // A successful change issues a new token, and the stored account for MAIN_PLATFORM now
        // holds the new password in encoded form.
        assertNotEquals(oldToken, AppUtils.getUserToken());
        Account saved = PasswordDao.findPassword(modi, MAIN_PLATFORM, "13800000002");
        assertEquals("better22", AppUtils.decodePassword(saved.password));
        assertEquals(1, loginCode("13800000002", "better22"));
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndHereAndTheUserCanSignInAgain() throws Exception {
        PasswordLoginActivity login = loginScreen(null);
        signIn(login, "13800000001", "abc123");
        String token = AppUtils.getUserToken();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.createIntent(login)).setup().get();
        // Logout is asynchronous; an empty token marks that it has finished, after which the
        // cached account object is gone as well.
        settings.findViewById(R.id.rl_login_out).performClick();
        waitUntil(() -> AppUtils.getUserToken().isEmpty());
        assertEquals(settings.getString(R.string.str_logout_success), toast());
        assertNull(CacheManager.getInstance(settings).getAsObject("account"));

        AtomicInteger code = new AtomicInteger(-1);
        // The logged-out token is sent to the user-info call; onProgress receives status 3 for it,
        // showing the server ended that session too.
        UserApi.getUserInfo(settings, token, "1", new ResultCallback() {
            public void onStart() { }
            public void onProgress(int status) { code.set(status); }
            public void onError(Exception e) { }
            public void onResponse(Object response) { }
            public void onSuccess(Object response) { code.set(1); }
        });
        waitUntil(() -> code.get() != -1);
        assertEquals(3, code.get());

        signIn(loginScreen(null), "13800000001", "abc123");
        // Signing in again yields a different token from the one that was logged out.
        assertNotEquals(token, AppUtils.getUserToken());
    }

    @Test
    public void theAccountMigrationOfVersion224SignsInAgainWithTheSavedPassword() throws Exception {
        HJApplication app = (HJApplication) RuntimeEnvironment.getApplication();
        // Setting the installed version name to 2.2.4 makes onCreate() below run the account
        // migration.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.2.4";
        // The saved account belongs to the road platform and holds an encoded password. The cached
        // telephone points at it and a stale token is stored, so the migration has to log in
        // afresh.
        Account account = new Account();
        account.sysId = ROAD_PLATFORM;
        account.telephone = "13900000003";
        account.password = AppUtils.encodePassword("pass789");
        PasswordDao.savePassword(account);
        CacheManager.getInstance(app).put("telephone", "13900000003");
        AppUtils.saveToken(app, "stale");

        // onCreate() is called again by hand so start-up runs on the data prepared above. The
        // migration finishes asynchronously: it sets ACCOUNT_SYNC to "true", replaces the token
        // and leaves the platform on MAIN_PLATFORM.
        app.onCreate();
        waitUntil(() -> !AppUtils.getUserToken().isEmpty());
        assertEquals("true", CacheManager.getInstance(app).getString("ACCOUNT_SYNC"));
        assertNotEquals("stale", AppUtils.getUserToken());
        assertEquals(MAIN_PLATFORM, AppUtils.getPlatformId(app));
    }
}
