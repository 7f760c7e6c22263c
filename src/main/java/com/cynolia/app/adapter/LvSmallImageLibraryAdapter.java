/*
 * Binds each row Bundle to a list item showing its title, its date (also split into a Chinese
 * month name and a day), a thumbnail grid, its price and a refund marker. The row's two buttons
 * open the download-and-share screen by weitu_id or the product detail screen by pro_id. Del posts
 * an id to the server on a worker thread; on a "suc" reply it sends the row index to _handler,
 * which removes that Bundle from the shared data list and refreshes the list.
 */
package com.cynolia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.CommodityActivity;
import com.cynolia.app.CommodityWechatShareActivity;
import com.cynolia.app.DownloadShareActivity;
import com.cynolia.app.R;
import com.cynolia.app.fragment.CommodityWeChatShareSmallFragment;
import com.cynolia.app.util.Helper;
import com.cynolia.app.util.HttpHelper;

import java.util.ArrayList;

public class LvSmallImageLibraryAdapter extends BaseAdapter {

	ArrayList<Bundle> data = new ArrayList<Bundle>();
	LayoutInflater inflater;
	BitmapUtils bitmapUtils;
	Context context;	
	CommodityWechatShareActivity parent;    
    CommodityWeChatShareSmallFragment fragment;
    Handler mHandler;
    String mTitle;
    String mPid;

	/**
	 * Keeps the caller's list reference rather than a copy, so rows removed by _handler disappear
	 * from the caller's list too.
	 */
	public LvSmallImageLibraryAdapter(Context context,
			ArrayList<Bundle> list) {
		this.data = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and looks up child views only when no recycled view is offered; otherwise the
		// cached ViewHolder from the tag is reused.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = inflater.inflate(R.layout.listview_small_image_library,
					null);

			holder.title = (TextView) convertView
					.findViewById(R.id.textview_title);
			holder.day = (TextView) convertView.findViewById(R.id.textview_day);
			holder.month = (TextView) convertView.findViewById(R.id.textview_month);
			holder.time = (TextView) convertView
					.findViewById(R.id.textview_time);			
			holder.content = (GridView) convertView
					.findViewById(R.id.gridview_content);
			holder.time = (TextView) convertView.findViewById(R.id.textview_time);
			holder.toWechat=(TextView) convertView.findViewById(R.id.textview_towechat);
			holder.del = (TextView) convertView.findViewById(R.id.textview_del);
			holder.is_tui = (ImageView) convertView.findViewById(R.id.imageview_store_refund);
			holder.info = (Button) convertView.findViewById(R.id.button_info);
			holder.price=(TextView) convertView.findViewById(R.id.textView_price);
			
			// The delete view is hidden only here, and no later step shows it again, so recycled
			// rows keep it hidden.
			holder.del.setVisibility(View.GONE);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Bundle item = data.get(position);
		holder.title.setText(item.getString("title"));
		
		String time = item.getString("date_add");
		holder.time.setText(time);
		
		// The month and day are read from the second and third dash-separated parts, so a value
		// with month part "03" and day part "08" shows 三月 and 08.
		String[] mmdd = time.split("-");
		
		// Fewer than three parts throws an index exception, and both fields fall back to "$$".
		try {
			holder.month.setText(getMonth(mmdd[1]));
			holder.day.setText(mmdd[2]);
		} catch (Exception e) {
			holder.month.setText("$$");
			holder.day.setText("$$");
		}
		
		
		// A fresh grid adapter is built on every bind, so a recycled row never shows the previous
		// row's thumbnails.
		GvSmallImageCommodityItemAdapter adapter = new GvSmallImageCommodityItemAdapter(context, item.getStringArray("thumb"));
		holder.content.setAdapter(adapter);
		
		holder.price.setText(item.getString("price"));
		
		// Only "0" hides the marker; any other value shows it. Both branches are set because a
		// recycled view keeps its last visibility.
		if(item.getString("is_tui").equals("0")){
			holder.is_tui.setVisibility(View.GONE);
		}else{
			holder.is_tui.setVisibility(View.VISIBLE);
		}
		
		final String pid = item.getString("pro_id");//商品id
		final String weitu_id = item.getString("weitu_id");//微图id
		
		// One listener serves both buttons and picks the action by view id; clicks from any other
		// id fall to default and do nothing.
		View.OnClickListener click = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.textview_towechat://分享到朋友圈
					Intent down = new Intent(context, DownloadShareActivity.class);
					down.putExtra("id", weitu_id);
					context.startActivity(down);
					break;
				case R.id.button_info://商品详情页
					Intent intent = new Intent(context, CommodityActivity.class);
					intent.putExtra("id",pid);
					context.startActivity(intent);
					break;
								default:
					break;
				}
				
			}
		};
		
		holder.info.setOnClickListener(click);
		
		holder.toWechat.setOnClickListener(click);
		
		// The delete view carries the weitu_id under tag1 and the row position under tag2.
		holder.del.setTag(R.id.tag1, weitu_id);
		holder.del.setTag(R.id.tag2, position);
		holder.del.setOnClickListener(click);
		
		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView day;
		TextView month;
		TextView time;		
		TextView price;
		TextView del;
		TextView toWechat;
		Button info;
		
		ImageView is_tui;
		
		GridView content;
	}
	
	/**
	 * Message what 1 carrying an "index" of 0 or more removes that row and refreshes; a missing
	 * index reads as -1 and is ignored. The no-argument Handler delivers on the looper of the
	 * thread that builds the adapter.
	 */
	private Handler _handler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg != null) {
				switch (msg.what) {
				case 1:
					Bundle bundle = msg.getData();
					if (bundle != null) {
						int idx = bundle.getInt("index", -1);
						if (idx >= 0) {
							data.remove(idx);
							notifyDataSetChanged();
						}
					}
					break;

				default:
					break;
				}
			}
		}
	};
	
	/**
	 * Only a non-null "suc" reply removes the row and shows the success tip. A null reply, any
	 * other text or an exception falls through to the failure tip.
	 */
	private void Del(final String id, final int idx){
		new Thread() {
			public void run() {
				try {
					String url = "http://m.shop.example/weitu_wishlist/del.html";
					String params = "id=" + id;
					String res = HttpHelper.Post(url, params, true);
					if (res != null) {						
						if (res.equals("suc")) {
							
							// This local Bundle hides the data field only inside this block; the
							// row list is changed later by _handler, not here.
							Bundle data = new Bundle();
							data.putInt("index", idx);
							Message msg = new Message();
							msg.setData(data);
							msg.what = 1;
							_handler.sendMessage(msg);
							
							Helper.TipInfo("删除成功");
							
							return;
						} 
					}	
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				Helper.TipInfo("删除失败");
			}
		}.start();
	}
	
	
    /**
     * Matches only two-digit zero-padded months, so "11" gives 十一月 while "3" or "13" gives "**". A
     * null month throws here, and getView's catch then shows "$$".
     */
    public String getMonth(String month)
    {
    	String[] monthNames = {"一月","二月","三月","四月","五月","六月","七月","八月","九月","十月","十一月","十二月"} ;
    	String[] monthNumbers = {"01","02","03","04","05","06","07","08","09","10","11","12"} ;
    	
    	for(int i=0; i<12; i++)
    	{   
    	    if(month.equals(monthNumbers[i])){
    	    	return monthNames[i];
    	    }
    	}
    	return "**";
    }
}
