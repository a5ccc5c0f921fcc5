/*
 * Shows a home screen as a RecyclerView of Payload rows on a 10-column grid. A fixed skeleton of
 * marker rows is laid first, and loaded data is then inserted as sections after those marker
 * codes. A pull-to-refresh calls loadData, which picks one of two MoocApi endpoints by the cached
 * course choice; applyData then copies the catalog into the shared lists and builds the sections.
 * Row clicks are routed by payload code to activities or to the PageSwitchListener. Each resume
 * refreshes the cached account and, two seconds later, checks it for a missing email.
 */
package cn.com.brirerel.mooc.main_update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.HomeListAdapter;
import cn.com.brirerel.mooc.banner.BannerAdapter;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.tag.TagDao;
import cn.com.brirerel.mooc.download.library.db.DownloadInfo;
import cn.com.brirerel.mooc.event.TaskEvent;
import cn.com.brirerel.mooc.main.AccountMessageActivity;
import cn.com.brirerel.mooc.message.MessageActivity;
import cn.com.brirerel.mooc.model.Account;
import cn.com.brirerel.mooc.model.Attachment;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseCatalog;
import cn.com.brirerel.mooc.model.CourseGroup;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.model.StudyPlan;
import cn.com.brirerel.mooc.model.UserProfile;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.studyplan.StudyPlanActivity;
import cn.com.brirerel.mooc.sync.SyncManager;
import cn.com.brirerel.mooc.tag.bean.TagBean;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.mooc.viewholder.BannerHolder;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.transparent.TransparentListener;
import cn.com.brirerel.openlibrary.transparent.widget.TransparentRelativeLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views, adapter and helpers exist only after onCreateView, and the two posted tasks only after
 * onCreate. Methods that touch them must run after those callbacks. The data lists are cleared and
 * refilled in place rather than replaced, so listeners holding them see each new load.
 */
public class MainFragment extends Fragment {
    private static final String TAG = MainFragment.class.getSimpleName();

    /**
     * Set in onAttach and set back to null in onDetach. refreshViewPagerData and the toast in
     * onResume check it for null before use.
     */
    private Activity activity;
    /**
     * Receives page-switch and search requests from onItemClick and toolbarClick. It stays null
     * until setListener is called.
     */
    private PageSwitchListener listener;
    private DoneCallback doneCallback;

    ImageView messageIcon;
    TextView searchInput;
    ImageView searchIcon;
    TextView searchHint;

    private static final int RED = android.R.color.holo_red_dark;
    private static final int BLUE = android.R.color.holo_blue_dark;
    private static final int ORANGE = android.R.color.holo_orange_dark;

    SwipeRefreshLayout refreshLayout;

    RecyclerView recyclerView;
    private HomeListAdapter adapter;
    private SwipeLoadHelper pullRefreshHelper;

    TransparentRelativeLayout toolbarLayout;

    /**
     * Running sum of the vertical scroll deltas reported by onScrolled, passed to the toolbar as
     * its offset. For example, scrolling down 30 and then up 10 leaves 20. It is set back to 0
     * when a pull-refresh finishes.
     */
    private int scrollOffset;
    /**
     * refreshTask ("INSTANCE1") is posted after sections are built and redraws the whole adapter.
     * reloadTask ("INSTANCE2") is posted two seconds after a user-info refresh and runs
     * checkAccountMessage. Both are created in onCreate and unposted in onDestroy.
     */
    private InstanceRefreshTask refreshTask;
    private InstanceRefreshTask reloadTask;

    int[] refreshColors = {RED, BLUE, ORANGE};

    /**
     * applyData fills these from the catalog. recommendCourses takes courses, liveCourses takes
     * favorites, studyPlans takes notices, categories takes groups and shortcuts takes categories;
     * favoriteCourses is only cleared.
     */
    private List<Course> recommendCourses = new ArrayList<>();
    private List<Course> liveCourses = new ArrayList<>();
    private List<Course> favoriteCourses = new ArrayList<>();
    private List<StudyPlan> studyPlans = new ArrayList<>();
    public List<CourseGroup> categories = new ArrayList<>();
    public List<Attachment> shortcuts = new ArrayList<>();

