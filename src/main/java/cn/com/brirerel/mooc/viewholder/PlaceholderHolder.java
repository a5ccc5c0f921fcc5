/*
 * Placeholder row with no content. bind sets nothing, and only the row-level tap is reported to
 * the item listener through ItemHolder.onClick.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;

import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

public class PlaceholderHolder extends ItemHolder {
    private Context context;
    // 事件监听(无用)
    private PlaceholderClickListener clickListener = new PlaceholderClickListener();

    public PlaceholderHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Payload payload, int position) {

    }

    private class PlaceholderClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
        }
    }
}
