/*
 * Shows a paged grid of items for one nick and type, filtered by an all, sell or out status, and
 * opens CommodityActivity for a tapped item. A single OutRemindParam holds the request state.
 * initData fills it from the Intent, the status buttons and the page selector change it, and each
 * loadDate call sends whatever it holds at that moment. Every load runs on a new worker thread and
 * posts the page total and the new adapter back through mHandler. The page selector is shown only
 * when the user drags at the end of the grid.
 */
package com.cynolia.app;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;

import com.cynolia.app.adapter.GvOutRemindInfoAdapter;
import com.cynolia.app.manager.JSonHelper;
import com.cynolia.app.manager.PipoHttp;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.model.param.OutRemindParam;
import com.cynolia.app.model.param.RequestParamFactory;
import com.cynolia.app.view.PageSelector;
import com.cynolia.app.view.PageSelectorCallBack;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutRemindInfoActivity extends PipoActivity {

	ActionBar actionbar;
	ImageButton img_btn_actionbar_back;// 返回

	GridView gridView_content;
	PageSelector pageSelector;
	Button btn_all;
	Button btn_sell;
	Button btn_out;

	/**
	 * Shared by the UI listeners and the worker threads; the runnable posted in loadDate reads
	 * getPage when it runs, not when the request was sent.
	 */
	OutRemindParam outRemindParam = ((OutRemindParam) RequestParamFactory
			.getParam(RequestParamFactory.OUT_REMIND_INFO)); // 下架信息

	@Override
	public int onInitLayoutResource() {
		return R.layout.activity_outremind_putaway_info;
	}

	@Override
	public void initHandler() {

	}

	@Override
	public void initView() {
		actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.actionbar_outremind_putaway);
		img_btn_actionbar_back = (ImageButton) actionbar.getCustomView()
				.findViewById(R.id.imageButton_actionbar_back);

		btn_all = (Button) findViewById(R.id.button_goods_all);
		btn_sell = (Button) findViewById(R.id.button_goods_sell);
		btn_out = (Button) findViewById(R.id.button_goods_out);

		gridView_content = (GridView) findViewById(R.id.gridview_goods);
		pageSelector = (PageSelector) findViewById(R.id.pageSelector);
	}

	@Override
	public void initData() {

		Intent intent = getIntent();

		outRemindParam.setType(intent.getStringExtra("type"));
		outRemindParam.setNick(intent.getStringExtra("nick"));

		// Null when the previous screen was not in OUT mode; the null is still stored as the
		// request status.
		String status = intent.getStringExtra("status");
		outRemindParam.setStatus(status);
		outRemindParam.setPage("1");

		// Null or any status other than OUT falls back to highlighting the all button.
		if (status != null && status.equals(OutRemindParam.OUT)) {
			changeButtonState(btn_out);
		} else {
			changeButtonState(btn_all);
		}

		loadDate();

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

		img_btn_actionbar_back.setOnClickListener(actionbarClick);

		// GridView Click事件
		gridView_content
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(
								OutRemindInfoActivity.this,
								CommodityActivity.class);
						System.out.println("" + id);
						// The adapter's row id for the tapped cell, passed on as a string.
						intent.putExtra("id", "" + id);
						startActivity(intent);
					}
				});

		// gridview 滚动
		gridView_content.setOnScrollListener(new AbsListView.OnScrollListener() {

			// 是否显示翻页器
			boolean isEnd = false;
			// 是否拉到最底部
			boolean isLastItem = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// isEnd turns true when a drag starts and every onScroll clears it, so at idle it
				// is still true only if the grid did not move after the drag began.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					isEnd = true;
				} else if (scrollState == SCROLL_STATE_IDLE) {
					// Any idle state other than a motionless drag at the end hides the selector
					// again.
					if (isEnd && isLastItem) {
						pageSelector.setVisibility(View.VISIBLE);
					} else {
						pageSelector.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				isEnd = false;
				// Example: 20 items with first visible 14 and 6 on screen gives 14 + 6 = 20, so
				// the last item is showing.
				if (totalItemCount == firstVisibleItem + visibleItemCount) {
					isLastItem = true;
				} else {
					isLastItem = false;
				}
			}
		});

		// 翻页器事件
		pageSelector
				.setPageSelectorCallBack(new PageSelectorCallBack() {

					@Override
					public void onPageChanged(int currentPage) {
						// Keeps the current status and changes only the page before reloading.
						outRemindParam.setPage(currentPage + "");
						loadDate();
					}
				});

		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset first so the new status is requested from its first page.
				outRemindParam.setPage("1");
				switch (v.getId()) {
				case R.id.button_goods_all:
					outRemindParam.setStatus(OutRemindParam.ALL);
					changeButtonState(btn_all);
					loadDate();
					break;
				case R.id.button_goods_sell:
					outRemindParam.setStatus(OutRemindParam.SELL);
					changeButtonState(btn_sell);
					loadDate();
					break;
				case R.id.button_goods_out:
					outRemindParam.setStatus(OutRemindParam.OUT);
					changeButtonState(btn_out);
					loadDate();
					break;
				}
			}
		};

		btn_all.setOnClickListener(click);
		btn_out.setOnClickListener(click);
		btn_sell.setOnClickListener(click);
	}

	/**
	 * 获取数据
	 */
	private void loadDate() {
		new Thread() {
			public void run() {
				super.run();
				showLoadingDialog();
				PipoHttp pipoHttp = new PipoHttp();
				String jsonData = null;
				try {
					jsonData = pipoHttp.Connection(outRemindParam);
					System.out.println(outRemindParam.toString());
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					hideLoadingDialog();
				}
				// jsonData is null if the request threw; the finally block has already queued the
				// dialog dismissal.
				String errorInfo = Utils.checkErrorState(jsonData);
				if (errorInfo != null) {
					showInfoToast(errorInfo);
				} else {

					try {
						JSONObject rootJson = new JSONObject(jsonData);
						// A missing allpage throws before anything is posted; a missing data array
						// or row field throws after the page total was posted, leaving the grid
						// unchanged and showing the load-error toast.
						final String allpage = rootJson.getString("allpage");
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								pageSelector.setTotalPagers(
										outRemindParam.getPage(), allpage);
							}
						});

						ArrayList<Bundle> listArray = new ArrayList<Bundle>();
						JSONArray ja = rootJson.getJSONArray("data");
						String type = outRemindParam.getType();
						for (int i = 0; i < ja.length(); i++) {

							JSONObject jsonObj = ja.getJSONObject(i);

							Bundle map = new Bundle();
							JSonHelper helper = new JSonHelper(map, jsonObj);
							helper.putString("id");
							helper.putString("title");
							helper.putString("price");
							helper.putString("down_time");
							helper.putString("picture");
							helper.putString("state");
							helper.putString("link");
							// The request's type is added to every row next to the fields copied
							// by JSonHelper.
							map.putString("type", type);
							listArray.add(map);

						}

						final GvOutRemindInfoAdapter adapter = new GvOutRemindInfoAdapter(
								listArray, OutRemindInfoActivity.this);// listArray作为GridView的数据源
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								gridView_content.setAdapter(adapter);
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

	/**
	 * Keeps exactly one status button selected: all three are cleared, then the given one is set.
	 */
	private void changeButtonState(Button btn) {
		btn_all.setSelected(false);
		btn_sell.setSelected(false);
		btn_out.setSelected(false);

		btn.setSelected(true);
	}

}
