/*
 * Checks for a newer app build each time the service is started, downloads it on Wi-Fi, and
 * announces a ready install with an EventBus UpdateEvent. onStartCommand runs checkUpdate and also
 * submits the user token. checkUpdate calls fetchVersionInfo, which reads the installed version
 * code and requests a JSON descriptor. Its response handler copies the descriptor into this
 * service's fields and the cache, then calls checkUpdate's listener, which decides from those
 * fields whether to download or post. Because the fields are shared between the asynchronous
 * response and that decision, the decision must run only from the completion callback.
 */
package cn.com.brirerel.mooc.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.com.brirerel.mooc.CompletionListener;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.event.UpdateEvent;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.FileMd5Checker;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.FileCallback;
import cn.com.brirerel.openlibrary.okhttputils.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app更新service
 *
 */
@Deprecated
public class UpdateService extends Service {

    /**
     * Version code of the installed package; 0 when the lookup fails.
     */
    private int localVersionCode;
    /**
     * Server build code; it stays 0 until a response supplies it.
     */
    private int versionCode;
    private int minVersionCode;
    /**
     * -1 means take no action, 0 means the installed build is at or below the server minimum, and
     * 1 means a newer build should be fetched or announced; only 1 leads to further work.
     */
    private int updateResult;
    private String md5Code;
    private String versionName;
    private String downloadUrl;
    private String apkName;
    private String versionInfo;
    /**
     * Assigned by isApkDownloaded, so the MD5 check in checkUpdate depends on that call coming
     * first.
     */
    private File apkFile;

    @Override public IBinder onBind(Intent intent) {
        return null;
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug("UpdateService", "onStartCommand");
        // Returns immediately; the decision happens later in the request callback.
        checkUpdate();
        String token = AppUtils.getUserToken(getApplicationContext());
        MoocApi.submitToken(getApplicationContext(), token, null);
        return super.onStartCommand(intent, flags, startId);
    }

