/*
 * Shows courses in a RecyclerView as a cover image plus a name, loading the picture through the
 * app's ImageLoader singleton. Each bind attaches a click listener to the cover that reports the
 * bound position. It also posts a call to UserFragment.adjustImageAndTextSize with 3, 2 and 0.4F,
 * which runs after the cover has been laid out. setCourses swaps the list without notifying, so
 * the caller must refresh the RecyclerView itself.
 */
package cn.com.brirerel.mooc.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.main_update.UserFragment;
import cn.com.brirerel.mooc.model.Course;

import java.util.List;

/**
 * 课程列表适配器类
 */
public class CourseAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<Course> courses;
    private OnItemClickListener itemClickListener;

    public CourseAdapter(Activity activity, List<Course> courses, OnItemClickListener itemClickListener) {
        this.activity = activity;
        this.courses = courses;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read directly.
        return courses.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCourseHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCourse((CourseViewHolder) holder, position);
    }

    public void bindCourse(final CourseViewHolder holder, final int position) {
        Course course = courses.get(position);
        // A null course, or an empty picture or name, leaves the recycled holder's previous image
        // or text in place.
        if (course != null && !TextUtils.isEmpty(course.coursePicture)) {
            cn.com.brirerel.mooc.imageloader.ImageLoader.getInstance().displayImage(activity, holder.coverView,
                    course.coursePicture);
        }
        if (course != null && !TextUtils.isEmpty(course.courseName)) {
            holder.nameView.setText(course.courseName);
        }
        // A new listener is set on every bind, so a recycled holder reports its latest bound
        // position rather than the one it had before.
        holder.coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemClickListener must be non-null, as it is called without a check.
                itemClickListener.onItemClick(v, position);
            }
        });
        // Deferred through the view's message queue, so the sizing runs after the current layout
        // pass rather than during binding.
        holder.coverView.post(new Runnable() {
            @Override
            public void run() {
                UserFragment.adjustImageAndTextSize(activity, holder.coverView, holder.nameView, 3, 2, 0.4F);
            }
        });
    }

    /**
     * Replaces the reference only; the caller must call a notify method for the list to redraw.
     */
    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }

    /**
     * viewType is ignored, because every row uses the same layout, inflated with the parent's
     * context and not attached.
     */
    public CourseViewHolder createCourseHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycleview_item_course_simple, parent, false);
        return new CourseViewHolder(v);
    }

    /**
     * Holds the two views looked up once at creation, so binds do not search the row again.
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public final ImageView coverView;
        public final TextView nameView;

        public CourseViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.iv_course_simple_pic);
            nameView = (TextView) view.findViewById(R.id.tv_course_simple_name);
        }
    }
}
