/*
 * Fills the course detail header for payload code 60 with the course name, a study-time line and a
 * validity period. Purchased courses (ifBuy "1") show the stored course time or a formatted one.
 * Other courses show a class count parsed from totalClassNum. The validity line comes from
 * DateUtil.formatCountdown, given the raw start and end times.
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
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.NumberUtils;

/**
 * 课程详情界面的头部
 */
public class DetailHeaderHolder extends ItemHolder {
    private Context context;
    private TextView titleView;
    private TextView studyTimeView;
    private TextView validTimeView;

    public DetailHeaderHolder(Context context, View itemView,
                              OnItemClickListener callback) {
        super(itemView, callback);
        this.context = context;
        itemView.setOnClickListener(this);
        titleView = (TextView) itemView.findViewById(R.id.tv_detail_header_title);
        studyTimeView = (TextView) itemView.findViewById(R.id.tv_detail_header_studytime);
        validTimeView = (TextView) itemView.findViewById(R.id.tv_detail_header_validtime);
    }

    @Override
    public void bind(Payload payload, int position) {
        if (payload.code == 60) {
            Course course = (Course) payload.data;
            if (course != null && !TextUtils.isEmpty(course.courseName)) {
                titleView.setText(course.courseName);
            }
            if (!TextUtils.isEmpty(course.ifBuy) && course.ifBuy.equalsIgnoreCase("1")) {
                // 付费
                String number = course.totalClassNum;
                // A null, empty or "0" count hides the study-time view, and no text is written in
                // that case.
                if (!TextUtils.isEmpty(number) && !number.equalsIgnoreCase("0")) {
                    studyTimeView.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(course.courseTime)) {
                        studyTimeView.setText(course.courseTime);
                    } else {
                        String time = AppUtils.formatStudyTime(context, course);
                        studyTimeView.setText(time);
                    }
                } else {
                    studyTimeView.setVisibility(View.INVISIBLE);
                }
            } else {
                // 未购买（不付费或积分）
                float classNum = 0;
                // A missing or non-numeric totalClassNum leaves classNum at 0, because the
                // NumberFormatException is caught and only printed.
                try {
                    if (!TextUtils.isEmpty(course.totalClassNum)) {
                        classNum = Float.parseFloat(course.totalClassNum);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                // NumberUtils.formatDecimal gets the float count and a second argument of 1, and
                // the 课时 prefix is then put in front of its result.
                String number = NumberUtils.formatDecimal(classNum, 1);
                studyTimeView.setText("课时：" + number);
            }
            // 有效期
            StringBuffer sb = new StringBuffer();
            // Both time strings are passed to DateUtil.formatCountdown unparsed, and its result
            // gets the 有效时间 prefix.
            String validTime = DateUtil.formatCountdown(course.startTime, course.endTime);
            validTimeView.setText("有效时间：" + validTime);
        }
    }
}
