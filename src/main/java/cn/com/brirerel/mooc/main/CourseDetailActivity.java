/*
 * Shows the detail screen for one course. It reads a Course from the launching intent and fills a
 * header, an exam list, a material list and a bottom action bar whose label and tag depend on
 * whether the course is bought and on the course status. Data first comes from the local database
 * through loadCourseData and is then refreshed from the server by fetchCourseDetail, which the
 * initial post in initRefresh and every pull-to-refresh start; for a bought course,
 * syncPurchasedCourse reconciles the server's exams, materials and practices with the database
 * before reloading. Row taps and the action bar both go through openMaterial, which opens a video
 * player, an EPUB reader, an image browser or a generic file opener, while downloads run in
 * CourseDownloadService. EventBus events update download progress on visible rows and trigger
 * reloads, and onCreate must load courseBean before any init method runs because they all read it.
 */
package cn.com.brirerel.mooc.main;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.ExamineAdapter;
import cn.com.brirerel.mooc.adapter.MaterialAdapter;
import cn.com.brirerel.mooc.model.Account;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseBundle;
import cn.com.brirerel.mooc.model.ExtraInfo;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.download.DownloadDisposeActivity;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.download.library.db.DownloadInfo;
import cn.com.brirerel.mooc.event.DownloadEvent;
import cn.com.brirerel.mooc.event.TaskEvent;
import cn.com.brirerel.mooc.event.UpdateEvent;
import cn.com.brirerel.mooc.exam.ExamineDetailActivity;
import cn.com.brirerel.mooc.imagebrowser.ImageBrowserActivity;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.reader_deserted.WebViewActivity;
import cn.com.brirerel.mooc.reader_deserted.util.ContainerHolder;
import cn.com.brirerel.mooc.service.CourseDownloadService;
import cn.com.brirerel.mooc.share.BottomShareActivity;
import cn.com.brirerel.mooc.start.PasswordLoginActivity;
import cn.com.brirerel.mooc.sync.MaterialSyncRecord;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ShareUtils;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.mooc.video.VideoPlayActivity;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.view.MyListView;

import com.analytics.agent.AnalyticsAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.EPub3;

/**
 * Extends ThemeActivity, whose static setViewBackgroundColor and blueColor are used by initToolbar
 * to colour the toolbar.
 */
