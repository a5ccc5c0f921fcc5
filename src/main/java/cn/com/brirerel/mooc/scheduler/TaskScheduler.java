/*
 * Runs Runnable jobs on one shared java.util.Timer through a lazily created singleton whose
 * constructor starts the timer. schedule records each job's delay and period in scheduledTasks
 * and, while a timer exists, wraps the job in a TimerTask kept in taskMap under the job itself.
 * cancel undoes both records, and schedule calls cancel first, so a job is held at most once.
 * startTimer builds a timer only when none exists and replays every recorded entry on it. All
 * changes to the two collections hold lock.
 */
package cn.com.brirerel.mooc.scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class TaskScheduler {
    private static volatile TaskScheduler instance;

    private final ArrayList<ScheduledEntry> scheduledTasks = new ArrayList<ScheduledEntry>();
    private final HashMap<Runnable, TimerTask> taskMap = new HashMap<Runnable, TimerTask>();
    private volatile Timer timer;
    private final Object lock = new Object();

    /**
     * Adapts a Runnable to the TimerTask type that Timer requires; this wrapper, not the job, is
     * what cancel stops.
     */
    private class TaskWrapper extends TimerTask {
        private final Runnable runnable;

        TaskWrapper(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            runnable.run();
        }
    }

    private class ScheduledEntry {
        public Runnable task;
        public long delay;
        public long period;

        public ScheduledEntry(Runnable task, long delay, long period) {
            this.task = task;
            this.delay = delay;
            this.period = period;
        }
    }

    private TaskScheduler() {
        startTimer();
    }

    public static TaskScheduler getInstance() {
        if (instance == null) {
            synchronized (TaskScheduler.class) {
                if (instance == null) {
                    instance = new TaskScheduler();
                }
            }
        }
        return instance;
    }

    /**
     * Callers hold lock. java.util.Timer rejects a negative delay, or a period of zero or less,
     * with IllegalArgumentException.
     */
    private void scheduleTask(Runnable job, long delay, long period) {
        TaskWrapper jobTask = new TaskWrapper(job);
        timer.schedule(jobTask, delay, period);
        taskMap.put(job, jobTask);
    }

    public final void schedule(Runnable job, long delay, long period) {
        synchronized (lock) {
            cancel(job);
            scheduledTasks.add(new ScheduledEntry(job, delay, period));
            if (timer != null) {
                scheduleTask(job, delay, period);
            }
        }
    }

    /**
     * 作用： 判断线程任务是否还在调度中
     */
    public final boolean isScheduled(Runnable runnable) {
        // Only a live TimerTask counts: after a RepeatTask with total 3 cancels itself on its
        // third run, this returns false.
        synchronized (lock) {
            TimerTask task = taskMap.get(runnable);
            if (task != null) {
                return true;
            }
        }
        return false;
    }

    public final void startTimer() {
        synchronized (lock) {
            if (timer == null) {// 如果定时器当前没有运行
                timer = new Timer();
                for (ScheduledEntry entry : scheduledTasks) {
                    scheduleTask(entry.task, entry.delay, entry.period);
                }
            }
        }
    }

    public final void cancel(Runnable job) {
        synchronized (lock) {
            TimerTask task = taskMap.get(job);
            if (task != null) {
                task.cancel();
                taskMap.remove(job);
            }

            // Matches by identity and stops at the first hit; breaking right after the remove
            // keeps the for-each from stepping through a changed list.
            for (ScheduledEntry entry : scheduledTasks) {
                if (entry.task == job) {
                    scheduledTasks.remove(entry);
                    break;
                }
            }
        }
    }
}
