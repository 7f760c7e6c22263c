package com.cynolia.app.util;

public class AppData {
	
	/**
	 * 获取首页数据
	 * @return
	 */
	public static String GetHome(){
		
		// Null when the cache file is missing, empty or three or more days old.
		return CacheHelper.Get("JSON_HOME");
	}
	
	/**
	 * 获取商店列表
	 * @return
	 */
	public static String GetMarket(){
		
		return CacheHelper.Get("JSON_MARKET");
	}
	
	/**
	 * 获取商品分类
	 * @return
	 */
	public static String GetGoodDategory(){
		
		return CacheHelper.Get("JSON_GOOD_DATEGORY");
	}
}
