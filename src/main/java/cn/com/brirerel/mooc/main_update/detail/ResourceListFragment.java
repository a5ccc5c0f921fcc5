/*
 * Lists a course's comments page by page in a RecyclerView. onCreateView creates the adapter, sets
 * up the list and its EndlessScrollListener, then calls reload, which clears the comments and
 * requests the first page. This order matters because reload reads the scroll listener. Each
 * page's lessons are appended to resourceList, and the callback sends message 209 so the handler
 * calls refreshView, which rebuilds every row from resourceList. Scrolling near the end makes the
 * scroll listener request the next page. A successful delete from the secondary click listener
 * triggers a full reload.
 */
package cn.com.brirerel.mooc.main_update.detail;

import android.app.Activity;
import android.content.Context;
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

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ItemClickListener;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.CommunityListAdapter;
import cn.com.brirerel.mooc.adapter.EndlessScrollListener;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Lesson;
import cn.com.brirerel.mooc.model.LessonList;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能: 资源列表Fragment
 */
public class ResourceListFragment extends Fragment {

    /**
     * 资源列表的RecyclerView
     */
    private RecyclerView recyclerView;

    /**
     * 列表项点击时间监听
     */
    private OnItemClickListener listener;

    /**
     * 评论列表
     */
    private List<Lesson> resourceList = new ArrayList<>();

    /**
     * 课程的数据
     */
    private Course courseBean;

    /**
     * 列表适配器
     */
    private CommunityListAdapter adapter;

    /**
     * 底层的View的上下文
     */
    private Activity activity;

    /**
     * fragment的Handler
     */
    private ResourceHandler handler;

