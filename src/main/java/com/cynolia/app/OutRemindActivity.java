/*
 * Fetches a list of entries on a worker thread, turns each JSON object into a Bundle and shows
 * them in a ListView, then opens OutRemindInfoActivity for the tapped entry. PipoActivity runs
 * setup in the order initHandler, initView, initActionListener, initData, so listeners are bound
 * before initData starts the request. mType only decides whether the detail screen is started with
 * the OUT status.
 */
package com.cynolia.app;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cynolia.app.adapter.LvPutOrRemindAdapter;
import com.cynolia.app.adapter.PipoAdapter;
import com.cynolia.app.manager.PipoHttp;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.model.param.OutRemindParam;
import com.cynolia.app.model.param.RequestParamFactory;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutRemindActivity extends PipoActivity {

	ListView listView_Content;// 商品信息

	ActionBar actionbar;
	ImageButton imageButton_actionbar_back;// 返回

	/**
	 * Set from the "type" extra, defaulting to PUT; any value other than OUT sends no status
	 * extra, and the detail screen then starts with its all button selected.
	 */
	int mType;
	public static int OUT = 1;
	public static int PUT = 2;

	@Override
	public int onInitLayoutResource() {

		return R.layout.activity_putaway_or_outremind;
	}

	@Override
	public void initHandler() {
		// Replaces the base handler with one created here on the UI thread, so the worker thread
		// in loadJsonData posts its UI work to the main looper.
		mHandler = new Handler();
	}

	@Override
	public void initView() {
		listView_Content = (ListView) findViewById(R.id.listView_content);

		actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.actionbar_outremind_putaway);
		imageButton_actionbar_back = (ImageButton) actionbar.getCustomView()
				.findViewById(R.id.imageButton_actionbar_back);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		mType = intent.getIntExtra("type", OutRemindActivity.PUT);

		loadJsonData();
	}

	@Override
	public void initActionListener() {

		// 动作条click事件
		View.OnClickListener actionbarClick = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 动作条退出
				case R.id.imageButton_actionbar_back:
					finish();
					break;
				}

			}

		};

		imageButton_actionbar_back.setOnClickListener(actionbarClick);

		// listview 点击事件

		listView_Content
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(OutRemindActivity.this,
								OutRemindInfoActivity.class);
						LvPutOrRemindAdapter adapter = ((LvPutOrRemindAdapter) parent
								.getAdapter());
						// Rows come from the list built in loadJsonData, so position indexes that
						// list; nick and type are forwarded unchanged.
						Bundle bundle = adapter.getList().get(position);
						intent.putExtra("nick", bundle.getString("nick"));
						if (mType == OutRemindActivity.OUT) {
							intent.putExtra("status", OutRemindParam.OUT);
						}
						intent.putExtra("type", bundle.getString("type"));
						startActivity(intent);
					}
				});

	}

	private void loadJsonData() {
		new Thread() {
			public void run() {
				super.run();
				// Both dialog calls only post to mHandler, so they queue in order and the hide
				// always runs after the show.
				showLoadingDialog();
				PipoHttp pipoHttp = new PipoHttp();
				String jsonData = null;
				
				try {
					jsonData = pipoHttp.Connection(RequestParamFactory.getParam(RequestParamFactory.OUT_REMIND));
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// In finally so the dialog is dismissed even when the request throws; jsonData
					// then stays null and still goes to Utils.checkErrorState.
					hideLoadingDialog();
				}
				
				String errorInfo = Utils.checkErrorState(jsonData);
				if (errorInfo != null) {
					showInfoToast(errorInfo);
					// Only this exact error text sends the user to LoginActivity and closes this
					// screen; other errors just show the toast.
					if (errorInfo.equals("登录超时")) {
						Intent intent = new Intent(OutRemindActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
				} else {

					try {
						JSONArray ja = new JSONArray(jsonData);
						ArrayList<Bundle> listItem = new ArrayList<Bundle>();

						// getString throws when any of the four keys is missing, which drops the
						// whole list and shows the load-error toast instead.
						for (int i = 0; i < ja.length(); i++) {

							JSONObject jObject = ja.getJSONObject(i);

							Bundle map = new Bundle();
							map.putString("nick", jObject.getString("nick"));
							map.putString("count", jObject.getString("count"));
							map.putString("type", jObject.getString("type"));
							map.putString("date", jObject.getString("date"));

							listItem.add(map);
						}
						// 生成适配器的Item和动态数组对应的元素
						final PipoAdapter adapter = new LvPutOrRemindAdapter(
								listItem, OutRemindActivity.this);// 数据源
																	// listItem作为ListView的数据源
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								listView_Content.setAdapter(adapter);
							}
						});

					} catch (JSONException e) {
						e.printStackTrace();
						showInfoToast("加载出错，请稍后再试");
					}
				}
			};
		}.start();
	}
}
