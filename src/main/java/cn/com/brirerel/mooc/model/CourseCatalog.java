/*
 * A user's catalog of courses, favourite courses, notices and study plans, categories, and courses
 * grouped by category. Every list starts empty, so readers can iterate over them without null
 * checks unless a list is replaced.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息包括课程、课程分类、收藏、通知公示
 */

public class CourseCatalog implements Serializable {

	public List<Course> courses = new ArrayList<>();

	public List<Course> favorites = new ArrayList<>(); // 收藏的课程

	public List<StudyPlan> notices = new ArrayList<>(); //通知公告和学习计划

	public List<Attachment> categories = new ArrayList<>(); //课程类型

	public List<CourseGroup> groups = new ArrayList<>(); //按类型划分的课程列表
}
