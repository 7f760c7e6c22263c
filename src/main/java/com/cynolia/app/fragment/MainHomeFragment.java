/*
 * Builds the home screen: a fixed eight-entry navigation grid, an auto-advancing image banner with
 * page dots, and exhibition and recommendation grids filled from the home JSON. initData shows the
 * navigation at once. Unless the last JSON update is under five minutes old, it then starts a
 * worker that fills CacheHelper with three JSON documents. That worker posts back through mHandler
 * to hide the loading overlay and run loadHomeData, which parses AppData.GetHome() and hands lists
 * of Bundles to the display methods. A banner timer thread advances pages through mHandler; it is
 * interrupted whenever the banner is rebuilt and in onDestroyView.
 */
package com.cynolia.app.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.AgentGroupActivity;
import com.cynolia.app.AppInfo;
import com.cynolia.app.AttentionActivity;
import com.cynolia.app.CollectActivity;
import com.cynolia.app.CommodityActivity;
import com.cynolia.app.OutRemindActivity;
import com.cynolia.app.ProductOfWininActivity;
import com.cynolia.app.R;
import com.cynolia.app.SmallImageLibraryActivity;
import com.cynolia.app.StoreActivity;
import com.cynolia.app.StoreRentActivity;
import com.cynolia.app.adapter.GvExhibitionItemAdapter;
import com.cynolia.app.adapter.GvGoodsItemAdapter;
import com.cynolia.app.adapter.GvRecommendItemAdapter;
import com.cynolia.app.adapter.LvGoodsItemAdapter;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.util.AppData;
import com.cynolia.app.util.CacheHelper;
import com.cynolia.app.util.Helper;
import com.cynolia.app.util.HttpHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//主界面Home首页Fragment	
public class MainHomeFragment extends PipoFragment {
	
	// 类名，调试用
	static String TAG = "MainHomeFragment";
	
	// 首部轮播图使用的viewpager
	ViewPager viewpager_banner;
	
	// 宫格布局
	GridView gridview_navigation;
	GridView gridview_exhibition;
	GridView gridview_recommend;
	
	ArrayList<HashMap<String, String>> recommendDataList = new ArrayList<HashMap<String, String>>();

	// 首页类别轮播示意点
	ViewGroup viewGroup_papepoints;
	/**
	 * This array is rebuilt by displayPagePoints and read by the page-scroll listener, which
	 * checks for null because scrolling may happen before any banner exists.
	 */
	ImageView[] imageview_bannerpoints;
	
	RelativeLayout relativelayout_loading;

	// 轮播线程：新的轮播或界面销毁时停止
	Thread mBannerThread;

	@Override
	public int onInitLayoutResource() {
		return R.layout.fragment_main_home;
	}

