/*
 * Robolectric tests of the list screens reached from the home page's navigation grid: followed
 * stores, shelf reminders and favourites. Each test logs in (or not), starts the home screen, taps
 * a grid cell, and builds the next screen from the Intent that Robolectric recorded, because a tap
 * alone only records the Intent. Lists fill asynchronously, so each step waits for a new adapter
 * instance before it counts rows. The answers come from MarketServer, and its received() lets a
 * test read back the request bodies the app sent.
 */
package com.cynolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolia.stub.MarketServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class UserListsTest extends AppTestBase {

	/**
	 * The home screen started by the latest fromHome call; each call replaces it.
	 */
	MainActivity main;

	/** Starts the screen that the home page's navigation cell opens. */
	<T extends android.app.Activity> T fromHome(int cell, Class<T> screen) throws Exception {
		main = startMainLoaded();
		tapItem((GridView) main.findViewById(R.id.gridview_navigation), cell);
		// Robolectric only records the Intent, so the screen is built from it and taken through
		// setup here.
		return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static String title(View row) {
		return ((TextView) row.findViewById(R.id.textview_title)).getText().toString();
	}

	@Test
	public void followedStoresListAndOpenAStore() throws Exception {
		login("alice", "alice123");
		AttentionActivity attention = fromHome(0, AttentionActivity.class);
		ListView list = (ListView) attention.findViewById(R.id.listview_content);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("韩依衣舍", title(list.getAdapter().getView(0, null, list)));
		tapItem(list, 1);
		Intent next = shadowOf(attention).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
		// The store id travels as a string extra named id; row 1 is the second followed store.
		assertEquals("13", next.getStringExtra("id"));
	}

	@Test
	public void listsThatNeedTheSessionOpenLoginWithoutIt() throws Exception {
		Class<?>[] screens = {AttentionActivity.class, OutRemindActivity.class, CollectActivity.class};
		// Cells 0, 1 and 4 open the same three screens the other tests use them for; both arrays
		// are read in step.
		int[] cells = {0, 1, 4};
		for (int i = 0; i < cells.length; i++) {
			// Each pass starts a fresh home screen with no session, so the server's user() finds
			// no uid and the list request gets the NOT_LOGGED_IN error.
			android.app.Activity screen = fromHome(cells[i], (Class<? extends android.app.Activity>) screens[i]);
			waitFor(screen::isFinishing);
			assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
			// This text is the server's NOT_LOGGED_IN message, sent inside its data_error body.
			waitFor(() -> "登录超时".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void favouritesArePagedAndOpenTheProduct() throws Exception {
		login("alice", "alice123");
		CollectActivity collect = fromHome(4, CollectActivity.class);
		GridView grid = (GridView) collect.findViewById(R.id.gridview_content);
		waitFor(() -> grid.getAdapter() != null);
		// Six rows, then one, with 2 pages fit seven favourites at six a page: paged() gives
		// allpage = (7 + 5) / 6 = 2.
		assertEquals(6, grid.getAdapter().getCount());
		assertEquals("2", ((TextView) collect.findViewById(R.id.textview_total_papers)).getText().toString());
		// The old adapter is kept so the wait below can tell when the next page has replaced it.
		Object first = grid.getAdapter();
		collect.findViewById(R.id.textview_next_paper).performClick();
		waitFor(() -> grid.getAdapter() != first);
		assertEquals(1, grid.getAdapter().getCount());
		// wishIndex lists favourites newest first, so the one item on the last page is the
		// favourite added earliest, here product 1001.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageview_goods).performClick();
		Intent next = shadowOf(collect).getNextStartedActivity();
		assertEquals(CommodityActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("id"));
	}

	@Test
	public void noFavouritesShowsTheTip() throws Exception {
		login("bob", "bob123");
		fromHome(4, CollectActivity.class);
		// Without favourites wishIndex answers with a null data field instead of pages, and the
		// screen must show the tip instead of rows.
		waitFor(() -> "暂无收藏商品".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shelfRemindersShowSellersAndTheirGoodsByStatus() throws Exception {
		login("alice", "alice123");
		OutRemindActivity sellers = fromHome(1, OutRemindActivity.class);
		ListView list = (ListView) sellers.findViewById(R.id.listView_content);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		tapItem(list, 0);
		Intent detail = shadowOf(sellers).getNextStartedActivity();
		// Tapping a seller passes its nick and status N, so the goods screen opens on that
		// seller's goods whose state is not 0, that is, off the shelf.
		assertEquals("潮流女装旗舰店", detail.getStringExtra("nick"));
		assertEquals("N", detail.getStringExtra("status"));

		OutRemindInfoActivity goods = Robolectric.buildActivity(OutRemindInfoActivity.class, detail).setup().get();
		GridView grid = (GridView) goods.findViewById(R.id.gridview_goods);
		waitFor(() -> grid.getAdapter() != null);
		assertTrue(goods.findViewById(R.id.button_goods_out).isSelected());
		// These counts fit a page size of six and a seller with four goods on sale and four off:
		// out gives 4, sell 4, and all 6 on page 1 and 2 on page 2.
		assertEquals(4, grid.getAdapter().getCount());
		for (String[] status : new String[][] {{"all", "6"}, {"sell", "4"}}) {
			// A new adapter instance marks the end of each reload; counts are read only after it
			// appears.
			Object old = grid.getAdapter();
			goods.findViewById(status[0].equals("all") ? R.id.button_goods_all : R.id.button_goods_sell).performClick();
			waitFor(() -> grid.getAdapter() != old);
			assertEquals(Integer.parseInt(status[1]), grid.getAdapter().getCount());
		}
		// Going back to all first makes the next-page request below ask for all goods, the only
		// filter here with a second page.
		Object old = grid.getAdapter();
		goods.findViewById(R.id.button_goods_all).performClick();
		waitFor(() -> grid.getAdapter() != old);
		Object firstPage = grid.getAdapter();
		goods.findViewById(R.id.textview_next_paper).performClick();
		waitFor(() -> grid.getAdapter() != firstPage);
		assertEquals(2, grid.getAdapter().getCount());
		// received() keeps posted bodies oldest first, so the last one is the next-page request.
		List<String> sent = MarketServer.received("/down_shelf/detail");
		assertTrue(sent.get(sent.size() - 1).contains("page=2"));

		View item = grid.getAdapter().getView(0, null, grid);
		// Goods on page 2 of all carry a link, so the link button shows and opens the Taobao
		// address as the Intent's data.
		assertEquals(View.VISIBLE, item.findViewById(R.id.button_link).getVisibility());
		item.findViewById(R.id.button_link).performClick();
		assertEquals("https://item.taobao.com/item.htm?id=600000005007", shadowOf(goods).getNextStartedActivity().getDataString());
		// A tap on the cell itself opens the product instead; the id the server sends as a JSON
		// number arrives as a string extra.
		tapItem(grid, 1);
		assertEquals("5008", shadowOf(goods).getNextStartedActivity().getStringExtra("id"));
	}
}
