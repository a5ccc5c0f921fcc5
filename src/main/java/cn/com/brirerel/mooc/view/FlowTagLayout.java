/*
 * Measures children against the available content width and closes a row whenever the next child's
 * width plus margins would overflow it. onLayout then places the children with the same rule, so
 * the rows match the measured height. Every added child gets one shared click listener, which
 * applies the checked mode to the children's selected state and then passes the tapped view and
 * its index to the TagClickListener. The layout-params overrides give every child
 * MarginLayoutParams, which both passes cast to.
 */
package cn.com.brirerel.mooc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new row when a child no longer fits. A tap on
 * a child is reported to the TagClickListener with the child's index; in the checked modes the
 * tapped child (single) or each tapped child in turn (multiple) is marked selected.
 */
public class FlowTagLayout extends ViewGroup {

    public static final int FLOW_TAG_CHECKED_NONE = 0;
    public static final int FLOW_TAG_CHECKED_SINGLE = 1;
    public static final int FLOW_TAG_CHECKED_MULTI = 2;

    /**
     * Holds one of the three FLOW_TAG_CHECKED constants. Any other value acts like NONE, since the
     * click handler only tests for SINGLE and MULTI.
     */
    private int tagCheckedMode = FLOW_TAG_CHECKED_NONE;
    private TagClickListener tagClickListener;

    public FlowTagLayout(Context context) {
        super(context);
        listenToChildren();
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        listenToChildren();
    }

    public void setTagCheckedMode(int mode) {
        this.tagCheckedMode = mode;
    }

    public void setOnTagClickListener(TagClickListener listener) {
        this.tagClickListener = listener;
    }

    private void listenToChildren() {
        // Children added later, including those inflated from XML after the constructor, get the
        // shared listener here. It replaces any click listener the child already had.
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                child.setOnClickListener(tagClick);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    private final OnClickListener tagClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = indexOfChild(v);
            if (tagCheckedMode == FLOW_TAG_CHECKED_SINGLE) {
                // Single mode selects the tapped child and clears all the others; tapping the
                // child that is already selected leaves it selected.
                for (int i = 0; i < getChildCount(); i++) {
                    getChildAt(i).setSelected(i == position);
                }
            } else if (tagCheckedMode == FLOW_TAG_CHECKED_MULTI) {
                v.setSelected(!v.isSelected());
            }
            // Called after the selected state has changed, so the listener can read the new state
            // from view.isSelected().
            if (tagClickListener != null) {
                tagClickListener.onTagClick(FlowTagLayout.this, v, position);
            }
        }
    };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The content width a row may fill. With an UNSPECIFIED width there is no limit, and every
        // child stays on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // For example, with a maxWidth of 300 and children 120, 120 and 100 wide, the third
            // child would make 340, so the first row closes at 240 and the third child starts a
            // second row. The lineWidth > 0 test keeps a child wider than maxWidth on its own row
            // instead of leaving an empty row before it.
            if (lineWidth > 0 && lineWidth + childWidth > maxWidth) {
                usedWidth = Math.max(usedWidth, lineWidth);
                totalHeight += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        usedWidth = Math.max(usedWidth, lineWidth);
        totalHeight += lineHeight;

        // Only an EXACTLY width is taken as given; otherwise the width is the widest row plus
        // padding. The height goes through resolveSize, so an AT_MOST height caps it.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedWidth + getPaddingLeft() + getPaddingRight();
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Uses the same wrap rule as onMeasure, with left > paddingLeft standing in for
            // lineWidth > 0. If the two rules differed, children would fall outside the measured
            // height.
            if (left > getPaddingLeft() && left + childWidth > maxRight) {
                left = getPaddingLeft();
                top += lineHeight;
                lineHeight = 0;
            }
            int childLeft = left + lp.leftMargin;
            int childTop = top + lp.topMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
            left += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
