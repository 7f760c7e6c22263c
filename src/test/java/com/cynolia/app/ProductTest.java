/*
 * Drives the product detail activity and the image-share activity under Robolectric, building each
 * from an Intent that carries a product id and then checking views, toasts, dialogs and the
 * intents they start. openProduct and openShare build the screens, text reads any TextView, and
 * choice picks a button from a flow-layout row. Each openProduct call replaces the shared product
 * field, so the assertions that follow always read the latest screen. Offline cases run inside
 * withServerDown and expect the loading layer hidden and a connection-error toast. Login and
 * installWeChat are called before the screens that need a user or the share app.
 */
package com.cynolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cynolia.app.util.HttpHelper;
import com.cynolia.app.view.ScrollViewContainer;
import com.cynolia.stub.MarketServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProductTest extends AppTestBase {

	/**
	 * Reassigned by openProduct and by the offline test, so a view taken from an earlier screen
	 * still belongs to that earlier screen.
	 */
	CommodityActivity product;

	/**
	 * The cast throws ClassCastException if the view is not a TextView.
	 */
	static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	String text(int id) {
		return text(product.findViewById(id));
	}

	/**
	 * setup() carries the activity through create, start and resume. The wait for a non-empty
	 * title then gates every caller on the details having arrived, so callers can assert right
	 * after this returns.
	 */
	void openProduct(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityActivity.class).putExtra("id", id);
		product = Robolectric.buildActivity(CommodityActivity.class, intent).setup().get();
		waitFor(() -> text(R.id.textview_title).length() > 0);
	}

	/**
	 * Children are counted in layout order, so index 0 of the colour row is the first colour
	 * listed.
	 */
	Button choice(int flowLayout, int index) {
		return (Button) ((ViewGroup) product.findViewById(flowLayout)).getChildAt(index);
	}

	/**
	 * Static so the offline helper and other tests can share it. The title extra is passed as
	 * given, and the offline case passes an empty one.
	 */
	static CommodityWechatShareActivity openShare(boolean isWebShare, String id, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityWechatShareActivity.class)
				.putExtra("isWebShare", isWebShare).putExtra("id", id).putExtra("title", title);
		return Robolectric.buildActivity(CommodityWechatShareActivity.class, intent).setup().get();
	}

	/** Opens a share screen while the server is down: a tip, and the loading layer gone. */
	static void openShareOffline(boolean isWebShare) throws Exception {
		withServerDown(() -> {
			// The loading view is captured before the wait, so the condition checks the same
			// instance that the share screen hides when its request fails.
			View loading = openShare(isWebShare, "1001", "").findViewById(R.id.relativilayout_loading);
			waitFor(() -> "连接服务器出错".equals(ShadowToast.getTextOfLatestToast()) && loading.getVisibility() == View.GONE);
		});
	}

	/**
	 * Returns the logged-in user's library listing as raw text. Callers search it for a quoted
	 * post id such as "3002" instead of parsing it.
	 */
	static String library() {
		return HttpHelper.Post("http://m.app.example/weitu_wishlist/index", "page=1", true);
	}

	@Test
	public void detailsShowTheProductItsStoreAndState() throws Exception {
		openProduct("1001");
		assertEquals("2024夏季新款雪纺碎花连衣裙", text(R.id.textview_title));
		assertEquals("35.00", text(R.id.textview_price));
		assertEquals("55.00", text(R.id.textview_price_old));
		assertEquals("A-100", text(R.id.textview_goods_id));
		assertEquals("2024-06-20 09:00:00", text(R.id.textview_goods_putaway_time));
		assertEquals("韩依衣舍", text(R.id.textview_store_name));
		assertEquals("13800130077", text(R.id.textview_store_phone));
		// For 1001 the agent-send mark is shown, while the appeal mark and the state overlay are
		// hidden. Product 1009 below is the contrasting case for the overlay.
		assertEquals(View.VISIBLE, product.findViewById(R.id.imageview_store_agent_send).getVisibility());
		assertEquals(View.GONE, product.findViewById(R.id.imageview_store_appeal).getVisibility());
		assertEquals(View.GONE, product.findViewById(R.id.imageView_state).getVisibility());
		assertFalse(product.findViewById(R.id.button_collect).isSelected());
		// 1001 has two banner pages. 1036 below has none.
		assertEquals(2, ((ViewPager) product.findViewById(R.id.viewpager_banner)).getAdapter().getCount());

		openProduct("1009");
		assertEquals(View.VISIBLE, product.findViewById(R.id.imageView_state).getVisibility());
		// The size row is hidden through its parent, so the visibility of the parent is what gets
		// read.
		assertEquals(View.GONE, ((View) product.findViewById(R.id.flowLayout_size_buttons).getParent()).getVisibility());

		openProduct("1036"); // a product with no pictures
		// Waits for the description web view to get a URL before the banner pages are counted.
		waitFor(() -> shadowOf((WebView) product.findViewById(R.id.webview)).getLastLoadedUrl() != null);
		assertEquals(0, ((ViewPager) product.findViewById(R.id.viewpager_banner)).getAdapter().getCount());
	}

	@Test
	public void productThatCannotLoadSaysSoAndItsButtonsStartNothing() throws Exception {
		startMain();
		login("alice", "alice123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommodityActivity.class).putExtra("id", "1001");
		// The activity is built while the server is down, so its first load fails. product keeps
		// that failed screen after the block returns.
		withServerDown(() -> {
			product = Robolectric.buildActivity(CommodityActivity.class, intent).setup().get();
			waitFor(() -> "连接服务器出错".equals(ShadowToast.getTextOfLatestToast()));
		});
		assertEquals(View.GONE, product.findViewById(R.id.relativilayout_loading).getVisibility());
		// The share button still opens its dialog without loaded data.
		product.findViewById(R.id.button_wechat_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		product.findViewById(R.id.button_taobao_link).performClick();
		product.findViewById(R.id.button_taobao_upload).performClick();
		product.findViewById(R.id.button_alibaba_upload).performClick();
		// This is null only if none of the three link and upload clicks queued an intent.
		assertNull(shadowOf(product).getNextStartedActivity());
	}

	@Test
	public void tabsShowInfoParamsAndTheWeituList() throws Exception {
		openProduct("1001");
		WebView web = (WebView) product.findViewById(R.id.webview);
		// The tabs are on the lower page: scroll the product info to its end and pull up.
		ScrollViewContainer pages = (ScrollViewContainer) web.getParent().getParent();
		// Layout must settle first, because the scroll distance and the touch coordinates come
		// from measured heights.
		settle();
		View info = pages.getChildAt(0);
		// Scrolls the upper page by its content height so that it sits at its end, the position
		// from which the pull-up is expected to switch pages.
		info.scrollTo(0, ((ViewGroup) info).getChildAt(0).getHeight());
		long now = SystemClock.uptimeMillis();
		// The touch x is the middle of the width. The drag starts 10 px above the bottom and ends
		// at y 10, a pull of height minus 20 px.
		int x = pages.getWidth() / 2, bottom = pages.getHeight() - 10;
		// All four events share downTime now and are 20 ms apart, so they form one gesture: down,
		// two moves, up.
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bottom, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, x, bottom - 20, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, x, 10, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x, 10, 0));
		settle();
		// A top of 0 for the web view's parent means the lower page now fills the container.
		assertEquals(0, ((View) web.getParent()).getTop());
		// The info tab is the default and loads the desc URL for id 1001. The params tab switches
		// to the param URL.
		assertEquals("http://m.catalog.example/product/desc/id/1001", shadowOf(web).getLastLoadedUrl());
		product.findViewById(R.id.button_goods_data).performClick();
		assertEquals("http://m.catalog.example/product/param/id/1001", shadowOf(web).getLastLoadedUrl());
		assertTrue(product.findViewById(R.id.button_goods_data).isSelected());
		product.findViewById(R.id.button_goods_small_image).performClick();
		ListView weitu = (ListView) product.findViewById(R.id.listview_small_image);
		assertEquals(View.VISIBLE, weitu.getVisibility());
		waitFor(() -> weitu.getAdapter() != null);
		assertEquals(2, weitu.getAdapter().getCount());
		// getView with a null convertView inflates a new row, so row 0's shopkeeper name can be
		// read without any layout pass.
		assertEquals("韩依衣舍", text(weitu.getAdapter().getView(0, null, weitu).findViewById(R.id.textview_shopkeeper_name)));
		product.findViewById(R.id.button_goods_info).performClick();
		// Returning to info hides the list and loads the desc URL again.
		assertEquals(View.GONE, weitu.getVisibility());
		assertEquals("http://m.catalog.example/product/desc/id/1001", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void colourAndSizeFollowTheStockAndShowTheSkuPrice() throws Exception {
		openProduct("1001");
		// Sizes: index 0 is S, 2 is L, 3 is the fourth size. In 1001's stock black lacks S but has
		// L, and white is the reverse.
		Button black = choice(R.id.flowLayout_color_buttons, 0), white = choice(R.id.flowLayout_color_buttons, 1);
		Button s = choice(R.id.flowLayout_size_buttons, 0), l = choice(R.id.flowLayout_size_buttons, 2);
		assertEquals("黑色", black.getText().toString());
		black.performClick();
		assertFalse(s.isEnabled());
		assertTrue(l.isEnabled());
		white.performClick();
		assertTrue(white.isSelected());
		assertFalse(black.isSelected());
		assertTrue(s.isEnabled());
		assertFalse(l.isEnabled());
		// White with the fourth size is one SKU. Its own prices, 40.00 and 60.00, and its stock of
		// 5 replace the product's 35.00 and 55.00.
		choice(R.id.flowLayout_size_buttons, 3).performClick();
		assertEquals("40.00", text(R.id.textview_price));
		assertEquals("60.00", text(R.id.textview_price_old));
		assertEquals("(存货:5)", text(R.id.textview_inventory));
		// Taking a choice back frees the other row again.
		white.performClick();
		assertTrue(l.isEnabled());
		// With white deselected, choosing L disables white, since white has no L. Clicking L again
		// deselects it and frees white.
		l.performClick();
		assertFalse(white.isEnabled());
		l.performClick();
		assertTrue(white.isEnabled());
	}

	@Test
	public void quantityButtonsNeverGoBelowOne() throws Exception {
		openProduct("1003");
		// Minus at the starting value leaves 1.
		product.findViewById(R.id.button_quantity_minus).performClick();
		assertEquals("1", text(R.id.edittext_quantity));
		product.findViewById(R.id.button_quantity_add).performClick();
		product.findViewById(R.id.button_quantity_add).performClick();
		assertEquals("3", text(R.id.edittext_quantity));
		product.findViewById(R.id.button_quantity_minus).performClick();
		assertEquals("2", text(R.id.edittext_quantity));
		// The buttons count from what is typed; an empty field counts as 1.
		((EditText) product.findViewById(R.id.edittext_quantity)).setText("7");
		// Typed 7 plus one gives 8, so add reads the field instead of keeping its own count.
		product.findViewById(R.id.button_quantity_add).performClick();
		assertEquals("8", text(R.id.edittext_quantity));
		((EditText) product.findViewById(R.id.edittext_quantity)).setText("");
		product.findViewById(R.id.button_quantity_minus).performClick();
		assertEquals("1", text(R.id.edittext_quantity));
	}

	@Test
	public void favouriteIsAddedAndRemovedForTheUser() throws Exception {
		startMain();
		openProduct("1002");
		// Without a login the favourite click ends with the login-timeout toast.
		product.findViewById(R.id.button_collect).performClick();
		waitFor(() -> "登录超时".equals(ShadowToast.getTextOfLatestToast()));
		login("alice", "alice123");
		openProduct("1001");
		View collect = product.findViewById(R.id.button_collect);
		// For alice, product 1001 is already a favourite, so the button starts selected.
		assertTrue(collect.isSelected());
		collect.performClick();
		// The selected state is awaited rather than asserted at once. The wishlist is then fetched
		// directly and searched for the title to confirm the removal.
		waitFor(() -> !collect.isSelected());
		assertFalse(HttpHelper.Post("http://m.market.example/UserWishlist/index", "page=1", true).contains("2024夏季新款雪纺碎花连衣裙"));
		collect.performClick();
		waitFor(collect::isSelected);
		assertTrue(HttpHelper.Post("http://m.market.example/UserWishlist/index", "page=1", true).contains("2024夏季新款雪纺碎花连衣裙"));
	}

	@Test
	public void outboundButtonsDialLinkUploadAndOpenTheStore() throws Exception {
		openProduct("1001");
		product.findViewById(R.id.button_phone_call).performClick();
		Intent next = shadowOf(product).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, next.getAction());
		assertEquals("tel:13800130077", next.getDataString());
		product.findViewById(R.id.button_taobao_link).performClick();
		assertEquals("https://item.taobao.com/item.htm?id=520000097097", shadowOf(product).getNextStartedActivity().getDataString());
		// The tb_use request count taken before the upload click. The upload page is asserted at
		// once, but the count is awaited until it is exactly one higher.
		int uses = MarketServer.received("/index/tb_use").size();
		product.findViewById(R.id.button_taobao_upload).performClick();
		assertTrue(shadowOf(product).getNextStartedActivity().getDataString().startsWith("https://upload.taobao.com/"));
		waitFor(() -> MarketServer.received("/index/tb_use").size() == uses + 1);
		product.findViewById(R.id.button_alibaba_upload).performClick();
		assertTrue(shadowOf(product).getNextStartedActivity().getDataString().startsWith("https://offer.1688.com/"));
		// For 1001 the store image opens StoreActivity with store id 11.
		product.findViewById(R.id.imageview_store).performClick();
		next = shadowOf(product).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("11", next.getStringExtra("id"));
	}

	/** With the network down, a post's share fails at its download: the loading layer goes and a tip shows. */
	static void shareFailsWithTheNetworkDown(View post, View loading) throws Exception {
		withServerDown(() -> {
			// The click starts the post's download. The caller passes the loading view of the
			// screen that owns the post.
			post.findViewById(R.id.textview_towechat).performClick();
			waitFor(() -> "连接出错，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(View.GONE, loading.getVisibility());
		});
	}

	@Test
	public void webImagesAreChosenUpToNineAndSharedToMoments() throws Exception {
		startMain();
		// Runs the offline web-share check first, before login and installWeChat.
		openShareOffline(true);
		login("alice", "alice123");
		installWeChat();
		openProduct("1001");
		product.findViewById(R.id.button_wechat_share).performClick();
		// The web-image entry of the share dialog starts the share activity with isWebShare true.
		// The test then builds that activity from the same intent.
		ShadowDialog.getLatestDialog().findViewById(R.id.linearlayout_webimage_share).performClick();
		Intent web = shadowOf(product).getNextStartedActivity();
		assertTrue(web.getBooleanExtra("isWebShare", false));
		CommodityWechatShareActivity share;
		// Confirm is pressed inside the block synchronized on MarketServer.lock(), before the
		// image grid has an adapter, so the first toast is the no-selection one.
		synchronized (MarketServer.lock()) {
			share = Robolectric.buildActivity(CommodityWechatShareActivity.class, web).setup().get();
			share.findViewById(R.id.button_confirm).performClick();
		}
		waitFor(() -> "你没有选择图片".equals(ShadowToast.getTextOfLatestToast()));
		GridView grid = (GridView) share.findViewById(R.id.gridview_content);
		waitFor(() -> grid.getAdapter() != null);
		// Ten images with at most nine selectable. The tenth is refused, and unselecting the first
		// leaves 8, which shows that nine started selected.
		assertEquals("共10张图片", text(share.findViewById(R.id.textview_total_image)));
		View tenth = grid.getAdapter().getView(9, null, grid);
		tenth.findViewById(R.id.button_select).performClick();
		waitFor(() -> "只能选择9张图片".equals(ShadowToast.getTextOfLatestToast()));
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.button_select).performClick();
		Button confirm = (Button) share.findViewById(R.id.button_confirm);
		assertEquals("确定(8)", confirm.getText().toString());

		// Tapping image 1 opens a preview titled as position over total, 2/10. Its select button
		// toggles that image off, taking the count from 8 to 7.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.imageview_content).performClick();
		Dialog preview = ShadowDialog.getLatestDialog();
		assertEquals("2/10", text(preview.findViewById(R.id.textview_title)));
		preview.findViewById(R.id.imageButton_select).performClick();
		assertEquals("确定(7)", text(preview.findViewById(R.id.button_confirm)));
		preview.findViewById(R.id.button_confirm).performClick();
		settle();
		// After settle, confirming the preview has carried the count of 7 back to the main confirm
		// button.
		assertEquals("确定(7)", confirm.getText().toString());

		confirm.performClick();
		// The share text is the title, the price and the colour and size lists, and seven images
		// go with it.
		assertWeChatShare(started(share), "2024夏季新款雪纺碎花连衣裙 \uffe535.00 (黑色,白色;S,M,L,XL)", 7);
		View loading = share.findViewById(R.id.relativilayout_loading);
		// A second confirm with the server down must hide the loading layer and show the
		// connection-error toast.
		withServerDown(() -> {
			confirm.performClick();
			waitFor(() -> "连接服务器出错".equals(ShadowToast.getTextOfLatestToast()) && loading.getVisibility() == View.GONE);
		});
	}

	@Test
	public void weituPostsAreSharedAndAddedToTheLibrary() throws Exception {
		startMain();
		openShareOffline(false);
		login("bob", "bob123");
		CommodityWechatShareActivity share = openShare(false, "1001", "");
		ListView posts = (ListView) share.findViewById(R.id.listview_content);
		waitFor(() -> posts.getAdapter() != null);
		assertEquals("2024夏季新款雪纺碎花连衣裙", text(share.findViewById(R.id.textview_title)));
		assertEquals("韩依衣舍", text(share.findViewById(R.id.textview_store_name)));
		// The list holds three posts for 1001, under a header with the title and store.
		assertEquals(3, posts.getAdapter().getCount());
		// Position 2, kept as second, is the post whose id 3002 is checked in the library below.
		View second = posts.getAdapter().getView(2, null, posts);
		second.findViewById(R.id.textview_towechat).performClick();
		// The first share attempt, before installWeChat, shows the app-missing tip. Once the app
		// is installed, the share starts with four images.
		waitFor(() -> "你没有安装微信".equals(ShadowToast.getTextOfLatestToast()));
		installWeChat();
		second.findViewById(R.id.textview_towechat).performClick();
		assertWeChatShare(started(share), "2024夏季新款雪纺碎花连衣裙", 4);
		// For bob, 3002 is absent before the add and present after it.
		assertFalse(library().contains("\"3002\""));
		second.findViewById(R.id.textview_toimagelibary).performClick();
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(library().contains("\"3002\""));
		shareFailsWithTheNetworkDown(second, share.findViewById(R.id.relativilayout_loading));
	}

	@Test
	public void productWeituListSharesAPostAndAddsItToTheLibrary() throws Exception {
		startMain();
		login("alice", "alice123");
		installWeChat();
		openProduct("1001");
		product.findViewById(R.id.button_goods_small_image).performClick();
		ListView weitu = (ListView) product.findViewById(R.id.listview_small_image);
		waitFor(() -> weitu.getAdapter() != null);
		// Position 1 of the product's own list shares four images, and adding it puts 3002 in
		// alice's library.
		View second = weitu.getAdapter().getView(1, null, weitu);
		second.findViewById(R.id.textview_towechat).performClick();
		assertWeChatShare(started(product), "2024夏季新款雪纺碎花连衣裙", 4);
		second.findViewById(R.id.textview_toimagelibary).performClick();
		waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(library().contains("\"3002\""));
		shareFailsWithTheNetworkDown(second, product.findViewById(R.id.relativilayout_loading));
	}
}
