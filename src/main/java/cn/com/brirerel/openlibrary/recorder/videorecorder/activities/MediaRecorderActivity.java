/*
 * Opens the back camera, shows its preview full-screen with a record button, and records video
 * with camcorder sound to a new timestamped .mp4 file under external storage. The button's action
 * depends on whether recorder is null. A clean stop stores the file path in CacheManager under
 * Constants.QUICK_VIDEO_PATH_KEY, sets RESULT_OK and finishes. onDestroy frees the recorder first
 * and then the camera.
 */
package cn.com.brirerel.openlibrary.recorder.videorecorder.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.recorder.videorecorder.widget.CameraPreview;

/**
 * Records a video with the back camera. The button starts and stops; a finished recording is
 * kept as the quick-create video (cache key Constants.QUICK_VIDEO_PATH_KEY) and the screen
 * answers RESULT_OK.
 */
public class MediaRecorderActivity extends Activity {
    /**
     * Held for the whole screen; it is lent to the recorder while recording and taken back in
     * releaseRecorder.
     */
    private Camera camera;
    private CameraPreview preview;
    private MediaRecorder recorder;
    private Button recordButton;
    private String outputPath;

    public static Intent createIntent(Context context) {
        return new Intent(context, MediaRecorderActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Camera.open returns null when there is no back camera and throws when the camera is
            // busy; both cases end the screen.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开摄像头", Toast.LENGTH_SHORT).show();
            finish();
            // Returning skips the rest of onCreate; onDestroy then finds recorder and camera both
            // null.
            return;
        }
        FrameLayout root = new FrameLayout(this);
        preview = new CameraPreview(this, camera);
        root.addView(preview);
        recordButton = new Button(this);
        recordButton.setText("开始录制");
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 32dp above the bottom edge, converted to pixels.
        params.bottomMargin = (int) (32 * getResources().getDisplayMetrics().density);
        root.addView(recordButton, params);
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
        setContentView(root);
    }

    private void startRecording() {
        File dir = new File(Environment.getExternalStorageDirectory(), "cn.com.brirerel.mooc/mediarecorder");
        dir.mkdirs();
        // A millisecond timestamp gives each recording a new file name.
        outputPath = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getPath();
        recorder = new MediaRecorder();
        try {
            // The camera must be unlocked before MediaRecorder can use it; setCamera, the sources,
            // then setProfile (which sets the format and encoders) must come in this order, before
            // the output file and prepare.
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
            // Marks the video to be shown turned 90 degrees on playback.
            recorder.setOrientationHint(90);
            recorder.setOutputFile(outputPath);
            // Recording onto CameraPreview's surface keeps the preview showing while recording.
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            Toast.makeText(this, "无法录制视频", Toast.LENGTH_SHORT).show();
            return;
        }
        recordButton.setText("停止并保存");
    }

    private void stopRecording() {
        boolean saved = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no valid data was recorded; the cache then keeps its old entry and
            // the result is RESULT_CANCELED.
            saved = false;
        }
        releaseRecorder();
        if (saved) {
            CacheManager.getInstance(this).put(Constants.QUICK_VIDEO_PATH_KEY, outputPath);
        }
        setResult(saved ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    /**
     * Reset then release frees the recorder, and lock gives the camera back to this activity so
     * onDestroy can release it; it does nothing once recorder is null, so both stopRecording and
     * onDestroy can call it.
     */
    private void releaseRecorder() {
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
            camera.lock();
        }
    }

    @Override
    protected void onDestroy() {
        releaseRecorder();
        // Runs after releaseRecorder, so the camera is locked again before it is released.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        super.onDestroy();
    }
}
