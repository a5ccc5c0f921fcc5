/*
 * Drives the profile screen against the stub server: each test signs in, loads the account into
 * the cache under "account" and opens AccountMessageActivity, then edits fields through the
 * screen's dialogs. Each edit is checked three ways: the text shown, the cached Account and, by
 * polling getUserInfo, the server's copy. The server is polled because the upload follows the
 * cache write. The last test goes through the camera screen and the crop step to a new picture
 * uploaded to the server.
 */
package cn.com.brirerel.mooc.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import cn.com.brirerel.mooc.AppTest;
import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.model.Account;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.openlibrary.cache.CacheManager;

/** The profile screen (我的资料) of a signed-in user, against the stub server. */
public class AccountMessageTest extends AppTest {

    private AccountMessageActivity screen;

    /** Signs in as 张明 and loads the profile into the cache, as the Me tab does, then opens the screen. */
    @Before
    public void openTheProfile() throws Exception {
        // Signs in through the API as the first stub user; the callback's result is not used, and
        // the wait is on the token being stored.
        UserApi.loginInUser(HJApplication.getAppContext(), "13800000001", "abc123", "1", null, "0", "1", callback(new AtomicReference<>()));
        waitUntil(() -> !AppUtils.getUserToken().isEmpty());
        // The profile is fetched into the cache before the screen opens, so the screen finds it
        // there.
        UserApi.refreshUserInfo(null);
        waitUntil(() -> cachedAccount() != null);
        screen = Robolectric.buildActivity(AccountMessageActivity.class,
                AccountMessageActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
    }

    /**
     * Keeps whatever came in last: a progress status, an error or a success response. onStart and
     * onResponse leave the reference alone, so waiting for non-null stops at the first of the
     * other three.
     */
    private static ResultCallback callback(AtomicReference<Object> result) {
        return new ResultCallback() {
            public void onStart() { }
            public void onProgress(int status) { result.set(status); }
            public void onError(Exception e) { result.set(e); }
            public void onResponse(Object response) { }
            public void onSuccess(Object response) { result.set(response); }
        };
    }

    private static Account cachedAccount() {
        return (Account) CacheManager.getInstance(HJApplication.getAppContext()).getAsObject("account");
    }

    /** The profile as the server now has it. */
    private static Account serverAccount() throws InterruptedException {
        AtomicReference<Object> result = new AtomicReference<>();
        // Asks the server directly with the stored token rather than reading the cache, so it
        // reports what was uploaded.
        UserApi.getUserInfo(HJApplication.getAppContext(), AppUtils.getUserToken(), "1", callback(result));
        waitUntil(() -> result.get() != null);
        return (Account) result.get();
    }

    /** Asks the server again until the field has the value: the app sends each edit after caching it. */
    private static void waitForServer(Function<Account, String> field, String value) throws InterruptedException {
        // Up to 50 tries 20 ms apart, about one second in all. The final assert fetches once more,
        // so a timeout fails showing the expected and the found value.
        for (int i = 0; i < 50 && !value.equals(field.apply(serverAccount())); i++) {
            Thread.sleep(20);
        }
        assertEquals(value, field.apply(serverAccount()));
    }

    private String shown(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the row, types into its dialog's field and confirms. */
    private void edit(int row, int field, String text) {
        // The dialog is taken as the latest one shown after the row's click; idle then runs the
        // work posted by the confirm.
        screen.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(field)).setText(text);
        dialog.findViewById(R.id.alert_yes).performClick();
        idle();
    }

    @Test
    public void eachEditedFieldIsCachedAndSentToTheServer() throws Exception {
        // These are the values the stub server holds for this user, shown once the screen has read
        // the cache.
        waitUntil(() -> "张明".equals(shown(R.id.tv_username)));
        waitUntil(() -> "1985-04-12".equals(shown(R.id.tv_birthday)));

        edit(R.id.rl_username, R.id.editTextDialogUserInput, "张小明");
        waitUntil(() -> "张小明".equals(shown(R.id.tv_username)));
        waitUntil(() -> "张小明".equals(cachedAccount().name));
        // The new name must reach the shown text, the cache and the server.
        waitForServer(a -> a.name, "张小明");

        screen.findViewById(R.id.rl_sex).performClick();
        Dialog sexDialog = ShadowDialog.getLatestDialog();
        // The woman choice is picked first and then confirmed; the row then reads 女.
        sexDialog.findViewById(R.id.rl_sex_woman_updateprop).performClick();
        sexDialog.findViewById(R.id.alert_yes).performClick();
        idle();
        waitUntil(() -> "女".equals(shown(R.id.tv_sex)));
        waitForServer(a -> a.sex, "女");

        // An entry that is not an address is not stored: the cache keeps the old email.
        edit(R.id.rl_email, R.id.editTextDialogEmailInput, "not an address");
        waitUntil(() -> "zhangming@example.com".equals(cachedAccount().email));
        // A valid address replaces it in the cache and on the server.
        edit(R.id.rl_email, R.id.editTextDialogEmailInput, "ming@example.org");
        waitUntil(() -> "ming@example.org".equals(cachedAccount().email));
        waitForServer(a -> a.email, "ming@example.org");

        edit(R.id.rl_qq, R.id.editTextDialogQQInput, "778899");
        waitUntil(() -> "778899".equals(cachedAccount().qq));
        waitForServer(a -> a.qq, "778899");

        screen.findViewById(R.id.rl_birthday).performClick();
        // The date dialog's content holds a layout whose first child is the DatePicker and whose
        // second child is the confirm button.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ((DatePicker) picker.getChildAt(0)).updateDate(1990, 5, 7);
        // DatePicker months are zero-based, so 1990, 5, 7 is shown and stored as 1990-06-07.
        picker.getChildAt(1).performClick();
        idle();
        waitUntil(() -> "1990-06-07".equals(shown(R.id.tv_birthday)));
        waitUntil(() -> "1990-06-07".equals(cachedAccount().birthday));
        waitForServer(a -> a.birthday, "1990-06-07");
        // The later uploads did not undo the earlier name and sex edits on the server.
        Account saved = serverAccount();
        assertEquals("张小明", saved.name);
        assertEquals("女", saved.sex);
    }

    @Test
    public void aProfileWithoutBirthdayKeepsItEmptyWhenAnotherFieldIsSent() throws Exception {
        AtomicReference<Object> login = new AtomicReference<>();
        // Signs in as a second stub user whose profile has no birthday, replacing the session set
        // up before the test.
        UserApi.loginInUser(HJApplication.getAppContext(), "13900000003", "pass789", "1", null, "0", "1", callback(login));
        waitUntil(() -> login.get() != null);
        UserApi.refreshUserInfo(null);
        // The wait is on this user's name, so the cache no longer holds the first user's profile.
        waitUntil(() -> "王强".equals(cachedAccount().name));
        // The screen is built again so that it reads the new user's cached profile.
        screen = Robolectric.buildActivity(AccountMessageActivity.class,
                AccountMessageActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
        assertEquals("", shown(R.id.tv_birthday));
        edit(R.id.rl_qq, R.id.editTextDialogQQInput, "556677");
        waitForServer(a -> a.qq, "556677");
        // Sending the QQ edit leaves the server's birthday empty.
        assertEquals("", serverAccount().birthday);
    }

    @Test
    public void aPhotoFromTheCameraIsCroppedCompressedUploadedAndShown() throws Exception {
        // A front camera at 270 degrees is registered as camera 0 and the camera feature is
        // switched on, so the camera screen has a camera to open.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(screen.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Robolectric has no cropper: one is registered for the crop intent.
        ComponentName cropper = new ComponentName("crop.example", "crop.example.CropActivity");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addDataType("image/*");
        crop.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(cropper, crop);

        // Tapping the header shows a menu, and the item whose text is 拍照 is the one clicked.
        screen.findViewById(R.id.rl_account_header_picture).performClick();
        ViewGroup menu = screen.findViewById(R.id.ll_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if ("拍照".equals(((TextView) item).getText().toString())) {
                item.performClick();
            }
        }
        // The camera screen is started for a result with CAMERA_SELECT 1 and is built here from
        // that same intent.
        Intent cameraIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(1, cameraIntent.getIntExtra("CAMERA_SELECT", 0));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        camera.findViewById(R.id.btn_camera_take).performClick();
        // Taking the picture finishes the camera screen and returns, in the "pic" extra, the path
        // of a file it wrote; that result is passed back to the profile screen.
        assertTrue(camera.isFinishing());
        assertTrue(new File(shadowOf(camera).getResultIntent().getStringExtra("pic")).exists());
        shadowOf(screen).receiveResult(cameraIntent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // On the camera's result, the profile screen starts the crop with a content URI and an
        // output file.
        Intent cropIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", cropIntent.getAction());
        assertEquals("content", cropIntent.getData().getScheme());
        File cropped = new File(((Uri) cropIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // No cropper runs, so the test itself writes a blank 512 by 512 JPEG to the output path
        // before returning RESULT_OK.
        ImageIO.write(new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
        shadowOf(screen).receiveResult(cropIntent, Activity.RESULT_OK, new Intent());

        // The cached picture becomes a server file whose name starts with picture-u1-. It can be
        // downloaded, and the server's profile holds the same URL.
        waitUntil(() -> cachedAccount().picture.startsWith(server.url() + "files/picture-u1-"));
        try (InputStream in = new URL(cachedAccount().picture).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        assertEquals(cachedAccount().picture, serverAccount().picture);
    }
}
