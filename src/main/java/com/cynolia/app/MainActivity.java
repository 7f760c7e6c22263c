/*
 * Runs the main screen, where four tab fragments share one container and are switched by hiding
 * and showing, under a row of bottom tab buttons and a custom action bar. initData loads the saved
 * user id and cookie into AppInfo, sends a daily and a first-install report on background threads,
 * warns when Wi-Fi is off, logs version changes and starts the Updater. initView builds fragments
 * and looks up buttons that initActionListener then wires. Tab changes call changeActionBar, then
 * changeCurrentFragment; the my-info tab needs a stored user id, else it opens LoginActivity
 * first.
 */
package com.cynolia.app;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cynolia.app.fragment.MainHomeFragment;
import com.cynolia.app.fragment.MainInvoiceFragment;
import com.cynolia.app.fragment.MainMyInfoFragment;
import com.cynolia.app.fragment.MainShopingFragment;
import com.cynolia.app.util.Helper;
import com.cynolia.app.util.HttpHelper;
import com.cynolia.app.util.Updater;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import java.io.File;
import java.util.List;

public class MainActivity extends PipoActivity	{
	public static String TAG = "MainActivity";
	
	public MainHomeFragment	homeFragment;
	MainShopingFragment shopingFragment;
	MainInvoiceFragment	invoiceFragment;
	MainMyInfoFragment	myInfoFragment;

	RelativeLayout relativelayout_loading;
	
	Button	button_home, button_shoping, button_invoice, button_myinfo;
	FragmentManager	mFragmentManager;
	
	Button button_actionbar_market, button_actionbar_search, button_actionbar_goods, button_actionbar_qr, button_actionbar_menu;
	ActionBar	actionbar;
	
