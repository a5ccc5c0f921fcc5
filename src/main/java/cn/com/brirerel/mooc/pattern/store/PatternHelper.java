/*
 * Static helpers that start the pattern screens, interpret their activity results and keep the
 * pattern hash in the default SharedPreferences through PatternPrefs. Confirm starts pass
 * "telephone" and "SYS_ID" extras to ConfirmPatternActivity. The RequestCodeKey constants are the
 * values the result checks compare against.
 */
package cn.com.brirerel.mooc.pattern.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.pattern.app.ConfirmPatternActivity;
import cn.com.brirerel.mooc.pattern.app.SetPatternActivity;

import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

public class PatternHelper {
    public static void startConfirmForResult(Activity activity, int requestCode, String telephone, String SYS_ID) {
        final Intent intent = new Intent(activity, ConfirmPatternActivity.class);
        intent.putExtra("telephone", telephone);
        intent.putExtra("SYS_ID", SYS_ID);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startConfirm(Activity activity, String telephone, String SYS_ID) {
        // Uses RequestCodeKey.CONFIRM, the code didConfirmFail looks for, so the caller's
        // onActivityResult can recognise the result.
        startConfirmForResult(activity, RequestCodeKey.CONFIRM, telephone, SYS_ID);
    }

    public static void clearPattern(Context context) {
        PatternPrefs.removeValue("pref_key_pattern_sha1", context);
    }

    /**
     * Stores the string from PatternUtils.patternToSha1String under "pref_key_pattern_sha1", the same key that
     * clearPattern removes.
     */
    public static void savePattern(List<PatternView.Cell> pattern, Context context) {
        final String patternString = PatternUtils.patternToSha1String(pattern);
        PatternPrefs.putString("pref_key_pattern_sha1", patternString, context);
    }

    static class RequestCodeKey {
        static final int CONFIRM = 1214;
        static final int RESET = 1215;
    }

    /**
     * True only when requestCode is 1214 and the result is anything other than RESULT_OK, for
     * example RESULT_CANCELED; every other pair gives false.
     */
    public static boolean didConfirmFail(Activity activity, int requestCode, int resultCode) {
        final boolean success;
        if (requestCode == RequestCodeKey.CONFIRM && resultCode != Activity.RESULT_OK) {
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    /**
     * Started through AppUtils.startActivity rather than for a result, so no request code comes
     * back from this screen.
     */
    public static void openSetPattern(Context context) {
        final Intent intent = new Intent(context, SetPatternActivity.class);
        AppUtils.startActivity(context, intent);
    }

    /**
     * Finishes the given activity when requestCode is RequestCodeKey.RESET and the result is not
     * RESULT_OK. Returns whether it did so, letting the caller stop further handling.
     */
    public static boolean finishOnResetResult(Activity activity, int requestCode, int resultCode) {
        boolean finished = false;
        if (requestCode == RequestCodeKey.RESET && resultCode != Activity.RESULT_OK) {
            activity.finish();
            finished = true;
        }
        return finished;
    }
}
