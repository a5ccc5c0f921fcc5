/*
 * Collects recording settings through chained setters, and record packs them into an Intent that
 * starts AudioRecorderActivity for a result with the request code. The EXTRA_ keys are shared with
 * that activity, which reads each one with its own default. Enum settings cross as plain ints: the
 * source's value, a channel count and a sample rate in Hz.
 */
package cn.com.brirerel.openlibrary.recorder.audiorecorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import cn.com.brirerel.openlibrary.recorder.audiorecorder.config.AudioSource;
import cn.com.brirerel.openlibrary.recorder.audiorecorder.config.ChannelConfig;
import cn.com.brirerel.openlibrary.recorder.audiorecorder.model.AudioSampleRate;

/**
 * Opens the recording screen (AudioRecorderActivity) for a result:
 * {@code AndroidAudioRecorder.with(activity).setFilePath(path).setRequestCode(code).record()}.
 * The screen answers RESULT_OK once a recording was saved at the file path.
 */
public class AndroidAudioRecorder {
    /**
     * Package-private keys that AudioRecorderActivity reads through these same constants, so
     * renaming one here changes both ends.
     */
    static final String EXTRA_FILE_PATH = "filePath";
    static final String EXTRA_COLOR = "color";
    static final String EXTRA_SOURCE = "source";
    static final String EXTRA_CHANNEL = "channel";
    static final String EXTRA_SAMPLE_RATE = "sampleRate";
    static final String EXTRA_AUTO_START = "autoStart";
    static final String EXTRA_KEEP_DISPLAY_ON = "keepDisplayOn";

    private final Activity activity;
    /**
     * Null unless set; the recording screen then opens but never starts recording.
     */
    private String filePath;
    private int color = Color.parseColor("#546E7A");
    /**
     * 0 unless set; the caller gets the result in onActivityResult under this code.
     */
    private int requestCode;
    private AudioSource source = AudioSource.MIC;
    private ChannelConfig channel = ChannelConfig.STEREO;
    private AudioSampleRate sampleRate = AudioSampleRate.HZ_44100;
    private boolean autoStart;
    private boolean keepDisplayOn;

    private AndroidAudioRecorder(Activity activity) {
        this.activity = activity;
    }

    public static AndroidAudioRecorder with(Activity activity) {
        return new AndroidAudioRecorder(activity);
    }

    public AndroidAudioRecorder setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    /** The screen's background colour. */
    public AndroidAudioRecorder setColor(int color) {
        this.color = color;
        return this;
    }

    public AndroidAudioRecorder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public AndroidAudioRecorder setSource(AudioSource source) {
        this.source = source;
        return this;
    }

    public AndroidAudioRecorder setChannel(ChannelConfig channel) {
        this.channel = channel;
        return this;
    }

    public AndroidAudioRecorder setSampleRate(AudioSampleRate sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    /** Starts recording as soon as the screen opens. */
    public AndroidAudioRecorder setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
        return this;
    }

    public AndroidAudioRecorder setKeepDisplayOn(boolean keepDisplayOn) {
        this.keepDisplayOn = keepDisplayOn;
        return this;
    }

    public void record() {
        Intent intent = new Intent(activity, AudioRecorderActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        intent.putExtra(EXTRA_COLOR, color);
        intent.putExtra(EXTRA_SOURCE, source.getSourceValue());
        // Channel count for MediaRecorder: MONO gives 1, and any other config gives 2.
        intent.putExtra(EXTRA_CHANNEL, channel == ChannelConfig.MONO ? 1 : 2);
        intent.putExtra(EXTRA_SAMPLE_RATE, sampleRate.getSampleRate());
        intent.putExtra(EXTRA_AUTO_START, autoStart);
        intent.putExtra(EXTRA_KEEP_DISPLAY_ON, keepDisplayOn);
        // The result goes back to the activity given to with(...).
        activity.startActivityForResult(intent, requestCode);
    }
}
