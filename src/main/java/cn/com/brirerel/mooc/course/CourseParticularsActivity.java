package cn.com.brirerel.mooc.course;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.HeadsetListener;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.audio.framework.MusicService;
import cn.com.brirerel.mooc.audio.util.AudioLifecycle;
import cn.com.brirerel.mooc.audio.util.TimeFormatter;
import cn.com.brirerel.mooc.course.CourseCommand.CommandType;
import cn.com.brirerel.mooc.curriculumassess.CurriculumAssessInputActivity;
import cn.com.brirerel.mooc.deprected_package.MerchantPageFragment;
import cn.com.brirerel.mooc.download.DownloadDisposeActivity;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.download.library.db.DownloadInfo;
import cn.com.brirerel.mooc.event.TaskEvent;
import cn.com.brirerel.mooc.event.UpdateEvent;
import cn.com.brirerel.mooc.event.VideoEvent;
import cn.com.brirerel.mooc.exam.ExamActivity;
import cn.com.brirerel.mooc.exam.ExamineDetailActivity;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.imagebrowser.ImageBrowserActivity;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.media.SystemEventReceiver;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.main_update.adapter.ChapterAdapter;
import cn.com.brirerel.mooc.main_update.detail.CatalogCourseFragment;
import cn.com.brirerel.mooc.main_update.detail.ExerciseListFragment;
import cn.com.brirerel.mooc.main_update.detail.PracticeExamFragment;
import cn.com.brirerel.mooc.main_update.detail.ResourceListFragment;
import cn.com.brirerel.mooc.model.Account;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseBundle;
import cn.com.brirerel.mooc.model.ExtraInfo;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.MaterialTypes.MaterialType;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.reader_deserted.WebViewActivity;
import cn.com.brirerel.mooc.reader_deserted.util.ContainerHolder;
import cn.com.brirerel.mooc.scheduler.TaskScheduler;
import cn.com.brirerel.mooc.service.CourseDownloadService;
import cn.com.brirerel.mooc.share.BottomCommentActivity;
import cn.com.brirerel.mooc.share.BottomShareActivity;
import cn.com.brirerel.mooc.share.LabsCenterActivity;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.sync.MaterialSyncRecord;
import cn.com.brirerel.mooc.sync.SyncManager;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.FileCrypto;
import cn.com.brirerel.mooc.util.FileMd5Checker;
import cn.com.brirerel.mooc.util.FileUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ShareUtils;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.mooc.video.PlayStateCallback;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.FileCallback;

import com.analytics.agent.AnalyticsAgent;
import com.squareup.leakcanary.RefWatcher;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.EPub3;

/**
 * 课程详情界面: the course header, its catalogue, details and comments tabs, the in-page video
 * and audio players, and the study, buy, join, download, share, collect and review actions.
 * Delayed work reaches it through ActivityHandler.
 */
public class CourseParticularsActivity extends FragmentActivity {

    /**
     * MSG_PLAY makes playFromIntent run on the main looper after sendPlayList has written the play
     * list, URL and material into this activity's own intent, so the handler reads them back from
     * getIntent() rather than from the message.
     */
    private static final int MSG_PLAY = 1001;
    /**
     * Sent by sendPlayUrl; the handler answers with playWithMusicService, which reads the same
     * intent extras as MSG_PLAY but hands the list to the audio service instead of the video view.
     */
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
    /**
     * The message's obj must be a boxed Long position in milliseconds, because onSeekMessage casts
     * it with (Long). PreparedListener, InfoListener, resumePlayback and dismissTask post it, the
     * first three with a 100 ms delay so the player has settled before the seek.
     */
    private static final int MSG_SEEK = 1086;

    /**
     * The same object as this, set first thing in onCreate; the anonymous listeners and server
     * callbacks use it as their Context and as the activity to start screens from.
     */
    private Activity activity;
    /**
     * Read from the MOOC_BUNDLE_BEAN extra. readIntentData closes the screen when it is null or
     * has no courseId, so the rest of the code dereferences it freely. Its ifBuy value "1" selects
     * the bought-course paths, and the database copy's ifBuy replaces it whenever that is
     * non-empty.
     */
    public Course course;

    // ---- player ----
    /** The speed label over the video. */
    public TextView titleText;
    /** Shown with the player controller, hidden with it. */
    public ImageView favoriteIcon;
    /** The back button over the video. */
    public ImageView fullscreenIcon;
    /**
     * The replay button over the video. CompletionListener shows it after the last item ends; a
     * tap replays the item at the controller's touchState and hides it again.
     */
    private Button nextButton2;
    /**
     * The Vitamio view that plays video items; initVideoViews attaches all the player listeners
     * declared below to it.
     */
    private VideoView videoView;
    /**
     * Assigned in PreparedListener each time a video is prepared, and null until then. Speed
     * changes from the speed label and from changePlaybackSpeed are applied to this instance.
     */
    public MediaPlayer mediaPlayer = null;
    /**
     * Built in initVideoViews around the shared playList. Its public touchState field is the index
     * of the item being shown and is what every listener reads to find the current item. onDestroy
     * sets it to null at the end, and tests it for null at the start to recognise a screen that
     * closed before setup.
     */
    private CourseMediaController playerController;
    /**
     * Parent of the video view. applyVideoLayout gives it a 16:9 height or the whole screen, and
     * toggleFullscreen makes it fill its parent.
     */
    private RelativeLayout videoContainer;
    /**
     * Buffer percentage label; InfoListener shows it together with the rate label and the spinner
     * when buffering starts and hides all three when buffering ends.
     */
    private TextView bufferText;
    private TextView downloadSpeedText;
    private ProgressBar loadingBar;
    /**
     * The same list instance is handed to playerController, so filling it here changes what the
     * controller sees. playFromIntent and playWithMusicService copy the intent's play_url_list
     * into it only while it is empty; later calls keep the first list.
     */
    private List<PlayItem> playList = new ArrayList<>();
    /**
     * The item whose position is saved. playVideo sets it to the item at touchState after
     * starting; pauseVideo and PlayProgressReceiver write progress for it only when its type is 2.
     */
    private PlayItem currentItem;
    /**
     * Index of the item whose URL matched the requested one in playFromIntent, copied into
     * touchState before the first play; PreparedListener also sets it to touchState after each
     * prepare.
     */
    public int currentIndex;
    /**
     * Last known position in milliseconds. pauseVideo, handlePause and PlayProgressReceiver record
     * it, and after onRestart it is the target of the one-time MSG_SEEK guarded by hasLoaded.
     */
    private long playPosition;
    /**
     * Where the item being started resumes (from its sync record); 0 nothing to resume, -1 the
     * seek is already sent.
     */
    private long duration;
    /**
     * Video playback speed. initVideoParams starts it at 1.0, the speed label cycles it,
     * changePlaybackSpeed moves it within 0.5 to 2.0, and PreparedListener applies it to every
     * newly prepared video, so a chosen speed carries over to the next item.
     */
    public float playbackSpeed;
    // 是否处于全屏播放状态
    private boolean autoPlay;
    /**
     * Set by systemDialogReceiver when the system dialogs close with reason "homekey", and cleared
     * in onRestart. While true, handlePause only records the position and play state instead of
     * pausing.
     */
    private boolean isHomeKeyPressed = false;
    /**
     * Raised in onRestart. Whichever of resumePlayback, PreparedListener or the buffering-end case
     * of InfoListener sees it first posts MSG_SEEK to playPosition and lowers it, so the return
     * seek is sent once per return.
     */
    private boolean hasLoaded = false;
    // 101: controls shown, 100: controls hidden
    public int defaultRequestCode = 101;
    public boolean isActive;
    public boolean isFullScreen;
    /**
     * The URL asked for by the last play request, from the play_url extra; playFromIntent replaces
     * it with the matching play item's URL.
     */
    private String currentUrl;
    /**
     * Non-null only while registered, which keeps registerProgressReceiver and
     * unregisterProgressReceiver from registering or unregistering twice.
     */
    private PlayProgressReceiver playProgressReceiver;
    /**
     * Drives sendProgressBroadcast every 2000 ms from startProgressTimer until stopProgressTimer
     * cancels it in onDestroy.
     */
    Timer pollTimer;
    TimerTask progressTask;
    TimerTask timerTask;
    /**
     * Built in initHandlers and scheduled by playVideo when the item has a resume point, as a
     * fallback seek for a player that has not reported a buffering end; onDestroy cancels it.
     */
    private Runnable dismissTask;
    /**
     * Built in initHandlers and scheduled in onCreate only when Vitamio is not yet initialized;
     * onDestroy cancels it.
     */
    private Runnable refreshProgress;
    /**
     * The mobile-network confirmation shown by playVideo when the item has no local copy and the
     * device is not on Wi-Fi; both its buttons dismiss it.
     */
    private Dialog errorDialog;

    // ---- audio ----
    private RelativeLayout audioLayout;
    private ImageView nextButton;
    private ImageView prevButton;
    /**
     * The play button of the audio panel (id music_play); refreshPlayState swaps its image with
     * the service's play state.
     */
    private ImageView forwardIcon;
    /**
     * Audio panel artwork, loaded from course.coursePicture and resized to a 16:9 height by
     * fitVideoHeight once the layout is ready.
     */
    private ImageView audioHeaderImage;
    private ImageView backButton;
    /**
     * Audio speed button, visible only from API 23; it shows the audio speed such as "1.5X".
     */
    private TextView speedText;
    private TextView totalTimeText;
    /**
     * Remaining time of the audio item, counted down once a second by ProgressCountDownTimer.
     */
    private TextView timeText;
    /**
     * Elapsed share of the audio item from 0 to 100. Only drags by the user are broadcast to the
     * service, so the timer's own setProgress calls are not echoed back.
     */
    private SeekBar seekBar;
    /**
     * Broadcast intent with action "activity.to.musicservice", recreated in each onStart. Extras
     * put on it stay on it, so every later send also carries the last musictype, speedvalue or
     * progressvalue unless one is removed first.
     */
    private Intent controlIntent;
    /**
     * Broadcast intent with action "mainActivity.To.MusicService"; its mIntent extra carries the
     * play-list index the service should start.
     */
    private Intent lastIntent;
    ControlClickListener clickListener;
    /**
     * Listens for "service.to.musicactivity"; registered in onCreate and unregistered in
     * onDestroy.
     */
    private MediaMessageReceiver musicReceiver;
    /**
     * The PlayItem carried in the model extra of the service's last message; its duration feeds
     * the timer and its totalTime the total time label.
     */
    private PlayItem pendingItem;
    /** The service's "isplay": true while the service plays. */
    private boolean servicePlaying;
    /**
     * Recreated for every service message and started or cancelled by refreshPlayState.
     */
    private ProgressCountDownTimer countDownTimer;
    /**
     * Remaining milliseconds from the service's nowtime extra; only messages that are not new-item
     * messages update it.
     */
    private int nowTime;
    /**
     * Length of the audio item in seconds, from pendingItem.duration; the timer's percentage is
     * taken against it.
     */
    private double durationSeconds;
    /**
     * playId of the last item reported by the service.
     */
    private String lastKey = null;
    /**
     * Audio playback speed sent to the service as speedvalue; starts at 1.0 in initVideoParams and
     * cycles on each tap of speedText.
     */
    public float speed;
    /**
     * MOOC_BUNDLE_START_FLAG, default 101; readIntentData turns 100 and 102 to 107 into a queued
     * command, and 101 queues nothing.
     */
    private int startFlag;

    // ---- header, tabs ----
    private RelativeLayout imageContainer;
    private ImageView headerImage;
    private ImageView backButton2;
    /**
     * The area under the video holding the tabs and pager; showControls shows it and hideControls
     * removes it.
     */
    private RelativeLayout tabContainerLayout;
    /**
     * Its length is the page count handed to ChapterAdapter, and its titles label the tabs.
     */
    private String[] tabTitles = {"目录", "详情", "评价"};
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Null until the first initViewPager; initData uses that null to choose between building the
     * pager and refreshing it.
     */
    private ChapterAdapter chapterAdapter;
    private SwipeRefreshLayout refreshLayout;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Built in initHandlers; initTabs attaches it and also calls it directly to start the first
     * load.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener;
    /**
     * Spinner colours of the pull-to-refresh layout.
     */
    int[] refreshColors = {android.R.color.holo_red_dark, android.R.color.holo_blue_dark, android.R.color.holo_orange_dark};
    int[] colors = {android.R.color.holo_red_dark, android.R.color.holo_blue_dark, android.R.color.holo_orange_dark};
    /**
     * The PracticeExamFragment of page 1, replaced each time the adapter asks for that page;
     * initData pushes the stored practices into it.
     */
    private Fragment catalogFragment = null;
    private Fragment detailFragment = null;
    private Fragment commentFragment = null;
    /**
     * The ResourceListFragment of page 2, created once; a RESULT_OK from the comments screen
     * (request 300) reloads it.
     */
    private Fragment currentFragment = null;
    /**
     * The ExerciseListFragment of page 3, created once and kept.
     */
    private Fragment chapterFragment = null;
    /**
     * The CatalogCourseFragment of page 0, replaced each time the adapter asks for that page;
     * updateSelection highlights the playing material in it and fragmentListenerA reads its rows.
     */
    private Fragment chapterFragment2 = null;
    /**
     * Taps on the exercise rows of page 3.
     */
    private OnItemClickListener catalogClickListener;
    /**
     * Taps on the practice rows of page 1.
     */
    private OnItemClickListener fragmentListenerC;
    /**
     * Taps on the catalogue rows of page 0.
     */
    private OnItemClickListener fragmentListenerA;
    private LinearLayout contentLayout;
    private LinearLayout infoLayout;
    private LinearLayout mainLayout;
    private ImageView coverImage;
    private TextView successText;
    private LinearLayout headerLayout;
    /**
     * Label of the quiz button in the bottom bar.
     */
    public TextView headerText;
    private LinearLayout toolLayout;
    private ImageView toolImage;
    private TextView courseTitleText;
    private LinearLayout catalogTabLayout;
    private ImageView catalogTabIcon;
    /**
     * Label of the collect button in the bottom bar.
     */
    private TextView catalogTabText;
    private LinearLayout commentTabLayout;
    /**
     * Icon of the quiz button.
     */
    private ImageView commentTabIcon;
    /**
     * Label of the share button.
     */
    private TextView commentTabText;
    /**
     * Label of the download button.
     */
    private TextView titleView;
    /**
     * 1 shows the cover image, 2 the video and 3 the audio panel; onActivityResult reapplies the
     * orientation lock for it after the write-settings retry (request 204).
     */
    private int displayMode = 1;

    // ---- course data ----
    private CourseBundle courseDetail;
    /**
     * The course's materials, taken from the server bundle for a course not bought and from the
     * database otherwise, through initData.
     */
    private List<Material> materials;
    /**
     * Knowledge points that carry exams, from the server bundle or the database.
     */
    private List<KnowledgePoint> sections;
    /**
     * Practices found for the materials' knowledge points; loadExamList clears and refills this
     * same list object.
     */
    private List<PracticeBean> examList;
    /**
     * The material most recently opened. Download events are matched against its downloadUrl, and
     * the write-settings result (request 202) reopens it.
     */
    private Material currentMaterial;
    private KnowledgePoint courseCatalog;
    /**
     * MOOC_BUNDLE_ACTION, default 199. 199 shows the normal bottom bars and 200 the reviewer's
     * pass and reject bar; it is also passed to every access check in AppUtils.
     */
    private int assessStatus;
    /**
     * Loading dialog of loadCourseDetail; cancelling it cancels the requests, and MSG_CLEANUP
     * dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Buy or join confirmation dialog; its buttons dismiss it before acting.
     */
    private Dialog loadingDialog;
    /**
     * Write-settings permission dialog; its buttons dismiss it before acting.
     */
    private Dialog loginDialog;

    // ---- action bar, bottom bar ----
    /**
     * action bar,包括课程头部。
     */
    private LinearLayout portraitLayout;
    /**
     * The main action button. Its tag string records what a tap does: course_start_study,
     * course_start_study_continue, course_start_buy, course_start_addin, course_start_come or
     * course_start_gone. For continue, the material to reopen is stored under
     * R.id.coursedetail_material_continue.
     */
    private LinearLayout actionLayout;
    /**
     * Second line of the action button: the last study time or the price in points.
     */
    private TextView actionDescText;
    /**
     * First line of the action button: start, continue time, buy, join, coming soon or expired.
     */
    private TextView actionDoText;
    /**
     * The comment entry of the bottom comment bar; visible only for a bought course, and a tap
     * opens BottomCommentActivity for result 300.
     */
    private TextView badgeView;
    /**
     * Hidden when the third tab is selected or left while in review mode (assessStatus 200).
     */
    private LinearLayout bottomActionLayout;
    /**
     * Bar with the collect, download, share and quiz buttons; shown for assessStatus 199 and
     * hidden when entering full screen.
     */
    private RelativeLayout bottomBar;
    private LinearLayout bottomLayout;
    private LinearLayout footerLayout;
    /**
     * Holds the comment entry; shown for 199 and hidden for 200.
     */
    private LinearLayout bottomCommentBar;
    /**
     * Reviewer bar with reject, pass and note; shown only for assessStatus 200.
     */
    private LinearLayout assessLayout;
    private TextView assessRejectButton;
    private TextView assessPassButton;
    private TextView assessHintText;
    /**
     * Quiz button of the bottom bar.
     */
    private LinearLayout chaptersLayout;
    /**
     * Share button of the bottom bar.
     */
    private LinearLayout shareLayout;
    /**
     * Download icon, swapped for its pressed image while touched.
     */
    private ImageView arrowIcon;
    /**
     * Collect icon, lit when course.ifCollect is "1".
     */
    private ImageView catalogIcon;
    /**
     * Collect button of the bottom bar.
     */
    private LinearLayout catalogLayout;
    /**
     * Hidden by the CommandSecret start command.
     */
    private LinearLayout lockLayout;
    private Dialog approvePassDialog;   //审核通过提示
    /**
     * Reject dialog built by the reject button; its cancel and submit buttons dismiss it.
     */
    private AlertDialog alertDialog;
    /** False for a course opened by its secret (107): no action bar, no share bar, no sharing. */
    public boolean isLandscape = true;

    // ---- downloads ----
    private RelativeLayout downloadPanel;
    /**
     * Percentage of the download whose task id matches the current material's folder name.
     */
    private ProgressBar downloadProgress;
    /**
     * Speed of the latest download progress event, whichever task it belongs to.
     */
    private TextView downloadSpeed;
    /**
     * Cancels the panel: clears the queued commands and hides it.
     */
    private ImageView downloadCancelIcon;
    /**
     * Fetched from DownLoadService on each MSG_CLEANUP, so it is null until the first load has
     * finished; openEpub adds its task to it 200 ms after showing the panel.
     */
    private DownloadManager downloadHelper;
    /**
     * Start and download commands waiting for the course data. A PriorityBlockingQueue hands them
     * out by CourseCommand's ordering, not by arrival. execPendingCommands drains it on
     * MSG_CLEANUP, and onPause and the cancel icon clear it.
     */
    private PriorityBlockingQueue<CourseCommand> commandQueue = new PriorityBlockingQueue<CourseCommand>();

