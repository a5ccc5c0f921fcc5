/*
 * Blurs a bitmap by drawing it into a target scaled down by the sampling factor and then blurring
 * that smaller copy with the given radius. The target comes from bitmapPool, or is newly created
 * when the pool call returns null. The blurred result is wrapped with the same pool before being
 * returned.
 */
package app.image.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import app.image.blur.algorithm.RenderScriptBlur;
import app.image.blur.algorithm.StackBlur;

import com.b.a.d.b.a.c;
import com.b.a.d.b.k;
import com.b.a.d.g;
import com.b.a.g_2;

public class BlurTransformation
        implements g<Bitmap> {
    private static int DEFAULT_RADIUS = 25;
    private static int DEFAULT_SAMPLING = 1;
    private Context appContext;

    private c bitmapPool;

    private int radius;

    private int sampling;

    public BlurTransformation(Context context, int radius, int sampling) {
        this(context, g_2.a(context).a(), radius, sampling);
    }

    public BlurTransformation(Context context, c bitmapPool, int radius, int sampling) {
        // Keeps the application-wide context, so an instance held across requests does not pin the
        // caller's Activity.
        this.appContext = context.getApplicationContext();
        this.bitmapPool = bitmapPool;
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    public k<Bitmap> a(k<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.b();
        int width = source.getWidth();
        int height = source.getHeight();
        // Integer division truncates: a 401x300 source with sampling 4 gives a 100x75 target and
        // drops the last partial column. Sampling 0 throws ArithmeticException here.
        int scaledWidth = width / this.sampling;
        int scaledHeight = height / this.sampling;
        Bitmap bitmap = this.bitmapPool.a(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling lets the full-size source, drawn at the origin, fill
        // the smaller bitmap exactly; for example, 400 px at scale 0.25 covers 100 px.
        canvas.scale(1.0F / this.sampling, 1.0F / this.sampling);
        Paint paint = new Paint();
        // Bilinear filtering smooths the downscale instead of sampling single pixels.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0.0F, 0.0F, paint);
        Bitmap blurred;
        // RenderScript blur from API 18 on, software blur otherwise or when RenderScript fails
        if (Build.VERSION.SDK_INT >= 18) {
            try {
                blurred = RenderScriptBlur.blur(this.appContext, bitmap, this.radius);
            } catch (RSRuntimeException e) {
                blurred = StackBlur.blur(bitmap, this.radius, true);
            }
        } else {
            blurred = StackBlur.blur(bitmap, this.radius, true);
        }
        return com.b.a.d.d.a.c.a(blurred, this.bitmapPool);
    }

    @Override
    public String a() {
        // Built only from radius and sampling, so instances with equal settings return equal
        // strings.
        return "BlurTransformation(radius=" + this.radius + ", sampling=" + this.sampling + ")";
    }
}
