/*
 * Holds one exam attempt as plain serializable strings: type, score, duration in seconds and start
 * time.
 */
package cn.com.brirerel.mooc.exam.model;

import java.io.Serializable;

/**
 * 一次考试记录。
 */
public class ExamRecord implements Serializable {
    private static final long serialVersionUID = 1L;

    public String type;         //"1"正式考试，"0"模拟考试
    public String score;        //得分
    public String duration;     //用时，秒
    public String startTime;    //开始时间
}
