/*
 * Spacer row: bind leaves the view unchanged, and taps on it reach the item listener with the
 * row's adapter position.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;

import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

public class SpacerHolder extends ItemHolder {
    private Context context;

    public SpacerHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Payload payload, int position) {

    }
}
