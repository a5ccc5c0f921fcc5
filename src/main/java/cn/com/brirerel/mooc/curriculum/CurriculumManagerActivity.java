/*
 * Runs a course management screen with three tabbed lists: online, offline and pending-review
 * courses fetched from the server. A toggle switches between opening a course for editing and
 * ticking courses for bulk actions. loadCourses runs on every resume and after each successful
 * action; it sorts the server list into the three course lists and posts message 201.
 * CurriculumHandler answers 201 by calling rebuildCourseLists, which wraps each list into adapter
 * payloads and posts 200. Message 200 reaches updateEditButton, which reruns switchTab to refresh
 * visibility, buttons and counts. Bulk actions read ticked courses back out of the adapters,
 * confirm through a dialog, call a MoocApi request and reload on success.
 */
package cn.com.brirerel.mooc.curriculum;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.adapter.MultiTypeAdapter;
import cn.com.brirerel.mooc.main.ThemeActivity;
import cn.com.brirerel.mooc.main_update.DividerItemDecoration;
import cn.com.brirerel.mooc.main_update.OnItemClickListener;
import cn.com.brirerel.mooc.model.Chapter;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.teacher.TeacherDetail;
import cn.com.brirerel.mooc.util.ActivityStack;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DialogUtils;
import cn.com.brirerel.mooc.util.Logger;
import cn.com.brirerel.mooc.util.MoocApi;
import cn.com.brirerel.mooc.util.ToastUtil;
import cn.com.brirerel.openlibrary.cache.CacheManager;

import com.squareup.leakcanary.RefWatcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 课程列表
 */
public class CurriculumManagerActivity extends ThemeActivity {

