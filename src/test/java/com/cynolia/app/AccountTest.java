package com.cynolia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cynolia.app.fragment.LoginFragment;
import com.cynolia.stub.MarketServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(AppInfo.Shared_Name, Context.MODE_PRIVATE);
	}

	/** Opens the login screen the way the my-info tab does. */
	static ActivityController<LoginActivity> openLogin(MainActivity main) {
		main.findViewById(R.id.button_myinfo).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		return Robolectric.buildActivity(LoginActivity.class, started.intent).setup();
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		startMain();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		int before = MarketServer.received("/index/feedback").size();
		type(feedback, R.id.editText_feedback, "希望增加童装市场");
		feedback.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "发送成功，非常感谢".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(MarketServer.received("/index/feedback").get(before).contains("message=%E5%B8%8C"));
		type(feedback, R.id.editText_feedback, "");
		feedback.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "反馈内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginStoresTheSessionAndMainShowsMyInfo() throws Exception {
		MainActivity main = startMain();
		LoginActivity login = openLogin(main).get();
		type(login, R.id.edittext_user, "alice");
		type(login, R.id.edittext_password, "wrong");
		login.findViewById(R.id.button_login).performClick();
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());

		type(login, R.id.edittext_password, "alice123");
		login.findViewById(R.id.button_login).performClick();
		waitFor(login::isFinishing);
		assertEquals("1", prefs().getString("user_id", ""));
		assertTrue(prefs().getString("user_cookie", "").startsWith("sid="));
		Intent result = shadowOf(login).getResultIntent();
		assertTrue(result.getBooleanExtra("state", false));
		shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), shadowOf(login).getResultCode(), result);
		ShadowLooper.idleMainLooper();
		assertFalse(main.myInfoFragment.isHidden());
		assertTrue(main.findViewById(R.id.button_myinfo).isSelected());
		assertTrue(MarketServer.received("http:/login/index").isEmpty());
	}

	@Test
	public void loginThatAnswersAfterTheUserTurnedToSignUpStillLogsIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.edittext_user, "alice");
		type(login, R.id.edittext_password, "alice123");
		synchronized (MarketServer.lock()) {
			login.findViewById(R.id.button_login).performClick();
			login.findViewById(R.id.textview_actionbar_signup).performClick();
			ShadowLooper.idleMainLooper();
		}
		waitFor(login::isFinishing);
		assertEquals("1", prefs().getString("user_id", ""));
	}

	@Test
	public void qqLoginTakesTheSessionFromThePageTitle() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.button_login_qq).performClick();
		WebView web = (WebView) login.findViewById(R.id.webview);
		assertEquals(View.VISIBLE, web.getVisibility());
		WebView failed = new WebView(login) {
			@Override
			public String getTitle() {
				return "state:0;id:;cookie:";
			}
		};
		shadowOf(web).getWebViewClient().onPageFinished(failed, "http://m.shop.example/third_party_login/backurl.html");
		waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
		WebView finished = new WebView(login) {
			@Override
			public String getTitle() {
				return "state:1;id:2;cookie:sid=abc123";
			}
		};
		shadowOf(web).getWebViewClient().onPageFinished(finished, "http://m.shop.example/third_party_login/backurl.html");
		assertEquals("2", AppInfo.USER_ID);
		assertEquals("sid=abc123", prefs().getString("user_cookie", ""));
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("state", false));
		assertTrue(login.isFinishing());
	}

	@Test
	public void signUpReturnsToLoginAndTheNewUserCanLogIn() throws Exception {
		startMain();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.textview_actionbar_signup).performClick();
		ShadowLooper.idleMainLooper();
		type(login, R.id.editText_name, "alice");
		type(login, R.id.editText_password, "pw1");
		type(login, R.id.editText_passwordR, "pw1");
		View loading = login.findViewById(R.id.relativeLayout_loading);
		withServerDown(() -> {
			login.findViewById(R.id.button_signup).performClick();
			waitFor(() -> "连接服务器出错".equals(ShadowToast.getTextOfLatestToast()) && loading.getVisibility() == View.GONE);
		});
		login.findViewById(R.id.button_signup).performClick();
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.editText_name, "carol");
		type(login, R.id.editText_passwordR, "pw2");
		login.findViewById(R.id.button_signup).performClick();
		waitFor(() -> "两次输入的密码不一致".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, login.findViewById(R.id.textview_actionbar_title_signup).getVisibility());

		type(login, R.id.editText_passwordR, "pw1");
		login.findViewById(R.id.button_signup).performClick();
		waitFor(() -> login.findViewById(R.id.edittext_user) != null);
		assertEquals(View.VISIBLE, login.findViewById(R.id.textview_actionbar_title_login).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.textview_actionbar_title_signup).getVisibility());
		type(login, R.id.edittext_user, "carol");
		type(login, R.id.edittext_password, "pw1");
		login.findViewById(R.id.button_login).performClick();
		waitFor(login::isFinishing);
		assertFalse(prefs().getString("user_id", "").isEmpty());
		assertTrue(MarketServer.received("http:/register").isEmpty());
	}

	@Test
	public void myInfoShowsTheUserAndLogOutReturnsHome() throws Exception {
		login("alice", "alice123");
		MainActivity main = startMain();
		main.findViewById(R.id.button_myinfo).performClick();
		View info = main.myInfoFragment.getView();
		waitFor(() -> "爱丽丝".equals(((TextView) info.findViewById(R.id.textview_user_name)).getText().toString()));
		assertEquals("账号：alice", ((TextView) info.findViewById(R.id.textview_user_account)).getText().toString());
		assertEquals("10001001", ((TextView) info.findViewById(R.id.textview_user_qq_account)).getText().toString());
		assertEquals("13800000001", ((TextView) info.findViewById(R.id.textview_user_phone_num)).getText().toString());
		assertEquals("alice@mail.example", ((TextView) info.findViewById(R.id.textview_user_mail_account)).getText().toString());
		assertEquals("2.0.12", ((TextView) info.findViewById(R.id.version)).getText().toString());
		assertTrue(MarketServer.received("http:/user_member/index").isEmpty());

		info.findViewById(R.id.button_user_out).performClick();
		waitFor(() -> "退出成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", AppInfo.USER_ID);
		assertEquals("", prefs().getString("user_cookie", "x"));
		assertFalse(main.homeFragment.isHidden());
	}

	@Test
	public void myInfoWithAnExpiredSessionOpensLogin() throws Exception {
		MainActivity main = startMain();
		AppInfo.USER_ID = "1";
		AppInfo.USER_COOKIE = "sid=expired";
		main.findViewById(R.id.button_myinfo).performClick();
		waitFor(() -> {
			Intent next = shadowOf(main).getNextStartedActivity();
			return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName());
		});
	}

	@Test
	public void loginScreenNavigatesBetweenPagesAndCloses() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.textview_actionbar_signup).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(login.findViewById(R.id.button_signup) != null);
		login.findViewById(R.id.textview_actionbar_login).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(login.findViewById(R.id.button_login) != null);

		login.findViewById(R.id.textview_actionbar_signup).performClick();
		ShadowLooper.idleMainLooper();
		login.findViewById(R.id.button_actionbar_back).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, login.findViewById(R.id.textview_actionbar_title_login).getVisibility());
		assertFalse(login.isFinishing());

		login.findViewById(R.id.button_login_qq).performClick();
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, login.findViewById(R.id.webview).getVisibility());
		assertFalse(login.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(login.isFinishing());
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(login.isFinishing());
	}
}
