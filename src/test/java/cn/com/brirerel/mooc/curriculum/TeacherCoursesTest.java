/*
 * Drives a teacher's course screens through Robolectric, checking each UI step against server-side
 * course and material fields that StudyState reads and sets. Each test signs in, builds an
 * activity and clicks its views. Every screen opened for a result follows the same path: its
 * intent is taken with started, the screen is built from that intent and operated, and finishInto
 * hands its result back to the caller. The private helpers bundle these sequences for select-mode
 * actions, text input, category choice, file picking and the camera cover. Requests must be taken
 * in the order the caller started them, because each started call consumes the next queued intent.
 * MediaIndex supplies the files that the document picker lists.
 */
package cn.com.brirerel.mooc.curriculum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.CameraActivity;
import cn.com.brirerel.mooc.curriculumsort.CurriSortActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.study.RecyclerClick;
import cn.com.brirerel.mooc.study.SignIn;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.recorder.videorecorder.activities.MediaRecorderActivity;
import cn.com.brirerel.openlibrary.pickerlib.filepicker.activity.NormalFilePickActivity;
import server.StudyState;

/** A teacher's courses: the manager, creating and editing, sorting, quick create and approval, against the stub server. */
public class TeacherCoursesTest extends SignIn {

    /**
     * Reads the view's current text as a String. A view that is not a TextView throws
     * ClassCastException, and a missing id throws NullPointerException at getText.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** In select mode: the tab (0 for the one shown), c104 selected, the action and its confirmation. */
    private static void act(Activity manager, int tab, int list, int action) {
        // A tab of 0 skips the click and is used for the tab already shown on entry. Any other
        // value is a view id that is clicked to switch tabs before selecting.
        if (tab != 0) {
            manager.findViewById(tab).performClick();
        }
        // Selection has to come before the action button, because the action works on the selected
        // rows. Every act call targets c104.
        select(manager, list, "c104");
        manager.findViewById(action).performClick();
        // The action opens a confirmation dialog, and only the latest dialog is clicked, so no
        // other dialog may open between the action and this line.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_yes).performClick();
    }

    private static void select(Activity activity, int list, String courseId) {
        // Clicks the row whose payload is a Course with the given id. What happens on no match is
        // up to RecyclerClick.
        RecyclerClick.rowWhere(activity.findViewById(list),
                payload -> payload.data instanceof Course && courseId.equals(((Course) payload.data).courseId));
    }

