/*
 * Shows messages through one reused Toast held by a process-wide singleton. Every request is
 * posted to a Handler on the main looper, so callers on any thread may use it. The first request
 * creates the Toast with that caller's context; later ones change its text and duration and show
 * it again.
 */
package cn.com.brirerel.mooc.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

//@obj: Toast信息显示
public class ToastUtil {
    private Toast toast = null;
    protected Handler handler = new Handler(Looper.getMainLooper());


    private static volatile ToastUtil instance = null;

    public static ToastUtil getInstance() {
        if (instance == null) {
            synchronized (ToastUtil.class) {
                if (instance == null) {
                    instance = new ToastUtil();
                }
            }
        }
        return instance;
    }

    public void showResource(final Context context, final int resourceId) {

        this.showResourceFor(context, resourceId, Toast.LENGTH_SHORT);
    }

    public void showResourceFor(final Context context, final int resourceId,
                                final int duration) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked on the main thread, where every posted request runs, so creation and
                // reuse happen in posting order.
                if (toast == null) {
                    toast = Toast.makeText(context, resourceId, duration);
                    toast.show();
                } else {
                    toast.setText(resourceId);
                    toast.setDuration(duration);
                    toast.show();
                }
            }
        });

    }

    public void showText(final Context context, final String text) {
        this.showTextFor(context, text, Toast.LENGTH_SHORT);
    }

    public void showTextFor(final Context context, final String text,
                            final int duration) {
        // Null or empty text is ignored; the resource path has no such check.
        if (!TextUtils.isEmpty(text)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (toast == null) {
                        toast = Toast.makeText(context, text, duration);
                        toast.show();
                    } else {
                        toast.setText(text);
                        toast.setDuration(duration);
                        toast.show();
                    }
                }
            });
        }
    }
}
