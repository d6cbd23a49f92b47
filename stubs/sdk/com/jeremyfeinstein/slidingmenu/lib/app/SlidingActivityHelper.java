// Stand-in for the SlidingMenu library's activity helper
// (com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper): keeps the content and menu views
// that the activity registers and, after onCreate, puts a SlidingMenu around them.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

    private static final String KEY_OPEN = "SlidingActivityHelper.open";

    private final Activity mActivity;
    private SlidingMenu mSlidingMenu;
    private View mViewAbove;
    private View mViewBehind;
    private boolean mEnableSlide = true;

    public SlidingActivityHelper(Activity activity) {
        mActivity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        mSlidingMenu = new SlidingMenu(mActivity);
    }

    public void onPostCreate(Bundle savedInstanceState) {
        if (mViewBehind == null || mViewAbove == null) {
            throw new IllegalStateException("Both setBehindContentView must be called "
                    + "in onCreate in addition to setContentView.");
        }
        mSlidingMenu.attachToActivity(mActivity,
                mEnableSlide ? SlidingMenu.SLIDING_WINDOW : SlidingMenu.SLIDING_CONTENT);
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_OPEN)) {
            mSlidingMenu.showMenu();
        }
    }

    /** Whether the action bar slides with the content (the whole window) or stays. */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        mEnableSlide = slidingActionBarEnabled;
    }

    public View findViewById(int id) {
        return mSlidingMenu == null ? null : mSlidingMenu.findViewById(id);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_OPEN, mSlidingMenu != null && mSlidingMenu.isMenuShowing());
    }

    public void registerAboveContentView(View v, LayoutParams params) {
        mViewAbove = v;
    }

    public void setBehindContentView(View view, LayoutParams layoutParams) {
        mViewBehind = view;
        mSlidingMenu.setMenu(mViewBehind);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    public void showContent() {
        mSlidingMenu.showContent();
    }

    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    public void showSecondaryMenu() {
        mSlidingMenu.showSecondaryMenu();
    }

    /** Back closes an open menu. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
            mSlidingMenu.showContent();
            return true;
        }
        return false;
    }
}
