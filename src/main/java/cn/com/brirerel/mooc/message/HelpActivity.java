/*
 * Shows help content as one flat list. On each resume it requests the help document through
 * MoocApi.getHelpDocument, and each callback posts message 100 to a handler that rebuilds the
 * adapter's rows from helpList. Every category becomes a row tagged 242, followed by one row
 * tagged 243 for each entry in its helps list; when nothing is loaded there is a single
 * placeholder row tagged 1120 instead. The adapter must exist before the first message arrives,
 * which holds because onCreate calls setupRecyclerView before onResume runs. Row clicks only log
 * the tapped row's code.
 */
package cn.com.brirerel.mooc.message;

import android.app.Activity;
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
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.HelpCategory;
import cn.com.brirerel.mooc.model.HelpItem;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends ThemeActivity implements View.OnClickListener {
    public static boolean sActive = false;
    private Activity activity;
    CommunityListAdapter adapter;
    /**
     * Filled only by onSuccess, so it stays null until the first successful load, and showHelpList
     * falls back to the placeholder row until then.
     */
    List<HelpCategory> helpList ;


    /**
     * Builds the rows from scratch and replaces the adapter's whole list, so repeated calls never
     * duplicate rows. Example: two categories with 3 and 1 items give 2 + 4 = 6 rows, in the order
     * C1, I, I, I, C2, I.
     */
    private void showHelpList() {
        List<Payload> list = new ArrayList<>();
        if (helpList != null && helpList.size() > 0) {
            for (HelpCategory helpCat : helpList) {
                Payload p = new Payload();
                p.code = 242;
                p.data = helpCat;
                list.add(p);
                // Each category's helps list must be non-null; an empty one leaves the category
                // row with no item rows under it.
                for(HelpItem helpItem : helpCat.helps){
                    Payload p1 = new Payload();
                    p1.code = 243;
                    p1.data = helpItem;
                    list.add(p1);
                }
            }
        } else {
            Payload p = new Payload();
            p.code = 1120;
            p.data = "暂无数据";
            list.add(p);
        }
        // A full data-set change is signalled because the whole list was swapped, not single rows.
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds the activity only through a weak reference, so a queued message does not keep a
     * finished activity in memory; once the activity is collected, messages are dropped.
     */
    private static class HelpActivityHandler extends Handler {
        private final WeakReference<HelpActivity> activityRef;

        private HelpActivityHandler(HelpActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HelpActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                // 100 is the only code handled; messages with any other what value are ignored.
                case 100:
                    activity.showHelpList();
            }
        }
    }

    /**
     * Built during construction with the no-argument Handler constructor, so it is bound to the
     * looper of the thread that constructs the activity, and every list rebuild runs there.
     */
    private HelpActivityHandler handler = new HelpActivityHandler(this);

    /**
     * Must run after setContentView, since it looks up rv_help in the inflated layout; it also
     * creates the adapter that showHelpList writes to.
     */
    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_help);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommunityListAdapter(activity);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_my_help);

        // With adjust-resize, the window's layout shrinks when the soft keyboard opens instead of
        // being covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setViewBackgroundColor((RelativeLayout) findViewById(R.id.layout_help_top_view),blueColor);
        TextView mTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        if (mTitle != null) {
            mTitle.setText(R.string.str_help);
        }

        TextView tvSubmit = (TextView) findViewById(R.id.tv_toolbar_clear);
        if (tvSubmit != null) {
            tvSubmit.setText(R.string.str_action_clear);
            // The shared toolbar's clear action gets its label but stays hidden on this screen.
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
        // A new callback and request are made on every resume, so returning to the screen reloads
        // the help document.
        ResultCallback payloadCallback = new ResultCallback() {
            @Override
            public void onStart() {
                // Rebuilding at start shows the current helpList before data arrives, which on the
                // first load means the placeholder row.
                handler.obtainMessage(100).sendToTarget();
            }

            @Override
            public void onResponse(Object response) {

            }
            @Override
            public void onProgress(int p) {
                // helpList changes only in onSuccess, so each progress report redraws the same
                // rows.
                handler.obtainMessage(100).sendToTarget();
            }
            @Override
            public void onError(Exception e) {
                // Rebuild with whatever helpList holds, so the placeholder shows when nothing loaded.
                handler.obtainMessage(100).sendToTarget();
            }

            @Override
            public void onSuccess(Object data) {
                // Unchecked cast: the data must be a List of HelpCategory. A null result leaves
                // helpList null, and the placeholder is shown.
                helpList = (List<HelpCategory>) data;
                handler.obtainMessage(100).sendToTarget();
            }
        };

        // Results come back only through payloadCallback; the activity is passed as the context
        // for the request.
        MoocApi.getHelpDocument(activity, payloadCallback);
    }

    /**
     * Looks up the clicked row in the adapter's current list and logs its code; no screen is
     * opened.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

            // Row positions match the list built in showHelpList.
            Logger.error("交通云教育_", "dm :: " + adapter.getItems().get(position).code);
        }
    };

}
