/*
 * Shows the questions the user answered wrongly, grouped by course with a count for each course,
 * and opens exam screens to practise them. Every onResume calls loadGroups to rebuild groups and
 * questionRecords from the wrong cards in ExamCardDao, then showGroups to switch between the list
 * and the empty view and attach a new ErrorAdapter that reads groups directly. Tapping a row opens
 * ExamActivity for that course. The all-errors row opens ExamActivity with no course. The toolbar
 * clear button deletes the wrong answers after the user confirms, then redraws through the same
 * two calls.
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
 * 我的错题
 */
public class MyErrorActivity extends ThemeActivity implements View.OnClickListener {

    /**
     * The toolbar container. The title and clear views are looked up inside it rather than in the
     * whole layout.
     */
    private RelativeLayout topView;
    private TextView titleText;
    private LinearLayout contentLayout;
    private LinearLayout emptyLayout;
    private TextView totalText;
    private RecyclerView recyclerView;

    private RelativeLayout allErrorButton;

    private TextView clearButton;

    /**
     * One entry per distinct course id, in the order each course first appears in questionRecords.
     * The adapter indexes this list, so it must be refilled before a new adapter is attached.
     */
    private List<SelectItem> groups = new ArrayList<SelectItem>();
    /**
     * Assigned this activity in onCreate and used by the click handlers for launching and for
     * strings.
     */
    private Context context;
    /**
     * Kept so that both dialog buttons can dismiss the dialog. It is reassigned on every tap of
     * the clear button.
     */
    private Dialog confirmDialog;
    /**
     * Every wrong answer from the last load. Its size is the total shown. It stays null until
     * loadGroups has run.
     */
    List<QuestionResult> questionRecords;

    public static Intent createIntent(Context context) {
        return new Intent(context, MyErrorActivity.class);
    }

    /**
     * loadGroups must have run, because the total reads questionRecords.size(). For example, 7
     * wrong answers across 3 courses show 7题 above three rows.
     */
    private void showGroups() {
        if(groups!=null && groups.size()!=0){
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            clearButton.setVisibility(View.VISIBLE);
            totalText.setText(questionRecords.size() + "题");
            // Setting a new manager and adapter on each call replaces any old list, so no
            // notifications are needed.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new ErrorAdapter());
        }else{
            // With no groups, the clear button is hidden too, so nothing is left to clear.
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts from an empty list, so calling it on every resume and after a clear never piles
     * counts onto old ones. Course ids are compared ignoring case. For example, records for X, Y,
     * X give two groups with X first, and the second X record raises X's count by one.
     */
    private void loadGroups() {
        groups.clear();
        ExamCardDao examCardDao = ExamCardDao.getInstance("");
        questionRecords = examCardDao.getWrongCards();

        // group the wrong answers by course and count them
        for (QuestionResult i : questionRecords) {
            boolean isContain = false;
            for (SelectItem e : groups) {
                if (e.courseId.equalsIgnoreCase(i.courseId)) {
                    e.setCount(e.count + 1);
                    isContain = true;
                }
            }
            // A course not yet seen starts a new group. Its initial count is whatever the
            // SelectItem constructor sets.
            if (!isContain) {
                SelectItem item = new SelectItem(i.courseName, i.courseId);
                groups.add(item);
            }
        }
    }

    /**
     * Holds one row's views. The row and its eye icon share one click path that reports the
     * holder's current layout position.
     */
    static class ErrorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        View dividerView;
        TextView positionText;
        TextView titleText;
        TextView totalText;
        ImageView seeImage;
        ItemClickListener listener;

        public ErrorViewHolder(View itemView, ItemClickListener listener) {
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
                // getLayoutPosition gives the row's position as currently laid out, which is used
                // to index groups.
                listener.onClick(v, getLayoutPosition());
            }
        }
    }


    /**
     * Reads groups live. A new instance is attached by each showGroups call.
     */
    private class ErrorAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return groups.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            LayoutInflater inflate = LayoutInflater.from(MyErrorActivity.this);
            View v = inflate.inflate(R.layout.item_error_list, parent, false);
            // The listener reads the position at click time, so a recycled holder opens the course
            // of the row it currently shows.
            ErrorViewHolder holder = new ErrorViewHolder(v, new ItemClickListener() {
                @Override
                public void onClick(View v, int position) {
                    String id = groups.get(position).courseId;
                    Course course = CourseDbUtils.getCourse(HJApplication.getAppContext(),id);
                    // If no course is stored for the id, the tap does nothing.
                    if (course != null) {
                        // Passes the values 3 and 20 with this row's course. The all-errors row
                        // passes the same values with no course.
                        Intent intent = ExamActivity.newExamIntent(MyErrorActivity.this, 3, course, null, null, 20);
                        // Launching is gated by canStartActivity. When it refuses, the cant-start
                        // text is toasted instead.
                        if (AppUtils.canStartActivity(MyErrorActivity.this, intent, false)) {
                            AppUtils.startActivity(context, intent);
                        } else {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                        }
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ErrorViewHolder h = (ErrorViewHolder) holder;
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
        setContentView(R.layout.activity_my_error);
        context = this;

        allErrorButton = (RelativeLayout) findViewById(R.id.rl_all_error);
        allErrorButton.setOnClickListener(this);

        topView = (RelativeLayout) findViewById(R.id.layout_exam_top_view);
        setViewBackgroundColor(topView, blueColor);
        titleText = (TextView) topView.findViewById(R.id.tv_toolbar_title);
        titleText.setText(R.string.str_my_error_question);
        clearButton = (TextView) topView.findViewById(R.id.tv_toolbar_clear);
        clearButton.setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.ll_my_error);
        emptyLayout = (LinearLayout) findViewById(R.id.ll_error_empty);
        totalText = (TextView) findViewById(R.id.error_total);
        recyclerView = (RecyclerView) findViewById(R.id.rv_my_error);
    }

    /**
     * Serves the clear button and the all-errors row, the two views given this listener in
     * onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_toolbar_back:
                finish();
                break;
            case R.id.tv_toolbar_clear:
                // Nothing is deleted until the dialog's first handler runs. The second handler
                // only closes the dialog.
                confirmDialog = DialogUtils.showAlertText(this, null, R.drawable.popup_icon_delete,
                        getString(R.string.str_my_errors_clean),
                        getString(R.string.str_clean),
                        getString(R.string.str_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                confirmDialog.dismiss();
                                ExamCardDao examCardDao = ExamCardDao.getInstance("");
                                examCardDao.clearWrongAnswers();
                                // Reloading and redrawing at once shows the empty view straight
                                // after the clear.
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
                        , false);
                break;
            case R.id.rl_all_error:
                // Same values as a row click, but with null instead of a course.
                Intent intent = ExamActivity.newExamIntent(MyErrorActivity.this, 3, null, null, null, 20);
                if (AppUtils.canStartActivity(MyErrorActivity.this, intent, false)) {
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
        // Analytics pause is reported before the superclass pause.
        com.analytics.agent.AnalyticsAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reloading on each resume makes wrong answers recorded in exam screens appear on return.
        // loadGroups must run before showGroups.
        super.onResume();
        com.analytics.agent.AnalyticsAgent.onResume(this);
        loadGroups();
        showGroups();
    }

    /**
     * Lets a view holder report a click and its layout position back to the adapter's handler.
     */
    interface ItemClickListener {
        void onClick(View view, int position);
    }
}
