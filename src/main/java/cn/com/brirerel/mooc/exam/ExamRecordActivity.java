/*
 * Lists the user's past attempts at one exam, passed as a serialized KnowledgePoint extra under
 * "examine". It also shows the highest score among them. onCreate builds the views and then asks
 * MoocApi for the attempt log. Each callback updates the shared records field and posts an empty
 * message to RecordHandler, which calls showRecords on the main thread. RecordAdapter reads the
 * records field on every bind, so replacing the field or clearing the list both reach the screen
 * after the next notify.
 */
package cn.com.brirerel.mooc.exam;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import cn.com.brirerel.mooc.exam.model.ExamRecord;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ExamRecordActivity extends ThemeActivity implements View.OnClickListener{

    private TextView bestScore;
    private RecyclerView recordList;
    private RecordAdapter adapter;
    private RelativeLayout bestGradeLayout;
    private LinearLayout emptyLayout;

    private Context context;
    private KnowledgePoint exam;
    /**
     * The list can be replaced as a whole by onSuccess, so other code must read the field each
     * time rather than keep a reference to it.
     */
    private List<ExamRecord> records = new ArrayList<>();
    private RecordHandler handler;

    public static Intent newIntent(Context context, KnowledgePoint exam) {
        Intent intent = new Intent(context, ExamRecordActivity.class);
        intent.putExtra("examine", exam);
        return intent;
    }

    /**
     * Any message triggers showRecords. The WeakReference means a queued message does nothing once
     * the activity is gone.
     */
    static class RecordHandler extends Handler {
        WeakReference<ExamRecordActivity> activityRef;

        public RecordHandler(ExamRecordActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ExamRecordActivity activity = activityRef.get();
            if (activity != null) {
                activity.showRecords();
            }
        }
    }

    /**
     * Takes the largest parsed score as a whole number and truncates it. Null records, empty
     * strings and unparsable text all count as 0. Scores "87.5", "", "abc" give totals 87.5, 0 and
     * 0, so the result is "87". Because max starts at 0, a list of only negative scores also
     * yields "0". A null or empty list returns "0".
     */
    private String formatBestScore(List<ExamRecord> records) {

        String best = "";
        float max = 0;
        if (records != null && records.size() > 0) {
            float total;
            for (ExamRecord record : records) {

                try {
                    total = record != null ? (TextUtils.isEmpty(record.score)
                            ? 0 : Float.parseFloat(record.score)) : 0;
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                    total = 0;
                }
                max = max < total ? total : max;

            }
            best = String.valueOf((int) max);
        } else {
            best = "0";
        }

        return best;
    }

    /**
     * The best-score row and the list are shown only when there is at least one record.
     * notifyDataSetChanged runs in both branches so the adapter's row count matches the list
     * either way.
     */
    private void showRecords() {

        //set best
        if (records != null && records.size() > 0) {
            String best = formatBestScore(records);
            bestScore.setText(best + "分");
            bestGradeLayout.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {

            bestGradeLayout.setVisibility(View.GONE);
            recordList.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Depends on exam being read and handler being created first, since the request uses exam.code
     * and each callback posts to handler.
     */
    private void loadRecords() {

        String token = AppUtils.getUserToken();

        MoocApi.getExamLog(this, exam.code, token, new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                        context.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int currentProgress){
                records.clear();
                handler.obtainMessage().sendToTarget();
            }

            @Override
            public void onResponse(Object response) {
            }

            // The field is pointed at the returned list instead of being copied into the old one.
            // The adapter picks it up because getItemCount and onBindViewHolder read the field
            // each time.
            @Override
            public void onSuccess(Object object) {

                records = (List<ExamRecord>) object;
                handler.obtainMessage().sendToTarget();
            }

            @Override
            public void onError(Exception exception) {
                records.clear();
                handler.obtainMessage().sendToTarget();
            }
        });
    }

    private void readExamExtra() {

        exam = (KnowledgePoint) getIntent().getSerializableExtra("examine");
    }

    /**
     * Besides the toolbar, this finds the best-score row, which starts hidden, the empty layout,
     * and the list with its adapter. All of these must exist before showRecords runs.
     */
    private void initToolbar() {

        RelativeLayout toolbarContainer = (RelativeLayout) findViewById(R.id.rl_layout_top_toolbar);
        ThemeActivity.setViewBackgroundColor(toolbarContainer, ThemeActivity.blueColor);
        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        TextView clear = (TextView) findViewById(R.id.tv_toolbar_clear);
        clear.setVisibility(View.GONE);
        ImageView back = (ImageView) findViewById(R.id.iv_toolbar_back);
        back.setOnClickListener(this);

        bestScore = (TextView) findViewById(R.id.tv_best_record);
        bestGradeLayout = (RelativeLayout) findViewById(R.id.rv_best_grade);
        bestGradeLayout.setVisibility(View.GONE);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_examine_record_empty);

        title.setText(getString(R.string.str_examine_record));

        recordList = (RecyclerView) findViewById(R.id.rv_exam_record);
        recordList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RecordAdapter();
        recordList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
        }
    }

    /**
     * initToolbar has to run before loadRecords so the adapter and views exist when the first
     * handler message calls showRecords.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_record);

        handler = new RecordHandler(this);
        context = this;
        readExamExtra();
        initToolbar();
        loadRecords();
    }

    static class RecordViewHolder extends RecyclerView.ViewHolder {
        TextView scoreText ;
        TextView  timeText ;
        TextView typeText ;
        TextView startTimeText;
        View divider ;

        public RecordViewHolder(View itemView) {
            super(itemView);
            scoreText = (TextView) itemView.findViewById(R.id.tv_recore);
            timeText = (TextView) itemView.findViewById(R.id.tv_exam_time);
            typeText = (TextView) itemView.findViewById(R.id.tv_exam_type);
            startTimeText = (TextView) itemView.findViewById(R.id.tv_exam_starttime);
            divider = itemView.findViewById(R.id.view_divider);
        }
    }

    private class RecordAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return records.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(ExamRecordActivity.this).inflate(R.layout.item_record_list, parent, false);
            return new RecordViewHolder(root);
        }

        /**
         * The score is truncated, not rounded: "92.8" shows as 92, and a missing or unparsable
         * score shows as 0. The duration is parsed and truncated the same way and is then
         * formatted by DateUtil.formatDurationCn.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecordViewHolder viewHolder = (RecordViewHolder) holder;
            ExamRecord record = records.get(position);

            int score;
            try {
                score = record != null ? (TextUtils.isEmpty(record.score)
                        ? 0 : (int) Float.parseFloat(record.score)) : 0;
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
                score = 0;
            }
            viewHolder.scoreText.setText(""+score);

            int duration = 0;
            if (record != null) {
                try {
                    if (!TextUtils.isEmpty(record.duration)) {
                        duration = (int) Float.parseFloat(record.duration);
                    }
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                }
            }

            String timeCost = DateUtil.formatDurationCn(duration);
            viewHolder.timeText.setText(timeCost);

            viewHolder.startTimeText.setText(record.startTime);

            // Type "1" gets the official label in blue and "0" gets the emulated label in light
            // black. The colour is applied to both the type text and the score text.
            if (record.type.equalsIgnoreCase("1")) {
                viewHolder.typeText.setText(R.string.str_examine_official);
                viewHolder.typeText.setTextColor(getResources().getColor(R.color.colorBlue));
                viewHolder.scoreText.setTextColor(getResources().getColor(R.color.colorBlue));
            } else if (record.type.equalsIgnoreCase("0")) {
                viewHolder.typeText.setText(R.string.str_examine_emulated);
                viewHolder.typeText.setTextColor(getResources().getColor(R.color.colorLightBlack));
                viewHolder.scoreText.setTextColor(getResources().getColor(R.color.colorLightBlack));
            }

            // Only the last row hides its divider, so the list ends without a trailing line.
            if (position == getItemCount() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                // recycled holders may have had the divider hidden
                viewHolder.divider.setVisibility(View.VISIBLE);
            }

        }

    }
}
