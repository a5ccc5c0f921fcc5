/*
 * Shows the courses returned by one MoocApi.getApproveList request (argument 2) as a flat list,
 * one row per course, with the delete button hidden. The request callback stores the courses and
 * sends message 99. ListHandler then rebuilds the adapter rows on the main looper, and each
 * rebuild sends message 100, which asks the host CurriculumAssessManager to update. reload
 * re-applies the host's mode to the courses already held, and countSelected reports how many
 * course rows the adapter holds.
 */
package cn.com.brirerel.mooc.curriculumassess.list;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.MultiTypeAdapter;
import cn.com.brirerel.mooc.curriculumassess.CurriculumAssessManager;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.main_update.PageSwitchListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseList;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CourseListFragment extends Fragment {

    private Activity activity;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MultiTypeAdapter adapter;
    private DownloadManager downloadHelper;
    private int mode;
    private OnItemClickListener source;
    private ListHandler handler;
    /**
     * Last course list received; it stays null until a request succeeds, and loadItems shows a
     * null list as the placeholder row.
     */
    private List<Course> courses;
    private TextView deleteButton;
    private List<Payload> items;

    public CourseListFragment() {
    }

    @SuppressLint("ValidFragment")
    public CourseListFragment(OnItemClickListener source, int mode) {
        this.source = source;
        this.mode = mode;
    }

    /**
     * Asks the host to update; the cast throws if the host is not a CurriculumAssessManager.
     */
    private void notifyManager() {
        ((CurriculumAssessManager) activity).requestUpdate();
    }

    /**
     * Every course becomes a row of code 1111 carrying the current mode as its edit mode; with no
     * courses, a single code 1120 row shows the str_no_datum text. The redraw and message 100 are
     * then queued on the handler, in that order.
     */
    private void loadItems() {
        List<Payload> list = new ArrayList<>();

        if (courses != null && courses.size() > 0) {
            for (Course course : courses) {
                Payload payload = new Payload();
                payload.code = 1111;

                course.editMode = mode;
                payload.data = course;
                list.add(payload);
            }

            adapter.resetItems(list);
        } else {
            Payload payload = new Payload();
            payload.code = 1120;
            payload.data = activity.getResources().getString(R.string.str_no_datum);
            list.add(payload);
            adapter.resetItems(list);
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        handler.obtainMessage(100).sendToTarget();
    }


    /**
     * adapter must already be set, since this attaches it to the view; the method ends by starting
     * the first request.
     */
    private void setupRecyclerView() {

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView parent,
                                       RecyclerView.State state) {
                rect.top = 5;
            }
        });

        requestList();
    }

    /**
     * Re-applies the host's mode to the courses already held, without a new request.
     */
    public void reload() {
        mode = ((CurriculumAssessManager) activity).mode;

        loadItems();
    }

    public void setUpdateListener(PageSwitchListener listener) {
    }


    public MultiTypeAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Fetches the course list. Both onSuccess and onStart send message 99, so the rows are rebuilt
     * from whatever courses holds at that moment, and a null list gives the placeholder row.
     */
    public void requestList() {
        try {
            ResultCallback cb = new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    CourseList courseList = (CourseList) object;
                    CourseListFragment.this.courses = courseList.courses;
                    handler.obtainMessage(99).sendToTarget();
                }

                @Override
                public void onProgress(int percentage) {
                    try {
                        // Status codes 2, 3 and 4 each pass a fixed message to the host; any other
                        // code is ignored.
                        if (percentage == 2) {
                            ((CurriculumAssessManager) activity).handleServerMessage("待审核课程获取失败。");
                        } else if (percentage == 3) {
                            ((CurriculumAssessManager) activity).handleServerMessage("无此用户");
                        } else if (percentage == 4) {
                            ((CurriculumAssessManager) activity).handleServerMessage("无此讲师");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    try {
                        if (activity != null) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
                        }
                        handler.obtainMessage(99).sendToTarget();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Object object) {

                }

                @Override
                public void onError(Exception exception) {

                }
            };
            String userId = AppUtils.getUserToken();
            MoocApi.getApproveList(activity, userId, 0, 100, 2, 0, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Counts rows of code 1111, which are the course rows, so the placeholder row and an empty
     * adapter both give 0; the adapter's list is kept in items.
     */
    public int countSelected() {

        items = adapter.getItems();

        int count = 0;
        if (items != null) {
            for (Payload payload : items) {
                count = payload.code == 1111 ? count + 1 : count;
            }
        }

        return count;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here because the handler's constructor needs getContext(), which is available once
        // the fragment is attached.
        handler = new ListHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_view_action, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        deleteButton = (TextView) rootView.findViewById(R.id.tv_curri_history_delete);

        deleteButton.setVisibility(View.GONE);
        recyclerView.setHasFixedSize(true);

        downloadHelper = DownLoadService.getDownloadManager(getActivity());
        adapter = new MultiTypeAdapter(getActivity(), null);
        adapter.setItemClickListener(source);

        // Called after adapter is created, because it attaches the adapter and starts requestList.
        setupRecyclerView();

        return rootView;
    }


    /**
     * Holds the fragment weakly so queued messages do not keep it alive. 99 rebuilds the rows, 100
     * notifies the host, and other codes are ignored.
     */
    static class ListHandler extends Handler {
        WeakReference<CourseListFragment> fragmentRef;

        public ListHandler(CourseListFragment fragment) {
            super(fragment.getContext().getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CourseListFragment framgment = fragmentRef.get();
            if (framgment != null) {
                if (msg.what == 99) {
                    framgment.loadItems();
                } else if (msg.what == 100) {
                    framgment.notifyManager();
                }
            }
        }
    }
}
