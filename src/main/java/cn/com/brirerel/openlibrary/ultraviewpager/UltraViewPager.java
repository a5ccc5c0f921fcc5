/*
 * Wraps a ViewPager, built in code and filling this layout, and can draw a row or column of page
 * dots over it. Automatic paging is one Runnable on a main-looper Handler: each run turns one page
 * and posts itself again. scheduleAutoScroll, called from setAutoScroll, attach, and the end of
 * each touch, replaces any pending run, while a touch down and a detach only remove it. Every
 * touch goes first through a gesture detector, so a tap reaches the click listener while swipes
 * still reach the pager. The indicator reads the pager's adapter count and current item each time
 * it draws, and page selection and setAdapter make it redraw.
 */
package cn.com.brirerel.openlibrary.ultraviewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A ViewPager with a page indicator, automatic paging that wraps from the last page to the
 * first, a fixed width-to-height ratio and a tap listener. initIndicator() creates the indicator
 * and returns it, Indicator.build() shows it.
 */
public class UltraViewPager extends RelativeLayout {

    /** Orientation of the indicator's dots. */
    public enum Orientation {
        HORIZONTAL, VERTICAL
    }

    /** Scroll direction of the pages. */
    public enum ScrollMode {
        HORIZONTAL
    }

    private final ViewPager viewPager;
    /**
     * All paging runs on the UI thread through this Handler, and autoScrollTask is the only thing
     * posted to it, so removeCallbacks(autoScrollTask) cancels every pending page turn.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector tapDetector;
    private Indicator indicator;
    /**
     * False until setInfiniteLoop(true): auto paging then stops on the last page.
     */
    private boolean infiniteLoop;
    /**
     * Zero until setAutoScroll gets a positive value, so nothing is posted before that.
     */
    private int autoScrollInterval;
    /**
     * Zero leaves the height to the layout; onMeasure acts only on a positive ratio.
     */
    private float ratio;
    private OnClickListener clickListener;

