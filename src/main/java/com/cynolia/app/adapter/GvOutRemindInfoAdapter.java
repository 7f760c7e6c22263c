/*
 * Grid adapter on top of PipoAdapter's list, context and inflater. Each cell shows a title, a
 * price, a "down_time" text, an image, a state badge and a link button. The "state" value picks
 * the badge, and "type" picks which button art appears, if any. The button opens the Bundle's
 * "link" through an ACTION_VIEW intent. Cells are recycled through a Holder kept in the tag.
 */
package com.cynolia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.AppInfo;
import com.cynolia.app.R;

import java.util.ArrayList;

public class GvOutRemindInfoAdapter extends PipoAdapter {
	BitmapUtils bitmapUtils;

	public GvOutRemindInfoAdapter(ArrayList<Bundle> l, Context c) {
		super(l, c);
		// This adapter builds its own BitmapUtils with AppInfo.IMAGE_CACHE_MEDIUM instead of
		// getting one from Utils.
		bitmapUtils = new BitmapUtils(c, AppInfo.IMAGE_CACHE_MEDIUM);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Holder viewholder;
		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.gridview_putaway_or_remind_item, null);
			viewholder = new Holder();

			viewholder.image = (ImageView) convertView
					.findViewById(R.id.imageview_goods);
			viewholder.state = (ImageView) convertView
					.findViewById(R.id.imageview_state);
			viewholder.title = (TextView) convertView
					.findViewById(R.id.textview_goods_title);
			viewholder.time = (TextView) convertView
					.findViewById(R.id.textview_time);
			viewholder.price = (TextView) convertView
					.findViewById(R.id.textview_goods_price);
			viewholder.link = (Button) convertView
					.findViewById(R.id.button_link);
			convertView.setTag(viewholder);
		} else {
			viewholder = (Holder) convertView.getTag();
		}
		Bundle b = list.get(position);
		viewholder.title.setText(b.getString("title"));
		viewholder.price.setText("￥" + b.getString("price"));
		viewholder.time.setText(b.getString("down_time"));

		bitmapUtils.display(viewholder.image, b.getString("picture"));
		String state = b.getString("state");
		// "1" and "2" each show their own drawable, while "0" and any other value hide the badge.
		// Every branch sets visibility because a recycled cell keeps the previous item's state.
		if (state.equals("0")) {
			viewholder.state.setVisibility(View.GONE);
		} else if (state.equals("1")) {
			viewholder.state.setVisibility(View.VISIBLE);
			viewholder.state.setImageResource(R.drawable.ic_undercarriage);
		} else if (state.equals("2")) {
			viewholder.state.setVisibility(View.VISIBLE);
			viewholder.state.setImageResource(R.drawable.ic_u_delete);
		} else {
			viewholder.state.setVisibility(View.GONE);
		}
		String type = b.getString("type");
		// Only "tb" and "ali" show the button, each with its own background. "weixin" and any
		// other type hide it.
		if (type.equals("tb")) {
			viewholder.link.setVisibility(View.VISIBLE);
			viewholder.link.setBackgroundResource(R.drawable.ic_tblj);
		} else if (type.equals("ali")) {
			viewholder.link.setVisibility(View.VISIBLE);
			viewholder.link.setBackgroundResource(R.drawable.ic_allj);
		} else if (type.equals("weixin")) {
			viewholder.link.setVisibility(View.GONE);
		} else {
			viewholder.link.setVisibility(View.GONE);
		}
		// The listener is set even when the button is hidden. A GONE button receives no taps, so
		// only a visible button opens its link.
		final String link = b.getString("link");
		viewholder.link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(link));
				context.startActivity(i);
			}
		});

		return convertView;
	}

	class Holder {
		ImageView image;
		ImageView state;
		TextView title;
		TextView time;
		TextView price;
		Button link;
	}

}
