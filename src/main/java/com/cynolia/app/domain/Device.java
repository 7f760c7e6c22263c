package com.cynolia.app.domain;

/**
 * Plain field bag of device, SIM and network details. Nothing here fills or checks it, so Strings
 * may be null and numbers zero or false until set.
 */
public class Device {
	public String reason;// 原因

	public String name;// 设备型号
	public String model;// 型号
	public String brand;
	public String board;
	public String manufacturer;
	public String codename;// 设备代号
	public String cpuabi;// cpuabi
	public String cpuabi2;// cpuabi2
	public String hardware;// 硬件
	public String serial;// 序列号
	public String radio;// radio版本
	public String devicename;
	public String display;// 显示版本号
	public String product;// 产品名称
	public String tags;// 标记
	public String user;// 用户名
	public String extra;// 其他信息
	public String uid;// 设备用户ID
	public String androidid;// Android id
	public String release;// 系统版本号
	public String sdk;// SDK版本号
	/**
	 * Numeric form kept alongside the String sdk; the two are not kept in sync here.
	 */
	public int sdkint;// SDK版本号
	public String country;// 国家代号
	public String incremental;// 版本构建时间戳
	public String host;// 版本构建设备
	public String type;// 版本构建类型
	public String bootloader;// bootloader
	public String deviceid;// 设备ID
	public String buildid;// 版本构建ID
	public String sim;// 手机卡号
	public String imei;
	public String number;
	public String simop;
	public String op;
	public String opname;
	public String subname;
	public String voiceid;
	public String voice;
	public int simstate;
	public String fingerprint;// 系统指纹值
	public String sign;
	public String imeisv;
	public String imsi;
	public String mac;
	public int width;// 屏幕宽
	public int height;// 屏幕高
	public float density;// 密度
	public int dpi;// 密度
	public int networkid;
	public int ver;// 渠道版本号
	public long time;

	public String ssid;
	public String bssid;
	public int rssi;
	public int speed;
	/**
	 * Stored as an int, not as a dotted text address.
	 */
	public int ip;
	public String state;

	public int datastate;
	public int dataactivity;

	public int networktype;

	public int subid;

	public boolean isavailable;
	public boolean isroaming;
	public boolean isconnected;
	public boolean isfailover;
	public String typename;
	public int typid;
	public long timestamp;
}
