/*
 * Lets the user pick or record a single video, audio file or document, then moves on to the quick
 * course creation screen. onCreate builds the toolbar and a popup menu whose five entries each
 * launch a picker or recorder for a result. onActivityResult checks that the returned file exists
 * and stores its path in CacheManager under QUICK_VIDEO_PATH_KEY. It then calls openQuickCreate,
 * which reads that cached path back and starts CurriculumQuickCreateActivity only if the file is
 * still there. The activity is pushed onto ActivityStack in onCreate and removed in onDestroy.
 */
package cn.com.brirerel.mooc.curriculum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.share.LoadingDialog;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.PopupMenu;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.picker.lib.model.PictureConfig;
import cn.com.brirerel.openlibrary.picker.ucrop.entity.LocalMedia;
import cn.com.brirerel.openlibrary.pickerlib.filepicker.activity.AudioPickActivity;
import cn.com.brirerel.openlibrary.pickerlib.filepicker.activity.NormalFilePickActivity;
import cn.com.brirerel.openlibrary.pickerlib.filepicker.activity.VideoPickActivity;
import cn.com.brirerel.openlibrary.pickerlib.filepicker.filter.entity.AudioFile;
import cn.com.brirerel.openlibrary.pickerlib.filepicker.filter.entity.NormalFile;
import cn.com.brirerel.openlibrary.pickerlib.filepicker.filter.entity.VideoFile;
import cn.com.brirerel.openlibrary.recorder.audiorecorder.AndroidAudioRecorder;
import cn.com.brirerel.openlibrary.recorder.audiorecorder.config.ChannelConfig;
import cn.com.brirerel.openlibrary.recorder.audiorecorder.model.AudioSampleRate;
import cn.com.brirerel.openlibrary.recorder.audiorecorder.config.AudioSource;
import cn.com.brirerel.openlibrary.recorder.videorecorder.activities.MediaRecorderActivity;

