package cn.com.brirerel.mooc.course;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.audio.framework.MusicService;
import cn.com.brirerel.mooc.audio.util.TimeFormatter;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.adapter.ChapterAdapter;
import cn.com.brirerel.mooc.main_update.detail.CatalogCourseFragment;
import cn.com.brirerel.mooc.main_update.detail.PracticeExamFragment;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseBundle;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.FileCrypto;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 课程介绍界面
 */
public class CourseParticularsActivity extends FragmentActivity {

    private Activity activity;

    private ChapterAdapter chapterAdapter;
    private SwipeRefreshLayout refreshLayout;
    private VideoView videoView;
    private RelativeLayout bottomBar;

    private RelativeLayout videoContainer, imageContainer;
    private RelativeLayout bottomLayout;
    private LinearLayout footerLayout, bottomCommentBar, assessLayout;

    private TextView assessPassButton;
    private TextView actionDoText;
    private TextView assessHintText;
    private TextView badgeView;

    private CourseMediaController playerController;

    private int displayMode = 1;

    public ActivityHandler handler;

    private Intent lastIntent;

    private List<Material> materials;
    private List<KnowledgePoint> sections;

    private CourseBundle courseDetail;
    public Course course;


    private List<PlayItem> playList = new ArrayList<>();

    private PriorityBlockingQueue<CourseTask> commandQueue = new PriorityBlockingQueue<>();

    ControlClickListener clickListener;
    private Dialog loadingDialog;
    private ProgressDialog progressDialog;

    //当前播放的音频/视频素材的url
    private String currentUrl;

    private int assessStatus;

    private Fragment catalogFragment = null;
    private Fragment chapterFragment2 = null;
    private DownloadManager downloadHelper;

    private PlayItem currentItem;

    public int currentIndex;

    private boolean autoRotate = true;

    public boolean isLandscape;

    private MediaMessageReceiver musicReceiver;


    private ImageView nextButton, prevButton, forwardIcon, audioHeaderImage,
            backButton;


    private TextView speedText;
    private TextView totalTimeText;
    private TextView timeText;
    private SeekBar seekBar;
    private RelativeLayout audioLayout;

    TimerTask progressTask;

    private Intent controlIntent;

    private PlayItem pendingItem;
    private boolean isPaused;
    private long duration;
    

    private ProgressCountDownTimer countDownTimer;
    int[] colors = {android.R.color.holo_red_dark, android.R.color.holo_blue_dark, android.R.color.holo_orange_dark};
    

    private void clearTaskQueue() {
        try {
            if (commandQueue != null) {
                // Exceptions are logged and swallowed, so clearing never stops the caller.
                commandQueue.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerMusicReceiver() {
        musicReceiver = new MediaMessageReceiver();
        IntentFilter mainfilter = new IntentFilter();
        // Only the service-to-activity action reaches this receiver.
        mainfilter.addAction("service.to.musicactivity");
        registerReceiver(musicReceiver, mainfilter);
    }

    //初始化发往音乐服务的控制广播
    private void initMusicIntent() {
        controlIntent = new Intent();
        controlIntent.setAction("activity.to.musicservice");
    }

    private void initViews() {
        //  初始化跟音频播放相关的
        audioLayout = (RelativeLayout) findViewById(R.id.rl_audio_content);
        audioHeaderImage = (ImageView) findViewById(R.id.iv_course_particular_audio_header);
        // course must already be assigned when this runs.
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

        // The speed control is shown only on API 23 and above and is hidden below that.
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
                // Only user drags are broadcast. The countdown timer's own setProgress calls leave
                // fromUser false, so they never turn into seek commands.
                if (fromUser) {
                    // controlIntent is shared, and these extras overwrite whatever the previous
                    // command put there.
                    controlIntent.putExtra("musictype", 40005);
                    controlIntent.putExtra("progressvalue", progress);
                    sendBroadcast(controlIntent);
                }
            }
        });

    }

