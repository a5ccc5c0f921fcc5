/*
 * Shows one exam's details. It reads a Course and a KnowledgePoint from the launching Intent,
 * fills a collapsing header with name, score, time limit, pass mark, remaining count and dates,
 * and hosts a two-tab pager of rank and record fragments. Each pull-to-refresh, and each onResume,
 * calls MoocApi.getExam and hands the returned records to bindExamInfo. bindExamInfo prefers a
 * locally stored KnowledgePoint and otherwise copies fields from the matching server record. It
 * also writes a tag on the type button; the click listener reads that tag to choose the official
 * or emulated exam flow, each gated by DateUtil.buildExamStatus and a cached paper id.
 */
package cn.com.brirerel.mooc.exam_update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.exam.ExamActivity;
import cn.com.brirerel.mooc.exam_update.fragment.ExamRankFragment;
import cn.com.brirerel.mooc.exam_update.fragment.ExamRecordFragment;
import cn.com.brirerel.mooc.deprected_package.MerchantPageFragment;
import cn.com.brirerel.mooc.event.UpdateEvent;
import cn.com.brirerel.mooc.filter.CourseFilter;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.adapter.ChapterAdapter;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.ExamRecord;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 考试详情页Activity
 */
public class ExamineDetailPlusActivity extends ThemeActivity implements ChapterAdapter.FragmentProvider {

    /**
     * Used as the log tag in updateUIThread.
     */
    private static final String TAG = ExamineDetailPlusActivity.class.getSimpleName();

    /**
     * Set to this in onCreate and used by the refresh callback and dialog listeners to read
     * resources and start ExamActivity, so it is null until onCreate runs.
     */
    public Context context;

    private ImageView backButton, moreButton;
    private TextView titleView;

    private LinearLayout headerLayout, examBgLayout;
    /**
     * Header text views, all looked up from headerLayout at the end of onCreate; only bindExamInfo
     * writes to them.
     */
    private TextView nameView, statusView, numberView, totalTimeView, amountView, gradeView, startTimeView, endTimeView;
    /**
     * Acts as the exam entry button; its tag, one of "official", "emulate" or "none", is the only
     * state the click handler uses to pick a flow.
     */
    private TextView typeButton;

    // 下拉刷新
    private SwipeRefreshLayout refreshLayout;
    // Fab实现
    private FloatingActionButton downloadFab;

    // 数据实体
    private Course courseBean;
    /**
     * Starts as the Intent's copy; bindExamInfo may replace it with the database record or
     * overwrite its type, score, hasScore and status from the server list, and every later exam
     * action reads the updated field.
     */
    private KnowledgePoint examineBean;
    /**
     * Held in fields so the anonymous button listeners can dismiss their own dialog; each call to
     * startOfficialExam or startEmulateExam overwrites them with the newly built dialog.
     */
    private Dialog officialDialog, continueDialog;

    /**
     * Looked up in onCreate; appBarLayout's offset decides whether refreshLayout accepts pulls,
     * and viewPager is paired with tabLayout.
     */
    CollapsingToolbarLayout collapsingToolbar;
    TabLayout tabLayout;
    AppBarLayout appBarLayout;
    ViewPager viewPager;
    private RelativeLayout toolbarLayout;

    int[] refreshColors = {android.R.color.holo_red_dark, android.R.color.holo_blue_dark, android.R.color.holo_orange_dark};

    /**
     * 异步刷新界面
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner is turned off at once, before the request is sent, so it does not wait
            // for the response; the result only changes the header through bindExamInfo.
            refreshLayout.setRefreshing(false);
            String userToken = AppUtils.getUserToken();
            // The token comes from AppUtils; success feeds bindExamInfo, and a mark of 2 in
            // onProgress hands off to the session-expiry handler.
            MoocApi.getExam(ExamineDetailPlusActivity.this, userToken, new ResultCallback() {
                @Override
                public void onStart() {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().
                            getString(R.string.str_net_exception));
                }

                @Override
                public void onSuccess(Object obj) {
                    // Unchecked cast of the success payload; a null or empty list is handled by
                    // bindExamInfo, which then keeps examineBean as it is.
                    List<ExamRecord> objArr = (List<ExamRecord>) obj;
                    bindExamInfo(objArr);
                }

                @Override
                public void onProgress(int mark) {
                    if (mark == 2) { // 令牌失效，重新登录
                        AppUtils.handleSessionExpired(ExamineDetailPlusActivity.this);
                    }
                }

                @Override
                public void onError(Exception e) {

                }

                @Override
                public void onResponse(Object obj) {

                }
            });
        }
    };

    /**
     * Assigned by getFragment each time the adapter asks for a page, so they hold the most
     * recently created instances.
     */
    private Fragment rankFragment = null;   // 排行榜Fragment
    private Fragment recordFragment = null; // 考试记录Fragment

