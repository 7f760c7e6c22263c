package com.cynolia.app;

import static org.junit.Assert.fail;

import android.content.Context;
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

import java.io.File;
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
		AppInfo.USER_ID = "";
		AppInfo.USER_COOKIE = "";
		AppInfo.DATE_UPDATE_JSON = null;
		delete(new File(AppInfo.APP_PATH));
	}

	static void delete(File file) {
		File[] list = file.listFiles();
		if (list != null) {
			for (File f : list) {
				delete(f);
			}
		}
		file.delete();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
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
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		return activity;
	}

	/** Logs in through the server's login call and stores the session as the login screen does. */
	static void login(String name, String password) throws Exception {
		JSONObject reply = new JSONObject(HttpHelper.Post("http://m.shop.example/login/index",
				"username=" + name + "&password=" + password));
		AppInfo.USER_ID = reply.getString("uid");
		AppInfo.USER_COOKIE = reply.getString("cookie");
		RuntimeEnvironment.getApplication().getSharedPreferences(AppInfo.Shared_Name, Context.MODE_PRIVATE).edit()
				.putString("user_id", AppInfo.USER_ID).putString("user_cookie", AppInfo.USER_COOKIE).commit();
	}

	/** Taps an item of an adapter view as a user would. */
	static void tapItem(AdapterView<?> view, int position) {
		View item = view.getAdapter().getView(position, null, view);
		view.performItemClick(item, position, view.getAdapter().getItemId(position));
	}
}
