package cn.com.brirerel.mooc.password;

/**
 * One saved login: a row of the password table, one field per column.
 */
public class Account {

	/** Platform the login belongs to (column sys_id). */
	public String sysId;

	/** Phone number the user logs in with (column telephone). */
	public String telephone;

	/** Password as AppUtils.encodePassword stored it (column password). */
	public String password;
}
