/*
 * Fills one course card in a list: cover image, course name and learner count. After layout it
 * resizes the cover to a 16:9 shape. Only payloads with code 23 are bound. The adapter, container
 * and isSimple flag are stored but not read by the shown methods.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.view.ShapedImageView;

public class CourseViewHolder extends ItemHolder {
    private Context context;
    RecyclerView.Adapter adapter;
    private LinearLayout container;
    private TextView nameText;
    private TextView numberText;
    private ShapedImageView cover;
    /**
     * The default true is always overwritten by the constructor argument.
     */
    private boolean isSimple = true;

    public CourseViewHolder(Context context, RecyclerView.Adapter adapter, View itemView, OnItemClickListener clickListener, boolean isSimple) {
        super(itemView, clickListener);
        this.adapter = adapter;
        this.context = context;
        itemView.setOnClickListener(this);
        this.isSimple = isSimple;
        container = (LinearLayout) itemView.findViewById(R.id.rl_category_course_simple_pic);
        cover = (ShapedImageView) itemView.findViewById(R.id.iv_category_course_simple_pic);
        nameText = (TextView) itemView.findViewById(R.id.tv_category_course_simple_name);
        numberText = (TextView) itemView.findViewById(R.id.tv_category_course_number);
    }

    @Override
    public void bind(Payload payload, int position) {
        if (payload.code == 23) {
            Course course = (Course) payload.data;
            // With an empty picture, the image view shows the default image.
            if (course != null && !TextUtils.isEmpty(course.coursePicture)) {
                ImageLoader.getInstance().displayImage(context, cover, course.coursePicture);
            } else {
                // The null URL plus img_default make the loader show the default image, so a
                // recycled card does not keep another course's cover.
                ImageLoader.getInstance().displayImage(context, cover, null, R.drawable.img_default);
            }
            if (course != null && !TextUtils.isEmpty(course.courseName)) {
                nameText.setText(course.courseName);
            } else {
                // Shown when the course or its name is missing.
                nameText.setText("unknown");
            }
            // Appends "人次学习" to userNum, so "120" shows "120人次学习". When userNum is empty the
            // previous text stays.
            if (course != null && !TextUtils.isEmpty(course.userNum)) {
                numberText.setText(course.userNum + "人次学习");
            }

            // Posting delays the resize until the view has been measured; read at bind time, the
            // width could still be 0. Width 320 gives height 320 * 9 / 16 = 180, and multiplying
            // first avoids the truncation of 9 / 16 being 0.
            cover.post(new Runnable() {
                @Override
                public void run() {
                    int height = cover.getMeasuredWidth() * 9/16; // 高宽比9:16
                    ViewGroup.LayoutParams params = cover.getLayoutParams();
                    params.height = height;
                    cover.setLayoutParams(params);
                }
            });
        }
    }
}
