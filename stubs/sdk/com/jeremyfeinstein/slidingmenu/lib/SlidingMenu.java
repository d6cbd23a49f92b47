// Stand-in for the SlidingMenu library's view (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu):
// a FrameLayout that holds a menu view behind the content view; showing the menu makes it visible
// and moves the content aside, showing the content hides the menu again (no drag, no animation).
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** The menu slides with the whole window (action bar included). */
    public static final int SLIDING_WINDOW = 0;
    /** The menu slides with the content only. */
    public static final int SLIDING_CONTENT = 1;

    /** Part of the width that the content keeps on screen while the menu shows. */
    private static final float CONTENT_VISIBLE_FRACTION = 0.25f;

    private View mMenu;
    private View mContent;
    private boolean mMenuShowing;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Puts this view where the activity's window (SLIDING_WINDOW) or content shows, around it. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent;
        if (slideStyle == SLIDING_WINDOW) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        View content = parent.getChildAt(0);
        if (content != null) {
            parent.removeView(content);
            setContent(content);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = menu;
        mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
        // The menu lies behind the content: index 0.
        addView(mMenu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setContent(View content) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = content;
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        layoutContent();
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        setMenuShowing(mMenu != null);
    }

    public void showContent() {
        setMenuShowing(false);
    }

    /** This stand-in holds no secondary menu, so the content stays. */
    public void showSecondaryMenu() {
        showContent();
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private void setMenuShowing(boolean showing) {
        mMenuShowing = showing;
        if (mMenu != null) {
            mMenu.setVisibility(showing ? View.VISIBLE : View.GONE);
        }
        layoutContent();
    }

    private void layoutContent() {
        if (mContent != null) {
            mContent.setTranslationX(mMenuShowing ? getWidth() * (1 - CONTENT_VISIBLE_FRACTION) : 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutContent();
    }
}
