/*
 * Shows the user's practices grouped by course, and lets them open one as an exam or start a
 * random exam for a chosen course. On creation the views are set up, the list starts in its empty
 * state, and a background task builds practice items from the stored materials. When that task
 * ends, the shared static list is rebuilt so each course gets one header row followed by its
 * practices. A handler message then hides the progress dialog and shows either the list or the
 * empty layout. The adapter keeps its own copy of the list, which updateEmptyState refreshes.
 * Tapping a practice row opens it as an exam, while the random practice button opens a selection
 * screen whose result, under request code 203, starts a random exam.
 */
package cn.com.brirerel.mooc.practice;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.c.CourseBean;
import cn.com.brirerel.mooc.c.MaterialBean;
import cn.com.brirerel.mooc.c.PracticeBean;
import cn.com.brirerel.mooc.exam.ExamActivity;
import cn.com.brirerel.mooc.f.CourseDao;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.JsonParser;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PracticeActivity extends ThemeActivity implements View.OnClickListener {

    private LinearLayout existLayout;
    private LinearLayout emptyLayout;
    private RelativeLayout randomPracticeLayout;
    private RecyclerView practiceList;
    private PracticeAdapter adapter;
    private ProgressDialog progressDialog;

    /**
     * Static, so it is shared by every instance and outlives the activity. Each course has a
     * header item with a null practice, followed by its practices. loadPracticeData clears and
     * refills it on the main thread once its background load finishes.
     */
    public static List<PracticeItem> allRandomPracticeBeans = new ArrayList<>();

    /**
     * Message 100 is posted from onPostExecute once the shared list is rebuilt. Handling it
     * dismisses the loading dialog if it is still showing and refreshes which layout is visible.
     * Other message codes are ignored.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if ((progressDialog != null) && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    updateEmptyState();
                    break;

            }
        }
    };

    /**
     * Returns the CourseBean already held by any item with the same course ID, compared ignoring
     * case, so all items of one course end up sharing one bean. When none matches, it appends a
     * header item (null practice and title) for the course and returns null, so the caller keeps
     * its own bean, which is now also the header's. An exception is logged and also gives null.
     */
    private CourseBean findOrAddCourse(CourseBean mCourseBean) {
        try {
            for (PracticeItem practiceItem : allRandomPracticeBeans) {
                if (practiceItem.mCourseBean.courseID.equalsIgnoreCase(mCourseBean.courseID)) {
                    return practiceItem.mCourseBean;
                }
            }
            PracticeItem item = new PracticeItem();
            item.mCourseBean = mCourseBean;
            item.mPracticeBean = null;
            item.itemTitle = null;
            allRandomPracticeBeans.add(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inserts item just after the last row of its course's group and returns true. It returns
     * false without inserting when the same course already has a practice with this practice ID,
     * ignoring case. If the course has no rows, the index runs to the list size and the item is
     * appended. Example: for [header A, A1, header B, B1], adding A2 counts indexes 0 and 1 as
     * course A, stops at header B and inserts at 2, giving [header A, A1, A2, header B, B1]. An
     * exception is logged and gives false.
     */
    private boolean addPracticeItem(PracticeItem item) {
        boolean allow = true;
        try {
            int positionIndex = 0;
            boolean courseAdded = false;
            for (PracticeItem practiceItem : allRandomPracticeBeans) {
                if (practiceItem.mCourseBean.courseID.equalsIgnoreCase(item.mCourseBean.courseID)) {
                    if ((practiceItem.mPracticeBean != null) && (item.mPracticeBean != null) &&
                            practiceItem.mPracticeBean.practiceID.equalsIgnoreCase(item.mPracticeBean.practiceID)) {
                        return false;
                    }
                }
            }
            // The course's rows are expected to be contiguous, since findOrAddCourse appends the
            // header first and later items go right after the group. Counting stops at the first
            // row of another course that follows the group.
            for (int i = 0; i < allRandomPracticeBeans.size(); i++) {
                PracticeItem practiceItem = allRandomPracticeBeans.get(i);
                if (practiceItem.mCourseBean.courseID.equalsIgnoreCase(item.mCourseBean.courseID)) {
                    courseAdded = true;
                    positionIndex++;
                } else {
                    if (courseAdded) {
                        // 已经添加则直接退出排队到对应位置
                        break;
                    } else {
                        positionIndex++;
                    }
                }
            }
            allRandomPracticeBeans.add(positionIndex, item);
        } catch (Exception e) {
            e.printStackTrace();
            allow = false;
        }
        return allow;
    }

    /**
     * Must run on the main thread, since it changes views and the adapter. It copies the shared
     * list into the adapter before notifying, because the adapter never reads the static list
     * directly.
     */
    private void updateEmptyState() {
        if ((allRandomPracticeBeans == null) || (allRandomPracticeBeans.size() <= 0)) {
            existLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            existLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.setItems(allRandomPracticeBeans);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must run after setContentView, since it looks views up in the inflated layout. It must also
     * run before the adapter is attached in onCreate, which uses practiceList.
     */
    private void initViews() {

        // Title
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.rl_course_more_header);
        setViewBackgroundColor(toolbar, ThemeActivity.blueColor);

        TextView titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        titleText.setText("我的练习");

        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        ivBack.setImageResource(R.drawable.icon_return_selector);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        randomPracticeLayout = (RelativeLayout) findViewById(R.id.rl_random_practice);
        randomPracticeLayout.setOnClickListener(this);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_practice_empty);
        existLayout = (LinearLayout) findViewById(R.id.ll_practice_exist);
        practiceList = (RecyclerView) findViewById(R.id.rv_practice_list);
        practiceList.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Items are built off the main thread into a fresh list. The shared list is only touched in
     * onPostExecute, so the static list is not changed from the background thread.
     */
    private void loadPracticeData() {
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                List<PracticeItem> loaded = new ArrayList<>();
                List<MaterialBean> materialBeans = CourseDao.getMaterialList(PracticeActivity.this);
                try {
                    for (MaterialBean bean : materialBeans) {
                        // Only the first ID of the semicolon-separated knowledgePointID is used,
                        // so "p1;p2" looks up practice p1 only. A material is skipped when its
                        // first ID is empty or when no practice or course is found for it.
                        String[] pointIDs = bean.knowledgePointID.split(";");
                        String pointID = "";
                        if ((pointIDs != null) && (pointIDs.length > 0)) {
                            pointID = pointIDs[0];
                        }
                        if (!TextUtils.isEmpty(pointID)) {
                            PracticeBean practiceBean = CourseDao.getPracticeByPointId(PracticeActivity.this, pointID);
                            if (practiceBean != null) {
                                CourseBean mCourseBean = CourseDao.getCourseById(PracticeActivity.this, practiceBean.courseID);
                                if (mCourseBean != null) {
                                    try {
                                        // Questions are loaded into practiceBean before it is
                                        // listed. If loading throws, this material is skipped and
                                        // the loop goes on. An exception outside this inner try
                                        // ends the loop, and the items gathered so far are
                                        // returned.
                                        JsonParser.loadPracticeQuestions(null, mCourseBean, practiceBean);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        continue;
                                    }
                                    PracticeItem item = new PracticeItem();
                                    item.mCourseBean = mCourseBean;
                                    item.mPracticeBean = practiceBean;
                                    loaded.add(item);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return loaded;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // The shared list is cleared before regrouping, so rows from an earlier load
                // neither linger nor show up twice.
                allRandomPracticeBeans.clear();
                for (PracticeItem item : (List<PracticeItem>) o) {
                    // findOrAddCourse must run before addPracticeItem so the course header exists
                    // and sits ahead of its practices. A returned bean replaces the item's own, so
                    // one course bean is shared. Items that addPracticeItem rejects as duplicates
                    // are dropped, and its result is not checked.
                    CourseBean existCourse = findOrAddCourse(item.mCourseBean);
                    if (existCourse != null) {
                        item.mCourseBean = existCourse;
                    }
                    addPracticeItem(item);
                }
                // Posting through the handler, rather than calling updateEmptyState here, queues
                // the dialog dismissal and view refresh as a separate main-thread message.
                handler.obtainMessage(100).sendToTarget();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The dialog is kept in progressDialog so the handler can dismiss it when the load
                // ends.
                progressDialog = ProgressDialog.show(PracticeActivity.this, "加载数据", "正在加载…");
            }
        }.execute();
    }

    /**
     * Returns the course's header row, the one with no practice, matching the course ID ignoring
     * case. It returns null if the shared list has no such course.
     */
    public PracticeItem findCourseItem(String courseID) {
        for (PracticeItem practiceItem : PracticeActivity.allRandomPracticeBeans) {
            if ((practiceItem.mPracticeBean == null)
                    && practiceItem.mCourseBean.courseID.equalsIgnoreCase(courseID)) {
                return practiceItem;
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 203 is the request code that onClick passes when starting PracticeSelectActivity.
        // Results for other codes, or without RESULT_OK, are ignored.
        if ((requestCode == 203) && (resultCode == RESULT_OK)) {
            try {
                String courseID = data.getStringExtra("COURSE_SPINNER");
                // The question count defaults to 20 when the result carries none.
                int randomNumber = data.getIntExtra("NUMBER_SPINNER", 20);
                if (!TextUtils.isEmpty(courseID)) {

                    CourseBean mCourseBean = null;
                    // When no header matches, item is null and reading its course throws. The
                    // catch below logs this, so no exam starts.
                    PracticeItem item = findCourseItem(courseID);
                    mCourseBean = item.mCourseBean;

                    if (mCourseBean != null) {
                        // Starts ExamActivity in mode 5 for the chosen course, with no practice
                        // and randomNumber as the count. It starts only if AppUtils reports that
                        // the intent can be started.
                        Intent intent = ExamActivity.newIntent(this, 5, mCourseBean, null, null, randomNumber);
                        if (AppUtils.canStartActivity(PracticeActivity.this, intent, false)) {
                            startActivity(intent);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_random_practice:
                // The selection screen opens only when at least one row has loaded. Otherwise the
                // str_no_practice text is shown as a toast.
                if (allRandomPracticeBeans.size() > 0) {
                    Intent intent = PracticeSelectActivity.newIntent(PracticeActivity.this);
                    if (AppUtils.canStartActivity(PracticeActivity.this, intent, false)) {
                        startActivityForResult(intent, 203);
                    }
                } else {
                    ToastUtil.getInstance().showText(PracticeActivity.this, getString(R.string.str_no_practice));
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice);
        initViews();

        // The adapter receives the static list as it stands now, which may still hold rows from an
        // earlier instance. The adapter copies it, and the fresh contents arrive through
        // updateEmptyState after loading.
        adapter = new PracticeAdapter(allRandomPracticeBeans, new OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Position indexes the adapter's own copy of the list. Header rows have no
                // practice, so clicking them does nothing.
                if (position < 0 || position >= adapter.getItemCount()) return;
                PracticeItem item = adapter.items.get(position);
                if ((item != null) && (item.mPracticeBean != null)) {
                    CourseBean mCourseBean = item.mCourseBean;
                    PracticeBean practiceBean = item.mPracticeBean;
                    // A practice row opens ExamActivity in mode 0 with its course and practice
                    // bean, passing 200 as the last argument.
                    Intent intent = ExamActivity.newIntent(PracticeActivity.this, 0, mCourseBean, null, practiceBean, 200);
                    if (AppUtils.canStartActivity(PracticeActivity.this, intent, false)) {
                        startActivity(intent);
                    }
                }
            }
        });
        practiceList.setAdapter(adapter);

        // 初始化无练习状态 直接初始化为无练习状态
        existLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

        // 加载练习数据
        loadPracticeData();
    }

    /**
     * Holds one row's views from item_error_list. Each tap on the row is passed, with the tapped
     * view, to the listener the adapter supplies.
     */
    static class PracticeViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPosition;
        TextView tvPosition;
        TextView tvExamTitle;
        TextView tvErrorTotal;
        ImageView ivSee;
        View viewDivider;

        public PracticeViewHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);

            ivPosition = (ImageView) itemView.findViewById(R.id.iv_position);
            tvPosition = (TextView) itemView.findViewById(R.id.tv_position);
            tvExamTitle = (TextView) itemView.findViewById(R.id.tv_exam_title);
            tvErrorTotal = (TextView) itemView.findViewById(R.id.error_total);
            ivSee = (ImageView) itemView.findViewById(R.id.iv_see);
            viewDivider = itemView.findViewById(R.id.view_divider);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view, d());
                }
            });
        }
    }


    /**
     * Carries a row tap back to the activity. onCreate's listener uses position to index the
     * adapter's items.
     */
    interface OnItemClickListener {
        public void onClick(View view, int position);
    }

    /**
     * Draws course headers and practice rows with the same layout, switching views per kind of
     * row. It keeps a private copy of the items, filled in the constructor and in setItems.
     * Changes to the static list therefore reach the screen only through setItems followed by a
     * notify call.
     */
    private class PracticeAdapter extends RecyclerView.Adapter {

        private PracticeViewHolder holder;
        private List<PracticeItem> items;
        private OnItemClickListener listener;

        public PracticeAdapter(List<PracticeItem> items, OnItemClickListener listener) {
            this.items = new ArrayList<>();
            this.items.addAll(items);
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Returns the 1-based number of item among practice rows only, skipping headers, counting
         * across all courses and comparing by reference. It returns -1 if item is absent. Example:
         * in [header A, A1, A2, header B, B1], B1 gets 3, not 1.
         */
        public int indexOfItem(PracticeItem item) {
            int index = 0;
            for (PracticeItem practiceItem : items) {
                if (practiceItem.mPracticeBean == null) {
                    continue;
                }
                index++;
                if (practiceItem == item) {
                    return index;
                }
            }
            return -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(PracticeActivity.this).inflate(R.layout.item_error_list, parent, false);
            holder = new PracticeViewHolder(v, listener);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            this.holder = (PracticeViewHolder) holder;

            try {
                PracticeItem item = items.get(position);
                // A null practice marks a course header. The header shows the position icon
                // instead of a number, hides the view icon and blanks the count.
                if (item.mPracticeBean == null) {
                    this.holder.tvPosition.setVisibility(View.INVISIBLE);
                    this.holder.ivPosition.setVisibility(View.VISIBLE);
                    this.holder.tvErrorTotal.setVisibility(View.VISIBLE);
                    this.holder.tvErrorTotal.setText("");
                    this.holder.ivSee.setVisibility(View.INVISIBLE);
                } else {
                    this.holder.tvPosition.setVisibility(View.VISIBLE);
                    this.holder.ivPosition.setVisibility(View.INVISIBLE);
                    this.holder.tvErrorTotal.setVisibility(View.VISIBLE);
                    this.holder.ivSee.setVisibility(View.VISIBLE);
                    // A result of -1 leaves the number blank.
                    int index = indexOfItem(item);
                    if (index > 0) {
                        this.holder.tvPosition.setText("" + index);
                    } else {
                        this.holder.tvPosition.setText("");
                    }
                    // The count text is getQuestionCount followed by 题.
                    this.holder.tvErrorTotal.setText(item.getQuestionCount() + "题");
                }
                // For both kinds of row, the title is set only when getTitle is non-empty.
                if (!TextUtils.isEmpty(item.getTitle())) {
                    this.holder.tvExamTitle.setText(item.getTitle());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Replaces the contents of the adapter's own list instead of keeping the given reference.
         * Callers must call notifyDataSetChanged afterwards, as updateEmptyState does.
         */
        public void setItems(List<PracticeItem> items) {
            this.items.clear();
            this.items.addAll(items);
        }
    }
}
