/*
 * Every setter rewrites the badge's FrameLayout params through applyLayoutParams, so position and
 * margins can be set in any order. If the target is null or has no ViewGroup parent, the badge is
 * not attached, and applyLayoutParams does nothing.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count or dot drawn over the corner of another view. The target is moved into a new
 * FrameLayout that takes its place (same index and layout params) in the target's parent; the
 * container's children are the target (0) and this badge (1). The badge starts hidden.
 */
public class BadgeView extends TextView {

    /** Top right corner of the target; the position the callers ask for. */
    public static final int POSITION_TOP_RIGHT = 6;

    private int mBadgePosition = POSITION_TOP_RIGHT;
    private int mHorizontalMargin;
    private int mVerticalMargin;

    public BadgeView(Context context, View target) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setVisibility(View.GONE);
        if (target != null) {
            applyTo(target);
        }
    }

    private void applyTo(View target) {
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        // The params and index are read before removal, so the container takes the exact slot; a
        // weighted child of a LinearLayout keeps its weight and margins.
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        int index = group.indexOfChild(target);
        FrameLayout container = new FrameLayout(getContext());
        // The target is removed first because a view can have only one parent.
        group.removeView(target);
        group.addView(container, index, lp);
        // Inside the container the target is sized by its content, while the container's size
        // comes from the target's old params.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        applyLayoutParams();
    }

    public void setBadgePosition(int position) {
        mBadgePosition = position;
        applyLayoutParams();
    }

    /** Distance of the badge from the target's right edge (horizontal) and top edge (vertical). */
    public void setBadgeMargin(int horizontal, int vertical) {
        mHorizontalMargin = horizontal;
        mVerticalMargin = vertical;
        applyLayoutParams();
    }

    private void applyLayoutParams() {
        // Skipped while the badge is not in a FrameLayout, as before applyTo or with a null
        // target.
        if (!(getLayoutParams() instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        // Any other position value leaves gravity and margins as they were.
        if (mBadgePosition == POSITION_TOP_RIGHT) {
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
            lp.setMargins(0, mVerticalMargin, mHorizontalMargin, 0);
        }
        setLayoutParams(lp);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
