package com.pelmevel.yfc.rcp;

/**
 * The user id and password of one login.
 */
public class YRCLoginInfo {

	private String userId;

	private String password;

	public YRCLoginInfo(String userId, String password) {
		this.userId = userId;
		this.password = password;
	}

	public String getUserId() {
		return userId;
	}

	public String getPassword() {
		return password;
	}
}
