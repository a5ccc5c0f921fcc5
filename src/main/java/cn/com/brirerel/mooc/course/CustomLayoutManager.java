/*
 * A vertical LinearLayoutManager whose smooth scroll uses a fixed time per inch, with the
 * direction worked out by the base manager.
 */
package cn.com.brirerel.mooc.course;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * 交通云教育-RecyclerView自定义布局管理器
 */
public class CustomLayoutManager extends LinearLayoutManager {
    private Context context;

    public CustomLayoutManager(Context context) {
        super(context);

        // The context is kept because each smooth scroll builds a new LinearSmoothScroller from
        // it.
        this.context = context;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(context) {
            // The speed is 50 ms per inch of travel, whatever the screen density.
            private static final float MILLISECONDS_PER_INCH = 50f;//设置滚动速度

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // The result is milliseconds per pixel: at 160 dpi 50/160 = 0.3125 ms, and at 480
                // dpi about 0.104 ms, so each physical inch takes the same time.
                return MILLISECONDS_PER_INCH / (float) displayMetrics.densityDpi;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The scroll direction comes from the outer manager's own computation.
                return CustomLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        };

        //设置目标位置
        scroller.setTargetPosition(position);

        //启动平滑滚动
        startSmoothScroll(scroller);
    }
}
