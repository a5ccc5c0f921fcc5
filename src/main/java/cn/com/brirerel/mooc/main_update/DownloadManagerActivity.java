/*
 * Shows a course's materials in a checkable list, queues the chosen ones with the shared download
 * helper, and then shows their progress. onCreate reads the course and material list from the
 * starting Intent, wires the buttons, and posts a 50 ms delayed message. When that message is
 * handled, the download helper is fetched and the adapter is built around it. The field function
 * switches the rows between selecting mode (checkboxes) and downloading mode (progress and waiting
 * icons). Each MaterialBean's selected and progress fields are shared state: the listeners, the
 * buttons and DownloadNotice events write them, and row binding reads them.
 */
package cn.com.brirerel.mooc.main_update;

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
import cn.com.brirerel.mooc.bean.CourseBean;
import cn.com.brirerel.mooc.bean.MaterialBean;
import cn.com.brirerel.mooc.bean.MaterialConstants;
import cn.com.brirerel.mooc.download.library.DownLoadService;
import cn.com.brirerel.mooc.download.library.DownloadHelper;
import cn.com.brirerel.mooc.download.library.db.bean.SqlDownloadInfo;
import cn.com.brirerel.mooc.event.DownloadNotice;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.util.FileMd5Checker;
import cn.com.brirerel.mooc.view.RoundProgressBar;

import com.c.a.b.c_2;
import com.c.a.b.d_2;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.ThreadMode;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Hosts the download list and its bottom select/confirm bar; the adapter is an inner class so it
 * can read resourceList and function directly.
 */
public class DownloadManagerActivity extends ThemeActivity {

    /**
     * Mode values for function: selecting shows checkboxes and the bar, downloading hides
     * checkboxes and shows progress and waiting icons.
     */
    public static final String STATUS_SELECTING = "selecting";
    public static final String STATUS_DOWNLOADING = "downloading";

    Context context;
    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    private Button selectButton, sureButton;
    private LinearLayout downloadLayout;

    // 课程资源列表
    private ArrayList<MaterialBean> resourceList;

    // 课程bean
    private CourseBean courseBean;
    private DownloadHelper downloadService;
    float density = 2f;
    /**
     * Starts in selecting mode; the confirm button sets downloading and a long press on a row sets
     * selecting again.
     */
    public String function = STATUS_SELECTING;

