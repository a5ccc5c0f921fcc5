/*
 * Runs a drag gesture for a drag layer: the layer forwards intercepted and ordinary touch events,
 * and the controller clamps raw screen coordinates, moves the floating DragView, and tracks which
 * registered DropTarget lies under the finger. While moving it sends enter, over and leave
 * notices. On release it drops onto the target found there and reports the outcome through
 * DropListener, then finishDrag restores the source view and removes the DragView. The dragging
 * flag gates this: onInterceptTouch returns it, and onTouch ignores events while it is false.
 */
package cn.com.brirerel.mooc.reader.drag;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;

public class DragController {
	
	private boolean dragging;    // 是否正在拖曳
	private float startX,startY; //拖动开始位置
	private float offsetX, offsetY; //拖动View所在位置与拖动开始位置的偏移
	
	private DragView dragView; //拖动影像
	private View dragSource;   //拖动的源View
	private Object dragData;   //拖动数据
	
	/**
	 * Scratch rectangle that findTarget overwrites on every call.
	 */
	private Rect hitRect; 
	private int []location; //存放拖动View的触摸坐标
	
    /**
     * Target under the finger at the previous move; compared by identity to choose between
     * onDragOver and onDragEnter.
     */
    private DropTarget currentTarget;
	private ArrayList<DropTarget> targets;
	
	private Context context;
	private DisplayMetrics metrics; //获取屏幕分辨率，以便拖动可移动到全屏任意位置
	private DropListener dropListener; //拖动到达目标后的回调
	
	private DragCallback dragCallback; //自定义回调
	
	private View parentLayer;
	
	/**
	 * Keeps a coordinate inside [min, max - 1]; with max 1080, x 1080 becomes 1079 and x -5
	 * becomes 0.
	 */
	private static int clamp(int x, int min, int max){
		if(x < min) return min;
		if(x >= max) return max -1;
		
		return x;
	}

    /**
     * 查找拖动目标View(支持多个)
     * @param x 当前坐标x
     * @param y 当前坐标y
     * @param loc 存放目标的屏幕坐标，命中后为触摸点相对目标的坐标
     */
    private DropTarget findTarget(int x, int y, int[] loc) {
        final Rect r = hitRect;
        final ArrayList<DropTarget> targets = this.targets;
        // Scans from the last registered target to the first, so a later-added target wins where
        // targets overlap.
        for (int i = targets.size() - 1; i >= 0; i--) {
            final DropTarget target = targets.get(i);
            target.getHitRect(r);
            target.getLocationOnScreen(loc);
            // The hit rect is in parent coordinates; shifting it by screen position minus left/top
            // puts it in screen space to compare with raw touches. With left 100 and screen x 300,
            // it moves right by 200.
            r.offset(loc[0] - target.getLeft(), loc[1] - target.getTop());
            if (r.contains(x, y)) {
                loc[0] = x - loc[0];
                loc[1] = y - loc[1];
                return target;
            }
        }
        // On a miss, loc still holds the screen position of the first registered target, the last
        // one checked.
        return null;
    }
	
	/**
	 * 完成拖动
	 * @param x 完成时坐标x
	 * @param y 完成时坐标y
	 * @return 是否找到拖动目标
	 */
	private boolean performDrop(float x, float y) {
		
        final int[] loc = location;
        final DropTarget target = findTarget((int) x, (int) y, loc);
        
        if(target != null){
        	
        	// The target gets onDragLeave first, then canAcceptDrop decides between onDrop and a
        	// failed result; either way a target was found.
        	target.onDragLeave(dropListener, loc[0], loc[1], (int)(offsetX), (int)(offsetY), dragView, dragData);
        	if (target.canAcceptDrop(dropListener, loc[0], loc[1], (int) offsetX, (int) offsetY, dragView, dragData)) {
        		target.onDrop(dropListener, loc[0], loc[1], (int) offsetX, (int)offsetY, dragView, dragData);
        		dropListener.onDropResult((View)target, true);
        	} else {
        		dropListener.onDropResult((View)target, false);
        	}
        	
        	return true;
        }
        
        return false;
	}
	
	/**
	 * 结束拖动
	 */
    private void finishDrag() {
        // Clearing the flag first makes a second call, such as cancel followed by ACTION_UP, do
        // nothing.
        if (dragging) {
        	dragging = false;
        	if (dragSource != null) {
                // Makes the source view visible again at the end of every drag.
                dragSource.setVisibility(View.VISIBLE);
            }
        	
        	if (dragCallback != null) {
        		dragCallback.onDragEnd();
        	}
        	
        	if (dragView != null) {
        		// Removing the image detaches it, and DragView recycles its bitmap on detach, so
        		// the reference is dropped too.
        		dragView.remove();
        		dragView = null;
        	}
        }
    }
    
