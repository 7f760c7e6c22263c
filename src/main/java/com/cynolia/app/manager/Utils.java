/*
 * Static helpers: a lazily built cache of image loaders keyed by size, keyboard hiding, decoding
 * of server error replies, and a share action. checkErrorState passes the text after its error
 * prefix through unicodeToChinese. shareToWechat is an instance method; it runs its network call
 * on a new thread and posts each UI step back through the given Handler.
 */
package com.cynolia.app.manager;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.AppInfo;
import com.cynolia.app.util.Helper;
import com.cynolia.app.util.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	public static final int BITMAPUTILS_SMALL = 1;
	public static final int BITMAPUTILS_MEDIUM = 2;
	public static final int BITMAPUTILS_BIG = 3;
	public static final int BITMAPUTILS_USUALLY = 4;

	static BitmapUtils bitmapUtilsSmall;
	static BitmapUtils bitmapUtilsMedium;
	static BitmapUtils bitmapUtilsBig;
	static BitmapUtils bitmapUtilsUsually;
	static String TAG = "Utils";

	/**
	 * Returns one shared loader per size, created on first request with the application context so
	 * the static cache does not hold the caller's Activity; later calls reuse it whatever context
	 * they pass.
	 */
	static public BitmapUtils getBitmapUtils(Context context,int type) {
		BitmapUtils returnbitMap = null;
		switch (type) {
		case BITMAPUTILS_BIG:
			if (bitmapUtilsBig == null) {
				bitmapUtilsBig = new BitmapUtils(
						context.getApplicationContext(),AppInfo.IMAGE_CACHE_BIG);
			}
			returnbitMap = bitmapUtilsBig;

			break;
		case BITMAPUTILS_MEDIUM:
			if (bitmapUtilsMedium == null) {
				bitmapUtilsMedium = new BitmapUtils(
						context.getApplicationContext(),
						AppInfo.IMAGE_CACHE_MEDIUM);
			}
			returnbitMap = bitmapUtilsMedium;

			break;
		case BITMAPUTILS_SMALL:
			if (bitmapUtilsSmall == null) {
				bitmapUtilsSmall = new BitmapUtils(
						context.getApplicationContext(),
						AppInfo.IMAGE_CACHE_SMALL);
			}
			returnbitMap = bitmapUtilsSmall;

			break;
		case BITMAPUTILS_USUALLY:
			if (bitmapUtilsUsually == null) {
				bitmapUtilsUsually = new BitmapUtils(
						context.getApplicationContext(),
						AppInfo.IMAGE_CACHE_USUALLY);
			}
			returnbitMap = bitmapUtilsUsually;
			break;
		// Unknown type values, such as 0, fall back to and share the USUALLY instance.
		default:
			if (bitmapUtilsUsually == null) {
				bitmapUtilsUsually = new BitmapUtils(context.getApplicationContext(),AppInfo.IMAGE_CACHE_USUALLY);
			}
			returnbitMap = bitmapUtilsUsually;
		}
		return returnbitMap;
	}

	public static void hideIME(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only hides, so a hidden keyboard stays hidden. context is the screen (an Activity).
		// HIDE_NOT_ALWAYS leaves the keyboard up if it was opened with SHOW_FORCED.
		imm.hideSoftInputFromWindow(((Activity) context).getWindow().getDecorView().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 对Service返回的信息进行解析
	 * */
	public static String checkErrorState(String data) {
		// Stays null when data is non-null and lacks the error prefix, so a null result means no
		// error was found.
		String returnString = null;
		if (data == null) {
			Log.v(TAG, " checkErrorState()  data is null");
			returnString = "加载出错，请稍后再试";
		} else if (data.startsWith("\"data_error:")) {
			int start = data.indexOf(":");
			// Takes the text after the first colon and drops the last character, the closing
			// quote: for "data_error:abc" with its quotes the colon is at 11, so substring(12,
			// length-1) gives abc.
			returnString = unicodeToChinese(data.substring(start + 1, data.length() - 1));
		}

		return returnString;
	}

	public static String unicodeToChinese(String utfString) {
		StringBuilder sb = new StringBuilder();
		int i = -1;
		int pos = 0;

		while ((i = utfString.indexOf("\\u", pos)) != -1) {
			sb.append(utfString.substring(pos, i));
			// The four hex digits end at i+5, so this checks that all of them exist.
			if (i + 5 < utfString.length()) {
				pos = i + 6;
				sb.append((char) Integer.parseInt(utfString.substring(i + 2,
						i + 6), 16));
			} else {
				// truncated escape at the end, nothing more to decode; it stays as text
				pos = i;
				break;
			}
		}
		// Appends whatever follows the last decoded escape, or the whole string when there was
		// none.
		sb.append(utfString.substring(pos));

		return sb.toString();
	}
	
	 public void shareToWechat(final Context context,final Handler mHandler, final String mId, final String title, final String[] paths) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					try{
						// Runs off the main thread; only a reply of exactly suc goes on, and null
						// is turned into an exception so it reaches the same failure tip as other
						// errors.
						String res = HttpHelper.Post("https://m.shop.example/product/weitu_log", "pid="+mId,true);
						if(res==null){
							throw new Exception("连接微信收藏服务失败");	
						}else if(res.equals("suc")){
							
							PackageManager pManager = context.getPackageManager();
							List<PackageInfo> pinfo = new ArrayList<PackageInfo>();
							boolean weiXingExist = false;
							pinfo = pManager.getInstalledPackages(0);
							if(pinfo != null){
								for(int x = 0; x<pinfo.size();x++){
									// Only WeChat's own package name counts.
									if(pinfo.get(x).packageName.equals("com.tencent.mm")){
										weiXingExist = true;
									}
								}
							}
							if(weiXingExist){
								mHandler.post(new Runnable() {
									public void run() {
										// Builds a multi-image send aimed directly at that
										// package's timeline share screen, with title as the
										// description extra and each path wrapped as a file Uri.
										Intent intent = new Intent();
										intent.setType("image/*");
										intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
										intent.putExtra("Kdescription",title);
										intent.setAction(Intent.ACTION_SEND_MULTIPLE);
										ArrayList<Uri> imagelist = new ArrayList<Uri>();
										for(int i = 0;i<paths.length;i++){
											imagelist.add(Uri.fromFile(new File(paths[i])));
										}
										intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagelist);
										context.startActivity(intent);	
									}
								});
							}else{
								mHandler.post(new Runnable() {
									public void run() {
										Helper.TipInfo("你没有安装微信");
									}
								});
							}
					     }else{
								mHandler.post(new Runnable() {
									public void run() {
										Helper.TipInfo("微图服务器连接失败");
									}
								});
					     }
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.post(new Runnable() {
							public void run() {
								Helper.TipInfo("微图服务器连接失败");
							}
						});		
					}
				}
			}.start();
		}
}
