/*
 * A scroll listener for a RecyclerView driven by a LinearLayoutManager, doing two jobs. In
 * onScrolled it pages data in: once the previous load has grown the item count and the last rows
 * are visible, it asks the subclass for the next page through loadPage. When the known total is
 * already loaded, it reports this through notifyScrolledToEnd instead. In onScrollStateChanged it
 * runs a Timer while the list moves, which every 100 ms sends the current and total page (10 items
 * per page) to RecyclerWindowService, and it sends a hide operation once scrolling stops. Both
 * paging and page reporting depend on the count given through setTotalItemCount.
 */
package cn.com.brirerel.mooc.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.com.brirerel.mooc.record.RecyclerWindowService;
import cn.com.brirerel.mooc.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 该类实现了滚动到底部时加载下一页数据
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Full number of items available, set from outside; paging stops once the adapter holds this
     * many, and the page reports divide it into pages of 10.
     */
    private int totalItemCount; // 所有项目总数
    private int previousTotal = 0; // 数据加载前的数据总数
    /**
     * Starts true, so nothing is requested until the first onScrolled sees a nonzero item count.
     */
    private boolean loading = true;  //是否正在加载数据
    /**
     * Incremented before each loadPage call, so the first request after construction or resetPage
     * is page 1.
     */
    public int currentPage = 0;
    /**
     * Non-null only while a scroll is in progress, which keeps a second reporting timer from
     * starting.
     */
    private Timer timer = null;
    private LinearLayoutManager layoutManager;
    private Context context;
    public RecyclerView recyclerView;

    public EndlessScrollListener(LinearLayoutManager layoutManager, Context context, RecyclerView recyclerView) {
        this.layoutManager = layoutManager;
        this.context = context;
        this.recyclerView = recyclerView;
    }

    /**
     * Refreshed on every onScrolled call.
     */
    int visibleCount, totalCount, firstVisibleItem;

    // 在滚动过程中向Service服务发送滚动的viewHolder信息
    private void reportPageInfo(RecyclerView recyclerView) {
        // Runs on the Timer's own thread, not the UI thread; errors are caught so that one failure
        // does not end the timer's thread.
        try {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                int firstItemPosition = linearManager.findFirstVisibleItemPosition(); // 第一个可见项的索引
                int lastItemPosition = linearManager.findLastVisibleItemPosition(); // 最后一个可见项的索引
                int allItemCount = this.totalItemCount; // 总的项目总数（含加载项）
                int visibleCount = linearManager.getChildCount(); // 此时可见的项目总数

                if (firstItemPosition != lastItemPosition && visibleCount > 0) {
                    Logger.error("交通云教育_分割__", "firstItemPosition : " + firstItemPosition);
                    Logger.error("交通云教育_分割__", "lastItemPosition : " + lastItemPosition);
                    Logger.error("交通云教育_分割__", "allItemCount : " + allItemCount);
                    Logger.error("交通云教育_分割__", "visibleCount : " + visibleCount);

                    // 需要向Service中发送的具体数据项目
                    int page = 1; // 此时的页码
                    int totalPage = 0;
                    // With 10 rows per page, lastItemPosition 25 gives 25/10+1 = 3, while 20 gives
                    // exactly 20/10 = 2.
                    if (lastItemPosition % 10 == 0) {
                        page = lastItemPosition / 10;
                    } else {
                        page = lastItemPosition / 10 + 1;
                    }
                    // Rounds up: 45 items give 5 pages and 40 give 4, and a total of 0 gives 0
                    // pages.
                    if (this.totalItemCount % 10 == 0) {
                        totalPage = totalItemCount / 10;
                    } else {
                        totalPage = totalItemCount / 10 + 1;
                    }
                    // The top of the list always reports page 1, and a computed page beyond
                    // totalPage is capped at totalPage.
                    if (firstItemPosition == 0) {
                        page = 1;
                    } else if (page > totalPage) {
                        page = totalPage;
                    }

                    // 启动服务
                    Intent intent = new Intent(context, RecyclerWindowService.class);
                    // Each tick starts the service again with the show operation and fresh page
                    // numbers.
                    intent.putExtra("operation", RecyclerWindowService.OPERATION_SHOW);
                    intent.putExtra("current_page", page);
                    intent.putExtra("total_page", totalPage);
                    context.startService(intent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks RecyclerWindowService to run its hide operation.
     */
    private void sendStopOperation() {
        Intent intent = new Intent(context, RecyclerWindowService.class);
        intent.putExtra("operation", RecyclerWindowService.OPERATION_HIDE);
        context.startService(intent);
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    /**
     * 设置列表中的数据总项目数
     */
    public void setTotalItemCount(int totalItemCount) {
        // Resetting previousTotal lets the next onScrolled end a pending load as soon as the
        // adapter has any items; a zero total is ignored and the earlier total is kept.
        previousTotal = 0;
        if (totalItemCount == 0) {
            return;
        }
        this.totalItemCount = totalItemCount;
    }

    /**
     * Called with the next page number and 10. The implementation must add rows to the adapter,
     * because the loading state clears only when the item count grows.
     */
    public abstract void loadPage(int page, int totalCount);

    /**
     * Passes true when the end is reached with the list scrolled away from the top, and false when
     * the first row is still visible, which means every item fits on screen.
     */
    public abstract void notifyScrolledToEnd(boolean scrolledToEnd);

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int lastVisibleItemPosition = -1;
        int firstVisibleItemPosition = 0;
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
            lastVisibleItemPosition = linearManager.findLastVisibleItemPosition();
            firstVisibleItemPosition = linearManager.findFirstVisibleItemPosition();
            // Idle cancels the timer and hides. Any other state starts a 100 ms timer with an
            // immediate first report, unless one is already running.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                sendStopOperation();
            } else { // 正在滚动过程中
                if (timer != null) return;
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        reportPageInfo(EndlessScrollListener.this.recyclerView);
                    }
                }, 0, 100L);
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        visibleCount = recyclerView.getChildCount();
        totalCount = layoutManager.getItemCount();
        firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

        // A load ends once the count exceeds the one recorded at the last finish: with
        // previousTotal 10, seeing 20 items ends it and records 20.
        if (loading) {
            // 数据总数增加后结束加载状态
            if (totalCount > previousTotal) {
                loading = false;
                previousTotal = totalCount;
            }
        }

        // With 20 items and 5 visible children, a first visible index of 15 or more counts as
        // reaching the end.
        if (!loading && totalCount - visibleCount <= firstVisibleItem) {
            // 如果还有更多
            if (totalCount < this.totalItemCount) {
                currentPage += 1; // 切换为下一页
                // 加载下一页的数据
                loadPage(currentPage, 10);
                // 设置状态为正在加载
                loading = true;
            } else {
                // 已经拿到全部的数据项
                if (firstVisibleItem > 0) {
                    notifyScrolledToEnd(true);
                } else {
                    notifyScrolledToEnd(false);
                }
            }
        }
    }

    /**
     * 重置为0页
     */
    public void resetPage() {
        // Only the page counter is reset; to also clear previousTotal, setTotalItemCount must be
        // called.
        currentPage = 0;
    }
}
