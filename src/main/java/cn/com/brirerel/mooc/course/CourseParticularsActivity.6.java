package cn.com.brirerel.mooc.course;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.audio.util.TimeFormatter;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.ExtraInfo;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.download.DownloadDisposeActivity;
import cn.com.brirerel.mooc.sync.SyncManager;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ShareUtils;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.share.BottomCommentActivity;
import cn.com.brirerel.mooc.share.BottomShareActivity;
import cn.com.brirerel.mooc.video.PlayStateCallback;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CourseParticularsActivity extends FragmentActivity {

    private Activity activity;
    private ImageView backButton2;
    private ImageView headerImage;
    private RelativeLayout imageContainer;
    private RelativeLayout downloadPanel;
    private ProgressBar downloadProgress;
    private TextView downloadSpeed;
    private ImageView downloadCancelIcon;
    private TextView headerText;
    private ImageView commentTabIcon;
    private LinearLayout chaptersLayout;

    private ImageView coverImage;  //分享
    private TextView commentTabText;
    private LinearLayout shareLayout;

    private ImageView arrowIcon;  //下载
    private TextView titleView;
    private LinearLayout bottomLayout;

    private ImageView catalogIcon;  //收藏
    private TextView catalogTabText;
    private LinearLayout catalogLayout;

    private ScreenListener courseCallback;
    private int lockMode;
    private RelativeLayout bottomBar;
    private LinearLayout assessLayout;
    private TextView assessRejectButton;
    private TextView assessPassButton;
    private LinearLayout bottomCommentBar;
    private TextView badgeView;

    private SwipeRefreshLayout refreshLayout;    //下拉刷新
    SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * 播放器与用户动作交互
     */
    private CourseMediaController playerController;

    private PlayItem currentItem;   //播放项

    private Material currentMaterial;

    private KnowledgePoint courseCatalog;
    /**
     * 目录列表
     */
    private List<KnowledgePoint> sections;
    private List<Material> materials;

    /**
     * 锁屏状态的事件
     */
    private int lockEvent;

    private Dialog approvePassDialog;   //审核通过提示
    private LinearLayout actionLayout;
    private TextView actionDescText;
    private TextView actionDoText;
    private int assessStatus;
    private TextView assessHintText;
    private AlertDialog alertDialog;
    public Course course;
    public boolean isLandscape;
    TabLayout tabLayout;

    int[] colors={android.R.color.holo_red_dark,android.R.color.holo_blue_dark,
            android.R.color.holo_orange_dark};

    public MediaPlayer mediaPlayer = null;
    private VideoView videoView;
    public float playbackSpeed;   //播放速度

    /**
     * timer的任务
     */
    TimerTask progressTask;
    /**
     * timer对象
     */
    Timer pollTimer;

    private class ProgressCountDownTimer extends CountDownTimer {
        private double progressPercent = 0;    // 进度

        /**
         * @param millisInFuture    当做倒计时总时间
         * @param countDownInterval 每次倒计时的时间间隔
         */
        public ProgressCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the bar goes back to the start and the label shows the full
            // duration again, not zero.
            seekBar.setProgress(0);
            //重置 ,onfinish时回到0
            timeText.setText(TimeFormatter.format((int) durationSeconds));
        }

        @Override
        public void onTick(long millisUntilFinished) {      //millisUntilFinished单位是毫秒
            // Dividing a long by 1000 truncates to whole seconds before the value reaches the
            // double field, so 65400 ms left becomes 65 s. The field holds remaining seconds here
            // and elapsed percent three lines later.
            progressPercent = millisUntilFinished / 1000;//秒
            timeText.setText(TimeFormatter.format((int) progressPercent));

            // Elapsed share of the total duration, scaled to 0–100 for the seek bar. With
            // durationSeconds 200 and 50 s left, (200 - 50) / 200 * 100 = 75.
            progressPercent = (durationSeconds - progressPercent) / durationSeconds;
            progressPercent *= 100;
            seekBar.setProgress((int) progressPercent);
        }

    }

    /**
     * 视频缓冲监听
     */
    private class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // The buffered percentage from the player is appended directly after the localized
            // label.
            bufferText.setText(getString(R.string.str_buffered) + percent + "%");
        }
    }

    public static class ActivityHandler extends Handler {
        /**
         * A weak reference means messages still queued after the activity is gone do not keep it
         * alive. They are dropped once the reference is cleared.
         */
        private final WeakReference<CourseParticularsActivity> activityRef;

        /**
         * The constructor is private, so only this class can create handlers bound to an activity.
         */
        private ActivityHandler(CourseParticularsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CourseParticularsActivity theActivity = activityRef.get();
            // messages with what 1000 are ignored
            if (theActivity == null || msg.what == 1000) {
                return;
            } else if (msg.what == 1086) {
                theActivity.onSeekMessage(msg);
            } else if (msg.what == 9998) {
                theActivity.onCleanup();
            } else if (msg.what == 1087) {
                theActivity.changePlaybackSpeed(msg);
            } else if (msg.what == 1002) {
                theActivity.playWithMusicService();
            } else if (msg.what == 1001) {
                theActivity.playFromIntent();
            }
        }
    }

    private void initLockScreenMonitor() {
        //检测开屏、锁屏、解锁
        this.courseCallback = new ScreenListener(getApplicationContext());
        // lockMode is 1 while the screen is off or the keyguard is still showing, and 3 once the
        // device is usable. lockEvent records the last transition: 1 for screen off, 2 for screen
        // on, 3 for unlocked.
        courseCallback.startListening(new ScreenListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {
                lockMode = 3;
                lockEvent = 3;
                Logger.error("交通云教育_视频测试__","monitorLockScreen解锁");
            }

            @Override
            public void onScreenOn() {
                // The screen can turn on while the keyguard is still up. In that case lockMode
                // stays 1 until onUserPresent reports the unlock.
                if (ScreenListener.isKeyguardLocked(CourseParticularsActivity.this)) {
                    lockMode = 1;
                } else {
                    lockMode = 3;
                }
                lockEvent = 2;
                Logger.error("交通云教育_视频测试__","monitorLockScreen开屏");
            }

            @Override
            public void onScreenOff() {
                lockMode = 1;
                lockEvent = 1;
                Logger.error("交通云教育_视频测试__","monitorLockScreen锁屏");
            }
        });
    }

    private void initDownloadViews() {
        downloadPanel = (RelativeLayout) findViewById(R.id.rl_course_particular_download);
        downloadPanel.setVisibility(View.GONE);              //下层下载窗口
        downloadProgress = (ProgressBar) findViewById(R.id.pb_course_particular_download);

        // An empty click listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the views underneath.
        downloadPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        downloadSpeed = (TextView) findViewById(R.id.tv_course_particular_speed);

        downloadCancelIcon = (ImageView) findViewById(R.id.iv_course_particular_cancel);
        downloadCancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The queue is cleared before the panel hides, so cancelling stops pending
                // downloads and does not only hide their progress.
                clearTaskQueue();   //清空任务队列
                hideDownloadPanel();
            }
        });
    }

    private void showDownloadPanel() {
        downloadPanel.setVisibility(View.VISIBLE);
    }

    private void hideDownloadPanel() {
        downloadPanel.setVisibility(View.GONE);
    }

    /**
     * Unlike hideDownloadPanel, this also drops every queued download task.
     */
    private void resetDownloadPanel() {
        clearTaskQueue();   //清空任务队列
        downloadPanel.setVisibility(View.GONE);
    }

    private void setupStatusBar() {
        Window window = this.getWindow();       //更改状态栏的颜色
        //导航栏颜色
        int colorId = getResources().getColor(android.R.color.holo_blue_light);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            ViewGroup viewGroup = ((ViewGroup) findViewById(Window.ID_ANDROID_CONTENT));
            View decorView = window.getDecorView();//获得DecorView
            View childAt = viewGroup.getChildAt(0);     //获得ContentView的第一个子view
            // Content is laid out behind the status bar. fitsSystemWindows on the first content
            // child below then pads it back down so nothing sits under the transparent bar.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            //需要设置这个才能设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);//设置透明

            //改变 NavigationBar 的颜色
            window.setNavigationBarColor(colorId);

            if (childAt != null) {
                childAt.setFitsSystemWindows(true);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //设置透明状态栏,这样才能让 ContentView 向上
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);

            //获取 ContentView 的第一个子 View
            View childAt = contentView.getChildAt(0);
            if (childAt != null) {
                childAt.setFitsSystemWindows(true);
            }

            //再添加一个 View,高度为状态栏高度
            View statusBarView = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
            statusBarView.setLayoutParams(lp);
            statusBarView.setBackgroundColor(colorId);
            // 向 ContentView 中添加假 View
            contentView.addView(statusBarView);
        }
    }

    private void initHeader() {
        imageContainer = (RelativeLayout) findViewById(R.id.rl_image_content);
        headerImage = (ImageView) findViewById(R.id.iv_course_particular_header);

        // Without a picture URL, the header keeps whatever image the layout provides.
        if (!TextUtils.isEmpty(course.coursePicture)) {
            ImageLoader.getInstance().displayImage(activity, headerImage, course.coursePicture);
        }

        backButton2 = (ImageView) findViewById(R.id.iv_img_top_back);
        backButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initVideoCallbacks() {
        try {
            /**
             * 播放器的播放暂停回调
             */
            this.playerController.setControllerCallback(new PlayStateCallback() {
                @Override
                public void onPlayStarted() {
                    //开始学习
                    try {
                        // The learning session is bound to the current material's id before it
                        // starts. Any exception, including a missing currentItem, is printed and
                        // swallowed so playback continues.
                        Logger.info("交通云教育_视频测试__",":::::::::::::materialID :::"+currentItem.materialId);
                        SyncManager.getInstanceForToken(currentItem.materialId);
                        SyncManager.startLearning();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPlayPaused() {
                    SyncManager.getInstance();
                    SyncManager.pauseLearning();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initBottomBar() {

        bottomBar = (RelativeLayout) findViewById(R.id.rl_courseparticular_bottom_share);   //底部分享,下载,收藏等

        catalogLayout = (LinearLayout) findViewById(R.id.ll_coursedetial_collection);       //收藏
        catalogIcon = (ImageView) findViewById(R.id.iv_coursedetial_collection);
        catalogTabText = (TextView) findViewById(R.id.tv_coursedetial_collection);

        bottomLayout = (LinearLayout) findViewById(R.id.ll_coursedetial_download);          //下载
        arrowIcon = (ImageView) findViewById(R.id.iv_coursedetial_download);
        titleView = (TextView) findViewById(R.id.tv_coursedetial_download);

        shareLayout = (LinearLayout) findViewById(R.id.ll_coursedetial_share);              //分享
        coverImage = (ImageView) findViewById(R.id.iv_coursedetial_share);
        commentTabText = (TextView) findViewById(R.id.tv_coursedetial_share);

        chaptersLayout = (LinearLayout) findViewById(R.id.ll_coursedetial_quiz);           //QQ答疑
        commentTabIcon = (ImageView) findViewById(R.id.iv_coursedetial_quiz);
        headerText = (TextView) findViewById(R.id.tv_coursedetial_quiz);

        //下载
        bottomLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    arrowIcon.setImageResource(R.drawable.icon_download_press);
                    titleView.setTextColor(getResources().getColor(R.color.colorBlue));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    arrowIcon.setImageResource(R.drawable.icon_download);
                    titleView.setTextColor(activity.getResources().getColor(R.color.colorTabTextGrey));

                    String ifBuy = course.ifBuy;
                    // A missing or empty ifBuy counts as not bought. Only "1", in any case, opens
                    // the download screen.
                    if (TextUtils.isEmpty(ifBuy)) {
                        ifBuy = "0";
                    }
                    if (ifBuy.equalsIgnoreCase("1")) {
                        int[] location = new int[2];
                        // The tab bar's on-screen y position is passed to the download screen as
                        // its offset.
                        tabLayout.getLocationOnScreen(location);
                        int offset = location[1];
                        Intent intent = DownloadDisposeActivity.createIntent(activity, offset, course,(ArrayList)materials);
                        if (AppUtils.canStartActivity(activity, intent, false)) {
                            AppUtils.startActivity(activity, intent);
                            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                        } else {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_cant_start_activity));
                        }
                    } else {
                        // For a course that is not bought, the action bar is hidden and then shown
                        // again with animation instead of opening downloads.
                        AppUtils.setActionItem(actionLayout, 0, 0, 0, false);
                        AppUtils.setActionItem(actionLayout, 1, 0, 0, true);
                    }
                }
                return true;
            }
        });

        //分享
        shareLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    coverImage.setImageResource(R.drawable.icon_share_press);
                    commentTabText.setTextColor(getResources().getColor(R.color.colorBlue));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    coverImage.setImageResource(R.drawable.icon_share);
                    commentTabText.setTextColor(activity.getResources().getColor(R.color.colorTabTextGrey));
                    // The share sheet opens only when isLandscape is set. Otherwise releasing the
                    // button only restores its normal look.
                    if (isLandscape) {
                        ExtraInfo extraInfo = ShareUtils.createShareBean(activity,
                                course.courseName,
                                course.summary,
                                course.shareUrl,
                                course.coursePicture);
                        Intent intent = BottomShareActivity.newIntent(activity, extraInfo);
                        if (AppUtils.canStartActivity(activity, intent, false)) {
                            AppUtils.startActivity(activity, intent);
                            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                        } else {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_cant_start_activity));
                        }
                    }
                }
                return true;
            }
        });

        chaptersLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    commentTabIcon.setImageResource(R.drawable.icon_quiz_press);
                    headerText.setTextColor(getResources().getColor(R.color.colorBlue));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    commentTabIcon.setImageResource(R.drawable.icon_quiz);
                    headerText.setTextColor(activity.getResources().getColor(R.color.colorTabTextGrey));
                    String qq = course.teacherQq;
                    // With no teacher QQ on the course, a fixed fallback number is used.
                    if (TextUtils.isEmpty(qq)) {
                        AppUtils.openQQ(CourseParticularsActivity.this, "1000000001");
                    } else {
                        AppUtils.openQQ(CourseParticularsActivity.this, qq);
                    }
                }
                return true;
            }
        });

        //收藏
        catalogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCollect();
            }
        });

        updateCollectIcon();

        //=================底部按钮===============================
        actionLayout = (LinearLayout) findViewById(R.id.ll_coursedetaill_action);
        actionDescText = (TextView) findViewById(R.id.tv_coursedetaill_action_desc);
        actionDoText = (TextView) findViewById(R.id.tv_coursedetaill_action_do);

        //========审核
        assessLayout = (LinearLayout) findViewById(R.id.ll_courseparticular_bottom_assess);         //审核拒绝通过
        assessRejectButton = (TextView) findViewById(R.id.tv_courseparticular_bottom_assess_reject);    //拒绝
        assessPassButton = (TextView) findViewById(R.id.tv_courseparticular_bottom_assess_pass);      //通过
        assessHintText = (TextView) findViewById(R.id.tv_courseparticular_bottom_assess_note);      //审核提示
        assessRejectButton.setOnClickListener(new View.OnClickListener() {      //拒绝操作
            @Override
            public void onClick(View v) {
                try {
                    final View view = LayoutInflater.from(activity).inflate(R.layout.layout_assess_reject, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setView(view);
                    //审核意见
                    final EditText reasonInput = (EditText) view.findViewById(R.id.editTextDialogReasonInput);
                    final String courseId = course.courseId;
                    final CacheManager cache = CacheManager.getInstance(HJApplication.getAppContext());
                    String noteKey = "course_assess_note_" + course.courseId;
                    // Any note saved under this course's id is prefilled, so a reviewer can pick
                    // up an earlier draft.
                    String cacheNote = cache.getString(noteKey);
                    reasonInput.setText(cacheNote);     //缓存的审核意见
                    final TextView cancelButton = (TextView) view.findViewById(R.id.tv_assess_reject_cancel);
                    final TextView submitButton = (TextView) view.findViewById(R.id.tv_assess_reject_submit);
                    builder.setCancelable(true);

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                        }
                    });
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            String noteText = reasonInput.getText().toString().trim();
                            if (TextUtils.isEmpty(noteText)) {
                                // An empty note is replaced with a default rejection text.
                                noteText = "驳回审批。";
                            }
                            // Over 120 characters, the note is cut to its first 119 characters. A
                            // 150-character note is sent as 119.
                            if (noteText.length() > 120) {
                                noteText = noteText.substring(0, 119);
                            }
                            quitCourse(noteText);
                        }
                    });
                    // The cancel and submit handlers above read the alertDialog field. It is
                    // assigned here, before show, so it is set by the time either button can be
                    // clicked.
                    alertDialog = builder.create();
                    reasonInput.setFocusable(true);
                    reasonInput.setFocusableInTouchMode(true);
                    reasonInput.requestFocus();

                    // The keyboard is requested 200 ms later on a timer thread so the dialog has
                    // time to appear and take focus first.
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            AppUtils.showKeyboard(activity, reasonInput);
                        }
                    }, 200);
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        assessPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The confirm and cancel handlers dismiss through approvePassDialog. It holds
                    // this call's return value before any button can be pressed.
                    approvePassDialog = DialogUtils.showAlertText(CourseParticularsActivity.this, null, R.drawable.popup_icon_hint,
                            getString(R.string.str_approve_pass_inquire),
                            getString(R.string.str_pass), getString(R.string.str_no), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    approvePassDialog.dismiss();
                                    approveCourse();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    approvePassDialog.dismiss();
                                }
                            }, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        assessHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAssessNote();
            }
        });


        //=========学生评论==========
        bottomCommentBar = (LinearLayout) findViewById(R.id.ll_courseparticular_bottom_comment);
        badgeView = (TextView) findViewById(R.id.tv_courseparticular_bottom_comment);
        badgeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = BottomCommentActivity.newIntent(activity, course);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    // The comment screen is started for a result with request code 300.
                    startActivityForResult(intent, 300);
                    activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_cant_start_activity));
                }

            }
        });

        // 199 shows the normal share/download bar with comments. 200 shows only the approve and
        // reject buttons. Any other value leaves the layout's own visibility. INVISIBLE keeps the
        // hidden bars' space, so the layout does not shift.
        if (assessStatus == 199) {
            bottomBar.setVisibility(View.VISIBLE);
            assessLayout.setVisibility(View.INVISIBLE);
            bottomCommentBar.setVisibility(View.VISIBLE);
        } else if(assessStatus == 200){
            bottomBar.setVisibility(View.INVISIBLE);
            assessLayout.setVisibility(View.VISIBLE);
            bottomCommentBar.setVisibility(View.INVISIBLE);
        }
    }

}
