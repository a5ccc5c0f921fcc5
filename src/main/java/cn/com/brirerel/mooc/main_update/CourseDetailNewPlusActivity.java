/*
 * Shows one course's detail screen: a header with course fields, a buy or join button, and three
 * pager tabs for materials, teacher and exercises, with pull-to-refresh. A refresh asks the server
 * for course detail. An unbought course takes the server lists into its fields as they come. A
 * bought course has its exams, materials and practices merged into the local database by
 * syncCourseData, and practice downloads are then started through CourseDownloadService. The
 * shared fields materialList, examineList and practiceList feed the fragments built in
 * getFragment, and the click listeners read items back from those fragments. Opening an EPUB may
 * first need the system write-settings grant, after which onActivityResult reopens the stored
 * selectedMaterial.
 */
package cn.com.brirerel.mooc.main_update;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.Toast;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.RequestCallback;
import cn.com.brirerel.mooc.bean.CourseBean;
import cn.com.brirerel.mooc.bean.CourseDetailData;
import cn.com.brirerel.mooc.bean.DownloadItem;
import cn.com.brirerel.mooc.bean.ExamineBean;
import cn.com.brirerel.mooc.bean.ListItem;
import cn.com.brirerel.mooc.bean.MaterialBean;
import cn.com.brirerel.mooc.bean.MaterialConstants;
import cn.com.brirerel.mooc.bean.PracticeBean;
import cn.com.brirerel.mooc.bean.TeacherBean;
import cn.com.brirerel.mooc.bean.UserBean;
import cn.com.brirerel.mooc.db.CourseDao;
import cn.com.brirerel.mooc.download.library.DownloadHelper;
import cn.com.brirerel.mooc.event.DownloadEvent;
import cn.com.brirerel.mooc.event.ExerciseUpdateEvent;
import cn.com.brirerel.mooc.exam.ExamActivity;
import cn.com.brirerel.mooc.exam.ExamineDetailActivity;
import cn.com.brirerel.mooc.imagebrowser.ImageBrowserActivity;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.adapter.CourseDetailPagerAdapter;
import cn.com.brirerel.mooc.main_update.fragment.EmptyFragment;
import cn.com.brirerel.mooc.main_update.fragment.ExerciseFragment;
import cn.com.brirerel.mooc.main_update.fragment.MaterialFragment;
import cn.com.brirerel.mooc.main_update.fragment.TeacherFragment;
import cn.com.brirerel.mooc.reader_deserted.WebViewActivity;
import cn.com.brirerel.mooc.reader_deserted.util.ContainerHolder;
import cn.com.brirerel.mooc.service.CourseDownloadService;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.CourseApi;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.video.VideoPlayActivity;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import com.c.a.b.c_2;
import com.c.a.b.d_2;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.EPub3;

/**
 * 课程详情界面
 */
public class CourseDetailNewPlusActivity extends ThemeActivity implements CourseDetailPagerAdapter.FragmentProvider {

    /**
     * Built in onCreate and handed to imageLoader with imageLoadListener only when the course icon
     * is loaded.
     */
    private c_2 imageOptions;
    /**
     * Comes from the launching intent in loadCourseFromIntent; course_ifBuy on this object is
     * later overwritten from the database, by syncCourseData and by the buy callbacks.
     */
    public CourseBean courseBean;

    private TextView summaryTextView;
    private TextView teacherTextView;
    private TextView buyButton;
    /**
     * Filled either straight from the server response (course not bought) or from CourseDao (after
     * initData), and passed to MaterialFragment, DownloadManagerActivity and buildDownloadItems;
     * practices are derived from it.
     */
    private List<MaterialBean> materialList;
    /**
     * Server exam list for an unbought course, otherwise read back from CourseDao; getFragment
     * passes it to ExerciseFragment together with practiceList.
     */
    private List<ExamineBean> examineList;
    /**
     * Rebuilt in place by loadPracticeList from the knowledge points of materialList, never
     * assigned from the server directly.
     */
    private List<PracticeBean> practiceList;

    private FloatingActionButton downloadFab;
    private Dialog permissionDialog;
    private Dialog promptDialog;

    public Context mContext;
    private ProgressDialog progressDialog;
    /**
     * Last successful server response; syncCourseData reads its eblists, mblists and pblists and
     * calls fetchCourseData again if it is still null.
     */
    private CourseDetailData detailData;
    CollapsingToolbarLayout collapsingToolbar; //标题栏使用的

    AppBarLayout appBarLayout;
    ViewPager viewPager;
    TabLayout tabLayout;

    private CourseDetailPagerAdapter pagerAdapter;

    int[] progressColors = new int[]{android.R.color.holo_red_dark, android.R.color.holo_blue_dark, android.R.color.holo_orange_dark};
    private d_2 imageLoader = d_2.a();
    private ImageLoadingListener imageLoadListener = new SimpleImageLoadingListener();

    private RelativeLayout toolbarLayout;

    private ImageView toolbarBackView;

    private ImageView courseIconView;
    private TextView introTextView;
    private TextView publishTimeTextView;
    private TextView scoreTextView;
    private TextView tagsTextView;

    private ImageView toolbarMoreView;
    private TextView toolbarTitleView;
    /**
     * 用户选中的资料
     */
    private MaterialBean selectedMaterial;
    /**
     * 用户选中的在线试卷
     */
    private ExamineBean selectedExamine;

    private static final String TAG = CourseDetailNewPlusActivity.class.getSimpleName();
    /**
     * Starts true and is rechecked only on API 23 and above, so on older platforms openEpub never
     * shows the permission dialog.
     */
    private boolean hasWriteSettingsPermission = true;
    /**
     * Its length (3) is the page count given to the pager adapter, so getFragment is asked for
     * positions 0 to 2 only.
     */
    private String[] tabTitles = new String[]{"目录", "详情", "练习"};

