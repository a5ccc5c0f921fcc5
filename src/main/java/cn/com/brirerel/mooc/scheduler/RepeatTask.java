package cn.com.brirerel.mooc.scheduler;

import cn.com.brirerel.mooc.event.KeyEventListener;

/**
 * Calls onKeyDown once per tick. With total 3 it sends 1, 2, 3 and then cancels itself. With total 0
 * it cancels on the first run, and a negative total sends 0 until cancelled elsewhere.
 */
public class RepeatTask implements Runnable {
    private int total = 0;
    private int step = 1;
    private KeyEventListener callback;

    public RepeatTask(KeyEventListener callback, int total) {
        this.total = total;
        this.callback = callback;
        step = 1;
    }

    @Override
    public void run() {

        if (total == 0) {
            TaskScheduler.getInstance().cancel(this);
        } else if (total > 0) {
            callback.onKeyDown(step);
            if (total < ++step) {
                TaskScheduler.getInstance().cancel(this);
            }
        } else {
            //无限循环
            callback.onKeyDown(0);
        }

    }
}
