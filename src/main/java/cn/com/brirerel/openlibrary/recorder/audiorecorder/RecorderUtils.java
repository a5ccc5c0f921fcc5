/*
 * Static helpers for the recorder: building a recorder configuration from the config enums,
 * posting delayed work on one shared handler, judging or darkening colours, and formatting
 * seconds.
 */
package cn.com.brirerel.openlibrary.recorder.audiorecorder;

import android.graphics.Color;
import android.os.Handler;

import cn.com.brirerel.openlibrary.recorder.audiorecorder.config.AudioSource;
import cn.com.brirerel.openlibrary.recorder.audiorecorder.config.ChannelConfig;
import cn.com.brirerel.openlibrary.recorder.audiorecorder.config.EncodingFormat;

/**
 * 录制工具类
 */

public class RecorderUtils {
    /**
     * Built at class load with no looper given, so delayed work runs on the looper of the thread
     * that first loads this class, and that thread must have one.
     */
    private static final Handler handler = new Handler();

    public static omrecorder.c createRecorderConfig(AudioSource source, ChannelConfig channelConfig, EncodingFormat encodingFormat){
        // 2 = AudioFormat.ENCODING_PCM_16BIT
        return new omrecorder.c.a_2(
                source.getSourceValue(),
                2,
                channelConfig.getChannelValue(),
                encodingFormat.getEncodingValue()
        );
    }

    public static void runDelayed(int delay, Runnable runnable) {
        handler.postDelayed(runnable, (long)delay);
    }

    /**
     * Transparent counts as light; otherwise a weighted root of squared channels is compared with
     * 200, so white gives 255 (light) and pure red about 125 (dark).
     */
    public static boolean isLightColor(int color) {
        if(Color.TRANSPARENT == color) {
            return true;
        } else {
            int[] rgb = new int[]{Color.red(color), Color.green(color), Color.blue(color)};
            int brightness = (int)Math.sqrt(rgb[0] * rgb[0] * 0.241 + rgb[1] * rgb[1] * 0.691 + rgb[2] * rgb[2] * 0.068);
            return brightness >= 200;
        }
    }

    /**
     * Keeps alpha and scales each channel by 0.8, truncating, so 200 becomes 160.
     */
    public static int darkenColor(int color) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = (int)((float)red * 0.8F);
        red = Math.max(red, 0);
        green = (int)((float)green * 0.8F);
        green = Math.max(green, 0);
        blue = (int)((float)blue * 0.8F);
        blue = Math.max(blue, 0);
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Takes seconds: 3725 gives 01:02:05, and hours never wrap, so 360000 gives 100:00:00.
     */
    public static String formatDuration(int duration) {
        return padTwoDigits(duration / 3600) + ":" + padTwoDigits(duration / 60 % 60) + ":" + padTwoDigits(duration % 60);
    }

    private static String padTwoDigits(int value) {
        return value >= 0 && value <= 9?"0" + value:"" + value;
    }
}
