package cn.com.brirerel.mooc.video;

/**
 * Told by the player controller when the user starts or pauses playback.
 */
public interface PlayStateCallback {
    void onPlayStarted();

    void onPlayPaused();
}
