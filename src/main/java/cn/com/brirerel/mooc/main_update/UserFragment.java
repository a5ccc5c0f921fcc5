/*
 * Builds the user ("my") tab: a header with avatar, name, score and teacher badge, two grids of
 * shortcut cells, and rows that each open another screen or run an action. fetchData sends two
 * independent requests, UserApi for the account and MoocApi for teacher details. Each success
 * stores its result, the account in the CacheManager under "account" and the teacher reply in
 * teacherInfo, then sends a message to UserHandler. UserHandler runs refreshUserInfo on the main
 * looper, which redraws the header, picks the course shortcuts and posts a RefreshRunnable to
 * resize the header image and grids. The grid adapters share the practiceItems and courseItems
 * lists, so the load methods refill those lists in place and the grid then only needs a notify.
 * checkUpdate stores server version values in fields and the cache, and checkAppVersion then
 * compares them with the installed version code.
 */
package cn.com.brirerel.mooc.main_update;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.cart.CourseCartActivity;
import cn.com.brirerel.mooc.cart.CourseSecretActivity;
import cn.com.brirerel.mooc.course.CacheManagerActivity;
import cn.com.brirerel.mooc.curriculum.CurriculumManagerActivity;
import cn.com.brirerel.mooc.curriculumassess.CurriculumAssessManager;
import cn.com.brirerel.mooc.exam.MyCollectionActivity;
import cn.com.brirerel.mooc.exam.MyErrorActivity;
import cn.com.brirerel.mooc.exam_update.HjExamActivity;
import cn.com.brirerel.mooc.filter.CourseFilter;
import cn.com.brirerel.mooc.imageloader.ImageLoader;
import cn.com.brirerel.mooc.main.AccountMessageActivity;
import cn.com.brirerel.mooc.main.ChooseCourseActivity;
import cn.com.brirerel.mooc.message.FeedbackActivity;
import cn.com.brirerel.mooc.message.HelpNewActivity;
import cn.com.brirerel.mooc.message.MessageActivity;
import cn.com.brirerel.mooc.model.Account;
import cn.com.brirerel.mooc.model.Chapter;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.NameCount;
import cn.com.brirerel.mooc.pattern.store.PatternHelper;
import cn.com.brirerel.mooc.pattern.store.PatternPrefs;
import cn.com.brirerel.mooc.practice.PracticeMoreActivity;
import cn.com.brirerel.mooc.share.LabsCenterActivity;
import cn.com.brirerel.mooc.start.AppUpdateActivity;
import cn.com.brirerel.mooc.start.PasswordLoginActivity;
import cn.com.brirerel.mooc.start.PasswordModiActivity;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.study.StudyActivity;
import cn.com.brirerel.mooc.study.StudyRecordActivity;
import cn.com.brirerel.mooc.studyplan.StudyPlanListActivity;
import cn.com.brirerel.mooc.teacher.TeacherInfoActivity;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.GridViewUtil;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.StatusBarUtil;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.mooc.util.UserApi;
import cn.com.brirerel.openlibrary.cache.CacheManager;
import cn.com.brirerel.openlibrary.okhttputils.OkHttpUtils;
import cn.com.brirerel.openlibrary.okhttputils.callback.StringCallback;
import cn.com.brirerel.openlibrary.okhttputils.request.GetRequest;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */
public class UserFragment extends LazyFragment implements View.OnClickListener {

    /**
     * Both runnables hold only a weak reference to this fragment, and the tag passed in picks the
     * action in run: "INSTANCE1" resizes the header and grids, and "INSTANCE2" starts a
     * pull-to-refresh. onDestroy removes them from the views they may be posted on.
     */
    private RefreshRunnable instance1Task = new RefreshRunnable(this, "INSTANCE1");
    private RefreshRunnable instance2Task = new RefreshRunnable(this, "INSTANCE2");
    private RelativeLayout curriculumLayout, curriAssessLayout;
    private RelativeLayout accountLayout;
    private TextView nameView;
    private TextView scoreView;
    private TextView versionView;
    private CircleImageView avatarView;
    private Activity activity;
    private ImageView teacherIcon;
    private ImageView headerBackground;
    private ImageView redPointView;
    /**
     * Last account read from the CacheManager key "account" by refreshUserInfo. While it is null,
     * the name, score, avatar and course grid keep what they showed before.
     */
    private Account account;
    /**
     * Teacher details from MoocApi.getTeacherInfo. Set on success, and reset to null on error or
     * on any progress report. Null makes refreshUserInfo show five course shortcuts; a value with
     * id "1" shows seven, and any other value shows six.
     */
    private Chapter teacherInfo;
    private PageSwitchListener updateListener;
    /**
     * Created in onCreate. Both network callbacks send it empty messages so that refreshUserInfo
     * runs on the main looper.
     */
    private UserHandler handler;

    private SwipeRefreshLayout refreshLayout;

    private GridView practiceGrid;
    private GridView courseGrid;
    /**
     * Each adapter is built over the same list object held in practiceItems or courseItems.
     * Filling those lists in place changes what the grid shows once notifyDataSetChanged is
     * called.
     */
    private AtomAdapter practiceAdapter;
    private AtomAdapter courseAdapter;
    private List<NameCount> practiceItems;
    private List<NameCount> courseItems;

