/*
 * Binds a list of Bundles to recycled attention rows, each showing a small head image, a title, a
 * time, an address and a count badge. The constructor keeps the caller's list as given, so the
 * rows reflect whatever that list holds when the list view asks for counts and views. getView
 * inflates a row only when no recycled view is offered and caches its child views in a ViewHolder
 * tag. It then fills them from the Bundle at that position.
 */
package com.cynolia.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.R;
import com.cynolia.app.manager.ImageDownload;
import com.cynolia.app.manager.Utils;

import java.util.ArrayList;

public class LvAttentionAdapter extends BaseAdapter{

	ArrayList<Bundle> list;
	Context context;
	LayoutInflater inflater;
	BitmapUtils bitmapUtils;

	ImageDownload imageDownload = new ImageDownload();

	public LvAttentionAdapter(Context context, ArrayList<Bundle> datas) {
		list = datas;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The small-size BitmapUtils from Utils loads each row's "image" URL into its head view.
		bitmapUtils = Utils.getBitmapUtils(context, Utils.BITMAPUTILS_SMALL);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's "extra" entry rather than the Bundle itself; callers cast it to the
		// type they expect.
		return list.get(position).get("extra");
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listview_attention_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.imageview_head);
			holder.title = (TextView) convertView.findViewById(R.id.textview_title);
			holder.time = (TextView) convertView.findViewById(R.id.textview_time);
			holder.address = (TextView) convertView.findViewById(R.id.textview_address);
			holder.count = (TextView) convertView.findViewById(R.id.textview_count);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		Bundle data = list.get(position);

		bitmapUtils.display(holder.image, data.getString("image"));

		holder.title.setText(data.getString("title"));
		holder.time.setText(data.getString("time"));
		holder.address.setText(data.getString("address"));

		String num = data.getString("count");
		// Each Bundle must hold a "count" string. "0" hides the badge and any other value, such as
		// "5", shows it. Both branches set visibility because a recycled row may carry the
		// previous row's state.
		if(num.equals("0"))
			holder.count.setVisibility(View.GONE);
		else{
			holder.count.setVisibility(View.VISIBLE);
			holder.count.setText(num);
		}

		return convertView;
	}

	public static class ViewHolder{
		public ImageView image;
		TextView title;
		TextView time;
		TextView count;
		TextView address;
	}
}
