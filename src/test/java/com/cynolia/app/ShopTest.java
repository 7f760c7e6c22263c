/*
 * Drives the goods browser of the main screen under Robolectric and compares what it shows with
 * the stub server's answer to the same form. openShop opens the shopping tab and waits for the
 * grid. reload wraps an action and waits for the grid's adapter to be replaced, which is how each
 * test knows a new list has arrived. expected posts the form directly and titles parses its data
 * array, so each check compares shown cell titles with the server's titles in order.
 * MarketServer.received counts requests to show where the cache or input checks avoided a network
 * call.
 */
package com.cynolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolia.app.adapter.LvMarketAdapter;
import com.cynolia.app.util.CacheHelper;
import com.cynolia.app.util.HttpHelper;
import com.cynolia.stub.MarketServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

public class ShopTest extends AppTestBase {

	/**
	 * Both fields are set by openShop, which every test calls first.
	 */
	MainActivity main;
	GridView goods;

	void openShop() throws Exception {
		main = startMainLoaded();
		main.findViewById(R.id.button_shoping).performClick();
		goods = (GridView) main.findViewById(R.id.gridview_goods);
		waitFor(() -> goods.getAdapter() != null);
	}

	/** Does the action and waits until the goods show a new list. */
	void reload(Runnable action) throws Exception {
		// Compares by identity, so only a different adapter object counts as a new list. An
		// in-place refresh of the same adapter would not end the wait.
		Object old = goods.getAdapter();
		action.run();
		waitFor(() -> goods.getAdapter() != old);
	}

