/*
 * Exercises ExamCardDao's stored question cards under Robolectric: exam papers are saved,
 * answered, looked up and deleted per paper, and practice cards carry wrong, collected and
 * submitted state. Each step goes through dao(token), which saves the token before fetching the
 * shared instance, so the same calls made under another token show only that user's cards. The
 * instance is dropped by reflection after every test, so the next test gets a new one. Cards come
 * from questions() and exams from exam(), with fixed type, answer and description values.
 */
package cn.com.brirerel.mooc.exam.cache;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.brirerel.mooc.HJApplication;
import cn.com.brirerel.mooc.exam.model.ChoiceQuestion;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.PracticeBean;
import cn.com.brirerel.mooc.util.AppUtils;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.openlibrary.cache.CacheManager;

/** The question cards of exam papers and of practices, as ExamCardDao keeps them per user. */
@RunWith(RobolectricTestRunner.class)
public class ExamCardDaoTest {

    private final Context context = HJApplication.getAppContext();

    /**
     * Runs after every test: the static instance is nulled so getInstance must build a new one,
     * and AppUtils.refreshCache is called after the token changes the test made.
     */
    @After
    public void forgetTheDatabase() throws Exception {
        Field instance = ExamCardDao.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppUtils.refreshCache();
    }

    /**
     * The token is saved before the instance is fetched because the assertions for t2 expect
     * different cards from the same calls, so every DAO call in these tests goes through here.
     */
    private ExamCardDao dao(String token) {
        AppUtils.saveToken(context, token);
        return ExamCardDao.getInstance("");
    }

    /**
     * Builds one choice question per id, each of type "1" with answer "B"; the order of the ids is
     * the order the cards are saved in.
     */
    private static ArrayList<ChoiceQuestion> questions(String... ids) {
        ArrayList<ChoiceQuestion> questions = new ArrayList<>();
        for (String id : ids) {
            ChoiceQuestion question = new ChoiceQuestion();
            question.setId(id);
            question.setType("1");
            question.setAnswer("B");
            questions.add(question);
        }
        return questions;
    }

    private static KnowledgePoint exam(String code) {
        KnowledgePoint exam = new KnowledgePoint();
        exam.code = code;
        exam.description = "1800";
        return exam;
    }

    @Test
    public void aPaperIsSavedOnceAnsweredOnItsOwnAndDeleted() throws Exception {
        KnowledgePoint exam = exam("e1");
        dao("t1").saveExamineCards(null, exam, "mock", "_0_", questions("q1", "q2"));
        // Saving the same paper with the same cards a second time still leaves two mock cards, as
        // the size check below expects.
        dao("t1").saveExamineCards(null, exam, "mock", "_0_", questions("q1", "q2"));
        // The same questions under another paper name form a separate set of cards.
        dao("t1").saveExamineCards(null, exam, "official", "_1_", questions("q1", "q2"));
        List<QuestionResult> mock = dao("t1").getExamineCardsByPaper(null, exam, "mock");
        assertEquals(2, mock.size());
        assertEquals(2, mock.get(0).maxScore);

        // An answer in one paper leaves the same question of the other paper alone.
        mock.get(0).userAnswer = 2;
        // Both the answer and the error state are written for the mock card only.
        dao("t1").updateExamineUserAnswer(mock.get(0), 2);
        dao("t1").updateExamineError(mock.get(0), "1");
        QuestionResult answered = dao("t1").getExamineCardsByPaper(null, exam, "mock").get(0);
        assertEquals("2 1", answered.userAnswer + " " + answered.answerState);
        // The official paper's copy of the same question keeps its unanswered 0.
        assertEquals(0, dao("t1").getExamineCardsByPaper(null, exam, "official").get(0).userAnswer);
        // Under the token t2 the mock paper has no cards at all.
        assertEquals(0, dao("t2").getExamineCardsByPaper(null, exam, "mock").size());

        // Only the named paper is removed; the official one keeps both its cards.
        dao("t1").deleteExaminePaper(context, null, "mock");
        assertEquals(0, dao("t1").getExamineCardsByPaper(null, exam, "mock").size());
        assertEquals(2, dao("t1").getExamineCardsByPaper(null, exam, "official").size());
    }

