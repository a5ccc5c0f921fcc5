/*
 * Extends Vitamio's MediaController with its own layout over a VideoView. The play/pause and
 * full-screen taps act on the VideoView and on the activity's orientation, then show the controls
 * again. The seek bar works in thousandths of the duration. While the controls are shown,
 * progressTask refreshes the bar and the times once a second, and show and hide start and stop it.
 * controllerCallback, when set, hears each start and pause made here.
 */
package cn.com.brirerel.mooc.course;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.audio.util.TimeFormatter;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.video.PlayStateCallback;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.List;

/**
 * The controls over a playing video: name, clock and battery on top; play/pause, progress and
 * full screen below. touchState is the index of the playing item in the play list.
 */
public class CourseMediaController extends MediaController {

    private static final int SHOW_TIMEOUT = 3000;

    public int touchState;

    public View topLayout;
    public TextView fileNameText;
    public TextView timeText;
    public TextView batteryText;
    public ImageView batteryImage;
    public ImageView playPauseButton;
    public ImageView fullScreenButton;

    public PlayStateCallback controllerCallback;

    private final VideoView videoView;
    private final Activity activity;
    private final boolean autoHide;
    private List<PlayItem> playList;

    private final TextView currentTimeText;
    private final TextView totalTimeText;
    private final SeekBar progressBar;
    private boolean dragging;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (isShowing()) {
                postDelayed(this, 1000);
            }
        }
    };

    public CourseMediaController(Context context, VideoView videoView, Activity activity, List<PlayItem> playList,
                                 boolean autoHide, RelativeLayout container) {
        super(context);
        this.videoView = videoView;
        this.activity = activity;
        this.playList = playList;
        this.autoHide = autoHide;

        LayoutInflater.from(context).inflate(R.layout.layout_course_media_controller, this, true);
        topLayout = findViewById(R.id.rl_controller_top);
        fileNameText = (TextView) findViewById(R.id.tv_controller_file_name);
        timeText = (TextView) findViewById(R.id.tv_controller_time);
        batteryText = (TextView) findViewById(R.id.tv_controller_battery);
        batteryImage = (ImageView) findViewById(R.id.iv_controller_battery);
        playPauseButton = (ImageView) findViewById(R.id.iv_controller_play);
        fullScreenButton = (ImageView) findViewById(R.id.iv_controller_fullscreen);
        currentTimeText = (TextView) findViewById(R.id.tv_controller_current);
        totalTimeText = (TextView) findViewById(R.id.tv_controller_total);
        progressBar = (SeekBar) findViewById(R.id.sb_controller_progress);

        // Only the full-screen form shows the top bar; the screen has its own back button otherwise.
        topLayout.setVisibility(View.INVISIBLE);

        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlay();
            }
        });
        fullScreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses by the current configuration. An upright screen turns to landscape and
                // gets the top bar; any other turns to portrait and loses it. show then displays
                // the controls again.
                if (isVideoPortrait()) {
                    CourseMediaController.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    topLayout.setVisibility(View.VISIBLE);
                } else {
                    CourseMediaController.this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    topLayout.setVisibility(View.INVISIBLE);
                }
                show();
            }
        });
        // A max of 1000 gives steps of one thousandth: for a 200000 ms video, progress 750 means
        // 150000 ms.
        progressBar.setMax(1000);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // duration is in ms, so taking progress thousandths of it and dividing by 1000
                // gives seconds; progress 750 of 200000 ms shows "02:30". Only drags change the
                // text here, while updateProgress writes it when the bar moves by code.
                if (fromUser) {
                    long duration = CourseMediaController.this.videoView.getDuration();
                    if (duration > 0) {
                        currentTimeText.setText(TimeFormatter.format((int) (duration * progress / 1000 / 1000)));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // dragging stops updateProgress from moving the thumb under the finger, and
                // show(0) asks for no timeout while the drag lasts.
                dragging = true;
                show(0);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                dragging = false;
                long duration = CourseMediaController.this.videoView.getDuration();
                if (duration > 0) {
                    // The seek happens once, on release, and is skipped while the duration is not
                    // known (0 or less).
                    CourseMediaController.this.videoView.seekTo(duration * seekBar.getProgress() / 1000);
                }
                show();
            }
        });
    }

    /**
     * The icon shows what the next tap will do: the play icon while paused, the stop icon while
     * playing.
     */
    private void togglePlay() {
        if (videoView.isPlaying()) {
            videoView.pause();
            playPauseButton.setImageResource(R.drawable.icon_play_selector);
            if (controllerCallback != null) {
                controllerCallback.onPlayPaused();
            }
        } else {
            videoView.start();
            playPauseButton.setImageResource(R.drawable.icon_stop_selector);
            if (controllerCallback != null) {
                controllerCallback.onPlayStarted();
            }
        }
        show();
    }

    private void updateProgress() {
        // While dragging, updateProgress leaves the bar and times alone. The task keeps running
        // and resumes updating after release.
        if (dragging) {
            return;
        }
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        // Guards the division while the duration is not known. The current time still updates, but
        // the total is left as it was.
        if (duration > 0) {
            progressBar.setProgress((int) (1000 * position / duration));
            totalTimeText.setText(TimeFormatter.format((int) (duration / 1000)));
        }
        currentTimeText.setText(TimeFormatter.format((int) (position / 1000)));
    }

    /**
     * With autoHide false, every show passes 0 as the timeout, whatever was asked. Removing
     * progressTask before posting it keeps a single update loop when show is called again while
     * the controls are shown.
     */
    @Override
    public void show(int timeout) {
        super.show(autoHide ? timeout : 0);
        removeCallbacks(progressTask);
        post(progressTask);
    }

    @Override
    public void hide() {
        // Stops the loop at once. progressTask would also stop at its next run, since it reposts
        // only while isShowing.
        super.hide();
        removeCallbacks(progressTask);
    }

    /** True while the screen, and so the video, is shown upright. */
    public boolean isVideoPortrait() {
        // Any orientation other than landscape, an undefined one included, counts as upright.
        return activity.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setControllerCallback(PlayStateCallback callback) {
        controllerCallback = callback;
    }

    public void setPlayList(List<PlayItem> playList) {
        this.playList = playList;
    }

    public void setVideoName(String name) {
        fileNameText.setText(name);
    }
}
