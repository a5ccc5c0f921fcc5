/*
 * Shows the courses the user has bought, with a count header or an empty-state layout. onCreate
 * sets the views to a loading state and then, on a worker from HjMainActivity's thread pool, calls
 * MoocApi.fetchUserCourses once. Each result callback swaps courseList and posts an empty message
 * to MyCartHandler, which calls showCourses on the main thread. On success the list is read from
 * CourseDbUtils rather than from the callback's object; on progress codes or errors it becomes
 * empty. The loading happens once per creation; onResume does not reload.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.HomeListAdapter;
import cn.com.brirerel.mooc.api.MoocApi;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.DividerItemDecoration;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyCartActivity extends ThemeActivity implements View.OnClickListener {

    private RelativeLayout statisLayout;
    private TextView courseNumberText;

    private RecyclerView recyclerView;
    private ProgressBar loadingBar;

    private LinearLayout emptyLayout;

    private Context context;

    private HomeListAdapter adapter;
    /**
     * Reassigned wholesale by the request callbacks rather than mutated, and read on the main
     * thread by showCourses after each posted message.
     */
    public List<Course> courseList = new ArrayList<>();

    /**
     * Built at field initialisation, so it is bound to the main looper that creates the activity.
     */
    private MyCartHandler handler = new MyCartHandler(this);

    /**
     * Every callback ends here, so the spinner hides after the first result of any kind. A
     * non-empty list shows the header and rows; an empty one shows only emptyLayout.
     */
    private void showCourses() {
        loadingBar.setVisibility(View.INVISIBLE);
        if (courseList.size() > 0)
        {
            statisLayout.setVisibility(View.VISIBLE);
            // Example: with 3 purchased courses, the str_course_total_num format string receives 3
            // as its argument.
            String str = String.format(getResources().getString(R.string.str_course_total_num), courseList.size());
            courseNumberText.setText(str);
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.INVISIBLE);
            populateAdapter();
        }
        else
        {
            // The header uses GONE so it takes no space, while the list uses INVISIBLE and keeps
            // its layout slot.
            statisLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.INVISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Payload payload = adapter.getItems().get(position);
            // 6: course item
            if (payload.code == 6) {
                Course course = (Course) payload.data;
                Intent intent = CourseParticularsActivity.createIntent(context, course, null, 103);
                if (AppUtils.canStartActivity(context, intent, false)) {
                    AppUtils.startActivity(context, intent);
                }
                else
                {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                }
            }
        }
    };

    /**
     * Unlike the empty branch in showCourses, this assumes courseList is non-empty, so every row
     * is a course row with code 6.
     */
    private void populateAdapter() {
        List<Payload> list = new ArrayList<>();

        for (Course course : courseList) {
            Payload cp = new Payload();
            cp.code = 6;
            cp.data = course;
            list.add(cp);
        }

        adapter.refreshItems(list);

        // notifyDataSetChanged is posted rather than called directly, so it runs on a later turn
        // of the main looper after refreshItems.
        Handler mainHandler = new Handler(context.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Initial state until the first callback: spinner visible, with both the list and the empty
     * layout hidden.
     */
    private void initViews() {
        statisLayout = (RelativeLayout) findViewById(R.id.rl_statis);
        courseNumberText = (TextView) findViewById(R.id.tv_course_number);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_all_tags_course);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeListAdapter(context);
        adapter.setEditMode(false);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context,
                1));
        recyclerView.setVisibility(View.INVISIBLE);
        emptyLayout.setVisibility(View.INVISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cart);

        context = this;

        ActivityStack.getInstance().push(this);

        RelativeLayout topViewLayout = (RelativeLayout) this.findViewById(R.id.layout_cart_top_view);
        setViewBackgroundColor(topViewLayout, blueColor);

        TextView titleTextView = (TextView) this.findViewById(R.id.tv_toolbar_title);
        titleTextView.setText(R.string.str_course_has_buyed);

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

        initViews();

        // The request is started from a pool thread. Its callbacks reach the views only through
        // the handler.
        HjMainActivity.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // The result object's contents are not read here, and page arguments of 0 and 0
                // are passed as given.
                MoocApi.fetchUserCourses(HJApplication.getAppContext(), 0, 0, new ResultCallback() {
                    @Override
                    public void onStart() {
                        try
                        {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgress(int errorCode)
                    {
                        // A fresh empty list replaces the old reference, so showCourses takes the
                        // empty-state branch.
                        courseList = new ArrayList<>();
                        handler.obtainMessage().sendToTarget();
                        // Codes 2, 3 and 4 also go to AppUtils.handleSessionExpired after the
                        // empty state is posted.
                        if (2 == errorCode || 3 == errorCode || 4 == errorCode) {
                            AppUtils.handleSessionExpired(MyCartActivity.this);
                        }
                    }

                    @Override
                    public void onResponse(Object object)
                    {
                    }

                    @Override
                    public void onError(Exception exception) {
                        // Errors end in the same empty state as progress codes, but without the
                        // session handling.
                        courseList = new ArrayList<>();
                        handler.obtainMessage().sendToTarget();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        // The callback's object is ignored; purchased courses come from the local
                        // store through CourseDbUtils.
                        courseList = CourseDbUtils.getPurchasedCourses(context);
                        handler.obtainMessage().sendToTarget();
                    }
                });
            }
        });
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

    @Override
    protected void onResume() {
        super.onResume();
        com.analytics.agent.AnalyticsAgent.onResume(this);
    }

    /**
     * Keeps only a weak reference to the activity. Any message, regardless of content, leads to
     * one showCourses call.
     */
    private static class MyCartHandler extends Handler {
        private final WeakReference<MyCartActivity> activityRef;

        private MyCartHandler(MyCartActivity activity)
        {
            super();
            activityRef = new WeakReference<MyCartActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MyCartActivity outer = activityRef.get();
            // Messages that arrive after the activity has been collected are ignored.
            if (outer != null)
            {
                outer.showCourses();
            }
        }
    }
}
