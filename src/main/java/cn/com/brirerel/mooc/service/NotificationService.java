/*
 * Runs as a started, unbound service that listens for an in-app message broadcast and turns each
 * one into a system notification. Starting the service registers one MessageReceiver. The receiver
 * field is the only state, and it is unregistered and cleared when the service is destroyed. Each
 * matching broadcast supplies content, extras and title strings, which go to NotificationHelper
 * together with the EmptyActivity class.
 */
package cn.com.brirerel.mooc.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import cn.com.brirerel.mooc.jpush.EmptyActivity;
import cn.com.brirerel.mooc.notification.NotificationHelper;

public class NotificationService extends Service {
    /**
     * Inner, non-static class, so it can pass the enclosing service as the Context for the
     * notification.
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.brirerel.mooc.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
                String message = intent.getStringExtra("content");
                String extras = intent.getStringExtra("extras");
                String title = intent.getStringExtra("title");
                // A missing or empty title falls back to a fixed default title before the
                // notification is built.
                if (TextUtils.isEmpty(title)) {
                    title = "交通云教育";
                }
                NotificationHelper.show(NotificationService.this, EmptyActivity.class, message, extras, title);
            }
        }
    }

    private MessageReceiver messageReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service works only while it is started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
            messageReceiver = null;
        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        registerMessageReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default onStartCommand calls onStart, so one start runs registration twice. The null
        // check in registerMessageReceiver turns the second call into a no-op.
        registerMessageReceiver();
        return super.onStartCommand(intent, flags, startId);
    }

    public void registerMessageReceiver() {
        // 只注册一次，否则多余的接收器无法注销
        if (messageReceiver != null) {
            return;
        }
        messageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // High priority puts this receiver ahead of lower-priority receivers when the broadcast is
        // sent as an ordered broadcast.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("cn.com.brirerel.mooc.MESSAGE_RECEIVED_ACTION");
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
        // not reach it. Older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(messageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(messageReceiver, filter);
        }
    }
}
