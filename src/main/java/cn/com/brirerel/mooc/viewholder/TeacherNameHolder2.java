/*
 * Shows a teacher name for payload code 61. The name is taken from the Course data first, and from
 * the TeacherDetail in the payload's extra field if the Course has none. Tapping the name only
 * writes a message through Logger.error.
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
import cn.com.brirerel.mooc.teacher.TeacherDetail;
import cn.com.brirerel.mooc.util.Logger;

public class TeacherNameHolder2 extends ItemHolder {
    private Context context;
    private ClickListener clickListener = new ClickListener();

    private TextView teacherNameView;

    public TeacherNameHolder2(Context context, View itemView, OnItemClickListener callback) {
        super(itemView, callback);
        this.context = context;
        itemView.setOnClickListener(this);

        teacherNameView = (TextView) itemView.findViewById(R.id.tv_teather_name);

    }

    @Override
    public void bind(Payload payload, int position) {
        // The listener is attached before the code check, so the name view gets it for any
        // payload.
        teacherNameView.setOnClickListener(clickListener);
        if (payload.code == 61) {
            Course course = (Course) payload.data;
            // extra must be a TeacherDetail or null for this cast to succeed. The chain below
            // checks detail and its baseInfo before reading from them.
            TeacherDetail detail = (TeacherDetail) payload.extra;
            // 讲师姓名
            if (course != null && !TextUtils.isEmpty(course.teacherName)) {
                teacherNameView.setText(course.teacherName);
            } else if (detail != null && detail.baseInfo != null && !TextUtils.isEmpty(detail.baseInfo.teacherName)) {
                teacherNameView.setText(detail.baseInfo.teacherName);
            } else {
                // When neither source has a name, the text is cleared so a reused row shows no
                // earlier teacher.
                teacherNameView.setText("");
            }
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                // Only the name view's id is handled. Any other id falls to the default branch and
                // does nothing.
                case R.id.tv_teather_name:
                    Logger.error("交通云教育_课程详情页__", "讲师详情");
                    break;
                default:
                    break;
            }
        }
    }
}
