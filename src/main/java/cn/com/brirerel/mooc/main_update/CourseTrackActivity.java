/*
 * Shows the signed-in user's course history as a paged list whose rows open a course's detail
 * screen. Each fetch appends its courses to tracks and sends a TrackHandler message; the handler
 * rebuilds all rows from tracks, which then triggers a check of the clear button. onResume drops
 * the loaded pages and refetches from page 0. Rows carry no edit state, and a tap only navigates.
 */
package cn.com.brirerel.mooc.main_update;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseList;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CourseTrackActivity extends ThemeActivity implements View.OnClickListener {


    /**
     * Grows by each fetched page until onResume clears it; bindItems always rebuilds from the
     * whole list.
     */
    private List<Course> tracks = new ArrayList<>();
    private HomeListAdapter adapter;
    /**
     * Set INVISIBLE here with an empty click handler; updateClearButton can only hide it further.
     */
    private TextView clearButton;
    private EndlessScrollListener loadMoreListener;
    private Context context;
    /**
     * Field-initialized so it exists before onCreate; list and button refreshes reach the activity
     * only through its messages.
     */
    private TrackHandler handler = new TrackHandler(this);
    private RecyclerView recyclerView;
    public static Intent newIntent(Context context) {
        return new Intent(context, CourseTrackActivity.class);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_track);

        this.context = this;

        initViews();
    }

    private void initViews() {
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.rl_course_collection_header);
        ThemeActivity.setViewBackgroundColor(headerLayout, ThemeActivity.blueColor);


        TextView toolBarTitleTv = (TextView)findViewById(R.id.tv_toolbar_title);
        toolBarTitleTv.setText(R.string.str_my_track);

        ImageView toolBarBackIv = (ImageView)findViewById(R.id.iv_toolbar_back);
        toolBarBackIv.setImageResource(R.drawable.icon_return_selector);
        toolBarBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearButton = (TextView) findViewById(R.id.tv_confirm);
        clearButton.setText(R.string.str_action_clear);
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.rv_course_collection);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeListAdapter(context);
        adapter.setEditMode(true);
        adapter.setListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        // When the listener calls loadPage, a loading footer is queued and the next page
        // requested; notifyScrolledToEnd removes the footer and, when isFirst is set, adds a
        // finished footer.
        loadMoreListener = new EndlessScrollListener(layoutManager,
                context, recyclerView) {
            @Override
            public void loadPage(int page, int pageSize) {
                // Posting defers the footer until the current scroll callback has returned.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addLoadMore();
                    }
                });
                // The record count is the listener's page size times 20, while onResume asks for
                // 20; the offset depends only on page.
                loadTracks(page, pageSize * 20);
            }

            @Override
            public void notifyScrolledToEnd(boolean isFirst) {
                adapter.removeLoadFooter();
                if (isFirst)
                    adapter.addLoadFinished();
            }
        };
        recyclerView.addOnScrollListener(loadMoreListener);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets paging and drops earlier pages so returning here shows a fresh first page;
        // loadMoreListener exists because onCreate ran first.
        loadMoreListener.currentPage = 0;
        tracks.clear();
        loadTracks(loadMoreListener.currentPage, 20);
    }


    /**
     * Requests history from offset page * 20, so page 3 starts at 60, with record as the count. On
     * success the page is appended and message 100 rebuilds the rows. onStart and onError send the
     * same message, so after an error the rows are rebuilt from what tracks already holds, giving
     * the placeholder when it is empty.
     */
    private void loadTracks(int page, int record) {
        String userToken = AppUtils.getUserToken();

        ResultCallback callback = new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                        context.getResources().getString(R.string.str_net_exception));
                handler.obtainMessage(STATE_REFRESH_LIST).sendToTarget();
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Object response) {
                CourseList courseList = (CourseList) response;
                List<Course> result = courseList.courses;
                // The total lets the scroll listener decide when the end is reached.
                loadMoreListener.setTotalItemCount(courseList.total);
                for (Course course : result) {
                    tracks.add(course);
                }
                handler.obtainMessage(STATE_REFRESH_LIST).sendToTarget();
            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onError(Exception error) {
                // Posting to the RecyclerView runs the toast on the UI thread.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                context.getResources().getString(R.string.str_net_exception));
                    }
                });
                handler.obtainMessage(STATE_REFRESH_LIST).sendToTarget();
            }
        };

        MoocApi.getUserCoursesHistory(context, userToken, page * 10 * 2, record, callback);
    }

    private void refreshItems() {
        bindItems();
    }

    /**
     * Hides the clear button when there are no code 25 rows, for example when only the placeholder
     * is shown.
     */
    private void updateClearButton() {
        countChecked();
        if (countTracks() <= 0)
            clearButton.setVisibility(View.GONE);
    }

    /**
     * Counts history rows by code 25; the 1120 placeholder and footers are not counted.
     */
    private int countTracks() {
        List<Payload> payloads = adapter.getItems();
        int count = 0;
        if (payloads != null && payloads.size() > 0) {
            for (Payload payload : payloads) {
                if (payload.code == 25)
                    count++;
            }
        }
        return count;
    }

    /**
     * Counts code 25 rows whose selected flag is set.
     */
    private int countChecked() {
        List<Payload> payloads = adapter.getItems();
        int count = 0;
        if (payloads != null && payloads.size() > 0) {
            for (Payload payload : payloads) {
                if (payload.code == 25) {
                    Course track = (Course) payload.data;
                    if (track.selected) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Replaces all rows with one code 25 row per track, or one 1120 placeholder when tracks is
     * empty, after removing the loading footer; then queues the clear-button check.
     */
    private void bindItems() {
        adapter.removeLoadFooter();
        if (tracks != null && tracks.size() > 0) {
            List<Payload> payloads = buildItems();
            adapter.setItems(payloads);

        } else {
            // 1120: placeholder item carrying the "no data" text
            List<Payload> payloads = new ArrayList<>();
            Payload payload = new Payload();
            payload.code = 1120;
            payload.data = "暂无数据";
            payloads.add(payload);
            adapter.setItems(payloads);
        }
        adapter.notifyDataSetChanged();
        handler.obtainMessage(STATE_REFRESH_BUTTONS).sendToTarget();
    }

    /**
     * Each track becomes a row's data as it is, with no editMode stamped on it.
     */
    private List<Payload> buildItems() {
        // 25: track item
        List<Payload> payloads = new ArrayList<>();
        for (Course track : tracks) {
            Payload payload = new Payload();
            payload.code = 25;
            payload.data = track;
            payloads.add(payload);
        }
        return payloads;
    }

    private static final int STATE_REFRESH_LIST = 100;
    private static final int STATE_REFRESH_BUTTONS = 203;
    /**
     * Static with a weak reference, so queued messages do not keep the activity alive and are
     * dropped once it is collected. 100 rebuilds rows and 203 checks the clear button.
     */
    private static class TrackHandler extends Handler {
        private final WeakReference<CourseTrackActivity> activityRef;
        private TrackHandler(CourseTrackActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CourseTrackActivity activity = activityRef.get();
            if (activity != null) {
                 if (msg.what == STATE_REFRESH_LIST) {
                    activity.refreshItems();
                } else if (msg.what == STATE_REFRESH_BUTTONS) {
                    activity.updateClearButton();
                }
            }
        }
    }

    /**
     * Only code 25 rows respond: a tap opens the course's detail screen if the intent can start,
     * otherwise shows a toast.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            List<Payload> payloads = adapter.getItems();
            Payload payload = payloads.get(position);
            if (payload.code == 25) {
                Course track = (Course) payload.data;
                Intent intent = CourseParticularsActivity.createIntent(context, track, null, 99);
                if (AppUtils.canStartActivity(context, intent, false)) {
                    AppUtils.startActivity(context, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                }
            }
        }
    };
}
