/*
 * Shows help categories as a list and opens HelpDetailActivity for the one tapped. On each resume
 * it requests the help document through MoocApi.getHelpDocument, and every callback posts message
 * 100 to a weakly bound handler. That handler rebuilds one row tagged 240 per category, or one
 * placeholder row tagged 1120 when helpList is null or empty. A click on a 240 row passes that
 * row's HelpCategory into HelpDetailActivity.createIntent, so the detail screen works from the
 * category loaded here and makes no request of its own.
 */
package cn.com.brirerel.mooc.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.CommunityListAdapter;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.DividerItemDecoration;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.HelpCategory;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HelpNewActivity extends ThemeActivity implements View.OnClickListener {
    public static boolean sActive = false;
    private Activity activity;
    CommunityListAdapter adapter;
    /**
     * Assigned only in onSuccess; between loads it keeps the previous result, and it is null
     * before the first success.
     */
    List<HelpCategory> helpList ;


    /**
     * Needs no extras, because the screen loads its own data on resume.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, HelpNewActivity.class);
    }

    /**
     * One row per category and no item rows, so 4 categories give 4 rows. The adapter's whole list
     * is replaced, so rebuilding repeatedly never duplicates rows.
     */
    private void showCategories() {
        List<Payload> list = new ArrayList<>();
        if (helpList != null && helpList.size() > 0) {
            for (HelpCategory helpCat : helpList) {
                Payload p = new Payload();
                p.code = 240;
                p.data = helpCat;
                list.add(p);
            }
        } else {
            Payload p = new Payload();
            p.code = 1120;
            p.data = "暂无数据";
            list.add(p);
        }
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Weak reference so a queued message cannot keep a finished activity alive; once the activity
     * is gone, messages are dropped.
     */
    private static class HelpNewActivityHandler extends Handler {
        private final WeakReference<HelpNewActivity> activityRef;

        private HelpNewActivityHandler(HelpNewActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HelpNewActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 100:
                    activity.showCategories();
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, which is where
     * showCategories runs.
     */
    private HelpNewActivityHandler handler = new HelpNewActivityHandler(this);

    /**
     * Looks up rv_help, so it must run after setContentView. It creates the adapter that
     * showCategories fills and the click listener reads.
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_help);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommunityListAdapter(activity);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));//分割线
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_my_help);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setViewBackgroundColor((RelativeLayout) findViewById(R.id.layout_help_top_view),blueColor);
        TextView mTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        if (mTitle != null) {
            mTitle.setText(R.string.str_help);
        }

        TextView tvSubmit = (TextView) findViewById(R.id.tv_toolbar_clear);
        if (tvSubmit != null) {
            tvSubmit.setText(R.string.str_action_clear);
            tvSubmit.setVisibility(View.GONE);
        }
        ImageView imageViewReturn = (ImageView) findViewById(R.id.iv_toolbar_back);
        if (imageViewReturn != null) {
            imageViewReturn.setImageResource(R.drawable.icon_return_selector);
            imageViewReturn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        setupRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Built again on each resume together with a new request, so the categories are reloaded
        // every time the screen returns to the front.
        ResultCallback payloadCallback = new ResultCallback() {
            @Override
            public void onStart() {
                // Rebuilds from the current helpList right away, so the previous categories or the
                // placeholder are shown while the request runs.
                handler.obtainMessage(100).sendToTarget();
            }

            @Override
            public void onResponse(Object response) {

            }
            @Override
            public void onProgress(int p) {
                handler.obtainMessage(100).sendToTarget();
            }
            @Override
            public void onError(Exception e) {
                // On error helpList keeps its previous value, so the last loaded categories or the
                // placeholder are shown again.
                handler.obtainMessage(100).sendToTarget();

            }

            @Override
            public void onSuccess(Object data) {
                // Unchecked cast: the data must be a List of HelpCategory. A null result brings
                // back the placeholder row.
                helpList = (List<HelpCategory>) data;
                handler.obtainMessage(100).sendToTarget();
            }
        };

        // Results arrive only through payloadCallback above.
        MoocApi.getHelpDocument(activity, payloadCallback);
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

            // The position indexes the list that showCategories last set, so the payload belongs
            // to the tapped row.
            Payload payload = adapter.getItems().get(position);
            // Only category rows open the detail screen; a tap on the placeholder row tagged 1120
            // does nothing.
            if(payload.code == 240){
                Intent intent = HelpDetailActivity.createIntent(HelpNewActivity.this,(HelpCategory) payload.data);
                AppUtils.startActivity(activity,intent);
            }
        }
    };

}
