/*
 * Fills the inherited ExamRecord fields from one exam log: examType to type, examScore to score,
 * examTime to duration, plus paperId and startTime.
 */
package cn.com.brirerel.mooc.exam.model;

/**
 * 服务器返回的一条考试记录（examLoglist 的一项）。
 */
public class ExamLog extends ExamRecord {
    private static final long serialVersionUID = 1L;

    public String paperId;

    public ExamLog(String examType, String examScore, String examTime, String paperId, String startTime) {
        this.type = examType;
        this.score = examScore;
        this.duration = examTime;
        this.paperId = paperId;
        this.startTime = startTime;
    }
}