    /**
     * Installed version code, read again from AppUtils each time checkAppVersion's callback or
     * onResume runs.
     */
    private int localVersionCode;
    /**
     * Server values written by checkUpdate and compared in checkAppVersion. Both start at 0 and
     * keep their previous values if a later response fails to supply them.
     */
    private int minVersionCode, versionCode;
    /**
     * Also copied into the CacheManager under version_info, md5_check_code and apk_download_url.
     * checkAppVersion reads the info text back from the cache, but takes the md5 and URL from
     * these fields.
     */
    private String versionInfo, md5Code, apkUrl;
    /**
     * Kept in a field so the OK button's listener, which is created before the dialog exists, can
     * dismiss it.
     */
    private Dialog confirmDialog;

    /**
     * 从服务器读取版本更新信息
     */
    private void checkUpdate(final Refreshable callback) {
        // AppUtils.getUpdateUrl receives the fixed update JSON address and returns the URL that is
        // actually requested.
        String updateUrl = AppUtils.getUpdateUrl("https://update.example/resources/mobileConfig/educloud/update/android/update.json");
        GetRequest getRequest = OkHttpUtils.get(updateUrl);
        // The request is tagged with its own URL, so the HTTP library can find it by that tag
        // later.
        getRequest.tag(updateUrl);
        getRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(String body, Call call, Response response) {
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(body);
                    int result;
                    // A body without a "result" key counts as result 1, so a bare update JSON is
                    // accepted. Any other explicit value ends processing without a message.
                    if (jsonObject.has("result")) {
                        result = jsonObject.getInt("result");
                    } else {
                        result = 1;
                    }
                    if (result != 1) return;

                    try {
                        // The two version codes are required. If either is missing, the
                        // JSONException skips the three optional reads below, yet the callback
                        // still runs with whatever codes the fields held before.
                        minVersionCode = jsonObject.getInt("min_version_code");
                        versionCode = jsonObject.getInt("version_code");

                        // Each optional string has its own try, so a missing version_info does not
                        // stop md5_check_code or apk_download_url from being read and cached.
                        try {
                            versionInfo = jsonObject.getString("version_info");
                            CacheManager.getInstance(HJApplication.getAppContext()).put("version_info", versionInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            md5Code = jsonObject.getString("md5_check_code");
                            CacheManager.getInstance(HJApplication.getAppContext()).put("md5_check_code", md5Code);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            apkUrl = jsonObject.getString("apk_download_url");
                            CacheManager.getInstance(HJApplication.getAppContext()).put("apk_download_url", apkUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs whether the version-code block succeeded or failed. It is skipped only
                    // when the body is not valid JSON or result differs from 1.
                    callback.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Only a network error tells the user anything. A success with an unreadable body
                // or a result other than 1 shows nothing.
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_net_error));
            }
        });
    }

