/*
 * Edits one project-experience entry of a teacher profile, either new or passed in through the
 * intent, and sends it to the server through MoocApi.updateTeacherInfo. Text watchers and date
 * pickers write straight into the shared experience model. Redraws go through
 * ProjectExperienceHandler: message 200 refills the form from the model and message 201 checks
 * again whether Save may be enabled. readIntent must run before initViews, because every listener
 * dereferences experience. A successful first save stores the returned id and switches the screen
 * to edit mode, so later saves update that entry rather than add another.
 */
package cn.com.brirerel.mooc.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.DatePickListener;
import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;

public class ProjectExperienceActivity extends ThemeActivity {
    /**
     * Holds "teacher_action_new" or "teacher_action_edit". readIntent sets it from the intent, and
     * a successful save of an entry with no id switches it to edit.
     */
    String actionType = "teacher_action_new";

    private EditText projectNameInput;
    private EditText responsibilityInput;
    private EditText descInput;
    private EditText startTimeInput;
    private EditText endTimeInput;

    private TextView confirmButton;
    private TextView deleteButton;

    ImageView backButton;

    private Context context;

    private RelativeLayout headerLayout;
    /**
     * The model the form edits. After readIntent it is never null, and the watchers and pickers
     * assign its fields directly.
     */
    private ProjectExperience experience;

    /**
     * The handler keeps only a weak reference to the activity, so messages still queued cannot
     * keep a finished activity alive.
     */
    private ProjectExperienceHandler handler = new ProjectExperienceHandler(this);

    /**
     * A null experience puts no usable extra in the intent, so readIntent opens an empty entry in
     * new mode.
     */
    public static Intent createIntent(Context context, ProjectExperience experience) {
        Intent intent = new Intent(context, ProjectExperienceActivity.class);
        intent.putExtra("teacher_projectexperience", experience);

        return intent;
    }

