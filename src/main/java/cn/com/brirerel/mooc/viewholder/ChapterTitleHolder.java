/*
 * Shows a course name as a chapter title row for payload code 50. The text is set only when the
 * payload carries a Course with a non-empty name.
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

public class ChapterTitleHolder extends ItemHolder {
    private Context context;
    private ClickListener clickListener = new ClickListener();

    private TextView chapterTitleView;

    public ChapterTitleHolder(Context context, View itemView, OnItemClickListener callback) {
        super(itemView, callback);
        this.context = context;
        itemView.setOnClickListener(this);

        chapterTitleView = (TextView) itemView.findViewById(R.id.tv_download_chapter_title);

    }

    @Override
    public void bind(Payload payload, int position) {
        // The listener is attached on every bind, before the code check, so the title view gets it
        // whatever the payload is.
        chapterTitleView.setOnClickListener(clickListener);
        if (payload.code == 50) {
            // The data may be null, and the check below handles that before reading courseName.
            Course course = (Course) payload.data;
            // 标题
            if (course != null && !TextUtils.isEmpty(course.courseName)) {
                chapterTitleView.setText(course.courseName);
            }
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
        }
    }
}
