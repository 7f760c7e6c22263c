/*
 * Lets the user pick product images from a grid and share them. initData calls loadWebImage, which
 * posts the id on a worker thread, turns the JSON array reply into thumb/image Bundles and sends
 * them inside a DISPLAY_WEB_IMAGE message. The handler shows the count and builds
 * GvWebImageShareAdapter over those Bundles. The confirm button reads the selected URLs from that
 * adapter and calls loadImageAndShare, which downloads them on another worker into the big-image
 * cache and sends their local paths back for Utils.shareToWechat. Worker failures come back as
 * DISPLAY_TOAST, which shows a tip and hides the loading layer.
 */
package com.cynolia.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolia.app.AppInfo;
import com.cynolia.app.R;
import com.cynolia.app.adapter.GvWebImageShareAdapter;
import com.cynolia.app.manager.NewDownloader;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.util.Helper;
import com.cynolia.app.util.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CommodityWeChatShareWebFragment extends PipoFragment {
	String TAG = "CommodityWeChatShareWebFragment";

	/**
	 * Empty when the no-argument constructor is used; it is both the request id and the id passed
	 * to shareToWechat.
	 */
	String mId = "";
	String mTitle;

	Button button_comfirm;
	TextView textview_total_image;
	GridView gridview_content;
	RelativeLayout relativilayout_loading;

	GvWebImageShareAdapter mWebAdapter;

	public CommodityWeChatShareWebFragment() {

	}

	public CommodityWeChatShareWebFragment(String id, String title) {
		this.mId = id;
		this.mTitle = title;
	}

	@Override
	public int onInitLayoutResource() {
		return R.layout.fragment_commodity_wechat_share_web;
	}

	@Override
	public void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				Bundle bd = msg.getData();
				super.handleMessage(msg);
				// Messages whose arg1 matches no case are ignored.
				switch (msg.arg1) {
				case AppInfo.DISPLAY_TOAST: // load error
					Helper.TipInfo(bd.getString("info"));
					relativilayout_loading.setVisibility(View.GONE);
					break;
				case AppInfo.DISPLAY_WEB_IMAGE: // web images loaded
					// The list travels inside the message data rather than a shared field; 12
					// entries show "共12张图片".
					ArrayList<Bundle> list = bd.getParcelableArrayList("list");
					textview_total_image.setText("共" + list.size() + "张图片");
					mWebAdapter = new GvWebImageShareAdapter(getActivity(),
							list);
					gridview_content.setAdapter(mWebAdapter);
					relativilayout_loading.setVisibility(View.GONE);
					break;
				case AppInfo.DOWNLOAD_FINSH: // images downloaded, share to WeChat
					relativilayout_loading.setVisibility(View.GONE);
					// The local file paths from the download, not the original URLs, are handed
					// over with the id and title.
					Utils utils = new Utils();
					utils.shareToWechat(getActivity(), mHandler, mId, mTitle,
							bd.getStringArray("images"));
					break;
				}
			}
		};
	}

	@Override
	public void initView(View view) {
		button_comfirm = (Button) view.findViewById(R.id.button_confirm);
		textview_total_image = (TextView) view
				.findViewById(R.id.textview_total_image);
		gridview_content = (GridView) view.findViewById(R.id.gridview_content);
		relativilayout_loading = (RelativeLayout) view
				.findViewById(R.id.relativilayout_loading);

	}

	@Override
	public void initData() {
		loadWebImage(mId);
	}

	@Override
	public void initActionListener() {
		button_comfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the images have loaded there is no adapter, which counts as no selection.
				String[] images = mWebAdapter == null ? new String[0] : mWebAdapter.getIsSelectImageUrls();
				if (images.length == 0) {
					Helper.TipInfo("你没有选择图片");
				} else {
					for (int i = 0; i < images.length; i++) {
						System.out.println(images[i]);
					}
					// Only reached with at least one URL, so loadImageAndShare is not started with
					// an empty selection from here.
					loadImageAndShare(images);
				}
			}
		});
	}

	/**
	 * Callers must pass the URLs and call from the main thread, since it shows the loading layer
	 * before the worker starts.
	 */
	public void loadImageAndShare(final String[] urls) {
		relativilayout_loading.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				super.run();
				NewDownloader downloader = new NewDownloader();
				downloader.setFolderPath(AppInfo.IMAGE_CACHE_BIG);
				downloader.clearFileUrlList();
				downloader.addFileUrlsToList(urls);
				try {
					// If downloadFiles throws, no share message is sent; case 0 shows the tip and
					// hides the loading layer.
					downloader.downloadFiles();
					Message msg = mHandler.obtainMessage();
					msg.arg1 = AppInfo.DOWNLOAD_FINSH;
					Bundle bd = new Bundle();
					// Read only after downloadFiles returns without throwing.
					bd.putStringArray("images",
							downloader.getAbsolutePaths());
					msg.setData(bd);
					msg.sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.arg1 = AppInfo.DISPLAY_TOAST;
					msg.getData().putString("info", "连接服务器出错");
					msg.sendToTarget();
				}
			}
		}.start();
	}

	private void loadWebImage(final String id) {
		relativilayout_loading.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				try {
					String params = "id=" + id;
					String url = "http://m.vendor.example/product/weitu_type1";
					String data = HttpHelper.Post(url, params);
					if (data != null) {
						// Hidden before parsing starts; a later parse error still sends
						// DISPLAY_TOAST, which hides it again.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								relativilayout_loading.setVisibility(View.GONE);
							}
						});

						ArrayList<Bundle> list = new ArrayList<Bundle>();
						// The reply must be a top-level JSON array; an object or unparsable text
						// throws and goes to the catch block.
						JSONArray ja = new JSONArray(data);
						String[] thumbs = new String[ja.length()];
						String[] ss = new String[ja.length()];

						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							Bundle item = new Bundle();
							thumbs[i] = jo.getString("thumb");
						}

						// Each element maps its thumb to "thumb" and its pic to "image", so
						// {"thumb":"a","pic":"b"} becomes one Bundle with thumb a and image b.
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							Bundle item = new Bundle();
							item.putString("thumb", jo.getString("thumb"));
							item.putString("image", jo.getString("pic"));
							list.add(item);
						}
						Message msg = mHandler.obtainMessage();
						msg.arg1 = AppInfo.DISPLAY_WEB_IMAGE;
						Bundle bd = new Bundle();
						bd.putParcelableArrayList("list", list);
						msg.setData(bd);
						msg.sendToTarget();
					} else {
						// A null reply is turned into an exception so it takes the same error path
						// as a parse failure.
						throw new Exception("连接服务器出错");
					}
				} catch (Exception e) {
					// No response or not the expected array: case 0 shows the tip and hides the
					// loading layer.
					e.printStackTrace();
					Message msg = mHandler.obtainMessage();
					msg.arg1 = AppInfo.DISPLAY_TOAST;
					msg.getData().putString("info", "连接服务器出错");
					msg.sendToTarget();
				}
			}
		}.start();
	}


	/**
	 * A positive size shows the count, so 3 gives "确定(3)"; zero or a negative size shows the plain
	 * label.
	 */
	public void setConfirmButonText(int size) {
		if (size > 0) {
			button_comfirm.setText("确定(" + size + ")");
		} else {
			button_comfirm.setText("确定");
		}
	}
}
