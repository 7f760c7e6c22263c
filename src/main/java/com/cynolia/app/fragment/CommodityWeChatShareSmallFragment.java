/*
 * Shows a product's shop header and per-poster image rows for sharing. initData calls
 * loadSmallImage, which posts the id on a worker thread. The worker parses the JSON reply into the
 * shop fields, mTitle, mPrice and mSmallImageData, which gets one Bundle per entry of the reply's
 * data array, then sends DISPLAY_SMALL_IMAGE to mHandler. On the main thread that case copies
 * those fields into the header views, reveals flag icons and attaches a new
 * LvSmallImageWechatAdapter over mSmallImageData. The worker writes the shared fields before it
 * sends the message, and loadSmallImage needs initHandler and initView to have set mHandler and
 * the loading layer.
 */
package com.cynolia.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.AppInfo;
import com.cynolia.app.R;
import com.cynolia.app.adapter.LvSmallImageWechatAdapter;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.util.Helper;
import com.cynolia.app.util.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint check is suppressed because the class keeps a constructor with arguments besides the
 * empty one.
 */
@SuppressLint("ValidFragment")
public class CommodityWeChatShareSmallFragment extends PipoFragment {
	String TAG = "CommodityWeChatShareSmallFragment";
	/**
	 * Stays empty when the no-argument constructor is used, so the request then sends an empty id.
	 */
	String mId = "";
	/**
	 * Both title and price are replaced by the server reply before the header is filled.
	 */
	String mTitle;
	String mPrice;

	Button button_comfirm;
	ListView listview_content;

	ImageView imageview_store;
	TextView textview_store_name;
	ImageView imageview_store_agent_send, imageview_store_refund,
			imageview_store_really_photo, imageview_store_appeal,
			imageview_store_data_package;
	TextView textview_store_address;
	TextView textview_title;
	TextView textview_price;
	RelativeLayout relativilayout_loading;

	LvSmallImageWechatAdapter smallImageAdapter;
	BitmapUtils bitmapUtils;

	View view_header;

	// loadSmallImage
	ArrayList<Bundle> mSmallImageData = new ArrayList<Bundle>();
	/**
	 * Written by the worker thread in loadSmallImage and read by the DISPLAY_SMALL_IMAGE case
	 * after the message is sent.
	 */
	String store_id, image, name, address;
	/**
	 * Each flag is true only when the matching shop field is exactly the string "1"; "0" or any
	 * other value leaves it false.
	 */
	boolean agent_send, refund, really_photo, appeal, data_package;

	public CommodityWeChatShareSmallFragment() {

	}

	public CommodityWeChatShareSmallFragment(String id, String title) {
		mId = id;
		mTitle = title;
	}

	@Override
	public int onInitLayoutResource() {
		return R.layout.fragment_commodity_wechat_share_small;
	}

	@Override
	public void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle bd = msg.getData();

				switch (msg.arg1) {
				case AppInfo.DISPLAY_TOAST: // load error
					Helper.TipInfo(bd.getString("info"));
					relativilayout_loading.setVisibility(View.GONE);
					break;
				case AppInfo.DISPLAY_SMALL_IMAGE: // small images loaded
					textview_title.setText(mTitle);
					textview_price.setText("￥" + mPrice);
					bitmapUtils.display(imageview_store, image);
					textview_store_name.setText(name);
					textview_store_address.setText(address);

					// Icons are only ever made visible here, never hidden, so a false flag leaves
					// the layout's own visibility.
					if (agent_send) {
						imageview_store_agent_send.setVisibility(View.VISIBLE);
					}
					if (refund) {
						imageview_store_refund.setVisibility(View.VISIBLE);
					}
					if (really_photo) {
						imageview_store_really_photo
								.setVisibility(View.VISIBLE);
					}
					if (appeal) {
						imageview_store_appeal.setVisibility(View.VISIBLE);
					}
					if (data_package) {
						imageview_store_data_package
								.setVisibility(View.VISIBLE);
					}
					// The adapter gets the title text just set from mTitle, plus the shared list
					// and the product id.
					smallImageAdapter = new LvSmallImageWechatAdapter(
							getActivity(), mSmallImageData, mId, textview_title
									.getText().toString());
					listview_content.setAdapter(smallImageAdapter);
					relativilayout_loading.setVisibility(View.GONE);
					break;
				case AppInfo.UPDATE_COMMODITY_SMALL_IMAEG: // more small images loaded
					// Requires DISPLAY_SMALL_IMAGE to have created smallImageAdapter first; it
					// only redraws rows from mSmallImageData.
					smallImageAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void initView(View view) {
		bitmapUtils = Utils.getBitmapUtils(getActivity(), Utils.BITMAPUTILS_MEDIUM);

		// The header is inflated without a parent and added to the list before any adapter is set,
		// so it scrolls with the rows.
		view_header = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_header_wechat_share, null);
		imageview_store = (ImageView) view_header
				.findViewById(R.id.imageview_store);
		textview_store_name = (TextView) view_header
				.findViewById(R.id.textview_store_name);
		imageview_store_agent_send = (ImageView) view_header
				.findViewById(R.id.imageview_store_agent_send);
		imageview_store_refund = (ImageView) view_header
				.findViewById(R.id.imageview_store_refund);
		imageview_store_really_photo = (ImageView) view_header
				.findViewById(R.id.imageview_store_really_photo);
		imageview_store_appeal = (ImageView) view_header
				.findViewById(R.id.imageview_store_appeal);
		imageview_store_data_package = (ImageView) view_header
				.findViewById(R.id.imageview_store_data_package);
		textview_store_address = (TextView) view_header
				.findViewById(R.id.textview_store_address);
		textview_title = (TextView) view_header
				.findViewById(R.id.textview_title);
		textview_price = (TextView) view_header
				.findViewById(R.id.textview_price);

		listview_content = (ListView) view
				.findViewById(R.id.listview_content);
		listview_content.addHeaderView(view_header);
		button_comfirm = (Button) view.findViewById(R.id.button_confirm);
		relativilayout_loading = (RelativeLayout) view
				.findViewById(R.id.relativilayout_loading);
	}

