/*
 * Displays the courses passed to the constructor as a vertical list, and tapping a course opens
 * its detail screen. onCreateView sets up the RecyclerView and a HomeListAdapter that has a click
 * listener. onViewCreated schedules a LoadTask 500 ms later on the UI thread, and the task calls
 * refresh and loadData to wrap each course in a Payload for the adapter. The click listener uses
 * the tapped position to get that Payload back. The activity reference kept between onAttach and
 * onDetach feeds the adapter and the detail intent.
 */
package cn.com.brirerel.mooc.study.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.adapter.HomeListAdapter;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.main_update.DividerItemDecoration;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * 我的学习,未完成
 */
public class StudyNotFragment extends Fragment {

    private RecyclerView recyclerView;
    private Activity activity;
    private HomeListAdapter adapter;
    /**
     * Package-private rather than private, so other classes in this package can read or replace
     * the list before the delayed load runs. It is null when the no-argument constructor is used.
     */
    List<Course> courses;

    public StudyNotFragment(){
    }

    /**
     * The annotation stops lint from flagging this non-default fragment constructor.
     */
    @SuppressLint("ValidFragment")
    public StudyNotFragment(List<Course> courses) {
        this.courses = courses;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; any other context makes the cast throw.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_study_not, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new HomeListAdapter(activity);
        adapter.setEditMode(false);
        // Registered before setAdapter, so taps are routed to itemClickListener from the first
        // bound row.
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The 500 ms post runs on the UI thread, which is where loadData changes the adapter.
        recyclerView.postDelayed(refreshTask, 500);
    }

    /**
     * This field is initialised during construction, so LoadTask captures this very fragment.
     */
    private LoadTask refreshTask = new LoadTask(this);
    /**
     * As a static class with only a WeakReference, a pending task does not keep the fragment
     * alive, and it skips the refresh if the fragment is gone.
     */
    public static class LoadTask implements Runnable {
        private WeakReference<StudyNotFragment> fragmentRef;
        public LoadTask(StudyNotFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            StudyNotFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.refresh();
            }
        }
    }

    private void refresh(){
        loadData();
    }

    private void loadData() {
        try {
            List<Payload> payloads = new ArrayList<>();

            // For example, four courses give four code-6 payloads. A null or empty list gives a
            // single code-1120 payload holding a message string instead.
            if (null != courses && courses.size() > 0) {
                for (Course course : courses) {
                    Payload itemPayload = new Payload();
                    itemPayload.code = 6;
                    itemPayload.data = course;
                    payloads.add(itemPayload);
                }
                adapter.refreshItems(payloads);
            } else {
                Payload itemPayload = new Payload();
                itemPayload.code = 1120;
                itemPayload.data = "暂无资料";
                payloads.add(itemPayload);
                adapter.refreshItems(payloads);
            }
            // Called directly, since the task is already on the UI thread.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so a failed load does not propagate to the
            // caller.
            e.printStackTrace();
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The position indexes the list most recently given to refreshItems.
            Payload payload = adapter.getItems().get(position);
            // Only code-6 rows carry a Course; the placeholder row's data is a String and is never
            // cast.
            if (payload.code == 6) {
                Course course = (Course) payload.data;
                Intent intent = CourseParticularsActivity.createIntent(activity, course, null, 99);
                // Starts the detail activity only when AppUtils confirms that it can be started.
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                }
            }
        }
    };

}
