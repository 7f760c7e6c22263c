/*
 * Sends the text typed in the feedback box to the server as a FEEDBACK request, along with the
 * user id and device id, on a new thread started by each click of the send button. The reply's
 * error state decides which toast appears.
 */
package com.cynolia.app;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.cynolia.app.manager.PipoHttp;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.model.param.FeedbackParam;
import com.cynolia.app.model.param.RequestParamFactory;

import java.io.IOException;

public class FeedbackActivity extends PipoActivity {
	
	EditText editText_feedback;
	Button btn_send;

	@Override
	public int onInitLayoutResource() {
		return R.layout.activity_feedback;
	}

	@Override
	public void initHandler() {

	}

	@Override
	public void initView() {
		editText_feedback = (EditText) findViewById(R.id.editText_feedback);
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	@Override
	public void initData() {

	}

	@Override
	public void initActionListener() {
		btn_send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}
	
	private void send(){
		new Thread(){
			public void run() {
				super.run();
				PipoHttp pipoHttp = new PipoHttp();
				// The factory returns a general param that is cast to FeedbackParam, so the
				// FEEDBACK key has to produce that type.
				FeedbackParam param = (FeedbackParam) RequestParamFactory.getParam(RequestParamFactory.FEEDBACK);
				param.setUid(AppInfo.USER_ID);
				param.setPhoneId(AppInfo.ANDROID_ID);
				param.setContent(editText_feedback.getText().toString());
				String data = null;
				try {
					// On IOException data stays null and still goes to checkErrorState, so the
					// toast chosen depends on how that handles null.
					data = pipoHttp.Connection(param);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String error = Utils.checkErrorState(data);
				if (error != null) {
					showInfoToast(error);
				} else {
					showInfoToast("发送成功，非常感谢");
				}
			};
		}.start();
	}

}
