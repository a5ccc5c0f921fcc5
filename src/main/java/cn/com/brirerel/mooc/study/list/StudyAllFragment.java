/*
 * Shows a vertical list of the courses passed to the constructor, and opens a course detail screen
 * when a course row is tapped. onCreateView builds a HomeListAdapter and gives it the click
 * listener. Once the view exists, onViewCreated posts a LoadTask to run 500 ms later on the UI
 * thread; that task wraps each Course in a Payload and hands the list to the adapter. The click
 * listener reads the adapter's items back, so a row's position maps straight to a Payload built in
 * loadData. The activity field is set in onAttach and cleared in onDetach, and both the adapter
 * and the detail launch use it.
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
 * 我的学习,所有
 */
public class StudyAllFragment extends Fragment {

    private RecyclerView recyclerView;
    private Activity activity;
    private HomeListAdapter adapter;
    /**
     * Set only by the one-argument constructor. With the no-argument constructor it stays null,
     * and loadData then shows the single placeholder row.
     */
    private List<Course> courses;

    public StudyAllFragment(){
    }

    /**
     * Lint flags fragments that have non-default constructors; this annotation silences that check
     * for this constructor.
     */
    @SuppressLint("ValidFragment")
    public StudyAllFragment(List<Course> courses) {
        this.courses = courses;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity; the cast throws ClassCastException otherwise.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_study_all, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new HomeListAdapter(activity);
        adapter.setEditMode(false);
        // The listener is set before the adapter is attached, so it is in place before any row can
        // be bound.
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
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // View.postDelayed runs the task on the UI thread after 500 ms, so loadData can change the
        // adapter without switching threads.
        recyclerView.postDelayed(refreshTask, 500);
    }

    private LoadTask refreshTask = new LoadTask(this);
    /**
     * The class is static, so it holds no hidden reference to the fragment; only the WeakReference
     * reaches it, and run does nothing once the fragment has been collected.
     */
    public static class LoadTask implements Runnable {
        private WeakReference<StudyAllFragment> activityRef;
        public LoadTask(StudyAllFragment fragment){
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            StudyAllFragment fragment = activityRef.get();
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

            // With three courses the loop makes three code-6 payloads. A null or empty list goes
            // to the else branch and makes exactly one code-1120 payload holding a message string.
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
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any exception while rebuilding the list is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The position indexes the adapter's current items, which are the payloads from the
            // last loadData.
            Payload payload = adapter.getItems().get(position);
            // Only course rows open the detail screen; taps on the code-1120 placeholder row are
            // ignored.
            if (payload.code == 6) {
                Course course = (Course) payload.data;
                Intent intent = CourseParticularsActivity.createIntent(activity, course, null, 99);
                // The activity starts only when AppUtils reports that it can; otherwise the tap
                // does nothing.
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                }
            }
        }
    };

}
