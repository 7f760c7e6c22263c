package com.cynolia.app.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that asks its listener for a refresh when pulled down at the top, and for more when
 * its "more" footer is tapped (or, with setDoMoreWhenBottom(true), when the bottom is reached).
 * It stays busy until its adapter's data changes.
 */
public class DynamicListView extends ListView implements AbsListView.OnScrollListener {

	public interface DynamicListViewListener {
		boolean onRefreshOrMore(DynamicListView dynamicListView, boolean isRefresh);
	}

	DynamicListViewListener onRefreshListener;
	DynamicListViewListener onMoreListener;
	boolean doMoreWhenBottom = false;
	boolean isBusy = false;
	TextView moreView;
	ListAdapter dataAdapter;
	float downY;

	DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setBusy(false);
		}

		@Override
		public void onInvalidated() {
			setBusy(false);
		}
	};

	public DynamicListView(Context context) {
		super(context);
		init(context);
	}

	public DynamicListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		moreView = new TextView(context);
		moreView.setGravity(Gravity.CENTER);
		int padding = (int) (15 * context.getResources().getDisplayMetrics().density);
		moreView.setPadding(padding, padding, padding, padding);
		moreView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doRefreshOrMore(false);
			}
		});
		addFooterView(moreView, null, false);
		setBusy(false);
		setOnScrollListener(this);
	}

	public void setDoMoreWhenBottom(boolean doMoreWhenBottom) {
		this.doMoreWhenBottom = doMoreWhenBottom;
	}

	public void setOnRefreshListener(DynamicListViewListener listener) {
		onRefreshListener = listener;
	}

	public void setOnMoreListener(DynamicListViewListener listener) {
		onMoreListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (dataAdapter != null) {
			dataAdapter.unregisterDataSetObserver(dataObserver);
		}
		dataAdapter = adapter;
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
	}

	private void setBusy(boolean busy) {
		isBusy = busy;
		moreView.setText(busy ? "加载中..." : "点击加载更多");
	}

	private void doRefreshOrMore(boolean isRefresh) {
		DynamicListViewListener listener = isRefresh ? onRefreshListener : onMoreListener;
		if (isBusy || listener == null) {
			return;
		}
		setBusy(true);
		if (!listener.onRefreshOrMore(this, isRefresh)) {
			setBusy(false);
		}
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A pull of a fifth of the list's height at the top refreshes.
			if (isAtTop() && ev.getY() - downY > getHeight() / 5) {
				doRefreshOrMore(true);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (doMoreWhenBottom && totalItemCount > 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			doRefreshOrMore(false);
		}
	}
}
