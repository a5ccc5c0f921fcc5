package cn.com.brirerel.mooc.course;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.audio.util.TimeFormatter;
import cn.com.brirerel.mooc.exam.ExamineDetailActivity;
import cn.com.brirerel.mooc.media.SystemEventReceiver;
import cn.com.brirerel.mooc.model.Account;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.scheduler.TaskScheduler;
import cn.com.brirerel.mooc.service.CourseDownloadService;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.sync.MaterialSyncRecord;
import cn.com.brirerel.mooc.sync.SyncManager;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.FileCrypto;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * Course detail screen that plays the course videos and hosts the join, quit and exam actions;
 * delayed work reaches it through ActivityHandler.
 */
public class CourseParticularsActivity extends FragmentActivity {
    private TextView titleText;
    private TextView courseTitleText;
    private LinearLayout catalogTabLayout;
    private ImageView catalogTabIcon;
    private TextView catalogTabText;
    private LinearLayout commentTabLayout;
    private ImageView commentTabIcon;
    private TextView commentTabText;
    private LinearLayout actionLayout;
    private TextView actionDescText;
    private TextView actionDoText;
    private int assessStatus;
    private RelativeLayout bottomBar;
    private Dialog loginDialog;
    private Dialog loadingDialog;
    private SystemEventReceiver mediaHelper;
    private CoursePlayerController playerController;
    private long resumePosition;
    private PlayItem currentItem;
    private RelativeLayout videoContainer;
    private Dialog errorDialog;
    public Course course;
    public TextView headerText;
    TimerTask progressTask;
    private Activity activity;
    private VideoView videoView;
    private SwipeRefreshLayout refreshLayout;
    public MediaPlayer mediaPlayer = null;
    int[] colors = {android.R.color.holo_red_dark, android.R.color.holo_blue_dark, android.R.color.holo_orange_dark};
    private boolean autoRotate = true;
    private String[] tabTitles = {"目录", "详情", "评价"};
    private Fragment catalogFragment = null;
    private List<PlayItem> playList = new ArrayList<>();
    public boolean isFullScreen;
    public ActivityHandler handler;
    public float playbackSpeed;
    private Runnable dismissTask;

