package cn.com.brirerel.mooc.audio.util;

import java.util.Locale;

/**
 * Play times as the players show them.
 */
public class TimeFormatter {

    /** Seconds as "mm:ss", e.g. 125 gives "02:05"; hours add to the minutes. */
    public static String format(int seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