    private void notifyDragMove() {
    	if (dragging) {
    		if (dragCallback != null) {
    			dragCallback.onDragMove();
    		}
    	}
    }
    
    private void updateMetrics() {
    	WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
    	// Refreshes the screen size into metrics, whose width and height bound every clamp call;
    	// metrics must already be allocated.
    	windowManager.getDefaultDisplay().getMetrics(metrics);
    }
	
	/**
	 * 取消拖动
	 */
	public void cancelDrag() {
		finishDrag();
	}
	
	public boolean handleKeyEvent(KeyEvent event) {
        // Consumes every key event while a drag is in progress and leaves the rest to the layer's
        // default handling.
        return dragging;
    }
	
	/**
	 * Call this from a drag layer like this:
	 * <pre>
	 *  public boolean onInterceptTouchEvent(MotionEvent ev) {
     *      return dragController.onInterceptTouch(ev);
     *  }
     * </pre>
	 */
    public boolean onInterceptTouch(MotionEvent ev) {
    	final int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
        	// Screen size is re-read at each new press, so a rotation between gestures is picked
        	// up before clamping.
        	updateMetrics();
        }
        final int screenX = clamp((int)ev.getRawX(), 0, metrics.widthPixels);
        final int screenY = clamp((int)ev.getRawY(), 0, metrics.heightPixels);
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Remember location of down touch
        	startX = screenX;
        	startY = screenY;
            // A new press forgets any target from the previous gesture.
            currentTarget = null;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            // On release or cancel this path drops only if a drag is active, then always calls
            // finishDrag, which does nothing when not dragging.
            if (dragging) {
            	performDrop(screenX, screenY);
            }
            finishDrag();
            break;
        case MotionEvent.ACTION_MOVE:
        	notifyDragMove();
            break;
        }
        // Returning true once dragging makes the layer take the rest of the gesture into onTouch.
        return dragging;
    }
    
    public boolean dispatchUnhandledMove(View focused, int direction) {
        // Passes focus moves the layer could not handle to parentLayer, or reports them unhandled
        // when none is set.
        return parentLayer != null && parentLayer.dispatchUnhandledMove(focused, direction);
    }
    
    /**
     * 拖动过程中的触摸处理
     */
    public boolean onTouch(MotionEvent ev) {
        if (!dragging) {
            return false;
        }

        final int action = ev.getAction();
        final int screenX = clamp((int)ev.getRawX(), 0, metrics.widthPixels);
        final int screenY = clamp((int)ev.getRawY(), 0, metrics.heightPixels);
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // Remember where the motion event started
        	startX = screenX;
        	startY = screenY;
            break;
        case MotionEvent.ACTION_CANCEL:
            // Here a cancel ends the drag without dropping, unlike the intercept path, which drops
            // on cancel too.
            cancelDrag();
            break;
        case MotionEvent.ACTION_UP:
            if (dragging) {
            	performDrop(screenX, screenY);
            }
            finishDrag();
            break;
        case MotionEvent.ACTION_MOVE:
            // Update the drag view
        	dragView.moveTo((int)ev.getRawX(), (int)ev.getRawY());
        	
            final int[] loc = location;
            final DropTarget target = findTarget(screenX, screenY, loc);
            if (target != null) {
		    	// The same target as the last move gets onDragOver; a new one gets onDragEnter
		    	// after the old one's onDragLeave.
		    	if (currentTarget == target) {
		    		target.onDragOver(dropListener, loc[0], loc[1], (int) offsetX, (int) offsetY,
		    				dragView, dragData);
		    	} else {
		    		if (currentTarget != null) {
		    			currentTarget.onDragLeave(dropListener, loc[0], loc[1], (int) offsetX, (int) offsetY,
		    					dragView, dragData);
		    		}
		    		target.onDragEnter(dropListener, loc[0], loc[1], (int) offsetX, (int) offsetY,
		    				dragView, dragData);
		    	}
            } else {
                // With no target hit, loc holds the first registered target's screen origin rather
                // than a relative point.
                if (currentTarget != null) {
                    currentTarget.onDragLeave(dropListener, loc[0], loc[1], (int) offsetX, (int) offsetY,
                            dragView, dragData);
                }
            }

            // Becomes null when no target is hit, so re-entering a target later sends onDragEnter
            // again.
            currentTarget = target;
            
            notifyDragMove();
            break;
        }
        // Consumes every event while dragging, including actions not handled above.
        return true;
    }
}
