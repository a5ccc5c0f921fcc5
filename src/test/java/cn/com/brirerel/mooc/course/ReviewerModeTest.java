/*
 * Tests the course screen's reviewer actions. review() logs in, asks the server through MoocApi to
 * set c105's approval status to "3", and waits until the server shows that value. It then opens
 * the screen with flag 106 and waits for the loading dialog to close. Each test presses pass or
 * reject; the screen is expected to finish and the server's approved field to read "4" or "5".
 */
package cn.com.brirerel.mooc.course;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.MoocApi;
import server.StudyState;

/** The course screen in reviewer mode (flag 106): the reviewer passes or rejects the course. */
public class ReviewerModeTest extends CourseScreens {

    /** u1 may approve: c105, sent for review, is taken into review and opened as the review list does. */
    private CourseParticularsActivity review() throws InterruptedException {
        login("13800000001", "abc123");
        // The callback does nothing; readiness is judged by polling the server's stored field
        // instead.
        MoocApi.changeCourseApprovalStatus(HJApplication.getAppContext(), AppUtils.getUserToken(), "c105", "3", "", new ResultCallback() {
            public void onStart() { }
            public void onProgress(int code) { }
            public void onError(Exception e) { }
            public void onResponse(Object response) { }
            public void onSuccess(Object result) { }
        });
        waitUntil(() -> "3".equals(StudyState.courseField(server, "c105", "approved")));
        Intent intent = CourseParticularsActivity.createIntent(HJApplication.getAppContext(), course("c105"), null, 106);
        // The screen is registered with closedAfter so it is destroyed when the test ends.
        CourseParticularsActivity screen = closedAfter(Robolectric.buildActivity(CourseParticularsActivity.class, intent).setup()).get();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Test
    public void theReviewerPassesTheCourse() throws Exception {
        CourseParticularsActivity screen = review();
        screen.findViewById(R.id.tv_courseparticular_bottom_assess_pass).performClick();
        answerDialog(string(R.string.str_pass));
        waitUntil(screen::isFinishing);
        assertEquals("4", StudyState.courseField(server, "c105", "approved"));
    }

    @Test
    public void theReviewerRejectsTheCourseWithANote() throws Exception {
        CourseParticularsActivity screen = review();
        screen.findViewById(R.id.tv_courseparticular_bottom_assess_reject).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editTextDialogReasonInput)).setText("课件不完整");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_assess_reject_submit).performClick();
        waitUntil(screen::isFinishing);
        assertEquals("5", StudyState.courseField(server, "c105", "approved"));
        assertEquals("课件不完整", StudyState.courseField(server, "c105", "reason"));
    }
}
