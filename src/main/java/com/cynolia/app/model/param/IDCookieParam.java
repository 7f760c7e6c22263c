/*
 * Two-key parameters for a user id and cookie; setId writes slot 0, which goes out under key uid,
 * and setCookie writes slot 1.
 */
package com.cynolia.app.model.param;

/**
 * 包含id和cookie的请求参数
 * 
 */
public class IDCookieParam extends RequestParam {

	String id;
	String cookie;

	@Override
	public String[] initKeys() {
		return new String[] { "uid", "cookie" };
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {

		this.id = id;

		setValueByPosition(0, id);
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {

		this.cookie = cookie;

		setValueByPosition(1, cookie);
	}

}
