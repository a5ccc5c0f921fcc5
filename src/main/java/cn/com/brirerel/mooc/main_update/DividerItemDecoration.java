/*
 * Draws a solid divider after each visible child of a RecyclerView: below each item in a vertical
 * list, or to its right in a horizontal one. getItemOffsets reserves the same amount of space, so
 * onDraw paints into that gap instead of over the next item. The constructor rejects any other
 * orientation, converts the 2dp size to pixels and sets the paint color from the divider color
 * resource.
 */
package cn.com.brirerel.mooc.main_update;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import cn.com.brirerel.mooc.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    // 列表的方向：LinearLayoutManager.VERTICAL或LinearLayoutManager.HORIZONTAL
    private int orientation = LinearLayoutManager.VERTICAL;

    private int dividerSize = 2;
    private Paint dividerPaint;

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请传入正确的参数");
        }
        //格式化分割线值
        dividerSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerSize, context.getResources().getDisplayMetrics()));
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(context.getResources().getColor(R.color.colorDivider));
        dividerPaint.setStyle(Paint.Style.FILL);
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        // The divider spans the parent's width minus its left and right padding.
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = ((RecyclerView.LayoutParams) view.getLayoutParams());
            // The divider starts just below the child's bottom margin, inside the space
            // getItemOffsets reserved.
            int childTop = view.getBottom() + layoutParams.bottomMargin;
            c.drawRect(left, childTop, right, childTop + dividerSize, dividerPaint);
        }

    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        int childCount = parent.getChildCount();
        int left;
        int right;

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            left = child.getRight() + params.rightMargin;
            right = left + dividerSize;
            c.drawRect(left, top, right, bottom, dividerPaint);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // The space is reserved after every item, including the last one.
            outRect.set(0, 0, 0, dividerSize);
        } else {
            outRect.set(0, 0, dividerSize, 0);
        }
    }
}
