/*
 * Course list screen. onCreate styles the toolbar, then posts message 1000 to its own handler,
 * which calls loadCourses on a later turn of the main loop. The course request's success callback
 * stores the list and builds the pager and tab bar over it. The static currentTab remembers the
 * last chosen tab across instances, and a short delayed task restores it. The handler and the
 * delayed task both reach the activity through weak references, and onDestroy drops their pending
 * work.
 */
package cn.com.brirerel.mooc.study;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.study.adapter.StudyPagerAdapter;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 课程列表页面
 */
public class StudyActivity extends ThemeActivity {

    Context context;
    private List<Course> courses;

    /**
     * This is static, so it outlives this activity and a new instance reopens on the last selected
     * tab. onTabSelected writes it and selectCurrentTab reads it.
     */
    public static int currentTab = 0;

    public static Intent createIntent(Context context){
        return new Intent(context, StudyActivity.class);
    }
    
    private ViewPager viewPager;
    private StudyPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_study);

        ActivityStack.getInstance().push(this);

        ThemeActivity.setViewBackgroundColor((RelativeLayout) findViewById(R.id.rl_layout_top_toolbar), ThemeActivity.blueColor);

        TextView textView = (TextView) findViewById(R.id.tv_toolbar_title);
        textView.setText("课程列表");

        ImageView ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        ivToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivToolbarBack.setImageResource(R.drawable.ic_return);

        AppUtils.getUserToken();
        
        // The load goes through the handler rather than being called here, so the request starts
        // only after onCreate has returned.
        sendLoadMessage();
    }

    private void loadCourses() {

        MoocApi.getUserCourseList(context, new ResultCallback() {

            @Override
            public void onStart() {
                try {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), StudyActivity.this.context.getResources().getString(R.string.str_net_exception));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int currentProcess) {
                // Progress codes 2 and 3 are handled as an expired session and passed to the
                // session-expiry routine with this activity.
                if (2 == currentProcess || 3 == currentProcess) {
                    AppUtils.handleSessionExpired(StudyActivity.this);
                }
            }

            @Override
            public void onError(Exception e) {
                try {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), StudyActivity.this.context.getResources().getString(R.string.str_net_exception));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Object data) {
                // This is an unchecked cast that takes the callback data as the course list.
                // setupTabs then builds the pages from it, so the pages are rebuilt on every
                // successful load.
                courses = (List<Course>) data;
                setupTabs();
            }

            @Override
            public void onResponse(Object response) {

            }
        });
    }

    private void selectCurrentTab() {
        viewPager.setCurrentItem(currentTab);
    }

    /**
     * Builds a new adapter over courses on each call, so it must run only after courses has been
     * set.
     */
    private void setupTabs() {

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        mAdapter = new StudyPagerAdapter(this, getSupportFragmentManager(), courses);
        viewPager.setAdapter(mAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

        // Restores currentTab 10 ms later rather than at once, so the restore runs after
        // setupWithViewPager has wired the tabs to the pager.
        handler.postDelayed(selectTabTask, 10);

        // Selecting a tab moves the pager and stores the position in the static currentTab. For
        // example, choosing the third tab stores 2, and the next instance restores that tab.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int selectedPosition = tab.getPosition();
                viewPager.setCurrentItem(selectedPosition);
                currentTab = selectedPosition;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * super is not called, as in HjMainActivity: the pages take their data in their constructors,
     * so saved pages would come back empty. The screen loads and builds them again instead.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityStack.getInstance().remove(this);

        RefWatcher refWatcher = HJApplication.getRefWatcher(context);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }

        // Callbacks are removed first, so the pending load message and the tab task are dropped.
        // If no course list ever arrived, courses is null and clear throws, so the catch skips the
        // remaining view cleanup.
        try {
            handler.removeCallbacksAndMessages(null);

            courses.clear();
            courses = null;

            viewPager.removeAllViews();
            viewPager = null;
            mAdapter = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendLoadMessage() {
        handler.obtainMessage(1000).sendToTarget();
    }

    /**
     * Instance initializers run before onCreate, so these objects exist when onCreate posts the
     * load message, even though they are declared below it.
     */
    private CourseLoadHandler handler = new CourseLoadHandler(this);
    private DelayedTabSelector selectTabTask = new DelayedTabSelector(this);

    /**
     * Static and holding only a weak reference, so a queued message does not keep a destroyed
     * activity alive. Messages that arrive after the activity is collected are ignored, and only
     * what == 1000 triggers a load.
     */
    private static class CourseLoadHandler extends Handler {

        private final WeakReference<StudyActivity> activityRef;

        private CourseLoadHandler(StudyActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            StudyActivity activity = activityRef.get();

            if (activity != null) {
                switch (msg.what) {

                    case 1000:
                        activity.loadCourses();
                        break;

                }
            }
        }
    }

    /**
     * Runnable for the delayed tab restore. Like the handler, it holds the activity weakly and
     * does nothing once the activity is gone.
     */
    public static class DelayedTabSelector implements Runnable {

        private WeakReference<StudyActivity> activityRef;

        public DelayedTabSelector(StudyActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {

            StudyActivity activity = activityRef.get();
            if (activity != null) {
                activity.selectCurrentTab();
            }
        }
    }

}