	@Override
	public void initHandler() {
		// This handler is used mainly as a poster of Runnables onto the thread that created it.
		// Its message switch takes no action for any arg1.
		mHandler = new Handler() {
			LvGoodsItemAdapter goodsItemListViewAdapter = null;
			GvGoodsItemAdapter goodsItemGridViewAdapter = null;
			@Override
			public void handleMessage(Message msg) {						
				msg.getData();
				int flag = msg.arg1;
				switch (flag) {
				case 0: // 首页广告
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void initView(View view) {
		viewpager_banner = (ViewPager)view.findViewById(R.id.viewpager_banner);
		gridview_navigation = (GridView)view.findViewById(R.id.gridview_navigation);
		gridview_exhibition = (GridView)view.findViewById(R.id.gridview_exhibition);
		gridview_recommend = (GridView)view.findViewById(R.id.gridview_recommend);
		
		viewGroup_papepoints = (ViewGroup)view.findViewById(R.id.papepoints);
		
		relativelayout_loading = (RelativeLayout)view.findViewById(R.id.relativeLayout_loading);
	}

	@Override
	public void initData() {
		// The navigation grid uses only local resources, so it is filled before the network load
		// starts.
		displayNavigation();
		loadJsonData();
	}
	
	@Override
	public void initActionListener() {
		// 轮播图片点击状态监听
		viewpager_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// 改变轮播的示意点
				if(imageview_bannerpoints != null)
					for(int i = 0; i < imageview_bannerpoints.length; i++) {
						if(i == position) {
							imageview_bannerpoints[i].setImageResource(R.drawable.ic_round_blue);
						} else {
							imageview_bannerpoints[i].setImageResource(R.drawable.ic_round);
						}
					}
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// 宫格布局的点击监听
		AdapterView.OnItemClickListener HomeAdapterViewListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch(parent.getId()) {
				// 首页功能项点击监听
				case R.id.gridview_navigation:
					// These positions follow the order of na_image and na_title in
					// displayNavigation; reordering either list means reordering these cases.
					switch(position) {
					case 0:// 关注店铺，跳转到私有店铺页
						Intent attention = new Intent(getActivity(), AttentionActivity.class);
						startActivity(attention);
						break;
					case 1:// 出货信息
						Intent out = new Intent(getActivity(), OutRemindActivity.class);
						out.putExtra("type", OutRemindActivity.OUT);
						startActivity(out);
						break;
					case 2:// 微图资源
						Intent intent = new Intent(getActivity(), ProductOfWininActivity.class);
						startActivity(intent);
						break;						
					case 3:
						Intent smallImageLibrary = new Intent(getActivity(), SmallImageLibraryActivity.class);
						startActivity(smallImageLibrary);
						break;
					case 4:// 收藏功能
						Intent collect = new Intent(getActivity(), CollectActivity.class);
						startActivity(collect);
						break;
					case 5:					
						Intent put = new Intent(getActivity(), OutRemindActivity.class);
						put.putExtra("type", OutRemindActivity.PUT);
						startActivity(put);
						break;
					case 6:
						Intent rent = new Intent(getActivity(), StoreRentActivity.class);
						startActivity(rent);
						break;
					case 7:
						Intent agent = new Intent(getActivity(), AgentGroupActivity.class);
						startActivity(agent);
						break;
					}
					break;
				case R.id.gridview_exhibition:
					// The item's toString() is sent as the commodity id, so the adapter's getItem
					// must return something whose string form is that id.
					if(parent.getItemAtPosition(position) != null) {	
						String goodsID = parent.getItemAtPosition(position).toString();					
						Intent goods = new Intent(getActivity(), CommodityActivity.class);
						goods.putExtra("id", goodsID);
						startActivity(goods);							
					}
					break;
				case R.id.gridview_recommend:
					if(parent.getItemAtPosition(position) != null) {	
						String goodsID = parent.getItemAtPosition(position).toString();					
						Intent goods = new Intent(getActivity(), CommodityActivity.class);
						goods.putExtra("id", goodsID);
						startActivity(goods);							
					}
					break;
				default:
					break;
				}				
			}			
		};
		gridview_exhibition.setOnItemClickListener(HomeAdapterViewListener);
		gridview_navigation.setOnItemClickListener(HomeAdapterViewListener);
		gridview_recommend.setOnItemClickListener(HomeAdapterViewListener);
	}
	
	// 轮播使用的图片与跳转动作
	public void displayBanner(ArrayList<Bundle> list) {
		// type[j] pairs with activities[j] by index. For example, "rent" matches j=2 and opens
		// StoreRentActivity. "other" at j=4 has no activity, and the j < activities.length check
		// keeps it from indexing past the array, so match stays null.
		String[] type = new String[]{"shop","product","rent","daifa","other"};
		Class[] activities = new Class[]{StoreActivity.class, CommodityActivity.class, StoreRentActivity.class, AgentGroupActivity.class};
		String[] names = new String[list.size()];
		
		for(int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getString("image");
		}
		final ImageView[] vp_imageView_array  = new ImageView[names.length];
		int count = names.length;
		
		// One dot is created per banner image, so the dot indexes line up with the page positions.
		displayPagePoints(count);
		
		BitmapUtils bitmapUtils = Utils.getBitmapUtils(getActivity(), Utils.BITMAPUTILS_USUALLY);
		
		for(int i = 0; i < count; i++) {
			vp_imageView_array[i] = new ImageView(getActivity());
			bitmapUtils.display(vp_imageView_array[i], names[i]);
			vp_imageView_array[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			Class match = null;
			// "other" 类型没有对应的跳转页面
			for(int j = 0; j < type.length; j++) {
				if(j < activities.length && list.get(i).getString("type").equals(type[j])) {
					match = activities[j];
				}
			}
			// Per-iteration final copies let each image's click listener keep its own target class
			// and id.
			final Class activityClass = match;
			final String id = list.get(i).getString("id");
			vp_imageView_array[i].setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if(activityClass == null) return;
					Intent intent = new Intent(getActivity(), activityClass);
					intent.putExtra("id", id);
					startActivity(intent);
				}
			});
		}
		// ViewPager的适配器，加上图片的数量
		PagerAdapter pa = new PagerAdapter() {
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
				ViewPager vp = (ViewPager) container;
				// getCount equals the array length, so position is already in range and the modulo
				// returns the same index.
				vp.removeView(vp_imageView_array[position % vp_imageView_array.length]);
			}
			@Override
			public Object instantiateItem(View container, int position) {
				ViewPager vp = (ViewPager) container;
				vp.addView(vp_imageView_array[position % vp_imageView_array.length], 0);
				return vp_imageView_array[position % vp_imageView_array.length];
			}
		};
		viewpager_banner.setAdapter(pa);
		// 设置轮播当前标志
		viewpager_banner.setCurrentItem(0);
		
