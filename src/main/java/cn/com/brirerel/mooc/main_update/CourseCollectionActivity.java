/*
 * Shows the signed-in user's collected courses as a paged list and lets them tick courses and
 * remove them from the collection. Each fetch from MoocApi appends to courses, then a
 * CollectionHandler message makes bindItems rebuild every adapter row from that list and refresh
 * the toolbar buttons. Edit state is spread over editState, the edit button's tag and each
 * course's editMode and selected flags: a tap flips editState first, and the tag follows only once
 * updateButtons runs from the handler. onResume and a successful removal both drop the loaded
 * pages and refetch from page 0.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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

public class CourseCollectionActivity extends ThemeActivity implements View.OnClickListener {


    /**
     * Holds Payload rows: code 20 is a course row and 1120 the no-data placeholder; load footers
     * are added and removed through its own calls.
     */
    private HomeListAdapter adapter;
    /**
     * Owns currentPage, which onResume and cancelCollection reset to 0, and receives the server
     * total from each response through setTotalItemCount.
     */
    private EndlessScrollListener loadMoreListener;
    private Context context;
    /**
     * Accumulates every page fetched since the last reset, so each rebuild covers all loaded
     * pages; two pages of 10 give 20 course rows.
     */
    private List<Course> courses = new ArrayList<>();
    /**
     * The stride of the fetch offset in loadPage, and the record count used when page 0 is
     * reloaded.
     */
    private int pageSize = 10;
    private int pageIndex = 1;
    private int firstPage = 1;
    /**
     * Starts at 4, the value of EDIT_STATE_INACTIVE, so the screen opens outside edit mode;
     * buildItems and applyEditMode copy it into each course's editMode.
     */
    private int editState = 4;
    private TextView editButton;
    private Button cancelButton;
    /**
     * Field-initialized, so it exists before onCreate; list and button refreshes reach the
     * activity only as its messages.
     */
    private CollectionHandler handler = new CollectionHandler(this);
    private RecyclerView recyclerView;
    public static Intent newIntent(Context context) {
        return new Intent(context, CourseCollectionActivity.class);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_collection);
        this.context = this;
        initViews();
    }

    private void initViews() {
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.rl_course_collection_header);
        ThemeActivity.setViewBackgroundColor(headerLayout, ThemeActivity.blueColor);

        TextView toolBarTitleTv = (TextView)findViewById(R.id.tv_toolbar_title);
        toolBarTitleTv.setText("我的收藏");
        ImageView toolBarBackIv = (ImageView)findViewById(R.id.iv_toolbar_back);
        toolBarBackIv.setImageResource(R.drawable.icon_return_selector);
        toolBarBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        editButton = (TextView) findViewById(R.id.tv_confirm);
        editButton.setText("编辑");
        editButton.setVisibility(View.VISIBLE);
        // The tag, not editState, decides which way the next tap toggles; updateButtons rewrites
        // it after each change.
        editButton.setTag(EDIT_STATE_INACTIVE);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only editState changes here; the tag stays until message 202 reaches
                // applyEditMode, which posts 203 for updateButtons. A second tap before those run
                // reads the old tag and sets the same state again.
                if (((Integer) editButton.getTag()) == EDIT_STATE_INACTIVE) {
                    editState = EDIT_STATE_ACTIVE;
                } else if (((Integer) editButton.getTag()) == EDIT_STATE_ACTIVE) {
                    editState = EDIT_STATE_INACTIVE;
                }

                handler.obtainMessage(STATE_ON_EDIT_MODE_STATE_CHANGE).sendToTarget();
            }
        });

        cancelButton = (Button) findViewById(R.id.ib_course_collection_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCollection();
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

        // When the listener calls loadPage, a loading footer is queued and the next page is
        // requested; notifyScrolledToEnd removes the footer and, when isFirst is set, adds a
        // finished footer.
        loadMoreListener = new EndlessScrollListener(layoutManager, context, recyclerView) {
            @Override
            public void loadPage(int page, int pageSize) {
                // Posting defers the footer to the view's message queue, so it is added after the
                // current scroll callback returns.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addLoadMore();
                    }
                });
                // The listener's pageSize arrives as record; the offset still uses this activity's
                // pageSize field.
                CourseCollectionActivity.this.loadPage(page, pageSize);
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


    /**
     * Sends the ids of the ticked courses to MoocApi and, on success, reloads from page 0 so
     * removed courses disappear. With nothing ticked it makes no request and shows a toast.
     * Exceptions while building or sending the request are caught and printed.
     */
    private void cancelCollection() {
        try {
            String userToken = AppUtils.getUserToken();
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onStart() {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            context.getResources().getString(R.string.str_net_exception));
                }

                @Override
                public void onSuccess(Object response) {
                    // Resetting currentPage and clearing courses first makes the reload replace
                    // the rows rather than extend them.
                    loadMoreListener.currentPage = 0;
                    courses.clear();
                    loadPage(loadMoreListener.currentPage, pageSize);
                }

                @Override
                public void onResponse(Object response) {

                }

                @Override
                public void onError(Exception error) {

                }

                @Override
                public void onProgress(int progress) {

                }
            };
            String selectedIds = getSelectedIds();
            if (!TextUtils.isEmpty(selectedIds)) {
                MoocApi.changeUserCollectionCourses(context, userToken, selectedIds, 0, null, callback);
            } else
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_no_collect_cancel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the IDs of selected courses, each followed by ";". For example, IDs 7 and 9 give
     * "7;9;". No selection gives "". Only course rows (code 20) are read, so the placeholder and
     * the load footers are skipped.
     */
    private String getSelectedIds() {
        StringBuilder builder = new StringBuilder();
        List<Payload> payloads = adapter.getItems();
        if (payloads != null && payloads.size() > 0) {
            for (Payload payload : payloads) {
                if (payload.code != 20) {
                    continue;
                }
                Course course = (Course) payload.data;
                if (course.selected) {
                    builder.append(course.courseId);
                    builder.append(";");
                }
            }
        }
        return builder.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from a detail screen refetches page 0 and drops earlier pages;
        // loadMoreListener exists because onCreate runs before the first onResume.
        loadMoreListener.currentPage = 0;
        courses.clear();
        loadPage(loadMoreListener.currentPage, pageSize);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Fetches one page of collected courses from offset page times the pageSize field, so page 2
     * starts at 20, asking for record courses. On success they are appended and message 100
     * rebuilds the rows; onStart sends the same message. onError leaves the list as it is.
     */
    private void loadPage(int page, int record) {
        String userToken = AppUtils.getUserToken();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                        context.getResources().getString(R.string.str_net_exception));
                handler.obtainMessage(STATE_REFRESH_LIST).sendToTarget();
            }

            @Override
            public void onSuccess(Object response) {
                CourseList courseList = (CourseList) response;
                List<Course> result = courseList.courses;
                loadMoreListener.setTotalItemCount(courseList.total);
                for (Course course : result) {
                    courses.add(course);
                }
                handler.obtainMessage(STATE_REFRESH_LIST).sendToTarget();
            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onError(Exception error) {

            }

            @Override
            public void onProgress(int progress) {

            }
        };
        MoocApi.getUserCollectionCourses(context, userToken, page * pageSize, record, callback);
    }

    private void onEditModeChanged() {
        applyEditMode();
    }

    private void refreshList() {
        bindItems();
    }

    /**
     * Cancel shows only with at least one ticked course, edit only with at least one course row.
     * Outside edit mode cancel is then hidden even if courses remain ticked: inactive with 2
     * ticked gives cancel GONE. The tag set here drives the next edit tap.
     */
    private void updateButtons() {
        if (countSelected() > 0)
            cancelButton.setVisibility(View.VISIBLE);
        else
            cancelButton.setVisibility(View.GONE);

        if (countCourses() > 0)
            editButton.setVisibility(View.VISIBLE);
        else
            editButton.setVisibility(View.GONE);

        if (editState == EDIT_STATE_ACTIVE) {
            editButton.setText(R.string.str_cancel);
            editButton.setTag(EDIT_STATE_ACTIVE);
        } else if (editState == EDIT_STATE_INACTIVE) {
            editButton.setTag(EDIT_STATE_INACTIVE);
            editButton.setText(R.string.str_edit);

            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Counts only code 20 rows, so the placeholder alone gives 0 and hides the edit button.
     */
    private int countCourses() {
        List<Payload> payloads = adapter.getItems();
        int count = 0;
        if (payloads != null && payloads.size() > 0) {
            for (Payload payload : payloads) {
                if (payload.code == 20)
                    count++;
            }
        }
        return count;
    }

    private int countSelected() {
        List<Payload> payloads = adapter.getItems();
        int count = 0;
        if (payloads != null && payloads.size() > 0) {
            for (Payload payload : payloads) {
                if (payload.code == 20) {
                    Course course = (Course) payload.data;
                    if (course.selected) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Stamps editState on every course row, redraws all rows, then queues a button refresh so the
     * tag and label follow the new state. Exceptions are caught and printed.
     */
    private void applyEditMode() {
        try {
            List<Payload> payloads = adapter.getItems();
            if (payloads != null && payloads.size() > 0) {
                for (Payload payload : payloads) {
                    if (payload.code == 20) {
                        Course course = (Course) payload.data;
                        course.editMode = editState;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            handler.obtainMessage(STATE_REFRESH_BUTTONS).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces all rows with one course row per entry in courses, or one 1120 placeholder when
     * courses is empty, after removing the loading footer; then queues a button refresh.
     */
    private void bindItems() {
        adapter.removeLoadFooter();
        if (courses != null && courses.size() > 0) {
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
     * Each row gets the current editState, so rows rebuilt after a fetch keep the mode the user is
     * in.
     */
    private List<Payload> buildItems() {
        // 20: course item
        List<Payload> payloads = new ArrayList<>();
        for (Course course : courses) {
            Payload payload = new Payload();
            payload.code = 20;
            course.editMode = editState;
            payload.data = course;
            payloads.add(payload);
        }
        return payloads;
    }

    /**
     * The handler routes messages 100, 202 and 203 by these constants, and every sender uses them.
     */
    private static final int EDIT_STATE_ACTIVE = 3;
    private static final int EDIT_STATE_INACTIVE = 4;
    private static final int STATE_REFRESH_LIST = 100;
    private static final int STATE_ON_EDIT_MODE_STATE_CHANGE = 202;
    private static final int STATE_REFRESH_BUTTONS = 203;

    /**
     * Static with a weak reference, so queued messages do not keep the activity alive; once it is
     * collected, messages are dropped.
     */
    private static class CollectionHandler extends Handler {
        private final WeakReference<CourseCollectionActivity> activityRef;

        private CollectionHandler(CourseCollectionActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CourseCollectionActivity activity = activityRef.get();
            if (activity != null) {
                // 100 rebuilds rows, 202 applies a new edit state, 203 refreshes the buttons;
                // other codes are ignored.
                if (msg.what == STATE_REFRESH_LIST) {
                    activity.refreshList();
                } else if (msg.what == STATE_ON_EDIT_MODE_STATE_CHANGE) {
                    activity.onEditModeChanged();
                } else if (msg.what == STATE_REFRESH_BUTTONS) {
                    activity.updateButtons();
                }
            }
        }
    }


    /**
     * Only code 20 rows respond. Outside edit mode a tap opens the course's detail screen if the
     * intent can start, else shows a toast; in edit mode it flips selected, redraws that row and
     * queues a button refresh so cancel appears or hides.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            List<Payload> payloads = adapter.getItems();
            Payload payload = payloads.get(position);
            if (payload.code == 20) {
                final Course course = (Course) payload.data;
                if (editState == EDIT_STATE_INACTIVE) {
                    Intent intent = CourseParticularsActivity.createIntent(context, course, null, 99);
                    if (AppUtils.canStartActivity(context, intent, false)) {
                        AppUtils.startActivity(context, intent);
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                    }
                } else {
                    if (!course.selected)
                        course.selected = true;
                    else
                        course.selected = false;
                    adapter.notifyItemChanged(position);

                    handler.obtainMessage(STATE_REFRESH_BUTTONS).sendToTarget();
                }
            }
        }
    };
}
