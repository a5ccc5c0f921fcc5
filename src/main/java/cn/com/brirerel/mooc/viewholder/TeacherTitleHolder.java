/*
 * Shows a title line in the teacher screens, taken as a plain string from the payload's data when
 * the payload code is 158.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

public class TeacherTitleHolder extends ItemHolder {
    private Context context;
    private ClickHandler clickHandler = new ClickHandler();

    private TextView teacherTitleView;

    public TeacherTitleHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);

        this.context = context;
        itemView.setOnClickListener(this);

        teacherTitleView = (TextView)itemView.findViewById(R.id.tv_teacher_title);

    }

    @Override
    public void bind(final Payload payload, final int position) {

        if (payload.code == 158) {

            // The cast throws ClassCastException unless the data is a String or null.
            String headingTitle = (String) payload.data;
            // A null or empty title is skipped, so a recycled row keeps its earlier text.
            if (!TextUtils.isEmpty(headingTitle)) {
                teacherTitleView.setText(headingTitle);
            }

        }
    }

    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
                default:
                    break;
            }

        }

    }
}
