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
import cn.com.brirerel.mooc.RequestCallback;
import cn.com.brirerel.mooc.adapter.ExamineAdapter;
import cn.com.brirerel.mooc.adapter.MaterialAdapter;
import cn.com.brirerel.mooc.bean.AccountBean;
import cn.com.brirerel.mooc.bean.CourseBean;
import cn.com.brirerel.mooc.bean.CourseDetailData;
import cn.com.brirerel.mooc.bean.DownloadItem;
import cn.com.brirerel.mooc.bean.ExamineBean;
import cn.com.brirerel.mooc.bean.MaterialBean;
import cn.com.brirerel.mooc.bean.MaterialConstants;
import cn.com.brirerel.mooc.bean.PracticeBean;
import cn.com.brirerel.mooc.bean.ShareBean;
import cn.com.brirerel.mooc.dao.CourseDao;
import cn.com.brirerel.mooc.download.DownloadDisposeActivity;
import cn.com.brirerel.mooc.download.library.DownloadHelper;
import cn.com.brirerel.mooc.download.library.db.model.SqlDownloadInfo;
import cn.com.brirerel.mooc.event.DownloadEvent;
import cn.com.brirerel.mooc.event.DownloadNotice;
import cn.com.brirerel.mooc.event.ExerciseUpdateEvent;
import cn.com.brirerel.mooc.exam.ExamineDetailActivity;
import cn.com.brirerel.mooc.imagebrowser.ImageBrowserActivity;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.reader_deserted.WebViewActivity;
import cn.com.brirerel.mooc.reader_deserted.util.ContainerHolder;
import cn.com.brirerel.mooc.record.ProgressRecord;
import cn.com.brirerel.mooc.service.CourseDownloadService;
import cn.com.brirerel.mooc.share.BottomShareActivity;
import cn.com.brirerel.mooc.start.PasswordLoginActivity;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.CourseApi;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.DialogUtil;
import cn.com.brirerel.mooc.util.FileUtil;
import cn.com.brirerel.mooc.util.LogUtil;
import cn.com.brirerel.mooc.util.ShareUtil;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.video.VideoPlayActivity;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.view.MyListView;

import com.c.a.b.c_2;
import com.c.a.b.d_2;

import de.greenrobot.event.ThreadMode;
import de.greenrobot.event.j;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import org.readium.sdk.android.Container;
import org.readium.sdk.android.EPub3;

