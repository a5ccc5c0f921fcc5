/*
 * Opens the teacher hub and finds its rows by the codes the tests use: 151 base info, 153 work
 * entries, 154 add work, 156 projects, 159 titles and their add rows, 161 certificates. A tap in a
 * row starts an editor for result. The test opens that editor with the same intent, fills its
 * fields through inherited input, dialog, picker and photo helpers, and saves. backToHub hands the
 * editor's result back to the hub and waits for the new text. The very tall screen qualifier lets
 * every hub row be laid out, so rows can be looked up by position.
 */
package cn.com.brirerel.mooc.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.UserTest;
import cn.com.brirerel.mooc.adapter.InfoAdapter;

/** The teacher profile hub (Me tab's teacher badge) and its editors, against the stub server. */
@Config(qualifiers = "w360dp-h3000dp")
public class TeacherProfileTest extends UserTest {

    /**
     * Set by openHub, and every helper below reads it, so openHub must run first.
     */
    private TeacherInfoActivity hub;

    /** Opens the hub as the Me tab does; it asks the server for the profile. */
    private void openHub() {
        // Reopening replaces the field, which lets later checks see the server's data again.
        hub = open(TeacherInfoActivity.class, TeacherInfoActivity.createIntent(HJApplication.getAppContext()));
    }

    /** The row of the hub list with this code (the nth of them), as shown. */
    private View row(int code, int nth) {
        RecyclerView list = hub.findViewById(R.id.rv_teacher_info);
        InfoAdapter adapter = (InfoAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // nth is decremented only on matching rows and tested before that, so nth 1 skips the
            // first match: 1 ≠ 0 makes it 0, and the second match returns.
            if (adapter.getItems().get(i).code == code && nth-- == 0) {
                // Returns null for rows not laid out, which the tall screen avoids.
                return list.findViewHolderForAdapterPosition(i).itemView;
            }
        }
        throw new AssertionError("no row " + code);
    }

    /** Opens the editor a tap in the hub started, and returns to the hub with its result when done. */
    private <T extends Activity> T editor(Class<T> type) {
        // Takes the intent of the editor the last tap started for result, which consumes it.
        Intent intent = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Opened with that same intent so the editor receives its extras.
        return open(type, intent);
    }

    private void backToHub(Activity editor, String expected) throws Exception {
        // Editors that finished themselves after a delete need no back tap.
        if (!editor.isFinishing()) {
            editor.findViewById(R.id.iv_toolbar_back).performClick();
        }
        // Robolectric matches the editor's intent to the earlier start for result, so the hub gets
        // the request code it used.
        shadowOf(hub).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        waitUntil(() -> texts(hub).contains(expected));
    }

    /** The data of the first hub row with this code. */
    private Object data(int code) {
        RecyclerView list = hub.findViewById(R.id.rv_teacher_info);
        // Throws NoSuchElementException if no row has the code.
        return ((InfoAdapter) list.getAdapter()).getItems().stream().filter(item -> item.code == code).findFirst().get().data;
    }