    /**
     * Each is replaced whenever getFragment builds a new page, so the click listeners read items
     * from the latest fragment for that position.
     */
    private Fragment teacherFragment = null;
    private Fragment exerciseFragment = null;
    private Fragment materialFragment = null;
    /**
     * Item types come from the ExerciseFragment list: 81 opens exam details, 84 starts a practice;
     * other types do nothing.
     */
    private OnItemClickListener exerciseClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (exerciseFragment != null && exerciseFragment instanceof ExerciseFragment) {
                List<ListItem> exerciseList = ((ExerciseFragment) exerciseFragment).getItems();
                ListItem itemSelected = exerciseList.get(position);
                if (itemSelected.type == 81) {
                    ExamineBean examine = (ExamineBean) itemSelected.object;
                    startExamineDetail(examine);
                } else if (itemSelected.type == 84) {
                    PracticeBean practice = (PracticeBean) itemSelected.object;
                    // The practice starts only when AppUtils.canAccess allows it for level 199,
                    // and only if the intent resolves to an activity.
                    if (AppUtils.canAccess(courseBean, practice, 199)) {
                        try {
                            Intent intent = ExamActivity.newIntent(mContext,
                                    0, courseBean, null, practice, 20);
                            if (AppUtils.canStartActivity(mContext, intent, false)) {
                                // Request code 201 is matched in onActivityResult but its branch
                                // is empty, so returning from a practice triggers no refresh here.
                                startActivityForResult(intent, 201);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };
    private OnItemClickListener teacherClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (teacherFragment != null && teacherFragment instanceof TeacherFragment) {
                List<ListItem> teacherList = ((TeacherFragment) teacherFragment).getItems();
                ListItem itemSelected = teacherList.get(position);
                // Type 61 is a teacher row; selecting it only logs the teacher and opens no
                // screen.
                if (itemSelected.type == 61) {
                    TeacherBean teacher = (TeacherBean) itemSelected.object;

                    Logger.info("交通云教育_课程详情页__", "导师详情页面跳转 ::; " + teacher.toString());

                }
            }
        }
    };
    @Deprecated
    private OnItemClickListener examineClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Indexes examineList by the adapter position directly, so the position must match
            // that list's order, unlike the other listeners, which read fragment items.
            selectedExamine = examineList.get(position);
            startExamineDetail(selectedExamine);
        }
    };

