/*
 * A serializable user contact record. The no-arg constructor leaves every field null, and the
 * six-argument one sets them in the order name, avatar, email, phone, address, remark.
 */
package cn.com.brirerel.mooc.model;

import java.io.Serializable;

public class UserProfile implements Serializable {
	public String name;
	public String avatar;
	public String email;
	public String phone;
	public String address;
	public String remark;

	public UserProfile() {
	}

	public UserProfile(String name, String avatar, String email, String phone, String address,
			String remark) {
		this.name = name;
		this.avatar = avatar;
		this.email = email;
		this.phone = phone;
		this.address = address;
		this.remark = remark;
	}
}
