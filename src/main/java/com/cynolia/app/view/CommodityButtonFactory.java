/*
 * Builds styled buttons for commodity choices from one shared factory instance, which is created
 * on the first request.
 */
package com.cynolia.app.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cynolia.app.AppInfo;
import com.cynolia.app.R;

public class CommodityButtonFactory {
	
	private CommodityButtonFactory(){
		
	}
	
	static CommodityButtonFactory factory;
	
	public static CommodityButtonFactory getFactory(){
		if(factory == null){
			factory = new CommodityButtonFactory();
		}
		return factory;
	}
	
	/**
	 * The height is 30 scaled by AppInfo.density, so at density 2.0 it is 60 pixels. The 50
	 * margins are raw pixels and the text size 11 is in scaled pixels.
	 */
	public Button getButton(String text,Context con){
		Button btn = new Button(con);
		btn.setText(text);
		ColorStateList colorStateList = con.getResources().getColorStateList(R.color.selector_commodity_text);
		btn.setTextColor(colorStateList);
		btn.setTextSize(11);
		
		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,(int) (30 * AppInfo.density));
		params.setMargins(50, 50, 50, 50);
		btn.setLayoutParams(params);
		btn.setGravity(Gravity.CENTER);
		btn.setBackgroundResource(R.drawable.selector_commodity_button);
		return btn;
	}
}
