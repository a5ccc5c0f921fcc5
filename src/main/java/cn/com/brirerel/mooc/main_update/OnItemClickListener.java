/*
 * Callback that receives the clicked row's view and its position in the adapter.
 */
package cn.com.brirerel.mooc.main_update;

import android.view.View;

/**
 * 点击事件接口
 */
public interface OnItemClickListener {
	void onItemClick(View view,int position);
}
