/*
 * Holds the row that adds a project experience. The constructor sends taps on the whole row to the
 * holder's inherited click handling and finds the add label. bind reads nothing from the payload,
 * so the row looks the way its layout defines it.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

/**
 * 添加项目经历
 */

public class AddProjectHolder extends ItemHolder {

    private Context context;

    private ItemClickListener clickListener = new ItemClickListener();

    private TextView addView;

    public AddProjectHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        // Registering the holder itself, not the inner listener, sends row taps to the inherited
        // handling together with the listener passed to super.
        itemView.setOnClickListener(this);
        addView = (TextView) itemView.findViewById(R.id.tv_projectexperience_add);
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
