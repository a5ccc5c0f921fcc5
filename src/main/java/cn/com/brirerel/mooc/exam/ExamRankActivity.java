/*
 * Shows the ranking for one exam, which arrives as a serialized KnowledgePoint extra under the key
 * "examine". A pull-to-refresh control fetches the list from MoocApi using the exam code and the
 * user token. Each network callback writes the shared ranks list and then posts an empty message
 * to RankHandler. The handler redraws the list and the top row on the main thread. RankAdapter
 * binds every row straight from ranks, so that list is the single source the screen reads.
 */
package cn.com.brirerel.mooc.exam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.exam.model.ScoredItem;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements View.OnClickListener so the toolbar back view and the clear view can route their
 * clicks to onClick.
 */
public class ExamRankActivity extends ThemeActivity implements View.OnClickListener{

    private RelativeLayout topView;
    private RecyclerView rankList;
    private LinearLayout emptyLayout;

    private Context context;
    private KnowledgePoint exam;
    private RankAdapter rankAdapter;
    /**
     * Filled only by the network callbacks and cleared by onClick. The adapter and updateTopRank
     * read it on the main thread after a handler message.
     */
    private List<ScoredItem> ranks = new ArrayList<>();
    private SwipeRefreshLayout refreshLayout;
    private RankHandler handler;

    /**
     * Use this to start the screen: readExamExtra expects the KnowledgePoint under exactly the
     * same "examine" key.
     */
    public static Intent newIntent(Context context, KnowledgePoint exam) {
        Intent intent = new Intent(context, ExamRankActivity.class);
        intent.putExtra("examine", exam);
        return intent;
    }

    private RelativeLayout currentRank ;

    /**
     * The spinner is hidden at once rather than when data arrives. The refresh then only starts a
     * new request, and the redraw happens later through the handler.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshLayout.setRefreshing(false);
            loadRank();
        }
    };

    /**
     * Any message, whatever its what or obj, just triggers a redraw. The WeakReference lets a
     * message that is still queued run without keeping a finished activity reachable; if the
     * activity has been collected, the message does nothing.
     */
    static class RankHandler extends Handler {
        WeakReference<ExamRankActivity> activityRef;

        public RankHandler(ExamRankActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ExamRankActivity activity = activityRef.get();
            if (activity != null) {
                activity.showRanks();
            }
        }
    }

    /**
     * The list is refreshed before the top row. Both read the same ranks contents, so they show
     * the same data.
     */
    private void showRanks() {

        rankAdapter.notifyDataSetChanged();
        updateTopRank();
    }

    private void initRankList() {
        rankList = (RecyclerView) findViewById(R.id.rv_rank);
        rankList.setLayoutManager(new LinearLayoutManager(this));
        rankAdapter = new RankAdapter();
        rankList.setAdapter(rankAdapter);
    }

    private void readExamExtra() {

        exam = (KnowledgePoint) getIntent().getSerializableExtra("examine");
    }

