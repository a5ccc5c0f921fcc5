package cn.com.brirerel.mooc.deprected_package;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.model.Account;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.CourseBundle;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.model.PlayItem;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.exam.ExamActivity;
import cn.com.brirerel.mooc.exam.ExamineDetailActivity;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.main_update.adapter.ChapterAdapter;
import cn.com.brirerel.mooc.main_update.detail.CatalogCourseFragment;
import cn.com.brirerel.mooc.main_update.detail.ExerciseListFragment;
import cn.com.brirerel.mooc.main_update.detail.PracticeExamFragment;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.mooc.reader_deserted.WebViewActivity;
import cn.com.brirerel.mooc.reader_deserted.util.ContainerHolder;
import cn.com.brirerel.mooc.service.CourseDownloadService;
import cn.com.brirerel.mooc.video.VideoPlayActivity;
import cn.com.brirerel.mooc.download.library.DownloadManager;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.event.DownloadEvent;
import cn.com.brirerel.mooc.event.UpdateEvent;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.analytics.agent.AnalyticsAgent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.readium.sdk.android.Container;
import org.readium.sdk.android.EPub3;

/**
 * Implements FragmentProvider so that the ChapterAdapter asks this activity for each page through
 * getFragment; the fragments it builds are kept in fields so that the click listeners can read the
 * items those pages show.
 */
@Deprecated
public class CourseDetailNewPlusActivity extends ThemeActivity implements ChapterAdapter.FragmentProvider {
    private static final String logTag = CourseDetailNewPlusActivity.class.getSimpleName();
    /*:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::*/

    public Activity activity;
    /**
     * The course being shown. It comes from the intent extra in initCourseFromIntent, and its
     * ifBuy may later be replaced from the database, set to "1" by syncCourseData, or set by the
     * buy callbacks.
     */
    public Course course;
    CollapsingToolbarLayout collapsingToolbar;
    TabLayout tabLayout;
    AppBarLayout appBarLayout;
    ViewPager viewPager;
    int[] swipeColors = {
            android.R.color.holo_red_dark,
            android.R.color.holo_blue_dark,
            android.R.color.holo_orange_dark
    };
    /**
     * Holds the purchase confirmation dialog that is currently open, so that the dialog's own
     * buttons can dismiss it.
     */
    private Dialog dialog;
    private ImageView courseIcon2;
    private TextView briefView;
    private TextView summaryView;
    private TextView teacherView;
    private TextView publishTimeView;
    private TextView scoreView;
    private TextView tagsView;
    private TextView buyButton;

    /**
     * The bundle from the last successful detail request; syncCourseData reads it, and while it is
     * still null it calls loadCourseDetail instead of syncing.
     */
    private CourseBundle courseBundle;

    private RelativeLayout toolbarLayout;
    private ImageView backButton;
    private ImageView moreButton;

    private TextView toolbarTitle;

    private SwipeRefreshLayout refreshLayout;
    private ChapterAdapter pagerAdapter;
    /**
     * The lessons, knowledge points and practices are handed to the tab fragments when getFragment
     * builds them; they come from the server response for unbought courses and from the database
     * otherwise.
     */
    private List<Material> lessons;
    private List<KnowledgePoint> chapters;

    private List<PracticeBean> practiceList;

    /**
     * Passed to the video player and read again when the write-settings screen returns with
     * request 0xca, to open that lesson's epub.
     */
    private Material currentLesson;
    /**
     * Set only by chapterClickListener, which indexes chapters directly with the clicked position.
     */
    private KnowledgePoint currentChapter;

    /**
     * Starts as true, so on API levels below 23, where checkWriteSettings is never called,
     * openEpub goes straight to the reader.
     */
    private boolean canWriteSettings = true;
    /**
     * Kept in a field so the dialog's confirm and cancel buttons can dismiss it.
     */
    private Dialog permissionDialog;

    /**
     * One shared instance serves the toolbar views and the buy button, and it dispatches on the
     * clicked view's id.
     */
    private ToolbarClickListener clickListener = new ToolbarClickListener();

    private FloatingActionButton downloadFab;
    /*:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::*/

    private String[] tabTitles = {"目录", "详情", "练习"};

    /**
     * Despite their names, getFragment assigns lessonFragment for position 0
     * (CatalogCourseFragment), introFragment for position 1 (PracticeExamFragment) and
     * catalogFragment for position 2 (ExerciseListFragment).
     */
    private Fragment introFragment = null;
    private Fragment catalogFragment = null;
    private Fragment lessonFragment = null;

    /*:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::*/
    // 练习列表点击事件 --> 跳转
    private OnItemClickListener catalogClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The instanceof check guards the cast, because the field holds whatever getFragment
            // last built; the clicked position indexes that fragment's current item list.
            if (catalogFragment != null && catalogFragment instanceof ExerciseListFragment) {
                Payload payload = ((ExerciseListFragment) catalogFragment).getItems().get(position);

                // A payload with code 81 carries a KnowledgePoint, which goes to the exam detail
                // screen; code 84 carries a PracticeBean, and any other code is ignored.
                if (payload.code == 81) {
                    KnowledgePoint point = (KnowledgePoint) payload.data;
                    openExamineDetail(point);
                } else if (payload.code == 84) {
                    PracticeBean practiceBean = (PracticeBean) payload.data;
                    // 练习的跳转
                    if (AppUtils.checkPracticeAccess(course, practiceBean, 199)) {
                        try {
                            // The exam screen is started for a result with request code 0xc9,
                            // which is the first code onActivityResult checks.
                            Intent intent = ExamActivity.newExamIntent(activity, 0, course,
                                    null, practiceBean, 20);
                            // When no activity can handle the intent, a toast is shown instead of
                            // starting it.
                            if (AppUtils.canStartActivity(activity, intent, false)) {
                                startActivityForResult(intent, 0xc9);
                            } else {
                                ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_cant_start_activity));
                            }
                        } catch (Exception e) {
                            // Any exception while building or starting the exam intent is printed
                            // and swallowed, so the click has no visible effect.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    // 跳转 讲师详情 界面
    private OnItemClickListener introClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (introFragment != null && introFragment instanceof PracticeExamFragment) {
                // For this page, only a payload with code 61 is acted on, and the action is to log
                // its extra value; nothing is opened.
                Payload payload = ((PracticeExamFragment) introFragment).getItemList().get(position);

                if (payload.code == 61) {
                    Logger.error("智学平台_课程详情页__", "导师详情页面跳转 ::; " + payload.extra);
                }
            }
        }
    };

