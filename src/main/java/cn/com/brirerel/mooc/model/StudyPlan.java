/*
 * Carries one study plan's values as plain public strings, with no parsing or checks of its own.
 * Counts, progress, ranking and the times stay as text, so callers must convert them before doing
 * arithmetic. exams and courses hold whatever text the parser stored. Being Serializable lets it
 * travel in an Intent or a Bundle.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;

/**
 * A study plan, or one user's log of it, as JsonParser.parseStudyPlan reads it.
 */
public class StudyPlan implements Serializable {
    private static final long serialVersionUID = 1L;

    public String planId;
    public String logId;
    public String name;
    public String introduction;
    public String picture;
    public String createTime;
    public String planStartTime;
    public String planEndTime;
    public String finishDate;
    public String minPeriodNum;
    public String finishPeriodNum;
    public String planTotalNum;
    public String ifFinishNum;
    public String ifFinishExam;
    public String finishedRequiredNum;
    public String finishedExamNum;
    public String completedProgress;
    public String ranking;
    public String dynamicCondition;
    public String exams;
    public String courses;
}