    /**
     * Sends the logout request for the given login name. Session handling happens in the
     * callback's onSuccess and onProgress; onResponse and onError do nothing.
     */
    private void logout(String loginName) {
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onStart() {
                // onStart shows the str_net_exception text before the outcome of the request is
                // known.
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onSuccess(Object result) {
                // After a successful logout, the session-expired handling runs against the host
                // activity and a short success toast follows.
                AppUtils.handleSessionExpired(activity);
                Toast.makeText(activity, R.string.str_logout_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Object result) {

            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onProgress(int progress) {
                // Progress codes 2 and 3 lead to the same session-expired handling as success.
                // Other codes are ignored.
                if (2 == progress || 3 == progress) {
                    AppUtils.handleSessionExpired(activity);
                }
            }
        };
		UserApi.logout(activity, loginName, callback);
    }

    /**
     * Resizes an image view to a fraction of the screen width while keeping a w:h aspect ratio. w
     * and h set only the ratio, not a pixel size, and w must not be zero.
     */
    public static void adjustImageSize(Activity activity, ImageView imageView, int w, int h, float scale) {
        Field field;
        // Reads the drawable's intrinsic width and height through ImageView's private fields. If
        // either field is missing or cannot be accessed, the method returns early and leaves the
        // layout unchanged.
        try {
            field = ImageView.class.getDeclaredField("mDrawableWidth");
            field.setAccessible(true);
            int actualWidth = (int)field.get(imageView);
            field = ImageView.class.getDeclaredField("mDrawableHeight");
            field.setAccessible(true);
            int actualHeight = (int)field.get(imageView);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }

        int[] screenSize = AppUtils.getScreenSize(activity);
        int newW = (int)(((float)screenSize[0]) * scale);
        // Height follows width by the ratio. With a 1080-pixel-wide screen, scale 1.0, w 375 and h
        // 148, newW is 1080 and newH is 1080 × 148 / 375 = 426.24, truncated to 426.
        int newH = (int)((screenSize[0] * scale * h) / ((float)w));
        // The view must already have layout params. They are changed in place and set back so that
        // a new layout is requested.
        ViewGroup.LayoutParams imageSize = imageView.getLayoutParams();
        imageSize.height = newH;
        imageSize.width = newW;
        imageView.setLayoutParams(imageSize);
    }

    /**
     * Sizes the image the same way as adjustImageSize, then gives a paired text view the same
     * width so the two line up. The text view's height is left as it is.
     */
    public static void adjustImageAndTextSize(Activity activity, ImageView imageView, TextView textView, int w, int h, float scale) {
        Field field;
        try {
            field = ImageView.class.getDeclaredField("mDrawableWidth");
            field.setAccessible(true);
            int actualWidth = (int)field.get(imageView);
            field = ImageView.class.getDeclaredField("mDrawableHeight");
            field.setAccessible(true);
            int actualHeight = (int)field.get(imageView);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return;
        }

        int[] screenSize = AppUtils.getScreenSize(activity);
        int newW = (int)(((float)screenSize[0]) * scale);
        int newH = (int)((screenSize[0] * scale * h) / ((float)w));
        ViewGroup.LayoutParams imageSize = imageView.getLayoutParams();
        imageSize.height = newH;
        imageSize.width = newW;
        imageView.setLayoutParams(imageSize);

        // Only the width is copied from the image result; a text view without layout params would
        // fail here.
        ViewGroup.LayoutParams textSize = textView.getLayoutParams();
        textSize.width = newW;
        textView.setLayoutParams(textSize);
    }

    /**
     * 功能入口网格适配器
     */
    class AtomAdapter extends BaseAdapter {
        /**
         * items is the list passed in, not a copy, so the fragment's load methods change it
         * directly.
         */
        private Context context;
        private LayoutInflater inflater;
        private List<NameCount> items;

        AtomAdapter(Context c, List<NameCount> ins) {
            context = c;
            inflater = LayoutInflater.from(c);
            items = ins;
        }

        /**
         * Replaces the backing list without notifying, so callers follow it with
         * notifyDataSetChanged.
         */
        public void setItems(List<NameCount> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // The cell count follows the current list size, so a refill changes the number of
            // cells at the next notify.
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself rather than the NameCount. The click handlers look items
            // up in the lists directly instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // View holder pattern. A new cell inflates item_atom and caches its label and icon in
            // the tag; a recycled convertView reuses them without more findViewById calls.
            AtomViewHolder holder;
            if (convertView == null) {
                holder = new AtomViewHolder();
                // With a null parent, the layout_ attributes on item_atom's root are not applied
                // against the grid.
                convertView = inflater.inflate(R.layout.item_atom, null);
                holder.label = (TextView)convertView.findViewById(R.id.tv_item_atom);
                holder.icon = (ImageView)convertView.findViewById(R.id.iv_item_atom);
                convertView.setTag(holder);
            } else {
                holder = (AtomViewHolder)convertView.getTag();
            }

            NameCount nameCount = items.get(i);
            // The label comes from the item's name key, compared ignoring case. A name outside
            // this chain sets no text, so the cell keeps whatever text its layout or a recycled
            // view held.
            if (nameCount.name.equalsIgnoreCase("ATOM_GROUP1_1")) {
                holder.label.setText("练习");
            } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP1_2")) {
                holder.label.setText("错题");
            } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP1_3")) {
                holder.label.setText("收藏");
            } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP2_1")) {
                holder.label.setText("学习计划");
            } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP2_2")) {
                holder.label.setText("我的课程");
            } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP2_3")) {
                holder.label.setText("我的收藏");
            } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP2_4")) {
                holder.label.setText("学习记录");
            } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP2_4_5")) {
                holder.label.setText("专属课程");
            } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP2_5")) {
                holder.label.setText("自建课程");
            } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP2_6")) {
                holder.label.setText("课程审批");
            }

            // count holds a drawable resource id, as the load methods store it, so it is set
            // directly as the icon.
            holder.icon.setImageResource(nameCount.count);

            return convertView;
        }

        class AtomViewHolder {
            TextView label;
            ImageView icon;
        }
    }

    /**
     * Creates the fragment with an empty arguments bundle. This is the way to get an instance,
     * since the constructor is private.
     */
    public static UserFragment newInstance() {
        Logger.error("FRAGMENT__", "MainFragment :: newInstance");
        UserFragment fragment = new UserFragment();

        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Handler that ignores message contents: any message makes it redraw the user header if the
     * fragment is still reachable. The weak reference means a pending message does not keep a
     * destroyed fragment alive.
     */
    static class UserHandler extends Handler {
        WeakReference<UserFragment> activityRef;

        public UserHandler(UserFragment activity) {
            // Binding to the main looper makes refreshUserInfo run on the UI thread whichever
            // thread sends the message. getContext must be non-null, which holds once the fragment
            // is attached, as it is in onCreate.
            super(activity.getContext().getMainLooper());
            activityRef = new WeakReference<UserFragment>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // get returns null once the fragment has been collected, and the message is then
            // dropped.
            final UserFragment fragment = activityRef.get();
            if (fragment != null) {
                fragment.refreshUserInfo();
            }
        }
    }

    /**
     * Runnable posted to views so that fragment work runs later on the UI thread without holding
     * the fragment strongly.
     */
    public static class RefreshRunnable implements Runnable {

        private WeakReference<UserFragment> activityRef;
        private String instanceTag;

        public RefreshRunnable(UserFragment fragment, String tag) {
            activityRef = new WeakReference<UserFragment>(fragment);
            instanceTag = tag;
        }

        @Override
        public void run() {
            final UserFragment fragment = activityRef.get();
            if (fragment != null) {
                // Tags are compared ignoring case. A tag other than the two known ones does
                // nothing.
                if (instanceTag.equalsIgnoreCase("INSTANCE1")) {
                    fragment.adjustHeaderAndGrids();
                } else if (instanceTag.equalsIgnoreCase("INSTANCE2")) {
                    fragment.triggerRefresh();
                }
            }
        }
    }

    /**
     * Pull-to-refresh hides the spinner at once and then reloads. The spinner does not wait for
     * the network replies.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshLayout.setRefreshing(false);
            fetchData();
        }
    };

    /**
     * Shows the spinner and calls the listener directly. The listener turns the spinner off again
     * before fetching, so it only flashes.
     */
    private void triggerRefresh() {
        refreshLayout.setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * Any exception while sizing, such as a view that is not yet created, is printed and ignored,
     * and the previous sizes stay.
     */
    private void adjustHeaderAndGrids() {
        try {
            // The header background keeps a 375:148 ratio at full screen width.
            adjustImageSize(activity, headerBackground, 375, 148, 1.0f);
            float density = StatusBarUtil.getDensity(activity);
            // Both grids get the same call with 4 and with 24 dp converted to pixels. At density
            // 3.0 that value is (int)(24 × 3.0) = 72.
            GridViewUtil.setHeightByRows(4, practiceGrid, (int) (24.0f * density), 0);
            GridViewUtil.setHeightByRows(4, courseGrid, (int) (24.0f * density), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears courseItems and refills it in place with five shortcuts, for the case with no teacher
     * data. Clearing first keeps repeated refreshes from stacking duplicates.
     */
    private void loadBasicCourseItems() {
        courseItems.clear();
		courseItems.add(new NameCount("ATOM_GROUP2_1", R.drawable.my_icon_plan));
        courseItems.add(new NameCount("ATOM_GROUP2_2", R.drawable.my_icon_course));
        courseItems.add(new NameCount("ATOM_GROUP2_3", R.drawable.my_icon_collect));
        courseItems.add(new NameCount("ATOM_GROUP2_4", R.drawable.my_icon_takenotes));
        courseItems.add(new NameCount("ATOM_GROUP2_4_5", R.drawable.my_icon_private));
    }

    /**
     * Six shortcuts: the five basic ones plus ATOM_GROUP2_5. Used when teacher data exists but its
     * id is not "1".
     */
    private void loadCourseItemsWithBuild() {
        courseItems.clear();
        courseItems.add(new NameCount("ATOM_GROUP2_1", R.drawable.my_icon_plan));
        courseItems.add(new NameCount("ATOM_GROUP2_2", R.drawable.my_icon_course));
        courseItems.add(new NameCount("ATOM_GROUP2_3", R.drawable.my_icon_collect));
        courseItems.add(new NameCount("ATOM_GROUP2_4", R.drawable.my_icon_takenotes));
        courseItems.add(new NameCount("ATOM_GROUP2_4_5", R.drawable.my_icon_private));
        courseItems.add(new NameCount("ATOM_GROUP2_5", R.drawable.my_icon_build));
    }

    /**
     * Seven shortcuts: the six above plus ATOM_GROUP2_6. Used when the teacher data's id is "1".
     */
    private void loadCourseItemsFull() {
        courseItems.clear();
        courseItems.add(new NameCount("ATOM_GROUP2_1", R.drawable.my_icon_plan));
        courseItems.add(new NameCount("ATOM_GROUP2_2", R.drawable.my_icon_course));
        courseItems.add(new NameCount("ATOM_GROUP2_3", R.drawable.my_icon_collect));
        courseItems.add(new NameCount("ATOM_GROUP2_4", R.drawable.my_icon_takenotes));
        courseItems.add(new NameCount("ATOM_GROUP2_4_5", R.drawable.my_icon_private));
        courseItems.add(new NameCount("ATOM_GROUP2_5", R.drawable.my_icon_build));
        courseItems.add(new NameCount("ATOM_GROUP2_6", R.drawable.my_icon_assess));
    }

    /**
     * Adds the three practice shortcuts. Unlike the course loaders it does not clear the list
     * first, so each call adds three more entries.
     */
    private void loadPracticeItems() {
        practiceItems.add(new NameCount("ATOM_GROUP1_1", R.drawable.my_icon_practice));
        practiceItems.add(new NameCount("ATOM_GROUP1_2", R.drawable.my_icon_practice_mintake));
        practiceItems.add(new NameCount("ATOM_GROUP1_3", R.drawable.my_icon_practice_collect));
    }

    /**
     * Configures the refresh gesture: a 100-pixel drag triggers a sync, the spinner uses the
     * default size, and refreshListener receives the gesture.
     */
    private void setupRefreshLayout() {
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
        refreshLayout.setDistanceToTriggerSync(100);
        refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(refreshListener);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light);
    }

    /**
     * Shows the installed version name after the label text.
     */
    private void showVersion() {
        String versionName = AppUtils.getVersionName(activity);
        versionView.setText("版本：" + versionName);
    }

    /**
     * Redraws the header and course grid from the cached account and the last teacher reply, on
     * the main thread via UserHandler. Work inside the try stops at the first exception, but the
     * resize after it is still posted.
     */
    private void refreshUserInfo() {
        try {
            account = (Account) CacheManager.getInstance(HJApplication.getAppContext()).getAsObject("account");
            String loginName = AppUtils.getUserToken();
            // An empty token, or one equal to "123" ignoring case, counts as not logged in. The
            // name then shows the login prompt and the teacher icon is hidden.
            if (!TextUtils.isEmpty(loginName) && !loginName.equalsIgnoreCase("123")) {
                if (account != null) {
                    // When logged in with a cached account, an empty name is replaced by a prompt
                    // to set a nickname.
                    if (!TextUtils.isEmpty(account.name)) {
                        nameView.setText(account.name);
                    } else {
                        nameView.setText("请设置昵称");
                    }

                    // Present teacher data shows the my_icon_teacher image and absent data shows
                    // my_teacher. The icon is made visible in both cases.
                    if (teacherInfo != null) {
                        teacherIcon.setVisibility(View.VISIBLE);
                        teacherIcon.setImageResource(R.drawable.my_icon_teacher);
                        // Example: teacher id "1" gives seven course shortcuts, id "2" or an empty
                        // id gives six, and no teacher data gives five.
                        if (!TextUtils.isEmpty(teacherInfo.id) && "1".equalsIgnoreCase(teacherInfo.id)) {
                            loadCourseItemsFull();
                        } else {
                            loadCourseItemsWithBuild();
                        }
                    } else {
                        teacherIcon.setVisibility(View.VISIBLE);
                        teacherIcon.setImageResource(R.drawable.my_teacher);
                        loadBasicCourseItems();
                    }
                    // courseItems is already the adapter's list, so this mainly triggers the
                    // redraw. The grid is rebuilt only when logged in with a cached account.
                    courseAdapter.setItems(courseItems);
                    courseAdapter.notifyDataSetChanged();
                }
            } else {
                nameView.setText(R.string.str_login_now);
                teacherIcon.setVisibility(View.INVISIBLE);
            }

            // Adds up CourseFilter.getCourseClassNum for every purchased course in the local
            // database, as a float in finishedCount.
            List<Course> purchasedCourses = CourseDbUtils.getPurchasedCourses(HJApplication.getAppContext());
            float finishedCount = 0.0f;
            for (Course course : purchasedCourses) {
                finishedCount += CourseFilter.getCourseClassNum(activity, course);
            }

            // The score text is replaced only when there is a non-empty score; otherwise the view
            // keeps its previous text. This step and the avatar step run for any cached account,
            // even when the token check above failed.
            if (account != null && !TextUtils.isEmpty(account.score)) {
                String scoreText = String.format(getResources().getString(R.string.str_format_score), account.score);
                scoreView.setText(scoreText);
            }
            // filterFinishedCourses receives the same list after the sum has been taken.
            CourseFilter.filterFinishedCourses(activity, purchasedCourses);

            // The picture URL is loaded into the round avatar, with img_head_portrait passed to
            // the loader as the placeholder image.
            if (account != null && !TextUtils.isEmpty(account.picture)) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(activity, avatarView, account.picture, R.drawable.img_head_portrait);
            }
        } catch (Exception e) {
            // Any failure is only printed, and the header views keep whatever they showed before.
            e.printStackTrace();
        }

        // 调整头部背景和网格的尺寸
        headerBackground.post(instance1Task);
    }

    /**
     * Starts the server version check. The comparison runs in the callback, after checkUpdate has
     * stored the server values.
     */
    private void checkAppVersion() {
        checkUpdate(new Refreshable() {
            @Override
            public void execute() {
                Intent intent;
                // The release notes come from the cache rather than from versionInfo. Each "|"
                // becomes a newline, so "a|b" shows as two lines.
                String info = CacheManager.getInstance(HJApplication.getAppContext()).getString("version_info");
                if (!TextUtils.isEmpty(info)) {
                    info = info.replace("|", "\n");
                }

                localVersionCode = AppUtils.getVersionCode(activity);
                // There are three outcomes. With local code 10: min 10 or higher opens the update
                // screen with the last flag true; min 8 with version 12 opens it with false; min 8
                // with version 10 shows the already-newest dialog.
                if (minVersionCode >= localVersionCode) {
                    intent = AppUpdateActivity.newIntent(activity, info, apkUrl, md5Code, versionCode, minVersionCode,
                            localVersionCode, true);
                    // canStartActivity is checked before starting. If no screen can handle the
                    // intent, a toast says it cannot be started.
                    if (AppUtils.canStartActivity(activity, intent, false)) {
                        AppUtils.startActivity(activity, intent);
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                activity.getString(R.string.str_cant_start_activity));
                    }
                } else if (localVersionCode < versionCode) {
                    // Reached only when the minimum is below the installed code but the server's
                    // version code is higher.
                    intent = AppUpdateActivity.newIntent(activity, info, apkUrl, md5Code, versionCode, minVersionCode,
                            localVersionCode, false);
                    if (AppUtils.canStartActivity(activity, intent, false)) {
                        AppUtils.startActivity(activity, intent);
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                activity.getString(R.string.str_cant_start_activity));
                    }
                } else {
                    // The dialog has a hint icon and an OK button. It is stored in confirmDialog
                    // before the user can tap OK, so the listener's dismiss call finds it.
                    confirmDialog = DialogUtils.showAlertText(activity, null, R.drawable.popup_icon_hint, getString(R.string.str_version_newest),
                            null, getString(R.string.str_sure), null, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirmDialog.dismiss();
                        }
                    }, false);
                }
            }
        });
    }

    /**
     * Stores the page-switch listener given by the host.
     */
    public void setUpdateListener(PageSwitchListener listener) {
        updateListener = listener;
    }

    /**
     * LazyFragment's load hook forwards to fetchData.
     */
    @Override
    protected void loadData() {
        fetchData();
    }

    /**
     * Sends two independent requests, one for the account and one for teacher info. Each success
     * sends a message to handler, so refreshUserInfo can run twice, once per reply and in either
     * order. The run after both replies reflects both.
     */
    public void fetchData() {
        try {
            AppUtils.getUserToken();
            UserApi.refreshUserInfo(new ResultCallback() {
                @Override
                public void onStart() {
                    // The str_net_exception toast is shown only while the fragment is attached,
                    // because activity is null after onDetach.
                    try {
                        if (activity != null) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    try {
                        // The account is stored under "account" before the message is sent,
                        // because refreshUserInfo reads it from the cache and not from this
                        // callback.
                        Account account = (Account) result;
                        CacheManager.getInstance(HJApplication.getAppContext()).put("account", account);
                        AppUtils.refreshCache();
                        handler.obtainMessage().sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Object result) {
                }

                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onProgress(int progress) {
                    // Only progress code 3 runs the session-expired handling here, using
                    // getActivity(). logout also reacts to code 2.
                    if (3 == progress) {
                        AppUtils.handleSessionExpired(getActivity());
                    }
                }
            });

            MoocApi.getTeacherInfo(activity, new ResultCallback() {
                @Override
                public void onStart() {
                    try {
                        if (activity != null) {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(), activity.getResources().getString(R.string.str_net_exception));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(Object result) {
                    // The reply is cast to Chapter and kept. The message then makes
                    // refreshUserInfo choose the course shortcuts from it.
                    teacherInfo = (Chapter) result;
                    handler.obtainMessage().sendToTarget();
                }

                @Override
                public void onResponse(Object result) {

                }

                @Override
                public void onError(Exception e) {
                    // On error the teacher data is cleared but no message is sent, so the grid
                    // changes only at the next refreshUserInfo.
                    teacherInfo = null;
                }

                @Override
                public void onProgress(int progress) {
                    // Any progress report, whatever its code, also clears the teacher data.
                    teacherInfo = null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Private, so instances come from newInstance. The lint suppression covers the non-public
     * constructor.
     */
    @SuppressLint("ValidFragment")
    private UserFragment() {
        Logger.error("交通云教育_平板生命周期__", UserFragment.class.getSimpleName() + "  UserFragment call");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is kept as an Activity for intents, toasts and resources. A context that is not
        // an Activity would throw ClassCastException here.
        this.activity = (Activity) context;
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The token is read once per click. The avatar and name case compares it with "123", and
        // the logout case passes it on.
        String loginName = AppUtils.getUserToken();
        switch (view.getId()) {
            // The teacher badge opens the teacher info screen.
            case R.id.iv_account: {
                intent = TeacherInfoActivity.createIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
                break;
            }
            case R.id.civ_account_img:
            case R.id.tv_account: {
                // With the "123" token, a tap on the avatar or name clears the saved token and
                // opens password login. If the main activity instance exists, it is told to
                // release and finish. The account details screen is not opened in this case.
                if (loginName.equalsIgnoreCase("123")) {
                    AppUtils.saveToken(activity, "");
                    intent = PasswordLoginActivity.createIntent(activity, null);
                    if (AppUtils.canStartActivity(activity, intent, false)) {
                        AppUtils.startActivity(activity, intent);
                        if (HjMainActivity.getInstance() != null) {
                            HjMainActivity.getInstance().releaseAndFinish();
                        }
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                activity.getString(R.string.str_cant_start_activity));
                    }
                    break;
                }

                // Any other token opens the account details screen.
                intent = AccountMessageActivity.getStartIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
                break;
            }
            case R.id.rl_study_plan: {
                intent = StudyPlanListActivity.newIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
                break;
            }
            case R.id.rl_curri_assess: {
                intent = CurriculumAssessManager.createIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
                break;
            }
            case R.id.rl_curriculum: {
                intent = CurriculumManagerActivity.createIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
                break;
            }
            case R.id.rl_my_examine: {
                // currentTab is a static field, so the value set here stays for later launches
                // until something changes it. This case starts the screen without the
                // canStartActivity check.
                HjExamActivity.currentTab = 1;
                intent = HjExamActivity.newIntent(activity);
                AppUtils.startActivity(activity, intent);
                break;
            }
            case R.id.rl_feedback: {
                intent = FeedbackActivity.createIntent(activity);
                AppUtils.startActivity(activity, intent);
                break;
            }
            case R.id.rl_bought_course: {
                intent = CourseCartActivity.newIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
                break;
            }
            case R.id.rl_download_cache: {
                intent = CacheManagerActivity.createIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
                break;
            }
            case R.id.rl_labs: {
                intent = LabsCenterActivity.createIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
                break;
            }
            case R.id.rl_study_record: {
                intent = StudyRecordActivity.createIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
                break;
            }
            case R.id.rl_my_collection: {
                intent = CourseCollectionActivity.newIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
                break;
            }
            case R.id.rl_my_sceret: {
                intent = CourseSecretActivity.createIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
                break;
            }
            case R.id.rl_my_track: {
                intent = CourseTrackActivity.newIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
                break;
            }
            case R.id.rl_password_modi: {
                intent = PasswordModiActivity.createIntent(activity);
                AppUtils.startActivity(activity, intent);
                break;
            }
            case R.id.rl_app_share: {
                // Opens a fixed web page in the in-app web screen.
                intent = WebMoocActivity.createIntent(activity, "http://www.company.example/");
                AppUtils.startActivity(activity, intent);
                break;
            }
            case R.id.rl_version_check: {
                checkAppVersion();
                break;
            }
            // Help, settings and messages start only when possible; otherwise nothing happens and
            // no toast is shown.
            case R.id.rl_help_doc: {
                intent = HelpNewActivity.createIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                }
                break;
            }
            case R.id.rl_sub_system: {
                intent = ChooseCourseActivity.createIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    // Started from the host activity with request code 200, so the result goes to
                    // the activity's onActivityResult, not to this fragment's.
                    getActivity().startActivityForResult(intent, 200);
                } else {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                            activity.getString(R.string.str_cant_start_activity));
                }
                break;
            }
            case R.id.rl_login_out: {
                // Logout uses the token read at the start of this click.
                logout(loginName);
                break;
            }
            case R.id.rl_setting: {
                intent = SettingsActivity.createIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                }
                break;
            }
            case R.id.rl_message: {
                intent = MessageActivity.createIntent(activity);
                if (AppUtils.canStartActivity(activity, intent, false)) {
                    AppUtils.startActivity(activity, intent);
                }
                break;
            }
            case R.id.rl_pattern_set: {
                // The pattern-visible preference is set to true before the pattern setup screen
                // opens.
                PatternPrefs.putBoolean("pref_key_pattern_visible", true, activity);
                PatternHelper.openSetPattern(activity);
                break;
            }
            // Clicks from views without a case here, such as the score text, do nothing.
            default: {
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler needs an attached context, which onCreate has. The lists created here
        // outlive the views, which onCreateView sets up again.
        handler = new UserHandler(this);
        courseItems = new ArrayList<>();
        practiceItems = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the fragment layout is inflated without the container's params, and
        // the framework adds it to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_user, null);
        RelativeLayout settingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_setting);
        RelativeLayout feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.rl_feedback);
        RelativeLayout messageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_message);
        RelativeLayout boughtCourseLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bought_course);
        RelativeLayout studyRecordLayout = (RelativeLayout) rootView.findViewById(R.id.rl_study_record);
        RelativeLayout labsLayout = (RelativeLayout) rootView.findViewById(R.id.rl_labs);
        RelativeLayout examineLayout = (RelativeLayout) rootView.findViewById(R.id.rl_my_examine);
        RelativeLayout downloadCacheLayout = (RelativeLayout) rootView.findViewById(R.id.rl_download_cache);
        RelativeLayout secretLayout = (RelativeLayout) rootView.findViewById(R.id.rl_my_sceret);
        RelativeLayout studyPlanLayout = (RelativeLayout) rootView.findViewById(R.id.rl_study_plan);
        RelativeLayout appShareLayout = (RelativeLayout) rootView.findViewById(R.id.rl_app_share);
        RelativeLayout passwordModiLayout = (RelativeLayout) rootView.findViewById(R.id.rl_password_modi);
        RelativeLayout versionCheckLayout = (RelativeLayout) rootView.findViewById(R.id.rl_version_check);
        RelativeLayout helpDocLayout = (RelativeLayout) rootView.findViewById(R.id.rl_help_doc);
        curriculumLayout = (RelativeLayout) rootView.findViewById(R.id.rl_curriculum);
        RelativeLayout subSystemLayout = (RelativeLayout) rootView.findViewById(R.id.rl_sub_system);
        curriAssessLayout = (RelativeLayout) rootView.findViewById(R.id.rl_curri_assess);
        RelativeLayout myCollectionLayout = (RelativeLayout) rootView.findViewById(R.id.rl_my_collection);
        RelativeLayout myTrackLayout = (RelativeLayout) rootView.findViewById(R.id.rl_my_track);
        RelativeLayout patternSetLayout = (RelativeLayout) rootView.findViewById(R.id.rl_pattern_set);
        RelativeLayout loginOutLayout = (RelativeLayout) rootView.findViewById(R.id.rl_login_out);

        avatarView = (CircleImageView) rootView.findViewById(R.id.civ_account_img);
        headerBackground = (ImageView) rootView.findViewById(R.id.iv_accourt_header_background);
        accountLayout = (RelativeLayout) rootView.findViewById(R.id.rl_account);
        nameView = (TextView) rootView.findViewById(R.id.tv_account);
        nameView.getPaint().setAntiAlias(true);
        scoreView = (TextView) rootView.findViewById(R.id.tv_user_score);
        // The score view and teacher badge use the same shared listener, and onClick dispatches on
        // the view id.
        scoreView.setOnClickListener(this);
        teacherIcon = (ImageView) rootView.findViewById(R.id.iv_account);
        teacherIcon.setOnClickListener(this);

        studyRecordLayout.setOnClickListener(this);
        boughtCourseLayout.setOnClickListener(this);
        examineLayout.setOnClickListener(this);
        downloadCacheLayout.setOnClickListener(this);
        secretLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        labsLayout.setOnClickListener(this);
        studyPlanLayout.setOnClickListener(this);
        curriculumLayout.setOnClickListener(this);
        subSystemLayout.setOnClickListener(this);
        curriAssessLayout.setOnClickListener(this);

        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);

        myCollectionLayout.setOnClickListener(this);
        myTrackLayout.setOnClickListener(this);
        appShareLayout.setOnClickListener(this);
        passwordModiLayout.setOnClickListener(this);
        versionCheckLayout.setOnClickListener(this);
        loginOutLayout.setOnClickListener(this);
        patternSetLayout.setOnClickListener(this);
        appShareLayout.setOnClickListener(this);
        helpDocLayout.setOnClickListener(this);

        // The refresh layout must be found before setupRefreshLayout runs, because that method
        // uses this field.
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        setupRefreshLayout();

        versionView = (TextView) rootView.findViewById(R.id.tv_version);
        redPointView = (ImageView) rootView.findViewById(R.id.redpoint_gengxin);

        practiceGrid = (GridView) rootView.findViewById(R.id.gv_user_practice);
        courseGrid = (GridView) rootView.findViewById(R.id.gv_user_course);

        // Items are loaded before the adapters are created, so the grids show three practice and
        // five course shortcuts on first draw.
        loadPracticeItems();
        loadBasicCourseItems();

        practiceAdapter = new AtomAdapter(activity, practiceItems);
        courseAdapter = new AtomAdapter(activity, courseItems);

        practiceGrid.setAdapter(practiceAdapter);
        courseGrid.setAdapter(courseAdapter);

        // Passes true to LazyFragment's setNeedLoad; loadData in this class is the hook that then
        // calls fetchData.
        super.setNeedLoad(true);
        return rootView;
    }

    /**
     * Removes everything that could still call into the fragment after destruction: the posted
     * resize and refresh runnables and all handler messages. The try covers views that were never
     * created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            headerBackground.removeCallbacks(instance1Task);
            refreshLayout.removeCallbacks(instance2Task);
            if (handler != null) {
                // A null token removes every callback and message for this handler.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks which check activity stop using the detached host.
        activity = null;
    }

    /**
     * Shows the update red dot when the cached "version_code" is greater than the installed code.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // The dot is hidden first, so any failure below leaves it hidden.
            redPointView.setVisibility(View.GONE);

            try {
                // A null or non-numeric cached value makes parseInt throw NumberFormatException,
                // which is caught just below.
                int max_version_code = Integer.parseInt(CacheManager.getInstance(HJApplication.getAppContext()).getString("version_code"));
                localVersionCode = AppUtils.getVersionCode(activity);
                // Example: a cached 12 with an installed 10 shows the dot, while a cached 10 hides
                // it.
                if (max_version_code > localVersionCode) {
                    redPointView.setVisibility(View.VISIBLE);
                } else {
                    redPointView.setVisibility(View.GONE);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Item click handlers are attached once the view exists. Each maps the tapped item's name key
     * to a screen.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showVersion();

        practiceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the same list that the adapter draws, so the tapped cell and the
                // looked-up item match.
                NameCount nameCount = practiceItems.get(position);
                if (!TextUtils.isEmpty(nameCount.name)) {
                    Intent intent;
                    if (nameCount.name.equalsIgnoreCase("ATOM_GROUP1_1")) {
                        intent = PracticeMoreActivity.createIntent(activity);
                        AppUtils.startActivity(activity, intent);
                    } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP1_2")) {
                        intent = MyErrorActivity.createIntent(activity);
                        AppUtils.startActivity(activity, intent);
                    } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP1_3")) {
                        intent = MyCollectionActivity.createIntent(activity);
                        AppUtils.startActivity(activity, intent);
                    }
                }
            }
        });

        courseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NameCount nameCount = courseItems.get(position);
                // An empty name does nothing, and names are compared ignoring case.
                if (!TextUtils.isEmpty(nameCount.name)) {
                    Intent intent;
                    if (nameCount.name.equalsIgnoreCase("ATOM_GROUP2_1")) {
                        intent = StudyPlanListActivity.newIntent(activity);
                        if (AppUtils.canStartActivity(activity, intent, false)) {
                            AppUtils.startActivity(activity, intent);
                        } else {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    activity.getString(R.string.str_cant_start_activity));
                        }
                    } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP2_2")) {
                        // Sets StudyActivity's static tab to 1 before launching, without the
                        // canStartActivity check.
                        StudyActivity.currentTab = 1;
                        intent = StudyActivity.createIntent(activity);
                        AppUtils.startActivity(activity, intent);
                    } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP2_3")) {
                        intent = CourseCollectionActivity.newIntent(activity);
                        if (AppUtils.canStartActivity(activity, intent, false)) {
                            AppUtils.startActivity(activity, intent);
                        } else {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    activity.getString(R.string.str_cant_start_activity));
                        }
                    } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP2_4")) {
                        intent = StudyRecordActivity.createIntent(activity);
                        if (AppUtils.canStartActivity(activity, intent, false)) {
                            AppUtils.startActivity(activity, intent);
                        } else {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    activity.getString(R.string.str_cant_start_activity));
                        }
                    } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP2_4_5")) {
                        intent = CourseSecretActivity.createIntent(activity);
                        if (AppUtils.canStartActivity(activity, intent, false)) {
                            AppUtils.startActivity(activity, intent);
                        } else {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    activity.getString(R.string.str_cant_start_activity));
                        }
                    } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP2_5")) {
                        intent = CurriculumManagerActivity.createIntent(activity);
                        if (AppUtils.canStartActivity(activity, intent, false)) {
                            AppUtils.startActivity(activity, intent);
                        } else {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    activity.getString(R.string.str_cant_start_activity));
                        }
                    } else if (nameCount.name.equalsIgnoreCase("ATOM_GROUP2_6")) {
                        intent = CurriculumAssessManager.createIntent(activity);
                        if (AppUtils.canStartActivity(activity, intent, false)) {
                            AppUtils.startActivity(activity, intent);
                        } else {
                            ToastUtil.getInstance().showText(HJApplication.getAppContext(),
                                    activity.getString(R.string.str_cant_start_activity));
                        }
                    }
                }
            }
        });
    }

    /**
     * 恢复前移除已保存的 support fragments 状态
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        // Removes the saved-state entry under "Android:support:fragments" before the base class
        // restores view state. A null bundle is passed through unchanged.
        if (savedInstanceState != null)
            savedInstanceState.remove("Android:support:fragments");
        super.onViewStateRestored(savedInstanceState);
    }
}
