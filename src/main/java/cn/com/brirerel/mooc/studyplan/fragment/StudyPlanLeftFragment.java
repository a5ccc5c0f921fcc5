/*
 * Shows the summary page of one study plan: remaining valid time, finish date, a ranking medal, an
 * exam button and a percentage ring. newInstance stores the arguments, onCreate reads them,
 * onCreateView binds the views, and onViewCreated fills the fixed fields, wires the exam button
 * and calls MoocApi.getExam. That request's error callback, its success callback and its progress
 * callback for any status but 2 all lead to refreshProgress. refreshProgress merges a returned
 * exam score into the plan's first knowledge point, weighs finished class hours of required and
 * elective courses into a percentage, and switches between the progress and award layouts.
 */
package cn.com.brirerel.mooc.studyplan.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.exam.ExamineDetailActivity;
import cn.com.brirerel.mooc.filter.CourseFilter;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseData;
import cn.com.brirerel.mooc.model.ExamRecord;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.StudyPlan;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.studyplan.StudyPlanActivity;
import cn.com.brirerel.mooc.studyplan.view.PercentageRing;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.NumberUtils;

import java.util.List;

public class StudyPlanLeftFragment extends Fragment {

    private ImageView leftArrow;
    private ImageView rewardImage;

    private PercentageRing ring;
    private TextView totalHoursView;
    private TextView validTimeView;
    private TextView progressView;
    private ImageView examButton;

    private RelativeLayout progressLayout;
    private RelativeLayout awardLayout;

    private TextView finishedDateView;// 完成日期
    private TextView rankingView;// 排名

    /**
     * onCreate replaces this with planDetail.tip whenever planDetail is present, so both fields
     * then point to the same plan object.
     */
    private StudyPlan plan;
    private CourseData planDetail;
    /**
     * Set in onAttach and cleared in onDetach; the exam click starts an activity only while this
     * is non-null.
     */
    private Activity activity;

    public StudyPlanLeftFragment() {
    }

