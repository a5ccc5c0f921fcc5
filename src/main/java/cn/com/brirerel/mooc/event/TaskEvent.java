/*
 * Pairs a DownloadInfo task with a success flag and an error message, all set by the constructor
 * and publicly readable.
 */
package cn.com.brirerel.mooc.event;

import cn.com.brirerel.mooc.download.library.db.DownloadInfo;

public class TaskEvent {
	public DownloadInfo task;
	public boolean success;
	public String errorMessage;
	
	public TaskEvent(DownloadInfo task, boolean success, String errorMessage){
		this.task = task;
		this.success = success;
		this.errorMessage = errorMessage;
	}
}
