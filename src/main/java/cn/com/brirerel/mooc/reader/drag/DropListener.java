/*
 * Receives whether a dropped item was accepted by the target under it.
 */
package cn.com.brirerel.mooc.reader.drag;

import android.view.View;

public interface DropListener {

	public abstract void onDropResult(View dropTarget, boolean success);

}
