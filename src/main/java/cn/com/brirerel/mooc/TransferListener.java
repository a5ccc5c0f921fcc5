/*
 * Reports transfer progress: bytes consumed and total, a progress value, and speed.
 */
package cn.com.brirerel.mooc;

/**
 * 进度监听器
 */
public interface TransferListener {
    public void onProgress(long consumedBytes, long totalBytes, float progress, long speed);
}
