/*
 * Serves as both the container the DragController feeds touch and key events into and a drop
 * target that accepts every drop, moving the dragged child to the drop point. Touch interception,
 * touch handling, key dispatch and unhandled moves are all delegated to the controller, so
 * setDragController must be called before any event arrives.
 */
package cn.com.brirerel.mooc.reader.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class DragLayer extends DragLayout implements DropListener, DropTarget {

	private DragController dragController;
	
	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDropResult(View dropTarget, boolean success) {
	}

	@Override
	public void onDrop(DropListener source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		// dragInfo must be a child View of this layer; its new top-left is the drop point minus
		// the grab offset, so a drop at 300,400 with offset 20,30 places it at 280,370 at its
		// current size.
		View view = (View) dragInfo;
		int width = view.getWidth();
		int height = view.getHeight();
		updateViewLayout(view, new DragLayoutParams(width, height, x
				- xOffset, y - yOffset));
	}

	@Override
	public void onDragEnter(DropListener source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragOver(DropListener source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public void onDragLeave(DropListener source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return dragController.handleKeyEvent(event)
				|| super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchUnhandledMove(View focused, int direction) {
		return dragController.dispatchUnhandledMove(focused, direction);
	}

	@Override
	public boolean canAcceptDrop(DropListener source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return dragController.onInterceptTouch(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return dragController.onTouch(ev);
	}

	/**
	 * Sets the drag controller.
	 */
	public void setDragController(DragController dragController) {
		this.dragController = dragController;
	}

}
