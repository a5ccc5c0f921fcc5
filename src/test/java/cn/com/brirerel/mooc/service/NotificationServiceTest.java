/*
 * Drives the app's push path from start to finish. The test finds the queued NotificationService
 * start and runs it by hand, then broadcasts a JPush custom message. It then checks the single
 * posted notification's title and text, and follows its tap intent through EmptyActivity on to
 * SplashActivity. The service is started before the broadcast is sent.
 */
package cn.com.brirerel.mooc.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import cn.com.brirerel.mooc.AppTest;
import cn.com.brirerel.mooc.jpush.EmptyActivity;
import cn.com.brirerel.mooc.start.SplashActivity;
import cn.jpush.android.api.JPushInterface;

/** A pushed message, which the app's JPush receiver rebroadcasts as MESSAGE_RECEIVED_ACTION, becomes a notification that opens the app. */
public class NotificationServiceTest extends AppTest {

    @Test
    public void aReceivedMessageBecomesANotificationThatOpensTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        // The app starts it when it starts; the system then creates and starts it.
        Intent start;
        // Earlier queued service starts are skipped one by one until the intent aimed at
        // NotificationService comes up; that same intent is then handed to buildService.
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(NotificationService.class.getName()));
        // Robolectric records service starts but runs none, so create() followed by
        // startCommand(flags 0, startId 1) stands in for the system.
        Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);

        // JPush's service hands a custom message to the app.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "课程上新")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "危险货物运输管理 已开放学习")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"courseId\":\"c201\"}"));
        // The checks below expect the broadcast to have been handled by the time idle() returns.
        idle();

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("课程上新", shadowOf(notification).getContentTitle().toString());
        assertEquals("危险货物运输管理 已开放学习", shadowOf(notification).getContentText().toString());

        // getSavedIntent() is the intent wrapped in the notification's PendingIntent, that is,
        // what a tap would launch.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EmptyActivity.class.getName(), tapped.getComponent().getClassName());
        EmptyActivity empty = Robolectric.buildActivity(EmptyActivity.class, tapped).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }
}
