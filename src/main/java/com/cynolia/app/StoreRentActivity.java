/*
 * Shows a paged list of shop rental listings fetched from a server, with filters by type, market
 * and keyword, and a detail panel for one listing. initData builds the type filter rows, loads
 * markets, starts the list load and, when the intent carries an id, a detail load. Worker threads
 * fetch JSON, turn rows into Bundles and hand them to mHandler, which replaces mStoreRentDataList
 * and sets a new adapter. Listeners record choices in mRentFilterSelection and call loadRentData
 * again, as does the page selector with a page number. The back button and back key close the
 * detail panel before leaving.
 */
package com.cynolia.app;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolia.app.adapter.CheckedTextViewDataAdapter;
import com.cynolia.app.adapter.StoreRentItemAdapter;
import com.cynolia.app.model.RentFilterSelectionModel;
import com.cynolia.app.util.AppData;
import com.cynolia.app.util.CacheHelper;
import com.cynolia.app.util.HttpHelper;
import com.cynolia.app.view.PageSelector;
import com.cynolia.app.view.PageSelectorCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Supplies PipoActivity's hooks for layout, views, handler, listeners and data. loadRentData and
 * loadRentInfo post to mHandler and touch views as their first step, so initView and initHandler
 * must have run before initData starts them.
 */
public class StoreRentActivity extends PipoActivity {

	@Override
	public void initData() {
		// 租房分类数据初始化
		String[] rentTypes = { "全部类型", "出租", "转让", "求租", "求购" };
		// Each label's filter value sits at the same index here. The loop stores the label under
		// "data" and the value under "extra", the same keys the market rows use, so one adapter
		// type serves both filter lists.
		String[] rentTypeValues = {"all", "1", "2", "3", "4"};
		mFilterTypeList.clear();
		for (int i = 0; i < rentTypes.length; i++) {
			Bundle temp = new Bundle();
			temp.putString("data", rentTypes[i]);
			temp.putString("extra", rentTypeValues[i]);
			mFilterTypeList.add(temp);			
		}
		
		// 市场数据初始化
		loadMarketData();
		
		// 加载租房数据
		loadRentData();
		
		// 加载指定租房数据详情
		String rentId = getIntent().getStringExtra("id");
		// The detail load runs alongside the list load. If the list result arrives later, its
		// handler clears mStoreRentDataList and drops the appended detail row, while the detail
		// panel stays shown.
		if (rentId != null) {
			loadRentInfo(rentId);
		}
	}

	@Override
	public int onInitLayoutResource() {
		return R.layout.activity_store_rent;
	}