    private static void allowCamera() throws Exception {
        // Camera capture needs both the cropper and a device with a camera.
        installCropper();
        shadowOf(HJApplication.getAppContext().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
    }

    /** Taps the editor's save and waits for the app's "done". */
    private static void save(Activity editor) throws Exception {
        // Clears earlier toasts so an old success toast cannot end the wait.
        ShadowToast.reset();
        tap(editor, "保存");
        waitUntil(() -> editor.getString(R.string.str_op_success).equals(toast()));
    }

    @Test
    public void theHubShowsTheProfileFromTheServer() throws Exception {
        logIn("13800000001", "abc123");
        openHub();
        // Waits for the certificate text, which the test treats as the sign that the profile has
        // loaded.
        waitUntil(() -> texts(hub).contains("高级讲师证"));
        String texts = texts(hub);
        for (String shown : new String[]{"张明", "男", "110101198504120011", "12年", "法规讲师", "～至今",
                "驾驶人安全教育课程建设", "编写并讲授安全教育系列课程。", "高级讲师", "+ 添加职称", "+ 添加证书"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
    }

    @Test
    public void aUserWithNoProfileIsToldSoWhenAdding() throws Exception {
        // The second user has no teacher profile.
        logIn("13800000002", "test456");
        openHub();
        row(154, 0).performClick();
        // Adding work experience is refused with the "not applied" toast.
        assertEquals(hub.getString(R.string.str_teacher_not_apply), toast());
        row(159, 0).findViewById(R.id.rl_acade_add).performClick();
        assertEquals(hub.getString(R.string.str_teacher_not_apply), toast());
        // Neither tap started an editor.
        assertEquals(null, shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void aNewTeacherSavesBaseInfoWithIdAndAvatarPhotos() throws Exception {
        logIn("13800000002", "test456");
        allowCamera();
        openHub();
        row(151, 0).findViewById(R.id.tv_surname_edit).performClick();
        TeacherBaseInfoActivity edit = editor(TeacherBaseInfoActivity.class);

        enter(edit, R.id.tv_surname, "李华");
        enter(edit, R.id.tv_organization, "城市公交集团");
        // A 16-character number is refused with the ID-card prompt, and the 18-character one below
        // is accepted.
        enter(edit, R.id.tv_iccard, "1101011990110200");
        tap(edit, "保存");
        assertEquals(edit.getString(R.string.str_input_iccard), toast());
        enter(edit, R.id.tv_iccard, "11010119901102002X");

        edit.findViewById(R.id.tv_sex).performClick();
        // The sex dialog needs a choice and then confirmation.
        tap(dialog(), "女");
        tap(dialog(), "确定");
        edit.findViewById(R.id.tv_workyears).performClick();
        // The work-years dialog's first EditText takes the number.
        first(dialog(), EditText.class).setText("8");
        tap(dialog(), "确定");
        enter(edit, R.id.tv_introduction, "公交驾驶员安全培训讲师。");
        // The 12 characters entered leave 188, so the counter counts down from 200.
        assertTrue(texts(edit), texts(edit).contains("还可以输入 188字"));

        // Front picture from the gallery, back picture from the camera and avatar from the camera,
        // each with its own crop size.
        edit.findViewById(R.id.tv_idcard_picture_plus_add).performClick();
        tap(edit, "选择照片");
        pickFromGallery(edit);
        crop(edit, 512, 288);
        edit.findViewById(R.id.tv_idcard_picture_blus_add).performClick();
        tap(edit, "拍照");
        takePhoto(edit, 640, 480);
        crop(edit, 512, 288);
        edit.findViewById(R.id.civ_picture).performClick();
        tap(edit, "拍照");
        takePhoto(edit, 480, 480);
        crop(edit, 512, 512);
        // Once the back picture is set, its edit view appears.
        assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_idcard_picture_blus_edit).getVisibility());

        save(edit);
        // Reads the private teacherInfo through reflection to see the picture fields being filled.
        Field field = TeacherBaseInfoActivity.class.getDeclaredField("teacherInfo");
        field.setAccessible(true);
        TeacherBaseInfo uploaded = (TeacherBaseInfo) field.get(edit);
        // The upload sets all three pictures asynchronously.
        waitUntil(() -> uploaded.picture != null && uploaded.frontPicture != null && uploaded.backPicture != null);
        backToHub(edit, "城市公交集团");
        String texts = texts(hub);
        for (String shown : new String[]{"李华", "女", "11010119901102002X", "8年", "公交驾驶员安全培训讲师。"}) {
            assertTrue(shown + " in " + texts, texts.contains(shown));
        }
        TeacherBaseInfo saved = (TeacherBaseInfo) data(151);
        // The saved profile from the server carries all three pictures.
        assertFalse(saved.frontPicture.isEmpty() || saved.backPicture.isEmpty() || saved.picture.isEmpty());
    }

    @Test
    public void aWorkExperienceIsAddedEditedAndDeleted() throws Exception {
        logIn("13800000001", "abc123");
        openHub();
        waitUntil(() -> texts(hub).contains("法规讲师"));
        // Row 154 opens an empty work editor.
        row(154, 0).performClick();
        WorkExperienceActivity work = editor(WorkExperienceActivity.class);
        enter(work, R.id.et_companyname, "城市公交集团");
        enter(work, R.id.et_ositi, "安全培训主管");
        work.findViewById(R.id.rl_joinin_time).performClick();
        pick("2015年", "03月");
        work.findViewById(R.id.rl_joinout_time).performClick();
        // "至今" leaves the end open.
        pick("至今");
        // Lets the chosen dates reach the views before they are read.
        idle();
        assertTrue(texts(work), texts(work).contains("入职时间 2015-03 | 离职时间 至今"));
        tap(work, "保存");
        // The delete button appears once the first save has created the entry.
        waitUntil(() -> work.findViewById(R.id.tv_workexperience_delete).getVisibility() == View.VISIBLE);
        // Saved again, the new entry is updated, not added a second time.
        save(work);
        backToHub(work, "安全培训主管");
        // Row 153 number 1 is the new entry, after the server's own.
        assertTrue(shown(row(153, 1)), shown(row(153, 1)).contains("2015-03～至今"));

        row(153, 1).findViewById(R.id.tv_workexperience_edit).performClick();
        WorkExperienceActivity again = editor(WorkExperienceActivity.class);
        enter(again, R.id.et_ositi, "培训部经理");
        again.findViewById(R.id.rl_joinout_time).performClick();
        // Setting an end month closes the range shown in the hub.
        pick("2019年", "06月");
        save(again);
        backToHub(again, "培训部经理");
        assertTrue(shown(row(153, 1)), shown(row(153, 1)).contains("2015-03～2019-06"));

        row(153, 1).findViewById(R.id.tv_workexperience_edit).performClick();
        WorkExperienceActivity last = editor(WorkExperienceActivity.class);
        tap(last, "删除此工作经历");
        // A delete finishes the editor without the back tap.
        waitUntil(last::isFinishing);
        backToHub(last, "+ 添加工作经历");
        // Reopening reloads the hub from the server, which confirms the deletion there.
        openHub();
        waitUntil(() -> texts(hub).contains("法规讲师"));
        assertFalse(texts(hub).contains("培训部经理") || texts(hub).contains("安全培训主管"));
    }

    @Test
    public void aProjectExperienceIsEditedThenDeleted() throws Exception {
        logIn("13800000001", "abc123");
        openHub();
        waitUntil(() -> texts(hub).contains("驾驶人安全教育课程建设"));
        row(156, 0).findViewById(R.id.tv_projectexperience_edit).performClick();
        ProjectExperienceActivity project = editor(ProjectExperienceActivity.class);
        enter(project, R.id.et_project_desc, "主持课程体系的编写。");
        project.findViewById(R.id.tv_project_end_time_value).performClick();
        // Makes the project end open.
        pick("至今");
        save(project);
        backToHub(project, "主持课程体系的编写。");
        assertTrue(shown(row(156, 0)), shown(row(156, 0)).contains("～至今"));

        row(156, 0).findViewById(R.id.tv_projectexperience_edit).performClick();
        ProjectExperienceActivity again = editor(ProjectExperienceActivity.class);
        tap(again, "删除此项目经历");
        waitUntil(again::isFinishing);
        backToHub(again, "+ 添加项目经历");
        openHub();
        waitUntil(() -> texts(hub).contains("法规讲师"));
        // The project is gone from the reloaded hub.
        assertFalse(texts(hub).contains("驾驶人安全教育课程建设"));
    }

    @Test
    public void titlesNeedTheirPictureFirstAndStopAtThree() throws Exception {
        logIn("13800000001", "abc123");
        allowCamera();
        openHub();
        waitUntil(() -> texts(hub).contains("高级讲师"));
        String[] names = {"道路运输讲师", "安全教育讲师"};
        for (int i = 0; i < names.length; i++) {
            // With one title already shown as number 0, each new title uses the add row at 1 + i.
            row(159, 1 + i).findViewById(R.id.rl_acade_add).performClick();
            AcademicActivity title = editor(AcademicActivity.class);
            enter(title, R.id.tv_academic, names[i]);
            tap(title, "保存");
            // Saving before a picture is uploaded brings the "upload first" toast.
            assertEquals(title.getString(R.string.str_upload_first), toast());
            tap(title, "上传照片");
            // The first title's photo comes from the camera and the second's from the gallery, so
            // both ways are covered.
            if (i == 0) {
                tap(title, "拍照");
                takePhoto(title, 640, 480);
            } else {
                tap(title, "选择照片");
                pickFromGallery(title);
            }
            crop(title, 512, 288);
            // The delete view shows once the picture is in place.
            waitUntil(() -> title.findViewById(R.id.tv_academic_delete).getVisibility() == View.VISIBLE);
            save(title);
            backToHub(title, names[i]);
        }
        String texts = texts(hub);
        // The three titles now come before the certificate section.
        assertTrue(texts, texts.contains("高级讲师 | 编辑 | 道路运输讲师 | 编辑 | 安全教育讲师 | 编辑 | 证书"));
        // The add row is gone once three titles exist.
        assertFalse(texts, texts.contains("+ 添加职称"));
    }

    @Test
    public void aCertificateGetsANewPictureAndNameThenIsDeleted() throws Exception {
        logIn("13800000001", "abc123");
        // Only the gallery is used here, so no camera is needed.
        installCropper();
        openHub();
        waitUntil(() -> texts(hub).contains("高级讲师证"));
        row(161, 0).findViewById(R.id.tv_certificate_edit).performClick();
        CertificateActivity certificate = editor(CertificateActivity.class);
        enter(certificate, R.id.tv_certificate, "道路运输安全培训证");
        tap(certificate, "上传照片");
        tap(certificate, "选择照片");
        pickFromGallery(certificate);
        crop(certificate, 512, 288);
        waitUntil(() -> certificate.findViewById(R.id.rl_certificate_edit).getVisibility() == View.VISIBLE);
        save(certificate);
        backToHub(certificate, "道路运输安全培训证");
        CertificateTitle saved = (CertificateTitle) data(161);
        // The picture now points at the server, so it was uploaded.
        assertTrue(saved.certificatePicture.startsWith(server.url()));

        row(161, 0).findViewById(R.id.tv_certificate_edit).performClick();
        CertificateActivity again = editor(CertificateActivity.class);
        tap(again, "删除此证书");
        waitUntil(again::isFinishing);
        backToHub(again, "+ 添加证书");
        // The deleted certificate is gone from the hub's texts.
        assertFalse(texts(hub).contains("道路运输安全培训证"));
    }
}
