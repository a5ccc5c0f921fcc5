/*
 * Builds a coloured screen with a timer and one button, and records audio into the path taken from
 * the starting Intent. The button's action depends on whether recorder is null: null starts a
 * MediaRecorder set up from the extras, while non-null stops it, releases it, sets the result and
 * finishes. With autoStart, the first start happens in onCreate. onDestroy releases a recorder
 * that was never stopped, as when the user leaves mid-recording.
 */
package cn.com.brirerel.openlibrary.recorder.audiorecorder;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Records sound from the microphone to the file AndroidAudioRecorder names (AAC). The button
 * starts and stops the recording; stopping saves it and answers RESULT_OK.
 */
public class AudioRecorderActivity extends Activity {
    /**
     * Non-null exactly while recording; the button and onDestroy use this to tell the two states
     * apart.
     */
    private MediaRecorder recorder;
    private Button recordButton;
    private Chronometer timer;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filePath = getIntent().getStringExtra(AndroidAudioRecorder.EXTRA_FILE_PATH);
        if (getIntent().getBooleanExtra(AndroidAudioRecorder.EXTRA_KEEP_DISPLAY_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        // Dark grey when the caller sent no colour.
        root.setBackgroundColor(getIntent().getIntExtra(AndroidAudioRecorder.EXTRA_COLOR, Color.DKGRAY));
        timer = new Chronometer(this);
        timer.setTextColor(Color.WHITE);
        timer.setTextSize(40);
        root.addView(timer);
        recordButton = new Button(this);
        recordButton.setText("开始录音");
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        root.addView(recordButton);
        setContentView(root);
        if (getIntent().getBooleanExtra(AndroidAudioRecorder.EXTRA_AUTO_START, false)) {
            startRecording();
        }
    }

    private void startRecording() {
        // Without a path nothing is recorded: the button text stays the same and recorder stays
        // null.
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        // Creates any missing folders so MediaRecorder can open the file.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs the source, then the output format, then the encoder and its
            // settings, then the file, then prepare and start; calls made out of this order throw.
            recorder.setAudioSource(getIntent().getIntExtra(AndroidAudioRecorder.EXTRA_SOURCE,
                    MediaRecorder.AudioSource.MIC));
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            // The defaults match AndroidAudioRecorder's own (stereo, 44100 Hz) for when the extras
            // are missing.
            recorder.setAudioChannels(getIntent().getIntExtra(AndroidAudioRecorder.EXTRA_CHANNEL, 2));
            recorder.setAudioSamplingRate(getIntent().getIntExtra(AndroidAudioRecorder.EXTRA_SAMPLE_RATE, 44100));
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            // Releasing frees the half-set-up recorder, and setting it to null returns the button
            // to starting.
            recorder.release();
            recorder = null;
            Toast.makeText(this, "无法录音", Toast.LENGTH_SHORT).show();
            return;
        }
        // Sets the timer's base to now so it counts from zero when recording starts.
        timer.setBase(SystemClock.elapsedRealtime());
        timer.start();
        recordButton.setText("停止并保存");
    }

    private void stopRecording() {
        timer.stop();
        boolean saved = true;
        try {
            // MediaRecorder.stop throws when no valid data was recorded, e.g. a stop right after
            // start; such a recording counts as not saved.
            recorder.stop();
        } catch (RuntimeException e) {
            saved = false;
        }
        recorder.release();
        recorder = null;
        // RESULT_OK tells the caller that the file at filePath holds the recording.
        setResult(saved ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }
}
