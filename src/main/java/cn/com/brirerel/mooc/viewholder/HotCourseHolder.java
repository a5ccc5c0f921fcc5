/*
 * Header row for the hot-course section. Each bind attaches one shared click listener to the
 * "more" area and to the course area and applies the current theme's icon and text colour. Taps on
 * either area open the course list for the general category sorted by popularity. A tap elsewhere
 * on the row goes to the item listener through ItemHolder.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.CourseMoreActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;

/**
 *
 * 热门课程
 *
 */
public class HotCourseHolder extends ItemHolder {
    private Context context;
    // 更多的入口
    private RelativeLayout moreLayout;
    // 课程集合布局
    private LinearLayout courseLayout;
    // 更多图标
    private ImageView moreIcon;
    // 全部课程文字标志
    private TextView allCoursesView;
    // 点击事件监听
    private HotCourseClickListener clickListener = new HotCourseClickListener();

    public HotCourseHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        // The whole row reports to the item listener, but the two areas given clickListener in
        // bind handle their own taps.
        itemView.setOnClickListener(this);

        moreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_hot_course_more);
        courseLayout = (LinearLayout) itemView.findViewById(R.id.ll_hot_course);
        moreIcon = (ImageView) itemView.findViewById(R.id.iv_hot_course_more);
        allCoursesView = (TextView) itemView.findViewById(R.id.tv_course_all);
    }

    /**
     * 设置点击监听及主题样式
     */
    @Override
    public void bind(Payload payload, int position) {
        // The same listener instance is set on each bind, so repeated binds only replace it with
        // itself.
        moreLayout.setOnClickListener(clickListener);
        courseLayout.setOnClickListener(clickListener);

        // Theme values are read from ThemeActivity at bind time, so a rebind picks up a changed
        // theme.
        ThemeActivity.setViewDrawable(moreIcon, ThemeActivity.allIcon);
        ThemeActivity.setViewTextColor(allCoursesView, ThemeActivity.blueColor);
    }

    /**
     * 跳转到CourseMoreActivity，展示热门课程
     */
    private class HotCourseClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Both areas fall through to one intent: general category, hot sort.
                case R.id.rl_hot_course_more:
                case R.id.ll_hot_course:
                    Intent intent = CourseMoreActivity.createCourseIntent(context, "CATAGORY_GENERAL", "SORT_HOT");
                    AppUtils.startActivity(context, intent);
                    break;
            }
        }
    }
}
