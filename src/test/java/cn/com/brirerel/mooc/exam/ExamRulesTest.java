/*
 * Checks rules that need no server: DateUtil.buildExamStatus, the pass flag
 * JsonParser.parseExamList sets, and the answer-mask conversions of AnswerUtil and ChoiceQuestion.
 * In the masks, option A is bit 1, B is 2, C is 4 and D is 8.
 */
package cn.com.brirerel.mooc.exam;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.brirerel.mooc.ResultCallback;
import cn.com.brirerel.mooc.exam.model.ChoiceQuestion;
import cn.com.brirerel.mooc.exam.util.AnswerUtil;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.util.DateUtil;
import cn.com.brirerel.mooc.util.JsonParser;

/** The rules an exam's state and its answers rest on. */
@RunWith(RobolectricTestRunner.class)
public class ExamRulesTest {

    /**
     * 86,400,000 ms, so start and end are whole days either side of now.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /** The status of an exam open from start to end days from now. */
    private static int status(int start, int end, int type, int score, String passScore) {
        KnowledgePoint exam = new KnowledgePoint();
        exam.startTime = System.currentTimeMillis() + start * DAY;
        exam.endTime = System.currentTimeMillis() + end * DAY;
        exam.type = type;
        exam.score = score;
        // durationText carries the pass mark string into buildExamStatus here.
        exam.durationText = passScore;
        return DateUtil.buildExamStatus(exam).type;
    }

    @Test
    public void anExamsStatusFollowsItsTimeWindowAndPassMark() {
        // A window opening tomorrow gives 0, an open one scored 90 against 60 gives 1, and an
        // ended one of type 1 scored 90 gives 4.
        assertEquals(0, status(1, 2, 2, 0, "60"));
        assertEquals(1, status(-1, 1, 2, 90, "60"));
        assertEquals(4, status(-2, -1, 1, 90, "60"));
        // After the end, the exam's own pass mark decides.
        assertEquals(3, status(-2, -1, 0, 70, "70"));
        // 78 against 80 and 0 against 60 both give 2, while 70 against 70 gave 3, so reaching the
        // mark exactly is enough.
        assertEquals(2, status(-2, -1, 0, 78, "80"));
        assertEquals(2, status(-2, -1, 0, 0, "60"));
    }

    @Test
    public void theExamListPassesABestScoreThatReachesThePassMark() {
        final Object[] parsed = new Object[1];
        JsonParser.parseExamList("{result:1,examList:["
                + "{exam_id:a,exam_pass_score:'60',exam_highestScore:'60'},"
                + "{exam_id:b,exam_pass_score:'60',exam_highestScore:'59'},"
                + "{exam_id:c,exam_pass_score:'60',exam_highestScore:''}]}", null, new ResultCallback() {
            @Override public void onStart() {}
            @Override public void onProgress(int progress) {}
            @Override public void onError(Exception e) {}
            @Override public void onResponse(Object response) {}
            @Override public void onSuccess(Object result) { parsed[0] = result; }
        });
        List<KnowledgePoint> exams = (List<KnowledgePoint>) parsed[0];
        // A best of 60 against 60 gives 1; 59 and an empty best score both give 2.
        assertEquals(1, exams.get(0).type);
        assertEquals(2, exams.get(1).type);
        assertEquals(2, exams.get(2).type);
    }

    @Test
    public void answersAreOptionMasks() {
        assertEquals(1 | 2 | 8, AnswerUtil.toAnswerMask("ABD"));
        assertEquals(1 | 4, AnswerUtil.toAnswerMask("a, c"));
        assertEquals(1, AnswerUtil.toAnswerMask("正确"));
        assertEquals(2, AnswerUtil.toAnswerMask("错误"));
        assertEquals(0, AnswerUtil.toAnswerMask(""));
        // 11 is 1+2+8, giving A, B and D.
        assertEquals("ABD", AnswerUtil.toAnswerLetters(11));
        // A digit string and the letters A and C both come out as 5.
        assertEquals(5, AnswerUtil.getOptionTexts("5"));
        assertEquals(5, AnswerUtil.getOptionTexts("AC"));
        // 5 has bits 1 and 4 set, so the first and third of four options are true.
        assertArrayEquals(new boolean[]{true, false, true, false}, AnswerUtil.toBooleanArray(5, 4));
        ChoiceQuestion trueOrFalse = new ChoiceQuestion();
        trueOrFalse.setAnswer("B");
        // B alone is mask 2.
        assertEquals(2, trueOrFalse.getScore());
    }
}
