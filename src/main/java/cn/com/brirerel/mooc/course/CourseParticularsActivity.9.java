package cn.com.brirerel.mooc.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.audio.util.TimeFormatter;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.deprected_package.MerchantPageFragment;
import cn.com.brirerel.mooc.event.NotificationEvent;
import cn.com.brirerel.mooc.event.VideoEvent;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.main_update.adapter.ChapterAdapter;
import cn.com.brirerel.mooc.main_update.detail.CatalogCourseFragment;
import cn.com.brirerel.mooc.main_update.detail.ExerciseListFragment;
import cn.com.brirerel.mooc.main_update.detail.PracticeExamFragment;
import cn.com.brirerel.mooc.main_update.detail.ResourceListFragment;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.FileCrypto;
import cn.com.brirerel.mooc.util.FileMd5Checker;
import cn.com.brirerel.mooc.util.FileUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ToastUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CourseParticularsActivity extends FragmentActivity {

	private Activity activity;
	public TextView titleText;
	public Course course;
	public ActivityHandler handler;
	public MediaPlayer mediaPlayer = null;
	int[] colors = {android.R.color.holo_red_dark, android.R.color.holo_blue_dark, android.R.color.holo_orange_dark};

	private List<Material> materials;
	private List<KnowledgePoint> sections;
	private List<PracticeBean> examList;

	private VideoView videoView;
	private CourseMediaController playerController;

	private Fragment catalogFragment = null;
	private Fragment chapterFragment = null;
	private Fragment chapterFragment2 = null;
	private Fragment currentFragment = null;
	private boolean hasLoaded = false;

	public int currentIndex;
	private LinearLayout mainLayout;
	private long playPosition;
	private long duration;
	private Button nextButton2;
	private TextView speedText;// 2.0
	private TextView timeText; // 00:00/00:00
	private TextView downloadSpeedText, bufferText;
	private SeekBar seekBar;
	private ProgressBar loadingBar;
	private PlayItem currentItem;
	private LinearLayout bottomCommentBar;
	private Dialog loadingDialog;

	private List<PlayItem> playList = new ArrayList<PlayItem>();
	private String lastKey = null;

	private Intent controlIntent;
	private PlayItem pendingItem;
	private boolean isPaused;
	private ProgressCountDownTimer countDownTimer;
	private int nowTime;
	private double durationSeconds;
	public boolean isLandscape;
	public float playbackSpeed;

	public float speed;
	private boolean autoPlay;

	private OnItemClickListener catalogClickListener;
	private OnItemClickListener fragmentListenerC;
	private OnItemClickListener fragmentListenerA;

	SwipeRefreshLayout.OnRefreshListener refreshListener;

	/**
	 * 播放进度接收代码
	 *
	 */
	public class PlayProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.com.brirerel.mooc.playprogress".equalsIgnoreCase(action)) {
				if (videoView == null) {
					return;
				}
				// Progress is saved only while playing, and only for mediaType 2 items.
				if (!videoView.isPlaying()) {
					return;
				}
				playPosition = videoView.getCurrentPosition();
				if (currentItem != null && currentItem.mediaType == 2) {
					String materialType = MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA);
					CourseDbUtils.saveVideoProgress(HJApplication.getAppContext(), materialType, currentItem.courseId, currentItem.materialId, currentItem.url);
				}

			}
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		Logger.error("\u4ea4\u901a\u4e91\u6559\u80b2_\u89c6\u9891\u6d4b\u8bd5__", "CourseParticularsActivity :: onStop");
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void updateNotificationThread(NotificationEvent event) {
		if (event.type == NotificationEvent.Type.UPDATE) {}
	}


	/**
	 * 控制代码
	 *
	 */
	private class ControlClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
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
				// Floats are compared within a tolerance. The cycle is 1.0, 1.5, 2.0, 0.5, then
				// back to 1.0, and any other value resets to 1.0.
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
				speedText.setText(speed + "X");
				controlIntent.putExtra("speedvalue", speed);
				sendBroadcast(controlIntent);
				break;
			}
		}
	}

	private class PreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer = mp;

			mediaPlayer.setPlaybackSpeed(playbackSpeed);

			try {
				updateVideoName(playerController.touchState);
				// hasLoaded asks for a single seek back to playPosition 100 ms after preparing. It
				// is cleared so later prepares don't seek again.
				if (hasLoaded) {
					Logger.debug("\u4ea4\u901a\u4e91\u6559\u80b2_\u89c6\u9891\u6d4b\u8bd5__","tempPosition23:"+playPosition);
					Message msg = Message.obtain();
					msg.obj = playPosition;
					msg.what = 1086;
					handler.sendMessageDelayed(msg, 100);
					hasLoaded = false;
				}
				// Zeroing a duration equal to the video length keeps the BUFFERING_END branch,
				// which seeks only when duration is neither 0 nor -1, from seeking to the end.
				if (duration == videoView.getDuration()) {
					duration = 0;
				}
				mp.setBufferSize(616448L);
				// An out-of-range touchState throws here and is caught below, which also skips the
				// fullscreen handling.
				playList.get(playerController.touchState).duration = videoView.getDuration();
				currentIndex = playerController.touchState;

				if(AppUtils.isLandscape(activity)) {
					if(playerController.isVideoPortrait()) {
						// Two clicks 100 ms apart leave the fullscreen toggle where it began,
						// after a layout pass in between.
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

	private class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
		@Override
		public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
			bufferText.setText(getString(R.string.str_buffered) + percent + "%");
		}
	}

	private class InfoListener implements MediaPlayer.OnInfoListener {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
			case MediaPlayer.MEDIA_INFO_BUFFERING_START:
				bufferText.setVisibility(View.VISIBLE);
				downloadSpeedText.setVisibility(View.VISIBLE);
				loadingBar.setVisibility(View.VISIBLE);
				downloadSpeedText.setText(getString(R.string.str_downloading_speed) + extra + "kb/s");
				// Playback is held while buffering. BUFFERING_END starts it again.
				mp.pause();
				break;
			case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
				downloadSpeedText.setText(getString(R.string.str_downloading_speed) + extra + "kb/s");
				break;
			case MediaPlayer.MEDIA_INFO_BUFFERING_END:
				bufferText.setVisibility(View.GONE);
				downloadSpeedText.setVisibility(View.GONE);
				loadingBar.setVisibility(View.GONE);
				if(hasLoaded) {
					Logger.debug("\u4ea4\u901a\u4e91\u6559\u80b2_\u89c6\u9891\u6d4b\u8bd5__"," tempPosition22:"+playPosition);
					Message msg = Message.obtain();
					msg.obj = playPosition;
					msg.what = 1086;
					handler.sendMessageDelayed(msg, 100);
					hasLoaded = false;
				}else if(duration != 0 && duration != -1) {
					Message msg = Message.obtain();
					msg.obj = duration;
					msg.what = 1086;
					handler.sendMessageDelayed(msg, 100);
					duration = -1;
				}
				if(duration != -1) {
					if(!mp.isPlaying()) {
						mp.start();
						playerController.playPauseButton.setImageResource(R.drawable.icon_stop_selector);
					}
				}

				// Playback restarts whether or not the branch above already started it, since
				// BUFFERING_START paused it.
				mp.start();
				playerController.playPauseButton.setImageResource(R.drawable.icon_stop_selector);
				break;
			}
			return false;
		}
	}

	private class CompletionListener implements MediaPlayer.OnCompletionListener {
		CompletionListener(final Context ctx) {
			context = ctx;
		}

		@Override
		public void onCompletion(MediaPlayer player) {

			PlayItem item = playList.get(playerController.touchState);

			saveProgress(item, videoView.getCurrentPosition(), videoView.getDuration());


			try {
				String path = AppUtils.getLocalPath(item);
				File file = new File(path);
				// Only an existing file without the marker gets its head encrypted. Failures are
				// only logged.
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

			item.setPlayPosition(videoView.getCurrentPosition());

			String materialType = MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA);
			CourseDbUtils.saveVideoProgress(CourseParticularsActivity.this, materialType, currentItem.courseId, currentItem.materialId, currentItem.url);

			// Advancing happens only when the finished item is not the last one in playList.
			if (playerController.touchState != playList.size() - 1) {
				playerController.touchState++;

				// Items whose mediaType is neither 2 nor 3 are skipped. Type 2 is played, and type
				// 3 stops the advance without playing.
				while (playerController.touchState < playList.size()) {
					PlayItem playItem = playList.get(playerController.touchState);
					if (playItem.mediaType == 2) {
						playVideo(playItem, playItem.url, playItem.resourceId);
						break;
					}else if (playItem.mediaType == 3){
						break;
					}
					playerController.touchState++;
					// On reaching the last index the next button is hidden.
					if (playerController.touchState == playList.size() - 1) {
						Logger.error("\u4ea4\u901a\u4e91\u6559\u80b2_\u89c6\u9891\u63a7\u5236__", "已经会不到原来的播放条目了");
						nextButton2.setVisibility(View.GONE);
					}
				}

			} else {//最后一个播放条目
				// After the last item, the play icon and the next button are shown.
				playerController.playPauseButton.setImageResource(R.drawable.icon_play_selector);
				nextButton2.setVisibility(View.VISIBLE);
			}

		}

		private Context context;
	}


	private class ErrorListener implements MediaPlayer.OnErrorListener {
		public ErrorListener(Context ctx) {
			context = ctx;
		}
		@Override
		public boolean onError(MediaPlayer player, int arg1, int arg2) {

			// 网络状况 true 为正常，false 为网络异常

			if (AppUtils.isNetworkAvailable(context)) {


				int temp = playerController.touchState;

				// 删除损坏的文件
				PlayItem item = playList.get(temp);
				// The cached file path is built from the item's resourceId hash and its url
				// suffix. Only a successful delete updates downloadState and posts VIDEO_DELETE
				// with the item's index.
				if (item != null) {
					try {
						File deleteFile = new File(Constants.VIDEO_DIR
								+ FileMd5Checker.md5(item.resourceId)
								+ FileUtils.getSuffixWithDot(item.url));
						if (deleteFile.exists()) {
							if (deleteFile.delete()) {
								// 如果视频文件已经删除则更新相关状态
								item.downloadState = 101;
								EventBus.getDefault().d(new VideoEvent(VideoEvent.VideoState.VIDEO_DELETE, temp));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}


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

	private class FragmentFactory implements ChapterAdapter.FragmentProvider {

		@Override
		public Fragment getFragment(int index) {
			Logger.error("\u4ea4\u901a\u4e91\u6559\u80b2_\u8bfe\u7a0b\u8be6\u60c5\u9875__", "call getFragment :: " + index);
			// This local shadows the field of the same name, so the field is reached through
			// CourseParticularsActivity.this.
			Fragment currentFragment = null;
			// 课程目录
			if(index==0) {
				chapterFragment2 = CatalogCourseFragment.newInstance(course, materials,fragmentListenerA);
				currentFragment = chapterFragment2;
			} else if(index==1) {
				catalogFragment = PracticeExamFragment.newInstance(course,examList,sections,fragmentListenerC);
				currentFragment =  catalogFragment ;
			}else if (index == 2) {
				// 课件资料
				if (CourseParticularsActivity.this.currentFragment == null){
					CourseParticularsActivity.this.currentFragment = ResourceListFragment.newInstance(course,null);

				}
				currentFragment = CourseParticularsActivity.this.currentFragment;
			} else if(index == 3){
				if (CourseParticularsActivity.this.chapterFragment == null)
					CourseParticularsActivity.this.chapterFragment = ExerciseListFragment.newInstance(course,examList,sections,catalogClickListener);
				currentFragment = CourseParticularsActivity.this.chapterFragment;
			}

			else {
				// Any other index gets a MerchantPageFragment.
				currentFragment = MerchantPageFragment.newInstance(0);
			}
			return currentFragment;
		}

	}

	/**
	 * The activity is held through a WeakReference, so delayed messages such as the 100 ms seeks
	 * do not keep it alive. Messages are dropped once it is gone.
	 */
	public static class ActivityHandler extends Handler {
		private final WeakReference<CourseParticularsActivity> activityRef;
		private ActivityHandler(CourseParticularsActivity activity) {
			activityRef = new WeakReference<CourseParticularsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CourseParticularsActivity activity = activityRef.get();
			// what 1000 is never dispatched. Codes with no branch below are ignored too.
			if (activity != null && msg.what != 1000) {

				if(msg.what == 1086) {
					activity.onSeekMessage(msg);
				}
				else if (msg.what == 9998) {
					activity.onCleanup();
				}else if(msg.what == 1087) {
					activity.changePlaybackSpeed(msg);
				}else if(msg.what == 1002) {
					activity.playWithMusicService();
				}else if(msg.what == 1001) {
					activity.playFromIntent();
				}
			}

		}
	}

	/**
	 * 某一条目完成信号接收
	 *
	 */
	private class MediaMessageReceiver extends BroadcastReceiver {
		int mpcode = 0;

		@Override
		public void onReceive(Context context, Intent intent) {
			mpcode = intent.getIntExtra("mpcode", 0);
			// A missing or zero mpcode is ignored.
			if (mpcode > 0) {
				handleMediaMessage(mpcode, intent);
			}
		}

		private void handleMediaMessage(int code, Intent i) {
			isPaused = i.getBooleanExtra("isplay", false);
			pendingItem = (PlayItem) i.getParcelableExtra("model");
			durationSeconds = pendingItem.duration;
			if (code == 41001) {
				// The old timer is cancelled before a new one is made, so only one timer drives
				// the seek bar.
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer = null;
				}
				// For code 41001 the timer runs the item's whole duration, given in seconds and
				// turned into milliseconds.
				initCountDownTimer((int)(pendingItem.duration * 1000L));
			} else {
				if (countDownTimer != null) {
					countDownTimer.cancel();
					countDownTimer = null;
				}
				nowTime = i.getIntExtra("nowtime", 0);
				initCountDownTimer(nowTime);
			}

			if (lastKey == null || !lastKey.equals(pendingItem.playId)) {
				if (pendingItem != null) {
					lastKey = pendingItem.playId;
				}
			}
			if (!isPaused) {
				// Integer division gives whole seconds before the conversion to double, e.g. 65432
				// ms gives 65.
				double p = nowTime / 1000;
				timeText.setText(TimeFormatter.formatTime((int)p));
				p = p / durationSeconds;
				// With 30 s and durationSeconds 120, p is 0.25 and the bar is set to 75.
				seekBar.setProgress((int)(100.0 - (p * 100.0)));
			}
			refreshPlayState();
			updateSelection(pendingItem);
		}
	}

	private class ProgressCountDownTimer extends CountDownTimer {

		private double progressPercent = 0;

		public ProgressCountDownTimer(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			seekBar.setProgress(0);
			timeText.setText(TimeFormatter.formatTime((int)durationSeconds));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// millisUntilFinished / 1000 is long division. With 50000 ms left of 200 s, (200 - 50)
			// / 200 * 100 gives progress 75.
			progressPercent = millisUntilFinished / 1000;
			timeText.setText(TimeFormatter.formatTime((int)progressPercent));
			progressPercent = (durationSeconds - progressPercent) / durationSeconds;
			progressPercent = progressPercent * 100.0;
			seekBar.setProgress((int)progressPercent);
		}
	}
	private class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener{

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			// While still buffering, the start is left to the BUFFERING_END branch.
			if(!mp.isBuffering()) {
				mp.start();
				playerController.playPauseButton.setImageResource(R.drawable.icon_stop_selector);
			}
		}
	}
}
