/*
 * Shows the detail of one study plan. The activity reads a plan id and title from its launch
 * intent and fetches the plan from MoocApi on every resume. The callbacks post to UiHandler, where
 * message 100 renders the plan and 101 hides the resume panel. showStudyPlan builds a two-page,
 * non-swiping pager from the plan's tip, fills the course list, and labels the resume panel from
 * the local database's last-studied record. Tapping that panel, or its continue text, opens the
 * course details screen. EventBus is registered only between onResume and onPause, and an
 * UpdateEvent triggers a reload.
 */
package cn.com.brirerel.mooc.studyplan;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.HomeListAdapter;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.event.UpdateEvent;
import cn.com.brirerel.mooc.event.UpdateRequest;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main_update.DividerItemDecoration;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseData;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.studyplan.fragment.StudyPlanLeftFragment;
import cn.com.brirerel.mooc.studyplan.fragment.StudyPlanRightFragment;
import cn.com.brirerel.mooc.studyplan.adapter.PlanPagerAdapter;
import cn.com.brirerel.mooc.studyplan.view.NoScrollViewPager;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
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

/**
 * Description: 学习计划详情页，不是学习计划列表
 */
public class StudyPlanActivity extends FragmentActivity {
    /**
     * Views bound in onCreate before initViews runs; titleView, emptyView and plantImage are
     * written by initViews and showStudyPlan.
     */
    TextView titleView;
    ImageView plantImage;
    RadioButton studyRadio;
    RadioButton completeRadio;
    View studyView;
    View completeView;
    TextView emptyView;

    /**
     * Turns network callbacks into UI work. It is created in onCreate, before the first
     * loadStudyPlan call in onResume, so the callbacks always find it set.
     */
    private UiHandler mHandler;
    private NoScrollViewPager viewPager;
    private RecyclerView recyclerView;
    private TextView dynamicView;
    private RelativeLayout studyLayout;
    private FrameLayout dynamicLayout;
    private LinearLayout joinLayout;
    private TextView timeView;
    private TextView explainView;
    private TextView continueView;


    /**
     * Last plan returned by the server, replaced on each successful load. It is null until the
     * first success and is read by showStudyPlan, findCourse and the resume click handler.
     */
    private CourseData courseData;
    /**
     * Always this activity, assigned first thing in onCreate so the helpers below can use it.
     */
    private Context context;
    private String studyPlanId;
    private String studyPlanTitle;
    private HomeListAdapter mListAdapter;
    /**
     * Element [1] of the last-studied record, the id later passed to getMaterialById; set by
     * showStudyPlan.
     */
    private String currentCourseId;
    /**
     * Pager pages, cleared and rebuilt on every showStudyPlan so repeated loads don't add pages;
     * index 0 is the left plan fragment, index 1 the introduction.
     */
    List<Fragment> listSubFragment = new ArrayList<>();


    /**
     * Looks up the platform dimension named status_bar_height by name and returns it in pixels. It
     * is used only to size the colored strip on API 19-20.
     */
    private static int getStatusBarHeight(Context context) {
        int statusBarHeightId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(statusBarHeightId);
    }

    /**
     * The extra keys must match the ones readIntentExtras reads back.
     */
    public static Intent newIntent(Context context, String planId, String planTitle) {
        Intent intent = new Intent(context,StudyPlanActivity.class);
        intent.putExtra("STUDYPLANID", planId);
        intent.putExtra("STUDYPLANTITLE", planTitle);
        return intent;
    }


    /**
     * 在返回的课程列表中按课程 ID 查找课程
     */
    private Course findCourse(String courseId) {
        // Compares ids ignoring case and returns the first match; an empty id or no match gives
        // null. courseData must be non-null here, which the resume click handler checks before
        // calling.
        if (!TextUtils.isEmpty(courseId)) {
            for (Course course : courseData.courses) {
                if (courseId.equalsIgnoreCase(course.courseId)) {
                    return course;
                }
            }
        }
        return null;
    }

    private void setupWindow() {
        Window window = getWindow();
        int color = getResources().getColor(android.R.color.holo_blue_light);
        // API 21 and up colors the status and navigation bars directly. It then makes the first
        // content child fit system windows so layout is not drawn under the bars.
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            window.setNavigationBarColor(color);
            final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (null != parentView) {
                parentView.setFitsSystemWindows(true);
            }
        } else if (Build.VERSION.SDK_INT >= 19){
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup parentView = (ViewGroup) findViewById(android.R.id.content);
            View firstView = parentView.getChildAt(0);
            if (null != firstView) {
                firstView.setFitsSystemWindows(true);
            }
            View view = new View(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
            view.setLayoutParams(params);
            view.setBackgroundColor(color);
            parentView.addView(view);
        }
    }


