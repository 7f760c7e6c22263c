/*
 * Shows store rental listings, each row with a colored type label, a "new" badge, a title, a phone
 * number and a date read from its Bundle. Views are recycled through a ViewHolder cached in the
 * row tag, and getItem returns the row's raw "extra" value.
 */
package com.cynolia.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cynolia.app.R;

import java.util.ArrayList;

public class StoreRentItemAdapter extends BaseAdapter {

	ArrayList<Bundle> list;
	LayoutInflater inflater;
	Context context;

	public StoreRentItemAdapter(Context context, ArrayList<Bundle> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the stored object as is, with no cast to String, so any type stored under
		// "extra" comes back unchanged.
		return list.get(position).get("extra");
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_store_rent_item,
					null);
			holder = new ViewHolder();
			holder.type = (TextView) convertView
					.findViewById(R.id.textview_rent_type);
			holder.newest = (TextView) convertView
					.findViewById(R.id.textview_rent_new);
			holder.title = (TextView) convertView
					.findViewById(R.id.textview_rent_title);
			holder.phone = (TextView) convertView
					.findViewById(R.id.textview_rent_phone);
			holder.date = (TextView) convertView
					.findViewById(R.id.textview_rent_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binds only when the position falls inside the list; otherwise the row view is returned
		// without being rebound.
		if (list.size() > position) {
			Bundle data = list.get(position);
			// Codes "1" to "4" each set their own label and background shape. Any other code
			// leaves the text and background from the last row that used this recycled view.
			String type = data.getString("type");
			if (type.equals("1")) {
				holder.type.setText("出租");
				holder.type.setBackgroundResource(R.drawable.shape_bg_rent1);
			} else if (type.equals("2")) {
				holder.type.setText("转让");
				holder.type.setBackgroundResource(R.drawable.shape_bg_rent2);
			} else if (type.equals("3")) {
				holder.type.setText("求租");
				holder.type.setBackgroundResource(R.drawable.shape_bg_rent3);
			} else if (type.equals("4")) {
				holder.type.setText("求购");
				holder.type.setBackgroundResource(R.drawable.shape_bg_rent4);
			}
			// Only "0" hides the badge. Both branches set visibility because recycled views keep
			// their last state.
			if (data.getString("new").equals("0")) {
				holder.newest.setVisibility(View.GONE);
			} else {
				holder.newest.setVisibility(View.VISIBLE);
			}
			holder.title.setText(data.getString("title"));
			holder.phone.setText(data.getString("phone"));
			holder.date.setText(data.getString("date"));
		}

		return convertView;
	}

	static class ViewHolder {
		TextView type;
		TextView newest;
		TextView title;
		TextView phone;
		TextView date;
	}

}
