package cn.com.brirerel.mooc;

/**
 * 生命周期监听器。
 */
public interface LifecycleListener {
    public void onStart();

    public void onStop();
}
