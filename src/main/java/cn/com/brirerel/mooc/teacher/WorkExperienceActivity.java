/*
 * Shows a screen for creating, editing or deleting one work-experience entry: company, position,
 * start month and end month. readArguments takes the entry from the intent or starts a blank one.
 * Text watchers and date pickers write straight into that shared WorkExperience object and post
 * messages to a handler. The handler either redraws the views from the object with fillViews or
 * recomputes the save button with checkInput. submit and deleteWorkExperience send the entry
 * through MoocApi.updateTeacherInfo with an action code. readArguments has to run before
 * initViews, because the listeners use workExperience.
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

public class WorkExperienceActivity extends ThemeActivity {

    /**
     * Holds the activity through a weak reference, so a queued message does not keep a finished
     * activity alive. Messages that arrive after the activity has been collected are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<WorkExperienceActivity> weakReference;

        private MessageHandler(WorkExperienceActivity activity) {
            this.weakReference = new WeakReference<WorkExperienceActivity>(activity);
        }

        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WorkExperienceActivity hostActivity = weakReference.get();

            if (hostActivity != null) {
                if (msg.what == MESSAGE_REFRESH_VIEW) {
                    hostActivity.fillViews();
                } else if (msg.what == MESSAGE_UPDATE_STATE) {
                    hostActivity.updateConfirmState();
                }
            }
        }
    }

    /**
     * Created while the activity is being constructed, on the main thread, so its messages are
     * handled on the UI thread.
     */
    private WorkExperienceActivity.MessageHandler handler = new WorkExperienceActivity.MessageHandler(this);

    private static final int MESSAGE_REFRESH_VIEW = 200;

    private static final int MESSAGE_UPDATE_STATE = 201;

    /**
     * Set by readArguments, and switched to "teacher_action_edit" after the first successful save
     * of a new entry.
     */
    String actionType = "teacher_action_new";

    private Context context;

    private RelativeLayout headerLayout;

    ImageView backButton;

    private TextView confirmButton;

    private RelativeLayout joinInLayout;

    private RelativeLayout joinOutLayout;

    private TextView deleteText;

    private EditText companyEdit;

    private EditText positionEdit;

    private EditText joinInTimeText;

    private EditText joinOutTimeText;

    private WorkExperience workExperience;

    public static Intent newIntent(Context context, WorkExperience exp) {
        Intent intent = new Intent(context, WorkExperienceActivity.class);
        intent.putExtra("teacher_workexperience", exp);
        return intent;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_teacher_work_experience);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        readArguments();
        initViews();
    }

    @Override protected void onResume() {
        super.onResume();
        // Redraws on every resume, so the fields match the current workExperience values,
        // including those first read from the intent.
        handler.obtainMessage(MESSAGE_REFRESH_VIEW).sendToTarget();
    }

    @Override
    public void onBackPressed() {
        // The back key does the same as the toolbar back icon, which only finishes the activity.
        backButton.performClick();
    }

    private void refresh() {

    }

    /**
     * Runs for MESSAGE_UPDATE_STATE, which the two text watchers post after each edit.
     */
    private void updateConfirmState() {
        if (checkInput()) {
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setEnabled(false);
        }
    }

    public static class RefreshTask implements Runnable {

        private WeakReference<WorkExperienceActivity> activityRef;

        public RefreshTask(WorkExperienceActivity act) {
            activityRef = new WeakReference<>(act);
        }

        @Override public void run() {
            WorkExperienceActivity act = activityRef.get();
            if (act != null) {
                act.refresh();
            }
        }
    }

    private WorkExperienceActivity.RefreshTask refreshTask = new WorkExperienceActivity.RefreshTask(this);

    /**
     * Writes only the values that are non-empty, so a blank field in the entry leaves the view as
     * it is. Setting the company and position texts fires their watchers, which store the trimmed
     * text back and post MESSAGE_UPDATE_STATE; that is how the save button gets enabled for a
     * loaded entry.
     */
    private void fillViews() {
        if (workExperience != null && !TextUtils.isEmpty(workExperience.companyName)) {
            companyEdit.setText(workExperience.companyName);
        }

        if (workExperience != null && !TextUtils.isEmpty(workExperience.duty)) {
            positionEdit.setText(workExperience.duty);
        }

        // Times are strings of epoch milliseconds. A value that cannot be parsed is printed and
        // skipped, leaving the label unchanged.
        if (workExperience != null && !TextUtils.isEmpty(workExperience.beginTime)) {
            try {
                String month = DateUtil.formatMonth(Long.parseLong(workExperience.beginTime));
                joinInTimeText.setText("入职时间 " + month);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (workExperience != null && !TextUtils.isEmpty(workExperience.endTime)) {
            try {
                long end = Long.parseLong(workExperience.endTime);
                // 0 is the picker's "至今".
                String month = end == 0 ? "至今" : DateUtil.formatMonth(end);
                joinOutTimeText.setText("离职时间 " + month);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Delete is offered only once the entry has a server id, either from the intent or from a
        // successful save.
        if (TextUtils.isEmpty(workExperience.workExperienceId)) {
            deleteText.setVisibility(View.GONE);
        } else {
            deleteText.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(R.id.rl_teacher_work_experience_header);
        setViewBackgroundColor(headerLayout, blueColor);

        TextView titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        titleView.setText("工作经历");

        backButton = (ImageView) findViewById(R.id.iv_toolbar_back);
        backButton.setImageResource(R.drawable.icon_return_selector);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setText(getResources().getString(R.string.str_save));
        confirmButton.setVisibility(View.VISIBLE);
        // Stays disabled until checkInput passes.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                submit();
            }
        });

        companyEdit = (EditText) findViewById(R.id.et_companyname);
        companyEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                // Stores the trimmed text in the shared entry on every change; submit sends that
                // stored value.
                workExperience.companyName = s.toString().trim();
                handler.obtainMessage(MESSAGE_UPDATE_STATE).sendToTarget();
            }
        });

        positionEdit = (EditText) findViewById(R.id.et_ositi);
        positionEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override public void afterTextChanged(Editable s) {
                workExperience.duty = s.toString().trim();
                handler.obtainMessage(MESSAGE_UPDATE_STATE).sendToTarget();
            }
        });

        joinInLayout = (RelativeLayout) findViewById(R.id.rl_joinin_time);
        joinInLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AppUtils.hideKeyboard(context, companyEdit);
                // Falls back to the current time when beginTime is null or not a number;
                // Long.parseLong(null) also throws NumberFormatException.
                long time = System.currentTimeMillis();
                try {
                    time = Long.parseLong(workExperience.beginTime);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // A null beginTime makes the years run from 1920 up to the leaving year, or the
                // current year if there is none, and leaves out "至今". So the joining time is never
                // open-ended.
                DatePickerUtils.showDatePicker(WorkExperienceActivity.this, time, null, workExperience.endTime,
                    new DatePickListener() {
                        @Override public void onDatePicked(long timeMillis) {
                            workExperience.beginTime = String.valueOf(timeMillis);
                            handler.obtainMessage(MESSAGE_REFRESH_VIEW).sendToTarget();
                        }
                    });
            }
        });

        joinInTimeText = (EditText) findViewById(R.id.tv_joinin_time_value);
        // Typing is blocked and the field cannot take focus; taps are passed on to the row so the
        // whole row opens the picker.
        joinInTimeText.setInputType(InputType.TYPE_NULL);
        joinInTimeText.setKeyListener(null);
        joinInTimeText.setFocusable(false);
        joinInTimeText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                joinInLayout.performClick();
            }
        });

        joinOutLayout = (RelativeLayout) findViewById(R.id.rl_joinout_time);
        joinOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AppUtils.hideKeyboard(context, companyEdit);
                long time = System.currentTimeMillis();
                try {
                    // An endTime of "0", meaning "至今", parses to 0, which indexOfYear maps to the
                    // last entry, the "至今" item.
                    time = Long.parseLong(workExperience.endTime);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Years start at the joining year and run to the current year. "至今" is appended
                // when beginTime is set, and picking it stores "0" as endTime.
                DatePickerUtils.showDatePicker(WorkExperienceActivity.this, time, workExperience.beginTime, null,
                    new DatePickListener() {
                        @Override public void onDatePicked(long timeMillis) {
                            workExperience.endTime = String.valueOf(timeMillis);
                            handler.obtainMessage(MESSAGE_REFRESH_VIEW).sendToTarget();
                        }
                    });
            }
        });

        joinOutTimeText = (EditText) findViewById(R.id.tv_joinout_time_value);
        joinOutTimeText.setInputType(InputType.TYPE_NULL);
        joinOutTimeText.setFocusable(false);
        joinOutTimeText.setKeyListener(null);
        joinOutTimeText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                joinOutLayout.performClick();
            }
        });

        deleteText = (TextView) findViewById(R.id.tv_workexperience_delete);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                deleteWorkExperience();
            }
        });
    }

    /**
     * All four values must be non-empty after trimming. The two time checks read the displayed
     * text, which fillViews fills only after a time has been set.
     */
    private boolean checkInput() {
        boolean checked = true;

        String companyName = companyEdit.getText().toString().trim();
        checked = checked && !TextUtils.isEmpty(companyName);

        String duty = positionEdit.getText().toString().trim();
        checked = checked && !TextUtils.isEmpty(duty);

        String beginTime = joinInTimeText.getText().toString().trim();
        checked = checked && !TextUtils.isEmpty(beginTime);

        String endTime = joinOutTimeText.getText().toString().trim();
        checked = checked && !TextUtils.isEmpty(endTime);

        return checked;
    }

    private void submit() {
        // 1: new entry, 2: edit existing entry
        int action = 1;
        // actionType picks the code first, but an entry with no id is always sent as new.
        if (actionType.equalsIgnoreCase("teacher_action_edit")) {
            action = 2;
        } else if (actionType.equalsIgnoreCase("teacher_action_new")) {
            action = 1;
        }
        if (TextUtils.isEmpty(workExperience.workExperienceId)) {
            action = 1;
        }

        ResultCallback callback = new ResultCallback() {
            @Override public void onStart() {
                ToastUtil.getInstance()
                    .showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
            }

            @Override public void onProgress(int progress) {
                ToastUtil.getInstance()
                    .showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_failed));
            }

            @Override public void onError(Exception e) {
                ToastUtil.getInstance()
                    .showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
            }

            @Override public void onResponse(Object result) {

            }

            // The result is cast to String and taken as the id only when the entry had none.
            // actionType then switches to edit, so later saves update the same entry instead of
            // creating another.
            @Override public void onSuccess(Object result) {
                String newId = (String) result;
                if (TextUtils.isEmpty(workExperience.workExperienceId)) {
                    workExperience.workExperienceId = newId;
                    actionType = "teacher_action_edit";
                }
                ToastUtil.getInstance()
                    .showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_success));
                handler.obtainMessage(MESSAGE_REFRESH_VIEW).sendToTarget();
            }
        };

        // Sends the entry's id, company, duty and both times; the other slots get null or -1.
        MoocApi.updateTeacherInfo(context, 2, action, null, null, null, null, null,
            -1, workExperience.workExperienceId, workExperience.companyName, null, workExperience.duty,
            workExperience.beginTime, workExperience.endTime, null, null, null, callback);
    }

    private void readArguments() {
        // A missing extra means a new, blank entry in new mode.
        workExperience = (WorkExperience) getIntent().getSerializableExtra("teacher_workexperience");
        if (workExperience == null) {
            actionType = "teacher_action_new";
            workExperience = new WorkExperience();
        } else {
            actionType = "teacher_action_edit";
        }
    }

    public void deleteWorkExperience() {
        // Only onSuccess changes state here; the other callbacks just show a toast.
        ResultCallback callback = new ResultCallback() {
            @Override public void onStart() {
                ToastUtil.getInstance()
                    .showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
            }

            @Override public void onProgress(int progress) {
                ToastUtil.getInstance()
                    .showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_failed));
            }

            @Override public void onError(Exception e) {
                ToastUtil.getInstance()
                    .showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
            }

            @Override public void onResponse(Object result) {

            }

            @Override public void onSuccess(Object result) {
                ToastUtil.getInstance()
                    .showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_success));
                // Sends the deleted entry back to the caller with RESULT_CANCELED and closes the
                // screen.
                Intent data = new Intent();
                data.putExtra("teacher_workexperience", workExperience);
                setResult(RESULT_CANCELED, data);
                finish();
            }
        };
        // action 0 deletes the entry
        MoocApi.updateTeacherInfo(context, 2, 0, null, null, null,
            null, null, -1, workExperience.workExperienceId, null, null, null, null, null, null, null, null, callback);
    }
}
