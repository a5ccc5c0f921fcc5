/*
 * Shows the header above the comment list, inserting the review count from a Payload with code 222
 * into a fixed label.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

public class CommentHeaderHolder extends ItemHolder {

    private TextView headerView;

    public CommentHeaderHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        itemView.setOnClickListener(this);

        headerView = (TextView) itemView.findViewById(R.id.tv_comment_header);
    }

    @Override
    public void bind(final Payload payload, final int position) {
        switch (payload.code) {
            case 222:
                // The data must be an Integer: unboxing throws NullPointerException on null, and
                // the cast throws ClassCastException on any other type.
                int count = (int) payload.data;
                headerView.setText("评价详情（" + count + "个人评价）");
                break;
        }
    }
}
