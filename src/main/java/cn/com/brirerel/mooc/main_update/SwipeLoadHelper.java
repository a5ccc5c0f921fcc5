/*
 * Keeps two enabled states. refreshEnabled is the setting the caller chose, while the layout's own
 * enabled flag can be switched off temporarily when load-more fires. applyRefreshEnabled restores
 * the layout from the saved setting. onScrolled records the latest direction in isScrollingDown,
 * and onScrollStateChanged reads it when scrolling stops, so load-more fires only at the end of a
 * downward scroll. All callbacks run on the main thread.
 */
package cn.com.brirerel.mooc.main_update;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.com.brirerel.mooc.util.Logger;

/**
 * Links a SwipeRefreshLayout to a RecyclerView. A pull or startRefresh calls onRefresh. Stopping
 * idle at the last item after a downward scroll reports load-more. setUp must run before any other
 * method, since they all use swipeRefresh.
 */
public class SwipeLoadHelper {

    /**
     * 上下文
     */
    protected Context context;
    /**
     * 刷新布局
     */
    protected SwipeRefreshLayout swipeRefresh;
    /**
     * 列表布局
     */
    protected RecyclerView recyclerView;
    /**
     * 分页列表适配器
     */
    protected RecyclerView.Adapter adapter;
    /**
     * 刷新监听
     */
    protected PagingListener loadListener;
    /**
     * 是否启用刷新
     */
    private boolean refreshEnabled = true;

    /**
     * When set, it is called after every onScrolled event.
     */
    private OnScrollDirectionListener scrollListener;

    private OnLoadMoreListener loadMoreListener;

    /**
     * While true, reaching the bottom also disables pull-to-refresh and calls
     * loadListener.canLoadMore.
     */
    private boolean loadMoreEnabled = true;

    /**
     * True when the last onScrolled had dy > 0. A dy of zero or less sets it false.
     */
    private boolean isScrollingDown = false;

    /**
     * 初始化传参
     */
    private void init(Context context, SwipeRefreshLayout swipeRefresh, RecyclerView recyclerView, RecyclerView.Adapter adapter
    , PagingListener loadListener) {
        this.context = context;
        this.swipeRefresh = swipeRefresh;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.loadListener = loadListener;
    }

    //开始刷新
    public void startRefresh(){
        // Posted to the layout's queue so the spinner is set after the view is laid out.
        // loadListener.onRefresh then also runs on the main thread.
        swipeRefresh.post(new Runnable() {
            @Override public void run() {
                swipeRefresh.setRefreshing(true);
                if(loadListener != null){
                    loadListener.onRefresh();
                }

            }
        });
    }


    /**
     * 启用列表布局
     */
    public void setUp(Context context, SwipeRefreshLayout swipeRefresh, RecyclerView recyclerView
            , RecyclerView.Adapter adapter, PagingListener loadListener) {
        init(context, swipeRefresh, recyclerView, adapter, loadListener);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadListener.onRefresh is called only while the spinner is showing.
                if (swipeRefresh.isRefreshing() && loadListener != null) {
                    loadListener.onRefresh();
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The cast needs a LinearLayoutManager or a subclass of it; any other layout
                // manager throws ClassCastException.
                LinearLayoutManager clm = (LinearLayoutManager) recyclerView.getLayoutManager();
                // With 20 items, this is true only when scrolling has stopped and item 19 is fully
                // visible.
                boolean isBottom =
                        newState == RecyclerView.SCROLL_STATE_IDLE && clm.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1;

                if (isBottom && isScrollingDown) {

                    // Called whether or not loadMoreEnabled is set.
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore(recyclerView);
                    }

                    if (loadMoreEnabled) {
                        // Pull-to-refresh stays off after this until setRefreshEnabled or
                        // applyRefreshEnabled turns it back on. stopRefresh does not re-enable it.
                        swipeRefresh.setEnabled(false);
                        if (loadListener != null) {
                            loadListener.canLoadMore();
                        }
                        Logger.debug("TAG","howes right="+clm.findLastCompletelyVisibleItemPosition());
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.debug("TAG","dy="+dy);
                // A positive dy means the content moved up, so the user is moving toward later
                // items.
                if (dy > 0) {//down
                    isScrollingDown = true;
                    if (loadListener != null) {
                    }
                } else {
                    isScrollingDown = false;
                    if (loadListener != null) {
                    }
                }

                // Reports the current direction on every scroll event, even when the direction has
                // not changed.
                if (scrollListener != null) {
                    scrollListener.onScrollDirectionChanged(isScrollingDown);
                }
            }

        });
    }

    /**
     * 是否启用下拉刷新
     */
    public void setRefreshEnabled(boolean refreshEnabled) {
        // The flag is saved separately so applyRefreshEnabled can restore it after load-more has
        // turned the layout off.
        this.refreshEnabled = refreshEnabled;
        swipeRefresh.setEnabled(refreshEnabled);
    }

    /**
     * 设置颜色样式
     *
     * @param colorResIds
     */
    public void setColorSchemes(int... colorResIds) {
        swipeRefresh.setColorSchemeResources(colorResIds);
    }

    /**
     * 停止刷新
     */
    public void stopRefresh() {
        // Only hides the spinner. It does not change whether pull-to-refresh is enabled.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * 按设置启用或停用下拉刷新
     */
    public void applyRefreshEnabled() {
        // Has the same effect as setRefreshEnabled(refreshEnabled), which reapplies the saved
        // setting to the layout.
        if (refreshEnabled) {
            //启用下拉刷新
            setRefreshEnabled(true);
        } else {
            //不启用下拉刷新
            setRefreshEnabled(false);
        }
    }

    /**
     * onRefresh runs on a pull or on startRefresh. canLoadMore runs when the list reaches the
     * bottom while loadMoreEnabled is true.
     */
    public interface PagingListener {

        void onRefresh();

        boolean canLoadMore();

    }

    public interface OnScrollDirectionListener {
        void onScrollDirectionChanged(boolean scrollDown);
    }

    public interface OnLoadMoreListener {
        void onLoadMore(RecyclerView recyclerView);
    }
}
