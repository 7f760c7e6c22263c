/*
 * Drives the image grid of the web-share screen, where up to nine images can be picked. A boolean
 * array parallel to the list holds each image's selection, and the first nine images start
 * selected. Tapping a cell's button toggles its flag within the nine-image limit. Tapping the
 * image opens a PreviewDialog over the same list and array; when the dialog closes, the grid
 * redraws and the fragment's confirm text is refreshed. getIsSelectImageUrls then collects the
 * "image" URLs of the selected entries in list order.
 */
package com.cynolia.app.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.CommodityWechatShareActivity;
import com.cynolia.app.R;
import com.cynolia.app.fragment.CommodityWeChatShareWebFragment;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.util.Helper;
import com.cynolia.app.view.PreviewDialog;

import java.util.ArrayList;

public class GvWebImageShareAdapter extends BaseAdapter {
	private Context context;
	CommodityWechatShareActivity activity;
	CommodityWeChatShareWebFragment fragment;
	BitmapUtils bitmapUtils;
	private ArrayList<Bundle> list;
	private LayoutInflater inflater;
	/**
	 * One flag per list entry, sized once in the constructor, so it stays in step with the list
	 * only while the list keeps that length.
	 */
	private boolean[] isSelect;

	public GvWebImageShareAdapter(Context c, ArrayList<Bundle> list) {
		if (c == null || list == null) {
			return;
		}
		this.list = list;
		this.context = c;
		// These casts require the context to be a CommodityWechatShareActivity whose
		// currentFragment is a CommodityWeChatShareWebFragment. Otherwise a ClassCastException is
		// thrown.
		activity = (CommodityWechatShareActivity) context;
		fragment = (CommodityWeChatShareWebFragment) activity.currentFragment;
		inflater = LayoutInflater.from(context);
		isSelect = new boolean[list.size()];
		bitmapUtils = Utils.getBitmapUtils(context, Utils.BITMAPUTILS_MEDIUM);
		// the first nine images start out selected
		for (int i = 0; i < list.size() && i < 9; i++) {
			isSelect[i] = true;
		}
	}

	public int getSelectCount() {
		int count = 0;
		for (boolean b : isSelect) {
			if (b)
				count++;
		}
		return count;
	}

	public String[] getIsSelectImageUrls() {
		// The array is sized from the count first and filled in a second pass. For example, flags
		// true, false, true give two slots holding the "image" values of entries 0 and 2.
		String[] urls = new String[getSelectCount()];
		int count = 0;
		for (int i = 0; i < isSelect.length; i++) {
			System.out.println(isSelect[i]);
			if (isSelect[i]) {
				urls[count++] = list.get(i).getString("image");
			}
		}
		return urls;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position).get("extra");
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.gridview_wechat_share_web_item, null);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.imageview_content);
			holder.button = (Button) convertView
					.findViewById(R.id.button_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bundle b = list.get(position);
		// Cells show the "thumb" image, while getIsSelectImageUrls returns the "image" URLs.
		bitmapUtils.display(holder.image, b.getString("thumb"));
		ImageClickListener imageClick = new ImageClickListener();
		imageClick.setPosition(position);
		holder.image.setOnClickListener(imageClick);
		NewClickListener click = new NewClickListener();
		click.setPosition(position);
		// The selected state is set from the array on every bind, so a recycled cell shows this
		// position's choice.
		holder.button.setSelected(isSelect[position]);
		holder.button.setOnClickListener(click);
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		Button button;
	}

	class NewClickListener implements android.view.View.OnClickListener {
		int position;

		public void setPosition(int postion) {
			this.position = postion;
		}

		@Override
		public void onClick(View v) {
			int selectCount = getSelectCount();
			// Below nine selections, a tap flips the flag and recounts. At nine, only deselecting
			// works, and the confirm text becomes selectCount - 1. Trying to select a tenth image
			// shows a tip and changes nothing.
			if (selectCount < 9) {
				v.setSelected(v.isSelected() ? false : true);
				isSelect[position] = v.isSelected();
				fragment.setConfirmButonText(getSelectCount());
			} else {
				if (v.isSelected()) {
					v.setSelected(false);
					fragment.setConfirmButonText(selectCount - 1);
					isSelect[position] = v.isSelected();
				} else {
					Helper.TipInfo("只能选择9张图片");
				}
			}

		}
	}

	class ImageClickListener implements android.view.View.OnClickListener {
		int position;

		public void setPosition(int postion) {
			this.position = postion;
		}

		@Override
		public void onClick(View v) {
			PreviewDialog previewDialog = new PreviewDialog(context, list,
					position, isSelect);
			Dialog dialog = previewDialog.getPreviewDialog();
			dialog.show();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// The preview received the isSelect array itself, so the grid redraws and
					// recounts to pick up any change made there.
					notifyDataSetChanged();
					fragment.setConfirmButonText(getSelectCount());
				}
			});
		}

	}

}
