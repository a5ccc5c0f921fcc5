/*
 * Extra shortcut tile in the quick-entry grid: a round icon and a label, filled from an Attachment
 * payload with code 24. When the attachment or its fields are empty it falls back to the "more"
 * string and a bundled drawable. Whole-row taps are reported through ItemHolder.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Attachment;
import cn.com.brirerel.mooc.model.Payload;

import de.hdodenhof.circleimageview.CircleImageView;

public class QuickEnterExtraHolder extends ItemHolder {
    private Context context;
    private RelativeLayout extraLayout;
    private CircleImageView extraIcon;
    private TextView extraText;

    HjMainActivity mainActivity = (HjMainActivity) context;

    public QuickEnterExtraHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);

        this.context = context;
        itemView.setOnClickListener(this);
        extraLayout = (RelativeLayout) itemView.findViewById(R.id.rl_item_quick_enter_extra);
        extraIcon = (CircleImageView) itemView.findViewById(R.id.iv_item_quick_enter_extra);
        extraText = (TextView) itemView.findViewById(R.id.tv_item_quick_enter_extra);
    }

    @Override
    public void bind(Payload payload, int position) {
        // Only code 24 is bound; payload.data must be an Attachment or null.
        if (payload.code == 24) {
            Attachment data = (Attachment) payload.data;
            // The label comes from the attachment's url field; a null attachment or an empty url
            // shows the str_more string.
            if (data != null && !TextUtils.isEmpty(data.url)) {
                extraText.setText(data.url);
            } else {
                extraText.setText(context.getResources().getString(R.string.str_more));
            }

            // The image source is taken from the type field and loaded through ImageLoader. A null
            // attachment or an empty type shows the bundled home_tool_more drawable instead.
            if (data != null && !TextUtils.isEmpty(data.type)) {
                ImageLoader.getInstance().displayImage(context, extraIcon, data.type);
            } else {
                ImageLoader.getInstance().displayResource(extraIcon, R.drawable.home_tool_more);
            }
        }
    }

}
