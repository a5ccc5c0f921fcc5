/*
 * Shows a list of practices grouped under course header rows, plus a random-practice entry.
 * onCreate builds the views and an adapter over a copy of the static practices list, shows the
 * empty layout, then calls loadPractices. The background task resolves stored materials to
 * practices and courses, and onPostExecute rebuilds the grouped list through registerCourse and
 * addPracticeEntry before messaging the handler. The handler then calls showPractices, which
 * switches layouts and refreshes the adapter. Tapping a practice row opens ExamActivity for that
 * practice; the random-practice row opens PracticeSelectActivity for request 203, and
 * onActivityResult turns the chosen course and question count into an exam.
 */
package cn.com.brirerel.mooc.deprected_package;

import android.content.Context;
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

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam.ExamActivity;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.practice.PracticeItem;
import cn.com.brirerel.mooc.practice.PracticeSelectActivity;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.JsonParser;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 练习记录界面
 */
@Deprecated
public class PracticeActivity extends ThemeActivity implements View.OnClickListener {
    /**
     * Receives the adapter position of a tapped row. Positions are looked up in the adapter's
     * own copy of the list.
     */
    interface OnPracticeItemClickListener {
        void onClick(View view, int position);
    }

    /**
     * Assigned in onCreate after initViews and used by the click handlers to start activities and
     * read strings.
     */
    private Context context;
    private LinearLayout emptyLayout, existLayout;
    private RecyclerView practiceListView;
    private RelativeLayout randomPracticeLayout;
    /**
     * Created in onCreate; it keeps its own list, so changes to the static practices list show
     * only after updateData and a notify.
     */
    private ErrorListAdapter adapter;
    /**
     * Shared by every instance and rebuilt on the main thread by loadPractices once its background
     * load finishes. Entries with a
     * null exerciseInfo are course headers, and each course's practice entries follow its header.
     */
    public static List<PracticeItem> practices = new ArrayList<PracticeItem>();

