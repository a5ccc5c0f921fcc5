/*
 * Presents the courses given to the constructor as a vertical list, opening a course's detail
 * screen on tap or showing a toast when that screen cannot start. onCreateView wires the
 * RecyclerView, a HomeListAdapter and the click listener. onViewCreated posts a weakly held
 * LoadTask for 500 ms later, and that task calls refresh and loadData to fill the adapter with
 * Payloads. The click listener relies on the adapter's items matching the list built in loadData.
 * The activity set in onAttach and cleared in onDetach is used for the adapter, the intent and the
 * toast text.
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

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.adapter.HomeListAdapter;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.main_update.DividerItemDecoration;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:
 * 我的学习,已超时
 */
public class StudyOverdueFragment extends Fragment {

    private RecyclerView recyclerView;
    private Activity activity;
    private HomeListAdapter adapter;
    /**
     * Filled only by the one-argument constructor. A fragment made with the no-argument
     * constructor has no courses and shows the placeholder row.
     */
    private List<Course> courses;

    public StudyOverdueFragment(){
    }

    /**
     * The annotation silences lint's warning about fragments with non-default constructors.
     */
    @SuppressLint("ValidFragment")
    public StudyOverdueFragment(List<Course> courses) {
        this.courses = courses;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires an Activity host and throws ClassCastException for any other context.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_study_overdue, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new HomeListAdapter(activity);
        adapter.setEditMode(false);
        adapter.setListener(itemClickListener);
        // The adapter gets its listener before being attached, so every bound row can report taps.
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
        // postDelayed runs the task on the UI thread 500 ms after the view is created.
        recyclerView.postDelayed(refreshTask, 500);
    }

    private LoadTask refreshTask = new LoadTask(this);
    /**
     * The task is static and holds the fragment only through a WeakReference, so a pending post
     * neither keeps the fragment alive nor refreshes a fragment that has been collected.
     */
    public static class LoadTask implements Runnable {
        private WeakReference<StudyOverdueFragment> fragmentRef;
        public LoadTask(StudyOverdueFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            StudyOverdueFragment fragment = fragmentRef.get();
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

            // Three courses give three code-6 payloads. A null or empty list gives one code-1120
            // payload holding a message string, so the list is never left with zero rows by this
            // method.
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
                itemPayload.data = "暂无数据";
                payloads.add(itemPayload);
                adapter.refreshItems(payloads);
            }
            // Runs inline because the delayed task already executes on the UI thread.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // A failure is printed and dropped; no error is shown to the user.
            e.printStackTrace();
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The tapped position indexes the adapter's current items from the latest loadData.
            Payload payload = adapter.getItems().get(position);
            // Taps on the code-1120 placeholder row fall through and do nothing.
            if (payload.code == 6) {
                Course course = (Course) payload.data;
                Intent intent = CourseParticularsActivity.createIntent(activity, course, null, 99);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                }else{
                    // When the intent cannot be started, a toast built from the application
                    // context shows the str_cant_start_activity string.
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_cant_start_activity));
                }
            }
        }
    };

}
