/*
 * Bundles an UpdateAction, whose only value is UPDATE, with a free-form message string.
 */
package cn.com.brirerel.mooc.event;

public class UpdateRequest {
	public enum UpdateAction{
		UPDATE
	};
	
	public UpdateAction action;
	public String message;
	
	public UpdateRequest(UpdateAction action, String message){
		this.action = action;
		this.message = message;
	}
}
