// Stand-in for Vitamio (MediaPlayer), which is not served: it wraps android.media.MediaPlayer, so the platform decodes.
package io.vov.vitamio;

import android.content.Context;
import android.media.PlaybackParams;
import android.net.Uri;
import android.view.SurfaceHolder;

import java.io.IOException;

/** Vitamio's player calls over the platform player; its callbacks hand this wrapper to the listeners. */
public class MediaPlayer {

    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    private final Context context;
    /**
     * Every call goes to this platform player, so only formats and protocols the device's own
     * player handles will play, unlike Vitamio, which brings its own decoders.
     */
    private final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private boolean buffering;
    private float playbackSpeed = 1.0f;
    private float appliedSpeed = 1.0f;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnInfoListener onInfoListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    public MediaPlayer(Context context) {
        this.context = context;
        player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(MediaPlayer.this);
                }
            }
        });
        player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(android.media.MediaPlayer mp) {
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(MediaPlayer.this);
                }
            }
        });
        player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
                buffering = false;
                return onErrorListener != null && onErrorListener.onError(MediaPlayer.this, what, extra);
            }
        });
        player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(MediaPlayer.this, percent);
                }
            }
        });
        player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
                if (what == MEDIA_INFO_BUFFERING_START) {
                    // Buffering is derived here from the platform's info reports, since the
                    // platform player has no isBuffering of its own.
                    buffering = true;
                } else if (what == MEDIA_INFO_BUFFERING_END) {
                    buffering = false;
                }
                return onInfoListener != null && onInfoListener.onInfo(MediaPlayer.this, what, extra);
            }
        });
        player.setOnSeekCompleteListener(new android.media.MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(android.media.MediaPlayer mp) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(MediaPlayer.this);
                }
            }
        });
    }

    /** A file path or a URL (http, content, file). */
    public void setDataSource(String path) throws IOException {
        player.setDataSource(context, Uri.parse(path));
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        player.start();
        applyPlaybackSpeed();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /** True between a buffering-start and a buffering-end report of the player. */
    public boolean isBuffering() {
        return buffering;
    }

    public void seekTo(long msec) {
        // The platform player takes int milliseconds, so msec is narrowed to int here, while
        // Vitamio's seekTo takes the long as given.
        player.seekTo((int) msec);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public long getDuration() {
        return player.getDuration();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    /** Applied at once while playing, else at the next start (the platform call would start playback). */
    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        if (player.isPlaying()) {
            applyPlaybackSpeed();
        }
    }

    /** The platform player sizes its buffer itself. */
    public void setBufferSize(long bufSize) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    private void applyPlaybackSpeed() {
        if (appliedSpeed != playbackSpeed) {
            // PlaybackParams and setPlaybackParams exist on the platform only from Android API
            // level 23, so the speed change rests on that level here.
            player.setPlaybackParams(new PlaybackParams().setSpeed(playbackSpeed));
            appliedSpeed = playbackSpeed;
        }
    }
}
