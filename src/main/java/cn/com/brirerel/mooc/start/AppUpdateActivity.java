/*
 * Shows an app-update dialog and downloads, verifies and installs a new APK. The caller builds the
 * launch intent with newIntent; onCreate reads those extras into fields and then binds the views,
 * which depend on them. Confirming the update runs either the forced or the optional path. Each
 * path installs a file at the fixed APK path only after its MD5 matches md5CheckCode, and
 * otherwise downloads a fresh copy tagged with the download URL. In forced mode the other
 * activities in ActivityStack, and HjMainActivity, are closed once installation starts, and
 * pressing back exits the process.
 */
package cn.com.brirerel.mooc.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.FileMd5Checker;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.FileCallback;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

/**
 * APK版本更新，提示用户安装
 */
public class AppUpdateActivity extends Activity implements View.OnClickListener {

    private String versionInfo;// 版本信息
    private String downloadUrl;// 下载链接
    private String md5CheckCode;// 校验码
    private int versionCode;// 最新版本的VersionCode
    private int minVersionCode;// 兼容的最低apk的versionCode
    private int localVersion;// 本地apk版本Code

    /**
     * When true, the dialog has no "no" button, back exits the app, and a successful install also
     * closes every activity in the stack.
     */
    private boolean forceUpdate;
    private Button noButton;
    private Button yesButton;
    private TextView contentView;
    private TextView titleView;
    private ProgressBar progressBar;
    private LinearLayout commandLayout;

    /**
     * Held so the download callback can use the activity as a Context for its error toast.
     */
    private Activity updateActivity;

