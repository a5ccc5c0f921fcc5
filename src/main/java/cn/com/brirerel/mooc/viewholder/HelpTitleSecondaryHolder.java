/*
 * Secondary help title row: shows a HelpCategory's name for payloads with code 242. It finds the
 * title view by the same id as the primary title holder.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.HelpCategory;
import cn.com.brirerel.mooc.model.Payload;

/**
 *
 * 帮助分类标题
 *
 */
public class HelpTitleSecondaryHolder extends ItemHolder {
    private Context context;

    private TextView titleView;

    public HelpTitleSecondaryHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);

        titleView = (TextView) itemView.findViewById(R.id.tv_help_title);
    }

    @Override
    public void bind(Payload payload, int position) {
        // Any code other than 242 leaves the title unchanged; for 242 the data must cast to
        // HelpCategory.
        if(payload.code == 242) {
            HelpCategory category = (HelpCategory) payload.data;
            // An empty category name leaves the current title text in place.
            if(!TextUtils.isEmpty(category.name)) {
                titleView.setText(category.name);
            }
        }
    }
}
