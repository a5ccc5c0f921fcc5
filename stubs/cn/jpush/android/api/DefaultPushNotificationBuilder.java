// Stand-in for the JPush Android client (DefaultPushNotificationBuilder), which is not served: no push service runs here.
package cn.jpush.android.api;

/** Common type of the notification builders handed to JPushInterface.setPushNotificationBuilder. */
public class DefaultPushNotificationBuilder {
}
