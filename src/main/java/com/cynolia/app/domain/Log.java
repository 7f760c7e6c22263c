package com.cynolia.app.domain;

public class Log {
	public String name;// 名称
	public String content;// 描述
	public String code;
	public String ver;
	/**
	 * Unset int fields default to zero, which no level constant uses.
	 */
	public int cid;// 操作
	public String uid;
	public String summary;// 摘要
	public String hid;
	public int tid;// 模块ID
}
