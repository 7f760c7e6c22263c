/*
 * Binds goods Bundles to recycled rows that show a medium image, a title, a price with a yuan
 * sign, a merchant, a refund marker and a 微图 button. Rows are inflated once and then reused
 * through a ViewHolder tag. Each bind resets every child's content and visibility from the Bundle
 * at that position. The 微图 button appears only when "has_weitu" is "1", and it opens
 * CommodityWechatShareActivity for the row's "extra" goods id with isWebShare set to false.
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

public class LvGoodsItemAdapter extends BaseAdapter{

	ArrayList<Bundle> list;
	Context context;
	LayoutInflater inflater;
	BitmapUtils bitmapUtils;

	ImageDownload imageDownload = new ImageDownload();

	public LvGoodsItemAdapter(Context context, ArrayList<Bundle> datas) {
		list = datas;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The medium-size BitmapUtils from Utils loads each row's "image" URL into the goods image
		// view.
		bitmapUtils = Utils.getBitmapUtils(context, Utils.BITMAPUTILS_MEDIUM);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns "extra", the same value that the 微图 click passes on as "id".
		return list.get(position).get("extra");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listview_goods_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.imageview_goods);
			holder.title = (TextView) convertView.findViewById(R.id.textview_goods_title);
			holder.price = (TextView) convertView.findViewById(R.id.textview_goods_price);
			holder.merchant = (TextView) convertView.findViewById(R.id.textview_goods_merchant);
			holder.refund = (ImageView) convertView.findViewById(R.id.imageview_store_refund);
			holder.button_weitu = (Button) convertView.findViewById(R.id.button_small_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		Bundle data = list.get(position);

		bitmapUtils.display(holder.image, data.getString("image"));

		holder.title.setText(data.getString("title"));
		// A price of "39.90" shows as "￥39.90". A missing price shows as "￥null", because string
		// concatenation turns null into "null".
		holder.price.setText("￥" + data.getString("price"));
		holder.merchant.setText(data.getString("merchant"));

		// "is_tui" must be present. Only "1" shows the refund marker; otherwise it is hidden, so a
		// recycled row does not keep it.
		if(data.getString("is_tui").equals("1")){
			holder.refund.setVisibility(View.VISIBLE);
		}else{
			holder.refund.setVisibility(View.GONE);
		}
		/** 是否有微图 */
		if(data.getString("has_weitu").equals("1")){
			holder.button_weitu.setVisibility(View.VISIBLE);
			// The id is copied to a final local so the anonymous listener captures this row's
			// value. The listener is set on every bind, so a recycled button opens the current
			// row's goods rather than an earlier row's.
			final String goodsId = data.getString("extra");
			holder.button_weitu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, CommodityWechatShareActivity.class);
					i.putExtra("isWebShare", false);
					i.putExtra("id", goodsId);
					context.startActivity(i);
				}
			});
		}else{
			holder.button_weitu.setVisibility(View.GONE);
		}

		return convertView;
	}

	public static class ViewHolder{
		public ImageView image;
		public TextView title;
		public TextView price;
		public TextView merchant;
		public ImageView refund;
		public Button button_weitu;
	}
}
