/*
 * Lets the user pick which materials of a course to download, lists them under a course header and
 * turns the picks into download tasks. Each Material's sortOrder holds its page state: 1 picked, 0
 * not picked, while 3 and 4 stay out of selection. onCreate reads the extras and posts message 101
 * to build the list; the first onResume broadcasts the select event that clears all picks. Clicks
 * go out as broadcasts, and DownloadReceiver updates sortOrder, recomputes spaceState through
 * checkSpace and posts 100 to refresh the bottom bar, which the download button reads.
 */
package cn.com.brirerel.mooc.download;

import android.app.Activity;
import android.app.Instrumentation;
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import cn.com.brirerel.mooc.event.BackKeyNotifier;
import cn.com.brirerel.mooc.event.KeyEventListener;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.scheduler.RepeatTask;
import cn.com.brirerel.mooc.scheduler.TaskScheduler;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DownloadDisposeActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rootLayout;
    private LinearLayout spaceLayout;
    private RecyclerView recyclerView;
    private DownloadReceiver receiver;

    private TextView selectAllText;
    private TextView downloadText;

    private FrameLayout progressFrame;
    private ProgressBar progressBar;
    private TextView infoText;

    private MultiTypeAdapter resourceAdapter;
    private List<Material> resources;
    private Course courseBean;
    private int spaceHeight;
    private Activity activity;
    private DownloadManager downloadService;

    /**
     * Holds the activity only weakly, so a message still queued after the activity is gone is
     * dropped instead of keeping it alive. Message 101 builds the list and 100 refreshes the
     * download button and select-all text.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<DownloadDisposeActivity> activityRef;

        private UiHandler(DownloadDisposeActivity activity) {
            activityRef = new WeakReference<DownloadDisposeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DownloadDisposeActivity activity = activityRef.get();
            if (activity != null) {
                if (msg.what == 101) {
                    activity.initRecyclerView();
                } else if (msg.what == 100) {
                    activity.refreshViews();
                }
            }
        }
    }

    /**
     * Created with the activity on the main thread, so its messages run on the main looper after
     * the current call returns.
     */
    UiHandler uiHandler = new UiHandler(this);

    /**
     * The three keys must match those in readIntentExtras; the course and the material list travel
     * as Serializable extras.
     */
    public static Intent createIntent(Context context, int spaceHeight, Course course, ArrayList<Material> resources) {
        Intent intent = new Intent();
        intent.setClass(context, DownloadDisposeActivity.class);
        intent.putExtra("space_height", spaceHeight);
        intent.putExtra("course_bean", course);
        intent.putExtra("resource_list", resources);
        return intent;
    }

    /**
     * 发送下载处理页面底部栏全选事件通知
     */
    private void sendSelectBroadcast(boolean selected) {
        // The value sent is the allSelected field, which callers also pass as the argument. The
        // receiver reads it as the state before the tap, so true clears every pick and false picks
        // every eligible material.
        Intent intent = new Intent("cn.com.brirerel.mooc.MESSAGE_DOWNLOAD_UI_ACTION");
        intent.putExtra("FUNCTION", "select");
        intent.putExtra("all_select", allSelected);
        sendBroadcast(intent);
    }

    /**
     * 刷新页面底部栏内容
     */
    private void refreshViews() {
        // 刷新下载按钮文字显示
        updateDownloadButton();
        // 刷新全选文本
        updateSelectAllText();
    }

    private void initRecyclerView() {
        try {
            // The manager is fetched again here and set paused before the adapter that receives it
            // is built.
            downloadService = DownLoadService.getDownloadManager(activity);
            if (downloadService != null) {
                downloadService.setPaused(true);
            }

            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            resourceAdapter = new MultiTypeAdapter(activity, downloadService);
            resourceAdapter.setItemClickListener(itemClickListener);
            recyclerView.setAdapter(resourceAdapter);

            // The decoration sets a top offset of zero, so rows get no extra space above them.
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    outRect.top = 0;
                }
            });

            // An exception while wiring the list is printed and swallowed, which can leave the
            // list without items.
            buildItemList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建列表页面数据
     */
    private void buildItemList() {
        // Items are rebuilt from resources on each call: one code-50 payload for the course, then
        // one code-51 payload per EPUB, MEDIA, AUDIO or PDF material. With no resources nothing is
        // set, and the adapter keeps its old items.
        List<Payload> items = new ArrayList<>();
        if (resources != null && resources.size() > 0) {
            Payload payload = new Payload();
            payload.code = 50;
            payload.data = courseBean;
            items.add(payload);
            for (Material res : resources) {
                if (res.materialType == MaterialTypes.MaterialType.EPUB
                        || res.materialType == MaterialTypes.MaterialType.MEDIA
                        || res.materialType == MaterialTypes.MaterialType.AUDIO
                        || res.materialType == MaterialTypes.MaterialType.PDF) {
                    // The getCacheSizeByResource result, cast to int, becomes the material's
                    // sortOrder. A result of 7 or an exception keeps the current value. The
                    // receiver calls this right after changing picks, so a pick set there stays
                    // only where this keeps the current value.
                    int spData = res.sortOrder;
                    try {
                        spData = (int) downloadService.getCacheSizeByResource(HJApplication.getAppContext(), res);
                        if (spData == 7) {
                            spData = res.sortOrder;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The payload wraps the same Material object as resources, so a sortOrder
                    // change made through the adapter's items shows in resources too.
                    Payload item = new Payload();
                    item.code = 51;
                    //设置下载状态
                    res.sortOrder = spData;
                    item.data = res;
                    items.add(item);
                }
            }

            // resourceAdapter is null until initRecyclerView creates it, so an earlier call builds
            // items and then discards them.
            if (resourceAdapter != null) {
                resourceAdapter.setItems(items);
                resourceAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 模拟返回事件
     */
    private void simulateBack() {
        // Only registers a listener, and the back key is injected when the notifier calls onKeyDown.
        // sendKeyDownUpSync waits for the event to be handled, so it cannot run on the main
        // thread.
        BackKeyNotifier.getInstance().post(new KeyEventListener() {
            @Override
            public void onKeyDown(int keyCode) {
                try {
                    Instrumentation instrumentation = new Instrumentation();
                    instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onKeyUp(int keyCode) {
            }
        });
    }

    /**
     * 关闭当前页面，执行退出动画
     */
    private void exitWithAnimation() {
        // The dimmed space and the root background are cleared first so the backdrop does not show
        // during the slide-out. finish and the transition run in a later message posted to the
        // root view.
        spaceLayout.getBackground().setAlpha(0);
        rootLayout.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                DownloadDisposeActivity.this.finish();
                // overridePendingTransition right after finish selects the exit animation for this
                // close.
                DownloadDisposeActivity.this.activity.overridePendingTransition(R
                        .anim.slide_in_from_top, R.anim.slide_out_to_bottom);
            }
        });
    }

    /**
     * 刷新下载按钮文字
     */
    private void updateDownloadButton() {
        // Counts picked materials (sortOrder 1); skipping 3 and 4 leaves that count unchanged. For
        // example, three picks give the label 下载 followed by (3) in colored text, and none gives
        // the plain str_download text.
        int downloadCount = 0;
        for (Material resource : resources) {
            if (resource.sortOrder == 4 ||
                    resource.sortOrder == 3) {
                continue;
            }
            if (resource.sortOrder == 1) {
                //计算已经选中的数量
                downloadCount += 1;
            }
        }
        if (downloadCount == 0) {
            downloadText.setText(R.string.str_download);
        } else if (downloadCount > 0) {
            downloadText.setText(Html.fromHtml("<font color=#FFA122>下载&nbsp;&nbsp;(</font>"
                            + "<font color=#FFA122>" + String.valueOf(downloadCount) + ")</font>")
            );
        }
    }

    /**
     * 根据是否选中全部资源显示不同文本内容
     */
    private void updateSelectAllText() {
        // With no adapter or no item list, the text and allSelected stay as they are.
        if (resourceAdapter != null && resourceAdapter.getItems() != null) {
            boolean isAllSelected = true;
            // The page counts as all selected when no material payload has sortOrder 0, so an
            // empty list or one holding only other states also shows the unselect text.
            for (Payload payload : resourceAdapter.getItems()) {
                if (payload.code == 51) {
                    Material resource = (Material) payload.data;
                    if (resource.sortOrder == 0) {
                        isAllSelected = false;
                    }
                }
            }
            if (isAllSelected) {
                allSelected = true;
                selectAllText.setText(getResources().getString(R.string.str_unselect_all));
            } else {
                allSelected = false;
                selectAllText.setText(getResources().getString(R.string.str_select_all));
            }
        }
    }

    /**
     * 将选中的资源添加为下载任务，开始下载并关闭页面
     */
    public void startDownloads() {
        boolean isTaskAdd = false;
        if (resourceAdapter.getItems() != null && resourceAdapter.getItems().size() > 0) {
            for (Payload payload : resourceAdapter.getItems()) {
                if (payload.code == 51) {
                    Material resource = (Material) payload.data;
                    // Only picked materials become tasks. EPUB gets its path from getFilePath with
                    // the .epub suffix, MEDIA, AUDIO and PDF use getTaskFilePath, and PPT adds
                    // nothing. Each item has its own catch, so one failing addTask does not stop
                    // the rest.
                    if (resource.sortOrder == 1) {
                        try {
                            if (resource.materialType == MaterialTypes.MaterialType.EPUB) {
                                String filePath = DownloadManager.getFilePath(courseBean.url, resource.downloadUrl, ".epub");
                                if (downloadService.addTask(resource.downloadUrl, filePath, resource.materialId, courseBean.courseId, MaterialTypes.toNumber(resource.materialType)) == 0) {
                                    isTaskAdd = true;
                                }
                            } else if (resource.materialType == MaterialTypes.MaterialType.MEDIA
                                    || resource.materialType == MaterialTypes.MaterialType.AUDIO) {
                                String filePath = DownloadManager.getTaskFilePath(courseBean.url, resource.downloadUrl);
                                if (downloadService.addTask(resource.downloadUrl, filePath, resource.materialId, courseBean.courseId, MaterialTypes.toNumber(resource.materialType)) == 0) {
                                    isTaskAdd = true;
                                }
                            } else if (resource.materialType == MaterialTypes.MaterialType.PDF) {
                                String filePath = DownloadManager.getTaskFilePath(courseBean.url, resource.downloadUrl);
                                if (downloadService.addTask(resource.downloadUrl, filePath, resource.materialId, courseBean.courseId, MaterialTypes.toNumber(resource.materialType)) == 0) {
                                    isTaskAdd = true;
                                }
                            } else if (resource.materialType == MaterialTypes.MaterialType.PPT) {
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (resourceAdapter.getItems() != null &&
                    resourceAdapter.getItems().size() > 0) {
                if (isTaskAdd) {

                }
            }

            // Runs even when nothing was picked, because the course header alone makes the item
            // list non-empty. The page then closes 100 ms later through the handler, while an
            // empty item list shows a toast and keeps the page open.
            downloadService.startFirstTask();

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
        } else {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                    getString(R.string.str_download_list_empty));
        }
    }

    public void readIntentExtras() {
        Intent intent = getIntent();
        // A missing space_height gives 200, and the casts require the extras to be a Course and an
        // ArrayList of Material.
        spaceHeight = intent.getIntExtra("space_height", 200);
        courseBean = (Course) intent.getSerializableExtra("course_bean");
        resources = (ArrayList<Material>) intent.getSerializableExtra("resource_list");
    }

    public void registerDownloadReceiver() {
        receiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // The filter accepts only this page's UI action, which both the select text and item
        // clicks send.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addAction("cn.com.brirerel.mooc.MESSAGE_DOWNLOAD_UI_ACTION");
        AppUtils.registerReceiver(this, receiver, intentFilter);
    }

    /**
     * 下载项点击回调事件
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // position indexes the adapter's items, where 0 is the course header. Only code-51
            // items toggle between 1 and 0, and other states are left alone. Unpicking clears
            // allSelected; picking leaves it for updateSelectAllText to set on the next refresh.
            Payload payload = resourceAdapter.getItems().get(position);
            if (payload.code == 51) {
                Material resource = (Material) payload.data;
                if (resource.sortOrder == 1) {
                    resource.sortOrder = 0;
                    allSelected = false;
                } else if (resource.sortOrder == 0) {
                    resource.sortOrder = 1;
                }
            }
            resourceAdapter.notifyDataSetChanged();

            // This broadcast makes the receiver recompute spaceState and refresh the bottom bar.
            Intent intent = new Intent("cn.com.brirerel.mooc.MESSAGE_DOWNLOAD_UI_ACTION");
            intent.putExtra("FUNCTION", "itemclick");
            sendBroadcast(intent);
        }
    };

    /**
     * 检查可用空间是否大于所选资源大小之和
     */
    public int checkSpace() {
        // The need counts only materials with sortOrder 1. Size strings ending in MB or KB, in any
        // case, are read as powers of 1024, and other suffixes add nothing. For example, 1.5MB and
        // 300KB give 1572864 + 307200 = 1880064 bytes.
        long avalibleSize = AppUtils.getAvailableSize();
        long calcSpace = 0;
        try {
            Logger.info("交通云教育_下载功能模块__", "calcMemoryNeeded :: avalibleSize :: " + avalibleSize);
            for (Material resource : resources) {
                int status = resource.sortOrder;
                //计算需要下载资源的大小
                if (status != 4 &&
                        status != 3 &&
                        status != 0 &&
                        status == 1) {
                    //1M = 1024kb, 1kb = 1024B
                    String sizeStr = resource.size;
                    sizeStr = sizeStr.toUpperCase();
                    if (sizeStr.endsWith("MB")) {
                        sizeStr = sizeStr.replace("MB", "");
                        try {
                            if (!TextUtils.isEmpty(sizeStr)) {
                                calcSpace += 1.0f * Float.parseFloat(sizeStr) * 1024 * 1024;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if (sizeStr.endsWith("KB")) {
                        sizeStr = sizeStr.replace("KB", "");
                        try {
                            if (!TextUtils.isEmpty(sizeStr)) {
                                calcSpace += 1.0f * Float.parseFloat(sizeStr) * 1024;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            Logger.info("交通云教育_下载功能模块__", "calcMemoryNeeded :: downloadSize :: " + calcSpace);
            // The info line subtracts spaceInfo[1] from the free space. The bar shows spaceInfo[2]
            // as a share of itself plus the free space, cut down to a whole percent.
            long[] spaceInfo = DownLoadService.getDownloadManager(this).getCacheStats(this);
            long saveSpace = spaceInfo[1];
            String costStr = "预计新添加" + AppUtils.formatSize(calcSpace, "B")
                    + "，剩余" + AppUtils.formatSize(avalibleSize - saveSpace, "B") + "可用";
            progressFrame.setVisibility(View.VISIBLE);
            infoText.setText(costStr);
            infoText.setTextColor(getResources().getColor(R.color.colorGrey6));
            float percent = 1.0f * (spaceInfo[2]) / (spaceInfo[2] + avalibleSize);
            int pc = (int) (percent * 100);
            progressBar.setProgress(pc);

        } catch (Exception e) {
            // An exception such as a null size string stops the summing and skips the view
            // updates, but the result below is still computed from what was summed.
            e.printStackTrace();
        }
        // Returns 1 when free space exceeds the need by more than 200 MiB, 0 when it only exceeds
        // the need, and -1 otherwise. For example, 104857600 bytes free against 1880064 needed
        // fails the first test (limit 211595264) and passes the second, giving 0.
        if (avalibleSize > calcSpace + 200 * 1024 * 1024) {
            return 1;
        }
        if (avalibleSize > calcSpace) {
            return 0;
        }
        return -1;
    }


    /**
     * 下载处理界面广播接收机，用于更新ui和触发事件
     */
    public class DownloadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.com.brirerel.mooc.MESSAGE_DOWNLOAD_UI_ACTION".equals(intent.getAction())) {
                String function = intent.getStringExtra("FUNCTION");
                if ("select".equalsIgnoreCase(function)) {
                    // all_select is the state before the tap. False picks every material in state
                    // 0 and runs checkSpace; true unpicks every material in state 1 and sets
                    // spaceState to 1 without a check. allSelected is stored inverted so the next
                    // tap sends the opposite, and refreshViews then rewrites the text from the
                    // actual states.
                    boolean isAllSelected = intent.getBooleanExtra("all_select", false);
                    allSelected = !isAllSelected;
                    if (!isAllSelected) {
                        selectAllText.setText(R.string.str_select_all);
                        if (resources != null && resources.size() > 0) {
                            for (Material resource : resources) {
                                if (resource.sortOrder == 4 ||
                                        resource.sortOrder == 3) {
                                    continue;
                                }
                                if (resource.sortOrder == 0) {
                                    resource.sortOrder = 1;
                                }
                            }
                            buildItemList();
                            spaceState = checkSpace();
                            uiHandler.obtainMessage(100).sendToTarget();
                        }
                    } else {
                        selectAllText.setText(getResources().getString(R.string.str_select_all));
                        if (resources != null && resources.size() > 0) {
                            for (Material resource : resources) {
                                if (resource.sortOrder == 4 ||
                                        resource.sortOrder == 3) {
                                    continue;
                                }
                                if (resource.sortOrder == 1) {
                                    resource.sortOrder = 0;
                                }
                            }
                            buildItemList();
                            spaceState = 1;
                            uiHandler.obtainMessage(100).sendToTarget();
                        }
                    }
                } else if ("itemclick".equalsIgnoreCase(function)) {
                    try {
                        // An item click changed one pick, so only the space check and the bottom
                        // bar need redoing; the list was already redrawn by the click listener.
                        spaceState = checkSpace();
                        uiHandler.obtainMessage(100).sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Starts true, and the first onResume broadcasts it. The receiver reads true as "was all selected" and
     * clears every selection, so the page opens with nothing selected and spaceState at 1.
     */
    private boolean allSelected = true;
    /**
     * Makes only the first onResume send the initial select broadcast, so returning to the page
     * keeps the current picks.
     */
    private boolean initialSelectSent;
    /**
     * Starts at 0 and is set by the receiver. 0 or a positive value lets the download run, and a
     * negative value blocks it.
     */
    private int spaceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        //无title
        AppUtils.setNoTitle(this);
        setContentView(R.layout.activity_download_dispose);

        rootLayout = (RelativeLayout) findViewById(R.id.root_View);
        spaceLayout = (LinearLayout) findViewById(R.id.ll_download_dispose_space);
        recyclerView = (RecyclerView) findViewById(R.id.recVw_download_dispose);

        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadDisposeActivity.this.simulateBack();
            }
        });

        selectAllText = (TextView) findViewById(R.id.tv_download_dispose_select);
        downloadText = (TextView) findViewById(R.id.tv_download_dispose_download);
        progressFrame = (FrameLayout) findViewById(R.id.fl_cache_manager_progress);
        progressBar = (ProgressBar) findViewById(R.id.pb_download_dispose_progress);
        infoText = (TextView) findViewById(R.id.tv_download_dispose_info);

        selectAllText.setOnClickListener(this);
        downloadText.setOnClickListener(this);

        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.ll_download_dispose_header);
        ImageView cancelView = (ImageView) findViewById(R.id.iv_download_dispose_cancel);

        headerLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        readIntentExtras();

        // The top space takes the height passed by the caller, or 200 when none was given.
        ViewGroup.LayoutParams params = spaceLayout.getLayoutParams();
        spaceLayout.getLayoutParams();
        params.height = spaceHeight;
        spaceLayout.setLayoutParams(params);

        // After 500 ms a repeating task fires every 100 ms and sets the space area's alpha to 30
        // times the value it passes. runOnUiThread keeps that view change on the main thread
        // whichever thread calls it.
        spaceLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                final int delta = 5;
                TaskScheduler.getInstance().schedule(new RepeatTask(new KeyEventListener() {
                    @Override
                    public void onKeyDown(final int keyCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                spaceLayout.getBackground().setAlpha(keyCode * 30);
                            }
                        });
                    }

                    @Override
                    public void onKeyUp(int keyCode) {
                    }
                }, delta), 0, 100);
            }
        }, 500);

        downloadService = DownLoadService.getDownloadManager(activity);

        // Building the list goes through the handler, so it runs on the main thread after onCreate
        // returns.
        uiHandler.obtainMessage(101).sendToTarget();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_download_dispose_header:
            case R.id.iv_download_dispose_cancel:
                DownloadDisposeActivity.this.simulateBack();
                break;
            case R.id.tv_download_dispose_select:
                sendSelectBroadcast(allSelected);
                break;
            case R.id.tv_download_dispose_download:
                // A state of 0 warns about space but still downloads, a positive one downloads,
                // and a negative one only warns. Before any check it is 0, which the first select
                // broadcast replaces with 1 when there are resources.
                if (spaceState == 0) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            getString(R.string.str_space_canuse_notenough));
                    startDownloads();
                } else if (spaceState > 0) {
                    startDownloads();
                } else if (spaceState < 0) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            getString(R.string.str_space_canuse_notenough));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is unregistered on every pause and a new one is registered on every resume.
        // An exception from unregistering is printed and ignored.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerDownloadReceiver();
        if (!initialSelectSent) {
            initialSelectSent = true;
            sendSelectBroadcast(allSelected);
        }
    }

    @Override
    public void onBackPressed() {
        // Back runs the fade and slide exit instead of the default finish.
        exitWithAnimation();
    }
}
