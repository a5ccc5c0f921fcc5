/*
 * Holds one question card and the user's attempt as public serializable fields that are filled
 * column by column. The two int fields maxScore and userAnswer use AnswerUtil's option masks,
 * where bit 0 is A and bit 1 is B. AnswerUtil.buildQuestionJson sends questionId, collectionState,
 * answerState and userAnswer to the server. isCorrect and isWrong judge the attempt from
 * answerState alone.
 */
package cn.com.brirerel.mooc.exam.model;

import java.io.Serializable;

/**
 * 题卡：一道题及用户的作答状态（ExamCardDao.readCard 按列填充）。
 */
public class QuestionResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public String questionId;           //题目ID（qID）
    public String questionType;         //题型："1"单选，"2"多选，"3"判断（typeName）
    public String answerText;           //所属练习或考试的ID（courseExaminePracticeID）
    public String optionA;              //试卷ID（paperID）
    public String optionB;              //类别："practice"/"examine"/"question"（clazz）
    public String optionC;              //练习名称（practiceName）
    public String optionF;              //考试名称（examineName）
    public String courseId;             //课程ID（courseID）
    public String courseName;           //课程名称（courseName）
    public String moduleId;             //知识点ID（knowledgePointID）
    public String defaultCollection;    //状态（state）
    public String fullScore;            //分值（point）
    public String content;              //题干与选项，以换行分隔（question）
    public String correctAnswer;        //正确答案（answer）
    public String subject;              //解析（analysis）
    public String course;               //课程（course）
    public String knowledgeName;        //难度（difficulty）
    public String difficultyText;       //分类（category）
    /**
     * Option mask in AnswerUtil's layout: bit i set means option letter 'A' + i, so 5 means A and
     * C.
     */
    public int maxScore;                //正确答案蒙版（answerInt）
    /**
     * Same bit layout as maxScore. buildQuestionJson sends it as the selectedIndex string, so A
     * and C go out as "5" and an unanswered 0 goes out as "0".
     */
    public int userAnswer;              //用户答案蒙版（userAnswer）
    public String collectionState;      //"1"已收藏，"0"未收藏（isCollect）
    public int flag;                    //收藏次数（collectNumber）
    public String answerState;          //"0"未答，"1"答对，"2"答错（isRight）
    public int state;                   //答错次数（errorNumber）
    public long updateTime;             //最后更新时间（lastUpdateTime）
    public long timestamp;              //试卷截止时间，毫秒（deadline）
    public String remark;               //"1"已同步，"0"未同步（submitStatus）
    public int sequence;                //评论数（commentNumber）
    public String optionOrder;          //选项原始顺序（realoption）
    public String analysisText;         //用户标识（userToken）

    /** "1" and "3" count as right. */
    public boolean isCorrect() {
        return "1".equals(answerState) || "3".equals(answerState);
    }

    /**
     * Only "2" is wrong, so "0", null or any other value leave both isCorrect and isWrong false.
     */
    public boolean isWrong() {
        return "2".equals(answerState);
    }
}
