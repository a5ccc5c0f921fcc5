/*
 * Exam status code and name, as returned by DateUtil.buildExamStatus.
 */
package cn.com.brirerel.mooc.exam_update;

public class ExamTypeInfo {
    public int type;
    public String name;
}
