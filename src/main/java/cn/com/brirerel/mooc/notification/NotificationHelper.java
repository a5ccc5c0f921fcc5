/*
 * Posts one notification per call. On Android 8 and later it first makes sure the channel exists.
 * It then takes a fresh id from a shared counter and wraps an Intent for the target screen in a
 * PendingIntent that carries the content, extras and title. Because every notification gets its
 * own id, new ones are added to the shade instead of replacing older ones.
 */
package cn.com.brirerel.mooc.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Shows the app's messages as notifications; tapping one opens the given screen with the
 * message's content, extras and title.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "mooc_message";
    private static final String CHANNEL_NAME = "消息通知";

    /**
     * Shared by every call, and only read and incremented under the class lock, so two threads
     * never get the same id.
     */
    private static int nextId = 1;

    public static void show(Context context, Class<?> target, String message, String extras, String title) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Creating a channel with an id that already exists does not add a second one, so doing
        // this on every call is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id;
        synchronized (NotificationHelper.class) {
            id = nextId++;
        }
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("content", message);
        intent.putExtra("extras", extras);
        intent.putExtra("title", title);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The id doubles as the request code. PendingIntents that differ only in their extras
        // count as the same, so with a fixed code FLAG_UPDATE_CURRENT would overwrite an earlier
        // notification's extras with this one's.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
