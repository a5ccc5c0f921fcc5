/*
 * Fills a cached-course row for payload code 1111. It shows the selection icon only in edit mode 3
 * and picks its checked or unchecked image from the selected flag. It then sets the course name, a
 * day string derived from the start time, and the cover picture. The status view is always hidden
 * in this row. The view ids it looks up are the same ones CurriculumHolder uses, and that holder
 * adds an approval badge on top.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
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
public class CacheCurriculumHolder extends ItemHolder {
    private Context context;
    private ClickListener clickListener = new ClickListener();
    private ImageView chouceIcon;
    private TextView titleView;
    private TextView numberView;
    private ImageView picView;
    private TextView statusView;

    public CacheCurriculumHolder(Context context, View itemView, OnItemClickListener callback) {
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
        // Other payload codes are ignored. For code 1111 the data must be a Course. As in the
        // other holders, edit mode 4 and unknown modes hide the selection icon with GONE.
        if (payload.code == 1111) {
            Course course = (Course) payload.data;
            // 【仅限于点击编辑时】的时候使用
            if (course.editMode == 4) {
                // 完成
                chouceIcon.setVisibility(View.GONE);
            } else if (course.editMode == 3) {
                // 编辑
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
            // The start-time string is first turned into a long by DateUtil.parseDateTime, and
            // DateUtil.formatDay then turns that long into the text shown in the number slot.
            numberView.setText(DateUtil.formatDay(startTime));
            // When the picture URL is empty, null is passed together with img_default, so the
            // loader shows the default drawable.
            if (!TextUtils.isEmpty(course.coursePicture)) {
                ImageLoader.getInstance().displayImage(context, picView, course.coursePicture);
            } else {
                ImageLoader.getInstance().displayImage(context, picView, null, R.drawable.img_default);
            }
            // The status is set to INVISIBLE, which keeps its space. Unlike CurriculumHolder, this
            // row never shows an approval status.
            statusView.setVisibility(View.INVISIBLE);
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
        }
    }
}
