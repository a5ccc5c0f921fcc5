/*
 * Loads and shows the ranking for one exam, sorted, with the first entry also drawn in a header
 * above the list. newInstance stores the exam in the fragment arguments. onCreate reads the exam
 * back and creates the handler. onCreateView starts the request, sets up pull-to-refresh and the
 * list, and then finds the header views. The network callbacks change the shared rankList and post
 * an empty message, and the handler then runs refreshList on the main thread to redraw the header
 * and rebuild all rows. Delivery comes only after onCreateView returns, so the adapter and header
 * views are set by the time refreshList runs.
 */
package cn.com.brirerel.mooc.exam_update.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.CommunityListAdapter;
import cn.com.brirerel.mooc.exam.model.ScoredItem;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 考试、测验排行榜列表
 */

public class ExamRankFragment extends Fragment {

    private Activity activity;
    /**
     * Read from the arguments in onCreate; its code is sent with every ranking request.
     */
    private KnowledgePoint examInfo;

    private RecyclerView rankRecyclerView;
    private CommunityListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created in onCreate, so it is bound to the main thread's looper; network results reach the
     * views only through it.
     */
    private RankHandler handler;

    /**
     * Shared by the callbacks, which clear or refill it, and by refreshList, which reads it.
     * onSuccess refills it in place, so the same list object is kept.
     */
    private List<ScoredItem> rankList = new ArrayList<>();

    //当前用户的排名显示
    private RelativeLayout currentRankLayout;
    /**
     * Made visible only when the first entry's order is not 1, 2 or 3; rankText then holds that
     * number.
     */
    RelativeLayout emptyLayout;
    //第一、二、三名显示
    ImageView rankImage;
    //第四名及以后的显示(名次)
    TextView rankText;
    //用户名
    TextView rankName;
    //用户当前分数
    TextView rankScore;

    private OnItemClickListener listener;

    /**
     * The exam goes into the arguments under the key that onCreate reads back. The listener is set
     * only on the field.
     */
    public static ExamRankFragment newInstance(KnowledgePoint examInfo, OnItemClickListener listener){
        Bundle args = new Bundle();
        args.putSerializable("MOOC_BUNDLE_EXAMINE", examInfo);

        ExamRankFragment fragment = new ExamRankFragment();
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
        // getArguments() is null unless the fragment came from newInstance, and in that case this
        // line throws.
        examInfo = (KnowledgePoint) getArguments().getSerializable("MOOC_BUNDLE_EXAMINE");
        handler = new RankHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The request started below runs before the list and header views are looked up. Its
        // result arrives through the handler, so it is drawn only after this method returns.
        View view = inflater.inflate(R.layout.fragment_exam_rank, container, false);

        //初始化排名视图
        currentRankLayout = (RelativeLayout) view.findViewById(R.id.current_rank);

        //加载数据
        loadRankData();
        //加载下拉刷新布局
        initRefreshLayout(view);
        //初始化排行榜列表
        initRankRecycler(view);

        emptyLayout = (RelativeLayout) view.findViewById(R.id.ll_text_rank);
        //前三名
        rankImage = (ImageView) view.findViewById(R.id.iv_rank_image);
        //当前名次
        rankText = (TextView) view.findViewById(R.id.tv_rank);
        //当前用户名
        rankName = (TextView) view.findViewById(R.id.tv_rank_name);
        //当前用户分数
        rankScore = (TextView) view.findViewById(R.id.tv_rank_score);

        return view;
    }

    //加载刷新数据
    private void refreshList(){
        // The header is updated first, so the header and the rows reflect the same rankList
        // contents.
        updateTopRank();
        List<Payload> payloadList = new ArrayList<>();
        // Each entry becomes a code 250 row, and an empty list becomes a single code 1121 row with
        // a "no data" text.
        if (rankList != null && rankList.size() > 0) {
            for (int i=0; i<rankList.size(); i++) {
                Payload payload = new Payload();
                payload.code = 250;
                payload.data = rankList.get(i);
                payloadList.add(payload);
            }
        } else {
            Payload payload = new Payload();
            payload.code = 1121;
            payload.data = "暂无数据";
            payloadList.add(payload);
        }
        adapter.setItems(payloadList);
        adapter.notifyDataSetChanged();
    }

