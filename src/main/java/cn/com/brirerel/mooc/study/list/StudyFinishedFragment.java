/*
 * Lists the courses passed to the constructor in a vertical RecyclerView and opens the course
 * detail screen for a tapped course. The view and adapter are built in onCreateView. onViewCreated
 * then posts a weakly held LoadTask to run after 500 ms, and that task fills the adapter through
 * refresh and loadData. Here the change notification is queued on the main looper instead of being
 * sent inline. The click listener maps a tapped position back to the Payload list that loadData
 * produced. The activity field lives from onAttach to onDetach and is used for the adapter, the
 * Handler and the launch intent.
 */
package cn.com.brirerel.mooc.study.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
 * 我的学习,已完成
 */
public class StudyFinishedFragment extends Fragment {

    private RecyclerView recyclerView;
    private Activity activity;
    private HomeListAdapter adapter;
    /**
     * Null when the framework uses the no-argument constructor, which leads loadData to the
     * placeholder row.
     */
    private List<Course> courses;

    public StudyFinishedFragment(){
    }

    /**
     * Lint objects to fragments with extra constructors; the annotation suppresses that warning
     * here.
     */
    @SuppressLint("ValidFragment")
    public StudyFinishedFragment(List<Course> courses) {
        this.courses = courses;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is hosted by an Activity and throws ClassCastException if
        // it is not.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_study_finished, null);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new HomeListAdapter(activity);
        adapter.setEditMode(false);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference so the fragment does not keep the activity after detaching.
        this.activity = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The task runs on the UI thread 500 ms after the view is ready; if the fragment has been
        // collected by then, it does nothing.
        recyclerView.postDelayed(refreshTask, 500);
    }

    /**
     * Built at construction time, so the weak reference always points at this instance.
     */
    private LoadTask refreshTask = new LoadTask(this);
    public static class LoadTask implements Runnable {
        private WeakReference<StudyFinishedFragment> fragmentRef;
        public LoadTask(StudyFinishedFragment fragment){
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            StudyFinishedFragment fragment = fragmentRef.get();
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

            // Each course becomes one code-6 payload, so two courses give two rows. When the list
            // is null or empty, one code-1120 payload holding a message string is added instead.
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
            // The Handler posts to the main looper, so notifyDataSetChanged runs in a later
            // message after loadData returns, not inline within this call.
            new Handler(activity.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            // Failures are only printed, so the adapter gets no change notification from this
            // pass.
            e.printStackTrace();
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Looks up the tapped row in the adapter's current items, which are the payloads from
            // loadData.
            Payload payload = adapter.getItems().get(position);
            // The placeholder row has code 1120, so this check ignores it.
            if (payload.code == 6) {
                Course course = (Course) payload.data;
                Intent intent = CourseParticularsActivity.createIntent(activity, course, null, 99);
                // The launch goes ahead only when AppUtils says the intent can be started.
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                }
            }
        }
    };

}
