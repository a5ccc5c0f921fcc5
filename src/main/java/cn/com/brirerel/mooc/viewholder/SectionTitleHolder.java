/*
 * Shows one section title for payload code 152, taken as a String from the payload's data. The
 * title view has the same id as the one in the teacher title rows.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

/**
 * 显示讲师标题
 */
public class SectionTitleHolder extends ItemHolder {

    private Context context;

    private TextView titleView;

    private ItemClickListener clickListener = new ItemClickListener();

    public SectionTitleHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
        titleView = (TextView) itemView.findViewById(R.id.tv_teacher_title);
    }

    @Override
    public void bind(Payload payload, int position) {
        int type = payload.code;
        if (type == 152) {
            // Data that is not a String throws ClassCastException, and nothing in bind catches it.
            String title = (String) payload.data;
            // An empty title leaves the view's current text, so a recycled row keeps its previous
            // title.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }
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
