/*
 * Turns the system's screen broadcasts into calls on one ScreenStateListener, and offers static
 * checks of the lock screen and power state. startListening stores the listener and registers a
 * single BroadcastReceiver on the constructor's context the first time it runs; later calls only
 * swap the listener. stopListening unregisters that receiver and drops the listener, so it has to
 * be called on the same instance, and a later startListening registers afresh.
 */
package cn.com.brirerel.mooc.course;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * Reports the screen turning on or off and the user unlocking the device.
 */
public class ScreenListener {

    public interface ScreenStateListener {
        void onUserPresent();

        void onScreenOn();

        void onScreenOff();
    }

    private final Context context;
    /**
     * Read by the receiver on each broadcast, so swapping it takes effect from the next event on.
     */
    private ScreenStateListener listener;
    /**
     * Non-null exactly while registered, which keeps a second startListening from registering
     * twice.
     */
    private BroadcastReceiver receiver;

    public ScreenListener(Context context) {
        this.context = context;
    }

    public void startListening(ScreenStateListener stateListener) {
        listener = stateListener;
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // A broadcast that arrives with no listener set or with no action is dropped.
                if (listener == null || action == null) {
                    return;
                }
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    listener.onScreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    listener.onScreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    listener.onUserPresent();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The receiver stays registered on the constructor's context until stopListening runs.
        context.registerReceiver(receiver, filter);
    }

    public void stopListening() {
        // When nothing is registered, unregisterReceiver is skipped and only the listener is
        // cleared.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
        listener = null;
    }

    /** True when a PIN, pattern or password locks the device. */
    public static boolean isDeviceSecure(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing KeyguardManager reads as not secure, and the same holds in isKeyguardLocked.
        return keyguardManager != null && keyguardManager.isKeyguardSecure();
    }

    /** True while the lock screen is shown. */
    public static boolean isKeyguardLocked(Context context) {
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager != null && keyguardManager.isKeyguardLocked();
    }

    /**
     * A null PowerManager reads as screen off.
     */
    public static boolean isScreenOnCompat(PowerManager powerManager) {
        return powerManager != null && powerManager.isInteractive();
    }
}
