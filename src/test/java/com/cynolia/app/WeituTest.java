/*
 * Robolectric tests of the 微图 screens: the supply feed, one-tap sharing and the user's 微图库. The
 * feed test compares what the list shows with pages fetched straight from the server through
 * HttpHelper, so order, paging and doubles are checked against MarketServer's own paging.
 * Logged-in actions need login() first, and server-side effects are read back either by a direct
 * HTTP call or from MarketServer.received, which records request bodies. Rows are built with the
 * adapter's getView and clicked directly, and Robolectric records each started Intent for the
 * asserts.
 */
package com.cynolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolia.app.domain.Product;
import com.cynolia.app.util.HttpHelper;
import com.cynolia.app.view.DynamicListView;
import com.cynolia.stub.MarketServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class WeituTest extends AppTestBase {

	/** Starts the screen that the home page's navigation cell opens. */
	static <T extends android.app.Activity> T openFromHome(MainActivity main, int cell, Class<T> screen) {
		tapItem((GridView) main.findViewById(R.id.gridview_navigation), cell);
		return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** The 微图 ids of feed pages from..to, as the server lists them. */
	static List<String> posts(int from, int to) throws Exception {
		List<String> ids = new ArrayList<>();
		for (int page = from; page <= to; page++) {
			// The server strips .html, drops posts whose goods are off the shelf and pages the
			// rest newest first by date, then by id.
			JSONArray data = new JSONObject(HttpHelper.Get("http://m.catalog.example/weitu/index.html?page=" + page))
					.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				ids.add(data.getJSONObject(i).getString("weitu_id"));
			}
		}
		return ids;
	}

	/** The 微图 ids the feed shows, without the "more" footer. */
	static List<String> shown(DynamicListView list) {
		List<String> ids = new ArrayList<>();
		// The last adapter item is the footer, hence count - 1; a count of 7 reads six posts.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			ids.add(((Product) list.getAdapter().getItem(i)).weitu_id);
		}
		return ids;
	}

	static void more(DynamicListView list) {
		// Building the footer view and clicking it stands in for a tap on the more row; it relies
		// on the footer being the last position.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	@Test
	public void supplyFeedRefreshesLoadsMoreAndActsOnPosts() throws Exception {
		MainActivity main = startMain();
		ProductOfWininActivity feed = openFromHome(main, 2, ProductOfWininActivity.class);
		DynamicListView list = (DynamicListView) feed.findViewById(R.id.listview);
		// The adapter counts the "more" footer too.
		waitFor(() -> list.getAdapter().getCount() == 7);
		more(list);
		// Each page adds six posts: 7 rows become 13 after one more.
		waitFor(() -> list.getAdapter().getCount() == 13);
		// A page that fails to load is asked for again; a tap past the last page leaves pulls working.
		withServerDown(() -> {
			more(list);
			waitFor(() -> "加载货源失败".equals(ShadowToast.getTextOfLatestToast()));
		});
		more(list);
		waitFor(() -> list.getAdapter().getCount() == 19);
		assertEquals(posts(1, 3), shown(list));
		more(list);
		// 24 rows are 23 posts and the footer, so page 4 held only five and is the last; the next
		// tap asks past it.
		waitFor(() -> list.getAdapter().getCount() == 24);
		more(list);

		// A pull reloads the newest page in place of the list.
		settle();
		// Down near the top, a move to half the list's height and up again form a pull-down
		// gesture, all three events sharing one down time.
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, list.getHeight() / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, list.getHeight() / 2, 0));
		// Back to 7 rows: the pull replaced all four loaded pages with page 1 alone.
		waitFor(() -> list.getAdapter().getCount() == 7);
		assertEquals(posts(1, 1), shown(list));

		// btn_show's tag holds the product id handed to CommodityActivity, while btn_libs' tag
		// holds the 微图 id that DownloadShareActivity receives.
		View post = list.getAdapter().getView(0, null, list);
		post.findViewById(R.id.btn_show).performClick();
		Intent next = shadowOf(feed).getNextStartedActivity();
		assertEquals(CommodityActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(post.findViewById(R.id.btn_show).getTag(), next.getStringExtra("id"));
		post.findViewById(R.id.btn_winxin).performClick();
		next = shadowOf(feed).getNextStartedActivity();
		assertEquals(DownloadShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(post.findViewById(R.id.btn_libs).getTag(), next.getStringExtra("id"));

		// The first tap comes before any login and must only show the sign-in tip; the second,
		// after login, must be stored.
		post.findViewById(R.id.btn_libs).performClick();
		waitFor(() -> "请先登录后再进行此操作.".equals(ShadowToast.getTextOfLatestToast()));
		login("bob", "bob123");
		post.findViewById(R.id.btn_libs).performClick();
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// libraryIndex sends each entry's weitu_id as a JSON string, so the quoted tag in page 1
		// shows the post was stored; libraryAdd keeps one entry per post.
		assertTrue(HttpHelper.Post("http://m.app.example/weitu_wishlist/index", "page=1", true)
				.contains("\"" + post.findViewById(R.id.btn_libs).getTag() + "\""));

		// A list shown again from memory starts over at page 1, without doubles; leaving while a
		// page loads takes the loading dialog down with the screen.
		more(list);
		waitFor(() -> list.getAdapter().getCount() == 13);
		// Read with no wait, so pages 1 and 2 must already be in the new screen's list when setup
		// returns.
		ActivityController<ProductOfWininActivity> again = Robolectric.buildActivity(ProductOfWininActivity.class).setup();
		DynamicListView list2 = (DynamicListView) again.get().findViewById(R.id.listview);
		assertEquals(posts(1, 2), shown(list2));
		more(list2);
		// Waits for any change, not a fixed count, because the asserted result is page 1 alone.
		waitFor(() -> list2.getAdapter().getCount() != 13);
		assertEquals(posts(1, 1), shown(list2));
		more(list2);
		// The screen is torn down while the second load is still out; the dialog must be gone even
		// though the answer still arrives.
		again.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The late answer still reaches the list: page 1, page 2 and the footer make 13.
		waitFor(() -> list2.getAdapter().getCount() == 13);
	}

	@Test
	public void oneTapShareDownloadsThePostAndSharesIt() throws Exception {
		login("alice", "alice123");
		installWeChat();
		// postInfo gives the title, the product id as pid and the post's full-size pictures, which
		// the share must carry.
		JSONObject post = new JSONObject(HttpHelper.Post("http://m.shop.example/product/weitu_info", "id=3004"));
		// Counting the logs before the screen starts makes the new request the one at that index.
		int logs = MarketServer.received("/product/weitu_log").size();
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DownloadShareActivity.class)
				.putExtra("id", "3004");
		DownloadShareActivity share = Robolectric.buildActivity(DownloadShareActivity.class, intent).setup().get();
		assertWeChatShare(started(share), post.getString("title"), post.getJSONArray("pic").length());
		assertTrue(share.isFinishing());
		// shareLog accepts a share only from a logged-in user for a known product; the body must
		// be exactly pid and the product id.
		assertEquals("pid=" + post.getString("pid"), MarketServer.received("/product/weitu_log").get(logs));
	}

	@Test
	public void libraryIsPagedRefreshedAndOpensProductAndShare() throws Exception {
		login("alice", "alice123");
		// libraryAdd answers suc and keeps the first date for a post that is already in the
		// library.
		for (String id : new String[] {"3002", "3005", "3006"}) {
			assertEquals("suc", HttpHelper.Post("http://m.catalog.example/weitu_wishlist/add.html", "id=" + id, true));
		}
		MainActivity main = startMain();
		SmallImageLibraryActivity library = openFromHome(main, 3, SmallImageLibraryActivity.class);
		ListView list = (ListView) library.findViewById(R.id.listView_content);
		// One header row above the posts.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		View selector = library.findViewById(R.id.pageSelector);
		assertEquals("2", ((TextView) selector.findViewById(R.id.textview_total_papers)).getText().toString());
		Object firstPage = list.getAdapter();
		// The request count before the tap lets asked + 1 name the next-page request.
		int asked = MarketServer.received("/weitu_wishlist/index").size();
		selector.findViewById(R.id.textview_next_paper).performClick();
		// The list can be scrolled while the next page loads.
		answered("/weitu_wishlist/index", asked + 1);
		list.scrollListBy(list.getHeight());
		waitFor(() -> list.getAdapter() != firstPage && list.getAdapter().getCount() == 2);

		int requests = MarketServer.received("/weitu_wishlist/index").size();
		// SwipeRefreshLayout keeps its listener in the private mListener field; reading it by
		// reflection fires a refresh without a drag gesture.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(library.findViewById(R.id.swipeRefreshLayout))).onRefresh();
		waitFor(() -> MarketServer.received("/weitu_wishlist/index").size() == requests + 1);
		// The refresh reloads the page on screen, so its body is page=2 rather than page=1.
		assertEquals("page=2", MarketServer.received("/weitu_wishlist/index").get(requests));

		// Position 1 is the first post, since position 0 is the header.
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.button_info).performClick();
		Intent next = shadowOf(library).getNextStartedActivity();
		assertEquals(CommodityActivity.class.getName(), next.getComponent().getClassName());
		row.findViewById(R.id.textview_towechat).performClick();
		next = shadowOf(library).getNextStartedActivity();
		assertEquals(DownloadShareActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void libraryWithoutLoginOpensLogin() throws Exception {
		MainActivity main = startMain();
		SmallImageLibraryActivity library = openFromHome(main, 3, SmallImageLibraryActivity.class);
		// With no session libraryIndex answers with NOT_LOGGED_IN, and the screen must finish and
		// start the login screen.
		waitFor(library::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> "登录超时".equals(ShadowToast.getTextOfLatestToast()));
	}
}
