/*
 * Drives the practice screens end to end under Robolectric. Each test logs in and opens the
 * practice hub through openHub, which also runs the CourseDownloadService starts the hub queues
 * and waits for the question cards to reach a given count. The tests then tap through
 * ExamActivity, MyErrorActivity, MyCollectionActivity, PracticeSelectActivity or TikuFragment,
 * checking shown texts and ExamCardDao counts. The static ExamState.questionList and the
 * ExamCardDao singleton are shared state read between steps, so any read of them must come after
 * the exam screen has loaded its questions. The helpers practise, answerWrong and tapRow build on
 * inherited helpers such as choose, page, open and waitUntil.
 */
package cn.com.brirerel.mooc.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.R;
import cn.com.brirerel.mooc.exam.ExamActivity;
import cn.com.brirerel.mooc.exam.MyCollectionActivity;
import cn.com.brirerel.mooc.exam.MyErrorActivity;
import cn.com.brirerel.mooc.exam.ExamScreenTest;
import cn.com.brirerel.mooc.exam.cache.ExamCardDao;
import cn.com.brirerel.mooc.exam.model.ExamState;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.main_update.TikuFragment;
import cn.com.brirerel.mooc.adapter.MultiTypeAdapter;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.service.CourseDownloadService;

/** The practice jobs, on a screen tall enough to show a question's analysis. */
@Config(qualifiers = "w360dp-h800dp")
public class PracticeJobsTest extends ExamScreenTest {

