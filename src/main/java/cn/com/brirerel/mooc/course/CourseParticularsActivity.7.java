package cn.com.brirerel.mooc.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.audio.util.AudioLifecycle;
import cn.com.brirerel.mooc.audio.util.TimeFormatter;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseBundle;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.FileMd5Checker;
import cn.com.brirerel.mooc.util.FileUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.reader_deserted.WebViewActivity;
import cn.com.brirerel.mooc.reader_deserted.util.ContainerHolder;
import cn.com.brirerel.mooc.share.LabsCenterActivity;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.FileCallback;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;

import okhttp3.Call;
import okhttp3.Response;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.EPub3;

public class CourseParticularsActivity extends FragmentActivity {
    private CourseBundle courseDetail;
    private int assessStatus;
    private VideoView videoView;
    private RelativeLayout bottomBar;
    private RelativeLayout tabContainerLayout;
    private LinearLayout catalogLayout;
    private ImageView catalogIcon;
    private LinearLayout commentTabLayout;
    private ImageView commentTabIcon;
    // 是否处于全屏播放状态
    private boolean autoPlay;

    private Material currentMaterial;
    private Dialog loadingDialog;
    private DownloadManager downloadHelper;
    public Course course;
    public TextView titleText;
    public MediaPlayer mediaPlayer = null;

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
     * that arrive after it is gone are dropped.
     */
    public static class ActivityHandler extends Handler {
        private final WeakReference<CourseParticularsActivity> activityRef;

        private ActivityHandler(CourseParticularsActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CourseParticularsActivity activity = activityRef.get();
            // What 1000 is always ignored; 1001 and 1002 are the messages posted by sendPlayList
            // and sendPlayUrl.
            if (activity != null && msg.what != 1000) {
                if (msg.what == 1086) {
                    activity.onSeekMessage(msg);
                } else if (msg.what == 9998) {
                    activity.onCleanup();
                } else if (msg.what == 1087) {
                    activity.changePlaybackSpeed(msg);
                } else if (msg.what == 1002) {
                    activity.playWithMusicService();
                } else if (msg.what == 1001) {
                    activity.playFromIntent();
                }
            }
        }
    }

