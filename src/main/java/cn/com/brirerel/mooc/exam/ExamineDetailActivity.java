/*
 * Shows the details of one exam (question info, duration, full and pass marks, resit count, start
 * and end times, and the user's score) and lets the user start a practice or an official attempt.
 * The course and exam arrive as serializable intent extras built by newIntent. onCreate reads
 * them, binds the views and renders once from local data. Every onResume then triggers the refresh
 * listener, which fetches exam records from the server and renders again. Both renders go through
 * showExamInfo, which may replace or update the examBean field, so later button handlers and
 * dialogs see the latest values. Starting an attempt checks the exam status from DateUtil and a
 * cached paper id, then shows a toast, shows a confirmation dialog or launches ExamActivity.
 */
package cn.com.brirerel.mooc.exam;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.filter.CourseFilter;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.ExamRecord;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.exam_update.ExamTypeInfo;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.StatusBarUtil;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import com.analytics.agent.AnalyticsAgent;

import java.util.List;

public class ExamineDetailActivity extends ThemeActivity implements View.OnClickListener {
    private TextView questionCountView;
    private TextView timeLengthView;
    private TextView scoreInfoView;
    private TextView resitChancesView;
    private TextView startTimeView;
    private TextView endTimeView;
    private LinearLayout rankLayout;
    private LinearLayout recordLayout;
    /**
     * Exam being shown. It starts as the intent extra and may be swapped for the stored copy, or
     * updated in place from server records, by showExamInfo. Every handler checks it for null
     * because the extra is optional.
     */
    private KnowledgePoint examBean;
    /**
     * Optional course extra. When it is null the exam handlers still run and pass null as the
     * course to ExamActivity.newExamIntent.
     */
    private Course courseBean;

    private RelativeLayout toolbarLayout;
    private TextView titleView;
    private ImageView moreButton;
    private ImageView backButton;
    /**
     * Set to this activity in onCreate. Inner callbacks use it to load resources and start
     * activities.
     */
    private Context context;

    private SwipeRefreshLayout refreshLayout;
    private TextView scoreView;
    private RelativeLayout scoreLayout;
    private RelativeLayout notTakenLayout;
    private Button emulatedExamButton;
    private Button officialExamButton;

    /**
     * The dialogs are kept in fields so their own button listeners can reach and dismiss them;
     * each listener reads the field at click time, after the dialog has been assigned and shown.
     */
    private Dialog warningDialog;
    private Dialog continueDialog;


    /**
     * Builds the launch intent. Each extra is added only when its argument is non-null, so
     * readIntentExtras gets null for a missing one and the screen must cope with either bean being
     * absent.
     */
    public static Intent newIntent(Context packageContext, Course course, KnowledgePoint lessonBean) {
        Intent intent = new Intent(packageContext, ExamineDetailActivity.class);
        if (course != null) {
            intent.putExtra("course_bean", course);
        }
        if (lessonBean != null) {
            intent.putExtra("examine_bean", lessonBean);
        }
        return intent;
    }

