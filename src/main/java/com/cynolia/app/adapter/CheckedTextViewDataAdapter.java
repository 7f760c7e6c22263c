package com.cynolia.app.adapter;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * TextViewDataAdapter for a CheckedTextView row; the list view's choice mode checks it.
 */
public class CheckedTextViewDataAdapter extends TextViewDataAdapter {

	public CheckedTextViewDataAdapter(Context context, int layout, int textViewId, ArrayList<Bundle> list) {
		super(context, layout, textViewId, list);
	}

}