    /**
     * 构造函数
     */
    public static ResourceListFragment newInstance(Course courseBean, OnItemClickListener listener) {
        // Only the course goes into the arguments; the listener is set on the field below.
        Bundle args = new Bundle();

        args.putSerializable("course_bean", courseBean);

        ResourceListFragment fragment = new ResourceListFragment();
        fragment.listener = listener;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 更新UI
     */
    static class ResourceHandler extends Handler {
        /**
         * A weak reference lets a queued refresh arrive after the fragment is collected;
         * handleMessage then skips it.
         */
        WeakReference<ResourceListFragment> fragmentRef;

        public ResourceHandler(ResourceListFragment fragment) {
            // Needs an attached context; the main looper makes refreshView run on the UI thread.
            super(fragment.getContext().getMainLooper());
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ResourceListFragment fragment = fragmentRef.get();
            if (fragment != null) {
                int messageID = msg.what;
                switch (messageID) {
                    // 209 is the only code handled, and it rebuilds the rows from resourceList.
                    case 209: {
                        fragment.refreshView();
                    }
                    break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * 加载指定页数据
     *
     * @param page 页数
     * @param size 每页的数据条数
     */
    private void loadPage(int page, int size) {
        // The offset sent is page times 10 whatever size is, so page 2 asks from item 20;
        // courseBean must be non-null.
        MoocApi.getCourseComments(activity, page * 10, size, courseBean.courseId, new ResultCallback() {
            @Override
            public void onStart() {
                try {
                    if (activity != null) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                activity.getResources().getString(R.string.str_net_exception));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int state) {
                // Any progress report also triggers a refresh of the rows.
                handler.obtainMessage(209).sendToTarget();
            }

            @Override
            public void onError(Exception e) {
                try {
                    if (activity != null) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                activity.getResources().getString(R.string.str_net_exception));
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onSuccess(Object response) {
                try {
                    LessonList lessonList = (LessonList) response;
                    List<Lesson> lessons = lessonList.lessons;
                    // Two is added to the server total to match the spacer and title rows;
                    // updateList subtracts it for the title, so a total of 25 is stored as 27 and
                    // shown as 25.
                    endlessScrollListener.setTotalItemCount(lessonList.total + 2);
                    if (lessons != null && lessons.size() > 0) {
                        for (Lesson lesson : lessons) {
                            // Pages are appended with no duplicate check; only reload clears the
                            // list.
                            resourceList.add(lesson);
                        }
                    }

                    // The refresh goes through the handler so updateList runs on the main looper.
                    handler.obtainMessage(209).sendToTarget();


                } catch (Exception e) {
                    // A response that is not a LessonList, or any failure above, is printed, and
                    // no refresh is sent.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 刷新界面
     */
    private void refreshView() {
        updateList();
    }

    /**
     * 分页监听
     */
    private EndlessScrollListener endlessScrollListener;

    /**
     * 设置列表view
     */
    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);

        // set up the RecyclerView
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {

                // A 1-pixel top offset separates the rows.
                outRect.top = 1;
            }
        });

        endlessScrollListener = new EndlessScrollListener(linearLayoutManager, activity, recyclerView) {
            @Override
            public void loadPage(final int page, final int size) {

                // The load-more footer is added in a posted Runnable rather than directly inside
                // the scroll callback.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.addLoadMore();
                    }
                });

                // The qualified call reaches the fragment's own loadPage, not this override.
                ResourceListFragment.this.loadPage(page, size);
            }

            @Override
            public void notifyScrolledToEnd(boolean needLoad) {
                // At the end the loading footer is removed; the finished footer is added only when
                // needLoad is true.
                adapter.removeLoadFooter();
                if (needLoad) {
                    adapter.addLoadFinished();
                }
            }
        };
        recyclerView.addOnScrollListener(endlessScrollListener);
    }

    /**
     * ItemClick监听
     */
    private ItemClickListener clickListener = new ItemClickListener() {
        @Override
        public void onClick(int id, int position) {
            try {

                // position indexes the adapter's rows, so it must be a comment row; a spacer or
                // title row holds no Lesson, the cast throws, and the catch below prints it.
                final Lesson comment = (Lesson) adapter.getItems().get(position).data;
                MoocApi.deleteCourseComment(activity, comment.summary, new ResultCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int state) {
                    }

                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onResponse(Object response) {

                    }

                    @Override
                    public void onSuccess(Object response) {
                        // getResources needs the fragment still attached when the success callback
                        // arrives.
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                getResources().getString(R.string.str_op_success));

                        // After a delete the whole list is reloaded from the first page.
                        reload();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    };

    /**
     * 更新列表数据
     */
    private void updateList() {
        List<Payload> datas = new ArrayList<>();
        // The spacer and title rows appear only when there is at least one comment.
        if (resourceList != null && resourceList.size() > 0) {
            Payload payloadTitle = new Payload();

            Payload payload = new Payload();
            payload.code = 1000;
            payload.data = 10;
            datas.add(payload);

            payloadTitle = new Payload();
            payloadTitle.code = 222;
            // The title shows the server total by taking back the 2 added in loadPage.
            payloadTitle.data = endlessScrollListener.getTotalItemCount() - 2;
            datas.add(payloadTitle);

            for (Lesson lesson : resourceList) {
                Payload payload0 = new Payload();
                payload0.code = 221;
                payload0.data = lesson;
                datas.add(payload0);
            }
            Logger.error("交通云教育_评价__", "endlessRecyclerOnScrollListener.getAllItemCount() :: "
                    + endlessScrollListener.getTotalItemCount() + "resource_lists.size() : " + resourceList.size());
        } else {
            //进行绑定数据
            Payload payload = new Payload();
            // With no comments, a single empty-state row with a fixed message replaces the list.
            payload.code = 1120;
            String emptyString = "暂无数据";
            payload.data = emptyString;
            datas.add(payload);
        }

        // 进行界面刷新
        adapter.setItems(datas);
        // setItems replaces all rows, so a full data-set change is reported.
        adapter.notifyDataSetChanged();
    }

    /**
     * 重新加载评论
     */
    public void reload() {
        // Resetting first makes the request below ask for the first page, and clearing drops
        // comments from earlier pages.
        endlessScrollListener.resetPage();
        resourceList.clear();

        // The page size is fixed at 10 here.
        loadPage(endlessScrollListener.currentPage, 10);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseBean = (Course) getArguments().getSerializable("course_bean");

        // Created here because the handler's constructor needs getContext(), which is set once
        // attached.
        handler = new ResourceHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        adapter = new CommunityListAdapter(activity);
        adapter.setListener(listener);
        adapter.setSecondaryListener(clickListener);
        setupRecyclerView();
        // reload must follow setupRecyclerView because it reads endlessScrollListener, which is
        // created there.
        reload();
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        activity = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
