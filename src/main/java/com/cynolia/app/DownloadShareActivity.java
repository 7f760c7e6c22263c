/*
 * Downloads a set of images and hands them to the com.tencent.mm app's timeline share screen after
 * logging the share with the server. Given an "id" extra it first fetches the title, pid and image
 * URLs, then downloads; given only "urls" it downloads directly using the pid from the intent.
 * Each stage runs on its own new thread and starts the next, so the chain is loadData, download,
 * shareToWechat, with the fields info, pid and urls carrying data between them. Every failure
 * posts a tip and finishes the activity on the handler's thread.
 */
package com.cynolia.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import com.cynolia.app.manager.NewDownloader;
import com.cynolia.app.util.Helper;
import com.cynolia.app.util.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadShareActivity extends PipoActivity {

	/**
	 * Holds the id from the launching intent when one is given; otherwise it stays empty.
	 */
	String weitu_id = "";
	String[] urls;
	String info;
	String pid;

	@Override
	public int onInitLayoutResource() {
		return R.layout.activity_download_share;
	}

	@Override
	public void initHandler() {
		mHandler = new Handler();
	}

	@Override
	public void initView() {

	}

	@Override
	public void initData() {
		Intent intent = this.getIntent();
		String id = intent.getStringExtra("id");
		String[] urls = intent.getStringArrayExtra("urls");
		this.pid = intent.getStringExtra("pid");
		// An "id" extra wins over "urls"; with neither, no work starts and the activity stays
		// open.
		if (id != null) {
			weitu_id = id;
			loadData(id);
		} else if (urls != null) {
			download(urls);
		}
	}

	@Override
	public void initActionListener() {

	}
	
	/**
	 * 加载微图信息
	 * @param id
	 */
	public void loadData(final String id) {
		Thread dataTihread = new Thread() {
			public void run() {
				super.run();
				try {
					NewDownloader downloader = new NewDownloader();
					downloader.setFolderPath(AppInfo.IMAGE_CACHE_BIG);

					String res = HttpHelper.Post("http://m.shop.example/product/weitu_info", "id=" + id);
					if (res == null) {
						// 连接出错，退出activity
						throw new Exception("收藏数据加载失败");
					}
					JSONObject jsonRoot = new JSONObject(res);
					DownloadShareActivity.this.info = jsonRoot
							.getString("title");
					// Overwrites any pid taken from the intent, so the logged pid is the server's.
					DownloadShareActivity.this.pid = jsonRoot.getString("pid");
					JSONArray ja = jsonRoot.getJSONArray("pic");
					DownloadShareActivity.this.urls = new String[ja.length()];
					for (int i = 0; i < ja.length(); i++) {
						DownloadShareActivity.this.urls[i] = ja.getString(i);
					}
					// Called from this worker thread, download starts yet another thread rather
					// than running here.
					download(DownloadShareActivity.this.urls);

				} catch (Exception e) {
					// 连接出错，退出activity
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Helper.TipInfo("连接出错，请稍后再试");
							finish();
						}
					});
					e.printStackTrace();
				}

			};
		};
		dataTihread.start();
	}
	
	/**
	 * 下载图片
	 * @param urls
	 */
	public void download(final String[] urls) {
		Thread downLoadThread = new Thread() {
			@Override
			public void run() {
				super.run();
				NewDownloader downloader = new NewDownloader();
				downloader.setFolderPath(AppInfo.IMAGE_CACHE_BIG);
				// 添加要下载的文件
				downloader.addFileUrlsToList(urls);
				try {
					downloader.downloadFiles();
					// info is set only by loadData, so on the direct "urls" path the title passed
					// on is null.
					shareToWechat(info, downloader.getAbsolutePaths());
				} catch (Exception e) {
					e.printStackTrace();
					// 连接出错，退出activity
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Helper.TipInfo("连接出错，请稍后再试");
							finish();
						}
					});
				}
			}
		};
		downLoadThread.start();
	}
	
	/**
	 * 分享到微信
	 * @param title
	 * @param paths
	 */
	public void shareToWechat(final String title, final String[] paths) {
		Thread httpThread = new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					String res = HttpHelper.Post("http://m.shop.example/product/weitu_log", "pid="+ pid, true);
					if (res == null) {
						throw new Exception("收藏数据加载失败");
					}
					// Only a body of exactly "suc" lets the share go ahead; any other body shows
					// the server failure tip and finishes.
					if (res.equals("suc")) {
						// 检查本机是否安装了微信
						PackageManager pManager = getPackageManager();
						List<PackageInfo> pinfo = new ArrayList<PackageInfo>();
						pinfo = pManager.getInstalledPackages(0);
						boolean weiXingExist = false;
						if (pinfo != null) {
							for (int i = 0; i < pinfo.size(); i++) {
								String pack = pinfo.get(i).packageName;
								// Any installed package whose name ends with com.tencent.mm counts
								// as present.
								if (pack.endsWith("com.tencent.mm"))
									weiXingExist = true;
							}
						}
						if (weiXingExist) {
							// 转入主线程，调用微信
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									Intent intent = new Intent();
									// The share uses ACTION_SEND_MULTIPLE with one file Uri per
									// downloaded path in EXTRA_STREAM, plus the title under
									// "Kdescription", sent straight to the named component instead
									// of a chooser.
									intent.setType("image/*");
									// 使用ComponentName直接进入微信的"朋友圈"，要进入“微信好友”，把"com.tencent.mm.ui.tools.ShareToTimeLineUI"
									// 修改成"com.tencent.mm.ui.tools.ShareImgUI"就好了
									intent.setComponent(new ComponentName(
											"com.tencent.mm",
											"com.tencent.mm.ui.tools.ShareToTimeLineUI"));
									intent.putExtra("Kdescription", title);
									intent.setAction(Intent.ACTION_SEND_MULTIPLE);
									ArrayList<Uri> imagelist = new ArrayList<Uri>();
									for (int i = 0; i < paths.length; i++) {
										File f = new File(paths[i]);
										Uri u = Uri.fromFile(f);
										imagelist.add(u);
									}
									intent.putParcelableArrayListExtra(
											Intent.EXTRA_STREAM, imagelist);
									// 调用微信
									startActivity(intent);
									// The activity closes right after handing off, so it does not
									// remain behind the share screen.
									finish();
								}
							});
						} else
							// 转入主线程，调用TipInfo()
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									Helper.TipInfo("你没有安装微信");
									DownloadShareActivity.this.finish();
								}
							});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Helper.TipInfo("微图服务器连接失败");
								finish();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					// 连接出错，退出activity
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							Helper.TipInfo("微图服务器连接失败");
							finish();
						}
					});
				}

			}
		};
		httpThread.start();
	}

}
