package com.cynolia.app.domain;

public class UpdateInfo {
	public int size; // --包总大小
	public String date; // --发布日期
	/**
	 * Version is an int while minversion stays a String.
	 */
	public int version; // --版本号
	public String title; // --升级主题
	public String md5; // --MD5值
	public String minversion; // --最低版本
	public String filename; // --比较文件名
	public String desc; // --升级描述;
}
