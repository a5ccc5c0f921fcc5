package cn.com.brirerel.mooc.exam.model;

import java.util.List;

/**
 * 答题界面共用的状态。blankCount 为答题模式：0 答题，1 背题，2 模拟考试，3 正式考试，4 错题回顾，
 * 5 随机练习，6 题目列表练习。
 */
public class ExamState {
    public static int blankCount;
    public static int rightCount;
    public static int wrongCount;
    public static List<QuestionResult> questionList;
}
