/*
 * Shows locally stored study history grouped by day. Each onResume clears the list and shows a
 * loading dialog; one second later on the main thread, loadRecords builds one record for each
 * studied material whose material and course are both still stored. groupByDate then puts a title
 * row before each run of same-day items, and markItemPositions tags each item by its place in its
 * group. RecordHandler dismisses the dialog at the end.
 */
package cn.com.brirerel.mooc.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.StudyRecord;
import cn.com.brirerel.mooc.share.LoadingDialog;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.study.adapter.StudyRecordAdapter;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.Logger;

import com.analytics.agent.AnalyticsAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StudyRecordActivity extends ThemeActivity {
    private static final String TAG = StudyRecordActivity.class.getSimpleName();

    public static Intent createIntent(Context context) {
        return new Intent(context, StudyRecordActivity.class);
    }

    private RecyclerView recyclerView;
    private StudyRecordAdapter recordAdapter;

    /**
     * Passed to recordAdapter and only changed in place, never reassigned. notifyDataSetChanged
     * follows each change.
     */
    private List<StudyRecord> records = new ArrayList<>();

    private LinearLayout emptyView;

    private LoadingDialog loadingDialog;

    private RecordHandler handler = new RecordHandler(this);

    /**
     * Formats epoch milliseconds as a yyyy-MM-dd string in the default time zone. groupByDate
     * compares these strings to find day boundaries, so two times five minutes apart on either
     * side of local midnight give different days.
     */
    private String formatDate(long time) {
        Date date = new Date(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_study_record);


        loadingDialog = new LoadingDialog(this);

        initViews();

    }

    private void dismissLoading() {

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

    }

    private void showLoading() {

        // Replaces the dialog made in onCreate with a shown one. The delayed Runnable runs on the
        // UI thread through the RecyclerView, so the database reads happen there after a
        // one-second pause, and any exception from loadRecords is caught and printed.
        loadingDialog = LoadingDialog.showLoading(StudyRecordActivity.this, StudyRecordActivity.this.getResources().getString(R.string.str_loading), true, null);

        recyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {

                try {
                    loadRecords();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, 1000);

    }

    private void loadRecords() {

        // The two lists are paired by position: the time for material i is read from recentTimes
        // at the same index and parsed as a long. Both lists therefore need the same length and
        // numeric entries.
        List<String> studiedMaterials = CourseDbUtils.getStudiedCourseIds(HJApplication.getAppContext());
        List<String> recentTimes = CourseDbUtils.getRecentStudyTimes(HJApplication.getAppContext());

        CopyOnWriteArrayList<StudyRecord> studyRecords = new CopyOnWriteArrayList<>();

        for (int i = 0; i < studiedMaterials.size(); i++) {

            String itemCode = studiedMaterials.get(i);
            Material itemCourse = CourseDbUtils.getMaterialById(HJApplication.getAppContext(), itemCode);

            // Materials or courses no longer stored are skipped, so there can be fewer records
            // than studied ids.
            if (itemCourse != null) {

                Course parentCourse = CourseDbUtils.getCourse(HJApplication.getAppContext(), itemCourse.courseId);

                if (parentCourse != null) {
                    // Position, duration and progress are all looked up under the MEDIA type code
                    // for this material.
                    String materialType = MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA);
                    long position = CourseDbUtils.getSavedPosition(HJApplication.getAppContext(), materialType, itemCourse.materialId);
                    long duration = CourseDbUtils.getSavedDuration(HJApplication.getAppContext(), materialType, itemCourse.materialId);
                    float progressRatio = CourseDbUtils.getProgressRatio(HJApplication.getAppContext(), materialType, itemCourse.materialId);

                    Logger.error(TAG, "position : " + position + "    duration : " + duration + "   progress : " + progressRatio);

                    studyRecords.add(new StudyRecord(parentCourse, duration, itemCourse, position, progressRatio, Long.parseLong(recentTimes.get(i)), "type_item"));
                }

            }

        }

        // onResume emptied records just before this, so each load rebuilds the list instead of
        // adding duplicates.
        records.addAll(studyRecords);

        // groupByDate reads records.get(0), so it runs only for a non-empty list.
        if (records.size() > 0) {
            groupByDate();
        }

        if (null != recordAdapter) {
            recordAdapter.notifyDataSetChanged();
        }

        updateEmptyState();

        // Tells RecordHandler to dismiss the loading dialog after the list and the empty state are
        // updated.
        handler.sendEmptyMessage(0);

    }

    /**
     * Switches between the list and the empty view. Until the first load, initViews leaves both
     * INVISIBLE.
     */
    private void updateEmptyState() {

        if (records.size() > 0) {

            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

        } else {

            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Notes index 0 and each index where the formatted day of getDuration differs from the
     * previous row's. Titles are inserted from the last index back to the first, so earlier
     * indices stay valid. For days A, A, B the indices are 0 and 2, which gives T, A, A, T, B.
     * Same-day items that are not adjacent get separate titles, because only neighbours are
     * compared.
     */
    private void groupByDate() {

        List<Integer> indices = new ArrayList<>();
        List<Long> times = new ArrayList<>();

        long initDuration = records.get(0).getDuration();

        String standardDate = formatDate(initDuration);

        indices.add(0);
        times.add(records.get(0).getDuration());

        for (int i = 1; i < records.size(); i++) {

            long duration = records.get(i).getDuration();
            String dateString = formatDate(duration);

            if (!dateString.equalsIgnoreCase(standardDate)) {

                // not same
                indices.add(i);
                times.add(records.get(i).getDuration());

                standardDate = dateString;
            }

        }

        for (int i = indices.size() - 1; i >= 0; i--) {

            records.add(indices.get(i), new StudyRecord("type_title", times.get(i)));
        }

        markItemPositions();
    }

    /**
     * Starts at 1 because groupByDate always puts a title at index 0. A non-title row becomes
     * type_top after a title, type_bottom before a title or at the end, and type_center otherwise.
     * A row that is both first and last in its group is then set to type_top_and_bottom. For T, A,
     * A, T, B this gives top, bottom and top_and_bottom.
     */
    private void markItemPositions() {

        for (int i = 1; i < records.size(); i++) {

            if (!records.get(i).getName().equalsIgnoreCase("type_title")) {

                if (records.get(i - 1).getName().equalsIgnoreCase("type_title")) {

                    records.get(i).setName("type_top");

                } else {

                    // The i == size - 1 test comes first, so records.get(i + 1) is never read past
                    // the end.
                    if (i == records.size() - 1 || records.get(i + 1).getName().equalsIgnoreCase("type_title")) {

                        records.get(i).setName("type_bottom");

                    } else {
                        records.get(i).setName("type_center");
                    }
                }

                try {

                    if (records.get(i - 1).getName().equalsIgnoreCase("type_title") &&
                            (i == records.size() - 1 || records.get(i + 1).getName().equalsIgnoreCase("type_title"))) {
                        records.get(i).setName("type_top_and_bottom");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }

    }

    private void initViews() {

        ThemeActivity.setViewBackgroundColor((RelativeLayout) findViewById(R.id.rl_study_record_header), ThemeActivity.blueColor);

        TextView topTitleView = (TextView) findViewById(R.id.tv_toolbar_title);
        topTitleView.setText(R.string.str_study_record);

        TextView confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setText(R.string.str_action_clear);
        confirmView.setVisibility(View.GONE);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogUtils.showAlertText(StudyRecordActivity.this, null, R.drawable.popup_icon_hint,
                        StudyRecordActivity.this.getString(R.string.str_study_record_clear),
                        StudyRecordActivity.this.getString(R.string.str_confirm),
                        StudyRecordActivity.this.getString(R.string.str_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The database is cleared before the in-memory list, so a later
                                // onResume reload also finds no records.
                                CourseDbUtils.clearStudyRecords(HJApplication.getAppContext());

                                records.clear();
                                recordAdapter.notifyDataSetChanged();

                                updateEmptyState();

                            }
                        },
                        null,
                        true);

            }
        });

        ImageView backView = (ImageView) findViewById(R.id.iv_toolbar_back);

        backView.setImageResource(R.drawable.icon_return_selector);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_study_record);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        recordAdapter = new StudyRecordAdapter(this, records);
        recyclerView.setAdapter(recordAdapter);

        emptyView = (LinearLayout) findViewById(R.id.ll_study_record_empty);
        // A click listener makes the empty view consume taps, so they do nothing and do not reach
        // the views behind it.
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        recyclerView.setVisibility(View.INVISIBLE);
        emptyView.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onPause() {
        AnalyticsAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);

        Logger.error(TAG, "StudyRecordActivity ::: onResume");

        // Clearing before the delayed reload keeps loadRecords from appending a second copy of the
        // rows on each resume.
        records.clear();
        showLoading();
        
    }

    /**
     * Holds the activity weakly, so a pending message does not keep a finished activity alive. Any
     * message dismisses the loading dialog.
     */
    private static class RecordHandler extends Handler {

        private final WeakReference<StudyRecordActivity> activityRef;

        private RecordHandler(StudyRecordActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            StudyRecordActivity activity = activityRef.get();
            if (activity != null) {

                activity.dismissLoading();

            }
        }
    }

}
