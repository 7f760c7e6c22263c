/*
 * Shows a full-screen pager over a list of images, each taken from the "image" key of its Bundle,
 * and lets the user mark up to nine of them. Selection is stored in the caller's isSelect array,
 * indexed by page. The current field tracks the visible page so the select button, title and
 * confirm label stay in step. getPreviewDialog must be called before the other methods, because it
 * looks up the views they use.
 */
package com.cynolia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.cynolia.app.R;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.util.Helper;

import java.util.ArrayList;

public class PreviewDialog {
	private float centerPointX;
	private float centerPointY;
	Context context;
	Dialog  dialog;
	ArrayList<Bundle> list;
	ImageButton close,select;
	Button      confirm;
	TextView    title;
	ViewPager   viewPager;
	//当前位置
	int         current = 0;
	int         imageTotal;
	BitmapUtils bitmapUtils;

	boolean [] isSelect;

    /**
     * imageTotal is fixed here from the list size. isSelect must hold at least that many entries,
     * because setButtonText indexes it up to imageTotal.
     */
    public PreviewDialog(Context context, ArrayList<Bundle> list, int current, boolean [] isSelect) {
		bitmapUtils = Utils.getBitmapUtils(context,Utils.BITMAPUTILS_BIG);
		bitmapUtils.configDefaultLoadingImage(R.drawable.image_working);
		this.isSelect  = isSelect;
		this.context = context;
		this.current = current;
		this.list    = list;
		imageTotal   = list.size();
	}
	
	public Dialog getPreviewDialog() {
		dialog = new Dialog(context, R.style.dialog_fullscreen);
		dialog.setContentView(R.layout.dialog_preview_image);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		
		close  = (ImageButton) dialog.findViewById(R.id.imageButton_close);
		select = (ImageButton) dialog.findViewById(R.id.imageButton_select);
		confirm= (Button)      dialog.findViewById(R.id.button_confirm);
		title  = (TextView)    dialog.findViewById(R.id.textview_title);
		viewPager = (ViewPager) dialog.findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			// Each page's ImageView is created and loaded once, then cached in this array.
			// destroyItem only detaches it, so paging back re-adds the same view without loading
			// it again.
			ImageView [] images = new ImageView[imageTotal];
			
			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object o) {
				return view == o;
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(images[position]);
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				if (images[position] == null) {
					images[position] = new ImageView(context);
					bitmapUtils.display(images[position], list.get(position).getString("image"));
				}
				container.addView(images[position]);
				return images[position];
			}
		});
		setCurrentPager();
		setButtonText();
		initActionListener();
		return dialog;
	}
	
	public void setCurrentPager() {
		select.setSelected(isSelect[current]);
		setTitle();
		viewPager.setCurrentItem(current);
	}
	
	public void setTitle() {
		// With current at 0 and five images, the title reads "1/5".
		title.setText((current + 1) + "/" + imageTotal);
	}
	
	//取得当前选中数量		
	public int getSelectCount(){
		int count=0;
		for(boolean b: isSelect){
			if(b==true){
				count++;
			}
		}
		return count;
	}
	
	/**
	 * With zero images selected, the button reads as cancel; with three, it shows the confirm
	 * label followed by "(3)".
	 */
	public void setButtonText() {
		int count=0;
		for(int i=0;i<imageTotal;i++){
			if(isSelect[i]){
				count++;
			}
		}
		if(count==0){
			confirm.setText("取消");
		}else {
			confirm.setText("确定(" + count + ")");
		}
	}
	

	public void initActionListener() {
		View.OnClickListener click = new View.OnClickListener(){

			@Override
			public void onClick(View v){
				switch(v.getId()){
					case R.id.imageButton_close:
						dialog.dismiss();
					break;
					case R.id.imageButton_select:
					//选中不足9张时可以继续切换选中状态
						if(getSelectCount()<9){
							v.setSelected(!v.isSelected());
							// The flipped button state is copied into isSelect so that the count
							// and the button label reflect it.
							isSelect[current] = v.isSelected();
							setButtonText();
						}else{
						//已选满9张，只允许取消当前选中
							if(v.isSelected()){
								v.setSelected(false);
								isSelect[current] = v.isSelected();
								setButtonText();
						}else{
					    //没有选中，单纯不让选
								Helper.TipInfo("只能选择9张图片");
						}
					}
					break;
					case R.id.button_confirm:
						dialog.dismiss();
					break;
				}
		}
	};
	close.setOnClickListener(click);
	select.setOnClickListener(click);
	confirm.setOnClickListener(click);
	
	viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int i, float v, int i2) {}
		
		@Override
		public void onPageSelected(int position) {
			// Updating current here makes later select clicks write to the visible page's slot.
			current = position;
			select.setSelected(isSelect[current]);
			setTitle();
		}
		
		@Override
		public void onPageScrollStateChanged(int i) {}
	});
	}
}
