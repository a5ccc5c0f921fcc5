/*
 * Shows a list of items loaded through MoocApi.getTeacherInfo, marks as selected those whose ids
 * appear in the semicolon-separated content extra, and returns the selection to the caller.
 * onCreate reads the extras and sets the height of the top spacer. It then schedules a repeating
 * tint of that spacer and, only in FUNCTION_EDIT_CURRI_TAG mode, wires the list and the save
 * button. The enabled flag on each ShareToken in the adapter is the state shared by loading, row
 * taps and submitSelection. A tap on the root view injects a back key, and onBackPressed clears
 * the backgrounds and finishes with a slide transition.
 */
package cn.com.brirerel.mooc.curriculum;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.CategoryAdapter;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Chapter;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.ShareToken;
import cn.com.brirerel.mooc.event.BackKeyNotifier;
import cn.com.brirerel.mooc.event.KeyEventListener;
import cn.com.brirerel.mooc.scheduler.RepeatTask;
import cn.com.brirerel.mooc.scheduler.TaskScheduler;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CurriculumCreate2Activity extends Activity {
    private RecyclerView categoryList;
    private CategoryAdapter adapter;

    private Activity hostActivity;

    private LinearLayout spaceLayout;
    private RelativeLayout rootView;

    /**
     * Pixel height given to the top spacer layout, read from the space_height extra, 200 when
     * absent.
     */
    private int spaceHeight;
    private String title;
    /**
     * Semicolon-separated ids; each listed id is marked selected when the list loads.
     */
    private String content;  // for editing mode
    /**
     * Mode key; only FUNCTION_EDIT_CURRI_TAG builds the list and lets save submit, and it must be
     * non-null because equalsIgnoreCase is called on it.
     */
    private String function;

    private Button saveButton;

    private List<Course> items = new ArrayList<>();
    /**
     * Last loaded list data; set on success and set back to null on error or on any progress
     * report.
     */
    private Chapter categoryData;

    private SaveButtonClickListener saveClickListener = new SaveButtonClickListener();

    /**
     * Message codes 101 and 102 both lead to refresh; a message that arrives after the activity
     * has been collected is dropped because the weak reference returns null.
     */
    private static class CreateActivityHandler extends Handler {
        private final WeakReference<CurriculumCreate2Activity> activityRef;  // use weak ref to prevent potential memory leaks

        private CreateActivityHandler(CurriculumCreate2Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CurriculumCreate2Activity activity = activityRef.get();
            if (null != activity) {
                if (msg.what == 101) {
                    activity.refresh();
                } else if (msg.what == 102) {
                    activity.refresh();
                }
            }
        }
    }

    CreateActivityHandler handler = new CreateActivityHandler(this);

    /**
     * The extra keys used here must match readExtras, which reads them back in onCreate.
     */
    public static Intent createIntent(Context context, int spaceHeight, String title, String function, String stringContent) {
        Intent intent = new Intent();
        intent.setClass(context, CurriculumCreate2Activity.class);
        intent.putExtra("space_height", spaceHeight);
        intent.putExtra("title", title);
        intent.putExtra("content", stringContent);
        intent.putExtra("function", function);
        return intent;
    }

    private void refresh() {

    }

    private void initEditMode() {
        if (function.equalsIgnoreCase("FUNCTION_EDIT_CURRI_TAG")) {
            initRecyclerView();
        }
    }

    /**
     * The adapter is created with null items before loadCategories runs, because the success
     * callback fills it through setItems.
     */
    private void initRecyclerView() {
        saveButton = (Button) findViewById(R.id.ib_curriculum_catogary_save);
        saveButton.setOnClickListener(saveClickListener);

        categoryList = (RecyclerView) findViewById(R.id.rv_curriculum_catogary);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(hostActivity);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);  // Vertical list
        categoryList.setLayoutManager(mLayoutManager);

        adapter = new CategoryAdapter(hostActivity, null, itemClickListener);
        categoryList.setAdapter(adapter);

        loadCategories();
    }

    private void loadCategories() {

        AppUtils.refreshCache();
        MoocApi.getTeacherInfo(hostActivity, new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), hostActivity.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onSuccess(Object response) {
                // Starts as an empty array, so a null or empty content leaves every item
                // unselected.
                String [] selectedCodeStrings = new String[0];

                categoryData = (Chapter) response;
                List<ShareToken> tokens = categoryData.lessons;

                // Every item is reset first, so only ids listed in content end up selected; e.g.
                // content "a;B;" splits into "a" and "B" (split drops the trailing empty entry)
                // and enables the items with ids "A" and "b".
                for (ShareToken item : tokens) {
                    item.enabled = false;
                }

                if (!TextUtils.isEmpty(content)) {
                    selectedCodeStrings = content.split(";");
                }

                List<String> selectedCodes = new ArrayList<>();
                if (selectedCodeStrings!= null && selectedCodeStrings.length > 0) {
                    for (String code : selectedCodeStrings) {
                        // The trim only skips blank entries; the match below uses the code as
                        // split, so an entry with spaces around it matches no id.
                        if (!TextUtils.isEmpty(code.trim())) {
                            for (ShareToken item : tokens) {
                                if (item.id.equalsIgnoreCase(code)) {
                                    item.enabled = true;
                                }
                            }
                        }
                    }
                }
                // Replaces the adapter's items with the loaded list and redraws every row.
                adapter.setItems(tokens);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e) {
                categoryData = null;
            }

            @Override
            public void onProgress(int progress) {
                // Any progress report discards the loaded data; the value 3 is handled as an
                // expired session.
                categoryData = null;

                if (3 == progress) {
                    AppUtils.handleSessionExpired(CurriculumCreate2Activity.this);
                }
            }
        });
    }

    /**
     * Keeps a single selection: tapping an unselected row clears every row and then selects that
     * row, e.g. A on and B off, tap B gives A off and B on; tapping a row that is already on
     * changes nothing and only redraws.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {  // RecyclerView's items
        @Override
        public void onItemClick(View view, int layoutPosition) {
            boolean select_state = adapter.getItems().get(layoutPosition).enabled;
            if (!select_state) {
                for (ShareToken item : adapter.getItems()) {
                    item.enabled = false;
                }
                adapter.getItems().get(layoutPosition).enabled = !select_state;  // this is what we selected
            }

            adapter.notifyDataSetChanged();
        }
    };

    private void onSaveClicked() {
        if (function.equalsIgnoreCase("FUNCTION_EDIT_CURRI_TAG")) {
            submitSelection();
        }
    }

    /**
     * Last submitted values; each is a semicolon-terminated list built by submitSelection.
     */
    private String selectedCodes, selectedNames, selectedExtras;

    /**
     * Builds three strings from the enabled items in list order, one entry per item followed by a
     * semicolon, so the nth entry of names, codes and extras comes from the same item; e.g.
     * enabled ids X and Y give codes "X;Y;". With nothing enabled, codes is empty, a toast is
     * shown and the activity stays open; otherwise the three strings are returned as content,
     * content2 and content3 with RESULT_OK.
     */
    private void submitSelection() {
        StringBuilder sb = new StringBuilder();
        List<ShareToken> tokens = adapter.getItems();
        for (ShareToken item : tokens) {
            if (item.enabled) {
                sb.append(item.secret);
                sb.append(";");
            }
        }
        selectedNames = sb.toString();

        StringBuilder sb2 = new StringBuilder();
        for (ShareToken item : tokens) {
            if (item.enabled) {
                sb2.append(item.id);
                sb2.append(";");
            }
        }
        selectedCodes = sb2.toString();

        StringBuilder sb3 = new StringBuilder();
        for (ShareToken item : tokens) {
            if (item.enabled) {
                sb3.append(item.expire);
                sb3.append(";");
            }
        }
        selectedExtras = sb3.toString();

        if (TextUtils.isEmpty(selectedCodes)) {
            ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_category_not_selected));
        } else {
            Intent i = new Intent();
            i.putExtra("content", selectedNames);
            i.putExtra("content2", selectedCodes);
            i.putExtra("content3", selectedExtras);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    class SaveButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the save button's id reacts; any other view sharing this listener is ignored.
            switch (v.getId()) {
                case R.id.ib_curriculum_catogary_save:
                    onSaveClicked();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Routes a back press through BackKeyNotifier: its onKeyDown injects a back key down and up
     * with Instrumentation, and any exception thrown there is printed, not rethrown; a back key
     * that reaches this activity ends in onBackPressed.
     */
    private void simulateBackPress() {
        BackKeyNotifier.getInstance().post(new KeyEventListener() {
            @Override
            public void onKeyDown(int downTime) {
                try {
                    Instrumentation e = new Instrumentation();
                    e.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }

            @Override
            public void onKeyUp(int upTime) {
            }
        });
    }

    private void exitWithAnimation() {
        // Both backgrounds are cleared before finishing, so the tinted spacer and the root
        // background are gone during the exit transition.
        spaceLayout.setBackgroundColor(Color.argb(0, 0xFF, 0xFF, 0xFF));  // TRANSPARENT
        rootView.setBackgroundColor(hostActivity.getResources().getColor(R.color.transparent));

        // Finishing is posted to run after the current message; overridePendingTransition is
        // called right after finish so the slide animations apply to this exit.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                CurriculumCreate2Activity.this.finish();
                hostActivity.overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
            }
        });
    }

    public void readExtras() {
        // Absent extras give 200 for the height and null for the strings.
        spaceHeight = getIntent().getIntExtra("space_height", 200);
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        function = getIntent().getStringExtra("function");
    }

    @Override
    public void onBackPressed() {
        exitWithAnimation();
    }

    /**
     * Filled in onCreate from the current calendar; Calendar.MONTH is zero-based, so January is 0.
     */
    int year, month, day;
    /**
     * maxYear is four years past the current year; the selected month and day start at today's
     * values.
     */
    int maxYear, selectedMonth, selectedDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;

        // Pushed here and removed in onDestroy, so each instance stays on the stack only while it
        // is alive.
        ActivityStack.getInstance().push(this);
        setContentView(R.layout.activity_category_create);
        // Extras must be read before spaceHeight is applied and before initEditMode checks
        // function.
        readExtras();

        rootView = (RelativeLayout) findViewById(R.id.root_View);
        spaceLayout = (LinearLayout) findViewById(R.id.ll_course_create_space);

        // A tap anywhere on the root view is treated as a back press.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simulateBackPress();
            }
        });

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        maxYear = year + 4;
        selectedMonth = month;
        selectedDay = day;

        ViewGroup.LayoutParams params = spaceLayout.getLayoutParams();
        params = spaceLayout.getLayoutParams();
        // LayoutParams.height is in pixels, so the extra's value is used as a pixel height.
        params.height = spaceHeight;
        spaceLayout.setLayoutParams(params);

        // After 500 ms, a repeating task is scheduled with no initial delay and a 100 ms period.
        // Each onKeyDown is moved to the UI thread and sets the spacer's alpha to 30 times
        // downTime, e.g. 3 gives alpha 90 over a gray tint.
        spaceLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                TaskScheduler.getInstance().schedule(new RepeatTask(new KeyEventListener() {
                    @Override
                    public void onKeyDown(int downTime) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                spaceLayout.setBackgroundColor(Color.argb(30 * downTime, 0xAA, 0xAA, 0xAA));
                            }
                        });
                    }

                    @Override
                    public void onKeyUp(int upTime) {

                    }
                }, 5), 0L, 100L);
            }
        }, 500);

        // Runs last, after the views and extras are ready; in any other mode the list and the save
        // button are never wired.
        initEditMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);

        // LeakCanary watches the destroyed activity so it can report it if it stays reachable;
        // when the watcher is null, nothing is watched.
        RefWatcher refWatcher = HJApplication.getRefWatcher(hostActivity);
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
    }
}
