package cn.com.brirerel.mooc.event;

/**
 * Event with a single kind; UPDATE is the only value.
 */
public class UpdateEvent {
	public enum UpdateKind{
		UPDATE
	};
	
	public UpdateKind kind;
	public int versionCode;
	public String versionInfo;
	
	public UpdateEvent(UpdateKind kind){
		this.kind = kind;
	}

	/**
	 * A new app version: kind 1 is UPDATE, the only kind.
	 */
	public UpdateEvent(int kind, int versionCode, String versionInfo){
		this.kind = UpdateKind.values()[kind - 1];
		this.versionCode = versionCode;
		this.versionInfo = versionInfo;
	}
}
