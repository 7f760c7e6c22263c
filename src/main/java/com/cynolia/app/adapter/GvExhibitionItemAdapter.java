package com.cynolia.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.R;
import com.cynolia.app.manager.Utils;

import java.util.ArrayList;

/**
 * Home exhibition grid: title, price and image of each advertised goods. getItem returns the
 * goods id ("extra").
 */
public class GvExhibitionItemAdapter extends PipoAdapter {

	BitmapUtils bitmapUtils;

	public GvExhibitionItemAdapter(Context context, ArrayList<Bundle> list) {
		super(list, context);
		bitmapUtils = Utils.getBitmapUtils(context, Utils.BITMAPUTILS_USUALLY);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_recommend_item, null);
			convertView.findViewById(R.id.imageview_store_refund).setVisibility(View.GONE);
			convertView.findViewById(R.id.button_small_image).setVisibility(View.GONE);
		}
		Bundle b = list.get(position);
		bitmapUtils.display(convertView.findViewById(R.id.recommend_item_image), b.getString("image"));
		((TextView) convertView.findViewById(R.id.recommend_item_price)).setText("￥" + b.getString("price"));
		((TextView) convertView.findViewById(R.id.recommend_item_title)).setText(b.getString("title"));
		return convertView;
	}

}
