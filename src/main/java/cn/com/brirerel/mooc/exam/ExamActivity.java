/*
 * Runs one question session on a ViewPager. onCreate reads the intent and maps examine_type onto
 * the shared ExamState.blankCount, sets up the toolbar and question grid, then loadQuestions picks
 * a source: a stored or newly requested exam paper, practice cards, sampled practice cards, wrong
 * or collected cards, or a list handed over through CacheManager. Each successful source puts its
 * list into the static ExamState.questionList and posts message 2 to ExamHandler, which calls
 * setupPager to attach the adapters and restore the position. For examine types 1 and 2, a
 * CountDownTimer resumes from a cached start time and the server clock. Submitting uploads the
 * answers, then deletes the local paper and its paper_id_, paper_name_ and paper_start_time_ cache
 * keys. ExamState is static and shared with the pages, so onDestroy resets it.
 */
package cn.com.brirerel.mooc.exam;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.event.QuestionUpdateTag;
import cn.com.brirerel.mooc.exam.adapter.BaseQuestionGridAdapter;
import cn.com.brirerel.mooc.exam.adapter.ExamPagerAdapter;
import cn.com.brirerel.mooc.exam.adapter.QuestionGridAdapter;
import cn.com.brirerel.mooc.exam.adapter.ResultGridAdapter;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.exam.model.ExamState;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.exam.util.AnswerUtil;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.share.LoadingDialog;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.GridViewUtil;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.JsonParser;
import cn.com.brirerel.mooc.util.RandomSampler;
import cn.com.brirerel.mooc.util.StatusBarUtil;
import cn.com.brirerel.mooc.util.ToastUtil;

import cn.com.brirerel.openlibrary.cache.CacheManager;

import com.analytics.agent.AnalyticsAgent;
import com.squareup.leakcanary.RefWatcher;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 考试类
 */
public class ExamActivity extends FragmentActivity implements OnPageChangeListener, OnClickListener {
    /**
     * Log tag, set to the class's simple name.
     */
    public static final String TAG = ExamActivity.class.getSimpleName();

    /**
     * Labels for the submit menu. questionListItemClickListener compares the clicked label with
     * the str_submit_paper resource text, so a label triggers submission only if it equals that
     * text.
     */
    private static final String[] SUBMIT_LABELS = new String[]{"交卷"};
    /**
     * One icon per label, matched to SUBMIT_LABELS by index.
     */
    private static final Integer[] SUBMIT_ICONS = new Integer[]{R.drawable.submit};
    /**
     * Number of questions drawn for random practice. readIntent replaces it with practice_number,
     * which falls back to 20 because newExamIntent leaves the extra out for a count of zero or
     * less.
     */
    private int practiceTotal = 20;
    /**
     * The running countdown, or null. startCountDown and cancelCountDown keep at most one timer
     * alive through this field.
     */
    private CountDownTimer countDownTimer;
    /**
     * True while the user's finger drags the pager. onPageScrolled uses it to react only to a drag
     * past the last page, not to page changes made by code, and clears it so one drag fires once.
     */
    private boolean isDragging;
    /**
     * Popup holding the submit menu. questionListItemClickListener dismisses it after any item
     * click.
     */
    private PopupWindow popupWindow;
    private List<String> submitLabelList;
    private List<Integer> submitIconList;
    private Context context;
    /**
     * The single submit dialog. showTimeUpDialog and showUnfinishedDialog cancel a showing one
     * before replacing it, and submitExam and cancelClickListener dismiss it.
     */
    private Dialog submitDialog;
    private Dialog unfinishedDialog;
    private Dialog deleteDialog;
    private GridView questionGrid;
    /**
     * for question list.
     */
    private LinearLayout questionListLayout;
    private LinearLayout questionListContainer;
    private LinearLayout bottomLayout;
    private TextView courseTitleText;
    /**
     * for question list.
     */
    private BaseQuestionGridAdapter questionGridAdapter;

    /**
     * Status bar height in pixels, set in onCreate and subtracted when sizing the question list
     * panel.
     */
    int topOffset;
    /**
     * Screen height in pixels, taken as the second element of AppUtils.getScreenSize.
     */
    int screenHeight;
    /**
     * Display density, used to turn the 10-unit grid spacing and the bottom bar height into the
     * units showQuestionList works in.
     */
    float density;

    /**
     * 加载对话框.
     */
    private LoadingDialog loadingDialog;

    /**
     * 退出考试的提示对话框
     */
    private Dialog exitDialog;

    /**
     * 创建考试或练习的意图.
     */
    public static Intent newExamIntent(final Context context, final int examineType, final Course courseBean, final KnowledgePoint examineBean,
            final PracticeBean practiceBean, final int practiceNumber) {
        // Null beans and a count of zero or less are left out of the intent. readIntent then falls
        // back to null beans and a count of 20.
        Intent intent = new Intent(context, ExamActivity.class);
        if (courseBean != null) {
            intent.putExtra("course_bean", courseBean);
        }
        if (examineBean != null) {
            intent.putExtra("examine_bean", examineBean);
        }
        if (practiceBean != null) {
            intent.putExtra("practice_bean", practiceBean);
        }
        if (practiceNumber > 0) {
            intent.putExtra("practice_number", practiceNumber);
        }
        intent.putExtra("examine_type", examineType);
        return intent;
    }

    /**
     * 按给定的题目列表创建意图.
     */
    public static Intent newQuestionIntent(final Context context, final int examineType, final List<QuestionResult> questionList) {
        // The list travels through CacheManager under questioncard_beans rather than as an extra.
        // The cast means it must be a Serializable list, such as an ArrayList. readIntent reads it
        // back and removes it.
        Intent intent = new Intent(context, ExamActivity.class);
        if (questionList != null) {
            CacheManager.getInstance(HJApplication.getAppContext()).put("questioncard_beans", (Serializable) questionList);
        }
        intent.putExtra("examine_type", examineType);
        return intent;
    }

    /**
     * 读取意图数据.
     */
    public void readIntent() {
        // Unknown types get a blankCount of 0, like types 0 and 4. Types 1 and 2 map to 2 and 3,
        // the values the class treats as timed exam: collect saving is skipped,
        // QuestionGridAdapter is used, and dragging past the last page prompts for submission.
        examineType = getIntent().getIntExtra("examine_type", 0);
        // 根据考试类型设置答题模式.
        if (examineType == 0) {
            ExamState.blankCount = 0;
        } else if (examineType == 1) {
            ExamState.blankCount = 2;
        } else if (examineType == 2) {
            ExamState.blankCount = 3;
        } else if (examineType == 4) {
            ExamState.blankCount = 0;
        } else if (examineType == 3) {
            ExamState.blankCount = 4;
        } else if (examineType == 5) {
            ExamState.blankCount = 5;
        } else if (examineType == 6) {
            ExamState.blankCount = 6;
        } else {
            ExamState.blankCount = 0;
        }
        // test number.
        practiceTotal = getIntent().getIntExtra("practice_number", 20);
        // course bean.
        courseBean = (Course) getIntent().getSerializableExtra("course_bean");
        // examine bean.
        examineBean = (KnowledgePoint) getIntent().getSerializableExtra("examine_bean");
        // practice bean.
        practiceBean = (PracticeBean) getIntent().getSerializableExtra("practice_bean");
        // question bean. The list given to newQuestionIntent is taken once, so a later start
        // without a list does not show it again.
        CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
        questions = (List<QuestionResult>) cacheManager.getAsObject("questioncard_beans");
        cacheManager.remove("questioncard_beans");
    }

