/*
 * Renders a compact course row for Payloads with code 25, 12 or 16, which share one rendering
 * path: cover, title, teacher line, learner count and a counter text. It first copies non-empty
 * ifBuy and courseTime from the stored course onto the payload's Course object, so that object
 * keeps them after bind. showDivider, fixed at construction, sets the divider's visibility.
 * teacherView, teacherLayout, divider and notifyView are public.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;

public class CourseSimpleHolder extends ItemHolder {

    RecyclerView.Adapter adapter;
    private boolean showDivider = true;
    private Context context;
    private ImageView coverView;
    private TextView titleView;
    public TextView teacherView;
    private TextView numberView;
    public LinearLayout teacherLayout;
    public View divider;
    public TextView notifyView;

    public CourseSimpleHolder(Context context, RecyclerView.Adapter adapter, View itemView, OnItemClickListener listener, boolean showDivider) {
        super(itemView, listener);
        this.adapter = adapter;
        this.context = context;
        itemView.setOnClickListener(this);

        this.showDivider = showDivider;
        this.coverView = (ImageView) itemView.findViewById(R.id.iv_course_header);
        this.titleView = (TextView) itemView.findViewById(R.id.tv_course_title);
        this.teacherView = (TextView) itemView.findViewById(R.id.tv_teather);
        this.numberView = (TextView) itemView.findViewById(R.id.tv_course_number_text);
        this.teacherLayout = (LinearLayout) itemView.findViewById(R.id.ll_bottom_location_teacher);
        this.divider = itemView.findViewById(R.id.item_course_div);
        this.notifyView = (TextView) itemView.findViewById(R.id.tv_changed_notify);
    }

    @Override
    public void bind(final Payload payload, final int position) {
        switch (payload.code) {
            // The three codes fall through to the same branch; any other code leaves the row
            // unchanged.
            case 25:
            case 12:
            case 16:
                final Course course = (Course) payload.data;
                // Stored values override the payload's only when they are non-empty. A missing
                // stored course leaves the payload untouched.
                Course course1 = CourseDbUtils.getCourse(context, course.courseId);
                if (course1 != null && !TextUtils.isEmpty(course1.ifBuy)) {
                    course.ifBuy = course1.ifBuy;
                }

                if (course1 != null && !TextUtils.isEmpty(course1.courseTime)) {
                    course.courseTime = course1.courseTime;
                }

                // courseName must be non-null. Whitespace-only names trim to empty and keep the
                // earlier title.
                String titleText = course.courseName.trim();
                if (!TextUtils.isEmpty(titleText)) {
                    titleView.setText(titleText);
                }

                // Empty teacher names hide both the layout and the text with INVISIBLE, keeping
                // their space. A present name follows a fixed prefix.
                if (!TextUtils.isEmpty(course.teacherName)) {
                    teacherLayout.setVisibility(View.VISIBLE);
                    teacherView.setVisibility(View.VISIBLE);
                    String leashen_ = "讲师：" + course.teacherName;
                    teacherView.setText(leashen_);
                } else {
                    teacherLayout.setVisibility(View.INVISIBLE);
                    teacherView.setVisibility(View.INVISIBLE);
                }
                // Unlike the teacher line, an empty learner count hides just the number text, not
                // a surrounding layout.
                if (!TextUtils.isEmpty(course.userNum)) {
                    numberView.setVisibility(View.VISIBLE);
                    String userNum_ = course.userNum + "人次学习";
                    numberView.setText(userNum_);
                } else {
                    numberView.setVisibility(View.INVISIBLE);
                }

                // Without a picture the cover shows the default image.
                if (!TextUtils.isEmpty(course.coursePicture)) {
                    ImageLoader.getInstance().displayImage(coverView, course.coursePicture);
                } else {
                    ImageLoader.getInstance().displayImage(context, coverView, null, R.drawable.img_default);
                }

                // The divider rule is fixed per holder, not per course.
                if (!showDivider) {
                    divider.setVisibility(View.INVISIBLE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

                // counter is turned into text by string concatenation, e.g. 12 becomes "12".
                String notifyText = "" + course.counter;
                notifyView.setText(notifyText);
                break;
        }
    }
}