    /**
     * Pull-to-refresh handler, also invoked by onResume. It stops the spinner at once instead of
     * waiting for the request, then asks MoocApi for the user's exam records using the user token.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refreshLayout.setRefreshing(false);
            String userId = AppUtils.getUserToken();
            MoocApi.getExam(ExamineDetailActivity.this, userId, new ResultCallback() {
                @Override
                public void onStart() {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
                }

                @Override
                public void onProgress(int progress) {
                    // A progress value of 2 is handed to AppUtils.handleSessionExpired; other
                    // values are ignored.
                    if (progress == 2) {
                        AppUtils.handleSessionExpired(ExamineDetailActivity.this);
                    }
                }

                @Override
                public void onResponse(Object t) {

                }

                @Override
                public void onSuccess(Object bean) {
                    // The untyped result is cast to a list of records and rendered. showExamInfo
                    // uses this list only when the exam has no stored copy in the local database.
                    List<ExamRecord> examRecords = (List<ExamRecord>) bean;
                    showExamInfo(examRecords);
                }

                @Override
                public void onError(Exception e) {
                }
            });
        }
    };




    /**
     * Renders examBean into the views after first refreshing it. A stored copy from CourseDbUtils
     * wins. The records list is consulted only when no stored copy exists, and it may be null:
     * initListeners passes null for the first render, so that render uses only database and intent
     * data.
     */
    private void showExamInfo(List<ExamRecord> bean) {
        if (examBean != null && !TextUtils.isEmpty(examBean.code)) {
            KnowledgePoint temp = null;
            // With an id, the lookup uses both id and code; without one it calls getExamineById
            // with the code alone. The whole refresh is skipped when code is empty, since both
            // lookups and the record match depend on it.
            if (!TextUtils.isEmpty(examBean.id)) {
                temp = CourseDbUtils.getExamine(this, examBean.id, examBean.code);
            } else {
                temp = CourseDbUtils.getExamineById(this, examBean.code);
            }
            if (temp != null) {
                // The stored copy replaces the intent object entirely, so later handlers and
                // dialogs work with it.
                examBean = temp;
            } else {
                // Not stored locally: take the result from the downloaded records
                if (bean != null) {
                    for (ExamRecord record : bean) {
                        // Codes are compared ignoring case, and the break makes the first matching
                        // record win. Records with an empty code are skipped.
                        if (!TextUtils.isEmpty(record.code) && record.code.equalsIgnoreCase(examBean.code)) {
                            examBean.type = record.type;
                            try {
                                // The server score is a decimal string truncated toward zero, e.g.
                                // "87.5" becomes 87. A string Float.parseFloat rejects, such as
                                // "", clears hasScore and keeps the previous score value.
                                int test = (int) Float.parseFloat(record.score);
                                examBean.score = test;
                                examBean.hasScore = true;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                examBean.hasScore = false;
                            }
                            // The record's type and status are copied as well, so when no stored
                            // copy exists, the resit count shown below comes from the server.
                            examBean.status = record.status;
                            break;
                        }
                    }
                }
            }
        }
        // A zero score alone is ambiguous, so hasScore decides. Score 0 with hasScore false shows
        // "未考试" and the not-taken panel. Score 0 with hasScore true shows "0" in the score panel,
        // the same as any non-zero score.
        if (examBean != null) {
            if (examBean.score == 0) {
                if (!examBean.hasScore) {
                    scoreView.setText("未考试");
                    scoreLayout.setVisibility(View.INVISIBLE);
                    notTakenLayout.setVisibility(View.VISIBLE);
                } else {
                    scoreView.setText(String.valueOf(examBean.score));
                    scoreLayout.setVisibility(View.VISIBLE);
                    notTakenLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                scoreView.setText(String.valueOf(examBean.score));
                scoreLayout.setVisibility(View.VISIBLE);
                notTakenLayout.setVisibility(View.INVISIBLE);
            }
        }

        if (examBean != null) {
            titleView.setText(examBean.name);
        }
        // The rest of the rendering sits in one catch, so an exception while formatting or
        // converting dates leaves the views set so far and only prints the stack trace.
        try {
            // Clears the toolbar's more icon and sets the back arrow on every render.
            moreButton.setImageDrawable(null);
            backButton.setImageResource(R.drawable.ic_return);

            if (examBean != null && !TextUtils.isEmpty(examBean.tagName)) {
                questionCountView.setText(examBean.tagName);
            }

            if (examBean != null && !TextUtils.isEmpty(examBean.description)) {
                // description is parsed as a number of seconds and shown as whole minutes by
                // integer division: "5400" gives "90分钟" and "100" gives "1分钟". An unparsable value
                // leaves 0 and shows "0分钟".
                int second = 0;
                try {
                    second = Integer.parseInt(examBean.description);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                timeLengthView.setText(second / 60 + "分钟");
            }

            // The full mark comes from level and the pass mark from durationText. Each is parsed
            // as a float and truncated, so "60.5" gives 60. If parsing fails, the defaults 100 and
            // 0 stay, giving "满分100分，0分及格". status is shown with "次" as the resit count, and both
            // times are formatted by DateUtil.formatDateTime.
            if (examBean != null) {
                String scorest = String.valueOf(examBean.level);
                String passscore = String.valueOf(examBean.durationText);
                int score = 100;
                int pass = 0;
                try {
                    if (!TextUtils.isEmpty(scorest)) {
                        score = (int) Float.parseFloat(scorest);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                try {
                    if (!TextUtils.isEmpty(passscore)) {
                        pass = (int) Float.parseFloat(passscore);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                scoreInfoView.setText("满分" + score + "分，" + pass + "分及格");
                resitChancesView.setText(examBean.status + "次");
                String date1 = DateUtil.formatDateTime(examBean.getStartTime());
                String date2 = DateUtil.formatDateTime(examBean.getEndTime());
                startTimeView.setText(date1);
                endTimeView.setText(date2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the toolbar back arrow and the two exam buttons, then does the first render from local
     * data. It must run after initViews, which assigns every view that these listeners and
     * showExamInfo use.
     */
    private void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emulatedExamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEmulatedExam();
            }
        });

        officialExamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOfficialExam();
            }
        });
        showExamInfo(null);
    }

    /**
     * Official attempt, launched with mode 2. DateUtil.buildExamStatus classifies the exam: type 0
     * shows the not-started toast, types 2 and 3 show the str_examine_enduce_cant_join toast, and
     * any other type may proceed. The two outer branches run the same steps; the second covers a
     * missing course and passes courseBean as null.
     */
    private void startOfficialExam() {
        if (courseBean != null && examBean != null) {
            ExamTypeInfo examTypeInfo = DateUtil.buildExamStatus(examBean);
            if (examTypeInfo.type == 0) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_notstart_cant_join));

            } else if (examTypeInfo.type != 2 && examTypeInfo.type != 3) {
                // A cached paper id means an unfinished attempt exists
                String paperId = CacheManager.getInstance(HJApplication.getAppContext()).getString("paper_id__1_" + examBean.code);
                // With no cached paper, the user is warned first. The warning text is formatted
                // with examBean.status and 0, and only the confirm button launches the exam.
                if (TextUtils.isEmpty(paperId)) {
                    warningDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint, String.format(getResources().getString(R.string.str_examine_warning), examBean.status, 0), getString(R.string.str_examine_start), getString(R.string.str_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (warningDialog.isShowing()) {
                                warningDialog.dismiss();
                            }

                            // Every launch in this activity passes null and 20 as the last two
                            // arguments; only the mode differs between official and practice.
                            Intent intent = ExamActivity.newExamIntent(ExamineDetailActivity.this, 2, courseBean, examBean, null, 20);
                            AppUtils.startActivity(context, intent);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (warningDialog.isShowing()) {
                                warningDialog.dismiss();
                            }
                        }
                    }, true);
                    warningDialog.show();
                } else {
                    // A cached paper id under the paper_id__1_ key leads to a continue prompt
                    // instead of the warning. Confirming opens ExamActivity with the same
                    // arguments as a new attempt.
                    continueDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint, getString(R.string.str_examine_continue_inquire), getString(R.string.str_examine_continue), getString(R.string.str_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (continueDialog.isShowing()) {
                                continueDialog.dismiss();
                            }


                            Intent intent = ExamActivity.newExamIntent(ExamineDetailActivity.this, 2, courseBean, examBean, null, 20);
                            AppUtils.startActivity(context, intent);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            continueDialog.dismiss();
                        }
                    }, true);
                    continueDialog.show();
                }
            } else {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_enduce_cant_join));
            }
        } else if (examBean != null) {

            // Same status check and dialogs as above for an exam opened without a course.
            ExamTypeInfo examTypeInfo = DateUtil.buildExamStatus(examBean);
            if (examTypeInfo.type == 0) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_notstart_cant_join));

            } else if (examTypeInfo.type != 2 && examTypeInfo.type != 3) {
                String paperId = CacheManager.getInstance(HJApplication.getAppContext()).getString("paper_id__1_" + examBean.code);
                if (TextUtils.isEmpty(paperId)) {
                    warningDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint, String.format(getResources().getString(R.string.str_examine_warning), examBean.status, 0), getString(R.string.str_examine_start), getString(R.string.str_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (warningDialog.isShowing()) {
                                warningDialog.dismiss();
                            }

                            Intent intent = ExamActivity.newExamIntent(ExamineDetailActivity.this, 2, courseBean, examBean, null, 20);
                            AppUtils.startActivity(context, intent);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (warningDialog.isShowing()) {
                                warningDialog.dismiss();
                            }
                        }
                    }, true);
                    warningDialog.show();
                } else {
                    continueDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint, getString(R.string.str_examine_continue_inquire), getString(R.string.str_examine_continue), getString(R.string.str_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (continueDialog.isShowing()) {
                                continueDialog.dismiss();
                            }


                            Intent intent = ExamActivity.newExamIntent(ExamineDetailActivity.this, 2, courseBean, examBean, null, 20);
                            AppUtils.startActivity(context, intent);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            continueDialog.dismiss();
                        }
                    }, true);
                    continueDialog.show();
                }
            } else {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_enduce_cant_join));
            }
        }
    }

    /**
     * Practice attempt, launched with mode 1. The status rules match startOfficialExam, but the
     * cache key uses paper_id__0_ and no warning is shown. With no cached paper the exam opens at
     * once; otherwise the user first confirms continuing.
     */
    private void startEmulatedExam() {
        if (courseBean != null && examBean != null) {
            ExamTypeInfo examTypeInfo = DateUtil.buildExamStatus(examBean);
            if (examTypeInfo.type == 0) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_notstart_cant_join));
            } else if (examTypeInfo.type != 2 && examTypeInfo.type != 3) {
                // A cached paper id means an unfinished attempt exists
                String paperId = CacheManager.getInstance(HJApplication.getAppContext()).getString("paper_id__0_" + examBean.code);
                if (!TextUtils.isEmpty(paperId)) {
                    continueDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint, getString(R.string.str_examine_continue_inquire), getString(R.string.str_examine_continue), getString(R.string.str_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (continueDialog.isShowing()) {
                                continueDialog.dismiss();
                            }


                            Intent intent = ExamActivity.newExamIntent(ExamineDetailActivity.this, 1, courseBean, examBean, null, 20);
                            AppUtils.startActivity(context, intent);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            continueDialog.dismiss();
                        }
                    }, true);
                    continueDialog.show();
                } else {
                    // No saved paper, so no dialog: a new practice attempt opens directly.
                    Intent intent = ExamActivity.newExamIntent(this, 1, courseBean, examBean, null, 20);
                    AppUtils.startActivity(context, intent);
                }
            } else {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_enduce_cant_join));
            }
        } else if (examBean != null) {
            // Same handling without a course; courseBean is null in the intents below.
            ExamTypeInfo examTypeInfo = DateUtil.buildExamStatus(examBean);
            if (examTypeInfo.type == 0) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_notstart_cant_join));
            } else if (examTypeInfo.type != 2 && examTypeInfo.type != 3) {
                String paperId = CacheManager.getInstance(HJApplication.getAppContext()).getString("paper_id__0_" + examBean.code);
                if (!TextUtils.isEmpty(paperId)) {
                    continueDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint, getString(R.string.str_examine_continue_inquire), getString(R.string.str_examine_continue), getString(R.string.str_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (continueDialog.isShowing()) {
                                continueDialog.dismiss();
                            }


                            Intent intent = ExamActivity.newExamIntent(ExamineDetailActivity.this, 1, courseBean, examBean, null, 20);
                            AppUtils.startActivity(context, intent);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            continueDialog.dismiss();
                        }
                    }, true);
                    continueDialog.show();
                } else {
                    Intent intent = ExamActivity.newExamIntent(this, 1, courseBean, examBean, null, 20);
                    AppUtils.startActivity(context, intent);
                }
            } else {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_enduce_cant_join));
            }
        }

    }

    /**
     * Binds views and decides which exam buttons appear. It reads examBean, so readIntentExtras
     * must have run first.
     */
    private void initViews() {
        toolbarLayout = (RelativeLayout) findViewById(R.id.layout_musiclist_toolbar);
        setViewBackgroundColor(toolbarLayout, blueColor);
        titleView = (TextView) toolbarLayout.findViewById(R.id.tv_toolbar_title);
        moreButton = (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_more);
        backButton = (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_back);
        questionCountView = (TextView) findViewById(R.id.tv_number_of_exam_questions);
        timeLengthView = (TextView) findViewById(R.id.tv_exam_time_length);
        scoreInfoView = (TextView) findViewById(R.id.tv_exam_score_info);
        resitChancesView = (TextView) findViewById(R.id.tv_exam_resit_chances);
        startTimeView = (TextView) findViewById(R.id.tv_exam_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_exam_end_time);
        scoreView = (TextView) findViewById(R.id.tv_examine_score);
        scoreLayout = (RelativeLayout) findViewById(R.id.rl_examine_score);
        notTakenLayout = (RelativeLayout) findViewById(R.id.rl_examine_not);
        resitChancesView = (TextView) findViewById(R.id.tv_exam_resit_chances);
        emulatedExamButton = (Button) findViewById(R.id.btn_emulated_exam);
        officialExamButton = (Button) findViewById(R.id.btn_official_exam);

        // Both buttons start hidden, and each is revealed by its own CourseFilter check on
        // examBean. Both checks can pass, showing both buttons, or both can fail, leaving neither.
        emulatedExamButton.setVisibility(View.INVISIBLE);
        officialExamButton.setVisibility(View.INVISIBLE);

        if (CourseFilter.isLessonTypeZeroOrTwo(examBean)) {
            emulatedExamButton.setVisibility(View.VISIBLE);
        }


        if (CourseFilter.isLessonTypeZeroOrOne(examBean)) {
            officialExamButton.setVisibility(View.VISIBLE);
        }
        officialExamButton = (Button) findViewById(R.id.btn_official_exam);
        rankLayout = (LinearLayout) findViewById(R.id.ll_examine_rank);
        recordLayout = (LinearLayout) findViewById(R.id.ll_examine_record);
        // The rank and record rows share this activity's onClick, which switches on the view id.
        rankLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        // Needs refreshLayout assigned above; onResume later posts work to it.
        initRefreshLayout();

    }

    /**
     * Sets the spinner colour, a trigger distance of 100, the default size, and the listener that
     * onResume also calls directly.
     */
    private void initRefreshLayout() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        refreshLayout.setDistanceToTriggerSync(100);// 设置手指在屏幕下拉多少距离会触发下拉刷新
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Reads the course and exam from the intent extras. onCreate calls it
     * before initViews and initListeners, which both use examBean.
     */
    public void readIntentExtras() {
        courseBean = (Course) getIntent().getSerializableExtra("course_bean");
        examBean = (KnowledgePoint) getIntent().getSerializableExtra("examine_bean");
    }

    @Override
    public void onClick(View v) {
        // Both targets receive examBean. AppUtils.canStartActivity is checked first, and a
        // str_cant_start_activity toast replaces the launch when it returns false.
        switch (v.getId()) {
            case R.id.ll_examine_rank:
                Intent intent1 = ExamRankActivity.newIntent(this, examBean);
                if (AppUtils.canStartActivity(this, intent1, false)) {
                    AppUtils.startActivity(context, intent1);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                }
                break;
            case R.id.ll_examine_record:
                Intent intent2 = ExamRecordActivity.newIntent(this, examBean);
                if (AppUtils.canStartActivity(this, intent2, false)) {
                    AppUtils.startActivity(context, intent2);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_exam_detail);
        ActivityStack.getInstance().push(this);
        readIntentExtras();
        initViews();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Undoes the push from onCreate and hands the destroyed activity to the application's ref
        // watcher.
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
        HJApplication.getRefWatcher(context).watch(this);

    }

    @Override
    protected void onPause() {
        // The analytics pause is reported before the superclass pause; onResume reports after
        // super.onResume.
        AnalyticsAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
        // Forces the toolbar visible on every resume.
        if (toolbarLayout != null) {
            toolbarLayout.setVisibility(View.VISIBLE);
        }
        // Posted so it runs after the view is attached. setRefreshing(true) only shows the spinner
        // and does not call the listener, so onRefresh is invoked directly, which fetches fresh
        // records each time the screen resumes.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }


}
