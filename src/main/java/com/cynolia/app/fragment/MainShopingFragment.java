/*
 * Runs a shopping screen with two sides: a market browser that loads a chosen market's floors and
 * shops, and a goods list that fetches paged, sorted and filtered products. Worker threads do the
 * HTTP and JSON work. They hand results back to the UI thread through mHandler, either as posted
 * Runnables or as messages whose arg1 picks a case. Every goods query goes through the single
 * mGoodRequestParam, which listeners change (page, sort, market, category, price, flags) before
 * calling loadGoodsData. initView must run before initActionListener, which attaches listeners to
 * the bound views. loadMarketData and loadGoodsCategoryData fill the lists that the filter panel
 * later binds.
 */
package com.cynolia.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cynolia.app.AppInfo;
import com.cynolia.app.CommodityActivity;
import com.cynolia.app.R;
import com.cynolia.app.adapter.CheckedTextViewDataAdapter;
import com.cynolia.app.adapter.GvGoodsItemAdapter;
import com.cynolia.app.adapter.LvGoodsItemAdapter;
import com.cynolia.app.adapter.LvMarketAdapter;
import com.cynolia.app.adapter.TextViewDataAdapter;
import com.cynolia.app.manager.PipoHttp;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.model.param.GoodsRequestParam;
import com.cynolia.app.model.param.RequestParamFactory;
import com.cynolia.app.util.AppData;
import com.cynolia.app.util.CacheHelper;
import com.cynolia.app.util.HttpHelper;
import com.cynolia.app.view.PageSelector;
import com.cynolia.app.view.PageSelectorCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物颗粒
 * 
 * @filename MainShopingFragment.java
 */
public class MainShopingFragment extends PipoFragment {

	static String TAG = "MainShopingFragment";

	ViewFlipper viewflipper_shop_goods;/* 商品视图翻转 */
	ViewFlipper viewflipper_shop;
	ViewFlipper viewflipper_content;
	GridView gridview_select_floor;// 楼层选择页
	GridView gridview_select_market;// 市场选择页
	GridView gridview_goods;// 商品列表页
	ListView listview_goods;
	Button button_show_floor;// 显示楼层选择页的按钮
	Button button_show_maket;// 显示市场选择页的按钮
	Button button_shop_dark_layer; // 购物页中的背景按钮
	Button button_goods_dark_layer; // 商品页中的背景按钮

	Button button_goods_sub_filter;// 商品页中筛选按钮
	Button button_goods_sub_market;// 商品页中市场按钮
	Button button_goods_sub_category; // 商品页中类型按钮
	Button button_goods_order_price;// 商品页中价格排序
	Button button_goods_order_news;// 商品页中最新排序
	Button button_goods_order_popularity;// 商品页中最热排序
	Button button_goods_order_filter;// 商品页中打开过滤筛选条件
	Button button_goods_order_show;// 商品页中商品显示模式（图片，文字）

	Button button_goods_filter_confirm;// 商品筛选页中确定按钮

	ListView listview_goods_filter_market; // 商品页筛选页中市场标签
	ListView listview_goods_filter_category; // 商品页筛选页中商品类型标签
	RelativeLayout relativelayout_goods_filter; // 商品页筛选页

	EditText edittext_goods_filter_min_price; // 商品筛选页中最低价格
	EditText edittext_goods_filter_max_price;// 商品筛选页中最高价格

	CheckedTextView checkedtextview_really_photo; // 商品筛选页中是否实拍
	CheckedTextView checkedtextview_refund_money; // 商品筛选页中是否退款
	CheckedTextView checkedtextview_free_send; // 商品筛选页中是否包邮

	PageSelector pageSelector; // 页选择器
	RelativeLayout relativelayout_loading; // 加载界面

	ListView listview_market; // 市场商店列表
	ListView listview_market_sub; // 市场商店列表子页
	/**
	 * Replaced on each successful market load by the worker thread in loadMarketStoreData. The
	 * handler reads it to build both the floor grid and the shop list, so it stays null until the
	 * first market load succeeds.
	 */
	LvMarketAdapter mMarketListViewAdapter = null;

	/**
	 * Shared by the grid and list goods adapters, so both display modes show the same items. It is
	 * only cleared and refilled inside a Runnable posted to the UI thread.
	 */
	ArrayList<Bundle> mGoodsItemList = new ArrayList<Bundle>(); // 商品数据列表