	/**
	 * Inflates every cell with a null convertView, so the result lists all items in adapter order,
	 * not only the visible ones.
	 */
	static List<String> shown(AdapterView<?> view) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View cell = view.getAdapter().getView(i, null, view);
			titles.add(((TextView) cell.findViewById(R.id.textview_goods_title)).getText().toString());
		}
		return titles;
	}

	/**
	 * Expects an object with a data array whose entries each have a title. A missing key throws
	 * JSONException.
	 */
	static List<String> titles(String json) throws Exception {
		List<String> titles = new ArrayList<>();
		JSONArray data = new JSONObject(json).getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			titles.add(data.getJSONObject(i).getString("title"));
		}
		return titles;
	}

	/** What the server lists for this request. */
	static List<String> expected(String form) throws Exception {
		return titles(HttpHelper.Post("https://m.shop.example/product/index", form));
	}

	void click(int id) {
		main.findViewById(id).performClick();
	}

	@Test
	public void goodsArePagedWithThePageSelector() throws Exception {
		openShop();
		assertEquals(expected("page=1"), shown(goods));
		View selector = main.findViewById(R.id.pageSelector);
		// The selector reports four pages.
		assertEquals("4", ((TextView) selector.findViewById(R.id.textview_total_papers)).getText().toString());
		reload(() -> click(R.id.textview_next_paper));
		assertEquals(expected("page=2"), shown(goods));

		EditText page = (EditText) selector.findViewById(R.id.edittext_paper);
		// Page 9 is past the four pages. Enter sends no request, and the hint shows the current
		// page, 2.
		page.setText("9");
		int requests = MarketServer.received("/product/index").size();
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		settle();
		assertEquals(requests, MarketServer.received("/product/index").size());
		assertEquals("2", page.getHint().toString());
		page.setText("4");
		// Entering 4 loads that page and hides the soft keyboard.
		reload(() -> page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertEquals(expected("page=4"), shown(goods));
		assertFalse(shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
		// Previous from page 4 loads page 3.
		reload(() -> click(R.id.textview_previous_paper));
		assertEquals(expected("page=3"), shown(goods));
	}

	@Test
	public void sortsByPricePopularityAndNewestWithTheFirstPageCached() throws Exception {
		openShop();
		// Each sort button selects itself and deselects the others. The form gains price=desc,
		// hot=desc or listtime=desc.
		reload(() -> click(R.id.button_goods_order_price));
		assertTrue(main.findViewById(R.id.button_goods_order_price).isSelected());
		assertFalse(main.findViewById(R.id.button_goods_order_news).isSelected());
		assertEquals(expected("page=1&price=desc"), shown(goods));
		reload(() -> click(R.id.button_goods_order_popularity));
		assertEquals(expected("page=1&hot=desc"), shown(goods));
		reload(() -> click(R.id.button_goods_order_news));
		assertEquals(expected("page=1&listtime=desc"), shown(goods));

		// The unfiltered first page of a sort seen before comes from the cache.
		List<String> byPrice = expected("page=1&price=desc");
		// byPrice is fetched before the count is taken, because expected itself posts to
		// /product/index. An unchanged count after the click means the page came from the cache.
		int requests = MarketServer.received("/product/index").size();
		reload(() -> click(R.id.button_goods_order_price));
		assertEquals(byPrice, shown(goods));
		assertEquals(requests, MarketServer.received("/product/index").size());
	}

	@Test
	public void filtersShowTheFilteredGoodsAndLeaveTheCacheUnfiltered() throws Exception {
		openShop();
		List<String> unfiltered = shown(goods);
		click(R.id.button_goods_order_filter);
		assertEquals(View.VISIBLE, main.findViewById(R.id.relativelayout_goods_filter).getVisibility());
		ListView markets = (ListView) main.findViewById(R.id.listview_goods_filter_market);
		ListView categories = (ListView) main.findViewById(R.id.listview_goods_filter_category);
		// There are three markets and six categories.
		assertEquals(3, markets.getAdapter().getCount());
		assertEquals(6, categories.getAdapter().getCount());
		// Market 1 closes the panel and sends bid=2. Market 0 then gives bid=1 and category 0
		// gives cid=1, so positions map to id position+1.
		reload(() -> tapItem(markets, 1));
		assertEquals(View.GONE, main.findViewById(R.id.relativelayout_goods_filter).getVisibility());
		assertEquals(expected("bid=2&page=1"), shown(goods));
		click(R.id.button_goods_order_filter);
		reload(() -> tapItem(markets, 0));
		click(R.id.button_goods_order_filter);
		reload(() -> tapItem(categories, 0));
		assertEquals(expected("bid=1&cid=1&page=1"), shown(goods));

		click(R.id.button_goods_order_filter);
		// Toggles the real-photo filter, sent as shipai=Y. The prices 30 and 100 become min_price
		// and max_price.
		click(R.id.checkedtextview_really_photo);
		((EditText) main.findViewById(R.id.edittext_goods_filter_min_price)).setText("30");
		((EditText) main.findViewById(R.id.edittext_goods_filter_max_price)).setText("100");
		reload(() -> click(R.id.button_goods_filter_confirm));
		List<String> filtered = expected("bid=1&cid=1&page=1&shipai=Y&min_price=30&max_price=100");
		assertEquals(3, filtered.size());
		assertEquals(filtered, shown(goods));
		// The newest-sort cache entry still holds the unfiltered first page seen on opening, so
		// filtered results are not written there.
		assertEquals(unfiltered, titles(CacheHelper.Get("product_by_news")));

		// Nothing matches: one placeholder cell, and a tap on it does nothing.
		((EditText) main.findViewById(R.id.edittext_goods_filter_min_price)).setText("99999");
		reload(() -> click(R.id.button_goods_filter_confirm));
		assertEquals(1, goods.getAdapter().getCount());
		assertEquals("查不到合适的东西", ((TextView) goods.getAdapter().getView(0, null, goods)).getText().toString());
		touch(goods, 0);
		// Touching the placeholder cell starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void gridAndListOpenTheProductAndItsShare() throws Exception {
		openShop();
		touch(goods, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CommodityActivity.class.getName(), next.getComponent().getClassName());
		// Each adapter item is the product id string that becomes the id extra.
		assertEquals(goods.getAdapter().getItem(0), next.getStringExtra("id"));

		// The show button swaps the grid for the list. Both display the same titles.
		click(R.id.button_goods_order_show);
		ListView list = (ListView) main.findViewById(R.id.listview_goods);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, goods.getVisibility());
		assertEquals(shown(goods), shown(list));
		tapItem(list, 2);
		assertEquals(goods.getAdapter().getItem(2), shadowOf(main).getNextStartedActivity().getStringExtra("id"));

		for (AdapterView<?> view : new AdapterView<?>[] {list, goods}) {
			// -1 means no match yet. The loop clicks only the first cell whose small-image button
			// is visible, then stops.
			int withWeitu = -1;
			for (int i = 0; i < view.getAdapter().getCount() && withWeitu < 0; i++) {
				View cell = view.getAdapter().getView(i, null, view);
				if (cell.findViewById(R.id.button_small_image).getVisibility() == View.VISIBLE) {
					withWeitu = i;
					cell.findViewById(R.id.button_small_image).performClick();
				}
			}
			next = shadowOf(main).getNextStartedActivity();
			assertEquals(CommodityWechatShareActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(view.getAdapter().getItem(withWeitu), next.getStringExtra("id"));
			// The read uses true as its default, so a false here proves the extra was set
			// explicitly to false.
			assertFalse(next.getBooleanExtra("isWebShare", true));
		}
		click(R.id.button_goods_order_show);
		assertEquals(View.VISIBLE, goods.getVisibility());
	}

	@Test
	public void marketViewShowsFloorsAndStoresAndOpensAStore() throws Exception {
		openShop();
		click(R.id.button_actionbar_market);
		ListView floors = (ListView) main.findViewById(R.id.listview_market);
		GridView floorGrid = (GridView) main.findViewById(R.id.gridview_select_floor);
		waitFor(() -> floors.getAdapter() != null && floorGrid.getAdapter() != null);
		LvMarketAdapter market = (LvMarketAdapter) floors.getAdapter();
		// Four floors, and floor index 2 carries the same label in the list and in the picker.
		assertEquals(4, market.getCount());
		assertEquals("三楼", market.getFloor(2));
		assertEquals("三楼", ((TextView) floorGrid.getAdapter().getView(2, null, floorGrid)).getText().toString());

		View row = market.getView(0, null, floors);
		GridView stores = (GridView) row.findViewById(R.id.listview_market_sub);
		assertEquals(2, stores.getAdapter().getCount());
		// Row 0's store grid has two stores. The second opens StoreActivity with id 12.
		tapItem(stores, 1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("12", next.getStringExtra("id"));

		click(R.id.button_show_select_floor);
		assertEquals(View.VISIBLE, floorGrid.getVisibility());
		// Picking floor 2 hides the picker and selects that floor in the list.
		tapItem(floorGrid, 2);
		settle();
		assertEquals(View.GONE, floorGrid.getVisibility());
		assertEquals(2, floors.getSelectedItemPosition());

		click(R.id.button_show_select_market);
		GridView marketGrid = (GridView) main.findViewById(R.id.gridview_select_market);
		// Market 2 installs a new adapter with two floors and writes the market name on the picker
		// button.
		tapItem(marketGrid, 2);
		waitFor(() -> floors.getAdapter() != market);
		assertEquals("十三行新中国大厦", ((TextView) main.findViewById(R.id.button_show_select_market)).getText().toString());
		assertEquals(2, floors.getAdapter().getCount());
		assertEquals("首层", ((LvMarketAdapter) floors.getAdapter()).getFloor(0));

		click(R.id.button_actionbar_goods);
		assertTrue(main.findViewById(R.id.button_actionbar_goods).isSelected());
	}

	/** Real text widths (native graphics) wrap a long market name onto a second line. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void marketAndFloorPickersShowEveryCellWhole() throws Exception {
		openShop();
		click(R.id.button_actionbar_market);
		for (int[] picker : new int[][] {{R.id.button_show_select_floor, R.id.gridview_select_floor},
				{R.id.button_show_select_market, R.id.gridview_select_market}}) {
			// Each picker is opened and laid out. Every adapter item must exist as a child and end
			// within the grid height, so no cell is left out or clipped.
			GridView grid = (GridView) main.findViewById(picker[1]);
			waitFor(() -> grid.getAdapter() != null);
			click(picker[0]);
			settle();
			assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
			for (int i = 0; i < grid.getChildCount(); i++) {
				assertTrue(grid.getChildAt(i).getBottom() <= grid.getHeight());
			}
		}
	}
}