    @Test
    public void theManagerTakesACourseOffTheShelfSendsItForReviewWithdrawsAndDeletesIt() throws Exception {
        logIn("13800000001", "abc123");
        CurriculumManagerActivity manager = Robolectric.buildActivity(CurriculumManagerActivity.class).setup().get();
        // The manager fills its lists asynchronously, so nothing is clicked until the online label
        // shows a count of 3 in parentheses.
        waitUntil(() -> text(manager, R.id.tv_curriculum_action_online).equals("已上架(3)"));

        // Puts the manager into the select mode that act expects. The second click further down
        // leaves it before the new-course button is used.
        manager.findViewById(R.id.tv_confirm).performClick();
        // Each act call moves c104 to another tab. The following wait checks that tab's count, and
        // the assertion checks the server field the action changed.
        act(manager, 0, R.id.recVw_curriculum_online, R.id.ib_curriculum_offline);
        waitUntil(() -> text(manager, R.id.tv_curriculum_action_offline).equals("未上架(1)"));
        // enabled becomes 0 once c104 is taken off the shelf.
        assertEquals("0", StudyState.courseField(server, "c104", "enabled"));
        act(manager, R.id.ll_curriculum_action_offline, R.id.recVw_curriculum_offline, R.id.ib_curriculum_online);
        waitUntil(() -> text(manager, R.id.tv_curriculum_action_review).equals("上架中(1)"));
        assertEquals("2", StudyState.courseField(server, "c104", "approved"));
        // Withdrawing from review puts c104 back in the offline tab with approved at 1.
        act(manager, R.id.ll_curriculum_action_review, R.id.recVw_curriculum_review, R.id.ib_curriculum_review);
        waitUntil(() -> text(manager, R.id.tv_curriculum_action_offline).equals("未上架(1)"));
        assertEquals("1", StudyState.courseField(server, "c104", "approved"));
        act(manager, R.id.ll_curriculum_action_offline, R.id.recVw_curriculum_offline, R.id.ib_curriculum_online_delete);
        waitUntil(() -> text(manager, R.id.tv_curriculum_action_offline).equals("未上架(0)"));
        // After deletion the server has no course_id for c104, so the field read gives null.
        assertNull(StudyState.courseField(server, "c104", "course_id"));

        manager.findViewById(R.id.tv_confirm).performClick();
        // Lets the main-looper work queued by leaving select mode run before the new-course click.
        idle();
        manager.findViewById(R.id.ib_curriculum_new).performClick();
        // The started intent is only inspected here; its class must be the upload screen, which is
        // not built.
        Intent started = shadowOf(manager).getNextStartedActivity();
        assertEquals(CurriculumUploadActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aNewCourseIsFilledInGetsACoverFromTheCameraAndIsSavedAndSentForReview() throws Exception {
        logIn("13900000003", "pass789");
        // The newest course id is recorded first, because opening the upload screen in action_new
        // mode creates a course on the server, and the wait below detects that by the id changing.
        String before = StudyState.newestCourse(server);
        CurriculumUploadActivity upload = Robolectric.buildActivity(CurriculumUploadActivity.class,
                CurriculumUploadActivity.createIntent(HJApplication.getAppContext(), null, "action_new")).setup().get();
        waitUntil(() -> !StudyState.newestCourse(server).equals(before));
        // Read again after the wait, this is the id of the course just created. Every later field
        // check uses it.
        String courseId = StudyState.newestCourse(server);

        input(upload, R.id.rl_curriculum_name, R.id.et_curriculum_input_name, "冬季安全行车");

        // The upload screen opens CurriculumCategoryActivity for its category. Quick create opens
        // CurriculumCreate2Activity instead, which is why chooseCategory takes the class.
        chooseCategory(upload, CurriculumCategoryActivity.class);

        upload.findViewById(R.id.rl_curriculum_endtime).performClick();
        DatePickerDialog endDate = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 0 is stored as 01 in the
        // course_end_time asserted below.
        endDate.updateDate(2031, 0, 15);
        endDate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        takeCover(upload);
        // The cover is uploaded apart from saving. A non-empty course_pricture shows that the
        // cropped image reached the server before save is pressed.
        waitUntil(() -> !StudyState.courseField(server, courseId, "course_pricture").isEmpty());

        upload.findViewById(R.id.ib_curriculum_save).performClick();
        waitUntil(() -> StudyState.courseField(server, courseId, "course_name").equals("冬季安全行车"));
        // The chosen category is stored as its id plus a semicolon, for example t3;. The pattern
        // checks that format, not which category was chosen.
        assertTrue(StudyState.courseField(server, courseId, "course_tag").matches("t\\d+;"));
        assertEquals("2031-01-15 00:00:00", StudyState.courseField(server, courseId, "course_end_time"));

        // tv_confirm on the upload screen sends the saved course for review. This gives approved
        // 2, the same value the manager test sees after putting a course back online.
        upload.findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> StudyState.courseField(server, courseId, "approved").equals("2"));
    }

    @Test
    public void aRejectedCourseShowsWhyAndGetsAMaterialAddedAndEdited() throws Exception {
        // These c102 fields are set before login, so the manager lists c102 as the single offline
        // course and the upload screen has a reason to show.
        StudyState.setCourseField(server, "c102", "enabled", "0");
        StudyState.setCourseField(server, "c102", "approved", "5");
        StudyState.setCourseField(server, "c102", "reason", "缺少保养视频");
        logIn("13800000001", "abc123");
        CurriculumManagerActivity manager = Robolectric.buildActivity(CurriculumManagerActivity.class).setup().get();
        waitUntil(() -> text(manager, R.id.tv_curriculum_action_offline).equals("未上架(1)"));
        manager.findViewById(R.id.ll_curriculum_action_offline).performClick();
        // Outside select mode, clicking a row opens the course for editing. That started intent is
        // built into the upload screen below.
        select(manager, R.id.recVw_curriculum_offline, "c102");
        // The controller is kept so that pause and resume can be driven later, after which the
        // material list is expected to grow.
        ActivityController<CurriculumUploadActivity> uploadScreen = Robolectric.buildActivity(
                CurriculumUploadActivity.class, shadowOf(manager).getNextStartedActivity()).setup();
        CurriculumUploadActivity upload = uploadScreen.get();
        ViewGroup materials = upload.findViewById(R.id.ll_curriculum_material_list);
        // c102 starts with two materials on the server.
        waitUntil(() -> materials.getChildCount() == 2);
        assertEquals("汽车维护与保养", text(upload, R.id.tv_curriculum_name_value));

        upload.findViewById(R.id.tv_reject_reason).performClick();
        assertEquals("缺少保养视频", text(follow(upload, CurriculumRejectActivity.class), R.id.tv_reject));

        // Writes a 20,000-byte file in the Documents folder of external storage and indexes it. It
        // must exist before the picker opens, and because MediaIndex skips indexed files that no
        // longer exist, the picker's first row is this file.
        MediaIndex.add(new File(Environment.getExternalStorageDirectory(), "Documents"), "轮胎检查.pdf", 20_000);
        upload.findViewById(R.id.tv_curriculum_material_new).performClick();
        CurriculumMaterialUploadActivity add = follow(upload, CurriculumMaterialUploadActivity.class);
        add.findViewById(R.id.rl_material_upload_file).performClick();
        pickFirstFile(add);
        assertEquals("轮胎检查.pdf", text(add, R.id.tv_material_upload_file_value));
        input(add, R.id.rl_material_upload_name, R.id.et_curriculum_material_name, "第三讲 轮胎检查");
        // The duration is typed as 30 and shown in the material row below as 30:00.
        input(add, R.id.rl_material_upload_totaltime, R.id.et_curriculum_material_totaltime, "30");
        add.findViewById(R.id.tv_confirm).performClick();
        waitUntil(add::isFinishing);

        // After the add screen has finished, pausing and resuming the upload screen is what
        // precedes the third material appearing at index 2.
        uploadScreen.pause().resume();
        waitUntil(() -> materials.getChildCount() == 3);
        View added = materials.getChildAt(2);
        assertEquals("第三讲 轮胎检查", ((TextView) added.findViewById(R.id.tv_curriculum_material_name)).getText().toString());
        assertEquals("30:00", ((TextView) added.findViewById(R.id.tv_curriculum_material_time)).getText().toString());

        // Clicking the new row opens the same material screen again, this time filled with the
        // stored duration of 30.
        added.performClick();
        CurriculumMaterialUploadActivity edit = follow(upload, CurriculumMaterialUploadActivity.class);
        assertEquals("30", text(edit, R.id.tv_material_upload_totaltime_value));
        input(edit, R.id.rl_material_upload_name, R.id.et_curriculum_material_name, "第三讲 轮胎与制动检查");
        edit.findViewById(R.id.tv_confirm).performClick();
        waitUntil(edit::isFinishing);
        // Another pause and resume; the renamed material is expected at the same index 2.
        uploadScreen.pause().resume();
        waitUntil(() -> ((TextView) materials.getChildAt(2).findViewById(R.id.tv_curriculum_material_name))
                .getText().toString().equals("第三讲 轮胎与制动检查"));
    }

    @Test
    public void materialsAreDraggedIntoANewOrderAndTheOrderIsSaved() throws Exception {
        logIn("13800000001", "abc123");
        // Only courseId is set. The edit-mode upload screen loads the rest, including c101's three
        // materials.
        Course course = new Course();
        course.courseId = "c101";
        CurriculumUploadActivity upload = Robolectric.buildActivity(CurriculumUploadActivity.class,
                CurriculumUploadActivity.createIntent(HJApplication.getAppContext(), course, "action_edit")).setup().get();
        waitUntil(() -> ((ViewGroup) upload.findViewById(R.id.ll_curriculum_material_list)).getChildCount() == 3);

        upload.findViewById(R.id.tv_material_sort).performClick();
        CurriSortActivity sort = follow(upload, CurriSortActivity.class);
        // Dragging row 0 onto row 2 turns m1011 m1012 m1013 into the m1012 m1013 m1011 asserted
        // below.
        drag(sort.findViewById(R.id.recyclerview), 0, 2);

        sort.findViewById(R.id.tv_confirm).performClick();
        // materialOrder gives the server's material ids separated by single spaces.
        waitUntil(() -> StudyState.materialOrder(server, "c101").equals("m1012 m1013 m1011"));
    }

    /** A long press on a row, a move down onto another row, and the finger lifted. */
    private static void drag(RecyclerView list, int from, int to) {
        // Lays the list out first, so that findViewHolderForAdapterPosition finds bound rows with
        // real coordinates.
        layOut(list);
        View row = list.findViewHolderForAdapterPosition(from).itemView;
        float x = row.getWidth() / 2f;
        // The touch starts at the row's center in the list's coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        long downTime = SystemClock.uptimeMillis();
        // Every event shares downTime, so together they form one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds the finger 100 ms past the long-press timeout; the long press is what starts the
        // drag, and a plain down does not.
        idleFor(ViewConfiguration.getLongPressTimeout() + 100);
        // The target is 2 pixels above the destination row's bottom, measured before any move, so
        // the finger ends inside that row.
        float target = list.findViewHolderForAdapterPosition(to).itemView.getBottom() - 2;
        // Moves in 10-pixel steps and lays out after each, so rows can swap as the dragged row
        // passes them. For example, from y 50 to a target of 298 the moves are at 50, 60, and so
        // on up to 290, which is 25 moves.
        for (float at = y; at <= target; at += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, at, 0));
            layOut(list);
        }
        // Lifting the finger ends the drag. The 1000 ms idle lets pending drop work run, and a
        // final layout settles the positions.
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, target, 0));
        idleFor(1000);
        layOut(list);
    }

    private static void layOut(RecyclerView list) {
        // Measures exactly 480 by 800 and lays out at the origin, so row positions are the same on
        // every run.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void quickCreateUploadsAPickedDocumentAsALessonOfANewCourse() throws Exception {
        logIn("13800000001", "abc123");
        // A 300,000-byte document is indexed before quick create opens the picker.
        MediaIndex.add(new File(Environment.getExternalStorageDirectory(), "Documents"), "夜间灯光使用.pdf", 300_000);
        QuickActivity quick = Robolectric.buildActivity(QuickActivity.class).setup().get();
        quick.findViewById(R.id.btn_quick_create).performClick();
        // clickMenu picks the entry by its visible text.
        clickMenu(quick, "选择文档");
        pickFirstFile(quick);
        CurriculumQuickCreateActivity create = follow(quick, CurriculumQuickCreateActivity.class);

        create.findViewById(R.id.rl_curriculum_name).performClick();
        // The name row opens CurriculumCreate1Activity for a result. The test then checks on the
        // server that a course with the typed name was created from there.
        Intent courseRequest = started(create, CurriculumCreate1Activity.class);
        CurriculumCreate1Activity courses = Robolectric.buildActivity(CurriculumCreate1Activity.class, courseRequest).setup().get();
        ((EditText) courses.findViewById(R.id.et_course_name)).setText("夜间驾驶");
        courses.findViewById(R.id.iv_course_create_add).performClick();
        waitUntil(courses::isFinishing);
        // Hands the create screen's result back, which must put the new course name on the
        // quick-create screen.
        finishInto(create, courseRequest, courses);
        String courseId = StudyState.newestCourse(server);
        assertEquals("夜间驾驶", StudyState.courseField(server, courseId, "course_name"));
        waitUntil(() -> text(create, R.id.tv_curriculum_name_value).equals("夜间驾驶"));

        chooseCategory(create, CurriculumCreate2Activity.class);

        input(create, R.id.rl_curriculum_material_upload_name, R.id.et_curriculum_material_name, "第一讲 夜间灯光");
        create.findViewById(R.id.ib_curriculum_save).performClick();
        waitUntil(create::isFinishing);
        // Progress is checked after the screen has finished, so the file upload must have reached
        // 100 before finishing.
        assertEquals(100, ((ProgressBar) create.findViewById(R.id.pb_curriculum_material_file_uploading)).getProgress());
        // materialNames holds only the one lesson typed above.
        assertEquals("第一讲 夜间灯光", StudyState.materialNames(server, courseId));
    }

    @Test
    public void aRecordedVideoIsKeptForQuickCreate() throws Exception {
        // A camera and a high-quality camcorder profile are registered for camera 0 before the
        // recorder is built. The profile values go straight to createProfile.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_HIGH, 2, 2, 2_000_000, 30, 1280, 720, 3, 128_000, 44_100, 2));
        QuickActivity quick = Robolectric.buildActivity(QuickActivity.class).setup().get();
        quick.findViewById(R.id.btn_quick_create).performClick();
        clickMenu(quick, "录制视频");
        Intent request = started(quick, MediaRecorderActivity.class);
        MediaRecorderActivity recorder = Robolectric.buildActivity(MediaRecorderActivity.class, request).setup().get();
        // The record button is found by position, as the second child of the content root's first
        // child. Any change to that layout breaks this line.
        View record = ((ViewGroup) ((ViewGroup) recorder.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        // One click starts recording and the next stops it.
        record.performClick();
        record.performClick();
        // Robolectric's MediaRecorder writes nothing: the video is put where the recorder kept it.
        File video = new File(CacheManager.getInstance(recorder).getString(Constants.QUICK_VIDEO_PATH_KEY));
        // Writes 1000 zero bytes so the file exists with content before the recorder's result is
        // delivered.
        Files.write(video.toPath(), new byte[1000]);
        finishInto(quick, request, recorder);
        follow(quick, CurriculumQuickCreateActivity.class);
    }

    @Test
    public void aCourseNameHasTwoToSixteenCharactersAndClassHoursOneDecimal() {
        CurriculumInputActivity name = Robolectric.buildActivity(CurriculumInputActivity.class, CurriculumInputActivity
                .createIntent(HJApplication.getAppContext(), "课程名称", "FUNCTION_EDIT_CURRI_NAME", "")).setup().get();
        EditText field = name.findViewById(R.id.et_curriculum_input_name);
        field.setText("道路交通安全法规与文明驾驶行为规范");
        // The typed text has 17 characters and is cut to 16, so the counter shows that 0 more can
        // be typed.
        assertEquals("道路交通安全法规与文明驾驶行为规", field.getText().toString());
        assertEquals("还可以输入 0字", text(name, R.id.tv_curriculum_input_name));
        // This text has three characters but only one that is not a space, which is below the
        // two-character minimum, so confirming must leave the screen open.
        field.setText(" 法 ");
        name.findViewById(R.id.tv_confirm).performClick();
        assertFalse(name.isFinishing());

        CurriculumInputActivity hours = Robolectric.buildActivity(CurriculumInputActivity.class, CurriculumInputActivity
                .createIntent(HJApplication.getAppContext(), "学时", "FUNCTION_EDIT_MATERIAL_NUMBER", "1.5")).setup().get();
        EditText number = hours.findViewById(R.id.et_curriculum_material_number);
        // The field already holds 1.5, and appending 5 would make a second decimal, so the text
        // stays 1.5.
        number.getText().append("5");
        assertEquals("1.5", number.getText().toString());
    }

    private static void clickMenu(Activity activity, String item) {
        ViewGroup menu = activity.findViewById(R.id.ll_menu);
        // Every child is cast to TextView, and every child whose text matches exactly is clicked.
        // If no entry matches, nothing is clicked and no error is raised.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (item.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
            }
        }
    }

    /** The document picker the caller opened: its first file checked and confirmed. */
    private static void pickFirstFile(Activity caller) {
        // The picker is built from the very intent the caller started, so it receives the caller's
        // extras.
        Intent request = started(caller, NormalFilePickActivity.class);
        NormalFilePickActivity picker = Robolectric.buildActivity(NormalFilePickActivity.class, request).setup().get();
        // The picker's views are reached by position. The content root's second child is the file
        // list, and the second child of its first child is the confirm button.
        ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView files = (ListView) screen.getChildAt(1);
        // Passes a freshly made view for position 0 to performItemClick, which checks the first
        // file.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        ((ViewGroup) screen.getChildAt(0)).getChildAt(1).performClick();
        finishInto(caller, request, picker);
    }

    /** The category screen of the caller: its first category chosen and saved. */
    private static <T extends Activity> void chooseCategory(Activity caller, Class<T> type) throws InterruptedException {
        caller.findViewById(R.id.rl_curriculum_catogary).performClick();
        Intent request = started(caller, type);
        T category = Robolectric.buildActivity(type, request).setup().get();
        RecyclerView categories = category.findViewById(R.id.rv_curriculum_catogary);
        // Categories load asynchronously, so the wait makes sure row 0 exists before it is
        // clicked.
        waitUntil(() -> categories.getAdapter().getItemCount() > 0);
        RecyclerClick.row(categories, 0);
        category.findViewById(R.id.ib_curriculum_catogary_save).performClick();
        finishInto(caller, request, category);
    }

    /** Cover by the camera: photo, crop (a cropper registered for the test, which Robolectric lacks), upload. */
    private static void takeCover(CurriculumUploadActivity upload) throws Exception {
        // A back camera and the camera feature are registered so the upload screen can offer the
        // camera and open it.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(upload.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        // Registers a crop activity with a filter for the CROP action on image types, so the crop
        // intent resolves. Nothing runs that activity; the test writes its output itself.
        ComponentName cropper = new ComponentName("crop.example", "crop.example.CropActivity");
        shadowOf(upload.getPackageManager()).addActivityIfNotPresent(cropper);
        IntentFilter crop = new IntentFilter("com.android.camera.action.CROP");
        crop.addDataType("image/*");
        crop.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(upload.getPackageManager()).addIntentFilterForActivity(cropper, crop);

        upload.findViewById(R.id.tv_curriculum_picture_new).performClick();
        clickMenu(upload, "拍照");
        Intent cameraRequest = started(upload, CameraActivity.class);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraRequest).setup().get();
        camera.findViewById(R.id.btn_camera_take).performClick();
        finishInto(upload, cameraRequest, camera);

        // The crop request is queued only after the camera result has been delivered, so it is
        // taken at this point.
        Intent cropRequest = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", cropRequest.getAction());
        assertEquals("content", cropRequest.getData().getScheme());
        // The output path comes from EXTRA_OUTPUT. A 512 by 340 all-black JPEG written there
        // serves as the cropped cover.
        File cropped = new File(((Uri) cropRequest.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        ImageIO.write(new BufferedImage(512, 340, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
        // RESULT_OK with an empty intent tells the upload screen that cropping is done, and it
        // then uses the file it named.
        shadowOf(upload).receiveResult(cropRequest, Activity.RESULT_OK, new Intent());
    }

    /** The screen the caller started for its result; checks its class. */
    private static Intent started(Activity caller, Class<?> type) {
        // getNextStartedActivityForResult removes the entry from the queue, so calls take the
        // caller's requests in order. An empty queue throws NullPointerException at .intent.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The finished screen's result handed back to the caller, as the system does. */
    private static void finishInto(Activity caller, Intent request, Activity screen) {
        // The message names the screen's class when it has not finished.
        assertTrue(screen.getClass().getSimpleName() + " did not finish", screen.isFinishing());
        // The result code and data come from the finished screen, and the original request is
        // passed with them, so the caller's onActivityResult sees its own request code.
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Runs the work that the result handling queued before the caller is checked.
        idle();
    }

    /** A row opens the input screen, the text is typed and saved there. */
    private static void input(Activity caller, int row, int field, String text) {
        caller.findViewById(row).performClick();
        Intent request = started(caller, CurriculumInputActivity.class);
        CurriculumInputActivity input = Robolectric.buildActivity(CurriculumInputActivity.class, request).setup().get();
        ((EditText) input.findViewById(field)).setText(text);
        input.findViewById(R.id.tv_confirm).performClick();
        finishInto(caller, request, input);
    }
}
