/*
 * Two callbacks, one for each way a headset's plug state can change.
 */
package cn.com.brirerel.mooc;

/**
 * 耳机插拔监听器。
 */
public interface HeadsetListener {
    public void onHeadsetPlugged();

    public void onHeadsetUnplugged();
}
