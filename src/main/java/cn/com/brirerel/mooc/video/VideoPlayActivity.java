/*
 * Plays a list of course videos in a Vitamio VideoView, with a playlist below the player that has
 * download and delete actions for each row. onCreate reads the list and the start URL from the
 * Intent, finds the starting index, builds the views and calls playVideo. From then on
 * controller.touchState holds the index of the playing item; the completion listener, the list
 * clicks and the replay button move it and call playVideo again. Progress is written through
 * CourseDbUtils when the item changes, on pause and on destroy, and learning time is started and
 * paused through SyncManager. Download state arrives as VideoEvent posts on the EventBus and
 * updates the matching rows.
 */
package cn.com.brirerel.mooc.video;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ItemClickListener;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.course.CourseMediaController;
import cn.com.brirerel.mooc.media.SystemEventReceiver;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.service.VideoDownloadService;
import cn.com.brirerel.mooc.scheduler.TaskScheduler;
import cn.com.brirerel.mooc.event.VideoEvent;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.sync.MaterialSyncRecord;
import cn.com.brirerel.mooc.sync.SyncManager;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.DimenUtil;
import cn.com.brirerel.mooc.util.FileCrypto;
import cn.com.brirerel.mooc.util.FileMd5Checker;
import cn.com.brirerel.mooc.util.FileUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import com.analytics.agent.AnalyticsAgent;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 不带笔记的视频播放页面
 */
@Deprecated
public class VideoPlayActivity extends Activity {
    /**
     * Created in initViews, which only runs when a start URL was found, so this stays null
     * otherwise; onPause and onDestroy check for that. Its touchState field is used throughout as
     * the index of the playing item in videoList.
     */
    private CourseMediaController controller;
    /**
     * Set in onRestart; the next onPrepared or buffering end then seeks back to lastPosition after
     * 1000 ms and clears it, so the seek happens once per restart.
     */
    private boolean resumePending = false;
    /**
     * Captured from getCurrentPosition in onPause; used for the seek after a restart and saved as
     * the item's progress in onDestroy.
     */
    private long lastPosition;
    private TextView bufferPercentView;
    private TextView netSpeedView;
    private ProgressBar bufferProgress;
    private Dialog dialog;
    private SystemEventReceiver systemEventReceiver;
    /**
     * 101 is the portrait layout with the playlist visible, 100 the full-screen landscape layout;
     * onConfigurationChanged reads the current value to switch to the other one.
     */
    public int screenMode; // video layout mode
    /**
     * After readIntentExtras this is the URL of the matched list item, or the Intent value if no
     * item matched; onCreate finishes the activity when it is empty.
     */
    private String startPlayUrl;  // start play video url
    /**
     * Set to the matched index in readIntentExtras and copied into controller.touchState in
     * onCreate; onPrepared later sets it back to touchState.
     */
    public int currentIndex;  // media list current index

    /**
     * Saved position to restore for the item being started: 0 means no seek, and -1 means the seek
     * was already posted at a buffering end. playVideo resets it, and the item click handler
     * briefly holds the outgoing item's position in it before switching.
     */
    private long seekPosition;
    private RelativeLayout contentLayout;
    private LinearLayout bottomLayout;
    private RecyclerView playList;
    private VideoListAdapter listAdapter;
    private TextView listTitleView;
    public ImageView topBackView;
    private LinearLayoutManager layoutManager;
    private Button replayButton;
    /**
     * The item being played; playVideo sets it last, and the completion listener, the controller
     * callback and onDestroy read it for material ids and file paths.
     */
    private PlayItem currentItem;
    private VideoView videoView;
    public ImageView invisibleBackView;

    private Context context;

    /**
     * This same list object is handed to VideoListAdapter and CourseMediaController, so changes
     * made here, such as downloadStatus or totalTime, are seen by both.
     */
    private List<PlayItem> videoList = new ArrayList<PlayItem>();