	@Override
	public void initView() {
		// 设置ActionBar 
		actionBar = getActionBar();
		// Only the custom view is shown. The filter toggle is therefore looked up in that custom
		// view, not in the content layout.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_store_rent);
		
		listview_rent = (ListView) findViewById(R.id.listview_rent);
		listview_type = (ListView) findViewById(R.id.listview_type);
		listview_market = (ListView) findViewById(R.id.listview_market);
		relativelayout_filter = (RelativeLayout) findViewById(R.id.relativelayout_filter);
		button_confirm = (Button) findViewById(R.id.button_confirm);
		textview_actionbar_filter = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textview_actionbar_filter);
		button_rent_dark = (Button) findViewById(R.id.button_rent_dark);
		button_actionbar_back = (Button) findViewById(R.id.button_actionbar_back);
		edittext_search = (EditText) findViewById(R.id.edittext_search);
		textview_search = (TextView) findViewById(R.id.textview_search);
		relativelayout_loading = (RelativeLayout) findViewById(R.id.relativeLayout_loading);
		textview_rent_title = (TextView) findViewById(R.id.textview_rent_title);
		textview_rent_type = (TextView) findViewById(R.id.textview_rent_type);
		textview_rent_new = (TextView) findViewById(R.id.textview_rent_new);
		textview_rent_date = (TextView) findViewById(R.id.textview_rent_date);
		textview_contract = (TextView) findViewById(R.id.textview_contract);
		textview_phone = (TextView) findViewById(R.id.textview_phone);
		textview_rent_info = (TextView) findViewById(R.id.textview_rent_info);
		linearlayout_info = (LinearLayout) findViewById(R.id.linearlayout_info);
		button_call = (Button)findViewById(R.id.button_call);
		pageSelector = (PageSelector)findViewById(R.id.pageSelector);
			
	}

	@Override
	public void initHandler() {
		// Messages are routed by arg1 rather than what. obj carries the ArrayList<Bundle> built by
		// loadRentData.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				// 租房数据加载消息
				case AppInfo.DISPLAY_STORE_RENT:
					// A new adapter is built on every load over the shared mStoreRentDataList,
					// into which the worker thread's rows are put here.
					relativelayout_loading.setVisibility(View.GONE);
					mStoreRentDataList.clear();
					mStoreRentDataList.addAll((ArrayList<Bundle>) msg.obj);
					StoreRentItemAdapter storeRentItemAdapter = new StoreRentItemAdapter(
							StoreRentActivity.this, mStoreRentDataList);
					listview_rent.setAdapter(storeRentItemAdapter);
					break;

				default:
					break;
				}
			}
		}; 
	}

	@Override
	public void initActionListener() {
		// Shows the page selector only when the user drags at the very end of a list longer than
		// the screen, and hides it on any other stop.
		listview_rent .setOnScrollListener(new AbsListView.OnScrollListener() {
			
			boolean isEnd = false;
			boolean isLastItem = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// isEnd is set when a drag starts and cleared by every onScroll. It is still true
				// at idle only if no scroll callback came after the drag began.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					isEnd = true;
				}
				else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Both flags must hold: the drag moved nothing further, and the last scroll
					// callback saw the final row on screen.
					if (isEnd && isLastItem) {
						pageSelector.setVisibility(View.VISIBLE);
					}
					else {
						pageSelector.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				isEnd = false;
				// Example: 20 rows, first visible 12, 8 visible gives 12 + 8 = 20, so the last row
				// is on screen. With 5 rows all visible, total equals visible and the flag stays
				// false.
				if ((totalItemCount != visibleItemCount) 
						&& (totalItemCount == firstVisibleItem + visibleItemCount)) {
					isLastItem = true;
				}
				else {
					isLastItem = false;
				}
			}
		});
		
		// 筛选选项值设置
		AdapterView.OnItemClickListener listActionListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// One listener serves three lists, told apart by view id. The two filter lists
				// only record a choice; nothing loads until the confirm button is pressed.
				switch (parent.getId()) {
				case R.id.listview_type:
					mRentFilterSelection.setType(listview_type.getItemAtPosition(
							position).toString());
					break;
				case R.id.listview_market:
					mRentFilterSelection.setBid(listview_market
							.getItemAtPosition(position).toString());
					break;
				case R.id.listview_rent:
					// position indexes mStoreRentDataList directly. This holds because the shown
					// adapter is built over that same list.
					displayInfo (mStoreRentDataList.get(position));
					break;
				}
			}
		};
		listview_rent.setOnItemClickListener(listActionListener);
		listview_type.setOnItemClickListener(listActionListener);
		listview_market.setOnItemClickListener(listActionListener);

		View.OnClickListener actionBarActionListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				//筛选按钮设置
				case R.id.textview_actionbar_filter:
					// 隐藏
					if (relativelayout_filter.getVisibility() == View.GONE) {
						relativelayout_filter.setVisibility(View.VISIBLE);
						button_rent_dark.setVisibility(View.VISIBLE);
						displayFilterData();
					} 
					// 显示
					else {
						relativelayout_filter.setVisibility(View.GONE);
						button_rent_dark.setVisibility(View.GONE);
					}
					break;
				case R.id.button_actionbar_back:
					// Mirrors onKeyDown: the first press closes an open detail panel, and only a
					// press with the panel hidden finishes the activity.
					if (linearlayout_info.getVisibility() == View.VISIBLE) {
						linearlayout_info.setVisibility(View.GONE);
					}
					else {
						finish();
					}
					break;
				}
			}
		};
		textview_actionbar_filter.setOnClickListener(actionBarActionListener);
		button_actionbar_back.setOnClickListener(actionBarActionListener);

		
		View.OnClickListener buttonActionListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Closes the panel without loading. Choices already made stay in
				// mRentFilterSelection and apply at the next load of any kind.
				case R.id.button_rent_dark:
					button_rent_dark.setVisibility(View.GONE);
					relativelayout_filter.setVisibility(View.GONE);
					break;
				// 确定
				case R.id.button_confirm:
					button_rent_dark.setVisibility(View.GONE);
					relativelayout_filter.setVisibility(View.GONE);
					loadRentData();
					break;
				case R.id.textview_search:
					mRentFilterSelection.setKeyword(edittext_search.getText().toString());
					loadRentData();
					break;
				case R.id.button_call:
					Intent call = new Intent(Intent.ACTION_DIAL);
					// ACTION_DIAL opens the dialer with the number filled in; the user still
					// places the call.
					call.setData(Uri.parse("tel:" + textview_phone.getText()));
					startActivity(call);
					break;
				}
			}
		};
		button_rent_dark.setOnClickListener(buttonActionListener);
		button_confirm.setOnClickListener(buttonActionListener);
		textview_search.setOnClickListener(buttonActionListener);
		button_call.setOnClickListener(buttonActionListener);
		
		// 回车事件监听
		edittext_search.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter triggers, so one press loads once rather than again
				// on key-up. Returning false lets the EditText still handle the key.
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					mRentFilterSelection.setKeyword(edittext_search.getText().toString());
					loadRentData();
				}
					
				return false;
			}
		});
		
		pageSelector.setPageSelectorCallBack(new PageSelectorCallBack() {

			@Override
			public void onPageChanged(int page) {
				// The page is stored as a string because the filter model holds strings. Type,
				// market and keyword stay as they were.
				mRentFilterSelection.setPage("" + page);
				loadRentData();
			}
		});
	}


	private void displayFilterData() {
		// 加载类型和市场数据到筛选选项
		if (listview_type.getAdapter() == null) {
			CheckedTextViewDataAdapter typeAdapter = new CheckedTextViewDataAdapter(
					StoreRentActivity.this,
					R.layout.listview_rent_type_or_market_filter_item,
					android.R.id.text1, mFilterTypeList);
			listview_type.setAdapter(typeAdapter);
		}

		if (listview_market.getAdapter() == null) {
			CheckedTextViewDataAdapter maketAdapter = new CheckedTextViewDataAdapter(
					StoreRentActivity.this,
					R.layout.listview_rent_type_or_market_filter_item,
					android.R.id.text1, mMarketDataList);
			listview_market.setAdapter(maketAdapter);
		}
	}

	private void loadRentData() {
		// 开启线程加载租房数据
		new Thread() {
			public void run() {
				super.run();
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						relativelayout_loading.setVisibility(View.VISIBLE);
					}});
				try {
					// These locals default to "" so the cache test can compare them without null
					// checks. Only non-null filter fields become request parameters.
					String typeid = "";
					String page = "";
					String keyword="";
					HashMap<String, String> args = new HashMap<String, String>();
					if (mRentFilterSelection.getBid() != null) {
						args.put("bid", mRentFilterSelection.getBid());
					}
					if (mRentFilterSelection.getType() != null) {
						typeid = mRentFilterSelection.getType();
						args.put("type", mRentFilterSelection.getType());
					}
					if (mRentFilterSelection.getPage() != null) {
						page = mRentFilterSelection.getPage();
						args.put("page", mRentFilterSelection.getPage());
					}
					if (mRentFilterSelection.getKeyword() != null) {
						keyword = mRentFilterSelection.getKeyword();
						args.put("keyword", mRentFilterSelection.getKeyword());
					}
					
					String res = null;
					boolean isupdate = false;
					// The cache is read and written only for the default query: all types, page
					// "1", no keyword, no market. A null filter field leaves its local at "", so a
					// null page or type always goes to the network.
					boolean cacheable = typeid.equals("all") && page.equals("1")
							&& keyword.equals("") && TextUtils.isEmpty(mRentFilterSelection.getBid());
					if (cacheable) {
						res = CacheHelper.Get("STORE_RENT");			
					}
					// A missing or empty cache entry falls through to the network. isupdate marks
					// that res came from there, so only fresh responses are written back.
					if (res == null || res.equals("")) {
						isupdate = true;
						res = HttpHelper.Post("http://m.shopmarket.example/rent/index",
							args);	
					}

					if (res != null) {
						JSONObject jsonRoot = new JSONObject(res);

						JSONArray ja = jsonRoot.getJSONArray("data");
						final ArrayList<Bundle> list = new ArrayList<Bundle>();
						// allpage is read before the rows; a response without it throws into the
						// catch below.
						final String allpage = jsonRoot.getString("allpage");
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								pageSelector.setTotalPagers(mRentFilterSelection.getPage(), allpage);
							} } );
						// Each row needs all nine keys, since getString throws on a missing key.
						// "extra" holds a copy of the id.
						for (int i = 0; i < ja.length(); i++) {
							Bundle tempData = new Bundle();
							JSONObject jo = ja.getJSONObject(i);
							tempData.putString("date", jo.getString("date_add"));
							tempData.putString("id", jo.getString("id"));
							tempData.putString("extra", jo.getString("id"));
							tempData.putString("title", jo.getString("title"));
							tempData.putString("phone", jo.getString("phone"));
							tempData.putString("type", jo.getString("type"));
							tempData.putString("user", jo.getString("user_name"));
							tempData.putString("new", jo.getString("is_new"));
							tempData.putString("content", jo.getString("content"));
							list.add(tempData);
						}
						// 发送租房数据加载完成消息
						Message msg = mHandler.obtainMessage();
						msg.arg1 = AppInfo.DISPLAY_STORE_RENT;
						msg.obj = list;
						msg.sendToTarget();					
						
						// The cache is written only after the rows parsed and the message was
						// sent, so a response that failed to parse is never stored.
						if (cacheable && isupdate) {
							 CacheHelper.Add("STORE_RENT", res);
						}
					}
					else {
						// 隐藏加载界面
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								relativelayout_loading.setVisibility(View.GONE);
							}
						});
					}
				} catch (Exception e) {
					// Any exception, including a JSON key missing from a row, reports a load
					// failure and hides the loading overlay.
					StoreRentActivity.this.showInfoToast("店铺出租数据加载失败");
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							relativelayout_loading.setVisibility(View.GONE);
						}
					});
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void loadMarketData() {
		// 加载市场数据
		if (mMarketDataList.size() == 0) {
			try {
				String jsonString = AppData.GetMarket();
				JSONArray ja = new JSONArray(jsonString);
				mMarketDataList.clear();
				for (int i = 0; i < ja.length(); i++) {
					Bundle tempData = new Bundle();
					JSONObject jo = ja.getJSONObject(i);
					tempData.putString("data", jo.getString("name"));
					tempData.putString("extra", jo.getString("id"));
					mMarketDataList.add(tempData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
 
	/**
	 * Fills the detail panel from a row Bundle built by loadRentData or loadRentInfo, then shows
	 * it over the list.
	 */
	private void displayInfo(Bundle data) {
		textview_rent_title.setText(data.getString("title"));
		String type = data.getString("type");
		if (type == null) {
			type = "";
		}
		// A type outside "1" to "4", or a missing one, leaves the text and background from the
		// previously shown listing. For example, type "5" after type "2" still shows the type-2
		// label.
		if (type.equals("1")) {
			textview_rent_type.setText("出租");
			textview_rent_type
					.setBackgroundResource(R.drawable.shape_bg_rent1);
		} else if (type.equals("2")) {
			textview_rent_type.setText("转让");
			textview_rent_type
					.setBackgroundResource(R.drawable.shape_bg_rent2);
		} else if (type.equals("3")) {
			textview_rent_type.setText("求租");
			textview_rent_type
					.setBackgroundResource(R.drawable.shape_bg_rent3);
		} else if (type.equals("4")) {
			textview_rent_type.setText("求购");
			textview_rent_type
					.setBackgroundResource(R.drawable.shape_bg_rent4);
		}
		String newest = data.getString("new");
		// Only the exact value "0" hides the new badge. A missing value or "1" shows it.
		if (newest != null && newest.equals("0")) {
			textview_rent_new.setVisibility(View.GONE);
		} else {
			textview_rent_new.setVisibility(View.VISIBLE);
		}
		textview_rent_date.setText(data.getString("date"));
		textview_contract.setText(data.getString("user"));
		textview_phone.setText(data.getString("phone"));
		textview_rent_info.setText(data.getString("content"));
		
		linearlayout_info.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean res = false;
		// Closing the detail panel consumes the key by returning true, so the activity stays open.
		// Otherwise the key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (linearlayout_info.getVisibility() == View.VISIBLE) {
				linearlayout_info.setVisibility(View.GONE);
				res = true;
			}
			else {
				res = super.onKeyDown(keyCode, event);
			}
		}
		else {
			res = super.onKeyDown(keyCode, event);
		}
		
		return res;
	}
	
	
	/**
	 * Fetches one listing by id and maps it with the same keys as the list rows. The body is sent
	 * as a prebuilt "id=" string rather than a map.
	 */
	public void loadRentInfo(final String id) {
		// 开启线程加载租房数据详情
		new Thread() {
			public void run() {
				super.run();
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						relativelayout_loading.setVisibility(View.VISIBLE);
					}});
				try {
					String res = HttpHelper.Post("http://m.shopmarket.example/rent/info",
							"id=" + id);	

					// A null response only hides the loading overlay, with no toast, unlike the
					// exception path.
					if (res != null) {
						final Bundle tempData = new Bundle();
						JSONObject jo = new JSONObject(res);
						tempData.putString("date", jo.getString("date_add"));
						tempData.putString("id", jo.getString("id"));
						tempData.putString("extra", jo.getString("id"));
						tempData.putString("title", jo.getString("title"));
						tempData.putString("phone", jo.getString("phone"));
						tempData.putString("type", jo.getString("type"));
						tempData.putString("user", jo.getString("user_name"));
						tempData.putString("new", jo.getString("is_new"));
						tempData.putString("content", jo.getString("content"));
						// The fetched detail is appended to the shared rent list on the UI thread,
						// and a list already shown is told of it, as well as displayed.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								relativelayout_loading.setVisibility(View.GONE);
								mStoreRentDataList.add(tempData);
								if (listview_rent.getAdapter() != null) {
									((StoreRentItemAdapter) listview_rent.getAdapter()).notifyDataSetChanged();
								}
								displayInfo(tempData);
							}
						});
					}
					else {
						// 隐藏加载界面
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								relativelayout_loading.setVisibility(View.GONE);
							}
						});
					}
				} catch (Exception e) {
					StoreRentActivity.this.showInfoToast("店铺出租数据加载失败");
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							relativelayout_loading.setVisibility(View.GONE);
						}
					});
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * The filter state is written by the UI listeners and read by the worker thread in
	 * loadRentData when building each request.
	 */
	RentFilterSelectionModel mRentFilterSelection = new RentFilterSelectionModel();
	ArrayList<Bundle> mMarketDataList = new ArrayList<Bundle>();
	/**
	 * Rows behind listview_rent. They are changed only inside mHandler callbacks, on the handler's
	 * thread.
	 */
	ArrayList<Bundle> mStoreRentDataList = new ArrayList<Bundle>();
	/**
	 * Type filter rows, rebuilt from scratch (cleared first) on each initData call.
	 */
	ArrayList<Bundle> mFilterTypeList = new ArrayList<Bundle>();
	
	ListView listview_rent;
	ListView listview_type;
	ListView listview_market;
	RelativeLayout relativelayout_filter;
	Button button_confirm;
	TextView textview_actionbar_filter;
	Button button_rent_dark;
	Button button_actionbar_back;
	EditText edittext_search;
	TextView textview_search;
	RelativeLayout relativelayout_loading;

	LinearLayout linearlayout_info;
	TextView textview_rent_title;
	TextView textview_rent_type;
	TextView textview_rent_new;
	TextView textview_rent_date;

	PageSelector pageSelector;
	TextView textview_contract;
	TextView textview_phone;
	TextView textview_rent_info;
	ActionBar actionBar;
	Button button_call;
	String TAG = "StoreRentActivity";

}
