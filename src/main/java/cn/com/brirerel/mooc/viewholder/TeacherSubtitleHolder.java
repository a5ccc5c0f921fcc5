/*
 * Shows a subtitle line in the teacher screens, taken as a plain string from the payload's data
 * when the payload code is 150.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;

public class TeacherSubtitleHolder extends ItemHolder {
    private Context context;
    private ClickHandler clickHandler = new ClickHandler();

    private TextView teacherTitleView;

    public TeacherSubtitleHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);

        this.context = context;
        itemView.setOnClickListener(this);

        teacherTitleView = (TextView)itemView.findViewById(R.id.tv_teacher_title);

    }

    @Override
    public void bind(final Payload payload, final int position) {

        if (payload.code == 150) {

            // Any data other than a String or null makes this cast throw ClassCastException.
            String subtitle = (String) payload.data;
            // An empty or null subtitle leaves the text of an earlier bind in place.
            if (!TextUtils.isEmpty(subtitle)) {
                teacherTitleView.setText(subtitle);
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