    /**
     * The array length (2) is passed to ChapterAdapter as the page count and its entries become
     * the tab texts, so a new page needs a title here and a case in getFragment.
     */
    private String[] tabTitles = {"排  行", "记  录"};
    private ChapterAdapter pagerAdapter;    // 考试切换适配器

    /**
     * 绑定考试信息
     */
    private void bindExamInfo(List<ExamRecord> examRecords) {
        // Refreshing from the database or the server list needs a non-empty code; without one the
        // bean is shown as it came from the Intent.
        if (examineBean != null && !TextUtils.isEmpty(examineBean.code)) {
            KnowledgePoint knowledgePoint = null;
            // With an id the lookup uses both id and code; without one it falls back to the code
            // alone.
            if (!TextUtils.isEmpty(examineBean.id)) {
                knowledgePoint = CourseDbUtils.getExamine(HJApplication.getAppContext(), examineBean.id, examineBean.code);
            } else {
                knowledgePoint = CourseDbUtils.getExamineById(HJApplication.getAppContext(), examineBean.code);
            }

            if (knowledgePoint != null) {
                // A stored record wins outright: the server list is ignored for this bind.
                examineBean = knowledgePoint;
            } else {
                // Only the first record whose code equals the bean's code ignoring case is used; a
                // bean code "ex01" matches a record code "EX01" and the loop stops there.
                if (examRecords != null && examRecords.size() > 0) {
                    for (ExamRecord examRecord : examRecords) {
                        if (!TextUtils.isEmpty(examRecord.code) && examRecord.code.equalsIgnoreCase(examineBean.code)) {
                            // Type, score and status are written onto the existing bean object in
                            // place rather than onto a new one.
                            examineBean.type = examRecord.type;
                            try {
                                // Truncates rather than rounds, so a score of "87.9" shows as 87.
                                // A successful parse sets hasScore, which lets a real score of
                                // zero show as "0" instead of "未考试". On a parse failure the score
                                // keeps its previous value and hasScore becomes false.
                                examineBean.score = (int) Float.parseFloat(examRecord.score);
                                examineBean.hasScore = true;
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                examineBean.hasScore = false;
                            }
                            // status is later shown as the remaining-count text and formatted into
                            // the official-exam warning.
                            examineBean.status = examRecord.status;
                            break;
                        }
                    }
                }
            }
        }

        if (examineBean != null) {
            // A score of zero alone is ambiguous. The hasScore flag tells "not taken yet" (未考试)
            // apart from an actual zero result.
            if (examineBean.score == 0) {       // 考试得分为零
                if (!examineBean.hasScore) {
                    statusView.setText("未考试");
                } else {
                    statusView.setText(String.valueOf(examineBean.score));
                }
            } else {
                statusView.setText(String.valueOf(examineBean.score));
            }
        }

        // 试卷名称
        if (examineBean != null && !TextUtils.isEmpty(examineBean.name)) {
            // The name goes to both the toolbar title and the header, replacing the str_examine
            // placeholder set in initToolbar.
            titleView.setText(examineBean.name);
            nameView.setText(examineBean.name);
        }
        // Any exception from here on is printed and swallowed; views set before it keep their new
        // text and later ones keep whatever they had.
        try {
            // Clears the toolbar's right icon and re-applies the back icon on every bind.
            moreButton.setImageDrawable(null);
            backButton.setImageResource(R.drawable.ic_return);
            // 考试数量
            if (examineBean != null && !TextUtils.isEmpty(examineBean.tagName)) {
                // tagName is shown as the question count as-is, without parsing.
                amountView.setText("考题数量：" + examineBean.tagName);
            }
            // 考试时长
            if (examineBean != null && !TextUtils.isEmpty(examineBean.description)) {
                int totalTime; // 分钟
                try {
                    // description is read as whole seconds and integer-divided into minutes, so
                    // "150" shows 2 and "59" shows 0; a non-numeric value also shows 0.
                    totalTime = Integer.parseInt(examineBean.description) / 60;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    totalTime = 0;
                }
                totalTimeView.setText("考试时长：" + totalTime + "分钟");
            }
            // 合格标准
            if (examineBean != null) {
                // getLevel() is shown as the full mark and durationText as the pass mark; each
                // passes through String.valueOf and Float.parseFloat, keeping the defaults of 100
                // and 0 when empty or unparsable.
                String passPercent = String.valueOf(examineBean.getLevel());
                String passTotal = String.valueOf(examineBean.durationText);
                float percent = 100.0F;
                float total = 0;
                try {
                    if (!TextUtils.isEmpty(passPercent)) {
                        percent = Float.parseFloat(passPercent);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    if (!TextUtils.isEmpty(passTotal)) {
                        total = Float.parseFloat(passTotal);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // Both values are truncated to int, so a level of "100.0" and durationText "59.9"
                // display as 满分100分，59分及格.
                gradeView.setText("合格标准：满分" + (int) percent + "分，" + (int) total + "分及格");
                // 剩余次数
                numberView.setText("剩余考试次数：" + examineBean.status + "次");
                // 到期时间
                String startTime = DateUtil.formatDateTime(examineBean.getStartTime());
                String endTime = DateUtil.formatDateTime(examineBean.getEndTime());
                startTimeView.setText("开始时间：" + startTime);
                endTimeView.setText("结束时间：" + endTime);
            }
            // 考试状态
            ExamTypeInfo examTypeInfo = DateUtil.buildExamStatus(examineBean);
            // Types 2 and 3 share the gray style, type 4 gets blue, and every other value,
            // including 0, falls to orange; the exam-start methods use the same status object to
            // block entry.
            if (examTypeInfo.type == 2 || examTypeInfo.type == 3) {
                examBgLayout.setBackgroundResource(R.drawable.exam_bg_overdue);
                typeButton.setBackgroundResource(R.drawable.exam_button_test_gray);
            } else if (examTypeInfo.type == 4) {
                examBgLayout.setBackgroundResource(R.drawable.exam_bg_test);
                typeButton.setBackgroundResource(R.drawable.exam_button_test_blue);
            } else {
                examBgLayout.setBackgroundResource(R.drawable.exam_bg_before);
                typeButton.setBackgroundResource(R.drawable.exam_button_test_orange);
            }

            // 考试切换入口设置
            if (CourseFilter.isLessonTypeZeroOrOne(examineBean)) {
                // The ZeroOrOne check runs first, so a bean passing both filters gets the official
                // entry; the tag set here is what ExamClickListener dispatches on.
                typeButton.setText("正式考试");
                typeButton.setTag("official");
            } else if (CourseFilter.isLessonTypeZeroOrTwo(examineBean)) {
                typeButton.setText("模拟考试");
                typeButton.setTag("emulate");
            } else {
                // INVISIBLE keeps the button's layout space; with the tag "none" a click does
                // nothing.
                typeButton.setVisibility(View.INVISIBLE);
                typeButton.setTag("none");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One shared listener serves the back button, more button, title and type button, dispatching
     * on view id.
     */
    private ExamClickListener clickListener = new ExamClickListener();

    private class ExamClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Views whose ids match no case, such as the more button and the title, fall through
            // and nothing happens.
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                case R.id.tv_examine_type:
                    // The tag is non-null here because onCreate sets "none" before attaching this
                    // listener; "none" matches neither branch.
                    String typeTag = (String) typeButton.getTag();
                    if (typeTag.equals("official")) {
                        startOfficialExam();
                    } else if (typeTag.equals("emulate")) {
                        startEmulateExam();
                    }
                    break;
            }
        }

    }

    /**
     * 读取Intent对象
     */
    private void readIntent() {
        // Either extra may be absent, leaving the field null; the exam-start methods then take
        // their examineBean-only branch, or do nothing when examineBean is null.
        courseBean = (Course) getIntent().getSerializableExtra("course_bean");
        examineBean = (KnowledgePoint) getIntent().getSerializableExtra("examine_bean");
    }

    /**
     * 设置下拉刷新
     */
    private void setupRefresh() {
        // A drag of 100 triggers the refresh; the listener set here is the same one run again from
        // onResume.
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        refreshLayout.setDistanceToTriggerSync(100);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        // Posting defers the first refresh until after onCreate returns, when the header views
        // found at its end are assigned; onRefresh is called directly because setRefreshing(true)
        // alone does not invoke the listener.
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

    /**
     * 初始化标题
     */
    private void initToolbar() {
        toolbarLayout = (RelativeLayout) findViewById(R.id.layout_examinedetail_toolbar);
        // blueColor and setViewBackgroundColor come from ThemeActivity.
        setViewBackgroundColor(toolbarLayout, blueColor);
        backButton = (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_back);
        moreButton = (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_more);
        moreButton.setVisibility(View.GONE);
        titleView = (TextView) toolbarLayout.findViewById(R.id.tv_toolbar_title);
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        titleView.setOnClickListener(clickListener);
        backButton.setImageResource(R.drawable.ic_return);
        // Placeholder title; bindExamInfo overwrites it when the exam has a name.
        titleView.setText(R.string.str_examine);
    }

    /**
     * 启动正式考试
     */
    private void startOfficialExam() {
        // The first branch runs when both extras are present; the second runs with only
        // examineBean and passes the null courseBean on to newExamIntent.
        if (courseBean != null && examineBean != null) {
            // Type 0 shows str_examine_notstart_cant_join, types 2 and 3 show
            // str_examine_enduce_cant_join, and any other type, such as 1 or 4, goes on to the
            // dialogs.
            ExamTypeInfo examTypeInfo = DateUtil.buildExamStatus(examineBean);
            if (examTypeInfo.type == 0) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_notstart_cant_join));
            } else if (examTypeInfo.type == 2 || examTypeInfo.type == 3) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_enduce_cant_join));
            } else {
                // The cache key is "paper_id__1_" plus the exam code; an empty value leads to the
                // start warning, a stored one to the continue prompt, and both confirm buttons
                // launch ExamActivity with mode 2.
                String paperId = CacheManager.getInstance(HJApplication.getAppContext())
                        .getString("paper_id__1_" + examineBean.code);
                if (TextUtils.isEmpty(paperId)) {
                    // The warning text is str_examine_warning formatted with status and a fixed 0.
                    officialDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint,
                            String.format(getResources().getString(R.string.str_examine_warning), examineBean.status, 0),
                            getString(R.string.str_examine_start), getString(R.string.str_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // officialDialog is read from the field at click time, so it
                                    // refers to the dialog built by the most recent call.
                                    if (officialDialog.isShowing()) {
                                        officialDialog.dismiss();
                                    }

                                    // 跳转考试Activity
                                    Intent i = ExamActivity.newExamIntent(ExamineDetailPlusActivity.this, 2,
                                            courseBean, examineBean, null, 20);
                                    AppUtils.startActivity(context, i);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (officialDialog.isShowing()) {
                                        officialDialog.dismiss();
                                    }
                                }
                            }, true);
                    officialDialog.show();
                } else {
                    continueDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint,
                            getString(R.string.str_examine_continue_inquire),
                            getString(R.string.str_examine_continue), getString(R.string.str_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (continueDialog.isShowing()) {
                                        continueDialog.dismiss();
                                    }

                                    // 跳转考试Activity
                                    Intent i = ExamActivity.newExamIntent(ExamineDetailPlusActivity.this, 2,
                                            courseBean, examineBean, null, 20);
                                    AppUtils.startActivity(context, i);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    continueDialog.dismiss();
                                }
                            }, true);
                    continueDialog.show();
                }
            }
        } else if (examineBean != null) {
            // Same checks, cache key and dialogs as the branch above, reached when courseBean is
            // null.
            ExamTypeInfo examTypeInfo = DateUtil.buildExamStatus(examineBean);
            if (examTypeInfo.type == 0) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_notstart_cant_join));
            } else if (examTypeInfo.type == 2 || examTypeInfo.type == 3) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_enduce_cant_join));
            } else {
                String paperId = CacheManager.getInstance(HJApplication.getAppContext())
                        .getString("paper_id__1_" + examineBean.code);
                if (TextUtils.isEmpty(paperId)) {
                    officialDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint,
                            String.format(getResources().getString(R.string.str_examine_warning), examineBean.status, 0),
                            getString(R.string.str_examine_start), getString(R.string.str_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (officialDialog.isShowing()) {
                                        officialDialog.dismiss();
                                    }

                                    // 跳转考试Activity
                                    Intent i = ExamActivity.newExamIntent(ExamineDetailPlusActivity.this, 2,
                                            courseBean, examineBean, null, 20);
                                    AppUtils.startActivity(context, i);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (officialDialog.isShowing()) {
                                        officialDialog.dismiss();
                                    }
                                }
                            }, true);
                    officialDialog.show();
                } else {
                    continueDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint,
                            getString(R.string.str_examine_continue_inquire),
                            getString(R.string.str_examine_continue), getString(R.string.str_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (continueDialog.isShowing()) {
                                        continueDialog.dismiss();
                                    }

                                    // 跳转考试Activity
                                    Intent i = ExamActivity.newExamIntent(ExamineDetailPlusActivity.this, 2,
                                            courseBean, examineBean, null, 20);
                                    AppUtils.startActivity(context, i);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    continueDialog.dismiss();
                                }
                            }, true);
                    continueDialog.show();
                }
            }
        }
    }

    /**
     * 启动模拟考试
     */
    private void startEmulateExam() {
        // Emulated exams use mode 1 and the "paper_id__0_" key. Unlike the official flow, an empty
        // cached paper id launches ExamActivity immediately with no dialog; only a stored id asks
        // whether to continue.
        if (courseBean != null && examineBean != null) {
            ExamTypeInfo examTypeInfo = DateUtil.buildExamStatus(examineBean);
            if (examTypeInfo.type == 0) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_notstart_cant_join));
            } else if (examTypeInfo.type == 2 || examTypeInfo.type == 3) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_enduce_cant_join));
            } else {
                String paperId = CacheManager.getInstance(HJApplication.getAppContext())
                        .getString("paper_id__0_" + examineBean.code);
                if (!TextUtils.isEmpty(paperId)) {
                    continueDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint,
                            getString(R.string.str_examine_continue_inquire),
                            getString(R.string.str_examine_continue), getString(R.string.str_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (continueDialog.isShowing()) {
                                        continueDialog.dismiss();
                                    }

                                    // 跳转考试Activity
                                    Intent i = ExamActivity.newExamIntent(ExamineDetailPlusActivity.this, 1,
                                            courseBean, examineBean, null, 20);
                                    AppUtils.startActivity(context, i);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    continueDialog.dismiss();
                                }
                            }, true);
                    continueDialog.show();
                } else {
                    // 跳转考试Activity
                    Intent i = ExamActivity.newExamIntent(ExamineDetailPlusActivity.this, 1,
                            courseBean, examineBean, null, 20);
                    AppUtils.startActivity(context, i);
                }
            }
        } else if (examineBean != null) {
            // Same as the branch above, reached with a null courseBean.
            ExamTypeInfo examTypeInfo = DateUtil.buildExamStatus(examineBean);
            if (examTypeInfo.type == 0) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_notstart_cant_join));
            } else if (examTypeInfo.type == 2 || examTypeInfo.type == 3) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_enduce_cant_join));
            } else {
                String paperId = CacheManager.getInstance(HJApplication.getAppContext())
                        .getString("paper_id__0_" + examineBean.code);
                if (!TextUtils.isEmpty(paperId)) {
                    continueDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint,
                            getString(R.string.str_examine_continue_inquire),
                            getString(R.string.str_examine_continue), getString(R.string.str_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (continueDialog.isShowing()) {
                                        continueDialog.dismiss();
                                    }

                                    // 跳转考试Activity
                                    Intent i = ExamActivity.newExamIntent(ExamineDetailPlusActivity.this, 1,
                                            courseBean, examineBean, null, 20);
                                    AppUtils.startActivity(context, i);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    continueDialog.dismiss();
                                }
                            }, true);
                    continueDialog.show();
                } else {
                    // 跳转考试Activity
                    Intent i = ExamActivity.newExamIntent(ExamineDetailPlusActivity.this, 1,
                            courseBean, examineBean, null, 20);
                    AppUtils.startActivity(context, i);
                }
            }
        }
    }

    @Override
    public Fragment getFragment(int position) {
        Fragment fragment;
        // Called by ChapterAdapter through FragmentProvider; the log line records each page
        // request with its position.
        Logger.error("样例学堂_课程详情页__", "call getFragment :: " + position);
        // Position 0 builds the rank page and 1 the record page, both from examineBean as it
        // stands when the page is created; any other position gets MerchantPageFragment page 0.
        switch (position) {
            case 0:
                fragment = rankFragment = ExamRankFragment.newInstance(examineBean, null);
                break;
            case 1:
                fragment = recordFragment = ExamRecordFragment.newInstance(examineBean, null);
                break;
            default:
                fragment = MerchantPageFragment.newInstance(0);
                break;
        }
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_examine_detail_plus);
        // Paired with the remove in onDestroy.
        ActivityStack.getInstance().push(this);

        context = this;
        // 事件订阅
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The extras must be read before setupRefresh so that the first posted refresh binds the
        // Intent's examineBean.
        readIntent();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        initToolbar();

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        collapsingToolbar.setTitle("返回");
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transparent));  //设置还没收缩时状态下字体颜色
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE); // 设置收缩后Toolbar上字体的颜色

        // The adapter takes the page count and titles from tabTitles and asks this activity for
        // pages through getFragment.
        pagerAdapter = new ChapterAdapter(getSupportFragmentManager(), tabTitles.length, Arrays.asList(tabTitles), this);

        pagerAdapter.setFragmentProvider(this);
        viewPager.setAdapter(pagerAdapter);

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        tabLayout.removeAllTabs(); //清空tab
        TabLayout.Tab tab_one = tabLayout.newTab().setText(tabTitles[0]);
        tabLayout.addTab(tab_one);
        TabLayout.Tab tab_two = tabLayout.newTab().setText(tabTitles[1]);
        tabLayout.addTab(tab_two);
        // 让TabLayout和ViewPager关联起来
        tabLayout.setupWithViewPager(viewPager);

        //修改下拉图标的位置
        refreshLayout.setProgressViewOffset(true, 0 - 20, 60 + 40);

        // setupRefresh runs before the header views below are found; it only posts its first
        // refresh, so bindExamInfo runs after onCreate finishes.
        setupRefresh();

        //添加AppBarLayout的移动监听。verticalOffset为AppBarLayout的收缩程度，0为伸展开，负数为收缩
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means fully expanded; any negative value, such as -40 after a
                // partial collapse, disables pull-to-refresh until the bar is back at 0.
                if (verticalOffset >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        downloadFab = (FloatingActionButton) findViewById(R.id.fab_download);
        downloadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-expands the app bar with animation; reaching offset 0 lets the offset
                // listener enable refresh again.
                appBarLayout.setExpanded(true, true);
            }
        });


        // themeEnabled and themeLoaded come from ThemeActivity; with both set, unselected tabs use
        // colorBlack and the selected tab blueColor.
        if (themeEnabled && themeLoaded) {
            tabLayout.setTabTextColors(getResources().getColor(R.color.colorBlack), blueColor);
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Restyles the tabs through AppUtils, then moves the pager to the tapped tab's
                // index.
                AppUtils.updateTabStyle(context, tabLayout);

                int viewPagerIndex = tab.getPosition();
                viewPager.setCurrentItem(viewPagerIndex);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        headerLayout = (LinearLayout) findViewById(R.id.layout_examine_header_toolbar);
        examBgLayout = (LinearLayout) headerLayout.findViewById(R.id.ll_examine_bg);
        nameView = (TextView) headerLayout.findViewById(R.id.tv_examine_name);
        statusView = (TextView) headerLayout.findViewById(R.id.tv_examine_status);
        numberView = (TextView) headerLayout.findViewById(R.id.tv_examine_number);
        totalTimeView = (TextView) headerLayout.findViewById(R.id.tv_examine_totaltime);
        amountView = (TextView) headerLayout.findViewById(R.id.tv_examine_amount);
        gradeView = (TextView) headerLayout.findViewById(R.id.tv_examine_grade);
        startTimeView = (TextView) headerLayout.findViewById(R.id.tv_examine_starttime);
        endTimeView = (TextView) headerLayout.findViewById(R.id.tv_examine_endtime);
        typeButton = (TextView) headerLayout.findViewById(R.id.tv_examine_type);

        // 设置默认的Tag
        typeButton.setTag("none");
        typeButton.setOnClickListener(clickListener);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration and the ActivityStack push made in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ActivityStack.getInstance().remove(this);
    }

    @Override
    protected void onPause() {
        // The analytics pause and resume calls bracket the period the screen is in the foreground.
        com.analytics.agent.AnalyticsAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.analytics.agent.AnalyticsAgent.onResume(this);
        // Every resume, including the first one after onCreate, posts another refresh, so coming
        // back from ExamActivity re-fetches the records and rebinds the header.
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

    /**
     * 更新界面事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUIThread(UpdateEvent event) {
        // Receives UpdateEvent on the main thread and only logs; the header is redrawn only
        // through the refresh listener.
        Logger.error(TAG, "练习下载完成后，强行刷新界面。");
    }

}
