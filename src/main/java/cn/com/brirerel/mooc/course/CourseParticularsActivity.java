package cn.com.brirerel.mooc.course;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.audio.util.TimeFormatter;
import cn.com.brirerel.mooc.course.CourseCommand.CommandType;
import cn.com.brirerel.mooc.main_update.adapter.ChapterAdapter;
import cn.com.brirerel.mooc.model.CourseBundle;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.sync.SyncManager;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

public class CourseParticularsActivity extends FragmentActivity {

    public TextView titleText;
    public ImageView favoriteIcon;
    public ImageView fullscreenIcon;

    private RelativeLayout tabContainerLayout;
    public Course course;

    private Button nextButton2;

    private Material currentMaterial;

    private Fragment catalogFragment = null;
    private Fragment detailFragment = null;
    private Fragment commentFragment = null;
    private Fragment currentFragment = null;

    private VideoView videoView;
    public MediaPlayer mediaPlayer = null;

    // Tab titles: catalog, details, reviews
    private String[] tabTitles = {"目录", "详情", "评价"};

    private boolean isHomeKeyPressed;
    private boolean autoPlay;

    private CourseBundle courseDetail;
    private ProgressDialog progressDialog;
    private ChapterAdapter chapterAdapter;
    private LinearLayout contentLayout;
    private ImageView coverImage;
    private LinearLayout infoLayout;
    private int audioState;
    private int assessStatus;
    private ImageView audioHeaderImage;
    private LinearLayout bottomActionLayout;
    private RelativeLayout imageContainer;
    private ImageView headerImage;
    private CourseMediaController playerController;
    private long playPosition;
    private PlayItem currentItem;
    private TextView bufferText;
    private TextView downloadSpeedText;
    private ProgressBar loadingBar;
    private RelativeLayout videoContainer;
    TabLayout tabLayout;
    ViewPager viewPager;
    private SwipeRefreshLayout refreshLayout;
    int[] refreshColors = {android.R.color.holo_red_dark, android.R.color.holo_blue_dark, android.R.color.holo_orange_dark};
    private List<PlayItem> playList = new ArrayList<>();
    // 101: controls shown, 100: controls hidden
    public int defaultRequestCode = 101;
    public boolean isActive;
    public float playbackSpeed;

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        chapterAdapter = new ChapterAdapter(getSupportFragmentManager(), tabTitles.length, Arrays.asList(tabTitles), this);
        chapterAdapter.setCallback(new AdapterCallback());
        viewPager.setAdapter(chapterAdapter);
        // A limit of 3 covers all three tabs, so no page fragment is destroyed when switching
        // tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setTabGravity(0);
        tabLayout.setTabMode(1);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void a(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                // Selecting or reselecting the review tab (position 2) with assessStatus 200 hides
                // the bottom action bar; leaving the tab does not show it again.
                if (2 == position && assessStatus == 200) {
                    bottomActionLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void b(TabLayout.Tab tab) {
                if (2 == tab.getPosition() && assessStatus == 200) {
                    bottomActionLayout.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void c(TabLayout.Tab tab) {}
        });
    }

    private void initPlaceholder() {
    }

    private void handlePause() {
        Logger.debug("示例课堂_视频测试__" , "视频拖动位置：handlePause ：" + (isHomeKeyPressed ? "true" : "false"));
        // After the home key only the position and play state are remembered; otherwise playback is paused and its progress saved
        if (isHomeKeyPressed) {
            if (videoView != null) {
                playPosition = videoView.getCurrentPosition();
            }
            // The play state is cached as the strings "true" or "false" under PLAY_STATUS, not as
            // a boolean.
            if (videoView.isPlaying()) {
                Logger.debug("示例课堂_视频测试__" , "视频拖动位置：写入状态true");
                CacheManager.getInstance(HJApplication.getAppContext()).put("PLAY_STATUS", "true");
            } else {
                Logger.debug("示例课堂_视频测试__" , "视频拖动位置：播放状态为false");
                CacheManager.getInstance(HJApplication.getAppContext()).put("PLAY_STATUS", "false");
            }
        } else {
            try {
                if (videoView != null) {
                    playPosition = videoView.getCurrentPosition();
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playerController.playPauseButton.setImageResource(R.drawable.icon_play_selector);
                        if (playerController.controllerCallback != null) {
                            playerController.controllerCallback.onPaused();
                        }
                    }
                    try {
                        // Progress is stored only for items of type 2, in both the database and
                        // the cache, keyed by course and material.
                        if (currentItem != null && currentItem.type == 2) {
                            currentItem.setPosition(playPosition);

                            String key = MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA);
                            CourseDbUtils.saveVideoProgress(HJApplication.getAppContext(), key, currentItem.courseId, currentItem.materialId, currentItem.position);
                            CacheManager.getInstance(HJApplication.getAppContext())
                                    .put("video_position", currentItem.position);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void showControls() {
        // In autoPlay mode the layout and the request code stay as they are.
        if (autoPlay) {
            return;
        }

        // defaultRequestCode must match the mode passed to applyVideoLayout: 101 shown, 100
        // hidden.
        defaultRequestCode = 101;
        applyVideoLayout(101);

        tabContainerLayout.setVisibility(View.VISIBLE);

        // The close icon and the speed label appear only while the player controller is hidden.
        if (playerController.isShowing() == false) {
            fullscreenIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
        }
    }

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

    TimerTask progressTask;

    /**
     * Counts down from the given time, showing the remaining seconds and moving seekBar to the
     * percent elapsed.
     */
    private class ProgressCountDownTimer extends CountDownTimer {

        private double progressPercent = 0;

        public ProgressCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the bar returns to 0 and the full duration is shown.
            seekBar.setProgress(0);
            timeText.setText(TimeFormatter.format((int) durationSeconds));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Long division keeps whole seconds only, so 25 999 ms left shows as 25 s.
            progressPercent = millisUntilFinished / 1000L;
            timeText.setText(TimeFormatter.format((int) progressPercent));
            // Percent elapsed, e.g. with durationSeconds 100 and 25 s left: (100 - 25) / 100 * 100
            // = 75.
            progressPercent = (durationSeconds - progressPercent) / durationSeconds * 100;
            seekBar.setProgress((int) progressPercent);
        }
    }

    private void initVideoViews() {
        videoContainer = (RelativeLayout) findViewById(R.id.rl_video_content);
        videoView = (VideoView) findViewById(R.id.vv_video);
        nextButton2 = (Button) findViewById(R.id.btn_replay);
        nextButton2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View paramAnonymousView) {
                // The index comes from playerController.touchState and must lie within playList,
                // or get throws IndexOutOfBoundsException; the replay button hides only after
                // playVideo returns.
                PlayItem playItem = playList.get(playerController.touchState);
                playVideo(playItem, playItem.position, playItem.autoStart);
                nextButton2.setVisibility(View.GONE);
            }
        });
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
                // Floats are compared within 1e-6 rather than with ==; any speed outside the cycle
                // falls back to 1.
                if (Math.abs(playbackSpeed - 1) <= (double) 1e-6) {
                    playbackSpeed = 1.5f;
                } else if (Math.abs(playbackSpeed - 1.5f) <= (double) 1e-6) {
                    playbackSpeed = 2.0f;
                } else if (Math.abs(playbackSpeed - 2.0f) <= (double) 1e-6) {
                    playbackSpeed = 0.5f;
                } else if (Math.abs(playbackSpeed - 0.5f) <= (double) 1e-6) {
                    playbackSpeed = 1;
                } else {
                    playbackSpeed = 1;
                }
                // The player and the label both take the new speed, so the label always matches
                // what was sent to mediaPlayer.
                mediaPlayer.setPlaybackSpeed(playbackSpeed);
                titleText.setText(playbackSpeed + "X");
            }
        });
        titleText.setText(playbackSpeed + "X");
        favoriteIcon = (ImageView) findViewById(R.id.iv_top_back_invisible);
        videoView.setTopBack(favoriteIcon);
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
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void initBottomContent() {
        setDisplayMode(1);
        tabContainerLayout = (RelativeLayout) findViewById(R.id.ll_bottom_content);
        // Posted so it runs later on the UI thread, once the header images have been laid out and
        // their sizes can be fitted to the video height.
        imageContainer.post(new Runnable() {
            public void run() {
                fitVideoHeight(headerImage);
                fitVideoHeight(audioHeaderImage);
            }
        });
    }

    private void releasePlayer() {
        // Playback stops before the learning sync is paused.
        videoView.stopPlayback();

        SyncManager.getInstance();
        SyncManager.pauseLearning();
    }

    private Dialog loadingDialog;

    private ArrayList<String> listLocalImages() {
        ArrayList<String> localImages = new ArrayList<String>();
        String downloadDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separatorChar + "cn.com.brirerel.mooc/download/" + File.separatorChar;
        File downloadDirectory = new File(downloadDirectoryPath);
        FileFilter imageFilter = new FileFilter() {
            @Override
            public boolean accept(File paramAnonymousFile) {
                String localPath = paramAnonymousFile.getAbsolutePath();
                // Matching is case-sensitive, so files ending in ".JPG" are skipped.
                return (localPath.length() > 5) && (localPath.endsWith(".jpg"));
            }

        };
        File[] imageFiles = downloadDirectory.listFiles(imageFilter);
        // listFiles returns null when the folder is missing or cannot be read; the result is then
        // an empty list.
        if ((imageFiles != null) && (imageFiles.length > 0)) {
            int i = imageFiles.length;
            for (int j = 0; j < i; j++) {
                File imageFile = imageFiles[j];
                if (imageFile.isFile()) {
                    localImages.add("file://" + imageFile.getAbsolutePath());
                }
            }
        }

        return localImages;
    }

    private void readIntentData() {
        final Intent localIntent = getIntent();
        course = (Course) localIntent.getExtras().getSerializable("MOOC_BUNDLE_BEAN");

        // A missing course or empty courseId closes the screen; return is needed because finish()
        // does not stop this method.
        if ((course == null) || (TextUtils.isEmpty(course.courseId))) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                    getResources().getString(R.string.str_course_exception));
            finish();
            return;
        }

        // A non-empty ifBuy from the local database overrides the one passed in; lookup failures
        // are ignored.
        try {
            Course temp = CourseDbUtils.getCourse(HJApplication.getAppContext(), course.courseId);
            if (temp != null && !TextUtils.isEmpty(temp.ifBuy)) {
                course.ifBuy = temp.ifBuy;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the extra is missing, the flag defaults to 101, which matches no branch below and
        // queues no command.
        audioState = localIntent.getExtras().getInt("MOOC_BUNDLE_START_FLAG", 101);
        assessStatus = localIntent.getIntExtra("MOOC_BUNDLE_ACTION", 199);
        currentMaterial = (Material) localIntent.getExtras().getSerializable("MOOC_BUNDLE_MATERIL");
        // Only flags 100 and 105 pass the course and material along with the command; 100 and
        // 102–104 and 107 use offerCommand2, while 105 and 106 use offerCommand.
        if(audioState == 100){
            offerCommand2(CommandType.CommandCache,course,currentMaterial);
        }else if(audioState == 103){
            offerCommand2(CommandType.CommandCart);
        }else if(audioState == 102){
            offerCommand2(CommandType.CommandStudyPlan);
        }else if(audioState == 104){
            offerCommand2(CommandType.CommandPractice);
        }else if(audioState == 105){
            offerCommand(CommandType.CommandRecord,course,currentMaterial);
        }else if(audioState == 106){
            offerCommand(CommandType.CommandAccess);
        }else if(audioState == 107){
            offerCommand2(CommandType.CommandSecret);
        }
    }

    private class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
        @Override
        public void onBufferingUpdate(MediaPlayer paramMediaPlayer, int paramInt) {
            // paramInt is the buffered percentage, appended after the localized label.
            bufferText.setText(getString(R.string.str_buffered) + paramInt + "%");
        }
    }

    private class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
        @Override
        public void onSeekComplete(MediaPlayer paramMediaPlayer) {
            // The player is started after a seek only when it is not buffering.
            if (!paramMediaPlayer.isBuffering()) {
                paramMediaPlayer.start();
                playerController.playPauseButton.setImageResource(R.drawable.icon_stop_selector);
            }
        }
    }
}