    /**
     * Stores the start URL under "play_url" and the list under "play_url_list", the two keys that
     * readIntentExtras reads back.
     */
    public static Intent newIntent(Context context, ArrayList<PlayItem> videoList, String startPlayUrl,
                                   Material material) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        intent.putExtra("play_url", startPlayUrl);
        intent.putParcelableArrayListExtra("play_url_list", videoList);
        return intent;
    }

    /**
     * Posts an empty message 1000 to handler; playVideo schedules it 8000 through TaskScheduler
     * when a saved position was found.
     */
    private Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(1000);
        }
    };

    /** finish delay */
    private Runnable finishRunnable = new Runnable() {
        // Scheduled through TaskScheduler after 1000 from onCreate, when Vitamio is not
        // initialized or no start URL was found, so the error toast can show before the activity
        // closes.
        @Override
        public void run() {
            finish();
        }
    };

    @Deprecated
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // seek to the position carried in msg.obj
                case 1086: {
                    // obj was set from a long field and so holds a boxed Long; the cast unboxes
                    // it, and any other type in obj would throw ClassCastException.
                    long position = (long) msg.obj;

                    videoView.seekTo(position);
                    Logger.debug("交通云教育_视频测试__", "视频拖动位置：:" + position);

                    break;
                }

                default:
                    break;
            }
        }
    };


    /**
     * Mode 101: the video area is set to 300 dp high, and the playlist and top back arrow are
     * shown.
     */
    private void showPortraitLayout() {
        screenMode = 101;
        setVideoLayoutMode(101);
        bottomLayout.setVisibility(View.VISIBLE);
        topBackView.setVisibility(View.VISIBLE);
    }

    /**
     * Updates only the in-memory item and then redraws every row so the watched text changes; the
     * database write is a separate saveVideoProgress call. Any failure, including a null
     * listAdapter, is caught and printed.
     */
    private void saveProgress(PlayItem current, long position, long total) {
        try {
            current.setPosition(position);
            current.totalTime = total;
            listAdapter.refreshAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the view, then calls getInstanceForToken with the item's materialId before the static
     * startLearning call, so learning time is tied to this item.
     */
    private void startPlaying(PlayItem item) {
        videoView.start();
        try {
            SyncManager.getInstanceForToken(item.materialId);
            SyncManager.startLearning();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starting point is the saved watchedTime for the material, scheduling seekRunnable when there
     * is one. A downloaded file is decrypted if marked and played locally. Otherwise the network
     * URL is used directly on Wi-Fi, or after a confirm dialog on other networks. Playback then
     * starts, the layout is made to match the orientation and currentItem is set. Any exception is
     * printed and ends the method early.
     */
    private void playVideo(PlayItem item, final String playUrl, String videoUrl) {
        Logger.error("交通云教育_视频测试__", playUrl);

        if (item == null)
            return;

        // Cleared first so the previous item's position is never applied to this one; only a saved
        // record below can set it again.
        seekPosition = 0;

        try {
            MaterialSyncRecord record;
            if ((record = CourseDbUtils.getSynchronizeRecord(HJApplication.getAppContext(), item.materialId))
                    != null) {
                try {
                    if (!TextUtils.isEmpty(record.watchedTime)) {
                        // watchedTime is a position in the units of getCurrentPosition. If it
                        // is not a number, playback starts from 0.
                        seekPosition = Long.parseLong(record.watchedTime);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }

            // With no saved position nothing is scheduled; 0 doubles as the "start from the
            // beginning" value.
            if (seekPosition != 0) {
                TaskScheduler.getInstance().schedule(seekRunnable, 8000, 1);
            }

            // controller.touchState is used throughout as the index of the playing item in
            // videoList.
            if (AppUtils.isDownloaded(videoList.get(controller.touchState))) {
                // The local file name is the MD5 of videoUrl followed by the suffix of playUrl,
                // the same name used when the file is encrypted, deleted or checked in this class.
                // If the file head carries the FileCrypto marker it is decrypted before the player
                // opens it, and it is encrypted again when the item is switched, completes or the
                // activity is destroyed.
                try {
                    if (FileCrypto.hasMarker(Constants.VIDEO_DIR + File.separator + FileMd5Checker.computeMd5(videoUrl) + FileUtils.getSuffixWithDot(playUrl))) {
                        FileCrypto.decryptHead(Constants.VIDEO_DIR + File.separator + FileMd5Checker.computeMd5(videoUrl) + FileUtils.getSuffixWithDot(playUrl));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                Log.d("VideoPlayActivity", "播放本地视频");
                videoView.setVideoPath(Constants.VIDEO_DIR + FileMd5Checker.computeMd5(videoUrl) + FileUtils.getSuffixWithDot(playUrl));
                // 100 is the downloadStatus value this class gives to items with a local copy;
                // deletion sets 101 and a failed download 102.
                videoList.get(controller.touchState).downloadStatus = 100;
            } else {
                // Streaming off Wi-Fi waits for the user's answer: confirm sets the network path,
                // and cancel closes the activity.
                if (AppUtils.isWifi(this)) {
                    Log.d("VideoPlayActivity", "播放网络视频");
                    videoView.setVideoPath(playUrl);
                } else {
                    dialog = DialogUtils.showAlertText(this, getString(R.string.str_warning),
                            -1, getString(R.string.str_not_wifi), getString(R.string.str_confirm),
                            getString(R.string.str_cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    videoView.setVideoPath(playUrl);
                                    dialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                }
                            }, true);
                }
            }

            startPlaying(item);

            // The controls follow the real orientation; an orientation that is neither landscape
            // nor portrait leaves the layout unchanged.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                controller.fullScreenButton.setImageResource(R.drawable.icon_smalscreen_selector);
                showLandscapeLayout();
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                controller.fullScreenButton.setImageResource(R.drawable.icon_fullscreen_selector);
                showPortraitLayout();
            }

            // currentItem follows the item being played.
            currentItem = videoList.get(controller.touchState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 100: the video area fills the parent, and the playlist and top back arrow are hidden.
     */
    private void showLandscapeLayout() {
        screenMode = 100;
        setVideoLayoutMode(100);
        bottomLayout.setVisibility(View.GONE);
        topBackView.setVisibility(View.GONE);
    }

    /**
     * The list index travels with the request, and changeDownloadState reads event.progress as
     * that same index to find the row.
     */
    private void downloadItem(int position) {
        Intent downloadIntent = new Intent(this, VideoDownloadService.class);
        Logger.debug("VideoPlayActivity", videoList.get(position).videoUrl);
        downloadIntent.putExtra("video_url", videoList.get(position).videoUrl);
        downloadIntent.putExtra("video_play_url", videoList.get(position).url);
        downloadIntent.putExtra("intent_video_position", position);
        startService(downloadIntent);
    }

    private void onItemChanged(int position) {
    }

    private void loadItemStates() {
        for (int i = 0; i < videoList.size(); i++) {
            PlayItem item = videoList.get(i);
            CourseDbUtils.getSavedDuration(HJApplication.getAppContext(), null, item.materialId);
        }
    }

    /**
     * A missing or empty list returns at once and leaves startPlayUrl null, which onCreate treats
     * as a resource error. Each item is first written to the database with its total time and URL.
     * The start item is then found by URL, ignoring case.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        ArrayList<PlayItem> videoUrls = intent.getParcelableArrayListExtra("play_url_list");
        if (videoUrls == null)
            return;

        if (videoUrls.size() <= 0)
            return;

        videoList.clear();
        videoList.addAll(videoUrls);

        // 将数据保存在本地db中
        for (int i = 0; i < videoList.size(); i++) {
            PlayItem item = videoList.get(i);
            String materialType = MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA);
            CourseDbUtils.saveVideoPosition(HJApplication.getAppContext(), materialType, item.materialId,
                    item.totalTime, item.url);
        }

        startPlayUrl = intent.getStringExtra("play_url");
        Logger.debug("交通云教育_视频测试__", "从上一级获得的url" + startPlayUrl);
        String matchUrl;
        // With no play_url, the URL cached under "video_position" by onDestroy is used, so the
        // last watched item reopens; with neither, nothing matches.
        if (TextUtils.isEmpty(startPlayUrl)) {
            String videoPosition = CacheManager.getInstance(HJApplication.getAppContext()).getString("video_position");
            matchUrl = TextUtils.isEmpty(videoPosition) ? "" : videoPosition;
        } else {
            matchUrl = startPlayUrl;
        }

        // Example: list URLs [a, B, c] and play_url "b" give currentIndex 1 and startPlayUrl "B".
        // If nothing matches, currentIndex stays 0 and startPlayUrl keeps the Intent value, which
        // may be empty.
        for (int i = 0; i < videoList.size(); i++) {
            PlayItem item = videoList.get(i);
            if (item.url.equalsIgnoreCase(matchUrl)) {
                startPlayUrl = item.url;

                currentIndex = i;
                break;
            }
        }

        Logger.debug("交通云教育_视频测试__", "play_url ::: " + startPlayUrl);
    }

    /**
     * @param index The playlist list index will be highlighted.
     */
    private void refreshListItem(int index) {
        listAdapter.highlightItem(index);
    }

    private void initBufferProgress() {
        // Shown from the start; the buffering-end branch of InfoListener hides it.
        bufferProgress = (ProgressBar) findViewById(R.id.pb_buffer);
        bufferProgress.setVisibility(View.VISIBLE);
    }

    /**
     * The controller reports play and pause here. Play restarts learning for currentItem, which
     * playVideo has already set, and pause pauses learning. Any exception from the controller is
     * printed.
     */
    private void initControllerCallback() {
        try {
            controller.setControllerCallback(new PlayStateCallback() {
                @Override
                public void onPlayStarted() {
                    try {
                        Logger.info("交通云教育_视频测试__", ":::::::::::::materialID :::" + currentItem.materialId);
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
     * 101 converts 300 dp to pixels through DimenUtil for the height, and 100 uses MATCH_PARENT
     * for both sides; any other value leaves the layout parameters unchanged.
     */
    private void setVideoLayoutMode(int mode) {
        if (mode == 101) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, DimenUtil.dp2px(this, 300));
            contentLayout.setLayoutParams(params);
        } else if (mode == 100) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayout.setLayoutParams(params);
        }
    }

    /**
     * 显示普通的视频播放信息
     */
    private void showVideoInfo(int index) {
        // Empty name or title is set as "" so text from the previous item does not remain on
        // screen.
        PlayItem item = videoList.get(index);
        if (!TextUtils.isEmpty(item.name)) {
            controller.setVideoName(item.name);
        } else {
            controller.setVideoName("");
        }

        if (!TextUtils.isEmpty(item.title)) {
            listTitleView.setText(item.title);
        } else {
            listTitleView.setText("");
        }

    }

    /**
     * Binds the views, the playlist with its row actions and item switching, and the controller
     * with the player listeners. onCreate calls it before playVideo, so every listener is attached
     * before the first path is set.
     */
    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.rl_video_content);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_bottom_content);
        replayButton = (Button) findViewById(R.id.btn_replay);
        // This button is made visible only when the last item completes; it replays the item at
        // touchState.
        replayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayItem item = videoList.get(controller.touchState);
                playVideo(item, item.url, item.videoUrl);
                replayButton.setVisibility(View.GONE);
            }
        });

        topBackView = (ImageView) findViewById(R.id.iv_top_back);
        topBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoPlayActivity.this.finish();
            }
        });
        invisibleBackView = (ImageView) findViewById(R.id.iv_top_back_invisible);

        playList = (RecyclerView) findViewById(R.id.recVw_play_list);
        layoutManager = new LinearLayoutManager(this);
        playList.setLayoutManager(layoutManager);
        listAdapter = new VideoListAdapter(this, videoList, new ItemClickListener() {
            @Override
            public void onClick(int action, final int position) {
                switch (action) {
                    // Action 111 downloads the row. On Wi-Fi it starts at once when the item has a
                    // videoUrl; otherwise a dialog is shown.
                    case 111: {
                        try {
                            final PlayItem item = videoList.get(position);
                            if (item == null) {
                                break;
                            }

                            if (AppUtils.isWifi(VideoPlayActivity.this)) {
                                if (item.videoUrl == null || TextUtils.isEmpty(item.videoUrl)) {
                                    break;
                                }

                                downloadItem(position);
                            } else {
                                // Here the labels are passed as cancel then confirm, the reverse
                                // of the other dialogs in this class. The first listener posts
                                // VIDEO_DOWNLOADEXCEPTION so the row shows the download icon
                                // again, and the second starts the download when a videoUrl
                                // exists.
                                dialog = DialogUtils.showAlertText(VideoPlayActivity.this,
                                        getString(R.string.str_warning), -1,
                                        getString(R.string.str_not_wifi_download),
                                        getString(R.string.str_cancel),
                                        getString(R.string.str_confirm),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                EventBus.getDefault().post(new VideoEvent(VideoEvent.VideoState.VIDEO_DOWNLOADEXCEPTION,
                                                        position));
                                                dialog.dismiss();
                                            }
                                        }, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                if (item.videoUrl != null && !TextUtils.isEmpty(item.videoUrl)) {
                                                    downloadItem(position);
                                                }


                                                dialog.dismiss();
                                            }
                                        }, true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    }
                    // Action 110 deletes the local copy after confirmation. Only a successful
                    // delete marks the item 101 and posts VIDEO_DELETE so the row shows the
                    // download icon again.
                    case 110: {
                        final PlayItem item = videoList.get(position);
                        dialog = DialogUtils.showAlertText(VideoPlayActivity.this, getString(R.string.str_warning),
                                -1, getString(R.string.str_confirm_delete), getString(R.string.str_confirm),
                                getString(R.string.str_cancel), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            File file = new File(Constants.VIDEO_DIR + FileMd5Checker.computeMd5(item.videoUrl) + FileUtils.getSuffixWithDot(item.url));
                                            if (file.exists()) {
                                                if (file.delete()) {
                                                    item.downloadStatus = 101;
                                                    EventBus.getDefault().post(new VideoEvent(VideoEvent.VideoState.VIDEO_DELETE, position));
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        dialog.dismiss();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }, true);

                        break;
                    }

                    default:
                        break;
                }
            }
        }, new VideoListAdapter.OnItemClickListener() {
            @Override
            public void onClick(int index) {
                int lastIndex = controller.touchState;

                // The outgoing position is kept here only long enough to save it; playVideo resets
                // seekPosition for the incoming item.
                seekPosition = videoView.getCurrentPosition();
                currentItem = videoList.get(controller.touchState);
                try {
                    File file = new File(Constants.VIDEO_DIR + File.separator + FileMd5Checker.computeMd5(currentItem.videoUrl) + FileUtils.getSuffixWithDot(currentItem.url));
                    if (file.exists()) {
                        if (!FileCrypto.hasMarker(Constants.VIDEO_DIR + File.separator + FileMd5Checker.computeMd5(currentItem.videoUrl) + FileUtils.getSuffixWithDot(currentItem.url))) {
                            try {
                                FileCrypto.encryptHead(Constants.VIDEO_DIR + File.separator + FileMd5Checker.computeMd5(currentItem.videoUrl) + FileUtils.getSuffixWithDot(currentItem.url));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                PlayItem current = videoList.get(controller.touchState);
                CourseDbUtils.saveStudyRecord(HJApplication.getAppContext(), current.courseId, current.materialId,
                        System.currentTimeMillis());
                saveProgress(currentItem, seekPosition, videoView.getDuration());
                String materialType = MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA);
                CourseDbUtils.saveVideoProgress(HJApplication.getAppContext(), materialType, currentItem.materialId, currentItem.position, currentItem.url);

                // From here on touchState names the newly chosen row, and lastIndex is kept so its
                // highlight can be redrawn.
                controller.touchState = index;

                refreshListItem(controller.touchState);
                onItemChanged(controller.touchState);
                stopPlayback();
                showVideoInfo(controller.touchState);
                PlayItem next = videoList.get(index);
                playVideo(next, next.url, next.videoUrl);
                if (videoList.get(index).name != null && !TextUtils.isEmpty(videoList.get(index).name)) {
                    controller.fileNameText.setText(videoList.get(index).name);
                } else {
                    controller.fileNameText.setText("");
                }

                if (listAdapter != null) {
                    listAdapter.refreshItem(index);
                    listAdapter.refreshItem(lastIndex);
                }
            }
        });
        playList.setAdapter(listAdapter);

        videoView = (VideoView) findViewById(R.id.vv_video);
        videoView.setTopBack(invisibleBackView);
        // The controller gets the same videoList and contentLayout, so it sees the item changes
        // made here.
        controller = new CourseMediaController(this, videoView, this, videoList, true, contentLayout);
        // The battery and time views belong to the controller; the receiver is registered in
        // onResume and unregistered in onPause.
        systemEventReceiver = new SystemEventReceiver(controller.batteryText, controller.batteryImage, null);
        videoView.setTime(controller.timeText);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new PreparedListener());
        videoView.setOnErrorListener(new ErrorListener(this));
        videoView.setOnCompletionListener(new CompletionListener(this));
        videoView.setOnBufferingUpdateListener(new BufferingUpdateListener());
        videoView.setOnInfoListener(new InfoListener());
        videoView.setOnSeekCompleteListener(new SeekCompleteListener());

        bufferPercentView = (TextView) findViewById(R.id.tv_buffer_percent);
        netSpeedView = (TextView) findViewById(R.id.tv_net_speed);

        listTitleView = (TextView) findViewById(R.id.tv_list_title);
    }

    /**
     * Stops the view and pauses learning time, so the tracked time does not run on while the next
     * item loads.
     */
    private void stopPlayback() {
        videoView.stopPlayback();
        SyncManager.getInstance();
        SyncManager.pauseLearning();
    }

    private class CompletionListener implements MediaPlayer.OnCompletionListener {
        private Context context;

        CompletionListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            PlayItem item = videoList.get(controller.touchState);
            saveProgress(item, videoView.getCurrentPosition(), videoView.getDuration());
            try {
                File file = new File(Constants.VIDEO_DIR + File.separator + FileMd5Checker.computeMd5(currentItem.videoUrl) + FileUtils.getSuffixWithDot(currentItem.url));
                if (file.exists()) {
                    if (!FileCrypto.hasMarker(Constants.VIDEO_DIR + File.separator + FileMd5Checker.computeMd5(videoList.get(controller.touchState).videoUrl) + FileUtils.getSuffixWithDot(currentItem.url))) {
                        try {
                            FileCrypto.encryptHead(Constants.VIDEO_DIR + File.separator + FileMd5Checker.computeMd5(videoList.get(controller.touchState).videoUrl) + FileUtils.getSuffixWithDot(currentItem.url));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (controller.touchState == (videoList.size() - 1)) {
                controller.playPauseButton.setImageResource(R.drawable.icon_play_selector);
                replayButton.setVisibility(View.VISIBLE);
            } else {
                controller.touchState++;
                if (controller.touchState < videoList.size()) {
                    PlayItem next = videoList.get(controller.touchState);
                    playVideo(next, next.url, next.videoUrl);
                }
            }
        }
    }

    private class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

        @Override
        public void onSeekComplete(MediaPlayer mediaPlayer) {
            // While still buffering, the seek leaves playback to the buffering-end branch of
            // InfoListener, which starts the player.
            if (mediaPlayer.isBuffering()) return;
            mediaPlayer.start();
            controller.playPauseButton.setImageResource(R.drawable.icon_stop_selector);
        }
    }

    private class ErrorListener implements MediaPlayer.OnErrorListener {
        private Context context;

        public ErrorListener(Context context) {
            this.context = context;
        }

        @Override
        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
            if (AppUtils.isNetworkAvailable(context)) {
                int lastIndex = controller.touchState;
                PlayItem item = videoList.get(lastIndex);
                if (item != null) {
                    try {
                        File file = new File(Constants.VIDEO_DIR + FileMd5Checker.computeMd5(item.videoUrl) + FileUtils.getSuffixWithDot(item.url));
                        if (file.exists()) {
                            if (file.delete()) {
                                item.downloadStatus = 101;
                                EventBus.getDefault().post(new VideoEvent(VideoEvent.VideoState.VIDEO_DELETE,
                                        lastIndex));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ToastUtil.getInstance().showResource(HJApplication.getAppContext(), R.string.str_resource_error);
            } else {
                ToastUtil.getInstance().showResource(HJApplication.getAppContext(), R.string.str_net_error);
            }


            return true;
        }
    }

    private class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
        @Override
        public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
            // The second argument is the buffered percentage, shown with the label string.
            int percent = i;
            bufferPercentView.setText(getString(R.string.str_buffered) + percent + "%");
        }
    }

    private class InfoListener implements MediaPlayer.OnInfoListener {
        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
            // Buffering start shows the indicators and pauses the player, with i1 shown as the
            // speed. Buffering end hides them, posts any pending seeks and starts playback. A rate
            // change only updates the speed text. Returning false leaves other handling unchanged.
            switch (i) {
                case MediaPlayer.MEDIA_INFO_BUFFERING_START:  // 开始缓存
                    bufferPercentView.setVisibility(View.VISIBLE);
                    netSpeedView.setVisibility(View.VISIBLE);
                    bufferProgress.setVisibility(View.VISIBLE);
                    netSpeedView.setText(getString(R.string.str_downloading_speed) + i1 + "kb/s");
                    mediaPlayer.pause();

                    break;
                case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
                    bufferPercentView.setVisibility(View.GONE);
                    netSpeedView.setVisibility(View.GONE);
                    bufferProgress.setVisibility(View.GONE);

                    if (resumePending) {
                        Logger.debug("交通云教育_视频测试__", "tempPosition22:" + lastPosition);
                        Message message = Message.obtain();
                        message.obj = lastPosition;
                        message.what = 1086;
                        handler.sendMessageDelayed(message, 1000);
                        resumePending = false;
                    }

                    // The saved position is restored once: for example, a saved 120000 is posted
                    // after 800 ms and seekPosition becomes -1, so later buffering ends do not
                    // seek again.
                    if (seekPosition != 0 && seekPosition != -1) {
                        Message message = Message.obtain();
                        message.obj = seekPosition;
                        message.what = 1086;
                        handler.sendMessageDelayed(message, 800);
                        seekPosition = -1;
                    }

                    if (seekPosition != -1 && !mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        controller.playPauseButton.setImageResource(R.drawable.icon_stop_selector);
                    }

                    mediaPlayer.start();
                    controller.playPauseButton.setImageResource(R.drawable.icon_stop_selector);
                    break;
                }

                case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
                    netSpeedView.setText(getString(R.string.str_downloading_speed) + i1 + "kb/s");

                    break;
            }

            return false;
        }
    }

    private class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            // Runs when a path finishes loading. It shows the item's info, posts any resume seek
            // and drops a saved position equal to the duration. It then sets the buffer size,
            // stores the duration as the item's totalTime and redraws the rows so the totals
            // appear.
            showVideoInfo(controller.touchState);


            if (resumePending) {
                Logger.debug("交通云教育_视频测试__", "tempPosition22:" + lastPosition);
                Message message = Message.obtain();
                message.obj = lastPosition;
                message.what = 1086;
                handler.sendMessageDelayed(message, 1000);
                resumePending = false;
            }

            if (seekPosition != 0) {
                // Example: a saved position of 600000 on a 600000-long video becomes 0, so
                // buffering end does not seek to the very end.
                if (seekPosition == videoView.getDuration()) {
                    seekPosition = 0;
                }
            }

            mediaPlayer.setBufferSize(616448);

            videoList.get(controller.touchState).totalTime = videoView.getDuration();
            currentIndex = controller.touchState;

            listAdapter.refreshAll();
        }
    }

    private void unregisterSystemReceiver() {
        // Called from onPause only when the controller exists, matching the registration in
        // onResume.
        unregisterReceiver(systemEventReceiver);
    }

    /**
     * TIME_TICK and BATTERY_CHANGED reach only receivers registered in code, so this pairs with
     * unregisterSystemReceiver in onPause.
     */
    private void registerSystemReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(systemEventReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scrolls the playlist so the given row is shown.
     */
    public void scrollToItem(int position) {
        playList.scrollToPosition(position);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDownloadState(VideoEvent event) {

        VideoListAdapter.VideoViewHolder holder = listAdapter.holderMap.get(event.progress);
        if (holder == null) {
            // The row is off screen: its item keeps the state, which onBindViewHolder shows later.
            if (event.state == VideoEvent.VideoState.VIDEO_DOWNLOADEXCEPTION) {
                videoList.get(event.progress).downloadStatus = 102;
            } else if (event.state == VideoEvent.VideoState.VIDEO_DOWNLOADED) {
                videoList.get(event.progress).downloadStatus = 100;
            }
            return;
        }

        // A visible row gets its icons and text changed directly; the exception and downloaded
        // states also update the item so a rebind shows the same thing.
        if (event.state == VideoEvent.VideoState.VIDEO_DOWNLOADING) {
            holder.downloadImage.setVisibility(View.GONE);
            holder.downloadProgressText.setVisibility(View.VISIBLE);
            holder.deleteImage.setVisibility(View.GONE);
            holder.downloadProgressText.setText(event.videoId + "%");
            holder.watchedProgressText.setText(R.string.str_video_downloading);
        } else if (event.state == VideoEvent.VideoState.VIDEO_DOWNLOADEXCEPTION) {
            holder.downloadImage.setVisibility(View.VISIBLE);
            holder.deleteImage.setVisibility(View.GONE);
            holder.downloadProgressText.setVisibility(View.GONE);
            videoList.get(event.progress).downloadStatus = 102;
            holder.watchedProgressText.setText(R.string.str_video_download_exception);
        } else if (event.state == VideoEvent.VideoState.VIDEO_DOWNLOADED) {
            holder.downloadImage.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.VISIBLE);
            holder.downloadProgressText.setVisibility(View.GONE);
            videoList.get(event.progress).downloadStatus = 100;
            holder.watchedProgressText.setText(R.string.str_video_download_success);
        } else if (event.state == VideoEvent.VideoState.VIDEO_DELETE) {
            holder.downloadImage.setVisibility(View.VISIBLE);
            holder.downloadProgressText.setVisibility(View.GONE);
            holder.deleteImage.setVisibility(View.GONE);
            holder.watchedProgressText.setText(R.string.str_delete_success);
        }
    }

    @Override
    public void onBackPressed() {
        // In requested landscape, back first returns to portrait, and only a second press leaves
        // the activity.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // screenMode still holds the layout from before the rotation, so each branch switches to
        // the opposite one. In portrait the top back arrow comes back only while the controller is
        // hidden, so it does not overlap the controls.
        if (screenMode == 101) {
            showLandscapeLayout();
            controller.fullScreenButton.setImageResource(R.drawable.icon_smalscreen_selector);
            videoView.setVideoLayout(1, 0);
        } else if (screenMode == 100) {
            showPortraitLayout();
            controller.fullScreenButton.setImageResource(R.drawable.icon_fullscreen_selector);
            videoView.setVideoLayout(1, 0);

            if (!controller.isShowing()) {
                topBackView.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setFullScreen(this);
        setContentView(R.layout.activity_video_play);
        context = this;

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initBufferProgress();
        // Finish if Vitamio is not initialized
        if (!Vitamio.isInitialized(this)) {
            TaskScheduler.getInstance().schedule(finishRunnable, 1000, 1);
        }

        readIntentExtras();

        for (PlayItem item : videoList) {
            if (AppUtils.isDownloaded(item)) {
                item.downloadStatus = 100;
            }
        }

        loadItemStates();
        // Start video
        if (!TextUtils.isEmpty(startPlayUrl)) {
            initViews();
            // touchState must be set before showVideoInfo and playVideo, which both index
            // videoList with it.
            controller.touchState = currentIndex;
            setVideoLayoutMode(101);
            showVideoInfo(controller.touchState);
            PlayItem item = videoList.get(controller.touchState);

            playVideo(item, startPlayUrl, item.videoUrl);
            initControllerCallback();  // Set stop and play callback
        } else {
            Toast.makeText(this, R.string.str_resource_error, Toast.LENGTH_SHORT).show();
            TaskScheduler.getInstance().schedule(finishRunnable, 1000, 1);
            return;
        }

        // Posted after 100 ms so the playlist has laid out before it scrolls the playing row to
        // the top.
        playList.postDelayed(new Runnable() {
            @Override
            public void run() {
                layoutManager.scrollToPositionWithOffset(controller.touchState, 0);
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        // With no controller, currentItem is null and both try blocks below print the exception
        // and skip their work.
        currentItem = controller == null ? null : videoList.get(controller.touchState);
        try {
            File file = new File(Constants.VIDEO_DIR + File.separator + FileMd5Checker.computeMd5(currentItem.videoUrl) + FileUtils.getSuffixWithDot(currentItem.url));
            if (file.exists()) {
                if (!FileCrypto.hasMarker(Constants.VIDEO_DIR + File.separator + FileMd5Checker.computeMd5(currentItem.videoUrl) + FileUtils.getSuffixWithDot(currentItem.url))) {
                    try {
                        // The current item's local file is encrypted again on exit, the same step
                        // taken on switch and completion.
                        FileCrypto.encryptHead(Constants.VIDEO_DIR + File.separator + FileMd5Checker.computeMd5(currentItem.videoUrl) + FileUtils.getSuffixWithDot(currentItem.url));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Saves the position taken in the last onPause and caches the URL under
            // "video_position", which readIntentExtras uses when the next start has no play_url.
            currentItem.setPosition(lastPosition);
            String materialType = MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA);
            CourseDbUtils.saveVideoProgress(HJApplication.getAppContext(), materialType, currentItem.materialId, currentItem.position, currentItem.url);
            CacheManager.getInstance(HJApplication.getAppContext()).put("video_position", currentItem.url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Stops any running download service as the activity ends, after leaving EventBus so no
        // more events reach this instance.
        stopService(new Intent(this, VideoDownloadService.class));
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AnalyticsAgent.onPause(this);
        SyncManager.pauseLearning();
        try {
            if (videoView != null) {
                lastPosition = videoView.getCurrentPosition();
                videoView.pause();
                Logger.error("交通云教育_视频测试__", "currentSeek:" + lastPosition);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (controller != null) {
            PlayItem current = videoList.get(controller.touchState);
            CourseDbUtils.saveStudyRecord(HJApplication.getAppContext(), current.courseId, current.materialId, System.currentTimeMillis());
            unregisterSystemReceiver();
        }

        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Makes the next onPrepared or buffering end seek back to lastPosition, the position
        // stored in onPause.
        resumePending = true;
    }

    @Override
    protected void onResume() {
        // Registers the battery and time receiver each time the activity comes to the front;
        // onPause unregisters it.
        super.onResume();
        AnalyticsAgent.onResume(this);
        registerSystemReceiver();
    }


}
