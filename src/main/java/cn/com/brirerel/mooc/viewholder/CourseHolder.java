/*
 * Renders a full course card for a Payload with code 20: cover, title, teacher, learner count, a
 * required badge, a selection mark for edit mode, and either study time for bought courses or the
 * score price for the rest. bind first merges ifBuy and courseTime from the stored course in
 * CourseDbUtils onto the payload's Course object. It then decides every branch from that merged
 * object, so stored values win over the payload's whenever they are not empty. showCheckbox is
 * fixed at construction and drives the divider. Several views are public fields, reachable from
 * outside the holder.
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
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;

public class CourseHolder extends ItemHolder {
    RecyclerView.Adapter adapter;
    private boolean showCheckbox = true;
    private Context context;
    private ImageView chouceView;
    private ImageView attrView;
    private ImageView headerView;
    private TextView titleView;
    public TextView teacherView;
    private TextView numberView;
    private LinearLayout numberLayout;
    private LinearLayout teacherLayout;
    public View divider;
    public RelativeLayout studyTimeLayout;
    public TextView studyTimeView;
    private RelativeLayout scoreLayout;
    private TextView scoreView;
    public TextView notifyView;
    private ImageView chargeView;
    private ImageView chargeView2;

    public CourseHolder(Context context, RecyclerView.Adapter adapter, View itemView, OnItemClickListener listener, boolean showCheckbox) {
        super(itemView, listener);
        this.adapter = adapter;
        this.context = context;
        itemView.setOnClickListener(this);

        this.showCheckbox = showCheckbox;
        this.chouceView = (ImageView) itemView.findViewById(R.id.iv_curriculum_chouce);
        this.attrView = (ImageView) itemView.findViewById(R.id.iv_study_attr);
        this.headerView = (ImageView) itemView.findViewById(R.id.iv_course_header);
        this.titleView = (TextView) itemView.findViewById(R.id.tv_course_title);
        this.teacherView = (TextView) itemView.findViewById(R.id.tv_teather);
        this.numberView = (TextView) itemView.findViewById(R.id.tv_course_number_text);
        this.numberLayout = (LinearLayout) itemView.findViewById(R.id.ll_bottom_location_number);
        this.teacherLayout = (LinearLayout) itemView.findViewById(R.id.ll_bottom_location_teacher);
        this.divider = itemView.findViewById(R.id.item_course_div);
        this.studyTimeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_course_detail_studytime);
        this.studyTimeView = (TextView) itemView.findViewById(R.id.tv_course_detail_studytime);
        this.scoreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_course_detail_score);
        this.scoreView = (TextView) itemView.findViewById(R.id.tv_course_detail_score);
        this.notifyView = (TextView) itemView.findViewById(R.id.tv_changed_notify);
        this.chargeView = (ImageView) itemView.findViewById(R.id.iv_course_detial_charge);
        this.chargeView2 = (ImageView) itemView.findViewById(R.id.iv_course_detial_charge2);
    }

    @Override
    public void bind(final Payload payload, final int position) {
        switch (payload.code) {
            case 20:
                Course course = (Course) payload.data;
                // Looks up the locally stored copy by courseId. The payload course is changed in
                // place, so the merged ifBuy and courseTime stay on that object after bind.
                Course course1 = CourseDbUtils.getCourse(context, course.courseId);
                if (course1 != null && !TextUtils.isEmpty(course1.ifBuy)) {
                    course.ifBuy = course1.ifBuy;
                }
                // Only editMode 3 shows the selection mark; 4 and every other value hide it. The
                // mark's image still tracks selected either way.
                if (course.editMode == 4) {
                    chouceView.setVisibility(View.GONE);
                } else if (course.editMode == 3) {
                    chouceView.setVisibility(View.VISIBLE);
                } else {
                    chouceView.setVisibility(View.GONE);
                }

                if (course.selected) {
                    chouceView.setImageResource(R.drawable.icon_cache_chouce);
                } else {
                    chouceView.setImageResource(R.drawable.icon_cache_uncheck);
                }
                // The stored courseTime is copied here, before the study-time branch below that
                // reads it.
                if (course1 != null && !TextUtils.isEmpty(course1.courseTime)) {
                    course.courseTime = course1.courseTime;
                }

                // courseName must not be null. A name that trims to empty keeps the title's
                // previous text.
                String titleText = course.courseName.trim();
                if (!TextUtils.isEmpty(titleText)) {
                    titleView.setText(titleText);
                }

                // The badge needs both courseRequired and an ifRequired equal to "1", compared
                // ignoring case. With courseRequired set but ifRequired empty, the badge
                // visibility is left unchanged.
                if (!course.courseRequired) {
                    attrView.setVisibility(View.INVISIBLE);
                } else {
                    if (course != null && !TextUtils.isEmpty(course.ifRequired)) {
                        if (course.ifRequired.equalsIgnoreCase("1")) {
                            attrView.setVisibility(View.VISIBLE);
                        } else {
                            attrView.setVisibility(View.INVISIBLE);
                        }
                    }
                }
                // Teacher and learner lines turn INVISIBLE rather than GONE when empty, so they
                // keep their space in the layout. The value sits inside a fixed prefix or suffix
                // label.
                if (!TextUtils.isEmpty(course.teacherName)) {
                    teacherView.setVisibility(View.VISIBLE);
                    teacherLayout.setVisibility(View.VISIBLE);
                    String leashen_ = "讲师：" + course.teacherName;
                    teacherView.setText(leashen_);
                } else {
                    teacherView.setVisibility(View.INVISIBLE);
                    teacherLayout.setVisibility(View.INVISIBLE);
                }
                if (!TextUtils.isEmpty(course.userNum)) {
                    numberLayout.setVisibility(View.VISIBLE);
                    numberView.setVisibility(View.VISIBLE);
                    String userNum_ = course.userNum + "人次学习";
                    numberView.setText(userNum_);
                } else {
                    numberLayout.setVisibility(View.INVISIBLE);
                    numberView.setVisibility(View.INVISIBLE);
                }
                // An empty picture URL loads img_default into the cover instead of a remote image.
                if (!TextUtils.isEmpty(course.coursePicture)) {
                    ImageLoader.getInstance().displayImage(context, headerView, course.coursePicture);
                } else {
                    ImageLoader.getInstance().displayImage(context, headerView, null, R.drawable.img_default);
                }

                // showCheckbox decides the divider's visibility and nothing else in bind.
                if (!showCheckbox) {
                    divider.setVisibility(View.INVISIBLE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
                // Bought means ifBuy equals "1" ignoring case, which swaps the score area for the
                // study-time area. Study time appears only when totalClassNum is present and not
                // "0". In that case the stored courseTime is preferred, otherwise
                // AppUtils.formatStudyTime builds the text, and both charge markers turn black.
                // With no classes, the markers keep whatever image they had.
                if (!TextUtils.isEmpty(course.ifBuy) && course.ifBuy.equalsIgnoreCase("1")) {
                    studyTimeLayout.setVisibility(View.VISIBLE);
                    scoreLayout.setVisibility(View.INVISIBLE);
                    String totalClassNum = course.totalClassNum;
                    if (!TextUtils.isEmpty(totalClassNum) && !totalClassNum.equalsIgnoreCase("0")) {
                        studyTimeView.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(course.courseTime)) {
                            studyTimeView.setText(course.courseTime);
                        } else {
                            String formatStudyTime = AppUtils.formatStudyTime(context, course);
                            studyTimeView.setText(formatStudyTime);
                        }
                        chargeView.setImageResource(R.drawable.rectangle_black);
                        chargeView2.setImageResource(R.drawable.rectangle_black);
                    } else {
                        studyTimeView.setVisibility(View.INVISIBLE);
                    }
                } else {
                    studyTimeLayout.setVisibility(View.INVISIBLE);
                    scoreLayout.setVisibility(View.VISIBLE);
                    // Not bought: an empty score hides the score text. Otherwise AppUtils.isFree
                    // with 199 picks either the fixed free label with free markers, or the score
                    // after a fixed prefix with orange markers.
                    if (course != null && !TextUtils.isEmpty(course.score)) {
                        scoreView.setVisibility(View.VISIBLE);
                        if (AppUtils.isFree(course, 199)) {
                            scoreView.setText("免费");
                            chargeView.setImageResource(R.drawable.rectangle_free);
                            chargeView2.setImageResource(R.drawable.rectangle_free);
                        } else {
                            String score = "积分：" + course.score;
                            scoreView.setText(score);
                            chargeView.setImageResource(R.drawable.rectangle_orange);
                            chargeView2.setImageResource(R.drawable.rectangle_orange);
                        }
                    } else {
                        scoreView.setVisibility(View.INVISIBLE);
                    }
                }
                // Concatenating with an empty string turns counter into its text form, e.g. 3
                // becomes "3", before it is shown in the notify view.
                String notifyText = "" + course.counter;
                notifyView.setText(notifyText);
                break;
        }
    }
}
