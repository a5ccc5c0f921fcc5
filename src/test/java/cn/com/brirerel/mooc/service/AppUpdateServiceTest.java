/*
 * Runs AppUpdateService against the stub server's update.json and checks the AppUpdateActivity it
 * starts. The offered intent carries version_code, md5_check_code and apk_update_force_flag
 * extras, which the test reuses, and alters, to open the update screen. Accepting downloads the
 * APK to Constants.APK_FILE_PATH, and an install intent is started only when the file matches the
 * offered checksum. A mismatch ends in a toast and the file's deletion. Lowering the installed
 * versionCode makes the next offer forced.
 */
package cn.com.brirerel.mooc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.brirerel.mooc.AppTest;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.start.AppUpdateActivity;
import cn.com.brirerel.mooc.start.SplashActivity;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.FileMd5Checker;

/** The update service's check against the stub server's update.json, and the download it offers. */
public class AppUpdateServiceTest extends AppTest {

    private static AppUpdateActivity open(Intent intent) {
        return Robolectric.buildActivity(AppUpdateActivity.class, intent).setup().get();
    }

    /** Runs the service as the app starts it, while the app is in front, and answers the screen it opens. */
    private static Intent offered(Application app) throws InterruptedException {
        // Fakes a running task with SplashActivity on top, so the service sees the app in front
        // when it runs.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SplashActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        ServiceController<AppUpdateService> service = Robolectric.buildService(AppUpdateService.class).create().startCommand(0, 1);
        try {
            // peekNextStartedActivity waits without taking the intent off the queue;
            // getNextStartedActivity then takes it.
            waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            return shadowOf(app).getNextStartedActivity();
        } finally {
            // The service is destroyed even when the wait fails, so the next offered call starts a
            // new one.
            service.destroy();
        }
    }

    @Test
    public void aNewerVersionIsOfferedAndOnlyAnApkWithTheRightMd5IsInstalled() throws Exception {
        // Constants' download paths were fixed when a test before loaded the class: the external
        // storage stays there, as a device's does.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(Constants.DOWNLOAD_DIR).getParent());
        Application app = RuntimeEnvironment.getApplication();
        Intent offer = offered(app);
        assertEquals(AppUpdateActivity.class.getName(), offer.getComponent().getClassName());
        // The stub server offers version 3, and at the normal installed version the update is
        // optional.
        assertEquals(3, offer.getIntExtra("version_code", 0));
        assertFalse(offer.getBooleanExtra("apk_update_force_flag", true));

        AppUpdateActivity update = open(offer);
        assertTrue(texts(update).contains("1. 新增课程搜索历史\n2. 修正视频续播的进度"));
        update.findViewById(R.id.alert_yes).performClick();
        // The update screen finishes once its download has been handled; the install intent is
        // read only after that.
        waitUntil(update::isFinishing);
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is handed over as a content URI with read permission granted, not as a file
        // path.
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(Constants.APK_FILE_PATH);
        assertTrue(FileMd5Checker.checkMd5(apk, offer.getStringExtra("md5_check_code")));

        // The same file against another checksum: downloaded again, refused and deleted.
        offer.putExtra("md5_check_code", "0123456789abcdef0123456789abcdef");
        AppUpdateActivity refused = open(offer);
        refused.findViewById(R.id.alert_yes).performClick();
        waitUntil(refused::isFinishing);
        assertEquals(refused.getString(R.string.str_update_exception), ShadowToast.getTextOfLatestToast());
        // A refused file must not lead to an install intent, and it is removed from disk.
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertFalse(apk.exists());

        // At or below the minimum version the update is forced: it can't be declined.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        Intent forced = offered(app);
        assertTrue(forced.getBooleanExtra("apk_update_force_flag", false));
        // A forced offer hides the decline button.
        assertEquals(View.GONE, open(forced).findViewById(R.id.alert_no).getVisibility());
    }
}