    // ---- device ----
    public ActivityHandler handler;
    /**
     * Receives time, battery and headset broadcasts and updates the controller's battery views;
     * built in onCreate and registered by registerSystemReceiver.
     */
    private SystemEventReceiver systemEventReceiver;
    /**
     * Headset callback handed to systemEventReceiver; pulling the headset out pauses the video.
     */
    private HeadsetListener playerListener;
    /**
     * Watches ACTION_CLOSE_SYSTEM_DIALOGS for the home key; registered at the end of onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver systemDialogReceiver;
    /**
     * Screen on, off and unlock listener; it updates lockMode and lockEvent and stops in
     * onDestroy.
     */
    private ScreenListener courseCallback;
    /**
     * Used by onPause to ask whether the screen is on.
     */
    private PowerManager powerManager;
    /**
     * Starts true and is refreshed by checkWriteSettings on API 23 and above. False blocks the
     * auto-rotate writes and the opening of PDF, EPUB and online documents, and shows a permission
     * dialog instead.
     */
    private boolean canWriteSettings = true;
    /**
     * ACCELEROMETER_ROTATION as read in onCreate (0 when absent); onDestroy writes it back.
     */
    int originalRotation;
    /**
     * 1 after the screen goes off or lights while locked, 3 when it lights unlocked or the user
     * unlocks; onPause on a device with a secure lock pauses only at 3.
     */
    private int lockMode;
    /**
     * 1 screen off, 2 screen on, 3 user present; onPause on a device without a secure lock pauses
     * only at 2 or 3.
     */
    private int lockEvent;


    /**
     * Main-thread handler that holds the activity only through a WeakReference, so messages still
     * queued do not keep a finished screen alive; once the activity has been collected they are
     * dropped.
     */
    public static class ActivityHandler extends Handler {
        private final WeakReference<CourseParticularsActivity> activityRef;

        /**
         * Private, so only the activity creates it, in initHandlers.
         */
        private ActivityHandler(CourseParticularsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A collected activity drops every message. MSG_PROGRESS is dropped as well, since no
            // branch handles it.
            CourseParticularsActivity activity = activityRef.get();
            if (activity == null || msg.what == MSG_PROGRESS) {
                return;
            }

            // Each remaining code maps to one activity method, all run on the main thread; unknown
            // codes fall through and are ignored.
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
     * Receives the broadcast that sendProgressBroadcast fires every 2000 ms and, while a video is
     * playing, saves the current position, so the stored position lags playback by about one
     * period at most.
     */
    public class PlayProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing is saved when the action differs (compared ignoring case) or the video is
            // paused or stopped.
            if ("cn.com.brirerel.mooc.playprogress".equalsIgnoreCase(intent.getAction())
                    && videoView != null && videoView.isPlaying()) {

                // Milliseconds from the start of the item; also kept in playPosition for the
                // return seek after onRestart.
                playPosition = videoView.getCurrentPosition();

                // 仅对类型为 2 的条目保存视频进度
                if (currentItem != null && currentItem.type == 2) {
                    currentItem.setPosition(playPosition);
                    // Progress rows are keyed by the MEDIA type code, the material id and the
                    // item's URL.
                    String materialTypeCode = MaterialTypes.toCode(MaterialType.MEDIA);

                    CourseDbUtils.saveVideoProgress(
                            HJApplication.getAppContext(),
                            materialTypeCode,
                            currentItem.materialId,
                            currentItem.position,
                            currentItem.url);
                }
            }
        }
    }


    /**
     * Counts down the remaining audio time once a second and turns it into the seek bar's elapsed
     * percentage; initCountDownTimer builds it, and only refreshPlayState starts it, while the
     * service plays.
     */
    private class ProgressCountDownTimer extends CountDownTimer {

        /**
         * Holds the remaining seconds first and then the elapsed percentage within each tick.
         */
        private double progress = 0.0;

        public ProgressCountDownTimer(long millisInFuture,
                long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * At the end the bar returns to 0 and the time label shows the full length.
         */
        @Override
        public void onFinish() {
            seekBar.setProgress(0);
            timeText.setText(TimeFormatter.format((int) durationSeconds));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left: 150999 ms becomes 150 through long division before the widening
            // to double.
            progress = millisUntilFinished / 1000L;
            timeText.setText(TimeFormatter.format((int) progress));
            // Elapsed percentage: with durationSeconds 200 and 150 seconds left, (200 − 150) / 200
            // × 100 = 25, so the bar sits at 25.
            progress = (durationSeconds - progress) / durationSeconds * 100.0;
            seekBar.setProgress((int) progress);
        }
    }

    /**
     * Shows the buffered percentage reported by the player after the str_buffered text.
     */
    private class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
        @Override
        public void onBufferingUpdate(MediaPlayer paramMediaPlayer, int paramInt) {
            bufferText.setText(getString(R.string.str_buffered) + paramInt + "%");
        }
    }

