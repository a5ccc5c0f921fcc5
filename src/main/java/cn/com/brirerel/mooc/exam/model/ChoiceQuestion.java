/*
 * Carries one question as the server sends it: string fields with plain accessors, an int
 * sortOrder with only a getter, and a public realOption field. getScore derives an int from the
 * answer through AnswerUtil.toAnswerMask rather than storing one, and toString prints a subset of
 * the fields.
 */
package cn.com.brirerel.mooc.exam.model;

import java.io.Serializable;

import cn.com.brirerel.mooc.exam.util.AnswerUtil;

/**
 * 服务器下发的一道选择题或判断题。
 */
public class ChoiceQuestion implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String type;            //"1"单选，"2"多选，"3"判断
    private String question;        //题干与选项，以换行分隔
    private String answer;          //正确答案，如 "A"、"AC"；判断题 "正确"/"错误" 或 "A"/"B"
    private String analysis;
    private String knowledgeId;
    private String chapter;         //分值
    private String course;
    private String category;
    private String difficulty;
    private int sortOrder;          //初始答案蒙版
    /**
     * Public with no accessors, and toString includes it.
     */
    public String realOption;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    /** The right answer as an option mask (stored in the answerInt column). */
    public int getScore() {
        // Recomputed from answer on each call, so it follows setAnswer with nothing cached.
        return AnswerUtil.toAnswerMask(answer);
    }

    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public String toString() {
        // Leaves out analysis, course, category, difficulty and sortOrder, and null fields print
        // as null.
        return "ChoiceQuestion{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", question='" + question + '\'' +
                ", answer='" + answer + '\'' +
                ", knowledgeId='" + knowledgeId + '\'' +
                ", chapter='" + chapter + '\'' +
                ", realOption='" + realOption + '\'' +
                '}';
    }
}
