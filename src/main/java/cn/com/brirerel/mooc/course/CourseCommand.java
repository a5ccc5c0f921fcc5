/*
 * Holds a command type with an optional course and material. Instances compare by creation time
 * from System.nanoTime, newest first.
 */
package cn.com.brirerel.mooc.course;

import cn.com.brirerel.mooc.model.Course;
import cn.com.brirerel.mooc.model.Material;

public class CourseCommand implements Comparable {

	public enum CommandType {
		/** default status */
		CommandDefault,
		/** 缓存 */
		CommandCache,
		/** 加入购物车 */
		CommandCart,
		/** 学习计划 **/
		CommandStudyPlan,
		/** 在线练习 */
		CommandPractice,
		/** 学习记录 **/
		CommandRecord,
		/** 通行证 */
		CommandAccess,
		/** 下载*/
		CommandDownload,
		/**资料密码*/
		CommandSecret
	}

	public CourseCommand(CommandType type) {
		this.type = type;
	}

	public CourseCommand(CommandType type, Course courseInfo,Material material) {
		this.type = type;
		this.courseInfo = courseInfo;
		this.material = material;
	}

	private final long createdAt = System.nanoTime();
	public CommandType type = CommandType.CommandDefault;

	private Course courseInfo;

	private Material material;

	public int compareCreationTime(CourseCommand another) {
		// The arguments are swapped, so a newer command (larger createdAt) compares as smaller and
		// sorts first; for example, times 5 and 9 give -1 for the 9.
		return Long.valueOf(another.createdAt).compareTo(createdAt);
	}

	public Course getCourseInfo() {
		return courseInfo;
	}

	public Material getMaterial() {
		return material;
	}

	@Override
	public int compareTo(Object another) {
		// Any argument that is not a CourseCommand makes this cast throw ClassCastException.
		return compareCreationTime((CourseCommand) another);
	}

}
