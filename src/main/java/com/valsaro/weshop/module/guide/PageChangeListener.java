package com.valsaro.weshop.module.guide;

import android.support.v4.view.ViewPager;

class PageChangeListener implements ViewPager.OnPageChangeListener{
	
	final UserGuideFragment fragment;
	
	PageChangeListener(UserGuideFragment fragment){
		this.fragment = fragment;
		pos = 0;
	}
	
	int pos;
	private int mLastState;

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		pos = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// State 1 is dragging. Only a drag that goes straight to idle without settling counts,
		// such as swiping past the last page.
		if (state == ViewPager.SCROLL_STATE_IDLE && mLastState == 1
				&& pos == fragment.mViewPager.getAdapter().getCount() - 1) {//拖动后未翻页（如最后一页继续滑动）则进入首页
			fragment.gotoHome();
        }
		mLastState = state;
	}

}
