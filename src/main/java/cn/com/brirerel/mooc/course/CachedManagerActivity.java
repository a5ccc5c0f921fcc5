/*
 * Shows the materials of one course that the download manager reports with status 4, and lets the
 * user select and delete them. On each resume it registers a broadcast receiver, then after a
 * short delay builds the adapter, loads materials from the course database and renders them.
 * Visual refreshes go through CacheHandler message 700, setup through 701 and the end of a delete
 * through 702. Two Material fields are reused as UI state: total holds the mode (3 editing, 4
 * normal) and downloaded holds whether the row is selected. Select-all and per-row taps go through
 * a broadcast the activity sends to itself, whose receiver changes the selection and asks for a
 * refresh.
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
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.share.LoadingDialog;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the edit toggle, select-all and delete buttons; the back arrow
 * and the list rows have their own listeners.
 */
public class CachedManagerActivity extends ThemeActivity implements View.OnClickListener{
    private TextView emptyView;//空列表提示
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    /**
     * Refreshes are requested as messages 700, 701 and 702 on this handler rather than by calling
     * the methods directly.
     */
    private CacheHandler handler;
    private Context context;
    private LinearLayout tailLayout;//底部布局
    private LinearLayout actionLayout;//选择按钮与删除按钮所在布局,非编辑状态时隐藏,编辑状态时显示
    private TextView actionButton;//编辑状态切换按钮
    private CacheActionReceiver receiver;//广播接收器,用于控制选择/反选所有列表项
    private LoadingDialog loadingDialog;//删除文件时要用到的等待动画
    /**
     * Static, so every instance of this activity shares it; assigned in setupList and possibly
     * null, which each use of this field checks.
     */
    public static DownloadManager downloadManager;//下载服务的控制器对象

    /**
     * Stores the course under the same key that readCourse reads back with getSerializableExtra.
     */
    public static Intent newIntent(Activity activity, Course course) {
        Intent intent = new Intent(activity, CachedManagerActivity.class);
        intent.putExtra("course_bean", course);
        return intent;
    }

    //用material.downloaded标识选择,这个变量计数所有被选择的项
    //删除时据此决定是否显示等待动画
    private int selectedCount = 0;
    /**
     * Read from the launching intent in onCreate; when null or nameless the toolbar shows a fixed
     * title instead.
     */
    Course course;
    //3-编辑状态,按钮显示取消;4-非编辑状态,按钮显示编辑
    //初始为非编辑状态
    int mode = 4;//此处复用Material对象的total标记
    /**
     * Holds only materials whose download status is 4; cleared and refilled by loadCachedItems.
     */
    private List<Material> items = new ArrayList<Material>(); // 列表项内容;
    private ProgressBar progressBar;
    private TextView infoView;
    private TextView selectButton;//点击切换是否所有列表项被选择
    private TextView deleteButton;//点击删除所有被选择的项
    private boolean allSelected = true;//全选状态,在广播中取反,表示下次按下时要发送的值

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            // updateViews sets this tag in the same step that makes the button visible, so a click
            // finds 3 or 4 here.
            int temp = (int) actionButton.getTag();
            //取反
            if (temp == 4) mode = 3;
            else if (temp == 3) mode = 4;

