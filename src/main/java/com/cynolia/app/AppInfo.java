/*
 * Central static constants and mutable globals shared across the app: storage paths under the
 * external storage root, server endpoint URLs, per-session user values, and the short codes that
 * handlers read from msg.arg1 to choose what to display. Everything is initialised when the class
 * is first loaded. Values derived from another field, such as the cache and JSON paths built from
 * APP_PATH, are fixed at that moment and do not follow later assignments. Fields without final can
 * be reassigned anywhere in the process, and every reader then sees the new value.
 */
package com.cynolia.app;

import android.os.Environment;

import com.cynolia.app.util.Helper;

import java.io.File;
import java.util.Date;

public class AppInfo {
	public static String Shared_Name = "cynolia2"; // 存储共享信息的文件名
	public static final int AppId = 11;
	/**
	 * Code that joins an id and a name and code that splits them must both use this constant;
	 * since it is a comma, an id or name that itself contains a comma would split into extra
	 * parts.
	 */
	public static final String SEPARATOR_OF_MARKET_DATA = ","; // 市场列表中id和name的分隔符常量
	/**
	 * Helper.VersionCode() runs once, during class initialisation, and this field keeps that value
	 * for the rest of the process.
	 */
	public static final int Version = Helper.VersionCode(); // 当前版本号
	public static String UPDATE_MSG = "1.下架提醒功能上线。2.UI优化。3.增加用户反馈功能能，在右上角的三个点的菜单键"; // 更新的信息
	/**
	 * Starts as null, so readers must handle the case where no update time has been recorded yet.
	 */
	public static Date DATE_UPDATE_JSON;						//json 数据上次更新时间
	/**
	 * Starts false; as a mutable static, any code can switch debug mode on for the rest of the
	 * process.
	 */
	public static boolean IsDebug = false; 						// 是否开启debug模式
	public static final String Url_Log = "http://app.updates.example/api/log";	// 日志的网络地址
	/**
	 * Url_Update is not final, so the update-check address can be replaced at runtime, while
	 * Url_Log stays fixed.
	 */
	public static String Url_Update = "http://app.updates.example/update/cynolia_apk.xml";// 软件更新xml的网络地址

	
  //Dir文件夹路径，APP_PATH是主存储目录
	public static int ERROR_COUNT = 0; 													// 网络请求错误计数
	/**
	 * Evaluated once at class load: with an external storage root of /sdcard this becomes
	 * /sdcard/cynolia, and IMAGE_CACHE_SMALL below becomes /sdcard/cynolia/image_small.
	 * Reassigning APP_PATH later leaves every derived path pointing at the old directory.
	 */
	public static String APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()	+ File.separator + "cynolia";// 主存储目录
	public static String IMAGE_CACHE_SMALL = APP_PATH + File.separator	+ "image_small";	// 小图片缓存地址
	public static String IMAGE_CACHE_MEDIUM = APP_PATH + File.separator	+ "image_medium";	// 中图片缓存地址
	public static String IMAGE_CACHE_BIG = APP_PATH + File.separator+ "image_big";			// 大图片缓存地址
	public static String IMAGE_CACHE_USUALLY = APP_PATH + File.separator+ "image_usually";	// 通用于图及加载的大图的缓存地址
	public static String JSON_HOME = APP_PATH + File.separator + "home.json";// 首页的JSON数据
	public static String JSON_MARKET = APP_PATH + File.separator + "market.json";// 市场的JSON数据
	public static String JSON_GOOD_DATEGORY = APP_PATH + File.separator+ "goods_category.json";// 商品分类Json数据
	/**
	 * Built by concatenating the external storage File's path with a literal string, giving
	 * <root>/cynolia/cache with no trailing slash, so callers add one before a file name.
	 */
	public static final String Dir_Cache = Environment.getExternalStorageDirectory() + "/cynolia/cache"; // cache文件路径
	/**
	 * DIRECTORY_DCIM is "DCIM", so this is <root>/DCIM/cynolia/; it ends in a slash, so a file
	 * name can be appended directly.
	 */
	public static final String Dir_Dcim = Environment.getExternalStorageDirectory()
			+ "/"+Environment.DIRECTORY_DCIM + "/cynolia/"; // 相册保存图片路径
	
	/**
	 * These start empty and are read by screens such as AttentionActivity, which passes USER_ID
	 * and USER_COOKIE to its loader.
	 */
	public static String USER_ID = "";
	public static String USER_COOKIE = "";	
	public static String ANDROID_ID = "";
	/**
	 * Starts at 1.0f, so any size multiplied by it stays unchanged until another value is
	 * assigned.
	 */
	public static float density = 1.0f;