    /**
     * Turns one page and posts itself again. Reaching the end without infiniteLoop returns before
     * rescheduling, so paging rests on the last page until a touch ends, the view is attached
     * again or setAutoScroll runs.
     */
    private final Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            int count = getCount();
            if (count > 1) {
                int next = viewPager.getCurrentItem() + 1;
                // For example, with 3 pages and current item 2, next is 3, which is not a valid
                // index: the run either wraps to 0 or stops.
                if (next >= count) {
                    if (!infiniteLoop) {
                        return;
                    }
                    next = 0;
                }
                // Ordinary turns animate; the wrap back to page 0 jumps without animation, so it
                // does not scroll back across every page.
                viewPager.setCurrentItem(next, next != 0);
            }
            // This is also reached when there are 0 or 1 pages, so the task keeps polling and
            // paging starts by itself once an adapter with two or more pages is set.
            scheduleAutoScroll();
        }
    };

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // The pager is created here in code and has no id from a layout file, so it is given a
        // unique one.
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Lets the focused dot move to the new page.
                if (indicator != null) {
                    indicator.invalidate();
                }
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Fires for any single tap, even one a child view also handles, since the detector
                // sees each event before it is dispatched.
                if (clickListener != null) {
                    clickListener.onClick(UltraViewPager.this);
                }
                // Returning false keeps the tap from being treated as consumed; dispatchTouchEvent
                // passes the event on in any case.
                return false;
            }
        });
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        // The dot count may have changed with the new adapter.
        if (indicator != null) {
            indicator.invalidate();
        }
    }

    public PagerAdapter getAdapter() {
        return viewPager.getAdapter();
    }

    /** The pager inside, which shows the pages. */
    public ViewPager getViewPager() {
        return viewPager;
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    /** The indicator, or null before initIndicator() created it. */
    public Indicator getIndicator() {
        return indicator;
    }

    /** Creates the indicator (once) and returns it. */
    public Indicator initIndicator() {
        // Repeated calls return the same Indicator, so options set through earlier calls are kept.
        if (indicator == null) {
            indicator = new Indicator(getContext());
        }
        return indicator;
    }

    /** After the last page comes the first again. */
    public void setInfiniteLoop(boolean infiniteLoop) {
        this.infiniteLoop = infiniteLoop;
    }

    /** Turns to the next page every intervalMillis; 0 stops it. */
    public void setAutoScroll(int intervalMillis) {
        // Any pending run is replaced, so changing the interval takes effect at once and calls do
        // not stack.
        autoScrollInterval = intervalMillis;
        scheduleAutoScroll();
    }

    /** Height = width / ratio; 0 keeps the layout's height. */
    public void setRatio(float ratio) {
        // The new height only takes effect on the next measure pass, so a layout is requested.
        this.ratio = ratio;
        requestLayout();
    }

    public void setScrollMode(ScrollMode mode) {
    }

    /** Called when a page is tapped. */
    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private int getCount() {
        // Without an adapter there are 0 pages, which stops both paging and dot drawing.
        return viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    private void scheduleAutoScroll() {
        handler.removeCallbacks(autoScrollTask);
        // A zero or negative interval posts nothing. While detached, nothing is posted either, and
        // onAttachedToWindow calls this again.
        if (autoScrollInterval > 0 && isAttachedToWindow()) {
            handler.postDelayed(autoScrollTask, autoScrollInterval);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending run stops page turns while the view is off screen and leaves no
        // task on the main looper.
        handler.removeCallbacks(autoScrollTask);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each event is fed to the detector before the children see it, so taps are noticed
        // whatever the pager does with the event.
        tapDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A finger on the pager cancels the pending turn, so the page does not move under a
            // drag.
            handler.removeCallbacks(autoScrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A lifted or cancelled gesture restarts the full interval from now.
            scheduleAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width carries no usable size, so the ratio is skipped then.
        if (ratio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            // For example, an exact width of 1080 with ratio 2 gives an exact height of 540. The
            // cast truncates, so width 1000 with ratio 3 gives 333.
            int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / ratio);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Dots for the pages: setNormalResId(res) draws the other pages, setFocusResId(res) the current
     * one; without pictures, grey and white dots. setOrientation(Orientation) sets the orientation,
     * setGravity(int) the Gravity in the pager.
     */
    public class Indicator extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float density;
        private Orientation orientation = Orientation.HORIZONTAL;
        private int gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        private Bitmap focusBitmap;
        private Bitmap normalBitmap;

        /**
         * Package-private, so code outside this package gets an Indicator only through
         * initIndicator.
         */
        Indicator(Context context) {
            super(context);
            density = context.getResources().getDisplayMetrics().density;
        }

        public Indicator setOrientation(Orientation orientation) {
            this.orientation = orientation;
            // Once added, the view takes new params, because thickness lies across the height in
            // horizontal orientation and across the width in vertical.
            if (getParent() != null) {
                setLayoutParams(createLayoutParams());
            }
            invalidate();
            return this;
        }

        public Indicator setGravity(int gravity) {
            this.gravity = gravity;
            if (getParent() != null) {
                setLayoutParams(createLayoutParams());
            }
            return this;
        }

        /** The current page's dot picture. */
        public Indicator setFocusResId(int focusResId) {
            // The picture is decoded once here and scaled into each dot's square on every draw.
            focusBitmap = BitmapFactory.decodeResource(getResources(), focusResId);
            invalidate();
            return this;
        }

        /** The other pages' dot picture. */
        public Indicator setNormalResId(int normalResId) {
            normalBitmap = BitmapFactory.decodeResource(getResources(), normalResId);
            invalidate();
            return this;
        }

        /** Shows the indicator over the pages. */
        public void build() {
            // Only the first call adds the view. It is added after the pager, so it draws on top
            // of it.
            if (getParent() == null) {
                UltraViewPager.this.addView(this, createLayoutParams());
            }
        }

        private LayoutParams createLayoutParams() {
            // With density 2, the strip is 32 px thick and, with bottomMargin, sits 16 px from the
            // bottom edge.
            int thickness = (int) (16 * density);
            LayoutParams params = orientation == Orientation.HORIZONTAL
                    ? new LayoutParams(LayoutParams.MATCH_PARENT, thickness)
                    : new LayoutParams(thickness, LayoutParams.MATCH_PARENT);
            int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            // Only TOP aligns to the top; any other vertical gravity, including none, aligns to
            // the bottom. The horizontal part of gravity is applied in onDraw, not here.
            params.addRule(vertical == Gravity.TOP ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
            params.bottomMargin = (int) (8 * density);
            return params;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = getCount();
            // A single page or an empty pager shows no dots.
            if (count <= 1) {
                return;
            }
            float dot = 8 * density;
            float step = 14 * density;
            boolean horizontal = orientation == Orientation.HORIZONTAL;
            // Dots are 8 dp wide with a 14 dp pitch, a 6 dp gap. With density 1 and 3 pages, the
            // row is 2 * 14 + 8 = 36 px.
            float length = (count - 1) * step + dot;
            float along = horizontal ? getWidth() : getHeight();
            float across = horizontal ? getHeight() : getWidth();
            // The horizontal part of gravity places the row along the strip in both orientations;
            // in vertical orientation, LEFT puts the dots at the top of the strip.
            int horizontalGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            float start;
            if (horizontalGravity == Gravity.LEFT) {
                start = 0;
            } else if (horizontalGravity == Gravity.RIGHT) {
                start = along - length;
            } else {
                // Centred by default: for a 300 px wide strip and a 36 px row, start is 132, so
                // the dots sit at 132, 146 and 160.
                start = (along - length) / 2f;
            }
            int current = viewPager.getCurrentItem();
            for (int i = 0; i < count; i++) {
                float main = start + i * step;
                // The dot is centred across the strip's thickness.
                float x = horizontal ? main : (across - dot) / 2f;
                float y = horizontal ? (across - dot) / 2f : main;
                // A picture is used when one was set for that dot's state. Otherwise, a white
                // circle marks the current page and light grey circles mark the others.
                Bitmap bitmap = i == current ? focusBitmap : normalBitmap;
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, new RectF(x, y, x + dot, y + dot), paint);
                } else {
                    paint.setColor(i == current ? Color.WHITE : Color.LTGRAY);
                    canvas.drawCircle(x + dot / 2f, y + dot / 2f, dot / 2f, paint);
                }
            }
        }
    }
}
