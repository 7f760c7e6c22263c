/*
 * Registration form: the sign-up button shows a loading overlay and starts a background thread
 * that posts the six field values to the register endpoint. The thread then reads state,
 * state_code and state_message from the JSON reply. A "true" state toasts success and posts a
 * switch of the host LoginActivity to its login fragment, while any other state toasts
 * state_message. Every outcome ends in the finally block, which sends DISPLAY_SIGNUP_FINISH so the
 * handler hides the overlay on the main thread.
 */
package com.cynolia.app.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.cynolia.app.AppInfo;
import com.cynolia.app.LoginActivity;
import com.cynolia.app.R;
import com.cynolia.app.util.HttpHelper;

import java.util.HashMap;

import org.json.JSONObject;

public class SignUpFragment extends PipoFragment {

	EditText editText_name, editText_password, editText_passwordR, editText_email, editText_phone, editText_qq;
	Button button_signup;
	RelativeLayout relativeLayout_loading;

	@Override
	public int onInitLayoutResource() {
		return R.layout.fragment_signup;
	}

	@Override
	public void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Messages are dispatched on arg1. Only DISPLAY_SIGNUP_FINISH is handled, and it
				// hides the overlay that signup showed.
				switch (msg.arg1) {
				case AppInfo.DISPLAY_SIGNUP_FINISH: {
					relativeLayout_loading.setVisibility(View.GONE);
				}
					break;
				}
			}
		};
	}

	@Override
	public void initView(View view) {
		editText_name = (EditText) view.findViewById(R.id.editText_name);
		editText_password = (EditText) view.findViewById(R.id.editText_password);
		editText_passwordR = (EditText) view.findViewById(R.id.editText_passwordR);
		editText_email = (EditText) view.findViewById(R.id.editText_email);
		editText_phone = (EditText) view.findViewById(R.id.editText_phone);
		editText_qq = (EditText) view.findViewById(R.id.editText_qq);
		button_signup = (Button) view.findViewById(R.id.button_signup);
		relativeLayout_loading = (RelativeLayout) view.findViewById(R.id.relativeLayout_loading);
	}

	@Override
	public void initData() {
	}

	@Override
	public void initActionListener() {
		button_signup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signup();
			}
		});
	}

	public void signup() {

		// Shown on the main thread before the request. Each thread run sends exactly one finish
		// message, so the overlay is always hidden again.
		relativeLayout_loading.setVisibility(View.VISIBLE);

		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, String> args = new HashMap<String, String>();
					// Values are sent exactly as typed with no local checks, and the two passwords
					// are not compared here.
					args.put("user_name", editText_name.getText().toString());
					args.put("password", editText_password.getText().toString());
					args.put("confirm_password", editText_passwordR.getText().toString());
					args.put("email", editText_email.getText().toString());
					args.put("phone_mob", editText_phone.getText().toString());
					args.put("qq", editText_qq.getText().toString());

					String res = HttpHelper.Post("https://m.shop.example/register", args);

					// show information
					if (res != null) {
						JSONObject jo = new JSONObject(res);
						// The value is unused, but a reply without state_code throws here and
						// reaches the catch block with the generic error toast.
						jo.getString("state_code");
						String stateMessage=jo.getString("state_message");
						
						String status = jo.getString("state");
						if (status.equals("true")) {
							showInfoToast("注册成功");
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// 用户已离开注册页时不再切换
									if (getActivity() != null) {
										((LoginActivity) getActivity()).changeFragment("login");
									}
								}
							});
						}else{
							showInfoToast(stateMessage);
						}
					} else {
						// A null reply is turned into an exception so it shares the catch block's
						// error toast.
						throw new Exception("连接服务器出错");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showInfoToast("连接服务器出错");
				} finally {
					// 无论成功失败都隐藏加载层
					Message msg = mHandler.obtainMessage();
					msg.arg1 = AppInfo.DISPLAY_SIGNUP_FINISH;
					msg.sendToTarget();
				}
			}
		}.start();
	}
}
