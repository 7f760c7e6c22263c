/*
 * Signs a user in either by posting a username and password from a background thread, or by
 * loading a third-party authorize page in an embedded WebView and reading the result from the
 * finished page's title. Both paths write the user id and cookie into AppInfo's static fields and
 * persist them with saveUserIdCookie. On success, both finish the host activity with result code
 * 123 and a "state" extra of true. Worker-thread messages reach the screen through showInfoToast,
 * which posts to mHandler so the Toast is shown on the thread that created the handler. initView
 * must run before initActionListener, because the listeners are attached to the views it looks up.
 */
package com.cynolia.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cynolia.app.AppInfo;
import com.cynolia.app.R;
import com.cynolia.app.util.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

// 用于登陆界面的 Fragment类
public class LoginFragment extends Fragment {
	
	// 参数
	EditText edittext_user;
	EditText edittext_password;
	Button button_login;
	Button button_login_qq;
	Button button_login_wangwang;
	TextView textview_forget;
	
	// 登陆后获取到的参数
	String mUserId;
	String mCookie;
	
	Handler mHandler;
	
	View view;

	WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		// The inflated root is kept because initView looks up every child in it, and both the
		// toast handler and saveUserIdCookie take their Context from it.
		view = inflater.inflate(R.layout.fragemnt_login, container, false);
		
		initView();
		initActionListener();
		initHandler();
		
