/*
 * Shows one store's page: a header with the store's picture, name, contact fields, service badges
 * and goods counts, and below it a paged grid of that store's goods that can be filtered by tab or
 * by category. initData starts two background threads: loadInfoData fetches the header and,
 * through Gson, the Store object that holds the category tree, and loadGoodsData fetches one page
 * of goods. Both threads send their results back through mHandler so that views change only on the
 * UI thread. The tab clicks, the page selector and the category window each set the shared filter
 * state (_kid, _tid, _cid, _currentTabId and the page in filterSelection) and then call
 * loadGoodsData again, which reads that state from its own thread.
 */
package com.cynolia.app;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.adapter.GvStoreGoodsAdapter;
import com.cynolia.app.domain.Store;
import com.cynolia.app.manager.ImageDownload;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.model.GoodsStoreFilterSelectionModel;
import com.cynolia.app.util.Helper;
import com.cynolia.app.util.HttpHelper;
import com.cynolia.app.view.CategoryWindow;
import com.cynolia.app.view.NewGridView;
import com.cynolia.app.view.PageSelector;
import com.cynolia.app.view.PageSelectorCallBack;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreActivity extends PipoActivity {

	ActionBar actionbar;
	Button button_actionbar_back;
	
	ImageView imageview_store;
	TextView textview_store_name;
	
	ImageView imageview_store_agent_send;
	ImageView imageview_store_refund;
	ImageView imageview_store_really_photo;
	ImageView imageview_store_appeal;
	ImageView imageview_store_data_package;
	
	TextView textview_store_address;
	TextView textview_store_wangwang;
	TextView textview_store_qq;
	TextView textview_store_phone;
	TextView textview_store_wechat;
	
	NewGridView gridview_goods;
	
	ImageDownload imageDownload = new ImageDownload();
	
	RelativeLayout relativilayout_loading;
	
	PageSelector pageSelector;
	
	NestedScrollView scrollview_content;
	
	LinearLayout tab_all;
	LinearLayout tab_new;
	LinearLayout tab_cates;
	LinearLayout tab_sale_off;
	
	/**
	 * Stays null until the Gson parse in loadInfoData succeeds; the Categories tab reads its cat
	 * list.
	 */
	Store _store;
	
	/**
	 * Set from the "id" intent extra and sent as the "id" argument of every goods request.
	 */
	String _storeId;
	
	TextView textview_new_count;
	TextView textview_total_count;
	
	NestedScrollView.OnScrollChangeListener onScrollChangeListener = new NestedScrollView.OnScrollChangeListener(){

		@Override
		public void onScrollChange(NestedScrollView nestedscrollview, int scrollX,
				int scrollY, int oldScrollX, int oldScrollY) {
			// Show the page selector only while scrolling down
			if (scrollY > oldScrollY){
				pageSelector.setVisibility(View.VISIBLE);
			}else{
				pageSelector.setVisibility(View.GONE);
			}
		}
		
	};
	
	@Override
	public void initHandler() {
		// msg.arg1 selects the update: 21 fills the store header, 22 shows a list carried in the
		// bundle, and 24 puts the goods thread's list from the bundle into mGoodsItemList and shows
		// it.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				Bundle bundle = msg.getData();
				
				switch(msg.arg1){
				case AppInfo.DISPLAY_STORE_INFO:
					setStoreInfoData(bundle);					
					break;
				case AppInfo.DISPLAY_STORE_GOODS:
					// Scrolling back to the top after each result is reported to
					// onScrollChangeListener as an upward scroll, so the page selector is hidden
					// until the user scrolls down again.
					scrollview_content.scrollTo(0, 0);
					ArrayList<Bundle> lists = bundle.getParcelableArrayList("list");
					
					gridview_goods.setAdapter(new GvStoreGoodsAdapter(StoreActivity.this , lists));
					relativilayout_loading.setVisibility(View.GONE);
					break;
					
				case AppInfo.DISPLAY_STORE_GOODS_FILTER:
					scrollview_content.scrollTo(0, 0);
					// The field is replaced with the list from the message rather than added to,
					// so the grid shows only the latest page.
					mGoodsItemList = bundle.getParcelableArrayList("list");
					gridview_goods_filter.setAdapter(new GvStoreGoodsAdapter(StoreActivity.this,mGoodsItemList));
					relativilayout_loading.setVisibility(View.GONE);
					break;
				}
			}
			
		};
	}

	@Override
	public int onInitLayoutResource() {
		return R.layout.activity_store;
	}

	@Override
	public void initView() {
		actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.actionbar_store);
		
		// The back button belongs to the custom action bar view, so it is looked up there and not
		// in the activity layout.
		button_actionbar_back = (Button)actionbar.getCustomView().findViewById(R.id.button_actionbar_back);
		
		imageview_store = (ImageView)findViewById(R.id.imageview_store);
		textview_store_name = (TextView)findViewById(R.id.textview_store_name);
		
		imageview_store_agent_send = (ImageView)findViewById(R.id.imageview_store_agent_send);
		imageview_store_refund = (ImageView)findViewById(R.id.imageview_store_refund);
		imageview_store_really_photo = (ImageView)findViewById(R.id.imageview_store_really_photo);
		imageview_store_appeal = (ImageView)findViewById(R.id.imageview_store_appeal);
		imageview_store_data_package = (ImageView)findViewById(R.id.imageview_store_data_package);
		
		textview_store_address = (TextView)findViewById(R.id.textview_store_address);
		textview_store_wangwang = (TextView)findViewById(R.id.textview_store_wangwang);
		textview_store_qq = (TextView)findViewById(R.id.textview_store_qq);
		textview_store_phone = (TextView)findViewById(R.id.textview_store_phone);
		textview_store_wechat = (TextView)findViewById(R.id.textview_store_wechat);
		
		textview_new_count = (TextView)findViewById(R.id.textview_new_count);
		textview_total_count = (TextView)findViewById(R.id.textview_total_count);
		
		gridview_goods = (NewGridView)findViewById(R.id.gridview_goods);
		// The goods loads fill this grid, not gridview_goods, and only this grid opens a goods
		// page on click.
		gridview_goods_filter = (NewGridView)findViewById(R.id.gridview_goods_filter);
		relativilayout_loading = (RelativeLayout)findViewById(R.id.relativilayout_loading);
		
		pageSelector = (PageSelector)findViewById(R.id.pageSelector);
		
		tab_all = (LinearLayout)findViewById(R.id.tab_all);
		tab_new = (LinearLayout)findViewById(R.id.tab_new); 
		tab_cates = (LinearLayout)findViewById(R.id.tab_cates);
		tab_sale_off = (LinearLayout)findViewById(R.id.tab_sale_off);
		
		scrollview_content = (NestedScrollView)findViewById(R.id.scrollview_content);
		scrollview_content.setOnScrollChangeListener(onScrollChangeListener);
	}

	@Override
	public void initData() {
		String id = getIntent().getStringExtra("id");
		// With tab_all set and kid, tid and cid empty, the first request goes to the regular goods
		// URL with only the store id.
		_currentTabId = R.id.tab_all;
		_storeId = id;
		
		// filterSelection also carries the page number that loadGoodsData sends and that the page
		// selector displays.
		filterSelection.setId(id);
		
		// The two loads run on separate threads, so the header and the first goods page can arrive
		// in either order.
		loadInfoData(id);
		loadGoodsData();
	}
	
	@Override
	public void initActionListener() {
		pageSelector.setPageSelectorCallBack(new PageSelectorCallBack(){

			@Override
			public void onPageChanged(int page) {
				// Paging keeps _kid, _tid, _cid and the current tab, so the new page comes from
				// the same filter; the page is stored as a decimal string, for example 3 becomes
				// "3".
				filterSelection.setPage(page+"");
				loadGoodsData();
			}
			
		});
		
		View.OnClickListener actionbarListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.button_actionbar_back:
					finish();
					break;
				}
			}
		};
		
		button_actionbar_back.setOnClickListener(actionbarListener);
		
		AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				Intent intent = new Intent(StoreActivity.this, CommodityActivity.class);
				// The id passed on is the adapter's item at that position converted to a string.
				intent.putExtra("id", parent.getItemAtPosition(position).toString());
				startActivity(intent);
			}
			
		};
		
		gridview_goods_filter.setOnItemClickListener(itemClick);
		
		View.OnClickListener click = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.tab_cates){
					
					// Categories come from _store, which loadInfoData sets after the header, so
					// until that parse finishes this tab only shows a tip.
					if (_store == null||
						_store.cat == null||
						_store.cat.size() == 0){
						Helper.TipInfo("获取档品商品分类失败");
						return;
					}
					
					CategoryWindow win = new CategoryWindow(StoreActivity.this , _store,onWindowResult);
					win.showPopupWindow(v);
				}else if (v.getId() == _currentTabId||
					(v.getId() == R.id.tab_new &&
					(textview_new_count.getText()+"").equals("0"))){
					// Clicking the tab already shown does nothing, and so does clicking New when
					// its count text is exactly "0", so no request is made for an empty list.
					return;
				}else{
					// Switching to any other tab drops a category filter. All and Sale Off then
					// send no kid, tid or cid, while New sends kid "-1".
					_kid = "";
					_tid = "";
					_cid = "";
					
					if (v.getId() == R.id.tab_new)
						_kid = "-1";
					
					_currentTabId = v.getId();
					
					// A new tab always starts again from page 1, whatever page was open before.
					filterSelection.setPage("1");
					
					loadGoodsData();
				}
			}
			
		};
		
		tab_all.setOnClickListener(click);
		tab_new.setOnClickListener(click);
		
		tab_sale_off.setOnClickListener(click);
		tab_cates.setOnClickListener(click);
	}

	/**
	 * Chooses both the request URL and the item fields in loadGoodsData; the category window sets
	 * it to tab_cates.
	 */
	int _currentTabId;
	NewGridView gridview_goods_filter;
	
	ArrayList<Bundle> mGoodsItemList = new ArrayList<Bundle>();
	
	private void setStoreInfoData(Bundle bundle){

		// The picture is loaded by BitmapUtils from the URL in "image", while the text fields are
		// set directly.
		BitmapUtils bitmapUtils = Utils.getBitmapUtils(getApplicationContext(), Utils.BITMAPUTILS_SMALL);
		bitmapUtils.display(imageview_store, bundle.getString("image"));
		
		textview_store_name.setText(bundle.getString("name"));
		textview_store_address.setText(bundle.getString("address"));
		textview_store_wangwang.setText(bundle.getString("wangwang"));
		textview_store_qq.setText(bundle.getString("qq"));
		textview_store_phone.setText(bundle.getString("phone"));
		textview_store_wechat.setText(bundle.getString("wechat"));
		
		// Badges are only ever made visible here, never hidden, so any value other than "1" leaves
		// the layout's own visibility. JSONObject.getString throws on a missing key, so
		// loadInfoData sends this message only with every badge key present.
		if (bundle.getString("agent_send").equals("1"))
			imageview_store_agent_send.setVisibility(View.VISIBLE);
		
		if (bundle.getString("refund").equals("1"))
			imageview_store_refund.setVisibility(View.VISIBLE);
		
		if (bundle.getString("really_photo").equals("1"))
			imageview_store_really_photo.setVisibility(View.VISIBLE);
		
		if (bundle.getString("appeal").equals("1"))
			imageview_store_appeal.setVisibility(View.VISIBLE);
		
		if (bundle.getString("data_package").equals("1"))
			imageview_store_data_package.setVisibility(View.VISIBLE);
		
		// The tab click handler later compares this text to "0" to decide whether the New tab can
		// be opened.
		textview_new_count.setText(bundle.getString("new_count"));
		textview_total_count.setText(bundle.getString("total_count"));
	}
	
	private void loadInfoData(final String id){
		
		Thread thread = new Thread(){
			@Override
			public void run() {
				try{
					// The id is sent as a form body "id=<id>". Any failure here, such as a null
					// response or a missing key, goes to the catch, which only prints the trace,
					// so the header keeps its layout defaults.
					String res = HttpHelper.Post("http://m.shop.example/business/index", "id=" + id);
					if (res == null){
						throw new Exception("收藏数据加载失败");
					}
					
					Bundle data = new Bundle();
					JSONObject jRoot = new JSONObject(res);
					data.putString("image",jRoot.getString("pic"));
					data.putString("name",jRoot.getString("name"));
					data.putString("agent_send",jRoot.getString("daifa"));
					data.putString("refund",jRoot.getString("tuixian"));
					data.putString("really_photo",jRoot.getString("shipai"));
					data.putString("appeal",jRoot.getString("shensu"));
					data.putString("data_package",jRoot.getString("shujubao"));
					data.putString("address", jRoot.getString("address"));
					data.putString("wangwang", jRoot.getString("ww"));
					data.putString("qq", jRoot.getString("qq"));
					data.putString("phone", jRoot.getString("phone"));
					data.putString("wechat", jRoot.getString("weixin"));
					data.putString("new_count", jRoot.getString("new"));
					data.putString("total_count", jRoot.getString("all"));
					
					// The header message is sent before the Gson parse, so the header can appear
					// while _store is still null.
					Message msg = mHandler.obtainMessage();
					msg.arg1 = AppInfo.DISPLAY_STORE_INFO;
					msg.setData(data);
					msg.sendToTarget();
					
					// The same response is parsed a second time into Store to get the category
					// tree used by the Categories tab, before "data" can fail.
					_store = new Gson().fromJson(res, Store.class);
					
					JSONArray ja = jRoot.getJSONArray("data");
					
					ArrayList<Bundle> list = new ArrayList<Bundle>();
					
					for(int i = 0; i < ja.length(); i++) {
						Bundle item = new Bundle();
						JSONObject jo = ja.getJSONObject(i);
						item.putString("title",jo.getString("title"));
						item.putString("image",jo.getString("pic"));
						item.putString("price",jo.getString("price"));
						item.putString("extra",jo.getString("id"));
						item.putString("is_tui", jo.getString("is_tui"));
						item.putString("has_weitu", jo.getString("has_weitu"));
						list.add(item);
					}
					data.putParcelableArrayList("list", list);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			
		};
		thread.start();
	}
	
	/**
	 * Shared between the UI thread, which sets the page, and the goods thread, which reads it.
	 */
	GoodsStoreFilterSelectionModel filterSelection = new GoodsStoreFilterSelectionModel();
	
	/**
	 * An empty string means the argument is not sent. Each setter clears all three first, and a
	 * code can match only one prefix, so at most one of them is set at a time.
	 */
	String _kid = "";
	String _tid = "";
	String _cid = "";
	
	private void loadGoodsData(){
		Thread thread = new Thread(){
			@Override
			public void run() {
				super.run();				
				// This runs on a background thread, so the loading overlay is changed through the
				// handler on the UI thread.
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						relativilayout_loading.setVisibility(View.VISIBLE);;
					}
				});
				
				try{
					String res = null;
					HashMap<String,String> _args = new HashMap<String,String>(); 
					// For example, the New tab on page 1 sends {id=<store id>, kid=-1, page=1},
					// and a category code "@cid@=12" sends {id, cid=12, page=1}.
					_args.put("id", _storeId);
					
					if (!_kid.equals(""))
						_args.put("kid", _kid);
					
					if (!_tid.equals(""))
						_args.put("tid", _tid);
					
					if (!_cid.equals(""))
						_args.put("cid", _cid);
					
					if (filterSelection.getPage() != null)
						_args.put("page", filterSelection.getPage());
					
					String url = "http://m.shop.example/business/pro";
					// Sale Off uses its own endpoint, and its items are read with different field
					// names below.
					if (_currentTabId == R.id.tab_sale_off)
						url = "http://m.shop.example/business/downshelf.html";
					
					res = HttpHelper.Post(url,_args);
					
					// A response matching "data_error" shows a tip and ends the load without
					// reading any JSON; the catch hides the loading overlay.
					if (Helper.IsMatch(res, "data_error")){
						Helper.TipInfo("暂无数据");
						throw new Exception("暂无数据");
					}
					
					Log.i("Store",res);
					
					if (res == null){
						throw new Exception("商品数据加载失败");
					}
					
					Bundle data = new Bundle();
					JSONObject jRoot = new JSONObject(res);
	
					// allpage is read before the item array, so the page selector gets its total
					// even if reading the items then fails. The total is shown next to the page
					// number that was requested.
					final String allpage = jRoot.getString("allpage");
					
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							pageSelector.setTotalPagers(filterSelection.getPage(), allpage);
						}
					});
					
					JSONArray ja = jRoot.getJSONArray("data");
					
					// Each load fills a new list of its own, so the adapter built from the previous
					// message keeps its list, and message 24 puts this one into mGoodsItemList.
					final ArrayList<Bundle> list = new ArrayList<Bundle>();
					
					// The overlay is hidden as soon as the page count is known, before the items
					// are read; the catch hides it as well if reading fails.
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							relativilayout_loading.setVisibility(View.GONE);
						}
					});
					
					for(int i = 0; i < ja.length(); i++) {
						Bundle item = new Bundle();
						JSONObject jo = ja.getJSONObject(i);
						item.putString("title",jo.getString("title"));
						
						// Sale Off items carry their image under "picture" and get "0" for both
						// is_tui and has_weitu; the other tabs read all three from the item.
						if (_currentTabId == R.id.tab_sale_off){
							item.putString("image",jo.getString("picture"));
							item.putString("is_tui", "0");
							item.putString("has_weitu", "0");
						}else{
							item.putString("image",jo.getString("pic"));
							item.putString("is_tui", jo.getString("is_tui"));
							item.putString("has_weitu", jo.getString("has_weitu"));
						}
						
						item.putString("price",jo.getString("price"));
						item.putString("extra",jo.getString("id"));
						list.add(item);
					}
					data.putParcelableArrayList("list", list);
					
					Message msg = mHandler.obtainMessage();
					msg.arg1 = AppInfo.DISPLAY_STORE_GOODS_FILTER;
					msg.setData(data);
					msg.sendToTarget();
				}catch(Exception e){
					// On any failure the overlay is hidden and no message is sent, so the grid
					// keeps its previous list.
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							relativilayout_loading.setVisibility(View.GONE);
						}
					});
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}
	
	/**
	 * Receives the chosen category from CategoryWindow and reloads the first page with that
	 * filter. Null, empty or codes not starting with "@" are ignored and leave the current filter
	 * unchanged.
	 */
	CategoryWindow.OnWindowResult onWindowResult = new CategoryWindow.OnWindowResult(){
		@Override
		public void Result(String code) {
			Log.i("Result","code: " + code);
			// Codes look like "@kid@=...", "@tid@=..." or "@cid@=..."
			if (code == null || code.equals("") || !code.startsWith("@")){
				return;
			}
			
			_kid = "";
			_tid = "";
			_cid = "";
			
			// replaceAll treats the prefix as a regex with no special characters, so every
			// occurrence is removed; for example "@tid@=7" sets _tid to "7".
			if (code.startsWith("@kid@="))
				_kid = code.replaceAll("@kid@=", "");
			
			if (code.startsWith("@tid@="))
				_tid = code.replaceAll("@tid@=", "");
			
			if (code.startsWith("@cid@="))
				_cid = code.replaceAll("@cid@=", "");
			
			// Marking tab_cates as current sends the next loads to the regular goods URL and lets
			// a later click on All, New or Sale Off switch away from the category filter.
			_currentTabId = R.id.tab_cates;
			filterSelection.setPage("1");
			loadGoodsData();
		}
	};
}
