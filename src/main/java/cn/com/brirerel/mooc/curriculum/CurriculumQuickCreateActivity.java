/*
 * Lets a teacher pick a course, set a category, a course name and a material name, then upload a
 * cached video file and register it as a lesson. Button clicks open picker screens via
 * startActivityForResult, and onActivityResult writes each picked value into course or
 * courseDetail. Network callbacks change this state off the UI path and post message 200 to
 * MessageHandler, which calls refreshHeader on the handler's thread. Saving runs in a fixed order:
 * uploadMaterial must succeed and produce a materialId before saveCourse can send the lesson. On a
 * successful save the cached video path is removed and the screen finishes.
 */
package cn.com.brirerel.mooc.curriculum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.TransferListener;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.model.Chapter;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.NameValue;
import cn.com.brirerel.mooc.model.ShareToken;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.Constants;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import com.squareup.leakcanary.RefWatcher;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class CurriculumQuickCreateActivity  extends ThemeActivity {

    /**
     * Distinct request codes passed to startActivityForResult; onActivityResult switches on them
     * to tell which picker screen returned.
     */
    private final static int STATE_REQUEST_CODE_CATOGARY = 706;
    private final static int STATE_REQUEST_CODE_COURSE_NAME = 221;
    private final static int STATE_REQUEST_CODE_CURRI_NAME = 700;
    private final static int STATE_REQUEST_CODE_MATERIAL_NAME = 703;

    /**
     * Message codes read by MessageHandler; the network callbacks post the literal 200, which
     * equals STATE_MESSAGE_CODE_NAME and so leads to refreshHeader.
     */
    private final static int STATE_MESSAGE_CODE_NAME = 200;
    private final static int STATE_MESSAGE_CODE_COURSES = 201;

    private EditText materialNameInput;
    private RelativeLayout materialRow;
    private RelativeLayout nameRow;
    private TextView nameValue;
    private TextView categoryValue;
    private RelativeLayout categoryRow;
    
    private Spinner courseSpinner;

    int year;
    int month;
    int day;
    int maxYear;
    int initialMonth;
    int initialDay;
    private Context context;
    /**
     * Currently chosen course; the tag lookup and category picker rewrite its courseTag, typeName
     * and courseTagAncestors, and upload and save both need its courseId.
     */
    private Course course;

    /**
     * Stays null until an upload succeeds; the material-name picker writes its name only when this
     * object already exists.
     */
    private Material courseDetail;

    /**
     * optionList holds one name/id pair per courseList entry, in the same order, so a spinner
     * position maps back to a course id.
     */
    private List<Course> courseList = new ArrayList<Course>();
    private List<NameValue> optionList = new ArrayList<NameValue>();
    private CourseSelectAdapter courseAdapter;

    /**
     * Created in a field initializer, so the Handler binds to the Looper of the thread that
     * constructs the activity.
     */
    MessageHandler handler = new MessageHandler(this);
    private ClickHandler clickListener = new ClickHandler();

    private TextView saveButton, cancelButton;

    private ProgressBar uploadProgress;

    public static Intent createIntent(Context context) {
        return new Intent(context, CurriculumQuickCreateActivity.class);
    }

    /**
     * Tag catalogue from the last getTeacherInfo call; cleared on any progress status or error,
     * and read by the tag lookup and buildTagNames.
     */
    private Chapter tagResponse;

    /**
     * Linear scan that returns the first entry whose courseId matches courseId ignoring case; null
     * entries and empty ids are skipped, and an empty list or no match gives null.
     */
    private Course findCourse(String courseId) {
        Course course = null;
        if (courseList != null) {
            if (courseList.size() > 0) {
                Iterator<Course> it = courseList.iterator();

                while (it.hasNext()) {
                    Course entity = it.next();
                    if (entity != null) {
                        String id = entity.courseId;
                        if (!TextUtils.isEmpty(id)) {
                            if (id.equalsIgnoreCase(courseId)) {
                                course = entity;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return course;
    }

    /**
     * Removes a single trailing ";" before display, e.g. "A;B;" shows as "A;B"; a null text would
     * throw here.
     */
    private void showCategory(String text) {
        if (text.endsWith(";")) {
            // 去掉后一个字符 ;
            text = text.substring(0, text.length() - 1);
        }
        categoryValue.setText(text);
    }

    /**
     * Sends filePath as a lesson file for course and, on success, chains straight into saveCourse;
     * nothing is sent unless course exists with a non-empty courseId.
     */
    private void uploadMaterial(String filePath) {
        ResultCallback callback = new ResultCallback() {

            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));

            }

            @Override
            public void onProgress(int progress) {
                // The progress value serves as a status code: 0 and 2 through 10 each pick one
                // message string, 7 and 10 share str_no_attach, and 3 also runs the
                // session-expired handling; other values show nothing.
                if (0 == progress) {

                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_service_error));
                } else if (2 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                            .str_token_course_id_error));
                } else if (3 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                            .str_user_not_exist));
                    AppUtils.handleSessionExpired(CurriculumQuickCreateActivity.this);
                } else if (4 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                            .str_teacher_not_exist));

                } else if (5 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                            .str_course_not_exist));

                } else if (6 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                            .str_course_not_premission));

                } else if (7 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                            .str_no_attach));
                } else if (8 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                            .str_material_not_exist));
                } else if (9 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                            .str_material_not_premission));
                } else if (10 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                            .str_no_attach));
                }

                // Whatever the status, a header refresh is posted so the visible name and category
                // match the current state.
                handler.obtainMessage(200).sendToTarget();

            }

            @Override
            public void onError(Exception e) {
                handler.obtainMessage(200).sendToTarget();

            }

            @Override
            public void onSuccess(Object object) {

                // When courseDetail already exists, only the server-side fields are copied in, so
                // a name set earlier from the material picker is kept; otherwise the returned
                // object is adopted whole.
                Material material = (Material) object;
                if (courseDetail != null) {
                    courseDetail.size = material.size;
                    courseDetail.totalTime = material.totalTime;
                    courseDetail.materialId = material.materialId;
                    courseDetail.knowledgeName = material.knowledgeName;
                    handler.obtainMessage(200).sendToTarget();
                } else {
                    courseDetail = (Material) object;
                    if (courseDetail != null) {
                        handler.obtainMessage(200).sendToTarget();
                    }
                }

                // Runs even when object was null, but saveCourse then does nothing because
                // courseDetail has no materialId.
                saveCourse();

            }

            @Override
            public void onResponse(Object response) {
            }
        };

        TransferListener listener = new TransferListener() {

            @Override
            public void onProgress(final long bytesCurrent, final long bytesTotal, final float currentProgress, long allRead) {
                // Transfer progress may arrive off the UI thread, so the bar is set via
                // runOnUiThread; currentProgress is treated as a fraction, so 0.425 sets the bar
                // to 42.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadProgress.setProgress((int) (currentProgress * 100));
                    }
                });

            }
        };

        if (course != null) {
            if (!TextUtils.isEmpty(course.courseId)) {

                MoocApi.uploadTeacherLessonFile(context, new File(filePath), course.courseId, callback, listener);
                // Posted right after the call starts, separate from the messages the callback
                // posts later.
                handler.obtainMessage(200).sendToTarget();

            }
        }

    }

    /**
     * Rebuilds the spinner options from the course list.
     */
    private void refreshCourseOptions() {
        // Cleared first so entries from an earlier course list do not remain; the adapter reads
        // optionList directly, hence the notify afterwards.
        optionList.clear();
        if (courseList != null) {
            if (courseList.size() > 0) {
                for (Course item : courseList) {
                    optionList.add(new NameValue(item.courseName, item.courseId));
                }
            }
        }

        // 通知数据刷新
        courseAdapter.notifyDataSetChanged();
    }

    /**
     * The name label is changed only when the course has a non-empty name, so a null course leaves
     * the old text; the category line is always rebuilt from buildTagNames.
     */
    private void refreshHeader() {
        if (course != null) {
            if (!TextUtils.isEmpty(course.courseName)) {
                nameValue.setText(course.courseName);
            }
        }

        showCategory(buildTagNames());

    }

    /**
     * Fetches the tag catalogue and fills in whichever side of the course's tag data is missing,
     * then posts a header refresh; AppUtils.refreshCache runs first, before the request.
     */
    private void loadCourseTags() {
        AppUtils.refreshCache();
        MoocApi.getTeacherInfo(context, new ResultCallback() {

            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int progress) {
                tagResponse = null;
                // Status 3 runs the session-expired handling; every status clears tagResponse
                // first.
                if (3 == progress) {
                    AppUtils.handleSessionExpired(CurriculumQuickCreateActivity.this);

                }

            }

            @Override
            public void onError(Exception e) {
                tagResponse = null;
            }

            @Override
            public void onSuccess(Object object) {
                tagResponse = (Chapter) object;
                String courseTags = "";
                // With ids present, each id gets its secret and expire values from the catalogue.
                // For example, courseTag "12;15;" splits to "12" and "15"; if lesson "12" has
                // secret "A", expire "1" and lesson "15" has secret "B", expire "1", typeName
                // becomes "A;B;" and courseTagAncestors "1;1;".
                if (course != null && !TextUtils.isEmpty(course.courseTag)) {
                    courseTags = course.courseTag;
                    // 中文名称
                    StringBuilder builder = new StringBuilder();
                    StringBuilder builderTopId = new StringBuilder();
                    // 临时数字型tag
                    String[] tags = new String[]{};
                    // 对获取的课程标签进行分割
                    if (!TextUtils.isEmpty(courseTags)) {
                        // String.split drops trailing empty strings, so a trailing ";" adds no
                        // empty id; empty pieces in the middle are skipped by the trim check
                        // below.
                        tags = courseTags.split(";");
                    }
                    List<ShareToken> chapters = new ArrayList<ShareToken>();
                    // 分割后遍历
                    if (tags != null) {
                        if (tags.length > 0) {
                            for (String id : tags) {
                                if (!TextUtils.isEmpty(id.trim())) {
                                    // Every catalogue entry is checked, with no break, so
                                    // duplicate ids in lessons each append a value; the id is
                                    // compared untrimmed, so " 12" does not match "12".
                                    for (ShareToken childTag : tagResponse.lessons) {
                                        if (childTag.id.equalsIgnoreCase(id)) {
                                            builder.append(childTag.secret);
                                            builder.append(";");
                                            builderTopId.append(childTag.expire);
                                            builderTopId.append(";");
                                        }
                                    }
                                }

                            }
                        }
                    }

                    course.typeName = builder.toString();
                    course.courseTagAncestors = builderTopId.toString();
                    // 在数字型tag为空及中文名称不为空的前提下，进行处理
                } else if (course != null && !TextUtils.isEmpty(course.typeName)) {
                    courseTags = course.typeName;
                    // 中文名称
                    StringBuilder builder = new StringBuilder();
                    StringBuilder builderTopId = new StringBuilder();
                    // 临时数字型tag
                    String[] tags = new String[]{};
                    // 对获取的课程标签进行分割
                    if (!TextUtils.isEmpty(courseTags)) {
                        tags = courseTags.split(";");
                    }
                    // 分割后遍历
                    if (tags != null) {
                        if (tags.length > 0) {
                            for (String secret : tags) {
                                if (!TextUtils.isEmpty(secret.trim())) {
                                    for (ShareToken childTag : tagResponse.lessons) {
                                        if (childTag.secret.equalsIgnoreCase(secret)) {
                                            builder.append(childTag.id);
                                            builder.append(";");
                                            builderTopId.append(childTag.expire);
                                            builderTopId.append(";");
                                        }
                                    }
                                }

                            }
                        }
                    }
                    // 拼接过程
                    course.courseTag = builder.toString();
                    course.courseTagAncestors = builderTopId.toString();

                }

                // Posted on success even when course is null or has no tag data, so the header
                // still refreshes.
                handler.obtainMessage(200).sendToTarget();
            }

            @Override
            public void onResponse(Object response) {
            }
        });
    }

    /**
     * Sends the lesson only once courseDetail carries a non-empty materialId; reached from the
     * upload success callback, which runs only when course had a non-empty courseId.
     */
    private void saveCourse() {
        if (courseDetail != null) {
            if (!TextUtils.isEmpty(courseDetail.materialId)) {
                ResultCallback callback = new ResultCallback() {

                    @Override
                    public void onStart() {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));

                    }

                    @Override
                    public void onProgress(int progress) {
                        // Status codes here use their own table: 7 and 8 mean material errors,
                        // unlike the upload callback where 7 is str_no_attach.
                        if (2 == progress) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                                    .str_token_course_id_error));
                        } else if (3 == progress) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                                    .str_user_not_exist));
                            AppUtils.handleSessionExpired(CurriculumQuickCreateActivity.this);
                        } else if (4 == progress) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                                    .str_teacher_not_exist));

                        } else if (5 == progress) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                                    .str_course_not_exist));

                        } else if (6 == progress) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                                    .str_course_not_premission));

                        } else if (7 == progress) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                                    .str_material_not_exist));
                        } else if (8 == progress) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string
                                    .str_material_not_premission));
                        }

                    }

                    @Override
                    public void onError(Exception e) {

                    }

                    @Override
                    public void onSuccess(Object object) {

                        // After a saved lesson, the cached video path is dropped so the same file
                        // is not offered again, and the screen closes.
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_success_save));
                        CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
                        cacheManager.remove(Constants.QUICK_VIDEO_PATH_KEY);
                        finish();
                    }

                    @Override
                    public void onResponse(Object response) {
                    }
                };

                // The lesson name comes from the material-name field as shown on screen, trimmed,
                // not from courseDetail.name.
                String curriculumName = materialNameInput.getText().toString().trim();
                MoocApi.saveTeacherLesson(context, course.courseId, courseDetail.materialId, curriculumName, "1", "1", "1", callback);

            }
        }
    }

    /**
     * 拼接TAG成为一个字符串，方便显示
     */
    public String buildTagNames() {
        // Splits courseTag on ";" and appends, each followed by ";", the text
        // CurriculumInputActivity.findItemContent gives for each non-blank id against tagResponse;
        // ids that give an empty result are left out, and an empty string is returned when course
        // or its tags are missing.
        StringBuffer tagNames = new StringBuffer();

        if (course != null) {
            if (!TextUtils.isEmpty(course.courseTag)) {

                String courseTags = course.courseTag;

                if (!TextUtils.isEmpty(courseTags)) {
                    String[] tags = courseTags.split(";");
                    if (tags != null) {
                        if (tags.length > 0) {
                            for (String id : tags) {
                                if (!TextUtils.isEmpty(id.trim())) {
                                    String item = CurriculumInputActivity.findItemContent(tagResponse, id);
                                    if (!TextUtils.isEmpty(item)) {
                                        tagNames.append(item);
                                        tagNames.append(";");
                                    }
                                }

                            }

                        }
                    }
                }
            }
        }
        return tagNames.toString();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception in the handling, such as a null data Intent, is caught and printed, so a
        // failed result leaves state unchanged from that point on.
        try {
            switch (requestCode) {
                case STATE_REQUEST_CODE_MATERIAL_NAME:
                    if (resultCode == RESULT_OK) {
                        String selected = data.getStringExtra("content");
                        materialNameInput.setText(selected);
                        if (courseDetail != null) {
                            courseDetail.name = selected;

                        }
                        handler.obtainMessage(STATE_MESSAGE_CODE_NAME).sendToTarget();
                    }
                    break;
                case STATE_REQUEST_CODE_CURRI_NAME:
                    if (resultCode == RESULT_OK) {
                        String selected = data.getStringExtra("content");
                        if (course != null) {
                            course.courseName = selected;
                        }
                        nameValue.setText(selected);
                        handler.obtainMessage(STATE_MESSAGE_CODE_NAME).sendToTarget();
                    }
                    break;
                case STATE_REQUEST_CODE_CATOGARY:
                    // All three extras are applied without checking resultCode; content holds the
                    // names, content2 the ids and content3 the ancestor values, kept in step on
                    // the course.
                    String selectedNames = data.getStringExtra("content");
                    String selectedIDs = data.getStringExtra("content2");
                    String expireTopNodeIds = data.getStringExtra("content3");
                    if (course != null) {
                        course.courseTag = selectedIDs;
                        course.typeName = selectedNames;
                        course.courseTagAncestors = expireTopNodeIds;

                    }
                    showCategory(selectedNames);
                    handler.obtainMessage(STATE_MESSAGE_CODE_NAME).sendToTarget();

                    break;
                case STATE_REQUEST_CODE_COURSE_NAME:
                    if (resultCode == RESULT_OK) {
                        // The returned course replaces the current one entirely, and
                        // loadCourseTags then derives its missing tag side and refreshes the
                        // header.
                        course = (Course) data.getSerializableExtra("course_bean");
                        if (course != null) {
                            loadCourseTags();
                        }
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires each row to the shared ClickHandler and binds the course spinner to optionList;
        // context is set first because the adapter and callbacks use it.
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_curriculum_quick_create);
        ActivityStack.getInstance().push(this);
        RelativeLayout toolBar = (RelativeLayout) findViewById(R.id.layout_curriculum_quick_toolbar);
        if (toolBar != null) {
            ImageView backButton = (ImageView) toolBar.findViewById(R.id.iv_toolbar_back);
            backButton.setImageResource(R.drawable.ic_return);
            backButton.setOnClickListener(clickListener);
            // A local variable, distinct from the saveButton field later bound to
            // ib_curriculum_save; this toolbar button is hidden, not removed.
            TextView saveButton = (TextView) toolBar.findViewById(R.id.tv_confirm);
            saveButton.setText("上架");
            saveButton.setVisibility(View.INVISIBLE);
            TextView titleText = (TextView) toolBar.findViewById(R.id.tv_toolbar_title);
            titleText.setText("新建课程");

        }
        materialRow = (RelativeLayout) findViewById(R.id.rl_curriculum_material_upload_name);
        materialNameInput = (EditText) findViewById(R.id.tv_curriculum_material_upload_name_value);
        materialRow.setOnClickListener(clickListener);

        nameRowInit();

        categoryRow = (RelativeLayout) findViewById(R.id.rl_curriculum_catogary);
        categoryValue = (TextView) findViewById(R.id.tv_curriculum_catogary_value);
        categoryRow.setOnClickListener(clickListener);

        // Calendar.MONTH is zero-based, so month holds 0 for January; maxYear is four years past
        // the current year.
        final Calendar c = Calendar.getInstance();
        year = (c.get(Calendar.YEAR));
        month = (c.get(Calendar.MONTH));
        day = c.get(Calendar.DAY_OF_MONTH);

        maxYear = year + 4;
        initialMonth = month;
        initialDay = day;

        courseSpinner = (Spinner) findViewById(R.id.spn_course_select);
        courseAdapter = new CourseSelectAdapter(context);
        courseSpinner.setAdapter(courseAdapter);

        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes optionList, which lines up with courseList, so the selected
                // pair's value finds the course; a new selection then reloads its tags.
                NameValue selected = optionList.get(position);
                course = findCourse(selected.value);
                loadCourseTags();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        saveButton = (TextView) findViewById(R.id.ib_curriculum_save);
        cancelButton = (TextView) findViewById(R.id.ib_curriculum_cancel);

        saveButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);

        uploadProgress = (ProgressBar) findViewById(R.id.pb_curriculum_material_file_uploading);

    }

    /*
     * Curriculum name row Init
     */
    private void nameRowInit() {
        nameRow = (RelativeLayout) findViewById(R.id.rl_curriculum_name);
        nameValue = (TextView) findViewById(R.id.tv_curriculum_name_value);
        nameRow.setOnClickListener(clickListener);
    }

    @Override
    protected void onDestroy() {
        // Removes this screen from the shared ActivityStack, then hands it to LeakCanary's
        // RefWatcher, if present, to report it if it stays reachable after destruction.
        super.onDestroy();
        // 删除当前Activity
        ActivityStack.getInstance().remove(this);
        RefWatcher refWatcher = HJApplication.getRefWatcher(context);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * One listener for all clickable views, dispatched by view id; picker rows open screens for
     * result, and save and cancel act on the cached video path.
     */
    class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_curriculum_name:
                    onCurriculunNameClick();
                    break;
                case R.id.rl_curriculum_material_upload_name:
                    onMaterialNameClick();
                    break;
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                case R.id.ib_curriculum_save:
                    // Save proceeds only when category, name and material text are all non-blank
                    // after trimming; otherwise a hint toast is shown.
                    String cat = categoryValue.getText().toString().trim();
                    String name = nameValue.getText().toString().trim();
                    String material = materialNameInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(cat) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(material)) {
                        CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
                        String pathManager = cacheManager.getString(Constants.QUICK_VIDEO_PATH_KEY);
                        // The upload starts only if a cached path exists and the file is still on
                        // disk; otherwise the click does nothing visible.
                        if (!TextUtils.isEmpty(pathManager)) {
                            File file = new File(pathManager);
                            if (file.exists()) {
                                uploadMaterial(pathManager);
                            }
                        }
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), "请设置正确的参数");
                    }

                    break;
                case R.id.ib_curriculum_cancel:
                    // Cancel only forgets the cached video path; the screen stays open.
                    CacheManager cacheManager = CacheManager.getInstance(HJApplication.getAppContext());
                    cacheManager.remove(Constants.QUICK_VIDEO_PATH_KEY);
                    break;
                case R.id.rl_curriculum_catogary:
                    onCurriculumCatogaryClick();
                    break;
            }

        }

        /**
         * Catagory
         */
        private void onCurriculumCatogaryClick() {
            // Passes the current courseTag ids, or an empty string, so the category screen can
            // show the present choice, and sends the material row's on-screen Y position.
            String title = "课程分类";
            String curriTagNames = "";
            if (course != null) {
                if (!TextUtils.isEmpty(course.courseTag)) {
                    curriTagNames = course.courseTag;
                }
            }

            Intent intent = null;

            int[] location = new int[2];
            materialRow.getLocationOnScreen(location);
            int locationY = location[1];
            intent = CurriculumCreate2Activity.createIntent(context, locationY, title, "FUNCTION_EDIT_CURRI_TAG", curriTagNames);
            if (AppUtils.canStartActivity(context, intent, false)) {
                startActivityForResult(intent, STATE_REQUEST_CODE_CATOGARY);
            } else {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
            }

        }

        /**
         * Course
         */
        private void onCurriculunNameClick() {
            Intent intent = null;

            int[] location = new int[2];
            // The course screen gets the category row's on-screen Y position and slides in from
            // the bottom.
            categoryRow.getLocationOnScreen(location);
            int locationY = location[1];
            intent = CurriculumCreate1Activity.createIntent(context, locationY);
            if (AppUtils.canStartActivity(context, intent, false)) {
                startActivityForResult(intent, STATE_REQUEST_CODE_COURSE_NAME);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);

            } else {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
            }
        }

        /**
         * Material
         */
        private void onMaterialNameClick() {

            // Prefills the input screen with the existing material name, or an empty string when
            // courseDetail is null or unnamed.
            String currimaterialnNames = "";
            if (courseDetail != null) {
                if (!TextUtils.isEmpty(courseDetail.name)) {
                    currimaterialnNames = courseDetail.name;
                }
            }

            String title = getString(R.string.str_material_name);

            Intent intent = null;
            intent = CurriculumInputActivity.createIntent(context, title, "FUNCTION_EDIT_MATERIAL_NAME", currimaterialnNames);
            if (AppUtils.canStartActivity(context, intent, false)) {
                startActivityForResult(intent, STATE_REQUEST_CODE_MATERIAL_NAME);
            } else {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
            }

        }
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a destroyed activity
     * alive; messages for a collected activity are dropped.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<CurriculumQuickCreateActivity> activityRef;

        private MessageHandler(CurriculumQuickCreateActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final CurriculumQuickCreateActivity activity = activityRef.get();
            if (activity != null) {
                // Message 200 refreshes name and category; 201 rebuilds the spinner options; any
                // other code is ignored.
                if (msg.what == STATE_MESSAGE_CODE_NAME) {
                    activity.refreshHeader();
                } else if (msg.what == STATE_MESSAGE_CODE_COURSES) {
                    activity.refreshCourseOptions();
                }
            }
        }
    }

    /**
     * Reads optionList directly, so any change to that list needs notifyDataSetChanged before the
     * spinner shows it.
     */
    private class CourseSelectAdapter extends BaseAdapter {

        private Context context;

        public CourseSelectAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return optionList.size();
        }

        @Override
        public Object getItem(int position) {
            return optionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; selection is resolved by position, not by this id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            ViewHolder holder = null;
            // Inflates a row only when none is recycled, keeping its label in a ViewHolder tag so
            // reused rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_course_select, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.textView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            NameValue item = (NameValue) getItem(position);
            holder.label.setText(item.name);

            return convertView;
        }
    }

    /**
     * Caches the single label view of one spinner row.
     */
    private static class ViewHolder {

        TextView label;
    }

}
