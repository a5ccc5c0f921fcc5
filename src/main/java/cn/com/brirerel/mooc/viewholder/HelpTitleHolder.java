/*
 * Shows a help category's name as a section title. Only payloads with code 240 are read, and a tap
 * on the row goes to the item listener.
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
public class HelpTitleHolder extends ItemHolder {
    private Context context;

    private TextView titleView;
    private HelpClickListener clickListener = new HelpClickListener();

    public HelpTitleHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);

        titleView = (TextView) itemView.findViewById(R.id.tv_help_title);
    }

    @Override
    public void bind(Payload payload, int position) {
        // Code 240 is the only case handled; for it payload.data must be a HelpCategory.
        if(payload.code == 240) {
            HelpCategory category = (HelpCategory) payload.data;
            // An empty name is skipped, so the title view keeps its previous text.
            if(!TextUtils.isEmpty(category.name)) {
                titleView.setText(category.name);
            }
        }
    }

    private class HelpClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
        }
    }
}
