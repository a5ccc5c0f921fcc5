/*
 * Shows a camera's live preview on a SurfaceView, driven by surface callbacks. Creation attaches
 * the camera and starts its preview. Every size or format change goes through switchCamera, which
 * stops the current preview, rotates the new camera in portrait, attaches it and restarts. Before
 * each start, the preview size closest to the screen's shape is chosen and the stored flash mode
 * is applied, so a flash change only takes effect at the next restart.
 */
package cn.com.brirerel.openlibrary.recorder.videorecorder.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.com.brirerel.openlibrary.recorder.videorecorder.util.ScreenMetrics;

import java.io.IOException;
import java.util.List;

/**
 * 相机预览类
 */

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;
    private Context context;
    /**
     * Applied only when the preview is next configured, not when it is set.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;

    public CameraPreview(Context context, Camera camera){
        super(context);
        this.camera = camera;
        this.context = context;

        holder = getHolder();
        holder.addCallback(this);
        // Camera previews need this only on old platform versions; later versions ignore it.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Ratios are taken as long side over short, so orientation does not matter. Sizes within 0.1
     * of the screen's ratio compete on how close their height is to the requested height. For
     * example, a 1080x1920 screen (ratio 1.78) accepts 1920x1080, with a height gap of 840.
     * Returns null for a null or empty list.
     */
    private Camera.Size findBestPreviewSize(List<Camera.Size> sizes, int width, int height){
        double aspectRatio = width > height ? (double) width / height : (double) height / width;

        Camera.Size bestSize = null;
        if(sizes != null){
            double minDiff = Double.MAX_VALUE;
            for(Camera.Size size : sizes){
                double sizeAspectRatio = size.width >= size.height ? (double) size.width / size.height : (float)size.height/size.width;
                if(Math.abs(sizeAspectRatio - aspectRatio) > 0.1){
                    continue;
                }

                if(Math.abs(size.height - height) < minDiff){
                    bestSize = size;
                    minDiff = Math.abs(size.height - height);
                }
            }

            // No size matches the aspect ratio: fall back to the closest height
            if(bestSize == null){
                double fallbackMinDiff = Double.MAX_VALUE;
                for(Camera.Size size : sizes){
                    if(Math.abs(size.height - height) < fallbackMinDiff){
                        bestSize = size;
                        fallbackMinDiff = Math.abs(size.height - height);
                    }
                }
            }
        }

        return bestSize;
    }

    private void configureCameraPreview(Camera camera){
        int requiredWidth = ScreenMetrics.getScreenWidth(context);
        int requiredHeight = ScreenMetrics.getScreenHeight(context);

        try {
            Camera.Parameters cameraParameters = camera.getParameters();
            List<Camera.Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
            if(supportedPreviewSizes != null){
                for (Camera.Size size : supportedPreviewSizes){
                    Log.e("CameraPreview", size.width + "/"+ size.height);
                }

                Camera.Size previewSize = findBestPreviewSize(supportedPreviewSizes, requiredWidth, requiredHeight);
                if(previewSize != null){
                    // The preview's long-over-short ratio sets the view height from the screen
                    // width: a screen 1080 wide and a 1920x1080 preview give 1920.
                    float ratio = previewSize.height >= previewSize.width ?
                            (float)previewSize.height/previewSize.width: (float)previewSize.width/previewSize.height;
                    requiredHeight = (int) (requiredWidth * ratio);
                    setMeasuredDimension(requiredWidth, requiredHeight);
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                    parameters.setFlashMode(flashMode);
                    camera.setParameters(parameters);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void switchCamera(Camera camera){
        // Nothing happens until the surface exists, and the camera field stays unchanged.
        if(holder.getSurface() == null){
            return;
        }

        try {
            // Stops the previous camera; any failure, including a null field, is ignored.
            this.camera.stopPreview();
        } catch (Exception e) {
        }

        // Rotation is set on the incoming camera only in portrait; in landscape its current
        // orientation is left as it is.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && camera != null){
            camera.setDisplayOrientation(90); //摄像头录制和预览旋转
        }

        setCamera(camera);

        try {
            this.camera.setPreviewDisplay(holder);
            configureCameraPreview(this.camera);
            this.camera.startPreview();
        } catch (Exception e) {
            Log.d(VIEW_LOG_TAG, "Error starting camera preview: " + e.getMessage());
        }
    }

    public void setCamera(Camera camera){
        this.camera = camera;
    }

    public void setFlashMode(String flashMode){
        this.flashMode = flashMode;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Only IOException is caught here; configuration errors are handled inside
            // configureCameraPreview.
            if(camera != null){
                camera.setPreviewDisplay(holder);
                configureCameraPreview(camera);
                camera.startPreview();
            }
        } catch (IOException e) {
            Log.d(VIEW_LOG_TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // empty. Take care of releasing the Camera preview in your activity.
    }

    /**
     * Restarts with the same camera, so any surface change re-runs size selection and flash setup.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.

        switchCamera(camera);
    }
}
