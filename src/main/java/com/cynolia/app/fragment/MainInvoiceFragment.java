/*
 * Supplies the fragment_mian_invoice layout to the base fragment and leaves all four setup hooks
 * empty, so the screen shows only that layout.
 */
package com.cynolia.app.fragment;

import android.view.View;

import com.cynolia.app.R;

public class MainInvoiceFragment extends PipoFragment {

	@Override
	public int onInitLayoutResource() {
		return R.layout.fragment_mian_invoice;
	}

	@Override
	public void initHandler() {

	}

	@Override
	public void initView(View view) {

	}

	@Override
	public void initData() {

	}

	@Override
	public void initActionListener() {

	}

}