public class CourseDetailActivity extends ThemeActivity {
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate before initCourseHeader passes it to displayImage: memory and disk
     * caching, EXIF rotation, and a default drawable while the course picture loads.
     */
    private DisplayImageOptions imageOptions;
    private ImageLoadingListener imageLoadListener = new SimpleImageLoadingListener();
    /**
     * Starts true, and only checkWriteSettings can change it. openEpubMaterial calls that only on
     * API 23 and above, so older devices open EPUB files without the settings check.
     */
    private boolean hasWritePermission = true;
    /**
     * Extras key for the Serializable Course in the launching intent; loadCourseFromIntent
     * finishes the activity when the key is absent.
     */
    public static final String MOOCBEAN_BUNDLE = "MOOC_BUNDLE_BEAN";
    private Dialog permissionDialog;
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity, which is the main thread; callbacks from any thread post here to touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // What 0 does: it dismisses the loading dialog from fetchCourseDetail. Every request
            // callback and every material height pass sends it, so the isShowing check makes
            // repeated dismissals do nothing.
            if (msg.what == 0) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } else if (msg.what == 1) {
                if (materialAdapter != null) {
                    materialAdapter.notifyDataSetChanged();
                }
                if (examineAdapter != null) {
                    examineAdapter.notifyDataSetChanged();
                }
            }
        }

        ;
    };
    /**
     * Hides the swipe spinner at once, because fetchCourseDetail shows its own ProgressDialog as
     * the loading indicator.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refreshLayout.setRefreshing(false);
            fetchCourseDetail();
        }

    };


    /**
     * One listener instance serves both lists; onItemClick tells them apart by comparing the
     * parent with each list view.
     */
    private ItemClickListener itemClickListener = new ItemClickListener();
    private ToolbarClickListener toolbarClickListener = new ToolbarClickListener();
    /**
     * Set only by loadCourseFromIntent. Its ifBuy string is compared with "1" for bought and "0"
     * for not bought, and several readers treat an empty value as "0".
     */
    public Course courseBean;
    private Dialog buyDialog;

    private static final String TAG = CourseDetailActivity.class.getSimpleName();

    /* layout */
    private RelativeLayout toolbarLayout;
    private ImageView backButton;
    private ImageView moreButton;
    private TextView toolbarTitle;

    private ImageView courseHeaderImage;
    private TextView startTimeText;
    private TextView courseTitleText;
    private View divider;
    private TextView scoreLabel;
    private TextView scoreValue;
    private ImageView teacherIcon;
    private TextView teacherText;


    private LinearLayout examineLayout;
    private LinearLayout examineContainer;
    private MyListView examineListView;
    private List<KnowledgePoint> examineList;
    private ExamineAdapter examineAdapter;

    private LinearLayout materialLayout;
    private LinearLayout materialContainer;
    private MyListView materialListView;
    private List<Material> materialList;
    private MaterialAdapter materialAdapter;


    private ArrayList<String> listLocalImagePaths() {
        ArrayList<String> localImagePaths = new ArrayList<String>();
        // The folder string ends with the separator twice, for example
        // ".../cn.com.brirerel.mooc/download//"; File normalises the repeated separator, so
        // listFiles still reads the download folder.
        String cacheRootPath = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separatorChar
                + "cn.com.brirerel.mooc/download/"
                + File.separatorChar;

        File mediaFolder = new File(cacheRootPath);
        File[] facts = mediaFolder.listFiles(new FileFilter() {
            public boolean accept(File file) {
                String filename = file.getAbsolutePath();
                if (filename.length() > 5
                        && filename.endsWith(".jpg")) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        // listFiles returns null when the folder is missing or is not a directory, so that case
        // and an empty folder both yield an empty list.
        if (facts != null && facts.length > 0) {
            for (File file : facts) {
                if (file.isFile()) {
                    localImagePaths.add("file://" + file.getAbsolutePath());
                }
            }
        }
        return localImagePaths;
    }

    /**
     * Builds the playlist handed to VideoPlayActivity from the materialList field. For a bought
     * course it takes every MEDIA material that has a url; otherwise it also requires
     * AppUtils.canAccessMaterial(courseBean, mb, 199). Only ifBuy is read from the argument, while
     * the course name and course url come from the courseBean field.
     */
    private ArrayList<PlayItem> buildVideoItems(Course bean) {
        ArrayList<PlayItem> videoItems;
        if (bean.ifBuy.equalsIgnoreCase("1")) {
            videoItems = new ArrayList<PlayItem>();
            for (Material mb : materialList) {
                if (mb.materialType == MaterialTypes.MaterialType.MEDIA
                        && !TextUtils.isEmpty(mb.url)) {
                    PlayItem vb = new PlayItem(
                            mb.url,
                            mb.downloadUrl,
                            courseBean.courseName,
                            mb.name,
                            courseBean.url);
                    vb.setCourseId(mb.courseId);
                    vb.setMaterialId(mb.materialId);
                    vb.size=mb.size;
                    vb.totalTime=mb.totalTime;
                    // The resume position is read from the database by materialId, so the player
                    // can continue where the user stopped watching this item.
                    vb.position=CourseDbUtils.getSavedPosition(HJApplication.getAppContext(), null, mb.materialId);
                    Logger.debug(TAG,"vb.totalTime : "+vb.totalTime);
                    vb.screenshot=mb.screenshot;
                    videoItems.add(vb);
                }
            }
        } else {
            videoItems = new ArrayList<PlayItem>();
            for (Material mb : materialList) {
                if (AppUtils.canAccessMaterial(courseBean, mb, 199) &&
                        mb.materialType == MaterialTypes.MaterialType.MEDIA
                        && !TextUtils.isEmpty(mb.url)) {
                    PlayItem vb = new PlayItem(
                            mb.url,
                            mb.downloadUrl,
                            courseBean.courseName,
                            mb.name,
                            courseBean.url);
                    vb.setCourseId(mb.courseId);
                    vb.setMaterialId(mb.materialId);
                    vb.size=mb.size;
                    vb.totalTime=mb.totalTime;
                    vb.position=CourseDbUtils.getSavedPosition(HJApplication.getAppContext(), null, mb.materialId);
                    vb.screenshot=mb.screenshot;
                    videoItems.add(vb);
                }
            }
        }
        return videoItems;
    }

    /**
     * Holds the same list objects that refreshExamineList and refreshMaterialList give to the
     * adapters, so a clicked position indexes the row the user saw.
     */
    private class ItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {
        List<KnowledgePoint> examines;
        List<Material> materials;

        public void setExamines(List<KnowledgePoint> examines) {
            this.examines = examines;
        }

        public void setMaterials(List<Material> materials) {
            this.materials = materials;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // An exam opens only when AppUtils.canStartExam allows it for this course; otherwise
            // the tap only records currentExamine and nothing is shown.
            if (parent == examineListView) {
                currentExamine = examines.get(position);
                boolean isFree = AppUtils.canStartExam(courseBean, currentExamine, 199);
                if (isFree) {
                    Intent intent = ExamineDetailActivity.newIntent(
                            CourseDetailActivity.this, courseBean, currentExamine);
                    startActivity(intent);
                }
            } else if (parent == materialListView) {
                // currentMaterial is stored before openMaterial runs because openMediaMaterial
                // passes currentMaterial to the player and onActivityResult reopens it after the
                // permission screen.
                currentMaterial = materials.get(position);
                openMaterial(currentMaterial);

            }
        }

    }

    /**
     * Back finishes the screen, the continue-study id only shows a toast, and every other id,
     * including the title and the hidden more button, falls to the default case and does nothing.
     */
    private class ToolbarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                case R.id.tv_study_continue:

                    ToastUtil.getInstance().showResource(getApplicationContext(), R.string.str_course_all_recent_ui);
                    break;

                default:
                    break;
            }
        }

        ;
    }


    /**
     * Hands one material and its course to CourseDownloadService as Serializable extras. The
     * "type" extra is always "material_bean" and matches the extra key that carries the material;
     * the type argument itself is not read.
     */
    public static void startMaterialDownload(Context context, String type, Material mb, Course courseBean) {
        Intent intent = new Intent(context, CourseDownloadService.class);
        intent.putExtra("type", "material_bean");
        intent.putExtra("material_bean", mb);
        intent.putExtra("course_bean", courseBean);
        context.startService(intent);
    }

    /**
     * Same as startMaterialDownload for a practice, with "type" set to "practive_bean". islast is
     * true for the last practice that startPracticeDownloads queues in a batch.
     */
    public static void startPracticeDownload(Context context, String type, PracticeBean mb, Course courseBean, boolean islast) {
        Intent intent = new Intent(context, CourseDownloadService.class);
        intent.putExtra("type", "practive_bean");
        intent.putExtra("practive_bean", mb);
        intent.putExtra("course_bean", courseBean);
        intent.putExtra("islast", islast);
        context.startService(intent);
    }


    private LinearLayout downloadLayout;
    private ImageView downloadIcon;
    private TextView downloadText;
    private LinearLayout shareLayout;
    private ImageView shareIcon;
    private TextView shareText;
    private LinearLayout quizLayout;
    private ImageView quizIcon;
    private TextView quizText;

    /**
     * Binds the download, share and question buttons at the bottom and the action bar views. Each
     * button uses a touch listener that returns true: it shows the pressed icon and blue text on
     * ACTION_DOWN, and on ACTION_UP it restores the idle look and then acts. Must run before
     * initRefresh, because the refresh chain calls refreshActionButton, which needs actionLayout,
     * actionDescText and actionButton.
     */
    private void initBottomActions() {
        downloadLayout = (LinearLayout) findViewById(R.id.ll_coursedetial_download);
        downloadIcon = (ImageView) findViewById(R.id.iv_coursedetial_download);
        downloadText = (TextView) findViewById(R.id.tv_coursedetial_download);

        shareLayout = (LinearLayout) findViewById(R.id.ll_coursedetial_share);
        shareIcon = (ImageView) findViewById(R.id.iv_coursedetial_share);
        shareText = (TextView) findViewById(R.id.tv_coursedetial_share);

        quizLayout = (LinearLayout) findViewById(R.id.ll_coursedetial_quiz);
        quizIcon = (ImageView) findViewById(R.id.iv_coursedetial_quiz);
        quizText = (TextView) findViewById(R.id.tv_coursedetial_quiz);

        downloadLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downloadIcon.setImageResource(R.drawable.icon_download_press);
                    downloadText.setTextColor(getResources().getColor(R.color.colorBlue));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    downloadIcon.setImageResource(R.drawable.icon_download);
                    downloadText.setTextColor(mContext.getResources().getColor(R.color.colorTabTextGrey));
                    // ifBuy is normalised so that null or empty counts as "0"; only "1", in any
                    // letter case, opens the download screen.
                    String ifBuy = courseBean.ifBuy;
                    ifBuy = (TextUtils.isEmpty(ifBuy) ? "0" : ifBuy);
                    if (ifBuy.equalsIgnoreCase("1")) {
                        // Passes the currently loaded material list; the cast needs materialList
                        // to be an ArrayList as returned by CourseDbUtils or the server bundle.
                        Intent intent = DownloadDisposeActivity.createIntent(CourseDetailActivity.this, 180, courseBean, (ArrayList<Material>) materialList);
                        if (AppUtils.canStartActivity(CourseDetailActivity.this, intent, false)) {
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                        }
                    } else {
                        // For a course that is not bought, AppUtils.setActionItem is applied to
                        // the action bar with index 0 set false and index 1 set true instead of
                        // opening the download screen.
                        AppUtils.setActionItem(actionLayout, 0, 0, 0, false);
                        AppUtils.setActionItem(actionLayout, 1, 0, 0, true);
                    }
                }
                return true;
            }
        });
        shareLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    shareIcon.setImageResource(R.drawable.icon_share_press);
                    shareText.setTextColor(getResources().getColor(R.color.colorBlue));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    shareIcon.setImageResource(R.drawable.icon_share);
                    shareText.setTextColor(mContext.getResources().getColor(R.color.colorTabTextGrey));
                    // The share payload comes from the course name, summary, share url and
                    // picture; the bottom sheet opens only if AppUtils.canStartActivity accepts
                    // the intent.
                    ExtraInfo shareBean = ShareUtils.createShareBean(CourseDetailActivity.this, courseBean.courseName, courseBean.summary, courseBean.shareUrl, courseBean.coursePicture);
                    Intent intent = BottomShareActivity.newIntent(CourseDetailActivity.this, shareBean);
                    if (AppUtils.canStartActivity(CourseDetailActivity.this, intent, false)) {
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    }
                }
                return true;
            }
        });
        quizLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    quizIcon.setImageResource(R.drawable.icon_quiz_press);
                    quizText.setTextColor(getResources().getColor(R.color.colorBlue));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    quizIcon.setImageResource(R.drawable.icon_quiz);
                    quizText.setTextColor(mContext.getResources().getColor(R.color.colorTabTextGrey));
                    String teacher_qq = courseBean.teacherQq;
                    // When the course has no teacher contact, the fixed fallback number is used,
                    // so the button always tries to open a chat.
                    if (TextUtils.isEmpty(teacher_qq)) {
                        AppUtils.openQQ(CourseDetailActivity.this, "123456789");
                    } else {
                        AppUtils.openQQ(CourseDetailActivity.this, teacher_qq);
                    }
                }
                return true;
            }
        });
        // Action bar views are looked up here rather than in their own init method, so
        // refreshActionButton depends on this method having run.
        actionLayout = (LinearLayout) findViewById(R.id.ll_coursedetaill_action);
        actionDescText = (TextView) findViewById(R.id.tv_coursedetaill_action_desc);
        actionButton = (TextView) findViewById(R.id.tv_coursedetaill_action_do);
    }

    /**
     * Sets up the swipe layout and then posts one automatic refresh. Posting defers it until the
     * view is attached; the spinner is switched on and at once switched off again by onRefresh,
     * which starts fetchCourseDetail.
     */
    private void initRefresh() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        refreshLayout.setDistanceToTriggerSync(100);// 设置手势触发刷新的距离
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        if (refreshLayout != null && refreshListener != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                }
            });
        }
    }

    /**
     * Reads the course's exams and materials from the database on HjMainActivity's shared thread
     * pool, then assigns both fields and refreshes both lists on the UI thread.
     * refreshActionButton is called right away on the caller's thread and does not wait for this
     * read.
     */
    private void loadCourseData() {
        HjMainActivity.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final List<KnowledgePoint> examines = CourseDbUtils.getExaminesByCourse(getApplicationContext(), courseBean.courseId);
                final List<Material> materials = CourseDbUtils.getMaterialsByCourse(getApplicationContext(), courseBean.courseId);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        examineList = examines;
                        refreshExamineList();
                        materialList = materials;
                        refreshMaterialList();
                    }
                });
            }
        });
        refreshActionButton();

    }

    private LinearLayout actionLayout;
    private TextView actionDescText;
    private TextView actionButton;

    /**
     * Recomputes two things from courseBean and the database: the score or study-time text in the
     * header, and the action bar's text, colours and String tag. The tag is what the touch
     * listener set at the end switches on, so any new state needs both a tag here and a branch
     * there.
     */
    private void refreshActionButton() {
        // Header part: a course that is not bought shows the score label and score when score is
        // set. A bought course hides both when totalClassNum is empty or "0"; otherwise it hides
        // the label and shows courseTime, or AppUtils.formatStudyTime when courseTime is empty, in
        // blue.
        if (TextUtils.isEmpty(courseBean.ifBuy)
                || !courseBean.ifBuy.equalsIgnoreCase("1")) {
            if (courseBean != null
                    && !TextUtils.isEmpty(courseBean.score)) {
                scoreLabel.setText("积分：");
                scoreValue.setText(courseBean.score);
            }
        } else {
            String totalClass = courseBean.totalClassNum;
            if (TextUtils.isEmpty(totalClass) || totalClass.equalsIgnoreCase("0")) {
                scoreLabel.setVisibility(TextView.INVISIBLE);
                scoreValue.setVisibility(TextView.INVISIBLE);
            } else {
                scoreLabel.setVisibility(TextView.INVISIBLE);
                if (!TextUtils.isEmpty(courseBean.courseTime)) {
                    scoreValue.setText(courseBean.courseTime);
                } else {
                    String timeText = AppUtils.formatStudyTime(mContext, courseBean);
                    scoreValue.setText(timeText);
                }
                scoreValue.setTextColor(getResources().getColor(R.color.colorBlue));
            }
        }
        String ifBuy = courseBean.ifBuy;
        ifBuy = (TextUtils.isEmpty(ifBuy) ? "0" : ifBuy);
        if (ifBuy.equalsIgnoreCase("1")) {

            actionButton.setTextColor(getResources().getColor(R.color.colorBlue));
            actionLayout.setBackgroundColor(getResources().getColor(R.color.white));

            // Looks for a studied material of this course: for each id from getStudiedCourseIds it
            // queries the material for that id and the courseId, and stops at the first hit. mb
            // holds the last query result, so it is null when no id matched or the id list is
            // empty.
            boolean isFirstStudy = true;
            Material mb = null;
            List<String> userIds = CourseDbUtils.getStudiedCourseIds(this);
            for (int ui = 0; ui < userIds.size(); ui++) {
                Material smb = CourseDbUtils.queryMaterial(this, userIds.get(ui), courseBean.courseId);
                mb = smb;
                if (smb != null) {
                    isFirstStudy = false;
                    break;
                }
            }
            // No studied material means the start-study state: a visible button with the start
            // label, the "course_start_study" tag and no description line.
            if (isFirstStudy || mb == null) {
                //第一次学习
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("开始学习");
                actionLayout.setTag("course_start_study");
                actionButton.setTextColor(getResources().getColor(R.color.colorBlue));
                actionDescText.setVisibility(View.GONE);
            } else {

                if (!TextUtils.isEmpty(courseBean.courseTime)) {
                    actionButton.setText(courseBean.courseTime);
                } else {
                    String timeText = AppUtils.formatStudyTime(mContext, courseBean);
                    actionButton.setText(timeText);
                }

                // The continue state keeps the Material under the coursedetail_material_continue
                // key, so the touch listener can reopen it without querying again.
                actionLayout.setTag("course_start_study_continue");
                actionLayout.setTag(R.id.coursedetail_material_continue, mb);
                actionDescText.setVisibility(View.VISIBLE);
                actionDescText.setTextColor(mContext.getResources().getColor(R.color.colorTextLightGrey));
                // With no stored sync time for that material, the bar falls back to the
                // start-study state, so the continue tag stays only when a last-study time exists;
                // otherwise the description shows a fixed prefix followed by DateUtil.timeAgo of
                // that time.
                String learningProgressDesc = CourseDbUtils.getSynchronizeTimeByMaterial(this, mb.materialId);
                if (TextUtils.isEmpty(learningProgressDesc)) {
                    actionButton.setText("开始学习");
                    actionLayout.setTag("course_start_study");
                    actionDescText.setVisibility(View.GONE);
                } else {
                    String recent = "上次学习：" + DateUtil.timeAgo(learningProgressDesc);
                    actionDescText.setText(recent);
                }

            }
        } else {
            // Not bought: DateUtil.getCourseStatus decides the state. 0 gives buy (course not free
            // under AppUtils.isFree with 199) or join (free); below 0 gives "course_start_come";
            // above 0 gives "course_start_gone". Each branch sets a tag, so the listener always
            // finds one.
            int couresStatus = DateUtil.getCourseStatus(courseBean);
            if (couresStatus == 0) {
                actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                if (!AppUtils.isFree(courseBean, 199)) {
                    actionDescText.setVisibility(TextView.VISIBLE);
                    // The description shows the raw score string followed by a fixed unit label,
                    // for example score "30" gives "30" followed by that label.
                    actionDescText.setText(courseBean.score + "积分");
                    actionDescText.setTextColor(getResources().getColor(R.color.white));
                    actionButton.setTextColor(getResources().getColor(R.color.white));
                    actionButton.setText(R.string.str_buy_now);
                    actionLayout.setTag("course_start_buy");
                } else {
                    actionButton.setText("参加该课程");
                    actionButton.setTextColor(getResources().getColor(R.color.white));
                    actionDescText.setVisibility(View.GONE);
                    actionLayout.setTag("course_start_addin");

                }
            } else if (couresStatus < 0) {
                actionButton.setText("敬请期待");
                actionDescText.setVisibility(View.GONE);
                actionButton.setTextColor(getResources().getColor(R.color.white));
                actionDescText.setVisibility(TextView.GONE);
                actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                actionLayout.setTag("course_start_come");
            } else if (couresStatus > 0) {
                actionButton.setText("已过期");
                actionDescText.setVisibility(View.GONE);
                actionButton.setTextColor(getResources().getColor(R.color.white));
                actionDescText.setVisibility(TextView.GONE);
                actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                actionLayout.setTag("course_start_gone");
            }
        }
        // A new listener replaces the previous one on each call. ACTION_DOWN only darkens the bar:
        // grey for the two study tags, pressed blue for the rest. ACTION_UP restores the colour
        // and then acts on the tag.
        actionLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    String tag = (String) actionLayout.getTag();
                    if (!TextUtils.isEmpty(tag)) {
                        if (tag.equalsIgnoreCase("course_start_study")) {
                            actionLayout.setBackgroundColor(CourseDetailActivity.this.getResources().getColor(R.color.colorLightGrey));
                        } else if (tag.equalsIgnoreCase("course_start_study_continue")) {
                            actionLayout.setBackgroundColor(CourseDetailActivity.this.getResources().getColor(R.color.colorLightGrey));
                        } else if (tag.equalsIgnoreCase("course_start_buy")) {
                            actionLayout.setBackgroundColor(CourseDetailActivity.this.getResources().getColor(R.color.colorBluePress));
                        } else if (tag.equalsIgnoreCase("course_start_addin")) {
                            actionLayout.setBackgroundColor(CourseDetailActivity.this.getResources().getColor(R.color.colorBluePress));
                        } else if (tag.equalsIgnoreCase("course_start_come")) {
                            actionLayout.setBackgroundColor(CourseDetailActivity.this.getResources().getColor(R.color.colorBluePress));
                        } else if (tag.equalsIgnoreCase("course_start_gone")) {
                            actionLayout.setBackgroundColor(CourseDetailActivity.this.getResources().getColor(R.color.colorBluePress));
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    String tag = (String) actionLayout.getTag();
                    if (!TextUtils.isEmpty(tag)) {
                        if (tag.equalsIgnoreCase("course_start_study")) {
                            actionLayout.setBackgroundColor(CourseDetailActivity.this.getResources().getColor(R.color.white));
                            // Start-study opens the first material of the loaded list; before any
                            // list has loaded, or with an empty list, the tap only restores the
                            // colour.
                            if (materialList != null && materialList.size() > 0) {
                                currentMaterial = materialList.get(0);
                                openMaterial(currentMaterial);
                            }
                        } else if (tag.equalsIgnoreCase("course_start_study_continue")) {
                            actionLayout.setBackgroundColor(CourseDetailActivity.this.getResources().getColor(R.color.white));
                            currentMaterial = (Material) actionLayout.getTag(R.id.coursedetail_material_continue);
                            openMaterial(currentMaterial);
                        } else if (tag.equalsIgnoreCase("course_start_buy")) {
                            actionLayout.setBackgroundColor(CourseDetailActivity.this.getResources().getColor(R.color.colorBlue));
                            buyCourse();
                        } else if (tag.equalsIgnoreCase("course_start_addin")) {
                            actionLayout.setBackgroundColor(CourseDetailActivity.this.getResources().getColor(R.color.colorBlue));
                            joinFreeCourse();
                        } else if (tag.equalsIgnoreCase("course_start_come")) {
                            actionLayout.setBackgroundColor(CourseDetailActivity.this.getResources().getColor(R.color.colorBlue));
                        } else if (tag.equalsIgnoreCase("course_start_gone")) {
                            actionLayout.setBackgroundColor(CourseDetailActivity.this.getResources().getColor(R.color.colorBlue));
                        }
                    }

                }
                return true;
            }
        });

    }

    /**
     * A new dialog is created by each fetchCourseDetail call and is closed only through handler
     * message 0.
     */
    private ProgressDialog loadingDialog;

    /**
     * Returns without doing anything when there is no course, no course id or no network. In that
     * case loadCourseData is not reached either, so the lists keep the hidden state from their
     * init methods until another refresh succeeds.
     */
    private void fetchCourseDetail() {
        if (courseBean == null) {
            return;
        }
        final String courseID = courseBean.courseId;
        if (TextUtils.isEmpty(courseID)) {
            return;
        }
        if (!AppUtils.isNetworkAvailable(this)) {
            return;
        }
        // The dialog shows before the request; onStart at once queues message 0 to close it and
        // loads the local copy, so cached data appears while the network call runs.
        loadingDialog = ProgressDialog.show(this, "加载数据", "正在加载…");
        MoocApi.getCourseDetail(getApplicationContext(), courseBean, new ResultCallback() {
            @Override
            public void onStart() {
                handler.sendEmptyMessage(0);
                loadCourseData();
            }

            @Override
            public void onResponse(Object obj) {
            }

            @Override
            public void onSuccess(Object obj) {
                handler.sendEmptyMessage(0);
                // The bundle is kept in courseDetailData because syncPurchasedCourse reads its
                // knowledgePoints, materials and tasks.
                courseDetailData = (CourseBundle) obj;
                String ifBuy = CourseDetailActivity.this.courseBean.ifBuy;
                ifBuy = TextUtils.isEmpty(ifBuy) ? "0" : ifBuy;
                // Courses that are not bought show the server lists directly and save nothing. Any
                // other non-empty ifBuy value, not just "1", goes through syncPurchasedCourse,
                // which marks the course bought.
                if (ifBuy.equalsIgnoreCase("0")) {
                    //未购买
                    examineList = courseDetailData.knowledgePoints;
                    refreshExamineList();
                    materialList = courseDetailData.materials;
                    refreshMaterialList();
                    refreshActionButton();
                } else {
                    //购买
                    //保存到数据库
                    syncPurchasedCourse();
                }
            }

            @Override
            public void onProgress(int reason) {
                handler.sendEmptyMessage(0);
                loadCourseData();
                Logger.error("CourseDetailActivity", "失败");
                // getCourseDetail answers 3 for an expired token and 4 for a course that is gone.
                if (3 == reason) {
                    //重新登陆
                    // 失败：此时token 过期，重定向到登录页面
                    ToastUtil.getInstance().showResource(getApplicationContext(), R.string.str_token_overdue);
                    Intent intent = PasswordLoginActivity.createIntent(CourseDetailActivity.this, null);
                    startActivity(intent);
                    finish();
                } else if (4 == reason) {
                    //1.删除数据库中的数据。 2.删除已经下载的数据
                    ToastUtil.getInstance().showText(getApplicationContext(), getString(R.string.str_course_not_exist_warning));
                    // The course's material rows, exam rows and course row are removed, then its
                    // download folder; courseID was captured at the start, so the deletion uses
                    // the id the request was made for.
                    CourseDbUtils.deleteMaterials(getApplicationContext(), courseID);
                    CourseDbUtils.deleteExamines(getApplicationContext(), courseID);
                    CourseDbUtils.deleteCourse(getApplicationContext(), courseID);
                    DownloadManager.deleteDir(courseBean);
                    Intent intent = HjMainActivity.newIntent(CourseDetailActivity.this);
                    startActivity(intent);
                    finish();

                }
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(0);
                loadCourseData();
                // Errors only log; the local copy loaded just above remains on screen.
                Logger.error("CourseDetailActivity", "e:" + e);
            }
        });
    }

    private CourseBundle courseDetailData;

    /**
     * 同步本地与服务器的考试、资料与练习数据。
     */
    private void syncPurchasedCourse() {
        // Marks the course bought and saves it first, then reconciles three kinds of data against
        // courseDetailData: exams by code, materials by materialId and practices by practiceId.
        // For materials and practices, a local entry missing on the server is deleted, a server
        // entry missing locally is saved with a "____download" flag, and entries present on both
        // sides are saved again, either keeping the local flag or getting a "____update" flag when
        // AppUtils.needsUpdate reports a change. Requires courseDetailData to be set, which
        // fetchCourseDetail does before calling it.
        courseBean.ifBuy = "1";
        Course spccb = courseBean;
        CourseDbUtils.saveCourse(mContext, courseBean);

        List<KnowledgePoint> spleb = courseDetailData.knowledgePoints;
        List<KnowledgePoint> splecb = CourseDbUtils.getExaminesByCourse(mContext, spccb.courseId);
        //删除本地多余的考试
        if (splecb != null && splecb.size() > 0) {
            for (KnowledgePoint splEB : splecb) {
                if (spleb != null && spleb.size() > 0) {
                    for (KnowledgePoint splSPB : spleb) {
                        if (splSPB.code.equalsIgnoreCase(splEB.code)) {
                            break;
                        } else {
                            if (spleb.get(spleb.size() - 1) == splSPB) {
                                CourseDbUtils.deleteExamine(mContext, splEB.id, splEB.code);
                            }
                        }
                    }
                } else {
                    CourseDbUtils.deleteExamines(mContext, splEB.id);
                    break;
                }
            }
        }
        // After removals the whole server exam list is written, which adds new exams and
        // overwrites the matching ones.
        CourseDbUtils.saveExamines(mContext, courseDetailData.knowledgePoints);


        List<Material> spmb = courseDetailData.materials;
        Logger.error("CourseDetailActivity", "这是服务器拿到的资料数据 : " + spmb.toString());
        List<Material> splmb = CourseDbUtils.getMaterialsByCourse(mContext, spccb.courseId);
        Logger.error("CourseDetailActivity", "这是从本地拿到的资料数据 : " + spmb.toString());
        // With no local materials, every server material gets this course id and a flag of the
        // form "____download###md5###version###downloadUrl", then all are saved in one call. The
        // reconcile block below is skipped in this case.
        if (splmb == null || (splmb != null && splmb.size() <= 0)) {
            List<Material> materialsSLL = new ArrayList<Material>();
            for (Material mb : spmb) {
                // mmb is the same object as mb, so the server bundle's entries are changed in
                // place; the same holds for the other reconcile loops.
                Material mmb = mb;
                mmb.courseId = spccb.courseId;
                // Example flag: md5 "ab12", version "3" and downloadUrl "d" give
                // "____download###ab12###3###d"; splitting on "###" puts the action marker at
                // index 0, which startPracticeDownloads reads for practices.
                String flag = "____download###" + mmb.md5 + "###" + mmb.version + "###" + mmb.downloadUrl;
                mmb.thumbnail = flag;
                materialsSLL.add(mmb);
            }
            CourseDbUtils.saveMaterials(mContext, materialsSLL);

        }
        Material splSaveMB;
        Material spleMB;
        if (splmb != null && splmb.size() > 0) {
            //删除本地与服务器不匹配的资料信息
            for (int index = 0; index < splmb.size(); index++) {
                splSaveMB = splmb.get(index);
                if (spmb != null && spmb.size() > 0) {
                    boolean removeFlag = true;
                    for (int i = 0; i < spmb.size(); i++) {
                        spleMB = spmb.get(i);
                        if (spleMB.materialId.equalsIgnoreCase(splSaveMB.materialId)) {
                            removeFlag = false;
                            break;
                        } else {
                            if (spmb.get(spmb.size() - 1) == spleMB) {
                                removeFlag = true;
                            }
                        }
                    }
                    if (removeFlag) {
                        CourseDbUtils.deleteMaterial(mContext, splSaveMB.materialId, splSaveMB.courseId);
                    }
                } else {
                    CourseDbUtils.deleteMaterials(mContext, splSaveMB.courseId);
                    break;
                }
            }
            /***遍历服务器的资料，跟本地的资料对比，如果地没有存到本地*/
            for (Material smb : spmb) {
                Material savemeterbean1 = smb;
                /*遍历本地的资料列表*/
                for (int index = 0; index < splmb.size(); index++) {
                    splSaveMB = splmb.get(index);
                    if (!savemeterbean1.materialId.equalsIgnoreCase(splSaveMB.materialId)) {
                        /**此时的savemeterbean1里面存的是服务器的资料*/
                        if (index == splmb.size() - 1) {
                            savemeterbean1.courseId = spccb.courseId;
                            String flag = "____download###" + savemeterbean1.md5 + "###" + savemeterbean1.version + "###" + savemeterbean1.downloadUrl;
                            savemeterbean1.thumbnail = flag;
                            CourseDbUtils.saveMaterial(mContext, savemeterbean1);
                        }
                    } else {
                        break;
                    }
                }
            }

            /**遍历本地和服务器的资料，id相同时更新资料状态*/
            List<Material> materialUpdateList = new ArrayList<Material>();
            for (Material spceb : splmb) {
                Material splEB = spceb;
                for (Material splspmb : spmb) {
                    Material splSPB = splspmb;
                    if (splSPB.materialId.equalsIgnoreCase(splEB.materialId)) {
                        if (AppUtils.needsUpdate(splSPB.md5, splEB.md5)) {
                            splSPB.courseId = spccb.courseId;
                            String flag = "____update###" + splSPB.md5 + "###" + splSPB.version + "###" + splSPB.downloadUrl;
                            splSPB.thumbnail = flag;
                            splSPB.md5 = splEB.md5;
                            splSPB.downloadUrl = splEB.downloadUrl;
                            splSPB.version = splEB.version;
                            materialUpdateList.add(splSPB);
                        } else {
                            splSPB.courseId = spccb.courseId;
                            splSPB.thumbnail = splEB.thumbnail;
                            materialUpdateList.add(splSPB);
                        }
                    }
                }
            }
            // One batch write for all matched materials; new ones were already saved one by one
            // and removed ones deleted.
            CourseDbUtils.saveMaterials(mContext, materialUpdateList);
        }
        List<PracticeBean> spmPractice;
        List<PracticeBean> splpracticebean;
        spmPractice = courseDetailData.tasks;
        Log.d("CourseDetailActivity", "pblists:这是服务器的" + spmPractice);
        splpracticebean = CourseDbUtils.getPracticesByCourse(mContext, spccb.courseId);
        Log.d("CourseDetailActivity", "splPbList:这是本地的" + splpracticebean);
        // Same pattern for practices, with practiceMd5CheckCode, practiceVersion and practiceUrl
        // in updateFlag. With no local practices, each server practice is saved one at a time with
        // a download flag.
        if (splpracticebean == null || (splpracticebean != null && splpracticebean.size() <= 0)) {
            for (PracticeBean pb : spmPractice) {//将所有的学练信息存到数据库
                PracticeBean sssss = pb;
                sssss.courseId = spccb.courseId;
                String flag = "____download###" + sssss.practiceMd5CheckCode + "###" + sssss.practiceVersion + "###" + sssss.practiceUrl;
                sssss.updateFlag = flag;
                CourseDbUtils.savePractice(mContext, sssss);
            }
        }

        // Deletes a local practice when the walk reaches the last server practice without an id
        // match; an empty server list deletes all practices of the course once.
        if (splpracticebean != null && splpracticebean.size() > 0) {
            for (int i = 0; i < splpracticebean.size(); i++) {
                PracticeBean splpracticexb1 = splpracticebean.get(i);
                if (spmPractice != null && spmPractice.size() > 0) {
                    for (int index = 0; index < spmPractice.size(); index++) {
                        PracticeBean ssssxb = spmPractice.get(index);
                        if (!ssssxb.practiceId.equalsIgnoreCase(splpracticexb1.practiceId)) {
                            if (spmPractice.get(spmPractice.size() - 1) == ssssxb) {
                                CourseDbUtils.deletePractice(mContext, splpracticexb1.courseId, splpracticexb1.practiceId);
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    CourseDbUtils.deletePractices(mContext, splpracticexb1.courseId);
                    break;
                }


            }

        }


        // Saves server practices that have no local match, stopping at the save. When the local
        // list is empty the inner loop never runs, so the first-time block above is the only
        // writer then.
        for (PracticeBean ssssxb : spmPractice) {
            PracticeBean splpracticexb3 = null;
            PracticeBean ssssxb1 = ssssxb;

            for (int index = 0; index < splpracticebean.size(); index++) {
                splpracticexb3 = splpracticebean.get(index);
                if (!ssssxb1.practiceId.equalsIgnoreCase(splpracticexb3.practiceId)) {
                    if (index == splpracticebean.size() - 1) {
                        ssssxb1.courseId = spccb.courseId;
                        String flag1 = "____download###" + ssssxb1.practiceMd5CheckCode + "###" + ssssxb1.practiceVersion + "###" + ssssxb1.practiceUrl;
                        ssssxb1.updateFlag = flag1;
                        CourseDbUtils.savePractice(mContext, ssssxb1);
                        break;
                    }
                } else {
                    break;
                }
            }
        }


        // Matched practices get an update flag built from the server values, with the stored check
        // code, url and version set back to the local values, or keep the local flag when
        // needsUpdate is false; then they are written in one batch.
        List<PracticeBean> newsplpracticebeans = new ArrayList<PracticeBean>();
        for (PracticeBean savepracticexb : splpracticebean) {
            for (PracticeBean spmpractice : spmPractice) {
                PracticeBean practicebean = spmpractice;
                if (practicebean.practiceId.equalsIgnoreCase(savepracticexb.practiceId)) {
                    if (AppUtils.needsUpdate(practicebean.practiceMd5CheckCode, savepracticexb.practiceMd5CheckCode)) {
                        practicebean.courseId = spccb.courseId;
                        String flag = "____update###" + practicebean.practiceMd5CheckCode + "###" + practicebean.practiceVersion + "###" + practicebean.practiceUrl;
                        practicebean.updateFlag = flag;
                        practicebean.practiceMd5CheckCode = savepracticexb.practiceMd5CheckCode;
                        practicebean.practiceUrl = savepracticexb.practiceUrl;
                        practicebean.practiceVersion = savepracticexb.practiceVersion;
                        newsplpracticebeans.add(practicebean);
                    } else {
                        practicebean.courseId = spccb.courseId;
                        practicebean.updateFlag = savepracticexb.updateFlag;
                        newsplpracticebeans.add(practicebean);
                    }
                }
            }
        }

        CourseDbUtils.savePractices(mContext, newsplpracticebeans);
        // The reload shows the rows just saved, and the practice downloads are queued from those
        // same rows.
        loadCourseData();
        startPracticeDownloads();
    }


    /**
     * Reads the saved materials and practices of the course on the UI thread. Each practice whose
     * flag's first "###" segment is neither empty nor "____none" is sent to the download service.
     * islast compares by identity with the last element of pbList: flags "download", "none",
     * "update" start the first and third, and the third gets islast; if the last practice is
     * "____none", no queued download gets islast.
     */
    private void startPracticeDownloads() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                List<Material> mbList = CourseDbUtils.getMaterialsByCourse(getApplicationContext(), courseBean.courseId);
                List<PracticeBean> pbList = CourseDbUtils.getPracticesByCourse(getApplicationContext(), courseBean.courseId);
                for (Material mb : mbList) {
                    if (!TextUtils.isEmpty(mb.thumbnail)) {
                        String[] data = mb.thumbnail.split("###");
                        String md5 = data[0];
                        if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase("____none")) {
                        }
                    }
                }
                for (PracticeBean pb : pbList) {
                    if (!TextUtils.isEmpty(pb.updateFlag)) {
                        String[] data2 = pb.updateFlag.split("###");
                        String md52 = data2[0];
                        if (!TextUtils.isEmpty(md52) && !md52.equalsIgnoreCase("____none")) {
                            PracticeBean pbbb = pb;
                            boolean islast = false;
                            if (pbbb == pbList.get(pbList.size() - 1)) {
                                islast = true;
                            } else {
                                islast = false;
                            }
                            startPracticeDownload(CourseDetailActivity.this, "practive_bean", pb, courseBean, islast);
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates the material adapter on the first non-empty list and afterwards swaps data with
     * setData. An empty or null list only hides the section and leaves the adapter's old rows in
     * place. The click listener gets the same list object the adapter shows.
     */
    private void refreshMaterialList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (materialList != null && materialList.size() > 0) {
                    if (materialAdapter == null) {
                        materialAdapter = new MaterialAdapter(CourseDetailActivity.this, materialList);
                        materialListView.setAdapter(materialAdapter);
                    } else {
                        materialAdapter.setData(materialList);
                        materialAdapter.notifyDataSetChanged();
                    }
                    materialLayout.setVisibility(LinearLayout.VISIBLE);
                } else {
                    materialLayout.setVisibility(LinearLayout.GONE);
                }
                itemClickListener.setMaterials(materialList);
                // Posted so the row heights are measured after the adapter is attached; sending
                // message 0 afterwards closes the loading dialog once the material list has its
                // final height.
                materialListView.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustListHeight(materialListView, materialAdapter);
                        handler.sendEmptyMessage(0);
                    }
                });
            }
        });
    }

    /**
     * The section stays hidden until refreshMaterialList has at least one material to show.
     */
    private void initMaterialList() {
        materialLayout = (LinearLayout) findViewById(R.id.ll_coursedetaill_material);
        materialContainer = (LinearLayout) findViewById(R.id.layout_coursedetail_material);
        materialListView = (MyListView) findViewById(R.id.lv_course_detail_material);
        materialLayout.setVisibility(LinearLayout.GONE);
        materialListView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Like initMaterialList, but the list view is looked up inside its container rather than from
     * the whole layout.
     */
    private void initExamineList() {
        examineLayout = (LinearLayout) findViewById(R.id.ll_coursedetaill_examine);
        examineContainer = (LinearLayout) findViewById(R.id.layout_coursedetail_examine);
        examineListView = (MyListView) examineContainer.findViewById(R.id.lv_course_detail_examine);
        examineLayout.setVisibility(LinearLayout.GONE);
        examineListView.setOnItemClickListener(itemClickListener);
    }

    private SwipeRefreshLayout refreshLayout;

    /**
     * Binds the header views and fills title, teacher, score or study time, start date and picture
     * from courseBean. The branch for a bought course repeats refreshActionButton's header logic,
     * so both places need the same change.
     */
    private void initCourseHeader() {
        RelativeLayout courseLayout = (RelativeLayout) findViewById(R.id.layout_coursedetail_course);
        courseHeaderImage = (ImageView) courseLayout.findViewById(R.id.iv_course_header);
        startTimeText = (TextView) courseLayout.findViewById(R.id.tv_course_starttime);
        courseTitleText = (TextView) courseLayout.findViewById(R.id.tv_course_title);
        divider = courseLayout.findViewById(R.id.item_course_div);
        divider.setVisibility(View.INVISIBLE);
        scoreLabel = (TextView) courseLayout.findViewById(R.id.tv_course_score_label);
        scoreValue = (TextView) courseLayout.findViewById(R.id.tv_course_score_value);
        teacherText = (TextView) courseLayout.findViewById(R.id.tv_teather);
        teacherIcon = (ImageView) courseLayout.findViewById(R.id.iv_teather);
        String title = "";
        if (!TextUtils.isEmpty(courseBean.courseName)) {
            title = courseBean.courseName;
        }
        courseTitleText.setText(title);
        String desc = "";
        if (!TextUtils.isEmpty(courseBean.summary)) {
            desc = courseBean.summary;
        }
        if (!TextUtils.isEmpty(courseBean.teacherName)) {
            teacherText.setVisibility(TextView.VISIBLE);
            teacherIcon.setVisibility(TextView.VISIBLE);
            teacherText.setText(courseBean.teacherName);
        } else {
            teacherText.setVisibility(TextView.INVISIBLE);
            teacherIcon.setVisibility(TextView.INVISIBLE);
        }
        if (!TextUtils.isEmpty(courseBean.ifBuy)
                && courseBean.ifBuy.equalsIgnoreCase("1")) {
            String totalClass = courseBean.totalClassNum;
            if (TextUtils.isEmpty(totalClass) || totalClass.equalsIgnoreCase("0")) {
                scoreLabel.setVisibility(TextView.INVISIBLE);
                scoreValue.setVisibility(TextView.INVISIBLE);
            } else {
                scoreLabel.setVisibility(TextView.INVISIBLE);
                if (!TextUtils.isEmpty(courseBean.courseTime)) {
                    scoreValue.setText(courseBean.courseTime);
                } else {
                    String timeText = AppUtils.formatStudyTime(mContext, courseBean);
                    scoreValue.setText(timeText);
                }
                scoreValue.setTextColor(getResources().getColor(R.color.colorBlue));
            }
        } else if (courseBean != null
                && !TextUtils.isEmpty(courseBean.score)) {
            // A score that does not parse becomes 0. Example: "abc" throws NumberFormatException
            // and shows the free label with the score label hidden, as "0" or "-5" would; "20"
            // shows the label and "20".
            int total = 0;
            try {
                total = Integer.parseInt(courseBean.score);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
                total = 0;
            }
            if (total > 0) {
                scoreLabel.setText("积分：");
                scoreValue.setText(courseBean.score);
            } else {
                scoreLabel.setVisibility(TextView.INVISIBLE);
                scoreValue.setText("免费");
            }
        }
        // A start time that DateUtil cannot parse or format is caught here, and the start-time
        // view keeps its layout text.
        try {
            String inputDate = courseBean.startTime;
            String out = DateUtil.formatDate(DateUtil.parseDate(inputDate));
            startTimeText.setText(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageLoader.displayImage(courseBean.coursePicture, courseHeaderImage,
                imageOptions, imageLoadListener);
    }

    /**
     * Colours and binds the toolbar. The more button is hidden but still gets the shared listener,
     * and the title shows the course name, falling back to the resource title only when courseBean
     * is null.
     */
    private void initToolbar() {
        toolbarLayout = (RelativeLayout) findViewById(R.id.layout_coursedetail_toolbar);
        ThemeActivity.setViewBackgroundColor(toolbarLayout,
                ThemeActivity.blueColor);
        backButton = (ImageView) toolbarLayout
                .findViewById(R.id.iv_toolbar_back);
        moreButton = (ImageView) toolbarLayout
                .findViewById(R.id.iv_toolbar_more);
        moreButton.setVisibility(ImageView.GONE);
        toolbarTitle = (TextView) toolbarLayout.findViewById(R.id.tv_toolbar_title);
        backButton.setOnClickListener(toolbarClickListener);
        moreButton.setOnClickListener(toolbarClickListener);
        toolbarTitle.setOnClickListener(toolbarClickListener);
        backButton.setImageResource(R.drawable.ic_return);
        String courseDetailToolbarTitle = getResources().getString(R.string.str_course_detail);
        String titleToolbar = courseBean != null ? courseBean.courseName : courseDetailToolbarTitle;
        toolbarTitle.setText(titleToolbar);
    }

    /**
     * Reads the course from the extras and finishes when it is missing. The database copy's ifBuy,
     * when not empty, replaces the intent's value, so a course bought earlier shows as bought even
     * if the caller passed an old object. Needs mContext, which onCreate sets before calling.
     */
    private void loadCourseFromIntent() {
        Bundle bundle = getIntent().getExtras();
        courseBean = bundle == null ? null : (Course) bundle.getSerializable(MOOCBEAN_BUNDLE);
        if (courseBean == null) {
            finish();
            return;
        }
        Course cb = CourseDbUtils.getCourse(mContext, courseBean.courseId);
        if (cb != null && !TextUtils.isEmpty(cb.ifBuy)) {
            courseBean.ifBuy = cb.ifBuy;
        }
    }

    /**
     * The confirm button opens the system write-settings page for this package with request code
     * 202; onActivityResult then checks the permission again and reopens currentMaterial.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showWritePermissionDialog() {

        permissionDialog = DialogUtils.showAlertText(
                CourseDetailActivity.this,
                getString(R.string.str_permission_error),
                -1,
                getString(R.string.str_permission_error_info),
                getString(R.string.str_confirm),
                getString(R.string.str_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 202);
                    }
                }
                ,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                    }
                }, true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkWriteSettings() {
        // Settings.System.canWrite exists only from API 23, which is why openEpubMaterial guards
        // its call with an SDK check.
        hasWritePermission = Settings.System.canWrite(CourseDetailActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 201 only redraws the material rows, for example to show changed download state.
        if (requestCode == 201) {
            if (materialAdapter != null) {
                materialAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 202) {
            // After returning from the settings page, a granted permission opens currentMaterial's
            // EPUB the same way openEpubMaterial does; any failure while opening shows the e-book
            // error toast.
            checkWriteSettings();
            if (hasWritePermission) {
                Toast.makeText(CourseDetailActivity.this, R.string.str_permission_open_successful, Toast.LENGTH_SHORT).show();
                try {
                    String downLoadPath = DownloadManager.getFilePath(courseBean.url, currentMaterial.downloadUrl, ".epub");
                    Container book;
                    File file = new File(downLoadPath);
                    String materialName = currentMaterial.name;
                    if (file == null || !file.exists() || !file.isFile()) {
                    } else {
                        // The container is stored in ContainerHolder under its native pointer
                        // before WebViewActivity starts with it.
                        book = EPub3.openBook(file.getAbsolutePath());
                        ContainerHolder.getInstance().put(book.getNativePtr(), book);
                        Intent intent = WebViewActivity.newInstance(CourseDetailActivity.this, materialName, book, currentMaterial);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showText(getApplicationContext(), getString(R.string.str_ele_book_exception));
                    Log.d("CourseDetailActivity", "e1:" + e);
                }
            } else {
                Toast.makeText(CourseDetailActivity.this, R.string.str_permission_open_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_detail);
        ActivityStack.getInstance().push(this);
        mContext = this;
        // Registering before the early return below means onDestroy's unregister has a matching
        // register even when the activity finishes for a missing course.
        EventBus.getDefault().register(this);

        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).showImageOnLoading(R.drawable.img_default)
                .displayer(new SimpleBitmapDisplayer()).build();
        // Must precede every init call: they all read courseBean, and a missing course returns
        // here before any view is bound.
        loadCourseFromIntent();
        if (courseBean == null) {
            return;
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        initToolbar();
        // initBottomActions must come before initRefresh, whose posted refresh reaches
        // refreshActionButton, which uses the action bar views bound there.
        initBottomActions();
        initCourseHeader();
        initExamineList();
        initMaterialList();
        initRefresh();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        AnalyticsAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
        // Recomputes the action bar from the database on every return to the screen, so the
        // last-studied text reflects progress saved by the reader or player.
        refreshActionButton();
    }


    private void joinFreeCourse() {
        showFreeJoinDialog();
    }

    private void buyCourse() {
        showBuyDialog();
    }

    /**
     * Refreshes the account first. On success, and only when the course status is 0, a confirm
     * dialog offers to join; confirming calls MoocApi.buyCourse, whose success runs
     * syncPurchasedCourse. Reason 3 from the account refresh hands off to
     * AppUtils.handleSessionExpired.
     */
    private void showFreeJoinDialog() {

        UserApi.refreshUserInfo(
                new ResultCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(Object obj) {
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        Account accountBean = (Account) CacheManager
                                .getInstance(mContext).getAsObject(
                                        "account");
                        String price = courseBean.score;
                        int couresStatus = DateUtil
                                .getCourseStatus(
                                        courseBean);
                        if (couresStatus >= 0
                                && couresStatus <= 0) {
                            buyDialog = DialogUtils.showAlertText(CourseDetailActivity.this,
                                    getString(R.string.str_course),
                                    -1,
                                    getString(R.string.str_free_join_prompt),
                                    getString(R.string.str_sure),
                                    getString(R.string.str_cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            buyDialog.dismiss();
                                            MoocApi.buyCourse(mContext, courseBean, new ResultCallback() {
                                                @Override
                                                public void onStart() {
                                                }

                                                @Override
                                                public void onResponse(Object obj) {
                                                }

                                                @Override
                                                public void onSuccess(Object obj) {
                                                    syncPurchasedCourse();
                                                }

                                                @Override
                                                public void onProgress(int reason) {
                                                    // Reason 4 from buyCourse marks the course bought
                                                    // and saves it when ifBuy was empty or "0"; nothing
                                                    // redraws here, so the screen shows the new state at
                                                    // the next refreshActionButton, for example on
                                                    // resume.
                                                    if (4 == reason) {
                                                        if (!TextUtils.isEmpty(courseBean.ifBuy)
                                                                ? courseBean.ifBuy.equalsIgnoreCase("0") : true) {
                                                            courseBean.ifBuy = "1";
                                                            CourseDbUtils.saveCourse(mContext, courseBean);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                }
                                            });
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            buyDialog.dismiss();
                                        }
                                    }, true);
                        }
                    }

                    @Override
                    public void onProgress(int reason) {
                        if (3 == reason) {
                            AppUtils.handleSessionExpired(CourseDetailActivity.this);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });

    }

    /**
     * Same flow as showFreeJoinDialog, with the prompt stating the user's score and the course
     * price. The account object comes from the "account" entry in CacheManager, read after the
     * refresh succeeds.
     */
    private void showBuyDialog() {
        UserApi.refreshUserInfo(
                new ResultCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onResponse(Object obj) {
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        Account accountBean = (Account) CacheManager
                                .getInstance(mContext).getAsObject(
                                        "account");
                        String price = courseBean.score;
                        int couresStatus = DateUtil
                                .getCourseStatus(
                                        courseBean);
                        if (couresStatus >= 0
                                && couresStatus <= 0) {
                            // The str_buy_prompt resource is formatted with the account score
                            // first and the price second, so its placeholders must be in that
                            // order.
                            String buyPrompt = String
                                    .format(getResources()
                                            .getString(
                                                    R.string.str_buy_prompt),
                                            accountBean.score, price);
                            buyDialog = DialogUtils.showAlertText(CourseDetailActivity.this,
                                    getString(R.string.str_buy), -1, buyPrompt,
                                    getString(R.string.str_buy),
                                    getString(R.string.str_cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            buyDialog.dismiss();
                                            MoocApi.buyCourse(mContext, courseBean, new ResultCallback() {
                                                @Override
                                                public void onStart() {
                                                }

                                                @Override
                                                public void onResponse(Object obj) {
                                                }

                                                @Override
                                                public void onSuccess(Object obj) {
                                                    syncPurchasedCourse();
                                                }

                                                @Override
                                                public void onProgress(int reason) {
                                                    if (4 == reason) {
                                                        if (!TextUtils.isEmpty(courseBean.ifBuy)
                                                                ? courseBean.ifBuy.equalsIgnoreCase("0") : true) {
                                                            courseBean.ifBuy = "1";
                                                            CourseDbUtils.saveCourse(mContext, courseBean);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(Exception e) {
                                                }
                                            });
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            buyDialog.dismiss();
                                        }
                                    }, true);
                        }
                    }

                    @Override
                    public void onProgress(int reason) {
                        if (3 == reason) {
                            AppUtils.handleSessionExpired(CourseDetailActivity.this);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
    }


    /**
     * Measures every row with measure(0, 0), which is an unspecified spec with no bound, sums the
     * heights, adds one divider between each pair of rows, and sets that as the list height.
     * Example: three rows of 120 px and a 2 px divider give 360 + 2 * 2 = 364. Exceptions during
     * measuring are swallowed and leave the old height.
     */
    public void adjustListHeight(ListView listView, BaseAdapter adapter) {
        if (listView == null || adapter == null) {
            return;
        }
        try {
            int totalHeight = 0;
            int adapterCount = adapter.getCount();
            for (int i = 0; i < adapterCount; i++) {
                View childView = adapter.getView(i, null, listView);
                childView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                childView.measure(0, 0);

                totalHeight += childView.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight
                    + (listView.getDividerHeight() * (adapter.getCount() - 1));
            listView.setLayoutParams(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With access to this material, starts VideoPlayActivity with the whole accessible playlist
     * from buildVideoItems, the clicked url as the start item and currentMaterial; every shown
     * caller sets currentMaterial to this material first. Without access it starts the buy flow.
     */
    public void openMediaMaterial(Course course, Material material) {
        try {
            String downLoadPath = DownloadManager.getTaskFilePath(course.url, material.url);
            if (AppUtils.canAccessMaterial(course, material, 199)) {
                ArrayList<PlayItem> vbS = new ArrayList<PlayItem>();
                ArrayList<PlayItem> vb = buildVideoItems(course);
                vbS.addAll(vb);
                Intent intent = VideoPlayActivity.newIntent(CourseDetailActivity.this, vbS, material.url, currentMaterial);
                startActivity(intent);
            } else {
                buyCourse();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rejects a null material, a MEDIA material with no url and any other type with no
     * downloadUrl, each with its own toast. It then dispatches by type: EPUB to the reader, MEDIA
     * to the player, PPT to the image browser over the local .jpg files, and anything else to
     * AppUtils.openFile on the task file path.
     */
    public void openMaterial(Material mb) {
        if (mb == null) {
            ToastUtil.getInstance()
                    .showText(getApplicationContext(), getString(R.string.str_course_exception));
            return;
        }
        if (mb != null && TextUtils.isEmpty(mb.url) && mb.materialType == MaterialTypes.MaterialType.MEDIA) {
            ToastUtil.getInstance()
                    .showText(getApplicationContext(), getString(R.string.str_video_material_exception));
            return;
        }
        if (mb != null && TextUtils.isEmpty(mb.downloadUrl) && mb.materialType != MaterialTypes.MaterialType.MEDIA) {
            ToastUtil.getInstance()
                    .showText(getApplicationContext(), getString(R.string.str_ele_book_exception));
            return;
        }

        if (mb.materialType == MaterialTypes.MaterialType.EPUB) {
            openEpubMaterial(courseBean, mb);
        } else if (mb.materialType == MaterialTypes.MaterialType.MEDIA) {
            openMediaMaterial(courseBean, mb);
        } else if (mb.materialType == MaterialTypes.MaterialType.PPT) {
            String downLoadPath = DownloadManager.getTaskFilePath(courseBean.url, mb.url);
            ArrayList<String> localImagePaths = listLocalImagePaths();
            if (localImagePaths != null && localImagePaths.size() > 0) {
                startActivity(ImageBrowserActivity.createIntent(CourseDetailActivity.this, localImagePaths, currentMaterial));
            } else {
                ToastUtil.getInstance()
                        .showText(getApplicationContext(), getString(R.string.str_no_material));
            }
        } else {
            String downLoadPath = DownloadManager.getTaskFilePath(courseBean.url, mb.url);
            AppUtils.openFile(CourseDetailActivity.this, downLoadPath);
        }
    }

    /**
     * Checks access first and starts the buy flow without it. On API 23 and above it checks the
     * write-settings permission and shows the settings dialog when it is missing. With permission,
     * a missing or non-regular file starts a background download with no message, and an existing
     * file is opened with EPub3 and shown in WebViewActivity.
     */
    public void openEpubMaterial(Course course, Material material) {
        try {
            if (AppUtils.canAccessMaterial(course, material, 199)) {
                String downLoadPath = DownloadManager.getFilePath(course.url, material.downloadUrl, ".epub");
                if (Build.VERSION.SDK_INT >= 23) {
                    checkWriteSettings();
                }
                if (hasWritePermission) {
                    try {
                        Container book;
                        File file = new File(downLoadPath);
                        String materialName = material.name;
                        if (file == null || !file.exists() || !file.isFile()) {
                            startMaterialDownload(mContext, "material_bean", material, courseBean);
                        } else {
                            book = EPub3.openBook(file.getAbsolutePath());
                            ContainerHolder.getInstance().put(book.getNativePtr(), book);
                            Intent intent = WebViewActivity.newInstance(CourseDetailActivity.this, materialName, book, material);
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.getInstance().showText(getApplicationContext(), getString(R.string.str_ele_book_exception));
                    }
                } else {
                    showWritePermissionDialog();
                }
            } else {
                buyCourse();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared between row taps, the action bar and onActivityResult, which reopens this material
     * after the permission screen.
     */
    private Material currentMaterial;
    private KnowledgePoint currentExamine;

    /**
     * Set to the activity itself in onCreate and used as the Context for database, cache and API
     * calls.
     */
    public Context mContext;

    /**
     * Runs on the main thread and touches only visible rows: list positions index materialList,
     * and the child index is the position minus the first visible one. Example: first 3, last 6
     * and a match at 5 updates child 2.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDownloadState(DownloadEvent event) {
        int firstVisiblePosition = materialListView.getFirstVisiblePosition();
        int lastVisivlePosition = materialListView.getLastVisiblePosition();
        for (int i = firstVisiblePosition; i <= lastVisivlePosition; i++) {
            Material mb = materialList.get(i);
            if (mb.materialId.equalsIgnoreCase(event.task.materialId)) {
                MaterialAdapter.ViewHolder holder = (MaterialAdapter.ViewHolder) materialListView
                        .getChildAt(i - firstVisiblePosition).getTag();
                if (event.status == DownloadEvent.DownloadStatus.DOWNLOADING) {
                    holder.tv_action.setVisibility(View.VISIBLE);
                    // Progress text shows only for values from 1 to 100, for example 45 gives
                    // "45%"; 0 keeps the previous text.
                    if (event.progress > 0 && event.progress <= 100) {
                        holder.tv_action.setText(event.progress + "%");
                    }
                    holder.tv_action.setTag("course_start_stop");
                } else if (event.status == DownloadEvent.DownloadStatus.DOWNLOADED) {
                    boolean isFree = AppUtils.canAccessMaterial(courseBean, mb, 199);
                    if (isFree) {
                        if (mb.materialType == MaterialTypes.MaterialType.EPUB) {
                            String dpath = DownloadManager.getFilePath(courseBean.url, mb.downloadUrl, ".epub");
                            if (AppUtils.isFileExists(dpath)) {
                                holder.tv_action.setVisibility(View.VISIBLE);
                                holder.tv_action.setTag("course_start_study");
                                MaterialSyncRecord record = CourseDbUtils.getSynchronizeRecord(mContext, mb.materialId);
                                // totalDuration is multiplied by 1000 before
                                // DateUtil.formatDuration, for example 90 becomes 90000, with 0
                                // when there is no sync record.
                                long previous = record == null ? 0L : record.totalDuration;
                                holder.tv_action.setText("已学习：" + DateUtil.formatDuration(1000 * previous));
                            } else {
                                holder.tv_action.setVisibility(View.VISIBLE);
                                holder.tv_action.setText("下载");
                                holder.tv_action.setTag("course_start_download");
                            }
                        } else if (mb.materialType == MaterialTypes.MaterialType.MEDIA) {
                            MaterialSyncRecord record = CourseDbUtils.getSynchronizeRecord(mContext, mb.materialId);
                            long previous = record == null ? 0L : record.totalDuration;
                            holder.tv_action.setText("已学习：" + DateUtil.formatDuration(1000 * previous));
                            holder.tv_action.setVisibility(View.VISIBLE);
                            holder.tv_action.setTag("course_start_SEE");
                        }
                    } else {
                        // Materials without access show a zero study time and the buy tag whatever
                        // the download state.
                        holder.tv_action.setText("已学习：" + DateUtil.formatDuration((long) (0)));
                        holder.tv_action.setVisibility(View.VISIBLE);
                        holder.tv_action.setTag("course_start_buy");
                    }
                } else if (event.status == DownloadEvent.DownloadStatus.DOWNLOADEXCEPTION) {
                }
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void downNotificationThread(TaskEvent event) {
        String action = event.errorMessage;
        DownloadInfo info = event.task;
        boolean isSupportBreakpoint = event.success;
        if (action.equalsIgnoreCase("onStart")) {

        } else if (action.equalsIgnoreCase("onProgress")) {

        } else if (action.equalsIgnoreCase("onStop")) {

        } else if (action.equalsIgnoreCase("onSuccess")) {

        } else if (action.equalsIgnoreCase("onError")) {

        } else if (action.equalsIgnoreCase("onDelete")) {

        } else if (action.equalsIgnoreCase("onPause")) {

        } else if (action.equalsIgnoreCase("onStopAll")) {

        }
    }

    /**
     * Same adapter handling as refreshMaterialList but for exams; it does not send message 0, so
     * only the material refresh closes the loading dialog.
     */
    public void refreshExamineList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (examineList != null && examineList.size() > 0) {
                    if (examineAdapter == null) {
                        examineAdapter = new ExamineAdapter(CourseDetailActivity.this, examineList);
                        examineListView.setAdapter(examineAdapter);
                    } else {
                        examineAdapter.setData(examineList);
                        examineAdapter.notifyDataSetChanged();
                    }
                    examineLayout.setVisibility(LinearLayout.VISIBLE);
                } else {
                    examineLayout.setVisibility(LinearLayout.GONE);
                }
                itemClickListener.setExamines(examineList);
                examineListView.post(new Runnable() {
                    @Override
                    public void run() {
                        adjustListHeight(examineListView, examineAdapter);
                    }
                });
            }
        });


    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUIThread(UpdateEvent exe) {
        Logger.debug(TAG,"练习下载完成后，强行刷新界面。");
        loadCourseData();
    }


}
