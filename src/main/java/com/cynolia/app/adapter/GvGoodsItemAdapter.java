/*
 * Binds goods Bundles to grid cells that show an image, a title, a price, a refund marker and an
 * optional button that opens CommodityWechatShareActivity. An empty list appears as one disabled
 * placeholder cell holding a not-found TextView: getCount reports 1, isEnabled turns taps off, and
 * getView returns the TextView before it touches the list. All other cells are recycled through
 * the public ViewHolder, which GvStoreGoodsAdapter also uses for the same layout.
 */
package com.cynolia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.CommodityWechatShareActivity;
import com.cynolia.app.R;
import com.cynolia.app.manager.ImageDownload;
import com.cynolia.app.manager.Utils;

import java.util.ArrayList;

public class GvGoodsItemAdapter extends BaseAdapter {
	Context context;
	BitmapUtils bitmapUtils;
	ArrayList<Bundle> list;
	LayoutInflater inflater;
	ImageDownload imageDownload;

	public GvGoodsItemAdapter(Context c, ArrayList<Bundle> list) {
		super();
		this.list = list;
		this.context = c;
		inflater = LayoutInflater.from(context);
		bitmapUtils = Utils.getBitmapUtils(context, Utils.BITMAPUTILS_MEDIUM);
	}

	@Override
	public int getCount() {
		// 0 items give 1 placeholder cell, and n items give n cells.
		return list.size() == 0 ? 1 : list.size();
	}

	@Override
	public boolean isEnabled(int position) {
		// The placeholder cell of an empty list is no item, so a tap on it does nothing.
		return list.size() != 0;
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
		System.out.println("getview  ll   "+position);

		if (list.size() == 0) {
			TextView t = new TextView(context);
			t.setText("查不到合适的东西");
			return t;
		}
		ViewHolder viewholder;
		// A recycled placeholder cell has no holder, so a new cell is made for it.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			viewholder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_goods_item, null);
			viewholder.image = (ImageView) convertView
					.findViewById(R.id.imageview_goods);
			viewholder.title = (TextView) convertView
					.findViewById(R.id.textview_goods_title);
			viewholder.price = (TextView) convertView
					.findViewById(R.id.textview_goods_price);
			viewholder.refund = (ImageView) convertView
					.findViewById(R.id.imageview_store_refund);
			viewholder.button_weitu = (Button) convertView
					.findViewById(R.id.button_small_image);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		Bundle b = list.get(position);
		try {
		// Errors from image loading are caught and printed, so the title, price and flags below
		// are still bound for that cell.
		bitmapUtils.display(viewholder.image, b.getString("image"));
		} catch(Exception x) {
			x.printStackTrace();
		}
		viewholder.title.setText(b.getString("title"));
		viewholder.price.setText("￥"+b.getString("price"));

		// The refund icon shows only when "is_tui" is exactly "1". Otherwise GONE is set, because
		// a recycled cell may still show it from its previous item.
		if (b.getString("is_tui").equals("1")) {
			viewholder.refund.setVisibility(View.VISIBLE);
		} else {
			viewholder.refund.setVisibility(View.GONE);
		}
		// When shown, the button gets a new listener on each bind, with this item's "extra" id
		// captured. A GONE button takes no taps, so the old listener left on a hidden button never
		// fires.
		if (b.getString("has_weitu").equals("1")) {
			viewholder.button_weitu.setVisibility(View.VISIBLE);
			final String goodsId = b.getString("extra");
			viewholder.button_weitu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,
							CommodityWechatShareActivity.class);
					// The share activity receives "isWebShare" as false along with the goods id
					// under "id".
					i.putExtra("isWebShare", false);
					i.putExtra("id", goodsId);
					context.startActivity(i);
				}
			});
		} else {
			viewholder.button_weitu.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView price;
		public ImageView refund;
		public Button button_weitu;
	}

}
