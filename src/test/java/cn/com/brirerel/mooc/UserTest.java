package cn.com.brirerel.mooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.brirerel.mooc.main.CameraActivity;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.UserApi;

/** Screen tests that act as a user of the stub server's data: logging in, tapping texts, answering pickers. */
public abstract class UserTest extends AppTest {

    /** These tests change the server's data, so each starts from the data set afresh. */
    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
    }

    /** Phone and password as in stubs/server/data/users.json; returns when the app saved the token. */
    protected static void logIn(String phone, String password) throws InterruptedException {
        UserApi.loginInUser(HJApplication.getAppContext(), phone, password, "1", "", "0", "1", null);
        waitUntil(() -> !AppUtils.getUserToken().isEmpty());
    }

    /** Taps the first shown view under root that shows exactly this text, as a touch would: the nearest clickable one. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no \"" + text + "\" shown", view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    protected static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view of this type under root. */
    protected static <T extends View> T first(View root, Class<T> type) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts shown under root, in layout order. */
    protected static String shown(View root) {
        StringBuilder out = new StringBuilder();
        if (root.getVisibility() == View.VISIBLE) {
            if (root instanceof TextView && ((TextView) root).getText().length() > 0) {
                out.append(((TextView) root).getText()).append(" | ");
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    out.append(shown(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }

    /** In the picker dialog shown last: picks one label in each column (null: leaves it), then confirms. */
    protected static void pick(String... labels) {
        View picker = dialog();
        List<ListView> columns = new ArrayList<>();
        collectLists(picker, columns);
        for (int column = 0; column < labels.length; column++) {
            if (labels[column] != null) {
                ListView list = columns.get(column);
                int position = 0;
                while (!labels[column].equals(list.getAdapter().getItem(position))) {
                    position++;
                }
                list.performItemClick(null, position, position);
            }
        }
        tap(picker, "确定");
    }

    private static void collectLists(View root, List<ListView> lists) {
        if (root instanceof ListView) {
            lists.add((ListView) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                collectLists(((ViewGroup) root).getChildAt(i), lists);
            }
        }
    }

    /** The latest dialog's views. */
    protected static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    protected static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets the app's intent for the system cropper resolve, as on a device that has one. */
    protected static void installCropper() {
        ComponentName cropper = new ComponentName("com.example.gallery", "com.example.gallery.CropActivity");
        shadowOf(HJApplication.getAppContext().getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        filter.addDataScheme("file");
        filter.addDataScheme("content");
        shadowOf(HJApplication.getAppContext().getPackageManager()).addIntentFilterForActivity(cropper, filter);
    }

    /** Answers the gallery the screen opened with a picked image. */
    protected static void pickFromGallery(Activity screen) {
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
    }

    /** Answers the app's camera screen with a width x height photo turned by 90 degrees. */
    protected static void takePhoto(Activity screen, int width, int height) throws Exception {
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        File photo = new File(screen.getCacheDir(), "photo.jpg");
        writeJpeg(photo, width, height);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("pic", photo.getPath()).putExtra("degree", 90));
        idle();
    }

    /** Answers the cropper the screen opened: writes a width x height JPEG where the app asked for it. */
    protected static void crop(Activity screen, int width, int height) throws Exception {
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(output.getPath()), width, height);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output));
        idle();
    }

    private static void writeJpeg(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
    }
}
