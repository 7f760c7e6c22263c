/*
 * Shows one catalog product by its id: onCreate builds the views, wires every listener and creates
 * mHandler, then loadData fetches the product, SKU and shop JSON on a worker thread. The parsed
 * values are kept in the mHeadData, mStoreData and list fields, and mHandler messages tagged by
 * arg1 carry control back to the UI thread, where the header, shop block, colour and size buttons,
 * banner and description page are filled in. The colour and size buttons cross-check SKU stock and
 * update price and inventory. Collect, small-image and share actions start their own worker
 * threads or activities and report back through the same handler.
 */
package com.cynolia.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import org.apmem.tools.layouts.FlowLayout;
import com.cynolia.app.adapter.LvSmallImageCommodityAdapter;
import com.cynolia.app.manager.ImageDownload;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.util.Helper;
import com.cynolia.app.util.HttpHelper;
import com.cynolia.app.view.CommodityButtonFactory;
import com.cynolia.app.view.ScrollViewContainer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all view references as package-private fields, along with the fetched product state that
 * the listeners and the handler read. None of this state is saved in the instance-state Bundle.
 */
public class CommodityActivity extends Activity {

	private String TAG = "CommodityAcitvity";

	ActionBar actionbar;
	ViewPager viewpager_banner;
	TextView textview_title, textview_price, textview_price_old;
	Button button_taobao_link;
	FlowLayout flowLayout_color_buttons, flowLayout_size_buttons;
	Button button_quantity_minus, button_quantity_add;
	EditText edittext_quantity;
	TextView textview_inventory, textview_goods_id, textview_goods_see_time,
			textview_goods_putaway_time;
	ImageView imageview_store;
	TextView textview_store_address, textview_store_wangwang,
			textview_store_qq, textview_store_phone, textview_store_wechat;
	Button button_goods_info, button_goods_data, button_goods_small_image;
	Button button_phone_call;
	ViewGroup viewGroup_papepoints;
	RelativeLayout relativelayout_loading;
	ListView listview_small_image;
	Button button_wechat_share;
	Button button_actionbar_back;
	Button button_taobao_upload, button_alibaba_upload, button_collect;

	TextView textview_store_name;
	ImageView imageview_store_agent_send, imageview_store_refund,
			imageview_store_really_photo, imageview_store_appeal,
			imageview_store_data_package;
	WebView webview;
	ImageView[] imageview_bannerpoints;
	Button[] buttons_color, buttons_size;
	ImageView imageView_state;

	/**
	 * Share title. setGoodsData assigns it and setColorSizeButtons then appends the colour and
	 * size names, so the two must run in that order. The share dialog passes it to
	 * CommodityWechatShareActivity.
	 */
	String _title;
	String[] mSmallImageHead;

	/**
	 * Created on the UI thread in initHandler, so its handleMessage and every posted Runnable run
	 * there. Worker threads use it to touch views.
	 */
	Handler mHandler;

	/**
	 * Product header values keyed by local names. Filled by the load thread and read on the UI
	 * thread only after the DISPLAY_GOODS_INFO message arrives.
	 */
	Bundle mHeadData = new Bundle();
	/**
	 * Shop values from the "shop" object. setGoodsData reads the badge flags, compared with "1",
	 * and the contact texts.
	 */
	Bundle mStoreData = new Bundle();
	/**
	 * Each map's "id" is the SKU key in the form colourId;sizeId, which setColorSizeButtons
	 * rebuilds to match against. "quantity" is compared as the string "0" to mark an item out of
	 * stock.
	 */
	ArrayList<HashMap<String, String>> mGoodsInfoList = new ArrayList<HashMap<String, String>>();// 存储商品信息列表
	/**
	 * Colour and size entries each hold "id" and "name", and the button arrays are index-aligned
	 * with these lists.
	 */
	ArrayList<HashMap<String, String>> mColorList = new ArrayList<HashMap<String, String>>();
	ArrayList<HashMap<String, String>> mSizeList = new ArrayList<HashMap<String, String>>();
	ArrayList<Bundle> mSmallImageData = new ArrayList<Bundle>();

	/**
	 * Never drops below 1: each quantity tap re-reads the EditText first, so typed edits count.
	 */
	int mQuantity = 1;
	/**
	 * mGoodsID comes from the "id" extra and goes into every product request. mStroreID is set
	 * only when the response has a "shop" object and is passed to StoreActivity.
	 */
	String mGoodsID = "", mStroreID = "";

	ImageDownload imageDownload = new ImageDownload();

	/**
	 * The order of steps matters. initView must find the views before initActionListener uses
	 * them, including the WebView's grandparent. mHandler must exist before loadData, because the
	 * load thread posts to it straight away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commodity);

		// 获取Activity传递参数
		mGoodsID = getIntent().getStringExtra("id");

		// Stores the screen density globally. The share dialog later scales its 200 height by it,
		// so with density 2.0 the height is 400 px.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		AppInfo.density = dm.density;

		initView();
		initActionListener();
		initHandler();

		// Loads only once per activity instance. The lists are appended to, not cleared, so a
		// second call would duplicate the SKU entries and buttons.
		loadData(mGoodsID);

	}

	/**
	 * Wires the scroll hand-off to the enclosing ScrollViewContainer, the single shared click
	 * dispatcher, the banner dot tracking, the back button and the shop logo.
	 */
	private void initActionListener() {
		// 在public void onTouchEvent (MotionEvent event)，将事件交给ScrollViewContainer处理
		final ScrollViewContainer scorllViewContainer = (ScrollViewContainer) webview
				.getParent().getParent();
		// Sets the container's canPullDown flag: the outer container may take over dragging only
		// while the WebView is scrolled to its top (scrollY 0).
		OnTouchListener touchListener = new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getScrollY() == 0) {
					// 让父层ScrollView滑动
					scorllViewContainer.canPullDown = true;
				} else {
					scorllViewContainer.canPullDown = false;
				}