    private void readIntentExtras() {
        studyPlanId = getIntent().getStringExtra("STUDYPLANID");
        studyPlanTitle = getIntent().getStringExtra("STUDYPLANTITLE");
    }

    /**
     * Requests the plan by id. The callbacks only post messages to mHandler, so all view changes
     * run in its handleMessage rather than in the callback.
     */
    private void loadStudyPlan() {
        MoocApi.getStudyPlanLogById(this, studyPlanId, new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int progress) {
                // Progress and error both post 101, which hides the resume panel until a success
                // redraws it.
                Message message= mHandler.obtainMessage(101);
                message.sendToTarget();
            }

            @Override
            public void onError(Exception e) {
                Message message=mHandler.obtainMessage(101);
                message.sendToTarget();
            }

            @Override
            public void onSuccess(Object o) {
                // Stored before posting 100, so that showStudyPlan reads the new data.
                courseData = ((CourseData) o);
                Message message=mHandler.obtainMessage(100);
                message.sendToTarget();
            }

            @Override
            public void onResponse(Object response) {

            }

        });
    }

    private void hideStudyLayout() {
        studyLayout.setVisibility(View.GONE);
    }

    /**
     * 展现学习计划（含统计信息）与课程列表
     */
    private void showStudyPlan() {
        // The panel is shown first; the branch for an empty course list further down hides it
        // again.
        studyLayout.setVisibility(View.VISIBLE);
        // Any exception while filling the views is printed and swallowed, so views set before the
        // throw keep their new state.
        try {
            if (courseData != null && courseData.tip != null && !TextUtils.isEmpty(courseData.tip.picture)) {
                ImageLoader.getInstance().displayImage(context, plantImage, courseData.tip.picture);
            } else {

                // Falls back to a drawable-scheme uri when the tip has no picture.
                ImageLoader.getInstance().displayImage(context, plantImage, "drawable://2130838160");
            }
            // The dynamic banner is shown only when the tip carries non-empty text.
            if (courseData != null && (courseData.tip != null) && !TextUtils.isEmpty(courseData.tip.dynamicCondition)) {
                dynamicLayout.setVisibility(View.VISIBLE);
                dynamicView.setText(courseData.tip.dynamicCondition);
            } else {
                dynamicLayout.setVisibility(View.GONE);
            }
            listSubFragment.clear();
            if (courseData != null && courseData.tip != null) {
                listSubFragment.add(StudyPlanLeftFragment.newInstance(courseData, courseData.tip));
                listSubFragment.add(StudyPlanRightFragment.newInstance(courseData.tip.introduction));
                // Swiping is turned off, so the page changes only through selectPage.
                viewPager.setNoScroll(true);
                PlanPagerAdapter adapterPager =  new PlanPagerAdapter(getSupportFragmentManager(), listSubFragment);
                viewPager.setAdapter(adapterPager);
            } else {
                // Without a tip the pager is hidden, and any adapter set by an earlier load stays
                // in place.
                viewPager.setVisibility(View.INVISIBLE);
            }

            if (courseData.courses != null && courseData.courses.size() > 0 ) {
                // Gathers every course id of the plan, so the database can report which of them
                // was studied most recently.
                List<String> listCourseId = new ArrayList<>();
                for (int i = 0; i < courseData.courses.size(); i++) {
                    listCourseId.add(courseData.courses.get(i).courseId);
                }
                // The record's elements are used as [0] a course id, [1] an id for getMaterialById
                // and [2] a time for DateUtil.timeAgo.
                String[] recentInfos = CourseDbUtils.getLastStudiedCourse(HJApplication.getAppContext(), listCourseId);
                if (recentInfos != null && recentInfos.length > 0) {
                    currentCourseId = recentInfos[1];
                    // The label reads as the relative time followed by 学习至：, with the material
                    // name shown beside it in explainView.
                    timeView.setText(DateUtil.timeAgo(recentInfos[2]) + " 学习至：");
                    if (!TextUtils.isEmpty(currentCourseId)) {
                        Material material = CourseDbUtils.getMaterialById(HJApplication.getAppContext(), currentCourseId);
                        if (material != null && !TextUtils.isEmpty(material.name)) {
                            explainView.setText(material.name);
                        }
                    }
                } else {
                    // With no record, the time label is hidden but keeps its space, and the
                    // explain text says that nothing has been studied.
                    timeView.setVisibility(View.INVISIBLE);
                    explainView.setText(R.string.str_no_study_course);
                }

            }

            if (courseData.courses != null && courseData.courses.size() > 0) {
                List<Payload> payloads = new ArrayList<>();

                for (Course course : courseData.courses) {
                    // Every course is marked required and wrapped as a payload of code 6, the code
                    // the item click listener treats as a course.
                    course.courseRequired = true;
                    Payload payload = new Payload();
                    payload.code = 6;
                    payload.data = course;
                    payloads.add(payload);
                }
                mListAdapter.refreshItems(payloads);
                // The refresh notice is posted to the main looper, so it runs after the current
                // message has been handled.
                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mListAdapter.notifyDataSetChanged();
                    }
                });
                emptyView.setVisibility(View.GONE);
            } else {
                // With no courses the empty text shows and the resume panel is hidden, even though
                // it was made visible above.
                emptyView.setVisibility(View.VISIBLE);
                studyLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs the views bound in onCreate. It creates mListAdapter, which must exist before the
     * first showStudyPlan because that method calls refreshItems on it.
     */
    private void initViews() {
        if (!TextUtils.isEmpty(studyPlanTitle)) {
            titleView.setText(studyPlanTitle);
        } else {
            // A missing or empty title in the intent falls back to the generic study plan string.
            titleView.setText(getResources().getString(R.string.str_study_plan));
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mListAdapter = new HomeListAdapter(context);
        mListAdapter.setEditMode(false);
        mListAdapter.setListener(itemClickListener);
        recyclerView.setAdapter(mListAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, 1));

        joinLayout = (LinearLayout) findViewById(R.id.ll_studyplan_join);
        // The join panel stays hidden, and its click listener does nothing.
        joinLayout.setVisibility(View.GONE);
        joinLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        backImage = (ImageView) findViewById(R.id.iv_back);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dynamicView = (TextView) findViewById(R.id.tv_study_dynamic);
        dynamicLayout = (FrameLayout) findViewById(R.id.fl_study_dynamic);

        studyLayout = (RelativeLayout) findViewById(R.id.rl_studyplan_study);
        // Resumes study. With a last-studied record, it opens course [0] at material [1], taking
        // the course from the database or else from the server list; with no record, it opens the
        // first course with no material. Each launch is checked with canStartActivity, and a toast
        // is shown when the check fails.
        studyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseData != null && courseData.courses != null
                        && (courseData.courses == null || courseData.courses.size() > 0)) {
                    List<String> courseIdList = AppUtils.collectCourseIds(courseData.courses);
                    //首先进去数据库找记录用原来的记录进行处理
                    String[] recentInfos = CourseDbUtils.getLastStudiedCourse(HJApplication.getAppContext(), courseIdList);
                    if (recentInfos != null && recentInfos.length > 0) {
                        String courseId = recentInfos[0];
                        // A record with an empty course id does nothing on click.
                        if (!TextUtils.isEmpty(courseId)) {
                            Course course = CourseDbUtils.getCourse(HJApplication.getAppContext(), courseId);
                            if (course != null) {
                                Material material = CourseDbUtils.getMaterialById(HJApplication.getAppContext(), recentInfos[1]);
                                Intent intent = CourseParticularsActivity.createIntent(context,course,material,102);
                                if (AppUtils.canStartActivity(context, intent, false)) {
                                    AppUtils.startActivity(context, intent);
                                } else {
                                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                                }

                            } else {
                                //没有从数据库找到课程记录，使用查询到courseId查找返回数据中的课程，然后根据recentInfos要打开的子课件
                                Course courseNet = findCourse(recentInfos[0]);
                                if (courseNet != null) {
                                    Material material = CourseDbUtils.getMaterialById(HJApplication.getAppContext(), recentInfos[1]);
                                    Intent intent = CourseParticularsActivity.createIntent(context,courseNet,material,102);
                                    if(AppUtils.canStartActivity(context, intent, false)) {
                                        AppUtils.startActivity(context, intent);
                                    } else {
                                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                                    }
                                }
                            }
                        }

                    } else {
                        // No study record yet, so the first course of the plan is opened with
                        // value 102 and a null material.
                        if (courseData != null && courseData.courses != null && courseData.courses.size() > 0) {
                            Course course = courseData.courses.get(0);
                            if (course != null) {
                                Intent intent = CourseParticularsActivity.createIntent(context,course,null,102);
                                if(AppUtils.canStartActivity(context, intent, false)) {
                                    AppUtils.startActivity(context, intent);
                                } else {
                                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                                }
                            }
                        }
                    }
                } else {
                    // Reached when no plan has loaded or the course list is empty.
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_no_course_study));
                }
            }
        });
        explainView = (TextView) findViewById(R.id.tv_studyplan_study_explain);
        timeView = (TextView) findViewById(R.id.tv_studyplan_study_time);
        continueView = (TextView) findViewById(R.id.tv_studyplan_study_continue);
        continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delegates to the panel's click handler, so both views share one launch path.
                studyLayout.performClick();
            }
        });

        // Hidden until showStudyPlan finds dynamic text; its click listener does nothing.
        dynamicLayout.setVisibility(View.GONE);
        dynamicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }


    /**
     * Switches the pager to page 0 (the plan fragment) or page 1 (the introduction). Swiping is
     * off, so a page change has to come through a call like this.
     */
    public void selectPage(int index) {
        viewPager.setCurrentItem(index);
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // position indexes the adapter's current items. Only code 6 rows open the course
            // details, with value 99 and no material; other codes are ignored.
            Payload payload = mListAdapter.getItems().get(position);
            if (payload.code == 6) {
                Course course = (Course)payload.data;
                Intent intent = CourseParticularsActivity.createIntent(context,course,null,99);
                if(AppUtils.canStartActivity(context, intent, false)) {
                    AppUtils.startActivity(context, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                }
            }
        }
    };

    /**
     * Runs on the main thread, and only while registered between onResume and onPause. Each
     * UpdateEvent reloads the plan from the server.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDownloadThread(UpdateEvent updateEvent){
        Logger.error("交通云教育_练习测试__","练习下载完成后，强行刷新界面。");
        loadStudyPlan();
    }

    private ImageView backImage;

    /**
     * setContentView must come before setupWindow, which reads the content frame's first child.
     * The views must be bound before initViews uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_study_plan);
        setupWindow();
        // Pushed here and removed again in onDestroy, so the stack holds the activity only while
        // it is alive.
        ActivityStack.getInstance().push(this);
        mHandler = new UiHandler(this);
        readIntentExtras();
        viewPager = (NoScrollViewPager)findViewById(R.id.viewpager_top);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        studyRadio = (RadioButton) findViewById(R.id.rb_study);
        completeRadio = (RadioButton) findViewById(R.id.rb_complete);
        completeView = findViewById(R.id.v_complete);
        studyView = findViewById(R.id.v_study);
        titleView = (TextView) findViewById(R.id.tv_title);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        plantImage = (ImageView) findViewById(R.id.iv_plant);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
        // The leak watcher may be null, in which case nothing is watched.
        RefWatcher refWatcher=HJApplication.getRefWatcher(context);
        if (refWatcher!=null){
            refWatcher.watch(this);
        }
    }

    @Override
    protected void onPause() {
        EventBus eventBus = EventBus.getDefault();
        // Unregisters before super.onPause so that no events arrive while the activity is paused.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on each resume, so coming back from a course screen refreshes the last-studied
        // panel.
        loadStudyPlan();
        EventBus eventBus = EventBus.getDefault();
        // The isRegistered check keeps a repeated resume from registering twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNotificationThread(UpdateRequest updateRequest) {
        if (updateRequest.action == UpdateRequest.UpdateAction.UPDATE) {
        }
    }



    /**
     * Holds the activity through a weak reference, so queued messages don't keep a destroyed
     * activity alive. Messages that arrive after it has been collected are dropped. 100 shows the
     * plan, 101 hides the resume panel, and other codes are ignored.
     */
    public static class UiHandler extends Handler{
        WeakReference<StudyPlanActivity> activityRef;

        public UiHandler(StudyPlanActivity activity) {
            activityRef=new WeakReference<StudyPlanActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            StudyPlanActivity homeActivity=activityRef.get();
            if (homeActivity!=null){

                if(msg.what==100){
                    homeActivity.showStudyPlan();
                }
                else if(msg.what==101){
                    homeActivity.hideStudyLayout();
                }
            }
        }
    }
}