    /**
     * The extra keys written here must match the ones readIntentExtras reads.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application, start this
     * screen.
     */
    public static Intent newIntent(Context context, String versionInfo, String downloadUrl, String md5CheckCode,
                                   int versionCode, int minSupportCode, int curVersionCode, boolean forceUpdate) {
        Intent intent = new Intent(context, AppUpdateActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("version_info", versionInfo);
        intent.putExtra("apk_download_url", downloadUrl);
        intent.putExtra("md5_check_code", md5CheckCode);
        intent.putExtra("version_code", versionCode);
        intent.putExtra("min_version_code", minSupportCode);
        intent.putExtra("local_version", curVersionCode);
        intent.putExtra("apk_update_force_flag", forceUpdate);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_update);
        updateActivity = this;
        // Registering in ActivityStack lets a forced update close this screen along with all the
        // others through finishAll.
        ActivityStack.getInstance().push(this);
        // Must run before initViews, which reads versionInfo and forceUpdate.
        readIntentExtras();
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadUrl != null) {
            // The download request is tagged with its URL, so cancelling by that tag stops it once
            // the screen is gone.
            OkHttpUtils.getInstance().cancelTag(downloadUrl);
        }
        ActivityStack.getInstance().remove(this);
    }

    public void readIntentExtras() {
        Intent intent = getIntent();
        if (null == intent) {
            finish();
        } else {
            versionInfo = intent.getStringExtra("version_info");
            downloadUrl = intent.getStringExtra("apk_download_url");
            md5CheckCode = intent.getStringExtra("md5_check_code");
            // A missing int extra reads as 0 and a missing force flag reads as false, so an intent
            // without that flag gives an optional update.
            versionCode = intent.getIntExtra("version_code", 0);
            minVersionCode = intent.getIntExtra("min_version_code", 0);
            localVersion = intent.getIntExtra("local_version", 0);
            forceUpdate = intent.getBooleanExtra("apk_update_force_flag", false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // For a forced update, leaving the dialog means quitting: all stacked activities are
        // finished and the process is ended.
        if (forceUpdate) {
            ActivityStack.getInstance().finishAll();
            System.exit(0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.alert_no:
                finish();
                break;
            case R.id.alert_yes:
                onUpdateConfirmed();
                break;
            default:
                break;
        }
    }

    // 初始化页面
    private void initViews() {
        contentView = (TextView) findViewById(R.id.alert_content);
        // Version notes arrive with "|" as the line separator. For example, "Fix login|New icons"
        // is shown on two lines.
        versionInfo = versionInfo.replace("|", "\n");
        contentView.setText(versionInfo);
        progressBar = (ProgressBar) findViewById(R.id.pb_download);
        noButton = (Button) findViewById(R.id.alert_no);
        yesButton = (Button) findViewById(R.id.alert_yes);
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
        commandLayout = (LinearLayout) findViewById(R.id.ll_update_command);

        // Both branches keep the dialog open on outside taps; only the forced branch also hides
        // the cancel button, so install is the only way forward.
        if (forceUpdate) {
            noButton.setVisibility(View.GONE);
            setFinishOnTouchOutside(false);
        } else {
            setFinishOnTouchOutside(false);
        }
        titleView = (TextView) findViewById(R.id.alert_title);
    }

    private void onUpdateConfirmed() {
        // Any APK left at the fixed path is deleted before either branch checks for it.
        File file = new File(Constants.APK_FILE_PATH);
        file.delete();
        if (forceUpdate) {
            checkAndUpdateForced();
        } else {
            checkAndUpdateOptional();
        }
    }

    // APK强制更新
    private void checkAndUpdateForced() {
        File file = new File(Constants.APK_FILE_PATH);
        // A file that is already present is reused only if its MD5 matches. A mismatched file is
        // deleted and downloaded again, with closeAll set for the forced path.
        if (file.exists()) {
            boolean b = FileMd5Checker.checkMd5(file, md5CheckCode);
            if (!b) {
                file.delete();
                startDownload(true);
            } else {
                installApkAndCloseAll(file);
            }
        } else {
            startDownload(true);
        }
    }

    private void installApkAndCloseAll(File file) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The file is shared through a content URI from the FileProvider whose authority is the
        // package name plus ".fileprovider". The read-permission flag lets the installer open that
        // URI.
        installIntent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(installIntent);
        // Finishing every stacked activity and the main activity leaves nothing of the old version
        // open while the installer runs.
        ActivityStack.getInstance().finishAll();
        finish();
        if (HjMainActivity.instance != null) {
            HjMainActivity.instance.finish();
        }
    }

    // 可选更新
    private void checkAndUpdateOptional() {
        // Same check as the forced path, but after a successful install only this dialog closes.
        File file = new File(Constants.APK_FILE_PATH);
        if (file.exists()) {
            boolean b = FileMd5Checker.checkMd5(file, md5CheckCode);
            if (!b) {
                file.delete();
                startDownload(false);
            } else {
                installApkAndFinish(file);
            }
        } else {
            startDownload(false);
        }
    }

    private void installApkAndFinish(File file) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addCategory(Intent.CATEGORY_DEFAULT);
        installIntent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                "application/vnd.android.package-archive");
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(installIntent);
        finish();
    }

    /**
     * closeAll chooses whether a verified download also closes the rest of the app.
     */
    private void startDownload(boolean closeAll) {
        downloadApk(closeAll);
    }

    private void downloadApk(final boolean closeAll) {
        // The notes and buttons are hidden while downloading so the user cannot start a second
        // request. They come back only in onError.
        progressBar.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        commandLayout.setVisibility(View.GONE);
        // Cancelling any earlier request with the same tag keeps two downloads from writing the
        // same file at once.
        OkHttpUtils.getInstance().cancelTag(downloadUrl);
        OkHttpUtils
                .get(downloadUrl)
                .tag(downloadUrl)
                .execute(
                        new FileCallback(Constants.DOWNLOAD_DIR, "hjedu.apk") {

                            @Override
                            public void onSuccess(File downloadedFile, Call call, Response response) {
                                // The download is installed only if its MD5 matches the expected
                                // code. Otherwise it is deleted, a toast is shown, and the dialog
                                // closes without installing.
                                boolean b = FileMd5Checker.checkMd5(downloadedFile, md5CheckCode);
                                if (b) {
                                    installApkAndFinish(downloadedFile);
                                    // installApkAndFinish has already closed this dialog; the
                                    // forced path also closes the stacked activities and the main
                                    // activity.
                                    if (closeAll) {
                                        ActivityStack.getInstance().finishAll();
                                        if (HjMainActivity.instance != null) {
                                            HjMainActivity.instance.finish();
                                        }
                                    }
                                } else {
                                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_update_exception));
                                    if (downloadedFile != null) {
                                        try {
                                            downloadedFile.delete();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    finish();
                                }
                            }

                            @Override
                            public void downloadProgress(long total, long current, float progress, long netSpeed) {
                                // progress is a fraction from 0 to 1. For example, 0.375 becomes
                                // (int) 37.5 = 37, which appears in the title as "37%" and sets
                                // the progress bar to 37.
                                String name = String.format(AppUpdateActivity.this.getResources().getString(R.string.str_apk_downloading), (int) (progress * 100) + "%");
                                titleView.setText(name);
                                progressBar.setProgress((int) (progress * 100));
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                // After a network failure the notes and buttons are restored and
                                // the progress bar is hidden, so the user can tap confirm again to
                                // retry.
                                Toast.makeText(updateActivity, R.string.str_net_error, Toast.LENGTH_SHORT).show();
                                contentView.setVisibility(View.VISIBLE);
                                commandLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }

                        });
    }
}
