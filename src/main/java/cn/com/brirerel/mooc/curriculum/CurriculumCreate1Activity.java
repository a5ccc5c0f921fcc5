/*
 * Shows a panel that lists the teacher's courses and returns one of them, or a newly created one,
 * to the caller under "course_bean". onCreate sizes a top spacer from the "space_height" extra and
 * starts a timed fade-in of its grey backdrop. onResume loads the course list, and each load
 * callback posts message 102 so the handler rebuilds the RecyclerView from the courses field on
 * the main thread. Creating a course is a two-step chain: addTeacherCourse returns an id, then
 * saveCourse sends the name and the date range, and only its success finishes with the new course.
 * Back presses and taps on the root view both end in the animated exit.
 */
package cn.com.brirerel.mooc.curriculum;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.MultiTypeAdapter;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.event.BackKeyNotifier;
import cn.com.brirerel.mooc.event.KeyEventListener;
import cn.com.brirerel.mooc.scheduler.RepeatTask;
import cn.com.brirerel.mooc.scheduler.TaskScheduler;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Listens only for the add button; the header and prompt views also register it, but their ids
 * fall through to the default case.
 */
public class CurriculumCreate1Activity extends Activity implements View.OnClickListener {

    private MultiTypeAdapter courseAdapter;

    /**
     * Spacer above the panel whose height comes from the intent and whose backdrop fades in and
     * out.
     */
    private LinearLayout spaceLayout;
    private int spaceHeight;
    private RelativeLayout rootView;

