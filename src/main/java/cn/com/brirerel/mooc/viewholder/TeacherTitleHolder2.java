/*
 * Shows one teacher title for payload code 192, taken as a String from the payload's data. It is
 * written into the view with the shared tv_teacher_title id.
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
public class TeacherTitleHolder2 extends ItemHolder {

    private Context context;

    private TextView titleView;

    private ItemClickListener clickListener = new ItemClickListener();

    public TeacherTitleHolder2(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
        titleView = (TextView) itemView.findViewById(R.id.tv_teacher_title);
    }

    @Override
    public void bind(Payload payload, int position) {
        int type = payload.code;
        if (type == 192) {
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