    /**
     * Set as the adapter's extra listener. The position indexes liveCourses, not the adapter's
     * item list, so the adapter must report positions within that list. A position outside it
     * throws IndexOutOfBoundsException.
     */
    public OnItemClickListener onCourseClick = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            cn.com.brirerel.mooc.model.Course course = liveCourses.get(position);
            Intent i = CourseParticularsActivity.createIntent(activity, course, null, 99);
            // The intent is started only when canStartActivity accepts it; otherwise a toast with
            // the cannot-start message is shown instead.
            if (AppUtils.canStartActivity(activity, i, false)) AppUtils.startActivity(activity, i);
            else {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                        activity.getString(R.string.str_cant_start_activity));
            }
        }
    };

    /**
     * Set as the adapter's like listener. The position indexes favoriteCourses, the same list the
     * code-19 row carries.
     */
    public OnItemClickListener onFavoriteClick = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            cn.com.brirerel.mooc.model.Course course = favoriteCourses.get(position);
            Intent i = CourseParticularsActivity.createIntent(activity, course, null, 99);
            if (AppUtils.canStartActivity(activity, i, false)) AppUtils.startActivity(activity, i);
            else {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                        activity.getString(R.string.str_cant_start_activity));
            }
        }
    };


    /**
     * Dispatches on the code of the adapter item at the clicked position. Codes 6, 25, 12, 16 and
     * 23 open course details, 24 opens a tag search, 9 and 1 hand off to the listener, and 14
     * opens a study plan. Any other code does nothing.
     */
    private OnItemClickListener onItemClick = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Payload payload = adapter.getItems().get(position);
            if (payload.code == 6 || payload.code == 25 || payload.code == 12 ||
                    payload.code == 16 || payload.code == 23) {

                // The cast holds for the rows built here, because codes 12, 16 and 23 are always
                // given a Course as data by the section builders.
                cn.com.brirerel.mooc.model.Course course =
                        (cn.com.brirerel.mooc.model.Course) payload.data;
                Intent i = CourseParticularsActivity.createIntent(activity, course, null, 99);
                if (AppUtils.canStartActivity(activity, i, false)) AppUtils.startActivity(activity, i);
                else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
            } else if (payload.code == 24) {
                Attachment shortcutType = (Attachment) payload.data;
                // The tag is looked up by the shortcut's name. When no tag is found, or its id is
                // empty, the code falls back to asking the listener for page 1, if a listener is
                // set.
                TagBean tagBean = TagDao.findTag(HJApplication.getAppContext(), shortcutType.name);
                if (tagBean != null && !TextUtils.isEmpty(tagBean.tagId)) {
                    Intent i = CourseMoreActivity.createSearchIntent(activity,
                            "CATAGORY_TAGID", "SORT_DEFAULT", tagBean,
                            tagBean.tagName);
                    if (AppUtils.canStartActivity(activity, i, false)) AppUtils.startActivity(activity, i);

                } else if (null != listener) listener.showPage(1);
            } else if (payload.code == 9) {
                listener.showCoursePage("");
            } else if (payload.code == 1) {
                listener.openCourseSearch();
            } else if (payload.code == 14) {
                // Code-14 rows are built from studyPlans, so data is a StudyPlan. Its planId and
                // name are passed to the plan screen.
                StudyPlan studyPlan = (StudyPlan) payload.data;
                Intent i = StudyPlanActivity.newIntent(activity, studyPlan.planId, studyPlan.name);
                if (AppUtils.canStartActivity(activity, i, false)) AppUtils.startActivity(activity, i);
                else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
            }
        }
    };

    /**
     * Clicks on either title id take no action. Only the back icon does something: it asks the
     * listener for page 3.
     */
    @Deprecated
    private View.OnClickListener toolbarClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_toolbar_title || v.getId() == R.id.tv_toolbar_title) {
            } else if (v.getId() == R.id.iv_toolbar_back) {
                if (null != listener) listener.showPage(3);
            }
        }
    };

    /**
     * Instances come from newInstance; the constructor itself only logs.
     */
    @SuppressLint("ValidFragment")
    private MainFragment() {
        Logger.error("交通云教育_平板生命周期__", MainFragment.class.getSimpleName() + "  MainFragment call");
    }

    /**
     * Attaches an empty Bundle as arguments; no argument is read back in this class.
     */
    public static MainFragment newInstance() {
        Logger.error("FRAGMENT__", "MainFragment :: newInstance");
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs recyclerView to be set already, since it adds a scroll listener to it; onCreateView
     * calls this after the adapter and refresh setup. The toolbar starts GONE and takes
     * colorPrimary as its background. Its fade range is capped by R.dimen.offset.
     */
    private void initToolbar(View view) {
        toolbarLayout =
                (TransparentRelativeLayout) view.findViewById(R.id.rl_layout_top_toolbar_new);
        toolbarLayout.setColorToBackGround(getResources().getColor(R.color.colorPrimary));
        toolbarLayout.setVisibility(View.GONE);
        toolbarLayout.setMaxOffset(getResources().getDimension(R.dimen.offset));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView1, int dx, int dy) {
                super.onScrolled(recyclerView1, dx, dy);
                scrollOffset += dy;
                toolbarLayout.updateOffset(scrollOffset);
            }
        });

        // Visibility follows the toolbar's fade state. Fade-out hides it and fade-in shows it.
        // Scroll progress below 1.0 hides it and exactly 1.0 shows it; a value above 1.0 leaves
        // visibility unchanged.
        toolbarLayout.setTransparentListener(new TransparentListener() {
            @Override
            public void onFadeOut(float progress) {
                toolbarLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFadeIn(float progress) {
                toolbarLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrollProgress(float progress) {
                if (progress < 1.0f) {
                    toolbarLayout.setVisibility(View.GONE);
                } else if (progress == 1.0f) {
                    toolbarLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Signals that a load step has ended. The loaders call it on success and error, and in some
     * start and progress cases.
     */
    interface DoneCallback {
        void onDone();
    }

    /**
     * clear() followed by addAll() keeps the same list objects, so onCourseClick and
     * onFavoriteClick index the new data. A null catalog field would throw in addAll. The sections
     * are inserted into the rows the adapter already holds, so a skeleton from buildDefaultItems
     * or buildAlternateItems must be in place first.
     */
    private void applyData(CourseCatalog catalog) {
        recommendCourses.clear();
        recommendCourses.addAll(catalog.courses);
        liveCourses.clear();
        liveCourses.addAll(catalog.favorites);
        studyPlans.clear();
        studyPlans.addAll(catalog.notices);
        favoriteCourses.clear();
        categories.clear();
        categories.addAll(catalog.groups);
        shortcuts.clear();
        shortcuts.addAll(catalog.categories);
        if (isSpecialCourseChosen()) {
            buildSections();
        } else buildSectionsLite();
    }

    /**
     * Requests the user's course list and calls the callback when the request errs or succeeds.
     * Progress values 2 and 3 are treated as an expired session and do not call the callback.
     */
    private void loadUserData(final DoneCallback callback) {
        if (TextUtils.isEmpty(AppUtils.getUserToken())) {
            // The return sits inside the try. If handleSessionExpired throws, the exception is
            // printed and the request below is still made.
            try {
                AppUtils.handleSessionExpired(getActivity());
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        MoocApi.getUserCourseList(activity, new ResultCallback() {
            @Override
            public void onStart() {
                // Shows the network-exception text. The try absorbs the NullPointerException that
                // occurs if the fragment was detached and activity is already null.
                try {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            MainFragment.this.activity.getResources().getString(R.string.str_net_exception));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int percentage) {
                if (2 == percentage || 3 == percentage) {
                    AppUtils.handleSessionExpired(getActivity());
                }
            }

            @Override
            public void onError(Exception error) {
                if (null != callback) callback.onDone();
            }

            @Override
            public void onResponse(Object result) {
            }

            @Override
            public void onSuccess(Object result) {
                if (null != callback) callback.onDone();
            }
        });
    }

    /**
     * Redraws every row; refreshTask calls this after a section build.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the account cached under "account", the key onResume writes. The activity starts only
     * when an account exists and its email is empty. A missing account or a cache failure does
     * nothing beyond printing the exception.
     */
    private void checkAccountMessage() {
        try {
            Account account =
                    (Account) CacheManager.getInstance(HJApplication.getAppContext()).getAsObject("account");
            if (null != account && TextUtils.isEmpty(account.email)) {
                try {
                    Intent i = AccountMessageActivity.getStartIntent(activity);
                    if (AppUtils.canStartActivity(activity, i, false)) AppUtils.startActivity(activity, i);
                    else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                activity.getString(R.string.str_cant_start_activity));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts through toolbarLayout's handler with a 2000 ms delay; onDestroy removes the pending
     * post.
     */
    private void scheduleReload() {
        toolbarLayout.postDelayed(reloadTask, 2000);
    }

    /**
     * Needs refreshLayout, recyclerView and adapter already set, which onCreateView does first. It
     * ends by calling startRefresh on the helper.
     */
    private void initRefresh() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        refreshLayout.setDistanceToTriggerSync(100);// 转圈圈出来的位置
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        pullRefreshHelper = new SwipeLoadHelper();
        pullRefreshHelper.setUp(activity, refreshLayout, recyclerView, adapter,
                new SwipeLoadHelper.PagingListener() {
                    @Override
                    public void onRefresh() {

                        Logger.info(TAG, "#################\u4e0b\u62c9\u5237\u65b0\u5f00\u59cb.");

                        // The refresh starts two independent requests: loadData for the catalog
                        // and getCarousel for the banner. Only loadData's completion resets the
                        // offset and stops both refresh indicators. The carousel result only
                        // reloads the banner.
                        loadData(new DoneCallback() {
                            @Override
                            public void onDone() {
                                scrollOffset = 0;

                                pullRefreshHelper.stopRefresh();
                                refreshLayout.setRefreshing(false);
                                Logger.info(TAG, "\u4e0b\u62c9\u5237\u65b0\u5b8c\u6210\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                            }
                        });

                        MoocApi.getCarousel(null, AppUtils.getUserToken(), new ResultCallback() {
                            @Override
                            public void onStart() {
                                try {
                                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                            activity.getResources().getString(R.string.str_net_exception));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onProgress(int percentage) {
                            }

                            @Override
                            public void onError(Exception error) {
                            }

                            @Override
                            public void onResponse(Object result) {
                            }

                            @Override
                            public void onSuccess(Object result) {
                                refreshViewPagerData();
                            }
                        });

                    }

                    // Re-applies the helper's refresh-enabled state and then reports that more can
                    // be loaded every time.
                    @Override
                    public boolean canLoadMore() {
                        pullRefreshHelper.applyRefreshEnabled();
                        Logger.info(TAG, "\u52a0\u8f7d\u66f4\u591a\u5b8c\u6210\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                        return true;
                    }
                });
        pullRefreshHelper.setColorSchemes(android.R.color.holo_blue_light);

        pullRefreshHelper.startRefresh();
    }

    /**
     * Copies activity to a local so the null check and runOnUiThread use the same reference, even
     * if onDetach clears the field in between.
     */
    private void refreshViewPagerData() {
        final Activity current = activity;
        if (null == current) return;
        current.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                BannerHolder headerViewHolder;
                try {
                    // Adapter position 5 is the code-2 row in both skeletons (200, 21, 201, 10,
                    // 202, 2). A null holder, for example when that row is not bound, skips the
                    // update. A holder of another class throws ClassCastException, which the catch
                    // prints.
                    headerViewHolder = (BannerHolder) recyclerView.findViewHolderForAdapterPosition(5);
                    if (null != headerViewHolder) {
                        BannerAdapter adapter = (BannerAdapter) headerViewHolder.bannerPager.getAdapter();
                        // The banners are read back from CourseDbUtils rather than from the
                        // carousel response, and the pager's adapter is then told to redraw.
                        adapter.setBanners(CourseDbUtils.getCarousels(HJApplication.getAppContext()));
                        headerViewHolder.bannerPager.getViewPager().getAdapter().notifyDataSetChanged();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    // True when the cached course choice matches the fixed course id
    private boolean isSpecialCourseChosen() {
        // Reads the UserProfile cached under "Course_Choose". A missing profile or an empty name
        // returns false, and the match ignores case.
        UserProfile up =
                (UserProfile) CacheManager.getInstance(HJApplication.getAppContext()).getAsObject("Course_Choose");
        return null != up && !TextUtils.isEmpty(up.name) && up.name.equalsIgnoreCase("65d9ae20-17af-43eb-9799-e880cff8c574");
    }

    /**
     * This builds a fixed skeleton of placeholder rows, in this order: 200, 21, 201, 10, 202, 2,
     * 204, 208, 215, 206. Sections are later inserted relative to these type codes, and calling this
     * again discards all inserted sections. The first row's data is replaced by a colour string.
     */
    private void buildDefaultItems() {
        List<Payload> items = new ArrayList<>();
        new Payload();
        Payload item00 = new Payload();
        item00.data = new Object();
        item00.code = 200;
        item00.data = "#e12ea6f2";
        items.add(item00);
        Payload item1 = new Payload();
        item1.data = new Object();
        item1.code = 21;
        items.add(item1);
        Payload item2 = new Payload();
        item2.data = new Object();
        item2.code = 201;
        items.add(item2);
        Payload item3 = new Payload();
        item3.data = new Object();
        item3.code = 10;
        items.add(item3);
        Payload item22 = new Payload();
        item22.data = new Object();
        item22.code = 202;
        items.add(item22);
        Payload item23 = new Payload();
        item23.data = new Object();
        item23.code = 2;
        items.add(item23);
        Payload item4 = new Payload();
        item4.data = new Object();
        item4.code = 204;
        items.add(item4);
        Payload item45 = new Payload();
        item45.data = new Object();
        item45.code = 208;
        items.add(item45);
        Payload item44 = new Payload();
        item44.data = new Object();
        item44.code = 215;
        items.add(item44);
        Payload item5 = new Payload();
        item5.data = new Object();
        item5.code = 206;
        items.add(item5);

        // Replaces the adapter's whole list and redraws it, so the list holds only the marker rows
        // until the next applyData.
        adapter.replaceItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the same skeleton as buildDefaultItems except that the 215 row becomes 205 and a 207
     * row is appended. That gives eleven rows: 200, 21, 201, 10, 202, 2, 204, 208, 205, 206, 207.
     * Calling it again drops every inserted section.
     */
    private void buildAlternateItems() {
        List<Payload> items = new ArrayList<>();
        new Payload();
        Payload item00 = new Payload();
        item00.data = new Object();
        item00.code = 200;
        item00.data = "#e12ea6f2";
        items.add(item00);
        Payload item1 = new Payload();
        item1.data = new Object();
        item1.code = 21;
        items.add(item1);
        Payload item2 = new Payload();
        item2.data = new Object();
        item2.code = 201;
        items.add(item2);
        Payload item3 = new Payload();
        item3.data = new Object();
        item3.code = 10;
        items.add(item3);
        Payload item22 = new Payload();
        item22.data = new Object();
        item22.code = 202;
        items.add(item22);
        Payload item23 = new Payload();
        item23.data = new Object();
        item23.code = 2;
        items.add(item23);
        Payload item4 = new Payload();
        item4.data = new Object();
        item4.code = 204;
        items.add(item4);
        Payload item45 = new Payload();
        item45.data = new Object();
        item45.code = 208;
        items.add(item45);
        Payload item44 = new Payload();
        item44.data = new Object();
        item44.code = 205;
        items.add(item44);
        Payload item5 = new Payload();
        item5.data = new Object();
        item5.code = 206;
        items.add(item5);
        Payload item6 = new Payload();
        item6.data = new Object();
        item6.code = 207;
        items.add(item6);

        adapter.replaceItems(items);
        adapter.notifyDataSetChanged();
    }

    /**
     * For each filled list, builds a block and inserts it after a marker row. Every payload's
     * status is set to the code of its marker. Study plans, favorites, categories and shortcuts
     * pass null when empty; recommended and live courses insert nothing then. The whole adapter is
     * redrawn through refreshTask at the end.
     */
    private void buildSections() {
        if (null != studyPlans && studyPlans.size() > 0) {
            List<Payload> studyPlansPayloads = new ArrayList<>();

            // A block opens with a code-169 splitter carrying 40 and a grey extra, then its header
            // row. For example, two study plans give four payloads: splitter, code-13 header and
            // two code-14 rows.
            Payload studyPlanSplitter = new Payload();
            studyPlanSplitter.code = 169;
            studyPlanSplitter.data = 40;
            studyPlanSplitter.extra = "#FFE8E8E8";
            studyPlanSplitter.status = 208;
            studyPlansPayloads.add(studyPlanSplitter);

            Payload studyPlanHeader = new Payload();
            studyPlanHeader.code = 13;
            studyPlanHeader.status = 208;
            studyPlansPayloads.add(studyPlanHeader);

            for (StudyPlan pojo : studyPlans) {
                Payload item22 = new Payload();
                item22.code = 14;
                item22.status = 208;
                item22.data = pojo;
                studyPlansPayloads.add(item22);
            }

            adapter.insertItemsAfterType208(studyPlansPayloads);
        } else {
            adapter.insertItemsAfterType208(null);
        }

        // Recommended block: a 40 splitter, a code-4 header, a splitter carrying 1, then one
        // code-12 row per course. Three courses give six payloads.
        if (null != recommendCourses && recommendCourses.size() > 0) {
            List<Payload> recommendPayloads = new ArrayList<>();

            Payload recommendSplitter = new Payload();
            recommendSplitter.code = 169;
            recommendSplitter.data = 40;
            recommendSplitter.extra = "#FFE8E8E8";
            recommendSplitter.status = 206;
            recommendPayloads.add(recommendSplitter);

            Payload recommendHeader = new Payload();
            recommendHeader.code = 4;
            recommendHeader.status = 206;
            recommendPayloads.add(recommendHeader);

            Payload splitter2 = new Payload();
            splitter2.code = 169;
            splitter2.data = 1;
            splitter2.extra = "#FFE8E8E8";
            splitter2.status = 206;
            recommendPayloads.add(splitter2);

            for (cn.com.brirerel.mooc.model.Course recommendCourse : recommendCourses) {
                Payload item22 = new Payload();
                item22.code = 12;
                item22.status = 206;
                item22.data = recommendCourse;
                recommendPayloads.add(item22);
            }

            adapter.insertItemsAfterType206(recommendPayloads);
        }

        // Live courses get one code-16 row each, all marked with status 215.
        if (null != liveCourses && liveCourses.size() > 0) {
            List<Payload> livePayloads = new ArrayList<>();

            Payload liveSplitter = new Payload();
            liveSplitter.code = 169;
            liveSplitter.data = 40;
            liveSplitter.extra = "#FFE8E8E8";
            liveSplitter.status = 215;
            livePayloads.add(liveSplitter);

            Payload liveHeader = new Payload();
            liveHeader.code = 15;
            liveHeader.status = 215;
            livePayloads.add(liveHeader);

            Payload splitter3 = new Payload();
            splitter3.code = 169;
            splitter3.data = 1;
            splitter3.extra = "#FFE8E8E8";
            splitter3.status = 215;
            livePayloads.add(splitter3);

            for (cn.com.brirerel.mooc.model.Course recommendCourse : liveCourses) {
                Payload item22 = new Payload();
                item22.code = 16;
                item22.status = 215;
                item22.data = recommendCourse;
                livePayloads.add(item22);
            }

            adapter.insertItemsAfterType205(livePayloads);
        }

        // The whole favorites list rides in a single code-19 row, not one row per course.
        if (null != favoriteCourses && favoriteCourses.size() > 0) {
            List<Payload> favoritePayloads = new ArrayList<>();

            Payload favoriteSplitter = new Payload();
            favoriteSplitter.code = 169;
            favoriteSplitter.data = 40;
            favoriteSplitter.extra = "#FFE8E8E8";
            favoriteSplitter.status = 209;
            favoritePayloads.add(favoriteSplitter);

            Payload favoriteHeader = new Payload();
            favoriteHeader.code = 18;
            favoriteHeader.status = 209;
            favoritePayloads.add(favoriteHeader);

            Payload item22 = new Payload();
            item22.code = 19;
            item22.data = favoriteCourses;
            item22.status = 209;
            favoritePayloads.add(item22);
            adapter.insertItemsAfterType209(favoritePayloads);
        } else {
            adapter.insertItemsAfterType209(null);
        }

        // All groups are flattened into one list that is inserted once. Each group adds a 40
        // splitter, a code-22 row with its category, a splitter carrying 1, and one code-23 row
        // per course. Groups with 3 and 1 courses give 3+3+3+1 = 10 payloads. A null courses list
        // in a group would throw.
        if (null != categories && categories.size() > 0) {
            List<Payload> catgeoryPayloads = new ArrayList<>();
            for (CourseGroup pojo : categories) {
                Payload item100 = new Payload();
                item100.code = 169;
                item100.data = 40;
                item100.status = 207;
                item100.extra = "#FFE8E8E8";
                catgeoryPayloads.add(item100);

                Payload item101 = new Payload();
                item101.data = pojo.category;
                item101.code = 22;
                item101.status = 207;
                catgeoryPayloads.add(item101);

                Payload item100consume = new Payload();
                item100consume.code = 169;
                item100consume.data = 1;
                item100consume.status = 207;
                item100consume.extra = "#FFE8E8E8";
                catgeoryPayloads.add(item100consume);

                for (cn.com.brirerel.mooc.model.Course course : pojo.courses) {
                    Payload item8 = new Payload();
                    item8.data = course;
                    item8.code = 23;
                    item8.status = 207;
                    catgeoryPayloads.add(item8);
                }
            }
            adapter.insertItemsAfterType207(catgeoryPayloads);
        } else {
            adapter.insertItemsAfterType207(null);
        }

        // Shortcuts are used only when there are exactly four. A fifth code-24 row with a new
        // Attachment is added. With span 2 each, the five rows fill the 10-column grid in one
        // line: 5 × 2 = 10.
        if (null != shortcuts && shortcuts.size() == 4) {
            List<Payload> shortcutsPayloads = new ArrayList<>();
            for (Attachment shortcut : shortcuts) {
                Payload itemType = new Payload();
                itemType.data = shortcut;
                itemType.code = 24;
                itemType.status = 204;
                shortcutsPayloads.add(itemType);
            }
            Payload shortcutType = new Payload();
            shortcutType.data = new Attachment();
            shortcutType.code = 24;
            shortcutType.status = 204;
            shortcutsPayloads.add(shortcutType);
            adapter.insertItemsAfterType204(shortcutsPayloads);
        } else {
            adapter.insertItemsAfterType204(null);
        }

        // The redraw is queued on the view's handler, so it runs after all six inserts above have
        // finished.
        recyclerView.post(refreshTask);
    }

    /**
     * Matches buildSections in every block but the live one. Here that block is marked 205 and
     * ends in a single code-17 row that carries the whole liveCourses list.
     */
    private void buildSectionsLite() {
        if (null != studyPlans && studyPlans.size() > 0) {
            List<Payload> studyPlansPayloads = new ArrayList<>();

            Payload studyPlanSplitter = new Payload();
            studyPlanSplitter.code = 169;
            studyPlanSplitter.data = 40;
            studyPlanSplitter.extra = "#FFE8E8E8";
            studyPlanSplitter.status = 208;
            studyPlansPayloads.add(studyPlanSplitter);

            Payload studyPlanHeader = new Payload();
            studyPlanHeader.code = 13;
            studyPlanHeader.status = 208;
            studyPlansPayloads.add(studyPlanHeader);

            for (StudyPlan pojo : studyPlans) {
                Payload item22 = new Payload();
                item22.code = 14;
                item22.status = 208;
                item22.data = pojo;
                studyPlansPayloads.add(item22);
            }

            adapter.insertItemsAfterType208(studyPlansPayloads);
        } else {
            adapter.insertItemsAfterType208(null);
        }

        if (null != recommendCourses && recommendCourses.size() > 0) {
            List<Payload> recommendPayloads = new ArrayList<>();

            Payload recommendSplitter = new Payload();
            recommendSplitter.code = 169;
            recommendSplitter.data = 40;
            recommendSplitter.extra = "#FFE8E8E8";
            recommendSplitter.status = 206;
            recommendPayloads.add(recommendSplitter);

            Payload recommendHeader = new Payload();
            recommendHeader.code = 4;
            recommendHeader.status = 206;
            recommendPayloads.add(recommendHeader);

            Payload splitter2 = new Payload();
            splitter2.code = 169;
            splitter2.data = 1;
            splitter2.extra = "#FFE8E8E8";
            splitter2.status = 206;
            recommendPayloads.add(splitter2);

            for (cn.com.brirerel.mooc.model.Course recommendCourse : recommendCourses) {
                Payload item22 = new Payload();
                item22.code = 12;
                item22.status = 206;
                item22.data = recommendCourse;
                recommendPayloads.add(item22);
            }

            adapter.insertItemsAfterType206(recommendPayloads);
        }

        if (null != liveCourses && liveCourses.size() > 0) {
            List<Payload> livePayloads = new ArrayList<>();

            Payload liveSplitter = new Payload();
            liveSplitter.code = 169;
            liveSplitter.data = 40;
            liveSplitter.extra = "#FFE8E8E8";
            liveSplitter.status = 205;
            livePayloads.add(liveSplitter);

            Payload liveHeader = new Payload();
            liveHeader.code = 15;
            liveHeader.status = 205;
            livePayloads.add(liveHeader);

            Payload splitter3 = new Payload();
            splitter3.code = 169;
            splitter3.data = 1;
            splitter3.extra = "#FFE8E8E8";
            splitter3.status = 205;
            livePayloads.add(splitter3);

            // One row carries the entire live list, so clicks inside it are reported against
            // liveCourses positions through onCourseClick.
            Payload item22 = new Payload();
            item22.code = 17;
            item22.data = liveCourses;
            item22.status = 205;
            livePayloads.add(item22);

            adapter.insertItemsAfterType205(livePayloads);
        }

        if (null != favoriteCourses && favoriteCourses.size() > 0) {
            List<Payload> favoritePayloads = new ArrayList<>();

            Payload favoriteSplitter = new Payload();
            favoriteSplitter.code = 169;
            favoriteSplitter.data = 40;
            favoriteSplitter.extra = "#FFE8E8E8";
            favoriteSplitter.status = 209;
            favoritePayloads.add(favoriteSplitter);

            Payload favoriteHeader = new Payload();
            favoriteHeader.code = 18;
            favoriteHeader.status = 209;
            favoritePayloads.add(favoriteHeader);

            Payload item22 = new Payload();
            item22.code = 19;
            item22.data = favoriteCourses;
            item22.status = 209;
            favoritePayloads.add(item22);
            adapter.insertItemsAfterType209(favoritePayloads);
        } else {
            adapter.insertItemsAfterType209(null);
        }

        if (null != categories && categories.size() > 0) {
            List<Payload> catgeoryPayloads = new ArrayList<>();
            for (CourseGroup pojo : categories) {
                Payload item100 = new Payload();
                item100.code = 169;
                item100.data = 40;
                item100.status = 207;
                item100.extra = "#FFE8E8E8";
                catgeoryPayloads.add(item100);

                Payload item101 = new Payload();
                item101.data = pojo.category;
                item101.code = 22;
                item101.status = 207;
                catgeoryPayloads.add(item101);

                Payload item100consume = new Payload();
                item100consume.code = 169;
                item100consume.data = 1;
                item100consume.status = 207;
                item100consume.extra = "#FFE8E8E8";
                catgeoryPayloads.add(item100consume);

                for (cn.com.brirerel.mooc.model.Course course : pojo.courses) {
                    Payload item8 = new Payload();
                    item8.data = course;
                    item8.code = 23;
                    item8.status = 207;
                    catgeoryPayloads.add(item8);
                }
            }
            adapter.insertItemsAfterType207(catgeoryPayloads);
        } else {
            adapter.insertItemsAfterType207(null);
        }

        if (null != shortcuts && shortcuts.size() == 4) {
            List<Payload> shortcutsPayloads = new ArrayList<>();
            for (Attachment shortcut : shortcuts) {
                Payload itemType = new Payload();
                itemType.data = shortcut;
                itemType.code = 24;
                itemType.status = 204;
                shortcutsPayloads.add(itemType);
            }
            Payload shortcutType = new Payload();
            shortcutType.data = new Attachment();
            shortcutType.code = 24;
            shortcutType.status = 204;
            shortcutsPayloads.add(shortcutType);
            adapter.insertItemsAfterType204(shortcutsPayloads);
        } else {
            adapter.insertItemsAfterType204(null);
        }

        recyclerView.post(refreshTask);
    }

    /**
     * Stores the callback in the doneCallback field.
     */
    public void setDoneCallback(DoneCallback doneCallback) {
        this.doneCallback = doneCallback;
    }

    /**
     * Stores the listener that onItemClick and toolbarClick call for page switches and searches;
     * it may be null until set.
     */
    public void setListener(PageSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches the home catalog and applies it. An empty token first hands off to
     * handleSessionExpired, as loadUserData does. onDone is called from onStart, from progress 2
     * or 3, from onError and after applyData in onSuccess. If MoocApi reports start and then
     * success, the callback therefore runs twice.
     */
    public void loadData(final DoneCallback callback) {
        if (TextUtils.isEmpty(AppUtils.getUserToken())) {
            try {
                AppUtils.handleSessionExpired(getActivity());
                return;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        ResultCallback welcomeCallback = new ResultCallback() {
            @Override
            public void onStart() {
                try {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            MainFragment.this.activity.getResources().getString(R.string.str_net_exception));
                    // The callback here sits inside the try, after the toast. If the toast throws,
                    // for example because activity is null, onDone is skipped for this event.
                    if (null != callback) callback.onDone();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int percentage) {
                if (2 == percentage || 3 == percentage) {
                    if (null != callback) callback.onDone();
                }
            }

            @Override
            public void onError(Exception error) {
                if (null != callback) callback.onDone();
            }

            @Override
            public void onResponse(Object result) {
            }

            @Override
            public void onSuccess(Object result) {
                // The result must be a CourseCatalog; any other type throws ClassCastException
                // before the callback is reached.
                CourseCatalog catalog = (CourseCatalog) result;
                applyData(catalog);
                if (null != callback) callback.onDone();
            }
        };

        // Both endpoints receive the same six string arguments and share welcomeCallback; only the
        // method differs with the cached course choice.
        if (isSpecialCourseChosen()) {
            MoocApi.getWelcomePageWithType(HJApplication.getAppContext(), "0", "6", "0", "4",
                    "0", "6", welcomeCallback);
        } else
            MoocApi.getWelcomePageData(HJApplication.getAppContext(), "0", "6", "0", "4", "0",
                    "6", welcomeCallback);
    }

    /**
     * Rebuilds the skeleton for the current mode, which drops any loaded sections. It then
     * restarts the pull-refresh, returns to the top and starts a sync pull. Failures in the
     * refresh start or scroll are printed and do not stop the sync.
     */
    public void reload(String username) {
        if (isSpecialCourseChosen()) {
            buildDefaultItems();
        } else buildAlternateItems();
        try {
            pullRefreshHelper.startRefresh();
            recyclerView.scrollToPosition(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        SyncManager.runPullAndMerge();
    }

    /**
     * Delivered on the main thread while the fragment is registered, from onCreate to onDestroy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downNotificationThread(TaskEvent event) {
        final String message = event.errorMessage;
        DownloadInfo task = event.task;
        boolean success = event.success;
        if (message.equalsIgnoreCase("onStart") || message.equalsIgnoreCase("onProgress")
                || message.equalsIgnoreCase("onStop") || message.equalsIgnoreCase("onStopAll")
                || message.equalsIgnoreCase("onSuccess") || message.equalsIgnoreCase("onError")
                || message.equalsIgnoreCase("onDelete")) {

        } else if (message.equalsIgnoreCase("onPause")) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException.
        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tasks are created here, before onCreateView, so they exist when the section builders
        // or onResume post them.
        refreshTask = new InstanceRefreshTask(this, "INSTANCE1");
        reloadTask = new InstanceRefreshTask(this, "INSTANCE2");
        // The isRegistered check keeps EventBus from throwing on a second registration of the same
        // instance.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        Logger.info(TAG, ":::::::::::::onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Logger.info(TAG, ":::::::::::::onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        // Ten columns: study plan (14) and category course (23) rows take 5, so two share a line.
        // Shortcut (24) rows take 2, so five share a line, and every other code takes the full 10.
        // For example, four study plans fill two lines.
        GridLayoutManager gr = new GridLayoutManager(getActivity(), 10);
        gr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 0;
                switch (adapter.getItemViewType(position)) {
                    case 14:
                        spanSize = 5;
                        break;
                    case 24:
                        spanSize = 2;
                        break;
                    case 23:
                        spanSize = 5;
                        break;
                    default:
                        spanSize = 10;
                        break;
                }
                return spanSize;
            }
        });
        recyclerView.setLayoutManager(gr);
        // Built with activity, which onAttach has set before this point.
        adapter = new HomeListAdapter(activity);
        adapter.setEditMode(true);
        adapter.setListener(onItemClick);
        adapter.setExtraListener(onCourseClick);
        adapter.setLikeListener(onFavoriteClick);
        recyclerView.setAdapter(adapter);
        // The skeleton is in place before initRefresh, so the marker rows exist before any load
        // result is inserted after them.
        if (isSpecialCourseChosen()) {
            buildDefaultItems();
        } else buildAlternateItems();
        initRefresh();
        // Runs after recyclerView is assigned, since initToolbar attaches its scroll listener to
        // it.
        initToolbar(rootView);

        messageIcon = (ImageView) rootView.findViewById(R.id.iv_home_message);
        searchInput = (TextView) rootView.findViewById(R.id.et_main_search_input);
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_main_search_input);
        searchHint = (TextView) rootView.findViewById(R.id.tv_main_search_input);
        // Shared by the search input, icon and hint. It opens the search screen with the search
        // category, default sort and no tag.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = CourseMoreActivity.createSearchIntent(activity,
                        "CATAGORY_TYPE_SEARCH", "SORT_DEFAULT", null, null);
                if (AppUtils.canStartActivity(activity, i, false)) AppUtils.startActivity(activity, i);
                else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
            }
        };
        messageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = MessageActivity.createIntent(activity);
                AppUtils.startActivity(activity, i);
            }
        });
        searchInput.setOnClickListener(clickListener);
        searchIcon.setOnClickListener(clickListener);
        searchHint.setOnClickListener(clickListener);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and drops any pending task posts. The try covers views that
        // are null when the view was never created.
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this);
        Logger.info(TAG, "::::::::::::::::::::onDestroy");
        try {
            recyclerView.removeCallbacks(refreshTask);
            toolbarLayout.removeCallbacks(reloadTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.info(TAG, "::::::::::::::::::::onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.info(TAG, "::::::::::::::::::::onLowMemory");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "::::::::::::::::::::onPause");
    }

    @Override
    public void onResume() {
        Logger.info(TAG, "::::::::::::::::::::onResume");
        super.onResume();
        // 刷新用户信息
        UserApi.refreshUserInfo(new ResultCallback() {
            @Override
            public void onStart() {

                try {
                    // The null check covers a callback that arrives after onDetach has cleared
                    // activity.
                    if (null != activity) ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int percentage) {
                if (3 == percentage) {
                    AppUtils.handleSessionExpired(getActivity());
                }
            }

            @Override
            public void onError(Exception error) {

            }

            @Override
            public void onResponse(Object result) {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    Account account = (Account) result;
                    CacheManager.getInstance(HJApplication.getAppContext()).put("account",
                            account);
                    AppUtils.refreshCache();
                    scheduleReload();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info(TAG, "::::::::::::::::::::onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info(TAG, "::::::::::::::::::::onStop");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.info(TAG, ":::::::::::::onViewCreated");
        // The load is delayed 5000 ms through searchInput's handler and then run on
        // HjMainActivity's thread pool. When loadUserData reports done, the hourly sync is
        // scheduled. An empty token ends early without calling onDone, so no sync is scheduled
        // then.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                HjMainActivity.getThreadPool().execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                loadUserData(new DoneCallback() {
                                    @Override
                                    public void onDone() {
                                        Logger.info(TAG, "下载已购买的课程");
                                        SyncManager.scheduleHourlySync();
                                    }
                                });
                            }
                        });
            }
        }, 5 * 1000);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // The key is removed from the bundle before the superclass restores state from it.
        if (null != savedInstanceState) savedInstanceState.remove("Android:support:fragments");
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Holds the fragment only weakly, so a pending post does not keep it alive. If the fragment
     * has been collected, run does nothing. The id picks the action: "INSTANCE1" redraws the
     * adapter and "INSTANCE2" checks the account. Both are matched ignoring case, and any other id
     * does nothing.
     */
    public static class InstanceRefreshTask implements Runnable {

        private WeakReference<MainFragment> fragment;
        private String instanceId;

        public InstanceRefreshTask(MainFragment fragment, String id) {
            this.fragment = new WeakReference<>(fragment);
            this.instanceId = id;
        }

        @Override
        public void run() {
            final MainFragment activityInstance = fragment.get();
            if (null != activityInstance) {
                if (instanceId.equalsIgnoreCase("INSTANCE1")) {
                    activityInstance.refreshAdapter();
                } else if (instanceId.equalsIgnoreCase("INSTANCE2")) {
                    activityInstance.checkAccountMessage();
                }
            }
        }
    }
}
