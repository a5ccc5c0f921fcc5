package cn.com.brirerel.mooc.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives JPush's custom messages and hands each on within the app as MESSAGE_RECEIVED_ACTION,
 * which NotificationService turns into a notification.
 */
public class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Intent message = new Intent("cn.com.brirerel.mooc.MESSAGE_RECEIVED_ACTION");
            message.setPackage(context.getPackageName());
            message.putExtra("title", intent.getStringExtra(JPushInterface.EXTRA_TITLE));
            message.putExtra("content", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
            message.putExtra("extras", intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
            context.sendBroadcast(message);
        }
    }
}
