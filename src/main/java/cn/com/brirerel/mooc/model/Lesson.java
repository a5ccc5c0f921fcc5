/*
 * A courseware record with public fields that are set directly. progress is a float and finished
 * is a separate flag, and nothing here links the two.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;

public class Lesson implements Serializable {
	/**
	 * 课件ID
	 */
	public String id;

	/**
	 * 课件名称
	 */
	public String name;
	/**
	 * 课件摘要
	 */
	public String summary;
	/**
	 * 访问地址
	 */
	public String url;
	/**
	 * 校验码
	 */
	public String md5;
	/**
	 * 学习进度
	 */
	public float progress;
	/**
	 * 是否完成
	 */
	public boolean finished;
}
