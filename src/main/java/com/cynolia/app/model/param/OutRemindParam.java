/*
 * Parameters for the seller remind detail list: uid, cookie, type, nick, status and page. Each
 * setter stores its field and writes the value at that key's index, so nick is slot 3 although its
 * field is declared before type.
 */
package com.cynolia.app.model.param;

/**
 * 卖家提醒商品列表请求参数
 * 
 */

public class OutRemindParam extends RequestParam {

	/**
	 * These are plain strings for setStatus; nothing in this class checks that a status passed in
	 * is one of them.
	 */
	public static String ALL = "A";
	public static String SELL = "Y";
	public static String OUT = "N";

	// 卖家id
	String uid;
	// 卖家cookie
	String cookie;

	// 淘宝Nick
	String nick;

	// 提醒方式
	String type;

	// 状态(A.全部 Y.在售 N.下架)
	String status;

	// 分页页码
	String page;

	public OutRemindParam() {
	}

	@Override
	public String[] initKeys() {
		String[] keys = { "uid", "cookie", "type", "nick", "status", "page" };
		return keys;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {

		this.uid = uid;

		setValueByPosition(0, uid);
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {

		this.cookie = cookie;

		setValueByPosition(1, cookie);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {

		this.type = type;

		setValueByPosition(2, type);
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {

		this.nick = nick;

		setValueByPosition(3, nick);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {

		this.status = status;

		setValueByPosition(4, status);
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {

		this.page = page;

		setValueByPosition(5, page);
	}

}
