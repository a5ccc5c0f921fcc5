/*
 * Lists the materials of the MaterialPage from the launch intent that have a download status,
 * shows their progress and storage use, and lets the user switch between normal mode 4 and edit
 * mode 3 to select and delete entries. onResume registers for EventBus and a broadcast, sends a
 * select broadcast, then posts message 701 after 50 ms so CacheHandler runs initAdapter.
 * initAdapter loads items, wraps them as code-93 payloads and posts 700 for updateView. Each
 * Material carries screen state: downloaded is the selection flag, total the mode and studyCount
 * the download status.
 */
package cn.com.brirerel.mooc.course;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.adapter.MultiTypeAdapter;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.download.library.db.DownloadInfo;
import cn.com.brirerel.mooc.event.TaskEvent;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialPage;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.share.LoadingDialog;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.viewholder.CachingDetailHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 交通云教育-缓存管理界面
 */
public class CachingManagerActivity extends ThemeActivity implements View.OnClickListener {

    /**
     * 跳转到缓存管理界面
     */
    public static Intent newIntent(Activity activity, MaterialPage courseBeanList) {
        // The page is stored under "course_bean_list", the same key readCourseBeanList reads back,
        // so both must change together.
        Intent intent = new Intent(activity, CachingManagerActivity.class);
        intent.putExtra("course_bean_list", courseBeanList);

        return intent;
    }


    private Context context;
    private LoadingDialog loadingDialog;

    private CacheHandler handler;
    /**
     * Static, so it is shared by every instance of this screen and reassigned each time
     * initAdapter runs on resume.
     */
    public static DownloadManager downloadManager;

    private TextView editButton;
    private TextView selectAllText;
    private TextView deleteText;
    private ProgressBar progressBar;
    private TextView emptyText;

    private TextView infoText;
    private LinearLayout tailLayout;
    private LinearLayout actionLayout;

    private RecyclerView recyclerView;
    private MultiTypeAdapter cachingAdapter;

    /**
     * A new receiver is created on every onResume and unregistered in onPause, so at most one is
     * active while the screen is in front.
     */
    private CacheActionReceiver receiver;

    private MaterialPage courseBeanList;

