/*
 * Sets up study state on the test server through StudyState, signs in through the app's own calls,
 * and then drives three study screens. These are the tabbed course list, the study records and a
 * study plan opened from the plan list. Each screen's texts are flattened into "text | " strings
 * and compared, and the intents its taps start are checked for their target and extras.
 * currentList reaches the RecyclerView of whichever pager page is showing, and the course-list
 * assertions depend on it.
 */
package cn.com.brirerel.mooc.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.course.CourseParticularsActivity;
import cn.com.brirerel.mooc.exam.ExamineDetailActivity;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.Material;
import cn.com.brirerel.mooc.model.MaterialTypes;
import cn.com.brirerel.mooc.model.Payload;
import cn.com.brirerel.mooc.storage.CourseDbUtils;
import cn.com.brirerel.mooc.studyplan.StudyPlanActivity;
import cn.com.brirerel.mooc.studyplan.StudyPlanListActivity;
import cn.com.brirerel.mooc.studyplan.view.PercentageRing;
import server.StudyState;

/** My courses, study records and study plans, through their screens against the stub server. */
public class StudyScreensTest extends SignIn {

    @Test
    public void myCoursesAreSortedIntoTheTabsAndOpen() throws Exception {
        // u2 has c101 and c102; c102 studied through, c103 joined but over.
        StudyState.join(server, "u2", "c103");
        // An end time in the past makes c103 count as over.
        StudyState.setCourseField(server, "c103", "course_end_time", "2020-01-01 00:00:00");
        // 3600 s of study on c102 makes that course studied through.
        StudyState.study(server, "u2", "c102", 3600);
        logIn("13800000002", "test456");

        // The Me tab's row opens the list on the "to study" tab.
        StudyActivity.currentTab = 1;
        ActivityController<StudyActivity> screen = Robolectric.buildActivity(StudyActivity.class,
                StudyActivity.createIntent(HJApplication.getAppContext())).setup();
        StudyActivity activity = screen.get();
        // The pager's adapter is set only after the course list loads, so the test waits for it.
        waitUntil(() -> ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter() != null);
        // Gives the pager and its list time to lay out their rows.
        idleFor(600);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(1, tabs.getSelectedTabPosition());
        // Only c101 is listed on the "to study" tab.
        assertEquals("道路交通安全法规 | ", shownRows(activity));
        // Per tab index 0 to 3: all three courses, then one course on each of the other tabs.
        String[] expected = {"道路交通安全法规 | 汽车维护与保养 | 安全驾驶技巧 | ", "道路交通安全法规 | ",
                "汽车维护与保养 | ", "安全驾驶技巧 | "};
        for (int tab = 0; tab < 4; tab++) {
            tabs.getTabAt(tab).select();
            idleFor(600);
            // The tab's title is the assertion message, so a failure names the tab.
            assertEquals(tabs.getTabAt(tab).getText().toString(), expected[tab], shownRows(activity));
        }

        // Made again by the system, as on a turn, the screen shows the same courses.
        screen.recreate();
        // The controller now holds the recreated instance.
        StudyActivity again = screen.get();
        waitUntil(() -> ((ViewPager) again.findViewById(R.id.viewPager)).getAdapter() != null);
        idleFor(600);
        // The recreated screen keeps the last selected tab, index 3.
        assertEquals(expected[3], shownRows(again));
        // A tap on the first row opens the course's particulars.
        RecyclerClick.row(currentList(again), 0);
        follow(again, CourseParticularsActivity.class);
    }

    @Test
    public void studyRecordsShowTheLearntShareUnderDateHeadersAndReopenTheMaterial() throws Exception {
        logIn("13800000001", "abc123");
        loadMyCourses();
        Context app = HJApplication.getAppContext();
        // The stored type code for a media material.
        String media = MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA);
        // Watched 300 s of the 1200 s video today, as the player saves it; the PDF half read two days ago, as a sync brings it.
        CourseDbUtils.saveVideoPosition(app, media, "m1012", 1200, "url");
        // 300 s of a 1200 s video is the 25% the records screen shows.
        CourseDbUtils.saveVideoProgress(app, media, "m1012", 300, "url");
        // Record time makes the video a study record for today.
        CourseDbUtils.saveRecordTime(app, "m1012", media, 5);
        // Two days in milliseconds: 2 × 86,400,000.
        long twoDaysAgo = System.currentTimeMillis() - 2 * 86_400_000L;
        // A progress of "0.5" shows as 50%, dated with the millisecond time passed as text.
        CourseDbUtils.updateSynchronizeBean("m1013", "60", "0.5", String.valueOf(twoDaysAgo));

        StudyRecordActivity records = Robolectric.buildActivity(StudyRecordActivity.class,
                StudyRecordActivity.createIntent(app)).setup().get();
        // Gives the records list time to load and lay out.
        idleFor(1100);
        // The newest records come first, each group under its date header, and older dates are
        // written as yyyy-MM-dd.
        assertEquals("今天 | 道路交通安全法规 | 张明 | 第二讲 驾驶人的义务 | 已学习：25% | "
                        + new SimpleDateFormat("yyyy-MM-dd").format(new Date(twoDaysAgo))
                        + " | 道路交通安全法规 | 张明 | 第三讲 事故处理 | 已学习：50% | ",
                recordTexts(records));