	/**
	 * mFirstShop and mFirstMarket gate one-time loads: each is cleared after its first load, so
	 * later visits keep what the shopping fragment already holds.
	 */
	boolean	mFirstHome = true, mFirstShop = true, mFirstInvoice = true, mFirstMyinfo = true, mFirstMarket = true;
	int mCurrentFragment = 0;
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it is bound to the
	 * main thread's looper and handleMessage can show toasts even for messages sent from
	 * background threads.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(msg== null) return;
			Bundle bundle = msg.getData();
			switch(msg.what){
			// For what -1 the bundle's "data" string is shown as a toast. Other values do nothing.
			case -1:
				if(bundle!= null){
					Toast.makeText(MainActivity.this, bundle.getString("data"), Toast.LENGTH_SHORT).show();
				}
				break;
				
			case 0: break;
			}
		}
	};
	@Override
	public int onInitLayoutResource() {
		return R.layout.activity_main;
	}
	@Override
	public void initData() {
		//设置处理的句柄
	    App.SetHandler( handler);
	    
		SharedPreferences sharePreferences = getSharedPreferences(AppInfo.Shared_Name,Context.MODE_PRIVATE);
		
		// An empty user id means no user is signed in; the my-info tab and QR scan both test its
		// length.
		AppInfo.USER_ID = sharePreferences.getString("user_id","");
		AppInfo.USER_COOKIE = sharePreferences.getString("user_cookie", "");
		// The device id is the only value sent in both reports below.
		final  String android_id= Settings.System.getString(this.getContentResolver(), Settings.System.ANDROID_ID); 
		AppInfo.ANDROID_ID = android_id;
		// The whole date is compared, so a start on any later day sends the report.
		String oldDay = sharePreferences.getString("oldDay", "1");
		// The stored default "1" never matches a day formatted as yyyy-MM-dd, so the very first
		// launch also sends the daily report.
		final String day=Helper.Format(System.currentTimeMillis(), "yyyy-MM-dd");
		if(!oldDay.equals(day))
		{
			new Thread(){
				@Override
				public void run() {
					super.run();
					try
					{
						String res = HttpHelper.Post("http://m.shop.example/index/app_use", "android_id="+android_id);
						// A null response is turned into an exception so the day is not saved; the
						// catch only prints the trace, and the next launch tries again.
						if(res==null)
						{
							throw new Exception("发送装机统计出错");
						}
						SharedPreferences.Editor sharedPreferencesEditor = sharePreferences.edit();
						sharedPreferencesEditor.putString("oldDay", day);
						sharedPreferencesEditor.commit();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}.start();
		}
		// Same pattern as the daily report: "first" turns false only after the install post
		// returns a response, so the post is retried on every launch until one succeeds.
		boolean first=sharePreferences.getBoolean("first", true);
		if(first)
		{
			new Thread(){
				@Override
				public void run() {
					super.run();
					try
					{
						String res = HttpHelper.Post("http://m.shop.example/index/install", "android_id="+android_id);
						if(res==null)
						{
							throw new Exception("发送装机统计出错");
						}
						SharedPreferences.Editor sharedPreferencesEditor = sharePreferences.edit();
						sharedPreferencesEditor.putBoolean("first", false);
						sharedPreferencesEditor.commit();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}.start();
		}
		
		
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen density is stored in AppInfo.density.
		AppInfo.density = dm.density;
		WifiManager wifiManager = (WifiManager)this.getSystemService(WIFI_SERVICE);
		// Any state other than enabled, including enabling, disabling or unknown, shows the
		// warning; its only button just dismisses it.
		if(wifiManager.getWifiState()!=WifiManager.WIFI_STATE_ENABLED)
		{
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("注意");
			builder.setMessage("软件加载图片会产生比较大的流量数据，请连接WIFI使用");
	        builder.setPositiveButton("确定",
	                new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog,
	                            int which) {
	                        dialog.dismiss();
	                    }
	                });
	        builder.create().show();
		}
		// The stored version defaults to 0, so the first run saves AppInfo.Version and logs the
		// SDK level, brand and device fields; later runs log again only when the version differs.
		int ver = sharePreferences.getInt("Version", 0);
		if(AppInfo.Version!=ver)
		{
			SharedPreferences.Editor editor = sharePreferences.edit();  
			editor.putInt("Version", AppInfo.Version);
			editor.apply();  
			Helper.Log(Log.DEBUG, Build.VERSION.SDK_INT+"", Build.BRAND, Build.MODEL+" "+Build.PRODUCT+" "+Build.HARDWARE+" "+Build.SERIAL);
		}
		if(AppInfo.IsDebug)
		{
			// Set before the Updater is created below, so a debug build uses this update source.
			AppInfo.Url_Update = "http://app.update.example/update/app2_apk.xml";
		}
		
		new Updater(this).Start( true );
	}
	@Override
	public void initView() {

		// All four fragments are added once and later only hidden or shown, so each keeps its
		// views and loaded data across tab switches.
		homeFragment = new MainHomeFragment();
		shopingFragment = new MainShopingFragment();
		invoiceFragment = new MainInvoiceFragment();
		myInfoFragment = new MainMyInfoFragment();
		mFragmentManager = this.getFragmentManager();
		
		actionbar = getActionBar();
		FragmentTransaction transation = mFragmentManager.beginTransaction();
		transation.add(R.id.frameLayout_content, homeFragment);
		transation.add(R.id.frameLayout_content, shopingFragment);
		transation.add(R.id.frameLayout_content, invoiceFragment);
		transation.add(R.id.frameLayout_content, myInfoFragment);
		// Home is left visible, matching the home button selected below.
		transation.hide(shopingFragment);
		transation.hide(invoiceFragment);
		transation.hide(myInfoFragment);
		transation.commit();
		
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.actionbar_main);
		
		// These buttons belong to the custom action bar view, so they are looked up through it
		// rather than the content layout.
		button_actionbar_qr = (Button)actionbar.getCustomView().findViewById(R.id.button_actionbar_qr);
		button_actionbar_goods = (Button)actionbar.getCustomView().findViewById(R.id.button_actionbar_goods);
		// Goods starts selected; the goods and market handlers compare against this flag to decide
		// whether to flip the shopping view.
		button_actionbar_goods.setSelected(true);
		button_actionbar_market = (Button)actionbar.getCustomView().findViewById(R.id.button_actionbar_market);
		button_actionbar_search = (Button)actionbar.getCustomView().findViewById(R.id.button_actionbar_search);
		button_actionbar_menu = (Button)actionbar.getCustomView().findViewById(R.id.button_actionbar_menu);
		
        button_home = (Button)findViewById(R.id.button_home);
        button_home.setSelected(true);
        button_shoping = (Button)findViewById(R.id.button_shoping);
        button_invoice = (Button)findViewById(R.id.button_invoice);
        button_myinfo = (Button)findViewById(R.id.button_myinfo);
        relativelayout_loading = (RelativeLayout) findViewById(R.id.relativeLayout_loading);
        
	}
	
	@Override
	public void initActionListener() {
		View.OnClickListener	homeBottomListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Each tab sets the action bar for its index first, then shows its fragment.
				case R.id.button_home:
					changeActionBar(0);
					changeCurrentFragment(homeFragment);
					break;
				case R.id.button_shoping:
					
					changeActionBar(1);
					changeCurrentFragment(shopingFragment);
					
					// Market, goods and category data load only on the first visit to the shopping
					// tab.
					if (mFirstShop) {
						shopingFragment.loadMarketData();
						shopingFragment.loadGoodsData();
						shopingFragment.loadGoodsCategoryData();
						mFirstShop = false;
					}
					break;
				case R.id.button_invoice:
					changeActionBar(2);
					changeCurrentFragment(invoiceFragment);
					break;
				case R.id.button_myinfo:
					// With no stored user id, request code 123 opens the login screen;
					// onActivityResult checks the same code and switches to this tab only after a
					// successful login.
					if(AppInfo.USER_ID.length()==0){
						Intent intent = new Intent(MainActivity.this,LoginActivity.class);			
						startActivityForResult(intent, 123);
					}else{
						changeActionBar(3);
						changeCurrentFragment(myInfoFragment);
					}
					
					break;
				}
			}
			
		};
		button_home.setOnClickListener(homeBottomListener);
		button_shoping.setOnClickListener(homeBottomListener);
		button_invoice.setOnClickListener(homeBottomListener);
		button_myinfo.setOnClickListener(homeBottomListener);
		
		View.OnClickListener actionBarButtonListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_actionbar_menu:
					PopupMenu p = new PopupMenu(MainActivity.this, button_actionbar_menu);
				    p.inflate(R.menu.main);
				    p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.action_update:
								showUpdateInfoDialog();
								break;
							case R.id.action_clean:
								// cleanCache returns at once because deletion runs on its own
								// thread, so the toast appears right away.
								cleanCache(new File(AppInfo.APP_PATH));
								showInfoToast("清理完毕");
								break;
							case R.id.action_feedback:
								Intent feedback = new Intent(MainActivity.this, FeedbackActivity.class);
								startActivity(feedback);
								break;
							default:
								break;
							}
							// Returning false marks the item as not consumed; the chosen action
							// has already run.
							return false;
						}});
				    
				    p.show();
					break;
				case R.id.button_actionbar_qr:
					// Scanning is allowed only with a stored user id.
					if ( AppInfo.USER_ID.length() != 0 ) {
						Intent qr = new Intent(MainActivity.this, CaptureActivity.class);
						startActivity(qr);
					} else {
						showInfoToast( "登录后，才能使用二维码扫描" );
					}
					
					break;
				case R.id.button_actionbar_goods:
					// changeViewflipper runs only when moving from market to goods; a click on the
					// already selected goods button just keeps it selected. Both handlers leave
					// exactly one of the two buttons selected.
					if (!button_actionbar_goods.isSelected()) {
						shopingFragment.changeViewflipper();
					}
					
					button_actionbar_goods.setSelected(true);
					button_actionbar_market.setSelected(false);
					
					break;
				case R.id.button_actionbar_market:
					if (!button_actionbar_market.isSelected()) {
						shopingFragment.changeViewflipper();
						// Market store data loads only on the first switch to market.
						if (mFirstMarket) {							
							shopingFragment.loadMarketStoreData(1);
							mFirstMarket = false;
						}
						
						
					}
					
					button_actionbar_goods.setSelected(false);
					button_actionbar_market.setSelected(true);
					break;
				case R.id.button_actionbar_search:
					Intent search = new Intent(MainActivity.this, SearchActivity.class);
					startActivity(search);
					break;
				default:
					break;
				}
			}
		};
		
		button_actionbar_qr.setOnClickListener(actionBarButtonListener);
		button_actionbar_goods.setOnClickListener(actionBarButtonListener);
		button_actionbar_market.setOnClickListener(actionBarButtonListener);
		button_actionbar_search.setOnClickListener(actionBarButtonListener);
		button_actionbar_menu.setOnClickListener(actionBarButtonListener);
	}
	@Override
	public void initHandler() {
		mHandler = new Handler(){
			
		};
	}
	/**
	 * Clears all four bottom buttons, then selects the one for the given fragment; a fragment that
	 * is none of the four leaves no button selected. Hiding all four and showing the target in one
	 * transaction leaves one tab visible after commit.
	 */
	public void changeCurrentFragment(Fragment fragment) {
		button_home.setSelected(false);
		button_shoping.setSelected(false);
		button_invoice.setSelected(false);
		button_myinfo.setSelected(false);
		
		if (fragment == homeFragment) {
			button_home.setSelected(true);
			
		} else if (fragment == shopingFragment) {
			button_shoping.setSelected(true);
		} else if (fragment == invoiceFragment) {
			button_invoice.setSelected(true);
		} else if (fragment == myInfoFragment) {
			button_myinfo.setSelected(true);
		}
		
		FragmentTransaction transation = mFragmentManager.beginTransaction();
		transation.hide(homeFragment);
		transation.hide(shopingFragment);
		transation.hide(invoiceFragment);
		transation.hide(myInfoFragment);
		transation.show(fragment);
		transation.commit();
	}
	
	/**
	 * Index 1 is the shopping tab, the only one that shows the goods and market buttons; 0, 2 and
	 * 3 hide them, and any other value changes nothing.
	 */
	private void changeActionBar(int toPaper) {
		switch (toPaper) {
		case 0:
			button_actionbar_goods.setVisibility(View.GONE);
			button_actionbar_market.setVisibility(View.GONE);
			break;
		case 1:
			button_actionbar_goods.setVisibility(View.VISIBLE);
			button_actionbar_market.setVisibility(View.VISIBLE);
			break;
		case 2:
			button_actionbar_goods.setVisibility(View.GONE);
			button_actionbar_market.setVisibility(View.GONE);
			break;
		case 3:
			button_actionbar_goods.setVisibility(View.GONE);
			button_actionbar_market.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		
		// 登录成功后，显示个人信息界面
		if ( requestCode == 123 && data != null ) {
			// Only login results that carry an Intent are read; a missing "state" extra counts as
			// not logged in.
			boolean loggedIn = data.getBooleanExtra( "state", false );
			
			if ( loggedIn ) {
				changeActionBar(3);
				changeCurrentFragment( myInfoFragment );
			}
		}
	}
	
	public void showUpdateInfoDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("更新日志");
		// The dialog shows AppInfo.UPDATE_MSG and has one button that just dismisses it.
		builder.setMessage(AppInfo.UPDATE_MSG);
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
	}
	
	/**
	 * Deletes every file under the given directory but keeps the directories; each subdirectory
	 * goes through a recursive call that starts its own thread with its own loading dialog show
	 * and hide. listFiles returns null for a missing path or a plain file, and then nothing is
	 * deleted.
	 */
	public void cleanCache(final File file) {
        new Thread() {

            @Override
            public void run() {
            	showLoadingDialog();
                File[] list = file.listFiles();
                if (list != null)
                    for (File child : list) {
                        if (child.isDirectory())
                            cleanCache(child);
                        else child.delete();
                    }
                hideLoadingDialog();
            }

        }.start();
    }
	private void Delete() {
		try {
			SharedPreferences sp = getSharedPreferences(AppInfo.Shared_Name,Context.MODE_PRIVATE);
			boolean isdel = sp.getBoolean("isDelPackage", false);
			if (!isdel) {// 没有删除过该软件包
				String pname = "com.cynolia.app";
				PackageInfo info = getPackageInfo(pname);
				if(info==null)
				{
					SharedPreferences.Editor editor = sp.edit();  
					editor.putBoolean("isDelPackage", true);
					editor.apply(); 
				}
				else if ( info.versionCode <= 4) {// 旧版本，提示删除
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					//设置内容
					builder.setIcon(android.R.drawable.ic_dialog_info);
					builder.setTitle("删除");
					builder.setMessage("发现旧版本拍酷App,是否删除?");
					builder.setCancelable(false);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
							//判断是否已插入sdcard, 即是否可用
							if( !Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED )) {
								Helper.TipInfo("SD卡不可用，请插入SD卡");
								dialog.dismiss();
							} else {
								Intent intent = new Intent( Intent.ACTION_DELETE, Uri.parse( "package:com.cynolia.app" ));
								intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
								startActivity(intent);
							}
						}
					});
					
					builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					
					builder.show();
				}
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private PackageInfo getPackageInfo(String pname) {
		PackageInfo info = null;
		PackageManager pmanager = getPackageManager();
		List<PackageInfo> list = pmanager.getInstalledPackages(0);
		for(int i=0; i<list.size(); i++) {
			info = list.get(i);
			if(info.packageName.equals(pname)) {
			 return info;
			}
		}
		return null;
	}
	
	
}
