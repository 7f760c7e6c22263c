/*
 * Shows a paged image preview. A ViewPager pages through the image URLs stored under "image" in
 * each Bundle of the constructor's list, and a select toggle marks or unmarks the current page.
 * imageTotal is set in the constructor because initView sizes the ImageView cache with it before
 * initData runs; initData then allocates imageFlags with one flag per image. The page-change
 * listener keeps current in step with the pager and restores the toggle from imageFlags.
 * setCurrent together with onHiddenChanged lets a caller jump to a chosen image when the fragment
 * is shown.
 */
package com.cynolia.app.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.R;
import com.cynolia.app.manager.Utils;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class PreviewFragment extends PipoFragment {

	ViewPager viewPager;
	ImageButton imageButton_close, imageButton_select;
	Button button_confirm;
	TextView textview_title;

	boolean[] imageFlags;
	BitmapUtils bitmapUtils;
	ArrayList<Bundle> list;

	int current = 0;
	int imageTotal;

	public PreviewFragment(ArrayList<Bundle> list) {
		this.list = list;
		imageTotal = list.size();
	}

	@Override
	public int onInitLayoutResource() {
		return R.layout.dialog_preview_image;
	}

	@Override
	public void initHandler() {
		mHandler = new Handler() {

		};
	}

	@Override
	public void initView(View view) {
		bitmapUtils = Utils.getBitmapUtils(getActivity(), Utils.BITMAPUTILS_BIG);
		textview_title = (TextView) view.findViewById(R.id.textview_title);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		imageButton_close = (ImageButton) view.findViewById(R.id.imageButton_close);
		imageButton_select = (ImageButton) view.findViewById(R.id.imageButton_select);
		button_confirm = (Button) view.findViewById(R.id.button_confirm);

		// One slot per page: instantiateItem fills a slot on first use, and destroyItem only
		// detaches the view. Revisiting a page therefore re-adds the same ImageView without
		// loading the image again.
		final ImageView[] imageView = new ImageView[imageTotal];
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return imageTotal;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its ImageView itself, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(imageView[position]);
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (imageView[position] == null) {
					imageView[position] = new ImageView(container.getContext());
					bitmapUtils.display(imageView[position], list.get(position).getString("image"));
				}
				container.addView(imageView[position]);
				return imageView[position];
			}
		});
	}

	@Override
	public void initData() {
		imageTotal = list.size();
		imageFlags = new boolean[imageTotal];
	}

	@Override
	public void initActionListener() {

		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the select button changes state; close and confirm share this listener but
				// match no case.
				switch (v.getId()) {
				case R.id.imageButton_select:
				{
					imageButton_select.setSelected(!imageButton_select.isSelected());
					// Records the toggled state for the page shown; for example, toggling on at
					// page index 2 sets imageFlags[2] to true.
					imageFlags[current] = imageButton_select.isSelected();
				}
			break;
				}
			}
		};

		imageButton_close.setOnClickListener(click);
		imageButton_select.setOnClickListener(click);
		button_confirm.setOnClickListener(click);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				current = position;
				imageButton_select.setSelected(imageFlags[position]);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	public void setTitle() {
		// Pages are numbered from one; for example, current 2 with 5 images gives "3/5".
		textview_title.setText((current + 1) + "/" + imageTotal);
	}

	public void setButtonText() {
		// Counts the selected flags. Zero gives the cancel label, and any other count gives the
		// confirm label with that count, for example "确定(2)" for two marked images.
		int count = 0;
		for (int i = 0; i < imageTotal; ++i) {
			if (imageFlags[i] == true)
				count++;
		}
		if (count == 0) {
			button_confirm.setText("取消");
		} else {
			button_confirm.setText("确定" + "(" + count + ")");
		}
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden == false) {
			// Applies a page chosen through setCurrent while the fragment was hidden;
			// onPageSelected then updates the toggle if the page actually changes.
			viewPager.setCurrentItem(current);
		}
	}
}
