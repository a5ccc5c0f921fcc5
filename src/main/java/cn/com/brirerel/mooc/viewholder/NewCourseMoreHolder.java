/*
 * Footer row with a "more" area that opens the course list. The tap on that area is handled by an
 * inner listener that builds the intent itself, while the rest of the row reports through
 * ItemHolder. bind does no data binding.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.CourseMoreActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;

public class NewCourseMoreHolder extends ItemHolder {
    private Context context;

    private RelativeLayout courseMoreLayout;
    private NewCourseClickListener clickListener = new NewCourseClickListener();

    public NewCourseMoreHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;

        itemView.setOnClickListener(this);
        courseMoreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_new_course_more);
    }

    /**
     * The listener is set here, not in the constructor, so each bind sets it again; the payload is
     * ignored.
     */
    @Override
    public void bind(Payload payload, int position) {
        courseMoreLayout.setOnClickListener(clickListener);
    }


    private class NewCourseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_new_course_more:
                // The category and sort arguments are fixed strings, so this entry always opens
                // the same list whatever the payload holds.
                Intent intent = CourseMoreActivity.createCourseIntent(context, "CATAGORY_GENERAL", "SORT_NEWEST");
                AppUtils.startActivity(context, intent);
                    break;
            }
        }
    }
}
