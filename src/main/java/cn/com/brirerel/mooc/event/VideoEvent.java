/*
 * Reports a video's state and download progress, optionally naming the video by id.
 */
package cn.com.brirerel.mooc.event;

public class VideoEvent {
	public enum VideoState{
		VIDEO_DOWNLOADING, VIDEO_DOWNLOADED, VIDEO_DOWNLOADEXCEPTION, VIDEO_DELETE
	}
	public int progress;
	public int videoId;
	public VideoState state;
	
	public VideoEvent(int videoId, VideoState state, int progress){
		this.videoId = videoId;
		this.state = state;
		this.progress = progress;
	}
	
	/**
	 * Leaves videoId at the int default of 0.
	 */
	public VideoEvent(VideoState state, int progress){
		this.state = state;
		this.progress = progress;
	}
}
