/*
 * Fills a recommendation grid from Bundles, each cell showing an image, a price, a title, a refund
 * marker and an optional button that opens CommodityWechatShareActivity for the item's "extra" id.
 * This adapter has no empty-list placeholder: getCount is just the list size. Inflated cells keep
 * a ViewHolder in their tag for reuse.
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
import com.cynolia.app.manager.Utils;

import java.util.ArrayList;

public class GvRecommendItemAdapter extends BaseAdapter {
	ArrayList<Bundle> list;
	LayoutInflater inflater;
	Context context;
	BitmapUtils bitmapUtils;
	public GvRecommendItemAdapter(Context c,ArrayList<Bundle> arrayList) {
		inflater=LayoutInflater.from(c);	
		list=arrayList;
		context=c;	
		bitmapUtils = Utils.getBitmapUtils(context,Utils.BITMAPUTILS_USUALLY);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		// Gives the "extra" string, the same value that the share button later passes as "id".
		return list.get(i).getString("extra");

	}

	@Override
	public long getItemId(int i) {
		// Uses the position as the item id.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("position"+position);
		// This holder is filled only when a view is inflated. For a recycled view it is replaced
		// by the holder stored in the tag.
		ViewHolder viewholder = new ViewHolder();
		if (convertView==null) {	
			
			convertView=inflater.inflate(R.layout.gridview_recommend_item, null);
			viewholder.image=(ImageView) convertView.findViewById(R.id.recommend_item_image);
			viewholder.price=(TextView) convertView.findViewById(R.id.recommend_item_price);
			viewholder.title=(TextView) convertView.findViewById(R.id.recommend_item_title);
			viewholder.refund = (ImageView) convertView
					.findViewById(R.id.imageview_store_refund);
			viewholder.button_weitu = (Button) convertView
					.findViewById(R.id.button_small_image);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		
		Bundle b=list.get(position);
		
	
		bitmapUtils.display(viewholder.image, b.getString("image"));
		viewholder.price.setText("￥"+b.getString("price"));
		viewholder.title.setText(b.getString("title"));
		
		// The refund icon shows only for "1". GONE is set otherwise, which resets a recycled cell.
		if (b.getString("is_tui").equals("1")) {
			viewholder.refund.setVisibility(View.VISIBLE);
		} else {
			viewholder.refund.setVisibility(View.GONE);
		}
		// The button is shown and given a listener only when "has_weitu" is "1". The final goodsId
		// makes each cell's listener open its own item.
		if (b.getString("has_weitu").equals("1")) {
			viewholder.button_weitu.setVisibility(View.VISIBLE);
			final String goodsId = b.getString("extra");
			viewholder.button_weitu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,
							CommodityWechatShareActivity.class);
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
	static class ViewHolder{
		public ImageView image;
		public TextView price;
		public TextView title;
		public Button button_weitu;
		public ImageView refund;
	}

}