	/**
	 * Each Bundle holds a market name under "data" and its id under "extra". It is filled once by
	 * loadMarketData and feeds both the market selection grid and the filter panel's market list.
	 */
	ArrayList<Bundle> mMarketDataList = new ArrayList<Bundle>(); // 市场数据列表

	/**
	 * Same layout as the market list, with the category cid under "extra". It is filled once by
	 * loadGoodsCategoryData and bound to the filter panel.
	 */
	ArrayList<Bundle> mGoodsCategoryList = new ArrayList<Bundle>(); // 商品类型

	/**
	 * Names the current sort order and is also the cache key in loadGoodsData. The order buttons
	 * set it, and its default matches the news button that initView pre-selects.
	 */
	private String _tab = "product_by_news";// 商品页面排序标签

	/**
	 * One request object shared by every listener and read by the worker thread in loadGoodsData.
	 * Filters set earlier stay in it until a later listener overwrites them.
	 */
	GoodsRequestParam mGoodRequestParam = (GoodsRequestParam) RequestParamFactory.getParam(RequestParamFactory.SHOP_GOODS);

	@Override
	public int onInitLayoutResource() {

		return R.layout.fragment_main_shoping;
	}

	@Override
	public void initView(View view) {
		viewflipper_shop_goods = (ViewFlipper) view.findViewById(R.id.viewflipper_shop_goods);
		viewflipper_shop = (ViewFlipper) view.findViewById(R.id.viewflipper_shop);
		gridview_select_floor = (GridView) view.findViewById(R.id.gridview_select_floor);
		gridview_select_market = (GridView) view.findViewById(R.id.gridview_select_market);
		gridview_goods = (GridView) view.findViewById(R.id.gridview_goods);
		button_show_floor = (Button) view.findViewById(R.id.button_show_select_floor);
		button_show_maket = (Button) view.findViewById(R.id.button_show_select_market);
		button_shop_dark_layer = (Button) view.findViewById(R.id.button_shop_dark_layer);
		button_goods_sub_filter = (Button) view.findViewById(R.id.button_goods_sub_filter);
		button_goods_sub_market = (Button) view.findViewById(R.id.button_goods_sub_market);
		button_goods_sub_category = (Button) view.findViewById(R.id.button_goods_sub_category);
		button_goods_order_price = (Button) view.findViewById(R.id.button_goods_order_price);
		button_goods_order_news = (Button) view.findViewById(R.id.button_goods_order_news);
		// Pre-selected so the highlighted sort button agrees with the default _tab value.
		button_goods_order_news.setSelected(true);
		button_goods_order_popularity = (Button) view.findViewById(R.id.button_goods_order_popularity);
		button_goods_order_filter = (Button) view.findViewById(R.id.button_goods_order_filter);
		button_goods_order_show = (Button) view.findViewById(R.id.button_goods_order_show);
		button_goods_dark_layer = (Button) view.findViewById(R.id.button_goods_dark_layer);
		button_goods_filter_confirm = (Button) view.findViewById(R.id.button_goods_filter_confirm);
		listview_market = (ListView) view.findViewById(R.id.listview_market);
		listview_goods = (ListView) view.findViewById(R.id.listview_goods);
		listview_goods_filter_market = (ListView) view.findViewById(R.id.listview_goods_filter_market);
		listview_goods_filter_category = (ListView) view.findViewById(R.id.listview_goods_filter_category);

		relativelayout_goods_filter = (RelativeLayout) view.findViewById(R.id.relativelayout_goods_filter);

		checkedtextview_really_photo = (CheckedTextView) view.findViewById(R.id.checkedtextview_really_photo);

		checkedtextview_refund_money = (CheckedTextView) view.findViewById(R.id.checkedtextview_refound_money);

		checkedtextview_free_send = (CheckedTextView) view.findViewById(R.id.checkedtextview_free_send);

		edittext_goods_filter_min_price = (EditText) view.findViewById(R.id.edittext_goods_filter_min_price);
		edittext_goods_filter_max_price = (EditText) view.findViewById(R.id.edittext_goods_filter_max_price);
		pageSelector = (PageSelector) view.findViewById(R.id.pageSelector);

		relativelayout_loading = (RelativeLayout) view.findViewById(R.id.relativeLayout_loading);
	}

