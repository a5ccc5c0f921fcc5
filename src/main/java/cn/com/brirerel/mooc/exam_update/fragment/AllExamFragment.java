/*
 * Shows a supplied list of exams as a vertical list with side insets, and opens an exam's detail
 * screen when its row is tapped. showExams turns the list into adapter rows. It runs from
 * onViewCreated because it needs the adapter that onCreateView builds. Each exam becomes a code 7
 * row, and a null or empty list becomes one code 1120 row holding a "no data" text. The click
 * listener reads the tapped row back from the adapter, looks up the course in local storage and
 * starts the detail activity.
 */
package cn.com.brirerel.mooc.exam_update.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam.ExamineDetailActivity;
import cn.com.brirerel.mooc.exam_update.adapter.ExamListAdapter;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AllExamFragment extends Fragment {

    private Activity activity;

    private RecyclerView allRecyclerView;
    private ExamListAdapter adapter;
    /**
     * Screen density, read in onCreate and used by the item decoration to turn the 24 inset units
     * into pixels.
     */
    float density;

    /**
     * The no-argument constructor leaves this null, and showExams treats null the same as an empty
     * list.
     */
    public List<KnowledgePoint> examList;

    public AllExamFragment() {}

    @SuppressLint("ValidFragment")
    public AllExamFragment(List<KnowledgePoint> examList) {
        this.examList = examList;
    }


    /**
     * Rebuilds every adapter row from examList, so it can only run after onCreateView has created
     * the adapter. Example: two exams give two code 7 rows, and an empty list gives a single code
     * 1120 row.
     */
    public void showExams() {
        List<Payload> payloads = new ArrayList<>();
        if (examList != null && examList.size() > 0) {
            for (KnowledgePoint exam : examList) {
                Payload payload = new Payload();
                payload.code = 7;
                payload.data = exam;
                payloads.add(payload);
            }
            adapter.setItems(payloads);
        } else {
            Payload payload = new Payload();
            payload.code = 1120;
            payload.data = "暂无数据";
            payloads.add(payload);
            adapter.setItems(payloads);
        }
        // The items are replaced at once, but the change notice is posted to the main looper, so
        // the redraw happens on the main thread after the current message.
        Handler mHandler = new Handler(activity.getMainLooper());
        Runnable mRun = new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        };
        mHandler.post(mRun);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not an Activity.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_examine_all, null);

        allRecyclerView = (RecyclerView)view.findViewById(R.id.rv_all_examine);
        LinearLayoutManager llManager = new LinearLayoutManager(activity);
        llManager.setOrientation(LinearLayoutManager.VERTICAL);
        allRecyclerView.setLayoutManager(llManager);
        adapter = new ExamListAdapter(activity);
        adapter.setEnabled(true);
        adapter.setListener(listener);
        allRecyclerView.setAdapter(adapter);
        allRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // 24 multiplied by density, truncated: density 2.0 gives 48, and 3.0 gives 72.
                outRect.left = (int) (24 * density);
                outRect.right = (int) (24 * density);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs here rather than in onCreate because the adapter exists only once onCreateView has
        // returned.
        showExams();
    }

    private OnItemClickListener listener = new OnItemClickListener() {
        @Override
        public void onItemClick(View itemView, int position) {
            Payload payload = adapter.getItems().get(position);
            // Only exam rows react, so tapping the code 1120 "no data" row does nothing.
            if (payload.code == 7) {
                KnowledgePoint examInfo = (KnowledgePoint) payload.data;
                if(examInfo != null) {
                    // The course is fetched from local storage by the exam's id and passed
                    // together with the exam to the detail screen.
                    Course course = CourseDbUtils.getCourse(activity, examInfo.id);
                    Intent intent = ExamineDetailActivity.newIntent(activity, course, examInfo);
                    AppUtils.startActivity(activity, intent);
                } else {
                    // Reached when the list held a null entry; if showing the error toast fails,
                    // the exception is printed and swallowed.
                    try {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_examine_error));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
}
