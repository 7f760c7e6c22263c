package com.cynolia.app.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows each row's "data" string in the TextView textViewId of the given layout. getItem returns
 * the row's "extra".
 */
public class TextViewDataAdapter extends PipoAdapter {

	int layout;
	int textViewId;

	public TextViewDataAdapter(Context context, int layout, int textViewId, ArrayList<Bundle> list) {
		super(list, context);
		this.layout = layout;
		this.textViewId = textViewId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layout, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(textViewId);
		text.setText(list.get(position).getString("data"));
		return convertView;
	}

}
