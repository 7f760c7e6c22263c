/*
 * Shows one page of server-side items in a list, with a page selector and pull-to-refresh.
 * loadSmallImage does the work on a new thread: it posts the page number held in currentPage,
 * parses the JSON reply into one Bundle per item, and sends the Bundles to mHandler, whose thread
 * replaces list and sets a fresh adapter. Picking a page changes currentPage and reloads, and
 * refreshing reloads the same page. mHandler must exist before loadSmallImage runs, because every
 * view change goes through it.
 */
package com.cynolia.app;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.cynolia.app.adapter.LvSmallImageLibraryAdapter;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.util.HttpHelper;
import com.cynolia.app.view.PageSelector;
import com.cynolia.app.view.PageSelectorCallBack;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmallImageLibraryActivity extends PipoActivity {
	ListView listView_content;
	RelativeLayout relativeLayout_loading;
	SwipeRefreshLayout swipeRefreshLayout;
	PageSelector pageSelector;

	ActionBar actionbar;
	ImageButton imageButton_actionbar_back;

	/**
	 * Rows on screen; only the handler writes it, and it replaces the whole content on each load.
	 */
	ArrayList<Bundle> list = new ArrayList<Bundle>();
	/**
	 * Page number starting at 1; only the page selector callback changes it.
	 */
	int currentPage = 1;

	@Override
	public int onInitLayoutResource() {
		return R.layout.activity_small_image_library;
	}

	@Override
	public void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				// 数据加载完成，刷新列表
				case AppInfo.DISPLAY_SMALL_IMAGE_LIBRARY:
					list.clear();
					// obj is always the ArrayList<Bundle> built in loadSmallImage, so this
					// unchecked cast holds.
					list.addAll((ArrayList<Bundle>) msg.obj);
					LvSmallImageLibraryAdapter adapter = new LvSmallImageLibraryAdapter(
							SmallImageLibraryActivity.this, list);
					listView_content.setAdapter(adapter);
					break;
				}
			}

		};
	}

	@Override
	public void initView() {
		listView_content = (ListView) findViewById(R.id.listView_content);
		View header = LayoutInflater.from(this).inflate(
				R.layout.view_header_small_image_library, null);
		// The header is added before any adapter is set, which older ListView versions require.
		listView_content.addHeaderView(header);

		relativeLayout_loading = (RelativeLayout) findViewById(R.id.relativeLayout_loading);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

		actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.actionbar_small_image_library);

		// Looked up after setCustomView, so the button is already in the window's views.
		imageButton_actionbar_back = (ImageButton) findViewById(R.id.imageButton_actionbar_back);
		pageSelector = (PageSelector) findViewById(R.id.pageSelector);
	}

	@Override
	public void initData() {
		loadSmallImage();

	}

	@Override
	public void initActionListener() {
		listView_content.setOnScrollListener(new AbsListView.OnScrollListener() {

			// isEnd is set when a touch scroll starts and cleared by any later onScroll;
			// isLastItem records whether the last onScroll reached the bottom.
			boolean isEnd = false;
			boolean isLastItem = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					isEnd = true;
				} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The selector shows only if no onScroll came between touch and idle, while
					// the list was already at its end.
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
				// totalItemCount includes the header: with 20 rows plus the header, 14 + 7 == 21
				// means the last row is visible.
				if (totalItemCount == firstVisibleItem + visibleItemCount) {
					isLastItem = true;
				} else {
					isLastItem = false;
				}
			}
		});

		pageSelector.setPageSelectorCallBack(new PageSelectorCallBack() {

			@Override
			public void onPageChanged(int page) {
				currentPage = page;
				// The new thread reads currentPage, so it requests this page.
				loadSmallImage();
			}
		});

		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								loadSmallImage();
								// loadSmallImage returns at once, so the swipe spinner stops
								// immediately and the loading overlay takes over.
								swipeRefreshLayout.setRefreshing(false);
							}
						});
					}
				});

		imageButton_actionbar_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void loadSmallImage() {
		// Each call starts its own thread, and nothing cancels an earlier one; whichever result
		// arrives last fills the list.
		new Thread() {
			public void run() {
				super.run();
				// The page is read once, so the request and the page shown agree.
				final int page = currentPage;
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						relativeLayout_loading.setVisibility(View.VISIBLE);
					}
				});

				try {
					// 发送数据到服务器并读取结果
					String res = HttpHelper.Post("http://m.app.example/weitu_wishlist/index",
							"page=" + page, true);

					// A null reply is thrown into the catch below, giving the generic error toast.
					if (res == null) {
						throw new Exception("收藏数据加载失败");
					}

					System.out.println(res);
					String error = Utils.checkErrorState(res);
					if (error != null) {
						showInfoToast(error);
						if (error.equals("登录超时")) {
							Intent intent = new Intent(
									SmallImageLibraryActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
						}
						// The finally block still runs after this return and hides the overlay.
						return;
					}
					// 解析json
					final ArrayList<Bundle> items = new ArrayList<Bundle>();
					JSONObject jsonRoot = new JSONObject(res);

					// 获取总页数
					final String allpage = jsonRoot.getString("allpage");
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// Uses the local page, not currentPage, so the selector reports the
							// page this reply belongs to.
							pageSelector.setTotalPagers("" + page,
									allpage);
						}
					});

					// 获取收藏集合
					JSONArray ja = jsonRoot.getJSONArray("data");
					// 遍历集合，给list集合装值用于后面传值
					for (int i = 0; i < ja.length(); i++) {
						Bundle data = new Bundle();

						JSONObject jo = ja.getJSONObject(i);

						data.putString("title", jo.getString("title"));
						data.putString("price", jo.getString("price"));
						data.putString("is_tui", jo.getString("is_tui"));
						data.putString("pro_id", jo.getString("pro_id"));
						data.putString("date_add", jo.getString("date_add"));
						data.putString("weitu_id", jo.getString("weitu_id"));

						JSONArray pics = jo.getJSONArray("weitu");

						String[] thumb = new String[pics.length()];
						String[] images = new String[pics.length()];

						// thumb[j] and images[j] come from the same element, so the two arrays
						// stay parallel.
						for (int j = 0; j < pics.length(); j++) {
							thumb[j] = pics.getJSONObject(j).getString("thumb");
							images[j] = pics.getJSONObject(j).getString("pic");
						}

						data.putStringArray("thumb", thumb);
						data.putStringArray("images", images);

						items.add(data);
					}

					// The UI thread puts the rows into list before it shows them.
					Message msg = mHandler.obtainMessage();
					msg.arg1 = AppInfo.DISPLAY_SMALL_IMAGE_LIBRARY;
					msg.obj = items;
					msg.sendToTarget();

				} catch (Exception e) {
					showInfoToast("连接出错，请稍后再试");
					e.printStackTrace();
				} finally {
					// Runs on success, on early return and on error, so the overlay never stays
					// visible.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							relativeLayout_loading.setVisibility(View.GONE);
						}
					});
				}
			}
		}.start();
	}
}
