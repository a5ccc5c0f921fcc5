/*
 * A serializable token with an id, an enabled flag, a secret and an expiry string. isWellFormed
 * ignores these fields and checks only the code it is given.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;

public class ShareToken implements Serializable {
	public String id;
	public boolean enabled;
	public String secret;
	public String expire;

	public boolean isWellFormed(String tokenCode) {
		// split drops trailing empty strings, so "a;b;" gives two parts and fails, while "a;;b"
		// gives three parts and passes. A null code throws NullPointerException.
		final String[] sep = tokenCode.split(";");
		return sep.length == 3;
	}
}
