package cn.com.brirerel.mooc.event;

import android.view.KeyEvent;

/**
 * Runs a KeyEventListener on a worker thread, where a listener may inject a key with
 * Instrumentation.sendKeyDownUpSync (which refuses the main thread) or do slow work.
 */
public class BackKeyNotifier {
    private static final BackKeyNotifier instance = new BackKeyNotifier();

    public static BackKeyNotifier getInstance() {
        return instance;
    }

    public void post(final KeyEventListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onKeyDown(KeyEvent.KEYCODE_BACK);
                listener.onKeyUp(KeyEvent.KEYCODE_BACK);
            }
        }, "BackKeyNotifier").start();
    }
}
