/*
 * Shows the signed-in user's secret courses as a paged, endlessly scrolling list. Every onResume
 * calls refresh, which invalidates older requests, rewinds the scroll listener, clears courseList
 * and fetches the first page of 10. Further pages are requested by the EndlessScrollListener as
 * the list nears its end. Each MoocApi callback posts an empty message to CourseSecretHandler,
 * which calls showCourses on the main thread to rebuild every adapter row from courseList. The
 * loadGeneration counter lets a page result that arrives after a refresh be dropped instead of
 * appended.
 */
package cn.com.brirerel.mooc.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.EndlessScrollListener;
import cn.com.brirerel.mooc.adapter.HomeListAdapter;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.DividerItemDecoration;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseList;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CourseSecretActivity extends ThemeActivity implements View.OnClickListener {

    private Context context;
    private RecyclerView recyclerView;
    private HomeListAdapter adapter;
    private EndlessScrollListener scrollListener;

    public List<Course> courseList = new ArrayList<>();
    /**
     * Incremented by refresh, and each request keeps the value it started with. Only onSuccess
     * compares the two, so a late success from before a refresh adds nothing. The failure and
     * start callbacks still post a redraw, which only re-renders the current list.
     */
    private volatile int loadGeneration;

    /**
     * Handler() binds to the looper of the thread that builds it, which for an activity field is
     * the main thread. This lets network callbacks hand UI work over to it.
     */
    private CourseSecretHandler handler = new CourseSecretHandler(this);

    public static Intent createIntent(Context context) {
        return new Intent(context, CourseSecretActivity.class);
    }

    /**
     * Network results only touch courseList and the scroll listener's total. All drawing is
     * deferred to showCourses through the handler, so callers never update views directly.
     */
    private void fetchCourses(int page, int pageSize) {
        // The counter is captured before the request is sent, so the comparison in onSuccess
        // reflects whether refresh ran while this request was in flight.
        final int generation = loadGeneration;
        MoocApi.getUserSecretCourseList(context, page, pageSize, new ResultCallback() {
            @Override
            public void onStart() {
                try {
                    if (context != null) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The empty message carries no data; the handler just redraws whatever courseList
                // holds now.
                handler.obtainMessage().sendToTarget();
            }

            @Override
            public void onProgress(int errorCode)
            {
                handler.obtainMessage().sendToTarget();
            }

            @Override
            public void onSuccess(Object object)
            {
                // Example: refresh raises loadGeneration from 3 to 4 while a page requested at 3
                // is still in flight. When it arrives, 3 != 4, so it returns before touching the
                // freshly cleared list.
                if (generation != loadGeneration)
                {
                    return;
                }
                try
                {
                    CourseList result = (CourseList) object;
                    List<Course> coursesItem = result.courses;
                    // The server's total count goes to the scroll listener, presumably to judge
                    // when no more pages remain.
                    scrollListener.setTotalItemCount(result.total);
                    for (Course curCouse : coursesItem)
                    {
                        courseList.add(curCouse);
                    }
                    handler.obtainMessage().sendToTarget();
                }
                catch (final Exception e)
                {
                    // A failed cast or a null courses list lands here. Nothing is posted in that
                    // case, so the screen keeps its previous rows.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception exception) {
                try {
                    if (context != null) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage().sendToTarget();
            }

            @Override
            public void onResponse(Object object) {
            }
        });
    }

    private void showCourses() {
        populateAdapter();
    }

    /**
     * Only rows whose payload code is 6 open the details screen; the placeholder row and any other
     * kind are ignored. The value 107 is passed through to CourseParticularsActivity.createIntent
     * unchanged.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Payload payload = adapter.getItems().get(position);
            // 6: course item
            if (payload.code == 6) {
                Course course = (Course) payload.data;

                Intent intent = CourseParticularsActivity.createIntent(context, course, null, 107);
                if (AppUtils.canStartActivity(context, intent, false)) {
                    AppUtils.startActivity(context, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                }
            }
        }
    };

    /**
     * Rebuilds the full row list from courseList on every call rather than appending, so the
     * adapter's order always matches courseList.
     */
    private void populateAdapter() {
        List<Payload> list = new ArrayList<>();

        if (courseList != null && courseList.size() > 0) {
            for (Course course : courseList) {
                Payload cp = new Payload();
                cp.code = 6;
                cp.data = course;
                list.add(cp);
            }
        }
        else // 显示“暂无数据”页面
        {
            // With no courses, exactly one row with code 1120 and the text shown is added, so the
            // list shows an empty-state row instead of going blank.
            Payload cp = new Payload();
            cp.code = 1120;
            cp.data = "暂无数据";
            list.add(cp);
        }
        adapter.refreshItems(list);
        adapter.notifyDataSetChanged();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeListAdapter(context);
        adapter.setEditMode(false);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1));

        // The listener's page counter drives paging. loadPage adds a loading footer and then
        // fetches; notifyScrolledToEnd removes the footer and, when the end is reached, adds a
        // finished marker.
        scrollListener = new EndlessScrollListener(layoutManager, context, recyclerView) {

            @Override
            public void notifyScrolledToEnd(boolean toEnd) {
                adapter.removeLoadFooter();
                if (toEnd)
                {
                    adapter.addLoadFinished();
                }
            }

            @Override
            public void loadPage(int page, int totalItemsCount) {
                // Load data
                adapter.addLoadMore();
                // The listener's totalItemsCount value is passed into fetchCourses in its pageSize
                // slot.
                fetchCourses(page, totalItemsCount);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.setVisibility(View.VISIBLE);

    }

    /**
     * Order matters: the generation bump must come before the clear so any in-flight page is
     * rejected. resetPage must run before currentPage is read, so the request asks for the rewound
     * page. Requires initRecyclerView to have created scrollListener.
     */
    public void refresh() {
        loadGeneration++;
        scrollListener.resetPage();
        courseList.clear();
        fetchCourses(scrollListener.currentPage, 10);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_secret);

        context = this;

        // Paired with the remove in onDestroy, so the stack holds this activity only while it
        // exists.
        ActivityStack.getInstance().push(this);

        RelativeLayout topViewLayout = (RelativeLayout) this.findViewById(R.id.layout_cart_top_view);
        setViewBackgroundColor(topViewLayout, blueColor);

        TextView titleTextView = (TextView) this.findViewById(R.id.tv_toolbar_title);
        titleTextView.setText(R.string.str_course_secret);

        ImageView backImageView = (ImageView) this.findViewById(R.id.iv_toolbar_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backImageView.setImageResource(R.drawable.ic_return);

        TextView clearTextView = (TextView) this.findViewById(R.id.tv_toolbar_clear);
        clearTextView.setVisibility(View.INVISIBLE);

        // 设置RecyclerView
        initRecyclerView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
    }

    @Override
    protected void onPause() {
        com.analytics.agent.AnalyticsAgent.onPause(this);
        super.onPause();
    }

    /**
     * Also calls refresh on every resume, including a return from the details screen, so the list
     * is reloaded from the first page each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        com.analytics.agent.AnalyticsAgent.onResume(this);

        // 刷新
        refresh();
    }

    /**
     * Holds the activity weakly, so a queued message cannot keep a finished activity alive. Every
     * message, whatever its what or arguments, triggers one full redraw.
     */
    private static class CourseSecretHandler extends Handler {
        private final WeakReference<CourseSecretActivity> activityRef;

        private CourseSecretHandler(CourseSecretActivity activity)
        {
            super();
            activityRef = new WeakReference<CourseSecretActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CourseSecretActivity outer = activityRef.get();
            // If the activity has already been collected, the message is dropped silently.
            if (outer != null)
            {
                outer.showCourses();
            }
        }
    }
}
