/*
 * Tab strip that rebuilds its tabs from the pager adapter and can put a count badge or a small dot
 * on each title. notifyDataSetChanged picks the tab kind by adapter type: icon tabs, badge or dot
 * tabs for a NumTabProvider depending on type, and plain text tabs otherwise. updateTabNum and
 * updateDot later reach a tab's BadgeView through the view tree, so they work only on tabs built
 * as badge or dot tabs.
 */
package com.valsaro.weshop.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.astuetz.NumTabProvider;
import com.valsaro.weshop.R;

/**
 * 带数量的slidTab
 */
public class PagerSlidingNumTabStrip extends PagerSlidingTabStrip {
	/**
	 * The type only matters for adapters implementing NumTabProvider. The default 0 gives number badges.
	 */
	public static final int TYPE_NUMBER = 0;
	public static final int TYPE_DOT = 1;

	/**
	 * Read only during a rebuild, so setmType must be called before notifyDataSetChanged to take
	 * effect.
	 */
	private int type = TYPE_NUMBER;

	public PagerSlidingNumTabStrip(Context context) {
		super(context);
	}

	public PagerSlidingNumTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PagerSlidingNumTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getmType() {
		return type;
	}

	public void setmType(int mType) {
		this.type = mType;
	}

	@Override
	public void notifyDataSetChanged() {

		tabsContainer.removeAllViews();
		// Needs a pager with an adapter already set; the current item decides which dot tab keeps
		// its dot hidden.
		tabCount = pager.getAdapter().getCount();
		currentPosition = pager.getCurrentItem();

		for (int i = 0; i < tabCount; i++) {

			// IconTabProvider is checked first, so an adapter that implements both interfaces gets
			// icon tabs.
			if (pager.getAdapter() instanceof PagerSlidingTabStrip.IconTabProvider) {
				addIconTab(i, ((PagerSlidingTabStrip.IconTabProvider) pager.getAdapter()).getPageIconResId(i));
			} else if (pager.getAdapter() instanceof NumTabProvider) {
				// 添加带数量的Tab
				if (type == TYPE_DOT) {
					addDotTab(i, pager.getAdapter().getPageTitle(i).toString(), ((NumTabProvider) pager.getAdapter())
							.isShowDot(i));
				} else {
					addBadgeTab(i, pager.getAdapter().getPageTitle(i).toString(), ((NumTabProvider) pager.getAdapter())
						.getPageNumCount(i));
				}
			} else {
				addTextTab(i, pager.getAdapter().getPageTitle(i).toString());
			}

		}
		updateTabStyles();

		getViewTreeObserver().addOnGlobalLayoutListener(new TabStripLayoutListener(this));

	}

	/**
	 * Builds a FrameLayout holding the centered single-line title, attaches a styled BadgeView to
	 * it, and shows or hides the badge according to numCount.
	 */
	private void addBadgeTab(final int position, String title, int numCount) {
		FrameLayout frameLayout = new FrameLayout(getContext());
		TextView textViw = new TextView(getContext());
		textViw.setText(title);
		textViw.setGravity(Gravity.CENTER);
		textViw.setSingleLine();

		FrameLayout.LayoutParams nameLayoutP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		nameLayoutP.gravity = Gravity.CENTER;
		textViw.setPadding(dpToPx(18), 0, dpToPx(20), 0);
		textViw.setLayoutParams(nameLayoutP);

		frameLayout.addView(textViw);

		BadgeView badgeViw = new BadgeView(getContext(), textViw);
		setBadgeView(badgeViw);

		// 设置数量
		setBadgeNumber(badgeViw, numCount);

		addTab(position, frameLayout, true);
	}

	// 通过BadgeView来画带小圆点的tab
	private BadgeView addDotTab(final int position, String title, boolean showDot) {
		FrameLayout frameLayout = new FrameLayout(getContext());
		TextView textViw = new TextView(getContext());
		textViw.setText(title);
		textViw.setGravity(Gravity.CENTER);
		textViw.setSingleLine();

		FrameLayout.LayoutParams nameLayoutP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		nameLayoutP.gravity = Gravity.CENTER;
		textViw.setPadding(dpToPx(12), 0, dpToPx(12), 0);
		frameLayout.addView(textViw, nameLayoutP);

		BadgeView badgeViw = new BadgeView(getContext(), textViw);
		badgeViw.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgeViw.setBackgroundResource(R.drawable.pub_selector_circle);

		badgeViw.setWidth(dpToPx(8));
		badgeViw.setHeight(dpToPx(8));
		badgeViw.setBadgeMargin(0, 0);
		// The dot is never shown on the tab that is current at rebuild time.
		if (showDot && currentPosition != position) {
			badgeViw.show();
		}

		addTab(position, frameLayout, false);
		return badgeViw;
	}

	public void updateTabNum(int position, int tuanNumber) {
		// Expects child position of tabsContainer to be a ViewGroup whose first child is a
		// ViewGroup with the BadgeView at index 1; on any other tab the casts throw
		// ClassCastException.
		ViewGroup v = (ViewGroup) tabsContainer.getChildAt(position);
		ViewGroup tab = (ViewGroup) v.getChildAt(0);
		TextView payStatu = (TextView) tab.getChildAt(1);
		BadgeView badge = (BadgeView) payStatu;

		setBadgeNumber(badge, tuanNumber);

	}

	/** 更新小圆点 */
	public void updateDot(int position, boolean visible) {
		ViewGroup v = (ViewGroup) tabsContainer.getChildAt(position);
		ViewGroup tab = (ViewGroup) v.getChildAt(0);
		TextView payStatu = (TextView) tab.getChildAt(1);
		BadgeView badge = (BadgeView) payStatu;

		if (visible) {
			badge.show();
		} else {
			badge.hide();
		}
	}

	private void setBadgeNumber(BadgeView badgeView, int numCount) {
		// Example: 150 shows "99+", 7 shows "7", and 0 or a negative count hides the badge.
		if (numCount > 0) {
			if (numCount > 99) {
				badgeView.setText("99+");
			} else {
				badgeView.setText(String.valueOf(numCount));
			}
			badgeView.show();
		} else {
			badgeView.hide();
		}
	}

	private void setBadgeView(BadgeView badge) {
		int padding = dpToPx(2);
		badge.setTextColor(Color.WHITE);
		badge.setTextSize(12);
		badge.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badge.setBackgroundResource(R.drawable.uc_selector_searchbutton);
		badge.setBadgeMargin(0, 0);
	}

	private int dpToPx(int dp) {
		// The int cast truncates: 18dp at density 1.5 gives 27px, and 5dp at 1.5 gives 7 rather
		// than 7.5.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
}
