/*
 * Shows a chapter title row: for a Payload with code 70 it writes the Course's courseName into the
 * title view, and keeps the previous text when the course is null or its name is empty.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;

public class CatalogTitleHolder extends ItemHolder {

    private ClickHandler clickHandler = new ClickHandler();
    private Context context;
    private TextView titleView;

    public CatalogTitleHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);

        titleView = (TextView) itemView.findViewById(R.id.tv_catalog_chapter_title);
    }

    @Override
    public void bind(final Payload payload, final int position) {
        // Giving the title its own listener on each bind means taps on the title go to
        // clickHandler rather than to the row click set in the constructor.
        titleView.setOnClickListener(clickHandler);

        switch (payload.code) {
            case 70:
                Course course = (Course) payload.data;
                if (course != null && !TextUtils.isEmpty(course.courseName)) {
                    titleView.setText(course.courseName);
                }
                break;
        }
    }


    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

            }
        }
    }
}
