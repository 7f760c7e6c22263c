/*
 * Plain data holder: string contact and profile fields plus an int uid, no methods.
 */
package com.cynolia.app.domain;

// 登陆返回的用户信息
public class User {
	public String name;
	public String phone;
	public String qq;
	public String ww;
	public String weixin;
	public String mail;
	public String cookie;
	public String nick;
	public String pic;

	public int uid;

}
