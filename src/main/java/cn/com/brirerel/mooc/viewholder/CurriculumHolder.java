/*
 * Fills a course row for payload code 1110 in the same way as the cached-course row: a selection
 * icon for edit mode, the name, the start day and the cover. It also adds an approval status
 * badge. The approved code is first turned into a set of flags, and an enabled value of "1" then
 * hides the badge entirely. A single if/else chain picks the badge's text, color and background.
 * The background is reset on every bind because only the rejected case sets one.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.DateUtil;

/**
 * 缓存课程Holder
 */
public class CurriculumHolder extends ItemHolder {
    private Context context;
    private ClickListener clickListener = new ClickListener();
    private ImageView chouceIcon;
    private TextView titleView;
    private TextView numberView;
    private ImageView picView;
    private TextView statusView;

    public CurriculumHolder(Context context, View itemView, OnItemClickListener callback) {
        super(itemView, callback);
        this.context = context;
        itemView.setOnClickListener(this);
        chouceIcon = (ImageView) itemView.findViewById(R.id.iv_curriculum_chouce);
        titleView = (TextView) itemView.findViewById(R.id.tv_curriculum_title);
        numberView = (TextView) itemView.findViewById(R.id.tv_curriculum_number);
        picView = (ImageView) itemView.findViewById(R.id.iv_curriculum_pic);
        statusView = (TextView) itemView.findViewById(R.id.tv_curriculum_status);
    }

    @Override
    public void bind(Payload payload, int position) {
        // Other codes are ignored. For code 1110 the data must be a Course.
        if (payload.code == 1110) {
            Course course = (Course) payload.data;
            // 【仅限于点击编辑时】的时候使用
            if (course.editMode == 4) {
                // 该课程完成编辑
                chouceIcon.setVisibility(View.GONE);
            } else if (course.editMode == 3) {
                // 默认缓存的模式 该课程进入编辑
                chouceIcon.setVisibility(View.VISIBLE);
            } else {
                // 默认缓存的模式
                chouceIcon.setVisibility(View.GONE);
            }
            // 当前选中的缓存任务
            if (course.selected) {
                // 选中
                chouceIcon.setImageResource(R.drawable.icon_cache_chouce);
            } else {
                // 未选中
                chouceIcon.setImageResource(R.drawable.icon_cache_uncheck);
            }
            if (!TextUtils.isEmpty(course.courseName)) {
                titleView.setText(course.courseName);
            }
            // 时间
            long startTime = DateUtil.parseDateTime(course.startTime);
            numberView.setText(DateUtil.formatDay(startTime));
            if (!TextUtils.isEmpty(course.coursePicture)) {
                ImageLoader.getInstance().displayImage(context, picView, course.coursePicture);
            } else {
                ImageLoader.getInstance().displayImage(context, picView, null, R.drawable.img_default);
            }
            // approved holds one value, so at most one of the comparisons below sets a flag. Only
            // verify, review and rejected are read by the badge logic, so the codes "0", "1" and
            // "4" end in the hidden case.
            boolean editing = false;
            boolean verify = false;
            boolean review = false;
            boolean rejected = false;
            boolean approved = false;
            if (!TextUtils.isEmpty(course.approved) && course.approved.equalsIgnoreCase("0")) {
                // 免审批通过
                approved = true;
            }
            if (!TextUtils.isEmpty(course.approved) && course.approved.equalsIgnoreCase("1")) {
                // 编辑中
                editing = true;
            }
            if (!TextUtils.isEmpty(course.approved) && course.approved.equalsIgnoreCase("2")) {
                // 待审核
                verify = true;
            }
            if (!TextUtils.isEmpty(course.approved) && course.approved.equalsIgnoreCase("3")) {
                // 审核中
                review = true;
            }
            if (!TextUtils.isEmpty(course.approved) && course.approved.equalsIgnoreCase("4")) {
                // 已通过
                approved = true;
            }
            if (!TextUtils.isEmpty(course.approved) && course.approved.equalsIgnoreCase("5")) {
                // 已驳回
                rejected = true;
            }

            // hit is true only when enabled is "1", and it hides every status. For example,
            // approved "5" with enabled "1" shows nothing, while the same record with enabled "0"
            // shows the rejected badge.
            boolean hit = false;
            if (!TextUtils.isEmpty(course.enabled) && course.enabled.equalsIgnoreCase("1")) {
                hit = true;
            }
            // 恢复默认值
            statusView.setBackground(null);
            // At most one of verify, review and rejected can be true, so at most one branch of
            // this chain matches.
            if (verify && !hit) {
                // 待审核
                statusView.setText("待审核");
                statusView.setTextColor(context.getResources().getColor(R.color.colorBlueGreen));
                statusView.setVisibility(View.VISIBLE);
            } else if (review && !hit) {
                // 审核中
                statusView.setText("审核中");
                statusView.setTextColor(context.getResources().getColor(R.color.colorOrangeYellow));
                statusView.setVisibility(View.VISIBLE);
            } else if (rejected && !hit) {
                // 已驳回
                statusView.setText("被驳回");
                // White text on the inject_shape background. This is the only branch that sets a
                // background, which is why the background is cleared before the chain.
                statusView.setTextColor(Color.parseColor("#FFFFFF"));
                statusView.setBackgroundResource(R.drawable.inject_shape);
                statusView.setVisibility(View.VISIBLE);
            }else {
                // The text is cleared as well as hidden, so a reused row keeps no status string
                // from an earlier course.
                statusView.setText("");
                statusView.setVisibility(View.INVISIBLE);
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