    //4=普通模式，3=编辑模式
    int mode = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caching_manager);

        context = this;

        loadingDialog = new LoadingDialog(context);
        // The handler routes codes 700, 701 and 702 back to this activity through a weak
        // reference.
        handler = new CacheHandler(this);

        // The page must be read here because loadCacheItems, reached later through message 701,
        // reads courseBeanList; a missing extra leaves it null and the list empty.
        readCourseBeanList();

        tailLayout = (LinearLayout) findViewById(R.id.ll_caching_manager_tail);
        actionLayout = (LinearLayout) findViewById(R.id.ll_caching_manager_action);

        selectAllText = (TextView) findViewById(R.id.tv_caching_manager_select);
        selectAllText.setOnClickListener(this);

        deleteText = (TextView) findViewById(R.id.tv_caching_manager_delete);
        deleteText.setOnClickListener(this);

        emptyText = (TextView) findViewById(R.id.tv_empty);

        recyclerView = (RecyclerView) findViewById(R.id.recWv_caching_manager);
        //条目上边距
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every row gets a top offset of 10 pixels; outRect values are in pixels, not dp.
                outRect.top = 10;
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.pb_caching_manager_progress);
        infoText = (TextView) findViewById(R.id.tv_caching_manager_info);

        //设置标题颜色
        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.layout_caching_manager_toolbar);
        ThemeActivity.setViewBackgroundColor(titleLayout, blueColor);

        TextView title = (TextView) findViewById(R.id.tv_toolbar_title);
        title.setText("我的下载");

        //右侧编辑按钮
        editButton = (TextView) findViewById(R.id.tv_confirm);
        // Stays hidden until updateView finds at least one item and sets the tag that onClick
        // reads.
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);

        ImageView backWv = (ImageView) findViewById(R.id.iv_toolbar_back);
        backWv.setImageResource(R.drawable.icon_return_selector);
        backWv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        // Unregistering here keeps events and broadcasts from reaching a paused screen; onResume
        // registers both again.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The catch absorbs a failed unregister, for example when the receiver was never
        // registered, so super.onPause still runs.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Registered before the broadcast below is sent, so this screen's receiver can get it.
        registerCacheReceiver();

        // The receiver inverts this flag: true clears every selection and false selects every
        // item; with the default true, a first resume leaves nothing selected.
        sendSelectBroadcast(allSelected);

        // The 50 ms delay lets the broadcast above be delivered before message 701 runs
        // initAdapter, which rebuilds the manager, adapter and list on every resume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(701);
            }
        }, 50);
    }

    /**
     * 读取列表
     */
    private void readCourseBeanList() {
        // Can be null; every later reader checks courseBeanList and its materials for null first.
        courseBeanList = (MaterialPage) getIntent().getSerializableExtra("course_bean_list");
    }

    /**
     * 从列表中移除指定资料
     */
    private void removeMaterial(String materialId) {
        try {
            // Only courseBeanList changes; items is rebuilt from it by loadCacheItems when message
            // 702 arrives.
            if (courseBeanList != null && courseBeanList.materials != null && courseBeanList.materials.size() > 0) {
                //列表移除
                for (Material material : courseBeanList.materials) {
                    // Matching ignores case, and entries with an empty id never match.
                    if (!TextUtils.isEmpty(material.materialId) && material.materialId.equalsIgnoreCase(materialId)) {
                        courseBeanList.materials.remove(material);
                        // Leaving the loop right after removing avoids a
                        // ConcurrentModificationException from the for-each iterator, and it means
                        // only the first matching material is removed.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 全选状态
     */
    private boolean allSelected = true;

    /**
     * 缓存管理广播接收器
     */
    public class CacheActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            //缓存管理界面广播通信
            if ("cn.com.brirerel.mooc.MESSAGE_CACHE_ACTION".equals(action)) {
                String function = intent.getStringExtra("FUNCTION");

                //更新界面
                if ("select".equalsIgnoreCase(function)) {
                    // A missing extra reads as false, which selects all.
                    boolean isAllSelect = intent.getBooleanExtra("all_select", false);

                    // The flag is stored inverted, so the next tap on the select-all button sends
                    // the opposite request.
                    allSelected = !isAllSelect;

                    // When the request is false, every item is marked selected and the button
                    // offers "unselect all"; the list and view are refreshed only when items is
                    // non-empty.
                    if (!isAllSelect) {
                        selectAllText.setText(getResources().getString(R.string.str_unselect_all));

                        if (items != null && items.size() > 0) {
                            for (Material material : items) {
                                //处理“已选…”
                                if (!material.downloaded) {
                                    material.downloaded = true;
                                }
                            }

                            refreshAdapterList();
                            handler.sendEmptyMessage(700);
                        }

                    } else {
                        // When the request is true, every item is cleared; refreshAdapterList then
                        // does nothing on an empty list, but message 700 still updates the views.
                        selectAllText.setText(getResources().getString(R.string.str_select_all));

                        if (items != null && items.size() > 0) {
                            //处理“已选…”
                            for (Material material : items) {
                                material.downloaded = false;
                            }
                        }

                        refreshAdapterList();
                        handler.sendEmptyMessage(700);
                    }
                }
                //更新界面
                else if ("itemclick".equalsIgnoreCase(function)) {
                    try {
                        // An item tap only needs updateView, which recounts selected items and
                        // recomputes the select-all text.
                        handler.sendEmptyMessage(700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        try {
            // The manager must be assigned before loadCacheItems below, which reads each
            // material's status from it; if it is null, the statuses stay as they were.
            downloadManager = DownLoadService.getDownloadManager(context);
            if (downloadManager != null) {
                downloadManager.setPaused(true);
            }

            //设置默认的布局管理器
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            //初始化适配器
            cachingAdapter = new MultiTypeAdapter(context, downloadManager);
            cachingAdapter.setItemClickListener(itemClickListener);

            recyclerView.setAdapter(cachingAdapter);

            //处理加载
            loadCacheItems();
            // Order matters: loadCacheItems fills items, refreshAdapterList wraps them as
            // payloads, and message 700 then sizes the views and counts from the result.
            refreshAdapterList();
            handler.sendEmptyMessage(700);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 资源条目列表点击事件
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            // The position indexes the adapter's payloads, and only code-93 payloads hold a
            // Material.
            Payload payload = cachingAdapter.getItems().get(position);
            if (payload.code == 93) {
                Material material = (Material) payload.data;

                // total holds the current mode: 3 means edit mode, so a tap toggles the selection,
                // and 4 means normal mode, so the download status decides.
                if (material.total == 3) {  //缓存管理界面点击事件
                    //切换选中状态
                    if (material.downloaded) {
                        material.downloaded = false;
                    } else {
                        material.downloaded = true;
                    }

                    cachingAdapter.notifyDataSetChanged();

                    //更新界面
                    Intent intent = new Intent("cn.com.brirerel.mooc.MESSAGE_CACHE_ACTION");
                    intent.putExtra("FUNCTION", "itemclick");
                    sendBroadcast(intent);
                } else if (material.total == 4) {   //下载过程控制处理
                    Logger.error("交通云教育_下载过程控制__", "暂停/继续下载");
                    Logger.error("交通云教育_下载过程控制__", "当前资料的下载状态 : " + AppUtils.describeStatus(material.studyCount));

                    // studyCount 3 removes the task from the manager, studyCount 4 opens the
                    // course details, and any other status resumes the task.
                    if (material.studyCount == 3) {                      //下载 --> 暂停

                        // The task key comes from the download URL through getFolderName; resume
                        // and delete derive it the same way.
                        String key = DownloadManager.getFolderName(material.downloadUrl);
                        if (downloadManager != null) {
                            downloadManager.removeTask(key);
                        }
                    } else if (material.studyCount == 4) {               //下载完成 --> 打开课程详情

                        // The course is looked up in the local database by courseId; if none is
                        // found, the tap does nothing.
                        Course course = CourseDbUtils.getCourse(HJApplication.getAppContext(), material.courseId);
                        if (course != null) {
                            Intent intent = CourseParticularsActivity.createIntent(context, course, material, 100);
                            // A toast is shown instead when the intent cannot be started.
                            if (AppUtils.canStartActivity(context, intent, false)) {
                                AppUtils.startActivity(context, intent);
                            } else {
                                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                            }
                        }
                    } else {                                            //开始 --> 暂停 --> 继续下载

                        String key = DownloadManager.getFolderName(material.downloadUrl);
                        downloadManager.resumeTask(context, key);
                    }
                }
            }
        }
    };

    /**
     * 处理编辑显示界面
     */
    private void updateView() {
        try {
            // With no items, the list, the tail bar and the edit button are hidden; otherwise mode
            // 4 shows "edit" and hides the action bar, and mode 3 shows "cancel" and the action
            // bar.
            if (isItemsEmpty()) {
                tailLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);

                editButton.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                tailLayout.setVisibility(View.VISIBLE);

                editButton.setVisibility(View.VISIBLE);

                if (mode == 4) {
                    // The tag mirrors the mode so onClick can tell which way to switch.
                    editButton.setTag(4);
                    editButton.setText(R.string.str_edit);

                    actionLayout.setVisibility(View.GONE);
                } else if (mode == 3) {
                    editButton.setTag(3);
                    editButton.setText(R.string.str_cancel);

                    actionLayout.setVisibility(View.VISIBLE);
                }
            }

            //更新删除按钮的计数
            selectedCount = updateDeleteCount();

            //更新全选按钮的状态
            updateSelectAllText();

            //更新空间管理
            long[] cacheStatsResult = DownLoadService.getDownloadManager(this).getCacheStats(this);

            long freeSpace = AppUtils.getAvailableSize();
            // Index 2 of the stats is shown as the bytes already downloaded.
            long localSpace = cacheStatsResult[2];
            long totalSpace = freeSpace + localSpace;

            String info = "已下载" + AppUtils.formatSize(localSpace, "B") + "，剩余" + AppUtils.formatSize(freeSpace, "B") + "可用";
            infoText.setText(info);
            infoText.setTextColor(getResources().getColor(R.color.colorGrey6));

            // Progress is the downloaded share of downloaded plus free space; for example 1 GB
            // downloaded and 3 GB free gives 1/4 × 100 = 25. If both are 0, the division gives
            // NaN, which casts to 0.
            int progress = (int) ((float) localSpace / (float) totalSpace * 100);
            progressBar.setProgress(progress);

        } catch (Exception ex) {
            // Any failure here skips the remaining view updates without notice.
            ex.printStackTrace();
        }
    }

    /**
     * 重置编辑状态并刷新列表
     */
    private void onDeleteFinished() {
        // Message 702 arrives both after a delete and after download events, so the dialog is
        // dismissed only if it is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        mode = 4;
        // Reloading from courseBeanList picks up fresh statuses, so entries whose status became 0
        // drop out of the list.
        loadCacheItems();
        refreshAdapterList();
        handler.sendEmptyMessage(700);
    }

    /**
     * 刷新列表
     */
    private void refreshAdapterList() {
        final List<Payload> payloads = new ArrayList<>();

        // An empty items list leaves the adapter's current payloads untouched; updateView hides
        // the list in that case.
        if (items != null && items.size() > 0) {
            for (Material material : items) {
                Payload payload = new Payload();
                payload.code = 93;
                payload.data = material;
                payloads.add(payload);
            }

            if (cachingAdapter != null) {
                cachingAdapter.setItems(payloads);
                cachingAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 判断列表为空
     */
    private boolean isItemsEmpty() {
        // items is created with the field and only cleared or filtered, never set to null, so no
        // null check is needed.
        return items.size() <= 0;
    }

    /**
     * Holds the same Material objects as courseBeanList, so flags set here also change the page's
     * materials.
     */
    private List<Material> items = new ArrayList<>();

    /**
     * 分离列表
     */
    public void loadCacheItems() {
        items.clear();
        // Each reload returns to normal mode, resetting every kept item's selection and mode
        // below.
        mode = 4;

        //遍历列表
        if (courseBeanList != null && courseBeanList.materials != null && courseBeanList.materials.size() > 0) {
            for (Material material : courseBeanList.materials) {
                if (downloadManager != null) {
                    // Without a manager, the status already stored on the material is kept.
                    material.studyCount = downloadManager.getStatusByResource(context, material);
                }

                material.downloaded = false;
                material.total = 4;

                //不是默认状态
                if (material.studyCount != 0) {
                    Logger.error("交通云教育_缓存__", "下载条目 属性 ：mb.materialCacheStatus : " + material.studyCount);
                    items.add(material);
                }
            }
        }
    }

    /**
     * 绑定Handler消息机制
     */
    public static class CacheHandler extends Handler {
        /**
         * The weak reference lets delayed messages, such as the 3-second post after a delete,
         * arrive after the activity is gone without keeping it in memory; they are then ignored.
         */
        WeakReference<CachingManagerActivity> activityRef;

        public CacheHandler(CachingManagerActivity activity) {
            activityRef = new WeakReference<CachingManagerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CachingManagerActivity activity = activityRef.get();
            if (activity != null) {
                // Codes: 700 runs updateView, 701 runs initAdapter and 702 runs onDeleteFinished;
                // any other code does nothing.
                if (msg.what == 700) {
                    activity.updateView();
                } else if (msg.what == 702) {
                    activity.onDeleteFinished();
                } else if (msg.what == 701) {
                    activity.initAdapter();
                }
            }
        }
    }

    /**
     * 选中个数
     */
    private int selectedCount = 0;

    /**
     * 更新删除按钮以及个数记录
     */
    private int updateDeleteCount() {
        int count = 0;

        for (Material material : items) {
            if (material.downloaded) {
                count++;
            }
        }

        // With no selection the label is plain; otherwise it is orange HTML with the count, for
        // example 2 shows as "删除  (2)" with non-breaking spaces.
        if (count == 0) {
            deleteText.setText("删除");
        } else if (count > 0) {
            String text = "<font color=#FFA122>删除&nbsp;&nbsp;(</font>" +
                    "<font color=#FFA122>" + String.valueOf(count) + ")</font>";
            deleteText.setText(Html.fromHtml(text));
        }

        return count;
    }

    /**
     * 更新全选按钮的状态
     */
    private void updateSelectAllText() {
        // Scans the adapter's payloads, not items. Every code-93 material must be selected for
        // allSelected to become true, and an empty payload list also counts as all selected.
        if (cachingAdapter != null && cachingAdapter.getItems() != null) {
            int listSize = cachingAdapter.getItems().size();
            boolean isSelect = true;

            for (int i = 0; i < listSize; i++) {
                if (cachingAdapter.getItems().get(i).code == 93) {
                    if (!((Material) cachingAdapter.getItems().get(i).data).downloaded) {
                        isSelect = false;
                    }
                }
            }

            if (isSelect) {
                selectAllText.setText(getResources().getString(R.string.str_unselect_all));
                allSelected = true;
            } else {
                selectAllText.setText(getResources().getString(R.string.str_select_all));
                allSelected = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {         //编辑按钮 ---》 不再创建广播
            // The tag is always set by updateView before the button becomes visible, so unboxing
            // it here has a value.
            int tag = (int) editButton.getTag();

            if (tag == 4) {
                mode = 3;
            } else if (tag == 3) {
                mode = 4;
            }

            // Every item's total is set to the new mode so the click listener and the adapter
            // treat the rows as selectable or not.
            for (Material material : items) {
                material.total = mode;
            }

            refreshAdapterList();
            handler.sendEmptyMessage(700);
        } else if (v.getId() == R.id.tv_caching_manager_select) {   //全选按钮 ---》 创建广播
            // Sends the current flag; the receiver applies the opposite, so the button alternates
            // between select all and unselect all.
            sendSelectBroadcast(allSelected);
        } else if (v.getId() == R.id.tv_caching_manager_delete) {   //删除按钮

            //显示加载
            if (selectedCount > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog = loadingDialog.showLoading(context, "正在删除，请稍候…", true, null);
                    }
                });
            }

            // Selected items are collected first and removed after the loop, because removing from
            // items during the for-each loop would throw.
            final List<Material> deletedItems = new ArrayList<>();

            for (Material material : items) {
                if (material.downloaded) {
                    String key = DownloadManager.getFolderName(material.downloadUrl);
                    if (downloadManager != null && !TextUtils.isEmpty(key)) {
                        // The task is deleted only when a manager and a non-empty key exist, but
                        // the item leaves the list either way.
                        downloadManager.deleteTask(key);
                    }

                    deletedItems.add(material);
                }
            }

            items.removeAll(deletedItems);

            mode = 4;
            if (items != null && items.size() > 0) {
                for (Material material : items) {
                    material.total = mode;
                }
            }

            // After 3 seconds, message 702 dismisses the dialog and reloads the list from
            // courseBeanList with fresh statuses.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.obtainMessage(702).sendToTarget();
                }
            }, 3000);
        }
    }

    /**
     * 发送广播
     */
    private void sendSelectBroadcast(boolean isAllSelected) {
        // The all_select extra is read from the allSelected field; both callers pass that same
        // field.
        Intent intent = new Intent("cn.com.brirerel.mooc.MESSAGE_CACHE_ACTION");
        intent.putExtra("FUNCTION", "select");
        intent.putExtra("all_select", allSelected);

        sendBroadcast(intent);
    }

    /**
     * 注册缓存管理广播接收器
     */
    public void registerCacheReceiver() {
        receiver = new CacheActionReceiver();
        IntentFilter intentFilter = new IntentFilter();

        // The filter accepts only this screen's custom action, at the highest priority.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction("cn.com.brirerel.mooc.MESSAGE_CACHE_ACTION");

        AppUtils.registerReceiver(this, receiver, intentFilter);
    }

    //=======下载刷新界面========

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downNotificationThread(TaskEvent event) {
        // The event's errorMessage holds the event name that the branches below compare against.
        String comment = event.errorMessage;
        DownloadInfo info = event.task;

        boolean success = event.success;

        LinearLayoutManager laManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (laManager != null) {
            try {
                int firstItem = laManager.findFirstVisibleItemPosition();
                int lastItem = laManager.findLastVisibleItemPosition();

                // Both positions are -1 (RecyclerView.NO_POSITION) when no row is laid out, so
                // events are ignored while the list is empty or hidden.
                if (firstItem < 0 || lastItem < 0) {
                    return;
                }

                Logger.error("交通云教育_下载功能模块__", "下载进度通知：" + info.toString());

                // Start, success, error, delete and pause each post 702 after 10 ms, which reloads
                // the whole list with fresh statuses.
                if (comment.equalsIgnoreCase("onStart")) {                          //开始下载
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(702);
                        }
                    }, 10);
                } else if (comment.equalsIgnoreCase("onProgress")) {                //更新进度

                    // Progress only redraws visible rows whose material id matches the event's,
                    // leaving the rest of the list alone.
                    for (int i = firstItem; i <= lastItem; i++) {
                        try {
                            Payload payload = cachingAdapter.getItems().get(i);
                            if (payload.code == 93) {
                                Material material = (Material) payload.data;

                                if (material != null && !TextUtils.isEmpty(material.materialId)) {
                                    if (material.materialId.equalsIgnoreCase(info.getMaterialId())) {
                                        // This can return null for a row that is not bound yet;
                                        // that row is skipped.
                                        CachingDetailHolder holder = (CachingDetailHolder) recyclerView.findViewHolderForAdapterPosition(i);

                                        if (holder != null) {
                                            //0：总大小 1：本地大小
                                            long[] cacheInfo = DownLoadService.getDownloadManager(context).getCacheSize(context, material);

                                            Logger.error("交通云教育_下载缓存大小和数量测试__", "downNotificationThread :: cacheInfo( " + cacheInfo[0] + ")(" + cacheInfo[1] + ")");

                                            if (holder.progressView != null) {
                                                holder.progressView.setText(AppUtils.formatSize(cacheInfo[1], "B") + "/" + AppUtils.formatSize(cacheInfo[0], "B"));
                                                holder.progressView.setTextColor(getResources().getColor(R.color.colorProgressOrange));
                                            }

                                            // The status is read again so the icon and speed are
                                            // shown only while the status is 3.
                                            material.studyCount = DownLoadService.getDownloadManager(context).getStatusByResource(context, material);

                                            if (material.studyCount == 3) {
                                                if (holder.statusIcon != null) {
                                                    holder.statusIcon.setImageResource(R.drawable.icon_cache_play);
                                                }

                                                if (holder.speedView != null) {
                                                    holder.speedView.setText(AppUtils.formatSize(info.getDownloadSpeed(), "B/S"));
                                                }

                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The first failure ends the scan of visible rows.
                            break;
                        }
                    }

                } else if (comment.equalsIgnoreCase("onStop")                       //停止下载
                        || comment.equalsIgnoreCase("onStopAll")) {                 //停止所有下载

                } else if (comment.equalsIgnoreCase("onSuccess")) {                 //下载成功

                    // Success returns to normal mode and removes the material from courseBeanList,
                    // so the 702 reload drops it from the list even if its status is not 0.
                    mode = 4;
                    for (Material material : items) {
                        material.total = mode;
                    }

                    removeMaterial(info.getMaterialId());

                    Logger.error("交通云教育_下载功能模块__", "downNotificationThread :: onSuccess");

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(702);
                        }
                    }, 10);
                } else if (comment.equalsIgnoreCase("onError")) {                   //下载错误

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(702);
                        }
                    }, 10);
                } else if (comment.equalsIgnoreCase("onDelete")) {                  //删除下载

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(702);
                        }
                    }, 10);
                } else if (comment.equalsIgnoreCase("onPause")) {                   //暂停下载

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(702);
                        }
                    }, 10);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
