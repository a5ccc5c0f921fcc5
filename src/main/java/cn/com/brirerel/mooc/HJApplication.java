/*
 * Sets up the application process. Multidex is installed before onCreate. Full initialization then
 * runs only when the current process name, found by pid, equals the package name. That
 * main-process path sets the static context first, because later steps read it through
 * getAppContext. It then initializes cache flags, crash reporting, networking, downloads,
 * background services, sync and push. Last come a one-time account migration for a single version
 * and creation of the external storage folder. onTerminate stops the two download services.
 */
package cn.com.brirerel.mooc;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.password.Account;
import cn.com.brirerel.mooc.password.PasswordDao;
import cn.com.brirerel.mooc.service.AppUpdateService;
import cn.com.brirerel.mooc.service.CourseDownloadService;
import cn.com.brirerel.mooc.service.NotificationService;
import cn.com.brirerel.mooc.sync.SyncManager;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.jpush.android.api.JPushInterface;

import com.squareup.leakcanary.RefWatcher;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class HJApplication extends MultiDexApplication {
    /**
     * Assigned only in the main process during onCreate; in other processes, and before onCreate,
     * it stays null.
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext = null;
    /**
     * Evaluated once when the class loads, from the external storage root; the folder created at
     * the end of onCreate is its parent.
     */
    public static final String imageCacheDir = Environment.getExternalStorageDirectory() + "/com.example.mooc/imageload/";
    private RefWatcher refWatcher = null;

    /**
     * Casts the caller's application context to this class, so it fails with ClassCastException if
     * the app runs under another Application. It returns null before onCreate has run.
     */
    public static RefWatcher getRefWatcher(Context context) {
        return ((HJApplication) context.getApplicationContext()).refWatcher;
    }

    /**
     * Scans the running processes for the given pid. An entry whose application lookup throws is
     * skipped, so the method returns null either when nothing matches or when the match fails the
     * lookup. A secondary process named like package:remote is not a package name, so null comes
     * back for it, which onCreate treats as "not the main process".
     */
    private String getProcessName(int pid) {
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
                .getRunningAppProcesses().iterator();
        PackageManager packageManager = getPackageManager();

        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = iterator.next();

            try {
                if (info.pid != pid) continue;
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(info.processName, PackageManager.GET_META_DATA);

                Logger.error("交通云教育_", "app name : " + packageManager.getApplicationLabel(applicationInfo).toString());

                return info.processName;
            } catch (Exception e) {
                continue;
            }
        }
        return null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Runs only when the version name equals 2.2.4, ignoring case, and only once, because of the
     * ACCOUNT_SYNC flag. It clears the stored session, then looks for a stored password for the
     * cached telephone. It tries two fixed identifiers first, then any account for that telephone
     * that has a non-empty password, then the cache. It logs in again only when both a telephone
     * and a decoded password are available.
     */
    @Deprecated
    private void migrateAccount() {
        String accountSync = CacheManager.getInstance(this).getString("ACCOUNT_SYNC");
        if (AppUtils.getVersionName(this).equalsIgnoreCase("2.2.4")) {
            if ((!TextUtils.isEmpty(accountSync) && accountSync.equalsIgnoreCase("true"))) {
                Logger.error("交通云教育_", "已经处理处理账号问题。");
            } else {
                // The flag is written before any clearing, so an exception later in this branch
                // still prevents the migration from running on the next launch.
                CacheManager.getInstance(this).put("ACCOUNT_SYNC", "true");
                Logger.error("交通云教育_", "开始处理处理账号问题。");
                AppUtils.clearUserInfo();
                CacheManager.getInstance(this).remove("Course_Choose");
                Logger.error("交通云教育_", "清空子系统。");
                Logger.error("交通云教育_", "清空本地token。");
                AppUtils.saveToken(this, "");
                Logger.error("交通云教育_", "清空账号。");
                CacheManager.getInstance(this).remove("account");

                // The telephone key is not among the removals above, so the number survives the
                // clearing and drives the lookups below.
                final String telephone = CacheManager.getInstance(this).getString("telephone");

                Logger.error("交通云教育_", "处理过系统用户后 用户系统账号为为：" + telephone);


                String tmpPassword = "";


                List<Account> passwords = PasswordDao.findPasswordsByTelephone(getAppContext(), telephone);

                // This loop only logs each stored account; it selects nothing.
                if (passwords != null && passwords.size() > 0) {

                    for (int i = 0; i < passwords.size(); i++) {
                        Account p = passwords.get(i);

                        Logger.error("交通云教育_", "密码枚举 账号：" + p.telephone + "  子系统id：" + p.sysId);
                    }
                }


                Account account = PasswordDao.findPassword(getAppContext(), "5b5e399b-33a4-4e26-9363-73f814fe418e", telephone);
                if (account != null && !TextUtils.isEmpty(account.password)) {
                    tmpPassword = account.password;

                    Logger.error("交通云教育_", "处理过系统用户后 用户系统password为：");

                }


                if (TextUtils.isEmpty(tmpPassword)) {
                    account = PasswordDao.findPassword(getAppContext(), "aee236bd-a50e-4aed-bca2-31f81cd0ee79", telephone);
                    if (account != null && !TextUtils.isEmpty(account.password)) {
                        tmpPassword = account.password;

                        Logger.error("交通云教育_", "处理过系统用户后 用户系统password为：");
                    }


                }


                // Third fallback: the first account for this telephone with a non-empty password
                // wins, in list order.
                if (TextUtils.isEmpty(tmpPassword)) {
                    if (passwords != null && passwords.size() > 0) {
                        for (int i = 0; i < passwords.size(); i++) {
                            Account p = passwords.get(i);
                            if (!TextUtils.isEmpty(p.password)) {
                                tmpPassword = p.password;
                                break;
                            }
                        }
                    }
                }

                // 如果仍然是空的，到缓存中去找
                if (TextUtils.isEmpty(tmpPassword)) {
                    // The key spelling here matches the one written in onSuccess below; renaming
                    // one without the other breaks the round trip.
                    tmpPassword = CacheManager.getInstance(this).getString("passowrd");


                    Logger.error("交通云教育_", "从数据库没有能拿到密码，从缓存中拿：");

                }

               Logger.error("交通云教育_", "处理过系统用户后 用户系统账号密码为（加过密的）：");

                String password = null;

                // Decoding runs only on a non-empty value, so password stays null when every
                // source came back empty.
                if (!TextUtils.isEmpty(tmpPassword)) {
                    password = AppUtils.decodePassword(tmpPassword);
                }

                Logger.error("交通云教育_", "处理过系统用户后 用户系统password为（解密后的）：");

                if (!TextUtils.isEmpty(telephone) && !TextUtils.isEmpty(password)) {
                    // The anonymous callback can capture only effectively final locals, and
                    // password is assigned twice, so a final copy is taken.
                    final String finalPassword = password;
                    UserApi.loginInUser(this, telephone, password
                            , "1", null, null, "1"
                            , new ResultCallback() {

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onProgress(int progress) {

                                }

                                @Override
                                public void onError(Exception e) {
                                    e.printStackTrace();
                                }

                                @Override
                                public void onResponse(Object response) {

                                }


                                @Override
                                public void onSuccess(Object response) {
                                    Logger.error("交通云教育_", "处理过系统用,login success.");

                                    // After a successful login, the encoded password and telephone
                                    // are written back under the same keys they were read from.
                                    if (!TextUtils.isEmpty(finalPassword)) {
                                        CacheManager.getInstance(getAppContext()).put("passowrd", AppUtils.encodePassword(finalPassword));
                                    }

                                    if (!TextUtils.isEmpty(telephone)) {
                                        CacheManager.getInstance(getAppContext()).put("telephone", telephone);
                                    }

                                }
                            });
                }
            }
        }
    }

    /**
     * Protected so a subclass can supply a real watcher; by default leak watching is disabled.
     */
    protected RefWatcher createRefWatcher() {
        return RefWatcher.DISABLED;
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Must run here, after super and before onCreate, so classes in secondary dex files can
        // load during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Set in every process, before the main-process check.
        this.refWatcher = createRefWatcher();
        String processName = getProcessName(android.os.Process.myPid());

        Logger.error("多进程问题测试", "本应用名：" + processName);

        // Any other process, or a null name from getProcessName, skips all of the initialization
        // below.
        if (TextUtils.equals(processName, getPackageName())) {

            Logger.error("多进程问题测试", "初始化上下文。");

            // Assigned first because crash reporting, getDownloadInfo and migrateAccount all read
            // it through getAppContext.
            appContext = getApplicationContext();

            // The temporary course choice is discarded on every main-process start.
            CacheManager.getInstance(appContext).remove("Course_Choose_Temp");

            Logger.error("多进程问题测试", "初始化缓存类。");

            CacheManager.getInstance(appContext).put("app_initialize", "true");

            Logger.error("多进程问题测试", "初始化异常类。");

            CrashReport.initCrashReport(getAppContext(), "YOUR_BUGLY_APP_ID", false);

            Logger.error("多进程问题测试", "初始化网络请求库。");

            OkHttpUtils.init(this);

            AppUtils.initDownload(this);

            AppUtils.checkUpgrade(this);

            Logger.error("多进程问题测试", "初始化启动下载线程。");

            // The download service starts only when saved download info is non-empty.
            if (!TextUtils.isEmpty(AppUtils.getDownloadInfo(getAppContext()))) {
                Intent downLoadService = new Intent(this, DownLoadService.class);
                startService(downLoadService);
            }

            Logger.error("多进程问题测试", "初始化启动更新线程。");

            Intent myService = new Intent(this, AppUpdateService.class);
            startService(myService);

            Logger.error("多进程问题测试", "初始化启动通知线程。");

            Intent notificationService = new Intent(this, NotificationService.class);
            startService(notificationService);

            Logger.error("多进程问题测试", "初始化异步任务。");

            SyncManager.scheduleSubmitSync();

            // 每个版本只全部重新同步一次
            String version = AppUtils.getVersionName(this);
            // For version 3.0.1 the key is _sync_zeor_3.0.1. A missing value or "false" (any case)
            // triggers a full restart of sync, and writing "true" afterwards makes later launches
            // of that version skip it.
            String suffix = "_sync_zeor_" + version;

            String syncwithsudden = CacheManager.getInstance(getAppContext()).getString(suffix);
            if (TextUtils.isEmpty(syncwithsudden)
                    || !TextUtils.isEmpty(syncwithsudden) && syncwithsudden.equalsIgnoreCase("false")) {
                SyncManager.restartSync();

                CacheManager.getInstance(getAppContext()).put(suffix, "true");
            }

            Logger.error("多进程问题测试", "初始化推送。");

            JPushInterface.setDebugMode(true);
            JPushInterface.init(this);

            // Runs on every main-process launch, unlike the per-version restart above.
            SyncManager.runPullAndMerge();

            // Runs after the services, sync and push are started; it returns early on versions
            // other than 2.2.4.
            migrateAccount();


            File root = new File(Environment.getExternalStorageDirectory().getPath() + "/com.example.mooc/");
            // Creates the folder together with any missing parents; the boolean result is not
            // checked.
            root.mkdirs();

        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, not on production
        // devices, so these stops are not a dependable shutdown path.
        Intent cds = new Intent(this, CourseDownloadService.class);
        stopService(cds);

        Intent downLoadService = new Intent(this, DownLoadService.class);
        stopService(downLoadService);

        super.onTerminate();
    }

}
