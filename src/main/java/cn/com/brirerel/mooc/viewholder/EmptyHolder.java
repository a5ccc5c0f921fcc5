/*
 * Row holder that draws nothing: bind ignores its payload, and the only behaviour is the whole-row
 * click, which the constructor registers on the holder itself.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;

import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

public class EmptyHolder extends ItemHolder {
    private Context context;

    public EmptyHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Payload payload, int position) {
    }
}