    /**
     * The two keys must match the ones read in onCreate; both values are stored as Serializable in
     * the fragment arguments.
     */
    public static StudyPlanLeftFragment newInstance(CourseData planDetail, StudyPlan plan) {
        StudyPlanLeftFragment fragment = new StudyPlanLeftFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", plan);
        args.putSerializable("study_plan_detail", planDetail);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; any other context fails here with
        // ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            plan = (StudyPlan) getArguments().getSerializable("param1");
            planDetail = (CourseData) getArguments().getSerializable("study_plan_detail");
            if (planDetail != null) {
                // A plan passed on its own is used only when no detail object was given.
                plan = planDetail.tip;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_studyplan_left, null);
        ring = (PercentageRing) view.findViewById(R.id.pgb_percentage);
        examButton = (ImageView) view.findViewById(R.id.iv_study_play_examination);
        totalHoursView = (TextView) view.findViewById(R.id.tv_stuty_right);
        validTimeView = (TextView) view.findViewById(R.id.tv_study_time);
        progressView = (TextView) view.findViewById(R.id.tv_study_progress);
        progressLayout = (RelativeLayout) view.findViewById(R.id.rl_studyplan_left_progress);
        awardLayout = (RelativeLayout) view.findViewById(R.id.rl_studyplan_left_aword);
        finishedDateView = (TextView) view.findViewById(R.id.tv_study_plan_rewards_finisheddate);
        rankingView = (TextView) view.findViewById(R.id.tv_study_plan_rewards_ranking);
        rewardImage = (ImageView) view.findViewById(R.id.tv_study_plan_rewards);
        leftArrow = (ImageView) view.findViewById(R.id.iv_left_arrow);

        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() returns null after detach, and null fails instanceof, so the click
                // does nothing then or under any other host.
                if (getActivity() instanceof StudyPlanActivity) {
                    ((StudyPlanActivity) getActivity()).selectPage(1);
                }
            }
        });

        // The arrow leads to the introduction page, so it is hidden when there is no plan or no
        // introduction.
        if (plan == null) {
            leftArrow.setVisibility(View.INVISIBLE);
        } else if (plan != null && TextUtils.isEmpty(plan.introduction)) {
            leftArrow.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 有效时间:
        long startTime = System.currentTimeMillis();
        // Both bounds default to now; if planEndTime is missing or not a number, endTime stays
        // equal to now when passed to describeRemaining.
        long endTime = System.currentTimeMillis();
        long now = System.currentTimeMillis();

        try {
            // plan must be non-null here, because only NumberFormatException is caught.
            startTime = Long.parseLong(plan.planStartTime);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            endTime = Long.parseLong(plan.planEndTime);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String result = DateUtil.describeRemaining(endTime, now);
        // An empty description clears the label instead of showing the bare prefix.
        if (!TextUtils.isEmpty(result)) {
            validTimeView.setText("有效时间：" + result);
        } else {
            validTimeView.setText("");
        }

        // 完成日期，解析失败时置空
        try {
            // A missing or non-numeric finishDate makes Long.parseLong throw
            // NumberFormatException, which leaves the date label empty.
            String date = DateUtil.formatSlashDate(Long.parseLong(plan.finishDate));
            finishedDateView.setText(date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            finishedDateView.setText("");
        }

        //排名，和图标
        int ranking = 11;
        // The default 11 lies outside 1..10, so a missing or non-numeric ranking takes the plain
        // branch. For example "3" shows 3 with planl_medal_little2, while "11", "0" or "abc" show
        // no number and planl_medal_little1.
        try {
            ranking = Integer.parseInt(plan.ranking);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (ranking <= 10 && ranking >= 1) {
            rankingView.setText(String.valueOf(ranking));
            rewardImage.setImageResource(R.drawable.planl_medal_little2);
        } else {
            rankingView.setText("");
            rewardImage.setImageResource(R.drawable.planl_medal_little1);
        }

        if (examButton != null) {
            // 设置是否可以开始练习
            boolean canStartExam = planDetail.items != null && planDetail.items.size() > 0;
            if (canStartExam) {
                examButton.setVisibility(View.VISIBLE);
            } else {
                examButton.setVisibility(View.INVISIBLE);
            }

            examButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only the first knowledge point is offered as an exam. Its course is
                        // fetched through CourseDbUtils by kp.id, and c stays null when the id is
                        // empty. Any failure is printed and swallowed, so a click may then do
                        // nothing.
                        KnowledgePoint kp = planDetail.items.get(0);
                        Course c = null;
                        if (kp != null && !TextUtils.isEmpty(kp.id)) {
                            c = CourseDbUtils.getCourse(HJApplication.getAppContext(), kp.id);
                        }
                        if (kp != null && AppUtils.canStartExam(c, kp, 199)
                                && activity != null) {
                            Intent intent = ExamineDetailActivity.newIntent(StudyPlanLeftFragment.this.getActivity(), null, kp);
                            AppUtils.startActivity(activity, intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * 更新进度
         */
        String result1 = AppUtils.getUserToken();
        // refreshProgress runs only from these callbacks, so the ring and progress labels keep
        // their layout defaults until the request answers.
        MoocApi.getExam(getActivity(), result1, new ResultCallback() {
            @Override
            public void onError(Exception e) {
                refreshProgress(null);
            }

            @Override
            public void onSuccess(Object o) {
                @SuppressWarnings("unchecked")
                List<ExamRecord> result = (List<ExamRecord>) o;
                // The success payload is cast to List<ExamRecord>; any other type throws
                // ClassCastException here.
                refreshProgress(result);
            }

            @Override
            public void onResponse(Object arg0) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int status) {
                // Status 2 goes to AppUtils.handleSessionExpired and leaves progress untouched;
                // any other status redraws progress without exam records.
                if (2 == status) {
                    AppUtils.handleSessionExpired(getActivity());
                } else {
                    refreshProgress(null);
                }
            }
        });

    }

    /**
     * 刷新计划的进度
     *
     * @param examRecords 考试记录
     */
    public void refreshProgress(List<ExamRecord> examRecords) {
        // With null records the merge is skipped, and progress is computed from the score already
        // stored on the first knowledge point.
        if (examRecords != null) {
            try {
                for (ExamRecord record : examRecords) {
                    // Takes the first record whose code matches the first item's code, ignoring
                    // case, and truncates its score, so "87.6" becomes 87. A bad score or a
                    // missing item list stops only the merge; the progress refresh below still
                    // runs.
                    if (!TextUtils.isEmpty(record.code) && planDetail.items.size() > 0
                            && record.code.equalsIgnoreCase(planDetail.items.get(0).code)) {
                        planDetail.items.get(0).score = (int) Float.parseFloat(record.score);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            float firstTotalHours = 0f;
            try {
                // This value only decides whether the progress layout is shown; zero, negative or
                // unparsable values hide it.
                firstTotalHours = Float.parseFloat(planDetail.tip.minPeriodNum);
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
            }
            if (firstTotalHours > 0) {
                progressLayout.setVisibility(View.VISIBLE);
            } else {
                progressLayout.setVisibility(View.GONE);
            }

            // 计算总课时的进度
            float totalHours = 0f;
            try {
                // This is the T used as the denominator of both shares below. When planDetail was
                // given, plan is planDetail.tip, so the value equals firstTotalHours.
                totalHours = Float.parseFloat(plan.minPeriodNum);
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
            }

            // 必修课总课时
            float totalRequiredHours = 0;
            // ifRequired "1" counts as required and "0" as elective. Any other value is left out
            // of every sum below. A missing or non-numeric count is skipped per course; other
            // failures end the whole refresh.
            for (Course course : planDetail.courses) {
                try {
                    if (!TextUtils.isEmpty(course.ifRequired) && course.ifRequired.equalsIgnoreCase("1"))
                        totalRequiredHours += Float.parseFloat(course.totalClassNum);
                } catch (NumberFormatException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // 必修课已完成课时
            float finishedRequiredCourseHours = 0;
            // The finished hours come from CourseFilter.getCourseClassNum, not from totalClassNum,
            // and only NumberFormatException is skipped per course here.
            for (Course course : planDetail.courses) {
                try {
                    if (!TextUtils.isEmpty(course.ifRequired) && course.ifRequired.equalsIgnoreCase("1"))
                        finishedRequiredCourseHours += CourseFilter.getCourseClassNum(getActivity(), course);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // 选修已完成课时
            float finishedElectiveHours = 0;
            for (Course course : planDetail.courses) {
                try {
                    if (!TextUtils.isEmpty(course.ifRequired) && course.ifRequired.equalsIgnoreCase("0"))
                        finishedElectiveHours += CourseFilter.getCourseClassNum(getActivity(), course);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // 选修课总课时
            float totalElectiveHours = 0;
            for (Course course : planDetail.courses) {
                try {
                    if (!TextUtils.isEmpty(course.ifRequired) && course.ifRequired.equalsIgnoreCase("0"))
                        totalElectiveHours += Float.parseFloat(course.totalClassNum);
                } catch (NumberFormatException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // 总课时：已完成/总数
            float totalCredits = 0f;
            // The displayed total is plan.planTotalNum, not the hour sums computed above.
            try {
                totalCredits = Float.parseFloat(plan.planTotalNum);
            } catch (NumberFormatException | NullPointerException e) {
                e.printStackTrace();
            }
            // The numerator is finished required hours plus finished elective hours, while the
            // denominator comes from planTotalNum.
            String hours = NumberUtils.formatDecimal(finishedRequiredCourseHours + finishedElectiveHours, 1)
                    + "/" + NumberUtils.formatDecimal(totalCredits, 1);
            String totalHoursstr = String.format("总课时：%1$s", hours);
            totalHoursView.setText(totalHoursstr);

            // 进度：
            float finishedRequiredRate = totalRequiredHours / (totalHours == 0 ? 1 : totalHours)
                    * (finishedRequiredCourseHours / (totalRequiredHours == 0 ? 1 : totalRequiredHours));
            float finishedElectiveRate = (1 - totalRequiredHours / (totalHours == 0 ? 1 : totalHours))
                    * Math.min(1, finishedElectiveHours / (totalHours - totalRequiredHours == 0 ? 1 : totalHours - totalRequiredHours));
            // When there is an exam item and tip.ifFinishExam is "1", an unfinished exam scales
            // the result by 0.9 and a finished one adds 0.1, so 0.7 becomes 0.63 or 0.8. In every
            // other case the result is kept. items must be non-null here.
            double result = finishedRequiredRate + finishedElectiveRate;
            // 考试0.9
            if (planDetail.items.size() > 0 && planDetail.tip.ifFinishExam.equalsIgnoreCase("1") && !CourseFilter.isLessonFinished(planDetail.items.get(0))) {
                // 还未考试，不能超过0.9
                result = result * 0.9;
            } else if (planDetail.items.size() > 0 && planDetail.tip.ifFinishExam.equalsIgnoreCase("1") && CourseFilter.isLessonFinished(planDetail.items.get(0))) {
                // 考试0.1
                result = 0.1 + result;
            }
            // 保留两位小数，四舍五入
            int percent = (int) ((float) (result + 0.005) * 100.0F);
            // percent adds 0.005 before multiplying by 100 and truncating, so 0.634 gives 63 and
            // 0.996 gives 100. It is not clamped and may exceed 100.
            ring.setTargetPercent(percent);
            progressView.setText(percent + "%");

            // 判断进度是否达到100%，显示勋章信息
            if (percent >= 100) {
                // At 100 or more, a plan with a positive minimum of hours swaps progress for the
                // award. Without that minimum, the award needs ifFinishExam "1" and a finished
                // first item; otherwise both layouts are hidden.
                if (firstTotalHours > 0) {
                    ring.setTargetPercent(percent);
                    progressView.setText(percent + "%");
                    progressLayout.setVisibility(View.GONE);
                    awardLayout.setVisibility(View.VISIBLE);
                } else {
                    if (planDetail.tip.ifFinishExam.equalsIgnoreCase("1") && planDetail.items.size() > 0 && CourseFilter.isLessonFinished(planDetail.items.get(0))) {
                        progressLayout.setVisibility(View.GONE);
                        awardLayout.setVisibility(View.VISIBLE);
                    } else {
                        progressLayout.setVisibility(View.GONE);
                        awardLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                // Below 100, a finished required exam forces the progress layout visible even when
                // firstTotalHours is not positive. Otherwise the layout keeps the visibility set
                // from firstTotalHours above, and the award stays hidden.
                if (planDetail.tip.ifFinishExam.equalsIgnoreCase("1") && planDetail.items.size() > 0 && CourseFilter.isLessonFinished(planDetail.items.get(0))) {
                    ring.setTargetPercent(percent);
                    progressView.setText(percent + "%");
                    progressLayout.setVisibility(View.VISIBLE);
                    awardLayout.setVisibility(View.GONE);
                } else {
                    ring.setTargetPercent(percent);
                    progressView.setText(percent + "%");
                    if (firstTotalHours > 0) {
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                    awardLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            // Views updated before a failure keep their new state, and the later ones keep their
            // previous state.
            e.printStackTrace();
        }
    }

}
