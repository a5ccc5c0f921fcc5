/*
 * Pairs a category Attachment with its courses. The constructor stores the list reference exactly
 * as given.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;
import java.util.List;

public class CourseGroup implements Serializable {
	public Attachment category;
	public List<Course> courses;

	public CourseGroup(Attachment category, List<Course> courses) {
		this.category = category;
		this.courses = courses;
	}
}