    /**
     * screenHeight is stored as "space_height" and later used directly as the spacer height in
     * pixels.
     */
    public static Intent createIntent(Context context, int screenHeight) {
        Intent intent = new Intent();
        intent.setClass(context, CurriculumCreate1Activity.class);
        intent.putExtra("space_height", screenHeight);

        return intent;
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a destroyed
     * activity reachable; if it has been collected, the message is dropped.
     */
    private static class ActivityHandler extends Handler {

        private final WeakReference<CurriculumCreate1Activity> activityRef;

        private ActivityHandler(CurriculumCreate1Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CurriculumCreate1Activity activity = this.activityRef.get();
            if (activity != null) {
                // Messages 101 and 102 do the same thing; the load callbacks send only 102.
                if (msg.what == 101) {
                    activity.initRecyclerView();
                } else if (msg.what == 102) {
                    activity.initRecyclerView();
                }
            }
        }

    }

    private RecyclerView recyclerView;
    private Activity activity;

    /**
     * newCourse must already be set. Its date strings are turned into longs by
     * DateUtil.parseDateTime and sent as decimal strings. If anything in the try throws, no request is sent and neither
     * callback fires.
     */
    private void saveCourse(final ResultCallback callback) {
        // Wraps the caller's callback: toasts report each outcome, and only success is forwarded,
        // with null data.
        ResultCallback resultCallback = new ResultCallback() {

            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
            }

            @Override
            public void onSuccess(Object data) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_success_save));
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onProgress(int total) {
                // Status codes 2 to 6 each map to their own toast; 3 also runs the expired-session
                // handling.
                if (2 == total) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_token_course_id_error));
                } else if (3 == total) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_user_not_exist));
                    AppUtils.handleSessionExpired(CurriculumCreate1Activity.this);
                } else if (4 == total) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_teacher_not_exist));
                } else if (5 == total) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_course_not_exist));
                } else if (6 == total) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_course_not_premission));
                }
            }

            @Override
            public void onResponse(Object forecastResult) {
            }

        };

        try {
            // These strings were produced by DateUtil.formatDateTime in createCourse, so this
            // parses them back into long values.
            long endTime = DateUtil.parseDateTime(newCourse.endTime);
            long startTime = DateUtil.parseDateTime(newCourse.startTime);
            // The name is read again from the edit field rather than from newCourse.courseName;
            // both are the trimmed field text.
            String courseName = nameEdit.getText().toString().trim();

            MoocApi.saveTeacherCourse(activity, newCourse.courseId, courseName,
                    null, null, newCourse.courseTag, newCourse.courseTagAncestors,
                    newCourse.typeName, String.valueOf(startTime), String.valueOf(endTime), resultCallback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new layout manager and a new adapter on every call, then fills the adapter from the
     * courses field.
     */
    private void initRecyclerView() {
        try {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            courseAdapter = new MultiTypeAdapter(activity, null);
            courseAdapter.setItemClickListener(itemClickListener);
            recyclerView.setAdapter(courseAdapter);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect,
                                           View view, RecyclerView parent, RecyclerView.State state) {
                    // Every row gets a zero top offset.
                    outRect.top = 0;
                }

            });

            updateCourseList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each course becomes a row with code 1110. An empty or null list yields a single code 1120
     * row carrying the "no data" text, so the list is never shown blank.
     */
    private void updateCourseList() {
        Payload payload = new Payload();
        List<Payload> payloads = new ArrayList<>();
        if (courses != null && courses.size() > 0) {
            for (Course course : courses) {
                payload = new Payload();
                payload.code = 1110;
                payload.data = course;
                payloads.add(payload);
            }
        } else {
            payload = new Payload();
            payload.code = 1120;
            payload.data = activity.getResources().getString(R.string.str_no_datum);
            payloads.add(payload);
        }

        // Skipped while no adapter exists; the rows are then built again by the next
        // initRecyclerView.
        if (courseAdapter != null) {
            courseAdapter.resetItems(payloads);
            courseAdapter.notifyDataSetChanged();
        }
    }

    private final OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            Payload payload = courseAdapter.getItems().get(position);
            // Only course rows respond; a tap on the 1120 placeholder does nothing.
            if (payload.code == 1110) {
                Course selCourse = (Course) payload.data;
                Intent intent = new Intent();
                intent.putExtra("course_bean", selCourse);
                setResult(RESULT_OK, intent);
                finish();
            }
        }

    };

    /**
     * Instrumentation.sendKeyDownUpSync refuses to run on the main thread, so this relies on
     * BackKeyNotifier calling onKeyDown from another thread. The synthetic back key reaches
     * onBackPressed and therefore the animated exit.
     */
    private void simulateBack() {
        BackKeyNotifier.getInstance().post(new KeyEventListener() {

            @Override
            public void onKeyDown(int progress) {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync( KeyEvent.KEYCODE_BACK );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onKeyUp(int index) {

            }
        });
    }

    /* 带动画关闭 */
    private void exitWithAnimation() {
        // Alpha 0 makes the spacer backdrop fully transparent, undoing the grey fade-in before the
        // slide-out.
        spaceLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
        rootView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        // Posted to the root view so finish runs on a later pass of the main thread, after the
        // background changes above have been applied.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                CurriculumCreate1Activity.this.finish();
                // Called right after finish so the slide animations replace the default close
                // transition.
                activity.overridePendingTransition(R.anim.slide_in_from_top, R.anim
                        .slide_out_to_bottom);
            }
        });
    }

    private void createCourse() {
        ResultCallback resultCallback = new ResultCallback() {

            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
            }

            @Override
            public void onSuccess(Object data) {
                // The new course id arrives as the success data.
                String courseId = (String) data;
                newCourse = new Course();
                // The Date constructor takes the year minus 1900 and a 0-based month, which
                // matches Calendar.MONTH as stored in onCreate, so only the year needs adjusting.
                newCourse.startTime = DateUtil.formatDateTime(new Date(startYear - 1900, startMonth, startDay).getTime());
                newCourse.endTime = DateUtil.formatDateTime(new Date(endYear - 1900, endMonth, endDay).getTime());
                newCourse.courseId = courseId;
                newCourse.courseName = nameEdit.getText().toString().trim();

                // The result is returned only after saveCourse succeeds. If the save fails,
                // newCourse stays set but the activity remains open.
                saveCourse(new ResultCallback() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onSuccess(Object data) {
                        Intent intent = new Intent();
                        intent.putExtra("course_bean", newCourse);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onProgress(int total) {
                    }

                    @Override
                    public void onResponse(Object forecastResult) {
                    }

                });
            }

            @Override
            public void onProgress(int total) {
                // Status 2 means creation failed; other codes are ignored here.
                if (2 == total) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_course_new_failed));
                }
            }

            @Override
            public void onResponse(Object forecastResult) {
            }

        };

        MoocApi.addTeacherCourse(activity, resultCallback);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_course_create_add:
                String courseName = nameEdit.getText().toString().trim();
                // A blank or whitespace-only name stops the flow before any request is made.
                if (TextUtils.isEmpty(courseName)) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), "请输入课程名");
                    break;
                }

                createCourse();
                break;
            default:
                break;
        }
    }

    /**
     * Starts empty, so the list shows the placeholder row until a load succeeds. It is cleared
     * only on success, so after an error the earlier courses stay visible.
     */
    private List<Course> courses = new ArrayList<>();

    /**
     * Built during construction with this activity, so every message sent to it reaches
     * handleMessage on the thread that created the activity.
     */
    ActivityHandler handler = new ActivityHandler(this);

    private void loadCourses() {
        ResultCallback loadCallback = new ResultCallback() {

            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
                // Every callback sends 102, so the list is rebuilt whatever the outcome.
                handler.obtainMessage(102).sendToTarget();
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
                handler.obtainMessage(102).sendToTarget();
            }

            @Override
            public void onSuccess(Object data) {
                List<Course> courseList = (List<Course>) data;
                List<Course> listApproved = new ArrayList<>();
                List<Course> listWaiting = new ArrayList<>();
                // A course with approved "5" goes to the first group and one with approved "1" to
                // the second, both only when enabled is not "1". Example: approved "5" with
                // enabled "0" is kept, approved "5" with enabled "1" is dropped, and other
                // approved values are always dropped.
                for (Course course : courseList) {
                    boolean approved1 = !TextUtils.isEmpty(course.approved)
                            && course.approved.equalsIgnoreCase("1");
                    boolean approved5 = !TextUtils.isEmpty(course.approved)
                            && course.approved.equalsIgnoreCase("5");
                    boolean enabled = !TextUtils.isEmpty(course.enabled)
                            && course.enabled.equalsIgnoreCase("1");
                    if (approved5 && !enabled) {
                        listApproved.add(course);
                    } else if (approved1 && !enabled) {
                        listWaiting.add(course);
                    }
                }
                courses.clear();
                // Each group is sorted on its own, and the approved "5" group is always placed
                // before the approved "1" group.
                Collections.sort(listApproved, new CourseTimeComparator());
                Collections.sort(listWaiting, new CourseTimeComparator());
                courses.addAll(listApproved);
                courses.addAll(listWaiting);
                handler.obtainMessage(102).sendToTarget();
            }

            @Override
            public void onProgress(int total) {
                handler.obtainMessage(102).sendToTarget();
                // Here status 4 is treated as an expired session, unlike the status 3 used in
                // saveCourse.
                if (4 == total) {
                    AppUtils.handleSessionExpired(CurriculumCreate1Activity.this);
                }
            }

            @Override
            public void onResponse(Object forecastResult) {
            }

        };
        MoocApi.getTeacherCourseList(HJApplication.getAppContext(), loadCallback);
    }

    private EditText nameEdit;
    private TextView addButton;

    private Course newCourse;

    /**
     * Start date fields from Calendar, with a 0-based month; the end fields get the same month and
     * day four years later.
     */
    int startYear;
    int startMonth;
    int startDay;
    int endYear;
    int endMonth;
    int endDay;

    public void readSpaceHeight() {
        // Falls back to 200 pixels when the extra is absent.
        spaceHeight = getIntent().getIntExtra("space_height", 200);
    }

    @Override
    public void onBackPressed() {
        // Hardware back presses and the synthetic key from simulateBack both end here, so every
        // back path uses the animated exit.
        exitWithAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        ActivityStack.getInstance().push(this);
        setContentView(R.layout.activity_course_create);

        rootView = (RelativeLayout) findViewById( R.id.root_View );

        spaceLayout = (LinearLayout) findViewById(R.id.ll_course_create_space);
        recyclerView = (RecyclerView) findViewById(R.id.recVw_course_create_dispose);

        // A tap on the root view, outside any child that consumes the click, closes the panel
        // through the back-key path.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simulateBack();
            }
        });

        nameEdit = (EditText) findViewById(R.id.et_course_name);
        addButton = (TextView) findViewById(R.id.iv_course_create_add);
        addButton.setOnClickListener(this);

        LinearLayout headLayout = (LinearLayout) findViewById(R.id.ll_download_dispose_header);
        headLayout.setOnClickListener(this);

        TextView promptText = (TextView) findViewById(R.id.tv_course_create_prompt);
        promptText.setOnClickListener(this);

        Calendar calendar = Calendar.getInstance();

        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);

        endYear = startYear + 4;
        endMonth = startMonth;
        endDay = startDay;

        readSpaceHeight();

        // Both variables refer to the object returned by getLayoutParams on the same view, so
        // setting the height on one and passing the other applies that height.
        ViewGroup.LayoutParams lineLayoutParams = spaceLayout
                .getLayoutParams();
        ViewGroup.LayoutParams layoutParams = spaceLayout
                .getLayoutParams();
        layoutParams.height = spaceHeight;
        spaceLayout.setLayoutParams(lineLayoutParams);

        // The fade starts 500 ms after creation and repeats every 100 ms through the scheduler.
        spaceLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskScheduler.getInstance().schedule(new RepeatTask(new KeyEventListener() {

                    @Override
                    public void onKeyDown(final int progress) {
                        // The scheduler's callback is moved onto the main thread before it touches
                        // the view.
                        CurriculumCreate1Activity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Alpha is progress times 30: progress 1 gives 30 and progress 5
                                // gives 150 out of 255.
                                spaceLayout.setBackgroundColor(Color.argb(progress * 30, 170, 170,
                                        170));
                            }
                        });
                    }

                    @Override
                    public void onKeyUp(int index) {
                    }

                }, 5), 0L, 100L);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);
        // After the activity leaves the stack, LeakCanary watches it when a RefWatcher is
        // available, so a lingering reference to it is reported.
        RefWatcher refWatcher = HJApplication.getRefWatcher(this.activity);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the list is fetched again each time.
        loadCourses();
    }

}
