/*
 * Carries a download's status, the Material it concerns and an integer progress value as a plain
 * public-field event object.
 */
package cn.com.brirerel.mooc.event;

import cn.com.brirerel.mooc.model.Material;

public class DownloadEvent {
	public enum DownloadStatus{
		DOWNLOADING, DOWNLOADED, DOWNLOADEXCEPTION
	};
	
	public DownloadStatus status;
	public Material task;
	public int progress;
	
	public DownloadEvent(DownloadStatus status, Material task, int progress){
		this.status = status;
		this.task = task;
		this.progress = progress;
	}
}
