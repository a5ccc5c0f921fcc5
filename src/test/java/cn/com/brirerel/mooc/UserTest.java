package cn.com.brirerel.mooc;

import static org.junit.Assert.assertEquals;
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.robolectric.Robolectric;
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

    /** Creates and shows the screen as the system does for this intent. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The shown views under root that match, in layout order. */
    protected static List<View> shownViews(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (match.test(root)) {
                found.add(root);
            }
            for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(shownViews(((ViewGroup) root).getChildAt(i), match));
            }
        }
        return found;
    }

    protected static <T extends View> T first(View root, Class<T> type) {
        return type.cast(shownViews(root, type::isInstance).get(0));
    }

    /** The texts shown under root, in layout order. */
    protected static String shown(View root) {
        StringBuilder out = new StringBuilder();
        for (View view : shownViews(root, view -> view instanceof TextView && ((TextView) view).length() > 0)) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        return out.toString();
    }

    /** Taps the first shown view that shows exactly this text, as a touch would: its nearest clickable view or list row. */
    protected static void tap(View root, String text) {
        List<View> views = shownViews(root, view -> view instanceof TextView
                && ((TextView) view).getText().toString().trim().equals(text));
        if (views.isEmpty()) {
            throw new AssertionError("no \"" + text + "\" shown in " + shown(root));
        }
        View view = views.get(0);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        idle();
    }

    protected static void tap(Activity screen, String text) {
        tap(screen.getWindow().getDecorView(), text);
    }

    protected static void enter(Activity screen, int field, CharSequence text) {
        ((TextView) screen.findViewById(field)).setText(text);
        idle();
    }

    /** In the picker dialog shown last: picks one label in each column (null: leaves it), then confirms. */
    protected static void pick(String... labels) {
        List<View> columns = shownViews(dialog(), ListView.class::isInstance);
        for (int column = 0; column < labels.length; column++) {
            ListView list = (ListView) columns.get(column);
            for (int position = 0; labels[column] != null && position < list.getCount(); position++) {
                if (labels[column].equals(list.getAdapter().getItem(position))) {
                    list.performItemClick(null, position, position);
                }
            }
        }
        tap(dialog(), "确定");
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
    protected static void installCropper() throws Exception {
        ComponentName cropper = new ComponentName("com.example.gallery", "com.example.gallery.CropActivity");
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        filter.addDataScheme("file");
        filter.addDataScheme("content");
        shadowOf(HJApplication.getAppContext().getPackageManager()).addActivityIfNotPresent(cropper);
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
