/*
 * Lets the user move between pages with previous and next buttons or by typing a page number, and
 * sends the target page to a PageSelectorCallBack. The current page is kept in the edit text's
 * hint and the total in a text view, and setTotalPagers sets both. Every accepted move clears the
 * typed text, calls the callback and hides the selector.
 */
package com.cynolia.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynolia.app.R;
import com.cynolia.app.manager.Utils;
import com.cynolia.app.util.Helper;

public class PageSelector extends RelativeLayout{
	TextView textview_total_papers;
	EditText edittext_paper;
	TextView textview_previous_paper ;
	TextView textview_next_paper ;
	LayoutInflater inflater;
	PageSelectorCallBack changeCallBack ;
	boolean isEnd ;
	boolean isLastItem ;
	/**
	 * Only this constructor inflates the layout and runs init. The other two leave the view fields
	 * null and wire no listeners.
	 */
	public PageSelector(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_paper_selector, this);
		init();

	}

	public PageSelector(Context context, AttributeSet attrs, int defStyle) {


		super(context, attrs, defStyle);
	}

	public PageSelector(Context context){
		super(context);

	}

	public void init(){
		initView();
		initActionListener();
	}

	public void initView(){
		// This runs from the constructor before the view has a parent, so getRootView returns the
		// view itself and the lookups find the children just inflated.
		View rv = getRootView();
		textview_total_papers = (TextView)rv.findViewById(R.id.textview_total_papers);
		textview_previous_paper = (TextView)rv.findViewById(R.id.textview_previous_paper);
		textview_next_paper = (TextView)rv.findViewById(R.id.textview_next_paper);
		edittext_paper = (EditText)rv.findViewById(R.id.edittext_paper);
	}

	public void initActionListener(){
		// The default callback only shows a tip, and setPageSelectorCallBack replaces it.
		changeCallBack = new PageSelectorCallBack(){

			@Override
			public void onPageChanged(int currentPage) {
				Helper.TipInfo("跳转到"+currentPage+"页" );
			}

		};
		OnClickListener SelectorPaperActionListener = new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.textview_next_paper){
					String currentPage = edittext_paper.getHint().toString().trim();
					String totalPage = textview_total_papers.getText().toString();
					// Next does nothing when the hint text equals the total text. With hint "3"
					// and total "5", it reports page 4; previous stops at a hint of "1" in the
					// same way.
					if(currentPage.equals(totalPage)){

					}else{
						int targetPage = Integer.parseInt(currentPage);
						targetPage++;
						edittext_paper.setText("");
						changeCallBack.onPageChanged(targetPage);

						setVisibility(View.GONE);
					}
				}else if(v.getId() == R.id.textview_previous_paper){
					String currentPage = edittext_paper.getHint().toString().trim();
					String totalPage = textview_total_papers.getText().toString();
					if(currentPage.equals("1")){

					}else{
						int targetPage = Integer.parseInt(currentPage);
						targetPage--;
						edittext_paper.setText("");
						changeCallBack.onPageChanged(targetPage);

						setVisibility(View.GONE);
					}
				}
			}

		};
		textview_previous_paper.setOnClickListener(SelectorPaperActionListener);
		textview_next_paper.setOnClickListener(SelectorPaperActionListener);
		edittext_paper.setOnKeyListener(new OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					String num = edittext_paper.getText().toString().trim();
					if (num.length() == 0) {
						return false;
					}
					// Typed pages outside 1 to the total are ignored. With a total of 5, entering
					// 7 changes nothing, while entering 4 is reported and hides the keyboard.
					// Returning false leaves the key event unconsumed in every case.
					int targetPage = Integer.parseInt(num);
					int totalPaper = Integer.parseInt(textview_total_papers.getText().toString());

					if(targetPage>totalPaper ||targetPage<1){	
					}else{
						edittext_paper.setText("");
						changeCallBack.onPageChanged(targetPage);
						setVisibility(View.GONE);
						Utils.hideIME(getContext());
					}
					return false;
				}
				return false;
			}

		});

	}

	public void setPageSelectorCallBack(PageSelectorCallBack callBack){
		changeCallBack = callBack;
	}
	/**
	 * A null or blank current page falls back to a hint of "1", which the buttons then treat as
	 * page one.
	 */
	public void setTotalPagers(String current,String total){
		if(current == null||current.trim().length()==0 ){
			edittext_paper.setHint("1");
		}else{
			edittext_paper.setHint(current);
		}
		textview_total_papers.setText(total);
	}

}
