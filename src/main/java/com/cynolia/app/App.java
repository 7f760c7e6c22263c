/*
 * Runs once per process to keep the application Context in a static field, make CrashHandler the
 * default handler for uncaught exceptions, and set up the global Universal Image Loader singleton.
 * The image loader uses a placeholder for empty or failed URIs, memory and disk caching, a 480x800
 * decode limit, three loader threads at priority 3 (NORM_PRIORITY 5 minus 2) and FIFO order. Its
 * disk files sit in the StorageUtils cache directory, named by URI hash code.
 */
package com.cynolia.app;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.cynolia.app.util.CrashHandler;

import java.io.File;

public class App extends Application {
	
	/**
	 * Set only in onCreate, so GetContext throws a NullPointerException if called before the
	 * Application has been created.
	 */
	private static Context _context;
	/**
	 * A single shared slot: each SetHandler call replaces the previous handler, and all
	 * SendMessage variants silently drop their message while it is null.
	 */
	private static Handler _handler;
	public static Context GetContext(){ return _context.getApplicationContext();}
	
	//以下方法为更新UI使用的
	public static void SetHandler(Handler hdler){
		_handler = hdler;
	}
	
	public static void SendMessage(int what){
		if(_handler != null)
			_handler.sendEmptyMessage(what);
	}
	
	public static void SendMessage(Message msg){
		if(msg != null){
			if(_handler != null)
			_handler.sendMessage(msg);
		}
		
	}
	
	/**
	 * Wraps the text in a Bundle under key "data" with what = -1, a value outside the 0 to 27
	 * AppInfo display codes, so the receiving handler must check what == -1 and read the "data"
	 * string; null text sends nothing.
	 */
	public static void SendMessage(final String info){
		if(info != null){
			if(_handler != null){
				Bundle bd = new Bundle();
				bd.putString("data", info);
				Message msg = new Message();
				msg.setData(bd);
				msg.what = -1;
				_handler.sendMessage(msg);
			}
		}
	}

	@Override
    public void onCreate() {
        super.onCreate();      	
        _context = getApplicationContext();
        
        // Installed before the image loader is configured, so an exception thrown by the rest of
        // onCreate also reaches CrashHandler.
        CrashHandler crashHandler = CrashHandler.getInstance();     //捕捉程序异常信息
        crashHandler.init(_context);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // UILConfig 配置
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.mipmap.empty_photo) // 设置图片Uri为空或是错误的时候显示的图片 
		.showImageOnFail(R.mipmap.empty_photo) 
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		// 获得缓存地址
		File cacheDir = StorageUtils.getCacheDirectory(this);
		// 创建configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				// 内存缓存文件的最大长宽
				.memoryCacheExtraOptions(480, 800)
				// 硬盘缓存文件的最大长宽
				.diskCacheExtraOptions(480, 800, null)
				// 线程池内加载的数量
				.threadPoolSize(3)
				// 设置线程的优先级
				.threadPriority(Thread.NORM_PRIORITY - 2)
				// 任务处理顺序
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
				.denyCacheImageMultipleSizesInMemory()
				// You can pass your own memory cache implementation你可以通过自己的内存缓存实现
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				// 设置缓存的大小
				.memoryCacheSize(2 * 1024 * 1024)
				// 内存缓存占可用内存的百分比
				.memoryCacheSizePercentage(13)
				// 硬盘缓存
				.diskCache(new UnlimitedDiskCache(cacheDir))
				// 设置硬盘存储上的缓存大小
				.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)
				// 将保存的时候的URI名称用HASHCODE加密
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				// 图片下载器
				.imageDownloader(new BaseImageDownloader(this))

				.defaultDisplayImageOptions(defaultOptions)
				.writeDebugLogs().build();

		// 全局初始化此配置
		ImageLoader.getInstance().init(config);
    }  
	
}
