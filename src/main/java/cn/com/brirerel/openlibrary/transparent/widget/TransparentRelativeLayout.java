package cn.com.brirerel.openlibrary.transparent.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.com.brirerel.openlibrary.transparent.TransparentListener;

/**
 * A bar whose background colour fades in as the content below it scrolls: transparent at
 * offset 0, opaque from the maximum offset on.
 */
public class TransparentRelativeLayout extends RelativeLayout {
    private int color = Color.WHITE;
    private float maxOffset = 1f;
    private float progress = -1f;
    private TransparentListener transparentListener;

    public TransparentRelativeLayout(Context context) {
        super(context);
    }

    public TransparentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransparentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The colour the background reaches when fully opaque. */
    public void setColorToBackGround(int color) {
        this.color = color;
        applyProgress(Math.max(progress, 0f));
    }

    /** The scroll offset, in pixels, at which the background is fully opaque. */
    public void setMaxOffset(float maxOffset) {
        this.maxOffset = maxOffset > 0 ? maxOffset : 1f;
    }

    public void setTransparentListener(TransparentListener transparentListener) {
        this.transparentListener = transparentListener;
    }

    /** The content's scroll offset changed. */
    public void updateOffset(int offset) {
        float newProgress = Math.max(0f, Math.min(1f, offset / maxOffset));
        if (newProgress == progress) {
            return;
        }
        applyProgress(newProgress);
        if (transparentListener != null) {
            if (newProgress == 0f) {
                transparentListener.onFadeOut(newProgress);
            } else if (newProgress == 1f) {
                transparentListener.onFadeIn(newProgress);
            }
            transparentListener.onScrollProgress(newProgress);
        }
    }

    private void applyProgress(float newProgress) {
        progress = newProgress;
        int alpha = Math.round(Color.alpha(color) * newProgress);
        setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
    }
}