    /**
     * Runs on message 201. It judges the visible field texts through isInputValid, not the model.
     */
    private void updateSaveButton() {
        if (isInputValid()) {
            confirmButton.setEnabled(true);
        }
        else {
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Copies the model into the form. Times are strings of epoch milliseconds, formatted by month
     * and shown after a label. Empty or unparseable values leave that field unchanged. setText on
     * the three text inputs fires their watchers, which post 201, so Save is checked again after
     * each refill. The two date fields have no watcher.
     */
    private void fillFields() {
        if (experience != null && !TextUtils.isEmpty(experience.projectName)) {
            projectNameInput.setText(experience.projectName);
        }

        if (experience != null && !TextUtils.isEmpty(experience.duty)) {
            responsibilityInput.setText(experience.duty);
        }

        if (experience != null && !TextUtils.isEmpty(experience.beginTime)) {
            try {
                long start = Long.parseLong(experience.beginTime);
                String time = DateUtil.formatMonth(start);

                String suffix = "项目起始时间 ";
                time = suffix + time;

                startTimeInput.setText(time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (experience != null && !TextUtils.isEmpty(experience.endTime)) {
            try {
                long end;
                String time;
                end = Long.parseLong(experience.endTime);
                // 0 is the picker's "至今".
                time = end == 0 ? "至今" : DateUtil.formatMonth(end);

                String suffix = "项目终止时间 ";
                time = suffix + time;

                endTimeInput.setText(time);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (experience != null && !TextUtils.isEmpty(experience.description)) {
            descInput.setText(experience.description);
        }

        // The delete button is shown only once the entry has a server id. An entry that has never
        // been saved cannot be deleted.
        if (TextUtils.isEmpty(experience.projectId)) {
            deleteButton.setVisibility(View.GONE);
        }
        else {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.rl_teacher_project_experience_header);
        setViewBackgroundColor(headerLayout, blueColor);

        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("项目经历");
        backButton = (ImageView) findViewById(R.id.iv_toolbar_back);
        backButton.setImageResource(R.drawable.icon_return_selector);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setText(getResources().getString(R.string.str_save));
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        projectNameInput = (EditText) findViewById(R.id.et_projectname);
        projectNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stores the trimmed text. This watcher also fires when fillFields calls setText,
                // so it assigns the same value again and re-checks Save.
                experience.projectName = s.toString().trim();
                handler.obtainMessage(201).sendToTarget();
            }
        });

        responsibilityInput = (EditText) findViewById(R.id.et_project_responsibility);
        responsibilityInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                experience.duty = s.toString().trim();
                handler.obtainMessage(201).sendToTarget();
            }
        });

        descInput = (EditText) findViewById(R.id.et_project_desc);
        descInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                experience.description = s.toString().trim();
                handler.obtainMessage(201).sendToTarget();
            }
        });

        startTimeInput = (EditText) findViewById(R.id.tv_project_start_time_value);
        // With no input type, no focus and no key listener, these fields never raise a keyboard or
        // take typing. Their text comes only from fillFields.
        startTimeInput.setInputType(InputType.TYPE_NULL);
        //不可点击，但是可以响应事件
        startTimeInput.setFocusable(false);
        startTimeInput.setKeyListener(null);
        startTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(context, projectNameInput);
                // Opens the picker at the current time when beginTime is null or not a number,
                // because Long.parseLong throws NumberFormatException for both and the default is
                // kept.
                long now = System.currentTimeMillis();
                try {
                    now = Long.parseLong(experience.beginTime);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // Besides the initial time, the picker receives the entry's current end time, and
                // the end picker below receives the begin time instead.
                DatePickerUtils.showDatePicker(ProjectExperienceActivity.this, now, null, experience.endTime, new DatePickListener() {
                    @Override
                    public void onDatePicked(long timeMillis) {
                        // The picker only changes the model. Posting 200 redraws the date fields
                        // from it.
                        experience.beginTime = String.valueOf(timeMillis);
                        handler.obtainMessage(200).sendToTarget();
                    }
                });
            }
        });

        endTimeInput = (EditText) findViewById(R.id.tv_project_end_time_value);
        endTimeInput.setInputType(InputType.TYPE_NULL);
        //不可点击，但是可以响应事件
        endTimeInput.setFocusable(false);
        endTimeInput.setKeyListener(null);
        endTimeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(context, projectNameInput);
                long now = System.currentTimeMillis();
                try {
                    now = Long.parseLong(experience.endTime);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                DatePickerUtils.showDatePicker(ProjectExperienceActivity.this, now, experience.beginTime, null, new DatePickListener() {
                    @Override
                    public void onDatePicked(long timeMillis) {
                        experience.endTime = String.valueOf(timeMillis);
                        handler.obtainMessage(200).sendToTarget();
                    }
                });
            }
        });

        deleteButton = (TextView) findViewById(R.id.tv_projectexperience_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteProjectExperience();
            }
        });
    }

    /**
     * Requires a project name, a start field and an end field. The date fields contain their label
     * once a date has been shown, so any picked date counts as filled. Responsibility and
     * description are optional.
     */
    private boolean isInputValid() {
        String projectName = projectNameInput.getText().toString().trim();
        if (TextUtils.isEmpty(projectName)) {
            return false;
        }

        String start = startTimeInput.getText().toString().trim();
        if (TextUtils.isEmpty(start)) {
            return false;
        }

        String end = endTimeInput.getText().toString().trim();
        if (TextUtils.isEmpty(end)) {
            return false;
        }

        return true;
    }

    /**
     * Chooses type 1 (add) or 2 (update) from actionType, but an empty projectId always forces 1.
     * For example, an entry passed in for editing but with no id is sent as an add.
     */
    private void save() {
        // 1 adds a new entry, 2 updates an existing one
        int type = 1;
        if (actionType.equalsIgnoreCase("teacher_action_edit")) {
            type = 2;
        }
        else if (actionType.equalsIgnoreCase("teacher_action_new")) {
            type = 1;
        }

        if (TextUtils.isEmpty(experience.projectId)) {
            type = 1;
        }

        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
            }

            @Override
            public void onProgress(int code) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_failed));
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
            }

            @Override
            public void onResponse(Object data) {

            }

            @Override
            public void onSuccess(Object data) {
                // The server's reply is taken as the new id only when the entry had none. After
                // that, actionType becomes edit, so the next save has type 2.
                String newId = (String) data;
                if (TextUtils.isEmpty(experience.projectId)) {
                    experience.projectId = newId;
                    actionType = "teacher_action_edit";
                }
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_success));
                // Refilling also makes the delete button visible now that projectId is set.
                handler.obtainMessage(200).sendToTarget();
            }
        };


        // Category 3 with the project fields and the description set. The unrelated profile fields
        // are null and -1.
        MoocApi.updateTeacherInfo(
                context,
                3,
                type,
                null,
                null,
                null,
                null,
                null,
                -1,
                experience.projectId,
                null,
                experience.projectName,
                experience.duty,
                experience.beginTime,
                experience.endTime,
                null,
                null,
                experience.description,
                resultCallback);
    }

    /**
     * A missing extra produces a fresh empty ProjectExperience in new mode. A present one means
     * edit mode.
     */
    private void readIntent() {
        experience = (ProjectExperience) getIntent().getSerializableExtra("teacher_projectexperience");
        if (experience == null) {
            actionType = "teacher_action_new";
            experience = new ProjectExperience();
        }
        else {
            actionType = "teacher_action_edit";
        }
    }

    /**
     * Sends type 0 with only the projectId filled in. On success it returns the deleted entry to
     * the caller under the same extra key, with RESULT_CANCELED, and closes the screen.
     */
    public void deleteProjectExperience() {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
            }

            @Override
            public void onProgress(int code) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_failed));
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
            }

            @Override
            public void onResponse(Object data) {

            }

            @Override
            public void onSuccess(Object data) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_success));

                Intent intent = new Intent();
                intent.putExtra("teacher_projectexperience", experience);
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        };


        MoocApi.updateTeacherInfo(
                context,
                3,
                0,
                null,
                null,
                null,
                null,
                null,
                -1,
                experience.projectId,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                resultCallback);
    }

    /**
     * Back goes through the toolbar button, which only finishes. Unsaved edits are dropped and no
     * result intent is set.
     */
    @Override
    public void onBackPressed() {
        backButton.performClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context must be set before initViews and save, because the listeners and MoocApi calls
        // use it.
        context = this;

        setContentView(R.layout.activity_teacher_project_experience);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        readIntent();

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fills the form on every resume. The message is handled after layout and listeners exist.
        handler.obtainMessage(200).sendToTarget();
    }

    /**
     * Handles message 200 by refilling the form and message 201 by checking Save again. Other
     * codes, and any message that arrives after the activity has been collected, are ignored.
     */
    private static class ProjectExperienceHandler extends Handler {
        private final WeakReference<ProjectExperienceActivity> activityRef;
        private ProjectExperienceHandler(ProjectExperienceActivity activity) {
            activityRef = new WeakReference<ProjectExperienceActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ProjectExperienceActivity activity = activityRef.get();

            if (activity != null) {
                if (msg.what == 200) {
                    activity.fillFields();
                }
                else if (msg.what == 201) {
                    activity.updateSaveButton();
                }
            }
        }
    }
}
