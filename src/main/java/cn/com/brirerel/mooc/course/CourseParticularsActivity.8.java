package cn.com.brirerel.mooc.course;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.PlayerStateListener;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.audio.util.TimeFormatter;
import cn.com.brirerel.mooc.course.CourseCommand.CommandType;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.download.library.db.DownloadInfo;
import cn.com.brirerel.mooc.event.TaskEvent;
import cn.com.brirerel.mooc.event.UpdateEvent;
import cn.com.brirerel.mooc.main_update.adapter.ChapterAdapter;
import cn.com.brirerel.mooc.main_update.detail.ResourceListFragment;
import cn.com.brirerel.mooc.media.SystemEventReceiver;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.MaterialTypes.MaterialType;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.reader_deserted.WebViewActivity;
import cn.com.brirerel.mooc.reader_deserted.util.ContainerHolder;
import cn.com.brirerel.mooc.record.LearningRecorder;
import cn.com.brirerel.mooc.scheduler.TaskScheduler;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.FileCrypto;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import com.squareup.leakcanary.RefWatcher;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.EPub3;

public class CourseParticularsActivity extends FragmentActivity {

	public TextView titleText;
	private TextView assessHintText;
	private TextView badgeView;
	public ImageView fullscreenIcon;
	private RelativeLayout bottomBar;
	private LinearLayout actionLayout;
	private LinearLayout lockLayout;

	private boolean isHomeKeyPressed = false;

	public MediaPlayer mediaPlayer = null;

	int[] refreshColors = {
			android.R.color.holo_red_dark,
			android.R.color.holo_blue_dark,
			android.R.color.holo_orange_dark
	};

	private ProgressBar downloadProgress;
	private TextView downloadSpeed;

	private SystemEventReceiver mediaHelper;

	public boolean isLandscape;

	private TextView headerText;
	private ImageView catalogIcon;
	private ImageView arrowIcon;

	private RelativeLayout videoContainer;
	private CourseMediaController playerController;
	private VideoView videoView;

	private Dialog loadingDialog;

	private Material currentMaterial;

	private ScreenListener courseCallback;

	int originalRotation;

	private PowerManager powerManager;

	private ProgressDialog progressDialog;

	private boolean autoRotate = true;

	private boolean autoPlay;

	public Course course;

	private ChapterAdapter chapterAdapter;

	ViewPager viewPager;

	private String[] tabTitles = {
			"目录",
			"详情",
			"评价"
	};

	private SwipeRefreshLayout refreshLayout;

	private Fragment catalogFragment = null;
	private Fragment chapterFragment = null;
	private Fragment chapterFragment2 = null;
	private Fragment currentFragment = null;

	private boolean hasLoaded = false;

	private List<PlayItem> playList = new ArrayList<>();

	private PlayProgressReceiver playProgressReceiver;

	private MediaMessageReceiver musicReceiver;

	Timer pollTimer;

	TimerTask progressTask;

	private Activity activity;

	private int displayMode = 1;

	private PriorityBlockingQueue<CourseCommand> commandQueue = new PriorityBlockingQueue<CourseCommand>();

	private PlayItem currentItem;

	public float playbackSpeed;

	private Runnable dismissTask;

	private Runnable refreshProgress;

	private int lockMode;

	private int lockEvent;

	private PlayerStateListener playerListener;

	SwipeRefreshLayout.OnRefreshListener refreshListener;

	private BroadcastReceiver systemDialogReceiver;

