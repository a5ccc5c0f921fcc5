/*
 * Runs an approver's flow on CurriculumAssessManager under Robolectric and checks its tab lists
 * and the server's course fields. list finds the page fragment of a given class that has a view,
 * along with its recycler, and shows scans that list's payloads for a course id. The test uses
 * both inside waits because pages fill asynchronously. The approval that the course screen would
 * make is done by calling MoocApi directly, followed by a pause and resume of the manager.
 */
package cn.com.brirerel.mooc.curriculumassess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.curriculumassess.list.CourseHistoryFragment;
import cn.com.brirerel.mooc.curriculumassess.list.CourseListFragment;
import cn.com.brirerel.mooc.curriculumassess.list.PendingCourseFragment;
import cn.com.brirerel.mooc.model.AssessInfo;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.study.RecyclerClick;
import cn.com.brirerel.mooc.study.SignIn;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import server.StudyState;

/** An approver's screen: pending courses, those under his review, and his decisions by day. */
public class ApprovalTest extends SignIn {

    private static View list(CurriculumAssessManager manager, Class<? extends Fragment> page) {
        for (Fragment fragment : manager.getSupportFragmentManager().getFragments()) {
            // Only a fragment of the class whose view has been created counts. If there is none,
            // the test fails with an AssertionError.
            if (page.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.mRecyclerView);
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    private static boolean shows(View list, String courseId) {
        // Payloads whose data is not a Course are skipped.
        for (Payload payload : RecyclerClick.items(list)) {
            if (payload.data instanceof Course && courseId.equals(((Course) payload.data).courseId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aPendingCourseIsTakenIntoReviewAndADecisionIsDeletedFromTheHistory() throws Exception {
        logIn("13800000001", "abc123");
        ActivityController<CurriculumAssessManager> screen = Robolectric.buildActivity(CurriculumAssessManager.class,
                CurriculumAssessManager.createIntent(HJApplication.getAppContext())).setup();
        CurriculumAssessManager manager = screen.get();
        waitUntil(() -> shows(list(manager, CourseListFragment.class), "c105"));
        // Clicks a course row in the pending list. This opens the confirmation dialog clicked on
        // the next line.
        RecyclerClick.rowWhere(list(manager, CourseListFragment.class), payload -> payload.data instanceof Course);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_yes).performClick();
        waitUntil(() -> "3".equals(StudyState.courseField(server, "c105", "approved")));
        // After approved becomes 3, idling 1000 ms lets delayed work run, and the wait then checks
        // that the course screen was started.
        idleFor(1000);
        waitUntil(() -> shadowOf(manager).peekNextStartedActivity() != null);
        Intent review = shadowOf(manager).getNextStartedActivity();
        assertEquals(CourseParticularsActivity.class.getName(), review.getComponent().getClassName());
        // 0 is the default, so this also fails if the extra is missing.
        assertEquals(106, review.getIntExtra("MOOC_BUNDLE_START_FLAG", 0));
        waitUntil(() -> shows(list(manager, PendingCourseFragment.class), "c105"));

        // The course screen's reviewer mode approves it (its own job), then the user comes back.
        Answer approved = new Answer();
        // Sets c105 to status 4 with the signed-in token and waits on the answer before the
        // manager is resumed.
        MoocApi.changeCourseApprovalStatus(manager, AppUtils.getUserToken(), "c105", "4", "", approved);
        approved.await();
        screen.pause().resume();
        ((TabLayout) manager.findViewById(R.id.tab_curriculumassess)).getTabAt(2).select();
        View history = list(manager, CourseHistoryFragment.class);
        waitUntil(() -> RecyclerClick.items(history).size() == 2);
        manager.findViewById(R.id.tv_confirm).performClick();
        idle();
        // Selects the history row whose AssessInfo has a historyId, once tv_confirm has been
        // clicked.
        RecyclerClick.rowWhere(history, payload -> payload.data instanceof AssessInfo && ((AssessInfo) payload.data).historyId != null);
        ((View) history.getParent()).findViewById(R.id.tv_curri_history_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_yes).performClick();
        // One row must remain, with code 1120.
        waitUntil(() -> RecyclerClick.items(history).size() == 1 && RecyclerClick.items(history).get(0).code == 1120);
    }
}
