/*
 * Hosts one of two sharing fragments, chosen from the launching intent, under a custom action bar
 * whose back button closes the activity. The "isWebShare" extra selects the web fragment, or the
 * small fragment plus a replaced title when false; the "id" and "title" extras go to whichever
 * fragment is built.
 */
package com.cynolia.app;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynolia.app.fragment.CommodityWeChatShareSmallFragment;
import com.cynolia.app.fragment.CommodityWeChatShareWebFragment;
import com.cynolia.app.fragment.PipoFragment;

/**
 * The annotation silences the lint check on fragment constructors, since both fragments here are
 * built with arguments.
 */
@SuppressLint("ValidFragment")
public class CommodityWechatShareActivity extends PipoActivity {
	static String TAG = "commodityWechateShareActivity :";
	ActionBar actionbar;
	LinearLayout linearLayout_content;
	FragmentManager fragmentManager;
	public PipoFragment currentFragment;
	// 是否为网页端分享，否则为客户端分享   boolean为true是网页端分享
	boolean mIsWebShare;
	String mId;

	TextView textview_actionbar_title;
	ImageButton imageButton_actioinbar_back;

	@Override
	public int onInitLayoutResource() {
		return R.layout.activity_commodity_wechat_share;
	}

	@Override
	public void initHandler() {
		mHandler = new Handler();
	}

	@Override
	public void initView() {

		linearLayout_content = (LinearLayout) findViewById(R.id.content);

		actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.actionbar_wechat_share);
		View actionbarView = actionbar.getCustomView();
		textview_actionbar_title = (TextView) actionbarView
				.findViewById(R.id.textview_actionbar_title);
		imageButton_actioinbar_back = (ImageButton) actionbarView
				.findViewById(R.id.imageButton_actionbar_back);
		
	}

	@Override
	public void initData() {

		Intent intent = getIntent();
		// A missing extra defaults to true, so callers that omit it get the web share.
		mIsWebShare = intent.getBooleanExtra("isWebShare", true);
		mId = intent.getStringExtra("id");
		String title = intent.getStringExtra("title");

		// initData writes to textview_actionbar_title, so initView must have run first.
		if (mIsWebShare) {
			currentFragment = new CommodityWeChatShareWebFragment(mId,title);
		} else{
			// Only this branch sets the title; the web branch keeps whatever the action bar layout
			// shows.
			textview_actionbar_title.setText("微图库-分享");
			currentFragment = new CommodityWeChatShareSmallFragment(mId,title);
		}

		fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.add(R.id.content, currentFragment).commit();

	}

	@Override
	public void initActionListener() {

		//返回按钮
		imageButton_actioinbar_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

}