import com.squareup.leakcanary.RefWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class QuickActivity extends ThemeActivity {


    /**
     * Built once when the class loads, from the external storage root. recordAudio writes to this
     * path, and the 222 result branch looks for the file here.
     */
    private static final String previewPath = Environment.getExternalStorageDirectory().getPath() + "/cn.com.brirerel.mooc/mediarecorder/" + "preview_audio" + ".mp3";

    /**
     * One listener serves both the back arrow and the create button, choosing by view id.
     */
    private QuickClickListener clickListener = new QuickClickListener();

    class QuickClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_toolbar_back:
                    QuickActivity.this.finish();
                    break;

                case R.id.btn_quick_create:
                    // actionMenu is assigned in showMenu, which onCreate calls before this
                    // listener is attached to the create button, so it is set by the time this
                    // runs.
                    actionMenu.show();
                    break;

                default:
                    break;
            }
        }
    }

    private Button createButton;

    /**
     * The popup callback compares the tapped text against these entries by index, so their order
     * sets the actions: 0 pick video, 1 pick audio, 2 record video, 3 record audio, 4 pick
     * document.
     */
    private String[] menuItems = {"选择视频", "选择音频", "录制视频", "录制音频", "选择文档"};
    PopupMenu actionMenu = null;
    private Context context;
    private LoadingDialog shareHelper;
    public static boolean enabled = false;


    public static Intent createIntent(Activity context) {
        return new Intent(context, QuickActivity.class);
    }

    // Popup Menu
    private void showMenu(Activity activity) {
        // Uses the first child of the content view as the popup's container; the cast fails if the
        // layout's root is not a RelativeLayout.
        RelativeLayout containerView = (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        actionMenu = new PopupMenu(activity, containerView, menuItems, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tapped entry is matched on its trimmed text, ignoring case; text that
                // matches no entry starts nothing.
                String key = ((TextView) v).getText().toString().trim();

                if (key.equalsIgnoreCase(menuItems[0])) {
                    pickVideo();
                } else if (key.equalsIgnoreCase(menuItems[1])) {
                    pickAudio();
                } else if (key.equalsIgnoreCase(menuItems[2])) {

                    // Request 220 comes back to onActivityResult, which stores no path for it and
                    // only calls openQuickCreate, so whatever path is already cached is used.
                    Intent intent = MediaRecorderActivity.createIntent(context);
                    if (AppUtils.canStartActivity(context, intent, false)) {
                        startActivityForResult(intent, 220);
                    }

                } else if (key.equalsIgnoreCase(menuItems[3])) {
                    recordAudio();
                } else if (key.equalsIgnoreCase(menuItems[4])) {

                    pickDocument();
                }

                // Runs after every tap, matched or not.
                actionMenu.hide();
            }
        });
    }


    // 已选文件存在时进入快速创建课程页面
    private void openQuickCreate() {

        // The path comes only from the cache written by the result handlers or the picker
        // callback. An empty path or a missing file does nothing and shows no message.
        String videoPath = CacheManager.getInstance(HJApplication.getAppContext()).getString(Constants.QUICK_VIDEO_PATH_KEY);
        if (!TextUtils.isEmpty(videoPath)) {
            File file = new File(videoPath);
            if (file.exists()) {
                // The intent carries no extras, so the chosen file is handed over only through the
                // cache.
                Intent intent = CurriculumQuickCreateActivity.createIntent(context);
                if (AppUtils.canStartActivity(context, intent, false)) {
                    AppUtils.startActivity(context, intent);
                }
            }
        }
    }

    private void pickDocument() {
        Intent intent = new Intent(this, NormalFilePickActivity.class);
        // With a limit of one file, the result handler's use of only the first list entry covers
        // the whole selection.
        intent.putExtra("MaxNumber", 1);
        intent.putExtra("Suffix", new String[]{"doc", "dOcX", "ppt", ".pptx", "pdf"});

        // Request 1024 is matched in onActivityResult, which reads the list stored under
        // "ResultPickFILE".
        startActivityForResult(intent, 1024);
    }

    private void pickAudio() {
        Intent intent = new Intent(this, AudioPickActivity.class);
        intent.putExtra("MaxNumber", 1);
        // Request 768 is matched in onActivityResult, which reads the list stored under
        // "ResultPickAudio".
        startActivityForResult(intent, 768);
    }

    private void pickVideo() {
        Intent intent = new Intent(context, VideoPickActivity.class);
        intent.putExtra("MaxNumber", 1);
        // Request 512 is matched in onActivityResult, which reads the list stored under
        // "ResultPickVideo".
        startActivityForResult(intent, 512);
    }

    public void recordAudio() {
        // The recording is written to previewPath with request code 222, and the 222 branch of
        // onActivityResult picks it up from there.
        AndroidAudioRecorder.with(this)
                .setFilePath(previewPath)
                .setColor(ContextCompat.getColor(this, R.color.recorder_bg))
                .setRequestCode(222)
                .setSource(AudioSource.MIC)
                .setChannel(ChannelConfig.STEREO)
                .setSampleRate(AudioSampleRate.HZ_48000)
                .setAutoStart(false)
                .setKeepDisplayOn(true)
                .record();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result other than RESULT_OK is ignored in every branch. Request 101 and any code not
        // listed here also fall through with nothing done.
        if (requestCode == 101) {
            // 不处理
        } else if (requestCode == 220) {
            // 录制视频
            if (resultCode == Activity.RESULT_OK) {
                openQuickCreate();
            }

        } else if (requestCode == 222) {
            // 录制音频
            if (resultCode == Activity.RESULT_OK) {

                // The path is cached only if the recorder actually left a file, so a failed
                // recording neither changes the cache nor opens the create screen.
                File file = new File(previewPath);
                if (file.exists()) {
                    CacheManager.getInstance(HJApplication.getAppContext()).put(Constants.QUICK_VIDEO_PATH_KEY, previewPath);
                    openQuickCreate();
                }
            }

        } else if (requestCode == 768) {
            // 选择音频
            if (resultCode == Activity.RESULT_OK) {
                // data is dereferenced directly on RESULT_OK. A null or empty list in the extra is
                // checked, and only the first entry is used.
                ArrayList<AudioFile> parcelableArrayListExtra = data.getParcelableArrayListExtra("ResultPickAudio");
                if (null != parcelableArrayListExtra && parcelableArrayListExtra.size() > 0) {

                    AudioFile audioBean = parcelableArrayListExtra.get(0);
                    String videoPath = audioBean.getPath();

                    File file = new File(videoPath);
                    // A path is cached only while its file exists, so openQuickCreate's own
                    // existence check normally passes.
                    if (file.exists()) {

                        CacheManager.getInstance(HJApplication.getAppContext()).put(Constants.QUICK_VIDEO_PATH_KEY, videoPath);
                        openQuickCreate();
                    }
                }
            }
        } else if (requestCode == 1024) {
            // 选择文档
            if (resultCode == Activity.RESULT_OK) {
                // Same flow as the audio branch: first entry only, cached and opened only if its
                // file exists.
                ArrayList<NormalFile> parcelableArrayListExtra = data.getParcelableArrayListExtra("ResultPickFILE");
                if (null != parcelableArrayListExtra && parcelableArrayListExtra.size() > 0) {

                    NormalFile documentBean = parcelableArrayListExtra.get(0);
                    String videoPath = documentBean.getPath();

                    File file = new File(videoPath);
                    if (file.exists()) {

                        CacheManager.getInstance(HJApplication.getAppContext()).put(Constants.QUICK_VIDEO_PATH_KEY, videoPath);
                        openQuickCreate();
                    }
                }
            }
        } else if (requestCode == 512) {
            // 选择视频
            if (resultCode == Activity.RESULT_OK) {
                // Same flow for a picked video; a list with no entries or a missing file leaves
                // the cache unchanged.
                ArrayList<VideoFile> parcelableArrayListExtra = data.getParcelableArrayListExtra("ResultPickVideo");
                if (null != parcelableArrayListExtra && parcelableArrayListExtra.size() > 0) {

                    VideoFile videoBean = parcelableArrayListExtra.get(0);
                    String videoPath = videoBean.getPath();

                    File file = new File(videoPath);
                    if (file.exists()) {

                        CacheManager.getInstance(HJApplication.getAppContext()).put(Constants.QUICK_VIDEO_PATH_KEY, videoPath);
                        openQuickCreate();
                    }
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before showMenu and the picker intents, which take context as their Context.
        this.context = this;

        setContentView(R.layout.activity_quick_activity);

        // Paired with the remove in onDestroy; the two calls must stay balanced so the stack does
        // not keep a destroyed activity.
        ActivityStack.getInstance().push(this);
        shareHelper = new LoadingDialog(context);

        RelativeLayout toolbarLayout = (RelativeLayout) findViewById(R.id.layout_quick_toolbar);
        // The toolbar setup is skipped when the layout has no toolbar, but the create button below
        // is not guarded.
        if (null != toolbarLayout) {
            // 创建课程返回
            ImageView back = (ImageView) toolbarLayout.findViewById(R.id.iv_toolbar_back);
            back.setImageResource(R.drawable.ic_return);
            back.setOnClickListener(clickListener);

            TextView textConfirm = (TextView) toolbarLayout.findViewById(R.id.tv_confirm);
            textConfirm.setVisibility(View.INVISIBLE);

            TextView title = (TextView) toolbarLayout.findViewById(R.id.tv_toolbar_title);
            title.setText("快速创建课程");
        }

        // 弹出菜单
        this.showMenu(this);

        // 快速创建课程
        createButton = (Button) findViewById(R.id.btn_quick_create);
        // Tapping the button opens the popup menu built just above.
        createButton.setOnClickListener(clickListener);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityStack.getInstance().remove(this);

        // The RefWatcher can be null, so watching the destroyed activity is optional.
        RefWatcher refWatcher = HJApplication.getRefWatcher(this.context);
        if (null != refWatcher) {
            refWatcher.watch(this);
        }
    }

    private List<LocalMedia> selectedItems = new ArrayList<>();


    // 选择媒体后的回调
    private PictureConfig.OnSelectResultCallback pickerCallback = new PictureConfig.OnSelectResultCallback() {
        @Override
        public void onSelectSuccess(List<LocalMedia> selectedMedias) {

            // Keeps the callback's own list reference, so later changes to that list show through
            // this field.
            QuickActivity.this.selectedItems = selectedMedias;

            Log.i("callBack_result", selectedMedias.size() + "");

            // Only the first selected item is used, and an empty list throws here. Unlike the
            // onActivityResult branches, the file's existence is not checked before caching;
            // openQuickCreate checks it afterwards.
            LocalMedia imageBean = selectedMedias.get(0);
            String videoPath = imageBean.getPath();
            CacheManager.getInstance(HJApplication.getAppContext()).put(Constants.QUICK_VIDEO_PATH_KEY, videoPath);
            openQuickCreate();
        }

    };

    private int pickType = 0;
    private boolean takePhoto = false;
    private int selectMode = 1;
    private int maxSelectNum = 9;
    private boolean multiSelect = true;
    private int defaultCount = 1;
    private int selectedIndex = 0;
    private boolean previewEnabled = true;
    private boolean cropEnabled = true;
    private boolean compressEnabled = true;
    private boolean multiVideo = false;
    private boolean multiAudio = false;

}
