/*
 * Hosts a horizontally scrolling list of courses inside one row. The constructor builds the nested
 * RecyclerView and its CourseAdapter once, and each bind hands the adapter a new course list and
 * refreshes it.
 */
package cn.com.brirerel.mooc.viewholder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.adapter.CourseAdapter;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;

import java.util.ArrayList;
import java.util.List;

public class CourseExtraHolder extends ItemHolder {

    private Context context;
    private RecyclerView recyclerView;
    private CourseAdapter adapter;

    public CourseExtraHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);

        recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_course_extra);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The context must be an Activity or this cast throws. The row's listener is shared with
        // the nested adapter, which starts with an empty list.
        adapter = new CourseAdapter((Activity)this.context, new ArrayList<Course>(), listener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bind(final Payload payload, final int position) {
        // payload.code is not checked here, so any payload bound to this holder must carry a List
        // of Course.
        List<Course> courses = (List<Course>) payload.data;
        adapter.setCourses(courses);
        adapter.notifyDataSetChanged();
    }
}
