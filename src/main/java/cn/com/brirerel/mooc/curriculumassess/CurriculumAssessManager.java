/*
 * Lets the user work through courses in three tabs held by a ViewPager. All three tabs share one
 * item-click listener, whose action depends on the visible page and on the mode field. In mode 4 a
 * tap opens course details or asks to approve; in mode 3 a tap toggles row selection, and the
 * toolbar's right text switches between the two modes. The toolbar and pager are built in onResume
 * and torn down in onPause, with the page index kept in savedPage. Header relabeling and mode
 * changes are posted to RefreshHandler, so they run on the main thread after the current event.
 */
package cn.com.brirerel.mooc.curriculumassess;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.curriculumassess.list.CourseHistoryFragment;
import cn.com.brirerel.mooc.curriculumassess.list.CourseListFragment;
import cn.com.brirerel.mooc.curriculumassess.list.PendingCourseFragment;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.AssessInfo;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public class CurriculumAssessManager extends ThemeActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CurriculumAssessPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private Dialog alertDialog;
    private RelativeLayout toolbarLayout;
    private ImageView backImage;
    private TextView rightText;
    private TextView titleView;

    private Activity activity;
    /**
     * Created in onResume. Handles the toolbar back icon and the right text.
     */
    private ManagerClickListener toolbarListener;

    public static Intent createIntent(Context context) {
        return new Intent(context, CurriculumAssessManager.class);
    }

    /**
     * Mode 4 is the default, where taps act on a course; mode 3 is selection mode. Fragments
     * receive the value when setupPager creates them.
     */
    public int mode = 4;

    /**
     * The order matches the fragments list built in setupPager, indices 0 to 2. updateHeader
     * appends selected counts to the first two titles.
     */
    private String[] tabTitles = {"待审批", "审批中", "审批记录"};
    /**
     * The field names do not follow tab order: pendingFragment is page 0, inApprovalFragment is
     * page 1 and recordFragment is page 2.
     */
    private Fragment inApprovalFragment = null;
    private Fragment pendingFragment = null;
    private Fragment recordFragment = null;

    /**
     * Chooses the action by the pager's current page, not by which fragment raised the click, so
     * position indexes the item list of the visible page's adapter. Entries with other payload
     * codes are ignored. Any exception, such as an out-of-range position, is printed and
     * swallowed.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, final int position) {
            int item = viewPager.getCurrentItem();
            // The record page acts only in mode 3. In mode 4, taps here do nothing.
            if (item == 2) {
                try {
                    if (recordFragment != null &&
                            recordFragment instanceof CourseHistoryFragment) {
                        Payload p = ((CourseHistoryFragment) recordFragment)
                                .getAdapter().getItems().get(position);
                        // Only payload code 120 entries are cast to AssessInfo.
                        if (p.code == 120) {
                            AssessInfo info = (AssessInfo) p.data;
                            if (mode == 3) {
                                info.selected = !info.selected;
                                // A row with a historyId toggles alone. A row without one takes its
                                // new state and pushes it to every row whose time formats to the
                                // same slash date.
                                if (!TextUtils.isEmpty(info.historyId)) {
                                    ((CourseHistoryFragment) recordFragment)
                                            .getAdapter().notifyItemChanged(position);
                                } else {
                                    // apply the selection to every record of the same day
                                    for (Payload pa : ((CourseHistoryFragment) recordFragment)
                                            .getAdapter().getItems()) {
                                        if (pa.code == 120) {
                                            AssessInfo ai = (AssessInfo) pa.data;
                                            try {
                                                // createTime holds a number as text, and an entry that
                                                // does not parse is skipped. If the tapped row's own
                                                // time does not parse, every comparison fails and
                                                // only that row changes.
                                                String s0 = DateUtil.formatSlashDate(Long.parseLong(ai.createTime));
                                                String s1 = DateUtil.formatSlashDate(Long.parseLong(info.createTime));
                                                if (!TextUtils.isEmpty(s0) &&
                                                        s0.equalsIgnoreCase(s1)) {
                                                    // The loop does not check historyId. Tapping a row
                                                    // without one therefore also sets rows that have a
                                                    // historyId, as long as their createTime falls on
                                                    // the same slash date.
                                                    ai.selected = info.selected;
                                                }
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    ((CourseHistoryFragment) recordFragment)
                                            .getAdapter().notifyDataSetChanged();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (item == 1) {
                try {
                    if (inApprovalFragment != null &&
                            inApprovalFragment instanceof PendingCourseFragment) {
                        Payload p = ((PendingCourseFragment) inApprovalFragment)
                                .getAdapter().getItems().get(position);
                        // Only payload code 1111 entries are cast to Course.
                        if (p.code == 1111) {
                            final Course course = (Course) p.data;
                            // Opens the course detail screen with the same 106 and 200 arguments
                            // that submitApproval uses after a successful approval.
                            // canStartActivity is checked first, so an intent that cannot be
                            // started shows a toast instead.
                            if (mode == 4) {
                                // check course detail
                                Intent intent = CourseParticularsActivity.createActionIntent(activity, course, null,
                                        106, 200);
                                if (AppUtils.canStartActivity(activity, intent, false)) {
                                    AppUtils.startActivity(activity, intent);
                                } else {
                                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                            activity.getString(R.string.str_cant_start_activity));
                                }

                            } else if (mode == 3) {
                                course.selected = !course.selected;
                                ((PendingCourseFragment) inApprovalFragment).getAdapter().notifyItemChanged(position);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // item == 0 is checked again because this else branch also receives any other
                    // page index, which is then ignored.
                    if (item == 0 &&
                            pendingFragment != null &&
                            pendingFragment instanceof CourseListFragment) {
                        Payload p = ((CourseListFragment) pendingFragment)
                                .getAdapter().getItems().get(position);
                        if (p.code == 1111) {
                            final Course course = (Course) p.data;
                            // Mode 4 asks for confirmation first. alertDialog is kept in a field
                            // so both buttons can dismiss it, and only the approve button calls
                            // submitApproval.
                            if (mode == 4) {
                                // agree the course
                                alertDialog = DialogUtils.showAlertText(
                                        activity,
                                        null,
                                        R.drawable.popup_icon_hint,
                                        getString(R.string.str_approve_inquire),
                                        getString(R.string.str_approve),
                                        getString(R.string.str_no),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                                submitApproval(course);
                                            }
                                        },
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialog.dismiss();
                                            }
                                        }, true);
                            } else if (mode == 3) {
                                course.selected = !course.selected;
                                ((CourseListFragment) pendingFragment).getAdapter().notifyItemChanged(position);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Sends the status change for one course, using the user token as the assessor id and the
     * fixed status "3". On success, all three lists are refreshed and the course detail screen
     * opens one second later through handler. On error, a toast is shown and the lists are
     * refreshed too. onProgress with code 2 shows an operation-failed toast.
     */
    private void submitApproval(final Course assess) {
        try {
            String courseId = assess.courseId;
            ResultCallback callback = new ResultCallback() {
                @Override
                public void onStart() {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getResources().getString(R.string.str_net_exception));
                }

                @Override
                public void onSuccess(Object response) {
                    refreshData();
                    // Posted to RefreshHandler, so the detail screen opens on the main thread
                    // after refreshData has issued its requests.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // check course detail
                            Intent intent = CourseParticularsActivity.createActionIntent(activity, assess, null,
                                    106, 200);
                            if (AppUtils.canStartActivity(activity, intent, false)) {
                                AppUtils.startActivity(activity, intent);
                            } else {
                                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                        activity.getString(R.string.str_cant_start_activity));
                            }
                        }
                    }, 1000);
                }

                @Override
                public void onResponse(Object response) {

                }

                @Override
                public void onProgress(int code) {
                    if (code == 2) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_op_failed));
                    }
                }

                @Override
                public void onError(Exception e) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getResources().getString(R.string.str_net_exception));
                    refreshData();
                }
            };
            String assessorId = AppUtils.getUserToken();
            // Exceptions thrown while issuing the request are printed here. Errors reported by the
            // request arrive through onError instead.
            MoocApi.changeCourseApprovalStatus(activity, assessorId, courseId, "3", "", callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every onResume, so each resume builds fresh fragments carrying the current mode. The
     * list order (CourseListFragment, PendingCourseFragment, CourseHistoryFragment) must match
     * tabTitles, the page checks in itemClickListener and the casts in the adapter's getItem.
     */
    private void setupPager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager_curriculumassess);
        tabLayout = (TabLayout) findViewById(R.id.tab_curriculumassess);

        inApprovalFragment = new PendingCourseFragment(
                itemClickListener, mode);
        pendingFragment = new CourseListFragment(
                itemClickListener, mode);
        recordFragment = new CourseHistoryFragment(
                itemClickListener, mode);

        // fragments is null on the first resume. On later resumes it has already been emptied by
        // onPause.
        if (fragments == null) {
            fragments = new ArrayList<>();
        } else {
            fragments.clear();
        }
        fragments.add(pendingFragment);
        fragments.add(inApprovalFragment);
        fragments.add(recordFragment);

        pagerAdapter = new CurriculumAssessPagerAdapter(
                getSupportFragmentManager(),
                null,
                itemClickListener, mode, Arrays.asList(tabTitles), fragments);

        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 covers all three pages, so none is destroyed while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager names the tabs from the adapter's getPageTitle, which returns
        // tabTitles.
        tabLayout.setupWithViewPager(viewPager);

        // This listener moves the pager itself. Selecting page 0 or 1 forces mode 4, re-applies it
        // to every fragment and hides the right text. Page 2 shows the right text and keeps the
        // current mode.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0: {
                        viewPager.setCurrentItem(0, true);
                        mode = 4;
                        handler.obtainMessage(APPLY_MODE).sendToTarget();
                        rightText.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 1: {
                        viewPager.setCurrentItem(1, true);
                        mode = 4;
                        handler.obtainMessage(APPLY_MODE).sendToTarget();
                        rightText.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 2: {
                        viewPager.setCurrentItem(2, true);
                        rightText.setVisibility(View.VISIBLE);
                        break;
                    }
                    default:
                        break;
                }

                // Posted after every tab choice so the labels and counts follow the new state.
                handler.obtainMessage(UPDATE_HEADER).sendToTarget();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                handler.obtainMessage(UPDATE_HEADER).sendToTarget();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Each fragment is checked for null and for its expected type before the cast, so a missing
     * fragment is skipped. A header update is posted afterwards.
     */
    private void refreshData() {
        try {
            if (recordFragment != null &&
                    recordFragment instanceof CourseHistoryFragment) {
                ((CourseHistoryFragment) recordFragment).refreshList();
            }
            if (inApprovalFragment != null &&
                    inApprovalFragment instanceof PendingCourseFragment) {
                ((PendingCourseFragment) inApprovalFragment).requestList();
            }
            if (pendingFragment != null &&
                    pendingFragment instanceof CourseListFragment) {
                ((CourseListFragment) pendingFragment).requestList();
            }
            handler.obtainMessage(UPDATE_HEADER).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs through APPLY_MODE after mode changes. Unlike refreshData, it calls reload on each
     * fragment, then posts a header update.
     */
    private void applyMode() {
        try {
            if (recordFragment != null &&
                    recordFragment instanceof CourseHistoryFragment) {
                ((CourseHistoryFragment) recordFragment).reload();
            }
            if (inApprovalFragment != null &&
                    inApprovalFragment instanceof PendingCourseFragment) {
                ((PendingCourseFragment) inApprovalFragment).reload();
            }
            if (pendingFragment != null &&
                    pendingFragment instanceof CourseListFragment) {
                ((CourseListFragment) pendingFragment).reload();
            }
            handler.obtainMessage(UPDATE_HEADER).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resetView() {
    }

    /**
     * The tag stores the mode the text represents, and ManagerClickListener reads it to flip the
     * mode. Example: with two selected rows in CourseListFragment, tab 0 becomes its title
     * followed by "(2)". The record tab never gets a count.
     */
    private void updateHeader() {
        if (mode == 3) {
            rightText.setText(R.string.str_cancel);
            rightText.setTag(3);
        } else if (mode == 4) {
            rightText.setTag(4);
            rightText.setText(R.string.str_edit);
        }

        try {
            if (recordFragment != null &&
                    recordFragment instanceof CourseHistoryFragment) {
            }

            if (inApprovalFragment != null &&
                    inApprovalFragment instanceof PendingCourseFragment) {
                int checked = ((PendingCourseFragment) inApprovalFragment)
                        .countSelected();
                tabLayout.getTabAt(1).setText(tabTitles[1] + "(" + checked + ")");
            }

            if (pendingFragment != null &&
                    pendingFragment instanceof CourseListFragment) {
                int checked = ((CourseListFragment) pendingFragment)
                        .countSelected();
                tabLayout.getTabAt(0).setText(tabTitles[0] + "(" + checked + ")");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One specific server message marks an ended session and goes to
     * AppUtils.handleSessionExpired; any other text is shown as a toast. A null msg throws inside
     * the try and is only printed.
     */
    public void handleServerMessage(String msg) {
        try {
            if (msg.equalsIgnoreCase("无此用户")) {
                AppUtils.handleSessionExpired(this);
            } else {
                ToastUtil.getInstance().showText(
                        HJApplication.getAppContext(),
                        msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets other code trigger a header refresh through the handler instead of calling updateHeader
     * directly.
     */
    public void requestUpdate() {
        handler.obtainMessage(UPDATE_HEADER).sendToTarget();
    }

    /**
     * Message codes for RefreshHandler. RESET_VIEW runs resetView, which has an empty body.
     */
    private static final int UPDATE_HEADER = 300;
    private static final int RESET_VIEW = 301;
    private static final int APPLY_MODE = 302;

    /**
     * Created while the activity is constructed, so it binds to the main thread's looper. Every
     * mode change and header update passes through it.
     */
    public RefreshHandler handler = new RefreshHandler(this);

    /**
     * Static with a WeakReference, so queued messages do not keep the activity alive. Once the
     * activity is collected, messages are dropped.
     */
    private static class RefreshHandler extends Handler {

        private final WeakReference<CurriculumAssessManager> managerRef;

        private RefreshHandler(CurriculumAssessManager activity) {
            managerRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CurriculumAssessManager activity = managerRef.get();
            if (activity != null) {
                if (msg.what == UPDATE_HEADER) {
                    activity.updateHeader();
                } else if (msg.what == RESET_VIEW) {
                    activity.resetView();
                } else if (msg.what == APPLY_MODE) {
                    activity.applyMode();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_curriculumassess_manager);
        activity = this;
        // Paired with the remove call in onDestroy.
        ActivityStack.getInstance().push(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
        RefWatcher refWatcher = HJApplication.getRefWatcher(activity);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }

    class ManagerClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                case R.id.tv_confirm:
                    // setTag boxed the value as an Integer, so this cast unboxes it. Tag 4 enters
                    // selection mode 3 and tag 3 returns to mode 4. APPLY_MODE then reloads the
                    // fragments, and its own header update rewrites the text and tag to match.
                    if ((int) rightText.getTag() == 4) {
                        mode = 3;
                    } else if ((int) rightText.getTag() == 3) {
                        mode = 4;
                    }
                    handler.obtainMessage(APPLY_MODE).sendToTarget();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Saved in onPause and restored in onResume after the pager is rebuilt, because onPause
     * discards the pager and its adapter.
     */
    int savedPage = 0;

    @Override
    protected void onPause() {
        super.onPause();

        savedPage = viewPager.getCurrentItem();

        // Empties the fragment list the adapter also holds, then detaches the adapter and drops
        // the pager reference. onResume rebuilds all of it through setupPager, which assigns
        // viewPager again.
        fragments.clear();
        try {
            for (int i = pagerAdapter.getCount() - 1; i >= 0; i--) {
                viewPager.removeViewAt(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.setAdapter(null);
        viewPager = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The toolbar views and listener are bound on every resume, before setupPager, because the
        // tab listener and updateHeader use rightText.
        toolbarListener = new ManagerClickListener();
        toolbarLayout = (RelativeLayout) findViewById(R.id.layout_curriculumassess_manager_toolbar);
        backImage = (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_back);
        backImage.setImageResource(R.drawable.ic_return);
        backImage.setOnClickListener(toolbarListener);

        rightText = (TextView) toolbarLayout.findViewById(R.id.tv_confirm);
        rightText.setText("编辑");
        rightText.setVisibility(View.INVISIBLE);
        // Tag 4 matches the default mode and its label. ManagerClickListener reads it to decide
        // the next mode.
        rightText.setTag(4);
        rightText.setOnClickListener(toolbarListener);

        titleView = (TextView) toolbarLayout.findViewById(R.id.tv_toolbar_title);
        titleView.setText("审批课程");

        rightText = (TextView) toolbarLayout.findViewById(R.id.tv_confirm);
        rightText.setText("编辑");
        rightText.setVisibility(View.INVISIBLE);
        rightText.setTag(4);
        rightText.setOnClickListener(toolbarListener);

        setupPager();

        // Returns to the page the user left in onPause, or page 0 on first start.
        viewPager.setCurrentItem(savedPage);
    }

}
