/*
 * Row holder for a chapter heading in the practice list. It takes its title from a Course payload,
 * and whole-row taps go through ItemHolder. A separate inner listener is attached to the title,
 * but it handles no ids.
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

public class PracticeChapterHolder extends ItemHolder {
    private Context context;
    private TextView chapterTitleText;

    private PracticeChapterClickListener clickListener = new PracticeChapterClickListener();

    public PracticeChapterHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
        chapterTitleText = (TextView) itemView.findViewById(R.id.tv_practice_practice_chapter_title);
    }

    @Override
    public void bind(Payload payload, int position) {
        // The title's own listener stops title taps from reaching the row listener.
        chapterTitleText.setOnClickListener(clickListener);
        // Only payloads with code 83 change the title. payload.data must then be a Course, or be
        // null.
        if (payload.code == 83) {
            Course data = (Course) payload.data;
            if (data != null) {
                // A null course or an empty courseName leaves the previous text in place, which on
                // a recycled row may be another chapter's name.
                if (!TextUtils.isEmpty(data.courseName)) {
                    chapterTitleText.setText(data.courseName);
                }
            }
        }
    }

    /**
     * No case matches any id, so tapping the title does nothing here.
     */
    private class PracticeChapterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    }
}
