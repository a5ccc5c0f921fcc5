/*
 * Padding row: bind does nothing, and a tap on the row is forwarded to the item listener with its
 * adapter position.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;

import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

public class PaddingHolder extends ItemHolder {

    private Context context;
    public PaddingHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);

        this.context = context;

        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Payload payload, int position) {
    }
}
