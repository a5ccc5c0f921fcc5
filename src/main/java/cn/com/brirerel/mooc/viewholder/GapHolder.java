/*
 * Gap row with nothing to bind; a tap on the row is sent to the item listener together with its
 * adapter position.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;

import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

public class GapHolder extends ItemHolder {
    private Context context;
    public GapHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Payload payload, int position) {
    }
}
