/*
 * A serializable pair of strings. The constructor stores both as given.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;

public class NameValue implements Serializable {
	public String name;
	public String value;

	public NameValue(String n, String v) {
		this.name = n;
		this.value = v;
	}
}