public class CourseDetailActivity extends BaseActivity {
    private d_2 imageLoader = d_2.a();
    private c_2 imageOptions;
    private com.c.a.b.f.a_2 imageLoadListener = new HJApplication.ImageLoadAdapter();
    private boolean hasWritePermission = true;
    public static final String MOOCBEAN_BUNDLE = "MOOC_BUNDLE_BEAN";
    private Dialog permissionDialog;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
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
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            refreshLayout.setRefreshing(false);
            fetchCourseDetail();
        }

    };


    private ItemClickListener itemClickListener = new ItemClickListener();
    private ToolbarClickListener toolbarClickListener = new ToolbarClickListener();
    public CourseBean courseBean;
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
    private List<ExamineBean> examineList;
    private ExamineAdapter examineAdapter;

    private LinearLayout materialLayout;
    private LinearLayout materialContainer;
    private MyListView materialListView;
    private List<MaterialBean> materialList;
    private MaterialAdapter materialAdapter;


    private ArrayList<String> listLocalImagePaths() {
        ArrayList<String> localImagePaths = new ArrayList<String>();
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
        if (facts != null && facts.length > 0) {
            for (File file : facts) {
                if (file.isFile()) {
                    localImagePaths.add("file://" + file.getAbsolutePath());
                }
            }
        }
        return localImagePaths;
    }

    private ArrayList<DownloadItem> buildVideoItems(CourseBean bean) {
        ArrayList<DownloadItem> videoItems;
        if (bean.course_ifBuy.equalsIgnoreCase("1")) {
            videoItems = new ArrayList<DownloadItem>();
            for (MaterialBean mb : materialList) {
                if (mb.materialType == MaterialConstants.MaterialType.MEDIA
                        && !TextUtils.isEmpty(mb.materialUrl)) {
                    DownloadItem vb = new DownloadItem(
                            mb.materialUrl,
                            mb.materialDownloadUrl,
                            courseBean.courseName,
                            mb.materialName,
                            courseBean.courseUrl);
                    vb.setCourseID(mb.courseID);
                    vb.setMaterialID(mb.materialID);
                    vb.material_size=mb.material_size;
                    vb.duration=mb.material_totalTime;
                    vb.position=CourseDao.getPlayPosition(HJApplication.getAppContext(), null, mb.materialID);
                    LogUtil.d(TAG,"vb.duration : "+vb.duration);
                    vb.screenshot=mb.screenshot;
                    videoItems.add(vb);
                }
            }
        } else {
            videoItems = new ArrayList<DownloadItem>();
            for (MaterialBean mb : materialList) {
                if (AppUtils.checkAccess(courseBean, mb, 199) &&
                        mb.materialType == MaterialConstants.MaterialType.MEDIA
                        && !TextUtils.isEmpty(mb.materialUrl)) {
                    DownloadItem vb = new DownloadItem(
                            mb.materialUrl,
                            mb.materialDownloadUrl,
                            courseBean.courseName,
                            mb.materialName,
                            courseBean.courseUrl);
                    vb.setCourseID(mb.courseID);
                    vb.setMaterialID(mb.materialID);
                    vb.material_size=mb.material_size;
                    vb.duration=mb.material_totalTime;
                    vb.position=CourseDao.getPlayPosition(HJApplication.getAppContext(), null, mb.materialID);
                    vb.screenshot=mb.screenshot;
                    videoItems.add(vb);
                }
            }
        }
        return videoItems;
    }

    private class ItemClickListener implements
            android.widget.AdapterView.OnItemClickListener {
        List<ExamineBean> examines;
        List<MaterialBean> materials;

        public void setExamines(List<ExamineBean> examines) {
            this.examines = examines;
        }

        public void setMaterials(List<MaterialBean> materials) {
            this.materials = materials;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            if (parent == examineListView) {
                currentExamine = examines.get(position);
                boolean isFree = AppUtils.checkAccess(courseBean, currentExamine, 199);
                if (isFree) {
                    Intent intent = ExamineDetailActivity.createIntent(
                            CourseDetailActivity.this, courseBean, currentExamine);
                    startActivity(intent);
                }
            } else if (parent == materialListView) {
                currentMaterial = materials.get(position);
                openMaterial(currentMaterial);

            }
        }

    }

    private class ToolbarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                case R.id.tv_study_continue:

                    ToastUtil.getInstance().show(getApplicationContext(), R.string.str_course_all_recent_ui);
                    break;

                default:
                    break;
            }
        }

        ;
    }


    public static void startMaterialDownload(Context context, String type, MaterialBean mb, CourseBean courseBean) {
        Intent intent = new Intent(context, CourseDownloadService.class);
        intent.putExtra("type", "material_bean");
        intent.putExtra("material_bean", mb);
        intent.putExtra("course_bean", courseBean);
        context.startService(intent);
    }

    public static void startPracticeDownload(Context context, String type, PracticeBean mb, CourseBean courseBean, boolean islast) {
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
                    String ifBuy = courseBean.course_ifBuy;
                    ifBuy = (TextUtils.isEmpty(ifBuy) ? "0" : ifBuy);
                    if (ifBuy.equalsIgnoreCase("1")) {
                        Intent intent = DownloadDisposeActivity.createIntent(CourseDetailActivity.this, 180, courseBean, (ArrayList<MaterialBean>) materialList);
                        if (AppUtils.canStartActivity(CourseDetailActivity.this, intent, false)) {
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                        }
                    } else {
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
                    ShareBean shareBean = ShareUtil.createShareBean(CourseDetailActivity.this, courseBean.courseName, courseBean.courseSummary, courseBean.shareUrl, courseBean.coursePricture);
                    Intent intent = BottomShareActivity.createIntent(CourseDetailActivity.this, shareBean);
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
                    String teacher_qq = courseBean.teacher_qq;
                    if (TextUtils.isEmpty(teacher_qq)) {
                        AppUtils.openQQ(CourseDetailActivity.this, "123456789");
                    } else {
                        AppUtils.openQQ(CourseDetailActivity.this, teacher_qq);
                    }
                }
                return true;
            }
        });
        actionLayout = (LinearLayout) findViewById(R.id.ll_coursedetaill_action);
        actionDescText = (TextView) findViewById(R.id.tv_coursedetaill_action_desc);
        actionButton = (TextView) findViewById(R.id.tv_coursedetaill_action_do);
    }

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

    private void loadCourseData() {
        HjMainActivity.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                examineList = CourseDao.getExamineList(getApplicationContext(), courseBean.courseID);
                refreshExamineList();
                materialList = CourseDao.getMaterialList(getApplicationContext(), courseBean.courseID);
                refreshMaterialList();
            }
        });
        refreshActionButton();

    }

    private LinearLayout actionLayout;
    private TextView actionDescText;
    private TextView actionButton;

    private void refreshActionButton() {
        if (TextUtils.isEmpty(courseBean.course_ifBuy)
                || !courseBean.course_ifBuy.equalsIgnoreCase("1")) {
            if (courseBean != null
                    && !TextUtils.isEmpty(courseBean.course_score)) {
                scoreLabel.setText("积分：");
                scoreValue.setText(courseBean.course_score);
            }
        } else {
            String totalClass = courseBean.course_totalClassNum;
            if (TextUtils.isEmpty(totalClass) || totalClass.equalsIgnoreCase("0")) {
                scoreLabel.setVisibility(TextView.INVISIBLE);
                scoreValue.setVisibility(TextView.INVISIBLE);
            } else {
                scoreLabel.setVisibility(TextView.INVISIBLE);
                if (!TextUtils.isEmpty(courseBean.coursetime)) {
                    scoreValue.setText(courseBean.coursetime);
                } else {
                    String timeText = AppUtils.getCourseTimeText(mContext, courseBean);
                    scoreValue.setText(timeText);
                }
                scoreValue.setTextColor(getResources().getColor(R.color.colorBlue));
            }
        }
        String ifBuy = courseBean.course_ifBuy;
        ifBuy = (TextUtils.isEmpty(ifBuy) ? "0" : ifBuy);
        if (ifBuy.equalsIgnoreCase("1")) {

            actionButton.setTextColor(getResources().getColor(R.color.colorBlue));
            actionLayout.setBackgroundColor(getResources().getColor(R.color.white));

            boolean isFirstStudy = true;
            MaterialBean mb = null;
            List<String> userIds = CourseDao.getCourseIds(this);
            for (int ui = 0; ui < userIds.size(); ui++) {
                MaterialBean smb = CourseDao.findStudyingMaterial(this, userIds.get(ui), courseBean.courseID);
                mb = smb;
                if (smb != null) {
                    isFirstStudy = false;
                    break;
                }
            }
            if (isFirstStudy || mb == null) {
                //第一次学习
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setText("开始学习");
                actionLayout.setTag("course_start_study");
                actionButton.setTextColor(getResources().getColor(R.color.colorBlue));
                actionDescText.setVisibility(View.GONE);
            } else {

                if (!TextUtils.isEmpty(courseBean.coursetime)) {
                    actionButton.setText(courseBean.coursetime);
                } else {
                    String timeText = AppUtils.getCourseTimeText(mContext, courseBean);
                    actionButton.setText(timeText);
                }

                actionLayout.setTag("course_start_study_continue");
                actionLayout.setTag(R.id.coursedetail_material_continue, mb);
                actionDescText.setVisibility(View.VISIBLE);
                actionDescText.setTextColor(mContext.getResources().getColor(R.color.colorTextLightGrey));
                String learningProgressDesc = CourseDao.getLastStudyTime(this, mb.materialID);
                if (TextUtils.isEmpty(learningProgressDesc)) {
                    actionButton.setText("开始学习");
                    actionLayout.setTag("course_start_study");
                    actionDescText.setVisibility(View.GONE);
                } else {
                    String recent = "上次学习：" + DateUtil.formatTime(learningProgressDesc);
                    actionDescText.setText(recent);
                }

            }
        } else {
            int couresStatus = DateUtil.getCourseStatus(courseBean);
            if (couresStatus == 0) {
                actionLayout.setBackgroundColor(getResources().getColor(R.color.colorBlue));
                if (!AppUtils.checkAccess(courseBean, 199)) {
                    actionDescText.setVisibility(TextView.VISIBLE);
                    actionDescText.setText(courseBean.course_score + "积分");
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
                            if (materialList != null && materialList.size() > 0) {
                                currentMaterial = materialList.get(0);
                                openMaterial(currentMaterial);
                            }
                        } else if (tag.equalsIgnoreCase("course_start_study_continue")) {
                            actionLayout.setBackgroundColor(CourseDetailActivity.this.getResources().getColor(R.color.white));
                            currentMaterial = (MaterialBean) actionLayout.getTag(R.id.coursedetail_material_continue);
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

    private ProgressDialog loadingDialog;

    private void fetchCourseDetail() {
        if (courseBean == null) {
            return;
        }
        final String courseID = courseBean.courseID;
        if (TextUtils.isEmpty(courseID)) {
            return;
        }
        if (!CourseApi.isNetworkAvailable(this)) {
            return;
        }
        loadingDialog = ProgressDialog.show(this, "加载数据", "正在加载…");
        CourseApi.getCourseDetail(getApplicationContext(), courseBean, new RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                handler.sendEmptyMessage(0);
                courseDetailData = (CourseDetailData) obj;
                String ifBuy = CourseDetailActivity.this.courseBean.course_ifBuy;
                ifBuy = TextUtils.isEmpty(ifBuy) ? "0" : ifBuy;
                if (ifBuy.equalsIgnoreCase("0")) {
                    //未购买
                    examineList = courseDetailData.eblists;
                    refreshExamineList();
                    materialList = courseDetailData.mblists;
                    refreshMaterialList();
                    refreshActionButton();
                } else {
                    //购买
                    //保存到数据库
                    syncPurchasedCourse();
                }
            }

            @Override
            public void onFail(int reason) {
                handler.sendEmptyMessage(0);
                loadCourseData();
                LogUtil.e("CourseDetailActivity", "失败");
                if (2 == reason) {
                    //重新登陆
                    // 失败：此时token 过期，重定向到登录页面
                    ToastUtil.getInstance().show(getApplicationContext(), R.string.str_token_overdue);
                    Intent intent = PasswordLoginActivity.createIntent(CourseDetailActivity.this);
                    startActivity(intent);
                    finish();
                } else if (3 == reason) {
                    //1.删除数据库中的数据。 2.删除已经下载的数据
                    ToastUtil.getInstance().show(getApplicationContext(), getString(R.string.str_course_not_exist_warning));
                    CourseDao.deleteMaterials(getApplicationContext(), courseID);
                    CourseDao.deleteExamines(getApplicationContext(), courseID);
                    CourseDao.deleteCourse(getApplicationContext(), courseID);
                    DownloadHelper.clearCourseDownloads(courseBean);
                    Intent intent = HjMainActivity.createIntent(CourseDetailActivity.this);
                    startActivity(intent);
                    finish();

                }
            }

            @Override
            public void onException(Exception e) {
                handler.sendEmptyMessage(0);
                loadCourseData();
                LogUtil.e("CourseDetailActivity", "e:" + e);
            }
        });
    }

    private CourseDetailData courseDetailData;

    /**
     * 同步本地与服务器的考试、资料与练习数据。
     */
    private void syncPurchasedCourse() {
        courseBean.course_ifBuy = "1";
        CourseBean spccb = courseBean;
        CourseDao.saveCourse(mContext, courseBean);

        List<ExamineBean> spleb = courseDetailData.eblists;
        List<ExamineBean> splecb = CourseDao.getExamineList(mContext, spccb.courseID);
        //删除本地多余的考试
        if (splecb != null && splecb.size() > 0) {
            for (ExamineBean splEB : splecb) {
                if (spleb != null && spleb.size() > 0) {
                    for (ExamineBean splSPB : spleb) {
                        if (splSPB.examineID.equalsIgnoreCase(splEB.examineID)) {
                            break;
                        } else {
                            if (spleb.get(spleb.size() - 1) == splSPB) {
                                CourseDao.deleteExamine(mContext, splEB.courseID, splEB.examineID);
                            }
                        }
                    }
                } else {
                    CourseDao.deleteExamines(mContext, splEB.courseID);
                    break;
                }
            }
        }
        CourseDao.saveExamineList(mContext, courseDetailData.eblists);


        List<MaterialBean> spmb = courseDetailData.mblists;
        LogUtil.e("CourseDetailActivity", "这是服务器拿到的资料数据 : " + spmb.toString());
        List<MaterialBean> splmb = CourseDao.getMaterialList(mContext, spccb.courseID);
        LogUtil.e("CourseDetailActivity", "这是从本地拿到的资料数据 : " + spmb.toString());
        if (splmb == null || (splmb != null && splmb.size() <= 0)) {
            List<MaterialBean> materialsSLL = new ArrayList<MaterialBean>();
            for (MaterialBean mb : spmb) {
                MaterialBean mmb = mb;
                mmb.courseID = spccb.courseID;
                String flag = "____download###" + mmb.materialMD5CheckCode + "###" + mmb.materialVersion + "###" + mmb.materialDownloadUrl;
                mmb.materialUpdateFlag = flag;
                materialsSLL.add(mmb);
            }
            CourseDao.saveMaterialList(mContext, materialsSLL);

        }
        MaterialBean splSaveMB;
        MaterialBean spleMB;
        if (splmb != null && splmb.size() > 0) {
            //删除本地与服务器不匹配的资料信息
            for (int index = 0; index < splmb.size(); index++) {
                splSaveMB = splmb.get(index);
                if (spmb != null && spmb.size() > 0) {
                    boolean removeFlag = true;
                    for (int i = 0; i < spmb.size(); i++) {
                        spleMB = spmb.get(i);
                        if (spleMB.materialID.equalsIgnoreCase(splSaveMB.materialID)) {
                            removeFlag = false;
                            break;
                        } else {
                            if (spmb.get(spmb.size() - 1) == spleMB) {
                                removeFlag = true;
                            }
                        }
                    }
                    if (removeFlag) {
                        CourseDao.deleteMaterial(mContext, splSaveMB.materialID, splSaveMB.courseID);
                    }
                } else {
                    CourseDao.deleteMaterials(mContext, splSaveMB.courseID);
                    break;
                }
            }
            /***遍历服务器的资料，跟本地的资料对比，如果地没有存到本地*/
            for (MaterialBean smb : spmb) {
                MaterialBean savemeterbean1 = smb;
                /*遍历本地的资料列表*/
                for (int index = 0; index < splmb.size(); index++) {
                    splSaveMB = splmb.get(index);
                    if (!savemeterbean1.materialID.equalsIgnoreCase(splSaveMB.materialID)) {
                        /**此时的savemeterbean1里面存的是服务器的资料*/
                        if (index == splmb.size() - 1) {
                            savemeterbean1.courseID = spccb.courseID;
                            String flag = "____download###" + savemeterbean1.materialMD5CheckCode + "###" + savemeterbean1.materialVersion + "###" + savemeterbean1.materialDownloadUrl;
                            savemeterbean1.materialUpdateFlag = flag;
                            CourseDao.saveMaterial(mContext, savemeterbean1);
                        }
                    } else {
                        break;
                    }
                }
            }

            /**遍历本地和服务器的资料，id相同时更新资料状态*/
            List<MaterialBean> materialUpdateList = new ArrayList<MaterialBean>();
            for (MaterialBean spceb : splmb) {
                MaterialBean splEB = spceb;
                for (MaterialBean splspmb : spmb) {
                    MaterialBean splSPB = splspmb;
                    if (splSPB.materialID.equalsIgnoreCase(splEB.materialID)) {
                        if (AppUtils.needsUpdate(splSPB.materialMD5CheckCode, splEB.materialMD5CheckCode)) {
                            splSPB.courseID = spccb.courseID;
                            String flag = "____update###" + splSPB.materialMD5CheckCode + "###" + splSPB.materialVersion + "###" + splSPB.materialDownloadUrl;
                            splSPB.materialUpdateFlag = flag;
                            splSPB.materialMD5CheckCode = splEB.materialMD5CheckCode;
                            splSPB.materialDownloadUrl = splEB.materialDownloadUrl;
                            splSPB.materialVersion = splEB.materialVersion;
                            materialUpdateList.add(splSPB);
                        } else {
                            splSPB.courseID = spccb.courseID;
                            splSPB.materialUpdateFlag = splEB.materialUpdateFlag;
                            materialUpdateList.add(splSPB);
                        }
                    }
                }
            }
            CourseDao.saveMaterialList(mContext, materialUpdateList);
        }
        List<PracticeBean> spmPractice;
        List<PracticeBean> splpracticebean;
        spmPractice = courseDetailData.pblists;
        Log.d("CourseDetailActivity", "pblists:这是服务器的" + spmPractice);
        splpracticebean = CourseDao.getPracticeList(mContext, spccb.courseID);
        Log.d("CourseDetailActivity", "splPbList:这是本地的" + splpracticebean);
        if (splpracticebean == null || (splpracticebean != null && splpracticebean.size() <= 0)) {
            for (PracticeBean pb : spmPractice) {//将所有的学练信息存到数据库
                PracticeBean sssss = pb;
                sssss.courseID = spccb.courseID;
                String flag = "____download###" + sssss.practiceMD5CheckCode + "###" + sssss.practiceVersion + "###" + sssss.practiceUrl;
                sssss.practiceUpdateFlag = flag;
                CourseDao.savePractice(mContext, sssss);
            }
        }

        if (splpracticebean != null && splpracticebean.size() > 0) {
            for (int i = 0; i < splpracticebean.size(); i++) {
                PracticeBean splpracticexb1 = splpracticebean.get(i);
                if (spmPractice != null && spmPractice.size() > 0) {
                    for (int index = 0; index < spmPractice.size(); index++) {
                        PracticeBean ssssxb = spmPractice.get(index);
                        if (!ssssxb.practiceID.equalsIgnoreCase(splpracticexb1.practiceID)) {
                            if (spmPractice.get(spmPractice.size() - 1) == ssssxb) {
                                CourseDao.deletePractice(mContext, splpracticexb1.courseID, splpracticexb1.practiceID);
                            }
                        } else {
                            break;
                        }
                    }
                } else {
                    CourseDao.deletePractices(mContext, splpracticexb1.courseID);
                    break;
                }


            }

        }


        for (PracticeBean ssssxb : spmPractice) {
            PracticeBean splpracticexb3 = null;
            PracticeBean ssssxb1 = ssssxb;

            for (int index = 0; index < splpracticebean.size(); index++) {
                splpracticexb3 = splpracticebean.get(index);
                if (!ssssxb1.practiceID.equalsIgnoreCase(splpracticexb3.practiceID)) {
                    if (index == splpracticebean.size() - 1) {
                        ssssxb1.courseID = spccb.courseID;
                        String flag1 = "____download###" + ssssxb1.practiceMD5CheckCode + "###" + ssssxb1.practiceVersion + "###" + ssssxb1.practiceUrl;
                        ssssxb1.practiceUpdateFlag = flag1;
                        CourseDao.savePractice(mContext, ssssxb1);
                        break;
                    }
                } else {
                    break;
                }
            }
        }


        List<PracticeBean> newsplpracticebeans = new ArrayList<PracticeBean>();
        for (PracticeBean savepracticexb : splpracticebean) {
            for (PracticeBean spmpractice : spmPractice) {
                PracticeBean practicebean = spmpractice;
                if (practicebean.practiceID.equalsIgnoreCase(savepracticexb.practiceID)) {
                    if (AppUtils.needsUpdate(practicebean.practiceMD5CheckCode, savepracticexb.practiceMD5CheckCode)) {
                        practicebean.courseID = spccb.courseID;
                        String flag = "____update###" + practicebean.practiceMD5CheckCode + "###" + practicebean.practiceVersion + "###" + practicebean.practiceUrl;
                        practicebean.practiceUpdateFlag = flag;
                        practicebean.practiceMD5CheckCode = savepracticexb.practiceMD5CheckCode;
                        practicebean.practiceUrl = savepracticexb.practiceUrl;
                        practicebean.practiceVersion = savepracticexb.practiceVersion;
                        newsplpracticebeans.add(practicebean);
                    } else {
                        practicebean.courseID = spccb.courseID;
                        practicebean.practiceUpdateFlag = savepracticexb.practiceUpdateFlag;
                        newsplpracticebeans.add(practicebean);
                    }
                }
            }
        }

        CourseDao.savePracticeList(mContext, newsplpracticebeans);
        loadCourseData();
        startPracticeDownloads();
    }


    private void startPracticeDownloads() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                List<MaterialBean> mbList = CourseDao.getMaterialList(getApplicationContext(), courseBean.courseID);
                List<PracticeBean> pbList = CourseDao.getPracticeList(getApplicationContext(), courseBean.courseID);
                for (MaterialBean mb : mbList) {
                    if (!TextUtils.isEmpty(mb.materialUpdateFlag)) {
                        String[] data = mb.materialUpdateFlag.split("###");
                        String md5 = data[0];
                        if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase("____none")) {
                        }
                    }
                }
                for (PracticeBean pb : pbList) {
                    if (!TextUtils.isEmpty(pb.practiceUpdateFlag)) {
                        String[] data2 = pb.practiceUpdateFlag.split("###");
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

    private void initMaterialList() {
        materialLayout = (LinearLayout) findViewById(R.id.ll_coursedetaill_material);
        materialContainer = (LinearLayout) findViewById(R.id.layout_coursedetail_material);
        materialListView = (MyListView) findViewById(R.id.lv_course_detail_material);
        materialLayout.setVisibility(LinearLayout.GONE);
        materialListView.setOnItemClickListener(itemClickListener);
    }

    private void initExamineList() {
        examineLayout = (LinearLayout) findViewById(R.id.ll_coursedetaill_examine);
        examineContainer = (LinearLayout) findViewById(R.id.layout_coursedetail_examine);
        examineListView = (MyListView) examineContainer.findViewById(R.id.lv_course_detail_examine);
        examineLayout.setVisibility(LinearLayout.GONE);
        examineListView.setOnItemClickListener(itemClickListener);
    }

    private SwipeRefreshLayout refreshLayout;

    private void initCourseHeader() {
        RelativeLayout courseLayout = (RelativeLayout) findViewById(R.id.layout_coursedetail_course);
        courseHeaderImage = (ImageView) courseLayout.findViewById(R.id.iv_course_header);
        startTimeText = (TextView) courseLayout.findViewById(R.id.tv_course_starttime);
        courseTitleText = (TextView) courseLayout.findViewById(R.id.tv_course_title);
        divider = (View) courseLayout.findViewById(R.id.item_course_div);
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
        if (!TextUtils.isEmpty(courseBean.courseSummary)) {
            desc = courseBean.courseSummary;
        }
        if (!TextUtils.isEmpty(courseBean.course_teacher)) {
            teacherText.setVisibility(TextView.VISIBLE);
            teacherIcon.setVisibility(TextView.VISIBLE);
            teacherText.setText(courseBean.course_teacher);
        } else {
            teacherText.setVisibility(TextView.INVISIBLE);
            teacherIcon.setVisibility(TextView.INVISIBLE);
        }
        if (!TextUtils.isEmpty(courseBean.course_ifBuy)
                && courseBean.course_ifBuy.equalsIgnoreCase("1")) {
            String totalClass = courseBean.course_totalClassNum;
            if (TextUtils.isEmpty(totalClass) || totalClass.equalsIgnoreCase("0")) {
                scoreLabel.setVisibility(TextView.INVISIBLE);
                scoreValue.setVisibility(TextView.INVISIBLE);
            } else {
                scoreLabel.setVisibility(TextView.INVISIBLE);
                if (!TextUtils.isEmpty(courseBean.coursetime)) {
                    scoreValue.setText(courseBean.coursetime);
                } else {
                    String timeText = AppUtils.getCourseTimeText(mContext, courseBean);
                    scoreValue.setText(timeText);
                }
                scoreValue.setTextColor(getResources().getColor(R.color.colorBlue));
            }
        } else if (courseBean != null
                && !TextUtils.isEmpty(courseBean.course_score)) {
            int total = 0;
            try {
                total = Integer.parseInt(courseBean.course_score);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
                total = 0;
            }
            if (total > 0) {
                scoreLabel.setText("积分：");
                scoreValue.setText(courseBean.course_score);
            } else {
                scoreLabel.setVisibility(TextView.INVISIBLE);
                scoreValue.setText("免费");
            }
        }
        try {
            String inputDate = courseBean.courseStartTime;
            String out = DateUtil.formatDate(DateUtil.parseDate(inputDate));
            startTimeText.setText(out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageLoader.a(courseBean.coursePricture, courseHeaderImage,
                imageOptions, imageLoadListener);
    }

    private void initToolbar() {
        toolbarLayout = (RelativeLayout) findViewById(R.id.layout_coursedetail_toolbar);
        BaseActivity.setToolbarBackground(toolbarLayout,
                BaseActivity.colorBlue);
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

    private void loadCourseFromIntent() {
        Bundle bundle = getIntent().getExtras();
        courseBean = (CourseBean) bundle.getSerializable(MOOCBEAN_BUNDLE);
        if (courseBean == null) {
            finish();
        }
        CourseBean cb = CourseDao.getLocalCourse(mContext, courseBean.courseID);
        if (cb != null && !TextUtils.isEmpty(cb.course_ifBuy)) {
            courseBean.course_ifBuy = cb.course_ifBuy;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void showWritePermissionDialog() {

        permissionDialog = DialogUtil.createConfirmDialog(
                CourseDetailActivity.this,
                getString(R.string.str_permission_error),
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
                });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkWriteSettings() {
        hasWritePermission = Settings.System.canWrite(CourseDetailActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 201) {
            if (materialAdapter != null) {
                materialAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == 202) {
            checkWriteSettings();
            if (hasWritePermission) {
                Toast.makeText(CourseDetailActivity.this, R.string.str_permission_open_successful, Toast.LENGTH_SHORT).show();
                try {
                    String downLoadPath = DownloadHelper.getDownloadPath(
                            getApplicationContext(), courseBean.courseUrl,
                            currentMaterial.materialDownloadUrl,
                            ".epub");
                    Container book;
                    File file = new File(downLoadPath);
                    String materialName = currentMaterial.materialName;
                    if (file == null || !file.exists() || !file.isFile()) {
                    } else {
                        book = EPub3.openBook(file.getAbsolutePath());
                        ContainerHolder.getInstance().put(book.getNativePtr(), book);
                        Intent intent = WebViewActivity.newInstance(CourseDetailActivity.this, materialName, book, currentMaterial);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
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
        ActivityStack.getInstance().add(this);
        mContext = this;
        de.greenrobot.event.c.a().a(this);

        imageOptions = new c_2.a_2().a(true)
                .b(true).c(true).a(R.drawable.img_default)
                .a(new com.c.a.b.c.c()).a();
        loadCourseFromIntent();

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        initToolbar();
        initBottomActions();
        initCourseHeader();
        initExamineList();
        initMaterialList();
        initRefresh();
    }

    @Override
    protected void onDestroy() {
        de.greenrobot.event.c.a().b(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        com.analytics.agent.AnalyticsAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.analytics.agent.AnalyticsAgent.onResume(this);
        refreshActionButton();
    }


    private void joinFreeCourse() {
        showFreeJoinDialog();
    }

    private void buyCourse() {
        showBuyDialog();
    }

    private void showFreeJoinDialog() {

        CourseApi.checkCourseStatus(
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        AccountBean accountBean = (AccountBean) CacheManager
                                .getInstance(mContext).getAsObject(
                                        "account");
                        String price = courseBean.course_score;
                        int couresStatus = DateUtil
                                .getCourseStatus(
                                        courseBean);
                        if (couresStatus >= 0
                                && couresStatus <= 0) {
                            buyDialog = DialogUtil.createConfirmDialog(mContext,
                                    getString(R.string.str_course),
                                    getString(R.string.str_free_join_prompt),
                                    getString(R.string.str_sure),
                                    getString(R.string.str_cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            buyDialog.dismiss();
                                            CourseApi.purchaseCourse(mContext, courseBean, new RequestCallback() {
                                                @Override
                                                public void onSuccess(Object obj) {
                                                    syncPurchasedCourse();
                                                }

                                                @Override
                                                public void onFail(int reason) {
                                                    if (4 == reason) {
                                                        if (!TextUtils.isEmpty(courseBean.course_ifBuy)
                                                                ? courseBean.course_ifBuy.equalsIgnoreCase("0") : true) {
                                                            courseBean.course_ifBuy = "1";
                                                            CourseDao.saveCourse(mContext, courseBean);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onException(Exception e) {
                                                }
                                            });
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            buyDialog.dismiss();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFail(int reason) {
                        if (3 == reason) {
                            AppUtils.handleSessionExpired(CourseDetailActivity.this);
                        }
                    }

                    @Override
                    public void onException(Exception e) {

                    }
                });

    }

    private void showBuyDialog() {
        CourseApi.checkCourseStatus(
                new RequestCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        AccountBean accountBean = (AccountBean) CacheManager
                                .getInstance(mContext).getAsObject(
                                        "account");
                        String price = courseBean.course_score;
                        int couresStatus = DateUtil
                                .getCourseStatus(
                                        courseBean);
                        if (couresStatus >= 0
                                && couresStatus <= 0) {
                            String buyPrompt = String
                                    .format(getResources()
                                            .getString(
                                                    R.string.str_buy_prompt),
                                            accountBean.user_score, price);
                            buyDialog = DialogUtil.createConfirmDialog(mContext,
                                    getString(R.string.str_buy), buyPrompt,
                                    getString(R.string.str_buy),
                                    getString(R.string.str_cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            buyDialog.dismiss();
                                            CourseApi.purchaseCourse(mContext, courseBean, new RequestCallback() {
                                                @Override
                                                public void onSuccess(Object obj) {
                                                    syncPurchasedCourse();
                                                }

                                                @Override
                                                public void onFail(int reason) {
                                                    if (4 == reason) {
                                                        if (!TextUtils.isEmpty(courseBean.course_ifBuy)
                                                                ? courseBean.course_ifBuy.equalsIgnoreCase("0") : true) {
                                                            courseBean.course_ifBuy = "1";
                                                            CourseDao.saveCourse(mContext, courseBean);
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onException(Exception e) {
                                                }
                                            });
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            buyDialog.dismiss();
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFail(int reason) {
                        if (3 == reason) {
                            AppUtils.handleSessionExpired(CourseDetailActivity.this);
                        }
                    }

                    @Override
                    public void onException(Exception e) {

                    }
                });
    }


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

    public void openMediaMaterial(CourseBean course, MaterialBean material) {
        try {
            String downLoadPath = DownloadHelper.getDownloadPath(CourseDetailActivity.this, course.courseUrl, material.materialUrl);
            if (AppUtils.checkAccess(course, material, 199)) {
                ArrayList<DownloadItem> vbS = new ArrayList<DownloadItem>();
                ArrayList<DownloadItem> vb = buildVideoItems(course);
                vbS.addAll(vb);
                Intent intent = VideoPlayActivity.createIntent(CourseDetailActivity.this, vbS, material.materialUrl, currentMaterial);
                startActivity(intent);
            } else {
                buyCourse();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openMaterial(MaterialBean mb) {
        if (mb == null) {
            ToastUtil.getInstance()
                    .show(getApplicationContext(), getString(R.string.str_course_exception));
            return;
        }
        if (mb != null && TextUtils.isEmpty(mb.materialUrl) && mb.materialType == MaterialConstants.MaterialType.MEDIA) {
            ToastUtil.getInstance()
                    .show(getApplicationContext(), getString(R.string.str_video_material_exception));
            return;
        }
        if (mb != null && TextUtils.isEmpty(mb.materialDownloadUrl) && mb.materialType != MaterialConstants.MaterialType.MEDIA) {
            ToastUtil.getInstance()
                    .show(getApplicationContext(), getString(R.string.str_ele_book_exception));
            return;
        }

        if (mb.materialType == MaterialConstants.MaterialType.EPUB) {
            openEpubMaterial(courseBean, mb);
        } else if (mb.materialType == MaterialConstants.MaterialType.MEDIA) {
            openMediaMaterial(courseBean, mb);
        } else if (mb.materialType == MaterialConstants.MaterialType.PPT) {
            String downLoadPath = DownloadHelper
                    .getDownloadPath(CourseDetailActivity.this, courseBean.courseUrl, mb.materialUrl);
            ArrayList<String> localImagePaths = listLocalImagePaths();
            if (localImagePaths != null && localImagePaths.size() > 0) {
                startActivity(ImageBrowserActivity.createIntent(CourseDetailActivity.this, localImagePaths, currentMaterial));
            } else {
                ToastUtil.getInstance()
                        .show(getApplicationContext(), getString(R.string.str_no_material));
            }
        } else {
            String downLoadPath = DownloadHelper
                    .getDownloadPath(CourseDetailActivity.this, courseBean.courseUrl, mb.materialUrl);
            AppUtils.startActivity(CourseDetailActivity.this, downLoadPath);
        }
    }

    public void openEpubMaterial(CourseBean course, MaterialBean material) {
        try {
            if (AppUtils.checkAccess(course, material, 199)) {
                String downLoadPath = DownloadHelper.getDownloadPath(getApplicationContext(), course.courseUrl,
                        material.materialDownloadUrl,
                        ".epub");
                if (Build.VERSION.SDK_INT >= 23) {
                    checkWriteSettings();
                }
                if (hasWritePermission) {
                    try {
                        Container book;
                        File file = new File(downLoadPath);
                        String materialName = material.materialName;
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

    private MaterialBean currentMaterial;
    private ExamineBean currentExamine;

    public Context mContext;

    @j(a = ThreadMode.MainThread)
    public void changeDownloadState(DownloadEvent event) {
        int firstVisiblePosition = materialListView.getFirstVisiblePosition();
        int lastVisivlePosition = materialListView.getLastVisiblePosition();
        for (int i = firstVisiblePosition; i <= lastVisivlePosition; i++) {
            MaterialBean mb = materialList.get(i);
            if (mb.materialID.equalsIgnoreCase(event.materialBean.materialID)) {
                MaterialAdapter.ViewHolder holder = (MaterialAdapter.ViewHolder) materialListView
                        .getChildAt(i - firstVisiblePosition).getTag();
                if (event.action == DownloadEvent.DownloadAction.DOWNLOADING) {
                    holder.tv_action.setVisibility(View.VISIBLE);
                    if (event.progress > 0 && event.progress <= 100) {
                        holder.tv_action.setText(event.progress + "%");
                    }
                    holder.tv_action.setTag("course_start_stop");
                } else if (event.action == DownloadEvent.DownloadAction.DOWNLOADED) {
                    boolean isFree = AppUtils.checkAccess(courseBean, mb, 199);
                    if (isFree) {
                        if (mb.materialType == MaterialConstants.MaterialType.EPUB) {
                            String dpath = DownloadHelper
                                    .getDownloadPath(HJApplication.getAppContext(), courseBean.courseUrl,
                                            mb.materialDownloadUrl, ".epub");
                            if (FileUtil.isFileExist(dpath)) {
                                holder.tv_action.setVisibility(View.VISIBLE);
                                holder.tv_action.setTag("course_start_study");
                                ProgressRecord record = CourseDao.getProgressRecord(mContext, mb.materialID);
                                long previous = record == null ? 0L : (long) record.studiedHours;
                                holder.tv_action.setText("已学习：" + AppUtils.formatDuration((long) (1000 * previous)));
                            } else {
                                holder.tv_action.setVisibility(View.VISIBLE);
                                holder.tv_action.setText("下载");
                                holder.tv_action.setTag("course_start_download");
                            }
                        } else if (mb.materialType == MaterialConstants.MaterialType.MEDIA) {
                            ProgressRecord record = CourseDao.getProgressRecord(mContext, mb.materialID);
                            long previous = record == null ? 0L : (long) record.studiedHours;
                            holder.tv_action.setText("已学习：" + AppUtils.formatDuration((long) (1000 * previous)));
                            holder.tv_action.setVisibility(View.VISIBLE);
                            holder.tv_action.setTag("course_start_SEE");
                        }
                    } else {
                        holder.tv_action.setText("已学习：" + AppUtils.formatDuration((long) (0)));
                        holder.tv_action.setVisibility(View.VISIBLE);
                        holder.tv_action.setTag("course_start_buy");
                    }
                } else if (event.action == DownloadEvent.DownloadAction.DOWNLOADEXCEPTION) {
                }
            }
        }
    }


    @j(a = ThreadMode.MainThread)
    public void downNotificationThread(DownloadNotice event) {
        String action = event.action;
        SqlDownloadInfo info = event.sqlDownLoadInfo;
        boolean isSupportBreakpoint = event.isSupportBreakpoint;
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

    @j(a = ThreadMode.MainThread)
    public void updateUIThread(ExerciseUpdateEvent exe) {
        LogUtil.d(TAG,"练习下载完成后，强行刷新界面。");
        loadCourseData();
    }


}
