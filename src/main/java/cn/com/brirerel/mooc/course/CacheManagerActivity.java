/*
 * Shows the user's offline downloads: a single row that groups every material still in the
 * download list, followed by one row per course whose completed status is 4, with an edit mode for
 * multi-select deletion and a bar showing downloaded versus free storage. onResume registers for
 * EventBus and for the MESSAGE_CACHE_ACTION broadcast, then posts HANDLER_SETUP_LIST. CacheHandler
 * then runs setupList on the main thread, which loads the data, wraps it as Payload rows for the
 * adapter and posts a view update. Item clicks and the select-all button send a broadcast back to
 * CacheActionReceiver, which changes selection and asks the handler to refresh. Download
 * TaskEvents update the visible grouped row, and success, error or a delete trigger a full reload
 * through onDataChanged. cachedItems, packageItem, editMode, allSelected and selectedCount are
 * shared by all of these paths.
 */
package cn.com.brirerel.mooc.course;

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
import android.text.SpannableStringBuilder;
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
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.MaterialPage;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.share.LoadingDialog;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.download.library.db.DownloadInfo;
import cn.com.brirerel.mooc.event.TaskEvent;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.viewholder.CachingHolder;
import cn.com.brirerel.openlibrary.text.TextTemplate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CacheManagerActivity extends ThemeActivity implements View.OnClickListener {
    /**
     * Set to this in onCreate and used as the Context for database, download-manager and adapter
     * calls.
     */
    private Context context;
    private CacheActionReceiver cacheReceiver;
    /**
     * Created anew in every setupList call, so it stays null until the first resume; rebuildItems
     * and updateSelectAllState check for null before using it.
     */
    private MultiTypeAdapter adapter;
    private LoadingDialog progressDialog;
    /**
     * All view refreshes and reloads go through this handler, so they run in order on the main
     * thread; it is created in onCreate before onResume posts its first message.
     */
    private CacheHandler handler;

    private LinearLayout emptyLayout;
    private LinearLayout tailLayout;
    private LinearLayout actionLayout;

    private TextView editButton;
    private TextView selectAllButton;
    private TextView deleteButton;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView infoText;

    /**
     * Holds 4 (default: a row click opens a detail screen, action bar hidden) or 3 (edit: a row
     * click toggles its selection, action bar shown); onClick switches it and copies it to every
     * row.
     */
    int editMode = 4;
    /**
     * Refilled by loadCacheItems with the courses whose completed status is 4; the delete handler
     * removes selected courses from it before the delayed reload.
     */
    private List<Course> cachedItems = new ArrayList<>();
    /**
     * A single shared instance that stands for all active downloads; loadCacheItems clears and
     * refills its materials list instead of replacing it, so the adapter row keeps pointing at the
     * same object.
     */
    private MaterialPage packageItem = new MaterialPage();

    /**
     * Tracks whether every row is selected; it is written by item clicks, the receiver,
     * updateSelectAllState and onPause, and decides whether the select-all button clears or
     * selects.
     */
    private boolean allSelected = true;
    /**
     * Assigned in setupList and passed to the adapter; static, so every instance of this activity
     * shares the same reference.
     */
    public static DownloadManager downloader;

    public static Intent createIntent(Context context) {
        return new Intent(context, CacheManagerActivity.class);
    }

    /**
     * Dispatches on the Payload code that rebuildItems gave the row: 90 wraps a Course and 91
     * wraps the MaterialPage. The placeholder row (code 1120) matches neither branch, so clicking
     * it does nothing.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            Payload entity = adapter.getItems().get(position);
            if (entity.code == 90) {
                Course course = (Course) entity.data;
                // A row's editMode is copied from the activity's editMode in onClick, so in mode 3
                // a click toggles selection and in mode 4 it opens the course screen.
                if (course.editMode == 3) {
                    if (course.selected) {
                        course.selected = false;
                        // 全选按钮
                        selectAllButton.setText(getResources().getString(R.string.str_select_all));
                        allSelected = false;
                    } else {
                        course.selected = true;
                    }
                    adapter.notifyDataSetChanged();
                    // The itemclick broadcast makes the receiver post HANDLER_UI_UPDATE, which
                    // recounts the delete label and recomputes the select-all state from the
                    // adapter rows.
                    Intent selectedIntent = new Intent("cn.com.brirerel.mooc.MESSAGE_CACHE_ACTION");
                    selectedIntent.putExtra("FUNCTION", "itemclick");
                    sendBroadcast(selectedIntent);
                } else if (course.editMode == 4 && entity.code == 90) {
                    Intent intent = CachedManagerActivity.newIntent(CacheManagerActivity.this, course);
                    // When canStartActivity rejects the intent, a toast is shown instead of
                    // starting the screen.
                    if (AppUtils.canStartActivity(CacheManagerActivity.this, intent, false)) {
                        AppUtils.startActivity(context, intent);
                    } else {
                        // 提示信息
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                    }
                }
            } else if (entity.code == 91) {
                MaterialPage page = (MaterialPage) entity.data;
                // Same toggle as for courses, but the select-all label is not reset here;
                // updateSelectAllState fixes it once the itemclick broadcast is handled.
                if (page.editMode == 3) {
                    if (page.selected) {
                        page.selected = false;
                        allSelected = false;
                    } else {
                        page.selected = true;
                    }
                    adapter.notifyDataSetChanged();
                    Intent selectedIntent = new Intent("cn.com.brirerel.mooc.MESSAGE_CACHE_ACTION");
                    selectedIntent.putExtra("FUNCTION", "itemclick");
                    sendBroadcast(selectedIntent);
                } else if (page.editMode == 4 && entity.code == 91) {
                    // In default mode, the grouped row opens the screen for materials still
                    // downloading, with this page passed in the intent.
                    Intent intent = CachingManagerActivity.newIntent(CacheManagerActivity.this, page);
                    if (AppUtils.canStartActivity(CacheManagerActivity.this, intent, false)) {
                        AppUtils.startActivity(context, intent);
                    } else {
                        // 提示信息
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                    }
                }
            }
        }
    };

    /**
     * The receiver inverts the all_select value it gets. If allSelected is true, it clears every
     * selection. If it is false, it selects every course and the package.
     */
    private void sendSelectBroadcast(boolean select) {
        Intent selected = new Intent("cn.com.brirerel.mooc.MESSAGE_CACHE_ACTION");
        selected.putExtra("FUNCTION", "select");
        selected.putExtra("all_select", allSelected);
        sendBroadcast(selected);
    }

    /**
     * Runs from the handler on every resume. It gets the download manager, calls setPaused(true)
     * on it, installs a fresh adapter that shares that manager, and then loads and shows the data.
     * Any exception is printed, and the screen keeps whatever it had before.
     */
    private void setupList() {
        try{
            downloader = DownLoadService.getDownloadManager(context);
            if (downloader != null) {
                downloader.setPaused(true);
            }
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);

            //设置适配器
            adapter = new MultiTypeAdapter(context, downloader);
            adapter.setItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);

            // Order matters: the lists must be reloaded before rebuildItems wraps them for the
            // adapter, and the posted update runs after both, so updateViews reads the new rows.
            loadCacheItems();
            rebuildItems();
            handler.sendEmptyMessage(HANDLER_UI_UPDATE);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 数据已改变
    private void onDataChanged() {
        if (progressDialog!= null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // 重新加载数据
        loadCacheItems();
        // 重新组合数据
        rebuildItems();
        // 界面刷新
        handler.sendEmptyMessage(HANDLER_UI_UPDATE);
    }

    // 重新组合数据
    private void rebuildItems() {
        // Row order is fixed: the grouped download row comes first, but only when it has
        // materials, then one row per cached course.
        List<Payload> items = new ArrayList<>();
        if (packageItem != null && packageItem.materials != null && packageItem.materials.size() > 0) {

            Logger.error("交通云教育_下载列表管理__", "courseDownPackage : "+packageItem);

            Payload entity = new Payload();
            entity.code = 91;
            entity.data = packageItem;
            items.add(entity);
        }

        if (cachedItems != null && cachedItems.size() > 0) {
            for (Course course : cachedItems) {
                Payload entity = new Payload();
                entity.code = 90;
                entity.data = course;
                items.add(entity);
            }
        }

        // When both sources are empty, a single placeholder row with code 1120 and a text payload
        // is added, so the adapter always has at least one row.
        if (items.size() <= 0) {
            Payload entity = new Payload();
            entity.code = 1120;
            entity.data = "暂无数据";
            items.add(entity);
        }

        // Before setupList has created the adapter, the rebuilt list is simply dropped.
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    // 数据加载是否为空
    private boolean isListEmpty() {
        // Uses the same two tests as rebuildItems. It returns true only when there is no cached
        // course and the package has no materials, so it is true exactly when the placeholder row
        // is shown.
        if (cachedItems.size() <= 0
                && (packageItem == null || packageItem.materials == null || packageItem.materials.size() <= 0))
            return true;
        return false;
    }

    //根据编辑状态改变布局
    private void updateViews() {
        try {
            // In the empty case the list stays visible so the placeholder row appears, while the
            // edit button and storage footer are hidden.
            if (isListEmpty()) {
                emptyLayout.setVisibility(View.GONE);
                tailLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                tailLayout.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                // 默认状态
                if (editMode == 4) {
                    // The tag set here is what onClick reads to decide which mode comes next, so
                    // the button's label and tag always change together.
                    editButton.setTag(4);
                    editButton.setText(R.string.str_edit);
                    actionLayout.setVisibility(View.GONE);
                } else if (editMode == 3) {
                    // 编辑状态
                    editButton.setTag(3);
                    editButton.setText(R.string.str_cancel);
                    actionLayout.setVisibility(View.VISIBLE);
                }
            }
            // 更新删除条数
            selectedCount = updateDeleteCount();
            // 刷新头部状态
            updateSelectAllState();
            // 更新容量信息
            long[] data = DownLoadService.getDownloadManager(this).getCacheStats(this);
            long availableRoomSize = AppUtils.getAvailableSize();
            CharSequence result = TextTemplate.from(new SpannableStringBuilder("已下载 {has}，剩余{will}可用")).put("has",AppUtils.formatSize(data[2], "B")).put("will", AppUtils.formatSize(availableRoomSize, "B")).format();
            infoText.setText(result);
            infoText.setTextColor(getResources().getColor(R.color.colorGrey6));
            //获取进度条当前位置的百分比, 设置下载进度条
            int itemProgress =  (int) (((float)data[2] / (float)(data[2] + availableRoomSize))*100);
            progressBar.setProgress(itemProgress);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 更新全选状态
    private void updateSelectAllState() {
        // all starts true and only a 90 or 91 row that is not selected clears it. A list holding
        // just the placeholder therefore counts as fully selected and shows the unselect-all
        // label.
        boolean all = true;
        if(adapter!=null && adapter.getItems()!=null){
            int size = adapter.getItems().size();
            for (int i = 0; i < size; i++) {
                if (adapter.getItems().get(i).code == 90) {
                    if (!((Course) adapter.getItems().get(i).data).selected) {
                        all = false;
                    }
                } else if (adapter.getItems().get(i).code == 91) {
                    if (!((MaterialPage) adapter.getItems().get(i).data).selected) {
                        all = false;
                    }
                }
            }
        }

        if (all) {
            selectAllButton.setText(getResources().getString(R.string.str_unselect_all));
            allSelected = true;
        } else {
            selectAllButton.setText(getResources().getString(R.string.str_select_all));
            allSelected = false;
        }
    }

    // 更新删除信息内容(设置item的条数)
    private int updateDeleteCount() {
        // Counts the selected cached courses plus one for the package when it is selected. Two
        // selected courses and a selected package give 3, and the button shows the orange label
        // with (3).
        int count = 0;
        // 取得当前选中的删除条目数
        for (Course course : cachedItems) {
            if (course.selected) {
                count++;
            }
        }
        // The package counts as one item however many materials it holds.
        if (packageItem != null && packageItem.selected) {
            count++;
        }

        if (count == 0) {
            deleteButton.setText("删除");
        } else if (count > 0) {
            deleteButton.setText(Html.fromHtml("<font color=#FFA122>删除&nbsp;&nbsp;(</font>" + "<font color=#FFA122>" +
                   String.valueOf(count)+")</font>"));
        }
        return count;
    }

    /**
     * Delivered on the main thread. The subscription is active only between onResume and onPause,
     * when the activity registers and unregisters with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downNotificationThread(TaskEvent event) {
        // item的进度条根据下载状态改变
        String downLoadStatusCode = event.errorMessage;
        DownloadInfo task = event.task;
        boolean isSuccess = event.success;

        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linearLayoutManager != null) {
            try {
                int firstVP = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVP = linearLayoutManager.findLastVisibleItemPosition();

                // Both positions are negative when no row is laid out, so there is nothing on
                // screen to update.
                if (firstVP < 0 || lastVP < 0) {
                    return;
                }

                if (downLoadStatusCode.equalsIgnoreCase("onStart")) {

                } else if (downLoadStatusCode.equalsIgnoreCase("onProgress")) {
                    // Only rows on screen are scanned, because off-screen rows have no view holder
                    // to update; they get fresh values when they are rebound.
                    for (int index = firstVP; index <= lastVP; index++) {
                        try {
                            Payload item = adapter.getItems().get(index);
                            if (item.code == 91) {
                                // The row is updated only when the task's material ID appears in
                                // the string of IDs built from the package's materials.
                                String materialIDs = AppUtils.getMaterialIds(((MaterialPage) item.data).materials);
                                if (materialIDs.contains(task.getMaterialId())) {
                                    // A row with code 91 is expected to be bound by a
                                    // CachingHolder; the holder is null when the row is not
                                    // attached.
                                    CachingHolder holder = (CachingHolder) recyclerView.findViewHolderForAdapterPosition(index);
                                    if (holder != null) {
                                        // 下载速度
                                        if (holder.speedView != null) {
                                            holder.speedView.setText(AppUtils.formatSize(task.getDownloadSpeed(), "B/S"));
                                        }
                                        // 当前下载的资料名称
                                        if (holder.nameView != null) {
                                            Material materialBean = CourseDbUtils.getMaterialById(context, task.getMaterialId());
                                            if (materialBean != null && !TextUtils.isEmpty(materialBean.name)) {
                                                holder.nameView.setText(materialBean.name);
                                            }
                                        }
                                        // 更新状态信息
                                        long[] data = DownLoadService.getDownloadManager(context).getUnfinishedCacheStats(context);
                                        // 下载数量
                                        if (holder.titleView != null) {
                                            holder.titleView.setText("正在缓存（" +
                                                    data[0] + "）");
                                        }
                                        // 下载进度条
                                        if (holder.progressBar != null && data[1] != 0) {
                                            int narrow = (int) (((float) data[2] / (float) data[1]) * 100);
                                            Logger.error("交通云教育_下载缓存大小和数量测试__", "downNotificationThread :: progress( " + narrow + ")");
                                            holder.progressBar.setProgress(narrow);
                                            holder.progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_horizontal_4dp_blue));
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // After the first failure the rest of the visible rows are skipped for
                            // this event.
                            break;
                        }
                    }
                } else if (downLoadStatusCode.equalsIgnoreCase("onStop") || downLoadStatusCode.equalsIgnoreCase("onStopAll")) {

                } else if (downLoadStatusCode.equalsIgnoreCase("onSuccess")) {
                    Logger.error("交通云教育_下载功能模块__", "有资料下载完成。。。");
                    // After a 50 ms delay, HANDLER_UI_DATA_CHANGED runs onDataChanged, so the
                    // lists are reloaded from storage and the finished material's new status shows
                    // up.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(HANDLER_UI_DATA_CHANGED);
                        }
                    }, 50);
                } else if (downLoadStatusCode.equalsIgnoreCase("onError")) {
                    // An error reloads the data the same way as a success, after the same 50 ms
                    // delay.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(HANDLER_UI_DATA_CHANGED);
                        }
                    }, 50);
                } else if (downLoadStatusCode.equalsIgnoreCase("onDelete")) {

                } else if (downLoadStatusCode.equalsIgnoreCase("onPause")) {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 加载缓存信息列表
    public void loadCacheItems() {
        // Rebuilds both data sources from the database and the download manager. Any exception is
        // printed, and the lists keep whatever was filled in before it.
        try{
            cachedItems.clear();
            for (Course course : CourseDbUtils.getAllCourses(context)){
                int state = 0;
                if (downloader != null) {
                    // A course is listed only when its completed status is 4. When the first query
                    // returns 4, it is asked once more and the second answer is the one used.
                    state = downloader.getCompletedStatus(context, course.courseId);
                    if (state == 4) {
                        // 刷新状态
                        state = downloader.getCompletedStatus(context, course.courseId);
                    }
                }
                // Every reload clears selection and puts rows back in default mode; the activity's
                // own editMode field is not touched here.
                course.selected = false;
                // 设置编辑状态
                course.editMode = 4;
                // 如果是缓存的资料
                if (state == 4) {
                    Logger.error("交通云教育_缓存__", "课程缓存条目 : " + course.toString());
                    cachedItems.add(course);
                }
            }

            //获取下载列表中的ID
            List<String> materialIDS = downloader.getActiveMaterials(context);
            if(materialIDS.size()>0){
                for (String id : materialIDS) {
                    Logger.error("交通云教育_下载列表管理__", "materialIDS : " + id);
                }
            }else{
                Logger.error("交通云教育_下载列表管理__", "没有下载列表记录 : ");
            }

            // The materials list is cleared before refilling, so repeated reloads do not pile up
            // duplicates; IDs with no matching material in the database are skipped.
            packageItem.materials.clear();
            if(materialIDS.size()>0){
                for (String id : materialIDS) {
                    // 获取相应资料
                    Material mb = CourseDbUtils.getMaterialById(context, id);
                    if (mb != null) {
                        Logger.error("交通云教育_下载列表管理__", "mb :  "+mb.toString());
                        packageItem.materials.add(mb);
                    }
                }
            }
            packageItem.selected = false;
            packageItem.editMode = 4;
            // The package's overall cache status comes from the download manager and is refreshed
            // on every reload.
            packageItem.cacheStatus = downloader.getCourseCacheStatus(context);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // 注册缓存操作广播
    public void registerCacheReceiver() {
        // A new receiver is created on every resume and unregistered in onPause, so only one
        // instance is registered at a time.
        cacheReceiver = new CacheActionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("cn.com.brirerel.mooc.MESSAGE_CACHE_ACTION");
        AppUtils.registerReceiver(this, cacheReceiver, filter);
    }

    @Override
    public void onClick(View view) {
        // The edit button works as a toggle: its tag, set by updateViews, tells which mode it is
        // leaving.
        if (view.getId() == R.id.tv_confirm) { // 编辑/取消
            int tag = (int) editButton.getTag();
            if (tag == 4) {
                editMode = 3;
            } else if (tag == 3) {
                editMode = 4;
            }

            // Every row gets the new mode so the adapter can draw or hide its selection state; the
            // rows are then rebuilt and the views refreshed.
            for (Course course : cachedItems) {
                course.editMode = editMode;
            }
            packageItem.editMode = editMode;
            // 重新组合数据
            rebuildItems();
            // 刷新界面
            handler.sendEmptyMessage(HANDLER_UI_UPDATE);
        } else if (view.getId() == R.id.tv_cache_manager_select) { // 全选
            sendSelectBroadcast(allSelected);
        } else if (view.getId() == R.id.tv_cache_manager_delete) { // 删除
            List<Course> removeCache = new ArrayList<>();
            // The loading dialog appears only when at least one item was counted as selected;
            // onDataChanged dismisses it after the delayed reload.
            if (selectedCount > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = progressDialog.showLoading(context, "正在删除，请稍候…", true, null);
                    }
                });
            }

            // 删除下载包
            MaterialPage page = adapter.getCachingItem();
            if (page != null && page.selected) {
                List<Material> materials = packageItem.materials;
                if (materials != null && materials.size() > 0) {
                    for (Material material : materials) {
                        String id = DownloadManager.getFolderName(material.downloadUrl);
                        if (downloader != null && !TextUtils.isEmpty(id)) {
                            downloader.deleteTask(id);
                        }
                    }
                }
            }

            // 删除课程（包括课程和资料）
            List<Payload> items = adapter.getItems();
            // For each selected course, every material's download is deleted by folder name. When
            // the course has no materials in the database, clearCache is called on the course as a
            // whole.
            for (Payload entity : items) {
                if (entity.code == 90) {
                    Course course = (Course) entity.data;
                    if (course.selected) {
                        removeCache.add(course);
                        List<Material> materialBeans = CourseDbUtils.getMaterialsByCourse(context, course.courseId);
                        if (materialBeans != null && materialBeans.size() > 0) {
                            for (Material material : materialBeans) {
                                String id = DownloadManager.getFolderName(material.downloadUrl);
                                if (downloader != null && !TextUtils.isEmpty(id)) {
                                    downloader.deleteMaterial(id);
                                }
                            }
                        } else {
                            if (downloader != null) {
                                DownloadManager.clearCache(context, course);
                            }
                        }
                    }
                }
            }

            // 改为默认模式
            editMode = 4;
            packageItem.editMode = editMode;
            // 清空下载包
            packageItem.materials.clear();
            cachedItems.removeAll(removeCache);
            // 改变缓存条目旁边CheckBox的状态
            for (Course course : cachedItems) {
                course.editMode = editMode;
            }

            // 延迟刷新数据
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.obtainMessage(HANDLER_UI_DATA_CHANGED).sendToTarget();
                }
            }, 3000);
        } else if (view.getId() == R.id.ll_cache_manager_empty) { // 没有缓存信息
            Logger.error("交通云教育_缓存__", "没有缓存记录。");
        }
    }

    // 选中的个数
    private int selectedCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cache_manager);
        // context, the dialog and the handler must exist before onResume posts HANDLER_SETUP_LIST,
        // because setupList and the click handlers use them.
        context = this;

        progressDialog = new LoadingDialog(context);
        handler = new CacheHandler(this);

        // 没有缓存条目视图
        emptyLayout = (LinearLayout) findViewById(R.id.ll_cache_manager_empty);
        emptyLayout.setOnClickListener(this);
        // 底部容量信息条目视图
        tailLayout = (LinearLayout) findViewById(R.id.ll_cache_manager_tail);
        // 删除和全选视图
        actionLayout = (LinearLayout) findViewById(R.id.ll_cache_manager_action);
        selectAllButton = (TextView) findViewById(R.id.tv_cache_manager_select);
        selectAllButton.setOnClickListener(this);
        deleteButton = (TextView) findViewById(R.id.tv_cache_manager_delete);
        deleteButton.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recWv_cache_manager);
        // 设置item之间的间隔
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds 10 pixels above every row, including the first one.
                outRect.top = 10;
            }
        });
        progressBar = (ProgressBar)findViewById(R.id.pb_cache_manager_progress);
        infoText = (TextView)findViewById(R.id.tv_cache_manager_info);

        // 头部
        RelativeLayout headRootLayout = (RelativeLayout) findViewById(R.id.layout_cache_manager_toolbar);
        ThemeActivity.setViewBackgroundColor(headRootLayout, ThemeActivity.blueColor);
        // 标题
        TextView textView = (TextView) findViewById(R.id.tv_toolbar_title);
        textView.setText("我的下载");
        // 编辑按钮
        editButton = (TextView) findViewById(R.id.tv_confirm);
        // Hidden until updateViews finds at least one course or package material to edit.
        editButton.setVisibility(View.GONE);
        editButton.setOnClickListener(this);
        // 返回按钮
        ImageView returnButton = (ImageView) findViewById(R.id.iv_toolbar_back);
        returnButton.setImageResource(R.drawable.icon_return_selector);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Handles the two FUNCTION values sent inside this activity: select toggles every selection at
     * once, and itemclick only refreshes the counts and labels.
     */
    public class CacheActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("cn.com.brirerel.mooc.MESSAGE_CACHE_ACTION".equals(action)) {
                String type = intent.getStringExtra("FUNCTION");
                if ("select".equalsIgnoreCase(type)) {
                    boolean select = intent.getBooleanExtra("all_select", false);

                    // The flag is inverted before the branch, so a later select-all press does the
                    // opposite action.
                    allSelected = !select;
                    // The value sent was false, meaning not everything was selected, so every
                    // course and the package are marked selected; otherwise all of them are
                    // cleared.
                    if (!select) {
                        if (cachedItems == null || cachedItems.size() <= 0) {

                        } else {
                            for (Course course : cachedItems) {
                                if (!course.selected) {
                                    course.selected = true;
                                }
                            }
                        }

                        packageItem.selected = true;
                        // 重新组合数据
                        rebuildItems();
                        // 刷新界面
                        handler.sendEmptyMessage(HANDLER_UI_UPDATE);
                    } else {
                        selectAllButton.setText(getResources().getString(R.string.str_select_all));
                        if (cachedItems == null || cachedItems.size() <= 0) {

                        } else {
                            for (Course course : cachedItems) {
                                course.selected = false;
                            }
                        }
                        packageItem.selected = false;
                        // 重新组合数据
                        rebuildItems();
                        // 刷新界面
                        handler.sendEmptyMessage(HANDLER_UI_UPDATE);
                    }
                } else if ("itemclick".equalsIgnoreCase(type)) {
                    // The row's selection has already been changed by the click listener, so only
                    // a view update is needed to recount and relabel.
                    try {
                        handler.sendEmptyMessage(HANDLER_UI_UPDATE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Message codes understood by CacheHandler, which runs updateViews, setupList or onDataChanged
     * for them.
     */
    private static final int HANDLER_UI_UPDATE = 700;
    private static final int HANDLER_SETUP_LIST = 701;
    private static final int HANDLER_UI_DATA_CHANGED = 702;
    public static class CacheHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages, including the 3000 ms
         * delete refresh, are still queued; a message that arrives after that does nothing.
         */
        WeakReference<CacheManagerActivity> activityRef;

        public CacheHandler(CacheManagerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            CacheManagerActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == HANDLER_UI_UPDATE) {
                    activity.updateViews();
                }else if (msg.what == HANDLER_UI_DATA_CHANGED){
                    activity.onDataChanged();
                }else if(msg.what == HANDLER_SETUP_LIST){
                    activity.setupList();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Both subscriptions end here, so download events and cache broadcasts are not handled
        // while the screen is paused.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try{
            if(cacheReceiver!=null ){
                unregisterReceiver(cacheReceiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // The flag is flipped on every pause; after the next resume, updateViews recomputes it
        // from the rows in updateSelectAllState.
        allSelected = !allSelected;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 接收广播
        registerCacheReceiver();

        // Each resume rebuilds the adapter and reloads everything through the handler, so changes
        // made on the detail screens appear when the user comes back.
        handler.sendEmptyMessage(HANDLER_SETUP_LIST);
    }
}
