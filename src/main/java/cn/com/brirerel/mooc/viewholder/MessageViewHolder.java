/*
 * Fills one row of a message list with content, date and title, and shows a red dot for messages
 * not marked read. Only payloads with code 230 are bound.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.MessageBean;
import cn.com.brirerel.mooc.model.Payload;

public class MessageViewHolder extends ItemHolder {

    private TextView titleText;
    private TextView timeText;
    private TextView contentText;
    private ImageView redPoint;

    public MessageViewHolder(Context context, View itemView, OnItemClickListener clickListener) {
        super(itemView, clickListener);
        itemView.setOnClickListener(this);
        titleText = (TextView) itemView.findViewById(R.id.tv_message_title);
        timeText = (TextView) itemView.findViewById(R.id.tv_message_time);
        contentText = (TextView) itemView.findViewById(R.id.tv_message_content);
        redPoint = (ImageView) itemView.findViewById(R.id.redpoint_read);
    }

    @Override
    public void bind(Payload payload, int position) {
        // The cast assumes code 230 always carries a MessageBean; a null bean would throw at the
        // first field read.
        if (payload.code == 230) {
            MessageBean bean = (MessageBean) payload.data;
            if (!TextUtils.isEmpty(bean.content)) {
                contentText.setText(bean.content);
            } else {
                // Content is cleared when empty, but date and title are only set when non-empty,
                // so a recycled row can keep the previous message's date or title.
                contentText.setText("");
            }
            if (!TextUtils.isEmpty(bean.date)) {
                try {
                    timeText.setText(bean.date);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(bean.title)) {
                try {
                    titleText.setText(bean.title);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Only the exact, case-sensitive string "true" hides the dot. Null, empty, "TRUE" or
            // any other value shows it.
            if (!TextUtils.isEmpty(bean.state) && bean.state.equals("true")) {
                redPoint.setVisibility(View.GONE);
            } else {
                redPoint.setVisibility(View.VISIBLE);
            }
        }
    }
}
