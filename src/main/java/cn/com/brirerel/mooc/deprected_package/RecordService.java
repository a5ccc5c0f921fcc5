/*
 * Records the screen to a file. A client binds to reach the instance through RecordBinder,
 * supplies a MediaProjection and video settings with the setters, then calls startRecording.
 * startRecording prepares the MediaRecorder to write into getOutputDirectory and mirrors the
 * screen onto the recorder's surface through a virtual display. stopRecording stops and resets the
 * recorder, releases the display and stops the projection. onCreate creates the recorder and a
 * background HandlerThread, and onDestroy stops recording and releases both.
 */
package cn.com.brirerel.mooc.deprected_package;

import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import java.io.File;
import java.io.IOException;

@Deprecated
public class RecordService extends Service {
    private MediaRecorder recorder;
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    /**
     * The size defaults to 720x1080; densityDpi stays 0 until setVideoConfig is called.
     */
    private int videoWidth = 720, videoHeight = 1080, densityDpi;
    private boolean recording;
    private HandlerThread serviceThread;

    /**
     * Must run after prepareRecorder, because the display renders into recorder.getSurface(); it
     * only runs on API 21 and above.
     */
    private void startVirtualDisplay() {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            virtualDisplay = projection.createVirtualDisplay("MainScreen", videoWidth, videoHeight, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        }
    }

    /**
     * The call order follows MediaRecorder's state machine: sources first, then output format,
     * then file, size and encoders, then prepare. A failed prepare is only printed, so the later
     * start throws IllegalStateException, which startRecording catches.
     */
    private void prepareRecorder() {
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

            // The name is the directory (which ends in '/') plus the current time in milliseconds
            // plus ".mp4".
            String output = getOutputDirectory() + System.currentTimeMillis() + ".mp4";
            recorder.setOutputFile(output);

            recorder.setVideoSize(videoWidth, videoHeight);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // 5 * 1024 * 1024 = 5,242,880 bits per second.
            recorder.setVideoEncodingBitRate(5 * 1024 * 1024);
            recorder.setVideoFrameRate(30);
            try {
                recorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public class RecordBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }


    public void setVideoConfig(int videoWidth, int videoHeight, int densityDpi) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.densityDpi = densityDpi;
    }
    public void setMediaProjection(MediaProjection projection) {
        this.projection = projection;
    }
    public boolean isRecording() {
        return recording;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serviceThread = new HandlerThread("service_thread", Process.THREAD_PRIORITY_BACKGROUND);
        serviceThread.start();
        recording = false;
        recorder = new MediaRecorder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopRecording();
        recorder.release();
        serviceThread.quit();
        super.onDestroy();
    }

    public boolean startRecording() {
        if (projection == null) return false;
        if (recording) return false;
        if (getOutputDirectory() == null) return false;
        prepareRecorder();
        try {
            startVirtualDisplay();
            recorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Resetting returns the recorder to its initial state, so the next prepareRecorder can
            // configure it again.
            recorder.reset();
            return false;
        }
        recording = true;
        return true;
    }

    public boolean stopRecording() {
        if (!recording) return false;
        // Cleared before stopping, so later calls return false even if stop fails.
        recording = false;
        boolean stopped = true;
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid data was recorded; the
            // method then returns false but still resets and releases below.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
            stopped = false;
        }
        try {
            recorder.reset();

            if (android.os.Build.VERSION.SDK_INT >= 19) {
                virtualDisplay.release();
            }
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                projection.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return stopped;
    }

    /**
     * Returns the record directory with a trailing slash, creating it if needed. Returns null if
     * external storage is not mounted or the directories cannot be created.
     */
    public String getOutputDirectory() {
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return null;
        }
        String dir = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/cn.com.brirerel.mooc/record/";
        File file = new File(dir);
        if (!file.exists()) {
            if (!file.mkdirs()) return null;
        }
        return dir;
    }
}