    /**
     * Row callbacks handed to the adapter; they keep the select-all button's tag and text in step
     * with the per-item selected flags.
     */
    private DownloadItemListener itemListener = new DownloadItemListener() {
        @Override
        public void onItemClick(View v, int position) {
            MaterialBean item = resourceList.get(position);
            // The flag is toggled in either mode, but the list is refreshed and the button reset
            // only while selecting.
            item.selected = !item.selected;
            if (function == STATUS_SELECTING) {
                // Clearing one item means not everything is selected, so the button goes back to
                // offering select all; selecting an item never switches it to unselect all, even
                // when every item ends up selected.
                if (!item.selected) {
                    selectButton.setText("全选");
                    selectButton.setTag("select_all");
                }
                adapter.c();
            }
        }

        @Override
        public void onSelectChanged(boolean checked) {
            if (!checked) {
                selectButton.setText("全选");
                selectButton.setTag("select_all");
            }
        }

        @Override
        public void onItemLongClick(View v, int position) {
            // Re-enters selecting mode and shows the bar again; after a confirm, resourceList
            // holds only the items that were kept, so only those can be picked again.
            function = STATUS_SELECTING;
            adapter.c();
            selectButton.setText("全选");
            selectButton.setTag("select_all");
            downloadLayout.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Builds the Intent this screen expects; the two extra keys must match the ones initData
     * reads.
     */
    public static Intent createIntent(CourseDetailNewPlusActivity activity, CourseBean courseBean, ArrayList<MaterialBean> resourceList) {
        Intent intent = new Intent(activity, DownloadManagerActivity.class);
        intent.putExtra("course_bean", courseBean);
        intent.putExtra("resource_list", resourceList);
        return intent;
    }

    private void initRecyclerView() {
        adapter = new DownloadAdapter(this, itemListener, downloadService);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.a(new ListDividerDecoration(this, 1));
    }

    private void initToolbar() {
        setViewBackgroundColor((RelativeLayout) findViewById(R.id.layout_download_top_view), blueColor);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("下载管理");
        ImageView imageView = (ImageView) findViewById(R.id.iv_toolbar_back);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imageView.setImageResource(R.drawable.ic_return);
        TextView tv = ((TextView) findViewById(R.id.tv_toolbar_clear));
        tv.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the course and material list from the extras written by createIntent; both stay
     * null if the activity was started without them.
     */
    private void initData() {
        Intent intent = getIntent();
        courseBean = (CourseBean) intent.getSerializableExtra("course_bean");
        resourceList = (ArrayList<MaterialBean>) intent.getSerializableExtra("resource_list");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        context = this;
        density = getResources().getDisplayMetrics().density;

        initToolbar();
        initData();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        selectButton = (Button) findViewById(R.id.btn_download_select);
        sureButton = (Button) findViewById(R.id.btn_download_sure);
        downloadLayout = (LinearLayout) findViewById(R.id.ll_download_layout);
        // The tag, not the text, decides what the next select-button click does: select_all marks
        // every item, unselect_all clears every item.
        selectButton.setTag("select_all");
        selectButton.setText("全选");
        sureButton.setOnClickListener(clickListener);
        selectButton.setOnClickListener(clickListener);

        // The adapter is built only when this message arrives, so adapter and downloadService stay
        // null for at least 50 ms after onCreate.
        handler.sendEmptyMessageDelayed(1, 50);
    }

    @Override
    protected void onDestroy() {
        // Guards the case where the activity ends before the delayed message has created the
        // adapter.
        if (adapter != null) {
            de.greenrobot.event.c.a().b(adapter);//取消订阅
        }
        super.onDestroy();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Confirm: prune the list to the selected items, switch to downloading mode, then
            // queue a task for each remaining EPUB or PDF item.
            if (id == R.id.btn_download_sure) {
                try {
                    // Example: with 5 items of which 2 are selected, the 3 unselected ones are
                    // collected here and removed, so the list shows just the 2 kept rows.
                    ArrayList<MaterialBean> copy = new ArrayList<MaterialBean>();
                    for (MaterialBean b : resourceList) {
                        if (!b.selected) {
                            copy.add(b);
                        }
                    }
                    // Removal goes through a separate list because removing from resourceList
                    // while looping over it would throw ConcurrentModificationException.
                    resourceList.removeAll(copy);
                    adapter.c();
                    function = STATUS_DOWNLOADING;
                    downloadLayout.setVisibility(View.INVISIBLE);
                    for (MaterialBean b : resourceList) {
                        // Only EPUB and PDF items get a task; EPUB files are saved with an .epub
                        // suffix, while PDF uses the plain save path. Items of any other type stay
                        // in the list but nothing is queued for them.
                        if (b.materialType == MaterialConstants.MaterialType.EPUB) {
                            String savePathName = DownloadHelper.getSavePathWithSuffix(getApplicationContext(), courseBean.courseUrl, b.materialDownloadUrl, ".epub");
                            // This hash of the download URL is the task id passed to addTask;
                            // downNotificationThread recomputes it per item to match progress
                            // notices back to materials.
                            String unZipFilePath = FileMd5Checker.computeMd5(b.materialDownloadUrl);

                            // The helper can be null if DownLoadService returned none; the list is
                            // still pruned and the mode still switched.
                            if (downloadService != null) {
                                downloadService.addTask(unZipFilePath, b.materialDownloadUrl, savePathName);
                            }
                        } else if (b.materialType == MaterialConstants.MaterialType.PDF) {
                            String savePathName = DownloadHelper.getSavePath(getApplicationContext(), courseBean.courseUrl, b.materialDownloadUrl);
                            String unZipFilePath = FileMd5Checker.computeMd5(b.materialDownloadUrl);
                            if (downloadService != null) {
                                downloadService.addTask(unZipFilePath, b.materialDownloadUrl, savePathName);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (id == R.id.btn_download_select) {
                // Every click flips the tag between the two states and rewrites every item's flag
                // to match.
                String tag = (String) selectButton.getTag();
                if (tag.equalsIgnoreCase("select_all")) {
                    selectButton.setTag("unselect_all");
                    selectButton.setText("全不选");
                    for (MaterialBean b : resourceList) {
                        b.selected = true;
                    }
                    adapter.c();
                } else if (tag.equalsIgnoreCase("unselect_all")) {
                    selectButton.setTag("select_all");
                    selectButton.setText("全选");
                    for (MaterialBean b : resourceList) {
                        b.selected = false;
                    }
                    adapter.c();
                }
            }
        }
    };

    /**
     * Handles the delayed message from onCreate; msg.what is not checked, so any message posted
     * here rebuilds the helper and adapter.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                downloadService = DownLoadService.getDownloadHelper(DownloadManagerActivity.this);
                if (downloadService != null) {
                    // Resumable downloads are switched on for the shared helper before any task
                    // can be queued from this screen.
                    downloadService.setSupportBreakpoint(true);
                }
                initRecyclerView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Binds each MaterialBean row to the current mode and updates item progress from
     * DownloadNotice events.
     */
    public class DownloadAdapter extends RecyclerView.a_2 {

        private DownloadHelper downloader;
        private Context context;
        private DownloadItemListener itemListener;
        /**
         * Overwritten on every create and bind call, so it refers only to the most recent row
         * touched, not to any particular position.
         */
        private DownloadViewHolder holder;

        public DownloadAdapter(Context context, DownloadItemListener listener, DownloadHelper downloader) {
            this.downloader = downloader;
            this.context = context;
            this.itemListener = listener;
            this.displayOptions = new c_2.a_2().a(true).b(true).c(true).a(R.drawable.img_default).a(new com.c.a.b.c.c()).a();
            // Registers this adapter with the event bus so downNotificationThread receives
            // notices; onDestroy passes the adapter back to the bus when the activity ends.
            de.greenrobot.event.c.a().a(this);
        }

        private d_2 imageLoader = d_2.a();
        private c_2 displayOptions;
        private ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener();

        /**
         * Row count is the list size, or 0 while resourceList is null (for example when the Intent
         * lacked the extra).
         */
        @Override
        public int a() {
            return resourceList == null ? 0 : resourceList.size();
        }

        @Override
        public int a(int position) {
            return super.a(position);
        }

        @Override
        public RecyclerView.v a(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the layout's root layout parameters are not applied
            // from a parent.
            View view = View.inflate(context, R.layout.item_download, null);
            holder = new DownloadViewHolder(view);
            return holder;
        }

        @Override
        public void a(RecyclerView.v viewHolder, final int position) {
            holder = (DownloadViewHolder) viewHolder;
            // The listeners capture the position given at bind time and use it to index
            // resourceList in the activity's callbacks.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemClick(v, position);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemListener.onItemLongClick(v, position);
                    // Returning true consumes the long press, so the ordinary click callback does
                    // not also fire for it.
                    return true;
                }
            });
            final MaterialBean material = resourceList.get(position);

            if (!TextUtils.isEmpty(material.materialName)) {
                holder.title.setText(material.materialName);
            } else {
                holder.title.setText("");
            }

            if (material.materialType == MaterialConstants.MaterialType.EPUB ||
                    material.materialType == MaterialConstants.MaterialType.PDF) {
                holder.typeText.setText("电子书");
                holder.icon.setImageResource(R.drawable.ic_book_info);
            } else if (material.materialType == MaterialConstants.MaterialType.MEDIA) {
                holder.typeText.setText("视频");
                holder.icon.setImageResource(R.drawable.img_video_default);
            } else if (material.materialType == MaterialConstants.MaterialType.PPT) {
                holder.typeText.setText("PPT");
                holder.icon.setImageResource(R.drawable.ic_book_info);
            }
            // The old listener is removed first so that setChecked on a reused row does not write
            // into the previous row's material or trigger onSelectChanged.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(material.selected);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    material.selected = isChecked;
                    if (itemListener != null) {
                        itemListener.onSelectChanged(isChecked);
                    }
                }
            });
            // Visibility follows the activity-wide mode, so every row switches once the list is
            // redrawn after function changes.
            if (function == STATUS_DOWNLOADING) {
                holder.checkBox.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.waitingIcon.setVisibility(View.VISIBLE);
            } else if (function == STATUS_SELECTING) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.waitingIcon.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Event handler for download notices, delivered on the main thread per
         * ThreadMode.MainThread so it can touch views.
         */
        @de.greenrobot.event.j(a = ThreadMode.MainThread)
        public void downNotificationThread(DownloadNotice notice) {
            String method = notice.action;
            SqlDownloadInfo sqlDownLoadInfo = notice.sqlDownLoadInfo;
            boolean isSupportBreakpoint = notice.isSupportBreakpoint;
            if (method.equalsIgnoreCase("onStart")) {

            } else if (method.equalsIgnoreCase("onProgress")) {
                // Only progress notices change state; the other actions are matched but leave the
                // list untouched.
                for (MaterialBean b : resourceList) {
                    String unZipFilePath = FileMd5Checker.computeMd5(b.materialDownloadUrl);

                    // Each item's URL is hashed in turn until one equals the notice's task id; a
                    // notice with no matching item changes nothing.
                    if (unZipFilePath.equalsIgnoreCase(sqlDownLoadInfo.getTaskId())) {
                        // Progress is computed by DownloadHelper from the stored download record
                        // and saved on the bean for rows to read.
                        b.progress = DownloadHelper.getProgress(sqlDownLoadInfo);
                        c();
                        // Stops at the first match, so if two items share a download URL only the
                        // earlier one gets the progress.
                        break;
                    }
                }
            } else if (method.equalsIgnoreCase("onStop")) {

            } else if (method.equalsIgnoreCase("onStopAll")) {

            } else if (method.equalsIgnoreCase("onSuccess")) {

            } else if (method.equalsIgnoreCase("onError")) {

            } else if (method.equalsIgnoreCase("onDelete")) {

            } else if (method.equalsIgnoreCase("onPause")) {

            }
        }

        /**
         * Caches the row's views so binding does not repeat the findViewById lookups.
         */
        class DownloadViewHolder extends RecyclerView.v {
            private CircleImageView icon;
            private TextView title;
            private RoundProgressBar progressBar;
            private CheckBox checkBox;
            private ImageView waitingIcon;
            private TextView typeText;
            /**
             * Kept as its own field alongside the base class's copy so the adapter's bind method
             * can attach listeners to it directly.
             */
            private View itemView;

            public DownloadViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                icon = (CircleImageView) itemView.findViewById(R.id.civ_download_icon);
                title = (TextView) itemView.findViewById(R.id.tv_download_title);
                progressBar = (RoundProgressBar) itemView.findViewById(R.id.rpb_download_progress);
                checkBox = (CheckBox) itemView.findViewById(R.id.cb_download_select);
                waitingIcon = (ImageView) itemView.findViewById(R.id.iv_doanload_waiting);
                typeText = (TextView) itemView.findViewById(R.id.tv_download_type);
            }
        }
    }


}
