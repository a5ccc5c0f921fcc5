package cn.com.brirerel.mooc.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.download.library.config.DownloadPaths;
import cn.com.brirerel.mooc.download.library.database.DownloadInfoDao;
import cn.com.brirerel.mooc.download.library.db.DownloadInfo;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.model.PracticeBean;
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

    /** The update file's fixed address, moved to Constants.UPDATE_SERVER_URL when that is set. */
    public static String getUpdateUrl(String fixedUrl) {
        if (TextUtils.isEmpty(Constants.UPDATE_SERVER_URL)) {
            return fixedUrl;
        }
        return Constants.UPDATE_SERVER_URL + Uri.parse(fixedUrl).getEncodedPath().substring(1);
    }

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

    /** Tells the user that a list is being loaded. */
    public static void showLoading() {
        ToastUtil.getInstance().showResource(HJApplication.getAppContext(), R.string.str_loading);
    }

    /** Gives a tab bar the app's blue: the indicator and the selected tab's text. */
    public static void updateTabStyle(Context context, TabLayout tabLayout) {
        int blue = context.getResources().getColor(R.color.colorBlue);
        tabLayout.setSelectedTabIndicatorColor(blue);
        tabLayout.setTabTextColors(context.getResources().getColor(R.color.colorGrey6), blue);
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

    // ---- app start ----

    /** Creates the download engine's folder. */
    public static void initDownload(Context context) {
        new File(DownloadPaths.getDownloadDir()).mkdirs();
    }

    /**
     * Records the installed version code; after an upgrade, the user's choice to pass over an
     * offered update ("user_pass_version") belonged to the old version and is dropped.
     */
    public static void checkUpgrade(Context context) {
        CacheManager cacheManager = CacheManager.getInstance(context);
        String installed = String.valueOf(getVersionCode(context));
        if (!installed.equals(cacheManager.getString("installed_version_code"))) {
            cacheManager.put("installed_version_code", installed);
            cacheManager.remove("user_pass_version");
        }
    }

    /** Task ids of the signed-in user's unfinished downloads, joined by ";"; "" when there are none. */
    public static String getDownloadInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        for (DownloadInfo info : new DownloadInfoDao(context).getAllUserDownloads(getPlatformId(context),
                getUserToken(context))) {
            if (info.getDownloadStatus() != 3) {
                if (builder.length() > 0) {
                    builder.append(';');
                }
                builder.append(info.getTaskId());
            }
        }
        return builder.toString();
    }

    // ---- formats, files, device ----

    /**
     * Work years as entered ("3", "2.5", "03.0") in their plain form ("3", "2.5", "3"). Throws
     * NumberFormatException for text that is no number.
     */
    public static String formatYears(String years) {
        return new BigDecimal(years.trim()).stripTrailingZeros().toPlainString();
    }

    /** A new unique id: 32 hex digits. */
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A byte count in B, KB, MB or GB with two decimals; unit is "B" or "B/S" (a speed). */
    public static String formatSize(long bytes, String unit) {
        String suffix = unit.startsWith("B") ? unit.substring(1) : "";
        if (bytes < 1024) {
            return bytes + "B" + suffix;
        }
        String[] prefixes = {"K", "M", "G", "T"};
        double value = bytes;
        int index = -1;
        while (value >= 1024 && index < prefixes.length - 1) {
            value /= 1024;
            index++;
        }
        return String.format(Locale.US, "%.2f%sB%s", value, prefixes[index], suffix);
    }

    /** A material's download state as text: 2 waiting, 3 running, 4 finished, 5 paused. */
    public static String describeStatus(int status) {
        switch (status) {
            case 2:
                return "等待(2)";
            case 3:
                return "下载中(3)";
            case 4:
                return "已完成(4)";
            case 5:
                return "已暂停(5)";
            default:
                return "未下载(" + status + ")";
        }
    }

    /** The study hours of a bought course: "已学 passed/total 课时". */
    public static String formatStudyTime(Context context, Course course) {
        String passed = TextUtils.isEmpty(course.passClassNum) ? "0" : course.passClassNum;
        String total = TextUtils.isEmpty(course.totalClassNum) ? "0" : course.totalClassNum;
        return "已学 " + passed + "/" + total + " 课时";
    }

    /** The ids of the courses, in the list's order. */
    public static List<String> collectCourseIds(List<Course> courses) {
        List<String> ids = new ArrayList<>();
        for (Course course : courses) {
            ids.add(course.courseId);
        }
        return ids;
    }

    /**
     * True when the course costs no points: its score is empty, not a number, or not above 0. A
     * mode other than 199 (the learner's, e.g. a reviewer's) counts every course as free.
     */
    public static boolean isFree(Course course, int assessStatus) {
        if (assessStatus != 199) {
            return true;
        }
        try {
            return TextUtils.isEmpty(course.score) || Float.parseFloat(course.score.trim()) <= 0;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /** True when the device has a camera. */
    public static boolean isCameraAvailable() {
        return HJApplication.getAppContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /** The file path behind a file:// or media content:// uri, else null. */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }

    /**
     * Login has succeeded on the platform being chosen: "Course_Choose_Temp", when still set,
     * becomes the chosen platform "Course_Choose".
     */
    public static void savePlatformChoice(Context context) {
        CacheManager cacheManager = CacheManager.getInstance(context);
        Object chosen = cacheManager.getAsObject("Course_Choose_Temp");
        if (chosen instanceof UserProfile) {
            cacheManager.put("Course_Choose", (UserProfile) chosen);
            cacheManager.remove("Course_Choose_Temp");
            refreshCache();
        }
    }

    /** True when the app of the given package is installed. */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Registers a receiver of the app's own broadcasts; from API 33 on it is not exported. */
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            return context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter);
    }

    // ---- storage, logs, windows ----

    /** The app's folder on the external storage, ending with "/". */
    public static String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/cn.com.brirerel.mooc/";

    /** Deletes the interface error log (rootDir + "interfaceexception.log") once it is uploaded. */
    public static void deleteInterfaceExceptionLog() {
        new File(rootDir + "interfaceexception.log").delete();
    }

    /** The phone number the user logged in with, "" when nobody has. */
    public static String getUserName(Context context) {
        String telephone = CacheManager.getInstance(context).getString("telephone");
        return telephone == null ? "" : telephone;
    }

    /** Free bytes on the external storage, where downloads are kept. */
    public static long getAvailableSize() {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    /** Drops the window's title bar; must run before setContentView. */
    public static void setNoTitle(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // ---- course screen ----

    /**
     * Shows (state 1) or hides (state 0) the action bar; with animate it comes in from (fromX,
     * fromY) px and fades in, to draw the eye to buying or joining.
     */
    public static void setActionItem(LinearLayout actionView, int state, int fromX, int fromY, boolean animate) {
        if (actionView == null) {
            return;
        }
        actionView.clearAnimation();
        actionView.setVisibility(state == 1 ? View.VISIBLE : View.INVISIBLE);
        if (state == 1 && animate) {
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(new TranslateAnimation(fromX, 0, fromY, 0));
            set.addAnimation(new AlphaAnimation(0f, 1f));
            set.setDuration(400);
            actionView.startAnimation(set);
        }
    }

    /** Where the download engine keeps the item's file: in its course's folder, by its download url. */
    public static String getLocalPath(PlayItem item) {
        return DownloadManager.getTaskFilePath(item.courseUrl, item.videoUrl);
    }

    /** True when the download engine holds the item's file (at getLocalPath). */
    public static boolean hasLocalCopy(PlayItem item) {
        try {
            File file = new File(getLocalPath(item));
            return file.isFile() && file.length() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /** True when the video screen's own download (VideoDownloadService) of the item is on disk. */
    public static boolean isDownloaded(PlayItem item) {
        File file = new File(Constants.VIDEO_DIR + FileMd5Checker.computeMd5(item.videoUrl)
                + FileUtils.getSuffixWithDot(item.url));
        return file.isFile() && file.length() > 0;
    }

    /**
     * True when the learner may open the course's material: the course is bought or joined
     * (ifBuy "1"). A mode other than 199 (the learner's, e.g. a reviewer's) opens everything.
     */
    public static boolean canAccessMaterial(Course course, Material material, int assessStatus) {
        return assessStatus != 199 || (course != null && "1".equals(course.ifBuy));
    }

    /** True when the learner may sit the course's exam; as canAccessMaterial. */
    public static boolean canStartExam(Course course, KnowledgePoint exam, int assessStatus) {
        return assessStatus != 199 || (course != null && "1".equals(course.ifBuy));
    }

    /** True when the learner may do the course's practice; as canAccessMaterial. */
    public static boolean checkPracticeAccess(Course course, PracticeBean practice, int assessStatus) {
        return assessStatus != 199 || (course != null && "1".equals(course.ifBuy));
    }

    /** True while the service with this class name runs in the app. */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                if (service.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The screen shows no title and no status bar; must run before setContentView. */
    public static void setFullScreen(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** Opens a QQ chat with the number; without QQ a toast says so. */
    public static void openQQ(Context context, String qq) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        if (canStartActivity(context, intent, false)) {
            startActivity(context, intent);
        } else {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), "未安装QQ，请先安装QQ");
        }
    }

    /** Opens a local file in an app that shows its type; without one a toast says so. */
    public static void openFile(Context context, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), "文件不存在");
            return;
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file),
                type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(context, intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), "没有可以打开该文件的应用");
        }
    }

    public static boolean isFileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** True when the two values differ (e.g. a file's md5 on the server and here). */
    public static boolean needsUpdate(String newValue, String oldValue) {
        return !TextUtils.equals(newValue, oldValue);
    }

    /** The materials' ids, each followed by ";". */
    public static String getMaterialIds(List<Material> materials) {
        StringBuilder ids = new StringBuilder();
        if (materials != null) {
            for (Material material : materials) {
                ids.append(material.materialId).append(';');
            }
        }
        return ids.toString();
    }
}
