/*
 * Blank list row: bind does nothing, and a tap on the row goes to the list's item listener with
 * its adapter position through ItemHolder.onClick.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;

import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

public class BlankHolder extends ItemHolder {
    private Context context;
    public BlankHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Payload payload, int position) {
    }
}
