package com.cynolia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.R;
import com.cynolia.app.manager.Utils;

/**
 * One thumbnail per cell of a 微图 post.
 */
public class GvSmallImageCommodityItemAdapter extends BaseAdapter {

	String[] thumbs;
	LayoutInflater inflater;
	BitmapUtils bitmapUtils;

	public GvSmallImageCommodityItemAdapter(Context context, String[] thumbs) {
		this.thumbs = thumbs == null ? new String[0] : thumbs;
		inflater = LayoutInflater.from(context);
		bitmapUtils = Utils.getBitmapUtils(context, Utils.BITMAPUTILS_SMALL);
	}

	@Override
	public int getCount() {
		return thumbs.length;
	}

	@Override
	public Object getItem(int position) {
		return thumbs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.layout_grid_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.img);
		bitmapUtils.display(image, thumbs[position]);
		return convertView;
	}

}
