/*
 * A list of courses plus an int total that is kept apart from the list's size.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;
import java.util.List;

public class CourseList implements Serializable {
	public List<Course> courses;
	public int total;
}