    private void checkUpdate() {
        fetchVersionInfo(new CompletionListener() {
            @Override public void onComplete() {
                //服务器版本小于等于用户已通过的版本
                String userPassVersion =
                    CacheManager.getInstance(getApplicationContext()).getString("user_pass_version");
                // Stays -1 when the cache has no value or holds a non-number, so any server code
                // of 0 or more passes the first test.
                int versionCodeUserPass = -1;
                try {
                    if (!TextUtils.isEmpty(userPassVersion)) {
                        versionCodeUserPass = Integer.parseInt(userPassVersion);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                updateResult = -1;
                // Example: with no cached pass value and the fixed apk name, server 42 and minimum
                // 35 give 0 for installed 35 and 1 for installed 38. Installed 42 matches neither
                // branch and stays -1. A different apk name or a null one also stays -1.
                if (versionCode <= versionCodeUserPass) {
                    updateResult = -1;
                } else if (apkName != null && apkName.equalsIgnoreCase("hjedu")) {
                    if (localVersionCode <= minVersionCode) {
                        updateResult = 0;
                    } else if (localVersionCode > minVersionCode && localVersionCode < versionCode) {
                        updateResult = 1;
                    }
                }
                Logger.debug("UpdateService", "result:" + updateResult);
                // Results -1 and 0 deliberately trigger nothing here.
                if (updateResult == -1) {
                    //不作处理
                } else if (updateResult == 0) {
                    //不作处理
                } else if (updateResult == 1) {
                    //版本需要更新
                    //判断apk是否已经下载
                    if (!isApkDownloaded()) {
                        //未下载就去下载
                        downloadApk();
                    } else {
                        //发送更新事件
                        if (FileMd5Checker.checkMd5(apkFile, md5Code)) {
                            EventBus.getDefault().post(new UpdateEvent(1, versionCode, versionInfo));
                        } else {
                            //md5校验不通过, 删除已下载的apk安装包, 重新下载
                            OkHttpUtils.getInstance().cancelTag(downloadUrl);
                            new File(Constants.APK_FILE_PATH).delete();
                            downloadApk();
                        }
                    }
                }
            }
        });
    }

    //获取本地apk的版本号
    public int getLocalVersionCode() {
        PackageManager packManager = getPackageManager();
        PackageInfo packInfo;
        // Falls back to 0 when the own package cannot be found.
        int versionCode = 0;
        try {
            packInfo = packManager.getPackageInfo(getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //获取版本信息
    public void fetchVersionInfo(CompletionListener callback) {
        // The same value is read again in requestVersionInfo.
        localVersionCode = getLocalVersionCode();
        Log.d("UpdateService", "mLocalVersionCode:" + localVersionCode);
        //获取apk版本信息
        String jsonUrl = "https://updates.example:7080/exam2/resources/download/android/update.json";
        requestVersionInfo(jsonUrl, callback);
    }

    /**
     * 请求更新的版本信息并缓存
     *
     * @return true表示需要更新app， false表示不需要更新
     */
    public boolean requestVersionInfo(final String jsonUrl, final CompletionListener callback) {
        localVersionCode = getLocalVersionCode();

        StringCallback jsonCallback = new StringCallback() {
            public void parseResponse(String s, Call call, Response response) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Defaults to 1 when the key is missing. Any other value skips the field
                    // parsing but still calls the listener.
                    int result = 1;
                    if (jsonObject.has("result")) {
                        result = jsonObject.getInt("result");
                    }
                    if (result == 1) {
                        // Each field is read in its own try, so a missing key keeps that field's
                        // previous value and does not stop the remaining fields.
                        try {
                            versionCode = jsonObject.getInt("version_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            versionName = jsonObject.getString("version_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            minVersionCode = jsonObject.getInt("min_version_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            md5Code = jsonObject.getString("md5_check_code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            downloadUrl = jsonObject.getString("apk_download_url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            apkName = jsonObject.getString("apk_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            versionInfo = jsonObject.getString("version_info");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Logger.debug("UpdateService", "mVersionCode:" + versionCode);
                        Logger.debug("UpdateService", "mMinVersionCode:" + minVersionCode);
                        Logger.debug("UpdateService", downloadUrl);
                        Logger.debug("UpdateService", apkName);
                        Logger.debug("UpdateService", versionInfo);
                        //请求成功, 缓存版本信息
                        CacheManager.getInstance(getApplicationContext()).put("version_name", versionName);
                        CacheManager.getInstance(getApplicationContext())
                            .put("version_code", String.valueOf(versionCode));
                        CacheManager.getInstance(getApplicationContext())
                            .put("min_version_code", String.valueOf(minVersionCode));
                        CacheManager.getInstance(getApplicationContext()).put("md5_check_code", md5Code);
                        CacheManager.getInstance(getApplicationContext())
                            .put("apk_download_url", downloadUrl);
                        CacheManager.getInstance(getApplicationContext()).put("apk_name", apkName);
                        CacheManager.getInstance(getApplicationContext()).put("version_info", versionInfo);
                    }
                    // Runs only after the fields are updated. A body that is not valid JSON, or a
                    // non-integer "result", throws before this line and the listener is never
                    // called.
                    callback.onComplete();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override public void onSuccess(String o, Call call, Response response) {
                this.parseResponse(o, call, response);
            }
        };
        // Asynchronous; the URL tag lets the request be cancelled with cancelTag.
        OkHttpUtils.get(jsonUrl).tag(jsonUrl).execute(jsonCallback);

        //当本地版本号不为0, 并且小于服务器版本号时, 应该要弹更新对话框
        if (localVersionCode != 0 && localVersionCode < versionCode) return true;
        return false;
    }

    /**
     * 判断apk文件是否已经下载
     *
     * @return true: 要更新的apk文件已经存在, false:不存在
     */
    public boolean isApkDownloaded() {
        Logger.debug("UpdateService", Constants.APK_FILE_PATH);
        apkFile = new File(Constants.APK_FILE_PATH);
        if (apkFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 下载apk文件
     */
    public void downloadApk() {
        // Off Wi-Fi nothing is downloaded and no event is posted.
        boolean isWifi = DownLoadService.getNetworkState(this) == DownLoadService.NETWORK_WIFI;
        Logger.debug("UpdateService", "isWifi:" + isWifi);
        if (isWifi) {
            FileCallback fileCallback =
                new FileCallback(Constants.DOWNLOAD_DIR, "hjedu.apk") {
                    // Progress is ignored for this download.
                    @Override public void downloadProgress(long total, long current,
                        float progress, long networkSpeed) {
                    }

                    @Override public void onSuccess(File o, Call call, Response response) {
                        this.onDownloaded(o, call, response);
                    }

                    public void onDownloaded(File file, Call call, Response response) {
                        //md5校验通过才发送更新事件, 否则删除已下载的apk安装包
                        if (FileMd5Checker.checkMd5(file, md5Code)) {
                            EventBus.getDefault().post(new UpdateEvent(1, versionCode, versionInfo));
                        } else {
                            file.delete();
                        }
                    }
                };
            OkHttpUtils.get(downloadUrl).tag(downloadUrl).execute(fileCallback);
        }
    }
}
