/*
 * Shows a list of courses as cover images only, loading each picture through the ImageLoader
 * singleton and falling back to a default drawable when a course has no picture. Each bind sets a
 * click listener on the whole row that reports the bind-time position to the OnItemClickListener.
 * setCourses swaps the list without notifying the RecyclerView, so the caller must refresh it.
 */
package cn.com.brirerel.mooc.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;

import java.util.List;

/**
 * 课程封面列表适配器类
 */
public class SimpleCourseAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Course> courses;
    private OnItemClickListener itemClickListener;
    private View itemView;

    public SimpleCourseAdapter(Context c, List<Course> list, OnItemClickListener listener) {
        context = c;
        courses = list;
        itemClickListener = listener;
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
        bindCourse((CoverViewHolder) holder, position);
    }

    public void bindCourse(CoverViewHolder holder, final int position) {
        // Entries must be non-null. An empty picture shows the default cover.
        Course course = courses.get(position);

        // Both branches load an image, so a recycled holder never keeps the previous course's
        // cover.
        if (!TextUtils.isEmpty(course.coursePicture)) {
            cn.com.brirerel.mooc.imageloader.ImageLoader.getInstance().displayImage(context, holder.coverView, course.coursePicture);
        } else {
            cn.com.brirerel.mooc.imageloader.ImageLoader.getInstance().displayImage(context, holder.coverView, null, R.drawable.img_default);
        }

        // holder.itemView is the holder's own root view, not the adapter's itemView field, and the
        // listener is replaced on every bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // itemClickListener must be non-null, since it is called without a check.
                itemClickListener.onItemClick(v, position);
            }
        });
    }

    /**
     * Replaces the reference only; no notify call is made here.
     */
    public void setCourses(List<Course> courses) {
        this.courses  = courses;
    }

    /**
     * viewType is ignored; rows use the same layout as CourseAdapter, but only the cover view is
     * looked up.
     */
    public CoverViewHolder createCourseHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycleview_item_course_simple, parent, false);
        return new CoverViewHolder(itemView);
    }

    /**
     * Caches the cover view once per inflated row, so binds skip the lookup.
     */
    public static class CoverViewHolder extends RecyclerView.ViewHolder {
        public final ImageView coverView;

        public CoverViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.iv_course_simple_pic);
        }
    }
}
