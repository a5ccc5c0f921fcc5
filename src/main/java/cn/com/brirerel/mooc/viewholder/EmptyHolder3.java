/*
 * Shows an empty-state message taken from the payload's data, which is read as a String whatever
 * the payload code is.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

public class EmptyHolder3 extends ItemHolder {
    private Context context;
    private ClickListener clickListener = new ClickListener();

    private TextView emptyView;

    public EmptyHolder3(Context context, View itemView, OnItemClickListener callback) {
        super(itemView, callback);
        this.context = context;
        itemView.setOnClickListener(this);

        emptyView = (TextView) itemView.findViewById(R.id.tv_empty);
    }

    @Override
    public void bind(Payload payload, int position) {
        // The data must be a String or null. A null or empty string keeps whatever text the view
        // already has.
        String description = (String) payload.data;
        if (!TextUtils.isEmpty(description)) {
            emptyView.setText(description);
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
        }
    }
}
