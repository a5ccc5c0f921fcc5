/*
 * Shows and edits a teacher profile as one vertical list: basic info, work experience, project
 * experience, titles and certificates. loadTeacherInfo fetches a TeacherDetail, caches it and
 * stores it in teacherInfo, then posts message 100. TeacherInfoHandler turns message 100 into
 * refreshList, which rebuilds every row from teacherInfo with buildItems. Taps on rows start child
 * screens with request codes 200 to 204. onActivityResult patches teacherInfo in memory and posts
 * 100 again, or reloads from the server. onResume also posts 100, so the list shows its empty
 * placeholder rows before the first response arrives.
 */
package cn.com.brirerel.mooc.teacher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.ItemClickListener;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.InfoAdapter;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 教师信息主界面
 */
public class TeacherInfoActivity extends ThemeActivity implements View.OnClickListener {

    /**
     * Assigned to this in onCreate, before initViews and loadTeacherInfo read it; the listeners
     * and network callbacks use it to build intents and cache keys.
     */
    private Context context;
    private RecyclerView recyclerView;
    private InfoAdapter adapter;
    /**
     * Created in the constructor, so it exists before any lifecycle callback posts message 100 to
     * it.
     */
    private TeacherInfoHandler handler;
    /**
     * Stays null until the first successful load. Both listeners check it before opening an add
     * screen, and buildItems then emits only placeholder rows.
     */
    private TeacherDetail teacherInfo;

    /**
     * Plain explicit intent with no extras; the screen needs no input because it loads the profile
     * itself.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, TeacherInfoActivity.class);
    }

    /**
     * Handler's no-argument constructor binds to the Looper of the thread that builds the
     * activity, so handleMessage and refreshList run on that thread.
     */
    public TeacherInfoActivity() {
        handler = new TeacherInfoHandler(this);
    }