	// URL段

	public final static String URL_HOME = "http://m.market.example/index/main";
	/**
	 * The endpoint strings are compile-time constants, which Java inlines into every class that
	 * reads them, so after changing one, those classes must be rebuilt as well.
	 */
	public final static String URL_SHOP_MARKET = "http://m.market.example/market/conf";											// 市场url
	public final static String URL_SHOP_MARKET_STORE = "http://m.market.example/market/data";									// 市场具体商铺信息url
	public final static String URL_STORE = "http://m.market.example/business/index";												// 店家url
	public final static String URL_STORE_PODUCT = "http://m.market.example/business/pro";										// 店家上架
	public final static String URL_STORE_PODUCT_SALE_OFF = "http://m.market.example/business/downshelf.html";					// 店家下架
	public final static String URL_STORE_RENT = "http://m.market.example/rent/index";										    // 店家房产
	public final static String URL_STORE_RENT_INFO = "http://m.market.example/rent/info";										// 店家房产详情
	public final static String URL_GOODS_ITEM = "http://m.market.example/product/item";											// 商品详细信息url
	public final static String URL_GOODS_PARAM_ITEM = "http://m.market.example/product/param";									// 商品参数信息url
	public final static String URL_GOODS_DESC_ITEM = "http://m.market.example/product/desc";										// 商品产品描述url
	public final static String URL_WEB_IMAGE = "http://m.market.example/product/weitu_type1";									// 商品网络图片url
	public final static String URL_GOODS_WEITU = "http://m.market.example/product/weitu";			// 商品微图url
	public final static String URL_SMALL_IMAGE = "http://m.market.example/product/weitu_type2";									// 商品微图类型二URL
	public final static String URL_SHOP_GOODS_CATEGORY = "http://m.market.example/product/cat_top";											   // Category
	public final static String URL_SHOP_GOODS = "http://m.market.example/product/index";
	public final static String URL_USER = "http://m.market.example/user_member/index"; 											// 用户url
	public final static String URL_COLLECT = "http://m.market.example/UserWishlist/index";										// 收藏
	public final static String URL_COLLECT_COMMODITY_ADD = "http://m.market.example/user_wishlist/add";							// 添加商品收藏
	public final static String URL_COLLECT_COMMODITY_DEL = "http://m.market.example/user_wishlist/del";							// 移除商品收藏
	public final static String URL_SMALL_IMAGE_LIBRARY = "http://m.market.example/weitu_wishlist/index";						    // 微图库
	public final static String URL_USER_LOGIN = "http://m.market.example/login/index";											// url::登陆
	/**
	 * The redirect target is percent-encoded (%3A, %2F, %3F, %3D), so its own colon, slashes, ?
	 * and = stay inside the redirect_uri parameter instead of splitting the outer query. The scope
	 * holds two values joined by an encoded comma (%2C).
	 */
	public final static String URL_USER_LOGIN_QQ = "https://graph.qq.com/oauth2.0/authorize?client_id=YOUR_QQ_CLIENT_ID&redirect_uri=http%3A%2F%2Fm.market.example%2Fthird_party_login%2Fbackurl.html%3Ftype%3Dqq&response_type=code&scope=get_user_info%2Cadd_share";// url::qq登陆
	public final static String URL_USER_LOGIN_TAOBAO = "https://oauth.taobao.com/authorize?client_id=YOUR_TAOBAO_CLIENT_ID&redirect_uri=http%3A%2F%2Fm.market.example%2Fthird_party_login%2Ftaobao.html&response_type=code";// url::淘宝登陆
	public final static String URL_FEEDBACK = "http://m.market.example/index/feedback";											// url::用户意见反馈
	public final static String URL_USER_SIGNUP = "http://m.market.example/register";                                             // url:: 用户注册
	public final static String URL_AGENT_GROUP = "http://m.market.example/behalf/index";                                         // url:: 代购群组
	public final static String URL_AGENT_INFO = "http://m.market.example/behalf/info";                                           // url:: 代购详情
	public final static String URL_ATTENTION_INDEX = "http://m.market.example/attention/index";                                  // url:: 关注页面
	                                           
	/**
	 * Points at a package file on a download host, separate from the API host used by the other
	 * entries.
	 */
	public final static String URL_APP = "http://download.market.example/android/app2.apk";                                    // url:: 应用下载
	public final static String URL_APP_USE_COUNT_DAILY = "http://m.market.example/index/app_use";                                // url:: APP每日使用次数
	public final static String URL_TAOBAO_UPLOAD_COUNT = "http://m.market.example/index/tb_use";                                 // url:: 淘宝上传次数
	public final static String URL_INSTALL = "http://m.market.example/index/install";                                            // url:: 下载安装成功后回调接口 
	