            // Every row carries the mode in total, which the row click listener reads to choose
            // between selecting and opening.
            for (Material material : items) {
                material.total = mode;
            }
            refreshList();
            // Message 700 runs updateViews, which swaps the button text and shows or hides the
            // select/delete bar for the new mode.
            handler.sendEmptyMessage(700);
        } else if (v.getId() == R.id.tv_cached_manager_select) {
            // Sends the current flag; the receiver does the actual work, where true clears every
            // selection and false selects every row.
            broadcastSelection(allSelected);
        } else if (v.getId() == R.id.tv_cached_manager_delete) {
            // selectedCount was last computed by updateDeleteButton inside updateViews; with
            // nothing selected no dialog appears, but the delayed reload below still runs.
            if (selectedCount > 0)
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog = loadingDialog.showLoading(context, "正在删除，请稍候…", true, null);
                    }
                });
            List<Material> removeItems = new ArrayList<>();
            for (Material material : items) {
                if (material.downloaded) {
                    // The task key is derived from the URL; an empty key or a missing manager
                    // skips removing the task, yet the row is still dropped from items.
                    String key = DownloadManager.getFolderName(material.downloadUrl);
                    if (!TextUtils.isEmpty(key) && downloadManager != null)
                        downloadManager.deleteTask(key);

                    removeItems.add(material);
                }
            }
            // Removals are gathered first and applied after the loop, because removing from items
            // while iterating it would throw ConcurrentModificationException.
            items.removeAll(removeItems);
            // A delete always returns to normal mode.
            mode = 4;
            for (Material material : items) {
                material.total = mode;
            }
            // The adapter is not updated here, so deleted rows stay on screen until message 702
            // arrives after 3000 ms and reloads and redraws the list.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.obtainMessage(702).sendToTarget();
                }
            }, 3000);
        }
    }

    /**
     * Only wires views and reads the course; the list itself is built later, on resume, through
     * message 701.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cached_manager);
        context = this;
        loadingDialog = new LoadingDialog(context);
        handler = new CacheHandler(this);
        readCourse();

        tailLayout = (LinearLayout) findViewById(R.id.ll_cached_manager_tail);
        actionLayout = (LinearLayout) findViewById(R.id.ll_cached_manager_action);
        selectButton = (TextView) findViewById(R.id.tv_cached_manager_select);
        selectButton.setOnClickListener(this);
        deleteButton = (TextView) findViewById(R.id.tv_cached_manager_delete);
        deleteButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.recWv_cached_manager);
        emptyView = (TextView) findViewById(R.id.tv_empty);


        // Adds 10 px of space above every row.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = 10;
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.pb_cached_manager_progress);
        infoView = (TextView) findViewById(R.id.iv_cached_manager_info);
        setViewBackgroundColor((RelativeLayout) findViewById(R.id.layout_cached_manager_toolbar), blueColor);
        TextView titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        if (course == null || TextUtils.isEmpty(course.courseName)) {
            titleView.setText("我的下载");
        } else
            titleView.setText(course.courseName);

        actionButton = (TextView) findViewById(R.id.tv_confirm);
        // Stays hidden until updateViews finds at least one item.
        actionButton.setVisibility(View.GONE);
        actionButton.setOnClickListener(this);
        ImageView backImage = (ImageView) findViewById(R.id.iv_toolbar_back);
        backImage.setImageResource(R.drawable.icon_return_selector);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    // 列表项点击:编辑状态下切换选择,非编辑状态下打开课程详情
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        // In edit mode (total 3) a tap toggles the row's selection and broadcasts itemclick so the
        // receiver triggers updateViews to recount; in normal mode (total 4) it opens the material
        // in CourseParticularsActivity. Any exception, such as a position outside the rows, is
        // printed and ignored.
        @Override
        public void onItemClick(View v, int position) {
            try {
                Payload payload = adapter.getItems().get(position);
                // Only rows wrapped by refreshList carry code 92 and a Material as data.
                if (payload.code == 92) {
                    Material material = (Material) payload.data;
                    if (material.total == 3) {
                        if (material.downloaded) material.downloaded = false;
                        else material.downloaded = true;
                        adapter.notifyDataSetChanged();
                        Intent intent = new Intent("cn.com.brirerel.mooc.MESSAGE_CACHE_ACTION");
                        intent.putExtra("FUNCTION", "itemclick");
                        sendBroadcast(intent);
                    } else if (material.total == 4) {
                        // 打开已下载的材料
                        Intent intent = CourseParticularsActivity.createIntent(context, course, material, 100);
                        // When no activity can handle the intent a toast is shown instead of
                        // starting it.
                        if (AppUtils.canStartActivity(context, intent, false))
                            AppUtils.startActivity(context, intent);
                        else
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * A new receiver is created on every resume and unregistered in onPause; it listens only for
     * the app's own cache action.
     */
    public void registerCacheReceiver() {
        receiver = new CacheActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("cn.com.brirerel.mooc.MESSAGE_CACHE_ACTION");
        AppUtils.registerReceiver(this, receiver, filter);
    }

    @Override
    protected void onPause() {
        try {
            // Guarded because unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            if (receiver != null) unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Flips the flag so the broadcast from onResume carries the opposite value: true
        // (everything selected) becomes false, and a false broadcast makes the receiver select
        // everything.
        allSelected = !allSelected;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerCacheReceiver();
        // The selection broadcast is sent first; 50 ms later message 701 rebuilds the adapter and
        // reloads items from the database.
        broadcastSelection(allSelected);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(701);
            }
        }, 50);
    }

    /**
     * The receiver reads all_select: true clears every selection, false selects all rows.
     */
    private void broadcastSelection(boolean allSelected) {
        Intent intent = new Intent("cn.com.brirerel.mooc.MESSAGE_CACHE_ACTION");
        intent.putExtra("FUNCTION", "select");
        intent.putExtra("all_select", this.allSelected);
        sendBroadcast(intent);
    }

    /**
     * Static and holding the activity through a WeakReference, so a pending message such as the 3
     * s delete callback is dropped once the activity has been collected.
     */
    public static class CacheHandler extends Handler {
        WeakReference<CachedManagerActivity> activityRef;

        public CacheHandler(CachedManagerActivity activity) {
            activityRef = new WeakReference<CachedManagerActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CachedManagerActivity activity = activityRef.get();
            if (activity != null) {
                // 700 refreshes visibility, counts and storage info; 702 finishes a delete; 701
                // builds the list.
                if (msg.what == 700) {
                    activity.updateViews();
                } else if (msg.what == 702) {
                    activity.onDeleteFinished();
                } else if (msg.what == 701) {
                    activity.setupList();
                }
            }
        }
    }

    //删除完成的回调
    private void onDeleteFinished() {
        // Runs 3 s after a delete; dismisses the waiting dialog when the delete showed one.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Reloading from the database and task status replaces the locally trimmed list, so
        // deleted rows disappear only if their status is no longer 4.
        loadCachedItems();
        refreshList();
        handler.sendEmptyMessage(700);
    }

    /**
     * Runs on every resume through message 701, so the adapter is recreated each time and
     * loadCachedItems resets all selections and the mode.
     */
    private void setupList() {
        try {
            downloadManager = DownLoadService.getDownloadManager(context);
            AppUtils.initDownload((Context) null);
            // Tasks are loaded before loadCachedItems asks the manager for each material's status.
            if (downloadManager != null)
                downloadManager.loadTasks(true);
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            adapter = new MultiTypeAdapter(context, downloadManager);
            adapter.setItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
            loadCachedItems();
            refreshList();
            handler.sendEmptyMessage(700);
        } catch (Exception e) {
            // Any failure here is printed and leaves the list unbuilt.
            e.printStackTrace();
        }
    }

    private void readCourse() {
        course = (Course) getIntent().getSerializableExtra("course_bean");
    }

    /**
     * Wraps each material in a Payload with code 92, the type the click listener and the
     * select-all check look for. When items is empty the adapter keeps its previous rows;
     * updateViews hides the list in that case instead.
     */
    private void refreshList() {
        List<Payload> payloadList = new ArrayList<>();
        if (items != null && items.size() > 0) {
            for (Material material : items) {
                Payload payload = new Payload();
                payload.code = 92;
                payload.data = material;
                payloadList.add(payload);
            }
            if (adapter != null) {
                adapter.setItems(payloadList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds items from the materials stored for the course, keeping only those whose status,
     * written into studyCount, is 4; each kept row starts unselected and in normal mode. Without a
     * download manager studyCount is left as loaded from the database.
     */
    public void loadCachedItems() {
        items.clear();
        mode = 4;
        Context context = HJApplication.getAppContext();
        List<Material> allItems = CourseDbUtils.getMaterialsByCourse(context, course.courseId);
        for (Material material : allItems) {
            if (downloadManager != null) material.studyCount = downloadManager.getStatusByResource(this.context, material);
            material.downloaded = false;
            material.total = 4;
            if (material.studyCount == 4) {
                items.add(material);
            }
        }
    }

    private boolean isEmpty() {
        return items.size() <= 0;
    }


    //广播接收器
    public class CacheActionReceiver extends BroadcastReceiver {
        /**
         * On select, the stored flag becomes the opposite of the received value, and updateViews
         * later recomputes it from the actual rows; on itemclick it only requests updateViews.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.brirerel.mooc.MESSAGE_CACHE_ACTION".equals(intent.getAction())) {
                String function = intent.getStringExtra("FUNCTION");
                if ("select".equalsIgnoreCase(function)) {
                    boolean isAll = intent.getBooleanExtra("all_select", false);
                    //取反,使这次的值算为下次按下时的值
                    allSelected = !isAll;
                    // Example: the flag was false, so a press sends false, every row is selected
                    // and the flag becomes true, making the next press clear them.
                    if (!isAll) {
                        selectButton.setText(getResources().getString(R.string.str_unselect_all));
                        if (items != null && items.size() > 0) {
                            for (Material material : items) {
                                if (!material.downloaded)
                                    material.downloaded = true;
                            }
                            refreshList();
                            handler.sendEmptyMessage(700);
                        }
                    } else {
                        selectButton.setText(getResources().getString(R.string.str_select_all));
                        if (items != null && items.size() > 0) {
                            for (Material material : items) {
                                material.downloaded = false;
                            }
                        }
                        refreshList();
                        handler.sendEmptyMessage(700);
                    }
                } else if ("itemclick".equalsIgnoreCase(function)) {
                    try {
                        handler.sendEmptyMessage(700);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Shows or hides the list, toolbar button and bottom bar, refreshes the delete count and
     * select-all label, then the storage line and bar.
     */
    private void updateViews() {
        try {
            if (isEmpty()) {
                tailLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                tailLayout.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                if (mode == 4) {//表示正常的阅读状态,底部的选择/删除按钮不应该显示
                    actionButton.setTag(4);
                    actionButton.setText(R.string.str_edit); //设置显示编辑
                    actionLayout.setVisibility(View.GONE);//隐藏选择按钮和删除
                } else if (mode == 3) {//表示当前处于管理状态,应该显示选择/删除按钮
                    actionButton.setTag(3);
                    actionButton.setText(R.string.str_cancel);
                    actionLayout.setVisibility(View.VISIBLE);//显示选择按钮和删除
                }
            }
            // Stored so the delete click knows whether to show the waiting dialog.
            selectedCount = updateDeleteButton();
            updateSelectAllButton();

            // 显示空间信息
            long[] ans = DownLoadService.getDownloadManager(this).getCacheStats(this);
            long available = AppUtils.getAvailableSize();
            String space = "已下载" + AppUtils.formatSize(ans[2], "B") + "，剩余" + AppUtils.formatSize(available, "B") + "可用";
            infoView.setText(space);
            infoView.setTextColor(getResources().getColor(R.color.colorGrey6));
            // Share of downloaded bytes in downloaded plus free space: 1 GB downloaded with 3 GB
            // free gives 1/4 * 100 = 25. If both are 0 the float division yields NaN, which casts
            // to 0.
            int progress = (int) ((ans[2] / (float) (available + ans[2])) * 100);
            progressBar.setProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //检查列表中的对象的被选择属性,当全部为被选择状态时更新按钮文字为"全部反选"
    private void updateSelectAllButton() {
        // Scans rows with code 92; if any is unselected the label offers select-all and
        // allSelected becomes false, so the next press selects everything. With no rows the flag
        // stays true.
        if (adapter == null || adapter.getItems() == null) return;
        boolean allDownloaded = true;
        int size = adapter.getItems().size();
        for (int i = 0; i < size; i++) {
            if (adapter.getItems().get(i).code == 92
                    && !((Material) adapter.getItems().get(i).data).downloaded) {
                allDownloaded = false;
            }
        }
        if (allDownloaded) {
            selectButton.setText(getResources().getString(R.string.str_unselect_all));
            allSelected = true;
        } else {
            selectButton.setText(getResources().getString(R.string.str_select_all));
            allSelected = false;
        }
    }

    //更新"删除"按钮上的数字以表示已选择的项的个数
    private int updateDeleteButton() {
        // Counts items with downloaded set; with 2 selected the button shows the delete label
        // followed by (2), colored through Html.fromHtml.
        int selectedCount = 0;
        for (Material material : items) {
            if (material.downloaded) selectedCount++;
        }
        if (selectedCount == 0)
            deleteButton.setText("删除");
        else if (selectedCount > 0)
            deleteButton.setText(Html.fromHtml("<font color=" + "#FFA122" + ">" + "删除&nbsp;&nbsp;(" + "</font>" + "<font color=" + "#FFA122" + ">" + String.valueOf(selectedCount) + ")" + "</font>"));
        return selectedCount;
    }

}