				// Returning false leaves the event unconsumed, so the WebView still scrolls and
				// handles taps normally.
				return false;
			}
		};
		webview.setOnTouchListener(touchListener);

		// Also sets canPullDown for the small-image list. isEnd turns true when a finger drag
		// starts and every onScroll callback clears it. At idle, canPullDown becomes true only if
		// no onScroll arrived after the drag began and the last seen first visible item was 0.
		listview_small_image
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					boolean isEnd = false;
					boolean isLastItem = false;

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							isEnd = true;
						} else if (scrollState == SCROLL_STATE_IDLE) {
							if (isEnd && isLastItem) {
								scorllViewContainer.canPullDown = true;
							} else {
								scorllViewContainer.canPullDown = false;
							}
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						isEnd = false;
						if (firstVisibleItem == 0) {
							isLastItem = true;
						} else {
							isLastItem = false;
						}
					}
				});

		// Handles every button in the page, dispatching on the view id.
		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_quantity_minus:
				case R.id.button_quantity_add:
					// An empty field counts as 1 before the step. Examples: "3" with minus gives
					// 2; "1" with minus gives max(1, 0) = 1; empty with plus gives 2.
					String typed = edittext_quantity.getText().toString();
					mQuantity = typed.length() == 0 ? 1 : Integer.parseInt(typed);
					mQuantity = Math.max(1, mQuantity + (v.getId() == R.id.button_quantity_add ? 1 : -1));
					edittext_quantity.setText("" + mQuantity);
					break;
				case R.id.button_goods_info:
					// The info and data tabs share the WebView, so the small-image list is hidden
					// and the tab selection is moved by hand before the matching product page
					// loads for mGoodsID.
					if (listview_small_image.getVisibility() == View.VISIBLE) {
						listview_small_image.setVisibility(View.GONE);
					}
					button_goods_info.setSelected(true);
					button_goods_data.setSelected(false);
					button_goods_small_image.setSelected(false);
					webview.loadUrl("http://m.catalog.example/product/desc/id/"
							+ mGoodsID);
					break;
				case R.id.button_goods_data:
					if (listview_small_image.getVisibility() == View.VISIBLE) {
						listview_small_image.setVisibility(View.GONE);
					}
					button_goods_info.setSelected(false);
					button_goods_data.setSelected(true);
					button_goods_small_image.setSelected(false);
					webview.loadUrl("http://m.catalog.example/product/param/id/"
							+ mGoodsID);
					break;
				// Shows the list and fetches the small-image data again on every tap. The list
				// content is replaced when the DISPLAY_COMMODITY_SMALL_IMAEG message arrives.
				case R.id.button_goods_small_image:
					listview_small_image.setVisibility(View.VISIBLE);
					button_goods_info.setSelected(false);
					button_goods_data.setSelected(false);
					button_goods_small_image.setSelected(true);
					loadSmallImage(mGoodsID);
					break;
				case R.id.button_wechat_share:
					// Sharing needs a logged-in user: an empty AppInfo.USER_ID sends the user to
					// LoginActivity with a tip instead of opening the dialog.
					if (TextUtils.isEmpty(AppInfo.USER_ID)) {
						Helper.TipInfo("请登录，登录后才能分享");
						Intent login = new Intent(CommodityActivity.this,
								LoginActivity.class);
						startActivity(login);
					} else {
						Dialog dialog = new Dialog(CommodityActivity.this,
								R.style.dialog_fullscreen);
						dialog.setContentView(R.layout.dialog_commodity_share_wechat);
						Window window = dialog.getWindow();
						android.view.WindowManager.LayoutParams lp = window
								.getAttributes();
						lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
						// Edits the window attributes object returned by getAttributes to anchor
						// the dialog bottom-left at full width and a height of 200 scaled by the
						// stored density.
						lp.height = (int) (200 * AppInfo.density);
						lp.width = WindowManager.LayoutParams.MATCH_PARENT;

						LinearLayout linearLayoutWebImageShare = (LinearLayout) dialog
								.findViewById(R.id.linearlayout_webimage_share);
						LinearLayout linearLayoutSmallImageShare = (LinearLayout) dialog
								.findViewById(R.id.linearlayout_small_image_share);

						// When the product reports has_weitu as "0", a notice is shown and the
						// small-image option is disabled, so touches on it do not trigger the
						// click listener below.
						if ("0".equals(mHeadData.getString("small_image"))) {
							dialog.findViewById(R.id.textview_small_image)
									.setVisibility(View.VISIBLE);
							linearLayoutSmallImageShare.setEnabled(false);
						}
						// Both options open CommodityWechatShareActivity with the same id and
						// title. Only the isWebShare flag differs: true for the web image, false
						// for small images.
						OnClickListener click = new OnClickListener() {

							@Override
							public void onClick(View v) {
								switch (v.getId()) {
								case R.id.linearlayout_webimage_share:
									Intent web = new Intent(
											CommodityActivity.this,
											CommodityWechatShareActivity.class);
									Bundle webD = new Bundle();
									webD.putBoolean("isWebShare", true);
									webD.putString("id", mGoodsID);
									webD.putString("title", _title);
									web.putExtras(webD);
									startActivity(web);
									break;
								case R.id.linearlayout_small_image_share:
									Intent wechat = new Intent(
											CommodityActivity.this,
											CommodityWechatShareActivity.class);
									Bundle wechatD = new Bundle();
									wechatD.putBoolean("isWebShare", false);
									wechatD.putString("id", mGoodsID);
									wechatD.putString("title", _title);
									wechat.putExtras(wechatD);
									startActivity(wechat);
									break;

								default:
									break;
								}
							}
						};

						linearLayoutWebImageShare.setOnClickListener(click);
						linearLayoutSmallImageShare.setOnClickListener(click);
						dialog.show();
					}
					break;
				case R.id.button_phone_call:
					Intent call = new Intent(Intent.ACTION_DIAL);
					// Opens the dialer with whatever text the shop phone view currently shows.
					// ACTION_DIAL only pre-fills the number and does not place the call.
					call.setData(Uri.parse("tel:"
							+ textview_store_phone.getText()));
					startActivity(call);
					break;
				case R.id.button_taobao_link:
					// These link buttons do nothing until loadData has stored the key. Once the
					// "pro" object was parsed the key is always present, whatever its value.
					if (!mHeadData.containsKey("taobao_link")) {
						break;
					}
					Intent link = new Intent(Intent.ACTION_VIEW);
					link.setData(Uri.parse(mHeadData.getString("taobao_link")));
					startActivity(link);
					break;
				case R.id.button_taobao_upload:
					if (!mHeadData.containsKey("taobao_upload")) {
						break;
					}
					// Sends the usage count on its own thread and then opens the link at once,
					// without waiting for the count request.
					postTaoBaoUpLoadCount();
					Intent taobao = new Intent(Intent.ACTION_VIEW);
					taobao.setData(Uri.parse(mHeadData
							.getString("taobao_upload")));
					startActivity(taobao);
					break;
				case R.id.button_alibaba_upload:
					if (!mHeadData.containsKey("alibaba_upload")) {
						break;
					}
					Intent alibaba = new Intent(Intent.ACTION_VIEW);
					alibaba.setData(Uri.parse(mHeadData
							.getString("alibaba_upload")));
					startActivity(alibaba);
					break;

				case R.id.button_collect:
					// Asks for the opposite of the current selected state. The button's state
					// changes only after the server accepts the request, in CollectCommodity.
					if (button_collect.isSelected()) {
						CollectCommodity(mGoodsID, false);
					} else {
						CollectCommodity(mGoodsID, true);
					}
				}
			}
		};

		button_quantity_minus.setOnClickListener(click);
		button_quantity_add.setOnClickListener(click);
		button_goods_info.setOnClickListener(click);
		button_goods_data.setOnClickListener(click);
		button_goods_small_image.setOnClickListener(click);
		button_wechat_share.setOnClickListener(click);
		button_phone_call.setOnClickListener(click);
		button_taobao_link.setOnClickListener(click);
		button_alibaba_upload.setOnClickListener(click);
		button_taobao_upload.setOnClickListener(click);
		button_collect.setOnClickListener(click);

		viewpager_banner
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						// The array is null until displayPagePoints runs. position is the page at
						// the left edge during a drag, so the blue dot follows that page and all
						// other dots return to the plain image.
						if (imageview_bannerpoints != null) {
							for (int i = 0; i < imageview_bannerpoints.length; i++) {
								if (i == position) {
									imageview_bannerpoints[i]
											.setImageResource(R.drawable.ic_round_blue);
								} else {
									imageview_bannerpoints[i]
											.setImageResource(R.drawable.ic_round);
								}
							}
						}
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});

		OnClickListener actionBarListener = new OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_actionbar_back:
					CommodityActivity.this.finish();
					break;
				}

			}
		};

		button_actionbar_back.setOnClickListener(actionBarListener);
		// Opens StoreActivity with mStroreID, which stays empty if no shop data has been loaded
		// yet.
		imageview_store.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommodityActivity.this,
						StoreActivity.class);
				intent.putExtra("id", mStroreID);
				startActivity(intent);
			}
		});

	}

	/**
	 * Requires an action bar, since its custom view supplies the back button. Every other view
	 * comes from activity_commodity.
	 */
	private void initView() {

		actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.actionbar_commodity);

		button_actionbar_back = (Button) actionbar.getCustomView()
				.findViewById(R.id.button_actionbar_back);
		viewpager_banner = (ViewPager) findViewById(R.id.viewpager_banner);
		textview_title = (TextView) findViewById(R.id.textview_title);
		textview_price = (TextView) findViewById(R.id.textview_price);
		textview_price_old = (TextView) findViewById(R.id.textview_price_old);
		button_taobao_link = (Button) findViewById(R.id.button_taobao_link);
		flowLayout_color_buttons = (FlowLayout) findViewById(R.id.flowLayout_color_buttons);
		flowLayout_size_buttons = (FlowLayout) findViewById(R.id.flowLayout_size_buttons);
		button_quantity_minus = (Button) findViewById(R.id.button_quantity_minus);
		button_quantity_add = (Button) findViewById(R.id.button_quantity_add);
		edittext_quantity = (EditText) findViewById(R.id.edittext_quantity);
		textview_inventory = (TextView) findViewById(R.id.textview_inventory);
		textview_goods_id = (TextView) findViewById(R.id.textview_goods_id);
		textview_goods_see_time = (TextView) findViewById(R.id.textview_goods_see_time);
		textview_goods_putaway_time = (TextView) findViewById(R.id.textview_goods_putaway_time);
		imageview_store = (ImageView) findViewById(R.id.imageview_store);
		textview_store_name = (TextView) findViewById(R.id.textview_store_name);
		imageview_store_agent_send = (ImageView) findViewById(R.id.imageview_store_agent_send);
		imageview_store_refund = (ImageView) findViewById(R.id.imageview_store_refund);
		imageview_store_really_photo = (ImageView) findViewById(R.id.imageview_store_really_photo);
		imageview_store_appeal = (ImageView) findViewById(R.id.imageview_store_appeal);
		imageview_store_data_package = (ImageView) findViewById(R.id.imageview_store_data_package);
		textview_store_address = (TextView) findViewById(R.id.textview_store_address);
		textview_store_wangwang = (TextView) findViewById(R.id.textview_store_wangwang);
		textview_store_qq = (TextView) findViewById(R.id.textview_store_qq);
		textview_store_phone = (TextView) findViewById(R.id.textview_store_phone);
		textview_store_wechat = (TextView) findViewById(R.id.textview_store_wechat);
		button_goods_info = (Button) findViewById(R.id.button_goods_info);
		// The info tab starts selected because the first page loaded into the WebView, on
		// DISPLAY_GOODS_IMAGE, is the description page.
		button_goods_info.setSelected(true);
		button_goods_data = (Button) findViewById(R.id.button_goods_data);
		button_goods_small_image = (Button) findViewById(R.id.button_goods_small_image);
		button_phone_call = (Button) findViewById(R.id.button_phone_call);
		webview = (WebView) findViewById(R.id.webview);
		viewGroup_papepoints = (ViewGroup) findViewById(R.id.papepoints);
		relativelayout_loading = (RelativeLayout) findViewById(R.id.relativilayout_loading);
		listview_small_image = (ListView) findViewById(R.id.listview_small_image);
		button_wechat_share = (Button) findViewById(R.id.button_wechat_share);
		button_alibaba_upload = (Button) findViewById(R.id.button_alibaba_upload);
		button_taobao_upload = (Button) findViewById(R.id.button_taobao_upload);
		button_collect = (Button) findViewById(R.id.button_collect);

		// Setting a WebViewClient keeps link navigation inside this WebView rather than handing it
		// to a browser. JavaScript is enabled for the loaded product pages.
		webview.setWebViewClient(new CommodityWebViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		imageView_state = (ImageView) findViewById(R.id.imageView_state);

	}

	/**
	 * Runs the product request off the UI thread. Any missing key read with getString, or any
	 * parse error, lands in the catch, which reports a connection error through showInfoToast;
	 * that toast also hides the loading layer.
	 */
	private void loadData(final String id) {

		Thread loadThread = new Thread() {
			@Override
			public void run() {
				super.run();

				// Shows the loading layer through the handler, because this code is running on the
				// worker thread.
				mHandler.post(new Runnable() {
					public void run() {
						relativelayout_loading.setVisibility(View.VISIBLE);
					}
				});

				try {
					String res = HttpHelper.Post(
							"http://m.catalog.example/product/item", "id=" + id,
							true);
					if (res != null) {

						JSONObject jsonRoot = new JSONObject(res);
						// Copies the "pro" fields into mHeadData under local key names. The
						// "state" value later decides the state icon, and "is_collect" the initial
						// collect selection.
						if (jsonRoot.has("pro")) {
							JSONObject pro = jsonRoot.getJSONObject("pro");
							// 单品数据
							JSONArray imagesJSON = pro.getJSONArray("img");
							String images[] = new String[imagesJSON.length()];
							for (int i = 0; i < imagesJSON.length(); i++) {
								images[i] = imagesJSON.getString(i);
							}
							mHeadData.putStringArray("images", images);
							mHeadData.putString("title", pro.getString("title"));
							mHeadData.putString("price_old",
									pro.getString("oprice"));
							mHeadData.putString("price", pro.getString("price"));
							mHeadData.putString("goods_id",
									pro.getString("code"));
							mHeadData.putString("taobao_link",
									pro.getString("tb_link"));
							mHeadData.putString("see_time",
									pro.getString("view"));
							mHeadData.putString("putawat_time",
									pro.getString("created"));
							mHeadData.putString("taobao_upload",
									pro.getString("tb_upload"));
							mHeadData.putString("alibaba_upload",
									pro.getString("ali_upload"));
							mHeadData.putString("small_image",
									pro.getString("has_weitu"));
							mHeadData.putString("is_collect",
									pro.getString("is_collect"));
							mHeadData.putString("state", pro.getString("state"));

						}

						// An empty SKU set arrives as a JSON array, so getString returns its text
						// "[]". Otherwise "skus" is an object holding the parallel arrays skus,
						// color and size.
						if (!jsonRoot.getString("skus").equals("[]")) {
							JSONArray skus = jsonRoot.getJSONObject("skus")
									.getJSONArray("skus");
							for (int i = 0; i < skus.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject item = skus.getJSONObject(i);
								map.put("price_old", item.getString("oprice"));
								map.put("price", item.getString("price"));
								map.put("id", item.getString("id"));
								map.put("quantity", item.getString("quantity"));
								mGoodsInfoList.add(map);
							}

							JSONArray color = jsonRoot.getJSONObject("skus")
									.getJSONArray("color");
							for (int i = 0; i < color.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject item = color.getJSONObject(i);
								map.put("id", item.getString("id"));
								map.put("name", item.getString("name"));
								mColorList.add(map);
							}

							JSONArray size = jsonRoot.getJSONObject("skus")
									.getJSONArray("size");
							for (int i = 0; i < size.length(); i++) {
								HashMap<String, String> map = new HashMap<String, String>();
								JSONObject item = size.getJSONObject(i);
								map.put("id", item.getString("id"));
								map.put("name", item.getString("name"));
								mSizeList.add(map);
							}
						}

						// 店铺数据
						if (jsonRoot.has("shop")) {
							// Every shop field is required except weixin, which falls back to a
							// default text through optString.
							JSONObject shop = jsonRoot.getJSONObject("shop");
							mStoreData.putString("image", shop.getString("pic"));
							mStoreData.putString("name", shop.getString("name"));
							mStoreData.putString("address",
									shop.getString("address"));
							mStoreData.putString("agent_send",
									shop.getString("daifa"));
							mStoreData.putString("refund",
									shop.getString("tuixian"));
							mStoreData.putString("really_photo",
									shop.getString("shipai"));
							mStoreData.putString("appeal",
									shop.getString("shensu"));
							mStoreData.putString("data_package",
									shop.getString("shujubao"));
							mStoreData.putString("wangwang", shop.getString("ww"));
							mStoreData.putString("qq", shop.getString("qq"));
							mStoreData.putString("wechat",
									shop.optString("weixin", "无"));
							mStoreData.putString("phone",
									shop.getString("phone"));
							mStroreID = shop.getString("id");
						}
						// Three messages go out in order: goods info first (text and buttons),
						// then the banner and WebView page (this one hides the loading layer),
						// then the shop logo.
						Message msg = mHandler.obtainMessage();
						msg.arg1 = AppInfo.DISPLAY_GOODS_INFO;
						msg.sendToTarget();

						Message msg2 = mHandler.obtainMessage();
						msg2.arg1 = AppInfo.DISPLAY_GOODS_IMAGE;
						Bundle data2 = new Bundle();
						data2.putStringArray("images",
								mHeadData.getStringArray("images"));
						msg2.setData(data2);
						msg2.sendToTarget();
						// Wraps the single shop logo URL in an array so that the handler reads it
						// the same way as the banner images.
						String shopImage[] = new String[1];
						shopImage[0] = mStoreData.getString("image");
						Message msg3 = mHandler.obtainMessage();
						msg3.arg1 = AppInfo.DISPLAY_GOODS_SHOP_IMAGE;
						Bundle data3 = new Bundle();
						data3.putStringArray("images", shopImage);
						msg3.setData(data3);
						msg3.sendToTarget();
					} else {
						// A null response is reported with the same connection-error toast as an
						// exception.
						showInfoToast("连接服务器出错");
					}

				} catch (Exception e) {
					e.printStackTrace();
					showInfoToast("连接服务器出错");
				}
			}
		};
		loadThread.start();

	}

	/**
	 * Fetches the small-image entries for a product. Unlike loadData, it shows the loading layer
	 * directly, because it is called from a click on the UI thread.
	 */
	private void loadSmallImage(final String id) {

		relativelayout_loading.setVisibility(View.VISIBLE);

		new Thread() {
			@Override
			public void run() {
				super.run();

				try {
					String res = HttpHelper.Post(
							"http://m.catalog.example/product/weitu", "id=" + id);
					// Returning here still runs the finally block, so the loading layer is hidden
					// even when no response came back.
					if (res == null) {
						return;
					}
					// Utils.checkErrorState gives null when the response can be parsed as data.
					// Otherwise its text is shown as a toast.
					String error = Utils.checkErrorState(res);
					if (error == null) {
						JSONArray jsonArray = new JSONArray(res);
						// Each entry's "face" value is stored twice: in mSmallImageHead and as
						// "head" in its Bundle. The "weitu" array is split into two aligned
						// arrays, with thumb[j] and images[j] taken from the same element.
						mSmallImageHead = new String[jsonArray.length()];
						final ArrayList<Bundle> list = new ArrayList<Bundle>();
						for (int i = 0; i < jsonArray.length(); i++) {
							Bundle item = new Bundle();
							JSONObject jo = jsonArray.getJSONObject(i);
							mSmallImageHead[i] = jo.getString("face");
							item.putString("head", jo.getString("face"));
							item.putString("weitu_id", jo.getString("weitu_id"));
							item.putString("name", jo.getString("name"));
							item.putString("time", jo.getString("date"));
							JSONArray ja = jo.getJSONArray("weitu");
							String thumb[] = new String[ja.length()];
							String images[] = new String[ja.length()];
							for (int j = 0; j < ja.length(); j++) {
								thumb[j] = ja.getJSONObject(j).getString(
										"thumb");
								images[j] = ja.getJSONObject(j)
										.getString("pic");
							}
							item.putStringArray("thumb", thumb);
							item.putStringArray("images", images);

							list.add(item);

						}
						// The list travels as msg.obj rather than in the message's Bundle, and the
						// handler casts it back.
						Message msg = mHandler.obtainMessage();
						msg.arg1 = AppInfo.DISPLAY_COMMODITY_SMALL_IMAEG;
						msg.obj = list;
						msg.sendToTarget();
					} else {
						showInfoToast(error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showInfoToast("连接服务器出错");
				} finally {
					// Always runs, whether the request succeeded, failed or returned early, so the
					// loading layer never stays visible after this thread ends.
					mHandler.post(new Runnable() {
						public void run() {
							relativelayout_loading.setVisibility(View.GONE);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Can be called from any thread: the text goes through mHandler as a DISPLAY_TOAST message,
	 * and the handler also hides the loading layer.
	 */
	private void showInfoToast(String info) {
		Message msg = mHandler.obtainMessage();
		msg.arg1 = AppInfo.DISPLAY_TOAST;
		Bundle data = new Bundle();
		data.putString("info", info);
		msg.setData(data);
		msg.sendToTarget();
	}

	/**
	 * Messages are told apart by arg1, using the AppInfo constants, not by what.
	 */
	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				switch (msg.arg1) {
				case AppInfo.DISPLAY_TOAST:
					System.out.println(data.getString("info"));
					Helper.TipInfo(data.getString("info"));
					relativelayout_loading.setVisibility(View.GONE);
					break;
				case AppInfo.DISPLAY_GOODS_INFO:
					// "0" hides the state icon. "1" and "2" show their own icon and hide the
					// colour and size containers. Any other value only hides the icon. Buttons are
					// built afterwards for every state.
					String state = mHeadData.getString("state");
					if (state.equals("0")) {
						imageView_state.setVisibility(View.GONE);
					} else if (state.equals("1")) {// 下架
						imageView_state.setVisibility(View.VISIBLE);
						imageView_state
								.setImageResource(R.drawable.ic_undercarriage);
						((View) flowLayout_color_buttons.getParent())
								.setVisibility(View.GONE);
						((View) flowLayout_size_buttons.getParent())
								.setVisibility(View.GONE);

					} else if (state.equals("2")) {// 删除
						imageView_state.setVisibility(View.VISIBLE);
						imageView_state
								.setImageResource(R.drawable.ic_u_delete);
						((View) flowLayout_color_buttons.getParent())
								.setVisibility(View.GONE);
						((View) flowLayout_size_buttons.getParent())
								.setVisibility(View.GONE);
					} else {
						imageView_state.setVisibility(View.GONE);
					}
					// setGoodsData must run before setColorSizeButtons, because it resets _title,
					// which the second call then extends.
					setGoodsData();
					setColorSizeButtons();
					break;
				case AppInfo.DISPLAY_GOODS_IMAGE:
					// 显示商品图片
					System.out.println("display_goods_image");
					// Fills the banner and its dots, then loads the description page, which
					// matches the info tab selected in initView.
					String bannerImage[] = data.getStringArray("images");
					displayBanner(bannerImage);
					// 显示网页的商品详情
					webview.loadUrl("http://m.catalog.example/product/desc/id/"
							+ mGoodsID);
					relativelayout_loading.setVisibility(View.GONE);
					break;
				case AppInfo.DISPLAY_GOODS_SHOP_IMAGE:
					// 显示店铺图片
					String shopImage[] = data.getStringArray("images");
					// Loads the logo through the small BitmapUtils configuration; shopImage always
					// has exactly one element, as built in loadData.
					Utils.getBitmapUtils(getApplicationContext(), Utils.BITMAPUTILS_SMALL).display(
							imageview_store, shopImage[0]);
					break;
				case AppInfo.DISPLAY_COMMODITY_SMALL_IMAEG:
					// 显示微图列表
					mSmallImageData = (ArrayList<Bundle>) msg.obj;
					// The adapter takes the current title text and mGoodsID as well as the list,
					// so this message needs the header to be filled in first.
					LvSmallImageCommodityAdapter smallImageAdapter = new LvSmallImageCommodityAdapter(
							CommodityActivity.this, mSmallImageData, mGoodsID,
							textview_title.getText().toString());

					listview_small_image.setAdapter(smallImageAdapter);
					relativelayout_loading.setVisibility(View.GONE);
				// The small-image case has no break of its own and falls through to this empty
				// default, which has no effect.
				default:
					break;
				}
			}
		};
	}

	/**
	 * Copies mHeadData and mStoreData into the text views. The collect button and the shop badges
	 * are only switched on here, when their value is "1", and never switched off.
	 */
	private void setGoodsData() {
		if (mHeadData.getString("is_collect").equals("1")) {
			button_collect.setSelected(true);
		}
		textview_title.setText(mHeadData.getString("title"));
		textview_price.setText(mHeadData.getString("price"));
		textview_price_old.setText(mHeadData.getString("price_old"));
		textview_price_old.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		textview_goods_id.setText(mHeadData.getString("goods_id"));
		textview_goods_see_time.setText(mHeadData.getString("see_time"));
		textview_goods_putaway_time.setText(mHeadData.getString("putawat_time"));

		textview_store_name.setText(mStoreData.getString("name"));
		textview_store_address.setText(mStoreData.getString("address"));
		textview_store_wangwang.setText(mStoreData.getString("wangwang"));
		textview_store_qq.setText(mStoreData.getString("qq"));
		textview_store_phone.setText(mStoreData.getString("phone"));
		textview_store_wechat.setText(mStoreData.getString("wechat"));
		if (mStoreData.getString("agent_send").equals("1")) {
			imageview_store_agent_send.setVisibility(View.VISIBLE);
		}
		if (mStoreData.getString("refund").equals("1")) {
			imageview_store_refund.setVisibility(View.VISIBLE);
		}
		if (mStoreData.getString("really_photo").equals("1")) {
			imageview_store_really_photo.setVisibility(View.VISIBLE);
		}
		if (mStoreData.getString("appeal").equals("1")) {
			imageview_store_appeal.setVisibility(View.VISIBLE);
		}
		if (mStoreData.getString("data_package").equals("1")) {
			imageview_store_data_package.setVisibility(View.VISIBLE);
		}
		// Builds the share title base from the text just shown: the title, a space, a sign
		// character, the price and a trailing space. setColorSizeButtons appends the option names
		// to it.
		_title = textview_title.getText() + " \uffe5" + textview_price.getText()
				+ " ";

	}

	/**
	 * Creates one button per colour and per size through CommodityButtonFactory. It hides an empty
	 * group's container, installs the stock-aware click handler and appends the option names to
	 * _title.
	 */
	private void setColorSizeButtons() {

		CommodityButtonFactory factory = CommodityButtonFactory.getFactory();

		// The arrays are index-aligned with mColorList and mSizeList, and the click handler closes
		// over them.
		final Button color[] = new Button[mColorList.size()];
		final Button size[] = new Button[mSizeList.size()];

		// Hides the parent container of an empty group, so its label disappears along with the
		// empty FlowLayout.
		if (color.length == 0) {
			// 隐藏容器布局
			((View) flowLayout_color_buttons.getParent())
					.setVisibility(View.GONE);
		}
		if (size.length == 0) {
			// 隐藏容器布局
			((View) flowLayout_size_buttons.getParent())
					.setVisibility(View.GONE);
		}
		// A click on a colour or size toggles its selection. Selecting one disables every option
		// in the other group whose SKU has quantity "0". If an option in the other group stays
		// selected, that SKU's price, old price and stock are shown. Options with no matching SKU
		// stay enabled.
		OnClickListener click = new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Example: colour id 10, sizes 20 and 21, SKU "10;20" with quantity "0" and
				// "10;21" with quantity "5". Tapping colour 10 disables and deselects size 20; if
				// size 21 was selected, the price fields show the "10;21" values and the stock
				// shows 5.
				for (int i = 0; i < color.length; i++) {
					if (v == color[i]) {
						// Deselecting a colour re-enables every size but leaves the shown price
						// and stock as they were.
						if (v.isSelected()) {
							v.setSelected(false);
							for (int j = 0; j < size.length; j++) {
								size[j].setEnabled(true);
							}
						} else {

							// Clears every colour first, so at most one colour is selected at a
							// time.
							for (int j = 0; j < color.length; j++) {
								color[j].setSelected(false);
							}
							v.setSelected(true);

							// Each size is re-enabled before the stock check, so limits left by an
							// earlier colour do not carry over.
							String colorId = mColorList.get(i).get("id");
							for (int j = 0; j < mSizeList.size(); j++) {
								// 将不在范围内的商品去掉，显示出来可以购买的
								size[j].setEnabled(true);
								String id = colorId + ";"
										+ mSizeList.get(j).get("id");
								for (int k = 0; k < mGoodsInfoList.size(); k++) {
									String infoId = mGoodsInfoList.get(k).get(
											"id");
									if (infoId.equals(id)
											&& mGoodsInfoList.get(k)
													.get("quantity")
													.equals("0")) {
										size[j].setEnabled(false);
										size[j].setSelected(false);
									}

								}
							}
							// This runs after the stock pass, so a size that was just deselected
							// for being out of stock no longer updates the price.
							for (int j = 0; j < mSizeList.size(); j++) {
								if (size[j].isSelected()) {
									String id = colorId
											+ ";"
											+ mSizeList.get(j).get(
													"id");
									for (int k = 0; k < mGoodsInfoList.size(); k++) {
										String infoId = mGoodsInfoList.get(k)
												.get("id");
										if (infoId.equals(id)) {
											textview_price
													.setText(mGoodsInfoList
															.get(k)
															.get("price"));
											textview_price_old
													.setText(mGoodsInfoList
															.get(k).get(
																	"price_old"));
											textview_inventory
													.setText("(存货:"
															+ mGoodsInfoList
																	.get(k)
																	.get("quantity")
															+ ")");
										}
									}
								}
							}
						}
					}
				}

				// 判断点击的是否是第二个容器
				for (int i = 0; i < size.length; i++) {
					// Mirrors the colour branch with the roles swapped: the SKU key is still built
					// colour first, then size.
					if (v == size[i]) {
						if (v.isSelected()) {
							v.setSelected(false);
							for (int j = 0; j < color.length; j++) {
								color[j].setEnabled(true);
							}
						} else {
							for (int j = 0; j < size.length; j++) {
								size[j].setSelected(false);
							}
							v.setSelected(true);
							String sizeId = mSizeList.get(i).get("id");
							for (int j = 0; j < mColorList.size(); j++) {
								color[j].setEnabled(true);
								String id = mColorList.get(j).get("id") + ";"
										+ sizeId;// 将不在范围内的商品去掉，显示出来可以购买的
								for (int k = 0; k < mGoodsInfoList.size(); k++) {
									String infoId = mGoodsInfoList.get(k).get(
											"id");
									if (infoId.equals(id)
											&& mGoodsInfoList.get(k)
													.get("quantity")
													.equals("0")) {
										color[j].setEnabled(false);
										color[j].setSelected(false);
									}
								}
							}
							for (int j = 0; j < mColorList.size(); j++) {
								if (color[j].isSelected()) {
									String id = mColorList.get(j).get("id")
											+ ";" + sizeId;
									for (int k = 0; k < mGoodsInfoList.size(); k++) {
										String infoId = mGoodsInfoList.get(k)
												.get("id");
										if (infoId.equals(id)) {
											textview_price
													.setText(mGoodsInfoList
															.get(k)
															.get("price"));
											textview_price_old
													.setText(mGoodsInfoList
															.get(k).get(
																	"price_old"));
											textview_inventory
													.setText("(存货:"
															+ mGoodsInfoList
																	.get(k)
																	.get("quantity")
															+ ")");
										}
									}
								}
							}
						}
					}
				}

			}
		};
		// Collects the names into comma-separated strings for the share title while adding the
		// buttons.
		String colorString = "";
		for (int i = 0; i < mColorList.size(); i++) {
			if (i == 0) {
				colorString = mColorList.get(i).get("name");
			} else {
				colorString += "," + mColorList.get(i).get("name");
			}

			// Each button is created with this activity as context and joins the FlowLayout in
			// list order.
			color[i] = factory.getButton(mColorList.get(i).get("name"), this);
			color[i].setOnClickListener(click);
			flowLayout_color_buttons.addView(color[i]);
		}

		String sizeString = "";
		for (int i = 0; i < mSizeList.size(); i++) {
			if (i == 0) {
				sizeString = mSizeList.get(i).get("name");
			} else {
				sizeString += "," + mSizeList.get(i).get("name");
			}

			size[i] = factory.getButton(mSizeList.get(i).get("name"), this);
			size[i].setOnClickListener(click);
			flowLayout_size_buttons.addView(size[i]);
		}

		// Example: colours Red and Blue with size M append "(Red,Blue;M)". Only colours gives
		// "(Red,Blue)". With neither, the title is left unchanged.
		if (!colorString.equals("") && !sizeString.equals("")) {
			_title += "(" + colorString + ";" + sizeString + ")";
		} else if (!colorString.equals("")) {
			_title += "(" + colorString + ")";
		} else if (!sizeString.equals("")) {
			_title += "(" + sizeString + ")";
		}
	}

	/**
	 * Builds one CENTER_CROP ImageView per URL. Each image loads asynchronously, with the
	 * no-picture drawable as the placeholder. The views are then served through a fresh
	 * PagerAdapter, with one dot per image.
	 */
	public void displayBanner(String names[]) {
		if (names.length > 0) {
			System.out.println(names[0]);
		}
		// The views are created once and reused by the adapter, which adds and removes them as
		// pages come and go.
		final ImageView vp_imageView_array[] = new ImageView[names.length];
		displayPagePoints(names.length);

		BitmapUtils bitmapUtils = Utils.getBitmapUtils(getApplicationContext(),
				Utils.BITMAPUTILS_BIG);

		// Changes the default loading image on the BitmapUtils instance returned for the big
		// configuration before any display call uses it.
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_no_picture);
		for (int i = 0; i < names.length; i++) {
			vp_imageView_array[i] = new ImageView(this);
			bitmapUtils.display(vp_imageView_array[i], names[i]);
			vp_imageView_array[i].setScaleType(ScaleType.CENTER_CROP);
		}

		// getCount equals the array length, so position is always within range and the modulo
		// returns the position itself. With zero images, no page is instantiated.
		viewpager_banner.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return vp_imageView_array.length;
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(vp_imageView_array[position
						% vp_imageView_array.length]);
			}

			// Adds the page view at child index 0 and returns the view itself as the key, which is
			// what isViewFromObject compares against.
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(vp_imageView_array[position
						% vp_imageView_array.length], 0);
				return vp_imageView_array[position % vp_imageView_array.length];
			}
		});
		// Starts on the first page, matching the blue first dot set by displayPagePoints.
		viewpager_banner.setCurrentItem(0);
	}

	/**
	 * Replaces both the dot views and the imageview_bannerpoints array that the page listener
	 * recolours. Only the first dot starts blue.
	 */
	private void displayPagePoints(int size) {
		viewGroup_papepoints.removeAllViews();
		imageview_bannerpoints = new ImageView[size];
		for (int i = 0; i < size; i++) {
			imageview_bannerpoints[i] = new ImageView(this);
			// The width of 25 is in raw pixels, not scaled by density, and the height fills the
			// dot container.
			imageview_bannerpoints[i].setLayoutParams(new LayoutParams(25,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			imageview_bannerpoints[i].setPadding(3, 3, 3, 3);
			if (i == 0) {
				imageview_bannerpoints[i]
						.setImageResource(R.drawable.ic_round_blue);
			} else {
				imageview_bannerpoints[i]
						.setImageResource(R.drawable.ic_round);
			}
			viewGroup_papepoints.addView(imageview_bannerpoints[i]);
		}
	}

	/**
	 * Lets any thread show or hide the loading layer by posting the change to the UI thread
	 * through mHandler.
	 */
	public void showLoadingLayer(final boolean show) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (show) {
					relativelayout_loading.setVisibility(View.VISIBLE);
				} else {
					relativelayout_loading.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * Fire-and-forget request on a new thread. The response is ignored, and failures are only
	 * printed.
	 */
	public void postTaoBaoUpLoadCount() {
		Thread connect = new Thread() {
			public void run() {
				try {
					HttpHelper.Post("http://m.catalog.example/index/tb_use");
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		};
		connect.start();
	}

	/**
	 * Adds the product to the wishlist or removes it, depending on isAdd. The button's selected
	 * state changes only after a response that Utils.checkErrorState accepts, so a failed request
	 * leaves it as it was.
	 */
	public void CollectCommodity(final String id, final boolean isAdd) {
		new Thread() {
			@Override
			public void run() {
				super.run();

				mHandler.post(new Runnable() {
					public void run() {
						relativelayout_loading.setVisibility(View.VISIBLE);
					}
				});
				// Both endpoints take the same "id=" body; only the path differs.
				String url;
				if (isAdd) {
					url = "http://m.catalog.example/user_wishlist/add";
				} else {
					url = "http://m.catalog.example/user_wishlist/del";
				}
				try {
					// On a null response the thread returns early, with no toast and no state
					// change; the finally block still hides the loading layer.
					String res = HttpHelper.Post(url, "id=" + id, true);
					if (res == null) {
						return;
					}
					String error = Utils.checkErrorState(res);
					if (error == null) {
						// The selection is set on the UI thread to the requested state, not
						// toggled, so a repeated response has no further effect.
						mHandler.post(new Runnable() {
							public void run() {
								button_collect.setSelected(isAdd);
							}
						});
					} else {
						showInfoToast(error);
					}
				} catch (Exception e) {
					e.printStackTrace();
					showInfoToast("连接服务器出错");
				} finally {
					// Hides the loading layer on every exit path, pairing with the post that
					// showed it at the start of run.
					mHandler.post(new Runnable() {
						public void run() {
							relativelayout_loading.setVisibility(View.GONE);
						}
					});
				}
			}
		}.start();

	}

	/**
	 * Adds nothing to WebViewClient. Installing any client is enough to keep page navigation
	 * inside the WebView.
	 */
	class CommodityWebViewClient extends WebViewClient {
	}

}
