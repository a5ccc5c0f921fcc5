/*
 * Holds a blank placeholder row. It binds nothing from the payload, and taps on it go to the
 * holder's inherited click handling with the listener passed to super.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;

import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

/**
 * 无内容的占位项
 */
public class EmptyHolder2 extends ItemHolder {

    private Context context;

    private ItemClickListener clickListener = new ItemClickListener();

    public EmptyHolder2(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        // Registering the holder makes the placeholder respond to taps like any other row.
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind(Payload payload, int position) {

    }

    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {

            }
        }
    }
}
