/*
 * Counts questions per course for the favourites and wrong-answer lists; count starts at 1 until
 * setCount replaces it.
 */
package cn.com.brirerel.mooc.exam.model;

/**
 * 按课程分组的题目数（我的收藏、我的错题）。
 */
public class SelectItem {
    public String courseName;
    public String courseId;
    public int count = 1;

    public SelectItem(String courseName, String courseId) {
        this.courseName = courseName;
        this.courseId = courseId;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
