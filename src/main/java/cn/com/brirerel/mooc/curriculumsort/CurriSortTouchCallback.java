/*
 * Connects an ItemTouchHelper to an OnItemMoveListener. It allows drag directions according to the
 * layout manager and forwards each move, swipe and drag end to the listener. onMove always returns
 * true, so the helper treats every move as done. With a null listener the forwarding is skipped,
 * but moves are still accepted.
 */
package cn.com.brirerel.mooc.curriculumsort;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 移动监听回调
 */

public class CurriSortTouchCallback extends ItemTouchHelper.Callback {
    /**
     * May be null. Every forwarding call checks it first.
     */
    private OnItemMoveListener listener;

    public CurriSortTouchCallback(OnItemMoveListener listener)
    {
        this.listener = listener;
    }

    /**
     * Grid layouts allow dragging in all four directions. Linear and any other layout allow only
     * up and down. No swipe direction is allowed.
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager instanceof GridLayoutManager)
        {
            // GridLayoutManager is a subclass of LinearLayoutManager, so this check must come
            // before the linear one or grids would get only vertical dragging.
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        else if(layoutManager instanceof LinearLayoutManager)
        {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        else
        {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Positions are read when the move happens, so they already reflect the swaps made earlier
        // in the same drag.
        int sourcePos = source.getAdapterPosition();
        int targetPos = target.getAdapterPosition();

        if(listener != null)
        {
            listener.onItemMove(sourcePos, targetPos);
        }
        // Returning true lets the helper continue the drag from the target position.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if(listener != null)
        {
            // Passes the swipe direction, not a position. With swipe flags of 0 the helper does
            // not swipe rows.
            listener.onItemSwiped(direction);
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder )
    {
        // The base call resets the dragged view first. The listener is told afterwards so it can
        // rebind the rows.
        super.clearView(recyclerView, viewHolder);
        if(listener != null)
        {
            listener.onDragFinished();
        }
    }

}