    private OnItemClickListener materialClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (materialFragment != null && materialFragment instanceof MaterialFragment) {
                List<ListItem> mList = ((MaterialFragment) materialFragment).getItems();
                ListItem listItem = mList.get(position);
                // Type 71 is a material row; other row types in the material list are ignored.
                if (listItem.type == 71) {
                    MaterialBean materialBean = (MaterialBean) listItem.object;
                    // Checks run in order: no course, then a media item without materialUrl, then
                    // a non-media item without materialDownloadUrl, each showing its own toast;
                    // only an item passing all three is opened.
                    if (courseBean == null) {
                        ToastUtil.getInstance().showText(getApplicationContext(), getString(R.string.str_course_exception));
                    } else if (materialBean != null && TextUtils.isEmpty(materialBean.materialUrl)
                            && materialBean.materialType == MaterialConstants.MaterialType.MEDIA) {
                        ToastUtil.getInstance().showText(getApplicationContext(), getString(R.string.str_video_material_exception));
                    } else if (materialBean != null && TextUtils.isEmpty(materialBean.materialDownloadUrl)
                            && materialBean.materialType != MaterialConstants.MaterialType.MEDIA) {
                        ToastUtil.getInstance().showText(getApplicationContext(), getString(R.string.str_ele_book_exception));
                    } else {
                        if (materialBean.materialType == MaterialConstants.MaterialType.EPUB) {
                            // 授权返回后在 onActivityResult 中重新打开
                            selectedMaterial = materialBean;
                            openEpub(courseBean, materialBean);
                        } else if (materialBean.materialType == MaterialConstants.MaterialType.MEDIA) {
                            playVideo(courseBean, materialBean);
                        } else if (materialBean.materialType == MaterialConstants.MaterialType.PPT) {
                            DownloadHelper.getLocalPath(CourseDetailNewPlusActivity.this, courseBean.courseUrl, materialBean.materialUrl);
                            // The images shown come from listLocalImages, which scans one shared
                            // download directory; an empty result shows the no-material toast.
                            ArrayList<String> imagePathList = listLocalImages();
                            if (imagePathList != null && imagePathList.size() > 0) {
                                Intent intent = ImageBrowserActivity.newIntent(CourseDetailNewPlusActivity.this, imagePathList, materialBean);
                                startActivity(intent);
                            } else {
                                ToastUtil.getInstance().showText(getApplicationContext(), getString(R.string.str_no_material));
                            }
                        } else {
                            // Any other type is resolved to its local download path from the
                            // course URL and material URL and handed to AppUtils.openFile.
                            String localPath = DownloadHelper.getLocalPath(CourseDetailNewPlusActivity.this, courseBean.courseUrl, materialBean.materialUrl);
                            AppUtils.openFile(CourseDetailNewPlusActivity.this, localPath);
                        }
                    }
                }
            }
        }
    };
    /**
     * Builds the video playlist for VideoPlayActivity from materialList, taking only MEDIA items
     * with a non-empty materialUrl. A bought course (course_ifBuy "1") includes every such item;
     * otherwise each item must also pass AppUtils.canAccess at level 199. For example, with three
     * media materials of which one is not accessible, a bought course yields three items and an
     * unbought one yields two.
     */
    private ArrayList<DownloadItem> buildDownloadItems(CourseBean courseBean) {
        ArrayList<DownloadItem> list = null;
        if (courseBean.course_ifBuy.equalsIgnoreCase("1")) {
            list = new ArrayList<DownloadItem>();
            DownloadItem vb;
            for (MaterialBean materialBean : materialList) {
                if (materialBean.materialType == MaterialConstants.MaterialType.MEDIA
                        && !TextUtils.isEmpty(materialBean.materialUrl)) {
                    vb = new DownloadItem(materialBean.materialUrl, materialBean.materialDownloadUrl,
                            this.courseBean.courseName, materialBean.materialName, courseBean.courseUrl);
                    vb.setCourseId(materialBean.courseID);
                    vb.setMaterialId(materialBean.materialID);
                    vb.material_size = materialBean.material_size;
                    vb.duration = materialBean.material_totalTime;
                    // The saved playback position is read per material ID from CourseDao, so
                    // playback can start from where it was stored.
                    vb.position = CourseDao.getPlayPosition(HJApplication.getAppContext(), null, materialBean.materialID);
                    Logger.info(TAG, "vb.duration : " + vb.duration);
                    vb.screenshot=materialBean.screenshot;
                    list.add(vb);
                }
            }
        } else {
            // Unbought branch: same item building as above, plus the per-material access check.
            list = new ArrayList<DownloadItem>();
            DownloadItem vb;
            for (MaterialBean materialBean : materialList) {
                if (AppUtils.canAccess(courseBean, materialBean, 199)
                        && materialBean.materialType == MaterialConstants.MaterialType.MEDIA
                        && !TextUtils.isEmpty(materialBean.materialUrl)) {
                    vb = new DownloadItem(materialBean.materialUrl, materialBean.materialDownloadUrl,
                            this.courseBean.courseName, materialBean.materialName, courseBean.courseUrl);
                    vb.setCourseId(materialBean.courseID);
                    vb.setMaterialId(materialBean.materialID);
                    vb.material_size = materialBean.material_size;
                    vb.duration = materialBean.material_totalTime;
                    vb.position = CourseDao.getPlayPosition(HJApplication.getAppContext(), null, materialBean.materialID);
                    vb.screenshot=materialBean.screenshot;
                    list.add(vb);
                }
            }
        }
        return list;
    }

    /**
     * 启动后台下载任务
     *
     * @param ctx         上下文
     * @param vbName      参考的下载任务Bean对象名
     * @param bean        参考的下载任务Bean对象
     * @param course      课程Bean对象
     * @param isEndUpdate 是否是最后一个节点更新
     */
    public static void startDownloadService(Context ctx, String vbName, PracticeBean bean, CourseBean course, boolean isEndUpdate) {
        // The service tells requests apart by the "type" extra; "islast" carries isEndUpdate so
        // the service knows whether this is the final practice of the batch.
        Intent intent = new Intent(ctx, CourseDownloadService.class);
        intent.putExtra("type", "practive_bean");
        intent.putExtra("practive_bean", bean);
        intent.putExtra("course_bean", course);
        intent.putExtra("islast", isEndUpdate);
        ctx.startService(intent);
    }

    /**
     * Silently does nothing when courseBean is null, access is denied at level 199, or no activity
     * resolves the intent.
     */
    private void startExamineDetail(ExamineBean examine) {
        if (courseBean != null && AppUtils.canAccess(courseBean, examine, 199)) {
            Intent intent = ExamineDetailActivity.newIntent(mContext, courseBean, examine);
            if (AppUtils.canStartActivity(mContext, intent, false)) {
                startActivity(intent);
            }
        }
    }

    /**
     * Single entry point for refreshing the tabs; every data path here (server success, failures,
     * sync end and the exercise event) goes through it.
     */
    private void updateUI(List<MaterialBean> materialLists, List<ExamineBean> examineLists, List<PracticeBean> practiceBean) {

        Logger.info(TAG, "call updateUI");

        initData(materialLists, examineLists, practiceBean);
    }

    /**
     * Every caller in this class passes either three nulls, which reloads exams, materials and
     * practices from the local database, or the three lists already held in the fields, which
     * leaves them as they are. The pager adapter is notified in both cases so the pages are
     * rebuilt through getFragment.
     */
    private void initData(List<MaterialBean> materialLists, List<ExamineBean> examineLists, List<PracticeBean> practiceBean) {

        Logger.info(TAG, "call initData");

        if (materialLists == null) {
            this.examineList = CourseDao.getExamineList(this.getApplicationContext(), this.courseBean.courseID);
        }

        if (examineLists == null) {
            this.materialList = CourseDao.getMaterialList(this.getApplicationContext(), this.courseBean.courseID);
        }

        if (practiceBean == null) {
            // Runs after the material reload above because practices are derived from the
            // knowledge points of materialList.
            loadPracticeList();
        }
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Collects the practice linked to each knowledge point of every material. knowledgePointID is
     * split on ";", so "k1;;k2" gives "k1", "" and "k2"; the empty one is skipped and up to two
     * practices are added. No duplicate check is made, so a practice reached from two materials
     * appears twice. The list is cleared in place rather than replaced, so any holder of this list
     * object sees the new contents.
     */
    private void loadPracticeList() {
        if (this.practiceList == null) {
            this.practiceList = new ArrayList<>();
        } else {
            this.practiceList.clear();
        }
        for (MaterialBean materialBean : this.materialList) {
            String kps = materialBean.knowledgePointID;
            String[] kpArray = kps.split(";");
            if (null != kpArray && kpArray.length > 0) {
                for (int i = 0; i < kpArray.length; i++) {
                    String kpId = kpArray[i];
                    if (!TextUtils.isEmpty(kpId)) {
                        PracticeBean mPracticeBean = CourseDao.getPracticeByKnowledgePoint(this, kpId);
                        if (mPracticeBean != null) {
                            this.practiceList.add(mPracticeBean);
                        }
                    }
                }
            }
        }
    }

    private SwipeRefreshLayout refreshLayout;

    /**
     * Sets up pull-to-refresh and triggers one refresh at start, which is how the screen loads its
     * data the first time.
     */
    private void setupRefresh() {
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_light
        );
        refreshLayout.setDistanceToTriggerSync(100);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        // Posted so the spinner and first fetch start only after the layout is attached; setting
        // the refreshing state earlier may not show.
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

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // The swipe spinner is stopped at once; a blocking ProgressDialog shows progress for
            // the fetch instead.
            refreshLayout.setRefreshing(false);
            fetchCourseData();
        }
    };

    /**
     * Does nothing without a course or course ID. Otherwise it shows a progress dialog and
     * requests the detail; every callback dismisses the dialog through progressHandler with
     * message 100.
     */
    private void fetchCourseData() {
        if (courseBean != null) {
            final String courseId = courseBean.courseID;
            if (!TextUtils.isEmpty(courseId)) {

                progressDialog = ProgressDialog.show(this, "加载数据", "正在加载…");

                CourseApi.getCourseDetail(getApplicationContext(), this.courseBean, new RequestCallback() {
                    @Override
                    public void onFail(int errCode) {
                        progressHandler.sendEmptyMessage(100);

                        // On failure the tabs fall back to whatever is stored locally.
                        updateUI(null, null, null);
                        Logger.debug("CourseDetailActivity", "失败");

                        // Error code 2 means an expired session; 3 means the course no longer
                        // exists on the server, so its local materials, exams, record and
                        // downloaded files are removed and the user is sent back to the main
                        // screen. Other codes only reload local data.
                        if (2 == errCode) {
                            AppUtils.handleSessionExpired(CourseDetailNewPlusActivity.this);
                        } else if (3 == errCode) {
                            ToastUtil.getInstance().showText(getApplicationContext(), getString(R.string.str_course_not_exist_warning));
                            CourseDao.deleteMaterials(getApplicationContext(), courseId);

                            CourseDao.deleteExamines(getApplicationContext(), courseId);

                            CourseDao.deleteCourse(getApplicationContext(), courseId);

                            //删除课程相应的下载文件
                            DownloadHelper.deleteCourseFiles(courseBean);
                            //返回主界面
                            Intent intent = HjMainActivity.newIntent(CourseDetailNewPlusActivity.this);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        progressHandler.sendEmptyMessage(100);

                        updateUI(null, null, null);
                        Logger.debug("CourseDetailActivity", "e:" + e);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // Purchase state decides the path: unbought (empty counts as "0") uses the
                        // server lists directly without storing them; bought stores and merges
                        // them through syncCourseData.
                        detailData = (CourseDetailData) result;
                        String courseIfBuy = courseBean.course_ifBuy;
                        courseIfBuy = TextUtils.isEmpty(courseIfBuy) ? "0" : courseIfBuy;
                        if (courseIfBuy.equalsIgnoreCase("0")) {
                            examineList = detailData.eblists;
                            materialList = detailData.mblists;

                            loadPracticeList();
                            // The same field lists are passed back in, so initData only notifies
                            // the adapter and reads nothing from the database.
                            updateUI(materialList, examineList, practiceList);

                            progressHandler.sendEmptyMessage(100);
                        } else {
                            syncCourseData();
                            progressHandler.sendEmptyMessage(100);
                        }
                    }
                });

            }
        }
    }

    /**
     * Dismissal goes through this handler, which is bound to the looper of the thread that
     * constructs the activity; message 100 is the only one handled and is ignored if the dialog is
     * already gone.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 100 && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Merges the server lists in detailData into the local database for exams, materials and
     * practices, then refreshes the tabs and starts practice downloads. For each kind, local
     * records whose ID is not in the server list are deleted, server records not yet stored are
     * saved with a "____download" flag, and records present in both get either a "____update" flag
     * (checksum changed) or their old flag carried over.
     */
    private void syncCourseData() {
        // The course is marked bought and saved first, so if detailData is null the
        // fetchCourseData below ends in the bought branch and comes back here.
        this.courseBean.course_ifBuy = "1";//将购买状态更改为已购买再保存
        CourseBean serverCourse = this.courseBean;
        CourseDao.saveCourse(mContext, this.courseBean);
        if (detailData == null) {
            fetchCourseData();
            return;
        }

        //更新在线考试
        List<ExamineBean> splEbList = detailData.eblists;
        List<ExamineBean> dbEbList = CourseDao.getExamineList(mContext, serverCourse.courseID);
        // A local exam is deleted only when the loop over the server list reaches the last element
        // without an ID match; any match breaks out first. For example, local IDs A and B against
        // server IDs B and C: A matches nothing and is deleted at C, B matches and is kept.
        if (dbEbList != null && dbEbList.size() > 0) {
            for (ExamineBean dbBean : dbEbList) {
                if (splEbList != null && splEbList.size() > 0) {
                    for (ExamineBean serBean : splEbList) {
                        if (!serBean.examineID.equalsIgnoreCase(dbBean.examineID)) {
                            if (splEbList.get(splEbList.size() - 1) == serBean) {
                                CourseDao.deleteExamine(mContext, dbBean.courseID, dbBean.examineID);
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    // An empty or null server list deletes all exams of the course at once, so the
                    // outer loop stops after the first local record.
                    CourseDao.deleteExamines(mContext, dbBean.courseID);
                    break;
                }
            }
        }
        CourseDao.saveExamineList(mContext, detailData.eblists);

        //更新资料
        List<MaterialBean> splMbList = detailData.mblists;
        Logger.debug("CourseDetailActivity", "这是服务器拿到的资料数据 : " + splMbList.toString());
        List<MaterialBean> dbMbList = CourseDao.getMaterialList(mContext, serverCourse.courseID);
        Logger.debug("CourseDetailActivity", "这是从本地拿到的资料数据 : " + dbMbList);
        // No local materials yet: every server material is stored with a download flag.
        if (dbMbList == null || (dbMbList != null && dbMbList.size() <= 0)) {
            List<MaterialBean> tmpMbList = new ArrayList<>();
            for (MaterialBean dbBean : splMbList) {
                dbBean.courseID = serverCourse.courseID;
                // The flag joins the action, checksum, version and download URL with "###";
                // checksum "ab", version "2" and URL "u" give "____download###ab###2###u", and
                // startPracticeDownloads reads the first part.
                dbBean.materialUpdateFlag = "____download###" + dbBean.materialMD5CheckCode + "###" + dbBean.materialVersion + "###" + dbBean.materialDownloadUrl;
                tmpMbList.add(dbBean);
            }
            CourseDao.saveMaterialList(mContext, tmpMbList);
        }

        if (dbMbList != null && dbMbList.size() > 0) {
            // Same delete rule as for exams: a local material whose ID is missing from the server
            // list is removed.
            for (MaterialBean dbBean : dbMbList) {
                if (splMbList != null && splMbList.size() > 0) {
                    for (MaterialBean serBean : splMbList) {
                        if (!serBean.materialID.equalsIgnoreCase(dbBean.materialID)) {
                            if (splMbList.get(splMbList.size() - 1) == serBean) {
                                CourseDao.deleteMaterial(mContext, dbBean.materialID, dbBean.courseID);
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    CourseDao.deleteMaterials(mContext, dbBean.courseID);
                    break;
                }
            }

            // Inverse check: a server material is saved as new only when the scan reaches the last
            // local record without finding its ID.
            for (MaterialBean serBean : splMbList) {
                for (int i = 0; i < dbMbList.size(); i++) {
                    MaterialBean dbBean = dbMbList.get(i);
                    if (!serBean.materialID.equalsIgnoreCase(dbBean.materialID)) {
                        if (i == dbMbList.size() - 1) {
                            serBean.courseID = serverCourse.courseID;
                            serBean.materialUpdateFlag = "____download###" + serBean.materialMD5CheckCode + "###" + serBean.materialVersion + "###" + serBean.materialDownloadUrl;
                            CourseDao.saveMaterial(mContext, serBean);
                        }
                    } else {
                        break;
                    }
                }
            }

            // For materials known on both sides the checksum decides the flag, and all matched
            // ones are saved in one batch below.
            List<MaterialBean> mbList = new ArrayList<>();
            for (MaterialBean dbBean : dbMbList) {
                for (MaterialBean serBean : splMbList) {
                    if (serBean.materialID.equalsIgnoreCase(dbBean.materialID)) {
                        if (AppUtils.needsUpdate(serBean.materialMD5CheckCode, dbBean.materialMD5CheckCode)) {
                            serBean.courseID = serverCourse.courseID;
                            // The flag holds the new server checksum, version and URL while the
                            // bean keeps the local ones, so the stored record describes the file
                            // already on disk until an update is done.
                            serBean.materialUpdateFlag = "____update###" + serBean.materialMD5CheckCode + "###" + serBean.materialVersion + "###" + serBean.materialDownloadUrl;
                            serBean.materialMD5CheckCode = dbBean.materialMD5CheckCode;
                            serBean.materialDownloadUrl = dbBean.materialDownloadUrl;
                            serBean.materialVersion = dbBean.materialVersion;
                            mbList.add(serBean);
                        } else {
                            serBean.courseID = serverCourse.courseID;
                            // No checksum change: the local flag is kept, so a pending download or
                            // update recorded earlier is not lost.
                            serBean.materialUpdateFlag = dbBean.materialUpdateFlag;
                            mbList.add(serBean);
                        }
                    }
                }
            }
            CourseDao.saveMaterialList(mContext, mbList);
        }

        //更新练习
        List<PracticeBean> splPbList = detailData.pblists;
        Log.d("CourseDetailActivity", "pblists:这是服务器的" + splPbList);
        List<PracticeBean> dbPbList = CourseDao.getPracticeList(mContext, serverCourse.courseID);
        Log.d("CourseDetailActivity", "splPbList:这是本地的" + dbPbList);
        // No local practices yet: each server practice is saved one by one with a download flag
        // built from its practiceUrl.
        if (dbPbList == null || (dbPbList != null && dbPbList.size() <= 0)) {
            for (PracticeBean dbBean : splPbList) {
                dbBean.courseID = serverCourse.courseID;
                dbBean.practiceUpdateFlag = "____download###" + dbBean.practiceMD5CheckCode + "###" + dbBean.practiceVersion + "###" + dbBean.practiceUrl;
                CourseDao.savePractice(mContext, dbBean);
            }
        }

        if (dbPbList != null && dbPbList.size() > 0) {
            // Same delete rule as for exams and materials, using practice IDs.
            for (PracticeBean dbBean : dbPbList) {
                if (splPbList != null && splPbList.size() > 0) {
                    for (PracticeBean serBean : splPbList) {
                        if (!serBean.practiceID.equalsIgnoreCase(dbBean.practiceID)) {
                            if (splPbList.get(splPbList.size() - 1) == serBean) {
                                CourseDao.deletePractice(mContext, dbBean.courseID, dbBean.practiceID);
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    CourseDao.deletePractices(mContext, dbBean.courseID);
                    break;
                }
            }
        }

        // Server practices whose ID matches no local one by the end of the local list are saved
        // with a download flag.
        for (PracticeBean serBean : splPbList) {
            for (PracticeBean dbBean : dbPbList) {
                if (!serBean.practiceID.equalsIgnoreCase(dbBean.practiceID)) {
                    if (dbPbList.get(dbPbList.size() - 1) == dbBean) {
                        serBean.courseID = serverCourse.courseID;
                        serBean.practiceUpdateFlag = "____download###" + serBean.practiceMD5CheckCode + "###" + serBean.practiceVersion + "###" + serBean.practiceUrl;
                        CourseDao.savePractice(mContext, serBean);
                    }
                } else {
                    break;
                }
            }
        }

        // Matched practices get an update flag when AppUtils.needsUpdate reports a checksum
        // change, keeping the local checksum, URL and version in the bean; otherwise the local
        // flag is kept.
        List<PracticeBean> tmpPbList = new ArrayList<>();
        for (PracticeBean dbBean : dbPbList) {
            for (PracticeBean serBean : splPbList) {
                if (serBean.practiceID.equalsIgnoreCase(dbBean.practiceID)) {
                    if (AppUtils.needsUpdate(serBean.practiceMD5CheckCode, dbBean.practiceMD5CheckCode)) {
                        serBean.courseID = serverCourse.courseID;
                        serBean.practiceUpdateFlag = "____update###" + serBean.practiceMD5CheckCode + "###" + serBean.practiceVersion + "###" + serBean.practiceUrl;
                        serBean.practiceMD5CheckCode = dbBean.practiceMD5CheckCode;
                        serBean.practiceUrl = dbBean.practiceUrl;
                        serBean.practiceVersion = dbBean.practiceVersion;
                        tmpPbList.add(serBean);
                    } else {
                        serBean.courseID = serverCourse.courseID;
                        serBean.practiceUpdateFlag = dbBean.practiceUpdateFlag;
                        tmpPbList.add(serBean);
                    }
                }
            }
        }
        CourseDao.savePracticeList(mContext, tmpPbList);

        // Tabs are reloaded from the database after all writes, and only then are downloads
        // started from the stored flags.
        updateUI(null, null, null);
        startPracticeDownloads();
    }

    private void startPracticeDownloads() {
        List<MaterialBean> mbList = CourseDao.getMaterialList(getApplicationContext(), courseBean.courseID);
        List<PracticeBean> pbList = CourseDao.getPracticeList(getApplicationContext(), courseBean.courseID);
        for (MaterialBean mBean : mbList) {
            if (!TextUtils.isEmpty(mBean.materialUpdateFlag)) {
                String updateFlag = mBean.materialUpdateFlag.split("###")[0];
                if (TextUtils.isEmpty(updateFlag) || updateFlag.equalsIgnoreCase("____none")) {

                } else {

                }
            }
        }
        // A practice is sent to CourseDownloadService when the first "###" part of its flag is
        // non-empty and not "____none", for example "____download" or "____update".
        for (PracticeBean pBean : pbList) {
            if (!TextUtils.isEmpty(pBean.practiceUpdateFlag)) {
                String updateFlag = pBean.practiceUpdateFlag.split("###")[0];
                if (!TextUtils.isEmpty(updateFlag) && !updateFlag.equalsIgnoreCase("____none")) {
                    // Compared by identity with the final list element, so true is passed only
                    // when that final practice itself needs a download.
                    boolean isEndUpdate = pBean == pbList.get(pbList.size() - 1);
                    startDownloadService(this, "practive_bean", pBean, courseBean, isEndUpdate);
                }
            }
        }
    }


    /**
     * Binds the custom toolbar: background in the theme blue, back and title views sharing
     * clickListener, and the course name as the title, or the generic detail title when there is
     * no course.
     */
    private void initToolbar() {

        toolbarLayout = (RelativeLayout) findViewById(R.id.layout_coursedetail_toolbar);
        setViewBackgroundColor(toolbarLayout, blueColor);

        this.toolbarBackView = (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_back);
        this.toolbarMoreView = (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_more);
        this.toolbarMoreView.setVisibility(View.GONE);
        this.toolbarTitleView = (TextView) toolbarLayout.findViewById(R.id.tv_toolbar_title);

        this.toolbarBackView.setOnClickListener(clickListener);
        this.toolbarMoreView.setOnClickListener(clickListener);
        this.toolbarTitleView.setOnClickListener(clickListener);

        this.toolbarBackView.setImageResource(R.drawable.ic_return);
        String toolbarTitle = getResources().getString(R.string.str_course_detail);
        if (courseBean != null) {
            toolbarTitle = courseBean.courseName;
        }
        this.toolbarTitleView.setText(toolbarTitle);
    }

    /**
     * Only the back button and the buy button in its "course_start_buy" state have an effect; the
     * other tags set in onCreate fall through without action.
     */
    private class ActionClickListener implements android.view.View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                case R.id.tv_study_continue:
                    ToastUtil.getInstance().showResource(getApplicationContext(), R.string.str_course_all_recent_ui);
                    break;
                case R.id.btn_buy:
                    // The tag is set in onCreate only for an unbought course, when the button is
                    // also made visible.
                    String tag = (String) v.getTag();
                    if (tag.equalsIgnoreCase("course_start_buy")) {
                        checkBuyOrScore();
                    } else if (tag.equalsIgnoreCase("course_start_come")) {

                    } else if (tag.equalsIgnoreCase("course_start_gone")) {

                    }
                    break;
            }
        }
    }

    private ActionClickListener clickListener = new ActionClickListener();

    /**
     * Reads the course passed under "MOOC_BUNDLE_BEAN" and closes the screen if there is none. A
     * non-empty purchase state stored in the database overrides the one in the intent, so a course
     * bought earlier shows as bought.
     */
    private void loadCourseFromIntent() {
        this.courseBean = (CourseBean) getIntent().getExtras().getSerializable("MOOC_BUNDLE_BEAN");
        if (this.courseBean == null) {
            finish();
            return;
        }
        CourseBean oldCourse = CourseDao.getCourse(mContext, courseBean.courseID);
        if (oldCourse != null && !TextUtils.isEmpty(oldCourse.course_ifBuy)) {
            this.courseBean.course_ifBuy = oldCourse.course_ifBuy;
        }
    }

    /**
     * Asks the user to grant write-settings access; confirming opens the system screen for this
     * package with request code 202, which onActivityResult handles.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showPermissionDialog() {
        this.permissionDialog = DialogUtils.showAlertText(this,
                getString(R.string.str_permission_error), 0,
                getString(R.string.str_permission_error_info),
                getString(R.string.str_confirm),
                getString(R.string.str_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, 202);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        permissionDialog.dismiss();
                    }
                }, true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkWriteSettings() {
        // Settings.System.canWrite exists only from API 23, so callers check the SDK level first.
        this.hasWriteSettingsPermission = Settings.System.canWrite(this);
    }

    /**
     * Free-join flow: refreshes user info, then shows a join prompt, and on confirmation calls
     * buyCourse. Success runs syncCourseData; error code 4 only marks the course bought locally;
     * codes 2 and 3 and exceptions do nothing.
     */
    private void showFreeJoinPrompt() {
        CourseApi.getUserInfo(new RequestCallback() {
            @Override
            public void onFail(int errCode) {
                if (3 == errCode) {
                    AppUtils.handleSessionExpired(CourseDetailNewPlusActivity.this);
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onSuccess(Object result) {
                UserBean userBean = (UserBean) CacheManager.getInstance(mContext).getAsObject("account");
                String courseScore = courseBean.course_score;
                int warnMsg = DateUtil.getCourseStatus(courseBean);
                // Equivalent to warnMsg == 0, the same course status for which onCreate shows the
                // buy button.
                if (warnMsg >= 0 && warnMsg <= 0) {
                    String prompt = getString(R.string.str_free_join_prompt);
                    promptDialog = DialogUtils.showAlertText((Activity) mContext,
                            getString(R.string.str_course), 0,
                            prompt,
                            getString(R.string.str_sure),
                            getString(R.string.str_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    promptDialog.dismiss();
                                    CourseApi.buyCourse(mContext, courseBean, new RequestCallback() {
                                        @Override
                                        public void onFail(int errCode) {
                                            if (2 == errCode) {

                                            } else if (3 == errCode) {

                                            } else if (4 == errCode) {
                                                // Code 4 marks the course bought only if it is not
                                                // yet, and saves it without syncing its content.
                                                if (TextUtils.isEmpty(courseBean.course_ifBuy) || courseBean.course_ifBuy.equalsIgnoreCase("0")) {
                                                    courseBean.course_ifBuy = "1";
                                                    CourseDao.saveCourse(mContext, courseBean);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {

                                        }

                                        @Override
                                        public void onSuccess(Object object) {
                                            syncCourseData();
                                        }
                                    });
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    promptDialog.dismiss();
                                }
                            }, true);
                }
            }
        });
    }

    /**
     * Paid flow: same steps as showFreeJoinPrompt, but the prompt text is formatted with the
     * cached user's score and the course score.
     */
    private void showBuyPrompt() {
        CourseApi.getUserInfo(new RequestCallback() {
            @Override
            public void onFail(int errCode) {
                if (3 == errCode) {
                    AppUtils.handleSessionExpired(CourseDetailNewPlusActivity.this);
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onSuccess(Object result) {
                UserBean userBean = (UserBean) CacheManager.getInstance(mContext).getAsObject("account");
                String courseScore = courseBean.course_score;
                int warnMsg = DateUtil.getCourseStatus(courseBean);
                if (warnMsg >= 0 && warnMsg <= 0) {
                    // Reads the account cached under "account", so a missing cache entry would
                    // leave userBean null here.
                    String prompt = String.format(getResources().getString(R.string.str_buy_prompt), userBean.user_score, courseScore);
                    promptDialog = DialogUtils.showAlertText((Activity) mContext,
                            getString(R.string.str_buy), 0,
                            prompt,
                            getString(R.string.str_buy),
                            getString(R.string.str_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    promptDialog.dismiss();
                                    CourseApi.buyCourse(mContext, courseBean, new RequestCallback() {
                                        @Override
                                        public void onFail(int errCode) {
                                            if (2 == errCode) {

                                            } else if (3 == errCode) {

                                            } else if (4 == errCode) {
                                                if (TextUtils.isEmpty(courseBean.course_ifBuy) || courseBean.course_ifBuy.equalsIgnoreCase("0")) {
                                                    courseBean.course_ifBuy = "1";
                                                    CourseDao.saveCourse(mContext, courseBean);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onError(Exception e) {

                                        }

                                        @Override
                                        public void onSuccess(Object object) {
                                            syncCourseData();
                                        }
                                    });
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    promptDialog.dismiss();
                                }
                            }, true);
                }
            }
        });
    }

    private ArrayList<String> listLocalImages() {
        ArrayList<String> imageList = new ArrayList<String>();

        String loadPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separatorChar + "cn.com.brirerel.mooc/download/" + File.separatorChar;

        File mfile = new File(loadPath);
        File[] files = mfile.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                String absolutePath = pathname.getAbsolutePath();
                // Match is case-sensitive, so ".JPG" files are not listed; the length check
                // excludes a bare ".jpg" name of five characters or fewer.
                return absolutePath.length() > 5 && absolutePath.endsWith(".jpg");
            }
        });
        if (null != files && files.length > 0) {
            File imgFile = null;
            for (int i = 0; i < files.length; i++) {
                imgFile = files[i];
                if (imgFile.isFile()) {
                    imageList.add("file://" + imgFile.getAbsolutePath());
                }
            }
        }
        return imageList;
    }

    /**
     * Builds a fresh fragment for each page: 0 materials, 1 teacher, 2 exercises, anything else an
     * empty page. The field references are updated so the click listeners read the items of the
     * newest fragments.
     */
    @Override
    public Fragment getFragment(int pos) {

        Logger.info("交通云教育_课程详情页__", "call getFragment :: " + pos);

        Fragment target = null;

        if (pos == 0) {
            materialFragment = MaterialFragment.newInstance(courseBean, this.materialList, materialClickListener);
            target = materialFragment;
        } else if (pos == 1) {
            // The teacher tab always receives the TeacherBean built from these literals, not data
            // from the course.
            TeacherBean teacherTest = new TeacherBean(
                    "张三",
                    "中国国际工程咨询公司研究中心主任",
                    "被建设部授予“全国工程建设标准定额工作先进个人”称号"
            );
            teacherFragment = TeacherFragment.newInstance(courseBean, teacherTest, teacherClickListener);
            target = teacherFragment;
        } else if (pos == 2) {
            exerciseFragment = ExerciseFragment.newInstance(this.courseBean, this.practiceList, this.examineList, this.exerciseClickListener);
            target = exerciseFragment;
        } else {
            target = EmptyFragment.newInstance(0);
        }

        return target;
    }

    /**
     * Opens the player only when the material is accessible at level 199, passing the whole
     * playlist from buildDownloadItems and the clicked materialUrl as the item to play.
     */
    public void playVideo(CourseBean courseBean, MaterialBean materialBean) {
        DownloadHelper.getLocalPath(CourseDetailNewPlusActivity.this, courseBean.courseUrl, materialBean.materialUrl);

        if (AppUtils.canAccess(courseBean, materialBean, 199)) {
            ArrayList<DownloadItem> videoBeans = new ArrayList<>();
            videoBeans.addAll(buildDownloadItems(courseBean));
            startActivity(VideoPlayActivity.newIntent(this, videoBeans,
                    materialBean.materialUrl, materialBean));
        }
    }

    /**
     * Opens a downloaded EPUB in WebViewActivity. The local path is derived from the course URL
     * and materialDownloadUrl with an ".epub" suffix. Without write-settings access it shows the
     * permission dialog instead, and the reopen happens in onActivityResult.
     */
    public void openEpub(CourseBean courseBean, final MaterialBean materialBean) {
        String epubMediaUrl = materialBean.materialDownloadUrl;
        if (AppUtils.canAccess(courseBean, materialBean, 199)) {

            String epubMediaPath = DownloadHelper.getLocalPath(this.getApplicationContext(), courseBean.courseUrl, epubMediaUrl, ".epub");

            // Checking the write settings permission
            if (Build.VERSION.SDK_INT >= 23) {
                checkWriteSettings();
            }
            if (hasWriteSettingsPermission) {
                try {
                    File epubFile = new File(epubMediaPath);
                    String epubName = materialBean.materialName;

                    // A missing file opens nothing and shows no message; only an exception while
                    // opening shows the e-book error toast.
                    if (epubFile != null && epubFile.exists() && epubFile.isFile()) {
                        Container container = EPub3.openBook(epubFile.getAbsolutePath());
                        // The opened container is registered in ContainerHolder under its native
                        // pointer before the reader starts.
                        ContainerHolder.getInstance().put(container.getNativePtr(), container);
                        startActivity(WebViewActivity.newInstance(this, epubName, container, materialBean));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showText(getApplicationContext(), getString(R.string.str_ele_book_exception));
                }
            } else {
                showPermissionDialog();
            }
        }
    }

    @de.greenrobot.event.j(a = ThreadMode.MainThread)
    public void changeDownloadState(DownloadEvent event) {

    }

    /**
     * Chooses the paid or free prompt from the course score, cut to an int: "12.8" gives 12 and
     * shows the buy prompt, while "0.5", an empty score or a non-number gives 0 and shows the
     * free-join prompt.
     */
    public void checkBuyOrScore() {
        String score = courseBean.course_score;
        int scoreValue = 0;
        try {
            if (!TextUtils.isEmpty(score)) {
                scoreValue = (int) Float.parseFloat(score);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (scoreValue > 0) {
            showBuyPrompt();
        } else {
            showFreeJoinPrompt();
        }
    }

    /**
     * Code 201 (return from a practice) does nothing; code 202 (return from the write-settings
     * screen) rechecks the grant and, if given, reopens selectedMaterial the same way openEpub
     * does.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 201) {

        } else if (requestCode == 202) {
            checkWriteSettings();
            if (hasWriteSettingsPermission) {
                Toast.makeText(this, R.string.str_permission_open_successful, Toast.LENGTH_SHORT).show();

                try {
                    // Relies on selectedMaterial set by the material click listener before
                    // openEpub asked for the grant.
                    String epubMediaPath = DownloadHelper.getLocalPath(this.getApplicationContext(), courseBean.courseUrl, selectedMaterial.materialDownloadUrl, ".epub");
                    File epubFile = new File(epubMediaPath);
                    String epubName = selectedMaterial.materialName;

                    if (epubFile != null && epubFile.exists() && epubFile.isFile()) {
                        Container container = EPub3.openBook(epubFile.getAbsolutePath());
                        ContainerHolder.getInstance().put(container.getNativePtr(), container);
                        startActivity(WebViewActivity.newInstance(this, epubName, container, selectedMaterial));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.getInstance().showText(getApplicationContext(), getString(R.string.str_ele_book_exception));
                    Log.d("CourseDetailActivity", "e1:" + e);
                }
            } else {
                Toast.makeText(this, R.string.str_permission_open_fail, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Setup order matters: the course must load before any view uses it, the adapter must be set
     * before the tabs bind to the pager, and setupRefresh starts the first data fetch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_new_plus_detail);

        ActivityStack.getInstance().push(this);

        mContext = this;
        de.greenrobot.event.c.a().a(this);

        imageOptions = new c_2.a_2()
                .a(true)
                .b(true)
                .c(true)
                .a(R.drawable.img_default)
                .a(new com.c.a.b.c.c())
                .a();

        // loadCourseFromIntent has already called finish when there is no course, so the rest of
        // setup is skipped.
        loadCourseFromIntent();
        if (courseBean == null) {
            return;
        }

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);

        initToolbar();
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        courseIconView = (ImageView) findViewById(R.id.iv_course_icon);
        introTextView = (TextView) findViewById(R.id.tv_course_jianjie);
        summaryTextView = (TextView) findViewById(R.id.tv_course_summuy);

        teacherTextView = (TextView) findViewById(R.id.tv_teacher);
        publishTimeTextView = (TextView) findViewById(R.id.tv_publish_time);
        scoreTextView = (TextView) findViewById(R.id.tv_course_score);

        tagsTextView = (TextView) findViewById(R.id.tv_course_tags);
        buyButton = (TextView) findViewById(R.id.btn_buy);


        collapsingToolbar.setTitle("返回");
        collapsingToolbar.setExpandedTitleColor(getResources().getColor(R.color.transparent));//设置还没收缩时状态下字体颜色
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);

        // The activity is both the adapter's context and its fragment provider, so pages come from
        // getFragment.
        pagerAdapter = new CourseDetailPagerAdapter(getSupportFragmentManager(), this.tabTitles.length, Arrays.asList(tabTitles), this);
        pagerAdapter.setFragmentProvider(this);

        viewPager.setAdapter(pagerAdapter);

        //将TabLayout与ViewPager绑定在一起
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);//设置Tab标签的模式

        refreshLayout.setProgressViewOffset(true, -20, 100);
        setupRefresh();
        // The callback enables pull-to-refresh only while verticalOffset is zero or above and
        // disables it for negative offsets.
        appBarLayout.a(new AppBarLayout.b_2() {
            @Override
            public void a(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset >= 0) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
            }
        });

        // Header fields are filled only when present; the teacher text is cleared explicitly when
        // empty.
        if (!TextUtils.isEmpty(courseBean.coursePricture)) {
            imageLoader.a(courseBean.coursePricture, courseIconView, imageOptions, imageLoadListener);
        }
        if (!TextUtils.isEmpty(courseBean.courseName)) {
            introTextView.setText(courseBean.courseName);
        }
        if (!TextUtils.isEmpty(courseBean.courseSummary)) {
            summaryTextView.setText(courseBean.courseSummary);
        }

        if (!TextUtils.isEmpty(courseBean.course_teacher)) {
            teacherTextView.setText(courseBean.course_teacher);
        } else {
            teacherTextView.setText("");
        }

        String pubTime = DateUtil.formatDate(DateUtil.parseDate(courseBean.courseStartTime));
        publishTimeTextView.setText(pubTime);//发布时间
        scoreTextView.setText(courseBean.course_score);

        // Unbought courses show the button by status: 0 is buyable with the tag "course_start_buy"
        // (buy text if access at level 199 is denied, join text if allowed), negative is upcoming
        // and positive is expired. A bought course hides the button.
        String courseIfBuy = courseBean.course_ifBuy;
        courseIfBuy = TextUtils.isEmpty(courseIfBuy) ? "0" : courseIfBuy;
        if (courseIfBuy.equalsIgnoreCase("1")) {
            buyButton.setVisibility(View.INVISIBLE);
        } else {
            int cid = DateUtil.getCourseStatus(courseBean);
            if (cid == 0) {
                buyButton.setVisibility(View.VISIBLE);
                buyButton.setTag("course_start_buy");
                if (!AppUtils.canAccess(courseBean, 199)) {
                    buyButton.setText(R.string.str_buy_now);
                } else {
                    buyButton.setText("参加该课程");
                }
            } else if (cid < 0) {
                buyButton.setVisibility(View.VISIBLE);
                buyButton.setText("敬请期待");
                buyButton.setTag("course_start_come");
            } else if (cid > 0) {
                buyButton.setVisibility(View.VISIBLE);
                buyButton.setText("已过期");
                buyButton.setTag("course_start_gone");
            }
        }

        buyButton.setOnClickListener(clickListener);

        // Opens the download manager with the current materialList for this course.
        downloadFab = (FloatingActionButton) findViewById(R.id.fab_download);
        downloadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = DownloadManagerActivity.newIntent(CourseDetailNewPlusActivity.this, courseBean, (ArrayList) materialList);
                if (AppUtils.canStartActivity(CourseDetailNewPlusActivity.this, intent, false)) {
                    startActivity(intent);
                }
            }
        });

        if (ThemeActivity.themeEnabled && ThemeActivity.themeLoaded) {
            tabLayout.a(getResources().getColor(R.color.colorBlack), ThemeActivity.blueColor);
        }
        // On tab selection the tab style is refreshed and the pager moves to the selected
        // position.
        tabLayout.setOnTabSelectedListener(new TabLayout.a_2() {
            @Override
            public void a(TabLayout.d tab) {

                AppUtils.updateTabStyle(mContext, tabLayout);

                int position = tab.c();
                viewPager.setCurrentItem(position);
            }

            @Override
            public void b(TabLayout.d tab) {

            }

            @Override
            public void c(TabLayout.d tab) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Matches the subscription made in onCreate, so events stop reaching this activity once it
        // is destroyed.
        de.greenrobot.event.c.a().b(this);//取消订阅
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Pause and resume are reported to the analytics agent in pairs with the lifecycle calls.
        com.analytics.agent.AnalyticsAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.analytics.agent.AnalyticsAgent.onResume(this);
    }

    /**
     * Delivered on the main thread, as the annotation requests; it reloads all three lists from
     * the database so freshly downloaded exercises show up.
     */
    @de.greenrobot.event.j(a = ThreadMode.MainThread)
    public void updateUIThread(ExerciseUpdateEvent event) {
        Logger.info(TAG, "练习下载完成后，强行刷新界面。");
        updateUI(null, null, null);
    }
}
