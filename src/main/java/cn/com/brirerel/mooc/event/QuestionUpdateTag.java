/*
 * Marker object whose only field is a fixed type string.
 */
package cn.com.brirerel.mooc.event;

public class QuestionUpdateTag{
	public String type = "QuestionUpdate";
}
