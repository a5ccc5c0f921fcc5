package cn.com.brirerel.mooc.event;

/**
 * Event with a single kind; UPDATE is the only value.
 */
public class UpdateEvent {
	public enum UpdateKind{
		UPDATE
	};
	
	public UpdateKind kind;
	
	public UpdateEvent(UpdateKind kind){
		this.kind = kind;
	}
}
