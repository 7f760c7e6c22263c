/*
 * Base activity that runs a fixed setup sequence in onCreate and gives subclasses a shared
 * Handler, a toast and one reusable loading dialog. Each helper only posts to mHandler, so worker
 * threads can call it.
 */
package com.cynolia.app;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.cynolia.app.util.Helper;

public abstract class PipoActivity extends Activity {

	Dialog mDialog;
	/**
	 * Created with the activity on the UI thread, so posted runnables run there; subclasses may
	 * replace it in initHandler.
	 */
	Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(onInitLayoutResource());
		// Views must exist before listeners use them, and listeners must be bound before initData
		// starts a load.
		initHandler();
		initView();
		initActionListener();
		initData();
	}
	
	/**
	 * 加载layout视图
	 * 
	 * @return layout id
	 */
	public int onInitLayoutResource() {
		// Subclasses override this; the default 0 goes straight to setContentView.
		return 0;
	}

	public abstract void initHandler();
	public abstract void initView();
	public abstract void initData();
	public abstract void initActionListener();
	
	void showInfoToast(final String info) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Helper.TipInfo(info);
			}
		});
	}
	
	void showLoadingDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A show posted from a worker thread can arrive after destruction, so it is
				// dropped then.
				if (isDestroyed()) {
					return;
				}
				// Built once, then reused by later shows.
				if (mDialog == null) {
					mDialog = new Dialog(PipoActivity.this,
							R.style.dialog_loading);
					mDialog.setContentView(R.layout.dialog_loading);
					Window window = mDialog.getWindow();
					WindowManager.LayoutParams lp = window.getAttributes();
					lp.height = WindowManager.LayoutParams.MATCH_PARENT;
					lp.width = WindowManager.LayoutParams.MATCH_PARENT;
					
					mDialog.show();
				} else {
					mDialog.show();
				}
			};
		});
	}
	
	void hideLoadingDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		super.onDestroy();
	}
}
