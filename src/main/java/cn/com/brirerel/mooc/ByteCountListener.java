package cn.com.brirerel.mooc;

/**
 * 计数监听器
 */
public interface ByteCountListener {
    public void onByteCount(long count);
}
