/*
 * Static helpers around the JPush SDK and device state. They read the JPush app key from manifest
 * metadata, look up the device id, version name and network status, check text against an allowed
 * character set, and show toasts on the main thread. The three notification methods each build a
 * notification style and register it with JPushInterface under its own builder id: 1, 2 or 10.
 */
package cn.com.brirerel.mooc.jpush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import cn.com.brirerel.mooc.R;
import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.MultiActionsNotificationBuilder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushHelper {

	/**
	 * Get app key
	 */
	public static String getAppKey(Context context) {
		// Returns null when the manifest has no metadata, the package lookup fails, or the
		// JPUSH_APPKEY value is not exactly 24 characters long.
		Bundle metaData = null;
		String appKey = null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (null != ai) {
				metaData = ai.metaData;
			}

			if (null != metaData) {
				appKey = metaData.getString("JPUSH_APPKEY");
				if (null == appKey || appKey.length() != 24) {
					appKey = null;
				}
			}
		}

		catch (PackageManager.NameNotFoundException e) {
		}
		return appKey;
	}

	/**
	 * The caller's deviceID is the fallback. It is returned unchanged when the telephony lookup
	 * throws, for example a SecurityException when phone-state permission is missing.
	 */
	@SuppressLint("HardwareIds")
	public static String getDeviceId2(Context context, String deviceID) {
		try {
			TelephonyManager telManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = telManager.getDeviceId();
		} catch (Exception e) {
			Log.e(PushHelper.class.getSimpleName(), e.getMessage());
		}
		return deviceID;
	}

    public static void showToast(final String toast, final Context context) {

        // Posting to the main Looper lets this be called from any thread. The context is held
        // until the runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                // A Toast needs a Looper on the thread that shows it, so it is shown on the
                // main thread, whose Looper is always running.
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Whitespace-only text counts as blank, the same as null or empty text.
     */
    public static boolean isBlank(String s) {
        return s == null || s.length() == 0 || s.trim().length() == 0;
    }

    /**
     * Get version name
     */
    public static String getVersionName(Context context) {
        // Stays "Unknown" when the package lookup fails.
        String versionName = "Unknown";

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    public static boolean isValidText(String input) {
        // The whole input must consist of CJK ideographs from U+4E00 to U+9FA5, digits, ASCII
        // letters, or the listed symbols. Because of the +, an empty string does not match.
        String regEx = "^[\\u4E00-\\u9FA50-9a-zA-Z_!@#$&*+=.|]+$";
        // The pattern is compiled anew on every call.
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(input);
        return m.matches();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the result is false rather than an error.
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * 生成RegistrationID
     */
    public static String getPushRegistrationId(Context context) {
        return JPushInterface.getUdid(context);
    }

    public static void showDefaultNotification(Context context) {
        // Default style registered under builder id 1. FLAG_AUTO_CANCEL removes the notification
        // when it is tapped.
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.mipmap.jpush_notification_icon;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;

        builder.notificationDefaults = 1;
        JPushInterface.setPushNotificationBuilder(1, builder);
    }

    public static void showCustomNotification(Context context) {
        // The layout's icon, title and text view ids tell the builder where to place each part of
        // the notification.
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context,R.layout.customer_notitfication_layout,R.id.icon,R.id.title,R.id.text);

        builder.statusBarDrawable = R.mipmap.jpush_notification_icon;
        builder.layoutIconDrawable = R.mipmap.jpush_notification_icon;
        builder.developerArg0 = "developerArg2";

        // Registered under builder id 2, separately from the default style.
        JPushInterface.setPushNotificationBuilder(2,builder);
    }

    public static void showRichPushNotification(Context context) {
        // Adds three action buttons that share one icon, each with its own label and extra string,
        // under builder id 10.
        MultiActionsNotificationBuilder rich = new MultiActionsNotificationBuilder(context);

        rich.addJPushAction(R.drawable.jpush_ic_richpush_actionbar_back,"first", "my_extra1");
        rich.addJPushAction(R.drawable.jpush_ic_richpush_actionbar_back,"second", "my_extra2");
        rich.addJPushAction(R.drawable.jpush_ic_richpush_actionbar_back,"third", "my_extra3");
        JPushInterface.setPushNotificationBuilder(10, rich);
    }

}
