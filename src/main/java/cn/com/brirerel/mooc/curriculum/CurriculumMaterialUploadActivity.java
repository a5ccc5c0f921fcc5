/*
 * Keeps a material's editable values in four text views, and save reads them from there alone.
 * Each row click opens CurriculumInputActivity or the file picker under its own request code.
 * onActivityResult writes the answer back into the matching view. save checks the course and name,
 * then either saves the fields directly or uploads the picked file first and chains saveFields
 * from the upload's success. The saving flag blocks repeat taps while a request runs, and the
 * shared RequestResult clears it in onStart, onProgress and onError.
 */
package cn.com.brirerel.mooc.curriculum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.TransferListener;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.openlibrary.pickerlib.filepicker.activity.NormalFilePickActivity;
import cn.com.brirerel.openlibrary.pickerlib.filepicker.filter.entity.NormalFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Adds a material to a teacher's course ("action_new") or edits one ("action_edit"): its name,
 * class hours and duration, and for a new material its file. Saving a new material uploads the
 * file first and then saves its fields under the id the upload returns; an edited material only
 * has its fields saved.
 */
public class CurriculumMaterialUploadActivity extends ThemeActivity {

    /**
     * Each code must stay distinct, because onActivityResult picks the view to fill by request
     * code alone.
     */
    private static final int REQUEST_NAME = 703;
    private static final int REQUEST_NUMBER = 704;
    private static final int REQUEST_TOTALTIME = 705;
    private static final int REQUEST_FILE = 1024;

    /**
     * save refuses to run without this course or without its courseId.
     */
    private Course course;
    /**
     * Sent to the server as text by saveFields.
     */
    private int order;
    /**
     * Non-null only when editing, and onCreate clears it for a new material so that save takes the
     * upload path.
     */
    private Material material;
    private String action;

    /**
     * Set only when the picker returns a file that exists on disk.
     */
    private String filePath;
    /**
     * True while an upload or field save is in flight; save ignores taps until a callback clears
     * it.
     */
    private boolean saving = false;
    /**
     * Holds the id returned by a finished upload. A retry after a failed field save reuses this id
     * instead of uploading again, and picking another file clears it.
     */
    private String uploadedMaterialId;

    private TextView nameText;
    private TextView numberText;
    private TextView totalTimeText;
    private TextView fileText;
    private ProgressBar uploadProgress;

    /**
     * order is the material's place in the course; material is null for a new one.
     */
    public static Intent createIntent(Context context, Course course, int order, Material material, String action) {
        Intent intent = new Intent(context, CurriculumMaterialUploadActivity.class);
        intent.putExtra("COURSE_BEAN", course);
        intent.putExtra("ORDER", order);
        intent.putExtra("MATERIAL_BEAN", material);
        intent.putExtra("ACTION_BEAN", action);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum_material_upload);

