package cn.com.brirerel.mooc.audio.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.TypedValue;

/**
 * Screen helpers of the media screens: the volume keys of a screen and dp sizes.
 */
public class AudioLifecycle {

    /** Called before setContentView: the screen's volume keys set the media volume. */
    public static void attach(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** The pixel height of a row dp high. */
    public static int getHeightPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }
}
