/*
 * Contract for views that take part in a drag: enter, over and leave notices while moving, then
 * canAcceptDrop and onDrop on release.
 */
package cn.com.brirerel.mooc.reader.drag;

import android.graphics.Rect;

public interface DropTarget {

	public abstract void onDrop(DropListener source, int x, int y, int xOffset, int yOffset, DragView dragView,	Object dragInfo);

	public abstract void onDragEnter(DropListener source, int x, int y, int xOffset, int yOffset, DragView dragView,	Object dragInfo);

	public abstract void onDragOver(DropListener source, int x, int y, int xOffset, int yOffset, DragView dragView,	Object dragInfo);

	public abstract void onDragLeave(DropListener source, int x, int y, int xOffset, int yOffset, DragView dragView,	Object dragInfo);

	public abstract boolean canAcceptDrop(DropListener source, int x, int y, int xOffset, int yOffset, DragView dragView,Object dragInfo);

	/**
	 * These geometry methods let DragController map a target's hit rect into screen coordinates;
	 * DragLayer gets them from View.
	 */
	public abstract void getHitRect(Rect outRect);

	// 坐标x
	public abstract int getLeft();

	// 坐标y
	public abstract int getTop();

	public abstract void getLocationOnScreen(int[] loc);

}
