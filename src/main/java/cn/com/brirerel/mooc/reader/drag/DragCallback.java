/*
 * Hooks told on each drag move and when a drag ends.
 */
package cn.com.brirerel.mooc.reader.drag;

// 拖动回调(自定义)
public interface DragCallback {

	public abstract void onDragEnd();

	public abstract void onDragMove();

}
