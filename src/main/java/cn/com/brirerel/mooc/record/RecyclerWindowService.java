/*
 * Keeps one overlay label alive across start commands: the first show request builds the TextView
 * and adds it to the window, later show requests only change its text, and a hide request or the
 * service's end removes it. pageView doubles as the flag for whether the label is attached, so
 * removing it also nulls the field and the next show builds a new one.
 */
package cn.com.brirerel.mooc.record;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * A small floating "page x/y" label over a scrolled list. Operation 100 shows it or updates it
 * with the extras current_page and total_page; operation 101 removes it and stops the service.
 * Without the overlay permission nothing is shown.
 */
public class RecyclerWindowService extends Service {

    public static final int OPERATION_SHOW = 100;
    public static final int OPERATION_HIDE = 101;

    private WindowManager windowManager;
    private TextView pageView;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is driven only by start intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing operation extra means hide, so a bare start intent removes the label and
            // stops the service; any other value is ignored.
            int operation = intent.getIntExtra("operation", OPERATION_HIDE);
            if (operation == OPERATION_SHOW) {
                // Missing page extras default to 1, giving "1/1".
                showPage(intent.getIntExtra("current_page", 1), intent.getIntExtra("total_page", 1));
            } else if (operation == OPERATION_HIDE) {
                removePageView();
                stopSelf();
            }
        }
        // After the process is killed the system does not restart the service on its own.
        return START_NOT_STICKY;
    }

    private void showPage(int page, int total) {
        // Without the overlay grant the call returns quietly, leaving any label text as it was and
        // the service running.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this)) {
            return;
        }
        if (pageView == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            pageView = new TextView(this);
            pageView.setTextColor(Color.WHITE);
            pageView.setBackgroundColor(0x99000000);
            // 8 dp in pixels; at density 2.0 this is 16, so the padding is 16 px across and 8 px
            // down, and y below is 128 px.
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            pageView.setPadding(padding, padding / 2, padding, padding / 2);
            // Neither focusable nor touchable, so touches pass through to the list underneath.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            // With bottom gravity, y lifts the label up from the bottom edge.
            params.y = padding * 8;
            windowManager.addView(pageView, params);
        }
        pageView.setText(page + "/" + total);
    }

    private void removePageView() {
        if (pageView != null && windowManager != null) {
            windowManager.removeView(pageView);
        }
        // Cleared even when nothing was attached, so the next show always builds and adds afresh.
        pageView = null;
    }

    @Override
    public void onDestroy() {
        // Removing the label here keeps the window from outliving the service.
        removePageView();
        super.onDestroy();
    }
}