    private TextView countdownText;
    /**
     * 提交处理.
     */
    private android.view.View.OnClickListener submitClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            submitExam();
        }
    };

    /**
     * Second button of the all-answered dialog. Only that dialog gets this listener; the time-up
     * dialog has no second button.
     */
    private android.view.View.OnClickListener cancelClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (submitDialog.isShowing()) {
                submitDialog.dismiss();
            }
            // The dialog paused the countdown; the exam goes on, so the time left is read again.
            restoreCountDown();
        }
    };

    /**
     * Only the item whose label equals str_submit_paper asks to submit. It goes through
     * confirmSubmit(false), so unanswered questions are still checked. The popup closes on any
     * item.
     */
    public OnItemClickListener questionListItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
            if (submitLabelList.get(position).equalsIgnoreCase(getString(R.string.str_submit_paper))) {
                confirmSubmit(false);
            }
            popupWindow.dismiss();
        }
    };
    /**
     * Questions loaded for this screen. After a successful load the same list is also stored in
     * ExamState.questionList, which the pages and counters read.
     */
    private List<QuestionResult> questions;
    /**
     * Stops the timer and clears the field. When no timer runs, only the field is cleared.
     */
    public void cancelCountDown(final boolean stop) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    /**
     * 设置状态栏背景颜色.
     */
    protected void setStatusBar() {
    	// Colors the status bar with colorPrimary. onCreate calls it after setContentView.
    	StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.colorPrimary));
    }

    /***相关UI处理*******************************************************************************************/
    /**
     * Toolbar上的UI.
     */
    private LinearLayout rightLayout;
    private LinearLayout wrongLayout;
    private TextView rightNumText;
    private TextView wrongNumText;
    private ImageView moreIcon;
    private RelativeLayout toolbarTitleLayout;
    private TextView answerMenuNumText;
    private ImageView collectIcon;
    public ViewPager viewPager;
    private FrameLayout cameraPreview;
    private RelativeLayout topLayout;
    private Button examModeButton;
    private Button memorizeModeButton;
    private ImageView deleteErrorIcon;

    /**
     * 初始化视图.
     */
    private void initToolbarViews() {
        // The submit menu lists are filled before any view gets a click listener.
        initAdapters();
        /** toolbar上的UI. */
        cameraPreview = (FrameLayout) findViewById(R.id.rl_camera_preview);
        toolbarTitleLayout = (RelativeLayout) findViewById(R.id.rl_examine_toolbar_title);
        moreIcon = (ImageView) findViewById(R.id.iv_toolbar_more);
        moreIcon.setOnClickListener(this);
        // The more icon gets a listener but is hidden for every examine type.
        moreIcon.setVisibility(View.GONE);
        countdownText = (TextView) findViewById(R.id.tv_countdown);
        viewPager = (ViewPager) findViewById(R.id.view_pager_question);
        /** 练习主体的UI. */
        answerMenuNumText = (TextView) findViewById(R.id.tv_answer_menu_num);
        examModeButton = (Button) findViewById(R.id.btn_mode_exam);
        memorizeModeButton = (Button) findViewById(R.id.btn_mode_memorize);
        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        TextView submitText = (TextView) findViewById(R.id.tv_submit);
        rightNumText = (TextView) findViewById(R.id.tv_answer_right_num);
        wrongNumText = (TextView) findViewById(R.id.tv_answer_wrong_num);
        deleteErrorIcon = (ImageView) findViewById(R.id.iv_delete_error);
        rightLayout = (LinearLayout) findViewById(R.id.ll_answer_right);
        wrongLayout = (LinearLayout) findViewById(R.id.ll_answer_wrong);
        collectIcon.setOnClickListener(this);
        submitText.setOnClickListener(this);
        deleteErrorIcon.setOnClickListener(this);
        // Types 0, 4, 5 and 6 show the title and collect icon. Types 1 and 2 show the countdown
        // and submit button and hide the right/wrong counters. Type 3 shows the delete-error icon.
        // Any other type keeps the layout defaults.
        if (examineType == 0 || examineType == 4 || examineType == 6
                || examineType == 5) {
            toolbarTitleLayout.setVisibility(View.VISIBLE);
            submitText.setVisibility(View.GONE);
            collectIcon.setVisibility(View.VISIBLE);
        } else if (examineType == 1 || examineType == 2) {
            // Left blank until restoreCountDown starts the timer, whose first tick writes the time
            // left.
            countdownText.setText("");
            toolbarTitleLayout.setVisibility(View.INVISIBLE);
            countdownText.setVisibility(View.VISIBLE);
            submitText.setVisibility(View.VISIBLE);
            collectIcon.setVisibility(View.GONE);
            rightLayout.setVisibility(View.INVISIBLE);
            wrongLayout.setVisibility(View.INVISIBLE);
        } else if (examineType == 3) {
            toolbarTitleLayout.setVisibility(View.GONE);
            submitText.setVisibility(View.GONE);
            collectIcon.setVisibility(View.GONE);
            rightLayout.setVisibility(View.INVISIBLE);
            wrongLayout.setVisibility(View.INVISIBLE);
            deleteErrorIcon.setVisibility(View.VISIBLE);
        }
        /** 填充答题记录. */
        rightNumText.setText(String.valueOf(ExamState.rightCount));
        wrongNumText.setText(String.valueOf(ExamState.wrongCount));
    }

    /** 刷新题目页面. */
    public void notifyPagerChanged() {
        // Called by the EventBus subscriber and when a swipe settles. The null checks cover the
        // pager that onDestroy clears, and any exception is only printed.
        try {
            if (viewPager != null) {
                PagerAdapter pagerAdapter = viewPager.getAdapter();
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示题目列表.
     */
    @SuppressWarnings("deprecation")
    private void showQuestionList() {
        // Marks the current question in the grid before the panel opens.
        if (questionGridAdapter != null) {
            questionGridAdapter.setCurrentPosition(currentIndex);
            questionGridAdapter.notifyDataSetChanged();
        }
        questionListLayout.setVisibility(View.VISIBLE);
        // Target panel height: half the screen, minus the status bar, minus the bottom bar height
        // divided by density. Example: 1920 px screen, 72 px status bar, 150 px bar, density 3
        // gives 960 − 72 − 50 = 838.
        int height = (int) (screenHeight / 2 - topOffset - bottomLayout.getHeight() / density);
        GridViewUtil.setHeightByRows(6, questionGrid, (int) (10 * density), screenHeight / 2);

        // Grows the panel from 0 to that height. The dim container background is applied only when
        // the animation ends.
        ValueAnimator valueAnimator = createHeightAnimator(questionListLayout, 0, height);
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(final Animator animation) {
                super.onAnimationEnd(animation);
                questionListContainer.setBackgroundColor(getResources().getColor(R.color.half4_transparent));
            }
        });
        valueAnimator.start();
        // Pushes the bottom bar down by a third of the screen while the list is open, 640 px on a
        // 1920 px screen. hideQuestionList sets the margin back to 0.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        layoutParams.setMargins(0, screenHeight / 3, 0, 0);
        bottomLayout.setLayoutParams(layoutParams);
    }

    /**
     * 删除错误记录题目.
     */
    private void deleteErrorQuestion() {
        // Writes error flag "0" for the current question, then starts a new type-3 intent for the
        // same course. When the removed question was last, the index steps back one; if it was the
        // only one (0 becomes −1), the screen finishes first.
        ExamCardDao.getInstance("").updatePracticeError(currentQuestion, "0");

        if (currentIndex == ExamState.questionList.size() - 1) {
            --currentIndex;
            if (currentIndex < 0) {
                finishExam();
            } else {
                currentQuestion = ExamState.questionList.get(currentIndex);
            }
        }
        AppUtils.startActivity(this, newExamIntent(this, 3, courseBean, null, null, 20));
    }

    /**
     * Animates the view's layout height between start and end, setting it on every frame. The
     * interpolator is linear, and no duration is set, so ValueAnimator's default applies. The
     * caller adds listeners and starts it.
     */
    private ValueAnimator createHeightAnimator(final View view, final int start, final int end) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.addUpdateListener(new AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.setInterpolator(new LinearInterpolator());
        return valueAnimator;
    }

    /**
     * Hides the panel at once, with no animation, and removes the bottom bar's top margin.
     */
    private void hideQuestionList() {
        questionListLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomLayout.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, 0);
        bottomLayout.setLayoutParams(layoutParams);
    }

    /**
     * Collect flag of the current question, "1" or "0". The collect icon toggles it, and each page
     * selection reloads it.
     */
    private String collectState;
    /**
     * Does nothing in timed modes (blankCount 2 or 3). Otherwise it sets the icon and writes the
     * flag for the question at currentIndex, so currentIndex must already point at the shown page.
     * A value other than "1" or "0" leaves the icon as it is but is still written.
     */
    private void saveCollectState() {
        if (ExamState.blankCount == 2 || ExamState.blankCount == 3) {
            return;
        }
        if (collectState.equalsIgnoreCase("1")) {
            collectIcon.setImageResource(R.drawable.answermodel_collect_collected);
        } else if (collectState.equalsIgnoreCase("0")) {
            collectIcon.setImageResource(R.drawable.answermodel_collect);
        }
        QuestionResult question = ExamState.questionList.get(currentIndex);
        ExamCardDao.getInstance("").updateCollectState(question, collectState);
    }

    /**
     * 更新答题统计.
     */
    private void updateAnswerCount() {
        // Shows the shared ExamState counters; callers change the counters first.
        wrongNumText.setText(String.valueOf(ExamState.wrongCount));
        rightNumText.setText(String.valueOf(ExamState.rightCount));
    }

    /**
     * 申请试卷.
     */
    private void applyPaper(final String userId) {
        // Type 2 requests paper type "1" and every other type "0". The suffix then builds cache
        // keys; for type 2 the id key is "paper_id__1_" followed by the examine code.
        final String paperType;
        if (examineType == 2) {
            paperType = "1";
        } else {
            paperType = "0";
        }
        final String suffix = "_" + paperType + "_";
        // The loading dialog stays up until message 0 reaches the handler; every callback path
        // below sends it.
        loadingDialog = loadingDialog.showLoading(this, getString(R.string.str_paper_apply), true, null);
        MoocApi.getPaper(HJApplication.getAppContext(), userId, examineBean, paperType, new ResultCallback() {

            @Override
            public void onError(final Exception exception) {
                // A network failure dismisses the loader, shows a toast and finishes the screen.
                Logger.error(TAG, "异常信息：" + exception.getMessage());
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_net_error));
                handler.sendEmptyMessage(0);
                finishExam();
            }

            @Override
            public void onProgress(final int progress) {
                // Server status codes. 3 shows str_token_invalid and calls
                // AppUtils.handleSessionExpired; 4 and 5 show their own toasts. Whatever the code,
                // the loader closes and the screen finishes.
                Logger.error(TAG, "错误码：" + progress);
                if (progress == 3) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_token_invalid));
                    AppUtils.handleSessionExpired(ExamActivity.this);
                } else if (progress == 4) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_not_exist));
                } else if (progress == 5) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_number_zero));
                }
                handler.sendEmptyMessage(0);
                finishExam();
            }

            @Override
            public void onStart() {
                try {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            context.getResources().getString(R.string.str_net_exception));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(final Object object) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(final Object object) {
                try {
                    // The result is the paper's question list. The paper id is read from
                    // CacheManager under the suffixed key. Only when the id is present are the
                    // cards saved and read back through ExamCardDao, so the pager shows the stored
                    // rows.
                    ArrayList paperQuestions = (ArrayList) object;
                    String paperId = CacheManager.getInstance(HJApplication.getAppContext()).getString(
                            "paper_id_" + suffix + examineBean.code);
                    if (!TextUtils.isEmpty(paperId)) {
                        ExamCardDao.getInstance("").saveExamineCards(courseBean, examineBean, paperId, suffix, paperQuestions);
                        questions = ExamCardDao.getInstance("").getExamineCardsByPaper(courseBean,
                                examineBean, paperId);
                        ExamState.questionList = questions;
                        handler.obtainMessage(2).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Sent on every path, after message 2 when there is one, so the handler builds the
                // pager before it dismisses the loader.
                handler.sendEmptyMessage(0);
            }
        });
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void submitExam() {
        // 隐藏对话框.
        if (submitDialog != null && submitDialog.isShowing()) {
            submitDialog.dismiss();
        }
        // Without a token or an examine, the method returns after hiding the dialog. Nothing is
        // uploaded and the screen stays open.
        final String userId = AppUtils.getUserToken();
        if (TextUtils.isEmpty(userId) || examineBean == null) {
            return;
        }
        // Type 2 submits as paper type "1", type 1 as "0", and any other type as "1". This chooses
        // the cache-key suffix used for cleanup below.
        String paperType;
        if (examineType == 2) {
            paperType = "1";
        } else if (examineType == 1) {
            paperType = "0";
        } else {
            paperType = "1";
        }
        loadingDialog = loadingDialog.showLoading(this, "正在提交，请稍候…", true, null);
        // Copied to a final local so the callbacks can pick the matching cache-key suffix.
        final String submitType = paperType;
        MoocApi.uploadAnswer(this, userId, paperType, examineBean, new ResultCallback() {

            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onError(final Exception exception) {
                // On a network error the local paper and its cache keys stay, so loadQuestions
                // finds the same paper on a later start.
                handler.sendEmptyMessage(0);
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_submit_failed));
                finishExam();
            }

            @Override
            public void onResponse(final Object object) {
            }

            @Override
            public void onProgress(final int progress) {
                // Any non-success status removes the local paper and its three cache keys, so the
                // next start requests a new paper. Code 3 goes through session expiry; other codes
                // show a failure toast.
                handler.sendEmptyMessage(0);
                String suffix;
                if (submitType == "1") {
                    suffix = "_1_";
                } else {
                    suffix = "_0_";
                }
                try {
                    String paperId = CacheManager.getInstance(HJApplication.getAppContext()).getString("paper_id_" + suffix + examineBean.code);
                    ExamCardDao.getInstance("").deleteExaminePaper(HJApplication.getAppContext(), null, paperId);
                    if (3 == progress) {
                        AppUtils.handleSessionExpired(ExamActivity.this);
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_submit_failed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // 删除试卷信息.
                    CacheManager.getInstance(HJApplication.getAppContext()).remove("paper_id_" + suffix + examineBean.code);
                    CacheManager.getInstance(HJApplication.getAppContext()).remove("paper_name_" + suffix + examineBean.code);
                    CacheManager.getInstance(HJApplication.getAppContext()).remove("paper_start_time_" + suffix + examineBean.code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finishExam();
            }

            @Override
            public void onSuccess(final Object object) {
                // On success the same cleanup runs, so the submitted paper is not reopened from
                // the cache.
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_examine_submit_success));
                String suffix;
                if (submitType == "1") {
                    suffix = "_1_";
                } else {
                    suffix = "_0_";
                }
                try {
                    String paperId = CacheManager.getInstance(HJApplication.getAppContext()).getString("paper_id_" + suffix + examineBean.code);
                    ExamCardDao.getInstance("").deleteExaminePaper(HJApplication.getAppContext(), null, paperId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // 删除试卷信息.
                    CacheManager.getInstance(HJApplication.getAppContext()).remove("paper_id_" + suffix + examineBean.code);
                    CacheManager.getInstance(HJApplication.getAppContext()).remove("paper_name_" + suffix + examineBean.code);
                    CacheManager.getInstance(HJApplication.getAppContext()).remove("paper_start_time_" + suffix + examineBean.code);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
                finishExam();
            }
        });
    }

    /**
     * Index of the page on screen. onPageSelected keeps it in step with the pager, and collect
     * saving, deletion and progress saving act on it.
     */
    private int currentIndex;
    /**
     * Posts load results back to this screen. It is created in onCreate before loadQuestions runs.
     */
    public ExamHandler handler;

    /**
     * Holds only a weak reference, so queued messages do not keep a finished activity alive;
     * messages arriving after it is collected are dropped. Codes: 1 jumps to arg1, 2 builds the
     * pager, 3 is a load failure, 4 an invalid paper, anything else dismisses the loader.
     */
    static class ExamHandler extends Handler {

        WeakReference<ExamActivity> activityRef;

        public ExamHandler(final ExamActivity activity) {
            activityRef = new WeakReference<ExamActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            ExamActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                // 跳到指定题目.
                case 1:
                    // A target at or past the end shows a toast but still reaches setCurrentItem,
                    // which ViewPager clamps to the last page.
                    if (msg.arg1 >= ExamState.questionList.size()) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_last_question));
                    }
                    activity.viewPager.setCurrentItem(msg.arg1);
                    break;
                // 题目加载完成.
                case 2:
                    activity.setupPager();
                    break;
                // 题目加载失败.
                case 3:
                    ToastUtil.getInstance().showResource(HJApplication.getAppContext(), R.string.str_boot_random_practice_failed);
                    activity.finishExam();
                    break;
                // 试卷无效.
                case 4:
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_examine_invalid));
                    activity.finishExam();
                    break;
                // 关闭加载对话框.
                default:
                    activity.dismissLoading();
                    break;
                }
            }
        }
    }

    /**
     * 加载题目.
     */
    private void loadQuestions() {
        // When several beans are given, branch order picks the source. Course with examine comes
        // before course with practice, and a handed-over list is used only when there is neither a
        // course nor an examine.
        try {
            if (courseBean != null && examineBean != null) {
                AppUtils.getUserToken();
                // Only timed types 1 and 2 load anything in this branch; other types with a course
                // and an examine post no message.
                if (examineType == 2 || examineType == 1) {
                    final String suffix;
                    if (examineType == 2) {
                        suffix = "_1_";
                    } else {
                        suffix = "_0_";
                    }
                    // A cached paper id means a paper was already issued for this type and
                    // examine. Without one, requestPaper restarts the countdown and fetches a
                    // paper.
                    String paperId = CacheManager.getInstance(HJApplication.getAppContext()).getString("paper_id_" + suffix + examineBean.code);
                    if (TextUtils.isEmpty(paperId)) {
                        requestPaper();
                    } else {
                        questions = ExamCardDao.getInstance("").getExamineCardsByPaper(courseBean, examineBean, paperId);
                        // A cached id with no stored cards counts as invalid. The paper and its
                        // keys are removed, and message 4 closes the screen, so the next start
                        // requests a new paper.
                        if (questions == null || (questions != null && questions.size() <= 0)) {
                            ExamCardDao.getInstance("").deleteExaminePaper(HJApplication.getAppContext(), courseBean.courseId, paperId);
                            CacheManager.getInstance(HJApplication.getAppContext()).remove("paper_id_" + suffix + examineBean.code);
                            CacheManager.getInstance(HJApplication.getAppContext()).remove("paper_name_" + suffix + examineBean.code);
                            CacheManager.getInstance(HJApplication.getAppContext()).remove("paper_start_time_" + suffix + examineBean.code);
                            handler.obtainMessage(4).sendToTarget();
                        } else {
                            // Resuming a stored paper restarts the countdown from its cached start
                            // time.
                            restoreCountDown();
                            ExamState.questionList = questions;
                            handler.obtainMessage(2).sendToTarget();
                        }
                    }
                }
            } else if (courseBean != null && practiceBean != null) {
                HJApplication application = (HJApplication) getApplication();
                // Practice cards are read from the database first. When there are none, types 0
                // and 5 load them through JsonParser and read them again.
                questions = ExamCardDao.getInstance("").getPracticeCardsByCourseAndPractice(courseBean, practiceBean);
                if (questions == null || questions.size() <= 0) {
                    if (examineType == 0 || examineType == 5) {
                        JsonParser.loadPracticeQuestions(null, courseBean, practiceBean);
                    }
                    questions = ExamCardDao.getInstance("").getPracticeCardsByCourseAndPractice(courseBean, practiceBean);
                }
                // Random practice draws practiceTotal questions through RandomSampler. An empty
                // pool ends the screen with message 3.
                if (examineType == 5) {
                    if (questions.size() <= 0) {
                        handler.obtainMessage(3).sendToTarget();
                        return;
                    }
                    questions = new RandomSampler<QuestionResult>(questions, practiceTotal).sample();
                }
                ExamState.questionList = questions;
                handler.obtainMessage(2).sendToTarget();
            } else if (courseBean != null && practiceBean == null && examineBean == null) { // 加载错题练习和收藏练习的试题.
                if (examineType == 3) {
                    List<QuestionResult> wrongQuestions = ExamCardDao.getInstance("").getWrongCards();
                    questions = new ArrayList<QuestionResult>();
                    for (QuestionResult qb : wrongQuestions) {
                        // Wrong questions are matched to the course by their course id.
                        if (qb.courseId.equalsIgnoreCase(courseBean.courseId)) {
                            questions.add(qb);
                        }
                    }
                    ExamState.questionList = questions;
                    handler.obtainMessage(2).sendToTarget();
                } else if (examineType == 4) {
                    List<QuestionResult> bookmarkQuestions = ExamCardDao.getInstance("").getCollectedCards();
                    questions = new ArrayList<QuestionResult>();
                    for (QuestionResult qb : bookmarkQuestions) {
                        if (qb.courseId.equalsIgnoreCase(courseBean.courseId)) {
                            questions.add(qb);
                        }
                    }
                    ExamState.questionList = questions;
                    handler.obtainMessage(2).sendToTarget();
                } else if (examineType == 5) {
                    HJApplication application = (HJApplication) getApplication();
                    questions = ExamCardDao.getInstance("").getPracticeCardsByCourse(courseBean);
                    if (questions.size() <= 0) {
                        handler.obtainMessage(3).sendToTarget();
                    } else {
                        questions = new RandomSampler<QuestionResult>(questions, practiceTotal).sample();
                        ExamState.questionList = questions;
                        handler.obtainMessage(2).sendToTarget();
                    }
                }
            } else if (examineBean != null) {
                AppUtils.getUserToken();
                if (examineType == 2 || examineType == 1) {
                    final String suffix;
                    if (examineType == 2) {
                        suffix = "_1_";
                    } else {
                        suffix = "_0_";
                    }
                    String paperId = CacheManager.getInstance(HJApplication.getAppContext()).getString("paper_id_" + suffix + examineBean.code);
                    if (TextUtils.isEmpty(paperId)) {
                        requestPaper();
                    } else {
                        questions = ExamCardDao.getInstance("").getExamineCardsByPaper(courseBean, examineBean, paperId);
                        if (questions == null || (questions != null && questions.size() <= 0)) {
                            // 此分支中没有课程.
                            ExamCardDao.getInstance("").deleteExaminePaper(HJApplication.getAppContext(), null, paperId);
                            CacheManager.getInstance(HJApplication.getAppContext()).remove("paper_id_" + suffix + examineBean.code);
                            CacheManager.getInstance(HJApplication.getAppContext()).remove("paper_name_" + suffix + examineBean.code);
                            CacheManager.getInstance(HJApplication.getAppContext()).remove("paper_start_time_" + suffix + examineBean.code);
                            handler.obtainMessage(4).sendToTarget();
                        } else {
                            restoreCountDown();
                            ExamState.questionList = questions;
                            handler.obtainMessage(2).sendToTarget();
                        }
                    }
                }
            } else if (questions != null) {
                ExamState.questionList = questions;
                handler.obtainMessage(2).sendToTarget();
            } else {
                try {
                    if (examineType == 3) {
                        List<QuestionResult> wrongQuestions = ExamCardDao.getInstance("").getWrongCards();
                        questions = new ArrayList<QuestionResult>();
                        for (QuestionResult qb : wrongQuestions) {
                            questions.add(qb);
                        }
                        ExamState.questionList = questions;
                        handler.obtainMessage(2).sendToTarget();
                    } else if (examineType == 4) {
                        List<QuestionResult> bookmarkQuestions = ExamCardDao.getInstance("").getCollectedCards();
                        questions = new ArrayList<QuestionResult>();
                        for (QuestionResult qb : bookmarkQuestions) {
                            questions.add(qb);
                        }
                        ExamState.questionList = questions;
                        handler.obtainMessage(2).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            handler.obtainMessage(3).sendToTarget();
        }
    }

    /**
     * Runs on message 2, after ExamState.questionList is set. A null or empty list finishes the
     * screen.
     */
    public void setupPager() {
        try {
            if (ExamState.questionList == null || (ExamState.questionList != null && ExamState.questionList.size() <= 0)) {
                finishExam();
            } else {
                if (courseBean != null && practiceBean != null) {
                    // Practice resumes at the saved progress, clamped to the last question: a
                    // saved index of 25 with 20 questions gives 19.
                    currentIndex = (int) CourseDbUtils.getProgress(this, "type_practice_progress",
                            AnswerUtil.practiceProgressKey(courseBean, practiceBean));
                    if (currentIndex >= ExamState.questionList.size()) {
                        currentIndex = ExamState.questionList.size() - 1;
                    }
                } else if (courseBean != null && examineBean != null) {
                    currentIndex = (int) CourseDbUtils.getProgress(this, "type_examine_progress",
                            AnswerUtil.examineProgressKey(courseBean, examineBean));
                    if (currentIndex >= ExamState.questionList.size()) {
                        currentIndex = ExamState.questionList.size() - 1;
                    } else {
                        currentIndex = 0;
                    }
                }
                // For blankCount 5 (examine type 5), every answerState is set to "0" and every
                // userAnswer to 0, so the drawn questions start unanswered.
                if (ExamState.blankCount == 5) {
                    for (QuestionResult questionBean : ExamState.questionList) {
                        questionBean.answerState = String.valueOf("0");
                        questionBean.userAnswer = 0;
                    }
                }
                currentQuestion = ExamState.questionList.get(currentIndex);
                // Two adapters share the fragment manager. The exam adapter is attached now; the
                // memorize adapter is attached when the mode button switches.
                examPagerAdapter = new ExamPagerAdapter(getSupportFragmentManager(), this);
                viewPager.setAdapter(examPagerAdapter);
                viewPager.addOnPageChangeListener(this);
                memorizePagerAdapter = new ExamPagerAdapter(getSupportFragmentManager(), this);
                // The counter is one-based: index 4 of 20 shows "5/20".
                answerMenuNumText.setText((currentIndex + 1) + "/" + ExamState.questionList.size());
                collectState = currentQuestion.collectionState;
                if (ExamState.blankCount != 2 && ExamState.blankCount != 3) {
                    saveCollectState();
                }

                // Built once per activity, with QuestionGridAdapter for timed modes and
                // ResultGridAdapter otherwise. A later onNewIntent keeps the first adapter.
                if (questionGridAdapter == null) {
                    if (ExamState.blankCount == 2 || ExamState.blankCount == 3) {
                        questionGridAdapter = new QuestionGridAdapter(currentIndex);
                    } else {
                        questionGridAdapter = new ResultGridAdapter(currentIndex);
                    }
                }
                questionGrid.setAdapter(questionGridAdapter);
                questionGrid.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                        viewPager.setCurrentItem(position);
                        hideQuestionList();
                    }
                });

                // After 100 ms on the main looper, the pager moves to currentIndex and both
                // counters are recounted from the answers stored on each question.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        viewPager.setCurrentItem(currentIndex);
                        ExamState.rightCount = countRightQuestions();
                        ExamState.wrongCount = countWrongQuestions();
                        updateAnswerCount();
                    }
                }, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishExam();
        }
    }

    /**
     * 题目更新后刷新页面.
     *
     * @param questionUpdateTag 更新事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void QuestionUpdate(QuestionUpdateTag questionUpdateTag) {
        // Any QuestionUpdateTag posted on EventBus refreshes the pages on the main thread; the
        // subscription is registered in onCreate.
        notifyPagerChanged();
    }

    /**
     * 初始化交卷菜单数据.
     */
    private void initAdapters() {
        // Fills the menu lists only when they are empty. Arrays.asList gives fixed-size views of
        // the static arrays.
        if (submitLabelList == null || (submitLabelList != null && submitLabelList.size() <= 0)) {
            submitLabelList = Arrays.asList(SUBMIT_LABELS);
            submitIconList = Arrays.asList(SUBMIT_ICONS);
        }
    }

    /**
     * Binds the grid panel views. It must run before setupPager, which sets the grid adapter.
     * onNewIntent calls it again to refresh the course title.
     */
    private void initQuestionList() {
        try {
            courseTitleText = (TextView) findViewById(R.id.tv_question_course);
            questionGrid = (GridView) findViewById(R.id.gv_question_list);
            questionListLayout = (LinearLayout) findViewById(R.id.ll_question_list);
            questionListContainer = (LinearLayout) findViewById(R.id.layout_question_list);
            bottomLayout = (LinearLayout) findViewById(R.id.ll_exam_bottom);
            bottomLayout.setOnClickListener(this);
            questionListContainer.setOnClickListener(this);
            if (courseBean != null) {
                courseTitleText.setText(courseBean.courseName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***考试相关********************************************************************************************/
    /**
     * 考试类型.
     */
    private int examineType;
    /**
     * 答题模式.
     */
    private ExamPagerAdapter examPagerAdapter;
    /**
     * 记忆模式.
     */
    private ExamPagerAdapter memorizePagerAdapter;
    /**
     * 当前课程.
     */
    private Course courseBean;
    /**
     * 当前考试.
     */
    private KnowledgePoint examineBean;
    /**
     * 当前题卡.
     */
    private QuestionResult currentQuestion;
    /**
     * 当前练习.
     */
    private PracticeBean practiceBean;
    /** 开始倒计时.
     * @param duration 剩余时长，毫秒
     */
    private void startCountDown(final long duration) {
        // Stops any earlier timer first, so only one ticks. Ticks arrive each second with the time
        // left, formatted by DateUtil.
        cancelCountDown(false);
        countDownTimer = new CountDownTimer(duration, 1000L) {

            @Override
            public void onTick(final long millisUntilFinished) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        countdownText.setText(DateUtil.formatDuration(millisUntilFinished));
                    }
                });
            }

            @Override
            public void onFinish() {
                // At zero the display shows 0 and the time-up dialog opens, which offers only
                // submission.
                countdownText.setText(DateUtil.formatDuration(0L));
                confirmSubmit(true);
            }
        };
        countDownTimer.start();
    }

    /**
     * Normalizes the question's flag: anything not equal to "1" (ignoring case) becomes "0".
     * saveCollectState then writes it for currentIndex.
     */
    private void updateCollectState(QuestionResult question) {
        collectState = question.collectionState;
        if (collectState.equalsIgnoreCase("1")) {
    		collectState = "1";
    	} else {
    		collectState = "0";
    	}
        saveCollectState();
    }

    /**
     * 考试申请试卷.
     */
    private void requestPaper() {
        // Only timed types 1 and 2 request a paper. The countdown restore starts before the paper
        // request.
        if (examineType == 2 || examineType == 1) {
            Activity activity = this;
            while (activity.getParent() != null) {
                activity = activity.getParent();
            }
            restoreCountDown();
            final String userId = AppUtils.getUserToken();
            applyPaper(userId);
        }
    }

    /**
     * 恢复倒计时.
     */
    private void restoreCountDown() {
        // One hour (3,600,000 ms) applies only when the examine's description cannot be read as a
        // whole number of seconds. A description of "90" gives 90,000 ms.
        long duration = 3600 * 1000L;
        try {
            duration = Long.parseLong(examineBean.getDescription()) * 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final long examDuration = duration;
        // Cache keys use "_1_" for type 2 and "_0_" for every other type, matching applyPaper.
        String prefix = "_0_";
        if (examineType == 2) {
            prefix = "_1_";
        }
        // 取持久化的考试开始时间.
        String time = CacheManager.getInstance(HJApplication.getAppContext()).getString("paper_start_time_" + prefix + examineBean.code);
        // Without a cached start time the exam counts from now, so the full duration remains.
        long startTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(time)) {
            startTime = DateUtil.parseDateTime(time);
        }
        final long timeMills = startTime;
        MoocApi.getCurrentTime(this, new ResultCallback() {

            @Override
            public void onError(final Exception exception) {
            }

            @Override
            public void onProgress(final int progress) {
            }

            @Override
            public void onStart() {
                try {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            context.getResources().getString(R.string.str_net_exception));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(final Object object) {
            }

            @Override
            public void onSuccess(final Object object) {
                // Time left is start plus duration minus server time. Example: start 10:00:00,
                // 5400 s duration, server time 10:30:00 gives 5,400,000 − 1,800,000 = 3,600,000
                // ms. An empty server string uses the start time, giving the full duration. Zero
                // or less starts no timer, and an error leaves none running.
                String currentTime = (String) object;
                long currentTimeMills = timeMills;
                if (!TextUtils.isEmpty(currentTime)) {
                    currentTimeMills = DateUtil.parseDateTime(currentTime);
                }
                long remain = timeMills + examDuration - currentTimeMills;
                if (remain > 0) {
                    startCountDown(timeMills + examDuration - currentTimeMills);
                }
            }
        });
    }

    /**
     * Any question with answerState "0" counts as unanswered. A null list counts as all answered.
     */
    private boolean isAllAnswered() {
        if (ExamState.questionList != null) {
            for (QuestionResult bean : ExamState.questionList) {
                if (bean.answerState.equalsIgnoreCase("0")) {
                    return false;
                }
            }
        }
        return true;
    }

    /** 限时考试时间耗尽的对话框. */
    private void showTimeUpDialog() {
        // Applies only to types 1 and 2. It stops the timer, replaces any showing submit dialog,
        // and shows a dialog whose only button submits.
        if (examineType == 2 || examineType == 1) {
            // 暂停计时.
            cancelCountDown(false);
            if (submitDialog != null && submitDialog.isShowing()) {
                submitDialog.cancel();
                submitDialog = null;
            }
            submitDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint, getString(R.string.str_end_exam_info),
                    getString(R.string.str_submit), null, submitClickListener, null, true);
            submitDialog.show();
        }
    }

    /** 询问考试结束.
     */
    private void showUnfinishedDialog() {
        // Reached when every question is answered. It stops the timer; if the user declines,
        // cancelClickListener restarts it through restoreCountDown.
        if (examineType == 2 || examineType == 1) {
            // 暂停计时.
            cancelCountDown(false);

            if (submitDialog != null && submitDialog.isShowing()) {
                submitDialog.cancel();
                submitDialog = null;
            }
            submitDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint, getString(R.string.str_end_exam_info),
                    getString(R.string.str_submit), getString(R.string.str_not_submit), submitClickListener, cancelClickListener, true);
            submitDialog.show();
        }
    }

    /**
     * A time-up goes straight to the time-up dialog. Otherwise unanswered questions get a dialog
     * to continue, which opens the grid, or to submit anyway; that dialog does not pause the
     * timer. A fully answered set gets the confirm dialog, which shows only for types 1 and 2.
     */
    private void confirmSubmit(final boolean isTimeUp) {
        if (isTimeUp) {
            showTimeUpDialog();
        } else {
            if (!isAllAnswered()) {
                unfinishedDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint, getString(R.string.str_question_not_finished),
                        getString(R.string.str_do_question_continue), getString(R.string.str_submit_paper), new OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                                unfinishedDialog.dismiss();
                                showQuestionList();
                            }
                        }, new OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                                unfinishedDialog.dismiss();
                                submitExam();
                            }
                        }, true);
            } else {
                showUnfinishedDialog();
            }
        }
    }

    /**
     * 计算答对的题目.
     *
     * @return 答对的题目数
     */
    public int countRightQuestions() {
        // Counts questions whose isCorrect() is true. The list must be set, because iterating a
        // null list throws.
        int count = 0;
        for (QuestionResult bean : ExamState.questionList) {
            boolean correct = bean.isCorrect();
            if (correct) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Counts questions whose isWrong() is true. It has the same non-null list precondition as
     * countRightQuestions.
     */
    public int countWrongQuestions() {
        int count = 0;
        for (QuestionResult bean : ExamState.questionList) {
            boolean wrong = bean.isWrong();
            if (wrong) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Adds one to the shared counter and redraws. setupPager's delayed recount replaces these
     * totals.
     */
    public void incrementRightCount() {
        ++ExamState.rightCount;
        updateAnswerCount();
    }

    /**
     * Adds one to the shared wrong counter and redraws both numbers.
     */
    public void incrementWrongCount() {
        ++ExamState.wrongCount;
        updateAnswerCount();
    }

    /**
     * Every exit path in the class goes through here; onDestroy then resets the shared state.
     */
    public void finishExam() {
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // A returned userchoice extra selects that page. Without it the current index is
            // passed, so the page stays.
            int userChoice = data.getIntExtra("userchoice", currentIndex);
            viewPager.setCurrentItem(userChoice);
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.iv_toolbar_back:
            // Only examine type 2 asks before leaving; other types finish at once.
            if (examineType == 2) {
                exitDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint, getString(R.string.str_examine_exit_inquire),
                        getString(R.string.str_examine_exit), getString(R.string.str_cancel), new OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                                exitDialog.dismiss();
                                finishExam();
                            }
                        }, new OnClickListener() {

                            @Override
                            public void onClick(final View v) {
                                exitDialog.dismiss();
                            }
                        }, true);
            } else {
                finishExam();
            }
            break;
        case R.id.btn_mode_exam:
            // Exam mode sets blankCount 0 and reattaches the exam adapter. setAdapter resets the
            // pager, so the current index is restored after it.
            ExamState.blankCount = 0;
            examModeButton.setTextColor(getResources().getColor(R.color.colorBlue));
            memorizeModeButton.setTextColor(Color.WHITE);
            examModeButton.setBackgroundResource(R.drawable.mode_btn_white_left);
            memorizeModeButton.setBackgroundResource(R.drawable.mode_btn_blue_right);
            viewPager.setAdapter(examPagerAdapter);
            viewPager.setCurrentItem(currentIndex);
            break;
        case R.id.btn_mode_memorize:
            // Memorize mode sets blankCount 1 and switches to the second adapter, keeping the
            // current question.
            ExamState.blankCount = 1;
            examModeButton.setTextColor(Color.WHITE);
            memorizeModeButton.setTextColor(getResources().getColor(R.color.colorBlue));
            examModeButton.setBackgroundResource(R.drawable.mode_btn_blue_left);
            memorizeModeButton.setBackgroundResource(R.drawable.mode_btn_white_right);
            viewPager.setAdapter(memorizePagerAdapter);
            viewPager.setCurrentItem(currentIndex);
            break;
        case R.id.layout_question_list:
            hideQuestionList();
            break;
        case R.id.ll_exam_bottom:
            // The bottom bar toggles the question panel between open and closed.
            if (questionListLayout != null && questionListLayout.getVisibility() == View.GONE) {
                showQuestionList();
            } else if (questionListLayout != null && questionListLayout.getVisibility() == View.VISIBLE) {
                hideQuestionList();
            }
            break;
        case R.id.iv_collect:
            // Toggles the flag, stores it on the question in the shared list, and writes it
            // through saveCollectState.
            if (collectState.equalsIgnoreCase("1")) {
                collectState = "0";
            } else {
                collectState = "1";
            }
            ExamState.questionList.get(currentIndex).collectionState = collectState;
            currentQuestion = ExamState.questionList.get(currentIndex);
            saveCollectState();
            break;
        case R.id.tv_submit:
            confirmSubmit(false);
            break;
        case R.id.iv_delete_error:
            // Deletion asks first. Confirming clears the error flag and starts the type-3 session
            // again.
            deleteDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint, getString(R.string.str_errors_record_delete),
                    getString(R.string.str_delete), getString(R.string.str_cancel), new OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            deleteDialog.dismiss();
                            deleteErrorQuestion();
                        }
                    }, new OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            deleteDialog.dismiss();
                        }
                    }, true);
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.error(TAG, ":::::::::::::;onCreate.");
        setContentView(R.layout.activity_exam);
        // Kept for the callbacks' resource lookups and for the leak watcher in onDestroy.
        context = this;
        loadingDialog = new LoadingDialog(context);
        ActivityStack.getInstance().push(this);
        topLayout = (RelativeLayout) findViewById(R.id.layout_main_top);
        ThemeActivity.setViewBackgroundColor(topLayout, ThemeActivity.blueColor);
        // Guarded because EventBus rejects registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        AppUtils.getUserToken();
        // The counters are static, so they are reset before a new session.
        ExamState.rightCount = 0;
        ExamState.wrongCount = 0;
        // The handler must exist before loadQuestions, which posts to it.
        handler = new ExamHandler(this);
        topOffset = StatusBarUtil.getStatusBarHeight(this);
        screenHeight = AppUtils.getScreenSize(this)[1];
        density = StatusBarUtil.getDensity(this);

        setStatusBar();
        // 取得意图数据.
        readIntent();
        // Expired exam cards for the course are deleted before anything loads. The card counts
        // before and after go to the log.
        if (courseBean != null) {
            Logger.error(TAG, "" + ExamCardDao.getInstance("").countByCourse(courseBean));
            Logger.error(TAG, "开始删除过期的试题.");
            ExamCardDao.getInstance("").deleteExpiredExamines(HJApplication.getAppContext(), courseBean.courseId);
            Logger.error(TAG, "" + ExamCardDao.getInstance("").countByCourse(courseBean));
        }
        // View setup follows readIntent because visibility depends on examineType.
        // initQuestionList comes before loading because setupPager uses the grid.
        initToolbarViews();
        initQuestionList();
        // onCreate runs on the main thread, so runOnUiThread runs loadQuestions at once, still
        // inside onCreate.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                loadQuestions();
            }
        });
    }

    /**
     * super is not called, as in HjMainActivity: the pages take their data in their constructors,
     * so saved pages would come back empty. The screen loads and builds them again instead.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.error(TAG, "::::::::::::::onDestroy.");
        ActivityStack.getInstance().remove(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // When the application supplies a RefWatcher, the destroyed activity is handed to it for
        // leak checking.
        RefWatcher refWatcher = HJApplication.getRefWatcher(context);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }

        // Stops the timer and resets the static ExamState to blankCount 1, no list and zero
        // counters, so the next screen does not see this session's data.
        cancelCountDown(true);
        ExamState.blankCount = 1;
        ExamState.questionList = null;
        ExamState.rightCount = 0;
        ExamState.wrongCount = 0;
        examPagerAdapter = null;
        memorizePagerAdapter = null;
        viewPager = null;
    }

    @Override
    public void onLowMemory() {
        // Only logs; nothing is released here.
        super.onLowMemory();
        Logger.error(TAG, "::::::::::::::onLowMemory.");
    }

    @Override
    protected void onNewIntent(final Intent newIntent) {
        super.onNewIntent(newIntent);
        Logger.error(TAG, "::::::::::::::onNewIntent.");
        // The new intent replaces the old one and the whole load runs again. initToolbarViews is
        // not repeated, so the toolbar layout chosen for the first type stays.
        setIntent(newIntent);
        try {
            readIntent();
            initQuestionList();
            // Here loading runs on the main thread, as in onCreate. Its results still reach the
            // pager through handler messages, which run on the handler's looper.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    loadQuestions();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // Any scroll state change closes the open grid panel.
        if (questionListLayout != null && questionListLayout.getVisibility() == View.VISIBLE) {
            hideQuestionList();
        }
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isDragging = true;
        } else {
            isDragging = false;
        }
        // A settling swipe refreshes all pages through notifyPagerChanged.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            notifyPagerChanged();
        }
    }

    @Override
    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        try {
            // Fires when a drag holds the last page with no offset, as when the user pulls past
            // the end. Timed modes prompt for submission; other modes show a toast. The flag is
            // cleared so each drag fires once.
            if (position == ExamState.questionList.size() - 1 && positionOffset == 0 && positionOffsetPixels == 0 && isDragging) {
                if (ExamState.blankCount == 2 || ExamState.blankCount == 3) {
                    confirmSubmit(false);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_last_question));
                }
                isDragging = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // Each selection updates the counter, reloads the collect flag, and writes it through
        // saveCollectState.
        currentIndex = position;
        answerMenuNumText.setText((position + 1) + "/" + ExamState.questionList.size());
        currentQuestion = ExamState.questionList.get(currentIndex);
        updateCollectState(currentQuestion);
        // Progress is saved only in blankCount 0 with a course and a practice. The examine save
        // below also needs an examine bean, and it uses the examine progress key that setupPager
        // reads.
        if (ExamState.blankCount == 0 && courseBean != null && practiceBean != null) {
            long unansweredCount = 0L;
            for (QuestionResult bean : ExamState.questionList) {
                if (bean.answerState.equalsIgnoreCase("0")) {
                    ++unansweredCount;
                }
            }
            long answeredCount = ExamState.questionList.size() - unansweredCount;
            if (practiceBean != null) {
                CourseDbUtils.saveProgress(HJApplication.getAppContext(), "type_practice_progress", currentIndex, -1L,
                        practiceBean.practiceName, AnswerUtil.practiceProgressKey(courseBean, practiceBean));
            }
            if (examineBean != null) {
                CourseDbUtils.saveProgress(HJApplication.getAppContext(), "type_examine_progress", currentIndex, -1L,
                        examineBean.name, AnswerUtil.examineProgressKey(courseBean, examineBean));
            }
        }
    }

    @Override
    protected void onPause() {
        // The analytics agent is told before super.onPause and after super.onResume.
        AnalyticsAgent.onPause(this);
        super.onPause();
        Logger.error(TAG, "::::::::::::::onPause.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
        Logger.error(TAG, "::::::::::::::onResume.");
    }

    @Override
    protected void onStart() {
        // Only logs; starting and stopping change no state here.
        super.onStart();
        Logger.error(TAG, "::::::::::::::::::;;onStart.");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.error(TAG, ":::::::::::::::::onStop.");
    }

}