		return view;
	}
	
	private void initView() {
		edittext_user = (EditText)view.findViewById(R.id.edittext_user);
		edittext_password = (EditText)view.findViewById(R.id.edittext_password);
		textview_forget = (TextView)view.findViewById(R.id.textview_forget);
		button_login = (Button)view.findViewById(R.id.button_login);
		button_login_qq = (Button)view.findViewById(R.id.button_login_qq);
		button_login_wangwang = (Button)view.findViewById(R.id.button_login_wangwang);
		webView = (WebView)view.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
	}
	
	private void initActionListener() {
		
		//监听事件，针对点击事件
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.button_login:
					System.out.println("button_login");
					// 点击登陆按钮时的动作
					String name = edittext_user.getText().toString();
					String password = edittext_password.getText().toString();
					
					login(name,password);
					break;
				case R.id.button_login_qq:
					// Showing the WebView is what getWebViewVisiblilty reports; the page-finished
					// callback or resetWebView hides it again.
					webView.setVisibility(View.VISIBLE);
					webView.loadUrl("https://graph.qq.com/oauth2.0/authorize?client_id=YOUR_QQ_APP_ID&redirect_uri=http%3A%2F%2Fm.shop.example%2Fthird_party_login%2Fbackurl.html%3Ftype%3Dqq&response_type=code&scope=get_user_info%2Cadd_share");
					break;
				case R.id.button_login_wangwang:
					webView.setVisibility(View.VISIBLE);
					webView.loadUrl("https://oauth.taobao.com/authorize?client_id=YOUR_TAOBAO_APP_KEY&redirect_uri=http%3A%2F%2Fm.shop.example%2Fthird_party_login%2Ftaobao.html&response_type=code");
					break;
				}
			}
		};
		
		button_login.setOnClickListener(clickListener);
		button_login_qq.setOnClickListener(clickListener);
		button_login_wangwang.setOnClickListener(clickListener);
		textview_forget.setOnClickListener(clickListener);
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Values are taken by position, not by key: a title like
				// "state:1;id:42;cookie:abc" gives result {"1","42","abc"}. Only the text between
				// the first and second colon is kept, so "cookie:a:b" yields "a".
				String title = view.getTitle();
				// 页面标题以 "键:值" 分号分隔的形式回传 state、id、cookie
				if(title != null && title.contains("state") && title.contains("id") && title.contains("cookie")) {
					String[] content = title.split(";");
					String[] result = new String[content.length];
					for(int i = 0; i < content.length; i++) {
						// 值为空（如 "id:"）或缺少冒号时记为空串
						String[] keyValue = content[i].split(":");
						result[i] = keyValue.length > 1 ? keyValue[1] : "";
					}
					// Only a state of exactly "1" counts as success; any other value shows the
					// failure toast.
					if(result[0].equals("1")) {
						AppInfo.USER_ID = result[1];
						AppInfo.USER_COOKIE = result[2];
						saveUserIdCookie();
						showInfoToast("登录成功");
						Intent data = new Intent();
						data.putExtra("state", true);
						// Result code 123 with state=true is the same signal the password path
						// sends, so the caller sees one outcome for both login routes.
						getActivity().setResult(123, data);
						getActivity().finish();	
					}
					else {
						showInfoToast("登录失败");
					}
					// Blanking and hiding the WebView after either outcome leaves a page whose
					// title no longer matches, and brings the login form back into view.
					webView.loadUrl("about:blank");
					webView.setVisibility(View.GONE);						
				}
			}
		});
	}

	private void login(final String name, final String password) {
		// 请求返回前用户可能已离开本页，getActivity() 那时为 null
		final Activity activity = getActivity();
		Thread thread = new Thread() {
			public void run() {
				super.run();
				
				try {
					HashMap<String, String> args = new HashMap<String, String>();
					args.put("username", name);
					args.put("password", password);
					// 包含登陆信息的回传
					String res = HttpHelper.Post("https://m.shop.example/login/index", args);
					// A null response skips parsing and shows no toast.
					if (res != null) {
						JSONObject jsonRoot = new JSONObject(res);
						// The server's message is shown whether or not the login succeeded. A
						// missing "msg" or "state" key throws JSONException, which the catch below
						// reports as a server error.
						showInfoToast(jsonRoot.getString("msg"));
						if(jsonRoot.getString("state").equals("true")) {
							mUserId = jsonRoot.getString("uid");
							AppInfo.USER_ID = mUserId;
							mCookie = jsonRoot.getString("cookie");
							AppInfo.USER_COOKIE = mCookie;
							saveUserIdCookie();
						}
					}
				}
				catch(Exception e) {
					e.printStackTrace();
					showInfoToast("连接服务器出错");
				}
				
				// 判断登陆是否成功
				if(mUserId != null) {
					Intent data = new Intent();
					// 是否登陆成功的标志
					data.putExtra("state", true);
					// 回传数据
					activity.setResult(123, data);
					activity.finish();
				}

			}
		};
		thread.start();
	}
	
	private void showInfoToast(String info) {
		// obtainMessage binds the message to mHandler, so sendToTarget delivers it on the
		// handler's thread even when called from the login worker.
		Message msg = mHandler.obtainMessage();
		msg.arg1 = AppInfo.DISPLAY_TOAST;
		Bundle data = new Bundle();
		data.putString("info", info);
		msg.setData(data);
		msg.sendToTarget(); // 发送message信息   
	}
	
	private void initHandler() {
		// The no-argument Handler binds to the looper of the thread running initHandler, here the
		// one calling onCreateView.
		mHandler = new Handler() {
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {			
				super.handleMessage(msg);	
				Bundle data = msg.getData();
				switch(msg.arg1) {
				// arg1=0 则显示提示信息
				case AppInfo.DISPLAY_TOAST:
					System.out.println(data.getString("info"));
					new Toast(view.getContext());
					Toast.makeText(view.getContext(), data.getString("info"), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}	
	
	// webview状态
	public boolean getWebViewVisiblilty(){
		if(webView.getVisibility() == View.VISIBLE) {
			return true;
		}
		return false;
	}

	public void resetWebView() {
		// Loading about:blank drops the third-party page before the view is hidden.
		webView.loadUrl("about:blank");
		webView.setVisibility(View.GONE);
	}
	
	// 保存UserId与Cookie
	public void saveUserIdCookie(){
		// The keys user_id and user_cookie hold the values just put into AppInfo. commit writes
		// synchronously; it runs on the login worker thread or in the WebView callback.
		SharedPreferences sharePreferences = view.getContext().getSharedPreferences(AppInfo.Shared_Name,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharePreferences.edit();
		edit.putString("user_id", AppInfo.USER_ID);
		edit.putString("user_cookie", AppInfo.USER_COOKIE);
		edit.commit();
	}

}
