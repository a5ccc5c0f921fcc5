/*
 * Runs a one-shot photo capture. onResume opens a camera and attaches a preview; onPause removes
 * the preview and releases the camera, so the device is held only while this screen is in front.
 * The take button starts one capture, guarded by taking. onPictureTaken writes the JPEG to app
 * storage and returns its path together with the correction angle. openCamera chooses the camera,
 * works out the picture and display rotations from the sensor orientation and the screen rotation,
 * and picks the largest preview size.
 */
package cn.com.brirerel.mooc.main;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam_update.CameraPreview;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Takes one photo with the device camera. Extra "CAMERA_SELECT": 1 the front camera, 2 the back
 * one. RESULT_OK carries the JPEG's path in "pic" and in "degree" how far the picture is turned:
 * callers rotate it by 360 - degree to stand it upright.
 */
public class CameraActivity extends Activity implements View.OnClickListener, Camera.PictureCallback {

    /**
     * CameraInfo facing constant chosen from the extra; any value other than 1, including a
     * missing extra, means the back camera.
     */
    private int facing;
    private int cameraId = -1;
    private Camera camera;
    private CameraPreview preview;
    private FrameLayout previewLayout;
    private Button takeButton;
    private Button cancelButton;
    // Clockwise turn that stands the camera's picture upright.
    private int pictureRotation = 0;
    /**
     * Set while a capture is pending, so a second tap cannot call takePicture again; onPause and a
     * failed save clear it.
     */
    private boolean taking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camera);

        facing = getIntent().getIntExtra("CAMERA_SELECT", 2) == 1
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;

        previewLayout = (FrameLayout) findViewById(R.id.fl_camera_preview);
        takeButton = (Button) findViewById(R.id.btn_camera_take);
        cancelButton = (Button) findViewById(R.id.btn_camera_cancel);
        takeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
        // When no camera is found or the open fails, the screen shows a toast and finishes with
        // RESULT_CANCELED.
        if (camera == null) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_cant_use_takephoto));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // A new preview is built on each resume because onPause released the previous camera and
        // dropped its preview.
        preview = new CameraPreview(this, camera);
        previewLayout.addView(preview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (preview != null) {
            previewLayout.removeView(preview);
            preview = null;
        }
        // Releasing here frees the camera for other apps; openCamera reopens it on the next
        // resume.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        // Cleared so the take button works again after the camera is reopened.
        taking = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_camera_take:
                if (camera != null && !taking) {
                    taking = true;
                    // Only the JPEG callback is given; the shutter and raw callbacks are null.
                    camera.takePicture(null, null, this);
                }
                break;
            case R.id.btn_camera_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // getExternalFilesDir returns null when external storage is unavailable, so internal app
        // storage is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        // A millisecond timestamp in the name gives each capture its own file.
        File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            dir.mkdirs();
            out = new FileOutputStream(file);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_cant_use_takephoto));
            taking = false;
            // The preview stops after takePicture, so it is restarted here to let the user try
            // again after a failed write.
            camera.startPreview();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Intent result = new Intent();
        result.putExtra("pic", file.getAbsolutePath());
        // Example: a back sensor at 90 with the screen at 0 gives pictureRotation 90 and degree
        // 270, and the caller's 360 - 270 turns the picture 90 back upright. A pictureRotation of
        // 0 gives degree 0.
        result.putExtra("degree", (360 - pictureRotation) % 360);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Opens the camera facing the requested way (else the first one), turns its preview to the
     * screen and gives it the largest preview size it supports. camera stays null when none opens.
     */
    private void openCamera() {
        int count = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        cameraId = -1;
        // Takes the first camera with the requested facing; if none matches, falls back to camera
        // 0 when any camera exists.
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1 && count > 0) {
            cameraId = 0;
        }
        if (cameraId == -1) {
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is busy or access is denied,
            // which leaves camera null for onResume to handle.
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            camera = null;
            return;
        }
        if (camera == null) {
            return;
        }

        // Info is read again for the chosen id because, after the fallback to 0, the loop's last
        // read belongs to a different camera.
        Camera.getCameraInfo(cameraId, info);
        int screenRotation = getScreenRotation();
        int displayOrientation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front sensor at 270 with the screen at 0 gives pictureRotation 270 and
            // displayOrientation (360 - 270) % 360 = 90.
            pictureRotation = (info.orientation + screenRotation) % 360;
            // The front preview is mirrored, so it turns the other way.
            displayOrientation = (360 - pictureRotation) % 360;
        } else {
            // Example: a back sensor at 90 with the screen at 90 gives (90 - 90 + 360) % 360 = 0;
            // the + 360 keeps the result from going negative.
            pictureRotation = (info.orientation - screenRotation + 360) % 360;
            displayOrientation = pictureRotation;
        }
        // Orientation and size failures are only logged, and the preview then runs with the
        // camera's own defaults.
        try {
            camera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = CameraSizeUtils.getSupportedPreviewSizes(parameters);
            Camera.Size largest = null;
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    // Chooses by pixel area, so 1920x1080 (2073600) beats 1280x960 (1228800).
                    if (largest == null || size.width * size.height > largest.width * largest.height) {
                        largest = size;
                    }
                }
            }
            if (largest != null) {
                parameters.setPreviewSize(largest.width, largest.height);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private int getScreenRotation() {
        // Maps the display's rotation constant to degrees; ROTATION_0 and any unknown value give
        // 0.
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
