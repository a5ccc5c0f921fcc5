package cn.com.brirerel.mooc.main_update;

import android.view.View;

/**
 * 列表项操作接口：点击、长按和勾选
 */
public interface OnItemActionListener {
	void onItemClick(View view, int position);

	void onItemLongClick(View view, int position);

	/**
	 * isCheck is the new state of the row's check box.
	 */
	void onCheckChanged(boolean isCheck);
}
