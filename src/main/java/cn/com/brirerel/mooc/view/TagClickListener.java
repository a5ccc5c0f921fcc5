package cn.com.brirerel.mooc.view;

import android.view.View;

/**
 * Tap on the child at position of a FlowTagLayout.
 */
public interface TagClickListener {
    void onTagClick(FlowTagLayout parent, View view, int position);
}
