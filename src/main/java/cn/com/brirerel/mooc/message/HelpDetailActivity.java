/*
 * Lists the help items of one category that the caller passes in through createIntent under the
 * extra HELP_CATEGORY_BEAN. onCreate reads the category from the intent and builds the
 * RecyclerView. Each onResume posts message 100 to a weakly bound handler, which rebuilds the
 * rows: one row tagged 241 per item, or a single placeholder row tagged 1120 when the category is
 * missing or has no items. No network request is made; the rows come only from what the caller put
 * in the intent.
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
import cn.com.brirerel.mooc.adapter.CommunityListAdapter;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.HelpCategory;
import cn.com.brirerel.mooc.model.HelpItem;
import cn.com.brirerel.mooc.model.Payload;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HelpDetailActivity extends ThemeActivity implements View.OnClickListener {
    public static boolean sActive = false;
    private Activity activity;
    CommunityListAdapter adapter;
    /**
     * Set once in onCreate from the intent extra, and null when that extra is absent.
     */
    HelpCategory category ;


    /**
     * The key must match the one loadCategory reads with getSerializableExtra, or the detail
     * screen receives no category.
     */
    public static Intent createIntent(Context context,HelpCategory category) {
        Intent intent = new Intent(context, HelpDetailActivity.class);
        intent.putExtra("HELP_CATEGORY_BEAN",category);
        return intent;
    }

    /**
     * Weak reference so a pending rebuild message cannot keep a finished activity alive; a
     * collected activity makes the message a no-op.
     */
    private static class HelpDetailActivityHandler extends Handler {
        private final WeakReference<HelpDetailActivity> activityRef;

        private HelpDetailActivityHandler(HelpDetailActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            HelpDetailActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 100:
                    activity.showHelpItems();
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so showHelpItems runs there.
     */
    private HelpDetailActivityHandler handler = new HelpDetailActivityHandler(this);

    /**
     * Replaces the adapter's whole list on each call. Example: a category with 3 items gives 3
     * rows tagged 241, while a null category or an empty helps list gives one placeholder row. The
     * null check comes first, so helps is read only on a non-null category, but helps itself must
     * not be null.
     */
    private void showHelpItems() {
        List<Payload> list = new ArrayList<>();
        if (category != null && category.helps.size() > 0) {
            for(HelpItem helpItem : category.helps){
                Payload p1 = new Payload();
                p1.code = 241;
                p1.data = helpItem;
                list.add(p1);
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

    private void setupRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_help);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommunityListAdapter(activity);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Unchecked cast of the serialized extra. A missing extra leaves category null, which
     * showHelpItems treats as empty.
     */
    private void loadCategory(){
        category = (HelpCategory)getIntent().getSerializableExtra("HELP_CATEGORY_BEAN");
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
        // Loaded before setupRecyclerView and before onResume, so category is in place when the
        // first rebuild message is handled.
        loadCategory();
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

        // Creates the adapter, which must exist before onResume posts the first rebuild.
        setupRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posting the message instead of calling showHelpItems directly defers the rebuild until
        // the looper handles it, after onResume has returned.
        handler.obtainMessage(100).sendToTarget();
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if(adapter.getItems().get(position).code == 241){
            }

        }
    };

}
