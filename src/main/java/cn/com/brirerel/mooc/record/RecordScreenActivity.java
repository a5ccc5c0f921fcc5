/*
 * Drives screen recording from one toggle button. onCreate binds RecordService, and once it is
 * connected the screen's size and density are handed to it. Starting takes up to three steps: the
 * microphone permission on Android 6 and later, then the system capture consent, then
 * onActivityResult turns the consent into a MediaProjection, gives it to the service and starts
 * recording. Stopping goes straight to the service. The button text is refreshed from isRecording
 * after each change, and the service is unbound when the screen is destroyed.
 */
package cn.com.brirerel.mooc.record;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.util.ToastUtil;

/**
 * Lab screen that records the screen (with the microphone) into the app's record folder through
 * RecordService.
 */
public class RecordScreenActivity extends Activity implements View.OnClickListener {

    /**
     * Request codes that tell the capture consent's result apart from the microphone permission's
     * result.
     */
    private static final int REQUEST_CAPTURE = 101;
    private static final int REQUEST_AUDIO = 102;

    private MediaProjectionManager projectionManager;
    private RecordService recordService;
    private Button recordButton;

    /**
     * recordService is null until the binding connects and again after an unexpected disconnect.
     * Clicks and capture results are ignored while it is null.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            recordService = ((RecordService.RecordBinder) service).getService();
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Sent once, when the binding connects.
            recordService.setScreenParams(metrics.widthPixels, metrics.heightPixels, metrics.densityDpi);
            updateButton();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            recordService = null;
        }
    };

    public static Intent createIntent(Context context) {
        return new Intent(context, RecordScreenActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_screen);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText(R.string.str_record_screen_title);
        findViewById(R.id.iv_toolbar_back).setOnClickListener(this);
        recordButton = (Button) findViewById(R.id.btn_record_screen);
        recordButton.setOnClickListener(this);
        projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);
        // BIND_AUTO_CREATE creates the service if needed. The record button does nothing until
        // onServiceConnected has run.
        bindService(new Intent(this, RecordService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_toolbar_back) {
            finish();
        } else if (v.getId() == R.id.btn_record_screen && recordService != null) {
            if (recordService.isRecording()) {
                recordService.stopRecording();
                updateButton();
            } else if (Build.VERSION.SDK_INT >= 23
                    && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO);
            } else {
                startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is cancelled, hence the length check before
        // reading its first entry.
        if (requestCode == REQUEST_AUDIO && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A refused consent comes back with a result other than RESULT_OK, and nothing is started.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && recordService != null) {
            try {
                MediaProjection projection = projectionManager.getMediaProjection(resultCode, data);
                recordService.setMediaProjection(projection);
                // startRecording reports failure by returning false. A RuntimeException from
                // getting the projection or from starting shows the same toast.
                if (!recordService.startRecording()) {
                    ToastUtil.getInstance().showText(this, getString(R.string.str_record_screen_failed));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                ToastUtil.getInstance().showText(this, getString(R.string.str_record_screen_failed));
            }
            // Runs after both success and failure, so the button shows the service's actual state.
            updateButton();
        }
    }

    private void updateButton() {
        boolean recording = recordService != null && recordService.isRecording();
        recordButton.setText(recording ? R.string.str_record_screen_stop : R.string.str_record_screen_start);
    }

    @Override
    protected void onDestroy() {
        // Matches the bind in onCreate. onServiceDisconnected is not called for an explicit
        // unbind, so recordService keeps its last value.
        unbindService(connection);
        super.onDestroy();
    }
}
