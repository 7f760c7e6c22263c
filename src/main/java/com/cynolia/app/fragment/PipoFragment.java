/*
 * Base fragment that inflates the layout id returned by onInitLayoutResource and then calls the
 * subclass hooks in a fixed order: initView, initHandler, initActionListener, initData. Subclasses
 * must create mHandler in initHandler, because showInfoToast posts through it.
 */
package com.cynolia.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynolia.app.util.Helper;

public abstract class PipoFragment extends Fragment {
	
	Handler mHandler;
	View mCurrentView;

	public abstract void initHandler();

	public abstract void initView(View view);

	public abstract void initData();

	public abstract void initActionListener();

	public int onInitLayoutResource() {
		return 0;
	}

	// create layout view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		mCurrentView = inflater.inflate(onInitLayoutResource(), null);
		
		// init fragment
		initView(mCurrentView);
		initHandler();
		initActionListener();
		initData();
		return mCurrentView;
	}

	/**
	 * Posting to mHandler lets worker threads call this, as long as initHandler has already run.
	 */
	void showInfoToast(final String info) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Helper.TipInfo(info);
			}
		});
	}
}
