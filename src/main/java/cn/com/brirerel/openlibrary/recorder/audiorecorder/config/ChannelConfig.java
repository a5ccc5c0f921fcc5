/*
 * Channel layouts for recording; MONO maps to 16 and every other constant, here STEREO, maps to
 * 12.
 */
package cn.com.brirerel.openlibrary.recorder.audiorecorder.config;

public enum ChannelConfig {
    STEREO,
    MONO;

    private ChannelConfig() {
    }

    public int getChannelValue() {
        switch(this) {
            case MONO:
                return 16;
            default:
                return 12;//立体声效果
        }
    }
}