    public class PlayProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only the play-progress action is handled; other actions delivered here are ignored.
            if ("cn.com.brirerel.mooc.playprogress".equalsIgnoreCase(intent.getAction())) {
                if (videoView == null) {
                    return;
                }
                // Progress is sampled only while the video is actually playing, so a paused or
                // stopped player leaves playPosition unchanged.
                if (!videoView.isPlaying()) {
                    return;
                }
                playPosition = videoView.getCurrentPosition();
                // Only items of type 2 have their progress written to the database.
                if (currentItem != null && currentItem.type == 2) {
                    CourseDbUtils.saveVideoProgress(HJApplication.getAppContext(), MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA), currentItem.materialId, currentItem.courseId, currentItem.chapterId);
                }
            }
        }
    }

    private class ProgressCountDownTimer extends CountDownTimer {
        private double progressPercent;

        public ProgressCountDownTimer(final long p1, final long p2) {
            super(p1, p2);
            this.progressPercent = 0.0d;
        }

        @Override
        public void onFinish() {
            seekBar.setProgress(0);
            timeText.setText(TimeFormatter.formatSeconds((int) durationSeconds));
        }

        @Override
        public void onTick(final long millisUntilFinished) {
            // Whole seconds remaining, truncated by integer division: 1999 ms gives 1.
            this.progressPercent = millisUntilFinished / 1000L;
            timeText.setText(TimeFormatter.formatSeconds((int) progressPercent));
            // Turns the remaining seconds into the percent already elapsed: with durationSeconds
            // 200 and 50 s left, (200 - 50) / 200 * 100 = 75.
            this.progressPercent = (durationSeconds - this.progressPercent) / durationSeconds * 100.0d;
            seekBar.setProgress((int) this.progressPercent);
        }
    }

    private class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
        @Override
        public void onSeekComplete(final MediaPlayer mp) {
            // Playback resumes after a seek only once the player is no longer buffering; the icon
            // switches to the stop image to match the playing state.
            if (!mp.isBuffering()) {
                mp.start();
                playerController.playPauseButton.setImageResource(cn.com.brirerel.mooc.R.drawable.icon_stop_selector);
            }
        }
    }


    private class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {
        @Override
        public void onBufferingUpdate(final MediaPlayer mp, final int percent) {
            bufferText.setText(CourseParticularsActivity.this.getString(cn.com.brirerel.mooc.R.string.str_buffered) + percent + "%");
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive; messages
     * that arrive after it is collected are dropped.
     */
    public static class ActivityHandler extends Handler {
        private final WeakReference<CourseParticularsActivity> activityRef;

        private ActivityHandler(final CourseParticularsActivity activity) {
            this.activityRef = new WeakReference<CourseParticularsActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final CourseParticularsActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            // Message 1000 is accepted and deliberately does nothing.
            if (msg.what == 1000) {
                return;
            }
            if (msg.what == 1086) {
                activity.onSeekMessage(msg);
            } else if (msg.what == 9998) {
                activity.onCleanup();
            } else if (msg.what == 1087) {
                activity.changePlaybackSpeed(msg);
            } else if (msg.what == 1002) {
                activity.initViews();
            } else if (msg.what == 1001) {
                activity.playFromIntent();
            }
        }
    }

    /**
     * Refreshes the user info before joining, so the cached "account" entry is current when the
     * join runs.
     */
    private void checkJoinCourse() {
        UserApi.refreshUserInfo(new ResultCallback() {
            @Override
            public void onSuccess(final Object result) {
                final Account account = (Account) CacheManager.getInstance(HJApplication.getAppContext()).getAsObject("account");
                final String p = course.price;
                final int status = DateUtil.getTimeWindowStatus(course);
                // A negative status means the course's time window has not opened yet, and a
                // positive one means it has closed; only 0 lets the user join.
                if (status < 0) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(cn.com.brirerel.mooc.R.string.str_cant_buy_notstart));
                } else if (status > 0) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(cn.com.brirerel.mooc.R.string.str_cant_buy_over));
                } else {
                    // loadingDialog is reused as the confirm dialog, so both buttons dismiss this
                    // same field.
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
                                    // Progress codes from buyCourse: 2 means not enough score, 3
                                    // is ignored, and 4 means the user has already joined.
                                    if (2 == progress) {
                                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(cn.com.brirerel.mooc.R.string.str_score_unenough));
                                        return;
                                    }
                                    if (3 == progress) {
                                        return;
                                    }
                                    if (4 == progress) {
                                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(cn.com.brirerel.mooc.R.string.str_joined));
                                        // The local join status is only set to "1" when it is
                                        // empty or "0", so another non-zero status is never
                                        // overwritten.
                                        if (!TextUtils.isEmpty(course.joinStatus) && !course.joinStatus.equalsIgnoreCase("0")) {
                                            return;
                                        }
                                        course.joinStatus = "1";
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
                // Code 3 from the user-info refresh sends the user to the login screen.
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

    private void startJoinCheck() {
        this.checkJoinCourse();
    }

    /**
     * Paid courses open the buy dialog, and free ones go through the join check.
     */
    private void checkPriceAndJoin() {
        int price = 0;
        try {
            // The price is parsed as a float and truncated, so "0.99" becomes 0 and is treated as
            // free, as is a price that fails to parse.
            price = (int) Float.parseFloat(this.course.price);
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

    private void registerSystemReceiver() {
        try {
            final IntentFilter filter = new IntentFilter();
            // TIME_TICK and BATTERY_CHANGED can only be received by a receiver registered at
            // runtime, which is why this is not declared statically.
            filter.addAction("android.intent.action.TIME_TICK");
            filter.addAction("android.intent.action.BATTERY_CHANGED");
            filter.addAction("android.intent.action.HEADSET_PLUG");
            registerReceiver(this.mediaHelper, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterSystemReceiver() {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException; the
            // catch keeps teardown going in that case.
            unregisterReceiver(this.mediaHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(23)
    private void showWriteSettingsPermissionDialog() {
        this.loginDialog = DialogUtils.showAlertText(this.activity, null, cn.com.brirerel.mooc.R.drawable.popup_icon_hint, this.getString(cn.com.brirerel.mooc.R.string.str_permission_error_info), this.getString(cn.com.brirerel.mooc.R.string.str_confirm), this.getString(cn.com.brirerel.mooc.R.string.str_cancel), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loginDialog.dismiss();
                final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS", Uri.parse("package:" + getPackageName()));
                // Request code 202 marks the first write-settings request, and 204 the retry, so
                // the result can tell them apart.
                startActivityForResult(intent, 202);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loginDialog.dismiss();
            }
        }, true);
    }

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

    private static int getStatusBarHeight(final Context context) {
        // If the system has no such dimen, the identifier is 0 and getDimensionPixelSize throws
        // Resources.NotFoundException.
        final int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    // Position of the given material in the play list, 0 when it is not found
    private int indexOfMaterial(final List<PlayItem> playList, final Material material) {
        int index = 0;
        try {
            for (int i = 0; i < playList.size(); ++i) {
                final PlayItem item = playList.get(i);
                // Ids are compared case-insensitively, and an empty id on either side never
                // matches. Any exception, including a null list, falls back to 0.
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

    public static Intent createIntent(final Context context, final Course course, final Material materil, final int start_flag) {
        final Intent intent = new Intent(context, CourseParticularsActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("MOOC_BUNDLE_START_FLAG", start_flag);
        // Course and material are only added when non-null, so the receiving side must cope with
        // either extra being absent.
        if (course != null) {
            bundle.putSerializable("MOOC_BUNDLE_BEAN", course);
        }
        if (materil != null) {
            bundle.putSerializable("MOOC_BUNDLE_MATERIL", materil);
        }
        intent.putExtras(bundle);
        return intent;
    }

    public static Intent createActionIntent(final Context context, final Course course, final Material materil, final int start_flag, final int action_flag) {
        final Intent intent = new Intent(context, CourseParticularsActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putInt("MOOC_BUNDLE_START_FLAG", start_flag);
        // Same as createIntent, plus MOOC_BUNDLE_ACTION carrying the action to run on start.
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


    private void applyVideoLayout(final int width) {
        // 101 gives a full-width 16:9 box: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px
        // high. 100 fills the parent in both directions (-1 is MATCH_PARENT).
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
        // The surface is resized after the container changes so the video follows the new layout.
        videoView.getHolder().setSizeFromLayout();
    }

    public static void startCourseDownload(final Context context, final String action, final PracticeBean bean, final Course course, final boolean islast) {
        // These extra keys, including the "practive_bean" spelling, are what CourseDownloadService
        // receives.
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
            // arg1 is in hundredths: from 1.0, arg1 25 gives 1.25, and arg1 -80 gives 0.2, which
            // is clamped to 0.5. The clamp runs before the player is told the new speed.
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

    private void startPlayback(final PlayItem item) {
        // The video starts before sync is set up, so a sync failure, which is only logged, does
        // not stop playback.
        videoView.start();
        try {
            SyncManager.getInstanceForToken(item.materialId);
            SyncManager.startLearning();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveProgress(final PlayItem item, final long current, final long duration) {
        try {
            item.setWatchedTime(current);
            item.duration = duration;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playVideo(final PlayItem item, final String url, final String url2) {
        Logger.error("交通云教育_视频测试__", url);
        if (item == null) {
            return;
        }
        // Reset on every call so a previous item's resume position never carries over; a missing
        // or unparsable saved position leaves it at 0.
        this.resumePosition = 0L;
        try {
            final MaterialSyncRecord syncRecord = CourseDbUtils.getSynchronizeRecord(HJApplication.getAppContext(), item.materialId);
            if (syncRecord != null) {
                try {
                    if (!TextUtils.isEmpty(syncRecord.savedPosition)) {
                        this.resumePosition = Long.parseLong(syncRecord.savedPosition);
                    }
                } catch (NumberFormatException nume) {
                    nume.printStackTrace();
                }
            }
            if (this.resumePosition != 0L) {
                // The dismiss task is only scheduled, 8000 ms ahead, when there is a position to
                // resume from.
                TaskScheduler.getInstance().schedule(this.dismissTask, 8000L, 1L);
            }
            // Sources are tried in order: a local copy, then streaming on Wi-Fi, and otherwise a
            // prompt before streaming on mobile data. The local file comes from playList at
            // touchState rather than from item, so touchState must be a valid index into playList.
            if (AppUtils.isDownloaded(this.playList.get(this.playerController.touchState))) {
                try {
                    // A file carrying the marker has its head decrypted before the player opens
                    // it.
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
                this.videoView.setVideoPath(url);
                this.videoView.requestFocus();
            } else {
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
                        // Declining to stream without Wi-Fi closes the whole screen.
                        finish();
                    }
                }, true);
            }
            this.updateSelection(item);
            this.startPlayback(item);
            // Orientation 2 is landscape and 1 is portrait, matching
            // Configuration.ORIENTATION_LANDSCAPE and ORIENTATION_PORTRAIT.
            if (this.getResources().getConfiguration().orientation == 2) {
                this.playerController.fullScreenButton.setImageResource(cn.com.brirerel.mooc.R.drawable.icon_smalscreen_selector);
                this.showLandscapeLayout();
            } else if (this.getResources().getConfiguration().orientation == 1) {
                this.playerController.fullScreenButton.setImageResource(cn.com.brirerel.mooc.R.drawable.icon_fullscreen_selector);
                this.showPortraitLayout();
            }
            // currentItem is only set here when it is still null, so an item that is already
            // current is left as it is.
            if (this.currentItem == null) {
                this.currentItem = this.playList.get(this.playerController.touchState);
            }
        } catch (Exception nume) {
            nume.printStackTrace();
        }
    }

    private void startExamine(final KnowledgePoint kp) {
        // An exam needs a loaded course and must pass canStartExam with the current assessStatus;
        // the intent is also checked to be startable before launching.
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
                    // Code 2 reports a failed operation.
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
            // Requests approval status "5" for the current user on this course, with content as
            // the text; on success the screen closes.
            MoocApi.changeCourseApprovalStatus(this.activity, userId, courseId, "5", content, callback);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    private void refreshUI(final List<Material> materials, final List<KnowledgePoint> examines, final List<PracticeBean> practices) {
        Logger.error("交通云教育_课程详情页__", "call updateUI");
        // Data is loaded before the catalog tab is refreshed, and cleanup is posted through the
        // handler last, so it runs after this call returns rather than inside it.
        this.initData(materials, examines, practices);
        this.updateCatalogTab();
        this.handler.sendEmptyMessage(9998);
    }

    @TargetApi(23)
    private void checkWriteSettings() {
        try {
            // Settings.System.canWrite exists from API 23; if the call throws, autoRotate keeps
            // its previous value, which starts as true.
            this.autoRotate = Settings.System.canWrite(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