    /**
     * One instance, created in onCreate, serves every button, tab and the guide overlay, and
     * dispatches on the clicked view's id. Each bulk action first checks that something is ticked,
     * showing a toast and returning if not. Otherwise it opens a confirmation dialog and stores it
     * in the shared dialog field. The dialog's own listeners read that field when clicked, so they
     * always dismiss the most recently shown dialog.
     */
    class ActionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ib_curriculum_online_delete:
                    // The online-delete button sits in the onlineActions bar, which switchTab
                    // shows only on tab 2 in selection mode, so it deletes ticked courses from the
                    // offline list. getOfflineSelection returns an empty string when no course
                    // with an id is ticked.
                    if (TextUtils.isEmpty(getOfflineSelection())) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_no_tobe_delete_course));
                        return;
                    } else {
                        dialog = DialogUtils.showAlertText(CurriculumManagerActivity.this,
                                null,
                                R.drawable.popup_icon_delete,
                                CurriculumManagerActivity.this.getString(R.string.str_course_delete_inquire),
                                CurriculumManagerActivity.this.getString(R.string.str_delete),
                                CurriculumManagerActivity.this.getString(R.string.str_cancel),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The dialog is closed before the request starts, so the
                                        // delete runs after the prompt has gone away.
                                        dialog.dismiss();
                                        deleteOfflineCourses();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                },false);
                    }
                    break;
                // onCreate sets this button to GONE, so this branch is reached only if its
                // visibility is changed elsewhere, and it does nothing but show a toast.
                case R.id.ib_curriculum_offline_delete:
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_cant_delete_turnon_course));
                    break;
                case R.id.ib_curriculum_review_delete:
                    // Reads the ticks on the review list. itemClickListener refuses to tick review
                    // courses with approved "3" that are not enabled, so those never appear in
                    // this selection.
                    if (TextUtils.isEmpty(getReviewSelection())) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_no_tobe_delete_course));
                        return;
                    }

                    dialog = DialogUtils.showAlertText(CurriculumManagerActivity.this,
                            null,
                            R.drawable.popup_icon_delete,
                            CurriculumManagerActivity.this.getString(R.string.str_course_delete_inquire),
                            CurriculumManagerActivity.this.getString(R.string.str_delete),
                            CurriculumManagerActivity.this.getString(R.string.str_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    deleteReviewCourses();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            },true);
                    break;
                // The publish button lives in onlineActions, shown on tab 2, so it acts on ticked
                // offline courses. joinCheckedNames returns "" when nothing is ticked, which
                // triggers the toast.
                case R.id.ib_curriculum_online:
                    if (TextUtils.isEmpty(joinCheckedNames(offlineAdapter.getItems()))) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_no_tobe_turnon_course));
                        return;
                    } else {
                        dialog = DialogUtils.showAlertText(CurriculumManagerActivity.this,
                                null,
                                R.drawable.popup_icon_hint,
                                " " + "是否上架选中的课程？",
                                "上架",
                                CurriculumManagerActivity.this.getString(R.string.str_cancel),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        // publishOnline re-reads the ticks when the dialog is
                                        // confirmed, so the ids sent are the ticks current at that
                                        // moment.
                                        publishOnline();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                },true);
                    }

                    break;
                // The take-offline button lives in offlineActions, shown on tab 1 in selection
                // mode, so the emptiness check runs on the online adapter's items.
                case R.id.ib_curriculum_offline:
                    if (TextUtils.isEmpty(joinCheckedNames(onlineAdapter.getItems()))) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_no_tobe_turnoff_course));
                        return;
                    } else {
                        dialog = DialogUtils.showAlertText(CurriculumManagerActivity.this,
                                null,
                                R.drawable.popup_icon_hint,
                                " " + "是否下架选中的课程？",
                                "下架",
                                CurriculumManagerActivity.this.getString(R.string.str_cancel),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        takeOffline();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                },true);
                    }

                    break;
                // Uses the same review selection as the review delete. Confirming calls
                // withdrawReview, which sends approval status "1" for the ticked pending courses.
                case R.id.ib_curriculum_review:
                    if (TextUtils.isEmpty(getReviewSelection())) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), getResources().getString(R.string.str_no_tobe_review_course));
                        return;
                    } else {
                        dialog = DialogUtils.showAlertText(CurriculumManagerActivity.this,
                        null,
                                R.drawable.popup_icon_hint,
                        "  "+"是否撤回待审核课程？",
                                "撤回",
                                CurriculumManagerActivity.this.getString(R.string.str_no),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        withdrawReview();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                },true);
                    }

                    break;
                // Both "new course" buttons share this branch. Before opening the upload screen
                // with no course and the "action_new" action, it hides the first-run guide and
                // stores "curriculum_guide" as "true", so onCreate keeps the guide hidden from
                // then on.
                case R.id.ib_curriculum_new:
                case R.id.ib_curriculum_new2:

                    emptyGuideLayout.setVisibility(View.GONE);
                    CacheManager.getInstance(HJApplication.getAppContext()).put("curriculum_guide", "true");

                    Intent intent = CurriculumUploadActivity.createIntent(context, null, "action_new");

                    // The activity is started only if AppUtils reports that it can be; otherwise a
                    // toast is shown and the screen stays as is.
                    if (AppUtils.canStartActivity(context, intent, false)) {
                        AppUtils.startActivity(context, intent);
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                    }

                    break;
                // editButton's tag always mirrors editMode, because onCreate sets tag 4 and
                // updateEditButton rewrites it. Example: tag 4 sets editMode to 3. Message 202
                // then stamps 3 onto every course in rebuildCourseLists, whose message 200 makes
                // updateEditButton set tag 3 and the cancel text. Pressing again reverses the
                // steps.
                case R.id.tv_confirm:
                    if (((Integer) editButton.getTag()) == 4) {
                        editMode = 3;
                    } else if (((Integer) editButton.getTag()) == 3) {
                        editMode = 4;
                    }

                    // Goes through the handler instead of calling rebuildCourseLists directly, so
                    // the rebuild runs on the handler's looper after the current click returns.
                    handler.obtainMessage(202).sendToTarget();

                    break;
                case R.id.iv_toolbar_back:
                    finish();
                    break;
                // Tapping the guide overlay itself dismisses it permanently, using the same cache
                // flag as the new-course buttons and onBackPressed.
                case R.id.rl_curriculum_empty:
                    emptyGuideLayout.setVisibility(View.GONE);
                    CacheManager.getInstance(HJApplication.getAppContext()).put("curriculum_guide", "true");

                    break;
                // The three tab strips map to tab numbers 1 (online), 2 (offline) and 3 (review).
                // switchTab uses these same numbers, and so does currentTab.
                case R.id.ll_curriculum_action_online:
                    switchTab(1);
                    break;
                case R.id.ll_curriculum_action_offline:
                    switchTab(2);
                    break;
                case R.id.ll_curriculum_action_review:
                    switchTab(3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Set to this activity in onCreate. The click listeners, result callbacks and adapters use it
     * for intents, strings and MoocApi calls.
     */
    private Context context;
    private ActionClickListener clickListener;

    // titlebar
    private RelativeLayout toolbar;
     private ImageView backButton;
    private TextView editButton;
    private TextView toolbarTitle;
    /**
     * First-run guide overlay. It is visible unless the cache holds "curriculum_guide" equal to
     * "true" (compared ignoring case).
     */
    private RelativeLayout emptyGuideLayout;
    private ImageButton newButtonTop;

    // list and actions
    private RelativeLayout managerLayout;

    /**
     * Holds the publish and online-delete buttons. switchTab shows it only on tab 2 while editMode
     * is 3.
     */
    private LinearLayout onlineActions;
    private Button onlineDeleteButton;
    private Button onlineButton;

    /**
     * Holds the take-offline button and the hidden offline-delete button. switchTab shows it on
     * tab 1 while editMode is 3.
     */
    private LinearLayout offlineActions;
    private Button offlineDeleteButton;
    private Button offlineButton;


    /**
     * Holds the review delete and withdraw buttons, acting on ticked pending-review courses.
     */
    private LinearLayout reviewActions;
    private Button reviewDeleteButton;
    private Button reviewButton;

    /**
     * Bottom "new course" button. switchTab shows it while editMode is 4 and hides it on tabs 1
     * and 2 in selection mode.
     */
    private ImageButton newButton;

    private RecyclerView onlineList;
    private RecyclerView offlineList;
    private RecyclerView reviewList;

    /**
     * Each adapter holds Payload items. Code 1110 wraps a Course, and code 1120 wraps the "no
     * data" string that rebuildCourseLists puts in an empty list. Every count and selection
     * routine skips anything not marked 1110.
     */
    private MultiTypeAdapter onlineAdapter;
    private MultiTypeAdapter offlineAdapter;
    private MultiTypeAdapter reviewAdapter;

    private LinearLayout onlineTabLayout;
    private LinearLayout offlineTabLayout;

    private LinearLayout reviewTabLayout;
    private View onlineIndicator;
    private TextView onlineTab;
    private View offlineIndicator;
    private TextView offlineTab;
    private View reviewIndicator;
    private TextView reviewTab;

    // 4: edit mode, 3: selection mode
    private int editMode = 4;
    /**
     * Which list is visible: 1 online, 2 offline, 3 review. It is written only by switchTab, and
     * itemClickListener uses it to decide which adapter a tapped position belongs to.
     */
    private int currentTab = 1;
    /**
     * The confirmation dialog currently or last shown by ActionClickListener. The dismiss
     * listeners refer to it through this field rather than a local variable.
     */
    private Dialog dialog;

    /**
     * These three lists are what the adapters are rebuilt from. loadCourses refills them, and
     * rebuildCourseLists wraps them into payloads.
     */
    List<Course> offlineCourses = new ArrayList<>();
    List<Course> onlineCourses = new ArrayList<>();
    List<Course> reviewCourses = new ArrayList<>();
    List<Course> unknownCourses = new ArrayList<>();

    /**
     * Replaced by the server's list on each successful load and then used only as the source for
     * the classification loop.
     */
    List<Course> allCourses = new ArrayList<>();

    /**
     * Created when the activity object is built on the main thread, so it is bound to the main
     * looper. rebuildCourseLists and updateEditButton therefore run there whichever thread posts
     * 200, 201 or 202.
     */
    CurriculumHandler handler = new CurriculumHandler(this);

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity reachable. Messages that arrive after the activity has been collected are dropped.
     */
    private static class CurriculumHandler extends Handler {

        private final WeakReference<CurriculumManagerActivity> activityRef;

        private CurriculumHandler(CurriculumManagerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            CurriculumManagerActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // 200 refreshes the edit button and tab state. 201, posted after loads, and 202,
            // posted by the edit toggle, both rebuild the adapter lists, which then posts 200
            // itself.
            if (msg.what == 200) {
                activity.updateEditButton();
            } else if (msg.what == 201) {
                activity.rebuildCourseLists();
            } else if (msg.what == 202) {
                activity.rebuildCourseLists();
            }
        }
    }

    /**
     * Shared by all three adapters. Only the list for currentTab is visible, so the position is
     * looked up in that tab's adapter.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

            if (currentTab == 1) {
                Payload courseClassPayload = onlineAdapter.getItems().get(position);
                // Taps on the "no data" placeholder row are ignored.
                if (courseClassPayload.code != 1110) {
                    return;
                }

                // With editMode 4 a tap opens the upload screen with this course and the
                // "action_edit" action. With editMode 3 it flips the course's selected flag
                // instead.
                if (editMode == 4) {
                    Course course = (Course) courseClassPayload.data;
                    Intent intent = CurriculumUploadActivity.createIntent(context, course, "action_edit");

                    if (AppUtils.canStartActivity(context, intent, false)) {
                        AppUtils.startActivity(context, intent);
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                    }
                } else if (editMode == 3) {
                    Course course = (Course) courseClassPayload.data;
                    // The flag lives on the shared Course object, so it survives
                    // rebuildCourseLists and is what the selection helpers read later.
                    // notifyDataSetChanged redraws the row.
                    course.selected = course.selected ? false : true;
                    onlineAdapter.notifyDataSetChanged();
                }
            } else if (currentTab == 2) {
                Payload courseClassPayload = offlineAdapter.getItems().get(position);
                if (courseClassPayload.code != 1110) {
                    return;
                }

                if (editMode == 4) {
                    Course course = (Course) courseClassPayload.data;
                    Intent intent = CurriculumUploadActivity.createIntent(context, course, "action_edit");

                    if (AppUtils.canStartActivity(context, intent, false)) {
                        AppUtils.startActivity(context, intent);
                    } else {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_start_activity));
                    }
                } else if (editMode == 3) {
                    Course course = (Course) courseClassPayload.data;
                    course.selected = course.selected ? false : true;
                    offlineAdapter.notifyDataSetChanged();
                }
            } else if (currentTab == 3) {
                Payload courseClassPayload = reviewAdapter.getItems().get(position);
                if (courseClassPayload.code != 1110) {
                    return;
                }

                if (editMode == 4) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_edit));
                } else if (editMode == 3) {
                    Course course = (Course) courseClassPayload.data;

                    boolean isReviewed = false;
                    // Ticking is refused when approved is "3" and enabled is not "1". Example:
                    // approved "3", enabled "0" shows the toast and leaves the flag alone;
                    // approved "2" with any enabled value toggles normally.
                    if (!TextUtils.isEmpty(course.approved) && course.approved.equalsIgnoreCase("3")) {
                        isReviewed = true;
                    }

                    boolean isEnabled = false;
                    if (!TextUtils.isEmpty(course.enabled) && course.enabled.equalsIgnoreCase("1")) {
                        isEnabled = true;
                    }

                    if (isReviewed == true && isEnabled == false) {
                        ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getString(R.string.str_cant_delete_cancel));
                    } else {
                        course.selected = course.selected ? false : true;
                        reviewAdapter.notifyDataSetChanged();
                    }
                }

                // Posted after every review-tab tap, including refused ones. It reruns
                // updateEditButton and switchTab so the buttons and tab counts are redrawn.
                handler.obtainMessage(200).sendToTarget();
            }
        }
    };

    /**
     * Plain explicit intent for this screen. It needs no extras, because the screen loads its own
     * data in onResume.
     */
    public static Intent createIntent(Activity activity) {
        return new Intent(activity, CurriculumManagerActivity.class);
    }

    /**
     * Returns the ids of ticked courses that have a non-empty id, as a list. switchTab uses only
     * its size, to put a count on the take-offline and publish buttons.
     */
    private List<String> collectCheckedNames(List<Payload> courseClassPayloads) {

        List<String> checkeds = new ArrayList<>();

        for (Payload payload : courseClassPayloads) {

            if (payload.code != 1110) {
                continue;
            }

            Course course = ((Course) payload.data);

            if (course.selected && !TextUtils.isEmpty(course.courseId)) {
                checkeds.add(course.courseId);
            }
        }

        return checkeds;
    }

    /**
     * Rebuilds all three adapters from the course lists in the same way. It stamps the current
     * editMode onto each course, wraps each course as a 1110 payload or adds a single 1120
     * placeholder when a list is empty, then resets and redraws the adapter. A fresh payload list
     * is built for each adapter.
     */
    private void rebuildCourseLists() {

        Payload courseClassPayload = new Payload();

        List<Payload> payloads = new ArrayList<>();

        if (onlineCourses != null && onlineCourses.size() > 0) {
            for (Course course : onlineCourses) {

                // Each course carries the mode in force when the lists were built, so toggling the
                // mode has to go through this rebuild to reach the rows.
                course.editMode = editMode;

                Payload payload = new Payload();
                payload.code = 1110;
                payload.data = course;

                payloads.add(payload);
            }

        } else {

            // An empty list still shows one row. It has code 1120, so countOnline treats the tab
            // as holding zero courses and switchTab hides the edit button.
            Payload payload = new Payload();
            payload.code = 1120;
            payload.data = context.getResources().getString(R.string.str_no_datum);

            payloads.add(payload);
        }

        onlineAdapter.resetItems(payloads);
        onlineAdapter.notifyDataSetChanged();

        payloads = new ArrayList<>();

        if (offlineCourses != null && offlineCourses.size() > 0) {
            for (Course course : offlineCourses) {

                course.editMode = editMode;

                Payload payload = new Payload();
                payload.code = 1110;
                payload.data = course;

                payloads.add(payload);
            }

        } else {

            Payload payload = new Payload();
            payload.code = 1120;
            payload.data = context.getResources().getString(R.string.str_no_datum);

            payloads.add(payload);
        }

        offlineAdapter.resetItems(payloads);
        offlineAdapter.notifyDataSetChanged();

        payloads = new ArrayList<>();

        if (reviewCourses != null && reviewCourses.size() > 0) {
            for (Course course : reviewCourses) {

                course.editMode = editMode;

                Payload payload = new Payload();
                payload.code = 1110;
                payload.data = course;

                payloads.add(payload);
            }

        } else {

            Payload payload = new Payload();
            payload.code = 1120;
            payload.data = context.getResources().getString(R.string.str_no_datum);

            payloads.add(payload);
        }

        reviewAdapter.resetItems(payloads);
        reviewAdapter.notifyDataSetChanged();

        // Posted only after all three adapters are reset, so switchTab's counts and edit-button
        // visibility reflect the new items.
        handler.obtainMessage(200).sendToTarget();
    }

    /**
     * Deletes the ticked pending-review courses. Progress 2 shows a token/course-id error toast.
     * Progress 3 shows a delete-failure toast and hands the activity to the session-expired
     * handler. Progress 4, 5 and 6 show only the delete-failure toast. A successful delete reloads
     * all lists from the server.
     */
    private void deleteReviewCourses() {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int progress) {
                if (2 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_token_course_id_error));
                } else if (3 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_course_delete_failed));
                    AppUtils.handleSessionExpired(CurriculumManagerActivity.this);
                } else if (5 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_course_delete_failed));
                } else if (6 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_course_delete_failed));
                } else if (4 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_course_delete_failed));
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onSuccess(Object response) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_course_delete_success));
                loadCourses();
            }
        };

        // The ids use getReviewSelection's format, in which each id is followed by ";".
        String courseCheckedIds = getReviewSelection();

        MoocApi.deleteTeacherCourse(courseCheckedIds,resultCallback);
    }

    /**
     * Concatenates the ids of ticked review courses, each followed by ";". Example: ticked ids A1
     * and B2 give "A1;B2;". With nothing ticked it returns "", which ActionClickListener uses as
     * its "nothing selected" test.
     */
    private String getReviewSelection() {
        List<Payload> payloads = reviewAdapter.getItems();
        StringBuilder sb = new StringBuilder();

        if (payloads != null && payloads.size() > 0) {
            for (Payload payload : payloads) {
                if (payload.code == 1110) {
                    Course course = (Course) payload.data;

                    if (course.selected && !TextUtils.isEmpty(course.courseId)) {

                        sb.append(course.courseId);
                        sb.append(";");
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * Same format as getReviewSelection but reads the offline adapter. Example: one ticked course
     * C3 gives "C3;".
     */
    private String getOfflineSelection() {
        List<Payload> payloads = offlineAdapter.getItems();
        StringBuilder sb = new StringBuilder();

        if (payloads != null && payloads.size() > 0) {
            for (Payload payload: payloads) {
                if (payload.code == 1110) {
                    Course course = (Course) payload.data;

                    if (course.selected && !TextUtils.isEmpty(course.courseId)) {

                        sb.append(course.courseId);
                        sb.append(";");
                    }
                }
            }
        }

        return sb.toString();
    }

     /**
      * Fetches the course list and sorts it into the three lists. Every callback path posts 201 so
      * the adapters are rebuilt from whatever the lists hold. On error that means the previous
      * contents are shown again.
      */
     private void loadCourses() {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
                handler.obtainMessage(201).sendToTarget();
            }

            @Override
            public void onProgress(int progress) {
                handler.obtainMessage(201).sendToTarget();

                // Progress 4 from the list request is passed to the session-expired handler after
                // the rebuild message has been queued.
                if (progress == 4) {
                    AppUtils.handleSessionExpired(CurriculumManagerActivity.this);
                }
            }

            @Override
            public void onError(Exception e) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_net_error));
                handler.obtainMessage(201).sendToTarget();

            }

            @Override
            public void onResponse(Object response) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object response) {
                 // Cleared before refilling so that repeated loads, one per resume, do not
                 // duplicate entries.
                 onlineCourses.clear();
                offlineCourses.clear();
                reviewCourses.clear();

                // The unchecked cast does not check element types. A response holding anything
                // other than Course objects fails at the loop below, not here.
                allCourses = (List<Course>) response;

                List<Course> onlines = new ArrayList<>();
                List<Course> offlineD = new ArrayList<>();
                List<Course> offlineC = new ArrayList<>();
                List<Course> reviews = new ArrayList<>();

                // Each course is classified by its strings. enabled "1" puts it online whatever
                // approved holds. Otherwise approved "5" goes to offlineD, "1" to offlineC, and
                // "2" or "3" to reviews. Courses with approved "0", "4", empty or any other value
                // are not shown in any tab. Example: approved "4", enabled "0" is dropped.
                for (Course course : allCourses) {
                    boolean campuClassDraf = false;

                    if (!TextUtils.isEmpty(course.approved) && course.approved.equalsIgnoreCase("0")) {
                        campuClassDraf = true;
                    }

                    boolean campuClassOffli = false;

                    if (!TextUtils.isEmpty(course.approved) && course.approved.equalsIgnoreCase("1")) {
                        campuClassOffli = true;
                    }

                    boolean campuClassReviewing1 = false;

                    if (!TextUtils.isEmpty(course.approved) && course.approved.equalsIgnoreCase("2")) {
                        campuClassReviewing1 = true;
                    }

                    boolean campuClassReviewing2 = false;
                    if (!TextUtils.isEmpty(course.approved) && course.approved.equalsIgnoreCase("3")) {
                        campuClassReviewing2 = true;
                    }

                    boolean campuClassExpired = false;
                    if (!TextUtils.isEmpty(course.approved) && course.approved.equalsIgnoreCase("4")) {
                        campuClassExpired = true;
                    }

                    boolean campuClassRefuse = false;
                    if (!TextUtils.isEmpty(course.approved) && course.approved.equalsIgnoreCase("5")) {
                        campuClassRefuse = true;
                    }

                    boolean campuClassEnable = false;
                    if (!TextUtils.isEmpty(course.enabled) && course.enabled.equalsIgnoreCase("1")) {
                        campuClassEnable = true;
                    }


                    if (campuClassEnable == true) {
                        onlines.add(course);
                    } else {
                        if (campuClassRefuse == true && campuClassEnable == false) {
                            offlineD.add(course);
                        } else if (campuClassOffli == true && campuClassEnable == false) {
                            offlineC.add(course);
                        } else if ((campuClassReviewing1 == true || campuClassReviewing2 == true) && campuClassEnable == false) {
                            reviews.add(course);
                        }

                    }
                }

                // Each group is sorted with CourseTimeComparator before being copied into the
                // field lists.
                Collections.sort(onlines, new CourseTimeComparator());
                onlineCourses.addAll(onlines);

                Collections.sort(offlineD, new CourseTimeComparator());
                Collections.sort(offlineC, new CourseTimeComparator());
                // The two offline groups are sorted separately and appended in order, so approved
                // "5" courses always come before approved "1" courses, whatever the comparator's
                // order.
                offlineCourses.addAll(offlineD);
                offlineCourses.addAll(offlineC);

                Collections.sort(reviews, new CourseTimeComparator());
                reviewCourses.addAll(reviews);

                // The lists are filled on the callback's thread, but the rebuild runs on the main
                // looper through the handler.
                handler.obtainMessage(201).sendToTarget();
            }
        };

        MoocApi.getTeacherCourseList(HJApplication.getAppContext(),resultCallback);

    }

    /**
     * Brings the toolbar button's text and tag in line with editMode (3 shows cancel, 4 shows
     * edit), then reruns switchTab for the current tab so action bars, the new button and counts
     * match the mode.
     */
    private void updateEditButton() {
        if (editMode == 3) {
            editButton.setText(R.string.str_cancel);
            editButton.setTag(3);
        } else if (editMode == 4) {

            editButton.setTag(4);
            editButton.setText(R.string.str_edit);
        }

        switchTab(currentTab);
    }

    /**
     * Takes ticked online courses offline by sending approval status "1" with the user token.
     * Progress 2 and 4 show a failure toast, and 3 also triggers the session-expired handling.
     * Success shows a toast and reloads.
     */
    private void takeOffline() {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int progress) {
                if (2 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_op_failed));
                } else if (3 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_op_failed));
                    AppUtils.handleSessionExpired(CurriculumManagerActivity.this);
                } else if (4 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_op_failed));
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onResponse(Object response) {
            }

            @Override
            public void onSuccess(Object response) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_op_success));
                loadCourses();

            }
        };

        // Ids come from joinCheckedNames, so they are ";"-separated with no trailing separator.
        // When nothing is ticked the request is skipped.
        String campusCourseIds = joinCheckedNames(onlineAdapter.getItems());
        String campusCourseToken = AppUtils.getUserToken();

        if (!TextUtils.isEmpty(campusCourseIds)) {
            MoocApi.changeCourseApprovalStatus(context, campusCourseToken, campusCourseIds, "1", "", resultCallback);
        }

    }

    /**
     * Withdraws ticked pending-review courses by sending approval status "1". Only progress 2 has
     * a reaction, a failure toast, and success reloads the lists.
     */
    private void withdrawReview() {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int progress) {
                if (2 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_op_failed));
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onResponse(Object response) {
            }

            @Override
            public void onSuccess(Object response) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_op_success));
                loadCourses();
            }
        };

        String campusCourseToken = AppUtils.getUserToken();

        String campusCourseIds = "";

        // ActionClickListener shows the confirmation only when this selection is non-empty, and
        // this method runs only from that dialog's confirm button.
        campusCourseIds = getReviewSelection();

        MoocApi.changeCourseApprovalStatus(context, campusCourseToken, campusCourseIds, "1", "", resultCallback);
    }

    //切换到上架
    private void publishOnline() {

        // Declared final because the nested callback for parseTeacherApprovalInfo passes it on to
        // the status change request.
        final ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int progress) {
                if (2 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_op_failed));
                } else if (3 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_op_failed));
                    AppUtils.handleSessionExpired(CurriculumManagerActivity.this);
                } else if (4 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_op_failed));
                }
            }

            @Override
            public void onError(Exception e) {
            }

            @Override
            public void onResponse(Object response) {
            }

            @Override
            public void onSuccess(Object response) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_op_success));
                loadCourses();
            }
        };

        String courseIds = joinCheckedNames(offlineAdapter.getItems());
        final String campusCourseToken = AppUtils.getUserToken();
        if (!TextUtils.isEmpty(courseIds)) {
            // A final copy of the ids, because the nested anonymous callback captures it.
            final String finalLastCampusCourseIds = courseIds;

            // The key is "teaher_info_" followed by the user's token, and it must match what the
            // code that writes the cache (TeacherInfoActivity, a TeacherDetail) uses.
            String currentUserId = AppUtils.getUserToken();
            String teacherCacheKey = "teaher_info_" + currentUserId;

            // A missing or non-TeacherDetail cache value fails the instanceof test, including
            // null, and falls through to sending status "2".
            Object teacherInfo = CacheManager.getInstance(HJApplication.getAppContext()).getAsObject(teacherCacheKey);
            if (teacherInfo instanceof TeacherDetail) {

                Logger.error("交通云教育_导师__", teacherCacheKey);

                 MoocApi.parseTeacherApprovalInfo((TeacherDetail) teacherInfo, new ResultCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onResponse(Object response) {
                    }

                    @Override
                    public void onSuccess(Object response) {

                        // The approval result arrives as a Chapter, whose id field carries the
                        // status string compared below. Example: id "1" sends "0"; id "0", any
                        // other value or an empty id sends "2".
                        Chapter teacherApprovalStatus = (Chapter) response;
                        if (!TextUtils.isEmpty(teacherApprovalStatus.id) && "1".equalsIgnoreCase(teacherApprovalStatus.id)) {
                            MoocApi.changeCourseApprovalStatus(context, campusCourseToken, finalLastCampusCourseIds, "0", "", resultCallback);
                        } else {
                            MoocApi.changeCourseApprovalStatus(context, campusCourseToken, finalLastCampusCourseIds, "2", "", resultCallback);
                        }
                    }
                });
            } else {
                MoocApi.changeCourseApprovalStatus(context, campusCourseToken, finalLastCampusCourseIds, "2", "", resultCallback);
            }
        }

    }

    /**
     * Counts real course rows (code 1110) in the online adapter. The placeholder row counts as 0,
     * so an empty list gives 0. This is the only counter that also returns 0 for a null item list.
     */
    private int countOnline() {
        int count = 0;
        List<Payload> payloads = onlineAdapter.getItems();
        if (payloads != null && payloads.size() > 0) {
            for (Payload payload : payloads) {
                if (payload.code == 1110) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Same count for the offline adapter. It iterates getItems() directly with no null check.
     */
    private int countOffline() {
        int count = 0;
        for (Payload payload : offlineAdapter.getItems()) {
            if (payload.code == 1110) {
                count++;
            }
        }

        return count;
    }

    /**
     * Same count for the review adapter. switchTab uses it for the tab label and edit-button
     * visibility.
     */
    private int countReview() {
        int count = 0;
        for (Payload payload : reviewAdapter.getItems()) {
            if (payload.code == 1110) {
                count++;
            }
        }

        return count;
    }

    /**
     * Joins the ids of ticked courses with ";" between them and no trailing separator. Example: A1
     * and B2 ticked give "A1;B2", and nothing ticked gives "". Unlike getReviewSelection and
     * getOfflineSelection, it takes the payload list as an argument.
     */
    public String joinCheckedNames(List<Payload> courseClassPayloads) {

        StringBuffer checkeds = new StringBuffer();

        for (Payload payload : courseClassPayloads) {

            if (payload.code != 1110) {
                continue;
            }

            Course course = ((Course) payload.data);

            if (course.selected && !TextUtils.isEmpty(course.courseId)) {

                if (checkeds.length() > 0) {
                    checkeds.append(";");
                }

                checkeds.append(course.courseId);
            }
        }

        return checkeds.toString();
    }

    /**
     * Shows one list, its indicator and selected colour, and records the tab in currentTab. The
     * edit button is shown only if that tab has real courses. With editMode 4 all action bars are
     * hidden and the new button is shown. With editMode 3 the bar that acts on this tab's courses
     * is shown instead. Finally all three tab labels are refreshed with counts.
     */
    public void switchTab(int tab) {
        if (tab == 1) {
            if (countOnline() > 0) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.INVISIBLE);
            }

            currentTab = 1;

            managerLayout.setVisibility(View.VISIBLE);
            onlineList.setVisibility(View.VISIBLE);
            offlineList.setVisibility(View.GONE);
            reviewList.setVisibility(View.GONE);

            onlineIndicator.setVisibility(View.VISIBLE);
            offlineIndicator.setVisibility(View.INVISIBLE);
            reviewIndicator.setVisibility(View.INVISIBLE);

            reviewTab.setTextColor(getResources().getColor(R.color.colorTabUnselect));
            offlineTab.setTextColor(getResources().getColor(R.color.colorTabUnselect));
            onlineTab.setTextColor(getResources().getColor(R.color.colorTabSelect));

            if (editMode == 4) {
                onlineActions.setVisibility(View.INVISIBLE);
                offlineActions.setVisibility(View.INVISIBLE);
                reviewActions.setVisibility(View.INVISIBLE);
                newButton.setVisibility(View.VISIBLE);
            } else {
                onlineActions.setVisibility(View.INVISIBLE);
                // On the online tab the visible bar is offlineActions, whose take-offline button
                // acts on the online adapter.
                offlineActions.setVisibility(View.VISIBLE);
                reviewActions.setVisibility(View.INVISIBLE);
                newButton.setVisibility(View.INVISIBLE);

                List<String> checkedIds = collectCheckedNames(onlineAdapter.getItems());
                if (checkedIds.size() == 0) {
                    // With nothing ticked the label is plain. Otherwise Html.fromHtml builds a
                    // coloured label with the count, for example "下架  (2)" for two ticked online
                    // courses.
                    offlineButton.setText("下架");
                } else if (checkedIds.size() > 0) {
                    offlineButton.setText(Html.fromHtml("<font color=#FFA122>下架&nbsp;&nbsp;(</font><font color=#FFA122>" + String.valueOf(checkedIds.size()) + ")</font>"));
                }
            }
        } else if (tab == 2) {
            currentTab = 2;

            if (countOffline() > 0) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.INVISIBLE);
            }

            managerLayout.setVisibility(View.VISIBLE);
            onlineList.setVisibility(View.GONE);
            offlineList.setVisibility(View.VISIBLE);
            reviewList.setVisibility(View.GONE);

            onlineIndicator.setVisibility(View.INVISIBLE);
            offlineIndicator.setVisibility(View.VISIBLE);
            reviewIndicator.setVisibility(View.INVISIBLE);

            reviewTab.setTextColor(getResources().getColor(R.color.colorTabUnselect));
            offlineTab.setTextColor(getResources().getColor(R.color.colorTabSelect));
            onlineTab.setTextColor(getResources().getColor(R.color.colorTabUnselect));

            if (editMode == 4) {
                onlineActions.setVisibility(View.INVISIBLE);
                offlineActions.setVisibility(View.INVISIBLE);
                reviewActions.setVisibility(View.INVISIBLE);
                newButton.setVisibility(View.VISIBLE);
            } else {
                // On the offline tab the visible bar is onlineActions, holding the publish and
                // online-delete buttons that act on offline courses.
                onlineActions.setVisibility(View.VISIBLE);
                offlineActions.setVisibility(View.INVISIBLE);
                reviewActions.setVisibility(View.INVISIBLE);
                newButton.setVisibility(View.INVISIBLE);

                List<String> checkedIds = collectCheckedNames(offlineAdapter.getItems());
                if (checkedIds.size() == 0) {
                    onlineButton.setText("上架");
                } else if (checkedIds.size() > 0) {
                    // Same labelling as the take-offline button, counting ticked offline courses
                    // via collectCheckedNames.
                    onlineButton.setText(Html.fromHtml("<font color=#FFA122>上架&nbsp;&nbsp;(</font><font color=#FFA122>" + String.valueOf(checkedIds.size()) + ")</font>"));
                }
            }
        } else if (tab == 3) {
            if (countReview() > 0) {
                editButton.setVisibility(View.VISIBLE);
            } else {
                editButton.setVisibility(View.INVISIBLE);
            }

            currentTab = 3;

            managerLayout.setVisibility(View.VISIBLE);
            onlineList.setVisibility(View.GONE);
            offlineList.setVisibility(View.GONE);
            reviewList.setVisibility(View.VISIBLE);

            onlineIndicator.setVisibility(View.INVISIBLE);
            offlineIndicator.setVisibility(View.INVISIBLE);
            reviewIndicator.setVisibility(View.VISIBLE);

            reviewTab.setTextColor(getResources().getColor(R.color.colorTabSelect));
            offlineTab.setTextColor(getResources().getColor(R.color.colorTabUnselect));
            onlineTab.setTextColor(getResources().getColor(R.color.colorTabUnselect));

            if (editMode == 4) {
                onlineActions.setVisibility(View.INVISIBLE);
                offlineActions.setVisibility(View.INVISIBLE);
                reviewActions.setVisibility(View.INVISIBLE);
                newButton.setVisibility(View.VISIBLE);
            } else {
                onlineActions.setVisibility(View.INVISIBLE);
                offlineActions.setVisibility(View.INVISIBLE);
                reviewActions.setVisibility(View.VISIBLE);
                newButton.setVisibility(View.INVISIBLE);
            }
            newButton.setVisibility(View.VISIBLE);
            onlineActions.setVisibility(View.INVISIBLE);
            offlineActions.setVisibility(View.INVISIBLE);
        }

        // Labels are rebuilt on every switch from the adapters' real-row counts, for every tab and
        // not only the visible one. Example: three online courses give "已上架(3)".
        onlineTab.setText("已上架(" + countOnline() + ")");
        offlineTab.setText("未上架(" + countOffline() + ")");

        reviewTab.setText("上架中(" + countReview() + ")");
    }

    /**
     * Deletes the ticked offline courses with the same progress handling as deleteReviewCourses.
     * The ids come from getOfflineSelection, each followed by ";". Success reloads all lists.
     */
    public void deleteOfflineCourses() {
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void onStart() {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), context.getResources().getString(R.string.str_net_exception));
            }

            @Override
            public void onProgress(int progress) {
                if (2 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_token_course_id_error));
                } else if (3 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_course_delete_failed));
                    AppUtils.handleSessionExpired(CurriculumManagerActivity.this);
                } else if (5 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_course_delete_failed));
                } else if (6 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_course_delete_failed));
                } else if (4 == progress) {
                    ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_course_delete_failed));
                }
            }

            @Override
            public void onError(Exception e) {

            }

            @Override
            public void onResponse(Object response) {

            }

            @Override
            public void onSuccess(Object response) {
                ToastUtil.getInstance().showText(HJApplication.getAppContext(), CurriculumManagerActivity.this.getResources().getString(R.string.str_course_delete_success));
                loadCourses();

            }
        };

        String courseCheckedIds = getOfflineSelection();

        MoocApi.deleteTeacherCourse(courseCheckedIds,resultCallback);

    }



    /**
     * super.onBackPressed finishes the activity first. The guide is still hidden and the flag
     * stored afterwards, so it will not show on the next visit.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        emptyGuideLayout.setVisibility(View.GONE);
        CacheManager.getInstance(HJApplication.getAppContext()).put("curriculum_guide", "true");


    }

    /**
     * Binds the views and wires them to the one click listener and the one item listener. The edit
     * button starts with tag 4 to match editMode. The adapters start without items. Course data
     * arrives only through onResume's loadCourses.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before the adapters and layout managers below are created with it.
        context = this;
        setContentView(R.layout.activity_curriculum_manager);
        // Paired with the remove in onDestroy.
        ActivityStack.getInstance().push(this);

        clickListener = new ActionClickListener();
        toolbar = (RelativeLayout) findViewById(R.id.layout_curriculum_manager_toolbar);

         backButton = (ImageView) toolbar.findViewById(R.id.iv_toolbar_back);
        backButton.setImageResource(R.drawable.ic_return);
        backButton.setOnClickListener(clickListener);

         editButton = (TextView) toolbar.findViewById(R.id.tv_confirm);
        editButton.setText("编辑");
        editButton.setVisibility(View.VISIBLE);
        // Tag 4 matches the initial editMode, which the edit toggle relies on when it reads the
        // tag.
        editButton.setTag(4);
        editButton.setOnClickListener(clickListener);

         toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
          toolbarTitle.setText(R.string.str_course_manager);

        emptyGuideLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_empty);
        emptyGuideLayout.setOnClickListener(clickListener);
        emptyGuideLayout.setVisibility(View.VISIBLE);

        // The guide starts visible and is hidden here only when the stored flag reads "true",
        // ignoring case. The code only ever writes "true".
        final String curriculumGuideStatus = CacheManager.getInstance(HJApplication.getAppContext()).getString("curriculum_guide");
        if (!TextUtils.isEmpty(curriculumGuideStatus) && curriculumGuideStatus.equalsIgnoreCase("TRUE")) {
            emptyGuideLayout.setVisibility(View.GONE);
        }

        newButtonTop = (ImageButton) findViewById(R.id.ib_curriculum_new2);
        newButtonTop.setOnClickListener(clickListener);

        managerLayout = (RelativeLayout) findViewById(R.id.rl_curriculum_manager);

        onlineActions = (LinearLayout) findViewById(R.id.ll_curriculum_online);
        onlineDeleteButton = (Button) findViewById(R.id.ib_curriculum_online_delete);
        onlineButton = (Button) findViewById(R.id.ib_curriculum_online);

        offlineActions = (LinearLayout) findViewById(R.id.ll_curriculum_offline);
        offlineDeleteButton = (Button) findViewById(R.id.ib_curriculum_offline_delete);
        offlineButton = (Button) findViewById(R.id.ib_curriculum_offline);

        reviewActions = (LinearLayout) findViewById(R.id.ll_curriculum_review);
        reviewDeleteButton = (Button) findViewById(R.id.ib_curriculum_review_delete);
        reviewButton = (Button) findViewById(R.id.ib_curriculum_review);

        newButton = (ImageButton) findViewById(R.id.ib_curriculum_new);
        newButton.setOnClickListener(clickListener);

        onlineButton.setOnClickListener(clickListener);
        onlineDeleteButton.setOnClickListener(clickListener);

        offlineButton.setOnClickListener(clickListener);
        offlineDeleteButton.setOnClickListener(clickListener);

        // Hidden, so the offline action bar offers only the take-offline button.
        offlineDeleteButton.setVisibility(View.GONE);

        reviewButton.setOnClickListener(clickListener);
        reviewDeleteButton.setOnClickListener(clickListener);


        onlineList = (RecyclerView) findViewById(R.id.recVw_curriculum_online);
        offlineList = (RecyclerView) findViewById(R.id.recVw_curriculum_offline);
        reviewList = (RecyclerView) findViewById(R.id.recVw_curriculum_review);

        LinearLayoutManager onlineLayoutManager = new LinearLayoutManager(context);
        onlineLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        onlineList.setLayoutManager(onlineLayoutManager);
        // Items are filled later by rebuildCourseLists through resetItems.
        onlineAdapter = new MultiTypeAdapter(context, null);
        onlineAdapter.setItemClickListener(itemClickListener);
        onlineList.setAdapter(onlineAdapter);
        onlineList.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        LinearLayoutManager offlineLayoutManager = new LinearLayoutManager(context);
        offlineLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        offlineList.setLayoutManager(offlineLayoutManager);
        offlineAdapter = new MultiTypeAdapter(context, null);
        offlineAdapter.setItemClickListener(itemClickListener);
        offlineList.setAdapter(offlineAdapter);
        offlineList.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        LinearLayoutManager reviewLayoutManager = new LinearLayoutManager(context);
        reviewLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        reviewList.setLayoutManager(reviewLayoutManager);
        reviewAdapter = new MultiTypeAdapter(context, null);
        reviewAdapter.setItemClickListener(itemClickListener);
        reviewList.setAdapter(reviewAdapter);
        reviewList.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));

        reviewIndicator = findViewById(R.id.view_curriculum_action_review);
        reviewTab = (TextView) findViewById(R.id.tv_curriculum_action_review);
        reviewTabLayout = (LinearLayout) findViewById(R.id.ll_curriculum_action_review);

        onlineIndicator = findViewById(R.id.view_curriculum_action_online);
        onlineTab = (TextView) findViewById(R.id.tv_curriculum_action_online);
        onlineTabLayout = (LinearLayout) findViewById(R.id.ll_curriculum_action_online);

        offlineIndicator = findViewById(R.id.view_curriculum_action_offline);
        offlineTab = (TextView) findViewById(R.id.tv_curriculum_action_offline);
        offlineTabLayout = (LinearLayout) findViewById(R.id.ll_curriculum_action_offline);

        offlineTabLayout.setOnClickListener(clickListener);
        onlineTabLayout.setOnClickListener(clickListener);
        reviewTabLayout.setOnClickListener(clickListener);

        // Shows the online tab in browse mode before any data is loaded, so its count reflects the
        // adapter's initial contents.
        switchTab(1);
    }

    /**
     * Removes the activity from ActivityStack and, when the application provides a LeakCanary
     * RefWatcher, asks it to watch this instance for leaks after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().remove(this);

        RefWatcher refWatcher = HJApplication.getRefWatcher(context);
        if (refWatcher != null) {
            refWatcher.watch(this);
        }
    }

    /**
     * Reloads every time the screen returns to the foreground, for example after the upload screen
     * closes, so edits made there appear in the lists.
     */
    @Override
    protected void onResume() {
        super.onResume();

        loadCourses();
    }

}
