/*
 * Hosts the app's main screen: four tab fragments in a non-swipeable pager, launch-link routing,
 * screen results and a double-press exit. initViews builds the pager in the order home, course,
 * question, me, and every getter, tab handler and page callback relies on indices 0 to 3 in that
 * order. onCreate runs initViews before handleIntent because link handling moves the pager. The
 * static instance and executor are shared across the app. The shake detector is started in
 * onResume and stopped in onPause. The back button exits the process only if it is pressed again
 * within two seconds.
 */
package cn.com.brirerel.mooc.main_update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.curriculum.CurriculumQuickCreateActivity;
import cn.com.brirerel.mooc.curriculum.QuickActivity;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.jpush.PushHelper;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.UserProfile;
import cn.com.brirerel.mooc.scheduler.TaskScheduler;
import cn.com.brirerel.mooc.service.CourseDownloadService;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.sync.SyncManager;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.view.CustomViewPager;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.sensor.ShakeDetector;

import com.analytics.agent.AnalyticsAgent;
import com.squareup.leakcanary.RefWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用户主页，包含首页、课程、题库和我的四个标签页
 */
public class HjMainActivity extends ThemeActivity {

    private static final String TAG = HjMainActivity.class.getSimpleName();
    /**
     * Set in onCreate and cleared in onDestroy and releaseAndFinish, so getInstance returns null
     * whenever no main screen is alive.
     */
    public static HjMainActivity instance;
    /**
     * A pool of five threads is created when the class loads; getThreadPool replaces it with a
     * three-thread pool only if this field has been set to null.
     */
    public static ExecutorService executor = Executors.newFixedThreadPool(5);
    private TabLayout tabLayout;
    private CustomViewPager viewPager;

    private FloatingActionButton fabAddCourse;

    private MainPagerAdapter pagerAdapter;

    private TabLayout.Tab tabHome;
    private TabLayout.Tab tabCourse;
    private TabLayout.Tab tabQuestion;
    private TabLayout.Tab tabMe;

    private ArrayList<Fragment> fragments;

    private ShakeDetector shakeDetector;

    private SensorManager sensorManager;

    /**
     * These fields point to the same objects as the fragments list; onNewIntent casts homeFragment
     * to MainFragment, and releaseAndFinish nulls all four.
     */
    Fragment homeFragment, courseFragment, questionFragment, meFragment;

    private Activity activity;

    File cacheFile = new File(Constants.APK_FILE_PATH);

    public static Intent newIntent(Context cxt) {
        return new Intent(cxt, HjMainActivity.class);
    }

    public static Intent createIntent(Context cxt) {
        return newIntent(cxt);
    }

