/*
 * Shows one row per 微图 post with a head image, a name, a time and a GridView of thumbnails, plus
 * actions to share the post's images to the WeChat timeline or to add it to the 微图 library. A
 * share click checks the login and calls loadImageAndShare, which downloads the post's "images" on
 * a worker thread and sends their local paths to mHandler. The handler then calls shareToWechat
 * with mTitle. That method logs the share for mPid over HTTP on another thread and, on a "suc"
 * reply, posts the WeChat send intent back through mHandler. mHandler is the shared route from the
 * worker threads back to the thread that built the adapter.
 */
package com.cynolia.app.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.AppInfo;
import com.cynolia.app.CommodityActivity;
import com.cynolia.app.R;
import com.cynolia.app.manager.NewDownloader;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.util.Helper;
import com.cynolia.app.util.HttpHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LvSmallImageCommodityAdapter extends BaseAdapter{

	ArrayList<Bundle> data = new ArrayList<Bundle>();
	Context context;
	LayoutInflater inflater;
	Handler mHandler;
	String mPid;
	String mTitle;
	BitmapUtils bitmapUtils;

	/**
	 * The constructor must run on a thread with a Looper, normally the main thread, because
	 * initHandler creates a Handler bound to the current thread's Looper. The context must be a
	 * CommodityActivity for the share path to work.
	 */
	public LvSmallImageCommodityAdapter(Context context, ArrayList<Bundle> data, String pid, String title){
		this.mPid = pid;
		this.mTitle = title;
		this.context = context;
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		initHandler();
		bitmapUtils = Utils.getBitmapUtils(context, Utils.BITMAPUTILS_SMALL);
	}

	/**
	 * The only message this handler receives is the one loadImageAndShare sends. Its "images"
	 * array holds the downloaded files' absolute paths, and the title shared is always mTitle.
	 */
	private void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				shareToWechat(mTitle, data.getStringArray("images"));
			}
		};
	}

	/**
	 * 下载该条目的图片，完成后带标题分享
	 */
	public void loadImageAndShare(int position){
		// The cast throws ClassCastException when the adapter was built with any other kind of
		// context.
		final CommodityActivity parent = (CommodityActivity)context;
		final String[] images = data.get(position).getStringArray("images");
		Thread t = new Thread(){
			@Override
			public void run() {
				super.run();
				parent.showLoadingLayer(true);

				// Each call uses a fresh downloader that saves into AppInfo.IMAGE_CACHE_BIG. The
				// absolute paths it returns travel to the handler in the message's Bundle.
				NewDownloader downloader = new NewDownloader();
				downloader.setFolderPath(AppInfo.IMAGE_CACHE_BIG);
				downloader.addFileUrlsToList(images);

				// If any download throws, no message is sent, so no share follows: the loading
				// layer is hidden and a tip shown instead.
				try {
					downloader.downloadFiles();
					parent.showLoadingLayer(false);
					Message msg = mHandler.obtainMessage();
					Bundle data = new Bundle();
					data.putStringArray("images", downloader.getAbsolutePaths());
					msg.setData(data);
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					parent.showLoadingLayer(false);
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							Helper.TipInfo("连接出错，请稍后再试");
						}
					});
				}
			}
		};
		t.start();
	}

	/**
	 * Shares the given files to the WeChat timeline straight away on the calling thread, without a
	 * title and without the server log step that the public overload performs.
	 */
	private void shareToWechat(final String[] fileAbsolutePaths){
		PackageManager pManager = context.getPackageManager();
		//获得所有的安装包
		List<PackageInfo> pinfo = new ArrayList<PackageInfo>();
		pinfo = pManager.getInstalledPackages(0);
		boolean weiXingExist = false;
		//判断微信程序是否安装
		if(pinfo != null){
			for(int i = 0; i< pinfo.size(); i++){
				String pName = pinfo.get(i).packageName;
				// Only WeChat's own package name counts as present.
				if(pName.equals("com.tencent.mm"))
					weiXingExist = true;
			}
		}
		if(weiXingExist){
			Intent intent = new Intent();

			intent.setType("image/*");
			// The explicit component targets WeChat's timeline share screen directly, so no system
			// chooser appears. ACTION_SEND_MULTIPLE carries every image in EXTRA_STREAM.
			ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");

			intent.setComponent(comp);

			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			ArrayList<Uri> imagelist = new ArrayList<Uri>();
			for(int i = 0; i < fileAbsolutePaths.length; i++){
				// Each local path becomes a file Uri, one per downloaded image.
				imagelist.add(Uri.fromFile(new File(fileAbsolutePaths[i])));
			}

			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagelist);

			context.startActivity(intent);
		}else{
			Helper.TipInfo("你没有安装微信");
		}
	}

	/**
	 * @param title：分享的图片的标题
	 * @param fileAbsolutePaths：下载完图片后的本地绝对路径
	 */
	public void shareToWechat(final String title, final String[] fileAbsolutePaths){
		// All the network and package work runs on this new thread. Every visible outcome, whether
		// the intent or a tip, is posted to mHandler so that it runs on the handler's thread.
		Thread t = new Thread(){
			@Override
			public void run() {
				try {
					// The server must answer exactly "suc" for the share to go ahead. A null reply
					// throws into the catch below, and any other reply shows the
					// connection-failure tip.
					String res = HttpHelper.Post("http://m.shop.example/product/weitu_log", "pid=" + mPid, true);
					if(res == null)
						throw new Exception("收藏数据加载失败");
					if(res.equals("suc")){
						PackageManager pManager = context.getPackageManager();
						//获得所有的安装包
						List<PackageInfo> pinfo = new ArrayList<PackageInfo>();
						pinfo = pManager.getInstalledPackages(0);
						boolean weiXingExist = false;
						//判断微信程序是否安装
						if(pinfo != null){
							for(int i = 0; i< pinfo.size(); i++){
								String pName = pinfo.get(i).packageName;
								if(pName.equals("com.tencent.mm"))
									weiXingExist = true;
							}
						}
						if(weiXingExist){
							mHandler.post(new Runnable(){
								@Override
								public void run() {
									Intent intent = new Intent();

									intent.setType("image/*");
									ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");

									intent.setComponent(comp);
									//增加标题
									intent.putExtra("Kdescription", title);

									intent.setAction(Intent.ACTION_SEND_MULTIPLE);
									ArrayList<Uri> imagelist = new ArrayList<Uri>();
									for(int i = 0; i < fileAbsolutePaths.length; i++){
										imagelist.add(Uri.fromFile(new File(fileAbsolutePaths[i])));
									}

									intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imagelist);

									context.startActivity(intent);
								}
							});
						}else{
							mHandler.post(new Runnable(){
								@Override
								public void run() {
									Helper.TipInfo("你没有安装微信");
								}
							});
						}
					}else{
						mHandler.post(new Runnable(){
							@Override
							public void run() {
								Helper.TipInfo("微图服务器连接失败");
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							Helper.TipInfo("微图服务器连接失败");
						}
					});
				}
			}
		};
		t.start();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Every row gets null from getItem and 0 from getItemId. Rows are addressed by position
		// through NewClickListener instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_small_image_item_commodity, null);
			holder.head = (ImageView) convertView.findViewById(R.id.imageview_head);
			holder.name = (TextView) convertView.findViewById(R.id.textview_shopkeeper_name);
			holder.content = (GridView) convertView.findViewById(R.id.gridview_content);
			holder.time = (TextView) convertView.findViewById(R.id.textview_time);
			holder.toWechat = (TextView) convertView.findViewById(R.id.textview_towechat);
			holder.toSmallImage = (TextView) convertView.findViewById(R.id.textview_toimagelibary);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		Bundle item = data.get(position);

		bitmapUtils.display(holder.head, item.getString("head"));

		holder.name.setText(item.getString("name"));
		// A new grid adapter is built on each bind from the row's "thumb" array, so a recycled row
		// never shows an earlier row's thumbnails.
		GvSmallImageCommodityItemAdapter adapter = new GvSmallImageCommodityItemAdapter(context,
				item.getStringArray("thumb"));
		holder.content.setAdapter(adapter);
		holder.time.setText(item.getString("time"));

		// A new listener per bind carries this row's position, so a recycled share button acts on
		// the current row.
		NewClickListener clickListener = new NewClickListener();
		clickListener.setPosition(position);

		holder.toWechat.setOnClickListener(clickListener);

		// 加入微图库 adds this row's 微图 by its weitu_id, as the share screen's rows do.
		final String weituId = item.getString("weitu_id");
		holder.toSmallImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LvSmallImageWechatAdapter.ToLibs(weituId);
			}
		});

		return convertView;
	}

	static class ViewHolder{
		ImageView head;
		TextView name;
		GridView content;
		TextView time;
		TextView toWechat;
		TextView toSmallImage;
	}

	/**
	 * Holds the position captured at bind time and runs the download-then-share path for that row
	 * when clicked.
	 */
	class NewClickListener implements View.OnClickListener{
		int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// TextUtils.isEmpty treats null and "" alike, so in both cases the user sees the login
			// tip and nothing is downloaded.
			if(TextUtils.isEmpty(AppInfo.USER_ID)){
				Helper.TipInfo("请登录 登录后才能分享");
				return;
			}
			loadImageAndShare(this.position);
		}
	}
}
