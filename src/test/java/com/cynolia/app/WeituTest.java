package com.cynolia.app;

import static org.junit.Assert.assertEquals;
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

import com.cynolia.app.util.HttpHelper;
import com.cynolia.app.view.DynamicListView;
import com.cynolia.stub.MarketServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

public class WeituTest extends AppTestBase {

	/** Starts the screen that the home page's navigation cell opens. */
	static <T extends android.app.Activity> T openFromHome(MainActivity main, int cell, Class<T> screen) {
		tapItem((GridView) main.findViewById(R.id.gridview_navigation), cell);
		return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	@Test
	public void supplyFeedRefreshesLoadsMoreAndActsOnPosts() throws Exception {
		MainActivity main = startMain();
		ProductOfWininActivity feed = openFromHome(main, 2, ProductOfWininActivity.class);
		DynamicListView list = (DynamicListView) feed.findViewById(R.id.listview);
		// The adapter counts the "more" footer too.
		waitFor(() -> list.getAdapter().getCount() == 7);
		list.getAdapter().getView(6, null, list).performClick();
		waitFor(() -> list.getAdapter().getCount() == 13);

		settle();
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, list.getHeight() / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, list.getHeight() / 2, 0));
		waitFor(() -> list.getAdapter().getCount() == 19);

		View post = list.getAdapter().getView(0, null, list);
		post.findViewById(R.id.btn_show).performClick();
		Intent next = shadowOf(feed).getNextStartedActivity();
		assertEquals(CommodityActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(post.findViewById(R.id.btn_show).getTag(), next.getStringExtra("id"));
		post.findViewById(R.id.btn_winxin).performClick();
		next = shadowOf(feed).getNextStartedActivity();
		assertEquals(DownloadShareActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(post.findViewById(R.id.btn_libs).getTag(), next.getStringExtra("id"));

		post.findViewById(R.id.btn_libs).performClick();
		waitFor(() -> "请先登录后再进行此操作.".equals(ShadowToast.getTextOfLatestToast()));
		login("bob", "bob123");
		post.findViewById(R.id.btn_libs).performClick();
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(HttpHelper.Post("http://m.app.example/weitu_wishlist/index", "page=1", true)
				.contains("\"" + post.findViewById(R.id.btn_libs).getTag() + "\""));
	}

	@Test
	public void oneTapShareDownloadsThePostAndSharesIt() throws Exception {
		login("alice", "alice123");
		installWeChat();
		JSONObject post = new JSONObject(HttpHelper.Post("http://m.shop.example/product/weitu_info", "id=3004"));
		int logs = MarketServer.received("/product/weitu_log").size();
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DownloadShareActivity.class)
				.putExtra("id", "3004");
		DownloadShareActivity share = Robolectric.buildActivity(DownloadShareActivity.class, intent).setup().get();
		assertWeChatShare(started(share), post.getString("title"), post.getJSONArray("pic").length());
		assertTrue(share.isFinishing());
		assertEquals("pid=" + post.getString("pid"), MarketServer.received("/product/weitu_log").get(logs));
	}

	@Test
	public void libraryIsPagedRefreshedAndOpensProductAndShare() throws Exception {
		login("alice", "alice123");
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
		selector.findViewById(R.id.textview_next_paper).performClick();
		waitFor(() -> list.getAdapter() != firstPage && list.getAdapter().getCount() == 2);

		int requests = MarketServer.received("/weitu_wishlist/index").size();
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(library.findViewById(R.id.swipeRefreshLayout))).onRefresh();
		waitFor(() -> MarketServer.received("/weitu_wishlist/index").size() == requests + 1);
		assertEquals("page=2", MarketServer.received("/weitu_wishlist/index").get(requests));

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
		waitFor(library::isFinishing);
		assertEquals(LoginActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> "登录超时".equals(ShadowToast.getTextOfLatestToast()));
	}
}
