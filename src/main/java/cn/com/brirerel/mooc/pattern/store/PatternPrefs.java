/*
 * Wraps the app's default SharedPreferences for the pattern code. Every write opens a fresh editor
 * and ends with apply, which updates the in-memory values at once and writes to disk in the
 * background.
 */
package cn.com.brirerel.mooc.pattern.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PatternPrefs {
    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void removeValue(String key, Context context) {
        getEditor(context).remove(key).apply();
    }

    public static void putString(String key, String value, Context context) {
        getEditor(context).putString(key, value).apply();
    }

    /**
     * Returns defValue when the key is absent; this is how patternVisibleDefault takes effect
     * before the user has toggled anything.
     */
    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static void putBoolean(String key, boolean value, Context context) {
        getEditor(context).putBoolean(key, value).apply();
    }
}
