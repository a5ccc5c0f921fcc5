/*
 * Row holding a horizontal list of recommended courses. The inner RecyclerView and its
 * SimpleCourseAdapter are built once in the constructor, and each bind only swaps the course list
 * and refreshes. The outer item listener is handed to the inner adapter.
 */
package cn.com.brirerel.mooc.viewholder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.adapter.SimpleCourseAdapter;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * “猜你喜欢”课程的横向列表
 *
 */
public class LikesCourseHolder extends ItemHolder {

    private Context context;
    // 课程列表
    private RecyclerView recyclerView;
    // 课程列表适配器
    private SimpleCourseAdapter adapter;

    public LikesCourseHolder(Context context, View itemView, OnItemClickListener listener) {
        super(itemView, listener);
        this.context = context;
        itemView.setOnClickListener(this);

        recyclerView = (RecyclerView) itemView.findViewById(R.id.rv_likes_course);
        // Horizontal layout so the courses scroll sideways inside one list row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        // Starts with an empty list; courses arrive only through bind.
        adapter = new SimpleCourseAdapter(this.context, new ArrayList<>(), listener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 绑定课程数据
     */
    @Override
    public void bind(Payload payload, int position) {
        // Unchecked cast: payload.data must be a List of Course.
        List<Course> courses = (List<Course>) payload.data;
        adapter.setCourses(courses);
        // A full refresh on each bind, since the whole list may have changed.
        adapter.notifyDataSetChanged();
    }
}