    /** Opens the practice hub and runs the practice downloads it starts, as the system would. */
    static ActivityController<PracticeMoreActivity> openHub(int cards) throws Exception {
        // setup() takes the hub through create, start and resume, so it begins loading its course
        // lists at once.
        ActivityController<PracticeMoreActivity> hub = Robolectric.buildActivity(PracticeMoreActivity.class,
                PracticeMoreActivity.createIntent(HJApplication.getAppContext())).setup();
        // Waits for the joined-course tab label, which later assertions show followed by its
        // count, so the course data is in before the started services are drained.
        waitUntil(() -> texts(hub.get()).contains("已参加课程（"));
        Application app = (Application) HJApplication.getAppContext();
        // Robolectric only records started services, so this loop drains that queue and runs each
        // CourseDownloadService intent by hand (flags 0, start id 1). Intents for other services
        // are taken off the queue and not run.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(CourseDownloadService.class.getName())) {
                Robolectric.buildService(CourseDownloadService.class, intent).create().startCommand(0, 1);
            }
        }
        // Returns only once the card cache holds exactly this many cards, so later steps see every
        // downloaded question; each caller passes 7.
        waitUntil(() -> ExamCardDao.getInstance("").getAllCards().size() == cards);
        return hub;
    }

    /**
     * Checks the hub's counters and tabs, that one wrong answer and one collect raise both hub
     * counters to 1, and that a course in the not-joined tab also opens its practice.
     */
    @Test
    public void thePracticeHubListsCoursesCountsAndOpensTheirPractice() throws Exception {
        logIn("13800000001", "abc123");
        ActivityController<PracticeMoreActivity> hub = openHub(7);
        // Both counters start at 0 for this account, with one course in each tab.
        assertTrue(texts(hub.get()).contains("我的错题 | 0 | 我的收藏 | 0 | 已参加课程（1) | 未参加课程（1) | 1 | 道路交通安全法规"));
        hub.get().findViewById(R.id.ll_practice_catagory_joinnot).performClick();
        assertTrue(texts(hub.get()).contains("汽车维护与保养"));

        hub.get().findViewById(R.id.ll_practice_catagory_joined).performClick();
        tapRow(hub.get().findViewById(R.id.rv_practice_more_list_joined), "道路交通安全法规");
        ExamActivity practice = open(hub.get(), ExamActivity.class).get();
        waitUntil(() -> texts(practice).contains("1/5"));
        // Chooses option 2 when the correct answer starts with A and option 1 otherwise, so the
        // answer is wrong; the error counter reaching 1 below depends on this.
        choose(practice, 0, ExamState.questionList.get(0).correctAnswer.startsWith("A") ? 2 : 1);
        practice.findViewById(R.id.iv_collect).performClick();
        practice.finish();
        // The counter check below depends on the hub passing through pause and resume after the
        // practice has finished.
        hub.pause().resume();
        // The full screen text is the failure message, so a mismatch shows what the hub did
        // display.
        assertTrue(texts(hub.get()), texts(hub.get()).contains("我的错题 | 1 | 我的收藏 | 1"));

        // tapRow only searches the attached children of one RecyclerView, so the not-joined tab
        // must be switched to before its row can be found.
        hub.get().findViewById(R.id.ll_practice_catagory_joinnot).performClick();
        tapRow(hub.get().findViewById(R.id.rv_practice_more_list_joinnot), "汽车维护与保养");
        ExamActivity notJoined = open(hub.get(), ExamActivity.class).get();
        waitUntil(() -> texts(notJoined).contains("发动机机油"));
    }

    /**
     * Opens the course's first practice package directly, as the course screen would, without
     * going through the hub; calling it twice with the same course gives the second screen the
     * same practice to restore.
     */
    private static ActivityController<ExamActivity> coursePractice(Course course) {
        return Robolectric.buildActivity(ExamActivity.class, ExamActivity.newExamIntent(HJApplication.getAppContext(),
                0, course, null, course.practiceList.get(0), 20)).setup();
    }

    /**
     * Joins the right and wrong counters as "right/wrong": one right and two wrong answers read
     * "1/2".
     */
    private static String counters(ExamActivity exam) {
        return ((TextView) exam.findViewById(R.id.tv_answer_right_num)).getText() + "/"
                + ((TextView) exam.findViewById(R.id.tv_answer_wrong_num)).getText();
    }

    @Test
    public void aCoursePracticeChecksAnswersAndKeepsItsPlace() throws Exception {
        logIn("13800000002", "test456");
        // The course screen opens the practice with the course as the hub got it from the server.
        RecyclerView rows = openHub(7).get().findViewById(R.id.rv_practice_more_list_joined);
        // Uses the Course object from the hub adapter's first item, so the practice gets the
        // practiceList exactly as the server sent it.
        Course course = (Course) ((MultiTypeAdapter) rows.getAdapter()).getItems().get(0).data;
        ActivityController<ExamActivity> controller = coursePractice(course);
        ExamActivity exam = controller.get();
        // "1/3" is the position indicator: the first of three questions.
        waitUntil(() -> texts(exam).contains("1/3"));
        // Memorise mode shows the answers, answer mode hides them until answered.
        exam.findViewById(R.id.btn_mode_memorize).performClick();
        assertTrue(texts(page(exam, 0)).contains("解析 | 应开启危险报警闪光灯"));
        exam.findViewById(R.id.btn_mode_exam).performClick();
        assertFalse(texts(page(exam, 0)).contains("解析"));
        // A single choice is checked at once: wrong, with the right answer and the analysis shown.
        ListView single = choose(exam, 0, 2);
        assertEquals("0/1", counters(exam));
        assertTrue(texts(single), texts(single).contains("解析 | 应开启危险报警闪光灯"));
        // A multiple choice needs two options and Submit.
        ListView multiple = choose(exam, 1, 1);
        tapButton(multiple, R.id.btn_mcq_submit);
        assertEquals("多选题至少要选择两个选项", lastToast());
        // Options 1, 2 and 4 are this question's right set, as the counter moving to "1/1" shows.
        choose(exam, 1, 1, 2, 4);
        tapButton(multiple, R.id.btn_mcq_submit);
        assertEquals("1/1", counters(exam));
        // A wrong third answer: 1 right, 2 wrong.
        choose(exam, 2, 2);
        assertEquals("1/2", counters(exam));
        exam.findViewById(R.id.iv_collect).performClick();
        // The two wrong answers become two wrong cards; the single collect tap, made on the
        // question on screen, becomes one collected card.
        assertEquals(2, ExamCardDao.getInstance("").countWrong());
        assertEquals(1, ExamCardDao.getInstance("").countCollected());

        // The answer grid jumps to a question; the place is kept for the next time.
        exam.findViewById(R.id.ll_exam_bottom).performClick();
        GridView grid = exam.findViewById(R.id.gv_question_list);
        assertEquals(3, grid.getAdapter().getCount());
        // Cell 1 is the second question; idleFor(300) lets the page change settle before the menu
        // number is read as "2/3".
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        idleFor(300);
        assertEquals("2/3", ((TextView) exam.findViewById(R.id.tv_answer_menu_num)).getText());

        // After the screen is destroyed, a new screen for the same course must reopen at question
        // 2 and restore the 1 right and 2 wrong counts.
        controller.pause().stop().destroy();
        ExamActivity again = coursePractice(course).get();
        waitUntil(() -> texts(again).contains("2/3"));
        idleFor(300);
        assertEquals("1/2", counters(again));
    }

    @Test
    public void aRandomPracticeTakesQuestionsOfTheChosenCourse() throws Exception {
        logIn("13800000002", "test456");
        ActivityController<PracticeMoreActivity> hub = openHub(7);
        // The confirm button starts PracticeSelectActivity for a result. Robolectric does not
        // carry results between activities, so the test runs the picker itself and hands its
        // result back.
        hub.get().findViewById(R.id.tv_confirm).performClick();
        Intent pick = shadowOf(hub.get()).getNextStartedActivityForResult().intent;
        PracticeSelectActivity select = Robolectric.buildActivity(PracticeSelectActivity.class, pick).setup().get();
        Spinner courses = select.findViewById(R.id.spinner_course_select);
        assertEquals(2, courses.getCount());
        // The spinner's course order is not fixed, so the maintenance course's index is looked up
        // rather than assumed.
        int maintenance = courses.getItemAtPosition(0).equals("汽车维护与保养") ? 0 : 1;
        courses.setSelection(maintenance);
        ((Spinner) select.findViewById(R.id.spinner_number_select)).setSelection(0);
        // Lets the selection listeners run before the button reads the chosen values.
        idle();
        select.findViewById(R.id.btn_select).performClick();
        assertTrue(select.isFinishing());
        // Delivering the picker's result code and intent to the hub is what makes the hub start
        // the random practice opened next.
        shadowOf(hub.get()).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        ExamActivity exam = open(hub.get(), ExamActivity.class).get();
        // "1/2": the random practice holds two questions, taken from the chosen course.
        waitUntil(() -> texts(exam).contains("1/2"));
        assertTrue(texts(exam).contains("发动机机油"));
        choose(exam, 0, 1);
        // "1/0": option 1 is counted right, with no wrong answers.
        assertEquals("1/0", counters(exam));
    }

    /** Answers the question at this index wrong: a wrong option, or two options with Submit. */
    private static void answerWrong(ExamActivity exam, int index) {
        QuestionResult question = ExamState.questionList.get(index);
        if (question.questionType.equals("2")) {
            tapButton(choose(exam, index, 1, 3), R.id.btn_mcq_submit);
        } else {
            choose(exam, index, question.correctAnswer.startsWith("A") ? 2 : 1);
        }
    }

    /** Practises the course of this hub row, answering the first questions wrong and collecting some. */
    private static void practise(ActivityController<PracticeMoreActivity> hub, String course, int wrong, int collected) {
        tapRow(hub.get().findViewById(R.id.rv_practice_more_list_joined), course);
        ExamActivity exam = open(hub.get(), ExamActivity.class).get();
        for (int i = 0; i < Math.max(wrong, collected); i++) {
            page(exam, i);
            if (i < wrong) {
                answerWrong(exam, i);
            }
            if (i < collected) {
                exam.findViewById(R.id.iv_collect).performClick();
            }
        }
        exam.finish();
    }

    /** Taps the row that shows this text. */
    private static void tapRow(RecyclerView rows, String text) {
        // Only rows currently laid out are checked. Every matching row is clicked, and if none
        // matches nothing is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                rows.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Checks that wrong answers from two courses are grouped per course, that review is read-only,
     * and that delete and clear-all shrink and then empty the list.
     */
    @Test
    public void wrongAnswersAreGroupedReviewedDeletedAndCleared() throws Exception {
        logIn("13800000002", "test456");
        ActivityController<PracticeMoreActivity> hub = openHub(7);
        // Two wrong answers in one course and one in the other give the total of 3 and the
        // per-course counts of 2 and 1 asserted below.
        practise(hub, "道路交通安全法规", 2, 0);
        practise(hub, "汽车维护与保养", 1, 0);
        hub.get().findViewById(R.id.rl_global_error).performClick();
        ActivityController<MyErrorActivity> errorList = open(hub.get(), MyErrorActivity.class);
        MyErrorActivity errors = errorList.get();
        String shown = texts(errors);
        assertTrue(shown, shown.contains("3题") && shown.contains("道路交通安全法规 | 2") && shown.contains("汽车维护与保养 | 1"));

        tapRow(errors.findViewById(R.id.rv_my_error), "道路交通安全法规");
        ActivityController<ExamActivity> review = open(errors, ExamActivity.class);
        // "1/2": the review holds only that course's two wrong questions.
        waitUntil(() -> texts(review.get()).contains("1/2"));
        // Read-only: a tap changes nothing; the analysis is shown.
        int answer = ExamState.questionList.get(0).userAnswer;
        assertTrue(texts(choose(review.get(), 0, 1, 2)).contains("解析 | "));
        assertEquals(answer, ExamState.questionList.get(0).userAnswer);

        review.get().findViewById(R.id.iv_delete_error).performClick();
        assertEquals("确定把这道题从错题中删除吗？", dialogText());
        answerDialog(true);
        // After the deletion is confirmed, the review starts an intent for itself; delivering it
        // through newIntent reuses this screen, which then holds the one remaining question.
        review.newIntent(shadowOf(review.get()).getNextStartedActivity());
        waitUntil(() -> texts(review.get()).contains("1/1"));
        review.get().finish();

        // The list's total is checked only after the screen has paused and resumed: one deleted
        // from three leaves 2.
        errorList.pause().resume();
        assertTrue(texts(errors), texts(errors).contains("2题"));
        errors.findViewById(R.id.tv_toolbar_clear).performClick();
        answerDialog(true);
        assertEquals(0, ExamCardDao.getInstance("").countWrong());
        // Clearing must empty the wrong-card table and show the empty view.
        assertEquals(View.VISIBLE, errors.findViewById(R.id.ll_error_empty).getVisibility());
    }

    @Test
    public void collectedQuestionsAreGroupedPractisedAndCleared() throws Exception {
        logIn("13800000002", "test456");
        ActivityController<PracticeMoreActivity> hub = openHub(7);
        practise(hub, "道路交通安全法规", 0, 2);
        // Two collected questions in one course and one in the other give the 3, 2 and 1 asserted
        // below.
        practise(hub, "汽车维护与保养", 0, 1);
        hub.get().findViewById(R.id.rl_global_collect).performClick();
        MyCollectionActivity collections = follow(hub.get(), MyCollectionActivity.class);
        String shown = texts(collections);
        assertTrue(shown, shown.contains("3题") && shown.contains("道路交通安全法规 | 2") && shown.contains("汽车维护与保养 | 1"));

        tapRow(collections.findViewById(R.id.rv_my_collection), "汽车维护与保养");
        ExamActivity practice = open(collections, ExamActivity.class).get();
        waitUntil(() -> texts(practice).contains("1/1"));
        // In the collection practice, option 1 is counted right for this question: "1/0".
        choose(practice, 0, 1);
        assertEquals("1/0", counters(practice));
        practice.finish();

        collections.findViewById(R.id.tv_toolbar_clear).performClick();
        answerDialog(true);
        assertEquals(0, ExamCardDao.getInstance("").countCollected());
        assertEquals(View.VISIBLE, collections.findViewById(R.id.ll_collection_empty).getVisibility());
    }

    @Test
    public void aQuestionFoundInTheQuestionSearchOpensInListPractice() throws Exception {
        logIn("13800000002", "test456");
        // A bare FragmentActivity hosts the fragment; commitNow attaches it at once, so its view
        // exists for the lookups that follow.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TikuFragment tiku = TikuFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tiku).commitNow();
        // Marks the fragment as shown, as a pager would when its page comes up.
        tiku.setUserVisibleHint(true);
        EditText keyword = tiku.getView().findViewById(R.id.et_toolbar_edit);
        keyword.setText("人行横道");
        // Sends the keyboard's search action, as pressing the search key would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = tiku.getView().findViewById(R.id.rv_course_more);
        waitUntil(() -> texts(results).contains("人行横道时应当减速"));
        tapRow(results, "人行横道时应当减速");
        Intent intent = shadowOf(host).getNextStartedActivity();
        // getIntExtra falls back to 0 when the extra is missing, so a missing examine_type fails
        // this check instead of passing.
        assertEquals(6, intent.getIntExtra("examine_type", 0));
        ExamActivity exam = Robolectric.buildActivity(ExamActivity.class, intent).setup().get();
        waitUntil(() -> texts(exam).contains("1/1"));
        // A one-question list practice: option 1 is right, and the analysis is shown once the
        // question is answered.
        ListView options = choose(exam, 0, 1);
        assertEquals("1/0", counters(exam));
        assertTrue(texts(options).contains("解析 | 遇行人正在通过人行横道时还应停车让行。"));
    }
}
