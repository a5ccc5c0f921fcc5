package cn.com.brirerel.mooc.reader.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

/**
 * Simple layout that places each child at the x/y position of its layout params.
 */

@RemoteViews.RemoteView
public class DragLayout extends ViewGroup {
	public DragLayout(Context context) {
		super(context);
	}
	
	@SuppressWarnings("unused")
	public DragLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressWarnings("unused")
	public DragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
	    // Only DragLayoutParams pass; others are converted first, which keeps the casts in
	    // onLayout and onMeasure valid.
	    return lp instanceof DragLayoutParams;
	}
	
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
	    // Children added without params wrap their content at (0,0).
	    return new DragLayoutParams(LayoutParams.WRAP_CONTENT,
	            LayoutParams.WRAP_CONTENT, 0, 0);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
	    // XML supplies only width and height; x and y stay 0.
	    return new DragLayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
	    // Conversion keeps width and height but places the child at (0,0).
	    return new DragLayoutParams(p);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	    final int count = getChildCount();
	    final int parentLeft = getPaddingLeft();
	    final int parentTop = getPaddingTop();
	
	    for (int i = 0; i < count; i++) {
	        final View child = getChildAt(i);
	        // GONE children are skipped here and in onMeasure, so they take no space.
	        if (child.getVisibility() != GONE) {
	
	            final DragLayoutParams lp =
	                    (DragLayoutParams) child.getLayoutParams();
	
	            // Margins are absolute positions from the padded edge, so children may overlap.
	            // Padding 8 with leftMargin 100 gives left 108.
	            final int childLeft = parentLeft + lp.leftMargin;
	            final int childTop = parentTop + lp.topMargin;
	            child.layout(childLeft, childTop,
	                    childLeft + child.getMeasuredWidth(),
	                    childTop + child.getMeasuredHeight());
	        }
	    }
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    int maxWidth = 0;
	    int maxHeight = 0;
	    final int count = getChildCount();
	
	    // Find rightmost and bottom-most child
	    measureChildren(widthMeasureSpec, heightMeasureSpec);
	    for (int i = 0; i < count; i++) {
	        View child = getChildAt(i);
	        if (child.getVisibility() != GONE) {
	            int childRight;
	            int childBottom;
	
	            DragLayoutParams lp = (DragLayoutParams) child.getLayoutParams();
	
	            // Size grows to the farthest right and bottom edge. A child at x 100, width 50 and
	            // one at x 20, width 200 give maxWidth 220.
	            childRight = lp.leftMargin + child.getMeasuredWidth();
	            childBottom = lp.topMargin + child.getMeasuredHeight();
	
	            maxWidth = Math.max(maxWidth, childRight);
	            maxHeight = Math.max(maxHeight, childBottom);
	        }
	    }

	    // Account for padding too
	    maxWidth += getPaddingLeft() + getPaddingRight();
	    maxHeight += getPaddingTop() + getPaddingBottom();

	    // Check against our minimum height and width
	    maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
	    maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
	
	    // resolveSize lets an EXACTLY spec win and caps the content size under AT_MOST.
	    setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
	            resolveSize(maxHeight, heightMeasureSpec));
	}

	/**
	 * Per-child layout information associated with DragLayout.
	 */
	public static class DragLayoutParams extends ViewGroup.LayoutParams {
	    /**
	     * The horizontal, or X, location of the child within the view group.
	     */
	    public int leftMargin;
	    /**
	     * The vertical, or Y, location of the child within the view group.
	     */
	    public int topMargin;
	
	    /**
	     * Creates a new set of layout parameters with the specified values.
	     *
	     * @param width Width of the child
	     * @param height Height of the child
	     * @param x X coordinate of the child
	     * @param y Y coordinate of the child
	     */
	    public DragLayoutParams(int width, int height, int x, int y) {
	        super(width, height);
	        // Holds the child's position rather than a margin; DragLayer.onDrop writes the drop
	        // point here.
	        leftMargin = x;
	        topMargin = y;
	    }
	
	    public DragLayoutParams(Context c, AttributeSet attrs) {
	        super(c, attrs);
	    }
	
	    public DragLayoutParams(ViewGroup.LayoutParams source) {
	        super(source);
	    }
	}
}
