/*
 * Lists the courses from one MoocApi.getApproveList request (argument 3), one row per course, with
 * the delete button hidden. The request callback stores the courses and sends message 99 to
 * PendingHandler, which rebuilds the adapter rows on the main looper. Each rebuild then sends
 * message 100, which asks the host CurriculumAssessManager to update. Rows take courseType as
 * their edit mode, first from the constructor and later from the host's mode through reload.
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

public class PendingCourseFragment extends Fragment {

    private Activity activity;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private MultiTypeAdapter adapter;
    private DownloadManager downloadHelper;
    public int mode = 0;
    private OnItemClickListener source;
    private PendingHandler handler;
    public int pageNumber = 0;
    /**
     * Courses from the last successful request; null before one arrives, which loadItems shows as
     * a placeholder row.
     */
    private List<Course> courseList;
    private TextView deleteButton;
    private List<Payload> itemList;
    /**
     * Copied onto every course as its edit mode; set by the constructor and replaced by the host's
     * mode in reload.
     */
    private int courseType;

    public PendingCourseFragment() {
    }

    @SuppressLint("ValidFragment")
    public PendingCourseFragment(OnItemClickListener source, int courseType) {
        this.source = source;
        this.courseType = courseType;
    }

    /**
     * After onDetach the activity is null, and the try turns the resulting exception into a
     * printed stack trace instead of a crash.
     */
    private void notifyManager() {
        try {
            ((CurriculumAssessManager) activity).requestUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one row of code 1111 per course, or a single code 1120 row with placeholder text. It
     * then queues the redraw and message 100 in that order, so the host is told after the rows
     * change.
     */
    private void loadItems() {
        List<Payload> payloadList = new ArrayList<>();

        if (courseList != null && courseList.size() > 0) {
            for (Course course : courseList) {
                Payload payload = new Payload();
                payload.code = 1111;

                course.editMode = courseType;
                payload.data = course;
                payloadList.add(payload);
            }

            adapter.resetItems(payloadList);
        } else {
            Payload payload = new Payload();
            payload.code = 1120;
            payload.data = "暂无数据";
            payloadList.add(payload);
            adapter.resetItems(payloadList);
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
     * adapter must already exist; this attaches it and starts the first request.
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
     * Takes the host's mode as courseType and re-stamps the courses already held, without fetching
     * again.
     */
    public void reload() {
        courseType = ((CurriculumAssessManager) activity).mode;

        loadItems();
    }

    public void setUpdateListener(PageSwitchListener listener) {
    }


    public MultiTypeAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * onStart also sends message 99 beside its toast, so the list is rebuilt from the current
     * courseList, or shows the placeholder when that is null.
     */
    public void requestList() {
        try {
            ResultCallback cb = new ResultCallback() {
                @Override
                public void onSuccess(Object object) {
                    CourseList courseList = (CourseList) object;
                    PendingCourseFragment.this.courseList = courseList.courses;
                    handler.obtainMessage(99).sendToTarget();
                }

                @Override
                public void onProgress(int percentage) {
                    try {
                        // Status codes 2, 3 and 4 each send the host a fixed message and others
                        // are ignored; a missing host ends in a printed exception.
                        if (percentage == 2) {
                            ((CurriculumAssessManager) activity).handleServerMessage("待审核课程获取失败。");
                        } else if (percentage == 3) {
                            ((CurriculumAssessManager) activity).handleServerMessage("无此用户。");
                        } else if (percentage == 4) {
                            ((CurriculumAssessManager) activity).handleServerMessage("无此讲师。");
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
            MoocApi.getApproveList(activity, userId, 0, 100, 3, 0, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows of code 1111, so only course rows count and the placeholder row gives 0; the
     * adapter's list is kept in itemList.
     */
    public int countSelected() {

        itemList = adapter.getItems();

        int count = 0;
        if (itemList != null) {
            for (Payload payload : itemList) {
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
        // The handler's constructor uses getContext(), which is set only after the fragment is
        // attached.
        handler = new PendingHandler(this);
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

        setupRecyclerView();

        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that notifyManager and the onStart toast no longer reach the detached
        // activity.
        activity = null;
    }

    /**
     * Holds the fragment weakly. 99 rebuilds the rows, 100 notifies the host, other codes do
     * nothing, and messages that arrive after the fragment is collected are dropped.
     */
    static class PendingHandler extends Handler {
        WeakReference<PendingCourseFragment> fragmentRef;

        public PendingHandler(PendingCourseFragment fragment) {
            super(fragment.getContext().getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            PendingCourseFragment framgment = fragmentRef.get();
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
