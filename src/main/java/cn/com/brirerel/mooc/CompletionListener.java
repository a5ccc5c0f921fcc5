package cn.com.brirerel.mooc;

/**
 * 完成事件监听器
 */
public interface CompletionListener {
    /**
     * 完成回调
     */
    public void onComplete();
}