    @Test
    public void aPaperPastItsTimeLimitIsDeleted() throws Exception {
        CacheManager cache = CacheManager.getInstance(context);
        // Each start-time key joins "paper_start_time_", the "_1_" later passed to
        // saveExamineCards and the exam code. One paper started an hour ago and the other a minute
        // ago.
        cache.put("paper_start_time__1_old", DateUtil.formatDateTime(System.currentTimeMillis() - 3600_000));
        cache.put("paper_start_time__1_new", DateUtil.formatDateTime(System.currentTimeMillis() - 60_000));
        dao("t1").saveExamineCards(null, exam("old"), "p1", "_1_", questions("q1"));
        dao("t1").saveExamineCards(null, exam("new"), "p2", "_1_", questions("q2"));
        // Of the two papers, only the one started an hour ago is gone afterwards.
        dao("t1").deleteExpiredExamines(context, null);
        assertEquals(0, dao("t1").getExamineCardsByPaper(null, exam("old"), "p1").size());
        assertEquals(1, dao("t1").getExamineCardsByPaper(null, exam("new"), "p2").size());
    }

    @Test
    public void practiceCardsKeepWrongAndCollectedStatePerUserAndCourse() throws Exception {
        Course course = new Course();
        course.courseId = "c1";
        course.courseName = "课程一";
        PracticeBean practice = new PracticeBean();
        practice.practiceId = "p1";
        dao("t1").savePracticeCards(course, practice, questions("q1", "q2", "q3"));
        List<QuestionResult> cards = dao("t1").getPracticeCardsByCourseAndPractice(course, practice);
        cards.get(0).userAnswer = 1;
        // Card q1 has answer 1 and error state "2", q2 has error state "1", and q3 is collected,
        // so the counts below find one wrong and one collected card.
        dao("t1").updatePracticeError(cards.get(0), "2");
        dao("t1").updatePracticeError(cards.get(1), "1");
        dao("t1").updateCollectState(cards.get(2), "1");
        assertEquals("1 1", dao("t1").countWrong() + " " + dao("t1").countCollected());
        QuestionResult wrong = dao("t1").getWrongCards().get(0);
        // A wrong card comes back with the course id and name it was saved under.
        assertEquals("q1 1 c1 课程一", wrong.questionId + " " + wrong.userAnswer + " " + wrong.courseId + " " + wrong.courseName);
        assertEquals("c1", dao("t1").getCollectedCards().get(0).courseId);
        // Submitted while one card changes again: that card is left to send.
        List<QuestionResult> sent = dao("t1").getUnsubmittedPractices();
        // All three changed cards are still waiting to be sent.
        assertEquals(3, sent.size());
        // The pause puts the next change to q3 measurably after the list was read, so marking that
        // list as submitted must not cover it.
        Thread.sleep(5);
        dao("t1").updateCollectState(cards.get(2), "0");
        dao("t1").markUnsubmittedAsSubmitted(sent);
        List<QuestionResult> left = dao("t1").getUnsubmittedPractices();
        assertEquals("1 q3", left.size() + " " + left.get(0).questionId);
        // The other user sees neither the wrong card nor the collected one.
        assertEquals("0 0", dao("t2").countWrong() + " " + dao("t2").countCollected());

        // Taken off the wrong list, a question loses its answer; clearing empties both lists.
        dao("t1").updatePracticeError(wrong, "0");
        // Error state "0" takes q1 off the wrong list and resets its answer to 0.
        assertEquals(0, dao("t1").getPracticeCardsByCourse(course).get(0).userAnswer);
        // Puts q2 on the wrong list so that clearWrongAnswers has a card to remove.
        dao("t1").updatePracticeError(cards.get(1), "2");
        dao("t1").clearWrongAnswers();
        dao("t1").clearCollects();
        assertEquals("0 0", dao("t1").countWrong() + " " + dao("t1").countCollected());
    }
}