    private void refreshPlayState() {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When paused, the countdown timer is started; when playing, it is cancelled. The
                // work runs on the UI thread, so this may be called from a receiver or a
                // background thread.
                if (isPaused) {
                    forwardIcon.setImageResource(R.drawable.play);
                    if (countDownTimer != null)
                        countDownTimer.start();
                } else {
                    forwardIcon.setImageResource(R.drawable.pause);
                    if (countDownTimer != null)
                        countDownTimer.cancel();
                }
                // pendingItem must be non-null here.
                String sumTime = TimeFormatter.formatTime((int) pendingItem.totalTime);
                totalTimeText.setText(sumTime);
            }
        });

    }

    private void initServiceIntent() {
        lastIntent = new Intent();
        lastIntent.setAction("mainActivity.To.MusicService");
    }

    /**
     * 设置界面显示模式
     */
    private void setDisplayMode(int mode) {

        displayMode = mode;
        // Mode 1 is image, 2 is video and 3 is audio. Any other value is stored in displayMode but
        // changes no visibility.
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

        // From API 23 on, writing Settings.System needs the WRITE_SETTINGS grant at runtime, so
        // that grant is checked before the orientation is locked.
        if (Build.VERSION.SDK_INT >= 23) {
            checkWriteSettings();
        }

        // autoRotate false skips the settings write and shows the retry dialog instead.
        if (autoRotate) {

            try {
                // putInt throws a SecurityException without the settings grant, and the catch
                // keeps that from ending the mode switch.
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
        // msg.obj must be a Long. Any other type fails the cast, and null fails unboxing.
        long bookMark = (Long) msg.obj;
        videoView.seekTo(bookMark);
        Logger.debug("交通云教育_视频测试__","视频拖动位置：:" + bookMark);
        String status = CacheManager.getInstance(HJApplication.b()).getString("PLAY_STATUS");
        if (status != null) {
            // A stored "false", in any case, schedules a retry one second after the seek. An empty
            // or other value is only logged.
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
        // PLAY_STATUS is removed after every seek, so one stored "false" triggers at most one
        // retry.
        CacheManager.getInstance(HJApplication.b()).remove("PLAY_STATUS");

    }

    private void updateSelection(PlayItem item) {
        Logger.error("交通云教育_视频选择测试__","CourseParticularsActivity ::: setSelection :: "+item.materialId);
        // Only types 2 and 3 are highlighted in the catalog. Nothing happens unless
        // chapterFragment2 is a CatalogCourseFragment.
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
        // Each null argument causes the matching field to be reloaded from the database for the
        // current course.
        if (null == sections)
            this.sections = CourseDbUtils.getExaminesByCourse(HJApplication.b(), course.courseId);
        if (null == materials)
            this.materials = CourseDbUtils.getMaterialsByCourse(HJApplication.b(), course.courseId);
        if (null == practices)
            loadPracticeData();
        // When an adapter already exists, it is refreshed and the practice fragment gets a fresh
        // database list. Otherwise the adapter is created.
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
            setupChapterAdapter();
        }
    }

    private ArrayList<PlayItem> collectDownloadedItems(Course course) {
        ArrayList<PlayItem> itemList = new ArrayList<>();
        try {
            // Only a purchased course ("1") yields items, and any other value gives an empty list.
            // An exception gives back whatever was collected before it.
            if (course.ifBuy.equalsIgnoreCase("1")) {
                int playItemType;
                for (Material material : materials) {
                    int downloadState = DownLoadService.getInstance(activity).getTaskState(activity, material);
                    String fileUrl = DownloadManager.getTaskFilePath(this.course.url, material.downloadUrl);

                    boolean fileExists = AppUtils.isFileExists(fileUrl);

                    // The type stays 1 unless the task state is 4 and the file is also on disk.
                    // Only then does it become 2 for media or 3 for audio.
                    playItemType = 1;
                    if (downloadState == 4 && fileExists) {
                        if (material.materialType == MaterialTypes.MaterialType.MEDIA) {
                            playItemType = 2;
                        } else if (material.materialType == MaterialTypes.MaterialType.AUDIO) {
                            playItemType = 3;
                        }

                    }
                    PlayItem playItem = new PlayItem(material.url, material.downloadUrl, this.course.courseName, material.name, course.url);

                    playItem.type = playItemType;
                    playItem.setCourseId(material.courseId);
                    playItem.setMaterialId(material.materialId);
                    playItem.size = material.size;
                    playItem.totalTime = material.totalTime;
                    playItem.savedDuration = CourseDbUtils.getSavedDuration(HJApplication.b(), null, material.materialId);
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

        // This changes the device-wide accelerometer rotation setting, which outlives this
        // activity. Video (2) turns rotation on, while image (1) and audio (3) turn it off.
        if (autoRotate) {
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
        ArrayList<PlayItem> playList = null;
        // Delegates to buildItemList, as buildFullPlayList does, so both return the same list.
        playList = buildItemList(course);

        return playList;
    }

    /**
     * 更新视频播放器的视频名称
     */
    private void updateVideoName(int currentItem) {
        // currentItem must be a valid playList index. An empty title still clears the name, so the
        // previous item's name does not stay on screen.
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

    private ArrayList<PlayItem> buildItemList(Course course) {
        PlayItem playItem;
        ArrayList<PlayItem> itemList = new ArrayList<>();
        int playItemType;
        // The list follows the order of materials one to one, so a list index is also a materials
        // index. Each item costs one database read for its saved duration.
        if (course.ifBuy.equalsIgnoreCase("1")) {
            // 获取视频播放列表
            for (Material material : materials) {
                playItemType = 0;
                if (material.materialType == MaterialTypes.MaterialType.MEDIA) {
                    playItemType = 2;
                } else if (material.materialType == MaterialTypes.MaterialType.AUDIO) {
                    playItemType = 3;
                }
                // In a purchased course an empty URL forces type 0, whatever the material type.
                if (TextUtils.isEmpty(material.url)) {
                    playItemType = 0;
                }

                playItem = new PlayItem(material.url, material.downloadUrl, this.course.courseName, material.name, course.url);
                playItem.type = playItemType;
                playItem.setCourseId(material.courseId);
                playItem.setMaterialId(material.materialId);
                playItem.size = material.size;
                playItem.totalTime = material.totalTime;
                playItem.savedDuration = CourseDbUtils.getSavedDuration(HJApplication.b(), null, material.materialId);
                playItem.screenshot = material.screenshot;
                itemList.add(playItem);
            }
        } else {
            for (Material material : materials) {
                playItemType = 0;
                // In an unpurchased course, materials that AppUtils.canPlayMaterial rejects for
                // the current assessStatus get type 0.
                if (!AppUtils.canPlayMaterial(this.course, material, assessStatus)) {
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
                playItem.savedDuration = CourseDbUtils.getSavedDuration(HJApplication.b(), null, material.materialId);
                playItem.screenshot = material.screenshot;
                itemList.add(playItem);

            }
        }
        return itemList;
    }

    private void initCountDownTimer(int millis) {
        // One tick per second over millis milliseconds.
        countDownTimer = new ProgressCountDownTimer(millis, 1000);
    }

    private class ProgressCountDownTimer extends CountDownTimer {

        private double progressPercent = 0;

        public ProgressCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            seekBar.setProgress(0);
            timeText.setText(TimeFormatter.formatTime((int) durationSeconds));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the milliseconds, so 150500 ms left shows as 150 s. The seek
            // bar gets the elapsed share as a percentage: with durationSeconds at 200 and 150 s
            // left, (200 - 150) / 200 * 100 = 25.
            progressPercent = millisUntilFinished / 1000;
            timeText.setText(TimeFormatter.formatTime((int) progressPercent));

            progressPercent = ((durationSeconds - progressPercent) / durationSeconds) * 100;
            seekBar.setProgress((int) progressPercent);
        }
    }

    /**
     * 交通云教育 播放音频
     */
    private void playWithMusicService() {
        try {
            setDisplayMode(3);
            final Intent intent = getIntent();
            currentUrl = intent.getStringExtra("play_url");
            // The intent's list is copied only when the local list is empty. A missing extra makes
            // addAll throw, and the outer catch swallows that.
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
                // A freshly started service is given the list, and the index broadcast is held
                // back 2 s. A broadcast sent before the service has registered its receiver is not
                // delivered. When the service is already running, only the index is sent and it
                // keeps its own list.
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
                    CourseDbUtils.saveVideoPosition(HJApplication.b(), MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA), tempITem.materialId, tempITem.totalTime,tempITem.url);
                }

                String targetUrl;
                // With no URL in the intent, the last cached "video_position" value is used. A
                // missing value becomes the empty string.
                if (TextUtils.isEmpty(currentUrl)) {
                    String currentPlayID = CacheManager.getInstance(HJApplication.b()).getString("video_position");
                    if (TextUtils.isEmpty(currentPlayID))
                        currentPlayID = "";
                    targetUrl = currentPlayID;
                } else {
                    targetUrl = currentUrl;
                }
                //重置playerController的touchstate为正确位置
                for (int i = 0; i < playList.size(); i++) {
                    PlayItem item = playList.get(i);

                    if (item.url.equalsIgnoreCase(targetUrl)) {
                        currentUrl = item.url;
                        currentIndex = i;
                        break;
                    }
                }

                Logger.debug("交通云教育_视频测试__", "play_url ::: " + currentUrl);

                for (int i = 0; i < playList.size(); i++) {
                    PlayItem item = playList.get(i);
                    Logger.error("交通云教育_视频测试__", "################################## （这里的进度可能为0）: "+CourseDbUtils.getSavedDuration(HJApplication.b(), null, item.materialId));
                }

                // Playback starts only when there is a non-empty URL.
                if (!TextUtils.isEmpty(currentUrl)) {
                    playerController.touchState = currentIndex;
                    applyVideoLayout(101);
                    updateVideoName(playerController.touchState);
                    PlayItem currentUrlItem = playList.get(playerController.touchState);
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

                try {

                    String fileName1 = AppUtils.getLocalPath(currentItem);
                    File tempFile = new File(fileName1);
                    // The header is encrypted only when the file exists and lacks the marker, so a
                    // file that already carries the marker is never encrypted a second time.
                    // Failures are only logged, and the switch goes ahead.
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
                CourseDbUtils.saveStudyRecord(HJApplication.b(), libPlayItem.courseId, libPlayItem.materialId, System.currentTimeMillis());

                //记录前个素材的播放精确位置到数据库
                saveProgress(currentItem, duration, videoView.getDuration());
                //重新布置前一个素材的整个进度
                String code = MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA);
                CourseDbUtils.saveVideoProgress(HJApplication.b(), code, currentItem.materialId, currentItem.savedDuration,currentItem.url);

                // touchState still points at the outgoing item up to here. The encryption, study
                // record and progress saves above read it, so they must stay before this
                // reassignment.
                playerController.touchState = index;
                onIndexChanged(playerController.touchState);
                refreshPlayerView();

                updateVideoName(playerController.touchState);
                PlayItem currentItem = playList.get(index);
                playVideo(currentItem, currentItem.url, currentItem.name);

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
        // The dialog is dismissed only while it is showing.
        if(null != progressDialog && progressDialog.isShowing())
        progressDialog.dismiss();
        // downloadHelper is reassigned before the queued commands run.
        downloadHelper = DownLoadService.getInstance(activity);
        execPendingCommands();
    }

    private class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {

            // percent is the buffered share reported by the Vitamio player.
            bufferText.setText(getString(R.string.str_buffered) + percent + "%");
        }

    }

    public MediaPlayer mediaPlayer = null;

    public class PlayProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only the play-progress action is handled. Progress is saved only while the video is
            // playing, and only for type 2 items.
            if ("cn.com.brirerel.mooc.playprogress".equalsIgnoreCase(intent.getAction())) {
                if(null == videoView)return;
               if(videoView.isPlaying()){
                   playPosition = videoView.getCurrentPosition();

                   if (null != currentItem && currentItem.type == 2) {
                       String code = MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA);
                       CourseDbUtils.saveVideoProgress(HJApplication.b(), code, currentItem.materialId, currentItem.savedDuration,currentItem.url);
                   }
               }

            }
        }
    }


}
