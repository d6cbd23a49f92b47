/*
 * Adds a SlidingMenu to an activity by delegating to SlidingActivityHelper. onCreate() builds the
 * helper, and the lifecycle, key and view-lookup calls are forwarded to it. Every setContentView()
 * form funnels into the one that registers the view with the helper. The behind view and menu
 * controls pass straight through, and because the helper only exists after onCreate(), these
 * methods need onCreate() to have run first.
 */
package com.valsaro.weshop.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;

public class BaseSlidingMenuActivity extends BaseActivity {
	private SlidingActivityHelper mHelper;

	public SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new SlidingActivityHelper(this);
		mHelper.onCreate(savedInstanceState);
		// Turns off the useMyOwnGesture flag inherited from BaseActivity.
		useMyOwnGesture = false;
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mHelper.onPostCreate(savedInstanceState);
	}

	@Override
	public View findViewById(int id) {
		View v = super.findViewById(id);
		// Views not found in the activity's own content are looked up through the helper.
		return (v != null) ? v : mHelper.findViewById(id);
	}

	/**
	 * Enables or disables the SlidingMenu's behavior at the ActionBar.
	 * 
	 * @param b
	 *            Enable or disable sliding behavior
	 */
	public void setSlidingActionBarEnabled(boolean b) {
		mHelper.setSlidingActionBarEnabled(b);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean b = mHelper.onKeyUp(keyCode, event);
		// The helper sees the key first; the superclass gets it only when the helper returns
		// false.
		return (b) ? b : super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mHelper.onSaveInstanceState(outState);
	}

	@Override
	public void setContentView(int id) {
		// Inflated with no parent, then passed through the View overload so it still ends up
		// registered with the helper at full size.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		setContentView(v, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		super.setContentView(v, params);
		// Every content view, whichever overload was called, is registered with the helper here.
		mHelper.registerAboveContentView(v, params);
	}

	public void setBehindContentView(int layoutResId) {
		setBehindContentView(getLayoutInflater().inflate(layoutResId, null));
	}

	public void setBehindContentView(View view) {
		setBehindContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		mHelper.setBehindContentView(view, layoutParams);
	}

	public SlidingMenu getSlidingMenu() {
		return mHelper.getSlidingMenu();
	}

	public void toggle() {
		mHelper.toggle();
	}

	public void showContent() {
		mHelper.showContent();
	}

	public void showMenu() {
		mHelper.showMenu();
	}

	public void showSecondaryMenu() {
		mHelper.showSecondaryMenu();
	}
}
