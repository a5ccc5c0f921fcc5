/*
 * Lets the user tick course materials and then download the EPUB and PDF ones, with per-item
 * progress shown in a list. onCreate reads the course and material list from the intent, wires the
 * buttons, registers with EventBus and posts a delayed message. The handler then fetches the
 * download manager, pauses it and builds the RecyclerView adapter. The list works in two modes
 * held in the mode field. In "selecting", each row shows a check box bound to the material's
 * downloaded flag, and the confirm button drops unticked materials, switches to "downloading" and
 * asks the manager to add a task per remaining EPUB or PDF. Progress events reach
 * downNotificationThread on the main thread, which matches them to materials by the MD5 of the
 * download URL and refreshes the list.
 */
package cn.com.brirerel.mooc.deprected_package;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.download.library.db.DownloadInfo;
import cn.com.brirerel.mooc.event.TaskEvent;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.DividerItemDecoration;
import cn.com.brirerel.mooc.main_update.OnItemActionListener;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.studyplan.view.PercentageRing;
import cn.com.brirerel.mooc.util.FileMd5Checker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Deprecated
public class DownloadManagerActivity extends ThemeActivity {

    /**
     * Only a default; onCreate replaces it with the real display density.
     */
    float density = 2;
    /**
     * The adapter and the item listener branch on this value; the confirm button switches it to
     * downloading and a long press switches it back.
     */
    public String mode = "selecting";    //列表状态：selecting 选择中，downloading 下载中
    Context context;
    //控件
    private RecyclerView recyclerView;
    private Button selectButton;
    private Button sureButton;
    private LinearLayout bottomLayout;
    //获取数据
    private ArrayList<Material> resources;
    /**
     * Course passed in the intent; its url is the first argument when each download file path is
     * built.
     */
    private Course courseBean;
    //列表项监听
    private OnItemActionListener itemListener = new OnItemActionListener() {


        @Override
        public void onItemClick(View view, int position) {
            // A tap flips the material's downloaded flag, which also serves as its selection
            // state; for example, a ticked item that is tapped becomes unticked.
            Material resourceInfoBean = resources.get(position);
            resourceInfoBean.downloaded = !resourceInfoBean.downloaded;
            // Only in selecting mode does a tap reset the select button and redraw the rows; in
            // downloading mode the flag still flips but nothing is redrawn.
            if (mode == "selecting") {
                // Once any item is unticked the list is no longer fully selected, so the button
                // goes back to offering select all.
                if (!resourceInfoBean.downloaded) {
                    selectButton.setText(getResources().getString(R.string.str_select_all));
                    selectButton.setTag("select_all");
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCheckChanged(boolean isCheck) {
            // Same rule as a tap: unticking returns the select button to select_all, while ticking
            // never moves it to unselect_all, even if every item ends up ticked.
            if (!isCheck) {
                selectButton.setText(getResources().getString(R.string.str_select_all));
                selectButton.setTag("select_all");

            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

            // A long press always returns to selecting mode and shows the bottom bar, and the
            // redraw brings back the check boxes.
            mode = "selecting";
            adapter.notifyDataSetChanged();
            selectButton.setText(getResources().getString(R.string.str_select_all));
            selectButton.setTag("select_all");
            bottomLayout.setVisibility(View.VISIBLE);

        }
    };
    //下载服务
    private DownloadManager downloadService;
    //适配器
    private DownloadAdapter adapter;
    /**
     * Posted once from onCreate with a 50 ms delay, so the adapter is built after the content view
     * and intent data are set up; any exception is printed and the list is left without an
     * adapter.
     */
    @Deprecated
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {

                downloadService = DownLoadService.getDownloadManager(DownloadManagerActivity.this);
                if (downloadService != null) {
                    // The manager is paused before the list appears; a null manager is passed on
                    // to the adapter as null.
                    downloadService.setPaused(true);
                }
                // initRecyclerView builds the adapter from the downloadService value held at
                // this moment, so it must run after the fetch above.
                initRecyclerView();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    //按钮功能
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            // The confirm button keeps only ticked materials, switches to downloading and queues
            // their downloads.
            if (viewId == R.id.btn_download_sure) {
                try {
                    // Unticked items are collected first and removed after the loop, because
                    // removing from resources during a for-each over it would throw
                    // ConcurrentModificationException.
                    ArrayList<Material> removeList = new ArrayList<>();
                    //从资源列表移除未选中的资源
                    for (Material resourceInfoBean : resources) {
                        if (!resourceInfoBean.downloaded)
                            removeList.add(resourceInfoBean);
                    }
                    resources.removeAll(removeList);
                    adapter.notifyDataSetChanged();
                    //切换到下载状态
                    DownloadManagerActivity.this.mode = "downloading";
                    // INVISIBLE hides the select and confirm buttons but keeps the bar's space in
                    // the layout.
                    bottomLayout.setVisibility(View.INVISIBLE);
                    //下载
                    for (Material resource : resources) {
                        //epub
                        if (resource.materialType == MaterialTypes.MaterialType.EPUB) {
                            // EPUB paths get an explicit .epub extension, while PDF paths come
                            // from getTaskFilePath; MEDIA and PPT materials stay in the list
                            // without a task, so no progress event ever matches them.
                            String filePath = DownloadManager.getFilePath(courseBean.url, resource.downloadUrl, ".epub");
                            // The task id is the MD5 of the download URL, the same key
                            // downNotificationThread recomputes to map progress events back to
                            // this material.
                            String taskId = FileMd5Checker.computeMd5(resource.downloadUrl);
                            // Without a manager, the item remains in the list in downloading mode
                            // but no task is added.
                            if (downloadService != null)
                                downloadService.addTask(taskId, resource.downloadUrl, filePath);
                        }
                        //pdf
                        else if (resource.materialType == MaterialTypes.MaterialType.PDF) {
                            String filePath = DownloadManager.getTaskFilePath(courseBean.url, resource.downloadUrl);
                            String taskId = FileMd5Checker.computeMd5(resource.downloadUrl);
                            if (downloadService != null)
                                downloadService.addTask(taskId, resource.downloadUrl, filePath);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (viewId == R.id.btn_download_select) {
                // The button's tag, not its text, records which action it currently offers;
                // onCreate sets it to select_all before any click can arrive.
                String tag = (String) selectButton.getTag();
                // Select all ticks every material and switches the button to offer unselect all;
                // the other branch does the reverse.
                if (tag.equalsIgnoreCase("select_all")) {
                    selectButton.setTag("unselect_all");
                    selectButton.setText(DownloadManagerActivity.this.getResources().getString(R.string.str_unselect_all));
                    for (Material resourceInfoBean : resources) {
                        resourceInfoBean.downloaded = true;
                    }
                    adapter.notifyDataSetChanged();
                } else if (tag.equalsIgnoreCase("unselect_all")) {
                    selectButton.setTag("select_all");
                    selectButton.setText(DownloadManagerActivity.this.getResources().getString(R.string.str_select_all));
                    for (Material resourceInfoBean : resources) {
                        resourceInfoBean.downloaded = false;
                    }
                    adapter.notifyDataSetChanged();
                }
            }

        }
    };

    /**
     * 创建启动下载管理页的Intent
     *
     * @param c
     * @param courseBean
     * @param resources
     * @return
     */
    public static Intent newIntent(CourseDetailNewPlusActivity c, Course courseBean, ArrayList<Material> resources) {
        // The course and list travel as serializable extras under the same keys that
        // readIntentData reads back, so the keys must stay in step.
        Intent intent = new Intent(c, DownloadManagerActivity.class);
        intent.putExtra("course_bean", courseBean);
        intent.putExtra("resource_list", resources);
        return intent;
    }

    /**
     * 初始化下载列表
     */
    private void initRecyclerView() {

        //设置适配器
        adapter = new DownloadAdapter(this, itemListener, downloadService);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        //设置item之间的间隔
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        // The toolbar gets the shared blue color, its back icon finishes the activity, and the
        // right-hand action is hidden.
        RelativeLayout toolbar = (RelativeLayout) findViewById(R.id.layout_download_top_view);
        //title栏渲染
        ThemeActivity.setViewBackgroundColor(toolbar, ThemeActivity.blueColor);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("下载管理");
        //返回键功能
        ImageView imageView = (ImageView) findViewById(R.id.iv_toolbar_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //返回键样式
        imageView.setImageResource(R.drawable.ic_return);
        //隐藏最右侧按钮
        TextView otherFun = (TextView) findViewById(R.id.tv_toolbar_clear);
        otherFun.setVisibility(View.INVISIBLE);
    }

    /**
     * 读取传递信息
     */
    private void readIntentData() {
        Intent intent = getIntent();
        courseBean = (Course) intent.getSerializableExtra("course_bean");
        // This is an unchecked cast; if the extra is absent, resources is null and getItemCount
        // reports zero rows.
        resources = (ArrayList<Material>) intent.getSerializableExtra("resource_list");
    }

    /**
     * 接收 消息
     *
     * @param taskEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downNotificationThread(TaskEvent taskEvent) {
        // The event's errorMessage field carries the callback name, and only onProgress changes
        // any state here; the other names are received and ignored.
        String msg = taskEvent.errorMessage;
        DownloadInfo downloadInfo = taskEvent.task;
        boolean isSuccess = taskEvent.success;
        if (msg.equalsIgnoreCase("onStart")) {
        } else if (msg.equalsIgnoreCase("onProgress")) {
            for (Material resourceInfoBean : resources) {
                // Each material's task id is recomputed as the MD5 of its download URL and
                // compared, ignoring case, with the event's task id, the same key used when the
                // task was added.
                String taskId = FileMd5Checker.computeMd5(resourceInfoBean.downloadUrl);
                if (taskId.equalsIgnoreCase(downloadInfo.getTaskId())) {
                    // The first match takes its percentage from the download info, the list
                    // redraws, and the loop stops.
                    resourceInfoBean.progress = DownloadManager.getPercent(downloadInfo);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if (msg.equalsIgnoreCase("onStop")) {

        } else if (msg.equalsIgnoreCase("onStopAll")) {

        } else if (msg.equalsIgnoreCase("onSuccess")) {

        } else if (msg.equalsIgnoreCase("onError")) {

        } else if (msg.equalsIgnoreCase("onDelete")) {
        } else if (msg.equalsIgnoreCase("onPause")) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        context = this;
        density = getResources().getDisplayMetrics().density;
        // The guard avoids registering twice, which EventBus rejects with an exception; onDestroy
        // uses the same check when unregistering.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //初始化toolbar
        initToolbar();
        //读取传递信息
        readIntentData();
        //获取控件
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        selectButton = (Button) findViewById(R.id.btn_download_select);
        sureButton = (Button) findViewById(R.id.btn_download_sure);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_download_layout);
        //设置按钮初始标签
        selectButton.setTag("select_all");
        selectButton.setText(getResources().getString(R.string.str_select_all));
        //设置点击监听
        sureButton.setOnClickListener(clickListener);
        selectButton.setOnClickListener(clickListener);

        // Adapter creation is deferred to the handler, so the list has no adapter until this
        // message runs.
        handler.sendEmptyMessageDelayed(1, 50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 下载适配器
     */
    public class DownloadAdapter extends RecyclerView.Adapter {
        /**
         * Holds whichever holder was created or bound last; every call overwrites it, so it only
         * means something within a single create or bind call.
         */
        private DownloadViewHolder holder;
        private Context context;

        private DownloadManager downloadService;

        private OnItemActionListener listener;

        public DownloadAdapter(Context context, OnItemActionListener listener, DownloadManager downloadService) {

            this.downloadService = downloadService;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // Reads the activity's resources list directly, so items removed by the confirm
            // handler change the row count once notifyDataSetChanged runs; a null list gives zero
            // rows.
            return resources == null ? 0 : resources.size();
        }


        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View view;
            view = View.inflate(context, R.layout.item_download, null);
            holder = new DownloadViewHolder(view);


            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            holder = (DownloadViewHolder) viewHolder;

            // These listeners capture the position at bind time; notifyDataSetChanged rebinds
            // every row, which keeps the captured positions in step after removals.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //回调各项监听函数
                    listener.onItemClick(v, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(v, position);
                    return true;
                }
            });

            final Material material = resources.get(position);
            // A null or empty name shows as an empty title, so a recycled row never keeps the
            // previous row's text.
            if (!TextUtils.isEmpty(material.name)) {
                //设置名称
                holder.titleView.setText(material.name);
            } else {
                holder.titleView.setText("");
            }

            //设置类型
            if (material.materialType == MaterialTypes.MaterialType.EPUB || material.materialType == MaterialTypes.MaterialType.PDF) {
                // EPUB and PDF share the e-book label and icon, and PPT reuses that icon with its
                // own label.
                holder.typeText.setText(R.string.str_ele_book);
                holder.icon.setImageResource(R.drawable.ic_book_info);
            } else if (material.materialType == MaterialTypes.MaterialType.MEDIA) {
                holder.typeText.setText(R.string.str_video);
                holder.icon.setImageResource(R.drawable.img_video_default);
            } else if (material.materialType == MaterialTypes.MaterialType.PPT) {
                holder.typeText.setText(R.string.str_ppt);
                holder.icon.setImageResource(R.drawable.ic_book_info);
            }

            //是否下载 checkBox
            holder.checkBox.setOnCheckedChangeListener(null);
            // The old listener is cleared first because setChecked on a recycled box would
            // otherwise fire the previous row's listener and overwrite that material's flag.
            holder.checkBox.setChecked(material.downloaded);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Ticking writes straight into the material, the same flag the confirm button
                    // filters on.
                    material.downloaded = isChecked;

                    if (listener != null)
                        listener.onCheckChanged(isChecked);
                }
            });


            //设置是否显示进度条
            if (DownloadManagerActivity.this.mode == "downloading") {
                //隐藏checkBox
                holder.checkBox.setVisibility(View.INVISIBLE);
                //显示进度条
                holder.progressBar.setVisibility(View.VISIBLE);
                // The material's progress is truncated to int for the ring.
                holder.progressBar.setTargetPercent((int) material.progress);
                //显示下载等待标志
                holder.waitingIcon.setVisibility(View.VISIBLE);

            } else if (DownloadManagerActivity.this.mode == "selecting") {
                holder.checkBox.setVisibility(View.VISIBLE);
                //隐藏进度条
                holder.progressBar.setVisibility(View.INVISIBLE);
                //隐藏下载等待标志
                holder.waitingIcon.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Looks up each child view once per inflated row, so rebinding only sets values.
         */
        class DownloadViewHolder extends RecyclerView.ViewHolder {
            private View itemView;
            private CircleImageView icon;//文件图标
            private TextView titleView;//文件标题
            private TextView typeText;//类型字符

            private PercentageRing progressBar;//文件进度
            private CheckBox checkBox;
            private ImageView waitingIcon;//下载等待icon


            public DownloadViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                icon = (CircleImageView) itemView.findViewById(R.id.civ_download_icon);
                titleView = (TextView) itemView.findViewById(R.id.tv_download_title);
                progressBar = (PercentageRing) itemView.findViewById(R.id.rpb_download_progress);
                checkBox = (CheckBox) itemView.findViewById(R.id.cb_download_select);
                waitingIcon = (ImageView) itemView.findViewById(R.id.iv_doanload_waiting);
                typeText = (TextView) itemView.findViewById(R.id.tv_download_type);

            }
        }


    }
}