        course = (Course) getIntent().getSerializableExtra("COURSE_BEAN");
        // ORDER falls back to 1 when the caller put none in the intent.
        order = getIntent().getIntExtra("ORDER", 1);
        material = (Material) getIntent().getSerializableExtra("MATERIAL_BEAN");
        action = getIntent().getStringExtra("ACTION_BEAN");
        // Anything but an edit with a material counts as new: "action_new", a null or unknown
        // action, or "action_edit" with no material; case is ignored in the comparison.
        boolean isNew = !"action_edit".equalsIgnoreCase(action) || material == null;

        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.layout_curriculum_material_upload_toolbar);
        ImageView back = (ImageView) toolbar.findViewById(R.id.iv_toolbar_back);
        back.setImageResource(R.drawable.ic_return);
        back.setOnClickListener(clickListener);
        ((TextView) toolbar.findViewById(R.id.tv_toolbar_title)).setText(isNew
                ? R.string.str_material_add : R.string.str_material_edit);
        TextView save = (TextView) toolbar.findViewById(R.id.tv_confirm);
        save.setText(R.string.str_save);
        save.setVisibility(View.VISIBLE);
        save.setOnClickListener(clickListener);

        nameText = (TextView) findViewById(R.id.tv_material_upload_name_value);
        numberText = (TextView) findViewById(R.id.tv_material_upload_number_value);
        totalTimeText = (TextView) findViewById(R.id.tv_material_upload_totaltime_value);
        fileText = (TextView) findViewById(R.id.tv_material_upload_file_value);
        uploadProgress = (ProgressBar) findViewById(R.id.pb_material_upload);

        findViewById(R.id.rl_material_upload_name).setOnClickListener(clickListener);
        findViewById(R.id.rl_material_upload_number).setOnClickListener(clickListener);
        findViewById(R.id.rl_material_upload_totaltime).setOnClickListener(clickListener);
        View fileRow = findViewById(R.id.rl_material_upload_file);
        fileRow.setOnClickListener(clickListener);

        if (isNew) {
            // Dropping a material passed with a non-edit action makes save upload a file rather
            // than overwrite that material's fields.
            material = null;
            numberText.setText("1");
        } else {
            // An edited material keeps its file; only its fields change.
            fileRow.setVisibility(View.GONE);
            nameText.setText(material.name);
            // An empty class number shows as 1, the same default a new material gets.
            numberText.setText(TextUtils.isEmpty(material.classNum) ? "1" : material.classNum);
            // The stored totalTime is shown divided by 60000 with integer division, e.g. 150000
            // shows as 2.
            totalTimeText.setText(String.valueOf(material.totalTime / 60000));
        }
    }

    /**
     * One listener serves the toolbar and all four rows, dispatching on the clicked view's id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                case R.id.tv_confirm:
                    save();
                    break;
                case R.id.rl_material_upload_name:
                    edit(R.string.str_material_name, "FUNCTION_EDIT_MATERIAL_NAME", nameText, REQUEST_NAME);
                    break;
                case R.id.rl_material_upload_number:
                    edit(R.string.str_material_class_num, "FUNCTION_EDIT_MATERIAL_NUMBER", numberText, REQUEST_NUMBER);
                    break;
                case R.id.rl_material_upload_totaltime:
                    edit(R.string.str_material_total_time, "FUNCTION_EDIT_MATERIAL_TOTALTIME", totalTimeText, REQUEST_TOTALTIME);
                    break;
                case R.id.rl_material_upload_file:
                    Intent intent = new Intent(CurriculumMaterialUploadActivity.this, NormalFilePickActivity.class);
                    // Limits the picker to one file of the listed types; onActivityResult reads
                    // only the first entry anyway.
                    intent.putExtra("MaxNumber", 1);
                    intent.putExtra("Suffix", new String[]{"mp4", "mp3", "pdf", "epub", "doc", "docx", "ppt", "pptx"});
                    startActivityForResult(intent, REQUEST_FILE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Opens CurriculumInputActivity seeded with the row's current trimmed text, and its answer
     * returns to onActivityResult under requestCode to replace that row's text. If
     * AppUtils.canStartActivity refuses the intent, a toast shows and nothing changes.
     */
    private void edit(int title, String function, TextView value, int requestCode) {
        Intent intent = CurriculumInputActivity.createIntent(this, getString(title), function,
                value.getText().toString().trim());
        if (AppUtils.canStartActivity(this, intent, false)) {
            startActivityForResult(intent, requestCode);
        } else {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_cant_start_activity));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child, or one returning no data, leaves every field as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_NAME) {
            nameText.setText(data.getStringExtra("content"));
        } else if (requestCode == REQUEST_NUMBER) {
            numberText.setText(data.getStringExtra("content"));
        } else if (requestCode == REQUEST_TOTALTIME) {
            totalTimeText.setText(data.getStringExtra("content"));
        } else if (requestCode == REQUEST_FILE) {
            ArrayList<NormalFile> files = data.getParcelableArrayListExtra("ResultPickFILE");
            // Only the first picked file is used, and only if it still exists; otherwise the
            // previous choice stays.
            if (files != null && files.size() > 0 && new File(files.get(0).getPath()).exists()) {
                filePath = files.get(0).getPath();
                // A newly picked file voids any earlier upload, so the next save uploads this one.
                uploadedMaterialId = null;
                fileText.setText(new File(filePath).getName());
                // The file name fills the name only when none was entered, so a chosen name is
                // never overwritten.
                if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
                    nameText.setText(new File(filePath).getName());
                }
            }
        }
    }

    /**
     * A new material needs a file and a name; both need a course. A new one is uploaded with
     * progress, then its fields are saved.
     */
    private void save() {
        // Taps while a request is in flight are ignored.
        if (saving) {
            return;
        }
        if (course == null || TextUtils.isEmpty(course.courseId)) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_course_not_exist));
            return;
        }
        if (TextUtils.isEmpty(nameText.getText().toString().trim())) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_empty_content));
            return;
        }
        // An edit skips the file checks and the upload entirely.
        if (material != null) {
            saveFields(material.materialId);
            return;
        }
        // After an upload whose field save failed, a retry saves the fields under the same id.
        if (uploadedMaterialId != null) {
            saveFields(uploadedMaterialId);
            return;
        }
        // Checked again here because the file may have been removed after it was picked.
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_no_attach));
            return;
        }
        // Set before the request starts, so that a second tap during the upload is ignored.
        saving = true;
        uploadProgress.setVisibility(View.VISIBLE);
        uploadProgress.setProgress(0);
        MoocApi.uploadTeacherLessonFile(this, new File(filePath), course.courseId, new RequestResult() {
            @Override
            public void onSuccess(Object result) {
                // The upload answers with a Material whose materialId keys saveFields; storing it
                // first lets a failed field save be retried without another upload.
                uploadedMaterialId = ((Material) result).materialId;
                saveFields(uploadedMaterialId);
            }

            @Override
            public void onProgress(int code) {
                // Codes 7 and 10 show the no-attachment message here instead of RequestResult's
                // text; every other code takes the shared mapping.
                if (7 == code || 10 == code) {
                    saving = false;
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_no_attach));
                } else {
                    super.onProgress(code);
                }
            }
        }, new TransferListener() {
            @Override
            public void onProgress(long consumedBytes, long totalBytes, final float progress, long speed) {
                // runOnUiThread keeps the ProgressBar update on the main thread, whatever thread
                // the transfer reports from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // progress is scaled by 100 and truncated, so 0.425 sets 42.
                        uploadProgress.setProgress((int) (progress * 100));
                    }
                });
            }
        });
    }

    /**
     * Sends the three fields' trimmed texts and the order as strings under materialId; the total
     * time goes exactly as the field shows it. On success it clears saving, shows a toast and
     * closes the screen, and failures go through RequestResult.
     */
    private void saveFields(String materialId) {
        // Set here too, because save calls this directly for an edit or a retry without passing
        // the upload path.
        saving = true;
        MoocApi.saveTeacherLesson(this, course.courseId, materialId, nameText.getText().toString().trim(),
                numberText.getText().toString().trim(), totalTimeText.getText().toString().trim(),
                String.valueOf(order), new RequestResult() {
                    @Override
                    public void onSuccess(Object result) {
                        saving = false;
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_success_save));
                        finish();
                    }
                });
    }

    /**
     * The answers other than success of both requests: the server's codes as in
     * CurriculumQuickCreateActivity, 3 also ends the session.
     */
    private abstract class RequestResult implements ResultCallback {
        @Override
        public void onStart() {
            // onStart ends the request like onError does: the flag is cleared and the
            // network-exception toast shows.
            saving = false;
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_net_exception));
        }

        @Override
        public void onProgress(int code) {
            saving = false;
            // Codes outside 2 to 8, for example 9, keep the generic operation-failed text.
            int message = R.string.str_op_failed;
            if (2 == code) {
                message = R.string.str_token_course_id_error;
            } else if (3 == code) {
                message = R.string.str_user_not_exist;
            } else if (4 == code) {
                message = R.string.str_teacher_not_exist;
            } else if (5 == code) {
                message = R.string.str_course_not_exist;
            } else if (6 == code) {
                message = R.string.str_course_not_premission;
            } else if (7 == code) {
                message = R.string.str_material_not_exist;
            } else if (8 == code) {
                message = R.string.str_material_not_premission;
            }
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(message));
            if (3 == code) {
                AppUtils.handleSessionExpired(CurriculumMaterialUploadActivity.this);
            }
        }

        @Override
        public void onError(Exception ex) {
            saving = false;
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_net_exception));
        }

        /**
         * Left empty, so this screen takes no action on onResponse.
         */
        @Override
        public void onResponse(Object obj) {
        }
    }
}
