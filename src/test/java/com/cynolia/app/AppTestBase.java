/*
 * Gives each test class a running market server stub, and each test a logged out start with an
 * empty app folder, plus steps the tests share. waitFor idles the main looper while it polls,
 * settle moves the looper's clock on by a fixed time, and answered leaves the looper alone so that
 * a load can be caught half done. touch reaches a cell through layout and touch dispatch, while
 * tapItem clicks a fresh cell directly.
 */
package com.cynolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.view.View;
import android.widget.AdapterView;

import com.cynolia.app.util.HttpHelper;
import com.cynolia.stub.MarketServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.Callable;

/**
 * Runs each test class against the market server replacement, with nobody logged in and an empty
 * app folder at the start of each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		MarketServer.start();
	}

	@AfterClass
	public static void stopServer() {
		MarketServer.stop();
	}

	@Before
	public void cleanState() {
		// These fields are static, so each test clears them to start logged out with no stored
		// update data.
		AppInfo.USER_ID = "";
		AppInfo.USER_COOKIE = "";
		AppInfo.DATE_UPDATE_JSON = null;
		delete(new File(AppInfo.APP_PATH));
	}

	/**
	 * listFiles gives null for a plain file or a missing path, which ends the recursion. Children
	 * are deleted first because a folder must be empty before it can be deleted.
	 */
	static void delete(File file) {
		File[] list = file.listFiles();
		if (list != null) {
			for (File f : list) {
				delete(f);
			}
		}
		file.delete();
	}

	interface Steps {
		void run() throws Exception;
	}

	/** Runs the steps with the server down, as when the network fails, then starts it again. */
	static void withServerDown(Steps steps) throws Exception {
		// With the server stopped, every call fails as it would on a lost network. Toasts are
		// reset so that a wait for an error tip can't match an older toast.
		MarketServer.stop();
		ShadowToast.reset();
		try {
			steps.run();
		} finally {
			MarketServer.start();
		}
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 200 rounds of 50 ms, about ten seconds. Each round first runs whatever workers
		// have posted to the main thread.
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			// A RuntimeException thrown by the condition, such as a null pointer before a view
			// exists, counts as not yet.
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException e) {
				// not there yet
			}
			Thread.sleep(50);
		}
		fail("condition not met in time");
	}

	static MainActivity startMain() throws Exception {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Logs in through the server's login call and stores the session as the login screen does. */
	static void login(String name, String password) throws Exception {
		JSONObject reply = new JSONObject(HttpHelper.Post("https://m.shop.example/login/index",
				"username=" + name + "&password=" + password));
		AppInfo.USER_ID = reply.getString("uid");
		AppInfo.USER_COOKIE = reply.getString("cookie");
		// commit writes synchronously, so the app sees the session as soon as this method returns.
		RuntimeEnvironment.getApplication().getSharedPreferences(AppInfo.Shared_Name, Context.MODE_PRIVATE).edit()
				.putString("user_id", AppInfo.USER_ID).putString("user_cookie", AppInfo.USER_COOKIE).commit();
	}

	/**
	 * Waits, with the main looper held, until the server has had count calls to path and the app
	 * has had time to read the answer: the moment a user may act while a load is under way.
	 */
	static void answered(String path, int count) throws Exception {
		// The main looper is not run here, so results the app posts stay queued until the test
		// idles the looper.
		for (int i = 0; i < 200 && MarketServer.received(path).size() < count; i++) {
			Thread.sleep(50);
		}
		Thread.sleep(500);
	}

	/** Runs the main looper for a while, so that pending layout and taps are done. */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Touches the cell at position of a laid out list or grid, as a finger would. */
	static void touch(AbsListView list, int position) {
		settle();
		// Children are numbered from the first visible row: position 5 with first visible position
		// 3 is child 2. A position that is off screen gives null and fails.
		View cell = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = cell.getLeft() + cell.getWidth() / 2f;
		float y = cell.getTop() + cell.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down and up 50 ms apart make a tap rather than a long press. The settle afterwards runs
		// the click that the list posts.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Starts the main screen and waits for its home data, as a user waits for the home page. */
	static MainActivity startMainLoaded() throws Exception {
		MainActivity main = startMain();
		final AdapterView<?> recommend = (AdapterView<?>) main.findViewById(R.id.gridview_recommend);
		// The recommend grid gets its adapter only once the home reply has been shown.
		waitFor(() -> recommend.getAdapter() != null);
		return main;
	}

	/** The intent of the activity started last, after waiting for one to start. */
	static Intent started(android.app.Activity activity) throws Exception {
		AtomicReference<Intent> next = new AtomicReference<>();
		waitFor(() -> {
			// getNextStartedActivity removes the intent it returns, so the intent is kept here.
			next.set(shadowOf(activity).getNextStartedActivity());
			return next.get() != null;
		});
		return next.get();
	}

	/** Lists WeChat among the installed packages, as on a phone that has it. */
	static void installWeChat() {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
	}

	/** The share to WeChat Moments: its screen, caption and the downloaded picture files. */
	static void assertWeChatShare(Intent share, String caption, int pictures) {
		assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
		assertEquals(caption, share.getStringExtra("Kdescription"));
		ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(pictures, files.size());
		for (Uri file : files) {
			assertTrue(new File(file.getPath()).length() > 0);
		}
	}

	/** Taps an item of an adapter view as a user would. */
	static void tapItem(AdapterView<?> view, int position) {
		// performItemClick calls the item click listener directly, so neither layout nor touch
		// dispatch takes part.
		View item = view.getAdapter().getView(position, null, view);
		view.performItemClick(item, position, view.getAdapter().getItemId(position));
	}
}
