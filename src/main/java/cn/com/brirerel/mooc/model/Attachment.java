/*
 * A serializable triple of name, url and type. CourseCatalog keeps these as course categories, and
 * CourseGroup uses one as its category.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;

public class Attachment implements Serializable {
	public String name;
	public String url;
	public String type;
}