    /**
     * After a seek finishes the player is restarted unless it is still buffering; in that case
     * InfoListener's buffering-end case starts it.
     */
    private class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
        @Override
        public void onSeekComplete(MediaPlayer paramMediaPlayer) {
            if (!paramMediaPlayer.isBuffering()) {
                paramMediaPlayer.start();
                playerController.playPauseButton.setImageResource(R.drawable.icon_stop_selector);
            }
        }
    }

    /**
     * 控制代码
     *
     */
    private class ControlClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The three transport buttons write their code into musictype (40004 previous, 40002
            // play, 40003 next) and broadcast the shared control intent.
            switch (view.getId()) {
            case R.id.music_prev:
                controlIntent.putExtra("musictype", 40004);
                sendBroadcast(controlIntent);
                break;
            case R.id.music_play:
                controlIntent.putExtra("musictype", 40002);
                sendBroadcast(controlIntent);
                break;
            case R.id.music_next:
                controlIntent.putExtra("musictype", 40003);
                sendBroadcast(controlIntent);
                break;
            case R.id.tv_audio_speed:
                // Float comparison with a 1e-6 tolerance; any value outside the cycle, such as
                // 0.75, falls back to 1.0.
                if (Math.abs(speed - 1.0f) <= 1e-06) {
                    speed = 1.5f;
                } else if (Math.abs(speed - 1.5f) <= 1e-06) {
                    speed = 2.0f;
                } else if (Math.abs(speed - 2.0f) <= 1e-06) {
                    speed = 0.5f;
                } else if (Math.abs(speed - 0.5f) <= 1e-06) {
                    speed = 1.0f;
                } else {
                    speed = 1.0f;
                }
                // Float.toString gives labels like "1.5X" and "2.0X".
                speedText.setText(speed + "X");
                // The shared intent still holds the last command, which must not be sent again.
                controlIntent.removeExtra("musictype");
                // The speedvalue extra stays on the shared intent and rides along with later
                // button and seek broadcasts.
                controlIntent.putExtra("speedvalue", speed);
                sendBroadcast(controlIntent);
                break;
            }
        }
    }

    /**
     * Runs every time a path set on the video view finishes preparing, for the first item and for
     * each switch.
     */
    private class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Kept so the speed label and changePlaybackSpeed can reach the player.
            mediaPlayer = mp;

            // Applies the chosen speed to the new item, so a speed picked earlier carries over.
            mediaPlayer.setPlaybackSpeed(playbackSpeed);

            try {
                // Puts the current item's title into the controller.
                updateVideoName(playerController.touchState);
                // Return seek after onRestart when resumePlayback found the video not yet
                // prepared; the 100 ms delay lets the player settle first.
                if (hasLoaded) {
                    Logger.debug("\u4ea4\u901a\u4e91\u6559\u80b2_\u89c6\u9891\u6d4b\u8bd5__","tempPosition23:"+playPosition);
                    Message msg = Message.obtain();
                    msg.obj = playPosition;
                    msg.what = MSG_SEEK;
                    handler.sendMessageDelayed(msg, 100);
                    hasLoaded = false;
                }
                // A resume point equal to the whole length means the item was watched to its end,
                // so it is cleared and playback starts from the beginning; a stored 300000 against
                // a length of 300000 ms gives 0.
                if (duration == videoView.getDuration()) {
                    duration = 0;
                }
                mp.setBufferSize(616448L);
                // Stores the real length in the play-list item and makes currentIndex follow
                // touchState.
                playList.get(playerController.touchState).duration = videoView.getDuration();
                currentIndex = playerController.touchState;

                // In landscape, a video taller than wide gets a full-screen click now and a second
                // one posted 100 ms later, after the first has changed the layout.
                if(AppUtils.isLandscape(activity)) {
                    if(playerController.isVideoPortrait()) {
                        playerController.fullScreenButton.performClick();
                        videoView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playerController.fullScreenButton.performClick();
                            }
                        }, 100);
                    }
                } else if(autoPlay) {
                    if (!playerController.isVideoPortrait()) {
                        refreshFullscreen();
                        videoView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playerController.fullScreenButton.performClick();
                            }
                        }, 100);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private class InfoListener implements MediaPlayer.OnInfoListener {
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            switch (what) {
            // Buffering start pauses the player and shows the indicators; extra carries the
            // download rate in kb/s.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                bufferText.setVisibility(View.VISIBLE);
                downloadSpeedText.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.VISIBLE);
                downloadSpeedText.setText(getString(R.string.str_downloading_speed) + extra + "kb/s");
                mp.pause();
                break;
            case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                // Rate updates refresh the label only.
                downloadSpeedText.setText(getString(R.string.str_downloading_speed) + extra + "kb/s");
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                bufferText.setVisibility(View.GONE);
                downloadSpeedText.setVisibility(View.GONE);
                loadingBar.setVisibility(View.GONE);
                // At buffering end at most one seek is sent: the return seek to playPosition after
                // onRestart, or else the resume point held in duration, which is then set to -1 so
                // it is never sent twice. With duration 45000 the player goes to 45000 ms and
                // duration becomes -1.
                if(hasLoaded) {
                    Logger.debug("\u4ea4\u901a\u4e91\u6559\u80b2_\u89c6\u9891\u6d4b\u8bd5__"," tempPosition22:"+playPosition);
                    Message msg = Message.obtain();
                    msg.obj = playPosition;
                    msg.what = MSG_SEEK;
                    handler.sendMessageDelayed(msg, 100);
                    hasLoaded = false;
                }else if(duration != 0 && duration != -1) {
                    Message msg = Message.obtain();
                    msg.obj = duration;
                    msg.what = MSG_SEEK;
                    handler.sendMessageDelayed(msg, 100);
                    duration = -1;
                }
                // Start after the seek when no resume point is still marked; the start below runs
                // in every case as well.
                if(duration != -1) {
                    if(!mp.isPlaying()) {
                        mp.start();
                        playerController.playPauseButton.setImageResource(R.drawable.icon_stop_selector);
                    }
                }

                mp.start();
                playerController.playPauseButton.setImageResource(R.drawable.icon_stop_selector);
                break;
            }
            // false leaves the info event to the player's default handling as well.
            return false;
        }
    }

    /**
     * Runs when an item finishes: it saves the item's progress, re-encrypts the head of its local
     * file, then moves touchState to the next video, stopping at an audio item or the end of the
     * list.
     */
    private class CompletionListener implements MediaPlayer.OnCompletionListener {
        CompletionListener(final Context ctx) {
            context = ctx;
        }

        @Override
        public void onCompletion(MediaPlayer player) {

            // The finished item is the one at touchState.
            PlayItem item = playList.get(playerController.touchState);

            // Position and length go into the item in memory; the database write follows below.
            saveProgress(item, videoView.getCurrentPosition(), videoView.getDuration());


            try {
                String path = AppUtils.getLocalPath(item);
                File file = new File(path);
                // Only an existing file without the crypto marker is encrypted, so a file is not
                // encrypted twice; playVideo decrypts it again before the next play.
                if (file.exists() && !FileCrypto.hasMarker(path)) {
                    try {
                        FileCrypto.encryptHead(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            item.setPosition(videoView.getCurrentPosition());

            String materialType = MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA);
            CourseDbUtils.saveVideoProgress(CourseParticularsActivity.this, materialType, item.materialId, item.position, item.url);

            // Trace: types [2, 1, 3] with index 0 finished → index 1 (type 1) is skipped, index 2
            // is the last so the replay button is hidden, then type 3 ends the loop without
            // playing. With types [2, 2] index 1 is played at once.
            if (playerController.touchState != playList.size() - 1) {
                playerController.touchState++;

                // Items whose type is neither 2 nor 3 are skipped. Type 2 is played, and type
                // 3 stops the advance without playing.
                while (playerController.touchState < playList.size()) {
                    PlayItem playItem = playList.get(playerController.touchState);
                    if (playItem.type == 2) {
                        playVideo(playItem, playItem.url, playItem.videoUrl);
                        break;
                    }else if (playItem.type == 3){
                        break;
                    }
                    playerController.touchState++;
                    // Reaching the last index hides the replay button even when that last item is
                    // then played.
                    if (playerController.touchState == playList.size() - 1) {
                        Logger.error("\u4ea4\u901a\u4e91\u6559\u80b2_\u89c6\u9891\u63a7\u5236__", "已经会不到原来的播放条目了");
                        nextButton2.setVisibility(View.GONE);
                    }
                }

            } else {//最后一个播放条目
                // The end of the list shows the play icon and the replay button, whose tap replays
                // this same item.
                playerController.playPauseButton.setImageResource(R.drawable.icon_play_selector);
                nextButton2.setVisibility(View.VISIBLE);
            }

        }

        private Context context;
    }

    /**
     * Handles a player error: with a network present, the cached copy of the item is deleted as
     * damaged and a resource-error toast is shown; without one, only a network-error toast
     * appears. Returning true reports the error as handled to the player.
     */
    private class ErrorListener implements MediaPlayer.OnErrorListener {
        public ErrorListener(Context ctx) {
            context = ctx;
        }
        @Override
        public boolean onError(MediaPlayer player, int arg1, int arg2) {

            // 网络状况 true 为正常，false 为网络异常

            if (AppUtils.isNetworkAvailable(context)) {


                // Index of the failing item, also carried by the VIDEO_DELETE event.
                int temp = playerController.touchState;

                // 删除损坏的文件
                PlayItem item = playList.get(temp);
                // The cached file path is built from the item's videoUrl hash and its url
                // suffix. Only a successful delete updates downloadStatus and posts VIDEO_DELETE
                // with the item's index.
                if (item != null) {
                    try {
                        File deleteFile = new File(Constants.VIDEO_DIR
                                + FileMd5Checker.computeMd5(item.videoUrl)
                                + FileUtils.getSuffixWithDot(item.url));
                        if (deleteFile.exists()) {
                            if (deleteFile.delete()) {
                                // 如果视频文件已经删除则更新相关状态
                                item.downloadStatus = 101;
                                EventBus.getDefault().post(new VideoEvent(VideoEvent.VideoState.VIDEO_DELETE, temp));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                // The resource-error toast follows whether or not a file was deleted.
                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                        getResources().getString(R.string.str_resource_error));
            } else {

                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                        getResources().getString(R.string.str_net_error));
            }

            /**视频播放失败*/
            return true;
        }

        private Context context;
    }

    /**
     * Supplies the adapter's pages: 0 catalogue, 1 practices, 2 resources, 3 exercises, any other
     * index a MerchantPageFragment built with 0. Pages 0 and 1 are rebuilt on every call; pages 2
     * and 3 are built once and reused.
     */
    private class FragmentFactory implements ChapterAdapter.FragmentProvider {

        @Override
        public Fragment getFragment(int index) {
            Logger.error("\u4ea4\u901a\u4e91\u6559\u80b2_\u8bfe\u7a0b\u8be6\u60c5\u9875__", "call getFragment :: " + index);
            Fragment currentFragment = null;
            // 课程目录
            if(index==0) {
                // The new catalogue fragment replaces the field so updateSelection and
                // fragmentListenerA work on the page actually shown.
                chapterFragment2 = CatalogCourseFragment.newInstance(course, materials,fragmentListenerA);
                currentFragment = chapterFragment2;
            } else if(index==1) {
                // Stored so initData can push the database practices into it.
                catalogFragment = PracticeExamFragment.newInstance(course,examList,sections,fragmentListenerC);
                currentFragment =  catalogFragment ;
            }else if (index == 2) {
                // 课件资料
                if (CourseParticularsActivity.this.currentFragment == null){
                    // Built with null as its second argument and kept for later calls.
                    CourseParticularsActivity.this.currentFragment = ResourceListFragment.newInstance(course,null);

                }
                currentFragment = CourseParticularsActivity.this.currentFragment;
            } else if(index == 3){
                if (CourseParticularsActivity.this.chapterFragment == null)
                    CourseParticularsActivity.this.chapterFragment = ExerciseListFragment.newInstance(course,examList,sections,catalogClickListener);
                currentFragment = CourseParticularsActivity.this.chapterFragment;
            }

            else {
                currentFragment = MerchantPageFragment.newInstance(0);
            }
            return currentFragment;
        }

    }

    /**
     * 某一条目完成信号接收
     *
     */
    private class MediaMessageReceiver extends BroadcastReceiver {
        /**
         * Code of the last message; 0 when the mpcode extra is missing, in which case the message
         * is ignored.
         */
        int mpcode = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            mpcode = intent.getIntExtra("mpcode", 0);
            if (mpcode > 0) {
                handleMediaMessage(mpcode, intent);
            }
        }

        /**
         * Updates the audio panel from a service message: it replaces the countdown timer, records
         * the item, shows a paused position directly, then redraws the play button and highlights
         * the catalogue row.
         */
        private void handleMediaMessage(int code, Intent i) {
            servicePlaying = i.getBooleanExtra("isplay", false);
            // The model extra is dereferenced on the next line, so each message with a positive
            // code must carry it.
            pendingItem = (PlayItem) i.getParcelableExtra("model");
            durationSeconds = pendingItem.duration;
            // A new item restarts the timer over the item's whole length; any other code restarts
            // it from the remaining nowtime milliseconds.
            if (code == MusicService.CODE_NEW_ITEM) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // For MusicService.CODE_NEW_ITEM the timer runs the item's whole duration, given in seconds and
                // turned into milliseconds.
                initCountDownTimer((int)(pendingItem.duration * 1000L));
            } else {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                // Remaining time: 90500 gives a 90.5-second timer.
                nowTime = i.getIntExtra("nowtime", 0);
                initCountDownTimer(nowTime);
            }

            // lastKey ends equal to the reported playId either way.
            if (lastKey == null || !lastKey.equals(pendingItem.playId)) {
                if (pendingItem != null) {
                    lastKey = pendingItem.playId;
                }
            }
            // While paused the label and bar are set once from nowTime: 90500 ms left of a 200 s
            // item gives p = 90 (integer division), a label of 90 s and a bar at 100 − 45 = 55.
            if (!servicePlaying) {
                double p = nowTime / 1000;
                timeText.setText(TimeFormatter.format((int)p));
                p = p / durationSeconds;
                seekBar.setProgress((int)(100.0 - (p * 100.0)));
            }
            // Starts or cancels the new timer on the UI thread and shows the total time.
            refreshPlayState();
            // Highlights the item in the catalogue when it is a video or audio item.
            updateSelection(pendingItem);
        }
    }

    /**
     * Builds the pager, its adapter and the tab strip. onCreate calls it, and initData calls it
     * only while chapterAdapter is still null.
     */
    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        chapterAdapter = new ChapterAdapter(getSupportFragmentManager(), tabTitles.length, Arrays.asList(tabTitles), this);
        chapterAdapter.setFragmentProvider(new FragmentFactory());
        viewPager.setAdapter(chapterAdapter);
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on every swipe.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // The tab listener below moves the pager to the chosen tab itself.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                // In review mode (assessStatus 200) selecting or leaving the third tab hides the
                // bottom action area.
                if (2 == position && assessStatus == 200) {
                    bottomActionLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (2 == tab.getPosition() && assessStatus == 200) {
                    bottomActionLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
    }

    private void initPlaceholder() {
    }

    /**
     * Called from onPause. After the home key it only records the position and whether the video
     * was playing, as "true" or "false" under PLAY_STATUS for onSeekMessage; otherwise it pauses
     * and saves progress through pauseVideo.
     */
    private void handlePause() {
        Logger.debug("示例课堂_视频测试__" , "视频拖动位置：handlePause ：" + (isHomeKeyPressed ? "true" : "false"));
        // After the home key only the position and play state are remembered; otherwise playback is paused and its progress saved
        if (isHomeKeyPressed) {
            if (videoView != null) {
                playPosition = videoView.getCurrentPosition();
            }
            if (videoView.isPlaying()) {
                Logger.debug("示例课堂_视频测试__" , "视频拖动位置：写入状态true");
                CacheManager.getInstance(HJApplication.getAppContext()).put("PLAY_STATUS", "true");
            } else {
                Logger.debug("示例课堂_视频测试__" , "视频拖动位置：播放状态为false");
                CacheManager.getInstance(HJApplication.getAppContext()).put("PLAY_STATUS", "false");
            }
        } else {
            pauseVideo();
        }
    }

    /**
     * Returns to the portrait layout: 16:9 video height and tabs visible. It does nothing in full
     * screen (autoPlay true).
     */
    private void showControls() {
        if (autoPlay) {
            return;
        }

        defaultRequestCode = 101;
        applyVideoLayout(101);

        tabContainerLayout.setVisibility(View.VISIBLE);

        // The back and speed overlays appear only while the controller itself is hidden.
        if (playerController.isShowing() == false) {
            fullscreenIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gives the video the whole screen and hides the tabs and overlays; used in landscape.
     */
    private void hideControls() {

        defaultRequestCode = 100;
        applyVideoLayout(100);

        tabContainerLayout.setVisibility(View.GONE);
        fullscreenIcon.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
    }

    private void initRefreshLayout() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
    }

    /**
     * Finds the video views and builds the controller and player listeners. The controller shares
     * playList, and later code reads its touchState, batteryText and batteryImage, so this must
     * run before systemEventReceiver and initBottomContent are set up.
     */
    private void initVideoViews() {
        videoContainer = (RelativeLayout) findViewById(R.id.rl_video_content);
        videoView = (VideoView) findViewById(R.id.vv_video);
        // Replays the item at touchState and hides the button.
        nextButton2 = (Button) findViewById(R.id.btn_replay);
        nextButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                PlayItem playItem = playList.get(playerController.touchState);
                playVideo(playItem, playItem.url, playItem.videoUrl);
                nextButton2.setVisibility(View.GONE);
            }
        });
        // A tap on the overlay back icon closes the screen.
        fullscreenIcon = (ImageView) findViewById(R.id.iv_top_back);
        fullscreenIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                finish();
            }
        });
        titleText = (TextView) findViewById(R.id.tv_speed);
        // Cycles the playback speed 1 -> 1.5 -> 2 -> 0.5 -> 1
        titleText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                if (Math.abs(playbackSpeed - 1) <= 1e-6) {
                    playbackSpeed = 1.5f;
                } else if (Math.abs(playbackSpeed - 1.5f) <= 1e-6) {
                    playbackSpeed = 2.0f;
                } else if (Math.abs(playbackSpeed - 2.0f) <= 1e-6) {
                    playbackSpeed = 0.5f;
                } else if (Math.abs(playbackSpeed - 0.5f) <= 1e-6) {
                    playbackSpeed = 1;
                } else {
                    playbackSpeed = 1;
                }
                mediaPlayer.setPlaybackSpeed(playbackSpeed);
                titleText.setText(playbackSpeed + "X");
            }
        });
        // playbackSpeed is already 1.0 here, so the label starts as "1.0X".
        titleText.setText(playbackSpeed + "X");
        favoriteIcon = (ImageView) findViewById(R.id.iv_top_back_invisible);
        // Handed to the video view for its top bar.
        videoView.setTopBack(favoriteIcon);
        // The controller gets the same playList object, so later additions through playFromIntent
        // are visible to it.
        playerController = new CourseMediaController(this,
                videoView, this, playList, true, videoContainer);
        videoView.setTime(playerController.timeText);
        videoView.setMediaController(playerController);
        videoView.setOnPreparedListener(new CourseParticularsActivity.PreparedListener());
        videoView.setOnErrorListener(new CourseParticularsActivity.ErrorListener(this));
        videoView.setOnCompletionListener(new CourseParticularsActivity.CompletionListener(this));
        videoView.setOnBufferingUpdateListener(new BufferingUpdateListener());
        videoView.setOnInfoListener(new InfoListener());
        videoView.setOnSeekCompleteListener(new SeekCompleteListener());
        bufferText = (TextView) findViewById(R.id.tv_buffer_percent);
        downloadSpeedText = (TextView) findViewById(R.id.tv_net_speed);
        loadingBar = (ProgressBar) findViewById(R.id.pb_buffer);
        // The spinner stays up until the first buffering end hides it.
        loadingBar.setVisibility(View.VISIBLE);
    }

    /**
     * Starts in display mode 1 (cover image) and, once laid out, sizes both header images to 16:9.
     * setDisplayMode touches the image, video and audio containers, so initHeader, initViews and
     * initVideoViews must have run.
     */
    private void initBottomContent() {
        setDisplayMode(1);
        tabContainerLayout = (RelativeLayout) findViewById(R.id.ll_bottom_content);
        // Posted so the screen size and the images' layout params are ready when the heights are
        // set.
        imageContainer.post(new Runnable() {
            public void run() {
                fitVideoHeight(headerImage);
                fitVideoHeight(audioHeaderImage);
            }
        });
    }

    /**
     * Stops the video and pauses the learning-time sync before another item is prepared.
     */
    private void releasePlayer() {
        videoView.stopPlayback();

        SyncManager.getInstance();
        SyncManager.pauseLearning();
    }

    private ArrayList<String> listLocalImages() {
        ArrayList<String> localImages = new ArrayList<String>();
        String downloadDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separatorChar + "cn.com.brirerel.mooc/download/" + File.separatorChar;
        File downloadDirectory = new File(downloadDirectoryPath);
        FileFilter imageFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                String localPath = file.getAbsolutePath();
                return (localPath.length() > 5) && (localPath.endsWith(".jpg"));
            }

        };
        File[] imageFiles = downloadDirectory.listFiles(imageFilter);
        // listFiles returns null for a missing or unreadable folder, which leaves the list empty.
        if ((imageFiles != null) && (imageFiles.length > 0)) {
            int i = imageFiles.length;
            for (int j = 0; j < i; j++) {
                File imageFile = imageFiles[j];
                // Directories whose names end in .jpg are skipped.
                if (imageFile.isFile()) {
                    localImages.add("file://" + imageFile.getAbsolutePath());
                }
            }
        }

        return localImages;
    }

    /**
     * Takes the course and start data from the intent. Without a course or courseId it toasts and
     * finishes, and onCreate stops on isFinishing. Otherwise the start flag becomes a queued
     * command: 100 cache, 102 study plan, 103 cart, 104 practice, 105 record, 106 access, 107
     * secret; 100 and 105 carry the course and material.
     */
    private void readIntentData() {
        final Intent intent = getIntent();
        course = (Course) intent.getExtras().getSerializable("MOOC_BUNDLE_BEAN");

        if ((course == null) || (TextUtils.isEmpty(course.courseId))) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                    getResources().getString(R.string.str_course_exception));
            finish();
            return;
        }

        try {
            // A stored copy's non-empty ifBuy replaces the one from the intent; read errors are
            // only logged.
            Course temp = CourseDbUtils.getCourse(HJApplication.getAppContext(), course.courseId);
            if (temp != null && !TextUtils.isEmpty(temp.ifBuy)) {
                course.ifBuy = temp.ifBuy;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Defaults: start flag 101 (no command) and action 199 (normal mode, not review).
        startFlag = intent.getExtras().getInt("MOOC_BUNDLE_START_FLAG", 101);
        assessStatus = intent.getIntExtra("MOOC_BUNDLE_ACTION", 199);
        currentMaterial = (Material) intent.getExtras().getSerializable("MOOC_BUNDLE_MATERIL");
        // Commands are only queued here; execPendingCommands runs them after refreshUI sends
        // MSG_CLEANUP, when the materials are known.
        if(startFlag == 100){
            offerCommand2(CommandType.CommandCache,course,currentMaterial);
        }else if(startFlag == 103){
            offerCommand2(CommandType.CommandCart);
        }else if(startFlag == 102){
            offerCommand2(CommandType.CommandStudyPlan);
        }else if(startFlag == 104){
            offerCommand2(CommandType.CommandPractice);
        }else if(startFlag == 105){
            offerCommand(CommandType.CommandRecord,course,currentMaterial);
        }else if(startFlag == 106){
            offerCommand(CommandType.CommandAccess);
        }else if(startFlag == 107){
            offerCommand2(CommandType.CommandSecret);
        }
    }

    /**
     * Sets the action button from purchase state and course dates and installs its touch handler.
     * refreshUI and syncCourseData call it, so it runs again after every load.
     */
    private void refreshActionBar() {

        // The stored ifBuy is taken again, so a purchase saved by syncCourseData or a buy callback
        // shows here.
        Course courseDetail = CourseDbUtils.getCourse(HJApplication.getAppContext(), course.courseId);
        if (null != courseDetail) {
            String price = courseDetail.ifBuy;
            if (!TextUtils.isEmpty(price)) {
                course.ifBuy = courseDetail.ifBuy;
            }
        }

        // An empty ifBuy counts as not bought.
        String isbuy = course.ifBuy;
        if (TextUtils.isEmpty(isbuy)) {
            isbuy = "0";
        }

        if (isbuy.equalsIgnoreCase("1")) {
            //已经购买
            badgeView.setVisibility(View.VISIBLE);
            actionDoText.setTextColor(getResources().getColor(R.color.colorBlue));
            actionLayout.setBackgroundColor(getResources().getColor(R.color.white));
            // Looks for a studied material of this course under each studied course id; the first
            // hit is the one to continue.
            List<String> studiedCourseId = CourseDbUtils.getStudiedCourseIds(HJApplication.getAppContext());
            Material m = null;
            for (int i = 0; i < studiedCourseId.size(); i++) {
                m = CourseDbUtils.queryMaterial(HJApplication.getAppContext(), studiedCourseId.get(i), course.courseId);
                if (m != null) {
                    break;
                }
            }
            // No study record: the button offers a start and opens the first material on tap.
            if (m == null) {
                //如果没有学习记录
                actionDoText.setVisibility(View.VISIBLE);
                actionDoText.setText("开始学习");
                actionLayout.setTag("course_start_study");
                actionDoText.setTextColor(getResources().getColor(R.color.colorBlue));
                actionDescText.setVisibility(View.GONE);
            } else {
                // With a record the button shows course.courseTime, or a time formatted from the
                // course when that is empty.
                if (!TextUtils.isEmpty(course.courseTime)) {
                    actionDoText.setText(course.courseTime);
                } else {
                    String dateTime = AppUtils.formatStudyTime(activity, course);
                    actionDoText.setText(dateTime);
                }

                actionLayout.setTag("course_start_study_continue");
                // The material is stored on the view for the continue tap.
                actionLayout.setTag(R.id.coursedetail_material_continue, m);
                actionDescText.setVisibility(View.VISIBLE);
                actionDescText.setTextColor(activity.getResources().getColor(R.color.colorTextLightGrey));
                // Without a sync time for that material it falls back to a plain start, which
                // opens the first material.
                String duration = CourseDbUtils.getSynchronizeTimeByMaterial(HJApplication.getAppContext(), m.materialId);
                if (TextUtils.isEmpty(duration)) {
                    actionDoText.setText(R.string.str_start_study);
                    actionLayout.setTag("course_start_study");
                    actionDescText.setVisibility(View.GONE);
                } else {
                    // Shows how long ago the material was last synchronised.
                    String text = "上次学习：" + DateUtil.timeAgo(duration);
                    actionDescText.setText(text);
                }
            }

        } else {

            badgeView.setVisibility(View.INVISIBLE);
            //提供购买课程服务
            int status = DateUtil.getCourseStatus(course);
            if (status == 0) {
                //进行中
                actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                // A paid course offers buying for course.score points; a free one offers joining.
                if (!AppUtils.isFree(course, assessStatus)) {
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

        // Replaced on every refresh. DOWN tints the button by its tag; UP restores the colour and
        // runs the tag's action. It returns true, consuming every event, so no click listener
        // fires.
        actionLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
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
                            // Start opens the first material; a course without materials only
                            // toasts.
                            if (materials != null && materials.size() > 0) {
                                currentMaterial = materials.get(0);
                                openMaterial(currentMaterial);
                            } else {
                                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_no_material_to_study));
                            }
                        } else if (tag.equalsIgnoreCase("course_start_study_continue")) {
                            actionLayout.setBackgroundColor(getResources().getColor(R.color.white));
                            // Continue opens the material stored with the tag.
                            currentMaterial = (Material) actionLayout.getTag(R.id.coursedetail_material_continue);
                            openMaterial(currentMaterial);
                        } else if (tag.equalsIgnoreCase("course_start_buy")) {
                            actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                            // Buy goes through checkPriceAndJoin, which picks the buy or join
                            // dialog by price.
                            checkPriceAndJoin();
                        } else if (tag.equalsIgnoreCase("course_start_addin")) {
                            actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                            startJoinCheck();
                        } else if (tag.equalsIgnoreCase("course_start_come")) {
                            // Not started and expired do nothing beyond restoring the colour.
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

        // A course opened by its secret hides the whole action bar.
        if (!isLandscape) {
            portraitLayout.setVisibility(View.GONE);
        }
    }

    //课程考试
    private void loadExamList() {
        // Rebuilds examList in place from the practices stored for each knowledge point of each
        // material. Ids are separated by ";": "k1;k2;" yields k1 and k2, since split drops
        // trailing empty strings. A practice reached through two materials is added twice.
        try {
            if (examList == null) {
                examList = new ArrayList<PracticeBean>();
            } else {
                // Clearing keeps the same list object the practice pages were given.
                examList.clear();
            }
            if (materials != null && materials.size() > 0) {
                for (Material item : materials) {
                    if (!TextUtils.isEmpty(item.knowledgePointId)) {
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

    /**
     * Loads the course from the server behind a cancellable progress dialog. Failures fall back to
     * database data through refreshUI; success keeps the server lists for a course not bought, and
     * reconciles the database through syncCourseData for a bought one.
     */
    private void loadCourseDetail() {
        if (null != course) {
            final String courseId = course.courseId;
            if (!TextUtils.isEmpty(courseId)) {
                progressDialog = ProgressDialog.show(activity, getResources().getString(R.string.str_data_loading),
                        getResources().getString(R.string.str_loading));
                // Touching outside cancels the dialog, which cancels all requests of this
                // activity.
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
                        // onStart shows the network-exception toast and fills the screen from the
                        // database.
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
                        // Every code first fills the screen from the database; then 2 shows the
                        // token or course-id error, 3 the expired-token toast and session
                        // handling, and 4 purges the course.
                        refreshUI(null, null, null);
                        Logger.debug("交通云教育_", "获取课程详情失败。");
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
                        // Kept for syncCourseData, which also runs after a later purchase.
                        courseDetail = (CourseBundle) object;
                        String ifbuy = course.ifBuy;
                        if (TextUtils.isEmpty(ifbuy)) {
                            ifbuy = "0";
                        }
                        // 未购买课程
                        if (ifbuy.equalsIgnoreCase("0")) {
                            // A course not bought shows the server lists directly without storing
                            // its materials.
                            sections = courseDetail.knowledgePoints;
                            materials = courseDetail.materials;

                            // Each practice is saved, and downloaded only when no question cards
                            // are cached for it; every download here is flagged as last.
                            for (PracticeBean p : courseDetail.tasks) {
                                //插入试卷到数据库
                                CourseDbUtils.savePractice(activity, p);
                                //查询数据库是否有该试卷缓存
                                List<QuestionResult> results = ExamCardDao.getInstance("")
                                        .getPracticeCardsByCourseAndPractice(course, p);
                                if (results != null && results.size() > 0) {
                                    continue;
                                }
                                //下载试卷到本地
                                CourseParticularsActivity.startCourseDownload(activity, "practive_bean", p, course, true);
                            }

                            // Built from the database, so it sees the practices just saved.
                            loadExamList();
                            // 刷新界面
                            refreshUI(materials, sections, examList);
                        } else {
                            // A bought course reconciles the database first.
                            syncCourseData();
                        }
                    }
                });
            }
        }
    }

    /**
     * 同步最后的数据
     */
    private void syncCourseData()
    {
        // Marks the course bought and saves it, then reconciles the database with courseDetail.
        // Stored knowledge points, materials and practices missing from the server are deleted;
        // server materials and practices missing locally are saved with a "____download" flag;
        // matching ones are overwritten, flagged "____update" when AppUtils.needsUpdate reports a
        // changed md5. It ends with refreshUI from the database, background practice downloads and
        // the action bar.
        long currentTime = System.currentTimeMillis();
        // Set before the save and before any reload, so a load started below takes the bought path
        // and comes back here.
        course.ifBuy = "1";//已经购买
        final Course current_course = course;
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b91111111111: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        CourseDbUtils.saveCourse(HJApplication.getAppContext(), course);
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b922222222222: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        // Without a server bundle the course is loaded first; its success calls this method again.
        if (courseDetail == null) {
            loadCourseDetail();
            return;
        }

        List<KnowledgePoint> data = courseDetail.knowledgePoints;
        List<KnowledgePoint> dbExaminesList = CourseDbUtils.getExaminesByCourse(HJApplication.getAppContext(),
                current_course.courseId);

        if (dbExaminesList != null && dbExaminesList.size() > 0)
        {
            // Deletion pass: each local point scans the server list; a matching code skips to the
            // next local point, and reaching the server list's last element without a match
            // deletes it. Local [A, C] against server [A, B]: A matches at once, C misses A and B,
            // and B is last, so C is deleted.
            ExaminesLoop: for (KnowledgePoint knowledgePoint : dbExaminesList)
            {
                if (data != null && data.size() > 0)
                {
                    for (KnowledgePoint knowledgePoint2 : data)
                    {
                        if (!knowledgePoint2.code.equalsIgnoreCase(knowledgePoint.code))
                        {
                            if (data.get(data.size() - 1) == knowledgePoint2)
                            {
                                // 如果服务器上没有该实体类,那么则移除本地的实体类
                                CourseDbUtils.deleteExamine(activity, knowledgePoint.id, knowledgePoint.code);
                            }
                        }
                        else
                        {
                            continue ExaminesLoop;
                        }
                    }
                }
                else
                {
                    // An empty server list calls deleteExamines once with the first local point's
                    // id and stops the pass.
                    CourseDbUtils.deleteExamines(activity, knowledgePoint.id);
                    break;
                }
            }
        }
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b93333333333333: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");

        // Afterwards every server knowledge point is saved over the local ones.
        CourseDbUtils.saveExamines(activity, courseDetail.knowledgePoints);

        List<Material> data2 = courseDetail.materials;

        Logger.debug("CourseDetailActivity", "这是服务器拿到的资料数据 : " + data2.toString());
        List<Material> dbMateriasList = CourseDbUtils.getMaterialsByCourse(activity, current_course.courseId);
        Logger.debug("CourseDetailActivity", "这是从本地拿到的资料数据 : " + dbMateriasList);
        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b94444444444444444: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");

        // No stored materials: all server materials are saved for this course with a flag
        // "____download###md5###version###downloadUrl", e.g. "____download###m1###2###u".
        if (dbMateriasList == null || (dbMateriasList != null && dbMateriasList.size() <= 0))
        {
            // 如果本地数据为空,那么将服务器上的数据存放到本地
            List<Material> fixedMaterials = new ArrayList<Material>();
            for (Material material : data2)
            {
                material.courseId = current_course.courseId;
                material.thumbnail = "____download###" + material.md5 + "###" + material.version
                        + "###" + material.downloadUrl;
                fixedMaterials.add(material);
            }
            CourseDbUtils.saveMaterials(activity, fixedMaterials);
        }

        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b95555555555555555: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");
        if (dbMateriasList != null && dbMateriasList.size() > 0)
        {
            // Same deletion pass for materials, by materialId; an empty server list deletes all
            // materials of the course.
            MaterialsLoop: for (Material dbMaterial : dbMateriasList)
            {
                if (data2 == null || (data2 != null && data2.size() <= 0))
                {
                    CourseDbUtils.deleteMaterials(activity, dbMaterial.courseId);
                    break;
                }
                else
                {
                    for (Material necessaryMaterial : data2)
                    {
                        if (!necessaryMaterial.materialId.equalsIgnoreCase(dbMaterial.materialId))
                        {

                            if (data2.get(data2.size() - 1) == necessaryMaterial)
                            {
                                CourseDbUtils.deleteMaterial(activity, dbMaterial.materialId, dbMaterial.courseId);
                            }
                        }
                        else
                        {
                            continue MaterialsLoop;
                        }
                    }
                }
            }
            /**
             * 将服务器上的不同id的资料存入本地
             */
            for (Material material : data2)
            {
                // Addition pass: a server material is saved with a download flag when the scan
                // reaches the last stored material without a matching id.
                NeedMaterial: for (int i = 0; i < dbMateriasList.size(); i++)
                {

                    Material mm = dbMateriasList.get(i);

                    if (material.materialId.equalsIgnoreCase(mm.materialId))
                    {
                        break NeedMaterial;
                    }
                    else
                    {
                        if (i == dbMateriasList.size() - 1)
                        {
                            material.courseId = current_course.courseId;
                            material.thumbnail = "____download###" + material.md5 + "###"
                                    + material.version + "###" + material.downloadUrl;
                            CourseDbUtils.saveMaterial(activity, material);
                        }
                    }
                }

            }

            // Matched materials are collected and saved in one batch at the end.
            List<Material> necessaryMaterialsToUpdate = new ArrayList<Material>();
            /**
             * 更新 md5校验码发生变化的资料文件
             */
            for (Material dbMaterial : dbMateriasList)
            {
                for (Material necessaryMaterial : data2)
                {
                    if (necessaryMaterial.materialId.equalsIgnoreCase(dbMaterial.materialId))
                    {
                        // A changed md5 puts the new md5, version and URL only into the
                        // "____update" flag, while the fields keep the stored values until the new
                        // file is fetched; an unchanged one keeps the stored flag.
                        if (AppUtils.needsUpdate(necessaryMaterial.md5, dbMaterial.md5))
                        {
                            necessaryMaterial.courseId = current_course.courseId;
                            necessaryMaterial.thumbnail = "____update###" + necessaryMaterial.md5
                                    + "###" + necessaryMaterial.version + "###"
                                    + necessaryMaterial.downloadUrl;

                            necessaryMaterial.md5 = dbMaterial.md5;
                            necessaryMaterial.downloadUrl = dbMaterial.downloadUrl;
                            necessaryMaterial.version = dbMaterial.version;

                            necessaryMaterialsToUpdate.add(necessaryMaterial);
                        }
                        else
                        {
                            necessaryMaterial.courseId = current_course.courseId;
                            necessaryMaterial.thumbnail = dbMaterial.thumbnail;
                            necessaryMaterialsToUpdate.add(necessaryMaterial);
                        }
                    }
                }
            }
            CourseDbUtils.saveMaterials(activity, necessaryMaterialsToUpdate);
        }

        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b966666666666666666: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");

        /**
         * 同步逻辑之目标，将服务器上相同的实体类更新，不存在则直接保存，
         * 相反本地存在，就直接删除.理论上对应着三个操作,对象比较操作，保存操作，删除操作
         */
        List<PracticeBean> pblists = courseDetail.tasks;
        Log.d("CourseDetailActivity", "pblists:这是服务器的" + pblists);
        List<PracticeBean> splPbList = CourseDbUtils.getPracticesByCourse(activity, current_course.courseId);
        Log.d("CourseDetailActivity", "splPbList:这是本地的" + splPbList);
        // No stored practices: every server practice is saved with a "____download" flag in
        // updateFlag.
        if (splPbList == null || (splPbList != null && splPbList.size() <= 0))
        {
            if (pblists != null && pblists.size() > 0)
            {
                // 本地为空,则保存服务器数据
                for (PracticeBean practiceBean : pblists)
                {
                    practiceBean.courseId = current_course.courseId;
                    practiceBean.updateFlag = "____download###" + practiceBean.practiceMd5CheckCode
                            + "###" + practiceBean.practiceVersion + "###"
                            + practiceBean.practiceUrl;
                    CourseDbUtils.savePractice(activity, practiceBean);
                }
            }
        }

        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b9777777777777777: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");

        if (splPbList != null && splPbList.size() > 0)
        {
            // Deletion pass for practices by practiceId, as for materials; an empty server list
            // deletes all practices of the course.
            PracticeLocalFor: for (PracticeBean dbPb : splPbList)
            {
                if (pblists == null || (pblists != null && pblists.size() <= 0))
                {
                    CourseDbUtils.deletePractices(activity, dbPb.courseId);
                    break;
                }
                else
                {
                    for (PracticeBean serverPb : pblists)
                    {
                        if (!serverPb.practiceId.equalsIgnoreCase(dbPb.practiceId))
                        {// 数据不一致
                            if (pblists.get(pblists.size() - 1) == serverPb)
                            {
                                CourseDbUtils.deletePractice(activity, dbPb.courseId, dbPb.practiceId);
                            }
                        }
                        else
                        {
                            continue PracticeLocalFor;
                        }
                    }
                }
            }
        }

        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b988888888888888888888888: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");

        if (pblists != null && pblists.size() > 0)
        {
            for (PracticeBean serverPb : pblists)
            {
                if (splPbList != null && splPbList.size() > 0)
                {
                    // Addition pass: a server practice missing locally is saved with a download
                    // flag once the last stored practice has been checked.
                    PracticeLocalFor: for (PracticeBean dbPb : splPbList)
                    {
                        if (serverPb.practiceId.equalsIgnoreCase(dbPb.practiceId))
                        {// 数据一致，不做操作,跳过本次循环进行下嵌套循环第一层for
                            break PracticeLocalFor;
                        }
                        else
                        {// 数据不一致
                            if (splPbList.get(splPbList.size() - 1) == dbPb)
                            {
                                serverPb.courseId = current_course.courseId;
                                serverPb.updateFlag = "____download###" + serverPb.practiceMd5CheckCode
                                        + "###" + serverPb.practiceVersion + "###"
                                        + serverPb.practiceUrl;
                                CourseDbUtils.savePractice(activity, serverPb);
                            }
                        }
                    }
                }
            }
        }

        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b99999999999999: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");

        // Matched practices, to be saved together.
        List<PracticeBean> splPbListNeedSave = new ArrayList<PracticeBean>();

        if (splPbList != null && splPbList.size() > 0)
        {
            for (PracticeBean dbPb : splPbList)
            {
                if (pblists != null && pblists.size() > 0)
                {
                    for (PracticeBean serverPb : pblists)
                    {
                        if (serverPb.practiceId.equalsIgnoreCase(dbPb.practiceId))
                        {// 数据一致
                            if (AppUtils.needsUpdate(serverPb.practiceMd5CheckCode, dbPb.practiceMd5CheckCode))
                            {// 包含文件更新检查逻辑, 将需要更新的数据进行保存起来
                                serverPb.courseId = current_course.courseId;
                                serverPb.updateFlag = "____update###" + serverPb.practiceMd5CheckCode
                                        + "###" + serverPb.practiceVersion + "###"
                                        + serverPb.practiceUrl; // 新的md5等各个参数记入更新标记
                                serverPb.practiceMd5CheckCode = dbPb.practiceMd5CheckCode; // 将旧的数据赋值回去供下载使用
                                serverPb.practiceUrl = dbPb.practiceUrl;
                                serverPb.practiceVersion = dbPb.practiceVersion;

                                splPbListNeedSave.add(serverPb);
                            }
                            else
                            {// md5一致，不需要下载新文件，直接覆盖数据库数据就行
                                serverPb.courseId = current_course.courseId;
                                serverPb.updateFlag = dbPb.updateFlag;
                                splPbListNeedSave.add(serverPb);
                            }
                        }
                    }
                }
            }
        }

        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b9aaaaaaaaaaaaaaaaa: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");

        // One batch write of all matched practices.
        CourseDbUtils.savePractices(activity, splPbListNeedSave);

        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b9bbbbbbbbbbbbbbbbbbbbb: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");

        // Null lists make initData reload everything from the rows just written.
        refreshUI((List)null, (List)null, (List)null);

        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b9cccccccccccccccc: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");

        // Downloads the flagged practices on a background thread.
        startPracticeSync();

        Logger.error("交通云教育_ANR__", "\u8be6\u60c5\u9875\u505c\u987f\u6d4b\u8bd5\u6d4b\u8bd5\u70b9dddddddddddddddddddddd: " + (System.currentTimeMillis() - currentTime) / 1000 + "s");

        refreshActionBar();
    }

    /**
     * 在后台下载需要下载或更新的练习
     */
    private void startPracticeSync()
    {
        // On HjMainActivity's pool, every stored practice whose flag before the first "###" is
        // neither empty nor "____none" goes to the download service: "____update###m###1###u"
        // gives "____update" and is downloaded. isLast is true only for the list's last practice,
        // and only when it is itself downloaded.
        HjMainActivity.getThreadPool().execute(new Runnable()
        {

            @Override
            public void run()
            {
                List<PracticeBean> dbPbs = CourseDbUtils.getPracticesByCourse(HJApplication.getAppContext(),
                        course.courseId);
                if (dbPbs != null && dbPbs.size() > 0)
                {

                    for (PracticeBean dbPb : dbPbs)
                    {
                        if (!TextUtils.isEmpty(dbPb.updateFlag))
                        {
                            String flag = dbPb.updateFlag.split("###")[0];
                            if (!TextUtils.isEmpty(flag) && !flag.equalsIgnoreCase("____none"))
                            {

                                boolean isLast = dbPb == dbPbs.get(dbPbs.size() - 1);
                                startCourseDownload(activity, "practive_bean", dbPb, course,
                                        isLast);

                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 刷新用户信息后弹出购买课程的对话框
     */
    private void showBuyDialog()
    {
        // Refreshes the account first, then checks the course dates and asks for confirmation with
        // the refreshed point balance and the price; confirming buys the course, and a success
        // reconciles it through syncCourseData.
        UserApi.refreshUserInfo(new ResultCallback()
        {

            @Override
            public void onSuccess(Object data)
            {

                // Read after refreshUserInfo succeeds, so the prompt uses the point balance of the
                // refreshed cached account.
                Account account = (Account)CacheManager.getInstance(HJApplication.getAppContext())
                        .getAsObject("account");

                // course.score is the price in points shown in the prompt.
                String ifBuyHour = course.score;

                int isOutOfDate = DateUtil.getCourseStatus(course);
                // Before the start date or after the end only a toast is shown.
                if (isOutOfDate < 0)
                {
                    ToastUtil.getInstance().showText(
                            HJApplication.getAppContext(),
                            getResources().getString(R.string.str_cant_buy_notstart));
                }
                else if (isOutOfDate > 0)
                {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            getResources().getString(R.string.str_cant_buy_over));

                }
                else
                {

                    // Fills str_buy_prompt with the balance and the price, in that order.
                    String prompt = String.format(
                            getResources().getString(R.string.str_buy_prompt),
                            account.score, ifBuyHour);

                    loadingDialog = DialogUtils.showAlertText(activity, null,
                            R.drawable.popup_icon_hint, prompt,
                            getString(R.string.str_buy), getString(R.string.str_cancel), new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    loadingDialog.dismiss();

                                    // Purchase result codes arrive in onProgress: 2 shows the
                                    // not-enough-points toast, 3 is ignored, 4 means already
                                    // bought.
                                    MoocApi.buyCourse(activity, course, new ResultCallback()
                                    {

                                        @Override
                                        public void onSuccess(Object data)
                                        {
                                            ToastUtil
                                                    .getInstance()
                                                    .showText(
                                                            HJApplication.getAppContext(),
                                                            getResources()
                                                                    .getString(
                                                                            R.string.str_buy_success));
                                            syncCourseData();
                                        }

                                        @Override
                                        public void onStart()
                                        {
                                            try
                                            {
                                                ToastUtil
                                                        .getInstance()
                                                        .showText(
                                                                HJApplication
                                                                        .getAppContext(),
                                                                activity.getResources()
                                                                        .getString(
                                                                                R.string.str_net_exception));
                                            }
                                            catch (Exception e)
                                            {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onProgress(int progress)
                                        {
                                            if (2 == progress)
                                            {
                                                ToastUtil.getInstance().showText(
                                                        HJApplication.getAppContext(),
                                                        getResources().getString(R.string.str_score_unenough));

                                            }
                                            else if (3 != progress)
                                            {
                                                if (4 == progress)
                                                {
                                                    ToastUtil.getInstance().showText(
                                                            HJApplication.getAppContext(),
                                                            getResources().getString(R.string.str_buyed));
                                                    // Code 4 marks the course bought locally when it was
                                                    // not yet, and saves it.
                                                    if (TextUtils.isEmpty(course.ifBuy) || course.ifBuy.equalsIgnoreCase("0"))
                                                    {
                                                        course.ifBuy = "1";
                                                        CourseDbUtils.saveCourse(activity, course);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e)
                                        {
                                        }

                                        @Override
                                        public void onResponse(Object response)
                                        {}
                                    });

                                }
                            }, new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View v)
                                {
                                    loadingDialog.dismiss();
                                }
                            }, true);
                }

            }

            @Override
            public void onStart()
            {

                try
                {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getResources().getString(R.string.str_net_exception));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress)
            {
                // Code 3 from the account refresh is handled as an expired session.
                if (3 == progress)
                {
                    AppUtils.handleSessionExpired(CourseParticularsActivity.this);
                }
            }

            @Override
            public void onError(Exception e)
            {

            }

            @Override
            public void onResponse(Object response)
            {

            }
        });
    }

    /**
     * Same flow as showBuyDialog for a free course: refresh the account, check the dates, confirm,
     * then call buyCourse, which joins it. Code 4 means already joined.
     */
    private void checkJoinCourse() {
        UserApi.refreshUserInfo(new ResultCallback() {
            @Override
            public void onSuccess(final Object result) {
                final Account account = (Account) CacheManager.getInstance(HJApplication.getAppContext()).getAsObject("account");
                final int status = DateUtil.getCourseStatus(course);
                if (status < 0) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(cn.com.brirerel.mooc.R.string.str_cant_buy_notstart));
                } else if (status > 0) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(cn.com.brirerel.mooc.R.string.str_cant_buy_over));
                } else {
                    loadingDialog = DialogUtils.showAlertText(activity, null, cn.com.brirerel.mooc.R.drawable.popup_icon_hint, getString(cn.com.brirerel.mooc.R.string.str_free_join_prompt), getString(cn.com.brirerel.mooc.R.string.str_sure), getString(cn.com.brirerel.mooc.R.string.str_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            loadingDialog.dismiss();
                            MoocApi.buyCourse(activity, course, new ResultCallback() {
                                @Override
                                public void onSuccess(final Object result) {
                                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(cn.com.brirerel.mooc.R.string.str_join_success));
                                    syncCourseData();
                                }

                                @Override
                                public void onError(final Exception e) {
                                }

                                @Override
                                public void onResponse(final Object e) {
                                }

                                @Override
                                public void onProgress(final int progress) {
                                    if (2 == progress) {
                                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(cn.com.brirerel.mooc.R.string.str_score_unenough));
                                        return;
                                    }
                                    if (3 == progress) {
                                        return;
                                    }
                                    if (4 == progress) {
                                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(cn.com.brirerel.mooc.R.string.str_joined));
                                        // An already bought course is left untouched.
                                        if (!TextUtils.isEmpty(course.ifBuy) && !course.ifBuy.equalsIgnoreCase("0")) {
                                            return;
                                        }
                                        course.ifBuy = "1";
                                        CourseDbUtils.saveCourse(activity, course);
                                    }
                                }

                                @Override
                                public void onStart() {
                                    try {
                                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(cn.com.brirerel.mooc.R.string.str_net_exception));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            loadingDialog.dismiss();
                        }
                    }, true);
                }
            }

            @Override
            public void onStart() {
                try {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(cn.com.brirerel.mooc.R.string.str_net_exception));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(final int progress) {
                if (3 == progress) {
                    AppUtils.handleSessionExpired(CourseParticularsActivity.this);
                }
            }

            @Override
            public void onError(final Exception e) {
            }

            @Override
            public void onResponse(final Object e) {
            }
        });
    }

    /**
     * Entry point of the join action on the action button.
     */
    private void startJoinCheck() {
        this.checkJoinCourse();
    }

    /**
     * Chooses buy or join by price, truncated from course.score: "12.8" gives 12 and the buy
     * dialog; "0.5" gives 0 and the join dialog, as does a score that does not parse.
     */
    private void checkPriceAndJoin() {
        int price = 0;
        try {
            price = (int) Float.parseFloat(this.course.score);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            price = 0;
        }
        if (price > 0) {
            showBuyDialog();
        } else {
            checkJoinCourse();
        }
    }

    /**
     * Feeds systemEventReceiver with clock ticks, battery changes and headset plugs; registration
     * errors are only logged.
     */
    private void registerSystemReceiver() {
        try {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.TIME_TICK");
            filter.addAction("android.intent.action.BATTERY_CHANGED");
            filter.addAction("android.intent.action.HEADSET_PLUG");
            registerReceiver(this.systemEventReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Errors, such as a receiver that was never registered, are only logged.
     */
    private void unregisterSystemReceiver() {
        try {
            unregisterReceiver(this.systemEventReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the write-settings permission; confirming opens the system page for this package
     * with request 202, whose result reopens currentMaterial.
     */
    @TargetApi(23)
    private void showWriteSettingsPermissionDialog() {
        this.loginDialog = DialogUtils.showAlertText(this.activity, null, cn.com.brirerel.mooc.R.drawable.popup_icon_hint, this.getString(cn.com.brirerel.mooc.R.string.str_permission_error_info), this.getString(cn.com.brirerel.mooc.R.string.str_confirm), this.getString(cn.com.brirerel.mooc.R.string.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loginDialog.dismiss();
                final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 202);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loginDialog.dismiss();
            }
        }, true);
    }

    /**
     * Same dialog with request 204, whose result reapplies the orientation lock for displayMode.
     */
    @TargetApi(23)
    private void showWriteSettingsRetryDialog() {
        this.loginDialog = DialogUtils.showAlertText(this.activity, null, cn.com.brirerel.mooc.R.drawable.popup_icon_hint, this.getString(cn.com.brirerel.mooc.R.string.str_permission_error_info), this.getString(cn.com.brirerel.mooc.R.string.str_confirm), this.getString(cn.com.brirerel.mooc.R.string.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loginDialog.dismiss();
                final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 204);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loginDialog.dismiss();
            }
        }, true);
    }

    /**
     * Status bar height in pixels from the platform dimension, used by the KitKat branch of
     * setupStatusBar.
     */
    private static int getStatusBarHeight(final Context context) {
        final int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    // Position of the given material in the play list, 0 when it is not found
    private int indexOfMaterial(final List<PlayItem> playList, final Material material) {
        // For items [m1, m2, m3] and material m2 the result is 1; an absent or empty id gives 0,
        // as does any exception in the scan, so the first item is played.
        int index = 0;
        try {
            for (int i = 0; i < playList.size(); ++i) {
                final PlayItem item = playList.get(i);
                // Ids are compared ignoring case, and empty ids never match.
                if (!TextUtils.isEmpty(item.materialId) && !TextUtils.isEmpty(material.materialId) && item.materialId.equalsIgnoreCase(material.materialId)) {
                    return i;
                }
            }
        } catch (Exception e) {
            index = 0;
            Logger.error("交通云教育_视频测试__", "在指定的播放列表中查找指定的资料出现错误 : " + e.getMessage());
        }
        return index;
    }

    /**
     * Builds the intent for this screen. Without MOOC_BUNDLE_ACTION, readIntentData falls back to
     * 199, the normal mode; the course and material are added only when non-null.
     */
    public static Intent createIntent(final Context context, final Course course, final Material materil, final int start_flag) {
        final Intent intent = new Intent(context, CourseParticularsActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("MOOC_BUNDLE_START_FLAG", start_flag);
        if (course != null) {
            bundle.putSerializable("MOOC_BUNDLE_BEAN", course);
        }
        if (materil != null) {
            bundle.putSerializable("MOOC_BUNDLE_MATERIL", materil);
        }
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Like createIntent, plus MOOC_BUNDLE_ACTION, which readIntentData reads into assessStatus
     * (200 opens the review bar).
     */
    public static Intent createActionIntent(final Context context, final Course course, final Material materil, final int start_flag, final int action_flag) {
        final Intent intent = new Intent(context, CourseParticularsActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("MOOC_BUNDLE_START_FLAG", start_flag);
        bundle.putInt("MOOC_BUNDLE_ACTION", action_flag);
        if (course != null) {
            bundle.putSerializable("MOOC_BUNDLE_BEAN", course);
        }
        if (materil != null) {
            bundle.putSerializable("MOOC_BUNDLE_MATERIL", materil);
        }
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * 101 gives the container full width and a 16:9 height: a 1080-pixel-wide screen gets 1080 × 9
     * / 16 = 607 (integer division). 100 fills the parent. Any other value only resizes the
     * surface.
     */
    private void applyVideoLayout(final int width) {
        if (width == 101) {
            final int screenWidth = AppUtils.getScreenSize(this)[0];
            final int videoHeight = screenWidth * 9 / 16;
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, videoHeight);
            videoContainer.setLayoutParams(params);
        } else if (width == 100) {
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
            videoContainer.setLayoutParams(params);
            final int screenWidth2 = AppUtils.getScreenSize(this)[0];
            final int screenHeight = AppUtils.getScreenSize(this)[1];
        }
        // Makes the surface follow the container's new size.
        videoView.getHolder().setSizeFromLayout();
    }

    /**
     * Starts CourseDownloadService with the practice and course; the type extra is always
     * "practive_bean", and islast marks the last of a batch.
     */
    public static void startCourseDownload(final Context context, final String action, final PracticeBean bean, final Course course, final boolean islast) {
        final Intent intent = new Intent(context, CourseDownloadService.class);
        intent.putExtra("type", "practive_bean");
        intent.putExtra("practive_bean", bean);
        intent.putExtra("course_bean", course);
        intent.putExtra("islast", islast);
        context.startService(intent);
    }

    // Adjusts the playback speed by arg1 percent, kept between 0.5 and 2.0
    private void changePlaybackSpeed(final Message msg) {
        try {
            // arg1 is a percentage step: from 1.0, arg1 25 gives 1.25; from 1.9, arg1 50 gives
            // 2.4, which is clamped to 2.0.
            playbackSpeed += msg.arg1 / 100.0f;
            if (playbackSpeed < 0.5f) {
                playbackSpeed = 0.5f;
            } else if (playbackSpeed > 2.0f) {
                playbackSpeed = 2.0f;
            }
            mediaPlayer.setPlaybackSpeed(playbackSpeed);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the view and the learning-time sync for the item's material; sync errors are only
     * logged.
     */
    private void startPlayback(final PlayItem item) {
        videoView.start();
        try {
            SyncManager.getInstanceForToken(item.materialId);
            SyncManager.startLearning();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * In memory only; callers write the database themselves.
     */
    private void saveProgress(final PlayItem item, final long current, final long duration) {
        try {
            item.setPosition(current);
            item.duration = duration;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a video item. The resume point comes from the material's sync record, and the source
     * is the decrypted local copy, the network URL on Wi-Fi, or the URL after a mobile-network
     * confirmation. The local copy and currentItem are taken at touchState, so callers set
     * touchState to the item first.
     */
    private void playVideo(final PlayItem item, final String url, final String url2) {
        Logger.error("交通云教育_视频测试__", url);
        if (item == null) {
            return;
        }
        // 0 means no resume point; InfoListener and dismissTask seek only for other values.
        this.duration = 0L;
        try {
            final MaterialSyncRecord syncRecord = CourseDbUtils.getSynchronizeRecord(HJApplication.getAppContext(), item.materialId);
            if (syncRecord != null) {
                try {
                    if (!TextUtils.isEmpty(syncRecord.watchedTime)) {
                        // A non-numeric watchedTime is logged and leaves the item without a resume
                        // point.
                        this.duration = Long.parseLong(syncRecord.watchedTime);
                    }
                } catch (NumberFormatException nume) {
                    nume.printStackTrace();
                }
            }
            if (this.duration != 0L) {
                // The fallback seek is scheduled 8000 ms ahead in case buffering has not ended by
                // then.
                TaskScheduler.getInstance().schedule(this.dismissTask, 8000L, 1L);
            }
            if (AppUtils.hasLocalCopy(this.playList.get(this.playerController.touchState))) {
                try {
                    // A marked head is decrypted before the player reads the file;
                    // CompletionListener, playFromIntent and onDestroy encrypt it again.
                    if (FileCrypto.hasMarker(AppUtils.getLocalPath(this.playList.get(this.playerController.touchState)))) {
                        FileCrypto.decryptHead(AppUtils.getLocalPath(this.playList.get(this.playerController.touchState)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Logger.error("交通云教育_视频测试__", "播放本地视频");
                this.videoView.setVideoPath(AppUtils.getLocalPath(this.playList.get(this.playerController.touchState)));
                this.videoView.requestFocus();
            } else if (AppUtils.isWifi(this)) {
                Logger.error("交通云教育_视频测试__", "播放网络视频");
                // On Wi-Fi the item plays straight from the url argument.
                this.videoView.setVideoPath(url);
                this.videoView.requestFocus();
            } else {
                // Off Wi-Fi the user confirms first; cancelling closes the screen.
                this.errorDialog = DialogUtils.showAlertText(this, null, cn.com.brirerel.mooc.R.drawable.popup_icon_hint, getString(cn.com.brirerel.mooc.R.string.str_not_wifi), getString(cn.com.brirerel.mooc.R.string.str_confirm), getString(cn.com.brirerel.mooc.R.string.str_cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        videoView.setVideoPath(url);
                        videoView.requestFocus();
                        errorDialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        errorDialog.dismiss();
                        finish();
                    }
                }, true);
            }
            // Highlighting and start run right away, also while the confirmation is still open.
            this.updateSelection(item);
            this.startPlayback(item);
            // Configuration orientation 2 is landscape (small-screen icon, controls hidden), 1
            // portrait (full-screen icon, controls shown).
            if (this.getResources().getConfiguration().orientation == 2) {
                this.playerController.fullScreenButton.setImageResource(cn.com.brirerel.mooc.R.drawable.icon_smalscreen_selector);
                this.hideControls();
            } else if (this.getResources().getConfiguration().orientation == 1) {
                this.playerController.fullScreenButton.setImageResource(cn.com.brirerel.mooc.R.drawable.icon_fullscreen_selector);
                this.showControls();
            }
            // The item now playing is the one the progress is saved for.
            this.currentItem = this.playList.get(this.playerController.touchState);
        } catch (Exception nume) {
            nume.printStackTrace();
        }
    }

    /**
     * Opens the exam of a knowledge point when AppUtils.canStartExam allows it for this course and
     * review mode; otherwise only a toast appears.
     */
    private void startExamine(final KnowledgePoint kp) {
        if (this.course != null && AppUtils.canStartExam(this.course, kp, this.assessStatus)) {
            final Intent intent = ExamineDetailActivity.newIntent(this.activity, this.course, kp);
            if (AppUtils.canStartActivity(this.activity, intent, false)) {
                AppUtils.startActivity(this.activity, intent);
            } else {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), this.activity.getString(cn.com.brirerel.mooc.R.string.str_cant_start_activity));
            }
        } else {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(cn.com.brirerel.mooc.R.string.str_cant_examine));
        }
    }

    /**
     * Reviewer rejection: sends status "5" with the note for the current user's token; success
     * closes the screen and code 2 toasts a failure.
     */
    private void quitCourse(final String content) {
        try {
            final String courseId = this.course.courseId;
            final ResultCallback callback = new ResultCallback() {
                @Override
                public void onSuccess(final Object result) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(cn.com.brirerel.mooc.R.string.str_op_success));
                    finish();
                }

                @Override
                public void onStart() {
                    try {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(cn.com.brirerel.mooc.R.string.str_net_exception));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onProgress(final int progress) {
                    if (2 == progress) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(cn.com.brirerel.mooc.R.string.str_op_failed));
                    }
                }

                @Override
                public void onError(final Exception e) {
                }

                @Override
                public void onResponse(final Object e) {
                }
            };
            final String userId = AppUtils.getUserToken();
            MoocApi.changeCourseApprovalStatus(this.activity, userId, courseId, "5", content, callback);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * Common end of every load. Null lists are read from the database, the action bar is redrawn,
     * and MSG_CLEANUP then dismisses the loading dialog and runs the queued commands after the
     * data is in place.
     */
    private void refreshUI(final List<Material> materials, final List<KnowledgePoint> examines, final List<PracticeBean> practices) {
        Logger.error("交通云教育_课程详情页__", "call updateUI");
        this.initData(materials, examines, practices);
        this.refreshActionBar();
        // Sent rather than called, so the commands run on a later pass of the main loop.
        this.handler.sendEmptyMessage(MSG_CLEANUP);
    }

    /**
     * setDisplayMode, openPdf, openEpub and openOnlineDocument call it only on API 23 and above;
     * onActivityResult calls it for requests 202 and 204.
     */
    @TargetApi(23)
    private void checkWriteSettings() {
        try {
            // Settings.System.canWrite exists from API 23; if the call throws, canWriteSettings keeps
            // its previous value, which starts as true.
            this.canWriteSettings = Settings.System.canWrite(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every queued command; onPause, the download cancel icon and resetDownloadPanel use it,
     * so commands still waiting when the screen pauses are lost.
     */
    private void clearTaskQueue() {
        try {
            if (commandQueue != null) {
                commandQueue.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the audio service's messages for MediaMessageReceiver.
     */
    private void registerMusicReceiver() {
        musicReceiver = new MediaMessageReceiver();
        IntentFilter mainfilter = new IntentFilter();
        mainfilter.addAction("service.to.musicactivity");
        AppUtils.registerReceiver(this, musicReceiver, mainfilter);
    }

    //初始化发往音乐服务的控制广播
    private void initMusicIntent() {
        // A fresh intent per onStart, so extras from the previous visit are gone.
        controlIntent = new Intent();
        controlIntent.setAction("activity.to.musicservice");
    }

    /**
     * Finds the audio panel and wires its buttons to clickListener, which initHandlers must have
     * created first.
     */
    private void initViews() {
        //  初始化跟音频播放相关的
        audioLayout = (RelativeLayout) findViewById(R.id.rl_audio_content);
        audioHeaderImage = (ImageView) findViewById(R.id.iv_course_particular_audio_header);
        if (!TextUtils.isEmpty(course.coursePicture))
            ImageLoader.getInstance().displayImage((Context) activity, audioHeaderImage, course.coursePicture);
        backButton = (ImageView) findViewById(R.id.iv_audio_top_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        speedText = (TextView) findViewById(R.id.tv_audio_speed);

        // The speed button appears only on API 23 and above.
        if (Build.VERSION.SDK_INT >= 23) {
            speedText.setVisibility(View.VISIBLE);
        } else {
            speedText.setVisibility(View.GONE);
        }

        forwardIcon = (ImageView) findViewById(R.id.music_play);
        nextButton = (ImageView) findViewById(R.id.music_next);
        prevButton = (ImageView) findViewById(R.id.music_prev);
        forwardIcon.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        prevButton.setOnClickListener(clickListener);
        speedText.setOnClickListener(clickListener);
        timeText = (TextView) findViewById(R.id.tv_time_sheng);
        totalTimeText = (TextView) findViewById(R.id.tv_time_all);
        seekBar = (SeekBar) findViewById(R.id.progressbar_music);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags send code 40005 with the 0–100 progress.
                if (fromUser) {
                    controlIntent.putExtra("musictype", 40005);
                    controlIntent.putExtra("progressvalue", progress);
                    sendBroadcast(controlIntent);
                }
            }
        });

    }

    /**
     * Reads servicePlaying, countDownTimer and pendingItem as set by MediaMessageReceiver.
     */
    private void refreshPlayState() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While the service plays, the countdown timer is started; otherwise it is cancelled. The
                // work runs on the UI thread, so this may be called from a receiver or a
                // background thread.
                if (servicePlaying) {
                    forwardIcon.setImageResource(R.drawable.play);
                    if (countDownTimer != null)
                        countDownTimer.start();
                } else {
                    forwardIcon.setImageResource(R.drawable.pause);
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                }
                String sumTime = TimeFormatter.format((int) pendingItem.totalTime);
                totalTimeText.setText(sumTime);
            }
        });

    }

    /**
     * Created once in initHandlers; playWithMusicService reuses it for every index it sends.
     */
    private void initServiceIntent() {
        lastIntent = new Intent();
        lastIntent.setAction("mainActivity.To.MusicService");
    }

    /**
     * 设置界面显示模式
     */
    private void setDisplayMode(int mode) {

        // Shows exactly one of the three containers for modes 1, 2 and 3; other modes leave
        // visibility alone, but the orientation step still runs.
        displayMode = mode;
        if (1 == mode) {
            imageContainer.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
        } else if (2 == mode) {
            videoContainer.setVisibility(View.VISIBLE);
            imageContainer.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
        } else if (3 == mode) {
            audioLayout.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= 23) {
            checkWriteSettings();
        }

        // canWriteSettings false skips the settings write and shows the retry dialog instead.
        if (canWriteSettings) {

            try {
                // Writing system settings can still throw; the error is only logged.
                applyOrientationLock(mode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showWriteSettingsRetryDialog();
        }
    }

    /**
     * 将视频跳转到消息携带的位置
     * @param msg
     */
    private void onSeekMessage(Message msg) {
        // Seeks to the boxed position, then consults PLAY_STATUS as written by handlePause after
        // the home key.
        long bookMark = (Long) msg.obj;
        videoView.seekTo(bookMark);
        Logger.debug("交通云教育_视频测试__","视频拖动位置：:" + bookMark);
        String status = CacheManager.getInstance(HJApplication.getAppContext()).getString("PLAY_STATUS");
        if (status != null) {
            if (!TextUtils.isEmpty(status) && status.equalsIgnoreCase("false")) {

                Logger.debug("交通云教育_视频测试__","视频拖动位置1：:" + status);
                //判断到有错就去重试
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryPlayback();
                    }
                }, 1000);


            } else if (TextUtils.isEmpty(status)){
                Logger.debug("交通云教育_视频测试__","视频拖动位置2：:" + "空");
            }else{
                Logger.debug("交通云教育_视频测试__","视频拖动位置3：:" + status);
            }
        }
        // The status is removed so it affects one seek only.
        CacheManager.getInstance(HJApplication.getAppContext()).remove("PLAY_STATUS");

    }

    /**
     * Only video (2) and audio (3) items are highlighted, and only while page 0 holds a
     * CatalogCourseFragment.
     */
    private void updateSelection(PlayItem item) {
        Logger.error("交通云教育_视频选择测试__","CourseParticularsActivity ::: setSelection :: "+item.materialId);
        if (item.type == 2 || item.type == 3) {
            String materialId = item.materialId;
            if (chapterFragment2 == null || !(chapterFragment2 instanceof CatalogCourseFragment)) {
                return;
            }
            ((CatalogCourseFragment) chapterFragment2).setSelection(materialId);
        }
    }

    /**
     * 初始化数据，为空的列表从数据库读取
     */
    private void initData(List<Material> materials, List<KnowledgePoint> sections, List<PracticeBean> practices) {
        Logger.error("交通云教育_课程详情页__", "call initData");
        // Lists passed in are not stored: a null argument makes the matching field reload, and
        // callers that pass lists have set the fields already.
        if (null == sections)
            this.sections = CourseDbUtils.getExaminesByCourse(HJApplication.getAppContext(), course.courseId);
        if (null == materials)
            this.materials = CourseDbUtils.getMaterialsByCourse(HJApplication.getAppContext(), course.courseId);
        if (null == practices)
            loadExamList();
        // Existing adapter: refresh its pages and give the practice page the stored practices;
        // failures there are only logged.
        if (null != chapterAdapter) {
            chapterAdapter.notifyDataSetChanged();
            if (null != catalogFragment && catalogFragment instanceof PracticeExamFragment) {
                List<PracticeBean> practicesFromDb = CourseDbUtils.getPracticesByCourse(activity, course.courseId);
                try {
                    ((PracticeExamFragment) catalogFragment).setPracticeList(practicesFromDb);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            initViewPager();
        }
    }

    /**
     * Play list of a bought course in which only downloaded items are playable: an item is type 2
     * (video) or 3 (audio) when the download manager reports status 4 and the file exists, and
     * type 1 otherwise. A course not bought gives an empty list; an exception ends the list early.
     */
    private ArrayList<PlayItem> collectDownloadedItems(Course course) {
        ArrayList<PlayItem> itemList = new ArrayList<>();
        try {
            if (course.ifBuy.equalsIgnoreCase("1")) {
                int playItemType;
                for (Material material : materials) {
                    int downloadState = DownLoadService.getDownloadManager(activity).getStatusByResource(activity, material);
                    String fileUrl = DownloadManager.getTaskFilePath(this.course.url, material.downloadUrl);

                    boolean fileExists = AppUtils.isFileExists(fileUrl);

                    playItemType = 1;
                    if (downloadState == 4 && fileExists) {
                        if (material.materialType == MaterialTypes.MaterialType.MEDIA) {
                            playItemType = 2;
                        } else if (material.materialType == MaterialTypes.MaterialType.AUDIO) {
                            playItemType = 3;
                        }

                    }
                    // The constructor takes url, downloadUrl, course name, material name and
                    // course URL.
                    PlayItem playItem = new PlayItem(material.url, material.downloadUrl, this.course.courseName, material.name, course.url);

                    playItem.type = playItemType;
                    playItem.setCourseId(material.courseId);
                    playItem.setMaterialId(material.materialId);
                    playItem.size = material.size;
                    playItem.totalTime = material.totalTime;
                    playItem.savedDuration = CourseDbUtils.getSavedDuration(HJApplication.getAppContext(), null, material.materialId);
                    playItem.screenshot = material.screenshot;
                    itemList.add(playItem);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemList;

    }

    /**
     * 锁定屏幕方向
     *
     * @param type
     */
    private void applyOrientationLock(int type) {

        // Modes 1 and 3 switch auto-rotate off, mode 2 on; onDestroy restores originalRotation.
        if (canWriteSettings) {
            if (1 == type) {
                Settings.System.putInt(getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0);
            } else if (2 == type) {
                Settings.System.putInt(getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 1);
            } else if (3 == type) {
                Settings.System.putInt(getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0);
            }
        }


    }

    /**
     * 构造播放列表
     * @param course
     * @return
     */
    private ArrayList<PlayItem> buildPlayList(Course course) {
        // Same list as buildFullPlayList; both come from buildItemList.
        ArrayList<PlayItem> playList = null;
        playList = buildItemList(course);

        return playList;
    }

    /**
     * 更新视频播放器的视频名称
     */
    private void updateVideoName(int currentItem) {
        // touchState index into playList; an empty title clears the name.
        PlayItem item = playList.get(currentItem);
        if (!TextUtils.isEmpty(item.title)) {
            playerController.setVideoName(item.title);
        } else {
            playerController.setVideoName("");
        }
    }

    private ArrayList<PlayItem> buildFullPlayList(Course course) {
        ArrayList<PlayItem> playList;
        playList = buildItemList(course);

        return playList;
    }

    private void onIndexChanged(int index) {
    }

    /**
     * Builds the play list from materials, one item per material in order. Bought: video 2, audio
     * 3, anything else 0, and 0 for an empty url. Not bought: 0 when AppUtils.canAccessMaterial
     * refuses, otherwise video 2, audio 3, other 0. CompletionListener plays type 2, stops at 3
     * and skips the rest.
     */
    private ArrayList<PlayItem> buildItemList(Course course) {
        PlayItem playItem;
        ArrayList<PlayItem> itemList = new ArrayList<>();
        int playItemType;
        if ("1".equalsIgnoreCase(course.ifBuy)) {
            // 获取视频播放列表
            for (Material material : materials) {
                playItemType = 0;
                if (material.materialType == MaterialTypes.MaterialType.MEDIA) {
                    playItemType = 2;
                } else if (material.materialType == MaterialTypes.MaterialType.AUDIO) {
                    playItemType = 3;
                }
                if (TextUtils.isEmpty(material.url)) {
                    playItemType = 0;
                }

                playItem = new PlayItem(material.url, material.downloadUrl, this.course.courseName, material.name, course.url);
                playItem.type = playItemType;
                playItem.setCourseId(material.courseId);
                playItem.setMaterialId(material.materialId);
                playItem.size = material.size;
                playItem.totalTime = material.totalTime;
                // Saved duration of the material from the database.
                playItem.savedDuration = CourseDbUtils.getSavedDuration(HJApplication.getAppContext(), null, material.materialId);
                playItem.screenshot = material.screenshot;
                itemList.add(playItem);
            }
        } else {
            for (Material material : materials) {
                playItemType = 0;
                if (!AppUtils.canAccessMaterial(this.course, material, assessStatus)) {
                    playItemType = 0;
                } else {
                    if (material.materialType == MaterialTypes.MaterialType.MEDIA) {
                        playItemType = 2;
                    } else if (material.materialType == MaterialTypes.MaterialType.AUDIO) {
                        playItemType = 3;

                    } else {
                        if (TextUtils.isEmpty(material.url)) {
                            playItemType = 0;
                        }
                    }
                }

                playItem = new PlayItem(material.url, material.downloadUrl, this.course.courseName, material.name, course.url);
                playItem.type = playItemType;
                playItem.setCourseId(material.courseId);
                playItem.setMaterialId(material.materialId);
                playItem.size = material.size;
                playItem.totalTime = material.totalTime;
                playItem.savedDuration = CourseDbUtils.getSavedDuration(HJApplication.getAppContext(), null, material.materialId);
                playItem.screenshot = material.screenshot;
                itemList.add(playItem);

            }
        }
        return itemList;
    }

    /**
     * One-second ticks; the timer is not started here, refreshPlayState starts it while the
     * service plays.
     */
    private void initCountDownTimer(int millis) {
        countDownTimer = new ProgressCountDownTimer(millis, 1000);
    }

    /**
     * 交通云教育 播放音频
     */
    private void playWithMusicService() {
        // Audio start: switches to the audio panel, fills playList once from the intent, finds the
        // material's index and sends it to MusicService. A service not yet running is started with
        // the whole list, and the index follows 2000 ms later.
        try {
            setDisplayMode(3);
            final Intent intent = getIntent();
            currentUrl = intent.getStringExtra("play_url");
            // Filled only while empty; later calls reuse the list already loaded.
            if (null != playList && playList.size() == 0) {
                ArrayList<PlayItem> list = intent.getParcelableArrayListExtra("play_url_list");
                playList.addAll(list);
            }

            Material material = (Material) intent.getSerializableExtra("play_material");
            final int index = indexOfMaterial(playList, material);

            if (!AppUtils.isServiceRunning(activity, "cn.com.brirerel.mooc.audio.framework.MusicService")) {

                Intent serviceIntent = new Intent(activity, MusicService.class);
                serviceIntent.putParcelableArrayListExtra("musics", (ArrayList<? extends
                        Parcelable>) playList);
                startService(serviceIntent);
                // The delayed send runs on this thread's looper through a new Handler.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        lastIntent.putExtra("mIntent", index);
                        sendBroadcast(lastIntent);
                    }
                }, 2000);

            } else {
                lastIntent.putExtra("mIntent", index);
                sendBroadcast(lastIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 交通云教育 播放视频
     */
    private void playFromIntent() {
        // Video start. The first call (empty list) fills and seeds the list and plays the
        // requested or last-paused URL; later calls save the outgoing item and switch touchState
        // to the new material.
        try {
            setDisplayMode(2);

            Intent intent = getIntent();
            currentUrl = intent.getStringExtra("play_url");
            Logger.debug("交通云教育_视频测试__","期望播放的视频链接"+currentUrl);
            //1.首次进入播放界面  2.从目录 切换播放视频
            if (null != playList && playList.size() == 0) {
                ArrayList<PlayItem> list = intent.getParcelableArrayListExtra("play_url_list");
                playList.addAll(list);
                playerController.setPlayList(playList);

                //初始化保存视频进度的记录，以便于播放时的更新
                for (int i = 0; i < playList.size(); i++) {
                    PlayItem tempITem = playList.get(i);
                    CourseDbUtils.saveVideoPosition(HJApplication.getAppContext(), MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA), tempITem.materialId, tempITem.totalTime,tempITem.url);
                }

                String targetUrl;
                // Without a requested URL the last URL saved by pauseVideo under video_position is
                // used.
                if (TextUtils.isEmpty(currentUrl)) {
                    String currentPlayID = CacheManager.getInstance(HJApplication.getAppContext()).getString("video_position");
                    if (TextUtils.isEmpty(currentPlayID))
                        currentPlayID = "";
                    targetUrl = currentPlayID;
                } else {
                    targetUrl = currentUrl;
                }
                //重置playerController的touchstate为正确位置
                for (int i = 0; i < playList.size(); i++) {
                    PlayItem item = playList.get(i);

                    // URLs compare ignoring case. Without a match currentIndex keeps its value,
                    // and nothing plays only when currentUrl is still empty.
                    if (targetUrl.equalsIgnoreCase(item.url)) {
                        currentUrl = item.url;
                        currentIndex = i;
                        break;
                    }
                }

                Logger.debug("交通云教育_视频测试__", "play_url ::: " + currentUrl);

                for (int i = 0; i < playList.size(); i++) {
                    PlayItem item = playList.get(i);
                    Logger.error("交通云教育_视频测试__", "################################## （这里的进度可能为0）: "+CourseDbUtils.getSavedDuration(HJApplication.getAppContext(), null, item.materialId));
                }

                if (!TextUtils.isEmpty(currentUrl)) {
                    playerController.touchState = currentIndex;
                    applyVideoLayout(101);
                    updateVideoName(playerController.touchState);
                    PlayItem currentUrlItem = playList.get(playerController.touchState);
                    // The item's name goes in as the second URL argument.
                    playVideo(currentUrlItem, currentUrl, currentUrlItem.name);
                }

            } else {
                //1.点击上一视频或者下一视频  2.从目录切换播放视频
                Material material = (Material) intent.getSerializableExtra("play_material");
                //得到视频播放的position信息
                final int index = indexOfMaterial(playList, material);

                int current = playerController.touchState;
                //当前的播放的位置
                duration = videoView.getCurrentPosition();

                currentItem = playList.get(playerController.touchState);

                // The outgoing item's local file is re-encrypted before switching.
                try {

                    String fileName1 = AppUtils.getLocalPath(currentItem);
                    File tempFile = new File(fileName1);
                    if (tempFile.exists() && !FileCrypto.hasMarker(fileName1)) {
                        try {
                            FileCrypto.encryptHead(fileName1);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                PlayItem libPlayItem = playList.get(playerController.touchState);
                // Study record for the outgoing item, stamped now.
                CourseDbUtils.saveStudyRecord(HJApplication.getAppContext(), libPlayItem.courseId, libPlayItem.materialId, System.currentTimeMillis());

                //记录前个素材的播放精确位置到数据库
                saveProgress(currentItem, duration, videoView.getDuration());
                //重新布置前一个素材的整个进度
                String code = MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA);
                CourseDbUtils.saveVideoProgress(HJApplication.getAppContext(), code, currentItem.materialId, currentItem.position, currentItem.url);

                // touchState is set before releasePlayer and playVideo, since playVideo reads the
                // local copy and currentItem at touchState.
                playerController.touchState = index;
                onIndexChanged(playerController.touchState);
                releasePlayer();

                updateVideoName(playerController.touchState);
                PlayItem currentItem = playList.get(index);
                playVideo(currentItem, currentItem.url, currentItem.name);

                // Shows the new item's title or clears it.
                if (playList.get(index).title != null && !TextUtils.isEmpty(playList.get(index).title)) {
                    playerController.fileNameText.setText(playList.get(index).title);
                } else {
                    playerController.fileNameText.setText("");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除进度dialog, 再次初始化下载器
     */
    private void onCleanup() {
        // Runs on MSG_CLEANUP after each refreshUI: dismisses the loading dialog, fetches the
        // download manager and drains the commands.
        if(null != progressDialog && progressDialog.isShowing())
        progressDialog.dismiss();
        downloadHelper = DownLoadService.getDownloadManager(activity);
        execPendingCommands();
    }

    private void initLockScreenMonitor() {
        //检测开屏、锁屏、解锁
        this.courseCallback = new ScreenListener(getApplicationContext());
        // Keeps lockMode and lockEvent in step with the screen state for onPause.
        courseCallback.startListening(new ScreenListener.ScreenStateListener() {
            @Override
            public void onUserPresent() {
                lockMode = 3;
                lockEvent = 3;
                Logger.error("交通云教育_视频测试__","monitorLockScreen解锁");
            }

            @Override
            public void onScreenOn() {
                // Screen on while the keyguard shows counts as locked.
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

        // An empty click listener makes the panel take taps so they do not fall through to the
        // views below.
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
     * Used when a download fails: the queue is cleared and the panel hidden.
     */
    private void resetDownloadPanel() {
        clearTaskQueue();   //清空任务队列
        downloadPanel.setVisibility(View.GONE);
    }

    /**
     * Lets the layout run under a transparent status bar from Lollipop, with a blue navigation
     * bar; on KitKat it uses a translucent bar and appends a blue view of status-bar height to the
     * content.
     */
    private void setupStatusBar() {
        Window window = this.getWindow();       //更改状态栏的颜色
        //导航栏颜色
        int colorId = getResources().getColor(android.R.color.holo_blue_light);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            ViewGroup viewGroup = ((ViewGroup) findViewById(Window.ID_ANDROID_CONTENT));
            View decorView = window.getDecorView();//获得DecorView
            // The content root's first child pads itself for the system bars.
            View childAt = viewGroup.getChildAt(0);     //获得ContentView的第一个子view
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

    /**
     * Cover image from course.coursePicture and a back button that closes the screen.
     */
    private void initHeader() {
        imageContainer = (RelativeLayout) findViewById(R.id.rl_image_content);
        headerImage = (ImageView) findViewById(R.id.iv_course_particular_header);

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

    /**
     * Links the controller's play and pause buttons to the learning-time sync of currentItem; a
     * press before any item is current fails inside the try and is only logged.
     */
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

    /**
     * Wires the bottom bars. Each bottom button uses a touch listener: DOWN shows the pressed icon
     * and colour, UP restores them and acts, and returning true consumes the gesture. The review
     * mode decides which bar shows.
     */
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

                    // Download requires a bought course: it opens DownloadDisposeActivity with the
                    // tab strip's screen y as offset and the materials; otherwise setActionItem is
                    // called on the action button.
                    String ifBuy = course.ifBuy;
                    if (TextUtils.isEmpty(ifBuy)) {
                        ifBuy = "0";
                    }
                    if (ifBuy.equalsIgnoreCase("1")) {
                        int[] location = new int[2];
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
                    // A course opened by its secret shares nothing.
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
                    // An empty teacherQq falls back to a fixed number.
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

        // Draws the collect icon from the course as loaded.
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
        // Reject: a dialog pre-filled with the cached note; submit trims it, uses a default text
        // when empty, cuts anything over 120 characters to its first 119, and sends it through
        // quitCourse.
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
                                noteText = "驳回审批。";
                            }
                            if (noteText.length() > 120) {
                                noteText = noteText.substring(0, 119);
                            }
                            quitCourse(noteText);
                        }
                    });
                    alertDialog = builder.create();
                    reasonInput.setFocusable(true);
                    reasonInput.setFocusableInTouchMode(true);
                    reasonInput.requestFocus();

                    // The keyboard is requested 200 ms later from a Timer thread.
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
        // Pass asks for confirmation, then calls approveCourse.
        assessPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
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
                    startActivityForResult(intent, 300);
                    activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_cant_start_activity));
                }

            }
        });

        // 199: share bar and comment bar; 200: the review bar. Other values leave the layout as
        // inflated.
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

    /**
     * Opens a material by type after checking its URLs. Taken together, video and audio need both
     * url and downloadUrl, and other types need downloadUrl. EPUB and PDF open locally or
     * download; video and audio go to the players; PPT shows the downloaded images; anything else
     * opens the file at its task path.
     */
    public void openMaterial(Material material) {
        if (material == null) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                    getResources().getString(R.string.str_course_exception));
            return;
        }
        if (material != null && TextUtils.isEmpty(material.url) &&
                material.materialType == MaterialTypes.MaterialType.MEDIA) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                    getResources().getString(R.string.str_course_exception));
            return;
        }
        if (material != null && TextUtils.isEmpty(material.downloadUrl) &&
                material.materialType != MaterialTypes.MaterialType.MEDIA) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                    getResources().getString(R.string.str_course_exception));
            return;
        }
        if (material != null && TextUtils.isEmpty(material.url) &&
                material.materialType == MaterialTypes.MaterialType.AUDIO) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                    getResources().getString(R.string.str_course_exception));
            return;
        }
        if (material != null && TextUtils.isEmpty(material.downloadUrl) &&
                material.materialType != MaterialTypes.MaterialType.AUDIO) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                    getResources().getString(R.string.str_course_exception));
            return;
        }
        if (material.materialType == MaterialTypes.MaterialType.EPUB) {
            openEpub(course, material, true);
        } else if (material.materialType == MaterialTypes.MaterialType.PDF) {
            openPdf(course, material, true);
        } else if (material.materialType == MaterialTypes.MaterialType.MEDIA) {
            // 播放视频
            playVideo(course, material);
        } else if (material.materialType == MaterialTypes.MaterialType.AUDIO) {
            // 播放音频
            playAudio(course, material);
        } else if (material.materialType == MaterialTypes.MaterialType.PPT) {
            // 播放ppt
            String filePath = DownloadManager.getTaskFilePath(course.url, material.url);
            // The images come from the shared download folder, not from a folder of this material.
            ArrayList<String> list = listLocalImages();
            if (list == null) {
                return;
            }
            if (list.size() <= 0) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_no_material));
            } else {
                AppUtils.startActivity(activity, ImageBrowserActivity.createIntent(activity, list, material));
            }
        } else {
            String filePath = DownloadManager.getTaskFilePath(course.url, material.url);
            AppUtils.openFile((Context) activity, filePath);
        }
    }

    /**
     * Opens a PDF that exists locally at the path derived from downloadUrl; a missing file is
     * opened online when allowed (openOnlineDocument).
     */
    public void openPdf(final Course course, Material material, boolean allowDownload) {
        // Kept for the write-settings result (request 202) and for matching download events.
        this.currentMaterial = material;

        // A material the user may not open calls setActionItem on the action button instead.
        if (AppUtils.canAccessMaterial(course, material, assessStatus)) {
            String filePath = DownloadManager.getTaskFilePath(course.url, material.downloadUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkWriteSettings();
            }

            // Opening goes ahead only while canWriteSettings is true; otherwise the write-settings
            // permission dialog is shown.
            if (canWriteSettings) {
                try {
                    File file = new File(filePath);
                    String title = material.name;
                    if (file != null && file.exists() && file.isFile()) {
                        // A file ending in "pdf" opens in LabsCenterActivity; any other goes to
                        // the generic opener.
                        if (file.getAbsolutePath().endsWith("pdf")) {
                            LabsCenterActivity.openPdf(activity, currentMaterial, file.getAbsolutePath());
                        } else {
                            AppUtils.openFile((Context) activity, file.getAbsolutePath());
                        }
                    } else if (allowDownload) {
                        openOnlineDocument(course, material, allowDownload);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showWriteSettingsPermissionDialog();
            }
        } else {
            AppUtils.setActionItem(actionLayout, 0, 0, 0,
                    false);
            AppUtils.setActionItem(actionLayout, 1, 0, 0,
                    true);
        }
    }

    public Material getCurrentMaterial() {
        return currentMaterial;
    }

    // 用已下载的材料组成播放列表并播放
    public void playDownloadedVideo(Course course, Material material) {
        // Plays a video from the downloaded-items list through MSG_PLAY.
        ArrayList<PlayItem> list = new ArrayList<>();
        list.addAll(getDownloadedItems(course));
        String playUrl = material.url;
        sendPlayList(activity, list, playUrl, material);
    }

    /**
     * Opens a local EPUB or, when allowed, shows the download panel and queues its download. The
     * downloaded book is opened later by the CommandDownload drained after the success event's
     * refreshUI.
     */
    public void openEpub(Course course, final Material material, boolean allowDownload) {
        this.currentMaterial = material;

        if (AppUtils.canAccessMaterial(course, material, assessStatus)) {
            String filePath = DownloadManager.getFilePath(course.url, material.downloadUrl, ".epub");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkWriteSettings();
            }

            if (canWriteSettings) {
                try {
                    File file = new File(filePath);
                    String title = material.name;
                    if (file != null && file.exists() && file.isFile()) {
                        // The opened container is registered under its native pointer so
                        // WebViewActivity can find it.
                        final Container container = EPub3.openBook(file.getAbsolutePath());
                        ContainerHolder.getInstance().put(container.getNativePtr(), container);
                        Intent intent = WebViewActivity.newInstance(activity,
                                title, container, material);
                        AppUtils.startActivity(activity, intent);
                    } else {
                        try {
                            if (allowDownload) {
                                // Only one download command at a time; with one already queued, a
                                // missing book does nothing.
                                if (!hasPendingDownload()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showDownloadPanel();
                                        }
                                    });
                                    // 稍后加入下载任务并开始下载
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Course currentCourse = CourseParticularsActivity.this.course;
                                            String filePath = DownloadManager.getFilePath(currentCourse.url,
                                                    material.downloadUrl, ".epub");
                                            // downloadHelper is set by the first MSG_CLEANUP, so
                                            // this relies on a load having finished.
                                            downloadHelper.addTask(material.downloadUrl, filePath, material.materialId,
                                                    currentCourse.courseId, MaterialTypes.toNumber(material.materialType));
                                            String tag = DownloadManager.getFolderName(material.downloadUrl);
                                            downloadHelper.resumeTask(activity, tag);
                                            // Queued so execPendingCommands opens the book once
                                            // the download's success triggers refreshUI.
                                            offerCommand3(CourseCommand.CommandType.CommandDownload, currentCourse, material);
                                        }
                                    }, 200L);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_ele_book_exception));
                }
            } else {
                showWriteSettingsPermissionDialog();
            }
        } else {
            AppUtils.setActionItem(actionLayout, 0, 0, 0,
                    false);
            AppUtils.setActionItem(actionLayout, 1, 0, 0,
                    true);
        }
    }

    /**
     * Flips the collection state on the server and, on success, in the course and on the icon.
     * Result codes: 3 expired session, 2 a failure toast for the attempted state.
     */
    private void toggleCollect() {
        final int toggleState = nextCollectState();
        String userId = AppUtils.getUserToken();
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onStart() {
                try {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getResources().getString(R.string.str_net_exception));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int current) {
                if (current == 3) {
                    AppUtils.handleSessionExpired(CourseParticularsActivity.this);
                } else if (current == 2) {
                    if (toggleState == 1) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                getString(R.string.str_collect_failed));
                    } else if (toggleState == 0) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                getString(R.string.str_collect_cancel_failed));
                    }
                }
            }

            @Override
            public void onSuccess(Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String ifCollect = "0";
                        if (toggleState == 0) {
                            ifCollect = "0";
                        } else if (toggleState == 1) {
                            ifCollect = "1";
                        }
                        course.ifCollect = ifCollect;
                        // The course row is updated only when the course is already stored.
                        if (CourseDbUtils.getCourse(activity, course.courseId) != null) {
                            CourseDbUtils.saveCourse(HJApplication.getAppContext(), course);
                        }
                        updateCollectIcon();
                        if (toggleState == 1) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    getString(R.string.str_collect_success));
                        } else {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    getString(R.string.str_collect_cancel_success));
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                try {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getResources().getString(R.string.str_net_exception));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Object result) {
            }

        };
        MoocApi.changeUserCollectionCourses(activity, userId, course.courseId, toggleState, null,
                callback);
    }

    private void updateCollectIcon() {
        int state = collectState();
        if (state == 1) {
            catalogIcon.setImageResource(R.drawable.icon_collect_lightup);
        } else if (state == 0) {
            catalogIcon.setImageResource(R.drawable.icon_collect_normal);
        }
    }

    private int nextCollectState() {
        int state = collectState();
        if (state == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    // 已收藏返回 1，否则返回 0
    private int collectState() {
        // Only "1" counts as collected; null, empty, "0" or any other value give 0.
        String isCollect = course.ifCollect;
        if (!TextUtils.isEmpty(isCollect) &&
                (TextUtils.isEmpty(isCollect) || !isCollect.equalsIgnoreCase("0")) &&
                !TextUtils.isEmpty(isCollect)) {
            if (isCollect.equalsIgnoreCase("1")) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Same list as getDownloadedItems.
     */
    public ArrayList<PlayItem> getMaterials(Course course) {
        return collectDownloadedItems(course);
    }

    public ArrayList<PlayItem> getDownloadedItems(Course course) {
        return collectDownloadedItems(course);
    }

    /**
     * Leaves full screen when in it; never enters it.
     */
    public void refreshFullscreen() {
        if (autoPlay) {
            toggleFullscreen();
        }
    }

    // 在全屏与普通布局之间切换
    public void toggleFullscreen() {
        // Entering hides the bottom bar and fills the container; leaving restores the portrait
        // layout through showControls, then sets the video layout after that layout pass.
        if (!autoPlay) {
            autoPlay = true;
            bottomBar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            videoContainer.setLayoutParams(params);
            videoView.setVideoLayout(1, 0.0F);
        } else {
            autoPlay = false;
            showControls();
            videoContainer.post(new Runnable() {
                @Override
                public void run() {
                    videoView.setVideoLayout(4, 0.0F);
                }
            });
        }
    }

    /**
     * Writes the list, URL and material into this activity's intent, where playWithMusicService
     * reads them; each call overwrites the previous extras.
     */
    public void sendPlayUrl(Context context, ArrayList<PlayItem> playList, String playUrl, Material material) {
        Intent intent = getIntent();
        intent.putExtra("play_url", playUrl);
        intent.putExtra("play_material", material);
        intent.putParcelableArrayListExtra("play_url_list", playList);
        handler.sendMessage(handler.obtainMessage(MSG_PLAY_WITH_SERVICE));
    }

    /**
     * Sets the image's height to 16:9 of the screen width, e.g. 720 pixels wide gives 405. It
     * reads the ImageView drawable size fields by reflection first and returns without resizing
     * when they are missing.
     */
    public void fitVideoHeight(ImageView imageView) {
        int videoWidth = 0;
        int videoHeight = 0;
        try {
            Field field2 = ImageView.class.getDeclaredField("mDrawableWidth");
            field2.setAccessible(true);
            videoWidth = (int) field2.get(imageView);
            Field field3 = ImageView.class.getDeclaredField("mDrawableHeight");
            field3.setAccessible(true);
            videoHeight = (int) field3.get(imageView);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }
        final int screenWidth = AppUtils.getScreenSize(this)[0];
        final int newVideoHeight = screenWidth * 9 / 16;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        if (newVideoHeight > AudioLifecycle.dpToPx(this, 300.0f)) {
        }
        layoutParams.height = newVideoHeight;
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * offerCommand, offerCommand2 and offerCommand3 all add one CourseCommand to the queue; they
     * differ only in what they log.
     */
    public void offerCommand(CourseCommand.CommandType type) {
        Logger.error("交通云教育_COMMAND__", "offerCommandingTask :: type (" + type + ")");
        if (commandQueue != null) {
            commandQueue.offer(new CourseCommand(type));
        }
    }

    public void offerCommand(CourseCommand.CommandType type, Course c, Material material) {
        Logger.error("交通云教育_COMMAND__", "offerCommandingTask :: type (" + type + ")");
        if (commandQueue != null) {
            commandQueue.offer(new CourseCommand(type, c, material));
        }
    }

    /**
     * Accessible audio gets the whole play list and goes to the service; otherwise the buy or join
     * flow starts.
     */
    public void playAudio(Course course, Material material) {
        if (AppUtils.canAccessMaterial(course, material, assessStatus)) {
            ArrayList<PlayItem> list = new ArrayList<>();
            list.addAll(buildPlayList(course));
            String playUrl = material.url;
            sendPlayUrl(activity, list, playUrl, material);
        } else {
            checkPriceAndJoin();
        }
    }

    /**
     * Accessible video gets the whole play list and goes to MSG_PLAY; otherwise the buy or join
     * flow starts.
     */
    public void playVideo(Course course, Material material) {
        if (AppUtils.canAccessMaterial(course, material, assessStatus)) {
            ArrayList<PlayItem> list = new ArrayList<>();
            list.addAll(buildFullPlayList(course));
            String playUrl = material.url;
            sendPlayList(activity, list, playUrl, material);
        } else {
            checkPriceAndJoin();
        }
    }

    /**
     * 发送播放列表消息
     * @param context
     * @param playList
     * @param playUrl
     * @param material
     */
    public void sendPlayList(Context context, ArrayList<PlayItem> playList, String playUrl, Material material) {
        // Same intent as sendPlayUrl; playFromIntent reads the extras back.
        Intent intent = getIntent();
        intent.putExtra("play_url", playUrl);
        intent.putExtra("play_material", material);
        intent.putParcelableArrayListExtra("play_url_list", playList);
        handler.sendMessage(handler.obtainMessage(MSG_PLAY));
    }

    // 打开在线文档：本地已缓存则直接打开，否则先下载再打开
    public void openOnlineDocument(Course course, final Material material, boolean allowDownload) {
        // Kept for the write-settings result and for the download callback.
        this.currentMaterial = material;

        if (AppUtils.canAccessMaterial(course, material, assessStatus)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkWriteSettings();
            }

            if (canWriteSettings) {
                try {
                    // Cache name: the md5 of the URL plus the URL's suffix, stored in
                    // DOCUMENT_CACHE_DIR.
                    String fileName = FileMd5Checker.computeMd5(material.url) + FileUtils.getSuffixWithDot(material.url);
                    AppUtils.getUserToken();
                    String playUrl = material.url;
                    File file = new File(Constants.DOCUMENT_CACHE_DIR + fileName);
                    if (file.exists() && file.isFile()) {
                        LabsCenterActivity.openPdf(activity, currentMaterial, file.getAbsolutePath());
                    } else {
                        // Fetches the document into the cache, tagged with its URL, and opens it
                        // on success; failures toast.
                        OkHttpUtils.get(material.url).tag(material.url)
                                .execute(new FileCallback(Constants.DOCUMENT_CACHE_DIR, fileName) {
                            @Override
                            public void downloadProgress(long currentSize, long totalSize, float progress,
                                                         long networkSpeed) {
                                Logger.error("交通云教育_下载功能模块__",
                                        "downloadProgress : " + material.url + " currentSize : " + currentSize
                                        + " totalSize : " + totalSize + " networkSpeed : " + networkSpeed);
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                e.printStackTrace();
                                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                        "无法正确打开指定文档");
                            }

                            @Override
                            public void onSuccess(File downloaded, Call call, Response response) {
                                if (downloaded.exists() && downloaded.isFile()) {
                                    LabsCenterActivity.openPdf(CourseParticularsActivity.this.activity,
                                            CourseParticularsActivity.this.currentMaterial, downloaded.getAbsolutePath());
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showWriteSettingsPermissionDialog();
            }
        } else {
            AppUtils.setActionItem(actionLayout, 0, 0, 0,
                    false);
            AppUtils.setActionItem(actionLayout, 1, 0, 0,
                    true);
        }
    }

    public void offerCommand2(CourseCommand.CommandType type) {
        if (commandQueue != null) {
            commandQueue.offer(new CourseCommand(type));
        }
    }

    public void offerCommand2(CourseCommand.CommandType type, Course c, Material material) {
        Logger.error("交通云教育_COMMAND__", "offerCommandingTask :: type (" + type + ")");
        if (commandQueue != null) {
            commandQueue.offer(new CourseCommand(type, c, material));
        }
    }

    public void offerCommand3(CourseCommand.CommandType type, Course c, Material material) {
        Logger.error("交通云教育_COMMAND__", "offerCommandingTask :: type (" + type + ")");
        if (commandQueue != null) {
            commandQueue.offer(new CourseCommand(type, c, material));
        }
    }

    /**
     * Runs on the main thread when an UpdateEvent arrives and reloads from the database; this also
     * drains any newly queued commands.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDownloadThread(UpdateEvent updateEvent) {
        Logger.error("交通云教育_练习测试__","练习下载完成后，强行刷新界面。");
        refreshUI(null, null, null);
    }

    /**
     * 开始播放
     */
    public void startItem(Course module, Material material) {
        // Plays audio from the downloaded-items list through the service.
        ArrayList<PlayItem> items = new ArrayList<PlayItem>();

        items.addAll(getMaterials(module));

        String mediaUrl = material.url;

        sendPlayUrl(activity, items, mediaUrl, material);
    }

    /**
     * True when any queued command is a CommandDownload; the queue's iteration order does not
     * matter here.
     */
    public boolean hasPendingDownload() {
        if(commandQueue != null){
            Iterator<CourseCommand> commands = commandQueue.iterator();

            while(commands != null && commands.hasNext()) {
                CourseCommand command = commands.next();

                if(command.type == CommandType.CommandDownload){
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Download events for the current material: start resets the bar, progress sets the percentage
     * of the matching task and the speed of any task, success hides the panel and reloads when the
     * task matches, error clears the queue and hides the panel. Without a current material events
     * are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downNotificationThread(TaskEvent downloadEvent) {
        String downloadStatus = downloadEvent.errorMessage;
        DownloadInfo task = downloadEvent.task;
        boolean success = downloadEvent.success;

        if(currentMaterial != null){
            String url = currentMaterial.downloadUrl;
            String taskName = DownloadManager.getFolderName(url);

            try {
                // errorMessage carries the event name; matching ignores case.
                if (downloadStatus.equalsIgnoreCase("onStart")) {

                    downloadProgress.setProgress(0);

                } else if (downloadStatus.equalsIgnoreCase("onProgress")) {

                    if(!TextUtils.isEmpty(taskName)) {
                        // The task id is compared with the folder name derived from the material's
                        // downloadUrl.
                        if (taskName.equalsIgnoreCase(task.getTaskId())) {
                            int percent = DownloadManager.getPercent(task);
                            if (downloadProgress != null) {
                                downloadProgress.setProgress(percent);
                            }
                        }
                    }

                    if(downloadSpeed != null){
                        downloadSpeed.setText(AppUtils.formatSize(task.getDownloadSpeed(), "B/S"));
                    }
                } else if (downloadStatus
                        .equalsIgnoreCase("onStop") || downloadStatus
                        .equalsIgnoreCase("onStopAll")) {
                } else if (downloadStatus.equalsIgnoreCase("onSuccess")) {

                    hideDownloadPanel();

                    if(!TextUtils.isEmpty(taskName)) {
                        if (taskName.equalsIgnoreCase(task.getTaskId())) {

                            refreshUI(null, null, null);
                        }
                    }
                } else if (downloadStatus.equalsIgnoreCase("onError")) {
                    resetDownloadPanel();
                } else if (downloadStatus.equalsIgnoreCase("onDelete")) {
                } else if (downloadStatus.equalsIgnoreCase("onPause")) {
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Drains the queue on MSG_CLEANUP. Record opens the material by type, Cache uses the
     * downloaded-items lists, Download reopens an EPUB or PDF without downloading again, Practice
     * and Access move the pager, Secret hides the lock bar. A material command without a material
     * returns and leaves later commands queued.
     */
    public void execPendingCommands() {
        CourseCommand command = commandQueue.poll();

        while (command != null) {

            Logger.error("交通云教育_COMMAND__","pollCommandingTaskandExec :: type ("+ command.type + ")");

            if(command.type == CommandType.CommandRecord){

                Material material = command.getMaterial();

                Course courseInfo = command.getCourseInfo();

                if(material == null) {
                    return;
                }

                if(material.materialType == MaterialType.MEDIA){
                    playVideo(courseInfo, material);
                }else if(material.materialType == MaterialType.EPUB){
                    openEpub(courseInfo, material, false);
                }else if(material.materialType == MaterialType.PDF){
                    openPdf(courseInfo, material, false);
                }else if(material.materialType == MaterialType.AUDIO){
                    playAudio(courseInfo, material);
                }
            }else if(command.type == CommandType.CommandCache){

                Material material = command.getMaterial();

                Course courseInfo = command.getCourseInfo();

                if(material == null) {
                    return;
                }

                if(material.materialType == MaterialType.MEDIA){
                    playDownloadedVideo(courseInfo, material);
                }else if(material.materialType == MaterialType.EPUB){
                    openEpub(courseInfo, material, false);
                }else if(material.materialType == MaterialType.PDF){
                    openPdf(courseInfo, material, false);
                }else if(material.materialType == MaterialType.AUDIO){
                    startItem(courseInfo, material);
                }
            }else if (command.type == CommandType.CommandDefault) {
                AppUtils.setActionItem(actionLayout, 0, 0, 0, false);
                AppUtils.setActionItem(actionLayout, 1, 0, 0, true);
            } else if (command.type == CommandType.CommandStudyPlan) {
                AppUtils.setActionItem(actionLayout, 0, 0, 0, false);
                AppUtils.setActionItem(actionLayout, 1, 0, 0, true);
            } else if (command.type == CommandType.CommandDownload) {

                Material material = command.getMaterial();

                Course courseInfo = command.getCourseInfo();

                if(material == null) {
                    return;
                }

                if(material.materialType == MaterialType.EPUB){
                    openEpub(courseInfo, material, false);
                }else if(material.materialType == MaterialType.PDF){
                    openPdf(courseInfo, material, false);
                }

            } else if (command.type == CommandType.CommandPractice) {
                viewPager.setCurrentItem(1, true);
            } else if(command.type == CommandType.CommandAccess){

                viewPager.setCurrentItem(0, true);
            }else if(command.type == CommandType.CommandSecret){

                // From here on isLandscape false also hides sharing and the action bar.
                isLandscape = false;

                if (!isLandscape) {
                    lockLayout.setVisibility(View.GONE);
                }
            }

            command = commandQueue.poll();
        }
    }

    /**
     * Registered once; playProgressReceiver stays set until unregistered.
     */
    public void registerProgressReceiver() {
        if(playProgressReceiver == null){
            playProgressReceiver = new PlayProgressReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction("cn.com.brirerel.mooc.playprogress");

            AppUtils.registerReceiver(this, playProgressReceiver, filter);
        }
    }

    public void unregisterProgressReceiver() {
        if(playProgressReceiver != null){
            unregisterReceiver(playProgressReceiver);
            playProgressReceiver = null;
        }
    }

    /**
     * First broadcast at once, then every 2000 ms from the Timer thread.
     */
    public void startProgressTimer() {
        pollTimer = new Timer();

        progressTask = new TimerTask() {
            @Override
            public void run() {
                sendProgressBroadcast();
            }
        };

        pollTimer.schedule(progressTask, 0L, 2000L);
    }

    /**
     * Cancels the timer if there is one and clears both fields either way.
     */
    public void stopProgressTimer() {
        if(pollTimer != null){
            pollTimer.cancel();
        }
        pollTimer = null;
        progressTask = null;
    }

    public void sendProgressBroadcast() {
        Intent intent = new Intent();

        intent.setAction("cn.com.brirerel.mooc.playprogress");

        sendBroadcast(intent);
    }

    /**
     * 300: comments closed with RESULT_OK reload the resource page. 800: the edited review note is
     * cached per course. 204: recheck and reapply the orientation lock. 202: recheck and, when
     * granted, open the current material: an existing EPUB file opens in WebViewActivity,
     * otherwise a PDF goes to openPdf.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 300){
            if (resultCode == RESULT_OK && currentFragment != null && currentFragment instanceof ResourceListFragment) {
                ((ResourceListFragment) currentFragment).reload();
            }
        }else if(requestCode == 800){
            if(data != null){
                String note = data.getStringExtra("content");

                CacheManager.getInstance(HJApplication.getAppContext()).put("course_assess_note_" + course.courseId, note);
            }
        }else if(requestCode == 204){
            checkWriteSettings();
            applyOrientationLock(displayMode);
        }else if(requestCode == 202){
            checkWriteSettings();
            if(canWriteSettings){
                try {
                    String docPath = DownloadManager.getFilePath(
                            course.url,
                            currentMaterial.downloadUrl,
                            ".epub"
                    );

                    File bookFile = new File(docPath);

                    String bookName = currentMaterial.name;

                    if(bookFile != null && bookFile.exists() && bookFile.isFile()){

                        Container epubContainer = EPub3.openBook(bookFile.getAbsolutePath());
                        ContainerHolder.getInstance().put(epubContainer.getNativePtr(), epubContainer);
                        Intent intent = WebViewActivity.newInstance(activity, bookName, epubContainer, currentMaterial);
                        AppUtils.startActivity(activity, intent);

                    } else if (currentMaterial.materialType == MaterialType.PDF) {
                        openPdf(course, currentMaterial, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_ele_book_exception));

                    Log.d("CourseDetailActivity","e1:" + e);
                }
            }
        }
    }

    /**
     * A requested landscape orientation goes back to portrait first; then full screen is left;
     * only then does back close the screen.
     */
    @Override
    public void onBackPressed() {
        if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            playerController.topLayout.setVisibility(View.INVISIBLE);
        } else {
            if(autoPlay){
                toggleFullscreen();
            }else{
                super.onBackPressed();
            }
        }
    }

    /**
     * Landscape: small-screen icon, video layout 1 and the full-screen layout. Portrait:
     * full-screen icon, video layout 4 after the layout pass, the overlays when the controller is
     * hidden, and the 16:9 layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (AppUtils.isLandscape(activity)) {
            playerController.fullScreenButton.setImageResource(R.drawable.icon_smalscreen_selector);
            videoView.setVideoLayout(1, 0.0F);
            hideControls();
        } else {
            playerController.fullScreenButton.setImageResource(R.drawable.icon_fullscreen_selector);

            videoContainer.post(new Runnable() {
                @Override
                public void run() {
                    videoView.setVideoLayout(4, 0.0F);
                }
            });

            if (!playerController.isShowing()) {
                fullscreenIcon.setVisibility(View.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
            }

            showControls();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.error("交通云教育_视频测试__","CourseParticularsActivity :: onCreate");

        // Set first; later setup and callbacks use it.
        activity = this;

        setContentView(R.layout.activity_course_particular);
        setupStatusBar();

        // add到Activity栈中
        ActivityStack.getInstance().push(this);

        // 旋转
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Reads the intent and builds the video views; a missing course has already finished the
        // screen.
        initVideoParams();
        // readIntentData found no course and closed the screen.
        if (isFinishing()) {
            return;
        }

        // The tap listeners must exist before the pager's pages are created.
        initFragments();

        // Handler, click listener and timed tasks, needed by initViews and the receivers.
        initHandlers();

        if (!Vitamio.isInitialized(this)) {
            // Closes the screen 1 s later if the player library is still not ready.
            TaskScheduler.getInstance().schedule(refreshProgress, 1000L, 1L);
        }

        initHeader();

        initViews();

        registerMusicReceiver();

        registerProgressReceiver();

        startProgressTimer();

        // Needs the controller's battery views and playerListener, so it comes after
        // initVideoParams and initHandlers.
        systemEventReceiver = new SystemEventReceiver(playerController.batteryText, playerController.batteryImage, playerListener);

        initCourseInfo();

        initViewPager();

        initBottomBar();

        initVideoCallbacks();

        // Starts the first load; its refreshUI runs the queued start command.
        initTabs();

        initDownloadViews();

        showControls();

        // 横竖屏旋转
        originalRotation = Settings.System.getInt(
                getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        initLockScreenMonitor();
        registerSystemReceiver();

        // 注册监听
        registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onDestroy() {
        // Closed in onCreate for want of a course: nothing was set up.
        if (playerController == null) {
            // A screen closed in onCreate only leaves the activity stack.
            ActivityStack.getInstance().remove(this);
            super.onDestroy();
            return;
        }

        // 释放视频音频资源
        if (videoView != null) {
            videoView.release(true);
        }

        if (systemDialogReceiver != null) {
            unregisterReceiver(systemDialogReceiver);
            systemDialogReceiver = null;
        }

        // Stops both pending timed tasks so they do not run against the closed screen.
        TaskScheduler.getInstance().cancel(dismissTask);
        TaskScheduler.getInstance().cancel(refreshProgress);

        ActivityStack.getInstance().remove(this);

        // Hands the activity to the leak watcher when one is configured.
        RefWatcher refWatcher = HJApplication.getRefWatcher(activity);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }

        unregisterReceiver(musicReceiver);

        unregisterSystemReceiver();

        courseCallback.stopListening();

        stopProgressTimer();

        unregisterProgressReceiver();

        // The item at touchState is re-encrypted so no decrypted head is left on disk.
        if(playList != null && playList.size() > playerController.touchState) {
            currentItem = playList.get(playerController.touchState);
        }

        if(currentItem != null){
            try{
                String filePath = AppUtils.getLocalPath(currentItem);

                File file = new File(filePath);
                if(file.exists() && !FileCrypto.hasMarker(filePath)){
                    try {
                        FileCrypto.encryptHead(filePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Puts back the auto-rotate setting read in onCreate, undoing any change made while this
        // screen was open.
        // Without the write-settings grant the system refuses the write.
        try {
            Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, originalRotation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Drops the controller and fragment references held by the closed screen.
        playerController = null;

        catalogFragment = null;
        chapterFragment = null;
        chapterFragment2 = null;
        currentFragment = null;

        super.onDestroy();
    }

    /**
     * Pauses tracking and playback, records the study time, drops queued commands and stops event
     * delivery until onResume.
     */
    @Override
    protected void onPause() {

        Logger.error("交通云教育_视频测试__","CourseParticularsActivity :: onPause");

        AnalyticsAgent.onPause(this);

        SyncManager.pauseLearning();

        handlePause();

        // Secure lock: pause only when the screen is on and unlocked (lockMode 3). Without one:
        // pause when the screen is on and the last screen event was on or unlock.
        if(ScreenListener.isDeviceSecure(this)){

            if (ScreenListener.isKeyguardLocked(this)) {
                Logger.error("交通云教育_视频测试__", "*************************");
            } else if (ScreenListener.isScreenOnCompat(powerManager) && lockMode == 3) {
                Logger.error("交通云教育_视频测试__", "设置了锁屏密码，屏幕点亮，且屏幕未上锁");
                pauseVideo();
            }
        }else if (ScreenListener.isScreenOnCompat(powerManager)
                && (lockEvent == 2 || lockEvent == 3)) {
            Logger.error("交通云教育_视频测试__", "未设置锁屏密码，且屏幕点亮");
            pauseVideo();
        }

        // Study record for the item at touchState, stamped now.
        if(playList != null && playList.size() > playerController.touchState)
        {
            PlayItem item = playList.get(playerController.touchState);

            long currentDate = System.currentTimeMillis();

            CourseDbUtils.saveStudyRecord(
                    HJApplication.getAppContext(),
                    item.courseId,
                    item.materialId,
                    currentDate);
        }

        clearTaskQueue();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // The next prepared or resumed video seeks back to playPosition once.
        hasLoaded = true;

        isHomeKeyPressed = false;

        Logger.debug("交通云教育_视频测试__", "视频拖动位置：回来了" + (isHomeKeyPressed == true ? "true" : "false"));

        Logger.error("交通云教育_视频测试__","CourseParticularsActivity :: onRestart");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.error("交通云教育_视频测试__","CourseParticularsActivity :: onResume");

        AnalyticsAgent.onResume(this);

        // Sends the return seek if the video is still prepared.
        resumePlayback();

        // Registered here and unregistered in onPause, so events arrive only while the screen is
        // resumed.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStart() {
        Logger.error("交通云教育_视频测试__","CourseParticularsActivity :: onStart");

        // A fresh control intent, then musictype 40001 to the service before the activity starts.
        initMusicIntent();

        try {

            controlIntent.putExtra("musictype", 40001);

            sendBroadcast(controlIntent);
        }catch (Exception e){
            ToastUtil.getInstance().showText(HJApplication.getAppContext(),"new Intent 异常 : " + e.getMessage());
        }

        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.error("\u4ea4\u901a\u4e91\u6559\u80b2_\u89c6\u9891\u6d4b\u8bd5__", "CourseParticularsActivity :: onStop");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNotificationThread(UpdateEvent event) {
        // Receives the same UpdateEvent as changeDownloadThread but does nothing with it.
        if (event.kind == UpdateEvent.UpdateKind.UPDATE) {}
    }

    /**
     * Reads the course and the start command from the intent and builds the video player at its
     * first speed.
     */
    private void initVideoParams() {
        // readIntentData may finish the screen; the speeds are set before initVideoViews draws the
        // speed label.
        readIntentData();
        if (isFinishing()) {
            return;
        }
        playbackSpeed = 1.0f;
        speed = 1.0f;
        initVideoViews();
    }

    /**
     * The taps of the tab pages: catalogue rows open their material, practice rows their practice
     * and exam rows their exam.
     */
    private void initFragments() {
        // Catalogue rows with code 71 carry a Material and open it; other rows are ignored.
        fragmentListenerA = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (chapterFragment2 instanceof CatalogCourseFragment) {
                    // position indexes the fragment's own item list.
                    Payload payload = ((CatalogCourseFragment) chapterFragment2).getItemList().get(position);
                    if (payload.code == 71) {
                        currentMaterial = (Material) payload.data;
                        openMaterial(currentMaterial);
                    }
                }
            }
        };
        fragmentListenerC = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (catalogFragment instanceof PracticeExamFragment) {
                    openExerciseItem(((PracticeExamFragment) catalogFragment).getItemList().get(position));
                }
            }
        };
        catalogClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (chapterFragment instanceof ExerciseListFragment) {
                    openExerciseItem(((ExerciseListFragment) chapterFragment).getItems().get(position));
                }
            }
        };
    }

    /** An exam row (81) opens its exam, a practice row (84) the practice. */
    private void openExerciseItem(Payload payload) {
        // A practice opens ExamActivity only when AppUtils.checkPracticeAccess allows it;
        // otherwise the buy or join flow starts.
        if (payload.code == 81) {
            startExamine((KnowledgePoint) payload.data);
        } else if (payload.code == 84) {
            PracticeBean practiceBean = (PracticeBean) payload.data;
            if (AppUtils.checkPracticeAccess(course, practiceBean, assessStatus)) {
                Intent intent = ExamActivity.newExamIntent(activity, 0, course, null, practiceBean, 20);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_cant_start_activity));
                }
            } else {
                checkPriceAndJoin();
            }
        }
    }

    /**
     * The handler, the audio panel's click listener, the timed tasks, the home-key and headset
     * listeners and the pull-to-refresh listener.
     */
    private void initHandlers() {
        // Created before anything posts messages.
        handler = new ActivityHandler(this);
        clickListener = new ControlClickListener();
        initServiceIntent();
        // Runs 8 s after a video with a resume point started: a player that reported no buffering
        // end by then is sent to the resume point now.
        dismissTask = new Runnable() {
            @Override
            public void run() {
                // Cancels itself first, so it runs once per scheduling.
                TaskScheduler.getInstance().cancel(this);
                // Seeks only when the resume point is still pending (neither 0 nor -1), then marks
                // it sent.
                if (duration != 0 && duration != -1) {
                    Message msg = Message.obtain();
                    msg.obj = duration;
                    msg.what = MSG_SEEK;
                    handler.sendMessage(msg);
                    duration = -1;
                }
            }
        };
        // Runs 1 s after onCreate when the player is not ready: the screen cannot play and closes.
        refreshProgress = new Runnable() {
            @Override
            public void run() {
                TaskScheduler.getInstance().cancel(this);
                // finish is posted to the UI thread.
                if (!Vitamio.isInitialized(HJApplication.getAppContext())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        };
        // The home key closes the system dialogs with reason "homekey".
        systemDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                        && "homekey".equals(intent.getStringExtra("reason"))) {
                    isHomeKeyPressed = true;
                }
            }
        };
        // Pulling the headset out pauses the video.
        playerListener = new HeadsetListener() {
            @Override
            public void onHeadsetPlugged() {
            }

            @Override
            public void onHeadsetUnplugged() {
                pauseVideo();
            }
        };
        refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden before the request starts; the loading dialog shows instead.
                refreshLayout.setRefreshing(false);
                loadCourseDetail();
            }
        };
    }

    /** The header, the audio panel's image, the pull-to-refresh and the action and bottom bars. */
    private void initCourseInfo() {
        // Finds the action bar, lock bar and bottom action area, then sets up the header area.
        initPlaceholder();
        initRefreshLayout();
        portraitLayout = (LinearLayout) findViewById(R.id.ll_courseparticular_action_bar);
        lockLayout = (LinearLayout) findViewById(R.id.ll_courseparticular_bottom_lock);
        bottomActionLayout = (LinearLayout) findViewById(R.id.ll_courseparticular_bottom);
        initBottomContent();
    }

    /** Pull-to-refresh reloads the course; the first load starts at once. */
    private void initTabs() {
        // Same three colours as the spinner field.
        refreshLayout.setColorSchemeResources(refreshColors);
        refreshLayout.setOnRefreshListener(refreshListener);
        // Posting defers the call until the layout has been attached.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Shows the spinner; onRefresh hides it again at once and opens the progress
                // dialog.
                refreshLayout.setRefreshing(true);
                refreshListener.onRefresh();
            }
        });
    }

    /** Pauses a playing video and saves where it stood. */
    private void pauseVideo() {
        // Also tells the controller callback, which pauses the learning-time sync, and remembers
        // the URL under video_position for playFromIntent.
        try {
            if (videoView != null) {
                playPosition = videoView.getCurrentPosition();
                if (videoView.isPlaying()) {
                    videoView.pause();
                    playerController.playPauseButton.setImageResource(R.drawable.icon_play_selector);
                    if (playerController.controllerCallback != null) {
                        playerController.controllerCallback.onPlayPaused();
                    }
                }
                try {
                    // Progress is stored only for items of type 2, in both the database and the
                    // cache, keyed by material.
                    if (currentItem != null && currentItem.type == 2) {
                        currentItem.setPosition(playPosition);

                        String key = MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA);
                        CourseDbUtils.saveVideoProgress(HJApplication.getAppContext(), key, currentItem.materialId, currentItem.position, currentItem.url);
                        CacheManager.getInstance(HJApplication.getAppContext())
                                .put("video_position", currentItem.url);
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back from another screen with the video still prepared: it is sent to where it stood
     * (MSG_SEEK). A video prepared again does this in PreparedListener.
     */
    private void resumePlayback() {
        // getDuration() > 0 means the video is still prepared; otherwise PreparedListener does the
        // seek.
        if (hasLoaded && videoView != null && videoView.getDuration() > 0) {
            Message msg = Message.obtain();
            msg.obj = playPosition;
            msg.what = MSG_SEEK;
            handler.sendMessageDelayed(msg, 100);
            hasLoaded = false;
        }
    }

    /**
     * The video was paused when the home key left the screen ("PLAY_STATUS" "false"): the seek
     * back started it, so it is paused again.
     */
    private void retryPlayback() {
        // Pauses and saves progress again through pauseVideo.
        pauseVideo();
    }

    /** 审核通过: the reviewer approves the course (status "4") with the note kept for it. */
    private void approveCourse() {
        try {
            // The note cached by the editor; empty when none was written.
            String note = CacheManager.getInstance(HJApplication.getAppContext()).getString("course_assess_note_" + course.courseId);
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onSuccess(final Object result) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_success));
                    finish();
                }

                @Override
                public void onStart() {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
                }

                @Override
                public void onProgress(final int progress) {
                    if (2 == progress) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_op_failed));
                    }
                }

                @Override
                public void onError(final Exception e) {
                }

                @Override
                public void onResponse(final Object e) {
                }
            };
            MoocApi.changeCourseApprovalStatus(activity, AppUtils.getUserToken(), course.courseId, "4",
                    note == null ? "" : note, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens the editor of the review note; its text comes back with request 800. */
    private void openAssessNote() {
        // Starts the editor with the cached note.
        String note = CacheManager.getInstance(HJApplication.getAppContext()).getString("course_assess_note_" + course.courseId);
        Intent intent = CurriculumAssessInputActivity.newIntent(activity, getString(R.string.str_assess_note),
                "FUNCTION_EDIT_CURRI_ASSESS", note);
        if (AppUtils.canStartActivity(activity, intent, false)) {
            startActivityForResult(intent, 800);
        } else {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_cant_start_activity));
        }
    }


}
