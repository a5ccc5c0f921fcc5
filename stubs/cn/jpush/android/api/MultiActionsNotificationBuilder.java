// Stand-in for the JPush Android client (MultiActionsNotificationBuilder), which is not served: no push service runs here.
package cn.jpush.android.api;

import android.content.Context;

public class MultiActionsNotificationBuilder extends DefaultPushNotificationBuilder {

    public MultiActionsNotificationBuilder(Context context) {
    }

    public void addJPushAction(int drawable, String text, String extraKey) {
    }
}
