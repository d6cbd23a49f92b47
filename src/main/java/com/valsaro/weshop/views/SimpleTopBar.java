/*
 * Lays out a white FrameLayout in code. A middle frame fills the bar and holds the title and a
 * hidden mTuanLayout, with left and right LinearLayouts over it at each edge and a one-pixel grey
 * line along the bottom. Menu items are TextViews, or views the caller gives, and all have this
 * bar as their click listener. On a tap, onClick looks for an owner, first a fragment whose view
 * contains the bar and then the activity, and passes it the tapped view.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsaro.weshop.utils.AppUtils;

/**
 * A screen's own title bar: menu items on the left and right, a title or a custom view in the
 * middle, and a divider below. A tap on a menu item goes to the screen or fragment that holds the
 * bar, as onTopBarSelected with the item, whose id is the one given when it was added.
 */
public class SimpleTopBar extends FrameLayout implements View.OnClickListener {

    /** What a screen or fragment that holds a SimpleTopBar does with it. */
    public interface InitSimpleTopBar {
        void onSimpleTopBarCreate(SimpleTopBar bar);

        void onTopBarSelected(View view);
    }

    private static final int BAR_HEIGHT_DP = 48;

    private final LinearLayout mLeft;
    private final LinearLayout mRight;
    private final FrameLayout mMiddle;
    private final TextView mTitle;
    private final LinearLayout mTuanLayout;
    private final View mDivider;
    private View mCustomView;

    public SimpleTopBar(Context context) {
        this(context, null);
    }

    public SimpleTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // A minimum only: the side menus and the middle fill the height, so the bar grows when its
        // parent gives it more room.
        setMinimumHeight(AppUtils.dpToPx(context, BAR_HEIGHT_DP));

        mMiddle = new FrameLayout(context);
        mTitle = new TextView(context);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setSingleLine(true);
        mMiddle.addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mTuanLayout = new LinearLayout(context);
        mTuanLayout.setVisibility(GONE);
        mMiddle.addView(mTuanLayout, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added first, so the side menus are drawn over the middle and get taps first where they
        // overlap a wide title.
        addView(mMiddle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.CENTER));

        mLeft = new LinearLayout(context);
        mLeft.setGravity(Gravity.CENTER_VERTICAL);
        addView(mLeft, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.LEFT | Gravity.CENTER_VERTICAL));
        mRight = new LinearLayout(context);
        mRight.setGravity(Gravity.CENTER_VERTICAL);
        addView(mRight, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        mDivider = new View(context);
        mDivider.setBackgroundColor(Color.LTGRAY);
        // Added last and 1px high, so it draws over everything along the bottom edge.
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, 1, Gravity.BOTTOM));
    }

    /** Takes away the menu items, the title and the custom view. */
    public void clear() {
        // Visibility is left as set: a title hidden by setMiddleTextViewVisible or
        // setMiddleCustomView stays hidden, and mTuanLayout is untouched.
        mLeft.removeAllViews();
        mRight.removeAllViews();
        mTitle.setText("");
        if (mCustomView != null) {
            mMiddle.removeView(mCustomView);
            mCustomView = null;
        }
    }

    public void addLeftMenu(int id, int iconRes, int textRes, int bgRes) {
        mLeft.addView(createItem(id, iconRes, textRes, bgRes));
    }

    public void addLeftMenu(int id, View view, int bgRes) {
        mLeft.addView(wrapItem(id, view, bgRes));
    }

    public void addRightMenu(int id, int iconRes, int textRes, int bgRes) {
        mRight.addView(createItem(id, iconRes, textRes, bgRes));
    }

    /**
     * A zero iconRes or textRes leaves that part out, so an item can be icon only, text only, or
     * blank.
     */
    private View createItem(int id, int iconRes, int textRes, int bgRes) {
        TextView item = new TextView(getContext());
        item.setGravity(Gravity.CENTER);
        if (iconRes != 0) {
            item.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }
        if (textRes != 0) {
            item.setText(textRes);
        }
        return wrapItem(id, item, bgRes);
    }

    private View wrapItem(int id, View item, int bgRes) {
        // 12dp of horizontal padding widens the tap area. Top and bottom stay 0 because the item
        // fills the bar's height.
        int padding = AppUtils.dpToPx(getContext(), 12);
        item.setPadding(padding, 0, padding, 0);
        // This id is what the owner reads from the view passed to onTopBarSelected. Items need
        // different ids for the owner to tell them apart.
        item.setId(id);
        if (bgRes != 0) {
            item.setBackgroundResource(bgRes);
        }
        item.setOnClickListener(this);
        // LinearLayout params, because every item goes into mLeft or mRight.
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return item;
    }

    public void setMiddleText(String text) {
        mTitle.setText(text);
    }

    public void setMiddleText(int textRes) {
        mTitle.setText(textRes);
    }

    public void setMiddleTextViewVisible(boolean visible) {
        mTitle.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setMiddleTuanLayoutVisible(boolean visible) {
        mTuanLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows view in the middle, in place of the title. */
    public void setMiddleCustomView(View view) {
        // Only one custom view is kept; the previous one is removed first.
        if (mCustomView != null) {
            mMiddle.removeView(mCustomView);
        }
        mCustomView = view;
        // The title is hidden, not cleared. setMiddleTextViewVisible(true) brings it back, drawn
        // alongside the custom view.
        mTitle.setVisibility(GONE);
        mMiddle.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setTitleColorResource(int colorRes) {
        mTitle.setTextColor(getResources().getColor(colorRes));
    }

    /** Sets the bar's colour, written as "#rrggbb" or "#aarrggbb". */
    public void setBackground(String colour) {
        // Color.parseColor throws IllegalArgumentException for text it cannot parse.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor(colour)));
    }

    public void setBottomDivierVisible(boolean visible) {
        mDivider.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftViewVisible(boolean visible) {
        mLeft.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View item) {
        // The owner is looked up on every tap, not stored, so the bar always reports to whoever
        // holds it now; a tap with no owner does nothing.
        InitSimpleTopBar owner = findOwner();
        if (owner != null) {
            owner.onTopBarSelected(item);
        }
    }

    /**
     * The fragment whose view holds this bar, when it is an InitSimpleTopBar; else the screen.
     */
    private InitSimpleTopBar findOwner() {
        if (getContext() instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) getContext();
            // Walks up from the nearest parent, so the closest ancestor whose id is a container in
            // the activity's support fragment manager is tried first.
            for (ViewParent p = getParent(); p instanceof View; p = p.getParent()) {
                View ancestor = (View) p;
                // A view with no id cannot be looked up as a fragment container, so it is skipped.
                if (ancestor.getId() == NO_ID) {
                    continue;
                }
                Fragment fragment = activity.getSupportFragmentManager()
                        .findFragmentById(ancestor.getId());
                // isInside checks that the bar lies within that fragment's own view, not just in
                // the same container.
                if (fragment instanceof InitSimpleTopBar && fragment.getView() != null
                        && isInside(fragment.getView())) {
                    return (InitSimpleTopBar) fragment;
                }
            }
        }
        // The fallback is the activity itself, if it implements the interface; a context that is
        // not a FragmentActivity comes straight here.
        return getContext() instanceof InitSimpleTopBar ? (InitSimpleTopBar) getContext() : null;
    }

    private boolean isInside(View root) {
        // Starts at the bar itself, so a fragment whose root view is the bar also counts.
        for (ViewParent p = this; p instanceof View; p = p.getParent()) {
            if (p == root) {
                return true;
            }
        }
        return false;
    }
}
