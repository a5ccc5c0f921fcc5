/*
 * Shows a teacher's details as a list of Payload rows in a RecyclerView fed by InfoAdapter. The
 * teacher id comes from an optional Course in the intent. On every resume it fetches the details
 * with MoocApi.getTeacherInfoById and keeps the result in teacher. It then posts message 100, and
 * the handler rebuilds the whole row list from that field. onDestroy drops the listeners and any
 * queued messages.
 */
package cn.com.brirerel.mooc.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TeacherDetailActivity extends ThemeActivity {
    private Context context;

    private Course courseBean;
    private RecyclerView recyclerView;
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Looks the clicked row up by position in the adapter's current item list.
            Payload payload = adapter.getItems().get(position);
            if (payload.code == 151) {

            }
        }
    };
    private ItemClickListener clickListener = new ItemClickListener() {
        @Override
        public void onClick(int type, int extra) {

        }
    };
    /**
     * The handler is built with the activity, so it runs on the main thread's looper. Posting to
     * it moves the list rebuild onto the UI thread whatever thread the network callback uses.
     */
    private TeacherDetailHandler handler = new TeacherDetailHandler(this);
    private InfoAdapter adapter;

    private TeacherDetail teacher;

    /**
     * With a null course no extra is added, courseBean stays null, and loadTeacher asks for an
     * empty user id.
     */
    public static Intent createIntent(Context context, Course course) {
        Intent intent = new Intent(context, TeacherDetailActivity.class);
        if (course != null) {
            intent.putExtra("course_bean", course);
        }

        return intent;
    }

    private void applyStatusBarPadding() {

    }

    /**
     * Replaces the adapter's whole list each time instead of patching rows.
     */
    private void showItems() {
        List<Payload> payloads = buildItems();

        adapter.setItems(payloads);
        adapter.notifyDataChanged();
    }

    /**
     * A null teacher, which happens only if onSuccess delivered null, gives one placeholder row.
     * Otherwise it adds a row for baseInfo, a row for the introduction, an optional titles block
     * and a closing row with code 169. It relies on baseInfo being non-null.
     */
    private List<Payload> buildItems() {
        List<Payload> items = new ArrayList<>();

        if (teacher == null) {
            Payload payload = new Payload();
            payload.code = 1120;
            payload.data = "暂无数据";
            items.add(payload);
        }
        else {
            Payload baseInfoPayload = new Payload();
            baseInfoPayload.code = 190;
            baseInfoPayload.data = teacher.baseInfo;
            items.add(baseInfoPayload);

            Payload payload1 = new Payload();
            payload1.code = 191;
            payload1.data = teacher.baseInfo.introduction;
            items.add(payload1);

            // The titles block is a row with code 170, a heading row and at most three title rows.
            // With five titles, index reaches 5 but only the first three are added.
            if (teacher != null && teacher.educations != null && teacher.educations.size() > 0) {
                Payload payload2 = new Payload();
                payload2.code = 170;
                payload2.data = 4;
                payload2.extra = "#FFE8E8E8";
                items.add(payload2);

                Payload payload3 = new Payload();
                payload3.code = 192;
                payload3.data = "所获职称";
                items.add(payload3);

                // only the first three titles are shown
                int index = 0;
                for (AcademicTitle title : teacher.educations) {
                    Payload payload4 = new Payload();
                    payload4.code = 193;
                    payload4.data = title;
                    if (index < 3) {
                        items.add(payload4);
                    }

                    index++;
                }
            }

            Payload payload9 = new Payload();
            payload9.code = 169;
            payload9.data = 20;
            payload9.extra = "#00D8D8D8";
            items.add(payload9);
        }

        return items;
    }

    private void readIntent() {
        courseBean = (Course) getIntent().getSerializableExtra("course_bean");
    }

    /**
     * Runs on each onResume, so the list is fetched again every time the screen returns to the
     * foreground.
     */
    private void loadTeacher() {
        String userId = "";
        if (courseBean != null && !TextUtils.isEmpty(courseBean.teacherId)) {
            userId = courseBean.teacherId;
        }
        MoocApi.getTeacherInfoById(context, userId, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int code) {
                // Of the progress codes, only 2 shows a message (a parameter error). The others
                // are ignored.
                if (code == 4) {
                }
                else if (code == 2) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_param_error));
                }
            }

            @Override
            public void onError(Exception e) {
                // Removes the cached base info stored under a key built from the user token. The
                // key text must match the one used where the cache is written, or nothing is
                // removed.
                String userId = AppUtils.getUserToken(context);
                String cacheKeyBaseInfo = "teaher_info_" + userId;
                CacheManager.getInstance(context).remove(cacheKeyBaseInfo);

                ToastUtil.getInstance().showText(HJApplication.getAppContext(), e.getMessage());
            }

            @Override
            public void onResponse(Object data) {

            }

            @Override
            public void onSuccess(Object data) {
                // teacher is only assigned here. The rebuild happens when message 100 is handled.
                teacher = (TeacherDetail) data;

                handler.obtainMessage(100).sendToTarget();
            }
        });
    }

    private void initViews() {
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.rl_teacher_detail_header);
        setViewBackgroundColor(headerLayout, blueColor);

        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvTitle.setText(R.string.str_teacher_detail);
        ImageView backButton = (ImageView) findViewById(R.id.iv_toolbar_back);
        backButton.setImageResource(R.drawable.icon_return_selector);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView confirmButton = (TextView) findViewById(R.id.tv_confirm);
        confirmButton.setVisibility(View.INVISIBLE);

        recyclerView = (RecyclerView) findViewById(R.id.rv_teacher_detail);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter = new InfoAdapter(context);
        // The adapter is told it has a header row.
        adapter.setHasHeader(true);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setItemClickListener(clickListener);

        this.recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;

        setContentView(R.layout.activity_teacher_detail);

        readIntent();

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // When the application provides a leak watcher, the destroyed activity is handed to it so
        // leaks can be reported.
        RefWatcher refWatcher = HJApplication.getRefWatcher(context);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }

        try {
            itemClickListener = null;
            clickListener = null;
            context = null;

            if (handler != null) {
                // Clearing the queue stops a pending message 100 from rebuilding the list of a
                // destroyed activity.
                handler.removeCallbacksAndMessages(null);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadTeacher();
    }

    /**
     * Message 100 rebuilds the list and 203 calls applyStatusBarPadding. Other codes, and messages
     * that arrive after the activity has been collected, are ignored.
     */
    private static class TeacherDetailHandler extends Handler {
        private final WeakReference<TeacherDetailActivity> activityRef;
        private TeacherDetailHandler(TeacherDetailActivity activity) {
            activityRef = new WeakReference<TeacherDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            TeacherDetailActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 100: {
                        activity.showItems();
                    }
                    break;

                    case 203: {
                        activity.applyStatusBarPadding();
                    }
                    break;
                }
            }
        }
    }
}