	public final static String URL_CHECK_URL = "http://m.market.example/code/type";                                              // url:: 解析taobao链接数据
	public final static String URL_CHECK_COOKIE = "http://m.market.example/check/cookie";                                       // url:: 检测cookie是否过期
	public final static String URL_OUTREMIND_OR_PUTAWAY = "http://m.market.example/down_shelf/index";                           // url:: 下架提醒/上架
	public final static String URL_OUTREMIND_OR_PUTAWAY_INFO = "http://m.market.example/down_shelf/detail";                     // url:: 下架提醒/上架info
	public final static String URL_WEITU_SHARE = "http://m.market.example/product/weitu_info";                                   // url:: 微图分享
	public final static String URL_WEITU_SEND = "http://m.market.example/product/weitu_log";                                   // url:: 微图上传
	
	public final static String URL_WEITU_LIST = "http://m.market.example/weitu/index.html";                                   // url:: 微图列表
	public final static String URL_WEITU_ADD = "http://m.market.example/weitu_wishlist/add.html";                             // url:: 微图添加
	public final static String URL_WEITU_DEL = "http://m.market.example/weitu_wishlist/del.html";                             // url:: 微图删除
	
	
	// Message中判断哪一种显示方式
	public final static short DISPLAY_TOAST = 0; 				// 显示一个toast信息，传入数据为显示的内容
	/**
	 * The codes run from 0 to 27 with no repeats. Handlers compare msg.arg1 against them, with the
	 * short widened to int, and because they are final they can serve as switch case labels, as
	 * AttentionActivity does with DISPLAY_ATTENTION. A new code needs an unused value so that a
	 * handler's switch never matches the wrong case.
	 */
	public final static short DISPLAY_BANNER = 1; 				// 显示banner，传入参数为banner的图片信息
	public final static short DISPLAY_EXHIBITION = 2; 			// 显示推荐产品
	public final static short DISPLAY_RECOMMEND = 3; 			// 显示热门推荐
	public final static short DISPLAY_MARKET_LIST = 4;			// 显示市场列表
	public final static short DISPLAY_SELECT_FLOOR = 5;			// StoreInMarket请求楼层数成功后Handler处理动作值
	public final static short DISPLAY_SELECT_MARKET = 6;		// 从SelectActivity获取Market成功无误后Handler处理动作值
	public final static short DISPLAY_SHOP_GOODS = 7; 			// 显示商品列表
	public final static short DISPLAY_STORE_RENT = 8; 			// 显示商行房地列表
	public final static short DISPLAY_AGNET_GROUP = 9; 			// 显示代购群组列表
	public final static short DISPLAY_GOODS_INFO = 10; 			// 显示商品详情
	
	public final static short DISPLAY_GOODS_IMAGE = 11; 		// 显示商品小图列表
	public final static short DISPLAY_GOODS_SHOP_IMAGE = 12; 	// 显示商品供应商小图列表
	public final static short DISPLAY_COMMODITY_SMALL_IMAEG = 13; // 显示商品微图
	public final static short UPDATE_COMMODITY_SMALL_IMAEG = 14; // 商品详情的获取到微图列表，并加载进ListView中
	public final static short DISPLAY_AGENT_INFO = 15; 			 // 显示代购信息
	public final static short DISPLAY_COLLECT = 16; 			 // 显示收藏
	public final static short DISPLAY_WEB_IMAGE = 17; 			 // 显示商品网络图片
	public final static short DOWNLOAD_FINSH = 18; 				 // 下载完成启动安装界面
	
	public final static short DISPLAY_SMALL_IMAGE = 19; 		 // 显示微图
	public final static short DISPLAY_ATTENTION = 20; 			 // 显示收藏关注店铺
	public final static short DISPLAY_STORE_INFO = 21; 			 // 显示店铺信息
	public final static short DISPLAY_STORE_GOODS = 22; 		 // 显示收藏店铺的所有商品
	public final static short FINSH_ACTIVITY = 23; 				 // 关闭Activity
	public final static short DISPLAY_STORE_GOODS_FILTER = 24; 	 // 显示收藏店铺的所有商品 - 过滤方式
	public final static short DISPLAY_USER_INFO = 25; 			 // 显示用户信息 
	public final static short DISPLAY_SIGNUP_FINISH = 26; 		 // 显示注册成功界面 
	public final static short DISPLAY_SMALL_IMAGE_LIBRARY = 27;  // 显示微图库列表
	
	
	//微图微店 过滤项标识
	public static final String  WEITU_FILTER = "weitu_show/weitu_id/";
}
