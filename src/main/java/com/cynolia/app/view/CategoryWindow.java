/*
 * Shows a store's categories in a full-screen popup and passes the content string of the one the
 * user picks to OnWindowResult. SimpleAdapter builds one row for each entry in the store's cat
 * list. A row with children gets a NoScrollGridView filled by GridAdapter, whose cells send their
 * clicks to onClick, while row clicks go to onItemClick. Both handlers read the Store and listener
 * that the constructor captured, and a pick with empty content is ignored. showPopupWindow toggles
 * the window between shown and dismissed.
 */
package com.cynolia.app.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynolia.app.R;
import com.cynolia.app.domain.Category;
import com.cynolia.app.domain.Store;

import java.util.ArrayList;

public class CategoryWindow extends PopupWindow {
	private Context _context;
	private OnWindowResult _result;
	
	private Store _store;
	
	private ListView _listview;
	
	/**
	 * Field initializers such as onItemClick run right after super(context) and before the rest of
	 * this body, so the list's click listener is already set when it is attached.
	 */
	public CategoryWindow(Context context, Store store, OnWindowResult result) {
		super(context);
		_context = context;
		_store   = store;
		_result  = result;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.layout_store_category, null);
		
		_listview = (ListView) contentView.findViewById(R.id.listview);
		_listview.setAdapter(new SimpleAdapter(store));
		_listview.setOnItemClickListener(onItemClick);
	
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		manager.getDefaultDisplay().getMetrics(dm);
		int width  = dm.widthPixels;
		int height = width * 3 / 4;

		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A focusable popup takes key input from the window beneath it, and outside-touchable lets
		// it react to touches beyond its content.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
		// The colour has a zero alpha byte, so the background is fully transparent and only the
		// inflated layout shows.
		ColorDrawable dw = new ColorDrawable(0x000000);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Handles clicks on grid cells. The tag holds the child's content, or is blank for a child
	 * without a count, whose grey cell is not selectable and keeps the window open. Otherwise the
	 * window closes even when no listener is set.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.cate_title:
					if (("" + view.getTag()).equals(""))
						break;
					if (_result != null) {
						_result.Result("" + view.getTag());
					}
					dismiss();
					break;
			}
		}
	};
	
	/**
	 * A row with null or empty content is ignored and the window stays open. A missing listener,
	 * store or list skips reporting but still closes the window.
	 */
	AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			if (_result != null && _store != null && _store.cat != null) {
				Category category = _store.cat.get(position);
				if (category.content == null || category.content.equals(""))
					return;
				_result.Result(category.content);
			} 
			dismiss();
		}
	};
	
	/**
	 * Reports the clicked view's tag as text when it is non-empty, and unlike onItemClick it never
	 * closes the window.
	 */
	AdapterView.OnItemClickListener onItemClick2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			if (_result != null) {
				String category_id = "" + view.getTag();
				if (!category_id.equals("")) {
					_result.Result(category_id);
				}
			}
		}
	};
	
	private class SimpleAdapter extends BaseAdapter{
		Store store;
		public SimpleAdapter(Store store) {
			this.store = store;
		}
		
		@Override
		public int getCount() {
			return (store != null && store.cat != null) ? store.cat.size() : 0;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(_context).inflate(R.layout.layout_category_item, null);
				holder.title  = (TextView)       view.findViewById(R.id.cate_title);
				holder.btn_show  = (TextView)    view.findViewById(R.id.btn_show);
				holder.gridView  = (NoScrollGridView) view.findViewById(R.id.gridView);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// Both extras are reset to GONE first because the row view may be recycled from
			// another category. A category with both content and children ends with the grid shown
			// and the button hidden, because the child check runs last.
			Category category = store.cat.get(i);
			holder.title.setText(category.name);
			holder.btn_show.setVisibility(View.GONE);
			holder.gridView.setVisibility(View.GONE);
			
			if (category.content != null && !category.content.equals("")) {
				holder.btn_show.setVisibility(View.VISIBLE);
			}
			if (category.child != null && category.child.size() > 0) {
				holder.btn_show.setVisibility(View.GONE);
				holder.gridView.setVisibility(View.VISIBLE);
				holder.gridView.setAdapter(new GridAdapter(category.child));
			}
			return view;
		}
	}
	
	private class ViewHolder {
		TextView title;
		TextView btn_show;
		NoScrollGridView gridView;
	}
	
	private class GridAdapter extends BaseAdapter{
		ArrayList<Category> list;
		
		public GridAdapter(ArrayList<Category> list) {
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			TextView title;
			if (view == null) {
				view = LayoutInflater.from(_context).inflate(R.layout.layout_category_grid_item, null);
				title  = (TextView) view.findViewById(R.id.cate_title);
				view.setTag(title);
			} else {
				title = (TextView) view.getTag();
			}
			
			Category category = list.get(i);
			// The tag is cleared first because a recycled cell may still carry another child's
			// content. A count of null, "", "0" or "-1" leaves the tag blank. A child named Shoes
			// with count "12" shows "Shoes(12)" in blue and carries its content as the tag.
			title.setTag("");
			if (category.count == null || category.count.equals("-1") || category.count.equals("0") || category.count.equals("")) {
				title.setText(category.name);
				title.setTextColor(ContextCompat.getColor(_context, R.color.light_gray));
			} else {
				title.setTag(category.content);
				title.setText(category.name + "(" + category.count + ")");
				title.setTextColor(ContextCompat.getColor(_context, R.color.base_blue));
			}
			title.setOnClickListener(onClick);
			return view;
		}
	}
	
	/**
	 * Calling this while the popup is open closes it instead. Otherwise the popup is placed at
	 * offset (0,0) with no gravity, the top-left of the parent's window.
	 */
	public void showPopupWindow(View parent) {
		if (!this.isShowing()) {
			int yPos = 0;
			int xPos = 0;
			this.showAtLocation(parent, Gravity.NO_GRAVITY, xPos, yPos);
		} else {
			this.dismiss();
		}
	}

	public interface OnWindowResult {
		void Result(String str);
	}
}