    /**
     * Handed to MainPagerAdapter so fragments can switch tabs; each method catches and prints any
     * exception, so a call made while viewPager is still null logs the error instead of crashing.
     */
    private PageSwitchListener pagerCallback = new PageSwitchListener() {
        @Override
        public void openCourseSearch() {
            try {
                viewPager.setCurrentItem(1);
                // The search opens 200 ms after the switch to page 1 is requested, posted through
                // the pager's message queue so it runs on the UI thread.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getCourseFragment().openSearch();
                    }
                }, 200);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        @Override
        public void showPage(int index) {
            try{
                if (index == 3) {
                    viewPager.setCurrentItem(3);
                } else if (index == 2) {
                    viewPager.setCurrentItem(2);
                } else if (index == 1) {
                    viewPager.setCurrentItem(1);
                } else if (index == 0) {
                    viewPager.setCurrentItem(0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        @Override
        public void showCoursePage(String entry) {
            try {
                // Every entry value leads to the same course page, index 1.
                viewPager.setCurrentItem(1);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns null unless both the normal and pressed icons are non-null; callers then keep the
     * resource selector already set on the tab. A StateListDrawable uses the first state set that
     * matches, in the order added, so selected takes precedence over pressed. For example, a tab
     * that is enabled, selected and pressed matches the first entry and shows iconSelected. The
     * empty set added last is the catch-all.
     */
    private StateListDrawable createTabIconSelector(Context context, Drawable iconNormal, Drawable iconPressed, Drawable iconSelected) {
        StateListDrawable result = null;

        if(iconNormal != null && iconPressed != null) {
            result = new StateListDrawable();

            result.addState(new int[] {android.R.attr.state_enabled, android.R.attr.state_selected}, iconSelected);
            result.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled}, iconPressed);
            result.addState(new int[] {android.R.attr.state_selected}, iconSelected);
            result.addState(new int[] {android.R.attr.state_pressed}, iconPressed);
            result.addState(new int[] {android.R.attr.state_enabled}, iconNormal);
            result.addState(new int[]{}, iconNormal);
        }

        return result;
    }

    /**
     * method must be non-null because equals is called on it; handleIntent passes only non-empty
     * values. Of the branches here, only openMainType and openFriendCircle change the page, to
     * index 0 and index 2.
     */
    private void handleDeepLink(Uri uri, String method) {
        if (method.equals("openMainType")) {//开放首页接口
            try {
                viewPager.setCurrentItem(0);
            }catch (Exception e){
            }
        } else if (method.equals("openProduct")) {//开放商品接口
            try {
                String bookPlat = uri.getQueryParameter("bookPlat");
                String bookId = uri.getQueryParameter("bookId");//商品id
                String bookName = uri.getQueryParameter("bookName");//书籍名称
            }catch (Exception e){
                e.printStackTrace();
            }
        } else if (method.equals("openFriendCircle")) {//开放朋友圈接口
            try {
                viewPager.setCurrentItem(2);
            }catch (Exception e){
            }
        } else if (method.equals("openLiving")) {
            //直播类

        } else if (method.equals("openBookClass")) {//开放班级
            try {
                String classId = uri.getQueryParameter("classId");
                String className = uri.getQueryParameter("className");
                String hasSon = uri.getQueryParameter("hasSon");
            }catch (Exception e){
            }
        }
    }

    /**
     * A null or empty id does nothing. The local course database is checked first. If the course
     * is missing, it is fetched by id over the network, and the success callback repeats the same
     * detail-screen launch. Any exception raised while starting this lookup is caught and printed.
     */
    private void openCourse(String cid) {
        Logger.error("交通云教育_WAKE__", "openCourse(tid): " + cid);
        if (!TextUtils.isEmpty(cid)) {
            try {
                Course cb = CourseDbUtils.getCourse(activity, cid);
                Logger.error("交通云教育_WAKE__", "openCourse(tid) CourseBean cb: " + cb);
                if (cb != null) {
                    // Passes the found course with a null extra and the value 99 to the detail
                    // screen's intent factory.
                    Intent intent = CourseParticularsActivity.createIntent(activity, cb, null, 99);
                    // The intent is checked before it is started; if it cannot be started, a toast
                    // is shown instead.
                    if (AppUtils.canStartActivity(activity, intent, false)) {
                        AppUtils.startActivity(activity, intent);
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_cant_start_activity));
                    }
                } else {
                    Logger.error("交通云教育_WAKE__", "openCourse(tid)  HttpUtil.getCourseListById. ");
                    MoocApi.getCourseById(cid, new ResultCallback() {
                        @Override
                        public void onStart() {
                            try {
                                ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onProgress(int complete) {
                            Logger.error("交通云教育_WAKE__", "openCourse(tid) fail: " + complete);
                        }

                        @Override
                        public void onSuccess(Object result) {
                            // A null result takes the logging branch below; any non-null result is
                            // expected to be a Course for this cast to succeed.
                            Course cb = (Course) result;
                            Logger.error("交通云教育_WAKE__", "openCourse(tid)  CourseBean course: " + cb);
                            if (cb != null) {
                                Intent intent = CourseParticularsActivity.createIntent(activity, cb, null, 99);
                                if (AppUtils.canStartActivity(activity, intent, false)) {
                                    AppUtils.startActivity(activity, intent);
                                } else {
                                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_cant_start_activity));
                                }
                            } else {
                                Logger.error("交通云教育_WAKE__", "openCourse(tid) 没有找到课程.");
                            }
                        }

                        @Override
                        public void onError(Exception error) {
                            error.printStackTrace();
                            try {
                                ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(Object o) {

                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets one of two fixed flag values on the decor view; the tab listener is the only caller
     * shown, and it always passes true.
     */
    private void setFullScreen(boolean full) {
        // 系统UI可见性标志
        if(full) {
            getWindow().getDecorView().setSystemUiVisibility(4352);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(5380);
        }
    }

    /**
     * Creates a pool lazily only as a fallback for a nulled field; otherwise it returns the pool
     * created at class load.
     */
    public static ExecutorService getThreadPool(){
        if (executor == null) {
            executor = Executors.newFixedThreadPool(3);
        }
        return executor;
    }

    public static ExecutorService getExecutor() {
        return getThreadPool();
    }

    public static HjMainActivity getInstance() {
        return instance;
    }

    /**
     * A null intent logs and returns, and a null data URI means a normal launch. For a VIEW intent
     * with a URI, a non-empty method query parameter is routed to handleDeepLink and ends
     * processing. If that lookup throws, the exception is printed and flow falls through to the
     * lesson-list check, where the tid parameter is used as the course id.
     */
    private void handleIntent(){
        Intent i = getIntent();
        if(i == null) {
            Logger.error("交通云教育_WAKE__", "webHref :; intent == null.");
            return;
        }

        String action = i.getAction();
        Uri uri = i.getData();

        if(uri != null) {

            Logger.error("交通云教育_WAKE__", "wake from deep linking.");
            Logger.error("交通云教育_WAKE__", "scheme: " + uri.getScheme());
            Logger.error("交通云教育_WAKE__", "host: " + uri.getHost());
            Logger.error("交通云教育_WAKE__", "port: " + uri.getPort());
            Logger.error("交通云教育_WAKE__", "path: " + uri.getPath());
            Logger.error("交通云教育_WAKE__", "getLastPathSegment" + uri.getLastPathSegment());
            Logger.error("交通云教育_WAKE__", "queryString: " + uri.getQuery());
            Logger.error("交通云教育_WAKE__", "queryParameter: " + uri.getQueryParameter("tid"));
            Logger.error("交通云教育_WAKE__", "action; " + action);

            if(Intent.ACTION_VIEW.equals(action) && uri != null) {
                try{
                    String method = uri.getQueryParameter("method");
                    Logger.error("交通云教育_WAKE__", "method; " + method);
                    if(!TextUtils.isEmpty(method)){
                        handleDeepLink(uri, method);
                        return;
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.error("交通云教育_WAKE__", "queryParameter: " + uri.getQueryParameter("tid"));
                Logger.error("交通云教育_WAKE__", "uri.toString(): " + uri.toString());
                // Only URIs whose full string starts with this fixed lesson-list prefix open a
                // course; other VIEW links with no method parameter are logged and ignored.
                if(uri.toString().startsWith("http://lessons.example/talk/LessonList.jspx")) {
                    String cid = uri.getQueryParameter("tid");
                    openCourse(cid);
                }
            }
        } else {
            Logger.error("交通云教育_WAKE__", "wake from user.");
        }
    }

    /**
     * Returns null before initViews creates the adapter; the cast depends on position 3 holding a
     * UserFragment.
     */
    private UserFragment getMeFragment() {
        return pagerAdapter != null ? (UserFragment)pagerAdapter.getItem(3) : null;
    }

    private MainFragment getHomeFragment() {
        return pagerAdapter != null ? (MainFragment)pagerAdapter.getItem(0) : null;
    }

    /**
     * Runs once from onCreate. The list is kept if it already exists, so a second call would
     * append four more fragments.
     */
    private void initViews(){
        viewPager = (CustomViewPager) findViewById(R.id.viewPager);
        viewPager.setPagingEnabled(false);//true为可左右滑动切换界面，false为不可左右滑动切换界面

        if (fragments == null) fragments = new ArrayList<>();
        homeFragment = MainFragment.newInstance();
        courseFragment = CategoryFragment.newInstance();
        questionFragment = TikuFragment.newInstance();
        meFragment = UserFragment.newInstance();
        fragments.add(homeFragment);
        fragments.add(courseFragment);
        fragments.add(questionFragment);
        fragments.add(meFragment);
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), pagerCallback, fragments);
        viewPager.setAdapter(pagerAdapter);
        // An offscreen limit of 3 means each of the other three pages stays attached whichever tab
        // is current.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Tabs are created from the adapter here, so getTabAt(0..3) below returns real tabs only
        // after this call.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab e) {
                if (e.getPosition() == 0) {
                    setFullScreen(true);
                    viewPager.setCurrentItem(0, true);//false为不显示切换动画
                } else if (e.getPosition() == 1) {
                    setFullScreen(true);
                    viewPager.setCurrentItem(1, true);
                    CategoryFragment fragment = getCourseFragment();
                    if (fragment != null) {
                        CategoryFragment.needRefresh = true;
                        fragment.loadCourses();
                    }
                } else if (e.getPosition() == 2) {
                    setFullScreen(true);
                    viewPager.setCurrentItem(2, true);
                } else if (e.getPosition() == 3) {
                    setFullScreen(true);
                    viewPager.setCurrentItem(3, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab e) {
                // Leaving the question tab, index 2, makes its fragment set up the search bar
                // again.
                if (e.getPosition() == 2) {
                    TikuFragment tikuFragment = HjMainActivity.this.getQuestionFragment();
                    if (tikuFragment != null) {
                        tikuFragment.setupSearchBar();
                    }
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab e) {
                // Tapping the course tab again also forces a reload; reselecting any other tab
                // does nothing.
                if (e.getPosition() == 1) {
                    CategoryFragment fragment = getCourseFragment();
                    if (fragment != null) {
                        CategoryFragment.needRefresh = true;
                        fragment.loadCourses();
                    }
                }
            }
        });
        tabHome = tabLayout.getTabAt(0);
        tabCourse = tabLayout.getTabAt(1);
        tabQuestion = tabLayout.getTabAt(2);
        tabMe = tabLayout.getTabAt(3);

        // Resource selectors are the default icons. Each is replaced below only when
        // createTabIconSelector gets non-null theme icons.
        tabHome.setIcon(R.drawable.icon_home_selector);
        tabCourse.setIcon(R.drawable.icon_course_selector);
        tabQuestion.setIcon(R.drawable.icon_questionbank_selector);
        tabMe.setIcon(R.drawable.icon_me_selector);

        StateListDrawable iconHome = createTabIconSelector(this, courseIcon, coursePressIcon, coursePressIcon);
        if(iconHome != null) {
            tabHome.setIcon(iconHome);
        }
        StateListDrawable iconCourse = createTabIconSelector(this, findIcon, findPressIcon, findPressIcon);
        if(iconCourse != null) {
            tabCourse.setIcon(iconCourse);
        }

        StateListDrawable iconQuestion = createTabIconSelector(this, findIcon, findPressIcon, findPressIcon);
        if(iconQuestion != null) {
            tabQuestion.setIcon(iconQuestion);
        }

        StateListDrawable iconMe = createTabIconSelector(this, meIcon, mePressIcon, mePressIcon);
        if(iconMe != null) {
            tabMe.setIcon(iconMe);
        }

        // The themed text colors are applied only when both flags are set: black for normal tabs
        // and blueColor for the selected tab.
        if(themeEnabled && themeLoaded) {
            tabLayout.setTabTextColors(getResources().getColor(R.color.colorBlack), blueColor);

        }

        // Opens the quick screen with request code 220; its result is handled in onActivityResult.
        fabAddCourse = (FloatingActionButton)findViewById(R.id.fab_course_add);
        fabAddCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = QuickActivity.createIntent(activity);
                if(AppUtils.canStartActivity(activity, intent, false)) {
                    startActivityForResult(intent, 220);
                }
            }
        });
    }


    /**
     * Clears the static instance before closing the stacked screens and then this one. Any
     * exception is printed, so finish may be skipped if finishAll throws.
     */
    public void releaseAndFinish(){
        try {
            instance = null;
            ActivityStack.getInstance().finishAll();
            homeFragment = null;
            courseFragment = null;
            questionFragment = null;
            meFragment = null;
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Closes the main screen and the screens above it, as releaseAndFinish does.
     */
    public void closeMainScreen() {
        releaseAndFinish();
    }

    /**
     * Returns null before initViews runs; the cast depends on position 1 holding a
     * CategoryFragment.
     */
    public CategoryFragment getCourseFragment() {
        return pagerAdapter != null ? (CategoryFragment)pagerAdapter.getItem(1) : null;
    }

    /**
     * Returns null before initViews runs; the cast depends on position 2 holding a TikuFragment.
     */
    public TikuFragment getQuestionFragment() {
        return pagerAdapter != null ? (TikuFragment)pagerAdapter.getItem(2) : null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 101 is ignored, 220 is the fab's quick screen, and 200 refreshes the tabs; any
        // other request code does nothing.
        if(requestCode == 101) {
            return;
        }else if(requestCode == 220) {
            // The create screen opens only if a cached video path is
            // non-empty and the file still exists.
            if(resultCode == RESULT_OK){
                // The path is read from the app cache under the quick-video key; a missing entry
                // gives an empty path and stops here.
                String path = CacheManager.getInstance(HJApplication.getAppContext()).getString(Constants.QUICK_VIDEO_PATH_KEY);
            if(!TextUtils.isEmpty(path)) {
                File f = new File(path);
                if(f.exists()){
                    Intent intent = CurriculumQuickCreateActivity.createIntent(activity);
                        if(AppUtils.canStartActivity(activity, intent, false)) {
                            AppUtils.startActivity(activity, intent);
                        }
                    }
                }
            }
        }else if (requestCode == 200) {
            // Request 200 reloads the cloud platform list and reads the cached profile stored
            // under Course_Choose. Its name, or null if nothing is cached, is passed to the home
            // fragment's reload. The course and user tabs then refresh, and the pager returns to
            // home.
            CourseDbUtils.getCloudPlatforms(HJApplication.getAppContext());
            UserProfile profile = (UserProfile)CacheManager.getInstance(HJApplication.getAppContext()).getAsObject("Course_Choose");
            String json = null;
            if(profile != null) {
                json = profile.name;
            }
            MainFragment fragment = getHomeFragment();
            if (fragment != null) {
                fragment.reload(json);
            }
            CategoryFragment cf = getCourseFragment();
            if(cf != null) {
                CategoryFragment.needRefresh = true;
                cf.loadCourses();
            }

            UserFragment uf = getMeFragment();
            if(uf != null) {
                uf.fetchData();
            }

            viewPager.setCurrentItem(0, true);//首页
        }
    }

    @Override
    public void onBackPressed() {
        // The first press shows a toast and schedules exitRunnable 2000 ms ahead. A press while it
        // is still scheduled kills the process. Example: a press at 0 s shows the toast, and a
        // press at 1.5 s exits. A press at 2.5 s instead finds the runnable already cancelled and
        // shows the toast again.
        if (TaskScheduler.getInstance().isScheduled(this.exitRunnable)) {
            System.exit(0);
        } else {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_twiceclick_exit));
            TaskScheduler.getInstance().schedule(this.exitRunnable, 2000L, 1L);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is used by listeners and callbacks as the launch context, so it must be set
        // before initViews.
        activity = this;
        setContentView(R.layout.activity_brirerel_main);
        instance = this;
        // Closes the screens tracked on the activity stack as the main screen starts.
        ActivityStack.getInstance().finishAll();
        sensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
        shakeDetector = new ShakeDetector(shakeCallback);

        // DownLoadService started here is stopped in onDestroy, together with
        // CourseDownloadService.
        startService(new Intent(this, DownLoadService.class));

        initViews();
        PushHelper.showDefaultNotification(this);
        SyncManager.scheduleServiceCheck();

        SyncManager.scheduleSubmitSync();
        SyncManager.scheduleHourlySync();

        // Runs last because deep links call viewPager.setCurrentItem, and viewPager exists only
        // after initViews.
        handleIntent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open alert, removes this screen from the activity stack and passes it to
        // the RefWatcher when one is available.
        DialogUtils.dismissAlert();
        Logger.debug(TAG, "onDestroy");
        ActivityStack.getInstance().remove(this);
        RefWatcher refWatcher = HJApplication.getRefWatcher(activity);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
        // Cleared so getInstance stops returning a destroyed screen.
        instance = null;
        stopService(new Intent(this, CourseDownloadService.class));
        stopService(new Intent(this, DownLoadService.class));

        for (Fragment fragment : fragments) {
            fragment = null;
        }
        // The list is emptied and dropped; it is always non-null here because initViews creates it
        // during onCreate.
        fragments.clear();
        fragments = null;
        Logger.error("交通云教育_平板生命周期__", HjMainActivity.class.getSimpleName() + "    onDestroy call");
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent and handleIntent are not called here, so getIntent still returns the launching
        // intent. The only effect is clearing the home fragment's done callback.
        super.onNewIntent(intent);
        Logger.info(TAG, "onNewIntent.................");
        try{
            if (homeFragment != null) {
                ((MainFragment)homeFragment).setDoneCallback(null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Paired with onResume, so the shake sensor is listened to only while the screen is in the
        // foreground.
        super.onPause();
        AnalyticsAgent.onPause(this);
        shakeDetector.stop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
        // sensorManager and shakeDetector are created in onCreate, which runs before the first
        // onResume.
        shakeDetector.start(sensorManager);
    }

    /**
     * A shake shows a toast and does nothing else.
     */
    private ShakeDetector.ShakeListener shakeCallback = new ShakeDetector.ShakeListener() {
        @Override
        public void onShake() {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), "摇一摇");
        }
    };

    /**
     * Running this only cancels itself in the scheduler. That ends the two-second window in which
     * onBackPressed treats a second press as exit.
     */
    private Runnable exitRunnable = new Runnable() {
        @Override
        public void run() {
            TaskScheduler.getInstance().cancel(this);
        }
    };
}