	@Override
	public void initHandler() {
		// Created on the thread that calls initHandler; the Runnables that worker threads post to
		// update views also run here. Messages carry their kind in arg1, not in what.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				int flag = msg.arg1;

				switch (flag) {

				// Sent by loadMarketStoreData right after DISPLAY_SELECT_FLOOR, so the floor grid
				// is built before the shop list is bound and the loading overlay hidden.
				case AppInfo.DISPLAY_MARKET_LIST: {
					/**
					 * 市场商店列表加载完成
					 */
					System.out.println("downloadMarketlistfinsh =================");
					listview_market.setAdapter(mMarketListViewAdapter);
					relativelayout_loading.setVisibility(View.GONE);
					break;
				}
				case AppInfo.DISPLAY_SELECT_FLOOR: {
					/* 楼层加载完成 */
					ArrayList<Bundle> floorDataList = new ArrayList<Bundle>();
					Bundle floor;
					// Builds one floor label per row of the market adapter. Because of this, a tap
					// at position i in the floor grid can scroll the shop list straight to row i.
					for (int i = 0; i < mMarketListViewAdapter.getCount(); i++) {
						floor = new Bundle();
						floor.putString("data", mMarketListViewAdapter.getFloor(i));
						floorDataList.add(floor);
					}
					TextViewDataAdapter floorAdapter = new TextViewDataAdapter(getActivity(),
							R.layout.gridview_market_floor_select_item, android.R.id.text1, floorDataList);
					gridview_select_floor.setAdapter(floorAdapter);
					break;
				}
				case AppInfo.DISPLAY_SELECT_MARKET: {
					/* 市场数据加载完成 */
					TextViewDataAdapter marketAdapter = null;
					// An empty market list leaves the adapter null, so the grid is cleared rather
					// than given an empty adapter.
					if (mMarketDataList.size() != 0) {
						marketAdapter = new TextViewDataAdapter(getActivity(),
								R.layout.gridview_market_floor_select_item, android.R.id.text1, mMarketDataList);
					}
					gridview_select_market.setAdapter(marketAdapter);
					break;
				}
				}
			}

		};
	}

	@Override
	public void initData() {

	}

	@Override
	public void initActionListener() {

		// A page change writes the page number as a string into the shared request and reloads;
		// the market, category, sort and price filters stay as they are.
		pageSelector.setPageSelectorCallBack(new PageSelectorCallBack() {

			@Override
			public void onPageChanged(int page) {
				mGoodRequestParam.setPage("" + page);
				loadGoodsData();
			}
		});

		// Shared by both selection grids and dispatched on the parent's id.
		AdapterView.OnItemClickListener selectShopListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (parent.getId()) {
				case R.id.gridview_select_market:
					System.out.println(position + "    gridview_select_market ");
					gridview_select_market.setVisibility(View.GONE);
					button_shop_dark_layer.setVisibility(View.GONE);
					TextView t = (TextView) view;
					button_show_maket.setText(t.getText());
					// The item at the tapped position is cast to String and parsed as the market
					// id. A value that is not numeric throws NumberFormatException on the UI
					// thread.
					loadMarketStoreData(Integer.parseInt((String) parent.getItemAtPosition(position)));
					break;
				case R.id.gridview_select_floor:
					System.out.println(position + "    gridview_select_floor  ");
					// Relies on floor grid position i matching shop list row i, as built in the
					// DISPLAY_SELECT_FLOOR case.
					listview_market.setSelection(position);
					gridview_select_floor.setVisibility(View.GONE);
					button_shop_dark_layer.setVisibility(View.GONE);
					break;
				}
			}
		};

		gridview_select_market.setOnItemClickListener(selectShopListener);
		gridview_select_floor.setOnItemClickListener(selectShopListener);

		// Keeps exactly one of the three tab buttons selected and flips viewflipper_shop_goods to
		// child 0, 1 or 2 to match.
		View.OnClickListener goodsSubListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_goods_sub_filter:
					button_goods_sub_filter.setSelected(true);
					button_goods_sub_market.setSelected(false);
					button_goods_sub_category.setSelected(false);
					changeGoodsCurrentPaper(0);
					break;
				case R.id.button_goods_sub_market:
					button_goods_sub_filter.setSelected(false);
					button_goods_sub_market.setSelected(true);
					button_goods_sub_category.setSelected(false);
					changeGoodsCurrentPaper(1);
					break;
				case R.id.button_goods_sub_category:
					button_goods_sub_filter.setSelected(false);
					button_goods_sub_market.setSelected(false);
					button_goods_sub_category.setSelected(true);
					changeGoodsCurrentPaper(2);
					break;
				}
			}

		};
		button_goods_sub_filter.setOnClickListener(goodsSubListener);
		button_goods_sub_market.setOnClickListener(goodsSubListener);
		button_goods_sub_category.setOnClickListener(goodsSubListener);

		// Opening one selection grid closes the other and shows the dark layer behind it. A second
		// tap on the button of a grid that is already open does nothing, because these buttons
		// only open.
		View.OnClickListener marketButtonClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_show_select_market:
					if (gridview_select_market.getVisibility() != View.VISIBLE) {
						gridview_select_market.setVisibility(View.VISIBLE);
						button_shop_dark_layer.setVisibility(View.VISIBLE);
						if (gridview_select_floor.getVisibility() == View.VISIBLE) {
							gridview_select_floor.setVisibility(View.GONE);
						}
					}
					break;
				case R.id.button_show_select_floor:
					if (gridview_select_floor.getVisibility() != View.VISIBLE) {
						gridview_select_floor.setVisibility(View.VISIBLE);
						button_shop_dark_layer.setVisibility(View.VISIBLE);
						if (gridview_select_market.getVisibility() == View.VISIBLE) {
							gridview_select_market.setVisibility(View.GONE);
						}
					}
					break;
				}
			}
		};

		button_show_floor.setOnClickListener(marketButtonClick);
		button_show_maket.setOnClickListener(marketButtonClick);

		// Shared by the two goods views and the two filter lists. Every item tap first closes the
		// filter panel and its dark layer, even when the tap opens a goods detail screen.
		AdapterView.OnItemClickListener goodsItemClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				button_goods_dark_layer.setVisibility(View.GONE);
				relativelayout_goods_filter.setVisibility(View.GONE);

				switch (parent.getId()) {
				case R.id.listview_goods:
				case R.id.gridview_goods:
					// The item's toString() is used as the goods id and passed to
					// CommodityActivity under the "id" extra.
					String goodsID = parent.getItemAtPosition(position).toString();
					Intent intent = new Intent(getActivity(), CommodityActivity.class);
					intent.putExtra("id", goodsID);
					startActivity(intent);
					break;
				case R.id.listview_goods_filter_market:
					int mapPosition = listview_goods_filter_market.getCheckedItemPosition();

					// The new market id is applied and the page is reset to "1", so the narrowed
					// result starts from its first page. The category chosen earlier stays in the
					// request.
					mGoodRequestParam.setBid(parent.getItemAtPosition(position).toString());
					mGoodRequestParam.setPage("1");
					loadGoodsData();
					break;
				case R.id.listview_goods_filter_category:
					listview_goods_filter_category.setSelection(position);
					mGoodRequestParam.setCid(parent.getItemAtPosition(position).toString());
					mGoodRequestParam.setPage("1");
					loadGoodsData();
					break;
				}
			}
		};

		listview_goods_filter_market.setOnItemClickListener(goodsItemClick);
		listview_goods_filter_category.setOnItemClickListener(goodsItemClick);
		gridview_goods.setOnItemClickListener(goodsItemClick);
		listview_goods.setOnItemClickListener(goodsItemClick);

		// Each sort button sets its own order field to DESC and switches _tab. The page is not
		// reset here, so a sort change reloads whatever page the request already holds.
		View.OnClickListener goodsOrderListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_goods_order_news:
					changeGoodsOrderButtonState(button_goods_order_news);
					mGoodRequestParam.setListtimeOrder(GoodsRequestParam.DESC);
					_tab = "product_by_news";
					loadGoodsData();
					break;
				case R.id.button_goods_order_price:
					changeGoodsOrderButtonState(button_goods_order_price);
					mGoodRequestParam.setPriceOrder(GoodsRequestParam.DESC);
					_tab = "product_by_price";
					loadGoodsData();
					break;
				case R.id.button_goods_order_popularity:
					changeGoodsOrderButtonState(button_goods_order_popularity);
					mGoodRequestParam.setHotOrder(GoodsRequestParam.DESC);
					_tab = "product_by_best";
					loadGoodsData();
					break;
				// Opens the filter panel even when data is missing; an empty list only produces a
				// toast. Each filter list gets its adapter on the first open, and later opens just
				// call notifyDataSetChanged on it.
				case R.id.button_goods_order_filter:
					button_goods_dark_layer.setVisibility(View.VISIBLE);
					relativelayout_goods_filter.setVisibility(View.VISIBLE);
					if (mMarketDataList.size() == 0) {
						showInfoToast("加载市场列表数据出错");
					} else {
						CheckedTextViewDataAdapter adapter;
						if (listview_goods_filter_market.getAdapter() == null) {
							adapter = new CheckedTextViewDataAdapter(getActivity(),
									R.layout.goods_filter_checked_item, android.R.id.text1, mMarketDataList);
							listview_goods_filter_market.setAdapter(adapter);
						} else {
							adapter = (CheckedTextViewDataAdapter) listview_goods_filter_market.getAdapter();
							adapter.notifyDataSetChanged();
						}

					}

					if (mGoodsCategoryList.size() == 0) {
						showInfoToast("加载商品类型数据出错");
					} else {
						CheckedTextViewDataAdapter adapter;

						if (listview_goods_filter_category.getAdapter() == null) {
							adapter = new CheckedTextViewDataAdapter(getActivity(),
									R.layout.goods_filter_checked_item, android.R.id.text1, mGoodsCategoryList);
							listview_goods_filter_category.setAdapter(adapter);
						} else {
							adapter = (CheckedTextViewDataAdapter) listview_goods_filter_category.getAdapter();
							adapter.notifyDataSetChanged();
						}
					}
					break;
				// A selected button means list mode: a tap swaps between the ListView and the
				// GridView, which share mGoodsItemList.
				case R.id.button_goods_order_show:
					if (button_goods_order_show.isSelected()) {
						button_goods_order_show.setSelected(false);
						listview_goods.setVisibility(View.GONE);
						gridview_goods.setVisibility(View.VISIBLE);
					} else {
						button_goods_order_show.setSelected(true);
						listview_goods.setVisibility(View.VISIBLE);
						gridview_goods.setVisibility(View.GONE);
					}
					break;
				}
			}
		};
		button_goods_order_news.setOnClickListener(goodsOrderListener);
		button_goods_order_price.setOnClickListener(goodsOrderListener);
		button_goods_order_popularity.setOnClickListener(goodsOrderListener);
		button_goods_order_filter.setOnClickListener(goodsOrderListener);
		button_goods_order_show.setOnClickListener(goodsOrderListener);

		// Tapping a dark layer hides it along with whatever overlays it was covering: the filter
		// panel for the goods layer, or both selection grids for the shop layer.
		View.OnClickListener darkLayerListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				v.setVisibility(View.GONE);
				switch (v.getId()) {
				case R.id.button_goods_dark_layer:
					button_goods_dark_layer.setVisibility(View.GONE);
					relativelayout_goods_filter.setVisibility(View.GONE);
					break;
				case R.id.button_shop_dark_layer:
					gridview_select_floor.setVisibility(View.GONE);
					gridview_select_market.setVisibility(View.GONE);
					break;
				}
			}
		};

		button_goods_dark_layer.setOnClickListener(darkLayerListener);
		button_shop_dark_layer.setOnClickListener(darkLayerListener);

		View.OnClickListener checkedTextViewListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.checkedtextview_really_photo:
					// The state is flipped by hand because a CheckedTextView does not toggle
					// itself when clicked.
					checkedtextview_really_photo.setChecked(checkedtextview_really_photo.isChecked() ? false : true);
					break;
				case R.id.checkedtextview_refound_money:
					checkedtextview_refund_money.setChecked(checkedtextview_refund_money.isChecked() ? false : true);
					break;
				case R.id.checkedtextview_free_send:
					checkedtextview_free_send.setChecked(checkedtextview_free_send.isChecked() ? false : true);
					break;
				}
			}
		};

		checkedtextview_really_photo.setOnClickListener(checkedTextViewListener);
		checkedtextview_refund_money.setOnClickListener(checkedTextViewListener);
		checkedtextview_free_send.setOnClickListener(checkedTextViewListener);

		button_goods_filter_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copies the three flags and the raw price text into the request, resets to page
				// 1, closes the panel and reloads. The price fields are passed through unparsed,
				// so empty text is sent as an empty string.
				mGoodRequestParam.setFree(checkedtextview_free_send.isChecked());
				mGoodRequestParam.setShipai(checkedtextview_really_photo.isChecked());
				mGoodRequestParam.setRefund(checkedtextview_refund_money.isChecked());

				mGoodRequestParam.setMinPrice(edittext_goods_filter_min_price.getText().toString());
				mGoodRequestParam.setMaxPrice(edittext_goods_filter_max_price.getText().toString());
				mGoodRequestParam.setPage("1");

				button_goods_dark_layer.setVisibility(View.GONE);
				relativelayout_goods_filter.setVisibility(View.GONE);
				loadGoodsData();
			}
		});

		// Shared by both goods views to show the page selector only at the end of the list. isEnd
		// records that a drag started, and isLastItem records that the last item is visible.
		AbsListView.OnScrollListener selectorPaperScrollListener = new AbsListView.OnScrollListener() {
			int firstVisibleItem, visibleItemCount, totalItemCount;
			/**
			 * 是否偏移
			 */
			boolean isEnd = false;

			boolean isLastItem = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A drag start sets isEnd, but any onScroll callback before the scroll goes idle
				// clears it again. The selector therefore appears only when a drag ends without
				// the list moving, such as pulling against the end of an already scrolled list.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					isEnd = true;

				}

				else if (scrollState == SCROLL_STATE_IDLE) {

					System.out.println(firstVisibleItem + "  " + visibleItemCount + "  " + totalItemCount);

					if (isEnd && isLastItem) {
						pageSelector.setVisibility(View.VISIBLE);
					} else {
						pageSelector.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				isEnd = false;
				// isLastItem is true only when the list does not fit on screen and the last item
				// is showing. Example: 20 items, first visible 14, 6 visible gives 14 + 6 = 20, so
				// true. With 5 items all visible it is false, so short lists never show the
				// selector.
				if (totalItemCount != visibleItemCount) {
					if (totalItemCount == (firstVisibleItem + visibleItemCount)) {
						isLastItem = true;
					} else {
						isLastItem = false;
					}
				} else {
					isLastItem = false;
				}
				this.firstVisibleItem = firstVisibleItem;
				this.visibleItemCount = visibleItemCount;
				this.totalItemCount = totalItemCount;
			}

		};

		gridview_goods.setOnScrollListener(selectorPaperScrollListener);
		listview_goods.setOnScrollListener(selectorPaperScrollListener);

	}

	/**
	 * 加载指定市场里的楼层及商店列表
	 * 
	 * @param bid
	 *            市场ID
	 */
	public void loadMarketStoreData(final int bid) {
		// All network and parsing work runs on this thread. View changes are posted to mHandler,
		// starting with showing the loading overlay.
		new Thread() {
			public void run() {
				super.run();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						relativelayout_loading.setVisibility(View.VISIBLE);
					}
				});
				try {
					// The market id is sent as a form field. A null response is turned into an
					// exception so that it takes the same path as any other failure.
					String res = HttpHelper.Post("http://m.market.example/market/data", "bid=" + bid);
					// With no response, the throw below reaches the catch block, which shows the
					// toast and hides the loading view.
					if (res == null) {
						throw new Exception("楼层，商店数据加载失败");
					}

					JSONObject jsonRoot = new JSONObject(res);
					// Expects a "floor" array of {name, id} objects and a "data" object keyed by
					// floor id, each key holding that floor's shop array. A missing key makes
					// getString or getJSONArray throw, which aborts the whole load.
					JSONArray jsonFloors = jsonRoot.getJSONArray("floor");
					String[] floorNames = new String[jsonFloors.length()],
							floorIds = new String[jsonFloors.length()];
					for (int i = 0; i < floorNames.length; i++) {
						JSONObject jo = jsonFloors.getJSONObject(i);
						floorNames[i] = jo.getString("name");
						floorIds[i] = jo.getString("id");
					}
					JSONObject jsonData = jsonRoot.getJSONObject("data");
					ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
					for (int i = 0; i < floorIds.length; i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("floor", floorNames[i]);
						ArrayList<HashMap<String, String>> itemData = new ArrayList<HashMap<String, String>>();
						// An empty string for a floor means it has no shops. The floor is still
						// added, with an empty item list, so floor rows stay aligned with
						// floorNames.
						if (jsonData.getString(floorIds[i]).length() == 0) {
						} else {
							System.out.println(jsonData.isNull(floorIds[i]));
							JSONArray ja = jsonData.getJSONArray(floorIds[i]);
							System.out.println(floorNames[i] + "=====================================");
							itemData.clear();
							for (int j = 0; j < ja.length(); j++) {
								JSONObject jo = ja.getJSONObject(j);
								HashMap<String, String> itemMap = new HashMap<String, String>();
								itemMap.put("name", jo.getString("name"));
								itemMap.put("return", jo.getString("return"));
								itemMap.put("pack", jo.getString("pack"));
								itemMap.put("location", jo.getString("location"));
								// The shop id is stored under "extra", the same key the selection
								// and goods Bundles use for ids.
								itemMap.put("extra", jo.getString("id"));
								itemData.add(itemMap);
							}
						}
						map.put("data", itemData);
						list.add(map);
					}

					// Built on the worker thread but only attached to a view inside the handler.
					mMarketListViewAdapter = new LvMarketAdapter(getActivity(), list);

					// Two messages are queued in this order on the same handler, so the floor grid
					// is rebuilt before the shop list is bound and the loading view hidden.
					Message msg = mHandler.obtainMessage();
					msg.arg1 = AppInfo.DISPLAY_SELECT_FLOOR;
					msg.sendToTarget();

					msg = mHandler.obtainMessage();
					msg.arg1 = AppInfo.DISPLAY_MARKET_LIST;
					msg.sendToTarget();

				} catch (Exception e) {
					// Reached on a null response, an HTTP error or any JSON error. In every one of
					// these cases the loading overlay is hidden and the previous adapter stays in
					// place.
					showInfoToast("楼层，商店数据加载失败");
					e.printStackTrace();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							relativelayout_loading.setVisibility(View.GONE);
						}
					});
				}
			};
		}.start();
	}

	/**
	 * 加载商品数据
	 */
	public void loadGoodsData() {
		new Thread() {
			@Override
			public void run() {

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						relativelayout_loading.setVisibility(View.VISIBLE);
					}
				});

				// Set only when the data came from the network, so a cached response is never
				// written back to the cache.
				boolean isupdate = false;
				PipoHttp pipoHttp = new PipoHttp();
				String data = null;
				// Only the first page (or an unset page) with no market, category, flag or price
				// filter is read from and written to the cache, and the key is the sort tab alone.
				// Later pages and filtered lists always go to the network.
				String page = mGoodRequestParam.getPage();
				boolean cacheable = (page == null || page.equals("1"))
						&& TextUtils.isEmpty(mGoodRequestParam.getBid()) && TextUtils.isEmpty(mGoodRequestParam.getCid())
						&& TextUtils.isEmpty(mGoodRequestParam.getMinPrice()) && TextUtils.isEmpty(mGoodRequestParam.getMaxPrice())
						&& mGoodRequestParam.getShipai() == null && mGoodRequestParam.getRefund() == null
						&& mGoodRequestParam.getFree() == null;

				try {
					if (cacheable) {
						data = CacheHelper.Get(_tab);
					}

					// Requests that are not cacheable always reach this branch, because data is
					// still null. A blank cached value is also treated as a miss.
					if (data == null || data.trim().length() == 0) {
						isupdate = true;
						data = pipoHttp.Connection(mGoodRequestParam);
					}

				} catch (Exception e) {
					// Execution still continues to the error check below, with data holding
					// whatever it had, which may be null.
					showInfoToast("加载出错，请稍后再试");
					e.printStackTrace();
				} finally {
					// The loading view is hidden in both success and failure; the success Runnable
					// below hides it again.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							relativelayout_loading.setVisibility(View.GONE);
						}
					});
				}

				String error = Utils.checkErrorState(data);
				if (error != null) {
					showInfoToast(error);
				} else {
					System.out.println(data);
					try {
						JSONObject jsonRoot = new JSONObject(data);
						// "allpage" is the total page count. The selector reads the current page
						// from the shared request when the Runnable runs, not when this response
						// was parsed.
						final String allpage = jsonRoot.getString("allpage");
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								pageSelector.setTotalPagers(mGoodRequestParam.getPage(), allpage);
							}
						});

						JSONArray jsonArray = jsonRoot.getJSONArray("data");
						JSONObject jo;
						Bundle item;
						// A new list is filled here; the UI thread puts it into the shared item
						// list and then creates new grid and list adapters, so both display modes
						// show the same items.
						final ArrayList<Bundle> list = new ArrayList<Bundle>();
						for (int i = 0; i < jsonArray.length(); i++) {
							jo = jsonArray.getJSONObject(i);
							item = new Bundle();
							item.putString("title", jo.getString("title"));
							item.putString("image", jo.getString("picture"));
							item.putString("id", jo.getString("id"));
							// The goods id is stored twice: under "id" and under "extra", the key
							// the item click reads through the adapter.
							item.putString("extra", jo.getString("id"));
							item.putString("merchant", jo.getString("shop_name"));
							item.putString("price", jo.getString("price"));
							item.putString("is_tui", jo.getString("is_tui"));
							item.putString("has_weitu", jo.getString("has_weitu"));
							list.add(item);
						}

						// The shared list is swapped and fresh adapters are created on the UI
						// thread. Both display modes are rebuilt so switching modes needs no
						// reload.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								relativelayout_loading.setVisibility(View.GONE);
								mGoodsItemList.clear();
								mGoodsItemList.addAll(list);
								GvGoodsItemAdapter gridAdapter = new GvGoodsItemAdapter(getActivity(), mGoodsItemList);
								gridview_goods.setAdapter(gridAdapter);

								LvGoodsItemAdapter listAdapter = new LvGoodsItemAdapter(getActivity(), mGoodsItemList);
								listview_goods.setAdapter(listAdapter);
							}
						});
						// Cached under the tab that was current when this load ran, so the
						// unfiltered page 1 of that sort order can be served from the cache next time.
						if (cacheable && isupdate && data != null) {
							CacheHelper.Add(_tab, data);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * Index of the child shown in viewflipper_shop_goods, from 0 to 2 as set by the tab buttons.
	 * It starts at 0, so the flipper must start on its first child.
	 */
	int mGoodsCurrentPaper = 0;

	/**
	 * 商品页面页面转换转换
	 * 
	 * @param toPaper
	 */
	private void changeGoodsCurrentPaper(int toPaper) {
		if (mGoodsCurrentPaper != toPaper) {
			// Moves by the signed distance. Example: going from 2 to 0 gives steps = -2, so
			// showPrevious runs twice; going from 0 to 2 runs showNext twice.
			int steps = toPaper - mGoodsCurrentPaper;
			if (steps < 0) {
				for (int i = 0; i < -steps; i++)
					viewflipper_shop_goods.showPrevious();
			} else {
				for (int i = 0; i < steps; i++)
					viewflipper_shop_goods.showNext();
			}
			mGoodsCurrentPaper = toPaper;
		}
	}

	/**
	 * Makes the three sort buttons behave like a radio group: all are cleared, then only the given
	 * one is selected.
	 */
	private void changeGoodsOrderButtonState(Button bt) {

		button_goods_order_news.setSelected(false);
		button_goods_order_price.setSelected(false);
		button_goods_order_popularity.setSelected(false);

		bt.setSelected(true);
	}

	/**
	 * Loads only when the list is empty. If parsing fails partway, the entries added so far
	 * remain, and because the list is then non-empty, later calls will not retry.
	 */
	public void loadGoodsCategoryData() {
		if (mGoodsCategoryList.size() == 0) {
			try {
				String jsonString = AppData.GetGoodDategory();
				JSONArray ja = new JSONArray(jsonString);
				for (int i = 0; i < ja.length(); i++) {
					Bundle category = new Bundle();
					JSONObject jo = ja.getJSONObject(i);
					category.putString("data", jo.getString("name"));
					category.putString("extra", jo.getString("cid"));
					mGoodsCategoryList.add(category);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Always rebinds the market selection grid, whether the list was just parsed or already
	 * filled. The call touches views, so it must come from the UI thread.
	 */
	public void loadMarketData() {
		if (mMarketDataList.size() == 0) {
			try {
				String jsonString = AppData.GetMarket();
				JSONArray ja = new JSONArray(jsonString);
				mMarketDataList.clear();
				for (int i = 0; i < ja.length(); i++) {
					Bundle market = new Bundle();
					JSONObject jo = ja.getJSONObject(i);
					market.putString("data", jo.getString("name"));
					market.putString("extra", jo.getString("id"));
					mMarketDataList.add(market);
				}

				TextViewDataAdapter marketAdapter = new TextViewDataAdapter(getActivity(),
						R.layout.gridview_market_floor_select_item, android.R.id.text1, mMarketDataList);
				gridview_select_market.setAdapter(marketAdapter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			TextViewDataAdapter marketAdapter = new TextViewDataAdapter(getActivity(),
					R.layout.gridview_market_floor_select_item, android.R.id.text1, mMarketDataList);
			gridview_select_market.setAdapter(marketAdapter);
		}
	}

	/**
	 * 切换页面
	 */
	public void changeViewflipper() {
		// Advances the outer flipper by one child; showNext wraps back to the first child after
		// the last.
		viewflipper_shop.showNext();
	}
}
