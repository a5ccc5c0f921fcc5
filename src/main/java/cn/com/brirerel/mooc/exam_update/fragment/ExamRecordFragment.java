/*
 * Loads one exam's attempt records from the network and lists them. When there is at least one
 * record, it also shows the best score above the list. newInstance puts the exam into the
 * arguments, and onCreate creates the handler and reads the exam back. onCreateView finds the
 * views and then starts the request. Each callback that ends in data or failure updates records
 * and posts an empty message. The handler then runs refreshRecords on the main thread after
 * onCreateView has returned, when the views are already set.
 */
package cn.com.brirerel.mooc.exam_update.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.CommunityListAdapter;
import cn.com.brirerel.mooc.exam.model.ExamRecord;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 考试、测验考试记录
 */

public class ExamRecordFragment extends Fragment {

    private Activity activity;
    private KnowledgePoint examInfo;

    private RecyclerView recordRecyclerView;
    //最高分
    private TextView bestScoreText;
    private RelativeLayout bestScoreLayout;
    //适配器
    private CommunityListAdapter adapter;
    /**
     * Created in onCreate, so it is bound to the main looper; the callbacks reach the views only
     * through it.
     */
    private RecordHandler handler;

   //测验考试记录
    private List<ExamRecord> records = new ArrayList<>();

    private OnItemClickListener listener;

    public static ExamRecordFragment newInstance(KnowledgePoint examInfo, OnItemClickListener listener){
        Bundle args = new Bundle();
        args.putSerializable("MOOC_BUNDLE_EXAMINE", examInfo);

        ExamRecordFragment fragment = new ExamRecordFragment();
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new RecordHandler(this);
        // getArguments() is null unless the fragment came from newInstance, and in that case this
        // line throws.
        examInfo = (KnowledgePoint) getArguments().getSerializable("MOOC_BUNDLE_EXAMINE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exam_record, container, false);
        //初始化控件
        initViews(view);
        //加载数据
        loadRecords();

        return view;
    }

    //计算最高分
    private String calcBestScore(List<ExamRecord> recordList){
        // Returns the highest score as a whole-number string. Null records and empty or
        // non-numeric scores count as 0, and the running maximum starts at 0, so all-negative
        // scores give "0". Example: "85.5", "" and "92.7" give 92.7, returned as "92". A null or
        // empty list returns "0".
        String bestScore = "0";
        if (recordList != null && recordList.size() > 0) {
            float temp = 0;
            for (ExamRecord record : recordList) {
                float score;
                if (record == null) {
                    score = 0;
                } else {
                    try {
                        if (!TextUtils.isEmpty(record.score)) {
                            score = Float.parseFloat(record.score);
                        } else {
                            score = 0;
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        score = 0;
                    }
                }

                if (temp < score) {
                    temp = score;
                }
            }

            // The cast truncates toward zero rather than rounding, so 99.9 becomes 99.
            int best = (int) temp;
            bestScore = String.valueOf(best);
        }

        return bestScore;
    }

    @SuppressLint("SetTextI18n")
    private void refreshRecords(){
        // The best-score bar is shown only when records exist; otherwise it stays hidden, as
        // initViews left it.
        if (records != null && records.size() > 0) {
            String bestScore = calcBestScore(records);
            bestScoreText.setText(bestScore + "分");
            bestScoreLayout.setVisibility(View.VISIBLE);
        } else {
            bestScoreLayout.setVisibility(View.GONE);
        }

        List<Payload> payloadList = new ArrayList<>();
        // Each record becomes a code 251 row, and a null or empty list becomes a single code 1121
        // row with a "no exam records" text.
        if (records != null && records.size() > 0) {
            for (ExamRecord record : records) {
                Payload payload = new Payload();
                payload.code = 251;
                payload.data = record;
                payloadList.add(payload);
            }
        } else {
            Payload payload = new Payload();
            payload.code = 1121;
            payload.data = "暂无考试记录";
            payloadList.add(payload);
        }
        adapter.setItems(payloadList);
        adapter.notifyDataSetChanged();
    }

    private void initViews(View view){
        bestScoreText = (TextView) view.findViewById(R.id.tv_best_record);
        bestScoreLayout = (RelativeLayout) view.findViewById(R.id.rv_best_grade);
        // Hidden until refreshRecords finds at least one record.
        bestScoreLayout.setVisibility(View.GONE);

        recordRecyclerView = (RecyclerView) view.findViewById(R.id.rv_exam_record);
        recordRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new CommunityListAdapter(activity);
        recordRecyclerView.setAdapter(adapter);
    }

    //加载考试记录数据
    private void loadRecords(){
        String token = AppUtils.getUserToken();
        // onStart shows the network-exception string. onProgress and onError empty the records,
        // and onSuccess stores the result. Each of these three then posts a message that leads to
        // refreshRecords.
        MoocApi.getExamLog(activity, examInfo.code, token, new ResultCallback() {

            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int progress) {
                records.clear();
                handler.obtainMessage().sendToTarget();
            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onError(Exception e) {
                records.clear();
                handler.obtainMessage().sendToTarget();
            }

            @Override
            public void onSuccess(Object result) {
                List<ExamRecord> list = (List<ExamRecord>) result;
                // A null result makes records null; refreshRecords then hides the best score and
                // shows the single "no records" row.
                records = list;
                handler.obtainMessage().sendToTarget();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * The handler is static and holds only a weak reference, so pending messages do not keep the
     * fragment reachable; a message is dropped once the fragment is collected.
     */
    static class RecordHandler extends Handler {
        WeakReference<ExamRecordFragment> recordRef;

        public RecordHandler(ExamRecordFragment record) {
            recordRef = new WeakReference<>(record);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ExamRecordFragment record = recordRef.get();
            if (record != null) {
                record.refreshRecords();
            }
        }
    }
}
