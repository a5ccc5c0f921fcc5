/*
 * Shows the questions the user has collected, grouped by course with a count for each course, and
 * opens exam screens from them. Every onResume calls loadGroups to rebuild groups and
 * questionRecords from ExamCardDao, then showGroups to switch between the list and the empty view
 * and attach a new CollectionAdapter that reads groups directly. Tapping a row looks up that row's
 * course and opens ExamActivity for it. The all-collected row opens ExamActivity with no course.
 * The clear button empties the store after the user confirms, then redraws through the same two
 * calls.
 */
package cn.com.brirerel.mooc.exam;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.exam.model.SelectItem;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 我的收藏
 */
public class MyCollectionActivity extends ThemeActivity implements View.OnClickListener {

    private TextView titleText;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;
    private TextView totalText;
    private RecyclerView recyclerView;

    private RelativeLayout allCollectButton;

    private TextView clearButton;

    /**
     * One entry per distinct course id, in the order each course first appears in questionRecords.
     * The adapter indexes this list directly, so it must be refilled before a new adapter is
     * attached.
     */
    private List<SelectItem> groups = new ArrayList<SelectItem>();
    /**
     * Set to this activity in onCreate. The click handlers use it to start activities and to read
     * strings.
     */
    private Context context;
    /**
     * Keeps the confirmation dialog so that both of its button handlers can dismiss it. It is
     * reassigned each time the clear button is tapped.
     */
    private Dialog confirmDialog;
    /**
     * Every collected question as last returned by ExamCardDao. The total shown on screen is its
     * size, not the number of groups. It stays null until loadGroups first runs.
     */
    List<QuestionResult> questionRecords;

