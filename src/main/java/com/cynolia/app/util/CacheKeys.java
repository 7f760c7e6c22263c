package com.cynolia.app.util;

/**
 * 缓存键
 */
public enum CacheKeys {
	
	/**
	 * 账号信息
	 */
	Account,
	
	/**
	 * 商品表
	 */
	ProductList,
	
	/**
	 * 商店表
	 */
	ShopList,
	
	/**
	 * 圈子表
	 */
	WallList,
	
	/**
	 * 频道表
	 */
	ChannelList
}
