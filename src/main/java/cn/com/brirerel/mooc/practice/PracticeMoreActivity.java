/*
 * Shows the courses that have practices in two tabs, joined and not joined, and lets the user open
 * a practice, a course's details, a random practice, the wrong-question list or the collection.
 * Both lists load page by page from MoocApi. Every callback of a load posts a message to
 * MainHandler, which redraws that tab's adapter from the accumulated course lists on the main
 * thread and starts a CourseDownloadService request for each practice that has no locally stored
 * cards. Joined loads also fill the static records list that random practice reads. The wrong and
 * collected counts are read again in onResume and on every UpdateEvent.
 */
package cn.com.brirerel.mooc.practice;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.EndlessScrollListener;
import cn.com.brirerel.mooc.adapter.MultiTypeAdapter;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.event.UpdateEvent;
import cn.com.brirerel.mooc.exam.ExamActivity;
import cn.com.brirerel.mooc.exam.MyCollectionActivity;
import cn.com.brirerel.mooc.exam.MyErrorActivity;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseList;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.service.CourseDownloadService;
import cn.com.brirerel.mooc.sync.SyncManager;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PracticeMoreActivity extends ThemeActivity implements View.OnClickListener {

    /**
     * Static nested handler that holds the activity only through a WeakReference, so a pending
     * message does not keep a finished activity in memory; once the activity is collected,
     * messages are dropped.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<PracticeMoreActivity> activityRef;

        private MainHandler(PracticeMoreActivity activity) {
            this.activityRef = new WeakReference<PracticeMoreActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final PracticeMoreActivity theActivity = activityRef.get();
            if (theActivity != null) {
                // Code 100 comes from the joined-course load callbacks and 101 from the not-joined
                // ones; any other code is ignored.
                if (msg.what == 100) {
                    theActivity.refreshJoined(); // 更新界面
                } else if (msg.what == 101) {
                    theActivity.refreshJoinNot(); // 更新界面
                }
            }
        }
    }
    
    /**
     * Set to this activity in onCreate before initViews runs; the adapters, scroll listeners and
     * click handlers all use it, so it is null until then.
     */
    private Context context;
    
    /**
     * Built with the no-argument Handler constructor during construction, so it uses the looper of
     * the thread that creates the activity, and refreshJoined and refreshJoinNot run on that
     * thread.
     */
    private MainHandler handler = new MainHandler(this);
    
    // 顶部区域
    private RelativeLayout globalPracticeLayout;
    private RelativeLayout collectLayout;
    private RelativeLayout errorLayout;
    private TextView errorNumberText;
    private TextView collectNumberText;
    
    // 分类区域
    private LinearLayout joinedCategoryLayout;
    private TextView joinedCategoryText;
    private View joinedCategoryLine;
    private LinearLayout joinNotCategoryLayout;
    private TextView joinNotCategoryText;
    private View joinNotCategoryLine;

    // 内容区域
    private LinearLayout emptyLayout;
    private LinearLayout existLayout;
    private RecyclerView joinedRecycler;
    private RecyclerView joinNotRecycler;
    private MultiTypeAdapter joinedAdapter, joinNotAdapter;
    /**
     * Each load's onSuccess passes the server's total to its listener, which uses that total when
     * deciding whether to request another page.
     */
    private EndlessScrollListener joinedScrollListener, joinNotScrollListener;
    
    /**
     * Shared by both adapters; the position is used as an index into the adapter of the tab that
     * is currently selected.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        // category is only ever assigned one of the three string literals, so comparing it with ==
        // against the same literals matches by identity; while the category is CATAGORY_EMPTY a
        // click does nothing.
        @Override
        public void onItemClick(View view, int pos) {
            // 根据当前分类处理点击的课程
            if (category == "CATAGORY_JOINED") {
                // 来自“已参加课程”列表，直接启动练习界面
                Payload item = joinedAdapter.getItems().get(pos);
                // Both item builders create only items with code 101, so this is the course row;
                // the practice cards for the course are read from ExamCardDao and opened in
                // ExamActivity with mode 6.
                if (item.code == 101) {
                    Course course = (Course) item.data;
                    List<QuestionResult> cards = ExamCardDao.getInstance("").getPracticeCardsByCourse(course);
                    Intent intent = ExamActivity.newQuestionIntent(context, 6, cards);
                    if (AppUtils.canStartActivity(context, intent, false)) {
                        AppUtils.startActivity(context, intent);
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                context.getString(R.string.str_cant_start_activity));
                    }
                }
            } else if (category == "CATAGORY_JOINNOT") {
                // 来自“未参加”列表，根据练习数判断启动练习或者课程详情界面
                Payload item = joinNotAdapter.getItems().get(pos);
                if (item.code == 101) {
                    Course course = (Course) item.data;
                    try {
                        // A not-joined course with at least one practice opens the practice
                        // directly; one with a null or empty practiceList opens
                        // CourseParticularsActivity with request value 104 instead.
                        if (course.practiceList != null && course.practiceList.size() > 0) {
                            // 有练习，启动练习界面
                            List<QuestionResult> cards = ExamCardDao.getInstance("").getPracticeCardsByCourse(course);
                            Intent intent = ExamActivity.newQuestionIntent(context, 6,
                                    cards);
                            if (AppUtils.canStartActivity(context, intent, false)) {
                                AppUtils.startActivity(context, intent);
                            } else {
                                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                        context.getString(R.string.str_cant_start_activity));
                            }
                        } else {
                            // 没有练习，进入课程详情界面
                            Intent intent = CourseParticularsActivity.createIntent(
                                    context, course, null, 104);
                            if (AppUtils.canStartActivity(context, intent, false)) {
                                AppUtils.startActivity(context, intent);
                            } else {
                                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                        context.getString(R.string.str_cant_start_activity));
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while building or starting these intents is only printed, so
                        // the click then has no visible effect.
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    // 当前选中类型
    private String category = "CATAGORY_EMPTY";

    // “已参加课程”列表
    private List<Course> joinedCourses = new ArrayList<>();
    // “未参加课程”列表
    private List<Course> joinNotCourses = new ArrayList<>();


    /**
     * Static, so it is shared by every instance and outlives this activity; random practice and
     * findCourseHeader read it, and it is filled only from joined-course loads.
     */
    public static List<PracticeItem> records = new ArrayList<>();

    public static Intent createIntent(Context context) {
        return new Intent(context, PracticeMoreActivity.class);
    }

    /**
     * Looks up a course in the static records by courseId, ignoring case, and adds a new record
     * when none matches. It returns the stored courseInfo when found and null when a record was
     * just added. A null courseId throws inside the loop, which the catch only prints.
     */
    private Course findOrAddRecord(Course course) {
        // 在已有列表中查找课程
        Course result = null;
        try {
            for (PracticeItem _record : records) {
                if (_record.courseInfo.courseId.equalsIgnoreCase(course.courseId)) {
                    result = _record.courseInfo;
                    break;
                }
            }

            // 如果没有查到，那么新增一条记录
            if (result == null) {
                // New records start with no exercise, which is the state findCourseHeader looks
                // for.
                PracticeItem item = new PracticeItem();
                item.courseInfo = course;
                item.exerciseInfo = null;
                item.title = null;
                records.add(item);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Requests one page of not-joined courses for the current user token; current and pageSize are
     * passed straight to MoocApi.getCoursesHasPractice.
     */
    private void loadJoinNotCourses(int current, int pageSize) {
        final String userId = AppUtils.getUserToken();
        MoocApi.getCoursesHasPractice(HJApplication.getAppContext(), userId, current, pageSize,new ResultCallback() {

            @Override
            public void onStart() {
                // Shows the str_net_exception text as the request starts; the try keeps a failure
                // to build the toast from breaking the request.
                try {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            context.getResources().getString(R.string.str_net_exception));
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int progress) {
                // Progress, error, response and success all post message 101. The not-joined tab
                // is therefore redrawn from whatever courses have been collected so far, even
                // after a failure.
                handler.obtainMessage(101).sendToTarget();
            }

            @Override
            public void onError(Exception arg0) {
                handler.obtainMessage(101).sendToTarget();
            }

            @Override
            public void onResponse(Object arg0) {
                handler.obtainMessage(101).sendToTarget();
            }

            @Override
            public void onSuccess(Object arg0) {
                CourseList data = (CourseList) arg0;
                List<Course> courses = data.courses;
                // The total is stored before the null check, so the scroll listener is updated
                // even when this page contains no courses.
                joinNotScrollListener.setTotalItemCount(data.total);
                if(courses != null && courses.size() > 0) {
                    for (Course course : courses) {
                        // Courses are deduplicated by courseId, ignoring case. For example, if
                        // "A1" is already held and the page returns "a1" and "B2", only "B2" is
                        // appended. This keeps an overlapping page from duplicating rows.
                        if(!containsCourse(joinNotCourses, course)) {
                            joinNotCourses.add(course);
                        }
                    }
                }
                handler.obtainMessage(101).sendToTarget();
            }
        });
    }

    /**
     * Starts CourseDownloadService for one practice of one course. The service receives the
     * PracticeBean, the Course and islast in the extras, and the "type" extra is set to the fixed
     * "practive_bean" value. It is static, so other screens can call it with their own Context.
     */
    public static void startDownloadService(Context mContext, String type, PracticeBean practiceBean, Course entity , boolean islast) {
        Intent intent = new Intent(mContext, CourseDownloadService.class);
        intent.putExtra("type", "practive_bean"); // 类型
        intent.putExtra("practive_bean", practiceBean); // 练习信息
        intent.putExtra("course_bean", entity); // 课程信息
        intent.putExtra("islast", islast); // 是否为最后一个
        mContext.startService(intent);
    }

    /**
     * Linear scan comparing courseIds, ignoring case; it returns true on the first match and false
     * for an empty list.
     */
    private boolean containsCourse(List<Course> courses, Course targetCourse) {
        boolean result = false;
        for(Course course : courses) {
            if(course.courseId.equalsIgnoreCase(targetCourse.courseId)) {
                result = true;
                break;
            }
        }
        return result;
    }


    /**
     * Requests one page of joined courses that have practices; the callbacks mirror
     * loadJoinNotCourses but post message 100.
     */
    private void loadJoinedCourses(final int index, final int pageSize) {
        String userId = AppUtils.getUserToken();
        MoocApi.getBuyedCoursesHasPractice(HJApplication.getAppContext(), userId, index, pageSize,
                new ResultCallback() {

                    @Override
                    public void onStart() {
                        try {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    context.getResources().getString(R.string.str_net_exception));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                        handler.obtainMessage(100).sendToTarget();
                    }

                    @Override
                    public void onError(Exception arg0) {
                        handler.obtainMessage(100).sendToTarget();
                    }

                    @Override
                    public void onResponse(Object arg0) {
                        handler.obtainMessage(100).sendToTarget();
                    }

                    @Override
                    public void onSuccess(Object arg0) {
                        CourseList data = (CourseList) arg0;
                        List<Course> courses = data.courses;
                        joinedScrollListener.setTotalItemCount(data.total);
                        // Only a course not yet in joinedCourses reaches findOrAddRecord, and
                        // findOrAddRecord checks records again, so records never gains a second
                        // entry for the same courseId.
                        for(Course course : courses) {
                            if(!containsCourse(joinedCourses, course)) {
                                joinedCourses.add(course);
                                findOrAddRecord(course);
                            }
                        }
                        handler.obtainMessage(100).sendToTarget();
                    }
                });
    }

    /**
     * Applies one of the three category constants, case-insensitively. Any other value changes
     * neither the views nor category. The empty state only swaps the two content layouts and
     * leaves the tab styling as it was.
     */
    private void switchCategory(String type) {
        if(type.equalsIgnoreCase("CATAGORY_EMPTY")) {
            existLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            category = "CATAGORY_EMPTY";
        } else if(type.equalsIgnoreCase("CATAGORY_JOINED")) {
            category = "CATAGORY_JOINED";
            existLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            joinedCategoryText.setTextColor(getResources().getColor(R.color.colorGreyPractice));
            joinedCategoryLine.setBackgroundColor(getResources().getColor(R.color.colorGreyPractice));
            joinedCategoryLine.setVisibility(View.VISIBLE);
            joinNotCategoryText.setTextColor(getResources().getColor(R.color.colorGrey6));
            joinNotCategoryLine.setBackgroundColor(getResources().getColor(R.color.colorGrey6));
            // The unselected underline and list use INVISIBLE rather than GONE, so both keep their
            // layout space and the tab bar does not shift when switching.
            joinNotCategoryLine.setVisibility(View.INVISIBLE);
            joinedRecycler.setVisibility(View.VISIBLE);
            joinNotRecycler.setVisibility(View.INVISIBLE);
        } else if(type.equalsIgnoreCase("CATAGORY_JOINNOT")) {
            category = "CATAGORY_JOINNOT";
            existLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            joinedCategoryText.setTextColor(getResources().getColor(R.color.colorGrey6));
            joinedCategoryLine.setBackgroundColor(getResources().getColor(R.color.colorGrey6));
            joinedCategoryLine.setVisibility(View.INVISIBLE);
            joinNotCategoryText.setTextColor(getResources().getColor(R.color.colorGreyPractice));
            joinNotCategoryLine.setBackgroundColor(getResources().getColor(R.color.colorGreyPractice));
            joinNotCategoryLine.setVisibility(View.VISIBLE);
            joinedRecycler.setVisibility(View.INVISIBLE);
            joinNotRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the main thread for message 101. It rebuilds the not-joined adapter when any
     * not-joined courses are held, then queues downloads for that tab's practices.
     */
    private void refreshJoinNot() {
        if(joinNotCourses != null && joinNotCourses.size() > 0) {
            // The joined tab takes priority. The not-joined tab is selected here only while no
            // joined course has loaded, and a later refreshJoined switches back to joined.
            if(joinedCourses.size() <= 0) { // 如果已参加课程为空，则切换到“未参加”列表
                switchCategory("CATAGORY_JOINNOT");
            }
            List<Payload> joinedItems = buildJoinNotItems();
            joinNotAdapter.resetItems(joinedItems);
            joinNotAdapter.notifyDataSetChanged();

        }

        // Every practice of every held not-joined course is checked against the local card cache,
        // and a download is started for each one with no stored cards.
        if(joinNotCourses != null && joinNotCourses.size() > 0) {
            for(Course entity : joinNotCourses) {
                if (entity.practiceList != null && entity.practiceList.size() > 0) {
                    for (int i=0; i< entity.practiceList.size(); i++) {
                        PracticeBean practiceBean = entity.practiceList.get(i);
                        List<QuestionResult> resultList = ExamCardDao.getInstance("").getPracticeCardsByCourseAndPractice(entity, practiceBean);
                        if (resultList == null || resultList.size() <= 0) {
                            // Downloads for not-joined courses are always sent with islast false.
                            startDownloadService(context, "practive_bean", practiceBean, entity, false);
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs on the main thread for message 100. It selects the joined tab and rebuilds its adapter
     * whenever any joined course is held, then queues downloads for practices with no cached
     * cards.
     */
    private void refreshJoined() {
        if(joinedCourses != null && joinedCourses.size() > 0) {
            switchCategory("CATAGORY_JOINED");
            List<Payload> joinedItems = buildJoinedItems();
            joinedAdapter.resetItems(joinedItems);
            joinedAdapter.notifyDataSetChanged();
        }

        for(Course entity : joinedCourses) {
            if (entity.practiceList != null && entity.practiceList.size() > 0) {
                for (int i=0; i< entity.practiceList.size(); i++) {
                    PracticeBean practiceBean = entity.practiceList.get(i);
                    List<QuestionResult> resultList = ExamCardDao.getInstance("").getPracticeCardsByCourseAndPractice(entity, practiceBean);
                    if (resultList == null || resultList.size() <= 0) {
                        // islast is true only for the last practice in a course's list, and only
                        // if that one needs a download. For example, with three practices where
                        // only index 2 is missing, one request is sent with true; if only index 0
                        // is missing, one request is sent with false.
                        if (i == entity.practiceList.size() - 1) {
                            startDownloadService(context, "practive_bean", practiceBean, entity, true);

                        } else {
                            startDownloadService(context, "practive_bean", practiceBean, entity, false);
                        }
                    }
                }
            }
        }

        // Posted from the main thread, so this activity's own MAIN-mode subscriber, when
        // registered, runs immediately and refreshes the wrong and collected counts.
        EventBus.getDefault().post(new UpdateEvent(UpdateEvent.UpdateKind.UPDATE));
    }

    /**
     * Counts joined courses whose ifBuy equals "1", ignoring case; null or empty ifBuy is not
     * counted.
     */
    private int countJoinedCompleted() {
        int totalNum = 0;
        for(Course course : joinedCourses) {
            if (!TextUtils.isEmpty(course.ifBuy) && course.ifBuy.equalsIgnoreCase("1")) {
                // 已付费的课程
                totalNum++;
            }
        }
        return totalNum;
    }

    private List<Payload> buildJoinNotItems() {
        List<Payload> result = new ArrayList<>();

        // The tab label shows the size of the whole not-joined list, but rows are built only for
        // courses whose ifBuy is empty or "0". For example, 5 courses of which 2 have ifBuy "1"
        // give the label (5) and 3 rows. With no such course, the label is left unchanged and the
        // list is empty.
        if (countNotJoinedCourses() > 0) {
            joinNotCategoryText.setTextColor(getResources().getColor(R.color.colorGrey7));
            joinNotCategoryText.setText("未参加课程（"+joinNotCourses.size()+")");

            for(Course course: joinNotCourses) {
                if( TextUtils.isEmpty(course.ifBuy) || (!TextUtils.isEmpty(course.ifBuy) && course.ifBuy.equalsIgnoreCase("0"))) {
                    // 未购买或免费的课程
                    Payload item = new Payload();
                    item.code = 101;
                    item.data = course;
                    result.add(item);
                }
            }
        }

        return result;
    }

    private List<Payload> buildJoinedItems() {
        List<Payload> result = new ArrayList<>();

        // Rows are built for every joined course, but only if at least one has ifBuy "1". For
        // example, three joined courses all with ifBuy "0" give an empty list even though
        // refreshJoined has already selected the joined tab.
        if (countJoinedCompleted() > 0) {
            joinedCategoryText.setTextColor(getResources().getColor(R.color.colorBlueCyan));
            joinedCategoryText.setText("已参加课程（"+joinedCourses.size()+")");

            for(Course course: joinedCourses){
                Payload item = new Payload();
                item.code = 101;
                item.data = course;
                result.add(item);
            }
        }

        return result;
    }

    /**
     * Needs context to be set first. It creates both adapters and scroll listeners, which the load
     * callbacks use, so it must run before the first load starts.
     */
    private void initViews() {
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.rl_course_more_header);
        // blueColor and setViewBackgroundColor come from ThemeActivity.
        setViewBackgroundColor(toolbar, blueColor);

        TextView titleText = (TextView) findViewById(R.id.tv_toolbar_title);
        titleText.setText("课程练习");

        ImageView imgBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        imgBack.setImageResource(R.drawable.icon_return_selector);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView confirmText = (TextView) findViewById(R.id.tv_confirm);
        confirmText.setText(R.string.str_random_practice);
        confirmText.setVisibility(View.VISIBLE);
        // The toolbar confirm text starts random practice through onClick, the same path as the
        // random-practice card.
        confirmText.setOnClickListener(this);

        emptyLayout = (LinearLayout) findViewById(R.id.ll_practice_empty);
        existLayout = (LinearLayout) findViewById(R.id.ll_practice_exist);

        joinedRecycler = (RecyclerView) findViewById(R.id.rv_practice_more_list_joined);
        joinNotRecycler = (RecyclerView) findViewById(R.id.rv_practice_more_list_joinnot);

        // 已参加课程列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        joinedRecycler.setLayoutManager(layoutManager);
        joinedAdapter = new MultiTypeAdapter(context, null);
        joinedAdapter.setItemClickListener(itemClickListener);
        joinedRecycler.setAdapter(joinedAdapter);

        // When the listener asks for another page, its page and count arguments are passed as
        // loadJoinedCourses' index and page size arguments. notifyScrolledToEnd is left empty.
        joinedScrollListener = new EndlessScrollListener(layoutManager, context, joinedRecycler) {

            @Override
            public void loadPage(int page, int totalItemsCount) {
                loadJoinedCourses(page, totalItemsCount);
            }

            @Override
            public void notifyScrolledToEnd(boolean scrolledToEnd) {
            }
        };
        joinedRecycler.addOnScrollListener(joinedScrollListener);

        // 未参加课程列表
        layoutManager = new LinearLayoutManager(context);
        // Each RecyclerView gets its own LinearLayoutManager, because one layout manager can be
        // attached to only one RecyclerView.
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        joinNotRecycler.setLayoutManager(layoutManager);

        joinNotAdapter = new MultiTypeAdapter(context, null);
        joinNotAdapter.setItemClickListener(itemClickListener);
        joinNotRecycler.setAdapter(joinNotAdapter);

        joinNotScrollListener = new EndlessScrollListener(layoutManager, context, joinNotRecycler) {

            @Override
            public void loadPage(int page, int totalItemsCount) {
                loadJoinNotCourses(page, totalItemsCount);
            }

            @Override
            public void notifyScrolledToEnd(boolean scrolledToEnd) {
            }
        };
        joinNotRecycler.addOnScrollListener(joinNotScrollListener);
    }

    /**
     * Returns the first record for courseID, ignoring case, whose exerciseInfo is null, or null if
     * there is none. findOrAddRecord always creates records with null exerciseInfo, so every
     * course added from a joined load can be found here.
     */
    public PracticeItem findCourseHeader( String courseID) {
        for (PracticeItem record : records) {
            if (record.exerciseInfo == null && record.courseInfo.courseId.equalsIgnoreCase(courseID)) {
                return record;
            }
        }
        return null;
    }

    /**
     * Receives UpdateEvents only while registered between onResume and onPause; the event itself
     * is not read, so onResume also calls it with null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDownloadThread(UpdateEvent updateEvent) {
        Logger.error("示例平台_练习测试__", "练习下载完成后，强行刷新界面。");
        // MAIN thread mode already delivers on the UI thread, and runOnUiThread runs the block
        // immediately when called from that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int collectNumber = ExamCardDao.getInstance("").countCollected();
                int errorNumber = ExamCardDao.getInstance("").countWrong();
                errorNumberText.setText(""+errorNumber);
                collectNumberText.setText(""+collectNumber);
            }
        });
    }

    /**
     * Counts not-joined courses whose ifBuy is null, empty or "0"; the same test decides which
     * rows buildJoinNotItems creates.
     */
    public int countNotJoinedCourses() {
        int totalNum = 0;
        for(Course course : joinNotCourses) {
            if (TextUtils.isEmpty(course.ifBuy)) {
                // 免费的课程
                totalNum++;
            } else if (!TextUtils.isEmpty(course.ifBuy) && course.ifBuy.equalsIgnoreCase("0")){
                // 未购买的课程
                totalNum++;
            }
        }
        return totalNum;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 203 is the request code onClick uses to start PracticeSelectActivity, so only its OK
        // result is handled. A null data Intent throws and is only printed by the catch.
        if (requestCode == 203 && resultCode == RESULT_OK) {
            try {
                String courseId = data.getStringExtra("COURSE_SPINNER");
                // With no NUMBER_SPINNER extra, 20 questions are requested.
                int wantNumber = data.getIntExtra("NUMBER_SPINNER", 20);
                if (!TextUtils.isEmpty(courseId)) {
                    // If no record matches, findCourseHeader returns null and reading courseInfo
                    // throws. The catch below only logs it, so no failure toast is shown on that
                    // path.
                    Course course = findCourseHeader(courseId).courseInfo;
                    // A found record whose courseInfo is null falls through to the random-practice
                    // failure toast.
                    if (course != null) {
                        //直接启动练习
                        Intent intent = ExamActivity.newExamIntent(this, 5,
                                course, null, null, wantNumber);
                        if (AppUtils.canStartActivity(this, intent, false)) {
                            AppUtils.startActivity(context, intent);
                        } else {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    context.getString(R.string.str_cant_start_activity));
                        }
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                getString(R.string.str_boot_random_practice_failed));
                    }
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            getString(R.string.str_boot_random_practice_failed));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches clicks from the header cards, the tab headers and the toolbar confirm text; any
     * other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // records is static and only grows, so entries added by an earlier instance of this
            // screen also count toward the non-empty check that lets random practice start.
            case R.id.rl_globle_practice:
            case R.id.tv_confirm: {
                // 随机练习
                if( records .size() <= 0) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            getString(R.string.str_boot_random_practice_failed));
                } else {
                    Intent intent = PracticeSelectActivity.createIntent(this);
                    if (AppUtils.canStartActivity(this, intent, false)) {
                        startActivityForResult(intent, 203);
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                context.getString(R.string.str_cant_start_activity));
                    }
                }
            }
                break;
            case R.id.ll_practice_catagory_joined: {
                switchCategory("CATAGORY_JOINED");
            }
                break;
            case R.id.ll_practice_catagory_joinnot: {
                switchCategory("CATAGORY_JOINNOT");
            }
                break;
            // The wrong-question and collection screens are started directly, without the
            // canStartActivity check used elsewhere.
            case R.id.rl_global_error: {
                // 易错题
                Intent intent = MyErrorActivity.createIntent(context);
                AppUtils.startActivity(context, intent);
            }
                break;
            case R.id.rl_global_collect: {
                // 收藏夹
                Intent intent = MyCollectionActivity.createIntent(context);
                AppUtils.startActivity(context, intent);
            }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters here. context is set first, initViews creates the adapters and scroll
     * listeners, and the header and tab views are found before switchCategory and the loads,
     * because the load callbacks later restyle those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_more);

        context =  this;

        initViews();
        // Sync is cancelled before this screen starts its own loads.
        SyncManager.cancelSync();

        existLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

        // 顶部区域
        globalPracticeLayout = (RelativeLayout) findViewById(R.id.rl_globle_practice);
        globalPracticeLayout.setOnClickListener(this);
        collectLayout = (RelativeLayout) findViewById(R.id.rl_global_collect);
        collectLayout.setOnClickListener(this);
        errorLayout = (RelativeLayout) findViewById(R.id.rl_global_error);
        errorLayout.setOnClickListener(this);
        errorNumberText = (TextView) findViewById(R.id.tv_global_error_number);
        collectNumberText = (TextView) findViewById(R.id.tv_global_collect_number);
        // 分类区域
        joinedCategoryLayout = (LinearLayout) findViewById(R.id.ll_practice_catagory_joined);
        joinedCategoryText = (TextView) findViewById(R.id.tv_practice_catagory_joined);
        joinedCategoryLine = findViewById(R.id.view_practice_catagory_joined);
        joinedCategoryLayout.setOnClickListener(this);
        joinNotCategoryLayout = (LinearLayout) findViewById(R.id.ll_practice_catagory_joinnot);
        joinNotCategoryText = (TextView) findViewById(R.id.tv_practice_catagory_joinnot);
        joinNotCategoryLine = findViewById(R.id.view_practice_catagory_joinnot);
        joinNotCategoryLayout.setOnClickListener(this);
        // category starts as CATAGORY_EMPTY, so the empty layout shows until a load callback
        // selects a tab. Both lists then request their first page at index 0 with page size 10.
        switchCategory(category);

        // 已参加课程
        loadJoinedCourses(0, 10);
        // 未参加课程
        loadJoinNotCourses(0, 10);
    }

    /**
     * itemClickListener is cleared after the parent's onDestroy. If the application provides a
     * RefWatcher, LeakCanary watches this instance for being retained after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        itemClickListener = null;
        RefWatcher refWatcher = HJApplication.getRefWatcher(context);
        if(refWatcher != null) {
            refWatcher.watch(this);
        }
    }

    /**
     * Events are received only between onResume and onPause; onResume reads the counts again.
     */
    @Override
    protected void onPause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs on every return to this screen, so the check keeps EventBus from
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Answers given in a practice opened from here change the counts.
        changeDownloadThread(null);
    }
}
