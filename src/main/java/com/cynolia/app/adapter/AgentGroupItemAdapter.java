/*
 * Binds a list of Bundles to rows of the agent group list, one row per Bundle, each showing a
 * title, an info text, a sign marker and an image loaded through BitmapUtils. Rows are recycled
 * through a ViewHolder kept in each row's tag, so child views are looked up only when a row is
 * first inflated.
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
import com.cynolia.app.manager.Utils;

import java.util.ArrayList;

public class AgentGroupItemAdapter extends BaseAdapter {
	Context context;
	BitmapUtils bitmapUtils;
	ArrayList<Bundle> list;
	LayoutInflater inflater;

	public AgentGroupItemAdapter(Context c, ArrayList<Bundle> list) {
		this.list = list;
		context = c;
		// One BitmapUtils, built by Utils with the BITMAPUTILS_USUALLY setting, loads the image of
		// every row.
		bitmapUtils = Utils.getBitmapUtils(context,Utils.BITMAPUTILS_USUALLY);
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Bundle's "extra" value rather than the Bundle itself, so whatever reads
		// getItem receives that value.
		return list.get(position).get("extra");
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_agent_group_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.textview_agent_title);
			viewHolder.sign = (TextView) convertView
					.findViewById(R.id.textview_agent_sign);
			viewHolder.info = (TextView) convertView
					.findViewById(R.id.textview_agent_info);
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.imageview_agent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Bundle b = list.get(position);
		viewHolder.title.setText(b.getString("title"));
		// The sign view shows only when "sign" is exactly "1". Any other value sets GONE, which
		// also clears a marker left on a recycled row.
		if (b.getString("sign").equals("1")) {
			viewHolder.sign.setVisibility(View.VISIBLE);
		} else {
			viewHolder.sign.setVisibility(View.GONE);
		}
		viewHolder.info.setText(b.getString("info"));
		bitmapUtils.display(viewHolder.image, b.getString("image"));
		return convertView;
	}

	public static class ViewHolder {
		TextView title;
		TextView sign;
		TextView info;
		public ImageView image;
	}

}
