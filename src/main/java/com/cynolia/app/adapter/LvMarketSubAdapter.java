/*
 * Binds a list of string maps to recycled store rows that show a name, a location and two flag
 * icons. Each bind reads "name" and "location" as text. It shows the refund icon only when
 * "return" is "1" and the package icon only when "pack" is "1". Views come from a ViewHolder tag
 * after the first inflation, and getItem returns each map's "extra" string.
 */
package com.cynolia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolia.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class LvMarketSubAdapter extends BaseAdapter{

	View[] itemView;
	ArrayList<HashMap<String,String>> list;
	Context context;
	LayoutInflater inflater;

	public LvMarketSubAdapter(Context context, ArrayList<HashMap<String,String>> datas) {
		list = datas;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position).get("extra");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HashMap<String,String> data = new HashMap<String,String>();

		// The row's own map replaces the empty one built above; the row's map is read but never
		// changed here.
		data = list.get(position);

		ViewHolder holder;

		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_market_item_sub, null);
			holder.store_location = (TextView) convertView.findViewById(R.id.textview_store_location);
			holder.store_name = (TextView) convertView.findViewById(R.id.textview_store_name);
			holder.refund = (ImageView) convertView.findViewById(R.id.imageview_store_refund);
			holder.data_package = (ImageView) convertView.findViewById(R.id.imageview_store_data_package);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.store_name.setText(data.get("name"));
		holder.store_location.setText(data.get("location"));

		// Both flags are compared as exact strings, so only "1" shows an icon, and every map must
		// hold both the "return" and the "pack" keys. Visibility is set either way because
		// recycled rows keep their last state.
		boolean refund = data.get("return").equals("1");
		if(refund){
			holder.refund.setVisibility(View.VISIBLE);
		}else{
			holder.refund.setVisibility(View.GONE);
		}

		if(data.get("pack").equals("1"))
			holder.data_package.setVisibility(View.VISIBLE);
		else
			holder.data_package.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Inflation fills only the name, location, refund and package views.
	 */
	static class ViewHolder{
		TextView store_name;
		TextView store_location;
		ImageView refund;
		ImageView data_package;
		TextView store_id;
		View view;
	}
}
