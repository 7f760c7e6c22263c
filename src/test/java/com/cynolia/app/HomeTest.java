/*
 * Checks the home page of the main screen: where banner pages, navigation cells and product cells
 * lead, that the banner moves on by itself, and that a destroyed home screen leaves no loader or
 * auto-scroll thread behind. Each tap is followed by getNextStartedActivity. That call also clears
 * the intent, so the next check sees only its own.
 */
package com.cynolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.cynolia.app.fragment.MainHomeFragment;
import com.cynolia.stub.MarketServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTestBase {

	@Test
	public void bannerOpensItsScreenByTypeAndAdvancesByItself() throws Exception {
		MainActivity main = startMainLoaded();
		ViewPager banner = (ViewPager) main.findViewById(R.id.viewpager_banner);
		Class<?>[] screens = {StoreActivity.class, CommodityActivity.class, StoreRentActivity.class, AgentGroupActivity.class};
		// Indexes match the screens array: banner page i opens screens[i] with the id in ids[i].
		String[] ids = {"11", "1001", "1", "2"};
		for (int i = 0; i < 5; i++) {
			banner.setCurrentItem(i, false);
			settle();
			for (int c = 0; c < banner.getChildCount(); c++) {
				// The page on screen is the one whose left edge equals the pager's scroll, so one
				// child is clicked in each round.
				if (banner.getChildAt(c).getLeft() == banner.getScrollX()) {
					banner.getChildAt(c).performClick();
				}
			}
			Intent next = shadowOf(main).getNextStartedActivity();
			if (i < 4) {
				assertEquals(screens[i].getName(), next.getComponent().getClassName());
				assertEquals(ids[i], next.getStringExtra("id"));
			} else {
				// The fifth banner page opens nothing.
				assertNull(next);
			}
		}
		banner.setCurrentItem(0, false);
		// Back at page 0, the idling in waitFor lets auto-scroll move to page 1 within about ten
		// seconds.
		waitFor(() -> banner.getCurrentItem() == 1);
	}

	/** Threads running the home page's code: its loader and its banner's auto-scroll. */
	static int homeThreads() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				// Threads in any nested class of the fragment match. The break counts each thread
				// once, however many such frames it has.
				if (frame.getClassName().startsWith(MainHomeFragment.class.getName() + "$")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	public void leavingTheHomeScreenEndsItsBannerAndItsLateData() throws Exception {
		int before = homeThreads();
		ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class);
		// The early screen's whole life runs while the test holds MarketServer.lock(). The late
		// screen below is destroyed only after its data has arrived.
		synchronized (MarketServer.lock()) {
			early.setup().pause().stop().destroy();
		}
		ActivityController<MainActivity> late = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ((GridView) late.get().findViewById(R.id.gridview_recommend)).getAdapter() != null);
		late.pause().stop().destroy();
		startMainLoaded();
		// The test waits for exactly one thread more than before, the live screen's, so neither
		// destroyed screen left a thread running.
		waitFor(() -> homeThreads() == before + 1);
	}

	@Test
	public void navigationCellsOpenTheirScreens() throws Exception {
		// startMain is enough here: the navigation grid is filled without waiting for the server.
		MainActivity main = startMain();
		GridView navigation = (GridView) main.findViewById(R.id.gridview_navigation);
		Class<?>[] screens = {AttentionActivity.class, OutRemindActivity.class, ProductOfWininActivity.class,
				SmallImageLibraryActivity.class, CollectActivity.class, OutRemindActivity.class,
				StoreRentActivity.class, AgentGroupActivity.class};
		for (int i = 0; i < 8; i++) {
			tapItem(navigation, i);
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Cells 1 and 5 open the same screen and differ only in the type extra. A default of
			// -1 makes a missing extra fail.
			if (i == 1) {
				assertEquals(OutRemindActivity.OUT, next.getIntExtra("type", -1));
			} else if (i == 5) {
				assertEquals(OutRemindActivity.PUT, next.getIntExtra("type", -1));
			}
		}
	}

	@Test
	public void exhibitionAndRecommendItemsOpenTheProductOrItsShare() throws Exception {
		MainActivity main = startMainLoaded();
		GridView exhibition = (GridView) main.findViewById(R.id.gridview_exhibition);
		tapItem(exhibition, 1);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(CommodityActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1006", next.getStringExtra("id"));

		GridView recommend = (GridView) main.findViewById(R.id.gridview_recommend);
		tapItem(recommend, 0);
		assertEquals("1001", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
		// A cell built fresh from the adapter carries the small image button, and its click opens
		// the share screen.
		View cell = recommend.getAdapter().getView(0, null, recommend);
		cell.findViewById(R.id.button_small_image).performClick();
		next = shadowOf(main).getNextStartedActivity();
		assertEquals(CommodityWechatShareActivity.class.getName(), next.getComponent().getClassName());
		// A default of true makes a missing extra fail.
		assertFalse(next.getBooleanExtra("isWebShare", true));
		assertEquals("1001", next.getStringExtra("id"));
	}
}