    //初始化排行榜列表
    private void initRankRecycler(View view){
        rankRecyclerView = (RecyclerView) view.findViewById(R.id.rv_rank);
        rankRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new CommunityListAdapter(activity);
        rankRecyclerView.setAdapter(adapter);
    }

    //加载排行榜数据
    private void loadRankData(){
        String token = AppUtils.getUserToken();
        // onStart shows the network-exception string. onProgress and onError empty the list, and
        // onSuccess sorts the result and stores it. Each of these three posts a message that leads
        // to refreshList.
        MoocApi.getExamRanklist(activity, examInfo.code, token, new ResultCallback() {

            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int progress) {
                rankList.clear();
                handler.obtainMessage().sendToTarget();
            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onError(Exception e) {
                rankList.clear();
                handler.obtainMessage().sendToTarget();
            }

            @Override
            public void onSuccess(Object result) {
                List<ScoredItem> list = (List<ScoredItem>) result;
                // Sorted by ScoredItem's natural ordering, so rankList.get(0) in updateTopRank is
                // the first entry in that order.
                Collections.sort(list);
                rankList.clear();
                rankList.addAll(list);
                handler.obtainMessage().sendToTarget();
            }
        });
    }

    /*
      加载刷新布局
     */
    private void initRefreshLayout(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);

        // Besides configuring the layout, this also starts a refresh straight away.
        startRefreshing();
    }

    private void startRefreshing() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        // The distance, in pixels, that the user must pull before onRefresh fires.
        refreshLayout.setDistanceToTriggerSync(100);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(refreshListener);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);

        // The runnable is posted, so it runs on a later pass of the main looper. It goes through
        // onRefresh, which calls loadRankData again after the call already made in onCreateView.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    /**
     * Assigned when the fragment is constructed, so it exists before startRefreshing registers and
     * invokes it. The spinner is switched off at once, and the load does not switch it back on.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshLayout.setRefreshing(false);
            loadRankData();
        }
    };

    @SuppressLint("SetTextI18n")
    private void updateTopRank(){
        // currentRankLayout is hidden in both branches; only the image or rank number, the name
        // and the score change with the data.
        if (rankList != null && rankList.size() > 0) {
            currentRankLayout.setVisibility(View.GONE);
            ScoredItem item = rankList.get(0);
            // Example: order 2 shows the second-place image, while order 7 hides the image, shows
            // emptyLayout and sets rankText to "7".
            switch (item.order){
                case 1:
                    emptyLayout.setVisibility(View.GONE);
                    rankImage.setVisibility(View.VISIBLE);
                    rankImage.setImageResource(R.drawable.first);
                    break;
                case 2:
                    emptyLayout.setVisibility(View.GONE);
                    rankImage.setVisibility(View.VISIBLE);
                    rankImage.setImageResource(R.drawable.second);
                    break;
                case 3:
                    emptyLayout.setVisibility(View.GONE);
                    rankImage.setVisibility(View.VISIBLE);
                    rankImage.setImageResource(R.drawable.third);
                    break;
                default:
                    rankImage.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    rankText.setText(item.order + "");

                    break;
            }
            rankName.setText(item.name);
            // The score text is ScoredItem.parseScore followed by 分.
            rankScore.setText(ScoredItem.parseScore(item) + "分");
        } else {
            currentRankLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference taken in onAttach.
        activity = null;
    }

    /**
     * The handler is static and holds only a weak reference, so queued messages do not keep the
     * fragment reachable; once the fragment is collected, a message is dropped. Messages carry no
     * data, and any message triggers a full refreshList.
     */
    static class RankHandler extends Handler {
        WeakReference<ExamRankFragment> activityRef;

        public RankHandler(ExamRankFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ExamRankFragment fragment = activityRef.get();
            if (fragment != null) {
                fragment.refreshList();
            }
        }
    }
}
