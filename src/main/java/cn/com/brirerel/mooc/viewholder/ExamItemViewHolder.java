/*
 * Binds one exam row. The position gives a 1-based order number and the knowledge point in the
 * payload gives the title. DateUtil.buildExamStatus supplies a status type and a label, and the
 * type picks the colours and the pass or not-pass icon. The course line comes from the local
 * course store, looked up by the knowledge point's id, and falls back to the point's own fields
 * when no course is stored. Clicks go to the base ItemHolder, which is registered as the item
 * view's click listener.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam_update.ExamTypeInfo;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.DateUtil;

public class ExamItemViewHolder extends ItemHolder {

    private RelativeLayout leftLayout;
    private TextView orderText;
    private TextView titleText;
    private TextView resultText;

    private RelativeLayout rightLayout;
    private TextView courseNameText;
    private TextView teacherText;
    private ImageView resultIcon;

    private LinearLayout bottomLayout;

    private Context context;

    public ExamItemViewHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);
        leftLayout = (RelativeLayout) itemView.findViewById(R.id.rl_left_layout);
        orderText = (TextView) itemView.findViewById(R.id.tv_examine_order);
        titleText = (TextView) itemView.findViewById(R.id.tv_examine_title);
        resultText = (TextView) itemView.findViewById(R.id.tv_examine_result);
        courseNameText = (TextView) itemView.findViewById(R.id.tv_examine_coursename);
        teacherText = (TextView) itemView.findViewById(R.id.tv_examine_courseteacher);
        rightLayout = (RelativeLayout) itemView.findViewById(R.id.rl_right_location);
        resultIcon = (ImageView) itemView.findViewById(R.id.iv_examine_result);
        bottomLayout = (LinearLayout) itemView.findViewById(R.id.ll_allexamine_bottom_location);
    }

    @Override
    public void bind(Payload payload, int position) {
        // Position 0 shows "1", position 9 shows "10".
        orderText.setText((position + 1) + "");

        // The payload data must be a KnowledgePoint with a non-null name, because trim is called
        // on the name directly.
        KnowledgePoint knowledgePoint = (KnowledgePoint) payload.data;

        String title = knowledgePoint.name.trim();
        titleText.setText(title);

        ExamTypeInfo typeInfo = DateUtil.buildExamStatus(knowledgePoint);
        // Types 3 and 4 share the main background colour and the pass icon. Type 2 uses the same
        // colour with the not-pass icon. Types 0 and 1 each use their own colour and hide the
        // icon. Any other type leaves the colours and icon as they were; only the label text below
        // changes.
        if (typeInfo.type == 4) {
            leftLayout.setBackgroundColor(context.getResources().getColor(R.color.colorExamineBackground));
            resultText.setTextColor(context.getResources().getColor(R.color.colorExamineBackground));
            resultIcon.setVisibility(View.VISIBLE);
            resultIcon.setImageResource(R.drawable.img_pass);
        } else if (typeInfo.type == 0){
            leftLayout.setBackgroundColor(context.getResources().getColor(R.color.colorExamineBackground2));
            resultText.setTextColor(context.getResources().getColor(R.color.colorExamineBackground2));
            resultIcon.setVisibility(View.GONE);
        } else if (typeInfo.type == 1) {
            leftLayout.setBackgroundColor(context.getResources().getColor(R.color.colorExamineBackground3));
            resultText.setTextColor(context.getResources().getColor(R.color.colorExamineBackground3));
            resultIcon.setVisibility(View.GONE);
        } else if (typeInfo.type == 2){
            leftLayout.setBackgroundColor(context.getResources().getColor(R.color.colorExamineBackground));
            resultText.setTextColor(context.getResources().getColor(R.color.colorExamineBackground));
            resultIcon.setVisibility(View.VISIBLE);
            resultIcon.setImageResource(R.drawable.img_notpass);
        }else if (typeInfo.type == 3){
            leftLayout.setBackgroundColor(context.getResources().getColor(R.color.colorExamineBackground));
            resultText.setTextColor(context.getResources().getColor(R.color.colorExamineBackground));
            resultIcon.setVisibility(View.VISIBLE);
            resultIcon.setImageResource(R.drawable.img_pass);
        }
        resultText.setText(typeInfo.name);

        // A stored course shows the bottom row with its course and teacher names, and each name is
        // left unchanged when it is empty.
        Course course = CourseDbUtils.getCourse(context, knowledgePoint.id);
        if (course != null) {
            bottomLayout.setVisibility(View.VISIBLE);

            if (course != null && !TextUtils.isEmpty(course.courseName)) {
                courseNameText.setText(course.courseName);
            }

            if (course != null && !TextUtils.isEmpty(course.teacherName)) {
                teacherText.setText(course.teacherName);
            }
        } else {
            // With no stored course the bottom row is hidden, but its text views are still filled:
            // parentId goes into the teacher field and extra into the course name field.
            bottomLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(knowledgePoint.parentId)) {
                teacherText.setText(knowledgePoint.parentId);
            }

            if (!TextUtils.isEmpty(knowledgePoint.extra)) {
                courseNameText.setText(knowledgePoint.extra);
            }
        }
    }
}
