package com.cynolia.app.util;

public class AppData {
	
	/**
	 * 获取首页数据
	 * @return
	 */
	public static String GetHome(){
		
		// Null when the cache file is missing, empty or three or more days old.
		String datakey = "JSON_HOME";
		
		return CacheHelper.Get(datakey);
	}
	
	/**
	 * 获取商店列表
	 * @return
	 */
	public static String GetMarket(){
		
		String datakey = "JSON_MARKET";
		
		return CacheHelper.Get(datakey);
	}
	
	/**
	 * 获取商品分类
	 * @return
	 */
	public static String GetGoodDategory(){
		
		String datakey = "JSON_GOOD_DATEGORY";
		
		return CacheHelper.Get(datakey);
	}
}
