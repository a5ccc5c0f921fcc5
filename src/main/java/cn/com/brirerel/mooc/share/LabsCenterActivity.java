/*
 * Provides a screen of test buttons, each handled by one feature branch in the onClick switch:
 * opening a PDF, triggering sync, switching day or night theme, launching other screens,
 * third-party login and bind flows, file encryption on external storage, search-history storage
 * and pickers. onCreate must run first. It stores the activity reference, inflates the layout,
 * looks up each view and registers this activity as the click listener, so the onClick branches
 * rely on the activity field being set. Several launches are guarded by AppUtils.canStartActivity
 * and show a toast instead when the intent cannot be started.
 */
package cn.com.brirerel.mooc.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.DatePickListener;
import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.ResultListener;
import cn.com.brirerel.mooc.audio.activity.MusicActivity;
import cn.com.brirerel.mooc.cart.CourseCartActivity;
import cn.com.brirerel.mooc.exam.ExamineDetailActivity;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.HjMainActivity;
import cn.com.brirerel.mooc.message.MessageActivity;
import cn.com.brirerel.mooc.message.RatingStarActivity;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.pattern.app.PatternLockActivity;
import cn.com.brirerel.mooc.pdfdreader.PDFViewActivity;
import cn.com.brirerel.mooc.record.RecordScreenActivity;
import cn.com.brirerel.mooc.search.SearchHistory;
import cn.com.brirerel.mooc.sync.SyncManager;
import cn.com.brirerel.mooc.tag.TagDao;
import cn.com.brirerel.mooc.tag.bean.SearchBean;
import cn.com.brirerel.mooc.tag.bean.TagBean;
import cn.com.brirerel.mooc.teacher.DatePickerUtils;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.FileCrypto;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ShareUtils;
import cn.com.brirerel.mooc.util.ToastUtil;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * 实验室
 */
