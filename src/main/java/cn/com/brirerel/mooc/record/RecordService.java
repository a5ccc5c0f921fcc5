/*
 * Records the screen and microphone into a file for a client that binds to this service. The
 * client gets the service from RecordBinder, supplies the screen size and a MediaProjection, then
 * calls startRecording and later stopRecording. startRecording configures the single
 * MediaRecorder, then mirrors the screen onto the recorder's input surface through a virtual
 * display. stopRecording stops and resets the recorder, releases the display and stops the
 * projection. The recording flag guards both calls, so a repeated call returns false, and
 * onDestroy runs a stop before it releases the recorder.
 */
package cn.com.brirerel.mooc.record;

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

import java.io.File;
import java.io.IOException;

/**
 * 录屏service
 */
public class RecordService extends Service {
    private MediaProjection projection;
    private VirtualDisplay virtualDisplay;
    private MediaRecorder recorder;
    private HandlerThread serviceThread;
    /**
     * Set only after recorder.start succeeds, and cleared at the start of stopRecording, so a
     * second stop arriving through the projection callback returns false without tearing down
     * twice.
     */
    private boolean recording;// 是否录制中
    /**
     * Stays 720 by 1080 until setScreenParams is called; dpi stays 0 until then.
     */
    private int width = 720, height = 1080, dpi;

    public class RecordBinder extends Binder {
        public RecordService getService() {
            return RecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started here and quit in onDestroy.
        serviceThread = new HandlerThread("service_thread",
                android.os.Process.THREAD_PRIORITY_BACKGROUND);
        serviceThread.start();
        recording = false;
        recorder = new MediaRecorder();
    }

    private void createVirtualDisplay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A projection captures only once it has a callback (API 34); a stop from the system ends the recording.
            projection.registerCallback(new MediaProjection.Callback() {
                @Override
                public void onStop() {
                    stopRecording();
                }
            }, null);
            // The display renders into recorder.getSurface(), which only exists after prepare(),
            // so this must run after prepareRecorder.
            virtualDisplay = projection.createVirtualDisplay("MainScreen", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
        }
    }

    /**
     * MediaRecorder wants its sources first, then the output format, then file, size and encoders,
     * then prepare; changing this order makes the recorder throw IllegalStateException.
     */
    private void prepareRecorder() {
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        String outputDir = getOutputDir();
        if (outputDir == null) {
            throw new IllegalStateException("output directory unavailable");
        }
        // The file name is the output directory plus the current time in milliseconds plus ".mp4",
        // for example ".../record/12345.mp4".
        recorder.setOutputFile(outputDir + System.currentTimeMillis() + ".mp4");
        recorder.setVideoSize(width, height);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        // 5 * 1024 * 1024 = 5,242,880 bits per second.
        recorder.setVideoEncodingBitRate(5 * 1024 * 1024);
        recorder.setVideoFrameRate(30);
        try {
            recorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown as IllegalStateException so that startRecording's single catch handles a
            // missing directory and a failed prepare the same way.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @description 设置屏幕大小
     */
    public void setScreenParams(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    public void setMediaProjection(MediaProjection mp) {
        this.projection = mp;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * 开始录屏
     */
    public boolean startRecording() {
        // Without a projection there is nothing to capture, and a second start while recording is
        // refused.
        if (projection == null || recording) {
            return false;
        }
        try {
            prepareRecorder();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // Returns the recorder to its initial state so that a later start can configure it
            // again.
            recorder.reset();
            return false;
        }
        createVirtualDisplay();
        recorder.start();
        recording = true;
        return true;
    }

    /**
     * 停止录屏
     */
    public boolean stopRecording() {
        if (!recording) {
            return false;
        }
        // Cleared before teardown: projection.stop below can fire the onStop callback, which
        // re-enters this method and must return at once.
        recording = false;
        try {
            // stop throws when no valid data was captured; it is caught so that reset and release
            // still run.
            recorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        try {
            recorder.reset();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                virtualDisplay.release();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                projection.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns the record directory with a trailing slash, or null when external storage is not
     * mounted or the directory cannot be created.
     */
    public String getOutputDir() {
        String path = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.com.brirerel.mooc/record/";
            File recordDir = new File(path);
            if (!recordDir.exists()) {
                if (!recordDir.mkdirs()) {
                    path = null;
                }
            }
        }
        return path;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stops any recording first so the recorder is idle before release frees it.
        stopRecording();
        recorder.release();
        serviceThread.quit();
        super.onDestroy();
    }
}
