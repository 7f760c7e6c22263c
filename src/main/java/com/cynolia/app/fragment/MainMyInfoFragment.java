/*
 * Shows the signed-in user's profile and handles sign-out. Each time the fragment becomes visible,
 * onHiddenChanged starts loadUserInfo on a background thread. That thread reads the profile JSON
 * from the "UserInfo" cache entry, or from the server when the entry is absent, and posts the text
 * and avatar updates to mHandler so the views are touched on the main thread. The sign-out button
 * removes that cache entry and clears the static user id and cookie in AppInfo. It then persists
 * the cleared pair through saveUserIdCookie and switches the host MainActivity back to its home
 * fragment.
 */
package com.cynolia.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.AppInfo;
import com.cynolia.app.LoginActivity;
import com.cynolia.app.MainActivity;
import com.cynolia.app.R;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.util.CacheHelper;
import com.cynolia.app.util.Helper;
import com.cynolia.app.util.HttpHelper;

import org.json.JSONObject;

public class MainMyInfoFragment extends PipoFragment {

	ImageView imageview_user_head;

	TextView textview_user_name;
	TextView textview_user_account;
	TextView textview_user_qq_account;
	TextView textview_user_phone_num;
	TextView textview_user_mail_account;
	TextView version;

	Button button_user_out;

	@Override
	public int onInitLayoutResource() {
		return R.layout.fragment_main_myinfo;
	}

	@Override
	public void initHandler() {
		// No handleMessage is defined, so this handler is used here only to run posted Runnables
		// on the main thread.
		mHandler = new Handler() {

		};
	}

	@Override
	public void initView(View view) {
		imageview_user_head = (ImageView) view.findViewById(R.id.imageview_user_head);
		textview_user_name = (TextView) view.findViewById(R.id.textview_user_name);
		textview_user_account = (TextView) view.findViewById(R.id.textview_user_account);
		textview_user_qq_account = (TextView) view.findViewById(R.id.textview_user_qq_account);
		textview_user_phone_num = (TextView) view.findViewById(R.id.textview_user_phone_num);
		textview_user_mail_account = (TextView) view.findViewById(R.id.textview_user_mail_account);
		version= (TextView) view.findViewById(R.id.version);

		button_user_out = (Button) view.findViewById(R.id.button_user_out);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initActionListener() {

		button_user_out.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 清楚缓存
				CacheHelper.Remove("UserInfo");
				// 清楚COOKIE
				AppInfo.USER_ID = "";
				AppInfo.USER_COOKIE = "";
				// Persists the cleared values so a later start reads empty user_id and user_cookie
				// rather than the old session. Removing the cache entry above also forces the next
				// loadUserInfo to fetch from the server.
				saveUserIdCookie();

				showInfoToast("退出成功");

				// Assumes the host is MainActivity; any other host makes this cast throw
				// ClassCastException.
				MainActivity parent = (MainActivity) getActivity();
				parent.changeCurrentFragment(parent.homeFragment);
			}
		});
	}

	public void loadUserInfo() {

		new Thread() {
			@Override
			public void run() {
				super.run();

				boolean isupdate = false;

				try {
					// A cached response skips the network entirely, and isupdate stays false so it
					// is not written back.
					String res = CacheHelper.Get("UserInfo");
					if (res == null) {
						isupdate = true;
						// A fetched response sets isupdate, but it is cached only after the JSON
						// below parses completely, so an "err" reply or a body missing a key is
						// never cached.
						res = HttpHelper.Post("https://m.shop.example/user_member/index", true);
					}

					if (res == null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Helper.TipInfo("连接出错，请稍后再试");
							}
						});
						return;
					}

					// A literal "err" body opens LoginActivity instead of showing the profile.
					if (res.equals("err")) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(getActivity(), LoginActivity.class);
								startActivity(intent);
							}
						});
					} else {
						// getString throws JSONException for any missing key, including ww and
						// weixin whose values are read and discarded; the exception lands in the
						// catch block with the connection-error toast.
						JSONObject jsonRoot = new JSONObject(res);
						final String head = jsonRoot.getString("pic");
						final String nick = jsonRoot.getString("nick");
						final String name = jsonRoot.getString("user_name");
						jsonRoot.getString("ww");
						final String qq = jsonRoot.getString("qq");
						final String phone = jsonRoot.getString("phone");
						jsonRoot.getString("weixin");
						final String mail = jsonRoot.getString("mail");

						mHandler.post(new Runnable() {
							@Override
							public void run() {
								BitmapUtils bitmapUtils = Utils.getBitmapUtils(getActivity(), Utils.BITMAPUTILS_USUALLY);
								bitmapUtils.display(imageview_user_head, head);

								textview_user_name.setText(nick);
								textview_user_account.setText("账号：" + name);
								textview_user_qq_account.setText(qq);
								textview_user_phone_num.setText(phone);
								textview_user_mail_account.setText(mail);
								// "1.0.0" is a fallback, replaced by Helper.VersionName() whenever
								// that returns non-null.
								version.setText("1.0.0");
								String vname=Helper.VersionName();
								if(vname!=null)version.setText(vname);
							}
						});

						Bundle data = new Bundle();
						data.putString("image", head);

						Message msg = mHandler.obtainMessage();
						msg.arg1 = AppInfo.DISPLAY_USER_INFO;
						msg.setData(data);
						msg.sendToTarget();

						if (isupdate == true) {
							CacheHelper.Add("UserInfo", res);
						}
					}

				} catch (Exception e) {
					// 显示错误信息
					showInfoToast("连接出错，请稍后再试");
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Reloads only when the fragment is shown, so each return to this screen reflects cache or
		// server data, including a fresh fetch after sign-out removed the cache entry.
		if (hidden == false) {
			loadUserInfo();
		}
		super.onHiddenChanged(hidden);
	}

	public void saveUserIdCookie() {
		// 读取文件
		SharedPreferences sharePreferences = getActivity().getSharedPreferences(AppInfo.Shared_Name, Activity.MODE_PRIVATE);

		SharedPreferences.Editor edit = sharePreferences.edit();
		edit.putString("user_id", AppInfo.USER_ID);
		edit.putString("user_cookie", AppInfo.USER_COOKIE);
		// commit() writes synchronously on the calling thread, which here is the main thread
		// running the click listener.
		edit.commit();
	}
}
