package cn.com.brirerel.mooc.curriculumsort;

/**
 * 条目移动监听
 */

public interface OnItemMoveListener
{
    /**
     * item 移动
     * @param fromPosition
     * @param toPosition
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * item 滑动
     * @param position 滑动方向
     */
    void onItemSwiped(int position);

    /**
     * Drag finished, apply changes
     */
    void onDragFinished();
}
