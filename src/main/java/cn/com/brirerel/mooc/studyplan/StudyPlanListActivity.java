/*
 * Lists the current user's study plans. onCreate binds the list and starts one MoocApi request,
 * and every callback except onResponse rebuilds the adapter's items from the plans field. Plans
 * become payloads of code 110, while a missing or empty list becomes a single code 1120 row
 * carrying the no-data text. Tapping a plan row opens StudyPlanActivity with that plan's id and
 * name. The request runs once per creation, not on each resume.
 */
package cn.com.brirerel.mooc.studyplan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.HomeListAdapter;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.model.StudyPlan;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class StudyPlanListActivity extends ThemeActivity {

    /**
     * Always this activity; it must be set before initViews and loadPlans, since both use it.
     */
    private Context context;
    private HomeListAdapter adapter;
    RecyclerView recyclerView;
    private RelativeLayout toolbar;
    /**
     * Starts empty, so callbacks that arrive before success show the no-data row; a successful
     * load replaces it.
     */
    private List<StudyPlan> plans = new ArrayList<>();

    public static Intent newIntent(Context context) {
        return new Intent(context, StudyPlanListActivity.class);
    }

    private void loadPlans() {
        // Start, progress and error all redraw from the current plans, so the no-data row shows
        // until a result arrives.
        MoocApi.getStudyPlanLogByUser(this, new ResultCallback() {
            @Override
            public void onStart() {
                // Exceptions here are printed rather than passed on to the caller.
                try {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
                    showPlans();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress) {
                showPlans();
            }

            @Override
            public void onError(Exception e) {
                showPlans();
            }

            @Override
            public void onSuccess(Object o) {
                // A null result leaves plans null, which showPlans treats like an empty list.
                plans = (List<StudyPlan>) o;
                showPlans();
            }

            @Override
            public void onResponse(Object response) {

            }

        });
    }

    /**
     * 展现学习计划列表
     */
    private void showPlans() {
        // For example, three plans give three code 110 rows, while null or zero plans give one
        // code 1120 row holding the str_no_datum text.
        if (plans != null && plans.size() > 0) {
            List<Payload> payloads = new ArrayList<>();
            for (StudyPlan plan : plans) {
                Payload payload = new Payload();
                payload.code = 110;
                payload.data = plan;
                payloads.add(payload);
            }
            adapter.replaceAllItems(payloads);
        } else {
            List<Payload> payloads = new ArrayList<>();
            Payload payload = new Payload();
            payload.code = 1120;
            payload.data = context.getResources().getString(R.string.str_no_datum);
            payloads.add(payload);
            adapter.replaceAllItems(payloads);
        }
        // The refresh notice is posted to the main looper, so it runs after the current message
        // has been handled.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Needs recyclerView to be bound already, which onCreate does before calling this method.
     */
    private void initViews() {
        toolbar = (RelativeLayout) findViewById(R.id.layout_studylist_boolbar);
        ThemeActivity.setViewBackgroundColor(toolbar, ThemeActivity.blueColor);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeListAdapter(context);
        adapter.setEditMode(false);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        // Adds 20 pixels of space above every item.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = 20;
            }
        });

        ImageView ivBack = (ImageView) toolbar.findViewById(R.id.iv_toolbar_back);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivBack.setImageResource(R.drawable.ic_return);

        TextView titleText = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        titleText.setText(getResources().getString(R.string.str_study_plan));
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Payload payload = adapter.getItems().get(position);
            // Only plan rows react to a tap; the no-data row has code 1120 and is ignored.
            if (payload.code == 110) {
                StudyPlan plan = ((StudyPlan) payload.data);
                Intent intent = StudyPlanActivity.newIntent(StudyPlanListActivity.this, plan.planId, plan.name);
                if (AppUtils.canStartActivity(StudyPlanListActivity.this, intent, false)) {
                    AppUtils.startActivity(context, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_plan_list);
        recyclerView = (RecyclerView) findViewById(R.id.rv_planlist);
        // context is assigned before initViews and loadPlans, because both of them dereference it.
        context = this;
        initViews();
        loadPlans();
    }

}
