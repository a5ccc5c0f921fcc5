/*
 * Single-method listener that hands one string result back to the caller.
 */
package cn.com.brirerel.mooc;

/**
 * 结果监听器
 */
public interface ResultListener {
    public void onResult(String item);
}
