/*
 * Opens the store, rentals, agents and search screens and checks what they show against the
 * server's own replies. ids posts the form a screen should send, and shown reads the ids the
 * screen holds, so the comparisons hold for whatever data the stub serves. Each reload is detected
 * by the adapter object changing, because every load sets a new adapter. answered catches a load
 * half done.
 */
package com.cynolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynolia.app.util.HttpHelper;
import com.cynolia.stub.MarketServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MarketScreensTest extends AppTestBase {

	static String text(android.app.Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The ids the server lists in data[] for this call. */
	static List<String> ids(String url, String form) throws Exception {
		List<String> ids = new ArrayList<>();
		// This is the same form the screen sends, so a mismatch points at the screen, not at the
		// data.
		JSONArray data = new JSONObject(HttpHelper.Post(url, form)).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			ids.add(data.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	/** The ids (getItem, or the row's "extra") a list or grid shows. */
	static List<String> shown(android.widget.AdapterView<?> view) {
		List<String> ids = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// String.valueOf turns a null item into a comparable value instead of failing.
			ids.add(String.valueOf(view.getAdapter().getItem(i)));
		}
		return ids;
	}

	static <T extends android.app.Activity> T open(Class<T> screen, String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		// A null id leaves the extra out, as for a screen opened without one.
		if (id != null) {
			intent.putExtra("id", id);
		}
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void storeShowsItsHeaderAndGoodsByTabPageAndCategory() throws Exception {
		StoreActivity store = open(StoreActivity.class, "11");
		GridView goods = (GridView) store.findViewById(R.id.gridview_goods_filter);
		// Both the goods and the header must be in before anything is read.
		waitFor(() -> goods.getAdapter() != null && "韩依衣舍".equals(text(store, R.id.textview_store_name)));
		// These are the new and total counts as the header shows them; the new tab below lists the
		// same 2.
		assertEquals("2", text(store, R.id.textview_new_count));
		assertEquals("8", text(store, R.id.textview_total_count));
		assertEquals(View.VISIBLE, store.findViewById(R.id.imageview_store_agent_send).getVisibility());
		assertEquals(View.GONE, store.findViewById(R.id.imageview_store_appeal).getVisibility());
		String pro = "http://m.shop.example/business/pro";
		// Page 1 of the store's goods, with no tab or category picked.
		assertEquals(ids(pro, "id=11&page=1"), shown(goods));

		// Each load sets a new adapter, so a changed reference marks the next page as shown.
		Object old = goods.getAdapter();
		store.findViewById(R.id.textview_next_paper).performClick();
		waitFor(() -> goods.getAdapter() != old);
		assertEquals(ids(pro, "id=11&page=2"), shown(goods));

		Object all = goods.getAdapter();
		store.findViewById(R.id.tab_new).performClick();
		waitFor(() -> goods.getAdapter() != all);
		// The new tab asks with kid=-1 and starts again at page 1.
		assertEquals(ids(pro, "id=11&kid=-1&page=1"), shown(goods));
		assertEquals(2, goods.getAdapter().getCount());

		Object fresh = goods.getAdapter();
		store.findViewById(R.id.tab_sale_off).performClick();
		waitFor(() -> goods.getAdapter() != fresh);
		// The sale-off tab of this store holds one product.
		assertEquals(List.of("1009"), shown(goods));

		Object off = goods.getAdapter();
		store.findViewById(R.id.tab_cates).performClick();
		// The category tab opens a popup window. The first category's grid of kinds is built fresh
		// from its adapter.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView categories = (ListView) window.getContentView().findViewById(R.id.listview);
		GridView kinds = (GridView) categories.getAdapter().getView(0, null, categories).findViewById(R.id.gridView);
		// The fourth kind, at index 3, sends cid=4 and closes the popup.
		kinds.getAdapter().getView(3, null, kinds).findViewById(R.id.cate_title).performClick();
		waitFor(() -> goods.getAdapter() != off);
		assertFalse(window.isShowing());
		assertEquals(ids(pro, "id=11&cid=4&page=1"), shown(goods));

		// The tap goes through touch, so the grid's own click handling maps the cell to its item.
		touch(goods, 0);
		Intent next = shadowOf(store).getNextStartedActivity();
		assertEquals(CommodityActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(goods.getAdapter().getItem(0), next.getStringExtra("id"));

		// A store the server no longer has: its goods call ends and the loading overlay goes.
		int asked = MarketServer.received("/business/pro").size();
		// The count taken before opening lets answered wait for this store's own call.
		StoreActivity gone = open(StoreActivity.class, "999");
		answered("/business/pro", asked + 1);
		settle();
		// settle runs the posted result, after which the loading overlay must be gone.
		assertEquals(View.GONE, gone.findViewById(R.id.relativilayout_loading).getVisibility());
	}

	@Test
	public void emptyStoreTabShowsThePlaceholderThatTakesNoTaps() throws Exception {
		StoreActivity store = open(StoreActivity.class, "13");
		GridView goods = (GridView) store.findViewById(R.id.gridview_goods_filter);
		waitFor(() -> goods.getAdapter() != null);
		Object all = goods.getAdapter();
		store.findViewById(R.id.tab_sale_off).performClick();
		waitFor(() -> goods.getAdapter() != all);
		// An empty tab shows a single text cell, the placeholder.
		assertEquals("查不到合适的东西", ((TextView) goods.getAdapter().getView(0, null, goods)).getText().toString());
		touch(goods, 0);
		// The placeholder opens no product screen.
		assertNull(shadowOf(store).getNextStartedActivity());
		recycledPlaceholderShowsGoods(goods, () -> store.findViewById(R.id.tab_all).performClick());
	}

	/** The placeholder cell, recycled when goods arrive, shows the first goods as a new cell would. */
	static void recycledPlaceholderShowsGoods(GridView goods, Runnable load) throws Exception {
		// The placeholder is the laid out cell, taken before the load replaces the adapter.
		View placeholder = goods.getChildAt(0);
		Object empty = goods.getAdapter();
		load.run();
		waitFor(() -> goods.getAdapter() != empty);
		// Passing the placeholder as convertView must give the same title as a fresh cell, so a
		// recycled placeholder must come back as a goods cell.
		assertEquals(text(goods.getAdapter().getView(0, null, goods), R.id.textview_goods_title),
				text(goods.getAdapter().getView(0, placeholder, goods), R.id.textview_goods_title));
	}

	/** Waits until the rentals list shows a new list. */
	static void reloaded(ListView list, Runnable action) throws Exception {
		Object old = list.getAdapter();
		action.run();
		// This is a reference comparison: any new adapter counts, even one with the same rows.
		waitFor(() -> list.getAdapter() != old);
	}

	/** Scrolls a list to its end and pulls on past it, as a finger does to bring up the page selector. */
	static void pullPastEnd(ListView list) {
		// Selecting the last row scrolls the list to its end, and settle lays it out before the
		// drag.
		list.setSelection(list.getCount() - 1);
		settle();
		float x = list.getWidth() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, list.getHeight() / 2f, 0));
		// A drag from half the height to a quarter of it pulls upward past the end; in a 400 px
		// list, that is from 200 to 100.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, list.getHeight() / 4f, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, list.getHeight() / 4f, 0));
		settle();
	}

	/**
	 * A fixed screen size keeps the list's layout and the pull the same on every run.
	 */
	@Test
	@Config(qualifiers = "w360dp-h720dp")
	public void rentalsArePagedFilteredSearchedAndShowTheirDetail() throws Exception {
		MainActivity main = startMainLoaded();
		tapItem((GridView) main.findViewById(R.id.gridview_navigation), 6);
		Intent fromHome = shadowOf(main).getNextStartedActivity();
		// The rentals screen is built from the intent that the navigation cell started, with
		// whatever that intent carries.
		StoreRentActivity rent = Robolectric.buildActivity(StoreRentActivity.class, fromHome).setup().get();
		ListView list = (ListView) rent.findViewById(R.id.listview_rent);
		String index = "http://m.shopmarket.example/rent/index";
		waitFor(() -> list.getAdapter() != null);
		List<String> unfiltered = ids(index, "type=all&page=1");
		assertEquals(unfiltered, shown(list));
		pullPastEnd(list);
		assertEquals(View.VISIBLE, rent.findViewById(R.id.pageSelector).getVisibility());
		// A row tapped while the next page loads shows the rental it lists.
		String firstTitle = new JSONObject(HttpHelper.Post(index, "type=all&page=1")).getJSONArray("data")
				.getJSONObject(0).getString("title");
		// The title above was read from page 1 before the next page is asked for. This count lets
		// answered wait for that next call.
		int asked = MarketServer.received("/rent/index").size();
		Object firstPage = list.getAdapter();
		rent.findViewById(R.id.textview_next_paper).performClick();
		answered("/rent/index", asked + 1);
		// The main looper has not run since the reply arrived, so row 0 still belongs to page 1
		// when it is tapped.
		tapItem(list, 0);
		assertEquals(firstTitle, text(rent.findViewById(R.id.linearlayout_info), R.id.textview_rent_title));
		waitFor(() -> list.getAdapter() != firstPage);
		assertEquals(ids(index, "type=all&page=2"), shown(list));
		// Back closes the detail opened above.
		rent.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		// The filter panel opens over the list.
		rent.findViewById(R.id.textview_actionbar_filter).performClick();
		assertEquals(View.VISIBLE, rent.findViewById(R.id.relativelayout_filter).getVisibility());
		// Picking market 0 adds bid=1 to the form.
		tapItem((ListView) rent.findViewById(R.id.listview_market), 0);
		reloaded(list, () -> rent.findViewById(R.id.button_confirm).performClick());
		assertEquals(ids(index, "type=all&page=1&bid=1"), shown(list));
		rent.findViewById(R.id.textview_actionbar_filter).performClick();
		tapItem((ListView) rent.findViewById(R.id.listview_type), 1);
		reloaded(list, () -> rent.findViewById(R.id.button_confirm).performClick());
		// Type 1 on top of market 0 leaves rentals 1 and 13.
		assertEquals(List.of("1", "13"), shown(list));

		EditText search = (EditText) rent.findViewById(R.id.edittext_search);
		search.setText("二楼");
		reloaded(list, () -> rent.findViewById(R.id.textview_search).performClick());
		// The keyword is added to the current type and market filters, and paging starts again at
		// page 1.
		assertEquals(ids(index, "type=1&page=1&bid=1&keyword=二楼"), shown(list));
		search.setText("档口出租");
		// Enter in the search box searches as the search button does.
		reloaded(list, () -> search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertEquals(ids(index, "type=1&page=1&bid=1&keyword=档口出租"), shown(list));

		tapItem(list, 0);
		assertEquals(View.VISIBLE, rent.findViewById(R.id.linearlayout_info).getVisibility());
		View info = rent.findViewById(R.id.linearlayout_info);
		assertEquals("新金马大厦二楼档口出租", text(info, R.id.textview_rent_title));
		assertEquals("出租", text(info, R.id.textview_rent_type));
		rent.findViewById(R.id.button_call).performClick();
		// The call button dials the phone number that the detail shows.
		assertEquals("tel:" + text(info, R.id.textview_phone), shadowOf(rent).getNextStartedActivity().getDataString());
		// Back returns true while the detail is open, and it hides the detail.
		assertTrue(rent.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, rent.findViewById(R.id.linearlayout_info).getVisibility());

		// A later open shows the unfiltered first page again, and a banner's rental its detail.
		StoreRentActivity again = open(StoreRentActivity.class, null);
		ListView list2 = (ListView) again.findViewById(R.id.listview_rent);
		waitFor(() -> list2.getAdapter() != null);
		assertEquals(unfiltered, shown(list2));
		StoreRentActivity banner = open(StoreRentActivity.class, "2");
		waitFor(() -> banner.findViewById(R.id.linearlayout_info).getVisibility() == View.VISIBLE);
		assertEquals("大西豪服装城一楼档口转让", text(banner.findViewById(R.id.linearlayout_info), R.id.textview_rent_title));
		// The detail may load after the list has hidden the loading overlay; it hides it too.
		waitFor(() -> ((ListView) banner.findViewById(R.id.listview_rent)).getAdapter() != null);
		banner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// loadRentInfo is called directly, to load a detail while the list is already in.
		banner.loadRentInfo("2");
		waitFor(() -> banner.findViewById(R.id.linearlayout_info).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, banner.findViewById(R.id.relativeLayout_loading).getVisibility());
		// A rental the server no longer has: the tip shows and the loading overlay goes.
		banner.loadRentInfo("999");
		waitFor(() -> "店铺出租数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> banner.findViewById(R.id.relativeLayout_loading).getVisibility() == View.GONE);
	}

	@Test
	public void agentsAreFilteredByExpressAndMarketAndShowTheirDetail() throws Exception {
		startMainLoaded();
		AgentGroupActivity agents = open(AgentGroupActivity.class, null);
		ListView list = (ListView) agents.findViewById(R.id.listview_agent);
		waitFor(() -> list.getAdapter() != null);
		// Unfiltered, every agent is listed, ids 1 to 5.
		assertEquals(List.of("1", "2", "3", "4", "5"), shown(list));

		agents.findViewById(R.id.textview_actionbar_filter).performClick();
		ListView express = (ListView) agents.findViewById(R.id.listview_expressage);
		ListView markets = (ListView) agents.findViewById(R.id.listview_market);
		tapItem(express, 0);
		tapItem(markets, 1);
		reloaded(list, () -> agents.findViewById(R.id.button_confirm).performClick());
		// Express 0 together with market 1 leaves only agent 3.
		assertEquals(List.of("3"), shown(list));
		List<String> sent = MarketServer.received("/behalf/index");
		// Either order of the two parameters is accepted.
		assertTrue(sent.get(sent.size() - 1).matches("(bid=2&eid=1|eid=1&bid=2)"));
		// A later open lists every agent, not the last filtered list.
		AgentGroupActivity again = open(AgentGroupActivity.class, null);
		ListView list2 = (ListView) again.findViewById(R.id.listview_agent);
		waitFor(() -> list2.getAdapter() != null);
		assertEquals(5, list2.getAdapter().getCount());

		agents.findViewById(R.id.textview_actionbar_filter).performClick();
		// Clear unchecks every express row, both in the list's checked state and in the row view
		// once settle has laid it out.
		agents.findViewById(R.id.button_clear).performClick();
		settle();
		assertEquals(0, express.getCheckedItemCount());
		assertFalse(((android.widget.Checkable) express.getChildAt(0)).isChecked());
		reloaded(list, () -> agents.findViewById(R.id.button_confirm).performClick());
		assertEquals(5, list.getAdapter().getCount());

		// Row 3 is agent 4, whose description page the info link opens.
		tapItem(list, 3);
		waitFor(() -> agents.findViewById(R.id.relativelayout_info).getVisibility() == View.VISIBLE);
		assertEquals("广州全市场代拿", text(agents, R.id.textview_name));
		agents.findViewById(R.id.linearlayout_to_view_info).performClick();
		WebView page = (WebView) agents.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, page.getVisibility());
		// The info link opens the agent's description in the web view.
		assertEquals("http://m.market.example/behalf/desc/4", shadowOf(page).getLastLoadedUrl());
		assertFalse(agents.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(View.VISIBLE, page.getVisibility());
		// Back closes one layer at a time: the web page first, then the detail.
		agents.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, page.getVisibility());
		agents.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, agents.findViewById(R.id.relativelayout_info).getVisibility());
	}

	@Test
	public void agentDetailThatCannotLoadSaysSoAndTheLoadingDialogGoesWithTheScreen() throws Exception {
		startMain();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgentGroupActivity.class).putExtra("id", "4");
		ActivityController<AgentGroupActivity> screen = Robolectric.buildActivity(AgentGroupActivity.class, intent);
		withServerDown(() -> {
			// setup runs with the server down, so the detail's load fails and its tip shows.
			screen.setup();
			waitFor(() -> "代发团队数据加载失败".equals(ShadowToast.getTextOfLatestToast()));
		});
		AgentGroupActivity agents = screen.get();
		// The failed load left no loading dialog up.
		assertFalse(agents.mDialog.isShowing());
		agents.showLoadingDialog();
		settle();
		assertTrue(agents.mDialog.isShowing());
		screen.pause().stop().destroy();
		// Destroying the screen dismisses the dialog, and a later showLoadingDialog shows nothing.
		assertFalse(agents.mDialog.isShowing());
		agents.showLoadingDialog();
		settle();
		assertFalse(agents.mDialog.isShowing());
	}

	@Test
	public void searchFindsGoodsByKeywordPageByPage() throws Exception {
		MainActivity main = startMainLoaded();
		main.findViewById(R.id.button_actionbar_search).performClick();
		// The search screen is built from the intent that the search button started.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		GridView goods = (GridView) search.findViewById(R.id.gricview_goods);
		EditText box = (EditText) search.findViewById(R.id.edittext_actionbar_search);
		String index = "http://m.catalog.example/product/index";
		box.setText("裙");
		search.findViewById(R.id.button_actionbar_search).performClick();
		waitFor(() -> goods.getAdapter() != null);
		assertEquals(ids(index, "keywords=裙&page=1"), shown(goods));
		// The total number of pages shown for the keyword.
		assertEquals("2", text(search, R.id.textview_total_papers));
		Object first = goods.getAdapter();
		// A cell tapped while the next page loads opens the goods it shows.
		String firstId = ids(index, "keywords=裙&page=1").get(0);
		int asked = MarketServer.received("/product/index").size();
		search.findViewById(R.id.textview_next_paper).performClick();
		answered("/product/index", asked + 1);
		// Page 2 has been asked for but is not yet shown, so cell 0 still holds page 1's first id.
		tapItem(goods, 0);
		assertEquals(firstId, shadowOf(search).getNextStartedActivity().getStringExtra("id"));
		waitFor(() -> goods.getAdapter() != first);
		assertEquals(ids(index, "keywords=裙&page=2"), shown(goods));
		// Once page 2 shows, a touch opens the id of its first cell.
		touch(goods, 0);
		assertEquals(goods.getAdapter().getItem(0), shadowOf(search).getNextStartedActivity().getStringExtra("id"));

		// A new keyword starts again at its first page.
		box.setText("外套");
		Object third = goods.getAdapter();
		// A new keyword resets paging, so the form asks for page 1 again.
		search.findViewById(R.id.button_actionbar_search).performClick();
		waitFor(() -> goods.getAdapter() != third);
		assertEquals(ids(index, "keywords=外套&page=1"), shown(goods));

		box.setText("没有这种衣服");
		Object second = goods.getAdapter();
		// Enter searches as the button does.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> goods.getAdapter() != second);
		assertEquals("查不到合适的东西", ((TextView) goods.getAdapter().getView(0, null, goods)).getText().toString());
		touch(goods, 0);
		assertNull(shadowOf(search).getNextStartedActivity());
		box.setText("裙");
		// Going back to a keyword that has goods reuses the placeholder cell.
		recycledPlaceholderShowsGoods(goods, () -> search.findViewById(R.id.button_actionbar_search).performClick());
	}
}