    @Deprecated
    private OnItemClickListener chapterClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // chapters must be non-null here and position must be within range, since the list is
            // indexed without checks.
            currentChapter = chapters.get(position);
            openExamineDetail(currentChapter);
        }
    };

    // 视频或者epub 点击事件 --> 跳转
    private OnItemClickListener lessonClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (lessonFragment != null && lessonFragment instanceof CatalogCourseFragment) {
                // Payloads with code 71 carry a Material; payloads with other codes are ignored by
                // this listener.
                Payload payload = ((CatalogCourseFragment) lessonFragment).getItemList().get(position);

                // A media lesson must have a url and any other type a downloadUrl; otherwise a
                // course-exception toast is shown.
                if (payload.code == 71) {
                    Material material = (Material) payload.data;
                    if (course == null) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_course_exception));
                    } else if (material != null && TextUtils.isEmpty(material.url) && material.materialType == MaterialTypes.MaterialType.MEDIA) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_course_exception));
                    } else if (material != null && TextUtils.isEmpty(material.downloadUrl) && material.materialType != MaterialTypes.MaterialType.MEDIA) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_course_exception));
                    } else {
                        // Dispatch is by material type: EPUB goes to the reader, MEDIA to the
                        // player with a playlist, PPT goes through the local image listing, and
                        // every other type is opened as a file.
                        if (material.materialType == MaterialTypes.MaterialType.EPUB) {
                            openEpub(course, material);
                        } else if (material.materialType == MaterialTypes.MaterialType.MEDIA) {
                            playMedia(course, material);
                        } else if (material.materialType == MaterialTypes.MaterialType.PPT) {
                            DownloadManager.getTaskFilePath(course.url, material.url);
                            ArrayList<String> images = listLocalImages();
                            if (images != null && images.size() <= 0) {
                            }
                        } else {
                            // Other lesson types are opened by path, derived from course.url and
                            // the material's url, through AppUtils.openFile.
                            String filepath = DownloadManager.getTaskFilePath(course.url, material.url);
                            AppUtils.openFile(CourseDetailNewPlusActivity.this, filepath);
                        }
                    }
                }
            }
        }
    };

    /*:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::*/
    @Deprecated
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is created without an explicit Looper, so it is bound to the thread that
            // builds the activity, which is the main thread.
            super.handleMessage(msg);
            if (msg.what == 100) {
            }
        }
    };

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The spinner is switched off before the load starts, so it does not wait for the
            // network answer; results arrive later through the ResultCallback.
            refreshLayout.setRefreshing(false);
            loadCourseDetail();
        }
    };

    /*:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::*/

    private ArrayList<PlayItem> buildPlaylist(Course course) {
        // Builds the playlist handed to VideoPlayActivity from this.lessons, not from the course
        // argument, so lessons must already be loaded. course.ifBuy must be non-null here.
        ArrayList<PlayItem> playlist = null;

        // A bought course (ifBuy "1") takes every MEDIA lesson that has a url. Otherwise each
        // lesson must first pass canAccessMaterial with 199. Example: in a bought course with
        // lessons [media with url, epub, media without url], the playlist holds one item.
        if (course.ifBuy.equalsIgnoreCase("1")) {
            playlist = new ArrayList<>();
            for (Material vb : lessons) {
                if (vb.materialType == MaterialTypes.MaterialType.MEDIA && !TextUtils.isEmpty(vb.url)) {
                    // The course name in each item comes from this.course, while the base url
                    // comes from the course argument; the two are the same object when called from
                    // playMedia through the lesson click.
                    PlayItem pt = new PlayItem(vb.url, vb.downloadUrl, this.course.courseName, vb.name, course.url);
                    pt.setCourseId(vb.courseId);
                    pt.setMaterialId(vb.materialId);
                    // Size, total time and screenshot are copied from the material, so the player
                    // can show them without reading the lesson list again.
                    pt.size = vb.size;

                    pt.totalTime = vb.totalTime;

                    // The played duration comes from the database for each item, so resume
                    // positions reflect what is stored, not the server data.
                    pt.savedDuration = CourseDbUtils.getSavedDuration(HJApplication.getAppContext(), null, vb.materialId);

                    Logger.error(logTag, "vb.totalTime : " + pt.totalTime);

                    pt.screenshot = vb.screenshot;

                    playlist.add(pt);
                }
            }
        } else {
            // Unbought courses build the same items but keep only lessons that canAccessMaterial
            // allows, so lessons beyond what it permits never reach the player.
            playlist = new ArrayList<>();
            for (Material vb : lessons) {
                if (AppUtils.canAccessMaterial(this.course, vb, 199)) {
                    // 拿这个资料做数据过滤
                    if (vb.materialType == MaterialTypes.MaterialType.MEDIA && !TextUtils.isEmpty(vb.url)) {
                        PlayItem pt = new PlayItem(vb.url, vb.downloadUrl, this.course.courseName, vb.name, course.url);
                        pt.setCourseId(vb.courseId);
                        pt.setMaterialId(vb.materialId);
                        pt.size = vb.size;
                        pt.totalTime = vb.totalTime;

                        pt.savedDuration = CourseDbUtils.getSavedDuration(HJApplication.getAppContext(), null, vb.materialId);

                        pt.screenshot = vb.screenshot;

                        playlist.add(pt);
                    }
                }

            }
        }

        // Always a new list, never null; it is empty when no lesson qualifies.
        return playlist;
    }

    /**
     * Starts CourseDownloadService with type "practive_bean", the practice, the course and an
     * "islast" flag. In startPracticeDownloads, isLast is true only for the practice that is last
     * in the stored list.
     */
    public static void startPracticeDownload(Context context, String typeDownload, PracticeBean practiceBean, Course course, boolean isLast) {
        Intent broadcastIntent = new Intent(context, CourseDownloadService.class);
        broadcastIntent.putExtra("type", "practive_bean");
        broadcastIntent.putExtra("practive_bean", practiceBean);
        broadcastIntent.putExtra("course_bean", course);
        broadcastIntent.putExtra("islast", isLast);
        context.startService(broadcastIntent);
    }

    /**
     * This needs a course and a passing canStartExam with 0xc7; otherwise nothing happens.
     */
    private void openExamineDetail(KnowledgePoint currentChapter) {
        // 跳转到考试详情界面，先做权限相关数据过滤
        if (course != null && AppUtils.canStartExam(course, currentChapter, 0xc7)) {
            // The intent is checked for a handling activity first, so an unresolvable intent leads
            // to a toast instead of a crash.
            Intent exeIntent = ExamineDetailActivity.newIntent(activity, course, currentChapter);
            if (AppUtils.canStartActivity(activity, exeIntent, false)) {
                AppUtils.startActivity(activity, exeIntent);
            } else {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getString(R.string.str_cant_start_activity));
            }
        }
    }

    private void refreshUI(List<Material> lessons, List<KnowledgePoint> chapters, List<PracticeBean> practiceList) {
        Logger.error(logTag, "call updateUI");
        // refreshUI only adds logging; initData does the work.
        initData(lessons, chapters, practiceList);
    }

    /**
     * Called with all nulls (after failures, after syncing, or on UpdateEvent), it reloads
     * chapters and lessons from the database for course.courseId and rebuilds practiceList. Called
     * with the server lists from onSuccess, the fields already hold those lists, so it only
     * notifies the adapter.
     */
    private void initData(List<Material> lessons, List<KnowledgePoint> chapters, List<PracticeBean> practiceList) {
        Logger.error(logTag, "call initData");
        if (lessons == null) {
            this.chapters = CourseDbUtils.getExaminesByCourse(HJApplication.getAppContext(), course.courseId);
        }

        if (chapters == null) {
            this.lessons = CourseDbUtils.getMaterialsByCourse(HJApplication.getAppContext(), course.courseId);
        }

        if (practiceList == null) {
            // 根据课程拿到练习
            buildPracticeList();
        }

        // Notifying the adapter after the lists change means pagerAdapter must already exist,
        // which is why onCreate creates it before setupRefresh triggers the first load.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * The existing list is cleared in place rather than replaced. lessons and each lesson's
     * knowledgePointId must be non-null. A lesson's practices are those of its knowledge points.
     */
    private void buildPracticeList() {
        if (practiceList == null) {
            practiceList = new ArrayList<>();
        } else {
            practiceList.clear();
        }

        for (Material lesson : lessons) {
            // knowledgePointId holds ids separated by ";". Example: "k1;;k2" splits into "k1", ""
            // and "k2"; the empty piece is skipped, and k1 and k2 are each looked up. A point with
            // no stored practice adds nothing, and an id shared by two lessons adds its practice
            // twice.
            String[] practiceIds = lesson.knowledgePointId.split(";");
            if (practiceIds != null && practiceIds.length > 0) {
                for (int i = 0; i < practiceIds.length; i++) {
                    String id = practiceIds[i];
                    if (!TextUtils.isEmpty(id)) {
                        // Practices are looked up in the database only, so for an unbought course
                        // whose practices were never saved, this list stays empty.
                        PracticeBean pd = CourseDbUtils.getPracticeByKnowledgePoint(this, id);
                        if (pd != null) {
                            practiceList.add(pd);
                        }
                    }
                }
            }
        }
    }

    private void setupRefresh() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        // The pull must travel 100 pixels before a refresh fires.
        refreshLayout.setDistanceToTriggerSync(100);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setEnabled(true);
        // 刷新事件监听
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        // Posting delays the call until the layout has been attached, so setRefreshing(true) can
        // show the spinner. The screen's first data load happens through this posted call, after
        // onCreate has returned.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                CourseDetailNewPlusActivity.this.refreshLayout.setRefreshing(true);
                if (refreshListener != null) {
                    // 这里必须完成一个模拟的 刷新过程才可以，需要主动的调用一下
                    refreshListener.onRefresh();
                }
            }
        });
    }

    private void loadCourseDetail() {
        // Nothing happens when there is no course or the course id is empty; the pages then keep
        // whatever the fields already hold.
        if (course != null) {
            final String cid = course.courseId;
            if (!TextUtils.isEmpty(cid)) {
                // In this callback, onStart shows the network-exception toast; onProgress and
                // onError both fall back to the database copy through refreshUI(null, null, null);
                // onSuccess handles the bundle.
                MoocApi.getCourseDetail(HJApplication.getAppContext(), course, new ResultCallback() {
                    @Override
                    public void onStart() {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                CourseDetailNewPlusActivity.this.activity.getResources().
                                        getString(R.string.str_net_exception));
                    }

                    @Override
                    public void onProgress(int status) {
                        messageHandler.sendEmptyMessage(100);
                        // On any failed status the pages are rebuilt from the database, so a
                        // course synced earlier still shows its content offline.
                        refreshUI(null, null, null);
                        Logger.debug("CourseDetailActivity", "失败");

                        // getCourseDetail answers 3 for an expired token and 4 for a course
                        // that is gone.
                        if (3 == status) {
                            // Status 3 hands control to the shared session-expired handling with
                            // this activity.
                            AppUtils.handleSessionExpired(CourseDetailNewPlusActivity.this);
                        } else if (4 == status) {
                            // 删除所有相关数据
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_course_not_exist_warning));
                            // For status 4 the course's materials, examines and course row are
                            // deleted, along with its downloaded files, before returning to the
                            // main screen and closing this one.
                            CourseDbUtils.deleteMaterials(HJApplication.getAppContext(), cid);
                            CourseDbUtils.deleteExamines(HJApplication.getAppContext(), cid);
                            CourseDbUtils.deleteCourse(HJApplication.getAppContext(), cid);
                            // Downloaded files are removed by course, using the object held in the
                            // field rather than only the id.
                            DownloadManager.deleteDir(CourseDetailNewPlusActivity.this.course);

                            // 跳转 首页
                            Intent intent = HjMainActivity.newIntent(CourseDetailNewPlusActivity.this);
                            AppUtils.startActivity(activity, intent);
                            // finish() runs after the main screen has been started, so the user
                            // lands on the main screen rather than on a removed course.
                            finish();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        messageHandler.sendEmptyMessage(100);
                        refreshUI(null, null, null);
                        Logger.debug("CourseDetailActivity", "e:" + e);
                    }

                    @Override
                    public void onResponse(Object object) {
                        Logger.debug("CourseDetailActivity", "loadCourseDetail_new ::: update");
                    }

                    @Override
                    public void onSuccess(Object object) {
                        // An empty ifBuy counts as "0". Only "0" takes the direct path; any other
                        // value is treated as bought. Example: ifBuy null becomes "0", so the
                        // server lists are shown without being stored. With ifBuy "1", the data
                        // goes to the database first.
                        courseBundle = (CourseBundle) object;
                        String ifBuy = course.ifBuy;
                        if (TextUtils.isEmpty(ifBuy)) {
                            ifBuy = "0";
                        }
                        if (ifBuy.equalsIgnoreCase("0")) {
                            chapters = courseBundle.knowledgePoints;
                            lessons = courseBundle.materials;
                            // practiceList is rebuilt from the database by knowledge point, since
                            // the server tasks are not used on this path.
                            buildPracticeList();
                            refreshUI(lessons, chapters, practiceList);
                            messageHandler.sendEmptyMessage(100);
                        } else {
                            // 课程数据写入数据库
                            syncCourseData();
                            messageHandler.sendEmptyMessage(100);
                        }
                    }
                });
            }
        }
    }

    /**
     * 课程详情信息存入数据库
     */
    private void syncCourseData() {
        // The course is marked bought and saved before the bundle check, so a purchase callback
        // records the purchase even when no bundle is loaded yet. In that case loadCourseDetail
        // runs, and its onSuccess, now seeing "1", calls this method again with a bundle.
        course.ifBuy = "1";

        // 同步章节数据
        Course c = course;
        CourseDbUtils.saveCourse(activity, course);
        if (courseBundle == null) {
            loadCourseDetail();
            return;
        }

        // Knowledge points are reconciled by code. Each stored point scans the server list, and a
        // match stops the scan; a point that reaches the last server entry without matching is
        // deleted. Example: stored {A, B}, server {A, C}: A matches first, while B compares
        // against A and then C, the last, so B is deleted.
        List<KnowledgePoint> eps = courseBundle.knowledgePoints;
        List<KnowledgePoint> spts = CourseDbUtils.getExaminesByCourse(activity, c.courseId);
        if (spts != null && spts.size() > 0) {
            for (KnowledgePoint spt : spts) {
                if (eps != null && eps.size() > 0) {
                    for (KnowledgePoint ept : eps) {
                        if (ept.code.equalsIgnoreCase(spt.code)) {
                            break;
                        }
                        if (eps.get(eps.size() - 1) == ept) {
                            CourseDbUtils.deleteExamine(activity, spt.id, spt.code);
                        }
                    }
                } else {
                    // When the server has no points, deleteExamines is called once with the first
                    // stored point's id, and the loop stops.
                    CourseDbUtils.deleteExamines(activity, spt.id);
                    break;
                }
            }
        }

        // All server knowledge points are then saved, whatever the outcome of the deletion pass.
        CourseDbUtils.saveExamines(activity, courseBundle.knowledgePoints);

        // 同步音视频数据
        List<Material> epbs = courseBundle.materials;
        // courseBundle.materials must be non-null from here on, because both toString and the
        // loops below use it.
        Logger.debug("CourseDetailActivity", "这是服务器拿到的资料数据 : " + epbs.toString());
        List<Material> splis = CourseDbUtils.getMaterialsByCourse(activity, c.courseId);
        Logger.debug("CourseDetailActivity", "这是从本地拿到的资料数据 : " + splis);

        // 本地无
        if (splis == null || (splis != null && splis.size() <= 0)) {
            // With no local materials, every server material is saved with the course id and a
            // "____download" marker in one batch.
            List<Material> epbsCopy = new ArrayList<>();
            for (Material vbn : epbs) {
                vbn.courseId = c.courseId;
                // The download state, kept in the thumbnail, joins a marker, md5, version and
                // download URL with "###". For md5 "ab", version 2 and URL "a.pdf" it reads
                // "____download###ab###2###a.pdf". startPracticeDownloads splits on "###" and
                // reads only the first piece.
                vbn.thumbnail = "____download###" + vbn.md5 + "###" + vbn.version + "###" + vbn.downloadUrl;
                epbsCopy.add(vbn);
            }
            CourseDbUtils.saveMaterials(activity, epbsCopy);
        }

        // 本地有
        if (splis != null && splis.size() > 0) {
            for (Material splVb : splis) {
                // 清空本地
                if (epbs == null || (epbs != null && epbs.size() <= 0)) {
                    // An empty server list removes all local materials for the course at once and
                    // ends the deletion pass.
                    CourseDbUtils.deleteMaterials(activity, splVb.courseId);
                    break;
                }

                // 删除服务器上已不存在的资料
                for (Material epbVb : epbs) {
                    // Materials are matched by materialId, ignoring case. A local material that
                    // reaches the last server entry without a match is deleted, as with knowledge
                    // points.
                    if (epbVb.materialId.equalsIgnoreCase(splVb.materialId)) {
                        break;
                    }

                    if (epbs.get(epbs.size() - 1) == epbVb) {
                        CourseDbUtils.deleteMaterial(activity, splVb.materialId, splVb.courseId);
                    }
                }
            }

            // 进行增加
            for (Material epbVb : epbs) {
                // Additions mirror the deletions: a server material that reaches the last local
                // index without a match is saved as new with a download marker. Example: local
                // {m1}, server {m1, m2}: m2 compares with m1 at index 0, which is size-1, so m2 is
                // saved.
                for (int i = 0; i < splis.size(); i++) {
                    Material vb = splis.get(i);
                    if (epbVb.materialId.equalsIgnoreCase(vb.materialId)) {
                        break;
                    }

                    if (i == splis.size() - 1) {
                        epbVb.courseId = c.courseId;
                        epbVb.thumbnail = "____download###" + epbVb.md5 + "###" + epbVb.version + "###" + epbVb.downloadUrl;
                        CourseDbUtils.saveMaterial(activity, epbVb);
                    }
                }
            }

            // splis is the local list read before deletions and additions, so only materials
            // present both before and on the server land in updateList.
            List<Material> updateList = new ArrayList<>();
            for (Material splVb : splis) {
                for (Material epbVb : epbs) {
                    if (epbVb.materialId.equalsIgnoreCase(splVb.materialId)) {
                        // On an md5 change, the download state carries the server md5, version and
                        // URL. The stored md5, downloadUrl and version are set back to the local
                        // values, so the record keeps describing the file already on disk until
                        // the update runs.
                        if (AppUtils.needsUpdate(epbVb.md5, splVb.md5)) {
                            epbVb.courseId = c.courseId;
                            epbVb.thumbnail = "____update###" + epbVb.md5 + "###" + epbVb.version + "###" + epbVb.downloadUrl;

                            epbVb.md5 = splVb.md5;
                            epbVb.downloadUrl = splVb.downloadUrl;
                            epbVb.version = splVb.version;

                            updateList.add(epbVb);
                            continue;
                        }
                        // With the same md5, the local download state is carried over, so
                        // download progress is not reset by the sync.
                        epbVb.courseId = c.courseId;
                        epbVb.thumbnail = splVb.thumbnail;
                        updateList.add(epbVb);
                    }
                }
            }
            CourseDbUtils.saveMaterials(activity, updateList);
        }

        // 同步练习数据
        List<PracticeBean> pblists = courseBundle.tasks;
        Log.d("CourseDetailActivity", "pblists:这是服务器的" + pblists);
        List<PracticeBean> splPbList = CourseDbUtils.getPracticesByCourse(activity, c.courseId);
        Log.d("CourseDetailActivity", "splPbList:这是本地的" + splPbList);
        if (splPbList == null || (splPbList != null && splPbList.size() <= 0)) {
            for (PracticeBean practiceBean : pblists) {
                practiceBean.courseId = c.courseId;
                // The updateFlag format matches the material marker:
                // "____download###md5###version###url".
                practiceBean.updateFlag = "____download###" + practiceBean.practiceMd5CheckCode + "###" + practiceBean.practiceVersion + "###" + practiceBean.practiceUrl;
                CourseDbUtils.savePractice(activity, practiceBean);
            }
        }

        if (splPbList != null && splPbList.size() > 0) {
            for (PracticeBean spl : splPbList) {
                if (pblists == null || (pblists != null && pblists.size() <= 0)) {
                    // With an empty server list, all local practices of the course are deleted and
                    // the pass stops.
                    CourseDbUtils.deletePractices(activity, spl.courseId);
                    break;
                }

                for (PracticeBean ep : pblists) {
                    if (ep.practiceId.equalsIgnoreCase(spl.practiceId)) {
                        break;
                    }

                    if (pblists.get(pblists.size() - 1) == ep) {
                        CourseDbUtils.deletePractice(activity, spl.courseId, spl.practiceId);
                    }
                }
            }
        }

        // This addition pass runs even when nothing was stored locally, but then the inner loop
        // has no iterations, so nothing is saved twice; splPbList must be non-null here.
        for (PracticeBean ep : pblists) {
            for (PracticeBean spl : splPbList) {
                if (ep.practiceId.equalsIgnoreCase(spl.practiceId)) {
                    break;
                }

                // A server practice is saved as new only when the scan reaches the last local
                // practice without a match. Example: local {p1}, server {p1, p2}: p2 is saved.
                if (splPbList.get(splPbList.size() - 1) == spl) {
                    ep.courseId = c.courseId;
                    ep.updateFlag = "____download###" + ep.practiceMd5CheckCode + "###" + ep.practiceVersion + "###" + ep.practiceUrl;
                    CourseDbUtils.savePractice(activity, ep);
                }
            }
        }

        List<PracticeBean> updatePracticeBeanList = new ArrayList<>();
        for (PracticeBean spl : splPbList) {
            for (PracticeBean ep : pblists) {
                if (ep.practiceId.equalsIgnoreCase(spl.practiceId)) {
                    // On an md5 change, the new values go into the update flag and the stored
                    // md5, URL and version stay local, as for materials.
                    if (AppUtils.needsUpdate(ep.practiceMd5CheckCode, spl.practiceMd5CheckCode)) {
                        ep.courseId = c.courseId;
                        ep.updateFlag = "____update###" + ep.practiceMd5CheckCode + "###" + ep.practiceVersion + "###" + ep.practiceUrl;

                        ep.practiceMd5CheckCode = spl.practiceMd5CheckCode;
                        ep.practiceUrl = spl.practiceUrl;
                        ep.practiceVersion = spl.practiceVersion;

                        updatePracticeBeanList.add(ep);
                        continue;
                    }
                    ep.courseId = c.courseId;
                    ep.updateFlag = spl.updateFlag;
                    updatePracticeBeanList.add(ep);
                }
            }
        }
        CourseDbUtils.savePractices(activity, updatePracticeBeanList);

        // 更新目录页面
        refreshUI(null, null, null);

        // Downloads start only after all practice markers are saved, because
        // startPracticeDownloads reads them back from the database.
        startPracticeDownloads();
    }

    private void startPracticeDownloads() {
        final Course course = this.course;
        // Materials and practices are read back from the database rather than from the bundle, so
        // they include the markers just written.
        List<Material> materialList = CourseDbUtils.getMaterialsByCourse(HJApplication.getAppContext(), course.courseId);

        for (Material material : materialList) {

            if (!TextUtils.isEmpty(material.thumbnail)) {
                String arr[] = material.thumbnail.split("###");
                String typeDownload = arr[0];
                if (!TextUtils.isEmpty(typeDownload)) {
                    if (typeDownload.equalsIgnoreCase("____none")) {
                    }
                }
            }
        }

        // 下载状态不是 ____none 的练习逐个下载
        List<PracticeBean> pracList = CourseDbUtils.getPracticesByCourse(HJApplication.getAppContext(), course.courseId);
        // Each practice whose updateFlag starts with a piece other than "____none" gets its own
        // service start; practices with an empty flag are skipped. Example:
        // "____update###ab###2###u" yields "____update" and is started.
        for (PracticeBean practiceBean : pracList) {
            if (!TextUtils.isEmpty(practiceBean.updateFlag)) {
                String arr[] = practiceBean.updateFlag.split("###");
                String typeDownload = arr[0];
                if (!TextUtils.isEmpty(typeDownload)) {
                    if (typeDownload.equalsIgnoreCase("____none")) {
                        continue;
                    }
                    boolean isLast = false;
                    // isLast compares against the last entry of the whole list, so when that last
                    // practice is skipped, no call carries isLast true.
                    if (practiceBean == pracList.get(pracList.size() - 1)) {
                        isLast = true;
                    }
                    startPracticeDownload(this, "practive_bean", practiceBean, course, isLast);
                }
            }
        }
    }

    private void initToolbar() {
        // blueColor comes from ThemeActivity and tints the toolbar background.
        toolbarLayout = (RelativeLayout) findViewById(R.id.layout_examinedetail_toolbar);
        // 设置toolbar 背景色
        setViewBackgroundColor(toolbarLayout, blueColor);

        backButton = (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_back);
        moreButton = (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_more);
        // The more button is hidden yet still gets the shared listener; clicks on it and on the
        // title fall into the listener's default branch.
        moreButton.setVisibility(View.GONE);
        toolbarTitle = (TextView) toolbarLayout.findViewById(R.id.tv_toolbar_title);
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        toolbarTitle.setOnClickListener(clickListener);
        backButton.setImageResource(R.drawable.ic_return);

        String msg = getResources().getString(R.string.str_course_detail);
        // The title falls back to the generic course-detail string only when course is null.
        String courseTitle = this.course != null ? this.course.courseName : msg;
        toolbarTitle.setText(courseTitle);
    }

    private void initCourseFromIntent() {
        // getExtras() must be non-null, and the course is read from the "MOOC_BUNDLE_BEAN"
        // serializable extra.
        this.course = (Course) getIntent().getExtras().getSerializable("MOOC_BUNDLE_BEAN");
        if (course == null) {
            // error
            finish();
            return;
        }

        // A non-empty ifBuy stored in the database overrides the one passed in, so a purchase
        // saved locally takes effect even when the passed course says otherwise.
        Course course = CourseDbUtils.getCourse(activity, this.course.courseId);
        if (course != null) {
            String ifBuy = course.ifBuy;
            if (!TextUtils.isEmpty(ifBuy)) {
                this.course.ifBuy = ifBuy;
            }
        }
    }

    @TargetApi(23)
    private void requestWriteSettingsPermission() {
        // Confirming opens the system write-settings screen for this package with request 0xca;
        // onActivityResult then rechecks the permission and opens currentLesson's epub. Cancelling
        // only closes the dialog.
        permissionDialog = DialogUtils.showAlertText(this, getString(R.string.str_permission_error),
                -1,
                getString(R.string.str_permission_error_info),
                getString(R.string.str_confirm),
                getString(R.string.str_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 0xca);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                    }
                }, true);
    }

    @TargetApi(23)
    private void checkWriteSettings() {
        // Settings.System.canWrite exists only from API 23, which is why callers check the SDK
        // level first.
        canWriteSettings = Settings.System.canWrite(this);
    }

    /*:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::*/

    private class ToolbarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Only the buy button and the back arrow have cases here; any other view id is
            // ignored.
            switch (v.getId()) {
                case R.id.btn_buy:
                    // The tag is set in onCreate from the course status and must be non-null here.
                    // Only "course_start_buy" starts a flow; the coming and expired tags do
                    // nothing.
                    String status = (String) v.getTag();
                    if (status.equalsIgnoreCase("course_start_buy")) {
                        // 购买
                        startPurchaseFlow();
                    } else if (status.equalsIgnoreCase("course_start_come")) {
                        // 敬请期待
                    } else if (status.equalsIgnoreCase("course_start_gone")) {
                        // 已过期

                    }

                    break;
                case R.id.iv_toolbar_back:
                    CourseDetailNewPlusActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    }

    private void handleFreeCourse() {
        // User info is refreshed before the join dialog; status 3 from that request is handled as
        // an expired session.
        UserApi.refreshUserInfo(new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                        CourseDetailNewPlusActivity.this.activity.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int status) {
                if (3 == status) {
                    AppUtils.handleSessionExpired(CourseDetailNewPlusActivity.this);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onResponse(Object object) {

            }

            @Override
            public void onSuccess(Object object) {
                Account account = (Account) CacheManager.getInstance(HJApplication.getAppContext()).getAsObject("account");
                String price = course.score;
                int status = DateUtil.getCourseStatus(course);
                // This condition holds only for status 0, the same status that makes onCreate show
                // the buy button with the "course_start_buy" tag.
                if (status >= 0 && status <= 0) {

                    dialog = DialogUtils.showAlertText(activity,
                            getString(R.string.str_course),
                            -1,
                            getString(R.string.str_free_join_prompt),
                            getString(R.string.str_sure),
                            getString(R.string.str_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The buy request runs only after the user confirms; the
                                    // cancel button just dismisses the dialog.
                                    MoocApi.buyCourse(activity, course, new ResultCallback() {
                                        @Override
                                        public void onStart() {
                                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                                    activity.getResources().getString(R.string.str_net_exception));
                                        }

                                        @Override
                                        public void onProgress(int status) {
                                            if (2 == status) {
                                            } else if (3 == status) {
                                            } else if (4 == status) {
                                                // On progress status 4, the course is recorded as
                                                // bought locally if it is not already, even though
                                                // onSuccess is not reached.
                                                if (TextUtils.isEmpty(course.ifBuy) || course.ifBuy.equalsIgnoreCase("0")) {
                                                    course.ifBuy = "1";
                                                    CourseDbUtils.saveCourse(activity, course);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                        }

                                        @Override
                                        public void onResponse(Object object) {
                                        }

                                        @Override
                                        public void onSuccess(Object object) {
                                            // Syncing marks the course bought and either writes
                                            // the bundle to the database or reloads it first.
                                            CourseDetailNewPlusActivity.this.syncCourseData();
                                        }
                                    });
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            },
                            true);
                }
            }
        });
    }

    private void handlePaidCourse() {
        // Follows the same steps as handleFreeCourse, but the dialog shows the account score and
        // the course price before buying.
        UserApi.refreshUserInfo(new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                        CourseDetailNewPlusActivity.this.activity.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int status) {
                if (3 == status) {
                    AppUtils.handleSessionExpired(CourseDetailNewPlusActivity.this);
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onResponse(Object object) {

            }

            @Override
            public void onSuccess(Object object) {
                Account account = (Account) CacheManager.getInstance(HJApplication.getAppContext()).getAsObject("account");
                String price = course.score;
                // 查询时间段
                int status = DateUtil.getCourseStatus(course);
                // Only status 0 shows the purchase dialog; other statuses end the flow silently
                // after user info is refreshed.
                if (status >= 0 && status <= 0) {
                    // The prompt is filled with the cached account's score and the course score.
                    // The cached "account" object must be present.
                    String dialogTitle = String.format(getResources().getString(R.string.str_buy_prompt), account.score, price);

                    dialog = DialogUtils.showAlertText(activity,
                            getString(R.string.str_buy),
                            -1,
                            dialogTitle,
                            getString(R.string.str_buy),
                            getString(R.string.str_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    MoocApi.buyCourse(activity, course, new ResultCallback() {
                                        @Override
                                        public void onStart() {
                                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                                    activity.getResources().getString(R.string.str_net_exception));
                                        }

                                        @Override
                                        public void onProgress(int status) {
                                            if (2 == status) {
                                            } else if (3 == status) {
                                            } else if (4 == status) {
                                                if (TextUtils.isEmpty(course.ifBuy) || course.ifBuy.equalsIgnoreCase("0")) {
                                                    course.ifBuy = "1";
                                                    CourseDbUtils.saveCourse(activity, course);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                        }

                                        @Override
                                        public void onResponse(Object object) {
                                        }

                                        @Override
                                        public void onSuccess(Object object) {
                                            // As in the free path, a successful purchase leads
                                            // into syncCourseData, which saves the course as
                                            // bought.
                                            CourseDetailNewPlusActivity.this.syncCourseData();
                                        }
                                    });
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            },
                            true);
                }
            }
        });
    }

    private ArrayList<String> listLocalImages() {
        ArrayList<String> data = new ArrayList<>();
        // The directory is a fixed folder under external storage, with a separator appended after
        // its trailing slash; it is not tied to the current course.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separatorChar + "cn.com.brirerel.mooc/download/"
                + File.separatorChar;
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String path = pathname.getAbsolutePath();
                // Only paths longer than 5 characters that end in ".jpg" are accepted, so a plain
                // ".jpg" path is excluded.
                return path.length() > 5 && path.endsWith(".jpg");
            }
        };
        // listFiles returns null when the directory is missing or unreadable, and the method then
        // returns an empty list; subfolders are not searched.
        File[] files = new File(path).listFiles(filter);
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    data.add("file://" + file.getAbsolutePath());
                }
            }
        }
        return data;
    }

    /*:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::*/
    @Override
    public Fragment getFragment(int position) {
        // A new fragment is built on each call and replaces the field for that page, so the click
        // listeners always read from the latest page. The lists are passed as they stand at that
        // moment.
        Logger.error("智学平台_课程详情页__", "call getFragment :: " + position);
        if (position == 0) {
            lessonFragment =
                    CatalogCourseFragment.newInstance(course, lessons, lessonClickListener);
            return lessonFragment;
        } else if (position == 1) {

            introFragment = PracticeExamFragment.newInstance(course, practiceList, chapters,
                    introClickListener);
            return introFragment;
        } else if (position == 2) {
            catalogFragment = ExerciseListFragment.newInstance(course, practiceList, chapters,
                    catalogClickListener);
            return catalogFragment;
        } else {
            // Positions beyond 2 get a MerchantPageFragment with argument 0.
            return MerchantPageFragment.newInstance(0);
        }
    }

    /**
     * The playlist covers all eligible lessons of the course, so the player can move between them.
     * The clicked url marks where it starts.
     */
    public void playMedia(Course course, Material material) {
        DownloadManager.getTaskFilePath(course.url, material.url);
        // 播放视频
        // 视频单独过滤一次
        if (!AppUtils.canAccessMaterial(course, material, 0xc7)) {
            return;
        }

        // The playlist is copied into a fresh list, which the player intent receives together with
        // the clicked url and currentLesson.
        ArrayList<PlayItem> data = new ArrayList<>();
        data.addAll(buildPlaylist(course));
        Intent intent = VideoPlayActivity.newIntent(this, data, material.url, currentLesson);
        AppUtils.startActivity(activity, intent);
    }

    /**
     * The material must pass canAccessMaterial with 0xc7. The epub path comes from course.url,
     * downloadUrl and the ".epub" suffix.
     */
    public void openEpub(Course course, Material material) {
        if (!AppUtils.canAccessMaterial(course, material, 0xc7)) {
            return;
        }
        String ezip = DownloadManager.getFilePath(course.url, material.downloadUrl, ".epub");
        // 有权限阅读，进入阅读界面
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above the permission is checked again on each open; below that,
            // canWriteSettings keeps its initial true.
            checkWriteSettings();
        }
        if (canWriteSettings) {
            try {
                File epubFile = new File(ezip);
                String title = material.name;
                // A missing epub file opens nothing and shows no toast; only an exception while
                // opening leads to the error toast.
                if (epubFile != null && epubFile.exists() && epubFile.isFile()) {
                    Container epubContainer = EPub3.openBook(epubFile.getAbsolutePath());
                    // The opened container is stored in ContainerHolder under its native pointer
                    // before the reader is started with it.
                    ContainerHolder.getInstance().put(epubContainer.getNativePtr(),
                            epubContainer);
                    Intent intent = WebViewActivity.newInstance(this, title,
                            epubContainer, material);
                    AppUtils.startActivity(activity, intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_ele_book_exception));
            }
        } else {
            // 对话框提示，用户进入权限开启页面，
            // 手动赋予app 修改系统设置权限
            requestWriteSettingsPermission();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeDownloadState(DownloadEvent e) {
    }

    /*:::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::::*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus registration and the ActivityStack push happen before the course check, so an
        // activity that has no course still registers; onDestroy undoes both.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_new_plus_detail);

        ActivityStack.getInstance().push(this);

        this.activity = this;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initCourseFromIntent();
        if (course == null) {
            return;
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        initToolbar();
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        courseIcon2 = (ImageView) findViewById(R.id.iv_course_icon);
        briefView = (TextView) findViewById(R.id.tv_course_jianjie);
        summaryView = (TextView) findViewById(R.id.tv_course_summuy);
        teacherView = (TextView) findViewById(R.id.tv_teacher);
        publishTimeView = (TextView) findViewById(R.id.tv_publish_time);
        scoreView = (TextView) findViewById(R.id.tv_course_score);
        tagsView = (TextView) findViewById(R.id.tv_course_tags);
        buyButton = (TextView) findViewById(R.id.btn_buy);

        collapsingToolbar.setTitle("返回");
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transparent));
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);

        pagerAdapter = new ChapterAdapter(getSupportFragmentManager(),
                tabTitles.length, Arrays.asList(tabTitles), this);
        pagerAdapter.setFragmentProvider(this);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setupWithViewPager(viewPager);

        // The refresh spinner is offset between -20 and 100 pixels, with scaling on, so it clears
        // the collapsing header.
        refreshLayout.setProgressViewOffset(true, -20, 100);
        // setupRefresh runs after the adapter is attached, because the first load it triggers ends
        // in pagerAdapter.notifyDataSetChanged.
        setupRefresh();

        // 只有在顶部时才允许下拉刷新
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is 0 when the app bar is fully expanded and negative once it starts
                // collapsing. Example: -40 disables pull-to-refresh, so it cannot compete with
                // scrolling.
                if (verticalOffset >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        if (!TextUtils.isEmpty(course.coursePicture)) {
            if (!TextUtils.isEmpty(course.coursePicture)) {
                ImageLoader.getInstance().displayImage(activity, courseIcon2, course.coursePicture);
            }
        }
        if (!TextUtils.isEmpty(course.courseName)) {
            briefView.setText(course.courseName);
        }
        if (!TextUtils.isEmpty(course.summary)) {
            summaryView.setText(course.summary);
        }
        if (!TextUtils.isEmpty(course.teacherName)) {
            teacherView.setText(course.teacherName);
        } else {
            teacherView.setText("");
        }
        // The start time string is parsed into milliseconds and then formatted for display.
        long publishTime = DateUtil.parseDateTime(course.startTime);
        String timeStamp = DateUtil.formatDate(publishTime);
        publishTimeView.setText(timeStamp);

        scoreView.setText(course.score);

        // 购买按钮
        String ifBuy = course.ifBuy;
        // An empty ifBuy is treated as "0". "1" hides the button with INVISIBLE, which keeps its
        // layout space; any other value shows a label and tag picked by getCourseStatus.
        if (TextUtils.isEmpty(ifBuy)) {
            ifBuy = "0";
        }
        if (ifBuy.equalsIgnoreCase("1")) {
            buyButton.setVisibility(View.INVISIBLE);
        } else {
            int status = DateUtil.getCourseStatus(course);
            if (status == 0) {
                buyButton.setVisibility(View.VISIBLE);
                buyButton.setTag("course_start_buy");

                // The label depends on isFree with 0xc7. Both labels carry the same tag and lead
                // to the same purchase flow.
                if (!AppUtils.isFree(course, 0xc7)) {
                    buyButton.setText(R.string.str_buy_now);
                } else {
                    buyButton.setText("参加该课程");
                }
            } else if (status < 0) {
                buyButton.setVisibility(View.VISIBLE);
                buyButton.setText("敬请期待");
                buyButton.setTag("course_start_come");
            } else if (status > 0) {
                buyButton.setVisibility(View.VISIBLE);
                buyButton.setText("已过期");
                buyButton.setTag("course_start_gone");
            }
        }
        buyButton.setOnClickListener(clickListener);
        downloadFab = (FloatingActionButton) findViewById(R.id.fab_download);
        downloadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 进入资料下载管理界面
                Intent intent = DownloadManagerActivity.newIntent(CourseDetailNewPlusActivity.this,
                        course, (ArrayList<Material>) lessons);
                if (AppUtils.canStartActivity(CourseDetailNewPlusActivity.this, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }

            }
        });

        // 标签栏文字颜色
        if (themeEnabled && themeLoaded) {
            tabLayout.setTabTextColors(getResources().getColor(R.color.colorBlack), blueColor);
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // On selection, the tab style is updated before the pager switches to the matching
                // page.
                AppUtils.updateTabStyle(activity, tabLayout);
                // 点击后的回调事件
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * super is not called, as in HjMainActivity: the pages get their click listeners from
     * newInstance, so saved pages would come back without them. The screen builds them again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 不保存实例状态
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRegistered checks on both sides keep registration balanced across onCreate and
        // onDestroy.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ActivityStack.getInstance().remove(this);
    }

    @Override
    protected void onPause() {
        // Analytics is paused before super.onPause and resumed after super.onResume, so its
        // session matches the time the screen is visible.
        AnalyticsAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsAgent.onResume(this);
    }

    public void startPurchaseFlow() {
        String price = course.score;
        int val = 0;
        try {
            if (!TextUtils.isEmpty(price)) {
                // The price is parsed as a float and truncated to int. Example: "10" gives the
                // paid flow, while "0.5" becomes 0 and takes the free flow, as do an empty or
                // unparsable price.
                val = (int) Float.parseFloat(price);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (val > 0) {
            handlePaidCourse();
        } else {
            handleFreeCourse();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0xc9) {
        } else if (requestCode == 0xca) {
            // Returning from the write-settings screen rechecks the permission; when it is still
            // denied, nothing is opened and no dialog is shown again.
            checkWriteSettings();
            if (canWriteSettings) {
                try {
                    // 进入阅读界面
                    String ezip = DownloadManager.getFilePath(course.url, currentLesson.downloadUrl, ".epub");
                    File epubFile = new File(ezip);
                    String title = currentLesson.name;
                    if (epubFile != null && epubFile.exists() && epubFile.isFile()) {
                        Container epubContainer = EPub3.openBook(epubFile.getAbsolutePath());
                        ContainerHolder.getInstance().put(epubContainer.getNativePtr(), epubContainer);
                        Intent intent = WebViewActivity.newInstance(this, title, epubContainer,
                                currentLesson);
                        AppUtils.startActivity(activity, intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_ele_book_exception));
                    Log.d("CourseDetailActivity", "e1:" + e);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUIThread(UpdateEvent e) {
        Logger.error(logTag, "练习下载完成后，强行刷新界面。");
        // Runs on the main thread when an UpdateEvent is posted and reloads every page's data from
        // the database.
        refreshUI(null, null, null);
    }

}
