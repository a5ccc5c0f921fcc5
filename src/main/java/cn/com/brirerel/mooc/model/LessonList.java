/*
 * A list of lessons plus an int total. The constructor stores the list reference as passed.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;
import java.util.List;

public class LessonList implements Serializable {
	public List<Lesson> lessons;
	public int total;

	public LessonList(List<Lesson> lessons, int total)
	{
		this.lessons = lessons;
		this.total = total;
	}
}