    @Deprecated
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100) {
                showPractices();
            }
        }
    };

    /**
     * Scans every item, header or entry, for a case-insensitive courseId match and returns the
     * first match's Course so the caller can reuse that instance. With no match it appends a
     * header row (null exerciseInfo) and returns null. An exception is printed and null is
     * returned.
     */
    private Course registerCourse(Course courseInfo) {
        Course oldCourse = null;
        try {
            for (PracticeItem item : practices) {
                // Headers are appended before their course's entries, so while onPostExecute
                // builds the list the first match is the course's header.
                if (item.courseInfo.courseId.equalsIgnoreCase(courseInfo.courseId)) {
                    oldCourse = item.courseInfo;
                    return oldCourse;
                }
            }
            PracticeItem item = new PracticeItem();
            item.courseInfo = courseInfo;
            item.exerciseInfo = null;
            item.title = null;
            practices.add(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oldCourse;
    }

    /**
     * Inserts the item after the entries of the same course.
     *
     * @param item the entry to add
     * @return true if added, false if the practice is already listed or adding failed
     */
    private boolean addPracticeEntry(PracticeItem item) {
        // Stays true unless an exception is thrown during the check or the insert.
        boolean fixed = true;
        try {
            // Only pairs of entries with a non-null exerciseInfo are compared, so header rows
            // never count as duplicates; a match needs the same courseId and practiceId, both
            // compared without case.
            for (PracticeItem exist_item : practices) {
                if (exist_item.courseInfo.courseId.equalsIgnoreCase(item.courseInfo.courseId)) {
                    if (exist_item.exerciseInfo != null && item.exerciseInfo != null) {
                        if (exist_item.exerciseInfo.practiceId.equalsIgnoreCase(item.exerciseInfo.practiceId)) {
                            return false;
                        }
                    }
                }
            }

            // Before the course's run is reached, the position moves past each non-matching item;
            // inside the run it moves past each matching item; the first non-matching item after
            // the run stops the loop. Example: inserting A2 into [A header, A1, B header] gives 1,
            // then 2, then a break at B, so the result is [A header, A1, A2, B header]. With no
            // item of that course, the position ends at size() and the entry is appended.
            boolean inserted = false;
            int insert_position = 0;
            for (int i = 0; i < practices.size(); i++) {
                PracticeItem eItem = practices.get(i);
                if (eItem.courseInfo.courseId.equalsIgnoreCase(item.courseInfo.courseId)) {
                    insert_position = i + 1;
                    inserted = true;
                } else {
                    if (inserted) {
                        break;
                    }
                    insert_position = i + 1;
                }
            }
            practices.add(insert_position, item);
        } catch (Exception e) {
            e.printStackTrace();
            fixed = false;
        }
        return fixed;
    }

    /**
     * Called through the handler on the main thread. A non-empty static list is copied into the
     * adapter and redrawn; an empty or null list only swaps to the empty layout and leaves the
     * adapter's data as it was.
     */
    private void showPractices() {
        if (practices != null && practices.size() > 0) {
            existLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            adapter.updateData(practices);
            adapter.notifyDataSetChanged();
        } else {
            existLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after setContentView because every view is looked up in that layout; the adapter is
     * attached later in onCreate.
     */
    private void initViews() {
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.rl_course_more_header);
        ThemeActivity.setViewBackgroundColor(titleLayout, ThemeActivity.blueColor);

        TextView headerTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        headerTitle.setText("我的练习");

        ImageView back = (ImageView) findViewById(R.id.iv_toolbar_back);
        back.setImageResource(R.drawable.icon_return_selector);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        randomPracticeLayout = (RelativeLayout) findViewById(R.id.rl_random_practice);
        randomPracticeLayout.setOnClickListener(this);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_practice_empty);
        existLayout = (LinearLayout) findViewById(R.id.ll_practice_exist);
        practiceListView = (RecyclerView) findViewById(R.id.rv_practice_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        practiceListView.setLayoutManager(linearLayoutManager);
    }

    /**
     * The data is loaded in the background, and the static list is cleared and refilled on the
     * main thread afterwards. The adapter keeps its own copy,
     * so the screen only changes when updateData runs after the load.
     */
    private void loadPractices() {
        // A raw AsyncTask: doInBackground returns a List of PracticeItem as an Object, and
        // onPostExecute casts it back.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                List<PracticeItem> loaded = new ArrayList<PracticeItem>();
                // Any exception in the loop below is caught by the outer try, and the items
                // gathered up to that point are still returned.
                List<Material> materials = CourseDbUtils.getAllMaterials(PracticeActivity.this);
                try {
                    String knowledge_point;
                    PracticeBean practiceInfo;
                    Course courseInfo;
                    for (Material material : materials) {
                        // Only the first ';'-separated segment is used. For example, "k1;k2" gives
                        // "k1", while "" or ";k2" give an empty first segment, so the material is
                        // skipped.
                        String[] knowledge_point_array = material.knowledgePointId.split(";");
                        if (knowledge_point_array != null && knowledge_point_array.length > 0) {
                            knowledge_point = knowledge_point_array[0];
                        } else {
                            knowledge_point = "";
                        }
                        if (TextUtils.isEmpty(knowledge_point)) {
                            continue;
                        }
                        // A material with no practice for its knowledge point, or whose practice's
                        // course is missing, is skipped.
                        practiceInfo = CourseDbUtils.getPracticeByKnowledgePoint(PracticeActivity.this, knowledge_point);
                        if (practiceInfo == null) {
                            continue;
                        }
                        courseInfo = CourseDbUtils.getCourse(PracticeActivity.this, practiceInfo.courseId);
                        if (courseInfo == null) {
                            continue;
                        }
                        // A failure to load questions skips only this material and leaves the rest
                        // of the loop running.
                        try {
                            JsonParser.loadPracticeQuestions(null, courseInfo, practiceInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        PracticeItem item = new PracticeItem();
                        item.courseInfo = courseInfo;
                        item.exerciseInfo = practiceInfo;
                        loaded.add(item);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return loaded;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Runs on the main thread. Clearing first means repeated loads rebuild the static
                // list instead of adding to it. For each item, registerCourse adds the course
                // header the first time a course appears; otherwise the entry takes over the
                // existing Course object. addPracticeEntry then places the entry after that
                // course's rows and drops duplicates.
                practices.clear();
                for (PracticeItem item : (List<PracticeItem>) o) {
                    Course exist_course = registerCourse(item.courseInfo);
                    if (exist_course != null) {
                        item.courseInfo = exist_course;
                    }
                    addPracticeEntry(item);
                }
                // Queues message 100, so showPractices runs on a later pass of the main loop,
                // after the list is fully rebuilt.
                handler.obtainMessage(100).sendToTarget();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice);
        initViews();
        context = this;
        // The adapter copies whatever the static list holds at this moment. That may be empty, or
        // it may be left over from an earlier load, because the list is shared across instances.
        adapter = new ErrorListAdapter(practices, new OnPracticeItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                // Positions come from getAdapterPosition, which can be RecyclerView.NO_POSITION
                // (-1), so they are checked against the adapter's own copy before indexing.
                if (position < 0 || position >= adapter.getItemCount()) return;
                PracticeItem item = adapter.practices.get(position);
                if (item == null) return;
                // Header rows have no exercise and ignore taps.
                if (item.exerciseInfo == null) {
                    return;
                }
                Course courseInfo = item.courseInfo;
                PracticeBean practice = item.exerciseInfo;
                Intent intent = ExamActivity.newExamIntent(PracticeActivity.this, 0, courseInfo, null, practice, 200);
                // The intent is started only if AppUtils reports it can be started; otherwise a
                // toast is shown.
                if (AppUtils.canStartActivity(PracticeActivity.this, intent, false)) {
                    AppUtils.startActivity(context, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                }
            }
        });
        practiceListView.setAdapter(adapter);
        // The screen starts in the empty state and only switches when showPractices finds a
        // non-empty list.
        existLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        loadPractices();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returns the first header row (null exerciseInfo) whose courseId matches without case, or
     * null if there is none. It searches the static list, not the adapter's copy.
     */
    public PracticeItem findCourseHeader(String courseId) {
        PracticeItem item, rtnItem = null;
        for (Iterator<PracticeItem> iterator = practices.iterator(); iterator.hasNext(); ) {
            item = iterator.next();
            if (item.exerciseInfo == null && item.courseInfo.courseId.equalsIgnoreCase(courseId)) {
                rtnItem = item;
                break;
            }
        }
        return rtnItem;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 203 is the request code onClick uses when it launches PracticeSelectActivity.
        if (requestCode == 203) {
            if (resultCode == RESULT_OK) {
                try {
                    String courseId = data.getStringExtra("COURSE_SPINNER");
                    // Falls back to 20 questions when the extra is absent. An empty course id does
                    // nothing, and any exception in this block is printed and the result dropped.
                    int questionNumbers = data.getIntExtra("NUMBER_SPINNER", 20);
                    if (!TextUtils.isEmpty(courseId)) {
                        PracticeItem item = findCourseHeader(courseId);
                        Course courseInfo = item.courseInfo;
                        if (courseInfo == null) return;
                        Intent examScheme = ExamActivity.newExamIntent(PracticeActivity.this, 5, courseInfo, null, null, questionNumbers);
                        if (AppUtils.canStartActivity(this, examScheme, false)) {
                            AppUtils.startActivity(this.context, examScheme);
                        } else {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each row's click passes getAdapterPosition at tap time, so the position reflects the
     * adapter's current data, not the position at bind time.
     */
    static class ErrorListViewHolder extends RecyclerView.ViewHolder {
        TextView positionText, titleText, errorCountText;
        ImageView positionImage, seeImage;
        View dividerView;

        public ErrorListViewHolder(View itemView, final OnPracticeItemClickListener listener) {
            super(itemView);
            positionImage = (ImageView) itemView.findViewById(R.id.iv_position);
            positionText = (TextView) itemView.findViewById(R.id.tv_position);
            titleText = (TextView) itemView.findViewById(R.id.tv_exam_title);
            errorCountText = (TextView) itemView.findViewById(R.id.error_total);
            seeImage = (ImageView) itemView.findViewById(R.id.iv_see);
            dividerView = itemView.findViewById(R.id.view_divider);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(v, getAdapterPosition());
                }
            });
        }
    }

    /**
     * Works on its own copy of the list, filled in the constructor and replaced by updateData;
     * callers must call notifyDataSetChanged themselves.
     */
    private class ErrorListAdapter extends RecyclerView.Adapter {
        private List<PracticeItem> practices;
        private OnPracticeItemClickListener listener;
        /**
         * Overwritten by every create and bind call, so it only refers to the most recently
         * handled row.
         */
        private ErrorListViewHolder holder;

        public ErrorListAdapter(List<PracticeItem> list, OnPracticeItemClickListener listener) {
            practices = new ArrayList<>();
            practices.addAll(list);
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return practices.size();
        }

        /**
         * Returns a 1-based number that counts only practice rows, skips headers and matches by
         * identity. For example, in [A header, A1, A2, B header, B1], B1 gets 3. It returns -1
         * when the item is not in the adapter's list.
         */
        public int getDisplayIndex(PracticeItem item) {
            int position = 0;
            int index = -1;
            for (PracticeItem temp : practices) {
                if (temp.exerciseInfo == null) continue;
                position = position + 1;
                if (temp == item) {
                    index = position;
                    break;
                }
            }
            return index;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(PracticeActivity.this).inflate(R.layout.item_error_list, parent, false);
            holder = new ErrorListViewHolder(itemView, listener);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            holder = (ErrorListViewHolder) viewHolder;
            try {
                PracticeItem item = practices.get(position);
                // A header row shows the image instead of a number, with blank count text and no
                // "see" icon.
                if (item.exerciseInfo == null) {
                    holder.positionText.setVisibility(View.INVISIBLE);
                    holder.positionImage.setVisibility(View.VISIBLE);
                    holder.errorCountText.setVisibility(View.VISIBLE);
                    holder.errorCountText.setText("");
                    holder.seeImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.positionText.setVisibility(View.VISIBLE);
                    holder.positionImage.setVisibility(View.INVISIBLE);
                    holder.errorCountText.setVisibility(View.VISIBLE);
                    int index = getDisplayIndex(item);
                    // A non-positive index means the item was not found, so the number is blanked.
                    if (index > 0) {
                        holder.positionText.setText(index + "");
                    } else {
                        holder.positionText.setText("");
                    }
                    // Shows the answer count followed by the suffix "题".
                    holder.errorCountText.setText(item.getAnswerCount() + "题");
                }

                // The title is set only when the display name is non-empty; otherwise the view's
                // current text is left as it is.
                if (!TextUtils.isEmpty(item.getDisplayName())) {
                    holder.titleText.setText(item.getDisplayName());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Replaces the adapter's copy with the given list; nothing is redrawn until
         * notifyDataSetChanged is called.
         */
        public void updateData(List<PracticeItem> list) {
            practices.clear();
            practices.addAll(list);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the random-practice row is handled. It is refused when the static list, which also
        // counts header rows, is empty.
        switch (v.getId()) {
            case R.id.rl_random_practice:
                if (practices.size() <= 0) {
                    ToastUtil.getInstance().showText(this, getString(R.string.str_boot_random_practice_failed));
                    return;
                }
                Intent intent = PracticeSelectActivity.createIntent(this);
                if (AppUtils.canStartActivity(this, intent, false)) {
                    // The result returns to onActivityResult under request code 203.
                    startActivityForResult(intent, 203);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                }
                break;
            default:
                break;
        }
    }
}
