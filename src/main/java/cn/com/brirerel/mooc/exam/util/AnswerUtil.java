package cn.com.brirerel.mooc.exam.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import cn.com.brirerel.mooc.exam.model.ExamState;
import cn.com.brirerel.mooc.exam.model.QuestionResult;
import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.KnowledgePoint;
import cn.com.brirerel.mooc.model.PracticeBean;

/**
 * Answers as option masks: option row i (A = 1, B = 2, ...) is bit i - 1. A true/false question has
 * two rows, 正确 (bit 0) and 错误 (bit 1).
 */
public class AnswerUtil {

    /** The mask of a question's right answer. */
    public static int getAnswerBits(QuestionResult question) {
        return toAnswerMask(question.correctAnswer);
    }

    /**
     * An answer key as a mask: the letters A to F, with or without separators ("AC", "A,C"), or
     * 正确/对 and 错误/错 for true/false.
     */
    public static int toAnswerMask(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return 0;
        }
        String text = answer.trim();
        if (text.equals("正确") || text.equals("对")) {
            return 1;
        }
        if (text.equals("错误") || text.equals("错")) {
            return 2;
        }
        int mask = 0;
        for (char c : text.toUpperCase().toCharArray()) {
            if (c >= 'A' && c <= 'F') {
                mask |= 1 << (c - 'A');
            }
        }
        return mask;
    }

    /** A mask as option letters: 5 gives "AC", 0 gives "". */
    public static String toAnswerLetters(int mask) {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            if ((mask & (1 << i)) != 0) {
                letters.append((char) ('A' + i));
            }
        }
        return letters.toString();
    }

    /** The stem ([0]) and the option texts of the question at this position of the exam list. */
    public static String[] getOptionTexts(int position) {
        QuestionResult question = ExamState.questionList.get(position);
        String content = question.content == null ? "" : question.content;
        return content.split("\n");
    }

    /** An answer synchronised from the server (a mask number, or option letters) as a mask. */
    public static int getOptionTexts(String selectedIndex) {
        if (TextUtils.isEmpty(selectedIndex)) {
            return 0;
        }
        try {
            return Integer.parseInt(selectedIndex.trim());
        } catch (NumberFormatException e) {
            return toAnswerMask(selectedIndex);
        }
    }

    /** One flag per option: flag i is bit i of the mask. */
    public static boolean[] toBooleanArray(int mask, int count) {
        boolean[] flags = new boolean[count];
        for (int i = 0; i < count; i++) {
            flags[i] = (mask & (1 << i)) != 0;
        }
        return flags;
    }

    /** One entry per option: 1 where bit i of the mask is set, else 0. */
    public static int[] toIntArray(int mask, int count) {
        int[] values = new int[count];
        for (int i = 0; i < count && i < 31; i++) {
            values[i] = (mask >> i) & 1;
        }
        return values;
    }

    public static String practiceProgressKey(Course course, PracticeBean practice) {
        return course.courseId + "_" + practice.practiceId;
    }

    public static String examineProgressKey(Course course, KnowledgePoint examine) {
        return course.courseId + "_" + examine.code;
    }

    /**
     * The answered questions as the sync request's piece
     * {@code "question_List":[{"question_id","collectionState","answerState","selectedIndex"}]},
     * selectedIndex being the answer mask.
     */
    public static String buildQuestionJson(List<QuestionResult> questions) {
        JSONArray array = new JSONArray();
        if (questions != null) {
            for (QuestionResult question : questions) {
                JSONObject node = new JSONObject();
                try {
                    node.put("question_id", question.questionId);
                    node.put("collectionState", question.collectionState);
                    node.put("answerState", question.answerState);
                    node.put("selectedIndex", String.valueOf(question.userAnswer));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(node);
            }
        }
        return "\"question_List\":" + array.toString();
    }
}