		// 使用线程定时更新viewpager，先停掉上一次的轮播线程
		if(mBannerThread != null) mBannerThread.interrupt();
		final int current = 0;
		final int total = count;
		// With no images, no timer is started; otherwise current_copy % total_copy would divide by
		// zero.
		if(total <= 0) return;
		mBannerThread = new Thread(){
			// The counter lives in the thread object and is updated only inside the posted
			// Runnable. With 3 images it goes 1, 2, 0, 1… every five seconds, and it is never read
			// back from the pager.
			int total_copy = total;
			int current_copy = current;
			public void run() {
				while(true){
					try{
						// An interrupt during the sleep ends the loop. An interrupt that arrives
						// while posting leaves the flag set, so the next sleep throws at once.
						Thread.sleep(5000);
					}catch(InterruptedException e){
						return;
					}
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							current_copy = (current_copy+1)%total_copy;	
							viewpager_banner.setCurrentItem(current_copy);
						}
					});
				}
			};
		};
		mBannerThread.start();
	}
	
	@Override
	public void onDestroyView() {
		// 界面销毁时停止轮播线程
		if(mBannerThread != null) mBannerThread.interrupt();
		super.onDestroyView();
	}

	// 加载Json数据
	private void loadJsonData() {
		final Date currentDate = new Date(); 
		// 5 * 60 * 1000 is 300000 ms. If the last update was four minutes ago, the whole reload,
		// including loadHomeData, is skipped.
		if(AppInfo.DATE_UPDATE_JSON != null && 
				(currentDate.getTime() - AppInfo.DATE_UPDATE_JSON.getTime() <= 5 * 60 * 1000)) 
			return; 
		
		Thread thread = new Thread() {
			public void run() {
				super.run();
				// The worker does not touch views itself; every visibility change and the final
				// fill are posted to mHandler.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						relativelayout_loading.setVisibility(View.VISIBLE);
					}
				});
				
				// The three downloads run one after another on this worker, so the overlay stays
				// visible until the slowest one has finished.
				loadJsonData("JSON_HOME", "http://m.shop.example/index/main", "加载主页数据出错");
				// 其他任务，与首页无关
				loadJsonData("JSON_MARKET", "http://m.shop.example/market/conf", "加载市场数据失败");
				loadJsonData("JSON_GOOD_DATEGORY", "http://m.shop.example/product/cat_top", "下载商品种类数据出错");
				
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						relativelayout_loading.setVisibility(View.GONE);
						// 用户已离开（Fragment 已与 Activity 分离）时不再填充界面
						if(getActivity() != null) loadHomeData();
					}
				});
			}
		};
		thread.start();
	}
	
	
	// 加载Json数据：key表示键，url表示链接，tips表示未下载到数据提示
	private void loadJsonData(String key, String url, String tips) {
		// A null key or URL ignores the request without a tip.
		if(key == null || url == null) return;
		boolean isupdate = false;
		try {
			// A cache hit skips the network. Only freshly downloaded, non-blank text is added to
			// the cache. A blank cached or downloaded value shows the tips text, and any exception
			// is only printed.
			String res = CacheHelper.Get(key);
			if(res == null) {
				isupdate = true;
				res = HttpHelper.Get(url);
			}
			if(res != null && res.trim().length() != 0) 
			{
				if(isupdate)
					// 将数据添加到缓存中
					CacheHelper.Add(key, res);
			}
			else
				Helper.TipInfo(tips);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// fill Data
	public void loadHomeData(){
		try{
			String json = AppData.GetHome();
			if(json != null && !json.trim().equals(""))
			{					
				JSONObject jRoot = new JSONObject(json);
				// Each getString or getJSONArray throws on a missing key and ends the whole
				// method. For example, without "index_ad" the banner is still shown, but neither
				// grid below it is filled.
				String version = jRoot.getString("version");
				//是否显示banner，如果为1显示banner
				String banner_show = jRoot.getString("index_banner_show");
				
				// Hiding the banner does not stop the parsing below; displayBanner still runs and
				// can start its timer.
				if(!banner_show.equals("1"))
				{
					viewpager_banner.setVisibility(View.GONE);
					viewGroup_papepoints.setVisibility(View.GONE);
				}
					
				//加载banner数据
				JSONArray jsonArray = jRoot.getJSONArray("index_banner");
				ArrayList<Bundle> bannerList = new ArrayList<Bundle>();
				//banner信息
				JSONObject jo;
				for(int i=0; i<jsonArray.length(); i++){
					jo = jsonArray.getJSONObject(i);
					Bundle item = new Bundle();
					item.putString("title", jo.getString("title"));
					item.putString("image", jo.getString("image"));
					item.putString("link", jo.getString("link"));
					item.putString("type", jo.getString("type"));
					item.putString("id", jo.getString("id"));
					bannerList.add(item);
				}	
				
				System.out.println("init banner");
				displayBanner(bannerList);
				
				//加载展位广告
				jsonArray = jRoot.getJSONArray("index_ad");
				ArrayList<Bundle> exhibitionList = new ArrayList<Bundle>();
				for(int i=0; i<jsonArray.length(); i++){
					Bundle item = new Bundle();
					jo = jsonArray.getJSONObject(i);
					item.putString("title", jo.getString("title"));
					item.putString("price", jo.getString("price"));
					item.putString("image", jo.getString("image"));
					item.putString("link", jo.getString("link"));
					// The exhibition id is stored only under "extra", while recommendations store
					// it under both "id" and "extra", for their respective adapters.
					item.putString("extra", jo.getString("id"));
					exhibitionList.add(item);
				}
				displayExhibition(exhibitionList);
				
				
				jsonArray = jRoot.getJSONArray("index_recommend");
				ArrayList<Bundle> recommendList = new ArrayList<Bundle>();
				for(int i=0; i<jsonArray.length(); i++){
					Bundle item = new Bundle();
					jo = jsonArray.getJSONObject(i);
					item.putString("title", jo.getString("title"));
					item.putString("price", jo.getString("price"));
					item.putString("image", jo.getString("image"));
					item.putString("id", jo.getString("id"));
					item.putString("extra", jo.getString("id"));
					
					item.putString("is_tui", jo.getString("is_tui"));//是否显示图标：图标1：显示
					item.putString("has_weitu", jo.getString("has_weitu"));//是否显示图标：图标2：显示
					recommendList.add(item);
				}		
				displayRecommend(recommendList);
			}		
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	
	// 显示分页图标：图片轮播
	private void displayPagePoints(int count) {
		System.out.println(Thread.currentThread().getName() + " displayPagePoints");
		
		// Old dots are removed first so that a repeated banner load does not append a second set.
		viewGroup_papepoints.removeAllViews();
		
		imageview_bannerpoints = new ImageView[count];
		for(int i = 0; i < count; i++) {
			imageview_bannerpoints[i] = new ImageView(getActivity());
			// Each dot is 25 pixels wide and fills the parent's height; the 3-pixel padding below
			// separates neighbouring dots.
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(25, ViewGroup.LayoutParams.FILL_PARENT);
			imageview_bannerpoints[i].setLayoutParams(lp);
			// 点与点之间留出间隙
			imageview_bannerpoints[i].setPadding(3, 3, 3, 3);
			// 第一个显示点为选中状态，其余显示为普通状态
			if(i == 0) {
				imageview_bannerpoints[i].setImageResource(R.drawable.ic_round_blue);
			}
			else{
				imageview_bannerpoints[i].setImageResource(R.drawable.ic_round);
			}
			viewGroup_papepoints.addView(imageview_bannerpoints[i]);
		}
	}
	
	// 显示展位广告
	public void displayExhibition(ArrayList<Bundle> list){
		ArrayList<HashMap<String, String>> te_dataList = new ArrayList<HashMap<String,String>>();
		
		GvExhibitionItemAdapter te_adapter = new GvExhibitionItemAdapter(getActivity(), list);
		gridview_exhibition.setAdapter(te_adapter);
		
	}
	
	// 显示推荐商品
	public void displayRecommend(ArrayList<Bundle> list){
		GvRecommendItemAdapter re_adapter = new GvRecommendItemAdapter(getActivity(),list);
		gridview_recommend.setAdapter(re_adapter);
	}
	
	// 显示导航项
	public void displayNavigation() {
		// 这里使用SimpleAdapter来添加图片与标题
		int[] na_image = new int[] {
				R.drawable.ic_attention_store,
				R.drawable.ic_down_remind,
				R.drawable.ic_wechat_resource,
				R.drawable.ic_small_gallery,
				R.drawable.ic_favorite,
				R.drawable.ic_up_record,
				R.drawable.ic_rent_store,
				R.drawable.ic_agency_send
		};
		int[] na_title = new int[] {
				R.string.n0,
				R.string.n1,
				R.string.n2,
				R.string.n3,
				R.string.n4,
				R.string.n5,
				R.string.n6,
				R.string.n7
		};
		String[] from = new String[]{"image", "title"};
		int[] to = new int[]{R.id.navigation_item_image, R.id.navigation_item_title};
		ArrayList<HashMap<String, Object>> na_arrayList = new ArrayList<HashMap<String,Object>>();
		Resources resources = getResources();
		// The loop bound 8 matches both arrays. A new entry needs an image, a title, a higher
		// bound, and a new case in the navigation click switch.
		for(int i = 0; i < 8; i++) {
			HashMap<String, Object> temp_map = new HashMap<String, Object>();
			temp_map.put("image", na_image[i]);
			temp_map.put("title", resources.getString(na_title[i]));
			na_arrayList.add(temp_map);
		}
		SimpleAdapter navigationAdapter = new SimpleAdapter(getActivity(), na_arrayList,
				R.layout.gridview_navigation_item, from, to);
		// 加载功能导航数据
		gridview_navigation.setAdapter(navigationAdapter);
	}
}
