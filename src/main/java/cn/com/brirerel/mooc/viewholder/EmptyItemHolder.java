/*
 * Row shown for empty data: bind leaves the view untouched, and a tap on the row is passed to the
 * item listener with the row's adapter position.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;

import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

/**
 *
 *空数据展示
 *
 */
public class EmptyItemHolder extends ItemHolder {
    private Context context;

    public EmptyItemHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Payload payload, int position) {
    }
}
