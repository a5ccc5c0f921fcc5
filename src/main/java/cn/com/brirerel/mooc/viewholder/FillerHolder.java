/*
 * Filler row: bind sets nothing, and a tap on the whole row is forwarded to the item listener
 * through ItemHolder.onClick.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;

import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

public class FillerHolder extends ItemHolder {
    private Context context;
    public FillerHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Payload payload, int position) {
    }
}