    /**
     * Handles the adapter's action callbacks. Action 100 edits the tapped row and action 101 adds
     * to the tapped row's section. The row's code picks the child screen and request code:
     * 151→200, 153→201, 156→202, 159→203, 161→204.
     */
    private ItemClickListener clickListener = new ItemClickListener() {

        @Override
        public void onClick(int action, int position) {
            // 100: 编辑条目, 101: 添加条目
            if (action == 100) {
                // position indexes the same list that refreshList handed to adapter.setItems, so
                // the row's code and data match what buildItems placed there.
                Payload payload = adapter.getItems().get(position);
                if (payload.code == 151) {
                    TeacherBaseInfo info = (TeacherBaseInfo) payload.data;
                    Intent intent = TeacherBaseInfoActivity.newIntent(context, info);
                    // Each start is guarded by AppUtils.canStartActivity, so a tap whose check
                    // fails does nothing.
                    if (AppUtils.canStartActivity(context, intent, false)) {
                        startActivityForResult(intent, 200);
                    }
                } else if (payload.code == 153) {
                    WorkExperience workExperience = (WorkExperience) payload.data;
                    Intent intent = WorkExperienceActivity.newIntent(context, workExperience);
                    if (AppUtils.canStartActivity(context, intent, false)) {
                        startActivityForResult(intent, 201);
                    }
                } else if (payload.code == 156) {
                    ProjectExperience projectExperience = (ProjectExperience) payload.data;
                    Intent intent = ProjectExperienceActivity.createIntent(context, projectExperience);
                    if (AppUtils.canStartActivity(context, intent, false)) {
                        startActivityForResult(intent, 202);
                    }
                } else if (payload.code == 159) {
                    AcademicTitle academicTitle = (AcademicTitle) payload.data;
                    Intent intent = AcademicActivity.newIntent(context, academicTitle);
                    if (AppUtils.canStartActivity(context, intent, false)) {
                        startActivityForResult(intent, 203);
                    }
                } else if (payload.code == 161) {
                    CertificateTitle certificateTitle = (CertificateTitle) payload.data;
                    Intent intent = CertificateActivity.createIntent(context, certificateTitle);
                    if (AppUtils.canStartActivity(context, intent, false)) {
                        startActivityForResult(intent, 204);
                    }
                }
            } else if (action == 101) {
                Payload payload = adapter.getItems().get(position);
                if (payload.code == 159) {
                    // Adding needs a loaded profile; without one the user gets the
                    // str_teacher_not_apply toast and no screen opens.
                    if (teacherInfo != null) {
                        // 添加学位头衔
                        AcademicTitle academicTitle = (AcademicTitle) payload.data;
                        Intent intent = AcademicActivity.newIntent(context, academicTitle);
                        if (AppUtils.canStartActivity(context, intent, false)) {
                            startActivityForResult(intent, 203);
                        }
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_teacher_not_apply));
                    }
                } else if (payload.code == 161) {
                    // Same rule as titles: certificates can only be added once teacherInfo has
                    // loaded.
                    if (teacherInfo != null) {
                        // 添加证书
                        CertificateTitle certificateTitle = (CertificateTitle) payload.data;
                        Intent intent = CertificateActivity.createIntent(context, certificateTitle);
                        if (AppUtils.canStartActivity(context, intent, false)) {
                            startActivityForResult(intent, 204);
                        }
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_teacher_not_apply));
                    }
                }
            }
        }
    };

    /**
     * Handles plain row taps. Only the "add" rows (154 work, 157 project) open screens; tapping
     * the base-info row (151) only writes a log line.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View v, int position) {
            Payload payload = adapter.getItems().get(position);
            if (payload.code == 151) {
                // 点击的是基本信息header
                Logger.error("交通云教育_", "讲师基本信息框架。");
            } else if (payload.code == 154) {
                // 添加工作经历
                if (teacherInfo != null) {
                    // A null WorkExperience is passed for a new entry; edits from clickListener
                    // pass the existing object.
                    Intent intent = WorkExperienceActivity.newIntent(context, null);
                    if (AppUtils.canStartActivity(context, intent, false)) {
                        startActivityForResult(intent, 201);
                    }
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_teacher_not_apply));
                }
            } else if (payload.code == 157) {
                // 添加项目经验
                Intent intent = ProjectExperienceActivity.createIntent(context, null);
                if (teacherInfo != null) {
                    if (AppUtils.canStartActivity(context, intent, false)) {
                        startActivityForResult(intent, 202);
                    }
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getString(R.string.str_teacher_not_apply));
                }
            }
        }
    };

    private void applyStatusBarPadding() {
    }

    /**
     * buildItems always returns a new list, so the null check never skips. Replacing the whole
     * item list and notifying redraws every row.
     */
    private void refreshList() {
        List<Payload> data = buildItems();
        if (data != null) {
            adapter.setItems(data);
            adapter.notifyDataChanged();
        }
    }

    /**
     * Builds the flat row list in a fixed order. Each section is a header (150, 152, 155, 158,
     * 160) followed by a gap row (169), then its entries and its add row or slot. With teacherInfo
     * null the list has 21 rows: five headers, eleven gaps, the base-info row, the two add rows,
     * and one empty title slot and one empty certificate slot.
     */
    private List<Payload> buildItems() {
        List<Payload> items = new ArrayList<>();
        Payload payload = null;

        payload = new Payload();
        payload.code = 150; // header基本信息
        payload.data = "基本信息";
        items.add(payload);

        payload = new Payload();
        // Gap rows carry data 1 and the colour string "#00000000" in extra; the adapter decides
        // how to draw them.
        payload.code = 169; // 间隙
        payload.data = 1;
        payload.extra = "#00000000";
        items.add(payload);

        payload = new Payload();
        payload.code = 151; // 基本信息
        // A 151 row is always present, so its edit callback can cast payload.data even when no
        // profile is loaded; the cast then yields null.
        if (teacherInfo != null) {
            payload.data = teacherInfo.baseInfo;
        } else {
            payload.data = null;
        }
        items.add(payload);

        payload = new Payload();
        payload.code = 169; // 间隙
        payload.data = 1;
        payload.extra = "#00000000";
        items.add(payload);

        payload = new Payload();
        payload.code = 152; // header工作经历
        payload.data = "工作经历";
        items.add(payload);

        payload = new Payload();
        payload.code = 169; // 间隙
        payload.data = 1;
        payload.extra = "#00000000";
        items.add(payload);

        // Work experiences are not capped: one 153 row per entry, in list order, always followed
        // by the 154 add row.
        if (teacherInfo != null && teacherInfo.workExperiences != null) {
            for (WorkExperience workExperience : teacherInfo.workExperiences) {
                payload = new Payload();
                payload.code = 153; // 工作经历
                payload.data = workExperience;
                items.add(payload);
            }
        }

        payload = new Payload();
        payload.code = 154; // 添加工作经历
        items.add(payload);

        payload = new Payload();
        payload.code = 169; // 间隙
        payload.data = 1;
        payload.extra = "#00000000";
        items.add(payload);

        payload = new Payload();
        payload.code = 155; // header项目经验
        payload.data = "项目经历";
        items.add(payload);

        payload = new Payload();
        payload.code = 169; // 间隙
        payload.data = 1;
        payload.extra = "#00000000";
        items.add(payload);

        // Project experiences follow the same pattern, one 156 row each, then the 157 add row.
        if (teacherInfo != null && teacherInfo.projectExperiences != null) {
            for (ProjectExperience projectExperience : teacherInfo.projectExperiences) {
                payload = new Payload();
                payload.code = 156; // 项目经验
                payload.data = projectExperience;
                items.add(payload);
            }
        }

        payload = new Payload();
        payload.code = 157; // 添加项目经验
        items.add(payload);

        payload = new Payload();
        payload.code = 169; // 间隙
        payload.data = 1;
        payload.extra = "#00000000";
        items.add(payload);

        // 头衔
        payload = new Payload();
        payload.code = 158; // header头衔
        payload.data = "职称";
        items.add(payload);

        payload = new Payload();
        payload.code = 169; // 间隙
        payload.data = 1;
        payload.extra = "#00000000";
        items.add(payload);

        if (teacherInfo != null && teacherInfo.educations != null) {
            // 最多仅显示三条
            int i = 0;
            for (AcademicTitle academicTitle : teacherInfo.educations) {
                payload = new Payload();
                payload.code = 159; // 头衔
                payload.data = academicTitle;
                // A Payload is built for every title, but only the first three are added to items.
                if (i < 3) {
                    items.add(payload);
                    i++;
                }
            }
            // The empty 159 slot, which triggers action 101, is added only while fewer than three
            // titles exist. With 2 titles the list shows 2 rows plus the slot; with 5 it shows 3
            // rows and no slot; an empty list shows just the slot.
            if (teacherInfo.educations.size() < 3) {
                payload = new Payload();
                payload.code = 159; // 头衔
                payload.data = null;
                items.add(payload);
            }
        } else {
            // A missing profile or a null educations list still yields one empty slot.
            payload = new Payload();
            payload.code = 159; // 头衔
            payload.data = null;
            items.add(payload);
        }

        payload = new Payload();
        payload.code = 169; // 间隙
        payload.data = 1;
        payload.extra = "#00000000";
        items.add(payload);

        payload = new Payload();
        payload.code = 160; // header证书
        payload.data = "证书";
        items.add(payload);

        payload = new Payload();
        payload.code = 169; // 间隙
        payload.data = 1;
        payload.extra = "#00000000";
        items.add(payload);

        // Certificates use the same three-row cap and trailing empty slot as titles, with code 161
        // for both filled and empty rows.
        if (teacherInfo != null && teacherInfo.certificates != null) {
            int i = 0;
            for (CertificateTitle certificate : teacherInfo.certificates) {
                payload = new Payload();
                payload.code = 161;
                payload.data = certificate;
                if (i < 3) {
                    items.add(payload);
                    i++;
                }
            }
            if (teacherInfo.certificates.size() < 3) {
                payload = new Payload();
                payload.code = 161;
                payload.data = null;
                items.add(payload);
            }
        } else {
            payload = new Payload();
            payload.code = 161;
            payload.data = null;
            items.add(payload);
        }

        payload = new Payload();
        payload.code = 169; // 间隙
        payload.data = 1;
        payload.extra = "#00000000";
        items.add(payload);

        // 底部间隙区
        payload = new Payload();
        payload.code = 169; // 间隙
        payload.data = 40;
        payload.extra = "#F5F5F5";
        items.add(payload);

        return items;
    }

    /**
     * Required by View.OnClickListener. The back button registers its own anonymous listener in
     * initViews.
     */
    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_teacher_info);
        initViews();
        loadTeacherInfo();
    }

    /**
     * Fetches the profile; the second argument is passed as null. Success stores and caches the
     * result, while error and progress callbacks drop the cached copy.
     */
    private void loadTeacherInfo() {
        MoocApi.getTeacherInfoById(context, null, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(Object result) {

            }

            @Override
            public void onSuccess(Object result) {
                // The result is cast to TeacherDetail, replacing any in-memory edits made through
                // onActivityResult.
                teacherInfo = (TeacherDetail) result;
                // 将讲师信息保存
                String uid = AppUtils.getUserToken(context);
                Logger.error("交通云教育_导师__", "teaher_info_" + uid);
                // The cache key is "teaher_info_" plus the user token. onError and onProgress
                // remove entries under this same key, so the three must stay in sync.
                CacheManager.getInstance(context).put("teaher_info_" + uid, teacherInfo);
                // The refresh goes through the handler instead of being called directly, so
                // refreshList runs on the handler's thread whatever thread delivers this callback.
                handler.obtainMessage(100).sendToTarget();
            }

            @Override
            public void onError(Exception e) {
                // 错误消除老的缓存
                String uid = AppUtils.getUserToken(context);
                // On failure teacherInfo keeps its previous value; only the cached copy is
                // removed.
                CacheManager.getInstance(context).remove("teaher_info_" + uid);
            }

            @Override
            public void onProgress(int progress) {
                // Every progress callback removes the cached profile, whatever the progress value.
                String uid = AppUtils.getUserToken(context);
                Logger.error("交通云教育_导师__", "teaher_info_" + uid);
                CacheManager.getInstance(context).remove("teaher_info_" + uid);
                // The condition holds only when progress is 2; that value alone shows the
                // str_param_error toast.
                if (progress != 4 && progress == 2) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_param_error));
                }
            }
        });
    }

    /**
     * Sets up the toolbar and the list. This must run before loadTeacherInfo, since refreshList
     * dereferences adapter.
     */
    private void initViews() {
        // 顶部区域
        RelativeLayout rlHeader = (RelativeLayout) findViewById(R.id.rl_teacher_info_header);
        ThemeActivity.setViewBackgroundColor(rlHeader, ThemeActivity.blueColor);
        // 头部标题栏
        TextView StrToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        StrToolbarTitle.setText(R.string.str_teacher_info);
        // 返回键
        ImageView ivToolbarBack = (ImageView) findViewById(R.id.iv_toolbar_back);
        ivToolbarBack.setImageResource(R.drawable.icon_return_selector);
        ivToolbarBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // 文字
        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        // INVISIBLE keeps the confirm view's layout space while hiding it.
        tvConfirm.setVisibility(View.INVISIBLE);

        // RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.rv_teacher_info);
        LinearLayoutManager glm = new LinearLayoutManager(context);
        glm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(glm);
        adapter = new InfoAdapter(context);
        // Both listeners are registered here: OnItemClickListener for plain taps and
        // ItemClickListener for the edit/add actions.
        adapter.setHasHeader(true);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setItemClickListener(clickListener);
        recyclerView.setAdapter(adapter); // 安装适配器
    }

    @Override
    protected void onResume() {
        // Refreshing on every resume shows placeholder rows before the network reply and redraws
        // after returning from a child screen.
        super.onResume();
        handler.obtainMessage(100).sendToTarget();
    }

    @Override
    protected void onDestroy() {
        // LeakCanary's RefWatcher, when available, watches this destroyed activity for retention.
        super.onDestroy();
        RefWatcher refWatcher = HJApplication.getRefWatcher(context);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
        try {
            // Clearing the listener fields stops this activity from referencing them after
            // destruction.
            itemClickListener = null;
            clickListener = null;
            if (handler != null) {
                // Passing null removes every pending message, so a queued 100 cannot call
                // refreshList after destruction.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Static, and it holds the activity only through a WeakReference, so queued messages do not
     * keep a destroyed activity reachable.
     */
    private static class TeacherInfoHandler extends Handler {
        private final WeakReference<TeacherInfoActivity> activityRef;

        private TeacherInfoHandler(TeacherInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has been collected, the message is dropped.
            TeacherInfoActivity activity = activityRef.get();
            if (activity != null) {
                // 100 rebuilds the list; 203 calls applyStatusBarPadding, whose body is empty.
                // Other values are ignored.
                if (msg.what == 100) {
                    activity.refreshList();
                } else if (msg.what == 203) {
                    activity.applyStatusBarPadding();
                }
            }
        }
    }

    /**
     * Request codes 200 to 204 are the ones the two click listeners pass to
     * startActivityForResult. Each result extra key ("teacher_base_info", "teacher_workexperience"
     * and so on) has to match the key the child screen writes. RESULT_OK applies an edit in memory
     * and refreshes. RESULT_CANCELED is read as a delete. Any other
     * code reloads everything from the server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 200 has only two branches: RESULT_OK applies the new base info, and every other
        // result reloads. No delete path exists for it.
        super.onActivityResult(requestCode, resultCode, data);
        // 如果有错误，则重新获取
        try {
            if (requestCode == 200) {
                // 基本信息
                if (resultCode == RESULT_OK) {
                    // A null extra still refreshes the list, just without changing data.
                    TeacherBaseInfo info = (TeacherBaseInfo) data.getSerializableExtra("teacher_base_info");
                    if (info != null) {
                        // Base info is assigned to the field directly. The other sections go
                        // through TeacherDetail's update and remove methods, which handle matching
                        // inside lists.
                        this.teacherInfo.baseInfo = info;
                    }
                    handler.obtainMessage(100).sendToTarget();
                } else {
                    loadTeacherInfo();
                }
            } else if (requestCode == 201) {
                // 工作经历
                if (resultCode == RESULT_OK) {
                    WorkExperience workExperience = (WorkExperience) data.getSerializableExtra("teacher_workexperience");
                    if (workExperience != null) {
                        teacherInfo.updateWorkExperience(workExperience);
                    }
                    handler.obtainMessage(100).sendToTarget();
                } else if (resultCode == RESULT_CANCELED) {
                    // 删除了一个工作经历
                    WorkExperience workExperience = (WorkExperience) data.getSerializableExtra("teacher_workexperience");
                    if (workExperience != null) {
                        teacherInfo.removeWorkExperience(workExperience);
                    }
                    handler.obtainMessage(100).sendToTarget();
                } else {
                    loadTeacherInfo();
                }
            } else if (requestCode == 202) {
                // 接受项目经验返回
                if (resultCode == RESULT_OK) {
                    ProjectExperience info = (ProjectExperience) data.getSerializableExtra("teacher_projectexperience");
                    if (info != null) {
                        teacherInfo.updateProjectExperience(info);
                    }
                    handler.obtainMessage(100).sendToTarget();
                } else if (resultCode == RESULT_CANCELED) {
                    // 删除项目经验信息
                    ProjectExperience info = (ProjectExperience) data.getSerializableExtra("teacher_projectexperience");
                    if (info != null) {
                        teacherInfo.removeProjectExperience(info);
                    }
                    handler.obtainMessage(100).sendToTarget();
                } else {
                    loadTeacherInfo();
                }
            } else if (requestCode == 203) {
                // 学历头衔
                if (resultCode == RESULT_OK) {
                    // Title results read "teacher_academic"; adds and edits from both listeners
                    // return here under request code 203.
                    AcademicTitle info = (AcademicTitle) data.getSerializableExtra("teacher_academic");
                    if (info != null) {
                        teacherInfo.updateEducation(info);
                    }
                    handler.obtainMessage(100).sendToTarget();
                } else if (resultCode == RESULT_CANCELED) {
                    AcademicTitle info = (AcademicTitle) data.getSerializableExtra("teacher_academic");
                    if (info != null) {
                        teacherInfo.removeEducation(info);
                    }
                    handler.obtainMessage(100).sendToTarget();
                } else {
                    loadTeacherInfo();
                }
            } else if (requestCode == 204) {
                // 证书
                if (resultCode == RESULT_OK) {
                    // Certificate results read "teacher_certificate" under request code 204.
                    CertificateTitle info = (CertificateTitle) data.getSerializableExtra("teacher_certificate");
                    if (info != null) {
                        teacherInfo.updateCertificate(info);
                    }
                    handler.obtainMessage(100).sendToTarget();
                } else if (resultCode == RESULT_CANCELED) {
                    CertificateTitle info = (CertificateTitle) data.getSerializableExtra("teacher_certificate");
                    if (info != null) {
                        teacherInfo.removeCertificate(info);
                    }
                    handler.obtainMessage(100).sendToTarget();
                } else {
                    loadTeacherInfo();
                }
            }
        } catch (Exception ex) {
            loadTeacherInfo();
        }
    }
}
