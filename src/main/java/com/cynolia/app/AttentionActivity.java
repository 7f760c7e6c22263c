/*
 * Shows the list of stores the user follows. loadData works on a new thread: it shows the loading
 * view, posts to URL_ATTENTION_INDEX through HttpHelper.Post, checks the reply with
 * Utils.checkErrorState and parses a JSON array into Bundles in mAttentionList. It then sends arg1
 * = DISPLAY_ATTENTION, and the main-thread handler builds LvAttentionAdapter over that list. Since
 * loadData uses mHandler and the loading view, initHandler and initView must run before initData.
 */
package com.cynolia.app;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cynolia.app.adapter.LvAttentionAdapter;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.util.Helper;
import com.cynolia.app.util.HttpHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttentionActivity extends PipoActivity{

	ActionBar actionbar;
	Button button_actionbar_back;
	RelativeLayout relativelayout_loading;
	ListView listview_content;
	
    ArrayList<Bundle> mAttentionList = new ArrayList<Bundle>();  
    LvAttentionAdapter mAttentionAdapter;
		
	@Override
	public int onInitLayoutResource() {
		return R.layout.activity_attention;
	}

	@Override
	public void initHandler() {
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);

				// Dispatches on arg1, not what, so senders must set arg1.
				switch(msg.arg1){
				case AppInfo.DISPLAY_ATTENTION:{										//加载列表成功
					relativelayout_loading.setVisibility(View.GONE);		
					
					mAttentionAdapter = new LvAttentionAdapter(AttentionActivity.this, mAttentionList);
					listview_content.setAdapter(mAttentionAdapter);	
					break;
				}
				default:
					break;
				}
			}
			
		};
	}

	@Override
	public void initView() {
		actionbar = this.getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.actionbar_attention);
		
		button_actionbar_back  = (Button) actionbar.getCustomView().findViewById(R.id.button_actionbar_back);
		
		relativelayout_loading = (RelativeLayout) this.findViewById(R.id.relativeLayout_loading);
		
		
		listview_content = (ListView) findViewById(R.id.listview_content);

	}

	@Override
	public void initData() {
		loadData(AppInfo.USER_ID, AppInfo.USER_COOKIE);

	}

	@Override
	public void initActionListener() {
		
	
		listview_content.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Intent intent = new Intent(AttentionActivity.this, StoreActivity.class);
				// The id is whatever the adapter returns for this position, converted with
				// toString.
				intent.putExtra("id", parent.getItemAtPosition(position).toString());				
				AttentionActivity.this.startActivity(intent);	
				
			}		
		});
		
		
		
		
		View.OnClickListener actionbarListener = new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				switch(v.getId()){		

					case R.id.button_actionbar_back:{
						finish();
						break;
					}
				}
				
			}
			
		};
		
		
		
		button_actionbar_back.setOnClickListener(actionbarListener);
		

	}

	
	private void loadData(final String id, final String cookie){
			new Thread(){			// 开启线程
				@Override
				public void run(){
					super.run();
					mHandler.post(new Runnable(){			// 使用Handler的post的方法将Runnable匿名内部类添加进消息队列		
						public void run(){				
							relativelayout_loading.setVisibility(View.VISIBLE);
						}
					});
					
					try{								

						String result = HttpHelper.Post(AppInfo.URL_ATTENTION_INDEX,"", true);						
						
						if(result != null){
							// A non-null error ends the load: the message is shown, and only the
							// exact login-timeout text opens LoginActivity and closes this screen.
							// The return still runs the finally block, which hides the loading
							// view.
							final String error = Utils.checkErrorState(result);
							if(error != null){
								AttentionActivity.this.showInfoToast(error);
								if(error.equals("登录超时")){
									final Intent intent = new Intent(AttentionActivity.this, LoginActivity.class);
									AttentionActivity.this.startActivity(intent);	
									finish();
								}
								return;
							}
						}
						else{
							// A null reply becomes an exception, so it takes the same path as
							// network and parse failures: a tip is shown and the screen closes.
							throw new Exception("收藏数据加载失败");
						}							
						

						// JSONArray construction, getJSONObject and getString throw JSONException
						// on a non-array reply or a missing key, so one malformed entry discards
						// the whole list.
						JSONArray ja = new JSONArray(result);
						// A fresh list replaces the field on this worker thread; the handler reads
						// the field only when DISPLAY_ATTENTION arrives, after the loop has
						// finished.
						mAttentionList = new ArrayList<Bundle>();
						for(int i=0; i<ja.length(); i++){
							Bundle temp = new Bundle();
							JSONObject jo = ja.getJSONObject(i);

							temp.putString("image", jo.getString("pic"));
							temp.putString("title", jo.getString("name"));
							temp.putString("address", jo.getString("addr"));
							temp.putString("time", jo.getString("date"));
							temp.putString("count", jo.getString("count"));
							temp.putString("extra", jo.getString("id"));
							mAttentionList.add(temp);
						}
						
						Message msg = mHandler.obtainMessage();
						msg.arg1 = AppInfo.DISPLAY_ATTENTION;
						msg.sendToTarget();
						
					}catch(final Exception e){
						mHandler.post(new Runnable(){			// 使用Handler的post的方法将Runnable匿名内部类添加进消息队列		
							public void run(){
								Helper.TipInfo("连接出错，请稍后再试");
								finish();
							}
						});
						e.printStackTrace();	
						return;			
					}finally{
						mHandler.post(new Runnable(){
							
							public void run(){
								relativelayout_loading.setVisibility(View.GONE);
								
							}
						});
					}			
					
				}
			}.start();
	
		
	}

}
