package com.cynolia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.cynolia.app.R;
import com.cynolia.app.StoreActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per floor: the floor title ("floor") and its stores ("data") through LvMarketSubAdapter.
 * A store tap opens its store page.
 */
public class LvMarketAdapter extends BaseAdapter {

	ArrayList<HashMap<String, Object>> list;
	Context context;
	LayoutInflater inflater;

	public LvMarketAdapter(Context context, ArrayList<HashMap<String, Object>> datas) {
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
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String getFloor(int position) {
		return (String) list.get(position).get("floor");
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_market_item, null);
			holder.floor = (TextView) convertView.findViewById(R.id.textview_floor);
			holder.stores = (GridView) convertView.findViewById(R.id.listview_market_sub);
			holder.stores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent intent = new Intent(context, StoreActivity.class);
					intent.putExtra("id", parent.getItemAtPosition(position).toString());
					context.startActivity(intent);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.floor.setText(getFloor(position));
		holder.stores.setAdapter(new LvMarketSubAdapter(context,
				(ArrayList<HashMap<String, String>>) list.get(position).get("data")));
		return convertView;
	}

	static class ViewHolder {
		TextView floor;
		GridView stores;
	}
}