public class LabsCenterActivity extends ThemeActivity implements
        View.OnClickListener {
    /**
     * Tag for the Logger.error calls in this class, taken from the simple class name.
     */
    private static final String logTag = LabsCenterActivity.class
            .getSimpleName();

    /**
     * Set to this in onCreate; onClick branches and the tag callback use it for launching and for
     * resources, so they depend on onCreate having run.
     */
    private Activity activity;

    private Button pdfButton;
    private Button syncUpButton;
    private Button submitButton;
    private Button appLoginButton;
    private Button appCompareButton;
    private Button tagsButton;
    private Button dayModeButton;
    private Button nightModeButton;

    private Button recordButton;

    private RelativeLayout patternLayout;

    // 分享
    private Button shareButton;

    // 微信 qq
    private Button bindQqButton;
    private Button bindSinaButton;
    private Button bindWeixinButton;

    private Button loginQqButton;
    private Button loginSinaButton;
    private Button loginWeixinButton;

    // 交通云教育_音频服务 mp3
    private Button serviceMp3Button;
    private Button callQqButton;

    private Button musicUiButton;
    private Button encryptButton;
    private Button decryptButton;

    private Button searchSqliteButton;
    private Button searchSqliteQueryButton;

    private Button pickerButton;
    private Button workYearsButton;

    private Button starButton;
    private Button messageButton;

    private Button broughtButton;
    private Button realmButton;

    /**
     * Builds an explicit intent for this screen; the caller decides how to start it.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LabsCenterActivity.class);
    }

    /**
     * Opens PDFViewActivity with the given material and path; the lab button passes a null
     * material and an empty path.
     */
    public static void openPdf(Context activity, final Material material, String labsPath) {
        AppUtils.startActivity(activity, PDFViewActivity.createIntent(activity, material, labsPath));
    }

    /**
     * 第三方登陆
     */
    private void startOtherLogin(String logintype) {
        Logger.error(logTag, "otherLogin ::::: " + logintype);
        // The login screen is targeted by a class-name string rather than a class reference, so a
        // renamed class or package only shows up when this runs.
        Intent intent = new Intent();
        intent.setClassName(HJApplication.getAppContext(),
                "cn.com.brirerel.mooc.share.OtherLoginActivity");
        intent.putExtra("logintype", logintype);
        // Request code 1 is the code OtherBindActivity also uses for the same login screen; this
        // class defines no onActivityResult, so any result is left to the base class.
        startActivityForResult(intent, 1);
    }

    private void onStudyPlanClick() {
    }

    /**
     * Runs the course-tag request on HjMainActivity's shared thread pool. On success it ignores
     * the callback result, reads the child tags stored locally through TagDao and logs each one,
     * so the log shows whatever TagDao holds after the request.
     */
    public void loadTags() {
        HjMainActivity.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                MoocApi.getCourseTags(null, new ResultCallback() {
                    @Override
                    public void onStart() {
                        String showContent = activity.getResources()
                                .getString(R.string.str_net_exception);
                        ToastUtil.getInstance().showText(
                                HJApplication.getAppContext(), showContent);
                    }

                    @Override
                    public void onProgress(int currentCount) {

                    }

                    @Override
                    public void onSuccess(Object result) {
                        List<TagBean> rootTags = TagDao.getLocalChildTags();
                        for (TagBean tagBean : rootTags) {
                            Logger.error(logTag, tagBean.toString());
                        }
                    }

                    @Override
                    public void onError(Exception exception) {

                    }

                    @Override
                    public void onResponse(Object response) {

                    }
                });
            }
        });
    }

    /**
     * Dispatches on the clicked view's id; an id with no matching case does nothing.
     */
    @Override
    public void onClick(View v) {
        // Shared by the encrypt and decrypt cases, which both build the same external-storage
        // path.
        String url;
        switch (v.getId()) {
            case R.id.btn_pdf:
                openPdf(this, null, "");
                break;
            case R.id.btn_sync_up:
                SyncManager.restartSync();
                break;
            case R.id.btn_submit:
                SyncManager.runSubmitSync();
                break;
            case R.id.btn_getstudyplanlist:
                onStudyPlanClick();
                break;
            case R.id.app_compare:
                MoocApi.compareFace(this, null);
                break;
            case R.id.btn_tags:
                loadTags();
                break;
            case R.id.btn_day:
                toggleNightMode(false);
                break;
            case R.id.btn_night:
                toggleNightMode(true);
                break;
            case R.id.rl_pattern: {
                Intent intent = new Intent(this, PatternLockActivity.class);
                AppUtils.startActivity(activity, intent);
                break;
            }
            case R.id.btn_music_ui: {
                Intent intent = new Intent(this, MusicActivity.class);
                AppUtils.startActivity(activity, intent);
                break;
            }
            // The button is hidden below Lollipop in onCreate. Here the intent is still checked
            // with canStartActivity, and a toast with str_cant_start_activity is shown when it
            // cannot be started.
            case R.id.btn_record: {
                Intent intent;
                intent = RecordScreenActivity.createIntent(this);
                if (AppUtils.canStartActivity(this, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                } else {
                    ToastUtil
                            .getInstance()
                            .showText(
                                    HJApplication.getAppContext(),
                                    activity.getString(R.string.str_cant_start_activity));
                }

                break;
            }
            // Opens the share sheet with share data built for an empty string.
            // overridePendingTransition is called right after the start so the
            // slide-in-from-bottom animation applies to that launch.
            case R.id.btn_share: {
                Intent intent = BottomShareActivity.newIntent(this,
                        ShareUtils.getShareBean(this, ""));
                if (AppUtils.canStartActivity(this, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                    overridePendingTransition(R.anim.slide_in_from_bottom,
                            R.anim.slide_out_to_top);
                } else {
                    ToastUtil
                            .getInstance()
                            .showText(
                                    HJApplication.getAppContext(),
                                    activity.getString(R.string.str_cant_start_activity));
                }

                break;
            }
            // The title extra is the exact string OtherBindActivity compares against to pick its
            // icon, text and login type, so these literals must match it. The count extra is the
            // number shown as already bound, and isbind false makes the bind button read as a
            // first bind.
            case R.id.btn_bind_qq: {
                Intent intent;
                intent = new Intent(activity, OtherBindActivity.class);
                intent.putExtra("title", "绑定QQ");
                intent.putExtra("isbind", false);
                intent.putExtra("count", 10);

                AppUtils.startActivity(activity, intent);

                break;
            }
            case R.id.btn_bind_sina: {
                Intent intent;
                intent = new Intent(activity, OtherBindActivity.class);
                intent.putExtra("title", "绑定新浪微博");
                intent.putExtra("count", 20);
                intent.putExtra("isbind", false);
                AppUtils.startActivity(activity, intent);
                break;
            }
            case R.id.btn_bind_weixin: {
                Intent intent;
                intent = new Intent(activity, OtherBindActivity.class);
                intent.putExtra("title", "绑定微信");
                intent.putExtra("isbind", false);
                intent.putExtra("count", 30);
                AppUtils.startActivity(activity, intent);
                break;
            }
            // The login-type values qq, sina and weixin are the same strings OtherBindActivity
            // sends for its matching titles.
            case R.id.btn_login_qq:
                startOtherLogin("qq");
                break;
            case R.id.btn_login_sina:
                startOtherLogin("sina");
                break;
            case R.id.btn_login_weixin:
                startOtherLogin("weixin");
                break;
            case R.id.btn_servic_mp3:
                Logger.error("交通云教育_", "后台音频测试");
                break;
            // Uses a deep link when the package com.tencent.mobileqq is installed, and otherwise a
            // web URL with the same id. The resulting URI is opened with ACTION_VIEW.
            case R.id.btn_call_qq:
                String qqUrl;
                String qqId = "12345678";
                if (AppUtils.isAppInstalled(this, "com.tencent.mobileqq")) {
                    qqUrl = "mqqwpa://im/chat?chat_type=wpa&uin=" + qqId;
                } else {
                    qqUrl = "http://wpa.qq.com/msgrd?v=3&uin=" + qqId + "&site=qq&menu=yes";
                }
                Intent qqIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(qqUrl));
                startActivity(qqIntent);
                break;
            // Encrypts test.mp4 in the external storage root only when hasMarker reports no
            // marker, so a repeated click does not encrypt it a second time. Any exception is
            // printed and swallowed.
            case R.id.btn_encrypt:
                url = Environment.getExternalStorageDirectory()
                        + File.separator + "test.mp4";
                try {
                    if (!FileCrypto.hasMarker(url)) {
                        FileCrypto.encryptFile(url);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Decrypts only a file that carries the marker, writing the output to test2.mp4 in the
            // same directory. Exceptions are printed and swallowed.
            case R.id.btn_denrypt:
                url = Environment.getExternalStorageDirectory()
                        + File.separator + "test.mp4";
                String url2 = Environment.getExternalStorageDirectory()
                        + File.separator + "test2.mp4";
                try {
                    if (FileCrypto.hasMarker(url)) {
                        FileCrypto.decryptFile(url, url2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Stores a keyword with a random suffix from 0 to 99. For example, nextInt returning
            // 42 stores 关键字42, and repeated clicks can produce the same keyword.
            case R.id.btn_search_sqlite:
                Random random = new Random();
                int index = random.nextInt(100);
                SearchHistory.addCourseSearch(HJApplication.getAppContext(), "关键字" + index);
                break;
            // Logs every course search that SearchHistory returns for the application context.
            case R.id.btn_search_sqlite_query:
                for (SearchBean searchBean : SearchHistory.getCourseSearches(HJApplication.getAppContext())) {
                    Logger.error("交通云教育_搜索__", searchBean.toString());
                }

                break;
            // Opens the date picker at the current time with the two nulls passed through to
            // DatePickerUtils. The picked millisecond value is formatted by DateUtil and logged.
            case R.id.btn_picker:
                DatePickerUtils.showDatePicker(this, System.currentTimeMillis(), null, null, new DatePickListener() {
                    @Override
                    public void onDatePicked(long startDate) {
                        Logger.error("交通云教育_", DateUtil.formatDate((startDate)));
                    }
                });
                break;
            // Offers ten options, with 10+ as the last one, and preselects 7.
            case R.id.btn_workyears:
                String[] years = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10+"};
                DatePickerUtils.showOptionPicker(this, years, "7", new ResultListener() {
                    @Override
                    public void onResult(String result) {

                    }
                });
                break;
            case R.id.btn_star: {
                Intent intent;
                intent = RatingStarActivity.createIntent(activity);
                AppUtils.startActivity(activity, intent);
                break;
            }
            case R.id.btn_message: {
                Intent intent;
                intent = MessageActivity.createIntent(activity);
                AppUtils.startActivity(activity, intent);
                break;
            }
            // Same guard as the record and share cases: it either starts the cart screen or shows
            // the cannot-start toast.
            case R.id.btn_brought:
                Intent broughtIntent = CourseCartActivity.newIntent(this);

                if (AppUtils.canStartActivity(this, broughtIntent, false)) {
                    AppUtils.startActivity(this, broughtIntent);
                } else {
                    ToastUtil
                            .getInstance()
                            .showText(
                                    HJApplication.getAppContext(),
                                    activity.getString(R.string.str_cant_start_activity));
                }
                break;
            // Each click gives the knowledge point a fresh random UUID code, so every launch
            // carries a distinct point. The first argument passed to newIntent is null.
            case R.id.btn_realm:
                KnowledgePoint knowledgePoint = new KnowledgePoint();
                knowledgePoint.code = UUID.randomUUID().toString();
                Intent realmIntent = ExamineDetailActivity.newIntent(this, null, knowledgePoint);
                AppUtils.startActivity(this, realmIntent);
                break;
        }
    }

    /**
     * Order matters here. The activity field must be set before any click can arrive, and
     * setContentView must come before every findViewById, because a lookup before inflation
     * returns null and the later setOnClickListener would fail.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(R.layout.activity_my_labs);
        RelativeLayout topView = (RelativeLayout) this
                .findViewById(R.id.layout_message_top_view);
        // Tints the header with blueColor, inherited from ThemeActivity.
        ThemeActivity.setViewBackgroundColor(topView, blueColor);

        TextView toolbarTitleView = (TextView) findViewById(R.id.tv_toolbar_title);
        toolbarTitleView.setText(R.string.str_labs);
        // The right toolbar text is set but hidden, so only the title and back arrow are visible.
        TextView toolbarRightView = (TextView) findViewById(R.id.tv_toolbar_clear);
        toolbarRightView.setText(R.string.str_action_clear);
        toolbarRightView.setVisibility(View.GONE);
        ImageView backView = (ImageView) findViewById(R.id.iv_toolbar_back);
        backView.setImageResource(R.drawable.icon_return_selector);
        // The back arrow has its own listener that closes this screen, separate from the onClick
        // switch.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        pdfButton = (Button) this.findViewById(R.id.btn_pdf);
        syncUpButton = (Button) this.findViewById(R.id.btn_sync_up);
        submitButton = (Button) this.findViewById(R.id.btn_submit);
        appLoginButton = (Button) this.findViewById(R.id.app_login);
        appCompareButton = (Button) this.findViewById(R.id.app_compare);
        tagsButton = (Button) this.findViewById(R.id.btn_tags);
        dayModeButton = (Button) this.findViewById(R.id.btn_day);
        nightModeButton = (Button) this.findViewById(R.id.btn_night);

        recordButton = (Button) this.findViewById(R.id.btn_record);

        patternLayout = (RelativeLayout) this.findViewById(R.id.rl_pattern);

        // 分享
        shareButton = (Button) this.findViewById(R.id.btn_share);

        // 绑定
        bindQqButton = (Button) this.findViewById(R.id.btn_bind_qq);
        bindSinaButton = (Button) this.findViewById(R.id.btn_bind_sina);
        bindWeixinButton = (Button) this.findViewById(R.id.btn_bind_weixin);

        loginQqButton = (Button) this.findViewById(R.id.btn_login_qq);
        loginSinaButton = (Button) this.findViewById(R.id.btn_login_sina);
        loginWeixinButton = (Button) this.findViewById(R.id.btn_login_weixin);

        // mp3
        serviceMp3Button = (Button) this.findViewById(R.id.btn_servic_mp3);
        // call qq
        callQqButton = (Button) this.findViewById(R.id.btn_call_qq);

        musicUiButton = (Button) this.findViewById(R.id.btn_music_ui);
        encryptButton = (Button) this.findViewById(R.id.btn_encrypt);
        decryptButton = (Button) this.findViewById(R.id.btn_denrypt);

        // 搜索sqlite
        searchSqliteButton = (Button) findViewById(R.id.btn_search_sqlite);
        searchSqliteQueryButton = (Button) findViewById(R.id.btn_search_sqlite_query);

        // 窗口
        pickerButton = (Button) findViewById(R.id.btn_picker);
        workYearsButton = (Button) findViewById(R.id.btn_workyears);

        starButton = (Button) findViewById(R.id.btn_star);
        messageButton = (Button) findViewById(R.id.btn_message);

        broughtButton = (Button) findViewById(R.id.btn_brought);
        realmButton = (Button) findViewById(R.id.btn_realm);

        // Each looked-up view gets this activity as its listener, so every click lands in the
        // onClick switch.
        pdfButton.setOnClickListener(this);
        syncUpButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        appLoginButton.setOnClickListener(this);
        appCompareButton.setOnClickListener(this);
        tagsButton.setOnClickListener(this);
        dayModeButton.setOnClickListener(this);
        nightModeButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        patternLayout.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        bindQqButton.setOnClickListener(this);
        bindSinaButton.setOnClickListener(this);
        bindWeixinButton.setOnClickListener(this);
        loginQqButton.setOnClickListener(this);
        loginSinaButton.setOnClickListener(this);
        loginWeixinButton.setOnClickListener(this);
        serviceMp3Button.setOnClickListener(this);
        callQqButton.setOnClickListener(this);
        musicUiButton.setOnClickListener(this);
        encryptButton.setOnClickListener(this);
        decryptButton.setOnClickListener(this);
        searchSqliteButton.setOnClickListener(this);
        searchSqliteQueryButton.setOnClickListener(this);

        pickerButton.setOnClickListener(this);
        workYearsButton.setOnClickListener(this);
        starButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        broughtButton.setOnClickListener(this);
        realmButton.setOnClickListener(this);

        // Below API 21 the record button is hidden; it keeps its listener but cannot be tapped
        // while GONE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            recordButton.setVisibility(View.GONE);
        }
    }
}
