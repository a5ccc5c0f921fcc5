/*
 * Binds a course summary row for payload codes 6, 12 and 16. Before drawing, it copies the
 * purchase flag and course time from the locally stored copy of the course into the payload's
 * Course. It then fills in the title, the required-course marker, the teacher, the learner count,
 * the cover and the divider. The bottom area switches between a study-time block for purchased
 * courses and a score block for the others. The score block shows either a free label or the
 * score, and the two charge icons get drawables that match. Most views get an explicit state on
 * each branch because the row is reused for different courses.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;

public class CourseItemHolder extends ItemHolder {
    private Context context;
    RecyclerView.Adapter adapter;

    // 课程标题
    private TextView titleView;
    // 课程图标
    private ImageView headerIcon;
    // 学习属性图标
    private ImageView studyAttrIcon;
    // 课程底部布局
    // 教师姓名或学习人次
    public TextView teacherView;
    // 用来标识哪个课程更新了
    public TextView changedNotifyView;

    private TextView numberTextView;
    private LinearLayout teacherLayout;
    private LinearLayout numberLayout;
    // 分割线
    public View divider;
    /**
     * Fixed for each holder when it is constructed. bind reads it on every row to decide whether
     * the divider is visible.
     */
    private boolean showDivider = true;

    // 学时
    public RelativeLayout studyTimeLayout;
    public TextView studyTimeView;
    // 两个费用的展示区
    private ImageView chargeIcon;
    private ImageView chargeIcon2;

    // 积分
    private RelativeLayout scoreLayout;
    private TextView scoreView;

    public CourseItemHolder(Context context, RecyclerView.Adapter adapter, View view, OnItemClickListener callback, boolean showDivider) {
        super(view, callback);
        this.adapter = adapter;
        this.context = context;
        view.setOnClickListener(this);

        this.showDivider = showDivider;

        // 课程标题等（上半部分）
        studyAttrIcon = (ImageView) view.findViewById(R.id.iv_study_attr);
        headerIcon = (ImageView) view.findViewById(R.id.iv_course_header);
        titleView = (TextView) view.findViewById(R.id.tv_course_title);
        // 底部
        teacherView = (TextView) view.findViewById(R.id.tv_teather);
        numberTextView = (TextView) view.findViewById(R.id.tv_course_number_text);
        numberLayout = (LinearLayout) view.findViewById(R.id.ll_bottom_location_number);
        teacherLayout = (LinearLayout) view.findViewById(R.id.ll_bottom_location_teacher);
        divider = view.findViewById(R.id.item_course_div);
        // 学时 积分
        studyTimeLayout = (RelativeLayout) view.findViewById(R.id.rl_course_detail_studytime);
        studyTimeView = (TextView) view.findViewById(R.id.tv_course_detail_studytime);
        scoreLayout = (RelativeLayout) view.findViewById(R.id.rl_course_detail_score);
        scoreView = (TextView) view.findViewById(R.id.tv_course_detail_score);
        changedNotifyView = (TextView) view.findViewById(R.id.tv_changed_notify);
        chargeIcon = (ImageView) view.findViewById(R.id.iv_course_detial_charge);
        chargeIcon2 = (ImageView) view.findViewById(R.id.iv_course_detial_charge2);
    }

    @Override
    public void bind(Payload payload, int position) {
        // All three codes carry a Course as data. Other codes leave the row as it was.
        if (payload.code == 6 || payload.code == 12 || payload.code == 16) {
            Course course = (Course) payload.data;
            // The stored copy overrides ifBuy and courseTime only when it exists and the field is
            // non-empty. Because the payload's Course is changed in place, the merged values stay
            // on that object after this bind.
            Course course2 = CourseDbUtils.getCourse(context, course.courseId);
            if (course2 != null && !TextUtils.isEmpty(course2.ifBuy)) {
                course.ifBuy = course2.ifBuy;
            }
            if (course2 != null && !TextUtils.isEmpty(course2.courseTime)) {
                course.courseTime = course2.courseTime;
            }
            // 标题
            String title = course.courseName.trim();
            // The name is trimmed before the check, so a blank name clears the title.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                titleView.setText("");
            }

            // 是否是必修

            if(!course.courseRequired){
                // When courseRequired is false, the marker is hidden no matter what ifRequired
                // holds.
                studyAttrIcon.setVisibility(View.INVISIBLE);
            }else if (course != null && !TextUtils.isEmpty(course.ifRequired)) {
                // With courseRequired true, only ifRequired "1" shows the marker; any other
                // non-empty value hides it.
                if (course.ifRequired.equalsIgnoreCase("1")) {
                    // 必修
                    studyAttrIcon.setVisibility(View.VISIBLE);
                } else {
                    // 选修
                    studyAttrIcon.setVisibility(View.INVISIBLE);
                }
            }

            // 讲师
            if (!TextUtils.isEmpty(course.teacherName)) {
                // The teacher label and its container are shown and hidden together. INVISIBLE
                // keeps their space in the bottom line.
                teacherView.setVisibility(View.VISIBLE);
                teacherLayout.setVisibility(View.VISIBLE);
                teacherView.setText("讲师：" + course.teacherName);
            } else {
                teacherView.setVisibility(View.INVISIBLE);
                teacherLayout.setVisibility(View.INVISIBLE);
            }
            // 学习人次
            if (!TextUtils.isEmpty(course.userNum)) {
                numberLayout.setVisibility(View.VISIBLE);
                numberTextView.setVisibility(View.VISIBLE);
                // userNum is shown as given, followed by a fixed suffix. For example, "35" becomes
                // "35人次学习".
                numberTextView.setText(course.userNum + "人次学习");
            } else {
                numberLayout.setVisibility(View.INVISIBLE);
                numberTextView.setVisibility(View.INVISIBLE);
            }
            // 设置封面
            if (!TextUtils.isEmpty(course.coursePicture)) {
                // Without a picture URL the default image is shown.
                ImageLoader.getInstance().displayImage(headerIcon, course.coursePicture);
            } else {
                ImageLoader.getInstance().displayImage(context, headerIcon, null, R.drawable.img_default);
            }
            if (!showDivider) {
                divider.setVisibility(View.INVISIBLE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
            // Purchased means ifBuy is "1", compared without regard to case. ifBuy may already
            // have been replaced by the stored value above.
            if (!TextUtils.isEmpty(course.ifBuy) && course.ifBuy.equalsIgnoreCase("1")) {
                // 付费
                studyTimeLayout.setVisibility(View.VISIBLE);
                scoreLayout.setVisibility(View.INVISIBLE);
                String number = course.totalClassNum;
                // A null, empty or "0" totalClassNum hides the study time. Otherwise the stored
                // courseTime is used first, with AppUtils.formatStudyTime as the fallback. For
                // example, totalClassNum "2" with an empty courseTime shows the formatted value.
                if (!TextUtils.isEmpty(number) && !number.equalsIgnoreCase("0")) {
                    studyTimeView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(course.courseTime)) {
                        studyTimeView.setText(course.courseTime);
                    } else {
                        String time = AppUtils.formatStudyTime(context, course);
                        studyTimeView.setText(time);
                    }
                    // Both charge icons get the same drawable, so the two display areas match.
                    chargeIcon.setImageResource(R.drawable.rectangle_black);
                    // 增加背景色
                    chargeIcon2.setImageResource(R.drawable.rectangle_black);
                } else {
                    studyTimeView.setVisibility(View.INVISIBLE);
                }
            } else {
                // 未购买（不付费或积分）
                studyTimeLayout.setVisibility(View.INVISIBLE);
                // Not purchased: the score block takes the place of the study-time block in the
                // same row.
                scoreLayout.setVisibility(View.VISIBLE);
                if (course != null && !TextUtils.isEmpty(course.score)) {
                    scoreView.setVisibility(View.VISIBLE);
                    // AppUtils.isFree decides from the course and the value 199 whether the label
                    // reads free or shows the score. Each branch sets a matching drawable on both
                    // charge icons.
                    if (AppUtils.isFree(course, 199)) {
                        scoreView.setText("免费");
                        // 较浅的绿色
                        chargeIcon.setImageResource(R.drawable.rectangle_free);
                        // 较浅的绿色
                        // 增加背景色
                        chargeIcon2.setImageResource(R.drawable.rectangle_free);
                    } else {
                        scoreView.setText("积分：" + course.score);
                        // 较浅的黄色;
                        chargeIcon.setImageResource(R.drawable.rectangle_orange);
                        // 较浅的黄色;
                        // 增加背景色
                        chargeIcon2.setImageResource(R.drawable.rectangle_orange);
                    }
                } else {
                    scoreView.setVisibility(View.INVISIBLE);
                }
            }
            // Appending an empty string turns counter into text, so a counter of 3 shows "3".
            changedNotifyView.setText(course.counter+"");

        }
    }
}
