package cn.com.brirerel.mooc.course;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.audio.AudioUtils;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseBundle;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import io.vov.vitamio.MediaPlayer;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

//课程详情界面
public class CourseParticularsActivity extends FragmentActivity {

    private static final int MSG_PLAY = 1001;
    private static final int MSG_PLAY_WITH_SERVICE = 1002;
    /**
     * 滑动条进度（音频bar）
     */
    private static final int MSG_PROGRESS = 1000;
    /**
     * 停止播放
     */
    private static final int MSG_CLEANUP = 9998;
    //switch speed
    private static final int MSG_WECHAT_SWITCH_SPEED = 1087;
    private static final int MSG_SEEK = 1086;

    private Material currentMaterial;
    private CourseBundle courseDetail;
    private ProgressDialog progressDialog;
    private TextView successText;
    private LinearLayout headerLayout;
    private ImageView headerImage;
    private TextView headerText;
    private LinearLayout toolLayout;
    private ImageView toolImage;
    private int assessStatus;
    public Course course;
    ViewPager viewPager;
    TimerTask timerTask;
    private Activity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<Material> materials;
    private List<KnowledgePoint> sections;

    public MediaPlayer mediaPlayer = null;
    int[] refreshColors = {android.R.color.holo_red_dark, android.R.color.holo_blue_dark, android.R.color.holo_orange_dark};
    public boolean isLandscape;

    //progress CountDownTimer
    private class ProgressCountDownTimer extends CountDownTimer {

        private double progressPercent = 0;

