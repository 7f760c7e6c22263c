/*
 * Fills a grid of collected goods from a list of Bundles, each cell showing an image, a title and
 * a price. Tapping the image opens CommodityActivity with the Bundle's "extra" value as "id". An
 * empty list still yields one cell, a plain TextView with a not-found message, so getCount and
 * getView both branch on the list size. Other cells are recycled through a ViewHolder kept in the
 * tag.
 */
package com.cynolia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.CommodityActivity;
import com.cynolia.app.R;
import com.cynolia.app.manager.ImageDownload;
import com.cynolia.app.manager.Utils;

import java.util.ArrayList;

public class GvCollectItemAdapter extends BaseAdapter {
	Context context;
	BitmapUtils bitmapUtils;
	ArrayList<Bundle> list;
	LayoutInflater inflater;
	ImageDownload imageDownload = new ImageDownload();

	public GvCollectItemAdapter(Context c, ArrayList<Bundle> list) {
		super();
		this.list = list;
		this.context = c;
		inflater = LayoutInflater.from(context);
		bitmapUtils = Utils.getBitmapUtils(context,Utils.BITMAPUTILS_MEDIUM);
	}

	@Override
	public int getCount() {
		// Reports one cell for an empty list so that the placeholder text can appear: 0 items
		// gives 1, and 5 items give 5.
		return list.size() == 0 ? 1 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position).get("extra");
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Returns before any list access, so position 0 of an empty list never reaches list.get.
		if (list.size() == 0) {
			TextView t = new TextView(context);
			t.setText("查不到合适的东西");
			return t;
		}
		ViewHolder viewholder;
		// A recycled placeholder cell has no holder, so a new cell is made for it.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_collect_item, null);
			viewholder.image = (ImageView) convertView
					.findViewById(R.id.imageview_goods);
			viewholder.title = (TextView) convertView
					.findViewById(R.id.textview_goods_title);
			viewholder.price = (TextView) convertView
					.findViewById(R.id.textview_goods_price);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		Bundle b = list.get(position);
		bitmapUtils.display(viewholder.image, b.getString("image"));
		// Captured as final for the listener below. The listener is set again on every bind, so a
		// recycled cell opens the goods it now shows.
		final String goodsId = b.getString("extra");

		viewholder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, CommodityActivity.class);
				i.putExtra("id", goodsId);
				context.startActivity(i);
			}
		});
		viewholder.title.setText(b.getString("title"));
		viewholder.price.setText("￥"+b.getString("price"));

		return convertView;
	}

	public static class ViewHolder {
		public ImageView image;
		TextView title;
		TextView price;
	}

}
