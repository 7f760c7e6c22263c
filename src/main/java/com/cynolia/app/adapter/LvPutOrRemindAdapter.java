/*
 * Fills rows from the list and inflater that PipoAdapter holds, showing a channel icon, "nick" as
 * the title, "date" as the time and a count badge. A row is inflated once and then reuses its
 * ViewHolder tag. Each bind resets the text, the badge visibility and the icon, so recycled rows
 * carry nothing over.
 */
package com.cynolia.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynolia.app.R;

import java.util.ArrayList;

public class LvPutOrRemindAdapter extends PipoAdapter{

	/**
	 * The arguments come in the order list, then context, which is the reverse of the other
	 * adapters here.
	 */
	public LvPutOrRemindAdapter(ArrayList<Bundle> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_putaway_or_outremind_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.imageview_head);
			holder.title = (TextView) convertView.findViewById(R.id.textview_title);
			holder.time = (TextView) convertView.findViewById(R.id.textview_time);
			holder.count = (TextView) convertView.findViewById(R.id.textview_count);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		Bundle item = list.get(position);

		holder.title.setText(item.getString("nick"));

		String count = item.getString("count");
		// "count" must be present. "0" hides the badge, while a value such as "12" shows it with
		// that text.
		if(count.equals("0"))
			holder.count.setVisibility(View.GONE);
		else{
			holder.count.setVisibility(View.VISIBLE);
			holder.count.setText(count);
		}

		holder.time.setText(item.getString("date"));

		String type = item.getString("type");
		// Only "weixin", "tb" and "ali" set an icon. Other types show none, as rows are recycled.
		if(type.equals("weixin"))
			holder.image.setImageResource(R.drawable.ic_tx_wx);
		else if(type.equals("tb"))
			holder.image.setImageResource(R.drawable.ic_tx_tb);
		else if(type.equals("ali"))
			holder.image.setImageResource(R.drawable.ic_tx_al);
		else
			holder.image.setImageDrawable(null);

		return convertView;
	}

	class ViewHolder{
		ImageView image;
		TextView title;
		TextView time;
		TextView count;
	}

}
