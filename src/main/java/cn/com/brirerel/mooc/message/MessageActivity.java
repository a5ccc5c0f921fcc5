/*
 * Shows the user's system messages as a paged list that loads more on scroll, and opens
 * MessageDetailActivity for a tapped message. An EndlessScrollListener on the RecyclerView calls
 * loadPage as the user scrolls; loadPage shows a load footer and requests the page through
 * MoocApi.fetchSystemMessages. Each successful page is appended to the shared messages list, the
 * listener gets the total count, and message 100 makes the handler rebuild all rows from messages.
 * Every onResume resets the listener's page, clears messages and loads the first page again, so
 * the list restarts from the top after returning from a detail screen.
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
import cn.com.brirerel.mooc.adapter.EndlessScrollListener;
import cn.com.brirerel.mooc.api.MoocApi;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.DividerItemDecoration;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.MessageBean;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.model.TaskPage;
import cn.com.brirerel.mooc.util.AppUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends ThemeActivity{
    private Activity activity;
    CommunityListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Created in setupRecyclerView, so loadMessages and reloadMessages depend on that having run
     * first. It supplies the current page number and receives the total count.
     */
    private EndlessScrollListener messageApiListener;

    /**
     * Accumulates every page loaded since the last reload; only reloadMessages clears it.
     */
    List<MessageBean> messages  = new ArrayList<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, MessageActivity.class);
    }

    /**
     * onStart, onProgress and onError each remove the load footer through recyclerView.post, so
     * the adapter change runs on the view's thread whatever thread the callback uses. onSuccess
     * does not remove the footer here.
     */
    private void loadMessages(int pageNo, int pageSize) {
        MoocApi.fetchSystemMessages(activity, pageNo, pageSize, new ResultCallback() {
            @Override
            public void onStart() {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.removeLoadFooter();
                    }
                });
            }

            @Override
            public void onProgress(int p) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.removeLoadFooter();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.removeLoadFooter();
                    }
                });
            }

            @Override
            public void onSuccess(Object resultPayload) {
                // Unchecked cast: the result must be a TaskPage whose tasks list is non-null.
                TaskPage taskPage = (TaskPage) resultPayload;
                List<MessageBean> message = taskPage.tasks;
                // Updated from every page, so the listener holds the total from the latest
                // response.
                messageApiListener.setTotalItemCount(taskPage.total);
                // Appends rather than replaces. Example: after pages of 10 and 4 messages the list
                // holds 14, and the rebuild shows all 14.
                for (MessageBean b : message) {
                    messages.add(b);
                }

                // The rebuild goes through the handler so showMessages runs on the thread that
                // owns the handler, not on the callback's thread.
                handler.obtainMessage(100).sendToTarget();
            }

            @Override
            public void onResponse(Object response) {

            }
        });
    }

    /**
     * Weak reference so a queued rebuild cannot keep a finished activity alive; once it is
     * collected, messages are dropped.
     */
    private static class MessageActivityHandler extends Handler {
        private final WeakReference<MessageActivity> activityRef;

        private MessageActivityHandler(MessageActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MessageActivity activity = activityRef.get();
            if (activity == null) return;
            switch (msg.what) {
                case 100:
                    activity.showMessages();
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs the activity.
     */
    private MessageActivityHandler handler = new MessageActivityHandler(this);


    /**
     * Rebuilds every row from messages, not just the new page, and swaps in the whole list.
     * Message rows are tagged 230, which the click listener checks; an empty list gives one
     * placeholder row tagged 1120.
     */
    private void showMessages() {
        List<Payload> list = new ArrayList<>();
        if (messages != null && messages.size() > 0) {
            for (MessageBean message : messages) {
                Payload p = new Payload();
                p.code = 230;
                p.data = message;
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
     * Order matters. resetPage runs before currentPage is read, so the request asks for the reset
     * page. messages is cleared before the load, so the new first page is not appended to old
     * rows. The page size here is 10.
     */
    private void reloadMessages() {
        messageApiListener.resetPage();
        messages.clear();
        loadMessages(messageApiListener.currentPage, 10);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_message);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommunityListAdapter(activity);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, 1));//分割线

        // loadPage queues the load-more footer on the view, then starts the request. The footer is
        // later removed by the request callbacks or by notifyScrolledToEnd.
        messageApiListener = new EndlessScrollListener(layoutManager, activity, recyclerView) {
            @Override
            public void loadPage(int pageNo, int pageSize) {
                MessageActivity.this.recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                MessageActivity.this.adapter.addLoadMore();
                            }
                        }
                );

                MessageActivity.this.loadMessages(pageNo, pageSize);
            }

            // The footer is always removed first; when scrolledToEnd is true, a finished footer is
            // added in its place, so the two never show together.
            @Override
            public void notifyScrolledToEnd(boolean scrolledToEnd) {
                MessageActivity.this.adapter.removeLoadFooter();
                if (scrolledToEnd) {
                    MessageActivity.this.adapter.addLoadFinished();
                }
            }
        };

        // Registered last, once the adapter and listener both exist.
        recyclerView.addOnScrollListener(messageApiListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_my_message);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        setViewBackgroundColor((RelativeLayout) findViewById(R.id.layout_message_top_view),blueColor);

        TextView mTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        // Used without a null check, so the layout must contain tv_toolbar_title.
        mTitle.setText("我的消息");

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

        // Runs on every resume, including the first one after onCreate, so the first page loads
        // here rather than in onCreate.
        reloadMessages();
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener(){
        @Override
        public void onItemClick(View view, int position) {
            Payload payload = adapter.getItems().get(position);
            // Only message rows tagged 230 open the detail screen; a tap on the placeholder row is
            // ignored.
            if (payload.code == 230){
                MessageBean messageBean = (MessageBean) payload.data;
                Intent intent = MessageDetailActivity.createIntent(activity,messageBean);
                AppUtils.startActivity(activity,intent);
            }
        }
    };




}
