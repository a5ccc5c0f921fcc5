// Stand-in for Vitamio (VideoView), which is not served: a SurfaceView that plays through the platform player.
package io.vov.vitamio.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.vov.vitamio.MediaPlayer;

import java.io.IOException;

/**
 * Plays one video path. The player is opened when the path is set (the picture joins when the
 * surface exists), so start/seekTo before it is prepared take effect once it is. Callbacks reach
 * the listeners as Vitamio's would: prepared, info, buffering, seek complete, completion, error.
 */
public class VideoView extends SurfaceView {

    private static final int VIDEO_LAYOUT_FIT_PARENT = 4;

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private String videoPath;
    private MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private long seekWhenPrepared;
    private int videoLayout = -1;
    private float videoAspectRatio;

    private MediaController mediaController;
    private ImageView topBack;
    private TextView timeText;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener;
    private MediaPlayer.OnInfoListener onInfoListener;
    private MediaPlayer.OnSeekCompleteListener onSeekCompleteListener;

    /**
     * Only the inflation constructor exists here, while Vitamio's VideoView can also be built from
     * a Context alone.
     */
    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (mediaPlayer != null) {
                    mediaPlayer.setDisplay(holder);
                } else {
                    openVideo();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (mediaController != null) {
                    mediaController.hide();
                }
                release(true);
            }
        });
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        videoPath = path;
        seekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = STATE_PLAYING;
        }
        targetState = STATE_PLAYING;
    }

    public void pause() {
        if (isInPlaybackState() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
        }
        targetState = STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    public void seekTo(long msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
            seekWhenPrepared = 0;
        } else {
            seekWhenPrepared = msec;
        }
    }

    public long getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** -1 until the video is prepared. */
    public long getDuration() {
        return isInPlaybackState() ? mediaPlayer.getDuration() : -1;
    }

    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            targetState = STATE_IDLE;
        }
    }

    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    /**
     * Sizes the view to the video's aspect ratio (or aspectRatio when above 0) within the screen,
     * or within the parent for layout 4; applied again once the video is prepared.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        videoLayout = layout;
        videoAspectRatio = aspectRatio;
        applyVideoLayout();
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.hide();
        }
        mediaController = controller;
        attachMediaController();
    }

    /** A view shown while the controller shows and hidden with it, when a touch toggles them. */
    public void setTopBack(ImageView topBack) {
        this.topBack = topBack;
    }

    /** Takes the clock time (HH:mm) whenever a touch shows the controller. */
    public void setTime(TextView timeText) {
        this.timeText = timeText;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(listener);
        }
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(listener);
        }
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnSeekCompleteListener(listener);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isInPlaybackState() && mediaController != null) {
            if (mediaController.isShowing()) {
                mediaController.hide();
                if (topBack != null) {
                    topBack.setVisibility(View.GONE);
                }
            } else {
                mediaController.show();
                if (topBack != null) {
                    topBack.setVisibility(View.VISIBLE);
                }
                if (timeText != null) {
                    timeText.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    private void openVideo() {
        if (videoPath == null) {
            return;
        }
        release(false);
        mediaPlayer = new MediaPlayer(getContext());
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                currentState = STATE_PREPARED;
                if (mediaController != null) {
                    mediaController.setEnabled(true);
                }
                applyVideoLayout();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
                if (seekWhenPrepared != 0) {
                    seekTo(seekWhenPrepared);
                }
                if (targetState == STATE_PLAYING) {
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                currentState = STATE_PLAYBACK_COMPLETED;
                targetState = STATE_PLAYBACK_COMPLETED;
                if (mediaController != null) {
                    mediaController.hide();
                }
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                currentState = STATE_ERROR;
                targetState = STATE_ERROR;
                if (mediaController != null) {
                    mediaController.hide();
                }
                if (onErrorListener != null) {
                    onErrorListener.onError(mp, what, extra);
                }
                return true;
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(onBufferingUpdateListener);
        mediaPlayer.setOnInfoListener(onInfoListener);
        mediaPlayer.setOnSeekCompleteListener(onSeekCompleteListener);
        try {
            mediaPlayer.setDataSource(videoPath);
            if (surfaceHolder != null) {
                mediaPlayer.setDisplay(surfaceHolder);
            }
            mediaPlayer.prepareAsync();
            currentState = STATE_PREPARING;
            attachMediaController();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(mediaPlayer, android.media.MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void attachMediaController() {
        if (mediaPlayer != null && mediaController != null) {
            // The controller is anchored to the parent view, into which this stub's
            // MediaController adds itself as a child; Vitamio's controller instead shows in a
            // popup window over its anchor.
            mediaController.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
            mediaController.setEnabled(isInPlaybackState());
        }
    }

    private void applyVideoLayout() {
        if (videoLayout < 0 || !isInPlaybackState()) {
            return;
        }
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        int boxWidth;
        int boxHeight;
        // Only layout 4 measures against the parent; every other value fits the video inside the
        // screen keeping its ratio, whereas Vitamio keeps the original size for layout 0,
        // stretches for 2 and zooms to fill for 3.
        if (videoLayout == VIDEO_LAYOUT_FIT_PARENT && getParent() instanceof View) {
            boxWidth = ((View) getParent()).getWidth();
            boxHeight = ((View) getParent()).getHeight();
        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            boxWidth = metrics.widthPixels;
            boxHeight = metrics.heightPixels;
        }
        if (videoWidth <= 0 || videoHeight <= 0 || boxWidth <= 0 || boxHeight <= 0) {
            return;
        }
        float videoRatio = videoAspectRatio > 0 ? videoAspectRatio : (float) videoWidth / videoHeight;
        float boxRatio = (float) boxWidth / boxHeight;
        ViewGroup.LayoutParams params = getLayoutParams();
        // On a 1080x1920 portrait screen, a 1280x720 video has ratio 1.78, above the box's 0.56,
        // so the else branch keeps width 1080 and sets height 1080 / 1.78 = 607.
        if (boxRatio > videoRatio) {
            params.height = boxHeight;
            params.width = (int) (boxHeight * videoRatio);
        } else {
            params.width = boxWidth;
            params.height = (int) (boxWidth / videoRatio);
        }
        setLayoutParams(params);
        getHolder().setFixedSize(videoWidth, videoHeight);
    }
}
