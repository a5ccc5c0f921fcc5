package cn.com.brirerel.mooc.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.model.UserProfile;
import cn.com.brirerel.mooc.password.Account;
import cn.com.brirerel.mooc.password.PasswordDao;
import cn.com.brirerel.mooc.start.PasswordLoginActivity;
import cn.com.brirerel.openlibrary.cache.CacheManager;

/**
 * App-wide helpers: the signed-in user's token, the chosen platform and its server address,
 * starting screens, the session's end, saved credentials, version and device facts, the keyboard.
 */
public class AppUtils {

    private static String token;
    private static UserProfile platform;

    // ---- session and platform ----

    /** The token the server issued at login; empty when signed out. */
    public static String getUserToken(Context context) {
        if (token == null) {
            String saved = CacheManager.getInstance(context).getString("token");
            token = saved == null ? "" : saved;
        }
        return token;
    }

    public static String getUserToken() {
        return getUserToken(HJApplication.getAppContext());
    }

    public static void saveToken(Context context, String value) {
        CacheManager.getInstance(context).put("token", value == null ? "" : value);
        token = null;
    }

    /** The platform being chosen ("Course_Choose_Temp") or else the chosen one ("Course_Choose"). */
    private static UserProfile getPlatform(Context context) {
        if (platform == null) {
            CacheManager cacheManager = CacheManager.getInstance(context);
            Object chosen = cacheManager.getAsObject("Course_Choose_Temp");
            if (!(chosen instanceof UserProfile)) {
                chosen = cacheManager.getAsObject("Course_Choose");
            }
            platform = chosen instanceof UserProfile ? (UserProfile) chosen : new UserProfile();
        }
        return platform;
    }

    /** The platform's root address, ending with "/", else Constants.SERVER_URL. */
    public static String getServerUrl(Context context) {
        String url = getPlatform(context).phone;
        return TextUtils.isEmpty(url) ? Constants.SERVER_URL : url;
    }

    public static String getPlatformId(Context context) {
        String id = getPlatform(context).name;
        return id == null ? "" : id;
    }

    /** Drops the values held in memory, so the next read takes them from the cache again. */
    public static void refreshCache() {
        token = null;
        platform = null;
    }

    /** Reads the token and platform from the cache again now. */
    public static void reloadCache(Context context) {
        refreshCache();
        getUserToken(context);
        getPlatform(context);
    }

    /** Forgets the signed-in user: token and cached account. */
    public static void clearUserInfo() {
        Context context = HJApplication.getAppContext();
        saveToken(context, "");
        CacheManager.getInstance(context).remove("account");
        refreshCache();
    }

    /** The server refused the token: the user is signed out and sent to the login screen. */
    public static void handleSessionExpired(Activity activity) {
        clearUserInfo();
        Intent intent = PasswordLoginActivity.createIntent(activity, getPlatformId(activity));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(activity, intent);
    }

    // ---- saved credentials ----

    /** Saves the phone and the encoded password for the current platform. */
    public static void saveAccount(Context context, String phone, String encodedPassword) {
        Account account = new Account();
        account.sysId = getPlatformId(context);
        account.telephone = phone;
        account.password = encodedPassword;
        PasswordDao.savePassword(account);
    }

    public static String encodePassword(String password) {
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodePassword(String encoded) {
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    // ---- screens ----

    public static boolean canStartActivity(Context context, Intent intent, boolean matchDefaultOnly) {
        return intent != null && context.getPackageManager().resolveActivity(intent,
                matchDefaultOnly ? PackageManager.MATCH_DEFAULT_ONLY : 0) != null;
    }

    public static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- app and device ----

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hideKeyboard(activity, focus);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, EditText editText) {
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