    /**
     * The request uses exam.code, so readExamExtra must have run first or exam is null. The
     * callbacks replace the contents of ranks and post to handler, which needs onCreate to have
     * created handler already.
     */
    private void loadRank() {

        String token = AppUtils.getUserToken();

        MoocApi.getExamRanklist(this, exam.code, token, new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                        context.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int currentProgress){
                ranks.clear();
                handler.obtainMessage().sendToTarget();
            }

            @Override
            public void onResponse(Object response) {
            }

            // The cast assumes the API hands back a List of ScoredItem. Collections.sort orders it
            // by ScoredItem's own compareTo, and ranks is cleared and refilled in place so the
            // adapter keeps reading the same list object.
            @Override
            public void onSuccess(Object object) {
                List<ScoredItem> scores = (List<ScoredItem>) object;
                Collections.sort(scores);
                ranks.clear();
                ranks.addAll(scores);
                handler.obtainMessage().sendToTarget();
            }

            // On failure the list is emptied, so the redraw shows the empty layout rather than
            // rows left over from an earlier load.
            @Override
            public void onError(Exception exception) {
                ranks.clear();
                handler.obtainMessage().sendToTarget();
            }
        });
    }

    private void initTopView() {
        topView = (RelativeLayout) findViewById(R.id.rl_rank_top_view);
        ThemeActivity.setViewBackgroundColor(topView, ThemeActivity.blueColor);
        TextView titleView = (TextView) topView.findViewById(R.id.tv_toolbar_title);
        titleView.setText(R.string.str_examine_ranking);
        TextView reloadView = (TextView) topView.findViewById(R.id.tv_toolbar_clear);
        reloadView.setVisibility(View.GONE);
        refreshLayout =  (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        initRefresh();
    }

    /**
     * This wires the refresh listener. The posted Runnable then runs once after the view is
     * attached: it shows the spinner and calls onRefresh by hand, so the screen also loads without
     * a pull gesture.
     */
    private void initRefresh() {
        //色彩
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        //移动的距离来启动刷新事件
        refreshLayout.setDistanceToTriggerSync(100);//通过手指滑动下拉的长度来启动加载
        //size (MaterialProgressDrawable.DEFAULT or MaterialProgressDrawable.LARGE)
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setEnabled(true);
        //refreshing事件监听
        refreshLayout.setOnRefreshListener(refreshListener);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);  //小圆圈颜色

        //begin to refresh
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
     * Fills the single top row, looked up by id in the activity layout, from the first element of
     * the sorted list. It also switches between the list and the empty layout: a non-empty list
     * shows rankList and hides emptyLayout, and an empty one does the reverse.
     */
    private void updateTopRank() {

        LinearLayout rankText = (LinearLayout) findViewById(R.id.ll_text_rank);
        ImageView rankImage = (ImageView) findViewById(R.id.iv_rank_image);
        TextView rank  = (TextView) findViewById(R.id.tv_rank);
        TextView rankName = (TextView) findViewById(R.id.tv_rank_name);
        TextView rankScore = (TextView) findViewById(R.id.tv_rank_score);
        View divider =  findViewById(R.id.view_divider);

        if (ranks != null && ranks.size() > 0) {   //有数据

            currentRank.setVisibility(View.GONE);
            rankList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            ScoredItem item = ranks.get(0);

            // Orders 1, 2 and 3 show the first, second and third drawable and hide the number
            // text. Any other order, such as 7, hides the image and shows "7" as text.
            switch (item.order)  {
                case 1:
                    rankText.setVisibility(View.GONE);
                    rankImage.setVisibility(View.VISIBLE);
                    rankImage.setImageResource(R.drawable.first);

                    break;
                case 2:
                    rankText.setVisibility(View.GONE);
                    rankImage.setVisibility(View.VISIBLE);
                    rankImage.setImageResource(R.drawable.second);

                    break;
                case 3:
                    rankText.setVisibility(View.GONE);
                    rankImage.setVisibility(View.VISIBLE);
                    rankImage.setImageResource(R.drawable.third);

                    break;
                default:
                    rankImage.setVisibility(View.GONE);
                    rankText.setVisibility(View.VISIBLE);
                    rank.setText(""+item.order);

                    break;
            }

            rankName.setText(item.name);
            // The score text is whatever ScoredItem.parseScore returns, followed by the "分"
            // suffix.
            rankScore.setText(ScoredItem.parseScore(item)+"分");

            divider.setVisibility(View.GONE);
        } else {

            currentRank.setVisibility(View.GONE);
            rankList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            // Empties the list and redraws through the handler, so the empty layout is shown
            // without a network call.
            case R.id.tv_toolbar_clear:
                ranks.clear();
                handler.obtainMessage().sendToTarget();
                break;
        }
    }

    /**
     * The order matters. handler and context must exist before loadRank, whose callbacks use both,
     * and currentRank and emptyLayout must be found before any redraw touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_rank);

        handler = new RankHandler(this);
        context = this;
        currentRank = (RelativeLayout) findViewById(R.id.current_rank);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_examine_rank_empty);

        readExamExtra();
        loadRank();
        initTopView();
        initRankList();
    }

    static class RankViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rankTextLayout ;
        ImageView rankImage ;
        TextView rankNumber ;
        TextView rankName ;
        TextView rankScore ;
        View divider ;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankTextLayout = (LinearLayout) itemView.findViewById(R.id.ll_text_rank);
            rankImage = (ImageView) itemView.findViewById(R.id.iv_rank_image);
            rankNumber = (TextView) itemView.findViewById(R.id.tv_rank);
            rankName = (TextView) itemView.findViewById(R.id.tv_rank_name);
            rankScore = (TextView) itemView.findViewById(R.id.tv_rank_score);
            divider = itemView.findViewById(R.id.view_divider);
        }
    }

    /**
     * Row count and content come straight from ranks at bind time, so the adapter must be
     * notified, as showRanks does, after every change to that list.
     */
    private class RankAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return ranks.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are inflated with the application context rather than the activity, so they
            // take the application's theme instead of this activity's.
            View root = LayoutInflater.from(HJApplication.getAppContext()).inflate(R.layout.item_rank_list, parent, false);
            return new RankViewHolder(root);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RankViewHolder viewHolder = (RankViewHolder) holder;
            ScoredItem item = ranks.get(position);

            // Uses the same order-to-badge mapping as updateTopRank. Each branch sets both views'
            // visibility, because a recycled holder may still show the other form.
            switch (item.order)  {
                case 1:
                    viewHolder.rankTextLayout.setVisibility(View.GONE);
                    viewHolder.rankImage.setVisibility(View.VISIBLE);
                    viewHolder.rankImage.setImageResource(R.drawable.first);

                    break;
                case 2:
                    viewHolder.rankTextLayout.setVisibility(View.GONE);
                    viewHolder.rankImage.setVisibility(View.VISIBLE);
                    viewHolder.rankImage.setImageResource(R.drawable.second);

                    break;
                case 3:
                    viewHolder.rankTextLayout.setVisibility(View.GONE);
                    viewHolder.rankImage.setVisibility(View.VISIBLE);
                    viewHolder.rankImage.setImageResource(R.drawable.third);

                    break;
                default:
                    viewHolder.rankImage.setVisibility(View.GONE);
                    viewHolder.rankTextLayout.setVisibility(View.VISIBLE);
                    viewHolder.rankNumber.setText(""+item.order);

                    break;
            }

            viewHolder.rankName.setText(item.name);
            viewHolder.rankScore.setText(ScoredItem.parseScore(item)+"分");

            // Only the last row hides its divider, so no line sits under the final entry.
            if (position == getItemCount() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                // recycled holders may have had the divider hidden
                viewHolder.divider.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Returns the base adapter value, which is RecyclerView.NO_ID, so rows carry no stable
         * ids.
         */
        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }
    }
}
