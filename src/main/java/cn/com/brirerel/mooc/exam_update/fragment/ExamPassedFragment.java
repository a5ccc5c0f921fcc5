/*
 * Shows a vertical list of passed exams handed in through the constructor and opens the exam
 * detail screen when one is tapped. onAttach keeps the hosting Activity, onCreate reads the screen
 * density for side insets, onCreateView builds the RecyclerView and ExamListAdapter, and
 * onViewCreated fills the adapter through loadExams. That order matters because loadExams needs
 * both the adapter and the activity. Each exam becomes a Payload with code 7, which the click
 * listener uses to recognise exam rows.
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

public class ExamPassedFragment extends Fragment {

    private RecyclerView recyclerView;
    private Activity activity;

    private ExamListAdapter adapter;
    private List<KnowledgePoint> exams;
    /**
     * Screen density, read in onCreate and used later by the item decoration when items are laid
     * out.
     */
    float density;

    /**
     * Android recreates fragments through the no-argument constructor, which leaves exams null, so
     * loadExams then shows only the placeholder row.
     */
    public ExamPassedFragment() {
    }

    @SuppressLint("ValidFragment")
    public ExamPassedFragment(List<KnowledgePoint> exams) {
        this.exams = exams;
    }

    /**
     * Rebuilds the adapter items from scratch on every call. It creates one code-7 Payload per
     * exam, or, when exams is null or empty, a single code-1120 Payload carrying the text "暂无数据".
     * The refresh is posted to the activity's main looper, so notifyDataSetChanged runs on the
     * main thread.
     */
    public void loadExams() {
        List<Payload> payloads = new ArrayList<Payload>();
        if (exams != null && exams.size() > 0) {
            for (KnowledgePoint exam : exams) {
                // add nodes
                Payload firstPayload = new Payload();
                firstPayload.code = 7;
                firstPayload.data = exam;
                payloads.add(firstPayload);
            }
            adapter.setItems(payloads);
        } else {
            Payload firstPayload = new Payload();
            firstPayload.code = 1120;
            firstPayload.data = "暂无数据";
            payloads.add(firstPayload);
            // update adapter
            adapter.setItems(payloads);
        }

        new Handler(activity.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        density = getResources().getDisplayMetrics().density;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_examine_passed, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ExamListAdapter(activity);
        adapter.setEnabled(true);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        // Only left and right insets are set, so this decoration adds no vertical spacing between
        // items.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
                // The inset is 24 multiplied by density, truncated to int: density 2.0 gives 48 px
                // and density 3.0 gives 72 px.
                outRect.left = (int) (24.0f * density);
                outRect.right = (int) (24.0f * density);
            }
        });
        return view;
    }

    /**
     * Looks up the tapped Payload by adapter position. Only code-7 rows react: the Course is
     * loaded from the database using the exam's id, and ExamineDetailActivity is started with both
     * the course and the exam.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Payload payload = adapter.getItems().get(position);
            if (payload.code == 7) {
                KnowledgePoint exam = (KnowledgePoint) payload.data;
                Course course = CourseDbUtils.getCourse(activity, exam.id);
                if (exam != null) {
                    Intent intent = ExamineDetailActivity.newIntent(activity, course, exam);
                    AppUtils.startActivity(activity, intent);
                } else {
                    try {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_examine_error));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadExams();
    }
}