    public static Intent createIntent(Context context) {
        return new Intent(context, MyCollectionActivity.class);
    }
    /**
     * Requires loadGroups to have run first, because the total text reads questionRecords.size().
     * For example, 5 collected questions spread over 2 courses give the text 5题 and two rows.
     */
    private void showGroups() {
        if(groups!=null && groups.size()!=0){
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
            totalText.setText(questionRecords.size() + "题");
            // A new layout manager and adapter are set on every call, so the list shows the
            // current groups without any change notifications.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new CollectionAdapter());
        }else{
            // When nothing is left, the clear button is hidden as well, so it is not offered again
            // right after a clear.
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds groups from scratch. Clearing first keeps repeated calls, on each resume and after
     * a clear, from adding to old counts. For example, records for courses A, B, A give two groups
     * with A first, and the second A record raises A's count by one.
     */
    private void loadGroups() {
        groups.clear();
        ExamCardDao examCardDao = ExamCardDao.getInstance("");
        questionRecords = examCardDao.getCollectedCards();

        // group the collected questions by course and count them
        for (QuestionResult i : questionRecords) {
            boolean isContain = false;
            for (SelectItem e : groups) {
                // Ids are matched ignoring case, so ids that differ only in case share one row.
                if (e.courseId.equalsIgnoreCase(i.courseId)) {
                    e.setCount(e.count + 1);
                    isContain = true;
                }
            }
            if (!isContain) {
                SelectItem item = new SelectItem(i.courseName, i.courseId);
                groups.add(item);
            }
        }
    }

    /**
     * Holds one row's views. The whole row and the eye icon both report clicks to the same
     * listener with the holder's current layout position, so either one opens the same course.
     */
    static class CollectionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View dividerView;
        TextView positionText;
        TextView titleText;
        TextView totalText;
        ImageView seeImage;
        ItemClickListener listener;

        public CollectionViewHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            positionText = (TextView) itemView.findViewById(R.id.tv_position);
            titleText = (TextView) itemView.findViewById(R.id.tv_exam_title);
            totalText = (TextView) itemView.findViewById(R.id.error_total);
            seeImage = (ImageView) itemView.findViewById(R.id.iv_see);
            seeImage.setOnClickListener(this);
            dividerView = itemView.findViewById(R.id.view_divider);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The layout position is used as an index into groups.
                listener.onClick(v, getLayoutPosition());
            }
        }
    }


    /**
     * Reads groups live. Because showGroups attaches a new adapter each time, this adapter never
     * needs to send notifications.
     */
    private class CollectionAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return groups.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            LayoutInflater inflate = LayoutInflater.from(MyCollectionActivity.this);
            View v = inflate.inflate(R.layout.item_error_list, parent, false);
            CollectionViewHolder holder = new CollectionViewHolder(v, new ItemClickListener() {
                @Override
                public void onClick(View v, int position) {
                    // Any exception during lookup or launch is printed and swallowed, and the user
                    // stays on this screen.
                    try {
                        String id = groups.get(position).courseId;
                        Course course = CourseDbUtils.getCourse(HJApplication.getAppContext(),id);
                        // A course id with no stored course does nothing.
                        if (course != null) {
                            // Passes the values 4 and 20 with this row's course. The all-collected
                            // row passes the same values with no course.
                            Intent intent = ExamActivity.newExamIntent(MyCollectionActivity.this, 4, course, null, null, 20);
                            // Launches only when canStartActivity allows it. Otherwise a toast is
                            // shown.
                            if (AppUtils.canStartActivity(MyCollectionActivity.this, intent, false)) {
                                AppUtils.startActivity(context, intent);
                            } else {
                                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CollectionViewHolder h = (CollectionViewHolder) holder;
            h.positionText.setText(String.valueOf(position + 1));
            h.titleText.setText(groups.get(position).courseName);
            h.totalText.setText(String.valueOf(groups.get(position).count));
            if (position == getItemCount() - 1) {
                h.dividerView.setVisibility(View.GONE);
            } else {
                h.dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        context = this;

        setViewBackgroundColor((RelativeLayout) findViewById(R.id.rl_layout_top_toolbar), blueColor);

        allCollectButton = (RelativeLayout) findViewById(R.id.rl_all_collect);
        allCollectButton.setOnClickListener(this);

        clearButton = (TextView) findViewById(R.id.tv_toolbar_clear);
        contentLayout = (LinearLayout) findViewById(R.id.ll_collection);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_collection_empty);
        totalText = (TextView) findViewById(R.id.collection_total);
        titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        recyclerView = (RecyclerView) findViewById(R.id.rv_my_collection);

        clearButton.setOnClickListener(this);
        titleText.setText(R.string.str_my_collections);
    }

    /**
     * Handles the clear button and the all-collected row, which are the two views registered with
     * this listener in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_toolbar_clear:
                // Data is cleared only from the dialog's confirm handler. Cancel just dismisses
                // the dialog.
                confirmDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_hint,
                        getString(R.string.str_my_collections_clear),
                        getString(R.string.str_clean),
                        getString(R.string.str_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                ExamCardDao examCardDao = ExamCardDao.getInstance("");
                                examCardDao.clearCollects();
                                // Reloading and redrawing right after the clear switches the
                                // screen to the empty view without waiting for a resume.
                                loadGroups();
                                showGroups();
                            }
                        }
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                            }
                        }
                        , true);
                break;
            case R.id.rl_all_collect:
                // Passes null where a row click passes a course, with the same 4 and 20.
                Intent intent = ExamActivity.newExamIntent(MyCollectionActivity.this, 4, null, null, null, 20);
                if (AppUtils.canStartActivity(MyCollectionActivity.this, intent, false)) {
                    AppUtils.startActivity(context, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Analytics is told about the pause before the superclass pause runs.
        com.analytics.agent.AnalyticsAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reloads on every resume, not only in onCreate, so changes made in the exam screens show
        // up on return. Loading must come before showGroups.
        super.onResume();
        com.analytics.agent.AnalyticsAgent.onResume(this);
        loadGroups();
        showGroups();
    }

    /**
     * Callback from a view holder to the adapter, carrying the clicked view and its layout
     * position.
     */
    interface ItemClickListener {
        void onClick(View view, int position);
    }
}
