/*
 * Shows the user's collected items as a paged grid loaded from the server. loadCollectData runs
 * the request on a new thread, fills mCollectList with one Bundle per item and sends a
 * DISPLAY_COLLECT message; the handler from initHandler then binds that list to the grid. The page
 * selector triggers reloads through its callback and is revealed by the grid's scroll listener.
 * The loading overlay is shown and hidden by runnables posted to the same handler.
 */
package com.cynolia.app;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolia.app.adapter.GvCollectItemAdapter;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.util.Helper;
import com.cynolia.app.util.HttpHelper;
import com.cynolia.app.view.PageSelector;
import com.cynolia.app.view.PageSelectorCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollectActivity extends PipoActivity {

	ActionBar actionbar;
	GridView gridview_content;
	PageSelector pageSelector;
	TextView textview_actionbar_edit;
	Button button_actionbar_back, button_actionbar_menu;
	RelativeLayout relativelayout_loading;

	int mCurrentPage = 1;
	/**
	 * Replaced by a new list on each successful load, so the adapter built afterwards holds only
	 * the latest page.
	 */
	ArrayList<Bundle> mCollectList = new ArrayList<Bundle>();

	@Override
	public int onInitLayoutResource() {
		return R.layout.activity_collect;
	}

	@Override
	public void initHandler() {
		// The no-argument Handler binds to the looper of the thread calling initHandler, so
		// messages and runnables posted from the loader thread run there.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case AppInfo.DISPLAY_COLLECT:
					relativelayout_loading.setVisibility(View.GONE);
					GvCollectItemAdapter adapter = new GvCollectItemAdapter(
							CollectActivity.this, mCollectList);
					gridview_content.setAdapter(adapter);
					break;

				default:
					break;
				}
			}

		};
	}

	@Override
	public void initView() {

		actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.actionbar_collect);
		View barView = actionbar.getCustomView();
		textview_actionbar_edit = (TextView) barView
				.findViewById(R.id.textview_actionbar_edit);
		button_actionbar_back = (Button) barView
				.findViewById(R.id.button_actionbar_back);
		button_actionbar_menu = (Button) barView
				.findViewById(R.id.button_actionbar_menu);

		gridview_content = (GridView) findViewById(R.id.gridview_content);
		pageSelector = (PageSelector) findViewById(R.id.pageSelector);
		relativelayout_loading = (RelativeLayout) findViewById(R.id.relativeLayout_loading);

	}

	@Override
	public void initData() {
		loadCollectData(AppInfo.USER_ID, AppInfo.USER_COOKIE, mCurrentPage
				+ "");
	}

	@Override
	public void initActionListener() {
		pageSelector.setPageSelectorCallBack(new PageSelectorCallBack() {

			@Override
			public void onPageChanged(int page) {
				mCurrentPage = page;
				loadCollectData(AppInfo.USER_ID, AppInfo.USER_COOKIE,
						mCurrentPage + "");
			}
		});

		android.view.View.OnClickListener actionBarActionListener = new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.button_actionbar_back:
					finish();
					break;

				default:
					break;
				}
			}
		};

		textview_actionbar_edit.setOnClickListener(actionBarActionListener);
		button_actionbar_back.setOnClickListener(actionBarActionListener);

		gridview_content
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

					// isEnd is set when a touch scroll starts and cleared by every onScroll, so it
					// stays true only while a drag has not moved the list.
					boolean isEnd = false;
					boolean isLastItem = false;

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							isEnd = true;
						} else if (scrollState == SCROLL_STATE_IDLE) {
							// Shows the selector only when the list stops with its last item in
							// view and no onScroll arrived since the drag began, such as pulling
							// further at the bottom; any other stop hides it.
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
						// With 20 items, first visible 14 and 6 visible, 14 + 6 = 20 marks the
						// last item as showing.
						if (totalItemCount == firstVisibleItem
								+ visibleItemCount) {
							isLastItem = true;
						} else {
							isLastItem = false;
						}
					}
				});

	}

	/**
	 * Only currentPage goes into the request body; the response decides between an error toast, a
	 * redirect to login, an empty-list tip or a new page of items.
	 */
	public void loadCollectData(String id, String cookie, String currentPage) {
		new Thread() {

			public void run() {
				super.run();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						relativelayout_loading.setVisibility(View.VISIBLE);
					}
				});
				try {
					String res = HttpHelper.Post(
							"http://m.shop.example/UserWishlist/index", "page="
									+ currentPage, true);
					// A null response becomes an exception so the catch block shows the connection
					// tip and closes the activity.
					if (res == null) {
						// 连接出错，退出activity
						throw new Exception("收藏数据加载失败");
					}

					String error = Utils.checkErrorState(res);
					if (error != null) {//抛出错误信息
						showInfoToast(error);
						// On the login-timeout message the activity opens LoginActivity and closes
						// itself; any other error only shows its text and keeps the screen open.
						if(error.equals("登录超时")){
							Intent intent = new Intent(CollectActivity.this,LoginActivity.class);
							CollectActivity.this.startActivity(intent);
							CollectActivity.this.finish();
						}
						return;
					}

					// A literal "data": null, with whitespace allowed around the colon, means no
					// items: a tip is shown and the grid keeps its previous content.
					if (Helper.IsMatch(res, "\"data\"\\s*:\\s*null")) {
						Helper.TipInfo("暂无收藏商品");
						return;
					}
					JSONObject jsonRoot = new JSONObject(res);

					Bundle bundle = new Bundle();

					final String allpage = jsonRoot.getString("allpage");

					// 设置页码选择器页码
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							pageSelector.setTotalPagers(currentPage, allpage);
						}
					});

					JSONArray ja = jsonRoot.getJSONArray("data");
					mCollectList = new ArrayList<Bundle>();
					for (int i = 0; i < ja.length(); i++) {
						Bundle temp = new Bundle();
						JSONObject jo = ja.getJSONObject(i);
						temp.putString("title", jo.getString("title"));
						temp.putString("price", jo.getString("price"));
						// Adapter keys differ from the JSON ones: "pic" is stored as "image" and
						// "id" as "extra".
						temp.putString("image", jo.getString("pic"));
						temp.putString("extra", jo.getString("id"));
						mCollectList.add(temp);
					}
					Message msg = mHandler.obtainMessage();
					msg.arg1 = AppInfo.DISPLAY_COLLECT;// arg1定义为0x10
					msg.sendToTarget();

				} catch (Exception e) {

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							Helper.TipInfo("连接出错，请稍后再试");
							finish();
						}
					});

					e.printStackTrace();
				} finally {
					// Runs on every exit, including the early returns above, so the overlay is
					// hidden after each request.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							relativelayout_loading.setVisibility(View.GONE);
						}
					});
				}
			}

		}.start();
	}
}
