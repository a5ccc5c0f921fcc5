/*
 * A chapter with an id, title and description. Its lessons list starts empty rather than null and
 * holds ShareToken entries.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Chapter implements Serializable {
	public String id;
	public String title;
	public String description;
	public List<ShareToken> lessons = new ArrayList<>();
}
