package cn.com.brirerel.mooc.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shrinks a picture file for upload: scales it down to a largest size and writes it as JPEG.
 */
public class ImageCompressor {
    private static final int JPEG_QUALITY = 80;

    /**
     * Reads srcPath, scales it so that neither side exceeds maxSize pixels (keeping the aspect
     * ratio when keepAspectRatio is true, else making it maxSize square at most on each side),
     * and writes it to dstPath as JPEG. Returns false when the source cannot be read; a failed
     * write throws.
     */
    public boolean compress(String srcPath, String dstPath, int maxSize, boolean keepAspectRatio)
            throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (bounds.outWidth / (decode.inSampleSize * 2) >= maxSize
                || bounds.outHeight / (decode.inSampleSize * 2) >= maxSize) {
            decode.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, decode);
        if (bitmap == null) {
            return false;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int targetWidth = width;
        int targetHeight = height;
        if (keepAspectRatio) {
            float scale = Math.min(1f, (float) maxSize / Math.max(width, height));
            targetWidth = Math.max(1, Math.round(width * scale));
            targetHeight = Math.max(1, Math.round(height * scale));
        } else {
            targetWidth = Math.min(width, maxSize);
            targetHeight = Math.min(height, maxSize);
        }
        Bitmap scaled = bitmap;
        if (targetWidth != width || targetHeight != height) {
            scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
            bitmap.recycle();
        }
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(dst)) {
            return scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } finally {
            scaled.recycle();
        }
    }
}
