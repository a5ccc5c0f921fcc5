/*
 * Lists the sample rates offered for a recording, each holding its rate in Hz, which
 * AndroidAudioRecorder sends as an int extra.
 */
package cn.com.brirerel.openlibrary.recorder.audiorecorder.model;

/**
 * Sample rates a recording can use.
 */
public enum AudioSampleRate {
    HZ_8000(8000),
    HZ_16000(16000),
    HZ_22050(22050),
    HZ_44100(44100),
    HZ_48000(48000);

    private final int sampleRate;

    AudioSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
