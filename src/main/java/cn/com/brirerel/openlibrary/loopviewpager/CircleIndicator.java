/*
 * Draws one dot per page of an attached ViewPager, centered in the view, with the current page's
 * dot in opaque white. setViewPager registers this view as the pager's page-change listener and
 * copies the current item. After that, only onPageSelected moves the filled dot. Each change calls
 * invalidate, so onDraw repaints using the adapter's count.
 */
package cn.com.brirerel.openlibrary.loopviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current page's dot filled white and the
 * others half transparent.
 */
public class CircleIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float spacing;
    private ViewPager viewPager;
    private int current;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The radius is 4 dp and the spacing between dot centers is 12 dp, both converted to
        // pixels once; at density 2 that gives 8 px and 24 px.
        radius = 4 * density;
        spacing = 12 * density;
        normalPaint.setColor(Color.argb(128, 255, 255, 255));
        selectedPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null) {
            // Unhooks the old pager so it no longer moves this indicator's dot after a switch.
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        current = viewPager.getCurrentItem();
        invalidate();
    }

    /** The number of pages of the pager, 0 without one. */
    public int getCount() {
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    /** The page whose dot is filled. */
    public int getCurrent() {
        return current;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float totalWidth = (count - 1) * spacing;
        // Centers the row. With 3 dots at 24 px spacing, the first and last centers are 48 px
        // apart. In a 200 px wide view the first dot sits at 76 px and the last at 124 px.
        float x = (getWidth() - totalWidth) / 2f;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * spacing, y, radius, i == current ? selectedPaint : normalPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
