/*
 * Draws a circular progress ring: a full background circle with a rounded-cap arc on top that
 * starts at twelve o'clock and grows toward a target percentage. The two-argument constructor
 * reads color and radius attributes, and initPaint builds the two stroke paints from them.
 * onMeasure sizes the view and computes the arc bounds that onDraw needs, and setTargetPercent
 * starts the animation. The animation drives itself: each onDraw advances one percent and
 * schedules another redraw until the target is reached.
 */
package cn.com.brirerel.mooc.studyplan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.brirerel.mooc.R;

public class PercentageRing extends View {

    private Paint progressPaint;
    private Paint backgroundPaint;
    private int progressColor;
    private int backgroundColor;
    private float startAngle;
    /**
     * Sweep of the progress arc in degrees, at 3.6 degrees per percent, so 100 percent sweeps the
     * full 360.
     */
    private float progressAngle;
    private int radius;
    private int centerX;
    private int centerY;
    RectF bounds = new RectF();
    private RectF arcBounds;
    private float targetPercent;
    /**
     * Counts up in steps of one toward targetPercent and never counts back down, so a lower new
     * target leaves the arc where it is.
     */
    private float animatedPercent;

    public PercentageRing(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context
                .obtainStyledAttributes(attrs, R.styleable.PercentageRing);
        // Attributes are read by index within the styleable: 0 is the radius in dp, 1 the progress
        // color and 2 the background color; the literal defaults apply when an attribute is unset.
        progressColor = typedArray.getColor(1, 0xff6950a1);
        backgroundColor = typedArray.getColor(2, 0x99636864);
        // Radius is kept in pixels; for example the default 50 dp at density 2.0 gives 100 px.
        radius = dpToPx(typedArray.getInt(0, 50));
        typedArray.recycle();

        initPaint(context);
    }

    public PercentageRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public PercentageRing(Context context) {
        super(context);
        initPaint(context);
    }

    private int measureSize(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = size;
        // Under EXACTLY the parent's size is used as is; otherwise the diameter plus a 7.5% margin
        // is used, e.g. radius 100 gives 215 px, clamped to the offered size under AT_MOST.
        if (mode != MeasureSpec.EXACTLY) {
            // ring diameter plus room for the stroke
            result = (int) (1.075 * radius * 2.0);
            if (mode == MeasureSpec.AT_MOST) {
                result = Math.min(result, size);
            }
        }
        return result;
    }

    private void initPaint(Context context) {
        // drawArc measures angles clockwise from three o'clock, so -90 starts the arc at the top.
        startAngle = -90;
        progressAngle = 0;
        animatedPercent = 0;

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width is 7.5% of the radius, e.g. 7.5 px for a 100 px radius.
        progressPaint.setStrokeWidth((float)(radius*0.075));

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth((float)(radius*0.075));
    }

    private int dpToPx(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background circle is drawn first so the progress arc paints over it.
        canvas.drawArc(arcBounds, startAngle, 360, false, backgroundPaint);
        canvas.drawArc(arcBounds, startAngle, progressAngle, false, progressPaint);

        // Each frame adds one percent and 3.6 degrees, then posts another frame 10 ms later; a
        // target of 40 takes 40 frames and ends at 144 degrees.
        if (animatedPercent < this.targetPercent) {
            animatedPercent += 1f;
            progressAngle += (3.6);
            postInvalidateDelayed(10);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(widthMeasureSpec),
                measureSize(widthMeasureSpec));

        // arcBounds is only set here, so onDraw depends on a measure pass having run first.
        centerX = getMeasuredWidth() / 2;
        centerY = getMeasuredHeight() / 2;
        // When the ring is wider than half the width, the radius is shrunk to 92.5% of the half
        // width: a 150 px width gives centerX 75 and radius (int) 69.375 = 69, with a progress
        // stroke of about 5.2 px.
        if (radius > centerX) {
            radius = centerX;
            radius = (int) (centerX - radius * 0.075);
            progressPaint.setStrokeWidth((float)(radius*0.075));
        }
        // The bounds form a square centered in the view, and arcBounds refers to this same RectF.
        bounds.left = centerX - radius;
        bounds.top = centerY - radius;
        bounds.right = centerX + radius;
        bounds.bottom = centerY + radius;
        arcBounds = bounds;
    }

    /**
     * invalidate triggers onDraw, which starts the one-percent stepping loop; values from 0 to 100
     * map onto the full circle.
     */
    public void setTargetPercent(int percent) {
        this.targetPercent = percent;
        invalidate();
    }
}
