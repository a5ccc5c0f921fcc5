/*
 * Shows the locally stored child tags as a vertical list and reloads them from the course-tag
 * request. loadCourses first reads the local tags into courses, then calls MoocApi.getCourseTags
 * on the main activity's thread pool. Each callback posts message 100 or 102 to CategoryHandler,
 * which runs refreshList on the main looper to rebuild the adapter rows. Order matters: onCreate
 * must build the handler before onViewCreated calls loadCourses, and onCreateView must build the
 * adapter before any message is handled. The static needRefresh flag gates loading: loadCourses
 * clears it, and onSaveInstanceState or a tap on the placeholder row sets it again.
 */
package cn.com.brirerel.mooc.main_update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.HomeListAdapter;
import cn.com.brirerel.mooc.tag.TagDao;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.tag.bean.TagBean;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment {
    private static final String TAG = CategoryFragment.class.getSimpleName();
    private ImageView backView, moreView;
    private TextView titleView;
    private Activity activity;
    private RecyclerView recyclerView;
    private HomeListAdapter adapter;
    /**
     * The list is replaced as a whole by each TagDao.getLocalChildTags call, never edited in
     * place. refreshList renders whichever list is current when it runs.
     */
    private List<TagBean> courses = new ArrayList<>();
    private PageSwitchListener parentCallback;
    private CategoryHandler handler;
    //是否需要刷新数据
    public static boolean needRefresh = true;

    /**
     * The constructor is private, so code creates instances through newInstance.
     */
    @SuppressLint("ValidFragment")
    private CategoryFragment() {
        Logger.error("交通云教育_平板生命周期__", CategoryFragment.class.getSimpleName() + "  CategoryFragment call");
    }

    /**
     * Attaches an empty argument Bundle, so getArguments is non-null on the new fragment.
     */
    public static CategoryFragment newInstance() {
        Logger.error("FRAGMENT__", "CategoryFragment :: newInstance");
        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Rebuilds the rows from courses and redraws the list. Each TagBean becomes one Payload with
     * code 140, so three tags give three rows. An empty list gives a single placeholder row with
     * code 1120 and a no-data text, and itemClickListener treats a tap on that row as a retry.
     */
    private void refreshList() {
        List<Payload> list = new ArrayList<>();
        if (courses.size() > 0) {
            for (TagBean s : courses) {
                Payload p = new Payload();
                p.data = s;
                p.code = 140;
                list.add(p);
            }
            adapter.replaceItems(list);
        } else {
            Payload p = new Payload();
            p.data = "暂无数据";
            p.code = 1120;
            list.add(p);
            adapter.replaceItems(list);
        }
        // Redraws the whole list, so every visible row is bound again.
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the course list in its automatic-search mode. The toast path is wrapped in try/catch
     * because the activity field is null after onDetach.
     */
    public void openSearch() {
        Intent it = CourseMoreActivity.createCourseIntent(getActivity(), "CATAGORY_TYPE_SEARCH_AUTO", "SORT_DEFAULT");
        if (AppUtils.canStartActivity(getActivity(), it, false)) {
            AppUtils.startActivity(getActivity(), it);
        } else {
            try {
                ToastUtil.getInstance().showText(getActivity(), activity.getString(R.string.str_cant_start_activity));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setParentCallback(PageSwitchListener parentCallback) {
        this.parentCallback = parentCallback;
    }

    /**
     * Does nothing unless needRefresh is set. It never calls refreshList directly, so new rows
     * appear only after a callback posts a message to the handler.
     */
    public void loadCourses() {
        if (needRefresh) {
            if (needRefresh) {
                needRefresh = false;
            }
            // This local copy is read first, so a 102 message that follows an error still shows
            // the stored tags.
            courses = TagDao.getLocalChildTags();
            HjMainActivity.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    MoocApi.getCourseTags(null, new ResultCallback() {

                        @Override
                        public void onError(Exception error) {
                            // An error still refreshes the list, which shows the local tags, or
                            // the placeholder row if there are none.
                            handler.obtainMessage(102).sendToTarget();
                        }

                        @Override
                        public void onResponse(Object response) {
                        }

                        @Override
                        public void onSuccess(Object response) {
                            // Reads the local store again after a successful call, so the next
                            // refresh shows the store's current contents.
                            courses = TagDao.getLocalChildTags();
                            handler.obtainMessage(100).sendToTarget();
                        }

                        @Override
                        public void onStart() {
                            // Shows the network-exception toast only while attached, because
                            // activity is nulled in onDetach. It then posts 102 so the current
                            // local tags are shown.
                            try {
                                if (activity != null) {
                                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                            activity.getResources().getString(R.string.str_net_exception));
                                }
                                handler.obtainMessage(102).sendToTarget();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                            // Every progress report posts another refresh.
                            handler.obtainMessage(102).sendToTarget();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be an Activity. The reference is used for strings and as
        // the list's context, and it is cleared in onDetach.
        activity = (Activity) context;
        Logger.error("交通云教育_平板生命周期__", CategoryFragment.class.getSimpleName() + "  onAttach call");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is built here, after onAttach, because its constructor needs getContext() to
        // get the main looper.
        handler = new CategoryHandler(this);
        Logger.error("交通云教育_平板生命周期__", CategoryFragment.class.getSimpleName() + "  onCreate call");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_category_new, container, false);
        // A failure anywhere in this setup is only printed, and the inflated root is still
        // returned.
        try {
            RelativeLayout layout = (RelativeLayout) root.findViewById(R.id.rl_category_header);
            ThemeActivity.setViewBackgroundColor(layout, ThemeActivity.blueColor);
            titleView = (TextView) root.findViewById(R.id.tv_toolbar_title);
            titleView.setText("课程");
            backView = (ImageView) root.findViewById(R.id.iv_toolbar_back);
            // INVISIBLE hides the back icon but keeps its space, so the title stays in place.
            backView.setVisibility(View.INVISIBLE);
            moreView = (ImageView) root.findViewById(R.id.iv_toolbar_more);
            moreView.setVisibility(View.VISIBLE);
            moreView.setImageResource(R.drawable.searchbar_icon_search);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The toolbar button opens the plain search mode through createSearchIntent.
                    // openSearch opens the automatic-search mode instead.
                    Intent it = CourseMoreActivity.createSearchIntent(getActivity(), "CATAGORY_TYPE_SEARCH", "SORT_DEFAULT", null, null);
                    if (AppUtils.canStartActivity(getActivity(), it, false)) {
                        AppUtils.startActivity(getActivity(), it);
                    } else {
                        try {
                            ToastUtil.getInstance().showText(getActivity(), activity.getString(R.string.str_cant_start_activity));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            recyclerView = (RecyclerView) root.findViewById(R.id.rv_category);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            // Fills courses here, but no rows are shown until a handler message triggers
            // refreshList.
            courses = TagDao.getLocalChildTags();
            adapter = new HomeListAdapter(activity);
            // The listener reacts only to the placeholder row.
            adapter.setListener(itemClickListener);
            recyclerView.setAdapter(adapter);
            // Adds 20 raw pixels above every row, the first row included.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.top = 20;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.error("交通云教育_平板生命周期__", CategoryFragment.class.getSimpleName() + "  onCreateView call");
        return root;
    }

    @Override
    public void onDestroy() {
        Logger.error(TAG, "CategoryFragment:: onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.error("交通云教育_平板生命周期__", CategoryFragment.class.getSimpleName() + "  onDestroyView call");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later callbacks skip the toast, or fall into the try/catch, once the fragment
        // is detached.
        activity = null;
        Logger.error("交通云教育_平板生命周期__", CategoryFragment.class.getSimpleName() + "  onDetach call");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.error("交通云教育_平板生命周期__", CategoryFragment.class.getSimpleName() + "  onPause call");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated has already run loadCourses and cleared needRefresh, so this call loads
        // again only after the flag has been set back.
        loadCourses();
        Logger.error("交通云教育_平板生命周期__", CategoryFragment.class.getSimpleName() + "  onResume call");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Makes the next loadCourses call, for example in onResume, fetch the tags again.
        needRefresh = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.error("交通云教育_平板生命周期__", CategoryFragment.class.getSimpleName() + "  onStart call");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.error("交通云教育_平板生命周期__", CategoryFragment.class.getSimpleName() + "  onStop call");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadCourses();
        Logger.error("交通云教育_平板生命周期__", CategoryFragment.class.getSimpleName() + "  onViewCreated call");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Removes this entry from the saved bundle before the superclass restores view state.
            savedInstanceState.remove("Android:support:fragments");
        }
        Logger.error("交通云教育_平板生命周期__", CategoryFragment.class.getSimpleName() + "  onViewStateRestored call");
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Delivers the request results on the main looper. It holds the fragment through a
     * WeakReference, so a pending message does not keep a discarded fragment alive. Messages that
     * arrive after the fragment is collected are dropped. Codes 100 and 102 both refresh the list,
     * and any other code is ignored.
     */
    static class CategoryHandler extends Handler {

        WeakReference<CategoryFragment> fragmentRef;

        public CategoryHandler(CategoryFragment fragment) {
            // getContext() must be non-null, so the handler can only be built while the fragment
            // is attached.
            super(fragment.getContext().getMainLooper());
            fragmentRef = new WeakReference<CategoryFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CategoryFragment fragment = fragmentRef.get();
            if (fragment != null) {
                if (msg.what == 100) {
                    fragment.refreshList();
                } else if (msg.what == 102) {
                    fragment.refreshList();
                }
            }
        }
    }

    /**
     * position indexes the adapter's current rows. Only a row with code 1120, the no-data
     * placeholder, forces needRefresh and starts a new load.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (adapter.getItems().get(position).code == 1120) {
                needRefresh = true;
                loadCourses();
            }
        }
    };
}
