package cn.com.brirerel.mooc.event;

/**
 * Called step by step: by BackKeyNotifier off the main thread (key down, then key up), and by
 * scheduler.RepeatTask once per tick (onKeyDown with the tick number).
 */
public interface KeyEventListener {
    public void onKeyDown(int step);

    public void onKeyUp(int step);
}
