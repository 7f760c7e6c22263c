/*
 * Lets the user switch between a login page and a sign-up page in one container, with a custom
 * action bar that shows which page is up. onCreate sets the layout, then initView builds the
 * action bar and both fragments and shows login, then initActionListener wires the bar's clicks;
 * the listener uses views that initView looks up, so that order must hold. The current page is
 * kept in no field but read back from whether the sign-up title view is visible, and the click
 * handler, the back key and changeFragment all read and set those views together.
 */
package com.cynolia.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cynolia.app.fragment.LoginFragment;
import com.cynolia.app.fragment.SignUpFragment;

public class LoginActivity extends Activity {

	/**
	 * Four bar views switched in pairs: on the login page the login title and the sign-up link
	 * show; on the sign-up page the sign-up title and the login link show.
	 */
	TextView textview_actionbar_login, textview_actionbar_signup, textview_actionbar_title_login, textview_actionbar_title_signup;
	FrameLayout framelayout_login_content;
	Button button_actionbar_back;
	
	ActionBar	mActionBar;
	FragmentManager	mFragmentManager;
	/**
	 * Reassigned from the manager for every page change, because a transaction can be committed
	 * only once.
	 */
	FragmentTransaction	mFragmentTransaction;
	
	/**
	 * Both fragments are built once in initView, and every page switch swaps these same instances
	 * with replace.
	 */
	LoginFragment	mLoginFragment;
	SignUpFragment mSignupFragment;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		initView();
		initActionListener();
	}
	
	private void initView() {
		mActionBar = getActionBar();
		// Only the custom bar view is shown, without the default title or icon.
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_login);
		
		textview_actionbar_signup = (TextView)findViewById(R.id.textview_actionbar_signup);
		textview_actionbar_login = (TextView)findViewById(R.id.textview_actionbar_login);
		textview_actionbar_title_login = (TextView)findViewById(R.id.textview_actionbar_title_login);
		textview_actionbar_title_signup = (TextView)findViewById(R.id.textview_actionbar_title_signup);
		button_actionbar_back = (Button)findViewById(R.id.button_actionbar_back);
		
		mFragmentManager = getFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();
		
		mLoginFragment = new LoginFragment();
		mSignupFragment = new SignUpFragment();
		
		// Login is the first page shown.
		mFragmentTransaction.replace(R.id.framelayout_login_content, mLoginFragment);
		mFragmentTransaction.commit();
	}
	
	private void initActionListener() {
		View.OnClickListener actionbarListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One listener serves all three bar controls and branches on the clicked view's
				// id.
				switch (v.getId()) {
				case R.id.textview_actionbar_signup:
					textview_actionbar_title_login.setVisibility(View.GONE);
					textview_actionbar_login.setVisibility(View.VISIBLE);
					textview_actionbar_title_signup.setVisibility(View.VISIBLE);
					textview_actionbar_signup.setVisibility(View.GONE);
					mFragmentTransaction = mFragmentManager.beginTransaction();
					mFragmentTransaction.replace(R.id.framelayout_login_content, mSignupFragment);
					mFragmentTransaction.commit();
					break;
				case R.id.button_actionbar_back:
					// A visible sign-up title means the sign-up page is showing, so the bar's back
					// button returns to login; on the login page it closes the activity.
					if (textview_actionbar_title_signup.getVisibility() == View.VISIBLE) {
						textview_actionbar_title_login.setVisibility(View.VISIBLE);
						textview_actionbar_login.setVisibility(View.GONE);
						textview_actionbar_title_signup.setVisibility(View.GONE);
						textview_actionbar_signup.setVisibility(View.VISIBLE);
						mFragmentTransaction = mFragmentManager.beginTransaction();
						mFragmentTransaction.replace(R.id.framelayout_login_content, mLoginFragment);
						mFragmentTransaction.commit();
					} else {
						finish();
					}
					break;
				case R.id.textview_actionbar_login:
					textview_actionbar_title_login.setVisibility(View.VISIBLE);
					textview_actionbar_login.setVisibility(View.GONE);
					textview_actionbar_title_signup.setVisibility(View.GONE);
					textview_actionbar_signup.setVisibility(View.VISIBLE);
					mFragmentTransaction = mFragmentManager.beginTransaction();
					mFragmentTransaction.replace(R.id.framelayout_login_content, mLoginFragment);
					mFragmentTransaction.commit();
					break;
				default:
					break;
				}
			}
		};
		
		textview_actionbar_signup.setOnClickListener(actionbarListener);
		textview_actionbar_login.setOnClickListener(actionbarListener);
		button_actionbar_back.setOnClickListener(actionbarListener);
	}

    //Handler 键盘响应
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {    	
    	// Three cases in order: from the sign-up page, go back to login; else if the login
    	// fragment reports its web view visible, reset that view; otherwise finish. Returning true
    	// keeps the default back handling from also closing the activity.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (textview_actionbar_title_signup.getVisibility() == View.VISIBLE) {
				textview_actionbar_title_login.setVisibility(View.VISIBLE);
				textview_actionbar_login.setVisibility(View.GONE);
				textview_actionbar_title_signup.setVisibility(View.GONE);
				textview_actionbar_signup.setVisibility(View.VISIBLE);
				mFragmentTransaction = mFragmentManager.beginTransaction();
				mFragmentTransaction.replace(R.id.framelayout_login_content, mLoginFragment);
				mFragmentTransaction.commit();
			} else if(mLoginFragment.getWebViewVisiblilty()){
				mLoginFragment.resetWebView();
			}else {
				finish();
			}
    		return true;
    	}
        // Only back is handled here; other keys go on to the default handling.
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Switches pages on request: "login" and "signup" are matched exactly, any other string does
     * nothing, and a null argument throws on equals.
     */
    public void changeFragment(String fragment) {
    	if (fragment.equals("login")) {
    		textview_actionbar_title_login.setVisibility(View.VISIBLE);
			textview_actionbar_login.setVisibility(View.GONE);
			textview_actionbar_title_signup.setVisibility(View.GONE);
			textview_actionbar_signup.setVisibility(View.VISIBLE);
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.framelayout_login_content, mLoginFragment);
			mFragmentTransaction.commit();
		} else if (fragment.equals("signup")) {
			textview_actionbar_title_login.setVisibility(View.GONE);
			textview_actionbar_login.setVisibility(View.VISIBLE);
			textview_actionbar_title_signup.setVisibility(View.VISIBLE);
			textview_actionbar_signup.setVisibility(View.GONE);
			mFragmentTransaction = mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.framelayout_login_content, mSignupFragment);
			mFragmentTransaction.commit();
		}
    }
}
