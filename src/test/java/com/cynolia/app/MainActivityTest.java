/*
 * Drives the main screen through its start, its tabs, its action bar and its menu. It also checks
 * the reports sent, the update download, crash logging and the decoding of error text. The server
 * records calls across the whole class, so tests take a count first and expect exactly one more.
 * Waits go through waitFor, because loads and toasts arrive from workers.
 */
package com.cynolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cynolia.app.util.AppData;
import com.cynolia.app.util.Helper;
import com.cynolia.app.manager.Utils;
import com.cynolia.stub.MarketServer;
import com.zijunlin.Zxing.Demo.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class MainActivityTest extends AppTestBase {

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsHomeFromServerAndSendsReports() throws Exception {
		// The server's call lists grow across the tests of the class, so the counts are taken
		// before the screen starts.
		int uses = MarketServer.received("/index/app_use").size();
		int installs = MarketServer.received("/index/install").size();
		int logs = MarketServer.received("https:/api/log").size();
		MainActivity activity = startMain();
		GridView navigation = (GridView) activity.findViewById(R.id.gridview_navigation);
		// The titles are listed in cell order; HomeTest relies on the same order for what each
		// cell opens.
		String[] titles = {"关注店铺", "下架提醒", "微图资源", "微图库", "收藏", "上架记录", "商铺出租", "代发"};
		assertEquals(8, navigation.getAdapter().getCount());
		for (int i = 0; i < 8; i++) {
			assertEquals(titles[i], text(navigation.getAdapter().getView(i, null, navigation), R.id.navigation_item_title));
		}
		for (int id : new int[] {R.id.button_home, R.id.button_shoping, R.id.button_invoice, R.id.button_myinfo}) {
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		}
		assertTrue(activity.findViewById(R.id.button_home).isSelected());

		final GridView exhibition = (GridView) activity.findViewById(R.id.gridview_exhibition);
		final GridView recommend = (GridView) activity.findViewById(R.id.gridview_recommend);
		// Home data arrives from a worker, so the grids get adapters only after the main looper
		// has run.
		waitFor(() -> exhibition.getAdapter() != null && recommend.getAdapter() != null);
		assertEquals(5, ((ViewPager) activity.findViewById(R.id.viewpager_banner)).getAdapter().getCount());
		assertEquals(4, exhibition.getAdapter().getCount());
		assertEquals("韩版宽松纯棉短袖T恤", text(exhibition.getAdapter().getView(0, null, exhibition), R.id.recommend_item_title));
		// getItem of an exhibition cell gives the product id, not the title.
		assertEquals("1002", exhibition.getAdapter().getItem(0));
		assertEquals("2024夏季新款雪纺碎花连衣裙", text(recommend.getAdapter().getView(0, null, recommend), R.id.recommend_item_title));
		assertNotNull(AppData.GetMarket());
		assertNotNull(AppData.GetGoodDategory());
		// Each of the three reports must be sent exactly once for one start.
		waitFor(() -> MarketServer.received("/index/app_use").size() == uses + 1
				&& MarketServer.received("/index/install").size() == installs + 1
				&& MarketServer.received("https:/api/log").size() == logs + 1);
	}

	@Test
	public void wifiOffShowsTheNotice() throws Exception {
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Wifi was switched off before the screen starts, so the start-up check sees it off.
		startMain();
		boolean shown = false;
		// Every shown dialog is checked, because others, such as the update offer, may show too.
		// Reading the message needs the shadow.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			shown |= d instanceof AlertDialog && "软件加载图片会产生比较大的流量数据，请连接WIFI使用"
					.equals(String.valueOf(((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(d)).getMessage()));
		}
		assertTrue(shown);
	}

	@Test
	public void usageReportIsSentOncePerDate() throws Exception {
		// Today's date is in yyyy-MM-dd form. The value seeded below is its day of the month with
		// one leading zero dropped, so day 09 is stored as 9.
		String today = Helper.Format(System.currentTimeMillis(), "yyyy-MM-dd");
		// A day of the month alone (as stored on the same day of another month) is not today.
		RuntimeEnvironment.getApplication().getSharedPreferences(AppInfo.Shared_Name, Context.MODE_PRIVATE).edit()
				.putString("oldDay", today.substring(8).replaceFirst("^0", "")).commit();
		int uses = MarketServer.received("/index/app_use").size();
		startMain();
		waitFor(() -> MarketServer.received("/index/app_use").size() == uses + 1);
		// The full date is stored after the report goes out.
		waitFor(() -> today.equals(RuntimeEnvironment.getApplication()
				.getSharedPreferences(AppInfo.Shared_Name, Context.MODE_PRIVATE).getString("oldDay", "")));
		startMain();
		// This gives a second report half a second to reach the server; the count must still be
		// only one more.
		Thread.sleep(500);
		assertEquals(uses + 1, MarketServer.received("/index/app_use").size());
	}

	@Test
	public void tipFromAnyThreadShowsAToast() throws Exception {
		startMain();
		Thread worker = new Thread(() -> Helper.TipInfo("加载出错，请稍后再试"));
		worker.start();
		// join makes sure the call has returned before waitFor runs the main looper, where the
		// toast appears.
		worker.join();
		waitFor(() -> "加载出错，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void updateOffersTheNewVersionAndInstallsTheDownload() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity activity = startMain();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "APP更新".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// The offer's message carries version 13 and its change notes.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本: 13\n1.下架提醒可按状态查看；2.微图库支持删除；3.修复若干问题",
				String.valueOf(shadowOf(dialog).getMessage()));
		// The positive button starts the download, and the install intent follows once the
		// download is done.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AtomicReference<Intent> install = new AtomicReference<>();
		waitFor(() -> {
			install.set(shadowOf(activity).getNextStartedActivity());
			return install.get() != null;
		});
		assertEquals(Intent.ACTION_VIEW, install.get().getAction());
		assertEquals("application/vnd.android.package-archive", install.get().getType());
		// The downloaded file must hold 6144 bytes and sit directly in the app's files folder.
		assertEquals(6144, new File(install.get().getData().getPath()).length());
		assertEquals(activity.getFilesDir(), new File(install.get().getData().getPath()).getParentFile());
	}

	/** Opens the action bar menu and picks an item, as a tap on it does. */
	void pickMenuItem(MainActivity activity, int item) {
		activity.findViewById(R.id.button_actionbar_menu).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// The menu's click listener is called with the item directly. dismiss closes the popup, so
		// the next pick opens a new one.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
		menu.dismiss();
	}

	@Test
	public void menuShowsUpdateLogCleansCacheAndOpensFeedback() throws Exception {
		MainActivity activity = startMain();
		pickMenuItem(activity, R.id.action_update);
		assertEquals(AppInfo.UPDATE_MSG, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));

		// The file is created first so that the clean has something to remove.
		File cached = new File(AppInfo.IMAGE_CACHE_SMALL, "a.png");
		cached.getParentFile().mkdirs();
		assertTrue(cached.createNewFile());
		pickMenuItem(activity, R.id.action_clean);
		waitFor(() -> !cached.exists() && "清理完毕".equals(ShadowToast.getTextOfLatestToast()));

		pickMenuItem(activity, R.id.action_feedback);
		assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bottomTabsSwitchFragmentsAndActionBarButtons() throws Exception {
		MainActivity activity = startMain();
		View goods = activity.findViewById(R.id.button_actionbar_goods);
		View market = activity.findViewById(R.id.button_actionbar_market);
		assertEquals(View.GONE, goods.getVisibility());
		activity.findViewById(R.id.button_shoping).performClick();
		// Fragment switches commit through the main looper, so the looper is idled before hidden
		// states are read.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.findViewById(R.id.button_shoping).isSelected());
		assertFalse(activity.shopingFragment.isHidden());
		assertTrue(activity.homeFragment.isHidden());
		// The goods and market buttons show while the shopping tab is picked.
		assertEquals(View.VISIBLE, goods.getVisibility());
		assertEquals(View.VISIBLE, market.getVisibility());
		activity.findViewById(R.id.button_invoice).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.invoiceFragment.isHidden());
		assertEquals(View.GONE, goods.getVisibility());

		// Nobody logged in: my-info asks for a login.
		activity.findViewById(R.id.button_myinfo).performClick();
		// While logged out, my-info starts the login screen for a result, with request code 123,
		// instead of showing its fragment.
		org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(123, login.requestCode);

		// Logged in: my-info shows, and the shop's buttons leave with the shop tab.
		login("alice", "alice123");
		// The shopping tab is picked first, so the checks below show that leaving it hides its
		// buttons.
		activity.findViewById(R.id.button_shoping).performClick();
		activity.findViewById(R.id.button_myinfo).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(activity.myInfoFragment.isHidden());
		assertEquals(View.GONE, goods.getVisibility());
		assertEquals(View.GONE, market.getVisibility());
	}

	@Test
	public void qrScannerOpensOnlyWhenLoggedIn() throws Exception {
		MainActivity activity = startMain();
		activity.findViewById(R.id.button_actionbar_qr).performClick();
		waitFor(() -> "登录后，才能使用二维码扫描".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
		login("bob", "bob123");
		// The session stored by login is enough; the screen needs no restart to see it.
		activity.findViewById(R.id.button_actionbar_qr).performClick();
		assertEquals(CaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void crashIsLoggedToTheServerAndHandedOn() throws Exception {
		AtomicReference<Throwable> handedOn = new AtomicReference<>();
		// This handler is set before App.onCreate runs, because the test expects the app's handler
		// to pass the exception on to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
		((App) RuntimeEnvironment.getApplication()).onCreate();
		Thread crashing = new Thread(() -> {
			// The throw is uncaught in its thread, so it reaches the app's handler.
			throw new IllegalStateException("boom in worker");
		});
		crashing.start();
		crashing.join();
		assertEquals("boom in worker", handedOn.get().getMessage());
		// The logged report must name both the message and the exception class.
		waitFor(() -> MarketServer.received("/api/log").stream().anyMatch(s -> s.contains("boom in worker")
				&& s.contains("IllegalStateException")));
	}

	@Test
	public void serverErrorMessagesKeepTextAfterTheLastEscape() {
		// The quoted reply holds an escaped message after data_error:. The text after the last
		// escape, (2), is kept as well.
		assertEquals("登录超时(2)", Utils.checkErrorState("\"data_error:\\u767b\\u5f55\\u8d85\\u65f6(2)\""));
		assertEquals("加载出错，请稍后再试", Utils.checkErrorState(null));
		// A JSON reply that is not an error gives null.
		assertNull(Utils.checkErrorState("{\"allpage\":1}"));
		// Escape followed by unicodeToChinese gives the original text back.
		assertEquals("登录超时(2)", Utils.unicodeToChinese(Helper.Escape("登录超时(2)")));
	}
}
