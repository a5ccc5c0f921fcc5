// Stand-in for the JPush Android client (JPushInterface), which is not served: no push service runs here.
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;

import java.util.Set;

/**
 * Push controls of the JPush client. No push connection exists on this machine, so init, stop and
 * resume change nothing, no device is registered and no notification is ever built.
 */
public class JPushInterface {

    /** The action of the broadcast that carries a custom message to the app, and its extras. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
    }

    public static void resumePush(Context context) {
    }

    /** Empty: no push server has registered this device. */
    public static String getRegistrationID(Context context) {
        return "";
    }

    /** The device's Android id, or "" where the device has none. */
    public static String getUdid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static void setPushNotificationBuilder(Integer notificationBuilderId, DefaultPushNotificationBuilder builder) {
    }

    /** Alias and tags are kept by nobody here; the callback gets code 0 with what was passed. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        callback.gotResult(0, alias, tags);
    }
}
