/*
 * Shows a list of agent groups fetched from a remote endpoint, lets the user narrow it with
 * courier and market checkbox lists, and shows one group's details in an info panel with an
 * optional embedded web page. The PipoActivity hooks split the work: initView binds views,
 * initHandler creates the main-thread handler, initActionListener wires the clicks, and initData
 * builds the filter data and starts loading. Network calls run on plain background threads, which
 * return results to mHandler as messages keyed by arg1 or post Runnables that show and hide the
 * loading overlay. Confirming the filter stores comma-joined ids in mAgentFilterSelection, and the
 * next agent load reads them. Back closes the web view first, then the info panel, and only then
 * the activity.
 */
package com.cynolia.app;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.adapter.AgentGroupItemAdapter;
import com.cynolia.app.adapter.CheckedTextViewDataAdapter;
import com.cynolia.app.manager.Rotate3dAnimation;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.model.AgentFilterSelectionModel;
import com.cynolia.app.util.AppData;
import com.cynolia.app.util.CacheHelper;
import com.cynolia.app.util.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentGroupActivity extends PipoActivity {

	static String TAG = "AgentGroupActivity";

	ImageView imageview_store;
	TextView textview_name, textview_store_link, textview_wangwang, textview_qq,
			textview_phone, textview_wechat, textview_pirce_info,
			textview_take_scope, textview_express_info;
	LinearLayout linearlayout_to_view_info;
	RelativeLayout relativelayout_loading;
	WebView webview;

	ActionBar actionBar;

	ListView listview_agent;
	ListView listview_express;
	ListView listview_market;
	/**
	 * Parallel to the courier names built in initData: index i holds the string form of i + 1, and
	 * this is the id sent as "eid".
	 */
	String[] expressId;

	Button button_agent_dark;
	RelativeLayout relativelayout_filter;
	RelativeLayout relativelayout_info;

	Button button_confirm;
	Button button_clear;

	BitmapUtils bitmapUtils;

	/**
	 * Holds the current filter. loadAgentData sends only the getters that return non-null values.
	 */
	AgentFilterSelectionModel mAgentFilterSelection = new AgentFilterSelectionModel();

	/**
	 * Filter rows are Bundles keyed "data" for the label and "extra" for the id, so both filter
	 * lists can share CheckedTextViewDataAdapter.
	 */
	ArrayList<Bundle> mMarketDataList = new ArrayList<Bundle>();
	ArrayList<Bundle> mAgentDataList = new ArrayList<Bundle>();
	ArrayList<Bundle> mFilterExpressList = new ArrayList<Bundle>();

	/**
	 * Set by setInfoData from the response's "desc" field, and loaded into the web view when the
	 * user taps the info link.
	 */
	String mInfoLink;
	Button button_actionbar_back;

	/**
	 * Container whose centre is the pivot for the two halves of the 3D flip.
	 */
	private ViewGroup mContainer;
	EditText edittext_search;
	TextView textview_search;
	TextView textview_actionbar_filter;
	@Override
	public void initData() {
		String[] expressNames = { "圆通速递", "申通E物流", "中通速递", "韵达快运", "百世汇通", "EMS", "顺丰现付",
				"顺丰到付", "邮政平邮", "邮政国内小包", "优速快递", "天天快递", "国通快递" };
		expressId = new String[expressNames.length];
		for (int i = 0; i < expressNames.length; i++) {
			// express ids are 1-based positions in the list above
			expressId[i] = "" + (i + 1);
		}
		// Clearing first keeps a repeated initData from adding the couriers twice.
		mFilterExpressList.clear();
		for (int i = 0; i < expressNames.length; i++) {
			Bundle b = new Bundle();
			b.putString("data", expressNames[i]);
			b.putString("extra", expressId[i]);
			mFilterExpressList.add(b);
		}
		// Markets are loaded synchronously before the agent request starts. loadAgentData posts to
		// mHandler, so initHandler must already have run at this point.
		loadMarketData();
		loadAgentData();
		String id = getIntent().getStringExtra("id");
		// When launched with an "id" extra, the detail panel opens directly on top of the list.
		if (id != null) {
			loadAgentInfoData(id);
		}
	}

	@Override
	public int onInitLayoutResource() {
		return R.layout.activity_agent_gourp;
	}

	@Override
	public void initView() {
		bitmapUtils = Utils.getBitmapUtils(getApplicationContext(), Utils.BITMAPUTILS_SMALL);
		actionBar = getActionBar();
		// Shows only the custom view, so the default title and home icon are hidden.
		actionBar.setDisplayOptions(
				ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_agent);


		listview_agent = (ListView) findViewById(R.id.listview_agent);
		listview_express = (ListView) findViewById(R.id.listview_expressage);
		listview_market = (ListView) findViewById(R.id.listview_market);

		relativelayout_filter = (RelativeLayout) findViewById(R.id.relativelayout_filter);
		button_confirm = (Button) findViewById(R.id.button_confirm);
		button_clear = (Button) findViewById(R.id.button_clear);

		// The filter and back controls live in the action bar's custom view, so they are looked up
		// there and not in the activity layout.
		textview_actionbar_filter = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textview_actionbar_filter);
		button_actionbar_back = (Button) actionBar.getCustomView().findViewById(
				R.id.button_actionbar_back);

		button_agent_dark = (Button) findViewById(R.id.button_agent_dark);

		relativelayout_info = (RelativeLayout) findViewById(R.id.relativelayout_info);
		imageview_store = (ImageView) findViewById(R.id.imageview_store);
		textview_name = (TextView) findViewById(R.id.textview_name);
		textview_store_link = (TextView) findViewById(R.id.textview_store_link);
		textview_wangwang = (TextView) findViewById(R.id.textview_store_wangwang);
		textview_qq = (TextView) findViewById(R.id.textview_store_qq);

		textview_phone = (TextView) findViewById(R.id.textview_store_phone);
		textview_wechat = (TextView) findViewById(R.id.textview_store_wechat);
		textview_pirce_info = (TextView) findViewById(R.id.textview_price_info);
		textview_take_scope = (TextView) findViewById(R.id.textview_take_scope);
		textview_express_info = (TextView) findViewById(R.id.textview_express_info);
		linearlayout_to_view_info = (LinearLayout) findViewById(R.id.linearlayout_to_view_info);

		relativelayout_loading = (RelativeLayout) findViewById(R.id.relativeLayout_loading);

		webview = (WebView)findViewById(R.id.webview);

		mContainer = (ViewGroup) findViewById(R.id.RelativeLayout1);
	}
	@Override
	public void initHandler() {
		mHandler = new Handler(){
			// Replaced with a new adapter each time a fresh agent list arrives.
			AgentGroupItemAdapter agentGroupItemAdapter = null;
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Bundle data = msg.getData();
				// Dispatch is on arg1, not on what. The agent list travels in obj, while details
				// travel in the message's Bundle data.
				switch (msg.arg1) {
					case AppInfo.DISPLAY_AGNET_GROUP:
						// The list was built on the loader thread; assigning it here keeps the
						// field and the adapter in step on the main thread.
						mAgentDataList = (ArrayList<Bundle>) msg.obj;
						agentGroupItemAdapter = new AgentGroupItemAdapter(AgentGroupActivity.this,mAgentDataList);
						listview_agent.setAdapter(agentGroupItemAdapter);
						break;
					case AppInfo.DISPLAY_AGENT_INFO:
						setInfoData(data);
						break;
				}
			}
		};
	}

	/**
	 * Fills every field of the info panel from the Bundle built in loadAgentInfoData, then shows
	 * the panel and hides the filter entry while it is open.
	 */
	private void setInfoData(Bundle data) {
		bitmapUtils.display(imageview_store, data.getString("image"));
		textview_name.setText(data.getString("name"));
		textview_store_link.setText(data.getString("link"));
		textview_wangwang.setText(data.getString("wangwang"));
		textview_qq.setText(data.getString("qq"));
		textview_phone.setText(data.getString("phone"));
		textview_wechat.setText(data.getString("wechat"));
		textview_pirce_info.setText(data.getString("price_info"));
		textview_take_scope.setText(data.getString("take_scope"));
		textview_express_info.setText(data.getString("express_info"));
		mInfoLink = data.getString("info_link");
		relativelayout_info.setVisibility(View.VISIBLE);
		textview_actionbar_filter.setVisibility(View.GONE);
	}

	@Override
	public void initActionListener() {
		AdapterView.OnItemClickListener listActionListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
								 long id) {
				// One listener serves all three lists, and the list's view id picks the branch.
				switch (parent.getId()) {
					case R.id.listview_agent:
						// The string form of the tapped adapter item is used as the id for the
						// detail request.
						loadAgentInfoData(parent.getItemAtPosition(position)
								.toString());
						break;
					case R.id.listview_market:
						// Market and courier taps only toggle the check state the ListView keeps
						// itself. The confirm button reads that state later.
						SparseBooleanArray marketValue = listview_market
								.getCheckedItemPositions();
						System.out.println(marketValue);
						break;
					case R.id.listview_expressage:
						SparseBooleanArray expressValue = listview_express
								.getCheckedItemPositions();
						System.out.println(expressValue);
						break;
				}
			}
		};

		listview_agent.setOnItemClickListener(listActionListener);
		listview_express.setOnItemClickListener(listActionListener);
		listview_market.setOnItemClickListener(listActionListener);


		View.OnClickListener actionBarActionListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.button_actionbar_back:
						// Same order as onKeyDown, so the on-screen back button and the hardware
						// back key behave alike.
						if(webview.getVisibility() == View.VISIBLE){
							webview.setVisibility(View.GONE);
						}else if (relativelayout_info.getVisibility() == View.VISIBLE) {
							textview_actionbar_filter.setVisibility(View.VISIBLE);
							relativelayout_info.setVisibility(View.GONE);
							// Blanking the page makes the web view's URL differ from the next
							// mInfoLink, so opening another group's info reloads the page.
							webview.loadUrl("about:blank");
						} else {
							finish();
						}
						break;
					case R.id.textview_actionbar_filter:
						// Toggles the filter panel and the dark backdrop together. The filter
						// adapters are created the first time the panel opens.
						if (relativelayout_filter.getVisibility() == View.GONE) {
							relativelayout_filter.setVisibility(View.VISIBLE);
							button_agent_dark.setVisibility(View.VISIBLE);
							displayFilterData();
						} else {
							relativelayout_filter.setVisibility(View.GONE);
							button_agent_dark.setVisibility(View.GONE);
						}
						break;
				}


			}
		};
		textview_actionbar_filter.setOnClickListener(actionBarActionListener);
		button_actionbar_back.setOnClickListener(actionBarActionListener);

		View.OnClickListener buttonActionListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.button_agent_dark:
						button_agent_dark.setVisibility(View.GONE);
						relativelayout_filter.setVisibility(View.GONE);
						break;
					case R.id.button_confirm:
						// Joins the ids of the checked couriers with commas. For example, with
						// positions 0 and 2 checked the loop builds "1,3,", and the trim below
						// leaves "1,3". With nothing checked the result is "".
						SparseBooleanArray expressTemp = listview_express
								.getCheckedItemPositions();
						String expressValue = "";
						for (int i = 0; i < mFilterExpressList.size(); i++) {
							// Passing false as the default treats a position that was never
							// touched as unchecked.
							if (expressTemp.get(i, false)) {
								expressValue += mFilterExpressList.get(i).getString(
										"extra")
										+ ",";
							}
						}
						if (expressValue.length() > 0) {
							expressValue = expressValue.substring(0,
									expressValue.length() - 1);
						}
						mAgentFilterSelection.setExpress(expressValue);

						SparseBooleanArray marketTemp = listview_market.getCheckedItemPositions();
						String marketValue = "";
						// Market ids come from the "id" field of the market JSON that
						// loadMarketData parsed.
						for (int i = 0; i < mMarketDataList.size(); i++) {
							if (marketTemp.get(i, false)) {
								marketValue += mMarketDataList.get(i)
										.getString("extra") + ",";
							}
						}
						if (marketValue.length() > 0) {
							marketValue = marketValue.substring(0, marketValue.length() - 1);
						}
						mAgentFilterSelection.setBid(marketValue);

						button_agent_dark.setVisibility(View.GONE);
						relativelayout_filter.setVisibility(View.GONE);
						// Reloads the agent list with the new filter, which now makes the request
						// bypass the cache.
						loadAgentData();
						break;
					case R.id.button_clear:
						// clearChoices only resets the stored state, and invalidateViews redraws
						// the visible rows so their checkmarks disappear.
						listview_express.clearChoices();
						listview_express.invalidateViews();
						listview_market.clearChoices();
						listview_market.invalidateViews();
						break;
					case R.id.linearlayout_to_view_info:
						// Shows the web view and reloads it only when it holds a different page
						// than the current info link, so reopening the same group keeps the loaded
						// page.
						String url = webview.getUrl();
						webview.setVisibility(View.VISIBLE);
						if(url == null || !url.equals(mInfoLink)){
							webview.loadUrl(mInfoLink);
						}
						break;

				}
			}
		};
		button_agent_dark.setOnClickListener(buttonActionListener);
		button_confirm.setOnClickListener(buttonActionListener);
		button_clear.setOnClickListener(buttonActionListener);

		linearlayout_to_view_info.setOnClickListener(buttonActionListener);
	}

	/**
	 * Adapters are attached only once. Later opens reuse them, so checked positions survive
	 * closing and reopening the panel.
	 */
	private void displayFilterData() {
		if (listview_express.getAdapter() == null) {
			CheckedTextViewDataAdapter typeAdapter = new CheckedTextViewDataAdapter(
					AgentGroupActivity.this,
					R.layout.listview_rent_type_or_market_filter_item,
					android.R.id.text1, mFilterExpressList);
			listview_express.setAdapter(typeAdapter);
		}

		if (listview_market.getAdapter() == null) {
			CheckedTextViewDataAdapter maketAdapter = new CheckedTextViewDataAdapter(
					AgentGroupActivity.this,
					R.layout.listview_rent_type_or_market_filter_item,
					android.R.id.text1, mMarketDataList);
			listview_market.setAdapter(maketAdapter);
		}
	}

	private void loadAgentData() {
		// Runs off the main thread. Every view change goes through mHandler.
		new Thread() {
			public void run() {
				super.run();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						relativelayout_loading.setVisibility(View.VISIBLE);
					}
				});
				// An empty map means an unfiltered request, and that is the only case that reads
				// or writes the cache.
				Map<String, String> args = new HashMap<String, String>();
				if (mAgentFilterSelection.getBid() != null) {
					args.put("bid", mAgentFilterSelection.getBid());
				}
				if (mAgentFilterSelection.getExpress() != null) {
					args.put("eid", mAgentFilterSelection.getExpress());
				}
				if (mAgentFilterSelection.getUserId() != null) {
					args.put("userid", mAgentFilterSelection.getUserId());
				}
				if (mAgentFilterSelection.getCookie() != null) {
					args.put("cookie", mAgentFilterSelection.getCookie());
				}
				try {
					String res = null;
					boolean isupdate = false;
					try {
						// the cache only holds the unfiltered list
						if (args.size() == 0) {
							res = CacheHelper.Get("AGENT_GROUP");
						}
						// A missing or empty cache entry falls through to the network, and
						// isupdate marks that the response is fresh.
						if (res == null || res.equals("")) {
							isupdate = true;
							res = HttpHelper.Post(
									"http://m.agent-market.example/behalf/index", args);
						}
						// A null response sends no message, so the current list stays on screen,
						// and the finally block still hides the overlay.
						if (res != null) {
							String error = Utils.checkErrorState(res);
							if (error == null) {
								final ArrayList<Bundle> list = new ArrayList<Bundle>();
								// A literal "null" body yields an empty list, which clears the
								// displayed agents.
								if (!res.equals("null")) {
									JSONArray ja = new JSONArray(res);
									String[] image = new String[ja.length()];
									for (int i = 0; i < ja.length(); i++) {
										Bundle tempData = new Bundle();
										// getString throws when a key is missing, so one malformed
										// row fails the whole load into the catch below, and
										// nothing is displayed.
										JSONObject jo = ja.getJSONObject(i);
										image[i] = jo.getString("pic");
										tempData.putString("image",
												jo.getString("pic"));
										tempData.putString("title",
												jo.getString("name"));
										tempData.putString("info",
												jo.getString("info"));
										tempData.putString("sign",
												jo.getString("is_hire"));
										tempData.putString("extra",
												jo.getString("id"));
										list.add(tempData);
									}
								}
								System.out.println("下载agent图片");
								Message msg = mHandler.obtainMessage();
								msg.arg1 = AppInfo.DISPLAY_AGNET_GROUP;
								msg.obj = list;
								msg.sendToTarget();
								// Only the unfiltered list goes to the cache.
								if (isupdate && args.size() == 0) {
									// The raw response text is cached only after the list message
									// has been sent.
									CacheHelper.Add("AGENT_GROUP", res);
								}
							} else {
								showInfoToast(error);
							}
						}
					} catch (Exception e) {
						showInfoToast("代发团队数据加载失败");
						e.printStackTrace();
					}

				} finally {
					// Runs on every path, including errors, so the loading overlay never stays
					// visible.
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

	/**
	 * Fetches one group's details on a background thread and delivers them as a DISPLAY_AGENT_INFO
	 * message whose data Bundle uses the keys setInfoData reads.
	 */
	private void loadAgentInfoData(final String id) {
		new Thread() {
			public void run() {
				super.run();
				showLoadingDialog();
				try {
					String res = HttpHelper.Post(
							"http://m.agent-market.example/behalf/info", "id=" + id, true);
					// A null response is turned into an exception so the catch block hides the
					// dialog and shows the failure toast.
					if (res == null) {
						throw new Exception("市场出租数据加载失败");
					} else {
						hideLoadingDialog();
						String error = Utils.checkErrorState(res);
						if (error == null) {
							JSONObject jo = new JSONObject(res);
							Bundle data = new Bundle();
							data.putString("name", jo.getString("name"));
							data.putString("link", jo.getString("link"));
							data.putString("wangwang", jo.getString("ww"));
							data.putString("qq", jo.getString("qq"));
							data.putString("phone", jo.getString("phone"));
							data.putString("wechat", jo.getString("weixin"));
							data.putString("price_info", jo.getString("fee"));
							data.putString("take_scope",
									jo.getString("market"));
							data.putString("express_info",
									jo.getString("express"));
							// The "desc" field becomes the link opened in the embedded web view.
							data.putString("info_link", jo.getString("desc"));
							data.putString("image", jo.getString("pic"));

							Message msg = mHandler.obtainMessage();
							msg.arg1 = AppInfo.DISPLAY_AGENT_INFO;
							msg.setData(data);
							msg.sendToTarget();
						} else {
							showInfoToast(error);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					hideLoadingDialog();
					showInfoToast("代发团队数据加载失败");
				}

			};
		}.start();
	}

	/**
	 * Runs on the calling thread, which is the main thread when called from initData. It parses
	 * only while the list is empty, so market data is read once per activity. If parsing fails,
	 * the error is printed and any rows already added stay in the list.
	 */
	public void loadMarketData() {
		if (mMarketDataList.size() == 0) {
			try {
				String jsonString = AppData.GetMarket();
				JSONArray ja = new JSONArray(jsonString);

				mMarketDataList.clear();
				for (int i = 0; i < ja.length(); i++) {
					Bundle tempData = new Bundle();
					JSONObject jo = ja.getJSONObject(i);
					tempData.putString("data", jo.getString("name"));
					tempData.putString("extra", jo.getString("id"));
					mMarketDataList.add(tempData);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back closes the panels; other keys go on to the default handling.
		if(keyCode != KeyEvent.KEYCODE_BACK){
			return super.onKeyDown(keyCode, event);
		}
		// Mirrors the action-bar back button: hide the web view first, then the info panel. Only
		// when neither is open does the key go on to the default handling.
		if(webview.getVisibility() == View.VISIBLE){
			webview.setVisibility(View.GONE);
			return true;
		}else
		if (relativelayout_info.getVisibility() == View.VISIBLE) {
			textview_actionbar_filter.setVisibility(View.VISIBLE);
			relativelayout_info.setVisibility(View.GONE);
			webview.loadUrl("about:blank");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Setup a new 3D rotation on the container view.
	 *
	 * @param position the item that was clicked to show a detail page, or -1
	 *            to show the list
	 * @param start the start angle at which the rotation must begin
	 * @param end the end angle of the rotation
	 */
	private void applyRotation(int position, float start, final float end) {
		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		// For a 300 by 500 container, the pivot is (150, 250).
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 310.0f, true);
		// Each half of the flip lasts 500 ms. fillAfter holds the end angle until SwapViews starts
		// the second half.
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		// The listener chains the second half. For example, applyRotation(0, 0, 90) turns the
		// container to edge-on, then SwapViews turns it from 90 to 180.
		rotation.setAnimationListener(new DisplayNextView(position));

		mContainer.startAnimation(rotation);
	}

	/**
	 * This class listens for the end of the first half of the animation.
	 * It then posts a new action that effectively swaps the views when the container
	 * is rotated 90 degrees and thus invisible.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posting lets the swap run after the current animation callback returns, rather than
			// inside it.
			mContainer.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * This class is responsible for swapping the views and start the second
	 * half of the animation.
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			// A position of -1 or lower hides the info panel and turns back from 90 to 0. Any
			// other value shows the panel and continues from 90 to 180.
			if (mPosition > -1) {
				relativelayout_info.setVisibility(View.VISIBLE);
				relativelayout_info.requestFocus();

				rotation = new Rotate3dAnimation(90, 180, centerX, centerY, 310.0f, false);
			} else {
				relativelayout_info.setVisibility(View.GONE);

				rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			// Decelerates to match the accelerating first half, so the two halves read as one
			// motion.
			rotation.setInterpolator(new DecelerateInterpolator());

			mContainer.startAnimation(rotation);
		}
	}

}
