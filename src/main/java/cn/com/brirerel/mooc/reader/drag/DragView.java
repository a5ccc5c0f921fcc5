/*
 * Floating image of the dragged item, drawn from a bitmap and placed through the WindowManager.
 * moveTo positions it so the grab point stays under the finger, and remove takes it off the
 * window, which recycles the bitmap.
 */
package cn.com.brirerel.mooc.reader.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;

public class DragView extends View {
	
	private int offsetX;          //拖动View所在位置与拖动开始位置的偏移
	private int offsetY;
	
	private Bitmap bitmap;
	private WindowManager.LayoutParams layoutParams;
	private WindowManager windowManager;

	public DragView(Context context) {
		super(context);
	}

	// 移除View
	void remove(){
		windowManager.removeView(this);
	}

	// move View to new position
	void moveTo(int x,int y){
		// Subtracts the grab offset: a touch at 500 with offset 40 puts the view's left edge at
		// 460.
		layoutParams.x = x - offsetX;
		layoutParams.y = y - offsetY;
		windowManager.updateViewLayout(this, layoutParams);	
	}	
	
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
		setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas){
		canvas.drawBitmap(bitmap, 0, 0, null);
	}
	
	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		bitmap.recycle();
	}
}
