/*
 * Shows the user's exams in four tabs. onCreate builds the toolbar, shows a loading indicator and
 * calls loadExams. The MoocApi callbacks save a non-empty result to the course database, order it
 * into examList and post a message to ExamHandler. ExamHandler then calls onExamsLoaded on the
 * main thread to build the pager over examList. onStart, onProgress and onError post the same
 * message, so setupTabs can run several times in one load and rebuilds the adapter each time;
 * currentTab is static, so the chosen tab carries over to the next instance in the same process.
 */
package cn.com.brirerel.mooc.exam_update;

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
import cn.com.brirerel.mooc.exam_update.adapter.ExamPagerAdapter;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.ResultCallback;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HjExamActivity extends ThemeActivity {

    public static int currentTab = 0;
    ViewPager viewPager;
    TabLayout tabLayout;
    private Context context;
    private ExamHandler handler;

    /**
     * Shared by reference with ExamPagerAdapter; only onSuccess fills it, and nothing here clears
     * it.
     */
    public List<KnowledgePoint> examList = new ArrayList<>();

    public static Intent newIntent(Context from) {
        return new Intent(from, HjExamActivity.class);
    }

    private void onExamsLoaded(){
        setupTabs();
    }


    private void setupTabs() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new ExamPagerAdapter(getSupportFragmentManager(), examList));
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);
        // Reselects the remembered tab 10 ms later, after the tabs have been wired to the pager
        // above.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(currentTab);
            }
        }, 10);
        // Moves the pager to the tapped tab and records its index; the four branches cover every
        // page ExamPagerAdapter creates, so currentTab ends up equal to position.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                if (position == 0) {
                    currentTab = 0;
                } else if (position == 1) {
                    currentTab = 1;
                } else if (position == 2) {
                    currentTab = 2;
                } else if (position == 3) {
                    currentTab = 3;
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void loadExams() {
        MoocApi.getUserExamList(HJApplication.getAppContext(), new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
                // Each callback except onResponse posts to the handler, so the tab build does not
                // wait for onSuccess.
                handler.obtainMessage().sendToTarget();
            }

            @Override
            public void onProgress(int progress) {
                handler.obtainMessage().sendToTarget();
                // A progress value of 3 also calls AppUtils.handleSessionExpired with this
                // activity.
                if(3 == progress){
                    AppUtils.handleSessionExpired(HjExamActivity.this);
                }
            }

            @Override
            public void onError(Exception e) {
                handler.obtainMessage().sendToTarget();
            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onSuccess(Object response) {
                // Unchecked cast: the response must be a List of KnowledgePoint, or using its
                // elements fails with ClassCastException.
                List<KnowledgePoint> exams = (List<KnowledgePoint>) response;
                // A null or empty result saves nothing and leaves examList unchanged, but the
                // message below still goes out, so the tabs are built empty.
                if(exams != null && exams.size() > 0){
                    CourseDbUtils.saveExamines(HJApplication.getAppContext(), exams);
                    List<KnowledgePoint> firstGroup = new ArrayList<KnowledgePoint>();
                    List<KnowledgePoint> secondGroup = new ArrayList<KnowledgePoint>();
                    List<KnowledgePoint> thirdGroup = new ArrayList<KnowledgePoint>();
                    // 状态 3、4 排在最前，状态 2 排在最后，其余居中
                    for (KnowledgePoint exam : exams) {
                        ExamTypeInfo examTypeInfo = DateUtil.buildExamStatus(exam);
                        if (examTypeInfo.type == 4 || examTypeInfo.type == 3) {
                            firstGroup.add(exam);
                        } else if (examTypeInfo.type == 2) {
                            secondGroup.add(exam);
                        } else {
                            thirdGroup.add(exam);
                        }
                    }
                    // Collections.sort is stable, so exams with equal endTime keep the order the
                    // server sent them in.
                    Collections.sort(firstGroup, new ExamTimeComparator());
                    Collections.sort(thirdGroup, new ExamTimeComparator());
                    Collections.sort(secondGroup, new ExamTimeComparator());

                    // The middle slot goes to thirdGroup and the last to secondGroup (type 2).
                    // Example: A type 3 ending at 100, B type 2 ending at 300 and C type 1 ending
                    // at 200 give A, C, B.
                    examList.addAll(firstGroup);
                    examList.addAll(thirdGroup);
                    examList.addAll(secondGroup);
                }
                handler.obtainMessage().sendToTarget();
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_hj_exam);
        ActivityStack.getInstance().push(this);

        // Created before loadExams so that each callback has a handler to post to; it holds the
        // activity only weakly.
        handler = new ExamHandler(this);

        RelativeLayout toolbarView = (RelativeLayout) findViewById(R.id.rl_layout_top_toolbar);
        setViewBackgroundColor(toolbarView, blueColor);
        TextView tvHeader = (TextView) findViewById(R.id.tv_toolbar_title);
        tvHeader.setText("考试列表");
        ImageView ivBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        ivBack.setImageResource(R.drawable.ic_return);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AppUtils.showLoading();
        loadExams();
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
        // Hands the destroyed activity to LeakCanary's RefWatcher when the application provides
        // one, so it is reported if it is not collected.
        RefWatcher refWatcher = HJApplication.getRefWatcher(context);
        if (refWatcher != null)
            refWatcher.watch(this);
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a finished
     * activity alive; a message that arrives after it is collected is dropped.
     */
    static class ExamHandler extends Handler {

        WeakReference<HjExamActivity> activityRef;

        public ExamHandler(HjExamActivity activity) {
            this.activityRef = new WeakReference<HjExamActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final HjExamActivity activity = activityRef.get();
            if (activity != null) {
                activity.onExamsLoaded();
            }
        }
    }
}
