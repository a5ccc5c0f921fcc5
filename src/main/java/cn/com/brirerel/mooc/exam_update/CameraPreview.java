/*
 * Shows a live camera preview on a SurfaceView for a camera passed in through the constructor,
 * which is neither opened nor released here. The constructor registers this view as its own
 * surface callback. When the surface appears, surfaceCreated attaches the camera, asks for JPEG
 * pictures at the smallest supported size and starts the preview. When the surface goes away,
 * surfaceDestroyed stops the preview and detaches the surface, and size changes in between are not
 * acted on.
 */
package cn.com.brirerel.mooc.exam_update;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.com.brirerel.mooc.util.Logger;

import java.lang.reflect.Method;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = CameraPreview.class.getSimpleName();
    private SurfaceHolder holder;
    private Camera camera;
    public CameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        holder = getHolder();
        holder.addCallback(this);
        // Push-buffer type, which older Android releases need for a camera preview; later releases
        // set it on their own.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void setDisplayOrientation(Camera camera){
        Method downPolymorphic;
        try {
            // Looked up by reflection; if the method is absent getMethod throws, and that, like
            // any failure of invoke, is caught and printed below.
            downPolymorphic = Camera.class.getMethod("setDisplayOrientation", new Class[] { int.class });
            if (downPolymorphic != null)
                downPolymorphic.invoke(camera, new Object[] { 270 });
            Log.i("tag", "方法名：" + downPolymorphic.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置为支持的最小图片尺寸
     */
    private void setPictureSize(Camera.Parameters parameters){
        List<Camera.Size> supportedSizes = parameters.getSupportedPictureSizes(); //获取所有支持的camera尺寸
        if (supportedSizes != null) {
            int requiredHeight = 0;
            int requiredWidth = 0;
            // Starting at Integer.MAX_VALUE lets the first size win, and the strict < keeps the
            // earliest of equal areas. Example: 640x480 (307200) then 320x240 (76800) picks
            // 320x240. An empty list leaves 0x0 to be set.
            int minArea = Integer.MAX_VALUE;
            for (int i = 0; i < supportedSizes.size(); i++) {
                Camera.Size size = supportedSizes.get(i);
                int sum =size.width*size.height;
                if(sum<minArea){
                    requiredWidth = size.width;
                    requiredHeight = size.height;
                    minArea = sum;
                }
            }
            Logger.error(TAG, "设置图片大小为:" +requiredWidth + ";"+requiredHeight);
            parameters.setPictureSize(requiredWidth, requiredHeight);
        }
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The surface is attached before startPreview; any failure in these steps is only
            // logged, and the preview stays off.
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            setPictureSize(parameters);
            // getParameters hands back a copy, so the format and size take effect only once
            // written back here.
            camera.setParameters(parameters);
            camera.startPreview();
        } catch (Exception e) {
            Log.d("TAG", "Error is " + e.getMessage());
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Checks the view's own holder rather than the argument; with no surface there is nothing
        // to stop or detach.
        if (this.holder.getSurface() == null ){
            return;
        }

        // Failures from stopPreview are ignored so that the detach below still runs.
        try {
            camera.stopPreview();
        } catch (Exception e){
            // 忽略—— 试图停止，当它不存在。
        }

        try {
            // Detaches the surface being destroyed; surfaceCreated starts the preview again.
            camera.setPreviewDisplay(null);
        } catch (Exception e) {
            Log.d("TAG", "Error is " + e.getMessage());
        }
    }
}