	@Override
	public void initData() {
		loadSmallImage(mId);
	}

	@Override
	public void initActionListener() {

	}

	private void loadSmallImage(final String id) {
		// Touches a view, so this must run on the main thread before the worker starts.
		relativilayout_loading.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				try {
					String params = "id=" + id;
					String url = "http://m.vendor.example/product/weitu_type2";
					String data = HttpHelper.Post(url, params);
					if (data != null) {
						// The loading layer is hidden as soon as any reply arrives, before
						// parsing, so it stays hidden if parsing below fails.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								relativilayout_loading.setVisibility(View.GONE);
							}
						});
						
						System.out.println(id);
						System.out.println(data);
						// Each getString or getJSONObject throws if its key is missing, which
						// jumps to the catch block with the fields only partly set.
						JSONObject json = new JSONObject(data);
						JSONObject json_shop = json.getJSONObject("shop");
						image = json_shop.getString("pic");
						store_id = json_shop.getString("id");
						name = json_shop.getString("name");
						address = json_shop.getString("address");

						agent_send = json_shop.getString("daifa").equals("1");
						refund = json_shop.getString("tuixian").equals("1");
						really_photo = json_shop.getString("shipai").equals(
								"1");
						appeal = json_shop.getString("shensu").equals("1");
						data_package = json_shop.getString("shujubao").equals(
								"1");
						mTitle = json.getString("title");
						mPrice = json.getString("price");
						JSONArray ja = json.getJSONArray("data");
						// Each entry becomes one Bundle; thumb and images are parallel arrays, so
						// an entry whose weitu array has 3 objects gives thumb[0..2] and
						// images[0..2] from the same objects.
						for (int i = 0; i < ja.length(); i++) {
							Bundle item = new Bundle();
							JSONObject jo = ja.getJSONObject(i);
							item.putString("weitu_id", jo.getString("weitu_id"));
							item.putString("head", jo.getString("face"));
							item.putString("name", jo.getString("name"));
							item.putString("shopkeeper", jo.getString("is_shop"));
							item.putString("time", jo.getString("date"));
							item.putString("pid", mId);

							JSONArray ja2 = jo.getJSONArray("weitu");
							String[] thumb = new String[ja2.length()];
							String[] images = new String[ja2.length()];
							for (int x = 0; x < ja2.length(); x++) {
								JSONObject jo2 = ja2.getJSONObject(x);
								thumb[x] = jo2.getString("thumb");
								images[x] = jo2.getString("pic");
							}
							item.putStringArray("thumb", thumb);
							item.putStringArray("images", images);
							// The list is not cleared in this method, so another call appends to
							// the rows already held.
							mSmallImageData.add(item);
						}
						// The message carries no data; the handler reads the fields set above.
						Message msg = mHandler.obtainMessage();
						msg.arg1 = AppInfo.DISPLAY_SMALL_IMAGE;
						msg.sendToTarget();
					} else {
						// No response: case 0 shows the tip and hides the loading layer.
						Message msg = mHandler.obtainMessage();
						msg.arg1 = AppInfo.DISPLAY_TOAST;
						msg.getData().putString("info", "连接服务器出错");
						msg.sendToTarget();
					}
				} catch (Exception e) {
					// Covers request and JSON errors; these go to showInfoToast instead of a
					// DISPLAY_TOAST message.
					e.printStackTrace();
					showInfoToast("连接服务器出错");
				}
			}
		}.start();
	}

	/**
	 * Changes view visibility, so callers must be on the main thread.
	 */
	public void showLoadingLayer(boolean show) {
		if (show) {
			relativilayout_loading.setVisibility(View.VISIBLE);
		} else {
			relativilayout_loading.setVisibility(View.GONE);
		}
	}
}
