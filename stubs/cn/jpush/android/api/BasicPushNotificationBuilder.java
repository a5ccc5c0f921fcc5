// Stand-in for the JPush Android client (BasicPushNotificationBuilder), which is not served: no push service runs here.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder extends DefaultPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    public BasicPushNotificationBuilder(Context context) {
    }
}