    // 媒体文件播放的消息广播接收器,这里只处理播放进度更新
    public class PlayProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action match ignores case, and progress is recorded only while the video is
            // actually playing.
            if ("cn.com.brirerel.mooc.playprogress".equalsIgnoreCase(intent.getAction())
                    && videoView != null && videoView.isPlaying()) {
                playPosition = videoView.getCurrentPosition();
                // 记录播放的位置，更新播放的进度
                if (currentItem != null && currentItem.mediaType == 2) {
                    String materialType = MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA);
                    CourseDbUtils.saveVideoProgress(HJApplication.getAppContext(), materialType,
                            currentItem.materialId, currentItem.position, currentItem.url);
                }
            }
        }
    }

    // 拖动完成后，缓冲结束则继续播放
    private class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // A completed seek restarts playback only when the player is not buffering.
            boolean isPlaying = mp.isBuffering();
            if (!isPlaying) {
                mp.start();
                playerController.playPauseButton.setImageResource(R.drawable.icon_stop_selector);
            }
        }
    }

    /**
     * Counts down the track length, showing the seconds left and moving the seek bar by the share
     * already elapsed.
     */
    private class ProgressCountDownTimer extends CountDownTimer {

        private double progressPercent = 0;

        /**
         * @param millisInFuture    总记时长 (毫秒).
         * @param countDownInterval 隔多少毫秒更新一次时间 (毫秒).
         */
        public ProgressCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            seekBar.setProgress(0);
            timeText.setText(TimeFormatter.format((int) durationSeconds));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, because the long division drops the remainder: 50999 ms gives
            // 50.
            progressPercent = millisUntilFinished / 1000;
            timeText.setText(TimeFormatter.format((int) progressPercent));
            // Turns seconds left into percent elapsed: with durationSeconds 200 and 50 s left,
            // (200 - 50) / 200 * 100 = 75.
            progressPercent = ((durationSeconds - progressPercent) / durationSeconds) * 100;
            seekBar.setProgress((int) progressPercent);
        }
    }

    // 更新缓冲进度
    private class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferText.setText(getString(R.string.str_buffered) + percent + "%");
        }

    }

    /**
     * Taken together, the checks below require a non-empty downloadUrl for every material, and
     * also a non-empty url for MEDIA and AUDIO. Any failure shows the same course-exception toast
     * and opens nothing.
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
        // Dispatch happens only after every check above has passed.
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
            ArrayList<String> list = collectPptUrls();
            if (list == null) {
                return;
            }
            if (list.size() <= 0) {
            }
        } else {
            // Other types are opened from the local path derived from the course url and
            // material.url.
            String filePath = DownloadManager.getTaskFilePath(course.url, material.url);
            AppUtils.openFile((Context) activity, filePath);
        }
    }

    int[] colors = {android.R.color.holo_red_dark, android.R.color.holo_blue_dark, android.R.color.holo_orange_dark};
    private boolean autoRotate = true;

    /**
     * Opens a PDF only if it already exists locally at the path derived from downloadUrl. A
     * missing file does nothing here, and no download is started.
     */
    public void openPdf(final Course course, Material material, boolean allowDownload) {
        this.currentMaterial = material;

        // Without access, the action bar is reset instead and the material stays unopened.
        if (AppUtils.canAccessMaterial(course, material, assessStatus)) {
            String filePath = DownloadManager.getTaskFilePath(course.url, material.downloadUrl);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkWriteSettings();
            }

            // Opening goes ahead only while autoRotate is true; otherwise the write-settings
            // permission dialog is shown.
            if (autoRotate) {
                try {
                    File file = new File(filePath);
                    String title = material.name;
                    if (file != null && file.exists() && file.isFile()) {
                        // Any path ending in "pdf" goes to the in-app PDF viewer; other files go
                        // to the generic opener.
                        if (file.getAbsolutePath().endsWith("pdf")) {
                            LabsCenterActivity.openPdf(activity, currentMaterial, file.getAbsolutePath());
                        } else {
                            AppUtils.openFile((Context) activity, file.getAbsolutePath());
                        }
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
        ArrayList<PlayItem> list = new ArrayList<>();
        list.addAll(getDownloadedItems(course));
        String playUrl = material.url;
        sendPlayList(activity, list, playUrl, material);
    }

    /**
     * Opens a local EPUB, or, when allowed and no download is pending, shows the download panel
     * and queues a download.
     */
    public void openEpub(Course course, final Material material, boolean allowDownload) {
        this.currentMaterial = material;

        if (AppUtils.canAccessMaterial(course, material, assessStatus)) {
            String filePath = DownloadManager.getTaskFilePath(course.url, material.downloadUrl, ".epub");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkWriteSettings();
            }

            if (autoRotate) {
                try {
                    File file = new File(filePath);
                    String title = material.name;
                    if (file != null && file.exists() && file.isFile()) {
                        final Container container = EPub3.openBook(file.getAbsolutePath());
                        // The container is registered under its native pointer before
                        // WebViewActivity receives it.
                        ContainerHolder.getInstance().put(container.getNativePtr(), container);
                        Intent intent = WebViewActivity.newInstance(activity,
                                title, container, material);
                        AppUtils.startActivity(activity, intent);
                    } else {
                        try {
                            if (allowDownload) {
                                // Nothing is queued while another download is pending, so repeated
                                // taps do not add duplicate tasks.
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
                                            // Recomputed with the same ".epub" suffix, so the task
                                            // writes to the path that the next openEpub call
                                            // checks.
                                            String filePath = DownloadManager.getTaskFilePath(currentCourse.url,
                                                    material.downloadUrl, ".epub");
                                            downloadHelper.addTask(material.downloadUrl, filePath, material.materialId,
                                                    currentCourse.courseId, MaterialTypes.toNumber(material.materialType));
                                            // The task is resumed by a tag derived from
                                            // downloadUrl's folder name.
                                            String tag = DownloadManager.getFolderName(material.downloadUrl);
                                            downloadHelper.resumeTask(activity, tag);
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

    // 选项卡
    private String[] tabTitles = {"目录", "详情", "评价"};
    private RelativeLayout videoContainer;
    private LinearLayout actionLayout;
    private TextView actionDescText;
    private Activity activity;
    private List<Material> materials;
    private List<KnowledgePoint> sections;

    /**
     * A priority queue without a comparator: CourseCommand must be Comparable, and commands come
     * out by priority, not in insertion order.
     */
    private PriorityBlockingQueue<CourseCommand> commandQueue = new PriorityBlockingQueue<CourseCommand>();

    /**
     * Flips the collect state on the server. toggleState is fixed before the request: 1 means
     * collect, 0 means cancel.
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
                // Progress code 3 sends the user to login, and code 2 reports that the toggle
                // failed.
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
                // The result is applied on the UI thread because it updates views and shows
                // toasts.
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
                        // The local copy is updated only if this course is already stored in the
                        // database.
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

    /**
     * Any state other than 0 or 1 leaves the icon unchanged.
     */
    private void updateCollectIcon() {
        int state = collectState();
        if (state == 1) {
            catalogIcon.setImageResource(R.drawable.icon_collect_lightup);
        } else if (state == 0) {
            catalogIcon.setImageResource(R.drawable.icon_collect_normal);
        }
    }

    /**
     * 1 (collected) becomes 0; anything else becomes 1.
     */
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
     * Returns the same list as getDownloadedItems.
     */
    public ArrayList<PlayItem> getMaterials(Course course) {
        return collectDownloadedItems(course);
    }

    public ArrayList<PlayItem> getDownloadedItems(Course course) {
        return collectDownloadedItems(course);
    }

    /**
     * Leaves fullscreen if it is active; otherwise it does nothing.
     */
    public void refreshFullscreen() {
        if (autoPlay) {
            toggleFullscreen();
        }
    }

    // 在全屏与普通布局之间切换
    public void toggleFullscreen() {
        if (!autoPlay) {
            autoPlay = true;
            bottomBar.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            videoContainer.setLayoutParams(params);
            videoView.setVideoLayout(1, 0.0F);
        } else {
            autoPlay = false;
            restoreNormalLayout();
            // The video layout is reset by a post, so it runs after the restored layout change is
            // handled.
            videoContainer.post(new Runnable() {
                @Override
                public void run() {
                    videoView.setVideoLayout(4, 0.0F);
                }
            });
        }
    }

    /**
     * Stores the play data on this activity's own intent before sending message 1002, so it is in
     * place when the handler runs.
     */
    public void sendPlayUrl(Context context, ArrayList<PlayItem> playList, String playUrl, Material material) {
        Intent intent = getIntent();
        intent.putExtra("play_url", playUrl);
        intent.putExtra("play_material", material);
        intent.putParcelableArrayListExtra("play_url_list", playList);
        Message msg2 = handler.obtainMessage(1002);
        handler.sendMessage(msg2);
    }

    /**
     * Sizes the view to a 16:9 height from the screen width: a width of 1080 gives 1080 * 9 / 16 =
     * 607.
     */
    public void fitVideoHeight(ImageView imageView) {
        int videoWidth = 0;
        int videoHeight = 0;
        try {
            // Reads ImageView's private drawable size fields by reflection. If either field or its
            // access is unavailable, the method returns without resizing.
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
     * Logs the command type and queues it; nothing is queued once commandQueue is null.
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
     * Audio uses buildPlayList and the 1002 path; without access, the price and join flow is
     * started instead.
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
     * Video uses buildFullPlayList and the 1001 path; without access, the price and join flow is
     * started instead.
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
        Intent intent = getIntent();
        intent.putExtra("play_url", playUrl);
        intent.putExtra("play_material", material);
        intent.putParcelableArrayListExtra("play_url_list", playList);
        Message msg2 = handler.obtainMessage(1001);
        handler.sendMessage(msg2);
    }

    // 打开在线文档：本地已缓存则直接打开，否则先下载再打开
    public void openOnlineDocument(Course course, final Material material, boolean allowDownload) {
        this.currentMaterial = material;

        if (AppUtils.canAccessMaterial(course, material, assessStatus)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkWriteSettings();
            }

            if (autoRotate) {
                try {
                    String fileName = FileMd5Checker.md5(material.url) + FileUtils.getExtension(material.url);
                    AppUtils.getUserToken();
                    String playUrl = material.url;
                    File file = new File(Constants.DOCUMENT_CACHE_DIR + fileName);
                    if (file.exists() && file.isFile()) {
                        // A cached copy opens at once with no network request.
                        LabsCenterActivity.openPdf(activity, currentMaterial, file.getAbsolutePath());
                    } else {
                        // The request is tagged with its url, and the result is saved into the
                        // document cache under the same name used by the lookup above.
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
                                // Opens only if the downloaded file really exists. A failed
                                // download shows a toast and opens nothing.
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

    /**
     * Like offerCommand, but without logging.
     */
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

    public ActivityHandler handler;

    public float playbackSpeed;

    TimerTask progressTask;
}