        public ProgressCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            seekBar.setProgress(0);
            // When the countdown ends, the bar goes back to 0 and the text shows the full duration
            // rather than zero.
            timeText.setText(AudioUtils.TimeFormatter.formatTime((int) durationSeconds));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates to whole seconds left; for example, 150500 ms until
            // finish gives 150.
            progressPercent = millisUntilFinished / 1000L;
            timeText.setText(AudioUtils.TimeFormatter.formatTime((int) progressPercent));
            // The value is reused as the elapsed share in percent; for example, with
            // durationSeconds 200 and 150 s left, (200 - 150) / 200 * 100 = 25.
            progressPercent = (durationSeconds - progressPercent) / durationSeconds * 100.0;
            seekBar.setProgress((int) progressPercent);
        }

    }

    private class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Shows the buffered share as text, for example "45%" after the label.
            bufferText.setText(getString(R.string.str_buffered) + String.valueOf(percent) + "%");
        }
    }

    //监听播放器播放进度的广播
    public class PlayProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is compared ignoring case, and a null action never matches.
            if ("cn.com.brirerel.mooc.playprogress".equalsIgnoreCase(intent.getAction())) {
                if (videoView != null && videoView.isPlaying()) {
                    playPosition = videoView.getCurrentPosition();
                    // Progress is saved only when the current item's type is 2, and only while
                    // videoView is playing.
                    if (null != currentItem && 2 == currentItem.type) {
                        String name = MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA);
                        CourseDbUtils.saveVideoProgress(HJApplication.getAppContext(), name, currentItem.materialId,
                                currentItem.progress, currentItem.path);
                    }
                }

            }
        }
    }

    public static class ActivityHandler extends Handler {
        private final WeakReference<CourseParticularsActivity> activityRef;

        /**
         * The constructor is private, so instances are created only within this class.
         */
        private ActivityHandler(CourseParticularsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CourseParticularsActivity activity = activityRef.get();
            // MSG_PROGRESS is always dropped here. The handler holds the activity only weakly, so
            // messages that arrive after it has been collected are ignored.
            if (activity == null || msg.what == MSG_PROGRESS) {
                return;
            }

            if (msg.what == MSG_SEEK) {
                activity.onSeekMessage(msg);
            } else if (msg.what == MSG_CLEANUP) {
                activity.onCleanup();
            } else if (msg.what == MSG_WECHAT_SWITCH_SPEED) {
                activity.changePlaybackSpeed(msg);
            } else if (msg.what == MSG_PLAY_WITH_SERVICE) {
                activity.playWithMusicService();
            } else if (msg.what == MSG_PLAY) {
                activity.playFromIntent();
            }

        }
    }

    /**
     * action bar,包括课程头部。
     */
    private LinearLayout portraitLayout;

    private LinearLayout actionLayout;
    private TextView actionDescText;
    private TextView actionDoText;
    private TextView badgeView;

    private void refreshActionBar() {

        // This local courseDetail hides the field of the same name. The stored ifBuy replaces
        // course.ifBuy only when the stored value is non-empty.
        Course courseDetail = CourseDbUtils.getCourse(HJApplication.getAppContext(), course.courseId);
        if (null != courseDetail) {
            String price = courseDetail.ifBuy;
            if (!TextUtils.isEmpty(price)) {
                course.ifBuy = courseDetail.ifBuy;
            }
        }

        String isbuy = course.ifBuy;
        // An empty or null ifBuy counts as not bought ("0").
        if (TextUtils.isEmpty(isbuy)) {
            isbuy = "0";
        }

        if (isbuy.equalsIgnoreCase("1")) {
            //已经购买
            badgeView.setVisibility(View.VISIBLE);
            actionDoText.setTextColor(getResources().getColor(R.color.colorBlue));
            actionLayout.setBackgroundColor(getResources().getColor(R.color.white));
            List<String> studiedCourseId = CourseDbUtils.getStudiedCourseIds(HJApplication.getAppContext());
            Material m = null;
            // The first studied id that yields a material for this course is used as the continue
            // point. Later ids are not queried.
            for (int i = 0; i < studiedCourseId.size(); i++) {
                m = CourseDbUtils.queryMaterial(HJApplication.getAppContext(), studiedCourseId.get(i), course.courseId);
                if (m != null) {
                    break;
                }
            }
            if (m == null) {
                //如果没有学习记录
                actionDoText.setVisibility(View.VISIBLE);
                actionDoText.setText("开始学习");
                actionLayout.setTag("course_start_study");
                actionDoText.setTextColor(getResources().getColor(R.color.colorBlue));
                actionDescText.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(course.courseTime)) {
                    actionDoText.setText(course.courseTime);
                } else {
                    String dateTime = AppUtils.getCourseTimeText(activity, course);
                    actionDoText.setText(dateTime);
                }

                actionLayout.setTag("course_start_study_continue");
                // The keyed tag carries the material that ACTION_UP opens for
                // "course_start_study_continue". The plain tag is the state string that the touch
                // listener switches on.
                actionLayout.setTag(R.id.coursedetail_material_continue, m);
                actionDescText.setVisibility(View.VISIBLE);
                actionDescText.setTextColor(activity.getResources().getColor(R.color.colorTextLightGrey));
                String duration = CourseDbUtils.getSynchronizeTimeByMaterial(HJApplication.getAppContext(), m.materialId);
                // With no sync time, the bar falls back to the start state. The keyed material
                // stays set, but ACTION_UP then opens the first material instead.
                if (TextUtils.isEmpty(duration)) {
                    actionDoText.setText(R.string.str_start_study);
                    actionLayout.setTag("course_start_study");
                    actionDescText.setVisibility(View.GONE);
                } else {
                    String text = "上次学习：" + DateUtil.timeAgo(duration);
                    actionDescText.setText(text);
                }
            }

        } else {

            badgeView.setVisibility(View.INVISIBLE);
            //提供购买课程服务
            int status = DateUtil.getTimeWindowStatus(course);
            // A status of 0 means the course window is open, below 0 means not started yet
            // ("敬请期待"), and above 0 means expired ("已过期").
            if (status == 0) {
                //进行中
                actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                // When the course cannot be joined, the bar offers buying for course.score points.
                // Otherwise it offers joining.
                if (!AppUtils.checkJoinable(course, assessStatus)) {
                    actionDescText.setVisibility(View.VISIBLE);
                    actionDescText.setText(course.score + "积分");
                    actionDescText.setTextColor(getResources().getColor(R.color.white));
                    actionDoText.setTextColor(getResources().getColor(R.color.white));
                    actionDoText.setText(R.string.str_buy_now);
                    actionLayout.setTag("course_start_buy");
                } else {
                    actionDoText.setText(R.string.str_join_in);
                    actionDoText.setTextColor(getResources().getColor(R.color.white));
                    actionDescText.setVisibility(View.GONE);
                    actionLayout.setTag("course_start_addin");
                }
            } else if (status < 0) {
                actionDoText.setText("敬请期待");
                actionDescText.setVisibility(View.GONE);
                actionDoText.setTextColor(getResources().getColor(R.color.white));
                actionDescText.setVisibility(View.GONE);
                actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                actionLayout.setTag("course_start_come");
            } else if (status > 0) {
                actionDoText.setText("已过期");
                actionDescText.setVisibility(View.GONE);
                actionDoText.setTextColor(getResources().getColor(R.color.white));
                actionDescText.setVisibility(View.GONE);
                actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                actionLayout.setTag("course_start_gone");
            }
        }

        // Returning true consumes every event, so ACTION_DOWN shows the pressed colour and
        // ACTION_UP restores it and runs the action. The tag strings here must match the ones set
        // above, or the touch does nothing.
        actionLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only the unkeyed tag is read here, and it must be a String or the cast
                    // fails.
                    String tag = (String) actionLayout.getTag();
                    if (!TextUtils.isEmpty(tag)) {
                        if (tag.equalsIgnoreCase("course_start_study")) {
                            actionLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));
                        } else if (tag.equalsIgnoreCase("course_start_study_continue")) {
                            actionLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));
                        } else if (tag.equalsIgnoreCase("course_start_buy")) {
                            actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBluePress));
                        } else if (tag.equalsIgnoreCase("course_start_addin")) {
                            actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBluePress));
                        } else if (tag.equalsIgnoreCase("course_start_come")) {
                            actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBluePress));
                        } else if (tag.equalsIgnoreCase("course_start_gone")) {
                            actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBluePress));
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    String tag = (String) actionLayout.getTag();
                    if (!TextUtils.isEmpty(tag)) {
                        if (tag.equalsIgnoreCase("course_start_study")) {
                            actionLayout.setBackgroundColor(getResources().getColor(R.color.white));
                            // With no materials, nothing opens and a toast is shown instead.
                            if (materials != null && materials.size() > 0) {
                                currentMaterial = materials.get(0);
                                openMaterial(currentMaterial);
                            } else {
                                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_no_material_to_study));
                            }
                        } else if (tag.equalsIgnoreCase("course_start_study_continue")) {
                            actionLayout.setBackgroundColor(getResources().getColor(R.color.white));
                            currentMaterial = (Material) actionLayout.getTag(R.id.coursedetail_material_continue);
                            openMaterial(currentMaterial);
                        } else if (tag.equalsIgnoreCase("course_start_buy")) {
                            actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                            checkPriceAndJoin();
                        } else if (tag.equalsIgnoreCase("course_start_addin")) {
                            actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                            startJoinCheck();
                        } else if (tag.equalsIgnoreCase("course_start_come")) {
                            actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                        } else if (tag.equalsIgnoreCase("course_start_gone")) {
                            actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                        }
                    }
                }
                return true;
            }
        });
        // 已购买显示已购买标识
        try {
            if (isbuy.equalsIgnoreCase("1")) {
                viewPager.getCurrentItem();
                badgeView.setVisibility(View.VISIBLE);
            } else {
                badgeView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!isLandscape) {
            portraitLayout.setVisibility(View.GONE);
        }
    }

    private List<PracticeBean> examList;

    //课程考试
    private void loadExamList() {
        try {
            // The same list instance is cleared and refilled rather than replaced.
            if (examList == null) {
                examList = new ArrayList<PracticeBean>();
            } else {
                examList.clear();
            }
            if (materials != null && materials.size() > 0) {
                for (Material item : materials) {
                    if (!TextUtils.isEmpty(item.knowledgePointId)) {
                        // knowledgePointId holds ids separated by ";". Empty pieces are skipped,
                        // so "a;;b" looks up a and b. A repeated id adds its practice again.
                        String[] knowledgeIds = item.knowledgePointId.split(";");
                        if (knowledgeIds != null && knowledgeIds.length > 0) {
                            for (int j = 0; j < knowledgeIds.length; j++) {
                                String knowId = knowledgeIds[j];
                                if (!TextUtils.isEmpty(knowId)) {
                                    PracticeBean practice = CourseDbUtils.getPracticeByKnowledgePoint(HJApplication.getAppContext(), knowId);
                                    if (null != practice) {
                                        examList.add(practice);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

    }

    private void loadCourseDetail() {
        // With a null course or an empty courseId, no dialog is shown and no request is sent.
        if (null != course) {
            final String courseId = course.courseId;
            if (!TextUtils.isEmpty(courseId)) {
                progressDialog = ProgressDialog.show(activity, getResources().getString(R.string.str_data_loading),
                        getResources().getString(R.string.str_loading));
                // Touching outside cancels the dialog, and cancelling drops every request tied to
                // this activity.
                progressDialog.setCanceledOnTouchOutside(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MoocApi.cancelAllRequests(activity);
                    }
                });
                MoocApi.getCourseDetail(HJApplication.getAppContext(), course, new ResultCallback() {

                    @Override
                    public void onStart() {
                        // This callback shows the network-exception toast and clears the view with
                        // null lists. Failures inside it are only printed.
                        try {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    activity.getResources().getString(R.string.str_net_exception));
                            refreshUI(null, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgress(int errorCode) {
                        refreshUI(null, null, null);
                        Logger.debug("交通云教育_", "获取课程详情失败。");
                        // Error code 2 and any unlisted code only clear the view and show at most
                        // a toast. Code 3 also starts relogin, and code 4 also wipes the course.
                        if (2 == errorCode) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    getResources().getString(R.string.str_token_course_id_error));
                        } else if (3 == errorCode) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    getResources().getString(R.string.str_token_overdue));
                            AppUtils.handleSessionExpired(CourseParticularsActivity.this);
                        } else if (4 == errorCode) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    getResources().getString(R.string.str_course_not_exist_warning));
                            //删除该课程信息及其附属物
                            CourseDbUtils.deleteMaterials(HJApplication.getAppContext(), courseId);
                            // Materials and examines are deleted before the course row, and the
                            // downloaded files after it. Then the main screen opens and this
                            // activity finishes.
                            CourseDbUtils.deleteExamines(HJApplication.getAppContext(), courseId);
                            CourseDbUtils.deleteCourse(HJApplication.getAppContext(), courseId);

                            //删除课程文件
                            DownloadManager.deleteDir(course);
                            //返回主界面
                            Intent intent = HjMainActivity.newIntent(activity);
                            AppUtils.startActivity(activity, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        refreshUI(null, null, null);
                        Logger.debug("CourseDetailActivity", "e:" + e);
                    }

                    @Override
                    public void onResponse(Object response) {
                        Logger.debug("CourseDetailActivity", "loadCourseDetail_new ::: update");
                    }

                    @Override
                    public void onSuccess(Object object) {
                        // The response must be a CourseBundle or the cast fails.
                        courseDetail = (CourseBundle) object;
                        String ifbuy = course.ifBuy;
                        // An empty ifBuy counts as "0" here too. Only "0" takes the lists from the
                        // response, and any other value goes through syncCourseData.
                        if (TextUtils.isEmpty(ifbuy)) {
                            ifbuy = "0";
                        }
                        // 未购买课程
                        if (ifbuy.equalsIgnoreCase("0")) {
                            sections = courseDetail.knowledgePoints;
                            materials = courseDetail.materials;

                            for (PracticeBean p : courseDetail.tasks) {
                                //插入试卷到数据库
                                CourseDbUtils.savePractice(activity, p);
                                //查询数据库是否有该试卷缓存
                                List<QuestionResult> results = ExamCardDao.getInstance("")
                                        .getPracticeCardsByCourseAndPractice(course, p);
                                // A practice that already has cached cards is not downloaded
                                // again.
                                if (results != null && results.size() > 0) {
                                    continue;
                                }
                                //下载试卷到本地
                                CourseParticularsActivity.startCourseDownload(activity, "practive_bean", p, course, true);
                            }

                            // This must run after materials is assigned above, because
                            // loadExamList reads the field.
                            loadExamList();
                            // 刷新界面
                            refreshUI(materials, sections, examList);
                        } else {
                            syncCourseData();
                        }
                    }
                });
            }
        }
    }

}
