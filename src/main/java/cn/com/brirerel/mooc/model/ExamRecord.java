package cn.com.brirerel.mooc.model;

import java.io.Serializable;

/**
 * One exam result of the server's examScoreList: the exam's code, the score, the exam's state and
 * the resits left.
 */
public class ExamRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public String code;
    public String score;
    public int type;
    public int status;

    public ExamRecord(String code, String score, int type, int status) {
        this.code = code;
        this.score = score;
        this.type = type;
        this.status = status;
    }
}