        // Row 1 is the video's record, because row 0 is the "today" header.
        RecyclerClick.row(records.findViewById(R.id.rv_study_record), 1);
        Intent started = shadowOf(records).getNextStartedActivity();
        assertEquals(CourseParticularsActivity.class.getName(), started.getComponent().getClassName());
        // The record reopens the material with start flag 105.
        assertEquals(105, started.getIntExtra("MOOC_BUNDLE_START_FLAG", 0));
        assertEquals("m1012", ((Material) started.getSerializableExtra("MOOC_BUNDLE_MATERIL")).materialId);
    }

    @Test
    public void aStudyPlanOpensFromTheListWithItsProgressCoursesAndExam() throws Exception {
        // u1 studied 11 minutes of each lecture of c101: enough for the first and third, 2 of the plan's 5 class hours.
        StudyState.study(server, "u1", "c101", 660);
        logIn("13800000001", "abc123");
        loadMyCourses();
        Context app = HJApplication.getAppContext();
        // A local record for m1012 is what the plan shows as the last studied material and
        // resumes.
        CourseDbUtils.saveRecordTime(app, "m1012", MaterialTypes.toCode(MaterialTypes.MaterialType.MEDIA), 5);

        StudyPlanListActivity list = Robolectric.buildActivity(StudyPlanListActivity.class,
                StudyPlanListActivity.newIntent(app)).setup().get();
        RecyclerView plans = list.findViewById(R.id.rv_planlist);
        // Waits until the list's first item carries code 110, not just until the list has items.
        waitUntil(() -> !RecyclerClick.items(plans).isEmpty() && RecyclerClick.items(plans).get(0).code == 110);
        // The texts serve as the assertion message, so a failure shows what was on screen.
        assertTrue(texts(list), texts(list).contains("2024年度驾驶人继续教育"));

        RecyclerClick.row(plans, 0);
        StudyPlanActivity plan = follow(list, StudyPlanActivity.class);
        // Both the study-time view and the visible study section are needed before the texts are
        // read.
        waitUntil(() -> plan.findViewById(R.id.tv_study_time) != null
                && plan.findViewById(R.id.rl_studyplan_study).getVisibility() == View.VISIBLE);
        idleFor(1000);
        String shown = texts(plan);
        // The remaining months depend on today's date, hence the \d+, and the text after the
        // material title is left open.
        assertTrue(shown, shown.matches("2024年度驾驶人继续教育 \\| 有效时间：剩余\\d+个月 \\| 总课时：2.0/5.0 \\| 45% \\| "
                + "学完法规与保养两门课程并通过结业考试。 \\| 刚刚 学习至： \\| 第二讲 驾驶人的义务 .*"));
        // The plan lists two courses.
        assertEquals(2, ((RecyclerView) plan.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The ring, which stops drawing at its target, draws again for a new one.
        PercentageRing ring = plan.findViewById(R.id.pgb_percentage);
        // Clears the flag so only the new target can set it again.
        shadowOf(ring).clearWasInvalidated();
        ring.setTargetPercent(60);
        assertTrue(shadowOf(ring).wasInvalidated());

        // Continue resumes m1012 with start flag 102.
        plan.findViewById(R.id.tv_studyplan_study_continue).performClick();
        Intent resume = shadowOf(plan).getNextStartedActivity();
        assertEquals(102, resume.getIntExtra("MOOC_BUNDLE_START_FLAG", 0));
        assertEquals("m1012", ((Material) resume.getSerializableExtra("MOOC_BUNDLE_MATERIL")).materialId);

        // The exam button opens exam e101.
        plan.findViewById(R.id.iv_study_play_examination).performClick();
        Intent exam = shadowOf(plan).getNextStartedActivity();
        assertEquals(ExamineDetailActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals("e101", ((KnowledgePoint) exam.getSerializableExtra("examine_bean")).code);
    }

    /** Date headers and each record's course, material and share, without the times of day. */
    private static String recordTexts(StudyRecordActivity activity) {
        StringBuilder out = new StringBuilder();
        RecyclerView list = activity.findViewById(R.id.rv_study_record);
        // Covers every adapter position, so all rows must be laid out for their holders to exist.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Ids missing from a row are skipped, so header rows and record rows each add only the
            // views they have.
            for (int id : new int[] {R.id.tv_time, R.id.tv_course_info, R.id.tv_material_title, R.id.tv_study_record_progress}) {
                TextView text = row.findViewById(id);
                if (text != null) {
                    out.append(text.getText()).append(" | ");
                }
            }
        }
        return out.toString();
    }

    /** The course names (or the placeholder) of the list the pager shows. */
    private static String shownRows(StudyActivity activity) {
        StringBuilder out = new StringBuilder();
        for (Payload payload : RecyclerClick.items(currentList(activity))) {
            // Code 6 rows carry a Course and show its name, and any other row's data is appended
            // as it is, such as the placeholder.
            out.append(payload.code == 6 ? ((Course) payload.data).courseName : payload.data).append(" | ");
        }
        return out.toString();
    }

    private static View currentList(StudyActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // instantiateItem at the current index gives the fragment of the page on screen, whose
        // view holds the list.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return fragment.getView().findViewById(R.id.recyclerView);
    }
}