	public class PlayProgressReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Fired every 2 s by the progress timer. The position is sampled only while the video
			// is actually playing, so a paused player keeps its last value.
			if ("cn.com.brirerel.mooc.playprogress".equalsIgnoreCase(intent.getAction())
					&& videoView != null && videoView.isPlaying()) {

				playPosition = videoView.getCurrentPosition();

				// 仅对类型为 2 的条目保存视频进度
				if(currentItem != null && currentItem.type == 2){
					String materialTypeCode = MaterialTypes.toCode(
							MaterialType.MEDIA
					);

					CourseDbUtils.saveVideoProgress(
							HJApplication.getAppContext(),
							materialTypeCode,
							currentItem.materialId,
							currentItem.position,
							currentItem.filePath
					);
				}
			}
		}
	}

	private class ProgressCountDownTimer extends CountDownTimer {

		private double progress = 0.0;

		public ProgressCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			seekBar.setProgress(0);
			timeText.setText(TimeFormatter.format((int) durationSeconds));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, truncated: 49999 ms gives 49.
			progress = millisUntilFinished / 1000L;
			timeText.setText(TimeFormatter.format((int) progress));
			// Turns remaining seconds into percent elapsed. With durationSeconds 200 and 50 s
			// left: (200 - 50) / 200 * 100 = 75.
			progress = (durationSeconds - progress) / durationSeconds * 100.0;
			seekBar.setProgress((int) progress);
		}
	}

	private class SeekCompleteListener implements
			MediaPlayer.OnSeekCompleteListener {
		@Override
		public void onSeekComplete(MediaPlayer mp) {
			if (!mp.isBuffering()) {
				mp.start();
				playerController.playPauseButton.setImageResource(R.drawable.icon_stop_selector);
			}
		}
	}

	private class BufferingUpdateListener implements
			MediaPlayer.OnBufferingUpdateListener {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferText.setText(getString(R.string.str_buffered) + percent + "%");
		}
	}

	/**
	 * Holds the activity weakly so queued messages do not keep a destroyed activity alive.
	 * Messages that arrive after it has been collected are ignored.
	 */
	public static class ActivityHandler extends Handler {

		private final WeakReference<CourseParticularsActivity> activityRef;

		private ActivityHandler(CourseParticularsActivity activityRef) {
			this.activityRef = new WeakReference<CourseParticularsActivity>(activityRef);
		}

		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);

			CourseParticularsActivity activity = activityRef.get();

			// 消息 1000 不做处理
			if (activity != null && message.what != 1000) {
				if (message.what == 1086) {
					activity.onSeekMessage(message);
				} else if (message.what == 9998) {
					activity.onCleanup();
				} else if (message.what == 1087) {
					activity.changePlaybackSpeed(message);
				} else if (message.what == 1002) {
					activity.playWithMusicService();
				} else if (message.what == 1001) {
					activity.playFromIntent();
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void changeDownloadThread(UpdateEvent updateEvent) {
		Logger.error("交通云教育_练习测试__","练习下载完成后，强行刷新界面。");
		refreshUI(null, null, null);
	}

	/**
	 * 开始播放
	 */
	public void startItem(Course module, Material material) {
		// The playlist is built from the whole course, and the chosen material's url selects where
		// playback starts.
		ArrayList<PlayItem> items = new ArrayList<PlayItem>();

		items.addAll(getMaterials(module));

		String mediaUrl = material.url;

		sendPlayUrl(activity, items, mediaUrl, material);
	}

	public boolean hasPendingDownload() {
		// The scan goes through the iterator without removing anything, so pending commands stay
		// queued.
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

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void downNotificationThread(TaskEvent downloadEvent) {
		String downloadStatus = downloadEvent.errorMessage;
		DownloadInfo task = downloadEvent.task;
		boolean success = downloadEvent.success;

		if(currentMaterial != null){
			String url = currentMaterial.downloadUrl;
			String taskName = DownloadManager.getFolderName(url);

			// Any exception, including a null status string, is caught and logged, so one bad
			// event cannot break the subscriber.
			try {
				if (downloadStatus.equalsIgnoreCase("onStart")) {

					downloadProgress.setProgress(0);

				} else if (downloadStatus.equalsIgnoreCase("onProgress")) {

					// The bar only moves for the task whose id matches the current material's
					// folder name. The speed line below is shown for whatever task reports.
					if(!TextUtils.isEmpty(taskName)) {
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

					// The panel is hidden on any success, but the screen is refreshed only when
					// the finished task is the current material.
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

	public void execPendingCommands() {
		// Commands come out in the queue's priority order, not insertion order. A record, cache or
		// download command with no material ends the loop early, and the commands behind it stay
		// queued.
		CourseCommand command = commandQueue.poll();

		while (command != null) {

			Logger.error("交通云教育_COMMAND__","pollCommandingTaskandExec :: type ("+ command.type + ")");

			if(command.type == CommandType.CommandRecord){

				Material material = command.getMaterial();

				Course courseInfo = command.getCourseInfo();

				if(material == null) {
					return;
				}

				// Record commands play local media through playVideo, and audio through playAudio.
				if(material.materialType == MaterialType.MEDIA){
					playVideo(courseInfo, material);
				}else if(material.materialType == MaterialType.EPUB){
					openEpub(courseInfo, material, false);
				}else if(material.materialType == MaterialType.PDF){
					openDocument(courseInfo, material, false);
				}else if(material.materialType == MaterialType.AUDIO){
					playAudio(courseInfo, material);
				}
			}else if(command.type == CommandType.CommandCache){

				Material material = command.getMaterial();

				Course courseInfo = command.getCourseInfo();

				if(material == null) {
					return;
				}

				// Cache commands stream media online, and audio goes through startItem with the
				// whole course playlist.
				if(material.materialType == MaterialType.MEDIA){
					playOnline(courseInfo, material);
				}else if(material.materialType == MaterialType.EPUB){
					openEpub(courseInfo, material, false);
				}else if(material.materialType == MaterialType.PDF){
					openDocument(courseInfo, material, false);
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

				// Download commands only open EPUB and PDF; other material types are dropped
				// without action.
				if(material.materialType == MaterialType.EPUB){
					openEpub(courseInfo, material, false);
				}else if(material.materialType == MaterialType.PDF){
					openDocument(courseInfo, material, false);
				}

			} else if (command.type == CommandType.CommandPractice) {
				// Practice commands switch to tab 1 and assess commands to tab 0, both with a
				// smooth scroll.
				viewPager.setCurrentItem(1, true);
			} else if(command.type == CommandType.CommandAccess){

				viewPager.setCurrentItem(0, true);
			}else if(command.type == CommandType.CommandSecret){

				isLandscape = false;

				if (!isLandscape) {
					lockLayout.setVisibility(View.GONE);
				}
			}

			command = commandQueue.poll();
		}
	}

	public void registerProgressReceiver() {
		// The null guard prevents registering twice. Unregistering clears the field so the
		// receiver can be registered again.
		if(playProgressReceiver == null){
			playProgressReceiver = new PlayProgressReceiver();

			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.com.brirerel.mooc.playprogress");

			registerReceiver(playProgressReceiver, filter);
		}
	}

	public void unregisterProgressReceiver() {
		if(playProgressReceiver != null){
			unregisterReceiver(playProgressReceiver);
			playProgressReceiver = null;
		}
	}

	public void startProgressTimer() {
		pollTimer = new Timer();

		progressTask = new TimerTask() {
			@Override
			public void run() {
				sendProgressBroadcast();
			}
		};

		// The first broadcast goes out immediately, then one every 2000 ms, from the timer thread.
		pollTimer.schedule(progressTask, 0L, 2000L);
	}

	public void stopProgressTimer() {
		// Safe to call when no timer is running; the fields are cleared either way.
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 300){
			if (resultCode == RESULT_OK && currentFragment != null && currentFragment instanceof ResourceListFragment) {
				((ResourceListFragment) currentFragment).reload();
			}
		}else if(requestCode == 800){
			if(data != null){
				String note = data.getStringExtra("content");

				// The note is cached per course under "course_assess_note_" plus the course id; a
				// null result leaves the cache untouched.
				CacheManager.getInstance(HJApplication.getAppContext()).put("course_assess_note_" + course.courseId, note);
			}
		}else if(requestCode == 204){
			applyOrientationLock(displayMode);
		}else if(requestCode == 202){
			checkWriteSettings();
			if(autoRotate){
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
						// The container is registered under its native pointer before the reader
						// is started.
						ContainerHolder.getInstance().put(epubContainer.getNativePtr(), epubContainer);
						Intent intent = WebViewActivity.newInstance(activity, bookName, epubContainer, currentMaterial);
						AppUtils.startActivity(activity, intent);

					}
				} catch (Exception e) {
					e.printStackTrace();

					Log.d("CourseDetailActivity","e1:" + e);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// In landscape, back returns to portrait and stays on this screen instead of closing it.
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

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (AppUtils.isFullScreen(activity)) {
			playerController.fullScreenButton.setImageResource(R.drawable.icon_smalscreen_selector);
			videoView.setVideoLayout(1, 0.0F);
			applyLandscapeLayout();
		} else {
			playerController.fullScreenButton.setImageResource(R.drawable.icon_fullscreen_selector);

			// Posted rather than applied directly, so the layout change runs after the view has
			// been resized for portrait.
			videoContainer.post(new Runnable() {
				@Override
				public void run() {
					videoView.setVideoLayout(4, 0.0F);
				}
			});

			// The overlay icon and title come back only when the controller is hidden, so they
			// never overlap its own bar.
			if (!playerController.isShowing()) {
				fullscreenIcon.setVisibility(View.VISIBLE);
				titleText.setVisibility(View.VISIBLE);
			}

			applyPortraitLayout();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.error("交通云教育_视频测试__","CourseParticularsActivity :: onCreate");

		setupStatusBar();
		activity = this;

		setContentView(R.layout.activity_course_particular);

		// add到Activity栈中
		ActivityStack.getInstance().push(this);

		// 旋转
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The progress task is scheduled only when Vitamio has not been initialised yet.
		if (!Vitamio.isInitialized(this)) {
			TaskScheduler.getInstance().schedule(refreshProgress, 1000L, 1L);
		}

		initVideoParams();

		initFragments();

		initHandlers();

		initHeader();

		initViews();

		registerMusicReceiver();

		registerProgressReceiver();

		startProgressTimer();

		// Reads playerController fields, so it must stay after the init calls that build the
		// controller.
		mediaHelper = new SystemEventReceiver(playerController.batteryText, playerController.batteryImage, playerListener);

		initCourseInfo();

		initViewPager();

		initBottomBar();

		initVideoCallbacks();

		initTabs();

		initDownloadViews();

		applyPortraitLayout();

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

		// 释放视频音频资源
		if (videoView != null) {
			videoView.release(true);
		}

		if (systemDialogReceiver != null) {
			unregisterReceiver(systemDialogReceiver);
			systemDialogReceiver = null;
		}

		TaskScheduler.getInstance().cancel(dismissTask);
		TaskScheduler.getInstance().cancel(refreshProgress);

		ActivityStack.getInstance().remove(this);

		RefWatcher refWatcher = HJApplication.getRefWatcher(activity);
		if (refWatcher != null) {
			refWatcher.watch(this);
		}

		unregisterReceiver(musicReceiver);

		unregisterSystemReceiver();

		courseCallback.stopListening();

		stopProgressTimer();

		unregisterProgressReceiver();

		// touchState is used as an index into playList, so the size check keeps a stale index from
		// throwing. The item it picks replaces currentItem before the cache file is handled.
		if(playList != null && playList.size() > playerController.touchState) {
			currentItem = playList.get(playerController.touchState);
		}

		if(currentItem != null){
			try{
				String filePath = AppUtils.getLocalPath(currentItem);

				File file = new File(filePath);
				// The head is encrypted only when the file exists and has no marker yet, so a file
				// is never encrypted twice across repeated destroys.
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
		Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, originalRotation);

		// Cleared only after every use above; moving this earlier makes the touchState checks
		// throw.
		playerController = null;

		catalogFragment = null;
		chapterFragment = null;
		chapterFragment2 = null;
		currentFragment = null;

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		Logger.error("交通云教育_视频测试__","CourseParticularsActivity :: onPause");

		com.d.a.b_2.a(this);

		LearningRecorder.pauseLearning();

		savePlaybackState();

		// With a lock-screen password, video is paused only while the screen is on and unlocked
		// and lockMode is 3. Without one, it is paused when the screen is on and lockEvent is 2 or
		// 3.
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

		// The study record is stamped with the time of leaving the screen, for the item at the
		// controller's current index.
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

		if (EventBus.getDefault().b(this)) {
			EventBus.getDefault().c(this);
		}

		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Marks that the screen is returning rather than being created for the first time.
		hasLoaded = true;

		// Reset just before the log line below, so that line always prints false.
		isHomeKeyPressed = false;

		Logger.debug("交通云教育_视频测试__", "视频拖动位置：回来了" + (isHomeKeyPressed == true ? "true" : "false"));

		Logger.error("交通云教育_视频测试__","CourseParticularsActivity :: onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();

		Logger.error("交通云教育_视频测试__","CourseParticularsActivity :: onResume");

		com.d.a.b_2.b(this);

		resumePlayback();

		if(!EventBus.getDefault().b(this)){
			EventBus.getDefault().a(this);
		}
	}

	@Override
	public void onStart() {
		Logger.error("交通云教育_视频测试__","CourseParticularsActivity :: onStart");

		initMusicIntent();

		try {

			// The control broadcast is sent before super.onStart. A failure only shows a toast and
			// does not stop the start sequence.
			controlIntent.putExtra("musictype", 40001);

			sendBroadcast(controlIntent);
		}catch (Exception e){
			ToastUtil.getInstance().showText(HJApplication.getAppContext(),"new Intent 异常 : " + e.getMessage());
		}

		super.onStart();

	}
}
