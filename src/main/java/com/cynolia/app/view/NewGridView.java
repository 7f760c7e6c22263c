package com.cynolia.app.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The store's goods grid inside its NestedScrollView: a full-height grid.
 */
public class NewGridView extends NoScrollGridView {

	public NewGridView(Context context) {
		super(context);
	}

	public NewGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
