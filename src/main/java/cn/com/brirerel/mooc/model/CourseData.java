/*
 * Holds knowledge-point items, a single study-plan tip and courses, as ArrayLists. Nothing is
 * initialized, so each field starts null.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CourseData implements Serializable {

    public ArrayList<KnowledgePoint> items; // 章节信息
    public StudyPlan tip;               // 学习计划
    public ArrayList<Course> courses;         //课程信息
}
